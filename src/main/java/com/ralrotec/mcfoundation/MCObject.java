/*
 * Models calculator values as one class hierarchy: a base object holding a complex number and an
 * integer status code, plus nested list, string, dictionary, matrix, linked-reference and
 * bound-variable kinds. Static factories build values, and a status other than success marks an
 * error whose number is NaN; predicates such as isReal and isListLike classify values, and the
 * compare and format helpers round to 14 significant digits and trim trailing zeros. Element and
 * dimension edits on lists and matrices go through linked objects: a getter returns a linked
 * object tied to its parent by a weak reference and a callback, and applyValue on it writes the
 * new value back through that callback. Custom writeObject/readObject pairs store only numbers,
 * status and container contents, and each reader reads in the same order its writer wrote.
 */
package com.ralrotec.mcfoundation;

import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.Complex;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

/**
 * MCObject: Base class for all calculator-domain values
 * (numbers, lists, matrices, etc.) and groups them under a
 * common data model and status code.
 */
public class MCObject extends MCBase implements Cloneable, Serializable {
    /** Current complex value (real + imaginary). */
    public Complex Number;

    /** Status code (success or an error code). */
    public int Status;

    /**
     * Default constructor: initializes the value to zero
     * and sets {@link #Status} to success.
     */
    public MCObject() {
        // Every instance starts as a successful zero; the list, string and matrix subclasses
        // replace Number with NaN right after this constructor runs.
        this.Number = Complex.ZERO;
        this.Status = ErrorCondition.TI_SUCCESS.getCode();
    }

    /**
     * Class method: Create an object from real and imaginary parts
     *
     * @param re Real part
     * @param im Imaginary part
     * @return New instance
     */
    public static MCObject fromParts(double re, double im) {
        // Delegates to newComplex, so a negative zero in either part is stored as positive zero.
        return newComplex(re, im);
    }

    /**
     * Class method: Create a real-valued object
     *
     * @param re Real part
     * @return New instance
     */
    public static MCObject fromReal(double re) {
        // Same as ofReal: the imaginary part is 0 and a negative zero real part is normalized.
        return ofReal(re);
    }

    /**
     * Class method: Create a status/error object from a status value
     *
     * @param status Status value
     * @return New instance
     */
    public static MCObject fromStatus(int status) {
        // The result carries NaN as its number, so isReal, isRealValue and isInteger all report
        // false for it even when the success code is passed.
        return ofStatus(status);
    }

    /**
     * Class method: Create an error object from a known code
     *
     * @param code Error code
     * @return New instance
     */
    public static MCObject fromError(ErrorCondition code) {
        // Produces the same object as ofError(code); code must be non-null because getCode is
        // called on it.
        return ofStatus(code.getCode());
    }

    /**
     * Class method: Create a string object from a string value
     *
     * @param stringValue String value
     * @return New instance
     */
    public static MCObject fromString(String stringValue) {
        // The string is stored as given; a null argument stays null, and MCString's memorySize and
        // isZeroOrError treat null as empty.
        return new MCObject.MCString(stringValue);
    }

    /**
     * Class method: Create an object from a real value
     *
     * @param doubleValue Source value
     * @return New instance
     */
    public static MCObject fromDouble(double doubleValue) {
        // Identical to fromReal; both go through ofReal.
        return ofReal(doubleValue);
    }

    /**
     * Helper: Check if the given object is list-like
     * (a list, or a linked object that does not hold a number).
     *
     * @param obj Object to check
     * @return true if list-like
     */
    public static boolean isListLike(MCObject obj) {
        // A null object belongs to no kind, so each static is* helper here returns false for it.
        if (obj == null) return false;
        boolean result = false;
        // A linked object is list-like only while it is not holding a number: its isReal is false
        // because Number has a NaN part, yet its status is success; a linked object carrying an
        // error status is not list-like.
        if (obj instanceof MCObject.MCLinkedObject) {
            result = !obj.isReal() && obj.Status == ErrorCondition.TI_SUCCESS.getCode();
        }
        // Any other MCList counts regardless of its status; the linked-object exclusion keeps this
        // line from overriding the rule above, since MCLinkedObject extends MCList.
        result = result || (obj instanceof MCObject.MCList && !(obj instanceof MCObject.MCLinkedObject));
        return  result;
    }

    /**
     * Helper: Check if the given object is a matrix
     *
     * @param obj Object to check
     * @return true if matrix-like
     */
    public static boolean isMatrix(MCObject obj) {
        // Exact subclass test; the dimension link of a matrix is a linked object, not a matrix, so
        // it fails here.
        if (obj == null) return false;
        return obj instanceof MCObject.MCMatrix;
    }

    /**
     * Helper: Check if the given object is a string
     */
    public static boolean isString(MCObject obj) {
        if (obj == null) return false;
        return obj instanceof MCObject.MCString;
    }

    /** Helper: Check if the given object holds a plain or linked number (see {@link #isNumber()}). */
    public static boolean isNumberObject(MCObject obj) {
        if (obj == null) return false;
        return obj.isNumber();
    }

    /** Helper: Check if the given object is a dictionary. */
    public static boolean isDictionary(MCObject obj) {
        if (obj == null) return false;
        return obj instanceof MCObject.MCDictionary;
    }

    /**
     * Helper: Check if the given object is a linked object
     *
     * @param obj Object to check
     * @return true if linked object
     */
    public static boolean isLinkedObject(MCObject obj) {
        if (obj == null) return false;
        return obj instanceof MCObject.MCLinkedObject;
    }

    /**
     * Helper: Check if both objects belong to the same kind bucket
     * (real, string, list-like, matrix).
     *
     * @param lhs Left hand side value
     * @param rhs Right hand side value
     * @return true if both objects are in the same bucket
     */
    public static boolean isSameKind(MCObject lhs, MCObject rhs) {
        if (lhs == null || rhs == null) return false;

        // Order matters: two numbers with zero imaginary parts match first, then any two
        // successful non-NaN numbers, so a real and a complex value still count as the same kind.
        // Dictionaries fit no bucket and always yield false.
        if (lhs.isRealValue() && rhs.isRealValue()) return true;
        if (lhs.isReal() && rhs.isReal()) return true;
        if (isString(lhs) && isString(rhs)) return true;
        if (isListLike(lhs) && isListLike(rhs)) return true;
        if (isMatrix(lhs) && isMatrix(rhs)) return true;

        return false;
    }

    /**
     * Class method: Create an object from a real value
     *
     * @param val Source value
     * @return New instance
     */
    public static MCObject wrapDouble(double val) {
        // Alias of fromDouble.
        return MCObject.fromDouble(val);
    }

    /**
     * Helper: Compare two complex values by rounded textual
     * representation stability check.
     *
     * @param lhs Left hand side value
     * @param rhs Right hand side value
     * @return Comparison result
     */
    public static MCObjectComparison compareComplex(Complex lhs, Complex rhs) {
        // A null on either side is never equal or ordered.
        if (lhs == null || rhs == null) return MCObjectComparison.MCObjectDifferent;

        // Both parts are rounded to 14 significant digits first, so tiny floating error is
        // ignored: 0.1+0.2 gives 0.30000000000000004, which formats as 3.0000000000000E-01 and
        // parses back to 0.3, making it equal to 0.3.
        Complex rlhs = MCObject.roundComplex(lhs);
        Complex rrhs = MCObject.roundComplex(rhs);
        if (rlhs.equals(rrhs)) return MCObjectComparison.MCObjectEqual;

        // Only purely real values can be ordered; the test uses the unrounded imaginary parts, and
        // compareDoubles rounds the real parts again before ordering them. Any unequal pair with a
        // non-zero imaginary part is just Different.
        if (lhs.getImaginary() == 0.0 && rhs.getImaginary() == 0.0) {
            return MCObject.compareDoubles(lhs.getReal(), rhs.getReal());
        }

        return MCObjectComparison.MCObjectDifferent;
    }

    /**
     * Helper: Compare two double values with rounding
     *
     * @param lhs Left hand side value
     * @param rhs Right hand side value
     * @return Comparison result
     */
    public static MCObjectComparison compareDoubles(double lhs, double rhs) {
        // NaN on either side is Different, never Equal, so an error value's NaN number never
        // matches anything through this path.
        if (Double.isNaN(lhs) || Double.isNaN(rhs)) return MCObjectComparison.MCObjectDifferent;

        double rlhs = MCObject.roundToPrecision(lhs);
        double rrhs = MCObject.roundToPrecision(rhs);

        // Equality is checked on the rounded values: 1.00000000000001 and 1.0 both round to
        // 1.0000000000000E+00 and compare Equal.
        if (rlhs == rrhs) return MCObjectComparison.MCObjectEqual;

        if (rlhs> rrhs) return MCObjectComparison.MCObjectGreat;

        return MCObjectComparison.MCObjectLess;
    }

    /**
     * Helper: Compare two lists element by element
     *
     * @param lhs Left-hand-side list
     * @param rhs Right-hand-side list
     * @return Comparison result
     */
    public static MCObjectComparison compareLists(ArrayList<MCObject> lhs, ArrayList<MCObject> rhs) {
        // Identical references, including both being null, are Equal before any null check.
        if (lhs == rhs) return  MCObjectComparison.MCObjectEqual;
        if (lhs == null || rhs == null) return MCObjectComparison.MCObjectDifferent;

        // Lists of different length are Different; no ordering is derived from size or from the
        // elements.
        if (lhs.size() != rhs.size()) return MCObjectComparison.MCObjectDifferent;

        for (int i  = 0; i < lhs.size(); i++) {
            // Each element is compared with the left element's own compareTo, so the rules of its
            // runtime type apply; any result other than Equal, including Less or Great, makes the
            // lists Different.
            MCObjectComparison cmp = lhs.get(i).compareTo(rhs.get(i));
            if (cmp != MCObjectComparison.MCObjectEqual) return MCObjectComparison.MCObjectDifferent;
        }

        return MCObjectComparison.MCObjectEqual;
    }

    /**
     * Helper: Round real value to 13 decimal places in scientific notation
     *
     * @param value Value to round
     * @return Rounded value, or the input if it cannot be parsed back
     */
    public static double roundToPrecision(double value) {
        // %.13E writes one leading digit and 13 decimals, that is 14 significant digits, with a US
        // decimal point so parseDouble can read it back under any default locale; for example 2/3
        // becomes 6.6666666666667E-01.
        String string = String.format(Locale.US, "%.13E", value);
        try {
            // If parsing fails, the catch leaves value at its original, unrounded input.
            value = Double.parseDouble(string);
        } catch (NumberFormatException e) {
        }
        return value;
    }

    /**
     * Helper: Round both parts of a complex value to 13 decimal places in scientific notation
     *
     * @param value Value to round
     * @return Rounded value, or the input if it cannot be parsed back
     */
    public static Complex roundComplex(Complex value) {
        if (value == null) return null;
        // Each part is rounded the same way as in roundToPrecision; if either part fails to parse,
        // the whole original value is returned unchanged.
        String sRe = String.format(Locale.US, "%.13E", value.getReal());
        String sIm = String.format(Locale.US, "%.13E", value.getImaginary());
        try {
            double re = Double.parseDouble(sRe);
            double im = Double.parseDouble(sIm);
            return new Complex(re, im);
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * Create object from real/imaginary parts
     *
     * @param re Real part
     * @param im Imaginary part
     * @return New instance
     */
    public static MCObject newComplex(double re, double im) {
        // Starts from a successful zero object and replaces only its number, so the status stays
        // success.
        MCObject mco = new MCObject();
        // -0.0 == 0.0 is true in Java, so this maps both zeros to +0.0 and leaves every other
        // value untouched, which keeps a negative zero from reaching Number.
        re = (re == -0.0 ? 0.0 : re);
        im = (im == -0.0 ? 0.0 : im);
        mco.Number = new Complex(re, im);
        return mco;
    }

    /**
     * Copies the given value into a new successful object; null yields a real zero. Only the real
     * part's zero is normalized: abs(-0.0) is 0.0, so a negative-zero real part becomes +0.0,
     * while the imaginary part is kept exactly, sign included.
     */
    public static MCObject ofComplex(Complex value) {
        if (value == null) return MCObject.fromDouble(0.0);
        MCObject mco = new MCObject();
        if (Math.abs(value.getReal()) == 0.0) mco.Number = new Complex(0.0, value.getImaginary());
        else mco.Number = new Complex(value);
        return mco;
    }

    /**
     * Alias of ofComplex.
     */
    public static MCObject wrapComplex(Complex val) {
        return MCObject.ofComplex(val);
    }

    /**
     * Create real-valued object
     *
     * @param val Source real
     * @return New instance
     */
    public static MCObject ofReal(double val) {
        // Normalizes negative zero as newComplex does; the imaginary part is 0.0.
        MCObject mco = new MCObject();
        val = (val == -0.0 ? 0.0 : val);
        mco.Number = new Complex(val, 0.0);
        return mco;
    }

    /**
     * Create error object from a status code
     *
     * @param status Status code
     * @return New instance
     */
    public static MCObject ofStatus(int status) {
        MCObject mco = new MCObject();
        // Number is set to NaN alongside the code, so numeric checks such as isReal fail even if
        // the success code is passed in.
        mco.Number = Complex.NAN;
        mco.Status = status;
        return mco;
    }

    /**
     * Create error object from an {@link ErrorCondition}
     *
     * @param error Error condition
     * @return New instance
     */
    public static MCObject ofError(ErrorCondition error) {
        // Gives the same result as ofStatus(error.getCode()).
        MCObject mco = new MCObject();
        mco.Number = Complex.NAN;
        mco.Status = error.getCode();
        return mco;
    }

    /** Format a double in plain mode with given digit budget. */
    public static String formatNumber(double number, int digits) {
        // An installed formatter replaces this whole routine, including the zero trimming below;
        // because the field is static, it affects every instance.
        if (MCObject.numberFormatter != null) {
            return numberFormatter.format(number, digits);
        }
        // %.<digits>G picks fixed or scientific notation by itself, in uppercase, and treats
        // digits as significant digits; for example 1.5 with 5 digits gives 1.5000 and 1e20 gives
        // 1.0000E+20.
        String pattern = "%." + String.format(Locale.US, "%d", digits) + "G";
        String ret = String.format(Locale.US, pattern, number);
        // NaN and infinity are returned as formatted, since they have no digits to trim.
        if (Double.isNaN(number) || Double.isInfinite(number))
            return ret;
        int len = ret.length();
        if (ret.length() <= 0) return ret;
        int dot = -1;
        int E = -1;
        // Records where the decimal point and the exponent marker sit; E stays -1 when the text is
        // in fixed notation.
        for (int i = 0; i < len; i++) {
            switch (ret.charAt(i)) {
                case '.' : dot = i; break;
                case 'E' : E = i; break;
                default: break;
            }
        }
        // Text with no decimal point has no fractional zeros, so it is returned as is; when there
        // is no exponent, the mantissa is taken to run to the end of the string.
        if (dot < 0) return ret;
        if (E < 0) E = ret.length();
        // strip trailing zeros (and a bare decimal point) before the exponent
        for (int i = E - 1; i >= 0; i--) {
            // Tracing 1.5000: the three zeros are skipped and the 5 cuts the text to 1.5. Tracing
            // 1.0000E+20: all four zeros are skipped, the point is dropped and E+20 is reattached,
            // giving 1E+20.
            char ch = ret.charAt(i);
            switch (ch) {
                case '0': break;
                case '.': {
                    return ret.substring(0, i) + ret.substring(E, len);
                }
                default: {
                    return ret.substring(0, i + 1) + ret.substring(E, len);
                }
            }
        }
        return ret;
    }

    /** Format plain (debug/serialization): numeric when OK, ERR code otherwise. */
    public String formatPlain() {
        // Successful values use 5 significant digits; for 2-3i the real part formats as 2.0000 and
        // trims to 2, and the imaginary magnitude 3 likewise, giving 2-3i. Any other status gives
        // ERR followed by the code number.
        if (Status == ErrorCondition.TI_SUCCESS.getCode()) {
            if (this.Number.getImaginaryPart() == 0.0) {
                return formatNumber(this.Number.getRealPart(), 5);
            } else if (this.Number.getImaginaryPart() >= 0.0) {
                // A zero imaginary part, including -0.0, was handled above, so this branch takes
                // positive imaginary parts and the next one prints negative ones with a minus sign
                // and their absolute value.
                return String.format("%s+%si", formatNumber(this.Number.getRealPart(),5), formatNumber(this.Number.getImaginaryPart(),5));
            } else {
                return String.format("%s-%si", formatNumber(this.Number.getRealPart(),5), formatNumber(Math.abs(this.Number.getImaginaryPart()),5));
            }
        }
        return String.format(Locale.US, "ERR%d", Status);
    }

    /** Format for display: value with 13 digits and compact exponent, or the error message. */
    public String formatDisplay() {
        // Uses 13 significant digits, then compacts the exponent: for |x| >= 1, E+ and a leading
        // exponent zero are dropped (1.5E+15 becomes 1.5E15), and for 0 < |x| < 1 only E-0 is
        // shortened (1E-05 becomes 1E-5). Zero matches neither branch and trims to 0.
        if (Status == ErrorCondition.TI_SUCCESS.getCode()) {
            String ret = "";
            if (this.Number.getImaginaryPart() == 0.0) {
                ret = formatNumber(this.Number.getRealPart(),13);
                if (Math.abs(this.Number.getRealPart()) >= 1.0) {
                    ret = ret.replace("E+", "E").replace("E0", "E");
                }
                else if (0 < Math.abs(this.Number.getRealPart()) && Math.abs(this.Number.getRealPart()) < 1.0)
                    ret = ret.replace("E-0", "E-");
            }
            else {
                // Complex values format both parts at 13 digits and apply all three exponent
                // replacements to the combined text, whatever the magnitude.
                if (this.Number.getImaginaryPart() >= 0.0)
                    ret = String.format("%s+%si", formatNumber(this.Number.getRealPart(),13), formatNumber(this.Number.getImaginaryPart(),13));
                else
                    ret = String.format("%s-%si", formatNumber(this.Number.getRealPart(),13), formatNumber(Math.abs(this.Number.getImaginaryPart()),13));
                ret = ret.replace("E+", "E").replace("E0", "E").replace("E-0", "E-");
            }
            return ret;
        }
        else return MCObject.errorMessage(ErrorCondition.fromCode(Status));
    }

    /** Long display format; same as {@link #formatDisplay()} for plain values. */
    public String formatLong() {
        // Plain numbers have no longer form; the list and matrix kinds override this to add size
        // information.
        return formatDisplay();
    }

    /**
     * Error translation table: code → message.
     *
     * @param errorCondition Error condition code
     * @return Error message
     */
    public static String errorMessage(ErrorCondition errorCondition) {
        // Null and success both map to an empty string, not to a message.
        String result = "";
        if (errorCondition != null && errorCondition != ErrorCondition.TI_SUCCESS) {
            switch (errorCondition) {
                case TI_ERROR_ARCHIED:
                    result = "ARCHIED ERROR";
                    break;
                case TI_ERROR_ARCHIED_FULL:
                    result = "ARCHIED FULL ERROR";
                    break;
                case TI_ERROR_ARGUMENT:
                    result = "ARGUMENT ERROR";
                    break;
                case TI_ERROR_BAD_ADDRESS:
                    result = "BAD ADDRESS";
                    break;
                case TI_ERROR_BAD_GUESS:
                    result = "BAD GUESS";
                    break;
                case TI_ERROR_BOUND:
                    result = "BOUND ERROR";
                    break;
                case TI_ERROR_BREAK:
                    result = "BREAK";
                    break;
                case TI_ERROR_DATA_TYPE:
                    result = "DATA TYPE ERROR";
                    break;
                case TI_ERROR_DATE:
                    result = "DATE ERROR";
                    break;
                case TI_ERROR_DIM_MISMATCH:
                    result = "DIM MISMATCH";
                    break;
                case TI_ERROR_DIVIDE_BY_0:
                    result = "DIVIDE BY 0";
                    break;
                case TI_ERROR_DOMAIN:
                    result = "DOMAIN";
                    break;
                case TI_ERROR_DUPLICATE:
                    result = "DUPLICATE";
                    break;
                case TI_ERROR_EXPIRED:
                    result = "EXPIRED";
                    break;
                case TI_ERROR_ID_NOT_FOUND:
                    result = "ID NOT FOUND";
                    break;
                case TI_ERROR_ILLEGAL_NEST:
                    result = "ILLEGAL NEST";
                    break;
                case TI_ERROR_INCREMENT:
                    result = "INCREMENT ERROR";
                    break;
                case TI_ERROR_INVALID:
                    result = "INVALID";
                    break;
                case TI_ERROR_INVALID_DIM:
                    result = "INVALID DIM";
                    break;
                case TI_ERROR_INTERATIONS:
                    result = "INTERATIONS";
                    break;
                case TI_ERROR_LABEL:
                    result = "LABEL ERROR";
                    break;
                case TI_ERROR_MEMORY:
                    result = "MEMORY ERROR";
                    break;
                case TI_ERROR_MODE:
                    result = "MODE ERROR";
                    break;
                case TI_ERROR_NONREAL_ANS:
                    result = "NONREAL ANS";
                    break;
                case TI_ERROR_OVERFLOW:
                    result = "OVERFLOW";
                    break;
                case TI_ERROR_SINGULAR_MAT:
                    result = "SINGULAR MAT";
                    break;
                case TI_ERROR_SINGULARITY:
                    result = "SINGULARITY";
                    break;
                case TI_ERROR_STAT:
                    result = "STAT ERROR";
                    break;
                case TI_ERROR_STAT_PLOT:
                    result = "STAT PLOT ERROR";
                    break;
                case TI_ERROR_SYNTAX:
                    result = "SYNTAX ERROR";
                    break;
                case TI_ERROR_TOL_NOT_MET:
                    result = "TOL NOT MET";
                    break;
                case TI_ERROR_UNDEFINED:
                    result = "UNDEFINED";
                    break;
                case TI_ERROR_VALIDATION:
                    result = "VALIDATION ERROR";
                    break;
                case TI_ERROR_VARIABLE:
                    result = "VARIABLE ERROR";
                    break;
                case TI_ERROR_VERSION:
                    // Text installed in the static versionErrorText field, when non-null, replaces
                    // the default VERSION message for all instances.
                    result = versionErrorText != null ? versionErrorText : "VERSION";
                    break;
                case TI_ERROR_WINDOW_RANGE:
                    result = "WINDOW RANGE ERROR";
                    break;
                case TI_ERROR_ZOOM:
                    result = "ZOOM ERROR";
                    break;
                case TI_ERROR_NO_SIGN_CHNG:
                    result = "NO SIGN CHANGE";
                    break;
                case TI_ERROR_OTHER:
                    result = "UNKNOWN ERROR";
                    break;
                // Constants not named above leave result empty, and the check after the switch
                // turns that into UNKNOWN ERROR, so every error condition yields some text.
                default:
                    break;
            }
            if (result.length() <= 0) result = "UNKNOWN ERROR";
        }
        return result;
    }

    /** Format with remaining width constraint for UI cells. */
    public String formatWidth(int remainingWidth) {
        // Errors, and anything that is not a successful non-NaN number, skip width fitting and use
        // formatDisplay; through their isReal overrides this includes every list, string, matrix
        // and dictionary.
        if (Status != ErrorCondition.TI_SUCCESS.getCode()) return formatDisplay();
        if (!isReal()) return formatDisplay();
        // A width below 1 is treated as 1.
        int digitCount = Math.max(remainingWidth, 1);
        if (this.Number.getImaginaryPart() == 0.0) {
            int maxLoopCount = 12;
            // If the first try is too long, each retry shrinks the precision by the latest
            // overshoot plus the attempt number. For width 6 and 3.14159265358979: precision 6
            // gives 3.14159 (7 chars), so the retry uses 6 - 1 - 0 = 5 and gets 3.1416, which
            // fits.
            String result = formatWithPrecision(digitCount);
            if (result.length() > digitCount) {
                // The loop stops after 12 tries, or once the computed precision drops below zero,
                // returning the last text it produced even if that is still longer than the width.
                for (int i = 0; i < maxLoopCount; i++) {
                    result = formatWithPrecision(digitCount - (result.length() - digitCount) - i);
                    if (result.length() <= digitCount) return result;
                    else if (digitCount - (result.length() - digitCount) - i < 0)
                        return result;
                }
            }
            return result;
        }
        else {
            int maxLoopCount = 12;
            // Complex values use the same shrinking loop; formatWithPrecision splits the precision
            // between the two parts.
            String result = formatWithPrecision(digitCount);
            if (result.length() > digitCount) {
                for (int i = 0; i < maxLoopCount; i++) {
                    result = formatWithPrecision(digitCount - (result.length() - digitCount) - i);
                    if (result.length() <= digitCount) return result;
                    else if (digitCount - (result.length() - digitCount) - i < 0)
                        return result;
                }
            }
            return result;
        }
    }

    /** Internal precision-based formatter used by {@link #formatWidth(int)}. */
    protected String formatWithPrecision(int digits) {
        // Mirrors formatDisplay but with a caller-chosen precision of at least 1.
        if (Status != ErrorCondition.TI_SUCCESS.getCode()) return formatDisplay();
        if (!isReal()) return formatDisplay();
        int digit = Math.max(digits, 1);
        String ret = "";
        if (this.Number.getImaginaryPart() == 0.0) {
            ret = formatNumber(this.Number.getRealPart(),digit);
            if (Math.abs(this.Number.getRealPart()) >= 1.0) {
                ret = ret.replace("E+", "E").replace("E0", "E");
            }
            else if (0 < Math.abs(this.Number.getRealPart()) && Math.abs(this.Number.getRealPart()) < 1.0)
                ret = ret.replace("E-0", "E-");
        }
        else {
            // Each part gets half the precision, rounded down; with precision 1 that is 0, which
            // %G treats as one significant digit.
            int digitsEach = Math.max(digit / 2, 0);
            if (this.Number.getImaginaryPart() >= 0.0)
                ret = String.format("%s+%si", formatNumber(this.Number.getRealPart(),digitsEach), formatNumber(this.Number.getImaginaryPart(),digitsEach));
            else
                ret = String.format("%s-%si", formatNumber(this.Number.getRealPart(),digitsEach), formatNumber(Math.abs(this.Number.getImaginaryPart()),digitsEach));
            ret = ret.replace("E+", "E").replace("E0", "E").replace("E-0", "E-");
        }
        return ret;
    }

    // custom real/imaginary clone
    @Override
    public MCObject clone() throws CloneNotSupportedException {
        // super.clone copies every field shallowly, and the number is then replaced by a fresh
        // Complex copy. setNumber is virtual, so for an MCCoreVar this copy is also pushed to its
        // Target accessor.
        MCObject clonedObj = (MCObject) super.clone();
        clonedObj.setNumber(new Complex(this.Number));
        clonedObj.Status = this.Status;
        return clonedObj;
    }

    // size estimate
    public int memorySize() {
        // Fixed estimate for a single number; the container kinds override it with size-dependent
        // values.
        return 16;
    }

    // helpers
    /** @return true if exactly an integer value (imaginary == 0). */
    public boolean isInteger() {
        if (Status != ErrorCondition.TI_SUCCESS.getCode()) return false;
        if (Math.abs(this.Number.getImaginaryPart()) != 0.0) return false;
        if (Double.isNaN(this.Number.getRealPart())) return false;
        // Casting to long truncates toward zero and saturates, so 2.5 fails (2 != 2.5), and so do
        // infinity and 1e19, whose cast comes back as about 9.22e18.
        if (this.Number.getRealPart() != (long) this.Number.getRealPart()) return false;
        return true;
    }

    /** @return true for a plain or linked number, false for a list, matrix, string or dictionary. */
    public boolean isNumber() {
        // Defined by exclusion, so plain objects, MCCoreVar and linked objects holding a number
        // all count, and an error object counts too because status is not checked.
        return !isListLike(this) && !isMatrix(this) && !isString(this) && !isDictionary(this);
    }

    /** @return true if success and neither part is NaN. */
    public boolean isReal() {
        // Despite the name this accepts complex values: only the status and NaN parts are checked,
        // so 1+2i passes here while a NaN-valued error or container does not.
        if (Status != ErrorCondition.TI_SUCCESS.getCode()) return false;
        if (Double.isNaN(this.Number.getRealPart()) || Double.isNaN(this.Number.getImaginaryPart())) return false;
        return true;
    }

    /** @return true if imaginary part is 0 and real part not NaN. */
    public boolean isRealValue() {
        // The stricter test: the imaginary part must be exactly zero, either +0.0 or -0.0.
        if (Status != ErrorCondition.TI_SUCCESS.getCode()) return false;
        if (Math.abs(this.Number.getImaginaryPart()) != 0.0) return false;
        if (Double.isNaN(this.Number.getRealPart())) return false;
        return true;
    }

    /** @return true if success and real+imaginary == 0. */
    public boolean isZero() {
        // Both parts must be exactly zero; NaN parts fail, and an error is never zero.
        if (Status != ErrorCondition.TI_SUCCESS.getCode()) return false;
        if (Math.abs(this.Number.getRealPart()) != 0.0) return false;
        if (Math.abs(this.Number.getImaginaryPart()) != 0.0) return false;
        return true;
    }

    /** @return true if any error exists or value is zero. */
    public boolean isZeroOrError() {
        // Unlike isZero, any non-success status returns true; NaN parts with a success status
        // count as non-zero, since NaN != 0.0.
        if (this.Status != ErrorCondition.TI_SUCCESS.getCode()) return true;
        if (this.Number.getRealPart() != 0.0) return false;
        if (this.Number.getImaginaryPart() != 0.0) return false;
        return true;
    }

    /**
     * Compare current object with another.
     *
     * @param mco Compare with
     * @return {@link MCObjectComparison} value
     */
    public MCObjectComparison compareTo(MCObject mco) {
        // The left object decides how the comparison works, and this base version compares numbers
        // only. Both branches read the other object's Number field and use compareComplex, so any
        // subclass on the right is compared by whatever number it holds.
        if (mco == null) return MCObjectComparison.MCObjectDifferent;
        MCObjectComparison cmp = MCObjectComparison.MCObjectDifferent;
        if (mco instanceof MCLinkedObject) {
            MCObject m = (MCObject)mco;
            cmp = MCObject.compareComplex(this.Number, m.Number);
        }
        else if (mco instanceof MCObject) {
            MCObject m = (MCObject)mco;
            cmp = MCObject.compareComplex(this.Number, m.Number);
        }
        return cmp;
    }

    /** Error status. */
    public ErrorCondition getErrorCondition() {
        // Converts the stored integer code back to an ErrorCondition through fromCode.
        return ErrorCondition.fromCode(Status);
    }

    public Complex getNumber() {
        return this.Number;
    }

    /**
     * Static hook read by formatNumber; while it is null, the built-in %G formatting with
     * trailing-zero trimming is used.
     */
    public static NumberFormatter numberFormatter;

    @FunctionalInterface
    public interface NumberFormatter {
        String format(double value, int digits);
    }

    public Complex getComplex() {
        return getNumber();
    }

    public void setNumber(Complex comp) {
        // Stores the reference as given; clone and setElementAt pass a new Complex here to keep
        // the objects independent.
        this.Number = comp;
    }

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        // Writes the status, then the real part, then the imaginary part; readObject reads them
        // back in exactly this order, so the two must change together.
        out.writeInt(this.Status);
        Complex n = this.Number;
        out.writeDouble(n.getRealPart());
        out.writeDouble(n.getImaginaryPart());
    }

    /**
     * Constructors of this serializable class do not run during deserialization, so Status and
     * Number come only from the stream. After an IOException, Number is NaN and Status is an
     * error code.
     */
    private void readObject(java.io.ObjectInputStream in) {
        try {
            this.Status = in.readInt();
            double re = in.readDouble();
            double im = in.readDouble();
            this.setNumber(new Complex(re, im));
        } catch (IOException ignored) {
            this.Number = Complex.NAN;
            this.Status = ErrorCondition.TI_ERROR_OTHER.getCode();
        }
    }

    /**
     * Optional static override for the VERSION text in errorMessage.
     */
    public static String versionErrorText;

    /**
     * Read/write access to a complex value held elsewhere; MCCoreVar uses it as its Target to pull
     * and push its number.
     */
    public interface ValueAccessor {
        void set(Complex value);

        Complex get();
    }

    /**
     * List-like object
     */
    public static class MCList extends MCObject {
        /**
         * Number is NaN so the list itself is never a number; the contents live only in _List.
         */
        public MCList() {
            super();
            this.Number = Complex.NAN;
            this._List = new ArrayList<>();
        }

        public MCList(int capacity) {
            super();
            this.Number = Complex.NAN;
            this._List = new ArrayList<>(capacity);
        }

        /**
         * Each item is cast to MCObject, so a non-MCObject argument throws ClassCastException;
         * items are stored by reference, not copied.
         */
        public MCList(Object... items) {
            super();
            this.Number = Complex.NAN;
            this._List = new ArrayList<>(items.length);
            for (int i = 0; i < items.length; i++) {
                this._List.add((MCObject) items[i]);
            }
        }

        /**
         * Forced false so every list is treated as non-numeric by the base helpers whatever its
         * Number holds; MCLinkedObject restores the base check.
         */
        @Override
        public boolean isReal() {
            return false;
        }

        @Override
        public boolean isRealValue() {
            return false;
        }

        public String formatPlain() {
            if (Status == ErrorCondition.TI_SUCCESS.getCode()) {
                // Builds {a,b,c} from each element's formatPlain and attaches the closing brace to
                // the last element, so elements 1 and 2.5 give {1,2.5}; an empty list becomes {}
                // through the size check below.
                String result = "{";
                int z = 0;
                for (MCObject mco : _List) {
                    if (z == _List.size()- 1)
                        result += String.format("%s}", mco.formatPlain());
                    else
                        result += String.format("%s,", mco.formatPlain());
                    z++;
                }
                if (_List.size() == 0) result += "}";
                return result;
            }
            else return String.format(Locale.US, "ERR%d", Status);
        }

        public String formatDisplay() {
            if (Status == ErrorCondition.TI_SUCCESS.getCode()) {
                // Same layout as formatPlain but with each element's formatDisplay, so nested
                // errors show their messages rather than ERR codes.
                String result = "{";
                int z = 0;
                for (MCObject mco : _List) {
                    if (z == _List.size()-1) {
                        result += String.format("%s}", mco.formatDisplay());
                    }
                    else {
                        result += String.format("%s,", mco.formatDisplay());
                    }
                    z++;
                }
                if (_List.size() > 0) {
                }
                else {
                    result += "}";
                }
                return result;
            }
            else return MCObject.errorMessage(ErrorCondition.fromCode(Status));
        }

        public String formatLong() {
            if (Status == ErrorCondition.TI_SUCCESS.getCode()) {
                // Elements are appended until the text passes 32 characters; if that happens
                // before the last element, the closing brace is never added and the text ends with
                // a comma. The element count follows after two spaces, as in {1,2}  Dim = 2.
                int maxDisplaySize = 32;
                String result = "{";
                int z = 0;
                for (MCObject mco : _List) {
                    if (z == _List.size()-1) {
                        result += String.format("%s}", mco.formatDisplay());
                    }
                    else {
                        result += String.format("%s,", mco.formatDisplay());
                    }
                    z++;
                    if (result.length() > maxDisplaySize) break;
                }
                if (_List.size() > 0) {
                }
                else {
                    result += "}";
                }
                result += String.format(Locale.US, "  Dim = %d", this._List.size());
                return result;
            }
            else return MCObject.errorMessage(ErrorCondition.fromCode(Status));
        }

        @Override
        public MCObject clone() throws CloneNotSupportedException {
            // super.clone runs MCObject.clone, which already copies Number and Status. _Dim is
            // cleared so the copy builds its own dimension link bound to itself instead of sharing
            // the original's, and each element is cloned so edits to the copy do not reach the
            // source.
            MCList obj2 = (MCList) super.clone();
            obj2._Dim = null;
            obj2.setNumber(new Complex(this.Number));
            obj2.Status = this.Status;
            obj2._List = new ArrayList<>(this._List.size());
            for (MCObject obj : _List) {
                obj2._List.add(obj.clone());
            }
            return obj2;
        }

        /**
         * The link is created once and reused, and its callback resizes this list when a value is
         * applied; its number is refreshed from the current size on every call. For a list of 3,
         * applyValue(ofReal(5)) on the returned link sets its number to 5, the callback runs
         * resizeList, and two zeros are appended.
         */
        public MCObject.MCLinkedObject getDimension() {
            if (this._Dim == null) this._Dim = new MCObject.MCLinkedObject(this, new MCList.ListResizeCallBack());
            this._Dim.setNumber(new Complex(_List.size(), 0.0));
            return this._Dim;
        }

        public MCObject applyValue(MCObject value, boolean deepCopy) throws CloneNotSupportedException {
            // A number cannot be assigned to a list: the returned value becomes a DATA_TYPE error
            // and the list is left untouched. A list-like value replaces all items, cloned or
            // shared depending on deepCopy; values of other kinds are returned unchanged with no
            // effect.
            if (value.isReal()) {
                MCObject obj2 = MCObject.ofStatus(ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                value = obj2;
            }
            else if (MCObject.isListLike(value)) {
                MCObject.MCList list = (MCObject.MCList) value;
                _List.clear();
                for (MCObject obj : list.getItems()) {
                    if (deepCopy)
                        _List.add(obj.clone());
                    else
                        _List.add(obj);
                }
            }
            return value;
        }

        /**
         * Cached dimension link handed out by getDimension; clone resets it to null.
         */
        protected MCObject.MCLinkedObject _Dim;
        /**
         * Element storage; getItems returns it by reference, so callers can change it directly.
         */
        protected ArrayList<MCObject> _List;

        /**
         * Callback for element links from getElementRef: it routes an applied value back to
         * setElementAt on the parent list, and returns the value unchanged when the parent is null
         * or not a list.
         */
        public static class ListSetCallBack implements MCObject.MCLinkedObject.LinkedCallBack {
            public ListSetCallBack() {
                super();
            }

            @Override
            public MCObject apply(Object parent, MCObject.MCLinkedObject obj, MCObject value) {
                if (parent == null) return value;
                if (parent instanceof MCObject.MCList) {
                    MCObject.MCList mcl = (MCObject.MCList)parent;
                    return mcl.setElementAt(obj);
                }
                return value;
            }
        }

        /**
         * Callback for the link from getDimension: it routes the applied size to resizeList.
         */
        public static class ListResizeCallBack implements MCObject.MCLinkedObject.LinkedCallBack {
            public ListResizeCallBack() {
                super();
            }

            @Override
            public MCObject apply(Object parent, MCObject.MCLinkedObject obj, MCObject value) {
                if (parent == null) return value;
                if (parent instanceof MCObject.MCList) {
                    MCObject.MCList mcl = (MCObject.MCList)parent;
                    return mcl.resizeList(obj);
                }
                return value;
            }
        }

        /**
         * The requested size is the link's own number, which applyValue sets before the callback
         * runs. It must be an integer from 0 to 10000; anything else yields an INVALID_DIM error
         * and leaves the list as it was.
         */
        public MCObject resizeList(MCObject.MCLinkedObject obj) {
            final int maxSize = 10000;
            final ErrorCondition varErr = ErrorCondition.TI_ERROR_INVALID_DIM;
            if (!obj.isReal() || !obj.isInteger()) return MCObject.ofStatus(varErr.getCode());
            int max = (int)(obj.Number.getRealPart());
            // limit size
            if (max < 0 || maxSize < max ) return MCObject.ofStatus(varErr.getCode());
            // After the range check, max below 1 can only be 0, which empties the list.
            if (max < 1) {
                _List.clear();
                return obj;
            }
            int foundSize = _List.size();
            // Shrinking trims from the end and growing pads with real zeros, so existing items
            // keep their positions; going from size 5 to 2 removes the last three.
            for (int i = 0; i < foundSize - max; i++) {
                _List.remove(_List.size()-1);
            }
            for (int i  = 0; i < max - foundSize; i++) {
                _List.add(MCObject.ofReal(0));
            }
            return obj;
        }

        public String formatDefault() {
            // Runs MCObject's formatDisplay on this object's own number; MCLinkedObject uses it to
            // show the number it holds instead of its list.
            return super.formatDisplay();
        }

        /**
         * The index is one-based. The returned link carries a copy of the element's number and
         * keeps the index object as its single add-on entry, which setElementAt reads when a value
         * is applied. On {4,5,6}, index 2 yields a link holding 5, and applying 9 to it stores 9
         * in the second element.
         */
        public MCObject getElementRef(MCObject indexes) {
            final ErrorCondition varErr = ErrorCondition.TI_ERROR_INVALID_DIM;
            if (!indexes.isInteger()) return MCObject.ofStatus(varErr.getCode());
            MCObject.MCLinkedObject ref = new MCObject.MCLinkedObject(this, new ListSetCallBack());
            int idx = (int)indexes.Number.getRealPart();
            // check dimension
            if (idx < 1 || _List.size() < idx) return MCObject.ofStatus(varErr.getCode());
            // idx-1 converts the one-based index to the ArrayList position.
            Complex c = _List.get(idx-1).Number;
            ref.setNumber(new Complex(c));
            if (ref.getAddOnData() != null) {
                ref.getAddOnData().clear();
                ref.getAddOnData().add(indexes);
            }
            return ref;
        }

        public MCObject setElementAt(MCObject.MCLinkedObject obj) {
            final ErrorCondition varErr = ErrorCondition.TI_ERROR_INVALID_DIM;
            // A link with anything other than exactly one add-on entry gets an ARGUMENT error;
            // that entry must be the integer index stored by getElementRef.
            if (obj.getAddOnData().size() != 1) return MCObject.ofStatus(ErrorCondition.TI_ERROR_ARGUMENT.getCode());
            MCObject dangLing = (MCObject) obj.getAddOnData().get(0);
            if (!dangLing.isInteger()) return MCObject.ofStatus(varErr.getCode());
            int idx = (int)dangLing.Number.getRealPart();
            // check dimension
            if (idx < 1 || _List.size() < idx) return MCObject.ofStatus(varErr.getCode());
            // Only numeric values may be stored into an element, so a link now holding a list
            // gives DATA_TYPE. The element object is kept and only its number is replaced by a
            // copy, so other references to that element see the change.
            if (!obj.isReal()) return MCObject.ofStatus(ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            _List.get(idx-1).setNumber(new Complex(obj.Number));
            return obj;
        }

        public MCObjectComparison compareTo(MCObject mco) {
            // MCLinkedObject extends MCList, so it must be tested first; only a link holding a
            // list can equal a list, and they are compared element by element.
            if (mco instanceof MCObject.MCLinkedObject) {
                MCObject.MCLinkedObject mcl = (MCObject.MCLinkedObject)mco;
                // a linked object holding a number (real part not NaN) never equals a list
                if (mcl.Number.getRealPart() == mcl.Number.getRealPart()) return MCObjectComparison.MCObjectDifferent;
                MCObjectComparison cmp = MCObject.compareLists(_List, mcl.getItems());
                return cmp;
            }
            else if (mco instanceof MCObject.MCList) {
                MCObject.MCList mcl = (MCObject.MCList)mco;
                return MCObject.compareLists(_List, mcl.getItems());
            }
            return MCObjectComparison.MCObjectDifferent;
        }

        public boolean removeAt(int index) {
            // Unlike getElementRef, this index is zero-based; an out-of-range index returns false
            // and changes nothing.
            if (index < 0 || index >= _List.size()) return false;
            _List.remove(index);
            return true;
        }

        public int size() {
            return this._List.size();
        }

        public int size2() {
            return size();
        }

        public void clear() {
            // Also resets Status to success, so a list in an error state becomes an empty valid
            // one.
            getItems().clear();
            this.Status = ErrorCondition.TI_SUCCESS.getCode();
        }

        public ArrayList<MCObject> getItems() {
            return this._List;
        }

        @Override
        public int memorySize() {
            // Counts 16 per element with the count capped at 10000, so 3 elements estimate 48.
            int maxDisplaySize = 10000;
            return Math.min(_List.size(), maxDisplaySize) * 16;
        }

        @Override
        public boolean isZeroOrError() {
            if (Status != ErrorCondition.TI_SUCCESS.getCode()) return true;
            // An empty list counts as zero; the element values themselves are not inspected.
            if (_List != null && _List.size() > 0) return false;
            return true;
        }

        private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
            // Only each element's Number is written, as interleaved real and imaginary doubles,
            // for at most the first 10000 elements, and an empty list writes null. The base
            // class's writeObject stores this object's own status and number separately.
            if (this._List!= null && this._List.size() > 0) {
                int size = Math.min(this._List.size(), 10000);
                double[] arr = new double[size*2];
                for (int i = 0; i < size; i++) {
                    MCObject mco = this._List.get(i);
                    arr[i*2] = mco.Number.getRealPart();
                    arr[i*2+1] = mco.Number.getImaginaryPart();
                }
                out.writeObject(arr);
            } else {
                out.writeObject(null);
            }
        }

        private void readObject(java.io.ObjectInputStream in) throws ClassNotFoundException {
            try {
                // Field initializers and this class's constructors do not run during
                // deserialization, so _List is allocated here when absent.
                if (this._List == null) this._List = new ArrayList<>();
                else this._List.clear();
                double[] arr = (double[]) in.readObject();
                if (arr != null && arr.length > 0) {
                    int size = arr.length;
                    this._List.ensureCapacity(size/2);
                    for (int i = 0; i < size; i += 2) {
                        // Each element is rebuilt as a plain MCObject via newComplex, which turns
                        // -0.0 parts into +0.0.
                        this._List.add(MCObject.newComplex(arr[i], arr[i+1]));
                    }
                }
            } catch (IOException ignored) {}
        }

    }

    /**
     * String object
     */
    public static class MCString extends MCObject {
        public MCString() {
            super();
            // A string has no numeric value, so Number is NaN and the text lives in _String.
            this.Number = Complex.NAN;
            this._String = "";
        }

        public MCString(String stringVal) {
            super();
            this.Number = Complex.NAN;
            this._String = stringVal;
        }

        @Override
        public boolean isReal() {
            return false;
        }

        @Override
        public boolean isRealValue() {
            return false;
        }

        public String formatPlain() {
            if (Status == ErrorCondition.TI_SUCCESS.getCode())
                return _String;
            else
                return String.format(Locale.US, "ERR%d", Status);
        }

        public String formatDisplay() {
            if (Status == ErrorCondition.TI_SUCCESS.getCode())
                return _String;
            else
                return MCObject.errorMessage(ErrorCondition.fromCode(Status));
        }

        public String formatLong() {
            return formatDisplay();
        }

        public String getString() {
            return this._String;
        }

        public void setString(String strVal) {
            this._String = strVal;
        }

        public MCString clone() throws CloneNotSupportedException {
            // Strings are immutable, so sharing _String between the two copies is enough.
            MCString obj2 = (MCString) super.clone();
            obj2.setNumber(new Complex(this.Number));
            obj2.Status = this.Status;
            obj2._String = this._String;
            return obj2;
        }

        /**
         * Only another MCString can match. Ordering follows String.compareTo, which is
         * lexicographic by UTF-16 code unit, so abc is Less than abd and B is Less than a.
         */
        public MCObjectComparison compareTo(MCObject mco) {
            MCObjectComparison cmp = MCObjectComparison.MCObjectDifferent;
            if (mco instanceof MCObject.MCString) {
                MCObject.MCString mcl = (MCObject.MCString)mco;
                int result = this._String.compareTo(mcl._String);
                if (result == 0) cmp = MCObjectComparison.MCObjectEqual;
                else if (result < 0) cmp = MCObjectComparison.MCObjectLess;
                else if (result > 0) cmp = MCObjectComparison.MCObjectGreat;
            }
            return cmp;
        }

        protected String _String;

        @Override
        public int memorySize() {
            // Estimated at two bytes per character; null counts as 0.
            if (_String == null) return  0;
            return _String.length() * 2;
        }

        @Override
        public boolean isZeroOrError() {
            if (this.Status != ErrorCondition.TI_SUCCESS.getCode()) return true;
            // An empty or null string counts as zero.
            if (this._String != null && this._String.length() > 0) return false;
            return true;
        }
        private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
            // Only the text is written here; status and Number come from the base class's
            // writeObject.
            out.writeObject(this._String);
        }

        private void readObject(java.io.ObjectInputStream in) throws ClassNotFoundException {
            try {
                _String = (String)in.readObject();
                // A null in the stream is restored as an empty string.
                if (_String == null) this._String = "";
            } catch (IOException ignored) {}
        }

    }

    /**
     * Dictionary object
     */
    public static class MCDictionary extends MCObject {
        public MCDictionary() {
            super();
            // Unlike the other containers the number is 0+0i rather than NaN, but the isReal
            // overrides below still keep a dictionary from being treated as a number.
            this.Number = new Complex(0, 0);
            this._Dictionary = new HashMap<>();
            // _Order holds keys in display order and is filled by callers through getOrder; when
            // it is empty, formatting and writing fall back to the HashMap's own iteration order.
            this._Order = new ArrayList<>();
        }

        @Override
        public boolean isReal() {
            return false;
        }

        @Override
        public boolean isRealValue() {
            return false;
        }

        public String formatPlain() {
            // Each entry renders as key=value followed by a comma, including the last one, as in
            // a=1,b=2, ; Status is not consulted here.
            String result = "";
            if (_Order.size() > 0) {
                for (Object key : _Order) {
                    MCObject obj = _Dictionary.get(key);
                    result += String.format("%s=%s,", key.toString(), obj.formatPlain());
                }
            }
            else {
                // HashMap iteration order is unspecified, so without _Order the order of entries
                // may change as the map changes.
                for (Object key : _Dictionary.keySet()) {
                    MCObject obj = _Dictionary.get(key);
                    result += String.format("%s=%s,", key.toString(), obj.formatPlain());
                }
            }
            return result;
        }

        public String formatDisplay() {
            return formatPlain();
        }

        @Override
        public MCDictionary clone() throws CloneNotSupportedException {
            // Keys are shared, values are deep-cloned and _Order is copied into a new list, so
            // changes to the copy's structure do not affect the original.
            MCDictionary obj2 = (MCDictionary) super.clone();
            obj2._Dictionary = new HashMap<Object, MCObject>();
            obj2._Order = new ArrayList<Object>();
            for (Object key : this._Dictionary.keySet()) {
                MCObject obj = this._Dictionary.get(key);
                obj2._Dictionary.put(key, obj.clone());
            }
            for (Object key : this._Order) {
                obj2._Order.add(key);
            }
            obj2.setNumber(new Complex(this.Number));
            obj2.Status = this.Status;
            return obj2;
        }

        public HashMap<Object, MCObject> getDictionary() {
            return this._Dictionary;
        }
        public ArrayList<Object> getOrder() {
            return this._Order;
        }

        @Override
        public int memorySize() {
            int size = 0;
            // Sums the values' estimates; keys add nothing, and an empty dictionary estimates 0.
            for (MCObject mco : this.getDictionary().values()) {
                size += mco.memorySize();
            }
            return size;
        }

        @Override
        public boolean isZeroOrError() {
            if (Status != ErrorCondition.TI_SUCCESS.getCode()) return true;
            if (_Dictionary != null && _Dictionary.size() > 0) return false;
            return true;
        }

        protected HashMap<Object, MCObject> _Dictionary;
        protected ArrayList<Object> _Order;

        public String Title;
        public String SubTitle;

        private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
            int count = 0;
            Collection<Object> keys = this._Dictionary.keySet();
            // Keys come from _Order when it is non-empty, otherwise from the map. Keys and values
            // are packed alternately, as k1,v1,k2,v2, into one array written as a single object,
            // so each value goes through its own serialization methods.
            if (this._Order != null && this.getOrder().size() > 0) keys = this._Order;
            Object[] arr = new Object[keys.size() * 2];
            for (Object key : keys) {
                MCObject obj = this._Dictionary.get(key);
                arr[count] = key;
                arr[count+1] = obj;
                count+=2;
            }
            out.writeObject(arr);
        }

        private void readObject(java.io.ObjectInputStream in) throws ClassNotFoundException {
            try {
                // Both collections are null after deserialization because constructors and
                // initializers are skipped, so they are created here.
                if (this._Dictionary == null) this._Dictionary = new HashMap<>();
                if (this._Order == null) this._Order = new ArrayList<>();
                Object[] arr = (Object[])in.readObject();
                for (int i = 0; i < arr.length; i+=2) {
                    Object key = arr[i];
                    MCObject obj = (MCObject) arr[i + 1];
                    this._Dictionary.put(key, obj);
                    // Every key read is appended to _Order, so a restored dictionary has an
                    // explicit order that matches the stream.
                    this._Order.add(key);
                }
            } catch (IOException ignored) {}
        }

    }

    /**
     * A number bound to an external value: when Target implements ValueAccessor, reads pull from
     * it and writes push to it, and Number keeps a local copy.
     */
    public static class MCCoreVar extends MCObject {
        /**
         * Source of the value when it implements ValueAccessor; getNumber and setNumber ignore a
         * Target of any other type.
         */
        public Object Target;
        public String Key;
        public boolean Readonly;

        public String formatDisplay() {
            // MCObject.formatDisplay reads the Number field directly, so the field is refreshed
            // from the accessor first; super.setNumber stores the value without writing it back to
            // Target.
            super.setNumber(getComplex());
            return super.formatDisplay();
        }

        public String formatLong() {
            // Same refresh as in formatDisplay before delegating.
            super.setNumber(getComplex());
            return super.formatLong();
        }

        public Complex getComplex() {
            return getNumber();
        }

        public Complex getNumber() {
            // Without a ValueAccessor target, the locally stored number is returned unchanged.
            if (this.Target instanceof ValueAccessor) {
                ValueAccessor va = (ValueAccessor)this.Target;
                this.Number = va.get();
            }
            return super.getNumber();
        }

        public void setNumber(Complex value) {
            // The accessor is written before the local copy, so both end up holding the same
            // reference.
            if (this.Target instanceof ValueAccessor) {
                ValueAccessor va = (ValueAccessor)this.Target;
                va.set(value);
            }
            super.setNumber(value);
        }

        void sync() {
        }

        /**
         * The fields are assigned before sync is called, so sync sees the target, key and
         * read-only flag.
         */
        public static MCCoreVar create(Object t, String k, boolean r) {
            MCCoreVar v = new MCCoreVar();

            v.Target = t;
            v.Key = k;
            v.Readonly = r;
            v.sync();

            return v;
        }

        private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
            // Refreshes Number from the accessor, then writes status and number again into this
            // class's own stream section. That section is read after the base class's section, so
            // readObject leaves the refreshed value in place.
            getComplex();
            super.writeObject(out);
        }

        private void readObject(java.io.ObjectInputStream in) {
            super.readObject(in);
        }
    }

    /**
     * Linked object
     */
    public static class MCLinkedObject extends MCList {
        /**
         * Creates a link with no parent or callback, so applyValue only updates the link's own
         * number or items.
         */
        public MCLinkedObject(int capacity) {
            super(capacity);
        }

        /**
         * The parent is held through a WeakReference, so a link does not keep its list or matrix
         * reachable; once the parent has been collected, applyValue updates only the link. Number
         * starts as NaN from MCList, so a new link is list-like until a number is set.
         */
        public MCLinkedObject(Object parent, LinkedCallBack callback) {
            super();
            this.ParentWk = new WeakReference<>(parent);
            this.CallBack = callback;
            this._AddOnData = null;
        }

        public String formatPlain() {
            // A link holding a number formats like a plain number; a complex one uses %.5G
            // directly without trimming, so 1.5+2i gives 1.5000+2.0000i.
            if (this.isReal()) {
                if (this.Number.getImaginaryPart() == 0.0) {
                    return MCObject.formatNumber(this.Number.getRealPart(),5);
                } else if (this.Number.getImaginaryPart() >= 0.0) {
                    return String.format(Locale.US, "%.5G+%.5Gi", this.Number.getRealPart(), this.Number.getImaginaryPart());
                } else {
                    return String.format(Locale.US, "%.5G-%.5Gi", this.Number.getRealPart(), Math.abs(this.Number.getImaginaryPart()));
                }
            }
            else return super.formatPlain();
        }

        public String formatDisplay() {
            // formatDefault gives MCObject's number display; otherwise MCList's list display
            // applies.
            if (isReal())
                return formatDefault();
            else
                return super.formatDisplay();
        }

        @Override
        public MCObjectComparison compareTo(MCObject mco) {
            // Against another link, a link holding a number compares by value and a link holding a
            // list compares item lists.
            if (mco instanceof MCLinkedObject) {
                MCLinkedObject mcl = (MCLinkedObject)mco;
                if (isReal()) return MCObject.compareComplex(this.Number, mcl.Number);
                MCObjectComparison cmp = MCObject.compareLists(_List, mcl.getItems());
                return cmp;
            }
            else if (mco instanceof MCObject.MCList) {
                // Against a list, a link holding a number is always Different and a link holding a
                // list compares items; an object of any other kind is compared by number.
                MCObject.MCList mcl = (MCObject.MCList)mco;
                if (isReal()) return MCObjectComparison.MCObjectDifferent;
                return MCObject.compareLists(this.getItems(), mcl.getItems());
            }
            return MCObject.compareComplex(this.Number, mco.Number);
        }

        @Override
        public boolean isReal() {
            // Restores the base numeric test that MCList disables, so a link holding a successful
            // non-NaN number counts as real and is not list-like.
            if (Status != ErrorCondition.TI_SUCCESS.getCode()) return false;
            if (Double.isNaN(this.Number.getRealPart()) || Double.isNaN(this.Number.getImaginaryPart())) return false;
            return true;
        }

        @Override
        public boolean isRealValue() {
            if (Status != ErrorCondition.TI_SUCCESS.getCode()) return false;
            if (Math.abs(this.Number.getImaginaryPart()) != 0.0) return false;
            if (Double.isNaN(this.Number.getRealPart())) return false;
            return true;
        }

        /**
         * Receives the dereferenced non-null parent, the link and the applied value; its return
         * value becomes applyValue's result, which in the callbacks here is the link, an error
         * object, or the value when the parent is not of the expected type.
         */
        @FunctionalInterface
        public interface LinkedCallBack {
            MCObject apply(Object parent, MCLinkedObject obj, MCObject value);
        }

        public MCObject applyValue(MCObject value, boolean deepCopy) throws CloneNotSupportedException {
            // A numeric value turns the link into a number and clears its items, while a list-like
            // value turns it into a list with a NaN number. Other values leave the link unchanged,
            // but the callback still runs with its current state.
            if (value.isReal()) {
                this.setNumber(new Complex(value.Number));
                _List.clear();
            }
            else if (MCObject.isListLike(value)) {
                MCObject.MCList list = (MCObject.MCList) value;
                this.setNumber(new Complex(Double.NaN, Double.NaN));
                _List.clear();
                for (MCObject obj : list.getItems()) {
                    if (deepCopy)
                        _List.add(obj.clone());
                    else
                        _List.add(obj);
                }
            }
            // Write-back runs after the local state is updated, because the callbacks read the
            // link's own number, items or add-on data; the callback's result replaces the returned
            // value, so errors such as INVALID_DIM reach the caller.
            if (ParentWk != null && CallBack != null) {
                Object parent = ParentWk.get();
                if (parent != null) {
                    value = CallBack.apply(parent, this, value);
                }
            }
            return value;
        }

        /**
         * Weak link to the owning list or matrix; it is null for links made with the capacity
         * constructor.
         */
        public WeakReference<Object> ParentWk;
        /**
         * Run by applyValue to push the link's state to the parent.
         */
        public LinkedCallBack CallBack;

        /**
         * Lazily created side data; element links store their index objects here, one for a list
         * element, and row then column for a matrix element.
         */
        protected ArrayList<Object> _AddOnData;
        public ArrayList<Object> getAddOnData() {
            if (this._AddOnData== null) this._AddOnData = new ArrayList<>();
            return this._AddOnData;
        }

    }

    /**
     * Matrix object
     */
    public static class MCMatrix extends MCObject {
        /**
         * Elements are kept in row-major order in the flat list _Matrix, with _Row and _Col giving
         * its shape; this constructor leaves the shape at 0×0.
         */
        public MCMatrix() {
            super();
            this.Number = Complex.NAN;
            this._Matrix = new ArrayList<>();
        }

        /**
         * Sets the shape but leaves storage empty with the given capacity; the caller must add
         * row*col elements, and until then formatting shows [].
         */
        public MCMatrix(int row, int col, int preloadCapacity) {
            super();
            this.Number = Complex.NAN;
            this._Row = row;
            this._Col = col;
            this._Matrix = new ArrayList<>(preloadCapacity);
        }

        public MCMatrix(int row, int col) {
            super();
            this.Number = Complex.NAN;
            this._Row = row;
            this._Col = col;
            // Capacity is at least 1, so a zero-size shape still gets a valid list; the loop then
            // adds row*col zero-valued objects, and counting down only serves to repeat the add.
            this._Matrix = new ArrayList<>((this._Row * this._Col > 0) ? this._Row*this._Col : 1);
            for (int i = this._Row*this._Col-1; i >= 0; i--) {
                _Matrix.add(new MCObject());
            }
        }

        /**
         * Replaces the storage with a fresh row*col list of zeros; the old elements are dropped,
         * not kept.
         */
        public void initialize(int row, int col) {
            this._Row = row;
            this._Col = col;
            this._Matrix = new ArrayList<>((this._Row * this._Col > 0) ? this._Row*this._Col : 1);
            for (int i = this._Row*this._Col-1; i >= 0; i--) {
                _Matrix.add(new MCObject());
            }
        }

        @Override
        public boolean isReal() {
            return false;
        }

        @Override
        public boolean isRealValue() {
            return false;
        }

        public String formatPlain() {
            if (Status == ErrorCondition.TI_SUCCESS.getCode()) {
                // Storage smaller than the shape prints as []; otherwise the rows print through
                // one-based elementAt, so a 2×2 matrix of 1,2,3,4 gives [[1,2],[3,4]].
                if (_Matrix.size() < (_Col*_Row)) return "[]";
                String result = "[";
                for (int i = 1; i <= _Row; i++) {
                    result += "[";
                    for (int j = 1; j <= _Col; j++) {
                        MCObject mco = elementAt(_Matrix, i, j);
                        if (j == _Col) result += String.format("%s]", mco.formatPlain());
                        else result += String.format("%s,", mco.formatPlain());
                    }
                    if (i == _Row) result += "]";
                    else result += ",";
                }
                return result;
            }
            else return String.format(Locale.US, "ERR%d", Status);
        }

        public String formatDisplay() {
            if (Status == ErrorCondition.TI_SUCCESS.getCode()) {
                // Same walk as formatPlain, but rows are not comma-separated and elements use
                // formatPlain, so the same 2×2 matrix prints as [[1,2][3,4]].
                if (_Matrix.size() < (_Col*_Row)) return "[]";
                String result = "[";
                for (int i = 1; i <= _Row; i++) {
                    result += "[";
                    for (int j = 1; j <= _Col; j++) {
                        MCObject mco = elementAt(_Matrix, i, j);
                        if (j == _Col) result += mco.formatPlain() + "]";
                        else result += mco.formatPlain() + ",";
                    }
                    if (i == _Row) result += "]";
                }
                return result;
            }
            else return MCObject.errorMessage(ErrorCondition.fromCode(Status));
        }

        public String formatLong() {
            if (Status == ErrorCondition.TI_SUCCESS.getCode()) {
                // Only a shape whose row and column counts are both 0 or less gives empty text;
                // otherwise the size is shown, as in [2 × 3].
                if (_Row <= 0 && _Col <= 0) return "";
                return String.format(Locale.US, "[%d × %d]",_Row, _Col);
            }
            else return MCObject.errorMessage(ErrorCondition.fromCode(Status));
        }

        public int getRows() {
            return this._Row;
        }

        public int getColumns() {
            return this._Col;
        }

        @Override
        public int memorySize() {
            // Counts 16 per stored element, with the count capped at 10000.
            int maxDisplaySize = 10000;
            return Math.min(_Matrix.size(), maxDisplaySize) * 16;
        }

        @Override
        public boolean isZeroOrError() {
            if (Status != ErrorCondition.TI_SUCCESS.getCode()) return true;
            // A matrix counts as zero unless it has a positive shape and storage of exactly
            // row*col elements; element values are not inspected.
            if (_Matrix != null && _Matrix.size() > 0 && _Row > 0 && _Col > 0 && _Matrix.size() == _Row * _Col) return false;
            return true;
        }

        public MCObject clone() throws CloneNotSupportedException {
            // super.clone copies the shape fields; _Dim is cleared so the copy makes its own
            // dimension link, and the elements are cloned one by one.
            MCMatrix obj2 = (MCMatrix) super.clone();
            obj2._Dim = null;
            obj2.setNumber(new Complex(this.Number));
            obj2.Status = this.Status;
            obj2._Matrix = new ArrayList<>(this._Matrix.size());
            for (MCObject obj : _Matrix) {
                obj2._Matrix.add(obj.clone());
            }
            return obj2;
        }

        /**
         * Row and column are one-based. The returned link holds the element's number and keeps row
         * then column as its add-on data, which setElement reads when a value is applied. In a 2×3
         * matrix, row 2 and column 1 read flat position (2-1)*3+(1-1) = 3.
         */
        public MCObject getElementAt(MCObject row, MCObject col) {
            final ErrorCondition varErr = ErrorCondition.TI_ERROR_INVALID_DIM;
            if (!row.isInteger()) return MCObject.ofStatus(varErr.getCode());
            if (!col.isInteger()) return MCObject.ofStatus(varErr.getCode());
            MCObject.MCLinkedObject ref = new MCObject.MCLinkedObject(this, new MCMatrix.MatrixSetCallBack());
            int ri = (int)row.Number.getRealPart();
            int ci = (int)col.Number.getRealPart();
            // check dimension
            if (ri < 1 || this._Row < ri) return MCObject.ofStatus(varErr.getCode());
            if (ci < 1 || this._Col < ci) return MCObject.ofStatus(varErr.getCode());
            MCObject mco = elementAt(this._Matrix, ri,ci);
            ref.setNumber(mco.Number);
            ref.getAddOnData().clear();
            ref.getAddOnData().add(row);
            ref.getAddOnData().add(col);
            return ref;
        }

        public MCObject setElement(MCObject.MCLinkedObject obj) {
            // Needs exactly the two index objects stored by getElementAt, otherwise an ARGUMENT
            // error is returned.
            if (obj.getAddOnData().size() != 2) return MCObject.ofStatus(ErrorCondition.TI_ERROR_ARGUMENT.getCode());
            final ErrorCondition varErr = ErrorCondition.TI_ERROR_INVALID_DIM;
            MCObject ldr = (MCObject) obj.getAddOnData().get(0);
            MCObject lic = (MCObject) obj.getAddOnData().get(1);

            if (!ldr.isInteger() || !lic.isInteger()) return MCObject.ofStatus(varErr.getCode());
            int ri = (int)ldr.Number.getRealPart();
            int ci = (int)lic.Number.getRealPart();
            // check dimension
            if (ri < 1 || this._Row < ri) return MCObject.ofStatus(varErr.getCode());
            if (ci < 1 || this._Col < ci) return MCObject.ofStatus(varErr.getCode());
            // Only numeric values can be stored; the existing element object keeps its identity
            // and takes the link's number.
            if (!obj.isReal()) return MCObject.ofStatus(ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
            MCObject mco = elementAt(this._Matrix, ri,ci);
            mco.setNumber(obj.Number);
            return obj;
        }

        /**
         * Driven by the dimension link from getDimensions: its items must be exactly two integers,
         * rows then columns, each from 0 to 99, otherwise INVALID_DIM is returned and the matrix
         * is unchanged.
         */
        public MCObject resize(MCObject.MCLinkedObject obj) {
            final int maxSize = 100;
            final ErrorCondition varErr = ErrorCondition.TI_ERROR_INVALID_DIM;
            if (!isListLike(obj)) return MCObject.ofStatus(varErr.getCode());
            if (obj._List.size() != 2) return MCObject.ofStatus(varErr.getCode());
            MCObject _ldr = obj._List.get(0);
            MCObject _lic = obj._List.get(obj._List.size() - 1);
            int ri = (int)_ldr.Number.getRealPart();
            int ci = (int)_lic.Number.getRealPart();
            // limit row
            if (!_ldr.isInteger() || ri >= maxSize) return MCObject.ofStatus(varErr.getCode());
            // limit col
            if (!_lic.isInteger() || ci >= maxSize) return MCObject.ofStatus(varErr.getCode());
            if (ri < 0 || ci < 0) return MCObject.ofStatus(varErr.getCode());
            // Rebuilds storage in the new shape, reusing old element objects at positions present
            // in both shapes and filling the rest with zeros. For a 2×2 [[1,2],[3,4]] resized to
            // 3×1, position (0,0) takes old index 0 (1), (1,0) takes old index 1*2+0 = 2 (3), and
            // row 2 is new, giving [[1],[3],[0]].
            ArrayList<MCObject> backup = this._Matrix;
            int orow = this._Row;
            int ocol = this._Col;
            this._Row = ri;
            this._Col = ci;
            this._Matrix = new ArrayList<>(this._Row*ci);
            for (int i = 0; i < ri; i++) {
                for (int j = 0; j < ci; j++) {
                    if (i >= orow || j >= ocol) {
                        this._Matrix.add(MCObject.ofReal(0));
                    }
                    else {
                        this._Matrix.add(backup.get(i*ocol+j));
                    }
                }
            }
            return obj;
        }

        /**
         * Maps to flat index (row-1)*_Col+(col-1) using this matrix's column count, so
         * targetMatrix must have this matrix's shape.
         */
        public MCObject elementAt(ArrayList<MCObject> targetMatrix, int row, int col) {
            // one-based row/col indexing
            return targetMatrix.get(((row-1)*this._Col)+(col-1));
        }

        /**
         * Zero-based counterpart of elementAt at index row*_Col+col, so row 1, column 2 of a 2×3
         * matrix is index 5.
         */
        public MCObject rawElementAt(ArrayList<MCObject> targetMatrix, int row, int col) {
            return targetMatrix.get(row*this._Col+col);
        }

        public Complex getComplexAt(int row, int col) {
            // Zero-based like rawElementAt; an index past the end returns NaN instead of throwing.
            int sz = row*this._Col+col;
            if (sz >= this._Matrix.size()) return Complex.NAN;
            return this._Matrix.get(sz).Number;
        }

        public void setComplexAt(Complex value, int row, int col) {
            // Writes into the existing element; an index past the end is ignored.
            int sz = row*this._Col+col;
            if (sz >= this._Matrix.size()) return;
            this._Matrix.get(sz).setNumber(value);
        }

        public ArrayList<MCObject> getElements() {
            return this._Matrix;
        }

        /**
         * Refreshed on every call with number NaN and items [rows, cols], so the link is
         * list-like. Applying a two-element list to it, such as {3,1}, copies those items, and the
         * callback then runs resize.
         */
        public MCObject.MCLinkedObject getDimensions() {
            if (this._Dim == null) this._Dim = new MCObject.MCLinkedObject(this, new MatrixResizeCallBack());
            this._Dim.setNumber(Complex.NAN);
            this._Dim._List.clear();
            this._Dim._List.add(MCObject.fromDouble(this._Row));
            this._Dim._List.add(MCObject.fromDouble(this._Col));
            return this._Dim;
        }

        public MCObjectComparison compareTo(MCObject mco) {
            if (mco instanceof MCObject.MCMatrix) {
                MCObject.MCMatrix m = (MCObject.MCMatrix)mco;
                // The shapes must match first, since equal flat lists can come from different
                // shapes such as 2×3 and 3×2; elements are then compared in order, and any
                // mismatch makes the result Different.
                if (this._Col != m.getColumns() || this._Row != m.getRows()) return MCObjectComparison.MCObjectDifferent;
                MCObjectComparison cmp = MCObject.compareLists(this._Matrix, m.getElements());
                return cmp;
            }
            return MCObjectComparison.MCObjectDifferent;
        }

        protected MCObject.MCLinkedObject _Dim;
        protected int _Row;
        protected int _Col;
        protected ArrayList<MCObject> _Matrix;
        /**
         * Routes a value applied to an element link back to setElement on the parent matrix.
         */
        public static class MatrixSetCallBack implements MCObject.MCLinkedObject.LinkedCallBack {
            public MatrixSetCallBack() {
                super();
            }

            @Override
            public MCObject apply(Object parent, MCObject.MCLinkedObject obj, MCObject value) {
                if (parent == null) return value;
                if (parent instanceof MCObject.MCMatrix) {
                    MCObject.MCMatrix mcm = (MCObject.MCMatrix)parent;
                    return mcm.setElement(obj);
                }
                return value;
            }
        }

        /**
         * Routes a value applied to the dimension link to resize.
         */
        public static class MatrixResizeCallBack implements MCObject.MCLinkedObject.LinkedCallBack {
            public MatrixResizeCallBack() {
                super();
            }

            @Override
            public MCObject apply(Object parent, MCObject.MCLinkedObject obj, MCObject value) {
                if (parent == null) return value;
                if (parent instanceof MCObject.MCMatrix) {
                    MCObject.MCMatrix mcm = (MCObject.MCMatrix)parent;
                    return mcm.resize(obj);
                }
                return value;
            }
        }

        private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
            // The shape is written before the elements, matching readObject; elements follow as
            // interleaved real and imaginary doubles, capped at 10000, with null written when
            // there are none.
            out.writeInt(this._Row);
            out.writeInt(this._Col);

            if (this._Matrix!= null && this._Matrix.size() > 0) {
                int size = Math.min(this._Matrix.size(), 10000);
                double[] arr = new double[size*2];
                for (int i = 0; i < size; i++) {
                    MCObject mco = this._Matrix.get(i);
                    arr[i*2] = mco.Number.getRealPart();
                    arr[i*2+1] = mco.Number.getImaginaryPart();
                }
                out.writeObject(arr);
            } else {
                out.writeObject(null);
            }
        }

        private void readObject(java.io.ObjectInputStream in) throws ClassNotFoundException {
            try {
                this._Row = in.readInt();
                this._Col = in.readInt();
                // Allocated here because constructors and initializers are skipped during
                // deserialization; each pair is rebuilt as a plain number, with negative zero
                // normalized.
                if (this._Matrix == null) this._Matrix = new ArrayList<>();
                else this._Matrix.clear();
                double[] arr = (double[]) in.readObject();
                if (arr != null && arr.length > 0) {
                    int size = arr.length;
                    this._Matrix.ensureCapacity(size/2);
                    for (int i = 0; i < size; i += 2) {
                        this._Matrix.add(MCObject.newComplex(arr[i], arr[i+1]));
                    }
                }
            } catch (IOException ignored) {}
        }

    }

    /**
     * Settings
     */
    public static class ModeSettings {
        public ModeSettings() {
            super();
        }

        public MCNumType numType = MCNumType.MCNumREAL;     // number type
        public MCAngleUnit angleUnit = MCAngleUnit.MCAngleUnitRAD;                      // angle unit
    }

    /**
     * Plot window bounds and steps; the scales and the zoom factor default to 1.0 and the other
     * fields to 0.0.
     */
    public static class WindowSettings {
        public WindowSettings() {
            super();
        }

        public double xMin;
        public double xMax;
        public double xScale = 1.0;
        public double xStep;
        public double yMin;
        public double yMax;
        public double yScale = 1.0;
        public double zoomFactor = 1.0;
    }
}
