/*
 * Program list screen that combines a MathTableView with a menu title, a separator and seven
 * option labels. onFinishInflate finds the views, collects the options in order and routes each
 * click through onMenuOptionClick to the registered MenuOptionListener. MathEditor calls are
 * forwarded to the table, except isEditing, which always reports false, and the left/right and
 * up/down setters, which do nothing.
 */
package com.ralrotec.uicomponent;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrotec.calculatorfree.R;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.MathEditor;

import java.util.ArrayList;

/**
 * Program list with a menu of seven options. Editor calls go straight to the table. Only getOffset
 * and getMatrixPosition check for null, so the others need inflation to have finished.
 */
public class ProgramTableView extends ConstraintLayout implements MathEditor {

    public MathTableView table;
    public TextView menuTitle;
    public View menuSeparator;
    /**
     * Created empty by initDefaults in the constructor, then filled with options 1 to 7, in that
     * order, once inflation finishes.
     */
    public ArrayList<TextView> menuOptions;
    public ViewGroup menuView;

    /**
     * Receives option clicks; may be null, in which case clicks are dropped.
     */
    public MenuOptionListener menuListener;

    public ProgramTableView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initDefaults();
    }

    void initDefaults() {
        // Built here rather than in onFinishInflate, so the list exists before options are added
        // to it.
        menuOptions = new ArrayList<>();
    }

    /**
     * Example: a click on an option whose text is empty is ignored, so blank menu slots never
     * reach the listener.
     */
    public void onMenuOptionClick(View view) {
        if (!(view instanceof TextView)) {
            return;
        }

        if (((TextView) view).getText().length() <= 0) {
            return;
        }

        if (menuListener != null) {
            // The clicked view is passed as sender and this view as context.
            menuListener.onOptionSelected(view, this);
        }
    }

    public interface MenuOptionListener {
        void onOptionSelected(Object sender, Object context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        table = findViewById(R.id.MList);
        // menuView is only stored; nothing in this class changes its visibility.
        menuView = findViewById(R.id.MenuView);
        menuTitle = findViewById(R.id.MenuTitle);
        menuSeparator = findViewById(R.id.MenuSeparator);

        // Each of the seven ids must exist in the layout, because the loop below calls
        // setOnClickListener on every entry.
        menuOptions.add((TextView)findViewById(R.id.MenuOption1));
        menuOptions.add((TextView)findViewById(R.id.MenuOption2));
        menuOptions.add((TextView)findViewById(R.id.MenuOption3));
        menuOptions.add((TextView)findViewById(R.id.MenuOption4));
        menuOptions.add((TextView)findViewById(R.id.MenuOption5));
        menuOptions.add((TextView)findViewById(R.id.MenuOption6));
        menuOptions.add((TextView)findViewById(R.id.MenuOption7));

        // Every option shares one routing path, so the empty-text and listener checks in
        // onMenuOptionClick apply to all of them.
        for (TextView textView : menuOptions) {
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMenuOptionClick(view);
                }
            });
        }
    }

    @Override
    public GMathStringFoundation.GMathDrawingType getDisplayMode() {
        return table.getDisplayMode();
    }

    @Override
    public int moveRight() {
        return table.moveRight();
    }

    @Override
    public int getSelectionIndex() {
        return table.getSelectionIndex();
    }

    @Override
    public int getSelectionLength() {
        return table.getSelectionLength();
    }

    @Override
    public MathExpression getDocument() {
        return table.getDocument();
    }

    @Override
    public boolean isEditing() {
        // Fixed at false, whatever the table's own state.
        return false;
    }

    @Override
    public boolean undo() {
        return table.undo();
    }

    @Override
    public void delete() {
        table.delete();
    }

    @Override
    public void insertText(Object delegate, boolean updateCaret, boolean pureViewer) {
        table.insertText(delegate, updateCaret, pureViewer);
    }

    @Override
    public int moveLeft() {
        return table.moveLeft();
    }

    @Override
    public int getLineOffset(int line) {
        return table.getLineOffset(line);
    }

    @Override
    public int getOffset(int line, int offset) {
        // Returns -1 before inflation instead of throwing.
        return (table == null) ? -1 : table.getOffset(line, offset);
    }

    @Override
    public int getMatrixPosition() {
        return (table == null) ? -1 : table.getMatrixPosition();
    }

    @Override
    public boolean isCaretVisible() {
        return table.isCaretVisible();
    }

    @Override
    public void setCaretVisible(boolean isVisible) {
        table.setCaretVisible(isVisible);
    }

    public void setClearOnNextInput(char clearOnNextInput) {
        table.setClearOnNextInput(clearOnNextInput);
    }

    @Override
    public void setDelegate(Object delegate) {
        // The delegate goes to the table; this view keeps no copy.
        table.setDelegate(delegate);
    }

    @Override
    public void setDisplayMode(GMathStringFoundation.GMathDrawingType displayMode) {
        table.setDisplayMode(displayMode);
    }

    public void setHeader(String header) {
        table.setHeader(header);
    }

    public void setLeftRightUpdate(boolean leftRightUpdate) {

    }

    @Override
    public void setText(String text) {
        table.setText(text);
    }

    public void setUpDownUpdate(boolean upDownUpdate) {

    }

    @Override
    public String getInputText() {
        return table.getInputText();
    }

    @Override
    public boolean hasPendingEdit() {
        return table.hasPendingEdit();
    }

    @Override
    public int moveUp() {
        return table.moveUp();
    }

    @Override
    public void deleteBackward() {
        table.deleteBackward();
    }

    @Override
    public boolean redo() {
        return table.redo();
    }

    @Override
    public void setSelection2(int start, int end) {
        table.setSelection2(start, end);
    }

    @Override
    public String getSource() {
        return table.getSource();
    }

    @Override
    public void insertMatrix(int start, int end, boolean selectRange) {
        // selectRange reaches the table as given, unlike ProgramEditorView, which inverts it.
        table.insertMatrix(start, end, selectRange);
    }

    @Override
    public int moveDown() {
        return table.moveDown();
    }
}
