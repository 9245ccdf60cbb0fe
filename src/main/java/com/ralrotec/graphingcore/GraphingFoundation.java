/*
 * Defines the objects a graph can draw: points, lines, paths, polygons, ellipses, circles, text,
 * statistics paths and several kinds of equations, plus the enums and label helpers they share.
 * Each object extends GraphObject, and keyed properties reach it through a setProperty chain in
 * which each override handles its own keys and then passes the call to its parent. For hit
 * testing, distanceTo measures how far a point is from the object, and collectIntersections
 * appends PointIndicator entries where the object meets the vertical line through ox. Equation
 * classes keep ranges and computed point data behind synchronized accessors, and
 * DistributionFunction turns its bounds into a probability through the mathcore distribution
 * routines. indicatorLabel, translate and relationSymbol build display strings, and each string
 * passes through the optional static Localizer.
 */
package com.ralrotec.graphingcore;

import android.util.MutableDouble;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CalcResult;
import com.ralrotec.conic.Conic;
import com.ralrotec.mathcore.Distributions;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class GraphingFoundation {
    /**
     * Fallback description that InequalityFunction.describe returns when it has neither a label
     * nor editor text. ShadedArea.describe compares its parts against this exact string to detect
     * unnamed parts, so changing it changes both places.
     */
    public static String yFunctionName = "Y Function";

    public interface Mapper {
        public Object map(GraphObject owner, Object element, Object extra);
    }

    /**
     * Called only by translate, which always passes null as the extension.
     */
    public interface Localizer {
        String localize(String value, Object extension);
    }
    /**
     * Static and null until assigned. While it is null, translate returns every string unchanged,
     * so labels come out as written in this class.
     */
    public static Localizer localizer;

    // Unit offsets of the eight sample points around an ellipse
    public static final double[] neighbourDx = new double[] {
        -1, -1, 0, 1, 1, 1, 0, -1
    };

    /**
     * Read together with neighbourDx: index i gives the offset pair (neighbourDx[i],
     * neighbourDy[i]), which steps through the eight directions (-1,0), (-1,1), (0,1), (1,1),
     * (1,0), (1,-1), (0,-1), (-1,-1). Ellipse.distanceTo scales each pair by the semi-axes.
     */
    public static final double[] neighbourDy = new double[] {
        0, 1, 1, 1, 0, -1, -1, -1
    };

    public static class Coordinate {
        public double scaleX;
        public double scaleY;
    }

    /**
     * Result record for hit tests and marked points. owner is the object that produced the point,
     * and other is the second object when create is used. The collectIntersections methods compare
     * owner by identity to drop repeated points.
     */
    public static class PointIndicator {
        public GraphObject owner;
        public GraphObject other;
        public double x;
        public double y;
        public double parameter;
        /**
         * Starts as GPointIndicatorNormal through the instance initializer below, so points made
         * by createPoint carry that type.
         */
        public GPointIndicatorType type;

        /**
         * Leaves type at GPointIndicatorNormal, other and parameter unset. All the
         * collectIntersections methods in this class build their results through this factory.
         */
        public static PointIndicator createPoint(GraphObject owner, double x, double y) {
            PointIndicator i = new PointIndicator();
            i.owner = owner;
            i.x = x;
            i.y = y;
            return i;
        }

        /**
         * Records the type and the second object. createPoint leaves -0.0 as it is.
         */
        public static PointIndicator create(GPointIndicatorType type, GraphObject owner, GraphObject ref, double x, double y) {
            PointIndicator i = new PointIndicator();
            i.type = type;

            i.owner = owner;
            i.other = ref;
            // Normalizes -0.0 to 0.0
            if (x == 0) {
                x = 0d;
            }
            if (y == 0) {
                y = 0d;
            }

            i.x = x;
            i.y = y;
            return i;
        }

        {
            // Instance initializers run before the factory bodies, so create replaces this default
            // with its own type argument.
            type = GPointIndicatorType.GPointIndicatorNormal;
        }
    }

    /**
     * Holds a preallocated array of EquationPoint slots for an equation's computed curve.
     * lastIndex, end and stepCount keep the three constructor arguments; the remaining fields are
     * plain flags and settings that this class never reads.
     */
    public static class PointSet {
        public int lastIndex;
        public int end;
        public int stepCount;
        private EquationPoint[] items;

        public double rangeMin;
        public double rangeMax;
        public double step;
        public int maxCount;
        public boolean hasEstimates;
        public boolean complete;
        public boolean hasErrors;

        /**
         * The equation classes here build it as (0, 3, 0), or as (start, start + 3, start) for
         * InequalityFunction, which gives 3 or start + 3 slots.
         */
        public PointSet(int begin, int over, int step) {
            this.lastIndex = begin;
            this.end = over;
            this.stepCount = step;
            // The array length is the larger of begin and over, so swapped arguments still
            // allocate enough slots. For (5, 8, 5) the length is 8.
            int n = Math.max(over, begin);
            items = new EquationPoint[n];
            // Each slot receives its own EquationPoint, so callers can write into getItems()
            // entries without null checks.
            for (int i = 0; i < items.length; i++) {
                items[i] = new EquationPoint();
            }
        }

        /**
         * Returns the internal array itself, so writes through it change this set directly.
         */
        public EquationPoint[] getItems() {
            return items;
        }

    }

    /**
     * Base for every drawable object. x and y are its anchor point. color is optional and may be
     * null, while colorId always has a value. The to* helpers turn loosely typed property values
     * into fields and fall back to the current value when the input is not a Number.
     */
    public static class GraphObject {
        /**
         * Null until setColor runs. getColor then returns null, and setProperty treats that as "no
         * color set".
         */
        protected Number color;
        protected int colorId;
        public boolean disabled;
        public Object tag;
        public String label;
        public Mapper mapper;

        {
            colorId = 0xff888888;
        }

        /**
         * Any Number counts, so an Integer 3 yields 3.0. Null or a String yields defaultValue.
         */
        public static double toDouble (Object thing, double defaultValue) {
            return thing instanceof Number ? ((Number) thing).doubleValue() :  defaultValue;
        }

        /**
         * Uses intValue, which truncates toward zero: 2.9 yields 2 and -2.9 yields -2.
         */
        public static int toInt (Object thing, int defaultValue) {
            return thing instanceof Number ? ((Number) thing).intValue() :  defaultValue;
        }

        /**
         * Truth comes from the truncated int value, so 0.5 gives false and 1.7 gives true. A
         * non-Number, including null, keeps defaultValue.
         */
        public static boolean toBoolean(Object thing, boolean defaultValue) {
            return thing instanceof Number ? (((Number) thing).intValue() != 0) : defaultValue;
        }

        public double x;
        public double y;

        public int getColorId() {
            return colorId;
        }

        /**
         * Converts the stored Number with intValue on every call, and returns null when no color
         * has been set.
         */
        public Integer getColor() {
            return color == null ? null : color.intValue();
        }

        /**
         * Plain Euclidean distance to the anchor point (x, y). Path, line, ellipse and statistics
         * classes override it to measure against their own shape.
         */
        public double distanceTo(double ox, double oy) {
            return Math.sqrt((ox - x) * (ox - x) + (oy - y) * (oy - y));
        }

        /**
         * For the base object only an exact match of ox with the anchor x adds a point, and oy is
         * ignored. The list is raw and receives PointIndicator entries.
         */
        public void collectIntersections(ArrayList results, double ox, double oy) {
            if (ox == x) {
                results.add(PointIndicator.createPoint(this, x, y));
            }
        }

        /**
         * Handles only the shared keys Disable and ColorID. Subclasses handle their own keys first
         * and then call this method, so one call can update both a subclass field and a shared
         * field. Unknown keys are ignored.
         */
        public void setProperty(Object key, Object value) {
            if ("Disable".equals(key)) {
                this.disabled = toBoolean(value, this.disabled);
            }
            else if ("ColorID".equals(key)) {
                // The current color is the fallback when value is not a number; with no color set
                // such a value is ignored. The result goes through setColor, so overrides such as
                // ShadedArea's also receive it.
                Integer current = getColor();
                if (value instanceof Number || current != null) {
                    setColor(toInt(value, current == null ? 0 : current.intValue()));
                }
            }
        }

        /**
         * Applies each map entry through setProperty, so each subclass sees the keys it
         * understands. HashMap iteration order is not fixed, and no property here depends on
         * another, so the order does not matter.
         */
        public void applyProperties(HashMap properties) {
            if (properties == null) {
                return;
            }
            for (Object key: properties.keySet()) {
                setProperty(key, properties.get(key));
            }
            // Runs once, after every entry has been applied, so an override sees the final state.
            // A null map returns early and skips this hook.
            onPropertiesApplied(properties);
        }

        public String describe() {
            return "";
        }

        /**
         * Empty hook for subclasses that need to react once per batch of properties.
         */
        public void onPropertiesApplied(HashMap properties) {

        }

        public void setColorId(int colorId) {
            this.colorId = colorId;
        }

        public void setTag(Integer tag) {
            this.tag = tag;
        }

        /**
         * Stores the Number as given, including null. ShadedArea overrides this to copy the color
         * to its second function.
         */
        public void setColor(Number color) {

            this.color = color;
        }

    }

    /**
     * Open polyline. count is the number of points in use, and xs and ys hold them. Hit testing
     * walks the count - 1 segments between consecutive points.
     */
    public static class Path2 extends GraphObject {
        public int count;
        public double width;
        public GPointType pointType;
        public double[] xs = null;
        public double[] ys = null;

        {
            pointType = GPointType.GPointDot;
        }

        /**
         * Arrays get k + 2 slots, two more than count. Polygon.createFromArrays uses the first
         * spare slot to repeat the first point and close the ring.
         */
        public static Path2 create(int k, double width) {
            Path2 p = new Path2();
            p.count = k;
            p.width = width;
            p.xs = new double[k + 2];
            p.ys = new double[k + 2];
            return p;
        }

        /**
         * Minimum segment distance over all segments, measured by Line.distanceToSegment. With
         * count below 2 the loop never runs and the result stays positive infinity, so such a path
         * is never nearest.
         */
        @Override
        public double distanceTo(double ox, double oy) {
            double d = Double.POSITIVE_INFINITY;
            for (int i = 1; i < count; i++) {
                d = Math.min(d, Line.distanceToSegment(ox, oy, xs[i - 1], ys[i - 1], xs[i], ys[i], GLineType.GLineOrdinary));
            }
            return d;
        }

        @Override
        public void collectIntersections(ArrayList results, double ox, double oy) {
            for (int i = 1; i < count; i++) {
                PointIndicator p = Line.intersectSegment(ox, oy, xs[i - 1], ys[i - 1], xs[i], ys[i], this);
                // Adjacent segments share an end point, so a probe at that x hits both. A hit is
                // dropped when the previous entry came from this same object and has the same y.
                // Example: with points (0,0), (1,1), (2,0) and ox = 1, both segments give y = 1,
                // and only one indicator is added. A null hit is never added.
                if ((results.size() <= 0 || p == null || p.y != ((PointIndicator) results.get(results.size() - 1)).y
                    || ((PointIndicator) results.get(results.size() - 1)).owner != this)
                    && p != null) {
                    results.add(p);
                }
            }
        }

        /**
         * Width falls back to the current width for non-numbers. The call then continues to
         * GraphObject for Disable and ColorID.
         */
        @Override
        public void setProperty(Object key, Object value) {
            if ("Width".equals(key)) {
                this.width = toDouble(value, this.width);
            }
            super.setProperty(key, value);
        }

        @Override
        public String describe() {
            return "Path";
        }
    }

    /**
     * Closed or filled shape that reuses Path2's arrays. Its intersection loop also walks the
     * segment ending at index count, which for a closed polygon leads back to the first point.
     */
    public static class Polygon extends Path2 {
        public boolean filled;
        public Object cachedPath;

        {
            // Default stroke width for a bare Polygon. Both factories then overwrite it with their
            // width argument.
            width = 1;
        }

        public static Polygon create2(int k, double width) {
            Polygon p = new Polygon();
            p.count = k;
            p.width = width;
            p.xs = new double[k + 2];
            p.ys = new double[k + 2];
            return p;
        }

        /**
         * With closed set, the first k points are copied into new arrays of k + 2 slots and the
         * first point is repeated at index k. Otherwise the caller's arrays are kept by reference,
         * so later changes to them show up in the polygon.
         */
        public static Polygon createFromArrays(int k, double[] xs, double[] ys, double w, boolean closed) {
            Polygon p = new Polygon();
            p.count = k;
            p.width = w;
            if (closed) {
                p.xs = new double[k + 2];
                p.ys = new double[k + 2];
                for (int i = 0; i < k; i++) {
                    p.xs[i] = xs[i];
                    p.ys[i] = ys[i];
                }
                // Repeating the first point at index k gives the segment from point k - 1 back to
                // point 0 that collectIntersections needs. For a triangle with k = 3, index 3
                // repeats index 0.
                p.xs[k] = p.xs[0];
                p.ys[k] = p.ys[0];
            }
            else {
                p.xs = xs;
                p.ys = ys;
            }
            return p;
        }

        @Override
        public void collectIntersections(ArrayList results, double ox, double oy) {
            int n = count;
            double[] xs = this.xs;
            double[] ys = this.ys;
            // Runs i up to and including count, so it reads index count. createFromArrays with
            // closed set fills that slot with the closing point. The dedup rule for hits on a
            // shared vertex is the same as in Path2.
            for (int i = 1; i <= n; i++) {
                PointIndicator p = Line.intersectSegment(ox, oy, xs[i - 1], ys[i - 1], xs[i], ys[i], this);
                if ((results.size() <= 0 || p == null || p.y != ((PointIndicator) results.get(results.size() - 1)).y
                    || ((PointIndicator) results.get(results.size() - 1)).owner != this)
                    && p != null) {
                    results.add(p);
                }
            }
        }

        @Override
        public String describe() {
            return "Polygon";
        }
    }

    /**
     * Plot of two calculator list variables. xList supplies abscissas and yList ordinates, paired
     * by position. Only the connected-line styles take part in distance and intersection tests.
     */
    public static class StatPath extends GraphObject {
        public double width;
        public int xListIndex;
        public int yListIndex;
        public CObject.Variable xList;
        public CObject.Variable yList;
        public double barWidth;
        public GPointType pointType = GPointType.GPointDot;
        public GSTATPathType pathType = GSTATPathType.GSTATPathDot;

        public static StatPath create(CObject.Variable xList, CObject.Variable yList, double width) {
            StatPath p = new StatPath();
            p.width = width;
            p.xList = xList;
            p.yList = yList;
            return p;
        }

        @Override
        public double distanceTo(double ox, double oy) {
            double d = Double.POSITIVE_INFINITY;
            // Dot-only and bar styles draw no segments, so they are never picked by distance.
            // Lists that are missing or not list-like also leave the result at infinity.
            if (pathType != GSTATPathType.GSTATPathLine && pathType != GSTATPathType.GSTATPathDotLine) {
                return Double.POSITIVE_INFINITY;
            }
            if (xList != null && MCObject.isListLike(xList.getValue())) {
                if (yList != null && MCObject.isListLike(yList.getValue())) {
                    MCObject.MCList xValues = (MCObject.MCList) xList.getValue();
                    MCObject.MCList yValues = (MCObject.MCList) yList.getValue();
                    ArrayList<MCObject> xItems = xValues.getItems();
                    ArrayList<MCObject> yItems = yValues.getItems();
                    // Lists of different lengths cannot be paired, so the path is treated as out
                    // of reach instead of using the shorter length.
                    if (xItems.size() != yItems.size()) {
                        return Double.POSITIVE_INFINITY;
                    }
                    // Each consecutive pair of list entries forms one segment. A single entry
                    // gives no segments, and the distance stays infinite.
                    for (int i = 1; i < xItems.size(); i++) {
                        d = Math.min(d, Line.distanceToSegment(ox, oy,
                            xItems.get(i - 1).Number.doubleValue(), yItems.get(i - 1).Number.doubleValue(),
                            xItems.get(i).Number.doubleValue(), yItems.get(i).Number.doubleValue(), GLineType.GLineOrdinary));
                    }
                }
            }
            return d;
        }

        @Override
        public void collectIntersections(ArrayList results, double ox, double oy) {
            // Same gating as distanceTo: only the line and dot-line styles can produce hits, so
            // the other styles return with nothing added.
            if (pathType != GSTATPathType.GSTATPathLine && pathType != GSTATPathType.GSTATPathDotLine) {
                return;
            }
            if (xList != null && MCObject.isListLike(xList.getValue())) {
                if (yList != null && MCObject.isListLike(yList.getValue())) {
                    MCObject.MCList xValues = (MCObject.MCList) xList.getValue();
                    MCObject.MCList yValues = (MCObject.MCList) yList.getValue();
                    ArrayList<MCObject> xItems = xValues.getItems();
                    ArrayList<MCObject> yItems = yValues.getItems();
                    if (xItems.size() != yItems.size()) {
                        return;
                    }
                    // Works like Path2, building segments from the list values and dropping a
                    // repeated y from this object at a shared vertex.
                    for (int i = 1; i < xItems.size(); i++) {
                        PointIndicator p = Line.intersectSegment(ox, oy,
                            xItems.get(i - 1).Number.doubleValue(), yItems.get(i - 1).Number.doubleValue(),
                            xItems.get(i).Number.doubleValue(), yItems.get(i).Number.doubleValue(), this);
                        if ((results.size() <= 0 || p == null || p.y != ((PointIndicator) results.get(results.size() - 1)).y
                            || ((PointIndicator) results.get(results.size() - 1)).owner != this)
                            && p != null) {
                            results.add(p);
                        }
                    }
                }
            }
        }

        @Override
        public void setProperty(Object key, Object value) {
            // An out-of-range LineType index throws inside values()[...], and the exception is
            // swallowed. pathType keeps its old value, and the shared properties below are still
            // applied. DotType goes through GPointType.fromCode, which maps out-of-range values
            // to GPointDot. A non-number DotType also becomes GPointDot instead of keeping the
            // current type.
            try {
                if ("LXIndex".equals(key)) {
                    this.xListIndex = toInt(value, this.xListIndex);
                } else if ("LYIndex".equals(key)) {
                    this.yListIndex = toInt(value, this.yListIndex);
                } else if ("LineType".equals(key)) {
                    this.pathType = GSTATPathType.values()[toInt(value, this.pathType.ordinal())];
                } else if ("Width".equals(key)) {
                    this.width = toDouble(value, this.width);
                } else if ("DotType".equals(key)) {
                    this.pointType = GPointType.fromCode(toInt(value, GPointType.GPointDot.ordinal()));
                }
            } catch (Exception ignored) {

            }
            super.setProperty(key, value);
        }

        @Override
        public String describe() {
            // A set label replaces the fixed text, even when the label is empty.
            return label == null ? "STAT Path" : label;
        }
    }

    /**
     * Text anchored at (x, y). By default it uses left-bottom alignment horizontally, right-top
     * alignment vertically and font size 15, and createAligned replaces both alignments.
     */
    public static class Text extends GraphObject {
        public String text;
        public GTextAlign horizontalAlign;
        public GTextAlign verticalAlign;
        public float fontSize;

        {
            horizontalAlign = GTextAlign.GTextAlignLeftBot;
            verticalAlign = GTextAlign.GTextAlignRightTop;
            fontSize = 15;
        }

        public static Text create(String text, double x, double y) {
            Text t = new Text();
            t.text = text;
            t.x = x;
            t.y = y;
            return t;
        }

        public static Text createAligned(String text, double x, double y, GTextAlign alignX, GTextAlign alignY) {
            Text t = new Text();
            t.text = text;
            t.x = x;
            t.y = y;
            t.horizontalAlign = alignX;
            t.verticalAlign = alignY;
            return t;
        }

        @Override
        public String describe() {
            return "Text";
        }
    }

    /**
     * Axis-aligned ellipse centred on (x, y) with semi-axes semiAxisX and semiAxisY. It also keeps
     * the implicit conic of its outline. Hit tests use the explicit upper and lower halves, and
     * evaluateConic uses the conic.
     */
    public static class Ellipse extends GraphObject {
        public double startAngle;
        public double endAngle;
        public double innerRadius;
        public double width;
        public double semiAxisX;
        public double semiAxisY;

        public boolean filled;
        public Object cachedPath;

        /**
         * Built only by the two factories. A bare new Ellipse() has no conic, and evaluateConic
         * needs one.
         */
        private Conic conic;

        public static Ellipse create(double x, double y, double r, double width) {
            Ellipse e = new Ellipse();
            e.x = x;
            e.y = y;
            e.semiAxisX = e.semiAxisY = r;
            e.width = width;

            Conic c = new Conic();
            // Expands (x - X)^2 + (y - Y)^2 - r^2. Centre (1, 2) with r = 3 gives 1, 0, 1, -2, -4
            // and 1 + 4 - 9 = -4.
            c.setCoefficients(1, 0, 1, -2 * x, -2 * y, x * x + y * y - r * r);
            e.conic = c;
            return e;
        }

        public static Ellipse createRotated(double x, double y, double a, double b, double width) {
            Ellipse e = new Ellipse();
            e.x = x;
            e.y = y;
            e.semiAxisX = a;
            e.semiAxisY = b;
            e.width = width;

            // 将椭圆方程整理为一般形式: ax^2 + bxy + cy^2 + dx + ey + f
            Conic c = new Conic();
            /*
             * (x - X)^2/A^2 + (y - Y)^2/B^2 = 1 =>
             * (B(x - X))^2 + (A(y - Y))^2 - A^2B^2 = 0 =>
             * (Bx)^2 + (Ay)^2 - 2B^2Xx - 2A^2Yy + (BX)^2 + (AY)^2 - A^2B^2 = 0
             */
            c.setCoefficients(
                b * b, 0,
                a * a, -2 * b * b * x, -2 * a * a * y, b * b * x * x + a * a * y * y - a * a * b * b);
            e.conic = c;
            return e;
        }

        @Override
        public double distanceTo(double ox, double oy) {

            // Half-height of the ellipse at abscissa ox, semiAxisY * sqrt(1 - ((ox - x) /
            // semiAxisX)^2). It becomes NaN once ox lies outside the horizontal extent, because
            // the square root then takes a negative argument.
            double y1 = Math.sqrt((1 - (ox - x) * (ox - x) / (semiAxisX * semiAxisX)) * semiAxisY * semiAxisY);
            double x1 = Math.min(x - semiAxisX, x + semiAxisX);
            double x2 = Math.max(x - semiAxisX, x + semiAxisX);
            // The y1 != y1 test is the NaN test. When ox is inside the extent, the result is the
            // vertical gap to the nearer arc. For centre (0,0), semi-axes 2 and 1, and the point
            // (0, 3): y1 = 1, the gaps are 2 and 4, and the result is 2.
            if (x1 <= ox && ox <= x2 && !(y1 != y1) && (Double.NEGATIVE_INFINITY <= y1 && y1 <= Double.POSITIVE_INFINITY)) {
                return Math.min(Math.abs(oy - (y + y1)), Math.abs(oy - (y - y1)));
            }
            // Outside the horizontal extent the result falls back to the nearest of the eight
            // points given by the neighbour offsets scaled by the semi-axes.
            double d = Double.MAX_VALUE;
            for (int i = 0; i < 8; i++) {
                double ex = x + semiAxisX * neighbourDx[i];
                double ey = y + semiAxisY * neighbourDy[i];
                d = Math.min(d, Math.sqrt((ox - ex) * (ox - ex) + (oy - ey) * (oy - ey)));
            }
            return d;

        }

        @Override
        public void collectIntersections(ArrayList results, double ox, double oy) {
            // Uses the same half-height and the same extent and NaN test as distanceTo.
            double y1 = Math.sqrt((1 - (ox - x) * (ox - x) / (semiAxisX * semiAxisX)) * semiAxisY * semiAxisY);
            double x1 = Math.min(x - semiAxisX, x + semiAxisX);
            double x2 = Math.max(x - semiAxisX, x + semiAxisX);
            if (x1 <= ox && ox <= x2 && !(y1 != y1) && (Double.NEGATIVE_INFINITY <= y1 && y1 <= Double.POSITIVE_INFINITY)) {
                // Both arcs are reported, upper first. At ox = x ± semiAxisX the half-height is 0
                // and the two entries have the same y.
                results.add(PointIndicator.createPoint(this, ox, y + y1));
                results.add(PointIndicator.createPoint(this, ox, y - y1));
            }
        }

        @Override
        public void setProperty(Object key, Object value) {
            if ("Width".equals(key)) {
                this.width = toDouble(value, this.width);
            }
            super.setProperty(key, value);
        }

        @Override
        public String describe() {
            return "Ellipse";
        }

        public Conic getConic() {
            return conic;
        }

        /**
         * With the coefficients from either factory, the sign tells where a point lies: negative
         * inside, zero on the outline, positive outside. For the circle with centre (1,2) and r =
         * 3, the point (1,2) gives -9.
         */
        public double evaluateConic(double x, double y) {
            Conic c = conic;
            return c.coeffXX * x * x + c.coeffXY * x * y + c.coeffYY * y * y + c.coeffX * x + c.coeffY * y + c.constant;
        }
    }

    /**
     * Holds centre and radius in its own fields, apart from the inherited x and y. Only the Width
     * property is handled here. The rest reaches GraphObject.
     */
    public static class Circle extends GraphObject {
        public double width;
        public GPointType pointType;
        public double centerX;
        public double centerY;
        public double radius;

        {
            width = 1.0;
            pointType = GPointType.GPointDot;
        }

        public static Circle fromCoefficients(double x, double y, double r) {
            Circle c = new Circle();
            c.centerX = x;
            c.centerY = y;
            c.radius = r;
            return c;
        }

        @Override
        public void setProperty(Object key, Object value) {
            if ("Width".equals(key)) {
                this.width = toDouble(value, this.width);
            }
            super.setProperty(key, value);
        }
    }

    /**
     * Segment from (x, y) to (x2, y2) when lineType is ordinary. The horizontal and vertical kinds
     * set only the fixed coordinate: y and y2, or x and x2. Their distance and bound methods then
     * ignore the other coordinate.
     */
    public static class Line extends GraphObject {
        public double x2;
        public double y2;
        public double width;
        public GLineType lineType;

        {
            lineType = GLineType.GLineOrdinary;
            width = 1.0;
        }

        public static Line horizontal(double y) {
            Line l = new Line();
            l.lineType = GLineType.GLineHorizontal;
            // Both y fields hold the level, so methods that read either y or y2 see the same
            // value.
            l.y = l.y2 = y;
            return l;
        }

        public static Line segment(double x1, double y1, double x2, double y2) {
            return segmentWithWidth(x1, y1, x2, y2, 1.0);
        }

        public static Line segmentWithWidth(double x1, double y1, double x2, double y2, double width) {
            Line l = new Line();
            l.x = x1;
            l.y = y1;
            l.x2 = x2;
            l.y2 = y2;
            l.width = width;
            return l;
        }

        public static Line vertical(double x) {
            Line l = new Line();
            l.lineType = GLineType.GLineVertical;
            // Both x fields hold the position, as with the level of a horizontal line.
            l.x = l.x2 = x;
            return l;
        }

        @Override
        public double distanceTo(double ox, double oy) {
            // Passes lineType along, so the horizontal and vertical kinds measure the gap to the
            // infinite line instead of the segment.
            return distanceToSegment(ox, oy, x, y, x2, y2, lineType);
        }

        @Override
        public void collectIntersections(ArrayList results, double ox, double oy) {
            PointIndicator p = intersectSegment(ox, oy, x, y, x2, y2, this);
            // For the vertical and horizontal kinds the fixed coordinate of the hit is overwritten
            // with the line's own x2 or y2. Ordinary segments keep the interpolated point.
            if (p != null && lineType == GLineType.GLineVertical) {
                p.x = x2;
            }
            else if (p != null && lineType == GLineType.GLineHorizontal) {
                p.y = y2;
            }
            if (p != null) {
                results.add(p);
            }
        }

        /**
         * Returns a point only when ox falls within the segment's x extent, end points included. y
         * comes from linear interpolation: for (0,0)-(4,2) and ox = 1, y = 1/4 * 2 = 0.5. Outside
         * the extent it returns null.
         */
        public static PointIndicator intersectSegment(double ox, double oy, double x1, double y1, double x2, double y2, GraphObject owner) {
            double xMin = Math.min(x1, x2);
            double xMax = Math.max(x1, x2);
            if (xMin <= ox && ox <= xMax) {
                return PointIndicator.createPoint(owner, ox,
                    (ox - x1) / (x2 - x1) * (y2 - y1) + y1);
            }
            return null;
        }

        @Override
        public void setProperty(Object key, Object value) {
            if ("Width".equals(key)) {
                this.width = toDouble(value, this.width);
            }
            super.setProperty(key, value);
        }

        /**
         * For ordinary segments the result is the smallest of the vertical gap (when ox is inside
         * the x extent), the horizontal gap (when oy is inside the y extent) and the two end-point
         * distances. Example: segment (0,0)-(2,2) and point (1,0) give a vertical gap of 1, a
         * horizontal gap of 1 and end-point distances of 1 and about 2.24, so the result is 1.
         */
        public static double distanceToSegment(double ox, double oy, double x1, double y1, double x2,
            double y2, GLineType type) {
                // The horizontal and vertical kinds return the gap to the whole line, whatever the
                // segment extent.
                if (type == GLineType.GLineHorizontal) {
                    return Math.abs(oy - y1);
                }
                if (type == GLineType.GLineVertical) {
                    return Math.abs(ox - x1);
                }
            double xMin = Math.min(x1, x2);
            double xMax = Math.max(x1, x2);
            double yMin = Math.min(y1, y2);
            double yMax = Math.max(y1, y2);

            double d = Double.MAX_VALUE;
            if (xMin <= ox && ox <= xMax) {
                d = Math.min(d, Math.abs((ox - x1) / (x2 - x1) * (y2 - y1) + y1 - oy));
            }
            if (yMin <= oy && oy <= yMax) {
                d = Math.min(d, Math.abs((oy - y1) / (y2 - y1) * (x2 - x1) + x1 - ox));
            }
            // The end-point distances give a finite result when the point lies outside both
            // extents, so Double.MAX_VALUE is never returned for a finite segment.
            d = Math.min(d, Math.sqrt((ox - x1) * (ox - x1) + (oy - y1) * (oy - y1)));
            d = Math.min(d, Math.sqrt((ox - x2) * (ox - x2) + (oy - y2) * (oy - y2)));
            return d;
        }

        /**
         * Signed vertical gap from (ox, oy) to the line through the segment, taken at ox, so oy
         * plus the result lies on that line. A horizontal line gives y1 - oy; a vertical one has
         * no vertical gap and gives 0.
         */
        public static double verticalOffset(double ox, double oy, double x1, double y1, double x2,
            double y2, GLineType type) {
            if (type == GLineType.GLineHorizontal) {
                return y1 - oy;
            }
            if (type == GLineType.GLineVertical) {
                return 0;
            }
            return (ox - x1) / (x2 - x1) * (y2 - y1) + y1 - oy;
        }

        /**
         * Writes the line as a*x + b*y + c = 0. The vertical kind gives 1, 0, -x2 and the
         * horizontal kind 0, 1, -y2. For the segment (0,0)-(1,1): a = -1, b = 1, c = 0, which is y
         * = x.
         */
        public void getCoefficients(MutableDouble a, MutableDouble b, MutableDouble c) {
            if (lineType == GLineType.GLineVertical) {
                a.value = 1;
                b.value = 0;
                c.value = -x2;
                return;
            }
            if (lineType == GLineType.GLineHorizontal) {
                a.value = 0;
                b.value = 1;
                c.value = -y2;
                return;
            }
            // a*x + b*y + c = 0 through both end points
            a.value = y - y2;
            b.value = x2 - x;
            c.value = (x - x2) * y + (y2 - y) * x;
        }

        // Solves the line for x at the ordinate given as the first argument
        public double yAt(double x, double y) {
            if (lineType == GLineType.GLineVertical) {
                return x2;
            }
            if (lineType == GLineType.GLineHorizontal) {
                return y;
            }
            // Local copies shadow the field x2 and keep the formula below free of this. prefixes.
            // u and v are the first end point.
            double u = this.x, x2 = this.x2;
            double v = this.y, y2 = this.y2;
            // A segment with no rise or no run gives NaN here, even when lineType is ordinary. The
            // horizontal kind returns its second argument unchanged.
            if ((y2 - v) * (x2 - u) == 0) {
                return Double.NaN;
            }
            // Example: for (0,0)-(2,4) and a first argument of 2, the result is 2 / 4 * 2 + 0 = 1.
            return (x - v) / (y2 - v) * (x2 - u) + u;
        }

        // Solves the line for y at the abscissa given as the first argument
        public double xAt(double x, double y) {
            if (lineType == GLineType.GLineHorizontal) {
                return y2;
            }
            if (lineType == GLineType.GLineVertical) {
                return y;
            }
            double u = this.x, x2 = this.x2;
            double v = this.y, y2 = this.y2;
            // Same NaN rule as yAt: a flat or upright segment gives NaN.
            if ((x2 - u) * (y2 - v) == 0) {
                return Double.NaN;
            }
            // Example: for (0,0)-(2,4) and a first argument of 1, the result is 1 / 2 * 4 + 0 = 2.
            return (x - u)/(x2 - u) * (y2 - v) + v;
        }

        /**
         * A horizontal line has no x bound, so maxX and minX report ±Double.MAX_VALUE. maxY and
         * minY do the same for vertical lines. Otherwise the bounds are the ordered end points.
         */
        public double maxX() {
            if (lineType == GLineType.GLineHorizontal) {
                return Double.MAX_VALUE;
            }
            return Math.max(x2, x);
        }

        public double maxY() {
            if (lineType == GLineType.GLineVertical) {
                return Double.MAX_VALUE;
            }
            return Math.max(y2, y);
        }
        public double minX() {
            if (lineType == GLineType.GLineHorizontal) {
                return -Double.MAX_VALUE;
            }
            return Math.min(x2, x);
        }

        public double minY() {
            if (lineType == GLineType.GLineVertical) {
                return -Double.MAX_VALUE;
            }
            return Math.min(y2, y);
        }

        @Override
        public String describe() {
            return "Line";
        }
    }

    /**
     * Single marker at (x, y). pointType chooses the marker shape, and create uses the dot.
     */
    public static class Point extends GraphObject {
        public GPointType pointType;

        {
            pointType = GPointType.GPointDot;
        }

        public static Point create(double x, double y) {
            return createTyped(x, y, GPointType.GPointDot);
        }

        public static Point createTyped(double x, double y, GPointType type) {
            Point p = new Point();
            p.x = x;
            p.y = y;
            p.pointType = type;
            return p;
        }

        @Override
        public String describe() {
            return "Point";
        }
    }

    /**
     * One sample of a computed curve. x and y are its position and type its quality. xs and ys
     * optionally hold count extra values, and tag and visited are char flags that start at '\0'.
     */
    public static class EquationPoint {
        public double x;
        public double y;
        public int count;
        public double param;
        public char tag;
        public char visited;
        public GEqnPointType type;
        public double[] xs = null;
        public double[] ys = null;

        {
            count = 0;
            tag = '\0';
            visited = '\0';
            type = GEqnPointType.GEqnPointNone;
        }

        /**
         * Deep copy: the arrays are reallocated to count entries and filled from the source, so
         * the two points never share arrays. When count is positive, point.xs must have at least
         * count entries.
         */
        void copyFrom(EquationPoint point) {
            xs = ys = null;
            x = point.x;
            y = point.y;
            type = point.type;

            count = point.count;
            param = point.param;
            tag = point.tag;
            visited = point.visited;

            if (count > 0) {
                xs = new double[count];
                for (int i = 0; i < count; i++) {
                    xs[i] = point.xs[i];
                }
                // ys is copied only when the source has one, so a source with xs alone leaves this
                // point's ys null.
                if (point.ys != null) {
                    ys = new double[count];
                    for (int i = 0; i < count; i++) {
                        ys[i] = point.ys[i];
                    }
                }
            }
        }

        /**
         * Resets count and gives xs a new zeroed array of count entries. A count of zero or less
         * leaves xs null.
         */
        void allocate(int count) {
            if (xs != null) {
                xs = null;
            }
            // ys is reallocated only when it already existed, so a point without ys keeps none
            // after allocate.
            if (ys != null) {
                ys = null;
                if (count > 0) {
                    ys = new double[count];
                }
            }
            this.count = count;
            xs = null;
            if (count <= 0) {
                return;
            }
            xs = new double[count];
        }
    }

    public static class ValuePair {
        public double a;
        public double b;

        public ValuePair(double a, double b) {
            this.a = a;
            this.b = b;
        }
    }

    public static class CoordPair {
        public double x;
        public double y;

        public CoordPair(double a, double b) {
            this.x = a;
            this.y = b;
        }
    }

    /**
     * Tangent drawn from an inequality function. tangentX and tangentY start as NaN, which marks
     * the point as not yet set.
     */
    public static class Tangent extends InequalityFunction {
        public GPointType pointType;
        public double tangentX = Double.NaN;
        public double tangentY = Double.NaN;

        /**
         * Package-private, so tangents are built only by code in this package.
         */
        Tangent() {}

        @Override
        public String describe() {
            return "Tangent";
        }
    }

    /**
     * Base for equations whose curve is computed elsewhere. The public minX..maxY hold the
     * requested range. The private bounds, point lists and PointSet hold results and are read and
     * written only through synchronized methods, so another thread sees a consistent object.
     */
    public static class CoreEquation extends Equation {
        public double red;
        public double green;
        public double blue;
        public double alpha;

        public double minX;
        public double maxX;
        public double minY;
        public double maxY;

        /**
         * Read only through the synchronized getters below. setBounds replaces the four bounds and
         * the two lists together.
         */
        private PointSet pointSet;
        private ArrayList pointList;
        private ArrayList points;
        private double maxXValue;
        private double minYValue;
        private double maxYValue;
        private double minXValue;

        public synchronized double getMinX() {
            return minXValue;
        }

        public synchronized double getMaxY() {
            return maxYValue;
        }

        public synchronized double getMinY() {
            return minYValue;
        }

        public synchronized double getMaxX() {
            return maxXValue;
        }

        /**
         * Returns the list stored by setBounds itself, with no copy.
         */
        public synchronized ArrayList getPointList() {
            return pointList;
        }

        public synchronized void setPointSet(PointSet set) {
            pointSet = set;
        }

        /**
         * Sets all four bounds and both lists under one lock, so the synchronized getters never
         * mix bounds from one update with lists from another. The argument order is minX, maxX,
         * minY, maxY. The lists are kept by reference.
         */
        public synchronized void setBounds(ArrayList list,
            ArrayList points, double minX, double maxX, double minY, double maxY) {
                minYValue = minY;
                minXValue = minX;
                maxXValue = maxX;
                maxYValue = maxY;

                pointList = list;
                this.points = points;
        }

        public synchronized PointSet getPointSet() {
            return pointSet;
        }

        public synchronized ArrayList getPoints() {
            return points;
        }

        @Override
        public String describe() {
            return "Core EQN";
        }
    }

    /**
     * Single-expression equation y = f(x) that can also draw an inequality, with drawingType
     * selecting the relation. The x range is kept in minX and maxX and the y range in minY and
     * maxY.
     */
    public static class InequalityFunction extends CoreEquation {
        private CObject.ParseResult parseResult;
        public GEqnDrawingType drawingType;
        protected boolean filled;

        {
            drawingType = GEqnDrawingType.GEqnDrawingEqual;
        }

        public InequalityFunction() {}

        public InequalityFunction(double minX, double maxX, double minY, double maxY, int start, CObject.ParseResult res, boolean filled) {
            // Each pair is ordered on entry, so passing the range reversed gives the same object.
            this.minX = Math.min(minX, maxX);
            this.maxX = Math.max(minX, maxX);
            this.minY = Math.min(minY, maxY);
            this.maxY = Math.max(minY, maxY);
            this.parseResult = res;
            this.filled = filled;
            // The point set gets start + 3 slots and keeps start as both its begin and its step
            // values.
            setPointSet(new PointSet(start, start + 3, start));
        }

        public synchronized CObject.ParseResult getCObject() {
            return parseResult;
        }

        public boolean isFilled() {
            return filled;
        }

        /**
         * Updates minX and maxX. A bound changes only when it differs from the new value by more
         * than 1e-11 times the new value's size. With minX = 1, a new value of 1 + 1e-12 is
         * ignored and 1.1 is taken. A new value of 0 has zero tolerance. Returns true when either
         * bound changed.
         */
        public boolean updateLowerBound(double low, double high) {
            boolean f = false;
            double min = Math.min(low, high);
            double max = Math.max(low, high);
            if (Math.abs(this.minX - min) > Math.abs(min) * 1e-11) {
                this.minX = min;
                f = true;
            }
            if (Math.abs(this.maxX - max) > Math.abs(max) * 1e-11) {
                this.maxX = max;
                f = true;
            }
            return f;
        }

        /**
         * Same tolerance rule as updateLowerBound, applied to minY and maxY.
         */
        public boolean updateUpperBound(double low, double high) {
            boolean f = false;
            double min = Math.min(low, high);
            double max = Math.max(low, high);
            if (Math.abs(this.minY - min) > Math.abs(min) * 1e-11) {
                this.minY = min;
                f = true;
            }
            if (Math.abs(this.maxY - max) > Math.abs(max) * 1e-11) {
                this.maxY = max;
                f = true;
            }
            return f;
        }

        @Override
        public void setProperty(Object key, Object value) {
            // A non-number keeps the current relation. Numbers outside -2..2 map to
            // GEqnDrawingEqual through fromValue.
            if ("DrawingType".equals(key)) {
                this.drawingType = GEqnDrawingType.fromValue(
                    GraphObject.toInt(value, this.drawingType.getValue())
                );
            }
            super.setProperty(key, value);
        }
        /**
         * Label and editor text together give "label = text", for example "Y1 = x^2". Either one
         * alone is returned as it is. Without a parse result or an editor the result is
         * yFunctionName.
         */
        @Override
        public String describe() {
            CObject.ParseResult ob = parseResult;
            if (ob != null && ob.editor != null) {
                String editorText = ob.editor.getSourceText();
                if (label != null && editorText != null) {
                    return String.format("%s = %s", label, editorText);
                }
                if (label != null) {
                    return label;
                }
                if (editorText != null) {
                    return editorText;
                }
                return yFunctionName;
            }
            return yFunctionName;
        }

        /**
         * Empty when there is no parse result, or when it has no nodes and its editor text is
         * missing or has no characters. Parsed nodes alone are enough to count as not empty.
         */
        @Override
        public boolean isEmpty() {
            CObject.ParseResult pr;

            if ((pr = parseResult) == null) {
                return true;
            }
            if (pr.nodes.size() > 0) {
                return false;
            }
            CObject.ExpressionEditor editor = pr.editor;
            if (editor == null || editor.getSourceText() == null || editor.getSourceText().length() <= 0){
                return true;
            }
            return false;
        }
    }

    /**
     * Region bounded by two inequality functions. This object holds the first expression and
     * secondary the second, built with the same range, start and fill flag. Range and color
     * updates are forwarded so the two stay in step.
     */
    public static class ShadedArea extends InequalityFunction {
        private InequalityFunction secondary;

        public ShadedArea(double minX, double maxX, double minY, double maxY, int start, CObject.ParseResult res1, CObject.ParseResult res2, boolean filled) {
            super(minX, maxX, minY, maxY, start, res1, filled);
            secondary = new InequalityFunction(minX, maxX, minY, maxY, start, res2, filled);
        }

        @Override
        public boolean updateLowerBound(double low, double high) {
            boolean f = super.updateLowerBound(low, high);
            // |= evaluates the secondary update every time, so both functions get the new range
            // even when the first one already changed.
            f |= secondary.updateLowerBound(low, high);
            return f;
        }

        @Override
        public boolean updateUpperBound(double low, double high) {
            boolean f = super.updateUpperBound(low, high);
            f |= secondary.updateUpperBound(low, high);
            return f;
        }

        public synchronized InequalityFunction getSecondaryFunction() {
            return secondary;
        }

        @Override
        public String describe() {
            // When either part describes itself with the fallback name, the whole area shows
            // "Shade Area". Otherwise the second expression comes first, then the first, on two
            // lines.
            String super_des = super.describe();
            String sec_des = secondary.describe();
            if (super_des.equals(yFunctionName)) {
                return "Shade Area";
            }
            if (sec_des.equals(yFunctionName)) {
                return "Shade Area";
            }
            return String.format("%s\n%s", sec_des, super_des);
        }

        /**
         * Keeps both functions on the same color id, so they draw alike. setColor below does the
         * same for the color.
         */
        @Override
        public void setColorId(int paramInt) {
            super.setColorId(paramInt);
            secondary.setColorId(paramInt);
        }

        @Override
        public void setColor(Number paramNumber) {
            super.setColor(paramNumber);
            secondary.setColor(paramNumber);
        }

        @Override
        public boolean isEmpty() {
            // The non-short-circuit | evaluates both sides. The area is empty when either
            // expression is empty.
            return super.isEmpty() | secondary.isEmpty();
        }
    }

    /**
     * Base for all equation kinds. It holds the stroke width, a lock flag, a changed flag, and
     * four value bounds that start out infinite in both directions. isEmpty answers true here, and
     * subclasses override it.
     */
    public static class Equation extends GraphObject {
        public double width;

        /**
         * Read and written only through the synchronized isLocked and setLocked.
         */
        private boolean locked;
        public boolean changed;

        private double minXValue;
        private double maxXValue;
        private double minYValue;

        {
            minYValue = Double.NEGATIVE_INFINITY;
            maxYValue = Double.POSITIVE_INFINITY;
            minXValue = Double.NEGATIVE_INFINITY;
            maxXValue = Double.POSITIVE_INFINITY;
            width = 1.0;
        }

        @Override
        public void setProperty(Object key, Object value) {
            if ("Width".equals(key)) {
                this.width = toDouble(value, this.width);
            }
            super.setProperty(key, value);
        }

        public synchronized double getMinXValue() {
            return minXValue;
        }

        public synchronized double getMaxXValue() {
            return maxXValue;
        }

        public synchronized double getMinYValue() {
            return minYValue;
        }

        public synchronized double getMaxYValue() {
            return maxYValue;
        }

        private double maxYValue;

        public synchronized boolean isLocked() {
            return locked;
        }

        /**
         * Reads the flag and clears it, so only the first call after a change returns true. It is
         * not synchronized, unlike the bound accessors.
         */
        public boolean consumeChanged() {
            boolean f = changed;
            changed = false;
            return f;
        }

        public void setChanged(boolean value) {
            changed = value;
        }

        public synchronized void setMinXValue(double value) {
            minXValue = value;
        }

        public synchronized void setMaxXValue(double value) {
            maxXValue = value;
        }

        public synchronized void setMinYValue(double value) {
            minYValue = value;
        }

        public synchronized void setMaxYValue(double value) {
            maxYValue = value;
        }

        public synchronized void setLocked(boolean value) {
            locked = value;
        }

        @Override
        public String describe() {
            return "Equation";
        }

        public boolean isEmpty() {
            return true;
        }
    }

    /**
     * Curve given by two expressions, one for X and one for Y. first, second and third are its
     * three parameters, which updateParams replaces.
     */
    public static class ParametricFunction extends CoreEquation {
        private CObject.ParseResult xResult;
        private CObject.ParseResult yResult;

        public double first;
        public double second;
        public double third;

        public ParametricFunction(double first, double second, double third, CObject.ParseResult xResult,
            CObject.ParseResult yResult) {
            this.xResult = xResult;
            this.yResult = yResult;
            this.first = first;
            this.second = second;
            this.third = third;
            setPointSet(new PointSet(0, 3, 0));
        }

        public synchronized CObject.ParseResult getXObject() {
            return xResult;
        }

        public synchronized CObject.ParseResult getYObject() {
            return yResult;
        }

        /**
         * Replaces any differing parameter and reports whether at least one changed. The
         * comparisons use !=, so a NaN value always counts as changed.
         */
        public boolean updateParams(double val1, double val2, double val3) {
            boolean changed = false;
            if (val1 != first) {
                first = val1;
                changed = true;
            }
            if (second != val2) {
                second = val2;
                changed = true;
            }
            if (val3 != third) {
                third = val3;
                changed = true;
            }
            return changed;
        }

        @Override
        public String describe() {
            // Reads both editors directly, so both parse results and their editors must be set
            // before describe is called.
            String x_des = xResult.editor.getSourceText();
            String y_des = yResult.editor.getSourceText();
            if (label != null && x_des != null && y_des != null) {
                // The label goes after each axis letter. Label "1" with sources t and t^2 gives
                // "X1 = t" and "Y1 = t^2" on two lines.
                return String.format("X%s = %s\nY%s = %s", label, x_des, label, y_des);
            }
            if (label != null) {
                return label;
            }
            if (x_des != null && y_des != null) {
                return String.format("X = %s\nY = %s", x_des, y_des);
            }
            return "Parametric";
        }

        /**
         * Empty when either expression is missing, or when it has no parsed nodes and no editor
         * text.
         */
        @Override
        public boolean isEmpty() {
            CObject.ParseResult pr;
            CObject.ExpressionEditor editor;

            if ((pr = xResult) == null) {
                return true;
            }
            if (pr.nodes.size() <= 0) {
                if ((editor = pr.editor) == null || editor.getSourceText() == null || editor.getSourceText().length() <= 0) {
                    return true;
                }
            }

            if ((pr = yResult) == null) {
                return true;
            }
            if (pr.nodes.size() <= 0) {
                if ((editor = pr.editor) == null || editor.getSourceText() == null || editor.getSourceText().length() <= 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Polar curve from one expression, with three parameters that updateParams replaces.
     */
    public static class PolarFunction extends CoreEquation {
        private CObject.ParseResult parseResult;

        public double first;
        public double second;
        public double third;

        public PolarFunction(double first, double second, double third, CObject.ParseResult res) {
            parseResult = res;
            this.first = first;
            this.second = second;
            this.third = third;
            setPointSet(new PointSet(0, 3, 0));
        }

        public synchronized CObject.ParseResult getCObject() {
            return parseResult;
        }

        /**
         * Same rule as ParametricFunction.updateParams: true when at least one of the three values
         * differs, and NaN always counts as a difference.
         */
        public boolean updateParams(double val1, double val2, double val3) {
            boolean changed = false;
            if (val1 != first) {
                first = val1;
                changed = true;
            }
            if (second != val2) {
                second = val2;
                changed = true;
            }
            if (val3 != third) {
                third = val3;
                changed = true;
            }
            return changed;
        }

        @Override
        public String describe() {
            String editorText;
            // Reads the editor directly, so describe needs a parse result with an editor.
            editorText = parseResult.editor.getSourceText();
            if (label != null && editorText != null) {
                return String.format("%s = %s", label, editorText);
            }
            if (label != null) {
                return label;
            }
            if (editorText != null) {
                // Without a label the text is prefixed with "R = ", for example "R = 2sin(θ)".
                return String.format("R = %s", editorText);
            }
            return "Polar Funct";
        }

        @Override
        public boolean isEmpty() {
            CObject.ParseResult pr;

            if ((pr = parseResult) == null) {
                return true;
            }
            if (pr.nodes.size() > 0) {
                return false;
            }
            CObject.ExpressionEditor editor;
            if ((editor = pr.editor) == null || editor.getSourceText() == null || editor.getSourceText().length() <= 0){
                return true;
            }
            return false;
        }
    }

    /**
     * Sequence plot from one expression. lineType chooses line, dots or both, and pointType the
     * dot marker. Both are set in the constructor.
     */
    public static class SequenceFunction extends CoreEquation {
        private CObject.ParseResult parseResult;

        public double first;
        public double second;
        public double third;

        public GSeqLineType lineType;
        public GPointType pointType;

        public SequenceFunction(double first, double second, double third, CObject.ParseResult res) {
            parseResult = res;
            this.first = first;
            this.second = second;
            this.third = third;
            lineType = GSeqLineType.GSeqLine;
            pointType = GPointType.GPointDot;
            setPointSet(new PointSet(0, 3, 0));
        }

        public synchronized CObject.ParseResult getCObject() {
            return parseResult;
        }

        /**
         * Same change rule as the other parameter updates: each differing value is stored and the
         * result is true when any of the three changed.
         */
        public boolean updateParams(double val1, double val2, double val3) {
            boolean changed = false;
            if (first != val1) {
                first = val1;
                changed = true;
            }
            if (second != val2) {
                second = val2;
                changed = true;
            }
            if (val3 != third) {
                third = val3;
                changed = true;
            }
            return changed;
        }

        @Override
        public void setProperty(Object paramObject1, Object paramObject2) {
            try {
                if ("LineType".equals(paramObject1)) {
                    GSeqLineType[] arrayOfGSeqLineType = GSeqLineType.values();
                    int i = GraphObject.toInt(paramObject2, this.lineType.ordinal());
                    this.lineType = arrayOfGSeqLineType[i];
                }
            } catch (Exception ignored) {

            }
            super.setProperty(paramObject1, paramObject2);
        }

        @Override
        public String describe() {
            String editorText;
            // Like PolarFunction.describe, this needs a parse result with an editor, but it
            // returns the bare text without a prefix.
            editorText = parseResult.editor.getSourceText();
            if (label != null && editorText != null) {
                return String.format("%s = %s", label, editorText);
            }
            if (label != null) {
                return label;
            }
            if (editorText != null) {
                return editorText;
            }
            return "Sequence Funct";
        }

        @Override
        public boolean isEmpty() {
            CObject.ParseResult pr;

            if ((pr = parseResult) == null) {
                return true;
            }
            if (pr.nodes.size() > 0) {
                return false;
            }
            CObject.ExpressionEditor editor = pr.editor;
            if (editor == null || editor.getSourceText() == null || editor.getSourceText().length() <= 0){
                return true;
            }
            return false;
        }
    }

    /**
     * Probability distribution plot. distType selects the distribution. arg1 and arg2 bound the
     * region, and innerLow and innerHigh can cut out a middle part. param1 and param2 are the
     * normal mean and standard deviation, df is the degrees of freedom for T and χ², and dfNum and
     * dfDen are the F degrees of freedom.
     */
    public static class DistributionFunction extends InequalityFunction {
        public GDISTType distType;
        public double innerLow;
        public double innerHigh;
        public double dfDen;
        public double param1;
        public double param2;
        public double df;
        public double arg1;
        public double arg2;
        public double dfNum;

        {
            // Instance initializer default, kept by the four-number constructor. The other two
            // constructors set their own type.
            distType = GDISTType.GDISTNorm;
        }

        /**
         * Normal-distribution form: arg1 and arg2 bound the region, and param1 and param2 are
         * passed on as the normalCdf parameters.
         */
        public DistributionFunction(double arg1, double arg2, double param1, double param2) {
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.param1 = param1;
            this.param2 = param2;
            setPointSet(new PointSet(0, 3, 0));
        }

        public DistributionFunction(double d1, double d2, double param, boolean isStudentT) {
            if (!isStudentT) {
                distType = GDISTType.GDISTT;
            }
            else {
                distType = GDISTType.GDISTX2;
            }
            arg1 = d1;
            arg2 = d2;
            df = param;
            setPointSet(new PointSet(0, 3, 0));
        }

        /**
         * F-distribution form: param1 and param2 become the numerator and denominator degrees of
         * freedom.
         */
        public DistributionFunction(double d1, double d2, double param1, double param2, Object l) {
            distType = GDISTType.GDISTF;
            arg1 = d1;
            arg2 = d2;
            dfNum = param1;
            dfDen = param2;
            setPointSet(new PointSet(0, 3, 0));
        }

        /**
         * A distribution always has something to draw, so it is never reported empty, whether or
         * not a parse result exists.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }

        /**
         * Cumulative probability over [arg1, arg2] for the current type. When the inner bounds lie
         * strictly inside that range, the middle part is excluded and the two tails are summed.
         * Any error code from the routines makes the result NaN.
         */
        public double getProbability() {
            CalcResult.MutableRealResult result;
            CalcResult.RealResult result2;
            CalcResult.MutableRealResult result3;
            switch (distType) {
                default: return 0d;
                case GDISTF:
                    // The strict order arg1 < innerLow < innerHigh < arg2 selects the two-tail
                    // case. For -3, -1, 1, 3 the result is cdf(-3, -1) + cdf(1, 3). Equal or
                    // unordered inner bounds fall back to the whole range.
                    if (arg1 < innerLow && innerLow < innerHigh && innerHigh < arg2) {
                        result3 = new CalcResult.MutableRealResult(
                            Distributions.fCdf(arg1, innerLow, dfNum, dfDen));
                        result = result3;
                        result2 = Distributions.fCdf(innerHigh, arg2, dfNum, dfDen);
                        // The second tail's error code is copied onto the first result, so a
                        // failure in either tail reaches the final error check.
                        if (result2.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                            result3.setErrorCode(result2.getErrorCode());
                        }
                        result3.setValue(result3.getValue() + result2.getValue());
                    } else {
                        result3 = new CalcResult.MutableRealResult(
                            Distributions.fCdf(arg1, arg2, dfNum, dfDen));
                        result = result3;
                    }
                    break;
                case GDISTT:
                    if (arg1 < innerLow && innerLow < innerHigh && innerHigh < arg2) {
                        result3 = new CalcResult.MutableRealResult(Distributions.tCdf(arg1, innerLow, df));
                        result = result3;
                        result2 = Distributions.tCdf(innerHigh, arg2, df);
                        if (result2.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                            result3.setErrorCode(result2.getErrorCode());
                        }
                        result3.setValue(result3.getValue() + result2.getValue());
                    } else {
                        result3 = new CalcResult.MutableRealResult(Distributions.tCdf(arg1, arg2, df));
                        result = result3;
                    }
                    break;
                case GDISTX2:
                    if (arg1 < innerLow && innerLow < innerHigh && innerHigh < arg2) {
                        result3 = new CalcResult.MutableRealResult(Distributions.chiSquareCdf(arg1, innerLow, df));
                        result = result3;
                        result2 = Distributions.chiSquareCdf(innerHigh, arg2, df);
                        if (result2.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                            result3.setErrorCode(result2.getErrorCode());
                        }
                        result3.setValue(result3.getValue() + result2.getValue());
                    } else {
                        result3 = new CalcResult.MutableRealResult(Distributions.chiSquareCdf(arg1, arg2, df));
                        result = result3;
                    }
                    break;
                case GDISTNorm:
                    if (arg1 < innerLow && innerLow < innerHigh && innerHigh < arg2) {
                        result3 = new CalcResult.MutableRealResult(
                            Distributions.normalCdf(arg1, innerLow, param1, param2));
                        result = result3;
                        result2 = Distributions.normalCdf(innerHigh, arg2, param1, param2);
                        if (result2.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                            result3.setErrorCode(result2.getErrorCode());
                        }
                        result3.setValue(result3.getValue() + result2.getValue());
                    } else {
                        result3 = new CalcResult.MutableRealResult(Distributions.normalCdf(arg1, arg2, param1, param2));
                        result = result3;
                    }
                    break;
            }
            // The check covers both the single-range case and the two-tail case, since the second
            // tail's error was copied into result.
            if (result.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                return Double.NaN;
            }
            return result.getValue();
        }

        @Override
        public String describe() {
            // The first line names the distribution and the second gives its parameters, formatted
            // with 8, 4 or 6 significant settings through MCObject.formatNumber.
            // TestDistributionFunction relies on this two-line layout.
            switch (distType) {
                default:
                    return "Distribution Funct";
                case GDISTT:
                    return String.format("T DIST\ndf=%s",
                        MCObject.formatNumber(this.df, 8));
                case GDISTNorm:
                    return String.format("Normal DIST\n\u03bc=%s, \u03c3=%s",
                        MCObject.formatNumber(this.param1, 4), MCObject.formatNumber(this.param2, 4));
                case GDISTX2:
                    return String.format("X\u00b2 DIST\ndf=%s",
                        MCObject.formatNumber(this.df, 8));
                case GDISTF:
                    return String.format("F DIST\n%s/%s",
                        MCObject.formatNumber(this.dfNum, 6), MCObject.formatNumber(this.dfDen, 6));
            }
        }
    }

    /**
     * Distribution used for test results. It has the same three constructor forms and calls
     * initialize once each constructor has finished.
     */
    public static class TestDistributionFunction extends DistributionFunction {
        public TestDistributionFunction(double arg1, double arg2, double param1, double param2) {
            super(arg1, arg2, param1, param2);
            this.initialize();
        }

        public TestDistributionFunction(double arg1, double arg2, double param, boolean isStudentT) {
            super(arg1, arg2, param, isStudentT);
            this.initialize();
        }

        public TestDistributionFunction(double arg1, double arg2, double param1, double param2, Object l) {
            super(arg1, arg2, param1, param2, l);
            this.initialize();
        }

        /**
         * Empty hook that subclasses can override. It runs after all parent fields are set.
         */
        public void initialize() {
        }

        @Override
        public String describe() {

            // Without a label it shows a fixed name, even though the parent could describe the
            // distribution.
            if (this.label == null) {
                return "Test Distr. Funct";
            }
            String str = super.describe();
            // Splits the parent text at line breaks, trimming spaces around each break. "Normal
            // DIST\nμ=0, σ=1" becomes two parts, and the label then replaces the first line. A
            // one-line text is kept whole under the label.
            ArrayList<String> arrayList = new ArrayList(Arrays.asList(str.split("\\s*\n\\s*")));
            if (arrayList.size() > 1) {
                return String.format("%s\n%s", new Object[] {
                    GraphingFoundation.translate(this.label),
                    GraphingFoundation.translate(arrayList.get(1))
                });
            }
            return String.format("%s\n%s", new Object[] {
                GraphingFoundation.translate(this.label),
                    GraphingFoundation.translate(str)
            });
        }
    }

    /**
     * Order matters: the default type comes from the first constant, and getProbability and
     * describe switch on these names.
     */
    public enum GDISTType {
        GDISTNorm, GDISTT, GDISTX2, GDISTF
    }

    public enum GEqnPointType {
        GEqnPointNone, GEqnPointAccuracy, GEqnPointEstimation, GEqnPointError
    }

    /**
     * Relation drawn by an inequality, with values -2..2 from "less" through "greater". fromValue
     * finds a constant by adding 2 to the value, so the declaration order has to follow the
     * values.
     */
    public enum GEqnDrawingType {
        GEqnDrawingLess(-2),
        GEqnDrawingLessOrEqual(-1),
        GEqnDrawingEqual(0),
        GEqnDrawinGreatOrEqual(1),
        GEqnDrawinGreat(2);

        private int intValue;

        private GEqnDrawingType(int param1Int) {
            this.intValue = param1Int;
        }

        /**
         * Example: 1 becomes index 3, GEqnDrawinGreatOrEqual. 7 or -3 gives GEqnDrawingEqual.
         */
        public static GEqnDrawingType fromValue(int param1Int) {
            if (-2 <= param1Int && param1Int <= 2) {
                return values()[param1Int + 2];
            }
            return GEqnDrawingEqual;
        }

        public int getValue() {
            return this.intValue;
        }
    }

    public enum GPointType {
        GPointDot, GPointSquare, GPointCross;

        /**
         * Any code outside 0..2 gives GPointDot. The code is the ordinal, so reordering the
         * constants changes saved codes.
         */
        public static GPointType fromCode(int param1Int) {
            if (param1Int < 0 || param1Int >= values().length) {
                return GPointDot;
            }
            return values()[param1Int];
        }
    }

    public enum GSeqLineType {
        GSeqLine, GSeqDot, GSeqLineDot
    }

    public enum GLineType {
        GLineOrdinary, GLineHorizontal, GLineVertical;}

    public enum GSTATPathType {
        GSTATPathDot, GSTATPathLine, GSTATPathDotLine, GSTATPathBar
    }

    /**
     * Alignment codes are -1, 0 and 1. fromCode adds 1 to reach the array index, and out-of-range
     * codes give GTextAlignCenter.
     */
    public enum GTextAlign {
        GTextAlignLeftBot(-1),
        GTextAlignCenter(0),
        GTextAlignRightTop(1);

        private int alignValue;

        private GTextAlign(int alignValue) {
            this.alignValue = alignValue;
        }

        public static GTextAlign fromCode(int alignValue) {
            if (-1 <= alignValue && alignValue <= 1) {
                return values()[alignValue + 1];
            }
            return GTextAlignCenter;
        }

    }

    /**
     * Codes run from -1 to 7 in declaration order. fromCode adds 1 to reach the index, so 4 gives
     * GPointIndicatorOxIntersection, and codes outside the range give GPointIndicatorNormal.
     */
    public enum GPointIndicatorType {
        GPointIndicatorMin(-1),
        GPointIndicatorNormal(0),
        GPointIndicatorMax(1),
        GPointIndicatorCritical(2),
        GPointIndicatorIntersection(3),
        GPointIndicatorOxIntersection(4),
        GPointIndicatorOyIntersection(5),
        GPointIndicatorVertex(6),
        GPointIndicatorSeparator(7);

        private int intValue;

        private GPointIndicatorType(int param1Int) {
            this.intValue = param1Int;
        }

        public static GPointIndicatorType fromCode(int param1Int) {
            if (-1 <= param1Int && param1Int <= 7) {
                return values()[param1Int + 1];
            }
            return GPointIndicatorNormal;
        }

        public int getIntValue() {
            return this.intValue;
        }
    }

    /**
     * Builds the caption for a marked point. label1 is the main object's label and label2 the
     * second object's. Fixed words pass through translate. Null or empty labels fall back to the
     * translated word alone.
     */
    public static String indicatorLabel(GPointIndicatorType type, String label1, String label2) {
        switch (type) {
            default:
                return "";
            case GPointIndicatorSeparator:
                return translate("Separator");
            case GPointIndicatorNormal:
                return "";
            case GPointIndicatorCritical:
                if (label1 != null && label1.length() > 0) {
                    return label1 + String.format(" %s", translate("Critical"));
                }
                return translate("Critical");
            case GPointIndicatorMax:
                if (label1 != null && label1.length() > 0) {
                    return label1 + String.format(" %s", translate("Max"));
                }
                return translate("Max");
            case GPointIndicatorMin:
                if (label1 != null && label1.length() > 0) {
                    return label1 + String.format(" %s", translate("Min"));
                }
                return translate("Min");
            case GPointIndicatorIntersection:
                // A named intersection needs both labels, for example "f ∩ g". If either label is
                // missing, only the translated word is shown.
                if (label1 != null && label1.length() > 0) {
                    if (label2 != null && label2.length() > 0) {
                        return String.format("%s \u2229 %s", new Object[] { label1, label2 });
                    }
                    return translate("Intersection");
                }
                return translate("Intersection");
            case GPointIndicatorOxIntersection:
                // The axis names in the labelled forms, such as "f ∩ Ox", are not passed through
                // translate. Only the unlabelled fallback is.
                if (label1 != null && label1.length() > 0) {
                    return String.format("%s \u2229 Ox", new Object[] { label1 });
                }
                return translate("Ox Intersection");
            case GPointIndicatorOyIntersection:
                if (label1 != null && label1.length() > 0) {
                    return String.format("%s \u2229 Oy", new Object[] { label1 });
                }
                return translate("Oy Intersection");
            case GPointIndicatorVertex:
                // Leaves the switch so the vertex caption is built below, as "label Vertex" or the
                // translated word alone.
                break;
        }
        if (label1 != null && label1.length() > 0) {
            return String.format("%s %s", new Object[] { label1, translate("Vertex") });
        }
        return translate("Vertex");
    }

    /**
     * Passes the string to the static localizer when one is set. Otherwise the input is returned
     * as given.
     */
    public static String translate(String str) {
        if (localizer != null) {
            return localizer.localize(str, null);
        }
        return str;
    }

    public static String relationSymbol(Number param1Number) {
        // null is not an instance of Number, so a missing value also gives "=".
        if (!(param1Number instanceof Number)) {
            return "=";
        }
        // The value is truncated by intValue and then mapped through fromValue: 1 gives "≥", -1.5
        // becomes -1 and gives "≤", and 5 is out of range and gives "=".
        switch (GEqnDrawingType.fromValue(param1Number.intValue())) {
            default:
                return "=";
            case GEqnDrawingLess:
                return "<";
            case GEqnDrawingLessOrEqual:
                return "\u2264";
            case GEqnDrawinGreat:
                return ">";
            case GEqnDrawinGreatOrEqual:
                break;
        } 
        return "\u2265";
    }
}
