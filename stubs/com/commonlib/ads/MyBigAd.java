package com.commonlib.ads;

// Plain stand-in for the commonlib full-screen ad (ads are not rebuilt): it shows nothing.

import android.app.Activity;
import android.content.Context;

public class MyBigAd {

    public static void init(Context context) {
    }

    public static void show(Activity activity, Object listener) {
    }
}
