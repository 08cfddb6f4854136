package com.obleria.imagevideosafelocker.commonutils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

public class Utils {
    /** Hidden folders that take the files found loose in .GalleryLocker. */
    public static final String OLD_IMAGES = "Old Images";
    public static final String OLD_VIDEO = "Old Videos";

    /** Theme for the support AlertDialog. */
    public static int getDailogTheme(Context context) {
        return android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert;
    }

    /** The drawable tinted with the color; the resource's shared state is left untouched. */
    public static Drawable getTintDrawable(Context context, int drawableRes, int color) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }
}
