/*
 * Has a single abstract method, so any complex operation can be passed as a lambda.
 */
package com.ralrotec.calculationcore;

import com.ralrotec.cfoundation.CalcResult;
import com.ralrotec.cfoundation.Complex;

// Complex -> ComplexResult 함수
public interface ComplexTransform {
    CalcResult.ComplexResult transform(Complex z);
}
