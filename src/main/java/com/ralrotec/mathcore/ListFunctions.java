package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCList;

/**
 * Functions over whole lists.
 */
public abstract class ListFunctions {

    /**
     * Running sums: {1, 2, 3} gives {1, 3, 6}. The parts are added with MathOps.addRounded. An
     * empty list is DIM_MISMATCH like squareList; an item that is not a number is DATA_TYPE, and
     * an item carrying an error returns that error.
     */
    public static MCObject cumulativeSum(MCList list) {
        MCList result = new MCList();
        if (list.getItems().size() <= 0) {
            result.Status = ErrorCondition.TI_ERROR_DIM_MISMATCH.getCode();
            return result;
        }
        Complex sum = Complex.ZERO;
        for (MCObject object : list.getItems()) {
            if (!object.isNumber()) {
                return MCObject.fromError(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            if (object.Status != ErrorCondition.TI_SUCCESS.getCode()) {
                return MCObject.fromStatus(object.Status);
            }
            sum = new Complex(MathOps.addRounded(sum.getRealPart(), object.Number.getRealPart()),
                    MathOps.addRounded(sum.getImaginaryPart(), object.Number.getImaginaryPart()));
            result.getItems().add(MCObject.ofComplex(sum));
        }
        result.Status = ErrorCondition.TI_SUCCESS.getCode();
        return result;
    }
}
