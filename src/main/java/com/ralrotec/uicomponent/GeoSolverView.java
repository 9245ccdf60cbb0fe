/*
 * Table editor that, after inflation, also looks up reset, graph and solve buttons, while every
 * MathEditor call is inherited unchanged from TableEditorView.
 */
package com.ralrotec.uicomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralrotec.calculatorfree.R;

public class GeoSolverView extends TableEditorView {

    public TextView resetButton;
    public TextView graphButton;
    public TextView solveButton;

    public int state;

    public Object tag;

    public GeoSolverView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Runs from the superclass constructor and does nothing.
     */
    @Override
    void initDefaults() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        resetButton = findViewById(R.id.ButReset);
        graphButton = findViewById(R.id.ButGraph);
        solveButton = findViewById(R.id.ButSolve);
    }
}
