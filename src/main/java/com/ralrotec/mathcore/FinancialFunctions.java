/*
 * Evaluates compound-interest formulas as functions of a percentage rate x, reading the other
 * terms from fields of a CUtility.Bounds passed as an untyped parameter. Each public static
 * ValueCallback field forwards evaluate to the matching static method, so the formulas can be
 * supplied wherever such a callback is expected. Every method builds the same growth factor,
 * coefficient = 1 + (x/100)/xScale, and raises it to xScale/yStep per payment. Each then returns a
 * MutableRealResult marked TI_SUCCESS; none sets an error condition. The parameter must be a
 * Bounds instance, or the cast throws ClassCastException.
 */
package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CalcResult;

public abstract class FinancialFunctions {

    public static CUtility.ValueCallback lumpSumFutureValueOp = new CUtility.ValueCallback() {
        @Override
        public CalcResult.RealResult evaluate(Object var, String name, double value, Object coreOwner) {
            return lumpSumFutureValue(var, name, value, coreOwner);
        }
    };
    public static CUtility.ValueCallback annuityPresentValueOp = new CUtility.ValueCallback() {
        @Override
        public CalcResult.RealResult evaluate(Object var, String name, double value, Object coreOwner) {
            return annuityPresentValue(var, name, value, coreOwner);
        }
    };
    public static CUtility.ValueCallback annuityFutureValueOp = new CUtility.ValueCallback() {
        @Override
        public CalcResult.RealResult evaluate(Object var, String name, double value, Object coreOwner) {
            return annuityFutureValue(var, name, value, coreOwner);
        }
    };
    public static CUtility.ValueCallback annuityWithLumpSumOp = new CUtility.ValueCallback() {
        @Override
        public CalcResult.RealResult evaluate(Object var, String name, double value, Object coreOwner) {
            return annuityWithLumpSum(var, name, value, coreOwner);
        }
    };

    /**
     * Sums xMin payments of yMax that grow by g = coefficient^(xScale/yStep) per payment, using
     * the geometric-series form (g^xMin - 1)/(g - 1).
     */
    public static CalcResult.RealResult annuityFutureValue(Object parameter, String varName, double x, Object coreOwner) {
        CalcResult.MutableRealResult result = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS.code());
        CUtility.Bounds bounds = (CUtility.Bounds) parameter;
        double xScale = bounds.xScale;
        double interestRate = x;
        // convert rate from % to un-denominated rate per xScale and add 1
        double coefficient = 1.0 + (interestRate / 100.0) / xScale;
        // Example: x=12, xScale=12 and yStep=12 give coefficient 1.01 and g 1.01. With xMin=2 and
        // yMax=100 the sum is (1.0201-1)/0.01*100 = 201, or 203.01 after the yScale step. A rate
        // of 0 makes g equal 1, the division 0/0, and the value NaN, while the result still reads
        // TI_SUCCESS.
        double xTimeY = (Math.pow(Math.pow(coefficient, xScale / bounds.yStep), bounds.xMin) - 1) / (Math.pow(coefficient, bounds.xScale / bounds.yStep) - 1) * bounds.yMax;
        // a yScale of 0 adds one more period of growth
        if (bounds.yScale == 0.0)
        {
            xTimeY *= Math.pow(coefficient, bounds.xScale / bounds.yStep);
        }
        // xStep is added after the growth step, so it is never scaled by the coefficient.
        xTimeY += bounds.xStep;
        result.setValue(xTimeY);
        return result;
    }


    public static CalcResult.RealResult lumpSumFutureValue(Object parameter, String varName, double x, Object coreOwner) {
        CalcResult.MutableRealResult result = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS.code());
        CUtility.Bounds bounds = (CUtility.Bounds) parameter;
        double xScale = bounds.xScale;
        double interestRate = x;
        // convert rate from % to un-denominated rate per xScale and add 1
        double coefficient = 1.0 + (interestRate / 100.0) / xScale;
        // The exponent groups as (xScale/yStep)*xMin, the same g^xMin used by the annuity methods;
        // x=12, xScale=12, yStep=12 and xMin=2 give 1.01^2 = 1.0201.
        double xTimeY = Math.pow(coefficient, xScale * 1.0 / bounds.yStep * bounds.xMin);
        // xStep is divided by xMax before being added; an xMax of 0 makes this term infinite or
        // NaN under double arithmetic.
        xTimeY += bounds.xStep * 1.0 / bounds.xMax;
        result.setValue(xTimeY);
        return result;
    }

    public static CalcResult.RealResult annuityPresentValue(Object parameter, String varName, double x, Object coreOwner) {
        CalcResult.MutableRealResult result = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS.code());
        CUtility.Bounds bounds = (CUtility.Bounds) parameter;
        double xScale = bounds.xScale;
        double interestRate = x;
        // convert rate from % to un-denominated rate per xScale and add 1
        double coefficient = 1.0 + (interestRate / 100.0) / xScale;
        // Present-value form (1 - (1/g)^xMin)/(g - 1)*yMax. With g=1.01, xMin=2 and yMax=100 it
        // gives about 197.04, and 199.01 after the yScale step.
        double xTimeY = (1.0 - Math.pow(1 / Math.pow(coefficient, xScale / bounds.yStep), bounds.xMin)) / (Math.pow(coefficient, bounds.xScale / bounds.yStep) - 1) * bounds.yMax;
        // a yScale of 0 adds one more period of growth
        if (bounds.yScale == 0.0)
        {
            xTimeY *= Math.pow(coefficient, bounds.xScale / bounds.yStep);
        }
        // Here xMax, not xStep, is added unscaled after the growth step.
        xTimeY += bounds.xMax;
        result.setValue(xTimeY);
        return result;
    }

    public static CalcResult.RealResult annuityWithLumpSum(Object parameter, String varName, double x, Object coreOwner) {
        CalcResult.MutableRealResult result = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS.code());
        CUtility.Bounds bounds = (CUtility.Bounds) parameter;
        double xScale = bounds.xScale;
        double interestRate = x;
        // convert rate from % to un-denominated rate per xScale and add 1
        double coefficient = 1.0 + (interestRate / 100.0) / xScale;
        // This is the same series as annuityFutureValue, so the same example gives 201 before the
        // yScale step.
        double xTimeY = (Math.pow(Math.pow(coefficient, xScale / bounds.yStep), bounds.xMin) - 1) / (Math.pow(coefficient, bounds.xScale / bounds.yStep) - 1) * bounds.yMax;
        // a yScale of 0 adds one more period of growth
        if (bounds.yScale == 0.0)
        {
            xTimeY *= Math.pow(coefficient, bounds.xScale / bounds.yStep);
        }
        xTimeY += bounds.xStep;
        // xMax grows for xMin payments at g per payment. With xMax=1000 and g^xMin = 1.0201, this
        // adds 1020.1 on top of the annuity and xStep.
        xTimeY += bounds.xMax * Math.pow(coefficient, bounds.xMin * bounds.xScale / bounds.yStep);
        result.setValue(xTimeY);
        return result;
    }
}
