/*
 * Checks that MainActivity starts on the TI-84 core with a display that holds the input and
 * history views and a laid-out static keyboard, and that a click on the 7 key reaches the input. A
 * second test sets MCObject.numberFormatter and MathOps.roundingFunction to null, compares
 * MainActivity's static PrintGDouble and FixNumberDouble with MCObject.formatNumber and
 * MathOps.addRounded, and then restores both hooks.
 */
package com.ralrotec.calculatorplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.calbelix.ViewIds;
import com.calbelix.view.ButtonExView;
import com.calbelix.view.StaticKeyboardView;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathcore.MathOps;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.MainDisplay;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** MainActivity starts, shows the calculator, and a key press reaches the display. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final VersionStatics statics = new VersionStatics();

    @Test
    public void startsWithDisplayAndKeyboardAndAKeyReachesTheInput() throws Exception {
        VersionControl.currentCoreType = VersionControl.CoreType.CoreTi84;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        MainDisplay display = (MainDisplay) activity.findViewById(R.id.mainDisplay);
        assertNotNull(display);
        assertTrue(display.findViewById(R.id.InputView) instanceof GMathView);
        assertTrue(display.findViewById(R.id.HistoryView) instanceof MathTableView);
        StaticKeyboardView keyboard = (StaticKeyboardView) activity.findViewById(R.id.staticKeyboard);
        // Key ids follow keyboard position, not label, so key28 is checked to show 7.
        ButtonExView key7 = (ButtonExView) keyboard.findViewById(ViewIds.key28);
        assertEquals("7", ((TextView) key7.findViewById(ViewIds.txtValue)).getText().toString());
        // A positive height shows that setup() laid the keyboard out.
        assertTrue(key7.getHeight() > 0);

        // The fragment wires the keyboard to its key handlers on a worker thread.
        for (int i = 0; i < 100 && activity.fragment.primaryKeyboardListener == null; i++) {
            Thread.sleep(50);
        }
        // A key takes clicks on its inflated root (view_button_ex), the key view's only child.
        ((ViewGroup) key7).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        GMathView input = (GMathView) display.findViewById(R.id.InputView);
        // contains is used because the input may hold more than the typed digit.
        assertTrue(input.getInputText(), input.getInputText().contains("7"));
    }

    @Test
    public void nativeFormattingAndRoundingMatchTheJavaPaths() {
        MCObject.NumberFormatter installed = MCObject.numberFormatter;
        MathOps.RoundingFunction rounding = MathOps.roundingFunction;
        try {
            MCObject.numberFormatter = null;
            MathOps.roundingFunction = null;
            // NaN and negative infinity are included with ordinary values, and each value is
            // formatted at 3, 5 and 13 digits, 21 comparisons in all.
            double[] values = {2.5, 123456.0, 1.0E20, -0.000012345, 100.0, Double.NaN, Double.NEGATIVE_INFINITY};
            for (double value : values) {
                for (int digits : new int[] {3, 5, 13}) {
                    assertEquals(MCObject.formatNumber(value, digits), MainActivity.PrintGDouble(value, digits));
                }
            }
            // A delta of 0 demands the exact same double.
            assertEquals(MathOps.addRounded(12.3, 0.1), MainActivity.FixNumberDouble(12.3 + 0.1, 12.3), 0);
            // 0.1 + 0.2 is 0.30000000000000004 as a double, and FixNumberDouble must return that
            // sum unchanged.
            assertEquals(0.1 + 0.2, MainActivity.FixNumberDouble(0.1 + 0.2, 0.2), 0);
        } finally {
            // Restored in finally, so a failed assertion still leaves the installed hooks in place
            // for later tests.
            MCObject.numberFormatter = installed;
            MathOps.roundingFunction = rounding;
        }
    }
}
