/*
 * Puts a full-screen splash image with a horizontal progress bar over the current activity while
 * the CMS start interstitial resolves, then fades it away. showLoading builds the overlay only
 * when the network is up and none is already showing, and a CountDownTimer then fills the bar over
 * loadingDuration ms. Without a network it reports hidden at once. Hiding comes from the timer
 * ending or from the interstitial callbacks. hideLoading runs the bar to full and then, unless
 * told to keep the overlay, fades and removes it and calls the listener. isShowing and isHiding
 * block a second show or hide, and clearAll resets both flags.
 */
package com.dalnonia.backemojikeyboardfreeapps.helpers;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalnonia.backemojikeyboardfreeapps.R;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.helpers.CMSHelperFunctions;

public class LoadingManager {

    private static LoadingManager mLoadingManagerInstance = null;
    private final String TAG = "loading_manager_tag";
    public String cmsStartInterstitialActionID;
    private float scale;
    public boolean isHiding = false;
    private boolean isShowing = false;
    private boolean isShowLoadingAfterCMSRestartEnabled = false;
    private double inches;
    public Activity activity;
    /**
     * Screen size in pixels, filled in by getScreenSizeInInches. It is used to scale the splash
     * bitmap and to place the progress bar.
     */
    public static float WIDTH;
    public static float HEIGHT;
    private Bitmap bmp;
    private ViewGroup activityRootView;
    private ImageView loadingBackGroundPreview;
    /**
     * Milliseconds counted so far by the timer, and the value shown on the bar once its max is set
     * to loadingDuration.
     */
    public int pStatus = 0;
    public int loadingDuration = 7000;
    /**
     * Timer interval in ms, so the default run is 7000 / 20 = 350 ticks.
     */
    public int loadingTick = 20;
    public ProgressBar progressBar;
    public RelativeLayout loadingContainerR;
    private CountDownTimer loadingTimer;
    public LoadingManagerInterface mLoadingManagerInterface;

    // Interface for LoadingManager
    public static interface LoadingManagerInterface {
        /**
         * Called when the overlay starts fading out, or straight away when there is no network.
         */
        void onHide();
    }

    // Set listener notified when loading is hidden
    public void setLoadingManagerInterface(LoadingManagerInterface loadingManagerInterface) {
        mLoadingManagerInterface = loadingManagerInterface;
    }

    // Get singleton instace of LoadingManager
    public static LoadingManager getInstance() {
        if (mLoadingManagerInstance == null) {
            mLoadingManagerInstance = new LoadingManager();
        }
        return mLoadingManagerInstance;
    }

    /**
     * Private constructor for singleton
     */
    private LoadingManager() {
        isHiding = false;
        isShowing = false;
        isShowLoadingAfterCMSRestartEnabled = false;
    }

    /**
     * Called when CMS is started; shows loading if restart loading is enabled
     */
    public void cmsStarted(Activity activity, String s, boolean cmsRestartLoadingIsEnabled) {
        isShowLoadingAfterCMSRestartEnabled = cmsRestartLoadingIsEnabled;
        if (cmsRestartLoadingIsEnabled)
            showLoading(activity, s);
    }

    /**
     * Shows loading screen when the activity is created
     */
    public void onCreate(Activity activity, String cmsStartInterstitialActionID) {
        showLoading(activity, cmsStartInterstitialActionID);
    }

    /**
     * Builds the loading screen over the activity root view if network is available
     */
    private void showLoading(Activity activity, String cmsStartInterstitialActionID) {
        this.activity = activity;
        this.cmsStartInterstitialActionID = cmsStartInterstitialActionID;

        // Builds only when online and not already showing. While the overlay is up, a repeat call
        // does nothing.
        if (CMSHelperFunctions.isNetworkAvailable(activity) && !isShowing) {
            isShowing = true;
            // Must run first, because it sets the scale used by dipToPixels below and the HEIGHT
            // read when the bar is placed.
            getScreenSizeInInches(activity);
            // Code for creating relative layout programmatically
            loadingContainerR = new RelativeLayout(activity);
            loadingContainerR.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // On Android, setOnClickListener makes a view clickable even with a null listener, so
            // the overlay consumes taps and they do not reach the activity beneath it.
            loadingContainerR.setOnClickListener(null);
            loadingContainerR.setOnTouchListener(null);
            loadingContainerR.setTag(TAG);
            loadingBackGroundPreview = new ImageView(activity);
            loadingBackGroundPreview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            loadingBackGroundPreview.setScaleType(ImageView.ScaleType.FIT_XY);
            loadingBackGroundPreview.setOnClickListener(null);
            loadingBackGroundPreview.setOnTouchListener(null);
            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            RelativeLayout.LayoutParams progressBarLParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            progressBarLParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            final int marginBottomInPixels = dipToPixels(activity, 30);
            progressBarLParam.setMargins(0, 0, 0, marginBottomInPixels);
            progressBar.setLayoutParams(progressBarLParam);
            final int paddingInPixels = dipToPixels(activity, 20);
            progressBar.setPadding(paddingInPixels, 0, paddingInPixels, 0);
            progressBar.setIndeterminate(false);
            // Temporary max. startAnimationOfProgress later sets it to loadingDuration so progress
            // can be counted in ms.
            progressBar.setMax(100);
            progressBar.setProgress(0);
            progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.loading_style_horizontal));
            progressBar.setOnClickListener(null);
            progressBar.setOnTouchListener(null);
            loadingContainerR.addView(loadingBackGroundPreview);

            loadingContainerR.addView(progressBar);

            // The overlay goes into the first child of the content frame, the activity's own root
            // layout, which must be a ViewGroup for this cast.
            activityRootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            activityRootView.addView(loadingContainerR);

            // Posted so it runs after layout, when getHeight returns the measured height. The bar
            // is then placed from the screen height rather than from the parent's size.
            progressBar.post(new Runnable() {
                public void run() {
                    progressBar.setY(HEIGHT - progressBar.getHeight() - marginBottomInPixels);
                }
            });
            CMSMain.loadingStarted();
            // Uses the loading_splash drawable if the app has one, otherwise android_v, and
            // otherwise a plain black background.
            if (loadingBackGroundPreview != null) {
                if (activity != null && activity.getResources().getIdentifier("loading_splash", "drawable", activity.getPackageName()) != 0)
                    loadResourceToImageView("loading_splash");
                else if (activity != null && activity.getResources().getIdentifier("android_v", "drawable", activity.getPackageName()) != 0)
                    loadResourceToImageView("android_v");
                else loadingBackGroundPreview.setBackgroundColor(Color.parseColor("#000000"));
            }
            startAnimationOfProgress();
        } else if (!CMSHelperFunctions.isNetworkAvailable(activity)) {
            CMSMain.loadingHidden();
            if (mLoadingManagerInterface != null)
                mLoadingManagerInterface.onHide();
        }
    }

    /**
     * @param resourceName drawable name to scale and show as loading background
     */
    private void loadResourceToImageView(String resourceName) {
        bmp = BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(resourceName, "drawable", activity.getPackageName()));
        if (bmp != null) {
            // The larger ratio makes the image cover the screen on both axes. For example, 540x800
            // on a 1080x1920 screen gives max(2, 2.4) = 2.4, or 1296x1920.
            final float scale = Math.max(WIDTH / bmp.getWidth(), HEIGHT / bmp.getHeight());
            bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scale), (int) (bmp.getHeight() * scale), true);
            loadingBackGroundPreview.setImageBitmap(bmp);
        } else
            loadingBackGroundPreview.setBackgroundColor(Color.parseColor("#000000"));
    }

    /**
     * Advances the progress bar over loadingDuration and hides loading when done
     */
    private void startAnimationOfProgress() {
        if (progressBar != null && loadingContainerR != null) {
            progressBar.setMax(loadingDuration);
            pStatus = 0;
            loadingTimer = new CountDownTimer(loadingDuration, loadingTick) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Progress counts ticks (each adds loadingTick) instead of reading
                    // millisUntilFinished, so the bar may not be full when the timer ends.
                    // hideLoading fills it afterwards.
                    pStatus += loadingTick;

                    if (pStatus <= loadingDuration && progressBar != null) progressBar.setProgress(pStatus);
                }

                @Override
                public void onFinish() {
                    // The timer ending acts as a timeout and hides the overlay unless a hide is
                    // already under way.
                    if(!isHiding)
                        hideLoading(false);
                }
            }.start();
        }
    }


    /**
         Called when interstitial for loading id is available
     */
    public void startInterstitialAvaiableForActionID() {
        // The interstitial will show, so the bar is completed but the overlay stays up and onHide
        // is not called.
        hideLoading(true);
    }

    /**
        Called when interstitial for loading id is not available
     */

    public void startInterstitialUnavaiableForActionID() {
        hideLoading(false);
    }

    /**
        Called to start hiding loading screen
     */
    public void hideLoading(final boolean hideProgress) {
        // Only one hide runs at a time. With hideProgress true nothing here reaches clearAll, so
        // both flags stay set and later showLoading calls build nothing.
        if(!isHiding) {
            isHiding = true;
            if (loadingTimer != null) loadingTimer.cancel();
            if (progressBar != null) {
                // Sweeps from the current progress to max in 300 ms, so even an early hide shows a
                // full bar.
                final ValueAnimator progressBarAnimator = ValueAnimator.ofInt(progressBar.getProgress(), progressBar.getMax());
                progressBarAnimator.setDuration(300);
                progressBarAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Listeners are dropped first so this end callback fires only once for
                        // this animator.
                        progressBarAnimator.removeAllListeners();
                        if (!hideProgress) {
                            animateLoadingContainer();
                            if (mLoadingManagerInterface != null)
                                mLoadingManagerInterface.onHide();
                        }
                        // CMS is told loading is hidden in both modes, after the bar has filled.
                        CMSMain.loadingHidden();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                progressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        progressBar.setProgress((int) animation.getAnimatedValue());
                    }
                });

                progressBarAnimator.start();
            } else animateLoadingContainer();
        }
    }

    /**
        Animates fade out of whole loading screen
     */

    public void animateLoadingContainer() {
        // Fades the overlay to transparent over 300 ms, and then clearAll detaches it.
        if (loadingContainerR != null)
            loadingContainerR.animate().alpha(0).setDuration(300).setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    loadingContainerR.animate().setListener(null);
                    clearAll();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled fade still clears, so the overlay is not left behind
                    // half-transparent.
                    clearAll();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
    }

    /**
        Removes views from loading screen layout
     */

    public void clearAll() {
        loadingContainerR.setOnClickListener(null);
        loadingContainerR.setOnTouchListener(null);
        // Hidden before removal so it stops drawing even if the removal below is skipped.
        loadingContainerR.setVisibility(View.GONE);
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        // Finds the root again from the stored activity when no root is held, which needs activity
        // to be set.
        if (activityRootView == null)
            activityRootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The overlay is removed only while its tag is still found under the root, so a second
        // clear removes nothing.
        if (activity != null && activityRootView != null && activityRootView.findViewWithTag(TAG) != null) {
            activityRootView.removeView(loadingContainerR);
        }
        // Both flags reset, so the next showLoading can build a new overlay.
        isHiding = false;
        isShowing = false;
    }

    /**
     * @param c Context in which to find display metrics
     *          Get screen size in inches
     */
    public void getScreenSizeInInches(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(new DisplayMetrics());
        Display display = wm.getDefaultDisplay();

        WIDTH = display.getWidth();
        HEIGHT = display.getHeight();
        DisplayMetrics dm = c.getResources().getDisplayMetrics();

        // Diagonal in pixels divided by dpi gives inches. For example, 1080x1920 at 420 dpi is
        // about 2203 px, or 5.2 inches, which selects scale 1.
        double x = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels);
        inches = x / dm.densityDpi;
        scale = dm.density;
        // The scale depends on screen size: density × 2 above 9 inches, density × 1.5 above 6
        // inches, and otherwise 1.
        if (inches > 9) scale = dm.density * 2;
        else if (inches > 6) scale = (float) (dm.density * 1.5);
        else scale = 1;
    }

    /**
     * Converts dp to pixels, multiplied by the screen-size based scale
     */
    private int dipToPixels(Context context, float dps) {
        // The dp value is first converted with the display density and then multiplied by scale.
        // Above 6 inches density therefore counts twice; for example, 30 dp at density 2 on a
        // 10-inch screen gives 30 × 2 × 4 = 240 px.
        return Math.round(scale * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, context.getResources().getDisplayMetrics()));
    }

}
