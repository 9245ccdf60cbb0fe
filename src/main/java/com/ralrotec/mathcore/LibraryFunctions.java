/*
 * Implements the calculator's library functions as CoreOwner.UnaryFunctionHandler values in public
 * static fields, each called with the token's evaluated arguments and mode settings. Handlers
 * generally test the argument count (ARGUMENT), then argument kinds (DATA TYPE), then values
 * (DOMAIN, INVALID DIM and others), and return a result object or one carrying only the failing
 * code. Factories such as complexFunction, realFunction, realFormula, regression and tvmFunction
 * wrap plain numeric operations with that checking, and realFormula also maps over list arguments.
 * Shared helpers serve groups: invert and Distributions for probability, Sample, Fit and least
 * squares solvers for statistics, eliminate for matrices, reflection on the core for stored TVM
 * values.
 */
package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CalcResult;
import com.ralrotec.cfoundation.CalcResult.ComplexResult;
import com.ralrotec.cfoundation.CalcResult.RealResult;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.Gamma;
import com.ralrotec.mcfoundation.MCBase;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.DoubleUnaryOperator;
import java.util.function.Function;

/**
 * The library functions the calculation core stores in its functionSlots table. Each one takes
 * the evaluated arguments of its token and returns the result object, or an object whose Status
 * carries the error code.
 */
public class LibraryFunctions {

    /**
     * One argument, applied to its complex number. Arguments that are not a single scalar give
     * ARGUMENT or DATA TYPE.
     */
    static CoreOwner.UnaryFunctionHandler complexFunction(final CoreOwner.ComplexOperation operation) {
        return new CoreOwner.UnaryFunctionHandler() {
            @Override
            public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
                if (args == null || args.size() != 1)
                    return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
                MCObject arg = args.get(0);
                if (arg == null || !arg.isReal())
                    return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                // The operation receives the whole complex number and decides what to do with any
                // imaginary part. A failing code is passed on as a status object with no value,
                // and a success is wrapped as a complex result even when its imaginary part is
                // zero.
                ComplexResult result = operation.apply(arg.Number);
                if (result.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode())
                    return MCObject.ofStatus(result.getErrorCode());
                return MCObject.ofComplex(result.getValue());
            }
        };
    }

    /**
     * Two real arguments (the second defaults to 0 when only one is given, as for factorial and
     * percent). Complex or non-scalar arguments give DATA TYPE.
     */
    static CoreOwner.UnaryFunctionHandler realFunction(final CoreOwner.RealOperation operation) {
        return new CoreOwner.UnaryFunctionHandler() {
            @Override
            public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
                // One or two arguments are accepted; every argument, the optional second included,
                // must pass isRealValue before either is read, so a complex second operand fails
                // with DATA TYPE even though only its real part would be used.
                if (args == null || args.size() < 1 || args.size() > 2)
                    return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
                for (MCObject arg : args) {
                    if (arg == null || !arg.isRealValue())
                        return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
                // A missing second operand becomes 0, so a one-argument call such as factorial(5)
                // reaches the operation as (5, 0); one-value operations ignore it, while a
                // two-value operation sees 0 in that place.
                double second = args.size() > 1 ? args.get(1).Number.getRealPart() : 0.0;
                RealResult result = operation.apply(args.get(0).Number.getRealPart(), second);
                if (result.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode())
                    return MCObject.ofStatus(result.getErrorCode());
                return MCObject.ofReal(result.getValue());
            }
        };
    }

    /**
     * The fields from here to percent bind shared operations from ComplexFunctions, RealFunctions,
     * MathFunctions and ProbabilityFunctions to the two wrappers: complexFunction where one
     * complex value is enough, realFunction where two reals are needed. round is written out in
     * full because it takes a complex first argument together with a real digit count.
     */
    public static CoreOwner.UnaryFunctionHandler abs = complexFunction(ComplexFunctions.absOp);
    /** round(value[,#decimals]): 9 decimals when none are given, as RealFunctions.roundComplex does. */
    public static CoreOwner.UnaryFunctionHandler round = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
            if (args == null || args.size() < 1 || args.size() > 2)
                return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            for (MCObject arg : args) {
                // Both arguments only need to be numbers; only the real part of the second
                // argument reaches roundComplexTo, so any imaginary part of the digit count is
                // dropped.
                if (arg == null || !arg.isNumber())
                    return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            ComplexResult result = args.size() == 1 ? RealFunctions.roundComplex(args.get(0).Number)
                    : RealFunctions.roundComplexTo(args.get(0).Number, args.get(1).Number.getRealPart());
            if (result.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode())
                return MCObject.ofStatus(result.getErrorCode());
            return MCObject.ofComplex(result.getValue());
        }
    };
    public static CoreOwner.UnaryFunctionHandler iPart = complexFunction(RealFunctions.truncateOp);
    public static CoreOwner.UnaryFunctionHandler fPart = complexFunction(RealFunctions.fractionalOp);
    public static CoreOwner.UnaryFunctionHandler floor = complexFunction(RealFunctions.floorOp);
    /**
     * min and max compare plain reals because realFunction has already rejected complex values; a
     * single argument is compared with the default 0, so min(5) is 0, and NaN on either side gives
     * NaN.
     */
    public static CoreOwner.UnaryFunctionHandler min = realFunction((x, y) -> new RealResult(Math.min(x, y), CUtility.ErrorCondition.TI_SUCCESS));
    public static CoreOwner.UnaryFunctionHandler max = realFunction((x, y) -> new RealResult(Math.max(x, y), CUtility.ErrorCondition.TI_SUCCESS));
    public static CoreOwner.UnaryFunctionHandler lcm = realFunction(RealFunctions.lcmOp);
    public static CoreOwner.UnaryFunctionHandler gcd = realFunction(RealFunctions.gcdOp);
    /**
     * remainder hands both reals to MathFunctions.realRemainder unchanged, so the sign and
     * zero-divisor rules live in that method.
     */
    public static CoreOwner.UnaryFunctionHandler remainder = realFunction(MathFunctions::realRemainder);
    public static CoreOwner.UnaryFunctionHandler ceiling = complexFunction(RealFunctions.ceilOp);
    public static CoreOwner.UnaryFunctionHandler sign = complexFunction(RealFunctions.signOp);
    public static CoreOwner.UnaryFunctionHandler shift = realFunction(RealFunctions.shiftOp);
    /**
     * hypot computes √(x² + y²) without overflowing on the squares, so hypot(3, 4) is 5 and
     * hypot(1e200, 1e200) stays finite; a lone argument pairs with 0 and gives its absolute value.
     */
    public static CoreOwner.UnaryFunctionHandler hypot = realFunction((x, y) -> new RealResult(Math.hypot(x, y), CUtility.ErrorCondition.TI_SUCCESS));
    public static CoreOwner.UnaryFunctionHandler real = complexFunction(ComplexFunctions.realPartOp);
    public static CoreOwner.UnaryFunctionHandler imag = complexFunction(ComplexFunctions.imagPartOp);
    /**
     * The random handlers receive their two parameters as reals, with a missing second one read as
     * 0; range and count checks belong to ProbabilityFunctions.
     */
    public static CoreOwner.UnaryFunctionHandler randInt = realFunction(ProbabilityFunctions.randIntFn);
    public static CoreOwner.UnaryFunctionHandler randNorm = realFunction(ProbabilityFunctions.randNormFn);
    public static CoreOwner.UnaryFunctionHandler randBin = realFunction(ProbabilityFunctions.randBinomialFn);
    public static CoreOwner.UnaryFunctionHandler nPr = realFunction(ProbabilityFunctions.permutationFn);
    public static CoreOwner.UnaryFunctionHandler nCr = realFunction(ProbabilityFunctions.combinationFn);
    /**
     * factorial drops the unused second operand and calls the one-argument factorialFn, so every
     * check on x happens there.
     */
    public static CoreOwner.UnaryFunctionHandler factorial = realFunction((x, y) -> ProbabilityFunctions.factorialFn.apply(x));
    /**
     * percent(25) gives 0.25; a second argument passes realFunction's checks and is then ignored.
     */
    public static CoreOwner.UnaryFunctionHandler percent = realFunction((x, y) -> new RealResult(x / 100.0, CUtility.ErrorCondition.TI_SUCCESS));

    /**
     * The success code as an int, for comparison with Status fields and with the int codes of
     * RealResult, ComplexResult and Sample.
     */
    private static final int SUCCESS = CUtility.ErrorCondition.TI_SUCCESS.getCode();

    private static MCObject error(CUtility.ErrorCondition condition) {
        return MCObject.fromError(condition);
    }

    /**
     * True only when the index exists and holds an object passing isRealValue; handlers call it
     * before real(), which checks nothing and would fail on a missing or non-number argument.
     */
    private static boolean isReal(ArrayList<MCObject> args, int index) {
        return args != null && index < args.size() && args.get(index) != null && args.get(index).isRealValue();
    }

    private static double real(ArrayList<MCObject> args, int index) {
        return args.get(index).Number.getRealPart();
    }

    /**
     * Rejects infinities and also NaN, because floor(NaN) == NaN is false; so 3.0 and -2.0 are
     * whole, while 3.5, ±∞ and NaN are not.
     */
    private static boolean isWhole(double value) {
        return !Double.isInfinite(value) && Math.floor(value) == value;
    }

    /**
     * Converts a numeric result into a handler result: only the error code on failure, the value
     * as a real object on success.
     */
    private static MCObject toObject(RealResult result) {
        if (result.getErrorCode() != SUCCESS)
            return MCObject.ofStatus(result.getErrorCode());
        return MCObject.ofReal(result.getValue());
    }

    private static RealResult success(double value) {
        return new RealResult(value, CUtility.ErrorCondition.TI_SUCCESS);
    }

    private static RealResult failure(CUtility.ErrorCondition condition) {
        return new RealResult(Double.NaN, condition);
    }

    /** Angle in the current mode's unit, from radians. */
    private static double fromRadians(double radians, MCObject.ModeSettings settings) {
        // Only the degree setting converts; radians, any other angleUnit and null settings all
        // leave the value unchanged.
        if (settings != null && settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG)
            return Math.toDegrees(radians);
        return radians;
    }

    /** Angle in radians, from the current mode's unit. */
    private static double toRadians(double angle, MCObject.ModeSettings settings) {
        // The inverse of fromRadians under the same rule, applied to angle arguments before cos,
        // sin and polar construction.
        if (settings != null && settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG)
            return Math.toRadians(angle);
        return angle;
    }

    /** A formula over real arguments; missing optional arguments hold their defaults. */
    interface RealFormula {
        RealResult apply(double[] values, MCObject.ModeSettings settings);
    }

    /**
     * At least min real arguments and at most defaults.length; a missing trailing argument i takes
     * defaults[i]. Arguments given as lists (all of one length) run the formula item by item and
     * give a list. Complex, string or matrix arguments give DATA TYPE.
     */
    static CoreOwner.UnaryFunctionHandler realFormula(final int min, final double[] defaults, final RealFormula formula) {
        return new CoreOwner.UnaryFunctionHandler() {
            @Override
            public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
                // min counts the required arguments and defaults.length the most allowed.
                // normalCdf has min 2 and defaults {0, 0, 0, 1}, so normalcdf(-1, 1) runs with
                // (-1, 1, 0, 1), and a three-argument call sets μ but keeps σ = 1.
                if (args == null || args.size() < min || args.size() > defaults.length)
                    return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
                // A fresh copy for each call, because the loops below write argument values into
                // it and the defaults array is shared by every call of this handler.
                double[] values = defaults.clone();
                // -1 means no list argument has been seen; after the loop it holds the length that
                // every list argument must share, and any other length gives DIM MISMATCH.
                int length = -1;
                for (int i = 0; i < args.size(); i++) {
                    MCObject arg = args.get(i);
                    if (MCObject.isListLike(arg)) {
                        // A list argument only records its length here; its items are checked one
                        // position at a time in the loop below.
                        int size = ((MCObject.MCList) arg).getItems().size();
                        if (length >= 0 && length != size)
                            return error(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
                        length = size;
                    } else if (arg == null || !arg.isRealValue()) {
                        return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    } else {
                        values[i] = arg.Number.getRealPart();
                    }
                }
                // With only scalar arguments the formula runs once and its result is returned
                // directly.
                if (length < 0)
                    return toObject(formula.apply(values, settings));
                MCObject.MCList result = new MCObject.MCList();
                // Each pass replaces only the positions filled by lists; scalar positions keep the
                // values stored by the first loop. normalpdf({0, 1}, 0, 1) therefore evaluates (0,
                // 0, 1) and then (1, 0, 1), and lists of length 0 give an empty list without
                // running the formula.
                for (int item = 0; item < length; item++) {
                    for (int i = 0; i < args.size(); i++) {
                        if (!MCObject.isListLike(args.get(i)))
                            continue;
                        MCObject element = ((MCObject.MCList) args.get(i)).getItems().get(item);
                        if (element == null || !element.isRealValue())
                            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                        values[i] = element.Number.getRealPart();
                    }
                    MCObject value = toObject(formula.apply(values, settings));
                    // The first item whose formula fails ends the call with that item's status;
                    // items computed before it are discarded.
                    if (value.Status != SUCCESS)
                        return value;
                    result.getItems().add(value);
                }
                return result;
            }
        };
    }

    /** Exactly one argument of any kind, handed to an existing MCObject operation. */
    static CoreOwner.UnaryFunctionHandler objectFunction(final Function<MCObject, MCObject> operation) {
        return new CoreOwner.UnaryFunctionHandler() {
            @Override
            public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
                if (args == null || args.size() != 1)
                    return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
                // The argument object is handed on unchanged with no type check here, so the
                // MathOps operation decides which kinds it accepts.
                return operation.apply(args.get(0));
            }
        };
    }

    public static CoreOwner.UnaryFunctionHandler conj = complexFunction(z -> new ComplexResult(z.conjugate(), CUtility.ErrorCondition.TI_SUCCESS));
    // angle(a+bi): the argument of the number, in the current angle unit.
    public static CoreOwner.UnaryFunctionHandler angle = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
            if (args == null || args.size() != 1)
                return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            if (args.get(0) == null || !args.get(0).isReal())
                return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            // arg() is taken in radians and converted to the mode's unit, so angle(i) gives 90 in
            // degree mode and π/2 otherwise.
            return MCObject.ofReal(fromRadians(args.get(0).Number.arg(), settings));
        }
    };
    public static CoreOwner.UnaryFunctionHandler not = objectFunction(MathOps::logicalNot);
    public static CoreOwner.UnaryFunctionHandler notBit = objectFunction(MathOps::bitwiseNotValue);
    public static CoreOwner.UnaryFunctionHandler twosComplement = objectFunction(MathOps::toUnsignedObject);
    // Un/d(U, n, d): the mixed number U n/d; the fraction takes the sign of U.
    public static CoreOwner.UnaryFunctionHandler mixedFraction = realFormula(3, new double[] {0, 0, 0}, (v, s) -> {
        // The divisor is checked before dividing. With U negative the fraction is subtracted, so
        // Un/d(-2, 1, 4) gives -2.25 rather than -1.75; U = 0 adds, so Un/d(0, -1, 4) is -0.25.
        if (v[2] == 0.0)
            return failure(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        return success(v[0] < 0.0 ? v[0] - v[1] / v[2] : v[0] + v[1] / v[2]);
    });
    // dayOfWk(year, month, day): 1 (Sunday) to 7 (Saturday).
    public static CoreOwner.UnaryFunctionHandler dayOfWeek = realFormula(3, new double[] {0, 0, 0}, (v, s) -> MathFunctions.dayOfWeek(v[0], v[1], v[2]));
    // timeCnv(seconds): {days, hours, minutes, seconds}.
    public static CoreOwner.UnaryFunctionHandler timeConvert = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
            if (args == null || args.size() != 1)
                return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            if (!isReal(args, 0))
                return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            // The result object, list or error, comes straight from MathFunctions.toTimeOfDay.
            return MathFunctions.toTimeOfDay(real(args, 0));
        }
    };

    // rectangular and polar coordinates, angles in the current unit
    public static CoreOwner.UnaryFunctionHandler rToPr = realFormula(2, new double[] {0, 0}, (v, s) -> success(Math.hypot(v[0], v[1])));
    /**
     * atan2(y, x) uses both signs to pick the quadrant, so R▶Pθ(-1, 0) gives 180 in degree mode or
     * π otherwise, and R▶Pθ(0, 0) gives 0.
     */
    public static CoreOwner.UnaryFunctionHandler rToPTheta = realFormula(2, new double[] {0, 0}, (v, s) -> success(fromRadians(Math.atan2(v[1], v[0]), s)));
    /**
     * The angle is converted to radians before cos and sin, so P▶Rx(2, 60) is 1 in degree mode,
     * while in radian mode 60 is taken as radians.
     */
    public static CoreOwner.UnaryFunctionHandler pToRx = realFormula(2, new double[] {0, 0}, (v, s) -> success(v[0] * Math.cos(toRadians(v[1], s))));
    public static CoreOwner.UnaryFunctionHandler pToRy = realFormula(2, new double[] {0, 0}, (v, s) -> success(v[0] * Math.sin(toRadians(v[1], s))));
    // x° is x degrees and xʳ x radians, both given in the current angle unit.
    public static CoreOwner.UnaryFunctionHandler degree = realFormula(1, new double[] {0}, (v, s) -> success(fromRadians(Math.toRadians(v[0]), s)));
    /**
     * In radian mode x° becomes x·π/180 and xʳ stays x; in degree mode x° stays x and xʳ becomes
     * x·180/π. Both accept lists through realFormula.
     */
    public static CoreOwner.UnaryFunctionHandler radian = realFormula(1, new double[] {0}, (v, s) -> success(fromRadians(v[0], s)));
    // r∠θ: the complex number with modulus r and argument θ (current angle unit).
    public static CoreOwner.UnaryFunctionHandler angleSymbol = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
            if (args == null || args.size() != 2)
                return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            if (!isReal(args, 0) || !isReal(args, 1))
                return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            // The modulus is used as given and only the angle is converted to radians before
            // Complex.fromPolar, so 2∠90 in degree mode is 2i.
            return MCObject.ofComplex(Complex.fromPolar(real(args, 0), toRadians(real(args, 1), settings)));
        }
    };

    // probability distributions; a Cdf gives the probability between lower and upper

    private static final double INF = Double.POSITIVE_INFINITY;

    /** The x with cdf(x) = area, by bisection between low and high. */
    private static double invert(DoubleUnaryOperator cdf, double area, double low, double high) {
        // Bisection halves [low, high] until its width is under 1e-15 relative to |low| (absolute
        // when |low| < 1) or 200 halvings have run, and returns the midpoint. cdf must be
        // nondecreasing; an area outside the cdf's values on the bracket converges to the nearer
        // end.
        for (int i = 0; i < 200 && high - low > 1.0E-15 * Math.max(1.0, Math.abs(low)); i++) {
            double middle = (low + high) / 2.0;
            if (cdf.applyAsDouble(middle) < area)
                low = middle;
            else
                high = middle;
        }
        return (low + high) / 2.0;
    }

    /** Standard normal quantile. */
    static double normalQuantile(double area) {
        // The standard normal is searched on [-40, 40]; invNorm(0.5) converges to 0, and invNorm
        // then scales by σ and shifts by μ.
        return invert(x -> Distributions.normalCdf(-INF, x, 0.0, 1.0).getValue(), area, -40.0, 40.0);
    }

    /** Student t quantile with df degrees of freedom. */
    static double tQuantile(double area, double df) {
        // The t bracket is far wider than the normal's because the t tails at small df reach much
        // further; df must already be positive.
        return invert(x -> Distributions.tCdf(-INF, x, df).getValue(), area, -1.0E8, 1.0E8);
    }

    static RealResult binomialPdf(double n, double p, double x) {
        // n must be a whole count and p a probability; x must be whole but may fall outside 0..n,
        // which gives probability 0 rather than an error.
        if (!isWhole(n) || n < 0.0 || !(p >= 0.0 && p <= 1.0) || !isWhole(x))
            return failure(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        if (x < 0.0 || x > n)
            return success(0.0);
        // p = 0 and p = 1 are settled exactly here, because the log form below would take log(0).
        if (p == 0.0 || p == 1.0)
            return success((p == 0.0 ? x == 0.0 : x == n) ? 1.0 : 0.0);
        // C(n, x) equals C(n, n - x), so the smaller is passed; the direct product is tried when
        // that is at most 1000 and kept only if finite and positive. binompdf(10, 0.5, 3) = 120 ·
        // 0.5¹⁰ ≈ 0.1172 takes this path.
        RealResult count = Math.min(x, n - x) <= 1000.0 ? ProbabilityFunctions.combination(n, Math.min(x, n - x)) : null;
        if (count != null && count.getErrorCode() == SUCCESS && !Double.isInfinite(count.getValue())) {
            double value = count.getValue() * Math.pow(p, x) * Math.pow(1.0 - p, n - x);
            if (value > 0.0 && !Double.isInfinite(value))
                return success(value);
        }
        // Otherwise the same value through log-gamma, ln C(n, x) + x·ln p + (n - x)·ln(1 - p),
        // which stays finite when the combination overflows or the powers underflow.
        return success(Math.exp(Gamma.logGamma(n + 1.0) - Gamma.logGamma(x + 1.0) - Gamma.logGamma(n - x + 1.0)
                + x * Math.log(p) + (n - x) * Math.log1p(-p)));
    }

    static RealResult binomialCdf(double n, double p, double x) {
        if (!isWhole(n) || n < 0.0 || !(p >= 0.0 && p <= 1.0))
            return failure(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        // x need not be whole: the count is floor(x), so binomcdf(10, 0.5, 3.7) equals
        // binomcdf(10, 0.5, 3), and k at or above n is certain.
        double k = Math.floor(x);
        if (k < 0.0)
            return success(0.0);
        if (k >= n)
            return success(1.0);
        if (k > 1000.0 && p > 0.0 && p < 1.0) {
            // P(X <= k) = I_(1-p)(n - k, k + 1), the F distribution's cdf with 2(n - k) and 2(k + 1)
            // degrees of freedom
            return Distributions.fCdf(0.0, (1.0 - p) * (k + 1.0) / ((n - k) * p), 2.0 * (n - k), 2.0 * (k + 1.0));
        }
        // Otherwise the pdf terms are added from 0 to k; the sum is capped at 1 so rounding cannot
        // push it above a probability.
        double sum = 0.0;
        for (double i = 0.0; i <= k; i++)
            sum += binomialPdf(n, p, i).getValue();
        return success(Math.min(sum, 1.0));
    }

    static RealResult poissonPdf(double mu, double x) {
        if (!(mu > 0.0) || !isWhole(x))
            return failure(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        if (x < 0.0)
            return success(0.0);
        // e^(-μ)·μ^x / x! in logs, so large x or μ do not overflow the factorial or the power;
        // poissonpdf(2, 0) = e^(-2) ≈ 0.1353.
        return success(Math.exp(x * Math.log(mu) - mu - Gamma.logGamma(x + 1.0)));
    }

    static RealResult poissonCdf(double mu, double x) {
        if (!(mu > 0.0))
            return failure(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        // A negative x floors below 0, so the loop below never runs and the result is 0.
        double k = Math.floor(x);
        if (k > 1000.0) {
            // P(X <= k) = Q(k + 1, μ), the chi-square upper tail at 2μ with 2(k + 1) degrees of freedom
            return Distributions.chiSquareCdf(2.0 * mu, INF, 2.0 * (k + 1.0));
        }
        double sum = 0.0;
        // Terms are summed directly from 0 to k for k up to 1000; beyond that the chi-square
        // identity above replaces the loop.
        for (double i = 0.0; i <= k; i++)
            sum += poissonPdf(mu, i).getValue();
        return success(Math.min(sum, 1.0));
    }

    /**
     * binompdf(n, p) and binomcdf(n, p) without x give the list over x = 0..n, so the missing x is
     * supplied as that list.
     */
    static CoreOwner.UnaryFunctionHandler overAllTrials(final CoreOwner.UnaryFunctionHandler handler) {
        return new CoreOwner.UnaryFunctionHandler() {
            @Override
            public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
                // Only a call with exactly two arguments and a whole nonnegative n is extended;
                // anything else reaches the wrapped handler unchanged and meets its own count and
                // domain checks.
                if (args != null && args.size() == 2 && isReal(args, 0) && isWhole(real(args, 0)) && real(args, 0) >= 0.0) {
                    // The outcome list holds 0 through n, so n = 998 gives 999 items, the longest
                    // list allowed here.
                    if (real(args, 0) > 998.0)
                        return error(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
                    MCObject.MCList outcomes = new MCObject.MCList();
                    for (int x = 0; x <= real(args, 0); x++)
                        outcomes.getItems().add(MCObject.ofReal(x));
                    // The argument list is copied before the outcomes are appended, so the
                    // caller's list keeps its two entries; realFormula then sees x as a list and
                    // returns one probability per outcome, e.g. binompdf(2, 0.5) gives {0.25, 0.5,
                    // 0.25}.
                    args = new ArrayList<MCObject>(args);
                    args.add(outcomes);
                }
                return handler.apply(core, args, settings, state);
            }
        };
    }

    // normalpdf(x[, μ, σ]), normalcdf(lower, upper[, μ, σ]), invNorm(area[, μ, σ])
    public static CoreOwner.UnaryFunctionHandler normalPdf = realFormula(1, new double[] {0, 0, 1}, (v, s) -> Distributions.normalPdf(v[0], v[1], v[2]));
    /**
     * μ and σ default to 0 and 1, and Distributions rejects σ ≤ 0 with DOMAIN; the bounds may be
     * infinite, giving tails of exactly 0 or 1.
     */
    public static CoreOwner.UnaryFunctionHandler normalCdf = realFormula(2, new double[] {0, 0, 0, 1}, (v, s) -> Distributions.normalCdf(v[0], v[1], v[2], v[3]));
    public static CoreOwner.UnaryFunctionHandler invNorm = realFormula(1, new double[] {0, 0, 1}, (v, s) -> {
        // area must lie strictly between 0 and 1 because the quantiles at 0 and 1 are infinite;
        // the standard quantile is then scaled, so invNorm(0.975, 10, 2) ≈ 10 + 2 · 1.96 = 13.92.
        if (!(v[0] > 0.0 && v[0] < 1.0) || !(v[2] > 0.0))
            return failure(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        return success(v[1] + v[2] * normalQuantile(v[0]));
    });
    // invT(area, df), tpdf(x, df), tcdf(lower, upper, df)
    public static CoreOwner.UnaryFunctionHandler invT = realFormula(2, new double[] {0, 0}, (v, s) -> {
        // The same open-interval check on area, and df must be positive; invT(0.5, df) is 0 for
        // any df by symmetry.
        if (!(v[0] > 0.0 && v[0] < 1.0) || !(v[1] > 0.0))
            return failure(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        return success(tQuantile(v[0], v[1]));
    });
    /**
     * The t, chi-square and F handlers have as many defaults as arguments and min equal to that
     * count, so nothing is optional and the arrays only fix the argument count.
     */
    public static CoreOwner.UnaryFunctionHandler tPdf = realFormula(2, new double[] {0, 0}, (v, s) -> Distributions.tPdf(v[0], v[1]));
    public static CoreOwner.UnaryFunctionHandler tCdf = realFormula(3, new double[] {0, 0, 0}, (v, s) -> Distributions.tCdf(v[0], v[1], v[2]));
    // χ²pdf(x, df), χ²cdf(lower, upper, df), Fpdf(x, df1, df2), Fcdf(lower, upper, df1, df2)
    public static CoreOwner.UnaryFunctionHandler chiSquarePdf = realFormula(2, new double[] {0, 0}, (v, s) -> Distributions.chiSquarePdf(v[0], v[1]));
    /**
     * The Cdf forms pass lower and upper first, as Distributions expects; a negative lower bound
     * for chi-square or F counts from 0, since those functions clamp or return 0 below 0.
     */
    public static CoreOwner.UnaryFunctionHandler chiSquareCdf = realFormula(3, new double[] {0, 0, 0}, (v, s) -> Distributions.chiSquareCdf(v[0], v[1], v[2]));
    public static CoreOwner.UnaryFunctionHandler fPdf = realFormula(3, new double[] {0, 0, 0}, (v, s) -> Distributions.fPdf(v[0], v[1], v[2]));
    public static CoreOwner.UnaryFunctionHandler fCdf = realFormula(4, new double[] {0, 0, 0, 0}, (v, s) -> Distributions.fCdf(v[0], v[1], v[2], v[3]));
    // binompdf(n, p[, x]), binomcdf(n, p[, x]): x successes in n trials of probability p
    public static CoreOwner.UnaryFunctionHandler binomPdf = overAllTrials(realFormula(3, new double[] {0, 0, 0}, (v, s) -> binomialPdf(v[0], v[1], v[2])));
    /**
     * Both binomial handlers sit inside overAllTrials, which supplies the x list when x is left
     * out; when x is given, realFormula accepts it as a real or a list.
     */
    public static CoreOwner.UnaryFunctionHandler binomCdf = overAllTrials(realFormula(3, new double[] {0, 0, 0}, (v, s) -> binomialCdf(v[0], v[1], v[2])));
    // poissonpdf(μ, x), poissoncdf(μ, x)
    public static CoreOwner.UnaryFunctionHandler poissonPdf = realFormula(2, new double[] {0, 0}, (v, s) -> poissonPdf(v[0], v[1]));
    public static CoreOwner.UnaryFunctionHandler poissonCdf = realFormula(2, new double[] {0, 0}, (v, s) -> poissonCdf(v[0], v[1]));
    // geometpdf(p, x): first success on trial x; geometcdf(p, x): by trial x
    public static CoreOwner.UnaryFunctionHandler geometPdf = realFormula(2, new double[] {0, 0}, (v, s) -> {
        // p must lie in (0, 1] and x be a whole trial number from 1; geometpdf(0.5, 3) = 0.5 ·
        // 0.5² = 0.125.
        if (!(v[0] > 0.0 && v[0] <= 1.0) || !isWhole(v[1]) || v[1] < 1.0)
            return failure(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        return success(v[0] * Math.pow(1.0 - v[0], v[1] - 1.0));
    });
    public static CoreOwner.UnaryFunctionHandler geometCdf = realFormula(2, new double[] {0, 0}, (v, s) -> {
        if (!(v[0] > 0.0 && v[0] <= 1.0) || !isWhole(v[1]) || v[1] < 1.0)
            return failure(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        // At least one success by trial x has probability 1 - (1 - p)^x, so geometcdf(0.5, 3) =
        // 0.875, and p = 1 gives 1 for every x.
        return success(1.0 - Math.pow(1.0 - v[0], v[1]));
    });
    // rand, rand(n): numbers in [0, 1); randIntNoRep(lower, upper[, n])
    public static CoreOwner.UnaryFunctionHandler rand = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
            // No arguments, or a null list, give one number wrapped through toObject.
            if (args == null || args.isEmpty())
                return toObject(ProbabilityFunctions.randomDouble());
            if (args.size() != 1)
                return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            if (!isReal(args, 0))
                return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            double count = real(args, 0);
            // rand(n) produces a list of 1 to 999 numbers; a fractional, smaller or larger count
            // gives DOMAIN before any number is drawn.
            if (!isWhole(count) || count < 1.0 || count > 999.0)
                return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            MCObject.MCList result = new MCObject.MCList();
            for (int i = 0; i < count; i++)
                result.getItems().add(toObject(ProbabilityFunctions.randomDouble()));
            return result;
        }
    };
    public static CoreOwner.UnaryFunctionHandler randIntNoRep = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
            if (args == null || args.size() < 2 || args.size() > 3)
                return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            if (!isReal(args, 0) || !isReal(args, 1) || (args.size() > 2 && !isReal(args, 2)))
                return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            // The whole range from lower to upper is shuffled first; an error status, or a call
            // without a count, returns that list as it is.
            MCObject result = ProbabilityFunctions.randShuffledList(real(args, 0), real(args, 1));
            if (result.Status != SUCCESS || args.size() < 3)
                return result;
            ArrayList<MCObject> items = ((MCObject.MCList) result).getItems();
            double count = real(args, 2);
            // The count must be whole and at most the number of values in the range, so
            // randIntNoRep(1, 5, 6) gives DOMAIN while randIntNoRep(1, 5, 5) returns all five.
            if (!isWhole(count) || count < 1.0 || count > items.size())
                return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            // Clearing the tail sublist keeps the first count items of the shuffled list and
            // discards the rest.
            items.subList((int) count, items.size()).clear();
            return result;
        }
    };

    // lists

    private static final String DONE = "Done";

    /** Real items of a list with their frequencies (freq: null for 1s, a real, or a list). */
    static final class Sample {
        /**
         * The item values and their weights in list order, one entry per item.
         */
        double[] x;
        double[] w;
        /**
         * SUCCESS, or the error code that stopped sample(); the numeric fields are not filled when
         * it is set.
         */
        int status = SUCCESS;
        /**
         * n is the total weight, not the item count. sigma divides the squared deviations by n and
         * sx by n - 1, and sx is NaN when n ≤ 1; sum and sumSquares are the weighted Σx and Σx².
         */
        double n, sum, sumSquares, mean, sx, sigma;

        /**
         * The same values and weights ordered by value, for at() and the quartiles; their first
         * and last values are the minimum and maximum.
         */
        double[] sortedX;
        double[] sortedW;

        /** The item at unit position (1-based) of the sorted sample, counting each item freq times. */
        double at(double position) {
            // Walks the cumulative weight until it reaches position; the 1e-9 slack absorbs
            // rounding from fractional weights. With sortedX {2, 5} and weights {3, 1}, positions
            // 1 to 3 give 2 and position 4 gives 5.
            double cumulative = 0.0;
            for (int i = 0; i < sortedX.length; i++) {
                cumulative += sortedW[i];
                if (position <= cumulative + 1.0E-9)
                    return sortedX[i];
            }
            // A position past the total weight returns the largest value.
            return sortedX[sortedX.length - 1];
        }

        /** Median of the unit positions first..last. */
        double median(double first, double last) {
            // count is the number of unit positions; an odd count takes the middle one, an even
            // count averages the two middle ones. On {2, 5} weighted {3, 1}, median(1, 4) averages
            // positions 2 and 3, both 2, so the median is 2.
            double count = Math.floor(last - first + 1.0);
            if (count % 2.0 == 1.0)
                return at(first + (count - 1.0) / 2.0);
            return (at(first + count / 2.0 - 1.0) + at(first + count / 2.0)) / 2.0;
        }
    }

    static Sample sample(MCObject data, MCObject freq) {
        Sample sample = new Sample();
        // Checks run in a fixed order: data not a list, then empty data, then a frequency list of
        // another length, then a frequency that is neither a list nor a real; each stops with its
        // own code.
        if (!MCObject.isListLike(data)) {
            sample.status = CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode();
            return sample;
        }
        ArrayList<MCObject> items = ((MCObject.MCList) data).getItems();
        // A list frequency supplies one weight per item, a single real frequency applies to every
        // item, and null means all 1s.
        ArrayList<MCObject> weights = MCObject.isListLike(freq) ? ((MCObject.MCList) freq).getItems() : null;
        // An empty frequency list counts as all 1s (the statistics editor's empty column).
        if (weights != null && weights.isEmpty())
            weights = null;
        if (items.isEmpty()) {
            sample.status = CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getCode();
            return sample;
        }
        if (weights != null && weights.size() != items.size()) {
            sample.status = CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.getCode();
            return sample;
        }
        if (freq != null && weights == null && !MCObject.isListLike(freq) && !freq.isRealValue()) {
            sample.status = CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode();
            return sample;
        }
        sample.x = new double[items.size()];
        sample.w = new double[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // Per item: the list weight, else the shared real frequency, else null for weight 1;
            // an item or weight that is not a real value stops with DATA TYPE.
            MCObject weight = weights != null ? weights.get(i) : (freq != null && freq.isRealValue() ? freq : null);
            if (items.get(i) == null || !items.get(i).isRealValue() || (weight != null && !weight.isRealValue())) {
                sample.status = CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode();
                return sample;
            }
            sample.x[i] = items.get(i).Number.getRealPart();
            sample.w[i] = weight != null ? weight.Number.getRealPart() : 1.0;
            // A negative weight gives DOMAIN; a zero weight is allowed and adds nothing to the
            // sums, though the item still appears in the sorted arrays.
            if (sample.w[i] < 0.0) {
                sample.status = CUtility.ErrorCondition.TI_ERROR_DOMAIN.getCode();
                return sample;
            }
            sample.n += sample.w[i];
            sample.sum += sample.w[i] * sample.x[i];
            sample.sumSquares += sample.w[i] * sample.x[i] * sample.x[i];
        }
        // All-zero weights leave nothing to average, reported as DIVIDE_BY_0.
        if (sample.n <= 0.0) {
            sample.status = CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0.getCode();
            return sample;
        }
        sample.mean = sample.sum / sample.n;
        // Deviations are summed in a second pass around the mean, which keeps precision that
        // sumSquares - sum²/n would lose to cancellation.
        double squares = 0.0;
        for (int i = 0; i < sample.x.length; i++)
            squares += sample.w[i] * (sample.x[i] - sample.mean) * (sample.x[i] - sample.mean);
        sample.sigma = Math.sqrt(squares / sample.n);
        sample.sx = sample.n > 1.0 ? Math.sqrt(squares / (sample.n - 1.0)) : Double.NaN;
        // Sorting an index array keeps each weight with its value; Arrays.sort on objects is
        // stable, so equal values keep their list order.
        Integer[] order = new Integer[sample.x.length];
        for (int i = 0; i < order.length; i++)
            order[i] = i;
        final double[] values = sample.x;
        Arrays.sort(order, (a, b) -> Double.compare(values[a], values[b]));
        sample.sortedX = new double[order.length];
        sample.sortedW = new double[order.length];
        for (int i = 0; i < order.length; i++) {
            sample.sortedX[i] = sample.x[order[i]];
            sample.sortedW[i] = sample.w[order[i]];
        }
        return sample;
    }

    /** The single list argument (with an optional frequency argument) of a list statistic. */
    static Sample sampleArgs(ArrayList<MCObject> args, int maxArgs) {
        // maxArgs 2 allows the list and one frequency; no arguments or too many give ARGUMENT
        // before the list is read.
        Sample sample = new Sample();
        if (args == null || args.isEmpty() || args.size() > maxArgs) {
            sample.status = CUtility.ErrorCondition.TI_ERROR_ARGUMENT.getCode();
            return sample;
        }
        return sample(args.get(0), args.size() > 1 ? args.get(1) : null);
    }

    /** Complex items of a list argument, or null when it is not a list of numbers. */
    private static ArrayList<Complex> numbers(MCObject list) {
        // A non-list, or a list with any item failing isReal, gives null, which callers report as
        // DATA TYPE.
        if (!MCObject.isListLike(list))
            return null;
        ArrayList<Complex> numbers = new ArrayList<Complex>();
        for (MCObject item : ((MCObject.MCList) list).getItems()) {
            if (item == null || !item.isReal())
                return null;
            numbers.add(item.Number);
        }
        return numbers;
    }

    /**
     * Both listOf overloads build a new list of number objects from plain values, complex or real.
     */
    private static MCObject.MCList listOf(ArrayList<Complex> numbers) {
        MCObject.MCList list = new MCObject.MCList();
        for (Complex number : numbers)
            list.getItems().add(MCObject.ofComplex(number));
        return list;
    }

    private static MCObject.MCList listOf(double[] numbers) {
        MCObject.MCList list = new MCObject.MCList();
        for (double number : numbers)
            list.getItems().add(MCObject.ofReal(number));
        return list;
    }

    /** SortA/SortD(keylist[, dependent lists...]): sorts the lists in place by the key list. */
    static CoreOwner.UnaryFunctionHandler sortLists(final boolean ascending) {
        return new CoreOwner.UnaryFunctionHandler() {
            @Override
            public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
                if (args == null || args.isEmpty())
                    return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
                // Every argument must be a list of the key list's length; a mismatch anywhere
                // stops before any list changes.
                for (MCObject arg : args) {
                    if (!MCObject.isListLike(arg))
                        return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    if (((MCObject.MCList) arg).getItems().size() != ((MCObject.MCList) args.get(0)).getItems().size())
                        return error(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
                }
                final ArrayList<MCObject> keys = ((MCObject.MCList) args.get(0)).getItems();
                // Only the key list must hold real values; the dependent lists may hold anything,
                // because their items are only moved.
                for (MCObject key : keys) {
                    if (key == null || !key.isRealValue())
                        return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
                Integer[] order = new Integer[keys.size()];
                for (int i = 0; i < order.length; i++)
                    order[i] = i;
                // The sort orders indices rather than items, so one permutation can be applied to
                // every list; the object sort is stable, so equal keys keep their original order
                // in both directions.
                Arrays.sort(order, (a, b) -> ascending
                        ? Double.compare(keys.get(a).Number.getRealPart(), keys.get(b).Number.getRealPart())
                        : Double.compare(keys.get(b).Number.getRealPart(), keys.get(a).Number.getRealPart()));
                // The key list is one of args and is rearranged like the others. Each list's items
                // are emptied and refilled from the permuted copy, and the command returns Done
                // rather than a list.
                for (MCObject arg : args) {
                    ArrayList<MCObject> items = ((MCObject.MCList) arg).getItems();
                    ArrayList<MCObject> sorted = new ArrayList<MCObject>(items.size());
                    for (Integer index : order)
                        sorted.add(items.get(index));
                    items.clear();
                    items.addAll(sorted);
                }
                return MCObject.fromString(DONE);
            }
        };
    }

    public static CoreOwner.UnaryFunctionHandler sortA = sortLists(true);
    public static CoreOwner.UnaryFunctionHandler sortD = sortLists(false);
    // Fill(value, list or matrix): every element of the argument becomes value.
    public static CoreOwner.UnaryFunctionHandler fill = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
            if (args == null || args.size() != 2)
                return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            // The fill value may be any scalar number; each element gets a separate new object
            // built from it.
            if (args.get(0) == null || !args.get(0).isReal())
                return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            ArrayList<MCObject> elements;
            if (MCObject.isListLike(args.get(1)))
                elements = ((MCObject.MCList) args.get(1)).getItems();
            else if (MCObject.isMatrix(args.get(1)))
                elements = ((MCObject.MCMatrix) args.get(1)).getElements();
            else
                return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            // Every element position of the list obtained from the argument is set, and the
            // handler returns Done rather than the filled object.
            for (int i = 0; i < elements.size(); i++)
                elements.set(i, MCObject.ofComplex(args.get(0).Number));
            return MCObject.fromString(DONE);
        }
    };
    // cumSum(list): running sums; cumSum(matrix): running sums down each column.
    public static CoreOwner.UnaryFunctionHandler cumSum = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
            if (args == null || args.size() != 1)
                return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            // Lists go to ListFunctions.cumulativeSum; matrices are summed here into a new matrix
            // of the same size.
            if (MCObject.isListLike(args.get(0)))
                return ListFunctions.cumulativeSum((MCObject.MCList) args.get(0));
            if (!MCObject.isMatrix(args.get(0)))
                return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            MCObject.MCMatrix matrix = (MCObject.MCMatrix) args.get(0);
            MCObject.MCMatrix result = new MCObject.MCMatrix(matrix.getRows(), matrix.getColumns());
            for (int col = 0; col < matrix.getColumns(); col++) {
                Complex sum = Complex.ZERO;
                // sum carries down one column, so result row r holds the total of rows 0..r of
                // that column: [[1, 2], [3, 4]] gives [[1, 2], [4, 6]].
                for (int row = 0; row < matrix.getRows(); row++) {
                    sum = sum.add(matrix.getComplexAt(row, col));
                    result.setComplexAt(sum, row, col);
                }
            }
            return result;
        }
    };
    // ΔList(list): differences of consecutive items.
    public static CoreOwner.UnaryFunctionHandler deltaList = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
            if (args == null || args.size() != 1)
                return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            ArrayList<Complex> items = numbers(args.get(0));
            if (items == null)
                return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            // At least two items are needed for one difference; ΔList({1, 4, 9}) gives {3, 5}, one
            // item shorter than the argument.
            if (items.size() < 2)
                return error(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
            ArrayList<Complex> differences = new ArrayList<Complex>();
            for (int i = 1; i < items.size(); i++)
                differences.add(items.get(i).subtract(items.get(i - 1)));
            return listOf(differences);
        }
    };
    // sum(list[, start, end]) and prod(list[, start, end]) over items start..end (1-based).
    static CoreOwner.UnaryFunctionHandler listTotal(final boolean product) {
        return new CoreOwner.UnaryFunctionHandler() {
            @Override
            public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
                if (args == null || args.isEmpty() || args.size() > 3)
                    return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
                ArrayList<Complex> items = numbers(args.get(0));
                if (items == null || (args.size() > 1 && !isReal(args, 1)) || (args.size() > 2 && !isReal(args, 2)))
                    return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                // start defaults to 1 and end to the list length, both 1-based and inclusive;
                // sum({1, 2, 3, 4}, 2, 3) adds items 2 and 3 and gives 5.
                double start = args.size() > 1 ? real(args, 1) : 1.0;
                double end = args.size() > 2 ? real(args, 2) : items.size();
                // The bounds must be whole and inside the list; an empty list is accepted only
                // without bounds and gives 0 for sum and 1 for prod.
                if (!isWhole(start) || !isWhole(end) || start < 1.0 || end > items.size() || (items.isEmpty() && args.size() > 1))
                    return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
                // A start after end runs no steps and leaves these starting values.
                Complex total = product ? Complex.ONE : Complex.ZERO;
                for (int i = (int) start - 1; i < end; i++)
                    total = product ? total.multiplyComplex(items.get(i)) : total.add(items.get(i));
                return MCObject.ofComplex(total);
            }
        };
    }

    public static CoreOwner.UnaryFunctionHandler sum = listTotal(false);
    public static CoreOwner.UnaryFunctionHandler prod = listTotal(true);
    // mean, median, stdDev (sample) and variance (sample) of list[, freqlist]
    public static CoreOwner.UnaryFunctionHandler mean = (core, args, settings, state) -> {
        // Both weight by frequency: mean is Σw·x / Σw, and median takes the middle of the n unit
        // positions through Sample.median.
        Sample sample = sampleArgs(args, 2);
        return sample.status != SUCCESS ? MCObject.fromStatus(sample.status) : MCObject.ofReal(sample.mean);
    };
    public static CoreOwner.UnaryFunctionHandler median = (core, args, settings, state) -> {
        Sample sample = sampleArgs(args, 2);
        return sample.status != SUCCESS ? MCObject.fromStatus(sample.status) : MCObject.ofReal(sample.median(1.0, sample.n));
    };
    public static CoreOwner.UnaryFunctionHandler stdDev = (core, args, settings, state) -> {
        Sample sample = sampleArgs(args, 2);
        // A total weight of 1 or less has no n - 1 denominator, so it gives DOMAIN before sx,
        // which would be NaN, is read.
        if (sample.status == SUCCESS && !(sample.n > 1.0))
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        return sample.status != SUCCESS ? MCObject.fromStatus(sample.status) : MCObject.ofReal(sample.sx);
    };
    public static CoreOwner.UnaryFunctionHandler variance = (core, args, settings, state) -> {
        Sample sample = sampleArgs(args, 2);
        if (sample.status == SUCCESS && !(sample.n > 1.0))
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        // The sample variance is sx squared, on the n - 1 denominator; variance({1, 2, 3}) = 1.
        return sample.status != SUCCESS ? MCObject.fromStatus(sample.status) : MCObject.ofReal(sample.sx * sample.sx);
    };
    // CRR(xlist, ylist): the correlation coefficient r.
    public static CoreOwner.UnaryFunctionHandler correlation = (core, args, settings, state) -> {
        if (args == null || args.size() < 2 || args.size() > 3)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        // r comes from the weighted straight-line fit of y on x; a third argument is the shared
        // frequency list, and constant x gives DIVIDE_BY_0 from linearFit.
        Fit fit = linearFit(args.get(0), args.get(1), args.size() > 2 ? args.get(2) : null);
        return fit.status != SUCCESS ? MCObject.fromStatus(fit.status) : MCObject.ofReal(fit.r);
    };
    // polySolve(coefficients, highest power first): the list of roots.
    public static CoreOwner.UnaryFunctionHandler polySolve = (core, args, settings, state) -> {
        if (args == null || args.size() != 1)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!MCObject.isListLike(args.get(0)))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        ArrayList<Double> coefficients = new ArrayList<Double>();
        for (MCObject item : ((MCObject.MCList) args.get(0)).getItems()) {
            if (item == null || !item.isRealValue())
                return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            coefficients.add(item.Number.getRealPart());
        }
        // At least a linear polynomial is needed; coefficients run from the highest power down, so
        // {1, -3, 2} solves x² - 3x + 2 = 0 for roots 1 and 2.
        if (coefficients.size() < 2)
            return error(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        // The roots come back as complex values and go into the list as they are.
        CalcResult.ComplexListResult roots = NumericSolver.polynomialRoots(coefficients);
        if (roots.getErrorCode() != SUCCESS)
            return MCObject.fromStatus(roots.getErrorCode());
        return listOf(roots.getValues());
    };

    // matrices

    private static Complex[][] cells(MCObject.MCMatrix matrix) {
        // Copies the entries into an array that elimination and the row operations can rearrange
        // freely.
        Complex[][] cells = new Complex[matrix.getRows()][matrix.getColumns()];
        for (int row = 0; row < cells.length; row++)
            for (int col = 0; col < cells[row].length; col++)
                cells[row][col] = matrix.getComplexAt(row, col);
        return cells;
    }

    private static MCObject.MCMatrix matrixOf(Complex[][] cells, int columns) {
        MCObject.MCMatrix matrix = new MCObject.MCMatrix(cells.length, columns);
        for (int row = 0; row < cells.length; row++)
            for (int col = 0; col < columns; col++)
                matrix.setComplexAt(cells[row][col], row, col);
        return matrix;
    }

    private static boolean isNegligible(Complex value, double scale) {
        // The tolerance scales with the largest entry: for a matrix whose largest entry is 1e6,
        // values up to 1e-6 count as zero; below 1 the scale is taken as 1.
        return value.abs() <= 1.0E-12 * Math.max(1.0, scale);
    }

    /**
     * Gaussian elimination with partial pivoting, in place. Leading entries become 1; reduced also
     * clears above them. Returns the determinant factor of the row operations for det.
     */
    private static Complex eliminate(Complex[][] cells, boolean normalize, boolean reduced) {
        int rows = cells.length;
        int columns = rows > 0 ? cells[0].length : 0;
        // scale is measured once, before any change, and stays fixed for the whole elimination.
        double scale = 0.0;
        for (Complex[] line : cells)
            for (Complex cell : line)
                scale = Math.max(scale, cell.abs());
        Complex determinant = Complex.ONE;
        int pivotRow = 0;
        // pivotRow advances only when a pivot is found, so a dependent column is skipped and the
        // next column pivots on the same row.
        for (int col = 0; col < columns && pivotRow < rows; col++) {
            int best = pivotRow;
            // Partial pivoting picks the largest modulus in the column at or below pivotRow, which
            // limits the growth of rounding error.
            for (int row = pivotRow + 1; row < rows; row++) {
                if (cells[row][col].abs() > cells[best][col].abs())
                    best = row;
            }
            if (isNegligible(cells[best][col], scale)) {
                // A column with no usable pivot makes the matrix singular, so the determinant is
                // 0; elimination still goes on for ref and rref.
                determinant = Complex.ZERO;
                continue;
            }
            if (best != pivotRow) {
                Complex[] line = cells[best];
                cells[best] = cells[pivotRow];
                cells[pivotRow] = line;
                // Each row swap flips the determinant's sign.
                determinant = determinant.negate();
            }
            Complex pivot = cells[pivotRow][col];
            // The determinant collects the pivots before any normalisation. For [[1, 2], [3, 4]]
            // the rows swap (-1), pivot 3 gives -3, row 2 becomes [0, 2/3], and pivot 2/3 gives
            // -2.
            determinant = determinant.multiplyComplex(pivot);
            if (normalize) {
                for (int c = col; c < columns; c++)
                    cells[pivotRow][c] = cells[pivotRow][c].divide(pivot);
            }
            // ref clears only below the pivot; rref also clears above it. The pivot row itself and
            // rows already zero in this column are skipped.
            for (int row = reduced ? 0 : pivotRow + 1; row < rows; row++) {
                if (row == pivotRow || cells[row][col].isZero())
                    continue;
                Complex factor = cells[row][col].divide(cells[pivotRow][col]);
                for (int c = col; c < columns; c++) {
                    cells[row][c] = cells[row][c].subtract(factor.multiplyComplex(cells[pivotRow][c]));
                    // Results within the tolerance are set to exact zero, so rounding residue
                    // cannot become a false pivot in a later column.
                    if (isNegligible(cells[row][c], scale))
                        cells[row][c] = Complex.ZERO;
                }
            }
            pivotRow++;
        }
        return determinant;
    }

    private static MCObject.MCMatrix matrixArg(ArrayList<MCObject> args, int index) {
        // Null rather than an error when the index is missing or the argument is not a matrix, so
        // handlers can call it before checking the count.
        return args != null && index < args.size() && MCObject.isMatrix(args.get(index)) ? (MCObject.MCMatrix) args.get(index) : null;
    }

    /** A 1-based row number of matrix as a 0-based index, or -1. */
    private static int rowIndex(ArrayList<MCObject> args, int index, MCObject.MCMatrix matrix) {
        if (!isReal(args, index))
            return -1;
        double row = real(args, index);
        // On a three-row matrix, row numbers 1 and 3 give indices 0 and 2, while 0, 4 or 1.5 give
        // -1.
        return isWhole(row) && row >= 1.0 && row <= matrix.getRows() ? (int) row - 1 : -1;
    }

    public static CoreOwner.UnaryFunctionHandler det = (core, args, settings, state) -> {
        MCObject.MCMatrix matrix = matrixArg(args, 0);
        if (args == null || args.size() != 1)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (matrix == null)
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        // Only non-empty square matrices have a determinant; normalisation is off because only the
        // returned factor is wanted.
        if (matrix.getRows() <= 0 || matrix.getRows() != matrix.getColumns())
            return error(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        return MCObject.ofComplex(eliminate(cells(matrix), false, false));
    };
    // ref(matrix) and rref(matrix): the row echelon form, reduced or not.
    static CoreOwner.UnaryFunctionHandler echelon(final boolean reduced) {
        return (core, args, settings, state) -> {
            MCObject.MCMatrix matrix = matrixArg(args, 0);
            if (args == null || args.size() != 1)
                return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            if (matrix == null)
                return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            Complex[][] cells = cells(matrix);
            // The determinant factor is discarded and the rearranged cells are the result; leading
            // entries become 1 in both forms because normalize is on.
            eliminate(cells, true, reduced);
            return matrixOf(cells, matrix.getColumns());
        };
    }
    public static CoreOwner.UnaryFunctionHandler ref = echelon(false);
    public static CoreOwner.UnaryFunctionHandler rref = echelon(true);
    public static CoreOwner.UnaryFunctionHandler transpose = (core, args, settings, state) -> {
        MCObject.MCMatrix matrix = matrixArg(args, 0);
        if (args == null || args.isEmpty() || args.size() > 2)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (matrix == null)
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        // The result swaps the dimensions, so a 2×3 argument gives a 3×2 matrix with entry (row,
        // col) moved to (col, row).
        MCObject.MCMatrix result = new MCObject.MCMatrix(matrix.getColumns(), matrix.getRows());
        for (int row = 0; row < matrix.getRows(); row++)
            for (int col = 0; col < matrix.getColumns(); col++)
                result.setComplexAt(matrix.getComplexAt(row, col), col, row);
        return result;
    };
    // identity(n): the n×n identity matrix.
    public static CoreOwner.UnaryFunctionHandler identity = (core, args, settings, state) -> {
        if (args == null || args.size() != 1)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!isReal(args, 0))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        double size = real(args, 0);
        // The size must be whole and from 1 to 99, the same limit randM sets for each dimension;
        // only the diagonal entries are written.
        if (!isWhole(size) || size < 1.0 || size > 99.0)
            return error(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        MCObject.MCMatrix result = new MCObject.MCMatrix((int) size, (int) size);
        for (int i = 0; i < size; i++)
            result.setComplexAt(Complex.ONE, i, i);
        return result;
    };
    // randM(rows, columns): random integers from -9 to 9.
    public static CoreOwner.UnaryFunctionHandler randM = (core, args, settings, state) -> {
        if (args == null || args.size() != 2)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!isReal(args, 0) || !isReal(args, 1))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        double rows = real(args, 0), columns = real(args, 1);
        if (!isWhole(rows) || !isWhole(columns) || rows < 1.0 || columns < 1.0 || rows > 99.0 || columns > 99.0)
            return error(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        MCObject.MCMatrix result = new MCObject.MCMatrix((int) rows, (int) columns);
        for (int row = 0; row < rows; row++)
            for (int col = 0; col < columns; col++)
                result.setComplexAt(new Complex(ProbabilityFunctions.randInt(-9.0, 9.0).getValue()), row, col);
        return result;
    };
    // rowSwap(matrix, rowA, rowB)
    public static CoreOwner.UnaryFunctionHandler rowSwap = (core, args, settings, state) -> {
        MCObject.MCMatrix matrix = matrixArg(args, 0);
        if (args == null || args.size() != 3)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (matrix == null)
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        // Both row numbers are checked as 1-based positions before any copying; naming the same
        // row twice returns an unchanged copy.
        int a = rowIndex(args, 1, matrix), b = rowIndex(args, 2, matrix);
        if (a < 0 || b < 0)
            return error(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        Complex[][] cells = cells(matrix);
        Complex[] line = cells[a];
        cells[a] = cells[b];
        cells[b] = line;
        // The argument matrix is not modified; the swapped rows go into a new matrix of the same
        // size.
        return matrixOf(cells, matrix.getColumns());
    };
    // row+(matrix, rowA, rowB): rowB becomes rowA + rowB.
    public static CoreOwner.UnaryFunctionHandler rowPlus = (core, args, settings, state) -> {
        MCObject.MCMatrix matrix = matrixArg(args, 0);
        if (args == null || args.size() != 3)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (matrix == null)
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        int a = rowIndex(args, 1, matrix), b = rowIndex(args, 2, matrix);
        if (a < 0 || b < 0)
            return error(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        Complex[][] cells = cells(matrix);
        // Row a is added into row b, so row+(M, 1, 2) replaces row 2 with row 1 + row 2 and leaves
        // row 1 as it was.
        for (int col = 0; col < matrix.getColumns(); col++)
            cells[b][col] = cells[a][col].add(cells[b][col]);
        return matrixOf(cells, matrix.getColumns());
    };
    // *row(value, matrix, row): row times value.
    public static CoreOwner.UnaryFunctionHandler mulRow = (core, args, settings, state) -> {
        // Here the matrix is the second argument, after the scalar, so matrixArg reads index 1 and
        // the row numbers follow it.
        MCObject.MCMatrix matrix = matrixArg(args, 1);
        if (args == null || args.size() != 3)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (matrix == null || args.get(0) == null || !args.get(0).isReal())
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        int a = rowIndex(args, 2, matrix);
        if (a < 0)
            return error(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        Complex[][] cells = cells(matrix);
        // The scalar may be complex; each entry of the chosen row is multiplied by it, and the
        // other rows are copied unchanged.
        for (int col = 0; col < matrix.getColumns(); col++)
            cells[a][col] = args.get(0).Number.multiplyComplex(cells[a][col]);
        return matrixOf(cells, matrix.getColumns());
    };
    // *row+(value, matrix, rowA, rowB): rowB becomes value × rowA + rowB.
    public static CoreOwner.UnaryFunctionHandler mulRowPlus = (core, args, settings, state) -> {
        MCObject.MCMatrix matrix = matrixArg(args, 1);
        if (args == null || args.size() != 4)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (matrix == null || args.get(0) == null || !args.get(0).isReal())
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        int a = rowIndex(args, 2, matrix), b = rowIndex(args, 3, matrix);
        if (a < 0 || b < 0)
            return error(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        Complex[][] cells = cells(matrix);
        for (int col = 0; col < matrix.getColumns(); col++)
            cells[b][col] = args.get(0).Number.multiplyComplex(cells[a][col]).add(cells[b][col]);
        return matrixOf(cells, matrix.getColumns());
    };
    // augment(listA, listB): listB appended; augment(matrixA, matrixB): matrixB's columns appended.
    public static CoreOwner.UnaryFunctionHandler augment = (core, args, settings, state) -> {
        if (args == null || args.size() != 2)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        // Two number lists are tried first and joined; only when that fails are two matrices
        // expected, so a list with a matrix gives DATA TYPE.
        ArrayList<Complex> first = numbers(args.get(0)), second = numbers(args.get(1));
        if (first != null && second != null) {
            first.addAll(second);
            return listOf(first);
        }
        MCObject.MCMatrix left = matrixArg(args, 0), right = matrixArg(args, 1);
        if (left == null || right == null)
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        if (left.getRows() != right.getRows())
            return error(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        // The result keeps left's rows and adds both column counts; right's columns start at index
        // left.getColumns().
        MCObject.MCMatrix result = new MCObject.MCMatrix(left.getRows(), left.getColumns() + right.getColumns());
        for (int row = 0; row < left.getRows(); row++) {
            for (int col = 0; col < left.getColumns(); col++)
                result.setComplexAt(left.getComplexAt(row, col), row, col);
            for (int col = 0; col < right.getColumns(); col++)
                result.setComplexAt(right.getComplexAt(row, col), row, left.getColumns() + col);
        }
        return result;
    };
    // List▶matr(list1, ..., listn): the lists as columns, short ones padded with 0.
    public static CoreOwner.UnaryFunctionHandler listToMatr = (core, args, settings, state) -> {
        if (args == null || args.isEmpty())
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        ArrayList<ArrayList<Complex>> columns = new ArrayList<ArrayList<Complex>>();
        int rows = 0;
        for (MCObject arg : args) {
            ArrayList<Complex> column = numbers(arg);
            if (column == null)
                return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            columns.add(column);
            // The row count is the longest list; each list becomes a column, and cells past the
            // end of a shorter list are not written.
            rows = Math.max(rows, column.size());
        }
        // When every list is empty there are no rows, reported as INVALID DIM.
        if (rows == 0)
            return error(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        MCObject.MCMatrix result = new MCObject.MCMatrix(rows, columns.size());
        for (int col = 0; col < columns.size(); col++)
            for (int row = 0; row < columns.get(col).size(); row++)
                result.setComplexAt(columns.get(col).get(row), row, col);
        return result;
    };
    // Matr▶list(matrix, list1, ..., listn) fills the lists with the columns in order;
    // Matr▶list(matrix, column, list) fills the list with that column.
    public static CoreOwner.UnaryFunctionHandler matrToList = (core, args, settings, state) -> {
        MCObject.MCMatrix matrix = matrixArg(args, 0);
        if (args == null || args.size() < 2)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (matrix == null)
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        int firstColumn = 0;
        int firstList = 1;
        // A real second argument selects the column form, which needs exactly three arguments and
        // a whole column from 1 to the column count.
        if (isReal(args, 1)) {
            double column = real(args, 1);
            if (args.size() != 3 || !isWhole(column) || column < 1.0 || column > matrix.getColumns())
                return error(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
            firstColumn = (int) column - 1;
            firstList = 2;
        }
        // Each list needs a column from firstColumn on: a three-column matrix takes at most three
        // lists, or one list when column 3 is chosen.
        if (args.size() - firstList > matrix.getColumns() - firstColumn)
            return error(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        // All list arguments are checked before any is cleared, so a bad argument leaves every
        // list unchanged.
        for (int i = firstList; i < args.size(); i++) {
            if (!MCObject.isListLike(args.get(i)))
                return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
        for (int i = firstList; i < args.size(); i++) {
            ArrayList<MCObject> items = ((MCObject.MCList) args.get(i)).getItems();
            items.clear();
            // List i receives column firstColumn + (i - firstList), read top to bottom, in place
            // of whatever it held.
            for (int row = 0; row < matrix.getRows(); row++)
                items.add(MCObject.ofComplex(matrix.getComplexAt(row, firstColumn + i - firstList)));
        }
        return MCObject.fromString(DONE);
    };

    /** The items of a vector: a list, or a matrix with one row or one column. */
    private static ArrayList<Complex> vector(MCObject value) {
        // A matrix counts as a vector only with one row or one column; its items come in
        // getElements order.
        if (MCObject.isMatrix(value)) {
            MCObject.MCMatrix matrix = (MCObject.MCMatrix) value;
            if (matrix.getRows() != 1 && matrix.getColumns() != 1)
                return null;
            ArrayList<Complex> items = new ArrayList<Complex>();
            for (MCObject element : matrix.getElements())
                items.add(element.Number);
            return items;
        }
        return numbers(value);
    }

    // a•b: the dot product of two vectors of one length.
    public static CoreOwner.UnaryFunctionHandler dot = (core, args, settings, state) -> {
        if (args == null || args.size() != 2)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        ArrayList<Complex> a = vector(args.get(0)), b = vector(args.get(1));
        if (a == null || b == null)
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        // Lengths must match and be nonzero. Items are multiplied without conjugation, so {1,
        // i}•{1, i} is 1 + i² = 0.
        if (a.size() != b.size() || a.isEmpty())
            return error(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        Complex total = Complex.ZERO;
        for (int i = 0; i < a.size(); i++)
            total = total.add(a.get(i).multiplyComplex(b.get(i)));
        return MCObject.ofComplex(total);
    };
    // a✕b: the cross product of two vectors of 2 or 3 items (a 2-item vector has z = 0), of the
    // first argument's kind.
    public static CoreOwner.UnaryFunctionHandler cross = (core, args, settings, state) -> {
        if (args == null || args.size() != 2)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        ArrayList<Complex> a = vector(args.get(0)), b = vector(args.get(1));
        if (a == null || b == null)
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        if (a.size() != b.size() || a.size() < 2 || a.size() > 3)
            return error(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        // Two-item vectors are padded with z = 0 in the new lists that vector() built, so {1,
        // 0}✕{0, 1} gives {0, 0, 1}.
        if (a.size() == 2) {
            a.add(Complex.ZERO);
            b.add(Complex.ZERO);
        }
        ArrayList<Complex> product = new ArrayList<Complex>();
        // The components (a₂b₃ - a₃b₂, a₃b₁ - a₁b₃, a₁b₂ - a₂b₁).
        product.add(a.get(1).multiplyComplex(b.get(2)).subtract(a.get(2).multiplyComplex(b.get(1))));
        product.add(a.get(2).multiplyComplex(b.get(0)).subtract(a.get(0).multiplyComplex(b.get(2))));
        product.add(a.get(0).multiplyComplex(b.get(1)).subtract(a.get(1).multiplyComplex(b.get(0))));
        if (!MCObject.isMatrix(args.get(0)))
            return listOf(product);
        // A matrix first argument keeps its shape: one column gives a 3×1 result, otherwise 1×3; a
        // list first argument gives a list even when the second is a matrix.
        boolean column = ((MCObject.MCMatrix) args.get(0)).getColumns() == 1;
        MCObject.MCMatrix result = new MCObject.MCMatrix(column ? 3 : 1, column ? 1 : 3);
        for (int i = 0; i < 3; i++)
            result.setComplexAt(product.get(i), column ? i : 0, column ? 0 : i);
        return result;
    };

    // finance

    /** The TVM solver's variables, in the order of CUtility.Bounds as CoreOwner reads it. */
    private static final String[] TVM_VARIABLES = {"\u2006N\u2006", "\u2006I%\u2006", "\u2006PV\u2006", "\u2006PMT\u2006",
            "\u2006FV\u2006", "\u2006P/Y\u2006", "\u2006C/Y\u2006", "\u2006PMTEnd\u2006"};

    private static void setTvm(CUtility.Bounds bounds, String name, double value) {
        // Each TVM variable lives in a Bounds field: N in xMin, I% in yMin, PV in xMax, PMT in
        // yMax, FV in xStep, P/Y in yStep, C/Y in xScale and PMTEnd in yScale, reduced to 0 or 1.
        // Names are matched with equals against TVM_VARIABLES, so only those exact strings are
        // recognised, and any other name changes nothing.
        if (name.equals(TVM_VARIABLES[0])) bounds.xMin = value;
        else if (name.equals(TVM_VARIABLES[1])) bounds.yMin = value;
        else if (name.equals(TVM_VARIABLES[2])) bounds.xMax = value;
        else if (name.equals(TVM_VARIABLES[3])) bounds.yMax = value;
        else if (name.equals(TVM_VARIABLES[4])) bounds.xStep = value;
        else if (name.equals(TVM_VARIABLES[5])) bounds.yStep = value;
        else if (name.equals(TVM_VARIABLES[6])) bounds.xScale = value;
        else if (name.equals(TVM_VARIABLES[7])) bounds.yScale = value != 0.0 ? 1.0 : 0.0;
    }

    /**
     * The stored TVM values (N, I%, PV, PMT, FV, P/Y, C/Y, PMTEnd) of the calling core, read through
     * its findVariable(String).getValue(); values the core does not have keep CoreOwner's defaults.
     * The core is reached by name so mathcore needs no compile-time link to calculationcore.
     */
    static CUtility.Bounds storedTvm(Object core) {
        // Starting from the defaults means a core without some of these variables still yields a
        // full set; a null core returns the defaults untouched.
        CUtility.Bounds bounds = CoreOwner.defaultBounds();
        if (core == null)
            return bounds;
        for (String name : TVM_VARIABLES) {
            try {
                // Reflection looks up findVariable(String) and getValue() on the runtime classes;
                // a missing method, a failed call or a null variable leaves that entry at its
                // default, and the loop goes on with the next name.
                Object variable = core.getClass().getMethod("findVariable", String.class).invoke(core, name);
                Object value = variable != null ? variable.getClass().getMethod("getValue").invoke(variable) : null;
                // Only real values are copied; a stored value that is complex or not a number
                // leaves the default in place.
                if (value instanceof MCObject && ((MCObject) value).isRealValue())
                    setTvm(bounds, name, ((MCObject) value).Number.getRealPart());
            } catch (ReflectiveOperationException | RuntimeException e) {
                // no such variable on this core: the default stays
            }
        }
        return bounds;
    }

    interface TvmSolve {
        RealResult apply(CUtility.Bounds bounds);
    }

    /**
     * A tvm_ function: its real arguments stand for the named TVM variables in order; any not given
     * take the stored values.
     */
    static CoreOwner.UnaryFunctionHandler tvmFunction(final String[] names, final TvmSolve solve) {
        return new CoreOwner.UnaryFunctionHandler() {
            @Override
            public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
                // A null argument list counts as none, so the function then works from the stored
                // values alone.
                int count = args != null ? args.size() : 0;
                if (count > names.length)
                    return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
                CUtility.Bounds bounds = storedTvm(core);
                // Arguments apply in order over the stored values: tvm_Pmt(360, 5) sets N to 360
                // and I% to 5 and keeps the stored PV, FV, P/Y and C/Y. Each must be real.
                for (int i = 0; i < count; i++) {
                    if (!isReal(args, i))
                        return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    setTvm(bounds, names[i], real(args, i));
                }
                return toObject(solve.apply(bounds));
            }
        };
    }

    // tvm_Pmt[(N, I%, PV, FV, P/Y, C/Y)], tvm_I%[(N, PV, PMT, FV, P/Y, C/Y)],
    // tvm_PV[(N, I%, PMT, FV, P/Y, C/Y)], tvm_N[(I%, PV, PMT, FV, P/Y, C/Y)],
    // tvm_FV[(N, I%, PV, PMT, P/Y, C/Y)]
    public static CoreOwner.UnaryFunctionHandler tvmPmt = tvmFunction(new String[] {TVM_VARIABLES[0], TVM_VARIABLES[1], TVM_VARIABLES[2],
            TVM_VARIABLES[4], TVM_VARIABLES[5], TVM_VARIABLES[6]}, CoreOwner::computePayment);
    /**
     * Each names array lists that function's arguments in order and leaves out the variable being
     * solved for; PMTEnd is never an argument, so it always comes from the stored values.
     */
    public static CoreOwner.UnaryFunctionHandler tvmIPer = tvmFunction(new String[] {TVM_VARIABLES[0], TVM_VARIABLES[2], TVM_VARIABLES[3],
            TVM_VARIABLES[4], TVM_VARIABLES[5], TVM_VARIABLES[6]}, CoreOwner::solveRate);
    public static CoreOwner.UnaryFunctionHandler tvmPV = tvmFunction(new String[] {TVM_VARIABLES[0], TVM_VARIABLES[1], TVM_VARIABLES[3],
            TVM_VARIABLES[4], TVM_VARIABLES[5], TVM_VARIABLES[6]}, CoreOwner::computePresentValue);
    public static CoreOwner.UnaryFunctionHandler tvmN = tvmFunction(new String[] {TVM_VARIABLES[1], TVM_VARIABLES[2], TVM_VARIABLES[3],
            TVM_VARIABLES[4], TVM_VARIABLES[5], TVM_VARIABLES[6]}, CoreOwner::solvePeriods);
    public static CoreOwner.UnaryFunctionHandler tvmFV = tvmFunction(new String[] {TVM_VARIABLES[0], TVM_VARIABLES[1], TVM_VARIABLES[2],
            TVM_VARIABLES[3], TVM_VARIABLES[5], TVM_VARIABLES[6]}, CoreOwner::computeFutureValue);
    // bal(npmt[, roundvalue]), ΣPrn(pmt1, pmt2[, roundvalue]), ΣInt(pmt1, pmt2[, roundvalue]) over
    // the stored TVM values. CoreOwner.interestPaid is the balance change from pmt1 to pmt2, which is
    // the principal paid, and CoreOwner.principalPaid the payments less that change, the interest:
    // PV 1000, I% 10, PMT -402.1148 over 3 periods gives -1000 and -206.34. ΣPrn and ΣInt go to
    // them by what they compute.
    public static CoreOwner.UnaryFunctionHandler bal = (core, args, settings, state) -> {
        if (args == null || args.isEmpty() || args.size() > 2)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!isReal(args, 0) || (args.size() > 1 && !isReal(args, 1)))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        CUtility.Bounds bounds = storedTvm(core);
        // bal reads only the stored TVM values; with a second argument the rounded variant is
        // used, the second value being passed on as its rounding value.
        return toObject(args.size() > 1 ? CoreOwner.futureValueRounded(bounds, real(args, 0), real(args, 1))
                : CoreOwner.futureValueAfter(bounds, real(args, 0)));
    };
    public static CoreOwner.UnaryFunctionHandler sumPrn = (core, args, settings, state) -> {
        if (args == null || args.size() < 2 || args.size() > 3)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!isReal(args, 0) || !isReal(args, 1) || (args.size() > 2 && !isReal(args, 2)))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        CUtility.Bounds bounds = storedTvm(core);
        return toObject(args.size() > 2 ? CoreOwner.interestPaidRounded(bounds, real(args, 0), real(args, 1), real(args, 2))
                : CoreOwner.interestPaid(bounds, real(args, 0), real(args, 1)));
    };
    public static CoreOwner.UnaryFunctionHandler sumInt = (core, args, settings, state) -> {
        if (args == null || args.size() < 2 || args.size() > 3)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!isReal(args, 0) || !isReal(args, 1) || (args.size() > 2 && !isReal(args, 2)))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        CUtility.Bounds bounds = storedTvm(core);
        return toObject(args.size() > 2 ? CoreOwner.principalPaidRounded(bounds, real(args, 0), real(args, 1), real(args, 2))
                : CoreOwner.principalPaid(bounds, real(args, 0), real(args, 1)));
    };
    // npv(rate, CF0, CFList[, CFFreq]), irr(CF0, CFList[, CFFreq])
    public static CoreOwner.UnaryFunctionHandler npv = (core, args, settings, state) -> {
        if (args == null || args.size() < 3 || args.size() > 4)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        // CFList and an optional CFFreq must be lists; rate and CF0 are passed on as objects for
        // CoreOwner to read.
        if (!MCObject.isListLike(args.get(2)) || (args.size() > 3 && !MCObject.isListLike(args.get(3))))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        if (args.size() > 3)
            return CoreOwner.netPresentValueWithTimes(args.get(0), args.get(1), (MCObject.MCList) args.get(2), (MCObject.MCList) args.get(3));
        return CoreOwner.netPresentValue(args.get(0), args.get(1), (MCObject.MCList) args.get(2));
    };
    public static CoreOwner.UnaryFunctionHandler irr = (core, args, settings, state) -> {
        if (args == null || args.size() < 2 || args.size() > 3)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!MCObject.isListLike(args.get(1)) || (args.size() > 2 && !MCObject.isListLike(args.get(2))))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        // A third argument selects the form with cash-flow frequencies; CF0 is passed on as an
        // object.
        if (args.size() > 2)
            return CoreOwner.internalRateWithFlows(args.get(0), (MCObject.MCList) args.get(1), (MCObject.MCList) args.get(2));
        return CoreOwner.internalRate(args.get(0), (MCObject.MCList) args.get(1));
    };
    // ▶Nom(effective rate, C/Y), ▶Eff(nominal rate, C/Y), dbd(date1, date2)
    public static CoreOwner.UnaryFunctionHandler toNom = realFunction(CoreOwner.compoundGrowthFn);
    public static CoreOwner.UnaryFunctionHandler toEff = realFunction(CoreOwner.effectiveRateFn);
    /**
     * ▶Nom, ▶Eff and dbd receive the two reals realFunction supplies; a missing second argument
     * reaches them as 0.
     */
    public static CoreOwner.UnaryFunctionHandler dbd = realFunction(CoreOwner.daysBetweenFn);

    // strings and dictionaries

    private static String string(ArrayList<MCObject> args, int index) {
        // Null for a missing index or a non-string, which callers report as DATA TYPE.
        return args != null && index < args.size() && MCObject.isString(args.get(index))
                ? ((MCObject.MCString) args.get(index)).getString() : null;
    }

    // inString(string, substring[, start]): 1-based position of substring from start, or 0.
    public static CoreOwner.UnaryFunctionHandler inString = (core, args, settings, state) -> {
        if (args == null || args.size() < 2 || args.size() > 3)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        String text = string(args, 0), part = string(args, 1);
        if (text == null || part == null || (args.size() > 2 && !isReal(args, 2)))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        double start = args.size() > 2 ? real(args, 2) : 1.0;
        // start is 1-based and must be whole and at least 1.
        if (!isWhole(start) || start < 1.0)
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        // A start past the end gives 0 directly; otherwise indexOf's -1 for no match becomes 0 and
        // a hit becomes 1-based: inString("banana", "an", 3) searches from index 2, finds index 3
        // and returns 4.
        return MCObject.ofReal(start > text.length() ? 0.0 : text.indexOf(part, (int) start - 1) + 1.0);
    };
    // length(string): number of characters.
    public static CoreOwner.UnaryFunctionHandler length = (core, args, settings, state) -> {
        if (args == null || args.size() != 1)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        String text = string(args, 0);
        if (text == null)
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        // Counts Unicode code points, so a character outside the Basic Multilingual Plane counts
        // once rather than as its two chars.
        return MCObject.ofReal(text.codePointCount(0, text.length()));
    };
    // sub(string, begin, length): length characters from the 1-based position begin.
    public static CoreOwner.UnaryFunctionHandler substring = (core, args, settings, state) -> {
        if (args == null || args.size() != 3)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        String text = string(args, 0);
        if (text == null || !isReal(args, 1) || !isReal(args, 2))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        double begin = real(args, 1), count = real(args, 2);
        // The span begin..begin+count-1 must fit: sub("HELLO", 2, 3) takes chars 1 to 3 and gives
        // "ELL", while a count of 0 or an overlong span gives DOMAIN.
        if (!isWhole(begin) || !isWhole(count) || begin < 1.0 || count < 1.0 || begin + count - 1.0 > text.length())
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        return MCObject.fromString(text.substring((int) begin - 1, (int) (begin + count) - 1));
    };
    // Dict▶list(dictionary): the numeric values, in the dictionary's display order.
    public static CoreOwner.UnaryFunctionHandler dictToList = (core, args, settings, state) -> {
        if (args == null || args.size() != 1)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!MCObject.isDictionary(args.get(0)))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        MCObject.MCDictionary dictionary = (MCObject.MCDictionary) args.get(0);
        // The order list is used when it has entries, otherwise the map's own key order.
        Iterable<Object> keys = dictionary.getOrder().isEmpty() ? dictionary.getDictionary().keySet() : dictionary.getOrder();
        MCObject.MCList result = new MCObject.MCList();
        for (Object key : keys) {
            MCObject value = dictionary.getDictionary().get(key);
            // Values that fail isReal are skipped, so the result can be shorter than the
            // dictionary; kept values are rebuilt from their numbers.
            if (value != null && value.isReal())
                result.getItems().add(MCObject.ofComplex(value.Number));
        }
        return result;
    };
    // ValueforKey(dictionary, "key"): the value stored under key.
    public static CoreOwner.UnaryFunctionHandler valueForKey = (core, args, settings, state) -> {
        if (args == null || args.size() != 2)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        String key = string(args, 1);
        if (!MCObject.isDictionary(args.get(0)) || key == null)
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        MCObject value = ((MCObject.MCDictionary) args.get(0)).getDictionary().get(key);
        if (value == null)
            return error(CUtility.ErrorCondition.TI_ERROR_UNDEFINED);
        // The value is returned through clone(); if clone throws CloneNotSupportedException the
        // stored object itself is returned.
        try {
            return value.clone();
        } catch (CloneNotSupportedException e) {
            return value;
        }
    };

    // statistics: the commands' handlers read the results from dictionaries whose keys name the
    // statistic variables (loadStatistics stores each key into the variable of that name)

    private static final String XBAR = "x\u0305", YBAR = "\u0233", SUM_X = "\u03a3x", SUM_X2 = "\u03a3x\u00b2",
            SUM_Y = "\u03a3y", SUM_Y2 = "\u03a3y\u00b2", SUM_XY = "\u03a3xy", SIGMA_X = "\u03c3x", SIGMA_Y = "\u03c3y",
            Q1 = "Q\u2081", Q3 = "Q\u2083", R2 = "r\u00b2", CAPITAL_R2 = "R\u00b2", CHI2 = "\u03c7\u00b2",
            PHAT = "P\u0302", PHAT1 = "P\u0302\u2081", PHAT2 = "P\u0302\u2082", XBAR1 = "x\u0305\u2081", XBAR2 = "x\u0305\u2082",
            SX1 = "Sx\u2081", SX2 = "Sx\u2082", N1 = "n\u2081", N2 = "n\u2082";

    private static void put(MCObject.MCDictionary dictionary, String key, double value) {
        put(dictionary, key, MCObject.ofReal(value));
    }

    /**
     * Each put also appends the key to getOrder, which sets the display order; putting one key
     * twice would list it twice.
     */
    private static void put(MCObject.MCDictionary dictionary, String key, MCObject value) {
        dictionary.getDictionary().put(key, value);
        dictionary.getOrder().add(key);
    }

    /**
     * The p-value for each alternative, under "≠", "<" and ">"; the command keeps the one its
     * direction argument picks (relabelResultKeys) and renames it P.
     */
    private static void putP(MCObject.MCDictionary dictionary, double lower, double upper) {
        // lower is the tail at or below the statistic and upper the tail above it; ≠ doubles the
        // smaller tail and caps at 1. At z = 1.96 the tails are about 0.975 and 0.025, so ≠ is
        // about 0.05.
        put(dictionary, "\u2260", Math.min(1.0, 2.0 * Math.min(lower, upper)));
        put(dictionary, "<", lower);
        put(dictionary, ">", upper);
    }

    private static void putNormalP(MCObject.MCDictionary dictionary, double z) {
        putP(dictionary, Distributions.normalCdf(-INF, z, 0.0, 1.0).getValue(), Distributions.normalCdf(z, INF, 0.0, 1.0).getValue());
    }

    private static void putTP(MCObject.MCDictionary dictionary, double t, double df) {
        putP(dictionary, Distributions.tCdf(-INF, t, df).getValue(), Distributions.tCdf(t, INF, df).getValue());
    }

    /** A confidence level as a fraction: 0 < C < 1, or 1 <= C < 100 as a percentage; NaN otherwise. */
    private static double level(double c) {
        // level(0.9) is 0.9 and level(95) is 0.95; 0, negatives, NaN and 100 or more give NaN,
        // which callers turn into DOMAIN. Exactly 1 reads as 1 percent.
        if (c > 0.0 && c < 1.0)
            return c;
        if (c >= 1.0 && c < 100.0)
            return c / 100.0;
        return Double.NaN;
    }

    /** Weighted least squares line y = a + b·x over two lists and optional frequencies. */
    static final class Fit {
        int status = SUCCESS;
        /**
         * a is the intercept and b the slope of y = a + b·x; n is the total weight and df = n - 2;
         * s is the residual standard error and sxx the weighted squared deviation of x, used for
         * the slope's standard error; resid has one entry per item.
         */
        double n, a, b, r, r2, s, sxx, df;
        double[] resid;
    }

    static Fit linearFit(MCObject xList, MCObject yList, MCObject freq) {
        Fit fit = new Fit();
        // Both lists are read with the same frequency argument, and the fit uses x's weights for
        // every point.
        Sample xs = sample(xList, freq), ys = sample(yList, freq);
        if (xs.status != SUCCESS || ys.status != SUCCESS) {
            fit.status = xs.status != SUCCESS ? xs.status : ys.status;
            return fit;
        }
        // sample() checks each list only against the frequencies, so two lists of different
        // lengths are caught here.
        if (xs.x.length != ys.x.length) {
            fit.status = CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.getCode();
            return fit;
        }
        return linearFit(xs.x, ys.x, xs.w);
    }

    static Fit linearFit(double[] x, double[] y, double[] w) {
        Fit fit = new Fit();
        // The weighted means come first so the sums of products below are taken about them.
        double sw = 0.0, mx = 0.0, my = 0.0;
        for (int i = 0; i < x.length; i++) {
            sw += w[i];
            mx += w[i] * x[i];
            my += w[i] * y[i];
        }
        if (!(sw > 0.0)) {
            fit.status = CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0.getCode();
            return fit;
        }
        mx /= sw;
        my /= sw;
        double sxy = 0.0, syy = 0.0;
        for (int i = 0; i < x.length; i++) {
            fit.sxx += w[i] * (x[i] - mx) * (x[i] - mx);
            sxy += w[i] * (x[i] - mx) * (y[i] - my);
            syy += w[i] * (y[i] - my) * (y[i] - my);
        }
        // All x equal (sxx = 0) leaves the slope undefined, reported as DIVIDE_BY_0.
        if (fit.sxx == 0.0) {
            fit.status = CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0.getCode();
            return fit;
        }
        fit.n = sw;
        fit.b = sxy / fit.sxx;
        fit.a = my - fit.b * mx;
        // r = sxy / √(sxx·syy); when every y is equal, syy is 0 and r is set to 1 instead of
        // dividing by zero.
        fit.r = syy == 0.0 ? 1.0 : sxy / Math.sqrt(fit.sxx * syy);
        fit.r2 = fit.r * fit.r;
        fit.resid = new double[x.length];
        double sse = 0.0;
        for (int i = 0; i < x.length; i++) {
            fit.resid[i] = y[i] - (fit.a + fit.b * x[i]);
            sse += w[i] * fit.resid[i] * fit.resid[i];
        }
        // Two parameters are fitted, so the residual variance divides by total weight minus 2; two
        // points give df 0 and s NaN.
        fit.df = sw - 2.0;
        fit.s = fit.df > 0.0 ? Math.sqrt(sse / fit.df) : Double.NaN;
        return fit;
    }

    /** Solves the square system a·x = b (a is changed); null when singular. */
    private static double[] solve(double[][] a, double[] b) {
        // Forward elimination with row pivoting, then back substitution; a and b are both
        // overwritten, so callers that need them afterwards pass copies.
        int n = b.length;
        for (int col = 0; col < n; col++) {
            int best = col;
            for (int row = col + 1; row < n; row++) {
                if (Math.abs(a[row][col]) > Math.abs(a[best][col]))
                    best = row;
            }
            if (Math.abs(a[best][col]) < 1.0E-300)
                return null;
            double[] line = a[best];
            a[best] = a[col];
            a[col] = line;
            double value = b[best];
            b[best] = b[col];
            b[col] = value;
            for (int row = col + 1; row < n; row++) {
                double factor = a[row][col] / a[col][col];
                for (int c = col; c < n; c++)
                    a[row][c] -= factor * a[col][c];
                b[row] -= factor * b[col];
            }
        }
        double[] x = new double[n];
        // Back substitution from the last row up, on the upper-triangular a that elimination left.
        for (int row = n - 1; row >= 0; row--) {
            double value = b[row];
            for (int c = row + 1; c < n; c++)
                value -= a[row][c] * x[c];
            x[row] = value / a[row][row];
        }
        return x;
    }

    /**
     * Weighted least squares polynomial of the given degree, coefficients from the constant term
     * up. x is centred and scaled for the normal equations, and the result expanded back.
     */
    private static double[] polynomialFit(double[] x, double[] y, double[] w, int degree) {
        // sw is positive here because sample() has already rejected all-zero weights.
        double sw = 0.0, mean = 0.0, spread = 0.0;
        for (int i = 0; i < x.length; i++) {
            sw += w[i];
            mean += w[i] * x[i];
        }
        mean /= sw;
        // spread is the largest distance from the weighted mean, so every u lies in [-1, 1] and
        // the powers up to u^(2·degree) stay bounded; all x equal gives null.
        for (int i = 0; i < x.length; i++)
            spread = Math.max(spread, Math.abs(x[i] - mean));
        if (spread == 0.0)
            return null;
        int size = degree + 1;
        double[][] normal = new double[size][size];
        double[] right = new double[size];
        // Each point adds w·u^(row+col) to the normal matrix and w·y·u^row to the right side, the
        // weighted normal equations in u.
        for (int i = 0; i < x.length; i++) {
            double u = (x[i] - mean) / spread;
            double[] powers = new double[2 * size];
            powers[0] = 1.0;
            for (int k = 1; k < powers.length; k++)
                powers[k] = powers[k - 1] * u;
            for (int row = 0; row < size; row++) {
                right[row] += w[i] * y[i] * powers[row];
                for (int col = 0; col < size; col++)
                    normal[row][col] += w[i] * powers[row + col];
            }
        }
        double[] scaled = solve(normal, right);
        if (scaled == null)
            return null;
        // c_k·((x - mean)/spread)^k expanded by the binomial theorem
        double[] coefficients = new double[size];
        // With u = (x - mean)/spread, c_k·u^k expands to c_k/spread^k · Σ C(k,
        // j)·x^j·(-mean)^(k-j); binomial steps from C(k, j) to C(k, j+1) by multiplying by (k -
        // j)/(j + 1), so for k = 2 it runs 1, 2, 1.
        for (int k = 0; k < size; k++) {
            double factor = scaled[k] / Math.pow(spread, k);
            double binomial = 1.0;
            for (int j = 0; j <= k; j++) {
                coefficients[j] += factor * binomial * Math.pow(-mean, k - j);
                binomial = binomial * (k - j) / (j + 1);
            }
        }
        return coefficients;
    }

    interface Model {
        double value(double[] p, double x);
    }

    /** Levenberg-Marquardt least squares of model over the points, starting from p. */
    private static double[] levenbergMarquardt(Model model, double[] p, double[] x, double[] y, double[] w, int iterations) {
        // lambda sets the damping: large values give short gradient-descent steps, small values
        // steps close to Gauss-Newton; it carries over from one iteration to the next.
        double lambda = 1.0E-3;
        double error = squaredError(model, p, x, y, w);
        for (int iteration = 0; iteration < iterations; iteration++) {
            int size = p.length;
            double[][] jacobian = new double[x.length][size];
            for (int k = 0; k < size; k++) {
                // The Jacobian is estimated by forward differences, with a step of 1e-7 relative
                // to each parameter's size and never below 1e-7.
                double step = 1.0E-7 * Math.max(1.0, Math.abs(p[k]));
                double[] moved = p.clone();
                moved[k] += step;
                for (int i = 0; i < x.length; i++)
                    jacobian[i][k] = (model.value(moved, x[i]) - model.value(p, x[i])) / step;
            }
            double[][] normal = new double[size][size];
            double[] gradient = new double[size];
            // These are the weighted normal equations JᵀWJ·δ = JᵀW·r of one Gauss-Newton step.
            for (int i = 0; i < x.length; i++) {
                double residual = y[i] - model.value(p, x[i]);
                for (int row = 0; row < size; row++) {
                    gradient[row] += w[i] * jacobian[i][row] * residual;
                    for (int col = 0; col < size; col++)
                        normal[row][col] += w[i] * jacobian[i][row] * jacobian[i][col];
                }
            }
            boolean improved = false;
            // The diagonal is raised by lambda times itself (at least 1e-12), and lambda grows
            // tenfold until a step lowers the error or lambda reaches 1e12.
            while (lambda < 1.0E12) {
                double[][] damped = new double[size][size];
                for (int row = 0; row < size; row++) {
                    damped[row] = normal[row].clone();
                    damped[row][row] += lambda * Math.max(normal[row][row], 1.0E-12);
                }
                double[] delta = solve(damped, gradient.clone());
                if (delta != null) {
                    double[] trial = p.clone();
                    for (int k = 0; k < size; k++)
                        trial[k] += delta[k];
                    double trialError = squaredError(model, trial, x, y, w);
                    // An accepted step relaxes lambda tenfold, down to 1e-15; the break skips the
                    // increase below.
                    if (trialError < error) {
                        // An improvement below 1e-15 of the error counts as converged: the step is
                        // kept but the outer loop stops.
                        boolean converged = error - trialError <= 1.0E-15 * Math.max(error, 1.0E-300);
                        p = trial;
                        error = trialError;
                        lambda = Math.max(lambda / 10.0, 1.0E-15);
                        improved = !converged;
                        break;
                    }
                }
                lambda *= 10.0;
            }
            // No damping gave an improvement, or convergence was reached, so further iterations
            // would change nothing.
            if (!improved)
                break;
        }
        return p;
    }

    private static double squaredError(Model model, double[] p, double[] x, double[] y, double[] w) {
        double error = 0.0;
        for (int i = 0; i < x.length; i++) {
            double residual = y[i] - model.value(p, x[i]);
            error += w[i] * residual * residual;
        }
        // NaN becomes infinite, so a trial on which the model yields NaN is never accepted as an
        // improvement.
        return Double.isNaN(error) ? INF : error;
    }

    /** Residuals y - model(x), for RESID. */
    private static MCObject.MCList residuals(Model model, double[] p, double[] x, double[] y) {
        // One residual per list item, unweighted, whatever its frequency.
        double[] resid = new double[x.length];
        for (int i = 0; i < x.length; i++)
            resid[i] = y[i] - model.value(p, x[i]);
        return listOf(resid);
    }

    /** Coefficient of determination of model over the points. */
    private static double determination(Model model, double[] p, double[] x, double[] y, double[] w) {
        double sw = 0.0, my = 0.0, total = 0.0;
        for (int i = 0; i < x.length; i++) {
            sw += w[i];
            my += w[i] * y[i];
        }
        my /= sw;
        for (int i = 0; i < x.length; i++)
            total += w[i] * (y[i] - my) * (y[i] - my);
        // R² = 1 - SSE/SST with both sums weighted; constant y gives SST 0 and R² is set to 1.
        return total == 0.0 ? 1.0 : 1.0 - squaredError(model, p, x, y, w) / total;
    }

    /** RESID goes into the dictionary only, out of the display order. */
    private static void putResid(MCObject.MCDictionary dictionary, MCObject.MCList resid) {
        dictionary.getDictionary().put("RESID", resid);
    }

    interface Regression {
        MCObject fit(double[] x, double[] y, double[] w, double[] extra);
    }

    /**
     * A regression over (xlist, ylist[, freqlist]); a real argument before the lists and one after
     * them (SinReg's iterations and period) are passed on as extra, NaN when absent.
     */
    static CoreOwner.UnaryFunctionHandler regression(final int minPoints, final Regression regression) {
        return new CoreOwner.UnaryFunctionHandler() {
            @Override
            public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
                ArrayList<MCObject> lists = new ArrayList<MCObject>();
                // extra[0] takes a real seen before any list and extra[1] one seen after a list; a
                // later real overwrites an earlier one in the same slot. SinReg(3, L1, L2, 12)
                // gives extra {3, 12}.
                double[] extra = {Double.NaN, Double.NaN};
                if (args != null) {
                    for (MCObject arg : args) {
                        if (MCObject.isListLike(arg))
                            lists.add(arg);
                        else if (arg != null && arg.isRealValue())
                            extra[lists.isEmpty() ? 0 : 1] = arg.Number.getRealPart();
                        else
                            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                }
                // Two lists are x and y and a third is the frequency list; any other count gives
                // ARGUMENT.
                if (lists.size() < 2 || lists.size() > 3)
                    return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
                Sample xs = sample(lists.get(0), lists.size() > 2 ? lists.get(2) : null);
                Sample ys = sample(lists.get(1), lists.size() > 2 ? lists.get(2) : null);
                if (xs.status != SUCCESS)
                    return MCObject.fromStatus(xs.status);
                if (ys.status != SUCCESS)
                    return MCObject.fromStatus(ys.status);
                if (xs.x.length != ys.x.length)
                    return error(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
                // minPoints counts list items, not frequency-weighted points; too few gives STAT.
                if (xs.x.length < minPoints)
                    return error(CUtility.ErrorCondition.TI_ERROR_STAT);
                return regression.fit(xs.x, ys.x, xs.w, extra);
            }
        };
    }

    /** a + b·f(x) fitted to g(y): the linear, logarithmic, exponential and power models. */
    private static MCObject transformedFit(double[] x, double[] y, double[] w, boolean logX, boolean logY, boolean slopeFirst,
            boolean exponentialCoefficients) {
        // u and v are x and y after the optional logarithms; the log of a non-positive value gives
        // DOMAIN.
        double[] u = new double[x.length], v = new double[y.length];
        for (int i = 0; i < x.length; i++) {
            if ((logX && !(x[i] > 0.0)) || (logY && !(y[i] > 0.0)))
                return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            u[i] = logX ? Math.log(x[i]) : x[i];
            v[i] = logY ? Math.log(y[i]) : y[i];
        }
        Fit fit = linearFit(u, v, w);
        if (fit.status != SUCCESS)
            return MCObject.fromStatus(fit.status);
        // ExpReg and PwrReg fit ln y, so the intercept is exponentiated back; ExpReg also
        // exponentiates the slope, turning ln y = a' + b'x into y = a·b^x.
        double a = logY ? Math.exp(fit.a) : fit.a;
        double b = exponentialCoefficients ? Math.exp(fit.b) : fit.b;
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        // slopeFirst is LinReg(ax+b), whose a is the slope and b the intercept.
        put(dictionary, "a", slopeFirst ? b : a);
        put(dictionary, "b", slopeFirst ? a : b);
        // r and r² describe the straight-line fit of the transformed values, not of the original
        // data.
        put(dictionary, R2, fit.r2);
        put(dictionary, "r", fit.r);
        double[] resid = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            // Residuals compare against the original y; for the log-y models the fitted value is
            // a·e^(b'·u), which is a·b^x for ExpReg and a·x^b for PwrReg.
            double fitted = logY ? a * Math.exp(fit.b * u[i]) : a + fit.b * u[i];
            resid[i] = y[i] - fitted;
        }
        putResid(dictionary, listOf(resid));
        return dictionary;
    }

    private static Regression polynomialRegression(final int degree) {
        return (x, y, w, extra) -> {
            // c runs from the constant term up; null from polynomialFit, for constant x or a
            // singular system, gives SINGULAR MAT.
            final double[] c = polynomialFit(x, y, w, degree);
            if (c == null)
                return error(CUtility.ErrorCondition.TI_ERROR_SINGULAR_MAT);
            // Horner evaluation from the highest coefficient down, matching c's constant-first
            // order.
            Model model = (p, value) -> {
                double result = 0.0;
                for (int k = p.length - 1; k >= 0; k--)
                    result = result * value + p[k];
                return result;
            };
            MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
            String[] names = {"a", "b", "c", "d", "e"};
            // Letters go from the highest power: for QuadReg a = c[2], b = c[1], c = c[0], so y =
            // ax² + bx + c.
            for (int k = 0; k <= degree; k++)
                put(dictionary, names[k], c[degree - k]);
            put(dictionary, CAPITAL_R2, determination(model, c, x, y, w));
            putResid(dictionary, residuals(model, c, x, y));
            return dictionary;
        };
    }

    // LinReg(ax+b), LinReg(a+bx), QuadReg, CubicReg, QuartReg, LnReg, ExpReg, PwrReg
    // (xlist, ylist[, freqlist])
    public static CoreOwner.UnaryFunctionHandler linRegAxb = regression(2, (x, y, w, extra) -> transformedFit(x, y, w, false, false, true, false));
    public static CoreOwner.UnaryFunctionHandler linRegAbx = regression(2, (x, y, w, extra) -> transformedFit(x, y, w, false, false, false, false));
    /**
     * Each polynomial needs at least degree + 1 items.
     */
    public static CoreOwner.UnaryFunctionHandler quadReg = regression(3, polynomialRegression(2));
    public static CoreOwner.UnaryFunctionHandler cubicReg = regression(4, polynomialRegression(3));
    public static CoreOwner.UnaryFunctionHandler quartReg = regression(5, polynomialRegression(4));
    public static CoreOwner.UnaryFunctionHandler lnReg = regression(2, (x, y, w, extra) -> transformedFit(x, y, w, true, false, false, false));
    public static CoreOwner.UnaryFunctionHandler expReg = regression(2, (x, y, w, extra) -> transformedFit(x, y, w, false, true, false, true));
    public static CoreOwner.UnaryFunctionHandler pwrReg = regression(2, (x, y, w, extra) -> transformedFit(x, y, w, true, true, false, false));
    // Med-Med(xlist, ylist[, freqlist]): y = ax + b through the medians of three groups sorted by x
    // (whole frequencies only).
    public static CoreOwner.UnaryFunctionHandler medMed = regression(3, (x, y, w, extra) -> {
        ArrayList<double[]> points = new ArrayList<double[]>();
        for (int i = 0; i < x.length; i++) {
            // Frequencies must be whole because each point is repeated that many times before
            // grouping.
            if (!isWhole(w[i]))
                return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            for (int k = 0; k < w[i]; k++)
                points.add(new double[] {x[i], y[i]});
        }
        int n = points.size();
        // Zero frequencies drop items, so fewer than three expanded points gives STAT even when
        // the lists pass the minimum.
        if (n < 3)
            return error(CUtility.ErrorCondition.TI_ERROR_STAT);
        points.sort((p, q) -> Double.compare(p[0], q[0]));
        // Group sizes are outer, n - 2·outer, outer: 7 points give 2, 3, 2; 8 give 3, 2, 3; 9 give
        // 3, 3, 3.
        int outer = n / 3 + (n % 3 == 2 ? 1 : 0);
        int[] bounds = {0, outer, n - outer, n};
        double[] mx = new double[3], my = new double[3];
        for (int g = 0; g < 3; g++) {
            double[] gx = new double[bounds[g + 1] - bounds[g]], gy = new double[gx.length];
            for (int i = 0; i < gx.length; i++) {
                gx[i] = points.get(bounds[g] + i)[0];
                gy[i] = points.get(bounds[g] + i)[1];
            }
            // x and y are sorted separately within a group, so each median comes from its own
            // coordinate.
            Arrays.sort(gx);
            Arrays.sort(gy);
            mx[g] = gx.length % 2 == 1 ? gx[gx.length / 2] : (gx[gx.length / 2 - 1] + gx[gx.length / 2]) / 2.0;
            my[g] = gy.length % 2 == 1 ? gy[gy.length / 2] : (gy[gy.length / 2 - 1] + gy[gy.length / 2]) / 2.0;
        }
        if (mx[2] == mx[0])
            return error(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        // The slope joins the outer groups' median points; b averages the three intercepts that
        // slope gives through each group's median point.
        double a = (my[2] - my[0]) / (mx[2] - mx[0]);
        double b = ((my[0] - a * mx[0]) + (my[1] - a * mx[1]) + (my[2] - a * mx[2])) / 3.0;
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        put(dictionary, "a", a);
        put(dictionary, "b", b);
        double[] resid = new double[x.length];
        // Residuals are per original item, not per repeated point.
        for (int i = 0; i < x.length; i++)
            resid[i] = y[i] - (a * x[i] + b);
        putResid(dictionary, listOf(resid));
        return dictionary;
    });
    // Logistic(xlist, ylist[, freqlist]): y = c/(1 + a·e^(-bx))
    public static CoreOwner.UnaryFunctionHandler logistic = regression(3, (x, y, w, extra) -> {
        Model model = (p, value) -> p[2] / (1.0 + p[0] * Math.exp(-p[1] * value));
        double top = y[0];
        for (double value : y)
            top = Math.max(top, value);
        // c starts 5% above the largest y, or at 1 when no y is positive, so every positive y lies
        // below it.
        double c = top > 0.0 ? 1.05 * top : 1.0;
        // start from the line through ln(c/y - 1) = ln a - b·x
        ArrayList<Integer> usable = new ArrayList<Integer>();
        // Only points with 0 < y < c have a finite ln(c/y - 1).
        for (int i = 0; i < y.length; i++) {
            if (y[i] > 0.0 && y[i] < c)
                usable.add(i);
        }
        double a = 1.0, b = 0.0;
        if (usable.size() >= 2) {
            double[] u = new double[usable.size()], v = new double[usable.size()], uw = new double[usable.size()];
            for (int k = 0; k < u.length; k++) {
                u[k] = x[usable.get(k)];
                v[k] = Math.log(c / y[usable.get(k)] - 1.0);
                uw[k] = w[usable.get(k)];
            }
            Fit start = linearFit(u, v, uw);
            if (start.status == SUCCESS) {
                // ln(c/y - 1) = ln a - b·x, so a is e to the intercept and b is minus the slope;
                // with fewer than two usable points or a failed fit, a = 1 and b = 0 remain.
                a = Math.exp(start.a);
                b = -start.b;
            }
        }
        // 500 Levenberg-Marquardt iterations then refine a, b and c together from that start.
        double[] p = levenbergMarquardt(model, new double[] {a, b, c}, x, y, w, 500);
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        put(dictionary, "a", p[0]);
        put(dictionary, "b", p[1]);
        put(dictionary, "c", p[2]);
        putResid(dictionary, residuals(model, p, x, y));
        return dictionary;
    });
    // SinReg([iterations,] xlist, ylist[, period]): y = a·sin(bx + c) + d
    public static CoreOwner.UnaryFunctionHandler sinReg = regression(4, (x, y, w, extra) -> {
        Model model = (p, value) -> p[0] * Math.sin(p[1] * value + p[2]) + p[3];
        // SinReg(n, …) allows 50·n iterations, at least 50; without n, 500.
        int iterations = Double.isNaN(extra[0]) ? 500 : Math.max(1, (int) extra[0]) * 50;
        double period = extra[1];
        double gap = INF;
        double[] sorted = x.clone();
        Arrays.sort(sorted);
        // gap is the smallest positive spacing between distinct x values; repeated values are
        // skipped.
        for (int i = 1; i < sorted.length; i++) {
            if (sorted[i] > sorted[i - 1])
                gap = Math.min(gap, sorted[i] - sorted[i - 1]);
        }
        double low = sorted[0], high = sorted[sorted.length - 1];
        if (high == low)
            return error(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        // start: the frequency whose best a·sin + b·cos + d line fits best
        double[] candidates;
        if (period > 0.0) {
            candidates = new double[] {2.0 * Math.PI / period};
        } else {
            // Without a period, 400 frequencies are spaced geometrically from π/(high - low), half
            // a cycle over the data, to π/gap, half a cycle per smallest step. For x = 0..10 in
            // steps of 1 that runs from 0.314 to 3.14, each about 0.58% above the last.
            double slowest = Math.PI / (high - low), fastest = Math.PI / gap;
            candidates = new double[400];
            for (int k = 0; k < candidates.length; k++)
                candidates[k] = slowest * Math.pow(fastest / slowest, k / (candidates.length - 1.0));
        }
        double[] best = null;
        double bestError = INF;
        for (double frequency : candidates) {
            double[][] normal = new double[3][3];
            double[] right = new double[3];
            for (int i = 0; i < x.length; i++) {
                // For a fixed frequency, a·sin + b·cos + d is linear in its coefficients, so each
                // candidate is a 3×3 weighted least squares solve.
                double[] basis = {Math.sin(frequency * x[i]), Math.cos(frequency * x[i]), 1.0};
                for (int row = 0; row < 3; row++) {
                    right[row] += w[i] * basis[row] * y[i];
                    for (int col = 0; col < 3; col++)
                        normal[row][col] += w[i] * basis[row] * basis[col];
                }
            }
            double[] coefficients = solve(normal, right);
            if (coefficients == null)
                continue;
            // a·sin θ + b·cos θ = √(a² + b²)·sin(θ + φ) with φ = atan2(b, a), giving amplitude,
            // frequency, phase and offset.
            double[] p = {Math.hypot(coefficients[0], coefficients[1]), frequency, Math.atan2(coefficients[1], coefficients[0]), coefficients[2]};
            double error = squaredError(model, p, x, y, w);
            if (error < bestError) {
                bestError = error;
                best = p;
            }
        }
        if (best == null)
            return error(CUtility.ErrorCondition.TI_ERROR_SINGULAR_MAT);
        double[] p = levenbergMarquardt(model, best, x, y, w, iterations);
        // A negative amplitude is made positive by shifting the phase half a cycle; atan2(sin,
        // cos) then wraps c into (-π, π].
        if (p[0] < 0.0) {
            p[0] = -p[0];
            p[2] += Math.PI;
        }
        p[2] = Math.atan2(Math.sin(p[2]), Math.cos(p[2]));
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        put(dictionary, "a", p[0]);
        put(dictionary, "b", p[1]);
        put(dictionary, "c", p[2]);
        put(dictionary, "d", p[3]);
        putResid(dictionary, residuals(model, p, x, y));
        return dictionary;
    });

    private static MCObject.MCDictionary oneVarResults(Sample s) {
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        put(dictionary, XBAR, s.mean);
        put(dictionary, SUM_X, s.sum);
        put(dictionary, SUM_X2, s.sumSquares);
        // Sx appears only for n > 1, where the n - 1 denominator exists.
        if (s.n > 1.0)
            put(dictionary, "Sx", s.sx);
        put(dictionary, SIGMA_X, s.sigma);
        put(dictionary, "n", s.n);
        put(dictionary, "minX", s.sortedX[0]);
        // Quartiles are medians of the lower and upper half positions, leaving out the middle
        // position when n is odd: n = 7 gives half 3, Q1 over positions 1–3 and Q3 over 5–7; n = 1
        // gives no quartiles.
        double half = Math.floor(s.n / 2.0);
        if (half >= 1.0)
            put(dictionary, Q1, s.median(1.0, half));
        put(dictionary, "Med", s.median(1.0, s.n));
        if (half >= 1.0)
            put(dictionary, Q3, s.median(s.n - half + 1.0, s.n));
        put(dictionary, "maxX", s.sortedX[s.sortedX.length - 1]);
        return dictionary;
    }

    // 1-Var Stats list[, freqlist]
    public static CoreOwner.UnaryFunctionHandler oneVarStats = (core, args, settings, state) -> {
        Sample sample = sampleArgs(args, 2);
        return sample.status != SUCCESS ? MCObject.fromStatus(sample.status) : oneVarResults(sample);
    };
    // Infinity 1V Stats list[, freqlist]: the 1-Var Stats with the mode (the value of greatest
    // frequency, the smallest on a tie), σ₋₁x (the sample deviation) and the range.
    public static CoreOwner.UnaryFunctionHandler inf1VarStats = (core, args, settings, state) -> {
        Sample sample = sampleArgs(args, 2);
        if (sample.status != SUCCESS)
            return MCObject.fromStatus(sample.status);
        MCObject.MCDictionary dictionary = oneVarResults(sample);
        double mode = sample.sortedX[0], modeWeight = -1.0;
        // Runs of equal values in sortedX are totalled; only a strictly greater total replaces the
        // mode, so on a tie the smaller value, met first, stays.
        for (int i = 0; i < sample.sortedX.length; ) {
            double weight = 0.0;
            int j = i;
            for (; j < sample.sortedX.length && sample.sortedX[j] == sample.sortedX[i]; j++)
                weight += sample.sortedW[j];
            if (weight > modeWeight) {
                modeWeight = weight;
                mode = sample.sortedX[i];
            }
            i = j;
        }
        put(dictionary, "ModeX", mode);
        if (sample.n > 1.0)
            put(dictionary, "\u03c3\u208b\u2081x", sample.sx);
        put(dictionary, "RangeX", sample.sortedX[sample.sortedX.length - 1] - sample.sortedX[0]);
        return dictionary;
    };
    // 2-Var Stats xlist, ylist[, freqlist]
    public static CoreOwner.UnaryFunctionHandler twoVarStats = (core, args, settings, state) -> {
        if (args == null || args.size() < 2 || args.size() > 3)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        MCObject freq = args.size() > 2 ? args.get(2) : null;
        // Both lists are read with the same frequency, and the cross sum Σxy uses x's weights.
        Sample xs = sample(args.get(0), freq), ys = sample(args.get(1), freq);
        if (xs.status != SUCCESS)
            return MCObject.fromStatus(xs.status);
        if (ys.status != SUCCESS)
            return MCObject.fromStatus(ys.status);
        if (xs.x.length != ys.x.length)
            return error(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        double sumXY = 0.0;
        for (int i = 0; i < xs.x.length; i++)
            sumXY += xs.w[i] * xs.x[i] * ys.x[i];
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        put(dictionary, XBAR, xs.mean);
        put(dictionary, SUM_X, xs.sum);
        put(dictionary, SUM_X2, xs.sumSquares);
        if (xs.n > 1.0)
            put(dictionary, "Sx", xs.sx);
        put(dictionary, SIGMA_X, xs.sigma);
        put(dictionary, "n", xs.n);
        put(dictionary, YBAR, ys.mean);
        put(dictionary, SUM_Y, ys.sum);
        put(dictionary, SUM_Y2, ys.sumSquares);
        if (ys.n > 1.0)
            put(dictionary, "Sy", ys.sx);
        put(dictionary, SIGMA_Y, ys.sigma);
        put(dictionary, SUM_XY, sumXY);
        put(dictionary, "minX", xs.sortedX[0]);
        put(dictionary, "maxX", xs.sortedX[xs.sortedX.length - 1]);
        put(dictionary, "minY", ys.sortedX[0]);
        put(dictionary, "maxY", ys.sortedX[ys.sortedX.length - 1]);
        return dictionary;
    };

    /** Summary statistics of one sample: given as x̄, Sx, n or computed from a list. */
    private static final class Summary {
        int status = SUCCESS;
        double mean, sx, n;
        /**
         * fromData marks a summary computed from a list, which lets results add values only data
         * supplies, such as Sx for the z procedures.
         */
        boolean fromData;
    }

    private static Summary summary(Sample sample) {
        Summary summary = new Summary();
        summary.status = sample.status;
        summary.mean = sample.mean;
        summary.sx = sample.sx;
        summary.n = sample.n;
        summary.fromData = true;
        return summary;
    }

    private static Summary summary(double mean, double sx, double n) {
        Summary summary = new Summary();
        summary.mean = mean;
        summary.sx = sx;
        summary.n = n;
        // n must be positive and sx not negative; a NaN sx, used where none is given, passes this
        // check.
        if (!(n > 0.0) || sx < 0.0)
            summary.status = CUtility.ErrorCondition.TI_ERROR_DOMAIN.getCode();
        return summary;
    }

    /** args[from..]: (list[, freq]) or, when args[from] is real, reals (x̄, Sx, n) or (x̄, n). */
    private static Summary summaryArgs(ArrayList<MCObject> args, int from, boolean withSx) {
        // Too few arguments leave n as NaN, which summary() rejects as DOMAIN.
        if (args == null || args.size() <= from)
            return summary(Double.NaN, Double.NaN, Double.NaN);
        if (MCObject.isListLike(args.get(from)))
            return summary(sample(args.get(from), args.size() > from + 1 ? args.get(from + 1) : null));
        // The reals form reads (x̄, Sx, n) when withSx, else (x̄, n) with Sx NaN; each must be
        // real or the result is DATA TYPE.
        int count = withSx ? 3 : 2;
        for (int i = from; i < from + count; i++) {
            if (!isReal(args, i)) {
                Summary summary = new Summary();
                summary.status = CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode();
                return summary;
            }
        }
        return withSx ? summary(real(args, from), real(args, from + 1), real(args, from + 2))
                : summary(real(args, from), Double.NaN, real(args, from + 1));
    }

    /** Two samples from args[from..]: (list1, list2[, freq1, freq2]) or the two reals' blocks. */
    private static Summary[] twoSummaryArgs(ArrayList<MCObject> args, int from, boolean withSx) {
        // Two lists at from and from+1 start the list form; frequencies at from+2 and from+3 are
        // used only if both are present and each is a list or real, otherwise both samples are
        // unweighted.
        if (args != null && args.size() > from + 1 && MCObject.isListLike(args.get(from))) {
            boolean freqs = args.size() > from + 3 && (MCObject.isListLike(args.get(from + 2)) || isReal(args, from + 2))
                    && (MCObject.isListLike(args.get(from + 3)) || isReal(args, from + 3));
            return new Summary[] {summary(sample(args.get(from), freqs ? args.get(from + 2) : null)),
                    summary(sample(args.get(from + 1), freqs ? args.get(from + 3) : null))};
        }
        // Otherwise two consecutive blocks of reals, three or two values each.
        int block = withSx ? 3 : 2;
        return new Summary[] {summaryArgs(args, from, withSx), summaryArgs(args, from + block, withSx)};
    }

    private static MCObject failed(Summary... summaries) {
        // The first failing status in argument order, or null when all succeeded; handlers call it
        // once to test and again to return.
        for (Summary summary : summaries) {
            if (summary.status != SUCCESS)
                return MCObject.fromStatus(summary.status);
        }
        return null;
    }

    // Z-Test(μ0, σ, list[, freq]) or (μ0, σ, x̄, n)
    public static CoreOwner.UnaryFunctionHandler zTest = (core, args, settings, state) -> {
        if (args == null || args.size() < 3 || args.size() > 4)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!isReal(args, 0) || !isReal(args, 1))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        Summary s = summaryArgs(args, 2, false);
        if (failed(s) != null)
            return failed(s);
        double sigma = real(args, 1);
        if (!(sigma > 0.0))
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        // z = (x̄ - μ0) / (σ/√n); μ0 = 0, σ = 1, x̄ = 0.5 and n = 16 give z = 2.
        double z = (s.mean - real(args, 0)) / (sigma / Math.sqrt(s.n));
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        put(dictionary, "z", z);
        putNormalP(dictionary, z);
        put(dictionary, XBAR, s.mean);
        // Sx is reported only for list data with n > 1, since the summary form carries none.
        if (s.fromData && s.n > 1.0)
            put(dictionary, "Sx", s.sx);
        put(dictionary, "n", s.n);
        return dictionary;
    };
    // T-Test(μ0, list[, freq]) or (μ0, x̄, Sx, n)
    public static CoreOwner.UnaryFunctionHandler tTest = (core, args, settings, state) -> {
        if (args == null || args.size() < 2 || args.size() > 4)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!isReal(args, 0))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        // From argument 1 on: a list with optional frequency, or x̄, Sx and n.
        Summary s = summaryArgs(args, 1, true);
        if (failed(s) != null)
            return failed(s);
        // t needs n > 1 for its n - 1 degrees of freedom and a positive Sx as divisor.
        if (!(s.n > 1.0) || !(s.sx > 0.0))
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        double t = (s.mean - real(args, 0)) / (s.sx / Math.sqrt(s.n));
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        put(dictionary, "t", t);
        putTP(dictionary, t, s.n - 1.0);
        put(dictionary, "df", s.n - 1.0);
        put(dictionary, XBAR, s.mean);
        put(dictionary, "Sx", s.sx);
        put(dictionary, "n", s.n);
        return dictionary;
    };
    // 2-SampZTest(σ1, σ2, list1, list2[, freq1, freq2]) or (σ1, σ2, x̄1, n1, x̄2, n2)
    public static CoreOwner.UnaryFunctionHandler twoSampZTest = (core, args, settings, state) -> {
        if (args == null || args.size() < 4 || args.size() > 6)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!isReal(args, 0) || !isReal(args, 1))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        Summary[] s = twoSummaryArgs(args, 2, false);
        if (failed(s) != null)
            return failed(s);
        double sigma1 = real(args, 0), sigma2 = real(args, 1);
        if (!(sigma1 > 0.0) || !(sigma2 > 0.0))
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        // z = (x̄1 - x̄2) / √(σ1²/n1 + σ2²/n2) with the known σs.
        double z = (s[0].mean - s[1].mean) / Math.sqrt(sigma1 * sigma1 / s[0].n + sigma2 * sigma2 / s[1].n);
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        put(dictionary, "z", z);
        putNormalP(dictionary, z);
        putTwoZSamples(dictionary, s);
        return dictionary;
    };

    /** {standard error, df, pooled Sxp} of the difference of two means. */
    private static double[] twoSampleT(Summary a, Summary b, boolean pooled) {
        // Pooled: Sxp² = ((n1 - 1)Sx1² + (n2 - 1)Sx2²) / (n1 + n2 - 2) and df = n1 + n2 - 2. n1 =
        // n2 = 10 with Sx1 = Sx2 = 2 gives Sxp 2, standard error 2·√0.2 ≈ 0.894 and df 18.
        if (pooled) {
            double sp = Math.sqrt(((a.n - 1.0) * a.sx * a.sx + (b.n - 1.0) * b.sx * b.sx) / (a.n + b.n - 2.0));
            return new double[] {sp * Math.sqrt(1.0 / a.n + 1.0 / b.n), a.n + b.n - 2.0, sp};
        }
        double va = a.sx * a.sx / a.n, vb = b.sx * b.sx / b.n;
        // Unpooled: the Welch-Satterthwaite df, generally not whole; Sxp is NaN so putTwoSamples
        // leaves it out.
        double df = (va + vb) * (va + vb) / (va * va / (a.n - 1.0) + vb * vb / (b.n - 1.0));
        return new double[] {Math.sqrt(va + vb), df, Double.NaN};
    }

    /** x̄1, x̄2, then Sx1 and Sx2 when the samples came as data, then n1, n2 (the z procedures). */
    private static void putTwoZSamples(MCObject.MCDictionary dictionary, Summary[] s) {
        put(dictionary, XBAR1, s[0].mean);
        put(dictionary, XBAR2, s[1].mean);
        if (s[0].fromData) {
            put(dictionary, SX1, s[0].sx);
            put(dictionary, SX2, s[1].sx);
        }
        put(dictionary, N1, s[0].n);
        put(dictionary, N2, s[1].n);
    }

    private static void putTwoSamples(MCObject.MCDictionary dictionary, Summary[] s, double[] t) {
        put(dictionary, XBAR1, s[0].mean);
        put(dictionary, XBAR2, s[1].mean);
        put(dictionary, SX1, s[0].sx);
        put(dictionary, SX2, s[1].sx);
        if (!Double.isNaN(t[2]))
            put(dictionary, "Sxp", t[2]);
        put(dictionary, N1, s[0].n);
        put(dictionary, N2, s[1].n);
    }

    // 2-SampTTest(list1, list2[, freq1, freq2], pooled) or (x̄1, Sx1, n1, x̄2, Sx2, n2, pooled)
    public static CoreOwner.UnaryFunctionHandler twoSampTTest = (core, args, settings, state) -> {
        if (args == null || args.size() < 3 || args.size() > 7)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!isReal(args, args.size() - 1))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        // The pooled flag is always the last argument and any nonzero value selects pooling; the
        // rest are read from index 0 without it.
        boolean pooled = real(args, args.size() - 1) != 0.0;
        Summary[] s = twoSummaryArgs(new ArrayList<MCObject>(args.subList(0, args.size() - 1)), 0, true);
        if (failed(s) != null)
            return failed(s);
        if (!(s[0].n > 1.0) || !(s[1].n > 1.0))
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        double[] t = twoSampleT(s[0], s[1], pooled);
        double value = (s[0].mean - s[1].mean) / t[0];
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        put(dictionary, "t", value);
        putTP(dictionary, value, t[1]);
        put(dictionary, "df", t[1]);
        putTwoSamples(dictionary, s, t);
        return dictionary;
    };
    // 1-PropZTest(p0, x, n)
    public static CoreOwner.UnaryFunctionHandler onePropZTest = (core, args, settings, state) -> {
        if (args == null || args.size() != 3)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!isReal(args, 0) || !isReal(args, 1) || !isReal(args, 2))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        double p0 = real(args, 0), x = real(args, 1), n = real(args, 2);
        if (!(p0 > 0.0 && p0 < 1.0) || !isWhole(x) || !isWhole(n) || x < 0.0 || !(n > 0.0) || x > n)
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        // The standard error uses the hypothesised p0, which must lie strictly between 0 and 1 so
        // that it is nonzero.
        double z = (x / n - p0) / Math.sqrt(p0 * (1.0 - p0) / n);
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        put(dictionary, "z", z);
        putNormalP(dictionary, z);
        put(dictionary, PHAT, x / n);
        put(dictionary, "n", n);
        return dictionary;
    };
    // 2-PropZTest(x1, n1, x2, n2)
    public static CoreOwner.UnaryFunctionHandler twoPropZTest = (core, args, settings, state) -> {
        if (args == null || args.size() != 4)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        for (int i = 0; i < 4; i++) {
            if (!isReal(args, i))
                return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
        double x1 = real(args, 0), n1 = real(args, 1), x2 = real(args, 2), n2 = real(args, 3);
        if (!isWhole(x1) || !isWhole(n1) || !isWhole(x2) || !isWhole(n2) || x1 < 0.0 || x2 < 0.0 || !(n1 > 0.0) || !(n2 > 0.0)
                || x1 > n1 || x2 > n2)
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        // The pooled proportion p = (x1 + x2)/(n1 + n2) gives the standard error under equal
        // proportions; 30 of 100 and 20 of 100 pool to 0.25.
        double p = (x1 + x2) / (n1 + n2);
        double z = (x1 / n1 - x2 / n2) / Math.sqrt(p * (1.0 - p) * (1.0 / n1 + 1.0 / n2));
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        put(dictionary, "z", z);
        putNormalP(dictionary, z);
        put(dictionary, PHAT1, x1 / n1);
        put(dictionary, PHAT2, x2 / n2);
        put(dictionary, PHAT, p);
        put(dictionary, N1, n1);
        put(dictionary, N2, n2);
        return dictionary;
    };

    private static MCObject.MCDictionary interval(double center, double margin) {
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        // lower and upper are added first, so they lead the display order.
        put(dictionary, "lower", center - margin);
        put(dictionary, "upper", center + margin);
        return dictionary;
    }

    // ZInterval(σ, list, freq, C) or (σ, x̄, n, C)
    public static CoreOwner.UnaryFunctionHandler zInterval = (core, args, settings, state) -> {
        if (args == null || args.size() != 4)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!isReal(args, 0) || !isReal(args, 3))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        // Arguments 1 and 2 are the data, (list, freq) or (x̄, n); C is always the fourth.
        Summary s = summaryArgs(args, 1, false);
        if (failed(s) != null)
            return failed(s);
        double sigma = real(args, 0), c = level(real(args, 3));
        if (!(sigma > 0.0) || Double.isNaN(c))
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        // Margin z*·σ/√n with z* the normal quantile at (1 + C)/2; C = 0.95 gives 0.975 and z* ≈
        // 1.96.
        MCObject.MCDictionary dictionary = interval(s.mean, normalQuantile((1.0 + c) / 2.0) * sigma / Math.sqrt(s.n));
        put(dictionary, XBAR, s.mean);
        if (s.fromData && s.n > 1.0)
            put(dictionary, "Sx", s.sx);
        put(dictionary, "n", s.n);
        return dictionary;
    };
    // TInterval(list, freq, C) or (x̄, Sx, n, C)
    public static CoreOwner.UnaryFunctionHandler tInterval = (core, args, settings, state) -> {
        if (args == null || args.size() < 3 || args.size() > 4)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!isReal(args, args.size() - 1))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        // summaryArgs from 0 sees either (list, freq) followed by C, which it does not read, or
        // (x̄, Sx, n).
        Summary s = summaryArgs(args, 0, true);
        if (failed(s) != null)
            return failed(s);
        double c = level(real(args, args.size() - 1));
        if (!(s.n > 1.0) || Double.isNaN(c))
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        // Margin t*·Sx/√n with t* at (1 + C)/2 and n - 1 degrees of freedom.
        MCObject.MCDictionary dictionary = interval(s.mean, tQuantile((1.0 + c) / 2.0, s.n - 1.0) * s.sx / Math.sqrt(s.n));
        put(dictionary, XBAR, s.mean);
        put(dictionary, "df", s.n - 1.0);
        put(dictionary, "Sx", s.sx);
        put(dictionary, "n", s.n);
        return dictionary;
    };
    // 2-SampZInt(σ1, σ2, list1, list2, freq1, freq2, C) or (σ1, σ2, x̄1, n1, x̄2, n2, C)
    public static CoreOwner.UnaryFunctionHandler twoSampZInt = (core, args, settings, state) -> {
        if (args == null || args.size() < 5 || args.size() > 7)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!isReal(args, 0) || !isReal(args, 1) || !isReal(args, args.size() - 1))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        // C is cut off before the two-sample data are read from index 2.
        Summary[] s = twoSummaryArgs(new ArrayList<MCObject>(args.subList(0, args.size() - 1)), 2, false);
        if (failed(s) != null)
            return failed(s);
        double sigma1 = real(args, 0), sigma2 = real(args, 1), c = level(real(args, args.size() - 1));
        if (!(sigma1 > 0.0) || !(sigma2 > 0.0) || Double.isNaN(c))
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        double margin = normalQuantile((1.0 + c) / 2.0) * Math.sqrt(sigma1 * sigma1 / s[0].n + sigma2 * sigma2 / s[1].n);
        MCObject.MCDictionary dictionary = interval(s[0].mean - s[1].mean, margin);
        putTwoZSamples(dictionary, s);
        return dictionary;
    };
    // 2-SampTInt(list1, list2, freq1, freq2, C, pooled) or (x̄1, Sx1, n1, x̄2, Sx2, n2[, C[, pooled]])
    public static CoreOwner.UnaryFunctionHandler twoSampTInt = (core, args, settings, state) -> {
        if (args == null || args.size() < 4 || args.size() > 8)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        boolean lists = MCObject.isListLike(args.get(0));
        // data is the number of sample arguments, two lists with two frequencies or six reals; C
        // and pooled may follow, C defaulting to 0.95 and pooling to off.
        int data = lists ? 4 : 6;
        if (args.size() < data || args.size() > data + 2 || (args.size() > data && !isReal(args, data))
                || (args.size() > data + 1 && !isReal(args, data + 1)))
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        double c = level(args.size() > data ? real(args, data) : 0.95);
        boolean pooled = args.size() > data + 1 && real(args, data + 1) != 0.0;
        Summary[] s = twoSummaryArgs(new ArrayList<MCObject>(args.subList(0, data)), 0, true);
        if (failed(s) != null)
            return failed(s);
        if (!(s[0].n > 1.0) || !(s[1].n > 1.0) || Double.isNaN(c))
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        double[] t = twoSampleT(s[0], s[1], pooled);
        // The margin uses the same standard error and df as 2-SampTTest, centred on x̄1 - x̄2.
        MCObject.MCDictionary dictionary = interval(s[0].mean - s[1].mean, tQuantile((1.0 + c) / 2.0, t[1]) * t[0]);
        put(dictionary, "df", t[1]);
        putTwoSamples(dictionary, s, t);
        return dictionary;
    };
    // 1-PropZInt(x, n, C)
    public static CoreOwner.UnaryFunctionHandler onePropZInt = (core, args, settings, state) -> {
        if (args == null || args.size() != 3)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!isReal(args, 0) || !isReal(args, 1) || !isReal(args, 2))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        double x = real(args, 0), n = real(args, 1), c = level(real(args, 2));
        if (!isWhole(x) || !isWhole(n) || x < 0.0 || !(n > 0.0) || x > n || Double.isNaN(c))
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        double p = x / n;
        // The standard error uses the observed p̂, so x = 0 or x = n gives an interval of zero
        // width.
        MCObject.MCDictionary dictionary = interval(p, normalQuantile((1.0 + c) / 2.0) * Math.sqrt(p * (1.0 - p) / n));
        put(dictionary, PHAT, p);
        put(dictionary, "n", n);
        return dictionary;
    };
    // 2-PropZInt(x1, n1, x2, n2, C)
    public static CoreOwner.UnaryFunctionHandler twoPropZInt = (core, args, settings, state) -> {
        if (args == null || args.size() != 5)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        for (int i = 0; i < 5; i++) {
            if (!isReal(args, i))
                return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
        double x1 = real(args, 0), n1 = real(args, 1), x2 = real(args, 2), n2 = real(args, 3), c = level(real(args, 4));
        if (!isWhole(x1) || !isWhole(n1) || !isWhole(x2) || !isWhole(n2) || x1 < 0.0 || x2 < 0.0 || !(n1 > 0.0) || !(n2 > 0.0)
                || x1 > n1 || x2 > n2 || Double.isNaN(c))
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        double p1 = x1 / n1, p2 = x2 / n2;
        // Each proportion keeps its own variance here, unlike the pooled proportion of
        // 2-PropZTest.
        MCObject.MCDictionary dictionary = interval(p1 - p2,
                normalQuantile((1.0 + c) / 2.0) * Math.sqrt(p1 * (1.0 - p1) / n1 + p2 * (1.0 - p2) / n2));
        put(dictionary, PHAT1, p1);
        put(dictionary, PHAT2, p2);
        put(dictionary, N1, n1);
        put(dictionary, N2, n2);
        return dictionary;
    };
    // χ²-Test(observed matrix, expected matrix): the expected counts are written into the second
    // matrix.
    public static CoreOwner.UnaryFunctionHandler chiSquareTest = (core, args, settings, state) -> {
        if (args == null || args.size() != 2)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        MCObject.MCMatrix observed = matrixArg(args, 0), expected = matrixArg(args, 1);
        if (observed == null || expected == null)
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        int rows = observed.getRows(), columns = observed.getColumns();
        if (rows < 2 || columns < 2)
            return error(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        double[] rowSums = new double[rows], columnSums = new double[columns];
        double total = 0.0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                Complex cell = observed.getComplexAt(row, col);
                if (cell.getImaginaryPart() != 0.0 || Double.isNaN(cell.getRealPart()))
                    return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                if (cell.getRealPart() < 0.0)
                    return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
                rowSums[row] += cell.getRealPart();
                columnSums[col] += cell.getRealPart();
                total += cell.getRealPart();
            }
        }
        if (!(total > 0.0))
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        // The second matrix is reset to the observed size and receives the expected counts
        // rowSum·colSum/total. For [[10, 20], [30, 40]] the total is 100 and the first expected
        // count is 30·40/100 = 12.
        expected.initialize(rows, columns);
        double chi = 0.0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                double e = rowSums[row] * columnSums[col] / total;
                // A row or column summing to 0 makes its expected counts 0, which gives DOMAIN.
                if (!(e > 0.0))
                    return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
                expected.setComplexAt(new Complex(e), row, col);
                double o = observed.getComplexAt(row, col).getRealPart();
                chi += (o - e) * (o - e) / e;
            }
        }
        // df = (rows - 1)(columns - 1); P is the chi-square upper tail beyond the statistic.
        double df = (rows - 1.0) * (columns - 1.0);
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        put(dictionary, CHI2, chi);
        put(dictionary, "P", Distributions.chiSquareCdf(chi, INF, df).getValue());
        put(dictionary, "df", df);
        return dictionary;
    };
    // χ²GOF-Test(observed list, expected list, df)
    public static CoreOwner.UnaryFunctionHandler chiSquareGofTest = (core, args, settings, state) -> {
        if (args == null || args.size() != 3)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!isReal(args, 2))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        // Both lists go through sample() without frequencies, so each must be a non-empty list of
        // reals; only x is used afterwards.
        Sample observed = sample(args.get(0), null), expected = sample(args.get(1), null);
        if (observed.status != SUCCESS)
            return MCObject.fromStatus(observed.status);
        if (expected.status != SUCCESS)
            return MCObject.fromStatus(expected.status);
        if (observed.x.length != expected.x.length)
            return error(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        double df = real(args, 2);
        if (!isWhole(df) || df < 1.0)
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        double[] contributions = new double[observed.x.length];
        double chi = 0.0;
        for (int i = 0; i < contributions.length; i++) {
            double o = observed.x[i], e = expected.x[i];
            // Each expected count must be positive to divide by; CNTRB keeps each category's share
            // of χ².
            if (!(e > 0.0) || o < 0.0)
                return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            contributions[i] = (o - e) * (o - e) / e;
            chi += contributions[i];
        }
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        put(dictionary, CHI2, chi);
        put(dictionary, "P", Distributions.chiSquareCdf(chi, INF, df).getValue());
        put(dictionary, "df", df);
        put(dictionary, "CNTRB", listOf(contributions));
        return dictionary;
    };
    // 2-SampFTest(list1, list2[, freq1, freq2]) or (Sx1, n1, Sx2, n2)
    public static CoreOwner.UnaryFunctionHandler twoSampFTest = (core, args, settings, state) -> {
        if (args == null || args.size() < 2 || args.size() > 4)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        Summary[] s;
        // Lists give Sx and n from the data; four reals are read as (Sx1, n1, Sx2, n2), with no
        // means.
        if (MCObject.isListLike(args.get(0))) {
            s = twoSummaryArgs(args, 0, true);
        } else {
            if (args.size() != 4 || !isReal(args, 0) || !isReal(args, 1) || !isReal(args, 2) || !isReal(args, 3))
                return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            s = new Summary[] {summary(Double.NaN, real(args, 0), real(args, 1)), summary(Double.NaN, real(args, 2), real(args, 3))};
        }
        if (failed(s) != null)
            return failed(s);
        if (!(s[0].n > 1.0) || !(s[1].n > 1.0) || !(s[1].sx > 0.0))
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        // F = Sx1²/Sx2² with n1 - 1 and n2 - 1 degrees of freedom; the tails come from Fcdf over
        // [0, F] and [F, ∞).
        double f = s[0].sx * s[0].sx / (s[1].sx * s[1].sx);
        double df1 = s[0].n - 1.0, df2 = s[1].n - 1.0;
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        put(dictionary, "F", f);
        putP(dictionary, Distributions.fCdf(0.0, f, df1, df2).getValue(), Distributions.fCdf(f, INF, df1, df2).getValue());
        put(dictionary, SX1, s[0].sx);
        put(dictionary, SX2, s[1].sx);
        if (s[0].fromData) {
            put(dictionary, XBAR1, s[0].mean);
            put(dictionary, XBAR2, s[1].mean);
        }
        put(dictionary, N1, s[0].n);
        put(dictionary, N2, s[1].n);
        return dictionary;
    };
    // LinRegTTest(xlist, ylist[, freq]): tests the slope β (and ρ) against 0 for y = a + bx.
    public static CoreOwner.UnaryFunctionHandler linRegTTest = (core, args, settings, state) -> {
        if (args == null || args.size() < 2 || args.size() > 3)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        Fit fit = linearFit(args.get(0), args.get(1), args.size() > 2 ? args.get(2) : null);
        if (fit.status != SUCCESS)
            return MCObject.fromStatus(fit.status);
        // df = n - 2 must be positive, so more than two units of weight are needed.
        if (!(fit.df > 0.0))
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        // t = b / (s/√sxx); when the residuals vanish (s = 0), t is ±∞ by the sign of b, or 0 for
        // a zero slope.
        double t = fit.s == 0.0 ? (fit.b == 0.0 ? 0.0 : Math.copySign(INF, fit.b)) : fit.b / (fit.s / Math.sqrt(fit.sxx));
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        put(dictionary, "t", t);
        putTP(dictionary, t, fit.df);
        put(dictionary, "df", fit.df);
        put(dictionary, "a", fit.a);
        put(dictionary, "b", fit.b);
        put(dictionary, "s", fit.s);
        put(dictionary, R2, fit.r2);
        put(dictionary, "r", fit.r);
        putResid(dictionary, listOf(fit.resid));
        return dictionary;
    };
    // LinRegTInt(xlist, ylist, freq, C): confidence interval of the slope b of y = a + bx.
    public static CoreOwner.UnaryFunctionHandler linRegTInt = (core, args, settings, state) -> {
        if (args == null || args.size() != 4)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!isReal(args, 3))
            return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        Fit fit = linearFit(args.get(0), args.get(1), args.get(2));
        if (fit.status != SUCCESS)
            return MCObject.fromStatus(fit.status);
        double c = level(real(args, 3));
        if (!(fit.df > 0.0) || Double.isNaN(c))
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        // Margin t*·s/√sxx with t* at (1 + C)/2 and n - 2 degrees of freedom, centred on the slope
        // b.
        MCObject.MCDictionary dictionary = interval(fit.b, tQuantile((1.0 + c) / 2.0, fit.df) * fit.s / Math.sqrt(fit.sxx));
        put(dictionary, "b", fit.b);
        put(dictionary, "df", fit.df);
        put(dictionary, "s", fit.s);
        put(dictionary, "a", fit.a);
        put(dictionary, R2, fit.r2);
        put(dictionary, "r", fit.r);
        putResid(dictionary, listOf(fit.resid));
        return dictionary;
    };
    // ANOVA(list1, list2[, ...]): one-way analysis of variance of the lists.
    public static CoreOwner.UnaryFunctionHandler anova = (core, args, settings, state) -> {
        if (args == null || args.size() < 2)
            return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        double total = 0.0, count = 0.0;
        Sample[] groups = new Sample[args.size()];
        for (int i = 0; i < groups.length; i++) {
            // Each argument is an unweighted sample; the first that fails returns its status.
            groups[i] = sample(args.get(i), null);
            if (groups[i].status != SUCCESS)
                return MCObject.fromStatus(groups[i].status);
            total += groups[i].sum;
            count += groups[i].n;
        }
        // grand is the mean over all items; factor SS is Σ nᵢ(x̄ᵢ - grand)² and error SS is Σ
        // nᵢσᵢ², the squared deviations within each group.
        double grand = total / count, factorSS = 0.0, errorSS = 0.0;
        for (Sample group : groups) {
            factorSS += group.n * (group.mean - grand) * (group.mean - grand);
            errorSS += group.n * group.sigma * group.sigma;
        }
        // df are k - 1 for the factor and N - k for the error; {1, 2, 3} and {4, 5, 6} give 1 and
        // 4, factor SS 13.5, error SS 4 and F = 13.5.
        double factorDf = groups.length - 1.0, errorDf = count - groups.length;
        if (!(errorDf > 0.0))
            return error(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        double factorMS = factorSS / factorDf, errorMS = errorSS / errorDf;
        double f = factorMS / errorMS;
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        put(dictionary, "F", f);
        put(dictionary, "P", Distributions.fCdf(f, INF, factorDf, errorDf).getValue());
        put(dictionary, "Factor df", factorDf);
        put(dictionary, "Factor SS", factorSS);
        put(dictionary, "Factor MS", factorMS);
        put(dictionary, "Error df", errorDf);
        put(dictionary, "Error SS", errorSS);
        put(dictionary, "Error MS", errorMS);
        // Sxp is the pooled standard deviation, √(error MS).
        put(dictionary, "Sxp", Math.sqrt(errorMS));
        return dictionary;
    };

    /**
     * value"from"⇨"to", or "from"⇨"to" for one unit: the host's MathFunctions.handler (the unit
     * database, installed by MainActivity) converts; without a handler the units are undefined.
     */
    public static CoreOwner.UnaryFunctionHandler convert = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
            if (args == null || args.size() < 2 || args.size() > 3)
                return error(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            // The units are always the last two arguments; a leading real, when present, is the
            // value, otherwise 1.
            MCObject from = args.get(args.size() - 2), to = args.get(args.size() - 1);
            if (!MCObject.isString(from) || !MCObject.isString(to) || (args.size() == 3 && !isReal(args, 0)))
                return error(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            // The static handler is read on every call, so one installed later takes effect at
            // once.
            com.ralrotec.calculationcore.MathFunctions.ValueHandler handler = com.ralrotec.calculationcore.MathFunctions.handler;
            if (handler == null)
                return error(CUtility.ErrorCondition.TI_ERROR_UNDEFINED);
            return handler.evaluate(((MCObject.MCString) from).getString(), ((MCObject.MCString) to).getString(), args.size() == 3 ? real(args, 0) : 1.0);
        }
    };

    // Not written: the core reports these tokens as not implemented (SYNTAX) while they are null.
    // The chemistry look-ups have no element table anywhere in the app to read from.
    public static CoreOwner.UnaryFunctionHandler chemName,
            chemAtomNum,
            chemGroupNum,
            chemPeriod,
            chemAtomMass,
            chemMeltPt,
            chemBoilPt,
            chemMeltPtK,
            chemBoilPtK,
            chemMeltPtF,
            chemBoilPtF,
            chemDensity,
            chemMolMass,
            chemMassInfo,
            chemMassIndex;
}
