package com.ralrotec.calculatorplus;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.MutableInt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CTokenSet;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CalcResult;
import com.ralrotec.cfoundation.MainThreadRunner;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.doclist.NodeListView;
import com.ralrotec.doclist.PlistLoader;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.gridview.MathGridView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathcore.NumericSolver;
import com.ralrotec.mathcore.TvmSolver;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditor;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.ColorPalette;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.GeoSolverView;
import com.ralrotec.uicomponent.ProgramEditorView;
import com.ralrotec.uicomponent.ProgramTableView;
import com.ralrotec.uicomponent.TableEditorView;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.documentview.DocumentPage;
import app.core.ViewGeometry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class CalculatorFragment extends InfinityCalculatorFragment implements MathEditor.Listener,
        MathEditorView.MathEditorDelegate, MathTableView.MathTableDelegate, ConfigView.ConfigViewListener,
        DocumentPage.PageClickListener, YVarConfigView.PropertiesListener, CalculationCoreBase.CalculationObserver {

    Runnable cleanupTask;
    Handler graphHandler;
    Runnable graphTask;

    /**
     * Only skin 0 restyles the editor; other skins keep the existing colours.
     */
    public void applyTableEditorTheme(TableEditorView te) {
        if (this.skinIndex == 0) {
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
        // When output goes to the main display table, completeCalculation gets the table and no
        // result; any other target gets the result and no table, so each call carries exactly one
        // of them.
        if (this.outputTarget == this.mainDisplay.table) {
            this.completeCalculation(null, this.mainDisplay.table, userInfo);
        } else {
            this.completeCalculation(res, null, userInfo);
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

    public void showProgressBar() {
        if (this.mainDisplay.progressBar != null) {
            this.mainDisplay.progressBar.setVisibility(View.VISIBLE);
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

                    CObject.VariableObject var = this.calcCore.getVariable(vname);
                    var.setValue(um.getValue());
                    // The variable's current real value is the solver's starting guess
                    double guess = var.getValue().isReal() ? var.getValue().getComplex().y() : 0.0D;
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

    public void showConfigView(Object userInfo) {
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
            LayoutInflater inflater = LayoutInflater.from(this.R());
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

            cv.setSkin(this.skinIndex);
            if (VersionControl.defaultCoreType == VersionControl.CoreType.CoreInfinity) {
                this.applyHeaderTheme(this.configView, this.skinIndex);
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

        cv.configSource = this.configSource;
        cv.coreRef = new WeakReference<>(this.calcCore);
        cv.refresh();
        if (userInfo instanceof String && userInfo.equals("Format")) {
            cv.scrollToGraphTable();
        } else if (cv.pendingScroll) {
            cv.pendingScroll = false;
            cv.scrollContainer.scrollTo(cv.scrollContainer.getScrollX(), 0);
        }

    }

    public void solveTvmCell(TableEditorView te) {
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
                    tvm.xMin = this.calcCore.getVariable("\u2006N\u2006").getValue().getComplex().y();
                    tvm.yMin = this.calcCore.getVariable("\u2006I%\u2006").getValue().getComplex().y();
                    tvm.xMax = this.calcCore.getVariable("\u2006PV\u2006").getValue().getComplex().y();
                    tvm.yMax = this.calcCore.getVariable("\u2006PMT\u2006").getValue().getComplex().y();
                    tvm.xStep = this.calcCore.getVariable("\u2006FV\u2006").getValue().getComplex().y();
                    tvm.yStep = this.calcCore.getVariable("\u2006P/Y\u2006").getValue().getComplex().y();
                    tvm.xScale = this.calcCore.getVariable("\u2006C/Y\u2006").getValue().getComplex().y();
                    tvm.yScale = this.calcCore.getVariable("\u2006PMTEnd\u2006").getValue().getComplex().y();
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
                            solve = TvmSolver.solveN(tvm);
                        } else if (vname.equals("\u2006I%\u2006")) {
                            solve = TvmSolver.solveInterest(tvm);
                        } else if (vname.equals("\u2006PV\u2006")) {
                            solve = TvmSolver.solvePresentValue(tvm);
                        } else if (vname.equals("\u2006PMT\u2006")) {
                            solve = TvmSolver.solvePayment(tvm);
                        } else {
                            // A focused row whose name is not one of the five solvable TVM
                            // quantities returns without a message.
                            if (!vname.equals("\u2006FV\u2006")) {
                                return;
                            }

                            solve = TvmSolver.solveFutureValue(tvm);
                        }

                        if (solve.getErrorCode() == CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                            MCObject res = MCObject.ofReal(solve.getValue());
                            CObject.VariableObject var = this.calcCore.getVariable(vname);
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

    public void showView(final Object view) {
        this.showViewAnimated(view, false);
    }

    boolean needsAdCheck = false;

    /**
     * Adds the time since lastRunTime to runningTime in whole seconds, for example 125,400 ms adds
     * 125. It then saves it with launchTimes to "AppPreData". Failures are swallowed so saving
     * never interrupts the lifecycle call.
     */
    @Override
    public void Q0() {
        super.Q0();
        needsAdCheck = true;
        try {
            Context ctx = this.R();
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
        userInfo.put("Output", this.outputTarget);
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
                    TranslateAnimation ta = new TranslateAnimation(0.0F, 0.0F, (float) ViewGeometry.dpToPx(this.calculatorView.getHeight()), 0.0F);
                    ta.setDuration(400L);
                    ta.setFillAfter(true);
                    vg.startAnimation(ta);
                }

                // Recorded whether or not the view was animated or re-parented.
                this.lastShownView = v;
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
                    if (this.hintView != null) {
                        this.hintView.animate().alpha(0.0F).setDuration(125L);
                    }

                } else {
                    // The hint table loads lazily. If loading fails it stays null, each later call
                    // tries again, and no hint is shown meanwhile.
                    if (this.hintMap == null) {
                        try {
                            this.hintMap = PlistLoader.loadPlist(R.raw.function_hints, this.R());
                        } catch (Exception e) {
                            ;
                        }
                    }

                    if (this.hintMap == null) {
                        return;
                    }

                    Object hint = this.hintMap.get(tok.text);
                    if (hint != null && hint instanceof String) {
                        String s_hint = (String)hint;
                        int i_bgColor;
                        // The hint view is built and coloured once, so its colours follow the skin
                        // active at first use.
                        if (this.hintView == null) {
                            this.hintView = new MathGridView.EdgeTextView(this.R());

                            this.hintView.setGravity(17);
                            this.hintView.setMinimumScaleFactor(0.575F);
                            this.hintView.setIncludeFontPadding(false);
                            this.hintView.setTextSize(13.5F);
                            if (this.skinIndex == 0) {
                                this.hintView.setTextColor(ColorPalette.scaledBaseColor(0.8D, 0.9D));
                                this.hintView.setBackground(this.d0().getDrawable(R.drawable.popup_light_bg_0));
                            } else {
                                this.hintView.setTextColor(ColorPalette.rgbaColor(1.0D, 1.0D, 1.0D, 1.0D));
                                this.hintView.setBackground(this.d0().getDrawable(R.drawable.popup_dark_bg_1));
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
                            this.hintView.setAdjustsFontSizeToFitWidth(false);

                            this.hintView.setTextSize(13.5F);

                            this.hintView.setMaxLines(1);
                            this.hintView.setText(s_hint);
                            android.support.constraint.d.a_2 lps = new android.support.constraint.d.a_2(-2, -2);
                            this.hintView.setLayoutParams(lps);
                            // measure(0, 0) passes UNSPECIFIED on both axes, giving the
                            // single-line natural size used for the layout params below.
                            this.hintView.measure(0, 0);

                            android.support.constraint.d.a_2 lps1 = new android.support.constraint.d.a_2(this.hintView.getMeasuredWidth(), this.hintView.getMeasuredHeight());

                            lps1.leftMargin = hPos_calc.x;
                            lps1.topMargin = hPos_calc.y;
                            lps1.d = rt.getId();
                            lps1.h = rt.getId();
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
                                this.hintView.setMaxLines(lines.size());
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
                            if ((float)this.hintView.getMeasuredWidth() > maxTextWidth) {
                                // Text shrinks in proportion to the overflow: a 600 px text
                                // against a 453.1 px limit (460 px × 0.985) gives 13.5 × 453.1 /
                                // 600 ≈ 10.2.
                                this.hintView.setTextSize(maxTextWidth / this.hintView.getMeasuredWidth() * 13.5F);
                            }

                            this.hintView.setAdjustsFontSizeToFitWidth(true);
                            if (this.hintView.getParent() != iv.getParent()) {
                                if (this.hintView.getParent() != null) {
                                    ViewGeometry.removeFromParent(this.hintView);
                                }

                                rt.addView(this.hintView);
                            }

                            this.hintView.setLayoutParams(lps1);
                            // Fades in only when not already at 0.85, so repeated calls while the
                            // hint is visible do not flicker.
                            if (Math.abs(this.hintView.getAlpha() - 0.85F) > 0.001D) {
                                this.hintView.setAlpha(0.0F);

                                this.hintView.animate().alpha(0.85F).setDuration(100L);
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
}
