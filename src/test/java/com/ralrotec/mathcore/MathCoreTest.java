/*
 * Calls math-core routines directly, without a parser, and checks both the values and the
 * ErrorCondition each reports: TVM payment and its inverse solves, base formatting and parsing,
 * numeric derivatives at the edge of a domain, matrix powers, square roots and distribution areas.
 */
package com.ralrotec.mathcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.MutableBoolean;
import android.util.MutableInt;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CUtility.Bounds;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.CalcResult;
import com.ralrotec.cfoundation.CalcResult.RealResult;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCMatrix;

import org.junit.Test;

public class MathCoreTest {

    /** N, I%, PV, PMT, FV, C/Y, P/Y, END (nonzero) as the TVM solver lays them out. */
    private static Bounds tvm(double n, double rate, double pv, double pmt, double fv) {
        // C/Y and P/Y are both 12, so the periodic rate is I%/12, which is 1% for I% = 12.
        return CoreOwner.createBounds(n, rate, pv, pmt, fv, 12, 12, 1);
    }

    @Test
    public void tvmPaymentAndRateSolvedBack() {
        // 1000·0.01/(1−1.01⁻¹²) = 10/0.11255 ≈ 88.85, returned negative, with the opposite sign to
        // PV.
        RealResult pmt = CoreOwner.computePayment(tvm(12, 12, 1000, 0, 0));
        assertEquals(ErrorCondition.TI_SUCCESS, pmt.getCondition());
        assertEquals(-88.85, pmt.getValue(), 0.005);

        // Here I% of 0 is the unknown, and below N of 0; solving back from the unrounded payment
        // must give 12 both times.
        RealResult rate = CoreOwner.solveRate(tvm(12, 0, 1000, pmt.getValue(), 0));
        assertEquals(ErrorCondition.TI_SUCCESS, rate.getCondition());
        assertEquals(12.0, rate.getValue(), 1e-6);

        RealResult n = CoreOwner.solvePeriods(tvm(0, 12, 1000, pmt.getValue(), 0));
        assertEquals(12.0, n.getValue(), 1e-6);
    }

    @Test
    public void tvmWithoutPaymentsPerYearIsADivideByZero() {
        // With P/Y = 0, computePayment reports TI_ERROR_DIVIDE_BY_0 instead of a number.
        Bounds bounds = CoreOwner.createBounds(12, 12, 1000, 0, 0, 12, 0, 1);
        assertEquals(ErrorCondition.TI_ERROR_DIVIDE_BY_0, CoreOwner.computePayment(bounds).getCondition());
    }

    @Test
    public void numbersShownInOtherBasesAndParsedBack() {
        // Binary comes grouped by four even with the grouping flag false, while hex is split into
        // pairs when the flag is true.
        assertEquals("FF", NumberBaseConverter.formatNumber(255, 16, false, 0));
        assertEquals("1111 1111", NumberBaseConverter.formatNumber(255, 2, false, 0));
        assertEquals("12 34 56 78 9A", NumberBaseConverter.formatNumber(0x123456789AL, 16, true, 0));
        // 0.1 is 0.1999… repeating in base 16; the expected text stops at eight fraction digits,
        // with the last one rounded up to A.
        assertEquals("0.19 99 99 9A", com.ralrotec.infinitymodule.NumberBaseConverter.toBaseWithGrouping(16, new java.math.BigDecimal("0.1"), true));
        MutableBoolean outOfRadix = new MutableBoolean(false);
        NumberBaseConverter.alphaDigitBase = 55; // 'A' is 10, as CTokenSet sets it before parsing
        assertEquals(255, NumberBaseConverter.parseRadix("FF", 16, outOfRadix));
        assertFalse(outOfRadix.value);
        // The digit 2 lies outside base 2, so the flag is set; it is cleared by hand before the
        // next call so that call's result stands alone.
        NumberBaseConverter.parseRadix("102", 2, outOfRadix);
        assertTrue(outOfRadix.value);
        outOfRadix.value = false;
        // Seventeen hex digits need 68 bits, more than a long holds, and this also sets the flag.
        NumberBaseConverter.parseRadix("10000000000000005", 16, outOfRadix);
        assertTrue(outOfRadix.value);
    }

    @Test
    public void derivativesAtTheRightEdgeOfTheDomainKeepTheirSign() {
        // x² is defined only for x ≤ 1 and gives TI_ERROR_DOMAIN beyond that, so at x = 1 any step
        // to the right fails; both derivative routines must still return the slope 2.
        CUtility.ValueCallback square = (o, name, x, holder) -> x <= 1.0
                ? new RealResult(x * x, ErrorCondition.TI_SUCCESS)
                : new RealResult(Double.NaN, ErrorCondition.TI_ERROR_DOMAIN);
        assertEquals(2.0, EquationSolver.derivativeAt(square, null, "X", 1.0, new MutableInt(0), 0.0, false, null), 1e-4);
        assertEquals(2.0, NumericSolver.derivative(square, null, "X", 1.0, 0.0, false, null).getValue(), 1e-4);
    }

    @Test
    public void reciprocalOfAPureImaginaryAndAVeryWideRandIntAreValues() {
        // 1/(2i) = −i/2, so the imaginary part is −0.5.
        CalcResult.ComplexResult inverse = MathFunctions.reciprocal(new Complex(0, 2));
        assertEquals(ErrorCondition.TI_SUCCESS, inverse.getErrorCondition());
        assertEquals(-0.5, inverse.getValue().getImaginaryPart(), 1e-15);
        // The upper bound of 1e10 is past the 32-bit int limit of about 2.1e9; the call must still
        // succeed and stay within 0..1e10.
        RealResult random = ProbabilityFunctions.randInt(0, 1e10);
        assertEquals(ErrorCondition.TI_SUCCESS, random.getCondition());
        assertTrue(random.getValue() >= 0 && random.getValue() <= 1e10);
    }

    @Test
    public void rectangleKeepsTheGivenLongerSideA() {
        MCGeoFunction.GeoState rectangle = new MCGeoFunction.GeoState();
        rectangle.sideA = 4;
        rectangle.sideB = 3;
        MCGeoFunction.makeRectangle(rectangle, new MCObject.ModeSettings(), null);
        assertEquals(4.0, rectangle.sideA, 0.0);
        assertEquals(3.0, rectangle.sideB, 0.0);
    }

    private static MCMatrix matrix(double a, double b, double c, double d) {
        MCMatrix m = new MCMatrix(2, 2);
        m.setComplexAt(new Complex(a), 0, 0);
        m.setComplexAt(new Complex(b), 0, 1);
        m.setComplexAt(new Complex(c), 1, 0);
        m.setComplexAt(new Complex(d), 1, 1);
        return m;
    }

    @Test
    public void matrixToTheMinusOneIsItsInverse() {
        // det = 4·6−7·2 = 10, so the inverse is [6 −7; −2 4]/10 = [0.6 −0.7; −0.2 0.4]; Status
        // holds the condition's numeric code.
        MCObject inverse = MathOps.matrixSolveOpInstance.apply(matrix(4, 7, 2, 6), MCObject.fromReal(-1));
        assertEquals(ErrorCondition.TI_SUCCESS.getCode(), inverse.Status);
        MCMatrix m = (MCMatrix) inverse;
        assertEquals(0.6, m.getComplexAt(0, 0).getRealPart(), 1e-12);
        assertEquals(-0.7, m.getComplexAt(0, 1).getRealPart(), 1e-12);
        assertEquals(-0.2, m.getComplexAt(1, 0).getRealPart(), 1e-12);
        assertEquals(0.4, m.getComplexAt(1, 1).getRealPart(), 1e-12);
    }

    @Test
    public void singularMatrixAndNonIntegerPowerAreErrors() {
        // [1 2; 2 4] has determinant 1·4−2·2 = 0, and 0.5 is not a whole-number power.
        assertEquals(ErrorCondition.TI_ERROR_SINGULAR_MAT.getCode(),
                MathOps.matrixSolveOpInstance.apply(matrix(1, 2, 2, 4), MCObject.fromReal(-1)).Status);
        assertEquals(ErrorCondition.TI_ERROR_DOMAIN.getCode(),
                MathOps.matrixSolveOpInstance.apply(matrix(1, 2, 3, 4), MCObject.fromReal(0.5)).Status);
    }

    @Test
    public void squareRootOfANegativeIsNonRealOrImaginary() {
        // squareRootReal reports a non-real answer, while the complex route gives 2i with a real
        // part of exactly 0.
        assertEquals(ErrorCondition.TI_ERROR_NONREAL_ANS, MathFunctions.squareRootReal(-4).getCondition());
        Complex root = MathFunctions.squareRoot(new Complex(-4)).getValue();
        assertEquals(0.0, root.getRealPart(), 0);
        assertEquals(2.0, root.getImaginaryPart(), 1e-12);
    }

    @Test
    public void distributionIntervalsAndTheirDomainErrors() {
        // The reference values: about 68.27% of N(0,1) lies within ±1, and 3.841458821 is the 95%
        // point of χ² with 1 degree of freedom.
        assertEquals(0.682689492, Distributions.normalCdf(-1, 1, 0, 1).getValue(), 1e-9);
        assertEquals(0.898060521, Distributions.tCdf(-2, 2, 5).getValue(), 1e-9);
        assertEquals(0.95, Distributions.chiSquareCdf(0, 3.841458821, 1).getValue(), 1e-9);
        assertEquals(0.927676778, Distributions.fCdf(0, 3, 4, 10).getValue(), 1e-9);
        // All-zero arguments to normalPdf and −1 degrees of freedom to tCdf come back as
        // TI_ERROR_DOMAIN conditions, not values.
        assertEquals(ErrorCondition.TI_ERROR_DOMAIN, Distributions.normalPdf(0, 0, 0).getCondition());
        assertEquals(ErrorCondition.TI_ERROR_DOMAIN, Distributions.tCdf(0, 1, -1).getCondition());
    }
}
