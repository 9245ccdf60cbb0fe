/*
 * Finds roots and solutions for calculator equations supplied as callbacks. The fitted solvers
 * first find quadratic, cubic or linear-system coefficients by evaluating the callback at small
 * integer points, and snap those coefficients to short fractions. They then solve the fitted form
 * in closed form and confirm each answer twice: with a few Newton steps, and by comparing the
 * callback with the fitted form at a fixed set of test points. All routines share mutable static
 * settings: state receives results and intermediates, roundResults switches rounding in the math
 * helpers, angleMode picks the angle unit and fractionDigitLimit is a one-shot override. Entry
 * points must assign state before calling the lower-level routines that write through it. Prime
 * tests, nearest-prime search, gcd, modular powers and angle and fraction conversions complete the
 * toolkit.
 */
package com.ralrotec.mathcore;

import android.util.MutableDouble;
import android.util.MutableInt;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CalcResult;
import com.ralrotec.cfoundation.Complex;

public class EquationSolver {
    /**
     * One-shot override of the digit budget in toFraction. toFraction copies it and immediately
     * sets it back to 0, so a value stored here affects only the next conversion, and only when it
     * exceeds 9.
     */
    public static int fractionDigitLimit;
    /**
     * Angle unit for arccos and cosAngle: 0 means degrees, 2 means gradians, and any other value
     * leaves radians. solveCubicRoots temporarily forces 1 and then restores the saved value.
     */
    protected static int angleMode;
    /**
     * Single shared result record. Each solver entry point points this at its own SolverState
     * first, because helpers such as solveLinearPairValues, solveQuadraticRoots and
     * solveCubicRoots write determinants, discriminant and cubicRatio through it. A helper called
     * directly writes into whichever state was assigned last.
     */
    protected static SolverState state = new SolverState();
    /**
     * When nonzero, absRounded, arccos, cosAngle, log10Rounded, powReal, sqrtRounded and the
     * Cramer helpers pass results through roundSignificant. roundSignificant zeroes it while it
     * works, so those helpers do not call back into it.
     */
    protected static int roundResults = 0;
    /**
     * Witness bases for isPrimeMillerRabin, which runs one round per entry.
     */
    public static final long[] smallPrimes = {2L, 3L, 5L, 7L, 11L, 13L, 17L};
    public static final long smallPrimeCount = EquationSolver.smallPrimes.length;
    /**
     * Thirty fixed x values at which the fitted solvers compare the callback with the fitted form.
     * solveCubicFunction reads all of them, solveQuadraticFunction reads the first 20 or all 30,
     * and the system solvers read overlapping pairs or triples of consecutive entries.
     */
    public static final double[] quadraturePoints = {-97.0, -95.0, -93.0, -91.0, -84.0, -52.0, -42.0, -30.0, -17.0,
            -12.0, -10.0, -8.0, -7.0, -2.0, 0.0, 2.0, 3.0, 4.0, 10.0, 12.0, 15.0, 19.0, 21.0, 30.0, 84.0, 88.0, 91.0,
            93.0, 95.0, 97.0};

    /* Fits a cubic through f(0..3), solves it and checks the roots against the function */
    public static int solveCubicFunction(CUtility.ValueCallback fn, Object arg, String eqn, SolverState iterationState) {
        // root1 to root3 and their imaginary parts receive the solveCubicRoots outputs. numerator
        // and denominator are scratch outputs reused by every toFraction call below.
        MutableDouble root1 = new MutableDouble(0.0);
        MutableDouble root2 = new MutableDouble(0.0);
        MutableDouble root3 = new MutableDouble(0.0);
        MutableDouble root2Imag = new MutableDouble(0.0);
        MutableDouble root3Imag = new MutableDouble(0.0);
        MutableDouble numerator = new MutableDouble(0.0);
        MutableDouble denominator = new MutableDouble(0.0);
        // Points the shared state at the caller's record and clears it, so coefficients, roots and
        // discriminant land there. reset() does not clear errorCode, which is written here only
        // when an evaluation fails.
        state = iterationState;
        iterationState.reset();
        // f(0) is the constant term d. Each failed probe stores its code in
        // iterationState.errorCode and returns 0 before any coefficient exists.
        CalcResult.RealResult value0 = fn.evaluate(arg, eqn, 0.0, null);
        if (value0.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = value0.getErrorCode();
            return 0;
        }
        double f0 = value0.getValue();
        CalcResult.RealResult value1 = fn.evaluate(arg, eqn, 1.0, null);
        if (value1.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = value1.getErrorCode();
            return 0;
        }
        // For f(x)=ax³+bx²+cx+d the differences are diff1=a+b+c and diff2=8a+4b+2c.
        double diff1 = value1.getValue() - f0;
        CalcResult.RealResult value2 = fn.evaluate(arg, eqn, 2.0, null);
        if (value2.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = value2.getErrorCode();
            return 0;
        }
        double diff2 = value2.getValue() - f0;
        CalcResult.RealResult value3 = fn.evaluate(arg, eqn, 3.0, null);
        if (value3.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = value3.getErrorCode();
            return 0;
        }
        // diff3 is f(3)-f(0)-diff2-diff1 = 18a+4b, and secondDiff is 6a+2b. So
        // rawA=(18a+4b-12a-4b)/6=a and rawB=(18a+6b-18a-4b)/2=b. Example: x³-6x²+11x-6 gives f0=-6
        // and f(1)=f(2)=f(3)=0, then diff1=6, diff2=6, diff3=-6, secondDiff=-6, rawA=1, rawB=-6
        // and c=6-1+6=11.
        double diff3 = value3.getValue() - f0 - diff2 - diff1;
        double secondDiff = diff2 - diff1 * 2.0;
        double rawA = (diff3 - secondDiff * 2.0) / 6.0;
        double rawB = (secondDiff * 3.0 - diff3) / 2.0;
        // Each coefficient is first rounded by roundSignificant to shed noise from the
        // differences. When toFraction finds a short fraction, the coefficient is replaced by
        // numerator/denominator, so 0.33333333333333 becomes 1/3 as computed in double.
        double cA = roundSignificant(rawA);
        double cB = roundSignificant(rawB);
        double cC = roundSignificant(diff1 - rawA - rawB);
        double cD = roundSignificant(f0);
        if (toFraction(cA, numerator, denominator) == 1) {
            cA = numerator.value / denominator.value;
        }
        if (toFraction(cB, numerator, denominator) == 1) {
            cB = numerator.value / denominator.value;
        }
        if (toFraction(cC, numerator, denominator) == 1) {
            cC = numerator.value / denominator.value;
        }
        if (toFraction(cD, numerator, denominator) == 1) {
            cD = numerator.value / denominator.value;
        }
        double magnitude;
        // Coefficients below 1e-6 in magnitude are forced to zero and count as magnitude 1, so a
        // vanished term does not inflate the conditioning ratio.
        if ((magnitude = absRounded(cA)) < 1e-06) {
            magnitude = 1.0;
            cA = 0.0;
        }
        double minMagnitude = magnitude;
        if ((magnitude = absRounded(cB)) < 1e-06) {
            magnitude = 1.0;
            cB = 0.0;
        }
        double maxMagnitude = magnitude;
        // minMagnitude and maxMagnitude track the smallest and largest coefficient magnitudes seen
        // so far.
        if (!(maxMagnitude > minMagnitude)) {
            maxMagnitude = minMagnitude;
        }
        if (magnitude < minMagnitude) {
            minMagnitude = magnitude;
        }
        if ((magnitude = absRounded(cC)) < 1e-06) {
            magnitude = 1.0;
            cC = 0.0;
        }
        if (magnitude > maxMagnitude) {
            maxMagnitude = magnitude;
        }
        if (magnitude < minMagnitude) {
            minMagnitude = magnitude;
        }
        // The constant term is replaced by 1 only when exactly zero and is never forced to zero,
        // so a tiny nonzero d still enters the ratio at its own size.
        if ((magnitude = absRounded(cD)) == 0.0) {
            magnitude = 1.0;
        }
        double largest = magnitude > maxMagnitude ? magnitude : maxMagnitude;
        double smallest = magnitude < minMagnitude ? magnitude : minMagnitude;
        int count;
        // Rejects the fit when the leading coefficient vanished, so the function is not cubic, or
        // when the largest and smallest magnitudes differ by more than 1e12. Count 0 then skips
        // all verification.
        if (absRounded(cA) < 1e-06 || largest / smallest > 1E12) {
            count = 0;
        } else {
            // The fitted coefficients are recorded before solving. solveCubicRoots also writes
            // discriminant and cubicRatio into the same state.
            state.a = cA;
            state.b = cB;
            state.c = cC;
            state.d = cD;
            count = solveCubicRoots(cA, cB, cC, cD, root1, root2, root2Imag, root3, root3Imag);
            // Roots within 1e-13 of zero are snapped to 0.0, so the 1e-8 tolerance floor below
            // applies to them.
            if (absRounded(root1.value) < 1e-13) {
                root1.value = 0.0;
            }
            if (absRounded(root2.value) < 1e-13) {
                root2.value = 0.0;
            }
            if (absRounded(root3.value) < 1e-13) {
                root3.value = 0.0;
            }
        }
        // Each candidate real root is confirmed by running newtonSolve from it toward f=0. A true
        // root barely moves, while a failed run returns a point 10.02 away. The tolerance is 0.1%
        // of the root, e.g. 0.003 for root 3, or 1e-8 when the root is zero.
        if (count > 0) {
            // A single distinct root that survives becomes result 1. Otherwise count drops to 0.
            if (count == 1) {
                double solved = newtonSolve(fn, arg, eqn, root1.value, 0.0);
                double tolerance = absRounded(root1.value * 0.001);
                if (tolerance < 1e-305) {
                    tolerance = 1e-08;
                }
                if (absRounded(root1.value - solved) < tolerance) {
                    state.result = 1;
                    state.root1Real = root1.value;
                    count = 1;
                } else {
                    count = 0;
                }
            } else if (count == 2) {
                double solved = newtonSolve(fn, arg, eqn, root1.value, 0.0);
                double tolerance = absRounded(root1.value * 0.001);
                if (tolerance < 1e-305) {
                    tolerance = 1e-08;
                }
                if (absRounded(root1.value - solved) < tolerance) {
                    state.result = -1;
                    state.root1Real = root1.value;
                    count = -1;
                } else {
                    count = 0;
                }
                double solved2 = newtonSolve(fn, arg, eqn, root2.value, 0.0);
                double tolerance2 = absRounded(root2.value * 0.001);
                if (tolerance2 < 1e-305) {
                    tolerance2 = 1e-08;
                }
                if (absRounded(root2.value - solved2) < tolerance2) {
                    if (count == -1) {
                        state.result = 2;
                        state.root2Real = root2.value;
                        count = 2;
                    } else if (count == 0) {
                        state.result = -1;
                        state.root1Real = root2.value;
                        count = -1;
                    }
                }
            } else if (count == 3) {
                double solved = newtonSolve(fn, arg, eqn, root1.value, 0.0);
                double tolerance = absRounded(root1.value * 0.001);
                if (tolerance < 1e-305) {
                    tolerance = 1e-08;
                }
                if (absRounded(root1.value - solved) < tolerance) {
                    state.result = -1;
                    state.root1Real = root1.value;
                    count = -1;
                } else {
                    count = 0;
                }
                double imag = root2Imag.value;
                if (imag == 0.0) {
                    double solved2 = newtonSolve(fn, arg, eqn, root2.value, 0.0);
                    double tolerance2 = absRounded(root2.value * 0.001);
                    if (tolerance2 < 1e-305) {
                        tolerance2 = 1e-08;
                    }
                    if (absRounded(root2.value - solved2) < tolerance2) {
                        if (count == -1) {
                            state.result = -2;
                            state.root2Real = root2.value;
                            count = -2;
                        } else if (count == 0) {
                            state.result = -1;
                            state.root1Real = root2.value;
                            count = -1;
                        }
                    }
                    double solved3 = newtonSolve(fn, arg, eqn, root3.value, 0.0);
                    double tolerance3 = absRounded(root3.value * 0.001);
                    if (tolerance3 < 1e-305) {
                        tolerance3 = 1e-08;
                    }
                    if (absRounded(root3.value - solved3) < tolerance3) {
                        if (count != -2) {
                            if (count == -1) {
                                state.result = -2;
                                state.root2Real = root3.value;
                                count = -2;
                            } else if (count == 0) {
                                state.result = -1;
                                state.root1Real = root3.value;
                                count = -1;
                            }
                        } else {
                            state.result = 3;
                            state.root3Real = root3.value;
                            count = 3;
                        }
                    }
                } else if (count == -1) {
                    state.result = 3;
                    state.root2Real = root2.value;
                    state.root2Imag = imag;
                    state.root3Real = root3.value;
                    state.root3Imag = root3Imag.value;
                    count = 3;
                }
            }
        }
        // Only positive counts reach the model check. Newton starts at each test point, targeting
        // the fitted cubic's value there, so a callback equal to the cubic has zero residual and
        // does not move. A move beyond 0.1% of the point (1e-8 at the point 0.0) negates both
        // count and state.result, turning 3 into -3.
        if (count > 0) {
            // the fitted cubic must agree with the function at every test point
            for (int i = 0; i < 30; i++) {
                double point = quadraturePoints[i];
                root1.value = point;
                double solved = newtonSolve(fn, arg, eqn, point,
                        cA * point * point * point + cB * point * point + cC * point + cD);
                // root1 is reused here only as the holder for the current test point.
                double deviation = absRounded(root1.value - solved);
                double tolerance = absRounded(root1.value * 0.001);
                if (tolerance < 1e-305) {
                    tolerance = 1e-08;
                }
                if (deviation > tolerance) {
                    count = -count;
                    state.result = -state.result;
                    return count;
                }
            }
            return count;
        }
        return count;
    }

    /* Two linear equations in x and y, coefficients found by probing the expressions */
    public static int solveSystemTwo(CUtility.ArrayCallback fn, Object arg, Object arg2, String name1, String name2,
            SolverState iterationState) {
        // Each array holds one equation as {x coefficient, y coefficient, right-hand side}, the
        // layout solveLinearPairValues expects.
        double[] coefficient_1 = {0.0, 0.0, 0.0};
        double[] coefficient_2 = {0.0, 0.0, 0.0};
        // The callback receives these two names, x and y each wrapped in U+200A hair spaces, and
        // temp supplies their values in the same order.
        String[] inputs = {"\u200ax\u200a", "\u200ay\u200a"};
        Complex[] temp = {new Complex(0.0, 0.0), new Complex(0.0, 0.0)};
        MutableDouble x1 = new MutableDouble(0.0);
        MutableDouble x2 = new MutableDouble(0.0);
        MutableDouble numerator = new MutableDouble(0.0);
        MutableDouble denominator = new MutableDouble(0.0);
        state = iterationState;
        iterationState.reset();
        temp[0] = new Complex(0.0, 0.0);
        temp[1] = new Complex(0.0, 0.0);
        // Each equation is evaluated at (0,0), (1,0) and (0,1). The first value is its constant,
        // and the other two minus that constant are its x and y coefficients. Example: x+2y-5
        // gives constant1=-5, num1=1 and num2=2. Any failed probe stores its code and returns 0.
        CalcResult.RealResult value = fn.evaluate(arg, inputs, temp, null);
        if (value.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = value.getErrorCode();
            return 0;
        }
        double constant1 = value.getValue();
        temp[0] = new Complex(1.0, 0.0);
        CalcResult.RealResult v = fn.evaluate(arg, inputs, temp, null);
        if (v.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = v.getErrorCode();
            return 0;
        }
        double num1 = v.getValue() - constant1;
        // Entries are reset between probes so only one variable is 1 at a time.
        temp[0] = new Complex(0.0, 0.0);
        temp[1] = new Complex(1.0, 0.0);
        CalcResult.RealResult v1 = fn.evaluate(arg, inputs, temp, null);
        if (v1.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = v1.getErrorCode();
            return 0;
        }
        double num2 = v1.getValue() - constant1;
        temp[1] = new Complex(0.0, 0.0);
        CalcResult.RealResult v2 = fn.evaluate(arg2, inputs, temp, null);
        if (v2.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = v2.getErrorCode();
            return 0;
        }
        double constant2 = v2.getValue();
        temp[0] = new Complex(1.0, 0.0);
        CalcResult.RealResult v3 = fn.evaluate(arg2, inputs, temp, null);
        if (v3.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = v3.getErrorCode();
            return 0;
        }
        double num3 = v3.getValue() - constant2;
        temp[0] = new Complex(0.0, 0.0);
        temp[1] = new Complex(1.0, 0.0);
        CalcResult.RealResult v4 = fn.evaluate(arg2, inputs, temp, null);
        if (v4.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = v4.getErrorCode();
            return 0;
        }
        double num4 = v4.getValue() - constant2;
        // These det variables hold coefficients, not determinants. det1 and det3 are the x and y
        // coefficients of the first equation, det2 and det4 those of the second, and det5 and det6
        // the constants. Each is rounded and snapped to a short fraction as in the cubic fit.
        double det1 = roundSignificant(num1);
        double det2 = roundSignificant(num3);
        double det3 = roundSignificant(num2);
        double det4 = roundSignificant(num4);
        double det5 = roundSignificant(constant1);
        double det6 = roundSignificant(constant2);
        if (toFraction(det1, numerator, denominator) == 1) det1 = numerator.value / denominator.value;
        if (toFraction(det2, numerator, denominator) == 1) det2 = numerator.value / denominator.value;
        if (toFraction(det3, numerator, denominator) == 1) det3 = numerator.value / denominator.value;
        if (toFraction(det4, numerator, denominator) == 1) det4 = numerator.value / denominator.value;
        if (toFraction(det5, numerator, denominator) == 1) det5 = numerator.value / denominator.value;
        if (toFraction(det6, numerator, denominator) == 1) det6 = numerator.value / denominator.value;

        // Conditioning per equation: coefficients below 1e-6 become zero with magnitude 1, and a
        // zero constant counts as 1. ratio1 is the largest over the smallest magnitude among x
        // coefficient, y coefficient and constant. Example: 2x+0.5y-8 gives magnitudes 2, 0.5 and
        // 8, so ratio1=16.
        double m1 = absRounded(det1);
        if (m1 < 1e-06) {
            m1 = 1.0;
            det1 = 0.0;
        }
        double m2 = absRounded(det3);
        if (m2 < 1e-06) {
            det3 = 0.0;
            m2 = 1.0;
        }
        double relDif1;
        if (m2 > m1) {
            relDif1 = m2;
        } else {
            relDif1 = m1;
        }
        if (m2 < m1) {
            m1 = m2;
        }
        double m3 = absRounded(det5);
        if (m3 == 0.0) {
            m3 = 1.0;
        }
        double ratio1 = (m3 > relDif1 ? m3 : relDif1) / (m3 < m1 ? m3 : m1);
        double m4 = absRounded(det2);
        if (m4 < 1e-06) {
            det2 = 0.0;
            m4 = 1.0;
        }
        double m5 = absRounded(det4);
        if (m5 < 1e-06) {
            m5 = 1.0;
            det4 = 0.0;
        }
        double relDif2;
        if (m5 > m4) {
            relDif2 = m5;
        } else {
            relDif2 = m4;
        }
        if (m5 < m4) {
            m4 = m5;
        }
        double m6 = absRounded(det6);
        if (m6 == 0.0) {
            m6 = 1.0;
        }
        double ratio2 = (m6 > relDif2 ? m6 : relDif2) / (m6 < m4 ? m6 : m4);
        int ret;
        // If the worse of the two ratios exceeds 1e12, the system is rejected with 0.
        if ((ratio2 > ratio1 ? ratio2 : ratio1) > 1E12) {
            ret = 0;
        } else {
            // Constants move to the right-hand side with a sign flip, turning a x + b y + c = 0
            // into a x + b y = -c. The same matrix is mirrored into state.
            coefficient_1[0] = det1;
            coefficient_1[1] = det3;
            coefficient_1[2] = -det5;
            coefficient_2[0] = det2;
            coefficient_2[1] = det4;
            coefficient_2[2] = -det6;
            state.m11 = det1;
            state.m12 = det3;
            state.m13 = -det5;
            state.m21 = det2;
            state.m22 = det4;
            state.m23 = -det6;
            // ret is 1 for a nonzero determinant and 0 for a singular system.
            ret = solveLinearPairValues(coefficient_1, coefficient_2, x1, x2);
            if (absRounded(x1.value) < 1e-13) {
                x1.value = 0.0;
            }
            if (absRounded(x2.value) < 1e-13) {
                x2.value = 0.0;
            }
        }
        // Confirms the solution by running newtonSolveSystem on each equation, moving only x from
        // the solved point toward 0. An equation with a zero x coefficient cannot be corrected
        // through x and passes by using x itself.
        if (ret == 1) {
            temp[0] = new Complex(x1.value, 0.0);
            temp[1] = new Complex(x2.value, 0.0);
            double num10;
            if (det1 != 0.0 && det1 != -0.0) {
                num10 = newtonSolveSystem(fn, arg, inputs, temp, 0.0);
            } else {
                num10 = temp[0].getRealPart();
            }
            double num6 = det2 != 0.0 && det2 != -0.0 ? newtonSolveSystem(fn, arg2, inputs, temp, 0.0)
                    : temp[0].getRealPart();
            // The tolerance comes from x alone for both equations, since Newton moves only the
            // first variable.
            double tolerance = absRounded(temp[0].getRealPart() * 0.001);
            if (tolerance < 1e-305) {
                tolerance = 1e-08;
            }
            if (absRounded(num10 - temp[0].getRealPart()) < tolerance
                    && absRounded(num6 - temp[0].getRealPart()) < tolerance) {
                state.result = 1;
                state.solutionX = x1.value;
                state.solutionY = x2.value;
                ret = 1;
            } else {
                ret = 0;
            }
        }
        // Model check over 29 overlapping pairs of consecutive test points. The target is the
        // fitted form a x + b y + c at the pair, and Newton from the pair must stay at its first
        // point. Any mismatch sets result -1 and returns -1.
        if (ret == 1) {
            for (int i = 0; i < 29; i++) {
                temp[0] = new Complex(quadraturePoints[i], 0.0);
                temp[1] = new Complex(quadraturePoints[i + 1], 0.0);
                // x1 and x2 now hold the per-equation targets; the solved values were already
                // copied into state.
                x1.value = temp[0].getRealPart() * det1 + temp[1].getRealPart() * det3 + det5;
                x2.value = temp[0].getRealPart() * det2 + temp[1].getRealPart() * det4 + det6;
                double num10;
                // An equation whose extendedRangeFlags entry is 0 skips pairs starting at index 19
                // or later, by using the point itself as the Newton result.
                if (state.extendedRangeFlags[0] == 0 && i >= 19) {
                    num10 = temp[0].getRealPart();
                } else if (det1 != 0.0 && det1 != -0.0) {
                    num10 = newtonSolveSystem(fn, arg, inputs, temp, x1.value);
                } else {
                    num10 = temp[0].getRealPart();
                }
                double num6 = state.extendedRangeFlags[1] == 0 && i >= 19 ? temp[0].getRealPart()
                        : det2 != 0.0 && det2 != -0.0 ? newtonSolveSystem(fn, arg2, inputs, temp, x2.value)
                        : temp[0].getRealPart();
                double tolerance = absRounded(temp[0].getRealPart() * 0.001);
                if (tolerance < 1e-305) {
                    tolerance = 1e-08;
                }
                if (absRounded(num10 - temp[0].getRealPart()) > tolerance
                        || absRounded(num6 - temp[0].getRealPart()) > tolerance) {
                    state.result = -1;
                    return -1;
                }
            }
        }
        return ret;
    }

    /* Three linear equations, coefficients found by probing the expressions */
    public static int solveSystemThree(CUtility.ArrayCallback fn, Object arg, Object arg2, Object arg3, String name1,
            String name2, String name3, SolverState iterationState) {
        double[] coefficient_1 = {0.0, 0.0, 0.0, 0.0};
        double[] coefficient_2 = {0.0, 0.0, 0.0, 0.0};
        double[] coefficient_3 = {0.0, 0.0, 0.0, 0.0};
        // Here the callback receives the caller's three names, with temp holding their values in
        // the same order.
        String[] inputs = {name1, name2, name3};
        Complex[] temp = new Complex[3];
        Complex zero = Complex.ZERO;
        temp[0] = zero;
        temp[1] = zero;
        temp[2] = zero;
        MutableDouble x1 = new MutableDouble(0.0);
        MutableDouble x2 = new MutableDouble(0.0);
        MutableDouble x3 = new MutableDouble(0.0);
        MutableDouble numerator = new MutableDouble(0.0);
        MutableDouble denominator = new MutableDouble(0.0);
        state = iterationState;
        iterationState.reset();
        Complex zero1 = Complex.ZERO;
        temp[0] = zero1;
        temp[1] = zero1;
        temp[2] = zero1;
        // Twelve probes: each equation at the origin for its constant, then with one variable set
        // to 1 for each coefficient. Any failure stores its code and returns 0.
        CalcResult.RealResult value = fn.evaluate(arg, inputs, temp, null);
        if (value.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = value.getErrorCode();
            return 0;
        }
        double constant1 = value.getValue();
        temp[0] = new Complex(1.0, 0.0);
        CalcResult.RealResult v1 = fn.evaluate(arg, inputs, temp, null);
        if (v1.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = v1.getErrorCode();
            return 0;
        }
        double num1 = v1.getValue() - constant1;
        temp[0] = new Complex(0.0, 0.0);
        temp[1] = new Complex(1.0, 0.0);
        CalcResult.RealResult v2 = fn.evaluate(arg, inputs, temp, null);
        if (v2.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = v2.getErrorCode();
            return 0;
        }
        double num2 = v2.getValue() - constant1;
        temp[1] = new Complex(0.0, 0.0);
        temp[2] = new Complex(1.0, 0.0);
        CalcResult.RealResult v3 = fn.evaluate(arg, inputs, temp, null);
        if (v3.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = v3.getErrorCode();
            return 0;
        }
        double num3 = v3.getValue() - constant1;
        temp[2] = new Complex(0.0, 0.0);
        CalcResult.RealResult v4 = fn.evaluate(arg2, inputs, temp, null);
        if (v4.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = v4.getErrorCode();
            return 0;
        }
        double constant2 = v4.getValue();
        temp[0] = new Complex(1.0, 0.0);
        CalcResult.RealResult v5 = fn.evaluate(arg2, inputs, temp, null);
        if (v5.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = v5.getErrorCode();
            return 0;
        }
        double num4 = v5.getValue() - constant2;
        temp[0] = new Complex(0.0, 0.0);
        temp[1] = new Complex(1.0, 0.0);
        CalcResult.RealResult v6 = fn.evaluate(arg2, inputs, temp, null);
        if (v6.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = v6.getErrorCode();
            return 0;
        }
        double num5 = v6.getValue() - constant2;
        temp[1] = new Complex(0.0, 0.0);
        temp[2] = new Complex(1.0, 0.0);
        CalcResult.RealResult v7 = fn.evaluate(arg2, inputs, temp, null);
        if (v7.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = v7.getErrorCode();
            return 0;
        }
        double num6 = v7.getValue() - constant2;
        temp[2] = new Complex(0.0, 0.0);
        CalcResult.RealResult v8 = fn.evaluate(arg3, inputs, temp, null);
        if (v8.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = v8.getErrorCode();
            return 0;
        }
        double constant3 = v8.getValue();
        temp[0] = new Complex(1.0, 0.0);
        CalcResult.RealResult v9 = fn.evaluate(arg3, inputs, temp, null);
        if (v9.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = v9.getErrorCode();
            return 0;
        }
        double num7 = v9.getValue() - constant3;
        temp[0] = new Complex(0.0, 0.0);
        temp[1] = new Complex(1.0, 0.0);
        CalcResult.RealResult v10 = fn.evaluate(arg3, inputs, temp, null);
        if (v10.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = v10.getErrorCode();
            return 0;
        }
        double num8 = v10.getValue() - constant3;
        temp[1] = new Complex(0.0, 0.0);
        temp[2] = new Complex(1.0, 0.0);
        CalcResult.RealResult v11 = fn.evaluate(arg3, inputs, temp, null);
        if (v11.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = v11.getErrorCode();
            return 0;
        }
        double num9 = v11.getValue() - constant3;
        // Reordered by column: det1 to det3 are the first-variable coefficients of equations 1 to
        // 3, det4 to det6 the second, det7 to det9 the third, and det10 to det12 the constants.
        double det1 = roundSignificant(num1);
        double det2 = roundSignificant(num4);
        double det3 = roundSignificant(num7);
        double det4 = roundSignificant(num2);
        double det5 = roundSignificant(num5);
        double det6 = roundSignificant(num8);
        double det7 = roundSignificant(num3);
        double det8 = roundSignificant(num6);
        double det9 = roundSignificant(num9);
        double det10 = roundSignificant(constant1);
        double det11 = roundSignificant(constant2);
        double det12 = roundSignificant(constant3);

        if (toFraction(det1, numerator, denominator) == 1) det1 = numerator.value / denominator.value;
        if (toFraction(det2, numerator, denominator) == 1) det2 = numerator.value / denominator.value;
        if (toFraction(det3, numerator, denominator) == 1) det3 = numerator.value / denominator.value;
        if (toFraction(det4, numerator, denominator) == 1) det4 = numerator.value / denominator.value;
        if (toFraction(det5, numerator, denominator) == 1) det5 = numerator.value / denominator.value;
        if (toFraction(det6, numerator, denominator) == 1) det6 = numerator.value / denominator.value;
        if (toFraction(det7, numerator, denominator) == 1) det7 = numerator.value / denominator.value;
        if (toFraction(det8, numerator, denominator) == 1) det8 = numerator.value / denominator.value;
        if (toFraction(det9, numerator, denominator) == 1) det9 = numerator.value / denominator.value;
        if (toFraction(det10, numerator, denominator) == 1) det10 = numerator.value / denominator.value;
        if (toFraction(det11, numerator, denominator) == 1) det11 = numerator.value / denominator.value;
        if (toFraction(det12, numerator, denominator) == 1) det12 = numerator.value / denominator.value;

        // Same conditioning as the two-variable case, now over three coefficients plus the
        // constant per equation. ratio1 ends as the worst of the first two equations, and the
        // third is folded in at the final comparison.
        double m1 = absRounded(det1);
        if (m1 < 1e-06) {
            m1 = 1.0;
            det1 = 0.0;
        }
        double m2 = absRounded(det4);
        if (m2 < 1e-06) {
            det4 = 0.0;
            m2 = 1.0;
        }
        double relDif1;
        if (m2 > m1) {
            relDif1 = m2;
        } else {
            relDif1 = m1;
        }
        if (m2 < m1) {
            m1 = m2;
        }
        double m3 = absRounded(det7);
        if (m3 < 1e-06) {
            det7 = 0.0;
            m3 = 1.0;
        }
        if (m3 > relDif1) {
            relDif1 = m3;
        }
        if (m3 < m1) {
            m1 = m3;
        }
        double m4 = absRounded(det10);
        if (m4 == 0.0) {
            m4 = 1.0;
        }
        double ratio1 = (m4 > relDif1 ? m4 : relDif1) / (m4 < m1 ? m4 : m1);

        double m5 = absRounded(det2);
        if (m5 < 1e-06) {
            m5 = 1.0;
            det2 = 0.0;
        }
        double m6 = absRounded(det5);
        if (m6 < 1e-06) {
            m6 = 1.0;
            det5 = 0.0;
        }
        double relDif2;
        if (m6 > m5) {
            relDif2 = m6;
        } else {
            relDif2 = m5;
        }
        if (m6 < m5) {
            m5 = m6;
        }
        double m7 = absRounded(det8);
        if (m7 < 1e-06) {
            m7 = 1.0;
            det8 = 0.0;
        }
        if (m7 > relDif2) {
            relDif2 = m7;
        }
        if (m7 < m5) {
            m5 = m7;
        }
        double m8 = absRounded(det11);
        if (m8 == 0.0) {
            m8 = 1.0;
        }
        double ratio2 = (m8 > relDif2 ? m8 : relDif2) / (m8 < m5 ? m8 : m5);
        if (ratio2 > ratio1) {
            ratio1 = ratio2;
        }

        double m9 = absRounded(det3);
        if (m9 < 1e-06) {
            m9 = 1.0;
            det3 = 0.0;
        }
        double m10 = absRounded(det6);
        if (m10 < 1e-06) {
            m10 = 1.0;
            det6 = 0.0;
        }
        double relDif3;
        if (m10 > m9) {
            relDif3 = m10;
        } else {
            relDif3 = m9;
        }
        if (m10 < m9) {
            m9 = m10;
        }
        double m11 = absRounded(det9);
        if (m11 < 1e-06) {
            m11 = 1.0;
            det9 = 0.0;
        }
        if (m11 > relDif3) {
            relDif3 = m11;
        }
        if (m11 < m9) {
            m9 = m11;
        }
        double m12 = absRounded(det12);
        if (m12 == 0.0) {
            m12 = 1.0;
        }
        double ratio3 = (m12 > relDif3 ? m12 : relDif3) / (m12 < m9 ? m12 : m9);
        int ret;
        if ((ratio3 > ratio1 ? ratio3 : ratio1) > 1E12) {
            ret = 0;
        } else {
            // Rows become {coefficients..., -constant} for solveLinearTripleValues and are
            // mirrored into state.m11 to m34.
            coefficient_1[0] = det1;
            coefficient_1[1] = det4;
            coefficient_1[2] = det7;
            coefficient_1[3] = -det10;
            coefficient_2[0] = det2;
            coefficient_2[1] = det5;
            coefficient_2[2] = det8;
            coefficient_2[3] = -det11;
            coefficient_3[0] = det3;
            coefficient_3[1] = det6;
            coefficient_3[2] = det9;
            coefficient_3[3] = -det12;
            state.m11 = det1;
            state.m12 = det4;
            state.m13 = det7;
            state.m14 = -det10;
            state.m21 = det2;
            state.m22 = det5;
            state.m23 = det8;
            state.m24 = -det11;
            state.m31 = det3;
            state.m32 = det6;
            state.m33 = det9;
            state.m34 = -det12;
            // Returns 1 unless the rounded determinant magnitude is at most 1e-305.
            ret = solveLinearTripleValues(coefficient_1, coefficient_2, coefficient_3, x1, x2, x3);
            if (absRounded(x1.value) < 1e-13) {
                x1.value = 0.0;
            }
            if (absRounded(x2.value) < 1e-13) {
                x2.value = 0.0;
            }
            if (absRounded(x3.value) < 1e-13) {
                x3.value = 0.0;
            }
        }
        // Newton on the first variable for each equation from the solved point. Equations whose
        // first-variable coefficient is zero pass by using that variable's value unchanged.
        if (ret == 1) {
            temp[0] = new Complex(x1.value, 0.0);
            temp[1] = new Complex(x2.value, 0.0);
            temp[2] = new Complex(x3.value, 0.0);
            double lastValue;
            if (det1 != 0.0 && det1 != -0.0) {
                lastValue = newtonSolveSystem(fn, arg, inputs, temp, 0.0);
            } else {
                lastValue = temp[0].getRealPart();
            }
            double curValue;
            if (det2 != 0.0 && det2 != -0.0) {
                curValue = newtonSolveSystem(fn, arg2, inputs, temp, 0.0);
            } else {
                curValue = temp[0].getRealPart();
            }
            double nextValue = det3 != 0.0 && det3 != -0.0 ? newtonSolveSystem(fn, arg3, inputs, temp, 0.0)
                    : temp[0].getRealPart();
            double tolerance = absRounded(temp[0].getRealPart() * 0.001);
            if (tolerance < 1e-305) {
                tolerance = 1e-08;
            }
            if (absRounded(lastValue - temp[0].getRealPart()) < tolerance
                    && absRounded(curValue - temp[0].getRealPart()) < tolerance
                    && absRounded(nextValue - temp[0].getRealPart()) < tolerance) {
                state.result = 1;
                state.solutionX = x1.value;
                state.solutionY = x2.value;
                state.solutionZ = x3.value;
                ret = 1;
            } else {
                ret = 0;
            }
        }
        // Model check over 28 overlapping triples of consecutive test points. Per equation, an
        // extendedRangeFlags entry of 0 skips triples from index 19 on. Any mismatch sets result
        // -1 and returns -1.
        if (ret == 1) {
            for (int i = 0; i < 28; i++) {
                temp[0] = new Complex(quadraturePoints[i], 0.0);
                temp[1] = new Complex(quadraturePoints[i + 1], 0.0);
                temp[2] = new Complex(quadraturePoints[i + 2], 0.0);
                x1.value = temp[0].getRealPart() * det1 + temp[1].getRealPart() * det4
                        + temp[2].getRealPart() * det7 + det10;
                x2.value = temp[0].getRealPart() * det2 + temp[1].getRealPart() * det5
                        + det8 * temp[2].getRealPart() + det11;
                x3.value = temp[0].getRealPart() * det3 + det6 * temp[1].getRealPart()
                        + det9 * temp[2].getRealPart() + det12;
                double lastValue;
                if (iterationState.extendedRangeFlags[0] == 0 && i >= 19) {
                    lastValue = temp[0].getRealPart();
                } else if (det1 != 0.0 && det1 != -0.0) {
                    lastValue = newtonSolveSystem(fn, arg, inputs, temp, x1.value);
                } else {
                    lastValue = temp[0].getRealPart();
                }
                double curValue = iterationState.extendedRangeFlags[1] == 0 && i >= 19 ? temp[0].getRealPart()
                        : det2 != 0.0 && det2 != -0.0 ? newtonSolveSystem(fn, arg2, inputs, temp, x2.value)
                        : temp[0].getRealPart();
                double nextValue = iterationState.extendedRangeFlags[2] == 0 && i >= 19 ? temp[0].getRealPart()
                        : det3 != 0.0 && det3 != -0.0 ? newtonSolveSystem(fn, arg3, inputs, temp, x3.value)
                        : temp[0].getRealPart();
                double tolerance = absRounded(temp[0].getRealPart() * 0.001);
                if (tolerance < 1e-305) {
                    tolerance = 1e-08;
                }
                if (absRounded(lastValue - temp[0].getRealPart()) > tolerance
                        || absRounded(curValue - temp[0].getRealPart()) > tolerance
                        || absRounded(nextValue - temp[0].getRealPart()) > tolerance) {
                    state.result = -1;
                    return -1;
                }
            }
        }
        return ret;
    }

    /* The arrays are matrix columns; dim is 2 or 3 */
    public static double determinant(double[] matrix_1, double[] matrix_2, double[] matrix_3, int dim) {
        // For dim 2 only the first two columns are read and the third argument is ignored; dim 3
        // expands by the rule of Sarrus. Any other dim returns 0.0. Example, dim 2 with columns
        // {1,1} and {1,-1}: 1*(-1)-1*1=-2.
        double dp = dim == 2 ? matrix_1[0] * matrix_2[1] - matrix_1[1] * matrix_2[0] : 0.0;
        return dim == 3
                ? matrix_1[0] * matrix_2[1] * matrix_3[2] + matrix_2[0] * matrix_3[1] * matrix_1[2]
                + matrix_3[0] * matrix_1[1] * matrix_2[2] - matrix_1[0] * matrix_3[1] * matrix_2[2]
                - matrix_2[0] * matrix_1[1] * matrix_3[2] - matrix_3[0] * matrix_2[1] * matrix_1[2] : dp;
    }

    /**
     * Solves a x + b y = c from rows {a, b, c} into a fresh SolverState that also becomes the
     * shared static state. result is the 1 or 0 from solveLinearPairValues.
     */
    public static SolverState solveLinearPair(double[] p1, double[] p2) {
        (state = new SolverState()).reset();
        state.m11 = p1[0];
        state.m12 = p1[1];
        state.m13 = p1[2];
        state.m21 = p2[0];
        state.m22 = p2[1];
        state.m23 = p2[2];
        MutableDouble x = new MutableDouble(0.0);
        MutableDouble y = new MutableDouble(0.0);
        state.result = solveLinearPairValues(p1, p2, x, y);
        state.solutionX = x.value;
        state.solutionY = y.value;
        return state;
    }

    /* Cramer's rule for two equations */
    public static int solveLinearPairValues(double[] coefficients_1, double[] coefficients_2, MutableDouble outer,
            MutableDouble inner) {
        // temp1 and temp2 are the x and y coefficient columns and temp3 the right-hand sides;
        // Cramer's rule swaps temp3 into one column at a time. Example: x+y=3 and x-y=1 give
        // det=-2, detX=3*(-1)-1*1=-4 and detY=1*1-1*3=-2, so x=2 and y=1.
        double[] temp1 = {0.0, 0.0};
        double[] temp2 = {0.0, 0.0};
        double[] temp3 = {0.0, 0.0};
        temp1[0] = coefficients_1[0];
        temp1[1] = coefficients_2[0];
        temp2[0] = coefficients_1[1];
        temp2[1] = coefficients_2[1];
        temp3[0] = coefficients_1[2];
        temp3[1] = coefficients_2[2];

        // The third column argument is ignored for dim 2; temp2 is passed only to fill it.
        double det = determinant(temp1, temp2, temp2, 2);
        double detX = determinant(temp3, temp2, temp2, 2);
        double detY = determinant(temp1, temp3, temp2, 2);

        // The division happens before the singularity test. With det 0 the outputs hold non-finite
        // values, or 0.0 once rounding is on, while the return is 0.
        outer.value = detX / det;
        inner.value = detY / det;

        if (roundResults == 1) {
            outer.value = roundSignificant(outer.value);
            inner.value = roundSignificant(inner.value);
        }

        state.det = det;
        state.detX = detX;
        state.detY = detY;

        // Singularity here is an exact zero test, unlike the 1e-305 threshold of the
        // three-variable version.
        if (det != 0.0 && det != -0.0) {
            return 1;
        }
        return 0;
    }

    /**
     * Three-equation counterpart of solveLinearPair: rows {a, b, c, d} mean a x + b y + c z = d.
     * They are copied into a fresh shared state before solving.
     */
    public static SolverState solveLinearTriple(double[] p1, double[] p2, double[] p3) {
        (state = new SolverState()).reset();
        state.m11 = p1[0];
        state.m12 = p1[1];
        state.m13 = p1[2];
        state.m14 = p1[3];
        state.m21 = p2[0];
        state.m22 = p2[1];
        state.m23 = p2[2];
        state.m24 = p2[3];
        state.m31 = p3[0];
        state.m32 = p3[1];
        state.m33 = p3[2];
        state.m34 = p3[3];
        MutableDouble x = new MutableDouble(0.0);
        MutableDouble y = new MutableDouble(0.0);
        MutableDouble z = new MutableDouble(0.0);
        state.result = solveLinearTripleValues(p1, p2, p3, x, y, z);
        state.solutionX = x.value;
        state.solutionY = y.value;
        state.solutionZ = z.value;
        return state;
    }

    /* Cramer's rule for three equations */
    public static int solveLinearTripleValues(double[] coefficients_1, double[] coefficients_2,
            double[] coefficients_3, MutableDouble x7, MutableDouble y7, MutableDouble z7) {
        // temp1 to temp3 are the coefficient columns and temp4 the right-hand sides; each of det2
        // to det4 swaps temp4 into one column.
        double[] temp1 = {0.0, 0.0, 0.0};
        double[] temp2 = {0.0, 0.0, 0.0};
        double[] temp3 = {0.0, 0.0, 0.0};
        double[] temp4 = {0.0, 0.0, 0.0};
        temp1[0] = coefficients_1[0];
        temp1[1] = coefficients_2[0];
        temp1[2] = coefficients_3[0];
        temp2[0] = coefficients_1[1];
        temp2[1] = coefficients_2[1];
        temp2[2] = coefficients_3[1];
        temp3[0] = coefficients_1[2];
        temp3[1] = coefficients_2[2];
        temp3[2] = coefficients_3[2];
        temp4[0] = coefficients_1[3];
        temp4[1] = coefficients_2[3];
        temp4[2] = coefficients_3[3];

        double det = determinant(temp1, temp2, temp3, 3);
        double det2 = determinant(temp4, temp2, temp3, 3);
        double det3 = determinant(temp1, temp4, temp3, 3);
        double det4 = determinant(temp1, temp2, temp4, 3);

        // As in the two-variable case, the quotients are formed before the determinant is tested.
        x7.value = det2 / det;
        y7.value = det3 / det;
        z7.value = det4 / det;

        if (roundResults == 1) {
            x7.value = roundSignificant(x7.value);
            y7.value = roundSignificant(y7.value);
            z7.value = roundSignificant(z7.value);
        }

        state.det = det;
        state.detX = det2;
        state.detY = det3;
        state.detZ = det4;

        // A determinant whose rounded magnitude is at most 1e-305 counts as singular.
        if (absRounded(det) <= 1e-305) {
            return 0;
        }
        return 1;
    }

    /**
     * Many thresholds in the solvers compare against this value, so turning roundResults on also
     * changes which values count as zero.
     */
    public static double absRounded(double x) {
        double y = Math.abs(x);
        return roundResults != 0 ? roundSignificant(y) : y;
    }

    /**
     * Converts the Math.acos result by 180/π for angleMode 0 and by 200/π for angleMode 2. An
     * argument outside [-1, 1] yields NaN, which becomes 0.0 when rounding is on.
     */
    public static double arccos(double z) {
        double c8 = Math.acos(z);
        if (angleMode == 0) {
            c8 = c8 * 180.0 / Math.PI;
        } else if (angleMode == 2) {
            c8 = c8 * 200.0 / Math.PI;
        }
        return roundResults != 0 ? roundSignificant(c8) : c8;
    }

    /**
     * Converts from the current angle unit to radians first. Arguments whose rounded magnitude
     * exceeds 3.1415926535897934E08 are returned unchanged, without a cosine.
     */
    public static double cosAngle(double r) {
        if (angleMode == 0) {
            r = r * Math.PI / 180.0;
        } else if (angleMode == 2) {
            r = r * Math.PI / 200.0;
        }
        if (absRounded(r) > 3.1415926535897934E08) {
            return r;
        }
        // Reduces modulo 6.283185307179586 with Java's %, which keeps the sign of r. The four
        // listed remainders return exactly 0.0 instead of calling Math.cos.
        double h = r % 6.283185307179586;
        if (h != 1.5707963267948966 && h != 4.71238898038469 && h != -1.5707963267948966 && h != -4.71238898038469) {
            double cos = Math.cos(h);
            return roundResults != 0 ? roundSignificant(cos) : cos;
        }
        return 0.0;
    }

    /* Numeric derivative with respect to the first variable */
    public static double numericDerivative(CUtility.ArrayCallback fn, Object arg, String[] equationNames,
            Complex[] xVector, MutableInt outError) {
        // Differentiates with respect to xVector[0] only, with the other entries fixed. xVector[0]
        // is overwritten for each probe and set back to its original real value before the normal
        // return.
        double center = xVector[0].getRealPart();
        CalcResult.RealResult r0 = fn.evaluate(arg, equationNames, xVector, null);
        double f0 = r0.getValue();
        // A failed centre evaluation returns the current coordinate without setting outError.
        // newtonSolveSystem evaluates the same point and stops on error before calling here.
        if (r0.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            return xVector[0].getRealPart();
        }
        double plus1;
        // The near probes sit at center ±1e-8 and ±2e-8.
        xVector[0] = new Complex(plus1 = center + 1e-08, 0.0);
        CalcResult.RealResult r1 = fn.evaluate(arg, equationNames, xVector, null);
        double fPlus1 = r1.getValue();
        int errPlus1 = r1.getErrorCode();
        xVector[0] = new Complex(plus1 + 1e-08, 0.0);
        CalcResult.RealResult r2 = fn.evaluate(arg, equationNames, xVector, null);
        double fPlus2 = r2.getValue();
        int errPlus2 = r2.getErrorCode();
        double minus1;
        xVector[0] = new Complex(minus1 = center - 1e-08, 0.0);
        CalcResult.RealResult r3 = fn.evaluate(arg, equationNames, xVector, null);
        double fMinus1 = r3.getValue();
        int errMinus1 = r3.getErrorCode();
        xVector[0] = new Complex(minus1 - 1e-08, 0.0);
        CalcResult.RealResult r4 = fn.evaluate(arg, equationNames, xVector, null);
        double fMinus2 = r4.getValue();
        int errMinus2 = r4.getErrorCode();
        // dd starts as the one-sided backward three-point formula (3f0-4f(x-h)+f(x-2h))/(2h).
        // forward2 is its forward mirror, and backward1 and forward1 are simple two-point
        // differences, all kept as fallbacks.
        double threeF0 = 3.0 * f0;
        double dd = (threeF0 - fMinus1 * 4.0 + fMinus2) / 2e-08;
        double forward2 = (4.0 * fPlus1 - fPlus2 - threeF0) / 2e-08;
        double backward1 = (f0 - fMinus1) / 1e-08;
        double forward1 = (fPlus1 - f0) / 1e-08;
        // Error codes are summed and compared with zero, so this method treats code 0 as success.
        int forwardErrors = errPlus1 + errPlus2;
        int backwardErrors = errMinus1 + errMinus2;
        // With all four near probes valid, dd becomes the five-point central difference
        // (8f(x+h)-8f(x-h)+f(x-2h)-f(x+2h))/(12h) with h=1e-8, hence the divisor 1.2e-07.
        if (forwardErrors + errMinus1 + errMinus2 == 0) {
            dd = (fPlus1 * 8.0 - fMinus1 * 8.0 + fMinus2 - fPlus2) / 1.2000000000000002e-07;
        } else {
            // retry with a wider step
            double widePlus;
            xVector[0] = new Complex(widePlus = center + 4.10125e-08, 0.0);
            CalcResult.RealResult r5 = fn.evaluate(arg, equationNames, xVector, null);
            double fWidePlus1 = r5.getValue();
            int errWidePlus1 = r5.getErrorCode();
            xVector[0] = new Complex(widePlus + 4.10125e-08, 0.0);
            CalcResult.RealResult r6 = fn.evaluate(arg, equationNames, xVector, null);
            double fWidePlus2 = r6.getValue();
            int errWidePlus2 = r6.getErrorCode();
            double wideMinus;
            xVector[0] = new Complex(wideMinus = center - 4.10125e-08, 0.0);
            CalcResult.RealResult r7 = fn.evaluate(arg, equationNames, xVector, null);
            double fWideMinus1 = r7.getValue();
            int errWideMinus1 = r7.getErrorCode();
            xVector[0] = new Complex(wideMinus - 4.10125e-08, 0.0);
            CalcResult.RealResult r8 = fn.evaluate(arg, equationNames, xVector, null);
            double fWideMinus2 = r8.getValue();
            int errWideMinus2 = r8.getErrorCode();
            // The wider pass uses h=4.10125e-08, so 12h is 4.9215e-07. If it fails too: forward
            // three-point when both forward probes worked, the initial backward formula when only
            // backward probes worked, else a two-point difference on whichever near probe
            // succeeded.
            if (errWidePlus1 + errWidePlus2 + errWideMinus1 + errWideMinus2 == 0) {
                dd = (fWidePlus1 * 8.0 - fWideMinus1 * 8.0 + fWideMinus2 - fWidePlus2) / 4.9215e-07;
            } else if (forwardErrors == 0) {
                dd = forward2;
            } else if (backwardErrors != 0) {
                if (errPlus1 == 0) {
                    dd = forward1;
                } else if (errMinus1 == 0) {
                    dd = backward1;
                } else {
                    // When no near probe works, outError receives the first failing wide-step code
                    // in the order +h, +2h, -h, -2h.
                    if (errWidePlus1 != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                        outError.value = errWidePlus1;
                    } else if (errWidePlus2 != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                        outError.value = errWidePlus2;
                    } else if (errWideMinus1 != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                        outError.value = errWideMinus1;
                    } else if (errWideMinus2 != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                        outError.value = errWideMinus2;
                    }
                    dd = xVector[0].getRealPart();
                }
            }
        }
        // Restores the first variable so the caller's vector holds its starting value again.
        xVector[0] = new Complex(center, 0.0);
        return dd;
    }

    /* Numeric derivative of a single-variable function at x */
    public static double derivativeAt(CUtility.ValueCallback f, Object solver, String eqn, double p2, MutableInt error,
            double h, boolean isRigor, MutableInt errorFour) {
        // An h of 0 selects the default 1e-8. For |p2| above 1e5 both steps grow in proportion, so
        // p2=2e6 gives h=0.02 and h5 about 0.082.
        if (h == 0.0) {
            h = 1e-08;
        }
        if (Math.abs(p2) > 100000.0) {
            h *= Math.abs(p2);
        }
        double h5 = 4.10125e-08;
        if (Math.abs(p2) > 100000.0) {
            h5 = 4.10125e-08 * Math.abs(p2);
        }
        // keep the step relative for very small arguments
        double step = !isRigor && Math.abs(p2) < 1e-05 && p2 != 0.0 && Math.abs(p2) * h * 100.0 != 0.0
                ? Math.abs(p2) * h * 100.0 : h;
        // Example of the relative rule: p2=1e-7 with h=1e-8 gives step=1e-13. Setting isRigor
        // disables it.
        if (!isRigor && Math.abs(p2) < 1e-05 && p2 != 0.0 && Math.abs(p2) * h5 * 100.0 != 0.0) {
            h5 = Math.abs(p2) * h5 * 100.0;
        }
        // error receives the centre evaluation code; on failure p2 itself is returned.
        CalcResult.RealResult centerResult = f.evaluate(solver, eqn, p2, null);
        double f2s = centerResult.getValue();
        if ((error.value = centerResult.getErrorCode()) != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            return p2;
        }
        double p2p = p2 + step;
        CalcResult.RealResult r1 = f.evaluate(solver, eqn, p2p, null);
        double m1 = r1.getValue();
        int error1 = r1.getErrorCode();
        CalcResult.RealResult r2 = f.evaluate(solver, eqn, p2p + step, null);
        double m2 = r2.getValue();
        int error2 = r2.getErrorCode();
        double p2m = p2 - step;
        CalcResult.RealResult r3 = f.evaluate(solver, eqn, p2m, null);
        double m3 = r3.getValue();
        int error3 = r3.getErrorCode();
        CalcResult.RealResult r4 = f.evaluate(solver, eqn, p2m - step, null);
        double m4 = r4.getValue();
        int error4 = r4.getErrorCode();
        // temp4 starts as the forward three-point formula and temp6 the backward one; temp7 and
        // temp9 are the forward and backward two-point differences.
        double temp0 = 3.0 * f2s;
        double twoStep = 2.0 * step;
        double temp6 = (temp0 - m3 * 4.0 + m4) / twoStep;
        double temp4 = (4.0 * m1 - m2 - temp0) / twoStep;
        double temp9 = (f2s - m3) / step;
        int forwardErrors = error2 + error1;
        double temp7 = (m1 - f2s) / step;
        int allErrors = forwardErrors + error3 + error4;
        int backwardErrors = error3 + error4;
        // errorFour, when given, receives the sum of the four near-probe codes, so zero means all
        // succeeded.
        if (errorFour != null) {
            errorFour.value = allErrors;
        }
        if (allErrors == 0) {
            temp4 = (m1 * 8.0 - m3 * 8.0 + m4 - m2) / (step * 12.0);
        } else {
            // retry with a wider step
            double p3p = p2 + h5;
            CalcResult.RealResult r5 = f.evaluate(solver, eqn, p3p, null);
            double m5 = r5.getValue();
            int error5 = r5.getErrorCode();
            CalcResult.RealResult r6 = f.evaluate(solver, eqn, p3p + h5, null);
            double m6 = r6.getValue();
            int error6 = r6.getErrorCode();
            double p3m = p2 - h5;
            CalcResult.RealResult r7 = f.evaluate(solver, eqn, p3m, null);
            double m7 = r7.getValue();
            int error7 = r7.getErrorCode();
            CalcResult.RealResult r8 = f.evaluate(solver, eqn, p3m - h5, null);
            double m8 = r8.getValue();
            // The fallback order differs from numericDerivative. If the wide step fails but both
            // forward probes were valid, the forward three-point value already in temp4 is kept.
            // Otherwise: backward three-point, then forward or backward two-point, and finally
            // error 2 with p2 returned.
            if (error5 + error6 + error7 + r8.getErrorCode() == 0) {
                temp4 = (m5 * 8.0 - m7 * 8.0 + m8 - m6) / (h5 * 12.0);
            } else if (forwardErrors != 0) {
                if (backwardErrors == 0) {
                    temp4 = temp6;
                } else if (error1 == 0) {
                    temp4 = temp7;
                } else if (error3 == 0) {
                    temp4 = temp9;
                } else {
                    if (error != null) {
                        error.value = 2;
                    }
                    temp4 = p2;
                }
            }
        }
        return temp4;
    }

    /**
     * Multiplies x by 10 raised to o; roundSignificant rebuilds its rounded value with it, e.g.
     * scale10(2.5, 3) is 2500.0.
     */
    public static double scale10(final double x, final double o) {
        return x * Math.pow(10.0, o);
    }

    /**
     * Euclid's algorithm by repeated remainder. gcd(12, 18) steps through (18, 12), (12, 6) and
     * (6, 0), returning 6. A zero second argument returns the first unchanged, and negative inputs
     * can give a signed result, since Java's % follows the dividend.
     */
    public static long gcd(long first, long second) {
        while (true) {
            long previous = first;
            first = second;
            if (first == 0L) {
                return previous;
            }
            second = previous % first;
        }
    }

    public static boolean isPrimeTrial(long n) {
        long g;
        if (n < 2) {
            return false;
        }
        if (n == 2L || n == 3L) {
            return true;
        }
        long lim = (long) Math.sqrt(n) + 1;
        // Above 6 every prime is next to a multiple of 6, so n that is neither 6k-1 nor 6k+1 is
        // rejected at once. 25 passes this step, being 24+1, and is caught by the divisor loop at
        // 5.
        if (n > 6 && (n + 1) % 6 != 0 && (n - 1) % 6 != 0) {
            return false;
        }
        // Trial division by every integer from 2 up to floor(sqrt(n))+1.
        for (g = 2; g <= lim; g++) {
            if (n % g == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * roundSignificant calls this while roundResults is 0, so there the logarithm is not rounded.
     */
    public static double log10Rounded(double x) {
        x = Math.log10(x);
        if (roundResults != 0) {
            x = roundSignificant(x);
        }
        return x;
    }

    /**
     * Right-to-left binary exponentiation: each set low bit of b6 multiplies res by the current
     * square. Example modPow(3, 5, 7): res becomes 3, then 3*4 mod 7 = 5, matching 243 mod 7.
     * Exponent 0 returns 1 without reducing by m.
     */
    public static long modPow(long x, long b6, long m) {
        long xn_2;
        long j7;
        long res = 1;
        while (b6 != 0) {
            j7 = b6 % 2;
            b6 /= 2;
            if (j7 == 1) {
                xn_2 = x;
                res = res * xn_2 % m;
            }
            // x is squared each round, so it holds the base raised to the next power of two.
            x = x * x % m;
        }

        return res;

    }

    /* Miller-Rabin test with the small primes as witnesses */
    public static boolean isPrimeMillerRabin(long b7) {
        // Values up to 50 go to trial division, which also covers every witness prime itself.
        if (b7 <= 50) {
            return isPrimeTrial(b7);
        }
        double sqrt = Math.sqrt(b7);
        // Perfect squares with a root below 1e9 are rejected directly.
        if (sqrt < 1E09 && sqrt == (long) sqrt) {
            return false;
        }
        long k1 = b7 - 1L;
        long u7 = 0L;
        long aq;
        // Writes b7-1 as aq times 2^u7 with aq odd; for 97, 96 = 3*2^5 gives aq=3 and u7=5. An
        // even b7 leaves u7 at 0 and is rejected.
        for (aq = k1; aq % 2 == 0; aq /= 2) {
            u7 += 1;
        }

        if (u7 == 0) return false;

        // For each witness, an aq-th power of 1 or b7-1 passes. Otherwise up to u7-1 squarings
        // must reach b7-1, and reaching 1 first marks b7 composite.
        for (long i = 0; i < smallPrimeCount; i++) {
            long base2 = modPow(smallPrimes[(int) i], aq, b7);

            if ((base2 != 1L) && (base2 != k1)) {
                for (long v7 = 1L; v7 < u7; v7++) {
                    base2 = base2 * base2 % b7;
                    if (base2 == 1L) return false;
                    if (base2 == k1) break;
                }
                if (base2 != k1) return false;
            }
        }

        return true;
    }

    /* Next prime after x, searched away from zero in 6k +/- 1 steps */
    public static double nearestPrime(double x, MutableInt outError) {
        // outError is cleared first. It gets the domain error, with 0.0 returned, when |x| is at
        // least 1e9 or no prime turns up within 100 blocks of six.
        if (outError != null) {
            outError.value = CUtility.ErrorCondition.TI_SUCCESS.getCode();
        }

        if (Math.abs(x) >= 1E09) {
            if (outError != null) {
                outError.value = CUtility.ErrorCondition.TI_ERROR_DOMAIN.getCode();
            }
            return 0.0;
        }

        // The cast truncates toward zero.
        long n = (long) x;
        // For n from -20 to 20 the scan steps upward from n+1 and returns the first value whose
        // magnitude is prime. So x=7.2 returns 11 and x=-5.5 returns -3.
        if (-20L <= n && n <= 20L) {
            for (long x_n = n + 1L; x_n <= 40L + x_n; x_n++) {
                if (isPrimeTrial(Math.abs(x_n))) {
                    return x_n;
                }
            }
        }

        long l7 = 0L;
        long dir;
        // Larger negative inputs are searched on the magnitude with dir -1, and the sign is
        // restored on return. A fractional part raises the magnitude by one, so -100.5 searches
        // from 101.
        if (n < 0L) {
            n = -n;
            if (Math.abs(x) > n) {
                n++;
            }
            dir = -1L;
        } else {
            dir = 1L;
        }

        // The magnitude is split into blocks of six, with candidates base-dir and base+dir around
        // base=6*chunk. Example x=100: chunk 16 with remainder 4 moves to 17, and 101 = 102-1 is
        // returned. For x=-100 chunk stays 16 and 97 = 96+1 gives -97.
        long chunk = n / 6L;
        long r = n % 6L;
        long k;
        // A multiple of six first checks 6*chunk+dir, then moves one block in dir.
        if (r == 0L) {
            k = chunk * 6L + dir * 1L;
            if (isPrime(k)) {
                return dir * k;
            }
            chunk += dir;
        } else if (r < 5L && dir > 0L || r == 5L && dir > 0L) {
            chunk += dir;
        }

        while (true) {
            if (l7 >= 100L) {
                if (outError != null) {
                    outError.value = CUtility.ErrorCondition.TI_ERROR_DOMAIN.getCode();
                }
                return 0.0;
            }
            long base = chunk * 6L;
            long offset = dir * 1L;
            long xManus1 = base - offset;
            // A candidate equal to n itself is skipped, so a prime input yields a different prime.
            if (isPrime(xManus1) && xManus1 != n) {
                return dir * xManus1;
            }
            // k is the second candidate of the block; breaking with it returns dir*k below.
            k = base + offset;
            if (isPrime(k)) {
                break;
            }
            chunk += dir;
            l7++;
        }
        return dir * k;
    }

    public static double powReal(double x, double y) {
        MutableDouble numerator = new MutableDouble(0.0);
        MutableDouble denominator = new MutableDouble(0.0);
        // The exponent is rounded first when rounding is on.
        if (roundResults != 0) {
            y = roundSignificant(y);
        }
        double u6;
        if (x > 0.0) {
            u6 = Math.pow(x, y);
        } else {
            u6 = 0.0;
        }
        // A zero base returns the base itself when y is at most 0, and 0.0 for positive y.
        if (x == 0.0 || x == -0.0) {
            if (y <= 0.0) {
                return x;
            }
            if (y > 0.0) {
                u6 = 0.0;
            }
        }
        // Negative base: y of zero gives 1, and y within 1e-13 of its truncation or of the next
        // integer up uses Math.pow, which accepts negative bases with whole exponents.
        if (x < -0.0) {
            if (y == 0.0 || y == -0.0) {
                return 1.0;
            }
            int whole = (int) y;
            int isFraction = toFraction(y, numerator, denominator);
            int denominatorValue = (int) denominator.value;
            double q6 = whole;
            if (absRounded(y - q6) <= 1e-13) {
                u6 = Math.pow(x, q6);
            } else {
                whole++;
                if (absRounded(y - whole) <= 1e-13) {
                    u6 = Math.pow(x, q6 + 1.0);
                } else {
                    // a negative base needs an odd root
                    if (isFraction == 0 || (denominatorValue & 1) == 0) {
                        return x;
                    }
                    // Takes the real root of the magnitude, negates it, then raises it to the
                    // signed numerator. Example powReal(-8, 1.0/3): toFraction gives 1/3, so the
                    // result is about -2. solveCubicRoots relies on this for real cube roots of
                    // negative numbers.
                    u6 = Math.pow(-Math.pow(-x, 1.0 / denominator.value), numerator.value);
                }
            }
        }
        return roundResults != 0 ? roundSignificant(u6) : u6;
    }

    /**
     * Delegates to the Miller-Rabin test.
     */
    public static boolean isPrime(long x) {
        return EquationSolver.isPrimeMillerRabin(x);
    }

    /* Rounds to 13 significant digits */
    public static double roundSignificant(double x) {
        // roundResults is saved and zeroed so log10Rounded and powReal below do not round
        // recursively. It is restored on the nonzero path.
        int saved = roundResults;
        int invalid = classify(x);
        int negative = 1;
        double result = 0.0;
        // NaN and infinities become 0.0. Zero, including -0.0, also returns 0.0, because result
        // starts there.
        if (invalid == 1) {
            return 0.0;
        }
        if (x != 0.0) {
            roundResults = 0;
            if (x < 0.0) {
                x = -x;
            } else {
                negative = 0;
            }
            double h = log10Rounded(x);
            // exponent is floor(log10 x) in both branches, putting mantissa at about [1, 10).
            double exponent = h >= 0.0 ? (int) Math.floor(h) : -(int) Math.ceil(-h);
            double mantissa = x / powReal(10.0, exponent);
            // Keeps 13 digits after the leading digit, flooring after adding 0.09 units of the
            // last place. The rounded value is used unless flooring dropped more than 1e-14 of the
            // mantissa; then x keeps its original digits. Example: 0.30000000000000004 has
            // mantissa about 3.0000000000000004, which floors to 3.0 with a tiny drop and is
            // scaled back by 10^-1.
            double r3 = Math.floor(mantissa * 1E13 + 0.09) / 1E13;
            if (!(r3 < mantissa) || !(mantissa - r3 > 1e-14)) {
                x = scale10(r3, exponent);
            }
            result = negative != 0 ? -x : x;
            roundResults = saved;
        }
        return result;
    }

    /**
     * Square root with optional rounding; a negative x gives NaN from Math.sqrt, which rounding
     * turns into 0.0.
     */
    public static double sqrtRounded(double x) {
        x = Math.sqrt(x);
        if (roundResults != 0) {
            x = roundSignificant(x);
        }
        return x;
    }

    /* Splits a decimal angle into degrees, minutes and seconds */
    public static int toDegreesMinutesSeconds(double value, MutableDouble degrees, MutableDouble minutes,
            MutableDouble seconds) {
        // Magnitudes beyond the largest int return 0 with the outputs untouched, since degrees and
        // minutes come from int truncation.
        double abs = Math.abs(value);
        if (abs > 2.147483647E09) {
            return 0;
        }
        // Works on the magnitude: degrees is the whole part, minutes the whole part of the
        // remainder times 60, seconds what is left times 60. Example 10.5 gives 10, 30 and 0.
        double minutesRaw = (abs - (degrees.value = (int) abs)) * 60.0;
        // Seconds above 59.999995 count as a full minute and carry, and 60 minutes carry into
        // degrees. Example 0.9999999999 gives 59 minutes and about 59.9999996 seconds, which
        // become 1 degree, 0 minutes and 0 seconds.
        if ((seconds.value = (minutesRaw - (minutes.value = (int) minutesRaw)) * 60.0) > 59.999995) {
            minutes.value += 1.0;
            seconds.value = 0.0;
            if (minutes.value > 59.2) {
                degrees.value += 1.0;
                minutes.value = 0.0;
            }
        }
        // Only degrees takes the sign, so -1.25 yields -1, 15 and 0.
        if (value < 0.0) {
            degrees.value = -degrees.value;
        }
        return 1;
    }

    /* Finds a short fraction equal to xReal; returns 1 on success */
    public static int toFraction(double xReal, MutableDouble outNumerator, MutableDouble outDenominator) {
        // The override is consumed here, so every call clears fractionDigitLimit, including early
        // returns.
        int digitLimit = fractionDigitLimit;
        fractionDigitLimit = 0;
        int isNeg;
        // Works on the magnitude; the sign goes back onto the numerator only on success.
        if (xReal < 0.0) {
            xReal = -xReal;
            isNeg = 1;
        } else {
            isNeg = 0;
        }
        // Values beyond the int range, exact integers and magnitudes under 1e-14 return 0, with
        // the outputs untouched.
        if (xReal > 2.147483647E09) {
            return 0;
        }
        double whole = (int) xReal;
        if (xReal == whole) {
            return 0;
        }
        if (xReal < 1e-14) {
            return 0;
        }
        // u counts digits in the whole part, and n=10^-(15-u) is the matching tolerance, so 3.7
        // uses 1e-14 and 123.7 uses 1e-12.
        int u = 1;
        for (double j = whole; j >= 10.0; j /= 10.0) {
            u++;
        }
        double n = scale10(1.0, -(15 - u));
        double h = xReal - whole;
        // A fractional part within 1e-12 of that tolerance is rejected.
        if (Math.abs(h - n) < 1e-12) {
            return 0;
        }
        int decimal = 0;
        int success = 1;
        boolean found = false;
        // Below 1, tries numerators 1 to 100 and takes the first whose implied denominator is
        // within 1e-7 of an integer. Example 0.75: 1/0.75 and 2/0.75 are not whole, but 3/0.75=4
        // gives 3/4.
        if (xReal < 1.0) {
            for (double numerator = 1.0; numerator <= 100.0; numerator += 1.0) {
                double denominator = numerator / xReal;
                if (Math.abs(xReal - numerator / denominator) <= n) {
                    double n6 = denominator - (long) denominator;
                    if (Math.abs(n6) <= 1e-07 || Math.abs(1.0 - n6) <= 1e-07) {
                        outNumerator.value = numerator;
                        outDenominator.value = (long) (denominator + 1e-07);
                        found = true;
                        break;
                    }
                }
            }
        } else if (h < 1.0) {
            // For 1 or more, tries denominators 1, 10 and so on up to 100000 on the fractional
            // part. 2.5 stops at 10 with 5/10 and is marked decimal.
            for (double r = 1.0; r <= 100000.0; r *= 10.0) {
                double scaled = h * r;
                if (Math.abs((int) scaled / r - h) <= n) {
                    outNumerator.value = (long) scaled;
                    outDenominator.value = (long) r;
                    decimal = 1;
                    found = true;
                    break;
                }
            }
        } else if (xReal < 1E09) {
            for (double r = 10.0; r <= 100.0; r *= 10.0) {
                double scaled = xReal * r;
                if (scaled == (long) xReal) {
                    outNumerator.value = scaled;
                    outDenominator.value = r;
                    decimal = 1;
                    success = 0;
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            // Fractional parts below 1e-5 with no match are rejected before the search.
            if (h < 1e-05) {
                return 0;
            }
            // Stern-Brocot search between 0/1 and 1/1
            double lowNum = 0.0;
            // Mediants narrow the interval holding h until one lies within n, and the search fails
            // once numerator times denominator exceeds 1e10. Example 7/3: h is about 0.333, the
            // mediant 1/2 is too large, and 1/3 matches.
            double lowDen = 1.0;
            double highDen = 1.0;
            double highNum = 1.0;
            while (true) {
                double q13 = lowNum + highNum;
                double s = lowDen + highDen;
                double tempResult = q13 / s;
                if (q13 * s > 1E10) {
                    return 0;
                }
                if (Math.abs(h - tempResult) <= n) {
                    outNumerator.value = q13;
                    outDenominator.value = s;
                    break;
                }
                if (h < tempResult) {
                    highNum = q13;
                    highDen = s;
                    continue;
                }
                lowDen = s;
                lowNum = q13;
            }
        }
        // A numerator or denominator beyond the int range, or a numerator equal to the
        // denominator, gives 0.
        double numeratorValue = outNumerator.value;
        if (!(numeratorValue > 2.147483647E09)) {
            double denominatorValue = outDenominator.value;
            if (!(denominatorValue > 2.147483647E09) && numeratorValue != denominatorValue) {
                // Above 1, the fraction is reduced by gcd and the whole part folded in. 2.5 with
                // 5/10 has gcd 5, giving (2*10+5)/5 = 5 over 10/5 = 2.
                if (xReal > 1.0) {
                    long wholePart = (long) xReal;
                    if (numeratorValue > 2.147483647E09) {
                        return 0;
                    }
                    long q9 = gcd((long) numeratorValue, (long) denominatorValue);
                    long q10 = (long) (wholePart * denominatorValue + numeratorValue) / q9;
                    long q11 = (long) denominatorValue / q9;
                    outNumerator.value = q10;
                    outDenominator.value = q11;
                }
                if (success != 0) {
                    // Digit budget: 12 digits in total for decimal-derived fractions and 9
                    // otherwise, unless the override exceeded 9. Each part may also have at most 9
                    // digits, so 5/2 with 2 digits succeeds.
                    int limit = decimal != 0 ? 12 : 9;
                    if (digitLimit == 0 || digitLimit <= 9) {
                        digitLimit = limit;
                    }
                    long q12 = (long) outNumerator.value;
                    long q13 = (long) outDenominator.value;
                    long r22 = 0L;
                    int numeratorDigits = 0;
                    while (q12 > 0L) {
                        q12 /= 10L;
                        r22++;
                        numeratorDigits++;
                    }
                    int denominatorDigits = 0;
                    while (q13 > 0L) {
                        q13 /= 10L;
                        r22++;
                        denominatorDigits++;
                    }
                    if (r22 <= digitLimit && numeratorDigits <= 9 && denominatorDigits <= 9) {
                        if (isNeg == 1) {
                            outNumerator.value = -outNumerator.value;
                        }
                    } else {
                        success = 0;
                    }
                }
                return success;
            }
        }
        return 0;
    }

    /**
     * Solves a7 x² + b7 x + c7 into a fresh shared state. result is the root count, and each
     * root's real and imaginary parts are copied out. The state must be assigned first, because
     * the discriminant is written through it.
     */
    public static SolverState solveQuadraticPolynomial(double a7, double b7, double c7) {
        (state = new SolverState()).reset();
        state.a = a7;
        state.b = b7;
        state.c = c7;
        MutableDouble root1Real = new MutableDouble(0.0);
        MutableDouble root2Real = new MutableDouble(0.0);
        MutableDouble root1Imag = new MutableDouble(0.0);
        MutableDouble root2Imag = new MutableDouble(0.0);
        state.result = solveQuadraticRoots(a7, b7, c7, root1Real, root1Imag, root2Real, root2Imag);
        state.root1Real = root1Real.value;
        state.root1Imag = root1Imag.value;
        state.root2Real = root2Real.value;
        state.root2Imag = root2Imag.value;
        return state;
    }

    /* Roots of a7*x^2 + b7*x + c7 as (real, imaginary) pairs; returns the number of roots */
    public static int solveQuadraticRoots(final double a7, final double b7, final double c7,
            final MutableDouble x7, final MutableDouble y7,
            final MutableDouble y8, final MutableDouble y9) {

        // x7 and y7 are the first root's real and imaginary parts, y8 and y9 the second's. The
        // imaginary parts are zeroed first, so real cases leave them at 0.
        final double detSquared = b7 * b7 - 4.0 * a7 * c7;
        y7.value = 0.0;
        y9.value = 0.0;

        // Infinite coefficients or a zero leading term return 0. A NaN discriminant from
        // overflowing products also falls through all three cases to 0.
        if (!(absRounded(a7) > Double.MAX_VALUE) && !(absRounded(b7) > Double.MAX_VALUE)
                && !(absRounded(c7) > Double.MAX_VALUE) && a7 != 0.0 && a7 != -0.0) {
            state.discriminant = detSquared;
            // Conjugate pair with real part -b/2a, the first having imaginary part -sqrt(-D)/2a.
            // Example x²+2x+5: D=-16, roots -1-2i and -1+2i.
            if (detSquared < 0.0) {
                double twoA = 2.0 * a7;
                x7.value = y8.value = -b7 / twoA;
                y7.value = -sqrtRounded(-detSquared) / twoA;
                y9.value = sqrtRounded(-detSquared) / twoA;
                // The comparison also matches -0.0, which is stored as 0.0.
                if (x7.value == -0.0) x7.value = 0.0;
                if (y8.value == -0.0) y8.value = 0.0;
                return 2;
            }
            // A double root fills both slots and counts as one root.
            if (detSquared == 0.0) {
                double root = -b7 / (a7 * 2.0);
                y8.value = root;
                x7.value = root;
                if (root == -0.0) x7.value = 0.0;
                if (y8.value == -0.0) y8.value = 0.0;
                return 1;
            }
            // Two real roots, minus sign first. x²-3x+2 gives D=1, x7=1 and y8=2; the order flips
            // when a7 is negative.
            if (detSquared > 0.0) {
                double twoA = a7 * 2.0;
                x7.value = (-b7 - sqrtRounded(detSquared)) / twoA;
                y8.value = (-b7 + sqrtRounded(detSquared)) / twoA;
                return 2;
            }
        }
        return 0;
    }

    /**
     * Cubic counterpart of solveQuadraticPolynomial: y7 and y8 are the second root and y9 and c6
     * the third, each as real and imaginary parts.
     */
    public static SolverState solveCubicPolynomial(final double a7, final double b7, final double c7,
            final double d7) {
        (state = new SolverState()).reset();
        state.a = a7;
        state.b = b7;
        state.c = c7;
        state.d = d7;

        MutableDouble x7 = new MutableDouble(0.0);
        MutableDouble y7 = new MutableDouble(0.0);
        MutableDouble y8 = new MutableDouble(0.0);
        MutableDouble y9 = new MutableDouble(0.0);
        MutableDouble c6 = new MutableDouble(0.0);

        state.result = solveCubicRoots(a7, b7, c7, d7, x7, y7, y8, y9, c6);

        state.root1Real = x7.value;
        state.root2Real = y7.value;
        state.root2Imag = y8.value;
        state.root3Real = y9.value;
        state.root3Imag = c6.value;

        return state;
    }

    /*
     * Roots of a7*x^3 + b7*x^2 + c7*x + d7: x7 is the first real root, (y7, y8) the second and
     * (y9, y10) the third as real and imaginary parts. Returns the number of distinct roots.
     */
    public static int solveCubicRoots(final double a7, final double b7, final double c7, final double d7,
            final MutableDouble x7, final MutableDouble y7, final MutableDouble y8,
            final MutableDouble y9, final MutableDouble y10) {

        // angleMode is saved because the cosine branch switches to radians.
        int savedAngleMode = angleMode;
        double n = 0.0;
        y10.value = 0.0;
        y8.value = 0.0;
        y9.value = 0.0;
        y7.value = 0.0;
        x7.value = 0.0;

        // delta=b²-3ac selects the case. n=(9abc-2b³-27a²d)/(2·sqrt(|delta|³)) is computed only
        // for nonzero d and delta, and stays 0 otherwise.
        final double bSquared = b7 * b7;
        final double a10 = a7 * 3.0;
        final double delta = bSquared - a10 * c7;
        int success;

        if (d7 != 0.0 && d7 != -0.0) {
            if (delta != 0.0 && delta != -0.0) {
                n = (9.0 * a7 * b7 * c7 - b7 * 2.0 * b7 * b7 - a7 * 27.0 * a7 * d7)
                        / (sqrtRounded(absRounded(delta * delta * delta)) * 2.0);
            }
            state.discriminant = delta;
            state.cubicRatio = n;
            if (delta > 0.0) {
                // Example for this branch, x³-6x²+11x-6: delta=36-33=3 and
                // n=(-594+432+162)/(2·sqrt 27)=0. The three cosine terms give roots 3, 2 and 1 in
                // that order.
                if (absRounded(n) <= 1.0) {
                    // three real roots, trigonometric form evaluated in radians
                    angleMode = 1;
                    x7.value = (sqrtRounded(delta) * 2.0 * cosAngle(arccos(n) / 3.0) - b7) / a10;
                    y7.value = (sqrtRounded(delta) * 2.0 * cosAngle(arccos(n) / 3.0 - 2.0943951023931957) - b7) / a10;
                    y9.value = (sqrtRounded(delta) * 2.0 * cosAngle(arccos(n) / 3.0 + 2.0943951023931957) - b7) / a10;
                    angleMode = savedAngleMode;
                    success = 3;
                } else {
                    // With |n| above 1, one real root comes from the sum of two real cube roots. r
                    // carries the sign of n.
                    double r = sqrtRounded(delta) * absRounded(n) / (a10 * n);
                    double phi = absRounded(n);
                    double phi2 = n * n - 1.0;
                    x7.value = r * (powReal(phi + sqrtRounded(phi2), 0.3333333333333333)
                            + powReal(absRounded(n) - sqrtRounded(phi2), 0.3333333333333333)) - b7 / a10;
                    success = 1;
                }
            } else {
                // Negative delta uses a cube-root sum with sqrt(n²+1). Zero delta takes x = (-b +
                // cbrt(b³-27a²d))/(3a) directly. Both give one real root.
                if (delta != 0.0 && delta != -0.0) {
                    double r = sqrtRounded(absRounded(delta)) / a10;
                    double phi = n * n + 1.0;
                    x7.value = r * (powReal(sqrtRounded(phi) + n, 0.3333333333333333)
                            + powReal(n - sqrtRounded(phi), 0.3333333333333333)) - b7 / a10;
                } else {
                    x7.value = (-b7 + powReal(bSquared * b7 - a7 * 27.0 * a7 * d7, 0.3333333333333333)) / a10;
                }
                success = 1;
            }
            if (success == 1) {
                // deflate by the real root and solve the remaining quadratic
                double time = x7.value;
                // Synthetic division by (x - r) leaves a x² + (b + r a) x + (c + r(b + r a)). The
                // quadratic's count is added, so a real root plus a complex pair gives 3.
                double h = b7 + time * a7;
                success += solveQuadraticRoots(a7, h, c7 + time * h, y7, y8, y9, y10);
            }
            // With real second and third roots, exact duplicates are merged, so distinct roots
            // fill the first slots. Example roots 1, 1, 2: count 3 becomes 2, with y7=2 and y9
            // left at 1. Near-duplicates that differ in the last bit stay separate.
            if (y8.value == 0.0) {
                if (success == 3) {
                    double third = y9.value;
                    if (third == x7.value || third == y7.value) {
                        success = 2;
                    }
                    if (y7.value == x7.value) {
                        if (success == 3) {
                            y7.value = y9.value;
                            y9.value = x7.value;
                            success = 2;
                        } else {
                            success = 1;
                        }
                    }
                } else if (success == 2 && y7.value == x7.value) {
                    success = 1;
                }
            }
        } else {
            // zero constant term: x = 0 is a root
            success = solveQuadraticRoots(a7, b7, c7, y7, y8, y9, y10) + 1;
            // The zero root stays in x7 from initialisation. If the leading coefficient is 0 the
            // quadratic contributes nothing, and the count is 1.
            n = 0.0;
            // Zero quadratic roots duplicate x7 and are removed the same way. x³-x² gives
            // quadratic roots 0 and 1, so the count drops from 3 to 2 with y7=1.
            if (y8.value == 0.0) {
                if (success != 3) {
                    if (success == 2) {
                        double second = y7.value;
                        if (second == 0.0 || second == -0.0) {
                            success = 1;
                        }
                    }
                } else {
                    double third = y9.value;
                    if (third == 0.0 || third == -0.0) {
                        success = 2;
                    }
                    double second = y7.value;
                    if (second == 0.0 || second == -0.0) {
                        if (success != 3) {
                            success = 1;
                        } else {
                            y7.value = y9.value;
                            y9.value = 0.0;
                            success = 2;
                        }
                    }
                }
            }
        }
        // Repeats the earlier writes so the zero-constant path also records delta and n=0.
        state.discriminant = delta;
        state.cubicRatio = n;
        return success;
    }

    /* Newton-Raphson method */
    public static double newtonSolve(CUtility.ValueCallback solver, Object h, String equationName, double num1,
            double output) {
        // Solves f(x)=output from num1 with at most five Newton steps. The result is the last
        // iterate, or num1+10.02 on failure.
        MutableInt error = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.getCode());
        double current = num1;
        int i = 0;
        while (i < 5.0) {
            error.value = CUtility.ErrorCondition.TI_SUCCESS.getCode();
            CalcResult.RealResult m = solver.evaluate(h, equationName, current, null);
            // Residuals below 1e-8 of the target count as exact, so a start already on the curve
            // does not move. With a zero target this never applies.
            double output_2 = m.getValue() - output;
            if (absRounded(output_2) < absRounded(output) * 1e-08) {
                output_2 = 0.0;
            }
            if (m.getErrorCode() == CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                error.value = CUtility.ErrorCondition.TI_SUCCESS.getCode();
                // The derivative comes from derivativeAt with the default step and isRigor off;
                // any error from it leads to the failure value.
                double result = derivativeAt(solver, h, equationName, current, error, 0.0, false, null);
                if (error.value == CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                    double n2 = current - output_2 / result;
                    // Only a finite step is taken. A non-finite step, as from a zero derivative,
                    // counts as convergence only when the magnitude of output_2 is below 1e-13.
                    if (classify(n2) == 0) {
                        // Five finite steps end the loop with the fifth iterate returned, whether
                        // or not it has settled.
                        i++;
                        current = n2;
                        continue;
                    }
                    if (absRounded(output_2) < 1e-13) {
                        return current;
                    }
                }
            }
            // failure: return a value far from the start so the caller rejects it
            current = num1 + 10.02;
            break;
        }
        return current;
    }

    /* Newton-Raphson method on the first variable; xguess[0] is restored afterwards */
    public static double newtonSolveSystem(CUtility.ArrayCallback fn, Object arg, String[] names,
            Complex[] xguess, double f) {
        // Same scheme as newtonSolve, but on xguess[0] through numericDerivative, which moves and
        // restores that entry itself. start is kept to put the entry back and to report
        // start+10.02 on failure.
        double start = xguess[0].getRealPart();
        MutableInt errorFour = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.getCode());
        int x = 0;
        while (x < 5.0) {
            errorFour.value = CUtility.ErrorCondition.TI_SUCCESS.getCode();
            CalcResult.RealResult y = fn.evaluate(arg, names, xguess, null);
            double result = y.getValue() - f;
            if (absRounded(result) < absRounded(f) * 1e-08) {
                result = 0.0;
            }
            if (y.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                xguess[0] = new Complex(start + 10.02, 0.0);
                break;
            }
            errorFour.value = CUtility.ErrorCondition.TI_SUCCESS.getCode();
            double j1 = numericDerivative(fn, arg, names, xguess, errorFour);
            if (errorFour.value != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                xguess[0] = new Complex(start + 10.02, 0.0);
                break;
            }
            double xj = xguess[0].getRealPart() - result / j1;
            if (classify(xj) == 0) {
                xguess[0] = new Complex(xj, 0.0);
                x++;
                continue;
            }
            // A non-finite step ends the loop; the current point is kept only when the residual is
            // below 1e-13.
            if (!(absRounded(result) < 1e-13)) {
                xguess[0] = new Complex(start + 10.02, 0.0);
            }
            break;
        }
        // The caller's array gets its starting value back, so the verification loops can reuse
        // temp across calls.
        double returnValue = xguess[0].getRealPart();
        xguess[0] = new Complex(start, 0.0);
        return returnValue;
    }

    /* Fits a quadratic through f(0..2), solves it and checks the roots against the function */
    public static int solveQuadraticFunction(CUtility.ValueCallback fn, Object arg, String eqn,
            SolverState iterationState) {
        // m1/m2 and m3/m4 receive the two roots as real and imaginary parts; coefficient_1 and
        // coefficient_2 are scratch numerator and denominator for toFraction.
        MutableDouble m1 = new MutableDouble(0.0);
        MutableDouble m2 = new MutableDouble(0.0);
        MutableDouble m3 = new MutableDouble(0.0);
        MutableDouble m4 = new MutableDouble(0.0);
        MutableDouble coefficient_1 = new MutableDouble(0.0);
        MutableDouble coefficient_2 = new MutableDouble(0.0);

        state = iterationState;
        iterationState.reset();

        CalcResult.RealResult m10 = fn.evaluate(arg, eqn, 0.0, null);
        if (m10.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = m10.getErrorCode();
            return 0;
        }
        double f0 = m10.getValue();
        CalcResult.RealResult m11 = fn.evaluate(arg, eqn, 1.0, null);
        if (m11.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = m11.getErrorCode();
            return 0;
        }
        double minimum = m11.getValue() - f0;
        CalcResult.RealResult m12 = fn.evaluate(arg, eqn, 2.0, null);
        if (m12.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            iterationState.errorCode = m12.getErrorCode();
            return 0;
        }
        // f(0)=c and f(1)-f(0)=a+b, so (f(2)-f(0))/2-(a+b)=a. Example x²-3x+2: f0=2 and f1=f2=0
        // give minimum=-2 and mn=1, so a=1, b=-3, c=2.
        double mn = (m12.getValue() - f0) / 2.0 - minimum;
        double cA = roundSignificant(mn);
        double cB = roundSignificant(minimum - mn);
        double cC = roundSignificant(f0);

        if (toFraction(cA, coefficient_1, coefficient_2) == 1) cA = coefficient_1.value / coefficient_2.value;
        if (toFraction(cB, coefficient_1, coefficient_2) == 1) cB = coefficient_1.value / coefficient_2.value;
        if (toFraction(cC, coefficient_1, coefficient_2) == 1) cC = coefficient_1.value / coefficient_2.value;

        // Conditioning as in the cubic fit: small a or b become zero with magnitude 1, and a zero
        // constant counts as 1.
        double temp_1 = absRounded(cA);
        double temp_3 = 1.0;
        if (temp_1 < 1e-06) {
            temp_1 = 1.0;
            cA = 0.0;
        }
        double temp_2 = absRounded(cB);
        if (temp_2 < 1e-06) {
            temp_2 = 1.0;
            cB = 0.0;
        }
        double x1;
        if (temp_2 > temp_1) {
            x1 = temp_2;
        } else {
            x1 = temp_1;
        }
        if (temp_2 < temp_1) {
            temp_1 = temp_2;
        }
        double constantMagnitude = absRounded(cC);
        if (constantMagnitude != 0.0) {
            temp_3 = constantMagnitude;
        }
        double largest = temp_3 > x1 ? temp_3 : x1;
        double smallest = temp_3 < temp_1 ? temp_3 : temp_1;

        int sigma;
        // A vanished leading coefficient, or a largest/smallest magnitude ratio above 1e12,
        // rejects the fit with 0.
        if (absRounded(cA) < 1e-06 || largest / smallest > 1E12) {
            sigma = 0;
        } else {
            state.a = cA;
            state.b = cB;
            state.c = cC;
            sigma = solveQuadraticRoots(cA, cB, cC, m1, m2, m3, m4);
            if (absRounded(m1.value) < 1e-13) {
                m1.value = 0.0;
            }
            if (absRounded(m3.value) < 1e-13) {
                m3.value = 0.0;
            }
        }

        // Candidate roots are confirmed with newtonSolve toward 0, using a 0.1% tolerance, or 1e-8
        // for a zero root.
        if (sigma > 0) {
            if (sigma == 1) {
                double xqd = newtonSolve(fn, arg, eqn, m1.value, 0.0);
                double tolerance = absRounded(m1.value * 0.001);
                if (tolerance < 1e-305) {
                    tolerance = 1e-08;
                }
                if (absRounded(m1.value - xqd) < tolerance) {
                    state.result = 1;
                    state.root1Real = m1.value;
                    state.root1Imag = 0.0;
                    sigma = 1;
                } else {
                    sigma = 0;
                }
            } else if (sigma == 2) {
                // Real pair: -1 means one confirmed root packed into root1Real, and 2 means both.
                // A complex pair is accepted as 2 without Newton checks.
                double imag = m2.value;
                if (imag == 0.0) {
                    double xqd = newtonSolve(fn, arg, eqn, m1.value, 0.0);
                    double tolerance = absRounded(m1.value * 0.001);
                    if (tolerance < 1e-305) {
                        tolerance = 1e-08;
                    }
                    if (absRounded(m1.value - xqd) < tolerance) {
                        state.result = -1;
                        state.root1Real = m1.value;
                        state.root1Imag = 0.0;
                        sigma = -1;
                    } else {
                        sigma = 0;
                    }
                    double xqd2 = newtonSolve(fn, arg, eqn, m3.value, 0.0);
                    double tolerance2 = absRounded(m3.value * 0.001);
                    if (tolerance2 < 1e-305) {
                        tolerance2 = 1e-08;
                    }
                    if (absRounded(m3.value - xqd2) < tolerance2) {
                        if (sigma != -1) {
                            if (sigma == 0) {
                                state.result = -1;
                                state.root1Real = m3.value;
                                state.root1Imag = 0.0;
                                sigma = -1;
                            }
                        } else {
                            state.result = 2;
                            state.root2Real = m3.value;
                            state.root2Imag = 0.0;
                            sigma = 2;
                        }
                    }
                } else {
                    state.result = 2;
                    state.root1Real = m1.value;
                    state.root1Imag = imag;
                    state.root2Real = m3.value;
                    state.root2Imag = m4.value;
                    sigma = 2;
                }
            }
        }

        if (sigma > 0) {
            // Model check on the first 20 test points, or all 30 when extendedRange is nonzero. A
            // mismatch negates both the count and state.result.
            int pointCount = state.extendedRange == 0 ? 20 : 30;
            for (int i = 0; i < pointCount; i++) {
                double point = quadraturePoints[i];
                m1.value = point;
                double xqd = newtonSolve(fn, arg, eqn, point, cA * point * point + cB * point + cC);
                double deviation = absRounded(m1.value - xqd);
                double tolerance = absRounded(m1.value * 0.001);
                if (tolerance < 1e-305) {
                    tolerance = 1e-08;
                }
                if (deviation > tolerance) {
                    sigma = -sigma;
                    state.result = -state.result;
                    return sigma;
                }
            }
            return sigma;
        }
        return sigma;
    }

    /**
     * Returns 1 for NaN or infinity and 0 for every finite value. The Newton loops use it to
     * reject non-finite steps, and roundSignificant uses it to zero such inputs.
     */
    public static int classify(double x) {
        if (x != x)
            return 1; // NaN
        if (x > Double.MAX_VALUE || x < -Double.MAX_VALUE)
            return 1; // infinite
        return 0;
    }

    /**
     * Result record filled by the solvers. Root fields hold real and imaginary parts, and a to d
     * the fitted or given polynomial coefficients. m11 to m34 hold the linear rows with the
     * right-hand side last, det to detZ the Cramer determinants, and solutionX to Z the solved
     * variables.
     */
    public static class SolverState {
        /**
         * Set only when a probe evaluation fails. reset() leaves it alone, so a reused record
         * keeps earlier codes.
         */
        public int errorCode;
        /**
         * The cubic intermediate n from solveCubicRoots; also not cleared by reset().
         */
        public double cubicRatio;
        /**
         * Nonzero extends solveQuadraticFunction's model check from 20 to 30 test points.
         */
        public int extendedRange = 0;
        /**
         * Per-equation flags for the system solvers: a 0 entry skips test points from index 19 on
         * for that equation. The constructor and reset() replace this array with a new four-entry
         * zero array.
         */
        public int[] extendedRangeFlags = {0, 0, 0, 0, 0};
        /**
         * Signed root or solution count. It is negative when only part of the verification passed.
         */
        public int result = 0;
        public double root3Imag = 0.0;
        public double root2Imag = 0.0;
        public double root1Imag = 0.0;
        public double root3Real = 0.0;
        public double root2Real = 0.0;
        public double root1Real = 0.0;
        public double discriminant = 0.0;
        public double d = 0.0;
        public double c = 0.0;
        public double b = 0.0;
        public double a = 0.0;
        public double solutionZ = 0.0;
        public double solutionY = 0.0;
        public double solutionX = 0.0;
        public double detZ = 0.0;
        public double detY = 0.0;
        public double detX = 0.0;
        public double det = 0.0;
        public double m34 = 0.0;
        public double m33 = 0.0;
        public double m32 = 0.0;
        public double m31 = 0.0;
        public double m24 = 0.0;
        public double m23 = 0.0;
        public double m22 = 0.0;
        public double m21 = 0.0;
        public double m14 = 0.0;
        public double m13 = 0.0;
        public double m12 = 0.0;
        public double m11 = 0.0;

        public SolverState() {
            extendedRange = 0;
            extendedRangeFlags = new int[]{0, 0, 0, 0};
        }

        /**
         * Clears every root, coefficient, determinant, matrix and solution field and the range
         * settings, but not errorCode or cubicRatio.
         */
        public void reset() {
            this.result = 0;
            this.root3Imag = 0.0;
            this.root2Imag = 0.0;
            this.root1Imag = 0.0;
            this.root3Real = 0.0;
            this.root2Real = 0.0;
            this.root1Real = 0.0;
            this.discriminant = 0.0;
            this.d = 0.0;
            this.c = 0.0;
            this.b = 0.0;
            this.a = 0.0;
            this.solutionZ = 0.0;
            this.solutionY = 0.0;
            this.solutionX = 0.0;
            this.detZ = 0.0;
            this.detY = 0.0;
            this.detX = 0.0;
            this.det = 0.0;
            this.m34 = 0.0;
            this.m33 = 0.0;
            this.m32 = 0.0;
            this.m31 = 0.0;
            this.m24 = 0.0;
            this.m23 = 0.0;
            this.m22 = 0.0;
            this.m21 = 0.0;
            this.m14 = 0.0;
            this.m13 = 0.0;
            this.m12 = 0.0;
            this.m11 = 0.0;
            this.extendedRange = 0;
            this.extendedRangeFlags = new int[]{0, 0, 0, 0};
        }
    }
}
