/*
 * Shows a matrix or a set of value columns as a scrollable spreadsheet grid, with a top row of
 * column titles and a left column of row numbers. A ListView of row views, each laying out one
 * text cell per column, sits inside a horizontal scroll view. setDisplayObject sets the row and
 * column counts, and the adapter builds each visible row through layoutCells and fillCellTexts.
 * Touches on the scroll view are forwarded both to the list and to a gesture detector, whose
 * single taps become selections through handleTap, applySelection and the listener. An optional
 * infinity mode fakes an endless list of 1000 rows centred on row 500 and shifts scrollOffset
 * whenever either end is reached.
 */
package com.ralrotec.gridview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SizeF;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import app.core.ViewGeometry;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.LayoutResources;
import com.ralrotec.mcfoundation.MCObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class MathGridView extends ConstraintLayout {
    /**
     * When true, the adapter logs every row it binds and copies the flag into each row view.
     */
    public boolean debug;
    /**
     * Row of column-title cells, laid out with the same widths as the data rows so the columns
     * line up.
     */
    protected MathGridCellView topHeader;
    /**
     * Holds the row-number labels; updateCellLabel moves each visible row's label in here beside
     * its row.
     */
    protected FrameLayout leftHeader;
    protected ExtMathGridView table;
    protected ExtScrollView scrollView;
    /**
     * Row view whose cell is highlighted now; when the selection moves, it is laid out again to
     * clear the highlight colours.
     */
    protected MathGridCellView selectedCell;
    protected GestureDetector gestureDetector;
    /**
     * The single cell view that was highlighted last, either in a data row or in the top header.
     */
    protected View selectedView;
    /**
     * Set to true by the adapter each time it binds a row; read and written only through the
     * synchronized accessors.
     */
    private boolean newRowDisplayed;
    /**
     * Either a matrix or an ArrayList of columns; any other type leaves rowCount at 0 and draws no
     * cell text.
     */
    protected Object displayObject;
    protected int columnCount;
    /**
     * Starts at -1 until setDisplayObject runs; it is 1000 in infinity mode.
     */
    protected int rowCount;
    /**
     * A row of -1 marks a selected header column, which is possible only when clickableHeader is
     * set.
     */
    protected GridPosition selectedPosition;
    public boolean infinityGrid;
    /**
     * Number of columns used in place of the data's column count while infinityGrid is on.
     */
    public int infinityColumns;
    /**
     * Added to a list row by toDataPosition; shifted by 500 each time the infinity list is
     * recentred.
     */
    public long scrollOffset;
    /**
     * When false, a selection is still stored but no colours change.
     */
    public boolean highlightEnabled;
    protected View horizontalSeparator;
    protected View bottomHorizontalSeparator;
    public View parentBottomSeparator;
    protected View topHorizontalSeparator;
    protected View verticalSeparator;
    /**
     * A value of 1 selects the dark theme and any other value selects the light theme.
     */
    protected int skinId;
    protected int separatorColor;
    protected CellAdapter adapter;

    public SizeF cellSize;
    public SizeF headerSize;
    public RectF cellMargin;
    public RectF headerMargin;
    public RectF leftHeaderMargin;
    public RectF cellPadding;
    public RectF headerPadding;
    public GridListener listener;
    public int cellBackgroundEven;
    public int cellBackgroundOdd;
    public int headerBackgroundEven;
    public int headerBackgroundOdd;
    public int leftHeaderBackgroundEven;
    public int leftHeaderBackgroundOdd;
    public Typeface headerTypeface;
    public float headerTextSize;
    public float headerMinScale;
    public int headerGravity;
    public int headerTextColor;
    public Typeface leftHeaderTypeface;
    public float leftHeaderTextSize;
    public float leftHeaderMinScale;
    public int leftHeaderGravity;
    public int leftHeaderTextColor;
    public Typeface cellTypeface;
    public float cellTextSize;
    public float cellMinScale;
    public int cellTextColorEven;
    public int cellTextColorOdd;
    public int cellGravity;
    /**
     * Widths added to cellSize width per column index. The header, the rows and columnsWidth all
     * read this same array, which keeps the column edges aligned.
     */
    public float[] columnExtraWidths;
    /**
     * Allows a tap on the top header to select a whole column, stored as row -1.
     */
    public boolean clickableHeader;
    public int selectedTextColor;
    public int selectedBackgroundColor;
    /**
     * Adds one row past the longest list column when the data is an ArrayList.
     */
    public boolean extraRowEnabled;
    public EdgeTextView cornerHeader;

    /**
     * Replaces the generated header text for each column index the list covers.
     */
    public ArrayList<String> headerLabels = null;

    public interface GridListener {
        void onPositionSelected(Object sender, GridPosition position);
        void onHeaderUpdated(Object sender, MathGridCellView header);
    }

    /**
     * A text view that shrinks its font to fit its width, down to minimumScaleFactor, and never
     * grows it past originalTextSize.
     */
    public static class EdgeTextView extends AppCompatTextView {
        protected boolean adjustsFontSize;
        protected float minimumScaleFactor;
        protected float scaleFactor;
        protected String originalText;
        protected float measuredTextWidth;
        /**
         * Unscaled text size in pixels; autoFit always measures against it, so repeated fits do
         * not shrink the text further each time.
         */
        protected float originalTextSize;
        /**
         * Counts fits attempted before layout; a successful fit resets it to zero.
         */
        protected int retryCount;

        public float getMinimumScaleFactor() {
            return minimumScaleFactor;
        }

        public void setMinimumScaleFactor(float minimumScaleFactor) {
            this.minimumScaleFactor = minimumScaleFactor;
            invalidate();
        }

        public String getOriginalText() {
            return originalText;
        }

        /**
         * This overload takes a String, so only callers passing a String reach it; it records the
         * text and refits the font.
         */
        public void setText(String text) {
            super.setText(text);
            originalText = text;
            autoFit();
        }

        public float getOriginalTextSize() {
            return originalTextSize;
        }

        /**
         * getTextSize reports pixels, so originalTextSize is always kept in pixels whatever unit
         * the caller used.
         */
        @Override
        public void setTextSize(int unit, float size) {
            super.setTextSize(unit, size);
            originalTextSize = getTextSize();
            autoFit();
        }

        /**
         * Also resets the scale to 1 before refitting at the new size.
         */
        @Override
        public void setTextSize(float size) {
            super.setTextSize(size);
            originalTextSize = getTextSize();
            scaleFactor = 1.0f;
            autoFit();
        }

        public void setAdjustsFontSizeToFitWidth(boolean adjustsFontSize) {
            this.adjustsFontSize = adjustsFontSize;
            invalidate();
        }

        public EdgeTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initScale();
        }

        public EdgeTextView(Context context) {
            super(context);
            initScale();
        }

        /**
         * Fitting stays off until a caller enables it, so a plain EdgeTextView acts like a normal
         * text view.
         */
        void initScale() {
            adjustsFontSize = false;
            scaleFactor = 1.0f;
            originalTextSize = getTextSize();
        }

        // Shrinks the text to the available width, down to the minimum scale factor.
        void autoFit() {
            if (!adjustsFontSize) return;

            Paint paint = getPaint();
            float oldSize = paint.getTextSize();
            // Measures at the original size, not the current shrunk size, then puts the paint's
            // size back so drawing is not affected.
            paint.setTextSize(originalTextSize);
            measuredTextWidth = paint.measureText(getText(), 0, getText().length());
            paint.setTextSize(oldSize);

            // The width is 0 before the first layout pass, so a fit cannot be computed yet.
            float displayWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
            if (displayWidth > 0) {
                retryCount = 0;
                scaleFactor = displayWidth / measuredTextWidth;
                if (scaleFactor < minimumScaleFactor) {
                    scaleFactor = minimumScaleFactor;
                }
                if (scaleFactor < 1.0) {
                    // Uses super so that originalTextSize is not overwritten with the shrunk size
                    // and autoFit is not entered again.
                    super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize * scaleFactor);
                } else {
                    super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
                }
            } else {
                // Only the first call without a width schedules a retry 40 ms later on the calling
                // thread's looper. Further calls do nothing until a fit succeeds and resets the
                // counter.
                retryCount++;
                if (retryCount <= 1) {
                    // Not laid out yet; try once more shortly.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            autoFit();
                        }
                    }, 40);
                }
            }
        }
    }

    /**
     * Horizontal scroller that hands every touch to its owning grid, so one gesture can both pan
     * the columns and scroll the rows.
     */
    public static class ExtScrollView extends HorizontalScrollView {
        public WeakReference<MathGridView> owner = null;

        public ExtScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initScroll();
        }

        void initScroll() {
        }


        /**
         * Both paths return true, so the scroll view takes every touch sequence for itself, and
         * the grid passes each intercepted event on to the list.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // The superclass result is ignored, but the call still lets HorizontalScrollView
            // follow the start of a drag.
            super.onInterceptTouchEvent(ev);
            if (owner != null && owner.get() != null) {
                return owner.get().dispatchTableTouch(ExtScrollView.this, ev);
            }
            return true;
        }

        /**
         * Lets the scroll view handle the event first, then lets the owner forward it to the list
         * and the gesture detector.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean val = super.onTouchEvent(ev);
            if (owner != null && owner.get() != null) {
                owner.get().handleScrollTouch(ExtScrollView.this, val, ev);
            }
            return val;
        }
    }

    /**
     * Sends the intercepted event to the list so that it can follow vertical drags even though the
     * scroll view owns the touch.
     */
    protected boolean dispatchTableTouch(Object sender, MotionEvent ev) {
        table.dispatchTouchEvent(ev);
        return true;
    }


    /**
     * An up or cancel that arrives 125 ms or less after the down is kept from the list, so a quick
     * tap does not also act as a tap on a list row. A longer press or a drag ends normally in the
     * list. Every event still reaches the gesture detector, which turns taps into selections.
     */
    protected boolean handleScrollTouch(Object sender, boolean val, MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Milliseconds from System.nanoTime minus the event's down time in milliseconds.
            long delta = (System.nanoTime() / 1000000) - ev.getDownTime();
            if (delta > 125) {
                table.dispatchTouchEvent(ev);
            }
        } else {
            table.dispatchTouchEvent(ev);
        }
        gestureDetector.onTouchEvent(ev);
        return val;
    }

    /**
     * One grid row: a FrameLayout whose column views are placed by left margins. It also owns a
     * label that updateCellLabel moves into the left header column.
     */
    public static class MathGridCellView extends FrameLayout {
        /**
         * Index equals column; layoutCells keeps exactly as many entries as there are columns.
         */
        ArrayList<View> cells;
        protected boolean newDisplayed;
        /**
         * Adapter position of the row; its parity, together with the column's parity, chooses the
         * text colour.
         */
        protected int rowIndex;
        public WeakReference<MathGridView> owner;
        public EdgeTextView label;
        public RectF margin;
        public RectF padding;
        public Typeface typeface;
        public float textSize;
        public float minScale;
        public int gravity;
        public int evenTextColor;
        public int oddTextColor;
        public int evenBackground;
        public int oddBackground;
        public boolean debug;
        public float[] columnExtraWidths;

        public synchronized boolean isNewDisplayed() {
            return newDisplayed;
        }

        public int getCellCount() {
            return cells.size();
        }

        public synchronized int getRowIndex() {
            return rowIndex;
        }

        /**
         * Returns null before the first layoutCells and for any column outside the range.
         */
        public View getChildCell(int column) {
            if (cells == null) return null;
            if (column < 0 || column >= cells.size()) return null;
            return cells.get(column);
        }

        protected void ensureLabel() {
            if (label == null) {
                label = new EdgeTextView(getContext());
            }
        }

        public EdgeTextView getLabel() {
            ensureLabel();
            return label;
        }

        /**
         * Hit-tests in this row's coordinates using inclusive bounds, so a point on a shared edge
         * goes to the lower column. Cells not attached to this row are skipped, and a miss returns
         * -1.
         */
        public int getCellIndexAt(float x, float y) {
            for (int i = 0; i < cells.size(); i++) {
                View cell = cells.get(i);
                if (cell.getParent() != this) continue;
                if (cell.getLeft() <= x && x <= cell.getRight()) {
                    if (cell.getTop() <= y && y <= cell.getBottom()) {
                        return i;
                    }
                }
            }
            return -1;
        }

        void initDefaults() {
            margin = new RectF(0, 0, 0, 0);
            padding = new RectF(0, 0,0, 0);
            gravity = Gravity.CENTER;
        }

        public MathGridCellView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initDefaults();
        }

        public synchronized void setNewDisplayed(boolean newDisplayed) {
            this.newDisplayed = newDisplayed;
        }

        public synchronized void setRowIndex(int rowIndex) {
            this.rowIndex = rowIndex;
        }

        /**
         * Places cells left to right, each taking cellSize width plus its extra width. Example:
         * width 100, extras [20], margins 2 left and 2 right: cell 0 is 116 wide at left 2, and
         * cell 1 is 96 wide at left 122. A height of 0 or less, such as the header's -1 (the value
         * of MATCH_PARENT), is passed through unchanged.
         */
        public void layoutCells(int columns, SizeF cellSize) {
            FrameLayout.LayoutParams lp;
            double cellPos = 0;
            if (cells == null) {
                cells = new ArrayList<>(columns);
            }
            // Grows the list with new text cells; extra cells are removed at the end of this
            // method.
            while (cells.size() < columns) {
                EdgeTextView cell = new EdgeTextView(getContext());
                cells.add(cell);
            }
            for (int i = 0; i < columns; i++) {
                View cell = cells.get(i);

                RectF r = margin;
                float width = cellSize.getWidth();
                if (columnExtraWidths != null && i < columnExtraWidths.length) {
                    width += columnExtraWidths[i];
                }
                lp = new FrameLayout.LayoutParams((int)(width - r.left - r.right), (int)(cellSize.getHeight() > 0 ? cellSize.getHeight() - r.top - r.bottom : cellSize.getHeight()));
                lp.setMargins((int)Math.floor(r.left + cellPos), (int)Math.floor(r.top), 0, (int)(cellSize.getHeight() > 0 ? 0 : r.top));
                cell.setLayoutParams(lp);
                if (cell instanceof TextView) {
                    TextView tv = (TextView) cell;
                    if (typeface != null) tv.setTypeface(typeface);
                    // Uses the float overload, which on EdgeTextView also resets the unscaled size
                    // and the scale.
                    if (textSize > 0) tv.setTextSize(textSize);
                    if (tv instanceof EdgeTextView) {
                        // A minimum scale of 1 or more turns fitting off, since no shrink would be
                        // allowed.
                        if (minScale >= 1)
                            ((EdgeTextView)tv).adjustsFontSize = false;
                        else
                            ((EdgeTextView)tv).adjustsFontSize = true;
                        ((EdgeTextView)tv).minimumScaleFactor = minScale;
                    }
                    tv.setGravity(gravity);
                    // Adding the row index to the column gives a checkerboard of the two text
                    // colours. The header keeps rowIndex 0, so its colours follow the column
                    // alone.
                    tv.setTextColor(((rowIndex + i) % 2) == 0 ? evenTextColor : oddTextColor);

                    r = padding;
                    tv.setPadding((int)r.left, (int)r.top, (int)r.right, (int)r.bottom);
                }
                // Background alternates by column only, so every row gets the same vertical
                // stripes.
                if (i % 2 == 0)
                    cell.setBackgroundColor(evenBackground);
                else {
                    cell.setBackgroundColor(oddBackground);
                }
                if (cell.getParent() == null) {
                    addView(cell);
                } else if (cell.getParent() != this) {
                    if (cell.getParent() instanceof ViewGroup) {
                        ((ViewGroup) cell.getParent()).removeView(cell);
                    }
                }
                cellPos += width;
            }
            // Detaches cells beyond the column count from their parent, then trims the list to
            // match.
            for (int i = columns; i < cells.size(); i++) {
                View cell = cells.get(i);
                if (cell.getParent() != null) {
                    if (cell.getParent() instanceof ViewGroup) {
                        ((ViewGroup) cell.getParent()).removeView(cell);
                    }
                }
            }
            while (cells.size() > columns) {
                cells.remove(cells.size() - 1);
            }
        }
    }

    /**
     * The vertical list of grid rows.
     */
    public static class ExtMathGridView extends ListView {
        public ExtMathGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initList();
        }

        /**
         * Searches only the row views attached now, so a row scrolled off screen returns null.
         */
        public MathGridCellView getCellByRow(int row) {
            MathGridCellView cell;
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (v instanceof MathGridCellView) {
                    cell = (MathGridCellView)v;
                    if (cell.rowIndex == row) return cell;
                }
            }
            return null;
        }

        void initList() {
        }
    }

    /**
     * Adds a column to the section and row position; a row of -1 stands for a top-header column.
     */
    public static class GridPosition extends MathTableView.CellPosition {
        public final int column;

        public GridPosition(int inSection, int inRow, int inColumn) {
            super(inSection, inRow);
            column = inColumn;
        }

        public int getColumn() {
            return column;
        }

        public int getRow() {
            return row;
        }

        /**
         * Two positions are equal only when the base position is equal and the columns match.
         */
        @Override
        public boolean equals(Object val) {
            if (val == this) return true;
            if (val instanceof GridPosition) {
                GridPosition pos = (GridPosition)val;
                return super.equals(val) && column == pos.column;
            }
            return false;
        }
    }

    public MathGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public Object getDisplayData() {
        return displayObject;
    }

    /**
     * Switches the adapter to 1000 rows and jumps to the middle row 500, which toDataPosition maps
     * to scrollOffset.
     */
    public void startInfinityGrid() {
        setInfinityGrid(true);
        adapter.notifyDataSetChanged();
        table.setSelection(500);
    }

    /**
     * With offset 0, list row 999 maps to data 499; after the shift, list row 500 (half of 1000)
     * maps to data 500.
     */
    public void shiftOffsetForward() {
        scrollOffset += 500;
        table.setSelection(rowCount / 2 );
    }

    /**
     * With offset 0, list row 0 maps to data -500; after the shift, row 500 maps to data -500
     * again, so the visible data stays in place.
     */
    public void shiftOffsetBackward() {
        scrollOffset -= 500;
        table.setSelection( 500);
    }

    // Maps a list row of the infinity grid to its data row.
    public long toDataPosition(int row) {
        return row - 500 + scrollOffset;
    }

    /**
     * Child lookups made here can find nothing for an inflated layout, because children are added
     * after the constructor; onFinishInflate repeats every lookup that is still null.
     */
    void initViews() {
        table = findViewWithTag("Table");
        scrollView = findViewWithTag("ScrollView");
        topHeader = findViewWithTag("TopHeader");
        leftHeader = findViewWithTag("LeftHeader");
        cornerHeader = findViewWithTag("LbFixHeader");
        verticalSeparator = findViewWithTag("VerticalSeporator");
        horizontalSeparator = findViewWithTag("HorizontalSeporator");
        topHorizontalSeparator = findViewWithTag("TopHorizontalSeporator");
        bottomHorizontalSeparator = findViewWithTag("BottomHorizontalSeporator");
        parentBottomSeparator = findViewWithTag("ParentBottomHorizontalSeporator");
        // The adapter must exist before initListListeners, which attaches it to the list.
        adapter = new CellAdapter(getContext());
        skinId = 1;
        // No data yet; setDisplayObject replaces this value.
        rowCount = -1;
        scrollOffset = 0;
        highlightEnabled = true;
        headerSize = new SizeF(ViewGeometry.dpToPx(40), ViewGeometry.dpToPx(21.5f));
        cellSize = new SizeF(ViewGeometry.dpToPx(53),  ViewGeometry.dpToPx(21.5f));
        leftHeaderMargin = new RectF(0, 0, 0,0);
        headerMargin = new RectF(0, 0, 0,0);
        cellMargin = new RectF(0, 0, 0,0);
        new RectF(ViewGeometry.dpToPx(1.5f), ViewGeometry.dpToPx(1.5f), ViewGeometry.dpToPx(1.5f),ViewGeometry.dpToPx(1.5f));
        cellPadding = new RectF(ViewGeometry.dpToPx(1.5f), ViewGeometry.dpToPx(1.5f), ViewGeometry.dpToPx(1.5f),ViewGeometry.dpToPx(1.5f));
        headerPadding = new RectF(ViewGeometry.dpToPx(1.5f), ViewGeometry.dpToPx(1.5f), ViewGeometry.dpToPx(1.5f),ViewGeometry.dpToPx(1.5f));
        initListListeners();
        initGestureDetector();
        // Dark is chosen because skinId is 1. It touches only the list divider and this view's
        // background, so it works even when the header lookups found nothing.
        if (skinId == 1)
            applyDarkTheme();
        else
            applyLightTheme();
    }

    /**
     * Runs on every scroll callback so that each visible row's left-header label follows that
     * row's current vertical offset.
     */
    public void refreshCells() {
        for (int i = 0; i < table.getChildCount(); i++) {
            View v = table.getChildAt(i);
            if (v instanceof MathGridCellView) {
                updateCellLabel((MathGridCellView)v);
            }
        }
    }

    /**
     * Copies the header styling into topHeader and lays out one title per column at full header
     * height (-1). Titles are 1-based column numbers for a matrix and variable names (or blanks)
     * for a list of columns. For any other data the listener fills them. headerLabels entries
     * override either kind.
     */
    public void updateHeaders() {
        updateTopHeaderSize();
        if (topHeader != null) {
            if (clickableHeader) {
                topHeader.setClickable(true);
            } else{
                topHeader.setClickable(false);
            }
            topHeader.margin = headerMargin;
            topHeader.padding = headerPadding;
            topHeader.typeface = headerTypeface;
            topHeader.textSize = headerTextSize;
            topHeader.minScale = headerMinScale;
            topHeader.gravity = headerGravity;
            topHeader.oddTextColor = topHeader.evenTextColor = headerTextColor;
            topHeader.evenBackground = headerBackgroundEven;
            topHeader.oddBackground = headerBackgroundOdd;
            topHeader.columnExtraWidths = columnExtraWidths;
            // Height -1 is passed through by layoutCells as the layout param height, so the titles
            // fill the header's height.
            topHeader.layoutCells(columnCount, new SizeF(cellSize.getWidth(), -1));
        }
        if (cornerHeader != null) {
            cornerHeader.setBackgroundColor(leftHeaderBackgroundEven);
        }
        if (topHeader == null) return;
        if (displayObject instanceof MCObject.MCMatrix) {
            for (int i = 0; i < Math.min(columnCount, topHeader.cells.size()); i++) {
                View cell = topHeader.cells.get(i);
                if (!(cell instanceof EdgeTextView)) continue;

                EdgeTextView tv = (EdgeTextView) cell;
                // The number is written first, then replaced when a custom label exists for this
                // column.
                tv.setText(String.format(Locale.US, "%d", (i + 1)));
                if (headerLabels != null && i < headerLabels.size())
                    tv.setText(headerLabels.get(i));
            }
        } else if (displayObject instanceof ArrayList) {
            // Walks the columns in order; each column's header cell has the same index.
            ArrayList items = (ArrayList)displayObject;
            int index = 0;
            for (Object item : items) {
                View cell = topHeader.cells.get(index);
                if (!(cell instanceof EdgeTextView)) {
                    index++;
                    continue;
                }
                EdgeTextView tv = (EdgeTextView) cell;
                if (item instanceof CObject.VariableObject) {
                    tv.setText(((CObject.VariableObject) item).name);
                } else {
                    tv.setText("");
                }
                if (headerLabels != null && index < headerLabels.size())
                    tv.setText(headerLabels.get(index));
                index++;
                // Stops once every header cell has been filled, even if more columns remain.
                if (index >= topHeader.cells.size()) break;
            }
        } else if (listener != null) {
            listener.onHeaderUpdated(this, topHeader);
        }
    }

    /**
     * Positions the row's label in the left header at the row's vertical offset, which
     * ViewGeometry converts from the row's coordinates to the header's. It then styles the label
     * and numbers it from 1 for matrix or column-list data. Other data keeps whatever text the
     * label holds, which the adapter clears on each bind.
     */
    public void updateCellLabel(MathGridCellView cell) {
        FrameLayout.LayoutParams lp;
        Point pt = ViewGeometry.offsetPoint(new Point(0, 0), cell, leftHeader);
        cell.ensureLabel();
        EdgeTextView tv = cell.label;
        if (tv == null) return;

        lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)cellSize.getHeight());
        // The top margin equals the row's offset within the left header plus the header's top
        // margin, so the label lines up with its row.
        lp.setMargins((int)leftHeaderMargin.left, pt.y + (int)leftHeaderMargin.top, 0, (int)(cellSize.getHeight() > 0 ? 0 : leftHeaderMargin.top));
        tv.setLayoutParams(lp);
        if (leftHeaderTypeface != null) tv.setTypeface(leftHeaderTypeface);
        if (leftHeaderTextSize != 0) tv.setTextSize(leftHeaderTextSize);
        RectF r = leftHeaderMargin;
        tv.setPadding((int)r.left, (int)r.top, (int)r.right, (int)r.bottom);
        // A minimum scale of 1 or more turns fitting off, as in layoutCells.
        if (leftHeaderMinScale >= 1)
            tv.adjustsFontSize = false;
        else
            tv.adjustsFontSize = true;
        tv.minimumScaleFactor = leftHeaderMinScale;

        tv.setGravity(leftHeaderGravity);
        tv.setTextColor(leftHeaderTextColor);
        // Background alternates with the row's parity.
        if (cell.rowIndex % 2 == 0) {
            tv.setBackgroundColor(leftHeaderBackgroundEven);
        } else {
            tv.setBackgroundColor(leftHeaderBackgroundOdd);
        }
        if (displayObject instanceof MCObject.MCMatrix || displayObject instanceof ArrayList) {
            tv.setText(String.format(Locale.US, "%d", cell.rowIndex + 1));
        }
        // The label is added only once; the list's recycler listener removes it again when the row
        // is scrapped.
        if (tv.getParent() != leftHeader)
            leftHeader.addView(tv);
    }

    /**
     * Sets both guidelines to the header size, then sizes the list. Views tagged col_guide and
     * header_guide must exist. The list width is the larger of the total column width and the
     * visible width left of the headers. Example: 5 columns of 100 give 500; measured 400 minus
     * header 80 gives 320; the width is 500, so the scroll view can pan.
     */
    public void updateLayout() {
        Guideline guide, cornerGuide;
        guide = findViewWithTag("col_guide");
        cornerGuide = findViewWithTag("header_guide");

        LayoutParams clp = (LayoutParams)guide.getLayoutParams();
        clp.guideBegin = (int) headerSize.getWidth();
        guide.setLayoutParams(clp);

        LayoutParams ccp = (LayoutParams)cornerGuide.getLayoutParams();
        ccp.guideBegin = (int) headerSize.getHeight();
        cornerGuide.setLayoutParams(ccp);

        updateTopHeaderSize();
        ViewGroup.LayoutParams lp = table.getLayoutParams();
        // Measures with no constraints so that getMeasuredWidth has a value even before this view
        // has been laid out.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        lp.width = (int) Math.max(columnsWidth(), getMeasuredWidth() - headerSize.getWidth());
        table.setLayoutParams(lp);
        updateHeaders();
    }

    /**
     * Makes the top header exactly as wide as the columns so its titles line up with the cells,
     * and sizes the corner cell to the header size.
     */
    public void updateTopHeaderSize() {
        ViewGroup.LayoutParams lp = topHeader.getLayoutParams();
        lp.width = (int) columnsWidth();
        lp.height = (int) headerSize.getHeight();
        topHeader.setLayoutParams(lp);

        lp = cornerHeader.getLayoutParams();
        if (lp != null) {
            lp.width = (int) headerSize.getWidth();
            lp.height = (int) headerSize.getHeight();

        }
        cornerHeader.setLayoutParams(lp);
    }

    // Total width of all columns, including any extra widths, as laid out by layoutCells.
    private float columnsWidth() {
        float width = columnCount * cellSize.getWidth();
        if (columnExtraWidths != null) {
            for (int i = 0; i < Math.min(columnCount, columnExtraWidths.length); i++) {
                width += columnExtraWidths[i];
            }
        }
        return width;
    }

    /**
     * Turns a tap inside a visible row into a selection. It rejects rows outside the visible range
     * and points between cells. For column data it also rejects a column index past the data and a
     * row index above that column's size2. A row equal to size2 still passes this check.
     */
    protected void onCellClicked(Object sender, View item, int index, long id, int dx, int dy) {
        if (sender != table) return;
        // Min and max guard against the first and last visible positions being reported in either
        // order.
        int section = Math.min(table.getFirstVisiblePosition(), table.getLastVisiblePosition());
        if (index < section || index > Math.max(table.getFirstVisiblePosition(), table.getLastVisiblePosition())) return;
        if (item == null || !(item instanceof MathGridCellView)) return;
        MathGridCellView cell = (MathGridCellView) item;
        int column = cell.getCellIndexAt(dx, dy);
        if (column < 0) return;
        if (displayObject instanceof ArrayList) {
            ArrayList array = (ArrayList) displayObject;
            if (array.size() <= column) return;
            Object elem = array.get(column);
            if (elem instanceof CObject.VariableObject) {
                elem = ((CObject.VariableObject) elem).getValue();
            }
            if (elem instanceof MCObject.MCList) {
                MCObject.MCList list = (MCObject.MCList) elem;
                if (index > list.size2()) return;
            }
        }
        // The grid always uses section 0 for data rows.
        applySelection(new GridPosition(0, index, column), cell);
        if (listener != null) {
            listener.onPositionSelected(this, selectedPosition);
        }
    }

    public synchronized boolean isNewRowDisplayed() {
        return newRowDisplayed;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public Object getDisplayObject() {
        return displayObject;
    }

    public int getSeparatorColor() {
        return separatorColor;
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * Rewrites the text of one column in one row, and only when that row is visible now; rows off
     * screen get their text when the adapter binds them.
     */
    public void refreshCellAt(GridPosition pos) {
        int section = Math.min(table.getFirstVisiblePosition(), table.getLastVisiblePosition());
        if (pos.row < section || pos.row > Math.max(table.getFirstVisiblePosition(), table.getLastVisiblePosition()))
            return;
        MathGridCellView cell = table.getCellByRow(pos.row);
        if (cell == null) return;
        fillCellTexts(cell, pos.column);
    }

    /**
     * Recomputes the counts from the current data, recentres the infinity list, resizes the list
     * and headers, and only then rebinds rows so they use the new column count.
     */
    public void refresh() {
        setDisplayObject(displayObject);
        if (infinityGrid) {
            table.smoothScrollToPositionFromTop(rowCount / 2, 0, 0);
        }
        updateLayout();
        adapter.notifyDataSetChanged();
    }

    public ExtMathGridView getTable() { return table; }

    public ExtScrollView getScrollView() {
        return scrollView;
    }

    /**
     * Searches only the row views attached now, so a row off screen returns null.
     */
    public MathGridCellView findCellByRow(int section, int row) {
        for (int i = 0; i < table.getChildCount(); i++) {
            View v = table.getChildAt(i);
            if (v instanceof MathGridCellView) {
                MathGridCellView cell = (MathGridCellView)v;
                if (cell.rowIndex == row) return cell;
            }
        }
        return null;
    }

    /**
     * A y inside the header's vertical span counts as a header tap and, with clickableHeader,
     * selects that column with row -1. Any other point is converted to list coordinates to find
     * the row whose vertical span holds it, then into that row's coordinates to find the column.
     */
    protected void handleTap(Object sender, MotionEvent event) {
        Point xy;
        float y = event.getY();
        if (topHeader.getTop() <= y && y <= topHeader.getBottom()) {
            if (!clickableHeader) return;
            xy = ViewGeometry.offsetPoint(new Point((int)event.getX(), (int)y), scrollView, topHeader);
            int column = topHeader.getCellIndexAt(xy.x, xy.y);
            // Keeps the current section when there is one; otherwise section 0.
            GridPosition pos = (selectedPosition != null ? new GridPosition(selectedPosition.section, -1, column) : new GridPosition(0, -1, column));
            selectPosition(pos);
            if (listener != null) {
                listener.onPositionSelected(this, selectedPosition);
            }
            return;
        }
        xy = ViewGeometry.offsetPoint(new Point((int)event.getX(), (int)y), scrollView, table);
        for (int i = 0; i < table.getChildCount(); i++) {
            View v = table.getChildAt(i);
            if (v instanceof MathGridCellView &&
                    v.getTop() <= xy.y && xy.y <= v.getBottom()) {
                MathGridCellView cell = (MathGridCellView)v;
                xy = ViewGeometry.offsetPoint(new Point((int)event.getX(), (int)y), scrollView, cell);
                // Passes the row index as both the position and the id.
                onCellClicked(table, cell, cell.rowIndex, cell.rowIndex, xy.x, xy.y);
                return;
            }
        }
    }

    /**
     * Sets the light palette and separator colours. Unlike the dark theme, it sets the left and
     * top header backgrounds, so both views must already have been found.
     */
    void applyLightTheme() {
        leftHeaderMinScale = 0.8f;
        headerMinScale = 0.8f;
        cellMinScale = 0.775f;
        headerGravity = Gravity.CENTER;
        leftHeaderGravity = Gravity.CENTER;
        cellGravity = Gravity.CENTER;
        headerTextColor = Color.argb(255, 71, 201, 255);
        leftHeaderTextColor = Color.argb(255, 135, 135, 135);
        cellTextColorEven = Color.argb(255, 65, 78, 84);
        cellTextColorOdd = Color.argb(255, 80, 70, 78);
        headerBackgroundEven = Color.argb(255, 248, 248, 248);
        headerBackgroundOdd = Color.argb(255, 255, 255, 255);
        leftHeaderBackgroundEven = Color.argb(255, 255, 255, 255);
        leftHeaderBackgroundOdd = Color.argb(255, 255, 255, 255);
        cellBackgroundEven = Color.argb(255, 248, 248, 248);
        cellBackgroundOdd = Color.argb(255, 255, 255, 255);
        selectedTextColor = Color.argb(255, 255, 255, 255);
        selectedBackgroundColor = Color.argb(255, 11, 179, 244);
        if (verticalSeparator != null) verticalSeparator.setBackgroundColor(Color.argb(255, 232, 232, 232));
        if (horizontalSeparator != null) horizontalSeparator.setBackgroundColor(Color.argb(255, 232, 232, 232));
        if (topHorizontalSeparator != null) topHorizontalSeparator.setBackgroundColor(Color.argb(255, 232, 232, 232));
        if (bottomHorizontalSeparator != null) bottomHorizontalSeparator.setBackgroundColor(Color.argb(255, 232, 232, 232));
        if (parentBottomSeparator != null) parentBottomSeparator.setBackgroundColor(Color.argb(255, 232, 232, 232));
        setSeparatorColor(Color.argb(255, 232, 232, 232));
        int headerColor = Color.argb(255, 251, 251, 251);
        if (cornerHeader != null) cornerHeader.setTextColor(Color.argb(255,234,44, 20));
        leftHeader.setBackgroundColor(headerColor);
        topHeader.setBackgroundColor(headerColor);
        setBackgroundColor(Color.argb(255, 251, 251, 251));
    }

    /**
     * The transparent separator colour is 0, so setSeparatorColor removes the list divider
     * altogether.
     */
    void applyDarkTheme() {
        leftHeaderMinScale = 0.8f;
        headerMinScale = 0.8f;
        cellMinScale = 0.775f;
        headerGravity = Gravity.CENTER;
        leftHeaderGravity = Gravity.CENTER;
        cellGravity = Gravity.CENTER;

        headerTextColor = Color.argb(255, 15, 160, 220);
        leftHeaderTextColor = Color.argb(255, 15, 160, 220);
        cellTextColorEven = Color.argb(255, 170, 217, 237);
        cellTextColorOdd = Color.argb(255, 238, 193, 239);
        headerBackgroundEven = Color.argb(255, 26, 26, 28);
        headerBackgroundOdd = Color.argb(255, 26, 26, 28);
        leftHeaderBackgroundEven = Color.argb(255, 26, 26, 28);
        leftHeaderBackgroundOdd = Color.argb(255, 26, 26, 28);
        cellBackgroundEven = Color.argb(255, 22, 22, 22);
        cellBackgroundOdd = Color.argb(255, 22, 22, 22);
        selectedTextColor = Color.argb(255, 255, 255, 255);
        selectedBackgroundColor = Color.argb(255, 78, 137, 226);
        setSeparatorColor(Color.TRANSPARENT);
        setBackgroundColor(Color.argb(255, 35, 35, 36));
    }

    public synchronized void setNewRowDisplayed(boolean newRowDisplayed) {
        this.newRowDisplayed = newRowDisplayed;
    }

    /**
     * Serves row positions as items and builds each row from the mathgridcell layout, which is
     * cast to MathGridCellView.
     */
    class CellAdapter extends BaseAdapter {
        private LayoutInflater inflater=null;
        public CellAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            // In infinity mode the list always reports 1000 rows, whatever the data holds.
            if (infinityGrid) return 1000;
            return rowCount;
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public int getItemViewType(int position)
        {
            return super.getItemViewType(position);
        }
        /**
         * Reused views are fully restyled on each bind: the current styling is copied, the columns
         * are laid out again, and the texts are filled. The selection is applied last because
         * layoutCells resets every cell's colours.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (convertView == null) {
                // Inflates with no parent; the list sets the row's layout params when it adds the
                // view.
                rowView = inflater.inflate( LayoutResources.mathgridcell, null);
            }
            // Keeps each row at least one cell height tall.
            rowView.setMinimumHeight((int)cellSize.getHeight());
            MathGridCellView cell = (MathGridCellView)rowView;
            if (debug) Log.i("Grid", "Display " + position);
            if (cell instanceof MathGridCellView) {
                ((MathGridCellView) cell).debug = debug;
                if (((MathGridCellView) cell).owner == null) {
                    ((MathGridCellView) cell).owner = new WeakReference<>(MathGridView.this);
                }
                ((MathGridCellView) cell).rowIndex = position;
                ((MathGridCellView) cell).margin = cellMargin;
                ((MathGridCellView) cell).padding = cellPadding;
                ((MathGridCellView) cell).typeface = cellTypeface;
                ((MathGridCellView) cell).textSize = cellTextSize;
                ((MathGridCellView) cell).minScale = cellMinScale;
                ((MathGridCellView) cell).gravity = cellGravity;
                ((MathGridCellView) cell).evenTextColor = cellTextColorEven;
                ((MathGridCellView) cell).oddTextColor = cellTextColorOdd;
                ((MathGridCellView) cell).columnExtraWidths = columnExtraWidths;
                if (position % 2 == 0) {
                    ((MathGridCellView) cell).evenBackground = cellBackgroundEven;
                    ((MathGridCellView) cell).oddBackground = cellBackgroundOdd;
                } else {
                    ((MathGridCellView) cell).evenBackground = cellBackgroundEven;
                    ((MathGridCellView) cell).oddBackground = cellBackgroundOdd;
                }
                // Clears any row number left over from the row this view showed before;
                // updateCellLabel writes the new one.
                if (((MathGridCellView) cell).label != null) ((MathGridCellView) cell).label.setText("");
                ((MathGridCellView) cell).layoutCells(columnCount, cellSize);

                fillAllCellTexts((MathGridCellView) cell);
                setNewRowDisplayed(true);
                ((MathGridCellView) cell).newDisplayed = true;
                // Applied after filling so the highlight is not overwritten by the normal cell
                // colours.
                if (selectedPosition != null && position == selectedPosition.getRow()) {
                    applySelection(selectedPosition, (MathGridCellView)cell);
                }
                // Reaching row 0 or the last row schedules a shift 15 ms later, so setSelection
                // runs after this binding rather than during it.
                if (infinityGrid) {
                    // Recenter the infinity grid when either end is reached.
                    if (position == 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                shiftOffsetBackward();
                            }
                        }, 15);
                    } else if (position >= rowCount - 1) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                shiftOffsetForward();
                            }
                        }, 15);
                    }
                }
            }
            return rowView;
        }
        @Override
        public int getViewTypeCount()
        {
            return super.getViewTypeCount();
        }
    }

    /**
     * Scrolls the list to the row, then pans horizontally only if the column's header cell is
     * partly hidden. Example: a left edge at -30 scrolls by -30; a right edge at 450 in a 400-wide
     * scroller scrolls by 50.
     */
    public void scrollToGridPosition(GridPosition pos) {
        if (pos == null || topHeader == null ) return;
        View cell;
        Point p, p1;
        table.smoothScrollToPosition(pos.getRow());
        if (pos.getColumn() >= 0 && topHeader.cells.size() > pos.getColumn()) {
            cell = topHeader.cells.get(pos.getColumn());
            p = ViewGeometry.offsetPoint(new Point(0, 0), cell, scrollView);
            p1 = ViewGeometry.offsetPoint(new Point(cell.getWidth(), 0), cell, scrollView);
            if (p.x < 0) {
                scrollView.scrollBy(p.x, 0);
            } else if (p1.x > scrollView.getWidth()) {
                scrollView.scrollBy(p1.x - scrollView.getWidth(), 0);
            }
        }
    }

    /**
     * A null position clears the selection, and a header position is applied only when
     * clickableHeader is set, without scrolling. Otherwise the row view is looked up only when
     * visible, so a row off screen is stored now and highlighted when the adapter binds it.
     */
    public void selectPosition(GridPosition pos) {
        MathGridCellView selected = null;
        if (pos == null) {
            applySelection(pos, selected);
            return;
        }
        if (pos.getRow() < 0) {
            if (clickableHeader) {
                applySelection(pos, null);
            }
            return;
        }
        int section = Math.min(table.getFirstVisiblePosition(), table.getLastVisiblePosition());
        if (section <= pos.getRow() && pos.getRow() <= Math.max(table.getFirstVisiblePosition(), table.getLastVisiblePosition())) {
            selected = table.getCellByRow(pos.getRow());
        }
        applySelection(pos, selected);
        scrollToGridPosition(pos);
    }

    /**
     * Children exist by now, so every lookup that failed in the constructor is repeated, and each
     * view found gets its setup (list listeners, gesture detector). The fallback lookups pass a
     * resource id as the tag. The theme is applied again because the headers and separators may
     * only now be available.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (table == null) {
            table = findViewWithTag("Table");
            initListListeners();
        }
        if (table == null) {
            table = findViewWithTag(getResources().getIdentifier("Table", "id", getContext().getPackageName()));
            initListListeners();
        }
        if (scrollView == null) {
            scrollView = findViewWithTag("ScrollView");
            initGestureDetector();
        }
        if (scrollView == null) {
            scrollView = findViewWithTag(getResources().getIdentifier("ScrollView", "id", getContext().getPackageName()));
            initGestureDetector();
        }
        if (topHeader == null) {
            topHeader = findViewWithTag("TopHeader");
            initTopHeader();
        }
        if (topHeader == null) {
            topHeader = findViewWithTag(getResources().getIdentifier("TopHeader", "id", getContext().getPackageName()));
            initTopHeader();
        }
        if (leftHeader == null) {
            leftHeader = findViewWithTag("LeftHeader");
        }
        if (cornerHeader == null) {
            cornerHeader = findViewWithTag("LbFixHeader");
        }
        if (verticalSeparator == null) {
            verticalSeparator = findViewWithTag("VerticalSeporator");
        }
        if (horizontalSeparator == null) {
            horizontalSeparator = findViewWithTag("HorizontalSeporator");
        }
        if (topHorizontalSeparator == null) {
            topHorizontalSeparator = findViewWithTag("TopHorizontalSeporator");
        }
        if (bottomHorizontalSeparator == null) {
            bottomHorizontalSeparator = findViewWithTag("BottomHorizontalSeporator");
        }
        if (parentBottomSeparator == null) {
            parentBottomSeparator = findViewWithTag("ParentBottomHorizontalSeporator");
        }
        if (skinId == 1)
            applyDarkTheme();
        else
            applyLightTheme();
    }

    void initTopHeader() {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Validates and stores a selection, restores the colours of the previous one, and highlights
     * the new cell. A data position outside the row or column counts, or past its list column, is
     * ignored and the old selection is kept.
     */
    public void applySelection(GridPosition pos, MathGridCellView cell) {
        // Equivalent to pos != null && (!clickableHeader || row >= 0): header positions skip the
        // bounds checks.
        if ((!clickableHeader || pos == null || pos.getRow() >= 0) && pos != null) {
            if (pos.getRow() < 0 || rowCount <= pos.getRow() ||
                    pos.getColumn() < 0 || columnCount <= pos.getColumn()) return;
            if (displayObject != null && displayObject instanceof ArrayList) {
                ArrayList array = (ArrayList) displayObject;
                if (array.size() <= pos.getColumn()) return;
                Object elem = array.get(pos.getColumn());
                if (elem instanceof CObject.VariableObject) {
                    elem = ((CObject.VariableObject) elem).getValue();
                }
                if (elem instanceof MCObject.MCList) {
                    MCObject.MCList list = (MCObject.MCList) elem;
                    if (pos.getRow() > list.size2()) return;
                }
            }
        }
        // Moving away from a selected header column rebuilds the header, which resets its colours.
        if (clickableHeader && selectedPosition != null && selectedPosition.getRow() < 0 && (pos == null || selectedPosition.getRow() != pos.getRow() || selectedPosition.getColumn() != pos.getColumn())) {
            updateHeaders();
        }
        // Moving away from a selected cell lays its row out again to reset the colours, but only
        // while that row view is on screen.
        if (selectedCell != null && selectedPosition != null && (pos == null || selectedPosition.getRow() != pos.getRow() || selectedPosition.getColumn() != pos.getColumn())) {
            int section = Math.min(table.getFirstVisiblePosition(), table.getLastVisiblePosition());
            if (section <= selectedCell.getRowIndex() && selectedCell.getRowIndex() <= Math.max(table.getFirstVisiblePosition(), table.getLastVisiblePosition())) {
                selectedCell.columnExtraWidths = columnExtraWidths;
                selectedCell.layoutCells(columnCount, cellSize);
            }
        }

        selectedPosition = pos;
        selectedCell = cell;
        // A header column is highlighted through its title cell in the top header.
        if (clickableHeader && pos != null && pos.getRow() < 0 &&
                pos.getColumn() >= 0 && pos.getColumn() < topHeader.cells.size()) {
            selectedView = topHeader.cells.get(pos.getColumn());
            if (highlightEnabled) selectedView.setBackgroundColor(selectedBackgroundColor);

            EdgeTextView tv = selectedView instanceof EdgeTextView ? (EdgeTextView) selectedView : null;
            if (highlightEnabled) tv.setTextColor(selectedTextColor);

        }
        // Highlights the chosen column within the given row.
        if (cell != null) {
            selectedView = cell.getChildCell(pos.getColumn());
            if (highlightEnabled) selectedView.setBackgroundColor(selectedBackgroundColor);

            EdgeTextView tv = selectedView instanceof EdgeTextView ? (EdgeTextView) selectedView : null;
            if (highlightEnabled) tv.setTextColor(selectedTextColor);

        }
    }

    public GridPosition getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Example: 42 px at a scaled density of 3.0 is 14 sp.
     */
    public static float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * A column of -1 means every column.
     */
    public void fillAllCellTexts(MathGridCellView cell) {
        fillCellTexts(cell, -1);
    }

    /**
     * Writes cell text for one column or, with -1, for all columns. Matrix elements are read in
     * row-major order: row 2, column 1 with 3 columns is element 7. An ArrayList is read as
     * columns, so each row takes item rowIndex from every list column, and rows past a column's
     * length show empty text.
     */
    public void fillCellTexts(MathGridCellView table, int column) {
        int start = 0, last = columnCount;
        if (column >= 0) {
            start = column;
            last = column + 1;
        }
        if (displayObject == null) return;
        if (displayObject instanceof MCObject.MCMatrix) {
            MCObject value;
            MCObject.MCMatrix matrix = (MCObject.MCMatrix) displayObject;
            ArrayList<MCObject> array = matrix.getElements();
            for (int i = start; i < last; i++) {
                View cell = table.getChildCell(i);
                value = array.get(table.rowIndex * columnCount + i);
                if (cell != null && cell instanceof EdgeTextView) {
                    EdgeTextView tv = (EdgeTextView) cell;
                    String text = value.formatDisplay();
                    float sp = pxToSp(getContext(), tv.getOriginalTextSize());
                    // Rough number of characters that fit into a cell.
                    double maxChars = (cellSize.getWidth() * 14 / sp) * 8.0 / ViewGeometry.dpToPx(53);
                    if (text.length() > maxChars) {
                        // Text that would overflow is formatted again to the truncated character
                        // count.
                        text = value.formatWidth((int) maxChars);
                    }
                    tv.setText(text);
                }
            }
        } else if (displayObject instanceof ArrayList) {
            ArrayList array = (ArrayList) displayObject;
            int columnIndex = 0;
            int rowPos = table.rowIndex;
            for (Object elemObj : array) {
                // When a single column is asked for, the loop body runs once on that column and
                // then breaks.
                if (column >= 0) {
                    if (column >= array.size()) return;
                    elemObj = array.get(column);
                    columnIndex = column;
                }
                if (elemObj instanceof CObject.VariableObject) {
                    elemObj = ((CObject.VariableObject) elemObj).getValue();
                }
                // Elements that are not lists draw nothing, but the column index still advances so
                // the later columns stay aligned.
                if (elemObj instanceof MCObject.MCList) {
                    MCObject.MCList col = (MCObject.MCList) elemObj;
                    ArrayList<MCObject> colItems = col.getItems();
                    View cellObj = table.getChildCell(columnIndex);
                    if (cellObj == null || !(cellObj instanceof EdgeTextView)) {
                        continue;
                    }
                    EdgeTextView tv = (EdgeTextView) cellObj;
                    if (rowPos < colItems.size() && colItems.get(rowPos) instanceof MCObject) {
                        MCObject colVal = colItems.get(rowPos);
                        String text = colVal.formatDisplay();
                        float sp = pxToSp(getContext(), tv.getOriginalTextSize());
                        double maxChars = (cellSize.getWidth() * 14 / sp) * 8.0 / ViewGeometry.dpToPx(53);
                        if (text.length() > maxChars) {
                            text = colItems.get(rowPos).formatWidth((int) maxChars);
                        }
                        tv.setText(text);
                    } else {
                        tv.setText("");
                    }
                }
                columnIndex++;
                if (column >= 0) break;
            }
        }
    }

    /**
     * Refreshes the row labels on every scroll event, detaches a row's label from the left header
     * when that row goes to the scrap heap so no stale number stays behind, turns off overscroll,
     * and attaches the adapter last.
     */
    void initListListeners() {
        if (table == null) return;
        table.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshCells();
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                refreshCells();
            }
        });
        table.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View v) {
                if (!(v instanceof MathGridCellView)) return;
                MathGridCellView cell = (MathGridCellView)v;
                if (cell.label == null) return;
                if (cell.label.getParent() == null) return;
                if (!(cell.label.getParent() instanceof ViewGroup)) return;
                ((ViewGroup)cell.label.getParent()).removeView(cell.label);
            }
        });
        table.setOverscrollFooter(null);
        table.setOverscrollHeader(null);
        table.setOverScrollMode(View.OVER_SCROLL_NEVER);
        table.setDividerHeight(1);
        table.setAdapter(adapter);
    }

    /**
     * Registers the grid as the scroll view's owner so touches are forwarded, and builds the
     * detector that handleScrollTouch feeds. Only single tap up is acted on; the listener's return
     * values are ignored there.
     */
    void initGestureDetector() {
        if (scrollView == null) return;
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // A weak reference, so the scroll view does not keep the grid reachable on its own.
        scrollView.owner = new WeakReference<>(MathGridView.this);
        GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                handleTap(scrollView, ev);
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }
        };
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    /**
     * Sets the row and column counts from the data without rebinding rows; refresh does that.
     * Example: columns with size2 of 4, 6 and 2 plus the extra row give 7 rows and 3 columns.
     * Elements that are not lists count as columns but add no rows. Any other type sets rows to 0
     * and leaves the column count unchanged.
     */
    public void setDisplayObject(Object input) {
        displayObject = input;
        rowCount = 0;
        if (infinityGrid) {
            rowCount = 1000;
            columnCount = infinityColumns;
        } else if (input instanceof MCObject.MCMatrix) {
            MCObject.MCMatrix matrix = (MCObject.MCMatrix) input;
            rowCount = matrix.getRows();
            columnCount = matrix.getColumns();
        } else if (input instanceof ArrayList) {
            ArrayList displayRows = (ArrayList) input;
            if (displayRows.size() <= 0) rowCount = 0;
            for (Object col : displayRows) {
                if (col instanceof CObject.VariableObject) {
                    col = ((CObject.VariableObject) col).getValue();
                }
                if (col instanceof MCObject.MCList) {
                    MCObject.MCList list = (MCObject.MCList) col;
                    rowCount = Math.max(rowCount, list.size2());
                }
            }
            rowCount += extraRowEnabled ? 1 : 0;
            columnCount = displayRows.size();
        }
    }

    /**
     * Infinity mode hides the vertical scrollbar, since the fake 1000-row list would make its
     * thumb position meaningless.
     */
    public void setInfinityGrid(boolean infinityGrid) {
        this.infinityGrid = infinityGrid;
        if (infinityGrid) {
            table.setVerticalScrollBarEnabled(false);
            rowCount = 1000;
            columnCount = infinityColumns;
        } else {
            table.setVerticalScrollBarEnabled(true);
        }
    }

    /**
     * A colour of 0 removes the divider, but the 1 px divider height is always reset. Without a
     * list the colour is not stored.
     */
    public void setSeparatorColor(int separatorColor) {
        if (table== null) return;
        this.separatorColor = separatorColor;
        if (separatorColor != 0) {
            table.setDivider(new ColorDrawable(this.separatorColor));
        } else {
            table.setDivider(null);
        }
        table.setDividerHeight(1);
    }

    /**
     * Re-themes only when the id actually changes.
     */
    public void setSkinID(int i) {
        if (skinId == i) return;
        skinId = i;
        if (skinId == 1)
            applyDarkTheme();
        else
            applyLightTheme();
    }
}
