package com.dalnonia.backemojikeyboardfreeapps;

/**
 * Keyboard settings shared across the app.
 */
public class GlobalKeyboardSettings {

    /**
     * Path of the saved keyboard background, as stored under the CUSTOM_IMAGE_LOCATION preference;
     * empty when none is set.
     */
    public static String CUSTOM_IMAGE_LOCATION = "";
}
