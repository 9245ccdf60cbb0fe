/*
 * Shows a scrolling list of math rows, each a MathCellRecord drawn in a GMathView inside an
 * ExtMathTableView, with MathCellAdapter binding records to row views. Calls from the MathEditor
 * interface go to whichever GMathView holds focus, which onInteraction records in focusMathView
 * and focusPath. Most edits then schedule ensureFocusVisible on a delayed handler task so the
 * caret stays on screen. Records can be saved to and loaded from an app-private file as a
 * serialized HistoryData, either on the calling thread or on a new thread, and a load swaps the
 * record list on the main thread. Editable records keep their own row view in AssociationView, so
 * list recycling never rebinds that view to another record.
 */
package com.ralrotec.listview;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SizeF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.core.ViewGeometry;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CTokenSet;
import com.ralrotec.cfoundation.MainThreadRunner;
import com.ralrotec.gmstrings.GMathStringFoundation.GMathDrawingType;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.gmstrings.MathFont;
import com.ralrotec.gmstrings.RenderConfig;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.IdResources;
import com.ralrotec.mathview.LayoutResources;
import com.ralrotec.mathview.MathEditor;
import com.ralrotec.mcfoundation.MCObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MathTableView extends FrameLayout implements MathEditor {
    /**
     * Callbacks to the table's owner. In this class onHeaderTapped gets the table itself as its
     * first argument, while onCellSelected and allowVerticalMove get the table in their cell
     * parameter. onInteractionAllowed is always called with the table and null.
     */
    public interface MathTableDelegate {
        void onHeaderTapped(MathTableView controller, int section, int row, Object cell);
        boolean onInteractionAllowed(Object cell, Object point);
        void onCellSelected(Object cell, int section, int row, Object gmathView);
        boolean allowVerticalMove(Object cell, Object key);
    }

    /**
     * loadHistory calls this once for each loaded record that has a Result, in file order, on the
     * thread that does the load, which may be a background thread.
     */
    public interface ResultCallback {
        void onResult(CObject.ErrorValue result);
    }

    /**
     * ListView that remembers which row view an ACTION_DOWN landed on, so later events of the same
     * gesture can be forwarded to that row's GMathView when it has cancelled.
     */
    public static class ExtMathTableView extends ListView
    {
        public ExtMathTableView(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            init();
        }

        void init()
        {

        }

        /**
         * When true, onTouchEvent reports the event as unhandled even though ListView has already
         * processed it. It is public and is only read here.
         */
        public boolean touchConsumed;
        /**
         * Row view under the most recent ACTION_DOWN. It is cleared once that view is no longer
         * among the list's children.
         */
        public View touchedChild;

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev)
        {
            // The ListView result is returned unchanged; this override only records which row was
            // touched.
            boolean value = super.onInterceptTouchEvent(ev);

            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                int count = getChildCount();
                for (int crt = 0; crt < count; crt++) {
                    View child = getChildAt(crt);
                    Point local = new Point((int) ev.getX(), (int) ev.getY());
                    // offsetPoint converts the touch from list coordinates into the child's
                    // coordinates. A point counts as inside when x is in 0..width and y is in
                    // 0..height, edges included. If no child matches, touchedChild keeps its
                    // earlier value.
                    local = ViewGeometry.offsetPoint(local, this, child);
                    if (local.x < 0 || local.y < 0 || local.x > child.getWidth() || local.y > child.getHeight())
                        continue;
                    touchedChild = child;
                    break;
                }
            }

            return value;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev)
        {
            boolean value = super.onTouchEvent(ev);

            // Only the reported result changes; super.onTouchEvent has already run for this event.
            if (touchConsumed)
                value = false;

            // For move, up and cancel events, the saved row is looked up among the current
            // children, because rows can be recycled or scrolled away during a gesture.
            if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
                boolean found = false;
                int count = getChildCount();
                for (int crt = 0; crt < count; crt++) {
                    View child = getChildAt(crt);
                    if (child != touchedChild)
                        continue;
                    found = true;

                    if (child instanceof MathTableCellView) {
                        GMathView mathView = (GMathView)((MathTableCellView)child).findViewById(IdResources.MathView);
                        if (mathView == null)
                            break;
                        // The event reaches the row's GMathView only when that view's last action
                        // was a cancel, letting it finish its own cancelled gesture.
                        if (mathView.lastAction == MotionEvent.ACTION_CANCEL) {
                            // Dispatch cancel event.
                            mathView.onTouchInternal(this, ev);
                        }
                    }
                }

                // The touched row has left the list, so it is forgotten and later events are not
                // forwarded to a detached view.
                if (!found) {
                    touchedChild = null;
                }
            }

            return value;
        }
    }

    /**
     * One row's data. The custom writeObject and readObject define the stream format, so only ID,
     * Header, the source text of MathString, DrawingType, MultiLine, Editable, SeparatorEnd and
     * the result value with its token description are stored. DrawInfo, HeaderTapWidth, the
     * colors, LeftDetail, Size, ClearOnNextInput and AssociationView are not written.
     */
    public static class MathCellRecord implements Serializable {
        public Object ID;
        public String Header;
        public MathExpression MathString;
        public RenderConfig DrawInfo;
        /**
         * onInteraction treats a touch whose x is at or below this width as a header tap. With the
         * default 0, only a touch at x 0 or less qualifies.
         */
        public float HeaderTapWidth;
        public GMathDrawingType DrawingType;
        public CObject.ErrorValue Result;
        public boolean Editable;
        /**
         * Nonzero draws the row's separator in separatorColor; zero makes it transparent.
         */
        public int SeparatorEnd;
        /**
         * Opaque black in ARGB. Deserialization does not run this initializer for a Serializable
         * class, which is why readObject sets the same value explicitly.
         */
        public int TextColor = 0xFF000000;
        public int HeaderColor;
        public String LeftDetail;
        public boolean MultiLine;

        public SizeF Size;

        /**
         * Used as a 0/1 flag. setClearOnNextInput writes it, and getView hands it to the GMathView
         * of editable rows.
         */
        public char ClearOnNextInput;

        /**
         * Row view permanently tied to an editable record; getView returns it instead of a
         * recycled view. It is not serialized, so after a load it stays null until the row is
         * first shown.
         */
        public View AssociationView;

        /**
         * Sets only the given fields. The others keep their defaults: black text, HeaderColor 0
         * (the view keeps its own header color) and SeparatorEnd 0 (transparent separator).
         */
        public static MathCellRecord create(Object id, String header, MathExpression math, RenderConfig rc, GMathDrawingType dType, CObject.ErrorValue error, boolean editable)
        {
            MathCellRecord record = new MathCellRecord();
            record.ID = id;
            record.Header = header;
            record.MathString = math;
            record.DrawInfo = rc;
            record.DrawingType = dType;
            record.Result = error;
            record.Editable = editable;
            return record;
        }

        /**
         * Reads fields in exactly the order writeObject writes them. The leading int is the format
         * number, written as 1 and skipped here. An IOException stops reading quietly, and the
         * fields read so far remain set.
         */
        private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException
        {
            try {
                this.TextColor = 0xFF000000;
                aInputStream.readInt();
                this.ID = aInputStream.readObject();
                this.Header = (String)aInputStream.readObject();
                String mathSource = (String)aInputStream.readObject();
                // Only the source text is stored, so the expression is rebuilt from it. A null
                // source leaves MathString null, and the row then shows only its result.
                if (mathSource != null)
                    this.MathString = new MathExpression(mathSource);
                this.DrawingType = (GMathDrawingType)aInputStream.readObject();
                this.MultiLine = aInputStream.readBoolean();
                this.Editable = aInputStream.readBoolean();
                this.SeparatorEnd = aInputStream.readInt();

                // Both objects are read even when there is no result, because writeObject writes
                // two nulls in that case; this keeps later records in the stream aligned.
                MCObject result = (MCObject)aInputStream.readObject();
                CTokenSet.CTokenDesc tokenDesc = (CTokenSet.CTokenDesc)aInputStream.readObject();
                if (result != null) {
                    this.Result = new CObject.ErrorValue(new CObject(result, false));
                }
                // The token description is attached only when a result value was rebuilt.
                if (this.Result != null)
                    this.Result.tokenDesc = tokenDesc;

            } catch (IOException e) {
            }
        }

        private void writeObject(ObjectOutputStream aOutputStream) throws IOException
        {
            // Format number; readObject reads it and does not check it.
            aOutputStream.writeInt(1);
            aOutputStream.writeObject(this.ID);
            aOutputStream.writeObject(this.Header);
            MathExpression source = this.MathString;
            // The expression is stored as its source text rather than as an object graph.
            aOutputStream.writeObject(source != null ? source.getSourceText() : null);
            aOutputStream.writeObject(this.DrawingType);
            aOutputStream.writeBoolean(this.MultiLine);
            aOutputStream.writeBoolean(this.Editable);
            aOutputStream.writeInt(this.SeparatorEnd);
            CObject.ErrorValue result = this.Result;
            if (result != null) {
                // Only the result's value and tokenDesc are stored; the ErrorValue's other fields
                // are not written.
                aOutputStream.writeObject(result.getValue());
                aOutputStream.writeObject(this.Result.tokenDesc);
            }
            else {
                aOutputStream.writeObject(null);
                aOutputStream.writeObject(null);
            }
        }
    }

    /**
     * Root object of a history file: a version number followed by the record array.
     * saveHistoryInBackground always writes Version 1.
     */
    public static class HistoryData implements Serializable {
        public int Version;
        public MathCellRecord[] Array;

        /**
         * Array is null when the history was saved with zero rows; loadHistory checks for that.
         */
        private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException
        {
            try {
                this.Version = aInputStream.readInt();
                this.Array = (MathCellRecord[])aInputStream.readObject();
            } catch (IOException e) {
            }
        }

        private void writeObject(ObjectOutputStream aOutputStream) throws IOException
        {
            aOutputStream.writeInt(this.Version);
            aOutputStream.writeObject(this.Array);
        }
    }

    /**
     * Row root type. ExtMathTableView, findCellView and setClearOnNextInput recognize row views by
     * this class.
     */
    public static class MathTableCellView extends LinearLayout
    {
        public MathTableCellView(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            init();
        }

        void init()
        {

        }
    }

    /**
     * Section/row pair used for the focused cell. moveFocus always creates positions with section
     * 0, and onInteraction takes the section from the view's selectionColor.
     */
    public static class CellPosition {
        public final int section;
        public final int row;
        public CellPosition(int section, int row)
        {
            this.section = section;
            this.row = row;
        }
        @Override
        public boolean equals(Object o)
        {
            if (o == this)
                return true;
            // Any object that is not a CellPosition, null included, compares unequal, so comparing
            // against an unset focusPath is false.
            if (o instanceof CellPosition) {
                CellPosition path = (CellPosition)o;
                return path.section == this.section && path.row == this.row;
            }
            return false;
        }
    }

    /**
     * Holds the table only weakly, so GMathViews that keep this listener do not keep the table
     * alive. Each interaction is forwarded to onInteraction.
     */
    static class WeakInteractionListener implements GMathView.InteractionListener {
        public WeakReference<MathTableView> viewRef;

        public WeakInteractionListener(MathTableView view)
        {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onInteraction(GMathView mathView, GMathView.InteractionType type, Object info)
        {
            if (viewRef == null)
                return;
            viewRef.get().onInteraction(mathView, type, info);
        }
    }

    /**
     * Inner class, so it reads the table's records, cellLayoutId, focusPath, colors and listener
     * directly.
     */
    public class MathCellAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public MathCellAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Picks one of three displays. An expression that has no result, or any editable
         * expression, is shown left-aligned as itself. A record with a result is shown as a fresh
         * expression built from that result. For example, a non-editable Classic row whose result
         * carries a message shows the result's hint, forced into MathPrint and right-aligned. A
         * record with neither an expression nor a result sets no document.
         */
        public void bindRecordToView(GMathView mv, MathCellRecord record)
        {
            MathExpression mathString = record.MathString;
            // Used as the header whenever the record's Header is null.
            String headerText = "";
            if (mathString != null && (record.Result == null || record.Editable)) {
                mv.setMathGravity(Gravity.LEFT);
                mv.setDocumentState(record.MathString, record.Header != null ? record.Header : headerText, 1);
            }
            else if (record.Result != null) {
                // The displayed text replaces the record's own MathString. A non-editable row with
                // a result fails the first test again on the next bind, so its text is rebuilt
                // each time.
                mathString = new MathExpression(); record.MathString = mathString;
                if (record.DrawingType != GMathDrawingType.GMathDrawing_MathPrint) {
                    // For non-MathPrint rows an error shows its hint, and the view is switched to
                    // MathPrint for display.
                    mathString.setText(record.Result.message != null ? record.Result.hint : record.Result.getValue().formatDisplay());
                    mv.setDisplayMode(GMathDrawingType.GMathDrawing_MathPrint);
                    mv.setMathGravity(Gravity.RIGHT);
                    mv.setDocumentState(record.MathString, record.Header != null ? record.Header : headerText, 1);
                }
                else {
                    // MathPrint rows show the error message itself instead of the hint.
                    mathString.setText(record.Result.message != null ? record.Result.message : record.Result.getValue().formatDisplay());
                    // String values are left-aligned like text; other values are right-aligned
                    // like numbers.
                    mv.setMathGravity(MCObject.isString(record.Result.getValue())?Gravity.LEFT:Gravity.RIGHT);
                    mv.setDocumentState(record.MathString, record.Header != null ? record.Header : headerText, 1);
                }
            }
        }

        @Override
        public int getCount()
        {
            return records.size();
        }

        @Override
        public Object getItem(int position)
        {
            return records.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Keeps BaseAdapter's single view type; editable rows are excluded from recycling through
         * getItemViewType instead.
         */
        @Override
        public int getViewTypeCount()
        {
            return super.getViewTypeCount();
        }

        /**
         * Editable rows return ITEM_VIEW_TYPE_IGNORE, so ListView neither recycles them nor offers
         * them as convertView. As a side effect this sets hasEditableCell, which resetState
         * clears. Out-of-range positions fall back to the base type.
         */
        @Override
        public int getItemViewType(int position)
        {
            if (position < 0 || position >= getCount())
                return super.getItemViewType(position);
            {
                MathCellRecord data = (MathCellRecord)getItem(position);
                if (!data.Editable) {
                    return super.getItemViewType(position);
                }
                else {
                    hasEditableCell = true;
                }
                // Do not use view caching for editable views.
                return AdapterView.ITEM_VIEW_TYPE_IGNORE;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // A convertView tagged "Binded" belongs to an editable record, so it is dropped rather
            // than overwritten with another record's data.
            if (view != null && view.getTag() != null && view.getTag().equals("Binded"))
                view = null;
            // An out-of-range position gets a fresh, unbound cell.
            if (position < 0 || position >= getCount())
                return inflater.inflate(cellLayoutId, null);
            MathCellRecord data = (MathCellRecord)getItem(position);
            // An editable record reuses its own view, which keeps its editing state such as caret
            // and undo history across binds.
            if (data.Editable) {
                if (data.AssociationView != null)
                    view = data.AssociationView;
            }

            if (view == null)
                view = inflater.inflate(cellLayoutId, null);
            // The first time an editable record is shown, it takes this view for good.
            if (data.Editable && data.AssociationView == null) {
                data.AssociationView = view;
                // Mark cell as binded to data.
                view.setTag("Binded");
            }
            GMathView mv = (GMathView)view.findViewById(IdResources.MathView);
            mv.showDirectionHint = multiLineEnabled;
            // Page size and font come from the record's DrawInfo or, failing that, from the table
            // defaults; see getCellSize and getCellSettings.
            mv.getDrawingInfo().pageSize = getCellSize(data);
            mv.mathFont = getCellSettings(data);
            if (mv != null) {
                mv.interactionListener = interactionListener;
                // selectionColor carries the section number that onInteraction and findCellView
                // read back; this adapter always uses section 0.
                mv.selectionColor = 0;
                // Lets onInteraction and findCellView map the view back to its record.
                mv.cellRow = position;
                if (data.Editable) {
                    // caretWidth (20 by default) is what sets the undo stack's maxSize.
                    mv.undoStack.maxSize = caretWidth;
                    mv.setClearOnNextInput((char)data.ClearOnNextInput);
                }
                // Non-editable rows are scrolled back to their origin, so a recycled view does not
                // keep the previous row's scroll offset.
                if (!data.Editable)
                    mv.scrollContentBy(-mv.getClipPoint().x, -mv.getClipPoint().y, false);

                // Set properties.
                mv.setDisplayMode(data.DrawingType);
                // HeaderColor 0 leaves the view's header color as it is.
                if (data.HeaderColor != 0)
                    mv.setHeaderColor(data.HeaderColor);
                mv.setTextColor(data.TextColor);
                mv.setCaretColor(caretColor);
                // Binding comes after setDisplayMode because bindRecordToView may switch the mode
                // again for result rows.
                this.bindRecordToView(mv, data);

                mv.setClickable(true);
                view.setClickable(true);
                
                // Reset selection. Only an editable cell can have caret visible.
                if (focusPath !=  null && focusPath.row == position) {
                    // Only the row number is compared with the focus; the section is not checked.
                    mv.setCaretVisible(true);
                }
                else {
                    mv.setCaretVisible(false);
                    mv.hidePastePopup();
                }
                // Hide caret for non editable views.
                if (!data.Editable) {
                    // Applied after the focus check, so a non-editable row never shows a caret
                    // even if focusPath points at it.
                    mv.setCaretVisible(false);
                    mv.hidePastePopup();
                }
                // Change separator color.
                View separator = view.findViewById(IdResources.Separator);
                // Layouts without a separator view skip this step.
                if (separator != null) {
                    if (data.SeparatorEnd != 0)
                        separator.setBackgroundColor(separatorColor);
                    else
                        separator.setBackgroundColor(0x00000000);
                }

                // Editable rows get a nonzero horizontal minScrollSize; all other rows get zero in
                // both directions.
                if (data.Editable)
                    mv.minScrollSize = new SizeF(0.3f, 0.0f);
                else
                    mv.minScrollSize = new SizeF(0.0f, 0.0f);

                // Height is recomputed on every bind because the content depends on the record
                // just bound.
                updateCellHeight(view, mv);
            }
            return view;
        }
    }
    
    /**
     * Gives keyboard focus to an editable row, optionally by simulating a tap. When the record has
     * no bound view yet, because getView has not shown the row, it reposts itself every 10 ms
     * until one exists. Only one retry is pending at a time, and resetState cancels it.
     */
    public void focusCellView(final CellPosition path, final boolean select)
    {
        if (path.row < 0 || path.row >= records.size())
            return;
        MathCellRecord record = records.get(path.row);
        if (record.MathString == null || !record.Editable)
            return;
        View view = record.AssociationView;
        GMathView mathView = view != null ? (GMathView)view.findViewById(IdResources.MathView) : null;
        if (record.AssociationView != null && mathView != null) {
            // Simulates a single tap with a null point, so onInteraction skips the header-tap and
            // interaction-allowed checks and moves focus directly.
            if (select)
                onInteraction(mathView, GMathView.InteractionType.Interaction_SingleTap, null);
            // Scrolling waits 100 ms so the caret is positioned before ensureFocusVisible measures
            // it.
            scheduleScroll(100);
        }
        else {
            // The cell view is not bound yet; retry shortly.
            if (scrollHandler == null)
                scrollHandler = new Handler();

            if (pendingScrollTask != null) {
                scrollHandler.removeCallbacks(pendingScrollTask);
            }
            pendingScrollTask = new Runnable() {
                @Override
                public void run() {
                    focusCellView(path, select);
                }
            };
            scrollHandler.postDelayed(pendingScrollTask, 10);
        }
    }
    
    /**
     * Focuses the row, then scrolls only when it is outside the visible range. Example: with rows
     * 5..12 visible, row 20 is smooth-scrolled to, while row 8 only receives focus. If the view is
     * not bound yet, focusCellView's retries finish the focus.
     */
    public void scrollToCell(final CellPosition path, boolean makeCaretVisible)
    {
        if (path == null)
            return;
        if (path.row < 0 || path.row >= records.size())
            return;
        MathCellRecord record = records.get(path.row);
        // Do scrolling...
        int first = Math.min(listView.getFirstVisiblePosition(), listView.getLastVisiblePosition()), last = Math.max(listView.getFirstVisiblePosition(), listView.getLastVisiblePosition());
        focusCellView(path, makeCaretVisible);
        if (path.row < first) {
            listView.smoothScrollToPosition(path.row);
        }
        else if (path.row > last) {
            listView.smoothScrollToPosition(path.row);
        }
    }

    /**
     * Gates only the save-time log line; the load time is always logged.
     */
    public boolean debugLog;
    /**
     * Passed to every bound GMathView as showDirectionHint.
     */
    public boolean multiLineEnabled;
    public int cellPadding;
    public int separatorColor;
    public int defaultHeaderColor;
    public int defaultTextColor;
    /**
     * Fallback page size and font for records without their own DrawInfo.
     */
    public RenderConfig defaultDrawInfo;
    /**
     * Multiplies the page size only for Classic rows.
     */
    public double scale;
    /**
     * Off-screen row view reused by measureRowHeight, so measuring does not inflate a view per
     * call.
     */
    protected View cachedRowView;
    /**
     * Handler and task used by focusCellView's retries while a row view is not yet bound.
     */
    protected Handler scrollHandler;
    protected Runnable pendingScrollTask;
    /**
     * Layout inflated for every row view, including the one used for measuring.
     */
    public int cellLayoutId = LayoutResources.mathlistcell;
    /**
     * Used by getView as the undo stack size of editable rows.
     */
    public int caretWidth;
    public int caretColor;
    /**
     * Row and section of the focused cell; it is set together with focusMathView in onInteraction
     * and cleared together in clearAll and clearEditFocus.
     */
    protected CellPosition focusPath;
    /**
     * When true, every interaction on an in-range row is reported through onCellSelected.
     */
    public boolean notifyOnSelect;
    /**
     * Set by getItemViewType once an editable row is typed; cleared by resetState.
     */
    protected boolean hasEditableCell;
    /**
     * When false, updateSelection does nothing and selectedRows stays as it is.
     */
    public boolean trackSelection;
    /**
     * Selected row indices stored as boxed Integers.
     */
    protected ArrayList selectedRows;
    public boolean autoScroll;
    /**
     * Added to each row's measured content height.
     */
    public int extraHeight;
    /**
     * Skin the table is shown in; 0 is the light skin.
     */
    public int skinIndex;
    /**
     * Rows are sized to their content height instead of growing past it; callers that lay out
     * around the table from measureRowHeight rely on this.
     */
    public boolean fitContent;

    protected MathTableDelegate delegate;
    protected ArrayList<MathCellRecord> records;
    protected MathCellAdapter adapter;
    protected ExtMathTableView listView;

    protected View focusContainer;
    protected GMathView focusMathView;
    /**
     * Returned by isEditing; when true, moveFocus asks the delegate before moving between rows.
     */
    protected boolean upDownUpdate;
    protected WeakInteractionListener interactionListener;

    /**
     * loaded turns true once loadHistory has finished; busy is true during a save or load. Both
     * are read through synchronized getters.
     */
    private boolean loaded;
    private boolean busy;
    /**
     * Handler and reusable task behind scheduleScroll.
     */
    protected Handler retryHandler;
    protected Runnable retryTask;

    public MathTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * During XML inflation the children are added after the constructor, so init usually cannot
     * find the list; it is looked up again here. The first lookup uses the string tag "ListView",
     * and the second uses a tag equal to the resource id of that name.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        if (this.listView == null) {
            this.listView = (ExtMathTableView)this.findViewWithTag("ListView");
            configureListView();
        }
        if (this.listView == null) {
            int id = getResources().getIdentifier("ListView", "id", getContext().getPackageName());
            this.listView = (ExtMathTableView)this.findViewWithTag(id);
            configureListView();
        }
    }

    void init() {
        // The listener is created once and shared by every bound GMathView.
        interactionListener = new WeakInteractionListener(this);
        this.records = new ArrayList<>();

        this.scale = 1.0;

        ViewGeometry.dpToPx(23.9f);
        ViewGeometry.dpToPx(97.0f);

        this.defaultDrawInfo = new RenderConfig();
        defaultDrawInfo.pageSize = new SizeF(1.0f, 1.0f);
        defaultDrawInfo.drawingType = GMathDrawingType.GMathDrawing_MathPrint;
        // Default font for rows without their own DrawInfo font.
        defaultDrawInfo.font = MathFont.getInstance();
        // Opaque blue caret; separatorColor below is opaque dark grey.
        this.caretColor = 0xFF0000FF;
        this.focusPath = null;
        // This may return null here, in which case configureListView does nothing and
        // onFinishInflate retries.
        this.listView = (ExtMathTableView) findViewWithTag("ListView");
        adapter = new MathCellAdapter(getContext());

        this.caretWidth = 20;
        this.separatorColor = 0xFF444444;
        configureListView();
    }

    /**
     * Removes the ListView dividers, since rows draw their own separator view, and attaches the
     * adapter.
     */
    void configureListView()
    {
        if (listView == null)
            return;
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setAdapter(adapter);
    }

    /**
     * Sets a row's minimum height from its GMathView's content. Example: a content height of 40.2
     * gives ceil 41 plus 1 = 42, capped at 1920, and with extraHeight 8 the minimum becomes 50.
     * cell is typed Object because refreshFocusCell passes a ViewParent; anything that is not a
     * View is ignored.
     */
    void updateCellHeight(Object cell, GMathView mv)
    {
        if (cell == null || !(cell instanceof View))
            return;
        View view = (View)cell;
        if (mv == null)
            mv = (GMathView)view.findViewById(IdResources.MathView);
        if (mv != null) {
            int mHeight = (int) Math.ceil(mv.measureContentHeight()) + 1;
            mHeight = Math.min(mHeight, 1920); // Cap the row height.
            view.setMinimumHeight(mHeight + extraHeight);
            // With fitContent the row takes exactly that height, so the heights measureRowHeight
            // gives add up to the space the rows fill.
            if (fitContent) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp == null)
                    lp = new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight + extraHeight);
                lp.height = mHeight + extraHeight;
                view.setLayoutParams(lp);
            }
        }
    }

    // Measures a row's height using a shared off-screen cell view.
    public int measureRowHeight(int row)
    {
        // Binds the record into the shared off-screen view with the same size, font, mode and
        // content steps as getView, then returns the minimum height updateCellHeight set. The
        // minimum height is used because the detached view is never measured. Any exception yields
        // 25 dp.
        try {
            if (row < 0 || row > records.size())
                return 0;
            if (cachedRowView == null)
                cachedRowView = LayoutInflater.from(getContext()).inflate(cellLayoutId, null);
            MathCellRecord record = records.get(row);
            View rowView = cachedRowView;
            GMathView mv = (GMathView)rowView.findViewById(IdResources.MathView);
            mv.getDrawingInfo().pageSize = getCellSize(record);
            mv.mathFont = getCellSettings(record);
            mv.setDisplayMode(record.DrawingType);
            adapter.bindRecordToView(mv, record);
            updateCellHeight(rowView, mv);
            return rowView.getMinimumHeight();
        } catch (Exception e) {
            return (int) ViewGeometry.dpToPx(25.0f);
        }
    }

    /**
     * Keeps at most one entry per row: the row is removed first and re-added only when selected.
     */
    void updateSelection(int row, boolean selected)
    {
        if (!trackSelection)
            return;
        if (selectedRows == null)
            selectedRows = new ArrayList();
        if (selectedRows.contains(row))
            selectedRows.remove((Object)row);
        if (selected)
            selectedRows.add(row);
    }

    /**
     * Entry point for taps on a row's GMathView. An in-range row may first report a header tap and
     * a selection; non-editable rows stop there. Otherwise focus moves to the tapped view unless
     * it is already focused or the delegate refuses a touch-driven move. The previous view loses
     * its caret, and the tapped one shows it. An out-of-range row skips the record checks and
     * still takes focus.
     */
    public void onInteraction(GMathView mathView, GMathView.InteractionType interactionType, Object point)
    {
        // The section comes from selectionColor, which getView sets to 0.
        CellPosition view = new CellPosition(mathView.selectionColor, mathView.cellRow);
        if (view.row >= 0 && view.row < records.size()) {
            MathCellRecord data = (MathCellRecord)records.get((view.row));
            if (delegate != null && point != null && point instanceof MotionEvent) {
                MotionEvent ev = (MotionEvent)point;
                if (ev.getX() <= data.HeaderTapWidth) {
                    this.delegate.onHeaderTapped(this, view.section, view.row, data);
                }
            }
            if (this.notifyOnSelect && this.delegate != null)
                this.delegate.onCellSelected(this, view.section, view.row, data);
            if (!data.Editable)
                return;
        }

        // A tap on the already-focused cell changes nothing.
        if (view.equals(focusPath))
            return;

        if (delegate != null && point != null && point instanceof MotionEvent) {
            // Only touch-driven moves can be vetoed; programmatic focus from focusCellView passes
            // a null point.
            if (!this.delegate.onInteractionAllowed(this, null))
                return;
        }
        if (this.focusMathView != mathView) {
            if (this.focusMathView != null) {
                // The outgoing view hides its caret and paste popup before focus moves.
                this.focusMathView.setCaretVisible(false);
                this.focusMathView.setCaretVisible(false);
                this.focusMathView.hidePastePopup();
            }
        }
        this.focusMathView = mathView;
        // The parent is kept as the row container whose height edits affect.
        if (mathView.getParent() != null && mathView.getParent() instanceof View)
            this.focusContainer = (View)mathView.getParent();
        this.focusPath = view;
        if (this.focusMathView != null) {
            this.focusMathView.setCaretVisible(true);
            if (this.focusMathView.getDisplayMode() == GMathDrawingType.GMathDrawing_Classic)
                this.focusMathView.getItemEditText();
            this.focusMathView.setCaretVisible(true);
        }
    }

    /**
     * Page size from the record's DrawInfo, else the defaults, else 1x1. Classic rows are scaled
     * by scale: a 300x80 page with scale 1.5 becomes 450x120. Other modes return the stored size
     * object itself.
     */
    protected SizeF getCellSize(MathCellRecord cell)
    {
        SizeF size = new SizeF(1.0f, 1.0f);
        if (cell != null && cell.DrawInfo != null && cell.DrawInfo.pageSize != null)
            size = cell.DrawInfo.pageSize;
        else if (defaultDrawInfo != null && defaultDrawInfo.pageSize != null)
            size = defaultDrawInfo.pageSize;
        if (cell != null && cell.DrawingType == GMathDrawingType.GMathDrawing_Classic)
            return new SizeF(size.getWidth() * (float)scale, size.getHeight() * (float)scale);
        return size;
    }

    /**
     * Same precedence as getCellSize: record font, then default font, then the shared MathFont
     * instance.
     */
    protected MathFont getCellSettings(MathCellRecord cell)
    {
        MathFont settings = MathFont.getInstance();
        if (cell != null && cell.DrawInfo != null && cell.DrawInfo.font != null)
            settings = cell.DrawInfo.font;
        else if (defaultDrawInfo != null && defaultDrawInfo.font != null) {
            settings = defaultDrawInfo.font;
        }
        return settings;
    }

    // MathEditor
    @Override
    public void insertText(Object object, boolean trackEvents, boolean ensureVisible)
    {
        // Editing chain: insert, resize the focused row at once, show the caret 150 ms later, mark
        // the row selected, and scroll 100 ms later. focusPath is set whenever focusMathView is,
        // so its row is available here.
        if (this.focusMathView == null) {
            return;
        }
        this.focusMathView.insertText(object, trackEvents, ensureVisible);
        this.refreshFocusCell();
        this.postCaretVisible(150);
        updateSelection(focusPath.row, true);
        scheduleScroll(100);
    }

    // MathEditor
    @Override
    public boolean redo()
    {
        // The row is resized 30 ms later instead of at once, and the remaining steps match
        // insertText.
        if (this.focusMathView == null) {
            return false;
        }
        boolean res = this.focusMathView.redo();
        if (res) {
            this.postRefresh(30);
            this.postCaretVisible(150);
            updateSelection(focusPath.row, true);
            scheduleScroll(100);
        }
        return res;
    }

    // MathEditor
    @Override
    public void delete()
    {
        // Deletion only schedules a scroll; the row height is not refreshed here.
        if (this.focusMathView == null) {
            return;
        }
        this.focusMathView.delete();
        scheduleScroll(100);
    }

    // MathEditor
    @Override
    public int getMatrixPosition()
    {
        // Returns -1 when no cell has focus.
        if (this.focusMathView == null) {
            return -1;
        }
        return this.focusMathView.getMatrixPosition();
    }

    // MathEditor
    @Override
    public int moveRight()
    {
        // The scroll runs 100 ms later, after the move has placed the caret.
        if (this.focusMathView == null) {
            return 0;
        }
        scheduleScroll(100);
        return this.focusMathView.moveRight();
    }

    // MathEditor
    @Override
    public GMathDrawingType getDisplayMode()
    {
        // Reports Classic when nothing has focus.
        if (this.focusMathView == null) {
            return GMathDrawingType.GMathDrawing_Classic;
        }
        return this.focusMathView.getDisplayMode();
    }

    // MathEditor
    @Override
    public int moveLeft()
    {
        if (this.focusMathView == null) {
            return 0;
        }
        scheduleScroll(100);
        return this.focusMathView.moveLeft();
    }

    // MathEditor
    @Override
    public int getLineOffset(int lineIndex)
    {
        // Without focus the line index is returned unchanged.
        if (this.focusMathView == null) {
            return lineIndex;
        }
        scheduleScroll(100);
        return this.focusMathView.getLineOffset(lineIndex);
    }

    // MathEditor
    @Override
    public int getOffset(int x, int y)
    {
        if (this.focusMathView == null) {
            return -1;
        }
        return this.focusMathView.getOffset(x, y);
    }

    // MathEditor
    @Override
    public String getInputText()
    {
        if (this.focusMathView == null) {
            return "";
        }
        return this.focusMathView.getInputText();
    }

    // MathEditor
    @Override
    public int moveDown()
    {
        // Returns moveFocus's codes: 0 moved, 1 stayed in the cell, -1 no target, -2 vetoed.
        return focusNext();
    }

    // MathEditor
    @Override
    public int getSelectionIndex()
    {
        if (this.focusMathView == null) {
            return 0;
        }
        return this.focusMathView.getSelectionIndex();
    }

    // MathEditor
    @Override
    public int getSelectionLength()
    {
        if (this.focusMathView == null) {
            return 0;
        }
        return this.focusMathView.getSelectionLength();
    }

    // MathEditor
    @Override
    public MathExpression getDocument()
    {
        if (this.focusMathView == null) {
            return null;
        }
        return this.focusMathView.getDocument();
    }

    // MathEditor
    @Override
    public boolean undo()
    {
        if (this.focusMathView == null) {
            return false;
        }
        boolean res = this.focusMathView.undo();
        if (res) {
            this.postRefresh(30);
            this.postCaretVisible(150);
            updateSelection(focusPath.row, true);
            scheduleScroll(100);
        }
        return res;
    }

    // MathEditor
    @Override
    public void deleteBackward() {
        if (this.focusMathView == null) {
            return;
        }
        this.focusMathView.deleteBackward();
        scheduleScroll(100);
    }

    // MathEditor
    @Override
    public boolean isCaretVisible() {
        if (this.focusMathView == null) {
            return false;
        }
        return this.focusMathView.isCaretVisible();
    }

    // MathEditor
    @Override
    public boolean isEditing() {
        // Reports the upDownUpdate flag set by setUpDownUpdate, not whether text is being typed.
        return this.upDownUpdate;
    }

    // MathEditor
    @Override
    public boolean hasPendingEdit() {
        if (this.focusMathView == null) {
            return false;
        }
        return this.focusMathView.hasPendingEdit();
    }

    // MathEditor
    @Override
    public void insertMatrix(int start, int end, boolean absolute) {
        // Same follow-up steps as insertText after the matrix is inserted.
        if (this.focusMathView == null)
            return;
        this.focusMathView.insertMatrix(start, end, absolute);
        this.refreshFocusCell();
        this.postCaretVisible(150);
        updateSelection(focusPath.row, true);
        scheduleScroll(100);
    }

    // MathEditor
	@Override
	public void setCaretVisible(boolean visible) {
        if (this.focusMathView == null)
            return;
        this.focusMathView.setCaretVisible(visible);
    }

	// MathEditor
	@Override
	public void setDelegate(Object delegate) {
		// The object must implement MathTableDelegate, or the cast fails.
		this.delegate = (MathTableDelegate)delegate;
	}

	// MathEditor
	@Override
	public void setDisplayMode(GMathDrawingType type) {
        if (this.focusMathView == null)
            return;
        this.focusMathView.setDisplayMode(type);
	}

	// MathEditor
	@Override
	public void setText(String source) {
		 // A null source is treated as empty text.
		 if (source == null)
        	 source = "";
         if (this.focusMathView == null)
             return;
         this.focusMathView.setText(source);
         this.focusMathView.setCaretVisible(true);
         // Clearing the text also removes the row from the selection and drops an editable
         // expression row's stored result.
         if (source.length() <= 0) {
        	 updateSelection(focusPath.row, false);
        	 MathCellRecord record = this.getRecord(this.focusPath.row);
        	 if (record != null && record.MathString != null && record.Editable)
                 record.Result = null;
         }
	}

	// MathEditor
	@Override
	public String getSource() {
        if (this.focusMathView == null)
            return "";
        return this.focusMathView.getSource();
	}

	@Override
	public void setSelection2(final int location, final int length) {
		if (this.focusMathView == null)
            return;
        this.focusMathView.setSelection2(location, length);
	}

	/**
	 * Reads a single object from an app-private file. Any IO or class error prints the stack trace
	 * and returns null.
	 */
	public static Object loadHistory(Context context,  String path)
    {
        Object data;
        try (FileInputStream fis = context.openFileInput(path);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            data = ois.readObject();
        }catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return data;
    }

    /**
     * MODE_PRIVATE replaces any existing file. Errors are printed and not reported to the caller.
     */
    public void writeHistory(Context context, String fileName, Object data)
    {
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(data);
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the path and row limit into a list, the form saveHistoryInBackground takes. With async
     * the work runs on a new thread; otherwise it runs on the caller's thread.
     */
    public void saveHistory(String path, int max, boolean async)
    {
        final ArrayList args = new ArrayList();
        args.add(path);
        args.add(max);
        if (!async)
            saveHistoryInBackground(args);
        else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveHistoryInBackground(args);
                }
            }).start();
        }
    }

    /**
     * Synchronized on the table, so it does not overlap loadHistory, addRecord or removeRecord. It
     * keeps the last max records: with 50 records and max 20, indices 30..49 go into Array slots
     * 0..19. With max 0 the Array stays null and the loop runs zero times.
     */
    public synchronized void saveHistoryInBackground(ArrayList args) {
        this.busy = true;
        long tick = System.nanoTime();
        String path = (String) args.get(0);
        int max = (Integer) args.get(1);
        max = Math.min(max, this.records.size());
        HistoryData data = new HistoryData();
        data.Version = 1;
        if (max > 0)
            data.Array = new MathCellRecord[max];
        int crt = 0, count = this.records.size();
        for (int i = count - max; i < count; i++) {
            MathCellRecord record = this.records.get(i);
            data.Array[crt++] = record;
        }
        writeHistory(getContext(), path, data);
        if (this.debugLog)
            Log.i("MathTable", String.format("Save Time %d ms", ((System.nanoTime() - tick) / 1000000)));
        this.busy = false;
    }

    /**
     * Posted so it runs after pending layout. A null or zero argument jumps to the last row;
     * anything else scrolls smoothly.
     */
    public void scrollToBottom(final Number animated)
    {
        if (adapter.getCount() <= 0)
            return;
        this.post(new Runnable() {
            @Override
            public void run() {
                if (animated == null || animated.intValue() == 0) {
                    listView.setSelection(adapter.getCount() - 1);
                } else
                    listView.smoothScrollToPosition(adapter.getCount() - 1);
            }
        });
    }

    /**
     * The adapter is notified first so newly added rows are counted before the post jumps to the
     * last row. Exceptions from setSelection are ignored.
     */
    public void scrollToEnd(final Number animated)
    {
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
        if (records.size() <= 0)
            return;
        this.post(new Runnable() {
            @Override
            public void run() {
                try {
                    listView.setSelection(records.size()-1);
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Same packing as saveHistory, with the callback and scroll flag added.
     */
    public void loadHistoryAsync(final String path, final ResultCallback callback, boolean scrollToEnd, boolean async)
    {
        final ArrayList args = new ArrayList();
        args.add(path);
        args.add(callback);
        args.add(scrollToEnd);
        if (!async)
            loadHistory(args);
        else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadHistory(args);
                }
            }).start();
        }
    }

    public synchronized boolean isLoaded()
    {
        return loaded;
    }

    public synchronized boolean isBusy()
    {
        return busy;
    }

    /**
     * Reads the file on the calling thread, reports each stored result to the callback, and
     * replaces the colors, which the file does not hold, with the table defaults. It then hands
     * the list swap and adapter refresh to the main thread. Any exception is only logged, and a
     * scroll to the end is still requested when scrollToEnd was set.
     */
    public synchronized void loadHistory(ArrayList args) {
        long tick = System.nanoTime();
        this.busy = true;
        try {
            String path = (String) args.get(0);
            ResultCallback resultCallback = (ResultCallback) args.get(1);
            boolean scrollToEnd = (boolean) args.get(2);

            HistoryData data = (HistoryData)loadHistory(getContext(), path);
            // A missing file or an empty history leaves the current records untouched.
            if (data != null && data.Array != null) {
                final ArrayList<MathCellRecord> loadedRecords = new ArrayList<>();
                for (int i = 0; i < data.Array.length; i++) {
                    MathCellRecord record = data.Array[i];
                    if (resultCallback != null && record.Result != null)
                        resultCallback.onResult(record.Result);
                    record.TextColor = this.defaultTextColor;
                    record.HeaderColor = this.defaultHeaderColor;
                    loadedRecords.add(record);
                }
                // The adapter's list is only changed on the main thread.
                Runnable apply = new Runnable() {
                    @Override
                    public void run() {
                        records.clear();
                        records.addAll(loadedRecords);
                        refreshAdapter();
                    }
                };
                MainThreadRunner.runOnMainThread(apply, false);
            }
            if (scrollToEnd) {
                MainThreadRunner.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollToEnd(null);
                    }
                }, false);
            }
        } catch (Exception e) {
            Log.i("*MathTableLoad", "Message " + e.getMessage());
            Log.i("*MathTableLoad", "String " + e.toString());
            e.printStackTrace();
        }
        Log.i("MathTable", String.format("Load Time %d ms",((System.nanoTime() - tick)/1000000)));
        // loaded is set even when reading failed, on the main thread after the loaded rows, so a
        // caller that sees isLoaded() or !isBusy() also sees them.
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (MathTableView.this) {
                    loaded = true;
                    busy = false;
                }
            }
        }, false);
    }

    /**
     * Live list view; may be null before inflation completes.
     */
    public ExtMathTableView getListView() {
        return this.listView;
    }

    public MathCellAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Returns the live record list, not a copy.
     */
    public ArrayList getArray() {
        return this.records;
    }

    public GMathView getFocusMathView() {
        return this.focusMathView;
    }

    public CellPosition getFocusPath() {
        return this.focusPath;
    }

    /**
     * Returns null for an empty table.
     */
    public synchronized MathCellRecord getLastRecord() {
        if (this.records.size() <= 0)
            return null;
        return this.records.get((this.records.size() - 1));
    }

    /**
     * Out-of-range rows give null instead of throwing.
     */
    public synchronized MathCellRecord getRecord(int row) {
        if (row < 0 || row >= this.records.size())
            return null;
        return this.records.get(row);
    }

    /**
     * Passing false lets a caller add several records and then call refreshAdapter once.
     */
    public synchronized void addRecord(MathCellRecord record, boolean update) {
        this.records.add(record);
        if (update)
            this.refreshAdapter();
    }

    public int getRecordCount() {
        return this.records.size();
    }

    /**
     * An out-of-range row makes ArrayList.remove throw IndexOutOfBoundsException.
     */
    public synchronized void removeRecord(int row, boolean update)
    {
        this.records.remove(row);
        if (update)
            this.refreshAdapter();
    }
    
    /**
     * Clearing focus makes the MathEditor calls no-ops until a row is focused again.
     */
    public synchronized void clearAll()
    {
        records.clear();
        this.focusMathView = null;
        this.focusPath = null;
        this.refreshAdapter();
    }

    /**
     * Drops what the table keeps about rows besides the records: the row selection, the
     * editable-row flag and any pending focus or scroll retry, which would otherwise run against
     * rows that are gone.
     */
    public synchronized void resetState()
    {
        if (this.selectedRows != null)
            this.selectedRows.clear();
        this.hasEditableCell = false;
        if (this.scrollHandler != null && this.pendingScrollTask != null)
            this.scrollHandler.removeCallbacks(this.pendingScrollTask);
        this.pendingScrollTask = null;
        if (this.retryHandler != null && this.retryTask != null)
            this.retryHandler.removeCallbacks(this.retryTask);
    }

    public void refreshAdapter()
    {
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
    }

    /**
     * The row argument is not used; the whole list is notified.
     */
    public void notifyRowChanged(int row)
    {
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
    }

    /**
     * Resizes the focused GMathView's direct parent, which is the row view when the math view sits
     * directly inside it.
     */
    public void refreshFocusCell()
    {
        if (this.focusMathView == null)
            return;
        updateCellHeight(this.focusMathView.getParent(), this.focusMathView);
    }

    /**
     * Each call creates a Handler on the calling thread's Looper, so that thread must have one.
     * Calls are not merged; every call runs once.
     */
    public void postRefresh(int delay)
    {
        Handler dlay = new Handler();
        dlay.postDelayed(new Runnable() {
            @Override
            public void run() {
                MathTableView.this.refreshFocusCell();
            }
        }, delay);
    }

    /**
     * Like postRefresh, each call posts its own task, and setCaretVisible does nothing if focus is
     * gone by then.
     */
    public void postCaretVisible(int delay)
    {
        Handler dlay = new Handler();
        dlay.postDelayed(new Runnable() {
            @Override
            public void run() {
                MathTableView.this.setCaretVisible(true);
            }
        }, delay);
    }

    /**
     * Hides the caret before focus is dropped, so the old view does not keep showing it.
     */
    public void clearEditFocus()
    {
        this.focusPath = null;
        if (this.focusMathView != null)
            this.focusMathView.setCaretVisible(false);
        this.focusMathView = null;
    }
    
    /**
     * Rebinds the list immediately when it exists; otherwise the adapter is attached only when
     * configureListView runs.
     */
    public void setAdapter(MathCellAdapter anAdapter)
    {
        this.adapter = anAdapter;
        if (this.listView != null)
            this.listView.setAdapter(anAdapter);
    }

    // MathEditor
    @Override
    public int moveUp()
    {
        // Returns moveFocus's codes, like moveDown.
        return this.focusPrevious();
    }

    /**
     * Only rows currently attached to the list are searched, so an off-screen row gives null.
     */
    public View findCellView(int section, int row)
    {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (child instanceof MathTableCellView) {
                GMathView mathView = (GMathView) ((MathTableCellView) child).findViewById(IdResources.MathView);
                if (mathView.cellRow == row && mathView.selectionColor == section)
                    return child;
            }
        }
        return null;
    }

    /**
     * If the focused row is outside the visible range, scrolls to it and stops. Otherwise it
     * converts the caret's top and bottom into list coordinates and scrolls just enough to show
     * them, with a one-pixel tolerance. Example: a caret top at -30 scrolls the list by -30, and a
     * bottom 45 px below the list's height scrolls by 45.
     */
    public void ensureFocusVisible()
    {
        if (this.focusMathView == null)
            return;
        int first = Math.min(listView.getFirstVisiblePosition(), listView.getLastVisiblePosition()), last = Math.max(listView.getFirstVisiblePosition(), listView.getLastVisiblePosition());
        if (focusMathView.cellRow < first || focusMathView.cellRow > last) {
            if (focusPath != null)
                scrollToCell(focusPath, false);
            return;
        }

        if (focusMathView.getCaretView() == null)
            return;
        if (focusMathView.getCaretView().getParent() == null)
            return;
        View caretView = focusMathView.getCaretView();
        Point top = ViewGeometry.offsetPoint(new Point(0, 0), caretView, listView);
        if (top.y < -1) {
            listView.scrollListBy(top.y);
        }
        else {
            Point bottom = ViewGeometry.offsetPoint(new Point(0, caretView.getHeight()), caretView, listView);
            if (bottom.y < -1)
                listView.scrollListBy(bottom.y);
            else if (bottom.y > listView.getHeight() + 1) {
                listView.scrollListBy(bottom.y - listView.getHeight());
            }
        }
    }

    /**
     * Reuses one task, and removes it before posting, so several calls within the delay collapse
     * into a single run after the last call. A delay of zero or less runs immediately.
     */
    public void scheduleScroll(int delay)
    {
        if (delay > 0) {
            if (this.retryHandler == null)
                this.retryHandler = new Handler();
            if (this.retryTask == null)
                this.retryTask = new Runnable() {
                    public void run() {
                        ensureFocusVisible();
                    }
                };
            this.retryHandler.removeCallbacks(this.retryTask);
            this.retryHandler.postDelayed(this.retryTask, delay);
        }
        else
            this.ensureFocusVisible();
    }

    /**
     * Created lazily; returns the live list.
     */
    public ArrayList getSelectedRows() {
        if (this.selectedRows == null)
            this.selectedRows = new ArrayList();
        return this.selectedRows;
    }


    public int focusNext() {
        return this.moveFocus(true);
    }

    public int focusPrevious() {
        return this.moveFocus(false);
    }

    /**
     * Moves focus to the next or previous editable row that has an expression, skipping other
     * rows. Returns 1 when the focused view reports a nonzero right move count (for up) or left
     * move count (for down); focus then stays in the cell. Returns -1 at the ends or when no
     * target exists, -2 when the delegate vetoes, and 0 after a move. Example: focus on row 4, row
     * 5 non-editable, row 6 editable: focus goes to row 6.
     */
    public int moveFocus(boolean next) {
        int res = -1;
        if (this.focusMathView == null)
            return res;
        if (!next && this.focusMathView.getRightMoveCount() != 0) {
            this.scheduleScroll(100);
            return 1;
        }
        else if (next && this.focusMathView.getLeftMoveCount() != 0) {
            this.scheduleScroll(100);
            return 1;
        }
        if (!next && focusPath.row <= 0)
            return -1;
        if (next && focusPath.row >= records.size() - 1)
            return -1;
        if (this.upDownUpdate) {
            if (delegate != null && !delegate.allowVerticalMove(this, new CellPosition(focusPath.section, focusPath.row)))
                return -2;
        }

        // Without a focus path the search starts from row 0.
        int position = focusPath != null ? focusPath.row : 0;
        // endPosition is one past the last index in the direction of travel: -1 when moving up,
        // records.size() when moving down.
        int endPosition = !next ? -1 : records.size(); int delta = !next ? -1 : 1;
        CellPosition path = null;
        for (position += delta; position != endPosition && position >= 0 && position < records.size(); position += delta) {
            MathCellRecord record = records.get(position);
            if (record.Editable && record.MathString != null) {
                path = new CellPosition(0, position);
                break;
            }
        }
        if (path == null)
            return -1;
        // true makes scrollToCell simulate a tap, so the target view shows its caret.
        this.scrollToCell(path, true);
        return 0;
    }

    public void setLeftRightUpdate(boolean toEnd)
    {
    }

    /**
     * Controls the isEditing result and whether vertical moves ask the delegate.
     */
    public void setUpDownUpdate(boolean toEnd)
    {
        this.upDownUpdate = toEnd;
    }

    /**
     * Replaces the list without notifying the adapter; a refreshAdapter call is needed for the
     * change to show.
     */
    public void setArray(ArrayList array)
    {
        records = array;
    }

    /**
     * Only the focused cell's header changes; the record's Header field is left as it is.
     */
    public void setHeader(String aString)
    {
        if (this.focusMathView != null)
            ((GMathView)this.focusMathView).setHeader(aString);
    }

    /**
     * Stores 1 for any nonzero value and 0 otherwise in every editable record. Bound views are
     * updated directly because getView applies the flag only when it rebinds; unbound rows pick it
     * up from the record the next time they are shown.
     */
    public void setClearOnNextInput(char pref)
    {
        for (MathCellRecord record : this.records) {
            if (!record.Editable)
                continue;
            record.ClearOnNextInput = (char)(pref != 0?1:0);
            if (record.AssociationView != null && record.AssociationView instanceof  MathTableCellView) {
                GMathView mathView = (GMathView)((MathTableCellView)record.AssociationView).findViewById(IdResources.MathView);
                if (mathView != null)
                    mathView.setClearOnNextInput((char)(pref != 0?1:0));
            }
        }
    }
}
