package com.google.android.gms.ads;

// Plain stand-in for Google Mobile Ads' banner view (not served; ads are not rebuilt): an empty
// frame that the layouts place.

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
