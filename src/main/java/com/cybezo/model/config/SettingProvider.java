/*
 * Reads and writes one private SharedPreferences file: the signed-in user as JSON under contact,
 * the auth token, the push token and an update version to skip. Writes use apply, so they reach
 * disk in the background while later reads in the process see them at once. getContact and
 * setContact take a Context; the rest reach the file through the application instance.
 */
package com.cybezo.model.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cybezo.CybezoApplication;
import com.cybezo.model.json.JSON;
import com.cybezo.model.user.UserInfo;

import java.util.Locale;

/**
 * The app's settings and the signed-in user, kept on the device.
 */
public class SettingProvider {
    private static final String PREFS = "settings";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_CONTACT = "contact";
    private static final String KEY_PUSH_TOKEN = "push_token";
    private static final String KEY_IGNORED_VERSION = "ignored_version";

    private static SharedPreferences prefs(Context context) {
        // The application context is used, so the same file is reached whatever Context is passed.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(CybezoApplication.getInstance());
    }

    /**
     * @return the signed-in user, or null when nobody is signed in
     */
    public static UserInfo getContact(Context context) {
        String json = prefs(context).getString(KEY_CONTACT, null);
        // Stored JSON that gson cannot parse makes this throw instead of returning null.
        return json == null ? null : JSON.parseObject(json, UserInfo.class);
    }

    public static void setContact(Context context, UserInfo user) {
        // null removes the key, since putString with null works as remove, so getContact then
        // returns null.
        prefs(context).edit().putString(KEY_CONTACT, user == null ? null : JSON.toJSONString(user)).apply();
    }

    public static String getAuthToken() {
        return prefs().getString(KEY_AUTH_TOKEN, null);
    }

    public static void setAuthToken(String token) {
        prefs().edit().putString(KEY_AUTH_TOKEN, token).apply();
    }

    /**
     * @return true while a signed-in session is kept
     */
    public static boolean isKeepLoginInState() {
        // An empty token counts as signed out, the same as none.
        return !TextUtils.isEmpty(getAuthToken());
    }

    public static String getPushToken() {
        return prefs().getString(KEY_PUSH_TOKEN, null);
    }

    public static void setPushToken(String token) {
        prefs().edit().putString(KEY_PUSH_TOKEN, token).apply();
    }

    public static String localeToString(Locale locale) {
        // Gives the tag that AppDataCache.getLocale reads back with Locale.forLanguageTag, e.g.
        // Locale.SIMPLIFIED_CHINESE gives "zh-CN".
        return locale.toLanguageTag();
    }

    public static boolean isIgnored(String version) {
        // Only one version is remembered, so setting a newer one stops the older being ignored; a
        // null version is never ignored.
        return version != null && version.equals(prefs().getString(KEY_IGNORED_VERSION, null));
    }

    public static void setIgnoredVersion(String version) {
        prefs().edit().putString(KEY_IGNORED_VERSION, version).apply();
    }
}
