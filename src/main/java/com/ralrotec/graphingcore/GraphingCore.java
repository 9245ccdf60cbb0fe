/*
 * Keeps the graph objects, geometry nodes and labels of one plotted view, and fills each
 * equation's point set by evaluating its expression over and over in the calculation core. It also
 * answers touch queries: nearest objects, trace points, intersections, extrema, axis intercepts,
 * values, slopes and integrals. Most evaluation follows one order: bindVariable finds the named
 * variable and saves its value, evaluateObject writes each sample value into that variable and
 * evaluates the parse result, and releaseVariables writes the saved value back. The evaluator is
 * reached only through the weak calcCore reference, so it must be assigned before any sampling or
 * tracing. Sampled point sets are reused later by resampleCurve, refineEstimates and
 * collectFunctionPoints, and trace results are PointIndicator entries sorted by distance from the
 * touch.
 */
package com.ralrotec.graphingcore;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;
import android.util.MutableDouble;
import android.util.MutableInt;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CObject.ErrorValue;
import com.ralrotec.calculationcore.CObject.ParseResult;
import com.ralrotec.calculationcore.CObject.VariableObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.CalculationEvaluator;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.CalcResult;
import com.ralrotec.cfoundation.PointD;
import com.ralrotec.conic.Conic;
import com.ralrotec.conic.SPECIAL_POINT_TYPE;
import com.ralrotec.conic.SpecialPoint;
import com.ralrotec.graphingcore.GraphingFoundation.Coordinate;
import com.ralrotec.graphingcore.GraphingFoundation.DistributionFunction;
import com.ralrotec.graphingcore.GraphingFoundation.Ellipse;
import com.ralrotec.graphingcore.GraphingFoundation.Equation;
import com.ralrotec.graphingcore.GraphingFoundation.EquationPoint;
import com.ralrotec.graphingcore.GraphingFoundation.CoordPair;
import com.ralrotec.graphingcore.GraphingFoundation.CoreEquation;
import com.ralrotec.graphingcore.GraphingFoundation.GEqnPointType;
import com.ralrotec.graphingcore.GraphingFoundation.GLineType;
import com.ralrotec.graphingcore.GraphingFoundation.GPointIndicatorType;
import com.ralrotec.graphingcore.GraphingFoundation.GTextAlign;
import com.ralrotec.graphingcore.GraphingFoundation.GraphObject;
import com.ralrotec.graphingcore.GraphingFoundation.InequalityFunction;
import com.ralrotec.graphingcore.GraphingFoundation.Line;
import com.ralrotec.graphingcore.GraphingFoundation.ParametricFunction;
import com.ralrotec.graphingcore.GraphingFoundation.Path2;
import com.ralrotec.graphingcore.GraphingFoundation.Point;
import com.ralrotec.graphingcore.GraphingFoundation.PointIndicator;
import com.ralrotec.graphingcore.GraphingFoundation.PointSet;
import com.ralrotec.graphingcore.GraphingFoundation.PolarFunction;
import com.ralrotec.graphingcore.GraphingFoundation.Polygon;
import com.ralrotec.graphingcore.GraphingFoundation.SequenceFunction;
import com.ralrotec.graphingcore.GraphingFoundation.ShadedArea;
import com.ralrotec.graphingcore.GraphingFoundation.Text;
import com.ralrotec.mathcore.Distributions;
import com.ralrotec.mathcore.MCGeoFunction;
import com.ralrotec.mathcore.MathFunctions;
import com.ralrotec.mcfoundation.MCBase;
import com.ralrotec.mcfoundation.MCObject;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;

/**
 * The constructor fills in every tuning value and list through resetDefaults. The fill step counts
 * and calcCore are not set there and must come from the caller. Apart from setRange, no method
 * takes a lock.
 */
public class GraphingCore {
    /**
     * Upper limit on the number of sequence samples; sampleSequence takes the smaller of this and
     * the computed step count and logs a message when the computed count is larger; resetDefaults
     * sets it to 10000.
     */
    public double seqMaxSteps;
    /**
     * Step count that moveExplicit writes into an equation's point set before it samples;
     * resetDefaults does not set it, so it stays 0 unless the caller assigns it, and
     * sampleExplicit does nothing while the count is 0.
     */
    public int fillModeLow;
    /**
     * Step count that moveImplicit writes into the point set of a filled equation before sampling;
     * like fillModeLow it is not set by resetDefaults.
     */
    public int fillModeHigh;
    /**
     * Relative tolerance used by resampleCurve to decide that an old sample lies at the same x (or
     * parameter) as a new one and can be copied unchanged; resetDefaults sets 1.0e-11.
     */
    public double epsilon;
    /**
     * Iteration budget for the Newton loops in collectIntersections and traceCritical; fractions
     * of it (0.2, 0.35, 0.4, 0.8) decide when those loops widen their steps, stop counting
     * reversals or stop restarting.
     */
    public int sampleCount;
    /**
     * Half-width of the touch window in pixels. Callers multiply it by scale.scaleX or
     * scale.scaleY to get a window in graph units. For example, 12 pixels at scaleX 0.05 accepts
     * hits within 0.6 of the touched x.
     */
    public int pixelTolerance;
    /**
     * In selected trace mode with no selected object, traceIntersections drops every result when
     * the nearest point is more than this many pixels away horizontally.
     */
    public int traceRangeX;
    /**
     * Vertical counterpart of traceRangeX, compared against the pixel distance in y.
     */
    public int traceRangeY;
    public Object lastObject;
    public boolean traceEnabled;
    /**
     * Scales the time budget of traceIntersections: the budget in seconds is traceScale times 1.5,
     * so the default 1 gives 1.5 seconds.
     */
    public double traceScale;
    /**
     * Main list of graph objects; findNearestObjects, tracePoints and traceIntersections search it
     * together with nodes.
     */
    private ArrayList<GraphObject> objects;
    private ArrayList<GraphObject> secondaryObjects;
    /**
     * Holds the geometry drawings built by addGeoShape and the points added by addNode;
     * nodeIndexByPoint stores positions in this list.
     */
    private ArrayList<GraphObject> nodes;
    /**
     * Label points addressed through objectIndex; addLabel, findNodeByObject and hideObject use
     * positions in this list.
     */
    private ArrayList<Point> labels;
    private ArrayList<GraphObject> auxNodes;
    /**
     * When true, resampleCurve logs whether it interpolated an estimate or failed to place a
     * sample between its neighbours.
     */
    public boolean debugLog;
    /**
     * Horizontal line through the origin, used by traceSingle as the second object when it looks
     * for axis crossings of paths and lines.
     */
    Line xAxisLine;
    /**
     * Vertical line through the origin, used by traceSingle to find where paths and lines cross
     * the y axis.
     */
    Line yAxisLine;
    /**
     * Maps a key point to the position of its node in nodes. It is created on first use and holds
     * plain indices, so it matches nodes only while earlier entries of nodes stay in place.
     * clearNodes empties it together with nodes.
     */
    HashMap<PointF, Number> nodeIndexByPoint;
    /**
     * Maps a key to the position of its label in labels; despite the name it indexes labels, not
     * objects; created on first use and cleared by clearNodes.
     */
    HashMap<PointF, Number> objectIndex;
    /**
     * Weak handle to the evaluator; bindVariable, evaluateObject, samplePolar and integrate
     * resolve it each time and return empty, null or early when it has been cleared or never set.
     */
    public WeakReference<CalculationEvaluator> calcCore;
    public boolean paused;
    /**
     * Picture chosen through Background Photo (overlayFill false) or Background Photo Fill
     * (overlayFill true), drawn behind the graph; null when none is set.
     */
    public Bitmap overlayBitmap;
    public boolean overlayFill;
    public boolean axesVisible;
    public boolean labelsVisible;
    public boolean curvesVisible;
    /**
     * View bounds in graph units; setRange writes them under a lock and getXRange and getYRange
     * read them in either order because they take min and max first.
     */
    public double xMin;
    public double yMin;
    public double xMax;
    public double yMax;
    /**
     * Divisor that getXRange applies to the width of the view; set by setScale.
     */
    protected double xScale;
    protected double yScale;
    public double thetaMin;
    public double thetaMax;
    public double thetaStep;
    /**
     * Upper limit on the number of parametric samples, applied the same way as seqMaxSteps;
     * resetDefaults sets 200000.
     */
    public double paramMaxSteps;
    public double polarMin;
    public double twoPi;
    public double degToRad;
    /**
     * Upper limit on the number of polar samples used by samplePolar; resetDefaults sets 200000.
     */
    public double polarMaxSteps;
    public double traceRangeDeg;
    public double seqMin;
    public double seqStep;
    /**
     * Built once by ensureComparator and shared by findNearestObjects and traceIntersections to
     * sort maps by their "Distance" entry.
     */
    Comparator<Object> distanceComparator = null;

    /**
     * All lists and tuning values come from resetDefaults, so the getters return non-null lists
     * right after construction.
     */
    public GraphingCore() {
        resetDefaults();
    }

    /**
     * Returns whether the parameter range of a parametric equation changed; the curve is sampled
     * again only in that case, while the colour is handled separately through applyStyle.
     */
    public boolean moveParametric(Equation eqn, double tMin, double tMax, double tStep, ColorState color) {
        boolean changed = false;
        // An empty equation is rejected before any cast or colour change.
        if (eqn.isEmpty()) {
            return false;
        }
        ParametricFunction param = eqn instanceof ParametricFunction ? (ParametricFunction) eqn : null;
        if (param != null) {
            // updateParams reports whether the new minimum, maximum or step differ from the stored
            // ones; that flag drives both resampling and the return value.
            changed = param.updateParams(tMin, tMax, tStep);
            // The point set's range is written even when nothing changed, so it always carries the
            // latest values passed in.
            param.getPointSet().rangeMin = tMin;
            param.getPointSet().rangeMax = tMax;
            param.getPointSet().step = tStep;
            if (changed) sampleParametric(param);
            // This assigns rather than adds to the flag, so an unchanged range clears it;
            // applyStyle below sets it again when the colour differs.
            eqn.changed = changed;
        }
        // applyStyle returns at once for null, so an equation that is not parametric keeps its
        // colour.
        applyStyle(param, color);
        return changed;
    }

    /**
     * Moves the x range of a non-filled inequality function to arg1..arg2 and samples it again.
     * The first time the old range is 0..0 and the whole curve is sampled. After that,
     * resampleCurve reuses the samples it already has.
     */
    public boolean moveExplicit(Equation eqn, double arg1, double arg2, ColorState color) {
        if (eqn.isEmpty()) return false;
        InequalityFunction ineq = null;
        boolean changed = false;
        double oldMin, oldMax;
        ineq = eqn instanceof InequalityFunction ? (InequalityFunction) eqn : null;
        ShadedArea area = eqn instanceof ShadedArea ? (ShadedArea) eqn : null;
        if (ineq != null) {
            // The old bounds are captured before the update; both being 0 is taken to mean the
            // curve was never sampled.
            oldMin = ineq.minX;
            oldMax = ineq.maxX;
            // updateLowerBound stores arg1 and arg2 and reports whether they differ from the
            // stored range.
            changed = ineq.updateLowerBound(arg1, arg2);
            // Filled equations, which are functions of y, are left to moveImplicit; only the
            // change flag is returned.
            if (ineq.isFilled()) {
                return changed;
            }
            // The step count must be in place before sampling, because sampleExplicit and
            // resampleCurve read it from the point set.
            ineq.getPointSet().stepCount = fillModeLow;
            // A shaded area has a second boundary function that must get the same step count so
            // both boundaries line up sample for sample.
            if (area != null && area.getSecondaryFunction() != null) {
                area.getSecondaryFunction().getPointSet().stepCount = fillModeLow;
            }
            if (oldMin == 0 && oldMax == 0) {
                // Full sampling from scratch, since there are no earlier samples to reuse.
                sampleExplicit(ineq);
                if (area != null && area.getSecondaryFunction() != null) {
                    sampleExplicit(area.getSecondaryFunction());
                }
                eqn.changed = true;
                // The colour is copied directly here rather than through applyStyle, because the
                // changed flag was already set just above.
                ineq.red = color.red;
                ineq.blue = color.blue;
                ineq.green = color.green;
                ineq.alpha = color.alpha;
            } else if (changed) {
                // With an existing sample set, resampleCurve copies or interpolates old samples
                // and evaluates only where it must.
                resampleCurve(ineq, arg1, arg2);
                if (area != null && area.getSecondaryFunction() != null) {
                    resampleCurve(area.getSecondaryFunction(), arg1, arg2);
                }
                eqn.changed = true;
                ineq.red = color.red;
                ineq.blue = color.blue;
                ineq.green = color.green;
                ineq.alpha = color.alpha;
            }
        }
        return changed;
    }

    /**
     * Mirror of moveExplicit for filled equations: it compares minY and maxY, calls
     * updateUpperBound and uses fillModeHigh. Non-filled equations return only the change flag.
     */
    public boolean moveImplicit(Equation eqn, double arg1, double arg2, ColorState color) {
        if (eqn.isEmpty()) return false;
        InequalityFunction ineq = null;
        boolean changed = false;
        double oldMin, oldMax;
        ineq = eqn instanceof InequalityFunction ? (InequalityFunction) eqn : null;
        ShadedArea area = eqn instanceof ShadedArea ? (ShadedArea) eqn : null;
        if (ineq != null) {
            oldMin = ineq.minY;
            oldMax = ineq.maxY;
            changed = ineq.updateUpperBound(arg1, arg2);
            // Non-filled equations are handled by moveExplicit, so they return here without
            // resampling.
            if (ineq.isFilled() == false) {
                return changed;
            }
            // The step count must be set before sampling, for the same reason as in moveExplicit.
            ineq.getPointSet().stepCount = fillModeHigh;
            if (area != null && area.getSecondaryFunction() != null) {
                area.getSecondaryFunction().getPointSet().stepCount = fillModeHigh;
            }
            // Old bounds of 0 and 0 mean no earlier samples, so the curve is sampled in full.
            if (oldMin == 0 && oldMax == 0) {
                sampleExplicit(ineq);
                if (area != null && area.getSecondaryFunction() != null) {
                    sampleExplicit(area.getSecondaryFunction());
                }
                eqn.changed = true;
                ineq.red = color.red;
                ineq.green = color.green;
                ineq.blue = color.blue;
                ineq.alpha = color.alpha;
            } else if (changed) {
                // resampleCurve reuses earlier samples where the new grid matches the old one.
                resampleCurve(ineq, arg1, arg2);
                if (area != null && area.getSecondaryFunction() != null) {
                    resampleCurve(area.getSecondaryFunction(), arg1, arg2);
                }
                eqn.changed = true;
                ineq.red = color.red;
                ineq.green = color.green;
                ineq.blue = color.blue;
                ineq.alpha = color.alpha;
            }
        }
        return changed;
    }

    /**
     * Sequence counterpart of moveParametric: it stores the new start, end and step and samples
     * again through sampleSequence only when updateParams reports a change.
     */
    public boolean moveSequence(Equation eqn, double start, double end, double step, ColorState color) {
        boolean changed = false;
        if (eqn.isEmpty()) {
            return false;
        }
        SequenceFunction seq = eqn instanceof SequenceFunction ? (SequenceFunction) eqn : null;
        if (seq != null) {
            changed = seq.updateParams(start, end, step);
            seq.getPointSet().rangeMin = start;
            seq.getPointSet().rangeMax = end;
            seq.getPointSet().step = step;
            if (changed) sampleSequence(seq);
            // Assigned, not combined; applyStyle below can set the flag again for a colour change.
            eqn.changed = changed;
        }
        applyStyle(seq, color);
        return changed;
    }

    /**
     * Adds indicator points where a distribution curve meets the position arg, when arg lies
     * within the pixel window around start (non-filled) or end (filled). traceSingle passes the
     * touch x as start and the touch y as end. It returns true only when the expression could not
     * be bound, and false otherwise.
     */
    public boolean collectDiscretePoints(DistributionFunction eqn, ArrayList points,
                                         double arg, GPointIndicatorType type,
                                         double start, double end, Coordinate scale) {
        if (eqn.isEmpty()) return false;
        // For example, pixelTolerance 12, scaleX 0.1 and start 2 accept arg only between 0.8 and
        // 3.2.
        if (eqn.isFilled() == false && (start - pixelTolerance * scale.scaleX > arg
                || arg > start + pixelTolerance * scale.scaleX)) {
            return false;
        }
        // Filled curves compare arg with end, and the window width still comes from scaleX.
        if (eqn.isFilled() && (end - pixelTolerance * scale.scaleX > arg
                || arg > end + pixelTolerance * scale.scaleX)) {
            return false;
        }
        // Binding saves the current value of X so that releaseVariables can restore it after the
        // evaluations below.
        HashMap parse = bindVariable(eqn.getCObject(), "X");
        Object error = parse.get("ERROR");
        if (error != null) {
            // On a binding error nothing was bound, so there is nothing to release.
            return true;
        }
        VariableObject var = (VariableObject) parse.get("Variable");
        // This first evaluation only tells how many branches a list-valued result has.
        ErrorValue value = evaluateObject(eqn, eqn.getCObject(), var, arg);
        // At least one pass is made, so a plain number and an empty list both lead to a single
        // evaluation.
        int count = 1;
        if (MCObject.isListLike(value.getValue())) {
            MCObject.MCList list = (MCObject.MCList) value.getValue();
            count = Math.max(1, list.size2());
        }
        for (int i = 0; i < count; ++i) {
            // evaluateValue picks branch i, wrapping modulo the list size, and gives NaN on any
            // failure.
            double loc = evaluateValue(eqn, i, var, arg);
            // A value that is not equal to itself is NaN, so failed branches are skipped.
            if (loc != loc) continue;
            // For a filled curve the evaluated value is the x coordinate and arg is y, so the
            // roles swap.
            if (eqn.isFilled())
                points.add(PointIndicator.create(type, eqn, null, loc, arg));
            else
                points.add(PointIndicator.create(type, eqn, null, arg, loc));
        }
        releaseVariables(eqn.getCObject(), parse);
        return false;
    }

    /**
     * Adds the intersection near the touch between an inequality function and another object. A
     * null object means the curve is compared with zero, so the result is an axis crossing. Paths
     * are split into the segments that span x, and each segment is handled as a Line by calling
     * this method again. The crossing itself is found by Newton iteration, using collectSolutions
     * for the difference and numericDerivative for its slope. The result tells traceBetween
     * whether this order of the pair was handled, so false makes it try the reverse order.
     */
    public boolean collectIntersections(InequalityFunction eqn, GraphObject obj,
                                        ArrayList points, double x, double y,
                                        Coordinate cs) {
        // True on an empty equation so that traceBetween does not try the reverse order.
        if (eqn.isEmpty()) return true;
        Path2 path = obj instanceof Path2 ? (Path2) obj : null;
        if (path != null) {
            // For a Polygon the loop below reads one more entry, up to index path.count, so the
            // closing segment is walked as well.
            int count = path instanceof Polygon ? (path.count + 1) : path.count;
            Line line;
            Integer ndx;
            ArrayList<Integer> ndxList = new ArrayList<>();
            int i;
            double[] xs, ys;
            xs = path.xs;
            ys = path.ys;
            for (i = 0; i < count - 1; ++i) {
                // Only segments whose x-span contains the touch x are kept; for xs {0, 2, 5} and x
                // 3 that is the segment from index 1 to 2.
                if (Math.min(xs[i], xs[i + 1]) <= x && x <= Math.max(xs[i], xs[i + 1])) {
                    ndxList.add(i);
                }
            }
            // No segment spans x, so the pair counts as handled with nothing found.
            if (ndxList.size() <= 0) {
                return true;
            }
            // One scratch Line is reused for every segment, so hits found on it are recorded with
            // this line as owner.
            line = Line.segment(0, 0, 0, 0);
            // Remembers where this call's hits start in points, so the owner fix below touches
            // only them.
            i = points.size();
            for (Iterator<Integer> iter = ndxList.iterator(); iter.hasNext(); ) {
                ndx = iter.next();
                line.x = xs[ndx];
                line.y = ys[ndx];
                line.x2 = xs[ndx + 1];
                line.y2 = ys[ndx + 1];
                collectIntersections(eqn, line, points, x, y, cs);
            }
            // segment hits were recorded against the temporary line; hand them to the path
            for (; i < points.size(); ++i) {
                if (points.get(i) instanceof PointIndicator) {
                    PointIndicator point = (PointIndicator) points.get(i);
                    if (point.owner == line) point.owner = path;
                }
            }
            return true;
        }
        // For a single line, the touch must fall within the line's own extent along the axis the
        // curve is solved on.
        boolean isLine = obj instanceof Line;
        Line line = isLine ? (Line) obj : null;
        if (line != null) {
            if (eqn.isFilled() == false) {
                // A non-vertical line cannot meet the curve at an x outside its x range, so the
                // search is skipped.
                if (line.lineType != GLineType.GLineVertical && (x < line.minX() || line.maxX() < x)) {
                    return false;
                }
                // A vertical line has one x; when it lies within the pixel window the search is
                // seeded exactly there.
                if (line.lineType == GLineType.GLineVertical) {
                    if (line.minX() < x - pixelTolerance * cs.scaleX
                            || x + pixelTolerance * cs.scaleX < line.minX()) {
                        return false;
                    }
                    // Seeding at the line's x lets Newton start on the line rather than at the
                    // touch.
                    x = line.minX();
                }
            }
            if (eqn.isFilled()) {
                // Filled curves are solved in y, so the same checks use the line's y extent and
                // scaleY.
                if (line.lineType != GLineType.GLineHorizontal && (y < line.minY() || line.maxY() < y)) {
                    return false;
                }
                if (line.lineType == GLineType.GLineHorizontal) {
                    if (line.minY() < y - pixelTolerance * cs.scaleY
                            || y + pixelTolerance * cs.scaleY < line.minY()) {
                        return false;
                    }
                    y = line.minY();
                }
            }
        }
        // X is bound even for filled curves, because the expression's variable is X whichever axis
        // it stands for.
        HashMap parse = bindVariable(eqn.getCObject(), "X");
        if (parse.get("ERROR") != null) {
            return true;
        }
        VariableObject var = (VariableObject) parse.get("Variable");
        DistributionFunction distEqn = eqn instanceof DistributionFunction ? (DistributionFunction) eqn : null;
        boolean update;
        // Objects other than an inequality function, ellipse or line cannot be solved here, so
        // update stays false and traceBetween tries the reverse order.
        if (!(obj instanceof InequalityFunction) && !(obj instanceof Ellipse) && !isLine && obj != null) {
            update = false;
        } else {
            InequalityFunction eqn2 = obj instanceof InequalityFunction ? (InequalityFunction) obj : null;
            DistributionFunction distEqn2 = eqn2 instanceof DistributionFunction ? (DistributionFunction) eqn2 : null;
            // The Newton unknown is the independent variable: the touch x for a normal curve, the
            // touch y for a filled one.
            double guess = eqn.isFilled() ? y : x;
            double puncStart = eqn.isFilled() ? x : y;
            // Graph units per pixel along the unknown's axis; it sets how far a random restart
            // moves.
            double denormBound = eqn.isFilled() ? cs.scaleY : cs.scaleX;
            ErrorValue result = evaluateObject(distEqn, eqn.getCObject(), var, guess);
            // With no second function, evaluateObject gets no plot and no parse and returns null,
            // which the check below accepts.
            ErrorValue result2 = evaluateObject(distEqn2, eqn2 != null ? eqn2.getCObject() : null, var, guess);
            if ((result == null || result.condition == ErrorCondition.TI_SUCCESS)
                    && (result2 == null || result2.condition == ErrorCondition.TI_SUCCESS)) {
                MCObject val1 = result != null ? result.getValue() : null;
                MCObject val2 = result2 != null ? result2.getValue() : null;
                // For list-valued curves, the branch whose value at the touch is nearest the touch
                // point is followed through the whole iteration.
                int ndx1 = findNearestIndex(val1, x, y, eqn.isFilled());
                int ndx2 = findNearestIndex(val2, x, y, eqn2 != null ? eqn2.isFilled() : false);
                // Relative convergence tolerance; the iteration stops when a step is smaller than
                // eps times the new estimate.
                double eps = 1e-10;
                double previous = guess;
                double current = previous;
                // Counts reversals in the step direction, to notice when the iteration swings back
                // and forth instead of settling.
                int turns = 0;
                // Newton iteration on the difference of both curves
                for (int i = 0; i < sampleCount; i++) {
                    // The list's first entry is the difference between the two curves at current,
                    // and its second is the first curve's value there.
                    ArrayList list = collectSolutions(eqn, obj, ndx1, ndx2, var, current, puncStart);
                    if (list == null || list.size() < 1) {
                        break;
                    }
                    double fx = list.get(0) instanceof Number ? ((Number) list.get(0)).doubleValue() : 0.0;
                    if (fx != fx) break;
                    // Slope of the difference at current with a step of 1e-8, adapted inside
                    // numericDerivative for very large or very small current.
                    double fxx = numericDerivative(eqn, obj, ndx1, ndx2, var, current, puncStart, 1e-08, false);
                    if (fxx != fxx) {
                        break;
                    }
                    // Newton step: for a difference of 0.2 and slope 4, the next estimate is
                    // current - 0.05.
                    double next = current - fx / fxx;
                    // Finite steps proceed; a difference of exactly zero is also accepted, because
                    // its step may be 0/0.
                    if (next == next && !(next <= Double.NEGATIVE_INFINITY) && !(next >= Double.POSITIVE_INFINITY)
                            || Math.abs(fx) == 0.0) {
                        // Converged either by a tiny step or by an exact zero difference.
                        if (Math.abs(next - current) <= Math.abs(next * eps) || fx == 0.0) {
                            // A root outside the pixel window around the touch is discarded and
                            // the search ends.
                            if (eqn.isFilled() == false && (current < x - pixelTolerance * cs.scaleX
                                    || x + pixelTolerance * cs.scaleX < current)) {
                                break;
                            }
                            if (eqn.isFilled() && (current < y - pixelTolerance * cs.scaleY
                                    || y + pixelTolerance * cs.scaleY < current)) {
                                break;
                            }
                            // For a line segment the root must also lie within the segment's
                            // extent; if not, the pair counts as handled but adds no point.
                            if (line != null) {
                                if (eqn.isFilled() == false
                                        && line.lineType != GLineType.GLineVertical
                                        && (current < line.minX() || line.maxX() < current)) {
                                    releaseVariables(eqn.getCObject(), parse);
                                    return true;
                                }
                                if (eqn.isFilled()
                                        && line.lineType != GLineType.GLineHorizontal
                                        && (current < line.minY() || line.maxY() < current)) {
                                    releaseVariables(eqn.getCObject(), parse);
                                    return true;
                                }
                            }
                            // The curve's value at the root becomes the other coordinate of the
                            // point.
                            if (list.size() > 1 && list.get(1) instanceof MCObject) {
                                fx = ((MCObject) list.get(1)).Number.doubleValue();
                            }
                            double nearX, nearY;
                            // Filled curves solve for y, so the root is the y coordinate and the
                            // value is x.
                            if (eqn.isFilled()) {
                                nearX = fx;
                                nearY = current;
                            } else {
                                nearX = current;
                                nearY = fx;
                            }
                            PointIndicator ind = PointIndicator.create(GPointIndicatorType.GPointIndicatorIntersection,
                                    eqn, obj, nearX, nearY);
                            // With no second object the root is where the curve meets zero, so the
                            // point is marked as an axis crossing.
                            if (obj == null) {
                                if (eqn.isFilled() == false) {
                                    ind.type = GPointIndicatorType.GPointIndicatorOxIntersection;
                                } else {
                                    ind.type = GPointIndicatorType.GPointIndicatorOyIntersection;
                                }
                            }
                            points.add(ind);
                            break;
                        }
                        // Java reads this as (i % sampleCount) * 0.3, which is zero only when i is
                        // a multiple of sampleCount; inside this loop that is i == 0, so eps grows
                        // tenfold once, on the first step that does not converge.
                        if (i % sampleCount * 0.3 == 0.0) {
                            eps *= 10.0;
                        }
                        // A change in the direction of movement between two steps counts as one
                        // reversal.
                        if ((current > previous ? 1 : 0) != (next > current ? 1 : 0)) {
                            turns++;
                        }
                        // Too many reversals end the search; with sampleCount 100 the limit is
                        // passed at 36.
                        if (turns > sampleCount * 0.35) {
                            break;
                        }
                        previous = current;
                        current = next;
                    } else {
                        // A step that is not finite leads to a restart, allowed only during the
                        // first 35 percent of the budget.
                        if (!(i < sampleCount * 0.35)) {
                            break;
                        }
                        // The restart point is guess plus a random whole number from -15 to 14
                        // times the axis scale, divided by the constant, which places it roughly
                        // fifteen pixels or less from the guess.
                        previous = guess + (new Random().nextInt(30) - 15) * denormBound / 0.99752;
                        current = previous;
                        turns = 0;
                    }
                }
            }
            // Reached whether or not a root was found: the pair was handled.
            update = true;
        }
        // The variable is restored before recursing, so the secondary function binds and saves X
        // afresh.
        releaseVariables(eqn.getCObject(), parse);
        // A shaded area has a second boundary that must be intersected with eqn as well.
        if (obj instanceof ShadedArea) {
            ShadedArea area = (ShadedArea) obj;
            collectIntersections(eqn, area.getSecondaryFunction(), points, x, y, cs);
            update = true;
        }
        return update;
    }

    /**
     * Looks at four samples in a row that rise to a peak or fall to a valley at the second point,
     * and moves the second and third points by bisection toward the extremum. The result is 1, 2
     * or 3 for a maximum, meaning the second point moved, the third moved, or both. For a minimum
     * it is -1, -2 or -3. It is 0 when nothing moved or the pattern does not match. select picks
     * the branch of a list-valued function.
     */
    protected int findExtremum(Object obj, VariableObject var,
                               MutableDouble x1, MutableDouble y1,
                               MutableDouble x2, MutableDouble y2,
                               MutableDouble x3, MutableDouble y3,
                               MutableDouble x4, MutableDouble y4,
                               int select) {
        if (obj instanceof InequalityFunction == false) return 0;
        InequalityFunction eqn = (InequalityFunction) obj;
        if (eqn.isEmpty()) return 0;
        DistributionFunction distEqn = eqn instanceof DistributionFunction ? (DistributionFunction) eqn : null;
        // Each bisection halves the interval, so 17 passes shrink it by a factor of 2^17 = 131072.
        int iterations = 17;
        // a local maximum lies between the second and third point
        if (y1.value < y2.value && y3.value < y4.value && y2.value > y3.value && y2.value > y4.value) {
            // The bracket is ordered so bisection works whichever of x2 and x3 is larger.
            double low = Math.min(x2.value, x3.value);
            double high = Math.max(x2.value, x3.value);
            double a1 = low;
            double a2 = high;
            int offsetFlags = 0;
            // Bisection on a1..a2: a midpoint higher than the current peak value becomes the new
            // second point and the lower end of the bracket; otherwise the upper end moves in.
            for (int iter1 = 0; iter1 < iterations; ++iter1) {
                double c = 0.5 * (a1 + a2);
                ErrorValue r1 = evaluateObject(distEqn, eqn.getCObject(), var, c);
                MCObject.MCList list1 = MCObject.isListLike(r1.getValue()) ? (MCObject.MCList) (r1.getValue()) : null;
                double tmp = 0.0;
                // A list result uses branch select; a plain real result uses its number, and
                // anything else leaves 0.
                if (list1 != null && select < list1.size2()) {
                    tmp = list1.getItems().get(select).Number.doubleValue();
                } else if (r1.getValue() != null && r1.getValue().Number != null) {
                    tmp = r1.getValue().Number.doubleValue();
                }
                // Only a successful, non-NaN value that beats the current peak is accepted.
                if (r1.condition == ErrorCondition.TI_SUCCESS && r1.getValue() != null && !Double.isNaN(tmp)
                        && y2.value < tmp) {
                    a1 = x2.value = c;
                    y2.value = tmp;
                    offsetFlags = 1;
                } else {
                    a2 = c;
                }
            }
            // The second pass starts again from the full bracket and moves the third point toward
            // values below its current one.
            for (int iter2 = 0; iter2 < iterations; ++iter2) {
                double c = 0.5 * (low + high);
                ErrorValue r2 = evaluateObject(distEqn, eqn.getCObject(), var, c);
                MCObject.MCList list2 = MCObject.isListLike(r2.getValue()) ? (MCObject.MCList) (r2.getValue()) : null;
                double d;
                if (list2 != null && select < list2.size2()) {
                    d = list2.getItems().get(select).Number.doubleValue();
                } else if (r2.getValue() != null && r2.getValue().Number != null) {
                    d = r2.getValue().Number.doubleValue();
                } else {
                    d = 0.0;
                }
                if (r2.condition == ErrorCondition.TI_SUCCESS && r2.getValue() != null && !Double.isNaN(d)
                        && d < y3.value) {
                    x3.value = c;
                    y3.value = d;
                    // 2 means only the third point moved; 3 means the first pass had already moved
                    // the second point.
                    if (offsetFlags == 0) {
                        offsetFlags = 2;
                    } else {
                        offsetFlags = 3;
                    }
                    high = c;
                } else {
                    low = c;
                }
            }
            return offsetFlags;
        }
        // a local minimum lies between the second and third point
        if (y1.value > y2.value && y3.value > y4.value && y2.value < y3.value && y2.value < y4.value) {
            // Mirror of the maximum case: bisection now looks for values below the second point
            // and above the third point.
            double low = Math.min(x2.value, x3.value);
            double high = Math.max(x2.value, x3.value);
            double a1 = low;
            double a2 = high;
            int offsetFlags = 0;
            for (int iter = 0; iter < iterations; ++iter) {
                double c = 0.5 * (a1 + a2);
                ErrorValue r1 = evaluateObject(distEqn, eqn.getCObject(), var, c);
                MCObject.MCList list1 = MCObject.isListLike(r1.getValue()) ? (MCObject.MCList) (r1.getValue()) : null;
                // NaN by default, so an evaluation that gives no usable number never passes the
                // test below.
                double tmp = Double.NaN;
                if (list1 != null && select < list1.size2()) {
                    tmp = list1.getItems().get(select).Number.doubleValue();
                } else if (r1.getValue() != null) {
                    tmp = r1.getValue().Number.doubleValue();
                }
                if (r1.condition == ErrorCondition.TI_SUCCESS && r1.getValue() != null && !Double.isNaN(tmp)
                        && y2.value > tmp) {
                    a1 = x2.value = c;
                    y2.value = tmp;
                    offsetFlags = -1;
                } else {
                    a2 = c;
                }
            }
            // Second pass of the minimum case, moving the third point toward higher values.
            for (int iter2 = 0; iter2 < iterations; ++iter2) {
                double c = 0.5 * (low + high);
                ErrorValue r2 = evaluateObject(distEqn, eqn.getCObject(), var, c);
                MCObject.MCList list2 = MCObject.isListLike(r2.getValue()) ? (MCObject.MCList) (r2.getValue()) : null;
                double d;
                if (list2 != null && select < list2.size2()) {
                    d = list2.getItems().get(select).Number.doubleValue();
                } else if (r2.getValue() != null) {
                    d = r2.getValue().Number.doubleValue();
                } else {
                    d = Double.NaN;
                }
                if (r2.condition == ErrorCondition.TI_SUCCESS && r2.getValue() != null && !Double.isNaN(d)
                        && d > y3.value) {
                    x3.value = c;
                    y3.value = d;
                    // -2 when only the third point moved, -3 when both did.
                    if (offsetFlags == 0) {
                        offsetFlags = -2;
                    } else {
                        offsetFlags = -3;
                    }
                    high = c;
                } else {
                    low = c;
                }
            }
            return offsetFlags;
        }
        return 0;
    }

    /**
     * Walks a point set looking for windows of four samples that bend into a peak or a valley, and
     * lets findExtremum move those samples onto the extremum. Exact samples are always candidates;
     * estimated samples are candidates only when analytic is true. Refined samples are tagged 1 to
     * 4, and single samples skipped between them are tagged 5 or 6 and evaluated again just beside
     * their x. It stops after five refinements and always returns 0.
     */
    protected int refineEstimates(InequalityFunction eqn, HashMap parse, PointSet points1, boolean analytic) {
        if (eqn instanceof InequalityFunction == false) return 0;
        if (eqn.isEmpty()) return 0;
        // With no point set passed in, the equation's own set is refined in place.
        PointSet points = points1 == null ? eqn.getPointSet() : points1;
        if (points == null) return 0;
        EquationPoint addr[] = points.getItems();
        // The walk covers indices 0 through lastIndex.
        int end = points.lastIndex + 1;
        // The binding map must come from a successful bindVariable, because var is read from it.
        Object errorMsg = parse.get("ERROR");
        if (errorMsg != null) return 0;
        VariableObject var = (VariableObject) parse.get("Variable");
        ArrayList<Integer> tagLoc = new ArrayList<>();
        int fixed = 0;

        for (int ptNum = 0, ndx1, ndx2, ndx3, ndx4; ptNum < end; ++ptNum) {
            // The visited flag is set when a point joins a window, so a later call skips points
            // already used.
            if ((addr[ptNum].visited == 0) &&
                    (addr[ptNum].type == GEqnPointType.GEqnPointAccuracy ||
                            (analytic && addr[ptNum].type == GEqnPointType.GEqnPointEstimation))) {
                addr[ptNum].visited = 1;
                tagLoc.add(ptNum);
                // A window needs four candidate points.
                if (tagLoc.size() < 4) continue;
                // The window slides: the oldest index drops out once a fifth arrives.
                if (tagLoc.size() > 4) tagLoc.remove(0);
                ndx1 = tagLoc.get(0);
                ndx2 = tagLoc.get(1);
                ndx3 = tagLoc.get(2);
                ndx4 = tagLoc.get(3);
                EquationPoint pt1 = addr[ndx1];
                EquationPoint pt2 = addr[ndx2];
                EquationPoint pt3 = addr[ndx3];
                EquationPoint pt4 = addr[ndx4];
                // A window is skipped when all four points carry list values, since findExtremum
                // here looks only at branch 0.
                if (Math.min(Math.min(pt1.count, pt2.count), Math.min(pt3.count, pt4.count)) > 0) continue;
                // Mutable wrappers let findExtremum hand back the moved coordinates, which are
                // then copied into the points.
                MutableDouble
                        x1 = new MutableDouble(pt1.x),
                        x2 = new MutableDouble(pt2.x),
                        x3 = new MutableDouble(pt3.x),
                        x4 = new MutableDouble(pt4.x),
                        y1 = new MutableDouble(pt1.y),
                        y2 = new MutableDouble(pt2.y),
                        y3 = new MutableDouble(pt3.y),
                        y4 = new MutableDouble(pt4.y);
                int extremum = findExtremum(eqn, var, x1, y1, x2, y2, x3, y3, x4, y4, 0);
                pt1.x = x1.value;
                pt2.x = x2.value;
                pt3.x = x3.value;
                pt4.x = x4.value;
                pt1.y = y1.value;
                pt2.y = y2.value;
                pt3.y = y3.value;
                pt4.y = y4.value;
                // A nonzero result means a peak or valley was refined.
                if (Math.abs(extremum) != 0) {
                    ++fixed;
                    pt1.tag = 1;
                    pt2.tag = 2;
                    pt3.tag = 3;
                    pt4.tag = 4;
                    // The first two indices leave the window, so the next window needs two new
                    // candidates past the refined pair.
                    tagLoc.remove(0);
                    tagLoc.remove(0);
                    // Exactly one index between the first two means a single sample there was
                    // skipped; it is tagged 5 so that resampleCurve compares parameters too.
                    if (ndx1 + 2 == ndx2) {
                        addr[ndx1 + 1].tag = 5;
                        if (addr[ndx1 + 1].type == GEqnPointType.GEqnPointError ||
                                addr[ndx1 + 1].type == GEqnPointType.GEqnPointNone) {
                            // An error or empty sample is moved left by a millionth of the range
                            // and evaluated again; for a range of 0 to 10 the shift is 1e-5.
                            addr[ndx1 + 1].x -= (points.rangeMax - points.rangeMin) * 1e-6;
                            updateEstimate(eqn, ndx1 + 1, points, var, addr[ndx1 + 1].x);
                        }
                    }
                    // Same treatment for a single skipped sample between the third and fourth
                    // points, tagged 6.
                    if (ndx3 + 2 == ndx4) {
                        addr[ndx3 + 1].tag = 6;
                        if (addr[ndx3 + 1].type == GEqnPointType.GEqnPointError ||
                                addr[ndx3 + 1].type == GEqnPointType.GEqnPointNone) {
                            addr[ndx3 + 1].x -= (points.rangeMax - points.rangeMin) * 1e-6;
                            updateEstimate(eqn, ndx3 + 1, points, var, addr[ndx3 + 1].x);
                        }
                    }
                    // At most five refinements are made per call.
                    if (fixed >= 5) break;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the label Point stored for a key through objectIndex, or null when the key is
     * unknown, the stored index is out of range or the label is disabled.
     */
    public GraphObject findNodeByObject(Object obj) {
        if (objectIndex == null) {
            objectIndex = new HashMap<>();
        }
        Number index = objectIndex.get(obj);
        if (index == null)
            return null;
        int i = index.intValue();
        // The bounds check keeps a stale index from failing after labels has been cleared or
        // shortened.
        if (i >= 0 && i < labels.size() && labels.get(i) instanceof Point) {
            GraphObject node = labels.get(i);
            if (node.disabled) {
                return null;
            }
            return node;
        }
        return null;
    }

    /**
     * Restores every tuning value and replaces all object lists with empty ones, so any previous
     * objects, nodes and labels are dropped. The index maps are left as they are. Every lookup
     * through them checks the index against the list size first.
     */
    void resetDefaults() {
        paused = false;
        axesVisible = true;
        labelsVisible = true;
        curvesVisible = true;
        thetaMin = 0;
        thetaMax = 10;
        thetaStep = 0.1;
        paramMaxSteps = 200000;
        polarMin = 0;
        // Full circle and degree-to-radian factor, kept as fields for callers that convert angles.
        twoPi = 2 * Math.PI;
        degToRad = Math.PI / 180;
        polarMaxSteps = 200000;
        seqMin = 1;
        traceRangeDeg = 30;
        seqStep = 1;
        seqMaxSteps = 10000;
        // Relative matching tolerance used by resampleCurve.
        epsilon = 1.0e-11;
        sampleCount = 100;
        // Pixel window around a touch used by every trace test.
        pixelTolerance = 12;
        traceScale = 1;
        traceRangeX = 35;
        traceRangeY = 45;
        objects = new ArrayList<>();
        secondaryObjects = new ArrayList<>();
        nodes = new ArrayList<>();
        labels = new ArrayList<>();
        auxNodes = new ArrayList<>();
        // The axis lines are rebuilt here because traceSingle needs them for paths and lines.
        xAxisLine = Line.horizontal(0);
        yAxisLine = Line.vertical(0);
    }

    /**
     * Intersects the infinite lines a1 x + b1 y + c1 = 0 and a2 x + b2 y + c2 = 0 by Cramer's
     * rule. It returns (NaN, NaN) when the lines are parallel. For x - y = 0 and x + y - 2 = 0 the
     * denominator is 2, so X = 2 / 2 = 1 and y = 1.
     */
    public CoordPair intersectLines(Line one, Line two)
    {
        MutableDouble a1,b1,c1,a2,b2,c2;
        double X;
        a1=new MutableDouble(0);
        b1=new MutableDouble(0);
        c1=new MutableDouble(0);

        a2=new MutableDouble(0);
        b2=new MutableDouble(0);
        c2=new MutableDouble(0);

        one.getCoefficients(a1, b1, c1);
        two.getCoefficients(a2, b2, c2);
        CoordPair result=new CoordPair(0, 0);
        // A zero determinant means the lines are parallel or the same, which has no single
        // solution.
        if(-a2.value*b1.value+a1.value*b2.value==0)
            return new CoordPair(Double.NaN, Double.NaN);
        X=(b1.value*c2.value-c1.value*b2.value)/(-a2.value*b1.value+a1.value*b2.value);
        result.x=X;
        // A zero b1 means the first line is vertical and gives no y, so y is taken from the second
        // line.
        if(b1.value!=0)
            result.y=(-c1.value-a1.value*X)/b1.value;
        else
            result.y=(-c2.value-a2.value*X)/b2.value;
        return result;
    }

    /**
     * For a list value, returns the index of the real item closest to x when lock is true, or to y
     * otherwise. A value that is not a list, or a list with no real items, gives 0. For items {-2,
     * 3} and a target of 2.5 the result is 1.
     */
    public int findNearestIndex(MCObject val, double x, double y, boolean lock) {
        if (MCObject.isListLike(val) == false) return 0;
        double best = Double.MAX_VALUE;
        int num, i, index;
        MCObject.MCList list = (MCObject.MCList) val;
        MCObject item;
        num = list.size2();
        index = 0;
        ArrayList<MCObject> items = list.getItems();
        for (i = 0; i < num; ++i) {
            item = items.get(i);
            // Non-real items are skipped and never chosen.
            if (item.isReal() == false) continue;
            if (Math.abs(item.Number.doubleValue() - (lock ? x : y)) < best) {
                index = i;
                best = Math.abs(item.Number.doubleValue() - (lock ? x : y));
            }
        }
        return index;
    }

    /**
     * Builds a new point set over the range start..end. Where an old sample lies at a new x it is
     * copied. Between two good old samples the value is interpolated linearly and marked as an
     * estimate. Otherwise the expression is evaluated. If the new start does not fall on a whole
     * number of new steps from the old minimum, start and end are moved to the grid point below.
     * The finished set replaces the equation's set, and the equation is marked changed.
     */
    public void resampleCurve(InequalityFunction eqn, double start, double end)
    {
        if(eqn.isEmpty())
            return ;

        PointSet original=eqn.getPointSet();
        // count is the step count the caller set; totalCount is the old set's last index, used for
        // the old spacing.
        int count=original.stepCount;
        int totalCount=original.lastIndex;
        EquationPoint origin[]=original.getItems();
        double min=original.rangeMin;
        double max=original.rangeMax;
        // Spacing of the old samples.
        double step=(max-min)/totalCount;
        double originalCount=count;
        double unit=(end-start)/originalCount;
        // How many new steps separate the old minimum from the new start. With min 0, start 2.5,
        // end 12.5 and count 10, unit is 1 and offsetSteps is 2.5.
        double offsetSteps=(start-min)/unit;
        double intStart=(long)offsetSteps;
        // align the new range to whole steps of the original grid
        if(offsetSteps!=intStart)
        {
            start=intStart*unit+min;
            end=start+originalCount*unit;
        } else
        {
            // When the offset is whole, the new set takes the old set's number of steps.
            count=totalCount;
        }
        PointSet originalSets=new PointSet(count, count+3, original.stepCount);
        EquationPoint addr[]=originalSets.getItems();
        // Spacing of the new samples.
        double shift=(end-start)/count;
        boolean round=true;
        // The loop fills indices 0 through count, and index last then gets the entry before it.
        int last=count+1;
        originalSets.hasEstimates=false;
        originalSets.maxCount=0;
        originalSets.rangeMin=start;
        originalSets.rangeMax=end;
        // The variable is bound once, for every direct evaluation below.
        HashMap parse=bindVariable(eqn.getCObject(), "X");
        if(parse.get("ERROR")!=null)
            return ;
        VariableObject var=(VariableObject)parse.get("Variable");
        DistributionFunction distEqn = eqn instanceof DistributionFunction ? (DistributionFunction) eqn : null;
        int i=0;
        while(i<last)
        {
            // Only a new x inside the old range can reuse old samples; anything else is evaluated.
            if(min<=start&&start<=max)
            {
                double offset=(start-min)/step;
                // Adding 0.35 before truncating rounds up from .65: an offset of 2.7 gives index
                // 3, 2.6 gives 2, and the check below may still move to the next index.
                int near=(int)(offset+0.35);
                if(!(offset>1.048576E06))// index is beyond designed comparison range
                {
                    int next=near+1;
                    // The next sample is preferred if its x is closer, or if either sample is
                    // tagged and its parameter is closer.
                    if(Math.abs(origin[next].x-start)<Math.abs(origin[near].x-start)||
                       (origin[next].tag!='\0'||origin[near].tag!='\0')&&
                       Math.abs(origin[next].param-start)<Math.abs(origin[near].param-start))
                    {
                        near=next;
                    }
                    // Unless the nearest sample matches within the relative epsilon, either by x
                    // or (for tagged samples) by parameter, a value is interpolated between the
                    // samples on both sides.
                    if(!(Math.abs(origin[near].x-start)<=Math.min(Math.abs(origin[near].x), Math.abs(start))*epsilon)&&
                       (!(Math.abs(origin[near].param-start)<=Math.min(Math.abs(origin[near].param), Math.abs(start))*epsilon)||
                        origin[near].tag=='\0'))
                    {
                        int other;
                        // The second sample is taken on the side of the nearest one where the new
                        // x lies.
                        if(start>origin[near].x)
                            other=near+1;
                        else
                            other=near-1;
                        if(near>other)
                        {
                            int swap=near;
                            near=other;
                            other=swap;
                        }
                        // The new x must lie between the two old samples, or the index calculation
                        // went wrong and the value is evaluated instead.
                        if(!(start<origin[near].x)&&!(start>origin[other].x))
                        {
                            if(other>=0&&(last>other&&other!=near))
                            {
                                // Interpolation needs two usable samples; if either is an error
                                // the value is evaluated directly.
                                if(origin[near].type!=GEqnPointType.GEqnPointError&&
                                   origin[other].type!=GEqnPointType.GEqnPointError)
                                {
                                    addr[i].x=start;
                                    addr[i].type=GEqnPointType.GEqnPointEstimation;
                                    // Linear interpolation: old samples at x 1 with y 2 and x 2
                                    // with y 4, and a new x of 1.25, give ratio 0.25 and y 2.5.
                                    double ratio=Math.abs(start-origin[near].x)/Math.abs(origin[other].x-origin[near].x);
                                    addr[i].y=origin[near].y+(origin[other].y-origin[near].y)*ratio;
                                    // List values are interpolated branch by branch over the
                                    // shorter of the two branch counts.
                                    if(origin[near].ys!=null&&origin[near].count>0&&
                                       origin[other].ys!=null&&origin[other].count>0)
                                    {
                                        int part=Math.min(origin[near].count, origin[other].count);
                                        addr[i].ys=new double[part];
                                        addr[i].count=part;
                                        for(int j=0;j<part;j++)
                                        {
                                            addr[i].ys[j]=origin[near].ys[j]+(origin[other].ys[j]-origin[near].ys[j])*ratio;
                                        }
                                        originalSets.maxCount=Math.max(originalSets.maxCount, part);
                                    }
                                    // The flag tells later code, such as refreshEstimates, that
                                    // some samples are only estimated.
                                    originalSets.hasEstimates=true;
                                    if(debugLog)
                                        Log.i("[GC]","Estimation");
                                    round=false;
                                } else
                                {
                                    round=true;
                                }
                            } else
                            {
                                round=true;
                            }
                        } else
                        {
                            if(debugLog)
                                Log.i("[GC]","Error In Index Calculation");
                            round=true;
                        }
                    } else
                    {
                        //Can Find A Nearest Value Copy It
                        addr[i].copyFrom(origin[near]);
                        if(addr[i].type==GEqnPointType.GEqnPointEstimation)
                            originalSets.hasEstimates=true;
                        originalSets.maxCount=Math.max(originalSets.maxCount, addr[i].count);
                        round=false;
                    }
                }
            } else
            {
                round=true;
            }
            // Direct evaluation, used for samples outside the old range, failed index checks and
            // error neighbours.
            if(round)
            {
                ErrorValue result=evaluateObject(distEqn, eqn.getCObject(), var, start);
                addr[i].x=start;
                addr[i].param=start;
                if(result.condition==ErrorCondition.TI_SUCCESS&&result.getValue()!=null)
                {
                    // A real result is stored as an exact sample; any list storage left over from
                    // an earlier use is released.
                    if(result.getValue()!=null&&result.getValue().isReal())
                    {
                        addr[i].type=GEqnPointType.GEqnPointAccuracy;
                        addr[i].y=result.getValue().Number.doubleValue();
                        if(addr[i].count>0)
                            addr[i].allocate(0);
                    } else if(MCObject.isListLike(result.getValue()))
                    {
                        MCObject.MCList list=(MCObject.MCList)result.getValue();
                        int size=list.getItems().size();
                        // An empty list is treated as an error sample.
                        if(size<=0)
                        {
                            addr[i].type=GEqnPointType.GEqnPointError;
                            addr[i].y=Double.NaN;
                            if(addr[i].count>0)
                                addr[i].allocate(0);
                        } else
                        {
                            ArrayList<MCObject> items=list.getItems();
                            addr[i].type=GEqnPointType.GEqnPointAccuracy;
                            // y holds the first branch and ys all branches, so code reading only y
                            // still sees branch 0.
                            addr[i].y=items.get(0).Number.doubleValue();
                            addr[i].allocate(size);
                            for(int j=0;j<size;j++)
                            {
                                addr[i].ys[j]=items.get(j).Number.doubleValue();
                            }
                            originalSets.maxCount=Math.max(originalSets.maxCount, size);
                        }
                    }
                } else
                {
                    addr[i].type=GEqnPointType.GEqnPointError;
                    addr[i].y=Double.NaN;
                    if(addr[i].count>0)
                        addr[i].allocate(0);
                }
            }
            start=start+shift;
            i++;
            // Every new sample is evaluated unless the checks above clear this flag again.
            round=true;
        }
        // The slot after the last sample refers to the same point object as the last sample.
        addr[last]=addr[last-1];
        // Extrema are refined only when no sample was estimated.
        if(!originalSets.hasEstimates)
            refineEstimates(eqn,parse,originalSets,false);
        releaseVariables(eqn.getCObject(),parse);
        originalSets.complete=true;
        // The new set replaces the old one, which is no longer read here.
        eqn.setPointSet(originalSets);
        eqn.setChanged(true);
    }

    /**
     * For an equation, returns the smallest Euclidean distance in graph units from (x, y) to the
     * curve points that collectFunctionPoints finds in nearest mode. Points outside the equation's
     * bounds are ignored. No points gives positive infinity, and an empty equation or all points
     * out of bounds gives Double.MAX_VALUE. Other objects measure the distance themselves.
     */
    public double distanceTo(GraphObject object, double x, double y, Coordinate scale) {
        if (object instanceof Equation) {
            Equation eqn = (Equation) object;
            if (eqn.isEmpty()) return Double.MAX_VALUE;
            ArrayList<PointIndicator> points = new ArrayList<>();
            // Nearest mode places each point at the foot of the touch on the sampled segment
            // rather than straight above it.
            collectFunctionPoints(eqn, x, y, scale, true, points);
            if (points.size() <= 0) return Double.POSITIVE_INFINITY;
            Iterator<PointIndicator> iter = points.iterator();
            double best = Double.MAX_VALUE;
            while (iter.hasNext()) {
                PointIndicator ind = iter.next();
                if (eqn != null && (ind.x < eqn.getMinXValue() || eqn.getMaxXValue() < ind.x ||
                        ind.y < eqn.getMinYValue() || eqn.getMaxYValue() < ind.y)) continue;
                best = Math.min(best,
                        Math.sqrt((x - ind.x) * (x - ind.x) + (y - ind.y) * (y - ind.y)));
            }
            return best;
        }
        return object.distanceTo(x, y);
    }

    /**
     * Adds the trace points of one object near the touch. Equations give their value at the touch
     * x, or at y for filled curves. The touch must lie inside the equation's bounds, checked
     * before any evaluation. Other objects supply their own points.
     */
    public void traceObject(GraphObject object, ArrayList points,
                            double x, double y,
                            Coordinate scale) {
        if (object instanceof Equation) {
            Equation eqn = (Equation) object;
            if (eqn.isEmpty()) return;
            if (x < eqn.getMinXValue() || eqn.getMaxXValue() < x || y < eqn.getMinYValue() || eqn.getMaxYValue() < y) return;
            collectFunctionPoints(eqn, x, y, scale, false, points);
        } else {
            object.collectIntersections(points, x, y);
        }
    }

    /**
     * Collects the intersections of two objects near the touch. The pair is passed first as
     * (first, second), and as (second, first) when no handler reported it done. Each handler
     * returns true when it dealt with the pair, so the reverse order is skipped. Two lines are
     * solved directly, and their crossing is kept only inside the pixel window.
     */
    public void traceBetween(GraphObject first, GraphObject second,
                             ArrayList points, double x, double y,
                             Coordinate scale) {
        GraphObject one, two;
        int step;
        boolean multiple = false;
        one = first;
        two = second;
        // try both orders until one of them handles the pair
        for (step = 0; multiple == false && step <= 1; ++step) {
            if (one instanceof InequalityFunction) {
                InequalityFunction eqn = (InequalityFunction) one;
                // An empty function ends the search at once, in both orders.
                if (eqn.isEmpty()) return;
                multiple |= collectIntersections(eqn, two, points, x, y, scale);
                ShadedArea area = one instanceof ShadedArea ? (ShadedArea) one : null;
                // The second boundary of a shaded area is intersected as well, but its return
                // value does not affect whether the reverse order is tried.
                if (area != null) collectIntersections(area.getSecondaryFunction(), two, points, x, y, scale);
            } else if (one instanceof Ellipse) {
                Ellipse ellipse = (Ellipse) one;
                multiple |= intersectConic(ellipse, two, points, x, y, scale);
            } else if (one instanceof Path2) {
                Path2 path = (Path2) one;
                multiple |= collectPathIntersections(path, two, points, x, y, scale);
            } else if (one instanceof Line && two instanceof Line) {
                CoordPair result = intersectLines((Line) one, (Line) two);
                // NaN coordinates mean the lines are parallel; otherwise the crossing must be
                // within pixelTolerance pixels of the touch in x.
                if (result.x == result.x && result.y == result.y &&
                        (result.x >= x - pixelTolerance * scale.scaleX && x + pixelTolerance * scale.scaleX >= result.x)) {
                    points.add(PointIndicator.create(GPointIndicatorType.GPointIndicatorIntersection, one, two, result.x, result.y));
                }
                // Two lines are always settled by one order, so the reverse is not tried.
                multiple = true;
            }
            // Swapping prepares the reverse order for the second pass.
            GraphObject temp = one;
            one = two;
            two = temp;
        }
    }

    /**
     * Adds the points of one object on its own that lie near the touch. A function gives its
     * crossings with zero, its extrema and its intercept with the vertical axis; a distribution
     * also gives separators at its bounds. An ellipse gives its special points and its axis
     * crossings. Paths and lines give their crossings with the axis lines.
     */
    public void traceSingle(GraphObject object, ArrayList points,
                            double x, double y,
                            Coordinate scale) {
        if (object instanceof InequalityFunction) {
            InequalityFunction eqn = (InequalityFunction) object;
            // A null second object makes collectIntersections solve the curve against zero.
            collectIntersections(eqn, null, points, x, y, scale);
            traceCritical(eqn, points, x, y, scale);
            traceAxisIntercept(eqn, points, x, y, scale);
            ShadedArea area = object instanceof ShadedArea ? (ShadedArea) object : null;
            if (area != null) {
                collectIntersections(area.getSecondaryFunction(), null, points, x, y, scale);
                traceCritical(area.getSecondaryFunction(), points, x, y, scale);
                traceAxisIntercept(area.getSecondaryFunction(), points, x, y, scale);
            }
            DistributionFunction distEqn = object instanceof DistributionFunction ? (DistributionFunction) object : null;
            if (distEqn != null) {
                // The touch x and y are passed as start and end, so each separator must lie within
                // the pixel window of the touch.
                collectDiscretePoints(distEqn, points, distEqn.arg1, GPointIndicatorType.GPointIndicatorSeparator, x, y, scale);
                // The upper bound is checked only when it differs from the lower one, so the same
                // point is not added twice.
                if (distEqn.arg1 != distEqn.arg2) {
                    collectDiscretePoints(distEqn, points, distEqn.arg2, GPointIndicatorType.GPointIndicatorSeparator, x, y, scale);
                }
                // The inner bounds are shown only when they lie strictly inside the outer bounds,
                // in order.
                if (distEqn.arg1 < distEqn.innerLow && distEqn.innerLow < distEqn.innerHigh && distEqn.innerHigh < distEqn.arg2) {
                    collectDiscretePoints(distEqn, points, distEqn.innerLow, GPointIndicatorType.GPointIndicatorSeparator, x, y, scale);
                    collectDiscretePoints(distEqn, points, distEqn.innerHigh, GPointIndicatorType.GPointIndicatorSeparator, x, y, scale);
                }
            }
        } else if (object instanceof Ellipse) {
            Ellipse ellipse = (Ellipse) object;
            Conic conic;
            Iterator<SpecialPoint> iter;
            SpecialPoint item;
            for (iter = ellipse.getConic().getSpecialPoints().iterator(); iter.hasNext(); ) {
                item = iter.next();
                // The centre is not offered as a trace point.
                if (item.type == SPECIAL_POINT_TYPE.CONIC_CENTER) continue;
                if (item.x >= x - pixelTolerance * scale.scaleX &&
                        x + pixelTolerance * scale.scaleX >= item.x) {
                    points.add(PointIndicator.create(GPointIndicatorType.GPointIndicatorVertex,
                            object, null, item.x, item.y));
                }
            }
            conic = new Conic();
            // These coefficients fill the same three slots that intersectConic uses for a line's
            // a, b and c, so this conic is the line x = 0.
            conic.setCoefficients(0, 0, 0, 1, 0, 0);
            for (Iterator<PointD> iterP = ellipse.getConic().intersect(conic).iterator(); iterP.hasNext(); ) {
                PointD inter = iterP.next();
                double dx = inter.x, dy = inter.y;
                // Assigning the literal 0 turns a negative zero into positive zero, so a crossing
                // at the origin is not shown as -0.
                if (dx == 0) dx = 0;
                if (dy == 0) dy = 0;
                if (dx >= x - pixelTolerance * scale.scaleX && x + pixelTolerance * scale.scaleX >= dx) {
                    points.add(PointIndicator.create(GPointIndicatorType.GPointIndicatorIntersection,
                            object, null, dx, dy));
                }
            }
            conic = new Conic();
            // Coefficients for the line y = 0, passed the same way.
            conic.setCoefficients(0, 0, 0, 0, 1, 0);
            for (Iterator<PointD> iterP = ellipse.getConic().intersect(conic).iterator(); iterP.hasNext(); ) {
                PointD inter = iterP.next();
                double dx = inter.x, dy = inter.y;
                if (dx == 0) dx = 0;
                if (dy == 0) dy = 0;
                if (dx >= x - pixelTolerance * scale.scaleX && x + pixelTolerance * scale.scaleX >= dx) {
                    points.add(PointIndicator.create(GPointIndicatorType.GPointIndicatorIntersection,
                            object, null, dx, dy));
                }
            }
        } else if (object instanceof Path2) {
            Path2 path = (Path2) object;
            // The axis lines serve as the second object, so each segment of the path that spans x
            // is intersected with both axes.
            collectPathIntersections(path, xAxisLine, points, x, y, scale);
            collectPathIntersections(path, yAxisLine, points, x, y, scale);
        } else if (object instanceof Line) {
            Line line = (Line) object;
            // A line parallel to an axis gives NaN here and adds no point for that axis.
            CoordPair intersection = intersectLines(line, xAxisLine);
            if (intersection.x == intersection.x && intersection.y == intersection.y &&
                    intersection.x >= x - pixelTolerance * scale.scaleX &&
                    x + pixelTolerance * scale.scaleX >= intersection.x) {
                points.add(PointIndicator.create(GPointIndicatorType.GPointIndicatorOxIntersection,
                        object, null, intersection.x, intersection.y));
            }
            intersection = intersectLines(line, yAxisLine);
            if (intersection.x == intersection.x && intersection.y == intersection.y &&
                    intersection.x >= x - pixelTolerance * scale.scaleX &&
                    x + pixelTolerance * scale.scaleX >= intersection.x) {
                points.add(PointIndicator.create(GPointIndicatorType.GPointIndicatorOyIntersection,
                        object, null, intersection.x, intersection.y));
            }
        }
    }

    /**
     * Intersects the segments of a path that span the touch x with the segments of a second path
     * that span x, or with a line. Each crossing within the pixel window is added with the path
     * and the other object as owners. It returns false for any other kind of object, so
     * traceBetween then tries the reverse order. It returns true as soon as either side has no
     * segment spanning x.
     */
    public boolean collectPathIntersections(Path2 path, GraphObject obj, ArrayList points,
                                            double x, double y, Coordinate scale) {
        Path2 path2;
        Line line, line2;
        Integer ndx, ndx2;
        int i, i2, count;
        double[] xs, ys;
        if (obj instanceof Path2) {
            // For a Polygon the walk reaches index path.count, which includes its closing segment.
            count = path instanceof Polygon ? (path.count + 1) : path.count;
            ArrayList<Integer> ndxList = new ArrayList<>();
            xs = path.xs;
            ys = path.ys;
            for (i = 0; i < count - 1; ++i) {
                if (Math.min(xs[i], xs[i + 1]) <= x && x <= Math.max(xs[i], xs[i + 1])) {
                    ndxList.add(i);
                }
            }
            if (ndxList.size() <= 0) {
                return true;
            }
            path2 = (Path2) obj;
            count = path2 instanceof Polygon ? (path2.count + 1) : path2.count;
            ArrayList<Integer> ndxList2 = new ArrayList<>();
            double[] xs2 = path2.xs;
            double[] ys2 = path2.ys;
            for (i2 = 0; i2 < count - 1; ++i2) {
                if (Math.min(xs2[i2], xs2[i2 + 1]) <= x && x <= Math.max(xs2[i2], xs2[i2 + 1])) {
                    ndxList2.add(i2);
                }
            }
            if (ndxList2.size() <= 0) {
                return true;
            }
            // Two scratch lines are reused for every pair of segments instead of allocating one
            // per pair.
            line = Line.segment(0, 0, 0, 0);
            line2 = Line.segment(0, 0, 0, 0);
            Iterator<Integer> iter1, iter2;
            CoordPair result;
            for (iter1 = ndxList.iterator(); iter1.hasNext(); ) {
                ndx = iter1.next();
                for (iter2 = ndxList2.iterator(); iter2.hasNext(); ) {
                    ndx2 = iter2.next();
                    line.x = xs[ndx];
                    line.y = ys[ndx];
                    line.x2 = xs[ndx + 1];
                    line.y2 = ys[ndx + 1];
                    line2.x = xs2[ndx2];
                    line2.y = ys2[ndx2];
                    line2.x2 = xs2[ndx2 + 1];
                    line2.y2 = ys2[ndx2 + 1];
                    // intersectLines works on the infinite lines through the two segments; the
                    // window test below decides which results are kept.
                    result = intersectLines(line, line2);
                    if (result.x != result.x || result.y != result.y ||
                            result.x < x - pixelTolerance * scale.scaleX ||
                            x + pixelTolerance * scale.scaleX < result.x) continue;
                    points.add(PointIndicator.create(GPointIndicatorType.GPointIndicatorIntersection,
                            path, obj, result.x, result.y));
                }
            }
        } else if (obj instanceof Line) {
            count = path instanceof Polygon ? (path.count + 1) : path.count;
            ArrayList<Integer> ndxList = new ArrayList<>();
            xs = path.xs;
            ys = path.ys;
            for (i = 0; i < count - 1; ++i) {
                if (Math.min(xs[i], xs[i + 1]) <= x && x <= Math.max(xs[i], xs[i + 1])) {
                    ndxList.add(i);
                }
            }
            if (ndxList.size() <= 0) {
                return true;
            }
            line = Line.segment(0, 0, 0, 0);
            // A line is used as it is, so a segment is intersected with the whole line.
            line2 = (Line) obj;
            Iterator<Integer> iter1;
            CoordPair result;
            for (iter1 = ndxList.iterator(); iter1.hasNext(); ) {
                ndx = iter1.next();
                line.x = xs[ndx];
                line.y = ys[ndx];
                line.x2 = xs[ndx + 1];
                line.y2 = ys[ndx + 1];
                result = intersectLines(line, line2);
                if (result.x != result.x || result.y != result.y ||
                        result.x < x - pixelTolerance * scale.scaleX ||
                        x + pixelTolerance * scale.scaleX < result.x) continue;
                points.add(PointIndicator.create(GPointIndicatorType.GPointIndicatorIntersection,
                        path, obj, result.x, result.y));
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Writes back the value that bindVariable saved, so sampling does not leave the variable at
     * its last sample value. Nothing is restored when the saved value is not an MCObject, for
     * example when the map came from a failed or empty binding. The parse argument is not read.
     */
    public void releaseVariables(ParseResult parse, HashMap map) {
        Object variable = map.get("Variable");
        Object value = map.get("Value");
        // restore the value the variable had before it was bound
        if (variable != null && variable instanceof CObject) {
            if (!(value instanceof MCObject)) {
                return;
            }
            ((CObject) variable).setValue((MCObject) value);
        }
    }

    /**
     * Finds the variable with the given name in the evaluator and returns a map. On success the
     * map holds "Variable" and "Value", the latter being the variable's value before sampling. On
     * failure it holds "ERROR" with an error code. It is empty when parse is null or the evaluator
     * is gone. A parse result without nodes is parsed first from its editor text, and the variable
     * is added to its variable list when that list is empty.
     */
    protected HashMap bindVariable(ParseResult parse, String name) {
        HashMap map = new HashMap<>();
        if (parse == null) {
            return map;
        }
        // The weak reference is read once into a local, so the evaluator cannot vanish between the
        // null check and its use.
        WeakReference<CalculationEvaluator> coreRef = this.calcCore;
        CalculationCoreBase base;
        if (coreRef != null) {
            base = coreRef.get();
        } else {
            base = null;
        }
        if (base == null) {
            return map;
        }
        VariableObject variable = base.findVariable(name);
        // A parse result that already failed is reported with its own error code.
        if (parse.getErrorInfo().condition != ErrorCondition.TI_SUCCESS) {
            map.put("ERROR", parse.getErrorInfo().condition.getCode());
            return map;
        }
        // No nodes means the expression was never parsed, so it is parsed here.
        if (parse.nodes.size() <= 0) {
            CObject.ExpressionEditor expression = parse.editor;
            // Missing or empty text cannot be parsed and is reported as undefined.
            if (expression == null || expression.getText() == null || parse.editor.getText().length() <= 0) {
                map.put("ERROR", ErrorCondition.TI_ERROR_UNDEFINED.getCode());
                return map;
            }
            ErrorCondition condition = base.parseExpression(parse, parse.editor, CalculationCoreBase.ParseOptions.createDefault());
            // The error condition is set back to its previous value after this parse.
            parse.getErrorInfo().condition = parse.getErrorInfo().previousCondition;
            if (condition != ErrorCondition.TI_SUCCESS) {
                map.put("ERROR", condition.getCode());
                return map;
            }
            if (parse.variables == null) {
                parse.variables = new ArrayList<>();
            }
            // The variable is listed on the parse result only when no variables were recorded, so
            // an existing list is not extended.
            if (parse.variables.size() <= 0) {
                parse.variables.add(variable);
            }
        }
        // The saved value is what releaseVariables writes back after evaluateObject has
        // overwritten the variable.
        MCObject value = variable.getValue();
        map.put("Variable", variable);
        map.put("Value", value);
        return map;
    }

    public ArrayList<Point> getLabels() {
        return labels;
    }

    /**
     * Samples a non-filled function over minX..maxX, or a filled one over minY..maxY, using the
     * point set's step count. Each sample is marked exact, list-valued or error. Extrema are then
     * refined, the variable is restored, and the new set replaces the old one. For a range of -5
     * to 5 with a step count of 10, the step is 1.
     */
    public void sampleExplicit(InequalityFunction eqn) {
        if (eqn.isEmpty()) {
            return;
        }
        double start = eqn.minX;
        double end = eqn.maxX;
        if (eqn.isFilled()) {
            start = eqn.minY;
            end = eqn.maxY;
        }
        int count = eqn.getPointSet().stepCount;
        double step = (end - start) / count;
        // An empty range, a zero step or a non-positive count leaves the old point set untouched.
        if (start != end && step != 0.0 && count > 0) {
            PointSet points = new PointSet(count, count + 3, count);
            points.hasEstimates = false;
            points.maxCount = 0;
            points.rangeMin = start;
            points.rangeMax = end;
            EquationPoint[] addr = points.getItems();
            // The loop runs lastIndex + 1 times, and x moves forward by one step each time.
            int last = points.lastIndex + 1;
            HashMap parse = bindVariable(eqn.getCObject(), "X");
            if (parse.get("ERROR") != null) {
                return;
            }
            VariableObject var = (VariableObject) parse.get("Variable");
            DistributionFunction distEqn = eqn instanceof DistributionFunction ? (DistributionFunction) eqn : null;
            int i = 0;
            while (i < last) {
                ErrorValue result = evaluateObject(distEqn, eqn.getCObject(), var, start);
                // A null result means the evaluator is gone; the variable is restored and the old
                // set is kept.
                if (result == null) {
                    releaseVariables(eqn.getCObject(), parse);
                    return;
                }
                addr[i].x = start;
                addr[i].param = start;
                // A failed evaluation becomes an error sample with y NaN, which drawing and
                // interpolation code can recognise.
                if (result.condition != ErrorCondition.TI_SUCCESS) {
                    addr[i].type = GEqnPointType.GEqnPointError;
                    addr[i].y = Double.NaN;
                    if (addr[i].count > 0) {
                        addr[i].allocate(0);
                    }
                } else if (result.getValue() != null && result.getValue().isReal()) {
                    addr[i].type = GEqnPointType.GEqnPointAccuracy;
                    addr[i].y = result.getValue().Number.doubleValue();
                    if (addr[i].count > 0) {
                        addr[i].allocate(0);
                    }
                } else if (MCObject.isListLike(result.getValue())) {
                    MCObject.MCList list = (MCObject.MCList) result.getValue();
                    int size = list.getItems().size();
                    if (size <= 0) {
                        addr[i].type = GEqnPointType.GEqnPointError;
                        addr[i].y = Double.NaN;
                        if (addr[i].count > 0) {
                            addr[i].allocate(0);
                        }
                    } else {
                        ArrayList<MCObject> items = list.getItems();
                        addr[i].type = GEqnPointType.GEqnPointAccuracy;
                        addr[i].y = items.get(0).Number.doubleValue();
                        addr[i].allocate(size);
                        for (int j = 0; j < size; j++) {
                            addr[i].ys[j] = items.get(j).Number.doubleValue();
                        }
                        // maxCount records the largest branch count, so readers know how many
                        // branches to draw.
                        points.maxCount = Math.max(points.maxCount, size);
                    }
                }
                i++;
                start += step;
            }
            // The extra slot after the last sample refers to the same point object as the last
            // sample.
            addr[last] = addr[last - 1];
            refineEstimates(eqn, parse, points, false);
            releaseVariables(eqn.getCObject(), parse);
            points.complete = true;
            eqn.setPointSet(points);
            eqn.setChanged(true);
        }
    }

    /**
     * Samples a parametric curve for T from the smaller to the larger of first and second,
     * stepping by third. Each sample stores x and y, plus xs and ys for list results. The number
     * of samples is the range divided by the step, plus one, cut to paramMaxSteps. For first 0,
     * second 10 and third 0.1 that gives 101 samples, from T = 0 to T = 10.
     */
    public void sampleParametric(ParametricFunction param) {
        if (param.isEmpty()) {
            return;
        }
        double min = Math.min(param.first, param.second);
        double max = Math.max(param.first, param.second);
        double step = param.third;
        // Adding one counts both ends of the range.
        double steps = (max - min) / step + 1.0;
        // Only a message is logged for a count that is too large or not finite; the count below is
        // still limited by Math.min.
        if (steps == steps && !(steps >= Double.POSITIVE_INFINITY) && !(steps <= Double.NEGATIVE_INFINITY)) {
            if (steps > paramMaxSteps) {
                Log.i("[GC]", "Para Step Error Max Step");
            }
        } else {
            Log.i("[GC]", "Para Step Error INF/NAN");
        }
        // The cast truncates, so 100.9 steps become 100 samples.
        int count = (int) Math.min(steps, paramMaxSteps);
        param.getPointSet();
        PointSet points = new PointSet(count, count + 3, count);
        points.hasEstimates = false;
        points.maxCount = 0;
        points.rangeMin = min;
        points.rangeMax = max;
        EquationPoint[] addr = points.getItems();
        // The first call makes sure the X expression is parsed and lists T; only the map from the
        // second call is kept, and both calls find the same variable by name.
        bindVariable(param.getXObject(), "T");
        HashMap parse = bindVariable(param.getYObject(), "T");
        if (parse.get("ERROR") != null) {
            return;
        }
        VariableObject var = (VariableObject) parse.get("Variable");
        for (int i = 0; i < count; i++) {
            addr[i].param = min;
            ErrorValue xResult = evaluateObject(param, param.getXObject(), var, min);
            ErrorValue yResult = evaluateObject(param, param.getYObject(), var, min);
            // If either coordinate fails, the sample is an error but keeps whatever numbers were
            // produced.
            if (xResult.condition != ErrorCondition.TI_SUCCESS || yResult.condition != ErrorCondition.TI_SUCCESS) {
                addr[i].type = GEqnPointType.GEqnPointError;
                if (xResult.getValue() != null) {
                    addr[i].x = xResult.getValue().Number.doubleValue();
                } else {
                    addr[i].x = Double.NaN;
                }
                if (yResult.getValue() != null) {
                    addr[i].y = yResult.getValue().Number.doubleValue();
                } else {
                    addr[i].y = Double.NaN;
                }
                if (addr[i].count > 0) {
                    addr[i].allocate(0);
                }
                min += step;
                continue;
            }
            MCObject.MCList xList = MCObject.isListLike(xResult.getValue()) ? (MCObject.MCList) xResult.getValue() : null;
            MCObject.MCList yList = MCObject.isListLike(yResult.getValue()) ? (MCObject.MCList) yResult.getValue() : null;
            int xCount = xList != null ? xList.size2() : 1;
            int yCount = yList != null ? yList.size2() : 1;
            // The two coordinates must have the same number of branches; otherwise the sample is
            // an error.
            if (xCount == yCount && xCount > 0 && yCount > 0) {
                addr[i].type = GEqnPointType.GEqnPointAccuracy;
                if (xList == null && yList == null) {
                    // allocate(0) drops storage left from earlier use, and list samples then get
                    // fresh xs and ys arrays of the branch count.
                    addr[i].allocate(0);
                } else {
                    addr[i].allocate(0);
                    addr[i].xs = new double[xCount];
                    addr[i].ys = new double[xCount];
                    addr[i].count = xCount;
                    points.maxCount = Math.max(points.maxCount, xCount);
                }
                // A plain real x is stored in x and, when arrays exist, in xs[0] only.
                if (xResult.getValue() != null && xResult.getValue().isReal()) {
                    addr[i].x = xResult.getValue().Number.doubleValue();
                    if (addr[i].xs != null) {
                        addr[i].xs[0] = xResult.getValue().Number.doubleValue();
                    }
                } else if (xList != null) {
                    int size = xList.getItems().size();
                    ArrayList<MCObject> items = xList.getItems();
                    for (int j = 0; j < size; j++) {
                        addr[i].xs[j] = items.get(j).Number.doubleValue();
                    }
                    addr[i].x = items.get(0).Number.doubleValue();
                }
                if (yResult.getValue() != null && yResult.getValue().isReal()) {
                    addr[i].y = yResult.getValue().Number.doubleValue();
                    if (addr[i].ys != null) {
                        addr[i].ys[0] = yResult.getValue().Number.doubleValue();
                    }
                } else if (yList != null) {
                    int size = yList.getItems().size();
                    ArrayList<MCObject> items = yList.getItems();
                    for (int j = 0; j < size; j++) {
                        addr[i].ys[j] = items.get(j).Number.doubleValue();
                    }
                    addr[i].y = items.get(0).Number.doubleValue();
                }
            } else {
                // Mismatched branch counts give an error sample placed at the origin.
                addr[i].type = GEqnPointType.GEqnPointError;
                addr[i].y = 0.0;
                addr[i].x = 0.0;
                if (addr[i].count > 0) {
                    addr[i].allocate(0);
                }
            }
            min += step;
        }
        addr[count] = addr[count - 1];
        releaseVariables(param.getXObject(), parse);
        points.complete = true;
        param.setPointSet(points);
        param.setChanged(true);
    }

    /**
     * Samples a polar curve over the angle range from the smaller to the larger of first and
     * second, stepping by third. Each sample keeps the angle in x, in radians, and the radius in
     * y. param keeps the angle in the evaluator's unit. Cartesian positions are computed later,
     * for example by collectFunctionPoints. The evaluator must be present, because its angle unit
     * is read before sampling.
     */
    public void samplePolar(PolarFunction polar) {
        if (polar.isEmpty()) {
            return;
        }
        WeakReference<CalculationEvaluator> coreRef = this.calcCore;
        CalculationCoreBase base = coreRef != null ? coreRef.get() : null;
        if (base == null) {
            return;
        }
        double min = Math.min(polar.first, polar.second);
        double max = Math.max(polar.first, polar.second);
        double step = polar.third;
        double steps = (max - min) / step + 1.0;
        if (steps == steps && !(steps >= Double.POSITIVE_INFINITY) && !(steps <= Double.NEGATIVE_INFINITY)) {
            if (steps > polarMaxSteps) {
                Log.i("[GC]", "Polar Step Error Max Step");
            }
        } else {
            Log.i("[GC]", "Polar Step Error INF/NAN");
        }
        // Same count rule as the parametric case, limited by polarMaxSteps.
        int count = (int) Math.min(steps, polarMaxSteps);
        polar.getPointSet();
        PointSet points = new PointSet(count, count + 3, count);
        points.hasEstimates = false;
        points.maxCount = 0;
        points.rangeMin = min;
        points.rangeMax = max;
        EquationPoint[] addr = points.getItems();
        HashMap parse = bindVariable(polar.getCObject(), "\u03b8");
        if (parse.get("ERROR") != null) {
            return;
        }
        VariableObject var = (VariableObject) parse.get("Variable");
        for (int i = 0; i < count; i++) {
            ErrorValue result = evaluateObject(polar, polar.getCObject(), var, min);
            addr[i].param = min;
            addr[i].x = min;
            // In degree mode x is converted for the cosine and sine used later, so 90 becomes
            // about 1.5708.
            if (base.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG) {
                addr[i].x = addr[i].x * Math.PI / 180.0;
            }
            if (result.condition == ErrorCondition.TI_SUCCESS && result.getValue() != null) {
                if (result.getValue() != null && result.getValue().isReal()) {
                    addr[i].type = GEqnPointType.GEqnPointAccuracy;
                    addr[i].y = result.getValue().Number.doubleValue();
                    if (addr[i].count > 0) {
                        addr[i].allocate(0);
                    }
                } else if (MCObject.isListLike(result.getValue())) {
                    MCObject.MCList list = (MCObject.MCList) result.getValue();
                    int size = list.getItems().size();
                    if (size <= 0) {
                        addr[i].type = GEqnPointType.GEqnPointError;
                        addr[i].y = Double.NaN;
                        if (addr[i].count > 0) {
                            addr[i].allocate(0);
                        }
                    } else {
                        ArrayList<MCObject> items = list.getItems();
                        addr[i].type = GEqnPointType.GEqnPointAccuracy;
                        addr[i].y = items.get(0).Number.doubleValue();
                        addr[i].allocate(size);
                        for (int j = 0; j < size; j++) {
                            addr[i].ys[j] = items.get(j).Number.doubleValue();
                        }
                        points.maxCount = Math.max(points.maxCount, size);
                    }
                }
            } else {
                addr[i].type = GEqnPointType.GEqnPointError;
                addr[i].y = Double.NaN;
                if (addr[i].count > 0) {
                    addr[i].allocate(0);
                }
            }
            min += step;
        }
        addr[count] = addr[count - 1];
        releaseVariables(polar.getCObject(), parse);
        points.complete = true;
        polar.setPointSet(points);
        polar.setChanged(true);
    }

    /**
     * Samples a sequence from the smaller to the larger of first and second, stepping by third,
     * with the index in x and the term in y. The count follows the parametric rule, limited by
     * seqMaxSteps. For 1 to 10 with step 1 it gives 10 samples.
     */
    public void sampleSequence(SequenceFunction seq) {
        if (seq.isEmpty()) {
            return;
        }
        double min = Math.min(seq.first, seq.second);
        double max = Math.max(seq.first, seq.second);
        double step = seq.third;
        double steps = (max - min) / step + 1.0;
        if (steps == steps && !(steps >= Double.POSITIVE_INFINITY) && !(steps <= Double.NEGATIVE_INFINITY)) {
            if (steps > seqMaxSteps) {
                Log.i("[GC]", "Seq Step Error Max Step");
            }
        } else {
            Log.i("[GC]", "Seq Step Error INF/NAN");
        }
        int count = (int) Math.min(steps, seqMaxSteps);
        seq.getPointSet();
        PointSet points = new PointSet(count, count + 3, count);
        points.hasEstimates = false;
        points.maxCount = 0;
        points.rangeMin = min;
        points.rangeMax = max;
        EquationPoint[] addr = points.getItems();
        HashMap parse = bindVariable(seq.getCObject(), "\u03b7");
        if (parse.get("ERROR") != null) {
            return;
        }
        VariableObject var = (VariableObject) parse.get("Variable");
        for (int i = 0; i < count; i++) {
            ErrorValue result = evaluateObject(seq, seq.getCObject(), var, min);
            addr[i].x = min;
            addr[i].param = min;
            if (result.condition == ErrorCondition.TI_SUCCESS && result.getValue() != null) {
                if (result.getValue() != null && result.getValue().isReal()) {
                    addr[i].type = GEqnPointType.GEqnPointAccuracy;
                    addr[i].y = result.getValue().Number.doubleValue();
                    if (addr[i].count > 0) {
                        addr[i].allocate(0);
                    }
                } else if (MCObject.isListLike(result.getValue())) {
                    MCObject.MCList list = (MCObject.MCList) result.getValue();
                    int size = list.getItems().size();
                    if (size <= 0) {
                        addr[i].type = GEqnPointType.GEqnPointError;
                        addr[i].y = Double.NaN;
                        if (addr[i].count > 0) {
                            addr[i].allocate(0);
                        }
                    } else {
                        ArrayList<MCObject> items = list.getItems();
                        addr[i].type = GEqnPointType.GEqnPointAccuracy;
                        addr[i].y = items.get(0).Number.doubleValue();
                        addr[i].allocate(size);
                        for (int j = 0; j < size; j++) {
                            addr[i].ys[j] = items.get(j).Number.doubleValue();
                        }
                        points.maxCount = Math.max(points.maxCount, size);
                    }
                }
            } else {
                addr[i].type = GEqnPointType.GEqnPointError;
                addr[i].y = Double.NaN;
                if (addr[i].count > 0) {
                    addr[i].allocate(0);
                }
            }
            min += step;
        }
        addr[count] = addr[count - 1];
        releaseVariables(seq.getCObject(), parse);
        points.complete = true;
        seq.setPointSet(points);
        seq.setChanged(true);
    }

    public ArrayList<GraphObject> getSecondaryObjects() {
        return secondaryObjects;
    }

    /**
     * Draws a geometry shape as nodes centred on or starting at the origin: an outline, helper
     * lines and letter labels. Each node is labelled with prefix and a suffix and gets tag 14.
     * Nodes from an earlier call with the same prefix are removed first. Angles given in degrees
     * are converted to radians before use.
     */
    public void addGeoShape(MCGeoFunction.GeoState shape, String prefix) {
        // drop the nodes of a previous drawing with the same prefix
        if (prefix != null && prefix.length() > 0) {
            // Removing an element shifts the rest down, so the index steps back to check the
            // element that moved into place.
            for (int i = 0; i < nodes.size(); i++) {
                GraphObject node = nodes.get(i);
                if (node.label.startsWith(prefix) && (node instanceof Point || node instanceof Line
                        || node instanceof Text
                        || node instanceof Path2 || node instanceof Polygon
                        || node instanceof Ellipse)) {
                    nodes.remove(i);
                    i--;
                }
            }
        }
        Integer tag = 14;
        double angleA = shape.angleA;
        double angleB = shape.angleB;
        double startAngle = shape.sectorAngle;
        double endAngle = shape.sectorAngleEnd;
        // Degrees are converted here: 60 becomes about 1.047.
        if (shape.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
            angleA = angleA * Math.PI / 180.0;
            angleB = angleB * Math.PI / 180.0;
            startAngle = startAngle * Math.PI / 180.0;
            endAngle = endAngle * Math.PI / 180.0;
        }
        // Triangle with side A on the x axis, centred on the origin, and the apex at height
        // heightA.
        if (shape.shapeType == MCGeoFunction.MCGeoType.MCGeoType_Triangle) {
            PointD apex = new PointD();
            apex.y = shape.heightA;
            // The apex x is computed for any angleB; an obtuse angleB places it left of vertex B.
            // For example, lengthA 4, lengthC 3 and angleB π/3 give apex.x = -2 + 0.5 × 3 =
            // -0.5.
            apex.x = shape.getSideA() * -0.5 + MathFunctions.cosine(angleB).getValue() * shape.getSideC();
            // Vertices in order: apex A, left end B, right end C, matching the letters placed
            // next.
            double[] xs = {apex.x, shape.getSideA() * -0.5, shape.getSideA() * 0.5};
            double[] ys = {apex.y, 0.0, 0.0};
            Polygon outline = Polygon.createFromArrays(3, xs, ys, 3.5, true);
            outline.label = prefix + " Shape";
            outline.filled = true;
            outline.setTag(tag);
            nodes.add(outline);
            GraphObject vertexA = Text.createAligned("A", xs[0], ys[0],
                    GTextAlign.GTextAlignCenter, GTextAlign.GTextAlignLeftBot);
            vertexA.setTag(tag);
            vertexA.label = prefix + " VerA";
            nodes.add(vertexA);
            GraphObject vertexB = Text.createAligned("B", xs[1], ys[1],
                    GTextAlign.GTextAlignCenter, GTextAlign.GTextAlignRightTop);
            vertexB.setTag(tag);
            vertexB.label = prefix + " VerB";
            nodes.add(vertexB);
            GraphObject vertexC = Text.createAligned("C", xs[2], ys[2],
                    GTextAlign.GTextAlignCenter, GTextAlign.GTextAlignRightTop);
            vertexC.setTag(tag);
            vertexC.label = prefix + " VerC";
            nodes.add(vertexC);
        }
        // Rectangle centred on the origin, sideA wide and sideB tall, with the a label on the top
        // edge and the b label on the right edge.
        if (shape.shapeType == MCGeoFunction.MCGeoType.MCGeoType_Rectangle) {
            double[] xs = {-shape.getSideA() * 0.5, shape.getSideA() * 0.5, shape.getSideA() * 0.5, -shape.getSideA() * 0.5};
            double[] ys = {shape.getSideB() * 0.5, shape.getSideB() * 0.5, -shape.getSideB() * 0.5, -shape.getSideB() * 0.5};
            Polygon outline = Polygon.createFromArrays(4, xs, ys, 3.5, true);
            outline.label = prefix + " Shape";
            outline.filled = true;
            outline.setTag(tag);
            nodes.add(outline);
            GraphObject sideA = Text.createAligned("a", 0.0, ys[0],
                    GTextAlign.GTextAlignLeftBot, GTextAlign.GTextAlignLeftBot);
            sideA.setTag(tag);
            sideA.label = prefix + " Sidea";
            nodes.add(sideA);
            GraphObject sideB = Text.createAligned("b", xs[1], 0.0,
                    GTextAlign.GTextAlignLeftBot, GTextAlign.GTextAlignLeftBot);
            sideB.setTag(tag);
            sideB.label = prefix + " Sideb";
            nodes.add(sideB);
        }
        // Square centred on the origin using sideA for both dimensions, with both labels reading
        // a.
        if (shape.shapeType == MCGeoFunction.MCGeoType.MCGeoType_Square) {
            double[] xs = {-shape.getSideA() * 0.5, shape.getSideA() * 0.5, shape.getSideA() * 0.5, -shape.getSideA() * 0.5};
            double[] ys = {shape.getSideA() * 0.5, shape.getSideA() * 0.5, -shape.getSideA() * 0.5, -shape.getSideA() * 0.5};
            Polygon outline = Polygon.createFromArrays(4, xs, ys, 3.5, true);
            outline.label = prefix + " Shape";
            outline.filled = true;
            outline.setTag(tag);
            nodes.add(outline);
            GraphObject side1 = Text.createAligned("a", 0.0, ys[0],
                    GTextAlign.GTextAlignLeftBot, GTextAlign.GTextAlignLeftBot);
            side1.setTag(tag);
            side1.label = prefix + " Sidea1";
            nodes.add(side1);
            GraphObject side2 = Text.createAligned("a", xs[1], 0.0,
                    GTextAlign.GTextAlignLeftBot, GTextAlign.GTextAlignLeftBot);
            side2.setTag(tag);
            side2.label = prefix + " Sidea2";
            nodes.add(side2);
        }
        // Parallelogram with its base from 0 to sideA; the top edge is shifted by sideB times the
        // cosine of angleA. For sideA 4, sideB 2 and angleA of 60 degrees, the shift is 1 and xs
        // is {0, 4, 5, 1}.
        if (shape.shapeType == MCGeoFunction.MCGeoType.MCGeoType_Parallelogram) {
            double offset = shape.getSideB() * Math.cos(angleA);
            double[] xs = {0.0, shape.getSideA(), shape.getSideA() + offset, offset + 0.0};
            double[] ys = new double[4];
            ys[0] = 0.0;
            ys[1] = 0.0;
            ys[3] = ys[2] = shape.height;
            Polygon outline = Polygon.createFromArrays(4, xs, ys, 3.5, true);
            outline.label = prefix + " Shape";
            outline.filled = true;
            outline.setTag(tag);
            nodes.add(outline);
            GraphObject vertexA = Text.createAligned("A", xs[0], ys[0],
                    GTextAlign.GTextAlignRightTop, GTextAlign.GTextAlignRightTop);
            vertexA.setTag(tag);
            vertexA.label = prefix + " VerA";
            nodes.add(vertexA);
            GraphObject vertexB = Text.createAligned("B", xs[1], ys[1],
                    GTextAlign.GTextAlignLeftBot, GTextAlign.GTextAlignRightTop);
            vertexB.setTag(tag);
            vertexB.label = prefix + " VerB";
            nodes.add(vertexB);
            GraphObject sideA = Text.createAligned("a", xs[1] * 0.5, ys[1],
                    GTextAlign.GTextAlignCenter, GTextAlign.GTextAlignRightTop);
            sideA.setTag(tag);
            sideA.label = prefix + " Sidea";
            nodes.add(sideA);
            // At or above this angle the cosine is not positive, so the top leans left or stands
            // upright, and the b label goes by the right side; otherwise it goes by the left side.
            if (angleA >= 1.5707963267948966) {
                GraphObject sideB = Text.createAligned("b", (xs[1] + xs[2]) * 0.5, ys[2] * 0.5,
                        GTextAlign.GTextAlignLeftBot, GTextAlign.GTextAlignCenter);
                sideB.setTag(tag);
                sideB.label = prefix + " Sideb";
                nodes.add(sideB);
            } else {
                GraphObject sideB = Text.createAligned("b", (xs[0] + xs[3]) * 0.5, ys[2] * 0.5,
                        GTextAlign.GTextAlignRightTop, GTextAlign.GTextAlignCenter);
                sideB.setTag(tag);
                sideB.label = prefix + " Sideb";
                nodes.add(sideB);
            }
        }
        // Trapezoid with sideA as the bottom edge and sideB as the top edge, both centred on the y
        // axis, and the top at shape.height.
        if (shape.shapeType == MCGeoFunction.MCGeoType.MCGeoType_Trapezoid) {
            double[] xs = {-shape.getSideA() * 0.5, shape.getSideA() * 0.5, shape.getSideB() * 0.5, -shape.getSideB() * 0.5};
            double[] ys = new double[4];
            ys[0] = 0.0;
            ys[1] = 0.0;
            ys[3] = ys[2] = shape.height;
            Polygon outline = Polygon.createFromArrays(4, xs, ys, 3.5, true);
            outline.label = prefix + " Shape";
            outline.filled = true;
            outline.setTag(tag);
            nodes.add(outline);
            // The height line is drawn at the smaller of the two half-widths, so it stays inside
            // both parallel sides.
            GraphObject heightLine = Line.segmentWithWidth(Math.min(shape.getSideA() * 0.5, shape.getSideB() * 0.5), 0.0,
                    Math.min(shape.getSideA() * 0.5, shape.getSideB() * 0.5), shape.height, 3.5);
            heightLine.label = prefix + " Height";
            heightLine.setTag(tag);
            nodes.add(heightLine);
            GraphObject sideA = Text.createAligned("a", 0.0, 0.0,
                    GTextAlign.GTextAlignRightTop, GTextAlign.GTextAlignRightTop);
            sideA.setTag(tag);
            sideA.label = prefix + " Sidea";
            nodes.add(sideA);
            GraphObject sideB = Text.createAligned("b", 0.0, shape.height,
                    GTextAlign.GTextAlignRightTop, GTextAlign.GTextAlignLeftBot);
            sideB.setTag(tag);
            sideB.label = prefix + " Sideb";
            nodes.add(sideB);
            GraphObject heightLabel = Text.createAligned("h", Math.min(shape.getSideA() * 0.5, shape.getSideB() * 0.5),
                    shape.height * 0.5, GTextAlign.GTextAlignRightTop, GTextAlign.GTextAlignCenter);
            heightLabel.setTag(tag);
            heightLabel.label = prefix + " Height";
            nodes.add(heightLabel);
        }
        // Circle of shape.radius at the origin, with a radius line to the left and an R label at
        // its middle.
        if (shape.shapeType == MCGeoFunction.MCGeoType.MCGeoType_Circle) {
            Ellipse circle = Ellipse.createRotated(0.0, 0.0, shape.radius, shape.radius, 3.5);
            circle.label = prefix + " Shape";
            circle.filled = true;
            circle.setTag(tag);
            nodes.add(circle);
            GraphObject radiusLine = Line.segmentWithWidth(0.0, 0.0, -shape.radius, 0.0, 3.5);
            radiusLine.label = prefix + " RLine";
            radiusLine.setTag(tag);
            nodes.add(radiusLine);
            GraphObject radiusLabel = Text.createAligned("R", -shape.radius * 0.5, 0.0,
                    GTextAlign.GTextAlignRightTop, GTextAlign.GTextAlignRightTop);
            radiusLabel.setTag(tag);
            radiusLabel.label = prefix + " Radius";
            nodes.add(radiusLabel);
        }
        // Ellipse with sideA along x and sideB along y, one helper line for each, and focus labels
        // at half of sideC on each side when sideC is not zero.
        if (shape.shapeType == MCGeoFunction.MCGeoType.MCGeoType_Ellipse) {
            Ellipse ellipse = Ellipse.createRotated(0.0, 0.0, shape.getSideA(), shape.getSideB(), 3.5);
            ellipse.label = prefix + " Shape";
            ellipse.filled = true;
            ellipse.setTag(tag);
            nodes.add(ellipse);
            GraphObject radiusX = Line.segmentWithWidth(0.0, 0.0, -shape.getSideA(), 0.0, 3.5);
            radiusX.label = prefix + " Rx";
            radiusX.setTag(tag);
            nodes.add(radiusX);
            GraphObject radiusY = Line.segmentWithWidth(0.0, 0.0, 0.0, shape.getSideB(), 3.5);
            radiusY.label = prefix + " Ry";
            radiusY.setTag(tag);
            nodes.add(radiusY);
            GraphObject labelA = Text.createAligned("Ra", -shape.getSideA() * 0.5, 0.0,
                    GTextAlign.GTextAlignRightTop, GTextAlign.GTextAlignRightTop);
            labelA.setTag(tag);
            labelA.label = prefix + " Radius";
            nodes.add(labelA);
            GraphObject labelB = Text.createAligned("Rb", 0.0, shape.getSideB() * 0.5,
                    GTextAlign.GTextAlignRightTop, GTextAlign.GTextAlignCenter);
            labelB.setTag(tag);
            labelB.label = prefix + " Radius";
            nodes.add(labelB);
            if (shape.getSideC() != 0.0) {
                GraphObject focus1 = Text.createAligned("c", -shape.getSideC() * 0.5, 0.0,
                        GTextAlign.GTextAlignCenter, GTextAlign.GTextAlignLeftBot);
                focus1.setTag(tag);
                focus1.label = prefix + " FociC1";
                nodes.add(focus1);
                GraphObject focus2 = Text.createAligned("c", shape.getSideC() * 0.5, 0.0,
                        GTextAlign.GTextAlignCenter, GTextAlign.GTextAlignLeftBot);
                focus2.setTag(tag);
                focus2.label = prefix + " FociC2";
                nodes.add(focus2);
            }
        }
        // Circular sector from angle 0 to sectorAngle, drawn as a filled sector over a full
        // unfilled circle, with lines to the two arc ends and a chord between them. For radius 2
        // and a sector of 90 degrees the arc ends at (2, 0) and about (0, 2).
        if (shape.shapeType == MCGeoFunction.MCGeoType.MCGeoType_SectorCircle) {
            Ellipse sector = Ellipse.createRotated(0.0, 0.0, shape.radius, shape.radius, 3.5);
            sector.label = prefix + " Shape";
            sector.filled = true;
            sector.setTag(tag);
            sector.startAngle = 0.0;
            // The converted sector angle is both the sector's end and the angle used for the angle
            // line.
            double sweep = sector.endAngle = startAngle;
            nodes.add(sector);
            Ellipse stroke = Ellipse.createRotated(0.0, 0.0, shape.radius, shape.radius, 3.5);
            stroke.label = prefix + " ShapeStroke";
            stroke.filled = false;
            stroke.setTag(tag);
            nodes.add(stroke);
            double[] xs = {0.0, shape.radius, Math.cos(sweep) * shape.radius};
            double[] ys = {0.0, 0.0, Math.sin(startAngle) * shape.radius};
            GraphObject radiusLine = Line.segmentWithWidth(xs[0], ys[0], xs[1], ys[1], 3.5);
            radiusLine.label = prefix + " RLine";
            radiusLine.setTag(tag);
            nodes.add(radiusLine);
            GraphObject angleLine = Line.segmentWithWidth(xs[0], ys[0], xs[2], ys[2], 3.5);
            angleLine.label = prefix + " AngleLine";
            angleLine.setTag(tag);
            nodes.add(angleLine);
            GraphObject chordLine = Line.segmentWithWidth(xs[1], ys[1], xs[2], ys[2], 3.5);
            chordLine.label = prefix + " ChordLine";
            chordLine.setTag(tag);
            nodes.add(chordLine);
            GraphObject radiusLabel = Text.createAligned("R", shape.radius * 0.5, 0.0,
                    GTextAlign.GTextAlignRightTop, GTextAlign.GTextAlignRightTop);
            radiusLabel.setTag(tag);
            radiusLabel.label = prefix + " Radius";
            nodes.add(radiusLabel);
        }
        // Elliptical sector from sectorAngle to sectorAngleEnd, shown over a full unfilled
        // ellipse.
        if (shape.shapeType == MCGeoFunction.MCGeoType.MCGeoType_SectorEllipse) {
            Ellipse sector = Ellipse.createRotated(0.0, 0.0, shape.getSideA(), shape.getSideB(), 3.5);
            sector.label = prefix + " Shape";
            sector.filled = true;
            sector.setTag(tag);
            sector.startAngle = startAngle;
            sector.endAngle = endAngle;
            nodes.add(sector);
            Ellipse stroke = Ellipse.createRotated(0.0, 0.0, shape.getSideA(), shape.getSideB(), 3.5);
            stroke.label = prefix + " ShapeStroke";
            stroke.filled = false;
            stroke.setTag(tag);
            nodes.add(stroke);
        }
        // Ring drawn as a filled circle with innerRadius set for the hole.
        if (shape.shapeType == MCGeoFunction.MCGeoType.MCGeoType_Ring) {
            Ellipse ring = Ellipse.createRotated(0.0, 0.0, shape.radius, shape.radius, 3.5);
            ring.label = prefix + " Shape";
            ring.filled = true;
            ring.innerRadius = shape.innerRadius;
            ring.setTag(tag);
            nodes.add(ring);
        }
    }

    public double getYScale() {
        return yScale;
    }

    /**
     * Replaces the label at the position recorded for point, or appends the label and records its
     * new position. If the recorded position no longer holds a Point, the label is appended and
     * the record overwritten.
     */
    public void addLabel(Point label, PointF point) {
        if (objectIndex == null) {
            objectIndex = new HashMap<>();
        }
        Number number = objectIndex.get(point);
        int index;
        if (number != null) {
            index = number.intValue();
        } else {
            index = 0;
        }
        Object existing = null;
        if (number != null && index >= 0 && index < labels.size()) {
            existing = labels.get(index);
        }
        if (existing != null && existing instanceof Point) {
            labels.set(index, label);
        } else {
            labels.add(label);
            objectIndex.put(point, labels.size() - 1);
        }
    }

    public double getXScale() {
        return xScale;
    }

    /**
     * Replaces the node stored at the position recorded for point, or appends the node and records
     * its position. If the recorded position no longer holds a Point, the node is appended and the
     * record is overwritten. For example, a first call with a new key on five nodes stores index
     * 5, and a second call with that key replaces index 5.
     */
    public void addNode(Point node, PointF point) {
        if (nodeIndexByPoint == null) {
            nodeIndexByPoint = new HashMap<>();
        }
        Number number = nodeIndexByPoint.get(point);
        int index;
        if (number != null) {
            index = number.intValue();
        } else {
            index = 0;
        }
        Object existing = null;
        // Positions left over from before nodes shrank are caught by the size check.
        if (number != null && index >= 0 && index < nodes.size()) {
            existing = nodes.get(index);
        }
        if (existing != null && existing instanceof Point) {
            nodes.set(index, node);
        } else {
            nodes.add(node);
            nodeIndexByPoint.put(point, nodes.size() - 1);
        }
    }

    /**
     * Sets any view bound whose argument is not NaN and leaves the others alone. It then copies
     * all four current bounds into whichever out holders are non-null. Passing NaN for every bound
     * therefore just reads the range. Both steps run under one lock on this object, so the values
     * read match the values written.
     */
    public void setRange(double xMin, double xMax, double yMin, double yMax, MutableDouble outXMin,
                         MutableDouble outXMax, MutableDouble outYMin, MutableDouble outYMax) {
        synchronized (this) {
            if (!Double.isNaN(xMin)) {
                this.xMin = xMin;
            }
            if (!Double.isNaN(xMax)) {
                this.xMax = xMax;
            }
            if (!Double.isNaN(yMin)) {
                this.yMin = yMin;
            }
            if (!Double.isNaN(yMax)) {
                this.yMax = yMax;
            }
            if (outXMin != null) {
                outXMin.value = this.xMin;
            }
            if (outXMax != null) {
                outXMax.value = this.xMax;
            }
            if (outYMin != null) {
                outYMin.value = this.yMin;
            }
            if (outYMax != null) {
                outYMax.value = this.yMax;
            }
        }
    }

    public ArrayList<GraphObject> getNodes() {
        return nodes;
    }

    /**
     * No check is made here; getXRange and getYRange divide by these values.
     */
    public void setScale(double xScale, double yScale) {
        this.xScale = xScale;
        this.yScale = yScale;
    }

    /**
     * Integrates a function between lower and upper. It returns a list with one row holding a
     * label and the area, an empty list when error is not success, or null when the object is not
     * a function or the evaluator is gone. For distributions the probability between the bounds is
     * used, and error is not written, so the caller's initial value decides the result.
     */
    public ArrayList integrate(GraphObject object, double lower, double upper, double tolerance, MutableInt error) {
        InequalityFunction function = !(object instanceof InequalityFunction) ? null : (InequalityFunction) object;
        if (function == null) {
            return null;
        }
        double area;
        if (function instanceof DistributionFunction) {
            DistributionFunction dist = (DistributionFunction) function;
            // The distribution's own bounds are saved, replaced for getProbability and then
            // restored, so the object keeps its shown range.
            double oldStart = dist.arg1;
            double oldEnd = dist.arg2;
            dist.arg1 = lower;
            dist.arg2 = upper;
            area = dist.getProbability();
            dist.arg1 = oldStart;
            dist.arg2 = oldEnd;
        } else {
            WeakReference<CalculationEvaluator> coreRef = this.calcCore;
            CalculationCoreBase base;
            if (coreRef != null) {
                base = coreRef.get();
            } else {
                base = null;
            }
            if (base == null) {
                return null;
            }
            // Status starts as success and takes the evaluator's code; it is copied into error for
            // the caller.
            MutableInt status = new MutableInt(ErrorCondition.TI_SUCCESS.code());
            area = base.evaluateFunction(function.getCObject(), "X", lower, upper, tolerance, status);
            error.value = status.value;
        }
        ArrayList list = new ArrayList<>();
        if (error.value != ErrorCondition.TI_SUCCESS.code()) {
            return list;
        }
        list.add(new ArrayList(Arrays.asList(new Serializable[]{"\u222bdx=", MCObject.fromDouble(area)})));
        return list;
    }

    /**
     * Copies the colour into the equation and marks it changed only when a channel differs, so an
     * unchanged colour does not trigger a redraw. A null equation is ignored.
     */
    public void applyStyle(CoreEquation obj, ColorState color) {
        if (obj == null) return;
        if (obj.red != color.red || obj.green != color.green
                || obj.blue != color.blue || obj.alpha != color.alpha) {
            obj.red = color.red;
            obj.green = color.green;
            obj.blue = color.blue;
            obj.alpha = color.alpha;
            obj.setChanged(true);
        }
    }

    /**
     * Evaluates an equation at value and returns rows of a label and a number. A function gives Y
     * and dy/dx. A shaded area gives both boundaries and both slopes. A polar curve gives X and Y
     * from the radius. A parametric curve gives X and Y at T. An object that is not an equation,
     * or whose binding fails, gives null. An evaluation error gives an empty list, with the code
     * stored in error.
     */
    public ArrayList evaluateAt(GraphObject object, double value, MutableInt error) {
        error.value = ErrorCondition.TI_SUCCESS.code();
        if (!(object instanceof Equation)) {
            return null;
        }
        if (!(object instanceof ParametricFunction)) {
            boolean isPolar = object instanceof PolarFunction;
            // Polar curves bind the polar variable, sequences the sequence variable and everything
            // else X.
            String name = isPolar ? "\u03b8" : object instanceof SequenceFunction ? "\u03b7" : "X";
            boolean isFunction = object instanceof InequalityFunction;
            ParseResult parse;
            if (isFunction) {
                parse = ((InequalityFunction) object).getCObject();
            } else if (object instanceof SequenceFunction) {
                parse = ((SequenceFunction) object).getCObject();
            } else if (isPolar) {
                parse = ((PolarFunction) object).getCObject();
            } else {
                // Other equation kinds get no parse, so bindVariable returns an empty map and the
                // variable stays null.
                parse = null;
            }
            ArrayList list = new ArrayList<>();
            HashMap bound = bindVariable(parse, name);
            if (bound.get("ERROR") != null) {
                // Any binding error is reported to the caller as undefined, not with the parser's
                // own code.
                error.value = ErrorCondition.TI_ERROR_UNDEFINED.code();
                return null;
            }
            VariableObject var = (VariableObject) bound.get("Variable");
            ErrorValue result = evaluateObject(object instanceof DistributionFunction ? (DistributionFunction) object : null,
                    parse, var, value);
            ErrorCondition condition = result.condition;
            if (condition != ErrorCondition.TI_SUCCESS) {
                error.value = condition.code();
                releaseVariables(parse, bound);
                return list;
            }
            if (result.getValue() == null) {
                error.value = ErrorCondition.TI_ERROR_OTHER.code();
                releaseVariables(parse, bound);
                return list;
            }
            // The remaining kinds are handled only when polar; anything else gets an empty list.
            if (!isFunction && !(object instanceof SequenceFunction)) {
                if (isPolar) {
                    if ((result.getValue() == null || !result.getValue().isReal()) && !MCObject.isListLike(result.getValue())) {
                        error.value = ErrorCondition.TI_ERROR_DATA_TYPE.code();
                        releaseVariables(parse, bound);
                        return list;
                    }
                    if (MCObject.isListLike(result.getValue())) {
                        MCObject.MCList radii = (MCObject.MCList) result.getValue();
                        MCObject.MCList xs = null;
                        MCObject.MCList ys;
                        try {
                            // Cloning the result list gives two lists of the same kind, which are
                            // emptied and filled with coordinates.
                            xs = (MCObject.MCList) result.getValue().clone();
                            ys = (MCObject.MCList) result.getValue().clone();
                            xs.getItems().clear();
                            ys.getItems().clear();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                            ys = null;
                            error.value = ErrorCondition.TI_ERROR_OTHER.code();
                            releaseVariables(parse, bound);
                            return list;
                        }
                        // Each radius becomes a point at angle value; value goes straight to
                        // Math.cos and Math.sin, so for radius 2 at 0 the point is (2, 0).
                        for (MCObject radius : radii.getItems()) {
                            double px = Math.cos(value) * radius.Number.doubleValue();
                            double py = Math.sin(value) * radius.Number.doubleValue();
                            xs.getItems().add(MCObject.fromDouble(px));
                            ys.getItems().add(MCObject.fromDouble(py));
                        }
                        list.add(new ArrayList(Arrays.asList(new Serializable[]{"X=", xs})));
                        list.add(new ArrayList(Arrays.asList(new Serializable[]{"Y=", ys})));
                    } else if (result.getValue() != null && result.getValue().isReal()) {
                        double px = Math.cos(value) * result.getValue().Number.doubleValue();
                        double py = Math.sin(value) * result.getValue().Number.doubleValue();
                        MCObject xObject = MCObject.fromDouble(px);
                        MCObject yObject = MCObject.fromDouble(py);
                        list.add(new ArrayList(Arrays.asList(new Serializable[]{"X=", xObject})));
                        list.add(new ArrayList(Arrays.asList(new Serializable[]{"Y=", yObject})));
                    }
                }
            } else if (object instanceof ShadedArea) {
                ShadedArea area = (ShadedArea) object;
                ParseResult upperParse = area.getSecondaryFunction().getCObject();
                // The shaded area's own expression is the lower boundary and its secondary
                // function is the upper one.
                CObject lower = result;
                CObject upper = evaluateObject(null, upperParse, var, value);
                list.add(new ArrayList(Arrays.asList(new Serializable[]{"Y_U=", upper.getValue()})));
                list.add(new ArrayList(Arrays.asList(new Serializable[]{"Y_L=", lower.getValue()})));
                if (lower.getValue() != null && lower.getValue().isReal()) {
                    // Slopes are taken on branch 0 with a step of 1e-8.
                    DerivativeResult upperSlope = derivatives(area.getSecondaryFunction(), 0, var, value, 1e-08, false);
                    list.add(new ArrayList(Arrays.asList(new Serializable[]{"dy_u/dx=", MCObject.fromDouble(upperSlope.first)})));
                    DerivativeResult lowerSlope = derivatives(area, 0, var, value, 1e-08, false);
                    list.add(new ArrayList(Arrays.asList(new Serializable[]{"dy_l/dx=", MCObject.fromDouble(lowerSlope.first)})));
                }
            } else {
                CObject valueObject = result;
                list.add(new ArrayList(Arrays.asList(new Serializable[]{"Y=", valueObject.getValue()})));
                if (valueObject.getValue() != null && valueObject.getValue().isReal()) {
                    // The step grows with value: at 50 it is 5e-6; at 0 it is 0, which derivatives
                    // replaces with 1e-6.
                    DerivativeResult slope = derivatives((InequalityFunction) object, 0, var, value, value * 1e-07, false);
                    list.add(new ArrayList(Arrays.asList(new Serializable[]{"dy/dx=", MCObject.fromDouble(slope.first)})));
                }
            }
            releaseVariables(parse, bound);
            return list;
        }
        ParametricFunction param = (ParametricFunction) object;
        ArrayList list = new ArrayList<>();
        // Parametric X and Y share the same T variable, so binding through the X expression serves
        // both.
        HashMap bound = bindVariable(param.getXObject(), "T");
        if (bound.get("ERROR") != null) {
            error.value = ErrorCondition.TI_ERROR_UNDEFINED.code();
            return null;
        }
        VariableObject var = (VariableObject) bound.get("Variable");
        ErrorValue xResult = evaluateObject(null, param.getXObject(), var, value);
        ErrorCondition xCondition = xResult.condition;
        if (xCondition != ErrorCondition.TI_SUCCESS) {
            error.value = xCondition.code();
            releaseVariables(param.getXObject(), bound);
            return list;
        }
        ParseResult yParse = param.getYObject();
        CObject xValue = xResult;
        ErrorValue yResult = evaluateObject(null, yParse, var, value);
        ErrorCondition yCondition = yResult.condition;
        if (yCondition != ErrorCondition.TI_SUCCESS) {
            error.value = yCondition.code();
            releaseVariables(param.getXObject(), bound);
            return list;
        }
        // The variable is restored before the rows are built, whatever the results.
        releaseVariables(param.getXObject(), bound);
        list.add(new ArrayList(Arrays.asList(new Serializable[]{"X=", xValue.getValue()})));
        list.add(new ArrayList(Arrays.asList(new Serializable[]{"Y=", yResult.getValue()})));
        return list;
    }

    /**
     * Evaluates eqn at value and measures how far the second object is from it there. The returned
     * list holds the difference, eqn's item, the other value, eqn's result and the second result
     * or object. It returns null when an evaluation fails or gives no real number. ndx1 and ndx2
     * pick list branches, wrapping by the list size.
     */
    protected ArrayList collectSolutions(InequalityFunction eqn, GraphObject obj, int ndx1, int ndx2, VariableObject var,
                                         double value, double other) {
        DistributionFunction distEqn = eqn instanceof DistributionFunction ? (DistributionFunction) eqn : null;
        ErrorValue result;
        if (eqn != null) {
            result = evaluateObject(distEqn, eqn.getCObject(), var, value);
        } else {
            result = null;
        }
        if (result.condition != ErrorCondition.TI_SUCCESS) {
            return null;
        }
        if (result.getValue() != null && result.getValue().isReal() || MCObject.isListLike(result.getValue())) {
            MCObject.MCList list = MCObject.isListLike(result.getValue()) ? (MCObject.MCList) result.getValue() : null;
            if (list != null && list.size2() <= 0) {
                return null;
            }
            // Wrapping keeps a branch index valid if the list is shorter now: index 3 on a
            // two-branch list picks branch 1.
            MCObject item = list != null ? list.getItems().get(ndx1 % list.size2()) : result.getValue();
            if (!(obj instanceof InequalityFunction) && obj != null) {
                if (obj instanceof Line) {
                    Line line = (Line) obj;
                    // For a normal curve the difference is the curve's value minus the line's y
                    // from yAt; filled curves compare with the line's x from xAt.
                    if (!eqn.isFilled()) {
                        double lineY = line.yAt(value, item.Number.doubleValue());
                        return new ArrayList<>(Arrays.asList(Double.valueOf(item.Number.doubleValue() - lineY), item,
                                MCObject.fromDouble(lineY), result, line));
                    }
                    double lineX = line.xAt(value, item.Number.doubleValue());
                    return new ArrayList<>(Arrays.asList(Double.valueOf(item.Number.doubleValue() - lineX), item,
                            MCObject.fromDouble(lineX), result, line));
                }
                if (obj instanceof Ellipse) {
                    Ellipse ellipse = (Ellipse) obj;
                    // For an ellipse the difference is the conic's value at the curve point, which
                    // is zero on the ellipse.
                    double residual = ellipse.evaluateConic(value, item.Number.doubleValue());
                    return new ArrayList<>(Arrays.asList(Double.valueOf(residual), item, MCObject.fromDouble(residual),
                            result, ellipse));
                }
                return null;
            }
            InequalityFunction eqn2 = (InequalityFunction) obj;
            DistributionFunction distEqn2 = eqn2 instanceof DistributionFunction ? (DistributionFunction) eqn2 : null;
            // one curve is a function of x and the other of y
            if (!eqn.isFilled() && eqn2 != null && eqn2.isFilled() || eqn.isFilled() && eqn2 != null && !eqn2.isFilled()) {
                ErrorValue result2;
                if (eqn2 != null) {
                    result2 = evaluateObject(distEqn2, eqn2.getCObject(), var, item.Number.doubleValue());
                } else {
                    result2 = null;
                }
                if (result2.condition != ErrorCondition.TI_SUCCESS) {
                    return null;
                }
                if (result2 != null && (result2.getValue() == null || !result2.getValue().isReal())
                        && !MCObject.isListLike(result2.getValue())) {
                    return null;
                }
                MCObject.MCList list2 = MCObject.isListLike(result2.getValue()) ? (MCObject.MCList) result2.getValue() : null;
                if (list2 != null && list2.size2() <= 0) {
                    return null;
                }
                MCObject item2;
                if (list2 != null) {
                    item2 = list2.getItems().get(ndx2 % list2.size2());
                } else {
                    item2 = result2.getValue();
                }
                // Both values must be real; otherwise there is no difference to report.
                if (item.isReal() && item2.isReal()) {
                    return new ArrayList<>(Arrays.asList(Double.valueOf(item2.Number.doubleValue() - value), item, item2,
                            result, result2));
                }
                return null;
            }
            ErrorValue result2;
            if (eqn2 != null) {
                // Both curves share one independent variable, so both are evaluated at value and
                // compared directly.
                result2 = evaluateObject(distEqn2, eqn2.getCObject(), var, value);
            } else {
                result2 = null;
            }
            if (result2 != null && result2.condition != ErrorCondition.TI_SUCCESS) {
                return null;
            }
            if (result2 != null && (result2.getValue() == null || !result2.getValue().isReal())
                    && !MCObject.isListLike(result2.getValue())) {
                return null;
            }
            MCObject.MCList list2;
            if (result2 != null) {
                list2 = MCObject.isListLike(result2.getValue()) ? (MCObject.MCList) result2.getValue() : null;
            } else {
                list2 = null;
            }
            if (list2 != null && list2.size2() <= 0) {
                return null;
            }
            // without a second curve the difference is taken against zero
            if (result2 == null) {
                result2 = new ErrorValue(new CObject(MCObject.fromDouble(0.0), false));
            }
            MCObject item2;
            if (list2 != null) {
                item2 = list2.getItems().get(ndx2 % list2.size2());
            } else {
                item2 = result2.getValue();
            }
            // With no second curve, item2 is 0 and the difference is the curve's own value.
            if (item.isReal() && item2.isReal()) {
                return new ArrayList<>(Arrays.asList(Double.valueOf(item.Number.doubleValue() - item2.Number.doubleValue()),
                        item, item2, result, result2));
            }
            return null;
        }
        return null;
    }

    /**
     * Evaluates one expression at value. Distribution plots skip the parse and compute the density
     * directly, using the t, chi-square or F formula according to their type, or the normal
     * formula with param1 and param2 for any other type. Other plots write value into var and
     * evaluate the parse result. The variable is left at value, so callers restore it with
     * releaseVariables. It returns null when the evaluator is missing or there is nothing to
     * evaluate.
     */
    protected ErrorValue evaluateObject(CoreEquation plot, ParseResult parse, VariableObject var, double value) {
        WeakReference<CalculationEvaluator> coreRef = this.calcCore;
        CalculationEvaluator core;
        if (coreRef != null) {
            core = coreRef.get();
        } else {
            core = null;
        }
        if (core == null) {
            return null;
        }
        if (plot != null && plot instanceof DistributionFunction) {
            DistributionFunction dist = (DistributionFunction) plot;
            CalcResult.RealResult density;
            switch (dist.distType) {
                case GDISTT:
                    density = Distributions.tPdf(value, dist.df);
                    break;
                case GDISTX2:
                    density = Distributions.chiSquarePdf(value, dist.df);
                    break;
                case GDISTF:
                    density = Distributions.fPdf(value, dist.dfNum, dist.dfDen);
                    break;
                default:
                    density = Distributions.normalPdf(value, dist.param1, dist.param2);
                    break;
            }
            // A density error becomes an error result with the matching condition, not an
            // exception.
            if (density.getErrorCode() != ErrorCondition.TI_SUCCESS.code()) {
                return new ErrorValue(ErrorCondition.fromCode(density.getErrorCode()));
            }
            return new ErrorValue(new CObject(MCObject.fromDouble(density.getValue()), false));
        }
        if (parse == null) {
            return null;
        }
        // Flag settings from the parse result's owner are used when present; otherwise defaults
        // are created.
        CalculationCoreBase.FlagState options = parse.owner instanceof CalculationCoreBase.FlagState ? (CalculationCoreBase.FlagState) parse.owner : null;
        if (options == null) {
            options = CalculationCoreBase.FlagState.create();
        }
        if (var != null) {
            var.setValue(MCObject.fromDouble(value));
        }
        return core.evaluate(parse, options);
    }

    public ArrayList<GraphObject> getAuxNodes() {
        return auxNodes;
    }

    /**
     * Builds the shared comparator once. It orders maps by their numeric "Distance" entry,
     * smallest first, and treats entries without two numeric distances as equal. Because
     * Collections.sort keeps equal entries in order, such entries stay where they were.
     */
    void ensureComparator() {
        if (distanceComparator == null) {
            distanceComparator = new Comparator<Object>() {
                @Override
                public int compare(Object first, Object second) {
                    if (first instanceof HashMap && second instanceof HashMap) {
                        HashMap map = (HashMap) first;
                        HashMap map2 = (HashMap) second;
                        Object distance1 = map.get("Distance");
                        Object distance2 = map2.get("Distance");
                        if (distance1 instanceof Number && distance2 instanceof Number) {
                            Number number1 = (Number) distance1;
                            Number number2 = (Number) distance2;
                            if (number1.doubleValue() < number2.doubleValue()) {
                                return -1;
                            }
                            if (number1.doubleValue() > number2.doubleValue()) {
                                return 1;
                            }
                        }
                    }
                    return 0;
                }
            };
        }
    }

    /**
     * Returns the objects and nodes ordered for picking. Curves and shapes come first, sorted by
     * distanceTo, which measures equations along their sampled curve. Points and text follow,
     * sorted by their own distance. Disabled objects and empty equations are left out. The list
     * holds the objects themselves, not the distance maps.
     */
    public ArrayList findNearestObjects(double x, double y, Coordinate scale) {
        if (objects.size() + nodes.size() <= 0) {
            return new ArrayList<>();
        }
        ArrayList list = new ArrayList<>(objects.size() + nodes.size());
        for (GraphObject object : objects) {
            if (object.disabled || object instanceof Point || (object instanceof Text
                    || object instanceof CoreEquation && ((CoreEquation) object).isEmpty())) {
                continue;
            }
            HashMap map = new HashMap<>();
            // distanceTo is in graph units and returns infinity or Double.MAX_VALUE when nothing
            // is close, so such objects sort to the end of their group.
            map.put("Distance", distanceTo(object, x, y, scale));
            map.put("Object", object);
            list.add(map);
        }
        for (GraphObject object : nodes) {
            if (object.disabled || object instanceof Point || object instanceof Text
                    || object instanceof CoreEquation && ((CoreEquation) object).isEmpty()) {
                continue;
            }
            HashMap map = new HashMap<>();
            map.put("Distance", distanceTo(object, x, y, scale));
            map.put("Object", object);
            list.add(map);
        }
        ensureComparator();
        Collections.sort(list, distanceComparator);
        // points and labels are ranked after the curves
        ArrayList list1 = new ArrayList<>(objects.size() + nodes.size() - list.size());
        for (GraphObject object : objects) {
            if (object.disabled || !(object instanceof Point) && !(object instanceof Text)) {
                continue;
            }
            HashMap map = new HashMap<>();
            map.put("Distance", object.distanceTo(x, y));
            map.put("Object", object);
            list1.add(map);
        }
        for (GraphObject object : nodes) {
            if (object.disabled || !(object instanceof Point) && !(object instanceof Text)) {
                continue;
            }
            HashMap map = new HashMap<>();
            map.put("Distance", object.distanceTo(x, y));
            map.put("Object", object);
            list1.add(map);
        }
        Collections.sort(list1, distanceComparator);
        list.addAll(list1);
        ArrayList result = new ArrayList<>(list.size());
        for (Object entry : list) {
            if (!(entry instanceof HashMap)) {
                continue;
            }
            Object object = ((HashMap) entry).get("Object");
            if (object == null) {
                continue;
            }
            result.add(object);
        }
        return result;
    }

    /**
     * Empties nodes and labels together with both index maps, so no recorded position refers to a
     * list that no longer holds it.
     */
    public void clearNodes() {
        nodes.clear();
        labels.clear();
        HashMap<PointF, Number> nodeIndex = nodeIndexByPoint;
        if (nodeIndex != null) {
            nodeIndex.clear();
        }
        HashMap<PointF, Number> labelIndex = this.objectIndex;
        if (labelIndex != null) {
            labelIndex.clear();
        }
    }

    /**
     * Gathers the trace points of every enabled node and then every enabled object at the touch,
     * without sorting.
     */
    public ArrayList tracePoints(double x, double y, Coordinate scale) {
        ArrayList list = new ArrayList<>(objects.size() + nodes.size());
        for (GraphObject object : nodes) {
            if (object.disabled) {
                continue;
            }
            traceObject(object, list, x, y, scale);
        }
        for (GraphObject object : objects) {
            if (object.disabled) {
                continue;
            }
            traceObject(object, list, x, y, scale);
        }
        return list;
    }

    public ArrayList<GraphObject> getObjects() {
        return objects;
    }

    /**
     * Collects intersections and special points near the touch and returns them sorted by
     * distance. In selected mode the selected object's own points and its crossings with every
     * other object come first, subject to a time budget. Then all other objects on their own and
     * every remaining pair are searched, and the selected object's points are moved to the front.
     * In all mode no time limit applies.
     */
    public ArrayList traceIntersections(double x, double y, Coordinate scale, GraphObject selected, GCoreTraceMode mode) {
        long startTime = System.nanoTime();
        ArrayList points = new ArrayList<>(objects.size() + nodes.size());
        ArrayList all = new ArrayList<>(objects);
        all.addAll(nodes);
        int size = all.size();
        double limit = traceScale * 1.5;
        // Selected mode without a selection gets twice the budget; with traceScale 1 that is 3
        // seconds instead of 1.5.
        double timeLimit = mode == GCoreTraceMode.GCoreTraceSelected && selected == null ? limit * 2.0 : limit;
        // The label lets any time check leave all three search phases at once.
        search:
        {
            if (mode == GCoreTraceMode.GCoreTraceSelected && selected != null) {
                if (!selected.disabled) {
                    traceSingle(selected, points, x, y, scale);
                }
                for (int i = 0; i < size; i++) {
                    GraphObject other = (GraphObject) all.get(i);
                    if (other != selected && !other.disabled) {
                        traceBetween(selected, other, points, x, y, scale);
                        // This check measures from the start of the call, so the first phase uses
                        // its own budget.
                        if ((System.nanoTime() - startTime) / 1E09 > timeLimit) {
                            break search;
                        }
                    }
                }
            }
            // The second and third phases share a single budget measured from here.
            long pairStart = System.nanoTime();
            Iterator iterator = all.iterator();
            while (iterator.hasNext()) {
                GraphObject object = (GraphObject) iterator.next();
                if (object.disabled || mode == GCoreTraceMode.GCoreTraceSelected && selected == object) {
                    continue;
                }
                traceSingle(object, points, x, y, scale);
                double elapsed = (System.nanoTime() - pairStart) / 1E09;
                if (mode == GCoreTraceMode.GCoreTraceSelected && elapsed > timeLimit) {
                    break search;
                }
            }
            // Every unordered pair of enabled objects is tried once, since j starts after i;
            // traceBetween tries both orders itself.
            pairs:
            for (int i = 0; i < size - 1; i++) {
                GraphObject first = (GraphObject) all.get(i);
                if ((mode != GCoreTraceMode.GCoreTraceSelected || first != selected) && !first.disabled) {
                    for (int j = i + 1; j < size; j++) {
                        GraphObject second = (GraphObject) all.get(j);
                        if ((mode != GCoreTraceMode.GCoreTraceSelected || second != selected) && !second.disabled) {
                            traceBetween(first, second, points, x, y, scale);
                            double elapsed = (System.nanoTime() - pairStart) / 1E09;
                            if (mode == GCoreTraceMode.GCoreTraceSelected && elapsed > timeLimit) {
                                break pairs;
                            }
                        }
                    }
                    double elapsed = (System.nanoTime() - pairStart) / 1E09;
                    if (mode == GCoreTraceMode.GCoreTraceSelected && elapsed > timeLimit) {
                        break;
                    }
                }
            }
        }
        ArrayList distances = new ArrayList<>(points.size());
        for (Object entry : points) {
            if (!(entry instanceof PointIndicator)) {
                continue;
            }
            PointIndicator point = (PointIndicator) entry;
            HashMap map = new HashMap<>();
            double px = point.x;
            double py = point.y;
            // The squared distance is enough for ordering and skips the square root.
            map.put("Distance", (x - px) * (x - px) + (y - py) * (y - py));
            map.put("Object", point);
            distances.add(map);
        }
        ensureComparator();
        Collections.sort(distances, distanceComparator);
        ArrayList sorted = new ArrayList<>(distances.size());
        for (Object entry : distances) {
            if (!(entry instanceof HashMap)) {
                continue;
            }
            Object object = ((HashMap) entry).get("Object");
            if (object == null) {
                continue;
            }
            sorted.add(object);
        }
        if (mode == GCoreTraceMode.GCoreTraceSelected && selected != null) {
            // points on the selected object come first
            ArrayList front = new ArrayList<>();
            for (int i = 0; i < sorted.size(); i++) {
                Object entry = sorted.get(i);
                if (entry instanceof PointIndicator) {
                    PointIndicator point = (PointIndicator) entry;
                    if (point.owner == selected) {
                        sorted.remove(i);
                        i--;
                        front.add(point);
                    }
                }
            }
            front.addAll(sorted);
            sorted = front;
        } else if (mode == GCoreTraceMode.GCoreTraceSelected && sorted.size() > 0) {
            Object entry = sorted.get(0);
            if (entry instanceof PointIndicator) {
                PointIndicator point = (PointIndicator) entry;
                if (Math.abs(x - point.x) / scale.scaleX > traceRangeX || Math.abs(y - point.y) / scale.scaleY > traceRangeY) {
                    sorted.clear();
                }
            }
        }
        return sorted;
    }

    /**
     * Evaluates eqn at value and returns a real result, or branch select of a list result
     * (wrapping by list size). It returns NaN for a failed evaluation, an empty list or a result
     * that is neither real nor a list.
     */
    protected double evaluateValue(InequalityFunction eqn, int select, VariableObject var, double value) {
        boolean isDistribution = eqn instanceof DistributionFunction;
        ErrorValue result = evaluateObject(isDistribution ? (DistributionFunction) eqn : null, eqn.getCObject(), var, value);
        if (result.condition != ErrorCondition.TI_SUCCESS) {
            return Double.NaN;
        }
        if (result.getValue() != null && result.getValue().isReal() || MCObject.isListLike(result.getValue())) {
            MCObject.MCList list = MCObject.isListLike(result.getValue()) ? (MCObject.MCList) result.getValue() : null;
            if (list != null && list.size2() <= 0) {
                return Double.NaN;
            }
            return (list != null ? list.getItems().get(select % list.size2()) : result.getValue()).Number.doubleValue();
        }
        return Double.NaN;
    }

    /**
     * Returns the first entry of collectSolutions, the signed gap between the two objects at
     * value; NaN when there is no result or the gap is infinite, so callers need only one NaN
     * check.
     */
    protected double evaluateDifference(InequalityFunction eqn, GraphObject obj, int ndx1, int ndx2, VariableObject var,
                                        double value, double other) {
        ArrayList list = collectSolutions(eqn, obj, ndx1, ndx2, var, value, other);
        if (list != null && list.size() > 0) {
            double difference = ((Number) list.get(0)).doubleValue();
            if (difference <= Double.NEGATIVE_INFINITY) {
                return Double.NaN;
            }
            if (difference >= Double.POSITIVE_INFINITY) {
                return Double.NaN;
            }
            return difference;
        }
        return Double.NaN;
    }

    /**
     * Estimates the slope of the gap between eqn and obj at x, working around points where the gap
     * is undefined. It prefers the five-point central formula with step h. If a sample fails, it
     * retries with the alternative step. After that it uses three-point one-sided formulas, then
     * two-point ones, and finally gives NaN. fixedStep turns off the step change near zero.
     */
    protected double numericDerivative(InequalityFunction eqn, GraphObject obj, int ndx1, int ndx2, VariableObject var,
                                       double x, double other, double h, boolean fixedStep) {
        if (h == 0.0) {
            h = 1e-08;
        }
        // Large x scales the step: at x = 200000 a step of 1e-8 becomes 2e-3.
        if (Math.abs(x) > 100000.0) {
            h *= Math.abs(x);
        }
        double abs = Math.abs(x);
        double altH = 4.10125e-08;
        if (abs > 100000.0) {
            altH = 4.10125e-08 * Math.abs(x);
        }
        // Tiny nonzero x shrinks the step toward x: at x = 1e-6 a step of 1e-8 becomes 1e-12.
        if (!fixedStep && Math.abs(x) < 1e-05 && x != 0.0 && Math.abs(x) * h * 100.0 != 0.0) {
            h = Math.abs(x) * h * 100.0;
        }
        if (!fixedStep && Math.abs(x) < 1e-05 && x != 0.0 && Math.abs(x) * altH * 100.0 != 0.0) {
            altH = Math.abs(x) * altH * 100.0;
        }
        // Without a value at x itself, no formula can be used.
        double f0 = evaluateDifference(eqn, obj, ndx1, ndx2, var, x, other);
        if (f0 != f0) {
            return Double.NaN;
        }
        double fp1 = evaluateDifference(eqn, obj, ndx1, ndx2, var, x + h, other);
        int badP1 = fp1 == fp1 ? 0 : 1;
        double h2 = h * 2.0;
        double fp2 = evaluateDifference(eqn, obj, ndx1, ndx2, var, x + h2, other);
        int badP2 = fp2 == fp2 ? 0 : 1;
        double fm1 = evaluateDifference(eqn, obj, ndx1, ndx2, var, x - h, other);
        int badM1 = fm1 == fm1 ? 0 : 1;
        double fm2 = evaluateDifference(eqn, obj, ndx1, ndx2, var, x - h2, other);
        int badM2 = fm2 == fm2 ? 0 : 1;
        double f3 = 3.0 * f0;
        // Three-point backward formula (3f(x) - 4f(x-h) + f(x-2h)) / 2h, kept for when the forward
        // side fails.
        double backward = (f3 - fm1 * 4.0 + fm2) / h2;
        // Three-point forward formula (4f(x+h) - f(x+2h) - 3f(x)) / 2h.
        double forward = (4.0 * fp1 - fp2 - f3) / h2;
        double backwardSimple = (f0 - fm1) / h;
        double forwardSimple = (fp1 - f0) / h;
        int badForward = badP1 + badP2;
        int badBackward = badM1 + badM2;
        // five-point central difference when all samples are defined
        if (badForward + badM1 + badM2 == 0) {
            return (fp1 * 8.0 - fm1 * 8.0 + fm2 - fp2) / (h * 12.0);
        }
        // The same five-point formula is tried again with the alternative step, which may avoid
        // the undefined points hit by the first step.
        double gp1 = evaluateDifference(eqn, obj, ndx1, ndx2, var, x + altH, other);
        int badG1 = gp1 == gp1 ? 0 : 1;
        double altH2 = 2.0 * altH;
        double gp2 = evaluateDifference(eqn, obj, ndx1, ndx2, var, x + altH2, other);
        int badG2 = gp2 == gp2 ? 0 : 1;
        double gm1 = evaluateDifference(eqn, obj, ndx1, ndx2, var, x - altH, other);
        int badG3 = gm1 == gm1 ? 0 : 1;
        double gm2 = evaluateDifference(eqn, obj, ndx1, ndx2, var, x - altH2, other);
        if (badG1 + badG2 + badG3 + (gm2 != gm2 ? 1 : 0) == 0) {
            return (gp1 * 8.0 - gm1 * 8.0 + gm2 - gp2) / (altH * 12.0);
        }
        // Fallback order: forward three-point if both forward samples exist, else backward
        // three-point if both backward ones exist, else forward two-point, else backward
        // two-point, else NaN.
        double result = backward;
        if (badForward == 0) {
            result = forward;
        } else if (badBackward != 0) {
            if (badP1 == 0) {
                result = forwardSimple;
            } else {
                if (badM1 != 0) {
                    return Double.NaN;
                }
                result = backwardSimple;
            }
        }
        return result;
    }

    /**
     * Width of the view divided by xScale; for bounds -10 and 10 with xScale 2 it is 10, whichever
     * bound is larger.
     */
    public double getXRange() {
        return (Math.max(xMin, xMax) - Math.min(xMin, xMax)) / xScale;
    }

    public double getYRange() {
        return (Math.max(yMin, yMax) - Math.min(yMin, yMax)) / yScale;
    }

    /**
     * Disables the label Point recorded for a key in objectIndex; unknown keys and stale indices
     * are ignored, and findNodeByObject then returns null for it.
     */
    public void hideObject(Object obj) {
        if (objectIndex == null) {
            objectIndex = new HashMap<>();
        }
        Number index = objectIndex.get(obj);
        if (index == null)
            return;
        int i = index.intValue();
        if (i >= 0 && i < labels.size() && labels.get(i) instanceof Point) {
            labels.get(i).disabled = true;
        }
    }

    /**
     * Disables the node Point recorded for a key in nodeIndexByPoint; unknown keys and indices
     * that no longer hold a Point are ignored.
     */
    public void hidePoint(PointF point) {
        if (nodeIndexByPoint == null) {
            nodeIndexByPoint = new HashMap<>();
        }
        Number index = nodeIndexByPoint.get(point);
        if (index == null)
            return;
        int i = index.intValue();
        if (i >= 0 && i < nodes.size() && nodes.get(i) instanceof Point) {
            ((Point) nodes.get(i)).disabled = true;
        }
    }

    /**
     * Computes the first and second derivative of branch select of eqn at x, and sorts x as a
     * maximum (1), a minimum (-1) or neither (0). The first derivative uses the five-point central
     * formula. The second derivative is recomputed with a step of 10h. If any of the samples at
     * ±h, ±2h or ±10h fails, type 0 and NaN derivatives are returned.
     */
    protected DerivativeResult derivatives(InequalityFunction eqn, int select, VariableObject var, double x, double h,
                                           boolean fixedStep) {
        DerivativeResult result = new DerivativeResult(0, Double.NaN, Double.NaN);
        if (h == 0.0) {
            // The default step here is 1e-6, larger than numericDerivative's, because second
            // derivatives need a wider step.
            h = 1e-06;
        }
        if (Math.abs(x) > 100000.0) {
            h *= Math.abs(x);
        }
        if (!fixedStep && Math.abs(x) < 1e-05 && x != 0.0 && Math.abs(x) * h * 100.0 != 0.0) {
            h = Math.abs(x) * h * 100.0;
        }
        double f0 = evaluateValue(eqn, select, var, x);
        if (f0 != f0) {
            return result;
        }
        double fp1 = evaluateValue(eqn, select, var, x + h);
        int invalid = fp1 != fp1 ? 1 : 0;
        double h2 = h * 2.0;
        double fp2 = evaluateValue(eqn, select, var, x + h2);
        int invalidP2 = fp2 != fp2 ? 1 : 0;
        double fm1 = evaluateValue(eqn, select, var, x - h);
        int invalidM1 = fm1 != fm1 ? 1 : 0;
        double fm2 = evaluateValue(eqn, select, var, x - h2);
        int invalidM2 = fm2 != fm2 ? 1 : 0;
        // Samples ten steps out give a wider view of the shape for both the sorting and the second
        // derivative.
        double h10 = 10.0 * h;
        double fp10 = evaluateValue(eqn, select, var, x + h10);
        if (fp10 != fp10) {
            invalid = 1;
        }
        double fm10 = evaluateValue(eqn, select, var, x - h10);
        if (fm10 != fm10) {
            invalid = 1;
        }
        if (invalid + invalidP2 + invalidM1 + invalidM2 == 0) {
            // classify the point as maximum (1), minimum (-1) or neither (0)
            int type = -1;
            // Comparison with the nearest neighbours only, used when the wider tests decide
            // nothing.
            int localType = fm1 < f0 && f0 > fp1 ? 1 : fm1 > f0 && f0 < fp1 ? -1 : 0;
            // f(x) above both samples at ±10h marks a maximum at once. f(x) below both keeps the
            // initial -1, a minimum. Otherwise the test is repeated at ±800h, and then the
            // near-neighbour type decides.
            if (!(fm10 < f0) || !(f0 > fp10)) {
                if (!(fm10 > f0) || !(f0 < fp10)) {
                    double h800 = 800.0 * h;
                    double fp800 = evaluateValue(eqn, select, var, x + h800);
                    if (fp800 != fp800) {
                        invalid = 1;
                    }
                    double fm800 = evaluateValue(eqn, select, var, x - h800);
                    if (fm800 != fm800) {
                        invalid = 1;
                    }
                    if (invalid != 0 || !(fm800 < f0) || !(f0 > fp800)) {
                        if (invalid != 0 || !(fm800 > f0) || !(f0 < fp800)) {
                            type = localType;
                        }
                    } else {
                        type = 1;
                    }
                }
            } else {
                type = 1;
            }
            double denominator = 12.0 * h;
            // Five-point formulas for the first and second derivative with step h.
            result = new DerivativeResult(type, (fp1 * 8.0 - 8.0 * fm1 + fm2 - fp2) / denominator,
                    (-fp2 + fp1 * 16.0 - 30.0 * f0 + fm1 * 16.0 - fm2) / (denominator * h));
            // The second derivative is replaced by the wider three-point form; for f = x^2 at 0
            // with h 1e-6 it gives (1e-10 + 1e-10) / (1e-12 * 100) = 2.
            result.second = (fp10 - f0 * 2.0 + fm10) / (h * h * 100.0);
        }
        return result;
    }

    /**
     * Intersects an ellipse with another ellipse, with each segment of a path that spans the touch
     * x, or with a line. Paths and lines are turned into conics that hold only the line's a, b and
     * c. Points within the pixel window around x are added. It returns false for any other object,
     * so traceBetween then tries the reverse order.
     */
    public boolean intersectConic(Ellipse ellipse, GraphObject obj, ArrayList points, double x, double y,
                                  Coordinate scale) {
        LinkedList<PointD> intersections = new LinkedList<>();
        intersections.clear();
        boolean handled = true;
        if (obj instanceof Ellipse) {
            Ellipse other = (Ellipse) obj;
            intersections = ellipse.getConic().intersect(other.getConic());
        } else {
            if (obj instanceof Path2) {
                Path2 path = (Path2) obj;
                // For a Polygon one more point is walked so that its closing segment is included.
                int count = (path instanceof Polygon ? path.count + 1 : path.count) - 1;
                ArrayList<Integer> ndxList = new ArrayList<>();
                double[] xs = path.xs;
                double[] ys = path.ys;
                for (int i = 0; i < count; i++) {
                    if (Math.min(xs[i], xs[i + 1]) <= x && x <= Math.max(xs[i], xs[i + 1])) {
                        ndxList.add(i);
                    }
                }
                // No segment spans x, so the pair counts as handled without points.
                if (ndxList.size() <= 0) {
                    return true;
                }
                Line line = Line.segment(0.0, 0.0, 0.0, 0.0);
                for (Integer ndx : ndxList) {
                    line.x = xs[ndx];
                    line.y = ys[ndx];
                    line.x2 = xs[ndx + 1];
                    line.y2 = ys[ndx + 1];
                    MutableDouble a = new MutableDouble(0.0);
                    MutableDouble b = new MutableDouble(0.0);
                    MutableDouble c = new MutableDouble(0.0);
                    line.getCoefficients(a, b, c);
                    Conic conic = new Conic();
                    // A line becomes a conic with no quadratic terms, using the line's
                    // coefficients in the last three slots.
                    conic.setCoefficients(0.0, 0.0, 0.0, a.value, b.value, c.value);
                    for (PointD inter : ellipse.getConic().intersect(conic)) {
                        double px = inter.x;
                        double py = inter.y;
                        if (!(px < x - pixelTolerance * scale.scaleX) && !(x + pixelTolerance * scale.scaleX < px)) {
                            points.add(PointIndicator.create(GPointIndicatorType.GPointIndicatorIntersection,
                                    ellipse, obj, px, py));
                        }
                    }
                }
                return true;
            }
            if (obj instanceof Line) {
                Line line = (Line) obj;
                MutableDouble a = new MutableDouble(0.0);
                MutableDouble b = new MutableDouble(0.0);
                MutableDouble c = new MutableDouble(0.0);
                line.getCoefficients(a, b, c);
                Conic conic = new Conic();
                conic.setCoefficients(0.0, 0.0, 0.0, a.value, b.value, c.value);
                intersections = ellipse.getConic().intersect(conic);
                handled = true;
            } else {
                handled = false;
            }
        }
        for (PointD inter : intersections) {
            double px = inter.x;
            double py = inter.y;
            if (!(px < x - pixelTolerance * scale.scaleX) && !(x + pixelTolerance * scale.scaleX < px)) {
                points.add(PointIndicator.create(GPointIndicatorType.GPointIndicatorIntersection, ellipse,
                        obj, px, py));
            }
        }
        return handled;
    }

    /**
     * Adds the points where an equation passes the touch x. Functions are evaluated at x, or at y
     * when filled, one point per branch. A shaded area adds its secondary boundary too.
     * Parametric, polar and sequence curves are interpolated along each sampled segment whose
     * x-span contains x. When nearest is true the point is moved toward the touch using the
     * segment's offset; otherwise plain linear interpolation is used.
     */
    public void collectFunctionPoints(Equation eqn, double x, double y, Coordinate scale, boolean nearest,
                                      ArrayList<PointIndicator> points) {
        if (eqn.isEmpty()) {
            return;
        }
        if (eqn instanceof InequalityFunction) {
            InequalityFunction function = (InequalityFunction) eqn;
            HashMap parse = bindVariable(function.getCObject(), "X");
            if (parse.get("ERROR") != null) {
                return;
            }
            VariableObject var = (VariableObject) parse.get("Variable");
            DistributionFunction distEqn = function instanceof DistributionFunction ? (DistributionFunction) function : null;
            ErrorValue result = !function.isFilled() ? evaluateObject(distEqn, function.getCObject(), var, x)
                    : evaluateObject(distEqn, function.getCObject(), var, y);
            // The variable is restored before the recursion, because the secondary function binds
            // the same variable.
            releaseVariables(function.getCObject(), parse);
            if (function instanceof ShadedArea) {
                collectFunctionPoints(((ShadedArea) function).getSecondaryFunction(), x, y, scale, nearest, points);
            }
            if (result.condition == ErrorCondition.TI_SUCCESS && result.getValue() != null && result.getValue().isReal()) {
                if (!function.isFilled()) {
                    points.add(PointIndicator.createPoint(eqn, x, result.getValue().Number.doubleValue()));
                } else {
                    points.add(PointIndicator.createPoint(eqn, result.getValue().Number.doubleValue(), y));
                }
            } else if (MCObject.isListLike(result.getValue())) {
                MCObject.MCList list = (MCObject.MCList) result.getValue();
                ArrayList<MCObject> items = list.getItems();
                int size = list.getItems().size();
                for (int i = 0; i < size; i++) {
                    if (!function.isFilled()) {
                        points.add(PointIndicator.createPoint(eqn, x, items.get(i).Number.doubleValue()));
                    } else {
                        points.add(PointIndicator.createPoint(eqn, items.get(i).Number.doubleValue(), y));
                    }
                }
            }
        } else if (eqn instanceof ParametricFunction || eqn instanceof PolarFunction
                || eqn instanceof SequenceFunction) {
            PolarFunction polar = eqn instanceof PolarFunction ? (PolarFunction) eqn : null;
            CoreEquation plot = (CoreEquation) eqn;
            // Only a finished point set is read, so a curve still being sampled gives no points.
            if (plot.getPointSet() != null && plot.getPointSet().complete) {
                PointSet set = plot.getPointSet();
                int end = set.lastIndex + 1;
                EquationPoint[] addr = set.getItems();
                // interpolate along each sampled segment that spans x
                for (int i = 1; i < end; i++) {
                    // Both ends of a segment must be exact or estimated samples; segments touching
                    // an error sample are skipped.
                    if (addr[i].type == GEqnPointType.GEqnPointAccuracy
                            || addr[i].type == GEqnPointType.GEqnPointEstimation) {
                        int prev = i - 1;
                        if (addr[prev].type == GEqnPointType.GEqnPointAccuracy
                                || addr[prev].type == GEqnPointType.GEqnPointEstimation) {
                            double x1;
                            double y1;
                            double y0;
                            double x0;
                            if (polar == null) {
                                x1 = addr[i].x;
                                y1 = addr[i].y;
                                x0 = addr[prev].x;
                                y0 = addr[prev].y;
                            } else {
                                // Polar samples hold the angle in x and the radius in y, so they
                                // become (r cos a, r sin a) here.
                                x1 = addr[i].y * Math.cos(addr[i].x);
                                y1 = Math.sin(addr[i].x) * addr[i].y;
                                x0 = addr[prev].y * Math.cos(addr[prev].x);
                                y0 = Math.sin(addr[prev].x) * addr[prev].y;
                            }
                            double minX = Math.min(x0, x1);
                            double maxX = Math.max(x0, x1);
                            if (minX <= x && x <= maxX) {
                                double pointY;
                                if (nearest) {
                                    pointY = y + Line.verticalOffset(x, y, x0, y0, x1, y1, GLineType.GLineOrdinary);
                                } else {
                                    // Linear interpolation: a segment from (0, 0) to (2, 4) at x
                                    // 0.5 gives y 1.
                                    pointY = (x - x0) / (x1 - x0) * (y1 - y0) + y0;
                                }
                                points.add(PointIndicator.createPoint(eqn, x, pointY));
                                // The parameter is interpolated with the same fraction, so the
                                // point can report its T, angle or index.
                                points.get(points.size() - 1).parameter = (x - x0) / (x1 - x0)
                                        * (addr[i].param - addr[prev].param) + addr[prev].param;
                            }
                            int listCount = Math.min(addr[prev].count, addr[i].count);
                            // Branch 0 is already covered by x and y, so extra branches start at 1
                            // and are used only when both ends have at least two.
                            if (listCount >= 2) {
                                for (int k = 1; k < listCount; k++) {
                                    double px0;
                                    // Samples without xs, such as polar or sequence lists, share
                                    // one x for every branch.
                                    if (addr[prev].xs != null) {
                                        px0 = addr[prev].xs[k];
                                    } else {
                                        px0 = addr[prev].x;
                                    }
                                    double px1;
                                    if (addr[i].xs != null) {
                                        px1 = addr[i].xs[k];
                                    } else {
                                        px1 = addr[i].x;
                                    }
                                    double py0 = addr[prev].ys[k];
                                    double py1 = addr[i].ys[k];
                                    double qx1;
                                    if (polar != null) {
                                        qx1 = Math.cos(px1) * py1;
                                        py1 = Math.sin(px1) * py1;
                                        double qx0 = Math.cos(px0) * py0;
                                        py0 = Math.sin(px0) * py0;
                                        px0 = qx0;
                                    } else {
                                        qx1 = px1;
                                    }
                                    double segMin = Math.min(px0, qx1);
                                    double segMax = Math.max(px0, qx1);
                                    if (segMin <= x && x <= segMax) {
                                        double pointY;
                                        if (nearest) {
                                            pointY = y + Line.verticalOffset(x, y, px0, py0, qx1, py1,
                                                    GLineType.GLineOrdinary);
                                        } else {
                                            pointY = (x - px0) / (qx1 - px0) * (py1 - py0) + py0;
                                        }
                                        points.add(PointIndicator.createPoint(eqn, x, pointY));
                                        points.get(points.size() - 1).parameter = (x - px0) / (qx1 - px0)
                                                * (addr[i].param - addr[prev].param) + addr[prev].param;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds curve points by evaluating at the touch rather than reading sampled points. Functions
     * are evaluated at x, or at y when filled, one point per branch. For parametric curves x is
     * used as the value of T, and X and Y give the point coordinates. The two must have the same
     * number of branches. Shaded areas add their secondary boundary.
     */
    public void collectCurvePoints(Equation eqn, double x, double y, Coordinate scale, boolean nearest,
                                   ArrayList<PointIndicator> points) {
        if (eqn.isEmpty()) {
            return;
        }
        boolean isFunction = eqn instanceof InequalityFunction;
        HashMap parse;
        ParseResult cobject;
        if (isFunction) {
            cobject = ((InequalityFunction) eqn).getCObject();
            parse = bindVariable(cobject, "X");
        } else if (eqn instanceof ParametricFunction) {
            ParametricFunction param = (ParametricFunction) eqn;
            cobject = param.getXObject();
            param.getYObject();
            parse = bindVariable(cobject, "T");
        } else if (eqn instanceof PolarFunction) {
            cobject = ((PolarFunction) eqn).getCObject();
            parse = bindVariable(cobject, "\u03b8");
        } else if (eqn instanceof SequenceFunction) {
            cobject = ((SequenceFunction) eqn).getCObject();
            parse = bindVariable(cobject, "\u03b7");
        } else {
            cobject = null;
            parse = null;
        }
        // Binding errors end the call with nothing added.
        if (parse.get("ERROR") != null) {
            return;
        }
        VariableObject var = (VariableObject) parse.get("Variable");
        DistributionFunction distEqn = eqn instanceof DistributionFunction ? (DistributionFunction) eqn : null;
        boolean filled;
        if (isFunction) {
            filled = ((InequalityFunction) eqn).isFilled();
        } else {
            filled = false;
        }
        ErrorValue result;
        if (eqn instanceof ParametricFunction) {
            ParametricFunction param = (ParametricFunction) eqn;
            ErrorValue xResult = evaluateObject(distEqn, param.getXObject(), var, x);
            ErrorValue yResult = evaluateObject(distEqn, param.getYObject(), var, x);
            if (xResult.condition != ErrorCondition.TI_SUCCESS || yResult.condition != ErrorCondition.TI_SUCCESS) {
                return;
            }
            MCObject.MCList xList = MCObject.isListLike(xResult.getValue()) ? (MCObject.MCList) xResult.getValue() : null;
            MCObject.MCList yList = MCObject.isListLike(yResult.getValue()) ? (MCObject.MCList) yResult.getValue() : null;
            int yCount = 1;
            int xCount;
            if (xList != null) {
                xCount = xList.size2();
            } else {
                xCount = 1;
            }
            if (yList != null) {
                yCount = yList.size2();
            }
            // Unequal branch counts cannot be paired, so nothing is added.
            if (xCount != yCount || xCount <= 0 || yCount <= 0) {
                return;
            }
            if (xResult.getValue() != null && xResult.getValue().isReal()) {
                points.add(PointIndicator.createPoint(eqn, xResult.getValue().Number.doubleValue(), y));
            } else if (xList != null) {
                ArrayList<MCObject> items = xList.getItems();
                int size = xList.getItems().size();
                for (int i = 0; i < size; i++) {
                    points.add(PointIndicator.createPoint(eqn, items.get(i).Number.doubleValue(), y));
                }
            }
            if (yResult.getValue() != null && yResult.getValue().isReal()) {
                // A real Y result is written into the first entry of points.
                points.get(0).y = yResult.getValue().Number.doubleValue();
            } else if (yList != null) {
                ArrayList<MCObject> items = yList.getItems();
                int size = yList.getItems().size();
                for (int i = 0; i < size && i < points.size(); i++) {
                    points.get(i).y = items.get(i).Number.doubleValue();
                }
            }
            result = null;
        } else {
            result = !filled ? evaluateObject(distEqn, cobject, var, x) : evaluateObject(distEqn, cobject, var, y);
        }
        // The variable is restored before any recursion into the secondary function.
        releaseVariables(cobject, parse);
        if (eqn instanceof ShadedArea) {
            collectCurvePoints(((ShadedArea) eqn).getSecondaryFunction(), x, y, scale, nearest, points);
        }
        if (result != null && result.condition == ErrorCondition.TI_SUCCESS && result.getValue() != null
                && result.getValue().isReal()) {
            if (!filled) {
                points.add(PointIndicator.createPoint(eqn, x, result.getValue().Number.doubleValue()));
            } else {
                points.add(PointIndicator.createPoint(eqn, result.getValue().Number.doubleValue(), y));
            }
        } else {
            if (result != null && MCObject.isListLike(result.getValue())) {
                MCObject.MCList list = (MCObject.MCList) result.getValue();
                ArrayList<MCObject> items = list.getItems();
                int size = list.getItems().size();
                for (int i = 0; i < size; i++) {
                    if (!filled) {
                        points.add(PointIndicator.createPoint(eqn, x, items.get(i).Number.doubleValue()));
                    } else {
                        points.add(PointIndicator.createPoint(eqn, items.get(i).Number.doubleValue(), y));
                    }
                }
            }
        }
    }

    /**
     * Evaluates one point of a point set again at value and writes its x, type, y and branch
     * values. Failures set hasErrors on the set. For a shaded area the point at the same index in
     * the secondary function's set is updated as well.
     */
    public void updateEstimate(Equation eqn, int index, PointSet points, VariableObject var, double value) {
        if (eqn.isEmpty()) {
            return;
        }
        if (eqn instanceof InequalityFunction) {
            InequalityFunction function = (InequalityFunction) eqn;
            ErrorValue result = evaluateObject(function, function.getCObject(), var, value);
            EquationPoint pt = points.getItems()[index];
            pt.x = value;
            if (result.condition == ErrorCondition.TI_SUCCESS && result.getValue() != null) {
                if (result.getValue() != null && result.getValue().isReal()) {
                    pt.type = GEqnPointType.GEqnPointAccuracy;
                    pt.y = result.getValue().Number.doubleValue();
                    if (pt.count > 0) {
                        pt.allocate(0);
                    }
                } else if (MCObject.isListLike(result.getValue())) {
                    MCObject.MCList list = (MCObject.MCList) result.getValue();
                    int size = list.getItems().size();
                    if (size <= 0) {
                        points.hasErrors = true;
                        pt.type = GEqnPointType.GEqnPointError;
                        pt.y = Double.NaN;
                        if (pt.count > 0) {
                            pt.allocate(0);
                        }
                    } else {
                        ArrayList<MCObject> items = list.getItems();
                        pt.type = GEqnPointType.GEqnPointAccuracy;
                        pt.y = items.get(0).Number.doubleValue();
                        // Branch storage is replaced only when the branch count changes; otherwise
                        // the existing array is overwritten.
                        if (pt.count != size) {
                            pt.ys = null;
                            pt.ys = new double[size];
                            pt.count = size;
                        }
                        for (int i = 0; i < size; i++) {
                            pt.ys[i] = items.get(i).Number.doubleValue();
                        }
                        points.maxCount = Math.max(points.maxCount, size);
                    }
                }
            } else {
                points.hasErrors = true;
                pt.type = GEqnPointType.GEqnPointError;
                pt.y = Double.NaN;
                if (pt.count > 0) {
                    pt.allocate(0);
                }
            }
        }
        if (eqn instanceof ShadedArea) {
            ShadedArea area = (ShadedArea) eqn;
            updateEstimate(area.getSecondaryFunction(), index, area.getSecondaryFunction().getPointSet(), var, value);
        }
    }

    /**
     * Replaces every estimated sample of a function with an evaluated one. It then refines
     * extrema, restores the variable and marks the set complete with no estimates left. A shaded
     * area then does the same for its secondary function. Failed evaluations become error samples
     * and set hasErrors.
     */
    public void refreshEstimates(Equation eqn) {
        if (eqn.isEmpty()) {
            return;
        }
        if (eqn instanceof InequalityFunction) {
            InequalityFunction function = (InequalityFunction) eqn;
            PointSet points = function.getPointSet();
            EquationPoint[] addr = points.getItems();
            int end = points.lastIndex + 1;
            HashMap parse = bindVariable(function.getCObject(), "X");
            if (parse.get("ERROR") != null) {
                return;
            }
            VariableObject var = (VariableObject) parse.get("Variable");
            // replace estimated points with evaluated ones
            for (int i = 0; i < end; i++) {
                if (addr[i].type == GEqnPointType.GEqnPointEstimation) {
                    double value = addr[i].x;
                    ErrorValue result = evaluateObject(function, function.getCObject(), var, value);
                    double param = addr[i].x = value;
                    addr[i].param = param;
                    if (result.condition == ErrorCondition.TI_SUCCESS && result.getValue() != null) {
                        if (result.getValue() != null && result.getValue().isReal()) {
                            addr[i].type = GEqnPointType.GEqnPointAccuracy;
                            addr[i].y = result.getValue().Number.doubleValue();
                            if (addr[i].count > 0) {
                                addr[i].allocate(0);
                            }
                        } else if (MCObject.isListLike(result.getValue())) {
                            MCObject.MCList list = (MCObject.MCList) result.getValue();
                            int size = list.getItems().size();
                            if (size <= 0) {
                                points.hasErrors = true;
                                addr[i].type = GEqnPointType.GEqnPointError;
                                addr[i].y = Double.NaN;
                                if (addr[i].count > 0) {
                                    addr[i].allocate(0);
                                }
                            } else {
                                ArrayList<MCObject> items = list.getItems();
                                addr[i].type = GEqnPointType.GEqnPointAccuracy;
                                addr[i].y = items.get(0).Number.doubleValue();
                                if (addr[i].count != size) {
                                    addr[i].ys = new double[size];
                                    addr[i].count = size;
                                }
                                for (int j = 0; j < size; j++) {
                                    addr[i].ys[j] = items.get(j).Number.doubleValue();
                                }
                                points.maxCount = Math.max(points.maxCount, size);
                            }
                        }
                    } else {
                        points.hasErrors = true;
                        addr[i].type = GEqnPointType.GEqnPointError;
                        addr[i].y = Double.NaN;
                        if (addr[i].count > 0) {
                            addr[i].allocate(0);
                        }
                    }
                }
            }
            // The slot after the last sample again refers to the same object as the last sample.
            addr[end] = addr[end - 1];
            refineEstimates(function, parse, points, false);
            releaseVariables(function.getCObject(), parse);
            points.complete = true;
            points.hasEstimates = false;
            function.setChanged(true);
        }
        if (eqn instanceof ShadedArea) {
            refreshEstimates(((ShadedArea) eqn).getSecondaryFunction());
        }
    }

    /**
     * Looks for extrema near the touch by Newton iteration on the first derivative, x - f'(x) /
     * f''(x), once for each branch of the function. A root is accepted when it lies within the
     * pixel window and the equation's bounds, and it is added with its maximum, minimum or
     * critical type. It returns true only when binding fails.
     */
    public boolean traceCritical(InequalityFunction eqn, ArrayList points,
                                 double x, double y, Coordinate scale) {
        if (eqn.isEmpty()) return false;
        HashMap parse = bindVariable(eqn.getCObject(), "X");
        if (parse.get("ERROR") != null) {
            return true;
        }
        VariableObject var = (VariableObject) parse.get("Variable");
        DistributionFunction distEqn = eqn instanceof DistributionFunction ? (DistributionFunction) eqn : null;
        double h = 1e-08;
        // Graph units per pixel along the searched axis, used to scatter restarts.
        double spread = scale.scaleX;
        double start;
        if (eqn.isFilled()) {
            spread = scale.scaleY;
            start = y;
        } else {
            start = x;
        }
        double tolerance = 1.0;
        // This evaluation only counts the branches; each branch is then searched from the same
        // start.
        CObject value = evaluateObject(distEqn, eqn.getCObject(), var, start);
        int count;
        if (MCObject.isListLike(value.getValue())) {
            count = Math.max(1, ((MCObject.MCList) value.getValue()).size2());
        } else {
            count = 1;
        }
        // turns, h and tolerance are declared outside the branch loop, so a later branch starts
        // with the values an earlier one ended with.
        int turns = 0;
        // Newton iteration on the first derivative to find extrema
        for (int select = 0; select < count; select++) {
            double previous = start;
            int iter = 0;
            double current = previous;
            while (true) {
                int limit = sampleCount;
                if (iter >= limit) {
                    break;
                }
                double progress = iter;
                // Past 20 percent of the budget the step grows to 1e-5 and the tolerance to 100;
                // past 35 percent to 1e-4 and 1000. This trades accuracy for convergence on hard
                // cases.
                if (progress > limit * 0.2) {
                    if (progress > limit * 0.35) {
                        h = 0.0001;
                        tolerance = 1000.0;
                    } else {
                        h = 1e-05;
                        tolerance = 100.0;
                    }
                }
                DerivativeResult derivative = derivatives(eqn, select, var, current, h, false);
                double slope = derivative.first;
                if (slope != slope) {
                    break;
                }
                // Newton step on the derivative: a slope of 0.5 with a second derivative of 2
                // moves current back by 0.25.
                double next = current - slope / derivative.second;
                if (next == next && !(next <= Double.NEGATIVE_INFINITY) && !(next >= Double.POSITIVE_INFINITY)) {
                    // Not yet converged: the step is still larger than 1e-12 times the new value,
                    // scaled by the current tolerance.
                    if (!(Math.abs(next - current) <= Math.abs(1e-12 * next) * tolerance)) {
                        if ((current > previous ? 1 : 0) != (next > current ? 1 : 0)) {
                            turns++;
                        }
                        if (turns > sampleCount * 0.4) {
                            break;
                        }
                        previous = current;
                        current = next;
                    } else {
                        // Formatting with "%.9E" keeps ten significant digits, so 1.23456789012
                        // becomes 1.23456789 and near-equal roots found by different runs match.
                        double rounded = Double.parseDouble(String.format(Locale.US, "%.9E", Double.valueOf(current)));
                        boolean outside;
                        if (!eqn.isFilled()) {
                            outside = rounded < x - pixelTolerance * scale.scaleX
                                    || x + pixelTolerance * scale.scaleX < rounded;
                        } else {
                            outside = false;
                        }
                        if (eqn.isFilled()) {
                            if (rounded < y - pixelTolerance * scale.scaleY || y + pixelTolerance * scale.scaleY < rounded) {
                                outside = true;
                            }
                        }
                        // A root outside the window restarts the search while under 40 percent of
                        // the budget; after that such a root ends it.
                        if (!outside || !(progress < sampleCount * 0.4)) {
                            if (outside || !eqn.isFilled() && (rounded < eqn.getMinXValue() || eqn.getMaxXValue() < rounded)
                                    || eqn.isFilled() && (rounded < eqn.getMinYValue() || eqn.getMaxYValue() < rounded)) {
                                break;
                            }
                            double valueAt = evaluateValue(eqn, select, var, rounded);
                            // Points that are neither maximum nor minimum are reported as
                            // critical.
                            if (derivative.type == 0) {
                                derivative.type = GPointIndicatorType.GPointIndicatorCritical.getIntValue();
                            }
                            // Only the Min, Max and Critical indicator codes are added; any other
                            // type ends this branch without a point.
                            if (derivative.type != GPointIndicatorType.GPointIndicatorMin.getIntValue()
                                    && derivative.type != GPointIndicatorType.GPointIndicatorMax.getIntValue()
                                    && derivative.type != GPointIndicatorType.GPointIndicatorCritical.getIntValue()) {
                                break;
                            }
                            double px, py;
                            if (eqn.isFilled()) {
                                px = valueAt;
                                py = rounded;
                            } else {
                                px = rounded;
                                py = valueAt;
                            }
                            // Filled curves searched in y, so the root is the y coordinate and the
                            // value is x.
                            points.add(PointIndicator.create(GPointIndicatorType.fromCode(derivative.type), eqn, null,
                                    px, py));
                            break;
                        }
                        // After a rejected root the search restarts at a random offset of up to
                        // about fifteen pixels from the start.
                        current = start + (new Random().nextInt(30) - 15) * spread / 0.99752;
                        previous = current;
                        turns = 0;
                    }
                } else {
                    // A step that is not finite restarts the search while under 80 percent of the
                    // budget.
                    if (!(progress < sampleCount * 0.8)) {
                        break;
                    }
                    current = start + (new Random().nextInt(30) - 15) * spread / 0.99752;
                    previous = current;
                    turns = 0;
                }
                iter++;
            }
        }
        releaseVariables(eqn.getCObject(), parse);
        return false;
    }

    /**
     * Adds the points where a function meets the axis through zero of its independent variable. A
     * normal curve gives (0, f(0)), marked as a y-axis crossing; a filled curve gives (g(0), 0),
     * marked as an x-axis crossing. This is done only when zero lies within the pixel window of
     * the touch. It returns true only when binding fails.
     */
    public boolean traceAxisIntercept(InequalityFunction eqn, ArrayList points,
                                      double x, double y,
                                      Coordinate scale) {
        if (eqn.isEmpty()) return false;
        // Zero must be within the window around the touch x: with 12 pixels at scaleX 0.1, a touch
        // at x 1.5 qualifies and one at 1.3 does not.
        if (eqn.isFilled() == false && (0.0 < x - pixelTolerance * scale.scaleX
                || x + pixelTolerance * scale.scaleX < 0.0)) {
            return false;
        }
        if (eqn.isFilled() && (0.0 < y - pixelTolerance * scale.scaleY
                || y + pixelTolerance * scale.scaleY < 0.0)) {
            return false;
        }
        HashMap parse = bindVariable(eqn.getCObject(), "X");
        Object error = parse.get("ERROR");
        int count = 1;
        if (error != null) return true;
        VariableObject var = (VariableObject) parse.get("Variable");
        // This evaluation at zero only counts the branches.
        CObject value = evaluateObject(eqn instanceof DistributionFunction ? (DistributionFunction) eqn : null,
                eqn.getCObject(), var, 0.0);
        if (MCObject.isListLike(value.getValue())) {
            count = Math.max(1, ((MCObject.MCList) value.getValue()).size2());
        }
        for (int i = 0; i < count; i++) {
            double intercept = evaluateValue(eqn, i, var, 0.0);
            // NaN branches give no intercept point.
            if (intercept == intercept) {
                double px, py;
                if (eqn.isFilled()) {
                    px = intercept;
                    py = 0.0;
                } else {
                    px = 0.0;
                    py = intercept;
                }
                points.add(PointIndicator.create(!eqn.isFilled()
                        ? GPointIndicatorType.GPointIndicatorOyIntersection
                        : GPointIndicatorType.GPointIndicatorOxIntersection, eqn, null, px, py));
            }
        }
        releaseVariables(eqn.getCObject(), parse);
        return false;
    }

    /**
     * Polar counterpart of moveParametric: it stores the new angle range and step, samples again
     * through samplePolar only when updateParams reports a change, and then applies the colour.
     */
    public boolean movePolar(Equation eqn, double thetaMin, double thetaMax, double thetaStep, ColorState color) {
        boolean changed = false;
        if (eqn.isEmpty()) {
            return false;
        }
        PolarFunction polar = eqn instanceof PolarFunction ? (PolarFunction) eqn : null;
        if (polar != null) {
            changed = polar.updateParams(thetaMin, thetaMax, thetaStep);
            polar.getPointSet().rangeMin = thetaMin;
            polar.getPointSet().rangeMax = thetaMax;
            polar.getPointSet().step = thetaStep;
            if (changed) samplePolar(polar);
            // Assigned, not combined; applyStyle below can set the flag again for a colour change.
            eqn.changed = changed;
        }
        applyStyle(polar, color);
        return changed;
    }

    /**
     * Colour channels passed to the move methods and applyStyle, which compare each channel with
     * the equation's own.
     */
    public static class ColorState {
        public double red;
        public double blue;
        public double green;
        public double alpha;

        /**
         * The arguments come in red, green, blue, alpha order and are stored by name, whatever
         * order the fields are declared in.
         */
        public ColorState(double red, double green, double blue, double alpha) {
            this.red = red;
            this.blue = blue;
            this.green = green;
            this.alpha = alpha;
        }
    }

    /**
     * Result of derivatives: type is 1 for a maximum, -1 for a minimum and 0 otherwise; first and
     * second are NaN when the samples around x were not all defined.
     */
    public static class DerivativeResult {
        int type;
        double first;
        double second;

        DerivativeResult(int type, double first, double second) {
            this.type = type;
            this.first = first;
            this.second = second;
        }
    }

    /**
     * GCoreTraceAll searches every object and pair with no time limit. GCoreTraceSelected puts the
     * selected object first, limits the search by time and reorders the results.
     */
    public enum GCoreTraceMode {
        GCoreTraceAll,
        GCoreTraceSelected
    }
}
