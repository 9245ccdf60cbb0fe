package com.ralrotec.calculatorplus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.util.SizeF;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.ViewGeometry;
import app.rating.prompt.RatingPrompt;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.CalculationEvaluator;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.doclist.Node;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.GMathStringsEditor;
import com.ralrotec.graphingview.GraphingCALCView;
import com.ralrotec.graphingview.GraphingView;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditor;
import com.ralrotec.uicomponent.ColorPalette;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.MainDisplay;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.cviews.CSubtitleBoxView;
import com.ralrotec.uicomponent.documentview.DocumentPage;
import com.calbelix.keyboard.listener.KeyboardCallback;
import com.calbelix.view.CompactKeyboardView;

import java.util.ArrayList;
import java.util.HashMap;

public class CalculatorFragment extends InfinityCalculatorFragment implements
        MathEditor.Listener, MathEditorView.MathEditorDelegate,
        MathTableView.MathTableDelegate,
        ConfigView.ConfigViewListener, DocumentPage.PageClickListener,
        YVarConfigView.PropertiesListener, CalculationCoreBase.CalculationObserver {

    Handler pollHandler;
    Runnable pollRunnable;

    Handler statHandler;
    Runnable statTask;

    Runnable graphTask;

    Handler handler;
    Runnable historyRunnable;

    Handler stepHandler;
    Runnable stepRunnable;

    public GestureDetector gestureDetector = null;

    /**
     * Moves the main display's y down by up to diff, but never by more than the table can actually
     * scroll. It returns at once when diff is not positive, when y already sits at the height *
     * scaleFactor cap, or when the list cannot scroll in either direction.
     */
    public void scrollTableBy(MathTableView lv, float diff) {
        if (diff <= 0 || mainDisplay.y >= mainDisplay.getHeight() * scaleFactor || (!lv.getListView().canScrollList(-1) && !lv.getListView().canScrollList(1))) {
            return;
        }

        int pos = lv.getListView().getLastVisiblePosition();

        int offset = 1;

        double availableDiff = 0;
        // Adds up the heights of rows below the last visible one until there is enough room to
        // cover diff.
        while (pos + offset < lv.getRowCount() && availableDiff < diff) {
            availableDiff += lv.getRowHeight(pos + offset);
            offset++;
        }

        pos = lv.getListView().getFirstVisiblePosition();
        offset = 1;
        // If the rows below are not enough, the rows above the first visible one are counted as
        // well.
        while (pos - offset >= 0 && availableDiff < diff) {
            availableDiff += lv.getRowHeight(pos - offset);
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
        mainDisplay.y = (float) Math.min(mainDisplay.y + diffValue, mainDisplay.getHeight() * scaleFactor);

        float percent = (float) (1.0 - mainDisplay.y / mainDisplay.getHeight());

        mainDisplay.setInputHeightPercent(percent);

        mainDisplay.clearDisplay();
    }

    /**
     * Never pops the last page, and never pops a pinned top page.
     */
    void popPage() {
        if (pageStack.size() <= 1) {
            return;
        }
        if (pinnedPages.contains(pageStack.get(pageStack.size() - 1))) {
            return;
        }

        // Called while the outgoing editor is still current, before it is taken off the stack.
        this.commitActiveEditor();

        pageStack.remove(pageStack.size() - 1);
        View mev = null;
        // The y-variable editor sits inside yVarView, so the wrapper view is the one detached.
        if (yVarView != null && currentEditor == yVarView.editor) {
            mev = yVarView;
        } else if (currentEditor instanceof View) {
            mev = (View) currentEditor;
        }
        try {
            if (mev != null && mev.getParent() != null) {
                ((ViewGroup) (mev.getParent())).removeView(mev);
            }
        } catch (Exception e) {
        }

        // The guard above keeps at least one page after removal, so this always holds.
        if (pageStack.size() > 0) {
            currentEditor = (MathEditor) pageStack.get(pageStack.size() - 1);
        }
    }


    @Override
    public void onResult(CalculationCoreBase.EvalResult result, final CalculationCoreBase core) {


        // Graph and table output share one display path. Home output pops at most one page from
        // each stack per result. None output acts only when it is visible.
        if (result.outputType == CalculationCoreBase.PCOutputType.PCOutputResult) {
            appendProgramOutput(result, core);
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
            if (pageStack.size() > 2) {
                popPage();
            }
            if (altPageStack.size() > 2) {
                popAltPage();
            }
            if (graphingView != null && graphingView.getVisibility() == View.VISIBLE && graphingView.getAlpha() > 0f) {
                graphingView.dismiss(null);
            }
        } else if (result.outputType == CalculationCoreBase.PCOutputType.PCOutputNone && result.visible) {
            clearProgramTable(result, core);
        }
    }


    @Override
    public void saveHistoryState(final Object mev) {

        // A Handler built without a looper binds to the calling thread's looper.
        if (handler == null) {
            handler = new Handler();
        }

        if (historyRunnable == null) {

            historyRunnable = new Runnable() {
                @Override
                public void run() {
                    resetClipPoint();
                }
            };
        }

        // The 1 ms delay runs resetClipPoint only after this call and the super call have
        // finished. postDelayed does not merge repeats, so quick calls can queue several runs.
        handler.postDelayed(historyRunnable, 1L);

        // After text found in hiddenMap is inserted, the caret is moved back by its length. An
        // Integer value then moves it forward again: with selection 10, length 5 and value 2, the
        // caret goes to 7. Any other non-null value leaves the caret at the start of the inserted
        // text.
        if (mev instanceof String && hiddenMap != null) {
            Object obj = hiddenMap.get((String) mev);
            if (obj instanceof Integer) {
                int len = ((String) mev).length();
                currentEditor.setSelection2(currentEditor.getSelectionIndex() - len + (int) obj, currentEditor.getSelectionLength());

            } else if (obj != null) {
                int len = ((String) mev).length();
                currentEditor.setSelection2(currentEditor.getSelectionIndex() - len, currentEditor.getSelectionLength());
                currentEditor.getCaretPosition();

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
        if (altPageStack.size() <= 1) {
            return;
        }
        if (altPinnedPages.contains(altPageStack.get(altPageStack.size() - 1))) {
            return;
        }
        removeAltPageTop();
        altPageStack.remove(altPageStack.size() - 1);
        View mev = null;
        if (yVarView != null && currentAltPage == yVarView.editor) {
            mev = yVarView;

        } else if (currentAltPage == mainTableView) {
            graphRendererB.cancelCalc();
        } else if (currentAltPage instanceof View) {
            mev = (View) currentAltPage;
        }
        try {
            if (mev != null && mev.getParent() != null) {
                ((ViewGroup) (mev.getParent())).removeView(mev);
            }
        } catch (Exception e) {
        }

        // At least one page remains after the guard, so this index is valid.
        currentAltPage = altPageStack.get(altPageStack.size() - 1);
    }


    /**
     * A variable that is missing, or has a null value, is shown as an empty expression.
     */
    public void addVariableRecord(String varName, MathTableView lv, GMathStringFoundation.GMathDrawingType type, boolean canDelete) {
        CObject.VariableEntry record = calcCore.getVariable(varName);
        String varValueHexString = null;
        if (record != null && record.getValue() != null) {
            varValueHexString = record.getValue().getHexString();
        }
        String varValueStr;
        if (varValueHexString == null) {
            varValueStr = "";
        } else {
            varValueStr = varValueHexString;
        }

        GMathStringsEditor gse0 = new GMathStringsEditor(varValueStr);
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
        if (pageStack.size() <= 1) {
            return;
        }
        if (pinnedPages.contains(mev)) {
            return;
        }
        if (pageStack.get(pageStack.size() - 1) == mev) {
            popPage();
            return;
        }
        pageStack.remove(mev);
        View v = null;
        if (yVarView != null && mev == yVarView.editor) {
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

            statPlotView.applyChanges();
            ViewGeometry.removeFromParent(statPlotView);

            saveStatPlots();
        }

    }

    /**
     * Mirrors removePage for the alternate stack. Removing the table page also cancels the
     * renderer calculation.
     */
    public void removeAltPage(Object mev) {
        if (altPageStack.size() <= 1) {
            return;
        }
        if (altPinnedPages.contains(mev)) {
            return;
        }
        if (altPageStack.get(altPageStack.size() - 1) == mev) {
            popAltPage();
            return;
        }
        altPageStack.remove(mev);
        View v = null;
        if (yVarView != null && mev == yVarView.editor) {
            v = yVarView;
        } else if (mev == mainTableView) {
            graphRendererB.cancelCalc();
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
        saveTool.appContext = R();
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

        saveTool.saveConfig(R());
        saveTool.saveCoreData(R());
        // Any pending history poll is cancelled before pollHistoryReady starts a new one.
        if (pollHandler != null && pollRunnable != null) {
            pollHandler.removeCallbacks(pollRunnable);
        }
        mainDisplay.historyView.clearDisplay();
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
            calcCore.graphing.updateBounds(-goodWidth * 0.5, goodWidth * 0.5, Double.NaN, Double.NaN, null, null, null, null);
        }
        if (calcCore.graphing.yMin == 0 && calcCore.graphing.yMin == calcCore.graphing.yMax) {
            calcCore.graphing.updateBounds(Double.NaN, Double.NaN, -goodHeight * 0.5, goodHeight * 0.5, null, null, null, null);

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
                    if (subtitleBoxView == null) {
                        LayoutInflater layoutInflater = LayoutInflater.from(R());
                        View view = layoutInflater.inflate(R.layout.subtitle_box_view, null);
                        subtitleBoxView = (CSubtitleBoxView) view;
                        if (calculatorView.subtitleBoxes == null) {
                            calculatorView.subtitleBoxes = new ArrayList<>();
                        }
                        calculatorView.subtitleBoxes.add(subtitleBoxView);

                        if (skinIndex == 0) {
                            subtitleBoxView.subtitleText.setTextColor(ColorPalette.charcoal);
                            Drawable drawable = R().getResources().getDrawable(R.mipmap.subtitle_box_0);
                            subtitleBoxView.setBackground(drawable);
                        }

                    }
                    if (subtitleBoxView != null) {
                        subtitleBoxView.setVisibility(View.VISIBLE);
                        subtitleBoxView.setAlpha(1f);

                        // The hint is anchored and shown only when a static keyboard exists.
                        if (staticKeyboard != null) {

                            subtitleBoxView.anchorView = staticKeyboard.findViewById(R.id.key3);
                            subtitleBoxView.container = calculatorView;
                            subtitleBoxView.subtitleText.setText(localize("Functions History"));

                            subtitleBoxView.updateAnchorPosition();
                            subtitleBoxView.showAnimated();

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
                        mainDisplay.historyView.clearDisplay();
                        pollHistoryReady();
                        cachedResult = null;
                        mainDisplay.y = 0;
                        mainDisplay.setInputHeightPercent(0.999999f);
                        mainDisplay.clearDisplay();

                    }
                }, 200);

            } else if (cmd.equals("Reset Default")) {
                onClosed(null);
            } else if (cmd.startsWith("Background Photo")) {
                // Kept so the picked image, returned under request code 84, can be matched to this
                // command.
                pendingCommand = dict;
                Intent _Intent;
                _Intent = new Intent();
                _Intent.setType("image/*");
                _Intent.setAction(Intent.ACTION_GET_CONTENT);
                K().startActivityForResult(Intent.createChooser(_Intent, "Select Picture"), 84);
            } else if (cmd.equals("Share")) {
                Object img = dict.get("Image");
                // Share works only with a Bitmap. Without one, nothing happens.
                if (img == null || !(img instanceof Bitmap)) {
                    return;
                }

                final Bitmap bitmap = (Bitmap) img;
                try {
                    if (a.b.f.a.a_2.a(R(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1) {
                        // Without write permission, a request is made with code 1 and no dialog is
                        // shown.
                        ActivityCompat.requestPermissions((Activity) R(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    } else {

                        AlertDialog alertDialog;
                        try {
                            // Even skins use the light dialog theme and odd skins the dark one. If
                            // the themed builder throws, the default builder is used.
                            if (skinIndex % 2 == 0) {
                                alertDialog = new AlertDialog.Builder(R(), android.R.style.Theme_Material_Light_Dialog_Alert).create();

                            } else {
                                alertDialog = new AlertDialog.Builder(R(), android.R.style.Theme_Material_Dialog_Alert).create();
                            }
                        } catch (Exception r) {
                            alertDialog = new AlertDialog.Builder(R()).create();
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
                                        MediaStore.Images.Media.insertImage(R().getContentResolver(),
                                                bitmap, VersionControl.appName, desc);
                                        // The share-finished callback fires on either button, but
                                        // only when displayDigits is 1.
                                        if (menuCallbacks != null && calcCore.displayDigits == 1) {
                                            menuCallbacks.onShareFinished(null);
                                        }
                                    }
                                });

                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, localize("Cancel"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (menuCallbacks != null && calcCore.displayDigits == 1) {
                                            menuCallbacks.onShareFinished(null);
                                        }
                                    }
                                });


                        alertDialog.show();

                    }
                } catch (Exception e) {
                }
            } else if (cmd.equals("Rate & Review")) {
                ((RatingPrompt) null).show(R());
            }
        }
    }

    /**
     * The graph view is created once. Later calls do nothing.
     */
    public void initGraphView() {
        if (graphingView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(R());
            View rview0 = layoutInflater.inflate(R.layout.main_graph_view, null);
            graphingView = (GraphingView) rview0;

            graphRenderer = graphingView.getRenderingView();

            // The Infinity core draws graphs at a smaller base scale.
            if (VersionControl.defaultCoreType == VersionControl.CoreType.CoreInfinity) {
                graphRenderer.baseScale = 0.475f;
            }
            final GraphingView.RenderingView rr = graphRenderer;
            rr.errorListener = new GraphingView.ErrorListener() {
                @Override
                public void onError(Object sender, Object error) {
                    showErrorFor(sender, error);

                }
            };
            graphRenderer.setCore(calcCore);

            graphingView.setCALCViewSetupListener(new GraphingView.CALCViewSetupListener() {
                @Override
                public void onSetup(GraphingCALCView calcView) {
                    CompactKeyboardView keyboard = new CompactKeyboardView(R());
                    final GraphingCALCView cview = calcView;
                    calcView.addView(keyboard);
                    ConstraintLayout.a_2 lp = new ConstraintLayout.a_2(0, 0);
                    lp.d = calcView.getId();
                    lp.g_2 = calcView.getId();
                    lp.k = calcView.getId();
                    lp.h = R.id.guideKBTop;
                    keyboard.setLayoutParams(lp);
                    keyboard.setBackgroundColor(Color.RED);
                    calcView.lowerPanel = keyboard;
                    // Even skins load keyboard variant false and odd skins load true, matching the
                    // dialog theme parity.
                    if (skinIndex % 2 == 0) {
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
    public void pushPage(MathEditor mev) {
        if (mev == null) {
            return;
        }
        if (mev instanceof GMathView) {
            ((GMathView) mev).undoStack.maxLevels = 20;
        }
        // When the stack has more than one page, pushing an editor that is already there moves it
        // to the top instead of adding it twice.
        if (pageStack.size() > 1 && pageStack.contains(mev)) {
            pageStack.remove(mev);
        }

        pageStack.add(mev);
        currentEditor = (MathEditor) pageStack.get(pageStack.size() - 1);
        // The top page always becomes the current editor and reports to this fragment.
        currentEditor.setDelegate(this);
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

        if (currentEditor != mainDisplay.inputView) {
            return;
        }

        double h0 = ((GMathView) currentEditor).measureContentHeight();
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
        if (Math.abs(percent - mainDisplay.getInputHeightPercent()) > 0.001 && h0 > mainDisplay.getHeight() - mainDisplay.y) {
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


        } else if (percent < 1 - scaleFactor && mainDisplay.y >= mainDisplay.getHeight() * scaleFactor - 1 && Math.abs(1 - scaleFactor - mainDisplay.getInputHeightPercent()) > 0.001) {
            mainDisplay.setInputHeightPercent((float) (1 - scaleFactor));
            mainDisplay.clearDisplay();
            mainDisplay.historyView.scrollToEnd(0);
        }


    }

    /**
     * Same ordering rules as pushPage, for the alternate stack. Unlike pushPage, it sets no
     * delegate.
     */
    public void pushAltPage(Object mev) {
        if (mev == null) {
            return;
        }
        if (altPageStack.size() > 1 && altPageStack.contains(mev)) {
            altPageStack.remove(mev);
        }
        altPageStack.add(mev);
        currentAltPage = altPageStack.get(altPageStack.size() - 1);

    }


    public void pollHistoryDone() {

    }

    /**
     * Called by popAltPage before the top entry is removed. It does nothing here.
     */
    void removeAltPageTop() {
    }
}
