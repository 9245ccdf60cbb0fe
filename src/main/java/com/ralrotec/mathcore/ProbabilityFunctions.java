/*
 * Computes factorials, combinations and permutations and draws random numbers, mostly as a
 * RealResult that pairs a double with an ErrorCondition. Those results start at NaN with
 * TI_SUCCESS, and domain errors only change the condition, so they carry NaN. randShuffledList
 * instead returns an MCObject list or an error object. The static lambda fields wrap the methods
 * as RealOperation or DoubleFunction values that other code can pass around, and each random
 * method builds its own java.util.Random per call.
 */
package com.ralrotec.mathcore;

import com.ralrotec.mathcore.CoreOwner.RealOperation;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Gamma;
import com.ralrotec.cfoundation.CalcResult.MutableRealResult;
import com.ralrotec.cfoundation.CalcResult.RealResult;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.function.DoubleFunction;

public abstract class ProbabilityFunctions
{
	/**
	 * Each field simply forwards its arguments to the static method of the matching name below.
	 */
	public static RealOperation permutationFn = (double x, double y) ->
	{
		return permutation (x, y);
	};

	public static RealOperation combinationFn = (double x, double y) ->
	{
		return combination (x, y);
	};

	public static DoubleFunction<RealResult> factorialFn = (double x) ->
	{
		return factorial (x);
	};

	public static RealOperation randIntFn = (double x, double y) ->
	{
		return randInt (x, y);
	};

	public static RealOperation randNormFn = (double x, double y) ->
	{
		return randNormal (x, y);
	};

	public static RealOperation randBinomialFn = (double x, double y) ->
	{
		return randBinomial (x, y);
	};

	//////////////////////////////////////////////////////////////////////////

	public static RealResult factorial (double x)
	{
		MutableRealResult result =
		new MutableRealResult (Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);

		// Arguments outside -170 to 170 report overflow before anything is computed, and negative
		// integers are rejected as a domain error.
		if (!CUtility.isInRange (x, -170, 170))
		{
			result.setCondition (CUtility.ErrorCondition.TI_ERROR_OVERFLOW);
			return result;
		}
		else if (CUtility.isInteger (x) && x < 0)
		{
			result.setCondition (CUtility.ErrorCondition.TI_ERROR_DOMAIN);
			return result;
		}
		else if (CUtility.isInteger (x))
		{
			result.setValue (1.0);
			// The integer case multiplies x, x - 1 and so on down to 1, so 5 gives 120; the check
			// returns the product with TI_ERROR_OVERFLOW as soon as it overflows.
			while (x != 0)
			{
				result.setValue (result.getValue () * x);
				x -= 1;
				if (CUtility.isOverflow (result.getValue ()))
				{
					result.setCondition (CUtility.ErrorCondition.TI_ERROR_OVERFLOW);
					return result;
				}
			}
		}
		else
		{
			// Non-integers use gamma(x + 1), so negative non-integers within range also get a
			// value.
			result.setValue (Gamma.gamma (x + 1));
		}
		return result;
	}

	public static RealResult combination (double n, double r)
	{
		double i, t;
		MutableRealResult result =
		new MutableRealResult (Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);

		if ((!CUtility.isIntegerInRange (n, 0.0, 1.0e14)) || !(CUtility.isIntegerInRange (r, 0.0, 1.0e14)))
		{
			/* At least one of the arguments is not an integer from 0 through 1e14 inclusive. */
			result.setCondition (CUtility.ErrorCondition.TI_ERROR_DOMAIN);
		}
		else if (n < r)
		{
			result.setValue (0.0);
		}
		else
		{
			for (t = n; t > n - r; t--)
			{
				result.setValue (result.getValue () * t);
			}

			// Uses the multiplicative form: t runs up from n - r + 1 and i from 1 to r, and after
			// each step the result equals C(n - r + i, i), so it stays whole; C(5, 2) goes 4 / 1 =
			// 4, then 4 * 5 / 2 = 10. Adding 1.5 and flooring steps to the next integer even when
			// a value carries rounding error.
			result.setValue (1.0);
			i = 1.0;
			t = Math.floor (n + 1.5 - r);

			for (; i <= r; i = Math.floor (i + 1.5), t = Math.floor (t + 1.5))
			{
				result.setValue (result.getValue () * t / i);
				if (CUtility.isOverflow (result.getValue ()))
				{
					result.setValue (Double.NaN);
					result.setCondition (CUtility.ErrorCondition.TI_ERROR_OVERFLOW);
					return result;
				}
			}
		}
		return result;
	}

	public static RealResult permutation (double n, double r)
	{
		double i, t;

		MutableRealResult result =
		new MutableRealResult (Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);

		if ((!CUtility.isIntegerInRange (n, 0.0, 1.0e14)) || !(CUtility.isIntegerInRange (r, 0.0, 1.0e14)))
		{
			/* At least one of the arguments is not an integer from 0 through 1e14 inclusive. */
			result.setCondition (CUtility.ErrorCondition.TI_ERROR_DOMAIN);
		}
		else
		{
			result.setValue (1.0);

			if (n < r)
				result.setValue (0.0);
			else
			{
				// product of (n - r + 1) .. n
				i = n - r;
				// i starts at n - r + 1 and the loop multiplies up to n, so P(5, 2) is 4 * 5 = 20;
				// with r of 0 the loop never runs and the result stays 1.
				i = Math.floor (i + 1.5);
				t = n;

				while (i <= t)
				{
					result.setValue (result.getValue () * i);
					if (CUtility.isOverflow (result.getValue ()))
					{
						result.setValue (Double.NaN);
						result.setCondition (CUtility.ErrorCondition.TI_ERROR_OVERFLOW);
						return result;
					}
					i = (Math.floor (i + 1.5));
				}
			}
		}
		return result;
	}

	//////////////////////////////////////////////////////////////////////////

	/**
	 * Returns a random value between 0 and 1
	 * 0, inclusive
	 * 1, exclusive
	 */
	public static RealResult randomDouble () {
		MutableRealResult result =
		new MutableRealResult (Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
		Random rand = new Random ();
		result.setValue (rand.nextDouble ());
		return result;
	}

	public static RealResult randBinomial (double trials, double prob)
	{
		MutableRealResult result =
		new MutableRealResult (Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);

		// Trials must be an integer from 1 to 1e14, and prob must lie within 0 to 1 as judged by
		// CUtility.
		if ((!CUtility.isIntegerInRange (trials, 1.0, 1.0e14)) || (!CUtility.isInRange (prob, 0.0, 1.0)))
		{
			result.setCondition (CUtility.ErrorCondition.TI_ERROR_DOMAIN);
		}
		else
		{
			int successes = 0;
			Random rand = new Random ();
			// Makes one Bernoulli draw per trial, so time grows linearly with trials; prob 0
			// always yields 0, and prob 1 always yields trials because nextDouble is below 1.
			for (int t = 0; t < trials; t++)
			{
				if (rand.nextDouble () < prob)
					successes++;
			}
			result.setValue (successes);
		}
		return result;
	}

	public static RealResult randInt (double arg1, double arg2)
	{
		MutableRealResult result =
		new MutableRealResult (Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);

		if ((!CUtility.isIntegerInRange (arg1, -1.0e14, 1.0e14)) || (!CUtility.isIntegerInRange (arg2,-1.0e14, 1.0e14)))
			result.setCondition (CUtility.ErrorCondition.TI_ERROR_DOMAIN);
		else
		{
			// The swap lets the two bounds come in either order; both bounds are inclusive.
			if (arg1 > arg2)
			{
				double buf = arg1;
				arg1 = arg2;
				arg2 = buf;
			}

			if (arg1 == arg2)
				result.setValue (arg1);

			else
			{
				Random rand = new Random ();
				// span counts the integers from arg1 to arg2, so 1 to 6 gives 6 and nextInt(6)
				// adds 0 to 5. Larger spans scale a double instead, and the min keeps the offset
				// below span in case the product rounds up to it.
				double span = arg2 - arg1 + 1;
				if (span <= Integer.MAX_VALUE)
					result.setValue (arg1 + rand.nextInt ((int) span));
				else
					result.setValue (arg1 + Math.min (Math.floor (rand.nextDouble () * span), span - 1));
			}
		}
		return result;
	}

	public static MCObject randShuffledList (double arg1, double arg2)
	{

		if ((CUtility.isIntegerInRange (arg1, -1.0e14, 1.0e14) == false) || (CUtility.isIntegerInRange (arg2, -1.0e14, 1.0e14) == false))
			return MCObject.ofError (CUtility.ErrorCondition.TI_ERROR_DOMAIN);

		else
		{
			long start = (long) Math.min (arg1, arg2);
			long end = (long) Math.max (arg1, arg2);
			long length = end - start + 1;
			// More than 999 values, as in 0 to 999, is rejected with TI_ERROR_INVALID_DIM; -5 to 5
			// gives 11 values.
			if (length > 999)
				return MCObject.ofError (CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);

			ArrayList<Long> valueList = new ArrayList<> ();
			for (long index = start; index <= end; index++)
			{
				valueList.add (index);
			}
			// After shuffling, each Long is wrapped as a real in a new MCList, in shuffled order.
			Collections.shuffle (valueList);

			MCObject.MCList realValueList = new MCObject.MCList ();
			for (int index = 0; index < length; index++)
			{
				realValueList.getItems ().add (MCObject.ofReal (valueList.get (index)));
			}
			return realValueList;

		}
	}

	public static RealResult randNormal (double arg1, double arg2)
	{
		MutableRealResult result =
		new MutableRealResult (Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);

		if (CUtility.isInRange (arg1, -1.0e14, 1.0e14) == false || CUtility.isInRange (arg2, -1.0e14, 1.0e14) == false)
			result.setCondition (CUtility.ErrorCondition.TI_ERROR_DOMAIN);
		else
		{
			Random rand = new Random ();
			// nextGaussian is standard normal, so arg1 acts as the mean and arg2 as the standard
			// deviation; a negative arg2 is accepted and gives the same distribution.
			result.setValue (arg1 + rand.nextGaussian () * arg2);
		}
		return result;
	}
}
