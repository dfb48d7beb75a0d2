/*
 * Static access to the signed-in user, read through SettingProvider, and to the UI language, kept
 * as a BCP 47 tag in a preferences file of its own.
 */
package com.cybezo.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybezo.CybezoApplication;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;

import java.util.Locale;

/**
 * What the app keeps at hand: the signed-in user and the chosen language.
 */
public class AppDataCache {
    private static final String PREFS = "app_data_cache";
    private static final String KEY_LOCALE = "locale";

    private static SharedPreferences prefs() {
        return CybezoApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static UserInfo getUserInfo() {
        return SettingProvider.getContact(CybezoApplication.getInstance());
    }

    /**
     * @return the language the user chose, else the device's
     */
    public static Locale getLocale() {
        String tag = prefs().getString(KEY_LOCALE, null);
        // No stored tag means the device default; a stored "en-US" gives the locale for English
        // (United States).
        return tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag);
    }

    public static void setLocale(Locale locale) {
        // apply writes to disk in the background, but a getLocale call right after already sees
        // the new tag.
        prefs().edit().putString(KEY_LOCALE, SettingProvider.localeToString(locale)).apply();
    }
}
