package com.cybezo.model.config;

/**
 * The app's run-time switches.
 */
public class CybezoConfiguration {
    /**
     * Whether pop-ups such as the register guide may show now.
     */
    public static boolean allowPopWindow = true;
    /**
     * Set when the app restarts because the user changed the language.
     */
    public static boolean isChangingLanguage = false;
}
