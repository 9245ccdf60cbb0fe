/*
 * Runs an animated promo screen in a support-library Fragment. After layout, the top bar and the
 * bottom panels slide in. Then four main images play in an endless loop of crossfades, zooms and
 * pans. Tapping one of nine feature items slides the main panels out to the left and a detail view
 * in from the right, with its own image animation. The close button either slides back or tells
 * the PromoListener. The order is fixed: onCreateView binds views and wires handlers once. Each
 * onResume then posts initRunnable, which builds every size-dependent animator from measured
 * views. selectedFeature is shared state and picks the title, the description and which detail
 * animation runs.
 */
package com.ralrotec.infinitymodule;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

public class PromoFragment extends Fragment {
    /**
     * Durations and delays in milliseconds, as ObjectAnimator and Handler expect.
     * DEFAULT_LOOP_DELAY is the pause between one pass of the main slideshow ending and the next
     * starting.
     */
    protected final static long DEFAULT_LOOP_DELAY = 50;
    protected final static long DEFAULT_MAIN_IMG_START_DELAY = 2500;
    protected final static long DEFAULT_MAIN_IMG_FADE_DURATION = 2500;
    protected final static long DEFAULT_DETAIL_FADE_DURATION = 1000;
    protected final static long DEFAULT_MAIN_IMG_SCALE_DURATION = 6000;
    protected final static long DEFAULT_DETAIL_SCALE2_DURATION = 8000;
    protected final static long DEFAULT_MAIN_IMG_PAN_DURATION = 10000;
    protected final static long DEFAULT_DETAIL_PAN_DURATION = 7000;
    protected final static long DEFAULT_DETAIL_PAN3_DURATION = 18000;

    // Index 0 is unused; features are numbered 1..9
    protected int[] featureImages = {0,
            DrawableResources.promo_ub_scr_functions, DrawableResources.promo_ub_scr_algebra,
            DrawableResources.promo_ub_scr_equations, DrawableResources.promo_ub_scr_complex,
            DrawableResources.promo_ub_scr_statistics, DrawableResources.promo_ub_scr_regression,
            DrawableResources.promo_ub_scr_matrix, DrawableResources.promo_ub_scr_base_mode,
            DrawableResources.promo_ub_scr_graph
    };
    /**
     * Parallel to featureImages: entry i is the title shown by showDetailForFeature when
     * selectedFeature is i.
     */
    protected int[] featureTitles = {0,
            StringResources.promo_feature_title1, StringResources.promo_feature_title2,
            StringResources.promo_feature_title3, StringResources.promo_feature_title4,
            StringResources.promo_feature_title5, StringResources.promo_feature_title6,
            StringResources.promo_feature_title7, StringResources.promo_feature_title8,
            StringResources.promo_feature_title9
    };
    /**
     * Parallel to featureTitles: entry i is the detail text for feature i.
     */
    protected int[] featureDescriptions = {0,
        StringResources.promo_feature_detail_desc1, StringResources.promo_feature_detail_desc2,
            StringResources.promo_feature_detail_desc3, StringResources.promo_feature_detail_desc4,
            StringResources.promo_feature_detail_desc5, StringResources.promo_feature_detail_desc6,
            StringResources.promo_feature_detail_desc7, StringResources.promo_feature_detail_desc8,
            StringResources.promo_feature_detail_desc9
    };

    /**
     * Inflated once and kept, so a later onCreateView returns the same view with its bindings and
     * animators intact.
     */
    protected View rootView;

    /**
     * Created in bindViews on the thread that inflates the view, so posted runnables run on that
     * thread.
     */
    protected Handler handler;
    protected Runnable initRunnable;
    protected Runnable loopRunnable;
    /**
     * Guards loopRunnable; see its comment for who sets and clears it.
     */
    protected boolean isPaused;

    /**
     * Working copies of the defaults. The image animators read them only when first built
     * (startScreen0x and setupDetailScreenN return early once built), so a change made after that
     * first build does not reach them.
     */
    protected long loopDelay = DEFAULT_LOOP_DELAY;
    protected long mainImageStartDelay = DEFAULT_MAIN_IMG_START_DELAY;
    protected long mainImageFadeDuration = DEFAULT_MAIN_IMG_FADE_DURATION;
    protected long detailFadeDuration = DEFAULT_DETAIL_FADE_DURATION;
    protected long mainImageScaleDuration = DEFAULT_MAIN_IMG_SCALE_DURATION;
    protected long detailScale2Duration = DEFAULT_DETAIL_SCALE2_DURATION;
    protected long mainImagePanDuration = DEFAULT_MAIN_IMG_PAN_DURATION;
    protected long detailPanDuration = DEFAULT_DETAIL_PAN_DURATION;
    protected long detailPan3Duration = DEFAULT_DETAIL_PAN3_DURATION;

    protected View topBar;
    protected View ubBar;
    protected View featureList;
    protected View mainImageContainer;
    protected View detailView;
    protected View closeButton;
    protected View upgradeButton;
    protected View ubUpgradeStat;
    protected View ubReviewStat;
    protected View ubVideoStat;
    protected View featureUpgradeButton;
    protected View featureDemoVideoButton;
    protected View saleBadgeGroup;

    protected View[] buttonViews;
    protected View[] featureItemViews;

    protected ImageView mainImage1;
    protected ImageView mainImage2;
    protected ImageView mainImage3;
    protected ImageView mainImage4;

    protected ImageView detailImage1;
    protected ImageView detailImage2;
    protected ImageView detailImage3;

    protected TextView detailTitle;
    protected TextView detailDesc;
    protected TextView saleBadgePercent;
    protected TextView saleBadgeHours;

    /**
     * Intro animators; prepareIntro replaces them on every intro run.
     */
    protected ObjectAnimator topBarSlideAnim;
    protected AnimatorSet introAnimSet;
    protected ObjectAnimator ubBarSlideAnim;
    protected ObjectAnimator featureListSlideAnim;

    /**
     * Panel slide animators; rebuilt on each initRunnable run from the current widths.
     */
    protected AnimatorSet slideOutAnimSet;
    protected AnimatorSet slideInAnimSet;
    protected ObjectAnimator ubBarSlideOut;
    protected ObjectAnimator ubBarSlideIn;
    protected ObjectAnimator featureListSlideOut;
    protected ObjectAnimator featureListSlideIn;
    protected ObjectAnimator mainImageContainerSlideIn;
    protected ObjectAnimator mainImageContainerSlideOut;
    protected ObjectAnimator detailViewSlideIn;
    protected ObjectAnimator detailViewSlideOut;

    /**
     * mainAnimSet is recreated by each startIntro, but the per-image animators it chains are built
     * only once and reused.
     */
    protected AnimatorSet mainAnimSet;
    protected ObjectAnimator mainImage1FadeBase;
    protected ObjectAnimator mainImage1FadeIn;
    protected ObjectAnimator mainImage1ScaleX;
    protected ObjectAnimator mainImage1ScaleY;
    protected ObjectAnimator mainImage1FadeOut;
    protected ObjectAnimator mainImage2FadeIn;
    protected ObjectAnimator mainImage2Pan;
    protected ObjectAnimator mainImage2FadeOut;
    protected ObjectAnimator mainImage3FadeIn;
    protected ObjectAnimator mainImage3ScaleX;
    protected ObjectAnimator mainImage3ScaleY;
    protected ObjectAnimator mainImage3FadeOut;
    protected ObjectAnimator mainImage4FadeIn;
    protected ObjectAnimator mainImage4Pan;
    protected ObjectAnimator mainImage4FadeOut;

    protected ObjectAnimator detailImg1FadeIn;
    protected ObjectAnimator detailImg1Pan;
    protected AnimatorSet detailAnimSet1;

    protected ObjectAnimator detailImg2FadeIn;
    protected ObjectAnimator detailImg2ScaleX;
    protected ObjectAnimator detailImg2ScaleY;
    protected AnimatorSet detailAnimSet2;

    protected ObjectAnimator detailImg3FadeIn;
    protected ObjectAnimator detailImg3Pan;
    protected AnimatorSet detailAnimSet3;

    /**
     * Feature number 1..9, set from the tapped item's tag. 1 uses detail screen 1, 9 uses detail
     * screen 3, and 2..8 share detail screen 2.
     */
    protected int selectedFeature = 1;
    protected PromoListener listener;

    /**
     * Delegates to newInstance(true).
     */
    public static PromoFragment newInstance() {
        return newInstance(true);
    }

    /**
     * The layout id goes into the fragment arguments, which the framework keeps when it recreates
     * the fragment; onCreateView reads it back.
     */
    public static PromoFragment newInstance(int layoutId) {
        PromoFragment fragment = new PromoFragment();
        fragment.setLayoutId(layoutId);
        return fragment;
    }

    /**
     * Either value of isLandscape yields LayoutResources.promo_view.
     */
    public static PromoFragment newInstance(boolean isLandscape) {

        int defId;
        if (isLandscape) {
            defId = LayoutResources.promo_view;
        } else {
            defId = LayoutResources.promo_view;
        }

        return newInstance(defId);
    }

    /**
     * Replaces any existing arguments with a bundle holding only layout_id; called from
     * newInstance before the fragment is added.
     */
    protected void setLayoutId(int layoutId) {
        Bundle bundle = new Bundle();
        bundle.putInt("layout_id", layoutId);
        setArguments(bundle);
    }

    /**
     * Requires arguments holding layout_id, as set through newInstance. attachToRoot is false
     * because the framework adds the returned view to container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            Bundle args = getArguments();
            rootView = inflater.inflate(args.getInt("layout_id"), container, false);
            bindViews();
        }
        return rootView;
    }

    /**
     * isPaused is set before end(). end() fires mainAnimSet's end listener synchronously, which
     * posts loopRunnable, and the flag makes that runnable return.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        if (mainAnimSet != null) {
            mainAnimSet.end();
        }
    }

    /**
     * Every resume reruns initRunnable, so the intro and the loop restart from the beginning
     * rather than continuing.
     */
    @Override
    public void onResume() {
        super.onResume();
        // initRunnable reads view widths and heights through startIntro and the build methods.
        // Those stay 0 until the views have been laid out, so the post waits for the first
        // layout pass when it has not happened yet.
        if (rootView.getWidth() == 0) {
            rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Layout passes that still give zero width are ignored, and the listener stays
                    // registered until a pass yields a real width.
                    if (right - left == 0) return;
                    v.removeOnLayoutChangeListener(this);
                    // Removed before posting so that later layout changes, such as panels moving,
                    // do not restart the intro.
                    handler.postDelayed(initRunnable, 10);
                }
            });
            return;
        }
        handler.postDelayed(initRunnable, 10);
    }

    /**
     * May be null; every click handler that calls it checks for null first.
     */
    public void setListener(PromoListener value) {
        listener = value;
    }

    /**
     * Called once from onCreateView. It also creates the handler, both runnables and every touch
     * and click handler. setupListeners must come last because it iterates buttonViews and
     * featureItemViews, which are filled above.
     */
    protected void bindViews() {
        topBar = rootView.findViewById(IdResources.PromoTopBar);
        mainImage1 = (ImageView) rootView.findViewById(IdResources.PromoMainImg1);
        mainImage2 = (ImageView) rootView.findViewById(IdResources.PromoMainImg2);
        mainImage3 = (ImageView) rootView.findViewById(IdResources.PromoMainImg3);
        mainImage4 = (ImageView) rootView.findViewById(IdResources.PromoMainImg4);
        ubBar = rootView.findViewById(IdResources.PromoUBBar);
        featureList = rootView.findViewById(IdResources.PromoFeatureList);
        mainImageContainer = rootView.findViewById(IdResources.PromoMainImgContainer);
        detailView = rootView.findViewById(IdResources.PromoDetailView);
        detailImage1 = (ImageView) rootView.findViewById(IdResources.PromoDetailImg1);
        detailImage2 = (ImageView) rootView.findViewById(IdResources.PromoDetailImg2);
        detailImage3 = (ImageView) rootView.findViewById(IdResources.PromoDetailImg3);
        detailTitle = (TextView) rootView.findViewById(IdResources.PromoDetailTitle);
        detailDesc = (TextView) rootView.findViewById((IdResources.PromoDetailDesc));
        upgradeButton = rootView.findViewById(IdResources.PromoUpgradeButton);
        closeButton = rootView.findViewById(IdResources.PromoCloseButton);
        ubUpgradeStat = rootView.findViewById(IdResources.PromoUBStatUpgrade);
        ubReviewStat = rootView.findViewById(IdResources.PromoUBStatReview);
        ubVideoStat = rootView.findViewById(IdResources.PromoUBStatVideo);
        featureUpgradeButton = rootView.findViewById(IdResources.PromoFeatureUpgradeBtn);
        featureDemoVideoButton = rootView.findViewById(IdResources.PromoFeatureDemoVideoBtn);
        saleBadgeGroup = rootView.findViewById(IdResources.PromoSaleBadgeGroup);

        saleBadgePercent = (TextView) rootView.findViewById(IdResources.PromoSaleBadgePercent);
        saleBadgeHours = (TextView) rootView.findViewById(IdResources.PromoSaleBadgeHours);

        // The sale badge starts hidden until setSaleBadge supplies both values.
        hideSaleBadge();

        // Ten slots so that the index equals the feature number; slot 0 stays null and
        // setupListeners loops over 1..9 only.
        featureItemViews = new View[10];
        featureItemViews[1] = rootView.findViewById(IdResources.PromoFeatureItem1);
        featureItemViews[2] = rootView.findViewById(IdResources.PromoFeatureItem2);
        featureItemViews[3] = rootView.findViewById(IdResources.PromoFeatureItem3);
        featureItemViews[4] = rootView.findViewById(IdResources.PromoFeatureItem4);
        featureItemViews[5] = rootView.findViewById(IdResources.PromoFeatureItem5);
        featureItemViews[6] = rootView.findViewById(IdResources.PromoFeatureItem6);
        featureItemViews[7] = rootView.findViewById(IdResources.PromoFeatureItem7);
        featureItemViews[8] = rootView.findViewById(IdResources.PromoFeatureItem8);
        featureItemViews[9] = rootView.findViewById(IdResources.PromoFeatureItem9);

        // These five views share buttonTouchListener's pressed-state tint.
        buttonViews = new View[] {closeButton, upgradeButton,
                ubUpgradeStat, ubReviewStat, ubVideoStat};

        handler = new Handler();
        // Resets the feature list to its top, runs the intro, then rebuilds the slide-out and
        // slide-in sets. All of these read view sizes, which is why this only runs after layout.
        initRunnable = new Runnable(){

            @Override
            public void run() {
                featureList.scrollTo(0, 0);
                startIntro();
                buildSlideOutAnimation();
                buildSlideInAnimation();
            }
        };

        loopRunnable = new Runnable() {
            @Override
            public void run() {
                // isPaused is set in onPause and cleared by prepareIntro. This stops the end of a
                // forced stop from restarting the loop.
                if (isPaused) return;

                mainAnimSet.start();
            }
        };

        setupListeners();
    }

    /**
     * startScreen01 must run before startScreen02..04, because those clone mainImage1FadeIn and
     * mainImage1FadeOut. With defaults, one loop pass works out as follows. Image 1 zooms over
     * 0..6000. Crossfade to image 2 after a 2500 delay runs 8500..11000. Pan 2 runs 11000..21000.
     * Crossfade to 3 runs 23500..26000. Zoom 3 runs 26000..32000. Crossfade to 4 runs
     * 34500..37000. Pan 4 runs 37000..44000. Crossfade back to 1 runs 46500..49000. That is about
     * 49 s, then a 50 ms gap.
     */
    protected void startIntro() {
        if (rootView == null) return;

        prepareIntro();

        startScreen01();
        startScreen02();
        startScreen03();
        startScreen04();

        mainAnimSet = new AnimatorSet();
        // Each play(A).with(B) starts B together with A, and play(A).before(B) starts B after A
        // ends. Together these build a single chain from image 1's zoom through to image 1 fading
        // in again.
        mainAnimSet.play(mainImage1ScaleX).with(mainImage1ScaleY);
        mainAnimSet.play(mainImage1ScaleX).before(mainImage1FadeOut);
        mainAnimSet.play(mainImage1FadeOut).with(mainImage2FadeIn);
        mainAnimSet.play(mainImage2FadeIn).before(mainImage2Pan);
        mainAnimSet.play(mainImage2Pan).before(mainImage2FadeOut);
        mainAnimSet.play(mainImage2FadeOut).with(mainImage3FadeIn);
        mainAnimSet.play(mainImage3FadeIn).before(mainImage3ScaleX);
        mainAnimSet.play(mainImage3ScaleX).with(mainImage3ScaleY);
        mainAnimSet.play(mainImage3ScaleX).before(mainImage3FadeOut);
        mainAnimSet.play(mainImage3FadeOut).with(mainImage4FadeIn);
        mainAnimSet.play(mainImage4FadeIn).before(mainImage4Pan);
        mainAnimSet.play(mainImage4Pan).before(mainImage4FadeOut);
        mainAnimSet.play(mainImage4FadeOut).with(mainImage1FadeIn);
        // When the set ends, loopRunnable is posted loopDelay (50 ms) later and restarts the same
        // set. Ending the set from onPause also fires this listener, so loopRunnable checks isPaused
        // before starting again.
        mainAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                handler.postDelayed(loopRunnable, loopDelay);
            }
        });

        // The top bar slides first; the bottom bar and feature list then slide together. After the
        // bottom bar lands, image 1 fades in without delay through mainImage1FadeBase, and only
        // then does the looping mainAnimSet start.
        introAnimSet = new AnimatorSet();
        introAnimSet.play(topBarSlideAnim).before(ubBarSlideAnim).before(featureListSlideAnim);
        introAnimSet.play(ubBarSlideAnim).before(mainImage1FadeBase);
        introAnimSet.play(mainImage1FadeBase).before(mainAnimSet);
        introAnimSet.start();
    }

    /**
     * Parks the bars off-screen before their slide-in. The top bar goes up by its own height. The
     * bottom bar and the list go down by their combined height; for example, heights 100 and 400
     * put both 500 px below their final place.
     */
    protected void prepareIntro() {
        isPaused = false;

        topBar.setTranslationY(-topBar.getHeight());
        ubBar.setTranslationY(ubBar.getHeight() + featureList.getHeight());
        featureList.setTranslationY(ubBar.getHeight() + featureList.getHeight());

        // A single target value means each slide starts from the translation set above. This one
        // keeps ObjectAnimator's default duration and interpolator.
        topBarSlideAnim = ObjectAnimator.ofFloat(topBar, "translationY", 0);
        ubBarSlideAnim = topBarSlideAnim.clone();
        ubBarSlideAnim.setDuration(800);
        ubBarSlideAnim.setTarget(ubBar);
        ubBarSlideAnim.setInterpolator(new DecelerateInterpolator());
        // Cloned from the bottom-bar animator, so it inherits the 800 ms duration and the
        // decelerate interpolator.
        featureListSlideAnim = ubBarSlideAnim.clone();
        featureListSlideAnim.setTarget(featureList);
    }

    /**
     * Sizes image 1 to cover the container: the larger of the two ratios wins. For example, a
     * 1080x600 container and a 540x400 image give ratios 2.0 and 1.5, so the scale is 2.0, and the
     * zoom target is 2.2. With zero sizes the float division gives Infinity or NaN, which is why
     * onResume waits for layout.
     */
    protected void startScreen01() {

        Log.i("TESTVIEW", String.format("Start screen01"));

        float imgWidth = mainImage1.getWidth();
        float scrWidth = mainImageContainer.getWidth();
        float imgHeight = mainImage1.getHeight();
        float scrHeight = mainImageContainer.getHeight();

        float scaleWidth = scrWidth / imgWidth;
        float scaleHeight = scrHeight / imgHeight;
        float scale = Math.max(scaleWidth, scaleHeight);

        mainImage1.setScaleX(scale);
        mainImage1.setScaleY(scale);
        mainImage1.setTranslationX(0);
        mainImage1.setTranslationY(0);
        mainImage1.setImageAlpha(0);

        // The first call builds the animators. Later calls come from the fade-in listener and only
        // reset the view.
        if (mainImage1FadeIn != null) return;

        // mainImage1FadeBase has no start delay and is used only in the intro. The clone below
        // gets the delay and the reset listener and is used by the loop.
        mainImage1FadeBase = ObjectAnimator.ofInt(mainImage1, "imageAlpha", 255)
                .setDuration(mainImageFadeDuration);
        mainImage1FadeIn = mainImage1FadeBase.clone();
        // Reset the image each time its fade-in starts so the loop can repeat
        mainImage1FadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                startScreen01();
            }
        });
        mainImage1FadeIn.setStartDelay(mainImageStartDelay);

        // The zoom target is fixed from the scale of the first build. Image 1 adds 0.2, while
        // image 3 multiplies by 1.2.
        mainImage1ScaleX = ObjectAnimator.ofFloat(mainImage1, "scaleX", scale + 0.2f)
                .setDuration(mainImageScaleDuration);
        mainImage1ScaleY = mainImage1ScaleX.clone();
        mainImage1ScaleY.setPropertyName("scaleY");

        // Template fade-out; images 2..4 clone it and only change the target.
        mainImage1FadeOut = ObjectAnimator.ofInt(mainImage1, "imageAlpha", 0)
                .setDuration(mainImageFadeDuration);
        mainImage1FadeOut.setStartDelay(mainImageStartDelay);
    }
    /**
     * Fits image 2 to the container width, then prepares an upward pan. Translation is zeroed
     * first so that an earlier pan offset is not carried into the window position measured below.
     */
    protected void startScreen02() {

        Log.i("TESTVIEW", String.format("Start screen02"));

        mainImage2.setScaleX(1.0f);
        mainImage2.setScaleY(1.0f);
        mainImage2.setTranslationX(0);
        mainImage2.setTranslationY(0);
        mainImage2.setImageAlpha(0);

        int[] loc = new int[2];

        float imgWidth = mainImage2.getWidth();
        float scrWidth = mainImageContainer.getWidth();

        float scale = scrWidth / imgWidth;

        mainImage2.setScaleX(scale);
        mainImage2.setScaleY(scale);

        mainImage2.getLocationInWindow(loc);
        // The start offset is minus the window y reported after scaling. The pan below starts from
        // this value on every pass.
        float originY = -loc[1];

        mainImage2.setTranslationY(originY);

        if (mainImage2FadeIn != null) return;

        // clone() copies listeners, so startScreen01's reset listener is removed before this
        // image's own reset listener is added.
        mainImage2FadeIn = mainImage1FadeIn.clone();
        mainImage2FadeIn.setTarget(mainImage2);
        mainImage2FadeIn.removeAllListeners();
        mainImage2FadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                startScreen02();
            }
        });

        float imgHeight = mainImage2.getHeight();
        float scrHeight = mainImageContainer.getHeight();
        // How far the scaled image overflows the container vertically. For example, a 1080x600
        // container and a 540x900 image give scale 2.0, a scaled height of 1800, and a pan of 1200
        // px upward over mainImagePanDuration.
        float extraMoveY = scale * imgHeight - scrHeight;

        mainImage2Pan = ObjectAnimator.ofFloat(mainImage2, "translationY", originY - extraMoveY).setDuration(mainImagePanDuration);

        mainImage2FadeOut = mainImage1FadeOut.clone();
        mainImage2FadeOut.setTarget(mainImage2);
    }
    /**
     * Like image 1: cover the container with the larger ratio, then zoom. Here the zoom multiplies
     * by 1.2, so scale 2.0 zooms to 2.4.
     */
    protected void startScreen03() {

        Log.i("TESTVIEW", String.format("Start screen03"));

        mainImage3.setScaleX(1.0f);
        mainImage3.setScaleY(1.0f);
        mainImage3.setTranslationX(0);
        mainImage3.setTranslationY(0);
        mainImage3.setImageAlpha(0);

        float imgWidth = mainImage3.getWidth();
        float scrWidth = mainImageContainer.getWidth();
        float imgHeight = mainImage3.getHeight();
        float scrHeight = mainImageContainer.getHeight();

        float scaleWidth = scrWidth / imgWidth;
        float scaleHeight = scrHeight / imgHeight;
        float scale = Math.max(scaleWidth, scaleHeight);

        mainImage3.setScaleX(scale);
        mainImage3.setScaleY(scale);

        if (mainImage3FadeIn != null) return;

        mainImage3FadeIn = mainImage1FadeIn.clone();
        mainImage3FadeIn.setTarget(mainImage3);
        mainImage3FadeIn.removeAllListeners();
        mainImage3FadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                startScreen03();
            }
        });

        mainImage3ScaleX = ObjectAnimator.ofFloat(mainImage3, "scaleX", scale * 1.2f).setDuration(mainImageScaleDuration);
        mainImage3ScaleY = mainImage3ScaleX.clone();
        mainImage3ScaleY.setPropertyName("scaleY");

        mainImage3FadeOut = mainImage1FadeOut.clone();
        mainImage3FadeOut.setTarget(mainImage3);
    }
    /**
     * Fits image 4 to the container height, then pans left by the horizontal overflow. For
     * example, a 1080x600 container and a 900x300 image give scale 2.0, a scaled width of 1800,
     * and a move of 720 px.
     */
    protected void startScreen04() {

        Log.i("TESTVIEW", String.format("Start screen04"));

        mainImage4.setScaleX(1.0f);
        mainImage4.setScaleY(1.0f);
        mainImage4.setTranslationX(0);
        mainImage4.setTranslationY(0);
        mainImage4.setImageAlpha(0);

        float imgHeight = mainImage4.getHeight();
        float scrHeight = mainImageContainer.getHeight();

        float scale = scrHeight / imgHeight;

        mainImage4.setScaleX(scale);
        mainImage4.setScaleY(scale);

        int[] loc = new int[2];
        mainImage4.getLocationInWindow(loc);
        float originX = -loc[0];

        mainImage4.setTranslationX(originX);

        if (mainImage4FadeIn != null) return;

        mainImage4FadeIn = mainImage1FadeIn.clone();
        mainImage4FadeIn.setTarget(mainImage4);
        mainImage4FadeIn.removeAllListeners();
        mainImage4FadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                startScreen04();
            }
        });

        float imgWidth = mainImage4.getWidth();
        float scrWidth = mainImageContainer.getWidth();
        float extraMoveX = scale * imgWidth - scrWidth;

        // Unlike image 2's pan, this one has an explicit start value. Each pass restarts from the
        // originX of the first build, and runs for detailPanDuration.
        mainImage4Pan = ObjectAnimator.ofFloat(mainImage4, "translationX", originX, originX - extraMoveX).setDuration(detailPanDuration);

        mainImage4FadeOut = mainImage1FadeOut.clone();
        mainImage4FadeOut.setTarget(mainImage4);
    }

    /**
     * All three panels move left by ubBar's width, because the clones keep ubBar's end value. End
     * listeners are added after cloning so that each clone hides only its own view.
     */
    protected void buildSlideOutAnimation() {
        ubBarSlideOut = ObjectAnimator.ofFloat(ubBar, "translationX", -ubBar.getWidth());
        Log.i("TESTVIEW", String.format("setup show: ubW %d - detailW %d", ubBar.getWidth(), detailView.getWidth()));

        featureListSlideOut = ubBarSlideOut.clone();
        featureListSlideOut.setTarget(featureList);
        mainImageContainerSlideOut = ubBarSlideOut.clone();
        mainImageContainerSlideOut.setTarget(mainImageContainer);

        ubBarSlideOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ubBar.setVisibility(View.INVISIBLE);
            }
        });
        featureListSlideOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                featureList.setVisibility(View.INVISIBLE);
            }
        });
        mainImageContainerSlideOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mainImageContainer.setVisibility(View.INVISIBLE);
            }
        });

        detailViewSlideIn = ObjectAnimator.ofFloat(detailView, "translationX", 0);
        detailViewSlideIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the detail view has arrived, the close button shows the
                // promo_ub_button_back drawable. A tap on it then means go back, because
                // detailView is visible.
                closeButton.setBackground(getResources().getDrawable(DrawableResources.promo_ub_button_back));
            }
        });

        slideOutAnimSet = new AnimatorSet();
        slideOutAnimSet.play(ubBarSlideOut).with(featureListSlideOut).with(mainImageContainerSlideOut).with(detailViewSlideIn);
        slideOutAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The detail image animation starts only after every panel has settled.
                startDetailAnimation();
            }
        });
    }

    /**
     * Reverses the slide-out. backToMain parks the panels at minus their widths before this set
     * runs, so they slide in from the left.
     */
    protected void buildSlideInAnimation() {
        ubBarSlideIn = ObjectAnimator.ofFloat(ubBar, "translationX", 0);
        featureListSlideIn = ubBarSlideIn.clone();
        featureListSlideIn.setTarget(featureList);
        mainImageContainerSlideIn = ubBarSlideIn.clone();
        mainImageContainerSlideIn.setTarget(mainImageContainer);

        detailViewSlideOut = ObjectAnimator.ofFloat(detailView, "translationX", detailView.getWidth());
        detailViewSlideOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hiding detailView is what switches the close button's click back to calling
                // onCloseClicked.
                detailView.setVisibility(View.INVISIBLE);
                closeButton.setBackground(getResources().getDrawable(DrawableResources.promo_ub_button_close));
            }
        });

        slideInAnimSet = new AnimatorSet();
        slideInAnimSet.play(ubBarSlideIn).with(featureListSlideIn).with(mainImageContainerSlideIn).with(detailViewSlideOut);
    }

    /**
     * Uses the same feature-to-set mapping as startDetailAnimation. It relies on selectedFeature
     * being unchanged since openDetail and on that set having been built by showDetailForFeature.
     * end() jumps the set to its final values.
     */
    protected void stopDetailAnimation() {
        if (selectedFeature == 1) {
            detailAnimSet1.end();
        } else if (selectedFeature == 9) {
            detailAnimSet3.end();
        } else {
            detailAnimSet2.end();
        }
    }

    protected void startDetailAnimation() {
        if (selectedFeature == 1) {
            detailAnimSet1.start();
        } else if (selectedFeature == 9) {
            detailAnimSet3.start();
        } else {
            detailAnimSet2.start();
        }
    }

    /**
     * Fits detail image 1 to the detail view height. The start offset is worked out from the
     * detail view's width and the image's window x. showDetailForFeature has already shifted
     * detailView right by its width when this runs.
     */
    protected void setupDetailScreen1() {
        detailImage1.setVisibility(View.VISIBLE);
        detailImage2.setVisibility(View.INVISIBLE);
        detailImage3.setVisibility(View.INVISIBLE);

        detailImage1.setScaleX(1.0f);
        detailImage1.setScaleY(1.0f);
        detailImage1.setTranslationX(0);
        detailImage1.setTranslationY(0);
        detailImage1.setImageAlpha(0);

        float imgHeight = detailImage1.getHeight();
        float scrHeight = detailView.getHeight();

        float scale = scrHeight / imgHeight;

        detailImage1.setScaleX(scale);
        detailImage1.setScaleY(scale);

        int[] loc = new int[2];
        detailImage1.getLocationInWindow(loc);
        Log.i("TESTVIEW", String.format("Loc detailImg1: X %d - Y %d", loc[0], loc[1]));

        float originX = detailView.getWidth() - loc[0];
        detailImage1.setTranslationX(originX);

        if (detailImg1Pan != null) return;

        detailImg1FadeIn = ObjectAnimator.ofInt(detailImage1, "imageAlpha", 255)
                .setDuration(detailFadeDuration);

        float imgWidth = detailImage1.getWidth();
        float scrWidth = detailView.getWidth();
        // Horizontal overflow of the scaled image. For example, an 800x500 view and a 1000x250
        // image give scale 2.0, a width of 2000, and a pan of 1200 px left over detailPanDuration.
        float extraMoveX = scale * imgWidth - scrWidth;

        detailImg1Pan = ObjectAnimator.ofFloat(detailImage1, "translationX", originX - extraMoveX).setDuration(detailPanDuration);

        detailAnimSet1 = new AnimatorSet();
        detailAnimSet1.play(detailImg1FadeIn).before(detailImg1Pan);
    }
    /**
     * Shared by features 2..8; only the drawable differs. The animators are built once from the
     * first computed scale, so later features reuse that zoom target of scale * 1.1 while starting
     * from their own reset scale.
     */
    protected void setupDetailScreen2(int resId) {
        detailImage1.setVisibility(View.INVISIBLE);
        detailImage2.setVisibility(View.VISIBLE);
        detailImage3.setVisibility(View.INVISIBLE);

        detailImage2.setScaleX(1.0f);
        detailImage2.setScaleY(1.0f);
        detailImage2.setTranslationX(0);
        detailImage2.setTranslationY(0);
        detailImage2.setImageAlpha(0);

        // The image resource is set before the sizes are read so that the new drawable is in place
        // when the scaling is applied.
        detailImage2.setImageResource(resId);

        float imgWidth = detailImage2.getWidth();
        float scrWidth = detailView.getWidth();
        float imgHeight = detailImage2.getHeight();
        float scrHeight = detailView.getHeight();

        float scaleWidth = scrWidth / imgWidth;
        float scaleHeight = scrHeight / imgHeight;
        float scale = Math.max(scaleWidth, scaleHeight);

        detailImage2.setScaleX(scale);
        detailImage2.setScaleY(scale);

        if (detailImg2ScaleX != null) return;

        detailImg2FadeIn = ObjectAnimator.ofInt(detailImage2, "imageAlpha", 255)
                .setDuration(detailFadeDuration);

        detailImg2ScaleX = ObjectAnimator.ofFloat(detailImage2, "scaleX", scale * 1.1f).setDuration(detailScale2Duration);
        detailImg2ScaleY = detailImg2ScaleX.clone();
        detailImg2ScaleY.setPropertyName("scaleY");


        detailAnimSet2 = new AnimatorSet();
        detailAnimSet2.play(detailImg2FadeIn).before(detailImg2ScaleX);
        detailAnimSet2.play(detailImg2ScaleX).with(detailImg2ScaleY);
    }
    /**
     * Used for feature 9. It works like screen 1 but scales to 90% of the fitted height and pans
     * for detailPan3Duration (18000 ms by default).
     */
    protected void setupDetailScreen3() {
        detailImage1.setVisibility(View.INVISIBLE);
        detailImage2.setVisibility(View.INVISIBLE);
        detailImage3.setVisibility(View.VISIBLE);

        detailImage3.setScaleX(1.0f);
        detailImage3.setScaleY(1.0f);
        detailImage3.setTranslationX(0);
        detailImage3.setTranslationY(0);
        detailImage3.setImageAlpha(0);

        float imgHeight = detailImage3.getHeight();
        float scrHeight = detailView.getHeight();

        float scale = scrHeight / imgHeight * 0.9f;

        detailImage3.setScaleX(scale);
        detailImage3.setScaleY(scale);

        int[] loc = new int[2];
        detailImage3.getLocationInWindow(loc);
        Log.i("TESTVIEW", String.format("Loc detailImg3: X %d - Y %d", loc[0], loc[1]));

        float originX = detailView.getWidth() - loc[0];
        detailImage3.setTranslationX(originX);

        if (detailImg3Pan != null) return;

        detailImg3FadeIn = ObjectAnimator.ofInt(detailImage3, "imageAlpha", 255)
                .setDuration(detailFadeDuration);

        float imgWidth = detailImage3.getWidth();
        float scrWidth = detailView.getWidth();
        float extraMoveX = scale * imgWidth - scrWidth;

        detailImg3Pan = ObjectAnimator.ofFloat(detailImage3, "translationX", originX - extraMoveX).setDuration(detailPan3Duration);

        detailAnimSet3 = new AnimatorSet();
        detailAnimSet3.play(detailImg3FadeIn).before(detailImg3Pan);
    }

    /**
     * Parks detailView off to the right by its width and fills its text before the slide-out set
     * moves it in. For example, selectedFeature 5 uses featureImages[5] through
     * setupDetailScreen2.
     */
    protected void showDetailForFeature() {
        detailView.setVisibility(View.VISIBLE);
        detailView.setTranslationX(detailView.getWidth());
        detailTitle.setText(featureTitles[selectedFeature]);
        detailDesc.setText(featureDescriptions[selectedFeature]);

        if (selectedFeature == 1) {
            setupDetailScreen1();
        } else if (selectedFeature == 9) {
            setupDetailScreen3();
        } else {
            setupDetailScreen2(featureImages[selectedFeature]);
        }
    }

    protected void setupListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail view's visibility decides the action: back to the main panels while
                // it is shown, otherwise onCloseClicked.
                if (detailView.getVisibility() == View.VISIBLE) {
                    backToMain();
                } else {
                    if (listener == null) return;
                    listener.onCloseClicked();
                }
            }
        });

        for (View item : buttonViews) {
            item.setOnTouchListener(buttonTouchListener);
        }

        // Expects each feature item to be a ViewGroup with at least four children. Only the
        // backgrounds of children 0 and 3 are tinted. Returning false lets the click listener
        // still receive the tap.
        View.OnTouchListener featureBtnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ViewGroup parent = (ViewGroup)view;
                View label = parent.getChildAt(0);
                View icon = parent.getChildAt(3);
                View[] items = new View[]{label, icon};
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        for (View item : items) {
                            item.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            item.invalidate();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        for (View item : items) {
                            item.getBackground().clearColorFilter();
                            item.invalidate();
                        }
                        break;
                    }
                }
                return false;
            }
        };

        View.OnClickListener featureBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item's tag must be a numeric string from 1 to 9; anything else makes
                // parseInt throw or indexes outside the feature arrays.
                selectedFeature = Integer.parseInt(view.getTag().toString());
                openDetail();
            }
        };

        for (int i = 1; i <= 9; ++i) {
            View item = featureItemViews[i];
            item.setOnTouchListener(featureBtnTouchListener);
            item.setOnClickListener(featureBtnClickListener);
        }

        // Press feedback for the two text buttons: the gray colour while held, the blue colour on
        // release or cancel. Returning false keeps their click listeners working.
        View.OnTouchListener featureTxtTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                TextView textView = (TextView)view;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        textView.setTextColor(getResources().getColor(ColorResources.promo_text_gray2));
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        textView.setTextColor(getResources().getColor(ColorResources.promo_text_blue));
                        break;
                    }
                }
                return false;
            }
        };

        featureUpgradeButton.setOnTouchListener(featureTxtTouchListener);
        featureDemoVideoButton.setOnTouchListener(featureTxtTouchListener);

        // Four views share this listener: the top upgrade button, the upgrade stat, the feature
        // upgrade button and the sale badge.
        View.OnClickListener upgradeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                listener.onUpgradeClicked();
            }
        };
        upgradeButton.setOnClickListener(upgradeClickListener);
        ubUpgradeStat.setOnClickListener(upgradeClickListener);
        featureUpgradeButton.setOnClickListener(upgradeClickListener);
        saleBadgeGroup.setOnClickListener(upgradeClickListener);

        View.OnClickListener videoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                listener.onVideoClicked();
            }
        };
        ubVideoStat.setOnClickListener(videoClickListener);
        featureDemoVideoButton.setOnClickListener(videoClickListener);

        ubReviewStat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                listener.onReviewClicked();
            }
        });
    }

    /**
     * A field initializer, so it is assigned when the fragment is constructed. It is therefore
     * non-null when setupListeners runs, even though it is declared below it. The tint is applied
     * while the view is pressed and cleared on release or cancel.
     */
    protected View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    view.invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    view.getBackground().clearColorFilter();
                    view.invalidate();
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Requires initRunnable to have run, since slideOutAnimSet is built there.
     * showDetailForFeature runs first so that the detail view and its animators are ready when the
     * slide starts.
     */
    protected void openDetail() {
        showDetailForFeature();
        slideOutAnimSet.start();
    }

    /**
     * Each panel is parked at minus its own width and made visible before slideInAnimSet starts,
     * because the slide-out left them invisible.
     */
    protected void backToMain() {
        ubBar.setTranslationX(-ubBar.getWidth());
        ubBar.setVisibility(View.VISIBLE);
        featureList.setTranslationX(-featureList.getWidth());
        featureList.setVisibility(View.VISIBLE);
        mainImageContainer.setTranslationX(-mainImageContainer.getWidth());
        mainImageContainer.setVisibility(View.VISIBLE);

        slideInAnimSet.start();
        stopDetailAnimation();
    }

    /**
     * Does nothing unless both values are non-null, leaving the badge as it was. Like
     * hideSaleBadge, it needs the views bound in onCreateView.
     */
    public void setSaleBadge(Integer percent, Integer hours) {
        if (percent == null || hours == null) return;
        saleBadgePercent.setText(percent.toString());
        saleBadgeHours.setText(hours.toString());
        saleBadgeGroup.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the badge's layout space while hiding it.
     */
    public void hideSaleBadge() {
        saleBadgeGroup.setVisibility(View.INVISIBLE);
    }

    /**
     * Callbacks fired from the click handlers in setupListeners; each fires only when a listener
     * has been set.
     */
    public interface PromoListener {
        void onReviewClicked();
        void onUpgradeClicked();
        void onCloseClicked();
        void onVideoClicked();
    }
}
