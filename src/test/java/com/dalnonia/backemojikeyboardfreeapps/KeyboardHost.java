/*
 * Sets what the Robolectric host reports about this package's keyboard, so tests can put
 * MainActivity and the watcher service into each setup state. report builds one InputMethodInfo
 * for the app's own package, lists it as enabled or lists nothing, and writes either its id or
 * another package's id as the default input method.
 */
package com.dalnonia.backemojikeyboardfreeapps;

import android.app.Application;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the Android host reports of this package's keyboard: enabled or not, default or not.
 */
public class KeyboardHost {

    public static void report(boolean enabled, boolean isDefault) {
        Application app = RuntimeEnvironment.getApplication();
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), app.getPackageName() + ".Keyboard", "Keyboard", null);
        shadowOf(app.getSystemService(InputMethodManager.class))
                .setEnabledInputMethodInfoList(enabled ? Collections.singletonList(info) : Collections.<InputMethodInfo>emptyList());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                isDefault ? info.getId() : "com.android.other/.Keyboard");
    }
}
