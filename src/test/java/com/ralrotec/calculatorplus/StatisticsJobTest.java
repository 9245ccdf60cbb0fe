package com.ralrotec.calculatorplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.gridview.MathGridView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.statplot.STATPlotItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The list editor fills L1 and L2; STAT CALC, a T-Test and a scatter plot use them. The
 * menu items past 1-Var Stats are Plus features, so the test runs inside a stored upgrade period
 * (UpgradeManager.restoreUpgradeState), as a rewarded unlock leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {
    @Rule
    public final VersionStatics statics = new VersionStatics();
    private CalculatorFragment fragment;

    private void start(VersionControl.CoreType core) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPreData", 0).edit()
                .putLong("PST", now - 60).putLong("PET", now + 3600).commit();
        VersionControl.currentCoreType = core;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = activity.fragment;
        for (int i = 0; i < 100 && fragment.primaryKeyboardListener == null; i++) {
            Thread.sleep(50);
        }
    }

    /** A key or menu title by name; Enter calculates on a worker thread and posts the result. */
    private void press(String... titles) throws Exception {
        for (String title : titles) {
            fragment.onKeyPressed(null, title, title, null);
            for (int i = 0; i < ("Enter".equals(title) ? 8 : 1); i++) {
                Thread.sleep(40);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
        }
    }

    /** The rows of the result table: "a = 0.6", ... */
    private List<String> shownResult() {
        MathTableView table = fragment.dictionaryView.table;
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < table.getRecordCount(); i++) {
            MathTableView.MathCellRecord row = table.getRecord(i);
            rows.add((row.Header == null ? "" : row.Header) + row.MathString.getSourceText());
        }
        return rows;
    }

    @Test
    public void listEditorDataGivesRegressionStatsTestAndScatterPlot() throws Exception {
        start(VersionControl.CoreType.CoreTi84);
        // STAT EDIT opens with the cursor on L1(1); each Enter stores the cell and moves down.
        press("Edit...");
        press("1", "Enter", "2", "Enter", "3", "Enter", "4", "Enter", "5", "Enter", "RIGHT");
        press("2", "Enter", "4", "Enter", "5", "Enter", "4", "Enter", "5", "Enter");
        MathGridView grid = fragment.listEditorView.gridView;
        assertEquals(new MathGridView.GridPosition(0, 5, 1), grid.getSelectedPosition());
        assertEquals("{1,2,3,4,5}", calcText("L\u2081"));
        assertEquals("{2,4,5,4,5}", calcText("L\u2082"));
        // The extra row below the data takes the next value.
        assertEquals(6, grid.getRowCount());

        // STAT CALC: LinReg(ax+b) on L1, L2, its equation stored to Y1.
        press("Quit", "LinReg(ax+b) ");
        fragment.mathInput.insertText("L\u2081,L\u2082,Y\u2081", false, true);
        press("Enter");
        assertEquals("Linear Regression", fragment.dictionaryView.titleLabel.getText().toString());
        List<String> rows = shownResult();
        assertTrue(rows.toString(), rows.contains("a = 0.6") && rows.contains("b = 2.2") && rows.contains("r\u00b2 = 0.6"));
        assertEquals("(0.6)X+(2.2)", fragment.calcCore.getObjectValue("Y\u2081"));

        press("Quit", "1-Var Stats", "Enter");
        rows = shownResult();
        assertTrue(rows.toString(), rows.contains("x\u0305 = 3") && rows.contains("\u03a3x = 15") && rows.contains("n = 5"));

        press("Quit");
        fragment.mathInput.insertText("T-Test 3,L\u2082,0", false, true);
        press("Enter");
        rows = shownResult();
        assertTrue(rows.toString(), rows.contains("t = 1.825741858351") && rows.contains("P = 0.1419274477741"));

        // STAT PLOT: Plot1 takes L1 as X and L2 as Y (scatter is the first type); GRAPH draws it.
        press("Quit", "STAT Plot");
        STATPlotItem plot1 = (STATPlotItem) fragment.statPlotView.findViewById(R.id.ViewPlot1);
        plot1.tabX.getTabAt(0).select();
        plot1.tabY.getTabAt(1).select();
        press("Graph");
        fragment.graphingView.findViewById(R.id.ButZStandard).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View graph = fragment.graphingView.findViewById(R.id.RenderView);
        Bitmap bitmap = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        // -10..10 on both axes: (3, 5) is at x 540+3*54, y 876-5*87.6; (3, 2) holds no point.
        int point = bitmap.getPixel(702, 438);
        assertTrue(Integer.toHexString(point), Color.blue(point) > 200 && Color.red(point) < 150);
        assertEquals(bitmap.getPixel(10, 10), bitmap.getPixel(702, 701));
    }

    @Test
    public void infinityStatisticsModeShowsTheStatsOfTheEnteredValues() throws Exception {
        start(VersionControl.CoreType.CoreInfinity);
        // The mode menu's "SingleVar" item: the side editor takes values (L1) and frequencies (L2).
        fragment.calcCore.calcMode = CalculationCoreBase.CalcMode.Mode_Statistics;
        fragment.switchCalcMode(fragment.calcCore.calcMode);
        press("1", "Xi+", "2", "Xi+", "3", "Xi+", "4", "Xi+", "5", "Xi+");
        assertEquals("{1,1,1,1,1}", calcText("L\u2082"));
        // The statistics key opens the results document, which reads the stat variables.
        press("Menu 3");
        assertEquals("5", fragment.calcCore.findVariable("\u2006n\u2006").getDisplayText());
        assertEquals("1.5", fragment.calcCore.findVariable("\u2006Q\u2081\u2006").getDisplayText());
        assertTrue(fragment.statDocument.getParent() != null);
    }

    @Test
    public void listsOfDifferentLengthsGiveTheDimensionError() throws Exception {
        start(VersionControl.CoreType.CoreTi84);
        fragment.mathInput.insertText("LinReg(ax+b) {1,2,3},{4,5}", false, true);
        press("Enter");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("DIM MISMATCH", Shadows.shadowOf(dialog).getMessage().toString());
    }

    private String calcText(String name) {
        return ((MCObject) fragment.calcCore.findVariable(name).getValue()).formatDisplay();
    }
}
