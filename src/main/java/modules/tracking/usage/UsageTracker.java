package modules.tracking.usage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts launches and days since the first launch, and tells when both reach the Conditions.
 */
public class UsageTracker {
    private static final String PREFS = "UsageTracker";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static class Conditions {
        public final int installDays;
        public final int launchTimes;

        public Conditions(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }
    }

    private static Conditions conditions = new Conditions(0, 0);

    /** Records one launch; the first one also records the install time. */
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("FirstLaunch")) {
            editor.putLong("FirstLaunch", System.currentTimeMillis());
        }
        editor.putInt("Launches", prefs.getInt("Launches", 0) + 1).apply();
    }

    public static void setConditions(Conditions newConditions) {
        conditions = newConditions;
    }

    /** True once the launches and the days since the first launch both reach the conditions. */
    public static boolean check(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long days = (System.currentTimeMillis() - prefs.getLong("FirstLaunch", System.currentTimeMillis())) / DAY_MILLIS;
        return prefs.getInt("Launches", 0) >= conditions.launchTimes && days >= conditions.installDays;
    }
}
