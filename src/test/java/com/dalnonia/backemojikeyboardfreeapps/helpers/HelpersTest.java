/*
 * Robolectric tests of three helpers. Constants.listRaw collects drawable ids and names by prefix.
 * UIApplication's colour and flag readers read values put into the Constants singleton.
 * ImageHelper sizes a sample and decodes a sampled bitmap.
 */
package com.dalnonia.backemojikeyboardfreeapps.helpers;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.dalnonia.backemojikeyboardfreeapps.R;
import com.dalnonia.backemojikeyboardfreeapps.activities.UIApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 14: the helpers that callers may use.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listRawListsTheAppsDrawablesWithThePrefix() {
        // The list is seeded with -1, and the result must have size 8, the same as the count of
        // names recorded on the singleton.
        ArrayList<Integer> ids = new ArrayList<>(Arrays.asList(-1));
        Constants.getInstance().listRaw("theme_overlay_", app, ids);
        assertEquals(8, ids.size());
        assertEquals(8, Constants.getInstance().names.size());
        assertTrue(ids.contains(R.drawable.theme_overlay_1));
        assertTrue(ids.contains(R.drawable.theme_overlay_8));
        assertTrue(Constants.getInstance().names.contains("theme_overlay_5"));
    }

    @Test
    public void nativeColourAndFlagReadConstants() {
        Constants constants = Constants.getInstance();
        constants.putValue("nativeColorList", "FF0000");
        // A six-digit hex string without a leading # reads as an opaque colour; text that does not
        // parse and a missing key both fall back to white.
        assertEquals(Color.RED, UIApplication.getNativeColor("nativeColorList"));
        constants.putValue("nativeColorList", "red!");
        assertEquals(Color.WHITE, UIApplication.getNativeColor("nativeColorList"));
        assertEquals(Color.WHITE, UIApplication.getNativeColor("noSuchKey"));

        // A missing flag counts as true, and the stored value matches only in exact case: "YES"
        // gives true and "yes" gives false.
        assertTrue(UIApplication.checkForNative("noSuchKey"));
        constants.putValue("nativeFlag", "YES");
        assertTrue(UIApplication.checkForNative("nativeFlag"));
        constants.putValue("nativeFlag", "yes");
        assertFalse(UIApplication.checkForNative("nativeFlag"));
    }

    @Test
    public void sampleSizeKeepsBothSidesAtOrAboveTheRequest() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // Sampling 4000 x 3000 by 4 gives 1000 x 750, with both sides still at least 500. Sampling
        // by 8 would give 500 x 375, below the request in height, so the answer is 4. A request
        // equal to the full size gives 1.
        assertEquals(4, ImageHelper.calculateInSampleSize(options, 500, 500));
        assertEquals(1, ImageHelper.calculateInSampleSize(options, 4000, 3000));
        Bitmap bitmap = ImageHelper.decodeSampledBitmapFromResource(app.getResources(), R.drawable.bg_app, 10, 10);
        assertTrue(bitmap.getWidth() >= 10 && bitmap.getHeight() >= 10);
    }
}
