package com.kovacnicaCmsLibrary.helpers;

// Small working replacement for the CMS library's helper (not served): a real connectivity check.

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CMSHelperFunctions {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
