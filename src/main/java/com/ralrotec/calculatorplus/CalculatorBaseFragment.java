/*
 * Drives a calculator screen. It inflates one of two layouts by core type, and setupCalculator
 * builds the evaluator, keyboards, display and history bar once. It then turns key presses,
 * history-bar picks, alpha-pad taps and document-list choices into actions. Both onKeyPressed
 * methods, handleTitle and handleCommand end in one dispatch: a restriction check, then a handler
 * from functionTitleMap, else sendKey, which swaps in an alias picked by the display mode and
 * calls insertText. Actions work on mathInput and on input and display view stacks that
 * setupCalculator seeds. Most cast this to CalculatorFragment, and dispatch needs the maps that
 * initMaps builds from setupKeyListeners.
 */
package com.ralrotec.calculatorplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.MutableBoolean;
import android.util.SizeF;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AdManager;
import app.core.UpgradeManager;
import app.core.ViewGeometry;
import app.locale.LocaleManager;
import app.ui.ConverterFragment;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.CalculationEvaluator;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.doclist.DocListAdapter;
import com.ralrotec.doclist.NodeListView;
import com.ralrotec.doclist.PlistLoader;
import com.ralrotec.doclist.HistoryQueue;
import com.ralrotec.doclist.Node;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.gmstrings.RenderConfig;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.graphingview.GraphingView;
import com.ralrotec.graphingview.MainTableView;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.gridview.MathGridView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditor;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.ColorPalette;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.DictionaryDisplayView;
import com.ralrotec.uicomponent.FxHistoryBar;
import com.ralrotec.uicomponent.GeoSolverView;
import com.ralrotec.uicomponent.MainDisplay;
import com.ralrotec.uicomponent.ProgramEditorView;
import com.ralrotec.uicomponent.ProgramTableView;
import com.ralrotec.uicomponent.TableEditorView;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.YVarView;
import com.ralrotec.uicomponent.alphapad.AlphaPadCallback;
import com.ralrotec.uicomponent.alphapad.AlphaPadFragment;
import com.ralrotec.uicomponent.cviews.CSubtitleBoxView;
import com.ralrotec.uicomponent.documentview.DefaultPageAdapter;
import com.ralrotec.uicomponent.documentview.DocumentPage;
import com.ralrotec.uicomponent.eqnviews.EQNResultView;
import com.ralrotec.uicomponent.eqnviews.EQNView;
import com.ralrotec.uicomponent.statplot.STATPlotView;
import com.calbelix.keyboard.listener.KeyboardCallback;
import com.calbelix.pager.TabPagerAdapter;
import com.calbelix.view.ButtonExView;
import com.calbelix.view.SlideKeyboardView;
import com.calbelix.view.StaticKeyboardView;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings({"NullableProblems", "FieldCanBeLocal", "unchecked", "ConstantConditions", "RedundantSuppression", "UnusedAssignment"})
public abstract class CalculatorBaseFragment extends Fragment implements AlphaPadCallback, CalculationCoreBase.CalculationListener {
    // Passed as the first argument to every createDocumentList call here. It is static and not
    // final, so a change reaches every instance.
    public static String DOCUMENT_ROOT_KEY = "DocumentRootController1";
    // One of three editors whose pending result handleEnter applies with applyCalculationResult
    // when it is the focused editor and the input has no source text.
    protected EQNView equationView;
    public MainTableView mainTableView;
    protected EQNResultView equationResultView;
    public WeakReference<YVarConfigView> yVarConfigRef;
    // Flipped by the RCL handler, toggleTextVisibility, and mirrored in the visibility of the main
    // display's rclLabel.
    protected boolean textVisible;
    public FxHistoryBar fxHistoryBar;
    // Flipped by the Ins key through toggleInsert.
    protected boolean insertMode;
    public StaticKeyboardView staticKeyboard;
    // toggleAlpha moves between 0 and 1, and toggleLock goes to 2 from 0 or 1 and back to 0 from
    // 2. Alpha-pad keys and onSubmit reset it to 0 unless it is 2, so 2 survives key presses while
    // 1 lasts for one key.
    protected int alphaMode;
    public SlideKeyboardView slideKeyboard;
    // Toggled only by the Shift key on the alpha pad, which returns before any other dispatch.
    protected boolean shiftActive;
    public AlphaPadFragment alphaPad;
    protected double scaleFactor;
    public GraphingView graphingView;
    // Recall position for editEntry. It is built with the record count or the recalled record
    // index as the second CellPosition argument, and the next search starts from its row minus
    // one. clearInput sets it to null, so recall starts again from the newest record.
    protected MathTableView.CellPosition selectionRange;
    public GraphingView.RenderingView renderingView;
    HashMap pendingInfo;
    public GraphingView secondaryGraphingView;
    ArrayList<HashMap> menuItems;
    public GraphingView.RenderingView activeRenderingView;
    TableEditorView tableEditorA;
    public ConfigView configView;
    TableEditorView tableEditorB;
    public CSubtitleBoxView subtitleBox;
    TableEditorView tableEditorC;
    protected int pageState;
    TableEditorView tableEditorD;
    // Read and written only through the synchronized isProcessing and setProcessing, so every
    // thread sees the latest value.
    protected boolean processing;
    DictionaryDisplayView dictionaryView;
    // When set, sendKey logs each title it inserts, after aliasing, through logFormatted.
    public boolean loggingEnabled;
    HashMap popupMap;
    GeoSolverView geoSolverView;
    View solverView;
    ProgramEditorView programEditorView;
    ProgramTableView programTableView;
    // Preview flags for the two keyboards. wasPreviewShown returns the stored flag and then
    // refreshes it, so each read gives the state stored at the previous call.
    public boolean staticKeyPreview;
    public boolean slideKeyPreview;
    DefaultPageAdapter shareHistory;
    // Created on the first Enter that has content, then reused. It runs delayedRunnable on the
    // thread that created it.
    public Handler mainHandler;
    public View rootView;
    DefaultPageAdapter listHistory;
    // Created once and kept, because removeCallbacks matches by instance. A new Runnable on each
    // Enter would leave earlier indicators still pending.
    public Runnable delayedRunnable;
    // Built once. setupKeyListeners installs it on the static keyboard on each call, and it
    // forwards clicks to onKeyPressed with the static keyboard as sender.
    public KeyboardCallback primaryKeyboardListener;
    DefaultPageAdapter statHistory;
    // Built and installed only the first time a slide keyboard exists. It forwards clicks to
    // onKeyPressed with the slide keyboard as sender.
    public KeyboardCallback slideKeyboardListener;
    DefaultPageAdapter testHistory;
    // Set at the top of setupCalculator so a second call returns at once.
    protected boolean setupDone;
    DefaultPageAdapter mathHistory;
    DefaultPageAdapter angleHistory;
    protected boolean busyFlag;
    DefaultPageAdapter appsHistory;
    public boolean keysReady;
    DefaultPageAdapter drawHistory;
    // The evaluator made in setupCalculator and shared with calculatorView.core. It is null before
    // setup, so key handlers that use it need setup to have run.
    CalculationEvaluator calcCore;
    DefaultPageAdapter prgmHistory;
    // Maps each title to its handler, filled by initHandlers. Dispatch reads it after the
    // restriction check and before falling back to sendKey, so a title found here does not reach
    // insertText through dispatch.
    protected HashMap<String, KeyActionHandler> functionTitleMap;
    DefaultPageAdapter distHistory;
    // Maps a key title to the text inserted for MathPrint input, filled by initMathAliases.
    // registerAlias stores its second argument as the key. Templates here carry their commas, so
    // nCr inserts Cnr(,).
    protected HashMap mathPrintAliases;
    DefaultPageAdapter varsHistory;
    // The same mapping for classic input, filled by initAliases. sendKey picks this map whenever
    // mathInput is not in MathPrint mode.
    protected HashMap classicAliases;
    DefaultPageAdapter matrixHistory;
    // Aliases applied only by handleCommand, turning DispGraph into Graph and DispTable into Table
    // before dispatch.
    protected HashMap displayAliases;
    DefaultPageAdapter memHistory;
    // keys that need the upgrade in the restricted version
    protected HashMap restrictedMap;
    DefaultPageAdapter catalogHistory;
    // keys that stay usable in the restricted version
    protected HashMap freeMap;
    DefaultPageAdapter tutorialHistory;
    // keys that are not added to the history bar
    protected HashMap keyLabels;
    public DefaultPageAdapter reserveHistory;
    // Maps a key view id to the code passed to calcCore.setWarnLevel on each press. Ids without an
    // entry send 0.
    protected HashMap<Integer, Integer> keyIdCodes;
    public DefaultPageAdapter extraHistory;
    protected HashMap extraAliases;
    // Its webView is blanked when the tutorial list closes under the CoreInfinity core type.
    DocumentPage documentPage;
    // The editor every key action works on. Most actions branch on its runtime type, so the same
    // key acts differently in the main input, the program editor, the table editors and the list
    // or matrix editors.
    protected MathEditor mathInput;
    HashMap<Object, DocumentPage> pageCache;
    // Created in setupCalculator with the main input as its first entry. handleEnter scans it for
    // a ProgramTableView while a program runs, and showQuit pops only when it holds more than one
    // view.
    protected ArrayList inputViewStack;
    // handleBack slides this page out first when it is a DefaultPageAdapter and is shown.
    View activePage;
    protected ArrayList pendingItems;
    // Skin index copied from core.skinMode. Most styling tests skin % 2, but some tests compare
    // skin with 0 or 1 exactly. A value of 2 therefore gets light dialogs and a light background
    // by parity, yet the dark history-bar color, whose test is skin == 0.
    public int skin;
    // When this is the matrix, list or equation editor, handleEnter applies its result instead of
    // calculating the input.
    Object focusedEditor;
    protected ArrayList displayViewStack;
    public ViewGroup contentGroup;
    protected ArrayList tempList;
    // Found by bindCalculatorView as the root or its first child. Setup reads the keyboards,
    // display, history bar and containers from it.
    public CalculatorView calculatorView;
    protected HashMap sessionMap;
    // Receives onClosed after dialogs only while calcCore.displayDigits is 1. Receives onAction
    // when the upgrade-state timer in setupCalculator clears the state.
    public CalculatorCallbacks menuCallbacks;
    protected ArrayList sessionList;
    public View backgroundOverlay;
    protected MathGridView.EdgeTextView edgeTextView;
    public MainDisplay mainDisplay;
    protected HashMap hiddenMap;
    public ConstraintLayout backgroundLayout;
    protected MathEditorView listEditorView;
    public STATPlotView statPlotView;
    protected MathEditorView matrixEditorView;
    public YVarView yVarView;
    // Set to true by the worker thread in setupCalculator once loadCoreData returns.
    protected boolean coreReady = false;
    // Package whose launch intent checkProVersion looks up.
    public String proPackageName = "com.ralrotec.calculatorplus";
    // The stored LaunchTimes plus one, set by loadPreferences. showOffsetConfig runs only while it
    // is at most 2, and setupCalculator compares it with VersionControl.calculationCount.
    int launchTimes = 0;
    // RunningTimes value read by loadPreferences.
    long runningTime = 0L;
    long lastRunTime = 0L;
    public int pendingCount = 0;
    public int retryCount = 0;
    public Handler uiHandler = null;
    // Counts retryLayout calls. Once a failing call has made the count 2, no further retry is
    // posted.
    private int layoutRetries = 0;

    // initDefaults is empty here. It runs from the superclass constructor, so a subclass override
    // runs before the subclass's own field initializers, which then overwrite anything it set on
    // those fields.
    public CalculatorBaseFragment() {
        initDefaults();
    }

    // Builds a map from alternating keys and values. A trailing key without a value is dropped:
    // mapOf("a", 1, "b") yields only a=1. The initial capacity is half the argument count.
    public static HashMap mapOf(Object... args) {
        HashMap map = new HashMap<>(args.length / 2);
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 >= args.length) break;
            map.put(args[i], args[i + 1]);
        }
        return map;
    }

    public static void logFormatted(String format, Object... args) {
        // Accepts format strings with %@ placeholders by rewriting them as %s. For example,
        // logFormatted("FClicked %@", "sin(") logs FClicked sin( under the tag NSLog.
        String cFormat = format.replace("%@", "%s");
        String javaFormat = String.format(cFormat, args);
        Log.i("NSLog", javaFormat);
    }

    // Takes components in 0..1, scales each by 255 and truncates, and passes alpha first as
    // Color.argb expects. For example, 0.5 becomes 127 and 1.0 becomes 255.
    public static int argbColor(double r, double g, double b, double a) {
        return Color.argb((int) (a * 255.0), (int) (r * 255.0), (int) (g * 255.0), (int) (b * 255.0));
    }

    // A gray of the given level in 0..1 with the given alpha, each scaled by 255 and truncated.
    public static int grayColor(double v, double a) {
        int gray = (int) (v * 255.0);
        return Color.argb((int) (a * 255.0), gray, gray, gray);
    }

    // Pops both view stacks before opening the TVM solver.
    public void openTvmSolver(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        calculatorFragment.popAllInputViews();
        calculatorFragment.popAllDisplayViews();
        calculatorFragment.showTvmSolver();
    }

    // Handles CLEAR and AC. The outcome depends on the current editor and on whether its input is
    // empty, so a second press on an already empty main input clears the display.
    public void clearInput(Object sender, Object extra, String title) {
        MathEditor inputView = mathInput;
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        // The dictionary view ignores CLEAR.
        if (inputView instanceof DictionaryDisplayView) {
            return;
        }
        // In the program editor CLEAR deletes the current line only when autoIndent is on.
        // Otherwise nothing happens.
        if (inputView instanceof ProgramEditorView) {
            GMathView mathView = ((ProgramEditorView) inputView).inputView;
            if (mathView.autoIndent) {
                mathView.deleteCurrentLine();
            }
        } else if (!(inputView instanceof TableEditorView) && !(inputView instanceof MathTableView)) {
            // In the list editor, with the selection at row -1 and an empty input, CLEAR empties
            // the whole list in the selected column instead of the input.
            MathEditorView editorView = listEditorView;
            if (inputView == editorView) {
                MathGridView gridView = editorView.gridView;
                if (gridView != null && gridView.getSelectedPosition() != null
                        && listEditorView.gridView.getSelectedPosition().getRow() == -1
                        && mathInput.getInputText() != null && mathInput.getInputText().length() <= 0) {
                    try {
                        // The selected column indexes the editor's display-object list, whose
                        // entry must be a VariableObject holding an MCList. Any cast or index
                        // failure is swallowed, and the CLEAR is still recorded before returning.
                        MCObject.MCList mcList = (MCObject.MCList) ((CObject.VariableObject) ((ArrayList) listEditorView.gridView.getDisplayObject())
                                .get(listEditorView.gridView.getSelectedPosition().getColumn())).getValue();
                        if (MCObject.isListLike(mcList)) {
                            mcList.clear();
                            // The grid refresh rebuilds the grid, so the position is captured
                            // first and the cursor is moved back to it afterwards.
                            MathGridView.GridPosition position = listEditorView.gridView.getSelectedPosition();
                            listEditorView.gridView.refresh();
                            listEditorView.moveToCell(position);
                        }
                    } catch (Exception ignored) {
                    }
                    calculatorFragment.saveHistoryState("CLEAR");
                    calculatorFragment.cancelPendingHintAndShow(sender);
                    return;
                }
            }
            // An EQN view with empty input moves to its first cell instead of clearing anything.
            if (inputView instanceof EQNView) {
                MathEditorView eqnView = (EQNView) inputView;
                if (eqnView.getInputText() == null || eqnView.getInputText().length() <= 0) {
                    eqnView.selectFirstCell(null);
                    return;
                }
            }
            // With text present, the input is emptied and CLEAR is recorded. With nothing to
            // clear, the main input resets the display instead. Example: the first CLEAR empties
            // 2+3, and the next one clears the history display and drops selectionRange, so Entry
            // recall restarts from the newest record.
            if (mathInput.getInputText().length() > 0) {
                mathInput.setText("");
                calculatorFragment.saveHistoryState("CLEAR");
                calculatorFragment.cancelPendingHintAndShow(sender);
            } else {
                MathEditor currentInput = mathInput;
                MainDisplay display = calculatorFragment.mainDisplay;
                if (currentInput == display.inputView) {
                    selectionRange = null;
                    display.initialValue = 0.0F;
                    display.setInputHeightPercent(0.999999F);
                    calculatorFragment.mainDisplay.clearDisplay();
                }
            }
        } else {
            // Table editors and MathTableView only clear the text; CLEAR is not recorded in
            // history.
            mathInput.setText("");
            calculatorFragment.cancelPendingHintAndShow(sender);
        }
    }

    // While the active rendering view animates, the whole call is reposted every 90 ms until the
    // animation ends, and each retry repeats the pops.
    public void showTable(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        calculatorFragment.popAllInputViews();
        calculatorFragment.popAllDisplayViews();
        GraphingView.RenderingView view = calculatorFragment.activeRenderingView;
        if (view != null && view.isAnimating()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    calculatorFragment.showTable(sender, extra, title);
                }
            }, 90L);
            return;
        }
        calculatorFragment.showTableView();
    }

    public void copyHistoryAll(Object sender, Object extra, String title) {
        // -1 means every history record. An empty history yields an empty string and the Empty
        // History toast.
        String inputText = getHistoryText(-1, 0);
        if (inputText != null && inputText.length() > 0) {
            copyToClipboard(inputText);
            showToast(localize("Copied"));
            return;
        }
        showToast(localize("Empty History"));
    }

    // Pops both view stacks before opening the table setup.
    public void openTblSet(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        calculatorFragment.popAllInputViews();
        calculatorFragment.popAllDisplayViews();
        calculatorFragment.showTableSetup();
    }

    // The list is created from its raw resource on first use and kept, so later calls present the
    // same page.
    public void showTest(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        if (testHistory == null)
            testHistory = (DefaultPageAdapter) calculatorFragment.createDocumentList(DOCUMENT_ROOT_KEY, R.raw.test, "test_hist");
        calculatorFragment.presentDocumentList(testHistory);
    }

    // The core type picks the layout. Preferences load first so that launchTimes is set for
    // setupCalculator and showOffsetConfig. bindCalculatorView runs setupCalculator, which needs
    // rootView for its background color.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (VersionControl.currentCoreType == VersionControl.CoreType.CoreTi84) {
            view = inflater.inflate(R.layout.calculatorplus_main, container, false);
            rootView = view;
        } else {
            view = inflater.inflate(R.layout.calculatorinfinity_main, container, false);
            rootView = view;
        }
        loadPreferences();
        bindCalculatorView(view);
        checkProVersion();
        showOffsetConfig();
        return view;
    }

    public void copyInput(Object sender, Object extra, String title) {
        // Copies the raw input text, not a rendering. Empty or null input gives the Empty Input
        // toast.
        String inputText = mathInput.getInputText();
        if (inputText != null && inputText.length() > 0) {
            copyToClipboard(inputText);
            showToast(localize("Copied"));
            return;
        }
        showToast(localize("Empty Input"));
    }

    // Records the undo with a null title.
    public void undoAction(Object sender, Object extra, String title) {
        mathInput.undo();
        ((CalculatorFragment) this).saveHistoryState(null);
    }

    public void copyLast3(Object sender, Object extra, String title) {
        // Asks for the last 6 history records. With 10 records, getHistoryText starts at index 4
        // and joins records 4 to 9.
        String inputText = getHistoryText(6, 0);
        if (inputText != null && inputText.length() > 0) {
            copyToClipboard(inputText);
            showToast(localize("Copied"));
            return;
        }
        showToast(localize("Empty History"));
    }

    public void moveUp(Object sender, Object extra, String title) {
        // Cursor movement is left to the current editor.
        mathInput.moveUp();
    }

    public void copyLast(Object sender, Object extra, String title) {
        // Asks for the last 2 history records. With only one record, the whole history is copied.
        String inputText = getHistoryText(2, 0);
        if (inputText != null && inputText.length() > 0) {
            copyToClipboard(inputText);
            showToast(localize("Copied"));
            return;
        }
        showToast(localize("Empty History"));
    }

    // refreshAdapters runs only when the list already existed before this call. A newly created
    // list is presented as built.
    public void showVars(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        DefaultPageAdapter previous = varsHistory;
        if (previous == null) {
            varsHistory = (DefaultPageAdapter) calculatorFragment.createDocumentList(DOCUMENT_ROOT_KEY, R.raw.vars, "vars_hist");
        }
        calculatorFragment.presentDocumentList(varsHistory);
        if (previous != null) {
            varsHistory.refreshAdapters();
        }
    }

    // DEL and backspace report their own titles ("DEL" and "⌫") to saveHistoryState.
    public void deleteKey(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        mathInput.delete();
        calculatorFragment.saveHistoryState("DEL");
    }

    // Pops both view stacks before opening the window settings.
    public void openWindow(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        calculatorFragment.popAllInputViews();
        calculatorFragment.popAllDisplayViews();
        calculatorFragment.showWindowSettings();
    }

    // Lazily built like the other document lists and reused on later calls.
    public void showDist(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        if (distHistory == null)
            distHistory = (DefaultPageAdapter) calculatorFragment.createDocumentList(DOCUMENT_ROOT_KEY, R.raw.dist, "dist_hist");
        calculatorFragment.presentDocumentList(distHistory);
    }

    // Any exception from showYEquals is swallowed, and the key does nothing further.
    public void openYEquals(Object sender, Object extra, String title) {
        try {
            CalculatorFragment calculatorFragment = (CalculatorFragment) this;
            calculatorFragment.showYEquals();
        } catch (Exception err) {
        }
    }

    // A table editor holding a single record whose ID map has an EQN entry asks allowVerticalMove
    // instead of moving the cursor. Every other case moves down inside the editor.
    public void moveDown(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        MathEditor inputView = mathInput;
        if (inputView instanceof TableEditorView) {
            TableEditorView editorView = (TableEditorView) inputView;
            if (editorView.table.getRecordCount() == 1) {
                Object recordId = editorView.table.getRecord(0).ID;
                if (recordId instanceof HashMap && ((HashMap) recordId).get("EQN") != null) {
                    calculatorFragment.allowVerticalMove(mathInput, null);
                    return;
                }
            }
        }
        mathInput.moveDown();
    }

    // Every visible string here goes through this lookup, keyed by its English text.
    public String localize(String key) {
        return LocaleManager.translate(key);
    }

    // When the Y= table is the current input, both stacks are popped before the Draw list opens.
    public void showDraw(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        TableEditorView yVarEditor = yVarView;
        if (yVarEditor != null && mathInput == yVarEditor.table) {
            calculatorFragment.popAllInputViews();
            calculatorFragment.popAllDisplayViews();
        }
        if (drawHistory == null)
            drawHistory = (DefaultPageAdapter) calculatorFragment.createDocumentList(DOCUMENT_ROOT_KEY, R.raw.draw, "draw_hist");
        calculatorFragment.presentDocumentList(drawHistory);
    }

    // Stores the second argument as the key. registerReverseAlias("sin(", "Sin") makes the Sin key
    // insert sin( in classic mode, and a repeated key replaces the earlier text.
    public void registerReverseAlias(Object key, Object value) {
        classicAliases.put(value, key);
    }

    // Enter and the = key share this path with no extra info.
    public void enterKey(Object sender, Object extra, String title) {
        handleEnter(sender, extra, title, null);
    }

    // Each map is created before it is filled, because every init method puts into it.
    // initHandlers also builds the restriction maps. This runs on every setupKeyListeners call, so
    // all the maps are rebuilt from scratch.
    void initMaps() {
        mathPrintAliases = new HashMap<>(65);
        classicAliases = new HashMap<>(70);
        displayAliases = new HashMap<>(5);
        functionTitleMap = new HashMap<>(120);
        keyLabels = new HashMap<>(20);
        extraAliases = new HashMap<>();
        keyIdCodes = new HashMap<>();

        initMathAliases();
        initAliases();
        initHandlers();
        initDisplayAliases();
        initKeys();
        initKeyIds();
    }

    // Routes Enter by target: program editor, dictionary, program table, main table, other editors
    // with content, then table editors. The result depends on the order of these instanceof
    // checks.
    public void handleEnter(Object sender, Object extra, String title, HashMap userInfo) {
        Object inputView = mathInput;
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        // While a program runs, the last ProgramTableView on the input stack becomes the target,
        // so Enter answers the program instead of the current editor.
        if (calcCore.isNormal() && calcCore.isRunning()) {
            for (Object o : inputViewStack) {
                if (!(o instanceof ProgramTableView)) {
                    continue;
                }
                inputView = o;
            }
        }

        if (inputView instanceof ProgramEditorView) {
            // Inside the program editor, Enter starts a new line that begins with a colon.
            calculatorFragment.insertText("\n:", null);
            return;
        }

        if (inputView instanceof DictionaryDisplayView) {
            calculatorFragment.insertDictionaryEntry((DictionaryDisplayView) inputView, null);
            return;
        }

        // A running program receives ENTER as an operand slot. Otherwise Enter on the program
        // table hands the focused line to the core.
        if (inputView instanceof ProgramTableView) {
            if (calcCore.isNormal() && calcCore.isRunning()) {
                CalculationCoreBase.OperandSlot slot = new CalculationCoreBase.OperandSlot();
                slot.label = "ENTER";
                calcCore.pushInput(slot);
            } else {
                calculatorFragment.submitFocusedExpression(null);
            }
            return;
        }

        // For non-table editors, a main table moves vertically, and any other editor calculates
        // its source text when it has some.
        if (!(inputView instanceof TableEditorView) && !(inputView instanceof MathTableView)) {
            if (inputView instanceof MainTableView) {
                calculatorFragment.allowVerticalMove(mathInput, null);
                return;
            }
            if (mathInput.getDocument() != null && mathInput.getDocument().getSourceText() != null
                    && mathInput.getDocument().getSourceText().length() > 0) {
                // The calculating indicator is delayed by 350 ms. Removing the callback first
                // keeps at most one indicator pending when Enter is pressed repeatedly.
                // calculate runs on its own thread, not the main thread.
                if (mainHandler == null) mainHandler = new Handler();
                if (delayedRunnable == null)
                    delayedRunnable = new Runnable() {
                        @Override
                        public void run() {
                            calculatorFragment.showCalculating();
                        }
                    };
                mainHandler.removeCallbacks(delayedRunnable);
                mainHandler.postDelayed(delayedRunnable, 350L);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // userInfo is passed through unchanged, so callers of handleEnter can
                        // attach data to the calculation.
                        calculatorFragment.calculate(userInfo);
                    }
                }).start();
                return;
            }
            // With no source text, a focused matrix, list or equation editor applies its current
            // result. Other empty editors do nothing.
            MathEditorView matrixEditor = matrixEditorView;
            Object editor = focusedEditor;
            if (matrixEditor == editor || listEditorView == editor || equationView == editor) {
                ((MathEditorView) focusedEditor).applyCalculationResult(null, true);
            }
            return;
        }
        // In table editors with a pending edit, allowVerticalMove decides. A false answer keeps
        // the cursor in place; otherwise it moves down.
        if (mathInput.hasPendingEdit() && !calculatorFragment.allowVerticalMove(mathInput, null)) {
            return;
        }
        mathInput.moveDown();
    }

    public void registerAlias(Object key, Object value) {
        // Same argument order as registerReverseAlias, but it fills the MathPrint map.
        mathPrintAliases.put(value, key);
    }

    // Recalls earlier inputs one at a time. Example with 5 records, where record 4 has a result
    // and record 3 does not: the first press starts at index 4, skips it and loads record 3, and
    // the next press starts at index 2.
    public void editEntry(Object sender, Object extra, String title) {
        MathEditor inputView = mathInput;
        CalculatorBaseFragment fragment = (CalculatorFragment) this;
        if (inputView instanceof DictionaryDisplayView) {
            return;
        }
        MathTableView tableView = fragment.mainDisplay.historyView;
        MathTableView.CellPosition position = selectionRange;
        // A missing or exhausted position restarts the search from the newest record.
        if (position == null || position.row <= 0) {
            selectionRange = new MathTableView.CellPosition(0, tableView.getRecordCount());
        }
        for (int i = selectionRange.row - 1; i >= 0; i--) {
            MathTableView.MathCellRecord cellRecord = tableView.getRecord(i);
            // Records without a Result are inputs, and only they are recalled. When none remain
            // above the position, the input and the position stay unchanged.
            if (cellRecord.Result == null) {
                selectionRange = new MathTableView.CellPosition(0, i);
                mathInput.setText(cellRecord.MathString.getSourceText());
                break;
            }
        }
    }

    // The key is the handler and the value is the title, the reverse of what the parameter names
    // suggest.
    public void registerHandler(Object key, Object value) {
        functionTitleMap.put((String) value, (KeyActionHandler) key);
    }

    // Entry point for both on-screen keyboards. The order matters. Click sound, hint and vibration
    // come first, and the core gets the key code before any handler runs. afterKey always runs last,
    // even when the upgrade check blocked the key.
    public void onKeyPressed(Object keyboard, Object keyView, String title, Object extra) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        calculatorFragment.playKeySound(keyView);
        calculatorFragment.cancelPendingHintAndShow(null);
        calculatorFragment.vibrateOnKey(null);

        // The core learns which physical key was pressed before any action runs. Mapped ids give
        // their code; unmapped ids and non-view senders give 0.
        if (keyView != null && keyView instanceof View) {
            View btnView = (View) keyView;
            if (keyIdCodes.get(btnView.getId()) != null) {
                calcCore.setWarnLevel(keyIdCodes.get(btnView.getId()).intValue());
            } else {
                calcCore.setWarnLevel(0);
            }
        } else {
            calcCore.setWarnLevel(0);
        }

        // A String passed as the key view replaces the title.
        if (keyView instanceof String) {
            title = (String) keyView;
        }

        // ClrDraw pressed from inside the Y= table first pops both stacks.
        if (title != null && title.equals("ClrDraw")) {
            TableEditorView yVarEditor = yVarView;
            if (yVarEditor != null && mathInput == yVarEditor.table) {
                calculatorFragment.popAllInputViews();
                calculatorFragment.popAllDisplayViews();
            }
        }

        // Adds the key to the history bar only when a preview was showing and the title is not in
        // keyLabels. Because of the ||, the slide keyboard's preview flag is not refreshed when
        // the static keyboard's call returns true.
        if ((wasPreviewShown(staticKeyboard) || wasPreviewShown(slideKeyboard)) && title != null && keyLabels.get(title) == null) {
            HashMap keyInfo = new HashMap<>();
            keyInfo.put("MainTitle", title);
            calculatorFragment.addHistoryItem(keyInfo);
        }

        HashMap restricted;
        // Restricted titles show the upgrade message. Otherwise a registered handler runs, and any
        // other title is inserted through sendKey.
        if (VersionControl.adsLoaded && (restricted = restrictedMap) != null && restricted.get(title) != null) {
            calculatorFragment.showUpgradeMessage("UPGRADE", CalculationCoreBase.errorMessage(CUtility.ErrorCondition.TI_ERROR_VERSION));
        } else if (functionTitleMap.get(title) != null) {
            Object delegate = functionTitleMap.get(title);
            if (delegate instanceof KeyActionHandler) {
                ((KeyActionHandler) delegate).onKey(keyboard, keyView, title);
            }
        } else {
            sendKey(keyboard, title);
        }
        calculatorFragment.afterKey(keyView);
    }

    // Shares the input as a rendered image through onNotify with Command Share. Program code is
    // refused before rendering.
    public void shareInput(Object sender, Object extra, String title) {
        String inputText = mathInput.getInputText();
        if (mathInput == programEditorView) {
            showToast(localize("Unsupported PRGM Code"));
            return;
        }

        if (inputText != null && inputText.length() > 0) {
            Bitmap output = renderBitmap(mathInput, true, null);
            HashMap imageInfo = new HashMap<>(2);
            imageInfo.put("Command", "Share");
            imageInfo.put("Image", output);
            imageInfo.put("Description", "Equation");
            onNotify(calcCore, imageInfo);
            return;
        }
        showToast(localize("Empty Input"));
    }

    // Builds the dispatch maps, then wires both keyboards to onKeyPressed and schedules touch
    // repeat. setupCalculator calls it on a worker thread.
    void setupKeyListeners() {
        initMaps();
        if (staticKeyboard != null) {
            if (primaryKeyboardListener == null) {
                primaryKeyboardListener = new KeyboardCallback() {
                    @Override
                    public void onKeyClick(View view, String eventKey, String shift) {
                        onKeyPressed(staticKeyboard, view, eventKey, shift);
                    }

                    @Override
                    public void onShiftChanged(boolean b) {
                    }

                    @Override
                    public void onModeChanged(int mode) {
                    }
                };
            }
            staticKeyboard.setOnkeyListener(primaryKeyboardListener);
        }

        if (slideKeyboard != null && slideKeyboardListener == null) {
            slideKeyboardListener = new KeyboardCallback() {
                @Override
                public void onKeyClick(View view, String eventKey, String shift) {
                    onKeyPressed(slideKeyboard, view, eventKey, shift);
                }

                @Override
                public void onShiftChanged(boolean b) {
                }

                @Override
                public void onModeChanged(int mode) {
                }
            };
            slideKeyboard.setOnkeyListener(slideKeyboardListener);
        }

        // the keyboard pages may not exist yet, so retry a few times
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            int attempts = 0;

            @Override
            public void run() {
                // The counter lives in the Runnable, so setupKeyboardTouch is tried at most twice:
                // at 800 ms and, if that fails, at 1300 ms. The third run returns at once.
                attempts++;
                if (attempts >= 3) return;
                if (!setupKeyboardTouch()) {
                    handler.postDelayed(this, 500L);
                }
            }
        }, 800L);
    }

    // Adds the view to calculatorView and pins all four of its sides with a 0 by 0 size, so the
    // constraints stretch it over the whole calculator view. A null view is ignored.
    public void addCalcView(View view) {
        if (view == null) {
            return;
        }
        calculatorView.addView(view);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        params.leftToLeft = calculatorView.getId();
        params.rightToRight = calculatorView.getId();
        params.topToTop = calculatorView.getId();
        params.bottomToBottom = calculatorView.getId();
        view.setLayoutParams(params);
    }

    // Format goes straight to its mode page without popping any stacks.
    public void showFormat(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        calculatorFragment.showModePage("Format");
    }

    // Installs static translators used by the list and graphing libraries. They are process-wide,
    // so the last fragment to call this sets them.
    void initHelpers() {
        DocListAdapter.translator = new DocListAdapter.Translator() {
            @Override
            public String translate(String key) {
                return LocaleManager.translate(key);
            }
        };
        GraphingFoundation.localizer = new GraphingFoundation.Localizer() {
            @Override
            public String localize(String key, Object arg) {
                return LocaleManager.translate(key);
            }
        };
    }

    // Returns true, blocking a list or history pick, in the restricted build when its MainTitle is
    // not in freeMap. Picks from the memory or tutorial lists and picks without userInfo are never
    // blocked. Example: sin( passes and Solve is blocked.
    public boolean shouldBlockKey(Object sender, Object extra, HashMap userInfo) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        if (VersionControl.adsLoaded && userInfo != null && sender != memHistory && sender != tutorialHistory) {
            Object mainTitle = userInfo.get("MainTitle");
            if (freeMap.get(mainTitle) == null) {
                return true;
            }
        }
        return false;
    }

    // Flips the core's enabledFlag and copies the new value to showFxBar before relayout. The
    // setting lives in the core, and setupCalculator reads it back on start.
    public void toggleFx(Object sender, Object extra, String title) {
        CalculatorView view = calculatorView;
        view.showFxBar = calcCore.enabledFlag ^= true;
        view.updateLayout();
    }

    // In the restricted build, offers to open the other package when it has a launch intent. Both
    // buttons dismiss the dialog and notify menuCallbacks under the displayDigits rule. Only Open
    // starts the activity, and start failures are ignored.
    void checkProVersion() {
        if (VersionControl.adsLoaded && getActivity() != null) {
            try {
                Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(proPackageName);
                if (launchIntent != null) {
                    AlertDialog dialog;
                    try {
                        // Even skins use the light dialog theme and odd skins the dark one. If
                        // building a themed dialog throws, a builder without a theme is used.
                        if (skin % 2 == 0) {
                            dialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert)
                                    .create();
                        } else {
                            dialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert).create();
                        }
                    } catch (Exception e) {
                        dialog = new AlertDialog.Builder(getContext()).create();
                    }
                    dialog.setTitle(localize("Pro Version"));
                    dialog.setMessage(localize("Pro Version is INSTALLED on this device, Do you want to open Pro Version?"));
                    dialog.setButton(-2, localize("Cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            di.dismiss();
                            CalculatorCallbacks callbacks = menuCallbacks;
                            if (callbacks != null && calcCore.displayDigits == 1) {
                                callbacks.onClosed(null);
                            }
                        }
                    });
                    dialog.setButton(-1, localize("Open"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            di.dismiss();
                            CalculatorCallbacks callbacks = menuCallbacks;
                            if (callbacks != null && calcCore.displayDigits == 1) {
                                callbacks.onClosed(null);
                            }
                            try {
                                startActivity(launchIntent);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    dialog.show();
                }
            } catch (Exception ignored) {
            }
        }
    }

    // The title names the shape, so one method serves every geometry solver entry.
    public void showSolve(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        calculatorFragment.popAllInputViews();
        calculatorFragment.popAllDisplayViews();
        calculatorFragment.showGeoSolver(title);
    }

    // Used by initHandlers to fill the restriction maps. Lookups test only whether a key is
    // present, so the stored empty value just needs to be non-null.
    public void putEntry(HashMap map, Object key, Object value) {
        map.put(key, value);
    }

    // Opens the Offset Config mode page on the first two launches only. Failures are ignored.
    void showOffsetConfig() {
        if (launchTimes > 2) {
            return;
        }
        try {
            ((CalculatorFragment) this).showModePage("Offset Config");
        } catch (Exception ignored) {
        }
    }

    // Closes Y= first and pops the stacks when the main table is showing. It then attaches
    // graphingView fresh to calculatorView and picks regression or graph mode from the title.
    // While the rendering view animates, the whole call is retried after 90 ms.
    public void showGraph(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        calculatorFragment.onYVarClosed(null);
        ViewGroup tableView = calculatorFragment.mainTableView;
        if (tableView != null && tableView.getParent() != null && calculatorFragment.mainTableView.getVisibility() == View.VISIBLE) {
            calculatorFragment.popAllInputViews();
            calculatorFragment.popAllDisplayViews();
        }

        GraphingView.RenderingView view = calculatorFragment.activeRenderingView;
        if (view != null && view.isAnimating()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    calculatorFragment.showGraph(sender, extra, title);
                }
            }, 90L);
            return;
        }

        calculatorFragment.prepareGraphView();
        calculatorFragment.refreshGraphView(graphingView, false);
        graphingView.setVisibility(View.VISIBLE);
        graphingView.setAlpha(1.0F);
        graphingView.setFocusable(true);
        // A view can have only one parent, so it is detached before addCalcView adds it again with
        // fresh constraints.
        if (graphingView.getParent() != null)
            ((ViewGroup) graphingView.getParent()).removeView(graphingView);

        addCalcView(graphingView);
        calculatorFragment.showViewAnimated(graphingView, false);
        // Only the exact regression title enters regression mode and shows its panel. Every other
        // title, including Zoom, Trace and Calc, enters graph mode.
        if ("Infinity Regression".equals(title)) {
            graphingView.enterRegressionMode();
            calculatorFragment.showRegressionPanel();
        } else {
            graphingView.enterGraphMode();
        }
        graphingView.refreshGraph();
    }

    // Runs once per fragment instance, guarded by setupDone. The order matters. Restrictions and
    // the observer are set on the evaluator before its config loads. handleCalculation and the
    // language follow loadConfig, and skin is read only after loadConfig has set skinMode. Core
    // data loads on a worker thread and sets coreReady when done.
    void setupCalculator() {
        if (setupDone) return;
        setupDone = true;
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        scaleFactor = 0.825;
        new ArrayList<>();
        CalculatorView view = calculatorView;
        // One evaluator serves both the view and this fragment.
        CalculationEvaluator evaluator = new CalculationEvaluator();
        view.core = evaluator;
        calcCore = evaluator;
        // applyPlusRestrictions sees the evaluator before loadConfig runs.
        UpgradeManager.applyPlusRestrictions(this, evaluator, getContext(), null);
        if (this instanceof CalculationCoreBase.CalculationObserver) {
            calcCore.setListener((CalculationCoreBase.CalculationObserver) this);
        }
        calcCore.appContext = getContext();
        calcCore.loadConfig(getContext());
        UpgradeManager.handleCalculation(this, calcCore, getContext(), null);
        LocaleManager.setLanguage(calcCore.languageIndex);
        initHelpers();
        // Core data loads off the main thread. coreReady turns true only after loadCoreData
        // returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                calcCore.loadCoreData(getContext());
                coreReady = true;
            }
        }).start();
        CalculationCoreBase core = calcCore;
        core.listener = this;
        skin = core.skinMode;
        // The graph scale is set 25 ms later from the view's size at that moment. If
        // calculatorView is null by then, this step is skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup container = calculatorView;
                if (container == null) return;
                calcCore.graphing.setScale(container.getWidth(), calculatorView.getHeight());
            }
        }, 25L);

        applyLayoutMargins();
        // Light root background for even skins, dark for odd ones.
        if (skin % 2 == 0) {
            rootView.setBackgroundColor(grayColor(0.9803921568627451, 1.0));
        } else {
            rootView.setBackgroundColor(argbColor(0.10196078431372549, 0.10196078431372549, 0.10588235294117647, 1.0));
        }

        calculatorView.setSkin(skin % 2);
        // Keyboards are taken from calculatorView only when not already set. Even skins load the
        // static keyboard with false and set up the slide keyboard with 2; odd skins use true and
        // 1.
        if (staticKeyboard == null) {
            StaticKeyboardView keyboard = calculatorView.staticKeyboard;
            if (keyboard != null) {
                staticKeyboard = keyboard;
                int skinIndex = skin;
                if (skinIndex % 2 == 0) {
                    keyboard.loadKeyboard(false);
                } else if (skinIndex % 2 == 1) {
                    keyboard.loadKeyboard(true);
                }
            }
        }

        if (slideKeyboard == null) {
            SlideKeyboardView keyboard = calculatorView.slideKeyboard;
            if (keyboard != null) {
                slideKeyboard = keyboard;
                int skinIndex = skin;
                if (skinIndex % 2 == 0) {
                    keyboard.setupKeyboard(2);
                } else if (skinIndex % 2 == 1) {
                    keyboard.setupKeyboard(1);
                }
                // The calculation mode and keyboard labels are applied only when a slide keyboard
                // is found.
                calculatorFragment.switchCalcMode(calcCore.calcMode);
                calculatorFragment.updateKeyboardLabels(calcCore.calcMode);
            }
        }

        // Relabels key42. If the key is not found yet, the check repeats every 100 ms until it is.
        if ((VersionControl.showAds || VersionControl.purchaseChecked) && staticKeyboard != null) {
            final Handler keyHandler = new Handler();
            keyHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View btn = staticKeyboard.findViewById(R.id.key42);
                    if (btn == null) {
                        keyHandler.postDelayed(this, 100L);
                    }
                    if (btn instanceof ButtonExView) {
                        ButtonExView button = (ButtonExView) btn;
                        button.setTexts("[ ? ]", button.getDisplayText(true));
                    }
                }
            }, 100L);
        }

        // setupKeyListeners builds the alias and handler maps on this worker thread. sendKey
        // inserts nothing until both alias maps exist.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setupKeyListeners();
            }
        }).start();

        // History bar setup and loading run on a worker thread. The color test here uses skin == 0
        // exactly.
        if (fxHistoryBar == null) {
            FxHistoryBar bar = calculatorView.fxHistoryBar;
            if (bar != null) {
                fxHistoryBar = bar;
                bar.itemPadding = 7.0F;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setupHistoryBar();
                    }
                }).start();
                if (skin == 0) {
                    fxHistoryBar.setBackgroundColor(ColorPalette.grayColor(0.9607843137254902, 1.0));
                } else {
                    fxHistoryBar.setBackgroundColor(ColorPalette.grayColor(0.11764705882352941, 1.0));
                }
            }
        }

        // Runs only on the first setup. The display, input and background come from
        // calculatorView, and history selections report to this fragment.
        if (mainDisplay == null) {
            CalculatorView calcView = calculatorView;
            MainDisplay display = calcView.mainDisplay;
            mainDisplay = display;
            mathInput = display.inputView;
            backgroundLayout = calcView.backgroundLayout;
            MathTableView historyView = display.historyView;
            historyView.notifyOnSelect = true;
            historyView.setDelegate(this);
            // The display mode set here decides which alias map sendKey uses.
            if (calcCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpMATHPRINT) {
                mathInput.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint);
            } else {
                mathInput.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic);
            }

            // Exact skin 0 gets the light palette and the display images; any other value gets the
            // dark palette. The display background is painted only when there is no background
            // layout.
            int skinIndex = skin;
            if (skinIndex == 0) {
                MainDisplay lightDisplay = mainDisplay;
                lightDisplay.historyView.skinIndex = skinIndex;
                int rowColor = ColorPalette.charcoal;
                lightDisplay.separatorView.setBackgroundColor(ColorPalette.lightGray);
                if (backgroundLayout == null)
                    mainDisplay.setBackgroundColor(ColorPalette.offWhite);
                mainDisplay.inputView.setTextColor(rowColor);
                mainDisplay.inputView.setCaretColor(rowColor);
                mainDisplay.historyView.defaultDrawInfo.color = rowColor;
                View overlay = backgroundOverlay;
                if (overlay != null) {
                    overlay.setBackgroundColor(Color.WHITE);
                }
                mainDisplay.loadingView.getIndeterminateDrawable().setColorFilter(
                        ColorPalette.scaledBaseColor(1.0, 0.85), PorterDuff.Mode.MULTIPLY);
                ImageView displayImage = calculatorView.displayImage;
                if (displayImage != null) {
                    displayImage.setImageResource(R.mipmap.main_display);
                }
                ImageView displayExtImage = calculatorView.displayExtImage;
                if (displayExtImage != null) {
                    displayExtImage.setImageResource(R.mipmap.main_display_ext);
                }
            } else {
                MainDisplay darkDisplay = mainDisplay;
                darkDisplay.historyView.skinIndex = skinIndex;
                int rowColor = ColorPalette.nearWhite;
                darkDisplay.separatorView.setBackgroundColor(ColorPalette.darkPanel);
                if (backgroundLayout == null)
                    mainDisplay.setBackgroundColor(ColorPalette.darkSurface);
                mainDisplay.inputView.setTextColor(rowColor);
                mainDisplay.inputView.setCaretColor(rowColor);
                mainDisplay.historyView.defaultDrawInfo.color = Color.WHITE;
                View overlay = backgroundOverlay;
                if (overlay != null) {
                    overlay.setBackgroundColor(Color.WHITE);
                }
                mainDisplay.loadingView.getIndeterminateDrawable().setColorFilter(
                        ColorPalette.scaledAltColor(1.0, 0.85), PorterDuff.Mode.MULTIPLY);
            }
        }

        mainDisplay.inputView.pasteLabel = localize("Paste");
        MainDisplay display = mainDisplay;
        display.inputView.pasteEnabled = true;
        display.setClickable(true);
        // Touches on the display go to handleTouch in the subclass.
        mainDisplay.touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return ((CalculatorFragment) CalculatorBaseFragment.this).handleTouch(event);
            }
        };

        // The stacks are created here, so any action that reads them needs setup to have run.
        inputViewStack = new ArrayList<>();
        pendingItems = new ArrayList<>();
        displayViewStack = new ArrayList<>();
        tempList = new ArrayList<>();

        // The main input and the history table are the base entries that showQuit leaves in place.
        calculatorFragment.pushInputView(mathInput);
        calculatorFragment.pushDisplayView(mainDisplay.historyView);
        mathInput.setText("");
        calculatorFragment.calculatorView.showFxBar = calcCore.enabledFlag;
        calculatorView.updateLayout();

        new Thread(new Runnable() {
            @Override
            public void run() {
                scheduleLayout();
            }
        }).start();

        CalculatorCallbacks callbacks = menuCallbacks;
        // A displayDigits of 1 notifies menuCallbacks at once. A displayDigits of 0 sets the
        // navigation bar color on API 21 and later: light for skin 0, dark otherwise.
        if (callbacks != null && calcCore.displayDigits == 1) {
            callbacks.onClosed(null);
        }
        if (calcCore.displayDigits == 0) {
            try {
                if (Build.VERSION.SDK_INT >= 21) {
                    if (skin == 0) {
                        getActivity().getWindow().setNavigationBarColor(Color.argb(255, 230, 230, 230));
                    } else {
                        getActivity().getWindow().setNavigationBarColor(Color.argb(255, 26, 26, 27));
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Every 3 s the check repeats while the current time in seconds lies between the last
        // check time and the last purchase time. Otherwise the upgrade state in AppPreData is
        // cleared and onAction is sent. Example: with check 100 and purchase 200, now 150 repeats
        // and now 201 clears. A check time of 0 clears on the first run.
        if (VersionControl.trialExpired) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    long checkTime = VersionControl.lastCheckTime;
                    long purchaseTime = VersionControl.lastPurchaseTime;
                    long time = System.currentTimeMillis() / 1000L;
                    if (0L < checkTime && checkTime <= time && time <= purchaseTime) {
                        handler.postDelayed(this, 3000L);
                    } else {
                        try {
                            UpgradeManager.clearUpgradeState(getContext().getSharedPreferences("AppPreData", 0));
                        } catch (Exception ignored) {
                        }
                        CalculatorCallbacks menu = menuCallbacks;
                        if (menu != null) {
                            menu.onAction(null);
                        }
                    }
                }
            }, 3000L);
        }

        // With a positive calculationCount, once launches reach it, the banner is shown one second
        // later. Example: a count of 3 shows it from the third launch on.
        int threshold = VersionControl.calculationCount;
        if (threshold > 0 && launchTimes >= threshold) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryLayout();
                }
            }, 1000L);
        }
    }

    // Shows the banner, sets bannerPercent to 47 dp over the view height, reads the keyboard-up
    // percentage from resources, then relays out. Example: if 47 dp is 94 px on a 1000 px view,
    // bannerPercent is 0.094. Nothing happens without a banner container. A failing call retries
    // after 2 s, at most once more.
    void retryLayout() {
        layoutRetries++;
        try {
            if (calculatorView.bannerContainer != null) {
                AdManager.showBanner(getActivity(), calculatorView.bannerContainer, calculatorView.bannerView, (int) ViewGeometry.pxToDp(calculatorView.getHeight()), null);
                float height = calculatorView.getHeight();
                calculatorView.bannerPercent = ViewGeometry.dpToPx(47.0F) / height;
                TypedValue typedValue = new TypedValue();
                getResources().getValue(R.dimen.KBUP_PERCENT, typedValue, true);
                calculatorView.keyboardUpPercent = typedValue.getFloat();
                calculatorView.updateLayout();
            }
        } catch (Exception pErr) {
            if (layoutRetries >= 2) return;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryLayout();
                }
            }, 2000L);
        }
    }

    public void toggleInsert(Object sender, Object extra, String title) {
        insertMode ^= true;
    }

    public synchronized boolean isProcessing() {
        return processing;
    }

    // Handles picks from the program list. It always returns false, and the MutableBoolean
    // argument tells the caller whether the pick was handled. The flag starts true and is set
    // false after Create New, EXEC or EDIT, so only other picks continue through handleTitle's
    // normal dispatch.
    public boolean handleProgramMenu(Object sender, Object extra, HashMap userInfo, MutableBoolean mb) {
        mb.value = true;
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        String title = (String) userInfo.get("MainTitle");
        if (title.equals("Create New\u200a\u200a\u200a")) {
            AlertDialog.Builder builder;
            try {
                if (skin % 2 == 0) {
                    builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
                }
            } catch (Exception e) {
                builder = new AlertDialog.Builder(getContext());
            }
            builder.setTitle(localize("NEW PROGRAM"));
            Context context = getContext();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(1);
            EditText nameInput = new EditText(getContext());
            nameInput.setHint("Name");
            nameInput.setHintTextColor(-7829368);
            // Odd skins get light text for the dark dialog, even skins dark text.
            if (skin % 2 == 1) {
                nameInput.setTextColor(Color.argb(255, 230, 230, 233));
            } else {
                nameInput.setTextColor(Color.argb(255, 20, 20, 22));
            }
            EditText descriptionInput = new EditText(getContext());
            descriptionInput.setHint("Description");
            descriptionInput.setHintTextColor(-7829368);
            if (skin % 2 == 1) {
                descriptionInput.setTextColor(Color.argb(255, 230, 230, 233));
            } else {
                descriptionInput.setTextColor(Color.argb(255, 20, 20, 22));
            }
            layout.addView(nameInput);
            layout.addView(descriptionInput);
            nameInput.setInputType(4097);
            descriptionInput.setInputType(8193);
            builder.setView(layout);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    // The name is uppercased with Locale.US, and then every character must be A-Z,
                    // 0-9, an underscore or a space. Example: my_prog 1 becomes MY_PROG 1 and
                    // passes, while a-b fails on the hyphen.
                    String name = nameInput.getText().toString().toUpperCase(Locale.US);
                    String description = descriptionInput.getText().toString();
                    CalculatorCallbacks callbacks = menuCallbacks;
                    if (callbacks != null && calcCore.displayDigits == 1) {
                        callbacks.onClosed(null);
                    }
                    boolean invalid = false;
                    // The soft keyboard is hidden before validation, whatever the outcome.
                    toggleSoftInput(false);
                    for (int i = 0; i < name.length(); i++) {
                        char ch = name.charAt(i);
                        if (('A' > ch || ch > 'Z') && ('0' > ch || ch > '9') && ch != '_' && ch != ' ') {
                            invalid = true;
                            break;
                        }
                    }
                    // An empty or invalid name shows the error 75 ms later instead of opening the
                    // editor.
                    if (name.length() <= 0 || invalid) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                calculatorFragment.showMessageSafely("Invalid Name",
                                        "Program Name can contain letters\n(A-Z), numbers (0-9), and underscores (_).");
                            }
                        }, 75L);
                    } else {
                        // Passes true for a new program; the EDIT path below passes false.
                        calculatorFragment.openProgramEditor(name, description, true, null);
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.cancel();
                    CalculatorCallbacks callbacks = menuCallbacks;
                    if (callbacks != null && calcCore.displayDigits == 1) {
                        callbacks.onClosed(null);
                    }
                    toggleSoftInput(false);
                }
            });
            builder.show();
            // Focus and the soft keyboard go to the name field once the dialog shows.
            nameInput.requestFocus();
            toggleSoftInput(true);
            mb.value = false;
        } else {
            try {
                if (userInfo.get("EXEC") != null) {
                    String command = String.format("Prgm %s", title);
                    // The cursor is read before insertion and set after the command. Example: with
                    // the cursor at 3, Prgm ABC is 8 characters and leaves the cursor at 11.
                    int selectionIndex = mathInput.getSelectionIndex();
                    calculatorFragment.sendKey(sender, command);
                    mathInput.setSelection2(selectionIndex + command.length(), 0);
                    mb.value = false;
                } else if (userInfo.get("EDIT") != null) {
                    // Editing is blocked in the restricted build.
                    if (VersionControl.adsLoaded) {
                        String message = CalculationCoreBase.errorMessage(CUtility.ErrorCondition.TI_ERROR_VERSION);
                        ((CalculatorFragment) this).showUpgradeMessage("UPGRADE", message);
                        mb.value = false;
                        return false;
                    }
                    calculatorFragment.openProgramEditor((String) userInfo.get("MainTitle"), (String) userInfo.get("SubTitle"), false, null);
                    mb.value = false;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public void moveLeft(Object sender, Object extra, String title) {
        mathInput.moveLeft();
    }

    // Called from a worker thread, so the history load and the size report are posted to the main
    // looper.
    void scheduleLayout() {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        calculatorFragment.pollHistoryDone();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                calculatorFragment.loadHistory();
            }
        }, 100L);

        final Handler handler = new Handler(Looper.getMainLooper());
        // Polls every 300 ms until calculatorView has a non-zero width and height, then sets the
        // graph bounds from that size.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (calculatorView.getHeight() == 0 || calculatorView.getWidth() == 0) {
                    handler.postDelayed(this, 300L);
                    return;
                }

                calculatorFragment.initGraphBounds(new SizeF(calculatorView.getWidth(), calculatorView.getHeight()));
            }
        }, 300L);
    }

    // The path for list, history-bar and document picks, which arrive as userInfo maps with a
    // MainTitle. Feedback comes first, then the restriction check, program-list handling, history
    // recording and dispatch, with afterKey last.
    public boolean handleTitle(Object sender, Object extra, HashMap userInfo) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        calculatorFragment.playKeySound(userInfo);
        calculatorFragment.cancelPendingHintAndShow(null);
        calculatorFragment.vibrateOnKey(null);

        // A blocked pick stops here, without afterKey.
        if (shouldBlockKey(sender, extra, userInfo)) {
            calculatorFragment.showUpgradeMessage("UPGRADE", CalculationCoreBase.errorMessage(CUtility.ErrorCondition.TI_ERROR_VERSION));
            return false;
        }

        // Picks from the program list go to handleProgramMenu. When it reports the pick as
        // handled, its result is returned at once.
        if (sender != null && sender == prgmHistory) {
            MutableBoolean mb = new MutableBoolean(false);
            boolean shouldCallMenuHandler = calculatorFragment.handleProgramMenu(sender, extra, userInfo, mb);
            if (!mb.value)
                return shouldCallMenuHandler;
        }

        String title = (String) userInfo.get("MainTitle");
        // About in the memory list ends here.
        if (sender != null && sender == memHistory && title.equals("About...")) {
            return false;
        }
        // A pick is recorded when a sender or extra is given, except from the history bar itself,
        // so choosing a bar item does not add it again.
        if ((sender != null || extra != null) && sender != fxHistoryBar) {
            calculatorFragment.addHistoryItem(userInfo);
        }

        HashMap restricted;
        if (VersionControl.adsLoaded && (restricted = restrictedMap) != null && restricted.get(title) != null) {
            calculatorFragment.showUpgradeMessage("UPGRADE", CalculationCoreBase.errorMessage(CUtility.ErrorCondition.TI_ERROR_VERSION));
        } else if (functionTitleMap.get(title) != null) {
            Object delegate = functionTitleMap.get(title);
            if (delegate instanceof KeyActionHandler) {
                ((KeyActionHandler) delegate).onKey(sender, userInfo, title);
            }
        } else {
            calculatorFragment.sendKey(sender, title);
        }

        title.equals("2ND");
        if (sender != shareHistory) {
            boolean isPageSender = sender instanceof DefaultPageAdapter;
        }

        // close graphing view if opened by an action
        if (sender != null && sender == extraHistory) {
            ViewGroup graph = graphingView;
            if (graph != null && graph.getVisibility() == View.VISIBLE && graphingView.getAlpha() > 0.0F) {
                graphingView.dismiss(null);
            }
        }

        calculatorFragment.afterKey(userInfo);
        return false;
    }

    // Lazily built like the other document lists and reused on later calls.
    public void showList(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        if (listHistory == null)
            listHistory = (DefaultPageAdapter) calculatorFragment.createDocumentList(DOCUMENT_ROOT_KEY, R.raw.list, "list_hist");
        calculatorFragment.presentDocumentList(listHistory);
    }

    // Runs a command by title outside key handling. Create New goes straight to the program
    // dialog, and DispGraph and DispTable become Graph and Table. Handlers receive this fragment
    // as sender and the title as extra.
    public void handleCommand(String title, Object sender) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        if (title.equals("Create New\u200a\u200a\u200a")) {
            MutableBoolean mb = new MutableBoolean(false);
            HashMap map = new HashMap<>();
            map.put("MainTitle", "Create New\u200a\u200a\u200a");
            handleProgramMenu(null, null, map, mb);
            return;
        }
        if (displayAliases.get(title) != null && displayAliases.get(title) instanceof String) {
            title = (String) displayAliases.get(title);
        }
        HashMap restricted;
        if (VersionControl.adsLoaded && (restricted = restrictedMap) != null && restricted.get(title) != null) {
            calculatorFragment.showUpgradeMessage("UPGRADE", CalculationCoreBase.errorMessage(CUtility.ErrorCondition.TI_ERROR_VERSION));
        } else if (functionTitleMap.get(title) != null) {
            functionTitleMap.get(title).onKey(this, title, title);
        } else {
            sendKey(sender, title);
        }
        calculatorFragment.afterKey(title);
    }

    // Handles a long press on a program entry. EXEC entries, and EDIT entries without DEL, close
    // the list and go through handleProgramMenu; other entries ask to delete. Example: an edit-tab
    // program past the deletable range lacks DEL, so it opens the editor instead.
    public boolean handleProgramLongPress(Object sender, Object extra, HashMap userInfo, MutableBoolean mb) {
        try {
            if (mb != null) {
                mb.value = false;
            }
            CalculatorFragment calculatorFragment = (CalculatorFragment) this;
            HashMap program = (HashMap) userInfo.get("PRGM");
            String name = (String) program.get("Name");
            if (userInfo.get("EXEC") != null) {
                prgmHistory.slideOut();
                handleProgramMenu(sender, extra, userInfo, new MutableBoolean(false));
                return true;
            }
            if (userInfo.get("EDIT") != null && userInfo.get("DEL") == null) {
                prgmHistory.slideOut();
                handleProgramMenu(sender, extra, userInfo, new MutableBoolean(false));
                return true;
            }
            if (program != null) {
                AlertDialog dialog;
                try {
                    if (skin % 2 == 0) {
                        dialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert)
                                .create();
                    } else {
                        dialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert).create();
                    }
                } catch (Exception e) {
                    dialog = new AlertDialog.Builder(getContext()).create();
                }
                dialog.setTitle(localize("DELETE PROGRAM"));
                // %@ in the translated text becomes %s, so String.format inserts the program name.
                dialog.setMessage(String.format(localize(localize("Do You Want to Delete\n%@").replace("%@", "%s")), name));
                dialog.setButton(-1, localize("Yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        CalculatorCallbacks callbacks = menuCallbacks;
                        if (callbacks != null && calcCore.displayDigits == 1) {
                            callbacks.onClosed(null);
                        }
                        // After the delete, showPrgm rebuilds both tabs from the core's program
                        // list.
                        calcCore.deleteProgram((String) program.get("Name"));
                        showPrgm(sender, sender, "PRGM");
                    }
                });
                dialog.setButton(-2, localize("No"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        CalculatorCallbacks callbacks = menuCallbacks;
                        if (callbacks != null && calcCore.displayDigits == 1) {
                            callbacks.onClosed(null);
                        }
                    }
                });
                dialog.show();
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    // Opens the list editor, inflating it on first use. Its display object is rebuilt on every
    // call from the variables named in calcCore.listNames, skipping names that are not Strings.
    public void showEditor(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        if (listEditorView == null) {
            LayoutInflater inf = LayoutInflater.from(getContext());
            MathEditorView inflateView = (MathEditorView) inf.inflate(R.layout.list_editor_view, null);
            listEditorView = inflateView;
            inflateView.useCompactLayout();

            calculatorView.listEditor = listEditorView;
            listEditorView.editListener = new MathEditorView.EditListener() {
                @Override
                public void onEditRequested(Object source, Object attachInfo) {
                    calculatorFragment.showErrorFor(source, attachInfo);
                }
            };

            int skinIndex = calculatorFragment.skin;
            // Skin 1 keeps the editor's own default; every other skin is set explicitly.
            if (skinIndex != 1) {
                listEditorView.setSkinID(skinIndex);
            }
        }

        calculatorFragment.popAllInputViews();
        calculatorFragment.popAllDisplayViews();
        calculatorFragment.pushInputView(listEditorView);
        calculatorFragment.pushDisplayView(listEditorView);
        // Added to the editor container only when not already attached.
        if (listEditorView.getParent() == null)
            calculatorView.editorContainer.addView(listEditorView);

        ArrayList displayObj = new ArrayList<>(calcCore.listNames.size());
        for (Object key : calcCore.listNames) {
            if (!(key instanceof String)) {
                continue;
            }
            String name1 = (String) key;
            displayObj.add(calcCore.findVariable(name1));
        }
        listEditorView.setDisplayObject(displayObj);
    }

    // Skipped when getContext() returns null, and any failure to show the toast is ignored.
    public void showToast(String text) {
        if (getContext() == null) {
            return;
        }
        try {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }

    // 0 or 1 becomes 2, and 2 becomes 0. Example: ALPHA gives 1, Lock then gives 2, and a second
    // Lock gives 0.
    public void toggleLock(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        int mode = alphaMode;
        alphaMode = mode != 0 && mode != 1 ? 0 : 2;
        calculatorFragment.updateAlphaMode(null);
    }

    // A null context makes requireNonNull throw, and the catch turns that into doing nothing.
    public void copyToClipboard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(getContext())
                    .getSystemService("clipboard");
            ClipData clip = ClipData.newPlainText("", text);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
        } catch (Exception ignored) {
        }
    }

    // Used by the help dialog; the other dialogs repeat the same displayDigits rule inline.
    public void notifyDialogClosed() {
        CalculatorCallbacks callbacks = menuCallbacks;
        if (callbacks != null && calcCore.displayDigits == 1) {
            callbacks.onClosed(null);
        }
    }

    // Lazily built like the other document lists and reused on later calls.
    public void showMem(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        if (memHistory == null)
            memHistory = (DefaultPageAdapter) calculatorFragment.createDocumentList(DOCUMENT_ROOT_KEY, R.raw.mem, "mem_hist");
        calculatorFragment.presentDocumentList(memHistory);
    }

    // Rebuilds one tab of the program page. The tab's List keeps its first entry, and the rest is
    // replaced by one leaf per core program. Editable tabs tag entries EDIT, others EXEC. Each
    // entry holds a new HashMap built from the program map under PRGM. Any exception ends the
    // rebuild silently.
    public void refreshProgramList(DefaultPageAdapter page, int tabIndex, boolean editable) {
        try {
            ArrayList list = (ArrayList) ((HashMap) ((ArrayList) page.contentNode.getHashMap().get("List")).get(tabIndex)).get("List");
            while (list.size() > 1) {
                list.remove(1);
            }
            for (int i = 0; i < calcCore.getPrograms().size(); i++) {
                HashMap program = (HashMap) calcCore.getPrograms().get(i);
                HashMap item = new HashMap<>();
                item.put("MainTitle", program.get("Name"));
                item.put("SubTitle", program.get("Desc"));
                item.put("Type", "Leaf");
                if (editable) {
                    item.put("EDIT", "EDIT");
                    // Only the first size - entryCount programs get DEL. Example: 7
                    // programs with 3 built in gives DEL to indices 0-3, while indices 4-6 stay
                    // editable but cannot be deleted.
                    if (i < calcCore.getPrograms().size() - calcCore.entryCount) {
                        item.put("DEL", "DEL");
                    }
                } else {
                    item.put("EXEC", "EXEC");
                }
                item.put("PRGM", new HashMap<>(program));
                list.add(item);
            }
        } catch (Exception ignored) {
        }
    }

    // Runs on a worker thread. It loads the bar's saved history, scrolls to the newest item 700 ms
    // later on the main looper, and sends picks to handleTitle with the bar as sender.
    void setupHistoryBar() {
        HistoryQueue bar = fxHistoryBar;
        if (bar != null) {
            // Only even skins switch the bar to the white style.
            if (skin % 2 == 0) {
                bar.setStyle("white");
            }
            fxHistoryBar.setHistname("FxBar");
            fxHistoryBar.loadHistory();

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    fxHistoryBar.scrollToLatest();
                }
            }, 700L);

            fxHistoryBar.setHistoryListener(new HistoryQueue.HistoryListener() {
                @Override
                public void onNodeSelected(Node node) {
                    handleTitle(fxHistoryBar, null, node.getHashMap());
                }
            });
        }
    }

    // Lazily built like the other document lists and reused on later calls.
    public void showMath(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        if (mathHistory == null)
            mathHistory = (DefaultPageAdapter) calculatorFragment.createDocumentList(DOCUMENT_ROOT_KEY, R.raw.math, "math_hist");
        calculatorFragment.presentDocumentList(mathHistory);
    }

    // Classic-mode aliases: the first argument is inserted when the key titled by the second is
    // pressed. Several titles can share one text, such as the two spellings of each inverse trig
    // key. Unlike the MathPrint map, functions insert only their opening form, such as nDeriv(
    // instead of nDeriv(,,).
    public void initAliases() {
        registerReverseAlias("\u207b\u00b9", "X\u207b\u00b9");
        registerReverseAlias("sin\u207b\u00b9(", "Sin\u207b\u00b9");
        registerReverseAlias("sin\u207b\u00b9(", "Sin\u00af\u00b9");
        registerReverseAlias("sin(", "Sin");
        registerReverseAlias("cos\u207b\u00b9(", "Cos\u207b\u00b9");
        registerReverseAlias("cos\u207b\u00b9(", "Cos\u00af\u00b9");
        registerReverseAlias("cos(", "Cos");
        registerReverseAlias("tan\u207b\u00b9(", "Tan\u207b\u00b9");
        registerReverseAlias("tan\u207b\u00b9(", "Tan\u00af\u00b9");
        registerReverseAlias("tan(", "Tan");
        registerReverseAlias("^", "^");
        registerReverseAlias("^", "\u039b");
        registerReverseAlias("\u221a(", "\u221a");
        registerReverseAlias("\u00b2\u200a", "\u00b2");
        registerReverseAlias("\u00b2\u200a", "X\u00b2");
        registerReverseAlias("E", "EE");
        registerReverseAlias("/", "\u00f7");
        registerReverseAlias("\u2731", "\u00d7");
        registerReverseAlias("\u2212", "\u2013");
        registerReverseAlias("+", "+");
        registerReverseAlias("-", "(-)");
        registerReverseAlias("-", "(\u2013)");
        registerReverseAlias("\u200a10^(", "10\u02e3");
        registerReverseAlias("\u200a10^(", "10\u00d7");
        registerReverseAlias("log(", "Log");
        registerReverseAlias("\u200ae^(", "e\u02e3");
        registerReverseAlias("\u200ae^(", "e\u00d7");
        registerReverseAlias("ln(", "Ln");
        registerReverseAlias("\u2192", " STO\u27a7");
        registerReverseAlias("\u2192", "STO\u27a7");
        registerReverseAlias("\u2192", "Store \u2192");
        registerReverseAlias("L\u2081", "L1");
        registerReverseAlias("L\u2082", "L2");
        registerReverseAlias("L\u2083", "L3");
        registerReverseAlias("L\u2084", "L4");
        registerReverseAlias("L\u2085", "L5");
        registerReverseAlias("L\u2086", "L6");
        registerReverseAlias(" and ", "and");
        registerReverseAlias(" or ", "or");
        registerReverseAlias(" xor ", "xor");
        registerReverseAlias(" ANDB ", "ANDB");
        registerReverseAlias(" ORB ", "ORB");
        registerReverseAlias(" XORB ", "XORB");
        registerReverseAlias("\u00b3\u221a(", "\u00b3\u221a(");
        registerReverseAlias("\u02e3\u221a", "\u02e3\u221a");
        registerReverseAlias("nDeriv(", "nDeriv(");
        registerReverseAlias("fnInt(", "fnInt(");
        registerReverseAlias("\u03a3(", "\u03a3(");
        registerReverseAlias("logBASE(", "logBASE(");
        registerReverseAlias("abs(", "abs(");
        registerReverseAlias("Un/d\u200a(", "Un/d");
        registerReverseAlias("/", "n/d");
        registerReverseAlias(" nPr ", "nPr");
        registerReverseAlias(" nCr ", "nCr");
        registerReverseAlias("\u200a1-Var Stats ", "1-Var Stats");
        registerReverseAlias("\u200a2-Var Stats ", "2-Var Stats");
        registerReverseAlias("Bb", "BIN");
        registerReverseAlias("Bo", "OCT");
        registerReverseAlias("Bh", "HEX");
        registerReverseAlias(" SHL ", "SHL");
        registerReverseAlias(" SHR ", "SHR");
        registerReverseAlias("\u200a2's(", "2's(");
        registerReverseAlias("u", "U ");
        registerReverseAlias("v", "V ");
        registerReverseAlias("w", "W ");
        // Program templates insert several lines at once, each beginning with a colon.
        registerReverseAlias("If :Then \n:\n:End", "If Then End");
        registerReverseAlias("If :Then \n:\n:Else\n:\n:End", "If Then Else End");
        registerReverseAlias(" ", "Space \u2423");
    }

    // Titles listed here are kept out of the history bar, and only key presence matters. Ins
    // appears twice, which just stores it again.
    public void initKeys() {
        registerKey("", "Ins");
        registerKey("", " ");
        registerKey("", "0");
        registerKey("", "1");
        registerKey("", "2");
        registerKey("", "3");
        registerKey("", "4");
        registerKey("", "5");
        registerKey("", "6");
        registerKey("", "7");
        registerKey("", "8");
        registerKey("", "9");
        registerKey("", "(");
        registerKey("", ")");
        registerKey("", "\u00b2");
        registerKey("", "^");
        registerKey("", ".");
        registerKey("", "+");
        registerKey("", "\u2013");
        registerKey("", "\u00d7");
        registerKey("", "\u00f7");
        registerKey("", "(-)");
        registerKey("", "(\u2013)");
        registerKey("", "Quit");
        registerKey("", "Ins");
        registerKey("", "Lock");
        registerKey("", "Share");
        registerKey("", "2ND");
        registerKey("", "Shift");
    }

    public void showSolverMenu(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        calculatorFragment.popAllInputViews();
        calculatorFragment.popAllDisplayViews();
        calculatorFragment.showSolverEditor();
    }

    // Sets the text, header, separator and caret colors by skin, and only skin 0 is light. The
    // separator is nearly opaque, except under the CoreInfinity core type, where its alpha is 55.
    public void applyTableColors(MathTableView view) {
        int skinIndex = skin;
        int infinityAlpha = 55;
        if (skinIndex == 0) {
            view.defaultTextColor = view.defaultHeaderColor = ColorPalette.charcoal;
            view.separatorColor = Color.argb(VersionControl.currentCoreType != VersionControl.CoreType.CoreInfinity ? 240 : infinityAlpha, 198, 198, 201);
            view.caretColor = view.defaultTextColor;
        } else {
            view.defaultTextColor = view.defaultHeaderColor = ColorPalette.nearWhite;
            view.separatorColor = Color.argb(VersionControl.currentCoreType != VersionControl.CoreType.CoreInfinity ? 255 : infinityAlpha, 237, 237, 237);
            view.caretColor = view.defaultTextColor;
        }
    }

    // The title becomes the key; the first argument is stored only as a value.
    public void registerKey(Object key, Object value) {
        keyLabels.put(value, key);
    }

    // As in showVars, refreshAdapters runs only when the list is reused.
    public void showMatrix(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        DefaultPageAdapter previous = matrixHistory;
        if (previous == null) {
            matrixHistory = (DefaultPageAdapter) calculatorFragment.createDocumentList(DOCUMENT_ROOT_KEY, R.raw.matrix, "matrix_hist");
        }
        calculatorFragment.presentDocumentList(matrixHistory);
        if (previous != null) {
            matrixHistory.refreshAdapters();
        }
    }

    // Maps key view ids to the codes the core receives through setWarnLevel. Both up buttons
    // share 25 and both down buttons share 34, so either copy reports the same key. key6 and key42
    // have no entry and report 0.
    void initKeyIds() {
        keyIdCodes.put(R.id.key1, 11);
        keyIdCodes.put(R.id.key2, 12);
        keyIdCodes.put(R.id.key3, 13);
        keyIdCodes.put(R.id.key4, 14);
        keyIdCodes.put(R.id.key5, 15);

        keyIdCodes.put(R.id.key2ND, 21);
        keyIdCodes.put(R.id.key7, 22);
        keyIdCodes.put(R.id.key8, 23);
        keyIdCodes.put(R.id.btnLeft, 24);
        keyIdCodes.put(R.id.btnUp, 25);
        keyIdCodes.put(R.id.btnUp_Extra, 25);
        keyIdCodes.put(R.id.btnRight, 26);

        keyIdCodes.put(R.id.key9, 31);
        keyIdCodes.put(R.id.key10, 32);
        keyIdCodes.put(R.id.key11, 33);
        keyIdCodes.put(R.id.btnDown, 34);
        keyIdCodes.put(R.id.btnDown_Extra, 34);

        keyIdCodes.put(R.id.key12, 41);
        keyIdCodes.put(R.id.key13, 42);
        keyIdCodes.put(R.id.key14, 43);
        keyIdCodes.put(R.id.key15, 44);
        keyIdCodes.put(R.id.key16, 45);

        keyIdCodes.put(R.id.key17, 51);
        keyIdCodes.put(R.id.key18, 52);
        keyIdCodes.put(R.id.key19, 53);
        keyIdCodes.put(R.id.key20, 54);
        keyIdCodes.put(R.id.key21, 55);

        keyIdCodes.put(R.id.key22, 61);
        keyIdCodes.put(R.id.key23, 62);
        keyIdCodes.put(R.id.key24, 63);
        keyIdCodes.put(R.id.key25, 64);
        keyIdCodes.put(R.id.key26, 65);

        keyIdCodes.put(R.id.key27, 71);
        keyIdCodes.put(R.id.key28, 72);
        keyIdCodes.put(R.id.key29, 73);
        keyIdCodes.put(R.id.key30, 74);
        keyIdCodes.put(R.id.key31, 75);

        keyIdCodes.put(R.id.key32, 81);
        keyIdCodes.put(R.id.key33, 82);
        keyIdCodes.put(R.id.key34, 83);
        keyIdCodes.put(R.id.key35, 84);
        keyIdCodes.put(R.id.key36, 85);

        keyIdCodes.put(R.id.key37, 91);
        keyIdCodes.put(R.id.key38, 92);
        keyIdCodes.put(R.id.key39, 93);
        keyIdCodes.put(R.id.key40, 94);
        keyIdCodes.put(R.id.key41, 95);

        keyIdCodes.put(R.id.key43, 102);
        keyIdCodes.put(R.id.key44, 103);
        keyIdCodes.put(R.id.key45, 104);
        keyIdCodes.put(R.id.key46, 105);
    }

    // Alpha pad keys. Shift only toggles shiftActive. On tab 4, with the converter's constant list
    // hidden, keys go to the converter instead of the input, and this is blocked in the
    // restricted version. Other keys take the same path as keyboard keys.
    @Override
    public boolean onKeyPressed(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        calculatorFragment.playKeySound(title);
        calculatorFragment.cancelPendingHintAndShow(null);
        calculatorFragment.vibrateOnKey(null);
        if (title.equals("Shift")) {
            shiftActive ^= true;
            calculatorFragment.afterKey(title);
            return false;
        }
        if (alphaPad.tabLayout.getSelectedTabPosition() == 4) {
            ConverterFragment programPad = alphaPad.converterFragment;
            if (programPad != null && programPad.constListView.getVisibility() != View.VISIBLE) {
                if (VersionControl.adsLoaded) {
                    calculatorFragment.showUpgradeMessage("UPGRADE", CalculationCoreBase.errorMessage(CUtility.ErrorCondition.TI_ERROR_VERSION));
                    calculatorFragment.afterKey(title);
                    return false;
                }
                // afterKey runs before updateConversions recomputes the converter's results.
                alphaPad.converterFragment.handleKey(title);
                calculatorFragment.afterKey(title);
                alphaPad.converterFragment.updateConversions();
                return false;
            }
        }
        // Unlike the keyboard path, alpha keys are recorded in the history bar without any preview
        // check.
        if (keyLabels.get(title) == null) {
            calculatorFragment.addHistoryItem(mapOf("MainTitle", title));
        }
        HashMap restricted;
        if (VersionControl.adsLoaded && (restricted = restrictedMap) != null && restricted.get(title) != null) {
            calculatorFragment.showUpgradeMessage("UPGRADE", CalculationCoreBase.errorMessage(CUtility.ErrorCondition.TI_ERROR_VERSION));
        } else if (functionTitleMap.get(title) != null) {
            Object delegate = functionTitleMap.get(title);
            if (delegate instanceof KeyActionHandler) {
                ((KeyActionHandler) delegate).onKey(sender, title, title);
            }
        } else {
            calculatorFragment.sendKey(sender, title);
        }
        // A non-locked alpha mode drops back to 0 after one key.
        if (alphaMode != 2) {
            alphaMode = 0;
            calculatorFragment.updateAlphaMode(null);
        }
        calculatorFragment.afterKey(title);
        return false;
    }

    // Opens the matrix editor for the named matrix variable. Unknown names and variables that are
    // not matrices do nothing.
    public void showMatrixEditorFor(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        if (!(title instanceof String)) {
            return;
        }
        // One trailing space or ellipsis is dropped, so both the spaced and the ellipsis [A]
        // titles look up the variable [A].
        if (title.endsWith(" ") || title.endsWith("\u2026")) {
            title = title.substring(0, title.length() - 1);
        }
        CObject.VariableObject variable = calcCore.findVariable(title);
        if (variable != null && MCObject.isMatrix(variable.getValue())) {
            if (matrixEditorView == null) {
                LayoutInflater inf = LayoutInflater.from(getContext());
                MathEditorView inflateView = (MathEditorView) inf.inflate(R.layout.matrix_editor_view, null);
                matrixEditorView = inflateView;
                inflateView.useStandardLayout();

                calculatorView.matrixEditor = matrixEditorView;
                matrixEditorView.editListener = new MathEditorView.EditListener() {
                    @Override
                    public void onEditRequested(Object source, Object attachInfo) {
                        calculatorFragment.showErrorFor(source, attachInfo);
                    }
                };

                int skinIndex = calculatorFragment.skin;
                if (skinIndex != 1) {
                    matrixEditorView.setSkinID(skinIndex);
                }
            }
            calculatorFragment.popAllInputViews();
            calculatorFragment.popAllDisplayViews();
            calculatorFragment.pushInputView(matrixEditorView);
            calculatorFragment.pushDisplayView(matrixEditorView);
            if (matrixEditorView.getParent() == null) {
                calculatorView.editorContainer.addView(matrixEditorView);
            }
            TextView titleLabel = matrixEditorView.titleLabel;
            if (titleLabel != null) {
                // The title label reads the translated word Matrix followed by the name.
                titleLabel.setText(String.format("%s %s", localize("Matrix"), title));
            }
            matrixEditorView.setDisplayObject(variable.getValue());
        }
    }

    // Read only by handleCommand.
    void initDisplayAliases() {
        displayAliases.put("DispGraph", "Graph");
        displayAliases.put("DispTable", "Table");
    }

    // Joins history records as text, one per line. A lastCount of 0 or less, or one at least the
    // record count, takes every record. Records with source text add it; results add their hint,
    // else their message, prefixed [=] when textMode is 0. Example: with 5 records, lastCount 2
    // joins records 3 and 4.
    public String getHistoryText(int lastCount, int textMode) {
        MathTableView tableView = mainDisplay.historyView;
        if (tableView.getRecordCount() <= 0) {
            return "";
        }
        if (lastCount <= 0) lastCount = tableView.getRecordCount();
        StringBuilder textData = new StringBuilder(mainDisplay.historyView.getRecordCount() * 100);
        int startIndex = 0;
        int totalCount = tableView.getRecordCount();
        if (lastCount < totalCount && lastCount > 0) {
            startIndex = totalCount - lastCount;
        }

        for (int i = startIndex; i < totalCount; ++i) {
            MathTableView.MathCellRecord cellRecord = tableView.getRecord(i);
            if (cellRecord.MathString != null && cellRecord.MathString.getSourceText() != null && cellRecord.MathString.getSourceText().length() > 0) {
                textData.append(cellRecord.MathString.getSourceText());
            } else if (cellRecord.Result != null) {
                String value;
                if (cellRecord.Result.hint.length() > 0) {
                    value = cellRecord.Result.hint;
                } else if (cellRecord.Result.message.length() > 0) {
                    value = cellRecord.Result.message;
                } else {
                    value = "";
                }
                if (textMode == 0) {
                    textData.append("[=] " + value);
                } else {
                    textData.append(value);
                }
            }

            // No newline follows the last record. A record with neither text nor result still adds
            // its separator, which leaves an empty line.
            if (i < totalCount - 1) textData.append("\n");
        }

        return textData.toString();
    }

    // extra, not title, selects the mode page.
    public void showMode(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        calculatorFragment.showModePage(extra);
    }

    // Registers one handler per key or list title, then builds the restriction maps. Titles that
    // differ only in trailing spaces map to different actions: History (All Entries) shares, while
    // the same title with a trailing space copies.
    void initHandlers() {
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                statPlotHandler(sender, extra, title);
            }
        }, "STAT Plot");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                openYEquals(sender, extra, title);
            }
        }, "Y=");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                openTblSet(sender, extra, title);
            }
        }, "TBLSET");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                openWindow(sender, extra, title);
            }
        }, "Window");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showFormat(sender, extra, title);
            }
        }, "Format");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                toggleFx(sender, extra, title);
            }
        }, "< Fx >");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                toggleFx(sender, extra, title);
            }
        }, "< FX >");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                undoAction(sender, extra, title);
            }
        }, "Undo");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showRedo(sender, extra, title);
            }
        }, "Redo");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showTable(sender, extra, title);
            }
        }, "Table");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showGraph(sender, extra, title);
            }
        }, "Graph");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showGraph(sender, extra, title);
            }
        }, "Zoom");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showGraph(sender, extra, title);
                // Trace and Calc open the graph first, then act on it.
                graphingView.getRenderingView().startTrace();
            }
        }, "Trace");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showGraph(sender, extra, title);
                graphingView.showCALCView();
            }
        }, "Calc");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                handleShift(sender, extra, title);
            }
        }, "2ND");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                handleShift(sender, extra, title);
            }
        }, "Shift \u25b4");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                handleShift(sender, extra, title);
            }
        }, "Shift");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showQuit(sender, extra, title);
            }
        }, "Quit");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMode(sender, extra, title);
            }
        }, "MODE");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                toggleInsert(sender, extra, title);
            }
        }, "Ins");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                deleteKey(sender, extra, title);
            }
        }, "DEL");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                backspace(sender, extra, title);
            }
        }, "\u232b");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                moveUp(sender, extra, title);
            }
        }, "\u25b2");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                moveDown(sender, extra, title);
            }
        }, "\u25bc");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                moveUp(sender, extra, title);
            }
        }, "UP");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                moveDown(sender, extra, title);
            }
        }, "DOWN");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                moveLeft(sender, extra, title);
            }
        }, "LEFT");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                moveRight(sender, extra, title);
            }
        }, "RIGHT");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                toggleLock(sender, extra, title);
            }
        }, "Lock");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                toggleAlpha(sender, extra, title);
            }
        }, "ALPHA");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showShare(sender, extra, title);
            }
        }, "Share");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showVariable(sender, extra, title);
            }
        }, "X,T\u03a6n");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                shareHistory(sender, extra, title);
            }
        }, "History (All Entries)");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                shareLast3(sender, extra, title);
            }
        }, "Last 3 Calculations");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                shareLast(sender, extra, title);
            }
        }, "Last Calculation");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                shareInputText(sender, extra, title);
            }
        }, "Input Section");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                shareInputImage(sender, extra, title);
            }
        }, "Input As Image");
        // Titles with one trailing space come from the copy menu; the unspaced ones above share.
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                copyHistoryAll(sender, extra, title);
            }
        }, "History (All Entries) ");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                copyLast3(sender, extra, title);
            }
        }, "Last 3 Calculations ");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                copyLast(sender, extra, title);
            }
        }, "Last Calculation ");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                copyInput(sender, extra, title);
            }
        }, "Input Section ");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                copyInputImage(sender, extra, title);
            }
        }, "Input As Image ");
        // With two trailing spaces, Input As Image sends the rendered image through onNotify.
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                shareInput(sender, extra, title);
            }
        }, "Input As Image  ");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showList(sender, extra, title);
            }
        }, "List");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showStat(sender, extra, title);
            }
        }, "STAT");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showEditor(sender, extra, title);
            }
        }, "Edit...");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showTest(sender, extra, title);
            }
        }, "Test");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMath(sender, extra, title);
            }
        }, "MATH");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showSolverMenu(sender, extra, title);
            }
        }, "Solver...");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showAngle(sender, extra, title);
            }
        }, "Angle");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showApps(sender, extra, title);
            }
        }, "APPS");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                openTvmSolver(sender, extra, title);
            }
        }, "TVM Solver...");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showSolve(sender, extra, title);
            }
        }, "Triangle Solver...");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showSolve(sender, extra, title);
            }
        }, "Rectangle Solver...");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showSolve(sender, extra, title);
            }
        }, "Square Solver...");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showSolve(sender, extra, title);
            }
        }, "Parallelogram Solver...");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showSolve(sender, extra, title);
            }
        }, "Trapezoid Solver...");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showSolve(sender, extra, title);
            }
        }, "Circle Solver...");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showSolve(sender, extra, title);
            }
        }, "Ellipse Solver...");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showSolve(sender, extra, title);
            }
        }, "Sector Circle Solver...");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showSolve(sender, extra, title);
            }
        }, "Sector Ellipse Solver...");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showSolve(sender, extra, title);
            }
        }, "Ring Solver...");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showPeriodic(sender, extra, title);
            }
        }, "Periodic Table...");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showDraw(sender, extra, title);
            }
        }, "Draw");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showPrgm(sender, extra, title);
            }
        }, "PRGM");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showDist(sender, extra, title);
            }
        }, "Dist");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showVars(sender, extra, title);
            }
        }, "VARS");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrix(sender, extra, title);
            }
        }, "Matrix");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[A] ");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[B] ");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[C] ");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[D] ");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[E] ");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[F] ");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[G] ");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[H] ");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[I] ");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[J] ");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[A]\u2026");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[B]\u2026");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[C]\u2026");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[D]\u2026");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[E]\u2026");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[F]\u2026");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[G]\u2026");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[H]\u2026");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[I]\u2026");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMatrixEditorFor(sender, extra, title);
            }
        }, "[J]\u2026");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                toggleTextVisibility(sender, extra, title);
            }
        }, "RCL");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showMem(sender, extra, title);
            }
        }, "MEM");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                stopProgram(sender, extra, title);
            }
        }, "STOP");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showHelp(sender, extra, title);
            }
        }, "?.");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showHelp(sender, extra, title);
            }
        }, ".?.");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showTutorial(sender, extra, title);
            }
        }, "TUT");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showTutorial(sender, extra, title);
            }
        }, "[ ? ]");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showCatalog(sender, extra, title);
            }
        }, "Catalog");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                clearInput(sender, extra, title);
            }
        }, "CLEAR");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                clearInput(sender, extra, title);
            }
        }, "AC");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                editEntry(sender, extra, title);
            }
        }, "Entry");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                enterKey(sender, extra, title);
            }
        }, "Enter");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                enterKey(sender, extra, title);
            }
        }, "\u200a=\u200a");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                solveKey(sender, extra, title);
            }
        }, "Solve");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showBackgroundPhoto(sender, extra, title);
            }
        }, "Background Photo");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showBackgroundFill(sender, extra, title);
            }
        }, "Background Photo Fill");
        registerHandler(new KeyActionHandler() {
            public void onKey(Object sender, Object extra, String title) {
                showRateReview(sender, extra, title);
            }
        }, "Rate & Review");

        // The restriction maps are filled only in the restricted build. restrictedMap lists the
        // titles refused in dispatch, Solve being the only one. freeMap lists the titles that
        // shouldBlockKey lets through for list and history picks. Only key presence matters.
        restrictedMap = new HashMap<>();
        freeMap = new HashMap<>();
        if (VersionControl.adsLoaded) {
            putEntry(restrictedMap, "Solve", "");
            putEntry(freeMap, "(", "");
            putEntry(freeMap, ")", "");
            putEntry(freeMap, "{", "");
            putEntry(freeMap, "}", "");
            putEntry(freeMap, "[", "");
            putEntry(freeMap, "]", "");
            putEntry(freeMap, ",", "");
            putEntry(freeMap, ":", "");
            putEntry(freeMap, "+", "");
            putEntry(freeMap, "\u2212", "");
            putEntry(freeMap, "*", "");
            putEntry(freeMap, "\u00d7", "");
            putEntry(freeMap, "\u2731", "");
            putEntry(freeMap, "/", "");
            putEntry(freeMap, "-", "");
            putEntry(freeMap, "=", "");
            putEntry(freeMap, "\u2260", "");
            putEntry(freeMap, "Un/d", "");
            putEntry(freeMap, "n/d", "");
            putEntry(freeMap, "sin(", "");
            putEntry(freeMap, "sin\u207b\u00b9(", "");
            putEntry(freeMap, "cos(", "");
            putEntry(freeMap, "cos\u207b\u00b9(", "");
            putEntry(freeMap, "tan(", "");
            putEntry(freeMap, "tan\u207b\u00b9(", "");
            putEntry(freeMap, "Sin", "");
            putEntry(freeMap, "Sin\u207b\u00b9", "");
            putEntry(freeMap, "Cos", "");
            putEntry(freeMap, "Cos\u207b\u00b9", "");
            putEntry(freeMap, "Tan", "");
            putEntry(freeMap, "Tan\u207b\u00b9", "");
            putEntry(freeMap, "sinh(", "");
            putEntry(freeMap, "sinh\u207b\u00b9(", "");
            putEntry(freeMap, "cosh(", "");
            putEntry(freeMap, "cosh\u207b\u00b9(", "");
            putEntry(freeMap, "tanh(", "");
            putEntry(freeMap, "tanh\u207b\u00b9(", "");
            putEntry(freeMap, "Sinh", "");
            putEntry(freeMap, "Sinh\u207b\u00b9", "");
            putEntry(freeMap, "Cosh", "");
            putEntry(freeMap, "Cosh\u207b\u00b9", "");
            putEntry(freeMap, "Tanh", "");
            putEntry(freeMap, "Tanh\u207b\u00b9", "");
            putEntry(freeMap, "\u221a(", "");
            putEntry(freeMap, "sqrt(", "");
            putEntry(freeMap, "\u221a", "");
            putEntry(freeMap, "\u00b3\u221a(", "");
            putEntry(freeMap, "ln(", "");
            putEntry(freeMap, "log(", "");
            putEntry(freeMap, "\u200ae^(", "");
            putEntry(freeMap, "logab(", "");
            putEntry(freeMap, "\u200a10^(", "");
            putEntry(freeMap, "logBASE(", "");
            putEntry(freeMap, "e^(", "");
            putEntry(freeMap, "10^(", "");
            putEntry(freeMap, "e\u02e3", "");
            putEntry(freeMap, "10\u02e3", "");
            putEntry(freeMap, "fnInt(", "");
            putEntry(freeMap, "\u03a3(", "");
            putEntry(freeMap, "abs(", "");
            putEntry(freeMap, "!", "");
            putEntry(freeMap, "lcm(", "");
            putEntry(freeMap, "gcd(", "");
            putEntry(freeMap, "\u00b0", "");
            putEntry(freeMap, "\u02b3", "");
            putEntry(freeMap, "\u02c6(", "");
            putEntry(freeMap, "\u207b\u00b9", "");
            putEntry(freeMap, "\u00b2\u200a", "");
            putEntry(freeMap, "\u00b3\u200a", "");
            putEntry(freeMap, "\u00b3\u200a", "");
            putEntry(freeMap, "\u02e3\u221ay(", "");
            putEntry(freeMap, "\u02e3\u221a", "");
            putEntry(freeMap, "i", "");
            putEntry(freeMap, "\u2023Frac", "");
            putEntry(freeMap, "\u2023Un/d", "");
            putEntry(freeMap, "\u2023DMS", "");
            putEntry(freeMap, "\u2023Dec", "");
            putEntry(freeMap, "\u200a1-Var Stats ", "");
            putEntry(freeMap, "1-Var Stats", "");
            putEntry(freeMap, "STAT Plot", "");
            putEntry(freeMap, "TBLSET", "");
            putEntry(freeMap, "Format", "");
            putEntry(freeMap, "Redo", "");
            putEntry(freeMap, "Table", "");
            putEntry(freeMap, "Ins", "");
            putEntry(freeMap, "Lock", "");
            putEntry(freeMap, "Share", "");
            putEntry(freeMap, "List", "");
            putEntry(freeMap, "Test", "");
            putEntry(freeMap, "Angle", "");
            putEntry(freeMap, "Matrix", "");
            putEntry(freeMap, "\u03c0", "");
            putEntry(freeMap, "e", "");
            putEntry(freeMap, "EE", "");
            putEntry(freeMap, "RCL", "");
            putEntry(freeMap, "MEM", "");
            putEntry(freeMap, "Catalog", "");
            putEntry(freeMap, "Entry", "");
            putEntry(freeMap, "Ans", "");
            putEntry(freeMap, "Res", "");
            putEntry(freeMap, "[A]\u2026", "");
            putEntry(freeMap, "[B]\u2026", "");
            putEntry(freeMap, "[A]", "");
            putEntry(freeMap, "[B]", "");
            putEntry(freeMap, "QUAD_SOLVER", "");
            putEntry(freeMap, "SYS_EQN_XY_SOLVER", "");
            putEntry(freeMap, "Y\u2081", "");
            putEntry(freeMap, "Y\u2082", "");
            putEntry(freeMap, "Edit...", "");
            putEntry(freeMap, "fnIntX(", "");
        } else {
            restrictedMap = null;
        }
    }

    // Draws the input's expression into a white bitmap in black, using the main input's math font.
    // Classic mode measures the plain source text; MathPrint lays out the expression and uses its
    // root size. Any exception returns null.
    public Bitmap renderBitmap(MathEditor inputView, boolean displayError, Object options) {
        try {
            MathExpression mString = inputView.getDocument();
            RenderConfig renderInfo = new RenderConfig();
            renderInfo.drawingType = inputView.getDisplayMode();
            renderInfo.pageSize = new SizeF(1.0F, 1.0F);
            renderInfo.font = mainDisplay.inputView.mathFont;
            renderInfo.color = Color.BLACK;
            renderInfo.bounds = new RectF(0.0F, 0.0F, 100000.0F, 100000.0F);
            RectF rect;
            if (inputView.getDisplayMode() == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
                float textWidth = renderInfo.font.measureString(mString.getSourceText(), renderInfo.font.textSize);
                rect = new RectF(0.0F, 0.0F, textWidth, renderInfo.font.boxHeight);
            } else {
                mString.ensureLayout(renderInfo);
                rect = new RectF(0.0F, 0.0F, mString.getRootNode().width, mString.getRootNode().height);
            }
            // Renders larger than 8,000,000 square pixels are refused. Example: 4000 by 2500 is
            // 10,000,000, so the method returns null, with a toast when displayError is set.
            if (rect.width() * rect.height() > 8E06F) {
                if (displayError) {
                    showToast(localize("Image is Too BIG!"));
                }
                return null;
            }
            // Ten pixels are added to each dimension and the canvas is shifted by 5, leaving a
            // 5-pixel white margin on every side. Example: a 400 by 50 render gives a 410 by 60
            // bitmap.
            Bitmap imgBitmap = Bitmap.createBitmap((int) rect.width() + 10, (int) rect.height() + 10, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(imgBitmap);
            imgBitmap.eraseColor(Color.WHITE);
            float inset = 5;
            cv.translate(inset, inset);
            mString.draw(cv, null, renderInfo);
            return imgBitmap;
        } catch (Exception err) {
            return null;
        }
    }

    // Tab 0 of the program page lists programs to run and tab 1 programs to edit. Both are rebuilt
    // on every call, then the selected tab reloads so the page shows current programs.
    public void showPrgm(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        if (prgmHistory == null)
            prgmHistory = (DefaultPageAdapter) calculatorFragment.createDocumentList(DOCUMENT_ROOT_KEY, R.raw.prgmcmd, "prgm_hist");
        refreshProgramList(prgmHistory, 0, false); // exec list
        refreshProgramList(prgmHistory, 1, true); // edit list
        NodeListView listView = prgmHistory;
        TabLayout tabLayout = listView.tabLayout;
        if (tabLayout != null) {
            listView.loadTabContent(tabLayout.getSelectedTabPosition());
        } else {
            listView.loadTabContent(0);
        }
        calculatorFragment.presentDocumentList(prgmHistory);
    }

    // Finds the child with the given id under the view and gives it a new RepeatTouchListener. A
    // missing view or child is skipped.
    public void setTouchRepeat(View view, int id) {
        if (view == null) {
            return;
        }
        View target = view.findViewById(id);
        if (target == null) {
            return;
        }
        target.setOnTouchListener(new RepeatTouchListener());
    }

    // When checkSelfPermission reports -1 for external storage, the permission is requested and
    // null is returned, so the caller stops. Otherwise the bitmap is inserted into MediaStore
    // images and its Uri returned. A failure also yields null.
    public Uri getShareUri(Context context, Bitmap bitmap) {
        try {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == -1) {
                ActivityCompat.requestPermissions((Activity) getContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        1);
                return null;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Sharing Image",
                    null));
        } catch (Exception e) {
            return null;
        }
    }

    public void showPeriodic(Object sender, Object extra, String title) {
        ((CalculatorFragment) this).showPeriodicTable(extra);
    }

    // Installs touch repeat on a set of keys. It returns false while the slide keyboard's pager,
    // its adapter, or the view of its second page is not ready, so setupKeyListeners can retry.
    // The static keyboard part runs again on every attempt.
    public boolean setupKeyboardTouch() {
        if (staticKeyboard == null && slideKeyboard == null) {
            return false;
        }
        StaticKeyboardView keyboard = staticKeyboard;
        if (keyboard != null) {
            setTouchRepeat(keyboard, R.id.key8);
            setTouchRepeat(staticKeyboard, R.id.btnUp);
            setTouchRepeat(staticKeyboard, R.id.btnDown);
            setTouchRepeat(staticKeyboard, R.id.btnLeft);
            setTouchRepeat(staticKeyboard, R.id.btnRight);
            // key1 is looked up inside the key8 view, not in the whole keyboard.
            setTouchRepeat(staticKeyboard.findViewById(R.id.key8), R.id.key1);
        }
        LinearLayout slideLayout = slideKeyboard;
        if (slideLayout != null) {
            View pagerView = slideLayout.findViewById(R.id.viewPager);
            boolean isPager = pagerView instanceof ViewPager;
            TabPagerAdapter adapter = null;
            ViewPager pager;
            if (isPager) {
                pager = (ViewPager) pagerView;
            } else {
                pager = null;
            }
            if (pager == null) {
                return false;
            }
            PagerAdapter pagerAdapter = pager.getAdapter();
            if (isPager) {
                adapter = (TabPagerAdapter) pagerAdapter;
            }
            if (adapter == null) {
                return false;
            }
            if (adapter.getCount() < 2) {
                return false;
            }
            // The second page must have a view before any slide keys are wired; the first page is
            // used without that check.
            Fragment op2 = adapter.getItem(1);
            if (op2 == null || op2.getView() == null) {
                return false;
            }
            setTouchRepeat(op2.getView().findViewById(R.id.key3), R.id.key1);
            setTouchRepeat(op2.getView().findViewById(R.id.key5), R.id.key1);
            setTouchRepeat(op2.getView().findViewById(R.id.key7), R.id.key1);
            setTouchRepeat(op2.getView().findViewById(R.id.key8), R.id.key1);
            setTouchRepeat(op2.getView().findViewById(R.id.key9), R.id.key1);

            Fragment op1 = adapter.getItem(0);
            setTouchRepeat(op1.getView().findViewById(R.id.key3), R.id.key1);
            setTouchRepeat(op1.getView().findViewById(R.id.key4), R.id.key1);
            setTouchRepeat(op1.getView().findViewById(R.id.key6), R.id.key1);
            setTouchRepeat(op1.getView().findViewById(R.id.key7), R.id.key1);
            setTouchRepeat(op1.getView().findViewById(R.id.key8), R.id.key1);
        }
        return true;
    }

    // Builds the listener for one document page. Events pass that page as the sender, and
    // handleTitle compares it with fields such as prgmHistory and memHistory.
    public NodeListView.ListInfoListener createDocumentListener(DefaultPageAdapter page) {
        return new NodeListView.ListInfoListener() {
            public DefaultPageAdapter owner = page;

            // A null sender and null extra mean the pick is not recorded in history.
            @Override
            public void onNodeSelected(Node node) {
                handleTitle(null, null, node.getHashMap());
            }

            // Insertions from the tutorial are ignored. On other pages the page is passed as
            // sender, so the pick is recorded.
            @Override
            public void onNodeInserted(Node node) {
                DefaultPageAdapter current = page;
                if (current == tutorialHistory) {
                    return;
                }
                handleTitle(current, null, node.getHashMap());
            }

            // With a view, the node menu opens for it. Without one, program entries get long-press
            // handling.
            @Override
            public void onNodeShown(Node node, View view) {
                CalculatorFragment calculatorFragment = (CalculatorFragment) CalculatorBaseFragment.this;
                if (view != null) {
                    calculatorFragment.showNodeMenu(page, node, view);
                } else if (node.getHashMap().get("PRGM") != null) {
                    handleProgramLongPress(page, null, node.getHashMap(), null);
                }
            }

            @Override
            public void onTabSelected(int index) {
                onPageTabChanged(page, index);
            }

            // A close that leaves or enters the tutorial blanks the document web view under the
            // CoreInfinity core type.
            @Override
            public void onContentClosed(Object from, Object to, boolean animated) {
                if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity) {
                    DefaultPageAdapter tutorial = tutorialHistory;
                    if (tutorial != null && (from == tutorial || to == tutorial)) {
                        DocumentPage docPage = documentPage;
                        if (docPage != null) {
                            WebView webView = docPage.webView;
                            if (webView != null) {
                                webView.loadUrl("about:blank");
                            }
                        }
                    }
                }
            }

            // Runs as each list row is bound. In the restricted build, the PRO label shows for
            // titles outside freeMap, except in the memory and tutorial lists. Rows naming a
            // Variable or YVariable show its current value, appended to the main text when
            // VarOnTitle is set and as the subtitle otherwise.
            @Override
            public void onItemAction(View view, int position, Node node) {
                View proLabel = view.findViewById(R.id.tvPRO);
                if (proLabel != null) {
                    proLabel.setVisibility(View.GONE);
                }
                if (VersionControl.adsLoaded) {
                    DefaultPageAdapter current = page;
                    if (current != memHistory && current != tutorialHistory && proLabel != null && node != null) {
                        proLabel.setVisibility(View.VISIBLE);
                        if (freeMap.get(node.getMainTitle()) != null) {
                            proLabel.setVisibility(View.GONE);
                        }
                    }
                }
                try {
                    if (node != null && view.getTag() instanceof DocListAdapter.ItemHolder) {
                        DocListAdapter.ItemHolder holder = (DocListAdapter.ItemHolder) view.getTag();
                        HashMap<String, Object> info = node.getHashMap();
                        if (info == null) {
                            return;
                        }
                        String variableName = (String) info.get("Variable");
                        if (variableName != null) {
                            CObject.VariableObject variable = calcCore.findVariable(variableName);
                            // A missing variable or empty value text returns early, which also
                            // skips the YVariable part.
                            if (variable == null) {
                                return;
                            }
                            String valueText = variable.getDisplayText();
                            if (valueText.length() <= 0) {
                                return;
                            }
                            if (info.get("VarOnTitle") != null) {
                                if (holder.mainText != null) {
                                    holder.mainText.setText(holder.mainText.getText() + " = " + valueText);
                                }
                            } else if (holder.subText != null) {
                                holder.subText.setText(variable.getDisplayText());
                            }
                        }
                        String yVarName = (String) info.get("YVariable");
                        if (yVarName != null) {
                            String yValue = calcCore.getObjectValue(yVarName);
                            calcCore.getArgumentsText(yVarName);
                            if (yValue == null) {
                                return;
                            }
                            if (info.get("VarOnTitle") != null) {
                                if (holder.mainText != null && yValue.length() > 0) {
                                    holder.mainText.setText(holder.mainText.getText() + " = " + yValue);
                                }
                                // With VarOnTitle, a Y variable also shows its arguments as a
                                // visible subtitle.
                                if (holder.subText != null && yValue.length() > 0) {
                                    holder.subText.setText(calcCore.getArgumentsText(yVarName));
                                    holder.subText.setVisibility(View.VISIBLE);
                                }
                            } else if (holder.subText != null) {
                                holder.subText.setText(yValue);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onLeafChosen(Node node) {
                handleTitle(page, null, node.getHashMap());
            }
        };
    }

    // CoreFxPAR inserts T, CoreFxPOL and CoreFxSEQ each insert their own letter, and any other
    // mode inserts X.
    public void showVariable(Object sender, Object extra, String title) {
        String variable;
        switch (calcCore.fxMode) {
            case CoreFxPAR:
                variable = "T";
                break;
            case CoreFxPOL:
                variable = "\u03b8";
                break;
            case CoreFxSEQ:
                variable = "\u03b7";
                break;
            default:
                variable = "X";
                break;
        }
        sendKey(sender, variable);
    }

    // MathPrint aliases: functions insert full templates with their argument commas, so nDeriv(
    // inserts nDeriv(,,) and nPr inserts Pnr(,). The classic map's program templates have no entry
    // here, so in MathPrint those titles insert their own text.
    public void initMathAliases() {
        registerAlias("\u207b\u00b9", "X\u207b\u00b9");
        registerAlias("sin\u207b\u00b9(", "Sin\u207b\u00b9");
        registerAlias("sin\u207b\u00b9(", "Sin\u00af\u00b9");
        registerAlias("sin(", "Sin");
        registerAlias("cos\u207b\u00b9(", "Cos\u207b\u00b9");
        registerAlias("cos\u207b\u00b9(", "Cos\u00af\u00b9");
        registerAlias("cos(", "Cos");
        registerAlias("tan\u207b\u00b9(", "Tan\u207b\u00b9");
        registerAlias("tan\u207b\u00b9(", "Tan\u00af\u00b9");
        registerAlias("tan(", "Tan");
        registerAlias("\u02c6()", "^");
        registerAlias("\u02c6()", "\u039b");
        registerAlias("\u221a()", "\u221a");
        registerAlias("\u00b2\u200a", "\u00b2");
        registerAlias("\u00b2\u200a", "X\u00b2");
        registerAlias("E", "EE");
        registerAlias("/", "\u00f7");
        registerAlias("\u2731", "\u00d7");
        registerAlias("\u2212", "\u2013");
        registerAlias("+", "+");
        registerAlias("-", "(-)");
        registerAlias("-", "(\u2013)");
        registerAlias("\u200a10^()", "10\u02e3");
        registerAlias("\u200a10^()", "10\u00d7");
        registerAlias("log(", "Log");
        registerAlias("\u200ae^()", "e\u02e3");
        registerAlias("\u200ae^()", "e\u00d7");
        registerAlias("ln(", "Ln");
        registerAlias("\u2192", " STO\u27a7");
        registerAlias("\u2192", "STO\u27a7");
        registerAlias("\u2192", "Store \u2192");
        registerAlias("L\u2081", "L1");
        registerAlias("L\u2082", "L2");
        registerAlias("L\u2083", "L3");
        registerAlias("L\u2084", "L4");
        registerAlias("L\u2085", "L5");
        registerAlias("L\u2086", "L6");
        registerAlias(" and ", "and");
        registerAlias(" or ", "or");
        registerAlias(" xor ", "xor");
        registerAlias(" ANDB ", "ANDB");
        registerAlias(" ORB ", "ORB");
        registerAlias(" XORB ", "XORB");
        registerAlias("\u00b3\u221a()", "\u00b3\u221a(");
        registerAlias("\u02e3\u221ay(,)", "\u02e3\u221a");
        registerAlias("nDeriv(,,)", "nDeriv(");
        registerAlias("fnInt(,,,)", "fnInt(");
        registerAlias("\u03a3(,,,)", "\u03a3(");
        registerAlias("logab(,)", "logBASE(");
        registerAlias("abs()", "abs(");
        registerAlias("Un/d\u200a(,,)", "Un/d");
        registerAlias("n/d(,)", "n/d");
        registerAlias("Pnr(,)", "nPr");
        registerAlias("Cnr(,)", "nCr");
        registerAlias("\u200a1-Var Stats ", "1-Var Stats");
        registerAlias("\u200a2-Var Stats ", "2-Var Stats");
        registerAlias("Bb", "BIN");
        registerAlias("Bo", "OCT");
        registerAlias("Bh", "HEX");
        registerAlias(" SHL ", "SHL");
        registerAlias(" SHR ", "SHR");
        registerAlias("\u200a2's(", "2's(");
        registerAlias("u", "U ");
        registerAlias("v", "V ");
        registerAlias("w", "W ");
        registerAlias(" ", "Space \u2423");
    }

    // Finds the CalculatorView as the root or the root's first child, then runs setupCalculator.
    void bindCalculatorView(View view) {
        if (view instanceof CalculatorView) {
            calculatorView = (CalculatorView) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group.getChildCount() > 0 && group.getChildAt(0) instanceof CalculatorView) {
                calculatorView = (CalculatorView) group.getChildAt(0);
            }
        }
        setupCalculator();
    }

    // Shows a help menu with four items. Each choice acts and then notifies menuCallbacks under
    // the displayDigits rule, and Cancel only notifies. If no builder can be made, the menu is
    // skipped.
    public void showHelp(Object sender, Object extra, String title) {
        AlertDialog.Builder builder;
        try {
            if (skin % 2 == 0) {
                builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
            }
        } catch (Exception e) {
            try {
                builder = new AlertDialog.Builder(getContext());
            } catch (Exception e2) {
                return;
            }
        }
        try {
            builder.setTitle(localize("Help"));
            builder.setItems(new CharSequence[]{localize("Catalog (Fx List)"), localize("Tutorial"), localize("Support Email"),
                    localize("Cancel")}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    if (which == 0) {
                        showCatalog(sender, extra, title);
                        notifyDialogClosed();
                    } else if (which == 1) {
                        showTutorial(sender, extra, title);
                        notifyDialogClosed();
                    } else if (which == 2) {
                        Fragment fragment = CalculatorBaseFragment.this;
                        ConfigView.sendDeviceInfo(fragment, fragment.getContext());
                        notifyDialogClosed();
                    } else if (which == 3) {
                        notifyDialogClosed();
                    }
                }
            });
            builder.create().show();
        } catch (Exception ignored) {
        }
    }

    // The core values mode and mode2 become top and bottom margins in dp, applied only to
    // FrameLayout parameters. The parent gets a light background for skin 0 and a dark one
    // otherwise. Does nothing without contentGroup.
    void applyLayoutMargins() {
        ViewGroup group = contentGroup;
        if (group == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = group.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
            params.topMargin = (int) ViewGeometry.dpToPx(calcCore.mode);
            params.bottomMargin = (int) ViewGeometry.dpToPx(calcCore.mode2);
        }
        contentGroup.setLayoutParams(layoutParams);
        if (contentGroup.getParent() != null && contentGroup.getParent() instanceof View) {
            if (skin == 0) {
                ((View) contentGroup.getParent()).setBackgroundColor(Color.argb(255, 249, 249, 249));
            } else {
                ((View) contentGroup.getParent()).setBackgroundColor(Color.argb(255, 33, 33, 34));
            }
        }
    }

    // Pops only what lies above the base entries, so Quit on the main screen changes nothing.
    public void showQuit(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        if (inputViewStack.size() > 1) {
            calculatorFragment.popAllInputViews();
        }
        if (displayViewStack.size() > 1) {
            calculatorFragment.popAllDisplayViews();
        }
    }

    // Starts a plain-text SEND intent directly, without a chooser.
    public void shareText(String text, Object extra) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.setType("text/plain");
        startActivity(intent);
    }

    // Reads the launch count and running time from AppPreData. launchTimes is the stored count
    // plus one, and a failure before the reads leaves both at 0.
    public void loadPreferences() {
        try {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("AppPreData", 0);
            sharedPreferences.edit();
            launchTimes = sharedPreferences.getInt("LaunchTimes", 0) + 1;
            runningTime = sharedPreferences.getLong("RunningTimes", 0L);
        } catch (Exception ignored) {
        }
    }

    // The flag flips even when the label is missing, so later presses keep alternating.
    public void toggleTextVisibility(Object sender, Object extra, String title) {
        CalculatorBaseFragment fragment = (CalculatorFragment) this;
        boolean visible = textVisible ^= true;
        TextView recallLabel = fragment.mainDisplay.rclLabel;
        if (recallLabel == null) {
            return;
        }
        if (visible) {
            recallLabel.setVisibility(View.VISIBLE);
        } else {
            recallLabel.setVisibility(View.INVISIBLE);
        }
    }

    // The last step of dispatch. It looks up the title in the alias map for mathInput's display
    // mode and inserts the alias, or the title itself when there is none. Example: nCr inserts
    // Cnr(,) in MathPrint and nCr padded with spaces in classic. Nothing is inserted until both
    // alias maps exist.
    public void sendKey(Object sender, String title) {
        if (mathPrintAliases != null && classicAliases != null) {
            String alias;
            if (mathInput.getDisplayMode() == GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint) {
                alias = (String) mathPrintAliases.get(title);
            } else {
                alias = (String) classicAliases.get(title);
            }
            if (alias != null) {
                title = alias;
            }
            if (loggingEnabled) {
                logFormatted("FClicked %@", title);
            }
            insertText(title, null);
        }
    }

    // Hands the request to the subclass through onNotify.
    public void showRateReview(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        HashMap map = new HashMap<>();
        map.put("Command", "Rate & Review");
        calculatorFragment.onNotify(calculatorFragment, map);
    }

    // Passes 2 to show and 1 to hide. Failures are ignored.
    void toggleSoftInput(boolean show) {
        try {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService("input_method");
            if (inputManager == null) {
                return;
            }
            if (show) {
                inputManager.toggleSoftInput(2, 0);
            } else {
                inputManager.toggleSoftInput(1, 0);
            }
        } catch (Exception ignored) {
        }
    }

    // Inserts a title as if a key with no sender had been pressed.
    public void sendKeyTitle(String title) {
        sendKey(null, title);
    }

    // Records the redo with a null title, like undo.
    public void showRedo(Object sender, Object extra, String title) {
        mathInput.redo();
        ((CalculatorFragment) this).saveHistoryState(null);
    }

    public void moveRight(Object sender, Object extra, String title) {
        mathInput.moveRight();
    }

    public void showStat(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        if (statHistory == null)
            statHistory = (DefaultPageAdapter) calculatorFragment.createDocumentList(DOCUMENT_ROOT_KEY, R.raw.stat, "stat_hist");
        calculatorFragment.presentDocumentList(statHistory);
    }

    // inserts an explicit multiplication sign after a number or closing bracket
    public void insertWithMultiply(String title) {
        // Only the character just before the cursor is checked, and digits, a point or a closing
        // bracket trigger the prefix. Example: with input 3 and the cursor after it, title X
        // becomes the multiplication sign followed by X. sendKey then looks up that combined text
        // as an alias.
        int selectionIndex = mathInput.getSelectionIndex();
        if (selectionIndex > 0 && selectionIndex <= mathInput.getInputText().length()) {
            String text = mathInput.getInputText();
            selectionIndex--;
            char previous = text.charAt(selectionIndex);
            if ('0' <= previous && previous <= '9' || previous == '.' || previous == ')' || previous == ']' || previous == '}') {
                title = "\u2731" + title;
            }
        }
        sendKey(null, title);
    }

    // Any exception from opening the stat plot is swallowed.
    public void statPlotHandler(Object sender, Object extra, String title) {
        try {
            ((CalculatorFragment) this).showStatPlot();
        } catch (Exception ignored) {
        }
    }

    // Returns the preview flag stored at the previous call for the given keyboard, then stores its
    // current state. For the static keyboard that is the handleBackKey result; for the slide
    // keyboard, the isSupported result. Any other keyboard returns false.
    public boolean wasPreviewShown(Object keyboard) {
        StaticKeyboardView staticView = staticKeyboard;
        boolean shown;
        if (staticView != null && keyboard == staticView) {
            shown = staticKeyPreview;
            staticKeyPreview = staticView.handleBackKey();
        } else {
            shown = false;
        }
        SlideKeyboardView slideView = slideKeyboard;
        if (slideView != null && keyboard == slideView) {
            if (slideKeyPreview) {
                shown = true;
            }
            slideKeyPreview = SlideKeyboardView.isSupported();
        }
        return shown;
    }

    // Needs at least two Integer entries. Their absolute values go to onResize2, and then a
    // non-locked alpha mode resets.
    @Override
    public void onSubmit(ArrayList list) {
        if (list.size() < 2) {
            return;
        }
        onResize2(Math.abs(((Integer) list.get(0)).intValue()), Math.abs(((Integer) list.get(1)).intValue()));
        if (alphaMode != 2) {
            alphaMode = 0;
            updateAlphaMode(null);
        }
    }

    // Shown means visible, alpha above 0.9 and attached. An alpha of exactly 0.9 counts as hidden.
    public boolean isViewShown(View view) {
        if (view == null) {
            return false;
        }
        if (view.getVisibility() == View.VISIBLE && !(view.getAlpha() <= 0.9)) {
            return view.getParent() != null;
        }
        return false;
    }

    // shareMode is set each time before the list is presented.
    public void showShare(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        if (shareHistory == null)
            shareHistory = (DefaultPageAdapter) calculatorFragment.createDocumentList(DOCUMENT_ROOT_KEY, R.raw.share, "share_hist");
        NodeListView listView = shareHistory;
        listView.shareMode = true;
        calculatorFragment.presentDocumentList(listView);
    }

    // Closes the topmost item in this order: active page, config panel, graph, then the alpha pad
    // under the CoreInfinity core type. Returns false when it closed something and true when the
    // back press is left to the caller.
    public boolean handleBack() {
        if (isViewShown(activePage)) {
            View page = activePage;
            if (page instanceof DefaultPageAdapter) {
                ((DefaultPageAdapter) page).slideOut();
                return false;
            }
        }
        if (isViewShown(configView)) {
            configView.closePanel(null);
            return false;
        }
        if (isViewShown(graphingView)) {
            graphingView.dismiss(null);
            return false;
        }
        if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity && isViewShown(calculatorView.alphaPadContainer)) {
            if (alphaMode != 0) {
                alphaMode = 0;
            }
            updateAlphaMode(null);
            return false;
        }
        return true;
    }

    // Shares every history record as plain text.
    public void shareHistory(Object sender, Object extra, String title) {
        String inputText = getHistoryText(-1, 0);
        if (inputText != null && inputText.length() > 0) {
            shareText(inputText, null);
            return;
        }
        showToast(localize("Empty History"));
    }

    public synchronized void setProcessing(boolean value) {
        processing = value;
    }

    // ALPHA switches 0 to 1, and both 1 and 2 back to 0, so it also ends a lock.
    public void toggleAlpha(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        alphaMode = (alphaMode == 0) ? 1 : 0;
        calculatorFragment.updateAlphaMode(null);
    }

    // Writes the rendered image to MediaStore and sends it as a JPEG stream. A null Uri, as after
    // a permission request, ends quietly.
    public void shareInputImage(Object sender, Object extra, String title) {
        String inputText = mathInput.getInputText();
        if (mathInput == programEditorView) {
            showToast(localize("Unsupported PRGM Code"));
            return;
        }
        if (inputText != null && inputText.length() > 0) {
            try {
                Bitmap output = renderBitmap(mathInput, true, null);
                Uri uri = getShareUri(getContext(), output);
                if (uri == null) return;
                Intent sendIntent = new Intent();
                sendIntent.setAction("android.intent.action.SEND");
                sendIntent.putExtra("android.intent.extra.STREAM", uri);
                sendIntent.setType("image/jpeg");
                startActivity(sendIntent);
            } catch (Exception ignored) {
            }
            return;
        }
        showToast(localize("Empty Input"));
    }

    // Lazily built like the other document lists and reused on later calls.
    public void showAngle(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        if (angleHistory == null)
            angleHistory = (DefaultPageAdapter) calculatorFragment.createDocumentList(DOCUMENT_ROOT_KEY, R.raw.angle, "angle_hist");
        calculatorFragment.presentDocumentList(angleHistory);
    }

    // Shares the raw input text, not a rendering.
    public void shareInputText(Object sender, Object extra, String title) {
        String inputText = mathInput.getInputText();
        if (inputText != null && inputText.length() > 0) {
            shareText(inputText, null);
            return;
        }
        showToast(localize("Empty Input"));
    }

    // Lazily built like the other document lists and reused on later calls.
    public void showApps(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        if (appsHistory == null)
            appsHistory = (DefaultPageAdapter) calculatorFragment.createDocumentList(DOCUMENT_ROOT_KEY, R.raw.apps, "apps_hist");
        calculatorFragment.presentDocumentList(appsHistory);
    }

    // Shares the last 6 history records, as copyLast3 copies them.
    public void shareLast3(Object sender, Object extra, String title) {
        String inputText = getHistoryText(6, 0);
        if (inputText != null && inputText.length() > 0) {
            shareText(inputText, null);
            return;
        }
        showToast(localize("Empty History"));
    }

    // Hands the request to the subclass through onNotify.
    public void showBackgroundPhoto(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        HashMap map = new HashMap<>();
        map.put("Command", "Background Photo");
        calculatorFragment.onNotify(calculatorFragment, map);
    }

    // Shares the last 2 history records, as copyLast copies them.
    public void shareLast(Object sender, Object extra, String title) {
        String inputText = getHistoryText(2, 0);
        if (inputText != null && inputText.length() > 0) {
            shareText(inputText, null);
            return;
        }
        showToast(localize("Empty History"));
    }

    // Hands the request to the subclass through onNotify.
    public void showBackgroundFill(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        HashMap map = new HashMap<>();
        map.put("Command", "Background Photo Fill");
        calculatorFragment.onNotify(calculatorFragment, map);
    }

    // On a table editor, the first record's ID map selects the solver. EQN solves a table
    // variable, or moves vertically when it is the only record; TVMSolver solves TVM; GeoSolver
    // moves vertically, then builds geometry. The checks are independent, so a map with several
    // keys triggers each one.
    public void solveKey(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        MathEditor inputView = mathInput;
        if (inputView instanceof TableEditorView) {
            TableEditorView editorView = (TableEditorView) inputView;
            MathTableView.MathCellRecord record = editorView.table.getRecord(0);
            Object recordId = record.ID;
            if (recordId instanceof HashMap && ((HashMap) recordId).get("EQN") != null) {
                if (editorView.table.getRecordCount() == 1) {
                    Object firstId = editorView.table.getRecord(0).ID;
                    if (firstId instanceof HashMap && ((HashMap) firstId).get("EQN") != null) {
                        calculatorFragment.allowVerticalMove(mathInput, null);
                        return;
                    }
                }
                calculatorFragment.solveTableVariable(editorView);
            }
            Object tvmId = record.ID;
            if (tvmId instanceof HashMap && ((HashMap) tvmId).get("TVMSolver") != null) {
                calculatorFragment.solveTvm(editorView);
            }
            Object geoId = record.ID;
            if (geoId instanceof HashMap && ((HashMap) geoId).get("GeoSolver") != null) {
                calculatorFragment.allowVerticalMove(inputView, null);
                if (inputView instanceof GeoSolverView) {
                    calculatorFragment.createGeometry((GeoSolverView) inputView);
                }
            }
        }
    }

    // Deletes before the cursor and records the step under its own title.
    public void backspace(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        mathInput.deleteBackward();
        calculatorFragment.saveHistoryState("\u232b");
    }

    // Asks the core to stop the running program.
    public void stopProgram(Object sender, Object extra, String title) {
        calcCore.requestStop(true);
    }

    // Lazily built like the other document lists and reused on later calls.
    public void showCatalog(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        if (catalogHistory == null)
            catalogHistory = (DefaultPageAdapter) calculatorFragment.createDocumentList(DOCUMENT_ROOT_KEY, R.raw.catalog, "catalog_hist");
        calculatorFragment.presentDocumentList(catalogHistory);
    }

    // Both flags are set on every call, so the tutorial always opens leaves directly and hides
    // insert controls.
    public void showTutorial(Object sender, Object extra, String title) {
        CalculatorFragment calculatorFragment = (CalculatorFragment) this;
        if (tutorialHistory == null)
            tutorialHistory = (DefaultPageAdapter) calculatorFragment.createDocumentList(DOCUMENT_ROOT_KEY, R.raw.um_tut, "um_tut_hist");
        NodeListView listView = tutorialHistory;
        listView.directLeafOpen = true;
        listView.hideInsert = true;
        calculatorFragment.presentDocumentList(listView);
    }

    public void copyInputImage(Object sender, Object extra, String title) {
    }

    // Called when a document page changes tab, with that page.
    public abstract void onPageTabChanged(Object page, int index);

    // Hook run by the constructor.
    void initDefaults() {
    }

    @Override
    public boolean onKeyLongPress(Object sender, View view) {
        return false;
    }

    // Called after each alphaMode change.
    public abstract void updateAlphaMode(Object sender);

    public void refreshState() {
    }

    // Receives non-negative values from onSubmit.
    public abstract void onResize2(int start, int end);

    // The final insertion step for sendKey and handleEnter.
    public abstract void insertText(String text, Object extra);

    @Override
    public boolean onClose(Object sender) {
        return false;
    }

    // Empty here; 2ND and the Shift titles route to it.
    public void handleShift(Object sender, Object extra, String title) {
    }

    // Receives maps keyed by Command, such as Share, Rate & Review and the two background
    // commands.
    @Override
    public abstract void onNotify(Object sender, HashMap info);

    // repeats the click of a held key
    public static class RepeatTouchListener implements View.OnTouchListener {
        /**
         * The view that repeated clicks go to, updated on each touch.
         */
        public View targetView;
        public Handler handler;
        public Runnable repeatRunnable;
        public boolean pressed = false;

        /**
         * The first repeat comes 250 ms after the press, then every 153 ms until release or
         * cancel. Returns false, so the view's own click still runs. Example: holding for 600 ms
         * gives repeats at 250, 403 and 556 ms.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                pressed = true;
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                pressed = false;
            } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                pressed = false;
            }
            if (view != null) {
                targetView = view;
            }
            if (handler == null) {
                handler = new Handler();
            }
            if (repeatRunnable == null) {
                repeatRunnable = new Runnable() {
                    @Override
                    public void run() {
                        targetView.performClick();
                        handler.postDelayed(repeatRunnable, 153L);
                    }
                };
            }
            // Up or cancel removes the pending repeat. That also stops the chain, because each run
            // posts the next.
            if (!pressed) {
                handler.removeCallbacks(repeatRunnable);
            } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                handler.postDelayed(repeatRunnable, 250L);
            }
            return false;
        }
    }

    // Loads four catalog plists into static maps on first lookup and keeps them for the life of
    // the process. Catalog names compare ignoring case. An unknown name, or an entry without
    // Content, gives null.
    public static class CatalogCache {
        static HashMap atoiCatalog;
        static HashMap jtorCatalog;
        static HashMap stozCatalog;
        static HashMap othersCatalog;

        public static HashMap lookup(String catalog, String key, Context context) {
            int resourceId;
            HashMap entries;
            if (catalog.equalsIgnoreCase("CatalogAToI")) {
                resourceId = R.raw.catalog_atoi;
                if (atoiCatalog == null) {
                    atoiCatalog = PlistLoader.loadPlist(R.raw.catalog_atoi, context);
                }
                entries = atoiCatalog;
            } else if (catalog.equalsIgnoreCase("CatalogJToR")) {
                resourceId = R.raw.catalog_jtor;
                if (jtorCatalog == null) {
                    jtorCatalog = PlistLoader.loadPlist(R.raw.catalog_jtor, context);
                }
                entries = jtorCatalog;
            } else if (catalog.equalsIgnoreCase("CatalogSToZ")) {
                resourceId = R.raw.catalog_stoz;
                if (stozCatalog == null) {
                    stozCatalog = PlistLoader.loadPlist(R.raw.catalog_stoz, context);
                }
                entries = stozCatalog;
            } else if (catalog.equalsIgnoreCase("CatalogOthers")) {
                resourceId = R.raw.catalog_others;
                if (othersCatalog == null) {
                    othersCatalog = PlistLoader.loadPlist(R.raw.catalog_others, context);
                }
                entries = othersCatalog;
            } else {
                resourceId = 0;
                entries = null;
            }
            if (resourceId != 0 && entries != null) {
                HashMap map = (HashMap) entries.get(key);
                if (map != null && map.get("Content") != null) {
                    return map;
                }
            }
            return null;
        }
    }

    // Host callbacks for menu and dialog events.
    public interface CalculatorCallbacks {
        void onSelected(Object sender);

        /**
         * Called after a dialog closes, only while the core's displayDigits is 1.
         */
        void onClosed(Object sender);

        /**
         * Hands an upgrade request to the host.
         */
        int getSkinCode(Object sender);

        /**
         * Called when the upgrade-state timer in setupCalculator clears the state.
         */
        void onAction(Object sender);
    }

    // Action bound to a title in functionTitleMap. It receives the sender, extra and title from
    // the dispatch path.
    public interface KeyActionHandler {
        void onKey(Object sender, Object extra, String title);
    }
}
