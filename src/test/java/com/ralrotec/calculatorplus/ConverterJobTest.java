package com.ralrotec.calculatorplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.MutableInt;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.ConverterFragment;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.mathview.GMathView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


/**
 * The converter tab of the alpha pad (Infinity screen, "ConverterMenu" key) converts a
 * typed value, inserts it as value"from"⇨"to" which the engine converts through
 * MathFunctions.handler, and its constants list inserts a constant's value. The free version opens
 * the promotion page and blocks ⇨ instead, so the test runs as an unlocked build: a stored upgrade
 * period (UpgradeManager.restoreUpgradeState) in a non-free build.
 */
@RunWith(RobolectricTestRunner.class)
public class ConverterJobTest {
    @Rule
    public final VersionStatics statics = new VersionStatics();

    /** What Enter runs on its worker thread: the input's result, or its error condition. */
    private static String calculate(CalculatorFragment fragment) {
        MutableInt status = new MutableInt(0);
        CObject.ErrorValue result = fragment.runCalculation(fragment.mathInput.getDocument(), status, false);
        return result != null && result.condition == CUtility.ErrorCondition.TI_SUCCESS
                ? result.message : CUtility.ErrorCondition.fromCode(status.value).name();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void convertsUnitsAndInsertsConversionsAndConstants() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPreData", 0).edit()
                .putLong("PST", now - 60).putLong("PET", now + 3600).commit();
        VersionControl.freeVersion = false;
        VersionControl.currentCoreType = VersionControl.CoreType.CoreInfinity;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        CalculatorFragment fragment = activity.fragment;
        for (int i = 0; i < 100 && fragment.primaryKeyboardListener == null; i++) {
            Thread.sleep(50);
        }

        // The menu key opens the alpha pad on its converter tab; alpha keys go to the active field.
        fragment.functionTitleMap.get("ConverterMenu").onKey(null, null, "ConverterMenu");
        ShadowLooper.idleMainLooper();
        for (String key : new String[] {"5", " ", "m", "i", "Next→", "k", "m"}) {
            fragment.onKeyPressed(null, null, key);
        }
        View converter = fragment.alphaPad.converterFragment.getView();
        assertEquals("5 mi", text(converter, R.id.tvUnitLeft));
        assertEquals("8.04672 km", text(converter, R.id.tvUnitRight));

        // Insert puts 5"mi"⇨"km" into the expression and closes the pad; the engine converts it.
        converter.findViewById(R.id.tvInsertText).performClick();
        ShadowLooper.idleMainLooper();
        GMathView input = (GMathView) activity.findViewById(R.id.InputView);
        assertEquals("5\"mi\"\u21e8\"km\"", input.getInputText());
        assertEquals("8.046 72", calculate(fragment));
        fragment.mathInput.setText("100\"°C\"\u21e8\"°F\"");
        assertEquals("212", calculate(fragment));

        // The constants page lists the Const table; a row inserts its value (c, 2.99792458E8).
        fragment.mathInput.setText("2*");
        fragment.alphaMode = 1;
        fragment.updateAlphaMode("Constant");
        ShadowLooper.idleMainLooper();
        ListView constants = (ListView) converter.findViewById(R.id.lvShowConst);
        assertEquals(View.VISIBLE, constants.getVisibility());
        assertTrue(((TextView) constants.getChildAt(0).findViewById(R.id.tvConstText)).getText().toString().startsWith("c = "));
        constants.performItemClick(constants.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("599 584 916", calculate(fragment));

        // An unknown unit gives no conversion in the converter, and UNDEFINED in an expression.
        fragment.functionTitleMap.get("ConverterMenu").onKey(null, null, "ConverterMenu");
        ShadowLooper.idleMainLooper();
        for (String key : new String[] {"⌫", "⌫", "x"}) {
            fragment.onKeyPressed(null, null, key);
        }
        assertEquals("None", text(converter, R.id.tvUnitRight));
        fragment.mathInput.setText("5\"parsec\"\u21e8\"km\"");
        assertEquals("TI_ERROR_UNDEFINED", calculate(fragment));
    }

    @Test
    public void aNegativeAmountTypedOnThePadKeepsItsSign() {
        // The alpha pad's minus key types U+2212.
        assertEquals(-40.0, ConverterFragment.parseNumber("\u221240 \u00b0C"), 0.0);
        assertEquals("\u00b0C", ConverterFragment.normalizeInput("\u221240 \u00b0C", true));
    }
}
