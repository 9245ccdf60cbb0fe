package com.ralrotec.graphingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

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

    public GraphingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
