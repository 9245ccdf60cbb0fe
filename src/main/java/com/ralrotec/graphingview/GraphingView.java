package com.ralrotec.graphingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.MutableInt;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.ViewGeometry;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.CalculationEvaluator;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.DoubleSize;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.graphingcore.GraphingFoundation.CoreEquation;
import com.ralrotec.graphingcore.GraphingFoundation.GPointIndicatorType;
import com.ralrotec.graphingcore.GraphingFoundation.GPointType;
import com.ralrotec.graphingcore.GraphingFoundation.GTextAlign;
import com.ralrotec.graphingcore.GraphingFoundation.GraphObject;
import com.ralrotec.graphingcore.GraphingFoundation.InequalityFunction;
import com.ralrotec.graphingcore.GraphingFoundation.Line;
import com.ralrotec.graphingcore.GraphingFoundation.ParametricFunction;
import com.ralrotec.graphingcore.GraphingFoundation.PointIndicator;
import com.ralrotec.graphingcore.GraphingFoundation.PolarFunction;
import com.ralrotec.graphingcore.GraphingFoundation.SequenceFunction;
import com.ralrotec.graphingcore.GraphingFoundation.ShadedArea;
import com.ralrotec.graphingcore.GraphingFoundation.Text;
import com.ralrotec.graphingview.GraphDrawing.DrawContext;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.gridview.MathGridView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;

/**
 * Graph screen: hosts the rendering view, the CALC panel and the tables.
 */
public class GraphingView extends FrameLayout {

    /**
     * What the CALC panel evaluates: the value at x, or the integral between two bounds.
     */
    public enum GraphCALCMode {
        GraphCALCModeVal,
        GraphCALCModeIntg
    }

    /**
     * Reports an error met while the rendering view evaluates an object.
     */
    public interface ErrorListener {
        void onError(Object sender, Object error);
    }

    /**
     * Called once the CALC panel exists, so the host can add its keyboard to it.
     */
    public interface CALCViewSetupListener {
        void onSetup(GraphingCALCView calcView);
    }

    RenderingView renderingView;
    GraphingCALCView calcView;
    /** The layout the CALC panel slides into (its parent in main_graph_view). */
    ViewGroup calcHost;
    CALCViewSetupListener setupListener;
    boolean calcViewReady;
    public boolean regressionMode;
    public int skin;
    int refreshDepth;

    public GraphingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindCALCView();
        bindControls();
    }

    /**
     * Gives the rendering view its trace readout (LbInfo, TxtInfo and the bar holding them) and
     * wires the buttons: TRACE and the info bar's back/next keys go to the rendering view as keys,
     * CLOSE dismisses the graph.
     */
    void bindControls() {
        final RenderingView rv = getRenderingView();
        View label = findViewById(ViewIds.LbInfo);
        View text = findViewById(ViewIds.TxtInfo);
        rv.infoLabel = label instanceof TextView ? (TextView) label : null;
        rv.infoText = text instanceof TextView ? (TextView) text : null;
        if (text != null) {
            rv.infoBar = text.getParent() != this ? (View) text.getParent() : text;
        }
        bindKey(ViewIds.ButTRACE, "TRACE");
        bindKey(ViewIds.ButBackInfo, "UP");
        bindKey(ViewIds.ButNextInfo, "DOWN");
        bindKey(R.id.ButZoomIn, "Zoom In");
        bindKey(R.id.ButZoomOut, "Zoom Out");
        bindKey(R.id.ButZStandard, "ZStandard");
        View calc = findViewById(ViewIds.ButCALC);
        if (calc != null) {
            calc.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCALCView();
                }
            });
        }
        View close = findViewById(ViewIds.ButCLOSE);
        if (close != null) {
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(v);
                }
            });
        }
    }

    void bindKey(int id, final String key) {
        View button = findViewById(id);
        if (button != null) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRenderingView().onKey(v, key);
                }
            });
        }
    }

    /**
     * The rendering view comes from the layout (RenderView) when it holds one; otherwise one is
     * created and added here, so callers always get a view.
     */
    public RenderingView getRenderingView() {
        if (renderingView == null) {
            View found = findViewById(ViewIds.RenderView);
            if (found instanceof RenderingView) {
                renderingView = (RenderingView) found;
            } else {
                renderingView = new RenderingView(getContext(), null);
                addView(renderingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        return renderingView;
    }

    /**
     * The listener runs once for the CALC panel, at once when the panel is already bound.
     */
    public void setCALCViewSetupListener(CALCViewSetupListener listener) {
        setupListener = listener;
        calcViewReady = false;
        bindCALCView();
    }

    void bindCALCView() {
        View found = findViewById(ViewIds.CALCView);
        if (found instanceof GraphingCALCView) {
            calcView = (GraphingCALCView) found;
            calcHost = (ViewGroup) found.getParent();
            getRenderingView().calcView = calcView;
            bindCALCButtons();
        }
        if (calcView != null && setupListener != null && !calcViewReady) {
            calcViewReady = true;
            setupListener.onSetup(calcView);
        }
    }

    /**
     * The panel's close key slides it out; its back and next keys step through the curves.
     */
    void bindCALCButtons() {
        if (calcView.closeButton != null) {
            calcView.closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    calcView.slideOut(v);
                }
            });
        }
        if (calcView.fxBackButton != null) {
            calcView.fxBackButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRenderingView().stepCALCFunction(-1);
                }
            });
        }
        if (calcView.fxNextButton != null) {
            calcView.fxNextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRenderingView().stepCALCFunction(1);
                }
            });
        }
    }

    /**
     * Slides the CALC panel up over the graph for the traced curve (the first curve when not
     * tracing).
     */
    public void showCALCView() {
        RenderingView rv = getRenderingView();
        if (calcView == null || calcHost == null || rv.core == null || calcView.getParent() != null && calcView.getVisibility() == View.VISIBLE) {
            return;
        }
        ArrayList<CoreEquation> curves = rv.traceableObjects();
        if (curves.size() <= 0) {
            return;
        }
        if (calcView.getParent() != null) {
            ((ViewGroup) calcView.getParent()).removeView(calcView);
        }
        calcView.setVisibility(View.VISIBLE);
        calcView.setSkin(skin);
        rv.showCALCFunction(rv.tracing && curves.contains(rv.traceObject) ? rv.traceObject : curves.get(0));
        calcView.slideIn(calcHost);
    }

    /**
     * Stops any running calculation and takes the graph off screen.
     */
    public void dismiss(Object sender) {
        if (renderingView != null) {
            renderingView.cancelCalc();
        }
        setAlpha(0.0F);
        setVisibility(View.GONE);
        setFocusable(false);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void enterGraphMode() {
        regressionMode = false;
        RenderingView rv = getRenderingView();
        if (rv.regressionView != null) {
            rv.regressionView.setVisibility(View.GONE);
        }
    }

    public void enterRegressionMode() {
        regressionMode = true;
        RenderingView rv = getRenderingView();
        if (rv.regressionView != null) {
            if (rv.regressionView.getParent() == null) {
                addView(rv.regressionView);
            }
            rv.regressionView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshGraph() {
        RenderingView rv = getRenderingView();
        rv.setNeedCalculation(true);
        rv.invalidate();
    }

    /**
     * beginRefresh/endRefresh pairs may nest; the graph is redrawn when the outermost pair ends.
     */
    public void beginRefresh() {
        refreshDepth++;
    }

    public void endRefresh() {
        if (refreshDepth > 0) {
            refreshDepth--;
        }
        if (refreshDepth == 0) {
            refreshGraph();
        }
    }

    public void setSkin(int value) {
        skin = value;
        RenderingView rv = getRenderingView();
        rv.skin = value;
        if (rv.regressionView != null) {
            rv.regressionView.setSkinID(value);
        }
        if (calcView != null) {
            calcView.setSkin(value);
        }
        rv.invalidate();
    }

    /**
     * Table only: the table view is shown and the graph and its controls are hidden.
     */
    public void showMainTable() {
        RenderingView rv = getRenderingView();
        setChildVisibility(ViewIds.GraphView, View.GONE);
        setChildVisibility(ViewIds.CtrlContainer, View.GONE);
        setChildVisibility(ViewIds.CtrlContainerVer, View.GONE);
        if (rv.table != null) {
            rv.table.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Graph and table together (the core's table-graph mode): both are shown.
     */
    public void showTableGraph() {
        RenderingView rv = getRenderingView();
        setChildVisibility(ViewIds.GraphView, View.VISIBLE);
        rv.setVisibility(View.VISIBLE);
        if (rv.table != null) {
            rv.table.setVisibility(View.VISIBLE);
        }
        setChildVisibility(ViewIds.CtrlContainer, View.GONE);
        setChildVisibility(ViewIds.CtrlContainerVer, View.GONE);
    }

    /**
     * Plain graph with its control buttons (CALC, TRACE, CLOSE, SHARE).
     */
    public void showTableControls() {
        RenderingView rv = getRenderingView();
        setChildVisibility(ViewIds.GraphView, View.VISIBLE);
        rv.setVisibility(View.VISIBLE);
        if (rv.table != null) {
            rv.table.setVisibility(View.GONE);
        }
        setChildVisibility(ViewIds.CtrlContainer, View.VISIBLE);
        setChildVisibility(ViewIds.CtrlContainerVer, View.VISIBLE);
    }

    void setChildVisibility(int id, int visibility) {
        View child = findViewById(id);
        if (child != null) {
            child.setVisibility(visibility);
        }
    }

    /**
     * The plotting surface. Each draw moves the core's curves to the window (GraphingCore
     * move*, which samples them when their range changed), builds their screen geometry
     * (GraphDrawing.drawCurve) and paints grid, axes, curves, stat plots and drawings into a
     * bitmap of the view's size, since the painters map onto the whole canvas.
     */
    public static class RenderingView extends View {
        /** The function class being graphed (InequalityFunction, ParametricFunction, ...). */
        public Class graphingType;
        public ErrorListener errorListener;
        public float baseScale = 1.0F;
        /** The value table (a MainTableView) when the view runs in table mode. */
        public View table;
        public RegressionView regressionView;
        public int skin;
        protected CalculationEvaluator core;
        protected boolean coreTable;
        protected volatile boolean needCalculation = true;
        protected volatile boolean calculating;
        protected boolean animating;
        /** The trace readout: LbInfo names the curve or point, TxtInfo gives its coordinates. */
        public TextView infoLabel;
        public TextView infoText;
        public View infoBar;
        protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        protected ArrayList<Integer> palette = new ArrayList<>();
        protected Bitmap frame;
        protected int sampledWidth;
        protected int sampledHeight;
        /**
         * Trace state: the traced curve, the value it is traced at (x, y for a function of y, or
         * the parameter T, θ or n), the point shown and a value being typed for Enter.
         */
        protected boolean tracing;
        protected CoreEquation traceObject;
        protected double traceValue;
        protected PointIndicator tracePoint;
        protected StringBuilder traceEntry = new StringBuilder();
        /** Outside a trace, the point found at the last tap (see showPointAt). */
        protected PointIndicator tapPoint;
        /** The CALC panel (bound by GraphingView) and the curve it evaluates. */
        public GraphingCALCView calcView;
        protected CoreEquation calcObject;

        public RenderingView(Context context, AttributeSet attrs) {
            super(context, attrs);
            regressionView = (RegressionView) LayoutInflater.from(context).inflate(LayoutIds.regression_view, null);
        }

        public void setCore(CalculationEvaluator core) {
            this.core = core;
            setNeedCalculation(true);
        }

        /**
         * In table mode the view also owns the value table.
         */
        public void setCoreTable(boolean value) {
            coreTable = value;
            if (value && table == null) {
                table = LayoutInflater.from(getContext()).inflate(LayoutIds.main_table_view, null);
            }
        }

        public void reloadData() {
            setNeedCalculation(true);
            if (table instanceof MainTableView && ((MainTableView) table).gridView != null && core != null) {
                fillTable(((MainTableView) table).gridView);
            }
            if (table != null) {
                table.invalidate();
            }
        }

        /** Rows the table shows from TblStart on. */
        static final int TABLE_ROWS = 100;

        /**
         * The table of values: an X column from TblStart in steps of ΔTbl and one column per
         * function (GraphingCore.evaluateAt's Y), headed by the functions' names.
         */
        protected void fillTable(MathGridView grid) {
            GraphingCore graphing = core.graphing;
            double start = tableSetting("TblStart", 0);
            double step = tableSetting("\u0394Tbl", 1);
            ArrayList<String> labels = new ArrayList<>();
            ArrayList<MCObject.MCList> columns = new ArrayList<>();
            labels.add("X");
            columns.add(new MCObject.MCList());
            for (int row = 0; row < TABLE_ROWS; row++) {
                columns.get(0).getItems().add(MCObject.fromDouble(start + row * step));
            }
            MutableInt error = new MutableInt(0);
            for (CoreEquation curve : traceableObjects()) {
                if (!(curve instanceof InequalityFunction)) {
                    continue;
                }
                MCObject.MCList column = new MCObject.MCList();
                for (int row = 0; row < TABLE_ROWS; row++) {
                    MCObject y = null;
                    ArrayList pairs = graphing.evaluateAt(curve, start + row * step, error);
                    for (int i = 0; pairs != null && i < pairs.size(); i++) {
                        ArrayList pair = (ArrayList) pairs.get(i);
                        if ("Y=".equals(pair.get(0)) && pair.get(1) instanceof MCObject) {
                            y = (MCObject) pair.get(1);
                        }
                    }
                    column.getItems().add(y != null ? y : MCObject.fromString("ERROR"));
                }
                labels.add(curve.label);
                columns.add(column);
            }
            grid.headerLabels = labels;
            grid.setDisplayObject(columns);
            grid.updateHeaders();
            grid.refresh();
        }

        protected double tableSetting(String name, double standard) {
            CObject.VariableObject setting = core.findVariable(name);
            MCObject value = setting != null ? setting.getValue() : null;
            return value != null && value.isReal() ? value.Number.doubleValue() : standard;
        }

        public void cancelCalc() {
            calculating = false;
        }

        public boolean isAnimating() {
            return animating;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            if (width <= 0 || height <= 0) {
                return;
            }
            if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
                frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            render(new Canvas(frame));
            canvas.drawBitmap(frame, 0, 0, null);
        }

        /**
         * Paints the whole graph onto canvas, which must be the view's size.
         */
        protected void render(Canvas canvas) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            fillPalette(palette, skin % 2);
            canvas.drawColor(skin % 2 == 0 ? Color.WHITE : Color.rgb(26, 26, 27));
            if (core == null || core.graphing == null) {
                return;
            }
            GraphingCore graphing = core.graphing;
            graphing.setScale(width, height);
            if (!(graphing.xMin < graphing.xMax && graphing.yMin < graphing.yMax)) {
                if (needCalculation && errorListener != null) {
                    errorListener.onError(this, ErrorCondition.TI_ERROR_WINDOW_RANGE.getCode());
                }
                needCalculation = false;
                return;
            }
            DrawContext item = new DrawContext();
            item.canvas = canvas;
            item.paint = paint;
            item.colors = palette;
            item.clipState = new DoubleSize(width, height);
            item.xMin = graphing.xMin;
            item.xMax = graphing.xMax;
            item.yMin = graphing.yMin;
            item.yMax = graphing.yMax;
            item.scaleX = graphing.getXRange();
            item.scaleY = graphing.getYRange();
            item.lineWidth = 1.0;
            item.extraScale = baseScale;
            if (graphing.overlayBitmap != null) {
                drawOverlay(canvas, graphing);
            }
            if (core.graphSettings.gridOn) {
                drawGrid(item);
            }
            if (core.graphSettings.axesOn) {
                drawAxes(item);
            }
            // The curves are sampled with one step per pixel column (per row for functions of y).
            boolean resized = width != sampledWidth || height != sampledHeight;
            sampledWidth = width;
            sampledHeight = height;
            graphing.fillModeLow = width;
            graphing.fillModeHigh = height;
            calculating = true;
            for (GraphObject object : new ArrayList<>(graphing.getObjects())) {
                if (!calculating) {
                    break;
                }
                if (object.disabled) {
                    continue;
                }
                if (object instanceof CoreEquation) {
                    CoreEquation eqn = (CoreEquation) object;
                    if (eqn.isEmpty()) {
                        continue;
                    }
                    sample(graphing, eqn, needCalculation, resized);
                    GraphDrawing.drawCurve(eqn, width, height);
                }
                GraphDrawing.paintAny(object, item);
            }
            calculating = false;
            needCalculation = false;
            for (GraphObject object : graphing.getSecondaryObjects()) {
                if (!object.disabled) {
                    GraphDrawing.paintAny(object, item);
                }
            }
            for (GraphObject object : graphing.getNodes()) {
                if (!object.disabled) {
                    if (object instanceof CoreEquation) {
                        sample(graphing, (CoreEquation) object, false, resized);
                        GraphDrawing.drawCurve((CoreEquation) object, width, height);
                    }
                    GraphDrawing.paintAny(object, item);
                }
            }
            for (GraphObject object : graphing.getLabels()) {
                if (!object.disabled) {
                    GraphDrawing.paintAny(object, item);
                }
            }
            if (tracing && tracePoint != null) {
                GraphDrawing.setStrokePaint(traceObject, item);
                GraphDrawing.drawPointMarker(tracePoint.x, tracePoint.y, GPointType.GPointCross, item);
            }
            if (!tracing && tapPoint != null) {
                GraphDrawing.setStrokePaint(tapPoint.owner, item);
                GraphDrawing.drawPointMarker(tapPoint.x, tapPoint.y, GPointType.GPointCross, item);
            }
        }

        /**
         * Moves eqn to the current window and ranges through GraphingCore, which resamples it
         * when they changed. force resamples it anyway (the objects or the values they depend on
         * changed); resized rebuilds its screen geometry.
         */
        protected void sample(GraphingCore graphing, CoreEquation eqn, boolean force, boolean resized) {
            int argb = colorOf(eqn);
            GraphingCore.ColorState color = new GraphingCore.ColorState(Color.red(argb) / 255.0,
                    Color.green(argb) / 255.0, Color.blue(argb) / 255.0, Color.alpha(argb) / 255.0);
            boolean changed = false;
            if (eqn instanceof InequalityFunction) {
                InequalityFunction function = (InequalityFunction) eqn;
                // x bounds sample functions of x, y bounds functions of y; both give the mapping.
                changed = graphing.moveExplicit(eqn, graphing.xMin, graphing.xMax, color);
                changed |= graphing.moveImplicit(eqn, graphing.yMin, graphing.yMax, color);
                if (force && !changed) {
                    graphing.sampleExplicit(function);
                    if (function instanceof ShadedArea) {
                        graphing.sampleExplicit(((ShadedArea) function).getSecondaryFunction());
                    }
                }
                if (function.getPointSet().hasEstimates) {
                    graphing.refreshEstimates(function);
                }
            } else {
                if (eqn instanceof ParametricFunction) {
                    changed = graphing.moveParametric(eqn, graphing.thetaMin, graphing.thetaMax, graphing.thetaStep, color);
                    if (force && !changed) {
                        graphing.sampleParametric((ParametricFunction) eqn);
                    }
                } else if (eqn instanceof PolarFunction) {
                    changed = graphing.movePolar(eqn, graphing.polarMin, graphing.twoPi, graphing.degToRad, color);
                    if (force && !changed) {
                        graphing.samplePolar((PolarFunction) eqn);
                    }
                } else if (eqn instanceof SequenceFunction) {
                    changed = graphing.moveSequence(eqn, graphing.seqMin, graphing.traceRangeDeg, graphing.seqStep, color);
                    if (force && !changed) {
                        graphing.sampleSequence((SequenceFunction) eqn);
                    }
                }
                // Their geometry is mapped with their own bounds, which follow the window.
                if (eqn.minX != graphing.xMin || eqn.maxX != graphing.xMax
                        || eqn.minY != graphing.yMin || eqn.maxY != graphing.yMax) {
                    eqn.minX = graphing.xMin;
                    eqn.maxX = graphing.xMax;
                    eqn.minY = graphing.yMin;
                    eqn.maxY = graphing.yMax;
                    eqn.setChanged(true);
                }
            }
            if (resized) {
                eqn.setChanged(true);
            }
        }

        /**
         * The palette entry the object names, else its own color, as the painters pick it.
         */
        protected int colorOf(GraphObject object) {
            Integer index = object.getColor();
            return index != null && index >= 0 && index < palette.size() ? palette.get(index) : object.getColorId();
        }

        /**
         * The background photo: stretched over the view when overlayFill is set, otherwise
         * scaled to fit and centred.
         */
        protected void drawOverlay(Canvas canvas, GraphingCore graphing) {
            Bitmap bitmap = graphing.overlayBitmap;
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            RectF target = new RectF(0, 0, width, height);
            if (!graphing.overlayFill) {
                float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
                float w = bitmap.getWidth() * scale;
                float h = bitmap.getHeight() * scale;
                target.set((width - w) * 0.5f, (height - h) * 0.5f, (width + w) * 0.5f, (height + h) * 0.5f);
            }
            canvas.drawBitmap(bitmap, null, target, paint);
        }

        /**
         * About twenty divisions across the larger span, at 1, 2 or 5 times a power of ten.
         */
        protected static double gridStep(double span) {
            double raw = span / 20;
            double power = Math.pow(10, Math.floor(Math.log10(raw)));
            double n = raw / power;
            return (n < 1.5 ? 1 : n < 3.5 ? 2 : n < 7.5 ? 5 : 10) * power;
        }

        protected void drawGrid(DrawContext item) {
            double step = gridStep(Math.max(item.xMax - item.xMin, item.yMax - item.yMin));
            int gray = skin % 2 == 0 ? Color.rgb(221, 221, 221) : Color.rgb(64, 64, 66);
            for (double x = Math.ceil(item.xMin / step) * step; x <= item.xMax; x += step) {
                Line line = Line.vertical(x);
                line.setColorId(gray);
                GraphDrawing.paintAny(line, item);
            }
            for (double y = Math.ceil(item.yMin / step) * step; y <= item.yMax; y += step) {
                Line line = Line.horizontal(y);
                line.setColorId(gray);
                GraphDrawing.paintAny(line, item);
            }
        }

        /**
         * Both axes in the palette's first color, with a tick at each grid step, and the axis
         * names when labels are on.
         */
        protected void drawAxes(DrawContext item) {
            Canvas canvas = item.canvas;
            Line xAxis = Line.horizontal(0);
            Line yAxis = Line.vertical(0);
            xAxis.setColor(0);
            yAxis.setColor(0);
            GraphDrawing.paintAny(xAxis, item);
            GraphDrawing.paintAny(yAxis, item);
            double step = gridStep(Math.max(item.xMax - item.xMin, item.yMax - item.yMin));
            float tick = ViewGeometry.dpToPx(3);
            float axisY = GraphDrawing.toScreenY(canvas, 0, item.yMin, item.yMax);
            float axisX = GraphDrawing.toScreenX(canvas, 0, item.xMin, item.xMax);
            if (item.yMin <= 0 && 0 <= item.yMax) {
                for (double x = Math.ceil(item.xMin / step) * step; x <= item.xMax; x += step) {
                    float sx = GraphDrawing.toScreenX(canvas, x, item.xMin, item.xMax);
                    canvas.drawLine(sx, axisY - tick, sx, axisY + tick, item.paint);
                }
            }
            if (item.xMin <= 0 && 0 <= item.xMax) {
                for (double y = Math.ceil(item.yMin / step) * step; y <= item.yMax; y += step) {
                    float sy = GraphDrawing.toScreenY(canvas, y, item.yMin, item.yMax);
                    canvas.drawLine(axisX - tick, sy, axisX + tick, sy, item.paint);
                }
            }
            if (core.graphSettings.labelsOn) {
                Text xName = Text.createAligned("x", item.xMax, 0, GTextAlign.GTextAlignRightTop, GTextAlign.GTextAlignRightTop);
                Text yName = Text.createAligned("y", 0, item.yMax, GTextAlign.GTextAlignLeftBot, GTextAlign.GTextAlignRightTop);
                xName.setColor(0);
                yName.setColor(0);
                GraphDrawing.paintAny(xName, item);
                GraphDrawing.paintAny(yName, item);
            }
        }

        /**
         * Keys typed while the graph is shown. TRACE starts (or ends) tracing; LEFT and RIGHT move
         * the trace one step, UP and DOWN go to the previous or next curve; other keys type a
         * value that Enter moves the trace to; Clear ends tracing.
         */
        public void onKey(View sender, String key) {
            if (core == null || core.graphing == null) {
                return;
            }
            if (calcView != null && calcView.getParent() != null && calcView.getVisibility() == View.VISIBLE) {
                if (key.equals("Enter")) {
                    calculateCALC();
                }
                return;
            }
            if (key.equals("Zoom In") || key.equals("Zoom Out") || key.equals("ZStandard")) {
                zoom(key);
            } else if (key.equals("TRACE")) {
                if (tracing) {
                    endTrace();
                } else {
                    startTrace();
                }
            } else if (!tracing) {
                return;
            } else if (key.equals("LEFT") || key.equals("RIGHT")) {
                traceEntry.setLength(0);
                moveTrace(traceValue + (key.equals("LEFT") ? -traceStep() : traceStep()));
            } else if (key.equals("UP") || key.equals("DOWN")) {
                traceEntry.setLength(0);
                ArrayList<CoreEquation> curves = traceableObjects();
                int index = curves.indexOf(traceObject);
                if (curves.size() > 0) {
                    index = (index + (key.equals("DOWN") ? 1 : curves.size() - 1)) % curves.size();
                    traceObject = curves.get(index);
                    moveTrace(traceValue);
                }
            } else if (key.equals("Enter")) {
                if (traceEntry.length() > 0) {
                    String text = traceEntry.toString();
                    traceEntry.setLength(0);
                    CObject.ParseResult pr = core.createObjectFrom(new CObject.ExpressionEditor(text), null);
                    CObject.ErrorValue value = pr.getErrorInfo().condition == ErrorCondition.TI_SUCCESS
                            ? core.evaluate(pr, CalculationCoreBase.FlagState.create())
                            : new CObject.ErrorValue(pr.getErrorInfo().condition);
                    if (value.condition == ErrorCondition.TI_SUCCESS && value.getValue() != null && value.getValue().isReal()) {
                        moveTrace(value.getValue().Number.doubleValue());
                    } else {
                        showTraceInfo();
                        if (errorListener != null) {
                            errorListener.onError(this, value);
                        }
                    }
                }
            } else if (key.equals("Clear")) {
                endTrace();
            } else if (key.equals("DEL")) {
                if (traceEntry.length() > 0) {
                    traceEntry.setLength(traceEntry.length() - 1);
                }
                showTraceInfo();
            } else {
                traceEntry.append(key.equals("(-)") ? "-" : key);
                showTraceInfo();
            }
            invalidate();
        }

        /**
         * ZStandard sets the window to -10..10 on both axes; Zoom In and Zoom Out scale it by 4
         * about its centre (TI-84's default zoom factors).
         */
        protected void zoom(String key) {
            GraphingCore graphing = core.graphing;
            if (key.equals("ZStandard")) {
                graphing.setRange(-10, 10, -10, 10, null, null, null, null);
            } else {
                double factor = key.equals("Zoom In") ? 0.25 : 4;
                double cx = (graphing.xMin + graphing.xMax) * 0.5;
                double cy = (graphing.yMin + graphing.yMax) * 0.5;
                double hx = (graphing.xMax - graphing.xMin) * 0.5 * factor;
                double hy = (graphing.yMax - graphing.yMin) * 0.5 * factor;
                graphing.setRange(cx - hx, cx + hx, cy - hy, cy + hy, null, null, null, null);
            }
            if (tracing) {
                moveTrace(traceValue);
            }
            setNeedCalculation(true);
        }

        /**
         * Shows curve in the CALC panel (its name in its colour) and clears the old results.
         */
        protected void showCALCFunction(CoreEquation curve) {
            calcObject = curve;
            calcView.setFunction(curve.label != null ? curve.label : "", colorOf(curve), curve);
            clearCALCResults(calcView.valTable);
            clearCALCResults(calcView.integralTable);
        }

        protected void clearCALCResults(MathTableView results) {
            for (int i = 0; i < results.getRecordCount(); i++) {
                if (!results.getRecord(i).Editable) {
                    results.getRecord(i).Result = null;
                    results.getRecord(i).MathString = new MathExpression("");
                }
            }
            results.refreshAdapter();
        }

        /**
         * The CALC panel's back and next keys: the previous or next curve.
         */
        protected void stepCALCFunction(int direction) {
            ArrayList<CoreEquation> curves = traceableObjects();
            if (calcView == null || curves.size() <= 0) {
                return;
            }
            int index = Math.max(curves.indexOf(calcObject), 0);
            showCALCFunction(curves.get((index + direction + curves.size()) % curves.size()));
        }

        /**
         * Enter in the CALC panel: in value mode Y and dy/dx at the entered X (T, θ or n for the
         * other curves; GraphingCore.evaluateAt), in integral mode ∫dx between the entered bounds
         * (GraphingCore.integrate). Each result goes into the row of the same label.
         */
        protected void calculateCALC() {
            if (calcObject == null) {
                return;
            }
            GraphingCore graphing = core.graphing;
            boolean integral = calcView.getCalcMode() == GraphCALCMode.GraphCALCModeIntg;
            MathTableView results = integral ? calcView.integralTable : calcView.valTable;
            clearCALCResults(results);
            CObject.ErrorValue first = evaluateEntry(results.getRecord(0));
            CObject.ErrorValue second = integral ? evaluateEntry(results.getRecord(1)) : first;
            MutableInt error = new MutableInt(ErrorCondition.TI_SUCCESS.getCode());
            ArrayList pairs = null;
            if (first.condition != ErrorCondition.TI_SUCCESS || second.condition != ErrorCondition.TI_SUCCESS) {
                error.value = (first.condition != ErrorCondition.TI_SUCCESS ? first : second).condition.getCode();
            } else if (integral) {
                pairs = graphing.integrate(calcObject, first.getValue().Number.doubleValue(),
                        second.getValue().Number.doubleValue(), 1e-5, error);
            } else {
                pairs = graphing.evaluateAt(calcObject, first.getValue().Number.doubleValue(), error);
            }
            if (error.value != ErrorCondition.TI_SUCCESS.getCode() || pairs == null) {
                CObject.ErrorValue failure = new CObject.ErrorValue(error.value != ErrorCondition.TI_SUCCESS.getCode()
                        ? ErrorCondition.fromCode(error.value) : ErrorCondition.TI_ERROR_UNDEFINED);
                failure.message = failure.hint = CalculationCoreBase.errorMessage(failure.condition);
                results.getRecord(results.getRecordCount() - 1).Result = failure;
            }
            for (int i = 0; pairs != null && i < pairs.size(); i++) {
                ArrayList pair = (ArrayList) pairs.get(i);
                for (int row = 0; row < results.getRecordCount(); row++) {
                    MathTableView.MathCellRecord record = results.getRecord(row);
                    if (!record.Editable && pair.get(0).equals(record.Header) && pair.get(1) instanceof MCObject) {
                        record.Result = new CObject.ErrorValue((MCObject) pair.get(1), false);
                    }
                }
            }
            results.refreshAdapter();
        }

        /**
         * The value typed in a CALC row, evaluated by the core; a non-real value is a data type
         * error.
         */
        protected CObject.ErrorValue evaluateEntry(MathTableView.MathCellRecord record) {
            String text = record.MathString != null ? record.MathString.getSourceText() : null;
            if (text == null || text.trim().length() <= 0) {
                return new CObject.ErrorValue(ErrorCondition.TI_ERROR_SYNTAX);
            }
            CObject.ParseResult pr = core.createObjectFrom(new CObject.ExpressionEditor(text), null);
            CObject.ErrorValue value = pr.getErrorInfo().condition == ErrorCondition.TI_SUCCESS
                    ? core.evaluate(pr, CalculationCoreBase.FlagState.create())
                    : new CObject.ErrorValue(pr.getErrorInfo().condition);
            if (value.condition == ErrorCondition.TI_SUCCESS && (value.getValue() == null || !value.getValue().isReal())) {
                return new CObject.ErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            return value;
        }

        /**
         * While tracing, a touch moves the trace of a function to the touched x (y for a function
         * of y); otherwise a tap shows the point nearest to it (showPointAt).
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (tracing && core != null && traceObject instanceof InequalityFunction && getWidth() > 0 && getHeight() > 0) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    traceEntry.setLength(0);
                    if (((InequalityFunction) traceObject).isFilled()) {
                        moveTrace(windowY(event.getY()));
                    } else {
                        moveTrace(windowX(event.getX()));
                    }
                    invalidate();
                }
                return true;
            }
            if (!tracing && core != null && getWidth() > 0 && getHeight() > 0) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    showPointAt(event.getX(), event.getY());
                }
                return true;
            }
            return super.onTouchEvent(event);
        }

        /** The window x and y at a pixel of this view. */
        protected double windowX(float px) {
            return core.graphing.xMin + px / getWidth() * (core.graphing.xMax - core.graphing.xMin);
        }

        protected double windowY(float py) {
            return core.graphing.yMax - py / getHeight() * (core.graphing.yMax - core.graphing.yMin);
        }

        /** The window's range per pixel, the scale GraphingCore's trace searches take. */
        protected GraphingFoundation.Coordinate windowScale() {
            GraphingFoundation.Coordinate scale = new GraphingFoundation.Coordinate();
            scale.scaleX = core.graphing.getXRange();
            scale.scaleY = core.graphing.getYRange();
            return scale;
        }

        /**
         * Shows the point GraphingCore finds nearest to a tap at (px, py) over every curve and
         * drawing (traceIntersections): an extremum, a crossing, a conic's vertex. A tap with none
         * near hides the readout.
         */
        protected void showPointAt(float px, float py) {
            ArrayList found = core.graphing.traceIntersections(windowX(px), windowY(py), windowScale(), null,
                    GraphingCore.GCoreTraceMode.GCoreTraceAll);
            tapPoint = found.size() > 0 ? (PointIndicator) found.get(0) : null;
            if (tapPoint != null) {
                String label = tapPoint.owner != null ? tapPoint.owner.label : null;
                String other = tapPoint.other != null ? tapPoint.other.label : null;
                if (infoLabel != null) {
                    infoLabel.setText(GraphingFoundation.indicatorLabel(tapPoint.type, label, other));
                }
                if (infoText != null) {
                    infoText.setText("X=" + formatValue(tapPoint.x) + "  Y=" + formatValue(tapPoint.y));
                }
            }
            if (infoBar != null) {
                infoBar.setVisibility(tapPoint != null ? View.VISIBLE : View.GONE);
            }
            invalidate();
        }

        /**
         * The curves that can be traced, in the core's order.
         */
        protected ArrayList<CoreEquation> traceableObjects() {
            ArrayList<CoreEquation> curves = new ArrayList<>();
            for (GraphObject object : core.graphing.getObjects()) {
                if (object instanceof CoreEquation && !object.disabled && !((CoreEquation) object).isEmpty()) {
                    curves.add((CoreEquation) object);
                }
            }
            return curves;
        }

        /**
         * Starts on the first curve: a function in the middle of the window, a parametric, polar
         * or sequence curve at the start of its range.
         */
        public void startTrace() {
            ArrayList<CoreEquation> curves = traceableObjects();
            if (curves.size() <= 0) {
                return;
            }
            GraphingCore graphing = core.graphing;
            tracing = true;
            tapPoint = null;
            traceEntry.setLength(0);
            traceObject = curves.contains(traceObject) ? traceObject : curves.get(0);
            double start;
            if (traceObject instanceof ParametricFunction) {
                start = graphing.thetaMin;
            } else if (traceObject instanceof PolarFunction) {
                start = graphing.polarMin;
            } else if (traceObject instanceof SequenceFunction) {
                start = graphing.seqMin;
            } else if (((InequalityFunction) traceObject).isFilled()) {
                start = (graphing.yMin + graphing.yMax) * 0.5;
            } else {
                start = (graphing.xMin + graphing.xMax) * 0.5;
            }
            if (infoBar != null) {
                infoBar.setVisibility(View.VISIBLE);
            }
            moveTrace(start);
        }

        protected void endTrace() {
            tracing = false;
            tracePoint = null;
            traceEntry.setLength(0);
            if (infoBar != null) {
                infoBar.setVisibility(View.GONE);
            }
        }

        /**
         * One dp of the window for functions; Tstep, θstep or PlotStep for the other curves.
         */
        protected double traceStep() {
            GraphingCore graphing = core.graphing;
            if (traceObject instanceof ParametricFunction) {
                return graphing.thetaStep;
            } else if (traceObject instanceof PolarFunction) {
                return graphing.degToRad;
            } else if (traceObject instanceof SequenceFunction) {
                return graphing.seqStep;
            } else if (traceObject instanceof InequalityFunction && ((InequalityFunction) traceObject).isFilled()) {
                return graphing.getYRange() * ViewGeometry.dpToPx(1);
            }
            return graphing.getXRange() * ViewGeometry.dpToPx(1);
        }

        /**
         * Puts the trace at value. Functions and sequences are traced through
         * GraphingCore.tracePoints; a function snaps to an extremum or crossing
         * (traceIntersections) within half a step. Parametric and polar curves are evaluated at
         * their parameter (evaluateAt).
         */
        protected void moveTrace(double value) {
            GraphingCore graphing = core.graphing;
            double step = traceStep();
            // Steps add up to rounding noise around zero.
            if (Math.abs(value) < Math.abs(step) * 1e-6) {
                value = 0;
            }
            traceValue = value;
            GraphingFoundation.Coordinate scale = windowScale();
            PointIndicator point = null;
            if (traceObject instanceof ParametricFunction || traceObject instanceof PolarFunction) {
                double x = Double.NaN;
                double y = Double.NaN;
                MutableInt error = new MutableInt(0);
                ArrayList pairs = graphing.evaluateAt(traceObject, value, error);
                for (int i = 0; pairs != null && i < pairs.size(); i++) {
                    ArrayList pair = (ArrayList) pairs.get(i);
                    MCObject result = pair.get(1) instanceof MCObject ? (MCObject) pair.get(1) : null;
                    if (result == null || !result.isReal()) {
                        continue;
                    }
                    if ("X=".equals(pair.get(0))) {
                        x = result.Number.doubleValue();
                    } else if ("Y=".equals(pair.get(0))) {
                        y = result.Number.doubleValue();
                    }
                }
                point = PointIndicator.createPoint(traceObject, x, y);
            } else {
                boolean byY = traceObject instanceof InequalityFunction && ((InequalityFunction) traceObject).isFilled();
                double x = byY ? (graphing.xMin + graphing.xMax) * 0.5 : value;
                double y = byY ? value : (graphing.yMin + graphing.yMax) * 0.5;
                for (Object found : graphing.tracePoints(x, y, scale)) {
                    if (((PointIndicator) found).owner == traceObject) {
                        point = (PointIndicator) found;
                        break;
                    }
                }
                if (point == null) {
                    point = PointIndicator.createPoint(traceObject, byY ? Double.NaN : x, byY ? y : Double.NaN);
                } else if (traceObject instanceof InequalityFunction) {
                    for (Object found : graphing.traceIntersections(point.x, point.y, scale, traceObject, GraphingCore.GCoreTraceMode.GCoreTraceSelected)) {
                        PointIndicator special = (PointIndicator) found;
                        if ((special.owner == traceObject || special.other == traceObject)
                                && Math.abs((byY ? special.y : special.x) - value) <= Math.abs(step) * 0.5) {
                            point = special;
                            break;
                        }
                    }
                }
            }
            point.parameter = value;
            tracePoint = point;
            showTraceInfo();
        }

        /**
         * LbInfo: the curve's name, or the point's kind (GraphingFoundation.indicatorLabel);
         * TxtInfo: the coordinates (R and θ with PolarGC), after the parameter for parametric,
         * polar and sequence curves, or the value being typed.
         */
        protected void showTraceInfo() {
            if (traceObject == null) {
                return;
            }
            String name = traceObject.label != null ? traceObject.label : "";
            String title = name;
            if (tracePoint != null && tracePoint.type != GPointIndicatorType.GPointIndicatorNormal) {
                GraphObject other = tracePoint.owner != traceObject ? tracePoint.owner : tracePoint.other;
                title = GraphingFoundation.indicatorLabel(tracePoint.type, name, other != null ? other.label : null);
            }
            String parameter = traceObject instanceof ParametricFunction ? "T"
                    : traceObject instanceof PolarFunction ? "\u03b8"
                    : traceObject instanceof SequenceFunction ? "n"
                    : ((InequalityFunction) traceObject).isFilled() ? "Y" : "X";
            String text;
            if (traceEntry.length() > 0) {
                text = parameter + "=" + traceEntry;
            } else if (tracePoint == null) {
                text = "";
            } else {
                double x = tracePoint.x;
                double y = tracePoint.y;
                if (core.graphSettings.polarGC) {
                    double angle = Math.atan2(y, x);
                    if (core.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG) {
                        angle = Math.toDegrees(angle);
                    }
                    text = "R=" + formatValue(Math.sqrt(x * x + y * y)) + "  \u03b8=" + formatValue(angle);
                } else {
                    text = "X=" + formatValue(x) + "  Y=" + formatValue(y);
                }
                if (!(traceObject instanceof InequalityFunction)) {
                    text = parameter + "=" + formatValue(traceValue) + "  " + text;
                }
            }
            if (infoLabel != null) {
                infoLabel.setText(title);
            }
            if (infoText != null) {
                infoText.setText(text);
            }
        }

        /**
         * Seven significant digits; an undefined value shows as nothing.
         */
        protected static String formatValue(double value) {
            if (Double.isNaN(value)) {
                return "";
            }
            return MCObject.formatNumber(value + 0.0, 7);
        }

        public void setNeedCalculation(boolean value) {
            needCalculation = value;
            if (value) {
                invalidate();
            }
        }

        /**
         * The standard graph colors for a skin parity (0 light, 1 dark); the list is cleared
         * first. Entry 0 is the axes' color, entries 1 to 10 are the default colors of Y₁ to Y₀
         * (the objects' color index), lighter on the dark skin.
         */
        public static void fillPalette(ArrayList<Integer> palette, int skin) {
            palette.clear();
            int[] colors = skin % 2 == 0 ? new int[]{
                    Color.BLACK, Color.rgb(0, 70, 255), Color.rgb(225, 0, 0), Color.rgb(0, 155, 0),
                    Color.rgb(200, 0, 200), Color.rgb(255, 135, 0), Color.rgb(140, 80, 20),
                    Color.rgb(0, 0, 128), Color.rgb(0, 150, 150), Color.rgb(110, 110, 110),
                    Color.rgb(200, 160, 0)
            } : new int[]{
                    Color.WHITE, Color.rgb(80, 140, 255), Color.rgb(255, 80, 80), Color.rgb(60, 220, 60),
                    Color.rgb(255, 90, 255), Color.rgb(255, 170, 40), Color.rgb(205, 145, 85),
                    Color.rgb(130, 130, 255), Color.rgb(0, 220, 220), Color.rgb(180, 180, 180),
                    Color.rgb(255, 220, 0)
            };
            for (int color : colors) {
                palette.add(color);
            }
        }
    }
}
