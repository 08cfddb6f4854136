/*
 * Stores the theme colour as an int under style_color through EPreferences, and falls back to the
 * green_500 resource colour when nothing is stored. Init must run before getInstance, which
 * returns null until then, and each Init replaces the shared instance.
 */
package com.obleria.imagevideosafelocker.commonutils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.obleria.imagevideosafelocker.R;

/**
 * The chosen theme colour, kept in the preferences.
 */
public class ConfigurationManager {
    private static final String KEY_STYLE_COLOR = "style_color";
    private static ConfigurationManager instance;

    private final Context context;

    private ConfigurationManager(Context context) {
        // The application context is kept, so the static instance never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public static void Init(Context context) {
        instance = new ConfigurationManager(context);
    }

    public static ConfigurationManager getInstance() {
        return instance;
    }

    public int getStyleColor() {
        return EPreferences.getInstance(context).getPreferencesInt(KEY_STYLE_COLOR,
                ContextCompat.getColor(context, R.color.green_500));
    }

    public void setStyleColor(int color) {
        EPreferences.getInstance(context).setPreferencesInt(KEY_STYLE_COLOR, color);
    }
}
