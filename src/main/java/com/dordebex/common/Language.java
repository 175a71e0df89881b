/*
 * Switches the UI language by writing a new locale into the context's resource configuration.
 */
package com.dordebex.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 语言切换
 */

public class Language {

    public static void switchLanguage(Locale locale, Context con) {
        // The Configuration object is the one held by these Resources and is changed in place, not
        // a copy.
        Configuration config = con.getResources().getConfiguration();
        Resources resources = con.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        // Pushing the changed configuration back makes resource lookups made after this call
        // resolve against the new locale.
        resources.updateConfiguration(config, dm);
    }
}
