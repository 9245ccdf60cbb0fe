/*
 * Slide-up panel for equation results: a header with title, close and fraction buttons, plus
 * equation, info and roots tables, each with a label and divider. show attaches the panel to a
 * parent, stretches it over that parent and slides it up from below. hide slides it down, and
 * onAnimationEnd then detaches it. The animating flag turns any show or hide that arrives
 * mid-animation into a no-op.
 */
package com.ralrotec.uicomponent.eqnviews;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import app.core.ViewGeometry;

import com.ralrotec.calculatorfree.R;
import com.ralrotec.listview.MathTableView;

public class EQNResultView extends ConstraintLayout implements Animation.AnimationListener {

    public Guideline guideBotEqn;
    public Guideline guideBotInfo;

    public TextView simpLabel;
    public View simpLine;

    public TextView rootsLabel;
    public View rootLine;

    public TextView infoLabel;
    public View infoLine;

    public View endLine;
    public MathTableView tableEqn;
    public MathTableView tableInfo;
    public MathTableView tableRoots;
    public ViewGroup container;
    public View headerView;
    public TextView closeButton;
    public TextView titleLabel;
    public TextView fractionButton;

    /**
     * Set from the start of a show or hide until its animation ends.
     */
    boolean animating = false;
    /**
     * Only hide sets this, so the shared onAnimationEnd detaches the view after a slide-out but
     * not after a slide-in.
     */
    boolean hideOnAnimationEnd = false;

    @Override
    public void onAnimationEnd(Animation animation) {
        animating = false;
        // Both animations report to this one listener, so this flag is what tells a finished hide
        // apart from a finished show.
        if (hideOnAnimationEnd){
            hideOnAnimationEnd=false;
            ViewGeometry.removeFromParent(this);
        }
    }

    public EQNResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void initialize(){
    }



    // Slides the view down and detaches it once the animation ends
    public void hide (Object sender){
        if (!animating && getParent() != null) {
            animating = true;
            hideOnAnimationEnd = true;
            // Moves down by the view's own height, e.g. 600 px for a 600 px panel, in 250 ms;
            // fill-after keeps it off screen until it is removed.
            TranslateAnimation animation = new TranslateAnimation(0, 0,  0, getHeight());
            animation.setDuration(250);
            animation.setFillAfter(true);
            animation.setAnimationListener(this);
            startAnimation(animation);

        }
    }

    // Attaches the view filling the parent and slides it in from below
    public void show (ViewGroup parent)
    {
        if (animating) return;

        animating = true;
        // addView needs a child without a parent, so a panel still attached elsewhere is detached
        // first.
        if (getParent() != null)
            ViewGeometry.removeFromParent(this);

        parent.addView(this);
        // Zero size with all four edges tied to the parent's id makes ConstraintLayout stretch the
        // panel over the whole parent.
        ConstraintLayout.LayoutParams layout = new LayoutParams(0,0);

        layout.leftToLeft = parent.getId();
        layout.rightToRight = parent.getId();
        layout.topToTop = parent.getId();
        layout.bottomToBottom = parent.getId();

        this.setLayoutParams(layout);
        // Starts one parent height below its resting place, just past the bottom edge, and slides
        // up in 400 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, parent.getHeight(), 0);
        animation.setDuration(400);
        animation.setFillAfter(true);
        animation.setAnimationListener(this);
        startAnimation(animation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        animating=true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = findViewById(R.id.HeaderView);
        titleLabel =findViewById(R.id.LbTitle);
        closeButton =findViewById(R.id.ButClose);

        container=findViewById(R.id.Container);

        guideBotEqn=findViewById(R.id.guide_boteqn);
        guideBotInfo=findViewById(R.id.guide_botinfo);

        simpLabel=findViewById(R.id.LbTextSimp);
        simpLine=findViewById(R.id.SimpLine);

        infoLabel=findViewById(R.id.LbTextInfo);
        infoLine=findViewById(R.id.InfoLine);

        rootsLabel=findViewById(R.id.LbTextRoots);
        rootLine=findViewById(R.id.RootLine);

        endLine=findViewById(R.id.EndLine);

        fractionButton=findViewById(R.id.ButFraction);

        tableEqn = findViewById(R.id.TableEQN);
        tableInfo = findViewById(R.id.TableInfo);
        tableRoots = findViewById(R.id.TableRoots);
        // Only the roots table uses the mathlistcell_save cell layout.
        if (tableRoots!=null)
            tableRoots.cellLayoutId = R.layout.mathlistcell_save;

        // The close button runs the same animated hide as outside callers.
        if (closeButton!=null)
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View sender) {

                    hide(sender);
                }
            });
    }
}
