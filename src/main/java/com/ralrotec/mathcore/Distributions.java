/*
 * Evaluates densities and interval probabilities of four continuous distributions and wraps each
 * value in a RealResult with a success or domain code. Each Cdf subtracts two cumulative values,
 * which reduce to the regularized incomplete gamma (normal, chi-square) or the incomplete beta (t,
 * F), both built here on Gamma's log-gamma. Densities are formed as sums of logarithms and
 * exponentiated once, so large degrees of freedom do not overflow.
 */
package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.CalcResult.RealResult;
import com.ralrotec.cfoundation.Gamma;

/**
 * Densities and interval probabilities of the normal, t, chi-square and F distributions. A Cdf
 * gives the probability between lower and upper. A non-positive sigma or degrees of freedom gives
 * DOMAIN.
 */
public abstract class Distributions {

    /**
     * Relative stopping tolerance shared by the gamma series and both continued fractions.
     */
    private static final double EPSILON = 1.0E-15;
    /**
     * Cap on the iterations of every series and continued fraction; reaching it returns the
     * partial value rather than an error.
     */
    private static final int MAX_ITERATIONS = 1000;

    public static RealResult normalPdf(double x, double mean, double sigma) {
        // The negated comparison also sends a NaN sigma to DOMAIN, which a test of sigma <= 0
        // would let through.
        if (!(sigma > 0.0)) {
            return domainError();
        }
        double z = (x - mean) / sigma;
        return success(Math.exp(-0.5 * z * z) / (sigma * Math.sqrt(2.0 * Math.PI)));
    }

    public static RealResult normalCdf(double lower, double upper, double mean, double sigma) {
        if (!(sigma > 0.0)) {
            return domainError();
        }
        // Both bounds are standardised and their cumulative values subtracted; an infinite bound
        // gives z of plus or minus infinity, which normalTail maps to 1 or 0.
        return success(normalTail((upper - mean) / sigma) - normalTail((lower - mean) / sigma));
    }

    public static RealResult tPdf(double x, double df) {
        if (!(df > 0.0)) {
            return domainError();
        }
        // Log of Γ((df+1)/2) / (Γ(df/2)·√(df·π)), kept in log form so large df does not overflow
        // the gamma values.
        double logNorm = Gamma.logGamma((df + 1.0) / 2.0) - Gamma.logGamma(df / 2.0) - 0.5 * Math.log(df * Math.PI);
        return success(Math.exp(logNorm - (df + 1.0) / 2.0 * Math.log1p(x * x / df)));
    }

    public static RealResult tCdf(double lower, double upper, double df) {
        if (!(df > 0.0)) {
            return domainError();
        }
        return success(tDistribution(upper, df) - tDistribution(lower, df));
    }

    public static RealResult chiSquarePdf(double x, double df) {
        if (!(df > 0.0)) {
            return domainError();
        }
        // The density is zero at and left of the origin, which also keeps log(0) out of the
        // formula below.
        if (x <= 0.0) {
            return success(0.0);
        }
        double k = df / 2.0;
        return success(Math.exp((k - 1.0) * Math.log(x) - x / 2.0 - k * Math.log(2.0) - Gamma.logGamma(k)));
    }

    public static RealResult chiSquareCdf(double lower, double upper, double df) {
        if (!(df > 0.0)) {
            return domainError();
        }
        // Negative bounds are clamped to 0 because the distribution has no mass there; P(df/2,
        // x/2) is the chi-square cumulative value at x.
        return success(lowerGammaRatio(df / 2.0, Math.max(upper, 0.0) / 2.0)
                - lowerGammaRatio(df / 2.0, Math.max(lower, 0.0) / 2.0));
    }

    public static RealResult fPdf(double x, double dfNum, double dfDen) {
        if (!(dfNum > 0.0) || !(dfDen > 0.0)) {
            return domainError();
        }
        if (x <= 0.0) {
            return success(0.0);
        }
        double a = dfNum / 2.0;
        double b = dfDen / 2.0;
        double logValue = a * Math.log(dfNum / dfDen) + (a - 1.0) * Math.log(x)
                - (a + b) * Math.log1p(dfNum * x / dfDen) - logBeta(a, b);
        return success(Math.exp(logValue));
    }

    public static RealResult fCdf(double lower, double upper, double dfNum, double dfDen) {
        if (!(dfNum > 0.0) || !(dfDen > 0.0)) {
            return domainError();
        }
        return success(fDistribution(upper, dfNum, dfDen) - fDistribution(lower, dfNum, dfDen));
    }

    // P(Z <= z) for the standard normal, through the regularized incomplete gamma of erf.
    private static double normalTail(double z) {
        if (Double.isInfinite(z)) {
            return z > 0.0 ? 1.0 : 0.0;
        }
        // P(1/2, z²/2) equals erf(|z|/√2), the probability of lying within |z| of the mean; half
        // of it is added to or taken from 0.5 by the sign of z. At z = 0 the gamma ratio returns
        // 0, giving exactly 0.5.
        double erf = lowerGammaRatio(0.5, z * z / 2.0);
        return z >= 0.0 ? 0.5 + 0.5 * erf : 0.5 - 0.5 * erf;
    }

    private static double tDistribution(double t, double df) {
        if (Double.isInfinite(t)) {
            return t > 0.0 ? 1.0 : 0.0;
        }
        double tail = 0.5 * betaRatio(df / (df + t * t), df / 2.0, 0.5);
        return t >= 0.0 ? 1.0 - tail : tail;
    }

    private static double fDistribution(double x, double dfNum, double dfDen) {
        if (x <= 0.0) {
            return 0.0;
        }
        if (Double.isInfinite(x)) {
            return 1.0;
        }
        return betaRatio(dfNum * x / (dfNum * x + dfDen), dfNum / 2.0, dfDen / 2.0);
    }

    private static double logBeta(double a, double b) {
        return Gamma.logGamma(a) + Gamma.logGamma(b) - Gamma.logGamma(a + b);
    }

    // Regularized lower incomplete gamma P(a, x): the series below a + 1, the continued fraction above.
    private static double lowerGammaRatio(double a, double x) {
        if (x <= 0.0) {
            return 0.0;
        }
        if (Double.isInfinite(x)) {
            return 1.0;
        }
        double logPrefix = a * Math.log(x) - x - Gamma.logGamma(a);
        if (x < a + 1.0) {
            // Series: P is the prefix times the sum of x^n / (a(a+1)…(a+n)), each term the
            // previous one times x/(a+n); it stops once a term no longer changes the sum at
            // EPSILON.
            double term = 1.0 / a;
            double sum = term;
            for (int n = 1; n < MAX_ITERATIONS && Math.abs(term) > Math.abs(sum) * EPSILON; n++) {
                term *= x / (a + n);
                sum += term;
            }
            return sum * Math.exp(logPrefix);
        }
        // Continued fraction for the upper ratio Q(a, x) by the modified Lentz method; c starts
        // huge and tiny denominators are replaced by MIN_NORMAL so no step divides by zero.
        double b = x + 1.0 - a;
        double c = 1.0 / Double.MIN_NORMAL;
        double d = 1.0 / b;
        double h = d;
        for (int n = 1; n < MAX_ITERATIONS; n++) {
            double an = -n * (n - a);
            b += 2.0;
            d = an * d + b;
            d = Math.abs(d) < Double.MIN_NORMAL ? Double.MIN_NORMAL : d;
            c = b + an / c;
            c = Math.abs(c) < Double.MIN_NORMAL ? Double.MIN_NORMAL : c;
            d = 1.0 / d;
            double delta = d * c;
            h *= delta;
            if (Math.abs(delta - 1.0) < EPSILON) {
                break;
            }
        }
        // h has converged to the fraction's value, so prefix·h is Q and P is its complement.
        return 1.0 - Math.exp(logPrefix) * h;
    }

    // Regularized incomplete beta I_x(a, b) by its continued fraction, mirrored where it converges slowly.
    private static double betaRatio(double x, double a, double b) {
        if (x <= 0.0) {
            return 0.0;
        }
        if (x >= 1.0) {
            return 1.0;
        }
        // The fraction converges fast only below x = (a+1)/(a+b+2); above it I_x(a, b) = 1 -
        // I_(1-x)(b, a). After mirroring, 1-x lies below (b+1)/(a+b+2), so the recursion is at
        // most one level deep.
        if (x > (a + 1.0) / (a + b + 2.0)) {
            return 1.0 - betaRatio(1.0 - x, b, a);
        }
        double front = Math.exp(a * Math.log(x) + b * Math.log1p(-x) - logBeta(a, b)) / a;
        double c = 1.0;
        double d = 1.0 - (a + b) * x / (a + 1.0);
        d = 1.0 / (Math.abs(d) < Double.MIN_NORMAL ? Double.MIN_NORMAL : d);
        double h = d;
        for (int m = 1; m < MAX_ITERATIONS; m++) {
            // Each m adds two terms of the fraction, the even one then the odd one; convergence is
            // tested only after the odd term, so both halves of a pair are always applied.
            for (int step = 0; step < 2; step++) {
                double numerator = step == 0
                        ? m * (b - m) * x / ((a + 2 * m - 1) * (a + 2 * m))
                        : -(a + m) * (a + b + m) * x / ((a + 2 * m) * (a + 2 * m + 1));
                d = 1.0 + numerator * d;
                d = 1.0 / (Math.abs(d) < Double.MIN_NORMAL ? Double.MIN_NORMAL : d);
                c = 1.0 + numerator / c;
                c = Math.abs(c) < Double.MIN_NORMAL ? Double.MIN_NORMAL : c;
                h *= d * c;
                if (step == 1 && Math.abs(d * c - 1.0) < EPSILON) {
                    return front * h;
                }
            }
        }
        return front * h;
    }

    private static RealResult success(double value) {
        return new RealResult(value, ErrorCondition.TI_SUCCESS);
    }

    private static RealResult domainError() {
        return new RealResult(Double.NaN, ErrorCondition.TI_ERROR_DOMAIN);
    }
}
