/*
 * Lets the user tick keyboard languages and saves them as a comma-separated code list under the
 * default SharedPreferences key "selected_languages". onCreate reads that string and cuts a code
 * from each entry of languages_list_array. It uses those codes to seed the static
 * checkedLanguagesArray and numberOfSelectedLanguages. initializeViews then fills the list and
 * wires the back and save buttons. Saving rebuilds the string from the map and closes the screen.
 * onResume closes it too whenever isEnabled reports that the default input method is not from this
 * package.
 */
package com.dalnonia.backemojikeyboardfreeapps.activities;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.commonlib.ads.MyBigAd;
import com.dalnonia.backemojikeyboardfreeapps.R;
import com.dalnonia.backemojikeyboardfreeapps.SharedPreferencesCompat;
import com.dalnonia.backemojikeyboardfreeapps.adapters.LanguageListRecyclerAdapter;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class LanguageSelectionActivity extends MasterActivity {

    /**
     * Counts the codes found in the saved string at onCreate. The save handler does not update it.
     */
    public static int numberOfSelectedLanguages;
    /**
     * Maps each language code to its ticked state. It is rebuilt in every onCreate and read back
     * by the save handler, so any toggling has to happen in this map.
     */
    public static HashMap<String, Boolean> checkedLanguagesArray;
    /**
     * Reset to an empty string in initializeViews and on each save. After a save it holds, for
     * example, "en,fr," or null.
     */
    public static String checkedLanguages;
    public static String selectedLanguagePref;
    /**
     * Holds the language strings plus one EmptyItem. Rows after the midpoint therefore sit one
     * position later than the same entry in languageList.
     */
    ArrayList<Object> mData = new ArrayList<Object>();
    View header;
    ImageView backButton;
    Typeface tf;
    RecyclerView languageListRecycler;
    TextView saveLanguagesText;
    RelativeLayout saveButton;
    LanguageListRecyclerAdapter languageAdapter;
    String[] languageList;
    boolean nativeInListProgress = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);

        MyBigAd.show(this, null);
        AdView adView = findViewById(R.id.adView);
        loadBannerAd(adView);

        setBackButtonId(getString(R.string.OtherBack));

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to an empty string when nothing has been saved, in which case no language
        // starts ticked.
        selectedLanguagePref = sp.getString("selected_languages", "");

        languageList = getResources().getStringArray(R.array.languages_list_array);



        checkedLanguagesArray = new HashMap<>();
        numberOfSelectedLanguages = 0;

        for(int i = 0; i < languageList.length; i++) {
            // Takes the two characters just before the last one. Each entry must be at least three
            // characters long. For "English (en)", length 12 gives substring(9, 11), which is
            // "en".
            String lan = languageList[i].substring(languageList[i].length() - 3, languageList[i].length() -1);
            // This is a plain substring test. With the saved string "en,fr,", both "en" and "fr"
            // start ticked.
            boolean isChecked = selectedLanguagePref.contains(lan);
            checkedLanguagesArray.put(lan, isChecked);
            if (isChecked)
                numberOfSelectedLanguages++;
        }
        initializeViews();



    }





    private void initializeViews() {

        tf = Typeface.createFromAsset(getAssets(), "arial.ttf");

        saveLanguagesText = findViewById(R.id.save_languages_text);
        saveLanguagesText.setTypeface(tf);

        header = findViewById(R.id.header);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        languageListRecycler = findViewById(R.id.languages_recycler_view);

        mData.addAll(Arrays.asList(getResources().getStringArray(R.array.languages_list_array)));

        // Inserts the EmptyItem at the integer midpoint; for example, 9 languages place it at
        // index 4. An empty array gets no EmptyItem.
        if (mData.size() > 0)
            mData.add(mData.size() / 2, new LanguageListRecyclerAdapter.EmptyItem());

        languageAdapter = new LanguageListRecyclerAdapter(this, mData);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        languageListRecycler.setAdapter(languageAdapter);
        languageListRecycler.setHasFixedSize(true);
        languageListRecycler.setLayoutManager(mLinearLayoutManager);
        languageListRecycler.setItemAnimator(new DefaultItemAnimator());

        checkedLanguages = "";

        saveButton = findViewById(R.id.save_languages);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkedLanguages = "";

                // Walks languageList by index and looks up each code in the map, so codes are
                // written in array order. For example, ticking fr and en gives "en,fr," when en
                // comes first in the array.
                for (int i = 0; i < checkedLanguagesArray.size(); i++) {
                    String lan = languageList[i].substring(languageList[i].length() - 3, languageList[i].length() -1);
                    boolean isChecked = checkedLanguagesArray.get(lan);
                    if (isChecked)
                    {
                        checkedLanguages += lan +",";
                    }

                }
                // With nothing ticked, null is stored. In SharedPreferences, putString with null
                // removes the key, so the next onCreate falls back to the empty string.
                if (checkedLanguages.length() < 1) {
                    checkedLanguages = null;
                }
SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(LanguageSelectionActivity.this).edit();
                spe.putString("selected_languages", checkedLanguages);
                SharedPreferencesCompat.apply(spe);

                finish();





            }
        });




    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Leaves the screen when this app's keyboard is not the default input method.
        if (!isEnabled()) {

            finish();
        }
    }

    // Check if this keyboard is the default input method
    public boolean isEnabled() {
        // Only the enabled entry whose id equals the secure default-input-method id can set the
        // result. The result is true only when that entry's package is this app's. If the default
        // is not in the enabled list, false is returned.
        InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

        List<InputMethodInfo> inputMethodProperties = imm.getEnabledInputMethodList();
        int n = inputMethodProperties.size();
        boolean enabled = false;
        for (int i = 0; i < n; i++) {
            InputMethodInfo inputMethod = inputMethodProperties.get(i);
            if (inputMethod.getId().equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
                enabled = inputMethod.getPackageName().equals(getPackageName());
            }



        }

        return enabled;
    }


}
