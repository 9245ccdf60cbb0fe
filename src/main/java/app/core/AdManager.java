/*
 * Manages one rewarded-video object, one interstitial and one banner view held in static fields,
 * and records time-limited upgrade periods in shared preferences. initAds creates the rewarded
 * object and schedules its first load only while VersionControl.launchCount is below
 * VersionControl.purchaseCount. showInterstitial uses the rewarded object when interstitial.y() is
 * true; otherwise it sets pendingShow and falls back to the interstitial, which getInterstitial
 * creates or reloads. The listeners built here read pendingShow and call grantUpgrade, whose keys
 * UpgradeManager later reads and clears. Delayed steps go through Handlers created on the calling
 * thread, so callers need a thread with a Looper.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.support.constraint.Guideline;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ralrotec.cfoundation.VersionControl;

import java.util.Calendar;

public class AdManager {

    /**
     * Receives onRewarded() 650 ms after the rewarded listener's q0(), but only if a reward was
     * seen first; while null, nothing is posted.
     */
    public static RewardListener rewardListener;
    /**
     * Holds the rewarded video object. It stays null until initAds creates it, and
     * loadInterstitial and showInterstitial skip the rewarded path while it is null.
     */
    private static RewardedVideoAd interstitial;
    private static AdView bannerView;
    private static InterstitialAd interstitialAd;
    /**
     * Set by showInterstitial when it falls back to the interstitial. Cleared by initAds and by
     * the delayed step in the interstitial listener's j(); j() schedules work only while it is
     * true.
     */
    private static boolean pendingShow;

    public interface RewardListener {
        void onRewarded();
    }

    /**
     * pendingGrant belongs to each listener, so only the listener that getInterstitial attaches
     * tracks grants for the shared interstitial.
     */
    public static AdListener createInterstitialListener(final Activity activity) {
        return new AdListener() {
            public boolean pendingGrant = false;

            @Override
            public void f() {
                // pendingGrant turns true only after j()'s delayed step has run, and nothing here
                // resets it. Each later f() call therefore grants
                // VersionControl.maxFreeCalculations minutes again.
                if (pendingGrant) {
                    grantUpgrade(activity, VersionControl.maxFreeCalculations);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                try {
                    // A duration of 0 is the value of Toast.LENGTH_SHORT. Toast failures are
                    // swallowed.
                    Toast.makeText(activity, "NO Video Available. Please Retry Later!", 0).show();
                } catch (Exception ignored) {

                }
            }

            @Override
            public void j() {
                // If showInterstitial made no request, this does nothing.
                if (!pendingShow) return;
                // pendingShow is cleared only inside the 150 ms step, so a second j() call within
                // that window schedules a second run.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.j();
                        pendingGrant = true;
                        pendingShow = false;
                    }
                }, 150);
            }

            @Override
            public void i() {

            }

            @Override
            public void l() {

            }
        };
    }

    // Stores a temporary upgrade period lasting the given number of minutes
    static void grantUpgrade(Activity activity, int duration) {
        try {
            Toast.makeText(activity, "Upgrading...", Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {

        }
        // Storing the day of year together with launchCount + 1 lets restoreUpgradeState restore
        // that count when the app starts again on the same day.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int visit = VersionControl.launchCount + 1;
        // Seconds since the epoch, the unit restoreUpgradeState compares against.
        long start = System.currentTimeMillis() / 1000;

        SharedPreferences sharedPreferences = activity.getSharedPreferences("AppPreData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("AVDay", day);
        editor.putInt("SVideo", visit);

        editor.putLong("PST", start);
        // The end time adds 10 seconds of slack. For duration 5 it is start + 5*60 + 10 = start +
        // 310. duration*60 is computed in int before it is added to the long.
        editor.putLong("PET", start + duration * 60 + 10);
        // apply writes to disk in the background, but reads in the same process see the new values
        // at once.
        editor.apply();
    }

    /**
     * This must run before loadInterstitial or showInterstitial can use the rewarded object. Any
     * exception, including one from the SDK calls, is swallowed.
     */
    public static void initAds(final Activity activity) {
        try {
            pendingShow = false;
            MobileAds.b(activity, "YOUR_ADMOB_APP_ID");
            // restoreUpgradeState fixes purchaseCount at 1, so after it runs this branch is taken
            // only when launchCount is 0 or less.
            if (VersionControl.launchCount < VersionControl.purchaseCount) {
                interstitial = MobileAds.a(activity);
                interstitial.setRewardedVideoAdListener(createRewardListener(activity));
                // The first load is deferred by 700 ms. loadInterstitial does not read its
                // argument, so null is passed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdManager.loadInterstitial(null);
                    }
                }, 700);
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * rewarded records whether onRewarded ran since the last reset. E(), E0(), v0() and a failed
     * load each clear it.
     */
    public static RewardedVideoAdListener createRewardListener(final Activity activity) {
        return new RewardedVideoAdListener() {
            public boolean rewarded = false;

            @Override
            public void E() {
                rewarded = false;
            }

            @Override
            public void E0() {
                rewarded = false;
            }

            @Override
            public void q0() {
                // Both the flag and rewardListener are checked when q0() is called, before the 650
                // ms delay starts.
                if (rewarded && rewardListener != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rewardListener.onRewarded();
                        }
                    }, 650);

                }
            }

            @Override
            public void t0() {

            }

            @Override
            public void v0() {
                rewarded = false;
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                rewarded = false;
            }

            @Override
            public void onRewarded(RewardItem reward) {
                rewarded = true;
                // The upgrade is stored right away, with reward.S() used as the number of minutes,
                // whether or not q0() follows.
                grantUpgrade(activity, reward.S());
                rewarded = true;
            }

            @Override
            public void H() {

            }
        };
    }

    /**
     * Returns 0 when the request was issued or when no rewarded object exists yet, and 1 when the
     * call threw.
     */
    public static int loadInterstitial(Object ignored) {
        try {
            if (interstitial != null) {
                    interstitial.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
            }
            return 0;
        } catch (Exception ignored1) {
            return 1;
        }
    }

    /**
     * Returns 1 only when l() ran on the rewarded object without throwing. Every fallback path
     * returns 0, even if the interstitial later appears through its listener.
     */
    public static int showInterstitial(final Activity activity, Object ignored) {
        boolean shown = false;
        try {
            if (interstitial != null && interstitial.y()) {
                interstitial.l();
                shown = true;
            } else {
                // pendingShow is set before the fallback so the interstitial listener's j() can
                // act on it whenever it fires.
                pendingShow = true;
                // When c() is true and a() is non-null, j() is called on the a() result. Otherwise
                // getInterstitial creates or reloads the interstitial.
                if (interstitialAd != null && interstitialAd.c() && interstitialAd.a() != null) {
                    interstitialAd.a().j();
                } else {
                    getInterstitial(activity, ignored);
                }
            }
        } catch (Exception ignored1) {

        }
        return shown ? 1 : 0;
    }

    /**
     * Creates the single interstitial lazily and starts a load. On later calls it reloads only
     * while c() is false. The listener is attached once, bound to the first activity passed in, so
     * later activities are never captured.
     */
    public static InterstitialAd getInterstitial(final Activity activity, Object ignored) {
        if(interstitialAd == null) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(createInterstitialListener(activity));
        } else if(!interstitialAd.c()){
            interstitialAd.loadAd(new AdRequest.Builder().build());

        }
        return interstitialAd;
    }

    /**
     * Scales by densityDpi / 160 using the system display metrics. At 480 dpi, 50 dp gives 150 px.
     */
    public static float dpToPx(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * One static banner is reused across calls and activities. Failures are swallowed and the
     * result is always 0.
     */
    public static int showBanner(Activity activity, ViewGroup placement, final Guideline bot, int y, Object ignored) {
        try {

            if (bannerView == null) {
                bannerView = new AdView(activity);
                bannerView.setAdSize(AdSize.d);
                bannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            }
            // A view can have only one parent. The banner is detached from any other container
            // first; if it is already inside placement, it stays where it is.
            if (bannerView.getParent() != null && bannerView.getParent() != placement) {
                ((ViewGroup)bannerView.getParent()).removeView(bannerView);
            }
            if(bannerView.getParent() == null) {
                placement.addView(bannerView);
            }
            if(bot != null) {
                float bu = dpToPx(50f);
                // A percent of -1 turns off percent positioning so the begin offset applies,
                // putting the guideline 50 dp from the start edge (150 px at 480 dpi).
                bot.setGuidelinePercent(-1.0f);
                bot.setGuidelineBegin((int) bu);
            }

            // The request runs 200 ms later, after the banner has been added to the layout, and
            // reads bannerView at that moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    bannerView.loadAd(adRequest);
                }
            }, 200);

        } catch (Exception ignored1) {

        }
        return 0;
    }

}
