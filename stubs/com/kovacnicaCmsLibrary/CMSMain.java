package com.kovacnicaCmsLibrary;

// Plain stand-in for the CMS ad service library (not served; ad services are not rebuilt): it
// starts no service and takes the loading notifications without acting on them.

public class CMSMain {

    public static void startCMS(boolean fromServer, boolean crossPromotion) {
    }

    public static void loadingStarted() {
    }

    public static void loadingHidden() {
    }
}
