/*
 * Titled table editor that forwards MathEditor calls to a MathTableView once onFinishInflate has
 * found it. Before that, each table-backed call does nothing or returns a neutral value: zero, -1
 * for offsets and matrix position, false, null, an empty string, or the classic drawing mode. The
 * editing state is its own upDownUpdate flag, set by setUpDownUpdate and read back by isEditing,
 * rather than anything the table reports.
 */
package com.ralrotec.uicomponent;

import android.content.Context;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralrotec.calculatorfree.R;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.MathEditor;

public class TableEditorView extends ConstraintLayout implements MathEditor {

    public TextView titleLabel;
    /**
     * Null until onFinishInflate; every table-backed method checks it first.
     */
    public MathTableView table;

    public View titleSeparator;

    public Guideline heightGuideline;

    public boolean leftRightUpdate;
    /**
     * Written only by setUpDownUpdate and read only by isEditing.
     */
    public boolean upDownUpdate;

    public TableEditorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initDefaults();
    }

    /**
     * Called from the constructor, so overrides such as GeoSolverView's run before the subclass
     * constructor body and before inflation.
     */
    void initDefaults() {

    }

    /**
     * Created lazily by ensureHandler; null until the first call.
     */
    Handler handler;

    /**
     * Handler() binds to the calling thread's Looper, so the first call must run on a thread that
     * has one.
     */
    void ensureHandler() {
        if (handler == null)
            handler = new Handler();
    }

    /**
     * Skips the refresh before inflation, when there is no table to rebuild.
     */
    void refreshRows() {
        if (table == null) return;

        table.refreshAdapter();
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleLabel = findViewById(R.id.LbTitle);
        table = findViewById(R.id.Table);

        titleSeparator = findViewById(R.id.TitleSeparator);

        // Only looked up here; nothing in this class moves the guideline.
        heightGuideline = findViewById(R.id.ConsHeight);
    }

    @Override
    public GMathStringFoundation.GMathDrawingType getDisplayMode() {
        // Before inflation this reports the classic mode rather than null, so callers get a mode
        // even with no table.
        return table == null ? GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic : table.getDisplayMode();
    }

    @Override
    public int moveRight() {
        return (table == null) ? 0 : table.moveRight();
    }

    @Override
    public int getSelectionIndex() {
        return (table == null) ? 0 : table.getSelectionIndex();
    }

    @Override
    public int getSelectionLength() {
        return (table == null) ? 0 : table.getSelectionLength();
    }

    @Override
    public MathExpression getDocument() {
        return table == null ? null : table.getDocument();
    }

    @Override
    public boolean isEditing() {
        // Example: after setUpDownUpdate(true) this returns true even if the table holds no
        // pending edit.
        return upDownUpdate;
    }

    @Override
    public boolean undo() {
        return table == null ? false : table.undo();
    }

    @Override
    public void delete() {
        if (table == null) return;

        table.delete();
    }

    @Override
    public void insertText(Object delegate, boolean updateCaret, boolean pureViewer) {
        if (table == null) return;

        table.insertText(delegate, updateCaret, pureViewer);
    }

    @Override
    public int moveLeft() {
        return table == null ? 0 : table.moveLeft();
    }

    @Override
    public int getLineOffset(int line) {
        return (table == null) ? 0 : table.getLineOffset(line);
    }

    @Override
    public int getOffset(int line, int offset) {
        // Returns -1 when there is no table, matching the other editor views.
        return (table == null) ? -1 : table.getOffset(line, offset);
    }

    @Override
    public int getMatrixPosition() {
        return (table == null) ? -1 : table.getMatrixPosition();
    }

    @Override
    public boolean isCaretVisible() {
        return table == null ? false : table.isCaretVisible();
    }

    @Override
    public void setCaretVisible(boolean isVisible) {
        if (table == null) return;

        table.setCaretVisible(isVisible);
    }

    public void setClearOnNextInput(char clearOnNextInput) {
        if (table == null) return;

        table.setClearOnNextInput(clearOnNextInput);
    }

    @Override
    public void setDelegate(Object delegate) {
        // The delegate is handed to the table; this view keeps no copy of it.
        if (table == null) return;

        table.setDelegate(delegate);
    }

    /**
     * The mode is not passed to the table, so getDisplayMode keeps reporting the table's own mode.
     */
    @Override
    public void setDisplayMode(GMathStringFoundation.GMathDrawingType displayMode) {

    }

    public void setHeader(String header) {
        if (table == null) return;

        table.setHeader(header);
    }

    public void setLeftRightUpdate(boolean leftRightUpdate) {

    }

    @Override
    public void setText(String text) {
        if (table == null) return;

        table.setText(text);
    }

    public void setUpDownUpdate(boolean upDownUpdate) {
        this.upDownUpdate = upDownUpdate;
    }

    @Override
    public String getInputText() {
        // Returns an empty string, not null, when there is no table; MainDisplay returns null in
        // the same case.
        return table == null ? "" : table.getInputText();
    }

    @Override
    public boolean hasPendingEdit() {
        return table == null ? false : table.hasPendingEdit();
    }

    @Override
    public int moveUp() {
        return (table == null) ? 0 : table.moveUp();
    }

    @Override
    public void deleteBackward() {
        if (table == null) return;

        table.deleteBackward();
    }

    @Override
    public boolean redo() {
        return table == null ? false : table.redo();
    }

    @Override
    public void setSelection2(int start, int end) {
        if (table == null) return;

        table.setSelection2(start, end);
    }

    @Override
    public String getSource() {
        // Uses the same empty-string fallback as getInputText.
        return table == null ? "" : table.getSource();
    }

    @Override
    public void insertMatrix(int start, int end, boolean selectRange) {
        if (table == null) return;

        table.insertMatrix(start, end, selectRange);
    }

    @Override
    public int moveDown() {
        return table == null ? 0 : table.moveDown();
    }
}
