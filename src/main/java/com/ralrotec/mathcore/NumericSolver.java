/*
 * Numeric routines over a caller-supplied function or a coefficient list: polynomial roots (closed
 * forms up to degree four, Muller iteration with deflation for degrees five to ten),
 * finite-difference derivatives, Newton root finding from one or many starts, Brent bracketed
 * search, adaptive 15-point quadrature, and sums and products over unit-stepped ranges.
 * Function-based routines sample the function through CUtility.ValueCallback.evaluate(o,
 * variableName, x, null) and report outcomes as CalcResult objects carrying an ErrorCondition.
 * polynomialRoots dispatches to solveLinear through solveQuartic or to solveByMuller, which shares
 * evaluatePolynomial and the two deflate helpers, and then drops duplicate roots. findExtremum
 * drives newtonSolve many times, and newtonSolve calls derivative on every pass. integrate drives
 * kronrodIntegrate and adaptiveIntegrate, which share one IntegrationState for their call count,
 * depth limit and error status.
 */
package com.ralrotec.mathcore;

import android.util.MutableDouble;
import android.util.MutableInt;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CalcResult;
import com.ralrotec.cfoundation.Complex;

import java.util.ArrayList;

/**
 * Declared abstract and holding only static members plus one static nested state holder, so
 * callers use it without an instance.
 */
public abstract class NumericSolver {

    /**
     * Fifteen sample points on [-1, 1], symmetric about 0, read by kronrodIntegrate in step with
     * kronrodWeights; index i of both arrays belongs to the same sample point.
     */
    public static final double[] kronrodNodes = {
            -0.991455371120813, -0.949107912342759, -0.864864423359769, -0.741531185599394, -0.586087235467691,
            -0.405845151377397, -0.207784955007898, 0.0, 0.207784955007898, 0.405845151377397, 0.586087235467691,
            0.741531185599394, 0.864864423359769, 0.949107912342759, 0.991455371120813
    };

    /**
     * Weights matching kronrodNodes, symmetric like the nodes; they sum to 2, the length of [-1,
     * 1], so a constant integrand comes out exact once kronrodIntegrate scales by (b - a) / 2.
     */
    public static final double[] kronrodWeights = {
            0.022935322010529, 0.063092092629979, 0.10479001032225, 0.140653259715525, 0.169004726639267,
            0.190350578064785, 0.204432940075298, 0.209482141084728, 0.204432940075298, 0.190350578064785,
            0.169004726639267, 0.140653259715525, 0.10479001032225, 0.063092092629979, 0.022935322010529
    };

    /**
     * Root of a*x + b = 0 as -b / a; polynomialRoots calls it only after stripping leading zeros,
     * so a is nonzero there. Example: 2x - 6 gives 3.
     */
    private static CalcResult.ComplexListResult solveLinear(double a, double b) {
        ArrayList<Complex> roots = new ArrayList<>();
        roots.add(new Complex(-b / a, 0.0d));
        return new CalcResult.ComplexListResult(roots, CUtility.ErrorCondition.TI_SUCCESS);
    }

    /**
     * Roots of a*x² + b*x + c by the quadratic formula, the branch chosen by the sign of the
     * discriminant: two real roots, one root reported once for a double root, or a conjugate pair
     * listed with the negative imaginary part first when a is positive. Example: x² - 3x + 2 has
     * discriminant 1 and yields 2, then 1.
     */
    private static CalcResult.ComplexListResult solveQuadratic(double a, double b, double c) {
        ArrayList<Complex> roots = new ArrayList<>();
        double discriminant = (b * b) - (4.0d * a * c);
        if (discriminant > 0.0d) {
            roots.add(new Complex((Math.sqrt(discriminant) + (-b)) / (a * 2.0d), 0.0d));
            roots.add(new Complex(((-b) - Math.sqrt(discriminant)) / (a * 2.0d), 0.0d));
        } else if (discriminant == 0.0d) {
            // Reached only on an exactly zero discriminant; one that is tiny but nonzero from
            // rounding takes another branch and yields two nearly equal roots instead.
            roots.add(new Complex(-b / (a * 2.0d), 0.0d));
        } else {
            roots.add(new Complex(-b / (a * 2.0d), -Math.sqrt(-discriminant) / (a * 2.0d)));
            roots.add(new Complex(-b / (a * 2.0d), Math.sqrt(-discriminant) / (a * 2.0d)));
        }
        return new CalcResult.ComplexListResult(roots, CUtility.ErrorCondition.TI_SUCCESS);
    }

    /**
     * Roots of a*x³ + linearCoefficient*x² + b*x + c by Cardano's method: everything is divided by
     * a, the shift x = t - reducedA/3 removes the x² term to give t³ + phi*t + q = 0, and every
     * branch subtracts shift to map roots back to x.
     */
    private static CalcResult.ComplexListResult solveCubic(double a, double linearCoefficient, double b, double c) {
        ArrayList<Complex> roots = new ArrayList<>();
        double reducedA = linearCoefficient / a;
        double reducedB = b / a;
        // phi is the linear coefficient of the depressed cubic, B - A²/3 with A = reducedA and B =
        // reducedB.
        double phi = reducedB - reducedA * reducedA / 3.0d;
        // q is the constant term of the depressed cubic, 2A³/27 - AB/3 + C with C = c / a.
        double q = (reducedA * 2.0d * reducedA * reducedA - reducedB * 9.0d * reducedA) / 27.0d + c / a;
        double cubicW = q * q / 4.0d;
        // The sign of phi³/27 + q²/4 picks the case: positive gives one real root and a complex
        // pair, zero gives repeated real roots, negative gives three distinct real roots.
        double cubicDiscriminant = phi * phi * phi / 27.0d + cubicW;
        if (cubicDiscriminant > 0.0d) {
            // Example: x³ + x has phi 1 and q 0, so the discriminant is 1/27; the two cube roots
            // are about ±0.57735, giving the real root 0 and the pair ±i.
            double halfQ = -q / 2.0d;
            // Math.cbrt keeps the sign of a negative argument, so both cube roots stay real even
            // when halfQ minus the square root is negative.
            double cubicSqrt = Math.cbrt(Math.sqrt(cubicDiscriminant) + halfQ);
            double cubicNegSqrt = Math.cbrt(halfQ - Math.sqrt(cubicDiscriminant));
            double sum = cubicSqrt + cubicNegSqrt;
            double shift = reducedA / 3.0d;
            roots.add(new Complex(sum - shift, 0.0d));
            // The pair uses the other two complex cube-root combinations: real part -(u + v)/2 -
            // shift and imaginary parts ±√3(u - v)/2, u and v being cubicSqrt and cubicNegSqrt.
            double difference = cubicSqrt - cubicNegSqrt;
            double realPart = -sum / 2.0d - shift;
            roots.add(new Complex(realPart, Math.sqrt(3.0d) * difference / 2.0d));
            roots.add(new Complex(realPart, -Math.sqrt(3.0d) * difference / 2.0d));
        } else if (cubicDiscriminant == 0.0d) {
            // A zero discriminant forces phi to be zero or negative, so radicand is never
            // negative; the double root is listed once, and the sign of q decides which root is
            // the single one. Example: x³ - 3x + 2 has phi -3, q 2 and radicand 1, giving -2 and
            // the double root 1.
            if (q > 0.0d) {
                double shift = reducedA / 3.0d;
                double radicand = -phi / 3.0d;
                roots.add(new Complex(Math.sqrt(radicand) * -2.0d - shift, 0.0d));
                roots.add(new Complex(Math.sqrt(radicand) - shift, 0.0d));
            } else if (q == 0.0d) {
                // q and the discriminant both zero force phi to zero as well, so there is one
                // triple root at -reducedA/3, listed once.
                roots.add(new Complex(-reducedA / 3.0d, 0.0d));
            } else {
                double shift = reducedA / 3.0d;
                double radicand = -phi / 3.0d;
                roots.add(new Complex(Math.sqrt(radicand) * 2.0d - shift, 0.0d));
                roots.add(new Complex(-Math.sqrt(radicand) - shift, 0.0d));
            }
        } else {
            // Three real roots by the trigonometric form: alpha is the arccosine of (-q/2) /
            // sqrt(-phi³/27), written as a signed square root of cubicW over -phi³/27, and each
            // root is 2*sqrt(-phi/3) times the cosine of theta or theta plus one of two fixed
            // angles, minus shift. Example: x³ - 7x + 6 has phi -7 and q 6 and yields 2, -3 and 1
            // in that order.
            double alpha = q > 0.0d ? Math.acos(-Math.sqrt(cubicW / (-phi * phi * phi / 27.0d)))
                    : Math.acos(Math.sqrt(cubicW / (-phi * phi * phi / 27.0d)));
            double theta = alpha / 3.0d;
            double shift = reducedA / 3.0d;
            double radicand = -phi / 3.0d;
            roots.add(new Complex(Math.sqrt(radicand) * 2.0d * Math.cos(theta) - shift, 0.0d));
            roots.add(new Complex(Math.sqrt(radicand) * 2.0d * Math.cos(2.0943951023931953d + theta) - shift, 0.0d));
            roots.add(new Complex(Math.sqrt(radicand) * 2.0d * Math.cos(theta + 4.1887902047863905d) - shift, 0.0d));
        }
        return new CalcResult.ComplexListResult(roots, CUtility.ErrorCondition.TI_SUCCESS);
    }

    /**
     * Roots of a*x⁴ + linearCoefficient*x³ + b*x² + c*x + d by Ferrari's method: after dividing by
     * a, a real root of the resolvent cubic solved by solveCubic splits the quartic into two
     * quadratics, and four roots are returned with repeated ones included; polynomialRoots removes
     * duplicates afterwards.
     */
    private static CalcResult.ComplexListResult solveQuartic(double a, double linearCoefficient, double b, double c, double d) {
        ArrayList<Complex> roots = new ArrayList<>();
        double reducedA = linearCoefficient / a;
        Complex complexA = new Complex(reducedA, 0.0d);
        double reducedB = b / a;
        Complex complexB = new Complex(reducedB, 0.0d);
        double reducedC = c / a;
        double reducedD = d / a;
        Complex complexD = new Complex(reducedD, 0.0d);
        double squaredA = reducedA * reducedA;
        // resolvent cubic of the depressed quartic
        CalcResult.ComplexListResult resolvent = solveCubic(1.0d, -reducedB, reducedA * reducedC - reducedD * 4.0d,
                reducedB * 4.0d * reducedD - reducedC * reducedC - reducedD * squaredA);
        // Passes a failed resolvent result straight through instead of building roots from it.
        if (resolvent.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            return resolvent;
        }
        // Settles on the smallest real-valued resolvent root, starting from the first entry; in
        // each solveCubic branch the first entry is real, and in the repeated and three-real-root
        // branches every entry is real.
        Complex selectedRoot = (Complex) resolvent.getValues().get(0);
        for (int i = 0; i < resolvent.getValues().size(); i++) {
            if (((Complex) resolvent.getValues().get(i)).hasZeroImaginary()) {
                if (!selectedRoot.equals(selectedRoot)) {
                    selectedRoot = (Complex) resolvent.getValues().get(i);
                } else if (((Complex) resolvent.getValues().get(i)).getRealPart() < selectedRoot.getRealPart()) {
                    selectedRoot = (Complex) resolvent.getValues().get(i);
                }
            }
        }
        // ROOT is the square root of A²/4 - B + y, y being the chosen resolvent root; A and B are
        // held as Complex values so that this square root may be imaginary.
        Complex ROOT = complexA.multiplyComplex(complexA).divide(new Complex(4.0d)).subtract(complexB).add(selectedRoot).sqrt();
        Complex complexA4 = new Complex(0.75d);
        Complex num2 = new Complex(2.0d);
        Complex num4 = new Complex(4.0d);
        Complex num8 = new Complex(8.0d);
        // denom4 holds 3A²/4, the part shared by both inner radicands u_first and u_second.
        Complex denom4 = complexA4.multiplyComplex(complexA).multiplyComplex(complexA);
        Complex u_first;
        Complex u_second;
        // A zero ROOT would make the general correction term divide by zero, so the radicands use
        // 2*sqrt(y² - 4D) instead. Example: x⁴ - 1 has resolvent y³ + 4y with real root 0, so ROOT
        // is 0, radical is 4, u_first is 2 and u_second is the square root of -4, giving 1, -1 and
        // the pair ±i.
        if (ROOT.equals(Complex.ZERO)) {
            Complex twoB = num2.multiplyComplex(complexB);
            Complex radical = num2.multiplyComplex(selectedRoot.multiplyComplex(selectedRoot).subtract(num4.multiplyComplex(complexD)).sqrt());
            u_first = denom4.subtract(twoB).add(radical).sqrt();
            u_second = denom4.subtract(twoB).subtract(radical).sqrt();
        } else {
            Complex rootSquared = ROOT.multiplyComplex(ROOT);
            Complex twoB = num2.multiply(reducedB);
            Complex fourBA = num4.multiply(reducedB).multiply(reducedA);
            Complex eightC = num8.multiply(reducedC);
            Complex cubedA = new Complex(reducedA * squaredA);
            // correction is (4AB - 8C - A³) / (4*ROOT); it is added to one inner radicand and
            // subtracted from the other.
            Complex correction = fourBA.subtract(eightC).subtract(cubedA).divide(num4).divide(ROOT);
            u_first = denom4.subtract(rootSquared).subtract(twoB).add(correction).sqrt();
            u_second = denom4.subtract(rootSquared).subtract(twoB).subtract(correction).sqrt();
        }
        // The four roots are -A/4 + (ROOT ± u_first)/2 and -A/4 - (ROOT ± u_second)/2.
        roots.add(complexA.negate().divide(num4).add(ROOT.add(u_first).divide(num2)));
        roots.add(complexA.negate().divide(num4).add(ROOT.subtract(u_first).divide(num2)));
        roots.add(complexA.negate().divide(num4).subtract(ROOT.subtract(u_second).divide(num2)));
        roots.add(complexA.negate().divide(num4).subtract(ROOT.add(u_second).divide(num2)));
        return new CalcResult.ComplexListResult(roots, CUtility.ErrorCondition.TI_SUCCESS);
    }

    /**
     * Finds one root of the polynomial in remaining (highest power first) by Muller's iteration
     * from -1, 0 and 1, polishes it by trial rounding judged on the full polynomial in
     * coefficients, divides it out of a copy of remaining and recurses on what is left. Each real
     * root is listed once however often it is divided out, and each complex root brings its
     * conjugate.
     */
    private static CalcResult.ComplexListResult solveByMuller(ArrayList<Double> coefficients, ArrayList<Double> remaining) {
        ArrayList<Complex> roots = new ArrayList<>();
        ArrayList<Double> deflated = new ArrayList<>();
        // smallest is the algebraically smallest coefficient, not the one of smallest magnitude;
        // it alone sets the tolerance nr below.
        double smallest = remaining.get(0).doubleValue();
        for (int i = 0; i < remaining.size(); i++) {
            deflated.add(remaining.get(i));
            if (remaining.get(i).doubleValue() < smallest) {
                smallest = remaining.get(i).doubleValue();
            }
        }
        // nr is 10^(min(log10|smallest|, 0) - 4) and maxdecexp is the rounded -log10(nr), capped
        // at 10. Example: smallest -3 gives nr 1e-4 and maxdecexp 4; a smallest of 0.002 gives nr
        // about 2e-7 and maxdecexp 7; a zero coefficient gives nr 0 and maxdecexp 10.
        double p10 = Math.log10(Math.abs(smallest));
        double exponent = p10 > 0.0d ? 0.0d : p10;
        Complex x0 = new Complex(-1.0d);
        Complex x1 = Complex.ZERO;
        Complex x2 = new Complex(1.0d);
        double nr = Math.pow(10.0d, exponent + -4.0d);
        double maxdecexp = Math.round(-Math.log10(Math.abs(nr)));
        if (!(maxdecexp < 10.0d)) {
            maxdecexp = 10.0d;
        }
        // smallestStep and bestRoot track the iterate reached by the step with the smallest real
        // part so far; polishing starts from bestRoot, not from the last iterate.
        double smallestStep = 1E99;
        Complex bestRoot = new Complex(1E99, 0.0d);
        int maxiter = 0;
        while (true) {
            double iteration = maxiter;
            // maxiter counts only completed steps, so a restart after a non-finite step does not
            // use up the 10000-step budget.
            if (iteration < 10000.0d) {
                Complex n0 = x1.subtract(x0);
                Complex n1 = x2.subtract(x1);
                Complex fn0 = evaluatePolynomial(remaining, x0);
                Complex fn1 = evaluatePolynomial(remaining, x1);
                // x1 is saved before the shift at the bottom overwrites it, so x0 can take the old
                // x1.
                Complex previousX1 = x1;
                Complex fn2 = evaluatePolynomial(remaining, x2);
                // dd01 and dd12 are first divided differences and dd012 the second; fn is the
                // slope at x2 of the parabola through the three points.
                Complex dd01 = fn1.subtract(fn0).divide(n0);
                Complex dd12 = fn2.subtract(fn1).divide(n1);
                Complex dd012 = dd12.subtract(dd01).divide(n0.add(n1));
                Complex fn = dd12.add(n1.multiplyComplex(dd012));
                Complex root = fn.multiplyComplex(fn).subtract(new Complex(4.0d).multiplyComplex(fn2).multiplyComplex(dd012)).sqrt();
                // The step -2*f(x2) / (fn ± sqrt(fn² - 4*f(x2)*dd012)) takes whichever sign gives
                // the larger denominator, which picks the parabola's root nearest x2 and avoids
                // cancellation.
                Complex denominator = fn.subtract(root).abs() < fn.add(root).abs() ? fn.add(root) : fn.subtract(root);
                Complex step = new Complex(-2.0d).multiplyComplex(fn2).divide(denominator);
                // A NaN or infinite step widens the outer points by 10 on each side and retries
                // with the same middle point, without counting an iteration.
                if (Double.isNaN(step.getRealPart()) || Double.isInfinite(step.getRealPart())) {
                    // widen the starting points and try again
                    x0 = x0.add(new Complex(-10.0d, 0.0d));
                    x2 = x2.add(new Complex(10.0d, 0.0d));
                    x1 = previousX1;
                    continue;
                }
                Complex next = x2.add(step);
                if (smallestStep > Math.abs(step.getRealPart())) {
                    smallestStep = Math.abs(step.getRealPart());
                    bestRoot = next;
                }
                // Stops when the real part of the step is below 1e-15 or on iteration 9999;
                // otherwise the three points shift along, dropping the oldest. Only the real part
                // is tested, so a complex root is judged converged by its real part alone.
                if (!(Math.abs(step.getRealPart()) < 1.0E-15d) && iteration != 9999.0d) {
                    maxiter++;
                    x1 = x2;
                    x0 = previousX1;
                    x2 = next;
                    continue;
                }
                // bestRoot rounded by RealFunctions.roundComplexTo with maxdecexp gives the first
                // candidate, and its residual is taken on the full polynomial in coefficients, not
                // on the deflated one.
                CalcResult.ComplexResult rounded = RealFunctions.roundComplexTo(bestRoot, maxdecexp);
                if (rounded.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                    // Error returns carry the roots collected so far along with the rounding error
                    // code.
                    return new CalcResult.ComplexListResult(roots, rounded.getErrorCode());
                }
                Complex candidate = rounded.getValue();
                Complex residual = evaluatePolynomial(coefficients, rounded.getValue());
                int mindecexp = 9;
                // Each rounding of bestRoot from 9 down to 1 replaces the candidate when it lowers
                // the magnitude of the residual's real part or brings it below 1e-15, so a coarser
                // rounding wins whenever it fits better.
                for (int i3 = 9; i3 >= 1; i3--) {
                    CalcResult.ComplexResult roundedTo = RealFunctions.roundComplexTo(bestRoot, i3);
                    if (roundedTo.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return new CalcResult.ComplexListResult(roots, roundedTo.getErrorCode());
                    }
                    Complex trial = evaluatePolynomial(coefficients, roundedTo.getValue());
                    if (Math.abs(residual.getRealPart()) > Math.abs(trial.getRealPart()) || Math.abs(trial.getRealPart()) < 1.0E-15d) {
                        candidate = roundedTo.getValue();
                        residual = trial;
                    }
                }
                // For a real candidate the same trial runs on the value with its imaginary part
                // set to zero, continuing from the residual already reached.
                if (candidate.hasZeroImaginary()) {
                    Complex realCandidate = new Complex(candidate.getRealPart(), 0.0d);
                    for (; mindecexp >= 1; mindecexp--) {
                        CalcResult.ComplexResult roundedTo = RealFunctions.roundComplexTo(realCandidate, mindecexp);
                        if (roundedTo.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                            return new CalcResult.ComplexListResult(roots, roundedTo.getErrorCode());
                        }
                        Complex trial = evaluatePolynomial(coefficients, roundedTo.getValue());
                        if (Math.abs(residual.getRealPart()) > Math.abs(trial.getRealPart()) || Math.abs(trial.getRealPart()) < 1.0E-15d) {
                            candidate = roundedTo.getValue();
                            residual = trial;
                        }
                    }
                }
                // The real root is divided out again and again while the deflated polynomial still
                // vanishes at it to within nr in both parts, so a multiple root leaves the
                // polynomial completely yet appears in roots only once.
                if (candidate.hasZeroImaginary()) {
                    roots.add(candidate);
                    Complex remainder;
                    do {
                        deflated = deflateReal(candidate.getRealPart(), deflated);
                        remainder = evaluatePolynomial(deflated, candidate);
                    } while (!(Math.abs(remainder.getRealPart()) > nr) && !(Math.abs(remainder.getImaginaryPart()) > nr));
                } else {
                    // A complex candidate adds itself and its conjugate, and each deflation
                    // removes the pair as one real quadratic factor; with real coefficients the
                    // conjugate is a root as well.
                    roots.add(candidate);
                    roots.add(new Complex(candidate.getRealPart(), -candidate.getImaginaryPart()));
                    Complex remainder;
                    do {
                        deflated = deflateComplex(candidate, deflated);
                        remainder = evaluatePolynomial(deflated, candidate);
                    } while (!(Math.abs(remainder.getRealPart()) > nr) && !(Math.abs(remainder.getImaginaryPart()) > nr));
                }
                // Two or more coefficients mean degree one or more remains; the recursion keeps
                // coefficients for residual checks, appends its roots after this one and passes
                // any error up.
                if (deflated.size() >= 2) {
                    CalcResult.ComplexListResult e = solveByMuller(coefficients, deflated);
                    if (e.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return e;
                    }
                    for (int i2 = 0; i2 < e.getValues().size(); i2++) {
                        roots.add((Complex) e.getValues().get(i2));
                    }
                }
            }
            // Reached once this root and any roots from the recursion have been appended.
            return new CalcResult.ComplexListResult(roots, CUtility.ErrorCondition.TI_SUCCESS);
        }
    }

    // divides the polynomial by the quadratic factor of the root and its conjugate
    private static ArrayList<Double> deflateComplex(Complex root, ArrayList<Double> coefficients) {
        // First pass: synthetic division by (x - root) over the complex numbers, keeping the
        // quotient's size - 1 coefficients and never forming the remainder.
        ArrayList<Complex> firstPass = new ArrayList<>();
        firstPass.add(new Complex(coefficients.get(0).doubleValue(), 0.0d));
        Complex accumulator = firstPass.get(0);
        for (int i = 1; i < coefficients.size() - 1; i++) {
            accumulator = accumulator.multiplyComplex(root).add(new Complex(coefficients.get(i).doubleValue()));
            firstPass.add(accumulator);
        }
        // Second pass divides that quotient by (x - conjugate), leaving size - 2 coefficients
        // whose real parts are kept. Example: x² + 1 with root i gives [1, i], then [1].
        Complex conjugate = new Complex(root.getRealPart(), -root.getImaginaryPart());
        ArrayList<Complex> secondPass = new ArrayList<>();
        secondPass.add(firstPass.get(0));
        Complex accumulator2 = secondPass.get(0);
        for (int i = 1; i < coefficients.size() - 2; i++) {
            accumulator2 = accumulator2.multiplyComplex(conjugate).add(firstPass.get(i));
            secondPass.add(accumulator2);
        }
        ArrayList<Double> result = new ArrayList<>();
        for (int i = 0; i < coefficients.size() - 2; i++) {
            result.add(Double.valueOf(secondPass.get(i).getRealPart()));
        }
        return result;
    }

    // synthetic division by (x - root)
    private static ArrayList<Double> deflateReal(double root, ArrayList<Double> coefficients) {
        // Horner synthetic division by (x - root); the loop stops before the remainder would be
        // formed, so the result has one coefficient fewer. Example: [1, -3, 2] with root 1 gives
        // [1, -2], that is x - 2.
        ArrayList<Double> result = new ArrayList<>();
        result.add(coefficients.get(0));
        double accumulator = result.get(0);
        for (int i = 1; i < coefficients.size() - 1; i++) {
            accumulator = accumulator * root + coefficients.get(i).doubleValue();
            result.add(Double.valueOf(accumulator));
        }
        return result;
    }

    /**
     * Estimates f'(x) by finite differences with step h, 1e-8 when h is 0, preferring the
     * five-point central formula and falling back to a finer step and then to one-sided formulas
     * when samples fail; errorCount, when given, receives the sum of the four outer samples' error
     * codes.
     */
    public static CalcResult.RealResult derivative(CUtility.ValueCallback aCallback, Object o, String variableName, double x, double h, boolean fixedStep, MutableInt errorCount) {
        if (h == 0.0d) {
            h = 1.0E-8d;
        }
        // Far from zero the steps become relative: for |x| over 1e5 both h and h_fine are
        // multiplied by |x|.
        if (Math.abs(x) > 100000.0d) {
            h *= Math.abs(x);
        }
        double abs = Math.abs(x);
        double h_fine = 4.10125E-8d;
        if (abs > 100000.0d) {
            h_fine = 4.10125E-8d * Math.abs(x);
        }
        // Unless fixedStep is set, a nonzero x with |x| below 1e-5 shrinks the step to |x|*h*100,
        // ignored if that product underflows to zero. Example: x = 1e-6 and h = 1e-8 give h_in =
        // 1e-12.
        double h_in = !fixedStep && Math.abs(x) < 1.0E-5d && x != 0.0d && Math.abs(x) * h * 100.0d != 0.0d
                ? Math.abs(x) * h * 100.0d : h;
        if (!fixedStep && Math.abs(x) < 1.0E-5d && x != 0.0d && Math.abs(x) * h_fine * 100.0d != 0.0d) {
            h_fine = Math.abs(x) * h_fine * 100.0d;
        }
        // The center value must succeed; failures of the four outer samples are only recorded,
        // because the fallbacks can work without some of them.
        CalcResult.RealResult c0_result = aCallback.evaluate(o, variableName, x, null);
        double c0 = c0_result.getValue();
        if (c0_result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            return c0_result;
        }
        CalcResult.RealResult h_forward1_result = aCallback.evaluate(o, variableName, x + h_in, null);
        double h_forward1 = h_forward1_result.getValue();
        int h_forward1_fail = h_forward1_result.getErrorCode();
        CalcResult.RealResult h_forward2_result = aCallback.evaluate(o, variableName, x + h_in + h_in, null);
        double h_forward2 = h_forward2_result.getValue();
        int h_forward2_fail = h_forward2_result.getErrorCode();
        CalcResult.RealResult h_back1_result = aCallback.evaluate(o, variableName, x - h_in, null);
        double h_back1 = h_back1_result.getValue();
        int h_back1_fail = h_back1_result.getErrorCode();
        CalcResult.RealResult h_back2_result = aCallback.evaluate(o, variableName, x - h_in - h_in, null);
        double h_back2 = h_back2_result.getValue();
        int h_back2_fail = h_back2_result.getErrorCode();
        double threeC0 = 3.0d * c0;
        double twoH = 2.0d * h_in;
        // The second-order one-sided estimates (3f0 - 4f(x-h) + f(x-2h))/(2h) and its forward
        // mirror, plus both first-order differences, are prepared for the fallbacks; fprime starts
        // as the forward first-order difference.
        double backward2 = (threeC0 - h_back1 * 4.0d + h_back2) / twoH;
        double forward2 = (4.0d * h_forward1 - h_forward2 - threeC0) / twoH;
        double backward1 = (c0 - h_back1) / h_in;
        double fprime = (h_forward1 - c0) / h_in;
        int forwardFails = h_forward2_fail + h_forward1_fail;
        int totalFails = forwardFails + h_back1_fail + h_back2_fail;
        int backwardFails = h_back1_fail + h_back2_fail;
        if (errorCount != null) {
            errorCount.value = totalFails;
        }
        // Four codes summing to the success code select (8f(x+h) - 8f(x-h) + f(x-2h) -
        // f(x+2h))/(12h). Example: f = x² at x = 1 gives (32h - 8h)/(12h) = 2.
        if (totalFails == CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            fprime = (h_forward1 * 8.0d - h_back1 * 8.0d + h_back2 - h_forward2) / (h_in * 12.0d);
        } else {
            // Otherwise the four samples are retaken with h_fine, and when all of them succeed the
            // same five-point formula uses them.
            CalcResult.RealResult h_hard_forward1_result = aCallback.evaluate(o, variableName, x + h_fine, null);
            double h_hard_forward1 = h_hard_forward1_result.getValue();
            int h_hard_forward1_fail = h_hard_forward1_result.getErrorCode();
            CalcResult.RealResult h_hard_forward2_result = aCallback.evaluate(o, variableName, x + h_fine + h_fine, null);
            double h_hard_forward2 = h_hard_forward2_result.getValue();
            int h_hard_forward2_fail = h_hard_forward2_result.getErrorCode();
            CalcResult.RealResult h_hard_back1_result = aCallback.evaluate(o, variableName, x - h_fine, null);
            double h_hard_back1 = h_hard_back1_result.getValue();
            int h_hard_back1_fail = h_hard_back1_result.getErrorCode();
            CalcResult.RealResult h_hard_back2_result = aCallback.evaluate(o, variableName, x - h_fine - h_fine, null);
            double h_hard_back2 = h_hard_back2_result.getValue();
            // If the finer samples fail too: a zero forward code sum uses forward2; otherwise a
            // zero backward sum uses backward2; with both sides failing, a zero code at x+h keeps
            // the forward first-order value, a zero code at x-h uses backward1, and neither gives
            // a domain error.
            if (h_hard_forward1_fail + h_hard_forward2_fail + h_hard_back1_fail + h_hard_back2_result.getErrorCode() == CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                fprime = (h_hard_forward1 * 8.0d - h_hard_back1 * 8.0d + h_hard_back2 - h_hard_forward2) / (h_fine * 12.0d);
            } else if (forwardFails == 0) {
                fprime = forward2;
            } else if (backwardFails != 0) {
                if (h_forward1_fail != 0) {
                    if (h_back1_fail != 0) {
                        return new CalcResult.RealResult(0.0d, CUtility.ErrorCondition.TI_ERROR_DOMAIN);
                    }
                    fprime = backward1;
                }
            } else {
                fprime = backward2;
            }
        }
        return new CalcResult.RealResult(fprime, CUtility.ErrorCondition.TI_SUCCESS);
    }

    /**
     * Same as the full newtonSolve with precisionFactor 1, which returns at the first converged
     * step inside the bounds.
     */
    public static CalcResult.RealResult newtonSolve(CUtility.ValueCallback aCallback, Object o, String variableName, double guess, boolean multiStart, MutableDouble outValue, double lowerBound, double upperBound, double tolerance, int mode, int maxIterations) {
        return newtonSolve(aCallback, o, variableName, guess, multiStart, outValue, lowerBound, upperBound, tolerance, mode, maxIterations, 1.0d);
    }

    /**
     * Newton's method on the callback from guess, or from 24 start points when multiStart is set.
     * With precisionFactor exactly 1 it returns the first converged x inside [lowerBound,
     * upperBound] and writes f there to outValue; any other factor keeps iterating and remembers
     * the converged x with the smallest |f| for bestResult. evaluations counts loop passes across
     * all starts, so maxIterations caps the whole search, not each start.
     */
    public static CalcResult.RealResult newtonSolve(CUtility.ValueCallback aCallback, Object o, String variableName, double guess, boolean multiStart, MutableDouble outValue, double lowerBound, double upperBound, double tolerance, int mode, int maxIterations, double precisionFactor) {
        // Index 0 is overwritten with guess; the rest are fixed fallbacks tried in order when
        // multiStart is set.
        double[] startPoints = new double[]{0.0d, 0.0d, 1.0d, -1.0d, 0.5d, -0.5d, 2.0d, -2.0d, 2.14d, -2.14d, 3.14d, -3.14d, 7.1d, -7.1d, 10.02d, -10.02d, 1.0E13d, 1.0E-11d, -1.0E13d, -1.0E-11d, 1.0E99d, 1.0E-99d, -1.0E99d, -1.0E-99d};
        boolean falsePossibleRoot = false;
        startPoints[0] = guess;
        double bestPossibleX = 0.0d;
        double evaluations = 0.0d;
        double bestResidual = Double.POSITIVE_INFINITY;
        double toleranceScale = 1.0d;
        for (int start = 0; start < (multiStart ? 24 : 1); start++) {
            double x = startPoints[start];
            double previousX = x;
            int directionChanges = 0;
            while (true) {
                CalcResult.RealResult f = new CalcResult.MutableRealResult(aCallback.evaluate(o, variableName, x, null));
                double fx = f.getValue();
                evaluations += 1.0d;
                // A syntax error ends the whole search at once; any other evaluation failure only
                // abandons this start point.
                if (f.getErrorCondition() == CUtility.ErrorCondition.TI_ERROR_SYNTAX) {
                    return new CalcResult.RealResult(Double.POSITIVE_INFINITY, CUtility.ErrorCondition.TI_ERROR_SYNTAX);
                }
                if (f.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                    break;
                }
                // tolerance doubles as the finite-difference step; 0 makes derivative use its
                // default 1e-8.
                CalcResult.RealResult fprime = new CalcResult.MutableRealResult(derivative(aCallback, o, variableName, x, tolerance, false, null));
                double fpx = fprime.getValue();
                if (fprime.getErrorCondition() == CUtility.ErrorCondition.TI_ERROR_SYNTAX) {
                    return new CalcResult.RealResult(Double.POSITIVE_INFINITY, CUtility.ErrorCondition.TI_ERROR_SYNTAX);
                }
                if (fprime.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                    break;
                }
                double currentX = x;
                // Newton update x - f/f'; a NaN or infinite result, as a zero derivative produces,
                // abandons this start.
                x = currentX - fx / fpx;
                if (x != x || x <= Double.NEGATIVE_INFINITY || x >= Double.POSITIVE_INFINITY) {
                    break;
                }
                // 1 above a factor of 1, 0 at exactly 1, -1 below; the code below only tests
                // whether it is 0.
                int precisionMode = precisionFactor > 1.0d ? 1 : precisionFactor == 1.0d ? 0 : -1;
                if (precisionMode == 0) {
                    // Converged when the step is within 1e-14 of |x| times toleranceScale, so at x
                    // = 0 only a zero step passes; the value returned is currentX, where f was
                    // evaluated, and a converged point outside the bounds abandons the start.
                    if (Math.abs(x - currentX) <= Math.abs(1.0E-14d * x) * toleranceScale) {
                        if (!(currentX < lowerBound) && !(upperBound < currentX)) {
                            outValue.value = fx;
                            return new CalcResult.RealResult(currentX, CUtility.ErrorCondition.TI_SUCCESS);
                        }
                        break;
                    }
                } else if (Math.abs(x - currentX) <= Math.abs(1.0E-14d * x) * toleranceScale * precisionFactor && Math.abs(fx) < Math.abs(bestResidual)
                        && lowerBound <= currentX && x <= upperBound) {
                    // A step within the tolerance widened by precisionFactor, inside the bounds
                    // and with a smaller |f| than any earlier candidate, is recorded, and
                    // iteration carries on.
                    outValue.value = fx;
                    bestPossibleX = currentX;
                    bestResidual = fx;
                    falsePossibleRoot = true;
                }
                // loosen the step and the tolerance as the iteration budget runs out
                double new_tolerance = 1.0E-10d;
                // mode 1 relaxes as passes use up maxIterations: toleranceScale rises to 100, 1000
                // and then 10000 and the derivative step changes. Example: with maxIterations 100,
                // pass 25 gives scale 100 and step 1e-9, pass 95 gives scale 10000 and step 1e-10.
                // The scale is never lowered again, not even for a new start.
                if (mode == 1) {
                    double limit = maxIterations;
                    double lowThreshold = 0.2d * limit;
                    if (evaluations > 0.9d * limit) {
                        toleranceScale = 10000.0d;
                    } else if (evaluations > 0.7d * limit) {
                        toleranceScale = 1000.0d;
                    } else if (evaluations > 0.5d * limit) {
                        new_tolerance = 1.0E-9d;
                        toleranceScale = 1000.0d;
                    } else if (evaluations > limit * 0.3d) {
                        new_tolerance = 1.0E-7d;
                        toleranceScale = 100.0d;
                    } else if (evaluations > lowThreshold) {
                        toleranceScale = 100.0d;
                        new_tolerance = 1.0E-9d;
                    } else {
                        new_tolerance = tolerance;
                    }
                } else {
                    new_tolerance = tolerance;
                }
                // A direction change is counted when this step's sign differs from the previous
                // step's; in mode 0, more than 10 abandon the start.
                if ((currentX > previousX) != (x > currentX)) {
                    directionChanges++;
                }
                if (directionChanges > 10 && mode == 0) {
                    tolerance = new_tolerance;
                    break;
                }
                // Running past maxIterations ends the whole search: the best recorded candidate
                // for a factor other than 1, otherwise a bad-guess error.
                if (evaluations > maxIterations) {
                    if (precisionMode != 0) {
                        return bestResult(falsePossibleRoot, bestPossibleX);
                    }
                    return new CalcResult.RealResult(Double.POSITIVE_INFINITY, CUtility.ErrorCondition.TI_ERROR_BAD_GUESS);
                }
                // previousX and the derivative step advance only after a pass that neither
                // converged nor was abandoned.
                previousX = currentX;
                tolerance = new_tolerance;
            }
        }
        // Reached when every start has been abandoned without a return.
        return bestResult(falsePossibleRoot, bestPossibleX);
    }

    /**
     * Turns the recorded candidate into a success, or reports a bad guess with an infinite value
     * when none was recorded.
     */
    private static CalcResult.RealResult bestResult(boolean found, double bestX) {
        if (found) {
            return new CalcResult.RealResult(bestX, CUtility.ErrorCondition.TI_SUCCESS);
        }
        return new CalcResult.RealResult(Double.POSITIVE_INFINITY, CUtility.ErrorCondition.TI_ERROR_BAD_GUESS);
    }

    /**
     * Cube root as complexNthRoot with index 3, so it shares that method's domain check and
     * rounding.
     */
    public static CalcResult.ComplexResult cubeRoot(Complex input) {
        return complexNthRoot(new Complex(3.0d, 0.0d), input);
    }

    /**
     * Computes MathFunctions.squareRoot of a divided by MathFunctions.squareRoot of b; an error
     * from either square root is copied into the NaN-initialized result, and a zero square root of
     * b gives a divide-by-zero error.
     */
    public static CalcResult.ComplexResult divideComplex(Complex a, Complex b) {
        CalcResult.MutableComplexResult mutableComplexResult = new CalcResult.MutableComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_SUCCESS);
        CalcResult.ComplexResult result = MathFunctions.squareRoot(a);
        if (result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            mutableComplexResult.setErrorCode(result.getErrorCode());
            return mutableComplexResult;
        }
        CalcResult.ComplexResult result2 = MathFunctions.squareRoot(b);
        if (result2.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            mutableComplexResult.setErrorCode(result2.getErrorCode());
            return mutableComplexResult;
        } else if (result2.getValue().isZero()) {
            mutableComplexResult.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
            return mutableComplexResult;
        } else {
            mutableComplexResult.setValue(result.getValue().divide(result2.getValue()));
            return mutableComplexResult;
        }
    }

    /**
     * Looks for a root of the callback near point: six newtonSolve runs with precisionFactor above
     * 1 start at point, -point, 1.5*point and 0.5*point, then twelve scaled starts follow when
     * point is nonzero, keeping the successful answer closest to point as bestX. A multi-start
     * refinement from bestX replaces it when it lands within 1e-8 relative with a smaller |f|, or
     * when nothing was found before.
     */
    public static CalcResult.RealResult findExtremum(CUtility.ValueCallback aCallback, Object o, String variableName, double point, double lowerBound, double upperBound) {
        MutableDouble mutableEvaluation = new MutableDouble(0.0d);
        CalcResult.RealResult attempt = newtonSolve(aCallback, o, variableName, point, false, mutableEvaluation, lowerBound, upperBound, 0.0d, 0, 100, 1.0E7d);
        double bestResidual = mutableEvaluation.value;
        double bestDistance;
        double bestX;
        // The first run counts only with a finite distance; otherwise bestX starts at point with
        // an infinite distance and residual 0, and that infinite distance later marks that no root
        // was found.
        if (attempt.getErrorCondition() == CUtility.ErrorCondition.TI_SUCCESS && Double.POSITIVE_INFINITY > Math.abs(attempt.getValue() - point)) {
            bestX = attempt.getValue();
            bestDistance = Math.abs(attempt.getValue() - point);
        } else {
            bestX = point;
            bestDistance = Double.POSITIVE_INFINITY;
            bestResidual = 0.0d;
        }
        MutableDouble fn4 = new MutableDouble(0.0d);
        // Each later run replaces the best only when it succeeds strictly closer to point, and
        // brings its f value along.
        CalcResult.RealResult pc = newtonSolve(aCallback, o, variableName, -point, false, fn4, lowerBound, upperBound, 0.0d, 0, 100, 1.0E7d);
        double objective3 = fn4.value;
        if (pc.getErrorCondition() == CUtility.ErrorCondition.TI_SUCCESS && bestDistance > Math.abs(pc.getValue() - point)) {
            bestX = pc.getValue();
            bestDistance = Math.abs(pc.getValue() - point);
            bestResidual = objective3;
        }
        MutableDouble fn3 = new MutableDouble(0.0d);
        // Example: point 4 gives the starts 6 and 2.
        double half = 0.5d * point;
        CalcResult.RealResult pa = newtonSolve(aCallback, o, variableName, point + half, false, fn3, lowerBound, upperBound, 0.0d, 0, 100, 1000000.0d);
        double objective4 = fn3.value;
        if (pa.getErrorCondition() == CUtility.ErrorCondition.TI_SUCCESS && bestDistance > Math.abs(pa.getValue() - point)) {
            bestX = pa.getValue();
            bestDistance = Math.abs(pa.getValue() - point);
            bestResidual = objective4;
        }
        MutableDouble fn2 = new MutableDouble(0.0d);
        CalcResult.RealResult pb = newtonSolve(aCallback, o, variableName, point - half, false, fn2, lowerBound, upperBound, 0.0d, 0, 100, 1000000.0d);
        double objective5 = fn2.value;
        if (pb.getErrorCondition() == CUtility.ErrorCondition.TI_SUCCESS && bestDistance > Math.abs(pb.getValue() - point)) {
            bestX = pb.getValue();
            bestDistance = Math.abs(pb.getValue() - point);
            bestResidual = objective5;
        }
        MutableDouble mutableEvaluation2 = new MutableDouble(0.0d);
        CalcResult.RealResult secant = newtonSolve(aCallback, o, variableName, point, false, mutableEvaluation2, lowerBound, upperBound, 0.0d, 0, 100, 10000.0d);
        double objective6 = mutableEvaluation2.value;
        if (secant.getErrorCondition() == CUtility.ErrorCondition.TI_SUCCESS && bestDistance > Math.abs(secant.getValue() - point)) {
            bestX = secant.getValue();
            bestDistance = Math.abs(secant.getValue() - point);
            bestResidual = objective6;
        }
        MutableDouble midpoint = new MutableDouble(0.0d);
        CalcResult.RealResult golden = newtonSolve(aCallback, o, variableName, -point, false, midpoint, lowerBound, upperBound, 0.0d, 0, 100, 10000.0d);
        double objective7 = midpoint.value;
        if (golden.getErrorCondition() == CUtility.ErrorCondition.TI_SUCCESS && bestDistance > Math.abs(golden.getValue() - point)) {
            bestX = golden.getValue();
            bestDistance = Math.abs(golden.getValue() - point);
            bestResidual = objective7;
        }
        double[] multipliers = new double[]{0.01d, 0.2d, 0.35d, 0.75d, 1.1d, 1.3d, 1.5d, 2.5d, 5.0d, 10.0d, 15.0d, 100.0d};
        // Skipped at point 0, where every multiple would repeat the start 0; each scaled run gets
        // 60 passes.
        for (int i = 0; i < 12 && point != 0.0d; i++) {
            MutableDouble scaledEvaluation = new MutableDouble(0.0d);
            CalcResult.RealResult scaled = newtonSolve(aCallback, o, variableName, point * multipliers[i], false, scaledEvaluation, lowerBound, upperBound, 0.0d, 0, 60, 100000.0d);
            double scaledResidual = scaledEvaluation.value;
            if (scaled.getErrorCondition() == CUtility.ErrorCondition.TI_SUCCESS && bestDistance > Math.abs(scaled.getValue() - point)) {
                bestX = scaled.getValue();
                bestDistance = Math.abs(scaled.getValue() - point);
                bestResidual = scaledResidual;
            }
        }
        // Refinement budgets are larger when no earlier run succeeded: 2000 versus 700 passes here
        // and 1000 versus 400 for the fourth attempt.
        int ALGO_MAX_ITER = bestDistance >= Double.POSITIVE_INFINITY ? 2000 : 700;
        MutableDouble b = new MutableDouble(0.0d);
        // The refinement chain runs multi-start newtonSolve from bestX, each attempt only if the
        // previous failed: derivative steps 0, 1e-9 and 1e-7 at the default factor, then factors
        // 1e4, 1e6 and 1e7; d11 keeps the f value the accepted run wrote.
        CalcResult.RealResult beta = newtonSolve(aCallback, o, variableName, bestX, true, b, lowerBound, upperBound, 0.0d, 0, ALGO_MAX_ITER);
        double d11 = b.value;
        if (beta.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            MutableDouble b2 = new MutableDouble(0.0d);
            beta = newtonSolve(aCallback, o, variableName, bestX, true, b2, lowerBound, upperBound, 1.0E-9d, 0, 200);
            d11 = b2.value;
        }
        if (beta.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            MutableDouble b3 = new MutableDouble(0.0d);
            beta = newtonSolve(aCallback, o, variableName, bestX, true, b3, lowerBound, upperBound, 1.0E-7d, 0, 200);
            d11 = b3.value;
        }
        int ALGO_MAX_ITER2 = bestDistance >= Double.POSITIVE_INFINITY ? 1000 : 400;
        if (beta.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            MutableDouble d2 = new MutableDouble(0.0d);
            beta = newtonSolve(aCallback, o, variableName, bestX, true, d2, lowerBound, upperBound, 0.0d, 0, ALGO_MAX_ITER2, 10000.0d);
            d11 = d2.value;
        }
        if (beta.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            MutableDouble d3 = new MutableDouble(0.0d);
            beta = newtonSolve(aCallback, o, variableName, bestX, true, d3, lowerBound, upperBound, 1.0E-12d, 0, 200, 1000000.0d);
            d11 = d3.value;
        }
        if (beta.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            MutableDouble d4 = new MutableDouble(0.0d);
            beta = newtonSolve(aCallback, o, variableName, bestX, true, d4, lowerBound, upperBound, 1.0E-9d, 0, 200, 1.0E7d);
            d11 = d4.value;
        }
        // Java precedence groups this as success and (close with a smaller residual, or nothing
        // found earlier).
        if (beta.getErrorCondition() == CUtility.ErrorCondition.TI_SUCCESS && (Math.abs(beta.getValue() - bestX) < Math.abs(1.0E-8d * bestX)
                && Math.abs(d11) < Math.abs(bestResidual) || bestDistance >= Double.POSITIVE_INFINITY)) {
            return beta;
        }
        // With nothing found earlier and a failed refinement the search fails; otherwise the
        // earlier closest answer is kept.
        if (bestDistance >= Double.POSITIVE_INFINITY) {
            return new CalcResult.RealResult(Double.POSITIVE_INFINITY, CUtility.ErrorCondition.TI_ERROR_BAD_GUESS);
        }
        return new CalcResult.RealResult(bestX, CUtility.ErrorCondition.TI_SUCCESS);
    }

    /**
     * Roots of the polynomial whose coefficients run from highest power to constant: leading zeros
     * are dropped, degrees 1 to 4 use closed forms, 5 to 10 use solveByMuller, and repeated roots
     * are then removed with Complex.equals. Example: [0, 1, -3, 2] is x² - 3x + 2 and gives 2 and
     * 1.
     */
    public static CalcResult.ComplexListResult polynomialRoots(ArrayList<Double> coefficients) {
        ArrayList<Double> reducedCoeffs = new ArrayList<>();
        int degree = coefficients.size() - 1;
        int i;
        // skip leading zero coefficients
        for (i = 0; i < coefficients.size() && coefficients.get(i).doubleValue() == 0.0d; i++) {
            degree--;
        }
        for (; i < coefficients.size(); i++) {
            reducedCoeffs.add(coefficients.get(i));
        }
        ArrayList<Complex> roots = new ArrayList<>();
        CalcResult.ComplexListResult result;
        if (degree == 1) {
            result = solveLinear(reducedCoeffs.get(0), reducedCoeffs.get(1));
        } else if (degree == 2) {
            result = solveQuadratic(reducedCoeffs.get(0), reducedCoeffs.get(1), reducedCoeffs.get(2));
        } else if (degree == 3) {
            result = solveCubic(reducedCoeffs.get(0), reducedCoeffs.get(1), reducedCoeffs.get(2), reducedCoeffs.get(3));
        } else if (degree == 4) {
            result = solveQuartic(reducedCoeffs.get(0), reducedCoeffs.get(1), reducedCoeffs.get(2), reducedCoeffs.get(3), reducedCoeffs.get(4));
        } else if (degree <= 4 || coefficients.size() >= 12) {
            // Reached by degree 0 or less, a constant or all zeros, or by a list of 12 or more
            // entries counting leading zeros; both get an argument error with no roots.
            return new CalcResult.ComplexListResult(roots, CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        } else {
            // The same list serves as the full polynomial for residuals and as the first one to
            // deflate; solveByMuller deflates a copy, so the caller's list is left as is.
            result = solveByMuller(reducedCoeffs, reducedCoeffs);
        }
        if (result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            return result;
        }
        // Keeps first occurrences in order; the first root is seeded, so at k = 0 it matches
        // itself and is skipped.
        ArrayList<Complex> uniqueRoots = new ArrayList<>();
        uniqueRoots.add((Complex) result.getValues().get(0));
        for (int k = 0; k < result.getValues().size(); k++) {
            boolean duplicate = false;
            for (int j = 0; j < uniqueRoots.size(); j++) {
                if (((Complex) result.getValues().get(k)).equals(uniqueRoots.get(j))) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                uniqueRoots.add((Complex) result.getValues().get(k));
            }
        }
        return new CalcResult.ComplexListResult(uniqueRoots, CUtility.ErrorCondition.TI_SUCCESS);
    }

    /**
     * Default tolerance 1e-9.
     */
    public static CalcResult.RealResult findMinimum(CUtility.ValueCallback aCallback, Object o, String variableName, double a, double b) {
        return findMinimum(aCallback, o, variableName, a, b, 1.0E-9d);
    }

    /**
     * Runs brentSearchNegated, which keeps the lowest value of the negated callback, that is a
     * point in [a, b] where the callback itself is locally largest, and returns that x rather than
     * a function value.
     */
    public static CalcResult.RealResult findMinimum(CUtility.ValueCallback aCallback, Object o, String variableName, double a, double b, double tolerance) {
        CalcResult.MutableRealResult result = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        // Checked in order: a not below b is a bound error, a tolerance of exactly 0 a domain
        // error, and any tolerance under 1e-13, negatives included, a tolerance error; each
        // returns NaN.
        if (a >= b) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_BOUND);
            return result;
        } else if (tolerance == 0.0d) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        } else if (tolerance < 1.0E-13d) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_TOL_NOT_MET);
            return result;
        } else {
            MutableDouble minXValue = new MutableDouble(0.0d);
            // The search writes its final x into minXValue and returns the negated function value
            // there; only the x is kept.
            CalcResult.MutableRealResult minimum = new CalcResult.MutableRealResult(brentSearchNegated(aCallback, o, variableName, minXValue, a, b, tolerance));
            double maxXValue = minXValue.value;
            if (minimum.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                return minimum;
            }
            minimum.setValue(maxXValue);
            return minimum;
        }
    }

    /**
     * Default tolerance 1e-9.
     */
    public static CalcResult.RealResult findMaximum(CUtility.ValueCallback aCallback, Object o, String variableName, double a, double b) {
        return findMaximum(aCallback, o, variableName, a, b, 1.0E-9d);
    }

    /**
     * Same checks as findMinimum, then brentSearch, which keeps the lowest callback value, so the
     * x returned is where the callback is locally smallest.
     */
    public static CalcResult.RealResult findMaximum(CUtility.ValueCallback aCallback, Object o, String variableName, double a, double b, double tolerance) {
        CalcResult.MutableRealResult result = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (a >= b) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_BOUND);
            return result;
        } else if (tolerance == 0.0d) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        } else if (tolerance < 1.0E-13d) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_TOL_NOT_MET);
            return result;
        } else {
            MutableDouble maxXValue = new MutableDouble(0.0d);
            CalcResult.MutableRealResult maximum = new CalcResult.MutableRealResult(brentSearch(aCallback, o, variableName, maxXValue, a, b, tolerance));
            double maxValue = maxXValue.value;
            if (maximum.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                return maximum;
            }
            maximum.setValue(maxValue);
            return maximum;
        }
    }

    /**
     * Integrates the callback over [a, b]: the 15-point estimate of the whole interval is compared
     * with its two halves, and a gap above 1e-13 hands each half to adaptiveIntegrate. A first
     * pass uses depth limit 10; if it made at most 250 adaptiveIntegrate calls, a second full pass
     * with limit 25 replaces the result.
     */
    public static CalcResult.RealResult integrate(CUtility.ValueCallback aCallback, Object o, String cStr, double a, double b) {
        IntegrationState state = new IntegrationState();
        state.maxDepth = 0;
        state.evalCount = 0;
        state.depthLimit = 10;
        boolean retried = false;
        while (true) {
            double middle = (a + b) / 2.0d;
            double total = kronrodIntegrate(aCallback, o, cStr, a, b, state);
            if (state.status != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                return new CalcResult.RealResult(0.0d, state.status);
            }
            double first_seg = kronrodIntegrate(aCallback, o, cStr, a, middle, state);
            if (state.status != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                return new CalcResult.RealResult(0.0d, state.status);
            }
            double second_seg = kronrodIntegrate(aCallback, o, cStr, middle, b, state);
            if (state.status != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                return new CalcResult.RealResult(0.0d, state.status);
            }
            // An absolute test: the halves must match the whole to within 1e-13, whatever the size
            // of the integral.
            if (Math.abs(total - first_seg - second_seg) > 1.0E-13d) {
                total = adaptiveIntegrate(aCallback, o, cStr, a, middle, 1, first_seg, state) + adaptiveIntegrate(aCallback, o, cStr, middle, b, 1, second_seg, state);
            }
            // evalCount is never reset, so the second pass counts on top of the first, and the
            // 4200-call cap in adaptiveIntegrate covers both.
            if (retried || state.evalCount > 250) {
                return new CalcResult.RealResult(total, CUtility.ErrorCondition.TI_SUCCESS.getCode());
            }
            // one more pass with a deeper subdivision limit
            state.depthLimit = 25;
            retried = true;
        }
    }

    /**
     * Central difference with the fixed step 0.001.
     */
    public static CalcResult.RealResult derivativeAtPoint(CUtility.ValueCallback aCallback, Object o, String variableName, MutableDouble currentX) {
        return derivativeWithStep(aCallback, o, variableName, currentX, 0.001d);
    }

    /**
     * (f(x + h) - f(x - h)) / (2h) at currentX.value, which is only read. A NaN h becomes (|x| +
     * e^-13) * e^-13, about 2.26e-6 times |x| plus a tiny floor; a zero h is a domain error.
     * Example: f = x² at 3 with h 0.001 gives (9.006001 - 8.994001) / 0.002 = 6.
     */
    public static CalcResult.RealResult derivativeWithStep(CUtility.ValueCallback aCallback, Object o, String variableName, MutableDouble currentX, double h) {
        CalcResult.MutableRealResult derivative = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (Double.isNaN(h)) {
            h = (Math.abs(currentX.value) + Math.exp(-13.0d)) * Math.exp(-13.0d);
        }
        if (h == 0.0d) {
            derivative.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return derivative;
        }
        CalcResult.RealResult evalAhead = aCallback.evaluate(o, variableName, currentX.value + h, null);
        if (evalAhead.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            derivative.setErrorCode(evalAhead.getErrorCode());
            return derivative;
        }
        CalcResult.RealResult evalBehind = aCallback.evaluate(o, variableName, currentX.value - h, null);
        if (evalBehind.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            derivative.setErrorCode(evalBehind.getErrorCode());
            return derivative;
        }
        derivative.setValue((evalAhead.getValue() - evalBehind.getValue()) / 2.0d / h);
        return derivative;
    }

    /**
     * Cubes the input with MathFunctions.power, then rounds it with RealFunctions.roundComplex; a
     * rounding failure returns the unrounded cube with the rounding code, otherwise the rounded
     * cube carries the power call's own error code.
     */
    public static CalcResult.ComplexResult powerOfComplex(Complex complex) {
        CalcResult.ComplexResult cubePower = MathFunctions.power(complex, new Complex(3.0d, 0.0d));
        CalcResult.ComplexResult rounded = RealFunctions.roundComplex(cubePower.getValue());
        if (rounded.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            return new CalcResult.ComplexResult(cubePower.getValue(), rounded.getErrorCode());
        }
        return new CalcResult.ComplexResult(rounded.getValue(), cubePower.getErrorCode());
    }

    /**
     * Multiplies the callback's values at lowerBound, lowerBound + 1, and so on while not above
     * upperBound; the bounds are only read. Example: bounds 1.5 and 3.9 use 1.5, 2.5 and 3.5.
     * Equal bounds give one factor; a lower bound above the upper is a domain error with the value
     * 1.
     */
    public static CalcResult.RealResult productRange(CUtility.ValueCallback aCallback, Object o, String variableName, MutableDouble lowerBound, MutableDouble upperBound) {
        CalcResult.MutableRealResult product = new CalcResult.MutableRealResult(1.0d, CUtility.ErrorCondition.TI_SUCCESS);
        double currentValue = lowerBound.value;
        double endValue = upperBound.value;
        if (currentValue > endValue) {
            product.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return product;
        }
        while (currentValue <= endValue) {
            // A failing factor returns at once with the product so far and that error code.
            CalcResult.RealResult factorResult = aCallback.evaluate(o, variableName, currentValue, null);
            if (factorResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                product.setErrorCode(factorResult.getErrorCode());
                return product;
            }
            product.setValue(product.getValue() * factorResult.getValue());
            // Overflow is checked after every multiply, returning the overflowing product with an
            // overflow error.
            if (CUtility.isOverflow(product.getValue())) {
                product.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_OVERFLOW);
                return product;
            }
            currentValue += 1.0d;
        }
        return product;
    }

    /**
     * Adds the callback's values from lowerBound up to upperBound in steps of 1, inclusive, under
     * the same rules as productRange: a lower bound above the upper gives a domain error with 0, a
     * failing term returns the partial sum with its code, and overflow is checked after each
     * addition.
     */
    public static CalcResult.RealResult sumRange(CUtility.ValueCallback aCallback, Object o, String variableName, MutableDouble lowerBound, MutableDouble upperBound) {
        CalcResult.MutableRealResult theSum = new CalcResult.MutableRealResult(0.0d, CUtility.ErrorCondition.TI_SUCCESS);
        double currentValue = lowerBound.value;
        double endValue = upperBound.value;
        if (currentValue > endValue) {
            theSum.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return theSum;
        }
        while (currentValue <= endValue) {
            CalcResult.RealResult termResult = aCallback.evaluate(o, variableName, currentValue, null);
            if (termResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                theSum.setErrorCode(termResult.getErrorCode());
                return theSum;
            }
            theSum.setValue(theSum.getValue() + termResult.getValue());
            if (CUtility.isOverflow(theSum.getValue())) {
                theSum.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_OVERFLOW);
                return theSum;
            }
            currentValue += 1.0d;
        }
        return theSum;
    }

    /**
     * Raises complex2 to the power 1/complex, so complex is the root index and complex2 the
     * radicand, then rounds with RealFunctions.roundComplex. An index of magnitude at or below
     * 2.2250738585072014E-308, zero included, is a domain error before 1/complex is formed; a
     * power failure leaves the value NaN, and a rounding failure keeps the unrounded value with
     * the rounding code.
     */
    public static CalcResult.ComplexResult complexNthRoot(Complex complex, Complex complex2) {
        CalcResult.MutableComplexResult result = new CalcResult.MutableComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_SUCCESS);
        if (complex.abs() <= 2.2250738585072014E-308d) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        }
        CalcResult.ComplexResult powerResult = MathFunctions.power(complex2, new Complex(1.0d).divide(complex));
        if (powerResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(powerResult.getErrorCode());
            return result;
        }
        result.setValue(powerResult.getValue());
        CalcResult.ComplexResult roundResult = RealFunctions.roundComplex(result.getValue());
        if (roundResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(roundResult.getErrorCode());
            return result;
        }
        result.setValue(roundResult.getValue());
        return result;
    }

    /**
     * Passes exponent and 1 / base, in that order, to MathFunctions.realPower. Rejected first: a
     * base of magnitude at or below 2.2250738585072014E-308 as a domain error, and an even integer
     * base with a negative exponent as a non-real answer. Example: base -2 with exponent -8 is
     * rejected, since -2 % 2 is 0 in Java.
     */
    public static CalcResult.RealResult realPower(double base, double exponent) {
        CalcResult.MutableRealResult result = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (Math.abs(base) <= 2.2250738585072014E-308d) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        }
        if (CUtility.isInteger(base)) {
            int baseInt = (int) base;
            if (baseInt % 2 == 0 && exponent < 0.0d) {
                result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_NONREAL_ANS);
                return result;
            }
        }
        return MathFunctions.realPower(exponent, 1.0d / base);
    }

    /**
     * Evaluates the polynomial, highest power first, at complex: each term's power is rebuilt by
     * repeated multiplication and every addition goes through CUtility.roundedComplexSum. Example:
     * [1, -3, 2] at 1 adds 1, then -3, then 2, giving 0. A one-entry list returns that constant.
     */
    private static Complex evaluatePolynomial(ArrayList<Double> f, Complex complex) {
        Complex c = Complex.ZERO;
        int i = 0;
        while (i < f.size() - 1) {
            Complex c2 = new Complex(complex);
            int j = f.size() - 1;
            while (j > i + 1) {
                c2 = c2.multiplyComplex(complex);
                j--;
            }
            c = CUtility.roundedComplexSum(c, new Complex(f.get(i).doubleValue()).multiplyComplex(c2));
            i++;
        }
        return CUtility.roundedComplexSum(c, new Complex(f.get(f.size() - 1).doubleValue()));
    }

    // Brent's method applied to the negated function
    private static CalcResult.RealResult brentSearchNegated(CUtility.ValueCallback aCallback, Object o, String variableName, MutableDouble cFocus, double aBound, double bBound, double tolerance) {
        // Brent's bracketed search for the smallest value of -f on [aBound, bBound]: cFocus holds
        // the best x, w the second best and v the one before, with fx, fw and fv their negated
        // values, while a and b close in around cFocus.
        double a = aBound;
        double b = bBound;
        // goldenSection is (3 - √5)/2, about 0.382, the fraction of the bracket a golden-section
        // step covers; prec2, about 1.49e-8, makes tol1 grow with |x|.
        double goldenSection = (3.0d - Math.sqrt(5.0d)) * 0.5d;
        double prec2 = Math.sqrt(2.220446049250313E-16d);
        // The first sample sits 0.382 of the way from a to b, and w and v start there too.
        // Example: [0, 10] starts at about 3.82.
        double w = a + (b - a) * goldenSection;
        cFocus.value = w;
        CalcResult.MutableRealResult rr = new CalcResult.MutableRealResult(aCallback.evaluate(o, variableName, w, null));
        if (rr.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            return rr;
        }
        double fx = -rr.getValue();
        double fv = fx;
        double fw = fv;
        double e = 0.0d;
        double d = 0.0d;
        double v = w;
        while (true) {
            double m = (a + b) * 0.5d;
            // Stops when x lies within 2*tol1 - (b - a)/2 of the midpoint, which needs the bracket
            // to be at most 4*tol1 wide; the result carries the negated value at x.
            double tol1 = Math.abs(cFocus.value) * prec2 + tolerance;
            double tol2 = tol1 * 2.0d;
            if (Math.abs(cFocus.value - m) <= tol2 - (b - a) * 0.5d) {
                rr.setValue(fx);
                return rr;
            }
            double q;
            double p;
            // A parabola through x, w and v is tried only when e, the step before last, exceeded
            // tol1; its step is p/q, with q made nonnegative by moving the sign into p.
            if (tol1 < Math.abs(e)) {
                double x = cFocus.value;
                double r = (x - w) * (fx - fv);
                double t = (x - v) * (fx - fw);
                p = (x - v) * t - (x - w) * r;
                double denominator = (t - r) * 2.0d;
                if (0.0d < denominator) {
                    p = -p;
                }
                q = Math.abs(denominator);
            } else {
                d = e;
                q = 0.0d;
                p = 0.0d;
                e = 0.0d;
            }
            double absP = Math.abs(p);
            double limit = Math.abs(q * 0.5d * e);
            chosen:
            {
                double candidate;
                golden:
                {
                    // The parabolic step is taken only when shorter than half of e and landing
                    // strictly inside (a, b); landing within tol2 of either end becomes a step of
                    // tol1 toward the midpoint's side.
                    if (absP < limit) {
                        double x = cFocus.value;
                        if ((a - x) * q < p && p < (b - x) * q) {
                            // parabolic interpolation step
                            candidate = p / q;
                            double u = x + candidate;
                            if (!(u - a < tol2) && !(b - u < tol2)) {
                                e = d;
                                break golden;
                            }
                            if (cFocus.value < m) {
                                e = d;
                                d = tol1;
                                break chosen;
                            }
                            e = d;
                            d = -tol1;
                            break chosen;
                        }
                    }
                    // golden section step
                    double x = cFocus.value;
                    // Golden-section step into the larger part of the bracket: e becomes the
                    // distance from x to the far end and d is 0.382 of it.
                    if (x < m) {
                        e = b - x;
                    } else {
                        e = a - x;
                    }
                    candidate = goldenSection * e;
                }
                d = candidate;
            }
            double u;
            // No sample lands closer than tol1 to x: shorter steps are lengthened to tol1, keeping
            // their sign.
            if (tol1 <= Math.abs(d)) {
                u = cFocus.value + d;
            } else if (0.0d < d) {
                u = cFocus.value + tol1;
            } else {
                u = cFocus.value - tol1;
            }
            rr = new CalcResult.MutableRealResult(aCallback.evaluate(o, variableName, u, null));
            if (rr.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                return rr;
            }
            double fu = -rr.getValue();
            // A point no worse than x becomes the new x; the old x becomes the bracket end on the
            // far side from u, and w and v move down one place.
            if (fu <= fx) {
                double x = cFocus.value;
                if (u < x) {
                    b = x;
                } else {
                    a = x;
                }
                double oldX = cFocus.value;
                cFocus.value = u;
                v = w;
                fv = fw;
                fw = fx;
                fx = fu;
                w = oldX;
                continue;
            }
            // A worse point only moves the bracket end on its own side and may replace w or v when
            // it beats them or they coincide with x.
            if (u < cFocus.value) {
                a = u;
            } else {
                b = u;
            }
            if (!(fu <= fw)) {
                double x = cFocus.value;
                if (w != x) {
                    if (!(fu <= fv) && v != x && v != w) {
                        continue;
                    }
                    v = u;
                    fv = fu;
                    continue;
                }
            }
            v = w;
            fv = fw;
            fw = fu;
            w = u;
        }
    }

    // Brent's method applied to the function itself
    private static CalcResult.RealResult brentSearch(CUtility.ValueCallback aCallback, Object o, String variableName, MutableDouble cFocus, double aBound, double bBound, double tolerance) {
        new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        // The same Brent search as brentSearchNegated on the callback's values directly, so it
        // settles on a local minimum of f; center_estimate plays the part of w, v_estimate of v,
        // old_width of e and current_step of d, and the value returned is f at the final cFocus.
        double a_bound = aBound;
        double b_bound = bBound;
        double goldenSection = (3.0d - Math.sqrt(5.0d)) * 0.5d;
        double prec2 = Math.sqrt(2.220446049250313E-16d);
        double center_estimate = a_bound + (b_bound - a_bound) * goldenSection;
        cFocus.value = center_estimate;
        CalcResult.MutableRealResult minimum = new CalcResult.MutableRealResult(aCallback.evaluate(o, variableName, center_estimate, null));
        if (minimum.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            return minimum;
        }
        double f_x = minimum.getValue();
        double f_v = f_x;
        double f_w = f_v;
        double old_width = 0.0d;
        double current_step = 0.0d;
        double v_estimate = center_estimate;
        while (true) {
            double midpoint = (a_bound + b_bound) * 0.5d;
            double sqrt_eps_tolerance = Math.abs(cFocus.value) * prec2 + tolerance;
            double double_tolerance = sqrt_eps_tolerance * 2.0d;
            if (Math.abs(cFocus.value - midpoint) <= double_tolerance - (b_bound - a_bound) * 0.5d) {
                minimum.setValue(f_x);
                return minimum;
            }
            double trust_region;
            double applied_map_gradient;
            if (sqrt_eps_tolerance < Math.abs(old_width)) {
                double x = cFocus.value;
                // Parabola fit through x, center_estimate and v_estimate: applied_map_gradient
                // ends as the step's numerator and trust_region as its nonnegative denominator.
                double force_u_bound = (x - center_estimate) * (f_x - f_v);
                double y_warp_term = (x - v_estimate) * (f_x - f_w);
                applied_map_gradient = (x - v_estimate) * y_warp_term - (x - center_estimate) * force_u_bound;
                double slope_ls_estimate = (y_warp_term - force_u_bound) * 2.0d;
                if (0.0d < slope_ls_estimate) {
                    applied_map_gradient = -applied_map_gradient;
                }
                trust_region = Math.abs(slope_ls_estimate);
            } else {
                current_step = old_width;
                trust_region = 0.0d;
                applied_map_gradient = 0.0d;
                old_width = 0.0d;
            }
            double absP = Math.abs(applied_map_gradient);
            // The parabolic step applied_map_gradient / trust_region must be shorter than half of
            // old_width, the step before last.
            double limit = Math.abs(trust_region * 0.5d * old_width);
            chosen:
            {
                double candidate;
                golden:
                {
                    if (absP < limit) {
                        double x = cFocus.value;
                        if ((a_bound - x) * trust_region < applied_map_gradient && applied_map_gradient < (b_bound - x) * trust_region) {
                            // parabolic interpolation step
                            candidate = applied_map_gradient / trust_region;
                            double u = x + candidate;
                            if (!(u - a_bound < double_tolerance) && !(b_bound - u < double_tolerance)) {
                                old_width = current_step;
                                break golden;
                            }
                            if (cFocus.value < midpoint) {
                                old_width = current_step;
                                current_step = sqrt_eps_tolerance;
                                break chosen;
                            }
                            old_width = current_step;
                            current_step = -sqrt_eps_tolerance;
                            break chosen;
                        }
                    }
                    // golden section step
                    double x = cFocus.value;
                    if (x < midpoint) {
                        old_width = b_bound - x;
                    } else {
                        old_width = a_bound - x;
                    }
                    candidate = goldenSection * old_width;
                }
                current_step = candidate;
            }
            double u;
            // As in the negated search, a sample is never taken closer than sqrt_eps_tolerance to
            // cFocus.
            if (sqrt_eps_tolerance <= Math.abs(current_step)) {
                u = cFocus.value + current_step;
            } else if (0.0d < current_step) {
                u = cFocus.value + sqrt_eps_tolerance;
            } else {
                u = cFocus.value - sqrt_eps_tolerance;
            }
            minimum = new CalcResult.MutableRealResult(aCallback.evaluate(o, variableName, u, null));
            if (minimum.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                return minimum;
            }
            double f_u = minimum.getValue();
            // A point at or below f_x becomes the new cFocus; otherwise only the bracket end on
            // u's side moves and the runner-up points may update.
            if (f_u <= f_x) {
                double x = cFocus.value;
                if (u < x) {
                    b_bound = x;
                } else {
                    a_bound = x;
                }
                double oldX = cFocus.value;
                cFocus.value = u;
                v_estimate = center_estimate;
                f_v = f_w;
                f_w = f_x;
                f_x = f_u;
                center_estimate = oldX;
                continue;
            }
            if (u < cFocus.value) {
                a_bound = u;
            } else {
                b_bound = u;
            }
            if (!(f_u <= f_w)) {
                double x = cFocus.value;
                if (center_estimate != x) {
                    if (!(f_u <= f_v) && v_estimate != x && v_estimate != center_estimate) {
                        continue;
                    }
                    v_estimate = u;
                    f_v = f_u;
                    continue;
                }
            }
            v_estimate = center_estimate;
            f_v = f_w;
            f_w = f_u;
            center_estimate = u;
        }
    }

    /**
     * Recursively halves [a, b] while wholeIntegral differs from the sum of the two half estimates
     * by more than 1e-13; a subinterval that agrees returns wholeIntegral, the coarser estimate,
     * rather than t1 + t2.
     */
    public static double adaptiveIntegrate(CUtility.ValueCallback aCallback, Object o, String variableName, double a, double b, int depth, double wholeIntegral, IntegrationState state) {
        // evalCount counts calls of this method, each costing up to 30 integrand samples, not
        // single samples.
        state.evalCount++;
        state.maxDepth = Math.max(depth, state.maxDepth);
        double m = (a + b) / 2.0d;
        // Depth beyond depthLimit, or beyond 5 once more than 4200 calls have been made, stops
        // splitting and accepts wholeIntegral as it stands. Example: with depthLimit 10 a call at
        // depth 11 returns at once without sampling.
        if (depth > state.depthLimit) {
            return wholeIntegral;
        }
        if (depth > 5 && state.evalCount > 4200) {
            return wholeIntegral;
        }
        double t1 = kronrodIntegrate(aCallback, o, variableName, a, m, state);
        // A failed sample returns 0 for this piece and leaves the error in state.status.
        if (state.status != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            return 0.0d;
        }
        double t2 = kronrodIntegrate(aCallback, o, variableName, m, b, state);
        if (state.status != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            return 0.0d;
        }
        // Both halves recurse one level deeper, each with its own estimate t1 or t2 as
        // wholeIntegral.
        if (Math.abs(wholeIntegral - t1 - t2) > 1.0E-13d) {
            int nextDepth = depth + 1;
            wholeIntegral = adaptiveIntegrate(aCallback, o, variableName, a, m, nextDepth, t1, state) + adaptiveIntegrate(aCallback, o, variableName, m, b, nextDepth, t2, state);
        }
        return wholeIntegral;
    }

    // 15-point quadrature over [a, b]
    public static double kronrodIntegrate(CUtility.ValueCallback aCallback, Object o, String variableName, double a, double b, IntegrationState state) {
        // Maps each node t in [-1, 1] to (b - a)t/2 + (b + a)/2, sums weight times f there and
        // scales by (b - a)/2. Example: f = 1 on [0, 4] gives 2 * 2 = 4. Swapped limits give the
        // negated value.
        double integralResult = 0.0d;
        for (int i = 0; i < 15; i++) {
            double node = kronrodNodes[i];
            double weight = kronrodWeights[i];
            CalcResult.RealResult integrand = aCallback.evaluate(o, variableName, (b - a) * node / 2.0d + (b + a) / 2.0d, null);
            double k_i15_i_i = integrand.getValue();
            // The first failing sample stores its code in state.status and returns 0; status is
            // never cleared here, so the failure stays visible to every later reader of state.
            if (integrand.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                state.status = integrand.getErrorCode();
                return 0.0d;
            }
            integralResult += weight * k_i15_i_i;
        }
        return integralResult * ((b - a) / 2.0d);
    }

    /**
     * Mutable bookkeeping shared by integrate, adaptiveIntegrate and kronrodIntegrate for one
     * integration; its package-private fields are read and written directly.
     */
    public static class IntegrationState {
        /**
         * Number of adaptiveIntegrate calls, compared against 250 in integrate and 4200 in
         * adaptiveIntegrate.
         */
        int evalCount = 0;
        /**
         * Deepest recursion depth reached, kept as a running maximum by adaptiveIntegrate.
         */
        int maxDepth = 0;
        /**
         * Depth beyond which adaptiveIntegrate stops splitting; integrate sets 10, then 25 for its
         * second pass.
         */
        int depthLimit = 10;
        /**
         * Error code of the first failed integrand sample, or the success code while none has
         * failed.
         */
        int status = CUtility.ErrorCondition.TI_SUCCESS.getCode();
    }
}
