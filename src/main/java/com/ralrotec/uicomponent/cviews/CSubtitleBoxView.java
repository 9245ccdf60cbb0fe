/*
 * Shows subtitle text in a box over a container for a limited time, then fades it out. show()
 * moves the box into container if its parent differs, fades it in to partial opacity and schedules
 * a fade-out through a reused Handler and Runnable. positionAboveAnchor() then places the box
 * horizontally centred on anchorView's middle, shifted by offset, but only while the box is still
 * showing.
 */
package com.ralrotec.uicomponent.cviews;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Constraints;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.ViewGeometry;

import com.ralrotec.calculatorfree.R;

public class CSubtitleBoxView extends ConstraintLayout {
    public TextView subtitleText;
    public double displaySeconds;
    public ViewGroup container;
    public View anchorView;
    /**
     * Starts at (0, 0); x moves the box right, y moves it up.
     */
    PointF offset;

    public CSubtitleBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOffset();
    }

    Handler handler;
    Runnable hideTask;
    public void fadeOut() {
        animate().alpha(0).setDuration(450);
    }
    void initOffset() {
        offset = new PointF(0, 0);
    }
    /**
     * show for a specified amount of time and then fade out
     */
    public void show() {
        // schedule fade out
        if (handler==null) handler = new Handler();
        if (hideTask==null) hideTask = new Runnable() {
            @Override
            public void run() {
                fadeOut();
            }
        };
        handler.removeCallbacks(hideTask); // remove any pending task
        // A non-positive displaySeconds falls back to 4000 ms; 2.5 seconds gives 2500 ms. Removing
        // the pending task first makes repeated calls restart the timer instead of stacking
        // fade-outs.
        handler.postDelayed(hideTask, (int) ((displaySeconds <= 0) ? 4000 : (displaySeconds * 1000)));

        // remove from old container, if necessary
        if (container != getParent()) {
            if (getParent() != null)
                ViewGeometry.removeFromParent(this);
            container.addView(this);
        }

        // show the box
        setVisibility(VISIBLE);
        // Fade-in
        setAlpha((float) (0.20));
        animate().alpha(0.865f).setDuration(175);
    }

    public void positionAboveAnchor() {
        // reposition this to be at the top of the anchor view
        if (getVisibility()==View.INVISIBLE || getVisibility()==View.GONE) return;
        // The fade-in starts at alpha 0.20, so a box below 0.19 counts as faded out and is not
        // moved.
        if (getAlpha() < 0.19) return;

        if (anchorView != null) {
            if (container != null && container instanceof ConstraintLayout) {
                Point pt = ViewGeometry.offsetPoint(new Point(anchorView.getWidth() / 2, anchorView.getHeight() / 2), anchorView, container);

                Constraints.LayoutParams lp;
                lp = new Constraints.LayoutParams((int) (container.getWidth() * 0.75), (int) ViewGeometry.dpToPx(60));
                lp.leftToLeft = container.getId();
                lp.topToTop = container.getId();
                // With the anchor centre at x 300 and a container 800 wide, the width is 600 and
                // the left margin is 300 - 300 + offset.x.
                lp.leftMargin = pt.x - lp.width / 2 + (int) this.offset.x;
                // The box's bottom edge sits at the anchor's centre, raised by offset.y.
                lp.topMargin = pt.y - lp.height - (int) offset.y;
                setLayoutParams(lp);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // subtitleText stays null until inflation finishes.
        subtitleText= findViewById(R.id.SubTitleText);
    }
}
