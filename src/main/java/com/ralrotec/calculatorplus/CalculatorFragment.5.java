package com.ralrotec.calculatorplus;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.MutableInt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.ViewGeometry;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.graphingview.GraphingView;
import com.ralrotec.graphingview.MainTableView;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.MathEditor;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.ColorPalette;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.DictionaryDisplayView;
import com.ralrotec.uicomponent.GeoSolverView;
import com.ralrotec.uicomponent.ProgramEditorView;
import com.ralrotec.uicomponent.TableEditorView;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.documentview.DefaultPageAdapter;
import com.ralrotec.uicomponent.documentview.DocumentPage;
import com.ralrotec.uicomponent.statplot.STATPlotView;
import java.util.ArrayList;
import java.util.HashMap;

public class CalculatorFragment extends InfinityCalculatorFragment implements MathEditor.Listener, MathEditorView.MathEditorDelegate, MathTableView.MathTableDelegate, ConfigView.ConfigViewListener, DocumentPage.PageClickListener, YVarConfigView.PropertiesListener, CalculationCoreBase.CalculationObserver {

    Handler handler;
    Runnable historyRunnable;

    /**
     * Commits the current input before focus moves vertically. It returns false to keep the caret
     * in place when evaluation fails or a value does not fit a user-defined variable, and true
     * otherwise. Exceptions in the table branch are printed and the move is still allowed.
     */
    @Override
    public boolean allowVerticalMove(Object sender, Object inf_arg) {
        MutableInt finalErrorCode;

        if(mathInput == equationView || mathInput == primaryEditor || mathInput == secondaryEditor) {
            finalErrorCode = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.getCode());
            CObject.ErrorValue checkV = runCalculation(mathInput.getDocument(), finalErrorCode,true);
            if(finalErrorCode.value != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                return false;
            }
            else {
                if(mathInput == primaryEditor) {
                    primaryEditor.applyCalculationResult(checkV,false);
                }
                if(mathInput == secondaryEditor) {
                    secondaryEditor.applyCalculationResult(checkV,false);
                }
                if(mathInput == equationView) {
                    equationView.applyCalculationResult(checkV, false);
                }
            }
        }
        else if(mathInput instanceof DictionaryDisplayView){
            return true;
        }
        else if(mathInput instanceof MathTableView || mathInput instanceof TableEditorView) {
            try {
                TableEditorView finalEditor = mathInput instanceof TableEditorView ? (TableEditorView) mathInput : null;
                MathTableView finalTable = mathInput instanceof MathTableView ? (MathTableView) mathInput : null;
                if(mathInput instanceof TableEditorView) {
                    finalTable = ((TableEditorView)mathInput).table;
                }
                if(finalTable == null)
                    return true;
                MathTableView.MathCellRecord focusedRecord = finalTable.getRecord(finalTable.getFocusPath().row);
                if(!(focusedRecord.ID instanceof HashMap))
                    return true;
                HashMap IDMap = (HashMap) focusedRecord.ID;
                String IDStr = (String) IDMap.get("VarName");
                if(IDStr != null && finalTable.getText2().length() > 0) {
                    //A user-defined list whose input is an empty "{}" is left as it is.
                    finalErrorCode = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.getCode());
                    CObject.VariableObject vobj = calcCore.getVariable(IDStr);
                    if(vobj.userDefined && MCObject.isListLike(vobj.getValue()) && mathInput.getDocument().getText().equals("{}")) {
                        return true;
                    }
                    CObject.ErrorValue ev = runCalculation(mathInput.getDocument(), finalErrorCode,true);
                    if (finalErrorCode.value != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                        return false;
                    }
                    if (ev.getValue() != null) {
                        // Built-in variables accept any result. User-defined ones only take a
                        // value of the same kind as the one they hold; otherwise a data type error
                        // is shown and the move is refused.
                        if (!vobj.userDefined || MCObject.isSameKind(ev.getValue(), vobj.getValue())) {
                            vobj.setValue(ev.getValue());
                        } else {
                            showMessageSafely("ERROR", CalculationCoreBase.errorMessage(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE));
                            return false;
                        }
                    }
                    // The cell is rewritten from the variable's stored value, not from the typed
                    // text, so it shows the formatted result. A null display becomes an empty
                    // string.
                    String valueStr = vobj.getValue().formatDisplay();
                    valueStr = valueStr != null ? valueStr: "";
                    focusedRecord.MathString.setText(valueStr);
                    finalTable.getFocusMathView().setText(valueStr);
                }
                else if(IDStr != null && mathInput.getText2().length() <= 0) {
                    CObject.VariableObject vobj = calcCore.getVariable(IDStr);
                    String valueStr = vobj.getValue().formatDisplay();
                    valueStr = valueStr != null ? valueStr: "";
                    focusedRecord.MathString.setText(valueStr);
                    finalTable.getFocusMathView().setText(valueStr);
                }
                if(IDStr != null) {
                    //Refresh the focus cell contents and show the caret again.
                    finalTable.refreshFocusCell();
                    finalTable.setCaretVisible(true);
                }
                String fx = (String) IDMap.get("FxName");
                if(fx != null) {
                    // A record with "FxName" redefines that function from the cell text, after any
                    // variable update above has rewritten it.
                    calcCore.defineFunction(focusedRecord.MathString.getText(), fx, null);
                }
                // The first row's expression is parsed. On success every row after the first is
                // dropped and one row per variable name is appended, so the table holds the
                // equation followed by its variables. On a parse error the rows stay as they were.
                if(IDMap.get("EQN")!= null && finalEditor != null) {
                    finalErrorCode = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.getCode());
                    CObject.ParseResult pr = evaluateExpression(finalEditor.table.getRecord(0).MathString, finalErrorCode, true);
                    if(pr.getErrorInfo().condition == CUtility.ErrorCondition.TI_SUCCESS) {
                        while (finalEditor.table.getRecordCount() > 1)
                            finalEditor.table.removeRecord(finalEditor.table.getRecordCount()-1,false);
                        finalEditor.table.clearFocus();
                        ArrayList<String> varNames = pr.getVariableNames();
                        for(String vn:varNames) {
                            appendTableCell(vn, finalEditor.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                        }
                        finalEditor.table.refreshAdapter();
                        if(varNames.size() > 0)
                            selectFirstRowSecondCell(tableEditorA.table);
                        else
                            selectOriginCell(tableEditorA.table);
                    }
                }
                if(IDMap.get("GeoProperty") != null) {
                    finalErrorCode = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.getCode());
                    String finalString = mathInput.getDocument().getText();
                    // Only an empty, non-null text clears the stored result. A null text falls
                    // through to evaluation.
                    if(finalString != null && finalString.length() <= 0) {
                        focusedRecord.Result = null;
                        focusedRecord.MathString.setText("");
                        finalTable.getFocusMathView().setText("");
                    }
                    else {
                        CObject.ErrorValue checkV = runCalculation(mathInput.getDocument(), finalErrorCode, true);
                        if (finalErrorCode.value != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                            return false;
                        }
                        // The result is kept on the record so collectGeoResults can read it later.
                        focusedRecord.Result = checkV;
                        String valueDisplay = checkV != null && checkV.getValue()!= null ? checkV.getValue().formatDisplay():"";
                        focusedRecord.MathString.setText(valueDisplay);
                        finalTable.getFocusMathView().setText(valueDisplay);
                    }
                }
                // The window, TVM and table setup editors set leftRightUpdate, so every cell's
                // text is refreshed after each commit in them.
                if(finalEditor != null && finalEditor.leftRightUpdate) {
                    refreshCellText(finalEditor.table);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(mathInput instanceof MainTableView) {
            MainTableView mainTableView = (MainTableView) mathInput;
            finalErrorCode = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.getCode());
            CObject.VariableObject vobj = calcCore.getVariable("TblInput");
            // The "{}" rule for user-defined lists also applies to TblInput.
            if(vobj.userDefined && MCObject.isListLike(vobj.getValue()) && mathInput.getDocument().getText().equals("{}")) {
                return true;
            }
            CObject.ErrorValue ev = runCalculation(mathInput.getDocument(), finalErrorCode,true);
            // A null result refuses the move even when no error code was set.
            if(finalErrorCode.value != CUtility.ErrorCondition.TI_SUCCESS.getCode() || ev == null) {
                return false;
            }
            // TblInput only ever receives a list. A list result is stored as is, and a single real
            // value is wrapped as a one-element list, so 5 becomes {5}. Any other result leaves
            // the variable unchanged, but the grid still reloads.
            if(MCObject.isListLike(ev.getValue())) {
                vobj.setValue(ev.getValue());
            }
            else if(ev.getValue() != null&& ev.getValue().isReal()){
                vobj.setValue(new MCObject.MCList(new Object[]{ev.getValue()}));
            }
            mainTableView.gridView.reloadData();

        }
        return true;
    }

    @Override
    public void onBegin(CObject.ParsedExpression expr, CalculationCoreBase parser) {
        programTableView.tableView.clearFocus();
        for(int i= programTableView.tableView.getRecordCount() - 1; i >= 0; i--) {
            programTableView.tableView.getRecord(i).Editable = false;
        }
    }

    /**
     * Inserts the formatted "Val" of the focused dictionary record at the caret. It returns false
     * when there is no focus, the record ID is not a map, there is no value, or the display text
     * is empty.
     */
    public boolean insertDictionaryEntry(DictionaryDisplayView view, Object sender) {
        if(view.tableView.getFocusPath() == null)
            return false;
        int rIndex = view.tableView.getFocusPath().row;
        Object recordID = view.tableView.getRecord(rIndex).ID;
        if(!(recordID instanceof HashMap))
            return false;
        String insertBuffer = null;
        MCObject dValue = (MCObject) ((HashMap) recordID).get("Val");
        if (dValue == null)
            return false;
        insertBuffer = dValue.formatDisplay();
        if(insertBuffer != null && insertBuffer.length() > 0) {
            // When the dictionary itself is the input, the input is cleared and overlays hidden
            // before the insertion index is read.
            if(view == mathInput) {
                clearCalcInput();
                hideOverlays();
            }
            // The caret ends after the inserted text: index 3 plus "1.5" puts it at 6.
            int insertIndex = mathInput.getSelectionIndex();
            mathInput.attachDelegate(insertBuffer,false,true);
            mathInput.setSelection2(insertIndex+insertBuffer.length(),0);
            saveHistoryState(insertBuffer);
            return true;
        }
        return false;
    }

    /**
     * Does nothing until the display layout has a height, since the ratio divides by it. For the
     * Ti84 core the guideline goes to a point one pixel past key9's height, offset into the
     * display layout, over the display height; y 600 in a 1200 high display gives 0.5. Other cores
     * use 0.
     */
    void updateGuideline() {
        if(calculatorView.keyboardGuideline == null || staticKeyboard == null) {
            return;
        }
        if(calculatorView.displayLayout.getHeight() <= 0) {
            return;
        }
        View guideKey = staticKeyboard.findViewById(R.id.key9);
        Point kTarget = ViewGeometry.offsetPoint(new Point(0,guideKey.getHeight()+1),guideKey, calculatorView.displayLayout);
        if (VersionControl.defaultCoreType == VersionControl.CoreType.CoreTi84) {
            calculatorView.keyboardGuideline.setGuidelinePercent((float) kTarget.y / calculatorView.displayLayout.getHeight());
        }
        else {
            calculatorView.keyboardGuideline.setGuidelinePercent(0f);
        }
    }


    /**
     * Spaces and colons in the name become underscores, so "MY PROG:1" becomes "MY_PROG_1". An
     * unknown program is registered with a "PROGRAM:<name>" header line and one empty ":" line
     * before the editor opens.
     */
    public void openProgramEditor(String progName, String descStr, boolean newProgram, Object sender){
        hideOverlays();clearCalcInput();
        String progNameOut = progName.replace(" ", "_").replace(":", "_");
        CObject.ExpressionEditor exprObj = calcCore.getProgram(progNameOut);
        String sourceText;
        if (exprObj == null) {
            sourceText = String.format("PROGRAM:%s\n:",progNameOut);
            exprObj = new CObject.ExpressionEditor(sourceText);
            calcCore.registerFunction( exprObj, progNameOut, descStr);
        }
        else {
            sourceText = exprObj.getSourceText();
        }
        // The editor view is inflated once and reused across programs. Colors depend on whether
        // skin 0 is active.
        if(programEditorView == null) {
            programEditorView = (ProgramEditorView) LayoutInflater.from(getContext()).inflate(R.layout.program_editor_view,null);
            programEditorView.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic);
            programEditorView.inputView.autoIndent = true;
            calculatorView.activeProgramEditor = programEditorView;
            programEditorView.inputView.undoStack.maxSize = 25;
            programEditorView.inputView.pasteEnabled = true;
            if (skinIndex == 0) {
                programEditorView.setBackgroundColor(ColorPalette.offWhite);
                programEditorView.inputView.setCaretColor(ColorPalette.charcoal);
                programEditorView.inputView.setTextColor(ColorPalette.charcoal);
            }
            else {
                programEditorView.inputView.setCaretColor(Color.WHITE);
                programEditorView.inputView.setTextColor(Color.WHITE);
            }
            programEditorView.inputView.selectionListener = this;
        }
        programEditorView.headerText = progNameOut;
        // A null description keeps the text from the previous open.
        if(descStr != null)
            programEditorView.textValue = descStr;
        // The undo stack is cleared on every open, so undo never reaches text from another
        // program. The caret starts at the end of the source.
        programEditorView.inputView.undoStack.clear();
        programEditorView.inputView.setText(sourceText);
        programEditorView.inputView.setSelection2(sourceText.length(),0);
        if(programEditorView == null)
            return;
        // An Android view can only have one parent, so the editor is detached before it is added
        // to the overlay container.
        ViewGeometry.removeFromParent(programEditorView);
        calculatorView.overlayContainer.addView(programEditorView);
        bindEditorDelegate(programEditorView);
        styleEditorView(programEditorView);
    }

    /**
     * Pending config and program edits are saved first, and tables and config are written to
     * storage only once the core is ready. While syncing, the queued history task is removed
     * before the history is saved.
     */
    public void releaseEditors() {
        //Save config view changes
        if(configView != null && configView.getParent() != null && configView.getVisibility() == View.VISIBLE) {
            configView.saveSettings();
        }

        //Save editor changes
        if(mathInput != null && mathInput == programEditorView) {
            commitActiveEditor();
        }
        if(coreReady) {
            calcCore.saveTables(getContext());
            calcCore.saveConfig(getContext());
        }

        if(isSyncing()) {
            setBusy(false);
            if(handler != null && historyRunnable != null)
                handler.removeCallbacks(historyRunnable);
            mainDisplay.historyTable.saveHistory("History_Data",40,false);
        }
        savePreferences();
    }

    /**
     * The layout follows the identifier, and unknown identifiers get the default adapter.
     * Regression results and the two tutorial resources hide the history queue. Even skin indexes
     * get the "white" style, and skin 1 skips the header theme. Only the catalog builds a section
     * index.
     */
    public Object createDocumentView(String identifier, int resource, String resName ) {
        DefaultPageAdapter adapter = null;
        if(identifier.equals("Infinity Doc")) {
            adapter = new DefaultPageAdapter(getContext(),R.layout.stat_result_view);
        }
        else if(identifier.equals("Infinity Regression Doc")) {
            adapter = new DefaultPageAdapter(getContext(),R.layout.regression_result_view);
            adapter.setHideHistoryQueue(true);
        }
        else {
            adapter = new DefaultPageAdapter(getContext());
        }
       if(resource == R.raw.um_tut) {
           adapter.setHideHistoryQueue(true);
       }
       if(resource == R.raw.um_inf_tut) {
           adapter.setHideHistoryQueue(true);
       }
       if((skinIndex)%2 == 0) {
            adapter.applyStyle("white");
       }
       if(skinIndex != 1)
            applyHeaderTheme(adapter, skinIndex);
       adapter.setAnimationOn(false);
       adapter.setClickable(true);
       adapter.setFocusable(true);
       adapter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
       adapter.setHistName(resName);
       adapter.setUpContent(resource);
       if(resource == R.raw.catalog) {
            adapter.buildSectionIndex();
       }
       adapter.setListInfoListener(createHistoryListener(adapter));
       return adapter;
    }

    /**
     * The rows are rebuilt on every open. Mode-specific rows for SEQ, POL or PAR come first, then
     * the four X/Y range rows. The last four rows are appended with false.
     */
    public void openWindowEditor() {
        if (tableEditorC == null) {
            tableEditorC = createTableEditor(R.layout.table_editor_view);
            tableEditorC.titleLabel.setText("Window");
            tableEditorC.leftRightUpdate = true;
            applyTableEditorTheme(tableEditorC);
        }
        tableEditorC.table.clearAll();
        tableEditorC.table.clearFocus();
        switch (calcCore.fxMode) {
            case CoreFxSEQ:
                appendTableCell("\u03B7Min", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                appendTableCell("PlotStart", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                appendTableCell("PlotEnd", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                appendTableCell("PlotStep", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                break;
            case CoreFxPOL:
                appendTableCell("\u03B8min", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                appendTableCell("\u03B8max", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                appendTableCell("\u03B8step", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                break;
            case CoreFxPAR:
                appendTableCell("Tmin", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                appendTableCell("Tmax", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                appendTableCell("Tstep", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                break;
            default:
                break;
        }
        appendTableCell("Xmin", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        appendTableCell("Xmax", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        appendTableCell("Ymin", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        appendTableCell("Ymax", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        appendTableCell("\u0394X", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, false);
        appendTableCell("\u0394Y", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, false);
        appendTableCell("ScrWidth", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, false);
        appendTableCell("ScrHeight", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, false);
        if (tableEditorC != null) {
            ViewGeometry.removeFromParent(tableEditorC);
            calculatorView.overlayContainer.addView(tableEditorC);
            calculatorView.activeTableEditor = tableEditorC;
        }
        tableEditorC.table.setClearOnNextInput(Character.valueOf((char) 0x02));
        tableEditorC.table.refreshAdapter();
        if(tableEditorC != null) {
            bindEditorDelegate(tableEditorC);
            styleEditorView(tableEditorC);
        }
        // Selection runs 50 ms later through a Handler on the calling thread's looper, after the
        // refresh above.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        selectOriginCell(tableEditorC.table);
                    }
                }, 50
        );
    }

    /**
     * Unlike the window and table setup editors, rows are built only when the editor is first
     * created, so entered values remain across opens. The first record gets a copied ID map tagged
     * "TVMSolver" in place of the original map.
     */
    public void openTvmSolver(){
        if (tableEditorB == null) {
            tableEditorB = createTableEditor(R.layout.table_editor_view);
            tableEditorB.titleLabel.setText(localize("TVM Solver"));
            tableEditorB.leftRightUpdate = true;
            applyTableEditorTheme(tableEditorB);
            tableEditorB.table.clearAll();
            tableEditorB.table.clearFocus();
            appendTableCell("\u2006N\u2006", tableEditorB.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            appendTableCell("\u2006I%\u2006", tableEditorB.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            appendTableCell("\u2006PV\u2006", tableEditorB.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            appendTableCell("\u2006PMT\u2006", tableEditorB.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            appendTableCell("\u2006FV\u2006", tableEditorB.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            appendTableCell("\u2006P/Y\u2006", tableEditorB.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            appendTableCell("\u2006C/Y\u2006", tableEditorB.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            appendTableCell("\u2006PMTEnd\u2006", tableEditorB.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            MathTableView.MathCellRecord tvmRecord = tableEditorB.table.getRecord(0);
            if (tvmRecord.ID instanceof HashMap) {
                HashMap m = new HashMap((HashMap) tvmRecord.ID);
                m.put("TVMSolver", "TVMSolver");
                tvmRecord.ID = m;
            }
        }
        if (tableEditorB != null) {
            ViewGeometry.removeFromParent(tableEditorB);
            calculatorView.overlayContainer.addView(tableEditorB);
            calculatorView.activeTableEditor = tableEditorB;
        }
        calculatorView.activeTableEditor = tableEditorB;
        tableEditorB.table.setClearOnNextInput(Character.valueOf((char) 0x02));
        tableEditorB.table.refreshAdapter();
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        selectOriginCell(tableEditorB.table);
                    }
                }, 50
        );
        if(tableEditorB != null) {
            bindEditorDelegate(tableEditorB);
            styleEditorView(tableEditorB);
        }
    }

    /**
     * The rows are rebuilt on every open, and the origin cell is selected right away rather than
     * after a delay.
     */
    public void openTableSetup(){
        if (tableEditorD == null) {
            tableEditorD = createTableEditor(R.layout.table_editor_view);
            tableEditorD.titleLabel.setText(localize("Table Setup"));
            tableEditorD.leftRightUpdate = true;
            applyTableEditorTheme(tableEditorD);
        }
        tableEditorD.table.clearAll();
        tableEditorD.table.clearFocus();
        appendTableCell("TblStart", tableEditorD.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic,true);
        appendTableCell("\u0394Tbl", tableEditorD.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic,true);
        appendTableCell("TblInput",tableEditorD.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic,true);
        if (tableEditorD != null) {
            ViewGeometry.removeFromParent(tableEditorD);
            calculatorView.overlayContainer.addView(tableEditorD);
        }
        calculatorView.activeTableEditor = tableEditorD;
        tableEditorD.table.setClearOnNextInput(Character.valueOf((char) 0x02));
        tableEditorD.table.refreshAdapter();
        selectOriginCell(tableEditorD.table);
        if(tableEditorD != null) {
            bindEditorDelegate(tableEditorD);
            styleEditorView(tableEditorD);
        }
    }

    /**
     * skinIndex % 2 picks both the view skin and the color palette, so odd and even skins share a
     * look.
     */
    public void openStatPlot(){
        if (statPlotView == null) {
            statPlotView = (STATPlotView) LayoutInflater.from(getContext()).inflate(R.layout.stat_plot_view, null);
            statPlotView.setSkinID(skinIndex % 2);
        }
        ArrayList<HashMap> plotProperties = loadStatPlots();
        ArrayList<Integer> stdColors = new ArrayList<>(20);
        GraphingView.RenderingView.fillPalette(stdColors, skinIndex % 2);
        statPlotView.setStdColors(stdColors);
        statPlotView.setProperties(plotProperties);
        if (statPlotView != null) {
            ViewGeometry.removeFromParent(statPlotView);
            calculatorView.overlayContainer.addView(statPlotView);
        }
    }

    /**
     * Each loaded history entry has its result reformatted by the core as it arrives.
     */
    public void loadHistory() {
        styleTable(mainDisplay.historyTable);
        MathTableView.ResultCallback resultCallback = new MathTableView.ResultCallback() {
            @Override
            public void onResult(CObject.ErrorValue res) {
                calcCore.formatResult(res);
            }
        };
        mainDisplay.historyTable.loadEntries("History_Data", resultCallback, true, true);
    }



    @Override
    public boolean onPageClick(Object sender, Object inf_arg, String attachBuffer, HashMap args) {

        int insertIndex = mathInput.getSelectionIndex();
        mathInput.attachDelegate(attachBuffer,false,true);
        mathInput.setSelection2(insertIndex+attachBuffer.length(),0);
        saveHistoryState(attachBuffer);
        if(sender instanceof DocumentPage) {
            ((DocumentPage)sender).docAdapter.closeButton.performClick();
        }
        return false;
    }

    /**
     * Starts from a clone of g sized by arrayDim, then walks the selected rows from last to first
     * and copies each row's stored Result into the entry at that row's index. Rows outside the
     * table or at or beyond arrayDim are skipped, as are rows with no Result. Rows whose header
     * contains "Obtuse", raw or localized, are always copied. Other rows count against bounds, and
     * the first one past the limit ends the whole loop, so rows selected earlier, Obtuse ones
     * included, are never reached. With bounds 2 and selected rows 1, 3, 4, 5 all holding results,
     * rows 5 and 4 are copied and row 3 stops the walk.
     */
    public ArrayList collectGeoResults(MCObject g, int arrayDim, int bounds, GeoSolverView finalGeoSolverView) {
        ArrayList arr = cloneObjects(g, arrayDim);
        int bCount = 0;
        MathTableView.MathCellRecord checkRecord;
        for(int idx = finalGeoSolverView.tableView.getSelectedRows().size() - 1; idx >= 0; idx--)  {
            int cellIndex = ((Number) finalGeoSolverView.tableView.getSelectedRows().get(idx)).intValue();
            if(cellIndex >= 0 && finalGeoSolverView.tableView.getRecordCount() > cellIndex && arrayDim > cellIndex){
                checkRecord = finalGeoSolverView.tableView.getRecord(cellIndex);
                if(checkRecord.Result!=null) {
                    if (checkRecord.Header.contains("Obtuse") || checkRecord.Header.contains(localize("Obtuse"))) {
                        arr.set(cellIndex, checkRecord.Result.getValue());
                    }
                    else {
                        if (bCount < bounds) {
                            bCount++;
                            arr.set(cellIndex, checkRecord.Result.getValue());
                        }
                        else
                            break;
                    }
                }
            }
        }
        return arr;
    }



}
