/*
 * Drives CalculationEvaluator with typed text the way the calculator screen does, comparing the
 * formatted message of each result. It covers arithmetic and its errors, stored variables and Y=
 * functions, the Infinity core's equation solver and base markers, statistics and tests, time
 * value of money, programs, and saving and reloading core data. The static calc helper is shared
 * with the other engine tests. Each test that switches the static core type restores the default
 * in finally, so later tests run on the TI core.
 */
package com.ralrotec.calculationcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's jobs, each driven as the calculator screen drives CalculationEvaluator:
 * createObjectFrom(text, null), then runEvaluation(pr, null) and formatResult, reading message.
 * Robolectric gives the Context for persistence and android.util.Log for the Infinity core.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {
    /**
     * JUnit builds a new instance for each test method, so variables stored in one test never
     * reach another through this field.
     */
    private CalculationEvaluator core = new CalculationEvaluator();

    /** CalculatorFragment.runCalculation: a parse error is shown as errorMessage(condition). */
    static String calc(CalculationEvaluator core, String text) {
        CObject.ParseResult pr = core.createObjectFrom(new CObject.ExpressionEditor(text), null);
        // Evaluation runs only when parsing succeeded; otherwise the parse condition is wrapped in
        // an ErrorValue, so parse errors and run errors leave through the same formatting path.
        CObject.ErrorValue ev = pr.getErrorInfo().condition == CUtility.ErrorCondition.TI_SUCCESS
                ? core.runEvaluation(pr, null) : new CObject.ErrorValue(pr.getErrorInfo().condition);
        // message is read only after formatResult, which turns the value or the error condition
        // into the shown text.
        core.formatResult(ev);
        return ev.message;
    }

    private String calc(String text) {
        return calc(core, text);
    }

    /** The Infinity screen's core (equation solver, base markers); the core type is a static. */
    private static CalculationEvaluator infinityCore() {
        // Set before construction, as on the Infinity screen; being static, it would leak into
        // later tests, so every caller restores it in finally.
        VersionControl.currentCoreType = VersionControl.CoreType.CoreInfinity;
        return new CalculationEvaluator();
    }

    @Test
    public void evaluatesExpressionsAndReportsErrors() {
        // 3*4 binds first, so 2 + 12 = 14.
        assertEquals("14", calc("2+3*4"));
        // Power binds tighter than negation: −(2²) = −4.
        assertEquals("-4", calc("-2^2"));
        // Results group digits in threes with a space, so 1024 shows as 1 024.
        assertEquals("1 024", calc("2^10"));
        // Radians by default, so sin(π/6) = 0.5.
        assertEquals("0.5", calc("sin(π/6)"));
        // solve( returns the root nearest its guess.
        assertEquals("3.141 592 653 59", calc("solve(sin(X),X,1.5)"));
        // The angle unit only affects later calculations: in degrees sin(30) is also 0.5.
        core.angleUnit = CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG;
        assertEquals("0.5", calc("sin(30)"));
        assertEquals("1", calc("ln(e)"));
        assertEquals("4", calc("√(16)"));
        // (1+2i)(3−i) = 3 − i + 6i − 2i² = 5 + 5i; subtraction is typed as U+2212, while a
        // result's leading minus is an ASCII hyphen.
        assertEquals("5 + 5i", calc("(1+2i)*(3\u2212i)"));
        assertEquals("{2, 4, 6}", calc("{1,2,3}*2"));
        // dim({1,2,3}) is 3, which is added to each element: {4, 5}.
        assertEquals("{4, 5}", calc("{1,2}+dim({1,2,3})"));
        assertEquals("-1", calc("e^(πi)"));
        // Row times column: [[1+6, 2+8][3+12, 6+16]] = [[7,10][15,22]]; matrices print without
        // spaces, unlike lists.
        assertEquals("[[7,10][15,22]]", calc("[[1,2][3,4]]*[[1,2][3,4]]"));
        // Superscript minus one is the inverse: det is −2, so [[4,−2][−3,1]] / −2 =
        // [[−2,1][1.5,−0.5]].
        assertEquals("[[-2,1][1.5,-0.5]]", calc("[[1,2][3,4]]\u207b\u00b9"));
        assertEquals("-2", calc("det([[1,2][3,4]])"));
        assertEquals("3.14", calc("round(3.14159,2)"));
        assertEquals("3", calc("ceiling(2.5)"));
        // iPart truncates toward zero, so −2.7 gives −2, not the floor −3.
        assertEquals("-2", calc("iPart(-2.7)"));

        assertEquals("SYNTAX ERROR", calc("1+"));
        assertEquals("DIVIDE BY 0", calc("1/0"));
        assertEquals("DOMAIN", calc("ln(0)"));
        // The default real mode rejects a square root of a negative instead of returning 2i.
        assertEquals("NONREAL ANS", calc("√(-4)"));
        assertEquals("DIM MISMATCH", calc("{1,2}+{1,2,3}"));
    }

    @Test
    public void storesVariablesAndDefinesFunctions() {
        // A store returns the stored value as its result.
        assertEquals("5", calc("5\u2192A"));
        assertEquals("10", calc("A*2"));
        assertEquals("{1, 2, 3}", calc("{1,2,3}\u2192L\u2081"));
        assertEquals("6", calc("sum(L\u2081)"));
        // The Y= editor stores the row text (CalculatorFragment.updateVariablesFromTable).
        assertEquals(CUtility.ErrorCondition.TI_SUCCESS, core.storeExpression("X^2+1", "Y\u2081", null));
        // The stored value reads back as the same text.
        assertEquals("X^2+1", core.getObjectValue("Y\u2081"));
        // An argument is substituted for X: 3² + 1 = 10; a list argument maps over its elements,
        // giving {1+1, 4+1} = {2, 5}.
        assertEquals("10", calc("Y\u2081(3)"));
        assertEquals("{2, 5}", calc("Y\u2081({1,2})"));
        calc("4\u2192X");
        // With no argument Y₁ uses the stored X, here 4: 16 + 1 = 17.
        assertEquals("17", calc("Y\u2081"));
    }

    @Test
    public void solvesEquationsOnTheInfinityCore() {
        // x and y are written between hair spaces (U+200A), the form the Infinity core's unknowns
        // take in these equations.
        String x = "\u200ax\u200a", y = "\u200ay\u200a";
        try {
            CalculationEvaluator inf = infinityCore();
            // A line with " = " is wrapped in SolveEQN by parseExpression.
            assertTrue(calc(inf, x + "^2\u22123" + x + "+2 = 0").endsWith("Delta = 1, X1 = 1, X2 = 2"));
            // Delta is −4, so the roots are ±i.
            assertTrue(calc(inf, x + "^2+1 = 0").endsWith("X1 = -i, X2 = i"));
            // A colon joins two equations into a 2×2 system solved by determinants: D = 2·(−1) −
            // 1·1 = −3, DX = 5·(−1) − 1·1 = −6, DY = 2·1 − 5·1 = −3, so X = 2 and Y = 1.
            assertTrue(calc(inf, "2" + x + "+" + y + " = 5:" + x + "\u2212" + y + " = 1").endsWith("D = -3, DX = -6, DY = -3, X = 2, Y = 1"));
        } finally {
            VersionControl.currentCoreType = VersionControl.defaultCoreType;
        }
    }

    @Test
    public void computesStatisticsRegressionAndTests() {
        calc("{1,2,3,4}\u2192L\u2081");
        calc("{2,4,6,9}\u2192L\u2082");
        // L₁ = {1,2,3,4}: mean 10/4 = 2.5, Σx² = 30, Sx = √(5/3) ≈ 1.29099. The command starts
        // with a hair space.
        assertTrue(calc("\u200a1-Var Stats L\u2081").startsWith("x\u0305 = 2.5, \u03a3x = 10, \u03a3x\u00b2 = 30, Sx = 1.29099444874"));
        // L₂ = {2,4,6,9}: ȳ = 21/4 = 5.25, Σy² = 4 + 16 + 36 + 81 = 137.
        assertTrue(calc("\u200a2-Var Stats L\u2081,L\u2082").contains("\u0233 = 5.25, \u03a3y = 21, \u03a3y\u00b2 = 137"));
        // Sxx = 30 − 4·2.5² = 5 and Sxy = 64 − 4·2.5·5.25 = 11.5, so a = 11.5/5 = 2.3 and b = 5.25
        // − 2.3·2.5 = −0.5.
        assertTrue(calc("LinReg(ax+b) L\u2081,L\u2082").startsWith("a = 2.3, b = -0.5, r\u00b2 = 0.988785046729"));
        // Testing mean 2: t = (2.5 − 2) / (1.29099/√4) ≈ 0.7746, with df = n − 1 = 3.
        assertTrue(calc("T-Test 2,L\u2081").startsWith("t = 0.774596669241, P = 0.49502534606, df = 3"));
        calc("{1,1,1,1}\u2192L\u2083");
        // With a frequency list the direction still applies: one-sided P is half the two-sided one.
        assertTrue(calc("LinRegTTest L\u2081,L\u2082,L\u2083,1").startsWith("t = 13.2790561914, P = 0.0028116436"));
    }

    @Test
    public void solvesTimeValueOfMoneyAndCashFlows() {
        // The TVM Solver stores N, I%, PV, FV, P/Y and C/Y, then asks for the missing one.
        String s = "\u2006";
        // Every TVM variable name is written between U+2006 spaces, here and in the stores below.
        calc("360\u2192" + s + "N" + s);
        calc("6\u2192" + s + "I%" + s);
        calc("100000\u2192" + s + "PV" + s);
        calc("0\u2192" + s + "FV" + s);
        calc("12\u2192" + s + "P/Y" + s);
        calc("12\u2192" + s + "C/Y" + s);
        // 100 000 over 360 monthly periods at 6% a year gives a payment of about 599.55; it is
        // negative, as money paid out.
        assertEquals("-599.550 525 153", calc("tvm_Pmt"));
        calc("-599.550525153\u2192" + s + "PMT" + s);
        // Solving for I% with that payment stored gives back the 6% rate; only the leading digit
        // is checked.
        assertTrue(calc("tvm_I%").startsWith("6"));
        // −100 + 50/1.1 + 60/1.21 = −100 + 45.4545 + 49.5868 ≈ −4.9587.
        assertEquals("-4.958 677 685 95", calc("npv(10,-100,{50,60})"));
        // The rate r solving −100 + 50/(1+r) + 60/(1+r)² = 0 is about 6.394%.
        assertEquals("6.394 102 980 41", calc("irr(-100,{50,60})"));
    }

    @Test
    public void convertsNumberBasesAndCountsArrangements() {
        // ‣ (U+2023) converts the result for display: 255 is FF in hex and 377 in octal.
        assertEquals("FF", calc("255\u2023HEX"));
        assertEquals("377", calc("255\u2023OCT"));
        // 5C2 = 10, 5P2 = 5·4 = 20, 5! = 120.
        assertEquals("10", calc("5 nCr 2"));
        assertEquals("20", calc("5 nPr 2"));
        assertEquals("120", calc("5!"));
        try {
            // The Infinity screen types base numbers with a suffix marker (Bh, Bb, ...).
            CalculationEvaluator inf = infinityCore();
            // The Bh suffix marks FF as hexadecimal, so the sum 255 + 1 shows as 256 in decimal.
            assertEquals("256", calc(inf, "FFBh+1"));
            // Binary digits are grouped in fours.
            assertEquals("1111 1111", calc(inf, "FFBh\u2023BIN"));
        } finally {
            VersionControl.currentCoreType = VersionControl.defaultCoreType;
        }
    }

    @Test
    public void runsAProgramWithALoop() {
        final List<String> shown = new ArrayList<>();
        core.setListener(new CalculationCoreBase.CalculationObserver() {
            public void onBegin(CObject.ParsedExpression e, CalculationCoreBase c) { }
            // onEnd adds a marker, so the record shows where the run ended relative to its Disp
            // results.
            public void onEnd(CObject.ParsedExpression e, CalculationCoreBase c) { shown.add("end"); }
            public void onError(CObject.ParsedExpression e, CalculationCoreBase c) { }
            public void onStep(CObject.ParsedExpression e, CalculationCoreBase c) { }
            public void onResult(CalculationCoreBase.EvalResult r, CalculationCoreBase c) {
                if (r.error != null)
                    c.formatResult(r.error);
                shown.add(r.error != null ? r.error.message : r.text);
            }
        });
        // The program editor registers its text; "Prgm NAME" on the home screen runs it.
        core.registerFunction(new CObject.ExpressionEditor("PROGRAM:SQ\n:For(I,1,3)\n:Disp I^2\n:End"), "SQ", "squares");
        // The run's own message is Done; before it, onResult received the echo and each Disp, then
        // onEnd fired.
        assertEquals("Done", calc("Prgm SQ"));
        assertEquals(List.of("Prgm SQ", "1", "4", "9", "end"), shown);
    }

    @Test
    public void savesAndLoadsCoreData() {
        Context context = RuntimeEnvironment.getApplication();
        core.appContext = context;
        core.angleUnit = CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG;
        calc("5\u2192A");
        calc("{1,2,3}\u2192L\u2081");
        core.storeExpression("X^2+1", "Y\u2081", null);
        // Both the settings and the core data are saved before the fresh core loads them back.
        core.saveConfig(context);
        core.saveCoreData(context);

        // A new evaluator, so the values checked below must come back through loadConfig and
        // loadCoreData.
        CalculationEvaluator fresh = new CalculationEvaluator();
        fresh.appContext = context;
        // saveConfig ran first, so loadConfig finds saved settings and returns true.
        assertTrue(fresh.loadConfig(context));
        fresh.loadCoreData(context);
        assertEquals(CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG, fresh.angleUnit);
        assertEquals("5", calc(fresh, "A"));
        assertEquals("{1, 2, 3}", calc(fresh, "L\u2081"));
        // Y₁ comes back as callable text: 3² + 1 = 10.
        assertEquals("10", calc(fresh, "Y\u2081(3)"));
    }
}
