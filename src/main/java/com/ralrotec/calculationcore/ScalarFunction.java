/*
 * Has a single abstract method, so real-valued functions can be supplied as lambdas.
 */
package com.ralrotec.calculationcore;

import com.ralrotec.cfoundation.CalcResult;

// double -> RealResult 함수
public interface ScalarFunction {
    CalcResult.RealResult evaluate(double x);
}
