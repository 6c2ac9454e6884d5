package com.dalnonia.backemojikeyboardfreeapps;

import android.content.SharedPreferences;

/**
 * Writes preference changes without blocking the caller.
 */
public class SharedPreferencesCompat {

    public static void apply(SharedPreferences.Editor editor) {
        // apply() updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }
}
