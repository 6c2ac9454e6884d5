package com.commonlib.other;

// Small working replacement for the commonlib base activity (not served): an AppCompatActivity in
// immersive mode, with the banner hook. There is no ad service, so the banner stays hidden.

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

public class ImmersiveAppCompatActivity extends AppCompatActivity {

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Hides the status and navigation bars; a swipe from the edge shows them for a while.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public void loadBannerAd(AdView adView) {
        if (adView != null)
            adView.setVisibility(View.GONE);
    }
}
