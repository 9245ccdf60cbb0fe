package com.ralrotec.graphingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralrotec.calculationcore.CalculationEvaluator;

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
        }
        if (calcView != null && setupListener != null && !calcViewReady) {
            calcViewReady = true;
            setupListener.onSetup(calcView);
        }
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
     * The plotting surface. It samples the core's graph objects and paints them through
     * GraphDrawing (not written yet: see onKey and onDraw).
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

        public RenderingView(Context context, AttributeSet attrs) {
            super(context, attrs);
            regressionView = new RegressionView(context, null);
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
                table = new MainTableView(getContext(), null);
            }
        }

        public void reloadData() {
            setNeedCalculation(true);
            if (table != null) {
                table.invalidate();
            }
        }

        public void cancelCalc() {
            calculating = false;
        }

        public boolean isAnimating() {
            return animating;
        }

        /**
         * Keys typed while the graph is shown (trace and cursor moves).
         * TODO(graph job): move/trace through GraphingCore.
         */
        public void onKey(View sender, String key) {
        }

        public void setNeedCalculation(boolean value) {
            needCalculation = value;
            if (value) {
                invalidate();
            }
        }

        /**
         * The standard graph colors for a skin parity (0 light, 1 dark); the list is cleared
         * first. TODO(graph job): the palette values.
         */
        public static void fillPalette(ArrayList<Integer> palette, int skin) {
            palette.clear();
        }
    }
}
