/*
 * Holds the settings for one statistics plot. The constructor inflates stat_plot_item into this
 * frame, and onFinishInflate copies the labels, X and Y tabs, color button, and dot and line tabs
 * into public fields that STATPlotView reads.
 */
package com.ralrotec.uicomponent.statplot;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrotec.calculatorfree.R;

public class STATPlotItem extends FrameLayout {

    public TextView xLabel;
    public TextView yLabel;
    public TabLayout tabX;
    public TabLayout tabY;
    public Button colorButton;
    public TabLayout dotTabs;
    public TabLayout lineTabs;


    public STATPlotItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();

    }

    void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot set, the inflated children sit directly under this FrameLayout, where
        // the findViewById calls in onFinishInflate look for them.
        inflater.inflate(R.layout.stat_plot_item, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        xLabel = findViewById(R.id.LbX);
        yLabel = findViewById(R.id.LbY);

        tabX = findViewById(R.id.TabListX);
        tabY = findViewById(R.id.TabListY);

        colorButton = findViewById(R.id.ButColor);
        dotTabs = findViewById(R.id.TabListDot);
        lineTabs = findViewById(R.id.TabListLine);
    }
}
