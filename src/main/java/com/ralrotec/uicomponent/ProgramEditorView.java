/*
 * Program editor that forwards the MathEditor calls to a single GMathView child. Most calls pass
 * straight through. The exceptions are insertText and insertMatrix, which invert their final flag,
 * and setDelegate, which only stores the delegate in this view.
 */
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
 * Wraps the SubInputView editor. Only getOffset and getMatrixPosition check for null, so any other
 * call made before onFinishInflate throws a NullPointerException.
 */
public class ProgramEditorView extends ConstraintLayout implements MathEditor {

    /**
     * Set in onFinishInflate; the forwarding methods rely on it being non-null from then on.
     */
    public GMathView inputView;

    public String textValue;
    public String headerText;

    /**
     * Holds whatever setDelegate received, for getDelegate to return; null until then.
     */
    protected Object delegate;

    public ProgramEditorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // initDefaults does nothing, so every field keeps its Java default, null for references,
        // until inflation.
        initDefaults();
    }

    void initDefaults() {
    }

    @Override
    public GMathStringFoundation.GMathDrawingType getDisplayMode() {
        // Reads the mode straight from inputView; this class keeps no copy of the mode.
        return inputView.getDisplayMode();
    }

    public Object getDelegate() {
        return delegate;
    }

    @Override
    public int moveRight() {
        return inputView.moveRight();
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
    public boolean undo() {
        // Returns what inputView's undo reports; this class keeps no history of its own.
        return inputView.undo();
    }

    @Override
    public void delete() {
        inputView.delete();
    }

    @Override
    public void insertText(Object delegate, boolean updateCaret, boolean pureViewer) {
        // pureViewer is inverted before it reaches inputView: a caller passing true makes
        // inputView receive false, while delegate and updateCaret pass through as given.
        inputView.insertText(delegate, updateCaret, !pureViewer);
    }

    @Override
    public int moveLeft() {
        return inputView.moveLeft();
    }

    @Override
    public int getLineOffset(int line) {
        return inputView.getLineOffset(line);
    }

    @Override
    public int getOffset(int line, int offset) {
        // Returns -1 when there is no editor yet.
        return (inputView == null) ? -1 : inputView.getOffset(line, offset);
    }

    @Override
    public int getMatrixPosition() {
        return (inputView == null) ? -1 : inputView.getMatrixPosition();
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
        // insertText and setDelegate reach different objects.
        this.delegate = delegate;
    }

    @Override
    public void setDisplayMode(GMathStringFoundation.GMathDrawingType displayMode) {
        inputView.setDisplayMode(displayMode);
    }

    public void setHeader(String header) {
        // Goes to inputView; the headerText field of this class is left as it was.
        inputView.setHeader(header);
    }

    public void setLeftRightUpdate(boolean leftRightUpdate) {
        inputView.setLeftRightUpdate(leftRightUpdate);
    }

    @Override
    public void setText(String text) {
        // Replaces inputView's text directly; the textValue field here is not touched.
        inputView.setText(text);
    }

    public void setUpDownUpdate(boolean upDownUpdate) {
        inputView.setUpDownUpdate(upDownUpdate);
    }

    @Override
    public String getInputText() {
        return inputView.getInputText();
    }

    @Override
    public boolean hasPendingEdit() {
        return inputView.hasPendingEdit();
    }

    @Override
    public int moveUp() {
        return inputView.moveUp();
    }

    @Override
    public void deleteBackward() {
        inputView.deleteBackward();
    }

    @Override
    public boolean redo() {
        return inputView.redo();
    }

    @Override
    public void setSelection2(int start, int end) {
        // start and end pass through unchanged; only the boolean flags of insertText and
        // insertMatrix are inverted.
        inputView.setSelection2(start, end);
    }

    @Override
    public String getSource() {
        return inputView.getSource();
    }

    @Override
    public void insertMatrix(int start, int end, boolean selectRange) {
        // As with insertText, the flag reaches the input view inverted.
        inputView.insertMatrix(start, end, !selectRange);
    }

    @Override
    public int moveDown() {
        return inputView.moveDown();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Until this runs inputView is null; the lookup searches this view's own subtree, so the
        // layout must contain that id.
        inputView = findViewById(R.id.SubInputView);
    }
}
