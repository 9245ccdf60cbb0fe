/*
 * Numeric routines for intersecting conics. intersectConics solves a cubic for a λ that makes X +
 * λ·Y singular, feeds principal directions of that matrix to findTangents on X, and converts the
 * homogeneous results with toPoints. solveCubic places one real root in A0 and deflates the rest
 * into solveQuadraticExtended, which also reports complex roots. solveQuadratic is the real-only
 * variant Conic uses for vertices. Roots come back through MutableDouble outputs, and the int
 * result tells how many were found.
 */
package com.ralrotec.conic;

import android.util.MutableDouble;

import com.ralrotec.cfoundation.PointD;

import java.util.LinkedList;

public class ConicSolver
{
    /**
     * Tolerance on the imaginary part of a cubic root; below it, the root is accepted as real when
     * an earlier root gave zero directions.
     */
    private final static double epsNum = 1e-5;

    static
    {
        new String(new char[128]);
    }

    /**
     * A root λ of the characteristic polynomial of LXY = −X·Y⁻¹ makes X + λ·Y singular, because
     * det(LXY − λI) = det(−X − λY)·det(Y⁻¹). The code then works with that singular member of the
     * pencil, so Y must be invertible.
     */
    static public LinkedList<PointD> intersectConics(Matrix3 X, Matrix3 Y)
    {
        Matrix3 LXY = X.multiply(Y.inverse().negate());

        // coefficients of the characteristic polynomial
        double S1 = LXY.trace();
        double S2 = -LXY.minorXY() - LXY.minorXZ() - LXY.minorYZ();
        double S3 = LXY.determinant();
        MutableDouble A0 = new MutableDouble(0.0);
        MutableDouble A1 = new MutableDouble(0.0);
        MutableDouble A2 = new MutableDouble(0.0);
        MutableDouble A3 = new MutableDouble(0.0);
        MutableDouble A4 = new MutableDouble(0.0);

        // The leading coefficient −1 matches the sign of det(LXY − λI). A0 receives a real root,
        // while A1 and A3 may carry imaginary parts A2 and A4.
        solveCubic(-1.0, S1, S2, S3, A0, A1, A2, A3, A4);

        double[] R = {0, 0, 0};
        double[] R3 = {0, 0, 0};
        X.add(Y.scale(A0.value)).principalDirection(R, R3);
        // If the first root yields an all-zero R3, the next root is tried, but only when its
        // imaginary part is under epsNum, so complex roots are skipped.
        if (R3[0] == 0.0 && R3[1] == 0.0 && R3[2] == 0.0 && (Math.abs(A2.value) < epsNum))
        {
            X.add(Y.scale(A1.value)).principalDirection(R, R3);
        }
        if (R3[0] == 0.0 && R3[1] == 0.0 && R3[2] == 0.0 && (Math.abs(A4.value) < epsNum))
        {
            X.add(Y.scale(A3.value)).principalDirection(R, R3);
        }
        // R3 and R each go to findTangents on X, and each produces two homogeneous vectors.
        double[] T1ll = {0, 0, 0};
        double[] T1hl = {0, 0, 0};
        X.findTangents(R3, T1ll, T1hl);
        double[] T2ll = {0, 0, 0};
        double[] T2hl = {0, 0, 0};
        X.findTangents(R, T2ll, T2hl);

        return toPoints(T1ll, T1hl, T2ll, T2hl);
    }

    // Roots X1 + i*Y1 and X2 + i*Y2 of a*x^2 + b*x + c
    public static int solveQuadraticExtended(double a, double b, double c,
                                             MutableDouble X1, MutableDouble Y1, MutableDouble X2, MutableDouble Y2)
    {
        // Returns 0 without touching X1 or X2 when a is zero or any coefficient is infinite, 1 for
        // a double root, and 2 for either two real roots or a complex pair. Example: x² + 1 gives
        // dsc = −4, X1 = X2 = 0, Y1 = −1 and Y2 = 1.
        double dsc = b*b-4*a*c;
        // Clearing the imaginary parts first means real results and early returns leave Y1 and Y2
        // at zero.
        Y1.value = 0;
        Y2.value = 0;
        // An infinite magnitude exceeds Double.MAX_VALUE, so these checks reject infinite
        // coefficients.
        if(Math.abs(a)>Double.MAX_VALUE) return 0;
        if(Math.abs(b)>Double.MAX_VALUE) return 0;
        if(Math.abs(c)>Double.MAX_VALUE) return 0;
        if((a==0)||(a==-0)) return 0;
        if (dsc < 0)
        {
            X1.value = -b / (2 * a);
            X2.value = X1.value;
            Y1.value = -Math.sqrt(-dsc) / (2 * a);
            Y2.value = Math.sqrt(-dsc) / (2 * a);
            // The comparison is also true for −0.0, so a negative-zero real part is stored as
            // +0.0.
            if (X1.value == -0)
            {
                X1.value = 0;
            }
            if (X2.value == -0)
            {
                X2.value = 0;
            }
            return 2;
        }
        if (dsc == 0)
        {
            X1.value = -b / (a * 2);
            X2.value = X1.value;
            if (X1.value == -0)
            {
                X1.value = 0;
            }
            if (X2.value == -0)
            {
                X2.value = 0;
            }
            return 1;
        }
        if (dsc > 0)
        {
            // These real roots are not sorted; when a > 0, X1 is the smaller one.
            X1.value = (-b - Math.sqrt(dsc)) / (a * 2);
            X2.value = (-b + Math.sqrt(dsc)) / (a * 2);
            return 2;
        }
        return 0;
    }
    /**
     * Real roots only: returns 0 when there are none, leaving X1 and X2 unchanged. A zero a falls
     * back to the linear root −c/b in both outputs, or to 0 when b is also zero.
     */
    public static int solveQuadratic(double a, double b, double c,
                                     MutableDouble X1, MutableDouble X2)
    {
        if (a == 0)
        {
            if(b==0) return 0;
            X2.value = -c / b;
            X1.value = X2.value;
            return 1;
        }
        double dsc = b*b-4*a*c;
        if(Math.abs(a)>Double.MAX_VALUE) return 0;
        if(Math.abs(b)>Double.MAX_VALUE) return 0;
        if(Math.abs(c)>Double.MAX_VALUE) return 0;
        if((a==0)||(a==-0)) return 0;

        if (dsc < 0)
        {
            return 0;
        }
        if (dsc == 0)
        {
            X1.value = -b / (2 * a);
            X2.value = X1.value;
            return 1;
        }
        if (dsc > 0)
        {
            double tmpX1 = (-b - Math.sqrt(dsc)) / (2 * a);
            double tmpX2 = (-b + Math.sqrt(dsc)) / (2 * a);
            // Orders the roots so X1 < X2 whatever the sign of a. Example: −x² + 4 gives tmpX1 = 2
            // and tmpX2 = −2, stored as X1 = −2 and X2 = 2.
            if(tmpX1<tmpX2)
            {
                X1.value = tmpX1;
                X2.value = tmpX2;
            }
            else
            {
                X2.value = tmpX1;
                X1.value = tmpX2;
            }
            return 2;
        }
        return 0;
    }

    // Roots of a*x^3 + b*x^2 + c*x + d: A0 is real, A1 and A3 have the imaginary parts A2 and A4
    public static int solveCubic(double a, double b, double c, double d,
                                 MutableDouble A0, MutableDouble A1, MutableDouble A2, MutableDouble A3, MutableDouble A4)
    {
        // Every output is zeroed first, so unused slots read 0. The int result counts the roots
        // found, complex ones included, after exact duplicates are merged into A0 and A1.
        A4.value = 0;
        A2.value = 0;
        A3.value = 0;
        A1.value = 0;
        A0.value = 0;
        double a3 = a * 3.0;
        double delta0 = b * b - a3 * c;
        int ret;
        if (d != 0 && d != -0)
        {
            double q1;
            if (delta0 != 0 && delta0 != -0)
            {
                q1 = (9.0 * a * b * c - b * 2.0 * b * b - a * 27.0 * a * d)
                        / (Math.sqrt(Math.abs(delta0 * delta0 * delta0)) * 2.0);
            }
            else
            {
                q1 = 0;
            }
            // delta0 > 0 with |q1| ≤ 1 gives three real roots from cosines of acos(q1)/3 and two
            // shifted angles. With |q1| > 1 a single real root comes from cube roots, and delta0 <
            // 0 uses the same cube-root form with q1² + 1.
            if (delta0 > 0)
            {
                if (Math.abs(q1) <= 1)
                {
                    // three real roots in trigonometric form
                    A0.value = (Math.sqrt(delta0) * 2.0 * Math.cos(Math.acos(q1) / 3.0) - b) / a3;
                    A1.value = (Math.sqrt(delta0) * 2.0 * Math.cos(Math.acos(q1) / 3.0 - 2.0943951023931957) - b) / a3;
                    A3.value = (Math.sqrt(delta0) * 2.0 * Math.cos(Math.acos(q1) / 3.0 + 2.0943951023931957) - b) / a3;
                    ret = 3;
                }
                else
                {
                    double scale = Math.sqrt(delta0) * Math.abs(q1) / (a3 * q1);
                    double absQ1 = Math.abs(q1);
                    double disc = q1 * q1 - 1.0;
                    // Math.pow returns NaN for a negative base with a fractional exponent, so each
                    // cube root is taken of the absolute value and its sign restored.
                    A0.value = scale * ((absQ1 + Math.sqrt(disc) >= 0
                            ? Math.pow(Math.abs(q1) + Math.sqrt(disc), 1 / 3.)
                            : Math.pow(Math.abs(Math.abs(q1) + Math.sqrt(disc)), 1 / 3.) * -1.0)
                            + (Math.abs(q1) - Math.sqrt(disc) >= 0
                            ? Math.pow(Math.abs(q1) - Math.sqrt(disc), 1 / 3.)
                            : Math.pow(Math.abs(Math.abs(q1) - Math.sqrt(disc)), 1 / 3.) * -1.0)) - b / a3;
                    ret = 1;
                }
            }
            else
            {
                if (delta0 != 0 && delta0 != -0)
                {
                    double scale = Math.sqrt(Math.abs(delta0)) / a3;
                    double disc = q1 * q1 + 1.0;
                    double upper = q1 + Math.sqrt(disc);
                    double cbrtUpper = upper >= 0 ? Math.pow(upper, 1 / 3.)
                            : Math.pow(Math.abs(upper), 1 / 3.) * -1.0;
                    double lower = q1 - Math.sqrt(disc);
                    A0.value = scale * (cbrtUpper + (lower >= 0 ? Math.pow(lower, 1 / 3.)
                            : Math.pow(Math.abs(lower), 1 / 3.) * -1.0)) - b / a3;
                }
                else
                {
                    // With delta0 = 0 the real root has the closed form (−b + ∛(b³ − 27a²d))/(3a).
                    double M1 = b * b * b - a * 27.0 * a * d;
                    A0.value = (-b + (M1 >= 0 ? Math.pow(M1, 1 / 3.)
                            : Math.pow(Math.abs(M1), 1 / 3.) * -1.0)) / a3;
                }
                ret = 1;
            }
            // Dividing by (x − root) leaves a·x² + (b + root·a)·x + (c + root·b1). Its roots fill
            // A1 to A4 and add to ret.
            if (ret == 1)
            {
                double root = A0.value;
                double b1 = b + root * a;
                ret += solveQuadraticExtended(a, b1, c + root * b1, A1, A2, A3, A4);
            }
            // A nonzero imaginary part means a complex pair, which cannot equal the real root, so
            // the count stands.
            if (A2.value != 0)
            {
                return ret;
            }
            if (ret != 3)
            {
                if (ret == 2 && A1.value == A0.value)
                {
                    return 1;
                }
                return ret;
            }
            // With three real roots: if A1 equals A0 but A3 differs, A3 is moved into A1 and a
            // result of 2 reports the distinct pair A0, A1. All three equal gives 1.
            if (A3.value == A0.value || A3.value == A1.value)
            {
                ret = 2;
            }
            if (A1.value != A0.value)
            {
                return ret;
            }
            if (ret != 3)
            {
                return 1;
            }
            A1.value = A3.value;
            A3.value = A0.value;
        }
        else
        {
            // With d = 0, x = 0 is a root already held in A0, the quadratic a·x² + b·x + c
            // supplies the rest, and roots equal to 0 are merged the same way. Example: x³ − x
            // gives A0 = 0, A1 = −1, A3 = 1 and returns 3.
            ret = solveQuadraticExtended(a, b, c, A1, A2, A3, A4) + 1;
            if (A2.value != 0)
            {
                return ret;
            }
            if (ret != 3)
            {
                if (ret == 2)
                {
                    if (A1.value != 0 && A1.value != -0)
                    {
                        return ret;
                    }
                    return 1;
                }
                return ret;
            }
            if (A3.value == 0 || A3.value == -0)
            {
                ret = 2;
            }
            if (A1.value != 0 && A1.value != -0)
            {
                return ret;
            }
            if (ret != 3)
            {
                return 1;
            }
            A1.value = A3.value;
            A3.value = 0;
        }
        return 2;
    }

    /**
     * Each array is a homogeneous vector (x, y, w) divided through by w, so (2, 4, 2) becomes (1,
     * 2). A pair is added only when both w parts are nonzero, so the list holds 0, 2 or 4 points
     * in argument order.
     */
    public static LinkedList<PointD> toPoints(double[] T1ll, double[] T1hl, double[] T2ll, double[] T2hl)
    {
        LinkedList<PointD> points = new LinkedList<>();
        if (T1ll[2] != 0.0 && T1hl[2] != 0.0)
        {
            points.addLast(new PointD(T1ll[0] / T1ll[2], T1ll[1] / T1ll[2]));
            points.addLast(new PointD(T1hl[0] / T1hl[2], T1hl[1] / T1hl[2]));
        }
        if (T2ll[2] != 0.0 && T2hl[2] != 0.0)
        {
            points.addLast(new PointD(T2ll[0] / T2ll[2], T2ll[1] / T2ll[2]));
            points.addLast(new PointD(T2hl[0] / T2hl[2], T2hl[1] / T2hl[2]));
        }
        return points;
    }

}
