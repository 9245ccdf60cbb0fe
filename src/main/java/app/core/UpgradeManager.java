/*
 * Keeps the shared VersionControl flags in step with the upgrade period that
 * AdManager.grantUpgrade stores. restoreUpgradeState reads the AVDay, SVideo, PST and PET keys.
 * Inside the period it turns featureEnabled and adsLoaded off and sets trialExpired; otherwise
 * clearUpgradeState removes the keys and resets the flags. applyPlusRestrictions registers the
 * locale tables and, unless trialExpired is set, turns the flags on and sets
 * evaluator.versionRestricted, so it relies on restoreUpgradeState having run first.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.locale.LocaleManager;
import com.ralrotec.calculationcore.CalculationEvaluator;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.calculatorplus.CalculatorBaseFragment;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.mcfoundation.MCObject;

import java.util.Calendar;

public class UpgradeManager {

    public static Callback callback;

    /**
     * Always returns 0, whatever the arguments.
     */
    public static int getAdsVersion(Activity activity, Context context) {
        return 0;
    }

    public static void applyPlusRestrictions(CalculatorBaseFragment form, CalculationEvaluator evaluator,
                                             Context context, Object ignored) {
        loadStrings();
        if (!VersionControl.trialExpired) {
            VersionControl.featureEnabled = true;
            VersionControl.adsLoaded = true;
        }
        VersionControl.purchaseRequiredMessage = "Please Upgrade to the Plus Version to do this calculation";
        VersionControl.playStoreUrl = "https://play.google.com/store/apps/details?id=com.ralrotec.calculatorplus";
        VersionControl.appName = "Graphing Calculator X84";
        VersionControl.supportSubject = "Graphing Calculator (Android) Support";
        MCObject.versionErrorText = VersionControl.purchaseRequiredMessage;
        if(!VersionControl.trialExpired) {
            evaluator.versionRestricted = true;
        }
    }

    /**
     * Removes all four period keys and restores the defaults: both flags on, trialExpired off, and
     * -1 in lastCheckTime and lastPurchaseTime.
     */
    public static void clearUpgradeState(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("AVDay");
        editor.remove("SVideo");
        editor.remove("PST");
        editor.remove("PET");
        editor.apply();
        VersionControl.trialExpired = false;

        VersionControl.featureEnabled = true;
        VersionControl.adsLoaded = true;
        VersionControl.lastCheckTime = -1;
        VersionControl.lastPurchaseTime = -1;
    }

    public static void restoreUpgradeState(Context context, Object ignored) {
        VersionControl.showRatingPrompt = false;
        // These fixed values are assigned before preferences are read. AdManager.initAds compares
        // launchCount against this purchaseCount of 1.
        VersionControl.purchaseCount = 1;
        VersionControl.calculationCount = 3;
        try {
            VersionControl.featureEnabled = true;
            VersionControl.adsLoaded = true;

            SharedPreferences sharedPreferences = context.getSharedPreferences("AppPreData", Context.MODE_PRIVATE);
            int savedDay = sharedPreferences.getInt("AVDay",-1);
            // If SVideo is missing, the current launchCount is kept.
            int savedVisit = sharedPreferences.getInt("SVideo", VersionControl.launchCount);
            long startTime = sharedPreferences.getLong("PST", -1);
            long endTime = sharedPreferences.getLong("PET", -1);

            int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            long currentTime = System.currentTimeMillis() / 1000;

            // The day-of-year comparison ignores the year, so the same calendar day a year later
            // also matches.
            if(currentDay == savedDay) {
                VersionControl.launchCount = savedVisit;
            }
            // Still inside a stored upgrade period
            if(0 < startTime && startTime <= currentTime && currentTime <= endTime) {
                // Example: with PST 1000 and PET 1310, the time 1200 falls inside the period,
                // while 1311 does not and the keys are cleared below. A missing PST (-1) never
                // matches.
                VersionControl.featureEnabled = false;
                VersionControl.adsLoaded = false;

                VersionControl.lastCheckTime = startTime;
                VersionControl.lastPurchaseTime = endTime;
                VersionControl.trialExpired = true;
            }
            // Both flags stay true unless the period branch ran. This therefore clears the keys
            // whenever no period is current, including one that has expired.
            if(VersionControl.featureEnabled || VersionControl.adsLoaded) {
                clearUpgradeState(sharedPreferences);
            }
        } catch (Exception ignored1) {

        }
    }
    public interface Callback { }

    /**
     * Replaces the code-to-raw-resource map that LocaleManager.setLanguage searches. Any code not
     * listed here gets no table, and translate passes its text through unchanged.
     */
    public static void loadStrings() {
        LocaleManager.resourceIds.clear();
        LocaleManager.resourceIds.put("de", R.raw.x84_strings_de);
        LocaleManager.resourceIds.put("es", R.raw.x84_strings_es);
        LocaleManager.resourceIds.put("fr", R.raw.x84_strings_fr);
        LocaleManager.resourceIds.put("pt", R.raw.x84_strings_pt);

    }

    public static void handleCalculation(CalculatorBaseFragment form, CalculationEvaluator evaluator, Context context, Object ignored) {

    }

    public static void onDestroyHook() {

    }

    /**
     * Returns false for every request.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
