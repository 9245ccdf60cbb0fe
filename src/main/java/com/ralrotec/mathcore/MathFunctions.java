/*
 * Static math routines that return a value together with an ErrorCondition, so callers test the
 * condition instead of catching exceptions. Real functions check their domain first, then call
 * Math or HyperbolicMath. Complex functions move to the real routine when imaginary parts are zero
 * and otherwise use Complex's own operations. List functions map one routine over an MCList, stop
 * at the first failing item and put its error code in Status. toRational and buildFraction turn a
 * double into a numerator and denominator, written through MutableDouble arguments, and return
 * nonzero only when a fraction was accepted; realPower uses this to take real roots of negative
 * bases.
 */
package com.ralrotec.mathcore;

import android.util.MutableDouble;

import com.ralrotec.mathcore.CoreOwner.RealOperation;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.CalcResult.ComplexResult;
import com.ralrotec.cfoundation.CalcResult.MutableComplexResult;
import com.ralrotec.cfoundation.CalcResult.MutableRealResult;
import com.ralrotec.cfoundation.CalcResult.RealResult;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.HyperbolicMath;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCList;

/**
 * Declared abstract and holds only static members, so it is used through the class and never
 * instantiated.
 */
public abstract class MathFunctions {
    /**
     * Exposes polarRealPart as a RealOperation value, so code that takes an operation object can
     * be handed this two-argument function.
     */
    public static RealOperation polarReal = new RealOperation() {
        @Override
        public RealResult apply(double xInner, double value) {
            return MathFunctions.polarRealPart(xInner, value);
        }
    };
    /**
     * Exposes polarImagPart as a RealOperation value in the same way as polarReal.
     */
    public static RealOperation polarImag = new RealOperation() {
        @Override
        public RealResult apply(double xInner, double value) {
            return MathFunctions.polarImagPart(xInner, value);
        }
    };
    /**
     * Exposes logRealCosine as a RealOperation; its two arguments are the modulus and the argument
     * of a polar value.
     */
    public static RealOperation logCosine = new RealOperation() {
        @Override
        public RealResult apply(double xInner, double value) {
            return MathFunctions.logRealCosine(xInner, value);
        }
    };
    /**
     * Exposes logRealSine as a RealOperation with the same modulus and argument order as
     * logCosine.
     */
    public static RealOperation logSine = new RealOperation() {
        @Override
        public RealResult apply(double xInner, double value) {
            return MathFunctions.logRealSine(xInner, value);
        }
    };

    /**
     * Both endpoints -1 and 1 are accepted; anything outside them gets a NaN value and a domain
     * error instead of reaching Math.acos.
     */
    public static RealResult arcCosine(double x) {
        if (x < -1.0d || x > 1.0d) {
            return new RealResult(Double.NaN, ErrorCondition.TI_ERROR_DOMAIN);
        }
        return new RealResult(Math.acos(x), ErrorCondition.TI_SUCCESS);
    }

    /**
     * The domain starts at 1 inclusive, so arcCosh(1) reaches HyperbolicMath.acosh, and every
     * value below 1 is rejected with NaN.
     */
    public static RealResult arcCosh(double x) {
        if (x < 1.0d) {
            return new RealResult(Double.NaN, ErrorCondition.TI_ERROR_DOMAIN);
        }
        return new RealResult(HyperbolicMath.acosh(x), ErrorCondition.TI_SUCCESS);
    }

    public static RealResult arcSine(double x) {
        if (x < -1.0d || x > 1.0d) {
            return new RealResult(Double.NaN, ErrorCondition.TI_ERROR_DOMAIN);
        }
        return new RealResult(Math.asin(x), ErrorCondition.TI_SUCCESS);
    }

    public static RealResult arcSinh(double x) {
        return new RealResult(HyperbolicMath.asinh(x), ErrorCondition.TI_SUCCESS);
    }

    public static RealResult arcTangent(double x) {
        return new RealResult(Math.atan(x), ErrorCondition.TI_SUCCESS);
    }

    /**
     * The interval is open: -1 and 1 are themselves rejected, because the inverse hyperbolic
     * tangent grows without bound at those points.
     */
    public static RealResult arcTanh(double x) {
        if (x <= -1.0d || x >= 1.0d) {
            return new RealResult(Double.NaN, ErrorCondition.TI_ERROR_DOMAIN);
        }
        return new RealResult(HyperbolicMath.atanh(x), ErrorCondition.TI_SUCCESS);
    }

    /**
     * Magnitudes above about pi times 1e18 are rejected. The argument is then reduced modulo 2*pi,
     * and Java's % keeps the sign of x, so the remainder lies strictly between -2*pi and 2*pi.
     */
    public static RealResult cosine(double x) {
        if (Math.abs(x) > 3.1415926535897933E18d) {
            return new RealResult(Double.NaN, ErrorCondition.TI_ERROR_DOMAIN);
        }
        double remainder = x % 6.283185307179586d;
        // Remainders exactly equal to the double nearest pi/2, 3*pi/2 or -3*pi/2 return exact 0;
        // for example cosine(1.5707963267948966) gives 0.0 where Math.cos gives about 6.1e-17.
        if (remainder != 1.5707963267948966d && remainder != 4.71238898038469d && remainder != -4.71238898038469d) {
            return new RealResult(Math.cos(remainder), ErrorCondition.TI_SUCCESS);
        }
        return new RealResult(0.0d, ErrorCondition.TI_SUCCESS);
    }

    public static RealResult hyperbolicCosine(double x) {
        return new RealResult(Math.cosh(x), ErrorCondition.TI_SUCCESS);
    }

    /**
     * Multiplies the modulus by cos(argument), which gives the x-coordinate of a polar point, and
     * passes it through RealFunctions.round. Any error from rounding is passed on with a NaN
     * value.
     */
    public static RealResult logRealCosine(double modulus, double argument) {
        RealResult rounded = RealFunctions.round(modulus * Math.cos(argument));
        if (rounded.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
            return new RealResult(Double.NaN, rounded.getErrorCode());
        }
        return new RealResult(rounded.getValue(), ErrorCondition.TI_SUCCESS);
    }

    /**
     * A zero second argument returns 0 at once. Otherwise the pair is built into a Complex and
     * sent through ComplexFunctions.copy, and only the imaginary part of that result is kept; a
     * failing copy passes its error code on with NaN.
     */
    public static RealResult polarImagPart(double arg1, double arg2) {
        if (arg2 == 0.0d) {
            return new RealResult(0.0d, ErrorCondition.TI_SUCCESS);
        }
        ComplexResult result = ComplexFunctions.copy(new Complex(arg1, arg2));
        if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
            return new RealResult(Double.NaN, result.getErrorCode());
        }
        return new RealResult(result.getImaginary(), ErrorCondition.TI_SUCCESS);
    }

    /**
     * Multiplies the modulus by sin(argument), the y-coordinate of a polar point, with the same
     * rounding and error passing as logRealCosine.
     */
    public static RealResult logRealSine(double modulus, double argument) {
        RealResult rounded = RealFunctions.round(modulus * Math.sin(argument));
        if (rounded.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
            return new RealResult(Double.NaN, rounded.getErrorCode());
        }
        return new RealResult(rounded.getValue(), ErrorCondition.TI_SUCCESS);
    }

    /**
     * Order of checks: a zero divisor is a domain error; two real operands use realRemainder;
     * otherwise any component of magnitude 1e12 or more is rejected before complexRemainder runs.
     * The error paths change only the condition and keep Complex.NAN as the value.
     */
    public static ComplexResult remainder(Complex dividend, Complex divisor) {
        MutableComplexResult result = new MutableComplexResult(Complex.NAN, ErrorCondition.TI_SUCCESS);
        if (divisor.isZero()) {
            result.setErrorCondition(ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        } else if (dividend.hasZeroImaginary() && divisor.hasZeroImaginary()) {
            return new ComplexResult(realRemainder(dividend.getRealPart(), divisor.getRealPart()));
        } else {
            if (Math.abs(dividend.getRealPart()) >= 1.0E12d || Math.abs(divisor.getRealPart()) >= 1.0E12d || Math.abs(dividend.getImaginaryPart()) >= 1.0E12d || Math.abs(divisor.getImaginaryPart()) >= 1.0E12d) {
                result.setErrorCondition(ErrorCondition.TI_ERROR_DOMAIN);
                return result;
            }
            return complexRemainder(dividend, divisor);
        }
    }

    /**
     * Uses the same range limit and 2*pi reduction as cosine. Remainders exactly 0, pi or -pi
     * return exact 0, so sine(Math.PI) is 0.0 rather than Math.sin's roughly 1.22e-16.
     */
    public static RealResult sine(double argument) {
        if (Math.abs(argument) > 3.1415926535897933E18d) {
            return new RealResult(Double.NaN, ErrorCondition.TI_ERROR_DOMAIN);
        }
        double remainder = argument % 6.283185307179586d;
        if (remainder == 0.0d || remainder == Math.PI || remainder == -Math.PI) {
            return new RealResult(0.0d, ErrorCondition.TI_SUCCESS);
        }
        return new RealResult(Math.sin(remainder), ErrorCondition.TI_SUCCESS);
    }

    public static RealResult hyperbolicSine(double argument) {
        return new RealResult(Math.sinh(argument), ErrorCondition.TI_SUCCESS);
    }

    /**
     * Uses the same range limit and 2*pi reduction as sine. A remainder of exactly 0 or pi returns
     * 0 before the pole test runs.
     */
    public static RealResult tangent(double argument) {
        if (Math.abs(argument) > 3.1415926535897933E18d) {
            return new RealResult(Double.NaN, ErrorCondition.TI_ERROR_DOMAIN);
        }
        double remainder = argument % 6.283185307179586d;
        if (remainder == 0.0d || remainder == Math.PI) {
            return new RealResult(0.0d, ErrorCondition.TI_SUCCESS);
        }
        // The tangent is undefined at odd multiples of pi/2
        if (Math.abs(remainder) == 1.5707963267948966d || Math.abs(remainder) == 4.71238898038469d) {
            return new RealResult(Double.NaN, ErrorCondition.TI_ERROR_DOMAIN);
        }
        return new RealResult(Math.tan(remainder), ErrorCondition.TI_SUCCESS);
    }

    public static RealResult hyperbolicTangent(double argument) {
        return new RealResult(Math.tanh(argument), ErrorCondition.TI_SUCCESS);
    }

    /**
     * Zero and negative inputs get different errors: zero is a domain error, while a negative
     * input reports a non-real answer, because its logarithm exists only as a complex value.
     */
    public static RealResult naturalLog(double argument) {
        if (argument == 0.0d) {
            return new RealResult(Double.NaN, ErrorCondition.TI_ERROR_DOMAIN);
        }
        if (argument < 0.0d) {
            return new RealResult(Double.NaN, ErrorCondition.TI_ERROR_NONREAL_ANS);
        }
        return new RealResult(Math.log(argument), ErrorCondition.TI_SUCCESS);
    }

    /**
     * Zero has no logarithm and is rejected. Every other value goes to Complex.log10 and is
     * reported as success.
     */
    public static ComplexResult complexLog10(Complex z) {
        if (z.isZero()) {
            return new ComplexResult(Complex.NAN, ErrorCondition.TI_ERROR_DOMAIN);
        }
        return new ComplexResult(z.log10(), ErrorCondition.TI_SUCCESS);
    }

    /**
     * arg1 != arg1 is true only for NaN. The MAX_VALUE bounds reject both infinities, and a zero
     * divisor of either sign is a domain error.
     */
    public static RealResult realRemainder(double arg1, double arg2) {
        MutableRealResult result = new MutableRealResult(Double.NaN, ErrorCondition.TI_SUCCESS);
        if (arg1 != arg1 || arg2 != arg2 || Math.abs(arg1) >= Double.MAX_VALUE || Math.abs(arg2) >= Double.MAX_VALUE || arg2 == 0.0d || -arg2 == 0.0d) {
            result.setErrorCondition(ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        }
        // Java's % takes the sign of the dividend and truncates the quotient toward zero, so
        // realRemainder(-7, 3) gives -1.0, not 2.0.
        result.setValue(arg1 % arg2);
        return result;
    }

    /**
     * Both lists must be non-empty and the same length, or the status is a dimension mismatch. The
     * result is a list of element-wise products of the real parts, not their sum: {1, 2} and {3,
     * 4} give {3, 8}.
     */
    public static MCObject dotProduct(MCList leftList, MCList rightList) {
        MCList result = new MCList();
        if (leftList.getItems().size() <= 0 || rightList.getItems().size() != leftList.getItems().size()) {
            result.Status = ErrorCondition.TI_ERROR_DIM_MISMATCH.getCode();
            return result;
        }
        // Every pair is checked before any product is added, so a data-type failure returns an
        // empty list. An item fails when isReal() is true and isRealValue() is false.
        int i = 0;
        while (i < leftList.getItems().size()) {
            MCObject left = leftList.getItems().get(i);
            MCObject right = rightList.getItems().get(i);
            if ((!left.isReal() || left.isRealValue()) && (!right.isReal() || right.isRealValue())) {
                i++;
            } else {
                result.Status = ErrorCondition.TI_ERROR_DATA_TYPE.getCode();
                return result;
            }
        }
        for (i = 0; i < leftList.getItems().size(); i++) {
            MCObject left2 = leftList.getItems().get(i);
            MCObject right2 = rightList.getItems().get(i);
            result.getItems().add(MCObject.ofReal(left2.Number.getRealPart() * right2.Number.getRealPart()));
        }
        result.Status = ErrorCondition.TI_SUCCESS.getCode();
        return result;
    }

    /**
     * Two real operands go through realPower first. Only a domain error or success is returned
     * from that step; any other condition, such as a non-real answer for a negative base, falls
     * through to the complex branches below.
     */
    public static ComplexResult power(Complex baseComplex, Complex powerComplex) {
        MutableComplexResult result = new MutableComplexResult(Complex.NAN, ErrorCondition.TI_SUCCESS);
        if (baseComplex.hasZeroImaginary() && powerComplex.hasZeroImaginary()) {
            RealResult pwrReal = realPower(baseComplex.getRealPart(), powerComplex.getRealPart());
            if (pwrReal.getErrorCondition() == ErrorCondition.TI_ERROR_DOMAIN) {
                result.setErrorCondition(pwrReal.getErrorCondition());
                return result;
            } else if (pwrReal.getErrorCondition() == ErrorCondition.TI_SUCCESS) {
                result.setValue(new Complex(pwrReal.getValue(), 0.0d));
                return result;
            }
        }
        // The power is truncated to a long to pick which of the four powers of i applies, and
        // realPower raises the imaginary coefficient. For example (2i)^3: pwrCast is 3 and odd,
        // (3-1)/2 is 1 and odd, so the result is (0, -8). For (2i)^2: 2/2 is 1 and odd, so the
        // result is (-4, 0).
        if (baseComplex.isPureImaginary() && powerComplex.isReal()) {
            long pwrCast = (long) powerComplex.getRealPart();
            RealResult pwrResult = realPower(baseComplex.getImaginaryPart(), powerComplex.getRealPart());
            // Powers of i cycle through 1, i, -1, -i
            if (Math.abs(pwrCast) % 2 == 0) {
                if (Math.abs(pwrCast / 2) % 2 == 0) {
                    result.setValue(new Complex(pwrResult.getValue(), 0.0d));
                } else {
                    result.setValue(new Complex(-pwrResult.getValue(), 0.0d));
                }
            } else if (Math.abs((pwrCast - 1) / 2) % 2 == 0) {
                result.setValue(new Complex(0.0d, pwrResult.getValue()));
            } else {
                result.setValue(new Complex(0.0d, -pwrResult.getValue()));
            }
            return result;
        } else if (powerComplex.getRealPart() == 0.5d && Math.abs(powerComplex.getImaginaryPart()) == 0.0d) {
            return squareRoot(baseComplex);
        } else {
            result.setValue(baseComplex.pow(powerComplex));
            double value;
            // e^(i*k*pi) is real, so drop the rounding noise in its imaginary part
            if (baseComplex.getRealPart() == 2.718281828459045d && Math.abs(baseComplex.getImaginaryPart()) == 0.0d && Math.abs(powerComplex.getRealPart()) == 0.0d) {
                value = powerComplex.getImaginaryPart();
                if (Math.abs(value) <= 1.0E8d) {
                    value /= Math.PI;
                    if (((int) (Math.abs(value) + 1.0E-10d)) == Math.abs(value) && Math.abs(result.getImaginary()) <= 1.0E-14d) {
                        result.setValue(new Complex(result.getReal(), 0.0d));
                    }
                }
            }
            Complex cmpResult = new Complex(0.0d, result.getImaginary()).log().divide(baseComplex.log());
            // value is |Re(result) / Re(base)|. When the base's real part is 1e-99 or smaller in
            // magnitude, 1e-99 is used instead so the division is skipped.
            value = Math.abs(baseComplex.getRealPart()) > 1.0E-99d ? Math.abs(result.getReal() / baseComplex.getRealPart()) : 1.0E-99d;
            if (cmpResult == powerComplex && value < 1.0E-7d) {
                result.setValue(new Complex(0.0d, result.getImaginary()));
            }
            return result;
        }
    }

    /**
     * A positive base goes straight to Math.pow. A zero base is a domain error for powers at or
     * below zero, with value 0, and gives 0 for positive powers. A negative base needs the
     * fraction handling below.
     */
    public static RealResult realPower(double baseArgument, double powerArgument) {
        MutableRealResult result = new MutableRealResult(0.0d, ErrorCondition.TI_SUCCESS);
        if (baseArgument > 0.0d) {
            result.setValue(Math.pow(baseArgument, powerArgument));
            return result;
        }
        if (baseArgument == 0.0d) {
            if (powerArgument <= 0.0d) {
                result.setErrorCondition(ErrorCondition.TI_ERROR_DOMAIN);
                result.setValue(baseArgument);
                return result;
            } else if (powerArgument > 0.0d) {
                result.setValue(0.0d);
                return result;
            }
        }
        if (baseArgument < 0.0d) {
            if (powerArgument == 0.0d) {
                result.setValue(1.0d);
            } else {
                // ipower truncates toward zero, so both ipower and ipower+1 are tried as nearby
                // integers: a power of 2.9999999999999996 has ipower 2 and is caught by the
                // ipower+1 test, then computed as an exact cube.
                int ipower = (int) powerArgument;
                MutableDouble p = new MutableDouble(0.0d);
                MutableDouble q = new MutableDouble(0.0d);
                int isFraction = toFraction(powerArgument, p, q);
                double f = q.value;
                double n = p.value;
                int qI = (int) f;
                if (Math.abs(powerArgument - ((double) ipower)) <= 1.0E-13d) {
                    result.setValue(Math.pow(baseArgument, (double) ipower));
                } else if (Math.abs(powerArgument - ((double) (ipower + 1))) <= 1.0E-13d) {
                    result.setValue(Math.pow(baseArgument, ((double) ipower) + 1.0d));
                } else if (isFraction == 0 || (qI & 1) == 0) {
                    result.setErrorCondition(ErrorCondition.TI_ERROR_NONREAL_ANS);
                } else {
                    // An odd denominator allows a real root of a negative base
                    result.setValue(Math.pow(-Math.pow(-baseArgument, 1.0d / f), n));
                }
            }
        }
        return result;
    }

    /**
     * An empty list is a dimension mismatch. If no item fails the isReal/isRealValue test and the
     * power's imaginary part is zero, each real part goes through realPower and real items are
     * produced; otherwise each item goes through the complex power. Items already added stay in
     * the list when a later item fails.
     */
    public static MCObject powerList(MCList list, Complex power) {
        MCList result = new MCList();
        if (list.getItems().size() <= 0) {
            result.Status = ErrorCondition.TI_ERROR_DIM_MISMATCH.getCode();
            return result;
        }
        boolean listHasComplexValues = false;
        for (MCObject object : list.getItems()) {
            if (object.isReal() && !object.isRealValue()) {
                listHasComplexValues = true;
                break;
            }
        }
        if (!listHasComplexValues && power.getImaginaryPart() == 0.0d && power.getImaginaryPart() == 0.0d) {
            for (MCObject object2 : list.getItems()) {
                RealResult calcResult = realPower(object2.Number.getRealPart(), power.getRealPart());
                if (calcResult.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
                    result.Status = calcResult.getErrorCode();
                    return result;
                }
                result.getItems().add(MCObject.ofReal(calcResult.getValue()));
            }
            result.Status = ErrorCondition.TI_SUCCESS.getCode();
            return result;
        }
        for (MCObject object22 : list.getItems()) {
            ComplexResult calcResult2 = power(object22.Number, power);
            if (calcResult2.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
                result.Status = calcResult2.getErrorCode();
                return result;
            }
            result.getItems().add(MCObject.ofComplex(calcResult2.getValue()));
        }
        result.Status = ErrorCondition.TI_SUCCESS.getCode();
        return result;
    }

    /**
     * Zero is handled here so it reports divide-by-zero; realPower would report a domain error for
     * a zero base with power -1.
     */
    public static RealResult realReciprocal(double argument) {
        if (argument == 0.0d) {
            return new RealResult(Double.NaN, ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }
        return realPower(argument, -1.0d);
    }

    public static RealResult exponential(double argument) {
        return new RealResult(Math.exp(argument), ErrorCondition.TI_SUCCESS);
    }

    /**
     * Values with zero imaginary part use realReciprocal and keep its error code. Other values are
     * raised to the power -1 through power.
     */
    public static ComplexResult reciprocal(Complex z) {
        if (z.hasZeroImaginary()) {
            RealResult rResult = realReciprocal(z.getRealPart());
            if (rResult.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
                return new ComplexResult(Complex.NAN, rResult.getErrorCode());
            }
            return new ComplexResult(rResult);
        } else if (z.isZero()) {
            return new ComplexResult(Complex.NAN, ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        } else {
            return power(z, new Complex(-1.0d));
        }
    }

    /**
     * Values with a nonzero imaginary part use full complex multiplication. Real values are
     * squared as doubles and returned with imaginary part 0, reported as success.
     */
    public static ComplexResult square(Complex value) {
        if (value.getImaginaryPart() != 0.0d && (-value.getImaginaryPart()) != 0.0d) {
            return new ComplexResult(value.multiplyComplex(value), ErrorCondition.TI_SUCCESS);
        }
        RealResult rResult = squareReal(value.getRealPart());
        return new ComplexResult(new Complex(rResult.getValue(), 0.0d), ErrorCondition.TI_SUCCESS);
    }

    public static RealResult squareReal(double arg) {
        return new RealResult(arg * arg, ErrorCondition.TI_SUCCESS);
    }

    /**
     * An empty list is a dimension mismatch. Each item goes through square and is stored as a
     * complex item, including items that were real.
     */
    public static MCObject squareList(MCList list) {
        MCList result = new MCList();
        if (list.getItems().size() <= 0) {
            result.Status = ErrorCondition.TI_ERROR_DIM_MISMATCH.getCode();
            return result;
        }
        for (MCObject object : list.getItems()) {
            ComplexResult calcResult = square(object.Number);
            if (calcResult.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
                result.Status = calcResult.getErrorCode();
                return result;
            }
            result.getItems().add(MCObject.ofComplex(calcResult.getValue()));
        }
        result.Status = ErrorCondition.TI_SUCCESS.getCode();
        return result;
    }

    /**
     * A negative real value is handled explicitly, so -4 gives exactly (0, 2), the positive
     * imaginary root. Every other value goes to Complex.sqrt.
     */
    public static ComplexResult squareRoot(Complex value) {
        if (value.hasZeroImaginary() && value.getRealPart() < 0.0d) {
            return new ComplexResult(new Complex(0.0d, Math.sqrt(-value.getRealPart())), ErrorCondition.TI_SUCCESS);
        }
        return new ComplexResult(value.sqrt(), ErrorCondition.TI_SUCCESS);
    }

    public static RealResult squareRootReal(double arg) {
        return NumericSolver.realPower(2.0d, arg);
    }

    /**
     * The first argument is the index and the second the radicand: root(3, 8) computes power(8,
     * 1/3), and the real path of realPower gives about 2.
     */
    public static ComplexResult root(Complex rootComplex, Complex powerComplex) {
        return power(powerComplex, new Complex(1.0d).divide(rootComplex));
    }

    /**
     * A zero second argument returns the first argument unchanged. Otherwise the real part of the
     * Complex returned by ComplexFunctions.copy is returned, with its error passed on as in
     * polarImagPart.
     */
    public static RealResult polarRealPart(double arg1, double arg2) {
        if (arg2 == 0.0d) {
            return new RealResult(arg1, ErrorCondition.TI_SUCCESS);
        }
        ComplexResult result = ComplexFunctions.copy(new Complex(arg1, arg2));
        if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
            return new RealResult(Double.NaN, result.getErrorCode());
        }
        return new RealResult(result.getReal(), ErrorCondition.TI_SUCCESS);
    }

    /**
     * Same contract as toRational: nonzero when a fraction was found, with num and denom filled
     * in.
     */
    public static int toFraction(double expr, MutableDouble num, MutableDouble denom) {
        return toRational(expr, num, denom);
    }

    /**
     * The year must be a whole number in (0, 1e14], the month a whole number from 1 to 12, and the
     * date a positive whole number no larger than that month's length. Each failure sets a domain
     * error and leaves the value NaN.
     */
    public static RealResult dayOfWeek(double year, double month, double date) {
        long month_offset;
        double value = Double.NaN;
        MutableRealResult result = new MutableRealResult(value, ErrorCondition.TI_SUCCESS);
        if (!CUtility.isInteger(year) || year <= 0.0d || year > 1.0E14d) {
            result.setErrorCondition(ErrorCondition.TI_ERROR_DOMAIN);
        } else if (!CUtility.isInteger(month) || month <= 0.0d || month > 12.0d) {
            result.setErrorCondition(ErrorCondition.TI_ERROR_DOMAIN);
        } else if (CUtility.isInteger(date) && !(date <= 0.0d)) {
            long y = (long) year;
            int m = (int) month;
            // Days per month in a common year, indexed by month minus one.
            int maxDays = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}[m - 1];
            // February has 29 days in leap years
            if (m == 2 && (y % 4 == 0 && y % 100 != 0 || y % 400 == 0)) {
                maxDays = 29;
            }
            if (date > ((double) maxDays)) {
                result.setErrorCondition(ErrorCondition.TI_ERROR_DOMAIN);
            } else {
                int d = (int) date;
                // Per-month offsets added into the weekday sum below, indexed by month minus one
                // like the table above.
                int[] month_matrix = new int[]{0, 3, 2, 5, 0, 3, 5, 1, 4, 6, 2, 4};
                // January and February count as months of the previous year
                if (m < 3) {
                    month_offset = y - 1;
                } else {
                    month_offset = y;
                }
                // Adds the year, its leap-day corrections (/4, -/100, +/400), the month offset and
                // the day, then takes the sum modulo 7. Adding 1 moves the weekday index from 0..6
                // to 1..7.
                result.setValue((double) ((((((month_offset + (month_offset / 4)) - (month_offset / 100)) + (month_offset / 400)) + month_matrix[m - 1]) + d) % 7 + 1));
            }
            return result;
        } else {
            result.setErrorCondition(ErrorCondition.TI_ERROR_DOMAIN);
        }
        return result;
    }

    /**
     * Only non-negative whole seconds are accepted. The list holds days, hours mod 24, minutes mod
     * 60 and seconds mod 60: 90061 gives {1, 1, 1, 1}. Any other input returns a status object
     * carrying the domain error code.
     */
    public static MCObject toTimeOfDay(double time) {
        if (!(time < 0.0d) && CUtility.isInteger(time)) {
            MCList list = new MCList();
            list.getItems().add(MCObject.ofReal(Math.floor(time / 86400.0d)));
            list.getItems().add(MCObject.ofReal(Math.floor(time / 3600.0d) % 24.0d));
            list.getItems().add(MCObject.ofReal(Math.floor(time / 60.0d) % 60.0d));
            list.getItems().add(MCObject.ofReal(time % 60.0d));
            return list;
        }
        return MCObject.ofStatus(ErrorCondition.TI_ERROR_DOMAIN.getCode());
    }

    /**
     * Euclid's algorithm: gcd(12, 18) steps through (18, 12), (12, 6), (6, 0) and returns 6.
     * gcd(x, 0) returns x.
     */
    public static long gcd(long a, long b) {
        while (b != 0) {
            long tmp = a;
            a = b;
            b = tmp % b;
        }
        return a;
    }

    /**
     * Returns 0 when either part exceeds the int range or the two parts are equal. Otherwise it
     * returns requestedResult, unless the digit limits below reject the fraction; it may rewrite
     * num and den in place.
     */
    private static int buildFraction(MutableDouble num, MutableDouble den, double argument, int requestedResult, boolean allowDecimal, int precision, int isNeg) {
        int result = 0;
        if (num.value > 2.147483647E9d || den.value > 2.147483647E9d || num.value == den.value) {
            return 0;
        }
        // For arguments above 1 the numerator holds only the fractional part, so whole*den is
        // added back. Dividing by gcd(num, den) still reduces correctly, because adding a multiple
        // of den does not change the common divisor. For 2.5 with 5/10: whole 2, common 5, giving
        // 25/5 = 5 and 10/5 = 2, so 5/2.
        if (argument > 1.0d) {
            // Fold the whole part into the numerator and reduce
            long whole = (long) argument;
            if (num.value > 2.147483647E9d) {
                return 0;
            }
            long q = (long) den.value;
            long common = gcd((long) num.value, q);
            num.value = (double) (((long) (whole * den.value + num.value)) / common);
            den.value = (double) (q / common);
        }
        if (requestedResult != 0) {
            // The limit on combined digits is 12 for decimal-derived fractions and 9 otherwise,
            // raised to precision when that is above 9. Each part may have at most 9 digits. When
            // this check fails, 0 is returned and the sign is never applied.
            int maxDigits = allowDecimal ? 12 : 9;
            if (precision != 0 && precision > 9) {
                maxDigits = precision;
            }
            long p = (long) num.value;
            long q = (long) den.value;
            long totalDigits = 0;
            int pDigits = 0;
            while (p > 0) {
                p /= 10;
                totalDigits++;
                pDigits++;
            }
            int qDigits = 0;
            while (q > 0) {
                q /= 10;
                totalDigits++;
                qDigits++;
            }
            if (totalDigits > maxDigits || pDigits > 9 || qDigits > 9) {
                return result;
            }
            if (isNeg == 1) {
                num.value = -num.value;
            }
        }
        result = requestedResult;
        return result;
    }

    /**
     * A real exponent uses realPower(10, x), whose error condition is kept by the ComplexResult. A
     * complex exponent uses the general complex power.
     */
    public static ComplexResult tenToPowerOf(Complex power) {
        if (power.hasZeroImaginary()) {
            RealResult result = realPower(10.0d, power.getRealPart());
            return new ComplexResult(result);
        }
        return power(new Complex(10.0d), power);
    }

    /**
     * Returns number times 10^power. When realPower fails, its error condition is kept and the
     * value becomes NaN.
     */
    public static RealResult scaleByPowerOfTen(double number, double power) {
        double value;
        RealResult result = realPower(10.0d, power);
        if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
            value = Double.NaN;
        } else {
            value = number * result.getValue();
        }
        return new RealResult(value, result.getErrorCondition());
    }

    /**
     * The sign is removed here and passed on as isNegative, so buildFraction can negate the
     * numerator. Values above the int range, whole numbers and values below 1e-14 return 0 without
     * touching num or denom.
     */
    public static int toRational(double expr, MutableDouble num, MutableDouble denom) {
        int exp10 = 1;
        int isNegative;
        if (expr < 0.0d) {
            expr = -expr;
            isNegative = 1;
        } else {
            isNegative = 0;
        }
        if (expr > 2.147483647E9d) {
            return 0;
        }
        double dExpr = (int) expr;
        if (expr == dExpr) {
            return 0;
        }
        if (expr < 1.0E-14d) {
            return 0;
        }
        // exp10 counts the digits of the integer part: for 123.4 it reaches 3, so precision is
        // 10^-(15-3) = 1e-12. The tolerance widens as the integer part grows, which keeps about 15
        // significant digits.
        for (double scale = dExpr; scale >= 10.0d; scale /= 10.0d) {
            exp10++;
        }
        double precision = scaleByPowerOfTen(1.0d, -(15 - exp10)).getValue();
        double partialDec = expr - dExpr;
        if (Math.abs(partialDec - precision) < 1.0E-12d) {
            return 0;
        }
        double upperNum;
        // Values below 1 first try numerators 1 to 100 and accept one whose denominator d/expr
        // lies within 1e-7 of a whole number. For 0.75: d = 1 gives 1.333 and d = 2 gives 2.667,
        // both rejected; d = 3 gives 4.0, so the fraction is 3/4.
        if (expr < 1.0d) {
            for (double d = 1.0d; d <= 100.0d; d += 1.0d) {
                double inverse = d / expr;
                double difference = Math.abs(expr - d / inverse);
                if (difference <= precision) {
                    double fraction = inverse - (long) inverse;
                    if (Math.abs(fraction) <= 1.0E-7d || Math.abs(1.0d - fraction) <= 1.0E-7d) {
                        num.value = d;
                        denom.value = (long) (inverse + 1.0E-7d);
                        return buildFraction(num, denom, expr, 1, false, 0, isNegative);
                    }
                }
            }
            upperNum = 1.0d;
        } else {
            upperNum = 1.0d;
            if (partialDec < 1.0d) {
                // Tries decimal denominators 1, 10, ... up to 100000 and accepts the first one
                // where the truncated partialDec*d, divided by d, matches partialDec within
                // precision. For 2.5, d = 10 gives 5/10, which buildFraction reduces to 5/2.
                for (double d = 1.0d; d <= 100000.0d; d *= 10.0d) {
                    double num2 = partialDec * d;
                    if (Math.abs((int) num2 / d - partialDec) <= precision) {
                        num.value = (long) num2;
                        denom.value = (long) d;
                        return buildFraction(num, denom, expr, 1, true, 0, isNegative);
                    }
                }
            } else if (expr < 1.0E9d) {
                for (double d = 10.0d; d <= 100.0d; d *= 10.0d) {
                    double value2 = expr * d;
                    if (value2 == (long) expr) {
                        num.value = value2;
                        denom.value = d;
                        return buildFraction(num, denom, expr, 0, true, 0, isNegative);
                    }
                }
            }
        }
        // A fractional part below 1e-5 is too small for the search below, so no fraction is
        // returned.
        if (partialDec < 1.0E-5d) {
            return 0;
        }
        // Stern-Brocot search: narrow lowerNum/lowerDen .. upperNum/upperDen by mediants
        double lowerDen = 1.0d;
        double upperDen = 1.0d;
        double lowerNum = 0.0d;
        // Each step takes the mediant of the bounds, which start at 0/1 and 1/1, and moves the
        // bound on the side of partialDec. For 1.3333333333333333 the mediant 1/2 is too large,
        // then 1/3 matches within 1e-14, and buildFraction adds the whole part to give 4/3.
        while (true) {
            double mediantNum = lowerNum + upperNum;
            double mediantDen = lowerDen + upperDen;
            double mediant = mediantNum / mediantDen;
            // This limit on the mediant's numerator times denominator ends the loop for values
            // with no close small fraction, returning 0.
            if (mediantNum * mediantDen > 1.0E10d) {
                return 0;
            }
            if (Math.abs(partialDec - mediant) <= precision) {
                num.value = mediantNum;
                denom.value = mediantDen;
                return buildFraction(num, denom, expr, 1, false, 0, isNegative);
            }
            if (partialDec < mediant) {
                upperNum = mediantNum;
                upperDen = mediantDen;
            } else {
                lowerNum = mediantNum;
                lowerDen = mediantDen;
            }
        }
    }

    /**
     * A nonzero imaginary part uses Complex.exp. A real value uses Math.exp, and the result is
     * returned with imaginary part 0.
     */
    public static ComplexResult complexExponential(Complex value) {
        if (value.getImaginaryPart() != 0.0d && (-value.getImaginaryPart()) != 0.0d) {
            return new ComplexResult(value.exp(), ErrorCondition.TI_SUCCESS);
        }
        RealResult result = exponential(value.getRealPart());
        if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
            return new ComplexResult(Complex.NAN, result.getErrorCode());
        }
        return new ComplexResult(new Complex(result.getValue(), 0.0d), ErrorCondition.TI_SUCCESS);
    }

    /**
     * Divides, rounds each quotient component to the nearest integer, and returns dividend minus
     * rounded quotient times divisor. For (5+3i) / 2 the quotient (2.5, 1.5) rounds to (2, 1), and
     * the remainder is (5+3i) - (4+2i) = 1+i.
     */
    public static ComplexResult complexRemainder(Complex dividend, Complex divisor) {
        MutableComplexResult result = new MutableComplexResult(Complex.NAN, ErrorCondition.TI_SUCCESS);
        Complex complexPortion = dividend.divide(divisor);
        double quotient_reals_only = Math.floor(complexPortion.getRealPart() + 0.5d);
        double quotient_imaginary_only = Math.floor(complexPortion.getImaginaryPart() + 0.5d);
        // Exact halves round down
        if (quotient_reals_only - complexPortion.getRealPart() == 0.5d) {
            quotient_reals_only -= 1.0d;
        }
        if (quotient_imaginary_only - complexPortion.getImaginaryPart() == 0.5d) {
            quotient_imaginary_only -= 1.0d;
        }
        result.setValue(dividend.subtract(new Complex(quotient_reals_only, quotient_imaginary_only).multiplyComplex(divisor)));
        return result;
    }

    /**
     * There is no zero check here, unlike complexLog10. The condition is always success, and any
     * special value comes from Complex.log itself.
     */
    public static ComplexResult complexLog(Complex z) {
        return new ComplexResult(z.log(), ErrorCondition.TI_SUCCESS);
    }

    /**
     * An empty list is a dimension mismatch. Every item is mapped through complexLog into a
     * complex item, and because complexLog always reports success, the whole list is produced.
     */
    public static MCObject complexLogList(MCList list) {
        MCList result = new MCList();
        if (list.getItems().size() <= 0) {
            result.Status = ErrorCondition.TI_ERROR_DIM_MISMATCH.getCode();
            return result;
        }
        for (MCObject object : list.getItems()) {
            ComplexResult calcResult = complexLog(object.Number);
            if (calcResult.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
                result.Status = calcResult.getErrorCode();
                return result;
            }
            result.getItems().add(MCObject.ofComplex(calcResult.getValue()));
        }
        result.Status = ErrorCondition.TI_SUCCESS.getCode();
        return result;
    }
}
