package com.ralrotec.calculatorplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.widget.TextView;

import com.calbelix.ViewIds;
import com.calbelix.view.ButtonExView;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.graphingview.GraphingCALCView;
import com.ralrotec.graphingview.GraphingView;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.YVarConfigView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Y₁=X²−2 and Y₂=sin(X) in the Y= editor, Y₁'s colour, GRAPH, a WINDOW change, the
 * CALC panel (value, dy/dx, integral), TRACE onto the zero, TBLSET and TABLE; the parametric,
 * polar and sequence modes; drawings from the home screen and a tap on a conic's vertex. Writes
 * target/graphjob-*.png.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphJobTest {
    @Rule
    public final VersionStatics statics = new VersionStatics();

    private MainActivity activity;

    private void press(int keyId) {
        View key = activity.findViewById(keyId);
        ((ViewGroup) key).getChildAt(0).performClick();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.isShown()) {
            view.performClick();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void type(CalculatorFragment fragment, String... keys) {
        for (String key : keys) {
            fragment.handleCommand(key, null);
        }
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    private Bitmap shot(String name) throws Exception {
        return Screens.shot(activity, null, "graphjob-" + name);
    }

    /**
     * Starts the 84 core and closes the screen offset page of the first start. With unlock, a
     * stored upgrade period (the rewarded video) opens the Plus features first.
     */
    private CalculatorFragment start(boolean unlock) throws Exception {
        if (unlock) {
            long now = System.currentTimeMillis() / 1000;
            RuntimeEnvironment.getApplication().getSharedPreferences("AppPreData", 0).edit()
                    .putLong("PST", now - 60).putLong("PET", now + 3600).commit();
        }
        VersionControl.currentCoreType = VersionControl.CoreType.CoreTi84;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 100 && activity.fragment.primaryKeyboardListener == null; i++) {
            Thread.sleep(50);
        }
        click(activity.getWindow().getDecorView(), "Close");
        return activity.fragment;
    }

    @Test
    public void yEqualsGraphWindowCalcTraceTable() throws Exception {
        CalculatorFragment fragment = start(false);
        press(ViewIds.key1);
        type(fragment, "X", "^", "2", "RIGHT", "\u2212", "2", "Enter", "sin(", "X", ")", "Enter");
        shot("yequals");
        assertEquals("X\u02c6(2)\u22122", fragment.calcCore.getObjectValue("Y\u2081"));
        assertEquals("sin(X)", fragment.calcCore.getObjectValue("Y\u2082"));
        // Y₁'s header opens its line style panel: the third colour and THICK, then Done.
        MathTableView rows = fragment.yVarView.table;
        fragment.onHeaderTapped(rows, 0, 0, rows.getRecord(0));
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        YVarConfigView style = fragment.yVarConfigRef.get();
        View swatch = style.buttonRow1.getChildAt(2);
        swatch.performClick();
        style.lineWidthTabs.getTabAt(1).select();
        shot("yequals-style");
        style.closeButton.performClick();
        int y1Color = ((ColorDrawable) swatch.getBackground()).getColor();

        // WINDOW: Xmin, Xmax, Ymin, Ymax = -3, 3, -3, 3; then GRAPH.
        press(ViewIds.key2);
        type(fragment, "(\u2013)", "3", "Enter", "3", "Enter", "(\u2013)", "3", "Enter", "3", "Enter");
        shot("window");
        press(ViewIds.key5);
        GraphingCore graphing = fragment.calcCore.graphing;
        assertEquals(-3, graphing.xMin, 0);
        assertEquals(3, graphing.xMax, 0);
        assertEquals(-3, graphing.yMin, 0);
        assertEquals(3, graphing.yMax, 0);
        assertEquals(3, ((GraphingFoundation.InequalityFunction) graphing.getObjects().get(0)).width, 0);
        Bitmap graph = shot("graph");
        GraphingView.RenderingView rv = fragment.graphingView.getRenderingView();
        // Y₁(0) = -2 and Y₂(π/2) = 1 in the window -3..3.
        assertTrue(near(graph, rv, graphing, 0, -2, y1Color));
        assertTrue(near(graph, rv, graphing, Math.PI / 2, 1, Color.rgb(255, 80, 80)));

        // CALC on Y₁: X=2 gives Y=2 and dy/dx=4; 2ND before a key with no second function
        // gives that key.
        click(fragment.graphingView, "CALC");
        calcKeys(rv.calcView, "2ND", "2", "2ND", "Enter");
        assertEquals("2", rv.calcView.valTable.getRecord(1).Result.getValue().formatDisplay());
        assertEquals(4, rv.calcView.valTable.getRecord(2).Result.getValue().Number.doubleValue(), 1e-6);
        shot("calc");
        // Integral mode: Lower 0, the panel's ▼ key, Upper 3; ∫ of X²−2 from 0 to 3 is 9 − 6 = 3.
        click(fragment.graphingView, "Val d/dx");
        calcKeys(rv.calcView, "0");
        rv.calcView.downKey.performClick();
        calcKeys(rv.calcView, "3", "Enter");
        assertEquals(3, rv.calcView.integralTable.getRecord(2).Result.getValue().Number.doubleValue(), 1e-6);
        click(fragment.graphingView, "Close");

        // TRACE, then 1.41 typed: the trace snaps to Y₁'s zero, which the core finds at √2.
        click(fragment.graphingView, "TRACE");
        for (String key : new String[] {"1", ".", "4", "1", "Enter"}) {
            rv.onKey(null, key);
        }
        assertEquals("X=1.414214  Y=3.951683E-11",
                ((TextView) fragment.graphingView.findViewById(R.id.TxtInfo)).getText().toString());
        shot("trace");
        GraphingFoundation.Coordinate scale = new GraphingFoundation.Coordinate();
        scale.scaleX = graphing.getXRange();
        scale.scaleY = graphing.getYRange();
        GraphingFoundation.PointIndicator zero = null;
        for (Object found : graphing.traceIntersections(1.41, 0, scale, graphing.getObjects().get(0),
                GraphingCore.GCoreTraceMode.GCoreTraceSelected)) {
            if (Math.abs(((GraphingFoundation.PointIndicator) found).y) < 1e-6) {
                zero = (GraphingFoundation.PointIndicator) found;
            }
        }
        assertEquals(1.41421356, zero.x, 1e-8);

        // ZOOM: out by 4 about the centre, then the standard window.
        click(fragment.graphingView, "ZOOM \u2212");
        assertEquals(-12, graphing.xMin, 1e-9);
        click(fragment.graphingView, "ZStd");
        assertEquals(10, graphing.yMax, 0);

        // TBLSET: TblStart 1, ΔTbl 0.5; TABLE shows X, Y₁, Y₂ from there.
        click(fragment.graphingView, "CLOSE");
        fragment.handleCommand("TBLSET", null);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        type(fragment, "1", "Enter", "0", ".", "5", "Enter");
        fragment.handleCommand("Table", null);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        shot("table");
        ArrayList columns = (ArrayList) fragment.mainTableView.gridView.getDisplayData();
        assertEquals(3, columns.size());
        assertEquals("1.5", ((MCObject.MCList) columns.get(0)).getItems().get(1).formatDisplay());
        assertEquals("0.25", ((MCObject.MCList) columns.get(1)).getItems().get(1).formatDisplay());
        assertEquals(Math.sin(1.5), ((MCObject.MCList) columns.get(2)).getItems().get(1).Number.doubleValue(), 1e-9);
    }

    @Test
    public void parametricPolarAndSequenceModesPlot() throws Exception {
        // Rows past Y₂ are Plus rows.
        CalculatorFragment fragment = start(true);
        // MODE: PAR; X₁ᴛ = cos(T), Y₁ᴛ = sin(T) is the unit circle, graphed in the standard window.
        mode(fragment, CalculationCoreBase.CoreFxMode.CoreFxPAR);
        press(ViewIds.key1);
        type(fragment, "cos(", "X,T\u03a6n", ")", "Enter", "sin(", "X,T\u03a6n", ")", "Enter");
        assertEquals("cos(T)", fragment.calcCore.getObjectValue("X\u2081\u1d1b"));
        assertTrue(onCurve(fragment, "parametric", Math.sqrt(0.5), Math.sqrt(0.5)));
        // POL: r₁ = 2 is the circle of radius 2. The rebuilt Y= list takes the focus once it has
        // been laid out, which the screenshot's frame does.
        mode(fragment, CalculationCoreBase.CoreFxMode.CoreFxPOL);
        press(ViewIds.key1);
        shot("polar-yequals");
        type(fragment, "2", "Enter");
        assertTrue(onCurve(fragment, "polar", Math.sqrt(2), -Math.sqrt(2)));
        // SEQ: below ηMin, u(η) = η/2 plots its points (η, η/2).
        type(fragment, "Quit");
        mode(fragment, CalculationCoreBase.CoreFxMode.CoreFxSEQ);
        press(ViewIds.key1);
        shot("sequence-yequals");
        type(fragment, "\u25bc", "X,T\u03a6n", "\u00f7", "2", "Enter");
        assertTrue(onCurve(fragment, "sequence", 4, 2));
    }

    /**
     * The keypad's Trace shows the graph tracing Y₁ and 2ND Calc shows it with the CALC
     * panel; 2ND X,TΦn and 2ND ON type nothing.
     */
    @Test
    public void traceAndCalcKeysOpenTheGraph() throws Exception {
        CalculatorFragment fragment = start(false);
        press(ViewIds.key1);
        type(fragment, "X", "+", "1", "Enter");
        press(ViewIds.key4);
        assertTrue(fragment.graphingView.isShown());
        assertEquals("X=0  Y=1", ((TextView) fragment.graphingView.findViewById(R.id.TxtInfo)).getText().toString());
        shot("trace-key");
        click(fragment.graphingView, "CLOSE");

        press(ViewIds.key2ND);
        press(ViewIds.key4);
        GraphingCALCView panel = fragment.graphingView.getRenderingView().calcView;
        assertTrue(fragment.graphingView.isShown() && panel.isShown());
        click(fragment.graphingView, "CLOSE");
        for (int key : new int[] {ViewIds.key10, ViewIds.key42}) {
            press(ViewIds.key2ND);
            press(key);
        }
        assertEquals("", fragment.mathInput.getInputText());
    }

    @Test
    public void drawCommandsShowOnTheGraph() throws Exception {
        // The draw commands are not on the free token list.
        CalculatorFragment fragment = start(true);
        // Line(-5,-5,5,5), Circle(0,0,3) and Text(1,1,"HI") on the home screen, as the DRAW menu
        // inserts them; each answers Done.
        String[][] lines = {{"Line(", "(\u2013)", "5", ",", "(\u2013)", "5", ",", "5", ",", "5", ")"},
                {"Circle(", "0", ",", "0", ",", "3", ")"}, {"Text(", "1", ",", "1", ",", "\"", "H", "I", "\"", ")"}};
        for (String[] line : lines) {
            type(fragment, line);
            type(fragment, "Enter");
            for (int i = 0; i < 100 && !fragment.mathInput.getInputText().isEmpty(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            }
        }
        assertEquals(3, fragment.calcCore.graphing.getNodes().size());
        // GRAPH in the standard window: the line through (4, 4), the circle through (-2.6, 1.5).
        press(ViewIds.key5);
        click(fragment.graphingView, "ZStd");
        Bitmap graph = shot("draw");
        GraphingView.RenderingView rv = fragment.graphingView.getRenderingView();
        GraphingCore window = fragment.calcCore.graphing;
        assertTrue(near(graph, rv, window, 4, 4, Color.WHITE));
        assertTrue(near(graph, rv, window, -3 * Math.cos(Math.PI / 6), 1.5, Color.WHITE));
        assertTrue(!near(graph, rv, window, 4, -4, Color.WHITE));
        // A tap near (3, 0.2) shows the circle's vertex that GraphingCore finds from its conic.
        long down = SystemClock.uptimeMillis();
        float px = rv.getWidth() * 13 / 20f, py = rv.getHeight() * (10 - 0.2f) / 20f;
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, px, py, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, px, py, 0));
        shot("draw-vertex");
        assertEquals("Vertex", ((TextView) fragment.graphingView.findViewById(R.id.LbInfo)).getText().toString());
        assertEquals("X=3  Y=0", ((TextView) fragment.graphingView.findViewById(R.id.TxtInfo)).getText().toString());
    }

    private void mode(CalculatorFragment fragment, CalculationCoreBase.CoreFxMode fxMode) {
        press(ViewIds.key7);
        fragment.configView.yVarTab.getTabAt(fxMode.ordinal()).select();
        fragment.configView.closeBottomButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(fxMode, fragment.calcCore.fxMode);
    }

    /** GRAPH, ZStd, and whether the first curve's colour is near (x, y) of that window. */
    private boolean onCurve(CalculatorFragment fragment, String name, double x, double y) throws Exception {
        press(ViewIds.key5);
        click(fragment.graphingView, "ZStd");
        boolean found = near(shot(name), fragment.graphingView.getRenderingView(), fragment.calcCore.graphing, x, y,
                Color.rgb(80, 140, 255));
        click(fragment.graphingView, "CLOSE");
        return found;
    }

    /** Clicks the keys of the CALC panel's own keyboard, found by their titles. */
    private static void calcKeys(GraphingCALCView panel, String... keys) {
        for (String key : keys) {
            assertTrue(key, clickKey(panel.lowerPanel, key));
        }
    }

    private static boolean clickKey(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            View key = view;
            while (!(key instanceof ButtonExView)) {
                key = (View) key.getParent();
            }
            ((ViewGroup) key).getChildAt(0).performClick();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickKey(((ViewGroup) view).getChildAt(i), title)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the graph has about the colour near (x, y) of the core's window. */
    private static boolean near(Bitmap graph, View rv, GraphingCore window, double x, double y, int color) {
        int[] at = Screens.pixelOf(rv, window, x, y);
        return near(graph, at[0], at[1], color);
    }

    /** Whether a pixel within 4 px of (x, y) has about the given colour. */
    private static boolean near(Bitmap bitmap, int x, int y, int color) {
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                int c = bitmap.getPixel(x + dx, y + dy);
                if (Math.abs(Color.red(c) - Color.red(color)) < 40 && Math.abs(Color.green(c) - Color.green(color)) < 40
                        && Math.abs(Color.blue(c) - Color.blue(color)) < 40) {
                    return true;
                }
            }
        }
        return false;
    }
}
