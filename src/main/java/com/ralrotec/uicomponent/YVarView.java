/*
 * Extends TableEditorView to keep a weak link to a YVarConfigView and stretch that panel over
 * itself. fillParentLayout gives the panel MATCH_PARENT size with all four edges constrained to
 * this view's id.
 */
package com.ralrotec.uicomponent;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;

public class YVarView extends TableEditorView {

    public int spare;

    /**
     * Does not keep the panel alive; once cleared, get returns null and fillParentLayout does
     * nothing because the resulting exception is caught.
     */
    public WeakReference<YVarConfigView> configViewRef;

    @Override
    void ensureHandler() {
        super.ensureHandler();
    }

    public void fillParentLayout() {
        try {

            ConstraintLayout.LayoutParams newParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
            );

            // pin all four sides of the config view to this view
            newParams.leftToLeft = getId();
            newParams.rightToRight = getId();
            newParams.topToTop = getId();
            newParams.bottomToBottom = getId();

            // The constraints name this view's id, so they resolve only when the panel shares a
            // ConstraintLayout parent with this view.
            this.configViewRef.get().setLayoutParams(newParams);
        }
        catch (Exception e) {}
    }

    public YVarView(Context context, AttributeSet attrs) { super(context, attrs); }
}
