/*
 * Models a second-degree curve A·x² + B·xy + C·y² + D·x + E·y + F = 0, held in six public
 * coefficients. setCoefficients stores them and classifies the curve from the determinant and
 * minorXY of the Matrix3 built by toMatrix. It then caches either the parabola vertex or the
 * center. getSpecialPoints reads that cached type, center and vertex, while intersect rebuilds
 * matrices from the current coefficients and hands them to ConicSolver. Writing the public fields
 * directly does not update type, center or vertex.
 */
package com.ralrotec.conic;

import android.util.MutableDouble;

import com.ralrotec.cfoundation.PointD;

import java.io.Closeable;
import java.util.LinkedList;

public class Conic implements Closeable
{
    public double coeffXX; //!< XX Coefficient
    public double coeffXY; //!< XY Coefficient
    public double coeffYY; //!< YY Coefficient
    public double coeffX;  //!< X Coefficient
    public double coeffY;  //!< Y Coefficient
    public double constant;  //!< Constant

    /**
     * Written only by computeVertex, which setCoefficients calls just for parabolas; for any other
     * type it keeps its last value.
     */
    private double vertexX; //!< Vertex x of parabola
    private double vertexY; //!< Vertex y of parabola

    /**
     * Set only by classify, so it stays null until setCoefficients runs.
     */
    public EConicType type;
    /**
     * Written by computeCenter for every type that is not a parabola, including degenerate and
     * imaginary ones; getSpecialPoints reads it only for circles, ellipses and hyperbolas.
     */
    private PointD center = new PointD(0.0, 0.0);  //!< Center of the ellipse
    /// Determinant should be nonzero for a real ellipse or hyperbola
    private double determinant; //!< DetA
    /// Invariant should be negative for a hyperbola or 0 for a parabola
    private double invariant; //!< J
    /**
     * Starting as NOT_INITIALIZED makes getSpecialPoints return an empty list before it would
     * switch on the still-null type.
     */
    public EConicError error = EConicError.EConic_NOT_INITIALIZED;

    /**
     * Solves the two equations where both partial derivatives vanish, 2A·x + B·y + D = 0 and B·x +
     * 2C·y + E = 0, by Cramer's rule with denominator 4AC − B². Example: x² + y² − 2x − 4y = 0
     * gives x = (0 − 2·1·(−2))/4 = 1 and y = (0 − 2·1·(−4))/4 = 2, so the center is (1, 2). The
     * denominator is zero when B² = 4AC, which is why parabolas go to computeVertex instead.
     */
    private void computeCenter()
    {
        center.x = (coeffXY * coeffY - 2 * coeffYY * coeffX) / (4 * coeffXX * coeffYY - (coeffXY * coeffXY));
        center.y = (coeffXY * coeffX - 2 * coeffXX * coeffY) / (4 * coeffXX * coeffYY - (coeffXY * coeffXY));
    }

    /**
     * Handles three cases: axis parallel to x (A = B = 0), axis parallel to y (B = 0 only) and a
     * rotated axis.
     */
    private void computeVertex()
    {
        if ((coeffXY == 0.0) && (coeffXX == 0.0))
        {
            // With A = B = 0 the curve is C·y² + E·y + D·x + F = 0, so the vertex y is the turning
            // point −E/(2C) and x then solves the linear term. Example: y² − 2y + x = 0 gives y =
            // 1 and x = 0 + 4/4 = 1, and 1 − 2 + 1 = 0.
            vertexY = -1 * coeffY / 2 / coeffYY;
            vertexX = -1 * constant / coeffX + coeffY * coeffY / coeffX / 4 / coeffYY;
        }
        else if (coeffXY == 0.0)
        {
            // Mirror of the case above with the roles swapped: the vertex x is −D/(2A), and y then
            // solves the linear E·y term.
            vertexX = -1 * coeffX / 2 / coeffXX;
            vertexY = -1 * constant / coeffY + coeffX * coeffX / coeffY / 4 / coeffXX;
        }
        else
        {
            double vectorNx = 0;
            double vectorNy = 0;
            // (Nx, Ny) is a unit vector with Nx:Ny = 2C:B, and the branch picks the sign that
            // keeps Nx non-negative. When B² = 4AC, the direction (Nx, −Ny) makes the quadratic
            // part zero, so it is the parabola's axis, and (Ny, Nx) is perpendicular to it.
            if(coeffYY/coeffXY>0)
            {
                vectorNx = 2 * coeffYY / coeffXY / Math.sqrt(4 * coeffYY * coeffYY / coeffXY / coeffXY + 1);
                vectorNy = 1 / Math.sqrt(4 * coeffYY * coeffYY / coeffXY / coeffXY + 1);
            }
            else
            {
                vectorNx = -2 * coeffYY / coeffXY / Math.sqrt(4 * coeffYY * coeffYY / coeffXY / coeffXY + 1);
                vectorNy = -1 / Math.sqrt(4 * coeffYY * coeffYY / coeffXY / coeffXY + 1);
            }
            // Writing a point as b·(Nx, −Ny) + k·(Ny, Nx) turns the conic into Q·k² + L·k + M·b +
            // F = 0, with Q = A·Ny² + B·Ny·Nx + C·Nx², L = D·Ny + E·Nx and M = D·Nx − E·Ny. k0 =
            // −L/(2Q) is then the vertex position across the axis.
            double k0 = -(coeffX * vectorNy + coeffY * vectorNx) / 2 / (coeffXX * vectorNy * vectorNy +
                    coeffXY * vectorNy * vectorNx + coeffYY * vectorNx * vectorNx);
            // b0 solves what remains along the axis, M·b0 = L²/(4Q) − F, written here with the
            // denominator E·Ny − D·Nx, which equals −M.
            double b0 = constant / (coeffY * vectorNy - coeffX * vectorNx) -
                    (coeffX * vectorNy + coeffY * vectorNx) * (coeffX * vectorNy + coeffY * vectorNx) / 4 /
                            (coeffXX * vectorNy * vectorNy + coeffXY * vectorNy * vectorNx + coeffYY * vectorNx * vectorNx) /
                        (coeffY * vectorNy - coeffX * vectorNx);
            // Maps (b0, k0) back to x and y through the axis vector and the perpendicular vector.
            vertexX = b0 * vectorNx + k0 * vectorNy;
            vertexY = k0 * vectorNx - b0 * vectorNy;
        }
    }

    /**
     * Tests run in a fixed order: a zero determinant first, then the sign of minorXY (the
     * invariant J), then the imaginary-ellipse test, and a circle only when A = C and B = 0.
     * Because of this order, a zero-determinant curve with J < 0 is reported as degenerate, not as
     * a hyperbola.
     */
    private void classify()
    {
        Matrix3 matrix = toMatrix();
        determinant = matrix.determinant();
        invariant = matrix.minorXY();

        if (determinant == 0)
        {
            type = EConicType.EConicType_DEGENERATE;
            return;
        }
        if (invariant < 0)
        {
            type = EConicType.EConicType_HYPERBOLA;
            return;
        }
        if (invariant == 0)
        {
            type = EConicType.EConicType_PARABOLA;
            return;
        }
        // Reached only with J > 0 and a nonzero determinant; the curve has no real points when A +
        // C and the determinant share a sign.
        if ((coeffXX + coeffYY) * determinant > 0)
        {
            type = EConicType.EConicType_IMAGINARY_ELLIPSE;
            return;
        }
        if ((coeffXX == coeffYY) && (coeffXY == 0))
        {
            type = EConicType.EConicType_CIRCLE;
            return;
        }
        type = EConicType.EConicType_ELLIPSE;
    }

    private Matrix3 toMatrix()
    {
        return new Matrix3(coeffXX, coeffXY, coeffYY, coeffX, coeffY, constant);
    }

    /**
     * Asks Matrix3.classify about both curves and uses the ConicSolver pencil method when both
     * results are 3. Otherwise, the curve whose result is below 3 supplies two directions from
     * principalDirection, and findTangents on the other curve's matrix turns each direction into
     * two homogeneous vectors for toPoints. Unlike getSpecialPoints, this does not depend on the
     * cached type.
     */
    public final LinkedList<PointD> intersect(Conic rightConic)
    {
        Matrix3 leftConic = toMatrix();
        Matrix3 rightMat = rightConic.toMatrix();
        int rank1 = leftConic.classify();
        int rank2 = rightMat.classify();
        if ((rank1 == 3) && (rank2 == 3))
        {
            return ConicSolver.intersectConics(new Matrix3(leftConic), new Matrix3(rightMat));
        }
        double[] secondDirection = {0, 0, 0};
        double[] firstDirection = {0, 0, 0};
        double[] leftTan1 = {0, 0, 0};
        double[] leftTan2 = {0, 0, 0};
        double[] rightTan1 = {0, 0, 0};
        double[] rightTan2 = {0, 0, 0};
        // Testing rank2 first means that when both results are below 3, the right curve supplies
        // the directions.
        if (rank2 < 3)
        {
            rightMat.principalDirection(firstDirection, secondDirection);
            leftConic.findTangents(secondDirection, leftTan1, leftTan2);
            leftConic.findTangents(firstDirection, rightTan1, rightTan2);
        }
        else
        {
            leftConic.principalDirection(firstDirection, secondDirection);
            rightMat.findTangents(secondDirection, leftTan1, leftTan2);
            rightMat.findTangents(firstDirection, rightTan1, rightTan2);
        }
        return ConicSolver.toPoints(leftTan1, leftTan2, rightTan1, rightTan2);
    }

    /**
     * Returns the vertex for a parabola. For a circle, ellipse or hyperbola, it returns the center
     * followed by up to four vertices, found by cutting the curve with two lines through the
     * center. Each point is added as a clone of the single reused sp, so later writes to sp leave
     * listed entries unchanged.
     */
    public final LinkedList<SpecialPoint> getSpecialPoints()
    {
        LinkedList<SpecialPoint> specialPts = new LinkedList<SpecialPoint>();
        SpecialPoint sp = new SpecialPoint();

        // Degenerate and imaginary curves, and curves never given coefficients, yield an empty
        // list.
        if ((error != EConicError.EConic_OK) || !isRealConic())
        {
            return specialPts;
        }

        switch (type)
        {
            case EConicType_PARABOLA:
                sp.x = vertexX;
                sp.y = vertexY;
                sp.type = SPECIAL_POINT_TYPE.CONIC_VERTEX;
                specialPts.addLast(sp.clone());
                break;
            case EConicType_CIRCLE:
            case EConicType_HYPERBOLA:
            case EConicType_ELLIPSE:
                 {
                sp.x = center.x;
                sp.y = center.y;
                sp.type = SPECIAL_POINT_TYPE.CONIC_CENTER;
                specialPts.addLast(sp.clone());
                // With B = 0 the axes run parallel to the coordinate axes, so the code intersects
                // the vertical line and then the horizontal line through the center. Example: x² −
                // y² − 1 = 0 has center (0, 0); x = 0 leaves −y² − 1 = 0 with no real root, and y
                // = 0 leaves x² − 1 = 0, so the list is the center, (−1, 0) and (1, 0).
                if (coeffXY == 0)
                {
                    double leftCoeff1 = coeffYY;
                    double leftCoeff2 = coeffY;
                    double leftCoeffX2 = coeffXX;
                    // Substituting x = x0 = center.x leaves C·y² + E·y + (A·x0² + D·x0 + F) = 0, a
                    // quadratic in y.
                    double rightCoeff = leftCoeffX2 * this.center.x * this.center.x + coeffX * this.center.x + constant;
                    MutableDouble leftY = new MutableDouble(0);
                    MutableDouble rightY = new MutableDouble(0);
                    int ret = ConicSolver.solveQuadratic(leftCoeff1, leftCoeff2, rightCoeff,leftY,rightY);
                    double rootX2 = rightY.value;
                    double rootX1 = leftY.value;
                    // Only two distinct real roots add vertices, and solveQuadratic returns them
                    // in ascending order; a double root or no root adds nothing.
                    if (ret == 2)
                    {
                        sp.x = this.center.x;
                        sp.y = rootX1;
                        sp.type = SPECIAL_POINT_TYPE.CONIC_VERTEX;
                        specialPts.addLast(sp.clone());
                        sp.x = this.center.x;
                        sp.y = rootX2;
                        sp.type = SPECIAL_POINT_TYPE.CONIC_VERTEX;
                        specialPts.addLast(sp.clone());
                    }
                    leftCoeff1 = coeffXX;
                    leftCoeff2 = coeffX;
                    leftCoeffX2 = coeffYY;
                    double leftCoeffY2 = coeffY;
                    // Same substitution for y = y0 = center.y, giving A·x² + D·x + (C·y0² + E·y0 +
                    // F) = 0.
                    rightCoeff = leftCoeffX2 * this.center.y * this.center.y + leftCoeffY2 * this.center.y + constant;
                    MutableDouble leftX = new MutableDouble(0);
                    MutableDouble rightX = new MutableDouble(0);
                    ret = ConicSolver.solveQuadratic(leftCoeff1,leftCoeff2,rightCoeff,leftX,rightX);
                    rootX2 = rightX.value;
                    rootX1 = leftX.value;
                    if (ret == 2)
                    {
                        sp.y = this.center.y;
                        sp.x = rootX1;
                        sp.type = SPECIAL_POINT_TYPE.CONIC_VERTEX;
                        specialPts.addLast(sp.clone());
                        sp.y = this.center.y;
                        sp.x = rootX2;
                        sp.type = SPECIAL_POINT_TYPE.CONIC_VERTEX;
                        specialPts.addLast(sp.clone());

                    }
                }
                else
                {
                    double docom = 0.0;
                    double dcoma = 0.0; // return for solve quadratic equation
                    double dcomb = 0.0;
                    // leftCoeff1 is the larger eigenvalue λ = (A + C + √(B² + (A − C)²))/2 of the
                    // quadratic form, and (B/2)/(λ − C) is the slope of its eigenvector. Since B ≠
                    // 0 in this branch, λ − C is positive, so the division is defined.
                    double leftCoeff1 = (coeffXX + coeffYY + Math.sqrt(coeffXY * coeffXY + (coeffXX - coeffYY) * (coeffXX - coeffYY))) / 2.;
                    double ka = coeffXY / 2.0 / (leftCoeff1 - coeffYY);
                    double k = ka;
                    // The axis line y = k·x + b0 passes through the center. Putting it into the
                    // conic gives a0·x² + (b0hat + E·k)·x + c0hat = 0, whose roots are the x
                    // values of the vertices on that axis.
                    double b0 = this.center.y - k * this.center.x;
                    double a0 = coeffXX + k * coeffXY + coeffYY * k * k;
                    double b0hat = coeffXY * b0 + coeffYY * 2 * k * b0 + coeffX;
                    double c0hat = coeffYY * b0 * b0 + coeffY * b0 + constant;
                    MutableDouble doxia = new MutableDouble(0);
                    MutableDouble doxib = new MutableDouble(0);
                    int ret = ConicSolver.solveQuadratic(a0, b0hat + coeffY * k, c0hat, doxia, doxib);
                    dcoma = doxia.value;
                    dcomb = doxib.value;
                    // Example: x·y − 1 = 0 has center (0, 0), λ = 0.5 and k = 1, so the equation
                    // is x² − 1 = 0 and the vertices are (−1, −1) and (1, 1).
                    if (ret == 2)
                    {
                        docom = k * dcoma + b0;
                        sp.y = docom;
                        sp.x = dcoma;
                        sp.type = SPECIAL_POINT_TYPE.CONIC_VERTEX;
                        specialPts.addLast(sp.clone());
                        sp.y = k * dcomb + b0;
                        sp.x = dcomb;
                        sp.type = SPECIAL_POINT_TYPE.CONIC_VERTEX;
                        specialPts.addLast(sp.clone());
                    }
                    // Repeats the same steps along the other axis, using the smaller eigenvalue,
                    // for which λ − C is negative. For x·y − 1 = 0 this gives k = −1 and −x² − 1 =
                    // 0, which has no real root, so only the two vertices above are added.
                    double A2 = (coeffXX + coeffYY - Math.sqrt(coeffXY * coeffXY + (coeffXX - coeffYY) * (coeffXX - coeffYY))) / 2.;
                    ka = coeffXY / 2.0 / (A2 - coeffYY);
                    k = ka;
                    b0 = this.center.y - k * this.center.x;
                    a0 = coeffXX + k * coeffXY + coeffYY * k * k;
                    b0hat = coeffXY * b0 + 2 * coeffYY * k * b0 + coeffX;
                    c0hat = coeffYY * b0 * b0 + coeffY * b0 + constant;
                    doxia.value = dcoma;
                    doxib.value = dcomb;
                    ret = ConicSolver.solveQuadratic(a0, b0hat + coeffY * k, c0hat, doxia, doxib);
                    dcoma = doxia.value;
                    dcomb = doxib.value;
                    if (ret == 2)
                    {
                        docom = k * dcoma + b0;
                        sp.y = docom;
                        sp.x = dcoma;
                        sp.type = SPECIAL_POINT_TYPE.CONIC_VERTEX;
                        specialPts.addLast(sp.clone());
                        sp.y = k * dcomb + b0;
                        sp.x = dcomb;
                        sp.type = SPECIAL_POINT_TYPE.CONIC_VERTEX;
                        specialPts.addLast(sp.clone());

                    }
                }
                break;
            }
        }
        return specialPts;
    }

    /**
     * The parameters map in order to A, B, C, D, E and F. classify must run before the branch
     * below, because type chooses between computeVertex and computeCenter. error becomes OK for
     * every type, so getSpecialPoints also checks isRealConic.
     */
    public final void setCoefficients(double coeffAll, double coeffXY, double coeffYY,
                                     double coeffXAll, double coeffYAll, double constantAll)
    {
//  AXX*X*X + AXY*X*Y + AYY*Y*Y + AX*X + AY*Y + constant = 0
        this.coeffXX = coeffAll;
        this.coeffXY = coeffXY;
        this.coeffYY = coeffYY;
        this.coeffX = coeffXAll;
        this.coeffY = coeffYAll;
        this.constant = constantAll;
        classify();
        error = EConicError.EConic_OK;
        if (type == EConicType.EConicType_PARABOLA)
        {
            computeVertex();
        }
        else
        {
            computeCenter();
        }

    }

    /**
     * False for IMAGINARY_ELLIPSE, DEGENERATE and the null type held before setCoefficients.
     */
    public final boolean isRealConic()
    {
        return type == EConicType.EConicType_CIRCLE ||
                type == EConicType.EConicType_PARABOLA ||
                type == EConicType.EConicType_ELLIPSE ||
                type == EConicType.EConicType_HYPERBOLA;
    }

    /**
     * Holds no resources, so the empty body leaves the object usable.
     */
    @Override
    public final void close()
    {
    }
}
