/*
 * Implements a dense matrix whose cells are plain Objects, with all arithmetic on cells routed
 * through an ElementOps strategy, so one class serves any element type that the strategy
 * understands. complexOps is the supplied strategy: it widens nulls and Numbers to Complex, and
 * when useStaticOps is set it sends add, subtract, multiply and divide through the static helpers
 * that snap floating point noise via roundResult and chooseMagnitude. Determinants use closed
 * forms up to 2x2 and Laplace expansion over subMatrix beyond that; solveLinear builds Cramer's
 * rule on top of them, and invert uses closed forms or Gauss-Jordan elimination. Failures never
 * throw through these paths: they set the error field to a CUtility code, or return a cell-less
 * matrix that carries only that code.
 */
package com.ralrotec.mcfoundation;

import android.util.MutableInt;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;

import java.lang.reflect.Array;
import java.util.Locale;

public class GenericMatrix<T> {
    /**
     * Column count, kept at 0 when the matrix was built with non-positive dimensions or through
     * the error-only constructor.
     */
    protected int cols;
    /**
     * CUtility error code of the latest operation; setElement and invert reset it to ERROR_NONE
     * first, so it reflects only the most recent call.
     */
    protected int error;
    /**
     * Cells indexed [row][col]; stays null for an empty or error-only matrix, which setElement
     * reports as UNINITIALIZED.
     */
    protected Object[][] elements;
    protected int rows;
    /**
     * Fill value for new cells when no ElementOps is given.
     */
    private static Object defaultValue = null;
    /**
     * Arithmetic strategy shared by derived matrices: products, submatrices, copies and results
     * all take the ops of their source.
     */
    protected ElementOps ops;
    /**
     * Global switch: in complexOps it selects the rounding static helpers over plain Complex
     * arithmetic, and in invert it picks which of two elimination blocks runs.
     */
    protected static boolean useStaticOps = true;

    public static ElementOps complexOps = new ElementOps() {
        // Widens an operand to Complex: null becomes ZERO, any Number becomes a real value, and
        // anything else is cast, so a non-Complex object there raises ClassCastException. This
        // lets callers pass Integer signs or a Double 1.0 in place of Complex values.
        private Complex to(Object obj) {
            if (obj == null) {
                return Complex.ZERO;
            }
            if (obj instanceof Double) {
                return new Complex(((Double) obj).doubleValue());
            }
            if (obj instanceof Number) {
                return new Complex(((Number) obj).doubleValue());
            }
            return (Complex) obj;
        }

        public boolean isZero(Object o) {
            return to(o).isZero();
        }

        public Object zero() {
            return Complex.ZERO;
        }

        public Object add(Object a, Object b) {
            if (useStaticOps) {
                return GenericMatrix.addComplex(to(a), to(b));
            }
            return to(a).add(to(b));
        }

        public Object subtract(Object a, Object b) {
            if (useStaticOps) {
                return GenericMatrix.subtractComplex(to(a), to(b));
            }
            return to(a).subtract(to(b));
        }

        public Object multiply(Object a, Object b) {
            if (useStaticOps) {
                return GenericMatrix.multiplyComplex(to(a), to(b));
            }
            return to(a).multiplyComplex(to(b));
        }

        public Object divide(Object a, Object b) {
            if (useStaticOps) {
                return GenericMatrix.divideComplex(to(a), to(b));
            }
            return to(a).divide(to(b));
        }

        public Object negate(Object o) {
            // Negation has no cancellation, so it skips the rounding path even when useStaticOps
            // is set.
            return to(o).negate();
        }

        public Object copy(Object o) {
            // Returns a new Complex, so the copy constructor does not share element objects with
            // its source.
            return new Complex(to(o));
        }

        public boolean isEqual(Object a, Object b) {
            return to(a).equals(to(b));
        }
    };

    /**
     * Element arithmetic contract; callers such as determinant and invert pass boxed Integer or
     * Double operands alongside real elements, so implementations must accept Numbers as well as
     * the element type.
     */
    public interface ElementOps {
        Object add(Object obj, Object obj2);

        Object copy(Object obj);

        Object divide(Object obj, Object obj2);

        boolean isEqual(Object obj, Object obj2);

        boolean isZero(Object obj);

        Object multiply(Object obj, Object obj2);

        Object negate(Object obj);

        Object subtract(Object obj, Object obj2);

        Object zero();
    }

    /**
     * Builds an empty matrix that only carries an error code: elements and ops stay null, so the
     * only thing a caller can use is getError.
     */
    private GenericMatrix(int error) {
        this.error = 0;
        this.elements = null;
        this.rows = 0;
        this.cols = 0;
        this.ops = null;
        this.error = error;
    }

    /**
     * Cleans floating point noise from a result whose magnitude differs greatly from
     * the magnitude of its operands.
     */
    public static double roundResult(double rawValue, double mag) {
        // log10 of zero is negative infinity, so a zero input is given exponent 1 before the two
        // exponents are compared.
        double originalExpn = Math.log10(Math.abs(rawValue));
        if (rawValue == 0.0d) {
            originalExpn = 1.0d;
        }
        double expn = Math.log10(Math.abs(mag));
        if (mag == 0.0d) {
            expn = 1.0d;
        }
        // Gaps of 13.2 decades or less fall within the roughly 15 to 16 significant digits a
        // double carries, so the raw value is kept.
        if (!(Math.abs(originalExpn - expn) > 13.2d)) {
            return rawValue;
        }
        // When mag has a decimal exponent in [-2, 2] and the result is below 1 in size, the result
        // is treated as pure cancellation noise and becomes 0; for example rawValue 1e-17 with mag
        // 1 gives exponents -17 and 0, a gap of 17, so 0.0 is returned.
        if ((expn < -2.0d || expn > 2.0d) || originalExpn >= 0.0d) {
            // Compares 14- and 13-digit renderings: if the 14-digit form is "1.00000000000001E+05"
            // (0 zeros before E) and the 13-digit form is "1.0000000000000E+05" (13 zeros), then
            // 13 > 0 + 1 and the shorter rounded value is used with the original sign.
            int expZeros = countExponentZeros(String.format(Locale.US, "%.14E", new Object[]{Double.valueOf(Math.abs(rawValue))}));
            String result1 = String.format(Locale.US, "%.13E", new Object[]{Double.valueOf(Math.abs(rawValue))});
            if (countExponentZeros(result1) > expZeros + 1) {
                try {
                    return Math.copySign(Double.parseDouble(result1), rawValue);
                } catch (NumberFormatException e) {
                    return rawValue;
                }
            }
            return rawValue;
        }
        return 0.0d;
    }

    public static Complex addComplex(Complex a, Complex b) {
        // Each component is rounded against the smaller nonzero of its two operand magnitudes;
        // real parts 1.0 and -0.9999999999999999 leave about 1.1e-16, sixteen decades below 1.0,
        // so the real part becomes 0.
        double newReal = a.getRealPart() + b.getRealPart();
        double newImaginary = a.getImaginaryPart() + b.getImaginaryPart();
        Double valueOf = Double.valueOf(Math.abs(a.getRealPart()));
        Double valueOf2 = Double.valueOf(Math.abs(b.getRealPart()));
        double newReal2 = newReal;
        double newReal3 = roundResult(newReal2, chooseMagnitude(valueOf, valueOf2).doubleValue());
        return new Complex(newReal3, roundResult(newImaginary, chooseMagnitude(Double.valueOf(Math.abs(a.getImaginaryPart())), Double.valueOf(Math.abs(b.getImaginaryPart()))).doubleValue()));
    }

    /**
     * Counts the zeros directly before the exponent marker of a number in scientific notation.
     */
    public static int countExponentZeros(String s) {
        // Scans from the end for the last 'e' or 'E' and counts the run of '0' characters just
        // before it; "1.2300E+05" gives 2, and a string with no exponent marker gives 0.
        int zeros = 0;
        for (int i = s.length() - 1; i >= 0; i--) {
            if (s.charAt(i) == 'e' || s.charAt(i) == 'E') {
                int j = i - 1;
                while (true) {
                    if (j < 0) {
                        return zeros;
                    }
                    if (s.charAt(j) != '0') {
                        return zeros;
                    }
                    zeros++;
                    j--;
                }
            }
        }
        return zeros;
    }

    /**
     * Solves the augmented system (n rows, n + 1 columns) with Cramer's rule.
     */
    public static <T> GenericMatrix<T> solveLinear(GenericMatrix<T> m) {
        // Expects n rows and n + 1 columns, the last column holding the right-hand side; any other
        // shape returns an error-only matrix.
        GenericMatrix<T> system = m;
        int rows2 = system.rows;
        int cols2 = system.cols;
        ElementOps ops2 = m.getOps();
        int dimBot = rows2;
        int dimTop = cols2 - 1;
        if (dimBot != dimTop) {
            return new GenericMatrix<>(CUtility.MAT_VEC_ERROR.DIMENSION_ERROR.getValue());
        }
        // Copies out the n x n coefficient block so the right-hand column does not take part in
        // the determinant.
        GenericMatrix<T> coeffs = new GenericMatrix<>(dimBot, dimTop, system.getOps());
        for (int r = 0; r < dimBot; r++) {
            for (int c = 0; c < dimTop; c++) {
                coeffs.setElement(r, c, system.getElement(r, c));
            }
        }
        T detDiv = coeffs.determinant();
        // The solution is a 1 x n row vector whose cells start at the ops zero.
        GenericMatrix<T> result = new GenericMatrix<>(1, dimTop, system.getOps());
        // Acts as a flag: stays 1 while every replaced-column determinant is zero and drops to 0
        // once any is nonzero.
        int nonZeroNumerators = 1;
        for (int k = 0; k < dimTop; k++) {
            // A fresh deep copy per unknown, so replacing column k never alters coeffs for later
            // iterations.
            GenericMatrix<T> temp = new GenericMatrix<>(coeffs);
            for (int i = 0; i < dimBot; i++) {
                temp.setElement(i, k, system.getElement(i, dimTop));
            }
            T currentPartial = temp.determinant();
            if (!ops2.isZero(currentPartial)) {
                nonZeroNumerators = 0;
            }
            if (!ops2.isZero(detDiv)) {
                result.setElement(0, k, (T) ops2.divide(currentPartial, detDiv));
            }
        }
        if (ops2.isZero(detDiv)) {
            // The elements of result stay zero whenever detDiv is zero. The error code is picked
            // only by whether any replaced-column determinant was nonzero.
            if (nonZeroNumerators == 0) {
                result.error = CUtility.MAT_VEC_ERROR.CRAMER_NO_SOL.getValue();
            } else {
                result.error = CUtility.MAT_VEC_ERROR.CRAMER_INDETERMINATE.getValue();
            }
        }
        return result;
    }

    /**
     * Only 1 x 3 row vectors are accepted; the result uses m1's ops and holds (a1b2 - a2b1, -(a0b2
     * - a2b0), a0b1 - a1b0).
     */
    public static <T> GenericMatrix<T> crossProduct(GenericMatrix<T> m1, GenericMatrix<T> m2) {
        if (m1.rows != 1 || m1.cols != 3 || m2.rows != 1 || m2.cols != 3) {
            return new GenericMatrix<>(CUtility.MAT_VEC_ERROR.NOT_SUPPORTED_VECTOR_SIZE.getValue());
        }
        GenericMatrix<T> mRet = new GenericMatrix<>(1, 3, m1.getOps());
        ElementOps ops2 = m1.getOps();
        mRet.setElement(0, 0, (T) ops2.subtract(ops2.multiply(m1.getElement(0, 1), m2.getElement(0, 2)), ops2.multiply(m1.getElement(0, 2), m2.getElement(0, 1))));
        mRet.setElement(0, 1, (T) ops2.negate(ops2.subtract(ops2.multiply(m1.getElement(0, 0), m2.getElement(0, 2)), ops2.multiply(m1.getElement(0, 2), m2.getElement(0, 0)))));
        mRet.setElement(0, 2, (T) ops2.subtract(ops2.multiply(m1.getElement(0, 0), m2.getElement(0, 1)), ops2.multiply(m1.getElement(0, 1), m2.getElement(0, 0))));
        return mRet;
    }

    private T determinant() {
        // Starts at the ops zero, which is also what a non-square matrix returns after
        // MATRIX_NOT_SQUARE is recorded on this matrix.
        Object det = this.ops.zero();
        if (this.rows != this.cols) {
            this.error = CUtility.MAT_VEC_ERROR.MATRIX_NOT_SQUARE.getValue();
        } else if (this.rows == 1) {
            return (T) this.elements[0][0];
        } else {
            if (this.rows == 2) {
                ElementOps elementOps = this.ops;
                Object[][] objArr = this.elements;
                Object multiply = elementOps.multiply(objArr[0][0], objArr[1][1]);
                ElementOps elementOps2 = this.ops;
                Object[][] objArr2 = this.elements;
                return (T) elementOps.subtract(multiply, elementOps2.multiply(objArr2[1][0], objArr2[0][1]));
            }
            // Laplace expansion along the first row
            for (int i = 0; i < this.cols; i++) {
                // The cofactor sign (1 - (i % 2) * 2) is +1 for even columns and -1 for odd ones;
                // it is passed as a boxed Integer, so ops must accept Numbers. Each term recurses
                // on the minor from subMatrix until a 2 x 2 closed form is reached.
                det = this.ops.add(det, this.ops.multiply(this.ops.multiply((1 - ((i % 2) * 2)) * 1, this.elements[0][i]), subMatrix(0, i).determinant()));
            }
            return (T) det;
        }
        return (T) det;
    }

    public static Complex divideComplex(Complex l, Complex r) {
        // Computes l times the conjugate of r over |r| squared, rounding the real numerator,
        // imaginary numerator and denominator each against its smaller nonzero product; a zero r
        // leaves denom 0, so the quotients follow IEEE rules and give infinities or NaN.
        double l2 = l.getRealPart() * r.getRealPart();
        double r2 = l.getImaginaryPart() * r.getImaginaryPart();
        double newReal = roundResult(l2 + r2, chooseMagnitude(Double.valueOf(Math.abs(l.getRealPart() * r.getRealPart())), Double.valueOf(Math.abs(l.getImaginaryPart() * r.getImaginaryPart()))).doubleValue());
        double newImaginary = roundResult((l.getImaginaryPart() * r.getRealPart()) - (l.getRealPart() * r.getImaginaryPart()), chooseMagnitude(Double.valueOf(Math.abs(l.getImaginaryPart() * r.getRealPart())), Double.valueOf(Math.abs(l.getRealPart() * r.getImaginaryPart()))).doubleValue());
        double denom = roundResult((r.getRealPart() * r.getRealPart()) + (r.getImaginaryPart() * r.getImaginaryPart()), chooseMagnitude(Double.valueOf(Math.abs(r.getRealPart() * r.getRealPart())), Double.valueOf(Math.abs(r.getImaginaryPart() * r.getImaginaryPart()))).doubleValue());
        return new Complex(newReal / denom, newImaginary / denom);
    }

    /**
     * Reports problems through the MutableInt out-parameter rather than exceptions, returning the
     * ops zero when the inputs are not matching row vectors.
     */
    public static <T> T dotProduct(GenericMatrix<T> m1, GenericMatrix<T> m2, MutableInt error2) {
        error2.value = CUtility.MAT_VEC_ERROR.ERROR_NONE.getValue();
        ElementOps ops2 = m1.getOps();
        Object result = ops2.zero();
        if (m1.rows != 1 || m2.rows != 1) {
            error2.value = CUtility.MAT_VEC_ERROR.NOT_SUPPORTED_VECTOR_SIZE.getValue();
            return (T) result;
        } else if (m1.cols != m2.cols) {
            error2.value = CUtility.MAT_VEC_ERROR.DIMENSION_ERROR.getValue();
            return (T) result;
        } else {
            for (int i = 0; i < m1.cols; i++) {
                // Plain sum of element products over the shared column count, using m1's ops for
                // both vectors.
                result = ops2.add(result, ops2.multiply(m1.getElement(0, i), m2.getElement(0, i)));
            }
            return (T) result;
        }
    }

    /**
     * Returns the smaller of two magnitudes, unless it is zero.
     */
    private static Double chooseMagnitude(Double v1, Double v2) {
        // Ties go to v1 if it is nonzero; (3, 0) gives 3, (2, 5) gives 2, and (0, 0) gives 0,
        // which roundResult then treats as exponent 1.
        if (v1 > v2) {
            if (!v2.equals(Double.valueOf(0.0d))) {
                return v2;
            }
            return v1;
        } else if (!v1.equals(Double.valueOf(0.0d))) {
            return v1;
        } else {
            return v2;
        }
    }

    public static <T> GenericMatrix<T> multiplyMatrices(GenericMatrix<T> m1, GenericMatrix<T> m2) {
        // Static form of the instance multiply, keeping m1's ops for the result.
        return m1.multiply(m2);
    }

    public static Complex multiplyComplex(Complex l, Complex r) {
        // Uses (a + bi)(c + di) = (ac - bd) + (ad + bc)i, rounding each part against the smaller
        // nonzero of its two products so cancellation noise collapses.
        double lrReal = l.getRealPart() * r.getRealPart();
        double liRi = l.getImaginaryPart() * r.getImaginaryPart();
        double liRr = l.getImaginaryPart() * r.getRealPart();
        double lrRi = l.getRealPart() * r.getImaginaryPart();
        return new Complex(roundResult(lrReal - liRi, chooseMagnitude(Double.valueOf(Math.abs(lrReal)), Double.valueOf(Math.abs(liRi))).doubleValue()), roundResult(liRr + lrRi, chooseMagnitude(Double.valueOf(Math.abs(liRr)), Double.valueOf(Math.abs(lrRi))).doubleValue()));
    }

    public static Complex subtractComplex(Complex a, Complex b) {
        // Mirrors addComplex with subtraction; the rounding magnitudes are still the smaller
        // nonzero absolute operand parts.
        double newReal = a.getRealPart() - b.getRealPart();
        double newImaginary = a.getImaginaryPart() - b.getImaginaryPart();
        Double valueOf = Double.valueOf(Math.abs(a.getRealPart()));
        Double valueOf2 = Double.valueOf(Math.abs(b.getRealPart()));
        double newReal2 = newReal;
        double newReal3 = roundResult(newReal2, chooseMagnitude(valueOf, valueOf2).doubleValue());
        return new Complex(newReal3, roundResult(newImaginary, chooseMagnitude(Double.valueOf(Math.abs(a.getImaginaryPart())), Double.valueOf(Math.abs(b.getImaginaryPart()))).doubleValue()));
    }

    public int getCols() {
        return this.cols;
    }

    public int getError() {
        return this.error;
    }

    public T getElement(int row, int col) {
        // No bounds or null check: a bad index or an uninitialized matrix raises the Java array
        // exception instead of setting error.
        return (T) this.elements[row][col];
    }

    public ElementOps getOps() {
        return this.ops;
    }

    public void invert() {
        // The determinant is computed before the shape test; on a non-square matrix determinant
        // has already recorded MATRIX_NOT_SQUARE.
        this.error = CUtility.MAT_VEC_ERROR.ERROR_NONE.getValue();
        T detA = determinant();
        if (this.rows != this.cols) {
            this.error = CUtility.MAT_VEC_ERROR.MATRIX_NOT_SQUARE.getValue();
        } else if (this.ops.isZero(detA)) {
            this.error = CUtility.MAT_VEC_ERROR.DETERMINANT_ZERO.getValue();
        } else if (this.rows == 1) {
            // The numerator is a Complex 1, so this path relies on ops accepting Complex operands.
            this.elements[0][0] = this.ops.divide(new Complex(1.0d), this.elements[0][0]);
        } else if (this.rows == 2) {
            // Keeps the old [0][0] because it is overwritten first but still needed for [1][1];
            // the closed form swaps the diagonal and negates the off-diagonals, each divided by
            // the determinant.
            Object tmp = this.elements[0][0];
            this.elements[0][0] = this.ops.divide(this.elements[1][1], detA);
            this.elements[1][1] = this.ops.divide(tmp, detA);
            Object[] objArr = this.elements[1];
            ElementOps elementOps = this.ops;
            objArr[0] = elementOps.divide(elementOps.negate(this.elements[1][0]), detA);
            Object[] objArr2 = this.elements[0];
            ElementOps elementOps2 = this.ops;
            objArr2[1] = elementOps2.divide(elementOps2.negate(this.elements[0][1]), detA);
        } else {
            // Takes a deep copy as the working matrix, then resets this matrix to the identity
            // written as Complex 1 and ZERO.
            GenericMatrix<T> temp = new GenericMatrix<>(this);
            for (int i = 0; i < this.rows; i++) {
                for (int j = 0; j < this.cols; j++) {
                    if (i == j) {
                        this.elements[i][j] = new Complex(1.0d);
                    } else {
                        this.elements[i][j] = Complex.ZERO;
                    }
                }
            }
            // Gauss-Jordan elimination: reduce the copy to the identity while applying
            // the same row operations to this matrix.
            int k;
            GenericMatrix<T> nextNonZeroRow2;
            int i2;
            int pivot;
            // Both branches apply the same pivot search, row swap, elimination and normalisation;
            // only this flag decides which block runs.
            if (useStaticOps) {
                k = 0;
                while (k < this.cols) {
                    nextNonZeroRow2 = temp;
                    int nextNonZeroRow3 = k;
                    // Looks for the first row at or below k whose entry in column k is nonzero, to
                    // use as the pivot row.
                    while (nextNonZeroRow3 < this.rows && this.ops.isZero(temp.getElement(nextNonZeroRow3, k))) {
                        nextNonZeroRow3++;
                    }
                    // Swaps whole rows in both the working copy and this matrix, so the two stay
                    // under the same row operations.
                    if (nextNonZeroRow3 != k) {
                        for (i2 = 0; i2 < this.cols; i2++) {
                            T temp2 = nextNonZeroRow2.getElement(nextNonZeroRow3, i2);
                            nextNonZeroRow2.setElement(nextNonZeroRow3, i2, nextNonZeroRow2.getElement(k, i2));
                            nextNonZeroRow2.setElement(k, i2, temp2);
                            Object tempObj = this.elements[nextNonZeroRow3][i2];
                            this.elements[nextNonZeroRow3][i2] = this.elements[k][i2];
                            this.elements[k][i2] = tempObj;
                        }
                    }
                    for (i2 = 0; i2 < this.rows; i2++) {
                        if (i2 != k) {
                            Object divBy2 = nextNonZeroRow2.getElement(i2, k);
                            if (!this.ops.isZero(divBy2)) {
                                ElementOps elementOps3 = this.ops;
                                // The multiplier -a[i2][k] / a[k][k] zeroes column k in row i2
                                // when row k is added; dividing by the pivot makes the step
                                // correct whether row k has been normalised yet or not.
                                Object mulBy2 = elementOps3.divide(elementOps3.multiply(elementOps3.negate(nextNonZeroRow2.getElement(i2, k)), 1.0d), nextNonZeroRow2.getElement(k, k));
                                for (pivot = 0; pivot < this.cols; pivot++) {
                                    nextNonZeroRow2.setElement(i2, pivot, (T) this.ops.add(nextNonZeroRow2.getElement(i2, pivot), this.ops.multiply(mulBy2, nextNonZeroRow2.getElement(k, pivot))));
                                    this.elements[i2][pivot] = this.ops.add(this.elements[i2][pivot], this.ops.multiply(mulBy2, this.elements[k][pivot]));
                                }
                            }
                        } else {
                            Object temp3 = nextNonZeroRow2.getElement(i2, k);
                            // The pivot row is divided by its pivot only when that pivot is not
                            // already 1; the comparison uses a boxed Double, so ops must accept
                            // Numbers.
                            if (!this.ops.isEqual(temp3, 1.0d)) {
                                for (pivot = 0; pivot < this.cols; pivot++) {
                                    nextNonZeroRow2.setElement(i2, pivot, (T) this.ops.divide(nextNonZeroRow2.getElement(i2, pivot), temp3));
                                    this.elements[i2][pivot] = this.ops.divide(this.elements[i2][pivot], temp3);
                                }
                            }
                        }
                    }
                    k++;
                    temp = nextNonZeroRow2;
                }
            } else {
                nextNonZeroRow2 = temp;
                k = 0;
                while (k < this.cols) {
                    int nextNonZeroRow = k;
                    // Same pivot search as the other branch, reading the working copy through the
                    // alias set up above.
                    while (nextNonZeroRow < this.rows && this.ops.isZero(nextNonZeroRow2.getElement(nextNonZeroRow, k))) {
                        nextNonZeroRow++;
                    }
                    if (nextNonZeroRow != k) {
                        for (i2 = 0; i2 < this.cols; i2++) {
                            T temp1 = nextNonZeroRow2.getElement(nextNonZeroRow, i2);
                            nextNonZeroRow2.setElement(nextNonZeroRow, i2, nextNonZeroRow2.getElement(k, i2));
                            nextNonZeroRow2.setElement(k, i2, temp1);
                            Object tmpval = this.elements[nextNonZeroRow][i2];
                            this.elements[nextNonZeroRow][i2] = this.elements[k][i2];
                            this.elements[k][i2] = tmpval;
                        }
                    }
                    for (i2 = 0; i2 < this.rows; i2++) {
                        if (i2 != k) {
                            T temp4 = nextNonZeroRow2.getElement(i2, k);
                            if (!this.ops.isZero(temp4)) {
                                ElementOps elementOps4 = this.ops;
                                // Same multiplier as the other branch: adding mulBy times row k
                                // clears column k of row i2.
                                Object mulBy = elementOps4.divide(elementOps4.multiply(elementOps4.negate(nextNonZeroRow2.getElement(i2, k)), 1.0d), nextNonZeroRow2.getElement(k, k));
                                for (pivot = 0; pivot < this.cols; pivot++) {
                                    nextNonZeroRow2.setElement(i2, pivot, (T) this.ops.add(nextNonZeroRow2.getElement(i2, pivot), this.ops.multiply(mulBy, nextNonZeroRow2.getElement(k, pivot))));
                                    this.elements[i2][pivot] = this.ops.add(this.elements[i2][pivot], this.ops.multiply(mulBy, this.elements[k][pivot]));
                                }
                            }
                        } else {
                            Object temp1 = nextNonZeroRow2.getElement(i2, k);
                            // Normalises the pivot row of both matrices so the working copy ends
                            // with a 1 on the diagonal.
                            if (!this.ops.isEqual(temp1, 1.0d)) {
                                for (pivot = 0; pivot < this.cols; pivot++) {
                                    nextNonZeroRow2.setElement(i2, pivot, (T) this.ops.divide(nextNonZeroRow2.getElement(i2, pivot), temp1));
                                    this.elements[i2][pivot] = this.ops.divide(this.elements[i2][pivot], temp1);
                                }
                            }
                        }
                    }
                    k++;
                }
            }
        }
    }

    /**
     * Returns the matrix without the given row and column.
     */
    public GenericMatrix<T> subMatrix(int row, int col) {
        // When the removed row or column is the last one it is skipped outright; otherwise it is
        // copied into slot row (or col) and then overwritten by the next one, because cells after
        // it shift down by one. For a 3 x 3 with row 0 removed, row 0 writes slot 0 and row 1 then
        // replaces it.
        GenericMatrix<T> mSub = new GenericMatrix<>(this.rows - 1, this.cols - 1, this.ops);
        int endRow = this.rows;
        if (row >= endRow - 1) {
            endRow--;
        }
        int endCol = this.cols;
        if (col >= endCol - 1) {
            endCol--;
        }
        for (int i = 0; i < endRow; i++) {
            for (int j = 0; j < endCol; j++) {
                mSub.setElement(i > row ? i - 1 : i, j > col ? j - 1 : j, (T) this.elements[i][j]);
            }
        }
        return mSub;
    }

    public GenericMatrix<T> multiply(GenericMatrix<T> rhs) {
        // Requires this.cols == rhs.rows; otherwise an error-only matrix is returned.
        if (getCols() != rhs.getRows()) {
            return new GenericMatrix<>(CUtility.MAT_VEC_ERROR.DIMENSION_ERROR.getValue());
        }
        GenericMatrix<T> product = new GenericMatrix<>(getRows(), rhs.getCols(), this.ops);
        for (int i = 0; i < getRows(); i++) {
            for (int j = 0; j < rhs.getCols(); j++) {
                for (int k = 0; k < getCols(); k++) {
                    // Each product cell starts at the ops zero from the constructor and
                    // accumulates the sum over k of this[i][k] times rhs[k][j].
                    product.elements[i][j] = this.ops.add(product.elements[i][j], this.ops.multiply(this.elements[i][k], rhs.elements[k][j]));
                }
            }
        }
        return product;
    }

    public int getRows() {
        return this.rows;
    }

    public boolean setElement(int row, int col, T val) {
        // The error is cleared on every call, so a later successful write hides an earlier
        // failure.
        this.error = CUtility.MAT_VEC_ERROR.ERROR_NONE.getValue();
        if (this.elements == null) {
            this.error = CUtility.MAT_VEC_ERROR.UNINITIALIZED.getValue();
            return false;
        } else if (row >= this.rows || row < 0 || col >= this.cols || col < 0) {
            this.error = CUtility.MAT_VEC_ERROR.INDEX_OUT_OF_RANGE.getValue();
            return false;
        } else {
            this.elements[row][col] = val;
            return true;
        }
    }

    /**
     * Non-positive dimensions leave a 0 x 0 matrix with null elements; otherwise every cell points
     * to one shared zero object, from ops.zero() or defaultValue when ops is null.
     */
    public GenericMatrix(int rows2, int cols2, ElementOps elemOps) {
        this.error = CUtility.MAT_VEC_ERROR.ERROR_NONE.getValue();
        this.elements = null;
        this.rows = 0;
        this.cols = 0;
        this.ops = elemOps;
        if (rows2 > 0 && cols2 > 0) {
            this.rows = rows2;
            this.cols = cols2;
            this.elements = (Object[][]) Array.newInstance(Object.class, this.rows, this.cols);
            Object defVal = this.ops == null ? defaultValue : elemOps.zero();
            for (int i = 0; i < this.rows; i++) {
                for (int j = 0; j < this.cols; j++) {
                    this.elements[i][j] = defVal;
                }
            }
        }
    }

    /**
     * Deep copy: each cell goes through ops.copy, so rhs must have ops set, and the copy inherits
     * rhs's error code.
     */
    public GenericMatrix(GenericMatrix<T> rhs) {
        this.error = rhs.getError();
        int i = 0;
        this.rows = rhs.getRows();
        this.cols = rhs.getCols();
        this.ops = rhs.getOps();
        this.elements = (Object[][]) Array.newInstance(Object.class, this.rows, this.cols);
        while (i < this.rows) {
            for (int j = 0; j < this.cols; j++) {
                this.elements[i][j] = this.ops.copy(rhs.getElement(i, j));
            }
            i++;
        }
    }
}
