/*
 * Covers MainActivity from launch through its setup steps under Robolectric: settings from
 * settings.json reaching Constants and the screens, the timed loading overlay and intro dialog,
 * the three steps chosen by KeyboardHost's reported keyboard state, the enable watcher service,
 * the tutorial dialog, the Dexter permission flow behind the customize step, and the privacy page.
 * open() waits out the overlay before many checks, and assertStep checks that one step is visible
 * and the rest are gone.
 */
package com.dalnonia.backemojikeyboardfreeapps.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalnonia.backemojikeyboardfreeapps.KeyboardHost;
import com.dalnonia.backemojikeyboardfreeapps.R;
import com.dalnonia.backemojikeyboardfreeapps.helpers.Constants;
import com.dalnonia.backemojikeyboardfreeapps.services.MyIntentService;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 7: the start, the loading overlay, the setup steps, the info dialog, the customize
 * permissions and the privacy page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application instance, used to read resources and assets, set grants and check started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens MainActivity and lets the loading overlay run out. */
    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Eight seconds covers the overlay, which the overlay test shows still up at five seconds
        // and gone by eight.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        return activity;
    }

    private void assertStep(Activity activity, int shown) {
        // Any step other than the shown one must be GONE, not merely INVISIBLE.
        for (int id : new int[]{R.id.enable_kb_layout, R.id.default_kb_layout, R.id.customize_kb_layout})
            assertEquals(id == shown ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
    }

    @Test
    public void startLoadsTheShippedSettingsIntoConstants() {
        // The application must be UIApplication, held in its static instance, with a positive
        // screen WIDTH before any activity opens.
        assertTrue(app instanceof UIApplication);
        assertSame(app, UIApplication.instance);
        assertTrue(UIApplication.WIDTH > 0);
        // "212121" must already be in Constants before any activity is built, so the settings are
        // loaded at application start.
        assertEquals("212121", Constants.getInstance().getValue("galleryBackgroundColor"));
        TextView policy = open().findViewById(R.id.privacyPolicyTextView);
        assertEquals(Constants.getInstance().getValue("privacyPolicyText"), policy.getText().toString());
        // The colour value is stored without '#', which the screen adds before parsing.
        assertEquals(Color.parseColor("#" + Constants.getInstance().getValue("privacyPolicyTextColor")), policy.getCurrentTextColor());

        // The gallery reads its colour block from the same file.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(Color.parseColor("#" + Constants.getInstance().getValue("galleryBackgroundColor")),
                ((ColorDrawable) gallery.findViewById(R.id.container).getBackground()).getColor());
        // No toast means the gallery parsed its colours without error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badColoursLeaveTheDefaultsAndTheGalleryShowsItsToast() {
        // An unparseable privacy colour leaves the text at its default white instead of failing.
        Constants.getInstance().putValue("privacyPolicyTextColor", "notacolour");
        TextView policy = open().findViewById(R.id.privacyPolicyTextView);
        assertEquals(Color.WHITE, policy.getCurrentTextColor());

        // Wrong lengths, which the parser refuses with IllegalArgumentException.
        Constants.getInstance().putValue("galleryBackgroundColor", "2121");
        Constants.getInstance().putValue("nativeGalleryBgdColor", "FFFFF");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Either bad colour makes the gallery show its error toast while staying open.
        assertEquals("something went wrong...", ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void loadingOverlayHidesThenIntroDialogShowsOnce() {
        // The keyboard is not enabled, the state in which the intro dialog appears.
        KeyboardHost.report(false, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The overlay is a view tagged loading_manager_tag inside the content root.
        assertNotNull(root.findViewWithTag("loading_manager_tag"));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // At five seconds the overlay is still up and no dialog has shown.
        assertNull(ShadowDialog.getLatestDialog());

        // Three more seconds, eight in all, remove the overlay and show the intro dialog.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(root.findViewWithTag("loading_manager_tag"));
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        assertEquals(app.getString(R.string.notification_caption),
                ((TextView) intro.findViewById(R.id.dialog_text_caption)).getText().toString());
        // A second hideLoading must not show another intro dialog, so the latest dialog is still
        // the same one.
        activity.hideLoading();
        assertSame(intro, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutNetworkIntroShowsAtOnceAndNotWhenEnabled() {
        // With no active network the overlay is skipped and the intro shows during setup.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        KeyboardHost.report(false, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertNull(root.findViewWithTag("loading_manager_tag"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Resetting the dialog record lets the null check tell whether the enabled-keyboard launch
        // shows any dialog.
        ShadowDialog.reset();
        KeyboardHost.report(true, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void enableStartsTheWatcherAndTheInputMethodSettings() {
        KeyboardHost.report(false, false);
        MainActivity activity = open();
        // The enable tap must set the static request flag, start MyIntentService and open the
        // input-method settings for result with code 2000.
        activity.findViewById(R.id.enable_kb_layout).performClick();

        assertTrue(MainActivity.EnableKeyboardRequest);
        assertEquals(MyIntentService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.intent.getAction());
        assertEquals(2000, settings.requestCode);
    }

    @Test
    public void watcherBringsMainBackOnceTheKeyboardIsEnabled() throws Exception {
        KeyboardHost.report(false, false);
        MainActivity.EnableKeyboardRequest = true;
        // onHandleIntent is called directly on a plain thread, since its loop sleeps and would
        // block the test thread.
        final MyIntentService service = Robolectric.buildIntentService(MyIntentService.class).create().get();
        Thread watcher = new Thread(new Runnable() {
            public void run() {
                service.onHandleIntent(new Intent());
            }
        });
        watcher.start();
        // 1200 ms covers two 500 ms checks with the keyboard still off, so nothing may have
        // started yet.
        Thread.sleep(1200);
        assertNull(shadowOf(app).peekNextStartedActivity());
        KeyboardHost.report(true, false);
        // Once the keyboard is on, the loop's next check sees it within about 500 ms; the 5 s join
        // is the margin.
        watcher.join(5000);

        assertFalse(watcher.isAlive());
        // The service clears the flag before starting MainActivity, so a second watcher would not
        // start it again.
        assertFalse(MainActivity.EnableKeyboardRequest);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void watcherStopsByItselfWhenTheKeyboardIsNeverEnabled() {
        KeyboardHost.report(false, false);
        MainActivity.EnableKeyboardRequest = true;
        long saved = MyIntentService.watchDuration;
        // A one-second watch makes the loop give up after about two checks; the static is restored
        // in finally so other tests keep the 120 s default.
        MyIntentService.watchDuration = 1000;
        try {
            long start = System.currentTimeMillis();
            Robolectric.buildIntentService(MyIntentService.class).create().get().onHandleIntent(new Intent());
            assertTrue(System.currentTimeMillis() - start < 3000);
            assertNull(shadowOf(app).getNextStartedActivity());
            // Running out of time leaves the flag set and starts nothing.
            assertTrue(MainActivity.EnableKeyboardRequest);
        } finally {
            MyIntentService.watchDuration = saved;
        }
    }

    @Test
    public void exactlyOneStepShowsForEachKeyboardState() {
        // Not enabled shows enable, enabled but not default shows default, and enabled and default
        // shows customize.
        KeyboardHost.report(false, false);
        assertStep(open(), R.id.enable_kb_layout);
        KeyboardHost.report(true, false);
        assertStep(open(), R.id.default_kb_layout);
        KeyboardHost.report(true, true);
        assertStep(open(), R.id.customize_kb_layout);
    }

    @Test
    public void defaultStepRechecksAfterThePickerCloses() {
        KeyboardHost.report(true, false);
        MainActivity activity = open();
        activity.findViewById(R.id.default_kb_layout).performClick();
        KeyboardHost.report(true, true);
        // Losing focus keeps the old step; regaining focus rechecks the host and moves to
        // customize.
        activity.onWindowFocusChanged(false);
        assertStep(activity, R.id.default_kb_layout);
        activity.onWindowFocusChanged(true);
        assertStep(activity, R.id.customize_kb_layout);
    }

    @Test
    public void infoIconShowsTheTutorialAndItsButtonClosesIt() {
        MainActivity activity = open();
        activity.findViewById(R.id.instructions_layout).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.tutorial_caption),
                ((TextView) info.findViewById(R.id.dialog_text_caption)).getText().toString());
        String text = ((TextView) info.findViewById(R.id.dialog_text)).getText().toString();
        // The text is matched by its opening only; the message argument prints the whole text on
        // failure.
        assertTrue(text, text.startsWith("1. Tap Enable and switch on Back Emoji Keyboard.\n2. Tap Set as default and choose Back Emoji Keyboard.\n3."));
        info.findViewById(R.id.dialog_button).performClick();
        assertFalse(info.isShowing());
    }

    @Test
    public void customizeOpensSettingsWhenAllPermissionsAreGranted() {
        KeyboardHost.report(true, true);
        // With camera and both storage permissions granted, the tap goes straight to
        // MainSettingsActivity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = open();
        activity.findViewById(R.id.customize_kb_layout).performClick();
        assertEquals(MainSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customizeWithAPermanentDenialShowsToastAndAppDetails() {
        KeyboardHost.report(true, true);
        // The camera is left ungranted, so Dexter must ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = open();
        activity.findViewById(R.id.customize_kb_layout).performClick();
        // Dexter asks through its own activity, which the system starts.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), started.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The camera denial is fed back to Dexter's activity by hand, and the looper is run so the
        // result reaches MainActivity.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();

        assertEquals("Please allow permission to continue app", ShadowToast.getTextOfLatestToast());
        // The app-details intent is started from MainActivity itself, with a package: uri naming
        // this app.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
    }

    @Test
    public void privacyLinkOpensTheShippedPageAndBackClosesIt() throws Exception {
        MainActivity activity = open();
        activity.findViewById(R.id.privacyPolicyTextView).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());

        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(app.getString(R.string.privacypolicy), url);
        app.getAssets().open(url.substring("file:///android_asset/".length())).close();
        // The back arrow must finish the page.
        page.findViewById(R.id.ivback).performClick();
        assertTrue(page.isFinishing());
    }
}
