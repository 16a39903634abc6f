package com.lorvovik.virtuino;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the app's language on its resources. The app ships one language (the default
 * resources), so the language is the one the app runs with; there is no picker.
 */
public class ClassLocale {

    /**
     * Re-applies the app's language after a configuration change, since the new configuration can
     * reset the locale of the resources.
     */
    public static void initLanguage(Context context) {
        if (context == null) return;
        Locale locale = Locale.getDefault();
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
