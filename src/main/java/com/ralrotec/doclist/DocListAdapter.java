/*
 * Binds a list of Node objects to a ListView that has two row kinds, section headers and items.
 * Each row kind is inflated once, and its child views are cached in a holder kept as the view's
 * tag so later binds only refresh it. The constructor fixes one row height from the screen size.
 * Every getView applies the current theme colours, passes the texts through the optional shared
 * translator, and picks an icon from the node's type and map keys. Each bind ends by handing the
 * row to the NodeListView passed in, which also gets detail requests from the Leaf icon.
 */
package com.ralrotec.doclist;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DocListAdapter extends ArrayAdapter {

    /**
     * Layout inflated for item rows; section rows always use LayoutIds.section instead.
     */
    int resourceId ;
    Context context;
    /**
     * getView indexes this list directly, and also reads position + 1 to see whether a section row
     * comes next.
     */
    ArrayList<Node> nodes;
    /**
     * getView reads this on every call, so it must be set to a non-null value before the list
     * first draws, because getView calls equalsIgnoreCase on it. "white" in any letter case picks
     * the light colours, and any other value picks the dark ones.
     */
    private String theme ;
    /**
     * Receives dispatchItemAction for every bound row and showNodeDetail when a Leaf icon is
     * tapped.
     */
    NodeListView listener;
    /**
     * Pixel height given to every newly inflated row of either kind; it is set once, here in the
     * constructor.
     */
    int rowHeight;

    /**
     * The context must be an Activity, because the screen height is read through its window
     * manager; otherwise the cast throws ClassCastException.
     */
    public DocListAdapter( Context context, int resource,  ArrayList<Node> objects, NodeListView action) {
        super(context, resource, objects);
        this.context = context;
        nodes = objects;
        this.resourceId = resource;
        this.listener = action;

        // Screen height calculations to determine row height for node list
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeightInPixels = displayMetrics.heightPixels;

        // Takes 154 dp, rounded up to whole pixels, plus 2 px off the screen height; the rows
        // share what is left.
        int frameDiffMeasurement = (int) Math.ceil(displayMetrics.density * 154.0F) + 2;
        int viewHeight = screenHeightInPixels - frameDiffMeasurement;
        // Counts how many whole rows of 37 dp (rounded up) fit, then divides the space evenly
        // among them, so whole rows fill it with less than one pixel per row left over.
        int viewRows = viewHeight/(int)(Math.ceil(displayMetrics.density * 37.0F));
        // Example: density 2.0 and a 1920 px screen give 1920 - 310 = 1610 px, 1610 / 74 = 21
        // rows, and 1610 / 21 = 76 px per row.
        rowHeight =   viewHeight/viewRows;
    }

    /**
     * Hook for turning node texts into display strings; every title, subtitle and section name
     * goes through translate before it is shown.
     */
    public interface Translator{
        public String translate(String s);
    }

    /**
     * Static, so one translator serves every adapter instance; while it is null, text is shown
     * exactly as the node stores it.
     */
    public static Translator translator;

    static String translate(String s){
        return translator != null ? translator.translate(s) : s;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }
    /**
     * 36 badge symbols; an item row shows SYMBOLS[getIndex() % 36], so index 0 gives "1", 9 gives
     * "0", 10 gives "A" and 37 wraps to "2". The modulo expects a non-negative index.
     */
    static String[] SYMBOLS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Scratch reference to the params of the row just inflated; it carries nothing from one call
     * to the next.
     */
    ViewGroup.LayoutParams layoutParams;

    /**
     * Runs after the type-based icon is set and overrides its text: a DEL key wins and shows a
     * cross mark (U+274C); otherwise an EDIT or EXEC key shows an angle bracket (U+232A). Only the
     * text changes, so a Leaf row keeps its detail click listener. Any exception, such as one from
     * a null map, is swallowed and leaves the icon as it was.
     */
    void applyIconText(ItemHolder holder, Node node){
        try {
            if (node.getHashMap().get("DEL") != null) {
                holder.icon.setText("\u274C");
            } else if (node.getHashMap().get("EDIT") != null || node.getHashMap().get("EXEC") != null) {
                holder.icon.setText(" \u232A");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Section rows are type 0 and items type 1. Because getViewTypeCount returns 2, the
        // ListView only passes back a convertView of the same type, which is what makes the holder
        // casts in getView valid.
        return nodes.get(position).isSectionNode() ?  0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The theme is read once per call, so every colour branch below uses the same value.
        final String THEME_VALUE = getTheme();
        final Node node = nodes.get(position);

        if (getItemViewType(position) == 0) {
            SectionHolder viewHolder;
            // A new row is inflated without attaching it, given rowHeight, and has its views
            // cached in a holder stored as the tag. A recycled row skips all of that and only gets
            // new colours and text.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutIds.section,parent,false);
                viewHolder = new SectionHolder();
                viewHolder.sectionName = (TextView) convertView.findViewById(ViewIds.tvSectionName);
                // Inflating with a parent and attachToRoot false gives the root view LayoutParams
                // built from the layout, so they are non-null here.
                layoutParams = convertView.getLayoutParams();
                layoutParams.height = rowHeight;
                convertView.setLayoutParams(layoutParams);
                if (THEME_VALUE.equalsIgnoreCase("white")) {
                    viewHolder.sectionName.setBackgroundColor(context.getResources().getColor(ColorRes.whiteSectionBg));
                    viewHolder.sectionName.setTextColor(context.getResources().getColor(ColorRes.blackTextColor));
                } else {
                    viewHolder.sectionName.setTextColor(context.getResources().getColor(ColorRes.whiteTextColor));
                    viewHolder.sectionName.setBackgroundColor(context.getResources().getColor(ColorRes.blackSectionBg));
                }
                viewHolder.sectionName.setText(translate(node.getSection()));
                convertView.setTag(viewHolder);
            }
            else {
                // Recycled rows are coloured again because the theme may have changed since the
                // view was built.
                viewHolder = (SectionHolder) convertView.getTag();
                if (THEME_VALUE.equalsIgnoreCase("white")) {
                    viewHolder.sectionName.setBackgroundColor(context.getResources().getColor(ColorRes.whiteSectionBg));
                    viewHolder.sectionName.setTextColor(context.getResources().getColor(ColorRes.blackTextColor));
                } else {
                    viewHolder.sectionName.setTextColor(context.getResources().getColor(ColorRes.whiteTextColor));
                    viewHolder.sectionName.setBackgroundColor(context.getResources().getColor(ColorRes.blackSectionBg));
                }
                viewHolder.sectionName.setText(translate(node.getSection()));
            }
        }
        else {
            ItemHolder viewHolder;
            if (convertView == null) {
                // Item rows use the layout id passed to the constructor.
                convertView = inflater.inflate(resourceId, parent, false);
                viewHolder = new ItemHolder();
                layoutParams = convertView.getLayoutParams();
                layoutParams.height = rowHeight;
                convertView.setLayoutParams(layoutParams);
                viewHolder.mainText = (TextView) convertView.findViewById(ViewIds.tvMainText);
                viewHolder.separator = convertView.findViewById(ViewIds.lineSeparator);
                viewHolder.subText = (TextView) convertView.findViewById(ViewIds.tvSubText);
                viewHolder.startText = (TextView) convertView.findViewById(ViewIds.tvStartText);
                viewHolder.icon = (TextView) convertView.findViewById(ViewIds.tvIcon);
                if (THEME_VALUE.equalsIgnoreCase("white")) {
                    viewHolder.separator.setBackgroundColor(context.getResources().getColor(ColorRes.blackTextColor));
                    viewHolder.mainText.setTextColor(context.getResources().getColor(ColorRes.blackTextColor));
                    viewHolder.subText.setTextColor(context.getResources().getColor(ColorRes.blackTextColor));
                    viewHolder.icon.setTextColor(context.getResources().getColor(ColorRes.closeBlue));
                    viewHolder.startText.setTextColor(context.getResources().getColor(ColorRes.startTextBlackColor));
                    convertView.setBackgroundColor(context.getResources().getColor(ColorRes.whiteBg));
                } else {
                    viewHolder.separator.setBackgroundColor(context.getResources().getColor(ColorRes.whiteTextColor));
                    viewHolder.mainText.setTextColor(context.getResources().getColor(ColorRes.whiteTextColor));
                    viewHolder.subText.setTextColor(context.getResources().getColor(ColorRes.whiteTextColor));
                    viewHolder.icon.setTextColor(context.getResources().getColor(ColorRes.whiteTextColor));
                    viewHolder.startText.setTextColor(context.getResources().getColor(ColorRes.startTextWhiteColor));
                    convertView.setBackgroundColor(context.getResources().getColor(ColorRes.blackBg));
                }
                viewHolder.mainText.setText(translate(node.getMainTitle()));
                // An empty subtitle takes the view out of the layout with GONE; any other value is
                // translated, shown, and made visible again.
                if (node.getSubTitle().equalsIgnoreCase("")) {
                    viewHolder.subText.setVisibility(View.GONE);
                } else {
                    viewHolder.subText.setText(translate(node.getSubTitle()));
                    viewHolder.subText.setVisibility(View.VISIBLE);
                }
                // Leaf nodes show the info mark (U+24D8) and open their detail on tap; other types
                // show the angle bracket and get no listener.
                if (node.getType().equalsIgnoreCase("Leaf")) {
                    viewHolder.icon.setText("\u24D8");
                    // The listener captures this node, so each time the row is rebound it gets a
                    // new listener for the new node.
                    viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.showNodeDetail(node);
                            }
                        }
                    });
                } else {
                    viewHolder.icon.setText(" \u232A");
                }
                int index = node.getIndex() % SYMBOLS.length;
                viewHolder.startText.setText(SYMBOLS[index]);
                // On a new view the separator keeps its layout visibility unless a section row
                // comes next; the last row has no next row, so it keeps it too.
                if (position + 1 < nodes.size() && nodes.get(position + 1).isSectionNode()) {
                    viewHolder.separator.setVisibility(View.INVISIBLE);
                }
                convertView.setTag(viewHolder);
                // Called last so that its DEL, EDIT or EXEC icon text replaces the one chosen by
                // type.
                applyIconText(viewHolder, node);
            } else {
                // Reuses the holder from the tag and rebinds every field, because the row last
                // showed some other node.
                viewHolder = (ItemHolder) convertView.getTag();
                if (THEME_VALUE.equalsIgnoreCase("white")) {
                    viewHolder.separator.setBackgroundColor(context.getResources().getColor(ColorRes.blackTextColor));
                    viewHolder.mainText.setTextColor(context.getResources().getColor(ColorRes.blackTextColor));
                    viewHolder.subText.setTextColor(context.getResources().getColor(ColorRes.blackTextColor));
                    viewHolder.icon.setTextColor(context.getResources().getColor(ColorRes.closeBlue));
                    viewHolder.startText.setTextColor(context.getResources().getColor(ColorRes.startTextBlackColor));
                    convertView.setBackgroundColor(context.getResources().getColor(ColorRes.whiteBg));
                } else {
                    viewHolder.separator.setBackgroundColor(context.getResources().getColor(ColorRes.whiteTextColor));
                    viewHolder.mainText.setTextColor(context.getResources().getColor(ColorRes.whiteTextColor));
                    viewHolder.subText.setTextColor(context.getResources().getColor(ColorRes.whiteTextColor));
                    viewHolder.icon.setTextColor(context.getResources().getColor(ColorRes.whiteTextColor));
                    viewHolder.startText.setTextColor(context.getResources().getColor(ColorRes.startTextWhiteColor));
                    convertView.setBackgroundColor(context.getResources().getColor(ColorRes.blackBg));
                }

                viewHolder.mainText.setText(translate(node.getMainTitle()));
                if (node.getSubTitle().equalsIgnoreCase("")) {
                    viewHolder.subText.setVisibility(View.GONE);
                } else {
                    viewHolder.subText.setText(translate(node.getSubTitle()));
                    viewHolder.subText.setVisibility(View.VISIBLE);
                }

                final String docType = node.getType();
                if (docType.equalsIgnoreCase("Leaf")) {
                    viewHolder.icon.setText("\u24D8");
                    viewHolder.icon.setClickable(true);
                    viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.showNodeDetail(node);
                            }
                        }
                    });
                } else {
                    viewHolder.icon.setText(" \u232A");
                    // A recycled row may still hold the listener of an earlier Leaf; setting
                    // clickable to false stops touches from firing it for this node.
                    viewHolder.icon.setClickable(false);
                }

                int index = node.getIndex() % SYMBOLS.length;
                viewHolder.startText.setText(SYMBOLS[index]);

                // Visibility is set both ways here, because a recycled row may carry INVISIBLE
                // from a position that had a section after it.
                if (position + 1 < nodes.size()) {
                    if (nodes.get(position + 1).isSectionNode()) {
                        viewHolder.separator.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.separator.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.separator.setVisibility(View.VISIBLE);
                }
                applyIconText(viewHolder, node);

            }
        }
        // Runs on every bind of both row kinds, new or recycled, so it can fire many times for one
        // position while the list scrolls. The listener must be non-null here, since this call is
        // not checked.
        listener.dispatchItemAction(convertView, position, node);
        return convertView;
    }

    /**
     * Cached child views of an item row, stored as the row's tag so that rebinding needs no
     * findViewById calls.
     */
    public class ItemHolder {
        public TextView mainText;
        public View separator;
        public TextView subText;
        public TextView startText;
        public TextView icon;
    }

    /**
     * Cached title view of a section row, stored as the tag in the same way.
     */
    static class SectionHolder{
        TextView sectionName;
    }

    /**
     * Must match the two values getItemViewType returns, 0 and 1; the ListView keeps a separate
     * recycle pool for each.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

}
