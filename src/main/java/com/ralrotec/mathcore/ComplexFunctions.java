/*
 * Provides single-argument operations on Complex values, each returning a CalcResult.ComplexResult
 * that carries a value and an ErrorCondition. Every public static ComplexOperation field wraps one
 * of the static methods so the operation can be passed around as an object, and its apply forwards
 * the argument unchanged. copy and round reject real inputs with Complex.NAN and
 * TI_ERROR_DATA_TYPE, and round passes its work on to RealFunctions.roundComplex. The remaining
 * methods always report TI_SUCCESS.
 */
package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CalcResult;
import com.ralrotec.cfoundation.Complex;

public abstract class ComplexFunctions {

    /**
     * Each field below is an anonymous class with no fields of its own, created once when the
     * class loads, so one instance can be shared by every caller.
     */
    public static CoreOwner.ComplexOperation cloneOp = new CoreOwner.ComplexOperation() {
        @Override
        public CalcResult.ComplexResult apply(Complex number) {
            return ComplexFunctions.clone(number);
        }
    };
    public static CoreOwner.ComplexOperation realPartOp = new CoreOwner.ComplexOperation() {
        @Override
        public CalcResult.ComplexResult apply(Complex number) {
            return realPart(number);
        }
    };
    public static CoreOwner.ComplexOperation imagPartOp = new CoreOwner.ComplexOperation() {
        @Override
        public CalcResult.ComplexResult apply(Complex number) {
            return imagPart(number);
        }
    };
    public static CoreOwner.ComplexOperation imagAsRealOp = new CoreOwner.ComplexOperation() {
        @Override
        public CalcResult.ComplexResult apply(Complex number) {
            return imagAsReal(number);
        }
    };
    public static CoreOwner.ComplexOperation absOp = new CoreOwner.ComplexOperation() {
        @Override
        public CalcResult.ComplexResult apply(Complex number) {
            return abs(number);
        }
    };
    public static CoreOwner.ComplexOperation roundOp = new CoreOwner.ComplexOperation() {
        @Override
        public CalcResult.ComplexResult apply(Complex number) {
            return round(number);
        }
    };
    public static CoreOwner.ComplexOperation copyOp = new CoreOwner.ComplexOperation() {
        @Override
        public CalcResult.ComplexResult apply(Complex number) {
            return copy(number);
        }
    };

    // magnitude and angle of a non-real number; a real number is a data type error
    public static CalcResult.ComplexResult copy(Complex number)
    {
        if (number.isReal())
            return new CalcResult.ComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        else
        {
            // The result packs abs() into the real slot and arg() into the imaginary slot, so it
            // is a magnitude and angle pair rather than a rectangular number.
            double x = number.abs();
            double y = number.arg();
            return new CalcResult.ComplexResult(new Complex(x, y), CUtility.ErrorCondition.TI_SUCCESS);
        }
    }

    // rounds the number built by Complex.fromPolar from the real and imaginary parts
    public static CalcResult.ComplexResult round(Complex number) {
        if (number.isReal())
            return new CalcResult.ComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        else
        {
            // The real part goes to fromPolar as its first argument and the imaginary part as its
            // second. roundComplex then rounds both parts of that value to 9 places.
            CalcResult.ComplexResult result = RealFunctions.roundComplex(Complex.fromPolar(number.getRealPart(), number.getImaginaryPart()));

            // On failure the rounded value is dropped for Complex.NAN, while the condition from
            // rounding is passed on.
            if (result.getCondition() != CUtility.ErrorCondition.TI_SUCCESS)
                return new CalcResult.ComplexResult(Complex.NAN, result.getErrorCondition());
            else
                return result;
        }
    }
    public static CalcResult.ComplexResult abs(Complex number) {
        // Real inputs skip Complex.abs and use Math.abs of the real part, so -3 gives 3; both
        // branches report success.
        if(number.isReal())
            return new CalcResult.ComplexResult(new Complex(Math.abs(number.getRealPart())), CUtility.ErrorCondition.TI_SUCCESS);

        return new CalcResult.ComplexResult(new Complex(number.abs(), 0), CUtility.ErrorCondition.TI_SUCCESS);
    }
    public static CalcResult.ComplexResult imagAsReal(Complex number) {
        // The value is arg() of the input, built with the one-argument Complex constructor.
        return new CalcResult.ComplexResult(new Complex(number.arg()), CUtility.ErrorCondition.TI_SUCCESS);
    }
    public static CalcResult.ComplexResult clone(Complex number) {
        // The result holds a copy of number rather than number itself.
        return new CalcResult.ComplexResult(new Complex(number), CUtility.ErrorCondition.TI_SUCCESS);
    }
    public static CalcResult.ComplexResult imagPart(Complex number) {
        // The imaginary part moves into the real slot with 0 imaginary, so 2+5i gives 5+0i.
        return new CalcResult.ComplexResult(new Complex(number.getImaginaryPart(), 0), CUtility.ErrorCondition.TI_SUCCESS);
    }
    public static CalcResult.ComplexResult realPart(Complex number) {
        // Only the real part is kept, with 0 imaginary, so 2+5i gives 2+0i.
        return new CalcResult.ComplexResult(new Complex(number.getRealPart(), 0), CUtility.ErrorCondition.TI_SUCCESS);
    }
}
