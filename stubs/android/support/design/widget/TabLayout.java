/*
 * Imitates the library's TabLayout as a LinearLayout rather than a HorizontalScrollView, so its
 * tabs never scroll and split the width equally; addTab builds one label per tab and selects the
 * first tab added, and selectTab moves the selection and notifies the listeners.
 */
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the design library's android.support.design.widget.TabLayout: only the members this
 * project calls. A row of equal-width tab labels with an indicator line under the selected one;
 * TabItem children in a layout become tabs, as in the library. The layout's android:textColor,
 * when given, is the labels' colour until setTabTextColors.
 */
public class TabLayout extends LinearLayout {
    private final ArrayList<Tab> tabs = new ArrayList<Tab>();
    private final ArrayList<OnTabSelectedListener> listeners = new ArrayList<OnTabSelectedListener>();
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ColorStateList tabTextColors;
    private Tab selectedTab;
    private boolean addingTabView;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        TypedValue accent = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)) {
            indicatorPaint.setColor(accent.data);
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textColor});
        tabTextColors = a.getColorStateList(0);
        a.recycle();
    }

    /** A tab of the row. */
    public static class Tab {
        TabLayout parent;
        TextView view;
        int position = -1;
        private CharSequence text;
        private Drawable icon;

        public CharSequence getText() {
            return text;
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            if (view != null) {
                view.setText(text);
            }
            return this;
        }

        public Tab setIcon(Drawable icon) {
            this.icon = icon;
            if (view != null) {
                view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            }
            return this;
        }

        /** As in the library: the tab must already belong to a TabLayout. */
        public Tab setIcon(int resId) {
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            return setIcon(parent.getContext().getDrawable(resId));
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            // Unlike the library, where select on a tab with no parent throws
            // IllegalArgumentException, a detached tab does nothing here.
            if (parent != null) {
                parent.selectTab(this);
            }
        }

        public boolean isSelected() {
            return parent != null && parent.selectedTab == this;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public Tab newTab() {
        Tab tab = new Tab();
        tab.parent = this;
        return tab;
    }

    public void addTab(Tab tab) {
        // The library's addTab throws IllegalArgumentException for a tab made by another
        // TabLayout's newTab, but this stub just replaces the parent.
        tab.parent = this;
        tab.position = tabs.size();
        tabs.add(tab);
        final TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setAllCaps(true);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setMaxLines(2);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        label.setPadding(padding, 0, padding, 0);
        label.setMinHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics())));
        if (tabTextColors != null) {
            label.setTextColor(tabTextColors);
        }
        tab.view = label;
        tab.setText(tab.getText());
        tab.setIcon(tab.icon);
        final Tab clicked = tab;
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.select();
            }
        });
        addingTabView = true;
        super.addView(label, -1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        addingTabView = false;
        if (tabs.size() == 1) {
            tab.select();
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public int getSelectedTabPosition() {
        return selectedTab != null ? selectedTab.position : -1;
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        tabTextColors = new ColorStateList(
                new int[][] {new int[] {android.R.attr.state_selected}, new int[0]},
                new int[] {selectedColor, normalColor});
        for (Tab tab : tabs) {
            tab.view.setTextColor(tabTextColors);
        }
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void selectTab(Tab tab) {
        ArrayList<OnTabSelectedListener> current = new ArrayList<OnTabSelectedListener>(listeners);
        if (tab == selectedTab) {
            for (OnTabSelectedListener listener : current) {
                listener.onTabReselected(tab);
            }
            return;
        }
        Tab previous = selectedTab;
        selectedTab = tab;
        for (Tab each : tabs) {
            each.view.setSelected(each == tab);
        }
        invalidate();
        if (previous != null) {
            for (OnTabSelectedListener listener : current) {
                listener.onTabUnselected(previous);
            }
        }
        for (OnTabSelectedListener listener : current) {
            listener.onTabSelected(tab);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (addingTabView) {
            super.addView(child, index, params);
        } else if (child instanceof TabItem) {
            TabItem item = (TabItem) child;
            Tab tab = newTab();
            tab.setText(item.text);
            tab.setIcon(item.icon);
            addTab(tab);
        } else {
            throw new IllegalArgumentException("Only TabItem instances can be added to TabLayout");
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selectedTab != null && selectedTab.view != null) {
            View view = selectedTab.view;
            canvas.drawRect(view.getLeft(), getHeight() - indicatorHeight, view.getRight(), getHeight(), indicatorPaint);
        }
    }
}
