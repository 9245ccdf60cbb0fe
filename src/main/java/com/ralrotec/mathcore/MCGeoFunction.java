/*
 * Solves plane shapes from partial measurements. Each build method reads positional numeric
 * arguments into a fresh GeoState, where 0.0 means unknown, and hands that state to the matching
 * make method. For shapes with angles, the make method first turns degree inputs into radians. It
 * then calls the shape's solve routine repeatedly; each call fills unknown fields from known ones
 * and returns a nonzero progress value when it filled something, and three empty passes in a row
 * (or 50 passes) end the loop. Required fields are then checked, angles are converted back, and
 * the results go into an ordered dictionary, also published to a caller-seeded HashMap.
 */
package com.ralrotec.mathcore;

import android.util.MutableDouble;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.CalcResult;
import com.ralrotec.cfoundation.CalcResult.MutableRealResult;
import com.ralrotec.cfoundation.CalcResult.RealResult;
import com.ralrotec.conic.ConicSolver;
import com.ralrotec.mcfoundation.MCBase;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Geometry functions: solvers that fill in the missing measures of plane shapes.
*/
public class MCGeoFunction {

    /**
     * All six orderings of the indices 0, 1 and 2. solveTriangle walks them in this order to try
     * each assignment of three cubic roots to sideA, sideB and sideC, keeping the first assignment
     * whose fully solved triangle agrees with the values already known.
     */
    public static final int[][] permutations = new int[][] {
            {0, 1, 2},
            {0, 2, 1},
            {1, 0, 2},
            {1, 2, 0},
            {2, 0, 1},
            {2, 1, 0},
    };

    /**
     * Residual function for the numeric solver that recovers semi-axis a from a known b and a
     * known perimeter. With guess as a, it returns π(3(a + b) − √((3a + b)(a + 3b))) minus
     * state.perimeter, so a zero marks an a whose approximate perimeter matches. For a = b = 1 the
     * radicand is 16, the root is 4 and the approximation is (6 − 4)π = 2π, so a perimeter of 2π
     * gives a residual of 0.
     */
    public static CUtility.ValueCallback ellipseSolverB = new CUtility.ValueCallback() {
        @Override
        public CalcResult.RealResult evaluate(Object context, String symbol, double guess, Object hint) {
            CalcResult.MutableRealResult result = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
            // The context passed through the solver must be the GeoState being solved; any other
            // object makes this cast throw ClassCastException.
            GeoState state = (GeoState) context;
            double b = state.sideB;
            double radicand = (guess * 3.0 + b) * (b * 3.0 + guess);
            // Both factors are positive for positive guesses and b, so this branch fires only on
            // negative trial values. It reports a non-real answer and leaves the value NaN instead
            // of taking the root of a negative number.
            if (radicand < 0.0) {
                result.setCondition(CUtility.ErrorCondition.TI_ERROR_NONREAL_ANS);
                return result;
            }
            double r = Math.sqrt(radicand);
            double value = ((guess + state.sideB) * 3.0 - r) * Math.PI - state.perimeter;
            result.setValue(value);
            return result;
        }
    };
    /**
     * Mirror of ellipseSolverB with the roles swapped: the known semi-axis is sideA and the guess
     * is b. The expression is symmetric in the two axes, so a = 1 with a guess of 1 again yields
     * 2π minus the perimeter.
     */
    public static CUtility.ValueCallback ellipseSolverA = new CUtility.ValueCallback() {
        @Override
        public CalcResult.RealResult evaluate(Object context, String symbol, double guess, Object hint) {
            CalcResult.MutableRealResult result = new CalcResult.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
            GeoState state = (GeoState) context;
            double a = state.sideA;
            double radicand = (a * 3.0 + guess) * (a + guess * 3.0);
            if (radicand < 0.0) {
                result.setCondition(CUtility.ErrorCondition.TI_ERROR_NONREAL_ANS);
                return result;
            }
            double r = Math.sqrt(radicand);
            double value = ((state.sideA + guess) * 3.0 - r) * Math.PI - state.perimeter;
            result.setValue(value);
            return result;
        }
    };

    /**
     * Adapter that lets the handler registry call buildTriangle. The handler's own context
     * argument is ignored. The output object is passed on as the context, which is where
     * makeTriangle may publish the solved GeoState; the other builder fields below follow the same
     * pattern for their shapes.
     */
    public static CoreOwner.UnaryFunctionHandler triangleBuilder = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object context, ArrayList<MCObject> input, MCObject.ModeSettings settings, Object output) {
            return buildTriangle(input, settings, output);
        }
    };
    public static CoreOwner.UnaryFunctionHandler rectangleBuilder = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object context, ArrayList<MCObject> input, MCObject.ModeSettings settings, Object output) {
            return buildRectangle(input, settings, output);
        }
    };
    public static CoreOwner.UnaryFunctionHandler squareBuilder = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object context, ArrayList<MCObject> input, MCObject.ModeSettings settings, Object output) {
            return buildSquare(input, settings, output);
        }
    };
    public static CoreOwner.UnaryFunctionHandler parallelogramBuilder = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object context, ArrayList<MCObject> input, MCObject.ModeSettings settings, Object output) {
            return buildParallelogram(input, settings, output);
        }
    };
    public static CoreOwner.UnaryFunctionHandler trapezoidBuilder = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object context, ArrayList<MCObject> input, MCObject.ModeSettings settings, Object output) {
            return buildTrapezoid(input, settings, output);
        }
    };
    public static CoreOwner.UnaryFunctionHandler circleBuilder = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object context, ArrayList<MCObject> input, MCObject.ModeSettings settings, Object output) {
            return buildCircle(input, settings, output);
        }
    };
    public static CoreOwner.UnaryFunctionHandler ellipseBuilder = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object context, ArrayList<MCObject> input, MCObject.ModeSettings settings, Object output) {
            return buildEllipse(input, settings, output);
        }
    };
    public static CoreOwner.UnaryFunctionHandler sectorCircleBuilder = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object context, ArrayList<MCObject> input, MCObject.ModeSettings settings, Object output) {
            return buildSectorCircle(input, settings, output);
        }
    };
    public static CoreOwner.UnaryFunctionHandler sectorEllipseBuilder = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object context, ArrayList<MCObject> input, MCObject.ModeSettings settings, Object output) {
            return buildSectorEllipse(input, settings, output);
        }
    };
    public static CoreOwner.UnaryFunctionHandler ringBuilder = new CoreOwner.UnaryFunctionHandler() {
        @Override
        public MCObject apply(Object context, ArrayList<MCObject> input, MCObject.ModeSettings settings, Object output) {
            return buildRing(input, settings, output);
        }
    };

    /**
     * Tags which shape a GeoState was solved as; each make method stores it in shapeType before
     * solving. The integer codes run from 0 for none to 10 for ring and match the declaration
     * order, so reordering the constants without renumbering would break that match.
     */
    public enum MCGeoType
    {
        MCGeoType_None(0),
        MCGeoType_Triangle(1),
        MCGeoType_Rectangle(2),
        MCGeoType_Square(3),
        MCGeoType_Parallelogram(4),
        MCGeoType_Trapezoid(5),
        MCGeoType_Circle(6),
        MCGeoType_Ellipse(7),
        MCGeoType_SectorCircle(8),
        MCGeoType_SectorEllipse(9),
        MCGeoType_Ring(10);

        private int intValue;

        MCGeoType(int i) {
            intValue = i;
        }

        public int getIntValue() {
            return intValue;
        }
    }

    /**
     * Shared working record for every shape. A value of 0.0 means unknown: set...Inputs copies the
     * positional arguments in, each solve method fills zero fields from known ones in place, and
     * the make method reads the results out. While solving, angles are held in radians. Fields a
     * shape does not use stay 0.0.
     */
    public static class GeoState {
        public MCGeoType shapeType;
        public MCBase.MCAngleUnit angleUnit;
        public double perimeter;
        public double area;
        public double innerRadius;
        public double radius;
        public double height;
        public double heightA;
        public double heightB;
        public double heightC;
        public double sectorAngle;
        public double sectorAngleEnd;
        public double arcLength;
        public double chordLength;
        public double segmentArea;
        public double diagonal;
        public double diagonalOne;
        public double diagonalTwo;
        /**
         * Protected, so code outside the package and subclasses reads the three sides through the
         * getters. For a triangle, sideA is the side opposite angleA, as the law-of-sines rules in
         * solveTriangle assume. The ellipse solvers use sideA and sideB as semi-axes (area πab),
         * and the quadrilateral solvers use them as the two side lengths.
         */
        protected double sideA;
        protected double sideB;
        /**
         * In solveEllipse and solveSectorEllipse this holds the focal distance with a sign. It is
         * √(a² − b²) when a ≥ b and the negated √(b² − a²) when b is larger, so a = 3, b = 5
         * stores −4.
         */
        protected double sideC;
        /**
         * Only mergeFrom and differsFrom in this class touch this field.
         */
        protected double auxiliaryLength;
        public double angleA;
        public double angleB;
        public double angleC;
        public double medianA;
        public double medianB;
        public double medianC;
        public double bisectorA;
        public double bisectorB;
        public double bisectorC;
        /**
         * Set to 1.0 to ask for the obtuse branch when solveTriangle derives angleA from an
         * arcsine. solveTriangle also sets it to 1.0 itself when a known angleA exceeds π/2.
         * Unlike the other fields, mergeFrom copies the flags even when they are zero.
         */
        public double obtuseFlagA;
        public double obtuseFlagB;
        public double obtuseFlagC;

        /**
         * Relative comparison in which a zero on either side means unknown and so never counts as
         * a difference. The allowed gap is 1e-12 times the magnitude of the smaller value: 1.0
         * against 1.0 + 1e-13 counts as equal, 1.0 against 1.001 differs, and 0.0 against 5.0
         * returns false.
         */
        public static boolean differs(double oldValue, double newValue)
        {
            if (oldValue == 0.0 || newValue == 0.0) {
                return false;
            }
            return Math.abs(oldValue - newValue) > Math.abs(Math.min(oldValue, newValue)) * 1e-12;
        }

        /**
         * Copies every nonzero field of other into this state, overwriting values already known
         * here, and returns how many fields went from zero to known. solveTriangle adds that count
         * to its progress value, so replacing an already known value adds nothing. shapeType and
         * angleUnit are not copied.
         */
        public int mergeFrom(GeoState other) {
            int count = 0;
            if (other.angleA != 0.0) {
                if (angleA == 0) {
                    count++;
                }
                angleA = other.angleA;
            }
            if (other.angleB != 0.0) {
                if (angleB == 0) {
                    count++;
                }
                angleB = other.angleB;
            }
            if (other.angleC != 0.0) {
                if (angleC == 0) {
                    count++;
                }
                angleC = other.angleC;
            }
            if (other.diagonal != 0.0) {
                if (diagonal == 0) {
                    count++;
                }
                diagonal = other.diagonal;
            }
            if (other.sideA != 0.0) {
                if (sideA == 0) {
                    count++;
                }
                sideA = other.sideA;
            }
            if (other.sideB != 0.0) {
                if (sideB == 0) {
                    count++;
                }
                sideB = other.sideB;
            }
            if (other.sideC != 0.0) {
                if (sideC == 0) {
                    count++;
                }
                sideC = other.sideC;
            }
            if (other.auxiliaryLength != 0.0) {
                if (auxiliaryLength == 0) {
                    count++;
                }
                auxiliaryLength = other.auxiliaryLength;
            }
            if (other.diagonalOne != 0.0) {
                if (diagonalOne == 0) {
                    count++;
                }
                diagonalOne = other.diagonalOne;
            }
            if (other.diagonalTwo != 0.0) {
                if (diagonalTwo == 0) {
                    count++;
                }
                diagonalTwo = other.diagonalTwo;
            }
            if (other.sectorAngle != 0.0) {
                if (sectorAngle == 0) {
                    count++;
                }
                sectorAngle = other.sectorAngle;
            }
            if (other.sectorAngleEnd != 0.0) {
                if (sectorAngleEnd == 0) {
                    count++;
                }
                sectorAngleEnd = other.sectorAngleEnd;
            }
            if (other.arcLength != 0.0) {
                if (arcLength == 0) {
                    count++;
                }
                arcLength = other.arcLength;
            }
            if (other.chordLength != 0.0) {
                if (chordLength == 0) {
                    count++;
                }
                chordLength = other.chordLength;
            }
            if (other.segmentArea != 0.0) {
                if (segmentArea == 0) {
                    count++;
                }
                segmentArea = other.segmentArea;
            }
            if (other.heightA != 0.0) {
                if (heightA == 0) {
                    count++;
                }
                heightA = other.heightA;
            }
            if (other.heightB != 0.0) {
                if (heightB == 0) {
                    count++;
                }
                heightB = other.heightB;
            }
            if (other.heightC != 0.0) {
                if (heightC == 0) {
                    count++;
                }
                heightC = other.heightC;
            }
            if (other.height != 0.0) {
                if (height == 0) {
                    count++;
                }
                height = other.height;
            }
            if (other.area != 0.0) {
                if (area == 0) {
                    count++;
                }
                area = other.area;
            }
            if (other.perimeter != 0.0) {
                if (perimeter == 0) {
                    count++;
                }
                perimeter = other.perimeter;
            }
            if (other.medianA != 0.0) {
                if (medianA == 0) {
                    count++;
                }
                medianA = other.medianA;
            }
            if (other.medianB != 0.0) {
                if (medianB == 0) {
                    count++;
                }
                medianB = other.medianB;
            }
            if (other.medianC != 0.0) {
                if (medianC == 0) {
                    count++;
                }
                medianC = other.medianC;
            }
            if (other.bisectorA != 0.0) {
                if (bisectorA == 0) {
                    count++;
                }
                bisectorA = other.bisectorA;
            }
            if (other.bisectorB != 0.0) {
                if (bisectorB == 0) {
                    count++;
                }
                bisectorB = other.bisectorB;
            }
            if (other.bisectorC != 0.0) {
                if (bisectorC == 0) {
                    count++;
                }
                bisectorC = other.bisectorC;
            }
            if (other.innerRadius != 0.0) {
                if (innerRadius == 0) {
                    count++;
                }
                innerRadius = other.innerRadius;
            }
            if (other.radius != 0.0) {
                if (radius == 0) {
                    count++;
                }
                radius = other.radius;
            }
            // The obtuse flags are copied without a nonzero test and are not counted. Merging a
            // candidate whose flags are 0.0 therefore clears any flags this state held.
            obtuseFlagA = other.obtuseFlagA;
            obtuseFlagB = other.obtuseFlagB;
            obtuseFlagC = other.obtuseFlagC;
            return count;
        }

        public double getSideA() {
            return sideA;
        }

        public double getSideB() {
            return sideB;
        }

        public double getSideC() {
            return sideC;
        }

        /**
         * Reports a conflict when any field that both states hold as nonzero differs beyond the
         * tolerance of differs. Fields are checked in a fixed order, stopping at the first
         * mismatch. Fields that are zero on either side are skipped, so a partly known state can
         * agree with a fully solved one.
         */
        public boolean differsFrom(GeoState other, int attempts) {
            if (differs(angleA, other.angleA)) {
                return true;
            }
            if (differs(angleB, other.angleB)) {
                return true;
            }
            if (differs(angleC, other.angleC)) {
                return true;
            }
            if (differs(diagonal, other.diagonal)) {
                return true;
            }
            if (differs(sideA, other.sideA)) {
                return true;
            }
            if (differs(sideB, other.sideB)) {
                return true;
            }
            if (differs(sideC, other.sideC)) {
                return true;
            }
            if (differs(auxiliaryLength, other.auxiliaryLength)) {
                return true;
            }
            if (differs(diagonalOne, other.diagonalOne)) {
                return true;
            }
            if (differs(diagonalTwo, other.diagonalTwo)) {
                return true;
            }
            if (differs(sectorAngle, other.sectorAngle)) {
                return true;
            }
            if (differs(sectorAngleEnd, other.sectorAngleEnd)) {
                return true;
            }
            if (differs(arcLength, other.arcLength)) {
                return true;
            }
            if (differs(chordLength, other.chordLength)) {
                return true;
            }
            if (differs(segmentArea, other.segmentArea)) {
                return true;
            }
            if (differs(heightA, other.heightA)) {
                return true;
            }
            if (differs(heightB, other.heightB)) {
                return true;
            }
            if (differs(heightC, other.heightC)) {
                return true;
            }
            if (differs(height, other.height)) {
                return true;
            }
            if (differs(perimeter, other.perimeter)) {
                return true;
            }
            if (differs(area, other.area)) {
                return true;
            }
            if (differs(medianA, other.medianA)) {
                return true;
            }
            if (differs(medianB, other.medianB)) {
                return true;
            }
            if (differs(medianC, other.medianC)) {
                return true;
            }
            if (differs(bisectorA, other.bisectorA)) {
                return true;
            }
            if (differs(bisectorB, other.bisectorB)) {
                return true;
            }
            if (differs(bisectorC, other.bisectorC)) {
                return true;
            }
            if (differs(innerRadius, other.innerRadius)) {
                return true;
            }
            if (differs(radius, other.radius)) {
                return true;
            }
            // An obtuse flag set here conflicts with any angle in other below π/2, including an
            // angle of 0.0. For example, obtuseFlagA = 1.0 against other.angleA = 1.0 radian
            // returns true.
            if (obtuseFlagA != 0.0 && other.angleA < Math.PI / 2.0) {
                return true;
            }
            if (obtuseFlagB != 0.0 && other.angleB < Math.PI / 2.0) {
                return true;
            }
            if (obtuseFlagC != 0.0 && other.angleC < Math.PI / 2.0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Shorthand for differsFromSolutionAt with attempts 0; solveTriangle calls it to test each
     * cubic-root candidate.
     */
    protected static boolean differsFromSolution(GeoState unsolved, GeoState solved) {
        return differsFromSolutionAt(unsolved, solved, 0);
    }

    /**
     * Fully solves the candidate triangle in place and then asks whether the partly solved state
     * conflicts with it. Solving stops after two passes in a row fill nothing, or after 10 passes.
     * solved is modified, so after the call it holds every derived measure, which is what lets
     * mergeFrom copy them all.
     */
    protected static boolean differsFromSolutionAt(GeoState unsolved, GeoState solved, int attempts) {
        int stableCount = 0;
        for (int i = 0; i < 10; i++) {
            // Passing 50 + i keeps the iteration count at or above 50. That disables the cubic
            // fallback in solveTriangle and so stops this check from recursing into another round
            // of candidates.
            RealResult status = MCGeoFunction.solveTriangle(solved, 50 + i);
            if (status.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                // A solver error ends the check with false, so the candidate is reported as not
                // differing and the caller accepts it.
                return false;
            }
            if (status.getValue() == 0.0) {
                stableCount++;
            } else {
                stableCount = 0;
            }
            if (stableCount >= 2) {
                break;
            }
        }
        if (unsolved.differsFrom(solved, 0)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a circle from the given parameters.
     */
    public static MCObject buildCircle(ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
        // The state starts with every field at 0.0 (unknown). setCircleInputs returns null when
        // all arguments are read; only a non-success object stops the build, and then that error
        // object is the result.
        GeoState state = new GeoState();
        MCObject error = setCircleInputs(state, arguments, settings, context);
        if (error != null && error.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            return error;
        }
        return makeCircle(state, settings, context);
    }

    /**
     * Builds an ellipse from the given parameters.
     */
    public static MCObject buildEllipse(ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
        GeoState state = new GeoState();
        MCObject error = setEllipseInputs(state, arguments, settings, context);
        if (error != null && error.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            return error;
        }
        return makeEllipse(state, settings, context);
    }

    /**
     * Computes a circle dictionary from the given parameters.
     */
    public static MCObject makeCircle(GeoState state, MCObject.ModeSettings settings, Object context) {
        // Calls solveCircle up to 50 times with counts 0 to 49, so the solver's own limit of 100
        // is never reached from here. A pass that fills nothing returns 0, and three such passes
        // in a row end the loop early. For radius 2, pass 0 fills perimeter 4π and area 4π, passes
        // 1 to 3 fill nothing, and the loop ends after four calls.
        state.shapeType = MCGeoType.MCGeoType_Circle;
        state.angleUnit = settings.angleUnit;
        int stableCount = 0;
        RealResult status;
        int i = 0;
        do {
            status = MCGeoFunction.solveCircle(state, i++);
            // A solver error, such as the domain error for a negative input, ends the build with
            // that status instead of a dictionary.
            if (status.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                return MCObject.ofStatus(status.getErrorCode());
            }
            if (status.getValue() == 0.0) {
                stableCount++;
            } else {
                stableCount = 0;
            }
            if (stableCount >= 3) {
                break;
            }
        } while (i < 50);

        // A radius still unknown after solving means the inputs did not determine the circle,
        // which is reported as a bad-guess error.
        if (state.radius == 0.0) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_BAD_GUESS);
        }
        // Each entry is added to both the map and the order list, so the dictionary keeps a fixed
        // display order: radius, perimeter, area.
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        dictionary.Title = "Circle";
        dictionary.getDictionary().put("R", MCObject.ofReal(state.radius));
        dictionary.getOrder().add("R");
        dictionary.getDictionary().put("P", MCObject.ofReal(state.perimeter));
        dictionary.getOrder().add("P");
        dictionary.getDictionary().put("S", MCObject.ofReal(state.area));
        dictionary.getOrder().add("S");

        // The solved state is published only when the caller passed a HashMap whose
        // "GeometryObject" entry is already non-null, so callers opt in by seeding that key. The
        // same step ends every make method.
        if (context instanceof HashMap) {
            HashMap contextMap = (HashMap) context;
            if (contextMap.get("GeometryObject") != null) {
                contextMap.put("GeometryObject", state);
            }
        }

        return dictionary;
    }

    /**
     * Computes an ellipse dictionary from the given parameters.
     */
    public static MCObject makeEllipse(GeoState state, MCObject.ModeSettings settings, Object context) {
        // Same loop as makeCircle, driving solveEllipse. solveEllipse can return a progress value
        // that includes a solved semi-axis length rather than a pure count, but any nonzero value
        // still resets the stable counter.
        state.shapeType = MCGeoType.MCGeoType_Ellipse;
        state.angleUnit = settings.angleUnit;
        int stableCount = 0;
        RealResult status;
        int i = 0;
        do {
            status = MCGeoFunction.solveEllipse(state, i++);
            if (status.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                return MCObject.ofStatus(status.getErrorCode());
            }
            if (status.getValue() == 0.0) {
                stableCount++;
            } else {
                stableCount = 0;
            }
            if (stableCount >= 3) {
                break;
            }
        } while (i < 50);

        // Both semi-axes and the area must be known; the focal distance and perimeter may still be
        // 0.0 in the result.
        if (state.sideA == 0.0 || state.sideB == 0.0 || state.area == 0.0) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_BAD_GUESS);
        }
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        dictionary.Title = "Ellipse";
        dictionary.getDictionary().put("a", MCObject.ofReal(state.sideA));
        dictionary.getOrder().add("a");
        dictionary.getDictionary().put("b", MCObject.ofReal(state.sideB));
        dictionary.getOrder().add("b");
        dictionary.getDictionary().put("c", MCObject.ofReal(state.sideC));
        dictionary.getOrder().add("c");
        dictionary.getDictionary().put("P", MCObject.ofReal(state.perimeter));
        dictionary.getOrder().add("P");
        dictionary.getDictionary().put("S", MCObject.ofReal(state.area));
        dictionary.getOrder().add("S");

        if (context instanceof HashMap) {
            HashMap contextMap = (HashMap) context;
            if (contextMap.get("GeometryObject") != null) {
                contextMap.put("GeometryObject", state);
            }
        }

        return dictionary;
    }

    /**
     * Computes a parallelogram dictionary from the given parameters.
     */
    public static MCObject makeParallelogram(GeoState state, MCObject.ModeSettings settings, Object context) {
        // Angles arrive in the user's unit. In degree mode they are turned into radians here
        // because solveParallelogram works in radians, and they are turned back after solving so
        // the dictionary shows degrees. Other units pass through unchanged.
        state.shapeType = MCGeoType.MCGeoType_Parallelogram;
        state.angleUnit = settings.angleUnit;
        if (state.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
            state.angleA = state.angleA * Math.PI / 180.0;
            state.angleB = state.angleB * Math.PI / 180.0;
        }
        int stableCount = 0;
        RealResult status;
        int i = 0;
        do {
            status = MCGeoFunction.solveParallelogram(state, i++);
            if (status.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                return MCObject.ofStatus(status.getErrorCode());
            }
            if (status.getValue() == 0.0) {
                stableCount++;
            } else {
                stableCount = 0;
            }
            if (stableCount >= 3) {
                break;
            }
        } while (i < 50);

        // sideA, sideB and angleA are required; the check runs on the radian values, before they
        // are converted back.
        if (state.sideA == 0.0 || state.sideB == 0.0 || state.angleA == 0.0) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_BAD_GUESS);
        }
        // settings.angleUnit equals the state.angleUnit set above, so the back conversion matches
        // the forward one. The published state also holds degrees after this step.
        if (settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
            state.angleA = state.angleA * 180.0 / Math.PI;
            state.angleB = state.angleB * 180.0 / Math.PI;
        }
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        dictionary.Title = "Parallelogram";
        dictionary.getDictionary().put("a", MCObject.ofReal(state.sideA));
        dictionary.getOrder().add("a");
        dictionary.getDictionary().put("b", MCObject.ofReal(state.sideB));
        dictionary.getOrder().add("b");
        dictionary.getDictionary().put("A", MCObject.ofReal(state.angleA));
        dictionary.getOrder().add("A");
        dictionary.getDictionary().put("B", MCObject.ofReal(state.angleB));
        dictionary.getOrder().add("B");
        dictionary.getDictionary().put("D1", MCObject.ofReal(state.diagonalOne));
        dictionary.getOrder().add("D1");
        dictionary.getDictionary().put("D2", MCObject.ofReal(state.diagonalTwo));
        dictionary.getOrder().add("D2");
        dictionary.getDictionary().put("ha", MCObject.ofReal(state.heightA));
        dictionary.getOrder().add("ha");
        dictionary.getDictionary().put("hb", MCObject.ofReal(state.heightB));
        dictionary.getOrder().add("hb");
        dictionary.getDictionary().put("P", MCObject.ofReal(state.perimeter));
        dictionary.getOrder().add("P");
        dictionary.getDictionary().put("S", MCObject.ofReal(state.area));
        dictionary.getOrder().add("S");

        if (context instanceof HashMap) {
            HashMap contextMap = (HashMap) context;
            if (contextMap.get("GeometryObject") != null) {
                contextMap.put("GeometryObject", state);
            }
        }

        return dictionary;
    }

    /**
     * Computes a rectangle dictionary from the given parameters.
     */
    public static MCObject makeRectangle(GeoState state, MCObject.ModeSettings settings, Object context) {
        // Same loop as makeCircle, driving solveRectangle; both sides must be known at the end.
        state.shapeType = MCGeoType.MCGeoType_Rectangle;
        state.angleUnit = settings.angleUnit;
        int stableCount = 0;
        RealResult status;
        int i = 0;
        do {
            status = MCGeoFunction.solveRectangle(state, i++);
            if (status.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                return MCObject.ofStatus(status.getErrorCode());
            }
            if (status.getValue() == 0.0) {
                stableCount++;
            } else {
                stableCount = 0;
            }
            if (stableCount >= 3) {
                break;
            }
        } while (i < 50);

        if (state.sideA == 0.0 || state.sideB == 0.0) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_BAD_GUESS);
        }
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        dictionary.Title = "Rectangle";
        dictionary.getDictionary().put("a", MCObject.ofReal(state.sideA));
        dictionary.getOrder().add("a");
        dictionary.getDictionary().put("b", MCObject.ofReal(state.sideB));
        dictionary.getOrder().add("b");
        dictionary.getDictionary().put("D", MCObject.ofReal(state.diagonal));
        dictionary.getOrder().add("D");
        dictionary.getDictionary().put("P", MCObject.ofReal(state.perimeter));
        dictionary.getOrder().add("P");
        dictionary.getDictionary().put("S", MCObject.ofReal(state.area));
        dictionary.getOrder().add("S");
        // R is the circumradius, which solveRectangle keeps at half the diagonal.
        dictionary.getDictionary().put("R", MCObject.ofReal(state.radius));
        dictionary.getOrder().add("R");

        if (context instanceof HashMap) {
            HashMap contextMap = (HashMap) context;
            if (contextMap.get("GeometryObject") != null) {
                contextMap.put("GeometryObject", state);
            }
        }

        return dictionary;
    }

    /**
     * Computes a ring dictionary from the given parameters.
     */
    public static MCObject makeRing(GeoState state, MCObject.ModeSettings settings, Object context) {
        // Same loop as makeCircle, driving solveRing; the outer and inner radii must both be known
        // at the end.
        state.shapeType = MCGeoType.MCGeoType_Ring;
        state.angleUnit = settings.angleUnit;
        int stableCount = 0;
        RealResult status;
        int i = 0;
        do {
            status = MCGeoFunction.solveRing(state, i++);
            if (status.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                return MCObject.ofStatus(status.getErrorCode());
            }
            if (status.getValue() == 0.0) {
                stableCount++;
            } else {
                stableCount = 0;
            }
            if (stableCount >= 3) {
                break;
            }
        } while (i < 50);

        if (state.radius == 0.0 || state.innerRadius == 0.0) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_BAD_GUESS);
        }
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        dictionary.Title = "Ring";
        dictionary.getDictionary().put("R", MCObject.ofReal(state.radius));
        dictionary.getOrder().add("R");
        dictionary.getDictionary().put("r", MCObject.ofReal(state.innerRadius));
        dictionary.getOrder().add("r");
        dictionary.getDictionary().put("P", MCObject.ofReal(state.perimeter));
        dictionary.getOrder().add("P");
        dictionary.getDictionary().put("S", MCObject.ofReal(state.area));
        dictionary.getOrder().add("S");

        if (context instanceof HashMap) {
            HashMap contextMap = (HashMap) context;
            if (contextMap.get("GeometryObject") != null) {
                contextMap.put("GeometryObject", state);
            }
        }

        return dictionary;
    }

    /**
     * Computes a sectorCircle dictionary from the given parameters.
     */
    public static MCObject makeSectorCircle(GeoState state, MCObject.ModeSettings settings, Object context) {
        // Only sectorAngle is converted in degree mode. solveSectorCircle checks it against 2π, so
        // the conversion must happen before solving for that limit to apply to degree input.
        state.shapeType = MCGeoType.MCGeoType_SectorCircle;
        state.angleUnit = settings.angleUnit;
        if (state.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
            state.sectorAngle = state.sectorAngle * Math.PI / 180.0;
        }
        int stableCount = 0;
        RealResult status;
        int i = 0;
        do {
            status = MCGeoFunction.solveSectorCircle(state, i++);
            if (status.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                return MCObject.ofStatus(status.getErrorCode());
            }
            if (status.getValue() == 0.0) {
                stableCount++;
            } else {
                stableCount = 0;
            }
            if (stableCount >= 3) {
                break;
            }
        } while (i < 50);

        // The radius and angle must be known; the chord, segment and arc may remain 0.0 if the
        // solver could not fill them.
        if (state.radius == 0.0 || state.sectorAngle == 0.0) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_BAD_GUESS);
        }
        if (settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
            state.sectorAngle = state.sectorAngle * 180.0 / Math.PI;
        }
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        dictionary.Title = "Sector Circle";
        dictionary.getDictionary().put("R", MCObject.ofReal(state.radius));
        dictionary.getOrder().add("R");
        // Angle entries are keyed with escaped symbol strings, so callers must look them up by the
        // same escapes.
        dictionary.getDictionary().put("\u03b8", MCObject.ofReal(state.sectorAngle));
        dictionary.getOrder().add("\u03b8");
        dictionary.getDictionary().put("ArcL", MCObject.ofReal(state.arcLength));
        dictionary.getOrder().add("ArcL");
        dictionary.getDictionary().put("ChordL", MCObject.ofReal(state.chordLength));
        dictionary.getOrder().add("ChordL");
        dictionary.getDictionary().put("Segment", MCObject.ofReal(state.segmentArea));
        dictionary.getOrder().add("Segment");
        dictionary.getDictionary().put("P", MCObject.ofReal(state.perimeter));
        dictionary.getOrder().add("P");
        dictionary.getDictionary().put("S", MCObject.ofReal(state.area));
        dictionary.getOrder().add("S");

        if (context instanceof HashMap) {
            HashMap contextMap = (HashMap) context;
            if (contextMap.get("GeometryObject") != null) {
                contextMap.put("GeometryObject", state);
            }
        }

        return dictionary;
    }

    /**
     * Computes a sectorEllipse dictionary from the given parameters.
     */
    public static MCObject makeSectorEllipse(GeoState state, MCObject.ModeSettings settings, Object context) {
        // Both sector angles are converted in degree mode and converted back after solving. The 2π
        // limits in solveSectorEllipse are therefore checked on the radian values.
        state.shapeType = MCGeoType.MCGeoType_SectorEllipse;
        state.angleUnit = settings.angleUnit;
        if (state.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
            state.sectorAngle = state.sectorAngle * Math.PI / 180.0;
            state.sectorAngleEnd = state.sectorAngleEnd * Math.PI / 180.0;
        }
        int stableCount = 0;
        RealResult status;
        int i = 0;
        do {
            status = MCGeoFunction.solveSectorEllipse(state, i++);
            if (status.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                return MCObject.ofStatus(status.getErrorCode());
            }
            if (status.getValue() == 0.0) {
                stableCount++;
            } else {
                stableCount = 0;
            }
            if (stableCount >= 3) {
                break;
            }
        } while (i < 50);

        // Only the two semi-axes are required, so the area can come back as 0.0, for instance when
        // the two angles are equal.
        if (state.sideA == 0.0 || state.sideB == 0.0) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_BAD_GUESS);
        }
        if (settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
            state.sectorAngle = state.sectorAngle * 180.0 / Math.PI;
            state.sectorAngleEnd = state.sectorAngleEnd * 180.0 / Math.PI;
        }
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        dictionary.Title = "Sector Ellipse";
        dictionary.getDictionary().put("a", MCObject.ofReal(state.sideA));
        dictionary.getOrder().add("a");
        dictionary.getDictionary().put("b", MCObject.ofReal(state.sideB));
        dictionary.getOrder().add("b");
        dictionary.getDictionary().put("c", MCObject.ofReal(state.sideC));
        dictionary.getOrder().add("c");
        dictionary.getDictionary().put("\u03b8\u2080", MCObject.ofReal(state.sectorAngle));
        dictionary.getOrder().add("\u03b8\u2080");
        dictionary.getDictionary().put("\u03b8\u2081", MCObject.ofReal(state.sectorAngleEnd));
        dictionary.getOrder().add("\u03b8\u2081");
        dictionary.getDictionary().put("S", MCObject.ofReal(state.area));
        dictionary.getOrder().add("S");

        if (context instanceof HashMap) {
            HashMap contextMap = (HashMap) context;
            if (contextMap.get("GeometryObject") != null) {
                contextMap.put("GeometryObject", state);
            }
        }

        return dictionary;
    }

    /**
     * Computes a square dictionary from the given parameters.
     */
    public static MCObject makeSquare(GeoState state, MCObject.ModeSettings settings, Object context) {
        // Same loop as makeCircle, driving solveSquare; only the side must be known, since every
        // other square measure follows from it.
        state.shapeType = MCGeoType.MCGeoType_Square;
        state.angleUnit = settings.angleUnit;
        int stableCount = 0;
        RealResult status;
        int i = 0;
        do {
            status = MCGeoFunction.solveSquare(state, i++);
            if (status.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                return MCObject.ofStatus(status.getErrorCode());
            }
            if (status.getValue() == 0.0) {
                stableCount++;
            } else {
                stableCount = 0;
            }
            if (stableCount >= 3) {
                break;
            }
        } while (i < 50);

        if (state.sideA == 0.0) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_BAD_GUESS);
        }
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        dictionary.Title = "Square";
        dictionary.getDictionary().put("a", MCObject.ofReal(state.sideA));
        dictionary.getOrder().add("a");
        dictionary.getDictionary().put("D", MCObject.ofReal(state.diagonal));
        dictionary.getOrder().add("D");
        dictionary.getDictionary().put("P", MCObject.ofReal(state.perimeter));
        dictionary.getOrder().add("P");
        dictionary.getDictionary().put("S", MCObject.ofReal(state.area));
        dictionary.getOrder().add("S");
        dictionary.getDictionary().put("r", MCObject.ofReal(state.innerRadius));
        dictionary.getOrder().add("r");
        dictionary.getDictionary().put("R", MCObject.ofReal(state.radius));
        dictionary.getOrder().add("R");

        if (context instanceof HashMap) {
            HashMap contextMap = (HashMap) context;
            if (contextMap.get("GeometryObject") != null) {
                contextMap.put("GeometryObject", state);
            }
        }

        return dictionary;
    }

    /**
     * Computes a trapezoid dictionary from the given parameters.
     */
    public static MCObject makeTrapezoid(GeoState state, MCObject.ModeSettings settings, Object context) {
        // Same loop, driving solveTrapezoid; both parallel sides and the height must be known at
        // the end. The result holds no perimeter because the solver does not compute one.
        state.shapeType = MCGeoType.MCGeoType_Trapezoid;
        state.angleUnit = settings.angleUnit;
        int stableCount = 0;
        RealResult status;
        int i = 0;
        do {
            status = MCGeoFunction.solveTrapezoid(state, i++);
            if (status.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                return MCObject.ofStatus(status.getErrorCode());
            }
            if (status.getValue() == 0.0) {
                stableCount++;
            } else {
                stableCount = 0;
            }
            if (stableCount >= 3) {
                break;
            }
        } while (i < 50);

        if (state.sideA == 0.0 || state.sideB == 0.0 || state.height == 0.0) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_BAD_GUESS);
        }
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        dictionary.Title = "Trapezoid";
        dictionary.getDictionary().put("a", MCObject.ofReal(state.sideA));
        dictionary.getOrder().add("a");
        dictionary.getDictionary().put("b", MCObject.ofReal(state.sideB));
        dictionary.getOrder().add("b");
        dictionary.getDictionary().put("h", MCObject.ofReal(state.height));
        dictionary.getOrder().add("h");
        dictionary.getDictionary().put("S", MCObject.ofReal(state.area));
        dictionary.getOrder().add("S");

        if (context instanceof HashMap) {
            HashMap contextMap = (HashMap) context;
            if (contextMap.get("GeometryObject") != null) {
                contextMap.put("GeometryObject", state);
            }
        }

        return dictionary;
    }

    /**
     * Computes a triangle dictionary from the given parameters.
     */
    public static MCObject makeTriangle(GeoState state, MCObject.ModeSettings settings, Object context) {
        // All three angles are converted in degree mode. The obtuse flags are read as given and
        // written back into the dictionary as ObA, ObB and ObC, where 1.0 marks an angle the
        // solver treated as obtuse.
        state.shapeType = MCGeoType.MCGeoType_Triangle;
        state.angleUnit = settings.angleUnit;
        if (state.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
            state.angleA = state.angleA * Math.PI / 180.0;
            state.angleB = state.angleB * Math.PI / 180.0;
            state.angleC = state.angleC * Math.PI / 180.0;
        }
        int stableCount = 0;
        RealResult status;
        int i = 0;
        do {
            status = MCGeoFunction.solveTriangle(state, i++);
            if (status.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                return MCObject.ofStatus(status.getErrorCode());
            }
            if (status.getValue() == 0.0) {
                stableCount++;
            } else {
                stableCount = 0;
            }
            if (stableCount >= 3) {
                break;
            }
        } while (i < 50);

        // All three sides are required; other entries may still be 0.0 where no rule in
        // solveTriangle applied.
        if (state.sideA == 0.0 || state.sideB == 0.0 || state.sideC == 0.0) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_BAD_GUESS);
        }
        if (settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
            state.angleA = state.angleA * 180.0 / Math.PI;
            state.angleB = state.angleB * 180.0 / Math.PI;
            state.angleC = state.angleC * 180.0 / Math.PI;
        }
        MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
        dictionary.Title = "Triangle";
        dictionary.getDictionary().put("A", MCObject.ofReal(state.angleA));
        dictionary.getOrder().add("A");
        dictionary.getDictionary().put("B", MCObject.ofReal(state.angleB));
        dictionary.getOrder().add("B");
        dictionary.getDictionary().put("C", MCObject.ofReal(state.angleC));
        dictionary.getOrder().add("C");
        dictionary.getDictionary().put("a", MCObject.ofReal(state.sideA));
        dictionary.getOrder().add("a");
        dictionary.getDictionary().put("b", MCObject.ofReal(state.sideB));
        dictionary.getOrder().add("b");
        dictionary.getDictionary().put("c", MCObject.ofReal(state.sideC));
        dictionary.getOrder().add("c");
        dictionary.getDictionary().put("ha", MCObject.ofReal(state.heightA));
        dictionary.getOrder().add("ha");
        dictionary.getDictionary().put("hb", MCObject.ofReal(state.heightB));
        dictionary.getOrder().add("hb");
        dictionary.getDictionary().put("hc", MCObject.ofReal(state.heightC));
        dictionary.getOrder().add("hc");
        dictionary.getDictionary().put("P", MCObject.ofReal(state.perimeter));
        dictionary.getOrder().add("P");
        dictionary.getDictionary().put("S", MCObject.ofReal(state.area));
        dictionary.getOrder().add("S");
        dictionary.getDictionary().put("ma", MCObject.ofReal(state.medianA));
        dictionary.getOrder().add("ma");
        dictionary.getDictionary().put("mb", MCObject.ofReal(state.medianB));
        dictionary.getOrder().add("mb");
        dictionary.getDictionary().put("mc", MCObject.ofReal(state.medianC));
        dictionary.getOrder().add("mc");
        dictionary.getDictionary().put("bA", MCObject.ofReal(state.bisectorA));
        dictionary.getOrder().add("bA");
        dictionary.getDictionary().put("bB", MCObject.ofReal(state.bisectorB));
        dictionary.getOrder().add("bB");
        dictionary.getDictionary().put("bC", MCObject.ofReal(state.bisectorC));
        dictionary.getOrder().add("bC");
        dictionary.getDictionary().put("r", MCObject.ofReal(state.innerRadius));
        dictionary.getOrder().add("r");
        dictionary.getDictionary().put("R", MCObject.ofReal(state.radius));
        dictionary.getOrder().add("R");
        dictionary.getDictionary().put("ObA", MCObject.ofReal(state.obtuseFlagA));
        dictionary.getOrder().add("ObA");
        dictionary.getDictionary().put("ObB", MCObject.ofReal(state.obtuseFlagB));
        dictionary.getOrder().add("ObB");
        dictionary.getDictionary().put("ObC", MCObject.ofReal(state.obtuseFlagC));
        dictionary.getOrder().add("ObC");

        if (context instanceof HashMap) {
            HashMap contextMap = (HashMap) context;
            if (contextMap.get("GeometryObject") != null) {
                contextMap.put("GeometryObject", state);
            }
        }

        return dictionary;
    }

    /**
     * Creates a parallelogram from the given parameters.
     */
    public static MCObject buildParallelogram(ArrayList<MCObject> inputs, MCObject.ModeSettings settings, Object output) {
        // Same pattern as buildCircle; the parameter named output is the context that
        // makeParallelogram may publish into.
        GeoState state = new GeoState();
        MCObject error = setParallelogramInputs(state, inputs, settings, output);
        if (error != null && error.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            return error;
        }
        return makeParallelogram(state, settings, output);
    }

    /**
     * Makes a rectangle from the given parameters.
     */
    public static MCObject buildRectangle(ArrayList<MCObject> inputs, MCObject.ModeSettings settings, Object output) {
        GeoState state = new GeoState();
        MCObject error = setRectangleInputs(state, inputs, settings, output);
        if (error != null && error.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            return error;
        }
        return makeRectangle(state, settings, output);
    }

    /**
     * Makes a ring from the given parameters.
     */
    public static MCObject buildRing(ArrayList<MCObject> inputs, MCObject.ModeSettings settings, Object output) {
        GeoState state = new GeoState();
        MCObject error = setRingInputs(state, inputs, settings, output);
        if (error != null && error.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            return error;
        }
        return makeRing(state, settings, output);
    }

    /**
     * Makes a sectorCircle from the given parameters.
     */
    public static MCObject buildSectorCircle(ArrayList<MCObject> inputs, MCObject.ModeSettings settings, Object output) {
        GeoState state = new GeoState();
        MCObject error = setSectorCircleInputs(state, inputs, settings, output);
        if (error != null && error.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            return error;
        }
        return makeSectorCircle(state, settings, output);
    }

    /**
     * Makes a sectorEllipse from the given parameters.
     */
    public static MCObject buildSectorEllipse(ArrayList<MCObject> inputs, MCObject.ModeSettings settings, Object output) {
        GeoState state = new GeoState();
        MCObject error = setSectorEllipseInputs(state, inputs, settings, output);
        if (error != null && error.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            return error;
        }
        return makeSectorEllipse(state, settings, output);
    }

    /**
     * Makes a square from the given parameters.
     */
    public static MCObject buildSquare(ArrayList<MCObject> inputs, MCObject.ModeSettings settings, Object output) {
        GeoState state = new GeoState();
        MCObject error = setSquareInputs(state, inputs, settings, output);
        if (error != null && error.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            return error;
        }
        return makeSquare(state, settings, output);
    }

    /**
     * Makes a trapezoid from the given parameters.
     */
    public static MCObject buildTrapezoid(ArrayList<MCObject> inputs, MCObject.ModeSettings settings, Object output) {
        GeoState state = new GeoState();
        MCObject error = setTrapezoidInputs(state, inputs, settings, output);
        if (error != null && error.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            return error;
        }
        return makeTrapezoid(state, settings, output);
    }

    /**
     * Makes a triangle dictionary from the given parameters.
     */
    public static MCObject buildTriangle(ArrayList<MCObject> inputs, MCObject.ModeSettings settings, Object output) {
        GeoState state = new GeoState();
        MCObject error = setTriangleInputs(state, inputs, settings, output);
        if (error != null && error.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            return error;
        }
        return makeTriangle(state, settings, output);
    }

    /**
     * Solves for missing values in a trapezoid.
     */
    public static RealResult solveTrapezoid(GeoState state, int iterations) {
        // Rearranges area = h(a + b)/2 for whichever one of the four values is missing; each rule
        // needs the other three to be positive. For a = 3, b = 5, h = 4 the area is 16, and from b
        // = 5, h = 4 and area 16 the first rule gives a = 32/4 − 5 = 3.
        MutableRealResult result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        // Passes at 100 or more do nothing and report no progress. Callers in this class pass at
        // most 59, so this limit does not trigger from here.
        if ((double) iterations >= 100.0) {
            return result;
        }
        // Negative inputs are a domain error. A derived side can come out negative when the area
        // is too small for the other side: b = 5, h = 4 and area 8 give a = −1. The next pass then
        // stops here with that error.
        if (state.sideA < 0.0 || state.sideB < 0.0 || state.area < 0.0 || state.height < 0.0) {
            return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        }
        if (state.sideA == 0.0 && state.sideB > 0.0 && state.height > 0.0 && state.area > 0.0) {
            double x = 2.0 * state.area / state.height - state.sideB;
            state.sideA = x;
            result.setValue(result.getValue() + 1.0);
        }
        if (state.sideB == 0.0 && state.sideA > 0.0 && state.height > 0.0 && state.area > 0.0) {
            double x = 2.0 * state.area / state.height - state.sideA;
            state.sideB = x;
            result.setValue(result.getValue() + 1.0);
        }
        if (state.height == 0.0 && state.sideA > 0.0 && state.sideB > 0.0 && state.area > 0.0) {
            double x = 2.0 * state.area / (state.sideA + state.sideB);
            state.height = x;
            result.setValue(result.getValue() + 1.0);
        }
        if (state.area == 0.0 && state.sideA > 0.0 && state.sideB > 0.0 && state.height > 0.0) {
            double x = state.height * (state.sideA + state.sideB) / 2.0;
            state.area = x;
            result.setValue(result.getValue() + 1.0);
        }
        return result;
    }

    /**
     * Solves for missing values in a triangle.
     */
    public static RealResult solveTriangle(GeoState state, int iterations) {
        // Each pass applies every rule once in a fixed order (angles, sides, heights, perimeter,
        // area, medians, bisectors, radii) and returns how many fields it filled. Values found
        // early in a pass therefore feed rules later in the same pass. Errors are domain for
        // negative angles, and invalid for angles that do not sum to π or sides that fail the
        // triangle inequality.
        MutableRealResult result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        final double halfPi = Math.PI / 2.0;

        if ((double) iterations >= 100.0) {
            return result;
        }
        if (state.angleA < 0.0 || state.angleB < 0.0 || state.angleC < 0.0) {
            return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        }
        if (state.angleA > 0.0 && state.angleB > 0.0 && state.angleC > 0.0) {
            // Three known angles must sum to π within an absolute 1e-12; angles of 1.0, 1.0 and
            // 1.0 radians sum to 3.0 and fail.
            double angleDiff = Math.abs((state.angleA + state.angleB + state.angleC) - Math.PI);
            if (angleDiff > 1.0E-12) {
                return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_INVALID);
            }
        }
        if (state.sideA > 0.0 && state.sideB > 0.0 && state.sideC > 0.0) {
            // Each side must be shorter than the other two together. Sides 1, 2 and 3 fail because
            // 1 + 2 ≤ 3, so such a degenerate triangle is refused rather than solved.
            if (state.sideA + state.sideB <= state.sideC) {
                return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_INVALID);
            }
            if (state.sideA + state.sideC <= state.sideB) {
                return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_INVALID);
            }
            if (state.sideB + state.sideC <= state.sideA) {
                return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_INVALID);
            }
        }

        // Angles taken from an arcsine are ambiguous; the obtuse flag picks the obtuse solution.
        if (state.angleA == 0.0) {
            // The first rule whose inputs are known sets angleA: the angle sum, then the law of
            // cosines, then the law of sines, then area = ½bc·sin A, then the heights (hb = c·sin
            // A, hc = b·sin A). For sides 3, 4 and 5 the cosine rule gives (16 + 25 − 9)/40 = 0.8,
            // so angleA ≈ 0.6435.
            boolean derivedFromSine = false;
            if (state.angleB != 0.0 && state.angleC != 0.0) {
                state.angleA = Math.PI - state.angleB - state.angleC;
            } else if (state.sideA != 0.0 && state.sideB != 0.0 && state.sideC != 0.0) {
                state.angleA = arcCosine((state.sideB * state.sideB + state.sideC * state.sideC - state.sideA * state.sideA) / (state.sideB * 2.0 * state.sideC));
            } else if (state.sideA != 0.0 && state.angleB != 0.0 && state.sideB != 0.0) {
                state.angleA = arcSine(state.sideA * sine(state.angleB) / state.sideB);
                derivedFromSine = true;
            } else if (state.sideA != 0.0 && state.angleC != 0.0 && state.sideC != 0.0) {
                state.angleA = arcSine(state.sideA * sine(state.angleC) / state.sideC);
                derivedFromSine = true;
            } else if (state.area > 0.0 && state.sideB != 0.0 && state.sideC != 0.0) {
                state.angleA = arcSine(state.area * 2.0 / (state.sideB * state.sideC));
                derivedFromSine = true;
            } else if (state.heightB > 0.0 && state.sideC != 0.0) {
                state.angleA = arcSine(state.heightB / state.sideC);
                derivedFromSine = true;
            } else if (state.heightC > 0.0 && state.sideB != 0.0) {
                state.angleA = arcSine(state.heightC / state.sideB);
                derivedFromSine = true;
            }

            // Sine-based rules cannot tell an angle from its supplement. When the flag asks for an
            // obtuse angle, a result below π/2 is replaced by π minus it, so 0.5236 (30°) becomes
            // 2.6180 (150°). Angles from the sum or cosine rules are left alone.
            if (derivedFromSine && state.obtuseFlagA == 1.0) {
                if (state.angleA < halfPi) {
                    state.angleA = Math.PI - state.angleA;
                }
            }

            // Any result that is not positive, including NaN (NaN > 0 is false), is reset to 0.0.
            // Later rules then treat angleA as unknown, and the pass does not count it.
            if (state.angleA > 0.0) {
                result.setValue(result.getValue() + 1.0);
            } else {
                state.angleA = 0.0;
            }
        } else if (state.angleA > halfPi) {
            state.obtuseFlagA = 1.0;
        }

        // Same rule chain as angleA with the roles rotated; hc = a·sin B and ha = c·sin B supply
        // the height rules.
        if (state.angleB == 0.0) {
            boolean derivedFromSine = false;
            if (state.angleA != 0.0 && state.angleC != 0.0) {
                state.angleB = Math.PI - state.angleA - state.angleC;
            } else if (state.sideA != 0.0 && state.sideB != 0.0 && state.sideC != 0.0) {
                state.angleB = arcCosine((state.sideA * state.sideA + state.sideC * state.sideC - state.sideB * state.sideB) / (state.sideA * 2.0 * state.sideC));
            } else if (state.sideB != 0.0 && state.angleA != 0.0 && state.sideA != 0.0) {
                state.angleB = arcSine(state.sideB * sine(state.angleA) / state.sideA);
                derivedFromSine = true;
            } else if (state.sideB != 0.0 && state.angleC != 0.0 && state.sideC != 0.0) {
                state.angleB = arcSine(state.sideB * sine(state.angleC) / state.sideC);
                derivedFromSine = true;
            } else if (state.area > 0.0 && state.sideA != 0.0 && state.sideC != 0.0) {
                state.angleB = arcSine(state.area * 2.0 / (state.sideA * state.sideC));
                derivedFromSine = true;
            } else if (state.heightC > 0.0 && state.sideA != 0.0) {
                state.angleB = arcSine(state.heightC / state.sideA);
                derivedFromSine = true;
            } else if (state.heightA > 0.0 && state.sideC != 0.0) {
                state.angleB = arcSine(state.heightA / state.sideC);
                derivedFromSine = true;
            }

            if (derivedFromSine && state.obtuseFlagB == 1.0) {
                if (state.angleB < halfPi) {
                    state.angleB = Math.PI - state.angleB;
                }
            }

            if (state.angleB > 0.0) {
                result.setValue(result.getValue() + 1.0);
            } else {
                state.angleB = 0.0;
            }
        } else if (state.angleB > halfPi) {
            state.obtuseFlagB = 1.0;
        }

        // Same chain for angleC; ha = b·sin C and hb = a·sin C supply the height rules.
        if (state.angleC == 0.0) {
            boolean derivedFromSine = false;
            if (state.angleA != 0.0 && state.angleB != 0.0) {
                state.angleC = Math.PI - state.angleA - state.angleB;
            } else if (state.sideA != 0.0 && state.sideB != 0.0 && state.sideC != 0.0) {
                state.angleC = arcCosine((state.sideA * state.sideA + state.sideB * state.sideB - state.sideC * state.sideC) / (state.sideA * 2.0 * state.sideB));
            } else if (state.sideC != 0.0 && state.angleA != 0.0 && state.sideA != 0.0) {
                state.angleC = arcSine(state.sideC * sine(state.angleA) / state.sideA);
                derivedFromSine = true;
            } else if (state.sideC != 0.0 && state.angleB != 0.0 && state.sideB != 0.0) {
                state.angleC = arcSine(state.sideC * sine(state.angleB) / state.sideB);
                derivedFromSine = true;
            } else if (state.area > 0.0 && state.sideA != 0.0 && state.sideB != 0.0) {
                state.angleC = arcSine(state.area * 2.0 / (state.sideA * state.sideB));
                derivedFromSine = true;
            } else if (state.heightA > 0.0 && state.sideB != 0.0) {
                state.angleC = arcSine(state.heightA / state.sideB);
                derivedFromSine = true;
            } else if (state.heightB > 0.0 && state.sideA != 0.0) {
                state.angleC = arcSine(state.heightB / state.sideA);
                derivedFromSine = true;
            }

            if (derivedFromSine && state.obtuseFlagC == 1.0) {
                if (state.angleC < halfPi) {
                    state.angleC = Math.PI - state.angleC;
                }
            }

            if (state.angleC > 0.0) {
                result.setValue(result.getValue() + 1.0);
            } else {
                state.angleC = 0.0;
            }
        } else if (state.angleC > halfPi) {
            state.obtuseFlagC = 1.0;
        }

        // The first rule whose inputs are known sets sideA. The rules run: law of sines, law of
        // cosines, perimeter, area with an angle or height, medians, inradius with two angles,
        // circumradius with a height, and finally a height over a sine. For b = 4, A = 30° and B =
        // 90° the first rule gives 4 × 0.5 / 1 = 2.
        if (state.sideA == 0.0) {
            if (state.sideB != 0.0 && state.angleA != 0.0 && state.angleB != 0.0) {
                state.sideA = state.sideB * sine(state.angleA) / sine(state.angleB);
            } else if (state.sideC != 0.0 && state.angleA != 0.0 && state.angleC != 0.0) {
                state.sideA = state.sideC * sine(state.angleA) / sine(state.angleC);
            } else if (state.sideB != 0.0 && state.sideC != 0.0 && state.angleA != 0.0) {
                state.sideA = squareRoot(state.sideB * state.sideB + state.sideC * state.sideC - state.sideB * 2.0 * state.sideC * cosine(state.angleA));
            } else if (state.perimeter > state.sideB + state.sideC && state.sideB != 0.0 && state.sideC != 0.0) {
                state.sideA = state.perimeter - state.sideB - state.sideC;
            } else if (state.area > 0.0 && state.sideB != 0.0 && state.angleC != 0.0) {
                state.sideA = state.area * 2.0 / state.sideB / sine(state.angleC);
            } else if (state.area > 0.0 && state.sideC != 0.0 && state.angleB != 0.0) {
                state.sideA = state.area * 2.0 / state.sideC / sine(state.angleB);
            } else if (state.area > 0.0 && state.heightA > 0.0) {
                state.sideA = state.area * 2.0 / state.heightA;
            } else if (state.medianA > 0.0 && state.medianB > 0.0 && state.medianC > 0.0) {
                // Each side is two thirds of √(2m_b² + 2m_c² − m_a²). An equilateral triangle of
                // side 2 has medians √3, giving √(−3 + 6 + 6) × 2/3 = 2.
                state.sideA = squareRoot(-(state.medianA * state.medianA) + state.medianB * 2.0 * state.medianB + state.medianC * 2.0 * state.medianC)
                        * 0.6666666666666666;
            } else if (state.medianA > 0.0 && state.sideB != 0.0 && state.sideC != 0.0) {
                // Solves m_a² = (2b² + 2c² − a²)/4 for a.
                state.sideA = squareRoot((state.sideB * state.sideB + state.sideC * state.sideC) * 2.0 - state.medianA * 4.0 * state.medianA);
            } else if (state.medianB > 0.0 && state.sideB != 0.0 && state.sideC != 0.0) {
                // Solves m_b² = (2a² + 2c² − b²)/4 for a, giving a² = 2m_b² − c² + b²/2.
                state.sideA = squareRoot(state.sideB * state.sideB * 0.5 - state.sideC * state.sideC + state.medianB * 2.0 * state.medianB);
            } else if (state.medianC > 0.0 && state.sideB != 0.0 && state.sideC != 0.0) {
                state.sideA = squareRoot(state.sideC * state.sideC * 0.5 - state.sideB * state.sideB + state.medianC * 2.0 * state.medianC);
            } else if (state.innerRadius > 0.0 && state.angleB != 0.0 && state.angleC != 0.0) {
                // The incircle splits side a into the tangent lengths r/tan(B/2) and r/tan(C/2).
                state.sideA = state.innerRadius / tangent(state.angleB * 0.5) + state.innerRadius / tangent(state.angleC * 0.5);
            } else if (state.radius > 0.0 && state.heightC > 0.0 && state.sideB != 0.0) {
                // Uses h_c = a·sin B and b = 2R·sin B, so a = 2R·h_c/b.
                state.sideA = state.radius * 2.0 * state.heightC / state.sideB;
            } else if (state.radius > 0.0 && state.heightB > 0.0 && state.sideC != 0.0) {
                state.sideA = state.radius * 2.0 * state.heightB / state.sideC;
            } else if (state.angleB != 0.0 && state.heightC > 0.0) {
                state.sideA = state.heightC / sine(state.angleB);
            } else if (state.angleC != 0.0 && state.heightB > 0.0) {
                state.sideA = state.heightB / sine(state.angleC);
            }

            // Accepts only finite positive values; sideA == sideA is false only for NaN. Anything
            // else is reset to 0.0 so the side reads as unknown again.
            if (state.sideA > 0.0 && state.sideA == state.sideA && state.sideA < Double.POSITIVE_INFINITY) {
                result.setValue(result.getValue() + 1.0);
            } else {
                state.sideA = 0.0;
            }
        }

        // Same rule chain as sideA, with the roles rotated to side b.
        if (state.sideB == 0.0) {
            if (state.sideA != 0.0 && state.angleB != 0.0 && state.angleA != 0.0) {
                state.sideB = state.sideA * sine(state.angleB) / sine(state.angleA);
            } else if (state.sideC != 0.0 && state.angleB != 0.0 && state.angleC != 0.0) {
                state.sideB = state.sideC * sine(state.angleB) / sine(state.angleC);
            } else if (state.sideA != 0.0 && state.sideC != 0.0 && state.angleB != 0.0) {
                state.sideB = squareRoot(state.sideA * state.sideA + state.sideC * state.sideC - state.sideA * 2.0 * state.sideC * cosine(state.angleB));
            } else if (state.perimeter > state.sideA + state.sideC && state.sideA != 0.0 && state.sideC != 0.0) {
                state.sideB = state.perimeter - state.sideA - state.sideC;
            } else if (state.area > 0.0 && state.sideA != 0.0 && state.angleC != 0.0) {
                state.sideB = state.area * 2.0 / state.sideA / sine(state.angleC);
            } else if (state.area > 0.0 && state.sideC != 0.0 && state.angleA != 0.0) {
                state.sideB = state.area * 2.0 / state.sideC / sine(state.angleA);
            } else if (state.area > 0.0 && state.heightB > 0.0) {
                state.sideB = state.area * 2.0 / state.heightB;
            } else if (state.medianA > 0.0 && state.medianB > 0.0 && state.medianC > 0.0) {
                state.sideB = squareRoot(-(state.medianB * state.medianB) + state.medianA * 2.0 * state.medianA + state.medianC * 2.0 * state.medianC)
                        * 0.6666666666666666;
            } else if (state.medianB > 0.0 && state.sideA != 0.0 && state.sideC != 0.0) {
                state.sideB = squareRoot((state.sideA * state.sideA + state.sideC * state.sideC) * 2.0 - state.medianB * 4.0 * state.medianB);
            } else if (state.medianA > 0.0 && state.sideA != 0.0 && state.sideC != 0.0) {
                state.sideB = squareRoot(state.sideA * state.sideA * 0.5 - state.sideC * state.sideC + state.medianA * 2.0 * state.medianA);
            } else if (state.medianC > 0.0 && state.sideA != 0.0 && state.sideC != 0.0) {
                state.sideB = squareRoot(state.sideC * state.sideC * 0.5 - state.sideA * state.sideA + state.medianC * 2.0 * state.medianC);
            } else if (state.innerRadius > 0.0 && state.angleA != 0.0 && state.angleC != 0.0) {
                state.sideB = state.innerRadius / tangent(state.angleA * 0.5) + state.innerRadius / tangent(state.angleC * 0.5);
            } else if (state.radius > 0.0 && state.heightC > 0.0 && state.sideA != 0.0) {
                state.sideB = state.radius * 2.0 * state.heightC / state.sideA;
            } else if (state.radius > 0.0 && state.heightA > 0.0 && state.sideC != 0.0) {
                state.sideB = state.radius * 2.0 * state.heightA / state.sideC;
            } else if (state.angleC != 0.0 && state.heightA > 0.0) {
                state.sideB = state.heightA / sine(state.angleC);
            } else if (state.angleA != 0.0 && state.heightC > 0.0) {
                state.sideB = state.heightC / sine(state.angleA);
            }

            if (state.sideB > 0.0 && state.sideB == state.sideB && state.sideB < Double.POSITIVE_INFINITY) {
                result.setValue(result.getValue() + 1.0);
            } else {
                state.sideB = 0.0;
            }
        }

        // Same rule chain, for side c.
        if (state.sideC == 0.0) {
            if (state.sideA != 0.0 && state.angleC != 0.0 && state.angleA != 0.0) {
                state.sideC = state.sideA * sine(state.angleC) / sine(state.angleA);
            } else if (state.sideB != 0.0 && state.angleC != 0.0 && state.angleB != 0.0) {
                state.sideC = state.sideB * sine(state.angleC) / sine(state.angleB);
            } else if (state.sideA != 0.0 && state.sideB != 0.0 && state.angleC != 0.0) {
                state.sideC = squareRoot(state.sideA * state.sideA + state.sideB * state.sideB - state.sideA * 2.0 * state.sideB * cosine(state.angleC));
            } else if (state.perimeter > state.sideA + state.sideB && state.sideA != 0.0 && state.sideB != 0.0) {
                state.sideC = state.perimeter - state.sideA - state.sideB;
            } else if (state.area > 0.0 && state.sideB != 0.0 && state.angleA != 0.0) {
                state.sideC = state.area * 2.0 / state.sideB / sine(state.angleA);
            } else if (state.area > 0.0 && state.sideA != 0.0 && state.angleB != 0.0) {
                state.sideC = state.area * 2.0 / state.sideA / sine(state.angleB);
            } else if (state.area > 0.0 && state.heightC > 0.0) {
                state.sideC = state.area * 2.0 / state.heightC;
            } else if (state.medianA > 0.0 && state.medianB > 0.0 && state.medianC > 0.0) {
                state.sideC = squareRoot(-(state.medianC * state.medianC) + state.medianB * 2.0 * state.medianB + state.medianA * 2.0 * state.medianA)
                        * 0.6666666666666666;
            } else if (state.medianC > 0.0 && state.sideA != 0.0 && state.sideB != 0.0) {
                state.sideC = squareRoot((state.sideB * state.sideB + state.sideA * state.sideA) * 2.0 - state.medianC * 4.0 * state.medianC);
            } else if (state.medianB > 0.0 && state.sideA != 0.0 && state.sideB != 0.0) {
                state.sideC = squareRoot(state.sideB * state.sideB * 0.5 - state.sideA * state.sideA + state.medianB * 2.0 * state.medianB);
            } else if (state.medianA > 0.0 && state.sideA != 0.0 && state.sideB != 0.0) {
                state.sideC = squareRoot(state.sideA * state.sideA * 0.5 - state.sideB * state.sideB + state.medianA * 2.0 * state.medianA);
            } else if (state.innerRadius > 0.0 && state.angleA != 0.0 && state.angleB != 0.0) {
                state.sideC = state.innerRadius / tangent(state.angleA * 0.5) + state.innerRadius / tangent(state.angleB * 0.5);
            } else if (state.radius > 0.0 && state.heightA > 0.0 && state.sideB != 0.0) {
                state.sideC = state.radius * 2.0 * state.heightA / state.sideB;
            } else if (state.radius > 0.0 && state.heightB > 0.0 && state.sideA != 0.0) {
                state.sideC = state.radius * 2.0 * state.heightB / state.sideA;
            } else if (state.angleA != 0.0 && state.heightB > 0.0) {
                state.sideC = state.heightB / sine(state.angleA);
            } else if (state.angleB != 0.0 && state.heightA > 0.0) {
                state.sideC = state.heightA / sine(state.angleB);
            }

            if (state.sideC > 0.0 && state.sideC == state.sideC && state.sideC < Double.POSITIVE_INFINITY) {
                result.setValue(result.getValue() + 1.0);
            } else {
                state.sideC = 0.0;
            }
        }

        // Heights use <= 0.0, so a negative entry is also treated as unknown. The first rule is
        // h_a = 2S/a; the second inverts 1/r = 1/h_a + 1/h_b + 1/h_c. For sides 3, 4 and 5 with
        // area 6, h_a = 12/3 = 4.
        if (state.heightA <= 0.0) {
            if (state.area > 0.0 && state.sideA != 0.0) {
                state.heightA = state.area * 2.0 / state.sideA;
            } else if (state.innerRadius > 0.0 && state.heightB > 0.0 && state.heightC > 0.0) {
                state.heightA = state.innerRadius * state.heightB * state.heightC
                        / (state.heightB * state.heightC - state.heightB * state.innerRadius - state.innerRadius * state.heightC);
            }
            if (state.heightA > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.heightB <= 0.0) {
            if (state.area > 0.0 && state.sideB != 0.0) {
                state.heightB = state.area * 2.0 / state.sideB;
            } else if (state.innerRadius > 0.0 && state.heightA > 0.0 && state.heightC > 0.0) {
                state.heightB = state.innerRadius * state.heightA * state.heightC
                        / (state.heightA * state.heightC - state.heightA * state.innerRadius - state.innerRadius * state.heightC);
            }
            if (state.heightB > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.heightC <= 0.0) {
            if (state.area > 0.0 && state.sideC != 0.0) {
                state.heightC = state.area * 2.0 / state.sideC;
            } else if (state.innerRadius > 0.0 && state.heightA > 0.0 && state.heightB > 0.0) {
                state.heightC = state.innerRadius * state.heightA * state.heightB
                        / (state.heightA * state.heightB - state.heightA * state.innerRadius - state.innerRadius * state.heightB);
            }
            if (state.heightC > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }

        // P = a + b + c, or P = 2S/r from S = r·P/2; for sides 3, 4 and 5 this is 12.
        if (state.perimeter <= 0.0) {
            if (state.sideA != 0.0 && state.sideB != 0.0 && state.sideC != 0.0) {
                state.perimeter = state.sideA + state.sideB + state.sideC;
            } else if (state.area > 0.0 && state.innerRadius > 0.0) {
                state.perimeter = state.area * 2.0 / state.innerRadius;
            }
            if (state.perimeter > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }

        // Heron's formula comes first: sides 3, 4 and 5 give s = 6 and √(3·6·2·1) = 6. The later
        // rules use, in turn: two sides with the included angle, a side with its height, all three
        // heights, two heights with an angle, the three medians (4/3 of the median triangle's
        // area), and finally r·P/2.
        if (state.area <= 0.0) {
            if (state.sideA != 0.0 && state.sideB != 0.0 && state.sideC != 0.0) {
                double semiPerimeter = (state.sideA + state.sideB + state.sideC) * 0.5;
                state.area = squareRoot((semiPerimeter - state.sideA) * semiPerimeter * (semiPerimeter - state.sideB) * (semiPerimeter - state.sideC));
            } else if (state.sideA != 0.0 && state.sideB != 0.0 && state.angleC != 0.0) {
                state.area = state.sideA * 0.5 * state.sideB * sine(state.angleC);
            } else if (state.sideB != 0.0 && state.sideC != 0.0 && state.angleA != 0.0) {
                state.area = state.sideB * 0.5 * state.sideC * sine(state.angleA);
            } else if (state.sideA != 0.0 && state.sideC != 0.0 && state.angleB != 0.0) {
                state.area = state.sideA * 0.5 * state.sideC * sine(state.angleB);
            } else if (state.sideA != 0.0 && state.heightA > 0.0) {
                state.area = state.sideA * 0.5 * state.heightA;
            } else if (state.sideB != 0.0 && state.heightB > 0.0) {
                state.area = state.sideB * 0.5 * state.heightB;
            } else if (state.sideC != 0.0 && state.heightC > 0.0) {
                state.area = state.sideC * 0.5 * state.heightC;
            } else if (state.heightA > 0.0 && state.heightB > 0.0 && state.heightC > 0.0) {
                // Heron applied to the reciprocals of the heights: with H as their half-sum, S =
                // 1/(4√(H(H − 1/h_a)(H − 1/h_b)(H − 1/h_c))).
                double halfSum = (1.0 / state.heightA + 1.0 / state.heightB + 1.0 / state.heightC) * 0.5;
                state.area = 0.25 / squareRoot((halfSum - 1.0 / state.heightA) * halfSum * (halfSum - 1.0 / state.heightB)
                        * (halfSum - 1.0 / state.heightC));
            } else if (state.heightA > 0.0 && state.heightB > 0.0 && state.angleC != 0.0) {
                // h_a = b·sin C and h_b = a·sin C give h_a·h_b = 2S·sin C.
                state.area = state.heightA * state.heightB / (sine(state.angleC) * 2.0);
            } else if (state.heightB > 0.0 && state.heightC > 0.0 && state.angleA != 0.0) {
                state.area = state.heightB * state.heightC / (sine(state.angleA) * 2.0);
            } else if (state.heightA > 0.0 && state.heightC > 0.0 && state.angleB != 0.0) {
                state.area = state.heightA * state.heightC / (sine(state.angleB) * 2.0);
            } else if (state.medianA != 0.0 && state.medianB != 0.0 && state.medianC != 0.0) {
                double halfSum = (state.medianA + state.medianB + state.medianC) * 0.5;
                state.area = squareRoot((halfSum - state.medianA) * halfSum * (halfSum - state.medianB) * (halfSum - state.medianC))
                        * 1.3333333333333333;
            } else if (state.innerRadius > 0.0 && state.perimeter > 0.0) {
                state.area = state.innerRadius * state.perimeter * 0.5;
            }
            if (state.area > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }

        // m_a = ½√(2b² + 2c² − a²); for sides 3, 4 and 5 this is ½√73 ≈ 4.272. Medians are derived
        // only once all three sides are known.
        if (state.medianA <= 0.0) {
            if (state.sideA != 0.0 && state.sideB != 0.0 && state.sideC != 0.0) {
                state.medianA = squareRoot(state.sideB * 2.0 * state.sideB + state.sideC * 2.0 * state.sideC - state.sideA * state.sideA) * 0.5;
            }
            if (state.medianA > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.medianB <= 0.0) {
            if (state.sideA != 0.0 && state.sideB != 0.0 && state.sideC != 0.0) {
                state.medianB = squareRoot(state.sideA * 2.0 * state.sideA + state.sideC * 2.0 * state.sideC - state.sideB * state.sideB) * 0.5;
            }
            if (state.medianB > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.medianC <= 0.0) {
            if (state.sideA != 0.0 && state.sideB != 0.0 && state.sideC != 0.0) {
                state.medianC = squareRoot(state.sideA * 2.0 * state.sideA + state.sideB * 2.0 * state.sideB - state.sideC * state.sideC) * 0.5;
            }
            if (state.medianC > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }

        // Bisector length 2bc/(b + c)·cos(A/2); for b = c = 1 and A = 60° it is 1 × cos 30° ≈
        // 0.866.
        if (state.bisectorA <= 0.0) {
            if (state.sideB != 0.0 && state.sideC != 0.0 && state.angleA != 0.0) {
                state.bisectorA = state.sideB * 2.0 * state.sideC / (state.sideB + state.sideC) * cosine(state.angleA * 0.5);
            }
            if (state.bisectorA > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.bisectorB <= 0.0) {
            if (state.sideA != 0.0 && state.sideC != 0.0 && state.angleB != 0.0) {
                state.bisectorB = state.sideA * 2.0 * state.sideC / (state.sideA + state.sideC) * cosine(state.angleB * 0.5);
            }
            if (state.bisectorB > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.bisectorC <= 0.0) {
            if (state.sideA != 0.0 && state.sideB != 0.0 && state.angleC != 0.0) {
                state.bisectorC = state.sideA * 2.0 * state.sideB / (state.sideA + state.sideB) * cosine(state.angleC * 0.5);
            }
            if (state.bisectorC > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }

        // Inradius as area over semiperimeter (sides 3, 4 and 5 give 6/6 = 1), else S/(P/2), else
        // R(cos A + cos B + cos C − 1) when the circumradius and all angles are known.
        if (state.innerRadius <= 0.0) {
            if (state.sideA != 0.0 && state.sideB != 0.0 && state.sideC != 0.0) {
                double semiPerimeter = (state.sideA + state.sideB + state.sideC) * 0.5;
                state.innerRadius = squareRoot((semiPerimeter - state.sideA) * semiPerimeter * (semiPerimeter - state.sideB) * (semiPerimeter - state.sideC)) / semiPerimeter;
            } else if (state.perimeter > 0.0 && state.area > 0.0) {
                state.innerRadius = state.area / (state.perimeter * 0.5);
            } else if (state.radius > 0.0) {
                if (state.angleA != 0.0 && state.angleB != 0.0 && state.angleC != 0.0) {
                    state.innerRadius = (cosine(state.angleA) + cosine(state.angleB) + cosine(state.angleC) - 1.0) * state.radius;
                }
            }
            if (state.innerRadius > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }

        // Circumradius abc/(4S), with S from Heron; sides 3, 4 and 5 give 60/24 = 2.5. Otherwise
        // the inradius relation above is inverted.
        if (state.radius <= 0.0) {
            if (state.sideA != 0.0 && state.sideB != 0.0 && state.sideC != 0.0) {
                double semiPerimeter = (state.sideA + state.sideB + state.sideC) * 0.5;
                double heron = squareRoot((semiPerimeter - state.sideA) * semiPerimeter * (semiPerimeter - state.sideB) * (semiPerimeter - state.sideC));
                state.radius = state.sideA * state.sideB * state.sideC / (heron * 4.0);
            } else if (state.innerRadius > 0.0) {
                if (state.angleA != 0.0 && state.angleB != 0.0 && state.angleC != 0.0) {
                    state.radius = state.innerRadius / (cosine(state.angleA) + cosine(state.angleB) + cosine(state.angleC) - 1.0);
                }
            }
            if (state.radius > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }

        // Last resort when R, r, area and perimeter are known but at most one side is: the sides
        // are found as a cubic's roots. The iterations < 50 gate is what the 50 + i counts in
        // differsFromSolutionAt rely on to avoid recursion. For sides 3, 4 and 5 (s = 6, r = 1, R
        // = 2.5) the cubic is x³ − 12x² + 47x − 60 = (x − 3)(x − 4)(x − 5).
        if (state.radius > 0.0 && state.innerRadius > 0.0 && state.area > 0.0 && state.perimeter > 0.0
                && (state.sideA != 0.0 ? 1 : 0) + (state.sideB != 0.0 ? 1 : 0) + (state.sideC != 0.0 ? 1 : 0) <= 1
                && iterations < 50) {
            // The sides are the roots of x^3 - 2s x^2 + (r^2 + s^2 + 4rR) x - 4rsR, s being the semiperimeter.
            MutableDouble firstRoot = new MutableDouble(0.0);
            MutableDouble secondRoot = new MutableDouble(0.0);
            MutableDouble thirdRoot = new MutableDouble(0.0);
            MutableDouble firstImaginary = new MutableDouble(0.0);
            MutableDouble secondImaginary = new MutableDouble(0.0);
            double semiPerimeter = state.perimeter / 2.0;
            double inner = state.innerRadius;
            double outer = state.radius;
            int rootCount = ConicSolver.solveCubic(1.0, semiPerimeter * -2.0,
                    inner * inner + (semiPerimeter * semiPerimeter + 4.0 * inner * outer),
                    -4.0 * inner * semiPerimeter * outer, firstRoot, secondRoot, firstImaginary, thirdRoot, secondImaginary);
            // The roots are listed third, second, first, and the permutations index into this
            // array.
            double[] roots = {thirdRoot.value, secondRoot.value, firstRoot.value};
            // Only real roots are used. A zero root count, or a nonzero value in either imaginary
            // holder, skips the candidate search entirely.
            if (rootCount != 0 && firstImaginary.value == 0.0 && secondImaginary.value == 0.0) {
                // Each permutation becomes a fresh candidate with only its three sides set, which
                // differsFromSolution solves fully and checks against everything known. The first
                // candidate that agrees is merged in and the pass returns at once. If none agrees,
                // the pass returns what it had counted.
                for (int i = 0; i < 6; i++) {
                    GeoState candidate = new GeoState();
                    candidate.sideA = roots[permutations[i][0]];
                    candidate.sideB = roots[permutations[i][1]];
                    candidate.sideC = roots[permutations[i][2]];
                    if (!differsFromSolution(state, candidate)) {
                        // mergeFrom overwrites known fields with the candidate's solved values and
                        // adds only the newly filled ones to the count; the candidate's obtuse
                        // flags replace this state's.
                        result.setValue(result.getValue() + state.mergeFrom(candidate));
                        return result;
                    }
                }
                return result;
            }
        }

        return result;
    }

    /**
     * Solves for missing values in a circle.
     */
    public static RealResult solveCircle(GeoState state, int iterations) {

        // The radius comes from the area as √(S/π), else from the perimeter as P/(2π); the
        // perimeter 2πr and area πr² then follow. Because the area rule runs first, when both area
        // and perimeter are given the radius comes from the area and the given perimeter is kept
        // as is. A radius of 2 gives P ≈ 12.566 and S ≈ 12.566.
        MutableRealResult result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        if ((double)iterations >= 100.0) {
            return result;
        }
        if ((state.radius < 0.0) || (state.perimeter < 0.0) || (state.area < 0.0)) {
            return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        }
        if ((state.radius == 0.0) && (state.area > 0.0)) {
            double x = state.area / Math.PI;
            state.radius = squareRoot(x);
            result.setValue(result.getValue() + 1.0);
        }
        if ((state.radius == 0.0) && (state.perimeter > 0.0)) {
            state.radius = state.perimeter / 2.0 / Math.PI;
            result.setValue(result.getValue() + 1.0);
        }
        if ((state.perimeter == 0.0) && (state.radius != 0.0)) {
            state.perimeter = state.radius * 6.283185307179586;
            result.setValue(result.getValue() + 1.0);
        }
        if ((state.area == 0.0) && (state.radius != 0.0)) {
            state.area = Math.PI * state.radius * state.radius;
            result.setValue(result.getValue() + 1.0);
        }

        return result;
    }

    /**
     * Solves for missing values in an ellipse.
     */
    public static RealResult solveEllipse(GeoState state, int iterations) {

        // The sideA rules are independent ifs, not else-ifs, so a later applicable rule overwrites
        // an earlier one: the focal rule, then S/(πb), then the numeric perimeter solve. With b =
        // 3 and c = 4 (c positive, so a is the major axis) the focal rule gives a = √(9 + 16) = 5.
        MutableRealResult result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        if ((double)iterations >= 100.0) {
            return result;
        }
        if ((state.sideA < 0.0) || (state.sideB < 0.0) || (state.perimeter < 0.0) || (state.area < 0.0)) {
            return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        }
        if (state.sideA == 0.0) {
            if ((state.sideB > 0.0) && (state.sideC != 0.0)) {
                // A negative focal distance marks b as the major semi-axis, so a = √(b² − c²); b =
                // 5 and c = −4 give a = 3.
                if (state.sideC < 0.0) {
                    double x = state.sideB * state.sideB - state.sideC * state.sideC;
                    x = Math.abs(x);
                    state.sideA = squareRoot(x);
                } else {
                    double x = state.sideB * state.sideB + state.sideC * state.sideC;
                    x = Math.abs(x);
                    state.sideA = squareRoot(x);
                }
            }
            if ((state.area > 0.0) && (state.sideB > 0.0)) {
                state.sideA = state.area / Math.PI / state.sideB;
            }
            if ((state.perimeter > 0.0) && (state.sideB > 0.0)) {
                // The root search uses ellipseSolverB over guesses from 1e-300 to 1e300. The
                // progress result is replaced by the search's result, so its error condition
                // becomes this pass's error condition. On success its value, the found a, becomes
                // the progress value that the +1 below adds to.
                MutableRealResult mutableValue = new MutableRealResult(NumericSolver.findExtremum(MCGeoFunction.ellipseSolverB, state, "", 0.0, 1e-300, 1E300));
                result = mutableValue;
                if (result.getErrorCondition() == CUtility.ErrorCondition.TI_SUCCESS) {
                    state.sideA = result.getValue();
                }
            }
            if (state.sideA > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }

        if (state.sideB == 0.0) {
            if ((state.sideA > 0.0) && (state.sideC != 0.0)) {
                // The sign test here is the reverse of the sideA case: a non-negative focal
                // distance means a is major and b = √(a² − c²). a = 5 and c = 4 give b = 3.
                if (state.sideC >= 0.0) {
                    double x = state.sideA * state.sideA - state.sideC * state.sideC;
                    x = Math.abs(x);
                    state.sideB = squareRoot(x);
                } else {
                    double x = state.sideA * state.sideA + state.sideC * state.sideC;
                    x = Math.abs(x);
                    state.sideB = squareRoot(x);
                }
            }
            if ((state.area > 0.0) && (state.sideA > 0.0)) {
                state.sideB = state.area / Math.PI / state.sideA;
            }
            if ((state.perimeter > 0.0) && (state.sideA > 0.0)) {
                // Same replacement of the progress result as for sideA, using ellipseSolverA with
                // a known.
                MutableRealResult mutableValue = new MutableRealResult(NumericSolver.findExtremum(MCGeoFunction.ellipseSolverA, state, "", 0.0, 1e-300, 1E300));
                result = mutableValue;
                if (result.getErrorCondition() == CUtility.ErrorCondition.TI_SUCCESS) {
                    state.sideB = result.getValue();
                }
            }
            if (state.sideB > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }

        // Signed focal distance: a = 5, b = 3 gives 4, and a = 3, b = 5 gives −4, which the focal
        // rules above read back as meaning b is major.
        if (state.sideC == 0.0) {
            if ((state.sideA > 0.0) && (state.sideB > 0.0)) {
                state.sideC = state.sideA * state.sideA - state.sideB * state.sideB;
                if (state.sideC < 0.0) {
                    state.sideC = -squareRoot(-state.sideC);
                } else {
                    state.sideC = squareRoot(state.sideC);
                }
                result.setValue(result.getValue() + 1.0);
            }
        }

        if (state.perimeter == 0.0) {
            if ((state.sideA != 0.0) && (state.sideB != 0.0)) {
                // Perimeter series in h = ((a - b) / (a + b))^2
                double x = Math.abs(state.sideA - state.sideB);
                x *= x;
                double n1 = state.sideA + state.sideB;
                double d = n1 * n1;
                x /= d;
                d = x;
                // The sum starts at 1 + h/4 and adds the square of ellipseSeriesTerm(n) times hⁿ
                // for n = 2 up to 119, stopping early if a term turns NaN or infinite. The
                // perimeter is π(a + b) times the sum. For a circle, a = b gives h = 0, a sum of 1
                // and P = 2πa.
                double n = 2.0;
                double s = 0.25 * d + 1.0;
                for (;;) {
                    if (n >= 120.0) {
                        break;
                    }
                    double c = ellipseSeriesTerm(n);
                    // x holds hⁿ: it starts at h and gains one factor of h per term, so the first
                    // added term uses h².
                    x *= d;
                    double t = c * c * x;
                    if ((t != t) || (Math.abs(t) >= Double.POSITIVE_INFINITY)) {
                        break;
                    }
                    s += t;
                    n += 1.0;
                }
                x = s * Math.PI * (state.sideA + state.sideB);
                state.perimeter = x;
                result.setValue(result.getValue() + 1.0);
            }
        }

        if (state.area == 0.0) {
            if ((state.sideA != 0.0) && (state.sideB != 0.0)) {
                state.area = Math.PI * state.sideA * state.sideB;
                result.setValue(result.getValue() + 1.0);
            }
        }

        return result;
    }

    /**
     * The MathFunctions helpers return a result with an error condition. These wrappers drop it
     * and return only the value, so callers judge success by the value itself through positivity,
     * NaN and infinity tests.
     */
    public static double arcCosine(double x) {
        RealResult result = MathFunctions.arcCosine(x);
        return result.getValue();
    }

    public static double arcSine(double x) {
        return MathFunctions.arcSine(x).getValue();
    }

    /**
     * Coefficient C(2n, n)/((1 − 2n)(−4)ⁿ), whose square weights hⁿ. n = 1 gives 2/(−1)/(−4) =
     * 0.5, squared 0.25, matching the h/4 the sum starts with; n = 2 gives 6/(−3)/16 = −0.125,
     * squared 1/64.
     */
    private static double ellipseSeriesTerm(double n) {
        double n4 = 2.0 * n;
        double n2 = ProbabilityFunctions.combination(n4, n).getValue();
        double h1 = 1.0 - n4;
        double d = Math.pow(-4.0, n);
        return (n2 / h1) / d;
    }

    public static double cosine(double x) {
        double t = MathFunctions.cosine(x).getValue();
        return t;
    }

    public static double sine(double x) {
        double t = MathFunctions.sine(x).getValue();
        return t;
    }

    public static double squareRoot(double x) {
        double result = MathFunctions.squareRootReal(x).getValue();
        return result;
    }

    public static double tangent(double x) {
        return MathFunctions.tangent(x).getValue();
    }

    /**
     * Reads the circle inputs into the state.
     */
    public static MCObject setCircleInputs(GeoState state, ArrayList<MCObject> inputs, MCObject.ModeSettings settings, Object context) {
        // Arguments are positional: radius, perimeter, area. At least two are required, and a
        // missing third reads as 0.0, meaning unknown. A non-real argument makes readNumber throw,
        // which becomes a data-type error.
        if (inputs.size() < 2) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
        try
        {
            state.radius = readNumber(inputs, 0);
            state.perimeter = readNumber(inputs, 1);
            state.area = readNumber(inputs, 2);
            return null;
        }
        catch (NullPointerException e)
        {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
    }

    /**
     * Reads the ellipse inputs into the state.
     */
    public static MCObject setEllipseInputs(GeoState state, ArrayList<MCObject> inputs, MCObject.ModeSettings settings, Object context) {
        // Positions: a, b, c (the signed focal distance), perimeter, area; positions past the end
        // of the list read as 0.0.
        if (inputs.size() < 2) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
        try
        {
            state.sideA = readNumber(inputs, 0);
            state.sideB = readNumber(inputs, 1);
            state.sideC = readNumber(inputs, 2);
            state.perimeter = readNumber(inputs, 3);
            state.area = readNumber(inputs, 4);
            return null;
        }
        catch (NullPointerException e)
        {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
    }

    /**
     * Reads the parallelogram inputs into the state.
     */
    public static MCObject setParallelogramInputs(GeoState state, ArrayList<MCObject> inputs, MCObject.ModeSettings settings, Object context) {
        // The angles at positions 2 and 3 are read in the user's angle unit; makeParallelogram
        // converts them. Positions past the end read as 0.0.
        if (inputs.size() < 2) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
        try
        {
            state.sideA = readNumber(inputs, 0);
            state.sideB = readNumber(inputs, 1);
            state.angleA = readNumber(inputs, 2);
            state.angleB = readNumber(inputs, 3);
            state.diagonalOne = readNumber(inputs, 4);
            state.diagonalTwo = readNumber(inputs, 5);
            state.heightA = readNumber(inputs, 6);
            state.heightB = readNumber(inputs, 7);
            state.perimeter = readNumber(inputs, 8);
            state.area = readNumber(inputs, 9);
            return null;
        }
        catch (NullPointerException e)
        {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
    }

    /**
     * Reads the rectangle inputs into the state.
     */
    public static MCObject setRectangleInputs(GeoState state, ArrayList<MCObject> inputs, MCObject.ModeSettings settings, Object context) {
        // The radius at position 5 is the circumradius, which the solver ties to half the
        // diagonal.
        if (inputs.size() < 2) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
        try
        {
            state.sideA = readNumber(inputs, 0);
            state.sideB = readNumber(inputs, 1);
            state.diagonal = readNumber(inputs, 2);
            state.perimeter = readNumber(inputs, 3);
            state.area = readNumber(inputs, 4);
            state.radius = readNumber(inputs, 5);
            return null;
        }
        catch (NullPointerException e)
        {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
    }

    /**
     * Reads the ring inputs into the state.
     */
    public static MCObject setRingInputs(GeoState state, ArrayList<MCObject> inputs, MCObject.ModeSettings settings, Object context) {
        // The outer radius comes first, then the inner radius; solveRing rejects an outer radius
        // smaller than the inner one.
        if (inputs.size() < 2) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
        try
        {
            state.radius = readNumber(inputs, 0);
            state.innerRadius = readNumber(inputs, 1);
            state.perimeter = readNumber(inputs, 2);
            state.area = readNumber(inputs, 3);
            return null;
        }
        catch (NullPointerException e)
        {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
    }

    /**
     * Reads the sector circle inputs into the state.
     */
    public static MCObject setSectorCircleInputs(GeoState state, ArrayList<MCObject> inputs, MCObject.ModeSettings settings, Object context) {
        // sectorAngle at position 1 stays in the user's unit until makeSectorCircle converts it.
        if (inputs.size() < 2) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
        try
        {
            state.radius = readNumber(inputs, 0);
            state.sectorAngle = readNumber(inputs, 1);
            state.arcLength = readNumber(inputs, 2);
            state.chordLength = readNumber(inputs, 3);
            state.segmentArea = readNumber(inputs, 4);
            state.perimeter = readNumber(inputs, 5);
            state.area = readNumber(inputs, 6);
            return null;
        }
        catch (NullPointerException e)
        {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
    }

    /**
     * Reads the sector ellipse inputs into the state.
     */
    public static MCObject setSectorEllipseInputs(GeoState state, ArrayList<MCObject> inputs, MCObject.ModeSettings settings, Object context) {
        // The two sector angles at positions 3 and 4 are read as given, leaving unit conversion to
        // makeSectorEllipse.
        if (inputs.size() < 2) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
        try
        {
            state.sideA = readNumber(inputs, 0);
            state.sideB = readNumber(inputs, 1);
            state.sideC = readNumber(inputs, 2);
            state.sectorAngle = readNumber(inputs, 3);
            state.sectorAngleEnd = readNumber(inputs, 4);
            state.area = readNumber(inputs, 5);
            return null;
        }
        catch (NullPointerException e)
        {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
    }

    /**
     * Reads the square inputs into the state.
     */
    public static MCObject setSquareInputs(GeoState state, ArrayList<MCObject> inputs, MCObject.ModeSettings settings, Object context) {
        // Both r (inradius, position 4) and R (circumradius, position 5) are accepted as inputs.
        if (inputs.size() < 2) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
        try
        {
            state.sideA = readNumber(inputs, 0);
            state.diagonal = readNumber(inputs, 1);
            state.perimeter = readNumber(inputs, 2);
            state.area = readNumber(inputs, 3);
            state.innerRadius = readNumber(inputs, 4);
            state.radius = readNumber(inputs, 5);
            return null;
        }
        catch (NullPointerException e)
        {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
    }

    /**
     * Reads the trapezoid inputs into the state.
     */
    public static MCObject setTrapezoidInputs(GeoState state, ArrayList<MCObject> inputs, MCObject.ModeSettings settings, Object context) {
        // Four positions: the two parallel sides, the height, the area.
        if (inputs.size() < 2) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
        try
        {
            state.sideA = readNumber(inputs, 0);
            state.sideB = readNumber(inputs, 1);
            state.height = readNumber(inputs, 2);
            state.area = readNumber(inputs, 3);
            return null;
        }
        catch (NullPointerException e)
        {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
    }

    /**
     * Reads the triangle inputs into the state.
     */
    public static MCObject setTriangleInputs(GeoState state, ArrayList<MCObject> inputs, MCObject.ModeSettings settings, Object context) {
        // Up to 22 positional values: three angles, three sides, three heights, perimeter, area,
        // three medians, three bisectors, inradius, circumradius and three obtuse flags. Any list
        // of two or more is accepted, and missing trailing positions read as 0.0.
        if (inputs.size() < 2) {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
        try
        {
            state.angleA = readNumber(inputs, 0);
            state.angleB = readNumber(inputs, 1);
            state.angleC = readNumber(inputs, 2);
            state.sideA = readNumber(inputs, 3);
            state.sideB = readNumber(inputs, 4);
            state.sideC = readNumber(inputs, 5);
            state.heightA = readNumber(inputs, 6);
            state.heightB = readNumber(inputs, 7);
            state.heightC = readNumber(inputs, 8);
            state.perimeter = readNumber(inputs, 9);
            state.area = readNumber(inputs, 10);
            state.medianA = readNumber(inputs, 11);
            state.medianB = readNumber(inputs, 12);
            state.medianC = readNumber(inputs, 13);
            state.bisectorA = readNumber(inputs, 14);
            state.bisectorB = readNumber(inputs, 15);
            state.bisectorC = readNumber(inputs, 16);
            state.innerRadius = readNumber(inputs, 17);
            state.radius = readNumber(inputs, 18);
            state.obtuseFlagA = readNumber(inputs, 19);
            state.obtuseFlagB = readNumber(inputs, 20);
            state.obtuseFlagC = readNumber(inputs, 21);
            return null;
        }
        catch (NullPointerException e)
        {
            return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
    }

    /**
     * Solves for the input values for parallelograms.
     */
    public static RealResult solveParallelogram(GeoState state, int iterations) {

        // The checks run before any filling: non-negative inputs, angles summing to π within
        // 1e-12, and 2(a + b) equal to a given perimeter within an absolute 1e-12. So a = 3, b = 4
        // with P = 14 passes, while P = 15 is invalid. Filling then goes through angles, sides,
        // diagonals, heights, perimeter and area.
        MutableRealResult result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        if ((double)iterations >= 100.0) {
            return result;
        }
        if ((state.angleA < 0.0) || (state.angleB < 0.0)) {
            return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        }
        if ((state.angleA > 0.0) && (state.angleB > 0.0)) {
            double x = Math.abs(state.angleA + state.angleB - Math.PI);
            if (x > 1.0E-12) {
                return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_INVALID);
            }
        }
        if ((state.diagonalOne < 0.0) || (state.diagonalTwo < 0.0)) {
            return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        }
        if ((state.sideA < 0.0) || (state.sideB < 0.0) || (state.perimeter < 0.0) || (state.area < 0.0) || (state.radius < 0.0) || (state.innerRadius < 0.0)) {
            return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        }
        if ((state.sideA > 0.0) && (state.sideB > 0.0) && (state.perimeter > 0.0)) {
            double x = Math.abs((state.sideA + state.sideB) * 2.0 - state.perimeter);
            if (x > 1.0E-12) {
                return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_INVALID);
            }
        }
        // Adjacent angles are supplementary, so either known angle gives the other: A = π/3 gives
        // B = 2π/3.
        if (state.angleA == 0.0) {
            if (state.angleB > 0.0) {
                state.angleA = Math.PI - state.angleB;
            }
            if (state.angleA > 0.0) {
                result.setValue(result.getValue() + 1.0);
            } else {
                state.angleA = 0.0;
            }
        }
        if (state.angleB == 0.0) {
            if (state.angleA > 0.0) {
                state.angleB = Math.PI - state.angleA;
            }
            if (state.angleB > 0.0) {
                result.setValue(result.getValue() + 1.0);
            } else {
                state.angleB = 0.0;
            }
        }

        // Side a comes from P/2 − b, from the area over its height (S = a·h_a), or from S =
        // a·b·sin A; a non-positive result is reset to 0.0.
        if (state.sideA == 0.0) {
            if (state.sideB > 0.0 && state.perimeter > 0.0) {
                double x = 0.5 * state.perimeter - state.sideB;
                state.sideA = x;
            } else if (state.area > 0.0 && state.heightA > 0.0) {
                double x = state.area / state.heightA;
                state.sideA = x;
            } else if (state.area > 0.0 && state.sideB > 0.0 && state.angleA > 0.0) {
                double x = (state.area / state.sideB) / sine(state.angleA);
                state.sideA = x;
            }
            if (state.sideA > 0.0) {
                result.setValue(result.getValue() + 1.0);
            } else {
                state.sideA = 0.0;
            }
        }
        if (state.sideB == 0.0) {
            if (state.sideA > 0.0 && state.perimeter > 0.0) {
                double x = 0.5 * state.perimeter - state.sideA;
                state.sideB = x;
            } else if (state.area > 0.0 && state.heightB > 0.0) {
                double x = state.area / state.heightB;
                state.sideB = x;
            } else if (state.area > 0.0 && state.sideB > 0.0 && state.angleA > 0.0) {
                double x = (state.area / state.sideA) / sine(state.angleB);
                state.sideB = x;
            }
            if (state.sideB > 0.0) {
                result.setValue(result.getValue() + 1.0);
            } else {
                state.sideB = 0.0;
            }
        }
        // Law of cosines across angle A: d1² = a² + b² − 2ab·cos A. Using angle B flips the sign
        // because cos B = −cos A, and the last rule uses d1² + d2² = 2(a² + b²). With a = 3, b = 4
        // and A = π/2 both diagonals are 5.
        if (state.diagonalOne <= 0.0) {
            if (state.sideA > 0.0 && state.sideB > 0.0 && state.angleA > 0.0) {
                double x = state.sideA * state.sideA;
                x = x + state.sideB * state.sideB - (2.0 * state.sideA) * state.sideB * cosine(state.angleA);
                x = squareRoot(x);
                state.diagonalOne = x;
            } else if (state.sideA > 0.0 && state.sideB > 0.0 && state.angleB > 0.0) {
                double x = state.sideA * state.sideA;
                x = x + state.sideB * state.sideB + (2.0 * state.sideA) * state.sideB * cosine(state.angleB);
                x = squareRoot(x);
                state.diagonalOne = x;
            } else if (state.sideA > 0.0 && state.sideB > 0.0 && state.diagonalTwo > 0.0) {
                double x = state.sideA * state.sideA;
                x += state.sideB * state.sideB;
                x = 2.0 * x - state.diagonalTwo * state.diagonalTwo;
                x = squareRoot(x);
                state.diagonalOne = x;
            }
            if ((state.diagonalOne == state.diagonalOne) && (state.diagonalOne > 0.0)) {
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.diagonalTwo <= 0.0) {
            if (state.sideA > 0.0 && state.sideB > 0.0 && state.angleA > 0.0) {
                double x = state.sideA * state.sideA;
                x = x + state.sideB * state.sideB + (2.0 * state.sideA) * state.sideB * cosine(state.angleA);
                x = squareRoot(x);
                state.diagonalTwo = x;
            } else if (state.sideA > 0.0 && state.sideB > 0.0 && state.angleB > 0.0) {
                double x = state.sideA * state.sideA;
                x = x + state.sideB * state.sideB - (2.0 * state.sideA) * state.sideB * cosine(state.angleB);
                x = squareRoot(x);
                state.diagonalTwo = x;
            } else if (state.sideA > 0.0 && state.sideB > 0.0 && state.diagonalOne > 0.0) {
                double x = state.sideA * state.sideA;
                x += state.sideB * state.sideB;
                x = 2.0 * x - state.diagonalOne * state.diagonalOne;
                x = squareRoot(x);
                state.diagonalTwo = x;
            }
            if ((state.diagonalTwo == state.diagonalTwo) && (state.diagonalTwo > 0.0)) {
                result.setValue(result.getValue() + 1.0);
            }
        }
        // h_a is the height onto side a, equal to b·sin A; h_b = a·sin A uses the same angle
        // because sin B = sin A. With a = 3, b = 4 and A = π/6, h_a = 2 and h_b = 1.5.
        if (state.heightA <= 0.0) {
            if ((state.sideB != 0.0) && (state.angleA > 0.0)) {
                state.heightA = state.sideB * sine(state.angleA);
            }
            if (state.heightA > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.heightB <= 0.0) {
            if ((state.sideA != 0.0) && (state.angleA > 0.0)) {
                state.heightB = state.sideA * sine(state.angleA);
            }
            if (state.heightB > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.perimeter == 0.0) {
            if ((state.sideA > 0.0) && (state.sideB > 0.0)) {
                double x = (state.sideA + state.sideB) * 2.0;
                state.perimeter = x;
                result.setValue(result.getValue() + 1.0);
            }
        }
        // Both area rules give the same value in a consistent parallelogram; when both apply, the
        // a·h_a rule runs last and wins. With a = 3 and h_a = 2 the area is 6.
        if (state.area == 0.0) {
            if ((state.sideB > 0.0) && (state.heightB > 0.0)) {
                double x = state.sideB * state.heightB;
                state.area = x;
            }
            if ((state.sideA > 0.0) && (state.heightA > 0.0)) {
                double x = state.sideA * state.heightA;
                state.area = x;
            }
            if (state.area > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }

        return result;
    }

    /**
     * Reads one positional argument as a double. An index past the end yields 0.0 (unknown), and a
     * non-real value throws NullPointerException, which every set...Inputs catches and turns into
     * a data-type error. A null element also throws the same exception from the isRealValue call.
     */
    private static double readNumber(ArrayList<MCObject> inputs, int inputNum) {
        double x = 0.0;
        if (inputs.size() > inputNum) {
            if (!inputs.get(inputNum).isRealValue()) {
                throw new NullPointerException();
            }
            x = inputs.get(inputNum).Number.doubleValue();
        }
        return x;
    }

    /**
     * Solves for the input values for rectangles.
     */
    public static RealResult solveRectangle(GeoState state, int iterations) {
        // Rejects negative inputs, sides whose sum does not exceed a given diagonal, and a
        // perimeter larger than 2(a + b). The radius and diagonal are then synced before the sides
        // are solved.
        MutableRealResult result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        if ((double)iterations >= 100.0) {
            return result;
        }
        if ((state.sideA < 0.0) || (state.sideB < 0.0) || (state.diagonal < 0.0) || (state.perimeter < 0.0) || (state.area < 0.0) || (state.radius < 0.0)) {
            return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        }
        if ((state.sideA > 0.0) && (state.sideB > 0.0) && (state.diagonal > 0.0) && (state.sideA + state.sideB <= state.diagonal)) {
            return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_INVALID);
        }
        if ((state.sideA > 0.0) && (state.sideB > 0.0) && (state.perimeter > 0.0) && (state.perimeter > (state.sideA + state.sideB) * 2.0)) {
            return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_INVALID);
        }
        // The circumradius is half the diagonal, and syncing it before the side rules lets a given
        // radius act as a diagonal. These two syncs are not counted as progress.
        if ((state.radius <= 0.0) && (state.diagonal > 0.0)) {
            double x = state.diagonal * 0.5;
            state.radius = x;
        }
        if ((state.radius > 0.0) && (state.diagonal <= 0.0)) {
            double x = state.radius * 2.0;
            state.diagonal = x;
        }
        // Side a comes from P/2 − b, from √(d² − b²) when d > b, or from S/b; with b = 4 and d = 5
        // the second rule gives 3.
        if (state.sideA == 0.0) {
            if ((state.perimeter > 0.0) && (state.sideB > 0.0)) {
                double x = state.perimeter * 0.5 - state.sideB;
                state.sideA = x;
            } else if ((state.diagonal > 0.0) && (state.sideB > 0.0) && (state.diagonal > state.sideB)) {
                double x = state.diagonal * state.diagonal - state.sideB * state.sideB;
                x = MathFunctions.squareRootReal(x).getValue();
                state.sideA = x;
            } else if ((state.area > 0.0) && (state.sideB > 0.0)) {
                double x = state.area / state.sideB;
                state.sideA = x;
            }
            if (state.sideA > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.sideB == 0.0) {
            if ((state.perimeter > 0.0) && (state.sideA > 0.0)) {
                double x = state.perimeter * 0.5 - state.sideA;
                state.sideB = x;
            } else if ((state.diagonal > 0.0) && (state.sideA > 0.0) && (state.diagonal > state.sideA)) {
                double x = state.diagonal * state.diagonal - state.sideA * state.sideA;
                x = MathFunctions.squareRootReal(x).getValue();
                state.sideB = x;
            } else if ((state.area > 0.0) && (state.sideA > 0.0)) {
                double x = state.area / state.sideA;
                state.sideB = x;
            }
            if (state.sideB > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }
        // Diagonal √(a² + b²): sides 3 and 4 give 5, and then P = 14, S = 12 and R = 2.5.
        if (state.diagonal == 0.0) {
            if ((state.sideA > 0.0) && (state.sideB > 0.0)) {
                state.diagonal = MathFunctions.squareRootReal(state.sideA * state.sideA + state.sideB * state.sideB).getValue();
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.perimeter == 0.0) {
            if ((state.sideA > 0.0) && (state.sideB > 0.0)) {
                double x = (state.sideA + state.sideB) * 2.0;
                state.perimeter = x;
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.area == 0.0) {
            if ((state.sideA > 0.0) && (state.sideB > 0.0)) {
                state.area = state.sideA * state.sideB;
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.radius == 0.0) {
            if ((state.sideA > 0.0) && (state.sideB > 0.0)) {
                double x = state.sideA * state.sideA + state.sideB * state.sideB;
                x = MathFunctions.squareRootReal(x).getValue();
                state.radius = x * 0.5;
                result.setValue(result.getValue() + 1.0);
            }
        }
        // Repeats the radius and diagonal sync, this time counting progress, for cases where one
        // of them was found only above.
        if ((state.diagonal > 0.0) && (state.radius == 0.0)) {
            double x = state.diagonal * 0.5;
            state.radius = x;
            result.setValue(result.getValue() + 1.0);
        }
        if ((state.radius > 0.0) && (state.diagonal == 0.0)) {
            double x = state.radius * 2.0;
            state.diagonal = x;
            result.setValue(result.getValue() + 1.0);
        }
        // The sides are the roots of x^2 - (P/2)x + S = 0. P = 14 and S = 12 give discriminant 49
        // - 48 = 1 and sides 3 and 4. The smaller root becomes sideA when it and its partner are
        // positive. The method then returns at once. This runs only while a side is still unknown.
        if ((state.sideA == 0.0 || state.sideB == 0.0) && (state.area > 0.0) && (state.perimeter > 0.0)) {
            double d = -state.perimeter * 0.5;
            double y = d * d - state.area * 4.0;
            if (y >= 0.0) {
                double x = -d;
                x = x - Math.sqrt(y);
                x /= 2.0;
                double sb = state.area / x;
                if ((x > 0.0) && (sb > 0.0)) {
                    state.sideA = x;
                    state.sideB = sb;
                    result.setValue(result.getValue() + 1.0);
                    return result;
                }
                x = -d;
                x = x + Math.sqrt(y);
                x /= 2.0;
                sb = state.area / x;
                if ((x > 0.0) && (sb > 0.0)) {
                    state.sideA = x;
                    state.sideB = sb;
                    result.setValue(result.getValue() + 1.0);
                    return result;
                }
            }
        }
        // From the area and diagonal, the squares of the sides are the roots of u² − d²u + S² = 0.
        // With d = 5 and S = 12, y = 625 − 576 = 49 and u = (25 + 7)/2 = 16, so x = 4 becomes
        // sideB and sideA = 12/4 = 3. The smaller root is tried only if the first pair is not
        // positive.
        if ((state.sideA == 0.0 || state.sideB == 0.0) && (state.area > 0.0) && (state.diagonal > 0.0)) {
            double d = -state.diagonal * state.diagonal;
            double y = d * d - state.area * state.area * 4.0;
            if (y >= 0.0) {
                double x = -d;
                x = x + Math.sqrt(y);
                x /= 2.0;
                if (x > 0.0) {
                    // If the root u is not positive its square root is skipped, and the positivity
                    // test below then rejects it.
                    x = Math.sqrt(x);
                }
                double sb = state.area / x;
                if ((sb > 0.0) && (x > 0.0)) {
                    state.sideA = sb;
                    state.sideB = x;
                    result.setValue(result.getValue() + 1.0);
                    return result;
                }
                x = -d;
                x = x - Math.sqrt(y);
                x /= 2.0;
                if (x > 0.0) {
                    x = Math.sqrt(x);
                }
                sb = state.area / x;
                if ((sb > 0.0) && (x > 0.0)) {
                    state.sideA = sb;
                    state.sideB = x;
                    result.setValue(result.getValue() + 1.0);
                    return result;
                }
            }
        }
        // From the perimeter and diagonal, side a solves 2x² − Px + (P²/4 − d²) = 0, since a + b =
        // P/2 and a² + b² = d². With P = 14 and d = 5, y = 196 − 192 = 4, x = (14 − 2)/4 = 3 and
        // sideB = 7 − 3 = 4.
        if ((state.sideA == 0.0 || state.sideB == 0.0) && (state.diagonal > 0.0) && (state.perimeter > 0.0)) {
            double base = -state.perimeter;
            double y = base * base - 8.0 * (state.perimeter * state.perimeter / 4.0 - state.diagonal * state.diagonal);
            if (y >= 0.0) {
                double x = -base;
                x = x - Math.sqrt(y);
                x /= 4.0;
                double sb = state.perimeter * 0.5 - x;
                if ((x > 0.0) && (sb > 0.0)) {
                    state.sideA = x;
                    state.sideB = sb;
                    result.setValue(result.getValue() + 1.0);
                    return result;
                }
                x = -base;
                x = x + Math.sqrt(y);
                x /= 4.0;
                sb = state.perimeter * 0.5 - x;
                if ((x > 0.0) && (sb > 0.0)) {
                    state.sideA = x;
                    state.sideB = sb;
                    result.setValue(result.getValue() + 1.0);
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Solves for the input values for rings.
     */
    public static RealResult solveRing(GeoState state, int iterations) {

        // radius is the outer circle and innerRadius the inner one. Both boundaries count toward
        // the perimeter, so P = 2π(R + r), and S = π(R² − r²). An outer radius below the inner one
        // is invalid.
        MutableRealResult result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        if ((double)iterations >= 100.0) {
            return result;
        }
        if ((state.radius < 0.0) || (state.innerRadius < 0.0)) {
            return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        }
        if ((state.radius > 0.0) && (state.innerRadius > 0.0)) {
            if (state.radius < state.innerRadius) {
                return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_INVALID);
            }
        }
        // The outer radius rules are independent ifs, so the last one that applies wins. They are
        // √(S/π + r²), then (P − 2πr)/(2π) when P exceeds 2πr, then S/P + P/(4π) from the area and
        // perimeter alone. R = 3 and r = 1 give S = P = 8π, and the last rule returns 1 + 2 = 3.
        if (state.radius == 0.0) {
            if ((state.area > 0.0) && (state.innerRadius > 0.0)) {
                double x = state.area + state.innerRadius * Math.PI * state.innerRadius;
                x /= Math.PI;
                x = squareRoot(x);
                state.radius = x;
            }
            if ((state.perimeter > 0.0) && (state.innerRadius > 0.0)) {
                if (state.perimeter > state.innerRadius * 6.283185307179586) {
                    double x = state.perimeter - state.innerRadius * 6.283185307179586;
                    x /= 6.283185307179586;
                    state.radius = x;
                }
            }
            if ((state.area > 0.0) && (state.perimeter > 0.0)) {
                double x = state.area * 12.566370614359172;
                x += state.perimeter * state.perimeter;
                x /= state.perimeter * 12.566370614359172;
                state.radius = x;
            }
            if (state.radius > 0.0) {
                result.setValue(result.getValue() + 1.0);
            } else {
                state.radius = 0.0;
            }
        }
        // The inner radius comes from √(R² − S/π) when πR² exceeds the area, or from (P −
        // 2πR)/(2π) when P exceeds 2πR. Otherwise it is left at 0.0 and the pass does not count
        // it.
        if (state.innerRadius == 0.0) {
            if ((state.area > 0.0) && (state.radius > 0.0)) {
                double a = state.radius * Math.PI * state.radius;
                if (a > state.area) {
                    double x = a - state.area;
                    x /= Math.PI;
                    x = squareRoot(x);
                    state.innerRadius = x;
                }
            }
            if ((state.perimeter > 0.0) && (state.radius > 0.0) && (state.perimeter > state.radius * 6.283185307179586)) {
                double x = state.perimeter - state.radius * 6.283185307179586;
                x /= 6.283185307179586;
                state.innerRadius = x;
            }
            if (state.innerRadius > 0.0) {
                result.setValue(result.getValue() + 1.0);
            } else {
                state.innerRadius = 0.0;
            }
        }
        if (state.area == 0.0) {
            if ((state.radius > 0.0) && (state.innerRadius > 0.0)) {
                double outer = state.radius * state.radius - state.innerRadius * state.innerRadius;
                double x = Math.PI * outer;
                state.area = x;
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.perimeter == 0.0) {
            if ((state.radius > 0.0) && (state.innerRadius > 0.0)) {
                double x = state.radius * 6.283185307179586 + state.innerRadius * 6.283185307179586;
                state.perimeter = x;
                result.setValue(result.getValue() + 1.0);
            }
        }

        return result;
    }

    /**
     * Solves for missing values in a sector circle.
     */
    public static RealResult solveSectorCircle(GeoState state, int iterations) {

        // Angles are in radians and must lie between 0 and 2π. The radius rules are independent
        // ifs, so the last applicable one wins. They are arc/θ, P/(θ + 2), √(2S/θ), chord/(2
        // sin(θ/2)), √(2·segment/(θ − sin θ)) and (P − arc)/2.
        MutableRealResult result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        if ((double)iterations >= 100.0) {
            return result;
        }
        if ((state.radius < 0.0) || (state.sectorAngle < 0.0) || (state.perimeter < 0.0) || (state.area < 0.0)) {
            return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        }
        if (state.sectorAngle > 6.283185307179586) {
            return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        }
        if (state.radius == 0.0) {
            if (state.arcLength > 0.0) {
                if (state.sectorAngle > 0.0) {
                    double x = state.arcLength / state.sectorAngle;
                    state.radius = x;
                }
            }
            if (state.perimeter > 0.0) {
                if (state.sectorAngle > 0.0) {
                    double x = state.perimeter / (state.sectorAngle + 2.0);
                    state.radius = x;
                }
            }
            if (state.area > 0.0) {
                if (state.sectorAngle > 0.0) {
                    // S = ½R²θ, so R = √(S/0.5/θ); S = 2 with θ = 1 gives R = 2.
                    double x = state.area / 0.5 / state.sectorAngle;
                    x = squareRoot(x);
                    state.radius = x;
                }
            }
            if (state.chordLength > 0.0) {
                if (state.sectorAngle > 0.0) {
                    double x = state.chordLength / 2.0;
                    x /= sine(state.sectorAngle * 0.5);
                    state.radius = x;
                }
            }
            if (state.segmentArea > 0.0) {
                if (state.sectorAngle > 0.0) {
                    double x = state.segmentArea;
                    x /= (state.sectorAngle - sine(state.sectorAngle)) * 0.5;
                    x = squareRoot(x);
                    state.radius = x;
                }
            }
            if ((state.perimeter > 0.0) && (state.arcLength > 0.0) && (state.perimeter > state.arcLength)) {
                double x = state.perimeter - state.arcLength;
                x /= 2.0;
                state.radius = x;
            }
            if (state.radius != 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }
        // The angle comes from arc/R, (P − 2R)/R or 2S/R². Then, when both area and perimeter are
        // known, the quadratic below overrides the earlier rules.
        if (state.sectorAngle == 0.0) {
            if (state.arcLength > 0.0 && state.radius > 0.0) {
                double x = state.arcLength / state.radius;
                state.sectorAngle = x;
            }
            if (state.perimeter > 0.0 && state.radius > 0.0) {
                double x = (state.perimeter - 2.0 * state.radius) / state.radius;
                state.sectorAngle = x;
            }
            if (state.area > 0.0 && state.radius > 0.0) {
                double x = state.area / (0.5 * state.radius * state.radius);
                state.sectorAngle = x;
            }
            if (state.area != 0.0 && state.perimeter != 0.0) {
                // Angle from area and perimeter: root of a quadratic in the angle
                double a = 2.0 * state.area;
                // From S = ½R²θ and P = R(2 + θ), eliminating R gives 2Sθ² + (8S − P²)θ + 8S = 0,
                // with y as the middle coefficient. R = 1 and θ = 2 give S = 1 and P = 4, so 2θ² −
                // 8θ + 8 = 0, v = 64 − 64 = 0 and the root is 8/4 = 2.
                double y = -state.perimeter * state.perimeter + 8.0 * state.area;
                double v = y * y - 4.0 * a * (8.0 * state.area);
                if (v >= 0.0) {
                    double c = -y;
                    c = c + Math.sqrt(v);
                    c /= 2.0 * a;
                    // The larger root is taken first; if it is negative the smaller root is tried,
                    // then a further fallback.
                    if (c < 0.0) {
                        c = -y;
                        c = c - Math.sqrt(v);
                        c /= 2.0 * a;
                    }
                    if (c < 0.0) {
                        c = -y;
                        c = -(c + Math.sqrt(v));
                        c /= 2.0 * a;
                    }
                    state.sectorAngle = c;
                }
            }
            // S = ½R·L, so the radius follows directly from the area and arc length; this sets the
            // radius even while the angle is being solved.
            if (state.area > 0.0 && state.arcLength > 0.0) {
                double x = state.area * 2.0 / state.arcLength;
                state.radius = x;
            }
            if (state.sectorAngle != 0.0 && state.sectorAngle == state.sectorAngle && Math.abs(state.sectorAngle) < Double.POSITIVE_INFINITY) {
                result.setValue(result.getValue() + 1.0);
            }
        }
        // Chord 2R·sin(θ/2); this fill is not counted as progress. R = 2 and θ = π/3 give chord 2,
        // segment ½·4·(1.0472 − 0.8660) ≈ 0.362, arc ≈ 2.094, perimeter ≈ 6.094 and area ≈ 2.094.
        if (state.chordLength <= 0.0) {
            if (state.sectorAngle != 0.0 && state.radius != 0.0) {
                state.chordLength = 2.0 * state.radius * sine(0.5 * state.sectorAngle);
            }
        }
        if (state.segmentArea <= 0.0) {
            if (state.sectorAngle != 0.0 && state.radius != 0.0) {
                double x = (state.sectorAngle - sine(state.sectorAngle)) * 0.5;
                x = x * state.radius * state.radius;
                state.segmentArea = x;
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.arcLength <= 0.0) {
            if (state.sectorAngle != 0.0 && state.radius != 0.0) {
                double x = state.sectorAngle * state.radius;
                state.arcLength = x;
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.perimeter <= 0.0) {
            if (state.sectorAngle != 0.0 && state.radius != 0.0) {
                double x = 2.0 * state.radius + state.sectorAngle * state.radius;
                state.perimeter = x;
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.area <= 0.0) {
            if (state.sectorAngle != 0.0 && state.radius != 0.0) {
                double x = 0.5 * state.radius * state.radius * state.sectorAngle;
                state.area = x;
                result.setValue(result.getValue() + 1.0);
            }
        }

        return result;
    }

    /**
     * Solves for missing values in a sector ellipse.
     */
    public static RealResult solveSectorEllipse(GeoState state, int iterations) {

        // Angles must lie between 0 and 2π radians, and the radius and perimeter checks cover
        // fields this solver does not derive. Only the focal distance and the area are filled.
        MutableRealResult result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        if ((double)iterations >= 100.0) {
            return result;
        }
        if ((state.radius < 0.0) || (state.sectorAngle < 0.0) || (state.sectorAngleEnd < 0.0) || (state.perimeter < 0.0) || (state.area < 0.0)) {
            return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        }
        if (state.sectorAngle > 6.283185307179586) {
            return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        }
        if (state.sectorAngleEnd > 6.283185307179586) {
            return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        }
        if (state.sideC == 0.0) {
            if (state.sideA > 0.0 && state.sideB > 0.0) {
                double x = state.sideA * state.sideA - state.sideB * state.sideB;
                state.sideC = x;
                if (state.sideC < 0.0) {
                    state.sideC = -squareRoot(-state.sideC);
                } else {
                    state.sideC = squareRoot(state.sideC);
                }
                result.setValue(result.getValue() + 1.0);
            }
        }
        // Area ½ab·(larger angle − smaller angle), after reducing both angles modulo 2π, so the
        // order of the two angles does not matter. a = 2 and b = 1 with angles 0 and π/2 give π/2.
        // Equal angles leave the area at 0.0.
        if (state.area == 0.0) {
            if (state.sideA > 0.0 && state.sideB > 0.0) {
                if (state.sectorAngle != state.sectorAngleEnd) {
                    double angleStart = state.sectorAngle % 6.283185307179586;
                    double angleEnd = state.sectorAngleEnd % 6.283185307179586;
                    double a = Math.max(angleStart, angleEnd);
                    double s = Math.min(angleStart, angleEnd);
                    double x = 0.5 * state.sideA;
                    x *= state.sideB;
                    x *= (a - s);
                    state.area = x;
                    if (state.area != 0.0 && state.area == state.area && Math.abs(state.area) < Double.POSITIVE_INFINITY) {
                        result.setValue(result.getValue() + 1.0);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Solves for the input values for squares.
     */
    public static RealResult solveSquare(GeoState state, int iterations) {

        // Rejects negative inputs, a diagonal at least twice the side, and a perimeter that
        // differs from 4a by more than 1e-12. The radius and diagonal are then synced as in
        // solveRectangle.
        MutableRealResult result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        if ((double)iterations >= 100.0) {
            return result;
        }
        if ((state.sideA < 0.0) || (state.diagonal < 0.0) || (state.perimeter < 0.0) || (state.area < 0.0) || (state.radius < 0.0) || (state.innerRadius < 0.0)) {
            return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        }
        if ((state.sideA > 0.0) && (state.diagonal > 0.0) && (state.sideA + state.sideA <= state.diagonal)) {
            return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_INVALID);
        }
        if ((state.sideA > 0.0) && (state.perimeter > 0.0)) {
            double x = Math.abs(state.sideA * 4.0 - state.perimeter);
            if (x > 1.0E-12) {
                return new RealResult(0.0, CUtility.ErrorCondition.TI_ERROR_INVALID);
            }
        }
        if ((state.radius <= 0.0) && (state.diagonal > 0.0)) {
            double x = state.diagonal * 0.5;
            state.radius = x;
        }
        if ((state.radius > 0.0) && (state.diagonal <= 0.0)) {
            double x = state.radius * 2.0;
            state.diagonal = x;
        }
        // The side comes from P/4, d/√2, √S or 2r, taking the first that is known. A side of 2
        // then gives diagonal ≈ 2.828, perimeter 8, area 4, circumradius ≈ 1.414 and inradius 1.
        if (state.sideA == 0.0) {
            if (state.perimeter > 0.0) {
                double x = state.perimeter / 4.0;
                state.sideA = x;
            } else if (state.diagonal > 0.0) {
                double x = state.diagonal * state.diagonal / 2.0;
                x = MathFunctions.squareRootReal(x).getValue();
                state.sideA = x;
            } else if (state.area > 0.0) {
                double x = MathFunctions.squareRootReal(state.area).getValue();
                state.sideA = x;
            } else if (state.innerRadius > 0.0) {
                double x = state.innerRadius * 2.0;
                state.sideA = x;
            }
            if (state.sideA > 0.0) {
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.diagonal == 0.0) {
            if (state.sideA > 0.0) {
                state.diagonal = MathFunctions.squareRootReal(state.sideA * 2.0 * state.sideA).getValue();
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.perimeter == 0.0) {
            if (state.sideA > 0.0) {
                double x = state.sideA * 4.0;
                state.perimeter = x;
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.area == 0.0) {
            if (state.sideA > 0.0) {
                state.area = state.sideA * state.sideA;
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.radius == 0.0) {
            if (state.sideA > 0.0) {
                double x = MathFunctions.squareRootReal(2.0).getValue();
                x *= state.sideA;
                state.radius = x * 0.5;
                result.setValue(result.getValue() + 1.0);
            }
        }
        if (state.innerRadius == 0.0) {
            if (state.sideA > 0.0) {
                state.innerRadius = state.sideA * 0.5;
                result.setValue(result.getValue() + 1.0);
            }
        }

        return result;
    }

}
