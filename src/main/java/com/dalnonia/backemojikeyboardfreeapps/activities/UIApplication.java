/*
 * Sets up shared services once per process. It measures the screen into static fields, starts the
 * CMS library with flags from string resources, loads settings, configures the image loader and
 * starts the ads SDKs. Static helpers report connectivity and read the Constants values that
 * switch native ads on and pick their colours.
 */
package com.dalnonia.backemojikeyboardfreeapps.activities;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.commonlib.ads.MyBigAd;
import com.dalnonia.backemojikeyboardfreeapps.R;
import com.dalnonia.backemojikeyboardfreeapps.helpers.Constants;
import com.dalnonia.backemojikeyboardfreeapps.parsers.SettingsParser;
import com.google.android.gms.ads.MobileAds;
import com.kovacnicaCmsLibrary.CMSMain;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.flutter.sqr.Mod;

public class UIApplication extends Application {

    public static UIApplication instance;
    /**
     * Screen width and height in pixels, filled by getScreenSizeInInches during onCreate and read
     * by screens such as the hotkey list to size rows.
     */
    public static float WIDTH, HEIGHT;
    public static double screenInches;
    public static double inches;
    public static float scale;


    /**
     * Returns the object stored by onCreate; if called before that, it stores and returns a
     * UIApplication built with its constructor.
     */
    public static Context instance() {
        if (instance == null) {
            instance = new UIApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so WIDTH, HEIGHT, inches and scale are set before anything else in onCreate.
        screenInches = getScreenSizeInInches(getApplicationContext());
        Mod.check(this);

        // Each flag is true when its string resource equals YES in any letter case.
        CMSMain.startCMS(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"), getString(R.string.crossPromotion).equalsIgnoreCase("YES"));
        loadSettings();
        initImageLoader();
        instance = this;
        MobileAds.initialize(this);
        // A builder with nothing set gives a VM policy with no checks, and it replaces any earlier
        // one.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        MyBigAd.init(getApplicationContext());
    }

    /*
     * Init Universal Image Loader
     * */
    private void initImageLoader() {

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheOnDisc(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build())
                .memoryCache(new WeakMemoryCache())
                .build();
        ImageLoader.getInstance().init(config);
    }

    public void loadSettings() {
        // Failures are printed and dropped, so startup goes on with whatever settings were loaded.
        try {
            new SettingsParser(getApplicationContext()).loadSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static double getScreenSizeInInches(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int D = dm.densityDpi;
        // The result is the diagonal in inches. For 1080×1920 at 480 dpi, 2.25² + 4.0² = 21.06,
        // whose root is about 4.59.
        double x = Math.pow(width / (double) D, 2);
        double y = Math.pow(height / (double) D, 2);

        DisplayMetrics dM = c.getResources().getDisplayMetrics();
        double h = Math.sqrt(dM.widthPixels * dM.widthPixels + dM.heightPixels * dM.heightPixels);
        inches = h / dM.densityDpi;
        scale = dM.density;
        // scale starts at the display density, is doubled above 9 inches and is multiplied by 1.5
        // above 6; a 10-inch screen with density 2.0 gets 4.0.
        if (inches > 9) {
            scale = scale * 2;
        } else if (inches > 6) {
            scale = (float) (scale * 1.5);
        }


        Display d = wm.getDefaultDisplay();
        WIDTH = d.getWidth();
        HEIGHT = d.getHeight();

        return Math.sqrt(x + y);

    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnected();
    }

    public static boolean checkForNative(String ui) {
        // A missing key gives true; otherwise only the exact uppercase YES gives true.
        if (Constants.getInstance().getValue(ui) == null) return true;
        if (Constants.getInstance().getValue(ui).equals("YES")) return true;
        return false;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done right after super so classes in secondary dex files can load before onCreate runs.
        MultiDex.install(this);
    }

    public static int getNativeColor(String ui) {
        try {
            if (Constants.getInstance().getValue(ui) != null) {
                // The stored value is hex digits without the hash; for example, FF0000 gives red.
                // A missing key or a value parseColor rejects gives white.
                return Color.parseColor("#" + Constants.getInstance().getValue(ui));
            }
        } catch (Exception ex) {
        }
        return Color.WHITE;
    }
}
