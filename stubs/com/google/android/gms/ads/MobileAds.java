package com.google.android.gms.ads;

// Plain stand-in for Google Mobile Ads (not served; ads are not rebuilt): initializes nothing.

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
