/*
 * Draws graph objects on an Android Canvas and builds the cached screen geometry that curve-like
 * equations are later replayed from. paintAny gives an object a Mapper through assignPainter,
 * matched by exact class. That mapper calls the painter for the class with a DrawContext carrying
 * the canvas, one shared Paint, the visible x and y ranges and a color palette. Computed curves
 * take two steps: drawByType turns a point set into runs of Paths and LineBuffers in pixels for
 * the equation's own ranges and stores them with setBounds, then drawPolylineGroup or
 * drawLinesGroup transforms the canvas so those cached pixels land correctly in the current view.
 * Every painter sets the paint's style, color and width before drawing, since other painters
 * change them, and static fields hold marker sizes, the fill alpha and a cross path built once and
 * reused by every call.
 */
package com.ralrotec.graphingview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.ViewGeometry;

import com.ralrotec.cfoundation.DoubleSize;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.graphingcore.GraphingFoundation.GEqnDrawingType;
import com.ralrotec.graphingcore.GraphingFoundation.EquationPoint;
import com.ralrotec.graphingcore.GraphingFoundation.GEqnPointType;
import com.ralrotec.graphingcore.GraphingFoundation.GraphObject;
import com.ralrotec.graphingcore.GraphingFoundation.GSTATPathType;
import com.ralrotec.graphingcore.GraphingFoundation.GSeqLineType;
import com.ralrotec.graphingcore.GraphingFoundation.GTextAlign;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Only static state lives at this level: the tuning fields below and the lazily built crossPath.
 * Per-draw state travels in DrawContext, and cached geometry lives on the graph objects.
 */
public class GraphDrawing {
    /**
     * Half the arm length of a cross marker in dp. It is read only when crossPath is first built,
     * so a later change does not alter the cached cross.
     */
    public static double crossSize = 3.5;
    /**
     * Radius in dp for drawDotMarker. drawSizedDot, drawFilledDot and drawRingMarker add a
     * size-based increment to it and use half the sum as their radius.
     */
    public static double dotRadius = 3.25;
    /**
     * Full side of the square marker in dp, centered on the point.
     */
    public static double squareSize = 3.5;
    /**
     * Cross shape in pixels around the origin. It is built on the first drawCrossMarker call and
     * then shared, so it keeps the dp conversion in effect at that time.
     */
    public static Path crossPath;
    /**
     * Multiplies the color's own alpha for translucent fills: an opaque color, alpha 255, gives
     * (int)(0.425 * 255) = 108.
     */
    public static double fillAlpha = 0.425;
    /**
     * Decides whether drawSeries and its siblings build Paths when the mode argument is other than
     * 0, 1 or 2; modes 0, 1 and 2 override it.
     */
    public static boolean drawPathsEnabled = true;

    // Painters

    public static GraphingFoundation.Mapper pointPainter =
        new GraphingFoundation.Mapper() {
            @Override
            public Object map(GraphObject mObj, Object item, Object arg) {
                // Each mapper casts the object to the class that assignPainter pairs it with and
                // the item to DrawContext, so a mismatched object throws ClassCastException. arg
                // is ignored and null is returned.
                paintPoint((GraphingFoundation.Point)mObj, (DrawContext)item);
                return null;
            }
        };

    public static GraphingFoundation.Mapper verticalLinePainter =
        new GraphingFoundation.Mapper() {
            @Override
            public Object map(GraphObject mObj, Object item, Object arg) {
                // Paired with Line objects; drawLine handles vertical, horizontal and two-point
                // lines.
                drawLine((GraphingFoundation.Line)mObj, (DrawContext)item);
                return null;
            }
        };

    public static GraphingFoundation.Mapper slopeLinePainter =
        new GraphingFoundation.Mapper() {
            @Override
            public Object map(GraphObject mObj, Object item, Object arg) {
                // Paired with Circle objects; drawTangent reads the circle's radius and center
                // fields as coefficients of a straight line.
                drawTangent((GraphingFoundation.Circle)mObj, (DrawContext)item);
                return null;
            }
        };

    public static GraphingFoundation.Mapper textPainter =
        new GraphingFoundation.Mapper() {
            @Override
            public Object map(GraphObject mObj, Object item, Object arg) {
                // Paired with Text objects.
                paintText((GraphingFoundation.Text)mObj, (DrawContext)item);
                return null;
            }
        };

    public static GraphingFoundation.Mapper curvePainter =
        new GraphingFoundation.Mapper() {
            @Override
            public Object map(GraphObject mObj, Object item, Object arg) {
                // Paired with Path2 objects, whose coordinate arrays are mapped and drawn anew on
                // each call, with no cached geometry.
                paintDataPolyline((GraphingFoundation.Path2)mObj, (DrawContext)item);
                return null;
            }
        };
    public static GraphingFoundation.Mapper statPainter =
        new GraphingFoundation.Mapper() {
            @Override
            public Object map(GraphObject mObj, Object item, Object arg) {
                // Paired with StatPath objects, whose data comes from the list values they
                // reference.
                paintStatistics((GraphingFoundation.StatPath)mObj, (DrawContext)item);
                return null;
            }
        };

    public static GraphingFoundation.Mapper areaPainter =
        new GraphingFoundation.Mapper() {
            @Override
            public Object map(GraphObject mObj, Object item, Object arg) {
                // Paired with Polygon objects.
                paintArea((GraphingFoundation.Polygon)mObj, (DrawContext)item);
                return null;
            }
        };

    public static GraphingFoundation.Mapper arcPainter =
        new GraphingFoundation.Mapper() {
            @Override
            public Object map(GraphObject mObj, Object item, Object arg) {
                // Paired with Ellipse objects, drawn as an outline, a pie slice or a ring.
                drawArc((GraphingFoundation.Ellipse)mObj, (DrawContext)item);
                return null;
            }
        };

    public static GraphingFoundation.Mapper emptyPainter =
        new GraphingFoundation.Mapper() {
            @Override
            public Object map(GraphObject mObj, Object item, Object arg) {
                // Paired with Equation objects of that exact class; drawNothing leaves the canvas
                // as it is.
                drawNothing((GraphingFoundation.Equation)mObj, (DrawContext)item);
                return null;
            }
        };

    public static GraphingFoundation.Mapper equationPainter =
        new GraphingFoundation.Mapper() {
            @Override
            public Object map(GraphObject mObj, Object item, Object arg) {
                // Paired with InequalityFunction. It draws with whatever drawingType the object
                // holds, from geometry that drawEquationSeries must already have built.
                drawLinesGroup((GraphingFoundation.InequalityFunction)mObj, (DrawContext)item);
                return null;
            }
        };

    public static GraphingFoundation.Mapper polylinePainter =
        new GraphingFoundation.Mapper() {
            @Override
            public Object map(GraphObject mObj, Object item, Object arg) {
                // Paired with ParametricFunction; it replays the buffers that drawSeries cached on
                // the object.
                paintPolyline((GraphingFoundation.ParametricFunction)mObj, (DrawContext)item);
                return null;
            }
        };

    public static GraphingFoundation.Mapper markerPainter =
        new GraphingFoundation.Mapper() {
            @Override
            public Object map(GraphObject mObj, Object item, Object arg) {
                // Paired with Tangent objects; only the marker at the tangent point is drawn.
                paintMarker((GraphingFoundation.Tangent)mObj, (DrawContext)item);
                return null;
            }
        };

    public static GraphingFoundation.Mapper twoSidedPainter =
        new GraphingFoundation.Mapper() {
            @Override
            public Object map(GraphObject mObj, Object item, Object arg) {
                // Paired with PolarFunction; it replays cached buffers as in the parametric case.
                paintStrokedPath((GraphingFoundation.PolarFunction)mObj, (DrawContext)item);
                return null;
            }
        };

    public static GraphingFoundation.Mapper sequencePainter =
        new GraphingFoundation.Mapper() {
            @Override
            public Object map(GraphObject mObj, Object item, Object arg) {
                // Paired with SequenceFunction.
                paintSequence((GraphingFoundation.SequenceFunction)mObj, (DrawContext)item);
                return null;
            }
        };

    public static GraphingFoundation.Mapper drawingPainter =
        new GraphingFoundation.Mapper() {
            @Override
            public Object map(GraphObject mObj, Object item, Object arg) {
                // Paired with ShadedArea; paintFilteredEquation fills the regions built by
                // drawEqualityRegion.
                paintFilteredEquation((GraphingFoundation.ShadedArea)mObj, (DrawContext)item);
                return null;
            }
        };

    public static GraphingFoundation.Mapper linesGroupPainter =
        new GraphingFoundation.Mapper() {
            @Override
            public Object map(GraphObject mObj, Object item, Object arg) {
                // Paired with DistributionFunction; drawTwoSided draws the curve and then shades a
                // range under it.
                drawTwoSided((GraphingFoundation.DistributionFunction)mObj, (DrawContext)item);
                return null;
            }
        };

    public static GraphingFoundation.Mapper rangePainter =
        new GraphingFoundation.Mapper() {
            @Override
            public Object map(GraphObject mObj, Object item, Object arg) {
                // Paired with TestDistributionFunction; paintRange passes it on to drawTwoSided.
                paintRange((GraphingFoundation.TestDistributionFunction)mObj, (DrawContext)item);
                return null;
            }
        };

    /**
     * Draws nothing until drawByType or drawSeries has stored paths and buffers on the object.
     */
    public static void paintPolyline(GraphingFoundation.ParametricFunction obj, DrawContext item) {
        drawPolylineGroup(obj, item);
    }

    /**
     * Draws a polyline straight from the object's xs and ys arrays, then a marker at each point
     * inside the view. Unlike the cached curves, the mapping to pixels is redone on every call.
     */
    public static void paintDataPolyline(GraphingFoundation.Path2 obj, DrawContext item) {
        Canvas canvas = item.canvas;
        Paint p = item.paint;

        // At least two points are needed, and count must not exceed either array's length or the
        // loop throws.
        if (obj.count > 1 && obj.xs != null && obj.ys != null){
            setStrokePaint(obj, item);
            p.setStrokeWidth(ViewGeometry.dpToPx((float)obj.width));

            double[] xs = obj.xs;
            double[] ys = obj.ys;
            int count = obj.count;

            double minX = item.xMin;
            double maxX = item.xMax;
            double minY = item.yMin;
            double maxY = item.yMax;

            // drawLines reads four floats per segment, start then end, so n points make n - 1
            // segments and each inner point is stored twice. With count 3 the array holds p0, p1,
            // p1, p2 in 8 floats.
            float[] points = new float[4 * (count - 1)];
            // The first point goes through toScreenX and toScreenY, which turn pixel values beyond
            // ±1e30 into infinities, while later points are clamped to ±1e36 below.
            points[0] = GraphDrawing.toScreenX(canvas, xs[0], minX, maxX);
            points[1] = GraphDrawing.toScreenY(canvas, ys[0], minY, maxY);

            int p2 = 2;
            for (int i = 1; i < count; i++) {
                // Linear map with y flipped, because screen y grows downward. With x from -10 to
                // 10 on 400 px, x = 5 gives 15 / 20 * 400 = 300; with y from -10 to 10 on 400 px,
                // y = 5 gives 400 - 300 = 100.
                double screenX = (xs[i] - minX) / Math.abs(maxX - minX) * canvas.getWidth();
                double screenY = canvas.getHeight() - (ys[i] - minY) / Math.abs(maxY - minY) * canvas.getHeight();
                // Clamping keeps far-off points finite once cast to float, whose range ends near
                // 3.4e38. A NaN passes through unchanged, since every comparison with it is false.
                if (screenX > 1e36) screenX = 1e36;
                else if (screenX < -1e36) screenX = -1e36;
                if (screenY > 1e36) screenY = 1e36;
                else if (screenY < -1e36) screenY = -1e36;
                points[p2++] = (float) screenX;
                points[p2++] = (float) screenY;

                // Each inner point also starts the next segment
                if (i < count - 1) {
                    points[p2++] = (float) screenX;
                    points[p2++] = (float) screenY;
                }
            }

            // Round caps fill the joints between the separate segments. The old cap is put back
            // because the paint is shared with every other painter.
            Paint.Cap cap = p.getStrokeCap();
            p.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawLines(points, p);
            p.setStrokeCap(cap);

            // Crosses and squares are outlined with the stroke paint, and every other point type
            // gets a filled dot. Points outside the visible x or y range are skipped.
            switch (obj.pointType) {
                case GPointCross:
                    setStrokePaint(obj, item);
                    for (int i = 0; i < count; i++) {
                        if (xs[i] < item.xMin || item.xMax < xs[i]) continue;
                        if (ys[i] < item.yMin || item.yMax < ys[i]) continue;
                        drawCrossMarker(toScreenX(item.canvas, xs[i], item.xMin, item.xMax), toScreenY(item.canvas, ys[i], item.yMin, item.yMax), item);
                    }
                    break;
                case GPointSquare:
                    setStrokePaint(obj, item);
                    for (int i = 0; i < count; i++) {
                        if (xs[i] < item.xMin || item.xMax < xs[i]) continue;
                        if (ys[i] < item.yMin || item.yMax < ys[i]) continue;
                        drawSquareMarker(toScreenX(item.canvas, xs[i], item.xMin, item.xMax), toScreenY(item.canvas, ys[i], item.yMin, item.yMax), item);
                    }
                    break;
                default:
                    setFillPaint(obj, item);
                    for (int i = 0; i < count; i++) {
                        if (xs[i] < item.xMin || item.xMax < xs[i]) continue;
                        if (ys[i] < item.yMin || item.yMax < ys[i]) continue;
                        drawDotMarker(toScreenX(item.canvas, xs[i], item.xMin, item.xMax), toScreenY(item.canvas, ys[i], item.yMin, item.yMax), item);
                    }
                    break;
            }
        }
    }

    /**
     * Dots are filled and the other marker types outlined; drawPointMarker then skips a point that
     * lies outside the view.
     */
    public static void paintPoint(GraphingFoundation.Point obj, DrawContext item){
        if (obj.pointType == GraphingFoundation.GPointType.GPointDot)
            setFillPaint(obj, item);
        else setStrokePaint(obj, item);
        drawPointMarker(obj.x, obj.y, obj.pointType, item);
    }

    /**
     * Replays the buffers that drawSeries cached for this polar curve.
     */
    public static void paintStrokedPath(GraphingFoundation.PolarFunction obj, DrawContext item) {
        drawPolylineGroup(obj, item);
    }

    /**
     * Draws the polygon outline and, if filled, a translucent fill of the same shape, reusing one
     * Path kept on the object.
     */
    public static void paintArea(GraphingFoundation.Polygon obj, DrawContext item) {
        Canvas canvas = item.canvas;
        Paint p = item.paint;

        // Needs two or more vertices, and count must fit within both arrays.
        if (obj.count > 1 && obj.xs != null && obj.ys != null){
            setStrokePaint(obj, item);
            float width = ViewGeometry.dpToPx((float)obj.width);
            p.setStrokeWidth(width);

            double[] xs = obj.xs;
            double[] ys = obj.ys;
            int count = obj.count;

            double minX = item.xMin;
            double maxX = item.xMax;
            double minY = item.yMin;
            double maxY = item.yMax;

            // The Path is created once per object and rewound on each call, which clears its
            // contours but keeps its storage. cachedPath must hold a Path, as it is cast below.
            if (obj.cachedPath == null) {
                Path daPath = new Path(); obj.cachedPath = daPath; daPath.incReserve(count + 2);
            }
            Path path = (Path)obj.cachedPath;
            path.rewind();
            path.moveTo(GraphDrawing.toScreenX(canvas, xs[0], minX, maxX),
                    GraphDrawing.toScreenY(canvas, ys[0], minY, maxY));
            for (int i = 1; i < count; i++) {
                double screenX = (xs[i] - minX) / Math.abs(maxX - minX) * canvas.getWidth();
                double screenY = canvas.getHeight() - (ys[i] - minY) / Math.abs(maxY - minY) * canvas.getHeight();

                if (screenX > 1e36) screenX = 1e36;
                else if (screenX < -1e36) screenX = -1e36;
                if (screenY > 1e36) screenY = 1e36;
                else if (screenY < -1e36) screenY = -1e36;

                path.lineTo((float)screenX, (float)screenY);
            }
            // Closing joins the last vertex back to the first.
            path.close();
            // Cuts the shape to the canvas grown by twice the stroke width on each side. Far-off
            // vertices are trimmed, and the outline along the cut lies outside the view.
            clipPathToCanvas(path, obj, item, width);

            // Stroke first; applyFillColor then switches the same paint to fill with the
            // alpha-scaled color, so the paint leaves here in fill style.
            canvas.drawPath(path, p);
            if (obj.filled) {
                applyFillColor(obj, fillAlpha, item);
                canvas.drawPath(path, p);
            }
        }
    }

    /**
     * Plots statistics lists as a line, as dots or as bars. Either list may be missing and is then
     * made up from the other; bars first merge points that share an integer x.
     */
    public static void paintStatistics(GraphingFoundation.StatPath obj, DrawContext item) {
        Canvas canvas = item.canvas;
        Paint p = item.paint;

        MCObject.MCList xs, ys;
        // A value that is not a list throws ClassCastException here, before any try block.
        xs = (obj.xList != null ? (MCObject.MCList)obj.xList.getValue() : null);
        ys = (obj.yList != null ? (MCObject.MCList)obj.yList.getValue() : null);
        ArrayList<MCObject> xList, yList;
        xList = (xs != null ? xs.getItems() : null);
        yList = (ys != null ? ys.getItems() : null);

        // Nothing is drawn unless at least one list holds items.
        if (!(xs != null && xList.size() > 0 || ys != null && yList.size() > 0)) {
            return;
        }
        // A missing y list gives each x a weight of 1, so bars count occurrences: xs [2, 2, 5]
        // gives ys [1, 1, 1] and, after merging, a bar of height 2 at x 2 and one of height 1 at x
        // 5.
        if (yList == null) {
            int c = xList.size();
            yList = new ArrayList<MCObject>(c); MCObject one = MCObject.ofReal(1.0);
            for (int i = 0; i < xList.size(); i++) yList.add(one);
        }
        // A missing x list puts the values at positions 1, 2, 3 and so on: ys [4, 7] gets xs [1,
        // 2].
        if (xList == null) {
            int c = yList.size();
            xList = new ArrayList<MCObject>(c);
            for (int i = 0; i < yList.size(); i++) xList.add(MCObject.ofReal(i + 1));
        }
        // Lists of different lengths cannot be paired, so nothing is drawn.
        if (xList.size() != yList.size()) {
            return;
        }

        // Bars sum up the y values of equal integer x values
        if (obj.pathType == GSTATPathType.GSTATPathBar) try {
            // Keys are x cast to int, which truncates toward zero: xs [1, 1.5, 3] with ys [2, 4,
            // 5] give {1: 6, 3: 5}.
            HashMap<Integer, Double> data = new HashMap<Integer, Double>(xList.size());
            for (int i = 0; i < xList.size(); i++) {
                MCObject x1 = xList.get(i);
                MCObject y1 = yList.get(i);
                Double v1 = data.get((int)x1.Number.toDouble());
                if (v1 == null) data.put((int)x1.Number.toDouble(), y1.Number.toDouble());
                else data.put((int)x1.Number.toDouble(), v1 + y1.Number.toDouble());
            }

            // The lists are rebuilt from the map in HashMap order, not sorted by x. Each bar is
            // drawn on its own, and the width search below sorts its own copy.
            xList = new ArrayList<MCObject>();
            yList = new ArrayList<MCObject>();
            for (Integer x2: data.keySet()) {
                Double y2 = data.get(x2);
                xList.add(MCObject.fromDouble(x2.intValue()));
                yList.add(MCObject.fromDouble(y2.doubleValue()));
            }
        }
        catch (Exception e) {
            // Any failure while merging, such as an item without a number, ends the call with
            // nothing drawn.
            return;
        }

        // The pixel width also serves as the margin when bar edges are pushed past the canvas.
        float width = ViewGeometry.dpToPx((float)obj.width);
        p.setStrokeWidth(width);

        int count = xList.size();
        // Any exception below is swallowed by the empty catch, and whatever was drawn before it
        // stays.
        try {
            // Line and dot-line types join the points in list order, as paintDataPolyline does.
            // With a single point the array is empty and writing points[0] throws; the catch
            // absorbs it, so nothing is drawn, markers included.
            if (obj.pathType == GSTATPathType.GSTATPathLine || obj.pathType == GSTATPathType.GSTATPathDotLine) {
                setStrokePaint(obj, item);
                p.setStrokeWidth(ViewGeometry.dpToPx((float)obj.width));

                double minX = item.xMin;
                double maxX = item.xMax;
                double minY = item.yMin;
                double maxY = item.yMax;

                float[] points = new float[4 * (count - 1)];
                double X, Y, screenX, screenY; int p2;
                X = xList.get(0).getNumber().toDouble();
                Y = yList.get(0).getNumber().toDouble();
                points[0] = GraphDrawing.toScreenX(canvas, X, minX, maxX);
                points[1] = GraphDrawing.toScreenY(canvas, Y, minY, maxY);

                p2 = 2;
                for (int i = 1; i < count; i++) {
                    X = xList.get(i).getNumber().toDouble();
                    Y = yList.get(i).getNumber().toDouble();

                    screenX = (X - minX) / Math.abs(maxX - minX) * canvas.getWidth();
                    screenY = canvas.getHeight() - (Y - minY) / Math.abs(maxY - minY) * canvas.getHeight();
                    if (screenX > 1e36) screenX = 1e36;
                    else if (screenX < -1e36) screenX = -1e36;
                    if (screenY > 1e36) screenY = 1e36;
                    else if (screenY < -1e36) screenY = -1e36;
                    points[p2++] = (float) screenX;
                    points[p2++] = (float) screenY;

                    if (i < count - 1) {
                        points[p2++] = (float) screenX;
                        points[p2++] = (float) screenY;
                    }
                }

                Paint.Cap cap = p.getStrokeCap();
                p.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawLines(points, p);
                p.setStrokeCap(cap);
            }

            if (obj.pathType == GSTATPathType.GSTATPathBar) {
                // Without a set bar width, use the smallest gap between x values
                double barWidth = (double)obj.barWidth; if (obj.barWidth == 0) {
                    // Sorting a copy by numeric value puts neighbors next to each other, so the
                    // smallest gap is the least difference between adjacent items. For example, xs
                    // {1, 3, 4} give gaps 2 and 1, so the width is 1.
                    ArrayList<MCObject> data = new ArrayList<MCObject>(xList); Collections.sort(data, new Comparator<MCObject>(){
                        @Override public int compare(MCObject a, MCObject b) {
                            double y1 = a.Number.toDouble();
                            double y2 = b.Number.toDouble();
                            return (y1 > y2 ? 1 : (y1 < y2 ? -1 : 0));
                        }
                    });
                    barWidth = Double.MAX_VALUE; for (int i = 0; i < count - 1; i++) {
                        double x1 = data.get(i).getNumber().toDouble();
                        double x2 = data.get(i + 1).getNumber().toDouble();
                        barWidth = Math.min(barWidth, Math.abs(x1 - x2));
                    }
                    // A single bar leaves no gap, so the width falls back to 1.
                    if (barWidth >= Double.MAX_VALUE) barWidth = 1;
                    // The width found is stored on the object and reused on later calls while it
                    // stays nonzero, even if the data changes.
                    obj.barWidth = barWidth;
                }

                // A palette index within item.colors wins; otherwise the object's own color id is
                // used. setFillPaint and setStrokePaint follow the same rule.
                Integer c = obj.getColor();
                int color = (c != null && c >= 0 && c < item.colors.size() ? item.colors.get(c) : obj.getColorId());

                double minX = item.xMin;
                double maxX = item.xMax;
                double minY = item.yMin;
                double maxY = item.yMax;

                RectF rect = new RectF(); double X, Y, screenX, screenY; double wallWidth, baseY;
                // Bar width in pixels: width 1 over an x span of 20 on a 400 px canvas gives 20
                // px.
                wallWidth = barWidth / Math.abs(maxX - minX) * canvas.getWidth();
                if (wallWidth > 1e36) wallWidth = 1e36;
                // Screen position of the y = 0 line
                baseY = canvas.getHeight() - (0 - minY) / Math.abs(maxY - minY) * canvas.getHeight();
                if (baseY > 1e36) baseY = 1e36;
                else if (baseY < -1e36) baseY = -1e36;

                // The fill keeps the hue and scales alpha by fillAlpha, as applyFillColor does.
                int fillColor = Color.argb((int)(fillAlpha * Color.alpha(color)), Color.red(color), Color.green(color), Color.blue(color));
                for (int i = 0; i < count; i++) {
                    X = xList.get(i).getNumber().toDouble();
                    Y = yList.get(i).getNumber().toDouble();

                    screenX = (X - minX) / Math.abs(maxX - minX) * canvas.getWidth();
                    screenY = canvas.getHeight() - (Y - minY) / Math.abs(maxY - minY) * canvas.getHeight();

                    if (screenX > 1e36) screenX = 1e36;
                    else if (screenX < -1e36) screenX = -1e36;
                    if (screenY > 1e36) screenY = 1e36;
                    else if (screenY < -1e36) screenY = -1e36;

                    // Each bar is centered on its x and spans from its y value down to the y = 0
                    // line, or up to it for negative values.
                    rect.left = (float)(screenX - wallWidth / 2);
                    rect.right = (float)(screenX + wallWidth / 2);
                    rect.bottom = (float)(baseY);
                    rect.top = (float)(screenY);

                    // When the y = 0 line sits at or above the top edge, the whole view lies below
                    // zero and no bar is drawn.
                    if (!(rect.bottom <= 0)) {
                        // Edges beyond the canvas are moved to just outside it by one stroke
                        // width. The outline on that side is hidden while the fill still reaches
                        // the edge.
                        if (rect.left < 0) rect.left = -width;
                        if (rect.right > canvas.getWidth()) rect.right = canvas.getWidth() + width;
                        if (rect.bottom > canvas.getHeight()) rect.bottom = canvas.getHeight() + width;
                        if (rect.top < 0) rect.top = -width;

                        // Fill, then outline on the same rectangle; the paint ends in stroke style
                        // with the full color.
                        p.setStyle(Paint.Style.FILL);
                        p.setColor(fillColor);
                        canvas.drawRect(rect, p);
                        p.setStyle(Paint.Style.STROKE);
                        p.setColor(color);
                        canvas.drawRect(rect, p);
                    }
                }
            }

            // Markers are added for the dot-line type and for any type other than line and bar,
            // with the same visibility rule as paintDataPolyline.
            if (obj.pathType != GSTATPathType.GSTATPathLine && obj.pathType != GSTATPathType.GSTATPathBar) switch (obj.pointType) {
                case GPointCross:
                    setStrokePaint(obj, item);
                    for (int i = 0; i < count; i++) {
                        double X = xList.get(i).getNumber().toDouble();
                        double Y = yList.get(i).getNumber().toDouble();
                        if (X < item.xMin || item.xMax < X) continue;
                        if (Y < item.yMin || item.yMax < Y) continue;
                        drawCrossMarker(toScreenX(item.canvas, X, item.xMin, item.xMax), toScreenY(item.canvas, Y, item.yMin, item.yMax), item);
                    }
                    break;
                case GPointSquare:
                    setStrokePaint(obj, item);
                    for (int i = 0; i < count; i++) {
                        double X = xList.get(i).getNumber().toDouble();
                        double Y = yList.get(i).getNumber().toDouble();
                        if (X < item.xMin || item.xMax < X) continue;
                        if (Y < item.yMin || item.yMax < Y) continue;
                        drawSquareMarker(toScreenX(item.canvas, X, item.xMin, item.xMax), toScreenY(item.canvas, Y, item.yMin, item.yMax), item);
                    }
                    break;
                default:
                    setFillPaint(obj, item);
                    for (int i = 0; i < count; i++) {
                        double X = xList.get(i).getNumber().toDouble();
                        double Y = yList.get(i).getNumber().toDouble();
                        if (X < item.xMin || item.xMax < X) continue;
                        if (Y < item.yMin || item.yMax < Y) continue;
                        drawDotMarker(toScreenX(item.canvas, X, item.xMin, item.xMax), toScreenY(item.canvas, Y, item.yMin, item.yMax), item);
                    }
                    break;
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Line types draw the cached geometry; dot types then add a marker at each valid point. Series
     * 0 uses y, and extra series j use ys[j] with the shared x, so every point needs at least
     * maxCount ys entries. Markers here are not limited to the view.
     */
    public static void paintSequence(GraphingFoundation.SequenceFunction obj, DrawContext item) {
        Canvas canvas = item.canvas;
        GraphingFoundation.PointSet set = obj.getPointSet();
        // lastIndex is the last filled slot, so count may be less than the array length.
        int count = set.lastIndex + 1;

        EquationPoint[] data = set.getItems();
        int series = set.maxCount;

        double minX = item.xMin;
        double maxX = item.xMax;
        double minY = item.yMin;
        double maxY = item.yMax;

        // The line part needs geometry from drawSeries; without it only markers appear.
        if (obj.lineType == GSeqLineType.GSeqLine || obj.lineType == GSeqLineType.GSeqLineDot) {
            drawPolylineGroup(obj, item);
        }
        if (obj.lineType == GSeqLineType.GSeqDot || obj.lineType == GSeqLineType.GSeqLineDot) {
            switch (obj.pointType) {
                case GPointCross:
                    setStrokePaint(obj, item);
                    for (int i = 0; i < count; i++) {
                        // Only accuracy and estimation points get a marker; other point kinds are
                        // skipped, as drawSeries skips them.
                        if (!(data[i].type == GEqnPointType.GEqnPointAccuracy || data[i].type == GEqnPointType.GEqnPointEstimation))
                            continue;
                        drawCrossMarker(toScreenX(canvas, data[i].x, minX, maxX), toScreenY(canvas, data[i].y, minY, maxY), item);
                    }
                    break;
                case GPointSquare:
                    setStrokePaint(obj, item);
                    for (int i = 0; i < count; i++) {
                        if (!(data[i].type == GEqnPointType.GEqnPointAccuracy || data[i].type == GEqnPointType.GEqnPointEstimation))
                            continue;
                        drawSquareMarker(toScreenX(canvas, data[i].x, minX, maxX), toScreenY(canvas, data[i].y, minY, maxY), item);
                    }
                    break;
                default:
                    setFillPaint(obj, item);
                    for (int i = 0; i < count; i++) {
                        if (!(data[i].type == GEqnPointType.GEqnPointAccuracy || data[i].type == GEqnPointType.GEqnPointEstimation))
                            continue;
                        drawDotMarker(toScreenX(canvas, data[i].x, minX, maxX), toScreenY(canvas, data[i].y, minY, maxY), item);
                    }
                    break;
            }

            // One more marker pass runs per extra series, and the paint is reset at the start of
            // each pass.
            for (int j = 1; j < series; j++) switch (obj.pointType) {
                case GPointCross:
                    setStrokePaint(obj, item);
                    for (int i = 0; i < count; i++) {
                        if (!(data[i].type == GEqnPointType.GEqnPointAccuracy || data[i].type == GEqnPointType.GEqnPointEstimation))
                            continue;
                        drawCrossMarker(toScreenX(canvas, data[i].x, minX, maxX), toScreenY(canvas, data[i].ys[j], minY, maxY), item);
                    }
                    break;
                case GPointSquare:
                    setStrokePaint(obj, item);
                    for (int i = 0; i < count; i++) {
                        if (!(data[i].type == GEqnPointType.GEqnPointAccuracy || data[i].type == GEqnPointType.GEqnPointEstimation))
                            continue;
                        drawSquareMarker(toScreenX(canvas, data[i].x, minX, maxX), toScreenY(canvas, data[i].ys[j], minY, maxY), item);
                    }
                    break;
                default:
                    setFillPaint(obj, item);
                    for (int i = 0; i < count; i++) {
                        if (!(data[i].type == GEqnPointType.GEqnPointAccuracy || data[i].type == GEqnPointType.GEqnPointEstimation))
                            continue;
                        drawDotMarker(toScreenX(canvas, data[i].x, minX, maxX), toScreenY(canvas, data[i].ys[j], minY, maxY), item);
                    }
                    break;
            }
        }
    }

    /**
     * Draws a ShadedArea as fill only: with Less set, drawLinesGroup strokes no outline and fills
     * each cached path. The object's own drawingType is restored afterwards.
     */
    public static void paintFilteredEquation(GraphingFoundation.ShadedArea obj, DrawContext item) {
        GraphingFoundation.ShadedArea b = obj;
        GEqnDrawingType old = b.drawingType; b.drawingType = GEqnDrawingType.GEqnDrawingLess;
        drawLinesGroup(b, item); b.drawingType = old;
    }

    /**
     * Draws the same way as a DistributionFunction: the curve, then the shaded range.
     */
    public static void paintRange(GraphingFoundation.TestDistributionFunction obj, DrawContext item) {
        drawTwoSided(obj, item);
    }

    /**
     * Draws the object's text near its anchor point, shifted by its horizontal and vertical
     * alignment.
     */
    public static void paintText(GraphingFoundation.Text obj, DrawContext item) {
        Canvas canvas = item.canvas;
        Paint p = item.paint;
        Integer c = obj.getColor();
        int color = (c != null && c >= 0 && c < item.colors.size() ? item.colors.get(c) : obj.getColorId());

        float x = toScreenX(canvas, obj.x, item.xMin, item.xMax);
        float y = toScreenY(canvas, obj.y, item.yMin, item.yMax);
        // These are the defaults when no alignment matches: the text starts 2 px right of the
        // anchor with its baseline on it.
        float dx = 2, dy = 0; Rect r = new Rect();

        float oldSize = p.getTextSize();
        p.setTextSize(ViewGeometry.dpToPx(obj.fontSize));
        // Bounds are measured after the new text size is set, since they depend on it.
        p.getTextBounds(obj.text, 0, obj.text.length(), r);
        // Center shifts the text left by half its width, so a width of 40 px gives dx -20.
        // RightTop ends the text 3 dp left of the anchor; LeftBot starts it 3 dp right.
        if (obj.horizontalAlign == GTextAlign.GTextAlignCenter) dx = (float)(-r.width() * 0.5);
        else if (obj.horizontalAlign == GTextAlign.GTextAlignRightTop) dx = -r.width() - ViewGeometry.dpToPx(3);
        else if (obj.horizontalAlign == GTextAlign.GTextAlignLeftBot) dx = ViewGeometry.dpToPx(3);
        // drawText places the baseline at y. Center lowers it by half the text height, and
        // RightTop lowers it by the full height plus 3 dp, so the text sits below the anchor.
        // LeftBot raises it 3 dp, so the text sits above.
        if (obj.verticalAlign == GTextAlign.GTextAlignCenter) dy = (float)(r.height() * 0.5);
        else if (obj.verticalAlign == GTextAlign.GTextAlignRightTop) dy = r.height() + ViewGeometry.dpToPx(3);
        else if (obj.verticalAlign == GTextAlign.GTextAlignLeftBot) dy = -ViewGeometry.dpToPx(3);

        setFillPaint(obj, item);
        canvas.drawText(obj.text, x + dx, y + dy, p);
        // The previous size is restored because the paint is shared.
        p.setTextSize(oldSize);
    }

    /**
     * obj.x and obj.y are compared with the canvas size and drawn as given, so here they are pixel
     * positions, not graph values.
     */
    public static void paintPointIfVisible(GraphingFoundation.Point obj, DrawContext item) {
        Canvas canvas = item.canvas;
        if (obj.x < 0 || obj.x > canvas.getWidth()) return;
        if (obj.y < 0 || obj.y > canvas.getHeight()) return;

        if (obj.pointType == GraphingFoundation.GPointType.GPointDot)
            setFillPaint(obj, item);
        else
            setStrokePaint(obj, item);
        switch (obj.pointType) {
            case GPointCross: drawCrossMarker(obj.x, obj.y, item); break;
            case GPointSquare: drawSquareMarker(obj.x, obj.y, item); break;
            default: drawDotMarker(obj.x, obj.y, item); break;
        }
    }

    /**
     * Uses exact class equality, so a subclass of a listed class gets no mapper, and paintAny then
     * draws nothing for it. An object whose class is not listed keeps its current mapper.
     */
    public static void assignPainter(GraphObject obj) {
        Class cls = obj.getClass();
        if (cls.equals(GraphingFoundation.Point.class)) obj.mapper = pointPainter;
        else if (cls.equals(GraphingFoundation.InequalityFunction.class)) obj.mapper = equationPainter;
        else if (cls.equals(GraphingFoundation.ParametricFunction.class)) obj.mapper = polylinePainter;
        else if (cls.equals(GraphingFoundation.PolarFunction.class)) obj.mapper = twoSidedPainter;
        else if (cls.equals(GraphingFoundation.SequenceFunction.class)) obj.mapper = sequencePainter;
        else if (cls.equals(GraphingFoundation.ShadedArea.class)) obj.mapper = drawingPainter;
        else if (cls.equals(GraphingFoundation.DistributionFunction.class)) obj.mapper = linesGroupPainter;
        else if (cls.equals(GraphingFoundation.TestDistributionFunction.class)) obj.mapper = rangePainter;
        else if (cls.equals(GraphingFoundation.Line.class)) obj.mapper = verticalLinePainter;
        else if (cls.equals(GraphingFoundation.Circle.class)) obj.mapper = slopeLinePainter;
        else if (cls.equals(GraphingFoundation.Text.class)) obj.mapper = textPainter;
        else if (cls.equals(GraphingFoundation.Path2.class)) obj.mapper = curvePainter;
        else if (cls.equals(GraphingFoundation.StatPath.class)) obj.mapper = statPainter;
        else if (cls.equals(GraphingFoundation.Polygon.class)) obj.mapper = areaPainter;
        else if (cls.equals(GraphingFoundation.Ellipse.class)) obj.mapper = arcPainter;
        else if (cls.equals(GraphingFoundation.Equation.class)) obj.mapper = emptyPainter;
        else if (cls.equals(GraphingFoundation.Tangent.class)) obj.mapper = markerPainter;
    }

    // Utilities

    public static int applyFillColor(GraphObject obj, double alpha, DrawContext item) {
        // Sets the shared paint to fill with the object's color, its alpha scaled by alpha, and
        // returns that ARGB value. For example, a color with alpha 200 and an alpha of 0.425 gives
        // alpha 85.
        Paint p = item.paint;

        Integer c;
        c = obj.getColor();
        int color = (c != null && c >= 0 && c < item.colors.size() ? item.colors.get(c) : obj.getColorId());
        // Color.argb rebuilds the color with only the alpha changed; the cast truncates toward
        // zero.
        color = Color.argb((int)(alpha * Color.alpha(color)), Color.red(color), Color.green(color), Color.blue(color));
        p.setStyle(Paint.Style.FILL); p.setColor(color);
        return color;
    }

    /**
     * Opens or closes one run of a curve so the path encloses the side to be shaded. mapping must
     * hold the run's first point when oppos is false and its last point when oppos is true, and a
     * far point lies four view spans past the chosen edge.
     */
    static void addClosingSegment(GraphingFoundation.InequalityFunction obj, Path path, ViewMapping mapping, boolean oppos) {
        GEqnDrawingType dt = obj.drawingType;
        // Less types and the two distribution kinds shade below, or to the left when the object is
        // filled, and the two Great types shade above or to the right. Any other type, such as
        // Equal, only moves to the start and adds nothing at the end.
        if (dt == GEqnDrawingType.GEqnDrawingLess || dt == GEqnDrawingType.GEqnDrawingLessOrEqual ||
                obj instanceof GraphingFoundation.DistributionFunction ||
                obj instanceof GraphingFoundation.TestDistributionFunction) {
            if (!oppos) {
                // Not filled: the path starts straight below the point, four view heights under
                // the bottom; with minY 0 and maxY 10 that is y = -40. Filled: the caller has
                // swapped x and y, so the far point lies to the left instead.
                if (!obj.isFilled()) path.moveTo((float)mapping.screenX, mapping.toScreenY(mapping.minY - 4 * (mapping.maxY - mapping.minY)));
                else path.moveTo(mapping.toScreenX(mapping.minX - 4 * (mapping.maxX - mapping.minX)), (float)mapping.screenY);
                path.lineTo((float) mapping.screenX, (float)mapping.screenY);
            }
            else {
                // At the end the path drops to the far point below the last point. close then runs
                // back to the far point below the first, sealing the region under the run.
                if (!obj.isFilled()) path.lineTo((float)mapping.screenX, mapping.toScreenY(mapping.minY - 4 * (mapping.maxY - mapping.minY)));
                else path.lineTo(mapping.toScreenX(mapping.minX - 4 * (mapping.maxX - mapping.minX)), (float)mapping.screenY);
                path.close();
            }
        }
        else if (dt == GEqnDrawingType.GEqnDrawinGreat || dt == GEqnDrawingType.GEqnDrawinGreatOrEqual) {
            if (!oppos) {
                // Mirrors the Less case, with the far point four spans above the top or to the
                // right of the right edge.
                if (!obj.isFilled()) path.moveTo((float)mapping.screenX, mapping.toScreenY(mapping.maxY + 4 * (mapping.maxY - mapping.minY)));
                else path.moveTo(mapping.toScreenX(mapping.maxX + 4 * (mapping.maxX - mapping.minX)), (float)mapping.screenY);
                path.lineTo((float)mapping.screenX, (float)mapping.screenY);
            }
            else {
                if (!obj.isFilled()) path.lineTo((float)mapping.screenX, mapping.toScreenY(mapping.maxY + 4 * (mapping.maxY - mapping.minY)));
                else path.lineTo(mapping.toScreenX(mapping.maxX + 4 * (mapping.maxX - mapping.minX)), (float)mapping.screenY);
                path.close();
            }
        }
        else if (!oppos) path.moveTo((float) mapping.screenX, (float) mapping.screenY);
    }

    /**
     * Sets fill style with the palette or object color; stroke width and alpha are left as they
     * are.
     */
    public static void setFillPaint(GraphObject obj, DrawContext item) {
        Paint p = item.paint;
        p.setStyle(Paint.Style.FILL);
        if (obj.getColor() != null && !(obj.getColor() < 0 || obj.getColor() >= item.colors.size()))
            p.setColor(item.colors.get(obj.getColor())); else p.setColor(obj.getColorId());
    }

    /**
     * Sets stroke style with the same color rule as setFillPaint; callers set the width
     * themselves.
     */
    public static void setStrokePaint(GraphObject obj, DrawContext item) {
        Paint p = item.paint;
        p.setStyle(Paint.Style.STROKE);
        if (obj.getColor() != null && !(obj.getColor() < 0 || obj.getColor() >= item.colors.size()))
            p.setColor(item.colors.get(obj.getColor())); else p.setColor(obj.getColorId());
    }

    /**
     * Maps a segment to pixels after pulling any endpoint beyond a view edge back along the same
     * line to just past that edge, so huge coordinates do not reach the canvas. Results go to out1
     * and out2, and the return value is always 0.
     */
    public static int intersectLine(Canvas canvas, double X1, double Y1, double X2, double Y2,
                                           double minX, double maxX, double minY, double maxY,
                                           PointF out1, PointF out2) {
        // Line through both points as A * x + B * y + C = 0
        double A = Y1 - Y2, B = X2 - X1, C = (X1 - X2) * Y1 + (Y2 - Y1) * X1;
        // eps is 0.1% of the x span and is also used as the overshoot for the y edges.
        double eps = (maxX - minX) * 1e-3;
        double ix1 = (X1 < X2 ? X1 : X2), ix2 = (X1 > X2 ? X1 : X2);
        int t3 = (Y1 < Y2 ? -1 : (Y1 == Y2 ? 0 : 1)), t4 = (Y1 > Y2 ? 1 : (Y1 == Y2 ? 0 : -1));

        // Only a segment that strictly crosses minX is changed: its outer endpoint moves to minX -
        // eps and gets its y from the line. With (-20, 0) to (20, 0) and x from -10 to 10, eps is
        // 0.02, so X1 becomes -10.02 and, at the next test, X2 becomes 10.02.
        if (ix1 < minX && minX < ix2) {
            // This needs B nonzero; a vertical segment never strictly crosses an x edge, so it
            // never reaches this division.
            if (X1 < minX) { X1 = minX - eps; Y1 = -C / B - A / B * X1; }
            else { X2 = minX - eps; Y2 = -C / B - A / B * X2; }
        }
        if (ix1 < maxX && maxX < ix2) {
            if (maxX < X1) { X1 = maxX + eps; Y1 = -C / B - A / B * X1; }
            else { X2 = maxX + eps; Y2 = -C / B - A / B * X2; }
        }
        int t1 = (X1 < X2 ? -1 : (X1 == X2 ? 0 : 1)), t2 = (X1 > X2 ? 1 : (X1 == X2 ? 0 : -1));
        double iy1 = (Y1 < Y2 ? Y1 : Y2), iy2 = (Y1 > Y2 ? Y1 : Y2);
        // The y extents are taken after the x moves, and x is solved from the line, which needs A
        // nonzero. A horizontal segment cannot strictly cross a y edge.
        if (iy1 < minY && minY < iy2) {
            if (Y1 < minY) { Y1 = minY - eps; X1 = -C / A - B / A * Y1; }
            else { Y2 = minY - eps; X2 = -C / A - B / A * Y2; }
        }
        if (iy1 < maxY && maxY < iy2) {
            if (maxY < Y1) { Y1 = maxY + eps; X1 = -C / A - B / A * Y1; }
            else { Y2 = maxY + eps; X2 = -C / A - B / A * Y2; }
        }
        // Uses the same linear map as toScreenX and toScreenY, without their infinity cases.
        out1.set((float)((X1 - minX) / Math.abs(maxX - minX) * canvas.getWidth()),
                (float)(canvas.getHeight() - (Y1 - minY) / Math.abs(maxY - minY) * canvas.getHeight()));
        out2.set((float)((X2 - minX) / Math.abs(maxX - minX) * canvas.getWidth()),
                (float)(canvas.getHeight() - (Y2 - minY) / Math.abs(maxY - minY) * canvas.getHeight()));
        return 0;
    }

    /**
     * Maps graph x to pixels. Inside the range the plain linear map is used; outside, the same map
     * applies, but results at or beyond ±1e30 px become float infinities. With x from 0 to 10 on
     * 500 px, x = 20 gives 1000.
     */
    public static float toScreenX(Canvas canvas, double x, double minX, double maxX) {
        if (minX <= x && x <= maxX) return (float)((x - minX) / Math.abs(maxX - minX) * canvas.getWidth());
        // A NaN x fails every comparison, so v stays 0 and NaN maps to the left edge.
        double v = 0;
        if (x < minX || maxX < x) v = (x - minX) / Math.abs(maxX - minX) * canvas.getWidth();
        if (v <= -1e30) return Float.NEGATIVE_INFINITY;
        if (v >= 1e30) return Float.POSITIVE_INFINITY;
        return (float)v;
    }

    /**
     * Works as toScreenX does, with y flipped; a NaN y maps to 0, the top edge.
     */
    public static float toScreenY(Canvas canvas, double y, double minY, double maxY) {
        if (minY <= y && y <= maxY) return (float)(canvas.getHeight() - (y - minY) / Math.abs(maxY - minY) * canvas.getHeight());
        double v = 0;
        if (y < minY || maxY < y) v = canvas.getHeight() - (y - minY) / Math.abs(maxY - minY) * canvas.getHeight();
        if (v <= -1e30) return Float.NEGATIVE_INFINITY;
        if (v >= 1e30) return Float.POSITIVE_INFINITY;
        return (float)v;
    }

    /**
     * Intersects the path in place with the canvas rectangle grown by twice width on each side.
     * With width 3 on a 400 by 300 canvas, the rectangle runs from (-6, -6) to (406, 306); obj is
     * not read.
     */
    public static void clipPathToCanvas(Path path, Object obj, DrawContext item, float width) {
        Canvas canvas = item.canvas;
        Path rect = new Path();
        path.incReserve(4);
        rect.addRect(-2 * width, -2 * width, canvas.getWidth() + 2 * width, canvas.getHeight() + 2 * width, Path.Direction.CW);
        path.op(rect, Path.Op.INTERSECT);
    }

    /**
     * Limits drawing to the object's bounds, each mapped to pixels. getMinXValue and
     * getMaxXValue give the left and right x limits, getMinYValue gives the bottom y limit, and
     * getMaxYValue gives the top y limit. An infinite limit leaves that side open. With all four
     * open, GEqnClipNone is returned and the canvas is untouched. An empty result returns
     * GEqnClipCancel, also without a save. GEqnClipDone means the canvas was saved and clipped,
     * and the caller must restore it.
     */
    public static GEqnClipResult clipToBounds(GraphingFoundation.Equation obj, DrawContext item) {
        Canvas canvas = item.canvas;
        item.clipState.getWidth();
        item.clipState.getHeight();

        double screenMinY, screenMaxY, screenMinX, screenMaxX;
        // Each local starts as a raw bound and is replaced by pixels when that side is finite.
        // screenMinY ends as the left edge x, screenMinX as the right edge x, screenMaxY as the
        // bottom edge y and screenMaxX as the top edge y.
        screenMinY = obj.getMinXValue(); screenMinX = obj.getMaxXValue();
        screenMaxY = obj.getMinYValue(); screenMaxX = obj.getMaxYValue();

        int outside = 0;
        // An open left side keeps negative infinity, which never passes the tests below, so that
        // side is not trimmed.
        if (obj.getMinXValue() <= Double.NEGATIVE_INFINITY) outside++;
        else screenMinY = toScreenX(canvas, obj.getMinXValue(), item.xMin, item.xMax);
        // An open bottom becomes positive infinity for the same reason; the y tests compare the
        // other way round.
        if (obj.getMinYValue() <= Double.NEGATIVE_INFINITY) { screenMaxY = Double.POSITIVE_INFINITY; outside++; }
        else screenMaxY = toScreenY(canvas, obj.getMinYValue(), item.yMin, item.yMax);

        if (obj.getMaxXValue() >= Double.POSITIVE_INFINITY) outside++;
        else screenMinX = toScreenX(canvas, obj.getMaxXValue(), item.xMin, item.xMax);
        // An open top becomes negative infinity, which never trims or cancels.
        if (obj.getMaxYValue() >= Double.POSITIVE_INFINITY) { screenMaxX = Double.NEGATIVE_INFINITY; outside++; }
        else screenMaxX = toScreenY(canvas, obj.getMaxYValue(), item.yMin, item.yMax);

        if (outside == 4) return GEqnClipResult.GEqnClipNone;

        Rect clipBounds = canvas.getClipBounds();
        RectF clipF = new RectF(clipBounds);

        // Each side first cancels when the limit lies wholly beyond the current clip, then trims
        // the clip to it. With a clip from 0 to 400 and a left limit at 100 px, the left edge
        // becomes 100.
        if (clipF.right < screenMinY) return GEqnClipResult.GEqnClipCancel;
        if (clipF.left < screenMinY) clipF.left = (float)screenMinY;
        if (screenMinX < clipF.left) return GEqnClipResult.GEqnClipCancel;
        if (screenMinX < clipF.right) clipF.right = (float)screenMinX;
        // Screen y grows downward, so the bottom limit cancels when it lies above the clip top.
        if (clipF.top > screenMaxY) return GEqnClipResult.GEqnClipCancel;
        if (clipF.bottom > screenMaxY) clipF.bottom = (float)screenMaxY;
        if (screenMaxX > clipF.bottom) return GEqnClipResult.GEqnClipCancel;
        if (screenMaxX > clipF.top) clipF.top = (float)screenMaxX;

        // The save lets the caller's restore remove the clip, and the rectangle is also kept
        // inside the canvas.
        canvas.save();
        clipF.top = Math.max(0, clipF.top);
        clipF.left = Math.max(0, clipF.left);
        clipF.right = Math.min(canvas.getWidth(), clipF.right);
        clipF.bottom = Math.min(canvas.getHeight(), clipF.bottom);
        canvas.clipRect(clipF);
        return GEqnClipResult.GEqnClipDone;
    }

    /**
     * Moves the canvas origin to the point, draws the shared cross and moves back, so crossPath
     * needs no rebuild per point. Style and color come from the caller; only the width is set
     * here.
     */
    public static void drawCrossMarker(double x, double y, DrawContext item) {
        Canvas canvas = item.canvas;
        Paint paint = item.paint;
        float width = ViewGeometry.dpToPx(1.5f);
        paint.setStrokeWidth(width);

        canvas.translate((float)x, (float)y);
        // The cross is built once, with the crossSize and dp scale in effect at that time.
        if (crossPath == null) {
            Path path = new Path(); crossPath = path;
            path.moveTo(0 - ViewGeometry.dpToPx((float)crossSize), 0);
            path.lineTo(0 + ViewGeometry.dpToPx((float)crossSize), 0);
            path.moveTo(0, 0 - ViewGeometry.dpToPx((float)crossSize));
            path.lineTo(0, 0 + ViewGeometry.dpToPx((float)crossSize));
        }
        canvas.drawPath(crossPath, item.paint);
        canvas.translate((float)-x, (float)-y);
    }

    /**
     * Draws a circle of dotRadius dp. The 1.5 dp width matters only if the caller left the paint
     * in stroke style.
     */
    public static void drawDotMarker(double x, double y, DrawContext item) {
        Canvas canvas = item.canvas;
        Paint paint = item.paint;
        float width = ViewGeometry.dpToPx(1.5f);
        paint.setStrokeWidth(width);

        canvas.drawCircle((float)x, (float)y, ViewGeometry.dpToPx((float)dotRadius), item.paint);
    }

    /**
     * Draws a square of squareSize dp centered on the point, filled or outlined by the paint's
     * current style.
     */
    public static void drawSquareMarker(double x, double y, DrawContext item) {
        Canvas canvas = item.canvas;
        Paint paint = item.paint;
        float width = ViewGeometry.dpToPx(1.5f);
        paint.setStrokeWidth(width);

        float side = ViewGeometry.dpToPx((float)squareSize);
        canvas.drawRect((float)x - side * 0.5f, (float)y - side * 0.5f, (float)x + side * 0.5f, (float)y + side * 0.5f,
                item.paint);
    }

    /**
     * Fills a circle at graph position x, y. The diameter is dotRadius plus size - 1.25 dp when
     * size is at least 1.25, halved to give the radius, so size 2 gives 4 dp across and a 2 dp
     * radius. setFillPaint styles item.paint while the circle is drawn with paint, so the two must
     * be the same object for that style to apply.
     */
    public static void drawSizedDot(GraphObject g, double x, double y, double size, DrawContext item, Paint paint) {
        Canvas canvas = item.canvas;

        setFillPaint(g, item);
        float increment = 0;
        if (size >= 1.25) increment += size - 1.25;
        canvas.drawCircle(toScreenX(canvas, x, item.xMin, item.xMax), toScreenY(canvas, y, item.yMin, item.yMax),
                ViewGeometry.dpToPx((float)dotRadius + increment) * 0.5f, paint);
    }

    /**
     * Returns early for a point outside the visible ranges, so toScreenX and toScreenY only see
     * in-range values here. The caller sets the paint first.
     */
    public static void drawPointMarker(double x, double y, GraphingFoundation.GPointType type, DrawContext item) {
        if (x < item.xMin || item.xMax < x) return;
        if (y < item.yMin || item.yMax < y) return;
        float X = toScreenX(item.canvas, x, item.xMin, item.xMax), Y = toScreenY(item.canvas, y, item.yMin, item.yMax);
        switch (type) {
            case GPointCross: drawCrossMarker(X, Y, item); break;
            case GPointSquare: drawSquareMarker(X, Y, item); break;
            default: drawDotMarker(X, Y, item); break;
        }
    }

    /**
     * Works as drawSizedDot does, with a 1.5 dp head start and growth above 1.75: size 1 gives
     * 3.25 + 1.5 = 4.75 dp across.
     */
    public static void drawFilledDot(GraphObject g, double x, double y, double size, DrawContext item, Paint paint) {
        Canvas canvas = item.canvas;

        setFillPaint(g, item);
        float increment = 1.5f;
        if (size >= 1.75) increment += size - 1.75;
        float dot = ViewGeometry.dpToPx((float)dotRadius + increment);
        canvas.drawCircle(toScreenX(canvas, x, item.xMin, item.xMax), toScreenY(canvas, y, item.yMin, item.yMax),
                dot * 0.5f, paint);
    }

    /**
     * Draws an outlined circle with a 5.5 dp head start and growth above size 2. Size 3 gives 3.25
     * + 6.5 = 9.75 dp across, with the 1.35 dp stroke set on item.paint.
     */
    public static void drawRingMarker(GraphObject g, double x, double y, double size, DrawContext item, Paint paint) {
        Canvas canvas = item.canvas;

        setStrokePaint(g, item);
        float increment = 5.5f;
        if (size > 2) increment += size - 2;
        float dot = ViewGeometry.dpToPx((float)dotRadius + increment);

        float width = ViewGeometry.dpToPx(1.35f);
        item.paint.setStrokeWidth(width);
        canvas.drawCircle(toScreenX(canvas, x, item.xMin, item.xMax), toScreenY(canvas, y, item.yMin, item.yMax),
                dot * 0.5f, paint);
    }

    // DrawPath

    public static class ViewMapping {
        /**
         * Graph position to map; it must be set before mapToScreen.
         */
        public double x, y;
        /**
         * Graph range the geometry is built for, with min not above max as the builders set them.
         */
        public double minX, maxX, minY, maxY;
        /**
         * Pixel size of the view the geometry is built for.
         */
        public double viewWidth, viewHeight;
        /**
         * Result of mapToScreen, clamped to ±1e36.
         */
        public double screenX, screenY;

        // Requires x, y set
        // Modifies screenX, screenY
        public void mapToScreen() {
            // With x from 0 to 10 on 300 px, x = 2.5 gives 75; with y from 0 to 10 on 300 px, y =
            // 2.5 gives 225.
            screenX = (x - minX) / Math.abs(maxX - minX) * viewWidth;
            screenY = viewHeight - (y - minY) / Math.abs(maxY - minY) * viewHeight;
            if (screenX > 1e36) screenX = 1e36;
            else if (screenX < -1e36) screenX = -1e36;
            if (screenY > 1e36) screenY = 1e36;
            else if (screenY < -1e36) screenY = -1e36;
        }
        /**
         * Unclamped map used by addClosingSegment for its far points: with y from 0 to 10 on 300
         * px, y = -40 gives 300 + 4 * 300 = 1500.
         */
        public float toScreenX(double x) {
            return (float)((x - minX) / Math.abs(maxX - minX) * (float)viewWidth);
        }
        public float toScreenY(double y) {
            return (float)(viewHeight - (y - minY) / Math.abs(maxY - minY) * viewHeight);
        }
    }

    public static class LineBuffer {
        /**
         * Floats in the layout drawLines expects: x, y pairs, two pairs per segment.
         */
        public float[] points;
        /**
         * Number of floats used, not points; drawLines is given this count.
         */
        public int count;

        /**
         * Capacity counts floats, and zero or less becomes 1.
         */
        public LineBuffer(int capacity) {
            points = new float[capacity <= 0 ? 1 : capacity];
            count = 0;
        }

        /**
         * Stores the point twice, ending the current segment and starting the next. The builders
         * remove the trailing copy after a run's last point.
         */
        public void addSegment(float x, float y) {
            float[] tmp;
            // The array grows when the next four floats would not fit, by at least 12 floats.
            // Callers size the capacity up front at four floats per point.
            if (count + 4 > points.length) {
                // From an empty buffer of capacity 1 this makes 12 floats; from 100 used floats it
                // makes max(125, 112) = 125.
                tmp = new float[Math.max((int)(count * 1.25), count + 12)];
                for (int i = 0; i < count; i++) tmp[i] = points[i];
                points = tmp;
            }
            points[count++] = x; points[count++] = y;
            points[count++] = x; points[count++] = y;
        }

        /**
         * Stores the point once, for the first point of a run, so the addSegment calls after it
         * complete pairs.
         */
        public void addPoint(float x, float y) {
            float[] tmp;
            if (count >= points.length) {
                tmp = new float[Math.max((int)(count * 1.25), count + 12)];
                for (int i = 0; i < count; i++) tmp[i] = points[i];
                points = tmp;
            }
            points[count++] = x; points[count++] = y;
        }
    }

    public enum GEqnClipResult {
        GEqnClipCancel,
        GEqnClipNone,
        GEqnClipDone
    }

    /**
     * Per-draw state handed to each painter. The Paint is shared and changed by every painter,
     * xMin to yMax give the visible graph range, and colors is the palette that getColor indexes.
     */
    public static class DrawContext extends GraphingFoundation.Coordinate implements Cloneable {
        public Canvas canvas;
        public Paint paint;
        public DoubleSize clipState;

        public double xMin, xMax, yMin, yMax;
        public double lineWidth;
        public double extraScale;
        public ArrayList<Integer> colors;

        /**
         * On CloneNotSupportedException the stack trace is printed and null is returned.
         */
        @Override
        protected Object clone() {
            DrawContext cloned = null;
            try {
                cloned = (DrawContext)super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return cloned;
        }
    }

    /**
     * Rebuilds the cached screen geometry of a curve. Mode 0 builds line buffers only, mode 1
     * paths only and mode 2 both; any other value builds paths per drawPathsEnabled and no
     * buffers. Nothing happens unless the curve is marked changed, and the flag is cleared
     * before building. Each unbroken run of valid points becomes its own path and buffer. A point
     * with NaN coordinates, or of a kind other than accuracy or estimation, ends the run.
     */
    public static void drawSeries(GraphingFoundation.CoreEquation eq,
                                  double viewW, double viewH, int mode) {
        // Works out which outputs to build: mode 0 builds buffers only, mode 1 paths only and mode
        // 2 both.
        boolean usePaths = drawPathsEnabled;
        // Parametric curves take the x of each extra series from xs[j].
        boolean minRel = eq instanceof GraphingFoundation.ParametricFunction;
        // Polar curves read x as an angle in radians and y as a radius, and convert both to
        // Cartesian before mapping.
        boolean vertRel = eq instanceof GraphingFoundation.PolarFunction;
        // Sequence curves only change the validity test for extra series, which then requires x
        // and ys[j] to be numbers.
        boolean polar = eq instanceof GraphingFoundation.SequenceFunction;
        if (mode == 1 || mode == 2) usePaths = true;
        if (mode == 0) usePaths = false;
        boolean useBuffers = (mode == 0 || mode == 2);

        GraphingFoundation.PointSet set = eq.getPointSet();

        if (!eq.changed) return;
        eq.setChanged(false);
        int count = set.lastIndex + 1;
        EquationPoint[] points = set.getItems();
        int seriesCount = set.maxCount;

        ArrayList<Path> paths = new ArrayList<Path>();
        ArrayList<LineBuffer> buffers = new ArrayList<LineBuffer>();
        Path path = null; LineBuffer buffer = null;
        ViewGeometry.dpToPx((float)eq.width);

        ViewMapping mapping = new ViewMapping();
        // Sorting the bounds lets a reversed range still map left to right. setBounds saves these
        // bounds, and drawPolylineGroup later uses them to rescale the cached pixels.
        mapping.minX = Math.min(eq.minX, eq.maxX);
        mapping.maxX = Math.max(eq.minX, eq.maxX);
        mapping.minY = Math.min(eq.minY, eq.maxY);
        mapping.maxY = Math.max(eq.minY, eq.maxY);

        mapping.viewWidth = viewW;
        mapping.viewHeight = viewH;

        int firstValidPointIndex = 0, endValidPointIndex = -1;
        for (int i = 0; i < count; ) {
            // x != x is true only for NaN. The loop skips to the next point with numeric x and y
            // and an accuracy or estimation type; other points separate runs.
            while (i < count && !(!(points[i].x != points[i].x
                    || points[i].y != points[i].y) && (points[i].type == GEqnPointType.GEqnPointAccuracy ||
                    points[i].type == GEqnPointType.GEqnPointEstimation))) i++;
            if (i >= count) break;
            firstValidPointIndex = i;

            // Each run gets its own Path and LineBuffer. (count + 9) * 4 floats hold four per
            // point with room to spare: 100 points give 436.
            if (usePaths) {
                path = new Path();
                path.incReserve(count + 10); }
            if (useBuffers) {
                buffer = new LineBuffer((count + 9) * 4); }
            mapping.x = points[i].x;
            mapping.y = points[i].y;
            // An angle of π/2 with radius 2 maps to about (0, 2).
            if (vertRel) {
                mapping.x = Math.cos(points[i].x) * points[i].y;
                mapping.y = Math.sin(points[i].x) * points[i].y;
            }
            mapping.mapToScreen();
            if (usePaths) path.moveTo((float) mapping.screenX, (float) mapping.screenY);
            if (useBuffers) buffer.addPoint((float) mapping.screenX, (float) mapping.screenY);
            // Extends the run until a point fails the test; that point is stepped over, and the
            // outer loop looks for the next run after it.
            for (i++; i < count; i++) {
                if (!(points[i].type == GEqnPointType.GEqnPointAccuracy ||
                        points[i].type == GEqnPointType.GEqnPointEstimation) ||
                        points[i].x != points[i].x || points[i].y != points[i].y) {
                    endValidPointIndex = i - 1; i++; break; }
                mapping.x = points[i].x;
                mapping.y = points[i].y;
                if (vertRel) {
                    mapping.x = Math.cos(points[i].x) * points[i].y;
                    mapping.y = Math.sin(points[i].x) * points[i].y;
                }
                mapping.mapToScreen();
                if (usePaths) path.lineTo((float) mapping.screenX, (float) mapping.screenY);
                if (useBuffers) buffer.addSegment((float) mapping.screenX, (float) mapping.screenY);
            }

            if (endValidPointIndex < firstValidPointIndex) endValidPointIndex = count;
            // A run of one point leaves 2 floats, which are trimmed to 0, so its buffer draws
            // nothing and its path holds only a moveTo.
            if (useBuffers && buffer.count >= 2) buffer.count -= 2; // Drop the unpaired trailing point
            if (usePaths) paths.add(path);
            if (useBuffers) buffers.add(buffer);
        }

        // Extra series start at j = 1; series 0 is the x, y pair handled above. A point joins
        // series j only if j < its count, so a shorter point ends the run.
        for (int j = 1; j < seriesCount; j++) {
            firstValidPointIndex = 0; endValidPointIndex = -1;
            for (int i = 0; i < count; ) {
                // Validity for series j depends on the kind: parametric needs xs[j] and ys[j],
                // polar and sequence need x and ys[j]. Any other kind only needs j within the
                // point's count and an accuracy or estimation type.
                while (i < count && !(j < points[i].count &&
                        (!minRel || (!(points[i].xs[j] != points[i].xs[j])
                                && !(points[i].ys[j] != points[i].ys[j]))) &&
                        (!(vertRel || polar) || (!(points[i].x != points[i].x)
                                && !(points[i].ys[j] != points[i].ys[j]))) &&
                        (points[i].type == GEqnPointType.GEqnPointAccuracy ||
                                points[i].type == GEqnPointType.GEqnPointEstimation))) i++;
                if (i >= count) break;
                firstValidPointIndex = i;

                if (usePaths) {
                    path = new Path();
                    path.incReserve(count + 10); }
                if (useBuffers) { buffer = new LineBuffer((count + 9) * 4); }
                // This is always true here, since the loop has already broken when i reached
                // count.
                if (i < count) {
                    // Polar overrides both coordinates with the angle x and the radius ys[j].
                    mapping.x = (minRel ? points[i].xs[j] : points[i].x);
                    mapping.y = points[i].ys[j];
                    if (vertRel) {
                        mapping.x = Math.cos(points[i].x) * points[i].ys[j];
                        mapping.y = Math.sin(points[i].x) * points[i].ys[j];
                    }
                    mapping.mapToScreen();
                    if (usePaths) path.moveTo((float) mapping.screenX, (float) mapping.screenY);
                    if (useBuffers)
                        buffer.addPoint((float) mapping.screenX, (float) mapping.screenY);
                }
                for (i++; i < count; i++) {
                    if (!(j < points[i].count) ||
                            !(points[i].type == GEqnPointType.GEqnPointAccuracy ||
                                    points[i].type == GEqnPointType.GEqnPointEstimation) ||
                            (minRel && (points[i].xs[j] != points[i].xs[j] || points[i].ys[j] != points[i].ys[j])) ||
                            ((vertRel || polar) && (points[i].x != points[i].x || points[i].ys[j] != points[i].ys[j]))) {
                        endValidPointIndex = i - 1;
                        i++; break;
                    }
                    mapping.x = (minRel ? points[i].xs[j] : points[i].x);
                    mapping.y = points[i].ys[j];
                    if (vertRel) {
                        mapping.x = Math.cos(points[i].x) * points[i].ys[j];
                        mapping.y = Math.sin(points[i].x) * points[i].ys[j];
                    }
                    mapping.mapToScreen();
                    if (usePaths) path.lineTo((float) mapping.screenX, (float) mapping.screenY);
                    if (useBuffers)
                        buffer.addSegment((float) mapping.screenX, (float) mapping.screenY);
                }

                if (endValidPointIndex < firstValidPointIndex) endValidPointIndex = count;
                if (useBuffers && buffer.count >= 2) buffer.count -= 2; // Drop the unpaired trailing point
                if (usePaths) paths.add(path);
                if (useBuffers) buffers.add(buffer);
            }
        }

        // Stores the new runs with the ranges they were built for, replacing earlier geometry even
        // when no run was found.
        eq.setBounds(paths, buffers, mapping.minX, mapping.maxX, mapping.minY, mapping.maxY);
    }

    /**
     * Builds both paths and buffers, which drawLinesGroup needs together.
     */
    public static void drawCurve(GraphingFoundation.CoreEquation eq, double viewW, double viewH) {
        drawByType(eq, viewW, viewH, 2);
    }

    /**
     * InequalityFunction and its subclasses are matched by instanceof. Other kinds must match the
     * class exactly, or nothing is built.
     */
    public static void drawByType(GraphingFoundation.CoreEquation eq, double viewW, double viewH, int mode) {
        Class cls = eq.getClass();
        if (eq instanceof GraphingFoundation.InequalityFunction) {
            drawEquationSeries((GraphingFoundation.InequalityFunction) eq, viewW, viewH, mode);
        } else if (cls.equals(GraphingFoundation.ParametricFunction.class)) {
            drawPolylineSeries((GraphingFoundation.ParametricFunction)eq, viewW, viewH, mode);
        } else if (cls.equals(GraphingFoundation.PolarFunction.class)) {
            drawStrokedSeries((GraphingFoundation.PolarFunction)eq, viewW, viewH, mode);
        } else if (cls.equals(GraphingFoundation.SequenceFunction.class)) {
            drawSequenceSeries((GraphingFoundation.SequenceFunction)eq, viewW, viewH, mode);
        }
    }

    /**
     * Works as drawSeries does, adding closing lines from addClosingSegment around each run so the
     * paths enclose the shaded side. ShadedArea is handed to drawEqualityRegion instead.
     */
    public static void drawEquationSeries(GraphingFoundation.InequalityFunction eq,
                                  double viewW, double viewH, int mode) {
        if (eq instanceof GraphingFoundation.ShadedArea) {
            drawEqualityRegion((GraphingFoundation.ShadedArea)eq, viewW, viewH, mode); return;
        }

        boolean usePaths = drawPathsEnabled;
        if (mode == 1 || mode == 2) usePaths = true;
        if (mode == 0) usePaths = false;
        boolean useBuffers = (mode == 0 || mode == 2);

        GraphingFoundation.PointSet set = eq.getPointSet();

        if (!eq.changed) return;
        eq.setChanged(false);
        int count = set.lastIndex + 1;
        EquationPoint[] points = set.getItems();
        int seriesCount = set.maxCount;

        ArrayList<Path> paths = new ArrayList<Path>();
        ArrayList<LineBuffer> buffers = new ArrayList<LineBuffer>();
        Path path = null; LineBuffer buffer = null;
        ViewGeometry.dpToPx((float)eq.width);

        ViewMapping mapping = new ViewMapping();
        mapping.minX = Math.min(eq.minX, eq.maxX);
        mapping.maxX = Math.max(eq.minX, eq.maxX);
        mapping.minY = Math.min(eq.minY, eq.maxY);
        mapping.maxY = Math.max(eq.minY, eq.maxY);

        mapping.viewWidth = viewW;
        mapping.viewHeight = viewH;

        int firstValidPointIndex = 0, endValidPointIndex = -1;
        // A filled object swaps x and y when mapping, treating the curve as x in terms of y.
        // addClosingSegment then shades left or right instead of below or above.
        boolean isFilled = eq.isFilled();
        for (int i = 0; i < count; ) {
            while (i < count && !(!(points[i].x != points[i].x
                || points[i].y != points[i].y) && (points[i].type == GEqnPointType.GEqnPointAccuracy ||
                    points[i].type == GEqnPointType.GEqnPointEstimation))) i++;
            if (i >= count) break;
            firstValidPointIndex = i;

            if (usePaths) {
                path = new Path();
                path.incReserve(count + 10); }
            if (useBuffers) {
                buffer = new LineBuffer((count + 9) * 4); }
            if (!isFilled) { mapping.x = points[i].x; mapping.y = points[i].y; mapping.mapToScreen(); }
            else { mapping.x = points[i].y; mapping.y = points[i].x; mapping.mapToScreen(); }
            // For shading types this starts at a far point and draws to the run's first point; for
            // Equal it only moves there.
            if (usePaths) addClosingSegment(eq, path, mapping, false);
            if (useBuffers) buffer.addPoint((float) mapping.screenX, (float) mapping.screenY);
            for (i++; i < count; i++) {
                if (!(points[i].type == GEqnPointType.GEqnPointAccuracy ||
                        points[i].type == GEqnPointType.GEqnPointEstimation)) {
                    endValidPointIndex = i - 1; i++; break; }
                // Written as double negations, this ends the run when x or y is NaN.
                if (!(!(points[i].x != points[i].x)) || !(!(points[i].y != points[i].y))) {
                    endValidPointIndex = i - 1; i++; break; }
                if (!isFilled) { mapping.x = points[i].x; mapping.y = points[i].y; mapping.mapToScreen(); }
                else { mapping.x = points[i].y; mapping.y = points[i].x; mapping.mapToScreen(); }
                if (usePaths) path.lineTo((float) mapping.screenX, (float) mapping.screenY);
                if (useBuffers) buffer.addSegment((float) mapping.screenX, (float) mapping.screenY);
            }

            if (endValidPointIndex < firstValidPointIndex) endValidPointIndex = count;
            // Continues from the last point to the far side and closes. With Less and a run from
            // (-1, 1) to (1, 1), the path rises from far below x = -1, follows the curve, drops
            // far below x = 1 and closes, enclosing the area under the run.
            if (usePaths) addClosingSegment(eq, path, mapping, true);
            if (useBuffers && buffer.count >= 2) buffer.count -= 2; // Drop the unpaired trailing point
            if (usePaths) paths.add(path);
            if (useBuffers) buffers.add(buffer);
        }

        for (int j = 1; j < seriesCount; j++) {
            firstValidPointIndex = 0; endValidPointIndex = -1;
            for (int i = 0; i < count; ) {
                // Extra series pair the shared x with ys[j] and need j below the point's count.
                while (i < count && !(j < points[i].count && !(points[i].x != points[i].x
                        || points[i].ys[j] != points[i].ys[j]) && (points[i].type == GEqnPointType.GEqnPointAccuracy ||
                        points[i].type == GEqnPointType.GEqnPointEstimation))) i++;
                if (i >= count) break;
                firstValidPointIndex = i;

                if (usePaths) {
                    path = new Path();
                    path.incReserve(count + 10); }
                if (useBuffers) { buffer = new LineBuffer((count + 9) * 4); }
                if (i < count) {
                    if (!isFilled) { mapping.x = points[i].x; mapping.y = points[i].ys[j]; mapping.mapToScreen(); }
                    else { mapping.x = points[i].ys[j]; mapping.y = points[i].x; mapping.mapToScreen(); }
                    if (usePaths) addClosingSegment(eq, path, mapping, false);
                    if (useBuffers) buffer.addPoint((float) mapping.screenX, (float) mapping.screenY);
                }
                for (i++; i < count; i++) {
                    if (!(j < points[i].count) ||
                            !(points[i].type == GEqnPointType.GEqnPointAccuracy ||
                                    points[i].type == GEqnPointType.GEqnPointEstimation) ||
                            points[i].x != points[i].x || points[i].ys[j] != points[i].ys[j]) {
                        endValidPointIndex = i - 1; i++; break; }
                    if (!isFilled) { mapping.x = points[i].x; mapping.y = points[i].ys[j]; mapping.mapToScreen(); }
                    else { mapping.x = points[i].ys[j]; mapping.y = points[i].x; mapping.mapToScreen(); }
                    if (usePaths) path.lineTo((float) mapping.screenX, (float) mapping.screenY);
                    if (useBuffers) buffer.addSegment((float) mapping.screenX, (float) mapping.screenY);
                }

                if (endValidPointIndex < firstValidPointIndex) endValidPointIndex = count;
                if (usePaths) addClosingSegment(eq, path, mapping, true);
                if (useBuffers && buffer.count >= 2) buffer.count -= 2; // Drop the unpaired trailing point
                if (usePaths) paths.add(path);
                if (useBuffers) buffers.add(buffer);
            }
        }

        eq.setBounds(paths, buffers, mapping.minX, mapping.maxX, mapping.minY, mapping.maxY);
    }

    /**
     * Parametric curves use the generic builder with its xs[j] rule for extra series.
     */
    public static void drawPolylineSeries(GraphingFoundation.ParametricFunction eq,
                                          double viewW, double viewH, int mode) {
        drawSeries(eq, viewW, viewH, mode);
    }

    /**
     * Polar curves use the generic builder with the angle and radius conversion.
     */
    public static void drawStrokedSeries(GraphingFoundation.PolarFunction eq,
                                         double viewW, double viewH, int mode) {
        drawSeries(eq, viewW, viewH, mode);
    }

    /**
     * Sequence curves use the generic builder.
     */
    public static void drawSequenceSeries(GraphingFoundation.SequenceFunction eq,
                                          double viewW, double viewH, int mode) {
        drawSeries(eq, viewW, viewH, mode);
    }

    /**
     * Builds the regions where the partner's curve lies on or above this one, pairing the two
     * point sets by index. Both curves must be marked changed, their sets must have equal end and
     * maxCount, otherwise nothing is rebuilt. Only this object's changed flag is cleared.
     */
    public static void drawEqualityRegion(GraphingFoundation.ShadedArea eq,
                                          double viewW, double viewH, int mode) {
        boolean usePaths = drawPathsEnabled;
        if (mode == 1 || mode == 2) usePaths = true;
        if (mode == 0) usePaths = false;
        boolean useBuffers = (mode == 0 || mode == 2);

        GraphingFoundation.PointSet set = eq.getPointSet();
        GraphingFoundation.PointSet lhs = eq.getSecondaryFunction().getPointSet();

        // On an early return neither changed flag is cleared, so the build is tried again on the
        // next call.
        if (!eq.changed || !eq.getSecondaryFunction().changed) return;
        if (set == null || lhs == null) return;
        if (set.end != lhs.end) return;
        if (set.maxCount != lhs.maxCount) return;
        int count = set.lastIndex + 1;
        EquationPoint[] points = set.getItems();
        EquationPoint[] partner = lhs.getItems();
        int seriesCount = set.maxCount;

        ArrayList<Path> paths = new ArrayList<Path>();
        ArrayList<LineBuffer> buffers = new ArrayList<LineBuffer>();
        Path path = null; LineBuffer buffer = null;
        ViewGeometry.dpToPx((float)eq.width);

        ViewMapping mapping = new ViewMapping();
        mapping.minX = Math.min(eq.minX, eq.maxX);
        mapping.maxX = Math.max(eq.minX, eq.maxX);
        mapping.minY = Math.min(eq.minY, eq.maxY);
        mapping.maxY = Math.max(eq.minY, eq.maxY);

        mapping.viewWidth = viewW;
        mapping.viewHeight = viewH;
        boolean isFilled = eq.isFilled();

        // With Equal set, addClosingSegment only moves to the start point for objects that are not
        // distribution kinds, so path.close alone closes each region. The old type is restored at
        // the end.
        GEqnDrawingType drawingType = eq.drawingType; eq.drawingType = GEqnDrawingType.GEqnDrawingEqual;
        eq.setChanged(false);
        int firstValidPointIndex = 0, endValidPointIndex = -1;
        for (int i = 0; i < count; ) {
            // A run needs valid points on both curves and the partner on or above this curve at
            // that index.
            while (i < count && !(!(points[i].x != points[i].x
                    || points[i].y != points[i].y) && !(partner[i].x != partner[i].x ||
                    partner[i].y != partner[i].y) && (points[i].type == GEqnPointType.GEqnPointAccuracy ||
                    points[i].type == GEqnPointType.GEqnPointEstimation)
                    && (partner[i].type == GEqnPointType.GEqnPointAccuracy ||
                    partner[i].type == GEqnPointType.GEqnPointEstimation)
                    && !(partner[i].y < points[i].y))) i++;
            if (i >= count) break;
            firstValidPointIndex = i;

            if (usePaths) {
                path = new Path();
                // Reserves twice the usual room, since each region walks both curves.
                path.incReserve((count + 10) * 2); }
            if (useBuffers) {
                buffer = new LineBuffer(((count + 9) * 4) * 2); }
            // Walk along the partner curve, then back along this one
            if (!isFilled) { mapping.x = partner[i].x; mapping.y = partner[i].y; mapping.mapToScreen(); }
            else { mapping.x = partner[i].y; mapping.y = partner[i].x; mapping.mapToScreen(); }
            if (usePaths) addClosingSegment(eq, path, mapping, false);
            if (useBuffers) buffer.addPoint((float) mapping.screenX, (float) mapping.screenY);
            for (i++; i < count; i++) {
                if (!(partner[i].type == GEqnPointType.GEqnPointAccuracy
                        || partner[i].type == GEqnPointType.GEqnPointEstimation) ||
                        !(points[i].type == GEqnPointType.GEqnPointAccuracy
                                || points[i].type == GEqnPointType.GEqnPointEstimation)) {
                    endValidPointIndex = i - 1; i++; break; }
                if (!(!(partner[i].x != partner[i].x) && !(partner[i].y != partner[i].y)) ||
                        !(!(points[i].x != points[i].x) && !(points[i].y != points[i].y))) {
                    endValidPointIndex = i - 1; i++; break; }
                // The run ends where the partner drops below this curve.
                if (partner[i].y < points[i].y) {
                    endValidPointIndex = i - 1; i++; break; }
                if (!isFilled) { mapping.x = partner[i].x; mapping.y = partner[i].y; mapping.mapToScreen(); }
                else { mapping.x = partner[i].y; mapping.y = partner[i].x; mapping.mapToScreen(); }
                if (usePaths) path.lineTo((float) mapping.screenX, (float) mapping.screenY);
                if (useBuffers) buffer.addSegment((float) mapping.screenX, (float) mapping.screenY);
            }
            // Trims the trailing copy of the forward walk before the backward walk starts its own
            // polyline. The buffer therefore holds the two curves as separate polylines, without
            // the joining edges that the path has.
            if (useBuffers && buffer.count >= 2) buffer.count -= 2; // Drop the unpaired trailing point
            // A run that reaches the last point leaves the end index behind its start, at -1 or at
            // a previous run's end, so it becomes count - 1. For points 0 to 4 with the partner
            // below at 3, the run covers 0 to 2 and the walk back visits 2, 1, 0.
            if (endValidPointIndex < firstValidPointIndex) endValidPointIndex = count - 1;
            for (int j = endValidPointIndex; j >= firstValidPointIndex; j--) {
                if (!isFilled) { mapping.x = points[j].x; mapping.y = points[j].y; mapping.mapToScreen(); }
                else { mapping.x = points[j].y; mapping.y = points[j].x; mapping.mapToScreen(); }
                if (usePaths) path.lineTo((float) mapping.screenX, (float) mapping.screenY);
                if (useBuffers) { if (j == endValidPointIndex)
                    buffer.addPoint((float)mapping.screenX, (float)mapping.screenY);
                else buffer.addSegment((float)mapping.screenX, (float)mapping.screenY); }
            }
            if (usePaths) addClosingSegment(eq, path, mapping, true);
            // Close joins the last point of the walk back, this curve at the run's start, to the
            // partner's first point.
            if (usePaths) path.close();
            if (useBuffers && buffer.count >= 2) buffer.count -= 2; // Drop the unpaired trailing point
            if (usePaths) paths.add(path);
            if (useBuffers) buffers.add(buffer);
        }

        for (int j = 1; j < seriesCount; j++) {
            firstValidPointIndex = 0; endValidPointIndex = -1;
            for (int i = 0; i < count; ) {
                // Extra series pair ys[j] of both curves and, unlike series 0, do not require the
                // partner to lie above.
                while (i < count && !(j < points[i].count && j < partner[i].count &&
                        (!(points[i].x != points[i].x)
                                && !(points[i].ys[j] != points[i].ys[j]) &&
                                !(partner[i].x != partner[i].x) && !(partner[i].ys[j] != partner[i].ys[j]))
                        && (points[i].type == GEqnPointType.GEqnPointAccuracy ||
                        points[i].type == GEqnPointType.GEqnPointEstimation) &&
                        (partner[i].type == GEqnPointType.GEqnPointAccuracy ||
                                partner[i].type == GEqnPointType.GEqnPointEstimation))) i++;
                if (i >= count) break;
                firstValidPointIndex = i;

                if (usePaths) {
                    path = new Path();
                    path.incReserve(count + 10); }
                if (useBuffers) { buffer = new LineBuffer((count + 9) * 4); }
                if (i < count) {
                    if (!isFilled) { mapping.x = partner[i].x; mapping.y = partner[i].ys[j]; mapping.mapToScreen(); }
                    else { mapping.x = partner[i].ys[j]; mapping.y = partner[i].x; mapping.mapToScreen(); }
                    if (usePaths) addClosingSegment(eq, path, mapping, false);
                    if (useBuffers) buffer.addPoint((float) mapping.screenX, (float) mapping.screenY);
                }
                for (i++; i < count; i++) {
                    if (!(j < points[i].count && j < partner[i].count) ||
                            !(partner[i].type == GEqnPointType.GEqnPointAccuracy ||
                                    partner[i].type == GEqnPointType.GEqnPointEstimation)
                            || !(points[i].type == GEqnPointType.GEqnPointAccuracy ||
                            points[i].type == GEqnPointType.GEqnPointEstimation)
                            || partner[i].x != partner[i].x || partner[i].ys[j] != partner[i].ys[j]
                            || points[i].x != points[i].x || points[i].ys[j] != points[i].ys[j]) {
                        endValidPointIndex = i - 1; i++; break; }
                    if (!isFilled) { mapping.x = partner[i].x; mapping.y = partner[i].ys[j]; mapping.mapToScreen(); }
                    else { mapping.x = partner[i].ys[j]; mapping.y = partner[i].x; mapping.mapToScreen(); }
                    if (usePaths) path.lineTo((float) mapping.screenX, (float) mapping.screenY);
                    if (useBuffers) buffer.addSegment((float) mapping.screenX, (float) mapping.screenY);
                }

                if (useBuffers && buffer.count >= 2) buffer.count -= 2; // Drop the unpaired trailing point
                if (endValidPointIndex < firstValidPointIndex) endValidPointIndex = count - 1;
                for (int j2 = endValidPointIndex; j2 >= firstValidPointIndex; j2--) {
                    if (!isFilled) { mapping.x = points[j2].x; mapping.y = points[j2].ys[j]; mapping.mapToScreen(); }
                    else { mapping.x = points[j2].ys[j]; mapping.y = points[j2].x; mapping.mapToScreen(); }
                    if (usePaths) path.lineTo((float) mapping.screenX, (float) mapping.screenY);
                    if (useBuffers) { if (j2 == endValidPointIndex)
                        buffer.addPoint((float)mapping.screenX, (float)mapping.screenY);
                    else buffer.addSegment((float)mapping.screenX, (float)mapping.screenY); }
                }
                if (usePaths) addClosingSegment(eq, path, mapping, true);
                if (useBuffers && buffer.count >= 2) buffer.count -= 2; // Drop the unpaired trailing point
                if (usePaths) paths.add(path);
                if (useBuffers) buffers.add(buffer);
            }
        }

        eq.setBounds(paths, buffers, mapping.minX, mapping.maxX, mapping.minY, mapping.maxY);
        // Restores the drawingType that was overridden for the build.
        eq.drawingType = drawingType;
    }

    // Draw(View)

    public static void drawPolylineGroup(GraphingFoundation.CoreEquation obj, DrawContext item) {
        Canvas canvas = item.canvas;
        Paint p = item.paint;
        // Paths gate the drawing, but only the buffers are stroked, so geometry built in mode 0,
        // with no paths, is not shown.
        ArrayList<Path> paths = obj.getPointList();
        ArrayList<LineBuffer> buffers = obj.getPoints();

        if (paths != null && paths.size() > 0) {
            float width = ViewGeometry.dpToPx((float)obj.width);
            p.setStrokeWidth(width);

            // Paired with the restore below, which also drops the transform.
            canvas.save();

            // Map the cached screen coordinates onto the current view
            double oldCenterX = ((item.xMin + (item.xMax - item.xMin) * 0.5));
            double oldCenterY = (item.yMin + (item.yMax - item.yMin) * 0.5);

            double newCenterX = ((obj.getMinX() + (obj.getMaxX() - obj.getMinX()) * 0.5));
            double newCenterY = (obj.getMinY() + (obj.getMaxY() - obj.getMinY()) * 0.5);

            float bottomDX, bottomDY, topDX, topDY;
            bottomDX = (float)(item.xMax - item.xMin);
            bottomDY = (float)(item.yMax - item.yMin);
            topDX = (float)(obj.getMaxX() - obj.getMinX());
            topDY = (float)(obj.getMaxY() - obj.getMinY());

            // Scale is the cached span divided by the current span. obj.getMinX() and
            // obj.getMaxX() serve as the left and right x of the cached span, and obj.getMinY()
            // and obj.getMaxY() as its bottom and top y. Example: geometry cached for x 0 to 20
            // and now shown for 0 to 10 on width W gives scaleX 2 and a center shift of W/2, so
            // the cached pixel W/2 (x = 10) lands at W.
            float scaleX = topDX / bottomDX, scaleY = topDY / bottomDY;
            float oldXCenterOnCanvas = toScreenX(canvas, oldCenterX, item.xMin, item.xMax);
            float oldYCenterOnCanvas = toScreenY(canvas, oldCenterY, item.yMin, item.yMax);
            float newXCenterOnCanvas = toScreenX(canvas, newCenterX, item.xMin, item.xMax);
            float newYCenterOnCanvas = toScreenY(canvas, newCenterY, item.yMin, item.yMax);

            // Moves the origin to the canvas center, shifts by where the cached range's center now
            // falls relative to the view center, scales about that point and moves back. This
            // lines the cached pixel positions up with the current view.
            canvas.translate(canvas.getWidth() * 0.5f, canvas.getHeight() * 0.5f);
            canvas.translate(newXCenterOnCanvas - oldXCenterOnCanvas, newYCenterOnCanvas - oldYCenterOnCanvas);
            canvas.scale(scaleX, scaleY);
            canvas.translate(-canvas.getWidth() * 0.5f, -canvas.getHeight() * 0.5f);

            // Dividing by the larger scale keeps the stroke near its dp width after the canvas
            // scale: 6 px at scale 2 is set as 3 px.
            p.setStrokeWidth(width / Math.max(scaleX, scaleY));
            Paint.Cap cap = p.getStrokeCap();
            p.setStrokeCap(Paint.Cap.ROUND);
            // Color and style are set after the width, which setStrokePaint leaves alone.
            setStrokePaint(obj, item);
            for (int j = 0; j < buffers.size(); j++) {
                LineBuffer buffer = buffers.get(j);
                canvas.drawLines(buffer.points, 0, buffer.count, p);
            }
            p.setStrokeCap(cap);
            canvas.restore();
        }
    }

    /**
     * Draws the equation, then shades it between arg1 and arg2 as Less. Every field
     * changed here is restored at the end, since the object keeps them.
     */
    public static void drawTwoSided(GraphingFoundation.DistributionFunction obj, DrawContext item) {
        // The first pass uses the object's own drawingType and bounds.
        drawLinesGroup(obj, item);

        // The fields saved here are written back at the end.
        double offset = obj.getMinYValue();
        double lowerBound, upperBound;
        lowerBound = obj.getMinXValue();
        upperBound = obj.getMaxXValue();

        GEqnDrawingType drawType = obj.drawingType;

        // A minimum y of 0 sets the clip's bottom y limit at y = 0 in clipToBounds. The lower and
        // upper bounds become the x limits of the range, taken in either order.
        obj.setMinYValue(0); obj.setMinXValue(Math.min(obj.arg1, obj.arg2));
        obj.setMaxXValue(Math.max(obj.arg1, obj.arg2));

        // Shade the range, leaving out the gap when it lies inside
        obj.drawingType = GEqnDrawingType.GEqnDrawingLess;
        // A gap strictly inside the range splits the shading in two: a range of -3 to 3 with a gap
        // of -1 to 1 shades -3 to -1, then 1 to 3. Otherwise the whole range is shaded in one
        // pass.
        if (obj.getMinXValue() < obj.innerLow && obj.innerLow < obj.innerHigh &&
                obj.innerHigh < obj.getMaxXValue()) {
            double oldUpperBound = obj.getMaxXValue();
            obj.setMaxXValue(obj.innerLow); drawLinesGroup(obj, item);
            obj.setMinXValue(obj.innerHigh); obj.setMaxXValue(oldUpperBound);
            drawLinesGroup(obj, item);
        }
        else drawLinesGroup(obj, item);
        obj.drawingType = drawType;

        obj.setMinYValue(offset); obj.setMinXValue(lowerBound);
        obj.setMaxXValue(upperBound);
    }

    /**
     * Draws an ellipse outline or, when the angles differ, a pie slice from the center. A filled
     * ellipse adds a translucent fill, cut to a ring when innerRadius fits inside both semi-axes.
     */
    public static void drawArc(GraphingFoundation.Ellipse area, DrawContext item) {

        Canvas canvas = item.canvas;
        Paint p = item.paint;

        setStrokePaint(area, item);
        float width = ViewGeometry.dpToPx((float)area.width);
        p.setStrokeWidth(width);

        // Bounding box in pixels; top uses y plus the y semi-axis because screen y grows downward.
        float left = toScreenX(canvas, area.x - area.semiAxisX, item.xMin, item.xMax);
        float right = toScreenX(canvas, area.x + area.semiAxisX, item.xMin, item.xMax);
        float top = toScreenY(canvas, area.y + area.semiAxisY, item.yMin, item.yMax);
        float bottom = toScreenY(canvas, area.y - area.semiAxisY, item.yMin, item.yMax);
        double minX = item.xMin;
        double maxX = item.xMax;
        double minY = item.yMin;
        double maxY = item.yMax;

        // Equal angles draw the whole outline.
        if (area.startAngle != area.endAngle) {
            // The object's Path is created once and shared with the ring fill below.
            if (area.cachedPath == null) {
                Path daPath = new Path(); area.cachedPath = daPath; daPath.incReserve(3);
            }
            Path path = (Path)area.cachedPath;
            path.rewind();
            path.moveTo(GraphDrawing.toScreenX(canvas, area.x, item.xMin, item.xMax),
                    GraphDrawing.toScreenY(canvas, area.y, item.yMin, item.yMax));
            // addArc takes degrees, start then sweep, measured clockwise on screen.
            path.addArc(left, top, right, bottom, (float)area.startAngle, (float)(area.endAngle - area.startAngle));
            path.lineTo(GraphDrawing.toScreenX(canvas, area.x, item.xMin, item.xMax),
                    GraphDrawing.toScreenY(canvas, area.y, item.yMin, item.yMax));
            path.close();

            clipPathToCanvas(path, area, item, width);
            canvas.drawPath(path, p);
        }
        else canvas.drawOval(left, top, right, bottom, p);
        // Without a ring the whole oval is filled, even when the outline was a slice.
        if (area.filled) {
            applyFillColor(area, fillAlpha, item);
            // innerRadius is in graph units on both axes, so the hole is round only when both
            // scales match.
            if (!(area.innerRadius > 0 && area.innerRadius < Math.min(area.semiAxisX, area.semiAxisY))) {
                canvas.drawOval(left, top, right, bottom, p);
            }
            else {
                if (area.cachedPath == null) {
                    Path daPath = new Path(); area.cachedPath = daPath; daPath.incReserve(3);
                }
                Path path = (Path)area.cachedPath;
                path.rewind();
                path.addOval(left, top, right, bottom, Path.Direction.CW);

                float left2 = toScreenX(canvas, area.x - area.innerRadius, item.xMin, item.xMax);
                float right2 = toScreenX(canvas, area.x + area.innerRadius, item.xMin, item.xMax);
                float top2 = toScreenY(canvas, area.y + area.innerRadius, item.yMin, item.yMax);
                float bottom2 = toScreenY(canvas, area.y - area.innerRadius, item.yMin, item.yMax);

                Path inner = new Path(); inner.addOval(left2, top2, right2, bottom2, Path.Direction.CW);
                // Removes the inner oval from the outer one, leaving the ring.
                path.op(inner, Path.Op.DIFFERENCE);
                clipPathToCanvas(path, area, item, width);
                canvas.drawPath(path, p);
            }
        }
    }

    /**
     * Draws an inequality's cached runs inside its x and y limits. It strokes the curve for Equal
     * and the two OrEqual types, and fills each run's closed path for every type except Equal.
     */
    public static void drawLinesGroup(GraphingFoundation.InequalityFunction obj, DrawContext item) {
        Canvas canvas = item.canvas;
        Paint paint = item.paint;
        ArrayList<Path> paths = obj.getPointList();
        ArrayList<LineBuffer> buffers = obj.getPoints();

        // A Cancel result means the limits leave nothing visible. Done means the canvas was saved
        // and must be restored at the end.
        GEqnClipResult clipResult = clipToBounds(obj, item);
        if (clipResult == GEqnClipResult.GEqnClipCancel) {
            return;
        }
        // Buffers and paths must come from the same build with both outputs, because idx reads one
        // path per buffer.
        if (paths != null && paths.size() > 0) {
            float width = ViewGeometry.dpToPx((float)obj.width), dpEps = ViewGeometry.dpToPx(1);
            paint.setStrokeWidth(width);

            // Applies the same view transform as drawPolylineGroup.
            canvas.save();

            double oldCenterX = ((item.xMin + (item.xMax - item.xMin) * 0.5));
            double oldCenterY = (item.yMin + (item.yMax - item.yMin) * 0.5);

            double newCenterX = ((obj.getMinX() + (obj.getMaxX() - obj.getMinX()) * 0.5));
            double newCenterY = (obj.getMinY() + (obj.getMaxY() - obj.getMinY()) * 0.5);

            float bottomDX, bottomDY, topDX, topDY;
            bottomDX = (float)(item.xMax - item.xMin);
            bottomDY = (float)(item.yMax - item.yMin);
            topDX = (float)(obj.getMaxX() - obj.getMinX());
            topDY = (float)(obj.getMaxY() - obj.getMinY());

            float scaleX = topDX / bottomDX, scaleY = topDY / bottomDY;
            float oldXCenterOnCanvas = toScreenX(canvas, oldCenterX, item.xMin, item.xMax);
            float oldYCenterOnCanvas = toScreenY(canvas, oldCenterY, item.yMin, item.yMax);
            float newXCenterOnCanvas = toScreenX(canvas, newCenterX, item.xMin, item.xMax);
            float newYCenterOnCanvas = toScreenY(canvas, newCenterY, item.yMin, item.yMax);

            canvas.translate(canvas.getWidth() * 0.5f, canvas.getHeight() * 0.5f);
            float offsetX = newXCenterOnCanvas - oldXCenterOnCanvas;
            float offsetY = newYCenterOnCanvas - oldYCenterOnCanvas;
            canvas.translate(offsetX, offsetY);
            canvas.scale(scaleX, scaleY);
            canvas.translate(-canvas.getWidth() * 0.5f, -canvas.getHeight() * 0.5f);

            paint.setStrokeWidth(width / Math.max(scaleX, scaleY));

            Paint.Cap cap = paint.getStrokeCap();
            paint.setStrokeCap(Paint.Cap.ROUND);

            int idx = 0;
            for (LineBuffer buffer: buffers) {
                setStrokePaint(obj, item);
                GEqnDrawingType drawingType = obj.drawingType;
                // Strict types fill without stroking the curve.
                if (drawingType == GEqnDrawingType.GEqnDrawingEqual ||
                        drawingType == GEqnDrawingType.GEqnDrawinGreatOrEqual ||
                        drawingType == GEqnDrawingType.GEqnDrawingLessOrEqual)
                    canvas.drawLines(buffer.points, 0, buffer.count, paint);
                if (drawingType != GEqnDrawingType.GEqnDrawingEqual) {
                    // The clip follows the run's closed path in cached pixels under the current
                    // transform, so the fill below is limited to that region.
                    canvas.save(); canvas.clipPath(paths.get(idx));
                    // Uses a slightly lower alpha than other fills: an opaque color gives
                    // (int)(0.414375 * 255) = 105.
                    applyFillColor(obj, fillAlpha * 0.975f, item);

                    // Undo the view transform so the fill covers the whole canvas
                    canvas.translate(canvas.getWidth() * 0.5f, canvas.getHeight() * 0.5f);
                    // Reverses the view transform step by step, in inverse order, so the rectangle
                    // covers exactly the canvas while the clip stays in force.
                    canvas.scale(1 / scaleX, 1 / scaleY);
                    canvas.translate(-offsetX, -offsetY);
                    canvas.translate(-canvas.getWidth() * 0.5f, -canvas.getHeight() * 0.5f);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    canvas.restore(); idx++;
                }
            }

            paint.setStrokeCap(cap);
            canvas.restore();
        }
        // Matches the save made in clipToBounds when it returned Done.
        if (clipResult == GEqnClipResult.GEqnClipDone) canvas.restore();
    }

    /**
     * Dots are filled and other types outlined; the marker sits at the tangent point and is
     * skipped outside the view.
     */
    public static void paintMarker(GraphingFoundation.Tangent obj, DrawContext item) {
        if (obj.pointType == GraphingFoundation.GPointType.GPointDot)
            setFillPaint(obj, item);
        else
            setStrokePaint(obj, item);
        drawPointMarker(obj.tangentX, obj.tangentY, obj.pointType, item);
    }

    /**
     * Draws the marker at the object's x and y, then a straight line across the view whose
     * coefficients come from the object's fields.
     */
    public static void drawTangent(GraphingFoundation.Circle req, DrawContext item) {
        Canvas canvas = item.canvas;
        Paint p = item.paint;

        setFillPaint(req, item);
        drawPointMarker(req.x, req.y, req.pointType, item);

        // Extend the line slightly past the visible x range
        double interval = item.xMax - item.xMin, eps = interval * 2.5e-3;
        // eps is 0.25% of the x span.
        double eps0, eps1; eps0 = item.xMin - eps; eps1 = item.xMax + eps;
        // Overflow or NaN at the extended ends falls back to the view edges.
        if (eps0 != eps0 || Math.abs(eps0) == Double.POSITIVE_INFINITY) eps0 = item.xMin;
        if (eps1 != eps1 || Math.abs(eps1) == Double.POSITIVE_INFINITY) eps1 = item.xMax;
        // The line is A * x + B * y + C = 0, solved for y below: A = 1, B = -1, C = 0 gives y = x.
        double C = req.radius, A = req.centerX, B = req.centerY;
        setStrokePaint(req, item);
        float width = ViewGeometry.dpToPx((float)req.width); p.setStrokeWidth(width);
        PointF a1, a2; a1 = new PointF(); a2 = new PointF();
        // intersectLine pulls ends beyond the top or bottom of the view back to just past them
        // before drawing.
        intersectLine(canvas, eps0, (-C - A * eps0) / B, eps1, (-C - A * eps1) / B, item.xMin, item.xMax,
                item.yMin, item.yMax, a1, a2);
        canvas.drawLine(a1.x, a1.y, a2.x, a2.y, p);
    }

    /**
     * Draws the line with the stroke color and width taken from the object.
     */
    public static void drawLine(GraphingFoundation.Line obj, DrawContext item) {

        Canvas canvas = item.canvas;
        Paint p = item.paint;

        switch (obj.lineType) {
            // Vertical and horizontal lines span the full canvas and are skipped when they fall
            // outside the view.
            case GLineVertical:
                if (obj.x < item.xMin || item.xMax < obj.x) return;
                setStrokePaint(obj, item);
                p.setStrokeWidth(ViewGeometry.dpToPx((float)obj.width));
                float X = toScreenX(item.canvas, obj.x, item.xMin, item.xMax);
                canvas.drawLine(X, 0, X, canvas.getHeight(), p); break;
            case GLineHorizontal:
                if (obj.y < item.yMin || item.yMax < obj.y) return;
                setStrokePaint(obj, item);
                p.setStrokeWidth(ViewGeometry.dpToPx((float)obj.width));
                float Y = toScreenY(item.canvas, obj.y, item.yMin, item.yMax);
                canvas.drawLine(0, Y, canvas.getWidth(), Y, p); break;
            // Two-point lines draw only the segment between the given points, with ends beyond the
            // view pulled in by intersectLine; the segment is not extended to the edges.
            default:
                setStrokePaint(obj, item);
                p.setStrokeWidth(ViewGeometry.dpToPx((float)obj.width));
                PointF a1, a2; a1 = new PointF(); a2 = new PointF();
                intersectLine(canvas, obj.x, obj.y, obj.x2, obj.y2, item.xMin, item.xMax,
                        item.yMin, item.yMax, a1, a2);
                canvas.drawLine(a1.x, a1.y, a2.x, a2.y, p);
                break;
        }
    }

    // Painting

    public static void paintAny(GraphObject obj, DrawContext item) {
        // A null object draws nothing.
        if (obj == null) return;
        // The mapper is assigned on the first paint and kept on the object.
        if (obj.mapper == null) assignPainter(obj);
        if (obj.mapper != null) obj.mapper.map(obj, item, null);
    }

    /**
     * Equation objects of exactly that class are mapped here and draw nothing.
     */
    public static void drawNothing(GraphingFoundation.Equation obj, DrawContext item) {
    }
}
