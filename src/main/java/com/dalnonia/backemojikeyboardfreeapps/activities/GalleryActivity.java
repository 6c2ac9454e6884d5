/*
 * Shows a grid of device images set up with PickConfig.MODE_SINGLE_PICK and hands the tapped
 * photo's path back to the caller under the extra "result" with RESULT_OK. onCreate inflates the
 * layout, looks up the views, configures the grid, and then applies optional colours from
 * Constants to the container and to the grid's native settings. The activity implements the grid's
 * item and progress callback interfaces. Of the callbacks shown, only itemSingleClicked does
 * anything.
 */
package com.dalnonia.backemojikeyboardfreeapps.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalnonia.backemojikeyboardfreeapps.R;
import com.dalnonia.backemojikeyboardfreeapps.helpers.Constants;

import me.crosswall.photo.pick.PickConfig;
import me.crosswall.photo.pick.adapter.ThumbPhotoAdapter;
import me.crosswall.photo.pick.model.NativeSettings;
import me.crosswall.photo.pick.model.Photo;
import me.crosswall.photo.pick.views.CustomPickPhotoView;

public class GalleryActivity extends MasterAppCombatActivity implements ThumbPhotoAdapter.IItemsListener, CustomPickPhotoView.IProgressSetter {

    private RelativeLayout container;
    private RelativeLayout root;
    private CustomPickPhotoView gridGallery;



    /**
     * Must run after setContentView, because findViewById searches the inflated activity_gallery
     * layout. An id missing from that layout leaves its field null.
     */
    private void findViews() {
        root = findViewById(R.id.root);
        container = findViewById(R.id.container);
        gridGallery = findViewById(R.id.gridGallery);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        findViews();
        if (gridGallery!=null) {
            // Progress start and stop calls from the grid arrive at startProgressBar and
            // stopProgressBar below, and both are empty here.
            gridGallery.setProgressSetter(GalleryActivity.this);
        }



        int colsTablet = 7;
        int paddingHPx = 2;
        gridGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, null, 0, 4, PickConfig.MODE_SINGLE_PICK, 1,
                true, -1, -1, 0, colsTablet, paddingHPx);


        // The container background is overridden only when "galleryBackgroundColor" is present
        // and parses. The value is a hex string without the leading "#".
        if (Constants.getInstance().getValue("galleryBackgroundColor") != null) {
            try {
                container.setBackgroundColor(Color.parseColor("#" + Constants.getInstance().getValue("galleryBackgroundColor")));
            } catch (IllegalArgumentException ignored) {}
        }

        // Built with this activity as its context and filled in by the try block below. The grid
        // only receives it if every setter succeeds.
        final NativeSettings nativeSettings = new NativeSettings(this);

        // All native settings share one try block. A colour that does not parse (an
        // IllegalArgumentException, or its subclass NumberFormatException) skips the setters after
        // it, setNativeSettings and setBackButtonId, and shows only a toast.
        try {
            nativeSettings.setNativeBgdColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeGalleryBgdColor")));
            nativeSettings.setNativeTitleColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeGalleryTitleColor")));
            nativeSettings.setNativeCtaTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeGalleryCtaTextColor")));
            nativeSettings.setNativeCtaBgdColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeGalleryCtaBgdColor")));
            // The stroke flag and, two lines down, the radius flag are true only for the value YES
            // in any letter case. Any other string turns them off.
            nativeSettings.setNativeCtaStroke(Constants.getInstance().getValue("nativeGalleryCtaStroke").equalsIgnoreCase("YES"));
            nativeSettings.setNativeCtaStrokeColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeGalleryCtaStrokeColor")));
            nativeSettings.setNativeCtaRadius(Constants.getInstance().getValue("nativeGalleryCtaRadius").equalsIgnoreCase("YES"));

            gridGallery.setNativeSettings(nativeSettings);

            setBackButtonId(getString(R.string.OtherBack));
        } catch (IllegalArgumentException e) {
            Toast.makeText(GalleryActivity.this, "something went wrong...", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Latch for itemSingleClicked. Once set, it is never cleared, so only the first single click
     * produces a result.
     */
    boolean clicked = false;

    @Override
    public void itemSelected(Object item) {

    }

    @Override
    public void itemDeselected(Object item) {

    }

    @Override
    public void itemMaxReached(Object item) {

    }

    @Override
    public void itemNumOverflow(Object item) {

    }

    @Override
    public void itemClick(Object item) {

    }

    /**
     * A second tap can arrive before finish takes effect. Without the latch it would call
     * setResult again and overwrite the returned path with another photo.
     */
    @Override
    public void itemSingleClicked(Object item) {

        if (!clicked) {
            clicked = true;
            Intent returnIntent = new Intent();
            // The item is cast to Photo, so the grid must pass Photo objects to this callback.
            returnIntent.putExtra("result", ((Photo) item).getPath());
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void optionsReady() {
    }

    @Override
    public void allSelectedFromGallery() {

    }

    @Override
    public void allSelectedFromResources() {

    }

    @Override
    public void allSelected() {

    }

    @Override
    public void dataReady() {

    }



    @Override
    public void startProgressBar() {
    }

    @Override
    public void stopProgressBar() {
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
