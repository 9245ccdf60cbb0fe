/*
 * Hosts a one-line math input (mathView) above a grid (gridView) that shows either an
 * MCObject.MCMatrix or an ArrayList of list columns, and routes keys and evaluated results between
 * the two. Child views are looked up by tag at construction and again after inflation, then wired
 * so the grid reports selections to onPositionSelected, which writes a "(r,c)=" or "name(r)="
 * prompt into the input. Arrow and delete keys act on the typed text while there is any, and
 * otherwise move or edit the grid selection. applyCalculationResult writes an evaluated value into
 * the selected cell or column, or uses it as a new matrix row or column count, then advances the
 * selection, often through short Handler delays. Cell sizes are computed on the first layout pass
 * from the two divisors and cellScale.
 */
package com.ralrotec.gridview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.SizeF;
import android.view.View;
import android.widget.TextView;

import app.core.ViewGeometry;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditor;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Most MathEditor methods forward to mathView; when it is absent they return a fixed fallback
 * (false, 0, -1, "" or null) instead of acting.
 */
public class MathEditorView extends ConstraintLayout implements MathEditor, MathGridView.GridListener, MathEditor.Listener  {
    /**
     * Set to 1 in initViews. Value 1 picks the dark palette in applySkinColors; any other value is
     * handed to gridView.setSkinID; value 0 also recolours the row and column buttons on each
     * selection change.
     */
    protected int skinId;
    /**
     * When true, moveLeft and moveRight ask the delegate before stepping to another column once
     * the caret reaches the edge of the text.
     */
    protected boolean leftRightUpdate;
    /**
     * Returned by isEditing; when true, handleUpKey and handleDownKey let the delegate veto a row
     * move.
     */
    protected boolean upDownUpdate;
    protected MathEditorDelegate delegate;
    /**
     * Last object given to applyDisplayObject; moveToCell checks bounds against this rather than
     * against the grid's own display object.
     */
    protected Object displayValue;
    /**
     * updateCellSizes divides the scroll view height by verticalDivisor and the grid width by
     * horizontalDivisor; cellScale then shrinks one such cell into the header size.
     */
    public int verticalDivisor;
    public int horizontalDivisor;
    public SizeF cellScale;
    /**
     * Each handler is created on first use and only posts delayed selection changes; new Handler()
     * binds to the looper of the thread that creates it.
     */
    protected Handler refreshHandler;
    protected Handler selectHandler;
    protected Handler inputHandler;
    protected boolean layoutDone = false;
    /**
     * When set, onPositionSelected replaces the default prompt with columnLabels[col] followed by
     * rowLabels[row].
     */
    public ArrayList<String> rowLabels = null;
    public  ArrayList<String> columnLabels = null;


    public TextView multiplyLabel;

    /**
     * Clicking either button enters count entry for the matrix (see selectRow and selectColumn).
     */
    public TextView rowButton;
    public TextView colButton;

    public MathGridView gridView;
    public GMathView mathView;
    public TextView titleLabel;

    /**
     * Receives the error codes raised by applyCalculationResult through notifyListener.
     */
    public EditListener editListener;

    /**
     * Children from XML may not be attached yet here, so the tag lookups can still return null;
     * onFinishInflate repeats them.
     */
    public MathEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

  /**
   * Each lookup is guarded so a view found earlier is kept. The defaults are set here only, so
   * values changed before onFinishInflate survive it. The three setup calls each skip views that
   * are still missing.
   */
  protected void initViews() {
        if(mathView == null) {
            mathView = findViewWithTag("MathView");
        }

        if(gridView == null) {
            gridView = findViewWithTag("GridView");
        }

        if(titleLabel == null) {
            titleLabel = findViewWithTag("LbTitle");
        }

        if(multiplyLabel == null) {
            multiplyLabel = findViewWithTag("LbMultiply");
        }

        if(rowButton == null) {
            rowButton = findViewWithTag("ButRow");
        }

        if(colButton == null) {
            colButton = findViewWithTag("ButCol");
        }

        skinId = 1;
        horizontalDivisor = 6;
        verticalDivisor = 5;
        cellScale = new SizeF(0.6f, 0.775f);

        configureMathView();
        attachGridDelegate();
        bindButtonClicks();
    }
    /**
     * Runs once the XML children exist, so the lookups that failed in the constructor can succeed.
     * It reruns the setup calls, which clears the input text again and replaces the button click
     * listeners, and then applies the skin colours, which initViews does not do.
     */
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        if(mathView == null) {
            mathView = findViewWithTag("MathView");
        }

        if(gridView == null) {
            gridView = findViewWithTag("GridView");
        }

        if(titleLabel == null) {
            titleLabel = findViewWithTag("LbTitle");
        }

        if(multiplyLabel == null) {
            multiplyLabel = findViewWithTag("LbMultiply");
        }

        if(rowButton == null) {
            rowButton = findViewWithTag("ButRow");
        }

        if(colButton == null) {
            colButton = findViewWithTag("ButCol");
        }

        configureMathView();
        attachGridDelegate();
        bindButtonClicks();
        applySkinColors();
    }

    /**
     * Keeps the extra row above row 0, shifts only header padding, and turns on both delegate
     * checks for key moves.
     */
    public void useCompactLayout() {
        if(gridView != null) {
            gridView.extraRowEnabled = true;
            gridView.headerPadding.top = ViewGeometry.dpToPx(-1.35f);
            gridView.headerPadding.bottom = ViewGeometry.dpToPx(0);
            setUpDownUpdate(true);
            setLeftRightUpdate(true);
            gridView.extraRowEnabled = true;
        }

    }

    /**
     * Without the extra row, row 0 is the top: handleUpKey stops there instead of moving to row
     * -1, and applyCalculationResult no longer treats a negative row as a whole-column entry.
     */
    public void useStandardLayout() {
       if(gridView != null) {
            gridView.extraRowEnabled = false;
            gridView.headerPadding.top = ViewGeometry.dpToPx(-2.35f);
            gridView.headerPadding.bottom = ViewGeometry.dpToPx(0);
            gridView.cellPadding.top = ViewGeometry.dpToPx(-1.75f);
            gridView.cellPadding.bottom = ViewGeometry.dpToPx(0);
            setUpDownUpdate(true);
            setLeftRightUpdate(true);
       }
    }

    /**
     * Both listener callbacks have empty bodies, so neither changes this view.
     */
    @Override
    public void onChange(Object object) {
    }

    @Override
    public void onHeaderUpdated(Object headerObject, MathGridView.MathGridCellView headerView) {

    }

    /**
     * The parameter is named gridView, so the field is read through this.gridView. Selecting any
     * cell leaves count entry, which is why both button highlights are cleared first.
     */
    @Override
    public  void  onPositionSelected(Object gridView, MathGridView.GridPosition gridPosition){
        Object value = this.gridView.displayObject;
        if(gridPosition != null) {
            if(colButton != null) {
                colButton.setBackgroundColor(Color.TRANSPARENT);
            }
            if(rowButton != null) {
                rowButton.setBackgroundColor(Color.TRANSPARENT);
            }
            if(skinId == 0) {
                if (rowButton != null) {
                    rowButton.setTextColor(Color.argb(255, 60, 193, 248));
                }
                if (colButton != null) {
                    colButton.setTextColor(Color.argb(255, 60, 193, 248));
                }
            }
        }
        // A null position clears the prompt. A matrix position gives a 1-based prompt; for example
        // row 1, column 2 becomes "(2,3)=".
        if(gridPosition == null) {
            mathView.setHeader("");
        } else
        if(value instanceof MCObject.MCMatrix) {
            mathView.setHeader(String.format(Locale.US, "(%d,%d)=", gridPosition.getRow() + 1, gridPosition.getColumn()+1));
            mathView.setText("");
        } else
        if(value instanceof ArrayList ) {
            ArrayList displayList = (ArrayList)value;
            // An out-of-range column returns here, which also skips the label override below.
            if (gridPosition.getColumn() <0 || gridPosition.getColumn() >= displayList.size()) {
                mathView.setHeader("");
                return;

            }
            String identifier = "";
            Object item = displayList.get(gridPosition.getColumn());
                // Only a Variable column supplies a name; any other item leaves the identifier
                // empty, so row 2 prints as "(3)=".
                if(item instanceof  CObject.Variable)
                {
                    CObject.Variable variable = (CObject.Variable)item;
                    identifier = variable.name;
                }
            // A negative row is the extra row, which applyCalculationResult fills with a whole
            // list, so the prompt names the column without an index.
            if (gridPosition.getRow() < 0) {
                mathView.setHeader(String.format("%s=", identifier));
            } else {
                mathView.setHeader(String.format(Locale.US, "%s(%d)=", identifier, gridPosition.getRow() + 1));
            }
            mathView.setText("");
        }
        // The labels override the prompt set above. For example, with columnLabels ["A","B"] and
        // rowLabels ["1","2"], position (1,0) gives "A2="; row -1 gives "A=". Row labels are used
        // only together with a column label and only for an in-range row.
        if(gridPosition != null) {
            String header = null;
            if(columnLabels != null) {
                if(gridPosition.getColumn() < columnLabels.size()) {
                    header = columnLabels.get(gridPosition.getColumn());
                }
            }

            if(header != null) {
                if(rowLabels != null) {
                    if(gridPosition.getRow() >= 0 && gridPosition.getRow() < rowLabels.size()) {
                        header += rowLabels.get(gridPosition.getRow());
                    }
                }
            }

            if(header != null) {
                mathView.setHeader(header + "=");
            }

        }

    }


    /**
     * Falls back to GMathDrawing_Classic when there is no input view.
     */
    @Override
    public GMathStringFoundation.GMathDrawingType getDisplayMode() {
        if(mathView == null) {
            return GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic;
        }
        return mathView.getDisplayMode();
    }


    /**
     * The body is empty, so the mode reported by getDisplayMode stays whatever mathView holds.
     */
    @Override
    public void setDisplayMode(GMathStringFoundation.GMathDrawingType newMode) {
    }

    @Override
    public boolean isCaretVisible() {
        if(mathView == null)
          return false;

        return mathView.isCaretVisible();
    }

    /**
     * Inserts into the input view only; nothing happens when it is absent.
     */
    @Override
    public void insertText(Object object, boolean isundererView, boolean isInputView) {
        if(mathView == null)
            return;

        mathView.insertText(object, isundererView, isInputView);
    }

    @Override
    public void setSelection2(int location, int length) {
        if(mathView == null)
            return;

        mathView.setSelection2(location, length);
    }

    @Override
    public void insertMatrix(int location, int length, boolean shouldScroll) {
        if(mathView == null)
            return;

        mathView.insertMatrix(location, length, shouldScroll);
    }

    @Override
    public boolean undo() {
        if(mathView == null)
            return false;

        return mathView.undo();
    }

    /**
     * Returns -1 when there is no input view.
     */
    @Override
    public int getMatrixPosition() {
        if(mathView == null)
            return -1;

        return mathView.getMatrixPosition();
    }

    /**
     * Forwards to the input view; unlike its neighbours, this method is not part of MathEditor.
     */
    public void setClearOnNextInput(char keyChar) {
        if(mathView == null)
            return ;

        mathView.setClearOnNextInput(keyChar);
    }

    @Override
    public boolean redo() {
        if(mathView == null)
            return false;

        return mathView.redo();
    }


    /**
     * With text in the input, this deletes in the text. With empty input it removes the selected
     * row's element from the column's list instead; the column must be an MCList or a Variable
     * holding one. A matrix display, an out-of-range column or any other item type leaves
     * everything unchanged.
     */
    @Override
    public void delete() {
        if(mathView != null && mathView.getInputText().length() > 0) {
            mathView.delete();
        } else {
            if(gridView.selectedPosition != null) {
                if(gridView.getDisplayObject() instanceof ArrayList ) {
                    ArrayList displayList = (ArrayList)gridView.getDisplayObject();
                    MathGridView.GridPosition gridPosition = gridView.selectedPosition;
                    if(gridPosition == null)
                        return;

                    if (gridPosition.getColumn() <0 || gridPosition.getColumn() >= displayList.size()) {
                        return;

                    }

                    MCObject.MCList listObj = null;

                    Object item = displayList.get(gridPosition.getColumn());
                    if(item instanceof  CObject.Variable)
                    {
                        CObject.Variable variable = (CObject.Variable)item;
                        if(variable.getValue() instanceof MCObject.MCList) {
                            listObj = (MCObject.MCList)variable.getValue();
                        }
                    } else
                    if(item instanceof MCObject.MCList) {
                        listObj = (MCObject.MCList)item;
                    }

                    if(listObj == null)
                        return;
                    // The whole grid is refreshed because removing an element changes the column's
                    // length, not just one cell.
                    listObj.removeAt(gridView.selectedPosition.getRow());
                    gridView.refresh();
                }
            }

        }
    }


    @Override
    public int moveDown() {
        return  handleDownKey();
    }

    /**
     * On empty input this falls back to delete, so backspace then removes the selected list
     * element.
     */
    @Override
    public void deleteBackward() {
        if(mathView != null && mathView.getInputText().length() > 0) {
            mathView.deleteBackward();
        }
        else {
            delete();

        }
    }

    /**
     * Reports the vertical update flag, which both layout presets switch on.
     */
    @Override
    public boolean isEditing() {
        return upDownUpdate;
    }

    /**
     * At the bottom row, or with no selection, the selection does not move down. A matrix instead
     * jumps to the first cell, which also ends count entry, and the input view's left move count
     * is returned. Otherwise the delegate may veto, and a completed move returns 0. Example: with
     * 4 rows, row 3 takes the bottom branch.
     */
    public  int handleDownKey(){
        MathGridView.GridPosition gridPosition = gridView.selectedPosition;
        if(gridPosition == null || gridPosition.getRow() >= (gridView.getRowCount() - 1)) {
            if(gridView.displayObject instanceof MCObject.MCMatrix) {
                selectFirstCell(null);

            }
            if(mathView == null)
                return 0;

            return  mathView.getLeftMoveCount();
        }

        if(upDownUpdate && delegate != null) {
            if(delegate.allowVerticalMove(this, null) == false) {
                return 0;
            }
        }
        selectNextRow();
        return 0;
    }

    /**
     * Row 0 counts as the top only when the extra row is disabled. With it enabled, row 0 moves up
     * to row -1, and only row -1 or no selection takes the top branch. At the top, a matrix
     * switches to row count entry and the input view's right move count is returned.
     */
    public  int handleUpKey(){
        MathGridView.GridPosition gridPosition = gridView.selectedPosition;
        if(gridPosition == null || (gridPosition.getRow() <= 0 &&  !(gridView.extraRowEnabled == true && gridPosition.getRow() == 0)) ) {
            if(gridView.displayObject instanceof MCObject.MCMatrix) {
                selectRow(null);

            }
            if(mathView == null)
                return 0;

            return  mathView.getRightMoveCount();
        }

        if(upDownUpdate && delegate != null) {
            if(delegate.allowVerticalMove(this, null) == false) {
                return 0;
            }
        }
        selectPreviousRow();
        return 0;
    }

    @Override
    public int moveUp() {
        int top = handleUpKey();
        return top;
    }
    /**
     * There are three cases. With empty input and a column to the left, the selection moves there.
     * With empty input, no selection and a matrix, left goes from column count entry to row count
     * entry. Otherwise, with leftRightUpdate on and the caret at index 0, the column moves only if
     * a delegate exists and allows it; the caret move below still runs.
     */
    @Override
    public int moveLeft() {
        MathGridView.GridPosition gridPosition = gridView.selectedPosition;
        if(mathView.getInputText().length() <= 0 && gridPosition != null && gridPosition.getColumn() > 0) {
            selectPreviousColumn();
            return 0;
        }
        if(gridPosition == null && mathView.getInputText().length() <= 0
                && gridView.getDisplayObject() instanceof MCObject.MCMatrix) {
            this.selectRow(null);
            if(mathView == null)
                return 0;

            return mathView.getSelectionIndex();
        }
        if (leftRightUpdate && mathView.getSelectionIndex() <= 0) {
            // Unlike the vertical checks, a missing delegate blocks this edge move.
            if(delegate != null && delegate.allowHorizontalMove(this, null) == true) {
                selectPreviousColumn();
            }
        }

        return mathView.moveLeft();
    }

    @Override
    public String getInputText() {
        if(mathView == null)
            return "";
        return mathView.getInputText();
    }

    public  void setUpDownUpdate(boolean state) {
        upDownUpdate = state;
    }

    public  void setLeftRightUpdate(boolean state) {
        leftRightUpdate  = state;
    }

    /**
     * Mirrors moveLeft, but with empty input any selection steps right, since selectNextColumn
     * itself handles the last column by wrapping or stopping. With no selection in a matrix, right
     * goes from row count entry to column count entry. The edge test compares the caret with the
     * text length.
     */
    @Override
    public int moveRight() {


        MathGridView.GridPosition gridPosition = gridView.selectedPosition;
        if(mathView.getInputText().length() <= 0 && gridPosition != null) {
            selectNextColumn();
            return 0;
        }
        if(gridPosition == null && mathView.getInputText().length() <= 0
                && gridView.getDisplayObject() instanceof MCObject.MCMatrix) {
            this.selectColumn(null);
            if(mathView == null)
                return 0;

            return mathView.getSelectionIndex();
        }
        if (leftRightUpdate && mathView.getSelectionIndex() >= mathView.getInputText().length() ) {
            if(delegate != null && delegate.allowHorizontalMove(this, null) == true) {
                selectNextColumn();
            }
        }

        return mathView.moveRight();
    }

    /**
     * This and the following queries forward to the input view, each with the fallback shown.
     */
    @Override
    public String getSource() {
        if(mathView == null)
            return "";

        return mathView.getSource();
    }

    @Override
    public int getLineOffset(int lineOffset) {
        if(mathView == null)
            return 0;

        return mathView.getLineOffset(lineOffset);
    }
    @Override
    public int getOffset(int top, int bottom) {
        if(mathView == null)
            return -1;

        return mathView.getOffset(top, bottom);
    }

    @Override
    public int getSelectionIndex(){
        if(mathView == null)
            return 0;
        return mathView.getSelectionIndex();

    }

    @Override
    public int getSelectionLength(){
        if(mathView == null)
            return 0;

        return mathView.getSelectionLength();
    }

    @Override
    public MathExpression getDocument() {
        if(mathView == null)
            return null;

        return mathView.getDocument();
    }

    @Override
    public boolean hasPendingEdit() {
        if(mathView == null)
            return false;

        return mathView.hasPendingEdit();
    }

    /**
     * Returns early on an unchanged id. Because initViews already sets 1, setSkinID(1) right after
     * construction repaints nothing; the colours still come from onFinishInflate.
     */
    public void setSkinID(int newID) {
        if (this.skinId == newID) return;

        this.skinId = newID;


        applySkinColors();

    }

    /**
     * Skin 1 paints the grid headers here with one colour for even and odd rows. Its input colours
     * are set only inside the gridView check, so they need the grid too. Other skins let
     * gridView.setSkinID style the headers, then copy the top header's background drawable onto
     * the corner so the two match.
     */
    public void applySkinColors() {
        if(skinId == 1) {
            if (gridView != null) {
                int vertScrollGradientStart = Color.argb(255, 26, 26, 28);
                int vertScrollGradientEnd = Color.argb(255, 26, 26, 28);

                if(gridView.leftHeader != null) {
                    gridView.leftHeader.setBackgroundColor(vertScrollGradientEnd);
                }
                if(gridView.topHeader != null) {
                    gridView.topHeader.setBackgroundColor(vertScrollGradientStart);
                }

                if(gridView.cornerHeader != null) {
                    gridView.cornerHeader.setBackgroundColor(Color.argb(255, 26, 26, 28));
                }
                gridView.headerBackgroundEven = vertScrollGradientStart;
                gridView.headerBackgroundOdd = vertScrollGradientStart;
                gridView.leftHeaderBackgroundEven = vertScrollGradientEnd;
                gridView.leftHeaderBackgroundOdd = vertScrollGradientEnd;

                if (mathView != null) {
                    mathView.setCaretColor(Color.argb(255, 253, 253, 253));
                    // Text and header colours read back the caret colour, so the single
                    // setCaretColor call decides all three.
                    mathView.setTextColor(mathView.getCaretColor());
                    mathView.setHeaderColor(mathView.getCaretColor());
                }
            }

        } else {
            if(gridView != null) {
                gridView.setSkinID(skinId);

                if(mathView != null) {
                    mathView.setBackgroundColor(Color.argb(255, 250, 250, 250));
                }
                this.setBackgroundColor(Color.argb(255, 250, 250, 250));

                if(gridView.cornerHeader != null && gridView.topHeader != null) {
                    gridView.cornerHeader.setBackground(gridView.topHeader.getBackground());
                }
            }
            if(titleLabel != null) {
                titleLabel.setTextColor(Color.argb(255, 231, 60, 43));
            }
            if(multiplyLabel != null) {
                multiplyLabel.setTextColor(Color.argb(255, 60, 193, 248));
            }
            if(colButton != null) {
                colButton.setTextColor(Color.argb(255, 60, 193, 248));
            }
            if(rowButton != null) {
                rowButton.setTextColor(Color.argb(255, 60, 193, 248));
            }

            if(mathView != null) {
                mathView.setCaretColor(Color.argb(255, 81, 79, 77));
                mathView.setTextColor(mathView.getCaretColor());
                mathView.setHeaderColor(mathView.getCaretColor());
            }
        }
    }
    /**
     * The identity comparison means passing the same instance again does nothing, even if its
     * contents changed; applyDisplayObject forces the reset.
     */
    public  void  setDisplayObject(Object displayObject) {
        if(this.gridView.displayObject == displayObject) return;

        applyDisplayObject(displayObject);
    }


    /**
     * refreshHeaders schedules the first selection, so the grid must hold the new object before it
     * runs.
     */
    public  void  applyDisplayObject(Object displayObject){
        displayValue = displayObject;
        gridView.setDisplayObject(displayObject);

        refreshHeaders();
    }


    /**
     * Reads the grid's object, not displayValue.
     */
    public Object getDisplayObject2() {
        return gridView.displayObject;
    }

    /**
     * Registering this view as the grid listener routes grid selections to onPositionSelected. The
     * extra row starts enabled until a layout preset changes it.
     */
    void attachGridDelegate() {
        if(gridView == null) return;

        gridView.extraRowEnabled = true;
        gridView.listener = this;
    }
    /**
     * A list display rejects rows above -1 and columns at or beyond the list size. A matrix
     * display checks only the row, and any other display type is not checked. The explicit
     * onPositionSelected call updates the prompt for the new cell.
     */
    public void  moveToCell(MathGridView.GridPosition gridPosition) {

        if(displayValue instanceof ArrayList) {
           if(gridPosition.getRow() < -1 ||  gridPosition.getColumn() >= ((ArrayList)displayValue).size()) {
               return ;

           }

        } else if (displayValue instanceof MCObject.MCMatrix){
            if(gridPosition.getRow() < -1) {
                return;
            }
        }

        gridView.selectPosition(gridPosition);

        onPositionSelected(gridView, gridPosition);
    }

    /**
     * The matrix button texts show the counts, for example "#Col 3" and "#Row 2". An empty matrix
     * (0 rows or 0 columns) drops into row count entry; otherwise the first cell is selected.
     * These steps are posted, so they run after this method, and after the grid refresh at its
     * end.
     */
    public void refreshHeaders() {
        if(refreshHandler == null) {
            refreshHandler = new Handler();
        }
        if(gridView.getDisplayObject() instanceof MCObject.MCMatrix) {
            MCObject.MCMatrix matObj = (MCObject.MCMatrix)gridView.getDisplayObject();
            if(colButton != null) {
                colButton.setText(String.format(Locale.US,"#Col %d", matObj.getColumns()));
            }
            if(rowButton != null) {
                rowButton.setText(String.format(Locale.US,"#Row %d", matObj.getRows()));
            }
            if(matObj.getRows() <= 0 || matObj.getColumns() <= 0)  {
                refreshHandler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        selectRow(null);
                    }
                }, 10);
            }
            else {
                refreshHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectFirstCell(null);

                    }
                }, 10);
            }

        }
        else {
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    selectFirstCell(null);
                }
            }, 20);
        }
        gridView.refresh();
    }



    /**
     * Starts row count entry by putting "#Row=" in the input and clearing the grid selection.
     * applyCalculationResult and resumeHeaderEntry recognise this mode by a null selection
     * together with the "#Row=" source. The column button is used without a null check.
     */
    public void selectRow(Object sender) {
        if(mathView != null) {
            mathView.setHeader("#Row=");
            mathView.setText("");
        }
        colButton.setBackgroundColor(Color.TRANSPARENT);
        if(skinId == 0) {
            rowButton.setBackgroundColor(Color.argb(255, 141, 202, 255));
            rowButton.setTextColor(-1);

            colButton.setTextColor(Color.argb(255, 60, 193, 248));
        } else {
            rowButton.setBackgroundColor(Color.argb(51, 255, 255, 255));
        }

        gridView.applySelection(null,  null );
    }
    /**
     * Same as selectRow but for the column count, with the "#Col=" prompt and the highlights
     * swapped.
     */
    public void selectColumn(Object sender) {
        if(mathView != null) {
            mathView.setHeader("#Col=");
            mathView.setText("");
        }
        if(skinId == 0) {
            colButton.setBackgroundColor(Color.argb(255, 141, 202, 255));
            colButton.setTextColor(-1);

            rowButton.setTextColor(Color.argb(255, 60, 193, 248));
        } else
        {
            colButton.setBackgroundColor(Color.argb(51, 255, 255, 255));
        }
        rowButton.setBackgroundColor(Color.TRANSPARENT);

        gridView.applySelection(null,  null );
    }

    /**
     * The position arguments are section, row and column, so this selects section 0, row 0, column
     * 0; an empty grid keeps its selection.
     */
    public void selectFirstCell(Object sender){
        if(gridView.getRowCount() >= 1 && gridView.getColumnCount() >= 1)
        {
            MathGridView.GridPosition gridPosition = new MathGridView.GridPosition(0,0,0);
            gridView.selectPosition(gridPosition);

            onPositionSelected(gridView, gridPosition);

        }
    }
    /**
     * Advances the entry flow without storing a value. A matrix goes from row count to column
     * count, and from column count to the first cell, each after 10 ms; during cell entry it steps
     * one column. A list display steps down one row.
     */
    public void resumeHeaderEntry(){
        if(gridView.getDisplayObject() instanceof MCObject.MCMatrix) {
            if (mathView.getSource().equals("#Row=")) {
                if(selectHandler == null) {
                    selectHandler = new Handler();
                }
                selectHandler.postDelayed(new Runnable() {
                                              @Override
                                              public void run()
                                              {
                                                  selectColumn(null);
                                              }
                                          }, 10);

            } else if (mathView.getSource().equals("#Col=")) {
                if(selectHandler == null) {
                    selectHandler = new Handler();
                }
                selectHandler.postDelayed(new Runnable() {
                                              @Override
                                              public void run()
                                              {
                                                  selectFirstCell(null);
                                              }
                                          }, 10);
            } else {
                selectNextColumn();
            }
        } // matrix mode
        else if(gridView.getDisplayObject() instanceof ArrayList) {
            selectNextRow();
        }
    }

    /**
     * The grid may refuse the new position. Acceptance is detected by identity: the grid is
     * scrolled only if its selectedPosition is the very object built here. The prompt is refreshed
     * from whatever ends up selected.
     */
    public void selectNextRow() {
        MathGridView.GridPosition gridPosition = gridView.selectedPosition;
        if(gridPosition == null) return;

        MathGridView.GridPosition nextPosition = new MathGridView.GridPosition(gridPosition.section, gridPosition.getRow() + 1, gridPosition.getColumn());
        gridView.selectPosition(nextPosition);
        onPositionSelected(gridView, gridView.selectedPosition);
        if(gridView.selectedPosition == nextPosition)
        {
            gridView.scrollToGridPosition(nextPosition);
        }
    }

    /**
     * Returns without moving when there is no selection, or when a list display is already at
     * column 0 of the extra row.
     */
    public void selectPreviousColumn(){
        MathGridView.GridPosition gridPosition = gridView.selectedPosition;

        if(gridPosition == null ||
                (gridView.getDisplayObject() instanceof ArrayList
                        && gridPosition.getColumn() <= 0
                        && gridPosition.getRow() < 0 ) )
            return;

        MathGridView.GridPosition nextPosition = new MathGridView.GridPosition(gridPosition.section, gridPosition.getRow(), gridPosition.getColumn() - 1);
        gridView.selectPosition(nextPosition);
        onPositionSelected(gridView, gridView.selectedPosition);
        if(gridView.selectedPosition == nextPosition)
        {
            gridView.scrollToGridPosition(nextPosition);
        }
        // selection did not move: wrap to the end of the previous row
        if(gridPosition == gridView.selectedPosition)
        {

            // In list mode the wrap is attempted only if the target column exists. Moving left
            // from column 0 targets column -1, finds no item and stops, so lists never wrap to the
            // previous row. A clamp applies when the target column's list is shorter: moving from
            // row 5 into a column with size2() of 3 selects row 3, its append row.
            if(gridView.getDisplayObject() instanceof ArrayList)
            {
                ArrayList displayList = (ArrayList)gridView.getDisplayObject();
                Object item = null;

                if (nextPosition.getColumn() >=0 && nextPosition.getColumn() < displayList.size()) {
                    item = (Object)displayList.get(nextPosition.getColumn());
                }
                if(item != null && item instanceof  CObject.Variable)
                {
                    CObject.Variable variable = (CObject.Variable)item;
                    if(variable.getValue() instanceof MCObject.MCList) {
                        MCObject.MCList listObj = (MCObject.MCList)variable.getValue();
                        if(nextPosition.getRow() > listObj.size2())
                        {
                            MathGridView.GridPosition boundedPosition = new MathGridView.GridPosition(nextPosition.section, listObj.size2(), nextPosition.getColumn());
                            gridView.selectPosition(boundedPosition);
                            onPositionSelected(gridView, gridView.selectedPosition);
                            return;
                        }
                    }
                }

                if(item == null) return;
            }

            // Only matrices and the unclamped list case reach this step. Example: in a matrix,
            // column -1 of row 2 is refused, so (1, columnCount-1) is tried next.
            gridPosition = gridView.selectedPosition;
            nextPosition = new MathGridView.GridPosition(gridPosition.section, gridPosition.getRow() - 1, gridView.getColumnCount()-1);

            gridView.selectPosition(nextPosition);
            onPositionSelected(gridView, gridView.selectedPosition);
            if(gridView.selectedPosition == nextPosition)
            {
                gridView.scrollToGridPosition(nextPosition);
            }


        }


    }

    /**
     * Returns without moving when there is no selection, or when a list display is already at its
     * last column on the extra row.
     */
    public void selectNextColumn(){
        MathGridView.GridPosition gridPosition = gridView.selectedPosition;
        if(gridPosition == null || (gridView.getDisplayObject() instanceof ArrayList
                && (gridPosition.getColumn()  >= ((ArrayList) gridView.getDisplayObject()).size() - 1) && gridPosition.getRow() < 0) )
            return;

        MathGridView.GridPosition nextPosition = new MathGridView.GridPosition(gridPosition.section, gridPosition.getRow(), gridPosition.getColumn() + 1);

        gridView.selectPosition(nextPosition);
        onPositionSelected(gridView, gridView.selectedPosition);
        if(gridView.selectedPosition == nextPosition)
        {
            gridView.scrollToGridPosition(nextPosition);
        }

        // selection did not move: wrap to the start of the next row
        if(gridPosition == gridView.selectedPosition)
        {

            // A column index at or past the list size leaves item null and stops below, so lists
            // never wrap to the next row.
            if(gridView.getDisplayObject() instanceof ArrayList)
            {
                ArrayList displayList = (ArrayList)gridView.getDisplayObject();
                Object item = null;

                if (nextPosition.getColumn() <displayList.size()) {
                    item = (Object)displayList.get(nextPosition.getColumn());
                }
                if(item != null && item instanceof  CObject.Variable)
                {
                    CObject.Variable variable = (CObject.Variable)item;
                    if(variable.getValue() instanceof MCObject.MCList) {
                        MCObject.MCList listObj = (MCObject.MCList)variable.getValue();
                        // Same clamp as in selectPreviousColumn: a shorter column to the right selects its
                        // append row at index size2().
                        if(nextPosition.getRow() > listObj.size2())
                        {
                            MathGridView.GridPosition boundedPosition = new MathGridView.GridPosition(nextPosition.section, listObj.size2(), nextPosition.getColumn());
                            gridView.selectPosition(boundedPosition);
                            onPositionSelected(gridView, gridView.selectedPosition);
                            return;
                        }
                    }
                }
                if(item == null) return;
            }

            gridPosition = gridView.selectedPosition;
            // A matrix wraps from (r, last) to (r+1, 0), but not past the final row.
            if( gridPosition.getRow() + 1 >= gridView.getRowCount()) return;
            nextPosition = new MathGridView.GridPosition(gridPosition.section, gridPosition.getRow() + 1, 0);

            gridView.selectPosition(nextPosition);
            onPositionSelected(gridView, gridView.selectedPosition);
            if(gridView.selectedPosition == nextPosition)
            {
                gridView.scrollToGridPosition(nextPosition);
            }

        }
    }
    /**
     * With the extra row enabled this can reach row -1; the grid decides whether the new position
     * is accepted.
     */
    public  void  selectPreviousRow(){
        MathGridView.GridPosition gridPosition = gridView.selectedPosition;
        if(gridPosition == null) return;

        MathGridView.GridPosition nextPosition = new MathGridView.GridPosition(gridPosition.section, gridPosition.getRow() - 1, gridPosition.getColumn());
        gridView.selectPosition(nextPosition);
        onPositionSelected(gridView, gridView.selectedPosition);
        if(gridView.selectedPosition == nextPosition)
        {
            gridView.scrollToGridPosition(nextPosition);
        }

    }
    /**
     * A null result with updateSelection only advances the entry flow. Results with a failed
     * condition or status are dropped without notifying anyone.
     */
    public  void applyCalculationResult(CObject.ErrorValue result, boolean updateSelection){
        if(result == null && updateSelection) {
            resumeHeaderEntry();
        }
        MCObject obj = null;
        if(result != null) {
            obj = result.getValue();
        }

        if(result == null || obj == null) return;
        if(result.condition != CUtility.ErrorCondition.TI_SUCCESS )
        {
            return;
        }
        if(obj.Status != CUtility.ErrorCondition.TI_SUCCESS.getCode()) return;

        // In a matrix, a null selection means count entry. A non-real value is then ignored, and
        // the count must be an integer strictly between 0 and 100. For example, 3 under "#Row="
        // with 4 columns resizes to 3x4. A value of 2.5 reports TI_ERROR_DATA_TYPE, while 0 or 100
        // reports TI_ERROR_INVALID_DIM.
        if(gridView.getDisplayObject() instanceof MCObject.MCMatrix) {
            if(!obj.isReal() && gridView.selectedPosition == null) {

                return;
            }

            MCObject.MCMatrix matObj = (MCObject.MCMatrix)gridView.getDisplayObject();
            if(gridView.selectedPosition == null) {
                if (mathView.getSource().equals("#Row=")) {
                    if (obj.isInteger() == true && 0.0 < obj.Number.getRealPart() && obj.Number.getRealPart() < 100.0) {
                        MCObject.MCLinkedObject dimObj = new MCObject.MCLinkedObject(2);
                        dimObj.getItems().add(MCObject.ofReal(obj.Number.getRealPart()));
                        dimObj.getItems().add(MCObject.ofReal(matObj.getColumns()));

                        matObj.resize(dimObj);
                        // refreshHeaders posts selectFirstCell at 10 ms. The 20 ms post below runs
                        // after it, so the editor ends up in column count entry rather than on a
                        // cell.
                        this.refreshHeaders();

                        if(updateSelection) {
                            if(inputHandler == null) {
                                inputHandler = new Handler();
                            }
                            inputHandler.postDelayed(new Runnable() {
                                public void run() {
                                    selectColumn(null);
                                }
                            }, 20);
                        }
                    } else {
                        if (!obj.isInteger()) {
                            this.notifyListener(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());

                        } else {

                            this.notifyListener(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getCode());
                        }

                    }
                } else if (mathView.getSource().equals("#Col=")) {
                    if (obj.isInteger() == true && 0.0 < obj.Number.getRealPart() && obj.Number.getRealPart() < 100.0) {
                        MCObject.MCLinkedObject dimObj = new MCObject.MCLinkedObject(2);
                        dimObj.getItems().add(MCObject.ofReal(matObj.getRows()));
                        dimObj.getItems().add(MCObject.ofReal(obj.Number.getRealPart()));
                        matObj.resize(dimObj);
                        this.refreshHeaders();
                        if(updateSelection) {
                            if(inputHandler == null) {
                                inputHandler = new Handler();
                            }

                            inputHandler.postDelayed(new Runnable() {
                                public void run() {
                                    selectFirstCell(null);
                                }
                            }, 10);
                        }
                    } else {
                        if (!obj.isInteger()) {
                            this.notifyListener(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                        } else {

                            this.notifyListener(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getCode());
                        }
                    }

                }
            } else
            {
                // A selected matrix cell accepts only real values; the number is stored at that
                // row and column and only that cell is redrawn.
                if(!obj.isReal()) {
                    this.notifyListener(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    return;

                }

                matObj.setComplexAt(obj.Number, gridView.selectedPosition.getRow(), gridView.selectedPosition.getColumn());
                gridView.refreshCellAt(gridView.selectedPosition);
                if(updateSelection)
                {
                    // Stepping right wraps to the next row at the last column, so repeated entry
                    // fills the matrix row by row.
                    selectNextColumn();
                }
            }

        }
        else if(gridView.getDisplayObject() instanceof ArrayList) {

            ArrayList listObj = (ArrayList)gridView.getDisplayObject();
            MathGridView.GridPosition gridPosition = gridView.selectedPosition;
            if(gridPosition == null)
                return;


            // The target list is either a Variable's MCList value or the column item itself.
            MCObject.MCList listRef = null;
            if(gridPosition.getColumn() >=0 && gridPosition.getColumn() < listObj.size())
            {
                Object item = listObj.get(gridPosition.getColumn());
                if(item instanceof  CObject.Variable)
                {
                    CObject.Variable variable = (CObject.Variable)item;
                    if(variable.getValue() instanceof MCObject.MCList)
                    {
                        listRef = (MCObject.MCList)variable.getValue();
                    }

                } else  if(item instanceof  MCObject.MCList)
                {
                    listRef = (MCObject.MCList)item;
                }
            }
            // The extra row takes a whole list-like value that replaces the column's contents; a
            // full refresh follows. Stepping down then lands on row 0.
            if(gridPosition.getRow() < 0 &&  gridView.extraRowEnabled == true) {
                if(!MCObject.isListLike(obj)) {
                    this.notifyListener(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    return;

                }

                try {
                    listRef.applyValue(obj, true);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                gridView.refresh();
                if(updateSelection) {
                    selectNextRow();
                }

            }
            else {
                if(!obj.isReal()) {
                    this.notifyListener(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                    return;

                }

                // A row inside the list overwrites that element's number in place. The row at
                // size2() appends a copy; for example, size 3 at row 3 gives size 4.
                if(gridPosition.getRow() < listRef.size2()) {
                    ((MCObject) listRef.getItems().get(gridPosition.getRow())).setNumber(obj.Number);
                    gridView.refreshCellAt(gridView.selectedPosition);
                } else {
                    try {
                        listRef.getItems().add(obj.clone());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    gridView.refreshCellAt(gridView.selectedPosition);
                }

                // Once the list is at least as long as the grid's rowCount, a full refresh follows
                // the single-cell one, so the grid is rebuilt for the longer column.
                if(listRef.size2() >= gridView.rowCount) {
                    gridView.refresh();
                }
                if(updateSelection)
                {
                    selectNextRow();
                }

            }
        }

    }

    public void refreshGrid() {
        gridView.refresh();
    }
    @Override
    public void setText(String inputString) {
        if(mathView == null)
            return ;

        mathView.setText(inputString);
    }

    @Override
    public void setCaretVisible(boolean state) {
        if(mathView == null)
            return ;

        mathView.setCaretVisible(state);
    }

    /**
     * The argument is cast, so an object that is not a MathEditorDelegate throws
     * ClassCastException; null removes the delegate.
     */
    @Override
    public void setDelegate(Object object) {
        delegate = (MathEditorDelegate)object;
    }

    public void setHeader(String headerSource) {
        if(mathView == null)
            return ;

        mathView.setHeader(headerSource);
    }

    /**
     * This view is passed as the sender and the argument as the target; applyCalculationResult
     * passes ErrorCondition codes. Nothing happens without a listener.
     */
    public void notifyListener(Object sender) {
        if(editListener != null ) {
            editListener.onEditRequested(this, sender);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are computed on the first layout only; later size changes need an explicit
        // updateCellSizes call. The flag is set even if updateCellSizes returned early because the
        // grid or its scroll view was missing.
        if(layoutDone == false) {
            updateCellSizes();
        }
        layoutDone = true;

    }

    /**
     * getHeight and getWidth return ints, so each division truncates before the float conversion.
     * Example: with a scroll height of 500 and a width of 600, the header is 60 x 77.5, and the
     * cell is (600-60)/6 = 90 by (500-77.5)/5 = 84.5.
     */
    public  void  updateCellSizes() {
        if (gridView ==null || gridView.getScrollView() == null ) return;

        float cellHeight = gridView.getScrollView().getHeight() / verticalDivisor;
        float cellWidth = gridView.getWidth() / horizontalDivisor;
        gridView.headerSize = new SizeF(cellWidth * cellScale.getWidth(), cellHeight * cellScale.getHeight());
        gridView.cellSize = new SizeF((gridView.getWidth() - gridView.headerSize.getWidth()) / horizontalDivisor,
                (gridView.getScrollView().getHeight() - gridView.headerSize.getHeight()) / verticalDivisor);

        gridView.refresh();
    }

    /**
     * Runs from both initViews and onFinishInflate, so each call also clears any text already
     * typed.
     */
    void configureMathView(){
        if(mathView == null)
            return ;

        this.mathView.getDrawingInfo().pageSize = new SizeF( 0.8f,  0.8f);
        this.mathView.undoStack.maxSize = 20;

        this.mathView.setCaretVisible(true);
        this.mathView.setDelegate(this);
        mathView.setText("");
    }

    /**
     * The clicked View is passed on as the sender; selectRow and selectColumn do not read it.
     */
    void bindButtonClicks() {
        if(rowButton != null) {
            rowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRow(v);
                }
            });
        }
        if(colButton != null) {
            colButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectColumn(v);
                }
            });
        }
    }


    /**
     * Implemented by the owner to receive this view and the error code raised by a rejected
     * result.
     */
    public interface EditListener {
        void onEditRequested(Object sender, Object target);
    }

    /**
     * Both methods are called with a null target. The vertical check applies only when
     * upDownUpdate is set, and the horizontal one only when leftRightUpdate is set and the caret
     * is at an edge.
     */
    public interface MathEditorDelegate {
        boolean allowVerticalMove(Object sender, Object target);
        boolean allowHorizontalMove(Object sender, Object target);
    }

}
