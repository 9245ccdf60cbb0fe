package com.ralrotec.uicomponent;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.ralrotec.calculatorfree.R;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditor;

/**
 * Wraps the SubInputView editor. Only getOffset and getAnchorIndex check for null, so any other
 * call made before onFinishInflate throws a NullPointerException.
 */
public class ProgramEditorView extends ConstraintLayout implements MathEditor {

    public GMathView inputView;

    public String textValue;
    public String headerText;

    protected Object delegate;

    public ProgramEditorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initDefaults();
    }

    void initDefaults() {
    }

    @Override
    public GMathStringFoundation.GMathDrawingType getDisplayMode() {
        return inputView.getDisplayMode();
    }

    public Object getDelegate() {
        return delegate;
    }

    @Override
    public int getCaretPosition() {
        return inputView.getCaretPosition();
    }

    @Override
    public int getSelectionIndex() {
        return inputView.getSelectionIndex();
    }

    @Override
    public int getSelectionLength() {
        return inputView.getSelectionLength();
    }

    @Override
    public MathExpression getDocument() {
        return inputView.getDocument();
    }

    @Override
    public boolean isEditing() {
        return inputView.isEditing();
    }

    @Override
    public boolean hasSelection() {
        return inputView.hasSelection();
    }

    @Override
    public void clearSelection() {
        inputView.clearSelection();
    }

    @Override
    public void attachDelegate(Object delegate, boolean updateCaret, boolean pureViewer) {
        // The input view gets the negation of pureViewer, unlike the other MathEditor views; keep
        // this in mind when changing either side.
        inputView.attachDelegate(delegate, updateCaret, !pureViewer);
    }

    @Override
    public int getLineCount() {
        return inputView.getLineCount();
    }

    @Override
    public int getLineOffset(int line) {
        return inputView.getLineOffset(line);
    }

    @Override
    public int getOffset(int line, int offset) {
        return (inputView == null) ? -1 : inputView.getOffset(line, offset);
    }

    @Override
    public int getAnchorIndex() {
        return (inputView == null) ? -1 : inputView.getAnchorIndex();
    }

    @Override
    public boolean isCaretVisible() {
        return inputView.isCaretVisible();
    }

    @Override
    public void setCaretVisible(boolean isVisible) {
        inputView.setCaretVisible(isVisible);
    }

    public void setClearOnNextInput(char clearOnNextInput) {
        inputView.setClearOnNextInput(clearOnNextInput);
    }

    @Override
    public void setDelegate(Object delegate) {
        // The delegate is kept here for getDelegate and is not passed on to inputView, so
        // attachDelegate and setDelegate reach different objects.
        this.delegate = delegate;
    }

    @Override
    public void setDisplayMode(GMathStringFoundation.GMathDrawingType displayMode) {
        inputView.setDisplayMode(displayMode);
    }

    public void setHeader(String header) {
        inputView.setHeader(header);
    }

    public void setLeftRightUpdate(boolean leftRightUpdate) {
        inputView.setLeftRightUpdate(leftRightUpdate);
    }

    @Override
    public void setText(String text) {
        inputView.setText(text);
    }

    public void setUpDownUpdate(boolean upDownUpdate) {
        inputView.setUpDownUpdate(upDownUpdate);
    }

    @Override
    public String getText2() {
        return inputView.getText2();
    }

    @Override
    public boolean isModified() {
        return inputView.isModified();
    }

    @Override
    public int getScrollOffset() {
        return inputView.getScrollOffset();
    }

    @Override
    public void invalidateLayout() {
        inputView.invalidateLayout();
    }

    @Override
    public boolean canUndo() {
        return inputView.canUndo();
    }

    @Override
    public void setSelection2(int start, int end) {
        inputView.setSelection2(start, end);
    }

    @Override
    public String getSource() {
        return inputView.getSource();
    }

    @Override
    public void selectRange(int start, int end, boolean selectRange) {
        // As with attachDelegate, the flag reaches the input view inverted.
        inputView.selectRange(start, end, !selectRange);
    }

    @Override
    public int getTextLength() {
        return inputView.getTextLength();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        inputView = findViewById(R.id.SubInputView);
    }
}
