/*
 * Evaluates the gamma function and its natural logarithm for real x. gammaLanczos applies a
 * Lanczos series and reflects arguments below 0.5. logGammaImpl reads the IEEE 754 bit pattern of
 * x as 32-bit high and low words and tests them against thresholds to pick a range. It then
 * applies a polynomial, rational or Stirling-type approximation suited to that range.
 */
package com.ralrotec.cfoundation;

public abstract class Gamma{
    
    /**
     * The arithmetic shift keeps the sign bit, so the result is negative exactly when the sign bit
     * of d is set, including for -0.0.
     */
    private static final int highWord ( double d ){ return (int)(Double.doubleToLongBits(d) >> 32); }

    private static final int lowWord ( double d ) { return (int) Double.doubleToLongBits(d); }
    
    /**
     * @param x a real value
     * @return the gamma function evaluated at x
     */
    public static double gamma(double x){ return gammaLanczos(x); }

    /**
     * Computes Gamma(x) with the Lanczos approximation (g=7, n=9).
     * 
    * @param x the argument
    * @return Returns the value of the gamma function at x.
    */
    public static double gammaLanczos(double x) { 
        double[] gamma_coef =
        new double[] { 0.99999999999980993, 676.5203681218851,
            -1259.1392167224028, 771.32342877765313, -176.61502916214059,
            12.507343278686905, -0.13857109526572012,
            9.9843695780195716e-6, 1.5056327351493116e-7 };
        int gamma_g = 7;
        double z, temp;
        // Uses Γ(x)Γ(1−x) = π / sin(πx); since 1 − x > 0.5 here, the recursive call takes the
        // series branch and does not recurse again.
        if (x < 0.5) {
            // reflection formula
            return Math.PI / (Math.sin(Math.PI * x) * gammaLanczos(1.0 - x));
        } else {
            z = x - 1.0;
            temp = gamma_coef[0];
            double gamma_gd = gamma_g + z + 0.5;
            for (int i = 1; i < gamma_coef.length; i++) {
                temp += gamma_coef[i] / (i + z);
            }

            // t^(z+0.5) is split into two half powers with exp(−t) multiplied in between, so the
            // left-to-right product shrinks before the second power and stays finite for larger x
            // than a single power would.
            double tp = Math.sqrt(2*Math.PI) * Math.pow(gamma_gd,(z+0.5)/2) * Math.exp(-gamma_gd) * Math.pow(gamma_gd,(z+0.5)/2) * temp;

            // For very large x the first power overflows and exp(−t) underflows to 0; for example
            // x = 1000 gives infinity × 0 = NaN, which is reported as positive infinity.
            if (Double.isNaN(tp)){ 
                return Double.POSITIVE_INFINITY; 
            }else{ 
                return tp; 
            }
        }
    }
    
    public static double logGamma( double x ){ return logGammaImpl(x); }
    
    /**
     * Natural logarithm of the gamma function for positive x.
     * Returns NaN for zero and negative arguments.
     */
    static final double logGammaImpl ( double x ){
        int hx = highWord(x);
        int lx = lowWord(x);
        // With the sign bit cleared, the range tests below act on |x| while hx still carries the
        // sign.
        int ix = hx & 0x7fffffff;

        // An all-ones exponent field means infinity or NaN; either returns positive infinity
        // before any arithmetic.
        if (ix >= 0x7ff00000) {
            return Double.POSITIVE_INFINITY;
        }
        if ((ix | lx) == 0 || hx < 0){ 
            return Double.NaN;
        }
        // For tiny positive x, Γ(x) is close to 1/x, so the result is −log x.
        if (ix < 0x3b900000){ 
            return -Math.log(x);
        }

        double r = 0.0;

        // logGamma(1) = logGamma(2) = 0
        if (((ix - 0x3ff00000) | lx) == 0 || ((ix - 0x40000000) | lx) == 0){ 
            return r;
        }

        if (ix < 0x40000000) {
            // x < 2
            double y;
            int kind;
            // Below this point the code uses logΓ(x) = logΓ(x+1) − log x: r starts at −log x and y
            // is the offset the upper sub-range would use for x + 1, since 1 − x = 2 − (x+1), x −
            // 0.4616… = (x+1) − 1.4616… and x = (x+1) − 1.
            if (ix <= 0x3feccccc) {
                r = -Math.log(x);
                if (ix < 0x3fe76944) {
                    if (ix >= 0x3fcda661) {
                        y = x - 0.46163214496836225;
                        kind = 1;
                    } else {
                        y = x;
                        kind = 2;
                    }
                } else {
                    y = 1.0 - x;
                    kind = 0;
                }
            } else if (ix < 0x3ffbb4c3) {
                if (ix >= 0x3ff3b4c4) {
                    y = x - 1.4616321449683622;
                    kind = 1;
                } else {
                    y = x - 1.0;
                    kind = 2;
                }
            } else {
                y = 2.0 - x;
                kind = 0;
            }

            // Series in y = distance below 2, split into a part in y and a part in z = y², minus
            // y/2.
            if (kind == 0) {
                double z = y * y;
                r += (((((2.5214456545125733e-05 * z + 0.00022086279071390839) * z + 0.0011927076318336207)
                    * z + 0.007385550860814029) * z + 0.06735230105312927) * z + 0.07721566490153287)
                    * y + z * (((((4.4864094961891516e-05 * z + 0.00010801156724758394) * z
                    + 0.0005100697921535113) * z + 0.0028905138367341563) * z + 0.020580808432516733) * z
                    + 0.3224670334241136) - y * 0.5;
            } else if (kind == 1) {
                // Series around the shift point 1.4616…, evaluated in z = y² and w = y³ to shorten
                // the polynomial chains.
                double z = y * y;
                double w = z * y;
                r += z * ((((0.00031563207090362595 * w + -0.0014034646998923284) * w
                    + 0.006100538702462913) * w + -0.032788541075985965) * w + 0.48383612272381005)
                    - (-3.638676997039505e-18 - w * ((((-0.00031275416837512086 * w
                    + 0.000881081882437654) * w + -0.0036845201678113826) * w + 0.01797067508118204)
                    * w + -0.1475877229945939 + y * ((((0.0003355291926355191 * w
                    + -0.0005385953053567405) * w + 0.0022596478090061247) * w + -0.010314224129834144)
                    * w + 0.06462494023913339))) + -0.12148629053584961;
            } else {
                r += y * -0.5 + (((((0.013381091853678766 * y + 0.22896372806469245) * y
                    + 0.9777175279633727) * y + 1.4549225013723477) * y + 0.6328270640250934) * y
                    + -0.07721566490153287) * y / (((((0.003217092422824239 * y
                    + 0.10422264559336913) * y + 0.7692851504566728) * y + 2.128489763798934) * y
                    + 2.4559779371304113) * y + 1.0);
            }
        } else if (ix < 0x40200000) {
            // 2 <= x < 8
            int n = (int) x;
            double y = x - n;
            r = 0.5 * y + ((((((3.194753265841009e-05 * y + 0.0018402845140733772) * y + 0.02664227030336386)
                * y + 0.14635047265246445) * y + 0.325778796408931) * y + 0.21498241596060885) * y
                + -0.07721566490153287) * y / ((((((7.326684307446256e-06 * y + 0.0007779424963818936)
                * y + 0.01864591917156529) * y + 0.17193386563280308) * y + 0.7219355475671381) * y
                + 1.3920053346762105) * y + 1.0);
            double z = 1.0;
            // Cases fall through on purpose. For n = 4 and y = 0.5, z becomes 3.5 and log(3.5 ×
            // 2.5) is added, since Γ(4.5) = 3.5 · 2.5 · Γ(2.5); n = 2 adds nothing.
            switch (n) {
                case 7:
                    z *= 6.0 + y;
                case 6:
                    z *= 5.0 + y;
                case 5:
                    z *= 4.0 + y;
                case 4:
                    z *= 3.0 + y;
                case 3:
                    r += Math.log(z * (y + 2.0));
                    break;
                default:
                    break;
            }
        } else if (ix < 0x43900000) {
            // 8 <= x < 2^58
            double t = Math.log(x);
            double z = 1.0 / x;
            double y = z * z;
            // Stirling form: (x − 0.5)(log x − 1) plus a constant and a short series in 1/x.
            r = (x - 0.5) * (t - 1.0) + (z * (y * ((((-0.0016309293409657527 * y + 0.0008363399189962821)
                * y + -0.00059518755745034) * y + 0.0007936505586430196) * y + -0.0027777777772877554)
                + 0.08333333333333297) + 0.4189385332046727);
        } else {
            // Here the terms dropped from the Stirling form are too small relative to x(log x − 1)
            // to change a double.
            r = x * (Math.log(x) - 1.0);
        }

        return r;
    }
}
