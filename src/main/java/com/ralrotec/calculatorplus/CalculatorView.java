package com.ralrotec.calculatorplus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelix.view.SlideKeyboardView;
import com.calbelix.view.StaticKeyboardView;
import com.ralrotec.calculationcore.CalculationEvaluator;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.graphingview.MainTableView;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.FxHistoryBar;
import com.ralrotec.uicomponent.MainDisplay;
import com.ralrotec.uicomponent.ProgramEditorView;
import com.ralrotec.uicomponent.ProgramTableView;
import com.ralrotec.uicomponent.TableEditorView;
import com.ralrotec.uicomponent.YVarView;
import com.ralrotec.uicomponent.alphapad.AlphaPadFragment;
import com.ralrotec.uicomponent.cviews.CSubtitleBoxView;
import com.ralrotec.uicomponent.eqnviews.EQNResultView;
import com.ralrotec.uicomponent.eqnviews.EQNView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Root of calculatorplus_main and calculatorinfinity_main. From the top: the banner strip
 * (bannerPercent of the height), the display area (contentLayout with mainDisplay), the base
 * selector band (baseRatio), the Fx history bar while showFxBar is set, and the keyboard at the
 * bottom (keyboardUpPercent of the height). The matrix pad overlays the keyboard, and displayLayout
 * lies over everything below the banner and holds the alpha pad under keyboardGuideline. A non-zero
 * keyboardRatio moves the bottom of the display to that share of the height, measured from the
 * top of this view. Any other child (pages added at run time, fragments put into
 * R.id.layoutCalculator) keeps its own constraints; one added without layout params fills the view.
 */
public class CalculatorView extends ConstraintLayout {

    // The display area. One FrameLayout is known under all five names: editors, tables and pages
    // added through any of them cover the main display, the latest added on top.
    public FrameLayout contentLayout;
    public FrameLayout contentContainer;
    public FrameLayout contentFrame;
    public FrameLayout editorContainer;
    public FrameLayout overlayContainer;
    public MainDisplay mainDisplay;
    // No layout gives a display background or display images, so these stay null and the
    // fragment paints mainDisplay with the skin colours instead.
    public ConstraintLayout backgroundLayout;
    public ImageView displayImage;
    public ImageView displayExtImage;
    public TextView modeLabel;
    public TextView angleLabel;
    public MathEditorView statEditor;

    public FxHistoryBar fxHistoryBar;
    public StaticKeyboardView staticKeyboard;
    public SlideKeyboardView slideKeyboard;

    // The alpha pad's container is known as padContainer, alphaPadContainer and topPanel.
    public ConstraintLayout displayLayout;
    public Guideline keyboardGuideline;
    public FrameLayout padContainer;
    public FrameLayout alphaPadContainer;
    public View topPanel;
    public FrameLayout matrixPadContainer;
    public FrameLayout baseKeyboardContainer;

    public FrameLayout bannerContainer;
    public Guideline bannerView;

    public boolean showFxBar = false;
    public boolean hidden = false;
    // Shares of the view height.
    public float bannerPercent = 0.0F;
    public float keyboardUpPercent;
    public double keyboardRatio = 0.0;
    public double baseRatio = 0.0;

    // Views and objects the fragment registers here while they are in use.
    public CalculationEvaluator core;
    public WeakReference<ConfigView> configRef;
    public TableEditorView activePanel;
    public TableEditorView activeTableEditor;
    public ProgramEditorView activeProgramEditor;
    public ProgramTableView programView;
    public MainTableView mainTable;
    public YVarView yVarView;
    public MathEditorView listEditor;
    public MathEditorView matrixEditor;
    public EQNView equationEditor;
    public EQNResultView equationResult;
    public AlphaPadFragment activePad;
    public ArrayList<CSubtitleBoxView> subtitleBoxes;

    // Height of the Fx history bar as the layout gives it.
    int fxBarHeight;
    // Bottom of the display while updateLayout(int) animates it, else -1.
    int animatedBottom = -1;
    ValueAnimator layoutAnimator;

    public CalculatorView(Context context) {
        super(context);
        init();
    }

    public CalculatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    void init() {
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.KBUP_PERCENT, typedValue, true);
        keyboardUpPercent = typedValue.getFloat();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentLayout = findViewById(R.id.contentLayout);
        contentContainer = contentLayout;
        contentFrame = contentLayout;
        editorContainer = contentLayout;
        overlayContainer = contentLayout;
        mainDisplay = findViewById(R.id.mainDisplay);
        modeLabel = findViewById(R.id.modeLabel);
        angleLabel = findViewById(R.id.angleLabel);
        // The stat editor is an included layout; it counts only once that layout is an editor.
        View editor = findViewById(R.id.statEditor);
        if (editor instanceof MathEditorView) {
            statEditor = (MathEditorView) editor;
        }

        fxHistoryBar = findViewById(R.id.fxHistoryBar);
        staticKeyboard = findViewById(R.id.staticKeyboard);
        slideKeyboard = findViewById(R.id.slideKeyboard);

        displayLayout = findViewById(R.id.displayLayout);
        keyboardGuideline = findViewById(R.id.guideKBTop);
        padContainer = findViewById(R.id.AlphaContainer);
        alphaPadContainer = padContainer;
        topPanel = padContainer;
        matrixPadContainer = findViewById(R.id.MatrixPad);
        baseKeyboardContainer = findViewById(R.id.BaseKeyboard);

        bannerContainer = findViewById(R.id.bannerContainer);
        bannerView = findViewById(R.id.bannerGuide);

        if (fxHistoryBar != null) {
            fxBarHeight = Math.max(0, fxHistoryBar.getLayoutParams().height);
            fxHistoryBar.setVisibility(showFxBar ? View.VISIBLE : View.GONE);
        }
    }

    // Children added without layout params (pages, overlays) fill the view.
    @Override
    protected ConstraintLayout.LayoutParams generateDefaultLayoutParams() {
        return new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Even skins are light and odd skins dark. The view and the display area take the screen
     * colour, the keyboard and the panels over it the keyboard colour, which the fragment also
     * gives the navigation bar.
     */
    public void setSkin(int skin) {
        int screenColor;
        int keyboardColor;
        if (skin % 2 == 0) {
            screenColor = Color.argb(255, 250, 250, 250);
            keyboardColor = Color.argb(255, 230, 230, 230);
        } else {
            screenColor = Color.argb(255, 26, 26, 27);
            keyboardColor = Color.argb(255, 26, 26, 27);
        }
        setBackgroundColor(screenColor);
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(screenColor);
        }
        if (bannerContainer != null) {
            bannerContainer.setBackgroundColor(screenColor);
        }
        if (staticKeyboard != null) {
            staticKeyboard.setBackgroundColor(keyboardColor);
        }
        if (slideKeyboard != null) {
            slideKeyboard.setBackgroundColor(keyboardColor);
        }
        if (baseKeyboardContainer != null) {
            baseKeyboardContainer.setBackgroundColor(keyboardColor);
        }
        if (matrixPadContainer != null) {
            matrixPadContainer.setBackgroundColor(keyboardColor);
        }
    }

    /** Lays the view out again after showFxBar, bannerPercent or keyboardUpPercent changed. */
    public void updateLayout() {
        if (fxHistoryBar != null) {
            fxHistoryBar.setVisibility(showFxBar ? View.VISIBLE : View.GONE);
        }
        applyRatios();
    }

    /**
     * Like updateLayout(), but the bottom of the display moves to its new place over duration ms,
     * so it follows a keyboard that slides over the same time.
     */
    public void updateLayout(int duration) {
        if (fxHistoryBar != null) {
            fxHistoryBar.setVisibility(showFxBar ? View.VISIBLE : View.GONE);
        }
        int height = getHeight();
        if (duration <= 0 || height <= 0 || contentLayout == null) {
            applyRatios();
            return;
        }
        int from = animatedBottom >= 0 ? animatedBottom : contentLayout.getBottom();
        if (layoutAnimator != null) {
            layoutAnimator.cancel();
        }
        animatedBottom = from;
        final ValueAnimator animator = ValueAnimator.ofInt(from, displayBottom(height));
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedBottom = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (layoutAnimator == animator) {
                    layoutAnimator = null;
                    animatedBottom = -1;
                    requestLayout();
                }
            }
        });
        layoutAnimator = animator;
        animator.start();
    }

    /** Lays the view out again at once after keyboardRatio or baseRatio changed. */
    public void applyRatios() {
        if (layoutAnimator != null) {
            ValueAnimator animator = layoutAnimator;
            layoutAnimator = null;
            animator.cancel();
        }
        animatedBottom = -1;
        requestLayout();
    }

    // Example: height 2000 px, keyboardUpPercent 0.45, no Fx bar and no base band give a display
    // bottom at 2000 - 900 = 1100 px; keyboardRatio 0.1925 puts it at 385 px instead.
    int displayBottom(int height) {
        if (keyboardRatio > 0.0) {
            return (int) Math.round(keyboardRatio * height);
        }
        return keyboardTop(height) - fxHeight() - (int) Math.round(baseRatio * height);
    }

    int keyboardTop(int height) {
        return height - Math.round(keyboardUpPercent * height);
    }

    int fxHeight() {
        return showFxBar && fxHistoryBar != null ? fxBarHeight : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        placeAreas(MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Puts every area at its rows for the given height. The ratios become constraints to this
     * view's top and bottom, which the constraint layout then measures and places.
     */
    void placeAreas(int height) {
        int bannerBottom = bannerContainer != null ? Math.round(bannerPercent * height) : 0;
        int keyboardTop = keyboardTop(height);
        int displayBottom = animatedBottom >= 0 ? animatedBottom : displayBottom(height);
        displayBottom = Math.max(bannerBottom, displayBottom);
        int baseBottom = displayBottom + (int) Math.round(baseRatio * height);
        place(bannerContainer, 0, bannerBottom, height);
        place(contentLayout, bannerBottom, displayBottom, height);
        place(baseKeyboardContainer, displayBottom, baseBottom, height);
        place(fxHistoryBar, baseBottom, baseBottom + fxHeight(), height);
        place(staticKeyboard, keyboardTop, height, height);
        place(slideKeyboard, keyboardTop, height, height);
        place(matrixPadContainer, keyboardTop, height, height);
        place(displayLayout, bannerBottom, height, height);
    }

    // Full width, from top to bottom (clamped to the view), through a 0 height between margins.
    void place(View child, int top, int bottom, int height) {
        if (child == null || child.getParent() != this) {
            return;
        }
        top = Math.max(0, Math.min(top, height));
        bottom = Math.max(top, Math.min(bottom, height));
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) child.getLayoutParams();
        params.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        params.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.leftMargin = 0;
        params.rightMargin = 0;
        params.topMargin = top;
        params.bottomMargin = height - bottom;
    }
}
