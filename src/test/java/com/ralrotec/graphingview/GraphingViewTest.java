/*
 * Builds a CalculationEvaluator, then either adds one graph object or runs a ShadeNorm line, draws
 * the inflated graph view into a 1080×1200 bitmap and looks for the expected colour near pixels
 * worked out from the window. The first test also drives trace through onKey with key names and
 * reads the info label and text views.
 */
package com.ralrotec.graphingview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationEvaluator;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.graphingcore.GraphingFoundation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Y₁ = X²−2 in the window -10..10 × -10..10, drawn by the graph screen at 1080×1200 and traced.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphingViewTest {

    @Test
    public void plotsAndTracesY1() throws Exception {
        CalculationEvaluator core = new CalculationEvaluator();
        // The condition is asserted so that a failed store stops the test before anything is
        // drawn.
        assertEquals(CUtility.ErrorCondition.TI_SUCCESS, core.storeExpression("X^2\u22122", "Y\u2081", null));
        core.graphSettings.axesOn = true;
        core.graphSettings.gridOn = true;
        // Both axes span 20 units, so in the 1080×1200 bitmap from draw() a pixel column covers
        // 20/1080 units and a row 20/1200.
        core.graphing.setRange(-10, 10, -10, 10, null, null, null, null);
        // As CalculatorFragment.refreshGraphView builds the FUNC objects.
        GraphingFoundation.InequalityFunction f = new GraphingFoundation.InequalityFunction(0, 0, 0, 0, 0,
                core.getObject("Y\u2081"), false);
        f.width = 1.5;
        f.setColor(1);
        f.label = "Y\u2081";
        core.graphing.getObjects().add(f);

        GraphingView view = (GraphingView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.main_graph_view, null);
        GraphingView.RenderingView rv = view.getRenderingView();
        rv.setCore(core);
        view.showTableControls();
        Bitmap bitmap = draw(view);

        // x = -10 + 20·column/1080, y = 10 − 20·row/1200; the curve's colour is palette entry 1.
        int blue = Color.rgb(0, 70, 255);
        // Column = (x+10)·54 and row = (10−y)·60: x = 1, y = −1 gives (594, 660) and x = 3, y = 7
        // gives (702, 180); near() searches 4 px around each point to allow for line width and
        // rounding.
        assertTrue("Y(0) = -2 at row 720", near(bitmap, 540, 720, blue));
        assertTrue("Y(1) = -1 at row 660", near(bitmap, 594, 660, blue));
        assertTrue("Y(3) = 7 at row 180", near(bitmap, 702, 180, blue));
        assertTrue("nothing at (0, 5)", !near(bitmap, 540, 300, blue));

        // The info views are read straight after the keys are sent, without another draw.
        rv.onKey(null, "TRACE");
        TextView label = (TextView) view.findViewById(ViewIds.LbInfo);
        TextView text = (TextView) view.findViewById(ViewIds.TxtInfo);
        // It starts mid-window, where GraphingCore.traceIntersections finds the minimum.
        assertEquals("Y\u2081 Min", label.getText().toString());
        assertEquals("X=0  Y=-2", text.getText().toString());
        // Typing 1 then Enter moves the trace to X = 1, where Y₁ = 1−2 = −1, and the label no
        // longer carries Min.
        rv.onKey(null, "1");
        rv.onKey(null, "Enter");
        assertEquals("Y\u2081", label.getText().toString());
        assertEquals("X=1  Y=-1", text.getText().toString());

        // Redraws after tracing and saves the bitmap as a PNG; FileOutputStream creates no
        // folders, so target must already exist under the working directory, and each run
        // overwrites the file.
        bitmap = draw(view);
        File png = new File("target/graph.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("graph: " + png.getAbsolutePath());
    }

    @Test
    public void shadesShadeNorm() throws Exception {
        GraphingView view = (GraphingView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.main_graph_view, null);
        CalculationEvaluator core = new CalculationEvaluator();
        view.getRenderingView().setCore(core);
        core.graphSettings.axesOn = false; // the y-axis would cover x = 0
        // The y range −0.1..0.5 takes in the normal curve's peak of about 0.399.
        core.graphing.setRange(-3, 3, -0.1, 0.5, null, null, null, null);
        // As EngineJobsTest.calc runs a line typed on the home screen.
        CObject.ParseResult pr = core.createObjectFrom(new CObject.ExpressionEditor("ShadeNorm(-1,1)"), null);
        assertEquals(CUtility.ErrorCondition.TI_SUCCESS, core.runEvaluation(pr, null).condition);
        Bitmap bitmap = draw(view);
        // x = -3 + 6·column/1080, y = 0.5 − 0.6·row/1200; the shade is the black curve's colour, see-through.
        int shade = Color.rgb(150, 150, 150);
        // Column = (x+3)·180 and row = (0.5−y)·2000: (0, 0.1) gives (540, 800), under the curve
        // inside −1..1, while (2.5, 0.3) gives (990, 400), outside that interval.
        assertTrue("shaded at (0, 0.1)", near(bitmap, 540, 800, shade));
        assertTrue("not shaded at (2.5, 0.3)", !near(bitmap, 990, 400, shade));
    }

    private static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1200);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether a pixel within 4 px of (x, y) has about the given colour. */
    private static boolean near(Bitmap bitmap, int x, int y, int color) {
        // Scans the 9×9 block around (x, y); callers keep their points at least 4 px from every
        // edge, since getPixel rejects coordinates outside the bitmap.
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                int c = bitmap.getPixel(x + dx, y + dy);
                // A pixel matches when red, green and blue each differ by less than 40; alpha is
                // not compared.
                if (Math.abs(Color.red(c) - Color.red(color)) < 40 && Math.abs(Color.green(c) - Color.green(color)) < 40
                        && Math.abs(Color.blue(c) - Color.blue(color)) < 40) {
                    return true;
                }
            }
        }
        return false;
    }
}
