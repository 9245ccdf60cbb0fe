/*
 * Converts between long values and digit strings in bases 2 to 16, for display and for parsing.
 * formatNumber picks a byte width with minByteSize, renders the digits with toUnsignedString or
 * toSignedString, pads or trims them, and then spaces them out with groupDigits. parseRadix works
 * the other way: it reads digits from right to left and uses isMultiplySafe and isAdditionSafe to
 * reject any input whose value or place weight would leave the long range. The static
 * alphaDigitBase is shared by every parseRadix call.
 */
package com.ralrotec.mathcore;

import android.util.MutableBoolean;

public class NumberBaseConverter
{

	/**
	 * Offset that parseRadix subtracts from every character that is not 0 to 9 before comparing it
	 * with the radix; because the field is public and static, a change here affects all later
	 * parses.
	 */
	public static int alphaDigitBase = 10;

	/**
	 * Splits the string into space-separated blocks counted from the right end: 3 digits for base
	 * 10, 2 for base 16, and for base 2 blocks of 4 up to 16 digits or 8 beyond; any other base
	 * gets the input back untouched.
	 */
	public static String groupDigits (String outputStr, int base, boolean signed)
	{
		String formattedStr = "";
		int blockSize = 2;

		if (base == 10)
			blockSize = 3;
		else if (base == 2)
		{
			if (outputStr.length () <= 16)
				blockSize = 4;
			else
				blockSize = 8;
		}
		else if (base == 16)
			blockSize = 2;
		else
			return outputStr;

		// Example, "1234567" in base 10: index 4 gives " 567", index 1 gives " 234 567", then
		// index -2 shrinks the block to 1 and yields "1 234 567"; the leftmost block never gets a
		// leading space.
		int index = outputStr.length ();
		while (index > 0)
		{
			index -= blockSize;
			if (index < 0)
			{
				// remainder
				blockSize += index;
				index = 0;
			}
			if (index <= 0)
				formattedStr = outputStr.substring (index, (index + blockSize)) + formattedStr;
			else
				formattedStr = " " + outputStr.substring (index, (index + blockSize)) + formattedStr;
		}
		return formattedStr;
	}

	/**
	 * Formats a number in the given base. For bases 2 and 16 with grouping enabled, the digits are
	 * cut to the byte size of sourceNumber (or of number when sourceNumber is 0).
	 */
	public static String formatNumber (long number, int numberBase, boolean groupDigits, long sourceNumber)
	{
		// Zero returns here, so neither branch below ever sees it.
		if (number == 0)
			return "0";

		boolean isNegative = false;

		String formatedNumber;

		// evaluate minimal source memory (needed for shifting and flipping)
		int memorySize = minByteSize ((sourceNumber == 0 ? number : sourceNumber));

		// bases 2 and 16 with grouping: digits without the sign bit, cut to the byte size
		if (groupDigits && (numberBase == 2 || numberBase == 16))
		{
			// Negative values lose only the sign bit and keep their two's-complement lower bits,
			// which the cut below then keeps; for example, -1 in base 16 becomes
			// "7FFFFFFFFFFFFFFF" and, with memorySize 1, is trimmed to "FF", while in base 2 it
			// ends as eight ones.
			if (number <= 0)
			{
				formatedNumber = toUnsignedString (number & 0x7FFFFFFFFFFFFFFFL, numberBase);
			}
			else
			{
				// positive numbers keep their own digits
				formatedNumber = toUnsignedString (number, numberBase);
			}
			int maxlen;
			if (numberBase == 2)
			{
				maxlen = 8 * memorySize;

				// Only longer strings are trimmed; shorter ones, such as "5" in base 16, stay
				// unpadded.
				if (formatedNumber.length () - maxlen >= 0)
					formatedNumber = formatedNumber.substring (formatedNumber.length () - maxlen, formatedNumber.length ());
			}
			else
			{
				maxlen = 2 * memorySize;

				if (formatedNumber.length () - maxlen >= 0)
					formatedNumber = formatedNumber.substring (formatedNumber.length () - maxlen, formatedNumber.length ());
			}
		}
		else
		{
			// Without grouping, negatives are shown as a "- " prefix on the magnitude rather than
			// as two's-complement bits.
			if (number < 0)
			{
				isNegative = true;
				number = -number;
			}

			formatedNumber = toSignedString (number, numberBase);

			// add leading zeros to the result
			while (numberBase == 2 && (formatedNumber.length () % 8 != 0))
			{

				// Base 2 is padded to whole bytes, so "101" becomes "00000101"; the loop below
				// pads base 16 to an even digit count.
				formatedNumber = "0" + formatedNumber;
			}

			while (numberBase == 16 && (formatedNumber.length () % 2 != 0))
			{
				formatedNumber = "0" + formatedNumber;
			}
		}

		formatedNumber = groupDigits (formatedNumber, numberBase, groupDigits);

		if (isNegative)
			formatedNumber = "- " + formatedNumber;

		return formatedNumber;
	}

	/**
	 * Scans from the last character backwards and adds digit times placement, where placement is
	 * the radix raised to the digit's distance from the end; the flag reports both out-of-radix
	 * digits and overflow, and either case returns 0.
	 */
	public static long parseRadix (String number, int radix, MutableBoolean isNumberOutOfRadix)
	{
		isNumberOutOfRadix.value = false;

		long value = 0;
		long placement = 1;

		long tmp;
		boolean placementSafe = true;

		char currentChar;

		boolean signBit = false;

		for (int j = number.length() - 1; j >= 0; j--)
		{
			currentChar = number.charAt (j);
			// A '-' ends the scan wherever it appears; it negates the result only at the first
			// position, and any digits to its left are never read.
			if (currentChar == '-')
			{
				if (j == 0)
					signBit = true;

				break;
			}

			if (48 <= currentChar && currentChar <= 57)
				currentChar -= 48;

			else
				currentChar -= alphaDigitBase;

			// A digit value at or above the radix makes the whole parse fail.
			if (currentChar >= radix)
			{
				isNumberOutOfRadix.value = true;

				return 0;
			}
			tmp = placement * currentChar;
			// Zero digits skip the checks, so leading zeros are accepted even where placement
			// could no longer be represented; any non-zero digit there fails because placementSafe
			// is already false.
			if (currentChar != 0 && !(placementSafe && isMultiplySafe (placement, currentChar) && isAdditionSafe (value, tmp)))
			{
				isNumberOutOfRadix.value = true;

				return 0;
			}

			value += tmp;
			// Once radix times placement would overflow, placementSafe stays false for the rest of
			// the scan.
			placementSafe = placementSafe && isMultiplySafe (placement, radix);
			placement *= radix;
		}
		return signBit ? -value : value;
	}

	/**
	 * Base 2 is handed to toUnsignedString, and bases outside 2 to 16 yield an empty string; other
	 * bases write the magnitude's digits least significant first, reverse them and add "-" for
	 * negatives, so -255 in base 16 gives "-FF".
	 */
	public static String toSignedString (long i, int radix)
	{
		char buf[] = new char[128];
		int charPos = 0;

		String signedString = "";

		if (radix < 2)
			return signedString;

		if (radix == 2)
			return toUnsignedString (i, radix);

		else if (radix > 16)
			return signedString;

		long number = Math.abs (i);
		long remainder;

		while (number != 0)
		{
			remainder = number % radix;
			buf[charPos] = "0123456789ABCDEF".charAt ((int) remainder);
			number = number / radix;
			charPos++;
		}
		// The NUL lies past len and is not copied into the result.
		buf[charPos] = '\0';

		int len = charPos;

		// revert digits in buffer
		int i1 = len - 1, i2 = 0;
		// Reverses the digits in place by swapping the two ends with three XORs.
		while (i2 < i1)
		{
			buf[i1] = (char) (buf[i1] ^ buf[i2]);
			buf[i2] = (char) (buf[i1] ^ buf[i2]);
			buf[i1] = (char) (buf[i2] ^ buf[i1]);
			i2++;
			i1--;
		}
		if (i < 0)
		{
			signedString = "-" + (new String (buf, 0, len));
		}
		else
		{
			signedString = new String (buf, 0, len);
		}

		// A zero input produces no digits, so the empty result becomes "0".
		if (signedString.equals (""))
			signedString = "0";

		return signedString;
	}

	/**
	 * Digits come from Java's signed % and /, so the table lookup needs a non-negative value; in
	 * formatNumber every value reaching this method has been masked or negated first.
	 */
	public static String toUnsignedString (long i, int radix)
	{
		char buf[] = new char[128];
		int charPos = 0;

		String signedString = "";
		if (radix < 2 || radix > 16)
			return signedString;

		long number = i;
		long remainder;

		while (number != 0)
		{
			remainder = number % radix;
			buf[charPos] = "0123456789ABCDEF".charAt ((int) remainder);
			number = number / radix;
			charPos++;
		}
		buf[charPos] = '\0';

		int len = charPos;

		// revert digits in buffer
		int i1 = len - 1, i2 = 0;
		while (i2 < i1)
		{

			buf[i1] = (char) (buf[i1] ^ buf[i2]);
			buf[i2] = (char) (buf[i1] ^ buf[i2]);
			buf[i1] = (char) (buf[i2] ^ buf[i1]);
			i2++;
			i1--;
		}
		signedString = new String (buf, 0, len);

		if (signedString.equals (""))
			signedString = "0";

		return signedString;
	}

	public static boolean isMultiplySafe (long a, long b)
	{
		boolean ok = true;
		long tmp;

		if (a == 0 || b == 0)
			return ok;

		// Swapping puts the smaller factor in a, so after the sign step only two cases remain:
		// both positive, checked against Long.MAX_VALUE / a, or a negative and b positive, checked
		// against Long.MIN_VALUE / b; 2^32 times 2^32 fails because MAX_VALUE / 2^32 is 2^31 - 1.
		if (a > b)
		{
			tmp = a;
			a = b;
			b = tmp;
		}

		// Caught first because negating Long.MIN_VALUE below would overflow.
		if (a == Long.MIN_VALUE && b == -1)
		{
			ok = false;
			return ok;
		}

		if (b < 0)
		{
			a = -a;
			b = -b;
		}

		if (a > 0)
		{
			if (Long.MAX_VALUE / a < b)
			{
				ok = false;
			}
		}
		else
		{
			if (Long.MIN_VALUE / b > a)
			{
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * Returns 1 for -128..127, 2 for -32768..32767 (200 gives 2), 4 for the int range and 8 for
	 * every other long.
	 */
	public static int minByteSize (long value)
	{
		// evaluate required number of bytes for given number
		int byteSize;

		if (-(1 << 7) <= value && value <= (1 << 7) - 1)
		{
			// value <-128, 127>
			byteSize = 1;
		}
		else if (-(1 << 15) <= value && value <= (1 << 15) - 1)
		{
			// value <-32768, 32767>
			byteSize = 2;
		}
		else if (-((long) 1 << 31) <= value && value <= ((long) 1 << 31) - 1)
		{
			// value <-2,147,483,648, 2,147,483,647>
			byteSize = 4;
		}
		else
		{
			// values outside the range above
			byteSize = 8;
		}

		return byteSize;
	}

	public static boolean isAdditionSafe (long a, long b)
	{
		boolean ok = true;

		// Tests the bound on the side that b pushes toward: when b is zero or less, the sum must
		// not fall below Long.MIN_VALUE, otherwise it must not rise above Long.MAX_VALUE;
		// Long.MAX_VALUE plus 1 fails.
		if (b < 1)
		{
			if (Long.MIN_VALUE - b > a)
				ok = false;
		}
		else
		{
			if (Long.MAX_VALUE - b < a)
				ok = false;
		}
		return ok;
	}
}
