package com.ralrotec.calculatorplus;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.MutableInt;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.graphingview.GraphingView;
import com.ralrotec.graphingview.RegressionView;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathcore.MCGeoFunction;
import com.ralrotec.mathview.MathEditor;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.ColorPalette;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.DictionaryDisplayView;
import com.ralrotec.uicomponent.GeoSolverView;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.documentview.DefaultPageAdapter;
import com.ralrotec.uicomponent.documentview.DocumentPage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Connects the calculation core to the editors, history table, graphing, regression and geometry
 * views of the calculator screen.
 */
public class CalculatorFragment extends InfinityCalculatorFragment
        implements MathEditor.Listener,
        MathEditorView.MathEditorDelegate,
        MathTableView.MathTableDelegate, ConfigView.ConfigViewListener,
        DocumentPage.PageClickListener, YVarConfigView.PropertiesListener,
        CalculationCoreBase.CalculationObserver {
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
                    ((GraphingFoundation.InequalityFunction) F).lineWidth = 1.5;
                    ((GraphingFoundation.InequalityFunction) F).setColor(idx);
                    ((GraphingFoundation.GraphObject) F).label = name;
                    ((GraphingFoundation.InequalityFunction) F).lineWidth = 3.5;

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
                    ((GraphingFoundation.InequalityFunction) F).lineWidth = 1.5;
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
                ((GraphingFoundation.ParametricFunction) F).lineWidth = 1.5;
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
                    ((GraphingFoundation.PolarFunction) F).lineWidth = 1.5;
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
                ((GraphingFoundation.SequenceFunction) F).lineWidth = 1.5;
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
                    if (sp.xColumn <= 0 && sp.yColumn <= 0)
                        sp.disabled = true;
                    else sp.disabled = false;
                    // Only columns 1 to 6 map to list names L₁ to L₆. Outside that range the label
                    // is left unset.
                    if (sp.xColumn > 0 && sp.xColumn <= 6) {
                        sp.xLabel = calcCore.resolveLabel(String.format("L%c", (char) (sp.xColumn + 8320)));
                    }
                    if (sp.yColumn > 0 && sp.yColumn <= 6) {
                        sp.yLabel = calcCore.resolveLabel(String.format("L%c", (char) (sp.yColumn + 8320)));
                    }
                    gcore.getSecondaryObjects().add(sp);
                }
            }
        }

        // For a non-negative skinIndex this gives 0 or 1, which alternates between the two skins.
        graphView.setSkin(skinIndex % 2);
        if (isTable == true) {
            graphView.showMainTable();
        } else {
            if (calcCore.tableGraphMode)
                graphView.showTableGraph();
            else graphView.showTableControls();
        }
    }

    public CObject.ErrorValue runCalculation(MathExpression expr, MutableInt status, boolean showError) {
        CObject.ErrorValue ret = null;
        // Only one calculation may run at a time. A second caller gets TI_ERROR_OTHER and a null
        // result instead of waiting.
        synchronized (this) {
            if (busy == true) {
                status.value = CUtility.ErrorCondition.TI_ERROR_OTHER.getCode();
                if (showError) {
                    showMessageSafely("ERROR", "Other Calculation in Progress");
                }
                return ret;
            }
            busy = true;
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
            busy = false;
        }
        return ret;
    }

    public void createGeometry(GeoSolverView geoSolverView) {
        MCObject.ModeSettings settings = new MCObject.ModeSettings();
        calcCore.applyModeSettings(settings);
        MCObject ret = null;
        geoSolverView.tag = null;
        HashMap memory = new HashMap();
        // A placeholder entry. The builder may replace it with a GeoState, and only then does it
        // become the view's tag.
        Object g = "";
        memory.put("GeometryObject", g);

        // The state is compared against every shape in turn, with no else. The last matching
        // builder sets ret.
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_Triangle.getCode()) {
            ret = MCGeoFunction.buildTriangle(collectGeoResults(MCObject.ofReal(0), 22, 3, geoSolverView), settings, memory);
        }
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_Rectangle.getCode()) {
            ret = MCGeoFunction.buildRectangle(collectGeoResults(MCObject.ofReal(0), 6, 2, geoSolverView), settings, memory);
        }
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_Square.getCode()) {
            ret = MCGeoFunction.buildSquare(collectGeoResults(MCObject.ofReal(0), 6, 1, geoSolverView), settings, memory);
        }
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_Parallelogram.getCode()) {
            ret = MCGeoFunction.buildParallelogram(collectGeoResults(MCObject.ofReal(0), 10, 3, geoSolverView), settings, memory);
        }
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_Trapezoid.getCode()) {
            ret = MCGeoFunction.buildTrapezoid(collectGeoResults(MCObject.ofReal(0), 4, 3, geoSolverView), settings, memory);
        }
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_Ellipse.getCode()) {
            ret = MCGeoFunction.buildEllipse(collectGeoResults(MCObject.ofReal(0), 5, 2, geoSolverView), settings, memory);
        }
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_Circle.getCode()) {
            ret = MCGeoFunction.buildCircle(collectGeoResults(MCObject.ofReal(0), 3, 1, geoSolverView), settings, memory);
        }
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_SectorCircle.getCode()) {
            ret = MCGeoFunction.buildSectorCircle(collectGeoResults(MCObject.ofReal(0), 7, 2, geoSolverView), settings, memory);
        }
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_SectorEllipse.getCode()) {
            ret = MCGeoFunction.buildSectorEllipse(collectGeoResults(MCObject.ofReal(0), 6, 4, geoSolverView), settings, memory);
        }
        if (geoSolverView.state == MCGeoFunction.MCGeoType.MCGeoType_Ring.getCode()) {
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

    public void setupRegressionView() {
        // The regression document is created once. Failures while creating it are swallowed.
        if (this.regressionDoc == null) {
            LayoutInflater.from(this.R());
            try {
                this.regressionDoc = (DefaultPageAdapter) this.createDocumentView("Infinity Regression Doc",
                        com.ralrotec.calculatorfree.R.raw.inf_reg_vars, "inf_reg_hist");
                graphingView.getRenderingView().regressionView.setInfoView(this.regressionDoc);
                this.regressionDoc.fitToWidth = true;
            } catch (Exception e) {
            }
        }
        this.regressionDoc.notifyDataChanged();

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

                CalculatorFragment.this.resetStatVars();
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
                        ((GraphingFoundation.InequalityFunction) F).lineWidth = 1.5;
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
        if (this.skinIndex == 0) {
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
                    Thread.currentThread();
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
            styleTable(_historyView);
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
            setBusy(true);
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

            _historyView.setFocusRow(2);
            editor.setText("");

            final MathTableView fview = _historyView;
            // These are the two rows just added, the expression and then the result.
            double p1Height = _historyView.getCellHeight(_historyView.getRecordCount() - 2);
            double p2Height = _historyView.getCellHeight(_historyView.getRecordCount() - 1);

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
            if (primaryEditor == target || secondaryEditor == target || equationView == target) {
                // Only the editor that started the calculation receives the result.
                if (target == lastEditor) {
                    MathEditorView tv = (MathEditorView) target;
                    tv.applyCalculationResult(result, true);
                }
            }
        }

        // Dictionary results also open the dictionary view, unless handleEquationDictionary
        // consumes them.
        if (isTable) {
            MCObject.MCDictionary table = (MCObject.MCDictionary) result.getValue();
            if (this.handleEquationDictionary(table)) return;
            else {
                // Created once and reused. Theme colours are set only at creation, so a later skin
                // change does not restyle it.
                if (dictionaryView == null) {
                    DictionaryDisplayView view = (DictionaryDisplayView) createTableEditor(com.ralrotec.calculatorfree.R.layout.dictionary_display_view);
                    dictionaryView = view;
                    if (this.skinIndex == 0) {
                        applyTableEditorTheme(view);
                        dictionaryView.tableView.caretColor = ColorPalette.scaledBaseColor(0.8, 0.35);
                    } else {
                        view.tableView.caretColor = ColorPalette.grayColor(0.85, 0.35);
                    }
                }
                this.populateEditor(table, dictionaryView);
                this.applyDictionaryLayout();
                this.bindDictionaryEvents();
                attachDictionaryDelegate(dictionaryView);
                bindDictionaryInput(dictionaryView);
                // With no SubTitle the origin cell is selected, otherwise the second cell of the
                // first row. Both are delayed 40 ms to run after population.
                if (table.SubTitle == null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectOriginCell(dictionaryView.tableView);
                        }
                    }, 40);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectFirstRowSecondCell(dictionaryView.tableView);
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

}
