/* Stand-in for the host program's API: the host is not rebuilt. */
package com.belteza.api;

import java.util.Locale;
import java.util.ResourceBundle;

public class Language {

    /** The text of key in the plug-in's language file, read as a resource bundle. */
    public static String getTranslatedText(String file, String key) {
        return getTranslatedText(file, key, Locale.getDefault());
    }

    public static String getTranslatedText(String file, String key, Locale locale) {
        return ResourceBundle.getBundle(file, locale).getString(key);
    }
}
