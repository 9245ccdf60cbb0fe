/*
 * A container view that can restyle its own contents. applyTheme sets a light grey background,
 * then walks the children and gives one dark text color to text views and tab labels. Tab layouts
 * also get a fixed blue for the selected tab and for its indicator. Nested linear layouts are
 * walked recursively.
 */
package com.ralrotec.uicomponent.alphapad;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrotec.calculatorfree.R;

public class AlphaTabContent extends ConstraintLayout {

    public AlphaTabContent (Context context, AttributeSet attributeset) {
        super(context, attributeset);
        initialize();
    }

    void initialize() {}

    /**
     * The walk recurses only into LinearLayout children, so text views inside other view groups
     * keep their colors. The text view with id TvFreeBadge is skipped and keeps its own color.
     */
    void applyTextColors(ViewGroup layout, int color) {
        for (int a = 0;a < layout.getChildCount();a++) {
            View child = layout.getChildAt(a);
            if (child instanceof TextView) {
                TextView child_textview = (TextView)child;
                if (child_textview.getId() != R.id.TvFreeBadge)
                    child_textview.setTextColor(color);
            }
            else if (child instanceof TabLayout) {
                TabLayout child_tablayout = (android.support.design.widget.TabLayout)child;
                // The first color is for unselected tabs and the second is for the selected tab.
                child_tablayout.setTabTextColors(color, Color.parseColor("#1ca4fa"));
                child_tablayout.setSelectedTabIndicatorColor(Color.parseColor("#1ca4fa"));
            }
            else if (child instanceof LinearLayout) {
                applyTextColors((ViewGroup)child, color);
            }
        }
    }

    /**
     * The background is set here because applyTextColors only touches children, never the
     * container itself.
     */
    public void applyTheme() {
        setBackgroundColor(Color.argb(255, 249,249,249));
        applyTextColors(this, Color.argb(255, 85, 83, 81));
    }
}
