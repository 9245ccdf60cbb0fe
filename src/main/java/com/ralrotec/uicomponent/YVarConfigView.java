/*
 * A ConstraintLayout panel that edits the drawing settings of one entry by reading and writing a
 * shared HashMap of properties. The caller sets fxType, properties, the default color index and
 * the standard colors; the first three setters schedule refreshSelection on a Handler, which shows
 * the tab row matching fxType and selects tabs and the header color from the map. Color button
 * clicks write ColorID straight into the map, and when the view leaves the window notifyChanged
 * copies the tab selections back into the same map and hands it to the listener. Keys equal to
 * their defaults are removed rather than stored, so an empty map means every setting is default.
 */
package com.ralrotec.uicomponent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrotec.calculatorfree.R;

import java.util.ArrayList;
import java.util.HashMap;

public class YVarConfigView extends ConstraintLayout {

    /**
     * Receives the view and its property map after notifyChanged, or null in place of the map when
     * every key was removed as a default.
     */
    public static interface PropertiesListener {
        void onPropertiesChanged(YVarConfigView view, HashMap properties);
    }

    /**
     * Same packing as ColorPalette.rgbaColor: fractions times 255, truncated.
     */
    public static int makeColor(double red, double green, double blue, double alpha) {
        return Color.argb((int)(255*alpha), (int)(255*red), (int)(255*green), (int)(255*blue));
    }

    public TextView headerLabel;
    public TabLayout lineTabs;
    public TabLayout onOffTabs;
    public TabLayout lineWidthTabs;
    public View colorsView;
    /**
     * Created by ensureHandler with the no-argument constructor, which binds it to the Looper of
     * the thread making the first setter call, so that thread needs a Looper.
     */
    Handler handler = null;
    Runnable updateTask = null;

    public int counter;
    public String altText;
    public String labelText;
    public ViewGroup buttonRow1;
    public ViewGroup buttonRow2;
    public TabLayout signTabs;
    public int pendingIndex, lastIndex;
    protected String fxType;
    /**
     * Held by reference and changed in place by onColorClicked and notifyChanged, so the caller's
     * own map reflects edits as soon as they happen.
     */
    protected HashMap properties;

    /**
     * defIndex is the color index stored as no ColorID key at all; skinId 0 turns on the built-in
     * tab styling.
     */
    protected int defIndex, skinId;
    protected ArrayList<Integer> stdColors;

    public TextView closeButton;

    /**
     * Detaching, including via onCloseClicked, is what writes tab state back and notifies the
     * listener, so fxType and properties must be set before the view can leave the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        notifyChanged();
    }

    /**
     * Gives each direct child of a color row the same click handler; a null group, as findViewById
     * returns for an absent id, is skipped, and a child that throws does not stop the loop.
     */
    public void bindClickListeners(ViewGroup group) {

        if (group == null) {
            return;
        }

        for (int i=0; i<group.getChildCount(); i++) {

            try {

                View view = group.getChildAt(i);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onColorClicked(view);
                    }
                });
            }
            catch (Exception e) {}
        }
    }

    /**
     * The button's tag must be a decimal string indexing the standard colors and its background a
     * ColorDrawable. The header is recolored before the tag is parsed, so a non-numeric tag still
     * recolors it but stores nothing. Example: with defIndex 4, tag "4" removes ColorID and tag
     * "2" stores 2.
     */
    public void onColorClicked(View view) {

        try {
            this.headerLabel.setTextColor(((ColorDrawable)view.getBackground()).getColor());
            int colorID = Integer.parseInt((String)view.getTag());

            if (colorID == this.defIndex) {
                this.properties.remove("ColorID");
            }
            else {
                this.properties.put("ColorID", colorID);
            }
        }
        catch (Exception e) {}
    }

    /**
     * Removes this panel, not the clicked view, from its own parent, which fires
     * onDetachedFromWindow and so notifyChanged; the guards only look at the clicked view and its
     * parent.
     */
    public void onCloseClicked(View clickedView) {

        if (clickedView == null) {
            return;
        }

        if (clickedView.getParent() == null) {
            return;
        }

        try {
            ((ViewGroup)getParent()).removeView(this);
        }
        catch (Exception e) {}
    }

    synchronized public int getDefIndex() {
        return this.defIndex;
    }

    /**
     * -1 marks both indices as unset.
     */
    void resetIndices() {
        this.lastIndex = this.pendingIndex = -1;
    }

    /**
     * Returns defaultVal when dict is null, the key is absent or the value is not a Number, whose
     * ClassCastException is caught; a Number is truncated by intValue, e.g. 2.9 gives 2.
     */
    public int getIntProperty(final Object key, final HashMap dict, final int defaultVal) {

        if (dict == null) {
            return defaultVal;
        }

        try {

            Number value = (Number) dict.get(key);

            if (value == null) {
                return defaultVal;
            }

            return value.intValue();
        }
        catch (Exception e) {}

        return defaultVal;
    }

    public static int grayColor(double gray, double alpha) {
        int grayVal = (int)(255*gray);
        return Color.argb((int)(255*alpha), grayVal, grayVal, grayVal);
    }

    /**
     * Only skin 0 is styled: unselected text is gray 0x70 (112), selected text is the blue
     * 104,180,250, and the indicator is gray 0xb4 (180) at alpha (int)127.5 = 127.
     */
    public void styleTabLayout(TabLayout tabLayout) {

        if (this.skinId != 0) {
            return;
        }

        int grayColor = grayColor((double)0x70/255, 1);
        int color = makeColor((double)104/255, (double)180/255, (double)250/255, 1);

        tabLayout.setTabTextColors(grayColor, color);

        int tint = grayColor((double)0xb4/255, 0.5);

        tabLayout.setSelectedTabIndicatorColor(tint);
    }

    /**
     * Shows the row for fxType, hides the other two, then selects tabs from properties. A null
     * fxType, or a tab index for which getTabAt returns null, ends the refresh quietly through the
     * catch.
     */
    public void refreshSelection() {

        try {
            if (this.fxType.equals("GFunc")) {
                this.signTabs.setVisibility(View.VISIBLE);
                this.onOffTabs.setVisibility(View.INVISIBLE);
                this.lineTabs.setVisibility(View.INVISIBLE);

                // Disable takes precedence: a disabled entry selects the last tab whatever its
                // drawing type.
                if (getIntProperty("Disable", this.properties, 0) != 0) {
                    this.signTabs.getTabAt(this.signTabs.getTabCount() - 1).select();
                }
                else {
                    // -10 marks a missing key and maps to drawing type 0.
                    int segIndex = getIntProperty("DrawingType", this.properties, -10);

                    if (segIndex == -10) {
                        segIndex = 0;
                    }

                    // drawing types are shown offset by 2 in the sign tabs
                    segIndex += 2;

                    // Example: DrawingType -2 selects tab 0, -1 tab 1, 0 tab 2; a shifted index
                    // outside the tab range leaves the current selection as it was.
                    if (segIndex >= 0 && segIndex < this.signTabs.getTabCount()) {
                        this.signTabs.getTabAt(segIndex).select();
                    }
                }
            }
            else if (this.fxType.equals("GPar") || this.fxType.equals("GPol")) {
                this.onOffTabs.setVisibility(View.VISIBLE);
                this.signTabs.setVisibility(View.INVISIBLE);
                this.lineTabs.setVisibility(View.INVISIBLE);
                // The Disable value is used directly as the tab index, so 0 selects the first tab
                // and 1 the second.
                int hidden = getIntProperty("Disable", this.properties, 0);
                this.onOffTabs.getTabAt(hidden).select();
            }
            else if (this.fxType.equals("GSeq")) {
                this.lineTabs.setVisibility(View.VISIBLE);
                this.onOffTabs.setVisibility(View.INVISIBLE);
                this.signTabs.setVisibility(View.INVISIBLE);

                if (getIntProperty("Disable", this.properties, 0) != 0) {
                    this.lineTabs.getTabAt(this.lineTabs.getTabCount()-1).select();
                }
                else {
                    // LineType equals the tab index with no offset; a missing key selects tab 0.
                    int segIndex = getIntProperty("LineType", this.properties, 0);

                    if (segIndex >= 0 && segIndex < this.lineTabs.getTabCount()) {
                        this.lineTabs.getTabAt(segIndex).select();
                    }
                }
            }

            // Width is on or off: any positive stored value selects tab 1, and notifyChanged
            // writes it back as 3 whatever number was stored.
            int width = getIntProperty("Width", this.properties, 0);

            if (width <= 0) {
                this.lineWidthTabs.getTabAt(0).select();
            }
            else {
                this.lineWidthTabs.getTabAt(1).select();
            }

            // A missing ColorID falls back to defIndex; an index outside stdColors keeps the
            // header's current color.
            int colorID = getIntProperty("ColorID", this.properties, this.defIndex);

            if (colorID >= 0 && colorID < this.stdColors.size()) {
                this.headerLabel.setTextColor(this.stdColors.get(colorID));
            }
        }
        catch (Exception e) {}
    }

    public PropertiesListener listener;

    /**
     * Reverses refreshSelection: reads the selected tabs for fxType and writes keys into
     * properties, dropping any that equal their default. fxType must be GFunc, GPar, GPol or GSeq
     * and properties non-null, since nothing here catches the null that follows otherwise.
     */
    public void notifyChanged() {

        TabLayout visibleTabs = null;

        if (this.fxType.equals("GFunc")) {
            visibleTabs = this.signTabs;

            // Tab 2 is drawing type 0, the default, so the key is dropped; tab 0 stores -2, tab 1
            // stores -1, tab 3 stores 1.
            if (this.signTabs.getSelectedTabPosition() == 2) {
                this.properties.remove("DrawingType");
            }
            else {
                this.properties.put("DrawingType", this.signTabs.getSelectedTabPosition()-2);
            }
        }
        else if (this.fxType.equals("GPar") || this.fxType.equals("GPol")) {
            visibleTabs = this.onOffTabs;
        }
        else if (this.fxType.equals("GSeq")) {
            visibleTabs = this.lineTabs;

            if (this.lineTabs.getSelectedTabPosition() == 0) {
                this.properties.remove("LineType");
            }
            else {
                this.properties.put("LineType", this.lineTabs.getSelectedTabPosition());
            }
        }

        // the last tab means the graph is disabled
        if (visibleTabs.getSelectedTabPosition() >= visibleTabs.getTabCount()-1) {
            this.properties.put("Disable", 1);
        }
        else {
            this.properties.remove("Disable");
        }

        // Two width states only: tab 0 removes Width, any other tab stores 3.
        if (this.lineWidthTabs.getSelectedTabPosition() == 0) {
            this.properties.remove("Width");
        }
        else {
            this.properties.put("Width", 3);
        }

        if (this.listener != null) {
            HashMap theDict = this.properties;
            // The listener gets null rather than an empty map, though the field itself keeps the
            // empty map.
            if (properties.size() <= 0)
                theDict = null;
            this.listener.onPropertiesChanged(this, theDict);
        }
    }

    /**
     * Creates the Handler and refresh Runnable once and reuses them, so removeCallbacks can find a
     * refresh posted by an earlier setter.
     */
    void ensureHandler() {

        if (handler == null) {
            handler = new Handler();
        }

        if (updateTask == null) {
            updateTask = new Runnable() {
                @Override
                public void run() {
                    refreshSelection();
                }
            };
        }
    }

    public synchronized void setDefIndex(int defIndex) {
        this.defIndex = defIndex;

        ensureHandler();
        // Cancelling the pending refresh before posting a new one 1 ms later means setting
        // defIndex, fxType and properties in a row yields a single refreshSelection once all three
        // are in place.
        handler.removeCallbacks(updateTask);
        handler.postDelayed(updateTask,1);
    }
    public synchronized void setFxType(String fxType) {

        this.fxType = fxType;

        ensureHandler();
        handler.removeCallbacks(updateTask);
        handler.postDelayed(updateTask,1);
    }

    public synchronized void setProperties(HashMap properties) {
        this.properties = properties;
        ensureHandler();
        handler.removeCallbacks(updateTask);
        handler.postDelayed(updateTask,1);
    }

    /**
     * Stores the list refreshSelection indexes for the header color and paints both button rows;
     * unlike the other setters it schedules no refresh. Call it after onFinishInflate, since
     * applyStdColors reads buttonRow without a null check.
     */
    public synchronized void setStdColors(ArrayList<Integer> colors) {

        this.stdColors = colors;

        applyStdColors(colors, this.buttonRow1);
        applyStdColors(this.stdColors, this.buttonRow2);
    }

    /**
     * Each child's tag string indexes colors, e.g. tag "3" gets colors.get(3); a child with a
     * missing, non-numeric or out-of-range tag keeps its background.
     */
    public void applyStdColors(ArrayList<Integer> colors, ViewGroup buttonRow) {

        for (int i=0; i<buttonRow.getChildCount(); i++) {

            try {

                View view = buttonRow.getChildAt(i);

                int colorID = Integer.parseInt((String)view.getTag());
                int color = colors.get(colorID);

                view.setBackgroundColor(color);
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Skin 0 also sets a light gray background of 0xF8 (248) per channel; other skins leave every
     * view as inflated.
     */
    public void setSkinID(int skinID) {

        this.skinId = skinID;

        if (skinID == 0) {
            styleTabLayout(this.lineTabs);
            styleTabLayout(this.signTabs);
            styleTabLayout(this.onOffTabs);
            styleTabLayout(this.lineWidthTabs);
            setBackgroundColor(makeColor((double)0xF8/255, (double)0xF8/255, (double)0xF8/255, 1));
        }
    }

    /**
     * Resolves child views by layout id after inflation; setters that use these fields must run
     * after this, and color rows and the close button only get handlers here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.headerLabel = (TextView)findViewById(R.id.LbHeader);
        this.closeButton = findViewById(R.id.ButClose);

        this.signTabs = (TabLayout)findViewById(R.id.SegSign);
        this.lineTabs = (TabLayout)findViewById(R.id.SegLine);
        this.onOffTabs = (TabLayout)findViewById(R.id.SegOnOff);

        this.colorsView = findViewById(R.id.ColorsView);

        this.lineWidthTabs = findViewById(R.id.SegLineWidth);

        this.buttonRow1 = findViewById(R.id.ButtonRow1);
        this.buttonRow2 = findViewById(R.id.ButtonRow2);

        bindClickListeners(this.buttonRow1);
        bindClickListeners(this.buttonRow2);

        if (this.closeButton != null) {

            this.closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseClicked(v);
                }
            });
        }
    }

    /**
     * Both indices start at -1; all other state arrives through setters.
     */
    public YVarConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetIndices();
    }
}
