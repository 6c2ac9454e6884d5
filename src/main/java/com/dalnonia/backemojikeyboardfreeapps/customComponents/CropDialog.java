/*
 * Shows a bitmap in a crop view locked to a 3:2 frame inside a titleless dialog with a transparent
 * window, and hands the outcome back through static fields on CustomizeActivity rather than a
 * return value. onCreate clears cropDone. The done button stores the cropped bitmap in
 * croppedImage and sets cropDone to true before dismissing. Cancel and back both dismiss with
 * cropDone left false. A caller reads those two fields once the dialog is gone.
 */
package com.dalnonia.backemojikeyboardfreeapps.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalnonia.backemojikeyboardfreeapps.R;
import com.dalnonia.backemojikeyboardfreeapps.activities.CustomizeActivity;
import com.isseiaoki.simplecropview.CropImageView;

public class CropDialog extends Dialog implements View.OnClickListener {
    Context context;
    CropImageView cropView;
    Button doneBtn, cancelBtn;
    Bitmap bmp;
    Typeface tf;

    public CropDialog(Context context, Bitmap bmp) {
        super(context);
        this.context = context;
        this.bmp = bmp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.crop_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tf = Typeface.createFromAsset(context.getAssets(), "arial.ttf");
        cropView = findViewById(R.id.crop_image_view);
        // Width to height of the crop frame is held at 3:2 while the user drags it.
        cropView.setCustomRatio(3,2);
        cropView.setBackgroundColor(context.getResources().getColor(R.color.crop_bg_color));
        cropView.setOverlayColor(context.getResources().getColor(R.color.crop_overlay_color));
        cropView.setFrameColor(context.getResources().getColor(R.color.crop_handle_guide_frame_color));
        cropView.setHandleColor(context.getResources().getColor(R.color.crop_handle_guide_frame_color));
        cropView.setGuideColor(context.getResources().getColor(R.color.crop_handle_guide_frame_color));
        cropView.setHandleSizeInDp(10);

        TextView cropTV = findViewById(R.id.crop_text_view);
        cropTV.setTypeface(tf);

        doneBtn = findViewById(R.id.done_crop_btn);
        doneBtn.setTypeface(tf);
        doneBtn.setOnClickListener(this);

        cancelBtn = findViewById(R.id.cancel_crop_btn);
        cancelBtn.setOnClickListener(this);
        cancelBtn.setTypeface(tf);


        cropView.setImageBitmap(bmp);

        // Cleared on every creation so a true value left from an earlier crop is not mistaken for
        // this one.
        CustomizeActivity.cropDone = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_crop_btn:
                // The bitmap is stored before cropDone turns true, so any reader that sees true
                // also finds this crop's image.
                CustomizeActivity.croppedImage = cropView.getCroppedBitmap();
                CustomizeActivity.cropDone = true;
                dismiss();
                break;
            case R.id.cancel_crop_btn:
                CustomizeActivity.cropDone = false;
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        CustomizeActivity.cropDone = false;
        dismiss();
    }
}
