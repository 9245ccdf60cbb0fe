package com.ralrotec.calculatorplus;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ViewGeometry;
import app.locale.LocaleManager;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.gmstrings.RenderConfig;
import com.ralrotec.graphingview.GraphingView;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditor;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.ColorPalette;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.MainDisplay;
import com.ralrotec.uicomponent.TableEditorView;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.YVarView;
import com.ralrotec.uicomponent.documentview.DocumentPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CalculatorFragment extends InfinityCalculatorFragment implements
        MathEditor.Listener,
        MathEditorView.MathEditorDelegate,
        MathTableView.MathTableDelegate,
        ConfigView.ConfigViewListener,
        DocumentPage.PageClickListener,
        YVarConfigView.PropertiesListener,
        CalculationCoreBase.CalculationObserver {

    /**
     * Rebuilds the function list for the current graphing mode and brings it to the front of the
     * content frame. Returns early when the view is already showing and attached, so a second call
     * does not wipe the rows being edited.
     */
    public void showYVarView() {
        if (yVarView != null &&
                yVarView.getAlpha() > 0.2d &&
                yVarView.getVisibility() == View.VISIBLE &&
                yVarView.getParent() != null)
            return;
        // The view is created and themed only once. Later calls reuse it and only refill its rows.
        if (yVarView == null) {
            yVarView = (YVarView) createTableEditor(R.layout.yvar_view);
            yVarView.setUpDownUpdate(true);
            calculatorView.yVarView = yVarView;
            if (skinIndex == 0) {
                applyTableEditorTheme(yVarView);
                yVarView.table.defaultDrawInfo.color = yVarView.table.caretColor = ColorPalette.charcoal;
                yVarView.setBackgroundColor(ColorPalette.offWhite);
            } else {
                // white text and caret on dark skins
                RenderConfig renderConfig = yVarView.table.defaultDrawInfo;
                yVarView.table.caretColor = -1;
                renderConfig.color = -1;
            }
            yVarView.setDelegate(this);
        }
        yVarView.setVisibility(View.VISIBLE);
        // Records which mode the rows were built for. onClosed compares this with the core's mode
        // to decide whether the list must be rebuilt.
        yVarView.spare = calcCore.fxMode.ordinal();
        // Every call starts from an empty table, so the rows below are the whole content.
        yVarView.table.clearAll();
        yVarView.table.clearFocus();
        GMathStringFoundation.GMathDrawingType gMathDrawingType = GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint;
        if (calcCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpCLASSIC) {
            gMathDrawingType = GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic;
        }
        yVarView.setDisplayMode(gMathDrawingType);
        // Saved per-function properties, keyed by the same name that goes into "FxName" for each
        // row.
        HashMap loadGraphProperties = loadGraphProperties();
        ArrayList<Integer> arrayList = new ArrayList<>(20);
        // Palette choice depends only on skin parity. Skins 0, 2, ... share one palette.
        GraphingView.RenderingView.fillPalette(arrayList, skinIndex % 2);
        switch (calcCore.fxMode) {
            // Parametric rows come in X/Y pairs, 12 rows in all. Row 2k is X and row 2k+1 is Y of
            // pair k+1 (row 0 is X₁ᴛ, row 1 is Y₁ᴛ). openYVarConfig relies on this even/odd
            // pairing.
            case CoreFxPAR:
                for (int i3 = 1; i3 <= 6; i3++) {
                    // Adding the index to 8320 gives a subscript digit, so i3 = 1 gives "X₁ᴛ".
                    String format4 = String.format("X%c\u1D1B", Character.valueOf((char) ((i3 % 10) + 8320)));
                    CObject.ParseResult object3 = calcCore.getObject(format4);
                    Object obj3 = loadGraphProperties.get(format4);
                    String formatEquationLabel3 = formatEquationLabel(format4, obj3);
                    CObject.ExpressionEditor expressionEditor3;
                    // A missing object, editor or source text all give an empty expression instead
                    // of failing.
                    String str3 = (object3 == null || (expressionEditor3 = object3.editor) == null || expressionEditor3.getSourceText() == null) ? "" : object3.editor.getSourceText();
                    MathExpression mathExpression5 = new MathExpression(str3);
                    HashMap hashMap5 = new HashMap();
                    hashMap5.put("FxName", format4);
                    MathTableView.MathCellRecord create5 = MathTableView.MathCellRecord.create(hashMap5, formatEquationLabel3, mathExpression5, null, gMathDrawingType, null, true);
                    applyThemeColors(create5);
                    // The tap width covers the name plus trailing spaces, so taps just right of
                    // the label still count as header taps.
                    create5.HeaderTapWidth = yVarView.table.defaultDrawInfo.font.measureTextWidth(format4 + "  ", yVarView.table.defaultDrawInfo.font.textSize);
                    create5.HeaderColor = computeCellColor(i3, obj3, arrayList);
                    markProHeader(create5, format4, true);
                    yVarView.table.addRecord(create5, false);
                    String format5 = String.format("Y%c\u1D1B", Character.valueOf((char) ((i3 % 10) + 8320)));
                    CObject.ParseResult object4 = calcCore.getObject(format5);
                    Object obj4 = loadGraphProperties.get(format5);
                    String formatEquationLabel4 = formatEquationLabel(format5, obj4);
                    CObject.ExpressionEditor expressionEditor4;
                    String str4 = (object4 == null || (expressionEditor4 = object4.editor) == null || expressionEditor4.getSourceText() == null) ? "" : object4.editor.getSourceText();
                    MathExpression mathExpression6 = new MathExpression(str4);
                    HashMap hashMap6 = new HashMap();
                    hashMap6.put("FxName", format5);
                    MathTableView.MathCellRecord create6 = MathTableView.MathCellRecord.create(hashMap6, formatEquationLabel4, mathExpression6, null, gMathDrawingType, null, true);
                    applyThemeColors(create6);
                    create6.HeaderTapWidth = yVarView.table.defaultDrawInfo.font.measureTextWidth(format5 + "   ", yVarView.table.defaultDrawInfo.font.textSize);
                    create6.HeaderColor = computeCellColor(i3, obj4, arrayList);
                    markProHeader(create6, format5, true);
                    yVarView.table.addRecord(create6, false);
                }
                break;
            // Sequence layout: row 0 is ηMin, then for u, v and w a function row (odd rows 1, 3,
            // 5) followed by its initial-value row (even rows 2, 4, 6). openYVarConfig pairs rows
            // by this parity.
            case CoreFxSEQ:
                CObject.VariableObject key2 = calcCore.getVariable("ηMin");
                // With no stored ηMin the field shows "1". A missing initial value further down
                // shows "0".
                String formatDisplay2 = key2 != null ? key2.getValue().formatDisplay() : "1";
                MathExpression mathExpression4 = new MathExpression(formatDisplay2 != null ? formatDisplay2 : "");
                HashMap hashMap4 = new HashMap();
                hashMap4.put("VarName", "ηMin");
                MathTableView.MathCellRecord create4 = MathTableView.MathCellRecord.create(hashMap4, "ηMin=", mathExpression4, null, gMathDrawingType, null, true);
                // A zero tap width means the header takes no taps on this value-only row.
                create4.HeaderTapWidth = 0.0f;
                applyThemeColors(create4);
                yVarView.table.addRecord(create4, false);
                for (int i2 = 0; i2 < 3; i2++) {
                    // Gives "u", "v" and "w" for i2 = 0, 1, 2.
                    String format2 = String.format("%c", Character.valueOf((char) ((i2 % 10) + 'u')));
                    CObject.ParseResult object2 = calcCore.getObject(format2);
                    Object obj2 = loadGraphProperties.get(format2);
                    String formatEquationLabel2 = formatEquationLabel(format2 + "(η)", obj2);
                    CObject.ExpressionEditor expressionEditor2;
                    String str2 = (object2 == null || (expressionEditor2 = object2.editor) == null || expressionEditor2.getSourceText() == null) ? "" : object2.editor.getSourceText();
                    MathExpression mathExpression2 = new MathExpression(str2);
                    HashMap hashMap2 = new HashMap();
                    hashMap2.put("FxName", format2);
                    MathTableView.MathCellRecord create2 = MathTableView.MathCellRecord.create(hashMap2, formatEquationLabel2, mathExpression2, null, gMathDrawingType, null, true);
                    applyThemeColors(create2);
                    create2.HeaderTapWidth = yVarView.table.defaultDrawInfo.font.measureTextWidth(format2 + "   ", yVarView.table.defaultDrawInfo.font.textSize);
                    // Index is shifted by one so u takes the same palette slot as the first
                    // function in other modes.
                    create2.HeaderColor = computeCellColor(i2 + 1, obj2, arrayList);
                    markProHeader(create2, format2, true);
                    yVarView.table.addRecord(create2, false);
                    String format3 = String.format("%s\u200a(ηMin)", format2);
                    CObject.VariableObject key = calcCore.getVariable(format3);
                    String formatDisplay = key != null ? key.getValue().formatDisplay() : "0";
                    MathExpression mathExpression3 = new MathExpression(formatDisplay != null ? formatDisplay : "");
                    HashMap hashMap3 = new HashMap();
                    // The initial-value row carries the owning function's name, so both rows of a
                    // pair resolve to the same properties.
                    hashMap3.put("FxName", format2);
                    hashMap3.put("VarName", format3);
                    MathTableView.MathCellRecord create3 = MathTableView.MathCellRecord.create(hashMap3, format3 + "=", mathExpression3, null, gMathDrawingType, null, true);
                    applyThemeColors(create3);
                    create3.HeaderTapWidth = 0.0f;
                    // Uses the same color as its function row, so the two rows read as one entry.
                    create3.HeaderColor = computeCellColor(i2 + 1, obj2, arrayList);
                    markProHeader(create3, format2, true);
                    yVarView.table.addRecord(create3, false);
                }
                break;
            default:
                // Polar mode shows r₁ to r₆. Other modes show ten Y rows.
                int i4 = (calcCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxPOL) ? 6 : 10;
                for (int i5 = 1; i5 <= i4; i5++) {
                    // The index is taken mod 10, so the tenth row is labelled Y₀, not Y₁₀.
                    String format6 = this.calcCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxPOL ? String.format("r%c", Character.valueOf((char) (((i5 % 10) % 10) + 8320))) : String.format("Y%c", Character.valueOf((char) ((i5 % 10) + 8320)));
                    CObject.ParseResult object5 = this.calcCore.getObject(format6);
                    Object obj5 = loadGraphProperties.get(format6);
                    String formatEquationLabel5 = formatEquationLabel(format6, obj5);
                    CObject.ExpressionEditor expressionEditor5;
                    String str5 = (object5 == null || (expressionEditor5 = object5.editor) == null || expressionEditor5.getSourceText() == null) ? "" : object5.editor.getSourceText();
                    MathExpression mathExpression7 = new MathExpression(str5);
                    HashMap hashMap7 = new HashMap();
                    hashMap7.put("FxName", format6);
                    MathTableView.MathCellRecord create7 = MathTableView.MathCellRecord.create(hashMap7, formatEquationLabel5, mathExpression7, null, gMathDrawingType, null, true);
                    applyThemeColors(create7);
                    create7.HeaderTapWidth = this.yVarView.table.defaultDrawInfo.font.measureTextWidth(format6 + "   ", this.yVarView.table.defaultDrawInfo.font.textSize);
                    create7.HeaderColor = computeCellColor(i5, obj5, arrayList);
                    markProHeader(create7, format6, true);
                    this.yVarView.table.addRecord(create7, false);
                }
                break;
        }
        this.yVarView.table.refreshAdapter();
        dismissOverlays();
        dismissPopupMenus();
        setActiveEditor(this.yVarView.table);
        setActivePanel(this.yVarView);
        ViewGroup viewGroup = this.yVarView;
        if (viewGroup != null) {
            // A view that still has another parent cannot be added (Android throws
            // IllegalStateException), so it is detached first. When it is already in the frame it
            // is only raised.
            if (viewGroup.getParent() != this.calculatorView.contentFrame) {
                ViewGeometry.removeFromParent(this.yVarView);
                this.calculatorView.contentFrame.addView(this.yVarView);
            } else {
                this.calculatorView.contentFrame.bringChildToFront(this.yVarView);
            }
        }
        // These run on a later message-loop pass, after the add above, so the table has been
        // attached before it is refreshed and its first cell is selected.
        if (VersionControl.adsLoaded) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    yVarView.table.refreshAdapter();
                }
            }, 30L);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectOriginCell(yVarView.table);
            }
        }, 50L);
    }

    /**
     * Applies settings changed in the config panel. It may rebuild open panels, warn that a
     * restart is needed, or trigger a language or appearance reload.
     */
    @Override
    public void onClosed(ConfigView configView) {
        int i;
        if (!this.calcCore.enabledFlag) {
            TextView statusView = this.statusView;
            if (statusView != null) {
                statusView.setVisibility(View.GONE);
            }
        }
        // When the expression mode no longer matches the input view, the view is switched and
        // emptied. Text entered in the other format is dropped, not converted.
        if ((this.calcCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpMATHPRINT && this.mainDisplay.inputView.getDisplayMode() != GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint) || (this.calcCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpCLASSIC && this.mainDisplay.inputView.getDisplayMode() != GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic)) {
            if (this.calcCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpMATHPRINT) {
                this.mainDisplay.inputView.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint);
            } else {
                this.mainDisplay.inputView.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic);
            }
            this.mainDisplay.inputView.setText("");
            this.mainDisplay.inputView.setSelection2(0, 0);
            this.mainDisplay.inputView.scheduleCaretBlink();
            this.mainDisplay.inputView.setCaretVisible(true);
        }
        ViewGroup viewGroup = this.yVarView;
        // The function list is rebuilt only if it is showing and its fx mode or display mode went
        // stale.
        if (viewGroup != null && viewGroup.getAlpha() > 0.2d && this.yVarView.getVisibility() == 0 && this.yVarView.getParent() != null && (this.yVarView.spare != this.calcCore.fxMode.ordinal() || (this.calcCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpMATHPRINT && this.yVarView.getDisplayMode() != GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint) || (this.calcCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpCLASSIC && this.yVarView.getDisplayMode() != GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic))) {
            dismissOverlays();
            dismissPopupMenus();
            // Setting INVISIBLE first makes showYVarView skip its "already showing" early return,
            // so it rebuilds the rows.
            this.yVarView.setVisibility(View.INVISIBLE);
            showYVarView();
        }
        ViewGroup viewGroup2 = this.tableEditorC;
        if (viewGroup2 != null && viewGroup2.getVisibility() == 0 && this.tableEditorC.getParent() != null) {
            openWindowEditor();
        }
        ViewGroup viewGroup3 = this.mainTableView;
        if (viewGroup3 != null && viewGroup3.getVisibility() == 0 && this.mainTableView.getParent() != null && this.mainTableView.focusContainer != this.calcCore.fxMode.ordinal()) {
            showGraphView();
        }
        // A nonzero value means the skin was changed in the panel.
        int i3 = this.calcCore.countS == skinIndex ? 0 : 1;
        if (this.calcCore.displayDigits != this.pageState && R() != null) {
            try {
                Toast.makeText(R(), "Please Restart the App!", Toast.LENGTH_SHORT).show();
            } catch (Exception unused) {
            }
        }
        // A language change always forces the appearance reload below, even when the skin did not
        // change.
        if (this.calcCore.languageIndex != LocaleManager.getLanguageIndex()) {
            LocaleManager.setLanguage(this.calcCore.languageIndex);
            savePreferences();
            if (this.menuCallbacks != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menuCallbacks.onLanguageChanged(null);
                    }
                }, 100L);
            }
            i = 1;
        } else {
            i = i3;
        }
        // A reload detaches the config panel and releases the editors. The 100 ms delayed
        // callbacks run on the main looper after this method returns.
        if (i != 0) {
            ViewGeometry.removeFromParent(this.configView);
            releaseEditors();
            if (this.menuCallbacks != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menuCallbacks.onAppearanceChanged(null);
                    }
                }, 100L);
            }
        }
        // Without a reload, only the angle label needs refreshing.
        if (i == 0) {
            updateAngleLabel();
        }
    }

    /**
     * Returns up to num clones of mCObject. A clone that throws CloneNotSupportedException is
     * logged and skipped, so the list may be shorter. A num of 0 gives an empty list, and a null
     * num throws.
     */
    public ArrayList cloneObjects(MCObject mCObject, Integer num) {
        ArrayList arrayList = new ArrayList(num.intValue());
        for (int i = 0; i < num.intValue(); i++) {
            try {
                arrayList.add(mCObject.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    public void selectFirstRowSecondCell(MathTableView mathTableView) {
        mathTableView.selectCell(new MathTableView.CellPosition(0, 1), true);
    }

    @Override
    public void onConfigChanged(Object obj) {
        applyLayoutMargins();
    }

    /**
     * Opens the property editor for a row of the function list. Calls from any other table are
     * ignored.
     */
    public void openYVarConfig(MathTableView mathTableView, MathTableView.CellPosition cellPosition, MathTableView.MathCellRecord mathCellRecord) {
        MathTableView.MathCellRecord record;
        TableEditorView tableEditorView = this.yVarView;
        if (tableEditorView != null && mathTableView == tableEditorView.table) {
            YVarConfigView yVarConfigView = (YVarConfigView) LayoutInflater.from(R()).inflate(R.layout.yvar_config_view, null);
            this.yVarConfigRef = new WeakReference<>(yVarConfigView);
            this.yVarView.configViewRef = new WeakReference<>(yVarConfigView);
            yVarConfigView.setSkinID(skinIndex);
            // A record that is not the one at the tapped row is ignored in favour of the table's
            // own record.
            if (mathCellRecord == null || mathCellRecord != mathTableView.getRecord(cellPosition.row)) {
                record = mathTableView.getRecord(cellPosition.row);
            } else {
                record = mathCellRecord;
            }
            yVarConfigView.listener = this;
            Object obj = record.ID;
            String str = null;
            // The ηMin row stores only "VarName", so its name stays null here.
            if (obj instanceof HashMap) {
                str = (String) ((HashMap) obj).get("FxName");
            }
            yVarConfigView.labelText = str;
            TextView textView = yVarConfigView.headerLabel;
            if (textView != null) {
                textView.setText(str);
            }
            // With ads loaded, only Y₁ and rows without a function name reach the editor. Others
            // show the upgrade message and return before the view is added.
            if (VersionControl.adsLoaded && str != null && !str.equals("Y₁") && !str.equals("ηMin")) {
                showUpgradeMessage("UPGRADE", CalculationCoreBase.errorMessage(CUtility.ErrorCondition.TI_ERROR_VERSION));
                return;
            }
            switch (calcCore.fxMode) {
                case CoreFxPAR: {
                    int i = cellPosition.row;
                    yVarConfigView.counter = i;
                    // Even rows are X and odd rows Y, so the partner is the row after or before.
                    // Row 5 (Y₃ᴛ) pairs with row 4 and gets definition index 3.
                    if (i % 2 == 0) {
                        yVarConfigView.lastIndex = i + 1;
                    } else {
                        yVarConfigView.lastIndex = i - 1;
                    }
                    yVarConfigView.altText = (String) ((HashMap) mathTableView.getRecord(yVarConfigView.lastIndex).ID).get("FxName");
                    yVarConfigView.setFxType("GPar");
                    yVarConfigView.setDefIndex((cellPosition.row / 2) + 1);
                    break;
                }
                case CoreFxSEQ: {
                    int i2 = cellPosition.row;
                    yVarConfigView.counter = i2;
                    // Odd rows are functions and even rows are their initial values. Row 2 points
                    // back to row 1, row 3 forward to row 4. Both rows of a pair map to the same
                    // definition index, e.g. rows 3 and 4 give 2.
                    if (i2 % 2 == 0) {
                        yVarConfigView.pendingIndex = i2 - 1;
                    } else {
                        yVarConfigView.pendingIndex = i2 + 1;
                    }
                    yVarConfigView.setFxType("GSeq");
                    yVarConfigView.setDefIndex(((cellPosition.row - 1) / 2) + 1);
                    break;
                }
                case CoreFxPOL:
                    yVarConfigView.counter = cellPosition.row;
                    yVarConfigView.setDefIndex(cellPosition.row + 1);
                    yVarConfigView.setFxType("GPol");
                    break;
                default:
                    yVarConfigView.counter = cellPosition.row;
                    yVarConfigView.setDefIndex(cellPosition.row + 1);
                    yVarConfigView.setFxType("GFunc");
                    break;
            }
            Object obj2 = loadGraphProperties().get(yVarConfigView.labelText);
            HashMap hashMap;
            if (obj2 instanceof HashMap) {
                // The editor gets a shallow copy, so edits made in it do not change the loaded
                // properties map.
                hashMap = new HashMap((HashMap) obj2);
            } else {
                hashMap = new HashMap();
            }
            yVarConfigView.setProperties(hashMap);
            ArrayList<Integer> arrayList = new ArrayList<>(20);
            // Uses the same parity-based palette as the row headers, so the choices match the
            // colors already shown.
            GraphingView.RenderingView.fillPalette(arrayList, skinIndex % 2);
            yVarConfigView.setStdColors(arrayList);
            this.yVarView.addView(yVarConfigView);
            this.yVarView.fillParentLayout();
            yVarConfigView.setClickable(true);
        }
    }

    /**
     * Inserts a history cell's result at the input caret. Only calls from the main history view
     * are acted on.
     */
    public void insertCellResult(Object obj, MathTableView.CellPosition cellPosition, MathTableView.MathCellRecord mathCellRecord) {
        MainDisplay mainDisplay = this.mainDisplay;
        if (obj != mainDisplay.historyView) {
            return;
        }
        GMathStringFoundation.GMathDrawingType displayMode = mainDisplay.inputView.getDisplayMode();
        GMathStringFoundation.GMathDrawingType gMathDrawingType2 = GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic;
        String str = "";
        boolean z;
        resolve:
        {
            CObject result;
            // Classic input with a valued result inserts the classic text. Otherwise a number
            // result goes through the segment lookup below.
            if (displayMode != gMathDrawingType2 || (result = mathCellRecord.Result) == null || result.getValue() == null) {
                CObject result1 = mathCellRecord.Result;
                extract:
                {
                    if (result1 != null && MCObject.isNumberObject(result1.getValue())) {
                        // If the cell view is not on screen, the string is still empty and nothing
                        // is inserted.
                        View findCellView = ((MathTableView) obj).findCellView(cellPosition.section, cellPosition.row);
                        if (!(findCellView instanceof MathTableView.MathTableCellView)) {
                            z = true;
                            break resolve;
                        }
                        int selectionIndex = ((GMathView) ((MathTableView.MathTableCellView) findCellView).findViewById(R.id.MathView)).getSelectionIndex();
                        // find the entry of the result list that holds the selection
                        int i = 0;
                        int intValue;
                        int intValue2;
                        do {
                            // A selection outside every entry leaves the string empty, so nothing
                            // is inserted.
                            if (i >= mathCellRecord.Result.items.size() - 1) {
                                str = "";
                                break extract;
                            }
                            intValue = (Integer) mathCellRecord.Result.items.get(i);
                            i++;
                            intValue2 = (Integer) mathCellRecord.Result.items.get(i);
                        } while (intValue > selectionIndex || selectionIndex >= intValue2);
                        str = mathCellRecord.Result.message.substring(intValue, intValue2);
                        // A ", " ending fails the first test because it ends in a space, so it
                        // falls through to the second.
                        if (str.endsWith(",")) {
                            str = str.substring(0, str.length() - 1);
                        } else if (str.endsWith(", ")) {
                            str = str.substring(0, str.length() - 2);
                        }
                        int indexOf = str.indexOf(" = ");
                        // Entries without " = " are inserted whole, and the space removal below is
                        // skipped.
                        if (indexOf < 0) {
                            z = true;
                            break resolve;
                        }
                        str = str.substring(indexOf + 3);
                    } else {
                        CObject.ErrorValue errorValue = mathCellRecord.Result;
                        if (errorValue == null || (str = errorValue.message) == null) {
                            str = "";
                        }
                        // An error or non-number result with no message falls back to the cell's
                        // own expression text.
                        if (str == null || str.length() <= 0) {
                            str = mathCellRecord.MathString.getText();
                        }
                    }
                }
                RenderConfig drawInfo = mathCellRecord.DrawInfo;
                // Classic text is inserted when either the record or its draw info is classic.
                z = mathCellRecord.DrawingType != gMathDrawingType2 && (drawInfo == null || drawInfo.drawingType != gMathDrawingType2);
                if (mathCellRecord.Result != null) {
                    str = str.replace(" ", "");
                }
            } else {
                CObject.ErrorValue errorValue = mathCellRecord.Result;
                str = errorValue.classicText;
                if (str == null) {
                    str = errorValue.getValue().formatDisplay();
                }
                z = true;
            }
        }
        if (str != null && str.length() > 0) {
            int selectionIndex2 = this.mathInput.getSelectionIndex();
            this.mathInput.insertText(str, z, true);
            // Leaves the caret just after the inserted text, with no selection.
            this.mathInput.setSelection2(selectionIndex2 + str.length(), 0);
            saveHistoryState(str);
        }
    }

    public void setCoreDisplayIndex(int i) {
        // The index reaches the core as the count of an operand slot.
        CalculationCoreBase.OperandSlot operandSlot = new CalculationCoreBase.OperandSlot();
        operandSlot.count = i;
        this.calcCore.setOperand(operandSlot);
    }

    /**
     * Selects the first cell of the first row. showYVarView calls this after a delay.
     */
    public void selectOriginCell(MathTableView mathTableView) {
        mathTableView.selectCell(new MathTableView.CellPosition(0, 0), true);
    }
}
