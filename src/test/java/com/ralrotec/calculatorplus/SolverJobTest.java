package com.ralrotec.calculatorplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.ralrotec.calculationcore.CalculationCoreBase.CalcMode;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mcfoundation.MCObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * The Infinity equation modes, the free version's gate, the TVM Solver, the 84 equation
 * solver, the triangle solver and the periodic table. Writes target/solverjob-*.png.
 */
@RunWith(RobolectricTestRunner.class)
public class SolverJobTest {
    @Rule
    public final VersionStatics statics = new VersionStatics();

    private MainActivity activity;

    private CalculatorFragment start(VersionControl.CoreType core) throws Exception {
        VersionControl.currentCoreType = core;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 100 && activity.fragment.primaryKeyboardListener == null
                && activity.fragment.slideKeyboardListener == null; i++) {
            Thread.sleep(50);
        }
        // The first launches open the screen offset page over the calculator.
        View close = activity.findViewById(R.id.ButTopClose);
        if (close != null) {
            close.performClick();
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return activity.fragment;
    }

    // The menu's mode items: the equation editor sizes its cells on its first layout, which
    // reloads the selected cell, so keys go in after that frame, as a person's would.
    private static void mode(CalculatorFragment f, CalcMode mode) {
        f.calcCore.calcMode = mode;
        f.switchCalcMode(mode);
        f.updateKeyboardLabels(mode);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    // Enter with an input calculates on a worker thread that posts its result to the main
    // looper; the next key waits until the result has cleared the input or an error is shown.
    private static void keys(CalculatorFragment f, String... titles) throws Exception {
        for (String title : titles) {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            f.onKeyPressed(null, null, title, null);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (int i = 0; title.equals("Enter") && i < 200 && !f.mathInput.getInputText().isEmpty()
                    && ShadowAlertDialog.getLatestAlertDialog() == shown; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            }
        }
    }

    // A watched video stores an upgrade period; the start reads it and lifts the Solve gate.
    private static void unlockSolve() {
        long now = System.currentTimeMillis() / 1000;
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPreData", 0).edit()
                .putLong("PST", now - 10).putLong("PET", now + 900).commit();
    }

    private Bitmap shot(String name) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return Screens.shot(activity, dialog != null && dialog.isShowing() ? dialog : null, "solverjob-" + name);
    }

    private static String text(MathTableView table, int row) {
        return table.getRecord(row).MathString.getText();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(Shadows.shadowOf(dialog).getMessage());
    }

    @Test
    public void infinityEquationModesAndTheFreeGate() throws Exception {
        CalculatorFragment f = start(VersionControl.CoreType.CoreInfinity);
        // x² − 3x + 2 = 0: A, B, C, each ENTER, and the roots table shows 1 and 2.
        mode(f, CalcMode.Mode_DegEQN2);
        keys(f, "1", "Enter", "\u2212", "3", "Enter", "2", "Enter");
        MathTableView roots = f.equationResultView.tableRoots;
        assertEquals("1", text(roots, 0));
        assertEquals("2", text(roots, 1));
        shot("quadratic");

        // x + y = 3, x − y = 1.
        mode(f, CalcMode.Mode_UnkEQN2);
        keys(f, "1", "Enter", "1", "Enter", "3", "Enter", "1", "Enter", "\u2212", "1", "Enter", "1", "Enter");
        assertEquals("2", text(roots, 0));
        assertEquals("1", text(roots, 1));
        shot("system");

        // x² + 2x + 5 has no real root: the roots table shows the complex pair.
        mode(f, CalcMode.Mode_DegEQN2);
        keys(f, "1", "Enter", "2", "Enter", "5", "Enter");
        assertEquals("-1 \u2212 2i", text(roots, 0));
        assertEquals("-1 + 2i", text(roots, 1));
        // The first root's save button stores it as shown, imaginary part included.
        ((InfinityCalculatorFragment) f).saveSolutionToVariable(0);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("The Value -1 \u2212 2i was saved"));
        // x + y = 1, 2x + 2y = 2 is singular: the solver's alert.
        mode(f, CalcMode.Mode_UnkEQN2);
        keys(f, "1", "Enter", "1", "Enter", "1", "Enter", "2", "Enter", "2", "Enter", "2", "Enter");
        assertEquals("The System of Linear Equations has NO Solution OR Infinitely Many Solutions", dialogMessage());

        // The engine's SolveEQN solves a cubic only outside the free version.
        mode(f, CalcMode.Mode_Calculator);
        keys(f, "SolveEQN ", "\u200ax\u200a", "\u00b3\u200a", "\u2212", "1", "Enter");
        assertTrue(dialogMessage(), dialogMessage().startsWith("UPGRADE To PRO Version\n" + MCObject.versionErrorText));
        shot("cubic-upgrade");
    }

    @Test
    public void tvmSolvesPmtWithAWatchedVideoUnlock() throws Exception {
        unlockSolve();
        CalculatorFragment f = start(VersionControl.CoreType.CoreTi84);
        // N 360, I% 6, PV 100000, PMT left, FV 0, P/Y 12, C/Y 12; back up to PMT and Solve.
        keys(f, "TVM Solver...", "3", "6", "0", "\u25bc", "6", "\u25bc", "1", "0", "0", "0", "0", "0", "\u25bc",
                "\u25bc", "0", "\u25bc", "1", "2", "\u25bc", "1", "2", "\u25bc", "\u25b2", "\u25b2", "\u25b2", "\u25b2", "Solve");
        assertEquals(-599.55, Double.parseDouble(text(f.tableEditorB.table, 3)), 0.005);
        shot("tvm");
        // PMT +100 with PV +100000: every cash flow comes in, so no I% balances them.
        keys(f, "1", "0", "0", "\u25b2", "\u25b2", "Solve");
        assertEquals("BAD GUESS", dialogMessage());
    }

    @Test
    public void equationSolverFindsARootOrReportsABadGuess() throws Exception {
        unlockSolve();
        CalculatorFragment f = start(VersionControl.CoreType.CoreTi84);
        // EQN: 0=X²−2; ▼ lists its unknown X, which takes the guess 1; Solve finds √2.
        keys(f, "Solver...", "X", "^", "2", "RIGHT", "\u2212", "2", "\u25bc", "1", "Solve");
        assertEquals("X", ((HashMap) f.tableEditorA.table.getRecord(1).ID).get("VarName"));
        assertEquals(Math.sqrt(2), Double.parseDouble(text(f.tableEditorA.table, 1)), 1e-9);
        shot("equation");
        // X²+1 has no real root.
        keys(f, "\u25b2", "CLEAR", "X", "^", "2", "RIGHT", "+", "1", "\u25bc", "Solve");
        assertEquals("BAD GUESS", dialogMessage());
    }

    @Test
    public void triangleSolverSolvesAndDrawsAndRejectsAnImpossibleTriangle() throws Exception {
        unlockSolve();
        CalculatorFragment f = start(VersionControl.CoreType.CoreTi84);
        // Rows 3 to 5 are the sides a, b, c; 1, 2, 5 make no triangle.
        keys(f, "Triangle Solver...", "\u25bc", "\u25bc", "\u25bc", "1", "\u25bc", "2", "\u25bc", "5", "\u25bc");
        f.geoSolverView.solveButton.performClick();
        assertEquals("INVALID", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Reset, back up to a: 3, 4, 5 has its right angle at C, area 6, incircle 1.
        f.geoSolverView.resetButton.performClick();
        keys(f, "\u25b2", "\u25b2", "\u25b2", "3", "\u25bc", "4", "\u25bc", "5", "\u25bc");
        f.geoSolverView.solveButton.performClick();
        MathTableView table = f.geoSolverView.table;
        assertEquals(Math.PI / 2, Double.parseDouble(text(table, 2)), 1e-9);
        assertEquals("6", text(table, 10));
        assertEquals("1", text(table, 17));
        shot("triangle");
        // Graph draws it with BC on the x axis and A above C, in the standard window.
        f.geoSolverView.graphButton.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        f.graphingView.findViewById(R.id.ButZStandard).performClick();
        Bitmap graph = shot("triangle-graph");
        View rv = f.graphingView.getRenderingView();
        int[] in = Screens.pixelOf(rv, f.calcCore.graphing, 1, 1), out = Screens.pixelOf(rv, f.calcCore.graphing, -1, 3);
        int inside = graph.getPixel(in[0], in[1]);
        int outside = graph.getPixel(out[0], out[1]);
        assertTrue(Color.red(inside) > Color.red(outside) + 30);
    }

    @Test
    public void periodicTableListsTheElements() throws Exception {
        CalculatorFragment f = start(VersionControl.CoreType.CoreTi84);
        keys(f, "Periodic Table...");
        shot("periodic-table");
        View panel = f.solverView;
        assertTrue(panel.isShown());
        ArrayList<View> iron = new ArrayList<>();
        panel.findViewsWithText(iron, "26\nFe", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, iron.size());
        panel.findViewById(R.id.ButClose).performClick();
        assertEquals(null, panel.getParent());
    }
}
