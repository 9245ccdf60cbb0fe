/*
 * Robolectric tests that start MainActivity under a chosen core type, drive it by key titles
 * passed to onKeyPressed and by clicks on pad buttons, then read the newest history record, the
 * input text or the latest dialog. Evaluation and the editors' updates arrive asynchronously, so
 * each key or click is followed by settle, which alternates real sleeps with main-looper idling.
 * The static core type has to be set before the activity is built, which start does. Each matrix
 * check depends on editMatrix having stored 2×2 values first.
 */
package com.ralrotec.calculatorplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mcfoundation.MCObject;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The matrix editor and matrix pad, base mode and the number conversion page. */
@RunWith(RobolectricTestRunner.class)
public class MatrixAndBaseJobTest {
    @Rule
    public final VersionStatics statics = new VersionStatics();

    /**
     * Polls at most 100 times, 50 ms apart (about 5 s), for the keyboard listener to appear; after
     * that it returns the fragment even if the listener is still null.
     */
    private static CalculatorFragment start(VersionControl.CoreType core) throws Exception {
        VersionControl.currentCoreType = core;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 100 && activity.fragment.primaryKeyboardListener == null; i++) {
            Thread.sleep(50);
        }
        return activity.fragment;
    }

    // Enter evaluates on a worker thread, and the editors post their updates to the main looper.
    private static void settle() throws InterruptedException {
        // Three rounds of 100 ms real sleep plus a 200 ms looper advance: 300 ms of wall time for
        // the worker thread and 600 ms of looper time for what it posts.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }

    // A key of the keyboard on screen, by its title.
    private static void keys(CalculatorFragment f, String... titles) throws InterruptedException {
        for (String title : titles) {
            // The static keyboard is used as sender when present, otherwise the slide keyboard;
            // settling after every key keeps each one's evaluation from overlapping the next.
            f.onKeyPressed(f.staticKeyboard != null ? f.staticKeyboard : f.slideKeyboard, null, title, null);
            settle();
        }
    }

    private static void click(View view, int id) throws InterruptedException {
        view.findViewById(id).performClick();
        settle();
    }

    /**
     * Needs at least one history record, because the index is the record count minus one.
     */
    private static MathTableView.MathCellRecord last(CalculatorFragment f) {
        MathTableView history = f.mainDisplay.historyView;
        return history.getRecord(history.getRecordCount() - 1);
    }

    // MATRIX EDIT: the row and column counts, then the cells row by row.
    private static void editMatrix(CalculatorFragment f, String title, String... cells) throws InterruptedException {
        // Rows and columns are both set to 2, so exactly four cells are expected, given as row 1
        // then row 2; Quit leaves the editor.
        keys(f, title);
        f.matrixEditorView.findViewWithTag("ButRow").performClick();
        keys(f, "2", "Enter");
        f.matrixEditorView.findViewWithTag("ButCol").performClick();
        keys(f, "2", "Enter");
        for (String cell : cells) {
            keys(f, cell, "Enter");
        }
        keys(f, "Quit");
    }

    // Turns the base picker by steps, as scrolling it does (the wheel settles as it is drawn).
    private static void turnPicker(NumberPicker picker, int steps) {
        // A positive count scrolls down, a negative one up, and zero sends nothing; Math.abs turns
        // the count into the number of press-and-release pairs.
        int code = steps > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP;
        for (int i = 0; i < Math.abs(steps); i++) {
            picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            // Five looper advances of 100 ms, each followed by computeScroll, move the wheel's
            // scroll animation forward so the picked value takes effect before the next step.
            for (int j = 0; j < 5; j++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                picker.computeScroll();
            }
        }
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown; otherwise it reads the dialog's standard
        // message view.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void matrixEditorSetsAAndTheHomeScreenInvertsAndMultiplies() throws Exception {
        CalculatorFragment f = start(VersionControl.CoreType.CoreTi84);
        editMatrix(f, "[A] ", "1", "2", "3", "4");
        editMatrix(f, "[B] ", "0", "1", "1", "0");
        // The stored matrix prints row after row with commas between rows, unlike the history
        // result format checked below.
        assertEquals("[[1,2],[3,4]]", f.calcCore.findVariable("[A]").getValue().formatPlain());

        // A = [[1,2],[3,4]] has det 1·4 − 2·3 = −2, so the inverse is −1/2 · [[4,−2],[−3,1]] =
        // [[−2,1],[1.5,−0.5]].
        keys(f, "[A]", "X\u207b\u00b9", "Enter");
        assertEquals("[[-2,1][1.5,-0.5]]", last(f).Result.message);
        assertTrue(MCObject.isMatrix(last(f).Result.getValue()));
        // B swaps columns: A×B = [[1·0+2·1, 1·1+2·0],[3·0+4·1, 3·1+4·0]] = [[2,1],[4,3]].
        keys(f, "[A]", "\u00d7", "[B]", "Enter");
        assertEquals("[[2,1][4,3]]", last(f).Result.message);
        // det( is outside the free version's token set: the upgrade message, no new row.
        keys(f, "CLEAR", "det(", "[A]", "Enter");
        assertTrue(dialogMessage(), dialogMessage().contains(VersionControl.purchaseRequiredMessage));
        assertEquals("[[2,1][4,3]]", last(f).Result.message);
    }

    @Test
    public void baseModeShowsAHexNumberInEachBaseAndTheConversionPage() throws Exception {
        CalculatorFragment f = start(VersionControl.CoreType.CoreInfinity);
        f.calcCore.calcMode = CalculationCoreBase.CalcMode.Mode_Base;
        f.switchCalcMode(f.calcCore.calcMode);
        settle();
        View pad = f.baseSelector.getView();
        click(pad, R.id.normalKeyF);
        click(pad, R.id.normalKeyF);
        click(pad, R.id.normalKeyHEX);
        // FF in hex is 15·16 + 15 = 255, the value checked after Equal.
        assertEquals("FFBh", f.mathInput.getInputText());
        click(pad, R.id.EqualKey);
        assertEquals("255", last(f).Result.message);

        NumberPicker picker = (NumberPicker) pad.findViewById(R.id.basePickerMain);
        // Each turn rewrites the newest result in the picked base: 255 shows as FF, then as 1111
        // 1111 in grouped binary, then as 377 (3·64 + 7·8 + 7).
        turnPicker(picker, 6);
        assertEquals("FF", last(f).Result.message);
        turnPicker(picker, -14);
        assertEquals("1111 1111", last(f).Result.message);
        turnPicker(picker, 6);
        assertEquals("377", last(f).Result.message);

        keys(f, "\u238b");
        View page = f.resultFragment.getView();
        assertTrue(page.isShown());
        assertEquals("FF", ((TextView) page.findViewById(R.id.valueHEX)).getText().toString());
        // On the conversion page the binary digits are not grouped, unlike the history row.
        assertEquals("11111111", ((TextView) page.findViewById(R.id.valueBIN)).getText().toString());
        assertEquals("377", ((TextView) page.findViewById(R.id.valueOCT)).getText().toString());
    }

    @Test
    public void aSingularMatrixAndADigitOutsideTheBaseGiveErrors() throws Exception {
        CalculatorFragment f = start(VersionControl.CoreType.CoreInfinity);
        f.calcCore.calcMode = CalculationCoreBase.CalcMode.Mode_MatVec;
        f.switchCalcMode(f.calcCore.calcMode);
        keys(f, "Menu 3");
        View pad = f.matrixPad.getView();
        View grid = pad.findViewById(R.id.MPadKeyGroup);
        View key22 = pad.findViewById(R.id.MPadKey22);
        // The touch goes to the key grid at the centre of MPadKey22, in the grid's own
        // coordinates, rather than to the key itself.
        float x = key22.getLeft() + key22.getWidth() / 2f;
        float y = key22.getTop() + key22.getHeight() / 2f;
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        click(pad, R.id.MPadNewKey);
        // The entered matrix [[1,2],[2,4]] has det 1·4 − 2·2 = 0, so its inverse fails.
        keys(f, "1", "Right", "2", "Right", "2", "Right", "4", "Right", " [   ]\u207b\u00b9", "Equal");
        assertEquals("SINGULAR MAT", dialogMessage());
        // Dismissed so that only a dialog from the base-mode step can be read next.
        ShadowDialog.getLatestDialog().dismiss();

        // The free version checks the tokens before the digits: a base marker after a digit the
        // base lacks reaches the version gate, so the upgrade message is shown instead.
        f.calcCore.calcMode = CalculationCoreBase.CalcMode.Mode_Base;
        f.switchCalcMode(f.calcCore.calcMode);
        keys(f, "AC");
        settle();
        View basePad = f.baseSelector.getView();
        // The count before the attempt proves that the refused input adds no history row.
        int records = f.mainDisplay.historyView.getRecordCount();
        // 2 is not a binary digit, so the BIN marker makes the number invalid.
        click(basePad, R.id.normalKey2);
        click(basePad, R.id.normalKeyBIN);
        click(basePad, R.id.EqualKey);
        assertTrue(dialogMessage(), dialogMessage().contains(VersionControl.purchaseRequiredMessage));
        assertEquals(records, f.mainDisplay.historyView.getRecordCount());
    }
}
