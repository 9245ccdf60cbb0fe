/*
 * Shows a panel of five selectable labels inside a scroll container that slides open to the full
 * height of this layout and back. The expand button calls toggleExpanded, which flips the expanded
 * flag and the container's touch handling, then animates the container's layout height. The first
 * toggle records the collapsed height from the container's layout params. While expanded, tapping
 * any label except the first swaps its text into the first label, collapses the panel and reports
 * the new text to labelListener. setInfoView moves a caller-supplied view into infoContainer, and
 * setSkinID applies a light palette for even skin ids.
 */
package com.ralrotec.graphingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.ViewGeometry;

public class RegressionView extends ConstraintLayout {

    /**
     * Receives the tapped label view and the text that has just moved into regButton1.
     */
    public static interface LabelChangeListener {
        void onLabelChanged(Object inView, String string);
    }

    public LabelChangeListener labelListener;

    public View topSeparator;
    public View midSeparator;

    public ScrollView regContainer;
    public TextView expandButton;
    public TextView regButton1;
    public TextView regButton2;
    public TextView regButton3;
    public TextView regButton4;
    public TextView regButton5;

    protected ViewGroup infoView;
    protected ViewGroup infoContainer;

    /**
     * When true, toggleExpanded still updates the arrow, the touch handling and expanded, but
     * returns before any height change.
     */
    protected boolean animationsDisabled = false;
    /**
     * Label taps act only while this is true.
     */
    public boolean expanded;
    protected int skinId;

    /**
     * A negative value means not yet captured. The first toggleExpanded stores the container's
     * layout height here and uses it as the collapse target from then on.
     */
    float collapsedHeight = -1;

    public RegressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {}

    // Animates the container between its collapsed height and the full view height.
    public void toggleExpanded() {

        if (regContainer == null) return;

        ConstraintLayout.LayoutParams prms = (ConstraintLayout.LayoutParams) regContainer.getLayoutParams();

        if (prms == null) return;

        if (collapsedHeight < 0)
            collapsedHeight = (float) prms.height;

        float start = (float) prms.height;
        float end;

        // A 2-pixel tolerance decides which way to go. With a 600 px view, a container of 598 px
        // or more counts as open and collapses to collapsedHeight. A 300 px container opens to
        // 600.
        if (start >= (this.getHeight() - 2)) {
            end = collapsedHeight;
        } else {
            end = (float) this.getHeight();
        }

        // Opening installs a listener that consumes every touch on the container, and closing
        // removes it. The listener set in onFinishInflate consumes touches until the first
        // collapse.
        if (start >= this.getHeight() - 2) {
            expandButton.setText("\u25bc");
            regContainer.setOnTouchListener(null);
            expanded = false;
        } else {
            expandButton.setText("\u25b2");
            regContainer.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            expanded = true;
        }

        try {
            if (animationsDisabled) return;
            ValueAnimator anim = ValueAnimator.ofFloat(start, end);
            anim.setDuration(250);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            // start and end are copied into final locals so the anonymous listener can read them.
            final float f_end = end;
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        // Interpolates the height with the eased fraction. For example, going from
                        // 200 to 600 at fraction 0.5 gives 400.
                        prms.height = (int)(start + (f_end - start) * animation.getAnimatedFraction());
                        regContainer.setLayoutParams(prms);
                    } catch (Exception e) {
                        // If an update step fails, the height jumps straight to the target.
                        prms.height = (int) f_end;
                        regContainer.setLayoutParams(prms);
                    }
                }
            });
            anim.start();
            return;
        } catch (Exception e) {}
        // Reached only when building or starting the animator threw. The height is then set to the
        // target at once.
        prms.height = (int) end;
        regContainer.setLayoutParams(prms);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        topSeparator = findViewById(ViewIds.TopSeparator);
        midSeparator = findViewById(ViewIds.MidSeparator);

        regContainer = findViewById(ViewIds.RegContainerView);

        regButton1 = findViewById(ViewIds.ButReg1);
        regButton2 = findViewById(ViewIds.ButReg2);
        regButton3 = findViewById(ViewIds.ButReg3);
        regButton4 = findViewById(ViewIds.ButReg4);
        regButton5 = findViewById(ViewIds.ButReg5);
        expandButton = findViewById(ViewIds.ButExpandCont);
        infoContainer = findViewById(ViewIds.InfoContainer);

        // regContainer is used without a null check here, so the layout must contain
        // RegContainerView. This listener makes the container swallow touches from the start.
        this.regContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if (expandButton != null) expandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpanded();
            }
        });

        // While expanded, a tapped label swaps places with the first one.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Collapsed taps and taps on the first label do nothing. Any exception from
                    // the swap, such as a failed cast, is swallowed.
                    if (!expanded) {

                    } else if (v == regButton1) {

                    } else {
                        TextView otv = (TextView) v;
                        String ns = otv.getText().toString();
                        String os = regButton1.getText().toString();
                        regButton1.setText(ns);
                        otv.setText(os);
                        // Called only while expanded, so this always collapses. The listener is
                        // notified after the collapse has started.
                        toggleExpanded();
                        if (labelListener != null) labelListener.onLabelChanged(v, ns);
                    }
                } catch (Exception e) {}
            }
        };

        regButton1.setOnClickListener(listener);
        regButton2.setOnClickListener(listener);
        regButton3.setOnClickListener(listener);
        regButton4.setOnClickListener(listener);
        regButton5.setOnClickListener(listener);
    }

    /**
     * Replaces the info view. The old view goes through ViewGeometry.removeFromParent, and so does
     * the new one before addView, because ViewGroup.addView throws when the child still has a
     * parent. infoContainer must be bound, since it is used without a null check.
     */
    public void setInfoView(ViewGroup view) {
        if (infoView != null) {
            ViewGeometry.removeFromParent(infoView);
        }
        infoView = view;
        ViewGeometry.removeFromParent(view);
        infoContainer.addView(infoView);
    }

    public void setSkinID(int id) {
        this.skinId = id;
        // Even ids, such as 0 and 2, get the light palette. Odd ids only record skinId and leave
        // the current colors in place.
        if (id % 2 == 0) {
            this.setBackgroundColor(Color.parseColor("#f3f3f4"));
            this.topSeparator.setBackgroundColor(Color.parseColor("#32646464"));
            this.midSeparator.setBackgroundColor(Color.parseColor("#5A646464"));
            this.regButton1.setTextColor(Color.parseColor("#636261"));
            this.regButton2.setTextColor(Color.parseColor("#636261"));
            this.regButton3.setTextColor(Color.parseColor("#636261"));
            this.regButton4.setTextColor(Color.parseColor("#636261"));
            this.regButton5.setTextColor(Color.parseColor("#636261"));
            this.expandButton.setTextColor(Color.parseColor("#636261"));
        }
    }
}
