package com.ralrotec.cfoundation;

import java.io.Serializable;

/**
 * {@code Complex} is a class implementing complex numbers.  The class implements
 * basic mathematical operations for complex numbers, which are represented
 * in cartesian coordinates.
 * <p>
 * Any complex number with at least one NaN part is regarded as a {@code NaN}.
 * Any complex number having at least one infinite part and no NaN part is
 * regarded as an infinity.
 * </p>
 */
public class Complex implements Serializable {
	
	/** Serializable version identifier */
	private static final long serialVersionUID = -6195664516687396620L;
	
	/** The square root of -1. A number representing "0.0 + 1.0i" */
	public static final Complex I = new Complex(0.0, 1.0);
	
	/** A complex number representing "NaN + NaNi" */
	public static final Complex NAN = new Complex(Double.NaN, Double.NaN);

	/** A complex number representing "+INF + INFi" */
	public static final Complex INFINITY = new Complex(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

	/** A complex number representing "1.0 + 0.0i" */
	public static final Complex ONE = new Complex(1.0, 0.0);
	
	/** A complex number representing "0.0 + 0.0i" */
	public static final Complex ZERO = new Complex(0.0, 0.0);
	
	/** The imaginary part. */
	private final double imaginary;

	/** The real part. */
	private final double real;
	
	/** Record whether this complex number is equal to NaN. */
	private final transient boolean invalid;
	
	/** Record whether this complex number is equal to infinity. */
	private final transient boolean infinite;
	
	/**
	 * Create a complex number given only the real part. The imaginary part is
	 * assumed to be zero.
	 * 
	 * @param real  the real part
	 */
	public Complex(double real) {
		this(real, 0.0);
	}
	
	/**
	 * Create a complex number given the real and imaginary parts.
	 * 
	 * @param real  the real part
	 * @param imaginary  the imaginary part
	 */
	public Complex(double real, double imaginary) {
		this.real = real;
		this.imaginary = imaginary;
		
		// Classified once at construction. Both flags are transient, so readResolve rebuilds the
		// object to restore them after deserialization.
		invalid = Double.isNaN(real) || Double.isNaN(imaginary);
		// A value that has any NaN part is never also infinite.
		infinite = !invalid && (Double.isInfinite(real) || Double.isInfinite(imaginary));
	}

	public Complex() {
		this(0.0, 0.0);
	}

	public Complex(Complex other) {
		this(other.real, other.imaginary);
	}

	/**
	 * The result is not normalized. A negative modulus gives the point on the opposite side.
	 */
	public static Complex fromPolar(double modulus, double argument) {
		double mul = modulus;
		double real = mul * Math.cos(argument);
		double imaginary = mul * Math.sin(argument);
		return new Complex(real, imaginary);
	}

	/**
	 * A null or NaN operand gives NAN. Infinities go through the plain arithmetic.
	 */
	public Complex subtract(Complex c1) {
		if(c1 == null)
			return NAN;
		else {
			if(invalid || c1.invalid)
				return NAN;
			else
				return create(real - c1.getReal(), imaginary - c1.getImaginary());
		}
	}

	/**
	 * Get the absolute value of this complex number.
	 * 
	 * @return absolute value
	 */
	public double abs() {
		double tRet = 0;
		if (invalid)
			return Double.NaN;
		if (isInfinite())
			return Double.POSITIVE_INFINITY;

		// useSimpleAbs is a global switch that affects every instance. The scaled form avoids
		// overflow in the squares: for 1e200 + 1e200i the squares overflow, but the scaled form
		// gives about 1.414e200.
		if(useSimpleAbs) {
			double real = getRealPart();
			double imag  = getImaginaryPart();
			tRet = Math.sqrt((real * real) + (imag * imag));
		} else {
			if (Math.abs(real) < Math.abs(imaginary)) {
				if (imaginary == 0.0) {
					tRet = Math.abs(real);
				} else {
					double q = real / imaginary;
					tRet = Math.abs(imaginary) * Math.sqrt(1 + q * q);
				}
			} else {
				if (real == 0.0) {
					tRet = Math.abs(imaginary);
				} else {
					double q = imaginary / real;
					tRet = Math.abs(real) * Math.sqrt(1 + q * q);
				}
			}
		}
		return tRet;
	}

	/**
	 * Return the sum of this complex number and the given real number.
	 * 
	 * @param cVal
	 * @return this + cVal
	 */
	public Complex addReal(double cVal) {
		if(invalid || Double.isNaN(cVal))
			return NAN;
		else
			return create(real + cVal, imaginary);
	}

	/**
	 * Return the sum of this complex number and the given complex number.
	 * 
	 * @param c1
	 * @return this + c1
	 */
	public Complex add(Complex c1) {
		if(c1 == null)
			return NAN;
		else {
			if(invalid || c1.invalid)
				return NAN;
			else
				return create(real + c1.getReal(), imaginary + c1.getImaginary());
		}
	}

	/**
	 * Gets the argument of this complex number.
	 * <p>
	 * The argument is the angle phi between the positive real axis and the point
	 * representing this number in the complex plane. The value returned is between
	 * -PI (not inclusive) and PI (inclusive), with negative values returned for
	 * numbers with negative imaginary parts.
	 * </p>
	 * 
	 * @return the argument of this complex number
	 */
	public double arg() {
		return Math.atan2(imaginary, real);
	}

	/**
	 * Compute the complex conjugate of this complex number.
	 * 
	 * @return the complex conjugate
	 */
	public Complex conjugate() {
		if(invalid)
			return NAN;
		return create(real, -imaginary);
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other instanceof Complex) {
			Complex c = (Complex) other;
			if (c.invalid)
				return invalid;
			else {
				return HyperbolicMath.equalsTreatingZerosAsEqual(real, c.real) && HyperbolicMath.equalsTreatingZerosAsEqual(imaginary, c.imaginary);
			}
		} else {
			return false;
		}
	}

	/**
	 * Creates a complex number with the given real and imaginary parts.
	 * <p>
	 * This method is called whenever a new {@code Complex} is needed. It can be
	 * overridden by subclasses.
	 * </p>
	 * 
	 * @param real the real part of the complex number.
	 * @param imaginary the imaginary part of the complex number.
	 * @return a new complex number instance.
	 */
	protected Complex create(double real, double imaginary) {
		return new Complex(real, imaginary);
	}

	/**
	 * Divides by the larger of |c| and |d| first, so the products stay in range. Example:
	 * (1+i)/(1+i) gives ccVal=1, denom=2, result 1+0i. A zero divisor gives NAN, not infinity. A
	 * finite value divided by an infinite one gives ZERO.
	 */
	public Complex divide(Complex c1) {
		if(c1 == null)
			return NAN;
		else {
			if(invalid || c1.invalid)
				return NAN;
			else {
				double c = c1.getReal();
				double d = c1.getImaginary();
				double ccVal, ddVal, denom;
				if(c == 0.0 && d == 0.0)
					return NAN;
				else if(c1.isInfinite() && !isInfinite())
					return ZERO;
				else if(Math.abs(c) < Math.abs(d) ) {
					ccVal = c/d;
					denom = c * ccVal + d;
					return create((real * ccVal + imaginary)/ denom, (imaginary * ccVal - real) / denom);
				} else {
					ccVal = d / c;
					denom = d * ccVal + c;
					return create((imaginary * ccVal + real) / denom, (imaginary - real * ccVal) / denom);
				}
			}
		}
	}

	/**
	 * 'e' raised to the power of this complex number
	 *
	 * @return 'e' raised to the power of this complex number
	 */
	public Complex exp() {
		if(invalid)
			return NAN;
		double exp = Math.exp(real);
		return create(exp * Math.cos(imaginary), exp * Math.sin(imaginary));
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		// All NaN values share one hash, which matches equals treating them as equal.
		if(invalid) return 7;
		// Adding 0.0 maps -0.0 to 0.0, so zeros of either sign hash alike, as equals treats them.
		int a = Double.valueOf(imaginary + 0.0).hashCode();
		int b =  Double.valueOf(real + 0.0).hashCode();
		return 37 * (17 * a + b);
	}

	/**
	 * Access the imaginary part.
	 *
	 * @return the imaginary part
	 */
	public double getImaginary() {
		return imaginary;
	}

	/**
	 * Access the real part.
	 *
	 * @return the real part
	 */
	public double getReal() {
		return real;
	}

	public double getImaginaryPart() {
		return imaginary;
	}

	/**
	 * Returns true if this {@code Complex} represents a pure imaginary number.
	 *
	 * @return true if the real part of this {@code Complex} equals {@code 0.0}
	 * and the imaginary part does not.
	 */
	public boolean isPureImaginary() {
		return real == 0.0 && imaginary != 0.0;
	}

	/**
	 * Returns true if this complex number is infinite.
	 * <p>
	 * Note that this is not the same as computing
	 * {@code !isFinite(getReal()) || !isFinite(getImaginary())} as the latter
	 * test will also return {@code true} if one part of the complex number
	 * is {@code NaN}.</p>
	 *
	 * @return true if this complex number is infinite.
	 */
	public boolean isInfinite() {
		return infinite;
	}

	/**
	 * Returns true if the imaginary part is zero and the real part
	 * is a whole number
	 *
	 * @return true if the complex value is an integral real value
	 */
	public boolean isReal() {
		// A non-integral real part fails this check, so 2.5+0i is not "real" here.
		return ((long) getRealPart() == getRealPart()) && (getImaginaryPart() == 0.0);
	}


	/**
	 * Returns true if the imaginary part is zero
	 *
	 * @return true if imaginary part is zero
	 */
	public boolean hasZeroImaginary() {
		return imaginary == 0.0;
	}

	public boolean isZero() {
		return (real == 0.0 && imaginary == 0.0);
	}


	/**
	 * Return the base e logarithm of this complex number
	 *
	 * @return the base e logarithm of this complex number
	 */
	public Complex  log() {
		if(invalid)
			return NAN;
		else
			return create(Math.log(abs()), Math.atan2(imaginary, real));
	}

	/**
	 * Return the base 10 logarithm of this complex number
	 *
	 * @return the base 10 logarithm of this complex number
	 */
	public Complex log10() {
		if(invalid)
			return NAN;
		else {
			Complex base = new Complex(10.0);
			// Computed as ln(z)/ln(10).
			return log().divide(base.log());
		}
	}

	/**
	 * Resolve new instances when applicable
	 * @return a new instance of Complex with the same parts
	 */
	protected final Object readResolve() {
		// Goes through create(), so subclasses keep their type and both transient flags are
		// recomputed.
		return create(real, imaginary);
	}

	public Complex multiply(double dblVal) {
		if(invalid || Double.isNaN(dblVal))
			return NAN;
		else {
			// Any infinite part or factor gives INFINITY with a positive sign, even when the other
			// factor is 0.
			if(Double.isInfinite(real) || Double.isInfinite(imaginary) || Double.isInfinite(dblVal))
				return INFINITY;
			else
				return create(real * dblVal, imaginary * dblVal);
		}
	}

	public Complex multiplyInt(int intValue) {

		if(invalid)
			return NAN;
		else if(Double.isInfinite(real) || Double.isInfinite(imaginary))
			return INFINITY;
		else
			return create(real * intValue, imaginary * intValue);

	}

	/**
	 * Returns the string form "(real, imaginary)" of this number.
	 *
	 * @return string form of this number
	 */
	@Override
	public String toString() {
		return "("+ real + ", "+ imaginary +")";
	}

	public Complex multiplyComplex(Complex t2) {
		if(t2 == null)
			return NAN;
		else {
			if(invalid || t2.invalid)
				return NAN;
			else {
				// Any infinite part on either side gives INFINITY, whatever the signs.
				if(Double.isInfinite(real) || Double.isInfinite(imaginary) ||
						Double.isInfinite(t2.real) || Double.isInfinite(t2.imaginary))
					return INFINITY;
				else
					return create(real * t2.real - imaginary * t2.imaginary,
							real * t2.imaginary + imaginary * t2.real);
			}
		}
	}

	/**
	 * Return the additive inverse of this complex number. Will return {@code NaN} if either real
	 * or imaginary part of this Complex number is {@code Nan}.
	 *
	 * @return {@code -this}
	 */
	public Complex negate() {

		if(invalid)
			return NAN;
		else
			return create(-real, -imaginary);
	}

	/**
	 * Returns of value of this complex number raised to the power of {@code x}.
	 *
	 * @param x exponent
	 * @return {@code this<sup>x</sup>}.
	 */
	public Complex pow(Complex x) {
		// Computed as exp(x·log(this)). A zero base gives NaN parts: log(0) is infinite, the
		// product becomes INFINITY, and exp of that is NaN.
		if(x == null)
			return NAN;
		else
			return log().multiplyComplex(x).exp();
	}

	public double getRealPart() {
		return real;
	}

	// The real part, as used where the value is known to be real.
	public double doubleValue() { return getRealPart(); }

	public double toDouble() { return getRealPart(); }


	public Complex sqrt() {
		if(invalid)
			return NAN;

		if (real == 0.0 && imaginary == 0.0)
			return create(0.0, 0.0);

		// Principal root. Example: -4+0i gives t = sqrt((4+4)/2) = 2, so the result is 0+2i. A
		// negative-zero imaginary part flips it to -2i.
		double t = Math.sqrt((Math.abs(real) + abs()) / 2.0);
		if (real >= 0.0) return create(t, imaginary / (2.0 * t) );
		else return create(Math.abs(imaginary) / (2.0 * t), Math.copySign(1.0, imaginary) * t);
	}

	public static boolean useSimpleAbs = false;

}
