/*
 * Smoke-tests that each of seven activities survives a full launch under Robolectric and has a
 * window decor view, opening them one after another in a single test.
 */
package com.dalnonia.backemojikeyboardfreeapps;

import android.app.Activity;

import com.dalnonia.backemojikeyboardfreeapps.activities.CustomizeActivity;
import com.dalnonia.backemojikeyboardfreeapps.activities.GalleryActivity;
import com.dalnonia.backemojikeyboardfreeapps.activities.LanguageSelectionActivity;
import com.dalnonia.backemojikeyboardfreeapps.activities.MainActivity;
import com.dalnonia.backemojikeyboardfreeapps.activities.MainSettingsActivity;
import com.dalnonia.backemojikeyboardfreeapps.activities.PrivacyActivity;
import com.dalnonia.backemojikeyboardfreeapps.activities.StringsForNumbersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenOpens() {
        Class<?>[] screens = {MainActivity.class, MainSettingsActivity.class, CustomizeActivity.class,
                GalleryActivity.class, LanguageSelectionActivity.class, StringsForNumbersActivity.class,
                PrivacyActivity.class};
        for (Class<?> screen : screens) {
            // asSubclass fails with ClassCastException if an entry is not an Activity; setup()
            // drives create, start and resume, so a crash in any of them fails the test.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // The simple class name is the assertion message, so a failure names the screen.
            assertNotNull(screen.getSimpleName(), activity.getWindow().getDecorView());
            // Lets MainActivity's loading overlay run out, as it does on a device.
            ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        }
    }
}
