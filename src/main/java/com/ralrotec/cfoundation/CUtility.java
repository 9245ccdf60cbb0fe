/*
 * Shared numeric helpers and value types for the calculation code: matrix and bounds holders, a
 * complex-number comparison, and a sum that snaps cancellation noise to zero. It also checks dates
 * in a fixed year window and tests for overflow and integers. Error enums map integer codes to
 * conditions. The helpers are static and keep no state; the holder classes are plain mutable field
 * bags.
 */
package com.ralrotec.cfoundation;

public class CUtility {

	public static class DoubleMatrix {
		public int size;
		public double[][] cells;
		public DoubleMatrix(int size) {
			this.size = size;
			// All cells start at 0.0 because new double arrays are zero-filled.
			cells = new double[size][size];
		}
	}

	public static class ComplexMatrix {
		public long size;
		public Complex[][] cells;
		public ComplexMatrix(int size) {
			this.size = size;
			cells = new Complex[size][size];

			// Every cell shares the immutable Complex.ZERO instance, so no cell is null after
			// construction.
			for(int i = 0; i < size; i++)
				for(int j = 0; j < size; j++)
					cells[i][j] = Complex.ZERO;
		}
	}

	public static class Bounds {
		public double xMin;
		public double xMax;
		public double xScale;
		public double xStep;
		public double yMin;
		public double yMax;
		public double yScale;
		public double yStep;
	}

	/**
	 * When either number has a zero imaginary part, only real parts are compared; otherwise moduli
	 * are. For example, 3+0i against 1+5i compares 3 with 1 and gives TI_BIGGER.
	 */
	public static CompareValue compareComplex(Complex cpVar1,Complex cpVar2) {
		double tVal1 = 0;
		double tVal2 = 0;
		if(cpVar1.getImaginaryPart() == 0 || cpVar1.getImaginaryPart() == 0 || cpVar2.getImaginaryPart() == 0 || cpVar2.getImaginaryPart() == 0) {
			tVal1 = cpVar1.getRealPart();
			tVal2 = cpVar2.getRealPart();
		} else {
			tVal1 = cpVar1.abs();
			tVal2 = cpVar2.abs();
		}
		if(tVal1 < tVal2) return CompareValue.TI_SMALLER ;
		else if( tVal1 > tVal2) return CompareValue.TI_BIGGER ;
		else return CompareValue.TI_EQUAL;

	}

	/**
	 * The threshold scale is the smaller of the two operands' decimal magnitudes; a zero operand
	 * counts as magnitude 0 rather than minus infinity. For 1.0 + (-0.9999999999999999), the total
	 * is about 1.1e-16 (log10 about -15.96) and the scale is about 0, a gap over 14, so 0 is
	 * returned.
	 */
	public static double roundedSum(double shortVar1, double shortVar2) {
		double total = shortVar1 + shortVar2;
		double scale1 = shortVar1 == 0 ? 0 : Math.log10(Math.abs(shortVar1));
		double scale2 = shortVar2 == 0 ? 0 : Math.log10(Math.abs(shortVar2));
		double maxScale = Math.min(scale1, scale2);
		return roundSmall(total, maxScale);
	}

	/**
	 * Real and imaginary parts are rounded independently, each against its own operands' scale.
	 */
	public static Complex roundedComplexSum(Complex cpVar1, Complex cpVar2) {
		double realPart = roundedSum(cpVar1.getRealPart(), cpVar2.getRealPart());
		double imagPart = roundedSum(cpVar1.getImaginaryPart(), cpVar2.getImaginaryPart());
		return new Complex(realPart, imagPart);
	}

	/** Returns 0 when the value is more than 14 decades below the given scale. */
	public static double roundSmall(double cpVar1, double cpVar2) {
		// A zero value gives log10 of minus infinity, but the cpVar1 != 0 test then returns it
		// unchanged.
		double tVal1 = Math.log10(Math.abs(cpVar1));
		final double mins = 14;
		if((cpVar1 != 0) && ((cpVar2 - tVal1) > mins))
			return 0;
		else
			return cpVar1;
	}

	public static boolean isIntegerInRange(double value,double min,double max) {
		// NaN and infinities fail isInteger, so they are never in range; the bounds are inclusive.
		return isInteger(value) && !(value < min) && !(value > max);
	}

	public static boolean isValidDate(CDate date) {
		double maxMnthday = 31;
		int mnth = date.month;
		if((mnth == 4) || (mnth == 6) || (mnth == 9) || (mnth == 11))
			maxMnthday = 30;
		else if(mnth == 2) {
			// Gregorian leap rule: 2024 and 2000 get 29 days, 2023 gets 28.
			if(date.year % 400 != 0 && (date.year % 4 != 0 || date.year % 100 == 0) )
				maxMnthday = 28;
			else
				maxMnthday = 29;
		}
		// An invalid month such as 13 gets a 31-day limit here but fails the month check. A
		// default CDate of 0/0/0 is never valid.
		return isIntegerInRange(date.year, 1950, 2049) && isIntegerInRange(date.month, 1, 12) && isIntegerInRange(date.day, 1, maxMnthday);

	}

	public static class CDate implements Cloneable {
		public int day;
		public int month;
		public int year;

		public CDate() {
			set(0, 0, 0);
		}

		@Override
		public  CDate clone()  {
			CDate t = null;
			try {
				// Object.clone copies the three int fields; the catch cannot trigger because the
				// class implements Cloneable, but if it did, null would be returned.
				t = (CDate) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return t;
		}

		public void set(int day,int month,int year) {
			this.day = day;
			this.month = month;
			this.year = year;
		}
	}

	public static class StringArrayResult {
		public String[] strings;
		public int count;
		public int index;
	}

	public static class FunctionSpec {
		public String name;
		public String label;
		public String args;
		public String help;
		public String symbol;
		public String unit;
		public double min;
		public double max;
		public double step;
		public double scale;
		public double offset;
		public double origin;
		public double extent;
	}

	public interface ValueCallback {
		CalcResult.RealResult evaluate(Object param,String key,double keyValue,Object holder);
	}

	public interface ArrayCallback {
		CalcResult.RealResult evaluate(Object param,String[] strings,Complex[] values,Object holder);
	}

	public static class ArrayResult {
		public NumberToken[] items;
		public int count;
		public double value;
		public int errorCode;

		public ErrorCondition getErrorCondition() {
			return ErrorCondition.fromCode(errorCode);
		}
	}

	public static class NumberToken {
		public String text;
		public int type;
		public double real;
		public double imaginary;
		public int flags;
	}

	static public boolean isOverflow(double value) {
		// Zero returns early; NaN and both infinities count as overflow, since infinity exceeds
		// Double.MAX_VALUE.
		if (value == 0) return false;
		return Double.isNaN(value) || value > Double.MAX_VALUE || value < -Double.MAX_VALUE;
	}

	static public boolean hasOverflow(Complex value) {
		return isOverflow(value.getRealPart()) || isOverflow(value.getImaginaryPart());
	}

	static public boolean isInRange(double value, double min,double max)
	{
		return !(value < min) && !(value > max);
	}

	static public boolean isInteger(double value) {
		// NaN and infinity yield NaN here, so they are not integers; -3.0 is.
		return (value % 1) == 0;
	}

	public enum MAT_VEC_ERROR {
		ERROR_NONE(0),
		UNINITIALIZED(1),
		INDEX_OUT_OF_RANGE(2),
		DIMENSION_ERROR(3),
		DIVIDE_BY_ZERO(4),
		MATRIX_NOT_SQUARE(5),
		DETERMINANT_ZERO(6),
		NOT_SUPPORTED_VECTOR_SIZE(7),
		INVALID_TYPE(8),
		MATRIX_TOO_LARGE(9),
		POW_MATRIX_CANT_DIAG(10),
		POW_VECTOR_NOT_FITSIZE(11),
		POW_MATRIX_NOT_FITSIZE(12),
		POW_LOG_FAIL(13),
		POW_OF_2_MATRIX(14),
		LOG_OF_MAT_VAL(15),
		NROOT_ZERO(16),
		FXCALL_FUNCT_NOT_SUPPORTED(17),
		FXCALL_MATRIX_NOT_SQUARE(18),
		FXCALL_MATRIX_CANT_DIAG(19),
		EIGEN_FAILD(20),
		UNKNOWERROR(21),
		CRAMER_NO_SOL(22),
		CRAMER_INDETERMINATE(23),
		EIGEN_COMPLEX(24);

		private int intValue;

		MAT_VEC_ERROR(int value) {
			intValue = value;
		}

		public int getValue() {
			return intValue;
		}

	};

	public static enum CompareValue {
		TI_SMALLER(-1), TI_EQUAL(0), TI_BIGGER(1), TI_DIFF(2);

		private int intValue;

		private CompareValue(int value) {
			intValue = value;
		}
	};

	public enum ErrorCondition {
		TI_SUCCESS(0),
		TI_ERROR_ARCHIED(1),
		TI_ERROR_ARCHIED_FULL(2),
		TI_ERROR_ARGUMENT(3),
		TI_ERROR_BAD_ADDRESS(4),
		TI_ERROR_BAD_GUESS(5),
		TI_ERROR_BOUND(6),
		TI_ERROR_BREAK(7),
		TI_ERROR_DATA_TYPE(8),
		TI_ERROR_DATE(9),
		TI_ERROR_DIM_MISMATCH(10),
		TI_ERROR_DIVIDE_BY_0(11),
		TI_ERROR_DOMAIN(12),
		TI_ERROR_DUPLICATE(13),
		TI_ERROR_EXPIRED(14),
		TI_ERROR_ID_NOT_FOUND(15),
		TI_ERROR_ILLEGAL_NEST(16),
		TI_ERROR_INCREMENT(17),
		TI_ERROR_INVALID(18),
		TI_ERROR_INVALID_DIM(19),
		TI_ERROR_INTERATIONS(20),
		TI_ERROR_LABEL(21),
		TI_ERROR_MEMORY(22),
		TI_ERROR_MODE(23),
		TI_ERROR_NONREAL_ANS(24),
		TI_ERROR_OVERFLOW(25),
		TI_ERROR_SINGULAR_MAT(26),
		TI_ERROR_SINGULARITY(27),
		TI_ERROR_STAT(28),
		TI_ERROR_STAT_PLOT(29),
		TI_ERROR_SYNTAX(30),
		TI_ERROR_TOL_NOT_MET(31),
		TI_ERROR_UNDEFINED(32),
		TI_ERROR_VALIDATION(33),
		TI_ERROR_VARIABLE(34),
		TI_ERROR_VERSION(35),
		TI_ERROR_WINDOW_RANGE(36),
		TI_ERROR_ZOOM(37),
		TI_ERROR_NO_SIGN_CHNG(38),
		TI_ERROR_UNKNOWN(39),
		TI_ERROR_OTHER(100);

		private int code;

		private ErrorCondition(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public int code() { return getCode(); }

		/**
		 * Codes 0 to 39 equal the enum ordinals, so values()[code] is correct. Code 100 maps
		 * directly, and any other code below 0 or at least 40 (41 values minus one) falls back to
		 * TI_ERROR_OTHER. Example: 32 gives TI_ERROR_UNDEFINED, and 40 gives TI_ERROR_OTHER.
		 */
		public static ErrorCondition fromCode(int code) {
			if(code == ErrorCondition.TI_ERROR_OTHER.getCode())
				return ErrorCondition.TI_ERROR_OTHER;
			else if(code < 0 || code >= ErrorCondition.values().length - 1)
				//if error code is out of the range of error conditions, return a fallback oriented error condition.
				return ErrorCondition.TI_ERROR_OTHER;
			return ErrorCondition.values()[code];
		}
	}
}
