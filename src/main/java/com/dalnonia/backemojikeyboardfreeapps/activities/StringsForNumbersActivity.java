/*
 * Lets the user edit ten hotkey strings stored in the default SharedPreferences under the keys
 * num_string_0 to num_string_9. initializeViews inflates one row per key, fills it from
 * preferences, and keeps each EditText in the matching text0 to text9 field through setText.
 * onPause writes all ten back. On resume the screen closes itself when the current default input
 * method does not belong to this app's package.
 */
package com.dalnonia.backemojikeyboardfreeapps.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonlib.ads.MyBigAd;
import com.dalnonia.backemojikeyboardfreeapps.R;
import com.dalnonia.backemojikeyboardfreeapps.SharedPreferencesCompat;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;

import java.util.List;

public class StringsForNumbersActivity extends MasterActivity {

    EditText text0, text1, text2, text3, text4, text5, text6, text7, text8, text9;
    ImageView backButton;
    RelativeLayout saveButton;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    // font
    Typeface tf;
    LinearLayout hotkeysContainer;
    View header;
    TextView hotkeysSaveText;
    boolean nativeShowed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strings_for_numbers);

        MyBigAd.show(this, null);

        loadBannerAd(findViewById(R.id.adView));

        setBackButtonId(getString(R.string.OtherBack));

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sp.edit();

        // Must run before the listeners below, since it finds backButton and fills text0 to text9,
        // which the handlers and onPause read.
        initializeViews(false);

        saveButton = findViewById(R.id.hotkeys_save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("num_string_0", text0.getText().toString());
                editor.putString("num_string_1", text1.getText().toString());
                editor.putString("num_string_2", text2.getText().toString());
                editor.putString("num_string_3", text3.getText().toString());
                editor.putString("num_string_4", text4.getText().toString());
                editor.putString("num_string_5", text5.getText().toString());
                editor.putString("num_string_6", text6.getText().toString());
                editor.putString("num_string_7", text7.getText().toString());
                editor.putString("num_string_8", text8.getText().toString());
                editor.putString("num_string_9", text9.getText().toString());

                SharedPreferencesCompat.apply(editor);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This second listener replaces the one set above, so a click opens the settings screen.
        // The strings are still written by onPause as this screen is left.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("BACK_INTENT", "SAVE BUTTON");
                Intent intent = new Intent(StringsForNumbersActivity.this, MainSettingsActivity.class);
                // CLEAR_TOP returns to a MainSettingsActivity already in the task and closes the
                // screens above it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    private void initializeViews(boolean isPaused) {

        // set font
        tf = Typeface.createFromAsset(getAssets(), "arial.ttf");
        // set header
        header = findViewById(R.id.header);
        // set back button
        backButton = header.findViewById(R.id.back_button);

        // set hotkeys container
        hotkeysContainer = findViewById(R.id.hotkeysContainer);
        // Clearing first keeps rows from piling up if this runs more than once.
        hotkeysContainer.removeAllViews();

        // Row height is 16% of the screen width in pixels; for example, 0.16 × 1080 = 172.8, cut
        // to 172. WIDTH is set when the application starts.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (0.16f * UIApplication.WIDTH));
        LinearLayout.LayoutParams lpAd = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (0.56f * UIApplication.WIDTH));

        for (int i = 0; i < 10; i++) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_hotkey, null);
            view.setLayoutParams(lp);

            // hotkey text
            EditText et = view.findViewById(R.id.number_text);
            // A key never saved shows an empty field.
            et.setText(sp.getString("num_string_" + i, ""));
            et.setTypeface(tf);
            // title
            TextView tt = view.findViewById(R.id.text_view);
            tt.setText("Hotkey " + i + " text: ");
            tt.setTypeface(tf);
            // keep the edit text in its numbered field
            setText(i, et);
            // add

            hotkeysContainer.addView(view);
        }

        // onCreate assigns saveButton again right after this method returns, so the listeners
        // attach to the hotkeys_save_btn view.
        saveButton = findViewById(R.id.save_languages);
        hotkeysSaveText = findViewById(R.id.hotkeys_save_text);
        hotkeysSaveText.setTypeface(tf);

    }

    /**
     * Maps the row index to its field; an index outside 0 to 9 leaves every field unchanged.
     */
    private void setText(int i, EditText et) {
        switch (i) {
            case 0:
                text0 = et;
                break;
            case 1:
                text1 = et;
                break;
            case 2:
                text2 = et;
                break;
            case 3:
                text3 = et;
                break;
            case 4:
                text4 = et;
                break;
            case 5:
                text5 = et;
                break;
            case 6:
                text6 = et;
                break;
            case 7:
                text7 = et;
                break;
            case 8:
                text8 = et;
                break;
            case 9:
                text9 = et;
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause keeps edits when the user leaves by back, the save button or
        // another app. The fields are non-null because initializeViews filled all ten in onCreate.
        editor.putString("num_string_0", text0.getText().toString());
        editor.putString("num_string_1", text1.getText().toString());
        editor.putString("num_string_2", text2.getText().toString());
        editor.putString("num_string_3", text3.getText().toString());
        editor.putString("num_string_4", text4.getText().toString());
        editor.putString("num_string_5", text5.getText().toString());
        editor.putString("num_string_6", text6.getText().toString());
        editor.putString("num_string_7", text7.getText().toString());
        editor.putString("num_string_8", text8.getText().toString());
        editor.putString("num_string_9", text9.getText().toString());

        SharedPreferencesCompat.apply(editor);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the screen when, on return from anywhere such as system settings, the default
        // keyboard is no longer this app's.
        if (!isEnabled()) {
            finish();
        }
    }

    /**
     * Returns true only when the input method set as default in secure settings is among the
     * enabled ones and comes from this app's package. An app keyboard that is enabled but not
     * chosen as default gives false.
     */
    public boolean isEnabled() {

        InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        List<InputMethodInfo> list = manager.getEnabledInputMethodList();
        int numberOfEnabledIMEs = list.size();

        boolean included = false;
        for (int i = 0; i < numberOfEnabledIMEs; ++i) {
            final InputMethodInfo imi = list.get(i);
            // The default id is read from secure settings again on each pass and compared with
            // each enabled method's id.
            if (imi.getId().equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
                included = imi.getPackageName().equals(getPackageName());
            }
        }
        return included;
    }

    /**
     * Holds the views of one native ad row, found by id in itemView; setData is an empty hook
     * called at the end of the constructor.
     */
    public class NativeHolder {
        public LinearLayout llNativeItemRoot;
        private CMSAutoResizeTextView txtNativeAdTitle;
        private ImageView imgNativeAd;
        private RelativeLayout rlMustViewHolder;
        private CMSAutoResizeTextView txtNativeAdButtonTitle;
        public ProgressBar pgLoading;

        public NativeHolder(View itemView) {

            llNativeItemRoot = itemView.findViewById(R.id.llNativeItemRoot);
            txtNativeAdTitle = itemView.findViewById(R.id.txtNativeAdTitle);
            imgNativeAd = itemView.findViewById(R.id.imgNativeAd);
            rlMustViewHolder = itemView.findViewById(R.id.rlMustViewHolder);
            txtNativeAdButtonTitle = itemView.findViewById(R.id.txtNativeAdButtonTitle);
            pgLoading = itemView.findViewById(R.id.pgLoading);
            setData(itemView);
        }

        public void setData(View itemView) {

        }

    }
}
