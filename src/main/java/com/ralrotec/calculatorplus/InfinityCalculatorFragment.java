/*
 * Adds CoreInfinity behaviour to the calculator screen: key handlers and alias tables, switching
 * among calculator, statistics, regression, base, complex, algebra, matrix and equation modes,
 * equation solving with result tables, statistics list editing, memory and function assignment,
 * and the sliding keyboard panel. initHandlers binds exact key labels to these methods. A menu
 * choice runs through setupMenuListener into switchCalcMode and updateKeyboardLabels, and entered
 * results return through handleEnterResult with an options map naming the extra work. State is
 * shared through inherited fields (calcCore, mathInput, mainDisplay, calculatorView,
 * slideKeyboard), static maps built on first use, and pendingAssignMode. Many methods cast this to
 * CalculatorFragment, so the instance must be one.
 */
package com.ralrotec.calculatorplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.MutableInt;
import android.util.SizeF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ViewGeometry;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CTokenSet;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.doclist.NodeListView;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.gridview.MathGridView;
import com.ralrotec.infinitymodule.BaseSelectorFragment;
import com.ralrotec.infinitymodule.ConfigLoader;
import com.ralrotec.infinitymodule.MainMenuFragment;
import com.ralrotec.infinitymodule.MatrixPadFragment;
import com.ralrotec.infinitymodule.MenuFragment;
import com.ralrotec.infinitymodule.NumberConversionFragment;
import com.ralrotec.infinitymodule.PaidMenuFragment;
import com.ralrotec.infinitymodule.PromoFragment;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathcore.EquationSolver;
import com.ralrotec.mathcore.MathOps;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditor;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.ColorPalette;
import com.ralrotec.uicomponent.DictionaryDisplayView;
import com.ralrotec.uicomponent.MainDisplay;
import com.ralrotec.uicomponent.documentview.DefaultPageAdapter;
import com.ralrotec.uicomponent.eqnviews.EQNResultView;
import com.ralrotec.uicomponent.eqnviews.EQNView;
import com.calbelix.pager.TabPagerAdapter;
import com.calbelix.view.ButtonMenu;
import com.calbelix.view.ButtonSliderExView;
import com.calbelix.view.ButtonSliderWhiteExView;
import com.calbelix.view.SlideKeyboardView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Infinity-core features of the calculator: statistics, regression, equation solving,
 * base and matrix modes.
 */
public abstract class InfinityCalculatorFragment extends CalculatorBaseFragment implements
        BaseSelectorFragment.BaseSelectorListener, MatrixPadFragment.MatrixPadListener {

    /**
     * Key ids on keyboard page 1 that scrollKeyboardTo tries in array order as candidate bottom
     * edges. For each one it measures how far the keyboard must slide so that key's bottom reaches
     * the bottom of calculatorView, and it stops at the first distance that uncovers enough room.
     * Reordering the array changes which slide distance is chosen. If none is enough, the distance
     * from the last id found is used.
     */
    public static int[] keyButtonIds = {
            R.id.key36,
            R.id.key31,
            R.id.key26,
            R.id.key21,
            R.id.key16,
            R.id.key11,
            R.id.key6,
    };
    /**
     * Format cycle used by cycleResultFormat. It is built on the first cycle from the mode active
     * then, and it is static, so all instances share it. switchCalcMode and updateKeyboardLabels
     * reset it to null so the next cycle rebuilds it for the new mode. Without that reset, a
     * complex mode could keep the real-number list and never offer the polar form.
     */
    public static CTokenSet.CTokenDesc[] conversionDescs = null;
    /**
     * Maps a memory key label to the variable name that key reads or writes. It is static and
     * filled once by initKeyVarMap before the first lookup. A label that is not in it yields null.
     */
    public static HashMap<String, String> keyVarMap = null;
    /**
     * Key labels whose press leaves the keyboard on adapter page 2 in afterKey. It is filled once
     * by initFunctionKeyMap. Only the keys matter; every value is empty.
     */
    public static HashMap<String, String> functionKeyMap = null;
    /**
     * Created once by showMainMenu: the main menu in the free version, the paid menu otherwise. It
     * is added again on each show and removed by dismissMenuFragment.
     */
    public MenuFragment menuFragment;
    /**
     * Promo page shown by showConverterMenu in the free version when promotion is enabled. It is
     * created once, and refreshState puts the sale badge on it when a sale is known.
     */
    public PromoFragment converterFragment;
    /**
     * Number conversion page. showResultInHistory creates it once together with its back listener
     * and gives it a new value on each show.
     */
    public NumberConversionFragment resultFragment;
    /**
     * Position in conversionDescs, never reset. cycleResultFormat increments it before use and
     * reduces it modulo the array length, so cycling on a new result continues where the last one
     * stopped. Example: with four formats and the index at 5, the next step uses 6 % 4 = 2.
     */
    public int conversionIndex;
    /**
     * Decides what the next memory key does in storeStatVar: 0 inserts the variable name, 1 stores
     * into the variable, 2 clears it to zero. selectSaveTo and selectClearVar set it. storeStatVar
     * and afterKey put it back to 0, except that afterKey keeps it when the pressed key was Save
     * To or Clear Var itself.
     */
    public int pendingAssignMode;
    /**
     * True after scrollKeyboardTo slid the keyboard down by more than one pixel. saveHistoryState
     * reads it to slide the keyboard back on the next executed entry, and both slide-back paths
     * clear it.
     */
    public boolean keyboardRaised;
    /**
     * Solver state of the last successful equation solve. The save buttons of the result table use
     * it to copy a root into a variable later. A failed solve leaves the previous value in place.
     */
    public EquationSolver.SolverState equationSolution;
    /**
     * Base selector and matrix pad fragments. Each is created and added to its container the first
     * time its mode needs it and is reused afterwards; this fragment is the listener of both.
     */
    BaseSelectorFragment baseSelector;
    MatrixPadFragment matrixPad;
    /**
     * Image of the btnMenu3 key as updateKeyboardLabels first saw it. It is put back on each
     * update before a mode sets its own icon, so a mode without an icon shows this image rather
     * than the last mode's.
     */
    Drawable menuDrawable;
    /**
     * Snapshot of selected keys on keyboard page 1 (adapter item 1), taken once by
     * updateKeyboardLabels. It is restored before each relabeling so every mode starts from the
     * same labels, and refreshKey10 also restores key 10 from it.
     */
    public HashMap<Integer, KeyState> keyStates;
    /**
     * Same kind of snapshot for the trigonometric keys on adapter item 2, which the free version
     * relabels once.
     */
    public HashMap<Integer, KeyState> regressionKeyStates;
    /**
     * scaleFactor as it stood when the view was bound. switchCalcMode restores it on every switch,
     * because Base mode computes its own scaleFactor.
     */
    public double defaultScaleFactor;
    /**
     * Clone of the input document, taken by saveHistoryState when an entry runs. moveDown inserts
     * it again when the cursor moves past the last history row, and inserts a clone of it so later
     * edits do not change it.
     */
    public MathExpression savedInput;
    /**
     * Statistics variable grid inside statDocument, set when the document is first built.
     * sortStatColumn and handleStatMenu refresh it.
     */
    public MathEditorView statVarView;
    /**
     * Sort direction for the next press of each sort button in sortStatColumn. False sorts
     * ascending, and each press flips the flag, so presses alternate between ascending and
     * descending.
     */
    public boolean sortValDescending;
    public boolean sortAbsDescending;
    public boolean sortFreDescending;
    /**
     * Number format for the equation texts and roots: CTk_None or CTk_FO_ToFrac. The fraction
     * button of the result view toggles it and then solves again.
     */
    public CTokenSet.CTokenDesc equationFormat = CTokenSet.CTokenDesc.CTk_None;
    /**
     * Right margin of mainDisplay before the statistics editor first moved it; -100 marks it as
     * not yet captured. setStatEditor captures it once and restores it whenever the editor is
     * hidden.
     */
    public int originalMarginRight = -100;
    /**
     * Makes the free-version trigonometric relabeling in updateKeyboardLabels run only once per
     * instance.
     */
    public boolean keysRelabeled = false;
    /**
     * The statistics document ("Infinity Doc") and the Infinity tutorial, each built on first use.
     */
    public DefaultPageAdapter statDocument;
    public DefaultPageAdapter tutorialDoc;
    /**
     * Sale terms from the news service (D% and DD); 0 means no sale. saleHandler runs the blink
     * of the upgrade button and is created once.
     */
    public int salePercent;
    public int saleDays;
    Handler saleHandler;
    /**
     * Read by afterKey. When it is set on CoreInfinity outside the statistics modes, an input made
     * of only the minus sign gets the answer name put before it. afterKey clears it after every
     * slider key.
     */
    public boolean minusPending;
    public boolean flatStyle;
    /**
     * Regression commands picked by recalcRegression with regressionIndex modulo the array length.
     * Each ends in a space so the list arguments can be appended directly. Example:
     * regressionIndex 7 gives 7 % 5 = 2, the third command.
     */
    public String[] regressionCommands = {"LinReg(a+bx) ", "PwrReg ", "ExpReg ", "LnReg ", "QuadReg "};
    public int regressionIndex = 0;
    /**
     * Result variables that recalcRegression sets to zero before each run, so values from an
     * earlier run do not remain when the new run sets fewer of them or fails. The same padded
     * names appear in the alias tables, where the A to E keys map to the first five.
     */
    public String[] regressionVarNames = {"\u2006a\u2006", "\u2006b\u2006", "\u2006c\u2006", "\u2006d\u2006", "\u2006e\u2006",
            "\u2006r\u2006", "\u2006r\u00b2\u2006", "\u2006R\u00b2\u2006", "\u2006x\u2081\u2006", "\u2006y\u2081\u2006",
            "\u2006x\u2082\u2006", "\u2006y\u2082\u2006", "\u2006x\u2083\u2006", "\u2006y\u2083\u2006",
            "\u2006x\u0305\u2006", "\u2006\u03a3x\u2006", "\u2006\u03a3x\u00b2\u2006", "\u2006Sx\u2006",
            "\u2006\u03c3x\u2006", "\u2006n\u2006", "\u2006\u0233\u2006", "\u2006\u03a3y\u2006",
            "\u2006\u03a3y\u00b2\u2006", "\u2006Sy\u2006", "\u2006\u03c3y\u2006", "\u2006\u03a3xy\u2006",
            "\u2006minX\u2006", "\u2006maxX\u2006", "\u2006minY\u2006", "\u2006maxY\u2006"};

    /**
     * Set the labels, scales and text color of a slider key found in the given parent.
     */
    public static void setSliderText(View parent, int keyId, String text, String shiftText, float textScale,
                                     float shiftScale, int textColor, int flags) {
        // The two slider key classes offer the same operations under different method names, so
        // each is handled on its own. Any other view type, or an id that is not found, leaves the
        // parent unchanged.
        View keyView = parent.findViewById(keyId);
        if (keyView == null) {
            return;
        }
        if (keyView instanceof ButtonSliderExView) {
            ButtonSliderExView key = (ButtonSliderExView) keyView;
            key.textColor = textColor;
            // A scale of 0 means keep the key's current scale; most callers pass 0.
            if (textScale != 0.0F) {
                key.setTextScaleNoUpdate(textScale);
            }
            if (shiftScale != 0.0F) {
                key.setTextShiftScaleNoUpdate(shiftScale);
            }
            // A null shift text keeps the current shifted label: it is read back and set again
            // together with the new main label.
            key.setValues(text, shiftText == null ? key.selectValue(true) : shiftText);
        } else if (keyView instanceof ButtonSliderWhiteExView) {
            ButtonSliderWhiteExView key = (ButtonSliderWhiteExView) keyView;
            key.textColor = textColor;
            if (textScale != 0.0F) {
                key.setTextScaleNoUpdate(textScale);
            }
            if (shiftScale != 0.0F) {
                key.setTextShiftScaleNoUpdate(shiftScale);
            }
            key.setValues(text, shiftText == null ? key.getValueFor(true) : shiftText);
        }
    }

    /**
     * Show the number conversion page for the given value.
     */
    public void showResultInHistory(double result) {
        // The page and its back listener are built only once. The theme flag is true for odd skin
        // numbers.
        if (resultFragment == null) {
            resultFragment = NumberConversionFragment.newInstanceForTheme(skin % 2 != 0);
            Activity activity = getActivity();
            getActivity();
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService("clipboard");
            NumberConversionFragment.BackListener backListener = new NumberConversionFragment.BackListener() {
                @Override
                public void onBack() {
                    FragmentTransaction transaction = ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                    // 8194 is FragmentTransaction.TRANSIT_FRAGMENT_CLOSE; the back action removes
                    // the page that the code below adds.
                    transaction.setTransition(8194);
                    transaction.remove(resultFragment);
                    transaction.commit();
                    if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType("text/plain")) {
                        clipboard.getPrimaryClip().getItemAt(0);
                    }
                }
            };
            resultFragment.setListener2(backListener);
        }
        // new BigDecimal(double) keeps the exact binary value, so 0.1 arrives as
        // 0.1000000000000000055511151231257827021181583404541015625 rather than 0.1.
        resultFragment.setValue(new BigDecimal(result));
        FragmentTransaction transaction = ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();
        // 4097 is FragmentTransaction.TRANSIT_FRAGMENT_OPEN. The page is added on every call, and
        // only its back listener removes it.
        transaction.setTransition(4097);
        transaction.add(R.id.layoutCalculator, resultFragment);
        transaction.commit();
    }

    @Override
    public void clearInput(Object sender, Object event, String key) {
        MathEditor input = mathInput;
        // Checked before super.clearInput runs, because after clearing the input is always empty.
        // As a result, only a clear on an input that was already empty moves the keyboard.
        boolean wasEmpty = input == mainDisplay.inputView && input.getInputText().length() <= 0;
        super.clearInput(sender, event, key);
        if (wasEmpty) {
            LinearLayout keyboard = slideKeyboard;
            // A translation of at least one pixel means the keyboard is slid down, so
            // animateKeyboardPanel takes its slide-back branch here.
            if (keyboard != null && keyboard.getTranslationY() >= 1.0F) {
                animateKeyboardPanel(sender, event, key);
            }
        }
    }

    /**
     * Reset the regression variables and rerun the statistics and the selected regression.
     */
    public void recalcRegression() {
        try {
            // Each result variable that exists is set to zero; names the core does not know are
            // skipped.
            for (int i = 0; i < regressionVarNames.length; i++) {
                String varName = regressionVarNames[i];
                CObject.VariableObject variable = calcCore.findVariable(varName);
                if (variable != null) {
                    variable.setValue(MCObject.fromReal(0.0));
                }
            }
            // Empties the Y₉ slot, which the regression command below receives as its last
            // argument.
            calcCore.storeExpression("", "Y\u2089", null);
            CalculatorFragment fragment = (CalculatorFragment) this;
            MutableInt error = new MutableInt(0);
            // Two-variable statistics run first on L₃, L₄ and L₅, then the chosen regression. Both
            // share one error holder that is never checked, and any exception ends the
            // recalculation silently.
            fragment.runCalculation(new MathExpression("\u200a2-Var Stats L\u2083,L\u2084,L\u2085"), error, false);
            fragment.runCalculation(new MathExpression(regressionCommands[regressionIndex % regressionCommands.length]
                    + "L\u2083,L\u2084,L\u2085,Y\u2089"), error, false);
        } catch (Exception ex) {}
    }

    /**
     * Slide the keyboard down far enough to show a result of the given height, or slide it back.
     */
    public void scrollKeyboardTo(double moveYHeight, boolean forward) {
        LinearLayout keyboard = slideKeyboard;
        if (keyboard == null) {
            return;
        }
        double yDelta = 0.0;
        try {
            // Slides down when asked to go forward, or when the keyboard is up (translation at
            // most one pixel) and a non-negative height is given. saveHistoryState passes -1 and
            // false, which always reaches the slide-back branch below.
            if (forward || keyboard.getTranslationY() <= 1.0F && moveYHeight >= 0.0) {
                // Measurements use the keys of adapter item 1, the page that holds key1, key6 and
                // the ids in keyButtonIds.
                Fragment keyFrag = ((TabPagerAdapter) ((ViewPager) slideKeyboard.findViewById(R.id.viewPager))
                        .getAdapter()).getItem(1);
                View key1 = keyFrag.getView().findViewById(R.id.key1);
                View key6 = keyFrag.getView().findViewById(R.id.key6);
                ((ViewGroup) slideKeyboard.getParent()).setClipChildren(true);
                ViewGeometry.offsetPoint(new Point(0, key6.getHeight()), key6, calculatorView);
                // Top of key1 in calculatorView coordinates. Adding the slide distance gives where
                // the keyboard top will be.
                Point topPoint = ViewGeometry.offsetPoint(new Point(0, 0), key1, calculatorView);
                // Find the first key row that uncovers enough room
                for (int i = 0; i < keyButtonIds.length; i++) {
                    View keyRow = keyFrag.getView().findViewById(keyButtonIds[i]);
                    if (keyRow != null) {
                        Point rowPoint = ViewGeometry.offsetPoint(new Point(0, keyRow.getHeight()), keyRow, calculatorView);
                        // Room gained if the keyboard slides until this key's bottom edge reaches
                        // the bottom of calculatorView.
                        yDelta = calculatorView.getHeight() - rowPoint.y;
                        // Room available is the current display height plus the slide, less a 3 dp
                        // margin. Example at density 3: with initialValue 200, a needed height of
                        // 500 and candidate slides of 120, 240 and 360 px, the room is 311, 431
                        // and 551. The loop stops at the third and slides 360 px.
                        if (mainDisplay.initialValue + yDelta - ViewGeometry.dpToPx(3.0F) >= moveYHeight) {
                            break;
                        }
                    }
                }
                // Only a real slide marks the keyboard raised; a distance of 0 or 1 px leaves the
                // flag unchanged.
                if (yDelta > 1.0) {
                    keyboardRaised = true;
                }
                float translateY = slideKeyboard.getTranslationY();
                // The distance is added to the current translation, so a forward call while the
                // keyboard is already partly down slides it further rather than to an absolute
                // position.
                slideKeyboard.animate().setDuration(250L).translationY((int) (translateY + yDelta));
                // Fraction of calculatorView height above the keyboard's new top. It is passed to
                // updateLayout so the display grows to fill the uncovered space.
                calculatorView.keyboardRatio = (topPoint.y + yDelta) / calculatorView.getHeight();
                calculatorView.updateLayout(255);
                final Handler handler = new Handler();
                // Runs every 20 ms until elapsed reaches 280, fourteen times in all. That outlasts
                // the 250 ms slide, so the history keeps following its end while the display
                // grows.
                handler.postDelayed(new Runnable() {
                    int elapsed = 0;

                    @Override
                    public void run() {
                        ((CalculatorFragment) InfinityCalculatorFragment.this).scrollTableBy(mainDisplay.historyView,
                                calculatorView.getHeight() / 12);
                        if ((elapsed += 20) < 280) {
                            handler.postDelayed(this, 20L);
                        }
                        mainDisplay.historyView.scrollToEnd(1);
                    }
                }, 20L);
                // While the keyboard is down, key 10 of page 1 becomes the result format key,
                // whose label initHandlers binds to cycleResultFormat. refreshKey10 puts back the
                // saved key when the keyboard slides back.
                View tempV = slideKeyboard.findPageView(1, R.id.key10);
                if (tempV instanceof ButtonSliderExView) {
                    ButtonSliderExView key = (ButtonSliderExView) tempV;
                    key.setData("#\u21cb\u00bd", null, null, null, key.getImageBGDrawable(), "1", key.getShift());
                    return;
                }
                if (tempV instanceof ButtonSliderWhiteExView) {
                    ButtonSliderWhiteExView key = (ButtonSliderWhiteExView) tempV;
                    key.setContent("#\u21cb\u00bd", null, null, null, key.getImageBGDrawable(), "1", key.getShift());
                }
                return;
            }
            // Scroll back
            keyboardRaised = false;
            // Already up, so there is nothing to animate.
            if (slideKeyboard.getTranslationY() <= 1.0F) {
                return;
            }
            slideKeyboard.animate().setDuration(250L).translationY(0.0F);
            calculatorView.keyboardRatio = 0.0;
            calculatorView.updateLayout(255);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                int elapsed = 0;

                @Override
                public void run() {
                    // Runs every 30 ms, nine times, until elapsed reaches 270. Each pass caps the
                    // display height at scaleFactor times the display height and gives the rest to
                    // the input. Example: with a 1000 px display and scaleFactor 0.6, initialValue
                    // 750 becomes 600 and the input gets 40 percent.
                    mainDisplay.initialValue = (float) Math.min(mainDisplay.initialValue, scaleFactor * mainDisplay.getHeight());
                    mainDisplay.setInputHeightPercent((float) (1.0 - mainDisplay.initialValue / mainDisplay.getHeight()));
                    mainDisplay.clearDisplay();
                    if ((elapsed += 30) < 270) {
                        handler.postDelayed(this, 30L);
                    }
                }
            }, 30L);
            // Undoes the key 10 relabeling made when the keyboard slid down.
            refreshKey10();
        } catch (Exception ex) {}
    }

    /**
     * Apply shared styling to a newly added MathEditorView.
     */
    public void styleEditor(MathEditorView editorView) {
        if (null == editorView) return;
        // Only the CoreInfinity layout gets this styling; other core types keep the editor as it
        // is.
        if (VersionControl.currentCoreType != VersionControl.CoreType.CoreInfinity) {
            return;
        }

        // Narrows cells to 0.35 of the width while keeping the height scale, and horizontalDivisor
        // 2 lays the grid out for two columns.
        editorView.cellScale = new SizeF(0.35f, editorView.cellScale.getHeight());
        editorView.horizontalDivisor = 2;

        if (skin != 1) {
            editorView.setSkinID(skin);
        }

        // Even skin numbers get white headers. setSkinID runs first, so the skin does not replace
        // these values.
        if (0 == (skin % 2)) {
            editorView.gridView.headerBackgroundOdd = Color.WHITE;
            editorView.gridView.headerBackgroundEven = Color.WHITE;
        }

        // The editor, grid, headers and cells become transparent so the calculator background
        // shows through. The row selector drawable does too, so a selected row shows no highlight.
        editorView.setBackgroundColor(Color.TRANSPARENT);
        editorView.gridView.setBackgroundColor(Color.TRANSPARENT);

        editorView.gridView.leftHeaderBackgroundEven = Color.TRANSPARENT;
        editorView.gridView.leftHeaderBackgroundOdd = Color.TRANSPARENT;
        editorView.gridView.cellBackgroundEven = Color.TRANSPARENT;
        editorView.gridView.cellBackgroundOdd = Color.TRANSPARENT;
        editorView.gridView.getTable().setSelector(new ColorDrawable(Color.TRANSPARENT));
        View lbFixHeader = editorView.gridView.findViewById(R.id.LbFixHeader);
        if (null != lbFixHeader) {
            lbFixHeader.setBackgroundColor(Color.TRANSPARENT);
        }

        View leftHeader = editorView.gridView.findViewById(R.id.LeftHeader);
        if (null != leftHeader) {
            leftHeader.setBackgroundColor(Color.TRANSPARENT);
        }

        // The fixed header corner takes the even header color, which the step above made white for
        // even skins.
        View lbFixHeaderFix = editorView.gridView.findViewById(R.id.LbFixHeaderFix);
        if (null != lbFixHeaderFix) {
            lbFixHeaderFix.setBackgroundColor(editorView.gridView.headerBackgroundEven);
        }

        // On even skins the Clear and DEL buttons get blue text. Each button, when present, gets
        // its listener whether or not it is a TextView.
        View clearButton = editorView.findViewById(R.id.ButSTATClear);
        if (0 == (skin % 2)) {
            if (clearButton instanceof TextView) {
                TextView button = (TextView) clearButton;
                button.setTextColor(Color.parseColor("#5393cf"));
            }
        }

        if (null != clearButton) {
            clearButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View button)
                {
                    showClearStatDialog(InfinityCalculatorFragment.this, button, "Clear");
                }
            });
        }

        View deleteButton = editorView.findViewById(R.id.ButSTATDEL);
        if (0 == (skin % 2)) {
            if (deleteButton instanceof TextView) {
                TextView button = (TextView) deleteButton;
                button.setTextColor(Color.parseColor("#5393cf"));
            }
        }

        if (null != deleteButton) {
            deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View button)
                {
                    deleteStatEntry(InfinityCalculatorFragment.this, button, "DEL");
                }
            });
        }
    }

    @Override
    public void onResize(int rows, int columns) {
        // Without a matrix pad container nothing happens, not even the resize. Otherwise the pad
        // is hidden before onResize2 resizes the matrix.
        ViewGroup group = calculatorView.matrixPadContainer;
        if (group == null) {
            return;
        }
        group.setVisibility(View.GONE);
        onResize2(rows, columns);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stops the upgrade button blink loop.
        if (saleHandler != null) {
            saleHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Toggle the display mode of the selected result cell.
     */
    public void toggleResultEntry(Object sender, Object object, String argObject) {
        try {
            // Only acts while the history table has focus, and always toggles the last record,
            // whatever row is selected.
            if (mainDisplay.historyView != focusedEditor) {
                return;
            }

            MathTableView historyView = (MathTableView) focusedEditor;
            MathTableView.MathCellRecord cellRecord = historyView.getLastRecord();
            if (null == cellRecord) return;
            if (cellRecord.Result == null) return;

            // Flips between positions 0 and 1; any other nonzero value also becomes 0. The core
            // reformats the message for the new position and the cell shows it.
            if (cellRecord.Result.position == 0) {
                cellRecord.Result.position = 1;
            }
            else {
                cellRecord.Result.position = 0;
            }
            calcCore.formatResult(cellRecord.Result);
            if (null != cellRecord.MathString) {
                cellRecord.MathString.setText(cellRecord.Result.message);
            }
            mainDisplay.clearDisplay();
            final MathTableView historyViewTmp = historyView;
            // Posted so the scroll happens after refreshAdapter below has rebuilt the rows;
            // scrolling at once would use the old row heights.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    historyViewTmp.scrollToEnd(0);
                }
            }, 20L);
            historyView.refreshAdapter();
        }
        catch (Exception ex) {
        }
    }

    @Override
    public void moveUp(Object sender, Object event, String key) {
        // The TI-84 core type keeps the base behaviour. For other types, up in the main input acts
        // only when the cursor is at the start; anywhere else in the input the key does nothing.
        if (VersionControl.currentCoreType != VersionControl.CoreType.CoreTi84) {
            MathEditor input = mathInput;
            if (input == mainDisplay.inputView) {
                if (input.getSelectionIndex() == ((GMathView) mathInput).getStartIndex()) {
                    CalculationCoreBase.CalcMode mode = calcCore.calcMode;
                    if (mode != CalculationCoreBase.CalcMode.Mode_Statistics
                            && mode != CalculationCoreBase.CalcMode.Mode_Regression) {
                        // Outside the statistics modes, up from the start of the input goes to
                        // editEntry on the history.
                        editEntry(sender, event, key);
                        return;
                    }
                    // In the statistics modes, up moves the list editor selection to the previous
                    // row.
                    MathEditorView statEditor = calculatorView.statEditor;
                    if (statEditor != null) {
                        statEditor.selectPreviousRow();
                    }
                    return;
                }
                return;
            }
        }
        super.moveUp(sender, event, key);
    }

    /**
     * Cycle the angle unit and refresh its labels.
     */
    public void toggleAngleUnit(Object sender, Object object, String argObject) {
        // Cycles DEG to RAD, RAD to DEG and GRA to RAD, so GRA can be left but is never entered
        // here. Any other unit stays as it is, and the labels are refreshed in every case.
        CalculationCoreBase core = calcCore;
        CalculationCoreBase.CoreAngleUnit unit = core.angleUnit;
        if (unit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG) {
            core.angleUnit = CalculationCoreBase.CoreAngleUnit.CoreAngleUnitRAD;
        }
        else if (unit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitRAD) {
            core.angleUnit = CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG;
        }
        else if (unit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitGRA) {
            core.angleUnit = CalculationCoreBase.CoreAngleUnit.CoreAngleUnitRAD;
        }

        updateAngleLabels();
    }

    /**
     * Store the input or the last result into the variable bound to a storage key.
     */
    public void storeToVariable(Object sender, Object view, String tag) {
        if (null == mathInput) return;

        // The map is filled on first use. The tag is the key label, and mode 1 means store.
        initKeyVarMap();
        storeValue(keyVarMap.get(tag), 1);
    }

    public void selectClearVar(Object sender, Object object, String argObject) {
        // The next memory key clears its variable instead of inserting it; see storeStatVar.
        pendingAssignMode = 2;
    }

    @Override
    public void moveDown(Object sender, Object event, String key) {
        // Mirrors moveUp: acts only in the main input with the cursor at its end, and the TI-84
        // core type keeps the base behaviour.
        if (VersionControl.currentCoreType != VersionControl.CoreType.CoreTi84) {
            MathEditor input = mathInput;
            if (input == mainDisplay.inputView) {
                if (input.getSelectionIndex() == ((GMathView) mathInput).getEndIndex()) {
                    CalculationCoreBase.CalcMode mode = calcCore.calcMode;
                    if (mode != CalculationCoreBase.CalcMode.Mode_Statistics
                            && mode != CalculationCoreBase.CalcMode.Mode_Regression) {
                        // A dictionary display takes no history navigation.
                        if (mathInput instanceof DictionaryDisplayView) {
                            return;
                        }
                        MathTableView historyView = mainDisplay.historyView;
                        MathTableView.CellPosition position = selectionRange;
                        // selectionRange is the history row being edited. When there is a row
                        // below it, the search looks for the next record without a result, one
                        // entered but not evaluated, and loads its source text for editing.
                        if (position != null && position.row < historyView.getRecordCount() - 1) {
                            boolean bEditable = false;
                            for (int i = selectionRange.row + 1; i < historyView.getRecordCount(); i++) {
                                MathTableView.MathCellRecord record = historyView.getRecord(i);
                                if (record.Result == null) {
                                    selectionRange = new MathTableView.CellPosition(0, i);
                                    mathInput.setText(record.MathString.getSourceText());
                                    bEditable = true;
                                    break;
                                }
                            }
                            // If no such row exists, the selection moves past the last record,
                            // which stands for a new entry.
                            if (!bEditable) {
                                selectionRange = new MathTableView.CellPosition(0, historyView.getRecordCount());
                            }
                            // Past the end on CoreInfinity, the input saved when the last entry
                            // ran is inserted again. Example: with five records, editing row 2 and
                            // rows 3 and 4 both holding results, the row becomes 5 and savedInput
                            // comes back.
                            if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity
                                    && selectionRange.row == historyView.getRecordCount()) {
                                MathExpression saved = this.savedInput;
                                if (saved != null) {
                                    MathEditor current = mathInput;
                                    if (current instanceof GMathView) {
                                        GMathView editView = (GMathView) current;
                                        boolean appendNewLine = editView.autoIndent;
                                        // Auto indent is switched off during the insert so the
                                        // restored text is not reformatted, then set back to its
                                        // former value. A clone is inserted, so savedInput stays
                                        // unchanged for later use.
                                        editView.autoIndent = false;
                                        editView.insertText(saved.clone(), false, true);
                                        editView.autoIndent = appendNewLine;
                                    }
                                    return;
                                }
                            }
                            return;
                        }
                        // With no row selected, or with the last row selected, down moves past the
                        // end.
                        selectionRange = new MathTableView.CellPosition(0, historyView.getRecordCount());
                        return;
                    }
                    MathEditorView statEditor = calculatorView.statEditor;
                    if (statEditor != null) {
                        statEditor.selectNextRow();
                    }
                    return;
                }
                return;
            }
        }
        super.moveDown(sender, event, key);
    }

    /**
     * Insert a degrees-minutes-seconds helper into the input.
     */
    public void insertDms(Object sender, Object event, String extra) {
        // Three steps left from the end of DMS(,,) pass ')', ',' and ',' and leave the cursor in
        // the first argument, provided the cursor ends after the inserted text.
        sendKey(null, "DMS(,,)");
        moveLeft(sender, event, extra);
        moveLeft(sender, event, extra);
        moveLeft(sender, event, extra);
    }

    /**
     * Insert a call to one of the user functions F1, F2 or F3 with its parameter list.
     */
    public void insertFunction(Object sender, Object event, String key) {
        // F1 always gets a bare opening parenthesis; its parameter list is not read.
        if (key.equals("F1")) {
            key = "F\u2081(";
        } else if (key.equals("F2")) {
            // The stored parameter list is stripped of its x, y and z names. Anything left besides
            // "()" means more than one parameter, and the emptied list is inserted as a template.
            // Example: (x,y) becomes (,), giving F₂(,), which matches the F₂(,) entry in
            // extraAliases. Keys other than F1, F2 and F3 are inserted unchanged.
            String parameters = calcCore.getArgumentsText("F\u2082").replace("\u200ax\u200a", "")
                    .replace("\u200ay\u200a", "").replace("\u200az\u200a", "");
            key = !parameters.equals("()") ? "F\u2082" + parameters : "F\u2082(";
        } else if (key.equals("F3")) {
            // F3 works like F2: a stored list (x,y,z) becomes (,,), giving F₃(,,), the entry in
            // extraAliases. A list holding only x becomes (), so only the opening parenthesis is
            // inserted.
            String parameters = calcCore.getArgumentsText("F\u2083").replace("\u200ax\u200a", "")
                    .replace("\u200ay\u200a", "").replace("\u200az\u200a", "");
            if (!parameters.equals("()")) {
                key = "F\u2083" + parameters;
            } else {
                key = "F\u2083(";
            }
        }
        sendKey(null, key);
    }

    public void showFxAssignDialog(Object sender, Object view, String tag) {
        AlertDialog.Builder builder;
        try {
            // Even skins get the light dialog theme and odd skins the dark one. If building a
            // themed builder throws, the default theme is tried, and if that also fails no dialog
            // is shown.
            if (skin % 2 == 0) {
                builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
            }
            else {
                builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
            }
        }
        catch (Exception ex) {
            try {
                builder = new AlertDialog.Builder(getContext());
            }
            catch (Exception ex2) {
                return;
            }
        }
        try {
            builder.setTitle(localize("Fx Assignment"));
            CharSequence[] charItems =
                    new CharSequence[]{ localize("Assign to F1"), localize("Assign to F2"), localize("Assign to F3"), localize("Cancel") };
            // The free version offers only two items, so its second item, Cancel, reaches case 1.
            // There the F₂ assignment is skipped and the dialog only closes.
            if (VersionControl.freeVersion) {
                charItems = new String[]{ localize("Assign to F1"), localize("Cancel") };
            }
            else if (mathInput.getInputText().contains("\u200ay\u200a")) {
                charItems[1] = localize("Assign to F2(X,Y)");
                charItems[2] = localize("Assign to F3(X,Y,Z)");
            }
            builder.setItems(charItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Each branch ends with notifyDialogClosed, after the assignment.
                    switch (item) {
                        case 0: {
                            assignFunction(mathInput, "F\u2081", false);
                            notifyDialogClosed();
                            break;
                        }

                        case 1: {
                            if (!VersionControl.freeVersion)
                                assignFunction(mathInput, "F\u2082", false);
                            notifyDialogClosed();
                            break;
                        }

                        case 2: {
                            if (!VersionControl.freeVersion)
                                assignFunction(mathInput, "F\u2083", false);
                            notifyDialogClosed();
                            break;
                        }

                        case 3:
                            notifyDialogClosed();
                            break;
                    }
                }
            });

            AlertDialog dlg = builder.create();
            dlg.show();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Show a dialog to assign the input to a function and open the graph.
     */
    public void showGraphDialog(Object sender, Object view, String tag) {
        AlertDialog.Builder builder;
        try {
            if (skin % 2 == 0) {
                builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
            }
            else {
                builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
            }
        }
        catch (Exception ex) {
            try {
                builder = new AlertDialog.Builder(getContext());
            }
            catch (Exception ex2) {
                return;
            }
        }
        try {
            builder.setTitle(localize("Graph Page Action"));
            CharSequence[] items = { localize("Plot as F1"), localize("Plot as F2"), localize("Plot as F3"),
                    localize("Open Graph"), localize("Cancel") };
            // The free items are Plot Now, Open Graph and Cancel, which reach cases 0 to 2. Case 0
            // assigns F₁ and plots. Case 1 skips the assignment and, with success still true,
            // opens the graph. Case 2 skips the assignment and only closes.
            builder.setItems(VersionControl.freeVersion
                    ? new String[]{ localize("Plot Now !"), localize("Open Graph"), localize("Cancel") }
                    : items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    boolean success = true;
                    switch (item) {
                        // In this dialog notifyDialogClosed runs before the assignment, and the
                        // graph opens only when the assignment succeeds.
                        case 0:
                            notifyDialogClosed();
                            if (assignFunction(mathInput, "F\u2081", false))
                                showGraph(sender, view, tag);
                            break;

                        case 1:
                            notifyDialogClosed();
                            if (!VersionControl.freeVersion)
                                success = assignFunction(mathInput, "F\u2082", false);
                            if (success)
                                showGraph(sender, view, tag);
                            break;

                        case 2:
                            notifyDialogClosed();
                            if (!VersionControl.freeVersion) {
                                if (assignFunction(mathInput, "F\u2083", false))
                                    showGraph(sender, view, tag);
                            }
                            break;

                        // Opens the graph without assigning anything.
                        case 3:
                            notifyDialogClosed();
                            showGraph(sender, view, tag);
                            break;

                        case 4:
                            notifyDialogClosed();
                            break;
                    }
                }
            });

            AlertDialog dlg = builder.create();
            dlg.show();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Slide the keyboard down to reveal the history, or slide it back up.
     */
    public void animateKeyboardPanel(Object sender, Object view, String tag) {
        LinearLayout keyboard = slideKeyboard;
        if (null == keyboard) return;

        try {
            // When the keyboard is up (translation at most one pixel), slide it down until the
            // bottom of key6 on page 1 meets the bottom of calculatorView. Unlike
            // scrollKeyboardTo, the translation is absolute and the distance is fixed.
            if (keyboard.getTranslationY() <= 1.0F) {
                Fragment keyFrag = ((TabPagerAdapter) ((ViewPager) slideKeyboard.findViewById(R.id.viewPager))
                        .getAdapter()).getItem(1);
                View key1 = keyFrag.getView().findViewById(R.id.key1);
                View key6 = keyFrag.getView().findViewById(R.id.key6);
                ((ViewGroup) slideKeyboard.getParent()).setClipChildren(true);
                Point cvPoint = ViewGeometry.offsetPoint(new Point(0, key6.getHeight()), key6, calculatorView);
                Point topPoint = ViewGeometry.offsetPoint(new Point(0, 0), key1, calculatorView);

                // Example: a calculatorView 2000 px high with key6's bottom at 1400 px gives a 600
                // px slide.
                double yDelta = calculatorView.getHeight() - cvPoint.y;
                slideKeyboard.animate()
                        .setDuration(250L)
                        .translationY((int) yDelta);

                calculatorView.keyboardRatio = (topPoint.y + yDelta) / calculatorView.getHeight();
                calculatorView.updateLayout(255);

                final Handler handler = new Handler();
                // Fourteen passes, 20 ms apart, each scroll the history by a twelfth of the view
                // height, keeping pace with the 250 ms slide.
                handler.postDelayed(new Runnable() {
                    int elapsed = 0;

                    @Override
                    public void run() {
                        ((CalculatorFragment) InfinityCalculatorFragment.this).scrollTableBy(mainDisplay.historyView,
                                calculatorView.getHeight() / 12);
                        if ((elapsed += 20) < 280) {
                            handler.postDelayed(this, 20L);
                        }
                    }
                }, 20L);
            } else {
                // Scroll back
                keyboardRaised = false;

                // When the keyboard is down, slide it back and drop the keyboard ratio. Over nine
                // passes 30 ms apart, the display height is capped the same way scrollKeyboardTo
                // does when it slides back.
                slideKeyboard.animate()
                        .setDuration(250L)
                        .translationY(0.0F);

                calculatorView.keyboardRatio = 0.0;
                calculatorView.updateLayout(255);

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    int elapsed = 0;

                    @Override
                    public void run() {
                        mainDisplay.initialValue = (float) Math.min(mainDisplay.initialValue, scaleFactor * mainDisplay.getHeight());
                        mainDisplay.setInputHeightPercent((float) (1.0 - mainDisplay.initialValue / mainDisplay.getHeight()));
                        mainDisplay.clearDisplay();
                        if ((elapsed += 30) < 270) {
                            handler.postDelayed(this, 30L);
                        }
                    }
                }, 30L);

                // Key 10 may still carry the format label that scrollKeyboardTo set; this restores
                // it.
                refreshKey10();
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Move the cursor to the next or previous placeholder.
     */
    public void movePlaceholder(Object sender, Object event, String key) {
        // Key labels must match exactly, including the spaces and arrow characters registered in
        // initHandlers.
        if (key.equals("# \u25b8 \u25a1")) {
            // Only GMathView inputs have placeholders; any other input ignores the key.
            if (mathInput instanceof GMathView) ((GMathView) mathInput).nextPlaceholder();
        } else if (key.equals("\u25a1 \u25c2 #")) {
            if (mathInput instanceof GMathView) ((GMathView) mathInput).previousPlaceholder();
        }
    }

    /**
     * Insert a GCD or LCM call with two empty arguments.
     */
    public void insertGcdLcm(Object sender, Object event, String key) {
        // Two steps left from the end of GCD(,) or LCM(,) pass ')' and ',' and leave the cursor in
        // the first argument. Any other key inserts nothing.
        if (key.equals("GCD")) {
            sendKey(null, "GCD(,)");
            moveLeft(sender, event, key);
            moveLeft(sender, event, key);
        } else if (key.equals("LCM")) {
            sendKey(null, "LCM(,)");
            moveLeft(sender, event, key);
            moveLeft(sender, event, key);
        }
    }

    /**
     * Show the main menu fragment.
     */
    public void showMainMenu(Object sender, Object view, String tag) {
        // The menu fragment is created once per instance: the main menu for the free version, the
        // paid menu otherwise, each told whether the skin index is non-zero. onClose runs on
        // every show. The fragment is added again each time and removed by dismissMenuFragment.
        if (menuFragment == null) {
            if (VersionControl.freeVersion) {
                menuFragment = MainMenuFragment.newInstance(skin != 0);
            }
            else {
                menuFragment = PaidMenuFragment.newPaidInstance(skin != 0);
            }
            setupMenuListener(menuFragment);
            refreshState();
        }
        menuFragment.onClose();

        FragmentTransaction transaction = ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();
        // TRANSIT_FRAGMENT_OPEN. The fragment is added on top of layoutCalculator each time.
        transaction.setTransition(4097);
        transaction.add(R.id.layoutCalculator, menuFragment);
        transaction.commit();
    }

    /**
     * Show the promotion page in the free version, otherwise the converter page.
     */
    public void showConverterMenu(Object sender, Object view, String tag) {
        // Paid versions, and free ones with promotion off, show the converter page through alpha
        // mode 1 rather than a fragment.
        if (!VersionControl.freeVersion || !VersionControl.promoEnabled) {
            alphaMode = 1;
            ((CalculatorFragment) this).updateAlphaMode("Converter");
            return;
        }

        if (converterFragment == null) {
            converterFragment = PromoFragment.newInstance();

            // The two link callbacks open a URL from VersionControl in a VIEW intent and ignore
            // any failure, such as no app to handle it. onUpgradeClicked passes the action to the
            // host callbacks when they are set.
            converterFragment.setListener(new PromoFragment.PromoListener() {

                @Override
                public void onReviewClicked() {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(VersionControl.reviewUrl));
                        getContext().startActivity(intent);
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onUpgradeClicked() {
                    CalculatorBaseFragment.CalculatorCallbacks callbacks = menuCallbacks;
                    if (callbacks != null) {
                        callbacks.getSkinCode(null);
                    }
                }

                @Override
                public void onCloseClicked() {
                    // Closing removes the page with the same slide animation it entered with.
                    FragmentTransaction transaction = ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.extit_to_bottom);
                    transaction.remove(converterFragment);
                    transaction.commit();
                }

                @Override
                public void onVideoClicked() {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(VersionControl.adVideoUrl));
                        getContext().startActivity(intent);
                    } catch (Exception ex) {
                    }
                }
            });
            // Lets a known sale badge reach the new page; refreshState applies it after its delay.
            refreshState();
        }

        FragmentTransaction transaction = ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.extit_to_bottom);
        // replace removes every fragment currently added to layoutCalculator before adding this
        // one. The other pages here are added on top instead.
        transaction.replace(R.id.layoutCalculator, converterFragment);
        transaction.commit();
    }

    /**
     * Show the menu of the current mode: matrix pad, statistics document, regression graph or constants.
     */
    public void handleStatMenu(Object sender, Object view, String tag) {
        CalculatorFragment fragment = (CalculatorFragment) this;
        CalculationCoreBase.CalcMode mode = calcCore.calcMode;

        // Matrix mode shows the matrix pad over its container; with no container the key does
        // nothing.
        if (mode == CalculationCoreBase.CalcMode.Mode_MatVec) {
            ViewGroup group = calculatorView.matrixPadContainer;
            if (group != null) {
                group.setVisibility(View.VISIBLE);

                // The pad is added on first use. Its listener is set right after commit, which
                // only schedules the transaction, so the listener is in place before the pad is
                // attached.
                if (matrixPad == null) {
                    matrixPad = MatrixPadFragment.newInstance(skin == 1);

                    FragmentTransaction transaction = ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                    transaction.setTransition(4097);
                    transaction.add(R.id.MatrixPad, matrixPad);
                    transaction.commit();
                    matrixPad.setListener(this);
                }

                // The pad is enabled only while the cursor lies inside a matrix, that is, at a
                // position of 0 or more.
                if (mathInput.getMatrixPosition() >= 0) {
                    matrixPad.setEnabled();
                }
                else {
                    matrixPad.setDisabled();
                }
            }
        }
        else if (mode == CalculationCoreBase.CalcMode.Mode_Statistics) {
            // Kept to tell a first build from a reuse: a reused document is refreshed after it is
            // shown.
            DefaultPageAdapter existingDocument = statDocument;
            if (existingDocument == null) {
                statDocument = (DefaultPageAdapter) fragment.createDocumentList("Infinity Doc", R.raw.inf_stat_vars, "inf_stat_hist");

                View rawView = statDocument.findViewById(R.id.STATVarView);
                if (rawView instanceof MathEditorView) {
                    statVarView = (MathEditorView) rawView;

                    float[] extraWidths1 = new float[10];
                    for (int i = 0; i < 10; i++) {
                        extraWidths1[i] = 0f;
                    }
                    // The first column gains 60 dp and the second loses the same, so the total
                    // width is unchanged.
                    extraWidths1[0] = ViewGeometry.dpToPx(60.0F);
                    extraWidths1[1] = -extraWidths1[0];

                    statVarView.gridView.columnExtraWidths = extraWidths1;
                    statVarView.cellScale = new SizeF(0.3f, 0.875f);
                    statVarView.horizontalDivisor = 2;
                    // The number of rows shown follows the height in dp: 154 dp go to other parts
                    // and each row takes 40.5 dp. Example: 700 dp gives (700 − 154) / 40.5 =
                    // 13.48, so 13 rows.
                    statVarView.verticalDivisor = (int) ((ViewGeometry.pxToDp(calculatorView.getHeight()) - 154.0) / 40.5);

                    statVarView.gridView.cellBackgroundEven = Color.TRANSPARENT;
                    statVarView.gridView.cellBackgroundOdd = Color.TRANSPARENT;

                    if (skin != 1) {
                        statVarView.setSkinID(skin);
                    }

                    // Binds L₁ and L₂ under the headers Val and Freq, the same lists the
                    // statistics mode uses.
                    setStatEditor(statVarView, true, Arrays.asList(new String[]{"L\u2081", "L\u2082"}),
                            Arrays.asList(new String[]{"Val", "Freq"}));
                    // Starts hidden. onPageTabChanged shows it only in state 1.
                    statVarView.setVisibility(View.INVISIBLE);
                }

                // Each sort button calls sortStatColumn with the document as sender and its own
                // tag.
                TextView sortVal = (TextView) statDocument.findViewById(R.id.ButSortVal);
                if (sortVal != null) {
                    sortVal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View button) {
                            sortStatColumn(statDocument, button, "SortVal");
                        }
                    });
                }

                TextView sortAbs = (TextView) statDocument.findViewById(R.id.ButSortAbs);
                if (sortAbs != null) {
                    sortAbs.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View button) {
                            sortStatColumn(statDocument, button, "SortAbs");
                        }
                    });
                }

                TextView sortFre = (TextView) statDocument.findViewById(R.id.ButSortFre);
                if (sortFre != null) {
                    sortFre.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View button) {
                            sortStatColumn(statDocument, button, "SortFre");
                        }
                    });
                }
            }
            fragment.showViewAnimated(statDocument, true);

            if (existingDocument != null) {
                statDocument.refreshAdapters();
                if (statVarView != null) {
                    statVarView.refreshGrid();
                }
            }
        }
        else if (mode == CalculationCoreBase.CalcMode.Mode_Regression) {
            // Regression mode draws Y₉, the fit that recalcRegression stores, with width 3. It
            // sets the first stat plot's list indexes to 3 and 4 before opening the graph; a
            // missing or unexpected plot entry is ignored.
            HashMap styles = fragment.loadGraphProperties();
            HashMap statRow = new HashMap<>();
            statRow.put("Width", 3);
            styles.put("Y\u2089", statRow);

            try {
                HashMap regRow = (HashMap) fragment.loadStatPlots().get(0);
                regRow.put("LXIndex", 3);
                regRow.put("LYIndex", 4);
            }
            catch (Exception ex) {
            }

            showGraph(sender, view, "Infinity Regression");
        }
        else {
            // Any other mode shows the constants page through alpha mode 1.
            alphaMode = 1;
            fragment.updateAlphaMode("Constant");
        }
    }

    /**
     * Toggle the slide keyboard between the additional pages.
     */
    public void togglePager(Object sender, Object view, String tag) {
        try {
            if (null == slideKeyboard) return;
            ViewPager pager = (ViewPager) slideKeyboard.findViewById(R.id.viewPager);
            TabPagerAdapter adapter = (TabPagerAdapter) pager.getAdapter();
            // Switches between pages 1 and 2 without animation; from page 0 it goes to page 1.
            if (pager.getCurrentItem() != 1) {
                pager.setCurrentItem(1, false);
            } else {
                pager.setCurrentItem(2, false);
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Show the last real result in the conversion page, or enter the input for it.
     */
    public void insertAnswer(Object sender, Object object, String argObject) {
        int length = mathInput.getInputText().length();
        CObject lastResult = null;
        // An empty input converts the newest history result, skipping records without a result. If
        // none is found, or the value is not real, a non-real answer error is shown.
        if (length <= 0) {
            CalculatorFragment calcFragment = (CalculatorFragment) this;
            for (int i = mainDisplay.historyView.getRecordCount() - 1; i >= 0; i--) {
                CObject result = mainDisplay.historyView.getRecord(i).Result;
                if (result != null) {
                    lastResult = result;
                    break;
                }
            }

            if (lastResult != null && lastResult.getValue() != null && lastResult.getValue().isReal()) {
                showResultInHistory(lastResult.getValue().Number.getReal());
                return;
            }

            calcFragment.showMessageSafely("ERROR", CalculationCoreBase.errorMessage(CUtility.ErrorCondition.TI_ERROR_NONREAL_ANS));
            return;
        }

        // A non-empty input is executed first, and the "Num Box" key makes handleEnterResult show
        // the conversion page for its result.
        HashMap dic = new HashMap<>();
        dic.put("Num Box", "");
        handleEnter(this, null, "Enter", dic);
    }

    /**
     * Advance the output format of the selected result cell.
     */
    public void cycleResultFormat(Object sender, Object view, String tag) {
        try {
            // Acts only while the history has focus, and only on the last record.
            if (mainDisplay.historyView != focusedEditor) {
                return;
            }

            MathTableView historyView = (MathTableView) focusedEditor;
            MathTableView.MathCellRecord cellRecord = historyView.getLastRecord();
            if (null == cellRecord) return;
            if (cellRecord.Result == null) return;

            // Built on first use for the current mode. Real modes cycle plain, fraction, mixed
            // fraction and degrees-minutes-seconds; complex and matrix modes replace the degrees
            // form with polar.
            if (null == conversionDescs) {
                if (calcCore.calcMode != CalculationCoreBase.CalcMode.Mode_Complex &&
                        calcCore.calcMode != CalculationCoreBase.CalcMode.Mode_MatVec) {
                    conversionDescs = new CTokenSet.CTokenDesc[]
                            {CTokenSet.CTokenDesc.CTk_None, CTokenSet.CTokenDesc.CTk_FO_ToFrac, CTokenSet.CTokenDesc.CTk_FO_TomFrac, CTokenSet.CTokenDesc.CTk_FO_ToDMS};
                } else {
                    conversionDescs = new CTokenSet.CTokenDesc[]
                            {CTokenSet.CTokenDesc.CTk_None, CTokenSet.CTokenDesc.CTk_FO_ToPolar, CTokenSet.CTokenDesc.CTk_FO_ToFrac, CTokenSet.CTokenDesc.CTk_FO_TomFrac};
                }
            }

            // Height of the last row before the change. It is used below to grow or shrink the
            // display by the same amount.
            double originalHeightPx = 0.0;
            if (historyView.getRecordCount() > 0) {
                originalHeightPx = historyView.measureRowHeight(historyView.getRecordCount() - 1);
            }

            // Tries at most one full round. Each step advances the index and reformats, and the
            // loop stops at the first format whose text differs from what the cell shows, so
            // formats that give the same text are skipped. If none differs, the index ends one
            // full round later on the same format.
            for (int i = 0; i < conversionDescs.length; i++) {
                conversionIndex++;
                cellRecord.Result.tokenDesc = conversionDescs[conversionIndex % conversionDescs.length];
                calcCore.formatResult(cellRecord.Result);
                boolean changed;
                if (null != cellRecord.MathString) {
                    changed = !cellRecord.MathString.getSourceText().equals(cellRecord.Result.message);
                    cellRecord.MathString.setText(cellRecord.Result.message);
                } else {
                    changed = false;
                }

                if (changed) break;
            }

            final double currentHeightPx = historyView.measureRowHeight(historyView.getRecordCount() - 1);
            // Display height adjusted by the change in row height. Example: with a cap of 600 px
            // (display 1000 px, scaleFactor 0.6), initialValue 150 and a row growing from 100 to
            // 160 px give 210.
            double hh = mainDisplay.initialValue - originalHeightPx + currentHeightPx;
            // When the old row already filled the capped display, the display is kept no taller
            // than either the new row or the cap.
            if (originalHeightPx >= scaleFactor * mainDisplay.getHeight() - 1.0) {
                mainDisplay.initialValue = (float) Math.min(currentHeightPx, mainDisplay.initialValue);
                mainDisplay.initialValue = (float) Math.min(mainDisplay.initialValue, scaleFactor * mainDisplay.getHeight());
            } else {
                mainDisplay.initialValue = (float) Math.min(hh, scaleFactor * mainDisplay.getHeight());
            }

            // The input takes whatever the display does not: initialValue 210 in a 1000 px display
            // leaves 79 percent.
            mainDisplay.setInputHeightPercent((float) (1.0 - mainDisplay.initialValue / mainDisplay.getHeight()));
            mainDisplay.clearDisplay();
            final MathTableView historyViewTmp = historyView;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    historyViewTmp.scrollToEnd(0);
                }
            }, 17L);
            historyView.refreshAdapter();
            // A row still taller than the display slides the keyboard down to make room. This runs
            // after the refresh and after the 17 ms scroll.
            if (currentHeightPx > mainDisplay.initialValue) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollKeyboardTo(currentHeightPx, true);
                    }
                }, 22L);
            }
        }
        catch (Exception ex) {
        }
    }

    @Override
    public void moveLeft(Object sender, Object event, String key) {
        CalculationCoreBase.CalcMode mode = calcCore.calcMode;
        // In the statistics modes with an empty input, left moves the list editor to the previous
        // column. With no editor, the key falls back to moving the cursor.
        if ((mode == CalculationCoreBase.CalcMode.Mode_Statistics
                || mode == CalculationCoreBase.CalcMode.Mode_Regression) && mathInput.getInputText().length() <= 0) {
            MathEditorView statEditor = calculatorView.statEditor;
            if (statEditor != null) {
                statEditor.selectPreviousColumn();
                return;
            }
        }
        super.moveLeft(sender, event, key);
    }

    /**
     * Ask for confirmation and clear all statistics data.
     */
    public void showClearStatDialog(Object sender, Object view, String tag) {
        // Without a statistics editor there is nothing to clear.
        if (calculatorView.statEditor == null) {
            return;
        }
        CalculatorFragment fragment = (CalculatorFragment) this;
        AlertDialog dialog;
        try {
            if (skin % 2 == 0) {
                dialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
            } else {
                dialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert).create();
            }
        } catch (Exception ex) {
            dialog = new AlertDialog.Builder(getContext()).create();
        }
        dialog.setMessage(localize("Clear Data"));
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. Both buttons tell the
        // host callbacks that the dialog closed when displayDigits is 1.
        dialog.setButton(-1, localize("Clear STAT Data"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
                CalculatorBaseFragment.CalculatorCallbacks callbacks = menuCallbacks;
                if (callbacks != null && calcCore.displayDigits == 1) {
                    callbacks.onClosed(null);
                }
                try {
                    // Every list bound to the editor is emptied, then the statistics of the
                    // current mode are recalculated. A failure stops the remaining steps, but the
                    // grid still refreshes.
                    for (CObject.VariableObject variable : (ArrayList<CObject.VariableObject>) calculatorView.statEditor.gridView.getDisplayObject()) {
                        ((MCObject.MCList) variable.getValue()).clear();
                    }
                    if (calcCore.calcMode == CalculationCoreBase.CalcMode.Mode_Statistics) {
                        MutableInt error = new MutableInt(0);
                        fragment.runCalculation(new MathExpression("Infinity 1V Stats L\u2081,L\u2082"), error, false);
                    } else if (calcCore.calcMode == CalculationCoreBase.CalcMode.Mode_Regression) {
                        recalcRegression();
                    }
                } catch (Exception ex) {}
                // Selects the last grid row. The scroll waits 100 ms so the refreshed grid is laid
                // out first.
                calculatorView.statEditor.refreshGrid();
                MathGridView grid = calculatorView.statEditor.gridView;
                grid.selectPosition(new MathGridView.GridPosition(0, grid.getRowCount() - 1, 0));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MathEditorView statEditor = calculatorView.statEditor;
                        statEditor.gridView.scrollToGridPosition(new MathGridView.GridPosition(0, statEditor.gridView.getRowCount() - 1, 0));
                    }
                }, 100L);
            }
        });
        dialog.setButton(-2, localize("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
                CalculatorBaseFragment.CalculatorCallbacks callbacks = menuCallbacks;
                if (callbacks != null && calcCore.displayDigits == 1) {
                    callbacks.onClosed(null);
                }
            }
        });
        dialog.show();
    }

    /**
     * Delete the selected row from every statistics list and recalculate.
     */
    public void deleteStatEntry(Object sender, Object view, String tag) {
        MathEditorView statEditor = calculatorView.statEditor;
        if (statEditor == null) {
            return;
        }
        try {
            // With nothing selected, the method returns before any recalculation.
            MathGridView.GridPosition cell = statEditor.gridView.getSelectedPosition();
            if (cell == null) {
                return;
            }
            // The selected row index is removed from every bound list, keeping the rows aligned.
            // An exception ends the removals, but the recalculation below still runs.
            ArrayList lists = (ArrayList) calculatorView.statEditor.gridView.getDisplayObject();
            for (int i = 0; i < lists.size(); i++) {
                ((MCObject.MCList) ((CObject.VariableObject) lists.get(i)).getValue()).removeAt(cell.getRow());
            }
            calculatorView.statEditor.refreshGrid();
        } catch (Exception ex) {}
        CalculatorFragment fragment = (CalculatorFragment) this;
        CalculationCoreBase.CalcMode mode = calcCore.calcMode;
        if (mode == CalculationCoreBase.CalcMode.Mode_Statistics) {
            MutableInt error = new MutableInt(0);
            fragment.runCalculation(new MathExpression("Infinity 1V Stats L\u2081,L\u2082"), error, false);
        } else if (mode == CalculationCoreBase.CalcMode.Mode_Regression) {
            recalcRegression();
        }
    }

    /**
     * Handle sorting actions on the statistics source columns.
     */
    public void sortStatColumn(Object sender, Object view, String tag) {
        try {
            CalculatorFragment fragment = (CalculatorFragment) this;
            MutableInt error = new MutableInt(0);

            // SortA and SortD sort by their first list and reorder the other lists the same way.
            // SortVal sorts values and carries their frequencies, SortFre sorts by frequency and
            // carries the values, and SortAbs sorts by abs(L₁) and carries L₁ and L₂. Example: the
            // first Val press sorts ascending and the next one descending.
            if ("SortVal".equals(tag)) {
                String command = sortValDescending ? "SortD" : "SortA";
                fragment.runCalculation(new MathExpression(command + "(L\u2081,L\u2082)"), error, false);

                sortValDescending = !sortValDescending;
            }
            else if ("SortFre".equals(tag)) {
                String command = sortFreDescending ? "SortD" : "SortA";
                fragment.runCalculation(new MathExpression(command + "(L\u2082,L\u2081)"), error, false);

                sortFreDescending = !sortFreDescending;
            }
            else if ("SortAbs".equals(tag)) {
                String command = sortAbsDescending ? "SortD" : "SortA";
                fragment.runCalculation(new MathExpression(command + "(abs(L\u2081),L\u2081,L\u2082)"), error, false);

                sortAbsDescending = !sortAbsDescending;
            }

            // Both grids are refreshed, including for unknown tags.
            if (calculatorView.statEditor != null) {
                calculatorView.statEditor.refreshGrid();
            }
            if (statVarView != null) {
                statVarView.refreshGrid();
            }
        }
        catch (Exception ex) { }
    }

    @Override
    public void onPageTabChanged(Object document, int state) {
        ViewGroup statDoc = statDocument;
        // Only tab changes of the statistics document matter. The variable grid is visible in
        // state 1 and removed from layout (GONE) otherwise.
        if (document == statDoc) {
            View view = statDoc.findViewById(R.id.STATVarView);
            if (view == null) {
                return;
            }
            if (state == 1) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void selectSaveTo(Object sender, Object object, String argObject) {
        // The next memory key stores into its variable; see storeStatVar.
        pendingAssignMode = 1;
    }

    /**
     * Insert, store into or clear the variable bound to a memory key.
     */
    public void storeStatVar(Object sender, Object view, String tag) {
        initKeyVarMap();
        // An unknown tag gives a null name.
        String varName = keyVarMap.get(tag);

        if (pendingAssignMode == 1) {
            storeValue(varName, 1);
        }
        else if (pendingAssignMode == 2) {
            storeValue(varName, 2);
        }
        else {
            // With no pending mode, the variable name is typed into the input.
            sendKey(null, varName);
        }
        // Reset after one use, so Save To and Clear Var apply to a single memory key.
        pendingAssignMode = 0;
    }

    @Override
    public void initAliases() {
        super.initAliases();
        // Only the Infinity core adds these, on top of the base aliases. The table mirrors
        // initMathAliases, so the two should change together. The cube root and power entries
        // insert a different text here than in the forward table.
        if (VersionControl.currentCoreType != VersionControl.CoreType.CoreInfinity) {
            return;
        }
        // The pairs follow the same order as in initMathAliases. The degree sign is registered
        // twice, once for the degree-minute-second key and once for the D conversion key.
        registerReverseAlias("\u00b3\u221a(", "\u00b3\u221a");
        registerReverseAlias("\u00b3\u200a", "X\u00b3");
        registerReverseAlias("\u00d7", "\u00d7");
        registerReverseAlias("\u00f7", "\u00f7");
        registerReverseAlias("\u200ax\u200a", "X");
        registerReverseAlias("\u200ay\u200a", "Y");
        registerReverseAlias("\u200az\u200a", "Z");
        registerReverseAlias("\u200aM\u200a", "M");
        registerReverseAlias("^", "X\u207f");
        registerReverseAlias("\u00b0", "\u00b0\u2033'");
        registerReverseAlias(" = ", "[=]");
        registerReverseAlias("\u02e3\u221ay(,)", "\u207f\u221a");
        registerReverseAlias("sinh(", "Sinh");
        registerReverseAlias("cosh(", "Cosh");
        registerReverseAlias("tanh(", "Tanh");
        registerReverseAlias("sinh\u207b\u00b9(", "Sinh\u207b\u00b9");
        registerReverseAlias("cosh\u207b\u00b9(", "Cosh\u207b\u00b9");
        registerReverseAlias("tanh\u207b\u00b9(", "Tanh\u207b\u00b9");
        registerReverseAlias(" MOD ", "MOD");
        registerReverseAlias("!", "X!");
        registerReverseAlias("fnIntX(,,)", "\u222bdx");
        registerReverseAlias("nDeriv(,,)", "\u03b4/dx");
        registerReverseAlias("logab(,)", "Log\u2090b");
        registerReverseAlias("\u03a3(,,,)", "\u2211x");
        registerReverseAlias("\u220f(,,,)", "\u220fx");
        registerReverseAlias("NPr(", "NPr");
        registerReverseAlias("\u00b0", " D ");
        registerReverseAlias("\u02b3", " R ");
        registerReverseAlias("\u2190", "RevSTO");
        registerReverseAlias(";", "; ;");
        registerReverseAlias("i", "\ud835\udc8a");
        registerReverseAlias("\u2220", "r\u2220\u03b8");
        registerReverseAlias("Arg(", "Arg");
        registerReverseAlias("Conj(", "Conj");
        registerReverseAlias(" ANDB ", "AND");
        registerReverseAlias(" ORB ", "OR");
        registerReverseAlias(" XORB ", "XOR");
        registerReverseAlias("NOTB(", "NOT");
        registerReverseAlias(" << ", "<<");
        registerReverseAlias(" >> ", ">>");
        // Base keys BASE02 to BASE16. Bases 2, 8, 10 and 16 use the letters b, o, d and h, and the
        // others use subscript digits; onBaseNameChanged uses the same labels.
        registerReverseAlias("Bb", "BASE02");
        registerReverseAlias("B\u2083", "BASE03");
        registerReverseAlias("B\u2084", "BASE04");
        registerReverseAlias("B\u2085", "BASE05");
        registerReverseAlias("B\u2086", "BASE06");
        registerReverseAlias("B\u2087", "BASE07");
        registerReverseAlias("Bo", "BASE08");
        registerReverseAlias("B\u2089", "BASE09");
        registerReverseAlias("Bd", "BASE10");
        registerReverseAlias("B\u2081\u2081", "BASE11");
        registerReverseAlias("B\u2081\u2082", "BASE12");
        registerReverseAlias("B\u2081\u2083", "BASE13");
        registerReverseAlias("B\u2081\u2084", "BASE14");
        registerReverseAlias("B\u2081\u2085", "BASE15");
        registerReverseAlias("Bh", "BASE16");
        registerReverseAlias("RRef(", "RRef");
        registerReverseAlias("CRR(", "Cramer");
        registerReverseAlias("\u2715", "Cross");
        registerReverseAlias("\u2022", "Dot");
        registerReverseAlias("Det(", "Det");
        registerReverseAlias("\u207b\u00b9", " [   ]\u207b\u00b9");
        registerReverseAlias("\u1d40", " [   ]\u1d40");
        // The A to E keys map to the padded lowercase names in regressionVarNames.
        registerReverseAlias("\u2006a\u2006", "\u2006A\u2006");
        registerReverseAlias("\u2006b\u2006", "\u2006B\u2006");
        registerReverseAlias("\u2006c\u2006", "\u2006C\u2006");
        registerReverseAlias("\u2006d\u2006", "\u2006D\u2006");
        registerReverseAlias("\u2006e\u2006", "\u2006E\u2006");
        registerReverseAlias("Percentile(", "Percentile");
        // The PDF and CDF templates come with the statistics mean and standard deviation filled
        // in, and CDF uses 1E-99 as its lower bound. The i-prefixed keys give empty templates.
        registerReverseAlias("PDF(,\u2006x\u0305\u2006,\u2006\u03c3x\u2006)", "PDF");
        registerReverseAlias("CDF(1E-99,,\u2006x\u0305\u2006,\u2006\u03c3x\u2006)", "CDF");
        registerReverseAlias("PDF(,,)", "iPDF");
        registerReverseAlias("CDF(,,,)", "iCDF");
    }

    /**
     * Enter the input into the statistics editor.
     */
    public void storeStatEntry(Object sender, Object view, String tag) {
        // Only a non-empty input is entered. handleEnterResult writes its value into the editor
        // passed here and recalculates for the mode passed with it.
        if (mathInput.getInputText() != null && mathInput.getInputText().length() > 0) {
            HashMap dic = new HashMap<>();
            dic.put("STAT Editor", calculatorView.statEditor);
            dic.put("Mode", calcCore.calcMode);
            handleEnter(this, null, "Enter", dic);
        }
    }

    /**
     * Show the history results in the given number base.
     */
    public void applyBaseFormat(CTokenSet.CTokenDesc desc, boolean lastOnly) {
        // Works only for BIN through HEX, so those constants must be contiguous and in order;
        // other descs change nothing.
        if (desc != null && desc.ordinal() >= CTokenSet.CTokenDesc.CTk_Base_BIN.ordinal()
                && CTokenSet.CTokenDesc.CTk_Base_HEX.ordinal() >= desc.ordinal()) {
            try {
                if (mainDisplay.historyView == focusedEditor) {
                    MathTableView historyView = (MathTableView) focusedEditor;
                    int i;
                    // With lastOnly, the loop starts two records from the end, so only the last
                    // two records are reformatted.
                    if (lastOnly) {
                        i = historyView.getRecordCount() - 2;
                    } else {
                        i = 0;
                    }
                    for (; i < historyView.getRecordCount(); i++) {
                        MathTableView.MathCellRecord record = historyView.getRecord(i);
                        if (record != null && record.Result != null) {
                            // Converts by ordinal offset, which assumes the FO_ToBase constants
                            // follow the same order starting from ToBase02. Example: BIN + 1
                            // becomes ToBase02 + 1.
                            record.Result.tokenDesc = CTokenSet.CTokenDesc.fromIndex(desc.ordinal()
                                    - CTokenSet.CTokenDesc.CTk_Base_BIN.ordinal()
                                    + CTokenSet.CTokenDesc.CTk_FO_ToBase02.ordinal());
                            calcCore.formatResult(record.Result);
                            if (record.MathString != null) {
                                record.MathString.setText(record.Result.message);
                            }
                        }
                    }
                    historyView.refreshAdapter();
                }
            } catch (Exception ex) {}
        }
    }

    @Override
    public void onBaseSelected(String key) {
        // Null is ignored. Otherwise the key goes through onKeyPressed with baseSelector as sender
        // and the key as every label argument.
        if (key == null) {
            return;
        }
        onKeyPressed(baseSelector, key, key, key);
    }

    /**
     * Handle the extra options of an entered result: variable assignment, statistics entry and number box.
     */
    public int handleEnterResult(CObject.ErrorValue result, MathTableView historyView, HashMap options) {
        CObject.ErrorValue current = result;
        // In base mode the newest results are first shown in the default base.
        if (calcCore.calcMode == CalculationCoreBase.CalcMode.Mode_Base) {
            applyBaseFormat(CalculationCoreBase.ParseOptions.defaultDesc, true);
        }
        // Returns how many options were acted on. With no options, or with neither a result nor a
        // history, nothing is done and 0 is returned.
        if (options != null && (result != null || historyView != null)) {
            int handled;
            try {
                // The assignment adds 1 when assignResultToVariable succeeds and 0 when it fails
                // or throws.
                String assignedVar = (String) options.get("AssignedVar");
                if (assignedVar != null && assignedVar.length() > 0) {
                    handled = assignResultToVariable(result, historyView, assignedVar) + 0;
                } else {
                    handled = 0;
                }
            } catch (Exception ex) {
                handled = 0;
            }
            try {
                CalculatorFragment fragment = (CalculatorFragment) this;
                if (options.get("STAT Editor") != null) {
                    MathEditorView statEditor = (MathEditorView) options.get("STAT Editor");
                    // Without a result, the value comes from the "Result" option.
                    if (result == null) {
                        current = (CObject.ErrorValue) options.get("Result");
                    }
                    if (current.getValue() != null && current.getValue().isReal()) {
                        // Taken before applyCalculationResult moves the selection, so the
                        // regression step below knows which cell was just filled. With nothing
                        // selected, the first cell is assumed.
                        MathGridView.GridPosition cell = statEditor.gridView.getSelectedPosition();
                        if (cell == null) {
                            cell = new MathGridView.GridPosition(0, 0, 0);
                        }
                        statEditor.applyCalculationResult(current, true);
                        Object mode = options.get("Mode");
                        statEditor.gridView.getSelectedPosition();
                        // Statistics mode pads Freq with 1 until it is as long as Val, so each new
                        // value counts once. Example: three values and one frequency gain two
                        // frequencies of 1.
                        if (mode == CalculationCoreBase.CalcMode.Mode_Statistics) {
                            CObject.VariableObject valueVar = (CObject.VariableObject) ((ArrayList) statEditor.gridView.getDisplayObject()).get(0);
                            CObject.VariableObject freqVar = (CObject.VariableObject) ((ArrayList) statEditor.gridView.getDisplayObject()).get(1);
                            MCObject.MCList values = (MCObject.MCList) valueVar.getValue();
                            MCObject.MCList frequencies = (MCObject.MCList) freqVar.getValue();
                            while (frequencies.getItems().size() < values.getItems().size()) {
                                frequencies.getItems().add(MCObject.fromReal(1.0));
                            }
                            MutableInt error = new MutableInt(0);
                            fragment.runCalculation(new MathExpression("Infinity 1V Stats L\u2081,L\u2082"), error, false);
                        } else if (mode == CalculationCoreBase.CalcMode.Mode_Regression) {
                            CObject.VariableObject xVar = (CObject.VariableObject) ((ArrayList) statEditor.gridView.getDisplayObject()).get(0);
                            CObject.VariableObject yVar = (CObject.VariableObject) ((ArrayList) statEditor.gridView.getDisplayObject()).get(1);
                            CObject.VariableObject freqVar = (CObject.VariableObject) ((ArrayList) statEditor.gridView.getDisplayObject()).get(2);
                            MCObject.MCList xValues = (MCObject.MCList) xVar.getValue();
                            MCObject.MCList yValues = (MCObject.MCList) yVar.getValue();
                            MCObject.MCList frequencies = (MCObject.MCList) freqVar.getValue();
                            // Regression mode pads Freq to the length of X and of Y, whichever is
                            // longer.
                            while (frequencies.getItems().size() < xValues.getItems().size()) {
                                frequencies.getItems().add(MCObject.fromReal(1.0));
                            }
                            while (frequencies.getItems().size() < yValues.getItems().size()) {
                                frequencies.getItems().add(MCObject.fromReal(1.0));
                            }
                            if (cell != null) {
                                // Move from the X column to Y, and from Y to the next row
                                if (cell.getColumn() == 0) {
                                    statEditor.moveToCell(new MathGridView.GridPosition(cell.section, cell.getRow(), cell.getColumn() + 1));
                                } else if (cell.getColumn() == 1) {
                                    statEditor.moveToCell(new MathGridView.GridPosition(cell.section, cell.getRow() + 1, 0));
                                }
                            }
                            // Recomputed after each entry so the regression variables follow the
                            // lists.
                            recalcRegression();
                        }
                    } else {
                        fragment.showMessageSafely("ERROR", CalculationCoreBase.errorMessage(CUtility.ErrorCondition.TI_ERROR_NONREAL_ANS));
                    }
                    // Counted even when a non-real value only produced an error.
                    handled++;
                }
            } catch (Exception ex) {}
            try {
                CalculatorFragment fragment = (CalculatorFragment) this;
                // The conversion page uses the result, or the "Result" option when no result was
                // passed. Non-real values show the error instead.
                if (options.get("Num Box") != null) {
                    if (current == null) {
                        current = (CObject.ErrorValue) options.get("Result");
                    }
                    if (current != null && current.getValue() != null && current.getValue().isReal()) {
                        showResultInHistory(current.getValue().Number.getReal());
                    } else {
                        fragment.showMessageSafely("ERROR", CalculationCoreBase.errorMessage(CUtility.ErrorCondition.TI_ERROR_NONREAL_ANS));
                    }
                }
            } catch (Exception ex) {}
            return handled;
        }
        return 0;
    }

    /**
     * Solve the equation entered in the matrix and fill the result tables.
     */
    public boolean solveEquation(MCObject.MCMatrix matrix, CalculationCoreBase.CalcMode calcMode) {
        CalculatorFragment fragment = (CalculatorFragment) this;

        ArrayList<MCObject> data = new ArrayList<>();
        ArrayList<String> expressions = new ArrayList<>();
        ArrayList<String> equationTexts = new ArrayList<>();
        ArrayList<String> stepTexts = new ArrayList<>();
        ArrayList<String> resultLabels = new ArrayList<>();
        ArrayList<String> resultTexts = new ArrayList<>();
        String reason = "";
        EquationSolver.SolverState solverState;
        boolean isCubeSolver;
        // Each mode reads the real parts of the grid cells, one row per equation, so any imaginary
        // part entered is dropped. Two unknowns use a 2 by 3 grid of A, B and C for Ax + By = C.
        if (calcMode == CalculationCoreBase.CalcMode.Mode_UnkEQN2) {
            expressions.add("\u200ax\u200a");
            expressions.add("\u200ay\u200a");

            double[] xCoeffs = new double[3];
            double[] yCoeffs = new double[3];

            for (int i = 0; i < 3; i++) {
                xCoeffs[i] = matrix.rawElementAt(matrix.getElements(), 0, i).getComplex().getReal();
                yCoeffs[i] = matrix.rawElementAt(matrix.getElements(), 1, i).getComplex().getReal();
            }

            solverState = EquationSolver.solveLinearPair(xCoeffs, yCoeffs);
            // A positive result code means a unique solution. Otherwise the reason says there is
            // no solution or infinitely many.
            if (null != solverState && solverState.result > 0) {
                resultLabels.add("X = ");
                resultLabels.add("Y = ");

                resultTexts.add(calcCore.appendComplex("", new Complex(solverState.solutionX, 0.0), equationFormat));
                resultTexts.add(calcCore.appendComplex("", new Complex(solverState.solutionY, 0.0), equationFormat));
                reason = "";
            }
            else {
                reason = "The System of Linear Equations has NO Solution OR Infinitely Many Solutions";
            }
            isCubeSolver = false;
        }
        else if (calcMode == CalculationCoreBase.CalcMode.Mode_UnkEQN3) {
            expressions.add("\u200ax\u200a");
            expressions.add("\u200ay\u200a");
            expressions.add("\u200az\u200a");

            double[] xCoeffs = new double[4];
            double[] yCoeffs = new double[4];
            double[] zCoeffs = new double[4];

            for (int i = 0; i < 4; i++) {
                xCoeffs[i] = matrix.rawElementAt(matrix.getElements(), 0, i).getComplex().getReal();
                yCoeffs[i] = matrix.rawElementAt(matrix.getElements(), 1, i).getComplex().getReal();
                zCoeffs[i] = matrix.rawElementAt(matrix.getElements(), 2, i).getComplex().getReal();
            }

            solverState = EquationSolver.solveLinearTriple(xCoeffs, yCoeffs, zCoeffs);
            if (null != solverState && solverState.result > 0) {
                resultLabels.add("X = ");
                resultLabels.add("Y = ");
                resultLabels.add("Z = ");

                resultTexts.add(calcCore.appendComplex("", new Complex(solverState.solutionX, 0.0), equationFormat));
                resultTexts.add(calcCore.appendComplex("", new Complex(solverState.solutionY, 0.0), equationFormat));
                resultTexts.add(calcCore.appendComplex("", new Complex(solverState.solutionZ, 0.0), equationFormat));
                reason = "";
            }
            else {
                reason = "The System of Linear Equations has NO Solution OR Infinitely Many Solutions";
            }
            isCubeSolver = false;
        }
        else if (calcMode == CalculationCoreBase.CalcMode.Mode_DegEQN2) {
            expressions.add("\u200ax\u200a\u00b2\u200a");
            expressions.add("\u200ax\u200a");
            expressions.add("");

            // Quadratic mode reads A, B and C from the single row, and both roots may be complex.
            solverState = EquationSolver.solveQuadraticPolynomial(matrix.rawElementAt(matrix.getElements(), 0, 0).getComplex().getReal(),
                    matrix.rawElementAt(matrix.getElements(), 0, 1).getComplex().getReal(),
                    matrix.rawElementAt(matrix.getElements(), 0, 2).getComplex().getReal());
            if (solverState != null && solverState.result > 0) {
                resultLabels.add("X\u2081 = ");
                resultLabels.add("X\u2082 = ");

                // The roots keep their imaginary parts, so a negative discriminant shows a
                // conjugate pair.
                resultTexts.add(calcCore.appendComplex("", new Complex(solverState.root1Real, solverState.root1Imag), equationFormat));
                resultTexts.add(calcCore.appendComplex("", new Complex(solverState.root2Real, solverState.root2Imag), equationFormat));
            }
            else {
                reason = "Please check the A B C of Your Equation !";
            }

            isCubeSolver = true;
        }
        else if (calcMode == CalculationCoreBase.CalcMode.Mode_DegEQN3) {
            expressions.add("\u200ax\u200a\u00b3\u200a");
            expressions.add("\u200ax\u200a\u00b2\u200a");
            expressions.add("\u200ax\u200a");
            expressions.add("");

            // Cubic mode reads A to D from the single row.
            solverState = EquationSolver.solveCubicPolynomial(matrix.rawElementAt(matrix.getElements(), 0, 0).getComplex().getReal(),
                    matrix.rawElementAt(matrix.getElements(), 0, 1).getComplex().getReal(),
                    matrix.rawElementAt(matrix.getElements(), 0, 2).getComplex().getReal(),
                    matrix.rawElementAt(matrix.getElements(), 0, 3).getComplex().getReal());
            if (solverState != null && solverState.result > 0) {
                resultLabels.add("X\u2081 = ");
                resultLabels.add("X\u2082 = ");
                resultLabels.add("X\u2083 = ");

                // The first root is shown without an imaginary part; the other two keep theirs.
                resultTexts.add(calcCore.appendComplex("", new Complex(solverState.root1Real, 0.0), equationFormat));
                resultTexts.add(calcCore.appendComplex("", new Complex(solverState.root2Real, solverState.root2Imag), equationFormat));
                resultTexts.add(calcCore.appendComplex("", new Complex(solverState.root3Real, solverState.root3Imag), equationFormat));
            }
            else {
                reason = "Please check the A B C D of Your Equation !";
            }

            isCubeSolver = true;
        }
        else {
            // Other modes have no solver and end below with an empty reason.
            solverState = null;
            isCubeSolver = false;
        }

        if (solverState != null && solverState.result > 0) {
            // Assemble the steps
            if (calcMode == CalculationCoreBase.CalcMode.Mode_UnkEQN2 ||
                calcMode == CalculationCoreBase.CalcMode.Mode_UnkEQN3) {
                // Linear modes list the determinants D, Dx, Dy and, for three unknowns, Dz, as
                // used in Cramer's rule.
                stepTexts.add(calcCore.appendComplex("D   = ", new Complex(solverState.det, 0.0), equationFormat));
                stepTexts.add(calcCore.appendComplex("Dx = ", new Complex(solverState.detX, 0.0), equationFormat));
                stepTexts.add(calcCore.appendComplex("Dy = ", new Complex(solverState.detY, 0.0), equationFormat));
            }
            if (calcMode == CalculationCoreBase.CalcMode.Mode_UnkEQN3) {
                stepTexts.add(calcCore.appendComplex("Dz = ", new Complex(solverState.detZ, 0.0), equationFormat));
            }
            if (calcMode == CalculationCoreBase.CalcMode.Mode_DegEQN2 ||
                calcMode == CalculationCoreBase.CalcMode.Mode_DegEQN3) {
                // Polynomial modes list the discriminant.
                stepTexts.add(calcCore.appendComplex("Delta = ", new Complex(solverState.discriminant, 0.0), equationFormat));
            }
            // Show the equations
            for (int i = 0; i < matrix.getRows(); i++) {
                data.clear();

                for (int j = 0; j < matrix.getColumns(); j++) {
                    data.add(matrix.rawElementAt(matrix.getElements(), i, j));
                }
                // Each row of coefficients is formatted with the term texts above. For polynomials
                // the last term text is empty and stands for the constant. isCubeSolver marks the
                // polynomial layout.
                equationTexts.add(calcCore.formatPolynomial(data, expressions, equationFormat, isCubeSolver));
            }

            // Stored only on success, for saveSolutionToVariable.
            equationSolution = solverState;

            // Each of the three tables is cleared, colored, filled and refreshed in turn: the
            // equations, the steps, and the roots with their labels.
            equationResultView.tableEqn.clearAll();
            applyTableColors(equationResultView.tableEqn);
            int textColor = equationResultView.tableEqn.defaultTextColor;
            for (int i = 0; i < equationTexts.size(); i++) {
                MathExpression exp1 = new MathExpression(equationTexts.get(i));
                exp1.updateTokenLengths();
                MathTableView.MathCellRecord cellRecord = MathTableView.MathCellRecord.create(null, "", exp1, null,
                        GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint, null, false);
                equationResultView.tableEqn.addRecord(cellRecord, false);
                equationResultView.tableEqn.getLastRecord().HeaderColor = textColor;
                equationResultView.tableEqn.getLastRecord().TextColor = textColor;
            }
            equationResultView.tableEqn.refreshAdapter();

            equationResultView.tableInfo.clearAll();
            applyTableColors(equationResultView.tableInfo);
            int stepColor = equationResultView.tableInfo.defaultTextColor;
            for (int i = 0; i < stepTexts.size(); i++) {
                MathExpression exp1 = new MathExpression(stepTexts.get(i));
                exp1.updateTokenLengths();
                MathTableView.MathCellRecord cellRecord = MathTableView.MathCellRecord.create(null, "", exp1, null,
                        GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint, null, false);
                equationResultView.tableInfo.addRecord(cellRecord, false);
                equationResultView.tableInfo.getLastRecord().HeaderColor = stepColor;
                equationResultView.tableInfo.getLastRecord().TextColor = stepColor;
            }
            equationResultView.tableInfo.refreshAdapter();

            equationResultView.tableRoots.clearAll();
            applyTableColors(equationResultView.tableRoots);
            int resultColor = equationResultView.tableRoots.defaultTextColor;
            for (int i = 0; i < resultTexts.size(); i++) {
                MathExpression exp1 = new MathExpression(resultTexts.get(i));
                exp1.updateTokenLengths();
                MathTableView.MathCellRecord cellRecord = MathTableView.MathCellRecord.create(null, resultLabels.get(i), exp1,
                        null, GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint, null, false);
                equationResultView.tableRoots.addRecord(cellRecord, false);
                equationResultView.tableRoots.getLastRecord().HeaderColor = resultColor;
                equationResultView.tableRoots.getLastRecord().TextColor = resultColor;
            }
            equationResultView.tableRoots.refreshAdapter();

            // Adjust the layout
            ArrayList<Double> equationHeights = new ArrayList<>();
            ArrayList<Double> stepHeights = new ArrayList<>();
            ArrayList<Double> resultHeights = new ArrayList<>();
            // Guide positions stack downward: 40 dp above the equations, then 40 dp and the steps,
            // then 40 dp and the roots.
            float equationsEnd = ViewGeometry.dpToPx(40.0F);
            for (int i = 0; i < equationResultView.tableEqn.getRecordCount(); i++) {
                double rowHeight = equationResultView.tableEqn.measureRowHeight(i);
                equationHeights.add(rowHeight);
                equationsEnd = (float) (equationsEnd + rowHeight);
            }
            Guideline firstGuide = equationResultView.guideBotEqn;
            if (firstGuide != null) {
                // -1 turns off the percent position, so the begin offset set next takes effect.
                firstGuide.setGuidelinePercent(-1.0F);
                equationResultView.guideBotEqn.setGuidelineBegin((int) equationsEnd);
            }

            float stepsEnd = equationsEnd + ViewGeometry.dpToPx(40.0F);
            for (int i = 0; i < equationResultView.tableInfo.getRecordCount(); i++) {
                double rowHeight = equationResultView.tableInfo.measureRowHeight(i);
                stepHeights.add(rowHeight);
                stepsEnd = (float) (stepsEnd + rowHeight);
            }
            Guideline secondGuide = equationResultView.guideBotInfo;
            if (secondGuide != null) {
                secondGuide.setGuidelinePercent(-1.0F);
                equationResultView.guideBotInfo.setGuidelineBegin((int) stepsEnd);
            }

            float totalHeight = stepsEnd + ViewGeometry.dpToPx(40.0F);
            for (int i = 0; i < equationResultView.tableRoots.getRecordCount(); i++) {
                double rowHeight = equationResultView.tableRoots.measureRowHeight(i);
                resultHeights.add(rowHeight);
                totalHeight = (float) (totalHeight + rowHeight);
            }

            try {
                // Trim rows so everything fits on the screen
                for (int count = 0; count < 2; count++) {
                    // When the total exceeds the view height less 95 dp, up to two step rows are
                    // dropped from the end by moving the steps guide up. Example: with 1000 px of
                    // room, a total of 1100 and step rows of 60 px, one pass gives 1040 and the
                    // second 980, which fits.
                    if (totalHeight > calculatorView.getHeight() - ViewGeometry.dpToPx(95.0F)) {
                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) equationResultView.guideBotInfo.getLayoutParams();
                        lp.guideBegin = (int) (lp.guideBegin - stepHeights.get(stepHeights.size() - 1));
                        equationResultView.guideBotInfo.setLayoutParams(lp);
                        totalHeight = (float) (totalHeight - stepHeights.get(stepHeights.size() - 1));
                        stepHeights.remove(stepHeights.size() - 1);
                    }
                }

                // If it is still too tall, the last equation row goes too, and both guides move up
                // by its height.
                if (totalHeight > calculatorView.getHeight() - ViewGeometry.dpToPx(95.0F)) {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) equationResultView.guideBotEqn.getLayoutParams();
                    lp.guideBegin = (int) (lp.guideBegin - equationHeights.get(equationHeights.size() - 1));
                    equationResultView.guideBotEqn.setLayoutParams(lp);

                    ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) equationResultView.guideBotInfo.getLayoutParams();
                    lp2.guideBegin = (int) (lp2.guideBegin - equationHeights.get(equationHeights.size() - 1));
                    equationResultView.guideBotInfo.setLayoutParams(lp2);

                    totalHeight = (float) (totalHeight - equationHeights.get(equationHeights.size() - 1));
                    equationHeights.remove(equationHeights.size() - 1);
                }

                // If it is still too tall, both guides move up a further 5 dp.
                if (totalHeight > calculatorView.getHeight() - ViewGeometry.dpToPx(95.0F)) {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) equationResultView.guideBotEqn.getLayoutParams();
                    lp.guideBegin = (int) (lp.guideBegin - ViewGeometry.dpToPx(5.0F));
                    equationResultView.guideBotEqn.setLayoutParams(lp);

                    ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) equationResultView.guideBotInfo.getLayoutParams();
                    lp2.guideBegin = (int) (lp2.guideBegin - ViewGeometry.dpToPx(5.0F));
                    equationResultView.guideBotInfo.setLayoutParams(lp2);
                }
            }
            catch (Exception ex) {
            }
            return true;
        }
        // A failed solve shows the reason; for an unknown mode the reason is empty.
        fragment.showMessageSafely("Math Error", reason);
        return false;
    }

    @Override
    public void initHandlers() {
        super.initHandlers();
        // Only CoreInfinity adds these handlers to the base set. Each label must equal the key
        // text exactly, and several labels share one method that branches on the label.
        if (VersionControl.currentCoreType != VersionControl.CoreType.CoreInfinity) {
            return;
        }
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                movePlaceholder(sender, event, key);
            }
        }, "# \u25b8 \u25a1");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                movePlaceholder(sender, event, key);
            }
        }, "\u25a1 \u25c2 #");
        // The HIS key toggles the keyboard slide to show more history.
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                animateKeyboardPanel(sender, event, key);
            }
        }, "HIS");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                insertFunction(sender, event, key);
            }
        }, "F1");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                insertFunction(sender, event, key);
            }
        }, "F2");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                insertFunction(sender, event, key);
            }
        }, "F3");
        // GRP and Graph open the graph dialog, FX and F(X) open the function dialog, and lo and
        // Oxy open the graph directly.
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                showGraphDialog(sender, event, key);
            }
        }, "GRP");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                showFxAssignDialog(sender, event, key);
            }
        }, "FX");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                showGraph(sender, event, key);
            }
        }, "lo");
        // The storage keys all go to storeToVariable, which resolves the label through keyVarMap.
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                storeToVariable(sender, event, key);
            }
        }, "\u25b8M");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                storeToVariable(sender, event, key);
            }
        }, "X\u25c2");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                storeToVariable(sender, event, key);
            }
        }, "Y\u25c2");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                storeToVariable(sender, event, key);
            }
        }, "Z\u25c2");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                storeToVariable(sender, event, key);
            }
        }, "M\u25c2");
        // Both format labels cycle the last result's format. The second is the label
        // updateKeyboardLabels puts on key 38 in complex mode.
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                cycleResultFormat(sender, event, key);
            }
        }, "#\u21cb\u00bd");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                cycleResultFormat(sender, event, key);
            }
        }, "\ud835\udc8a\u21cb\u2220");
        // Converts the last real result, or enters the input first.
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                insertAnswer(sender, event, key);
            }
        }, "\u238b");
        // The angle key shows the unit it switches to, so all three labels lead to the same
        // toggle.
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                toggleAngleUnit(sender, event, key);
            }
        }, "DEG");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                toggleAngleUnit(sender, event, key);
            }
        }, "GRA");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                toggleAngleUnit(sender, event, key);
            }
        }, "RAD");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                showFxAssignDialog(sender, event, key);
            }
        }, "F(X)");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                showGraph(sender, event, key);
            }
        }, "Oxy");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                showGraphDialog(sender, event, key);
            }
        }, "Graph");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                insertGcdLcm(sender, event, key);
            }
        }, "GCD");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                insertGcdLcm(sender, event, key);
            }
        }, "LCM");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                storeToVariable(sender, event, key);
            }
        }, "M+");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                storeToVariable(sender, event, key);
            }
        }, "M\u2013");
        // Save To and Clear Var only set pendingAssignMode, and afterKey keeps it for the next
        // key.
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                selectSaveTo(sender, event, key);
            }
        }, "Save To");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                selectClearVar(sender, event, key);
            }
        }, "Clear Var");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                insertDms(sender, event, key);
            }
        }, "DMS");
        // The memory keys MA to ME and M1 to M5 go to storeStatVar, which inserts, stores or
        // clears according to pendingAssignMode.
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                storeStatVar(sender, event, key);
            }
        }, "MA");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                storeStatVar(sender, event, key);
            }
        }, "MB");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                storeStatVar(sender, event, key);
            }
        }, "MC");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                storeStatVar(sender, event, key);
            }
        }, "MD");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                storeStatVar(sender, event, key);
            }
        }, "ME");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                storeStatVar(sender, event, key);
            }
        }, "M1");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                storeStatVar(sender, event, key);
            }
        }, "M2");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                storeStatVar(sender, event, key);
            }
        }, "M3");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                storeStatVar(sender, event, key);
            }
        }, "M4");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                storeStatVar(sender, event, key);
            }
        }, "M5");
        // Menu keys: the main menu, the converter or promo page, the mode menu, and the page
        // toggle.
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                showMainMenu(sender, event, key);
            }
        }, "Main Menu 1");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                showConverterMenu(sender, event, key);
            }
        }, "Menu 2");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                showConverterMenu(sender, event, key);
            }
        }, "ConverterMenu");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                handleStatMenu(sender, event, key);
            }
        }, "Menu 3");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                handleStatMenu(sender, event, key);
            }
        }, "ConstantMenu");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                togglePager(sender, event, key);
            }
        }, "Menu 4");
        // Navigation keys go to the overrides here, which add the statistics and history
        // behaviour.
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                deleteKey(sender, event, key);
            }
        }, "Del");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                moveLeft(sender, event, key);
            }
        }, "Left");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                moveRight(sender, event, key);
            }
        }, "Right");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                moveUp(sender, event, key);
            }
        }, "Up");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                moveDown(sender, event, key);
            }
        }, "Down");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                enterKey(sender, event, key);
            }
        }, "Equal");
        // Xi+ enters the input into the statistics editor; updateKeyboardLabels puts this label on
        // key 34 in the statistics modes.
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                storeStatEntry(sender, event, key);
            }
        }, "Xi+");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                showMainMenu(sender, event, key);
            }
        }, "MainMenu");
        // 2s toggles the display position of the last result.
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                toggleResultEntry(sender, event, key);
            }
        }, "2s");
        registerHandler(new CalculatorBaseFragment.KeyActionHandler() {
            @Override
            public void onKey(Object sender, Object event, String key) {
                showRateReview(sender, event, key);
            }
        }, "\u2605");
    }

    void dismissMenuFragment() {
        // Removes the menu with TRANSIT_FRAGMENT_CLOSE; showMainMenu adds it again on the next
        // show.
        FragmentTransaction transaction = ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();
        transaction.setTransition(8194);
        transaction.remove(menuFragment);
        transaction.commit();
    }

    /**
     * Restore the saved state of key 10 on the main keyboard page.
     */
    public void refreshKey10() {
        // There is nothing to restore until updateKeyboardLabels has taken its snapshot.
        HashMap<Integer, KeyState> states = this.keyStates;
        if (null == states) return;
        KeyState ks = states.get(R.id.key10);
        if (null == ks) return;

        // Applies to key 10 on page 1, the key that scrollKeyboardTo relabels.
        ks.applyTo(slideKeyboard.findPageView(1, R.id.key10));
    }

    /**
     * Restore the stored key states onto a keyboard page.
     */
    void applyKeyStates(Fragment keyFrag, HashMap<Integer, KeyState> states) {
        // Keys missing from the page are skipped, as are keys recorded as null because they were
        // missing when saved.
        for (Integer keyId : states.keySet()) {
            KeyState keyState = states.get(keyId);
            View key = keyFrag.getView().findViewById(keyId);
            if (key != null && keyState != null) {
                keyState.applyTo(key);
            }
        }
    }

    @Override
    public void onNewKey(int rows, int columns) {
        // The matrix pad asked for a new matrix. Without its container nothing is inserted.
        // Otherwise the pad is hidden and a rows by columns matrix goes into the input with the
        // current insert mode.
        ViewGroup group = calculatorView.matrixPadContainer;
        if (group == null) {
            return;
        }
        group.setVisibility(View.GONE);
        mathInput.insertMatrix(rows, columns, insertMode);
    }

    @Override
    public void initMathAliases() {
        super.initMathAliases();

        // Only the Infinity core adds these, on top of the base aliases. Keep the table in step
        // with initAliases.
        if (VersionControl.currentCoreType != VersionControl.CoreType.CoreInfinity) {
            return;
        }
        // Each call pairs the text a key inserts with the key label. Here the cube root and power
        // keys insert templates with empty parentheses.
        registerAlias("\u00b3\u221a()", "\u00b3\u221a");
        registerAlias("\u00b3\u200a", "X\u00b3");
        registerAlias("\u00d7", "\u00d7");
        registerAlias("\u00f7", "\u00f7");
        registerAlias("\u200ax\u200a", "X");
        registerAlias("\u200ay\u200a", "Y");
        registerAlias("\u200az\u200a", "Z");
        registerAlias("\u200aM\u200a", "M");
        registerAlias("\u02c6()", "X\u207f");
        registerAlias("\u00b0", "\u00b0\u2033'");
        registerAlias(" = ", "[=]");
        registerAlias("\u02e3\u221ay(,)", "\u207f\u221a");
        registerAlias("sinh(", "Sinh");
        registerAlias("cosh(", "Cosh");
        registerAlias("tanh(", "Tanh");
        registerAlias("sinh\u207b\u00b9(", "Sinh\u207b\u00b9");
        registerAlias("cosh\u207b\u00b9(", "Cosh\u207b\u00b9");
        registerAlias("tanh\u207b\u00b9(", "Tanh\u207b\u00b9");
        registerAlias(" MOD ", "MOD");
        registerAlias("!", "X!");
        registerAlias("fnIntX(,,)", "\u222bdx");
        registerAlias("nDeriv(,,)", "\u03b4/dx");
        registerAlias("logab(,)", "Log\u2090b");
        registerAlias("\u03a3(,,,)", "\u2211x");
        registerAlias("\u220f(,,,)", "\u220fx");
        registerAlias("NPr(", "NPr");
        registerAlias("\u00b0", " D ");
        registerAlias("\u02b3", " R ");
        registerAlias("\u2190", "RevSTO");
        registerAlias(";", "; ;");
        registerAlias("i", "\ud835\udc8a");
        registerAlias("\u2220", "r\u2220\u03b8");
        registerAlias("Arg(", "Arg");
        registerAlias("Conj(", "Conj");
        registerAlias(" ANDB ", "AND");
        registerAlias(" ORB ", "OR");
        registerAlias(" XORB ", "XOR");
        registerAlias("NOTB(", "NOT");
        registerAlias(" << ", "<<");
        registerAlias(" >> ", ">>");
        registerAlias("Bb", "BASE02");
        registerAlias("B\u2083", "BASE03");
        registerAlias("B\u2084", "BASE04");
        registerAlias("B\u2085", "BASE05");
        registerAlias("B\u2086", "BASE06");
        registerAlias("B\u2087", "BASE07");
        registerAlias("Bo", "BASE08");
        registerAlias("B\u2089", "BASE09");
        registerAlias("Bd", "BASE10");
        registerAlias("B\u2081\u2081", "BASE11");
        registerAlias("B\u2081\u2082", "BASE12");
        registerAlias("B\u2081\u2083", "BASE13");
        registerAlias("B\u2081\u2084", "BASE14");
        registerAlias("B\u2081\u2085", "BASE15");
        registerAlias("Bh", "BASE16");
        registerAlias("RRef(", "RRef");
        registerAlias("CRR(", "Cramer");
        registerAlias("\u2715", "Cross");
        registerAlias("\u2022", "Dot");
        registerAlias("Det(", "Det");
        registerAlias("\u207b\u00b9", " [   ]\u207b\u00b9");
        registerAlias("\u1d40", " [   ]\u1d40");
        registerAlias("\u2006a\u2006", "\u2006A\u2006");
        registerAlias("\u2006b\u2006", "\u2006B\u2006");
        registerAlias("\u2006c\u2006", "\u2006C\u2006");
        registerAlias("\u2006d\u2006", "\u2006D\u2006");
        registerAlias("\u2006e\u2006", "\u2006E\u2006");
        registerAlias("Percentile(", "Percentile");
        registerAlias("PDF(,\u2006x\u0305\u2006,\u2006\u03c3x\u2006)", "PDF");
        registerAlias("CDF(1E-99,,\u2006x\u0305\u2006,\u2006\u03c3x\u2006)", "CDF");
        registerAlias("PDF(,,)", "iPDF");
        registerAlias("CDF(,,,)", "iCDF");

        // Extra entries keyed by the same template texts as the PDF and CDF aliases, and by the
        // F₂(,) and F₃(,,) templates that insertFunction builds from stored parameter lists.
        extraAliases.put("PDF(,\u2006x\u0305\u2006,\u2006\u03c3x\u2006)", "");
        extraAliases.put("CDF(1E-99,,\u2006x\u0305\u2006,\u2006\u03c3x\u2006)", 10);
        extraAliases.put("PDF(,,)", "");
        extraAliases.put("CDF(,,,)", "");
        extraAliases.put("F\u2082(,)", 3);
        extraAliases.put("F\u2083(,,)", 3);
    }

    /**
     * Save one solution of the last solved equation into X, Y or Z.
     */
    public void saveSolutionToVariable(int index) {
        // Nothing has been solved yet.
        if (equationSolution == null) {
            return;
        }
        CalculationCoreBase.CalcMode mode = calcCore.calcMode;
        Complex value = null;
        String varName = "\u200ax\u200a";
        // Linear modes map index 0 to x and index 1 to y; three unknowns add index 2 for z.
        if (mode == CalculationCoreBase.CalcMode.Mode_UnkEQN2 || mode == CalculationCoreBase.CalcMode.Mode_UnkEQN3) {
            if (index == 0) {
                value = new Complex(equationSolution.solutionX, 0.0);
            } else if (index == 1) {
                value = new Complex(equationSolution.solutionY, 0.0);
                varName = "\u200ay\u200a";
            }
        }
        if (mode == CalculationCoreBase.CalcMode.Mode_UnkEQN3 && index == 2) {
            value = new Complex(equationSolution.solutionZ, 0.0);
            varName = "\u200az\u200a";
        }
        // The polynomial modes save every root into x. Index 0 stores root1 as displayed, with
        // its imaginary part for a quadratic and as real for a cubic; indexes 1 and 2 keep the
        // imaginary parts from root5 and root6.
        if (mode == CalculationCoreBase.CalcMode.Mode_DegEQN2 || mode == CalculationCoreBase.CalcMode.Mode_DegEQN3) {
            if (index == 0) {
                value = new Complex(equationSolution.root1Real,
                        mode == CalculationCoreBase.CalcMode.Mode_DegEQN2 ? equationSolution.root1Imag : 0.0);
            } else if (index == 1) {
                value = new Complex(equationSolution.root2Real, equationSolution.root2Imag);
            }
        }
        if (mode == CalculationCoreBase.CalcMode.Mode_DegEQN3 && index == 2) {
            value = new Complex(equationSolution.root3Real, equationSolution.root3Imag);
        }
        // An index for which the mode has no solution stores nothing.
        if (value == null) {
            return;
        }
        // The padded variable name is uppercased for the message, so x is shown as X.
        String message = localize("The Value ") + calcCore.appendComplex("", value, equationFormat)
                + localize(" was saved to Variable ") + varName.toUpperCase();
        try {
            // The toast appears only after the value is stored. A missing variable or any other
            // failure ends the method silently.
            calcCore.findVariable(varName).setValue(MCObject.ofComplex(value));
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {}
    }

    @Override
    void bindCalculatorView(View view) {
        super.bindCalculatorView(view);
        // Skin 0 on CoreInfinity gets its own expression symbol colors.
        if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity && skin == 0) {
            MathExpression.fillSymbolColors(Color.parseColor("#e69e48"), Color.parseColor("#bf6464"),
                    Color.parseColor("#536b7d"), Color.parseColor("#81a13b"), Color.parseColor("#bf6464"));
        }
        // Taken after super.bindCalculatorView so it holds the bound value; switchCalcMode
        // restores it.
        defaultScaleFactor = scaleFactor;
        mainDisplay.historyView.fitContent = true;
        styleEditor(calculatorView.statEditor);
        // Free CoreInfinity only. The load is posted 350 ms after binding, and its listener runs
        // whenever the response arrives.
        if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity && VersionControl.freeVersion) {
            // Fetch the current sale from the news service
            ConfigLoader loader = new ConfigLoader(getActivity(), VersionControl.newsUrl);
            loader.addListener(new ConfigLoader.ConfigListener() {
                @Override
                public void onLoaded(HashMap<String, String> map) {
                    try {
                        // Only a positive D% counts as a sale. The percent and days are stored and
                        // refreshState shows them. A missing or non-numeric value is ignored and
                        // leaves an earlier sale in place.
                        if (map.get("D%") != null && Integer.parseInt(map.get("D%")) > 0) {
                            salePercent = Integer.parseInt(map.get("D%"));
                            saleDays = Integer.parseInt(map.get("DD"));
                            refreshState();
                        }
                    } catch (Exception ex) {}
                }

                @Override
                public void onError(String message, Exception ex) {}
            });
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loader.load();
                }
            }, 350L);
        }
    }

    /**
     * Assign (mode 1) or clear (mode 2) a variable.
     */
    public void storeValue(String varName, int mode) {
        // Mode 1 with input runs the input as an entry, so handleEnterResult assigns its result
        // through "AssignedVar". With no input, the newest history result is assigned and the
        // table is refreshed to show the new header.
        if (mode == 1) {
            if (mathInput.getInputText() != null && mathInput.getInputText().length() > 0) {
                HashMap dic = new HashMap<>();
                dic.put("AssignedVar", varName);
                handleEnter(this, null, "Enter", dic);
            } else {
                assignResultToVariable(null, mainDisplay.historyView, varName);
                mainDisplay.historyView.refreshAdapter();
            }
        } else if (mode == 2) {
            // Mode 2 sets the variable to zero; unknown names and other modes do nothing.
            CObject.VariableObject variable = calcCore.findVariable(varName);
            if (variable == null) {
                return;
            }
            variable.setValue(MCObject.fromReal(0.0));
        }
    }

    @Override
    protected void initDefaults() {
        super.initDefaults();

        if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity) {
            // Only CoreInfinity changes the palette.
            flatStyle = true;

            // The charcoal components times 255 round to 83, 107 and 125, the integer values set
            // next.
            ColorPalette.charcoal = ColorPalette.rgbaColor(0.3254901960784314, 0.4196078431372549,
                    0.49019607843137253, 1.0);
            ColorPalette.lightGray = CalculatorBaseFragment.grayColor(0.4117647058823529, 0.25);
            ColorPalette.baseRed = 83;
            ColorPalette.altGreen = 107;
            ColorPalette.altBlue = 125;
            ColorPalette.nearWhite = ColorPalette.rgbaColor(0.4235294117647059, 0.7686274509803922,
                    0.9882352941176471, 1.0);
            ColorPalette.scrim = CalculatorBaseFragment.grayColor(1.0, 0.25);
            // The nearWhite components times 255 round to 108, 196 and 252. altGreen and altBlue
            // were also set above; these later values are the ones kept.
            ColorPalette.altRed = 108;
            ColorPalette.altGreen = 196;
            ColorPalette.altBlue = 252;
        }
    }

    /**
     * Attach listeners to a menu fragment instance.
     */
    protected void setupMenuListener(MenuFragment mf) {
        mf.setListener(new MenuFragment.MenuListener() {
            @Override
            public void onBack() {
                dismissMenuFragment();
            }

            @Override
            public void onMenuItemSelected(MenuFragment.MenuItem item) {
                // The menu is removed before any item runs.
                dismissMenuFragment();
                boolean switched = true;

                // Item names are compared ignoring case. Settings and Tutorial open pages without
                // changing the mode.
                if (item.toString().equalsIgnoreCase("Settings")) {
                    showMode(null, null, "Settings");
                    switched = false;
                }
                else if (item.toString().equalsIgnoreCase("Tutorial")) {
                    CalculatorFragment calcFragment = (CalculatorFragment) InfinityCalculatorFragment.this;

                    // The tutorial document is built once and opened with leaves opened directly
                    // and the insert control hidden.
                    if (tutorialDoc == null) {
                        tutorialDoc = (DefaultPageAdapter) calcFragment.createDocumentList(DOCUMENT_ROOT_KEY,
                                R.raw.um_inf_tut, "um_inf_tut_hist");
                    }
                    NodeListView docWrapper = tutorialDoc;
                    docWrapper.directLeafOpen = true;
                    docWrapper.hideInsert = true;
                    calcFragment.presentDocumentList(docWrapper);

                    switched = false;
                }
                // Mode switches
                else if (item.toString().equalsIgnoreCase("Calculator")) {
                    // Each mode item sets calcCore.calcMode, and the switch below rebuilds the
                    // display and keys for it.
                    calcCore.calcMode = CalculationCoreBase.CalcMode.Mode_Calculator;
                }
                else if (item.toString().equalsIgnoreCase("SingleVar")) {
                    calcCore.calcMode = CalculationCoreBase.CalcMode.Mode_Statistics;
                }
                else if (item.toString().equalsIgnoreCase("Regression")) {
                    calcCore.calcMode = CalculationCoreBase.CalcMode.Mode_Regression;
                }
                else if (item.toString().equalsIgnoreCase("BaseMode")) {
                    calcCore.calcMode = CalculationCoreBase.CalcMode.Mode_Base;
                }
                else if (item.toString().equalsIgnoreCase("Complex")) {
                    calcCore.calcMode = CalculationCoreBase.CalcMode.Mode_Complex;
                }
                else if (item.toString().equalsIgnoreCase("Algebra")) {
                    calcCore.calcMode = CalculationCoreBase.CalcMode.Mode_Algebra;
                }
                else if (item.toString().equalsIgnoreCase("MatVec")) {
                    calcCore.calcMode = CalculationCoreBase.CalcMode.Mode_MatVec;
                }
                else if (item.toString().equalsIgnoreCase("EQNxyz")) {
                    calcCore.calcMode = CalculationCoreBase.CalcMode.Mode_UnkEQN3;
                }
                else if (item.toString().equalsIgnoreCase("EQNxy")) {
                    calcCore.calcMode = CalculationCoreBase.CalcMode.Mode_UnkEQN2;
                }
                else if (item.toString().equalsIgnoreCase("EQNx2")) {
                    calcCore.calcMode = CalculationCoreBase.CalcMode.Mode_DegEQN2;
                }
                else if (item.toString().equalsIgnoreCase("EQNx3")) {
                    calcCore.calcMode = CalculationCoreBase.CalcMode.Mode_DegEQN3;
                }
                else {
                    // Any other item leaves the mode alone; Infinity also calls the host
                    // callbacks.
                    if (item.toString().equalsIgnoreCase("Infinity")) {
                        CalculatorBaseFragment.CalculatorCallbacks callbacks = menuCallbacks;
                        if (callbacks != null) {
                            callbacks.getSkinCode(null);
                        }
                    }
                    switched = false;
                }

                if (switched) {
                    switchCalcMode(calcCore.calcMode);
                    updateKeyboardLabels(calcCore.calcMode);
                }
            }
        });
    }

    /**
     * Rebuild the display for the given calculation mode; retried until the view is laid out.
     */
    public void switchCalcMode(CalculationCoreBase.CalcMode mode) {
        // Works only on a laid-out view. Otherwise it retries every 50 ms, with no limit, until
        // the view has a size.
        if (getView() != null && getView().getHeight() != 0 && getView().getWidth() != 0) {
            CalculatorFragment fragment = (CalculatorFragment) this;
            // Resets shared state left by the previous mode: no default number base, matrix pad
            // hidden, real numbers, default scale, keyboard at rest, display height 0, and the
            // input taking nearly all of the display.
            CalculationCoreBase.ParseOptions.defaultDesc = null;
            ViewGroup group = calculatorView.matrixPadContainer;
            if (group != null) {
                group.setVisibility(View.GONE);
            }
            calcCore.coreNum = CalculationCoreBase.CoreNum.CoreNumREAL;
            scaleFactor = this.defaultScaleFactor;
            CalculatorView view = calculatorView;
            view.baseRatio = 0.0;
            view.keyboardRatio = 0.0;
            view.applyRatios();
            slideKeyboard.animate().setDuration(1L).translationY(0.0F);
            MainDisplay display = mainDisplay;
            display.initialValue = 0.0F;
            display.setInputHeightPercent(0.999999F);
            mainDisplay.clearDisplay();
            // Forces cycleResultFormat to rebuild its format list for the new mode.
            conversionDescs = null;
            String modeText;
            // Complex and matrix modes use imaginary numbers. Later branches overwrite modeText,
            // so the last matching branch names the mode.
            if (mode == CalculationCoreBase.CalcMode.Mode_Complex) {
                calcCore.coreNum = CalculationCoreBase.CoreNum.CoreNumIMAG;
                modeText = "CMX";
            } else {
                modeText = "CAL";
            }
            if (mode == CalculationCoreBase.CalcMode.Mode_MatVec) {
                calcCore.coreNum = CalculationCoreBase.CoreNum.CoreNumIMAG;
                modeText = "MAT";
            }
            // Leaving the equation modes removes the equation view and pops the pages it holds.
            if (mode != CalculationCoreBase.CalcMode.Mode_UnkEQN2 && mode != CalculationCoreBase.CalcMode.Mode_UnkEQN3
                    && mode != CalculationCoreBase.CalcMode.Mode_DegEQN2 && mode != CalculationCoreBase.CalcMode.Mode_DegEQN3) {
                ViewGeometry.removeFromParent(equationView);
                if (mathInput == equationView) {
                    fragment.popPage();
                }
                if (focusedEditor == equationView) {
                    fragment.popAltPage();
                }
            } else {
                int textColor = ColorPalette.nearWhite;
                // The equation editor is built once; its result callback solves the grid for the
                // current mode and shows the result.
                if (equationView == null) {
                    (equationView = (EQNView) LayoutInflater.from(getContext())
                            .inflate(R.layout.equation_editor, null)).refreshDisplay();
                    (calculatorView.equationEditor = equationView).editListener = new MathEditorView.EditListener() {
                        @Override
                        public void onEditRequested(Object sender, Object obj) {
                            fragment.showErrorFor(sender, obj);
                        }
                    };
                    equationView.callback = new EQNView.ResultListener() {
                        @Override
                        public void onResult(Object result) {
                            showEquationResult((MCObject.MCMatrix) equationView.gridView.getDisplayObject(), calcCore.calcMode);
                        }
                    };
                    // Skin 0 uses charcoal text and other skins nearWhite; the grid text sizes are
                    // fixed at 16.
                    int skin = fragment.skin;
                    if (skin != 1) {
                        equationView.setSkinID(skin);
                    }
                    SizeF cellScale = equationView.cellScale;
                    if (skin == 0) {
                        textColor = ColorPalette.charcoal;
                    }
                    equationView.mathView.setTextColor(textColor);
                    equationView.mathView.setHeaderColor(textColor);
                    equationView.mathView.setCaretColor(textColor);
                    MathGridView grid = equationView.gridView;
                    grid.cellTextSize = 16.0F;
                    grid.headerTextSize = 16.0F;
                    grid.leftHeaderTextSize = 16.0F;
                }
                equationView.gridView.setBackgroundColor(Color.TRANSPARENT);
                Guideline guideline = (Guideline) equationView.findViewById(R.id.footer_guide);
                // The new matrix's size comes from the dimensions list, rows first, then columns.
                MCObject.MCMatrix matrix = new MCObject.MCMatrix();
                MCObject.MCLinkedObject dimensions = new MCObject.MCLinkedObject(2);
                MathGridView grid = equationView.gridView;
                if (grid.headerLabels == null) {
                    grid.headerLabels = new ArrayList<>();
                }
                if (equationView.rowLabels == null) {
                    equationView.rowLabels = new ArrayList<>();
                }
                if (equationView.columnLabels == null) {
                    equationView.columnLabels = new ArrayList<>();
                }
                ArrayList<String> headerLabels = equationView.gridView.headerLabels;
                ArrayList<String> rowLabels = equationView.rowLabels;
                ArrayList<String> columnLabels = equationView.columnLabels;
                headerLabels.clear();
                rowLabels.clear();
                columnLabels.clear();
                // Two unknowns use a 2 by 3 grid. The footer guide is placed at 3/5.75 of the
                // content height less 26 dp. Example: 1200 px with 78 px for 26 dp gives (1200 −
                // 78) / 5.75 × 3 = 585 px.
                if (mode == CalculationCoreBase.CalcMode.Mode_UnkEQN2) {
                    dimensions.getItems().add(MCObject.fromDouble(2.0));
                    dimensions.getItems().add(MCObject.fromDouble(3.0));
                    double heightRatio;
                    if (guideline != null) {
                        int height = calculatorView.contentLayout.getHeight();
                        guideline.setGuidelineEnd((int) (((double) height - ViewGeometry.dpToPx(26.0F)) / 5.75 * 3.0));
                        heightRatio = 0.62;
                    } else {
                        heightRatio = 0.75;
                    }
                    TextView title = equationView.titleLabel;
                    if (title != null) {
                        title.setText("Ax+By=C");
                    }
                    TextView subtitle = equationView.typeLabel;
                    if (subtitle != null) {
                        subtitle.setText("2-Unknowns Linear");
                    }
                    headerLabels.add("Ax");
                    headerLabels.add("By");
                    headerLabels.add("= C");
                    rowLabels.add("\u2081");
                    rowLabels.add("\u2082");
                    columnLabels.add("A");
                    columnLabels.add("B");
                    columnLabels.add("C");
                    equationView.cellScale = new SizeF(0.25F, (float) heightRatio);
                    equationView.verticalDivisor = 2;
                    equationView.horizontalDivisor = 3;
                    equationView.resetState();
                    equationView.requestLayout();
                } else if (mode == CalculationCoreBase.CalcMode.Mode_UnkEQN3) {
                    // Three unknowns use a 3 by 4 grid, with the guide at 2/5.75 of the height.
                    dimensions.getItems().add(MCObject.fromDouble(3.0));
                    dimensions.getItems().add(MCObject.fromDouble(4.0));
                    if (guideline != null) {
                        guideline.setGuidelineEnd((int) (((double) calculatorView.contentLayout.getHeight()
                                - ViewGeometry.dpToPx(26.0F)) / 5.75 * 2.0));
                    }
                    TextView title = equationView.titleLabel;
                    if (title != null) {
                        title.setText("Ax+By+Cz=D");
                    }
                    TextView subtitle = equationView.typeLabel;
                    if (subtitle != null) {
                        subtitle.setText("3-Unknowns Linear");
                    }
                    headerLabels.add("Ax");
                    headerLabels.add("By");
                    headerLabels.add("Cz");
                    headerLabels.add("= D");
                    rowLabels.add("\u2081");
                    rowLabels.add("\u2082");
                    rowLabels.add("\u2083");
                    columnLabels.add("A");
                    columnLabels.add("B");
                    columnLabels.add("C");
                    columnLabels.add("D");
                    equationView.cellScale = new SizeF(0.25F, 0.75F);
                    equationView.verticalDivisor = 3;
                    equationView.horizontalDivisor = 4;
                    equationView.resetState();
                    equationView.requestLayout();
                } else {
                    double heightRatio = 0.75;
                    // Quadratic uses one row of three. A cell width of 0.001 leaves the widths to
                    // the divisors, and the guide uses 4/5.75.
                    if (mode == CalculationCoreBase.CalcMode.Mode_DegEQN2) {
                        dimensions.getItems().add(MCObject.fromDouble(1.0));
                        dimensions.getItems().add(MCObject.fromDouble(3.0));
                        if (guideline != null) {
                            guideline.setGuidelineEnd((int) (((double) calculatorView.contentLayout.getHeight()
                                    - ViewGeometry.dpToPx(26.0F)) / 5.75 * 4.0));
                            heightRatio = 0.4799999999999999;
                        }
                        TextView title = equationView.titleLabel;
                        if (title != null) {
                            title.setText("Ax\u00b2+Bx+C=0");
                        }
                        TextView subtitle = equationView.typeLabel;
                        if (subtitle != null) {
                            subtitle.setText("Quadratic");
                        }
                        headerLabels.add("Ax\u00b2");
                        headerLabels.add("Bx");
                        headerLabels.add("C");
                        columnLabels.add("A");
                        columnLabels.add("B");
                        columnLabels.add("C");
                        equationView.cellScale = new SizeF(0.001F, (float) heightRatio);
                        equationView.verticalDivisor = 1;
                        equationView.horizontalDivisor = 3;
                        equationView.resetState();
                        equationView.requestLayout();
                    } else if (mode == CalculationCoreBase.CalcMode.Mode_DegEQN3) {
                        // Cubic uses one row of four, with the same layout as the quadratic.
                        dimensions.getItems().add(MCObject.fromDouble(1.0));
                        dimensions.getItems().add(MCObject.fromDouble(4.0));
                        double cubicRatio;
                        if (guideline != null) {
                            guideline.setGuidelineEnd((int) (((double) calculatorView.contentLayout.getHeight()
                                    - ViewGeometry.dpToPx(26.0F)) / 5.75 * 4.0));
                            cubicRatio = 0.4799999999999999;
                        } else {
                            cubicRatio = 0.75;
                        }
                        TextView title = equationView.titleLabel;
                        if (title != null) {
                            title.setText("Ax\u00b3+Bx\u00b2+Cx+D=0");
                        }
                        TextView subtitle = equationView.typeLabel;
                        if (subtitle != null) {
                            subtitle.setText("Cubic");
                        }
                        headerLabels.add("Ax\u00b3");
                        headerLabels.add("Bx\u00b2");
                        headerLabels.add("Cx");
                        headerLabels.add("D");
                        columnLabels.add("A");
                        columnLabels.add("B");
                        columnLabels.add("C");
                        columnLabels.add("D");
                        equationView.cellScale = new SizeF(0.001F, (float) cubicRatio);
                        equationView.verticalDivisor = 1;
                        equationView.horizontalDivisor = 4;
                        equationView.resetState();
                        equationView.requestLayout();
                    }
                }
                // The matrix is sized before it is bound. The equation view becomes both the input
                // page and the display page, and is added to the content only if it has no parent
                // yet.
                matrix.resize(dimensions);
                fragment.popPage();
                fragment.popAltPage();
                fragment.pushInputView(equationView);
                fragment.pushDisplayView(equationView);
                if (equationView.getParent() == null) {
                    calculatorView.contentLayout.addView(equationView);
                }
                equationView.setDisplayObject(matrix);
                modeText = "EQN";
            }
            // Base mode starts in decimal and shows the base selector, creating it once, then sets
            // its base; a failure while setting the base is ignored.
            if (mode == CalculationCoreBase.CalcMode.Mode_Base) {
                CalculationCoreBase.ParseOptions.defaultDesc = CTokenSet.CTokenDesc.CTk_Base_DEC;
                ViewGroup baseContainer = calculatorView.baseKeyboardContainer;
                if (baseContainer != null) {
                    baseContainer.setVisibility(View.VISIBLE);
                    if (baseSelector == null) {
                        baseSelector = BaseSelectorFragment.newInstanceForTheme(skin == 1);
                        FragmentTransaction transaction = ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                        transaction.setTransition(0);
                        transaction.add(R.id.BaseKeyboard, baseSelector);
                        transaction.commit();
                        baseSelector.setListener(this);
                    }
                }
                try {
                    baseSelector.setSelectedBase(8);
                } catch (Exception ex) {}
                CalculatorView baseView = calculatorView;
                // The keyboard and base panel ratios are fixed here. scaleFactor is chosen so the
                // input box plus 6 dp fits in the space the display leaves. Example: a 2000 px
                // view gives 0.1925 × 2000 = 385 px, and a 78 px input gives 1 − 78 / 385 ≈ 0.80.
                baseView.baseRatio = 0.18;
                baseView.keyboardRatio = 0.1925;
                baseView.applyRatios();
                double inputHeight = mainDisplay.inputView.mathFont.boxHeight + ViewGeometry.dpToPx(6.0F);
                CalculatorView ratioView = calculatorView;
                scaleFactor = 1.0 - inputHeight / (ratioView.keyboardRatio * ratioView.getHeight());
                modeText = "PRO";
            } else {
                ViewGroup baseContainer = calculatorView.baseKeyboardContainer;
                if (baseContainer != null) {
                    baseContainer.setVisibility(View.GONE);
                }
            }
            // Other modes hide the statistics editor and restore the display margin.
            if (mode != CalculationCoreBase.CalcMode.Mode_Statistics && mode != CalculationCoreBase.CalcMode.Mode_Regression) {
                setStatEditor(calculatorView.statEditor, false, null, null);
            } else {
                if (calculatorView.statEditor != null && mode == CalculationCoreBase.CalcMode.Mode_Statistics) {
                    float[] extraWidths = new float[10];
                    for (int i = 0; i < 10; i++) {
                        extraWidths[i] = 0.0F;
                    }
                    // Statistics: the first column is 28 dp wider and the second 28 dp narrower.
                    // L₁ and L₂ are bound as Val and Freq, the button guide goes to 0.77, and the
                    // statistics are recalculated.
                    extraWidths[0] = ViewGeometry.dpToPx(28.0F);
                    extraWidths[1] = -extraWidths[0];
                    MathEditorView statEditor = calculatorView.statEditor;
                    MathGridView statGrid = statEditor.gridView;
                    statGrid.columnExtraWidths = extraWidths;
                    statGrid.cellTextSize = 12.0F;
                    setStatEditor(statEditor, true, Arrays.asList(new String[]{"L\u2081", "L\u2082"}),
                            Arrays.asList(new String[]{"Val", "Freq"}));
                    try {
                        ((Guideline) calculatorView.statEditor.findViewById(R.id.ButSTAT_guide))
                                .setGuidelinePercent(0.77F);
                    } catch (Exception ex) {}
                    try {
                        MutableInt error = new MutableInt(0);
                        fragment.runCalculation(new MathExpression("Infinity 1V Stats L\u2081,L\u2082"), error, false);
                    } catch (Exception ex) {}
                }
                // Regression: equal columns, with L₃, L₄ and L₅ bound as X, Y and Freq. The guide
                // goes to 0.59 and the regression is recalculated.
                if (calculatorView.statEditor != null && mode == CalculationCoreBase.CalcMode.Mode_Regression) {
                    float[] extraWidths = new float[10];
                    for (int i = 0; i < 10; i++) {
                        extraWidths[i] = 0.0F;
                    }
                    MathEditorView statEditor = calculatorView.statEditor;
                    MathGridView statGrid = statEditor.gridView;
                    statGrid.columnExtraWidths = extraWidths;
                    statGrid.cellTextSize = 12.0F;
                    setStatEditor(statEditor, true, Arrays.asList(new String[]{"L\u2083", "L\u2084", "L\u2085"}),
                            Arrays.asList(new String[]{"X", "Y", "Freq"}));
                    try {
                        ((Guideline) calculatorView.statEditor.findViewById(R.id.ButSTAT_guide))
                                .setGuidelinePercent(0.59F);
                    } catch (Exception ex) {}
                    recalcRegression();
                }
                modeText = "STA";
            }
            if (mode == CalculationCoreBase.CalcMode.Mode_Algebra) {
                modeText = "ALG";
            }
            TextView label = calculatorView.modeLabel;
            if (label != null) {
                label.setText(modeText);
            }
            updateAngleLabels();
            return;
        }
        // Not laid out yet, so try again shortly with the same mode.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switchCalcMode(mode);
            }
        }, 50L);
    }

    /**
     * Refresh the angle unit label and the angle keys.
     */
    public void updateAngleLabels() {
        // The label shows the current unit. Each check is independent, and any other unit leaves
        // the text unchanged.
        TextView angleLabel = calculatorView.angleLabel;
        if (angleLabel != null) {
            if (calcCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG) {
                angleLabel.setText("DEG");
            }
            if (calcCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitRAD) {
                calculatorView.angleLabel.setText("RAD");
            }
            if (calcCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitGRA) {
                calculatorView.angleLabel.setText("GRA");
            }
        }

        SlideKeyboardView keyboard = slideKeyboard;
        if (keyboard != null) {
            // Angle unit key
            View view = keyboard.findPageView(2, R.id.key2);

            // Key 2 of page 2 shows the unit toggleAngleUnit switches to: RAD for DEG and GRA, DEG
            // for RAD.
            if (view instanceof ButtonSliderExView) {
                ButtonSliderExView key = (ButtonSliderExView) view;

                if (calcCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG) {
                    key.setValues("RAD", key.selectValue(true));
                }
                if (calcCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitRAD) {
                    key.setValues("DEG", key.selectValue(true));
                }
                if (calcCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitGRA) {
                    key.setValues("RAD", key.selectValue(true));
                }
            }
            else if (view instanceof ButtonSliderWhiteExView) {
                ButtonSliderWhiteExView key = (ButtonSliderWhiteExView) view;

                if (calcCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG) {
                    key.setValues("RAD", key.getValueFor(true));
                }
                if (calcCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitRAD) {
                    key.setValues("DEG", key.getValueFor(true));
                }
                if (calcCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitGRA) {
                    key.setValues("RAD", key.getValueFor(true));
                }
            }

            // Key 36 of page 2 shows the conversion to the other unit: " R " in DEG and " D " in
            // RAD. GRA leaves it as it was. These labels match the reverse aliases in initAliases.
            View conversionView = slideKeyboard.findPageView(2, R.id.key36);

            if (conversionView instanceof ButtonSliderExView) {
                ButtonSliderExView key = (ButtonSliderExView) conversionView;

                if (calcCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG) {
                    key.setValues(" R ", key.selectValue(true));
                }
                if (calcCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitRAD) {
                    key.setValues(" D ", key.selectValue(true));
                }
            }
            else if (conversionView instanceof ButtonSliderWhiteExView) {
                ButtonSliderWhiteExView key = (ButtonSliderWhiteExView) conversionView;

                if (calcCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG) {
                    key.setValues(" R ", key.getValueFor(true));
                }
                if (calcCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitRAD) {
                    key.setValues(" D ", key.getValueFor(true));
                }
            }
        }
    }

    @Override
    public void refreshState() {
        super.refreshState();
        try {
            // The 450 ms delay lets the fragments and the keyboard exist before sale details are
            // applied.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MenuFragment menu = menuFragment;
                    // The notification appears only in the free main menu, and only with a
                    // positive sale percent and positive days.
                    if (menu != null && menu instanceof MainMenuFragment && salePercent > 0 && saleDays > 0) {
                        ((MainMenuFragment) menu).showNotification();
                    }
                    PromoFragment promo = converterFragment;
                    if (promo != null) {
                        int percent = salePercent;
                        if (percent > 0 && saleDays > 0) {
                            promo.setSaleBadge(percent, saleDays);
                        }
                    }
                    // The free version swaps the upgrade button image for the sale image; a
                    // missing drawable or button is ignored.
                    if (VersionControl.freeVersion) {
                        if (salePercent > 0 && saleDays > 0) {
                            try {
                                Drawable drawable;
                                if (skin == 0) {
                                    drawable = getResources().getDrawable(R.mipmap.menu_upgrade_sale);
                                } else {
                                    drawable = getResources().getDrawable(R.mipmap.sk1_menu_upgrade_sale);
                                }
                                if (drawable != null) {
                                    slideKeyboard.findMenuButton(1).setImageDrawable(drawable);
                                }
                            } catch (Exception ex) {}
                            // The blink loop is started only once; onDestroy stops it by clearing
                            // saleHandler.
                            if (saleHandler == null) {
                                saleHandler = new Handler();
                                // Blink the upgrade button
                                Runnable blink = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Alpha is read on each pass. Above 0.825 the button fades
                                        // to 0.65 and is checked again in 500 ms; otherwise it
                                        // returns to 1 and waits 2300 ms. One cycle takes about
                                        // 2.8 s, and the first starts 2 s after creation.
                                        if (slideKeyboard.findMenuButton(1).getAlpha() > 0.825) {
                                            slideKeyboard.findMenuButton(1).animate().alpha(0.65F).setDuration(350L);
                                            saleHandler.postDelayed(this, 500L);
                                        } else {
                                            slideKeyboard.findMenuButton(1).animate().alpha(1.0F).setDuration(350L);
                                            saleHandler.postDelayed(this, 2300L);
                                        }
                                    }
                                };
                                saleHandler.postDelayed(blink, 2000L);
                            }
                        }
                    }
                }
            }, 450L);
        } catch (Exception ex) {}
    }

    /**
     * Retry updating the keyboard labels after the keyboard is initialized.
     */
    public void deferPagerUpdate(CalculationCoreBase.CalcMode calcMode) {
        // Retries after 50 ms. updateKeyboardLabels calls this again while the pager is not ready,
        // so the retries repeat until it is.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateKeyboardLabels(calcMode);
            }
        }, 50L);
    }

    @Override
    public void moveRight(Object sender, Object event, String key) {
        // Mirrors moveLeft: in the statistics modes with an empty input, right moves to the next
        // column.
        CalculationCoreBase.CalcMode mode = calcCore.calcMode;
        if ((mode == CalculationCoreBase.CalcMode.Mode_Statistics
                || mode == CalculationCoreBase.CalcMode.Mode_Regression) && mathInput.getInputText().length() <= 0) {
            MathEditorView statEditor = calculatorView.statEditor;
            if (statEditor != null) {
                statEditor.selectNextColumn();
                return;
            }
        }
        super.moveRight(sender, event, key);
    }

    /**
     * Show or hide a statistics editor and bind it to the given lists.
     */
    void setStatEditor(MathEditorView editorView, boolean bStatEditor, List<String> columns, List<String> labels) {
        if (null == editorView) return;

        try {
            // Captured only on the first call for the main statistics editor.
            if (-100 == originalMarginRight && editorView == calculatorView.statEditor) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mainDisplay.getLayoutParams();
                originalMarginRight = lp.rightMargin;
            }

            // Hiding makes the editor invisible and unresponsive and gives the display its margin
            // back.
            if (!bStatEditor) {
                editorView.setVisibility(View.INVISIBLE);
                editorView.setFocusable(false);
                editorView.setClickable(false);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mainDisplay.getLayoutParams();
                lp.rightMargin = originalMarginRight;
                return;
            }

            editorView.setVisibility(View.VISIBLE);
            editorView.setFocusable(true);
            editorView.setClickable(true);

            if (editorView == calculatorView.statEditor) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mainDisplay.getLayoutParams();
                FrameLayout.LayoutParams lpEditor = (FrameLayout.LayoutParams) editorView.getLayoutParams();
                // The display leaves room on its right for the editor's width plus 3 dp.
                lp.rightMargin = lpEditor.width + (int) ViewGeometry.dpToPx(3.0F);
            }

            // Without columns, the editor is shown but not rebound.
            if (null == columns) return;

            ArrayList columnList = new ArrayList<>(columns);
            ArrayList values = new ArrayList<>(columns.size());

            if (null != labels) {
                if (null == editorView.gridView.headerLabels) {
                    editorView.gridView.headerLabels = new ArrayList<>();
                }
                ArrayList<String> headerLabels = editorView.gridView.headerLabels;
                headerLabels.clear();

                for (String left : labels) {
                    headerLabels.add(left);
                }
            }

            // Columns are variable names. Each is looked up and bound in order, and non-String
            // entries are skipped.
            for (Object obj : columnList) {
                if (!(obj instanceof String)) continue;
                String column = (String) obj;
                values.add(calcCore.findVariable(column));
            }
            editorView.setDisplayObject(values);

            if (editorView == calculatorView.statEditor) {
                // The last row is selected at once. The scroll waits 100 ms for the grid to lay
                // out its new rows.
                editorView.gridView.selectPosition(new MathGridView.GridPosition(0, editorView.gridView.getRowCount() - 1, 0));
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        editorView.gridView.scrollToGridPosition(new MathGridView.GridPosition(0, editorView.gridView.getRowCount() - 1, 0));
                    }
                }, 100L);
            }
        }
        catch (Exception ex) { }
    }

    @Override
    public void onKeyPressed(String key) {
        onKeyPressed(baseSelector, key, key, key);
    }

    /**
     * Update labels and icons of keys required by specific calculator modes.
     */
    public void updateKeyboardLabels(CalculationCoreBase.CalcMode calcMode) {
        // Needs the pager with at least three pages, all with views. A missing or empty adapter,
        // or a page without a view, defers the update. Fewer than three pages, or an adapter that
        // is not a TabPagerAdapter, ends it.
        LinearLayout keyboard = slideKeyboard;
        if (null == keyboard) return;

        View contentView = keyboard.findViewById(R.id.viewPager);

        if (!(contentView instanceof ViewPager)) {
            return;
        }

        PagerAdapter ad = ((ViewPager) contentView).getAdapter();
        if (ad == null) {
            // The keyboard is not initialized yet
            deferPagerUpdate(calcMode);
            return;
        }
        if (!(ad instanceof TabPagerAdapter)) {
            return;
        }

        TabPagerAdapter adapter = (TabPagerAdapter) ad;
        if (adapter.getCount() == 0) {
            deferPagerUpdate(calcMode);
            return;
        }
        if (adapter.getCount() < 3) {
            return;
        }
        Fragment keyFrag1 = adapter.getItem(0);
        Fragment keyFrag2 = adapter.getItem(1);
        Fragment keyFrag3 = adapter.getItem(2);
        if (keyFrag1.getView() != null && keyFrag2.getView() != null && keyFrag3.getView() != null) {
            // The free version relabels the trigonometric and related keys on adapter page 2 once,
            // giving each key the same main and shifted label.
            if (VersionControl.freeVersion && !keysRelabeled) {
                // Relabel the trigonometric keys
                keysRelabeled = true;

                setSliderText(keyFrag3.getView(), R.id.key8, "Sin", "Sin", 0.0F, 0.0F, 0, 0);
                setSliderText(keyFrag3.getView(), R.id.key9, "Cos", "Cos", 0.0F, 0.0F, 0, 0);
                setSliderText(keyFrag3.getView(), R.id.key10, "Tan", "Tan", 0.0F, 0.0F, 0, 0);

                setSliderText(keyFrag3.getView(), R.id.key13, "Sin\u207b\u00b9", "Sin\u207b\u00b9", 0.0F, 0.0F, 0, 0);
                setSliderText(keyFrag3.getView(), R.id.key14, "Cos\u207b\u00b9", "Cos\u207b\u00b9", 0.0F, 0.0F, 0, 0);
                setSliderText(keyFrag3.getView(), R.id.key15, "Tan\u207b\u00b9", "Tan\u207b\u00b9", 0.0F, 0.0F, 0, 0);

                setSliderText(keyFrag3.getView(), R.id.key18, "Sinh", "Sinh", 0.0F, 0.0F, 0, 0);
                setSliderText(keyFrag3.getView(), R.id.key19, "Cosh", "Cosh", 0.0F, 0.0F, 0, 0);
                setSliderText(keyFrag3.getView(), R.id.key20, "Tanh", "Tanh", 0.0F, 0.0F, 0, 0);

                setSliderText(keyFrag3.getView(), R.id.key23, "Sinh\u207b\u00b9", "Sinh\u207b\u00b9", 0.0F, 0.0F, 0, 0);
                setSliderText(keyFrag3.getView(), R.id.key24, "Cosh\u207b\u00b9", "Cosh\u207b\u00b9", 0.0F, 0.0F, 0, 0);
                setSliderText(keyFrag3.getView(), R.id.key25, "Tanh\u207b\u00b9", "Tanh\u207b\u00b9", 0.0F, 0.0F, 0, 0);

                setSliderText(keyFrag3.getView(), R.id.key30, "MOD", "MOD", 0.0F, 0.0F, 0, 0);
                setSliderText(keyFrag3.getView(), R.id.key35, "GCD", "GCD", 0.0F, 0.0F, 0, 0);
                setSliderText(keyFrag3.getView(), R.id.key37, "F1", "F1", 0.0F, 0.0F, 0, 0);
                setSliderText(keyFrag3.getView(), R.id.key38, "\u00b0\u2033'", "\u00b0\u2033'", 0.0F, 0.0F, 0, 0);
            }
            // The snapshots are taken once, before any mode relabels keys, so they hold the
            // first-seen labels.
            if (keyStates == null || regressionKeyStates == null) {
                // Save the original key states
                keyStates = new HashMap<>();
                regressionKeyStates = new HashMap<>();
                keyStates.put(R.id.key1, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key1)));
                keyStates.put(R.id.key2, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key2)));
                keyStates.put(R.id.key3, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key3)));
                keyStates.put(R.id.key4, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key4)));
                keyStates.put(R.id.key5, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key5)));
                keyStates.put(R.id.key6, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key6)));
                keyStates.put(R.id.key7, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key7)));
                keyStates.put(R.id.key8, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key8)));
                keyStates.put(R.id.key9, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key9)));
                keyStates.put(R.id.key10, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key10)));
                keyStates.put(R.id.key11, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key11)));
                keyStates.put(R.id.key12, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key12)));
                keyStates.put(R.id.key13, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key13)));
                keyStates.put(R.id.key14, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key14)));
                keyStates.put(R.id.key15, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key15)));
                keyStates.put(R.id.key16, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key16)));
                keyStates.put(R.id.key17, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key17)));
                keyStates.put(R.id.key34, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key34)));
                keyStates.put(R.id.key38, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key38)));
                keyStates.put(R.id.key40, KeyState.fromView(keyFrag2.getView().findViewById(R.id.key40)));

                regressionKeyStates.put(R.id.key8, KeyState.fromView(keyFrag3.getView().findViewById(R.id.key8)));
                regressionKeyStates.put(R.id.key9, KeyState.fromView(keyFrag3.getView().findViewById(R.id.key9)));
                regressionKeyStates.put(R.id.key10, KeyState.fromView(keyFrag3.getView().findViewById(R.id.key10)));
                regressionKeyStates.put(R.id.key13, KeyState.fromView(keyFrag3.getView().findViewById(R.id.key13)));
                regressionKeyStates.put(R.id.key14, KeyState.fromView(keyFrag3.getView().findViewById(R.id.key14)));
                regressionKeyStates.put(R.id.key15, KeyState.fromView(keyFrag3.getView().findViewById(R.id.key15)));
            }

            // The menu key keeps its first image in menuDrawable and gets it back on each update.
            View menuView = slideKeyboard.findViewById(R.id.btnMenu3);
            ButtonMenu menuKey = (ButtonMenu) (!(menuView instanceof ButtonMenu) ? null : menuView);
            if (this.menuDrawable == null && menuKey != null) {
                this.menuDrawable = menuKey.getImageDrawable();
            }

            if (menuKey != null) {
                Drawable imageDrawable = menuKey.getImageDrawable();
                Drawable originalDrawable = this.menuDrawable;
                if (imageDrawable != originalDrawable) {
                    menuKey.setImageDrawable(originalDrawable);
                }
            }

            // The free version hides menu button 2 and shows the upgrade image for the skin;
            // refreshState may then switch it to the sale image.
            if (VersionControl.freeVersion) {
                slideKeyboard.findMenuButton(2).setVisibility(View.GONE);
                if (skin == 0) {
                    slideKeyboard.findMenuButton(1).setImageDrawable(getResources().getDrawable(R.mipmap.menu_upgrade));
                }
                else {
                    slideKeyboard.findMenuButton(1).setImageDrawable(getResources().getDrawable(R.mipmap.sk1_menu_upgrade));
                }

                refreshState();
            }

            try {
                // Every mode starts from the saved keys. Only the cases below change labels; other
                // modes keep the snapshot.
                conversionDescs = null;
                applyKeyStates(keyFrag2, keyStates);
                applyKeyStates(keyFrag3, regressionKeyStates);
                switch (calcMode) {
                    case Mode_Statistics:
                        if (menuKey != null) {
                            if (skin == 0) {
                                menuKey.setImageDrawable(getResources().getDrawable(R.mipmap.menu_stat));
                            }
                            else {
                                menuKey.setImageDrawable(getResources().getDrawable(R.mipmap.sk1_menu_stat));
                            }
                        }
                        if (skin == 0) {
                            // The statistics modes put Xi+ with shifted Res on key 34, with blue
                            // text chosen by skin.
                            setSliderText(keyFrag2.getView(), R.id.key34, "Xi+", "Res", 0.9F, 0.0F, Color.parseColor("#5299d5"), 0);
                            break;
                        }
                        setSliderText(keyFrag2.getView(), R.id.key34, "Xi+", "Res", 0.9F, 0.0F, Color.parseColor("#85c9fd"), 0);
                        break;
                    case Mode_Regression:
                        if (menuKey != null) {
                            if (skin == 0) {
                                menuKey.setImageDrawable(getResources().getDrawable(R.mipmap.menu_stat));
                            }
                            else {
                                menuKey.setImageDrawable(getResources().getDrawable(R.mipmap.sk1_menu_stat));
                            }
                        }
                        if (skin == 0) {
                            setSliderText(keyFrag2.getView(), R.id.key34, "Xi+", "Res", 0.9F, 0.0F, Color.parseColor("#5299d5"), 0);
                            break;
                        }
                        setSliderText(keyFrag2.getView(), R.id.key34, "Xi+", "Res", 0.9F, 0.0F, Color.parseColor("#85c9fd"), 0);
                        break;
                    case Mode_Complex: {
                        // Complex mode puts the polar form, Arg and Conj on keys 13 to 15, keeping
                        // the shifted trigonometric labels, and puts i with its angle on key 34.
                        setSliderText(keyFrag2.getView(), R.id.key13, "r\u2220\u03b8", "Sin", 0.0F, 0.0F, 0, 0);
                        setSliderText(keyFrag2.getView(), R.id.key14, "Arg", "Cos", 0.0F, 0.0F, 0, 0);
                        setSliderText(keyFrag2.getView(), R.id.key15, "Conj", "Tan", 0.0F, 0.0F, 0, 0);

                        if (skin == 0) {
                            setSliderText(keyFrag2.getView(), R.id.key34, "\ud835\udc8a", "\u2220", 0.0F, 0.0F, Color.parseColor("#5299d5"), 0);
                        }
                        else {
                            setSliderText(keyFrag2.getView(), R.id.key34, "\ud835\udc8a", "\u2220", 0.0F, 0.0F, Color.parseColor("#85c9fd"), 0);
                        }

                        // Key 38 keeps its saved shifted label under the new format-cycle label.
                        KeyState key38State = keyStates.get(R.id.key38);
                        String buttonB = key38State != null ? key38State.textB : "";
                        if (skin == 0) {
                            setSliderText(keyFrag2.getView(), R.id.key38, "\ud835\udc8a\u21cb\u2220", buttonB, 0.0F, 0.0F, Color.parseColor("#5299d5"), 0);
                        }
                        else {
                            setSliderText(keyFrag2.getView(), R.id.key38, "\ud835\udc8a\u21cb\u2220", buttonB, 0.925F, 0.0F, Color.parseColor("#85c9fd"), 0);
                        }

                        setSliderText(keyFrag2.getView(), R.id.key40, "Res", "Res", 0.0F, 0.0F, 0, 0);
                        break;
                    }
                    case Mode_MatVec:
                        if (menuKey != null) {
                            if (skin == 0) {
                                menuKey.setImageDrawable(getResources().getDrawable(R.mipmap.menu_mat));
                            }
                            else {
                                menuKey.setImageDrawable(getResources().getDrawable(R.mipmap.sk1_menu_mat));
                            }
                        }

                        // Matrix mode puts the vector and matrix operations on keys 11 to 17,
                        // keeping the shifted labels, and puts i on key 34.
                        setSliderText(keyFrag2.getView(), R.id.key11, "Cross", "\u03c0", 0.0F, 0.0F, 0, 0);
                        setSliderText(keyFrag2.getView(), R.id.key12, "Dot", "Ln", 0.0F, 0.0F, 0, 0);
                        setSliderText(keyFrag2.getView(), R.id.key13, "Det", "Sin", 0.0F, 0.0F, 0, 0);
                        setSliderText(keyFrag2.getView(), R.id.key14, "RRef", "Cos", 0.0F, 0.0F, 0, 0);
                        setSliderText(keyFrag2.getView(), R.id.key15, "Cramer", "Tan", 0.9F, 0.0F, 0, 0);
                        setSliderText(keyFrag2.getView(), R.id.key16, " [   ]\u207b\u00b9", "X", 0.0F, 0.0F, 0, 0);
                        setSliderText(keyFrag2.getView(), R.id.key17, " [   ]\u1d40", "X\u00b2", 0.0F, 0.0F, 0, 0);
                        if (skin == 0) {
                            setSliderText(keyFrag2.getView(), R.id.key34, "\ud835\udc8a", "\u2220", 0.0F, 0.0F, Color.parseColor("#5299d5"), 0);
                        }
                        else {
                            setSliderText(keyFrag2.getView(), R.id.key34, "\ud835\udc8a", "\u2220", 0.925F, 0.0F, Color.parseColor("#85c9fd"), 0);
                        }

                        setSliderText(keyFrag2.getView(), R.id.key40, "Res", "Res", 0.0F, 0.0F, 0, 0);
                        break;
                    default:
                        break;
                }
            }
            catch (Exception ex) {
            }
            return;
        }
        // The page views are not ready yet, so try again later.
        deferPagerUpdate(calcMode);
    }

    @Override
    public void onDone() {
        // The matrix pad closed; hide its container if there is one.
        ViewGroup group = calculatorView.matrixPadContainer;
        if (group == null) {
            return;
        }
        group.setVisibility(View.GONE);
    }

    /**
     * Solve the equation and show the result view.
     */
    public void showEquationResult(MCObject.MCMatrix matrix, CalculationCoreBase.CalcMode mode) {
        // The result view is built once, and its tables fit their content.
        if (equationResultView == null) {
            EQNResultView resultView = (EQNResultView) LayoutInflater.from(getContext())
                    .inflate(R.layout.equation_result, null);
            equationResultView = resultView;
            calculatorView.equationResult = resultView;
            // Rows of the roots table are bound on every layout, since list rows can be created or
            // reused at any layout. Each save button saves the solution of its own row.
            resultView.tableRoots.getListView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View changed, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Bind the save buttons of the result cells
                    for (int i = 0; i < equationResultView.tableRoots.getListView().getChildCount(); i++) {
                        try {
                            View childAt = equationResultView.tableRoots.getListView().getChildAt(i);
                            if (childAt instanceof MathTableView.MathTableCellView) {
                                LinearLayout cell = (MathTableView.MathTableCellView) childAt;
                                GMathView mathView = (GMathView) cell.findViewById(R.id.MathView);
                                ((ImageButton) cell.findViewById(R.id.ButSave))
                                        .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View button) {
                                        saveSolutionToVariable(mathView.cellRow);
                                    }
                                });
                            }
                        } catch (Exception ex) {}
                    }
                }
            });
            EQNResultView view = equationResultView;
            view.tableEqn.fitContent = true;
            view.tableInfo.fitContent = true;
            view.tableRoots.fitContent = true;
        }
        // Set on each call so the button solves the matrix and mode of this call.
        equationResultView.fractionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                CTokenSet.CTokenDesc current = equationFormat;
                CTokenSet.CTokenDesc desc = CTokenSet.CTokenDesc.CTk_FO_ToFrac;
                if (current != desc) {
                    equationFormat = desc;
                } else {
                    equationFormat = CTokenSet.CTokenDesc.CTk_None;
                }
                solveEquation(matrix, mode);
            }
        });
        // A failed solve has already shown its message, so the view is not shown.
        if (!solveEquation(matrix, mode)) {
            return;
        }
        equationResultView.show(calculatorView);
        equationResultView.tableEqn.refreshAdapter();
        equationResultView.tableInfo.refreshAdapter();
        equationResultView.tableRoots.refreshAdapter();
    }

    /**
     * Handle a tap on a slide-keyboard button after its key action has run.
     */
    public void afterKey(Object sender) {
        try {
            String btnText = "";
            ButtonSliderExView key = null;
            ButtonSliderWhiteExView key2;

            // The unshifted label of the slider key decides what happens; other senders leave an
            // empty label.
            if (sender instanceof ButtonSliderExView) {
                key = (ButtonSliderExView) sender;
                btnText = key.selectValue(false);
                key2 = null;
            } else if (sender instanceof ButtonSliderWhiteExView) {
                key2 = (ButtonSliderWhiteExView) sender;
                btnText = key2.getValueFor(false);
            } else {
                key2 = null;
            }

            // Save To and Clear Var keep pendingAssignMode for the next key; any other key clears
            // it.
            boolean m = !btnText.equals("Save To");

            if (btnText.equals("Clear Var")) {
                m = false;
            }

            if (m) {
                pendingAssignMode = 0;
            }

            // A lone minus sign becomes the answer name followed by minus, with the cursor at the
            // end, so the minus applies to the last answer.
            if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity && minusPending
                    && mathInput.getInputText().equals("\u2212")
                    && calcCore.calcMode != CalculationCoreBase.CalcMode.Mode_Statistics
                    && calcCore.calcMode != CalculationCoreBase.CalcMode.Mode_Regression) {
                mathInput.setText(CTokenSet.getInstance().answerName + "\u2212");
                mathInput.setSelection2(mathInput.getInputText().length(), 0);
            }

            // When calcCore.allowFraction is set, a key pressed on page 2 that is not in
            // functionKeyMap returns the keyboard to page 1 with animation.
            if (calcCore.allowFraction && slideKeyboard != null && (key != null || key2 != null)) {
                initFunctionKeyMap();

                if (functionKeyMap.get(btnText) == null) {
                    ViewPager pager = (ViewPager) slideKeyboard.findViewById(R.id.viewPager);
                    TabPagerAdapter adapter = (TabPagerAdapter) pager.getAdapter();

                    if (pager.getCurrentItem() == 2) {
                        pager.setCurrentItem(1, true);
                    }
                }
            }
            // Cleared after every key, whatever happened.
            minusPending = false;
        }
        catch (Exception ex) {
        }
    }

    /**
     * Remember the input and the history position when an entry is executed.
     */
    public void saveHistoryState(Object sender) {
        // On CoreInfinity, executing an entry moves the history selection past the end, saves a
        // clone of the input for moveDown, and slides a raised keyboard back.
        if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity) {
            MathTableView historyView = mainDisplay.historyView;
            Object table = focusedEditor;
            if (historyView == table) {
                MathTableView view = (MathTableView) table;
                selectionRange = new MathTableView.CellPosition(0, view.getRecordCount());
            }
            savedInput = mathInput.getDocument().clone();

            if (keyboardRaised) {
                scrollKeyboardTo(-1.0, false);
            }
        }
    }

    /**
     * Assign the input to a user function, or clear the function when the input is empty.
     */
    public boolean assignFunction(MathEditor mathEditor, String fName, boolean silent) {
        CalculatorFragment fragment = (CalculatorFragment) this;

        // A non-empty input is parsed first. A parse error shows its message and nothing is
        // stored.
        if (mathEditor.getInputText() != null && mathEditor.getInputText().length() > 0) {
            String functionExp = mathEditor.getInputText();
            CObject.ParseResult parseResult = calcCore.createObjectFrom(new CObject.ExpressionEditor(functionExp), null);
            if (parseResult.getErrorInfo().condition != CUtility.ErrorCondition.TI_SUCCESS) {
                fragment.showMessageSafely("ERROR", CalculationCoreBase.errorMessage(parseResult.getErrorInfo().condition));
                return false;
            }

            // The parameters always include x. F₂ adds y when the input uses y, and F₃ adds both y
            // and z when the input uses either. Example: x+z stored as F₃ takes (x,y,z), but
            // stored as F₂ it takes only (x).
            ArrayList input = new ArrayList<>();
            input.add(calcCore.findVariable("\u200ax\u200a"));
            if (fName.equals("F\u2082") && functionExp.contains("\u200ay\u200a")) {
                input.add(calcCore.findVariable("\u200ay\u200a"));
            }
            else if (fName.equals("F\u2083") && (functionExp.contains("\u200ay\u200a") || functionExp.contains("\u200az\u200a"))) {
                input.add(calcCore.findVariable("\u200ay\u200a"));
                input.add(calcCore.findVariable("\u200az\u200a"));
            }

            calcCore.storeExpression(functionExp, fName, input);

            // The toast shows unless silent, and only when the display has a notification label.
            if (!silent && mainDisplay.notificationLabel != null) {
                Toast.makeText(getContext(), fName, Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        // An empty input clears an existing definition. Otherwise a message explains how to assign
        // one, naming F(X) when not silent and GRAPH when silent.
        String definition = calcCore.getObjectValue(fName);

        if (definition != null && definition.length() > 0) {
            calcCore.storeExpression("", fName, new ArrayList<>());
            fragment.showMessageSafely("", fName + " Cleared!");
        }
        else if (!silent) {
            fragment.showMessageSafely("Empty Equation",
                    "Please Input an Equation, Following by Pressing [F(X)] to Assign it!\nEx: 3x-5 [F(X)]");
        }
        else {
            fragment.showMessageSafely("Empty Equation",
                    "Please Input an Equation, Following by Pressing [GRAPH] to Assign it!\nEx: 2x\u00b2-3x [GRAPH]");
        }
        return false;
    }

    @Override
    public void onBaseNameChanged(String baseName) {
        if (baseName == null) {
            return;
        }
        // Unknown names leave desc null.
        CTokenSet.CTokenDesc desc = null;
        if (baseName.equals("BASE02")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BIN;
        } else if (baseName.equals("BASE03")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE3;
        } else if (baseName.equals("BASE04")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE4;
        } else if (baseName.equals("BASE05")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE5;
        } else if (baseName.equals("BASE06")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE6;
        } else if (baseName.equals("BASE07")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE7;
        } else if (baseName.equals("BASE08")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_OCT;
        } else if (baseName.equals("BASE09")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE9;
        } else if (baseName.equals("BASE10")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_DEC;
        } else if (baseName.equals("BASE11")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE11;
        } else if (baseName.equals("BASE12")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE12;
        } else if (baseName.equals("BASE13")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE13;
        } else if (baseName.equals("BASE14")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE14;
        } else if (baseName.equals("BASE15")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE15;
        } else if (baseName.equals("BASE16")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_HEX;
        }
        // If nothing changed, nothing is reformatted. An unknown name sets the default to null,
        // and since applyBaseFormat ignores null, nothing is reformatted then either.
        if (desc == CalculationCoreBase.ParseOptions.defaultDesc) {
            return;
        }
        CalculationCoreBase.ParseOptions.defaultDesc = desc;
        applyBaseFormat(desc, false);
    }

    /**
     * Store a result (or the last result in the history) into a variable, or add/subtract it from M.
     */
    public int assignResultToVariable(CObject.ErrorValue result, MathTableView historyView, String varName) {
        MathTableView.MathCellRecord record = null;
        // Without a result, the newest history record that has one is used, and its header is
        // updated at the end. A passed result leaves record null, so no header changes.
        if (result == null && historyView != null) {
            for (int i = historyView.getRecordCount() - 1; i >= 0; i--) {
                record = historyView.getRecord(i);
                CObject value = record.Result;
                if (value != null) {
                    result = (CObject.ErrorValue) value;
                    break;
                }
            }
        }
        if (result == null) {
            return 0;
        }
        String header;
        // M+ adds the result to M and M– subtracts it; a failed operation leaves M unchanged.
        // Example: M = 5 and a result of 3 give 8 or 2.
        if (varName != null && varName.equals("\u200aM+\u200a")) {
            CObject.VariableObject memory = calcCore.findVariable("\u200aM\u200a");
            if (memory == null) {
                return 0;
            }
            MCObject sum = MathOps.addOpInstance.apply(memory.getValue(), result.getValue());
            if (sum.Status != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                return 0;
            }
            memory.setValue(sum);
            // The header shows the memory key used; a plain assignment shows the variable with an
            // arrow.
            header = varName + "  ";
        } else if (varName != null && varName.equals("\u200aM\u2013\u200a")) {
            CObject.VariableObject memory = calcCore.findVariable("\u200aM\u200a");
            if (memory == null) {
                return 0;
            }
            MCObject difference = MathOps.subtractOpInstance.apply(memory.getValue(), result.getValue());
            if (difference.Status != CUtility.ErrorCondition.TI_SUCCESS.getCode()) {
                return 0;
            }
            memory.setValue(difference);
            header = varName + "  ";
        } else {
            CObject.VariableObject variable = calcCore.findVariable(varName);
            if (variable == null) {
                return 0;
            }
            // The result value is stored as it is, into the variable found by name.
            variable.setValue(result.getValue());
            header = varName + "\u25c2  ";
        }
        if (record != null) {
            record.Header = header;
        }
        // 1 means the value was stored; 0 means nothing was done.
        return 1;
    }

    /**
     * Build the set of keys that do not switch the keyboard back to the main page.
     */
    void initFunctionKeyMap() {
        // Built once; it is static, so all instances share it.
        if (functionKeyMap != null) return;

        functionKeyMap = new HashMap<>();

        functionKeyMap.put("Shift \u25b4", "");
        functionKeyMap.put("DEG", "");
        functionKeyMap.put("RAD", "");
        functionKeyMap.put("F(X)", "");
        functionKeyMap.put("Oxy", "");
        functionKeyMap.put("Graph", "");
        functionKeyMap.put("R", "");
        functionKeyMap.put("D", "");
        functionKeyMap.put("; ;", "");
        functionKeyMap.put("MainMenu", "");
        functionKeyMap.put("Menu 2", "");
        functionKeyMap.put("Menu 3", "");
        functionKeyMap.put("Menu 4", "");
    }

    /**
     * Build the map from storage keys to variable names.
     */
    void initKeyVarMap() {
        // Built once; it is static. The ▸M key maps to the padded M name, M+ and M– map to names
        // that assignResultToVariable checks, and the letter and numbered memory keys map to A to
        // E and M₁ to M₅.
        if (keyVarMap != null) return;

        keyVarMap = new HashMap<>();
        keyVarMap.put("\u25b8M", "\u200aM\u200a");

        keyVarMap.put("X\u25c2", "\u200ax\u200a");
        keyVarMap.put("Y\u25c2", "\u200ay\u200a");
        keyVarMap.put("Z\u25c2", "\u200az\u200a");
        keyVarMap.put("M+", "\u200aM+\u200a");
        keyVarMap.put("M\u2013", "\u200aM\u2013\u200a");

        keyVarMap.put("MA", "A");
        keyVarMap.put("M1", "M\u2081");
        keyVarMap.put("MB", "B");
        keyVarMap.put("M2", "M\u2082");
        keyVarMap.put("MC", "C");
        keyVarMap.put("M3", "M\u2083");
        keyVarMap.put("MD", "D");
        keyVarMap.put("M4", "M\u2084");
        keyVarMap.put("ME", "E");
        keyVarMap.put("M5", "M\u2085");
    }

    /**
     * Show the result of an equation dictionary; returns whether it was handled.
     */
    public boolean openDictionary(MCObject.MCDictionary dictionary) {
        try {
            if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity) {
                // Each title selects an equation mode, and the grid comes from the "EQN Matrix"
                // entry. A missing or mistyped entry throws, and the method returns false.
                if ("EQN Degree 2".equals(dictionary.Title)) {
                    showEquationResult((MCObject.MCMatrix) dictionary.getDictionary().get("EQN Matrix"), CalculationCoreBase.CalcMode.Mode_DegEQN2);
                    return true;
                }
                if ("EQN Degree 3".equals(dictionary.Title)) {
                    showEquationResult((MCObject.MCMatrix) dictionary.getDictionary().get("EQN Matrix"), CalculationCoreBase.CalcMode.Mode_DegEQN3);
                    return true;
                }
                if ("EQN 2 Unknowns".equals(dictionary.Title)) {
                    showEquationResult((MCObject.MCMatrix) dictionary.getDictionary().get("EQN Matrix"), CalculationCoreBase.CalcMode.Mode_UnkEQN2);
                    return true;
                }
                if ("EQN 3 Unknowns".equals(dictionary.Title)) {
                    showEquationResult((MCObject.MCMatrix) dictionary.getDictionary().get("EQN Matrix"), CalculationCoreBase.CalcMode.Mode_UnkEQN3);
                    return true;
                }
            }
        } catch (Exception ex) {}
        return false;
    }

    /**
     * Bar selections need no action here.
     */
    @Override
    public void onKeySelected(int barIndex, int buttonIndex) {}

    /**
     * Saved labels, scales and drawables of a slider key.
     */
    public static class KeyState {
        /**
         * textA is the unshifted label and textB the shifted one.
         */
        public String textA;
        public String textB;
        public float scale;
        public float shiftScale;
        public Drawable imageDrawable;
        public Drawable highlightDrawable;
        public Drawable bgDrawable;
        public String buttonType;
        /**
         * The key view the state was read from.
         */
        public View view;

        /**
         * Other view types leave every field at its default.
         */
        public KeyState(View keyView) {
            if (keyView instanceof ButtonSliderExView) {
                ButtonSliderExView key = (ButtonSliderExView) keyView;
                textA = key.selectValue(false);
                textB = key.selectValue(true);
                scale = key.getTextScale();
                shiftScale = key.getTextShiftScale();
                imageDrawable = key.getImageDrawable();
                highlightDrawable = key.getImageDrawableHighlight();
                bgDrawable = key.getImageBGDrawable();
                buttonType = key.getType();
                view = keyView;
            }
            else if (keyView instanceof ButtonSliderWhiteExView) {
                ButtonSliderWhiteExView key = (ButtonSliderWhiteExView) keyView;
                textA = key.getValueFor(false);
                textB = key.getValueFor(true);
                scale = key.getTextScale();
                shiftScale = key.getTextShiftScale();
                imageDrawable = key.getImageDrawable();
                highlightDrawable = key.getImageDrawableHighlight();
                bgDrawable = key.getImageBGDrawable();
                buttonType = key.getType();
                view = keyView;
            }
        }

        /**
         * Returns null for a missing view, so callers must expect null entries.
         */
        public static KeyState fromView(View keyView) {
            if (null == keyView) return null;
            return new KeyState(keyView);
        }

        /**
         * Resets textColor to 0, the value that callers of setSliderText pass for the default,
         * which removes any color a mode gave the key. The current shift state is kept.
         */
        public void applyTo(View keyView) {
            if (null == keyView) return;
            if (keyView instanceof ButtonSliderExView) {
                ButtonSliderExView key = (ButtonSliderExView) keyView;
                key.textColor = 0;
                key.setTextScaleNoUpdate(scale);
                key.setTextShiftScaleNoUpdate(shiftScale);
                key.setData(textA, textB, imageDrawable, highlightDrawable, bgDrawable, buttonType, key.getShift());
            }
            else if (keyView instanceof ButtonSliderWhiteExView) {
                ButtonSliderWhiteExView key = (ButtonSliderWhiteExView) keyView;
                key.textColor = 0;
                key.setTextScaleNoUpdate(scale);
                key.setTextShiftScaleNoUpdate(shiftScale);
                key.setContent(textA, textB, imageDrawable, highlightDrawable, bgDrawable, buttonType, key.getShift());
            }
        }
    }
}
