package com.ralrotec.calculatorplus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.MutableInt;
import android.util.SizeF;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AdManager;
import app.core.ViewGeometry;
import app.locale.LocaleManager;
import app.rating.prompt.RatingPrompt;
import com.calbelix.keyboard.listener.KeyboardCallback;
import com.calbelix.view.ButtonExView;
import com.calbelix.view.CompactKeyboardView;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CTokenSet;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.CalculationEvaluator;
import com.ralrotec.calculationcore.DataSavingCore;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CalcResult;
import com.ralrotec.cfoundation.MainThreadRunner;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.doclist.Node;
import com.ralrotec.doclist.NodeListView;
import com.ralrotec.doclist.PlistLoader;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.gmstrings.MathFont;
import com.ralrotec.gmstrings.RenderConfig;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.graphingview.GraphingCALCView;
import com.ralrotec.graphingview.GraphingView;
import com.ralrotec.graphingview.MainTableView;
import com.ralrotec.graphingview.RegressionView;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.gridview.MathGridView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathcore.MCGeoFunction;
import com.ralrotec.mathcore.NumericSolver;
import com.ralrotec.mathcore.CoreOwner;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditor;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.ColorPalette;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.DictionaryDisplayView;
import com.ralrotec.uicomponent.GeoSolverView;
import com.ralrotec.uicomponent.MainDisplay;
import com.ralrotec.uicomponent.ProgramEditorView;
import com.ralrotec.uicomponent.ProgramTableView;
import com.ralrotec.uicomponent.TableEditorView;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.YVarView;
import com.ralrotec.uicomponent.alphapad.AlphaPadFragment;
import com.ralrotec.uicomponent.cviews.CSubtitleBoxView;
import com.ralrotec.uicomponent.documentview.DefaultPageAdapter;
import com.ralrotec.uicomponent.documentview.DocumentPage;
import com.ralrotec.uicomponent.statplot.STATPlotView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import lib.keypad.core.items.TemplateItem;
import lib.keypad.core.pads.PadActions;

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
    Runnable clipResetRunnable;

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

    // Set after a calculation in every mode but the equation-solver ones.
    boolean refreshPending;
    // Dropped on low memory.
    Object screenCache;
    Object cachedResult;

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
        f.setArguments(args);
        return f;
    }

    /**
     * Rebuilds the header and color of a Y-variable row after its properties change, then does the
     * same for a second row when lastIndex is set. Stored properties are saved on every call where
     * labelText is non-null, even if no row index was in range.
     */
    @Override
    public void onPropertiesChanged(
            com.ralrotec.uicomponent.YVarConfigView yvc,
            java.util.HashMap props)
    {
        if (yvc.labelText == null) return;

        ArrayList<Integer> palette = new ArrayList<>();
        GraphingView.RenderingView.fillPalette(palette, skin % 2);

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
                    LayoutInflater.from(getContext())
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

            if (skin == 0){
                programTableView.setBackgroundColor(ColorPalette.offWhite);
                programTableView.menuView.setBackgroundColor(ColorPalette.offWhite);
                // Chained assignment: text and caret share one color.
                programTableView.table.defaultDrawInfo.color = programTableView.table.caretColor= ColorPalette.charcoal;
                programTableView.menuSeparator.setBackgroundColor(CalculatorBaseFragment.grayColor(0.1,0.55));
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
        if (inputViewStack.size() > 0) {
            Object top = inputViewStack.get(inputViewStack.size() - 1);
            if (top != programTableView) {
                // The contains check keeps the panel from being listed twice across repeated
                // calls.
                if (!pendingItems.contains(programTableView)) {
                    pendingItems.add(programTableView);
                }
                // The current top is stashed before the panel is activated.
                commitActiveEditor();
                pushInputView(programTableView);
            }
        }

        // Same check for the editor stack.
        if (displayViewStack.size() > 0) {
            Object top = displayViewStack.get(displayViewStack.size() - 1);
            if (top != programTableView) {
                if (!tempList.contains(programTableView)) {
                    tempList.add(programTableView);
                }
                removeAltPageTop();
                pushDisplayView(programTableView);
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
                CObject.VariableObject val = calcCore.findVariable(var_name);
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
        afterKey(object);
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
        double multp = (skin % 2 == 0) ? 0.95 : 1.1275;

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
        if (menuItems == null)
        {
            Object rawObj = DataSavingCore.loadObject(getContext(),"STATPlotProperties");
            if (rawObj != null && rawObj instanceof ArrayList)
            {
                menuItems = (ArrayList<HashMap>) rawObj;
            }
        }
        if (menuItems == null)
        {
            menuItems = new ArrayList<>();
        }

        for(int p =0; p < 6; ++p){
            if (p < menuItems.size()){
                // Each of the first six entries is replaced by a copy on every call, so maps
                // handed out by an earlier call are no longer the ones in the list. Entries past
                // the sixth are left as they are.
                HashMap internal_props_n  = new HashMap(menuItems.get(p));
                menuItems.set(p, internal_props_n);
            } else {
                menuItems.add(new HashMap());
            }
        }
        return menuItems;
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
        if (hiddenMap == null) return;
        DataSavingCore.saveObject(getContext(), "GraphEQNProperties", hiddenMap);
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
        TableEditorView view = (TableEditorView) LayoutInflater.from(getContext()).inflate(layoutId, null);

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
            setProcessing(true);
            handler.postDelayed(historyRunnable, 150L);
            return;
        }

        // View is ready — clear busy flag and persist the history snapshot.
        setProcessing(false);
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
            SharedPreferences prefs = (getContext().getSharedPreferences("AppPreData", Context.MODE_PRIVATE));
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("MainAppLanguage", calcCore.languageIndex);
            edit.putInt("Skin", calcCore.skinMode);
            edit.putInt("TopOffset", calcCore.mode);
            edit.putInt("BotOffset", calcCore.mode2);
            edit.putInt("ForceFullScreen", calcCore.displayDigits);
            edit.apply();
        }catch(Exception ex){
            // Saving preferences is best-effort.
        }
    }

    /**
     * Shows the document page for an adapter, with one cached page per adapter, inside container.
     */
    public void showNodeMenu(Object docAdapter, Node source, View container) {

        // Initialize the cache on first use.
        if (pageCache == null) {
            pageCache = new HashMap<Object, DocumentPage>();
        }

        // Retrieve the cached page for this adapter, if any.
        Object rawCached = pageCache.get(docAdapter);
        documentPage = (DocumentPage) rawCached;

        // Inflate a new DocumentPage on a cache miss.
        if (documentPage == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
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
            pageCache.put(docAdapter, documentPage);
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
                        ? CalculatorBaseFragment.CatalogCache.lookup(bucketKey, title, getContext())
                        : source.getHashMap();

                // Apply skin and bind the loaded content to the page view.
                documentPage.setSkinID(skin);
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
        if (menuItems == null) return;
        DataSavingCore.saveObject(getContext(), "STATPlotProperties", menuItems);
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
                                scrollTableBy(mainDisplay.historyView, Math.abs(distanceY));
                            }
                        }
                        else{
                            scrollTableBy(mainDisplay.historyView, Math.abs(distanceY));
                        }
                    }

                    return false;
                }

            };
        }

        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(),gestureListener);
        }
        gestureDetector.onTouchEvent(event);
        return false;
    }

    /*
     * Connects the calculation core to the editors, history table, graphing, regression and geometry
     * views of the calculator screen.
     */

    /**
     * Created lazily and reused, so removeCallbacks can find the same runnable that was posted.
     */
    Handler uiHandler;
    Runnable clearRunnable;
    Runnable deferredRunnable;

    public void refreshGraphView(GraphingView graphView, boolean isTable) {
        GraphingView.RenderingView rv = graphView.getRenderingView();
        GraphingCore gcore = calcCore.graphing;
        // The list is cleared once, before both the Infinity block and the mode block. The F
        // objects and the mode's functions therefore share one list, and repeated refreshes do not
        // pile up duplicates.
        gcore.getObjects().clear();
        HashMap functions = loadGraphProperties();
        int idx;
        String name;
        CObject.ParseResult pr, _ypar;

        // Infinity
        if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity) {
            rv.graphingType = GraphingFoundation.InequalityFunction.class;
            for (idx = 1; idx <= 3; idx++) {
                // 8320 is U+2080, SUBSCRIPT ZERO, so the label is "F" plus a subscript digit. idx
                // 1 gives "F₁". The % 10 keeps the digit single, so an idx of 10 would wrap to
                // "₀".
                name = String.format("F%c", idx % 10 + 8320);
                pr = calcCore.getObject(name);
                if (pr != null) {
                    // A slot is skipped only when it has no parsed nodes and no source text.
                    // Having either one is enough to draw it.
                    if (pr.nodes.size() <= 0 &&
                            (pr.editor == null ||
                                    pr.editor.getSourceText() == null ||
                                    pr.editor.getSourceText().length() <= 0))
                        continue;

                    Object F = new GraphingFoundation.InequalityFunction(0, 0, 0, 0, 0, pr, false);
                    ((GraphingFoundation.InequalityFunction) F).width = 1.5;
                    ((GraphingFoundation.InequalityFunction) F).setColor(idx);
                    ((GraphingFoundation.GraphObject) F).label = name;
                    ((GraphingFoundation.InequalityFunction) F).width = 3.5;

                    // Saved properties are applied after the defaults, so a stored colour or width
                    // wins over setColor and lineWidth.
                    Object properties = functions.get(name);
                    if (properties != null) {
                        if (properties instanceof HashMap) {
                            ((GraphingFoundation.GraphObject) F).applyProperties((HashMap) properties);
                        }
                    }
                    gcore.getObjects().add((GraphingFoundation.GraphObject) F);
                }
            }
        }

        // functions of the current graphing mode
        CalculationCoreBase.CoreFxMode mode = calcCore.fxMode;
        // This may replace the graphingType set by the Infinity block, so the final type always
        // follows fxMode. If no mode matches, the Infinity value stays.
        if (mode == CalculationCoreBase.CoreFxMode.CoreFxFUNC) {
            rv.graphingType = GraphingFoundation.InequalityFunction.class;
            for (idx = 1; idx <= 10; idx++) {
                // Names Y₁ to Y₉ and then Y₀: idx 10 gives 10 % 10 = 0, so the tenth slot is
                // labelled "Y₀", not a two-digit subscript.
                name = String.format("Y%c", idx % 10 + 8320);
                pr = calcCore.getObject(name);
                if (pr != null) {
                    if (pr.nodes.size() <= 0 &&
                            (pr.editor == null ||
                                    pr.editor.getSourceText() == null ||
                                    pr.editor.getSourceText().length() <= 0))
                        continue;

                    Object F = new GraphingFoundation.InequalityFunction(0, 0, 0, 0, 0, pr, false);
                    ((GraphingFoundation.InequalityFunction) F).width = 1.5;
                    ((GraphingFoundation.InequalityFunction) F).setColor(idx);
                    ((GraphingFoundation.GraphObject) F).label = name;

                    Object properties = functions.get(name);
                    if (properties != null) {
                        if (properties instanceof HashMap) {
                            ((GraphingFoundation.GraphObject) F).applyProperties((HashMap) properties);
                        }
                    }
                    gcore.getObjects().add((GraphingFoundation.GraphObject) F);
                }
            }

        } else if (mode == CalculationCoreBase.CoreFxMode.CoreFxPAR) {
            rv.graphingType = GraphingFoundation.ParametricFunction.class;
            for (idx = 1; idx <= 6; idx++) {
                name = String.format("X%c\u1d1b", idx + 8320);
                pr = calcCore.getObject(name);
                if (pr == null)
                    continue;
                if (pr.nodes.size() <= 0 &&
                        (pr.editor == null ||
                                pr.editor.getSourceText() == null ||
                                pr.editor.getSourceText().length() <= 0))
                    continue;
                // A parametric curve needs both the X and the Y object of the same index. If
                // either is missing or empty, the pair is skipped.
                String _yname = String.format("Y%c\u1d1b", idx + 8320);
                _ypar = calcCore.getObject(_yname);
                if (_ypar == null)
                    continue;
                if (_ypar.nodes.size() <= 0 &&
                        (_ypar.editor == null ||
                                _ypar.editor.getSourceText() == null ||
                                _ypar.editor.getSourceText().length() <= 0))
                    continue;

                Object F = new GraphingFoundation.ParametricFunction(0, 0, 0, pr, _ypar);
                ((GraphingFoundation.ParametricFunction) F).width = 1.5;
                ((GraphingFoundation.ParametricFunction) F).setColor(idx);
                ((GraphingFoundation.GraphObject) F).label = String.format(Locale.US, "%d", idx);
                // Properties are looked up under the Y name of the pair, not the X name.
                Object properties = functions.get(_yname);
                if (properties != null) {
                    if (properties instanceof HashMap) {
                        ((GraphingFoundation.GraphObject) F).applyProperties((HashMap) properties);
                    }
                }
                gcore.getObjects().add((GraphingFoundation.GraphObject) F);
            }

        } else if (mode == CalculationCoreBase.CoreFxMode.CoreFxPOL) {
            rv.graphingType = GraphingFoundation.PolarFunction.class;
            for (idx = 1; idx <= 6; idx++) {
                name = String.format("r%c", idx + 8320);
                pr = calcCore.getObject(name);
                if (pr != null) {
                    if (pr.nodes.size() <= 0 &&
                            (pr.editor == null ||
                                    pr.editor.getSourceText() == null ||
                                    pr.editor.getSourceText().length() <= 0))
                        continue;

                    Object F = new GraphingFoundation.PolarFunction(0, 0, 0, pr);
                    ((GraphingFoundation.PolarFunction) F).width = 1.5;
                    ((GraphingFoundation.PolarFunction) F).setColor(idx);
                    ((GraphingFoundation.GraphObject) F).label = name;
                    Object properties = functions.get(name);
                    if (properties != null) {
                        if (properties instanceof HashMap) {
                            ((GraphingFoundation.GraphObject) F).applyProperties((HashMap) properties);
                        }
                    }
                    gcore.getObjects().add((GraphingFoundation.GraphObject) F);
                }
            }

        } else if (mode == CalculationCoreBase.CoreFxMode.CoreFxSEQ) {
            ArrayList<String> fxs = new ArrayList<String>(Arrays.asList(new String[]{"u", "v", "w"}));
            rv.graphingType = GraphingFoundation.SequenceFunction.class;
            int i = -1;
            for (String x : fxs) {
                i++;
                pr = calcCore.getObject(x);
                if (pr == null)
                    continue;
                if (pr.nodes.size() <= 0 &&
                        (pr.editor == null ||
                                pr.editor.getSourceText() == null ||
                                pr.editor.getSourceText().length() <= 0))
                    continue;

                // The stored object is replaced by a fresh ParseResult parsed from "u(η)", "v(η)"
                // or "w(η)", so the graph evaluates the sequence at η. The user's source text is
                // kept and written back into the editor after parsing.
                String _xs = pr.editor.getSourceText();
                pr = new CObject.ParseResult();
                pr.name = x;
                pr.editor = new CObject.ExpressionEditor(String.format("%s(\u03b7)", x));
                CUtility.ErrorCondition err = calcCore.parseExpression(
                        pr, pr.editor,
                        CalculationCoreBase.ParseOptions.createBracketed());
                // If the bracketed call does not parse, this sequence is left off the graph and
                // the rest are still built.
                if (err != CUtility.ErrorCondition.TI_SUCCESS)
                    continue;
                // Runs after parsing, so the parsed nodes come from the "x(η)" form while the
                // editor shows the user's own text.
                pr.editor.setText(_xs);

                Object F = new GraphingFoundation.SequenceFunction(0, 0, 0, pr);
                ((GraphingFoundation.SequenceFunction) F).width = 1.5;
                ((GraphingFoundation.SequenceFunction) F).setColor(i + 1);
                ((GraphingFoundation.GraphObject) F).label = x;
                Object properties = functions.get(x);
                if (properties != null) {
                    if (properties instanceof HashMap) {
                        ((GraphingFoundation.GraphObject) F).applyProperties((HashMap) properties);
                    }
                }
                gcore.getObjects().add((GraphingFoundation.GraphObject) F);
            }
        }

        // stat plots
        if (!isTable) {
            gcore.getSecondaryObjects().clear();
            ArrayList<HashMap> statPlots = loadStatPlots();
            for (int index = 0; statPlots != null && index < statPlots.size(); index++) {
                GraphingFoundation.StatPath sp = GraphingFoundation.StatPath.create(null, null, 1.5);
                sp.setColor(index + 1);
                Object object = statPlots.get(index);
                if (object instanceof HashMap) {
                    sp.applyProperties((HashMap) object);

                    // A plot with neither column set is kept in the list but marked disabled.
                    if (sp.xListIndex <= 0 && sp.yListIndex <= 0)
                        sp.disabled = true;
                    else sp.disabled = false;
                    // Only columns 1 to 6 map to list names L₁ to L₆. Outside that range the label
                    // is left unset.
                    if (sp.xListIndex > 0 && sp.xListIndex <= 6) {
                        sp.xList = calcCore.findVariable(String.format("L%c", (char) (sp.xListIndex + 8320)));
                    }
                    if (sp.yListIndex > 0 && sp.yListIndex <= 6) {
                        sp.yList = calcCore.findVariable(String.format("L%c", (char) (sp.yListIndex + 8320)));
                    }
                    gcore.getSecondaryObjects().add(sp);
                }
            }
        }

        // For a non-negative skinIndex this gives 0 or 1, which alternates between the two skins.
        graphView.setSkin(skin % 2);
        if (isTable == true) {
            graphView.showMainTable();
        } else {
            if (calcCore.splitScreen)
                graphView.showTableGraph();
            else graphView.showTableControls();
        }
    }

    public CObject.ErrorValue runCalculation(MathExpression expr, MutableInt status, boolean showError) {
        CObject.ErrorValue ret = null;
        // Only one calculation may run at a time. A second caller gets TI_ERROR_OTHER and a null
        // result instead of waiting.
        synchronized (this) {
            if (busyFlag == true) {
                status.value = CUtility.ErrorCondition.TI_ERROR_OTHER.getCode();
                if (showError) {
                    showMessageSafely("ERROR", "Other Calculation in Progress");
                }
                return ret;
            }
            busyFlag = true;
        }
        status.value = CUtility.ErrorCondition.TI_SUCCESS.getCode();
        // If parsing reports an error, ret stays null and that null is what the method returns.
        // The error code stays in status.
        final CObject.ParseResult pr = evaluateExpression(expr, status, showError);

        if (pr.getErrorInfo() == null || pr.getErrorInfo().condition == CUtility.ErrorCondition.TI_SUCCESS) {
            ret = calcCore.runEvaluation(pr, null);
            calcCore.formatResult(ret);
            if (ret.condition != CUtility.ErrorCondition.TI_SUCCESS) {
                status.value = ret.condition.getCode();
                CalculatorBaseFragment.logFormatted("ERROR %d", ret.condition.getCode());
                if (showError) {
                    final CObject.ErrorValue error = ret;
                    // The dialog is posted to the main looper because this method may run off the
                    // UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showCalculationError(error);
                        }
                    });
                }
            }
        }
        // Cleared under the same lock that set it, so a waiting caller sees the update.
        synchronized (this) {
            busyFlag = false;
        }
        return ret;
    }

    public void createGeometry(GeoSolverView geoSolverView) {
        MCObject.ModeSettings settings = new MCObject.ModeSettings();
        calcCore.fillModes(settings);
        MCObject ret = null;
        geoSolverView.tag = null;
        HashMap memory = new HashMap();
        // A placeholder entry. The builder may replace it with a GeoState, and only then does it
        // become the view's tag.
        Object g = "";
        memory.put("GeometryObject", g);

        // The state is compared against every shape in turn, with no else. The last matching
        // builder sets ret.
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_Triangle.getIntValue()) {
            ret = MCGeoFunction.buildTriangle(collectGeoResults(MCObject.ofReal(0), 22, 3, geoSolverView), settings, memory);
        }
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_Rectangle.getIntValue()) {
            ret = MCGeoFunction.buildRectangle(collectGeoResults(MCObject.ofReal(0), 6, 2, geoSolverView), settings, memory);
        }
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_Square.getIntValue()) {
            ret = MCGeoFunction.buildSquare(collectGeoResults(MCObject.ofReal(0), 6, 1, geoSolverView), settings, memory);
        }
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_Parallelogram.getIntValue()) {
            ret = MCGeoFunction.buildParallelogram(collectGeoResults(MCObject.ofReal(0), 10, 3, geoSolverView), settings, memory);
        }
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_Trapezoid.getIntValue()) {
            ret = MCGeoFunction.buildTrapezoid(collectGeoResults(MCObject.ofReal(0), 4, 3, geoSolverView), settings, memory);
        }
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_Ellipse.getIntValue()) {
            ret = MCGeoFunction.buildEllipse(collectGeoResults(MCObject.ofReal(0), 5, 2, geoSolverView), settings, memory);
        }
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_Circle.getIntValue()) {
            ret = MCGeoFunction.buildCircle(collectGeoResults(MCObject.ofReal(0), 3, 1, geoSolverView), settings, memory);
        }
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_SectorCircle.getIntValue()) {
            ret = MCGeoFunction.buildSectorCircle(collectGeoResults(MCObject.ofReal(0), 7, 2, geoSolverView), settings, memory);
        }
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_SectorEllipse.getIntValue()) {
            ret = MCGeoFunction.buildSectorEllipse(collectGeoResults(MCObject.ofReal(0), 6, 4, geoSolverView), settings, memory);
        }
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_Ring.getIntValue()) {
            ret = MCGeoFunction.buildRing(collectGeoResults(MCObject.ofReal(0), 4, 2, geoSolverView), settings, memory);
        }
        if (ret.Status != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
            showMessageSafely("ERROR", CalculationCoreBase.errorMessage(CUtility.ErrorCondition.fromCode(ret.Status)));
        } else if (!(ret instanceof MCObject.MCDictionary)) {
            showMessageSafely("ERROR", CalculationCoreBase.errorMessage(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE));
        } else {
            Object geo = memory.get("GeometryObject");
            if (geo != null) {
                if (geo instanceof MCGeoFunction.GeoState) {
                    geoSolverView.tag = memory.get("GeometryObject");
                }
            }
            fillGeoSolverValues((MCObject.MCDictionary) ret, geoSolverView);
        }
    }

    public void showRegressionPanel() {
        // The regression document is created once. Failures while creating it are swallowed.
        if (this.reserveHistory == null) {
            LayoutInflater.from(this.getContext());
            try {
                this.reserveHistory = (DefaultPageAdapter) this.createDocumentList("Infinity Regression Doc",
                        com.ralrotec.calculatorfree.R.raw.inf_reg_vars, "inf_reg_hist");
                graphingView.getRenderingView().regressionView.setInfoView(this.reserveHistory);
                this.reserveHistory.fitToWidth = true;
            } catch (Exception e) {
            }
        }
        this.reserveHistory.refreshAdapters();

        graphingView.getRenderingView().regressionView.labelListener = new RegressionView.LabelChangeListener() {
            @Override
            public void onLabelChanged(Object sender, String newLabel) {
                // Maps the equation label to regressionIndex: Linear 0, Power 1, Exponent 2,
                // Logarithm 3, Quadratic 4. An unrecognised label keeps the previous index.
                if ("Linear Y = A + Bx".equals(newLabel)) {
                    CalculatorFragment.this.regressionIndex = 0;
                } else if ("Logarithm Y = A + B\u22c5Ln(x)".equals(newLabel))
                    CalculatorFragment.this.regressionIndex = 3;
                else if ("Exponent Y = A\u22c5B\u02e3".equals(newLabel))
                    CalculatorFragment.this.regressionIndex = 2;
                else if ("Power Y = A\u22c5x\u1d2e".equals(newLabel))
                    CalculatorFragment.this.regressionIndex = 1;
                else if ("Quadratic Y = Ax\u00b2 + Bx + C".equals(newLabel))
                    CalculatorFragment.this.regressionIndex = 4;

                CalculatorFragment.this.recalcRegression();
                HashMap properties = CalculatorFragment.this.loadGraphProperties();
                for (int index = 0; index < CalculatorFragment.this.calcCore.graphing.getObjects().size(); index++) {
                    GraphingFoundation.GraphObject graphObject = (GraphingFoundation.GraphObject) CalculatorFragment.this.calcCore.graphing.getObjects().get(index);
                    if (graphObject.label.equals("Y\u2089")) {

                        CObject.ParseResult pr = CalculatorFragment.this.calcCore.getObject(graphObject.label);
                        if (pr == null)
                            continue;
                        if (pr.nodes.size() <= 0 &&
                                (pr.editor == null ||
                                        pr.editor.getSourceText() == null ||
                                        pr.editor.getSourceText().length() <= 0))
                            continue;

                        Object F = new GraphingFoundation.InequalityFunction(0, 0, 0, 0, 0, pr, false);
                        ((GraphingFoundation.InequalityFunction) F).width = 1.5;
                        ((GraphingFoundation.InequalityFunction) F).setColor(9);
                        ((GraphingFoundation.GraphObject) F).label = graphObject.label;
                        Object value = properties.get(graphObject.label);
                        if (value != null) {
                            if (value instanceof HashMap) {
                                ((GraphingFoundation.GraphObject) F).applyProperties((HashMap) value);
                            }
                        }
                        CalculatorFragment.this.calcCore.graphing.getObjects().set(index, (GraphingFoundation.GraphObject) F);
                        // Marks the rendering for recalculation so the replaced Y₉ is evaluated
                        // again.
                        CalculatorFragment.this.graphingView.getRenderingView().setNeedCalculation(true);
                    }
                }
            }
        };
    }

    public void showCalculationError(CObject.ErrorValue error) {
        showMessageSafely("ERROR", error.hint);
        Object arg = error.payload;
        // Without a parsed-expression payload, the error index is applied to the main input line.
        if (arg == null || !(arg instanceof CObject.ParsedExpression)) {
            mathInput.getLineOffset(error.index);
            return;
        }
        CObject.ParseResult pr = (CObject.ParseResult) arg;
        if (calcCore.getProgram(pr.name) != null) {
            final String path = pr.name;
            final String title = calcCore.getDescription(pr.name);
            final int index = error.index;
            openProgramEditor(path, title, false, null);
            // Delayed 100 ms so the caret is placed after the program editor has opened.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CalculatorFragment.this.mathInput.getLineOffset(index);
                    CalculatorFragment.this.mathInput.setCaretVisible(true);
                }
            }, 100);
        }
    }

    public void applyThemeColors(MathTableView.MathCellRecord r) {
        // Skin 0 uses charcoal text. Every other skin uses white.
        if (this.skin == 0) {
            r.TextColor = ColorPalette.charcoal;
            r.HeaderColor = ColorPalette.charcoal;
        } else {
            r.TextColor = Color.WHITE;
            r.HeaderColor = Color.WHITE;
        }
    }

    public void displayResult(CObject.ErrorValue result, final MathEditor editor, final Object target) {
        hideProgressBar();
        if (result == null) {
            return;
        }
        boolean isTable = MCObject.isDictionary(result.getValue());
        if (mainDisplay.historyView == target) {
            final MathTableView _historyView = (MathTableView) target;
            selectionRange = null;
            // wait briefly for the history view to finish loading
            for (int attempts = 0; attempts < 5 && !_historyView.isLoaded(); attempts++) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // If the view is still not loaded, the whole call is retried 250 ms later on the main
            // looper, with the same result, editor and target.
            if (!_historyView.isLoaded()) {
                //try again later
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displayResult(result, editor, target);
                    }
                }, 250);
                return;
            }
            applyTableColors(_historyView);
            final int textColor = _historyView.defaultTextColor;

            // Cloned because the editor is cleared below, and the history record must keep the
            // expression.
            MathExpression expr = editor.getDocument().clone();
            editor.getDocument();

            MathTableView.MathCellRecord prec = MathTableView.MathCellRecord.create(null, "", expr, null,
                    editor.getDisplayMode(),
                    null, false);
            _historyView.addRecord(prec, false);

            _historyView.getLastRecord().HeaderColor = textColor;
            _historyView.getLastRecord().TextColor = textColor;

            MathTableView.MathCellRecord rec = MathTableView.MathCellRecord.create(null, "", null,
                    null, GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint,
                    result, false);
            _historyView.addRecord(rec, false);

            _historyView.getLastRecord().HeaderColor = textColor;
            _historyView.getLastRecord().TextColor = textColor;
            _historyView.getLastRecord().SeparatorEnd = 1;
            conversionIndex = 0;
            setProcessing(true);
            if (uiHandler == null)
                uiHandler = new Handler(Looper.getMainLooper());
            if (clearRunnable == null)
                clearRunnable = new Runnable() {
                    @Override
                    public void run() {
                        pollHistoryReady();
                    }
                };
            // Removing first keeps at most one pending poll. Each new result restarts the 7500 ms
            // wait.
            uiHandler.removeCallbacks(clearRunnable);
            uiHandler.postDelayed(clearRunnable, 7500);

            _historyView.refreshAdapter();
            editor.setText("");

            final MathTableView fview = _historyView;
            // These are the two rows just added, the expression and then the result.
            double p1Height = _historyView.measureRowHeight(_historyView.getRecordCount() - 2);
            double p2Height = _historyView.measureRowHeight(_historyView.getRecordCount() - 1);

            // Grows by both new rows but is capped at scaleFactor × display height. Example: 200 +
            // (40 + 60) with height 1000 and scaleFactor 0.5 gives min(300, 500) = 300, so the
            // input takes 1 − 300/1000 = 0.7.
            mainDisplay.initialValue = (float) Math.min(mainDisplay.initialValue + (p1Height + p2Height),
                    scaleFactor * mainDisplay.getHeight());
            mainDisplay.setInputHeightPercent((float) (1.0 - mainDisplay.initialValue / mainDisplay.getHeight()));
            mainDisplay.clearDisplay();
            if (VersionControl.defaultCoreType == VersionControl.CoreType.CoreInfinity) {
                // The keyboard is scrolled only when the result row alone is taller than the new
                // initial value.
                if (p2Height > mainDisplay.initialValue) {
                    scrollKeyboardTo(p2Height, false);
                }
            }
            // Delayed 20 ms so scrolling happens after the new rows are laid out.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    fview.scrollToBottom(0);
                }
            }, 20);

        } else {
            if (matrixEditorView == target || listEditorView == target || equationView == target) {
                // Only the editor that started the calculation receives the result.
                if (target == focusedEditor) {
                    MathEditorView tv = (MathEditorView) target;
                    tv.applyCalculationResult(result, true);
                }
            }
        }

        // Dictionary results also open the dictionary view, unless openDictionary
        // consumes them.
        if (isTable) {
            MCObject.MCDictionary table = (MCObject.MCDictionary) result.getValue();
            if (this.openDictionary(table)) return;
            else {
                // Created once and reused. Theme colours are set only at creation, so a later skin
                // change does not restyle it.
                if (dictionaryView == null) {
                    DictionaryDisplayView view = (DictionaryDisplayView) createTableEditor(com.ralrotec.calculatorfree.R.layout.dictionary_display_view);
                    dictionaryView = view;
                    if (this.skin == 0) {
                        applyTableEditorTheme(view);
                        dictionaryView.table.caretColor = ColorPalette.scaledBaseColor(0.8, 0.35);
                    } else {
                        view.table.caretColor = ColorPalette.grayColor(0.85, 0.35);
                    }
                }
                this.populateEditor(table, dictionaryView);
                this.commitActiveEditor();
                this.removeAltPageTop();
                pushInputView(dictionaryView);
                pushDisplayView(dictionaryView);
                // With no SubTitle the origin cell is selected, otherwise the second cell of the
                // first row. Both are delayed 40 ms to run after population.
                if (table.SubTitle == null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectOriginCell(dictionaryView.table);
                        }
                    }, 40);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectFirstRowSecondCell(dictionaryView.table);
                        }
                    }, 40);
                }
                if (dictionaryView != null) {
                    try {
                        // An Android view can have only one parent. It is detached from any
                        // previous container before being added again.
                        if (dictionaryView.getParent() instanceof ViewGroup)
                            ((ViewGroup) dictionaryView.getParent()).removeView(dictionaryView);
                    } catch (Exception e) {
                    }
                    this.calculatorView.contentContainer.addView(dictionaryView);
                }
            }
        }
    }

    Runnable cleanupTask;
    Handler graphHandler;
    Runnable graphTask;

    /**
     * Only skin 0 restyles the editor; other skins keep the existing colours.
     */
    public void applyTableEditorTheme(TableEditorView te) {
        if (this.skin == 0) {
            if (te.titleLabel != null) {
                te.titleLabel.setTextColor(ColorPalette.charcoal);
            }

            if (te.titleSeparator != null) {
                te.titleSeparator.setBackgroundColor(ColorPalette.charcoal);
            }

            te.setBackgroundColor(ColorPalette.offWhite);
            // The caret and the default draw colour are set to the same colour.
            te.table.caretColor = te.table.defaultDrawInfo.color = ColorPalette.charcoal;
            if (te instanceof GeoSolverView) {
                GeoSolverView gt = (GeoSolverView)te;
                if (gt.graphButton != null) {
                    gt.graphButton.setBackgroundColor(CalculatorBaseFragment.grayColor(0.00D, 0.02D));
                    gt.graphButton.setTextColor(ColorPalette.charcoal);
                }

                if (gt.solveButton != null) {
                    gt.solveButton.setBackgroundColor(CalculatorBaseFragment.grayColor(0.00D, 0.02D));
                    gt.solveButton.setTextColor(ColorPalette.charcoal);
                }

                if (gt.resetButton != null) {
                    gt.resetButton.setBackgroundColor(CalculatorBaseFragment.grayColor(0.00D, 0.02D));
                    gt.resetButton.setTextColor(CalculatorBaseFragment.argbColor(1.00D, 0.00D, 0.28235294117647058D, 1.00D));
                }
            }
        }
    }

    /**
     * Expects the map built by calculate: "Result" must be a CObject.ErrorValue, "Input" a
     * MathEditor and "Output" the target that was active when the calculation started.
     */
    public void showCalcResult(HashMap userInfo) {
        CObject.ErrorValue res = (CObject.ErrorValue)userInfo.get("Result");
        this.displayResult(res, (MathEditor)userInfo.get("Input"), userInfo.get("Output"));
        CalculationCoreBase.CalcMode mode;
        // When output goes to the main display table, handleEnterResult gets the table and no
        // result; any other target gets the result and no table, so each call carries exactly one
        // of them.
        if (this.focusedEditor == this.mainDisplay.historyView) {
            this.handleEnterResult(null, this.mainDisplay.historyView, userInfo);
        } else {
            this.handleEnterResult(res, null, userInfo);
        }

        mode = this.calcCore.calcMode;
        // Every mode except the four equation-solver modes sets refreshPending; adding a solver
        // mode means listing it here too, or it will be refreshed after each result.
        if(mode != CalculationCoreBase.CalcMode.Mode_UnkEQN2 &&
                mode != CalculationCoreBase.CalcMode.Mode_UnkEQN3 &&
                mode != CalculationCoreBase.CalcMode.Mode_DegEQN2 &&
                mode != CalculationCoreBase.CalcMode.Mode_DegEQN3) {
            this.refreshPending = true;
        }
    }

    public void showCalculating() {
        if (this.mainDisplay.loadingView != null) {
            this.mainDisplay.loadingView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Acts only when row 0's ID is a map with an "EQN" entry and the focused row's ID is a map
     * with a VarName; otherwise it either does nothing or shows the undefined error.
     */
    public void solveTableVariable(TableEditorView te) {
        if (te.table.getRecordCount() > 0) {
            MathTableView.MathCellRecord rec = te.table.getRecord(0);
            Object r = rec.ID;
            if (r instanceof HashMap) {
                if (((HashMap)r).get("EQN") != null) {
                    MathTableView.MathCellRecord srec = te.table.getRecord(te.table.getFocusPath().row);
                    r = srec.ID;
                    if (!(r instanceof HashMap)) {
                        this.showMessageSafely("ERROR", CalculationCoreBase.errorMessage(CUtility.ErrorCondition.TI_ERROR_UNDEFINED));
                        return;
                    }

                    HashMap obj = (HashMap)r;
                    String vname = null;

                    // A VarName that is not a String throws ClassCastException here and is then
                    // treated like a missing name.
                    try {
                        vname = (String)obj.get("VarName");
                    } catch (Exception e) {
                        ;
                    }

                    if (vname == null) {
                        this.showMessageSafely("ERROR", CalculationCoreBase.errorMessage(CUtility.ErrorCondition.TI_ERROR_UNDEFINED));
                        return;
                    }

                    MutableInt err = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.getCode());
                    CObject um = this.runCalculation(srec.MathString, err, true);
                    if (um == null) {
                        return;
                    }

                    CObject.VariableObject var = this.calcCore.findVariable(vname);
                    var.setValue(um.getValue());
                    // The variable's current real value is the solver's starting guess
                    double guess = var.getValue().isReal() ? var.getValue().getComplex().getRealPart() : 0.0D;
                    CObject.ParseResult pr = this.evaluateExpression(rec.MathString, err, true);
                    // Solves the row-0 equation for vname. The search stays inside ±1e307, below
                    // the double limit of about 1.8e308, so the bounds themselves stay finite.
                    CalcResult.RealResult sr = NumericSolver.findExtremum(this.calcCore.getEvaluator(), pr, vname, guess, -1.0E307D, 1.0E307D);
                    if (sr.getErrorCode() == CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                        var.setValue(MCObject.ofReal(sr.getValue()));
                        String s = var.getValue().formatDisplay();
                        // formatDisplay may give null; an empty string keeps setText from
                        // receiving null.
                        if (s == null) {
                            s = "";
                        }

                        srec.MathString.setText(s);
                        GMathView mg = te.table.getFocusMathView();
                        mg.setText(s);
                        te.table.refreshFocusCell();
                        te.table.setCaretVisible(true);
                    } else {
                        this.showMessageSafely("ERROR", CalculationCoreBase.errorMessage(CUtility.ErrorCondition.fromCode(sr.getErrorCode())));
                    }

                }
            }
        }
    }

    public void showModePage(Object userInfo) {
        ConfigView cv = null;
        boolean found = false;
        // "Offset Config" inflates a fresh view on every call and is never cached. The other
        // config views are inflated once, kept in configView and reused.
        if (userInfo instanceof String && userInfo.equals("Offset Config")) {
            found = true;
        }

        if (this.configView != null && !found) {
            cv = this.configView;
        } else {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            if (found) {
                cv = (ConfigView)inflater.inflate(R.layout.scroffset_config_view, null);
            } else if (VersionControl.defaultCoreType == VersionControl.CoreType.CoreTi84) {
                cv = (ConfigView)inflater.inflate(R.layout.config_view, null);
                this.configView = cv;
            } else {
                cv = (ConfigView)inflater.inflate(R.layout.config_view_infinity, null);
                this.configView = cv;
            }

            cv.listener = this;
            if (!found) {
                // Only the cached config view is registered on the calculator view; the offset
                // view is not.
                this.calculatorView.configRef = new WeakReference<>(this.configView);
            }

            cv.setSkin(this.skin);
            if (VersionControl.defaultCoreType == VersionControl.CoreType.CoreInfinity) {
                this.applyHeaderTheme(cv, this.skin);
            }

            // -1 is MATCH_PARENT, so the config view fills the calculator view on both axes.
            cv.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        }

        this.pageState = this.calcCore.displayDigits;
        if (cv != null) {
            if (cv.getParent() == null) {
                this.calculatorView.addView(cv);
            } else if (this.calculatorView == cv.getParent()) {
                this.calculatorView.bringChildToFront(cv);
            }

            cv.setVisibility(0);
        }

        cv.listener = this;
        cv.coreRef = new WeakReference<>(this.calcCore);
        cv.refresh();
        if (userInfo instanceof String && userInfo.equals("Format")) {
            cv.scrollToGraphTable();
        } else if (cv.pendingScroll) {
            cv.pendingScroll = false;
            cv.scrollContainer.scrollTo(cv.scrollContainer.getScrollX(), 0);
        }

    }

    public void solveTvm(TableEditorView te) {
        if (te.table.getRecordCount() > 0) {
            MathTableView.MathCellRecord rec = te.table.getRecord(0);
            Object id = rec.ID;
            if (id instanceof HashMap) {
                if (((HashMap)id).get("TVMSolver") != null) {
                    // The Bounds fields carry the TVM inputs by slot: xMin N, yMin I%, xMax PV,
                    // yMax PMT, xStep FV, yStep P/Y, xScale C/Y, yScale the payment-at-end flag.
                    // The TvmSolver calls get only this object, so any reordering changes which
                    // value each solve sees.
                    CUtility.Bounds tvm = new CUtility.Bounds();
                    tvm.xMin = this.calcCore.findVariable("\u2006N\u2006").getValue().getComplex().getRealPart();
                    tvm.yMin = this.calcCore.findVariable("\u2006I%\u2006").getValue().getComplex().getRealPart();
                    tvm.xMax = this.calcCore.findVariable("\u2006PV\u2006").getValue().getComplex().getRealPart();
                    tvm.yMax = this.calcCore.findVariable("\u2006PMT\u2006").getValue().getComplex().getRealPart();
                    tvm.xStep = this.calcCore.findVariable("\u2006FV\u2006").getValue().getComplex().getRealPart();
                    tvm.yStep = this.calcCore.findVariable("\u2006P/Y\u2006").getValue().getComplex().getRealPart();
                    tvm.xScale = this.calcCore.findVariable("\u2006C/Y\u2006").getValue().getComplex().getRealPart();
                    tvm.yScale = this.calcCore.findVariable("\u2006PMTEnd\u2006").getValue().getComplex().getRealPart();
                    // Any non-zero PMTEnd counts as on, so the flag reaching the solver is exactly
                    // 1 or 0; for example 2.5 becomes 1.
                    tvm.yScale = tvm.yScale != 0.0D ? 1.0D : 0.0D;
                    rec = te.table.getRecord(te.table.getFocusPath().row);
                    if (rec == null) {
                        return;
                    }

                    id = rec.ID;
                    if (id == null) {
                        return;
                    }

                    if (id instanceof HashMap) {
                        CalcResult.RealResult solve = null;
                        String vname = (String) ((HashMap)id).get("VarName");
                        if (vname.equals("\u2006N\u2006")) {
                            solve = CoreOwner.solvePeriods(tvm);
                        } else if (vname.equals("\u2006I%\u2006")) {
                            solve = CoreOwner.solveRate(tvm);
                        } else if (vname.equals("\u2006PV\u2006")) {
                            solve = CoreOwner.computePresentValue(tvm);
                        } else if (vname.equals("\u2006PMT\u2006")) {
                            solve = CoreOwner.computePayment(tvm);
                        } else {
                            // A focused row whose name is not one of the five solvable TVM
                            // quantities returns without a message.
                            if (!vname.equals("\u2006FV\u2006")) {
                                return;
                            }

                            solve = CoreOwner.computeFutureValue(tvm);
                        }

                        if (solve.getErrorCode() == CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                            MCObject res = MCObject.ofReal(solve.getValue());
                            CObject.VariableObject var = this.calcCore.findVariable(vname);
                            // When no variable exists under the name, the result is only drawn
                            // into the cell's math view and is not stored anywhere.
                            if (var != null) {
                                var.setValue(res);
                                this.refreshCellText(te.table);
                            } else {
                                Object ao = rec.AssociationView;
                                if (ao instanceof MathTableView.MathTableCellView) {
                                    MathTableView.MathTableCellView dv = (MathTableView.MathTableCellView)ao;
                                    GMathView mg = (GMathView)dv.findViewById(R.id.MathView);
                                    if (mg != null) {
                                        mg.setText(res.formatDisplay());
                                    }
                                }
                            }

                        } else {
                            this.showMessageSafely("ERROR", CalculationCoreBase.errorMessage(CUtility.ErrorCondition.fromCode(solve.getErrorCode())));
                        }
                    }
                }
            }
        }
    }

    public void presentDocumentList(final Object view) {
        this.showViewAnimated(view, false);
    }

    boolean needsAdCheck = false;

    /**
     * Adds the time since lastRunTime to runningTime in whole seconds, for example 125,400 ms adds
     * 125. It then saves it with launchTimes to "AppPreData". Failures are swallowed so saving
     * never interrupts the lifecycle call.
     */
    @Override
    public void onPause() {
        super.onPause();
        needsAdCheck = true;
        try {
            Context ctx = this.getContext();
            SharedPreferences sp = ctx.getSharedPreferences("AppPreData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            runningTime += (System.currentTimeMillis() - lastRunTime) / 1000;
            editor.putInt("LaunchTimes", launchTimes);
            editor.putLong("RunningTimes", runningTime);
            editor.apply();
        } catch (Exception e) {
            ;
        }

    }

    /**
     * The caller's calcInfo is merged last, so its "Input" or "Output" entries replace the ones
     * set here.
     */
    public void calculate(HashMap calcInfo) {
        final MutableInt err = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.getCode());
        final HashMap userInfo = new HashMap(3);
        userInfo.put("Input", this.mathInput);
        userInfo.put("Output", this.focusedEditor);
        if (calcInfo != null) {
            userInfo.putAll(calcInfo);
        }

        CObject res = this.runCalculation(this.mathInput.getDocument(), err, true);
        // Success needs all three: a non-null result, a success code in err, and a success
        // condition on the result itself. The cast assumes runCalculation returns an ErrorValue.
        if(res != null && err.value == CUtility.ErrorCondition.TI_SUCCESS.getCode() &&
                (((CObject.ErrorValue)res).condition == CUtility.ErrorCondition.TI_SUCCESS)) {
            userInfo.put("Result", res);
            // The result is posted to the main looper, so this method can run off the main thread;
            // the UI is only touched inside the posted runnable.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CalculatorFragment.this.showCalcResult(userInfo);
                }
            });
        } else {
            // The cleanup runnable is built once and reused for every failed calculation; it only
            // hides the progress bar.
            if (this.cleanupTask == null) {
                this.cleanupTask = new Runnable() {
                    @Override
                    public void run() {
                        CalculatorFragment.this.hideProgressBar();
                    }
                };
            }

            MainThreadRunner.runOnMainThread(this.cleanupTask, true);
        }

    }

    public void showViewAnimated(final Object view, boolean animated) {
        if (view != null) {
            if (view instanceof View) {
                View v = (View)view;
                if (v.getParent() == this.calculatorView) {
                    v.setVisibility(View.VISIBLE);
                    try {
                        this.calculatorView.bringChildToFront(v);
                    } catch (Exception e) {
                        ;
                    }
                } else {
                    // A view held by another parent is detached first; addView would throw for a
                    // view that still has a parent.
                    if (v.getParent() != null && v.getParent() instanceof ViewGroup) {
                        ((ViewGroup)v.getParent()).removeView(v);
                    }

                    this.calculatorView.addView(v);
                }

                if (animated && view instanceof ViewGroup) {
                    if (view instanceof NodeListView) {
                        ((NodeListView)view).animated = true;
                    }

                    ViewGroup vg = (ViewGroup)view;
                    // The view slides up from one calculator-view height below its place over 400
                    // ms. setFillAfter keeps it at the end position.
                    TranslateAnimation ta = new TranslateAnimation(0.0F, 0.0F, (float) this.calculatorView.getHeight(), 0.0F);
                    ta.setDuration(400L);
                    ta.setFillAfter(true);
                    vg.startAnimation(ta);
                }

                // Recorded whether or not the view was animated or re-parented.
                this.activePage = v;
            }
        }
    }

    public void cancelPendingHintAndShow(Object sender) {
        // The pending graph task is cancelled only while the core is enabled; the hint is shown in
        // every case.
        if (this.calcCore.enabledFlag && this.graphHandler != null && this.graphTask != null) {
            this.graphHandler.removeCallbacks(this.graphTask);
        }

        this.showHint(sender);
    }

    /**
     * userInfo may be a Number code, an ErrorValue, an MCObject (its Status) or a ParseResult.
     * Anything else is logged and falls through with the success code.
     */
    public void showErrorFor(Object sender, Object userInfo) {
        int errCode = CUtility.ErrorCondition.TI_SUCCESS.getCode();
        CObject.ParseResult pr;
        if (userInfo instanceof Number) {
            errCode = ((Number)userInfo).intValue();
        } else {
            CUtility.ErrorCondition ecc;
            if (userInfo instanceof CObject.ErrorValue) {
                ecc = ((CObject.ErrorValue)userInfo).condition;
                if (ecc != null) {
                    errCode = ecc.getCode();
                }
            } else if (userInfo instanceof MCObject) {
                errCode = ((MCObject)userInfo).Status;
            } else if (userInfo instanceof CObject.ParseResult) {
                pr = (CObject.ParseResult)userInfo;
                if (pr.getErrorInfo() != null && pr.getErrorInfo().condition != null) {
                    ecc = pr.getErrorInfo().condition;
                    errCode = ecc.getCode();
                }
            } else {
                CalculatorBaseFragment.logFormatted("*Calculator Show Error With Object %@ From Sender %@ Class MISMATCHED", userInfo, sender);
            }
        }

        String msg = CalculationCoreBase.errorMessage(CUtility.ErrorCondition.fromCode(errCode));
        if(VersionControl.adsLoaded) {
            // The upgrade prompt replaces the error message only for the version error while ads
            // are loaded.
            if (VersionControl.adsLoaded && errCode == CUtility.ErrorCondition.TI_ERROR_VERSION.getCode()) {
                this.showUpgradeMessage("UPGRADE", msg);
                return;
            }

        }
        this.showMessageSafely("ERROR", msg);
    }

    public void showHint(final Object sender) {
        if (this.calcCore.enabledFlag) {
            if (this.mathInput.getDocument() != null) {
                CTokenSet.Token tok = this.mathInput.getDocument().findCommandAtCursor(this.mathInput.getDisplayMode() == GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint);
                if (tok == null) {
                    if (this.edgeTextView != null) {
                        this.edgeTextView.animate().alpha(0.0F).setDuration(125L);
                    }

                } else {
                    // The hint table loads lazily. If loading fails it stays null, each later call
                    // tries again, and no hint is shown meanwhile.
                    if (this.popupMap == null) {
                        try {
                            this.popupMap = PlistLoader.loadPlist(R.raw.function_hints, this.getContext());
                        } catch (Exception e) {
                            ;
                        }
                    }

                    if (this.popupMap == null) {
                        return;
                    }

                    Object hint = this.popupMap.get(tok.text);
                    if (hint != null && hint instanceof String) {
                        String s_hint = (String)hint;
                        int i_bgColor;
                        // The hint view is built and coloured once, so its colours follow the skin
                        // active at first use.
                        if (this.edgeTextView == null) {
                            this.edgeTextView = new MathGridView.EdgeTextView(this.getContext());

                            this.edgeTextView.setGravity(17);
                            this.edgeTextView.setMinimumScaleFactor(0.575F);
                            this.edgeTextView.setIncludeFontPadding(false);
                            this.edgeTextView.setTextSize(13.5F);
                            if (this.skin == 0) {
                                this.edgeTextView.setTextColor(ColorPalette.scaledBaseColor(0.8D, 0.9D));
                                this.edgeTextView.setBackground(this.getResources().getDrawable(R.drawable.popup_light_bg_0));
                            } else {
                                this.edgeTextView.setTextColor(ColorPalette.rgbaColor(1.0D, 1.0D, 1.0D, 1.0D));
                                this.edgeTextView.setBackground(this.getResources().getDrawable(R.drawable.popup_dark_bg_1));
                            }
                        }

                        if (this.mathInput == null) {
                            return;
                        }

                        MathEditor me = this.mathInput;
                        if (!(this.mathInput instanceof GMathView) && !(this.mathInput instanceof ProgramEditorView) && !(this.mathInput instanceof ProgramTableView)) {
                            return;
                        }

                        // For program editors the hint is positioned against the inner input view
                        // or the focused table cell, not the editor container.
                        if (me instanceof ProgramEditorView) {
                            me = ((ProgramEditorView)me).inputView;
                        }

                        if (me instanceof ProgramTableView) {
                            me = ((ProgramTableView)me).table.getFocusMathView();
                        }

                        View iv = me instanceof View ? (View)me : null;
                        if (iv == null) {
                            return;
                        }

                        ViewGroup rt = null;
                        if (iv.getParent() instanceof ViewGroup) {
                            rt = (ViewGroup)iv.getParent();
                        }

                        if (rt == null) {
                            return;
                        }

                        Rect cFrame = null;
                        Rect hFrame = new Rect(0, 0, iv.getWidth(), iv.getHeight());

                        hFrame = ViewGeometry.offsetRect(hFrame, iv, this.calculatorView);

                        // Only a GMathView with a caret view gets a hint placed; other editors
                        // return after the hint view exists.
                        if(iv instanceof GMathView) {
                            View cv = ((GMathView)iv).getCaretView();
                            if(cv == null) {
                                return;
                            }

                            cFrame = new Rect(0, 0, cv.getWidth(), cv.getHeight());

                            cFrame = ViewGeometry.offsetRect(cFrame, cv, this.calculatorView);
                            Point hPos = new Point(hFrame.left + (int)ViewGeometry.dpToPx(5.0F), cFrame.top - (int)ViewGeometry.dpToPx(27.0F));
                            // x is 30 dp left of the caret, never left of 5 dp inside the input.
                            // At 2x density, a caret at 200 px gives 200 - 60 = 140 px, if that is
                            // right of the inset.
                            double tokW = (double)ViewGeometry.dpToPx(60.0F);
                            double tokOffset = (double)ViewGeometry.dpToPx(30.0F);
                            // Snap the hint to a grid step near the caret
                            hPos.x = (int)Math.max(Math.max((double)cFrame.left / tokW, 0.0D) * tokW - tokOffset, (double)hPos.x);
                            double topLimit = ViewGeometry.dpToPx(2.0F) + this.mainDisplay.getTop();
                            // Show the hint below the caret when there is no room above it
                            if ((double)hPos.y < topLimit || this.mathInput instanceof ProgramEditorView) {
                                hPos.y = cFrame.top + cFrame.height() + (int)ViewGeometry.dpToPx(2.0F);
                                i_bgColor = 1;
                            } else {
                                i_bgColor = 0;
                            }

                            int widthLimit = (int)ViewGeometry.dpToPx(230.0F);
                            Point hPos_calc = ViewGeometry.offsetPoint(hPos, this.calculatorView, (View)iv.getParent());
                            this.edgeTextView.setAdjustsFontSizeToFitWidth(false);

                            this.edgeTextView.setTextSize(13.5F);

                            this.edgeTextView.setMaxLines(1);
                            this.edgeTextView.setText(s_hint);
                            android.support.constraint.Constraints.LayoutParams lps = new android.support.constraint.Constraints.LayoutParams(-2, -2);
                            this.edgeTextView.setLayoutParams(lps);
                            // measure(0, 0) passes UNSPECIFIED on both axes, giving the
                            // single-line natural size used for the layout params below.
                            this.edgeTextView.measure(0, 0);

                            android.support.constraint.Constraints.LayoutParams lps1 = new android.support.constraint.Constraints.LayoutParams(this.edgeTextView.getMeasuredWidth(), this.edgeTextView.getMeasuredHeight());

                            lps1.leftMargin = hPos_calc.x;
                            lps1.topMargin = hPos_calc.y;
                            lps1.leftToLeft = rt.getId();
                            lps1.topToTop = rt.getId();
                            // The width is capped at 230 dp, then padded by 6 dp; the height is
                            // padded by 3 dp.
                            lps1.width = Math.min(lps1.width, widthLimit);
                            lps1.width += (int)ViewGeometry.dpToPx(6.0F);
                            lps1.height += (int)ViewGeometry.dpToPx(3.0F);
                            // Lines split on newlines, with surrounding whitespace dropped. For 3
                            // lines of 40 px the height becomes 120 px. A hint above the caret is
                            // raised by 80 px so its bottom stays put.
                            ArrayList lines = new ArrayList(Arrays.asList(s_hint.split("\\s*\n\\s*")));
                            if (lines.size() > 1) {
                                this.edgeTextView.setMaxLines(lines.size());
                                int lineh = lps1.height;
                                lps1.height = lines.size() * lineh;
                                if (i_bgColor == 0) {
                                    lps1.topMargin -= lineh * (lines.size() - 1);
                                }
                            }

                            int parentWidth = rt.getWidth();
                            // Keeps the right edge inside the parent by shifting left.
                            if (lps1.leftMargin + lps1.width > parentWidth) {
                                lps1.leftMargin = parentWidth - lps1.width;
                            }

                            float maxTextWidth = widthLimit * 0.985F;
                            if ((float)this.edgeTextView.getMeasuredWidth() > maxTextWidth) {
                                // Text shrinks in proportion to the overflow: a 600 px text
                                // against a 453.1 px limit (460 px × 0.985) gives 13.5 × 453.1 /
                                // 600 ≈ 10.2.
                                this.edgeTextView.setTextSize(maxTextWidth / this.edgeTextView.getMeasuredWidth() * 13.5F);
                            }

                            this.edgeTextView.setAdjustsFontSizeToFitWidth(true);
                            if (this.edgeTextView.getParent() != iv.getParent()) {
                                if (this.edgeTextView.getParent() != null) {
                                    ViewGeometry.removeFromParent(this.edgeTextView);
                                }

                                rt.addView(this.edgeTextView);
                            }

                            this.edgeTextView.setLayoutParams(lps1);
                            // Fades in only when not already at 0.85, so repeated calls while the
                            // hint is visible do not flicker.
                            if (Math.abs(this.edgeTextView.getAlpha() - 0.85F) > 0.001D) {
                                this.edgeTextView.setAlpha(0.0F);

                                this.edgeTextView.animate().alpha(0.85F).setDuration(100L);
                            }

                        }
                    }
                }
            }
        }
    }

    public void showUpgradeMessage(final String title, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread, a video-unlock offer with the daily counts is added only while
            // launchCount is below purchaseCount. Off the main thread the plain dialog is always
            // posted.
            if (VersionControl.launchCount >= VersionControl.purchaseCount) {
                showUpgradeDialog(title, msg, false);
            } else {
                final String msg_calc = msg + " " + localize("OR") + "\n" + String.format(Locale.US, localize("Watch a Video to UNLOCK UPGRADE for %d minutes!"), VersionControl.maxFreeCalculations)
                         + "\n" + String.format(Locale.US, localize("%d/%d Daily Video(s)"), VersionControl.launchCount, VersionControl.purchaseCount);
                showUpgradeDialog(title, msg_calc, true);
            }

        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CalculatorFragment.this.showUpgradeDialog(title, msg, false);
                }
            });
        }
    }

    /**
     * Autocompletion is applied to st itself before parsing. err is written only on failure and
     * keeps the caller's value on success. pr is returned even on error, so callers must check it.
     */
    public CObject.ParseResult evaluateExpression(MathExpression st, MutableInt err, boolean showHint) {
        st.applyAutoComplete();
        this.calcCore.debugLog = true;
        CObject.ParseResult pr = this.calcCore.createObjectFrom(st, null);
        if (pr.getErrorInfo().condition != CUtility.ErrorCondition.TI_SUCCESS) {
            err.value = pr.getErrorInfo().condition.getCode();
            CalculatorBaseFragment.logFormatted("ERROR %d", pr.getErrorInfo().condition.getCode());
            if (showHint) {
                String msg = CalculationCoreBase.errorMessage(pr.getErrorInfo().condition);

                if (VersionControl.adsLoaded && pr.getErrorInfo().condition == CUtility.ErrorCondition.TI_ERROR_VERSION) {
                    this.showUpgradeMessage("UPGRADE", msg);
                } else {
                    this.showMessageSafely("ERROR", msg);
                }
            }
        }

        return pr;
    }

    public void showUpgradeDialog(String strFunction, String messageOfFunction, boolean watchVideo)
    {
        String warning;
        String title;
        boolean useLight = true;
        AlertDialog alert = null;


        title = localize(strFunction);
        warning = localize(messageOfFunction);
        if (title.equals(strFunction)) {
            title = null;
            warning = localize("UPGRADE To PRO Version") + "\n" + warning;
        }

        if (getContext() == null) {
            return;
        }

        try {
            useLight = (skin % 2) == 0;
            if (useLight) {
                alert = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
            } else {
                alert = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert).create();
            }
        } catch (Exception e) {
        }
        if (alert == null) {
            alert = new AlertDialog.Builder(getContext()).create();
        }


        if (title != null) {
            alert.setTitle(title);
        }
        alert.setMessage(warning);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, localize("Upgrade"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (menuCallbacks != null && calcCore.displayDigits == 1) {
                    menuCallbacks.onClosed(null);
                }
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(VersionControl.playStoreUrl));
                    intent.setPackage("com.android.vending");
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    try {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(VersionControl.playStoreUrl));
                        getContext().startActivity(myIntent);
                    } catch (Exception ex) {
                    }
                }
            }
        });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, localize("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (menuCallbacks != null && calcCore.displayDigits == 1) {
                    menuCallbacks.onClosed(null);
                }
            }
        });

        if (watchVideo) {
            alert.setButton(AlertDialog.BUTTON_NEUTRAL, localize("Watch Video"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (menuCallbacks != null && calcCore.displayDigits == 1) {
                        menuCallbacks.onClosed(null);
                    }
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            AdManager.showInterstitial(getActivity(), null);
                        }
                    }, 350);

                }
            });
        }


        alert.show();

    }


    @Override
    public void onResume() {
        super.onResume();

        if (this.needsAdCheck) {
            if (menuCallbacks != null && calcCore.displayDigits == 1) {
                menuCallbacks.onClosed(null);
            }
        }
        this.needsAdCheck = false;
        lastRunTime = System.currentTimeMillis();
    }

    public void saveGeoSolver(Object obj) {

        resetSolver(obj);

        Object state = geoSolverView.tag;
        if (state == null) {
            return;
        }

        try {
            calcCore.graphing.addGeoShape((MCGeoFunction.GeoState) state, "GeoShape");
        } catch (Exception ee) {

        }

        showGraph(geoSolverView, obj, "GeoGraph");

    }

    public void showMessageSafely(String title, String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showMessageDialog(title, message);
        } else {
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showMessageDialog(title, message);
                }
            });
        }


    }

    public void clearSolverTable(Object obj) {

        int rows = 0;
        MathTableView table;
        MathTableView.MathCellRecord rec;

        table = geoSolverView.table;
        rows = table.getRecordCount();
        for (int i = 0; i < rows; i++) {
            rec = geoSolverView.table.getRecord(i);
            if (rec.AssociationView instanceof MathTableView.MathTableCellView) {
                MathTableView.MathTableCellView tv = (MathTableView.MathTableCellView) rec.AssociationView;
                GMathView gv = (GMathView) tv.findViewById(com.ralrotec.calculatorfree.R.id.MathView);
                if (gv != null) {
                    gv.setText("");
                } else {
                    rec.MathString.setText("");
                }

            } else {
                rec.MathString.setText("");
            }

            rec.Result = null;
        }

        GeoSolverView solver = this.geoSolverView;
        solver.tag = null;
        solver.table.getSelectedRows().clear();
        geoSolverView.table.refreshAdapter();


    }

    public void showMessageDialog(String titleOfFunction, String messageOfFunction) {
        AlertDialog alert;
        String title;
        String warning;

        title = titleOfFunction;
        String underline = messageOfFunction;
        String derived = localize(underline);
        if (derived == null || underline.length() >= 22 || derived.equals(underline)) {
            if (derived != null) {
                underline = derived;
            }
        } else {
            underline = String.format("%s\n%s", underline, derived);
        }

        warning = underline;

        if (getContext() == null) {
            return;
        }

        boolean light;
        try {
            light = (skin % 2) == 0;
            if (light) {
                alert = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
            } else {
                alert = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert).create();
            }
        } catch (Exception e) {
            alert = new AlertDialog.Builder(getContext()).create();
        }

        alert.setTitle(localize(title));
        alert.setMessage(warning);

        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (menuCallbacks != null && calcCore.displayDigits == 1) {
                    menuCallbacks.onClosed(null);

                }
            }
        });

        alert.show();

    }

    public void resetSolver(Object obj) {

        if (geoSolverView == null) {
            return;
        }


        allowVerticalMove(geoSolverView, null);
        createGeometry(geoSolverView);

    }

    public void showGeoSolver(Object obj) {
        String function = "";

        if (obj != null && obj instanceof String) {
            function = (String) obj;
        }

        if (function.length() <= 0) {
            return;
        }
        if (sessionMap == null) {
            sessionMap = new HashMap();
        }

        try {
            geoSolverView = (GeoSolverView) sessionMap.get(function);
        } catch (Exception e) {
            return;
        }


        List<String> selectedItems = null;

        if (geoSolverView == null) {

            try {
                geoSolverView = (GeoSolverView) createTableEditor(com.ralrotec.calculatorfree.R.layout.geo_solver_view);


                if (geoSolverView == null) {
                    return;
                }

                sessionMap.put(function, geoSolverView);
                geoSolverView.titleLabel.setText(localize(function));
                applyTableEditorTheme(geoSolverView);

                geoSolverView.graphButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveGeoSolver(view);
                    }
                });
                geoSolverView.solveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetSolver(view);
                    }
                });
                geoSolverView.resetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearSolverTable(view);
                    }
                });
                geoSolverView.table.clearAll();

                geoSolverView.table.resetState();


                if (function.contains("Triangle Solver")){
                    geoSolverView.state = MCGeoFunction.MCGeoType.MCGeoType_Triangle.getIntValue();
                    addGeoPropertyRecord("Angle A", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Angle B", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Angle C", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Side a", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Side b", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Side c", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Height ha", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Height hb", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Height hc", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Perimeter P", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Area S", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Median ma", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Median mb", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Median mc", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Bisector bA", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Bisector bB", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Bisector bC", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Incircle r", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Circumcircle R", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Obtuse A?", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Obtuse B?", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Obtuse C?", "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);


                }
                if (function.contains("Rectangle Solver")){
                    geoSolverView.state = MCGeoFunction.MCGeoType.MCGeoType_Rectangle.getIntValue();
                    selectedItems = Arrays.asList("Side a", "Side b", "Diagonal D", "Perimeter P", "Area S", "Circumcircle R");


                }if (function.contains("Square Solver")){
                    geoSolverView.state = MCGeoFunction.MCGeoType.MCGeoType_Square.getIntValue();
                    selectedItems = Arrays.asList("Side a", "Diagonal D", "Perimeter P", "Area S", "Incircle r", "Circumcircle R");


                }
                if (function.contains("Parallelogram Solver")){
                    geoSolverView.state = MCGeoFunction.MCGeoType.MCGeoType_Parallelogram.getIntValue();
                    selectedItems = Arrays.asList("Side a", "Side b", "Angle A", "Angle B", "Diagonal D1", "Diagonal D2","Height ha", "Height hb", "Perimeter P", "Area S");

                }
                if (function.contains("Trapezoid Solver")){
                    geoSolverView.state = MCGeoFunction.MCGeoType.MCGeoType_Trapezoid.getIntValue();
                    selectedItems = Arrays.asList("Side a", "Side b", "Height h", "Area S");
                }
                if (function.contains("Circle Solver")){
                    geoSolverView.state = MCGeoFunction.MCGeoType.MCGeoType_Circle.getIntValue();
                    selectedItems = Arrays.asList("Radius R", "Perimeter P", "Area S");

                }
                if (function.contains("Ellipse Solver")){
                    geoSolverView.state = MCGeoFunction.MCGeoType.MCGeoType_Ellipse.getIntValue();
                    selectedItems = Arrays.asList("Radius a", "Radius b", "Foci c", "Perimeter P", "Area S");

                }
                if (function.contains("Sector Circle Solver")){
                    geoSolverView.state = MCGeoFunction.MCGeoType.MCGeoType_SectorCircle.getIntValue();
                    selectedItems = Arrays.asList("Radius R", "Angle θ", "Arc Length", "Chord Length", "Segment", "Perimeter P", "Area S");

                }
                if (function.contains("Sector Ellipse Solver")){
                    geoSolverView.state = MCGeoFunction.MCGeoType.MCGeoType_SectorEllipse.getIntValue();
                    selectedItems = Arrays.asList("Radius a", "Radius b", "Foci c", "Angle θ₀", "Angle θ₁", "Area S");

                }
                if (function.contains("Ring Solver")){
                    geoSolverView.state = MCGeoFunction.MCGeoType.MCGeoType_Ring.getIntValue();
                    selectedItems = Arrays.asList("Big Radius R", "Small Radius r", "Perimeter P", "Area S");

                }
                if (selectedItems != null) {
                    List<String> newSelected = new ArrayList<>(selectedItems);
                    for (String item : newSelected) {
                        addGeoPropertyRecord(item, "", geoSolverView.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    }

                }

                MathTableView.MathCellRecord irec = geoSolverView.table.getRecord(0);
                if (irec.ID instanceof HashMap){
                    HashMap hmap = new HashMap((HashMap) irec.ID);
                    hmap.put("GeoSolver", "GeoSolver");
                    irec.ID = hmap;
                }
            } catch (Exception ee) {
                return;
            }



        }

        if (geoSolverView != null) {

            ViewGeometry.removeFromParent(geoSolverView);
            this.calculatorView.contentLayout.addView(geoSolverView);
            this.calculatorView.activePanel = geoSolverView;
        }

        this.calculatorView.activePanel = this.geoSolverView;

        geoSolverView.table.refreshAdapter();
        Handler hand = new Handler() ;
        Runnable runny = new Runnable() {
            @Override
            public void run() {
                selectOriginCell(geoSolverView.table);
            }
        };
        hand.postDelayed(runny, 50);

        if (geoSolverView != null) {
            pushInputView(geoSolverView);
            pushDisplayView(geoSolverView);
        }

    }

    public HashMap loadGraphProperties() {

        HashMap hmap = this.hiddenMap;
        if (hmap != null) {
            return hmap;
        }

        Object stored = DataSavingCore.loadObject(getContext(), "GraphEQNProperties");
        if (stored != null && stored instanceof HashMap) {
            this.hiddenMap = (HashMap) stored;

        } else {
            hmap = new HashMap();
            this.hiddenMap = hmap;
        }

        return this.hiddenMap;


    }

    public void showTableView() {

        refreshEditors();
        if (this.secondaryGraphingView == null || mainTableView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            this.secondaryGraphingView = (GraphingView) inflater.inflate(com.ralrotec.calculatorfree.R.layout.main_graph_view, null);
            this.activeRenderingView = this.secondaryGraphingView.getRenderingView();
            this.activeRenderingView.errorListener = new GraphingView.ErrorListener() {
                @Override
                public void onError(Object cell, Object obj) {
                    showErrorFor(cell, obj);
                }
            };
            this.activeRenderingView.setCore(calcCore);
            this.activeRenderingView.setCoreTable(true);


        }

        refreshGraphView(this.secondaryGraphingView, true);

        this.calculatorView.mainTable = (MainTableView) this.activeRenderingView.table;
        mainTableView = this.calculatorView.mainTable;
        ViewGeometry.removeFromParent(mainTableView);
        this.calculatorView.contentLayout.addView(mainTableView);
        this.activeRenderingView.reloadData();
        if (mainTableView != null) {
            pushInputView(mainTableView);
            pushDisplayView(mainTableView);
        }

    }



    @Override
    public void onDestroyView() {
        releaseEditors();
        super.onDestroyView();
    }

    public void hideProgressBar(){
        if (mainHandler != null) {
            if (delayedRunnable != null) {
                mainHandler.removeCallbacks(delayedRunnable);
            }
        }

        if (this.mainDisplay.loadingView == null) {
            return;
        }

        this.mainDisplay.loadingView.setVisibility(View.INVISIBLE);


    }


    public void showSolverEditor(){
        if (tableEditorA == null) {
            tableEditorA = createTableEditor(com.ralrotec.calculatorfree.R.layout.table_editor_view);
            tableEditorA.titleLabel.setText(localize("Equation Solver"));
            tableEditorA.leftRightUpdate = true;
            applyTableEditorTheme(tableEditorA);
            HashMap hmap = new HashMap();
            hmap.put("EQN", "EQN");
            MathTableView.MathCellRecord irec = MathTableView.MathCellRecord.create(hmap, "EQN: 0=", new MathExpression(""),
                    null, GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint, null, true);
            applyThemeColors(irec);
            irec.HeaderTapWidth = 0;
            if (skin == 0) {
                irec.HeaderColor = ColorPalette.charcoal;
            } else {
                irec.HeaderColor = Color.WHITE;
            }
            tableEditorA.table.addRecord(irec, false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectOriginCell(tableEditorA.table);


                }
            }, 50);


        }

        if (tableEditorA != null) {
            ViewGeometry.removeFromParent(tableEditorA);
            this.calculatorView.contentLayout.addView(tableEditorA);
            this.calculatorView.activePanel = tableEditorA;
            this.tableEditorA.table.setClearOnNextInput('\u0002');
            tableEditorA.table.refreshAdapter();
        }

        if (this.tableEditorA != null) {
            pushInputView(this.tableEditorA);
            pushDisplayView(this.tableEditorA);
        }

    }


    public void dismissTopPanel(Object obj) {
        alphaPad.animateOut();
        Handler handler = new Handler();
        Runnable runny = new Runnable() {
            @Override
            public void run() {
                calculatorView.topPanel.setVisibility(View.GONE);


            }
        };

        handler.postDelayed(runny, 200);





    }

    public void showPeriodicTable(Object obj) {
        if (this.solverView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            this.solverView = inflater.inflate(com.ralrotec.calculatorfree.R.layout.periodic_table, null);
            View ButClose = solverView.findViewById(com.ralrotec.calculatorfree.R.id.ButClose);
            if(ButClose != null){
                ButClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewGeometry.removeFromParent(solverView);

                    }
                });

            }

        }

        if (skin == 1) {
            this.solverView.setBackgroundColor(CalculatorBaseFragment.grayColor(0.165, 1.0));
        }

        if (solverView.getParent() == this.calculatorView) {
            this.solverView.setVisibility(View.VISIBLE);

            try {
                this.calculatorView.bringChildToFront(this.solverView);
            }
            catch(Exception ex){

            }



        } else {
            ViewGeometry.removeFromParent(this.solverView);
            addCalcView(this.solverView);
        }



    }

    /**
     * Commits the current input before focus moves vertically. It returns false to keep the caret
     * in place when evaluation fails or a value does not fit a user-defined variable, and true
     * otherwise. Exceptions in the table branch are printed and the move is still allowed.
     */
    @Override
    public boolean allowVerticalMove(Object sender, Object inf_arg) {
        MutableInt finalErrorCode;

        if(mathInput == equationView || mathInput == matrixEditorView || mathInput == listEditorView) {
            finalErrorCode = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.getCode());
            CObject.ErrorValue checkV = runCalculation(mathInput.getDocument(), finalErrorCode,true);
            if(finalErrorCode.value != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                return false;
            }
            else {
                if(mathInput == matrixEditorView) {
                    matrixEditorView.applyCalculationResult(checkV,false);
                }
                if(mathInput == listEditorView) {
                    listEditorView.applyCalculationResult(checkV,false);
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
                if(IDStr != null && finalTable.getInputText().length() > 0) {
                    //A user-defined list whose input is an empty "{}" is left as it is.
                    finalErrorCode = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.getCode());
                    CObject.VariableObject vobj = calcCore.findVariable(IDStr);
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
                else if(IDStr != null && mathInput.getInputText().length() <= 0) {
                    CObject.VariableObject vobj = calcCore.findVariable(IDStr);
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
                    calcCore.storeExpression(focusedRecord.MathString.getText(), fx, null);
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
                            addVariableRecord(vn, finalEditor.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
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
            CObject.VariableObject vobj = calcCore.findVariable("TblInput");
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
            mainTableView.gridView.refresh();

        }
        return true;
    }

    @Override
    public void onBegin(CObject.ParsedExpression expr, CalculationCoreBase parser) {
        programTableView.table.clearFocus();
        for(int i= programTableView.table.getRecordCount() - 1; i >= 0; i--) {
            programTableView.table.getRecord(i).Editable = false;
        }
    }

    /**
     * Inserts the formatted "Val" of the focused dictionary record at the caret. It returns false
     * when there is no focus, the record ID is not a map, there is no value, or the display text
     * is empty.
     */
    public boolean insertDictionaryEntry(DictionaryDisplayView view, Object sender) {
        if(view.table.getFocusPath() == null)
            return false;
        int rIndex = view.table.getFocusPath().row;
        Object recordID = view.table.getRecord(rIndex).ID;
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
                popAllInputViews();
                popAllDisplayViews();
            }
            // The caret ends after the inserted text: index 3 plus "1.5" puts it at 6.
            int insertIndex = mathInput.getSelectionIndex();
            mathInput.insertText(insertBuffer,false,true);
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
        popAllDisplayViews();popAllInputViews();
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
            if (skin == 0) {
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
        programEditorView.inputView.undoStack.clear2();
        programEditorView.inputView.setText(sourceText);
        programEditorView.inputView.setSelection2(sourceText.length(),0);
        if(programEditorView == null)
            return;
        // An Android view can only have one parent, so the editor is detached before it is added
        // to the overlay container.
        ViewGeometry.removeFromParent(programEditorView);
        calculatorView.overlayContainer.addView(programEditorView);
        pushInputView(programEditorView);
        pushDisplayView(programEditorView);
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
            calcCore.saveCoreData(getContext());
            calcCore.saveConfig(getContext());
        }

        if(isProcessing()) {
            setProcessing(false);
            if(handler != null && historyRunnable != null)
                handler.removeCallbacks(historyRunnable);
            mainDisplay.historyView.saveHistory("History_Data",40,false);
        }
        savePreferences();
    }

    /**
     * The layout follows the identifier, and unknown identifiers get the default adapter.
     * Regression results and the two tutorial resources hide the history queue. Even skin indexes
     * get the "white" style, and skin 1 skips the header theme. Only the catalog builds a section
     * index.
     */
    public Object createDocumentList(String identifier, int resource, String resName ) {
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
       if((skin)%2 == 0) {
            adapter.applyStyle("white");
       }
       if(skin != 1)
            applyHeaderTheme(adapter, skin);
       adapter.setAnimationOn(false);
       adapter.setClickable(true);
       adapter.setFocusable(true);
       adapter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
       adapter.setHistName(resName);
       adapter.setUpContent(resource);
       if(resource == R.raw.catalog) {
            adapter.buildSectionIndex();
       }
       adapter.setListInfoListener(createDocumentListener(adapter));
       return adapter;
    }

    /**
     * The rows are rebuilt on every open. Mode-specific rows for SEQ, POL or PAR come first, then
     * the four X/Y range rows. The last four rows are appended with false.
     */
    public void showWindowSettings() {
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
                addVariableRecord("\u03B7Min", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableRecord("PlotStart", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableRecord("PlotEnd", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableRecord("PlotStep", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                break;
            case CoreFxPOL:
                addVariableRecord("\u03B8min", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableRecord("\u03B8max", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableRecord("\u03B8step", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                break;
            case CoreFxPAR:
                addVariableRecord("Tmin", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableRecord("Tmax", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableRecord("Tstep", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                break;
            default:
                break;
        }
        addVariableRecord("Xmin", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        addVariableRecord("Xmax", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        addVariableRecord("Ymin", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        addVariableRecord("Ymax", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        addVariableRecord("\u0394X", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, false);
        addVariableRecord("\u0394Y", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, false);
        addVariableRecord("ScrWidth", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, false);
        addVariableRecord("ScrHeight", tableEditorC.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, false);
        if (tableEditorC != null) {
            ViewGeometry.removeFromParent(tableEditorC);
            calculatorView.overlayContainer.addView(tableEditorC);
            calculatorView.activeTableEditor = tableEditorC;
        }
        tableEditorC.table.setClearOnNextInput(Character.valueOf((char) 0x02));
        tableEditorC.table.refreshAdapter();
        if(tableEditorC != null) {
            pushInputView(tableEditorC);
            pushDisplayView(tableEditorC);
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
    public void showTvmSolver(){
        if (tableEditorB == null) {
            tableEditorB = createTableEditor(R.layout.table_editor_view);
            tableEditorB.titleLabel.setText(localize("TVM Solver"));
            tableEditorB.leftRightUpdate = true;
            applyTableEditorTheme(tableEditorB);
            tableEditorB.table.clearAll();
            tableEditorB.table.clearFocus();
            addVariableRecord("\u2006N\u2006", tableEditorB.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableRecord("\u2006I%\u2006", tableEditorB.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableRecord("\u2006PV\u2006", tableEditorB.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableRecord("\u2006PMT\u2006", tableEditorB.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableRecord("\u2006FV\u2006", tableEditorB.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableRecord("\u2006P/Y\u2006", tableEditorB.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableRecord("\u2006C/Y\u2006", tableEditorB.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableRecord("\u2006PMTEnd\u2006", tableEditorB.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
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
            pushInputView(tableEditorB);
            pushDisplayView(tableEditorB);
        }
    }

    /**
     * The rows are rebuilt on every open, and the origin cell is selected right away rather than
     * after a delay.
     */
    public void showTableSetup(){
        if (tableEditorD == null) {
            tableEditorD = createTableEditor(R.layout.table_editor_view);
            tableEditorD.titleLabel.setText(localize("Table Setup"));
            tableEditorD.leftRightUpdate = true;
            applyTableEditorTheme(tableEditorD);
        }
        tableEditorD.table.clearAll();
        tableEditorD.table.clearFocus();
        addVariableRecord("TblStart", tableEditorD.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic,true);
        addVariableRecord("\u0394Tbl", tableEditorD.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic,true);
        addVariableRecord("TblInput",tableEditorD.table, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic,true);
        if (tableEditorD != null) {
            ViewGeometry.removeFromParent(tableEditorD);
            calculatorView.overlayContainer.addView(tableEditorD);
        }
        calculatorView.activeTableEditor = tableEditorD;
        tableEditorD.table.setClearOnNextInput(Character.valueOf((char) 0x02));
        tableEditorD.table.refreshAdapter();
        selectOriginCell(tableEditorD.table);
        if(tableEditorD != null) {
            pushInputView(tableEditorD);
            pushDisplayView(tableEditorD);
        }
    }

    /**
     * skinIndex % 2 picks both the view skin and the color palette, so odd and even skins share a
     * look.
     */
    public void showStatPlot(){
        if (statPlotView == null) {
            statPlotView = (STATPlotView) LayoutInflater.from(getContext()).inflate(R.layout.stat_plot_view, null);
            statPlotView.setSkinID(skin % 2);
        }
        ArrayList<HashMap> plotProperties = loadStatPlots();
        ArrayList<Integer> stdColors = new ArrayList<>(20);
        GraphingView.RenderingView.fillPalette(stdColors, skin % 2);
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
        applyTableColors(mainDisplay.historyView);
        MathTableView.ResultCallback resultCallback = new MathTableView.ResultCallback() {
            @Override
            public void onResult(CObject.ErrorValue res) {
                calcCore.formatResult(res);
            }
        };
        mainDisplay.historyView.loadHistoryAsync("History_Data", resultCallback, true, true);
    }



    @Override
    public boolean onPageClick(Object sender, Object inf_arg, String attachBuffer, HashMap args) {

        int insertIndex = mathInput.getSelectionIndex();
        mathInput.insertText(attachBuffer,false,true);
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
        for(int idx = finalGeoSolverView.table.getSelectedRows().size() - 1; idx >= 0; idx--)  {
            int cellIndex = ((Number) finalGeoSolverView.table.getSelectedRows().get(idx)).intValue();
            if(cellIndex >= 0 && finalGeoSolverView.table.getRecordCount() > cellIndex && arrayDim > cellIndex){
                checkRecord = finalGeoSolverView.table.getRecord(cellIndex);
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

    /**
     * Rebuilds the function list for the current graphing mode and brings it to the front of the
     * content frame. Returns early when the view is already showing and attached, so a second call
     * does not wipe the rows being edited.
     */
    public void showYEquals() {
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
            if (skin == 0) {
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
        GraphingView.RenderingView.fillPalette(arrayList, skin % 2);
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
                CObject.VariableObject key2 = calcCore.findVariable("ηMin");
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
                    CObject.VariableObject key = calcCore.findVariable(format3);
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
        popAllInputViews();
        popAllDisplayViews();
        pushInputView(this.yVarView.table);
        pushDisplayView(this.yVarView);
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
            TextView statusView = this.edgeTextView;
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
            popAllInputViews();
            popAllDisplayViews();
            // Setting INVISIBLE first makes showYEquals skip its "already showing" early return,
            // so it rebuilds the rows.
            this.yVarView.setVisibility(View.INVISIBLE);
            showYEquals();
        }
        ViewGroup viewGroup2 = this.tableEditorC;
        if (viewGroup2 != null && viewGroup2.getVisibility() == 0 && this.tableEditorC.getParent() != null) {
            showWindowSettings();
        }
        ViewGroup viewGroup3 = this.mainTableView;
        if (viewGroup3 != null && viewGroup3.getVisibility() == 0 && this.mainTableView.getParent() != null && this.mainTableView.focusContainer != this.calcCore.fxMode.ordinal()) {
            showTableView();
        }
        // A nonzero value means the skin was changed in the panel.
        int i3 = this.calcCore.skinMode == skin ? 0 : 1;
        if (this.calcCore.displayDigits != this.pageState && getContext() != null) {
            try {
                Toast.makeText(getContext(), "Please Restart the App!", Toast.LENGTH_SHORT).show();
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
                        menuCallbacks.onSelected(null);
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
                        menuCallbacks.onAction(null);
                    }
                }, 100L);
            }
        }
        // Without a reload, only the angle label needs refreshing.
        if (i == 0) {
            updateAngleLabels();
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
        mathTableView.scrollToCell(new MathTableView.CellPosition(0, 1), true);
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
            YVarConfigView yVarConfigView = (YVarConfigView) LayoutInflater.from(getContext()).inflate(R.layout.yvar_config_view, null);
            this.yVarConfigRef = new WeakReference<>(yVarConfigView);
            this.yVarView.configViewRef = new WeakReference<>(yVarConfigView);
            yVarConfigView.setSkinID(skin);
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
            GraphingView.RenderingView.fillPalette(arrayList, skin % 2);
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
                str = errorValue.hint;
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
        this.calcCore.pushInput(operandSlot);
    }

    /**
     * Selects the first cell of the first row. showYEquals calls this after a delay.
     */
    public void selectOriginCell(MathTableView mathTableView) {
        mathTableView.scrollToCell(new MathTableView.CellPosition(0, 0), true);
    }

    Handler editorHandler;
    Runnable editorTask;
    Handler geoHandler;
    Runnable geoTask;


    //MARK: -- Fx line style --

    @Override
    public void onResult(ArrayList list) {
        try {
            HashMap styles = loadGraphProperties();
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
                updated.put("DrawingType", GraphingFoundation.GEqnDrawingType.GEqnDrawinGreatOrEqual.getValue());
            } else if (styleIndex == 4 && calcCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxFUNC) {
                updated.clear();
                updated.put("DrawingType", GraphingFoundation.GEqnDrawingType.GEqnDrawingLessOrEqual.getValue());
            } else if (styleIndex == 7) {
                updated.clear();
                updated.put("LineType", GraphingFoundation.GSTATPathType.GSTATPathDot.ordinal());
            }
            // A non-Number color throws here and skips saving the style.
            if (list.size() >= 3) {
                updated.put("ColorID", ((Number) list.get(2)).intValue());
            }
            styles.put(fxName, updated);
            saveGraphProperties();

            // Redraws only when the graph view is attached, visible and more than faintly opaque.
            if (graphingView != null && graphingView.getParent() != null && graphingView.getVisibility() == View.VISIBLE && graphingView.getAlpha() > 0.2) {
                graphingView.beginRefresh();
                if (graphingView.getRenderingView().isAnimating()) {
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
    void bindCalculatorView(View v) {
        super.bindCalculatorView(v);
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
            Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(45L);
        } catch (Exception ignored) {
        }
    }


    //MARK: -- CalculationObserver_Delegate --

    @Override
    public void onEnd(CObject.ParsedExpression programCall, CalculationCoreBase theCore) {
        try {
            // Drops every reference to the finished program's view before releasing it.
            if (programTableView != null) {
                pendingItems.remove(programTableView);
                tempList.remove(programTableView);
                removePage(programTableView);
                removeAltPage(programTableView);
            }
            ButtonExView key = (ButtonExView) staticKeyboard.findViewById(com.ralrotec.calculatorfree.R.id.key42);
            // Puts key42 back in its idle look ("[ ? ]", style 0). onError gives it the "STOP"
            // look instead.
            key.textColor = 0;
            key.setTexts("[ ? ]", key.getDisplayText(true));
            CalculatorBaseFragment.logFormatted("Program End");
        } catch (Exception e) {
        }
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

    /**
     * After a commit, an active table editor shows the values its variables now hold.
     */
    void updateVariables() {
        if (mathInput instanceof TableEditorView) {
            refreshCellText(((TableEditorView) mathInput).table);
        }
    }


    @Override
    public void updateAlphaMode(Object meta) {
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
                ncf.alphaPad.themeMode = skin;
                alphaPad.callback = this;

                FragmentTransaction ts = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
                ts.setCustomAnimations(0, 0); //-- add any animation here...
                ts.replace(com.ralrotec.calculatorfree.R.id.AlphaContainer, alphaPad);
                ts.commitAllowingStateLoss();
                (calculatorView.activePad = alphaPad).actionListener = new PadActions.SelectListener() {
                    @Override
                    public int onSelect(Object sender, String key, Object item) {
                        if (key.equals("CLOSE")) {
                            CalculatorFragment.this.hideAlphaPad(null);
                            return 0;
                        }
                        if (item instanceof TemplateItem) {
                            CalculatorFragment.this.sendKey(sender, key);
                        } else {
                            CalculatorFragment.this.insertText(key, null);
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
                    public void onBadgeClick(Object owner) {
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
            handleCommand("DispGraph", this);
        if (result.outputType == CalculationCoreBase.PCOutputType.PCOutputTable)
            handleCommand("DispTable", this);
    }


    //MARK: -- ConfigDelegate Delegate --

    @Override
    public boolean allowHorizontalMove(Object config, Object meta) {
        MathEditor editor = mathInput;
        // For matrix, vector and equation editors, a horizontal move is allowed only if the
        // current document evaluates without error.
        if (editor == matrixEditorView || editor == listEditorView || editor == equationView) {
            CObject.ErrorValue result;
            MutableInt error = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.code());
            result = runCalculation(mathInput.getDocument(), error, true);
            if (error.value != CUtility.ErrorCondition.TI_SUCCESS.code()) {
                return false;
            }

            // mathInput is read again before each apply, so only the editor that is still active
            // gets the result.
            editor = mathInput;
            if (editor == matrixEditorView)
                matrixEditorView.applyCalculationResult(result, false);
            editor = mathInput;
            if (editor == listEditorView)
                listEditorView.applyCalculationResult(result, false);
            editor = mathInput;
            if (editor == equationView)
                equationView.applyCalculationResult(result, false);
        }
        return true;
    }


    //MARK: -- showErrorOutput --

    public void showErrorOutput(CalculationCoreBase.EvalResult result, CalculationCoreBase core) {
        String footer = CalculationCoreBase.errorMessage(result.condition);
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

        TableEditorView tableEditor = tableEditorA;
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
    public void onError(CObject.ParsedExpression programCall, CalculationCoreBase theCore) {
        try {
            ButtonExView key = (ButtonExView) staticKeyboard.findViewById(com.ralrotec.calculatorfree.R.id.key42);
            key.textColor = CalculatorBaseFragment.argbColor(1.0, 0.0, 0.3333333333333333, 1.0);
            key.setTexts("STOP", key.getDisplayText(true));
            CalculatorBaseFragment.logFormatted("Program Start");
        } catch (Exception e) {
        }
    }


    @Override
    public void onResize2(int cols, int rows) {

        mathInput.insertMatrix(cols, rows, insertMode);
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
            if (i < result.messages.size())
                tv.setText(String.format(Locale.US, "%d: %s", i + 1, result.messages.get(i)));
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

    /**
     * Closes the alpha pad the way back does: alpha mode 0, then the pad view is updated.
     */
    public void hideAlphaPad(Object sender) {
        alphaMode = 0;
        updateAlphaMode(sender);
    }

    @Override
    public void insertText(String key, Object meta) {
        boolean running = calcCore.isRunning();
        //-- While a program menu is shown, keys 1 to 7 pick a menu entry
        if (running && calcCore.isTraceEnabled() && key.length() == 1) {
            int ch = key.charAt(0);
            if ('1' <= ch && ch <= '7') {
                ch -= '0';
                setCoreDisplayIndex(ch);
                return;
            }
        }
        boolean recall = textVisible;
        if (recall) {
            // recall is true here, so textVisible becomes false and the indicator is always hidden.
            // Recall covers one key only.
            textVisible = !recall;
            if (!textVisible) {
                mainDisplay.rclLabel.setVisibility(View.INVISIBLE);
            } else {
                mainDisplay.rclLabel.setVisibility(View.VISIBLE);
            }
            CObject.VariableObject variable = calcCore.findVariable(key);
            if (variable != null) {
                // A variable with no value inserts an empty string.
                if (variable.getValue() != null) {
                    key = variable.getValue().formatDisplay();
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
        CObject.ErrorValue value = result.error;
        // Formats the value first if its text or math text is missing.
        if (value.hint == null || value.message == null) {
            calcCore.formatResult(value);
        }
        CObject.ExprNode node = result.node;
        if (node != null && node.token.desc == CTokenSet.CTokenDesc.CTk_PR_Output) {
            float column = result.minX;
            if (column >= 0.0F) {
                float row = result.minY;
                if (row >= 0.0F) {
                    if (programTableView == null) {
                        return;
                    }
                    // Positioned output applies only to rows below 7 and columns below 1024.
                    // Anything outside that range is dropped without output.
                    if (!(row >= 7.0F) && !(column >= 1024.0F)) {
                        // Adds blank rows until the table has at least result.minY records.
                        while (programTableView.table.getRecordCount() < result.minY) {
                            MathTableView.MathCellRecord record = MathTableView.MathCellRecord.create(null, "",
                                    new MathExpression(""), null,
                                    GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint, null, false);
                            applyThemeColors(record);
                            programTableView.table.addRecord(record, false);
                        }
                        // Rows count from 1 within the last 7 records. With 10 records and row 2,
                        // the index is 3 + 1 = 4. An index past the end is clamped to the last
                        // record.
                        int index = Math.max(programTableView.table.getRecordCount() - 7, 0) + (int) (result.minY - 1.0F);
                        int target = index >= programTableView.table.getRecordCount() ? programTableView.table.getRecordCount() - 1 : index;
                        MathTableView.MathCellRecord record = programTableView.table.getRecord(target);
                        String padding = "";
                        // Each column becomes two spaces, so column 3 indents by 6 spaces.
                        for (int i = 0; i < result.minX; i++) {
                            padding = padding + "  ";
                        }
                        String line = padding + value.hint;
                        // The row is overwritten in place as a non-editable plain text line.
                        record.ID = null;
                        record.Header = "";
                        record.MathString = new MathExpression(line);
                        record.DrawInfo = null;
                        record.DrawingType = GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint;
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
                GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint, value, false);
        applyThemeColors(record);
        programTableView.table.addRecord(record, false);
        programTableView.table.scrollToEnd(1);
    }


    //MARK: -- setBitmapOnGraph --

    public void setBitmapOnGraph(Object meta, Bitmap bm) {
        try {
            if (calcCore != null && calcCore.graphing != null && bm != null) {
                String feature = "";
                Object value = pendingInfo.get("Command");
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

        if (result.hasValue)
            programTableView.table.clearAll();

        //-- Clean up, Prune Excess Records
        while (programTableView.table.getRecordCount() > 30)
            programTableView.table.removeRecord(0, false);

        CObject.ExprNode expr = result.node;
        if (expr != null && ((desc = expr.token.desc) == CTokenSet.CTokenDesc.CTk_PR_Prompt || desc == CTokenSet.CTokenDesc.CTk_PR_Input)) {

            MathExpression mathExpr = new MathExpression("");
            // Prompt and Input add an editable row with the prompt as its header and an empty
            // expression for the reply.
            record = MathTableView.MathCellRecord.create(null, result.text, mathExpr, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, true);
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
                            localTable.scrollToCell(k, true);
                        }
                    }
                };
            }
            // The 25 ms delay lets the adapter refresh before the row is selected.
            editorHandler.postDelayed(editorTask, 25L);
        } else {
            MathExpression mathExpr = new MathExpression(result.text);
            record = MathTableView.MathCellRecord.create(null, "", mathExpr, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, false);
            applyThemeColors(record);

            programTableView.table.addRecord(record, false);
            programTableView.table.scrollToEnd(1);
        }

    }


    //MARK: -- Add GEQ Property Record --

    public void addGeoPropertyRecord(String title, String item, MathTableView table, GMathStringFoundation.GMathDrawingType type, boolean flag) {
        MathExpression expr = new MathExpression(item);
        HashMap config = new HashMap();
        // The "GeoProperty" key makes updateVariablesFromTable skip this row.
        config.put("GeoProperty", title);

        MathTableView.MathCellRecord record = MathTableView.MathCellRecord.create(config, title + "=", expr, null, type, null, flag);
        // A tap width of 0 makes the header untappable.
        record.HeaderTapWidth = 0;

        // Skin 0 uses a charcoal header. Every other skin uses white.
        if (skin == 0)
            record.HeaderColor = ColorPalette.charcoal;
        else
            record.HeaderColor = Color.WHITE;
        applyThemeColors(record);
        table.addRecord(record, false);
    }


    //MARK: -- Play System Clicker on Keys --

    public void playKeySound(Object obj) {

        //-- soundMode==0: no sound, soundMode==2: alternate click, otherwise system click.
        if (calcCore.soundMode == 0)
            return;
        int tag = 0;
        if (obj != null && obj instanceof Number)
            tag = ((Number) obj).intValue();
        // Only a null, non-Number or zero tag plays a sound.
        if (tag == 0)
            try {
                // The sound is played at full volume (1.0).
                if (calcCore.soundMode == 2)
                    ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 1.0F);
                else
                    ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0F);
            } catch (Exception e) {
            }
    }


    //MARK: -- onWatchVideo --

    @Override
    public void onWatchVideo(Object meta) {
        AdManager.showInterstitial(getActivity(), meta);
    }


    public void afterKey(Object process) {

        if (calcCore.enabledFlag) {
            // The buffer keeps only the most recent key process.
            if (sessionList == null)
                sessionList = new ArrayList(1);
            sessionList.clear();
            sessionList.add(process);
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

    Handler pollHandler;
    Runnable pollRunnable;

    Handler statHandler;
    Runnable statTask;

    Handler stepHandler;
    Runnable stepRunnable;

    /**
     * Moves the main display's y down by up to diff, but never by more than the table can actually
     * scroll. It returns at once when diff is not positive, when y already sits at the height *
     * scaleFactor cap, or when the list cannot scroll in either direction.
     */
    public void scrollTableBy(MathTableView lv, float diff) {
        if (diff <= 0 || mainDisplay.initialValue >= mainDisplay.getHeight() * scaleFactor || (!lv.getListView().canScrollList(-1) && !lv.getListView().canScrollList(1))) {
            return;
        }

        int pos = lv.getListView().getLastVisiblePosition();

        int offset = 1;

        double availableDiff = 0;
        // Adds up the heights of rows below the last visible one until there is enough room to
        // cover diff.
        while (pos + offset < lv.getRecordCount() && availableDiff < diff) {
            availableDiff += lv.measureRowHeight(pos + offset);
            offset++;
        }

        pos = lv.getListView().getFirstVisiblePosition();
        offset = 1;
        // If the rows below are not enough, the rows above the first visible one are counted as
        // well.
        while (pos - offset >= 0 && availableDiff < diff) {
            availableDiff += lv.measureRowHeight(pos - offset);
            offset++;
        }

        // Rows that are only partly visible also count: the part clipped above the top padding, or
        // below the bottom padding, is added.
        if (availableDiff < diff) {
            //scroll for rows masked out
            ViewGroup vg_0 = (ViewGroup) lv.getListView();

            View topView = null;
            for (int extraIndex = 0; extraIndex < vg_0.getChildCount() && availableDiff < diff; extraIndex++) {
                topView = vg_0.getChildAt(extraIndex);
                if (topView.getTop() < vg_0.getPaddingTop()) {
                    //top is hidden
                    availableDiff += Math.abs(topView.getTop() - vg_0.getPaddingTop());
                } else if (topView.getBottom() > vg_0.getHeight() - vg_0.getPaddingBottom()) {
                    //bottom is hidden
                    int hiddenHeight = topView.getBottom() - (vg_0.getHeight() - vg_0.getPaddingBottom());
                    availableDiff += hiddenHeight;
                }


            }
        }
        // Caps the move at the scrollable amount, so y moves only as far as the table can follow.
        double diffValue = Math.min(diff, availableDiff);
        if (diffValue <= 0) {
            return;
        }
        // Example: height 1000, scaleFactor 0.6, y 500, diffValue 200 gives y = min(700, 600) =
        // 600, so percent = 1 - 600/1000 = 0.4.
        mainDisplay.initialValue = (float) Math.min(mainDisplay.initialValue + diffValue, mainDisplay.getHeight() * scaleFactor);

        float percent = (float) (1.0 - mainDisplay.initialValue / mainDisplay.getHeight());

        mainDisplay.setInputHeightPercent(percent);

        mainDisplay.clearDisplay();
    }

    /**
     * Never pops the last page, and never pops a pinned top page.
     */
    void popPage() {
        if (inputViewStack.size() <= 1) {
            return;
        }
        if (pendingItems.contains(inputViewStack.get(inputViewStack.size() - 1))) {
            return;
        }

        // Called while the outgoing editor is still current, before it is taken off the stack.
        this.commitActiveEditor();

        inputViewStack.remove(inputViewStack.size() - 1);
        View mev = null;
        // The y-variable editor sits inside yVarView, so the wrapper view is the one detached.
        if (yVarView != null && mathInput == yVarView.table) {
            mev = yVarView;
        } else if (mathInput instanceof View) {
            mev = (View) mathInput;
        }
        try {
            if (mev != null && mev.getParent() != null) {
                ((ViewGroup) (mev.getParent())).removeView(mev);
            }
        } catch (Exception e) {
        }

        // The guard above keeps at least one page after removal, so this always holds.
        if (inputViewStack.size() > 0) {
            mathInput = (MathEditor) inputViewStack.get(inputViewStack.size() - 1);
        }
    }

    /**
     * Pops down to the base page. A pinned top page stops it, as it stops popPage.
     */
    public void popAllInputViews() {
        while (inputViewStack.size() > 1) {
            int count = inputViewStack.size();
            popPage();
            if (inputViewStack.size() == count) {
                break;
            }
        }
    }

    /**
     * Mirrors popAllInputViews for the alternate stack.
     */
    public void popAllDisplayViews() {
        while (displayViewStack.size() > 1) {
            int count = displayViewStack.size();
            popAltPage();
            if (displayViewStack.size() == count) {
                break;
            }
        }
    }


    @Override
    public void onResult(CalculationCoreBase.EvalResult result, final CalculationCoreBase core) {


        // Graph and table output share one display path. Home output pops at most one page from
        // each stack per result. None output acts only when it is visible.
        if (result.outputType == CalculationCoreBase.PCOutputType.PCOutputResult) {
            handleTextOutput(result, core);
        } else if (result.outputType == CalculationCoreBase.PCOutputType.PCOutputString) {
            handlePromptOutput(result, core);
        } else if (result.outputType == CalculationCoreBase.PCOutputType.PCOutputError) {
            showErrorOutput(result, core);
        } else if (result.outputType == CalculationCoreBase.PCOutputType.PCOutputMenu) {
            showProgramOutput(result, core);
        } else if (result.outputType == CalculationCoreBase.PCOutputType.PCOutputGraph) {
            handleOutputDisplay(result, core);
        } else if (result.outputType == CalculationCoreBase.PCOutputType.PCOutputTable) {
            handleOutputDisplay(result, core);
        } else if (result.outputType == CalculationCoreBase.PCOutputType.PCOutputHome) {
            // A page is popped only when the stack holds more than two.
            if (inputViewStack.size() > 2) {
                popPage();
            }
            if (displayViewStack.size() > 2) {
                popAltPage();
            }
            if (graphingView != null && graphingView.getVisibility() == View.VISIBLE && graphingView.getAlpha() > 0f) {
                graphingView.dismiss(null);
            }
        } else if (result.outputType == CalculationCoreBase.PCOutputType.PCOutputNone && result.hasValue) {
            clearProgramTable(result, core);
        }
    }


    @Override
    public void saveHistoryState(final Object mev) {

        // A Handler built without a looper binds to the calling thread's looper.
        if (handler == null) {
            handler = new Handler();
        }

        if (clipResetRunnable == null) {

            clipResetRunnable = new Runnable() {
                @Override
                public void run() {
                    resetClipPoint();
                }
            };
        }

        // The 1 ms delay runs resetClipPoint only after this call and the super call have
        // finished. postDelayed does not merge repeats, so quick calls can queue several runs.
        handler.postDelayed(clipResetRunnable, 1L);

        // After text found in hiddenMap is inserted, the caret is moved back by its length. An
        // Integer value then moves it forward again: with selection 10, length 5 and value 2, the
        // caret goes to 7. Any other non-null value leaves the caret at the start of the inserted
        // text.
        if (mev instanceof String && hiddenMap != null) {
            Object obj = hiddenMap.get((String) mev);
            if (obj instanceof Integer) {
                int len = ((String) mev).length();
                mathInput.setSelection2(mathInput.getSelectionIndex() - len + (int) obj, mathInput.getSelectionLength());

            } else if (obj != null) {
                int len = ((String) mev).length();
                mathInput.setSelection2(mathInput.getSelectionIndex() - len, mathInput.getSelectionLength());
                mathInput.moveRight();

            }
        }

        if (mainDisplay != null && mainDisplay.notificationLabel != null) {
            mainDisplay.notificationLabel.setVisibility(View.INVISIBLE);
        }

        super.saveHistoryState(mev);
    }

    /**
     * Mirrors popPage for the alternate stack. It keeps at least one page and never pops a pinned
     * top.
     */
    public void popAltPage() {
        if (displayViewStack.size() <= 1) {
            return;
        }
        if (tempList.contains(displayViewStack.get(displayViewStack.size() - 1))) {
            return;
        }
        removeAltPageTop();
        displayViewStack.remove(displayViewStack.size() - 1);
        View mev = null;
        if (yVarView != null && focusedEditor == yVarView.table) {
            mev = yVarView;

        } else if (focusedEditor == mainTableView) {
            activeRenderingView.cancelCalc();
        } else if (focusedEditor instanceof View) {
            mev = (View) focusedEditor;
        }
        try {
            if (mev != null && mev.getParent() != null) {
                ((ViewGroup) (mev.getParent())).removeView(mev);
            }
        } catch (Exception e) {
        }

        // At least one page remains after the guard, so this index is valid.
        focusedEditor = displayViewStack.get(displayViewStack.size() - 1);
    }


    /**
     * A variable that is missing, or has a null value, is shown as an empty expression.
     */
    public void addVariableRecord(String varName, MathTableView lv, GMathStringFoundation.GMathDrawingType type, boolean canDelete) {
        CObject.VariableObject record = calcCore.findVariable(varName);
        String varValueHexString = null;
        if (record != null && record.getValue() != null) {
            varValueHexString = record.getValue().formatDisplay();
        }
        String varValueStr;
        if (varValueHexString == null) {
            varValueStr = "";
        } else {
            varValueStr = varValueHexString;
        }

        MathExpression gse0 = new MathExpression(varValueStr);
        HashMap cellData = new HashMap<>();

        cellData.put("VarName", varName);
        MathTableView.MathCellRecord r;
        r = MathTableView.MathCellRecord.create(cellData,
                varName + "=",
                gse0, null, type, null, canDelete);
        // A zero tap width means the header takes no taps.
        r.HeaderTapWidth = 0;

        applyThemeColors(r);
        lv.addRecord(r, false);
    }

    /**
     * Removing the top page goes through popPage so that currentEditor is updated. Removing a
     * lower page leaves currentEditor unchanged.
     */
    public void removePage(Object mev) {
        if (inputViewStack.size() <= 1) {
            return;
        }
        if (pendingItems.contains(mev)) {
            return;
        }
        if (inputViewStack.get(inputViewStack.size() - 1) == mev) {
            popPage();
            return;
        }
        inputViewStack.remove(mev);
        View v = null;
        if (yVarView != null && mev == yVarView.table) {
            v = yVarView;
        } else if (mev instanceof View) {
            v = (View) mev;
        }

        try {
            if (v != null && v.getParent() != null) {
                ((ViewGroup) (v.getParent())).removeView(v);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Stat plot edits are applied before the view is detached, and are saved afterwards. All of
     * this happens only if the view is attached.
     */
    public void onYVarClosed(Object parent) {
        if (yVarConfigRef != null) {
            ViewGeometry.removeFromParent(yVarConfigRef.get());
        }
        if (statPlotView != null && statPlotView.getParent() != null) {

            statPlotView.saveTabSelections();
            ViewGeometry.removeFromParent(statPlotView);

            saveStatPlots();
        }

    }

    /**
     * Mirrors removePage for the alternate stack. Removing the table page also cancels the
     * renderer calculation.
     */
    public void removeAltPage(Object mev) {
        if (displayViewStack.size() <= 1) {
            return;
        }
        if (tempList.contains(mev)) {
            return;
        }
        if (displayViewStack.get(displayViewStack.size() - 1) == mev) {
            popAltPage();
            return;
        }
        displayViewStack.remove(mev);
        View v = null;
        if (yVarView != null && mev == yVarView.table) {
            v = yVarView;
        } else if (mev == mainTableView) {
            activeRenderingView.cancelCalc();
        } else if (mev instanceof View) {
            v = (View) mev;
        }

        try {
            if (v != null && v.getParent() != null) {
                ((ViewGroup) (v.getParent())).removeView(v);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onDataReset(Object sender) {

        // The entryCount newest history entries are the user-created ones. Their code files are
        // deleted before the config and core data are saved.
        ViewGeometry.removeFromParent(configView);
        CalculationEvaluator saveTool = new CalculationEvaluator();
        saveTool.appContext = getContext();
        saveTool.setHistory(calcCore.getHistoryList());
        // delete the code files of the user-created entries at the end of the history list
        for (int i = calcCore.getHistoryList().size() - calcCore.entryCount; i < calcCore.getHistoryList().size(); i++) {
            HashMap m = (HashMap) calcCore.getHistoryList().get(i);
            if (m instanceof HashMap) {
                String code0 = (String) m.get("Name");
                if (code0 != null) {
                    calcCore.deleteCodeFile(code0);
                }
            }
        }

        saveTool.saveConfig(getContext());
        saveTool.saveCoreData(getContext());
        // Any pending history poll is cancelled before pollHistoryReady starts a new one.
        if (pollHandler != null && pollRunnable != null) {
            pollHandler.removeCallbacks(pollRunnable);
        }
        mainDisplay.historyView.clearAll();
        pollHistoryReady();
        if (menuCallbacks != null) {
            // Closing the menu is delayed by 150 ms so the reset display work runs first.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menuCallbacks.onClosed(null);
                }
            }, 150);

        }

    }

    /**
     * An axis whose min and max are both 0 counts as unset and gets a range centred on zero, in
     * dp. If pxToDp gives 360, x spans -180 to 180. NaN is passed for the other axis.
     */
    public void initGraphBounds(SizeF bounds) {

        double goodWidth = ViewGeometry.pxToDp(bounds.getWidth());
        double goodHeight = ViewGeometry.pxToDp(bounds.getHeight());
        if (calcCore.graphing.xMin == 0 && calcCore.graphing.xMin == calcCore.graphing.xMax) {
            calcCore.graphing.setRange(-goodWidth * 0.5, goodWidth * 0.5, Double.NaN, Double.NaN, null, null, null, null);
        }
        if (calcCore.graphing.yMin == 0 && calcCore.graphing.yMin == calcCore.graphing.yMax) {
            calcCore.graphing.setRange(Double.NaN, Double.NaN, -goodHeight * 0.5, goodHeight * 0.5, null, null, null, null);

        }

    }

    public void addHistoryItem(HashMap e) {
        // In alpha mode 2, single-letter titles A-Z, in either case, are not added to history.
        if (alphaMode == 2) {
            String title = ((String) e.get("MainTitle")).toUpperCase();
            if (title.length() == 1 && 'A' <= title.charAt(0) && title.charAt(0) <= 'Z') {
                return;
            }
        }

        Node node = new Node(e);
        if (fxHistoryBar != null) {
            fxHistoryBar.addToHistory(node);

        }
        // The history hint shows only once history has more than one entry, and at most three
        // times in total. The counter goes up even when the calculator view is hidden.
        if (fxHistoryBar != null && fxHistoryBar.getHistory() != null && fxHistoryBar.getHistory().size() > 1) {
            // the history hint is shown at most three times
            if (calcCore.counter < 3) {
                calcCore.counter++;
            } else {
                return;
            }
            if (!calculatorView.hidden) {
                try {
                    // The subtitle box is inflated once and then reused. Light styling is applied
                    // only for skin 0.
                    if (subtitleBox == null) {
                        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                        View view = layoutInflater.inflate(R.layout.subtitle_box_view, null);
                        subtitleBox = (CSubtitleBoxView) view;
                        if (calculatorView.subtitleBoxes == null) {
                            calculatorView.subtitleBoxes = new ArrayList<>();
                        }
                        calculatorView.subtitleBoxes.add(subtitleBox);

                        if (skin == 0) {
                            subtitleBox.subtitleText.setTextColor(ColorPalette.charcoal);
                            Drawable drawable = getContext().getResources().getDrawable(R.mipmap.subtitle_box_0);
                            subtitleBox.setBackground(drawable);
                        }

                    }
                    if (subtitleBox != null) {
                        subtitleBox.setVisibility(View.VISIBLE);
                        subtitleBox.setAlpha(1f);

                        // The hint is anchored and shown only when a static keyboard exists.
                        if (staticKeyboard != null) {

                            subtitleBox.anchorView = staticKeyboard.findViewById(R.id.key3);
                            subtitleBox.container = calculatorView;
                            subtitleBox.subtitleText.setText(localize("Functions History"));

                            subtitleBox.positionAboveAnchor();
                            subtitleBox.show();

                        }
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    @Override
    public void onNotify(Object observer, final HashMap dict) {

        Object cmdValue = dict.get("Command");
        if (cmdValue != null && cmdValue instanceof String) {
            final String cmd = (String) cmdValue;
            if (cmd.equals("Clear Entries")) {
                Handler handler = new Handler();
                // Runs after a 200 ms delay. y is reset to 0 and the input takes just under the
                // full height.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mainDisplay.historyView.clearAll();
                        pollHistoryReady();
                        cachedResult = null;
                        mainDisplay.initialValue = 0;
                        mainDisplay.setInputHeightPercent(0.999999f);
                        mainDisplay.clearDisplay();

                    }
                }, 200);

            } else if (cmd.equals("Reset Default")) {
                onClosed(null);
            } else if (cmd.startsWith("Background Photo")) {
                // Kept so the picked image, returned under request code 84, can be matched to this
                // command.
                pendingInfo = dict;
                Intent _Intent;
                _Intent = new Intent();
                _Intent.setType("image/*");
                _Intent.setAction(Intent.ACTION_GET_CONTENT);
                getActivity().startActivityForResult(Intent.createChooser(_Intent, "Select Picture"), 84);
            } else if (cmd.equals("Share")) {
                Object img = dict.get("Image");
                // Share works only with a Bitmap. Without one, nothing happens.
                if (img == null || !(img instanceof Bitmap)) {
                    return;
                }

                final Bitmap bitmap = (Bitmap) img;
                try {
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1) {
                        // Without write permission, a request is made with code 1 and no dialog is
                        // shown.
                        ActivityCompat.requestPermissions((Activity) getContext(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    } else {

                        AlertDialog alertDialog;
                        try {
                            // Even skins use the light dialog theme and odd skins the dark one. If
                            // the themed builder throws, the default builder is used.
                            if (skin % 2 == 0) {
                                alertDialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert).create();

                            } else {
                                alertDialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert).create();
                            }
                        } catch (Exception r) {
                            alertDialog = new AlertDialog.Builder(getContext()).create();
                        }
                        String desc0 = "Exported Photo";
                        if (dict.get("Description") != null && dict.get("Description") instanceof String) {
                            desc0 = (String) dict.get("Description");
                        }
                        final String desc = desc0;
                        alertDialog.setTitle(localize("Save Image"));
                        alertDialog.setMessage(localize("Save Image to Photos Gallery"));

                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, localize("Save"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
                                                bitmap, VersionControl.appName, desc);
                                        // The share-finished callback fires on either button, but
                                        // only when displayDigits is 1.
                                        if (menuCallbacks != null && calcCore.displayDigits == 1) {
                                            menuCallbacks.onClosed(null);
                                        }
                                    }
                                });

                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, localize("Cancel"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (menuCallbacks != null && calcCore.displayDigits == 1) {
                                            menuCallbacks.onClosed(null);
                                        }
                                    }
                                });


                        alertDialog.show();

                    }
                } catch (Exception e) {
                }
            } else if (cmd.equals("Rate & Review")) {
                ((RatingPrompt) null).show(getContext());
            }
        }
    }

    /**
     * The graph view is created once. Later calls do nothing.
     */
    public void prepareGraphView() {
        if (graphingView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View rview0 = layoutInflater.inflate(R.layout.main_graph_view, null);
            graphingView = (GraphingView) rview0;

            renderingView = graphingView.getRenderingView();

            // The Infinity core draws graphs at a smaller base scale.
            if (VersionControl.defaultCoreType == VersionControl.CoreType.CoreInfinity) {
                renderingView.baseScale = 0.475f;
            }
            final GraphingView.RenderingView rr = renderingView;
            rr.errorListener = new GraphingView.ErrorListener() {
                @Override
                public void onError(Object sender, Object error) {
                    showErrorFor(sender, error);

                }
            };
            renderingView.setCore(calcCore);

            graphingView.setCALCViewSetupListener(new GraphingView.CALCViewSetupListener() {
                @Override
                public void onSetup(GraphingCALCView calcView) {
                    CompactKeyboardView keyboard = new CompactKeyboardView(getContext());
                    final GraphingCALCView cview = calcView;
                    calcView.addView(keyboard);
                    ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
                    lp.leftToLeft = calcView.getId();
                    lp.rightToRight = calcView.getId();
                    lp.bottomToBottom = calcView.getId();
                    lp.topToTop = R.id.guideKBTop;
                    keyboard.setLayoutParams(lp);
                    keyboard.setBackgroundColor(Color.RED);
                    calcView.lowerPanel = keyboard;
                    // Even skins load keyboard variant false and odd skins load true, matching the
                    // dialog theme parity.
                    if (skin % 2 == 0) {
                        keyboard.loadKeyboard(false);
                    } else {
                        keyboard.loadKeyboard(true);
                    }

                    keyboard.setOnkeyListener(new KeyboardCallback() {
                        @Override
                        public void onKeyClick(View view, String key, String shiftkey) {

                            // Each key goes to the renderer first, then to the calc view.
                            rr.onKey(view, key);
                            cview.onKeyPress(view, key);

                        }

                        @Override
                        public void onShiftChanged(boolean shifted) {

                        }

                        @Override
                        public void onModeChanged(int mode) {

                        }
                    });
                }
            });


        }
    }

    /**
     * Null is ignored. GMathView editors keep 20 undo levels.
     */
    public void pushInputView(MathEditor mev) {
        if (mev == null) {
            return;
        }
        if (mev instanceof GMathView) {
            ((GMathView) mev).undoStack.maxSize = 20;
        }
        // When the stack has more than one page, pushing an editor that is already there moves it
        // to the top instead of adding it twice.
        if (inputViewStack.size() > 1 && inputViewStack.contains(mev)) {
            inputViewStack.remove(mev);
        }

        inputViewStack.add(mev);
        mathInput = (MathEditor) inputViewStack.get(inputViewStack.size() - 1);
        // The top page always becomes the current editor and reports to this fragment.
        mathInput.setDelegate(this);
    }

    @Override
    public void onStep(CObject.ParsedExpression parsedExpression, CalculationCoreBase calculationCoreBase) {
        // Posts to the main looper, because steps may be reported from another thread. The single
        // runnable is reused.
        if (stepHandler == null) {
            stepHandler = new Handler(Looper.getMainLooper());
        }

        if (stepRunnable == null) {
            stepRunnable = new Runnable() {
                @Override
                public void run() {
                    hideProgramOutput(null);
                }
            };

        }

        stepHandler.postDelayed(stepRunnable, 25);
    }

    /**
     * Acts only when the main input is the current editor. The input height is kept as a fraction
     * between 0.0001 and 0.9999.
     */
    public void resetClipPoint() {

        if (mathInput != mainDisplay.inputView) {
            return;
        }

        double h0 = ((GMathView) mathInput).measureContentHeight();
        double percent = h0 / mainDisplay.getHeight();
        if (percent > 0.9999) {
            percent = 0.9999;
        }
        if (percent < 0.0001) {
            percent = 0.0001;
        }

        // The input area grows when the content is taller than the space below y and the change is
        // more than 0.1%. Example: content 450, height 1000, y 600 leaves 400 of space, so percent
        // becomes 0.45.
        if (Math.abs(percent - mainDisplay.getInputHeightPercent()) > 0.001 && h0 > mainDisplay.getHeight() - mainDisplay.initialValue) {
            mainDisplay.setInputHeightPercent((float) percent);

            mainDisplay.clearDisplay();
            mainDisplay.historyView.scrollToEnd(0);
            if (statHandler == null) {
                statHandler = new Handler();
            }

            if (statTask == null) {

                statTask = new Runnable() {
                    @Override
                    public void run() {
                        resetClipPointY();
                    }
                };
            }


            // resetClipPointY is deferred by 1 ms so it runs after the display has been cleared
            // and scrolled.
            statHandler.postDelayed(statTask, 1L);


        } else if (percent < 1 - scaleFactor && mainDisplay.initialValue >= mainDisplay.getHeight() * scaleFactor - 1 && Math.abs(1 - scaleFactor - mainDisplay.getInputHeightPercent()) > 0.001) {
            mainDisplay.setInputHeightPercent((float) (1 - scaleFactor));
            mainDisplay.clearDisplay();
            mainDisplay.historyView.scrollToEnd(0);
        }


    }

    /**
     * Same ordering rules as pushInputView, for the alternate stack. Unlike pushInputView, it sets no
     * delegate.
     */
    public void pushDisplayView(Object mev) {
        if (mev == null) {
            return;
        }
        if (displayViewStack.size() > 1 && displayViewStack.contains(mev)) {
            displayViewStack.remove(mev);
        }
        displayViewStack.add(mev);
        focusedEditor = displayViewStack.get(displayViewStack.size() - 1);

    }


    public void pollHistoryDone() {

    }

    /**
     * Called by popAltPage before the top entry is removed. It does nothing here.
     */
    void removeAltPageTop() {
    }
}
