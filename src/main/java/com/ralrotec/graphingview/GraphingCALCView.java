/*
 * Provides a bottom panel that slides up over a parent view and lets the user evaluate the current
 * graph function in one of two tables: a value table with X=, Y= and dy/dx= rows, or an integral
 * table with Lower=, Upper= and ∫dx= rows. onFinishInflate must run first because it finds the
 * child views that every later method uses. setFunction and onCalcModeClick go through
 * setCalcMode, which creates the table rows on first use and sets activeTable; the arrow and
 * keypad handlers then work on that table. The animating and pendingHide flags link slideIn and
 * slideOut to the animation callbacks, and the panel removes itself from its parent only after
 * sliding out.
 */
package com.ralrotec.graphingview;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import app.core.ViewGeometry;

import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.graphingcore.GraphingFoundation.GraphObject;
import com.ralrotec.graphingcore.GraphingFoundation.InequalityFunction;
import com.ralrotec.graphingcore.GraphingFoundation.ParametricFunction;
import com.ralrotec.graphingcore.GraphingFoundation.PolarFunction;
import com.ralrotec.graphingcore.GraphingFoundation.SequenceFunction;
import com.ralrotec.graphingview.GraphingView.GraphCALCMode;
import com.ralrotec.listview.MathTableView;

import java.util.HashMap;

/**
 * Registers itself as the listener for its own slide animations so that onAnimationEnd can clear
 * the animating flag and finish a pending hide.
 */
public class GraphingCALCView extends ConstraintLayout implements Animation.AnimationListener {

    public TextView fxBackButton;
    public TextView fxNextButton;
    public TextView closeButton;
    public TextView leftKey;
    public TextView rightKey;
    public TextView upKey;
    public TextView downKey;
    public ViewGroup displayView;
    public ViewGroup headerView;
    public ViewGroup lowerPanel;
    public TextView fxLabel;
    public TextView calcModeButton;
    /**
     * Zero means unset: setCalcMode then gives the active table a scale of 0.735 in place of this
     * value.
     */
    public float scale = 0;
    /**
     * Set while a slide is running, so slideIn and slideOut are ignored until onAnimationEnd
     * clears it.
     */
    private boolean animating;
    /**
     * Set only by slideOut, so onAnimationEnd removes the view from its parent only after a
     * slide-out and not after a slide-in.
     */
    private boolean pendingHide;
    /**
     * 0 selects the light colors in setSkin, and any other value the white text colors.
     * setFunction also reads it: with skin 1 a missing color becomes white, otherwise black.
     */
    int skinType;
    GraphObject currentFunction;
    /**
     * Whichever of valTable and integralTable setCalcMode last showed. All key and arrow handlers
     * act on it, so they need setCalcMode to have run first.
     */
    MathTableView activeTable;
    public MathTableView valTable;
    public MathTableView integralTable;
    public Guideline keyboardTopGuide;
    GraphCALCMode calcMode = GraphCALCMode.GraphCALCModeVal;
    /**
     * Maps a key label to the text inserted for it. Labels with no entry are passed through
     * unchanged by onKeyPress.
     */
    HashMap replacements;
    /**
     * Passed to insertText on each key press and flipped by the Ins key.
     */
    boolean insertMode;

    public GraphingCALCView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReplacements();
    }
    public GraphCALCMode getCalcMode() {
        return calcMode;
    }
    /**
     * Switches to integral mode only when the current function is an InequalityFunction. For any
     * other function the click is ignored while in value mode. Leaving integral mode is always
     * allowed.
     */
    public void onCalcModeClick(Object sender) {
        if (calcMode == GraphCALCMode.GraphCALCModeVal) {
            if (!(currentFunction instanceof InequalityFunction))
                return;

            setCalcMode(GraphCALCMode.GraphCALCModeIntg);
        }
        else {
            setCalcMode(GraphCALCMode.GraphCALCModeVal);
        }
    }
    /**
     * Does nothing while another slide is running or when the view is not attached. Otherwise it
     * slides the panel down by its own height and marks a hide as pending.
     */
    public void slideOut(Object sender) {
        if (!animating && getParent() != null) {
            animating = true;
            pendingHide = true;
            // Moves from no offset to a downward offset equal to the view's height, which takes
            // the panel fully below its current position.
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, getHeight());
            anim.setDuration(200);
            // Keeps the view at its end position after the animation, so the panel does not jump
            // back before onAnimationEnd removes it.
            anim.setFillAfter(true);
            anim.setAnimationListener(this);
            startAnimation(anim);
        }
    }
    /**
     * Shows the function label, stores dataSet as the current function and redraws the tables. It
     * always ends in setCalcMode, so the rows and their headers match the new function.
     */
    public void setFunction(String text, int color, GraphObject dataSet) {
        // A color of 0 means none was given, so it is replaced by a default that stands out
        // against the skin's background.
        if (color == 0)
            color = (skinType == 1) ? Color.WHITE : Color.BLACK;

        String txt;
        // Text longer than 35 characters is cut to its first 33 characters plus an ellipsis. For
        // example, a 40-character label becomes 34 characters, and a label of exactly 35
        // characters is shown unchanged.
        if (text.length() > 35)
            txt = text.substring(0, 33) + "\u2026";
        else
            txt = text;

        fxLabel.setTextColor(color);
        fxLabel.setText(txt);
        currentFunction = dataSet;
        fxBackButton.setTextColor(color);
        fxNextButton.setTextColor(color);
        // Parametric, polar and sequence functions are forced into value mode. Calling setCalcMode
        // again with the same mode still rebuilds the row headers and refreshes the table.
        if (dataSet instanceof ParametricFunction || dataSet instanceof PolarFunction || dataSet instanceof SequenceFunction) {
            if (calcMode != GraphCALCMode.GraphCALCModeVal)
                setCalcMode(GraphCALCMode.GraphCALCModeVal);
            else
                setCalcMode(calcMode);  // to force table refresh
        }
        else {
            setCalcMode(calcMode);      // to force table refresh
        }
    }
    public void onDownClick(Object sender) {
        activeTable.moveDown();
    }
    public void onLeftClick(Object sender) {
        activeTable.moveLeft();
    }
    /**
     * Sets the dark skin as the default and builds the replacements map. It is called from the
     * constructor, so the map exists before any key press arrives.
     */
    void initReplacements() {

        // default to dark skin
        skinType = 1;

        // initialize key string replacements
        replacements = new HashMap();
        addReplacement("\u207B\u00B9", "X\u207B\u00B9");
        addReplacement("sin\u207B\u00B9(", "Sin\u207B\u00B9");
        addReplacement("sin(", "Sin");
        addReplacement("cos\u207B\u00B9(", "Cos\u207B\u00B9");
        addReplacement("cos(", "Cos");
        addReplacement("tan\u207B\u00B9(", "Tan\u207B\u00B9");
        addReplacement("tan(", "Tan");
        addReplacement("^", "\u039B");
        addReplacement("\u02B3", "r");
        addReplacement("\u221A(", "\u221A");
        addReplacement("\u00B3\u221A(", "\u00B3\u221A");
        addReplacement("\u00B2\u200A", "\u00B2");
        // Two different labels can map to the same inserted text. Here both the plain superscript
        // label and its X-prefixed form insert the same string, and further down the two minus
        // labels do the same.
        addReplacement("\u00B2\u200A", "X\u00B2");
        addReplacement("\u00B3\u200A", "\u00B3");
        addReplacement("\u00B3\u200A", "X\u00B3");
        addReplacement("E", "EE");
        addReplacement("-", "(-)");
        addReplacement("-", "(\u2013)");
        addReplacement("/", "\u00F7");
        addReplacement("\u2731", "\u00D7");
        addReplacement("\u2212", "\u2013");
        addReplacement("+", "+");
        addReplacement("\u200A10^(", "10\u02E3");
        addReplacement("log(", "Log");
        addReplacement("\u200Ae^(", "e\u02E3");
        addReplacement("ln(", "Ln");
    }
    /**
     * Looks up the key's replacement text, then handles the control keys. 2ND and Enter are
     * matched but do nothing, so they never reach the table as text. Any other key is inserted
     * into the active table.
     */
    public void onKeyPress(View sender, String rawKey) {
        String key;

        // substitute key name if necessary
        if (replacements.get(rawKey) != null)
            key = (String)replacements.get(rawKey);
        else
            key = rawKey;

        // handle internal keys first
        if (key.equals("2ND")) {
        }
        else if (key.equals("DEL")) {
            activeTable.deleteBackward();
        }
        else if (key.equals("Ins")) {
            // The new value takes effect from the next inserted key, because insertText reads
            // insertMode on every call.
            insertMode = !insertMode;
        }
        else if (key.equals("Clear")) {
            activeTable.setText("");
            activeTable.setCaretVisible(true);
        }
        else if (key.equals("Enter")) {
        }
        else {
            // all other keys are just sent to table
            activeTable.insertText(key, false, insertMode);

            // special handling for Pi/2 key
            if (key.equals("\u03C0/2")) {
                // After the π/2 text is inserted, the caret is moved two positions to the right.
                activeTable.moveRight();
                activeTable.moveRight();
            }
        }
    }
    /**
     * The second argument is the map key and the first is the value, so the calls above read as
     * text first and label second.
     */
    void addReplacement(String newRawKey, String oldRawKey) {
        replacements.put(oldRawKey, newRawKey);
    }
    public void onRightClick(Object sender) {
        activeTable.moveRight();
    }
    /**
     * Attaches the panel to parent, gives it a height and slides it up from below. It is ignored
     * while another slide is running.
     */
    public void slideIn(ViewGroup parent) {
        if (animating)
            return;

        animating = true;
        parent.addView(this);
        float height = 335;
        // The height defaults to 335 dp. Once the parent has been laid out, it is 0.52473766 of
        // the parent's pixel height converted to dp; for example, a 1000 px parent gives about
        // 524.7 px before conversion.
        if (parent != null) {
            if (parent.getHeight() > 0)
                height = ViewGeometry.pxToDp(parent.getHeight() * 0.52473766f);
        }

        // A width of 0 with both left and right constraints on the parent stretches the panel
        // across the parent's full width. The bottom constraint pins it to the parent's bottom
        // edge.
        ConstraintLayout.LayoutParams newLayout = new ConstraintLayout.LayoutParams(0, (int)ViewGeometry.dpToPx(height));
        newLayout.leftToLeft = parent.getId();
        newLayout.rightToRight = parent.getId();
        newLayout.bottomToBottom = parent.getId();
        setLayoutParams(newLayout);

        // Starts one panel height below the final position and moves to zero offset, so the panel
        // rises into view.
        TranslateAnimation anim = new TranslateAnimation(0, 0, ViewGeometry.dpToPx(height), 0 );
        anim.setDuration(200);
        anim.setFillAfter(true);
        anim.setAnimationListener(this);
        startAnimation(anim);
    }
    public void onUpClick(Object sender) {
        activeTable.moveUp();
    }
    /**
     * Runs after both kinds of slide. After a slide-out it also detaches the view, and pendingHide
     * is cleared first so a later slide-in is not removed.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        animating = false;
        if (pendingHide)
        {
            pendingHide = false;
            ViewGeometry.removeFromParent(this);
        }
    }
    @Override
    public void onAnimationRepeat(Animation animation) {

    }
    /**
     * Takes color parts in the range 0 to 1, multiplies each by 255 and truncates the result. For
     * example, 0.5 becomes 127 and 1.0 becomes 255, and alpha is passed to Color.argb first.
     */
    public static int argbColor(double r, double g, double b, double a) {
        return Color.argb((int)(255 * a), (int)(255 * r), (int)(255 * g), (int)(255 * b));
    }
    public void refresh() {
    }
    @Override
    public void onAnimationStart(Animation animation) {
        animating = true;
    }
    /**
     * Finds every child view by id once the layout has been inflated. Until this has run, the
     * fields stay null and setCalcMode or setSkin would fail on them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        displayView = (ViewGroup)findViewById(ViewIds.DisplayView);
        headerView = (ViewGroup)findViewById(ViewIds.HeaderView);
        fxLabel = (TextView)findViewById(ViewIds.LbFx);
        fxBackButton = (TextView)findViewById(ViewIds.ButFxBack);
        fxNextButton = (TextView)findViewById(ViewIds.ButFxNext);
        closeButton = (TextView)findViewById(ViewIds.ButClose);
        leftKey = (TextView)findViewById(ViewIds.KeyLeft);
        rightKey = (TextView)findViewById(ViewIds.KeyRight);
        upKey = (TextView)findViewById(ViewIds.KeyUp);
        downKey = (TextView)findViewById(ViewIds.KeyDown);
        calcModeButton = (TextView)findViewById(ViewIds.ButCalcMode);
        valTable = (MathTableView)findViewById(ViewIds.TblVal);
        integralTable = (MathTableView)findViewById(ViewIds.TblIntg);
        keyboardTopGuide = (Guideline)findViewById(ViewIds.guideKBTop);

        // A listener is attached only when its view exists in the layout. The back, next and close
        // buttons get no click listener here.
        if (calcModeButton != null) {
            calcModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCalcModeClick(v);
                }
            });
        }
        if (leftKey != null) {
            leftKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLeftClick(v);
                }
            });
        }
        if (rightKey != null) {
            rightKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightClick(v);
                }
            });
        }
        if (upKey != null) {
            upKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUpClick(v);
                }
            });
        }
        if (downKey != null) {
            downKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDownClick(v);
                }
            });
        }
    }
    /**
     * Sets the mode, shows the matching table and makes it the active table. It then copies the
     * table's default color into each row. The whole body runs inside a lock on this view.
     */
    public void setCalcMode(GraphCALCMode value) {
        synchronized (this) {
            MathExpression expression;
            MathTableView.MathCellRecord record;
            calcMode = value;

            if (calcMode == GraphCALCMode.GraphCALCModeVal) {
                // The three rows are created only the first time the table is empty, so later
                // calls keep any values already entered.
                if (valTable.getRecordCount() <= 0) {
                    expression = new MathExpression("");
                    record = MathTableView.MathCellRecord.create(null, "X=", expression, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, true);
                    valTable.addRecord(record, false);

                    expression = new MathExpression("");
                    record = MathTableView.MathCellRecord.create(null, "Y=", expression, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, false);
                    valTable.addRecord(record, false);

                    expression = new MathExpression("");
                    record = MathTableView.MathCellRecord.create(null, "dy/dx=", expression, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, false);
                    valTable.addRecord(record, false);
                }

                // The first row's header is rebuilt on every call to match the function type,
                // because the same rows are reused across functions.
                record = valTable.getRecord(0);
                if (currentFunction instanceof SequenceFunction)
                    record.Header = "\u03B7=";
                else if (currentFunction instanceof PolarFunction)
                    record.Header = "\u03B8=";
                else if (currentFunction instanceof ParametricFunction)
                    record.Header = "T=";
                else
                    record.Header = "X=";

                valTable.setVisibility(View.VISIBLE);
                integralTable.setVisibility(View.INVISIBLE);
                valTable.refreshAdapter();
                // Focuses the first cell and shows the caret, so typing goes into the X= row
                // straight after a mode change.
                valTable.focusCellView(new MathTableView.CellPosition(0, 0), true);
                activeTable = valTable;
                activeTable.setCaretVisible(true);

                calcModeButton.setText("Val d/dx");
            }
            else {
                // Builds the Lower=, Upper= and ∫dx= rows the first time only, in the same way as
                // the value table.
                if (integralTable.getRecordCount() <= 0) {
                    expression = new MathExpression("");
                    record = MathTableView.MathCellRecord.create(null, "Lower=", expression, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, true);
                    integralTable.addRecord(record, false);

                    expression = new MathExpression("");
                    record = MathTableView.MathCellRecord.create(null, "Upper=", expression, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, true);
                    integralTable.addRecord(record, false);

                    expression = new MathExpression("");
                    record = MathTableView.MathCellRecord.create(null, "\u222Bdx=", expression, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, false);
                    integralTable.addRecord(record, false);
                }

                valTable.setVisibility(View.INVISIBLE);
                integralTable.setVisibility(View.VISIBLE);
                integralTable.refreshAdapter();
                integralTable.focusCellView(new MathTableView.CellPosition(0, 0), true);
                activeTable = integralTable;
                activeTable.setCaretVisible(true);
                calcModeButton.setText("\u222Bdx");
            }

            // apply scale and text colors to the active table
            if (scale != 0)
                activeTable.scale = scale;
            else
                activeTable.scale = 0.735;

            // Copies each row's colors from the table default. Colors changed by setSkin therefore
            // reach the rows only at the next call to setCalcMode.
            for (int i = 0; i < activeTable.getRecordCount(); ++i) {
                record = activeTable.getRecord(i);
                record.HeaderColor = activeTable.defaultDrawInfo.color;
                record.TextColor = activeTable.defaultDrawInfo.color;
            }
        }
    }
    public void setShiftMode(boolean mode) {
    }
    /**
     * Sets the colors for a skin. Only 0 selects the light palette; any other value makes both
     * tables draw with white. The new table colors appear on the rows only after the next
     * setCalcMode.
     */
    public void setSkin(int value) {
        int tint;

        skinType = value;
        // The light skin sets tinted arrow and mode keys, light header and display backgrounds, a
        // grey close button and dark table text.
        if (skinType == 0) {
            tint = GraphingCALCView.argbColor(0.11372549019607843, 0.6431372549019608, 0.9529411764705882, 1.0);
            leftKey.setTextColor(tint);
            rightKey.setTextColor(tint);
            upKey.setTextColor(tint);
            downKey.setTextColor(tint);
            calcModeButton.setTextColor(tint);
            headerView.setBackgroundColor(GraphingCALCView.argbColor(0.9529411764705882, 0.9529411764705882, 0.9568627450980393, 1.0));
            displayView.setBackgroundColor(GraphingCALCView.argbColor(0.9803921568627451, 0.9803921568627451, 0.9803921568627451, 1.0));

            // The lower panel is painted only when the field has been set, because onFinishInflate
            // does not look it up.
            if (lowerPanel != null)
                lowerPanel.setBackgroundColor(GraphingCALCView.argbColor(0.8862745098039215, 0.8862745098039215, 0.8862745098039215, 1.0));

            tint = GraphingCALCView.argbColor(0.3058823529411765, 0.2980392156862745, 0.29411764705882354, 1.0);
            closeButton.setTextColor(tint);
            tint = GraphingCALCView.argbColor(0.25098039215686274, 0.24313725490196078, 0.23529411764705882, 1.0);
            // Both tables get the same color, so switching modes does not change the look.
            valTable.defaultDrawInfo.color = (int) tint;
            valTable.caretColor = (int) tint;
            integralTable.defaultDrawInfo.color = (int) tint;
            integralTable.caretColor = (int) tint;
        }
        else {
            // Only the table text and caret colors change on this path. The key tints and
            // backgrounds set by an earlier light skin stay as they are.
            valTable.defaultDrawInfo.color = Color.WHITE;
            valTable.caretColor = Color.WHITE;
            integralTable.defaultDrawInfo.color = Color.WHITE;
            integralTable.caretColor = Color.WHITE;
        }
    }
}
