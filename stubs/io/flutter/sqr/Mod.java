package io.flutter.sqr;

// Plain stand-in for an outside start-up hook that is not served and whose rules are unknown: it
// does nothing.

import android.content.Context;

public class Mod {

    public static void check(Context context) {
    }
}
