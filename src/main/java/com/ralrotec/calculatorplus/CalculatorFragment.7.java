package com.ralrotec.calculatorplus;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.MutableInt;
import android.view.View;
import android.widget.TextView;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CTokenSet;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.gmstrings.GMathStringFoundation$GMathDrawingType;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.MathEditor;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.ColorPalette;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.DictionaryDisplayView;
import com.ralrotec.uicomponent.TableEditorView;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.alphapad.AlphaPadFragment;
import com.ralrotec.uicomponent.documentview.DocumentPage;
import com.calbelix.view.ButtonExView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.core.AdManager;
import lib.keypad.core.items.TemplateItem;
import lib.keypad.core.pads.PadActions;

public class CalculatorFragment extends InfinityCalculatorFragment implements MathEditor.Listener, MathEditorView.MathEditorDelegate, MathTableView.MathTableDelegate,
        ConfigView.ConfigViewListener, DocumentPage.PageClickListener, YVarConfigView.PropertiesListener, CalculationCoreBase.CalculationObserver {

    Handler graphHandler;
    Runnable graphTask;
    Handler editorHandler;
    Runnable editorTask;
    Handler geoHandler;
    Runnable geoTask;


    //MARK: -- Fx line style --

    @Override
    public void onFxStyleChanged(ArrayList list) {
        try {
            HashMap styles = getFxStyles();
            Object indexValue = list.get(0);
            if (!(indexValue instanceof Number)) {
                return;
            }
            int fxIndex = ((Number) indexValue).intValue();
            Object styleValue = list.get(1);
            if (!(styleValue instanceof Number)) {
                return;
            }
            int styleIndex = ((Number) styleValue).intValue();

            //-- 8320 is the first subscript digit (U+2080)
            String fxName = "";
            // The style key must match the name the graph uses for that function. In FUNC mode
            // only the last digit is kept, so index 3 gives "Y₃" and index 10 gives "Y₀". PAR adds
            // a trailing letter, POL uses "r" and SEQ uses one plain character counted up from
            // code 116. Any other mode leaves the key empty.
            if (calcCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxFUNC) {
                fxName = String.format("Y%c", Character.valueOf((char) (fxIndex % 10 + 8320)));
            } else if (calcCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxPAR) {
                fxName = String.format("Y%c\u1d1b", (char) (fxIndex + 8320));
            } else if (calcCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxPOL) {
                fxName = String.format("r%c", (char) (fxIndex + 8320));
            } else if (calcCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxSEQ) {
                fxName = String.format("%c", (char) (fxIndex + 116));
            }

            Object current = styles.get(fxName);
            if (current == null) {
                current = new HashMap<>();
            } else if (!(current instanceof HashMap)) {
                return;
            }
            // Edits a copy and stores it back with put, so the old map is never changed in place.
            HashMap updated = new HashMap<>((HashMap) current);
            // Styles 1, 2 and 7 reset every key before setting theirs. Styles 3 and 4 act only in
            // FUNC mode. Any other index keeps the existing keys and may only change the color.
            if (styleIndex == 1) {
                updated.clear();
            } else if (styleIndex == 2) {
                updated.clear();
                updated.put("Width", 3);
            } else if (styleIndex == 3 && calcCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxFUNC) {
                updated.clear();
                updated.put("DrawingType", GraphingFoundation.GEqnDrawingType.GEqnDrawinGreatOrEqual.value());
            } else if (styleIndex == 4 && calcCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxFUNC) {
                updated.clear();
                updated.put("DrawingType", GraphingFoundation.GEqnDrawingType.GEqnDrawingLessOrEqual.value());
            } else if (styleIndex == 7) {
                updated.clear();
                updated.put("LineType", GraphingFoundation.GSTATPathType.GSTATPathDot.ordinal());
            }
            // A non-Number color throws here and skips saving the style.
            if (list.size() >= 3) {
                updated.put("ColorID", ((Number) list.get(2)).intValue());
            }
            styles.put(fxName, updated);
            saveFxStyles();

            // Redraws only when the graph view is attached, visible and more than faintly opaque.
            if (graphingView != null && graphingView.getParent() != null && graphingView.getVisibility() == View.VISIBLE && graphingView.getAlpha() > 0.2) {
                graphingView.beginRefresh();
                if (graphOptions.needsDelay()) {
                    // This blocks the calling thread for 150 ms between beginRefresh and the
                    // redraw.
                    Thread.sleep(150L);
                }
                refreshGraphView(graphingView, false);
                graphingView.endRefresh();
            }
        } catch (Exception e) {
        }
    }


    @Override
    void initCalcView(View v) {
        super.initCalcView(v);
    }


    //MARK: -- MenuView_KeyListener_Delegate --

    public void onMenuKeyClick(View v, Object meta) {
        try {
            // The tags are zero-based and the core display index is one-based, so tag "0" selects
            // entry 1. A tag that is not numeric only logs.
            String tag = (String) v.getTag();
            int idx = Integer.parseInt(tag);
            idx++;
            setCoreDisplayIndex(idx);
        } catch (Exception e) {
            CalculatorBaseFragment.logFormatted("Menu Key Tag Error");
        }
    }


    //MARK: -- vibrateOnKey --

    public void vibrateOnKey(Object meta) {

        // No vibration unless the core owns the state.
        if (!calcCore.ownsState)
            return;

        try {
            Vibrator v = (Vibrator) R().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(45L);
        } catch (Exception ignored) {
        }
    }


    //MARK: -- CalculationObserver_Delegate --

    @Override
    public void onEnd(CObject.ProgramCall programCall, CalculationCoreBase theCore) {
        try {
            // Drops every reference to the finished program's view before releasing it.
            if (programTableView != null) {
                pendingPrograms.remove(programTableView);
                programHandlers.remove(programTableView);
                detachProgramView(programTableView);
                releaseProgramView(programTableView);
            }
            ButtonExView key = (ButtonExView) staticKeyboard.findViewById(com.ralrotec.calculatorfree.R.id.key42);
            // Puts key42 back in its idle look ("[ ? ]", style 0). onError gives it the "STOP"
            // look instead.
            key.selectedStyle = 0;
            key.setTexts("[ ? ]", key.getDisplayText(true));
            CalculatorBaseFragment.logFormatted("Program End");
        } catch (Exception e) {
        }
    }


    //MARK: -- onResumeFragment --

    @Override
    protected void onResumeFragment() {
        super.onResumeFragment();

    }


    //MARK: -- MenuView_TouchListener_Delegate --

    public void hideProgramOutput(Object meta) {
        // Clearing clickable stops the hidden menu from taking touches.
        programTableView.menuView.setVisibility(View.GONE);
        programTableView.menuView.setClickable(false);
    }


    void refreshEditors() {
        commitActiveEditor();
        updateVariables();
    }


    @Override
    public void updateMenu(Object meta) {
        CalculatorFragment ncf = this;

        // Alpha modes 1 and 2 show the alpha pad. Any other mode hides the pad container entirely.
        if (alphaMode == 1 || alphaMode == 2) {
            // The container stays invisible until the posted runnable below shows it again. If
            // neither keyboard exists, it stays invisible.
            ncf.calculatorView.padContainer.setVisibility(View.INVISIBLE);

            //-- Initialize the alphaPad...
            if (ncf.alphaPad == null) {
                // The pad is built only once. The converter layout is used only if the first call
                // comes from "Converter" or "Constant". Later calls reuse whichever pad was built.
                if ("Converter".equals(meta) || "Constant".equals(meta)) {
                    ncf.alphaPad = AlphaPadFragment.newInstance(com.ralrotec.calculatorfree.R.layout.converter_pad);
                    ncf.alphaPad.translucent = true;
                    ncf.alphaPad.selectedTab = 4;
                } else {
                    ncf.alphaPad = new AlphaPadFragment();
                }
                ncf.alphaPad.themeMode = skinIndex;
                alphaPad.callback = this;

                FragmentTransaction ts = ((AppCompatActivity) R()).k().a();
                ts.h(0, 0); //-- add any animation here...
                ts.g(com.ralrotec.calculatorfree.R.id.AlphaContainer, alphaPad);
                ts.d();
                (calculatorView.activePad = alphaPad).actionListener = new PadActions.SelectListener() {
                    @Override
                    public int onSelect(Object sender, String key, Object item) {
                        if (key.equals("CLOSE")) {
                            CalculatorFragment.this.hideAlphaPad(null);
                            return 0;
                        }
                        if (item instanceof TemplateItem) {
                            CalculatorFragment.this.insertTemplate(key);
                        } else {
                            CalculatorFragment.this.insertKeyText(key);
                        }
                        // A translucent pad closes after every insertion.
                        if (CalculatorFragment.this.alphaPad.translucent) {
                            CalculatorFragment.this.hideAlphaPad(null);
                        }
                        return 0;
                    }
                };

                ncf.alphaPad.badgeListener = new AlphaPadFragment.BadgeClickListener() {
                    @Override
                    public void onBadgeListener(Object owner) {
                        //-- Callback to handle the NEW Content Badge...
                        String message = CalculationCoreBase.errorMessage(CUtility.ErrorCondition.TI_ERROR_VERSION);
                        showUpgradeMessage("UPGRADE", message);
                    }
                };
            }

            //-- Reset Panel Items...
            if ("Converter".equals(meta) || "Constant".equals(meta)) {
                alphaPad.animateIn();
            }
            if ("Constant".equals(meta)) {
                alphaPad.toggleConverterPanel(true);
            }
            if ("Converter".equals(meta)) {
                alphaPad.toggleConverterPanel(false);
            }


            if (staticKeyboard != null) {
                staticKeyboard.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so the container reappears and the guideline updates only after
                        // the pending layout pass.
                        calculatorView.padContainer.setVisibility(View.VISIBLE);
                        ncf.updateGuideline();
                    }
                });
            } else if (slideKeyboard != null) {
                slideKeyboard.post(new Runnable() {
                    @Override
                    public void run() {
                        calculatorView.padContainer.setVisibility(View.VISIBLE);
                        ncf.updateGuideline();
                    }
                });
            }
        } else {
            calculatorView.padContainer.setVisibility(View.GONE);
        }
    }


    public void clearProgramTable(CalculationCoreBase.EvalResult result, CalculationCoreBase core) {
        if (programTableView == null)
            return;
        programTableView.table.clearAll();
        programTableView.table.refreshAdapter();
    }


    //MARK: -- Active Types and Input Values --

    //-- Purpose here is to switch the edit Buff for the current active view.
    //-- Ensure Math that has been typed is run to update Table Var Values

    public void commitActiveEditor() {
        // The checks run in this order, so the Y-var view and its table win over the general
        // TableEditorView case.
        MathEditor ed = mathInput;
        if (yVarView != null && (ed == yVarView || ed == yVarView.table)) {
            updateVariablesFromTable(yVarView.table, yVarView);
        } else if (ed == programEditorView) {
            // The program text is registered and saved under its header name each time the editor
            // is committed.
            CObject.ExpressionEditor realtimeEE = new CObject.ExpressionEditor(programEditorView.inputView.getDocument().getText());
            calcCore.registerFunction(realtimeEE, programEditorView.headerText, programEditorView.textValue);
            calcCore.saveCodeFile(programEditorView.headerText);
        } else if (ed instanceof DictionaryDisplayView) {
            //-- Intentionally do nothing...
        } else if (ed instanceof TableEditorView) {
            updateVariablesFromTable(((TableEditorView) ed).table, ed);
        }
    }


    //MARK: -- MathTableView_Tap_Delegate --

    @Override
    public void onHeaderTapped(MathTableView theTable, int column, int row, Object meta) {
        // Taps whose meta is not a cell record are ignored.
        if (!(meta instanceof MathTableView.MathCellRecord))
            return;

        MathTableView.MathCellRecord record = (MathTableView.MathCellRecord) meta;
        MathTableView.CellPosition k = new MathTableView.CellPosition(column, row);

        openYVarConfig(theTable, k, record);
    }


    //MARK: -- handleOutputDisplay --

    public void handleOutputDisplay(CalculationCoreBase.EvalResult result, CalculationCoreBase core) {
        if (result.outputType == CalculationCoreBase.PCOutputType.PCOutputGraph)
            dispatchTitle("DispGraph", this);
        if (result.outputType == CalculationCoreBase.PCOutputType.PCOutputTable)
            dispatchTitle("DispTable", this);
    }


    //MARK: -- ConfigDelegate Delegate --

    @Override
    public boolean allowHorizontalMove(Object config, Object meta) {
        MathEditor editor = mathInput;
        // For matrix, vector and equation editors, a horizontal move is allowed only if the
        // current document evaluates without error.
        if (editor == matrixEditor || editor == vectorEditor || editor == equationView) {
            CObject.EvalValue result;
            MutableInt error = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.code());
            result = runCalculation(mathInput.getDocument(), error, true);
            if (error.value != CUtility.ErrorCondition.TI_SUCCESS.code()) {
                return false;
            }

            // mathInput is read again before each apply, so only the editor that is still active
            // gets the result.
            editor = mathInput;
            if (editor == matrixEditor)
                matrixEditor.applyCalculationResult(result, false);
            editor = mathInput;
            if (editor == vectorEditor)
                vectorEditor.applyCalculationResult(result, false);
            editor = mathInput;
            if (editor == equationView)
                equationView.applyResult(result, false);
        }
        return true;
    }


    //MARK: -- showErrorOutput --

    public void showErrorOutput(CalculationCoreBase.EvalResult result, CalculationCoreBase core) {
        String footer = CalculationCoreBase.errorMessage(result.errorCode);
        showMessageSafely("ERROR", footer);
    }


    //MARK:  -- updateYVarsFromTable  --

    public void updateVariablesFromTable(MathTableView table, Object sender) {

        if (table == null)
            return;

        int i, n = table.getRecordCount();
        MathTableView.MathCellRecord k;
        String varName, fxName;
        CObject eValue;

        TableEditorView tableEditor = tableEditorView;
        // The table editor's own table is never written back as variables.
        if (tableEditor != null && table == tableEditor.table)
            return;

        for (i = 0; i < n; i++) {

            k = table.getRecord(i);

            // Rows whose ID is not a HashMap are skipped.
            if (k.ID instanceof HashMap) {
                varName = (String) ((HashMap) k.ID).get("VarName");
                if (varName != null) {

                    MutableInt error = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.code());
                    // Only rows that evaluate without error change a variable.
                    eValue = runCalculation(k.MathString, error, false);
                    if (error.value == CUtility.ErrorCondition.TI_SUCCESS.code()) {
                        CObject.VariableObject y = calcCore.findVariable(varName);
                        // A null value or an unknown variable leaves everything unchanged.
                        if (eValue.getValue() == null || y == null) {
                            //-- nothing...
                        } else if (y.userDefined && !MCObject.isSameKind(eValue.getValue(), y.getValue())) {
                            // A user-defined variable keeps its kind. A result of a different kind
                            // is skipped instead of stored.
                            continue;
                        }
                        if (y != null)
                            y.setValue(eValue.getValue());
                    }
                } else {
                    fxName = (String) ((HashMap) k.ID).get("FxName");
                    if (((HashMap) k.ID).get("GeoProperty") != null) {
                        //-- geometry properties are skipped
                    } else if (fxName == null) {
                        CalculatorBaseFragment.logFormatted("Calculator Update YVar/Var No NAME ???");
                    } else {
                        // Function rows store the raw text of the expression, not an evaluated
                        // value.
                        calcCore.storeExpression(k.MathString.getText(), fxName, null);
                    }
                }
            }
        }//-- End For

    }


    @Override
    public void onError(CObject.ProgramCall programCall, CalculationCoreBase theCore) {
        try {
            ButtonExView key = (ButtonExView) staticKeyboard.findViewById(com.ralrotec.calculatorfree.R.id.key42);
            key.selectedStyle = CalculatorBaseFragment.colorFromRGBA(1.0, 0.0, 0.3333333333333333, 1.0);
            key.setTexts("STOP", key.getDisplayText(true));
            CalculatorBaseFragment.logFormatted("Program Start");
        } catch (Exception e) {
        }
    }


    @Override
    public void onResize2(int cols, int rows) {

        mathInput.selectRange(cols, rows, insertMode);
        // Locale.US keeps the digits ASCII in the history label, for example "Matrix[2,3]".
        saveHistoryState(String.format(Locale.US, "Matrix[%d,%d]", Integer.valueOf(cols), Integer.valueOf(rows)));
    }


    //MARK: -- showProgramOutput --

    public void showProgramOutput(CalculationCoreBase.EvalResult result, CalculationCoreBase core) {
        programTableView.menuTitle.setText(result.text);
        // Labels are numbered from 1 to match the 1 to 7 menu keys in insertKeyString. Options
        // beyond the number of label views are dropped, and unused labels are blanked.
        for (int i = 0; i < programTableView.menuOptions.size(); i++) {
            TextView tv = programTableView.menuOptions.get(i);
            if (i < result.options.size())
                tv.setText(String.format(Locale.US, "%d: %s", i + 1, result.options.get(i)));
            else
                tv.setText("");
        }
        // Cancels any pending geo task while the menu is shown.
        if (geoHandler != null && geoTask != null) {
            geoHandler.removeCallbacks(geoTask);
        }
        programTableView.menuView.setVisibility(View.VISIBLE);
        programTableView.menuView.setClickable(true);
    }


    //MARK: -- formatEqnLabel

    public String formatEquationLabel(String key, Object config) {
        String mSymbol = "=";
        int drawingType;
        if (config != null && config instanceof HashMap) {
            Object value = ((HashMap) config).get("Disable");
            // A nonzero "Disable" flag returns the key with a marker character and no relation
            // symbol.
            if (value instanceof Number && ((Number) value).intValue() != 0)
                return (key + "\u26D4");
            value = ((HashMap) config).get("DrawingType");
            if (value != null) {
                // A non-Number DrawingType throws a ClassCastException here.
                drawingType = ((Number) value).intValue();
                mSymbol = GraphingFoundation.relationSymbol(drawingType);
            }
        }
        // Without a DrawingType the label is "key = ", for example "Y₁ = ".
        return (key + String.format(" %s ", mSymbol));
    }


    @Override
    public void onLowMemory() {
        // Drops the screen cache before the superclass handles low memory.
        screenCache = null;
        super.onLowMemory();
    }


    //MARK: -- Key text input --

    @Override
    public void insertKeyString(String key, Object meta) {
        boolean running = calcCore.isRunning();
        //-- While a program menu is shown, keys 1 to 7 pick a menu entry
        if (running && calcCore.isMenuOpen() && key.length() == 1) {
            int ch = key.charAt(0);
            if ('1' <= ch && ch <= '7') {
                ch -= '0';
                setCoreDisplayIndex(ch);
                return;
            }
        }
        boolean recall = recallMode;
        if (recall) {
            // recall is true here, so recallMode becomes false and the indicator is always hidden.
            // Recall covers one key only.
            recallMode = !recall;
            if (!recallMode) {
                statusBar.recallIndicator.setVisibility(View.INVISIBLE);
            } else {
                statusBar.recallIndicator.setVisibility(View.VISIBLE);
            }
            CObject.VariableObject variable = calcCore.findVariable(key);
            if (variable != null) {
                // A variable with no value inserts an empty string.
                if (variable.getValue() != null) {
                    key = variable.getValue().toExpressionString();
                } else {
                    key = "";
                }
            } else {
                String constant = calcCore.lookupConstant(key);
                // If no constant matches, the key text is inserted as typed.
                if (constant.length() > 0) {
                    key = constant;
                }
            }
        }
        // The meta string "Insert" forces insertion. Otherwise the current insertMode decides.
        boolean insert = meta == null || !(meta instanceof String) || !meta.equals("Insert") ? insertMode : true;
        mathInput.insertText(key, false, insert);
        saveHistoryState(key);
    }


    //MARK: -- Program text output --

    public void handleTextOutput(CalculationCoreBase.EvalResult result, CalculationCoreBase core) {
        CObject.EvalValue value = result.value;
        // Formats the value first if its text or math text is missing.
        if (value.text == null || value.mathText == null) {
            calcCore.formatResult(value);
        }
        CObject.ExprNode node = result.node;
        if (node != null && node.token.desc == CTokenSet.CTokenDesc.CTk_PR_Output) {
            float column = result.column;
            if (column >= 0.0F) {
                float row = result.row;
                if (row >= 0.0F) {
                    if (programTableView == null) {
                        return;
                    }
                    // Positioned output applies only to rows below 7 and columns below 1024.
                    // Anything outside that range is dropped without output.
                    if (!(row >= 7.0F) && !(column >= 1024.0F)) {
                        // Adds blank rows until the table has at least result.row records.
                        while (programTableView.table.getRecordCount() < result.row) {
                            MathTableView.MathCellRecord record = MathTableView.MathCellRecord.create(null, "",
                                    new MathExpression(""), null,
                                    GMathStringFoundation$GMathDrawingType.GMathDrawing_MathPrint, null, false);
                            applyThemeColors(record);
                            programTableView.table.addRecord(record, false);
                        }
                        // Rows count from 1 within the last 7 records. With 10 records and row 2,
                        // the index is 3 + 1 = 4. An index past the end is clamped to the last
                        // record.
                        int index = Math.max(programTableView.table.getRecordCount() - 7, 0) + (int) (result.row - 1.0F);
                        int target = index >= programTableView.table.getRecordCount() ? programTableView.table.getRecordCount() - 1 : index;
                        MathTableView.MathCellRecord record = programTableView.table.getRecord(target);
                        String padding = "";
                        // Each column becomes two spaces, so column 3 indents by 6 spaces.
                        for (int i = 0; i < result.column; i++) {
                            padding = padding + "  ";
                        }
                        String line = padding + value.text;
                        // The row is overwritten in place as a non-editable plain text line.
                        record.ID = null;
                        record.Header = "";
                        record.MathString = new MathExpression(line);
                        record.DrawInfo = null;
                        record.DrawingType = GMathStringFoundation$GMathDrawingType.GMathDrawing_MathPrint;
                        record.Result = null;
                        record.Editable = false;
                        programTableView.table.scrollToEnd(1);
                        return;
                    }
                    return;
                }
            }
        }
        // Output with no valid position is appended as a new record.
        showProgramTable();
        MathTableView.MathCellRecord record = MathTableView.MathCellRecord.create(null, "", null, null,
                GMathStringFoundation$GMathDrawingType.GMathDrawing_MathPrint, value, false);
        applyThemeColors(record);
        programTableView.table.addRecord(record, false);
        programTableView.table.scrollToEnd(1);
    }


    //MARK: -- setBitmapOnGraph --

    public void setBitmapOnGraph(Object meta, Bitmap bm) {
        try {
            if (calcCore != null && calcCore.graphing != null && bm != null) {
                String feature = "";
                Object value = commandParams.get("Command");
                if (value instanceof String)
                    feature = (String) value;

                boolean flag = feature.endsWith("Fill");
                calcCore.graphing.overlayBitmap = bm;
                calcCore.graphing.overlayFill = flag;
            }
        } catch (Exception e) {
        }
    }


    //MARK: -- COMMAND & POP Handling -- 

    public void handlePromptOutput(CalculationCoreBase.EvalResult result, CalculationCoreBase core) {
        MathTableView.MathCellRecord record;
        CTokenSet.CTokenDesc desc;

        showProgramTable();

        if (result.clearScreen)
            programTableView.table.clearAll();

        //-- Clean up, Prune Excess Records
        while (programTableView.table.getRecordCount() > 30)
            programTableView.table.removeRecord(0, false);

        CObject.ExprNode expr = result.node;
        if (expr != null && ((desc = expr.token.desc) == CTokenSet.CTokenDesc.CTk_PR_Prompt || desc == CTokenSet.CTokenDesc.CTk_PR_Input)) {

            MathExpression mathExpr = new MathExpression("");
            // Prompt and Input add an editable row with the prompt as its header and an empty
            // expression for the reply.
            record = MathTableView.MathCellRecord.create(null, result.text, mathExpr, null, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, null, true);
            applyThemeColors(record);

            programTableView.table.addRecord(record, false);
            programTableView.table.refreshAdapter();
            // Main-looper handler, and the task is created once and reused for every prompt.
            if (editorHandler == null)
                editorHandler = new Handler(Looper.getMainLooper());
            if (editorTask == null) {
                editorTask = new Runnable() {
                    @Override
                    public void run() {
                        MathTableView localTable = programTableView.table;
                        //-- Find the last editable row, -1 if there is none
                        int lastRow;
                        // Searches from the bottom, so the newest editable row gets focus.
                        for (lastRow = localTable.getRecordCount() - 1; lastRow >= 0 && !localTable.getRecord(lastRow).Editable; lastRow--) {
                        }
                        MathTableView.CellPosition k = new MathTableView.CellPosition(0, lastRow);
                        if (k.row < localTable.getRecordCount()) {
                            localTable.getListView().smoothScrollToPosition(k.row);
                            localTable.selectCell(k, true);
                        }
                    }
                };
            }
            // The 25 ms delay lets the adapter refresh before the row is selected.
            editorHandler.postDelayed(editorTask, 25L);
        } else {
            MathExpression mathExpr = new MathExpression(result.text);
            record = MathTableView.MathCellRecord.create(null, "", mathExpr, null, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, null, false);
            applyThemeColors(record);

            programTableView.table.addRecord(record, false);
            programTableView.table.scrollToEnd(1);
        }

    }


    //MARK: -- Add GEQ Property Record --

    public void addGeoPropertyRecord(String title, String item, MathTableView table, GMathStringFoundation$GMathDrawingType type, boolean flag) {
        MathExpression expr = new MathExpression(item);
        HashMap config = new HashMap();
        // The "GeoProperty" key makes updateVariablesFromTable skip this row.
        config.put("GeoProperty", title);

        MathTableView.MathCellRecord record = MathTableView.MathCellRecord.create(config, title + "=", expr, null, type, null, flag);
        // A tap width of 0 makes the header untappable.
        record.HeaderTapWidth = 0;

        // Skin 0 uses a charcoal header. Every other skin uses white.
        if (skinIndex == 0)
            record.HeaderColor = ColorPalette.charcoal;
        else
            record.HeaderColor = Color.WHITE;
        applyThemeColors(record);
        table.addRecord(record, false);
    }


    //MARK: -- Play System Clicker on Keys --

    public void playKeySound(Object obj) {

        //-- countU==0: no sound, countU==2: alternate click, otherwise system click.
        if (calcCore.countU == 0)
            return;
        int tag = 0;
        if (obj != null && obj instanceof Number)
            tag = ((Number) obj).intValue();
        // Only a null, non-Number or zero tag plays a sound.
        if (tag == 0)
            try {
                // The sound is played at full volume (1.0).
                if (calcCore.countU == 2)
                    ((AudioManager) R().getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 1.0F);
                else
                    ((AudioManager) R().getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0F);
            } catch (Exception e) {
            }
    }


    //MARK: -- onWatchVideo --

    @Override
    public void onWatchVideo(Object meta) {
        AdManager.showInterstitial(K(), meta);
    }


    @Override
    public void onKeyPressed(Object process) {

        super.onKeyPressed(process);

        if (calcCore.enabledFlag) {
            // The buffer keeps only the most recent key process.
            if (inputBuffer == null)
                inputBuffer = new ArrayList(1);
            inputBuffer.clear();
            inputBuffer.add(process);
            if (graphHandler == null)
                graphHandler = new Handler();
            if (graphTask == null) {
                graphTask = new Runnable() {
                    @Override
                    public void run() {
                        showHint(null);
                    }
                };
            }
            // Debounce: each key cancels the pending hint and restarts the 335 ms wait, so only a
            // pause after the last key shows the hint.
            graphHandler.removeCallbacks(graphTask);
            graphHandler.postDelayed(graphTask, 335L);
        }

    }

}
