/*
 * Provides real-number operations (ceiling, floor, truncation, fractional part, rounding, gcd,
 * lcm, integer division and modulo, magnitude, bit shifts and sign) and Complex variants. Each
 * returns a CalcResult that pairs a value with an ErrorCondition. Public static fields wrap
 * selected methods as CoreOwner.ComplexOperation or CoreOwner.RealOperation objects so callers can
 * pass them around. The component-wise Complex methods run the real function on the imaginary
 * part, then the real part, and return the first non-success condition with Complex.NAN left as
 * the value. gcd, lcm, intDivide and intModulo check their inputs with CUtility range and integer
 * tests before casting to long, and report TI_ERROR_DOMAIN or TI_ERROR_DIVIDE_BY_0 instead of a
 * number; maxComplex and minComplex compare magnitudes through ComplexFunctions.abs whenever
 * either value is non-real.
 */
package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CalcResult;
import com.ralrotec.cfoundation.Complex;

public abstract class RealFunctions {

    /**
     * Each ComplexOperation field forwards its one argument to the component-wise method it names.
     * These objects hold no state and can be shared.
     */
    public static CoreOwner.ComplexOperation ceilOp = new CoreOwner.ComplexOperation() {
        @Override
        public CalcResult.ComplexResult apply(Complex number) {
            return ceilComplex(number);
        }
    };

    public static CoreOwner.ComplexOperation fractionalOp = new CoreOwner.ComplexOperation() {
        @Override
        public CalcResult.ComplexResult apply(Complex number) {
            return fractionalPartComplex(number);
        }
    };

    public static CoreOwner.ComplexOperation floorOp = new CoreOwner.ComplexOperation() {
        @Override
        public CalcResult.ComplexResult apply(Complex number) {
            return floorComplex(number);
        }
    };

    /**
     * RealOperation fields pass x and y through in the same order, so for shiftOp x is the value
     * and y the shift count.
     */
    public static CoreOwner.RealOperation lcmOp = new CoreOwner.RealOperation() {
        @Override
        public CalcResult.RealResult apply(double x, double y) {
            return lcm(x, y);
        }
    };
    public static CoreOwner.RealOperation gcdOp = new CoreOwner.RealOperation() {
        @Override
        public CalcResult.RealResult apply(double x, double y) {
            return gcd(x, y);
        }
    };
    public static CoreOwner.RealOperation intModOp = new CoreOwner.RealOperation() {
        @Override
        public CalcResult.RealResult apply(double x, double y) {
            return intModulo(x, y);
        }
    };
    public static CoreOwner.RealOperation intDivOp = new CoreOwner.RealOperation() {
        @Override
        public CalcResult.RealResult apply(double x, double y) {
            return intDivide(x, y);
        }
    };

    public static CoreOwner.ComplexOperation truncateOp = new CoreOwner.ComplexOperation() {
        @Override
        public CalcResult.ComplexResult apply(Complex number) {
            return truncateComplex(number);
        }
    };

    public static CoreOwner.ComplexOperation signOp = new CoreOwner.ComplexOperation() {
        @Override
        public CalcResult.ComplexResult apply(Complex number) {
            return sign(number);
        }
    };

    public static CoreOwner.RealOperation magnitudeOp = new CoreOwner.RealOperation() {
        @Override
        public CalcResult.RealResult apply(double x, double y) {
            return magnitude(x, y);
        }
    };

    public static CoreOwner.RealOperation shiftOp = new CoreOwner.RealOperation() {
        @Override
        public CalcResult.RealResult apply(double x, double y) {
            return shiftBits(x, y);
        }
    };

    // {**************************************}
// { Performs the ceiling operation on both   }
// { parts of z.                              }
// {**************************************}
    public static CalcResult.ComplexResult ceilComplex(Complex z) {
        CalcResult.MutableComplexResult result = new CalcResult.MutableComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_SUCCESS);

        // The imaginary part is handled before the real part. ceil as written always reports
        // success, so the value always gets set: 1.2-0.5i becomes 2-0.0i because Math.ceil(-0.5)
        // is -0.0.
        CalcResult.RealResult imagPartResult = ceil(z.getImaginaryPart());
        if (imagPartResult.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCondition(imagPartResult.getErrorCondition());
            return result;
        }

        CalcResult.RealResult realPartResult = ceil(z.getRealPart());

        if (realPartResult.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCondition(realPartResult.getErrorCondition());
            return result;
        }

        result.setValue(new Complex(realPartResult.getValue(), imagPartResult.getValue()));
        return result;
    }

    public static CalcResult.RealResult ceil(double x) {
        CalcResult.MutableRealResult result = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        result.setValue(Math.ceil(x));
        return result;
    }

    public static CalcResult.ComplexResult fractionalPartComplex(Complex z) {
        CalcResult.MutableComplexResult result = new CalcResult.MutableComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_SUCCESS);
        // 2.5-1.25i gives 0.5-0.25i, since each part keeps the sign of its input.
        CalcResult.RealResult imagPartResult = fractionalPart(z.getImaginaryPart());

        if (imagPartResult.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCondition(imagPartResult.getErrorCondition());
            return result;
        }

        CalcResult.RealResult realPartResult = fractionalPart(z.getRealPart());

        if (realPartResult.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCondition(realPartResult.getErrorCondition());
            return result;
        }

        result.setValue(new Complex(realPartResult.getValue(), imagPartResult.getValue()));
        return result;
    }

    public static CalcResult.RealResult fractionalPart(double x) {
        // Java's % on doubles keeps the sign of x: -2.75 gives -0.75, 3.0 gives 0.0, and NaN or
        // infinite inputs give NaN.
        return new CalcResult.RealResult(x % 1.0, CUtility.ErrorCondition.TI_SUCCESS);
    }

    public static CalcResult.RealResult gcd(double x, double y) {
        CalcResult.MutableRealResult result = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        // Both arguments must pass isIntegerInRange with bounds 0 and 1.0E12. A failure leaves the
        // value NaN and sets TI_ERROR_DOMAIN.
        if (!CUtility.isIntegerInRange(x, 0, 1.0E12) || !CUtility.isIntegerInRange(y, 0, 1.0E12)) {
            result.setCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        }

        // A y of 0 returns x, so gcd(7,0) is 7 and gcd(0,0) is 0. Equal inputs return that value
        // without looping.
        if (x == y || y == 0) {
            result.setValue(x);
        } else if (x == 0) {
            result.setValue(y);
        } else {
            // Euclid's algorithm on the integer values
            long x_int = (long) x;
            long y_int = (long) y;
            // Each pass replaces (x, y) with (y mod x, x) until x is 0. For gcd(12,18), 18%12
            // gives 6, then 12%6 gives 0, and 6 is returned.
            while (x_int != 0) {
                long f = y_int % x_int;
                y_int = x_int;
                x_int = f;
            }

            result.setValue(y_int);
        }

        return result;
    }

    public static CalcResult.RealResult magnitude(double x, double y) {
        CalcResult.MutableRealResult result = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        // Inputs 3 and 4 give 5. Squares beyond the double range become Infinity, so very large
        // inputs give Infinity.
        result.setValue(Math.sqrt((x * x) + (y * y)));
        return result;
    }

    // {**************************************}
// { Takes the integer part of both parts of  }
// { z.                                       }
// {**************************************}
    public static CalcResult.ComplexResult truncateComplex(Complex z) {
        CalcResult.MutableComplexResult result = new CalcResult.MutableComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_SUCCESS);
        // The imaginary part comes first, then the real part. truncate always reports success, so
        // -2.7+3.9i becomes -2+3i.
        CalcResult.RealResult imagPartResult = truncate(z.getImaginaryPart());

        if (imagPartResult.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCondition(imagPartResult.getErrorCondition());
            return result;
        }

        CalcResult.RealResult realPartResult = truncate(z.getRealPart());

        if (realPartResult.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCondition(realPartResult.getErrorCondition());
            return result;
        }

        result.setValue(new Complex(realPartResult.getValue(), imagPartResult.getValue()));
        return result;
    }

    public static CalcResult.RealResult truncate(double x) {
        // The cast to long rounds toward zero (-2.7 gives -2), maps NaN to 0, and clamps values
        // outside the long range to Long.MIN_VALUE or Long.MAX_VALUE before widening back to
        // double.
        return new CalcResult.RealResult((long) x, CUtility.ErrorCondition.TI_SUCCESS);
    }

    // {**************************************}
// { This function computes the floor of z.     }
// {**************************************}
    public static CalcResult.ComplexResult floorComplex(Complex z) {
        CalcResult.MutableComplexResult result = new CalcResult.MutableComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_SUCCESS);

        // -1.5+2.5i becomes -2+2i, because Math.floor moves toward negative infinity, unlike
        // truncate.
        CalcResult.RealResult imagPartResult = floor(z.getImaginaryPart());

        if (imagPartResult.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCondition(imagPartResult.getErrorCondition());
            return result;
        }

        CalcResult.RealResult realPartResult = floor(z.getRealPart());

        if (realPartResult.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCondition(realPartResult.getErrorCondition());
            return result;
        }

        result.setValue(new Complex(realPartResult.getValue(), imagPartResult.getValue()));

        return result;
    }

    public static CalcResult.RealResult floor(double x) {
        CalcResult.MutableRealResult result = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        result.setValue(Math.floor(x));
        return result;
    }

    public static CalcResult.RealResult lcm(double x, double y) {
        CalcResult.MutableRealResult result = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        // The same domain gate as gcd runs here first, so the later gcd call sees inputs that
        // already passed it.
        if (!CUtility.isIntegerInRange(x, 0, 1.0E12) || !CUtility.isIntegerInRange(y, 0, 1.0E12)) {
            result.setCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        }

        // lcm(x,0) is 0 in this design, not x or -x
        if (x == y) {
            result.setValue(x);
            return result;
        }

        // lcm(4,6) uses gcd 2 to give 24/2 = 12, and lcm(5,0) uses gcd 5 to give 0.
        CalcResult.RealResult gcd = gcd(x, y);

        if (gcd.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCondition(gcd.getErrorCondition());
            return result;
        }

        if (gcd.getValue() == 0) {
            result.setCondition(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
            return result;
        }

        result.setValue((x * y) / gcd.getValue());
        return result;
    }

    // {**************************************}
// { Returns the maximum of x and y.          }
// {**************************************}
    public static CalcResult.ComplexResult maxComplex(Complex x, Complex y) {
        CalcResult.MutableComplexResult result = new CalcResult.MutableComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_SUCCESS);
        // f starts at 0 so the tests below compare imaginary parts against zero; it is then reused
        // to hold the larger real part.
        double f = 0;
        Complex mag_x, mag_y;

        if ((x.getImaginaryPart() == f) || (x.getImaginaryPart() == f)) {
            if ((y.getImaginaryPart() == f) || (y.getImaginaryPart() == f)) {
                // When both values are real, the larger real part is returned with 0 imaginary. On
                // a tie y's real part is taken, which is the same number.
                if (x.getRealPart() > y.getRealPart())
                    f = x.getRealPart();
                else
                    f = y.getRealPart();

                result.setValue(new Complex(f, 0));
                return result;
            }
        }

        // Otherwise magnitudes decide: ComplexFunctions.abs puts each magnitude in a real part,
        // and x is returned unless y's magnitude is strictly larger, so ties keep x. max(3, 4i)
        // compares 3 with the magnitude of 4i and returns 4i itself, not its magnitude.
        CalcResult.ComplexResult magXResult = ComplexFunctions.abs(x);
        if (magXResult.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCondition(magXResult.getErrorCondition());
            return result;
        }

        mag_x = magXResult.getValue();

        CalcResult.ComplexResult magYResult = ComplexFunctions.abs(y);
        if (magYResult.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCondition(magYResult.getErrorCondition());
            return result;
        }

        mag_y = magYResult.getValue();

        result.setValue(x);

        if (mag_y.getRealPart() > mag_x.getRealPart())
            result.setValue(y);

        return result;
    }

    // {**************************************}
// { Returns the minimum of x and y.          }
// {**************************************}
    public static CalcResult.ComplexResult minComplex(Complex x, Complex y) {
        CalcResult.MutableComplexResult result = new CalcResult.MutableComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_SUCCESS);
        double f = 0;
        Complex mag_x, mag_y;

        // A non-real x sends the pair to magnitude comparison. There y is returned unless x's
        // magnitude is strictly smaller, so ties give y, the reverse of maxComplex.
        if ((x.getImaginaryPart() != f) && (x.getImaginaryPart() != f)) {
            CalcResult.ComplexResult magXResult = ComplexFunctions.abs(x);

            if (magXResult.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                result.setErrorCondition(magXResult.getErrorCondition());
                return result;
            }

            mag_x = magXResult.getValue();

            CalcResult.ComplexResult magYResult = ComplexFunctions.abs(y);

            if (magYResult.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                result.setErrorCondition(magYResult.getErrorCondition());
                return result;
            }

            mag_y = magYResult.getValue();

            result.setValue(y);

            if (mag_x.getRealPart() < mag_y.getRealPart())
                result.setValue(x);

            return result;
        }

        // This is reached only with a real x; a non-real y switches to the same magnitude
        // comparison and tie rule.
        if ((y.getImaginaryPart() != f) && (y.getImaginaryPart() != f)) {
            CalcResult.ComplexResult magXResult = ComplexFunctions.abs(x);

            if (magXResult.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                result.setErrorCondition(magXResult.getErrorCondition());
                return result;
            }

            mag_x = magXResult.getValue();

            CalcResult.ComplexResult magYResult = ComplexFunctions.abs(y);

            if (magYResult.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                result.setErrorCondition(magYResult.getErrorCondition());
                return result;
            }

            mag_y = magYResult.getValue();

            result.setValue(y);

            if (mag_x.getRealPart() < mag_y.getRealPart())
                result.setValue(x);

            return result;
        }

        // When both values are real, the smaller real part is returned with 0 imaginary, so min(2,
        // -3) gives -3+0i. On a tie x's real part is taken.
        if (x.getRealPart() > y.getRealPart())
            f = y.getRealPart();
        else
            f = x.getRealPart();

        result.setValue(new Complex(f, 0));
        return result;
    }

    // {**************************************}
// { Returns the integer division of x and y. }
// { Both must be integer.                    }
// {**************************************}
    public static CalcResult.RealResult intDivide(double x, double y) {
        CalcResult.MutableRealResult result = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        long a, b;

        // The zero-divisor test runs before the domain test, so a 0 divisor reports
        // TI_ERROR_DIVIDE_BY_0 even when x is out of range or not whole.
        if (y == 0.0) {
            result.setCondition(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
            return result;
        }

        // Both values must pass isInRange with bounds 0 and 1.0E14 and be whole numbers before the
        // casts to long.
        if (!CUtility.isInRange(x, 0, 1.0E14) || !CUtility.isInRange(y, 0, 1.0E14) || !CUtility.isInteger(x) || !CUtility.isInteger(y)) {
            result.setCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        }

        a = (long) x;
        b = (long) y;

        // long division drops the remainder, so 17 and 5 give 3; the quotient widens back to
        // double.
        result.setValue(a / b);
        return result;
    }

    // {**************************************}
// { Returns x modulo y.                      }
// { Both must be integer.                    }
// {**************************************}
    public static CalcResult.RealResult intModulo(double x, double y) {
        CalcResult.MutableRealResult result = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        long a, b;
        // As in intDivide, the zero check comes first, followed by the same range and integer
        // checks.
        if (y == 0) {
            result.setCondition(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
            return result;
        }

        if (!CUtility.isInRange(x, 0, 1.0E14) || !CUtility.isInRange(y, 0, 1.0E14) || !CUtility.isInteger(x) || !CUtility.isInteger(y)) {
            result.setCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        }

        a = (long) x;
        b = (long) y;

        // Inputs 17 and 5 give 2, the long remainder widened to double.
        result.setValue((a % b));
        return result;
    }

    // {**************************************}
// { Rounds z to 9 decimal places.            }
// {**************************************}
    public static CalcResult.ComplexResult roundComplex(Complex z) {
        return roundComplexTo(z, 9);
    }

    // {**************************************}
// { Rounds z to the given number of places.  }
// {**************************************}
    public static CalcResult.ComplexResult roundComplexTo(Complex z, double places) {
        CalcResult.MutableComplexResult result = new CalcResult.MutableComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_SUCCESS);

        // places must pass isIntegerInRange with bounds 0 and 12; the fixed 9 used by roundComplex
        // lies between them.
        if (!CUtility.isIntegerInRange(places, 0, 12)) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        }

        // The imaginary part is rounded before the real part, and the first failing condition is
        // returned with Complex.NAN as the value.
        CalcResult.RealResult imagPartResult = roundTo(z.getImaginaryPart(), places);

        if (imagPartResult.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCondition(imagPartResult.getCondition());
            return result;
        }

        CalcResult.RealResult realPartResult = roundTo(z.getRealPart(), places);

        if (realPartResult.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCondition(realPartResult.getCondition());
            return result;
        }

        result.setValue(new Complex(realPartResult.getValue(), imagPartResult.getValue()));
        return result;
    }

    public static CalcResult.RealResult round(double x) {
        return roundTo(x, 9);
    }

    public static CalcResult.RealResult roundTo(double x, double places) {
        CalcResult.MutableRealResult result = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        double t;

        // The same places check as in roundComplexTo runs here, so roundTo can also be called on
        // its own.
        if (!CUtility.isIntegerInRange(places, 0, 12)) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        }

        t = Math.pow(10, places);

        // Adding 0.5 before floor rounds halves toward positive infinity. 1.23456 at 2 places is
        // floor(123.956)/100 = 1.23, 2.5 at 0 places gives 3, and -2.5 gives -2.
        result.setValue((Math.floor(x * t + 0.5) / t));

        return result;
    }

    // {**************************************}
// { Executes a right logical shift of x if   }
// { y is positive. A left logical shift of   }
// { abs(y) is performed if y is negative.    }
// { Zero places returns x.                   }
// {**************************************}
    public static CalcResult.RealResult shiftBits(double x, double y) {
        CalcResult.MutableRealResult result = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        int stripped_y, stripped_x;

        // A y of 32 or more fails with TI_ERROR_DOMAIN before any conversion.
        if (y >= 32) {
            result.setCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        }

        // stripped_y holds x and stripped_x holds y, each cast to int, which drops any fraction
        // and clamps values beyond the int range.
        stripped_y = (int) x;
        stripped_x = (int) y;

        // A zero shift returns x unconverted, so 2.7 with 0 gives 2.7, while 2.7 with 1 gives 1.
        if (y == 0) {
            result.setValue(x);
            return result;
        }

        // Negative y shifts left by -y, and positive y uses >>>, which fills with zeros. So 16
        // with 2 gives 4, 16 with -3 gives 128, and -8 with 1 gives 2147483644. Java masks int
        // shift distances to five bits, so -40 shifts left by 8.
        if (y < 0)
            result.setValue(stripped_y << -stripped_x);
        else
            result.setValue(stripped_y >>> stripped_x);

        return result;
    }

    // {**************************************}
// { Gets the sign of a real x; a non-zero    }
// { imaginary part is a data type error.     }
// {**************************************}
    public static CalcResult.ComplexResult sign(Complex x) {
        CalcResult.MutableComplexResult result = new CalcResult.MutableComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_SUCCESS);

        if ((x.getImaginaryPart() != 0) || (x.getImaginaryPart() != 0)) {
            result.setCondition(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            return result;
        }

        // -0.0 compares equal to 0 and gives 0+0i. A NaN real part fails both comparisons and
        // gives 1+0i.
        if (x.getRealPart() == 0)
            result.setValue(new Complex(0, 0));
        else if (x.getRealPart() < 0)
            result.setValue(new Complex(-1, 0));
        else
            result.setValue(new Complex(1, 0));

        return result;
    }
}
