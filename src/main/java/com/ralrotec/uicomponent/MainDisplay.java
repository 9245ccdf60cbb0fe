/*
 * Calculator display that holds the input editor, the history table, labels and a loading
 * indicator, and sets how much height the input takes through a guideline. Each MathEditor call is
 * forwarded to inputView once onFinishInflate has found it. Before that, calls do nothing or
 * return null, false, zero or -1. The input height is stored only in the guideline's percent,
 * which is read and written under the view's own lock, and onFinishInflate first sets it to almost
 * the whole height.
 */
package com.ralrotec.uicomponent;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrotec.calculatorfree.R;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditor;

public class MainDisplay extends ConstraintLayout implements MathEditor {

    public GMathView inputView;
    public View separatorView;
    public TextView rclLabel;
    public TextView notificationLabel;
    /**
     * History list found after inflation; this class only stores it and forwards no calls to it.
     */
    public MathTableView historyView;
    public ProgressBar loadingView;
    public Guideline inputHeightGuideline;
    /**
     * Optional observer told of every touch before the layout dispatches it; its return value is
     * ignored.
     */
    public View.OnTouchListener touchListener;

    public float initialValue;

    public MainDisplay(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Runs before onFinishInflate, so every child view is still null here.
        initDefaults();
    }

    void initDefaults() {
        initialValue = 0.0f;
    }

    // The guideline percent counts from the top, so the input height is its complement.
    public synchronized float getInputHeightPercent() {
        // Before inflation there is no guideline, so the input is reported as taking no height.
        if (inputHeightGuideline == null) return 0.0f;

        // Example: a guidePercent of 0.3 gives an input height of 0.7.
        return 1 - ((ConstraintLayout.LayoutParams)inputHeightGuideline.getLayoutParams()).guidePercent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The listener sees the event first but cannot consume it; dispatch to the children goes
        // on either way.
        if (touchListener != null) {
            touchListener.onTouch(this, motionEvent);
        }

        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup returns null if the layout lacks that id, and the forwarding methods below
        // then stay no-ops.
        inputView = findViewById(R.id.InputView);
        separatorView = findViewById(R.id.SeparatorView);
        rclLabel = findViewById(R.id.LbRCL);
        notificationLabel = findViewById(R.id.LbNoti);
        historyView = findViewById(R.id.HistoryView);
        loadingView = findViewById(R.id.CalcLoadingView);
        inputHeightGuideline = findViewById(R.id.InputHeightContraint);


        // Must follow the guideline lookup, or the call returns early; 0.99999 puts the guideline
        // at 0.00001 from the top, so the input fills almost the whole display.
        setInputHeightPercent(0.99999f);
    }

    public void clearDisplay() {

    }

    /**
     * Shares the view's lock with getInputHeightPercent, so on one instance these two methods
     * never run at the same time.
     */
    public synchronized void setInputHeightPercent(float percent) {
        if (inputHeightGuideline == null) return;

        // Example: a percent of 0.4 sets the guideline at 0.6 from the top; before inflation
        // nothing happens.
        inputHeightGuideline.setGuidelinePercent(1 - percent);
    }

    @Override
    public GMathStringFoundation.GMathDrawingType getDisplayMode() {
        // Like the other getters, returns a neutral value, here null, until inputView is found.
        return inputView == null ? null : inputView.getDisplayMode();
    }

    @Override
    public int moveRight() {
        return (inputView == null) ? 0 : inputView.moveRight();
    }

    @Override
    public int getSelectionIndex() {
        return (inputView == null) ? 0 : inputView.getSelectionIndex();
    }

    @Override
    public int getSelectionLength() {
        return (inputView == null) ? 0 : inputView.getSelectionLength();
    }

    @Override
    public MathExpression getDocument() {
        return inputView == null ? null : inputView.getDocument();
    }

    @Override
    public boolean isEditing() {
        // False before inflation, so callers see the display as not editing until inputView
        // exists.
        return inputView == null ? false : inputView.isEditing();
    }

    @Override
    public boolean undo() {
        return inputView == null ? false : inputView.undo();
    }

    @Override
    public void delete() {
        if (inputView == null) return;

        inputView.delete();
    }

    @Override
    public void insertText(Object delegate, boolean updateCaret, boolean pureViewer) {
        if (inputView == null) return;

        // All three arguments reach inputView unchanged, unlike ProgramEditorView, which inverts
        // pureViewer.
        inputView.insertText(delegate, updateCaret, pureViewer);
    }

    @Override
    public int moveLeft() {
        return (inputView == null) ? 0 : inputView.moveLeft();
    }

    @Override
    public int getLineOffset(int line) {
        return (inputView == null) ? 0 : inputView.getLineOffset(line);
    }

    @Override
    public int getOffset(int line, int offset) {
        // Returns -1 rather than 0 when there is no editor yet, matching getMatrixPosition.
        return (inputView == null) ? -1 : inputView.getOffset(line, offset);
    }

    @Override
    public int getMatrixPosition() {
        return (inputView == null) ? -1 : inputView.getMatrixPosition();
    }

    @Override
    public void setCaretVisible(boolean isVisible) {
        if (inputView == null) return;

        inputView.setCaretVisible(isVisible);
    }

    public void setClearOnNextInput(char clearOnNextInput) {
        if (inputView == null) return;

        inputView.setClearOnNextInput(clearOnNextInput);
    }

    @Override
    public void setDelegate(Object delegate) {
        if (inputView == null) return;

        inputView.setDelegate(delegate);
    }

    @Override
    public void setDisplayMode(GMathStringFoundation.GMathDrawingType displayMode) {
        if (inputView == null) return;

        inputView.setDisplayMode(displayMode);
    }

    public void setHeader(String header) {
        if (inputView == null) return;

        inputView.setHeader(header);
    }

    @Override
    public boolean isCaretVisible() {
        return inputView == null ? false : inputView.isCaretVisible();
    }

    public void setLeftRightUpdate(boolean leftRightUpdate) {
        if (inputView == null) return;

        inputView.setLeftRightUpdate(leftRightUpdate);
    }

    @Override
    public void setText(String text) {
        if (inputView == null) return;

        inputView.setText(text);
    }

    public void setUpDownUpdate(boolean upDownUpdate) {
        if (inputView == null) return;

        inputView.setUpDownUpdate(upDownUpdate);
    }

    @Override
    public String getInputText() {
        // Returns null before inflation, where TableEditorView returns an empty string.
        return inputView == null ? null : inputView.getInputText();
    }

    @Override
    public boolean hasPendingEdit() {
        return inputView == null ? false : inputView.hasPendingEdit();
    }

    @Override
    public int moveUp() {
        return (inputView == null) ? 0 : inputView.moveUp();
    }

    @Override
    public void deleteBackward() {
        if (inputView == null) return;

        inputView.deleteBackward();
    }

    @Override
    public boolean redo() {
        return inputView == null ? false : inputView.redo();
    }

    @Override
    public void setSelection2(int start, int end) {
        if (inputView == null) return;

        inputView.setSelection2(start, end);
    }

    @Override
    public String getSource() {
        return inputView == null ? null : inputView.getSource();
    }

    @Override
    public void insertMatrix(int start, int end, boolean selectRange) {
        if (inputView == null) return;

        inputView.insertMatrix(start, end, selectRange);
    }

    @Override
    public int moveDown() {
        return (inputView == null) ? 0 : inputView.moveDown();
    }
}
