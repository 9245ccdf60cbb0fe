package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.CalcResult;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCList;

/**
 * seq(expression, variable, begin, end [, step]): the expression is evaluated through the
 * callback for the variable running from begin to end, and the values are returned as a list.
 */
public abstract class SequenceSolver {

    /**
     * seq with step 1. Example: X^2 in X from 1 to 4 gives {1, 4, 9, 16}.
     */
    public static MCObject evaluateSequence(CUtility.ValueCallback aCallback, Object o, String variableName,
            MCObject begin, MCObject end) {
        return evaluateSequenceWithStep(aCallback, o, variableName, begin, end, MCObject.fromDouble(1.0d));
    }

    /**
     * The variable takes begin, begin + step, ... while it has not passed end, so a negative step
     * counts down. A zero step is INCREMENT, a step pointing away from end or more than 999 values
     * is INVALID_DIM, and an error from any term is returned as it is.
     */
    public static MCObject evaluateSequenceWithStep(CUtility.ValueCallback aCallback, Object o, String variableName,
            MCObject begin, MCObject end, MCObject step) {
        if (!begin.isNumber() || !end.isNumber() || !step.isNumber()) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_DATA_TYPE);
        }
        double first = begin.Number.getRealPart();
        double last = end.Number.getRealPart();
        double increment = step.Number.getRealPart();
        if (increment == 0.0d) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_INCREMENT);
        }
        double count = Math.floor((last - first) / increment + 1.0e-10d) + 1.0d;
        if (!(count >= 1.0d) || count > 999.0d) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        MCList result = new MCList();
        for (int i = 0; i < (int) count; i++) {
            CalcResult.RealResult term = aCallback.evaluate(o, variableName, first + i * increment, null);
            if (term.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
                return MCObject.fromStatus(term.getErrorCode());
            }
            result.getItems().add(MCObject.ofReal(term.getValue()));
        }
        result.Status = ErrorCondition.TI_SUCCESS.getCode();
        return result;
    }
}
