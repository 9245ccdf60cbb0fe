package com.ralrotec.calculatorplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.core.ViewGeometry;
import app.locale.LocaleManager;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.DataSavingCore;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.doclist.Node;
import com.ralrotec.doclist.NodeListView;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.gmstrings.MathFont;
import com.ralrotec.graphingview.GraphingView;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditor;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.ColorPalette;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.GeoSolverView;
import com.ralrotec.uicomponent.ProgramTableView;
import com.ralrotec.uicomponent.TableEditorView;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.documentview.DocumentPage;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment that connects the calculator's editors, tables, config views and document pages to the
 * calculation core, and observes that core.
 */
public class CalculatorFragment extends InfinityCalculatorFragment implements MathEditor.Listener,
        MathEditorView.MathEditorDelegate,
        MathTableView.MathTableDelegate,
        ConfigView.ConfigViewListener,
        DocumentPage.PageClickListener,
        YVarConfigView.PropertiesListener,
        CalculationCoreBase.CalculationObserver {

    /**
     * Read by the constructor through LocaleManager.init, so it must be set before any instance is
     * created; newInstance2 does this.
     */
    public static Context appContext;

    Handler handler;
    Runnable historyRunnable;

    Handler deferredHandler;
    Runnable deferredTask;
    Runnable deferredFollowUpTask;
    Handler timerHandler;
    Runnable timerTask;
    Handler retryHandler;
    Runnable retryTask;
    Handler repeatHandler;
    Runnable repeatTask;
    Handler pendingHandler;
    Runnable pendingTask;
    Handler postHandler;
    Runnable postTask;

    public GestureDetector.SimpleOnGestureListener gestureListener = null;
    public GestureDetector gestureDetector = null;

    // View that received the last ACTION_DOWN: the input view or the history view.
    public View activeMathView = null;

    boolean toggled = false;

    public CalculatorFragment() {
        super();
        LocaleManager.init(appContext, 0);
    }

    /**
     * Even skin indexes get dark text (charcoal, #538ac3) and odd ones light text. The header
     * image differs only for skin 0, so skin 2 gets dark text on the sk1 image.
     */
    public static void applyHeaderTheme(View rootView, int skinIndex) {
        // ── Background image for the header strip ─────────────────────────
        View headerView = rootView.findViewById(R.id.HeaderView);
        if (headerView != null) {
            headerView.setBackgroundResource(skinIndex == 0
                    ? R.mipmap.data_compact
                    : R.mipmap.sk1_data_compact);
        }

        // ── Close button ───────────────────────────────────────────────────
        View btnView = rootView.findViewWithTag("HeaderViewButClose");
        // Button is a TextView subclass, so a Button passes both checks and gets the same color
        // twice.
        if (btnView instanceof Button) {
            ((Button) btnView).setTextColor(
                    skinIndex % 2 == 0 ? ColorPalette.charcoal : ColorPalette.nearWhite);
        }
        if (btnView instanceof TextView) {
            ((TextView) btnView).setTextColor(
                    skinIndex % 2 == 0 ? ColorPalette.charcoal : ColorPalette.nearWhite);
        }

        // ── Title label ────────────────────────────────────────────────────
        View titleView = rootView.findViewById(R.id.LbTitle);
        if (titleView instanceof TextView) {
            String inkColor = skinIndex % 2 == 0 ? "#538ac3" : "#DEDEDE";
            ((TextView) titleView).setTextColor(Color.parseColor(inkColor));
        }

        // ── Tab bar container ──────────────────────────────────────────────
        rootView.findViewById(R.id.tabs);
    }

    /**
     * Order matters: appContext is assigned before the constructor runs, because the constructor
     * passes it to LocaleManager.init.
     */
    public static CalculatorFragment newInstance2(int width, int height, Context context) {
        // The constructor reads appContext, so it is set first.
        appContext = context;
        CalculatorFragment f = new CalculatorFragment();
        Bundle args = new Bundle();
        args.putInt("WIDTH", width);
        args.putInt("HEIGHT", height);
        f.D1(args);
        return f;
    }

    /**
     * Rebuilds the header and color of a Y-variable row after its properties change, then does the
     * same for a second row when lastIndex is set. Stored properties are saved on every call where
     * labelText is non-null, even if no row index was in range.
     */
    @Override
    public void refreshYVarHeaders(
            com.ralrotec.uicomponent.YVarConfigView yvc,
            java.util.HashMap props)
    {
        if (yvc.labelText == null) return;

        ArrayList<Integer> palette = new ArrayList<>();
        GraphingView.RenderingView.fillPalette(palette, skinIndex % 2);

        MathTableView table = yVarView.table;
        HashMap allProps = loadGraphProperties();

        int startIdx = yvc.counter;
        String targetLabel = yvc.labelText;
        boolean refreshAlt = false;

        // The bound is re-read on each pass. Pass 0 always runs, and pass 1 runs only after
        // refreshAlt is set below, so there are at most two passes.
        for (int pass = 0; pass <= (refreshAlt ? 1 : 0); pass++) {
            // An index outside the table skips this pass silently, but the save below still
            // happens.
            if (startIdx >= 0 && startIdx < table.getRecordCount()) {

                // Update or clear the stored property for this name.
                if (props != null)
                    allProps.put(targetLabel, props);
                else
                    allProps.remove(targetLabel);

                MathTableView.MathCellRecord cell = table.getRecord(startIdx);

                // Rebuild header label (append sequence subscript if needed).
                if (calcCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxSEQ)
                    cell.Header = formatEquationLabel(targetLabel + "(\u03b7)", props);
                else
                    cell.Header = formatEquationLabel(targetLabel, props);

                // Refresh the header color from the palette or a property override.
                cell.HeaderColor = computeCellColor(yvc.getDefIndex(), props, palette);
                // Header was rebuilt just above, so the [PRO+] suffix is appended to a fresh
                // string rather than stacked on an old one.
                markProHeader(cell, targetLabel, false);
                table.refreshAdapter();

                // Also recolor the linked cell, if there is one.
                int pending = yvc.pendingIndex;
                // A negative pendingIndex means there is no linked row.
                if (pending >= 0) {
                    MathTableView.MathCellRecord pCell = table.getRecord(pending);
                    pCell.HeaderColor = computeCellColor(yvc.getDefIndex(), props, palette);
                    table.refreshAdapter();
                }
            }
            if (pass == 0) {
                // The second pass targets lastIndex and uses altText as its label when set,
                // otherwise the same label.
                startIdx = yvc.lastIndex;   // switch to lastIndex for the second pass
                if (startIdx < 0) break;
                refreshAlt = true;
                if (yvc.altText != null) targetLabel = yvc.altText;
            }
        }
        saveGraphProperties();
    }

    /**
     * Applies only while the main input view is the active input.
     */
    public void resetClipPointY() {
        if (mathInput != mainDisplay.inputView) return;

        GMathView gmv = (GMathView) mathInput;

        // Content fits when it is no taller than the view plus 1.75dp.
        float contentH = gmv.measureContentHeight();
        // Example: a 100px view at density 2 gives a threshold of 103.5px, so content up to
        // 103.5px counts as fitting and scrolls back to the top.
        float oneLineThresh = gmv.getHeight() + ViewGeometry.dpToPx(1.75f);

        if (contentH <= oneLineThresh) {
            // Reset clip to top.
            PointF clipPoint = gmv.getClipPoint();
            // Only y is reset; the horizontal clip is kept.
            clipPoint = new PointF(clipPoint.x, 0f);
            gmv.setClipPoint(clipPoint);
        }
    }

    /**
     * Pushes the focused program line into the core as an operand. It always returns true,
     * including when nothing is pushed (core not normal, flag U off, no focused view, or empty
     * text).
     */
    public boolean submitFocusedExpression(Object controller) {
        if (!calcCore.isNormal() || !calcCore.isFlagU()
                || programTableView.table.getFocusMathView() == null) {
            return true;
        }

        String expr = programTableView.table.getFocusMathView().getDocument().getSourceText();
        if (expr.length() <= 0) {
            return true;
        }

        CObject.ExpressionEditor ee = new CObject.ExpressionEditor(programTableView.table.getFocusMathView().getDocument().getSourceText());
        CalculationCoreBase.OperandSlot slot = new CalculationCoreBase.OperandSlot(ee);
        calcCore.pushInput(slot);
        return true;
    }

    @Override
    public void onCellSelected(Object mathView, int row, int column, Object cellRecord) {
        if (!(cellRecord instanceof MathTableView.MathCellRecord)) return;

        MathTableView.MathCellRecord mathCell = (MathTableView.MathCellRecord) cellRecord;
        MathTableView.CellPosition position = new MathTableView.CellPosition(row, column);
        insertCellResult(mathView, position, mathCell);
    }

    /**
     * Shows the program table panel, creating and theming it on first call, and makes it the top
     * of the program and editor stacks.
     */
    public void showProgramTable(){

        // Lazily inflate the panel and wire theme colors on first use.
        if (programTableView == null) {
            programTableView = (ProgramTableView)
                    LayoutInflater.from(R())
                            .inflate(R.layout.program_table_view, null);

            // Keep a reference on the calculator view.
            calculatorView.programView = programTableView;

            // Arrow-key navigation is disabled for the panel and its table.
            programTableView.setLeftRightUpdate(false);
            programTableView.setUpDownUpdate(false);
            programTableView.table.setLeftRightUpdate(false);
            programTableView.table.setUpDownUpdate(false);
            programTableView.table.autoScroll = true;

            // Forward menu options to the menu key handler.
            programTableView.menuListener = new ProgramTableView.MenuOptionListener() {
                @Override
                public void onOptionSelected(Object referenceView, Object option) {
                    CalculatorFragment.this.onMenuKeyClick((View) referenceView, option);
                }
            };

            if (skinIndex == 0){
                programTableView.setBackgroundColor(ColorPalette.offWhite);
                programTableView.menuView.setBackgroundColor(ColorPalette.offWhite);
                // Chained assignment: text and caret share one color.
                programTableView.table.defaultDrawInfo.color = programTableView.table.caretColor= ColorPalette.charcoal;
                programTableView.menuSeparator.setBackgroundColor(CalculatorBase.grayColor(0.1,0.55));
                programTableView.menuTitle.setTextColor(ColorPalette.charcoal);
                // Recolors only direct TextView children of the menu; nested views keep their
                // colors.
                for (int k = 0; k < programTableView.menuView.getChildCount(); ++k){
                    View innerView = programTableView.menuView.getChildAt(k);
                    if (innerView instanceof TextView){
                        ((TextView)innerView).setTextColor(ColorPalette.charcoal);
                    }
                }

            }
            else {
                programTableView.table.defaultDrawInfo.color = programTableView.table.caretColor = Color.WHITE;
            }

            // Register as the table editor delegate.
            programTableView.setDelegate(this);
        }

        // If the last stack entry is not this panel, save current state and switch.
        if (programStack.size() > 0) {
            Object top = programStack.get(programStack.size() - 1);
            if (top != programTableView) {
                // The contains check keeps the panel from being listed twice across repeated
                // calls.
                if (!programViews.contains(programTableView)) {
                    programViews.add(programTableView);
                }
                // The current top is stashed before the panel is activated.
                stashProgram();
                activateProgram(programTableView);
            }
        }

        // Same check for the editor stack.
        if (editorStack.size() > 0) {
            Object top = editorStack.get(editorStack.size() - 1);
            if (top != programTableView) {
                if (!editorViews.contains(programTableView)) {
                    editorViews.add(programTableView);
                }
                stashEditor();
                activateEditor(programTableView);
            }
        }

        // Insert the panel into the layout if not already present.
        if (programTableView != null && programTableView.getParent() == null) {
            calculatorView.contentLayout.addView(programTableView);
        }

        // Keeps only the newest 40 records by dropping from the front.
        while (programTableView.table.getRecordCount() > 40) {
            programTableView.table.removeRecord(0, false);
        }
    }

    /**
     * Rewrites cells bound to a core variable (ID map with a "VarName" entry) to that variable's
     * current display value.
     */
    public void refreshCellText(MathTableView tv) {
        boolean dirty_any = false;

        for (int i = 0; i < tv.getRecordCount(); i++) {
            MathTableView.MathCellRecord cell = tv.getRecord(i);

            Object id = cell.ID;
            if (id == null || !(id instanceof HashMap)) continue;

            HashMap map = (HashMap) id;
            String new_text_source = cell.MathString.getSourceText();

            String var_name = null;
            // A VarName that is not a String throws ClassCastException here and is treated as
            // unbound.
            try {
                var_name = (String) map.get("VarName");
            } catch (Exception e) {
                // ignore
            }

            if (var_name != null) {
                // Retrieve the latest stored value from the calculation core.
                CObject.Variable val = calcCore.getVariable(var_name);
                // If the variable or its value is missing, the cell keeps its current text.
                if (val != null && val.getValue() != null) {
                    new_text_source = val.getValue().formatDisplay();
                }

                // Fallback to the original source if no value is found.
                new_text_source = (new_text_source != null)
                        ? (new_text_source)
                        : cell.MathString.getSourceText();

                cell.MathString.setText(new_text_source);

                View assoc_view = cell.AssociationView;
                // Visible cells are updated in place. Cells without a cell view only mark the
                // table for a single adapter refresh after the loop.
                if (assoc_view instanceof MathTableView.MathTableCellView) {
                    GMathView v = (GMathView)
                            ((MathTableView.MathTableCellView) assoc_view)
                                    .findViewById(R.id.MathView);
                    if (v != null) {
                        v.setText(new_text_source);
                    }
                } else {
                    // No cell view to update directly; the table is refreshed below.
                    dirty_any = true;
                }
            }
        }

        if (dirty_any) {
            tv.refreshAdapter();
        }
    }

    @Override
    public void onChange(Object object) {
        onKeyPressed(object);
    }

    /**
     * Header color priority: the property's "Color" string, then the palette slot in "ColorID",
     * then the palette slot for yvarIndex, then blue.
     */
    public int computeCellColor(int yvarIndex, Object prop, java.util.ArrayList<Integer> palette) {
        // Work with a non-null map so subsequent .get() calls are safe.
        if (prop == null || !(prop instanceof HashMap)) {
            // A missing or non-map property is treated as an empty map.
            prop = new HashMap();
        }

        // Palette colors are dimmed on even skins and brightened on odd ones. Example: channel 200
        // becomes 190 at 0.95 and 225 at 1.1275; channel 240 gives 270.6, which is clamped to 255.
        double multp = (skinIndex % 2 == 0) ? 0.95 : 1.1275;

        // 1. Explicit color string on the property map takes top priority.
        HashMap p2 = (HashMap) prop; // safe: prop is non-null after the check above
        Object colorObj = p2.get("Color");
        if (colorObj != null && colorObj instanceof String) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            return Color.parseColor((String) colorObj);
        }

        // 2. ColorID references a palette slot; the selected slot's brightness
        //    is further scaled by the skin multiplier.
        Object idObj = p2.get("ColorID");
        if (idObj instanceof Number) {
            int slot = ((Number) idObj).intValue();
            // An out-of-range ColorID falls through to the yVar default rather than failing.
            if (slot >= 0 && slot < palette.size()) {
                int packed = palette.get(slot);
                int rr = Color.red(packed);
                int gg = Color.green(packed);
                int bb = Color.blue(packed);
                return Color.argb(255,
                        Math.min(255, (int) (rr * multp)),
                        Math.min(255, (int) (gg * multp)),
                        Math.min(255, (int) (bb * multp)));
            }
        }

        // 3. Fall back to the default color associated with this yVar slot.
        if (yvarIndex >= 0 && yvarIndex < palette.size()) {
            int packed = palette.get(yvarIndex);
            int rr = Color.red(packed);
            int gg = Color.green(packed);
            int bb = Color.blue(packed);
            return Color.argb(255,
                    Math.min(255, (int) (rr * multp)),
                    Math.min(255, (int) (gg * multp)),
                    Math.min(255, (int) (bb * multp)));
        }

        // 4. Absolute fallback: opaque blue.
        return Color.BLUE;
    }

    /**
     * Loads stat plot settings once and caches them. Every call guarantees at least six map
     * entries.
     */
    public ArrayList<HashMap> loadStatPlots()
    {
        if (statPlotProperties == null)
        {
            Object rawObj = DataSavingCore.loadObject(R(),"STATPlotProperties");
            if (rawObj != null && rawObj instanceof ArrayList)
            {
                statPlotProperties = (ArrayList<HashMap>) rawObj;
            }
        }
        if (statPlotProperties == null)
        {
            statPlotProperties = new ArrayList<>();
        }

        for(int p =0; p < 6; ++p){
            if (p < statPlotProperties.size()){
                // Each of the first six entries is replaced by a copy on every call, so maps
                // handed out by an earlier call are no longer the ones in the list. Entries past
                // the sixth are left as they are.
                HashMap internal_props_n  = new HashMap(statPlotProperties.get(p));
                statPlotProperties.set(p, internal_props_n);
            } else {
                statPlotProperties.add(new HashMap());
            }
        }
        return statPlotProperties;
    }

    @Override
    public boolean onInteractionAllowed(Object view, Object event) {
        // Only table-style inputs restrict interaction, via allowVerticalMove; every other input
        // allows it.
        Object controller = mathInput;

        if ((controller instanceof MathTableView)
            || (controller instanceof TableEditorView)) {
            return allowVerticalMove(view, event);
        }

        return true;
    }

    /**
     * Appends the "[PRO+]" label and makes the row read-only. This happens only when ads are
     * loaded and never for Y₁, Y₂ or ηMin. Each call appends the label again.
     */
    public void markProHeader(MathTableView.MathCellRecord cell, String name, boolean updateMathView) {
        if (!VersionControl.adsLoaded) return;

        // Y₁, Y₂ and ηMin are never marked.
        if (name.equals("Y\u2081") || name.equals("Y\u2082") || name.equals("\u03b7Min")) return;

        if (cell.Header == null) cell.Header = "";

        // Append the [PRO+] label to the header text and lock the cell.
        cell.Header = cell.Header + "[PRO+]";
        cell.Editable = false;

        if (updateMathView) {
            // Widen the header tap area by the width of the label.
            float textH = cell.HeaderTapWidth;
            MathTableView grid_view = yVarView.table;
            MathFont f = grid_view.defaultDrawInfo.font;
            // The label width is measured in the table's default font, so taps on the appended
            // label still hit the header.
            textH += f.measureTextWidth("[PRO+]", f.textSize);
            cell.HeaderTapWidth = textH;
        }
    }

    public void saveGraphProperties()
    {
        // Loads first so that graphProperties is populated before writing.
        loadGraphProperties();
        if (graphProperties == null) return;
        DataSavingCore.saveObject(R(), "GraphEQNProperties", graphProperties);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Inflates a table editor with white text and caret and 1dp of extra row height, and sets this
     * fragment as its delegate.
     */
    public TableEditorView createTableEditor(int layoutId) {
        TableEditorView view = (TableEditorView) LayoutInflater.from(R()).inflate(layoutId, null);

        if (view.table != null) {
            view.table.defaultDrawInfo.color = Color.WHITE;
        }
        if (view.table != null) {
            view.table.caretColor = Color.WHITE;
        }
        if (view.titleLabel != null) {
            view.titleLabel.setTextColor(Color.WHITE);
        }
        if (view.table != null) {
            view.table.extraHeight = (int) ViewGeometry.dpToPx(1.0f);
        }
        // Only the table editor and geo solver layouts get up/down navigation; only the geo solver
        // tracks selection.
        if ((layoutId == R.layout.table_editor_view) || (layoutId == R.layout.geo_solver_view)){
            view.setUpDownUpdate(true);
            if (view.table != null) {
                view.table.setUpDownUpdate(true);
            }
        }
        if (layoutId == R.layout.geo_solver_view){
            if (view.table != null) {
                view.table.trackSelection = true;
            }
        }
        view.setDelegate(this);
        return view;
    }

    /**
     * Re-checks every 150 ms until the history view is no longer busy, then saves the history
     * once.
     */
    public void pollHistoryReady() {
        // ── Lazily allocate helpers ───────────────────────────────────────
        if (handler == null) {
            handler = new Handler();
        }
        if (historyRunnable == null) {
            historyRunnable = new Runnable() {
                @Override
                public void run() {
                    CalculatorFragment.this.pollHistoryReady();
                }
            };
        }

        // Drain any pending callbacks before scheduling the next check.
        handler.removeCallbacks(historyRunnable);

        if (mainDisplay.historyView.isBusy()) {
            // View not ready — report busy and retry in 150 ms.
            setBusy(true);
            handler.postDelayed(historyRunnable, 150L);
            return;
        }

        // View is ready — clear busy flag and persist the history snapshot.
        setBusy(false);
        mainDisplay.historyView.saveHistory("History_Data", 40, true);
    }

    /**
     * Rebuilds an editor from a dictionary: an optional subtitle row, then one row per entry in
     * the dictionary's order.
     */
    public void populateEditor(MCObject.MCDictionary dict, TableEditorView editor) {
        // Clear any existing rows and remove focus before rebuilding.
        dictionaryView.table.clearAll();
        dictionaryView.table.clearFocus();

        // ── Optional subtitle row ─────────────────────────────────────────
        if (dict.SubTitle != null) {
            MathExpression subStr = new MathExpression(dict.SubTitle);
            HashMap subId = new HashMap();
            subId.put("Subtitle", dict.SubTitle);

            // The subtitle cell has no label text and no associated object.
            MathTableView.MathCellRecord row =
                    MathTableView.MathCellRecord.create(
                            subId, "", subStr, null,
                            GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic,
                            null, false);
            row.HeaderTapWidth = 0;

            applyThemeColors(row);
            editor.table.addRecord(row, false);
        }

        // ── One row per dictionary entry ──────────────────────────────────
        ArrayList<Object> orderList = dict.getOrder();
        int count = orderList.size();
        for (int k = 0; k < count; k++) {
            Object key = orderList.get(k);
            MCObject obj = (MCObject) dict.getDictionary().get(key);
            // Keys without a value are skipped, so row positions need not match order positions.
            if (obj == null) continue;

            MathExpression valStr = new MathExpression(obj.formatDisplay());

            // The ID map keeps the source object.
            HashMap entryId = new HashMap();
            entryId.put("Val", obj);

            // Header label formatted as "key = ".
            String keyLabel = String.format("%s = ", key);
            MathTableView.MathCellRecord row =
                    MathTableView.MathCellRecord.create(
                            entryId, keyLabel, valStr, null,
                            GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint,
                            null, true);
            row.HeaderTapWidth = 0;

            applyThemeColors(row);
            editor.table.addRecord(row, false);
        }

        // Update the title bar above the editor grid.
        if (editor.titleLabel != null) {
            // A null title clears any title left over from a previous fill.
            if (dict.Title == null)
                editor.titleLabel.setText("");
            else
                editor.titleLabel.setText(localize(dict.Title));
        }

        // Rebuild the adapter to show the newly added rows.
        dictionaryView.table.refreshAdapter();
    }

    /**
     * Persists app-level settings under "AppPreData". apply() writes asynchronously, and any
     * exception is swallowed.
     */
    public void savePreferences()
    {
        try
        {
            SharedPreferences prefs = (R().getSharedPreferences("AppPreData", Context.MODE_PRIVATE));
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("MainAppLanguage", calcCore.appLanguage);
            edit.putInt("Skin", calcCore.skin);
            edit.putInt("TopOffset", calcCore.topOffset);
            edit.putInt("BotOffset", calcCore.bottomOffset);
            edit.putInt("ForceFullScreen", calcCore.forceFullScreen);
            edit.apply();
        }catch(Exception ex){
            // Saving preferences is best-effort.
        }
    }

    /**
     * Shows the document page for an adapter, with one cached page per adapter, inside container.
     */
    public void attachDocumentPage(Object docAdapter, Node source, View container) {

        // Initialize the cache on first use.
        if (documentPageCache == null) {
            documentPageCache = new HashMap<Object, DocumentPage>();
        }

        // Retrieve the cached page for this adapter, if any.
        Object rawCached = documentPageCache.get(docAdapter);
        documentPage = (DocumentPage) rawCached;

        // Inflate a new DocumentPage on a cache miss.
        if (documentPage == null) {
            LayoutInflater inflater = LayoutInflater.from(R());
            // The Infinity core uses its own page layout.
            if (VersionControl.defaultCoreType == VersionControl.CoreType.CoreInfinity) {
                documentPage = (DocumentPage) inflater
                        .inflate(R.layout.document_page_inf, null);
            } else {
                documentPage = (DocumentPage) inflater
                        .inflate(R.layout.document_page, null);
            }

            // Wire localization lazily on first creation.
            if (DocumentPage.translator == null) {
                DocumentPage.translator = new DocumentPage.Translator() {
                    @Override
                    public String translate(String input) {
                        return LocaleManager.translate(input);
                    }
                };
            }

            // Cache the new view for future reuse.
            documentPageCache.put(docAdapter, documentPage);
        }

        // Detach the page from its previous parent if it has moved.
        if (documentPage.getParent() != null
                && documentPage.getParent() != container) {
            try {
                View parentView = (View) documentPage.getParent();
                ViewGroup parentGroup = (ViewGroup) parentView;
                parentGroup.removeView(documentPage);
            } catch (Exception ignored) {
                // Parent removal is best-effort.
            }
        }

        // Attach the page to the container when it is a ConstraintLayout.
        if (container instanceof ConstraintLayout) {
            ConstraintLayout cl = (ConstraintLayout) container;
            if (documentPage.getParent() != container) {

                // Add the page view to the layout tree.
                cl.addView(documentPage);

                // Apply full-bleed constraints against the parent edges.
                ConstraintLayout.LayoutParams lp =
                        new ConstraintLayout.LayoutParams(-1, -1);
                lp.leftToLeft     = cl.getId();
                lp.rightToRight   = cl.getId();
                lp.topToTop       = cl.getId();
                lp.bottomToBottom = cl.getId();
                documentPage.setLayoutParams(lp);
            }

            // Populate the page only when the source node carries a HashMap.
            if (source == null || source.getHashMap() == null) return;
            try {
                String title = source.getMainTitle();

                // Check whether the node carries a bucket cache key.
                String bucketKey = (String) source.getHashMap().get("Bucket");

                // With a bucket key the content is loaded from the catalog instead.
                HashMap pageData = bucketKey != null
                        ? CalculatorBase.catalogCache.loadCatalogEntry(bucketKey, title, R())
                        : source.getHashMap();

                // Apply skin and bind the loaded content to the page view.
                documentPage.setSkinID(skinIndex);
                documentPage.setPageContent(pageData);

                // The click listener and adapter are set only after the content binds
                // successfully.
                documentPage.pageClickListener = this;
                if (docAdapter instanceof NodeListView) {
                    documentPage.docAdapter = (NodeListView) docAdapter;
                }
            } catch (Exception ignored) {
                // Content population failure is silent; the page shows its default state.
            }
        }
    }

    public void saveStatPlots()
    {
        // Loads first so at least six entries exist before writing.
        loadStatPlots();
        if (statPlotProperties == null) return;
        DataSavingCore.saveObject(R(), "STATPlotProperties", statPlotProperties);
    }

    /**
     * Writes the dictionary's values, in order, into successive geo solver rows. It stops at the
     * first value with no matching row.
     */
    public void fillGeoSolverValues(MCObject.MCDictionary dict, GeoSolverView solver) {
        MCObject obj;
        int colIndex = -1;

        for (Object key : dict.getOrder()) {
            obj = (MCObject) dict.getDictionary().get(key);

            if (obj == null) continue;
            if (!(obj instanceof MCObject)) continue;

            // The index counts only non-null values, so skipped keys do not leave gaps in the
            // rows.
            colIndex = colIndex + 1;
            if ((colIndex >= 0) && (solver.table.getRecordCount() > colIndex)) {
                MathTableView.MathCellRecord record = geoSolverView.table.getRecord(colIndex);
                View assoc_view = record.AssociationView;
                if (assoc_view instanceof MathTableView.MathTableCellView) {
                    GMathView v = (GMathView) ((MathTableView.MathTableCellView) assoc_view).findViewById(R.id.MathView);
                    // When the row's math view exists, only the view is updated and the record
                    // text is left unchanged.
                    if (v != null) {
                        v.setText(obj.formatDisplay());
                        continue;
                    }
                    record.MathString.setText(obj.formatDisplay());
                } else {
                    record.MathString.setText(obj.formatDisplay());
                }
            } else {
                return;
            }
        }
    }

    /**
     * Handles touch on the main display. Touch is never consumed, because it always returns false.
     */
    public boolean handleTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Point eventPos = new Point((int) event.getX(), (int) event.getY());
            eventPos = ViewGeometry.offsetPoint(eventPos, mainDisplay, mainDisplay.inputView);
            // The point is converted into input-view coordinates, so a negative y means the touch
            // began above the input, over history.
            if (eventPos.y < 0)
                activeMathView = mainDisplay.historyView;
            else
                activeMathView = mainDisplay.inputView;
        }

        // Created lazily. ACTION_DOWN must reach the detector before onScroll can fire, and
        // activeMathView is set before the detector sees the event.
        if (gestureListener == null) {
            gestureListener = new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
                {
                    if (mainDisplay.historyView.getRecordCount() <= 0) return false;
                    // distanceY is the previous minus the current position, so a negative value is
                    // a downward drag.
                    if (distanceY < 0){
                        if (activeMathView == mainDisplay.inputView){
                            // From the input view, history scrolls only while the input is
                            // scrolled to its top (clip y at most 1px).
                            if (mainDisplay.inputView.getClipPoint().y <= 1){
                                scrollHistory(mainDisplay.historyView, Math.abs(distanceY));
                            }
                        }
                        else{
                            scrollHistory(mainDisplay.historyView, Math.abs(distanceY));
                        }
                    }

                    return false;
                }

            };
        }

        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(R(),gestureListener);
        }
        gestureDetector.onTouchEvent(event);
        return false;
    }
}
