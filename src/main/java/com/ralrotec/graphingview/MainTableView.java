/*
 * Combines a math grid, a math editor view and a refresh label in one ConstraintLayout and exposes
 * them through the MathEditor interface. Nearly every MathEditor call is forwarded to mathView
 * after a null check, and most editing calls are also gated by the public active flag; when it is
 * off they return false, -1 or the selection index instead. moveUp and moveDown first move the
 * grid's selected row, so vertical keys drive the table before the editor. Child views are looked
 * up in the constructor and again in onFinishInflate. During XML inflation the constructor runs
 * before the children are added, so the views are usable only after onFinishInflate.
 */
package com.ralrotec.graphingview;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.gridview.MathGridView;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditor;

public class MainTableView extends ConstraintLayout implements MathEditor {

    /**
     * Written only by setDelegate. No method in this class reads it back.
     */
    protected Object delegate;

    public MathGridView gridView;
    public GMathView mathView;
    public TextView refreshButton;

    /**
     * Returned as-is by isEditing. It changes only through setUpDownUpdate, independent of active.
     */
    protected boolean upDownUpdate;
    /**
     * When false, insertText, undo, redo, insertMatrix, getMatrixPosition, getOffset,
     * hasPendingEdit and isCaretVisible do nothing or return a neutral value. setText, delete,
     * deleteBackward, setSelection2 and setCaretVisible still reach mathView.
     */
    public boolean active;
    /**
     * Set to -1 by bindViews. Nothing else in this class reads or writes it.
     */
    public int savedIndex;
    /**
     * Ordinal of the function mode the table was filled for. CalculatorFragment shows the graph
     * view again when it no longer equals the current fxMode.
     */
    public int focusContainer;

    /**
     * bindViews runs here, before inflation has added any XML children. Its null-preserving
     * lookups therefore leave the fields as they were until onFinishInflate binds them.
     */
    public MainTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    /**
     * Scales each 0..1 channel by 255 and truncates rather than rounds. For example, 1.0 gives 255
     * and 0.5 gives 127.5, which becomes 127. The channels are not clamped before Color.argb packs
     * them.
     */
    public static int toColor(double r, double g, double b, double a) {
        int red = ((int) (r * 255));
        int green = ((int) (g * 255));
        int blue = ((int) (b * 255));
        int alpha = ((int) (a * 255));
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Each lookup keeps the current field when the id is not found, so a repeated call never
     * clears a view that is already bound.
     */
    void bindViews() {
        this.savedIndex = -1;
        this.gridView = findViewById(ViewIds.GridView) != null ? findViewById(ViewIds.GridView) : this.gridView;
        this.mathView = findViewById(ViewIds.MathView) != null ? findViewById(ViewIds.MathView) : this.mathView;
        this.refreshButton = findViewById(ViewIds.ButRefresh) != null ? findViewById(ViewIds.ButRefresh) : this.refreshButton;
        // The separator is assigned even when its lookup returns null, which replaces any earlier
        // value.
        if (gridView != null) gridView.parentBottomSeparator = findViewById(ViewIds.ParentBottomHorizontalSeporator);
    }

    public void setUpDownUpdate(boolean value) {
        upDownUpdate = value;
    }

    public void setLeftRightUpdate(boolean value) {
    }

    /**
     * Two cases. With no selected cell, the list is scrolled so the row after the first visible
     * one is placed at the top. With a selected cell, the selection moves one row down in the same
     * section and column. For example, row 3 becomes row 4.
     */
    public void selectNextRow() {
        MathGridView.GridPosition pos = gridView.getSelectedPosition();

        // Without a selected cell, only scroll the table by one row.
        if (pos == null && gridView.getTable() != null) {
            int firstVisibleIndex = gridView.getTable().getFirstVisiblePosition();
            try {
                gridView.getTable().setSelection(firstVisibleIndex + 1);
            } catch (Exception e) {}
            return;
        }

        // Reached when nothing is selected and the grid has no table, so there is neither a cell
        // to move nor a list to scroll.
        if (pos == null) return;

        // The row is not bounded here. Range handling is left to selectPosition.
        pos = new MathGridView.GridPosition(pos.section, pos.getRow() + 1, pos.getColumn());
        // The listener is told about the new position even when selectPosition declines it.
        gridView.selectPosition(pos);
        if (gridView.listener != null) gridView.listener.onPositionSelected(gridView, pos);
        // This is an identity comparison. Scrolling happens only if the grid now holds this exact
        // GridPosition object, meaning selectPosition accepted it unchanged.
        if (gridView.getSelectedPosition() == pos)
            gridView.scrollToGridPosition(pos);
    }

    public void selectPreviousRow() {
        MathGridView.GridPosition pos = gridView.getSelectedPosition();

        // Without a selected cell, only scroll the table by one row.
        if (pos == null && gridView.getTable() != null) {
            int firstVisibleIndex = gridView.getTable().getFirstVisiblePosition();
            try {
                // At the top of the list this passes -1. Any exception from the list is swallowed,
                // and the table stays where it was.
                gridView.getTable().setSelection(firstVisibleIndex - 1);
            } catch (Exception e) {}
            return;
        }

        if (pos == null) return;

        // Mirrors selectNextRow. For example, row 3 becomes row 2, and the lower bound is left to
        // selectPosition.
        pos = new MathGridView.GridPosition(pos.section, pos.getRow() - 1, pos.getColumn());
        gridView.selectPosition(pos);
        if (gridView.listener != null) gridView.listener.onPositionSelected(gridView, pos);
        if (gridView.getSelectedPosition() == pos)
            gridView.scrollToGridPosition(pos);
    }

    /**
     * Only ids 1 and 0 change any colors. Any other id is stored without further effect.
     */
    private int skinId = 1;
    public void setSkinID(int id) {
        this.skinId = id;
        // Skin 1 recolors only the math view. The refresh label and this layout's background are
        // left untouched.
        if (id == 1) {
            if (this.mathView != null) {
                this.mathView.setHeaderColor(Color.WHITE);
                this.mathView.setTextColor(Color.WHITE);
                this.mathView.setCaretColor(Color.WHITE);
            }
        }
        else if (id == 0) {
            if (this.mathView != null) {
                this.mathView.setHeaderColor(toColor(0.31764705882352939, 0.30980392156862746, 0.30196078431372547, 1.0));
                this.mathView.setTextColor(toColor(0.31764705882352939, 0.30980392156862746, 0.30196078431372547, 1.0));
                this.mathView.setCaretColor(toColor(0.31764705882352939, 0.30980392156862746, 0.30196078431372547, 1.0));
                // Copies the grid's background drawable onto the math view. This needs gridView to
                // be bound, because it is used without a null check.
                this.mathView.setBackground(gridView.getBackground());
            }
            // refreshButton is used without a null check, so skin 0 must be applied only after
            // onFinishInflate has bound the views.
            this.refreshButton.setTextColor(toColor(0.31764705882352939, 0.30980392156862746, 0.30196078431372547, 1.0));
            this.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public GMathStringFoundation.GMathDrawingType getDisplayMode() {
        if (mathView == null) {
            return GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic;
        }
        return mathView.getDisplayMode();
    }

    @Override
    public boolean isCaretVisible() {
        // An inactive table always reports the caret hidden, whatever mathView's own state is.
        if (!active || mathView == null) return false;
        return mathView.isCaretVisible();
    }

    @Override
    public String getInputText() {
        if (mathView == null) return null;
        return mathView.getInputText();
    }

    /**
     * The grid row moves down whether or not the table is active. The return value then depends on
     * state: 0 with no editor, the editor's selection index when inactive, and otherwise
     * mathView's left move count.
     */
    @Override
    public int moveDown() {
        this.selectNextRow();
        if (mathView == null) return 0;
        if (!active) return this.getSelectionIndex();
        return mathView.getLeftMoveCount();
    }

    @Override
    public int getOffset(int line, int col) {
        if (!active || mathView == null) return -1;
        return mathView.getOffset(line, col);
    }

    @Override
    public int moveRight() {
        if (mathView == null) return 0;
        if (!active) return this.getSelectionIndex();
        return mathView.moveRight();
    }

    @Override
    public int getSelectionIndex() {
        if (mathView == null) return 0;
        return mathView.getSelectionIndex();
    }

    @Override
    public int getSelectionLength() {
        if (mathView == null) return 0;
        return mathView.getSelectionLength();
    }

    @Override
    public MathExpression getDocument() {
        if (mathView == null) return null;
        return mathView.getDocument();
    }

    /**
     * Reports upDownUpdate, not whether editing is active.
     */
    @Override
    public boolean isEditing() {
        return upDownUpdate;
    }

    @Override
    public void insertText(Object delegate, boolean temporary, boolean showHint) {
        // The delegate argument is forwarded directly. The stored delegate field plays no part.
        if (!active || mathView == null) return;
        mathView.insertText(delegate, temporary, showHint);
    }

    @Override
    public boolean hasPendingEdit() {
        if (!active || mathView == null) return false;
        return mathView.hasPendingEdit();
    }

    @Override
    public int moveUp() {
        // Same order as moveDown: the grid row moves up first. When active, it then returns
        // mathView's right move count.
        this.selectPreviousRow();
        if (mathView == null) return 0;
        if (!active) return this.getSelectionIndex();
        return mathView.getRightMoveCount();
    }

    @Override
    public int moveLeft() {
        if (mathView == null) return 0;
        if (!active) return this.getSelectionIndex();
        return mathView.moveLeft();
    }

    @Override
    public int getLineOffset(int index) {
        if (mathView == null) return 0;
        return mathView.getLineOffset(index);
    }

    @Override
    public void setCaretVisible(boolean value) {
        if (mathView == null) return;
        mathView.setCaretVisible(value);
    }

    @Override
    public void deleteBackward() {
        if (mathView == null) return;
        mathView.deleteBackward();
    }

    @Override
    public void setDelegate(Object delegate) {
        // Stored only. insertText forwards its own argument, not this field.
        this.delegate = delegate;
    }

    // Table cells are always drawn in the classic mode.
    @Override
    public void setDisplayMode(GMathStringFoundation.GMathDrawingType displayMode) {
        if (mathView == null) return;
        mathView.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic);
    }

    public void setHeader(String header) {
        if (mathView == null) return;
        mathView.setHeader(header);
    }

    @Override
    public void delete() {
        if (mathView == null) return;
        mathView.delete();
    }

    @Override
    public void insertMatrix(int p, int l, boolean scroll) {
        if (!active || mathView == null) return;
        mathView.insertMatrix(p, l, scroll);
    }

    @Override
    public boolean undo() {
        if (!active || mathView == null) return false;
        return mathView.undo();
    }

    @Override
    public int getMatrixPosition() {
        if (!active || mathView == null) return -1;
        return mathView.getMatrixPosition();
    }

    @Override
    public void setText(String text) {
        if (mathView == null) return;
        mathView.setText(text);
    }

    @Override
    public String getSource() {
        if (mathView == null) return null;
        return mathView.getSource();
    }

    @Override
    public boolean redo() {
        if (!active || mathView == null) return false;
        return mathView.redo();
    }

    @Override
    public void setSelection2(int p, int l) {
        if (mathView == null) return;
        mathView.setSelection2(p, l);
    }

    @Override
    protected void onFinishInflate() {
        // The children exist at this point, so these lookups succeed where the constructor's could
        // not. savedIndex is not reset here.
        super.onFinishInflate();

        this.gridView = findViewById(ViewIds.GridView) != null ? findViewById(ViewIds.GridView) : this.gridView;
        this.mathView = findViewById(ViewIds.MathView) != null ? findViewById(ViewIds.MathView) : this.mathView;
        this.refreshButton = findViewById(ViewIds.ButRefresh) != null ? findViewById(ViewIds.ButRefresh) : this.refreshButton;
        if (this.gridView != null)
            this.gridView.parentBottomSeparator = findViewById(ViewIds.ParentBottomHorizontalSeporator);
        // Forces the classic drawing mode from the start, matching setDisplayMode, which ignores
        // the requested mode.
        if (this.mathView != null) this.mathView.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic);
    }

    /**
     * Forwarded even when the table is inactive.
     */
    public void setClearOnNextInput(char dc) {
        if (mathView == null) return;
        mathView.setClearOnNextInput(dc);
    }
}
