/*
 * Turns BigDecimal values into text in three forms. The first is positional digits in a base from
 * VALID_BASES, with optional spacing between digit groups. The second is degrees, minutes and
 * seconds; the third is base-10 scientific notation built by ScientificNotation.
 * toBaseWithGrouping does all base conversions, and toBinary, toOctal, toHex and toBase call it
 * with grouping off. Every method is static and keeps no state between calls.
 */
package com.ralrotec.infinitymodule;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.util.Locale;

public class NumberBaseConverter {

    /**
     * Scientific notation object for decimal number
     */
    public static class ScientificNotation {

        /**
         * Significant digits without the decimal point
         */
        protected String digits;

        /**
         * Base-10 exponent of the first digit plus one
         */
        protected int exponent;

        protected boolean negative;

        /**
         * Example 123.45: "%.30E" gives "1.2345000...E+02". After the point is removed and
         * trailing zeros are trimmed, digits is "12345", and exponent is 2 + 1 = 3. Zero gives
         * digits "0" and exponent 1. Values too large for a double become "0" with exponent 1.
         */
        public ScientificNotation(BigDecimal value) {
            if (Double.isInfinite(value.doubleValue()) || Double.isNaN(value.doubleValue())) {
                digits = "0";
                exponent = 1;
                return;
            }
            // The sign is kept separately, and the minus is deleted from the text. indexOf finds
            // the leading sign first, so the exponent's own minus is never removed.
            negative = value.compareTo(BigDecimal.ZERO) == -1;
            StringBuilder rawSci = new StringBuilder(String.format(Locale.US, "%.30E", value));
            int dot = rawSci.indexOf(".");
            if (dot >= 0 && dot < rawSci.length())
                rawSci.deleteCharAt(dot);
            if (negative)
                rawSci.deleteCharAt(rawSci.indexOf("-"));
            int epos = rawSci.indexOf("E");
            int trimPos = epos - 1;
            // Stops at index 0, so an all-zero mantissa keeps a single "0".
            while (trimPos > 0 && rawSci.charAt(trimPos) == '0')
                --trimPos;
            digits = rawSci.substring(0, trimPos + 1);
            // exponent
            exponent = Integer.parseInt(rawSci.substring(epos + 1)) + 1;
        }

        public String formatDefault() {
            // Shows one digit before the point. For 123.45 this is formatWithExponent(2), which
            // gives "1.2345E2".
            return formatWithExponent(exponent - 1);
        }

        public String formatWithExponent(int shownExponent) {
            StringBuilder builder = new StringBuilder(100);
            if (negative)
                builder.append("-");
            // pointPos is the number of digits before the point. For digits "12345" with exponent
            // 3: shownExponent 2 gives "1.2345E2", 5 gives "0.0012345E5", 0 gives "123.45E0", and
            // -3 pads with a zero to give "123450E-3" with no point.
            int pointPos = exponent - shownExponent;
            if (pointPos <= 0) {
                builder.append("0.");
                for (int i = 0; i > pointPos; --i)
                    builder.append("0");
                builder.append(digits);
            } else {
                // Pads with zeros up to the point position. When pointPos equals or exceeds the
                // digit count, no decimal point is written.
                int fill = digits.length() > pointPos ? digits.length() : pointPos;
                for (int i = 0; i < fill; ++i) {
                    if (i == pointPos)
                        builder.append(".");
                    if (i < digits.length())
                        builder.append(digits.charAt(i));
                    else
                        builder.append("0");
                }
            }
            return builder.append('E').append(shownExponent).toString();
        }
    }

    /**
     * All hex digits from 0xF to 0xA
     */
    public static final char[] HEX_DIGITS = { 'F', 'E', 'D', 'C', 'B', 'A' };

    /**
     * Base 10 and bases 11 to 15 are not listed, so toBase(10, x) throws
     * InvalidParameterException.
     */
    public static final int[] VALID_BASES = { 2, 3, 4, 5, 6, 7, 8, 9, 16 };

    public static String toBinary(BigDecimal input) {
        return toBase(2, input);
    }

    public static String toBase(int base, BigDecimal input) {
        return toBaseWithGrouping(base, input, false);
    }

    public static String toBaseWithGrouping(int base, BigDecimal input, boolean enableGrouping) {
        if (!isValidBase(base))
            throw new InvalidParameterException("Invalid base!");
        // Integer part
        StringBuilder output = new StringBuilder(100);
        // The integer and fraction parts are taken from the absolute value; the sign is added back
        // after the integer digits.
        BigInteger integer = input.abs().toBigInteger();
        BigDecimal fraction = input.abs().subtract(new BigDecimal(integer));
        int groupSize = enableGrouping ? groupSizeForBase(base) : 0;
        BigInteger baseInt = BigInteger.valueOf(base);
        int digits = 0;
        // Digits are produced least significant first and inserted at the front. With grouping on,
        // a space goes before each full group counted from the right: 300 in base 2 becomes "1
        // 00101100".
        while (integer.compareTo(BigInteger.ZERO) == 1) {
            if (groupSize > 0 && digits > 0 && digits % groupSize == 0) {
                output.insert(0, " ");
            }
            int digit = integer.mod(baseInt).intValue();
            if (digit > 9)
                output.insert(0, HEX_DIGITS[15 - digit]);
            else
                output.insert(0, digit);
            ++digits;
            integer = integer.divide(baseInt);
        }
        // An integer part of zero produced no digits in the loop, so "0" is written instead, for
        // example "0.8" for 0.5 in base 16.
        if (output.length() == 0) {
            output.append(0);
        }
        // Fraction part
        if (input.compareTo(BigDecimal.ZERO) < 0)
            output.insert(0, "-");
        if (fraction.compareTo(BigDecimal.ZERO) == 0)
            return output.toString();
        BigDecimal baseDec = BigDecimal.valueOf(base);
        output.append(".");
        int count = 0;
        // Limit on fraction digits. It is 32 for bases 2, 3 and 4; 24 for base 5; 20 for 6; 18 for
        // 7; 16 for 8; 14 for 9; and 8 for 16.
        int newLineAt = Math.min(64 / base * 2, 32); // newLineAt is exactly 32 for base 2
        int digitCount = 0;
        do {
            // This is only to format output nicer
            if (groupSize > 0 && count > 0 && count % groupSize == 0)
                output.append(" ");
            ++count;
            // Each step multiplies by the base and takes the integer part as the next digit. For
            // example, 0.5 in base 16 gives 8.0, so the digit is 8 and the remainder is 0, which
            // ends the loop.
            fraction = fraction.multiply(baseDec);
            int digit = fraction.intValue();
            if (digit != 0)
                ++digitCount;

            // Print at least digitCount = 4
            if (count == newLineAt && digitCount < 4) {
                newLineAt += 4;
                newLineAt = Math.min(newLineAt, 64);
            }

            // The last digit printed is rounded rather than truncated. It is then clamped to base
            // - 1 and not carried, so in base 2 a value of 1.7 prints as 1.
            if (count == newLineAt)
                digit = (int) Math.round(fraction.doubleValue());
            if (digit >= base)
                digit = base - 1;
            if (digit > 9)
                output.append(HEX_DIGITS[15 - digit]);
            else
                output.append(digit);
            // Subtracts the truncated integer part, not the rounded digit. The loop ends either
            // when the remainder is exactly zero or when the digit limit is reached.
            fraction = fraction.subtract(BigDecimal.valueOf(fraction.intValue()));
        } while (fraction.compareTo(BigDecimal.ZERO) != 0
                && !(count == newLineAt));
        return output.toString();
    }

    public static String toOctal(BigDecimal input) {
        return toBase(8, input);
    }

    public static String toHex(BigDecimal input) {
        return toBase(16, input);
    }

    /**
     * Converts number to degree-minute-second format
     */
    public static String toDms(BigDecimal input) {
        StringBuilder output = new StringBuilder(100);
        // The sign is written once at the front; degrees, minutes and seconds are all computed
        // from the absolute value.
        if (input.compareTo(BigDecimal.ZERO) == -1) {
            output.insert(0, "-");
        }
        BigInteger degrees = input.abs().toBigInteger();
        BigDecimal fraction = input.abs().subtract(new BigDecimal(degrees));
        BigDecimal sixty = BigDecimal.valueOf(60);
        output.append(degrees).append('\u00B0');
        // Example 12.5: the fraction 0.5 times 60 gives 30 minutes, and the remaining 0 times 60
        // gives 0.00000 seconds. Minutes are truncated, and seconds are printed with five
        // decimals.
        BigDecimal minutePart = fraction.multiply(sixty);
        output.append(String.format(Locale.US, " %d'", minutePart.intValue()));
        BigDecimal secondPart = minutePart.subtract(
                new BigDecimal(minutePart.toBigInteger())).multiply(sixty);
        output.append(String.format(Locale.US, " %.05f\"", secondPart));
        return output.toString();
    }

    /**
     * Formats the number in scientific notation with the given base-10 exponent
     */
    public static String toScientific(BigDecimal input, int exponent) {
        // shownExponent sets where the decimal point goes; see formatWithExponent for worked
        // values.
        return new ScientificNotation(input).formatWithExponent(exponent);
    }

    /**
     * Normalized scientific notation: z = a * 10^n where 1 <= |a| < 10
     */
    public static String toNormalizedScientific(BigDecimal input) {
        return new ScientificNotation(input).formatDefault();
    }

    // -------------- Helper methods -----------------

    protected static boolean isValidBase(int base) {
        // Linear scan of VALID_BASES, so only those nine bases pass.
        for (int i : VALID_BASES) {
            if (i == base)
                return true;
        }
        return false;
    }

    protected static int groupSizeForBase(int base) {
        // Group widths: 8 digits in base 2, 4 in base 8, 2 in base 16, and 3 in every other base.
        switch (base) {
            case 2:
                return 8;
            case 16:
                return 2;
            case 8:
                return 4;
            default:
                return 3;
        }
    }

}
