/*
 * Drives the free TI-84 and Infinity builds under Robolectric to check the paid-feature gates, the
 * rewarded-video window, the banner, the rating prompt, share and copy, the background photo and
 * the promo sale badge. Each test writes VersionControl's static fields before building
 * MainActivity and runs under the VersionStatics rule. Control passes from key and menu names,
 * sent to CalculatorFragment.onKeyPressed and handleTitle, into dialogs, toasts and started
 * intents. The tests advance the shadow main looper by fixed times so that delayed posts run.
 * Screenshots go through Screens.shot with a gatesjob- prefix.
 */
package com.ralrotec.calculatorplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbelix.ViewIds;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.infinitymodule.PromoFragment;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** The free version's gates, the rewarded window, ads, promo, share/copy, photo, rating. */
@RunWith(RobolectricTestRunner.class)
public class GatesJobTest {
    /**
     * Applied around each test, and both tests write VersionControl statics such as the core type
     * and the news URL.
     */
    @Rule
    public final VersionStatics statics = new VersionStatics();

    @Test
    public void restrictedFunctionsAskForTheUpgradeUntilARewardOpensTheWindow() throws Exception {
        // Set before the activity is built, so that the start picks up the TI-84 core, as
        // MainActivityTest also does.
        VersionControl.currentCoreType = VersionControl.CoreType.CoreTi84;
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The third launch (the banner's count) of an app installed a week ago and opened nine
        // times before (the rating prompt's conditions: 5 days, 10 launches).
        app.getSharedPreferences("AppPreData", 0).edit().putInt("LaunchTimes", 2).commit();
        // 7 * 24 * 3600 * 1000L is 604,800,000 ms, one week; commit() writes synchronously, so
        // both counts are stored before the launch reads them.
        app.getSharedPreferences("UsageTracker", 0).edit().putInt("Launches", 9)
                .putLong("FirstLaunch", System.currentTimeMillis() - 7 * 24 * 3600 * 1000L).commit();
        MainActivity activity = SettingsJobTest.start(Robolectric.buildActivity(MainActivity.class));
        CalculatorFragment fragment = activity.fragment;
        // The rating prompt is the latest dialog only until another opens, so it is read first;
        // dismissing it clears the screen for the upgrade dialog.
        AlertDialog rating = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Rate & Review", Shadows.shadowOf(rating).getTitle().toString());
        rating.dismiss();

        // The banner container gets the (empty) banner a second later; no ad fills it.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        AdView banner = (AdView) fragment.calculatorView.bannerContainer.getChildAt(0);
        assertEquals(0, banner.getChildCount());
        // A positive bannerPercent shows that room is kept for the banner even though the AdView
        // has no children.
        assertTrue(fragment.calculatorView.bannerPercent > 0);
        shot(activity, null, "banner");

        // Solve is restricted: the upgrade dialog, with the video offer (0 of 1 daily videos).
        fragment.onKeyPressed(null, "Solve", null, null);
        AlertDialog upgrade = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String message = Shadows.shadowOf(upgrade).getMessage().toString();
        // The message is built as the title line, then the purchase text, then the daily video
        // count, so only its two ends are checked.
        assertTrue(message, message.startsWith("UPGRADE To PRO Version\n" + VersionControl.purchaseRequiredMessage));
        assertTrue(message, message.endsWith("0/1 Daily Video(s)"));
        // Runs the posted work so the dialog is laid out before its screenshot.
        ShadowLooper.idleMainLooper();
        shot(activity, upgrade, "upgrade");
        // A menu pick outside the free list (SHARE ▸ Input Section) asks for the upgrade too.
        fragment.insertText("2+3", null);
        fragment.onKeyPressed(null, "Share", null, null);
        fragment.handleTitle(fragment.shareHistory, null, title("Input Section"));
        // A dialog other than the first prompt shows that this pick raised its own upgrade prompt,
        // and the null next activity shows that no share intent went out.
        assertTrue(ShadowAlertDialog.getLatestDialog() != upgrade);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        // Watch Video: no ad loads, so no reward; the gates stay.
        upgrade = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The neutral button is the Watch Video offer; with no ad loaded, a toast answers instead
        // of a reward.
        upgrade.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals("NO Video Available. Please Retry Later!", ShadowToast.getTextOfLatestToast());
        // adsLoaded stays true while the gates hold; the reward's restart below turns it false,
        // and the window's end turns it true again.
        assertTrue(VersionControl.adsLoaded);
        assertFalse(activity.isFinishing());

        // A watched video's end (the stand-in's test call) grants its minutes (0 here, so the
        // window is the 10 s the code adds) and restarts.
        MobileAds.a(activity).deliverReward("minutes", 0);
        // 700 ms lets the delayed restart run, which finishes this activity.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        // Robolectric only records started activities, so the restart intent is built into a new
        // activity by hand.
        Intent restart = Shadows.shadowOf(activity).getNextStartedActivity();
        MainActivity open = SettingsJobTest.start(Robolectric.buildActivity(MainActivity.class, restart));
        fragment = open.fragment;
        assertFalse(VersionControl.adsLoaded);
        // In the window the flags are reversed, and with restrictedMap null the share, copy and
        // draw picks below go through.
        assertTrue(VersionControl.trialExpired);
        assertNull(fragment.restrictedMap);

        // Inside the window: COPY ▸ Input Section puts the input on the clipboard, and SHARE ▸
        // Input Section sends it as text.
        fragment.insertText("6\u00d77", null);
        fragment.onKeyPressed(null, "Share", null, null);
        // The trailing space is the only difference between the COPY title and the SHARE title
        // that follows.
        fragment.handleTitle(fragment.shareHistory, null, title("Input Section "));
        ClipboardManager clipboard = (ClipboardManager) open.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("6\u00d77", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        fragment.handleTitle(fragment.shareHistory, null, title("Input Section"));
        Intent share = Shadows.shadowOf(open).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("6\u00d77", share.getStringExtra(Intent.EXTRA_TEXT));

        // DRAW ▸ Background Photo: the picker (request 84), and the picked image behind the graph.
        fragment.onKeyPressed(null, "Draw", null, null);
        fragment.handleTitle(fragment.drawHistory, null, title("Background Photo"));
        // 84 is the request code the fragment gives the picker; receiveResult must carry the same
        // intent back.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(open).getNextStartedActivityForResult();
        assertEquals(84, pick.requestCode);
        Uri photo = Uri.parse("content://photos/sky.png");
        Bitmap sky = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        sky.eraseColor(Color.rgb(135, 190, 235));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sky.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The 120×200 PNG is served at the picked Uri through the shadow content resolver, so the
        // fragment reads real image bytes.
        Shadows.shadowOf(open.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        Shadows.shadowOf(open).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // A width of 120 matches the generated bitmap.
        assertEquals(120, fragment.calcCore.graphing.overlayBitmap.getWidth());
        assertFalse(fragment.calcCore.graphing.overlayFill);
        // key5 opens GRAPH, so the screenshot shows the photo behind the plot.
        SettingsJobTest.press(open.findViewById(R.id.staticKeyboard), ViewIds.key5);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        shot(open, null, "photo-graph");

        // The window ends after its 10 s (checked every 3 s): the gates come back through a restart.
        for (int i = 0; i < 40 && !VersionControl.adsLoaded; i++) {
            Thread.sleep(500);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
        assertTrue(VersionControl.adsLoaded);
        // The end of the window finishes the activity for the restart that restores the gates.
        assertTrue(open.isFinishing());
    }

    @Test
    public void promoShowsItsDefaultsAndTheSaleFromALocalServer() throws Exception {
        // The promo page belongs to the Infinity core.
        VersionControl.currentCoreType = VersionControl.CoreType.CoreInfinity;
        // No server: the fetch fails and the promo page keeps its defaults (no sale badge).
        VersionControl.newsUrl = "http://127.0.0.1:9/news";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        PromoFragment promo = openPromo(controller);
        assertEquals(View.INVISIBLE, promo.getView().findViewById(R.id.PromoSaleBadgeGroup).getVisibility());
        ViewGroup feature1 = (ViewGroup) promo.getView().findViewById(R.id.PromoFeatureItem1);
        assertEquals("Feature 1", ((TextView) feature1.getChildAt(1)).getText().toString());
        // The first activity is fully torn down before a second one is built.
        controller.pause().stop().destroy();

        // Port 0 makes the system choose a free port, which is read back to build newsUrl; a
        // backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/news", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = "{\"D%\":\"30\",\"DD\":\"3\"}".getBytes("UTF-8");
                // The exact body length is sent as a fixed Content-Length.
                exchange.sendResponseHeaders(200, body.length);
                // Closing the response stream ends the exchange.
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        try {
            VersionControl.newsUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/news";
            promo = openPromo(Robolectric.buildActivity(MainActivity.class));
            View root = promo.getView();
            assertEquals(View.VISIBLE, root.findViewById(R.id.PromoSaleBadgeGroup).getVisibility());
            // The 30 and 3 in the JSON body appear as the badge's percent and hours.
            assertEquals("30", ((TextView) root.findViewById(R.id.PromoSaleBadgePercent)).getText().toString());
            assertEquals("3", ((TextView) root.findViewById(R.id.PromoSaleBadgeHours)).getText().toString());
            shot(promo.getActivity(), null, "promo");
        } finally {
            // stop(0) closes at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** Starts the Infinity calculator, lets the news fetch finish, and opens the promo page (Menu 2). */
    private static PromoFragment openPromo(ActivityController<MainActivity> controller) throws Exception {
        MainActivity activity = SettingsJobTest.start(controller);
        // After 400 ms of looper time, 40 rounds of 50 ms real sleep give the background fetch
        // about 2 s of wall time to post its result.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Menu 2 opens the promo page, and 1500 ms lets its transition finish.
        activity.fragment.onKeyPressed(null, "Menu 2", null, null);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // The promo page is held in the fragment's converterFragment field.
        return activity.fragment.converterFragment;
    }

    private static HashMap<String, Object> title(String mainTitle) {
        // handleTitle finds the menu entry from the MainTitle key alone.
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("MainTitle", mainTitle);
        return info;
    }

    private static void shot(Activity activity, Dialog dialog, String name) throws Exception {
        Screens.shot(activity, dialog, "gatesjob-" + name);
    }
}
