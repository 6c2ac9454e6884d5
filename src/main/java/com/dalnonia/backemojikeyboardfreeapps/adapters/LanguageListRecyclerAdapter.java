package com.dalnonia.backemojikeyboardfreeapps.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnonia.backemojikeyboardfreeapps.R;
import com.dalnonia.backemojikeyboardfreeapps.activities.LanguageSelectionActivity;
import com.dalnonia.backemojikeyboardfreeapps.activities.UIApplication;

import java.util.ArrayList;

/**
 * Adapter for the language picker: String rows are language names with a checkbox, and EmptyItem
 * rows are placeholders that bind nothing.
 */
public class LanguageListRecyclerAdapter extends RecyclerView.Adapter<LanguageListRecyclerAdapter.UniversalHolder> {

    public Activity mActivity;
    private final int ELEMENT = 0;
    private final int EMPTY = 2;
    private final int NATIVE = 1;
    ArrayList<Object> mData;
    public String lang = "en";
    private LayoutInflater mInflater;
    FrameLayout.LayoutParams mParams, nativeParams;
    Typeface tf;
    int color;

    //Constructor - RecyclerView
    public LanguageListRecyclerAdapter(Activity activity, ArrayList<Object> data) {
        this.mActivity = activity;
        this.mData = data;
        this.mInflater = LayoutInflater.from(mActivity);
        tf = Typeface.createFromAsset(mActivity.getAssets(), "arial.ttf");
        // Row heights are fractions of UIApplication.WIDTH, e.g. a width of 1080 gives 162 px rows
        // and 626 px native rows.
        mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) ((0.15f * UIApplication.WIDTH)));
        nativeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) ((0.58f * UIApplication.WIDTH)));
        color = UIApplication.getNativeColor("nativeColorList");
    }

    /**
     * Get element type at particular position of RecyclerView
     *
     * @param position - position in List (index)
     */
    @Override
    public int getItemViewType(int position) {
        // Only EMPTY or ELEMENT is ever returned here; NATIVE is never produced.
        if (mData.get(position) instanceof EmptyItem)
            return EMPTY;
        else {
            return ELEMENT;
        }
    }

    /**
     * Create VievHolder for specific element in RecyclerView
     *
     * @param parent   - parent layout
     * @param viewType - type of the view
     */
    @Override
    public UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same row layout; setData fills it only for String entries.
        return new ItemHolder(mInflater.inflate(R.layout.language_recycler_item, parent, false ));

    }


    /**
     * Set data to ViewHolder in RecyclerView
     *
     * @param holder   - view layout
     * @param position - position in RecyclerView (list)
     */
    @Override
    public void onBindViewHolder(UniversalHolder holder, int position) {
        holder.setData(position);
    }

    /**
     * Get number of views in RecyclerView
     */
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * --ItemHolder-- My Item Element CardView Holder class. Contains UI elements inside card view
     */
    public class ItemHolder extends UniversalHolder {
        CheckBox languageCheckbox;
        TextView languageText;
        public ItemHolder(View v) {
            super(v);
            languageCheckbox = v.findViewById(R.id.lang_checkbox_item);
            languageText = v.findViewById(R.id.lang_text_item);
        }

        /**
         * Set data for specific element in RecyclerView
         *
         * @param position - index of element in List
         */
        @Override
        public void setData(int position) {
            if(mData.get(position) instanceof String) {
                final String langName = String.valueOf(mData.get(position));
                languageText.setText(langName);
                languageText.setTypeface(tf);
                // The code is the two characters before the last one, e.g. "English (en)" gives
                // "en". Names shorter than three characters throw here.
                lang = langName.substring(langName.length() - 3, langName.length() - 1);

                // The checked state is reapplied on every bind because recycled holders keep the
                // previous row's checkbox state.
                if (LanguageSelectionActivity.checkedLanguagesArray.get(lang)) {
                    languageCheckbox.setChecked(true);
                } else {
                    languageCheckbox.setChecked(false);
                }

                // The listener is replaced on each bind. The code is recomputed from the captured
                // langName because the shared field lang holds whichever row was bound last.
                languageCheckbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lang = langName.substring(langName.length() - 3, langName.length() - 1);
                        CheckBox cb = (CheckBox)view;

                        if (LanguageSelectionActivity.checkedLanguagesArray.get(lang)) {
                            cb.setChecked(false);
                            LanguageSelectionActivity.checkedLanguagesArray.put(lang, false);
                            LanguageSelectionActivity.numberOfSelectedLanguages--;
                        } else {
                            // At most 4 languages can be selected. The CheckBox has already
                            // toggled itself before onClick, so the state is set back explicitly
                            // on each branch.
                            if (LanguageSelectionActivity.numberOfSelectedLanguages < 4) {
                                cb.setChecked(true);
                                LanguageSelectionActivity.checkedLanguagesArray.put(lang, true);
                                LanguageSelectionActivity.numberOfSelectedLanguages++;
                            } else {
                                Toast.makeText(mActivity, R.string.select_max_4_lang, Toast.LENGTH_SHORT).show();
                                cb.setChecked(false);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * --UniversalHolder-- Base holder class. Applies the row layout params to the item view
     */
    public class UniversalHolder extends RecyclerView.ViewHolder {

        /**
         * Constructor that applies the row layout params.
         *
         * @param v - view
         */
        public UniversalHolder(View v) {
            super(v);
            // mParams is assigned in the adapter constructor, before any holder exists.
            if(mParams != null)
                v.setLayoutParams(mParams);
        }

        /**
         * Set data for specific element in RecyclerView
         *
         * @param position - index of element in List
         */
        public void setData(int position) {
        }
    }

    /**
     * Replace element at specific position in RecyclerView with an empty item
     *
     * @param position - current position for empty item
     */
    public void setEmptyItemAtPosition(final int position) {
        // The replacement runs 10 ms later on the looper of the calling thread, so position must
        // still be in range when it runs.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mData.set(position, new EmptyItem());
                notifyDataSetChanged();
            }
        }, 10);
    }

    public static class EmptyItem {
    }
}
