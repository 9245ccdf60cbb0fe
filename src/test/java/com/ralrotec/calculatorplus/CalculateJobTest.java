/*
 * Starts MainActivity under Robolectric on the TI-84 core and works it as a person would. Keypad
 * keys are clicked on each key view's first child, and letters are typed by touching the alpha
 * pad. The tests read the input line, the history table and error dialogs. ENTER computes off the
 * main thread, so every press is followed by settle, which sleeps and idles the main looper in
 * turns. One test restarts the activity to check that history and variables come back; another
 * switches to the Infinity face and presses keys on its sliding keyboard.
 */
package com.ralrotec.calculatorplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbelix.ViewIds;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.uicomponent.alphapad.BaseKeyboard;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Calculate from the keypad, with history, variables and the alpha pad. */
@RunWith(RobolectricTestRunner.class)
public class CalculateJobTest {
    @Rule
    public final VersionStatics statics = new VersionStatics();
    private MainActivity activity;

    @Before
    public void setUp() {
        // The core type is static and the screen is built from it, so it is set before start();
        // the Infinity test overrides it.
        VersionControl.currentCoreType = VersionControl.CoreType.CoreTi84;
    }

    @Test
    public void keysAndEnterPutTheExpressionAndItsResultInTheHistory() throws Exception {
        start();
        // key39, key41 and key40 type 2, + and 3.
        press(ViewIds.key39, ViewIds.key41, ViewIds.key40);
        assertEquals("2+3", input().getInputText());
        // key46 is Enter.
        press(ViewIds.key46);

        assertEquals("5", lastResult());
        // Each calculation adds two records, the expression and then its result, so the expression
        // is the second-to-last record.
        assertEquals("2+3", history().getRecord(history().getRecordCount() - 2).MathString.getSourceText());
        // A successful Enter clears the input line.
        assertEquals("", input().getInputText());
        assertTrue(history().getHeight() > 0);
    }

    @Test
    public void anErrorShowsItsMessageAndTheNextCalculationWorks() throws Exception {
        start();
        press(ViewIds.key38, ViewIds.key26, ViewIds.key43, ViewIds.key46);
        // The division by zero is shown in a dialog and adds no history record.
        assertEquals("DIVIDE BY 0", shownError());
        assertEquals(0, history().getRecordCount());

        // A lone operator on an empty line starts from Ans, and "Ans+" is a syntax error.
        press(ViewIds.key16, ViewIds.key41, ViewIds.key46);
        assertEquals("SYNTAX ERROR", shownError());

        press(ViewIds.key16, ViewIds.key33, ViewIds.key31, ViewIds.key34, ViewIds.key46);
        assertEquals("20", lastResult());
    }

    @Test
    public void aStoredVariableIsUsedAndHistoryAndVariablesComeBackAfterARestart() throws Exception {
        ActivityController<MainActivity> first = start();
        // key28 is 7 and key37 the store arrow; key9 hands the next key to the alpha pad, where A
        // is touched.
        press(ViewIds.key28, ViewIds.key37, ViewIds.key9);
        alphaKey("A");
        assertEquals("7\u2192A", input().getInputText());
        press(ViewIds.key46);
        press(ViewIds.key9);
        alphaKey("A");
        // A + 1 with A = 7 gives 8.
        press(ViewIds.key41, ViewIds.key38, ViewIds.key46);
        assertEquals("8", lastResult());

        // The first activity is destroyed before the second starts, so the four records (two
        // expressions, two results) and A = 7 must come back from what it saved.
        first.pause().stop().destroy();
        start();
        assertEquals(4, history().getRecordCount());
        assertEquals("8", lastResult());
        press(ViewIds.key9);
        alphaKey("A");
        press(ViewIds.key31, ViewIds.key39, ViewIds.key46);
        // A is still 7 after the restart; with key39 as 2, the result 14 is 7·2.
        assertEquals("14", lastResult());
    }

    /** The Infinity face's answer key recalls Res through the keys. */
    @Test
    public void theInfinityAnswerKeyRecallsTheLastResult() throws Exception {
        VersionControl.currentCoreType = VersionControl.CoreType.CoreInfinity;
        MainActivity infinity = SettingsJobTest.start(Robolectric.buildActivity(MainActivity.class));
        CalculatorFragment f = infinity.fragment;
        // The first launches open the screen offset page over the calculator; a person closes it.
        infinity.findViewById(R.id.ButTopClose).performClick();
        // These ids are looked up on page 1 of the Infinity face's sliding keyboard and stand for
        // other keys than on the TI face, where key40 typed 3.
        slide(f, ViewIds.key28, ViewIds.key30, ViewIds.key31, ViewIds.key40);
        assertEquals("7", SettingsJobTest.awaitResult(f.mainDisplay.historyView, "7"));
        // The second line recalls the result 7 through the answer key and gives 21.
        slide(f, ViewIds.key39, ViewIds.key25, ViewIds.key33, ViewIds.key40);
        assertEquals("21", SettingsJobTest.awaitResult(f.mainDisplay.historyView, "21"));
        Screens.shot(infinity, null, "calculate-infinity");
    }

    private static void slide(CalculatorFragment f, int... keys) {
        for (int key : keys) {
            SettingsJobTest.press(f.slideKeyboard.findPageView(1, key));
        }
    }

    private ActivityController<MainActivity> start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The keyboard listener is attached after setup returns, so this polls for up to 100 × 50
        // ms = 5 s, then goes on whether or not it is set.
        for (int i = 0; i < 100 && activity.fragment.primaryKeyboardListener == null; i++) {
            Thread.sleep(50);
        }
        settle();
        return controller;
    }

    // Keys take clicks on their inflated root; ENTER calculates on a worker thread and posts the
    // result to the main looper, so each press is followed by a short settle.
    private void press(int... keys) throws Exception {
        for (int key : keys) {
            ((ViewGroup) activity.findViewById(key)).getChildAt(0).performClick();
            settle();
        }
    }

    // An alpha pad key is pressed by touching it on its keyboard.
    private void alphaKey(String text) throws Exception {
        View key = find(activity.fragment.alphaPad.keyboard, text);
        View keyboard = (View) key.getParent();
        // The touch must land in the BaseKeyboard's own coordinates, so climb from the key to the
        // nearest BaseKeyboard ancestor.
        while (!(keyboard instanceof BaseKeyboard)) {
            keyboard = (View) keyboard.getParent();
        }
        int[] k = new int[2];
        int[] b = new int[2];
        key.getLocationInWindow(k);
        keyboard.getLocationInWindow(b);
        // Subtracting window positions gives the key's centre inside the keyboard: a key at window
        // x 300 in a keyboard at 100, 80 wide, gives x = 300 − 100 + 40 = 240.
        float x = k[0] - b[0] + key.getWidth() / 2f;
        float y = k[1] - b[1] + key.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap.
        keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static View find(View view, String text) {
        // Depth-first search for the first TextView whose text matches exactly; null when none
        // does, and the caller then fails on getParent.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void settle() throws Exception {
        // Eight rounds of a 40 ms sleep, so the worker thread can finish, then 100 ms of main
        // looper time, so posted results and delayed tasks run: about 320 ms of real time per
        // call.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(40);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private String shownError() {
        // Dismissing the dialog and resetting the shadow keep the next check from seeing this
        // dialog again.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        String message = Shadows.shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        ShadowAlertDialog.reset();
        return message;
    }

    private GMathView input() {
        return (GMathView) activity.findViewById(R.id.InputView);
    }

    private MathTableView history() {
        return (MathTableView) activity.findViewById(R.id.HistoryView);
    }

    private String lastResult() {
        MathTableView.MathCellRecord row = history().getLastRecord();
        // The last record must hold a result; formatDisplay gives the text compared in the tests.
        assertNotNull(row.Result);
        return row.Result.getValue().formatDisplay();
    }
}
