package com.dalnonia.backemojikeyboardfreeapps.services;

import android.app.IntentService;
import android.content.Intent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.dalnonia.backemojikeyboardfreeapps.activities.MainActivity;

/**
 * Started by MainActivity before it opens the input-method settings. While the user is away it
 * watches for an input method of this package to become enabled; then, if
 * MainActivity.EnableKeyboardRequest is still set, it clears the flag and brings MainActivity back
 * so the next setup step shows. It gives up after watchDuration milliseconds.
 */
public class MyIntentService extends IntentService {

    public static long watchDuration = 120000;
    public static long checkInterval = 500;

    public MyIntentService() {
        super("MyIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        long end = System.currentTimeMillis() + watchDuration;
        while (System.currentTimeMillis() < end) {
            if (isEnabled()) {
                if (MainActivity.EnableKeyboardRequest) {
                    MainActivity.EnableKeyboardRequest = false;
                    Intent main = new Intent(this, MainActivity.class);
                    main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(main);
                }
                return;
            }
            try {
                Thread.sleep(checkInterval);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private boolean isEnabled() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (info.getPackageName().equals(getPackageName()))
                return true;
        }
        return false;
    }
}
