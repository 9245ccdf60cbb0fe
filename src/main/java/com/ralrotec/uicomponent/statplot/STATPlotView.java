/*
 * Settings panel for six statistics plots. Each plot's X and Y tabs, line and dot tabs and color
 * button go into parallel lists by plot number, and that number also selects its HashMap in
 * plotSettings. setProperties turns the maps into tab selections and button colors, and
 * saveTabSelections writes the tab choices back. A single color palette is detached at inflate,
 * placed under the pressed color button, and writes ColorID through applyColor. setStdColors has
 * to run before setProperties, or the button colors are skipped.
 */
package com.ralrotec.uicomponent.statplot;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Constraints;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.core.ViewGeometry;

import com.ralrotec.calculatorfree.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class STATPlotView extends ConstraintLayout {

    public ArrayList<STATPlotItem> plotItems;
    public ArrayList<TabLayout> xTabs;
    public  ArrayList<TabLayout> yTabs;
    public  ArrayList<TabLayout> lineTabs;
    public  ArrayList<TabLayout> dotTabs;
    public  ViewGroup colorPalette;
    public  ArrayList<Button> colorButtons;
    ArrayList<Integer> stdColors;
    /**
     * Plot index whose palette is open; set to -1 when the palette is toggled closed.
     */
    int selectedButton;
    /**
     * One map per plot. Absent LXIndex, LYIndex, LineType, DotType or ColorID keys mean the
     * default choice.
     */
    ArrayList<HashMap> plotSettings;
    /**
     * Only 0 changes colors and icons in setSkinID and applyTabStyle; other values keep the
     * layout's own styling.
     */
    int skinId= 1;

    public STATPlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Channels given in 0..1 are scaled to 0..255 and truncated, so 0.5 gives 127; Color.argb
     * takes alpha first.
     */
    public static int rgbaColor(double r, double g, double b, double a) {
        return Color.argb((int)(a*255),(int)(r*255),(int)(g*255),(int)(b*255));

    }
    public static int grayColor (double g, double a) {
        return Color.argb((int)(a*255),(int)(g*255),(int)(g*255),(int)(g*255));

    }

    // Shows the color palette under the pressed button, or hides it if it is already shown there
    public void toggleColorPalette (Button sender){
        ViewGroup parent = (ViewGroup) sender.getParent();
        // The palette lives in the button's own parent, so pressing the same plot's button again
        // finds it there and closes it.
        if (colorPalette.getParent() == parent) {
            ViewGeometry.removeFromParent(colorPalette);
            selectedButton =-1;
        }
        else {
            ViewGeometry.removeFromParent(colorPalette);
            parent.addView(colorPalette);
            if (this.getBackground() instanceof ColorDrawable)
                colorPalette.setBackgroundColor(((ColorDrawable) this.getBackground()).getColor());

            // Zero size lets the constraints span the parent's width, from its top down to the
            // bottom of the TabListY view.
            ConstraintLayout.LayoutParams layout = new Constraints.LayoutParams(
                    0,
                    0);

            layout.leftToLeft = parent.getId();
            layout.rightToRight = parent.getId();
            layout.topToTop = parent.getId();
            layout.bottomToBottom = R.id.TabListY;
            colorPalette.setLayoutParams(layout);
            // Tells applyColor which plot's map to change; indexOf gives -1 for a button not in
            // the list.
            selectedButton = colorButtons.indexOf(sender);

        }
    }

    public void applyColor(Button sender) {

        // Returns when the palette is closed (-1) or the plot has no settings map.
        if (selectedButton<0 || selectedButton>= this.plotSettings.size()) return;

        // Palette cells carry their color index as a decimal string tag, e.g. tag "3" stores
        // ColorID 3 and paints the button with stdColors[3].
        int colorIndex = Integer.parseInt((String)(sender.getTag()));
        this.plotSettings.get(selectedButton).put("ColorID",colorIndex);

        if (selectedButton>=0 && selectedButton< this.colorButtons.size() && colorIndex< stdColors.size()) {
            Button colorB = colorButtons.get(selectedButton);
            colorB.setBackgroundColor(this.stdColors.get(colorIndex));
        }

        // Closing the palette here does not reset selectedButton.
        ViewGeometry.removeFromParent(this.colorPalette);
    }


    public void applyTabStyle(ArrayList<TabLayout> tabs) {

        if (skinId==0) {
            for (TabLayout tab : tabs) {
                tab.setTabTextColors(grayColor(0x5f/255.0, 1.0),rgbaColor(0x68/255.0,0xB4/255.0,0xfa/255.0,1.0));
                tab.setSelectedTabIndicatorColor(grayColor(215/255.0, 1.0));
            }
            return;
        }
    }

    /**
     * Ignores out-of-range indexes, leaving the current selection unchanged.
     */
    void selectTab(TabLayout tab, int index) {
        if (tab == null) return;
        if (index >= 0 && index < tab.getTabCount())
            tab.getTabAt(index).select();
    }

    /**
     * Each loop stops at the shorter of its tab list and plotSettings. X and Y store the position
     * plus one, and positions 6 and up remove the key: the third tab stores 3, the seventh removes
     * it. Line and dot store the position itself, and the first tab removes the key.
     */
    public void saveTabSelections() {

        for (int index= 0; index<xTabs.size()&& index< plotSettings.size();index++) {
            TabLayout tab = xTabs.get(index);
            HashMap settings = plotSettings.get(index);
            if (tab.getSelectedTabPosition()>=6)
                settings.remove("LXIndex");
            else settings.put("LXIndex",Integer.valueOf(tab.getSelectedTabPosition()+1));

        }

        for (int index= 0; index<yTabs.size()&&index< plotSettings.size();index++) {
            TabLayout tab = yTabs.get(index);
            HashMap settings = plotSettings.get(index);
            if (tab.getSelectedTabPosition()>=6)
                settings.remove("LYIndex");
            else settings.put("LYIndex",Integer.valueOf(tab.getSelectedTabPosition()+1));

        }
        for (int index= 0; index<lineTabs.size()&&index< plotSettings.size();index++) {
            TabLayout tab = lineTabs.get(index);
            HashMap settings = plotSettings.get(index);
            if (tab.getSelectedTabPosition()==0)
                settings.remove("LineType");
            else settings.put("LineType",Integer.valueOf(tab.getSelectedTabPosition()));

        }
        for (int index= 0; index<dotTabs.size()&&index< plotSettings.size();index++) {
            TabLayout tab = dotTabs.get(index);
            HashMap settings = plotSettings.get(index);
            if (tab.getSelectedTabPosition()==0)
                settings.remove("DotType");
            else settings.put("DotType",Integer.valueOf(tab.getSelectedTabPosition()));

        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The lists are filled only here, so methods that walk them need inflation to be finished.
        plotItems = new ArrayList<>();
        xTabs = new ArrayList<>();
        yTabs = new ArrayList<>();
        lineTabs = new ArrayList<>();
        dotTabs = new ArrayList<>();
        colorButtons = new ArrayList<>();
        colorPalette = findViewById(R.id.ColorView);
        // Detached so it shows only when toggleColorPalette adds it under a button.
        ViewGeometry.removeFromParent(colorPalette);
        // The order of these lookups fixes the plot index shared by the lists and plotSettings.
        plotItems.add((STATPlotItem)findViewById(R.id.ViewPlot1));
        plotItems.add((STATPlotItem)findViewById(R.id.ViewPlot2));
        plotItems.add((STATPlotItem)findViewById(R.id.ViewPlot3));
        plotItems.add((STATPlotItem)findViewById(R.id.ViewPlot4));
        plotItems.add((STATPlotItem)findViewById(R.id.ViewPlot5));
        plotItems.add((STATPlotItem)findViewById(R.id.ViewPlot6));
        for (STATPlotItem plotItem: plotItems) {
            xTabs.add(plotItem.tabX);
            yTabs.add(plotItem.tabY);

            lineTabs.add(plotItem.lineTabs);
            dotTabs.add(plotItem.dotTabs);
            colorButtons.add(plotItem.colorButton);

            plotItem.colorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleColorPalette(view instanceof Button?(Button)view:null);
                }
            });


        }
        // Comes after the lists are filled, since setSkinID walks the tab lists.
        setSkinID(1);
    }

    public void setProperties (ArrayList<HashMap> properties) {
        // Uses the same lock as setStdColors, so stdColors and plotSettings aren't changed
        // mid-update.
        synchronized(this) {
            // Keeps the caller's list itself, so saveTabSelections and applyColor later edit the
            // caller's maps.
            plotSettings = properties;
            for (int index = 0; index < xTabs.size() && index < properties.size(); index++) {
                TabLayout tab = xTabs.get(index);
                // Stored values are one-based, so LXIndex 2 selects position 1; a missing or
                // non-number value selects the last tab.
                Object param = properties.get(index).get("LXIndex");
                if (param != null && param instanceof Number) {
                    Number num = (Number) param;
                    if (num.intValue() <= tab.getTabCount())
                        selectTab(tab, num.intValue() - 1);
                } else selectTab(tab, tab.getTabCount() - 1);
            }

            for (int index = 0; index < yTabs.size() && index < plotSettings.size(); index++) {
                TabLayout tab = yTabs.get(index);
                Object param = properties.get(index).get("LYIndex");
                if (param != null && param instanceof Number) {
                    Number num = (Number) param;
                    if (num.intValue() < tab.getTabCount())
                        selectTab(tab, num.intValue() - 1);
                } else selectTab(tab, tab.getTabCount() - 1);

            }

            for (int index = 0; index < lineTabs.size() && index < plotSettings.size(); index++) {
                TabLayout tab = lineTabs.get(index);
                // Line and dot types are positions; a missing value selects the first tab.
                Object param = properties.get(index).get("LineType");
                if (param != null && param instanceof Number) {
                    Number num = (Number) param;
                    if (num.intValue() < tab.getTabCount())
                        selectTab(tab, num.intValue());
                } else selectTab(tab, 0);

            }

            for (int index = 0; index < dotTabs.size() && index < plotSettings.size(); index++) {
                TabLayout tab = dotTabs.get(index);
                Object param = properties.get(index).get("DotType");
                if (param != null && param instanceof Number) {
                    Number num = (Number) param;
                    if (num.intValue() < tab.getTabCount())
                        selectTab(tab, num.intValue());
                } else selectTab(tab, 0);

            }

            for (int index = 0; index < colorButtons.size() && stdColors != null && index < plotSettings.size(); index++) {
                Button colorB = colorButtons.get(index);
                Object param = properties.get(index).get("ColorID");

                // Plot i defaults to stdColors[i + 1], e.g. plot 0 takes entry 1; a ColorID in
                // range then replaces it.
                if (index + 1 < this.stdColors.size())
                    colorB.setBackgroundColor(this.stdColors.get(index + 1));
                if (param != null && param instanceof Number) {
                    Number num = (Number) param;
                    if (num.intValue() < this.stdColors.size())
                        colorB.setBackgroundColor(this.stdColors.get(num.intValue()));

                }
            }

        }
    }

    public void setSkinID(int skinID) {
        skinId=skinID;

        // setup colors..

        if (skinID==0) {
            setBackgroundColor(rgbaColor(0xF8/255.0, 0xF8/255.0,0xF8/255.0, 1.0));
            for (STATPlotItem plotItem:plotItems) {
                plotItem.xLabel.setTextColor(rgbaColor(0x51/255.0,0x4f/255.0,0x4d/255.0,1.0));
                plotItem.yLabel.setTextColor(rgbaColor(0x51/255.0, 0x4f/255.0, 0x4d/255.0, 1.0));
            }
        }

        for (TabLayout tab : lineTabs) {
            if (skinId == 0) {
                // Skin 0 sets icons on the first four line tabs, so each line tab list needs at
                // least four tabs.
                TabLayout.Tab theTab = tab.getTabAt(0);
                theTab.setIcon(R.mipmap.stat_plot_dot_0);
                theTab = tab.getTabAt(1);
                theTab.setIcon(R.mipmap.stat_plot_line_0);
                theTab = tab.getTabAt(2);
                theTab.setIcon(R.mipmap.stat_plot_dotline_0);
                theTab = tab.getTabAt(3);
                theTab.setIcon(R.mipmap.stat_plot_bar_0);

            }

            if (skinId==0)
                tab.setSelectedTabIndicatorColor(rgbaColor(0x68/255.0, 0xB4/255.0,0xfa/255.0, 1.0));

        }

        // Line tabs are left out because their indicator color is set in the loop above.
        applyTabStyle(xTabs);
        applyTabStyle(yTabs);
        applyTabStyle(dotTabs);
    }

    public void setStdColors(ArrayList<Integer>colors) {

        synchronized(this) {
            stdColors = colors;

            for (int index = 0; index < stdColors.size()&&colorPalette != null; index++) {
                // Finds each cell by its index written as a US-locale decimal tag, e.g. "0";
                // indexes without a matching cell are skipped.
                View c = colorPalette.findViewWithTag(String.format(Locale.US,"%d",index));
                if (c!=null) {

                    c.setBackgroundColor(stdColors.get(index));
                    // Cells get their click handler only here, so the palette does nothing until
                    // colors are supplied.
                    c.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            applyColor(view instanceof Button?(Button)view:null);
                        }
                    });
                }
            }
        }
    }
}
