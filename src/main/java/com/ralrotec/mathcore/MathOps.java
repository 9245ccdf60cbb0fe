/*
 * Implements the calculator's arithmetic, comparison, logical and bitwise operators over MCObject
 * values: scalars, strings, lists and matrices. Each ObjectBinaryOp subclass first checks what
 * kind each operand is. It either clones the list or matrix that will hold the result and rewrites
 * its elements through the static helpers, or passes element pairs to a ScalarBinaryOp through
 * applyElementwise, which builds a new list. Failures are returned as status MCObjects built from
 * CUtility.ErrorCondition codes rather than thrown; the helpers return a long code that the ops
 * convert. Sums and differences go through addRounded and subtractRounded, which read the shared
 * static settings roundingEnabled and roundingFunction.
 */
package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CalcResult;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.mcfoundation.MCBase;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Has no instance state: every field, method and nested class is static, so the shared operator
 * instances and the two rounding settings below act for every caller at once.
 */
public class MathOps {

    /**
     * Shared operator objects that callers use instead of constructing new ops. None of the nested
     * op classes has fields, so one instance of each can serve every call. The element-level
     * Scalar instances further down are what the Op wrappers pass to applyElementwise.
     */
    public static final AddOp addOpInstance = new AddOp();
    public static final SubtractOp subtractOpInstance = new SubtractOp();
    /**
     * Unlike the fields around it, this field and the next three are not final, so other code may
     * assign a different implementation. percent reads divideOpInstance on each call and would use
     * a replacement.
     */
    public static MultiplyOp multiplyOpInstance = new MultiplyOp();
    public static DivideOp divideOpInstance = new DivideOp();
    public static QuotientOp quotientOpInstance = new QuotientOp();
    public static AbsoluteSumOp absoluteSumOpInstance = new AbsoluteSumOp();
    public static final LogicalAndOp logicalAndOpInstance = new LogicalAndOp();
    public static final LogicalOrOp logicalOrOpInstance = new LogicalOrOp();
    public static final LogicalXorOp logicalXorOpInstance = new LogicalXorOp();
    public static final EqualityOp equalityOpInstance = new EqualityOp();
    public static final ToBooleanOp toBooleanOpInstance = new ToBooleanOp();
    public static final GreaterThanOp greaterThanOpInstance = new GreaterThanOp();
    public static final GreaterEqualOp greaterEqualOpInstance = new GreaterEqualOp();
    public static final LessThanOp lessThanOpInstance = new LessThanOp();
    public static final LessEqualOp lessEqualOpInstance = new LessEqualOp();
    public static final MatrixSolveOp matrixSolveOpInstance = new MatrixSolveOp();
    public static final ComplexFunctionDOp complexFunctionDOpInstance = new ComplexFunctionDOp();
    public static final ComplexFunctionFOp complexFunctionFOpInstance = new ComplexFunctionFOp();
    public static final ReversedComplexFunctionOp reversedComplexFunctionOpInstance = new ReversedComplexFunctionOp();
    public static final BitAndOp bitAndOpInstance = new BitAndOp();
    public static final BitOrOp bitOrOpInstance = new BitOrOp();
    public static final BitXorOp bitXorOpInstance = new BitXorOp();
    public static final ShiftLeftOp shiftLeftOpInstance = new ShiftLeftOp();
    public static final ShiftRightOp shiftRightOpInstance = new ShiftRightOp();
    /**
     * Element-level operators, used through applyElementwise or called directly. Each takes two
     * scalars and returns a real 0/1, a number or a status object. None of them looks at list or
     * matrix structure.
     */
    public static final LogicalAndScalar logicalAndScalarInstance = new LogicalAndScalar();
    public static final LogicalOrScalar logicalOrScalarInstance = new LogicalOrScalar();
    public static final LogicalXorScalar logicalXorScalarInstance = new LogicalXorScalar();
    public static final GreaterThanScalar greaterThanScalarInstance = new GreaterThanScalar();
    public static final GreaterEqualScalar greaterEqualScalarInstance = new GreaterEqualScalar();
    public static final LessThanScalar lessThanScalarInstance = new LessThanScalar();
    public static final LessEqualScalar lessEqualScalarInstance = new LessEqualScalar();
    public static final ComplexFunctionWScalar complexFunctionWScalarInstance = new ComplexFunctionWScalar();
    public static final ComplexFunctionDScalar complexFunctionDScalarInstance = new ComplexFunctionDScalar();
    public static final ComplexFunctionFScalar complexFunctionFScalarInstance = new ComplexFunctionFScalar();
    public static final ShiftRightScalar shiftRightScalarInstance = new ShiftRightScalar();
    public static final BitAndScalar bitAndScalarInstance = new BitAndScalar();
    public static final BitOrScalar bitOrScalarInstance = new BitOrScalar();
    public static final BitXorScalar bitXorScalarInstance = new BitXorScalar();
    public static final ShiftLeftScalar shiftLeftScalarInstance = new ShiftLeftScalar();

    /**
     * Global switch read by every addRounded and subtractRounded call. When it is false, those
     * helpers still set cancellation noise to zero but skip both the decimal rounding and
     * roundingFunction.
     */
    public static boolean roundingEnabled = true;

    /**
     * Optional hook that replaces the built-in decimal-formatting step. When it is non-null it
     * receives the raw sum or difference and the larger operand magnitude, and its return value is
     * used as is. It is consulted only while roundingEnabled is true.
     */
    public static MathOps.RoundingFunction roundingFunction = null;

    /**
     * Bitwise complement of a scalar or of each element of a list. Each value must pass
     * isRealValue and lie within ±2147483647. The real part is truncated toward zero before ~ is
     * applied, so 5.7 gives ~5 = -6 and -0.5 gives ~0 = -1. Strings and matrices get a data type
     * error.
     */
    public static MCObject bitwiseNotValue(MCObject expr) {
        if (expr != null && expr.isReal()) {
            // A scalar that passes isReal but fails isRealValue is refused here instead of having
            // its imaginary part dropped.
            if (!expr.isRealValue()) {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }

            double realValues = expr.Number.getRealPart();
            // The accepted range is symmetric at ±2147483647, so -2147483648 gets a domain error
            // even though it fits in an int.
            if (-2147483647.0 <= realValues && realValues <= 2.147483647E9) {
                return MCObject.ofReal(~(long)realValues);
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DOMAIN.getCode());
            }

        } else if (MCObject.isString(expr)) {
            return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
        } else {
            boolean isList;
            // A linked object that reports isReal is kept out of the list path by this flag and
            // ends up in the scalar handling at the bottom.
            if (MCObject.isLinkedObject(expr)) {
                isList = expr.isReal();
            } else {
                if (MCObject.isMatrix(expr)) {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
                isList = false;
            }

            // List path: the work is done on the list returned by clone(), and that list is
            // returned. If clone throws, the stack trace is printed and the original list's
            // elements are rewritten and returned instead.
            if (MCObject.isListLike(expr) && !isList) {
                MCObject.MCList list = (MCObject.MCList)expr;
                MCObject result = list;
                MCObject.MCList copy = null;

                try {
                    copy = (MCObject.MCList)list.clone();
                } catch (CloneNotSupportedException ex) {
                    ex.printStackTrace();
                }

                if (copy != null) {
                    list = copy;
                    result = list;
                }

                // Elements are read and rewritten through the same items list, so each setNumber
                // below changes the list that will be returned.
                ArrayList<MCObject> elements = list.getItems();
                int size = elements.size();

                // Each element is replaced as soon as it is visited. A data type or domain error
                // part way through therefore leaves the earlier elements already complemented, and
                // the status object is returned instead of the list.
                for(int index = 0; index < size; ++index) {
                    MCObject element = elements.get(index);
                    if (!element.isRealValue()) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    }

                    // Only the real part is used; isRealValue has just been checked, so a non-real
                    // element never gets this far.
                    double realValue = element.Number.getRealPart();
                    if (!(-2147483647.0 <= realValue) || !(realValue <= 2.147483647E9)) {
                        // Records the domain error and stops the loop; result now refers to the
                        // status object, not the list.
                        result = MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DOMAIN.getCode());
                        break;
                    }

                    // The int cast matches the range check above, so each complement is a 32-bit
                    // value; 3 becomes -4, stored with a zero imaginary part.
                    element.setNumber(new Complex(~(int)realValue, 0.0));
                }

                return result;
            } else {
                double realValue;
                if (expr != null && expr.isRealValue()) {
                    realValue = expr.Number.getRealPart();
                    if (-2147483647.0 <= realValue && realValue <= 2.147483647E9) {
                        return MCObject.ofReal(~(int)realValue);
                    } else {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DOMAIN.getCode());
                    }
                } else {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
            }
        }
    }


    /**
     * Divides by 100 through the shared DivideOp, so its rules apply: 25 gives 0.25, a list {50,
     * 200} gives {0.5, 2}, and a matrix or string gets a data type error.
     */
    public static MCObject percent(MCObject target) {
        return divideOpInstance.apply(target, MCObject.ofReal(100.0));
    }

    /**
     * Uses the same type checks and range as bitwiseNotValue, but maps each value through
     * toUnsignedDouble: 5 becomes 4294967291, -5 becomes 5 and 0 stays 0. A non-real value or one
     * out of range stops with a data type or domain error.
     */
    public static MCObject toUnsignedObject(MCObject expr) {
        if (expr != null && expr.isReal()) {
            if (!expr.isRealValue()) {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }

            double realValues = expr.Number.getRealPart();
            if (-2147483647.0 <= realValues && realValues <= 2.147483647E9) {
                // The value is truncated to an int before mapping, so 5.9 is treated as 5.
                return MCObject.ofReal(toUnsignedDouble((int)realValues));
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DOMAIN.getCode());
            }

        } else if (MCObject.isString(expr)) {
            return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
        } else {
            boolean isList;
            if (MCObject.isLinkedObject(expr)) {
                isList = expr.isReal();
            } else {
                if (MCObject.isMatrix(expr)) {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
                isList = false;
            }

            // The list path works like bitwiseNotValue's. It clones the list first, uses the
            // original if clone throws, and on the first element that fails returns the status
            // instead of the list.
            if (MCObject.isListLike(expr) && !isList) {
                MCObject.MCList list = (MCObject.MCList)expr;
                MCObject result = list;
                MCObject.MCList copy = null;

                try {
                    copy = (MCObject.MCList)list.clone();
                } catch (CloneNotSupportedException ex) {
                    ex.printStackTrace();
                }

                if (copy != null) {
                    list = copy;
                    result = list;
                }

                ArrayList<MCObject> elements = list.getItems();
                int size = elements.size();

                // Elements are rewritten one at a time, so an error part way through leaves
                // earlier elements already mapped.
                for(int index = 0; index < size; ++index) {
                    MCObject element = elements.get(index);
                    if (!element.isRealValue()) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    }

                    double realValue = element.Number.getRealPart();
                    if (!(-2147483647.0 <= realValue) || !(realValue <= 2.147483647E9)) {
                        result = MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DOMAIN.getCode());
                        break;
                    }

                    // The element gets a zero imaginary part; 1 becomes 4294967295.
                    element.setNumber(new Complex(toUnsignedDouble((int)realValue), 0.0));
                }

                return result;
            } else {
                double realValue;
                if (expr != null && expr.isRealValue()) {
                    realValue = expr.Number.getRealPart();
                    if (-2147483647.0 <= realValue && realValue <= 2.147483647E9) {
                        return MCObject.ofReal(toUnsignedDouble((int)realValue));
                    } else {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DOMAIN.getCode());
                    }
                } else {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
            }
        }
    }

    /**
     * Applies a ScalarBinaryOp across lists. Two scalars go straight to op. A list paired with a
     * scalar repeats the scalar for every item, and two lists of equal size2 are combined index by
     * index. Results go into a newly built MCList, and this method writes to neither input.
     * Strings and matrices on either side get a data type error, and lists of different sizes get
     * a dimension mismatch.
     */
    public static MCObject applyElementwise(MCObject x, MCObject y, ScalarBinaryOp op) {
        if (x != null && x.isReal() && y != null && y.isReal()) {
            return op.apply(x, y);
        } else if (MCObject.isString(x)) {
            return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
        } else {
            // A matrix x is refused whether or not it is linked. Only isListLike objects that the
            // isList flag does not exclude take the list path below.
            boolean isList = MCObject.isLinkedObject(x) ? x.isReal() : false;
            if (MCObject.isMatrix(x)) {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            } else {
                if (MCObject.isListLike(x) && !isList) {
                    MCObject.MCList lhs = (MCObject.MCList)x;
                    if (MCObject.isString(y)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    } else if (MCObject.isMatrix(y)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    } else {
                        if (MCObject.isListLike(y)) {
                            MCObject.MCList rhs = (MCObject.MCList)y;
                            // Sizes are compared before any element is computed, so {1, 2} against
                            // {1, 2, 3} returns TI_ERROR_DIM_MISMATCH without calling op.
                            if (lhs.size2() != rhs.size2()) {
                                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.getCode());
                            }

                            int size = lhs.size2();
                            // Items are added to the new list one by one in index order, so its
                            // positions match those of the inputs.
                            MCObject.MCList resultList = new MCObject.MCList(size);
                            ArrayList<MCObject> lhsArray = lhs.getItems();
                            ArrayList<MCObject> rhsArray = rhs.getItems();
                            ArrayList<MCObject> resultArray = resultList.getItems();

                            for(int i = 0; i < size; ++i) {
                                // The first element result whose Status is not success is returned
                                // in place of the list, and the items gathered so far are dropped.
                                // For example, a domain error from a bit op on the second pair
                                // ends the loop there.
                                MCObject resultItem = op.apply(lhsArray.get(i), rhsArray.get(i));
                                if (resultItem.Status != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                                    return resultItem;
                                }

                                resultArray.add(resultItem);
                            }

                            return resultList;
                        } else {
                            int size = lhs.size2();
                            MCObject.MCList resultList = new MCObject.MCList(size);
                            ArrayList<MCObject> lhsArray = lhs.getItems();
                            ArrayList<MCObject> resultArray = resultList.getItems();

                            for(int i = 0; i < size; ++i) {
                                // The same y object is passed with every item, so {1, 2, 3} with
                                // 10 calls op on (1, 10), (2, 10) and (3, 10).
                                MCObject resultItem = op.apply(lhsArray.get(i), y);
                                if (resultItem.Status != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                                    return resultItem;
                                }

                                resultArray.add(resultItem);
                            }

                            return resultList;
                        }
                    }
                } else if (MCObject.isString(y)) {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                } else if (MCObject.isMatrix(y)) {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                } else if (MCObject.isListLike(y)) {
                    MCObject.MCList rhs = (MCObject.MCList)y;
                    int size = rhs.size2();
                    MCObject.MCList resultList = new MCObject.MCList(size);
                    ArrayList<MCObject> rhsArray = rhs.getItems();
                    ArrayList<MCObject> resultArray = resultList.getItems();

                    for(int i = 0; i < size; ++i) {
                        MCObject resultItem = op.apply(x, rhsArray.get(i));
                        if (resultItem.Status != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                            return resultItem;
                        }

                        resultArray.add(resultItem);
                    }

                    return resultList;
                } else {
                    // Reached by pairs that are not lists, matrices or strings but failed the
                    // first isReal test, nulls included. The scalar ops shown here return a data
                    // type error for a null operand.
                    return op.apply(x, y);
                }
            }
        }
    }

    /**
     * Computes scalar + item for each item in place. Used when a scalar is added to a list or
     * matrix on the right of the operator.
     */
    public static void addScalarToEach(Complex scalar, ArrayList<MCObject> operands) {
        addScalarToEachSigned(scalar, operands, false);
    }

    /**
     * Replaces each operand with scalar + (±operand), with the sign set by negateOperands. Real
     * and imaginary parts go through addRounded separately. With scalar 10 and operands {3, 4},
     * negateOperands true gives {7, 6}, which is how scalar minus list is computed. A null scalar
     * or null list changes nothing.
     */
    public static void addScalarToEachSigned(Complex scalar, ArrayList<MCObject> operands, boolean negateOperands) {
        if (operands != null && scalar != null) {
            int size = operands.size();
            Complex multiplier = new Complex(negateOperands ? -1.0 : 1.0, 0.0);

            for(int row = 0; row < size; ++row) {
                MCObject item = operands.get(row);
                // Multiplying by +1 or -1 instead of branching lets addition and subtraction share
                // one code path.
                Complex product = item.Number.multiplyComplex(multiplier);
                item.setNumber(new Complex(addRounded(scalar.getRealPart(), product.getRealPart()), addRounded(scalar.getImaginaryPart(), product.getImaginaryPart())));
            }
        }

    }

    /**
     * Computes item + scalar for each item in place, for a list or matrix on the left of +.
     */
    public static void addComplexToEach(ArrayList<MCObject> operands, Complex scalar) {
        addComplexToEachSigned(operands, scalar, false);
    }

    /**
     * Replaces each operand with operand + (±scalar). The sign is applied to the scalar once,
     * before the loop. With operands {5, 7}, scalar 2 and negateScalar true, the items become {3,
     * 5}. Null inputs leave the operands as they are.
     */
    public static void addComplexToEachSigned(ArrayList<MCObject> operands, Complex scalar, boolean negateScalar) {
        if (operands != null && scalar != null) {
            int size = operands.size();
            Complex multiplier = scalar.multiplyComplex(new Complex(negateScalar ? -1.0 : 1.0, 0.0));

            for(int row = 0; row < size; ++row) {
                MCObject item = operands.get(row);
                Complex value = item.Number;
                item.setNumber(new Complex(addRounded(value.getRealPart(), multiplier.getRealPart()), addRounded(value.getImaginaryPart(), multiplier.getImaginaryPart())));
            }
        }

    }

    /**
     * Computes left[i] + right[i] for each position and writes the result into left.
     */
    public static void addPairwise(ArrayList<MCObject> left, ArrayList<MCObject> right) {
        addPairwiseSigned(left, right, false);
    }

    /**
     * Overwrites each left item with left[i] ± right[i], walking only the first min(left.size(),
     * right.size()) positions. The op classes compare dimensions before calling this. Only left
     * items are passed to setNumber.
     */
    public static void addPairwiseSigned(ArrayList<MCObject> left, ArrayList<MCObject> right, boolean negateRight) {
        if (left != null && right != null) {
            int size = Math.min(left.size(), right.size());
            Complex multiplier = new Complex(negateRight ? -1.0 : 1.0, 0.0);

            for(int row = 0; row < size; ++row) {
                MCObject item = left.get(row);
                Complex value = item.Number;
                Complex rhs = right.get(row).Number.multiplyComplex(multiplier);
                item.setNumber(new Complex(addRounded(value.getRealPart(), rhs.getRealPart()), addRounded(value.getImaginaryPart(), rhs.getImaginaryPart())));
            }
        }

    }

    /**
     * Computes scalar * item for each item in place. With divide false, the helper it calls can
     * only return success.
     */
    public static long multiplyScalarEach(Complex scalar, ArrayList<MCObject> operands) {
        return multiplyOrDivideScalarEach(scalar, operands, false);
    }

    /**
     * Replaces each item with scalar*item or, when divide is set, scalar/item, so the scalar is
     * the dividend. A zero item stops the loop with TI_ERROR_DIVIDE_BY_0, and the items before it
     * stay changed: 12 over {3, 0} sets the first item to 4 before failing. Null arguments return
     * success with no changes.
     */
    public static long multiplyOrDivideScalarEach(Complex scalar, ArrayList<MCObject> operands, boolean divide) {
        long result = 0L;
        if (operands != null && scalar != null) {
            int size = operands.size();

            for(int row = 0; row < size; ++row) {
                MCObject item = operands.get(row);
                if (!divide) {
                    item.setNumber(scalar.multiplyComplex(item.Number));
                } else {
                    // Both parts must be exactly zero for the item to count as a zero divisor; a
                    // tiny nonzero value such as 1e-300 is still divided.
                    if (Math.abs(item.Number.getRealPart()) == 0.0 && Math.abs(item.Number.getImaginaryPart()) == 0.0) {
                        result = CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0.getCode();
                        return result;
                    }

                    item.setNumber(scalar.divide(item.Number));
                }
            }

            result = CUtility.ErrorCondition.TI_SUCCESS.getCode();
            return result;
        } else {
            result = CUtility.ErrorCondition.TI_SUCCESS.getCode();
            return result;
        }
    }

    /**
     * Computes item * scalar for each item in place and returns success.
     */
    public static long scaleEach(ArrayList<MCObject> operands, Complex scalar) {
        return scaleOrDivideEach(operands, scalar, false);
    }

    /**
     * Replaces each item with item*scalar or item/scalar, so here the scalar is the divisor. The
     * zero check runs once before the loop, so a zero divisor fails without changing any item. {6,
     * 9} divided by 3 becomes {2, 3}. Null arguments return success.
     */
    public static long scaleOrDivideEach(ArrayList<MCObject> operands, Complex scalar, boolean divide) {
        long result = 0L;
        if (operands != null && scalar != null) {
            int size = operands.size();
            // The divide flag is tested first, so a zero scalar is allowed when multiplying and
            // turns every item into zero.
            if (divide && Math.abs(scalar.getRealPart()) == 0.0 && Math.abs(scalar.getImaginaryPart()) == 0.0) {
                result = CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0.getCode();
                return result;
            } else {
                for(int row = 0; row < size; ++row) {
                    MCObject item = operands.get(row);
                    if (!divide) {
                        item.setNumber(item.Number.multiplyComplex(scalar));
                    } else {
                        item.setNumber(item.Number.divide(scalar));
                    }
                }

                result = CUtility.ErrorCondition.TI_SUCCESS.getCode();
                return result;
            }
        } else {
            result = CUtility.ErrorCondition.TI_SUCCESS.getCode();
            return result;
        }
    }

    /**
     * Computes left[i] * right[i] for each position and writes the result into left.
     */
    public static long multiplyPairwise(ArrayList<MCObject> left, ArrayList<MCObject> right) {
        return multiplyOrDividePairwise(left, right, false);
    }

    /**
     * Overwrites left[i] with left[i]*right[i] or left[i]/right[i], over the length of the shorter
     * list. In divide mode each right item is checked, and the first zero stops the loop with
     * TI_ERROR_DIVIDE_BY_0. Items before it have already been replaced: {8, 6} over {2, 0} leaves
     * 4 in the first slot. Null lists return success.
     */
    public static long multiplyOrDividePairwise(ArrayList<MCObject> left, ArrayList<MCObject> right, boolean divide) {
        long result = 0L;
        if (left != null && right != null) {
            int size = Math.min(left.size(), right.size());

            for(int row = 0; row < size; ++row) {
                MCObject item = left.get(row);
                Complex value = right.get(row).Number;
                if (!divide) {
                    item.setNumber(item.Number.multiplyComplex(value));
                } else {
                    if (Math.abs(value.getRealPart()) == 0.0 && Math.abs(value.getImaginaryPart()) == 0.0) {
                        result = CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0.getCode();
                        return result;
                    }

                    item.setNumber(item.Number.divide(value));
                }
            }

            result = CUtility.ErrorCondition.TI_SUCCESS.getCode();
            return result;
        } else {
            result = CUtility.ErrorCondition.TI_SUCCESS.getCode();
            return result;
        }
    }

    // Snaps cancellation noise to zero and, when enabled, rounds the sum to the operands' precision.
    public static double addRounded(double left, double right) {
        // With rounding on, a zero sum is returned at once. Otherwise the smaller operand
        // magnitude is divided by the sum to detect cancellation. For 1 plus -0.9999999999999999
        // the sum is about 1.1e-16 and the ratio about 9e15; the sum is also under 1e-7, so 0.0 is
        // returned.
        double result;
        double magnitude;
        if (roundingEnabled) {
            if ((result = left + right) == 0.0) {
                return result;
            } else if (Math.min(right >= 0.0 ? right : -right, left >= 0.0 ? left : -left) / Math.abs(result) >= 1.0E15 && Math.abs(result) < 1.0E-7) {
                return 0.0;
            } else {
                // Without a hook, the built-in rule below decides how many decimals to keep, based
                // on the larger operand.
                if (roundingFunction == null) {
                    magnitude = Math.max(right >= 0.0 ? right : -right, left >= 0.0 ? left : -left);
                    // The exponent is the truncated log10 of the larger magnitude. Only magnitudes
                    // from 10 up to just below 1e10 (exponents 1 to 9) are rounded, to 15 -
                    // exponent decimals. If 12.1 + 0.2 came out as 12.299999999999999, formatting
                    // to 14 decimals gives 12.30000000000000, which parses back as 12.3. For 0.1 +
                    // 0.2 the exponent is 0, so 0.30000000000000004 is returned unchanged.
                    int exponent = (int)(magnitude == 0.0 ? 1.0 : Math.log10(magnitude));
                    if (exponent > 0 && exponent < 10) {
                        String decimalStart = "%." + (15 - exponent) + "f";
                        // Locale.US makes the decimal separator a dot; with a locale that formats
                        // a comma, Double.parseDouble would throw NumberFormatException.
                        result = Double.parseDouble(String.format(Locale.US, decimalStart, result));
                        return result;
                    } else {
                        return result;
                    }
                } else {
                    magnitude = Math.max(right >= 0.0 ? right : -right, left >= 0.0 ? left : -left);
                    // The hook receives the unrounded sum and the larger operand magnitude,
                    // whatever that magnitude is.
                    return roundingFunction.apply(result, magnitude);
                }
            }
        } else if ((result = left + right) == 0.0) {
            return result;
        } else {
            return Math.min(right >= 0.0 ? right : -right, left >= 0.0 ? left : -left) / Math.abs(result) >= 1.0E15 && Math.abs(result) < 1.0E-7 ? 0.0 : result;
        }
    }

    // Snaps cancellation noise to zero and, when enabled, rounds the difference to the operands' precision.
    public static double subtractRounded(double left, double right) {
        // Follows the same steps as addRounded, applied to left - right. 5.0 minus
        // 4.9999999999999991 gives about 8.9e-16 with a ratio near 5.6e15, so it becomes 0.0. 0.3
        // - 0.1 has magnitudes under 10 and gets no decimal rounding.
        double result;
        double magnitude;
        if (roundingEnabled) {
            if ((result = left - right) == 0.0) {
                return result;
            } else if (Math.min(right >= 0.0 ? right : -right, left >= 0.0 ? left : -left) / Math.abs(result) >= 1.0E15 && Math.abs(result) < 1.0E-7) {
                return 0.0;
            } else {
                if (roundingFunction == null) {
                    magnitude = Math.max(right >= 0.0 ? right : -right, left >= 0.0 ? left : -left);
                    // For 25.3 - 0.1 the exponent is 1, so the difference is formatted to 14
                    // decimals and parsed back before being returned.
                    int exponent = (int)(magnitude == 0.0 ? 1.0 : Math.log10(magnitude));
                    if (exponent > 0 && exponent < 10) {
                        String decimalStart = "%." + (15 - exponent) + "f";
                        result = Double.parseDouble(String.format(Locale.US, decimalStart, result));
                        return result;
                    } else {
                        return result;
                    }
                } else {
                    magnitude = Math.max(right >= 0.0 ? right : -right, left >= 0.0 ? left : -left);
                    // As in addRounded, the hook receives the raw difference and the larger
                    // operand magnitude.
                    return roundingFunction.apply(result, magnitude);
                }
            }
        } else if ((result = left - right) == 0.0) {
            return result;
        } else {
            return Math.min(right >= 0.0 ? right : -right, left >= 0.0 ? left : -left) / Math.abs(result) >= 1.0E15 && Math.abs(result) < 1.0E-7 ? 0.0 : result;
        }
    }

    // Negates the value and reads its 32-bit two's complement pattern as an unsigned number.
    public static double toUnsignedDouble(int value) {
        // Integer.toBinaryString writes a negative int as its full 32-bit two's complement
        // pattern. Negating first therefore turns positive inputs into large unsigned numbers: 5
        // becomes -5, whose bits read back as 4294967291. Negative inputs become small positives,
        // so -5 gives 5, and 0 stays 0.
        int negatedValue = -value;
        String binaryString = Integer.toBinaryString(negatedValue);
        double result = (double)negatedValue;

        try {
            // A long can hold any 32-digit binary value; if parsing throws, the negated value is
            // returned.
            result = Long.parseLong(binaryString, 2);
            return result;
        } catch (NumberFormatException ex) {
            return result;
        }
    }

    /**
     * For each operand item, combines the scalar and the item part by part: the magnitudes are
     * added, and the result is negative when the two parts have opposite signs. 3 with -4 gives
     * -7, -3 with -4 gives 7, and 0 with -4 gives 4, because a zero product is not negative. The
     * item is overwritten, so the list or matrix passed in holds the results. Null inputs return
     * success with no changes.
     */
    public static long absSumOp(Complex scalar, ArrayList<MCObject> operands) {
        long result = 0L;
        if (operands != null && scalar != null) {
            int size = operands.size();
            // The scalar is wrapped once so that isRealValue can be asked of it on each pass.
            MCObject lhs = MCObject.ofComplex(scalar);

            for(int i = 0; i < size; ++i) {
                MCObject rhs = operands.get(i);
                double sign;
                // When both are purely real, the imaginary part is set to zero. Otherwise the real
                // and imaginary parts each take their sign from their own product, so (1+2i) with
                // (-3+4i) gives -4+6i.
                if (lhs.isRealValue() && rhs.isRealValue()) {
                    sign = lhs.Number.getRealPart() * rhs.Number.getRealPart() < 0.0 ? -1.0 : 1.0;
                    rhs.setNumber(new Complex(sign * (Math.abs(lhs.Number.getRealPart()) + Math.abs(rhs.Number.getRealPart())), 0.0));
                } else {
                    double rs = lhs.Number.getRealPart() * rhs.Number.getRealPart() < 0.0 ? -1.0 : 1.0;
                    double is = lhs.Number.getImaginaryPart() * rhs.Number.getImaginaryPart() < 0.0 ? -1.0 : 1.0;
                    Complex absSum = new Complex(Math.abs(lhs.Number.getRealPart()) + Math.abs(rhs.Number.getRealPart()), Math.abs(lhs.Number.getImaginaryPart()) + Math.abs(rhs.Number.getImaginaryPart()));
                    rhs.setNumber(new Complex(absSum.getRealPart() * rs, absSum.getImaginaryPart() * is));
                }
            }

            result = CUtility.ErrorCondition.TI_SUCCESS.getCode();
            return result;
        } else {
            result = CUtility.ErrorCondition.TI_SUCCESS.getCode();
            return result;
        }
    }

    /**
     * Does the same arithmetic as absSumOp with the operand order swapped. Because the rule is
     * symmetric, each list item ends up with the same value absSumOp would produce, written into
     * that item.
     */
    public static long absSumEachWithScalar(ArrayList<MCObject> operands, Complex scalar) {
        long result = 0L;
        if (operands != null && scalar != null) {
            int rows = operands.size();
            MCObject lhs = MCObject.ofComplex(scalar);

            for(int i = 0; i < rows; ++i) {
                MCObject rhs = operands.get(i);
                double sign;
                if (rhs.isRealValue() && lhs.isRealValue()) {
                    sign = rhs.Number.getRealPart() * lhs.Number.getRealPart() < 0.0 ? -1.0 : 1.0;
                    rhs.setNumber(new Complex(sign * (Math.abs(rhs.Number.getRealPart()) + Math.abs(lhs.Number.getRealPart())), 0.0));
                } else {
                    double rs = rhs.Number.getRealPart() * lhs.Number.getRealPart() < 0.0 ? -1.0 : 1.0;
                    double is = rhs.Number.getImaginaryPart() * lhs.Number.getImaginaryPart() < 0.0 ? -1.0 : 1.0;
                    Complex absSum = new Complex(Math.abs(rhs.Number.getRealPart()) + Math.abs(lhs.Number.getRealPart()), Math.abs(rhs.Number.getImaginaryPart()) + Math.abs(lhs.Number.getImaginaryPart()));
                    rhs.setNumber(new Complex(absSum.getRealPart() * rs, absSum.getImaginaryPart() * is));
                }
            }

            result = CUtility.ErrorCondition.TI_SUCCESS.getCode();
            return result;
        } else {
            result = CUtility.ErrorCondition.TI_SUCCESS.getCode();
            return result;
        }
    }

    /**
     * Pairwise form: left[i] is replaced by the signed magnitude sum of left[i] and right[i], over
     * the length of the shorter list. {2, -1} with {3, 5} gives {5, -6}. Only left items are
     * passed to setNumber.
     */
    public static long absSumPairwise(ArrayList<MCObject> left, ArrayList<MCObject> right) {
        long result = 0L;
        if (left != null && right != null) {
            int rows = Math.min(left.size(), right.size());

            for(int i = 0; i < rows; ++i) {
                MCObject lhs = left.get(i);
                MCObject rhs = right.get(i);
                double sign;
                if (lhs.isRealValue() && rhs.isRealValue()) {
                    sign = lhs.Number.getRealPart() * rhs.Number.getRealPart() < 0.0 ? -1.0 : 1.0;
                    lhs.setNumber(new Complex(sign * (Math.abs(lhs.Number.getRealPart()) + Math.abs(rhs.Number.getRealPart())), 0.0));
                } else {
                    double rs = lhs.Number.getRealPart() * rhs.Number.getRealPart() < 0.0 ? -1.0 : 1.0;
                    double is = lhs.Number.getImaginaryPart() * rhs.Number.getImaginaryPart() < 0.0 ? -1.0 : 1.0;
                    Complex absSum = new Complex(Math.abs(lhs.Number.getRealPart()) + Math.abs(rhs.Number.getRealPart()), Math.abs(lhs.Number.getImaginaryPart()) + Math.abs(rhs.Number.getImaginaryPart()));
                    lhs.setNumber(new Complex(absSum.getRealPart() * rs, absSum.getImaginaryPart() * is));
                }
            }

            result = CUtility.ErrorCondition.TI_SUCCESS.getCode();
            return result;
        } else {
            result = CUtility.ErrorCondition.TI_SUCCESS.getCode();
            return result;
        }

    }

    /**
     * Accepts values within ±4294967295 inclusive, so 4294967295 passes and 4294967296 fails.
     * Fractional values inside the range also pass and are truncated later by the callers' casts.
     */
    public static boolean fitsUnsignedInt(double value) {
        return (-4.294967295E9 <= value && value <= 4.294967295E9);
    }

    /**
     * Operator on whole objects: receives scalars, strings, lists or matrices and decides how to
     * combine them or which error status to return.
     */
    public interface ObjectBinaryOp {
        MCObject apply(MCObject first, MCObject second);
    }

    /**
     * Element-level operator used by applyElementwise. The implementations here read the Number of
     * two scalars and report bad input as a status object.
     */
    public interface ScalarBinaryOp {
        MCObject apply(MCObject first, MCObject second);
    }

    /**
     * Type of the roundingFunction hook: value is the raw sum or difference, and magnitude is the
     * larger absolute operand.
     */
    public interface RoundingFunction {
        double apply(double value, double magnitude);
    }

    /**
     * This wrapper and the shift, and, or and xor wrappers that follow are thin: the list handling
     * and error rules come from applyElementwise, and the per-element checks from the matching
     * Scalar class.
     */
    public static class ShiftRightOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            return MathOps.applyElementwise(first, second, MathOps.shiftRightScalarInstance);
        }
    }

    public static class ShiftLeftOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            return MathOps.applyElementwise(first, second, MathOps.shiftLeftScalarInstance);
        }
    }

    public static class BitXorOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            return MathOps.applyElementwise(first, second, MathOps.bitXorScalarInstance);
        }
    }

    public static class BitOrOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            return MathOps.applyElementwise(first, second, MathOps.bitOrScalarInstance);
        }
    }

    public static class BitAndOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            return MathOps.applyElementwise(first, second, MathOps.bitAndScalarInstance);
        }
    }

    /**
     * Swaps the operands before calling the same element function ComplexFunctionFOp uses, so
     * apply(x, y) computes NumericSolver.divideComplex(y, x) for each element.
     */
    public static class ReversedComplexFunctionOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            return MathOps.applyElementwise(second, first, MathOps.complexFunctionFScalarInstance);
        }
    }

    public static class ComplexFunctionFOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            return MathOps.applyElementwise(first, second, MathOps.complexFunctionFScalarInstance);
        }
    }

    public static class ComplexFunctionDOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            return MathOps.applyElementwise(first, second, MathOps.complexFunctionDScalarInstance);
        }
    }

    /**
     * A matrix first operand goes to MatrixSolver.power when second passes isInteger. A real but
     * non-integer second gets a domain error, and anything else a data type error. Other first
     * operands are combined element by element with MathFunctions.power through
     * ComplexFunctionWScalar, so {2, 3} with 2 calls power(2, 2) and power(3, 2).
     */
    public static class MatrixSolveOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            return MCObject.isMatrix(first) ? (second.isInteger() ? MatrixSolver.power((MCObject.MCMatrix)first, second) : (second.isRealValue() ? MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DOMAIN.getCode()) : MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode())))
                    : MathOps.applyElementwise(first, second, MathOps.complexFunctionWScalarInstance);
        }
    }

    /**
     * Comparison wrappers: a list is compared item by item against another list or against a
     * scalar applied to every item, giving a list of 0/1 values. Matrices get a data type error.
     */
    public static class LessEqualOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            return MathOps.applyElementwise(first, second, MathOps.lessEqualScalarInstance);
        }
    }

    public static class LessThanOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            return MathOps.applyElementwise(first, second, MathOps.lessThanScalarInstance);
        }
    }

    public static class GreaterEqualOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            return MathOps.applyElementwise(first, second, MathOps.greaterEqualScalarInstance);
        }
    }

    public static class GreaterThanOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            return MathOps.applyElementwise(first, second, MathOps.greaterThanScalarInstance);
        }
    }

    /**
     * Runs EqualityOp and then flips each 0/1 it produced, so the result is 1 where the operands
     * compare unequal. 3 and 4 give 1, and {1, 2} against 2 gives {1, 0}. An error status from
     * EqualityOp is returned unchanged.
     */
    public static class ToBooleanOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            MCObject result = MathOps.equalityOpInstance.apply(first, second);
            // The null check guards against equalityOpInstance returning nothing; it turns that
            // case into a data type error.
            if (result == null) {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            } else if (result.Status != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                return result;
            } else {
                boolean isList = false;
                // Flipping in place is contained: every value EqualityOp returns is an object it
                // creates itself, not one of the operands.
                if (result.isReal()) {
                    result.setNumber(result.isZero() ? new Complex(1.0, 0.0) : new Complex(0.0, 0.0));
                    return result;
                }

                if (MCObject.isLinkedObject(result)) {
                    isList = result.isReal();
                } else if (MCObject.isMatrix(result)) {
                    // Each matrix element is flipped in place: 0 becomes 1 and anything nonzero
                    // becomes 0.
                    for (MCObject element : ((MCObject.MCMatrix) result).getElements()) {
                        element.setNumber(element.isZero() ? new Complex(1.0, 0.0) : new Complex(0.0, 0.0));
                    }

                    return result;
                }

                // A list of 0/1 results is flipped item by item, for example {1, 0, 1} becomes {0,
                // 1, 0}.
                if (MCObject.isListLike(result) && !isList) {
                    for (MCObject element : ((MCObject.MCList) result).getItems()) {
                        element.setNumber(element.isZero() ? new Complex(1.0, 0.0) : new Complex(0.0, 0.0));
                    }

                    return result;
                } else {
                    result.setNumber(result.isZero() ? new Complex(1.0, 0.0) : new Complex(0.0, 0.0));
                    return result;
                }
            }
        }
    }

    /**
     * Returns a real 1 or 0 for scalars, strings and matrices of the same shape, and a list of 0/1
     * values when either side is a list. Numbers on both sides pass through MCObject.roundComplex
     * before equals is called. Shape problems give a dimension mismatch; a string or matrix paired
     * with a different kind gives a data type error.
     */
    public static class EqualityOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs != null && lhs.isReal() && rhs != null && rhs.isReal()) {
                return MCObject.ofReal(!MCObject.roundComplex(lhs.Number).equals(MCObject.roundComplex(rhs.Number)) ? 0.0: 1.0);
            } else if (MCObject.isString(lhs)) {
                if (MCObject.isString(rhs)) {
                    // String equality depends on compareTo reporting MCObjectEqual. A string
                    // compared with any non-string gets a data type error, not 0.
                    if (lhs.compareTo(rhs) == MCBase.MCObjectComparison.MCObjectEqual) {
                        return MCObject.ofReal(1.0);
                    }

                    return MCObject.ofReal(0.0);
                }

                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            } else {
                boolean isList;
                if (MCObject.isLinkedObject(lhs)) {
                    isList = lhs.isReal();
                } else {
                    if (MCObject.isMatrix(lhs)) {
                        MCObject.MCMatrix matrixLhs = (MCObject.MCMatrix) lhs;
                        if (MCObject.isMatrix(rhs)) {
                            MCObject.MCMatrix matrixRhs = (MCObject.MCMatrix) rhs;
                            // Matrices of different shape are an error rather than just unequal.
                            // Same-shaped matrices give a single 1 or 0 from compareTo, not a
                            // matrix of per-element results.
                            if (matrixLhs.getRows() == matrixRhs.getRows() && matrixLhs.getColumns() == matrixRhs.getColumns()) {
                                if (lhs.compareTo(rhs) == MCBase.MCObjectComparison.MCObjectEqual) {
                                    return MCObject.ofReal(1.0);
                                }

                                return MCObject.ofReal(0.0);
                            }

                            return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.getCode());
                        }

                        if (MCObject.isListLike(rhs)) {
                            return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                        }

                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    }
                    isList = false;
                }

                // A non-linked list on the left is compared item by item; a string or matrix on
                // the right is rejected first.
                if (MCObject.isListLike(lhs) && !isList) {
                    MCObject.MCList listLhs = (MCObject.MCList) lhs;
                    if (MCObject.isString(rhs)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    }

                    if (MCObject.isMatrix(rhs)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    }

                    if (MCObject.isListLike(rhs)) {
                        MCObject.MCList listRhs = (MCObject.MCList) rhs;
                        // Lists of different size2 fail before anything is compared. Equal sizes
                        // give one 0/1 per index, so {1, 2, 3} against {1, 5, 3} gives {1, 0, 1}.
                        if (listLhs.size2() != listRhs.size2()) {
                            return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.getCode());
                        }

                        ArrayList<MCObject> lhsItems = listLhs.getItems();
                        ArrayList<MCObject> rhsItems = listRhs.getItems();
                        int size = listRhs.size2();
                        MCObject.MCList resultList = new MCObject.MCList(size);
                        ArrayList<MCObject> resultItems = resultList.getItems();

                        for (int i = 0; i < size; ++i) {
                            resultItems.add(MCObject.ofReal(MCObject.roundComplex(lhsItems.get(i).Number).equals(MCObject.roundComplex(rhsItems.get(i).Number)) ? 1.0 : 0.0));
                        }

                        return resultList;
                    } else {
                        int size = listLhs.size2();
                        MCObject.MCList resultList = new MCObject.MCList(size);
                        ArrayList<MCObject> lhsItems = listLhs.getItems();
                        ArrayList<MCObject> resultItems = resultList.getItems();
                        // The right value is rounded once, outside the loop. A null rhs is
                        // compared as zero, so {0, 1} against null gives {1, 0}.
                        Complex rhsValue = MCObject.roundComplex(rhs != null ? rhs.Number : Complex.ZERO);

                        for (int i = 0; i < size; ++i) {
                            resultItems.add(MCObject.ofReal(MCObject.roundComplex(lhsItems.get(i).Number).equals(rhsValue) ? 1.0 : 0.0));
                        }

                        return resultList;
                    }
                } else if (MCObject.isString(rhs)) {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                } else if (MCObject.isMatrix(rhs)) {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                } else if (MCObject.isListLike(rhs)) {
                    MCObject.MCList listRhs = (MCObject.MCList) rhs;
                    int size = listRhs.size2();
                    MCObject.MCList resultList = new MCObject.MCList(size);
                    ArrayList<MCObject> rhsItems = listRhs.getItems();
                    ArrayList<MCObject> resultItems = resultList.getItems();

                    for (int i = 0; i < size; ++i) {
                        // A scalar on the left is compared with each item; a null lhs is treated
                        // as zero.
                        resultItems.add(MCObject.ofReal(MCObject.roundComplex(lhs != null ? lhs.Number : Complex.ZERO).equals(MCObject.roundComplex(rhsItems.get(i).Number)) ? 1.0 : 0.0));
                    }

                    return resultList;
                } else {
                    // Fallback for the remaining kinds, including nulls, which are compared as
                    // zero on either side.
                    return MCObject.ofReal(MCObject.roundComplex(lhs != null ? lhs.Number : Complex.ZERO).equals(MCObject.roundComplex(rhs != null ? rhs.Number : Complex.ZERO)) ? 1.0 : 0.0);
                }
            }
        }
    }

    /**
     * Logical wrappers: the element rules are in the Logical Scalar classes, and list handling and
     * errors come from applyElementwise.
     */
    public static class LogicalXorOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            return MathOps.applyElementwise(first, second, MathOps.logicalXorScalarInstance);
        }
    }

    public static class LogicalOrOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            return MathOps.applyElementwise(first, second, MathOps.logicalOrScalarInstance);
        }
    }

    public static class LogicalAndOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            return MathOps.applyElementwise(first, second, MathOps.logicalAndScalarInstance);
        }
    }

    /**
     * Combines operands by adding their magnitudes and making the result negative when the two
     * signs differ, part by part for complex values. 3 and -4 give -7, and -3 and -4 give 7. A
     * list on the left is processed on its clone through absSumPairwise or absSumEachWithScalar. A
     * scalar with a list or matrix on the right is processed through absSumOp on a clone of the
     * right operand. A matrix on the left, or a string on either side, gets a data type error.
     */
    public static class AbsoluteSumOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs != null && lhs.isReal() && rhs != null && rhs.isReal()) {
                if (lhs.isRealValue() && rhs.isRealValue()) {
                    // The sign factor multiplies the magnitude sum: 2 and -5 give a product of
                    // -10, so the result is -(2 + 5) = -7.
                    return MCObject.ofReal((lhs.Number.getRealPart() * rhs.Number.getRealPart() < 0.0 ? -1.0 : 1.0) * (Math.abs(lhs.Number.getRealPart()) + Math.abs(rhs.Number.getRealPart())));
                } else {
                    double rs = lhs.Number.getRealPart() * rhs.Number.getRealPart() < 0.0 ? -1.0 : 1.0;
                    double is = lhs.Number.getImaginaryPart() * rhs.Number.getImaginaryPart() < 0.0 ? -1.0 : 1.0;
                    Complex absSum = new Complex(Math.abs(lhs.Number.getRealPart()) + Math.abs(rhs.Number.getRealPart()), Math.abs(lhs.Number.getImaginaryPart()) + Math.abs(rhs.Number.getImaginaryPart()));
                    return MCObject.ofComplex(new Complex(absSum.getRealPart() * rs, absSum.getImaginaryPart() * is));
                }
            } else if (MCObject.isString(lhs)) {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            } else {
                boolean isList;
                if (MCObject.isLinkedObject(lhs)) {
                    isList = lhs.isReal();
                } else {
                    // A matrix on the left is rejected here, although a matrix on the right is
                    // accepted further down.
                    if (MCObject.isMatrix(lhs)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    }
                    isList = false;
                }

                if (MCObject.isListLike(lhs) && !isList) {
                    MCObject.MCList listLhs = (MCObject.MCList)lhs;
                    MCObject result = listLhs;
                    if (MCObject.isString(rhs)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    } else if (MCObject.isMatrix(rhs)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    } else {
                        if (MCObject.isListLike(rhs)) {
                            MCObject.MCList listRhs = (MCObject.MCList)rhs;
                            // Equal size2 is required before cloning; {2, -1} with {3, 5} then
                            // gives {5, -6} in the clone.
                            if (listLhs.size2() != listRhs.size2()) {
                                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.getCode());
                            }

                            MCObject.MCList copy = null;
                            try {
                                copy = (MCObject.MCList)listLhs.clone();
                            } catch (CloneNotSupportedException ex) {
                                ex.printStackTrace();
                            }

                            if (copy != null) {
                                listLhs = copy;
                                result = listLhs;
                            }

                            // A non-success code from the helper is wrapped as a status object;
                            // otherwise the clone, or the original list if cloning failed, is
                            // returned.
                            int status = (int) absSumPairwise(listLhs.getItems(), listRhs.getItems());
                            return status != CUtility.ErrorCondition.TI_SUCCESS.getCode() ? MCObject.ofStatus(status) : result;
                        } else {
                            MCObject.MCList copy;
                            try {
                                copy = (MCObject.MCList)listLhs.clone();
                            } catch (CloneNotSupportedException ex) {
                                ex.printStackTrace();
                                copy = null;
                            }

                            if (copy != null) {
                                listLhs = copy;
                                result = listLhs;
                            }

                            // A null rhs passes a null scalar, so absSumEachWithScalar returns
                            // success without changing any item and the list comes back with its
                            // values as they were.
                            int status = (int) absSumEachWithScalar(listLhs.getItems(), rhs != null ? rhs.Number : null);
                            return status != CUtility.ErrorCondition.TI_SUCCESS.getCode() ? MCObject.ofStatus(status) : result;
                        }
                    }
                } else if (MCObject.isString(rhs)) {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                } else {
                    if (MCObject.isMatrix(rhs)) {
                        MCObject.MCMatrix matrixRhs = (MCObject.MCMatrix)rhs;
                        MCObject.MCMatrix rhsCopy;

                        try {
                            rhsCopy = (MCObject.MCMatrix) matrixRhs.clone();
                        } catch (CloneNotSupportedException ex) {
                            ex.printStackTrace();
                            rhsCopy = null;
                        }

                        if (rhsCopy != null) {
                            matrixRhs = rhsCopy;
                        }

                        // Scalar with matrix: each element e becomes the signed magnitude sum of
                        // the scalar and e, so 2 with [[-1, 3]] gives [[-3, 5]]. A null lhs passes
                        // a null scalar and leaves the copy as it was.
                        int status = (int) absSumOp(lhs != null ? lhs.Number : null, matrixRhs.getElements());
                        if (status != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                            return MCObject.ofStatus(status);
                        } else {
                            return matrixRhs;
                        }
                    } else if (MCObject.isListLike(rhs)) {
                        MCObject.MCList listRhs = (MCObject.MCList)rhs;
                        MCObject.MCList rhsCopy;

                        try {
                            rhsCopy = (MCObject.MCList) listRhs.clone();
                        } catch (CloneNotSupportedException ex) {
                            ex.printStackTrace();
                            rhsCopy = null;
                        }

                        if (rhsCopy != null) {
                            listRhs = rhsCopy;
                        }

                        // The same rule is applied to each item of the list copy: 2 with {-1, 3}
                        // gives {-3, 5}.
                        int status = (int) absSumOp(lhs != null ? lhs.Number : null, listRhs.getItems());
                        if (status != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                            return MCObject.ofStatus(status);
                        } else {
                            return listRhs;
                        }
                    } else {
                        // Remaining scalar pairs that failed the first isReal test: if both pass
                        // isRealValue the result is a real signed sum, two other non-null values
                        // use the part-by-part rule, and if either is null the result is zero.
                        if (lhs != null && lhs.isRealValue() && rhs != null && rhs.isRealValue()) {
                            double rs = lhs.Number.getRealPart() * rhs.Number.getRealPart() < 0.0 ? -1.0 : 1.0;
                            return MCObject.ofReal(rs * (Math.abs(lhs.Number.getRealPart()) + Math.abs(rhs.Number.getRealPart())));
                        } else if (lhs != null && rhs != null) {
                            double rs = lhs.Number.getRealPart() * rhs.Number.getRealPart() < 0.0 ? -1.0 : 1.0;
                            double is = lhs.Number.getImaginaryPart() * rhs.Number.getImaginaryPart() < 0.0 ? -1.0 : 1.0;
                            Complex absSum = new Complex(Math.abs(lhs.Number.getRealPart()) + Math.abs(rhs.Number.getRealPart()), Math.abs(lhs.Number.getImaginaryPart()) + Math.abs(rhs.Number.getImaginaryPart()));
                            return MCObject.ofComplex(new Complex(absSum.getRealPart() * rs, absSum.getImaginaryPart() * is));
                        } else {
                            return MCObject.ofComplex(Complex.ZERO);
                        }
                    }
                }
            }
        }
    }

    /**
     * Accepts only two scalars; lists, matrices and strings get a data type error. A zero divisor
     * is refused before MathFunctions.remainder is called, and a non-success code from remainder
     * is returned as a status object.
     */
    public static class QuotientOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject dividend, MCObject divisor) {
            if (dividend != null && dividend.isReal() && divisor != null && divisor.isReal()) {
                if (divisor.isZero()) {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0.getCode());
                } else {
                    CalcResult.ComplexResult outcome = MathFunctions.remainder(dividend.Number, divisor.Number);
                    return outcome.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode() ? MCObject.ofStatus(outcome.getErrorCode()) : MCObject.ofComplex(outcome.getValue());
                }
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }
        }
    }

    /**
     * Scalars are divided directly, using plain double division when both are purely real. A list
     * divided by a list or a scalar is processed on a clone of the list. A scalar divided by a
     * list or matrix is divided by each element of a clone. A matrix dividend gets a data type
     * error, and every path that divides returns TI_ERROR_DIVIDE_BY_0 for a zero divisor.
     */
    public static class DivideOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject a, MCObject d) {
            if (a != null && a.isReal() && d != null && d.isReal()) {
                // The zero check comes first, so 0/0 also gives the divide-by-zero status.
                if (d.isZero()) {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0.getCode());
                }
                if (a.isRealValue() && d.isRealValue()) {
                    // For example, 7 / 2 gives 3.5. The imaginary part is left out only when both
                    // sides passed isRealValue.
                    return MCObject.ofReal(a.Number.getRealPart() / d.Number.getRealPart());
                }
                return MCObject.ofComplex(a.Number.divide(d.Number));
            } else if (MCObject.isString(a)) {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            } else {
                boolean isList;
                if (MCObject.isLinkedObject(a)) {
                    isList = a.isReal();
                } else {
                    if (MCObject.isMatrix(a)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    }
                    isList = false;
                }

                // A non-linked list dividend keeps the list shape; ret starts as the original list
                // and is switched to the clone when cloning succeeds.
                if (MCObject.isListLike(a) && !isList) {
                    MCObject.MCList list1 = (MCObject.MCList)a;
                    MCObject ret = list1;
                    if (MCObject.isString(d)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    } else if (MCObject.isMatrix(d)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    } else {
                        if (MCObject.isListLike(d)) {
                            MCObject.MCList list2 = (MCObject.MCList)d;
                            if (list1.size2() != list2.size2()) {
                                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.getCode());
                            }

                            MCObject.MCList copy = null;
                            try {
                                copy = (MCObject.MCList)list1.clone();
                            } catch (CloneNotSupportedException ex) {
                                ex.printStackTrace();
                            }

                            if (copy != null) {
                                list1 = copy;
                                ret = list1;
                            }

                            // Each divisor item is checked, so {8, 6} / {2, 0} returns the
                            // divide-by-zero status and the partly divided clone is discarded.
                            int status = (int) multiplyOrDividePairwise(list1.getItems(), list2.getItems(), true);
                            return status != CUtility.ErrorCondition.TI_SUCCESS.getCode() ? MCObject.ofStatus(status) : ret;
                        } else {
                            MCObject.MCList copy;
                            try {
                                copy = (MCObject.MCList)list1.clone();
                            } catch (CloneNotSupportedException ex) {
                                ex.printStackTrace();
                                copy = null;
                            }

                            if (copy != null) {
                                list1 = copy;
                                ret = list1;
                            }

                            // The divisor is checked once before the loop, so {6, 9} / 0 fails
                            // without touching the clone, and {6, 9} / 3 gives {2, 3}.
                            int status = (int) scaleOrDivideEach(list1.getItems(), d != null ? d.Number : null, true);
                            return status != CUtility.ErrorCondition.TI_SUCCESS.getCode() ? MCObject.ofStatus(status) : ret;
                        }
                    }
                } else if (MCObject.isString(d)) {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                } else if (MCObject.isMatrix(d)) {
                    MCObject.MCMatrix matrix = (MCObject.MCMatrix)d;
                    MCObject.MCMatrix copy;

                    try {
                        copy = (MCObject.MCMatrix) matrix.clone();
                    } catch (CloneNotSupportedException ex) {
                        ex.printStackTrace();
                        copy = null;
                    }

                    if (copy != null) {
                        matrix = copy;
                    }

                    // Scalar over matrix: each element e becomes a / e, so 12 over [[3, 4]] gives
                    // [[4, 3]]. A zero element stops the loop with the divide-by-zero status.
                    int status = (int) multiplyOrDivideScalarEach(a != null ? a.Number : null, matrix.getElements(), true);
                    if (status != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                        return MCObject.ofStatus(status);
                    } else {
                        return matrix;
                    }
                } else if (MCObject.isListLike(d)) {
                    MCObject.MCList list = (MCObject.MCList)d;
                    MCObject.MCList copy;

                    try {
                        copy = (MCObject.MCList)list.clone();
                    } catch (CloneNotSupportedException ex) {
                        ex.printStackTrace();
                        copy = null;
                    }

                    if (copy != null) {
                        list = copy;
                    }

                    // A list divisor follows the same rule: 12 / {3, 4} gives {4, 3}.
                    int status = (int) multiplyOrDivideScalarEach(a != null ? a.Number : null, list.getItems(), true);
                    if (status != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                        return MCObject.ofStatus(status);
                    } else {
                        return list;
                    }
                } else {
                    // Fallback for the remaining kinds: a null or zero divisor gives a
                    // divide-by-zero error, and a null dividend with a usable divisor gives zero.
                    return d != null && !d.isZero() ? (a == null ? MCObject.ofComplex(Complex.ZERO) : MCObject.ofComplex(a.Number.divide(d.Number))) : MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0.getCode());
                }
            }
        }
    }

    /**
     * Handles scalar products, matrix multiplication, scaling a list or matrix by a scalar on
     * either side, and element-by-element products of equal-size lists. A matrix paired with a
     * list, and a string paired with anything, gets a data type error. List and matrix results are
     * built in a clone of the structured operand, or in the operand itself if cloning throws.
     */
    public static class MultiplyOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs != null && lhs.isReal() && rhs != null && rhs.isReal()) {
                if (lhs.isRealValue() && rhs.isRealValue()) {
                    return MCObject.ofReal(lhs.Number.getRealPart() * rhs.Number.getRealPart());
                }
                return MCObject.ofComplex(lhs.Number.multiplyComplex(rhs.Number));
            } else if (MCObject.isString(lhs)) {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            } else {
                boolean isList = false;
                // A linked lhs skips the matrix branch and is judged only by the list test below.
                if (MCObject.isLinkedObject(lhs)) {
                    isList = lhs.isReal();
                } else if (MCObject.isMatrix(lhs)) {
                    MCObject.MCMatrix matrixLhs = (MCObject.MCMatrix)lhs;
                    if (MCObject.isMatrix(rhs)) {
                        MCObject.MCMatrix matrixRhs = (MCObject.MCMatrix)rhs;
                        // The inner dimensions must agree. A 2×3 times a 3×2 is allowed and gives
                        // a 2×2 result, while a 2×3 times a 2×3 is a dimension mismatch.
                        if (matrixLhs.getColumns() != matrixRhs.getRows()) {
                            return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.getCode());
                        } else {
                            MCObject.MCMatrix resultMatrix = new MCObject.MCMatrix(matrixLhs.getRows(), matrixRhs.getColumns());

                            for(int row = 0; row < matrixLhs.getRows(); ++row) {
                                for(int col = 0; col < matrixRhs.getColumns(); ++col) {
                                    // Each entry is the dot product of an lhs row and an rhs
                                    // column, accumulated with Complex.add rather than addRounded.
                                    // For [[1, 2]] times [[3], [4]] the single entry is 1·3 + 2·4
                                    // = 11.
                                    Complex dotProduct = new Complex(0.0, 0.0);

                                    for(int k = 0; k < matrixLhs.getColumns(); ++k) {
                                        dotProduct = dotProduct.add(matrixLhs.getComplexAt(row, k).multiplyComplex(matrixRhs.getComplexAt(k, col)));
                                    }

                                    resultMatrix.setComplexAt(dotProduct, row, col);
                                }
                            }

                            return resultMatrix;
                        }
                    } else if (MCObject.isListLike(rhs)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    } else {
                        MCObject.MCMatrix copy;

                        try {
                            copy = (MCObject.MCMatrix) matrixLhs.clone();
                        } catch (CloneNotSupportedException ex) {
                            ex.printStackTrace();
                            copy = null;
                        }

                        if (copy != null) {
                            matrixLhs = copy;
                        }

                        // Matrix times scalar scales every element of the copy. A null rhs passes
                        // a null scalar, which leaves the copy unchanged. The return code of
                        // scaleEach is not checked, because multiplying cannot produce a
                        // divide-by-zero status.
                        scaleEach(matrixLhs.getElements(), rhs != null ? rhs.Number : null);
                        return matrixLhs;
                    }
                }

                if (MCObject.isListLike(lhs) && !isList) {
                    MCObject.MCList listLhs = (MCObject.MCList)lhs;
                    if (MCObject.isString(rhs)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    } else if (MCObject.isMatrix(rhs)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    } else if (MCObject.isListLike(rhs)) {
                        MCObject.MCList listRhs = (MCObject.MCList)rhs;
                        if (listLhs.size2() != listRhs.size2()) {
                            return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.getCode());
                        } else {
                            MCObject.MCList copy2 = null;

                            try {
                                copy2 = (MCObject.MCList)listLhs.clone();
                            } catch (CloneNotSupportedException ex) {
                                ex.printStackTrace();
                            }

                            if (copy2 != null) {
                                listLhs = copy2;
                            }

                            // Pairwise product after the size check: {2, 3} * {4, 5} gives {8,
                            // 15}.
                            multiplyPairwise(listLhs.getItems(), listRhs.getItems());
                            return listLhs;
                        }
                    } else {
                        MCObject.MCList copy2;

                        try {
                            copy2 = (MCObject.MCList)listLhs.clone();
                        } catch (CloneNotSupportedException ex) {
                            ex.printStackTrace();
                            copy2 = null;
                        }

                        if (copy2 != null) {
                            listLhs = copy2;
                        }

                        // List times scalar: {2, 3} * 4 gives {8, 12}.
                        scaleEach(listLhs.getItems(), rhs != null ? rhs.Number : null);
                        return listLhs;
                    }
                } else if (MCObject.isString(rhs)) {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                } else if (MCObject.isMatrix(rhs)) {
                    MCObject.MCMatrix matrixRhs = (MCObject.MCMatrix)rhs;
                    MCObject.MCMatrix copy;

                    try {
                        copy = (MCObject.MCMatrix) matrixRhs.clone();
                    } catch (CloneNotSupportedException ex) {
                        ex.printStackTrace();
                        copy = null;
                    }

                    if (copy != null) {
                        matrixRhs = copy;
                    }

                    // A scalar on the left multiplies each element of the copied matrix, in the
                    // order scalar times element.
                    multiplyScalarEach(lhs != null ? lhs.Number : null, matrixRhs.getElements());
                    return matrixRhs;
                } else if (MCObject.isListLike(rhs)) {
                    MCObject.MCList listRhs = (MCObject.MCList)rhs;
                    MCObject.MCList copy;

                    try {
                        copy = (MCObject.MCList)listRhs.clone();
                    } catch (CloneNotSupportedException ex) {
                        ex.printStackTrace();
                        copy = null;
                    }

                    if (copy != null) {
                        listRhs = copy;
                    }

                    // Scalar times list: 3 * {1, 2} gives {3, 6}; a null lhs leaves the copy
                    // unchanged.
                    multiplyScalarEach(lhs != null ? lhs.Number : null, listRhs.getItems());
                    return listRhs;
                } else {
                    // Fallback: two non-null values are multiplied as complex numbers; if either
                    // is null the product is zero.
                    return lhs != null && rhs != null ? MCObject.ofComplex(lhs.Number
                                                                               .multiplyComplex(rhs.Number)) : MCObject
                        .ofComplex(
                            Complex.ZERO);
                }
            }
        }
    }


    /**
     * Subtracts element by element for matrices of the same shape and lists of the same size, and
     * applies a scalar on either side to every element. Each real and imaginary difference goes
     * through subtractRounded or addRounded, so cancellation noise becomes zero. A matrix paired
     * with a list, or a string paired with anything, gets a data type error; shape mismatches get
     * a dimension error.
     */
    public static class SubtractOp implements ObjectBinaryOp {

        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs != null && lhs.isReal() && rhs != null && rhs.isReal()) {
                Complex lhsValue = lhs.Number;
                Complex rhsValue = rhs.Number;
                // The two parts are rounded separately; (3+2i) - (1+2i) gives 2 with an imaginary
                // part of exactly zero.
                return MCObject.ofComplex(new Complex(subtractRounded(lhsValue.getRealPart(), rhsValue.getRealPart()), subtractRounded(lhsValue.getImaginaryPart(), rhsValue.getImaginaryPart())));
            } else if (MCObject.isString(lhs)) {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            } else {
                boolean isList;
                if (MCObject.isLinkedObject(lhs)) {
                    isList = lhs.isReal();
                } else {
                    if (MCObject.isMatrix(lhs)) {
                        MCObject.MCMatrix matrixLhs = (MCObject.MCMatrix)lhs;
                        if (MCObject.isMatrix(rhs)) {
                            MCObject.MCMatrix matrixRhs = (MCObject.MCMatrix)rhs;
                            if (matrixLhs.getRows() == matrixRhs.getRows() && matrixLhs.getColumns() == matrixRhs.getColumns()) {
                                MCObject.MCMatrix copy = null;

                                try {
                                    copy = (MCObject.MCMatrix)matrixLhs.clone();
                                } catch (CloneNotSupportedException ex) {
                                    ex.printStackTrace();
                                }

                                if (copy != null) {
                                    matrixLhs = copy;
                                }

                                // Matrix minus matrix: each element of the copy becomes lhs +
                                // (-rhs), computed through addRounded.
                                addPairwiseSigned(matrixLhs.getElements(), matrixRhs.getElements(), true);
                                return matrixLhs;
                            }

                            return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.getCode());
                        }

                        // A matrix minus a list is refused before any copy is made.
                        if (MCObject.isListLike(rhs)) {
                            return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                        }

                        MCObject.MCMatrix copy;

                        try {
                            copy = (MCObject.MCMatrix)matrixLhs.clone();
                        } catch (CloneNotSupportedException ex) {
                            ex.printStackTrace();
                            copy = null;
                        }

                        if (copy != null) {
                            matrixLhs = copy;
                        }

                        // Matrix minus scalar: the scalar's sign is flipped once and the result
                        // added to every element, so [[5, 7]] - 2 gives [[3, 5]].
                        addComplexToEachSigned(matrixLhs.getElements(), rhs != null ? rhs.Number : null, true);
                        return matrixLhs;
                    }
                    isList = false;
                }

                if (MCObject.isListLike(lhs) && !isList) {
                    MCObject.MCList listLhs = (MCObject.MCList)lhs;
                    if (MCObject.isString(rhs)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    } else if (MCObject.isMatrix(rhs)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    } else {
                        if (MCObject.isListLike(rhs)) {
                            MCObject.MCList listRhs = (MCObject.MCList)rhs;
                            if (listLhs.size2() != listRhs.size2()) {
                                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.getCode());
                            }

                            MCObject.MCList copy = null;

                            try {
                                copy = (MCObject.MCList)listLhs.clone();
                            } catch (CloneNotSupportedException ex) {
                                ex.printStackTrace();
                            }

                            if (copy != null) {
                                listLhs = copy;
                            }

                            // After the size check, {5, 7} - {1, 2} gives {4, 5} in the clone.
                            addPairwiseSigned(listLhs.getItems(), listRhs.getItems(), true);
                            return listLhs;
                        }

                        MCObject.MCList copy;

                        try {
                            copy = (MCObject.MCList)listLhs.clone();
                        } catch (CloneNotSupportedException ex) {
                            ex.printStackTrace();
                            copy = null;
                        }

                        if (copy != null) {
                            listLhs = copy;
                        }

                        // List minus scalar: {5, 7} - 2 gives {3, 5}; a null rhs leaves the clone
                        // unchanged.
                        addComplexToEachSigned(listLhs.getItems(), rhs != null ? rhs.Number : null, true);
                        return listLhs;
                    }
                } else if (MCObject.isString(rhs)) {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                } else if (MCObject.isMatrix(rhs)) {
                    MCObject.MCMatrix matrixRhs = (MCObject.MCMatrix)rhs;
                    MCObject.MCMatrix copy;

                    try {
                        copy = (MCObject.MCMatrix)matrixRhs.clone();
                    } catch (CloneNotSupportedException ex) {
                        ex.printStackTrace();
                        copy = null;
                    }

                    if (copy != null) {
                        matrixRhs = copy;
                    }

                    // Scalar minus matrix: each element e becomes lhs + (-e), so 10 - [[3, 4]]
                    // gives [[7, 6]]. A null lhs leaves the copy unchanged.
                    addScalarToEachSigned(lhs != null ? lhs.Number : null, matrixRhs.getElements(), true);
                    return matrixRhs;
                } else if (MCObject.isListLike(rhs)) {
                    MCObject.MCList listRhs = (MCObject.MCList)rhs;
                    MCObject.MCList copy;

                    try {
                        copy = (MCObject.MCList)listRhs.clone();
                    } catch (CloneNotSupportedException ex) {
                        ex.printStackTrace();
                        copy = null;
                    }

                    if (copy != null) {
                        listRhs = copy;
                    }

                    // Scalar minus list uses the same rule: 10 - {3, 4} gives {7, 6}.
                    addScalarToEachSigned(lhs != null ? lhs.Number : null, listRhs.getItems(), true);
                    return listRhs;
                } else {
                    // Fallback: nulls are replaced by Complex.ZERO before subtracting, so null
                    // minus 3 gives -3.
                    Complex lhsValue = lhs != null ? lhs.Number : null;
                    Complex rhsValue = rhs != null ? rhs.Number : null;
                    return MCObject.ofComplex(new Complex(subtractRounded((lhsValue != null ? lhsValue : Complex.ZERO).getRealPart(), (rhsValue != null ? rhsValue : Complex.ZERO).getRealPart()), subtractRounded((lhsValue != null ? lhsValue : Complex.ZERO).getImaginaryPart(), (rhsValue != null ? rhsValue : Complex.ZERO).getImaginaryPart())));
                }
            }
        }
    }

    /**
     * Works like SubtractOp without the sign changes, and also joins strings: two strings produce
     * a new MCString, while a string with any other kind gets a data type error. Matrices can be
     * added only to matrices of the same shape or to scalars, and lists only to lists of the same
     * size or to scalars. The work is done in a clone of the structured operand.
     */
    public static class AddOp implements ObjectBinaryOp {
        @Override
        public MCObject apply(MCObject x, MCObject y) {
            if (x != null && x.isReal() && y != null && y.isReal()) {
                Complex ax = x.Number;
                Complex ay = y.Number;
                // The real and imaginary sums are each rounded through addRounded.
                return MCObject.ofComplex(new Complex(addRounded(ax.getRealPart(), ay.getRealPart()), addRounded(ax.getImaginaryPart(), ay.getImaginaryPart())));
            } else if (MCObject.isString(x)) {
                if (MCObject.isString(y)) {
                    // "ab" + "cd" gives a new string "abcd".
                    return new MCObject.MCString(((MCObject.MCString)x).getString() + ((MCObject.MCString)y).getString());
                }

                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            } else {
                // Unlike SubtractOp and MultiplyOp, this method runs the matrix test even on a
                // linked object.
                boolean isList = MCObject.isLinkedObject(x) ? x.isReal() : false;
                if (MCObject.isMatrix(x)) {
                    MCObject.MCMatrix matrixX = (MCObject.MCMatrix)x;
                    if (MCObject.isMatrix(y)) {
                        MCObject.MCMatrix matrixY = (MCObject.MCMatrix)y;
                        if (matrixX.getRows() == matrixY.getRows() && matrixX.getColumns() == matrixY.getColumns()) {
                            MCObject.MCMatrix copy = null;

                            try {
                                copy = (MCObject.MCMatrix)matrixX.clone();
                            } catch (CloneNotSupportedException ex) {
                                ex.printStackTrace();
                            }

                            if (copy != null) {
                                matrixX = copy;
                            }

                            // [[1, 2]] + [[3, 4]] gives [[4, 6]] in the copy.
                            addPairwise(matrixX.getElements(), matrixY.getElements());
                            return matrixX;
                        }

                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.getCode());
                    }

                    // A matrix plus a list is refused before any copy is made.
                    if (MCObject.isListLike(y)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    }

                    MCObject.MCMatrix copy;

                    try {
                        copy = (MCObject.MCMatrix)matrixX.clone();
                    } catch (CloneNotSupportedException ex) {
                        ex.printStackTrace();
                        copy = null;
                    }

                    if (copy != null) {
                        matrixX = copy;
                    }

                    // A null y passes a null scalar, which leaves the copied matrix unchanged.
                    addComplexToEach(matrixX.getElements(), y != null ? y.Number : null);
                    return matrixX;
                }

                if (MCObject.isListLike(x) && !isList) {
                    MCObject.MCList listX = (MCObject.MCList)x;
                    if (MCObject.isString(y)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    } else if (MCObject.isMatrix(y)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    } else {
                        if (MCObject.isListLike(y)) {
                            MCObject.MCList listY = (MCObject.MCList)y;
                            if (listX.size2() != listY.size2()) {
                                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.getCode());
                            }

                            MCObject.MCList copyList = null;

                            try {
                                copyList = (MCObject.MCList)listX.clone();
                            } catch (CloneNotSupportedException ex) {
                                ex.printStackTrace();
                            }

                            if (copyList != null) {
                                listX = copyList;
                            }

                            // After the size check, {1, 2} + {10, 20} gives {11, 22}.
                            addPairwise(listX.getItems(), listY.getItems());
                            return listX;
                        }

                        MCObject.MCList copyList;

                        try {
                            copyList = (MCObject.MCList)listX.clone();
                        } catch (CloneNotSupportedException ex) {
                            ex.printStackTrace();
                            copyList = null;
                        }

                        if (copyList != null) {
                            listX = copyList;
                        }

                        addComplexToEach(listX.getItems(), y != null ? y.Number : null);
                        return listX;
                    }
                } else if (MCObject.isString(y)) {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                } else if (MCObject.isMatrix(y)) {
                    MCObject.MCMatrix matrixY = (MCObject.MCMatrix)y;
                    MCObject.MCMatrix copyMatrix;

                    try {
                        copyMatrix = (MCObject.MCMatrix)matrixY.clone();
                    } catch (CloneNotSupportedException ex) {
                        ex.printStackTrace();
                        copyMatrix = null;
                    }

                    if (copyMatrix != null) {
                        matrixY = copyMatrix;
                    }

                    // Scalar plus matrix: each element e becomes x + e, rounded part by part.
                    addScalarToEach(x != null ? x.Number : null, matrixY.getElements());
                    return matrixY;
                } else {
                    if (MCObject.isListLike(y)) {
                        MCObject.MCList listY = (MCObject.MCList)y;
                        MCObject.MCList copyList;

                        try {
                            copyList = (MCObject.MCList)listY.clone();
                        } catch (CloneNotSupportedException ex) {
                            ex.printStackTrace();
                            copyList = null;
                        }

                        if (copyList != null) {
                            listY = copyList;
                        }

                        // Scalar plus list: 5 + {1, 2} gives {6, 7}.
                        addScalarToEach(x != null ? x.Number : null, listY.getItems());
                        return listY;
                    }

                    Complex ax = x != null ? x.Number : null;
                    Complex ay = y != null ? y.Number : null;
                    // Fallback: nulls count as zero, so null + 2 gives 2.
                    return MCObject.ofComplex(new Complex(addRounded((ax != null ? ax : Complex.ZERO).getRealPart(), (ay != null ? ay : Complex.ZERO).getRealPart()), addRounded((ax != null ? ax : Complex.ZERO).getImaginaryPart(), (ay != null ? ay : Complex.ZERO).getImaginaryPart())));
                }
            }
        }
    }


    /**
     * Compares the real parts after applying MCObject.roundToPrecision to both, and returns 1 or
     * 0. A null operand, or one that fails isRealValue, gets a data type error. For example, 2 < 3
     * gives 1.
     */
    public static class LessThanScalar implements ScalarBinaryOp {
        @Override
        public MCObject apply(MCObject a, MCObject d) {
            if (a != null && d != null) {
                if (a.isRealValue() && d.isRealValue()) {
                    return MCObject.ofReal(MCObject.roundToPrecision(a.Number.getRealPart()) < MCObject.roundToPrecision(d.Number.getRealPart()) ? 1.0 : 0.0);
                } else {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }
        }
    }

    /**
     * Only the value is range-checked with fitsUnsignedInt. The shift count is truncated to an
     * int, and Java's long shift uses only its low six bits. 16 >> 2 gives 4, and -16 >> 2 gives
     * -4 because >> keeps the sign.
     */
    public static class ShiftRightScalar implements ScalarBinaryOp {
        @Override
        public MCObject apply(MCObject a, MCObject d) {
            if (a != null && d != null) {
                if (a.isRealValue() && d.isRealValue()) {
                    double dx = a.Number.getRealPart();
                    double dy = d.Number.getRealPart();
                    if (!MathOps.fitsUnsignedInt(dx)) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DOMAIN.getCode());
                    } else {
                        return MCObject.ofReal((long) dx >> (int)(long) dy);
                    }
                } else {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }
        }
    }

    /**
     * The value must pass fitsUnsignedInt, and the shift count must be at least 0 and below 32; 3
     * << 4 gives 48. The shift is done on a long, so 1 << 31 gives 2147483648 instead of wrapping
     * to a negative number.
     */
    public static class ShiftLeftScalar implements ScalarBinaryOp {
        @Override
        public MCObject apply(MCObject a, MCObject d) {
            if (a != null && d != null) {
                if (a.isRealValue() && d.isRealValue()) {
                    double dx = a.Number.getRealPart();
                    double dy = d.Number.getRealPart();
                    // A fractional count passes this check and is truncated, so a count of 2.7
                    // shifts by 2.
                    if (MathOps.fitsUnsignedInt(dx) && !(dy < 0.0) && !(32.0 <= dy)) {
                        return MCObject.ofReal((long)dx << (int)(long)dy);
                    } else {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DOMAIN.getCode());
                    }
                } else {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }
        }
    }

    /**
     * Both operands must pass fitsUnsignedInt and are truncated to longs before the operation, so
     * 12 xor 10 gives 6 and 12.9 is treated as 12.
     */
    public static class BitXorScalar implements ScalarBinaryOp {
        @Override
        public MCObject apply(MCObject a, MCObject d) {
            if (a != null && d != null) {
                if (a.isRealValue() && d.isRealValue()) {
                    double dx = a.Number.getRealPart();
                    double dy = d.Number.getRealPart();
                    if (MathOps.fitsUnsignedInt(dx) && MathOps.fitsUnsignedInt(dy)) {
                        return MCObject.ofReal((long) dy ^ (long) dx);
                    } else {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DOMAIN.getCode());
                    }
                } else {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }
        }
    }

    /**
     * Uses the same range rule as the xor class; 12 or 10 gives 14.
     */
    public static class BitOrScalar implements ScalarBinaryOp {
        @Override
        public MCObject apply(MCObject a, MCObject d) {
            if (a != null && d != null) {
                if (a.isRealValue() && d.isRealValue()) {
                    double dx = a.Number.getRealPart();
                    double dy = d.Number.getRealPart();
                    if (MathOps.fitsUnsignedInt(dx) && MathOps.fitsUnsignedInt(dy)) {
                        return MCObject.ofReal((long) dy | (long) dx);
                    } else {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DOMAIN.getCode());
                    }
                } else {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }
        }
    }

    /**
     * 12 and 10 gives 8. A negative operand keeps its 64-bit two's complement form, so -1 and 5
     * gives 5.
     */
    public static class BitAndScalar implements ScalarBinaryOp {
        @Override
        public MCObject apply(MCObject a, MCObject d) {
            if (a != null && d != null) {
                if (a.isRealValue() && d.isRealValue()) {
                    double dx = a.Number.getRealPart();
                    double dy = d.Number.getRealPart();
                    if (MathOps.fitsUnsignedInt(dx) && MathOps.fitsUnsignedInt(dy)) {
                        return MCObject.ofReal((long) dy & (long) dx);
                    } else {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DOMAIN.getCode());
                    }
                } else {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }
        }
    }

    /**
     * Accepts any operands that pass isReal, including complex ones, and calls
     * NumericSolver.divideComplex(a, d). A non-success code from that call becomes a status
     * object; otherwise its value is wrapped as a complex result.
     */
    public static class ComplexFunctionFScalar implements ScalarBinaryOp {
        @Override
        public MCObject apply(MCObject a, MCObject d) {
            if (a != null && d != null) {
                if (a.isReal() && d.isReal()) {
                    CalcResult.ComplexResult outcome = NumericSolver.divideComplex(a.Number, d.Number);
                    return outcome.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode() ? MCObject.ofStatus(outcome.getErrorCode()) : MCObject.ofComplex(outcome.getValue());
                } else {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }
        }
    }

    /**
     * Same structure, but around MathFunctions.root(first, second), with its error code passed
     * through as a status.
     */
    public static class ComplexFunctionDScalar implements ScalarBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            if (first != null && second != null) {
                if (first.isReal() && second.isReal()) {
                    CalcResult.ComplexResult outcome = MathFunctions.root(first.Number, second.Number);
                    return outcome.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode() ? MCObject.ofStatus(outcome.getErrorCode()) : MCObject.ofComplex(outcome.getValue());
                } else {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }
        }
    }

    /**
     * Same structure, but around MathFunctions.power(first, second). This is the per-element
     * function MatrixSolveOp uses for non-matrix inputs.
     */
    public static class ComplexFunctionWScalar implements ScalarBinaryOp {
        @Override
        public MCObject apply(MCObject first, MCObject second) {
            if (first != null && second != null) {
                if (first.isReal() && second.isReal()) {
                    CalcResult.ComplexResult outcome = MathFunctions.power(first.Number, second.Number);
                    return outcome.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode() ? MCObject.ofStatus(outcome.getErrorCode()) : MCObject.ofComplex(outcome.getValue());
                } else {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }
        }
    }

    /**
     * Uses the same rounding and type checks as the less-than class; 3 <= 3 gives 1.
     */
    public static class LessEqualScalar implements ScalarBinaryOp {
        @Override
        public MCObject apply(MCObject a, MCObject d) {
            if (a != null && d != null) {
                if (a.isRealValue() && d.isRealValue()) {
                    return MCObject.ofReal(MCObject.roundToPrecision(a.Number.getRealPart()) <= MCObject.roundToPrecision(d.Number.getRealPart()) ? 1.0 : 0.0);
                } else {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }
        }
    }

    /**
     * 2 >= 3 gives 0; a value that fails isRealValue gets a data type error instead of a
     * comparison.
     */
    public static class GreaterEqualScalar implements ScalarBinaryOp {
        @Override
        public MCObject apply(MCObject a, MCObject d) {
            if (a != null && d != null) {
                if (a.isRealValue() && d.isRealValue()) {
                    return MCObject.ofReal(MCObject.roundToPrecision(a.Number.getRealPart()) >= MCObject.roundToPrecision(d.Number.getRealPart()) ? 1.0 : 0.0);
                } else {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }
        }

    }

    /**
     * 4 > 3 gives 1.
     */
    public static class GreaterThanScalar implements ScalarBinaryOp {
        @Override
        public MCObject apply(MCObject a, MCObject d) {
            if (a != null && d != null) {
                if (a.isRealValue() && d.isRealValue()) {
                    return MCObject.ofReal(MCObject.roundToPrecision(a.Number.getRealPart()) > MCObject.roundToPrecision(d.Number.getRealPart()) ? 1.0 : 0.0);
                } else {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }
        }
    }

    /**
     * Returns 0 when both real parts are zero or both are nonzero, and 1 otherwise, so 5 xor 0
     * gives 1 and 5 xor 7 gives 0.
     */
    public static class LogicalXorScalar implements ScalarBinaryOp {
        @Override
        public MCObject apply(MCObject a, MCObject d) {
            if (a != null && d != null) {
                if (a.isRealValue() && d.isRealValue()) {
                    return Math.abs(a.Number.getRealPart()) == 0.0 && Math.abs(d.Number.getRealPart()) == 0.0 ? MCObject.ofReal(0.0) : (Math.abs(a.Number.getRealPart()) != 0.0 && Math.abs(d.Number.getRealPart()) != 0.0 ? MCObject.ofReal(0.0) : MCObject.ofReal(1.0));
                } else {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }
        }
    }

    /**
     * Gives 0 only when both real parts are zero; -2 or 0 gives 1, because the test uses the
     * absolute value.
     */
    public static class LogicalOrScalar implements ScalarBinaryOp {
        @Override
        public MCObject apply(MCObject a, MCObject d) {
            if (a != null && d != null) {
                if (a.isRealValue() && d.isRealValue()) {
                    return MCObject.ofReal(Math.abs(a.Number.getRealPart()) == 0.0 && Math.abs(d.Number.getRealPart()) == 0.0 ? 0.0 : 1.0);
                } else {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }
        }
    }

    /**
     * Gives 1 only when neither real part is zero, so 3 and 0 gives 0.
     */
    public static class LogicalAndScalar implements ScalarBinaryOp {
        @Override
        public MCObject apply(MCObject a, MCObject d) {
            if (a != null && d != null) {
                if (a.isRealValue() && d.isRealValue()) {
                    return MCObject.ofReal(Math.abs(a.Number.getRealPart()) == 0.0 || Math.abs(d.Number.getRealPart()) == 0.0 ? 0.0 : 1.0);
                } else {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }
        }
    }

    /**
     * Multiplies by -1 + 0i. Scalars are multiplied directly, and lists and matrices through
     * scaleEach on their clone, so {1, -2} becomes {-1, 2}. Strings get a data type error. A null
     * that reaches the fallback gives 0.
     */
    public static MCObject negate(MCObject expr) {
        if (expr != null && expr.isReal()) {
            return MCObject.ofComplex(expr.Number.multiplyComplex(new Complex(-1.0, 0.0)));
        } else if (MCObject.isString(expr)) {
            return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
        } else {
            boolean isList;
            if (MCObject.isLinkedObject(expr)) {
                isList = expr.isReal();
            } else {
                if (MCObject.isMatrix(expr)) {
                    MCObject.MCMatrix matrix = (MCObject.MCMatrix)expr;
                    MCObject.MCMatrix copy = null;

                    try {
                        copy = (MCObject.MCMatrix)matrix.clone();
                    } catch (CloneNotSupportedException ex) {
                        ex.printStackTrace();
                    }

                    if (copy != null) {
                        matrix = copy;
                    }

                    // Scaling by -1 cannot hit the divide-by-zero check, so the return code of
                    // scaleEach is not checked.
                    scaleEach(matrix.getElements(), new Complex(-1.0, 0.0));
                    return matrix;
                }
                isList = false;
            }

            MCObject.MCList list;
            if (MCObject.isListLike(expr) && !isList) {
                list = (MCObject.MCList)expr;
                MCObject.MCList copy = null;

                try {
                    copy = (MCObject.MCList)list.clone();
                } catch (CloneNotSupportedException ex) {
                    ex.printStackTrace();
                }

                if (copy != null) {
                    list = copy;
                }

                scaleEach(list.getItems(), new Complex(-1.0, 0.0));
                return list;
            } else {
                // Fallback for linked objects and other non-list kinds: the value is multiplied by
                // -1, and a null gives zero.
                return expr != null ? MCObject.ofComplex(expr.Number.multiplyComplex(new Complex(-1.0, 0.0))) : MCObject.ofComplex(new Complex(0.0, 0.0));
            }
        }
    }

    /**
     * Maps zero to 1 and any other purely real value to 0, for a scalar or for each item of a list
     * clone. Matrices, strings and values that fail isRealValue get a data type error.
     */
    public static MCObject logicalNot(MCObject expr) {
        if (expr != null && expr.isReal()) {
            if (!expr.isRealValue()) {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            } else {
                return expr.isZero() ? MCObject.ofReal(1.0) : MCObject.ofReal(0.0);
            }
        } else if (MCObject.isString(expr)) {
            return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
        } else {
            boolean isList;
            if (MCObject.isLinkedObject(expr)) {
                isList = expr.isReal();
            } else {
                if (MCObject.isMatrix(expr)) {
                    return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                }
                isList = false;
            }

            MCObject.MCList list;
            Iterator<MCObject> iterator;
            if (MCObject.isListLike(expr) && !isList) {
                list = (MCObject.MCList)expr;
                MCObject.MCList copy = null;

                try {
                    copy = (MCObject.MCList)list.clone();
                } catch (CloneNotSupportedException ex) {
                    ex.printStackTrace();
                }

                if (copy != null) {
                    list = copy;
                }

                ArrayList<MCObject> items = list.getItems();
                iterator = items.iterator();

                while(iterator.hasNext()) {
                    MCObject item = iterator.next();
                    // Items are checked one at a time, so a bad item part way through returns the
                    // status after earlier items in the working list have already been flipped.
                    if (!item.isRealValue()) {
                        return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    }

                    if (item.isZero()) {
                        item.setNumber(new Complex(1.0, 0.0));
                    } else {
                        item.setNumber(new Complex(0.0, 0.0));
                    }
                }

                return list;
            } else if (expr != null && expr.isRealValue()) {
                return expr.isZero() ? MCObject.ofReal(1.0) : MCObject.ofReal(0.0);
            } else {
                return MCObject.ofStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            }
        }
    }

}
