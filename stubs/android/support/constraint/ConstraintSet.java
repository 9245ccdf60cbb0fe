/*
 * Copies each child's ConstraintLayout.LayoutParams by view id and writes copies back; clone skips
 * children without an id, unlike the library's ConstraintSet, which throws for them.
 */
package android.support.constraint;

import android.view.View;

import java.util.HashMap;

/**
 * Stand-in for the constraint-layout library's android.support.constraint.ConstraintSet: only the
 * members this project calls (clone, setDimensionRatio, applyTo). It keeps a copy of each child's
 * constraints by view id and writes them back.
 */
public class ConstraintSet {
    private final HashMap<Integer, ConstraintLayout.LayoutParams> constraints = new HashMap<Integer, ConstraintLayout.LayoutParams>();

    public void clone(ConstraintLayout layout) {
        constraints.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getId() != View.NO_ID && child.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                constraints.put(child.getId(), new ConstraintLayout.LayoutParams((ConstraintLayout.LayoutParams) child.getLayoutParams()));
            }
        }
    }

    public void setDimensionRatio(int viewId, String ratio) {
        ConstraintLayout.LayoutParams params = constraints.get(viewId);
        if (params == null) {
            params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            constraints.put(viewId, params);
        }
        params.dimensionRatio = ratio;
    }

    public void applyTo(ConstraintLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            ConstraintLayout.LayoutParams params = constraints.get(child.getId());
            if (child.getId() != View.NO_ID && params != null) {
                child.setLayoutParams(new ConstraintLayout.LayoutParams(params));
            }
        }
    }
}
