/*
 * Settings screen for a keyboard. It restores three feedback switches (vibrate, sound, key
 * preview) from the default shared preferences, writes them straight back, and saves each later
 * toggle through one shared editor. Four tiles either open the theme, language and number-string
 * screens or close this one. The theme screen is started for a result, so that returning from it
 * can put focus and the soft keyboard on the test field. A rate dialog stores the day it was
 * shown, and its No button and the return from the market page both lead on to the theme screen.
 */
package com.dalnonia.backemojikeyboardfreeapps.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.commonlib.ads.MyBigAd;
import com.dalnonia.backemojikeyboardfreeapps.R;
import com.dalnonia.backemojikeyboardfreeapps.SharedPreferencesCompat;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

/**
 * Serves as the click listener for the four tiles and as the checked-change listener for the three
 * toggles, and tells them apart by view id.
 */
public class MainSettingsActivity extends MasterActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener{


    /**
     * Font loaded in initializeViews and applied to the toggles and to the rate dialog's text and
     * buttons, so it is null until initializeViews has run.
     */
    Typeface tf;
    private boolean firstTime;
    /**
     * Preference key for the first-launch flag, read in onCreate with a default of true.
     */
    private String firstTimeSP = "FIRST_TIME_SP";

    /**
     * One editor, created once in onCreate and reused by every write in this class, with each put
     * followed by SharedPreferencesCompat.apply.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sp;
    View header;
    ImageView backButton;
    ImageView themeSelection;
    ImageView languageSelection;
    ImageView numberStrings;

    RelativeLayout setTheKeyboard;
    TextView setTheKbText;

    /**
     * Default values only: onCreate overwrites this and the two flags below from preferences
     * before initializeViews turns them into toggle states.
     */
    Boolean previewOn = true;
    EditText testEditText;

    /**
     * Preference key for a counter that onCreate reads into rateClickCounter, defaulting to 0.
     */
    private String rateClick = "RATE_CLICK_SP";
    private int rateClickCounter = 0;

    Boolean soundOn = true;
    Boolean vibrationOn = true;
    ToggleButton vibrationToggle;
    ToggleButton soundToggle;
    ToggleButton previewToggle;
    TextView hotKeysText;
    RelativeLayout root;

    private RelativeLayout rlMustViewHolder;
    public ProgressBar pgLoading;

    /**
     * Request code for CustomizeActivity; onActivityResult matches it to show the keyboard. The
     * market intent uses the literal 1234 instead.
     */
    private static final int THEME_REQUEST_CODE = 10001;
    Calendar calendar;
    /**
     * Static, so the value set in showRateDialog is shared across instances for the life of the
     * process and is not saved in preferences.
     */
    public static boolean rateShown;
    private boolean rated;
    public String ratedSP = "RATED_SP";
    /**
     * Day and month of the last rate dialog in the form "day/month", loaded from "RATE_DATE" with
     * an empty default.
     */
    public String rateShownOn = "";


    @Override
    public void onCreate(Bundle b ){
        super.onCreate(b);
        // The layout must be set before any findViewById call below, including those in
        // initializeViews.
        setContentView(R.layout.activity_main_settings);
        MyBigAd.show(this, null);

        AdView adView = findViewById(R.id.adView);
        loadBannerAd(adView);

        // Replaces the Exit label that MasterActivity.onCreate set, which is why it comes after
        // super.onCreate.
        setBackButtonId(getString(R.string.CustomizeKbBack));

        testEditText = findViewById(R.id.test_edit_text);


        sp = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sp.edit();


        //restores saved states of vibrate, sound & preview
        vibrationOn = sp.getBoolean("vibrate_on", true);
        soundOn = sp.getBoolean("sound_on", true);
        previewOn = sp.getBoolean("popup_on", true);

        calendar = Calendar.getInstance();
        rateShownOn = sp.getString("RATE_DATE", "");

        // initializeViews reads vibrationOn, soundOn and previewOn, so they must be loaded first;
        // it also assigns root and the toggles that the following lines use.
        initializeViews();

        // Writes the restored states straight back, so on first launch the default true values
        // become stored values.
        editor.putBoolean("vibrate_on", vibrationToggle.isChecked());
        editor.putBoolean("sound_on", soundToggle.isChecked());
        editor.putBoolean("popup_on", previewToggle.isChecked());
        SharedPreferencesCompat.apply(editor);

        firstTime = sp.getBoolean(firstTimeSP, true);
        rated = sp.getBoolean(ratedSP, false);

        rateClickCounter = sp.getInt(rateClick, 0);

        // Runs on every layout pass. The root view's height minus the visible frame height gives
        // the pixels hidden below the visible area, for example 1920 - (1100 - 0) = 820 when the
        // soft keyboard is up. The value is only logged.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int screenHeight = root.getRootView().getHeight();

                int keypadHeight = screenHeight - (r.bottom - r.top);
                Log.d("Keyboard Size", "Size: " + keypadHeight);
            }
        });
    }

    private void showRateDialog() {


        // The date comes from the Calendar created in onCreate, not the current moment.
        // Calendar.MONTH is zero-based, so 5 March is stored as "5/2".
        rateShownOn = calendar.get(Calendar.DATE) + "/" + calendar.get(Calendar.MONTH);
        rateShown = true;
        editor.putString("RATE_DATE", rateShownOn);
        SharedPreferencesCompat.apply(editor);

        final Dialog rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own drawable show around the
        // dialog content.
        rateDialog.getWindow().
                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.setContentView(R.layout.dialog_layout_yn);

        TextView text = rateDialog.findViewById(R.id.dialog_text);
        text.setTypeface(tf);
        text.setText(getString(R.string.rate_text));

        Button dialogButtonYes = rateDialog.findViewById(R.id.dialog_button_yes);
        dialogButtonYes.setBackgroundResource(R.drawable.btn_empty);
        dialogButtonYes.setTypeface(tf);
        dialogButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The rated flag is stored before the check for a market handler, so it is set on
                // both branches below.
                editor.putBoolean(ratedSP, true);
                SharedPreferencesCompat.apply(editor);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainSettingsActivity.this.getApplicationContext().getPackageName()));
                // Querying handlers first avoids the exception from startActivity when no app
                // handles the market URI; if none is found, the dialog stays open and a toast is
                // shown.
                if (MainSettingsActivity.this.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    rateDialog.dismiss();
                    // Request code 1234 makes onActivityResult open the theme screen when the user
                    // comes back, whatever the result code.
                    startActivityForResult(intent, 1234);
                } else {
                    Toast.makeText(getApplicationContext(), "Rate not available.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        Button dialogButtonNo = rateDialog.findViewById(R.id.dialog_button_no);
        dialogButtonNo.setBackgroundResource(R.drawable.btn_empty);
        dialogButtonNo.setTypeface(tf);
        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
                // Declining goes straight to the theme screen, with the same request code as the
                // theme tile.
                startActivityForResult(new Intent(MainSettingsActivity.this,
                        CustomizeActivity.class), THEME_REQUEST_CODE);
            }
        });

        rateDialog.show();

    }


    private void initializeViews(){
        tf = Typeface.createFromAsset(getAssets(), "arial.ttf");

        rlMustViewHolder = findViewById(R.id.rlMustViewHolder);
        pgLoading = findViewById(R.id.pgLoading);

        root = findViewById(R.id.root);
        header = findViewById(R.id.header);
        backButton = findViewById(R.id.back_button);
        // Hides the keyboard from the test field's window before going back, so it does not stay
        // open over the previous screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        InputMethodManager imm = (InputMethodManager) getSystemService
                                (Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
                onBackPressed();
            }
        });



        vibrationToggle = findViewById(R.id.vibration_onoff);
        vibrationToggle.setTypeface(tf);
        soundToggle = findViewById(R.id.sound_onoff);
        soundToggle.setTypeface(tf);
        previewToggle = findViewById(R.id.previewn_onoff);
        previewToggle.setTypeface(tf);
        // States are set before the listeners are attached below, so restoring them does not call
        // onCheckedChanged or write to preferences again.
        if (vibrationOn) vibrationToggle.setChecked(true);
        else vibrationToggle.setChecked(false);
        if (soundOn) soundToggle.setChecked(true);
        else soundToggle.setChecked(false);
        if (previewOn) previewToggle.setChecked(true);
        else previewToggle.setChecked(false);
        vibrationToggle.setOnCheckedChangeListener(this);
        soundToggle.setOnCheckedChangeListener(this);
        previewToggle.setOnCheckedChangeListener(this);

        themeSelection = findViewById(R.id.theme_selection_layout);
        themeSelection.setOnClickListener(MainSettingsActivity.this);

        languageSelection = findViewById(R.id.language_selection_layout);
        languageSelection.setOnClickListener(MainSettingsActivity.this);

        numberStrings = findViewById(R.id.string_selection_layout);
        numberStrings.setOnClickListener(MainSettingsActivity.this);

        setTheKeyboard = findViewById(R.id.set_the_keyboard_button);
        setTheKeyboard.setOnClickListener(MainSettingsActivity.this);
    }

    @Override
    public void onPause(){
        // Hides the keyboard before the activity leaves the foreground, using the test field's
        // window token.
        InputMethodManager imm = (InputMethodManager) getSystemService
                (Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onBackPressed(){
            super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.set_the_keyboard_button:
                InputMethodManager imm = (InputMethodManager) getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
                // This tile only closes the settings screen, after hiding the keyboard.
                finish();

                break;

            case R.id.string_selection_layout:
                startActivity(new Intent(this, StringsForNumbersActivity.class));
                break;

            case R.id.theme_selection_layout:
                // Started for a result so that onActivityResult can focus the test field and raise
                // the keyboard when a theme comes back with RESULT_OK.
                startActivityForResult(new Intent(MainSettingsActivity.this,
                        CustomizeActivity.class), THEME_REQUEST_CODE);
                break;


            case R.id.language_selection_layout:
                startActivity(new Intent(this, LanguageSelectionActivity.class));
                break;
        }
    }


    @Override
    public void onResume(){
        super.onResume();
    }



    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Each case stores the toggle's current state under the same key that onCreate restores
        // from.
        switch (buttonView.getId()) {
            case R.id.vibration_onoff:
                editor.putBoolean("vibrate_on", vibrationToggle.isChecked());
                Log.v("CHECK_TEST", "check = " + vibrationToggle.isChecked());
                SharedPreferencesCompat.apply(editor);
                break;
            case R.id.sound_onoff:
                editor.putBoolean("sound_on", soundToggle.isChecked());
                Log.v("CHECK_TEST", "check = " + soundToggle.isChecked());
                SharedPreferencesCompat.apply(editor);
                break;
            case R.id.previewn_onoff:
                editor.putBoolean("popup_on", previewToggle.isChecked());
                Log.v("CHECK_TEST", "check = " + previewToggle.isChecked());
                SharedPreferencesCompat.apply(editor);
                break;
        }
        // Runs after every toggle change, including for an id that no case matches.
        InputMethodManager imm = (InputMethodManager) getSystemService
                (Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super first lets MasterActivity recheck a permission when this request code
        // equals its permissionCode.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == THEME_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                testEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED opens the soft keyboard on the test field after a theme is chosen
                // with RESULT_OK.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else if (requestCode == 1234) {
            // Reached on return from the market page, whatever the result, so rating leads on to
            // the theme screen just as declining does.
            startActivityForResult(new Intent(MainSettingsActivity.this,
                    CustomizeActivity.class), THEME_REQUEST_CODE);
        }
    }
    @Override
    public void onStop(){
        super.onStop();
    }
}
