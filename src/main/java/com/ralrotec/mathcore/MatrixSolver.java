package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.mcfoundation.GenericMatrix;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCMatrix;

/**
 * Inverse and integer powers of an MCMatrix. The input is never changed; failures come back as
 * status objects.
 */
public abstract class MatrixSolver {

    /**
     * Inverse through GenericMatrix.invert. A non-square matrix gives INVALID_DIM and a zero
     * determinant SINGULAR_MAT.
     */
    public static MCObject invert(MCMatrix matrix) {
        int rows = matrix.getRows();
        int cols = matrix.getColumns();
        if (rows <= 0 || rows != cols) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        GenericMatrix<Complex> work = new GenericMatrix<>(rows, cols, GenericMatrix.complexOps);
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                work.setElement(i, j, matrix.getComplexAt(i, j));
            }
        }
        work.invert();
        if (work.getError() == CUtility.MAT_VEC_ERROR.DETERMINANT_ZERO.getValue()) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_SINGULAR_MAT);
        }
        if (work.getError() != CUtility.MAT_VEC_ERROR.ERROR_NONE.getValue()) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        MCMatrix result = new MCMatrix(rows, cols);
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                result.setComplexAt(work.getElement(i, j), i, j);
            }
        }
        return result;
    }

    /**
     * matrix^power for an integer power, by repeated squaring with MathOps' matrix product. Power 0
     * gives the identity and a negative power the inverse raised to -power. A non-square matrix
     * gives INVALID_DIM.
     */
    public static MCObject power(MCMatrix matrix, MCObject power) {
        int size = matrix.getRows();
        if (size <= 0 || size != matrix.getColumns()) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        long exponent = (long) power.Number.getRealPart();
        MCObject base = matrix;
        if (exponent < 0) {
            base = invert(matrix);
            if (base.Status != ErrorCondition.TI_SUCCESS.getCode()) {
                return base;
            }
            exponent = -exponent;
        }
        MCObject result = null;
        while (exponent > 0) {
            if ((exponent & 1) != 0) {
                result = result == null ? base : MathOps.multiplyOpInstance.apply(result, base);
                if (result.Status != ErrorCondition.TI_SUCCESS.getCode()) {
                    return result;
                }
            }
            exponent >>= 1;
            if (exponent > 0) {
                base = MathOps.multiplyOpInstance.apply(base, base);
                if (base.Status != ErrorCondition.TI_SUCCESS.getCode()) {
                    return base;
                }
            }
        }
        if (result == null) {
            MCMatrix identity = new MCMatrix(size, size);
            for (int i = 0; i < size; i++) {
                identity.setComplexAt(new Complex(1.0), i, i);
            }
            return identity;
        }
        if (result == matrix) {
            // power 1: hand back a copy, so the caller never shares the input.
            try {
                return matrix.clone();
            } catch (CloneNotSupportedException e) {
                return MCObject.fromError(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }
        return result;
    }
}
