/*
 * Drives the customize screen through Robolectric the way a user reaches it, from the settings
 * screen's theme button, and checks theme buttons, the font colour picker, saving to preferences
 * and a file, reloading after static state is reset, and gallery and camera backgrounds through
 * the crop dialog. Helpers build test pictures on shared storage, walk the storage permission and
 * gallery pick, and wait for the save to finish. The permission tests also exercise the grant
 * hooks of the two base activities through small subclasses.
 */
package com.dalnonia.backemojikeyboardfreeapps.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnonia.backemojikeyboardfreeapps.GlobalKeyboardSettings;
import com.dalnonia.backemojikeyboardfreeapps.KeyboardHost;
import com.dalnonia.backemojikeyboardfreeapps.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9 to 11: themes, font colour, save and restore, and gallery and camera backgrounds with crop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomizeActivityTest {

    /**
     * The Robolectric application, used to grant or deny permissions and to read preferences,
     * resources and files.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openCustomize so a test can later hand the customize result back to the settings
     * screen that started it.
     */
    private MainSettingsActivity settings;

    @Before
    public void keyboardIsDefaultAndStorageIsShared() {
        // Each test starts with the keyboard enabled and default.
        KeyboardHost.report(true, true);
        // On a device the public picture folders lie on the shared storage; the host keeps them apart.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /** Opens Customize the way the user does, from the settings screen's theme button. */
    private CustomizeActivity openCustomize() {
        settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        settings.findViewById(R.id.theme_selection_layout).performClick();
        // The click must start CustomizeActivity; its intent is then used to build the screen, so
        // extras from the settings screen reach it.
        Intent customize = shadowOf(settings).getNextStartedActivity();
        assertEquals(CustomizeActivity.class.getName(), customize.getComponent().getClassName());
        return Robolectric.buildActivity(CustomizeActivity.class, customize).setup().get();
    }

    private static Bitmap background(CustomizeActivity customize) {
        // Reads the bitmap behind the background preview; the cast fails if the preview holds no
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) customize.findViewById(R.id.select_background_image)).getDrawable()).getBitmap();
    }

    /** A picture on shared storage: left quarter red, middle half blue, right quarter green. */
    private static File picture(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // For a 300-pixel width, columns 0 to 74 turn red and 225 to 299 green, leaving 75 to 224
        // blue.
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width / 4; x++) {
                bitmap.setPixel(x, y, Color.RED);
                bitmap.setPixel(width - 1 - x, y, Color.GREEN);
            }
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The name's extension picks the encoder, so a .jpg name is written as JPEG at quality
            // 100.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Taps gallery, grants storage and picks the newest picture in the gallery grid. */
    private Dialog pickFromGallery(CustomizeActivity customize) {
        customize.findViewById(R.id.select_background_gallery).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(customize).getLastRequestedPermission();
        // The gallery tap must ask for storage first; the test then grants it and calls
        // onRequestPermissionsResult itself.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing earlier starts makes the next activity started for result the one launched by
        // the grant, the gallery.
        shadowOf(customize).clearNextStartedActivities();
        customize.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult open = shadowOf(customize).getNextStartedActivityForResult();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open.intent).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.gridGallery);
        // Tapping the first cell must finish the gallery.
        grid.getChildAt(0).performClick();
        assertTrue(gallery.isFinishing());
        // The gallery's result code and intent are delivered to customize as its activity result,
        // which opens the crop dialog returned below.
        shadowOf(customize).receiveResult(open.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        return ShadowDialog.getLatestDialog();
    }

    private void save(CustomizeActivity customize) throws InterruptedException {
        customize.findViewById(R.id.btn_done_customize).performClick();
        // Polls for at most 100 rounds of 50 ms, about five seconds, running the main looper each
        // time so work posted back from other threads can finish the activity.
        for (int i = 0; i < 100 && !customize.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void themeButtonHighlightsItselfAloneAndShowsItsOverlay() {
        CustomizeActivity customize = openCustomize();
        // Only the picked button turns grey; the other seven must be transparent, and the overlay
        // shows the third theme image.
        customize.findViewById(R.id.pick_button_bg_3).performClick();
        int[] buttons = {R.id.pick_button_bg_1, R.id.pick_button_bg_2, R.id.pick_button_bg_3, R.id.pick_button_bg_4,
                R.id.pick_button_bg_5, R.id.pick_button_bg_6, R.id.pick_button_bg_7, R.id.pick_button_bg_8};
        for (int id : buttons) {
            int color = ((ColorDrawable) customize.findViewById(id).getBackground()).getColor();
            assertEquals(id == R.id.pick_button_bg_3 ? app.getColor(R.color.grey) : Color.TRANSPARENT, color);
        }
        ImageView overlay = customize.findViewById(R.id.theme_buttons_overlay);
        assertEquals(R.drawable.theme_overlay_3, shadowOf(overlay.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fontColourDialogTintsTheSwatchAndTheLetters() {
        CustomizeActivity customize = openCustomize();
        customize.findViewById(R.id.font_color_image).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowLooper.idleMainLooper();
        // A touch at the top right of the saturation and brightness square picks the full hue, red.
        View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getWidth(), 0, 0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ShadowLooper.idleMainLooper();
        // Green and blue are only required to be below 8, allowing small non-zero values from the
        // picker.
        assertEquals(255, Color.red(customize.color));
        assertTrue(Color.green(customize.color) < 8 && Color.blue(customize.color) < 8);
        // The same SRC_ATOP filter built from customize.color must reach both the swatch and the
        // overlay's drawable.
        PorterDuffColorFilter tint = new PorterDuffColorFilter(customize.color, PorterDuff.Mode.SRC_ATOP);
        assertEquals(tint, ((ImageView) customize.findViewById(R.id.font_color_image)).getColorFilter());
        assertEquals(tint, ((ImageView) customize.findViewById(R.id.font_color_overlay)).getDrawable().getColorFilter());
    }

    @Test
    public void doneSavesEverythingAndReopeningShowsItEvenAfterARestart() throws Exception {
        // A 300 by 100 picture; the 3:2 crop keeps 150 by 100, the width checked after the reopen.
        picture("DCIM/beach.png", 300, 100);
        CustomizeActivity customize = openCustomize();
        customize.findViewById(R.id.pick_button_bg_5).performClick();
        // Sets the font colour field directly instead of going through the picker dialog.
        customize.color = Color.GREEN;
        pickFromGallery(customize).findViewById(R.id.done_crop_btn).performClick();
        save(customize);

        assertEquals(Activity.RESULT_OK, shadowOf(customize).getResultCode());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // The fifth theme button is saved as "4", and Color.GREEN as the ARGB hex string with
        // alpha first.
        assertEquals("4", sp.getString(CustomizeActivity.PREF_KEYBOARD_LAYOUT, null));
        assertEquals("#FF00FF00", sp.getString("COLOR_PICKER_COLOR", null));
        // The cropped background is written under the app's files directory, and its absolute path
        // is what the preference holds.
        File saved = new File(app.getFilesDir(), app.getPackageName() + "/keyboard_background.png");
        assertEquals(saved.getAbsolutePath(), sp.getString("CUSTOM_IMAGE_LOCATION", null));
        assertTrue(saved.exists());

        // Handing RESULT_OK back to the settings screen must move focus to its test field.
        shadowOf(settings).receiveResult(new Intent(settings, CustomizeActivity.class), Activity.RESULT_OK, null);
        assertTrue(settings.findViewById(R.id.test_edit_text).isFocused());

        // A new process starts with the static fields at their defaults.
        GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION = "";
        CustomizeActivity.croppedImage = null;
        CustomizeActivity reopened = openCustomize();
        assertEquals(app.getColor(R.color.grey), ((ColorDrawable) reopened.findViewById(R.id.pick_button_bg_5).getBackground()).getColor());
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) reopened.findViewById(R.id.font_color_image)).getColorFilter());
        // With croppedImage cleared, the 150-pixel width is expected to come from the saved file.
        assertEquals(150, background(reopened).getWidth());
        assertEquals(saved.getAbsolutePath(), GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION);
    }

    @Test
    public void galleryPickIsCroppedAtThreeByTwoAndShownAsBackground() throws Exception {
        // An older 60 by 60 picture, dated one second after the epoch, makes sure the pick takes
        // the newer beach picture.
        picture("Pictures/old.png", 60, 60).setLastModified(1000);
        picture("DCIM/Camera/beach.png", 300, 100);
        CustomizeActivity customize = openCustomize();
        Dialog crop = pickFromGallery(customize);
        crop.findViewById(R.id.done_crop_btn).performClick();
        ShadowLooper.idleMainLooper();

        Bitmap shown = background(customize);
        // assertSame: the preview must show the very bitmap kept in the static croppedImage.
        assertSame(CustomizeActivity.croppedImage, shown);
        // Of 300 by 100, the 3:2 crop keeps the full height of 100 and a width of 100 × 3 / 2 =
        // 150; both corners being blue shows it is the middle columns 75 to 224, with the red and
        // green bands cut off.
        assertEquals(150, shown.getWidth());
        assertEquals(100, shown.getHeight());
        assertEquals(Color.BLUE, shown.getPixel(0, 0));
        assertEquals(Color.BLUE, shown.getPixel(149, 99));
    }

    @Test
    public void cropCancelOrBackLeavesTheBackgroundAsItWas() throws Exception {
        picture("DCIM/beach.png", 300, 100);
        CustomizeActivity customize = openCustomize();
        pickFromGallery(customize).findViewById(R.id.done_crop_btn).performClick();
        ShadowLooper.idleMainLooper();
        Bitmap before = background(customize);

        // Cancel, and back on a later crop dialog, must keep the same bitmap object, not a copy or
        // a new crop.
        pickFromGallery(customize).findViewById(R.id.cancel_crop_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(before, background(customize));
        pickFromGallery(customize).onBackPressed();
        ShadowLooper.idleMainLooper();
        assertSame(before, background(customize));
    }

    @Test
    public void deniedStorageShowsTheRationaleOrTheGoToSettingsDialog() {
        CustomizeActivity customize = openCustomize();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // With rationale allowed, a denial shows the storage rationale dialog; the test answers
        // with request code 122.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        customize.findViewById(R.id.select_background_gallery).performClick();
        customize.onRequestPermissionsResult(122, storage, denied);
        assertEquals(app.getString(R.string.permission_storage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Without rationale, a denial shows the go-to-settings dialog, whose positive button opens
        // the app's details page with a package: uri.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        customize.findViewById(R.id.select_background_gallery).performClick();
        customize.onRequestPermissionsResult(122, storage, denied);
        AlertDialog goToSettings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_storage_permission), shadowOf(goToSettings).getMessage().toString());
        shadowOf(customize).clearNextStartedActivities();
        goToSettings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent details = shadowOf(customize).getNextStartedActivity();
        assertEquals("package:" + app.getPackageName(), details.getDataString());
    }

    /** Records the grant hook, as a screen that asks for the camera would. */
    public static class CameraScreen extends MasterActivity {
        /**
         * Counts calls to the grant hook onRequestedPermission.
         */
        int granted;
        @Override
        public void onRequestedPermission(String permission, int permissionCode) { granted++; }
    }

    /**
     * The same counter on the other base activity, so both bases are checked alike.
     */
    public static class CameraGalleryScreen extends MasterAppCombatActivity {
        int granted;
        @Override
        public void onRequestedPermission(String permission, int permissionCode) { granted++; }
    }

    /** Denies the camera for good, opens the app's settings page and comes back from it. */
    private static void returnFromSettings(Activity screen) {
        // Request code 7 matches the checkPermision calls in the test; the positive button of the
        // resulting dialog starts an activity for result, which is then answered with
        // RESULT_CANCELED as a return from settings.
        screen.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void returningFromSettingsIsJudgedByTheRequestedPermission() {
        // Storage is granted but the camera is not, so a hook that looked at storage would fire
        // here; the zero count shows neither screen does.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraScreen screen = Robolectric.buildActivity(CameraScreen.class).setup().get();
        CameraGalleryScreen gallery = Robolectric.buildActivity(CameraGalleryScreen.class).setup().get();
        screen.checkPermision(Manifest.permission.CAMERA, 7, "");
        gallery.checkPermision(Manifest.permission.CAMERA, 7, "");
        returnFromSettings(screen);
        returnFromSettings(gallery);
        assertEquals(0, screen.granted + gallery.granted);

        // After flipping the grants, calling onActivityResult with code 7 directly must run the
        // hook exactly once on each screen.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen.onActivityResult(7, Activity.RESULT_CANCELED, null);
        gallery.onActivityResult(7, Activity.RESULT_CANCELED, null);
        assertEquals(1, screen.granted);
        assertEquals(1, gallery.granted);
    }

    @Test
    public void backInTheGalleryWithoutAPickClosesIt() {
        // Built without an intent from customize; back with nothing picked must finish it.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    /** Taps camera with storage granted; returns the capture intent. */
    private Intent capture(CustomizeActivity customize) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage is granted and a camera feature is reported before the tap; the tap must start
        // ACTION_IMAGE_CAPTURE for result.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        customize.findViewById(R.id.select_background_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(customize).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        return capture.intent;
    }

    @Test
    public void cameraPhotoIsRotatedByItsExifAndCroppedAndAMissingOneAsksToTryAgain() throws Exception {
        CustomizeActivity customize = openCustomize();
        // Answering RESULT_OK before any photo is written must give the try-again toast and no
        // crop dialog.
        shadowOf(customize).receiveResult(capture(customize), Activity.RESULT_OK, null);
        assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        Intent intent = capture(customize);
        Uri uri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri must use the app's ".provider" authority.
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());

        // The camera writes its photo into the file behind the uri.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name) + "/" + uri.getLastPathSegment());
        // The tap already created the file; the 300 by 200 JPEG is then renamed onto it.
        assertTrue(photo.exists());
        File taken = picture("taken.jpg", 300, 200);
        assertTrue(taken.renameTo(photo));
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // An EXIF rotation of 90 degrees turns 300 by 200 into the 200 by 300 bitmap the crop
        // dialog must show.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        shadowOf(customize).receiveResult(intent, Activity.RESULT_OK, null);
        Dialog crop = ShadowDialog.getLatestDialog();
        Bitmap cropping = ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.crop_image_view)).getDrawable()).getBitmap();
        assertEquals(200, cropping.getWidth());
        assertEquals(300, cropping.getHeight());
        crop.findViewById(R.id.done_crop_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(200, background(customize).getWidth());
        // From 200 by 300, the 3:2 crop keeps the full width of 200 and a height of 200 × 2 / 3 =
        // 133.3, truncated to 133.
        assertEquals(133, background(customize).getHeight());
    }
}
