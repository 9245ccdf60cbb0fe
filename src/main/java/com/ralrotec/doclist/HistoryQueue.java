package com.ralrotec.doclist;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The type History nodes which have the ability of displaying History data of previously clicked Nodes.
 */
public class HistoryQueue extends HorizontalScrollView {

    /**
     * The Context.
     */
    Context context;

    /**
     * The History list.
     */
    ArrayList<HistoryItem> history;

    /**
     * The Layout.
     */
    LinearLayout layout;

    /**
     * The History listener used for opening nodes inside HistoryQueue.
     */
    HistoryListener historyListener;

    /**
     * The History name which is used to save histQueues.
     */
    String historyName;

    /**
     * The Scale is used to show maxNode inside a horizontal scroll view.
     */
    public float scale; //for example: if scale = 5, then you will see 5 history item
    // in the HistoryQueue at the same time, and the HistoryQueue will hold maxSize item

    /**
     * The Style (It should be white or black)
     */
    String style;

    /**
     * The Inflater.
     */
    LayoutInflater inflater;

    /**
     * The Max size (maximum number of stored nodes in HistoryQueue).
     */
    public int maxSize = 15; //but they can only see up to scale itemes at one time

    /**
     * The room in dp an item leaves beside its title before the title is cut.
     */
    public float itemPadding = 4;

    /**
     * Instantiates a new HistoryQueue.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public HistoryQueue(Context context, AttributeSet attrs) {
        // The layout must be inflated into this view before init() looks up the item layout in it.
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflate(context, LayoutIds.history_queue, this);
        init();
    }

    /**
     * Finds the item layout and sets an empty history and the default style.
     */
    public void init() {

        layout = findViewById(ViewIds.historyQueueLayout);
        history = new ArrayList<HistoryItem>();
        style = "black";
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * Load history from a file which has historyName.hist as filename.
     */
    public void loadHistory() {
        // historyName must be set first, because a null name gives the file null.hist. A missing
        // or unreadable file leaves the current history as it was, and errors are swallowed.
        try (FileInputStream fileInputStream = new FileInputStream(new File(context.getFilesDir(), historyName + ".hist"))) {
            ObjectInputStream os = new ObjectInputStream(fileInputStream);
            Object obj = os.readObject();
            if (obj != null) {
                history = (ArrayList<HistoryItem>) obj;
            }

            os.close();
        } catch (IOException | ClassNotFoundException e) {
        }
    }

    /**
     * Save the HistoryQueue to the file historyName.hist in the app's files directory.
     */
    public void saveHistory() {
        // This overwrites the file each time, and write failures are ignored.
        try (FileOutputStream fileOutputStream = new FileOutputStream(new File(context.getFilesDir(), historyName + ".hist"))) {
            ObjectOutputStream oos = new ObjectOutputStream(fileOutputStream);
            oos.writeObject(history);
            oos.close();
        } catch (IOException e) {
        }

    }

    /**
     * Add a selected Node as a history item to HistoryQueue.
     *
     * @param node the node
     */
    public void addToHistory(Node node) {
        try {
            // The method works on a copy and assigns history only at the end, so an exception
            // swallowed below leaves the queue unchanged.
            ArrayList<HistoryItem> newHistory = new ArrayList<HistoryItem>(history);
            int numberOfLockedItems = 0;


            ArrayList<HistoryItem> nonLockedItems = new ArrayList<HistoryItem>();
            int index = 0;

            for (int i = 0; i < newHistory.size(); i++) {
                if (newHistory.get(i).isLock()) {
                    // A node whose title matches a locked item is not added at all, and nothing is
                    // saved or redrawn.
                    if (newHistory.get(i).getNode().sameTitle(node))
                        return;
                    numberOfLockedItems++;

                } else {
                    // An unlocked item with the same title is dropped here and reappears only as
                    // the new front entry, so titles are not repeated.
                    if (!newHistory.get(i).getNode().sameTitle(node))
                        nonLockedItems.add(newHistory.get(i));

                    // A null entry marks a slot that unlocked items may refill.
                    newHistory.set(i, null);
                }
            }

            nonLockedItems.add(0, new HistoryItem(node));


            // This pads the list so that the free slots equal nonLockedItems.size(). The fill loop
            // then never runs past the end and leaves no null behind.
            while (newHistory.size() < nonLockedItems.size() + numberOfLockedItems)
                newHistory.add(null);

            // locked items keep their positions; the others fill the free slots in order
            for (int i = 0; i < nonLockedItems.size(); i++) {
                // For example, [A locked, B, C] plus D gives slots [A, null, null] and
                // nonLockedItems [D, B, C]. Padding makes four slots, and filling gives [A, D, B,
                // C].
                while (newHistory.get(index) != null)
                    index++;
                newHistory.set(index, nonLockedItems.get(i));
            }

            // A negative maxSize would keep the trim loop removing from an empty list. Clamped to
            // 0, it empties the list instead.
            maxSize = Math.max(0, maxSize);

            // Trimming drops the last entries whatever their lock, so a locked item survives only
            // while its index is below maxSize.
            while (newHistory.size() > maxSize) {
                newHistory.remove(newHistory.size() - 1);

            }

            history = newHistory;
            saveHistory();
            refreshViews();
        } catch (Exception e) {
        }
    }

    /**
     * Refresh the views inside the HistoryQueue.
     */
    public void refreshViews() {
        // Each item is getWidth()/scale px wide, and converting to dp and back is a round trip.
        // Before layout, or with scale <= 0, 32 dp is used. For example, 1000 px with scale 5
        // gives 200 px per item.
        float width = getWidth() != 0 && scale > 0 ? pxToDp(getWidth() / scale) : 32;
        width = dpToPx(width);
        // An empty history returns before removeAllViews, so any views already shown stay.
        if (history == null || history.size() == 0)
            return;

        String style = getStyle();

        layout.removeAllViews();

        // context must be an Activity, since any other Context throws ClassCastException here.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        for (int i = 0; i < history.size(); i++) {

            final int position = i;
            final HistoryItem item = history.get(i);
            View view = inflater.inflate(LayoutIds.history_item_flexible, layout, false);
            view.setLayoutParams(new ViewGroup.LayoutParams((int) width, ViewGroup.LayoutParams.MATCH_PARENT));
            final TextView textView = view.findViewById(ViewIds.tvItemName);
            String itemName = item.getNode().getMainTitle();
            textView.setText(itemName);
            // truncate the title with an ellipsis when it is wider than the item
            float layoutSize = width - dpToPx(itemPadding) - 1.5f;
            // The room is the item width less itemPadding dp and 1.5 px. Characters are measured
            // one at a time after the ellipsis, and numChars counts those that fit beside it.
            if(textView.getPaint().measureText(itemName) > layoutSize && layoutSize > 0) {
                float val = textView.getPaint().measureText("\u2026");
                int numChars = 0;
                while(numChars < itemName.length()) {
                    val += textView.getPaint().measureText(""+itemName.charAt(numChars));
                    if (val > layoutSize)
                        break;
                    numChars++;
                }
                textView.setText (itemName.substring(0, Math.max(numChars, 0)) + "\u2026");
            }
            // The white style uses dark text and anything else uses light text, with case ignored.
            // Locked items are then turned red.
            if (style.equalsIgnoreCase("white"))
                textView.setTextColor(getResources().getColor(ColorRes.blackTextColor));
            else
                textView.setTextColor(getResources().getColor(ColorRes.whiteTextColor));

            if (item.isLock()) {
                textView.setTextColor(getResources().getColor(android.R.color.holo_red_light));
            }
            textView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final View popupView = inflater.inflate(LayoutIds.history_action, null);
                    final TextView btnText = popupView.findViewById(ViewIds.tvIconAction);
                    btnText.setText("\uD83D\uDCCC");

                    if (item.isLock()) {
                        btnText.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                        btnText.setText("\u2715");
                    }

                    popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    final PopupWindow window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    View anchorView = v.getRootView();
                    // The popup is centered above the item. The item's top-center is moved into
                    // root-view coordinates, then shifted up by the popup's height plus 7 dp and
                    // left by half its width.
                    Point p = offsetBetween(new Point(v.getWidth()/2, 0), v, anchorView);
                    p.y -= dpToPx(7) + popupView.getMeasuredHeight();
                    p.x -= popupView.getMeasuredWidth()/2;
                    if(anchorView != null)
                        window.showAtLocation(anchorView, Gravity.NO_GRAVITY, p.x, p.y);
                    // This toggles the lock and saves at once. The order in the queue changes only
                    // on the next addToHistory.
                    if (item.isLock()) {
                        item.setLock(false);
                        if (style.equalsIgnoreCase("white"))
                            textView.setTextColor(getResources().getColor(ColorRes.blackTextColor));
                        else
                            textView.setTextColor(getResources().getColor(ColorRes.whiteTextColor));
                        btnText.setTextColor(getResources().getColor(ColorRes.whiteTextColor));
                        btnText.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                        btnText.setText("\u2715");
                    } else {
                        item.setLock(true);
                        textView.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                        btnText.setTextColor(getResources().getColor(ColorRes.whiteTextColor));
                        btnText.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                        btnText.setText("\uD83D\uDCCC");
                    }
                    history.set(position, item);
                    saveHistory();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run () {
                            window.dismiss();
                        }
                    }, 1000);
                    return true;
                }
            });
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener must be set before any item is clicked, because
                    // getHistoryListener() is not checked for null.
                    getHistoryListener().onNodeSelected(item.getNode());
                }
            });

            layout.addView(view);
        }
    }

    /**
     * Builds the item views for the loaded history and scrolls to the newest entry, which is the
     * first one not locked (locked entries keep their slots).
     */
    public void scrollToLatest() {
        refreshViews();
        if (history == null || history.size() == 0)
            return;
        int index = 0;
        while (index < history.size() - 1 && history.get(index).isLock())
            index++;
        final int position = index;
        // The new item views are laid out on the next pass, so their positions are read after it.
        post(new Runnable() {
            @Override
            public void run() {
                View item = layout.getChildAt(position);
                if (item != null)
                    smoothScrollTo(item.getLeft(), 0);
            }
        });
    }

    /**
     * Interface for callback functions in History Queue
     */
    public interface HistoryListener {
        /**
         * Called when a node in the HistoryQueue is clicked.
         *
         * @param node the node
         */
        public void onNodeSelected(Node node);
    }

    /**
     * Turn dp to its corresponding value in px.
     *
     * @param dp the dp
     * @return the corresponding px
     */
    public static float dpToPx(float dp) {
        // The scale factor is densityDpi / 160, taken from the system display rather than this
        // view's context. At 480 dpi, for example, 4 dp becomes 12 px.
        return (dp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Turns px to its corresponding value in dp.
     *
     * @param px the px
     * @return the corresponding dp
     */
    public static float pxToDp(float px) {
        return (px / ((float) Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Translates a point from the coordinates of viewA into the coordinates of viewB.
     *
     * @param a      the point, relative to viewA
     * @param viewA  The ViewA (usually the viewA holding the point).
     * @param viewB  The ViewB that will be used as the origin
     * @return the point relative to viewB
     */
    public static Point offsetBetween (Point a, View viewA, View viewB) {
        int[] locA = new int[2];
        int[] locB = new int[2];
        int[] offset = new int[2];

        viewA.getLocationOnScreen(locA);
        viewB.getLocationOnScreen(locB);

        // For example, viewA at (100, 500) on screen, viewB at (0, 24) and a = (50, 0) give (150,
        // 476).
        offset[0] = locA[0] - locB[0];
        offset[1] = locA[1] - locB[1];

        return new Point(offset[0] + a.x, offset[1] + a.y);
    }

    /**
     * Returns Location of this view on screen as array of X, Y
     *
     * @return int[2] ( X, Y )
     */
    private int[] getCurrentLocation() {
        int[] l = new int[2];
        getLocationOnScreen(l);

        return l;
    }

    /**
     * returns current scroll location of this HorizontalScrollView.
     *
     * @return current horizontal scroll position in pixels
     */
    private int getCurrentScrollX() {
        int x = getScrollX();
        return x;

    }

    /**
     * Gets history name.
     *
     * @return history name
     */
    public String getHistname() {
        return historyName;
    }

    /**
     * Gets history list.
     *
     * @return history
     */
    public ArrayList<HistoryItem> getHistory() {
        return history;
    }

    /**
     * Gets history listener.
     *
     * @return the history listener
     */
    public HistoryListener getHistoryListener() {
        return historyListener;
    }

    /**
     * Gets style of the HistoryQueue
     *
     * @return style style of HistoryQueue
     */
    public String getStyle() {
        return style;
    }

    /**
     * Sets hist name.
     *
     * @param histName the hist name
     */
    public void setHistname(String histName) {
        this.historyName = histName;
    }

    /**
     * Sets history.
     *
     * @param history the history
     */
    public void setHistory(ArrayList<HistoryItem> history) {
        // The list is stored as given. addToHistory later replaces it with a new list instead of
        // changing it, but a long click sets entries in place.
        this.history = history;
    }

    /**
     * Sets history listener.
     *
     * @param historyListener the history listener
     */
    public void setHistoryListener(HistoryListener historyListener) {
        this.historyListener = historyListener;
    }

    /**
     * Sets item style should be white or black.
     *
     * @param style the style
     */
    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Does nothing.
     * @param hide hide boolean
     */
    public void setHideHistoryQueue (boolean hide) {
    }
}
