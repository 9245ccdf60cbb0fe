/*
 * Checks engine rules on the plain JVM with no Android context, through the shared calc helper.
 * The rules: a Y= function follows its newest text; a deferred argument may close at the caller's
 * parenthesis; mode commands change later results; negation and subtraction are separate tokens;
 * malformed input ends in SYNTAX ERROR within a time limit; programs report errors and keep what
 * they store.
 */
package com.ralrotec.calculationcore;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Rules and error paths the engine's jobs rest on, on the plain JVM with the default (TI) core.
 */
public class EngineRulesTest {
    private final CalculationEvaluator core = new CalculationEvaluator();

    private String calc(String text) {
        return EngineJobsTest.calc(core, text);
    }

    @Test
    public void userFunctionIsRecompiledWhenItsTextChanges() {
        // Each storeExpression replaces Y₁'s text, and the next call uses it: 3² = 9, then 3 + 1 =
        // 4, then a syntax error from the incomplete text.
        core.storeExpression("X^2", "Y\u2081", null);
        assertEquals("9", calc("Y\u2081(3)"));
        core.storeExpression("X+1", "Y\u2081", null);
        assertEquals("4", calc("Y\u2081(3)"));
        core.storeExpression("X+", "Y\u2081", null);
        assertEquals("SYNTAX ERROR", calc("Y\u2081(3)"));
        // Y₂ was never stored, so calling it is UNDEFINED.
        assertEquals("UNDEFINED", calc("Y\u2082(1)"));
    }

    @Test
    public void deferredArgumentMayEndAtTheClosingParenthesis() {
        // toString('f') and fnInt/nDeriv keep an argument as a sub-expression; the one before ')'
        // must see the bracket its caller opened.
        assertEquals("5", calc("toString(5)"));
        // The derivative of X² at 3 is 2·3 = 6.
        assertEquals("6", calc("nDeriv(X^2,X,3)"));
        // (X+1)³/3 from 0 to 1 is (8 − 1)/3 = 7/3.
        assertEquals("2.333 333 333 33", calc("fnInt((X+1)^2,X,0,1)"));
    }

    @Test
    public void modeCommandsChangeHowResultsAreComputedAndShown() {
        // Mode commands stay in force for later lines: Degree makes sin(90) exactly 1, a+bi lets
        // √(−4) give 2i, and Real brings back the nonreal error.
        calc("Degree");
        assertEquals("1", calc("sin(90)"));
        calc("a+bi");
        assertEquals("2i", calc("\u221a(-4)"));
        calc("Real");
        assertEquals("NONREAL ANS", calc("\u221a(-4)"));
        // Fix 2 shows two decimals, so 1/3 shows as 0.33; Fix 11 is rejected with DOMAIN.
        assertEquals("Done", calc("Fix 2"));
        assertEquals("0.33", calc("1/3"));
        assertEquals("DOMAIN", calc("Fix 11"));
    }

    @Test
    public void negationAndSubtractionAreDifferentTokens() {
        // U+2212 is subtraction and the hyphen is negation: 3 − (−2) = 5. A line starting with
        // subtraction has no left operand.
        assertEquals("5", calc("3\u2212-2"));
        assertEquals("SYNTAX ERROR", calc("\u22122"));
        // A number before a parenthesis multiplies implicitly: 2·3 = 6.
        assertEquals("6", calc("2(3)"));
        // Pasted text keeps an exponent's sign in the number.
        assertEquals("0.001 5", calc(core.tokenSet.formatExpression("1.5E-3")));
    }

    /**
     * The timeout turns a parser that loops forever into a failure instead of a stuck run.
     */
    @Test(timeout = 10000)
    public void malformedInputIsASyntaxErrorNotAHangOrACrash() {
        assertEquals("SYNTAX ERROR", calc("E-A"));
        assertEquals("SYNTAX ERROR", calc("Menu(\"A\",\"B\","));
        // The ← store of incomplete text into Y₁ fails, and Y₁ stays undefined afterwards.
        assertEquals("SYNTAX ERROR", calc("Y\u2081\u2190X+"));
        assertEquals("UNDEFINED", calc("Y\u2081(3)"));
    }

    @Test
    public void programsReportTheirErrorsAndKeepTheirStores() {
        // A name never registered as a program is UNDEFINED, like an unknown function.
        assertEquals("UNDEFINED", calc("Prgm NOPE"));
        core.registerFunction(new CObject.ExpressionEditor("PROGRAM:E\n:Disp 1/0"), "E", "");
        assertEquals("DIVIDE BY 0", calc("Prgm E"));
        core.registerFunction(new CObject.ExpressionEditor("PROGRAM:F\n:0\u2192S\n:For(I,1,4)\n:S+I\u2192S\n:End"), "F", "");
        // The loop adds 1 to 4 into S, giving 0+1+2+3+4 = 10, and S keeps that value after the
        // program ends.
        calc("Prgm F");
        assertEquals("10", calc("S"));
    }
}
