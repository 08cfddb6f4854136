/*
 * Resolves appcompat colour attributes against the theme of the given context.
 */
package com.obleria.imagevideosafelocker.commonutils;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Colors of the context's current theme.
 */
public class ThemeColorUtils {

    public static int getColorPrimaryDark(Context context) {
        return getThemeColor(context, android.support.v7.appcompat.R.attr.colorPrimaryDark);
    }

    public static int getColorAccent(Context context) {
        return getThemeColor(context, android.support.v7.appcompat.R.attr.colorAccent);
    }

    private static int getThemeColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        // Index 0 is the only requested attribute; a theme without it gives 0, a fully transparent
        // colour.
        int color = a.getColor(0, 0);
        // recycle returns the array to a shared pool, so it must come after getColor.
        a.recycle();
        return color;
    }
}
