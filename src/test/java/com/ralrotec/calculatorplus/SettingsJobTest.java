/*
 * These Robolectric tests drive MainActivity through its own key views and check the results in
 * the core and the history. start() builds the activity and waits for its keys and core data;
 * press() clicks a key and runs the work it posts. awaitResult() polls the history, because
 * results arrive from worker threads. The first test sets the angle unit, decimals and skin,
 * stores values, then restarts and checks that all of them persist; the second swipes the slide
 * keyboard. The VersionStatics rule holds the statics that the start changes.
 */
package com.ralrotec.calculatorplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calbelix.ViewIds;
import com.calbelix.keyboard.listener.KeyboardCallback;
import com.calbelix.view.ButtonExView;
import com.calbelix.view.CompactKeyboardView;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.ConfigView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** MODE/FORMAT settings, skins and keyboards, kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    // As in MainActivityTest: the start changes VersionControl and MCObject statics.
    @Rule
    public final VersionStatics statics = new VersionStatics();

    /** Starts MainActivity and waits until the keys are wired and the core data is loaded. */
    static MainActivity start(ActivityController<MainActivity> controller) throws Exception {
        MainActivity activity = controller.setup().get();
        ShadowLooper.idleMainLooper();
        // The && binds tighter than ||, so polling continues while both listeners are null or the
        // core is not ready. It stops after 100 × 50 ms = 5 s and returns even if neither
        // condition was met, so a slow start surfaces as a later assertion failure.
        for (int i = 0; i < 100 && (activity.fragment.primaryKeyboardListener == null
                && activity.fragment.slideKeyboardListener == null || !activity.fragment.coreReady); i++) {
            Thread.sleep(50);
        }
        // This second idle runs any tasks that worker threads posted to the main looper during the
        // sleeps.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A key takes clicks on its inflated root, the key view's only child. */
    static void press(View root, int keyId) {
        // If the key id is absent, findViewById gives null and the next overload throws a
        // NullPointerException.
        press(root.findViewById(keyId));
    }

    /**
     * The key must be a ViewGroup with at least one child, or the cast or click throws. The idle
     * afterwards runs what the click posted, so callers can assert right after pressing.
     */
    static void press(View key) {
        ((ViewGroup) key).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void modeAndSkinFollowTheNextCalculationAndSurviveARestart() throws Exception {
        // The core type is set before the activity is built so the activity is created with the 84
        // core.
        VersionControl.currentCoreType = VersionControl.CoreType.CoreTi84;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = start(controller);
        CalculatorFragment fragment = activity.fragment;
        View keyboard = activity.findViewById(R.id.staticKeyboard);

        // MODE opens the config page; RADIAN → DEGREE and FLOAT → Fix 2, then Close.
        press(keyboard, ViewIds.key7);
        ConfigView mode = fragment.configView;
        assertNotNull(mode);
        assertEquals(View.VISIBLE, mode.getVisibility());
        assertEquals(CalculationCoreBase.CoreAngleUnit.CoreAngleUnitRAD.ordinal(), mode.angleTab.getSelectedTabPosition());
        mode.angleTab.getTabAt(1).select();
        mode.decimalTab.getTabAt(3).select();
        mode.closeBottomButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG, fragment.calcCore.angleUnit);
        assertEquals(2, fragment.calcCore.depthLimit);

        // sin(90) in degrees, shown with two fixed decimals.
        press(keyboard, ViewIds.key18);
        press(keyboard, ViewIds.key30);
        press(keyboard, ViewIds.key43);
        press(keyboard, ViewIds.key46);
        MathTableView history = fragment.mainDisplay.historyView;
        // awaitResult returns the value it last saw, so on a timeout the assertion reports the
        // actual result, not just false.
        assertEquals("1.00", awaitResult(history, "1.00"));
        // 5→A through the keys (the letter fired by its title), and Y₁ as the Y= editor stores it.
        press(keyboard, ViewIds.key34);
        press(keyboard, ViewIds.key37);
        // Only the second argument, the title, is given, and the fragment acts on that alone.
        fragment.onKeyPressed(null, "A", null, null);
        press(keyboard, ViewIds.key46);
        assertEquals("5.00", awaitResult(history, "5.00"));
        fragment.calcCore.storeExpression("X^2+1", "Y\u2081", null);

        // The light skin: the panel's skin row, then Close saves the config and restarts.
        press(keyboard, ViewIds.key7);
        assertEquals(1, mode.skinTab.getSelectedTabPosition());
        mode.skinTab.getTabAt(0).select();
        mode.closeTopButton.performClick();
        // onClosed asks MainActivity to restart 100 ms later.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        // The first activity is fully torn down before the second is built, so the new one must
        // load everything from stored state.
        controller.pause().stop().destroy();

        MainActivity restarted = start(Robolectric.buildActivity(MainActivity.class));
        CalculatorFragment again = restarted.fragment;
        assertEquals(0, again.skin);
        assertEquals(0, again.calcCore.skinMode);
        assertEquals(CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG, again.calcCore.angleUnit);
        assertEquals(2, again.calcCore.depthLimit);
        // The history is reloaded on start, so the 5.00 from before the restart appears again.
        assertEquals("5.00", awaitResult(again.mainDisplay.historyView, "5.00"));
        assertEquals("X^2+1", again.calcCore.getObjectValue("Y\u2081"));
        // A delta of 0 requires the stored real part to be exactly 5.0.
        assertEquals(5.0, again.calcCore.findVariable("A").getValue().getComplex().getRealPart(), 0);

        // The compact keyboard (graph CALC view) inflates by the code's numeric ids and reports its
        // keys; the light skin loads its white variant.
        CompactKeyboardView compact = new CompactKeyboardView(restarted);
        ((FrameLayout) restarted.findViewById(android.R.id.content)).addView(compact,
                new FrameLayout.LayoutParams(-1, 600));
        // The list is final so the anonymous callback can capture it.
        final List<String> pressed = new ArrayList<String>();
        compact.loadKeyboard(false);
        compact.setOnkeyListener(new KeyboardCallback() {
            public void onKeyClick(View view, String key, String shiftKey) {
                pressed.add(key);
            }

            public void onShiftChanged(boolean shifted) {
            }

            public void onModeChanged(int mode) {
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals(2, compact.getStyleKeyNumber());
        View compactRoot = compact.findViewById(ViewIds.layoutCompactKB);
        for (int id : new int[] {ViewIds.key2ND, ViewIds.key2, ViewIds.key13, ViewIds.key25}) {
            assertTrue(compactRoot.findViewById(id) instanceof ButtonExView);
        }
        press(compactRoot, ViewIds.key2);
        press(compactRoot, ViewIds.key13);
        // Presses reach the callback in order: key2 reports Sin and key13 reports 9.
        assertEquals("[Sin, 9]", pressed.toString());
    }

    @Test
    public void slideKeyboardPageSwipeReachesTheInput() throws Exception {
        VersionControl.currentCoreType = VersionControl.CoreType.CoreInfinity;
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        CalculatorFragment fragment = activity.fragment;
        ViewPager pager = (ViewPager) fragment.slideKeyboard.findViewById(ViewIds.viewPager);
        assertEquals(1, pager.getCurrentItem());

        // A leftward drag on the pager moves to the next page.
        float y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The drag goes from 0.8 of the width down to 0.08 in six steps of 0.12, each 40 ms apart.
        // That is a 72% leftward travel, enough for the pager to settle on the next page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.8f, y, 0));
        for (int i = 1; i <= 6; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.8f - i * 0.12f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, pager.getWidth() * 0.08f, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());

        // Sin on the angle page reaches the calculator's input.
        press(fragment.slideKeyboard.findPageView(2, ViewIds.key8));
        // The input text is the failure message, so a miss shows what was actually typed.
        assertTrue(fragment.mathInput.getInputText(), fragment.mathInput.getInputText().contains("sin("));
    }

    /** Calculations and the history load run on worker threads. */
    static String awaitResult(MathTableView history, String expected) throws Exception {
        // Each round sleeps and then idles the looper, so results posted by worker threads reach
        // the history. After 100 rounds, or 5 s, it returns whatever is last there, possibly null.
        for (int i = 0; i < 100 && !expected.equals(lastResult(history)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return lastResult(history);
    }

    static String lastResult(MathTableView history) {
        // The scan runs from the newest record back and skips records without a Result. It returns
        // null for an empty history or one with no results.
        for (int i = history.getRecordCount() - 1; i >= 0; i--) {
            MathTableView.MathCellRecord record = history.getRecord(i);
            if (record.Result != null) {
                return record.Result.message;
            }
        }
        return null;
    }
}
