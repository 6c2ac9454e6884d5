/*
 * Home screen that guides the user through turning this app's keyboard on. It reads the enabled
 * input methods and the secure default-input-method setting, then shows exactly one of three rows
 * for the state found: enable, make default, or customise. Tapping a row opens the system
 * input-method settings, the input-method picker, or, once camera and storage permissions are
 * granted, MainSettingsActivity. The state is re-read in onCreate, in onResume, after a tap on the
 * default row, and when focus returns from the picker through the mState sequence NONE, PICKING,
 * CHOSEN, NONE. The screen also shows a banner ad, a privacy-policy link styled from Constants,
 * and an intro or tutorial dialog.
 */
package com.dalnonia.backemojikeyboardfreeapps.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalnonia.backemojikeyboardfreeapps.R;
import com.dalnonia.backemojikeyboardfreeapps.helpers.Constants;
import com.dalnonia.backemojikeyboardfreeapps.helpers.LoadingManager;
import com.dalnonia.backemojikeyboardfreeapps.services.MyIntentService;
import com.google.android.gms.ads.AdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class MainActivity extends MasterActivity implements View.OnClickListener {

    /**
     * Dialog kinds passed to showAlertDialog. Any other value leaves the caption and text from the
     * layout.
     */
    private static final int DIALOG_INTRO = 0;
    private static final int DIALOG_INFO = 1;
    /**
     * Steps of the picker sequence stored in mState and advanced by onWindowFocusChanged.
     */
    private static final int NONE = 0;
    private static final int PICKING = 1;
    private static final int CHOSEN = 2;
    /**
     * Set to true when the enable row is tapped and never reset in this class.
     */
    public static boolean EnableKeyboardRequest = false;
    RelativeLayout enableKB;
    RelativeLayout defaultKB;
    RelativeLayout settingsKB;
    TextView enableKBtext;
    TextView defaultKBtext;
    TextView settingsKBtext;
    ImageView infoKB;
    public ProgressBar pgLoading;
    RelativeLayout emptyView;
    Typeface tf;
    Dialog alertDialog;
    boolean appStart = true;
    /**
     * Ensures the intro dialog is shown at most once per activity instance.
     */
    boolean firstShowAlert = true;
    TextView privacyPolicyTextView;
    private boolean isEnabledKB;
    private boolean isDefaultKB;
    private ImageView imgNativeAd;
    private RelativeLayout rlMustViewHolder;
    ImageView ivHome;
    private int mState;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AdView adView = findViewById(R.id.adView);
        loadBannerAd(adView);

        initializeViews();
        initializeVariables();


        // Runs before the loading overlay is wired up, so isEnabledKB is already set when
        // hideLoading reads it.
        checkIfEnabledAndDefaultKB();
        mState = NONE;

        // The loading overlay is laid over this screen once the keyboard state is known;
        // hideLoading runs when it is hidden.
        LoadingManager.getInstance().setLoadingManagerInterface(new LoadingManager.LoadingManagerInterface() {
            @Override
            public void onHide() {
                hideLoading();
            }
        });
        LoadingManager.getInstance().onCreate(this, null);

        ivHome = findViewById(R.id.ivHome);
        Glide.with(MainActivity.this).load(R.drawable.bg_app).into(ivHome);

        privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        // The bitwise OR keeps the paint flags the view already has and adds the underline flag.
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // underline

        String policyText = Constants.getInstance().getValue("privacyPolicyText");

        // A null or empty value keeps the text from the layout.
        if (policyText != null && policyText.length() > 0)
            privacyPolicyTextView.setText(policyText);

        int policyTextColor = Color.WHITE;
        try {
            // A missing key makes the string "#null". parseColor throws on it, and the colour
            // stays white.
            policyTextColor = Color.parseColor("#" + Constants.getInstance().getValue("privacyPolicyTextColor"));

        }catch (Exception ignored){}

        privacyPolicyTextView.setTextColor(policyTextColor);

        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PrivacyActivity.class);
                startActivity(intent);

            }
        });

    }

    private void initializeViews() {

        tf = Typeface.createFromAsset(getAssets(), "arial.ttf");

        rlMustViewHolder = findViewById(R.id.rlMustViewHolder);
        pgLoading = findViewById(R.id.pgLoading);

        enableKB = findViewById(R.id.enable_kb_layout);
        enableKB.setOnClickListener(this);
        defaultKB = findViewById(R.id.default_kb_layout);
        defaultKB.setOnClickListener(this);
        settingsKB = findViewById(R.id.customize_kb_layout);
        settingsKB.setOnClickListener(this);
        infoKB = findViewById(R.id.instructions_layout);
        infoKB.setOnClickListener(this);

        enableKBtext = findViewById(R.id.enable_kb_text);
        enableKBtext.setTypeface(tf);

        defaultKBtext = findViewById(R.id.default_kb_text);
        defaultKBtext.setTypeface(tf);

        settingsKBtext = findViewById(R.id.customize_kb_text);
        settingsKBtext.setTypeface(tf);

    }

    /**
     * Shows the intro dialog only on the first call and only when this keyboard is not enabled.
     * Later calls do nothing.
     */
    public void hideLoading() {
        if (!isEnabledKB && firstShowAlert) {
            firstShowAlert = false;
            showAlertDialog(DIALOG_INTRO);
        }


    }

    private void initializeVariables() {

        isEnabledKB = false;
        isDefaultKB = false;

    }


    /**
     * Each call creates a new Dialog and overwrites alertDialog, so onStop only dismisses the most
     * recent one.
     */
    private void showAlertDialog(int dialog) {

        alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.setContentView(R.layout.dialog_layout);

        TextView dialogTextCaption = alertDialog.findViewById(R.id.dialog_text_caption);
        dialogTextCaption.setTypeface(tf);
        TextView dialogText = alertDialog.findViewById(R.id.dialog_text);
        dialogText.setTypeface(tf);

        if (dialog == DIALOG_INTRO) {
            dialogTextCaption.setText(getString(R.string.notification_caption));
            dialogText.setText(getString(R.string.english_ime_name) + getString(R.string.notification_warning));
        } else if (dialog == DIALOG_INFO) { // INFO dialog
            dialogTextCaption.setText(getString(R.string.tutorial_caption));
            dialogText.setText(getString(R.string.tutorial_text_1) + getString(R.string.english_ime_name) + getString(R.string.tutorial_text_2) + getString(R.string.english_ime_name) + getString(R.string.tutorial_text_3));
        }

        Button dialogButton = alertDialog.findViewById(R.id.dialog_button);
        dialogButton.setTypeface(tf);
        dialogButton.setBackgroundResource(R.drawable.btn_empty);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

    }

    /**
     * Not enabled shows only the enable row. Enabled but not default shows only the default row.
     * Enabled and default shows only the settings row.
     */
    private void enableOrDisableOptions() {
        if (isEnabledKB) {

            enableKB.setVisibility(View.GONE);

            if (isDefaultKB) {

                defaultKB.setVisibility(View.GONE);
                settingsKB.setVisibility(View.VISIBLE);
            } else {

                defaultKB.setVisibility(View.VISIBLE);
                settingsKB.setVisibility(View.GONE);
            }
        } else {
            enableKB.setVisibility(View.VISIBLE);
            defaultKB.setVisibility(View.GONE);
            settingsKB.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.enable_kb_layout:
                // The flag and the service start happen before the settings screen opens. onResume
                // re-reads the keyboard state when the user comes back.
                EnableKeyboardRequest = true;
                startService(new Intent(MainActivity.this, MyIntentService.class));
                startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), 2000);
                break;
            case R.id.default_kb_layout:

                final InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imeManager != null) {
                    imeManager.showInputMethodPicker();
                    // Starts the focus sequence that re-checks the state once the picker closes.
                    mState = PICKING;
                } else {
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                }

                // Runs right after the picker is requested, before the user makes a choice in it.
                // The later re-check in onWindowFocusChanged picks up that choice.
                checkIfEnabledAndDefaultKB();

                break;
            case R.id.instructions_layout:
                showAlertDialog(DIALOG_INFO);
                break;
            case R.id.customize_kb_layout:

                requestMultiplePermissions();
                break;



        }
    }

    /**
     * Asks for camera, write-storage and read-storage access together before the settings screen
     * can open.
     */
    private void requestMultiplePermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE

                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // Both checks run in turn. If some permission is denied but not
                        // permanently, neither branch fires and nothing happens.
                        if (report.areAllPermissionsGranted()) {

                            startActivity(new Intent(MainActivity.this, MainSettingsActivity.class));
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // A permanently denied permission cannot be asked for again, so the
                            // user is sent to this app's system details page instead.
                            Toast.makeText(MainActivity.this, "Please allow permission to continue app", Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                        }



                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request without showing any explanation first.
                        token.continuePermissionRequest();
                    }
                }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {

                    }
                })
                .onSameThread()
                .check();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Trace after a tap on the default row: the first focus change moves PICKING to CHOSEN.
        // The next one re-reads the state and returns to NONE.
        if (mState == PICKING) {
            mState = CHOSEN;
        } else if (mState == CHOSEN) {
            checkIfEnabledAndDefaultKB();
            mState = NONE;
        }
    }

    // Check if enabled the keyboard and if it's the
    // default keyboard
    private void checkIfEnabledAndDefaultKB() {

        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        final List<InputMethodInfo> inputMethodProperties = imm.getEnabledInputMethodList();

        // Both flags are cleared first, so a keyboard disabled or replaced since the last check is
        // reported correctly.
        isEnabledKB = false;
        isDefaultKB = false;

        int n = inputMethodProperties.size();
        for (int i = 0; i < n; i++) {
            InputMethodInfo inputMethod = inputMethodProperties.get(i);
            if (inputMethod.getPackageName().equals(getPackageName())) {
                isEnabledKB = true;
            }
            // Only the entry whose id equals the secure default id decides isDefaultKB. If no
            // enabled entry matches, it stays false.
            if (inputMethod.getId().equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
                if (inputMethod.getPackageName().equals(getPackageName())) {
                    isDefaultKB = true;
                } else {
                    isDefaultKB = false;
                }
            }
        }

        enableOrDisableOptions();

    }


    @Override
    public void onResume() {
        super.onResume();

        checkIfEnabledAndDefaultKB();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the most recent dialog so it is not left showing once the activity is no longer
        // visible.
        if (alertDialog != null)
            alertDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



}
