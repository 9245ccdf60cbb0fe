/*
 * Builds conics from the six coefficients of x², xy, y², x, y and the constant, then checks the
 * type each gets, the centre among its special points, a cubic root and a circle–line
 * intersection.
 */
package com.ralrotec.conic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.MutableDouble;
import java.util.LinkedList;

import org.junit.Test;

public class ConicTest {

    private static Conic conic(double xx, double xy, double yy, double x, double y, double c) {
        Conic conic = new Conic();
        conic.setCoefficients(xx, xy, yy, x, y, c);
        return conic;
    }

    @Test
    public void classifiesFromSixCoefficientsAndFindsTheCenter() {
        // (x-1)^2 + (y-2)^2 = 4
        Conic circle = conic(1, 0, 1, -2, -4, 1);
        // x²+y²−2x−4y+1 = 0 completes to (x−1)²+(y−2)² = 4, so the centre checked below is (1, 2).
        assertEquals(EConicType.EConicType_CIRCLE, circle.type);
        LinkedList<SpecialPoint> points = circle.getSpecialPoints();
        assertEquals(SPECIAL_POINT_TYPE.CONIC_CENTER, points.getFirst().type);
        assertEquals(1.0, points.getFirst().x, 1e-9);
        assertEquals(2.0, points.getFirst().y, 1e-9);

        // x²+4y² = 4 is an ellipse with half-axes 2 and 1, x²−y² = 1 is a hyperbola, and x²−y = 0
        // is the parabola y = x².
        assertEquals(EConicType.EConicType_ELLIPSE, conic(1, 0, 4, 0, 0, -4).type);
        assertEquals(EConicType.EConicType_HYPERBOLA, conic(1, 0, -1, 0, 0, -1).type);
        assertEquals(EConicType.EConicType_PARABOLA, conic(1, 0, 0, 0, -1, 0).type);
    }

    @Test
    public void degenerateAndImaginaryConicsHaveNoSpecialPoints() {
        // x²−y² = 0 factors into the lines y = x and y = −x, and x²+y²+1 = 0 has no real point.
        Conic lines = conic(1, 0, -1, 0, 0, 0);
        assertEquals(EConicType.EConicType_DEGENERATE, lines.type);
        assertTrue(lines.getSpecialPoints().isEmpty());
        Conic imaginary = conic(1, 0, 1, 0, 0, 1);
        assertEquals(EConicType.EConicType_IMAGINARY_ELLIPSE, imaginary.type);
        assertTrue(imaginary.getSpecialPoints().isEmpty());
    }

    @Test
    public void cubicWithATripleRootGivesThatRoot() {
        MutableDouble a0 = new MutableDouble(0), a1 = new MutableDouble(0), a2 = new MutableDouble(0),
                a3 = new MutableDouble(0), a4 = new MutableDouble(0);
        // (x-1)^3
        ConicSolver.solveCubic(1, -3, 3, -1, a0, a1, a2, a3, a4);
        // The coefficients are passed leading first, since (x−1)³ = x³−3x²+3x−1; only the first of
        // the five outputs is checked.
        assertEquals(1.0, a0.value, 1e-9);
    }

    @Test
    public void circleAndLineIntersectWhereTheyMeet() {
        // x^2 + y^2 = 1 against the degenerate pair y^2 = 0 (the x axis): (-1, 0) and (1, 0)
        LinkedList<com.ralrotec.cfoundation.PointD> cut = conic(1, 0, 1, 0, 0, -1).intersect(conic(0, 0, 1, 0, 0, 0));
        // The size check allows more than two entries, and the loop then requires every entry to
        // lie at (±1, 0).
        assertTrue(cut.size() >= 2);
        for (com.ralrotec.cfoundation.PointD p : cut) {
            assertEquals(1.0, Math.abs(p.x), 1e-6);
            assertEquals(0.0, p.y, 1e-6);
        }
    }
}
