package com.kovacnicaCmsLibrary.customComponents;

// Small working replacement for the CMS library's text view (not served): a plain TextView.

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CMSAutoResizeTextView extends TextView {

    public CMSAutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
