/*
 * Places children one axis at a time, horizontal first, finding each child's box by recursively
 * resolving the views it is anchored to; an anchor that leads back into a cycle counts as no
 * anchor. The library works out all constraints together with its solver instead.
 */
package android.support.constraint;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Stand-in for the constraint-layout library's android.support.constraint.ConstraintLayout: only
 * the members this project calls. A simple constraint layout: each side of a child is anchored to
 * the parent, a guideline or a sibling (with margins and bias), a 0 size fills between the anchors
 * (or takes a width/height percent or a dimension ratio), and guidelines sit at a begin, end or
 * percent position. Start/End are taken as Left/Right. Chains and barriers are not handled.
 */
public class ConstraintLayout extends ViewGroup {
    private final HashMap<View, int[]> horizontal = new HashMap<View, int[]>();
    private final HashMap<View, int[]> vertical = new HashMap<View, int[]>();
    private int solvedWidth = -1;
    private int solvedHeight = -1;

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        solve(width, height);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // wrap_content: shrink to the children and lay them out again in that size.
            int right = 0;
            int bottom = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE || child instanceof Guideline) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                right = Math.max(right, horizontal.get(child)[1] + lp.rightMargin);
                bottom = Math.max(bottom, vertical.get(child)[1] + lp.bottomMargin);
            }
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
                width = resolveSize(right + getPaddingRight(), widthMeasureSpec);
            }
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                height = resolveSize(bottom + getPaddingBottom(), heightMeasureSpec);
            }
            solve(width, height);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (r - l != solvedWidth || b - t != solvedHeight) {
            solve(r - l, b - t);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] h = horizontal.get(child);
            int[] v = vertical.get(child);
            if (child.getVisibility() == GONE || h == null || v == null) {
                continue;
            }
            child.layout(h[0], v[0], h[1], v[1]);
        }
    }

    /** Places every child for a layout of the given size and measures it to its place. */
    private void solve(int width, int height) {
        solvedWidth = width;
        solvedHeight = height;
        horizontal.clear();
        vertical.clear();
        for (int i = 0; i < getChildCount(); i++) {
            resolve(getChildAt(i), true);
        }
        for (int i = 0; i < getChildCount(); i++) {
            resolve(getChildAt(i), false);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] h = horizontal.get(child);
            int[] v = vertical.get(child);
            if (child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(h[1] - h[0], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(v[1] - v[0], MeasureSpec.EXACTLY));
            }
        }
    }

    private static final int[] RESOLVING = new int[2];

    /** Start and end of a child on one axis, resolving the views it is anchored to first. */
    private int[] resolve(View child, boolean isHorizontal) {
        HashMap<View, int[]> boxes = isHorizontal ? horizontal : vertical;
        int[] box = boxes.get(child);
        if (box != null) {
            return box == RESOLVING ? null : box;
        }
        boxes.put(child, RESOLVING);
        box = place(child, isHorizontal);
        boxes.put(child, box);
        return box;
    }

    private int[] place(View child, boolean isHorizontal) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int padStart = isHorizontal ? getPaddingLeft() : getPaddingTop();
        int padEnd = isHorizontal ? getPaddingRight() : getPaddingBottom();
        int total = isHorizontal ? solvedWidth : solvedHeight;
        if (child instanceof Guideline) {
            boolean across = (lp.orientation == LayoutParams.VERTICAL) == isHorizontal;
            if (!across) {
                return new int[] {0, total};
            }
            int position;
            if (lp.guidePercent != -1) {
                position = Math.round(lp.guidePercent * total);
            } else if (lp.guideEnd != -1) {
                position = total - lp.guideEnd;
            } else if (lp.guideBegin != -1) {
                position = lp.guideBegin;
            } else {
                position = 0;
            }
            return new int[] {position, position};
        }
        int startMargin = isHorizontal ? lp.leftMargin : lp.topMargin;
        int endMargin = isHorizontal ? lp.rightMargin : lp.bottomMargin;
        int start = isHorizontal ? anchor(lp.leftToLeft, true, true) : anchor(lp.topToTop, true, false);
        if (start == Integer.MIN_VALUE) {
            start = isHorizontal ? anchor(lp.leftToRight, false, true) : anchor(lp.topToBottom, false, false);
        }
        int end = isHorizontal ? anchor(lp.rightToRight, false, true) : anchor(lp.bottomToBottom, false, false);
        if (end == Integer.MIN_VALUE) {
            end = isHorizontal ? anchor(lp.rightToLeft, true, true) : anchor(lp.bottomToTop, true, false);
        }
        boolean hasStart = start != Integer.MIN_VALUE;
        boolean hasEnd = end != Integer.MIN_VALUE;
        int size = size(child, lp, isHorizontal, hasStart, hasEnd, start + startMargin, end - endMargin, total - padStart - padEnd);
        // A gone child still keeps its own margins and leaves a zero-size box at its anchored
        // place; the library shrinks a gone child to a point with zero margins and lets views
        // anchored to it use goneMargin values, which this stub neither reads nor applies.
        if (child.getVisibility() == GONE) {
            size = 0;
        }
        int first;
        if ((isHorizontal ? lp.width : lp.height) == LayoutParams.MATCH_PARENT) {
            first = padStart + startMargin;
        } else if (hasStart && hasEnd) {
            float bias = isHorizontal ? lp.horizontalBias : lp.verticalBias;
            first = start + startMargin + Math.round(bias * ((end - endMargin) - (start + startMargin) - size));
        } else if (hasStart) {
            first = start + startMargin;
        } else if (hasEnd) {
            first = end - endMargin - size;
        } else {
            first = padStart + startMargin;
        }
        return new int[] {first, first + size};
    }

    /** The size of a child on one axis, before it is placed. */
    private int size(View child, LayoutParams lp, boolean isHorizontal, boolean hasStart, boolean hasEnd, int from, int to, int available) {
        int spec = isHorizontal ? lp.width : lp.height;
        float percent = isHorizontal ? lp.matchConstraintPercentWidth : lp.matchConstraintPercentHeight;
        if (spec == LayoutParams.MATCH_PARENT) {
            return Math.max(0, available - (isHorizontal ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin));
        }
        if (spec == LayoutParams.MATCH_CONSTRAINT) {
            float ratio = lp.ratio(isHorizontal);
            if (ratio > 0) {
                // This side follows the other side through the dimension ratio.
                int[] other = resolve(child, !isHorizontal);
                if (other != null) {
                    return Math.round((other[1] - other[0]) * ratio);
                }
            }
            if (percent > 0) {
                return Math.round(percent * available);
            }
            if (hasStart && hasEnd) {
                return Math.max(0, to - from);
            }
        }
        if (spec > 0) {
            return spec;
        }
        // wrap_content (or 0 without two anchors): the child's own size within the space.
        int room = hasStart && hasEnd ? Math.max(0, to - from) : available;
        // A wrap_content child is measured AT_MOST the room between its anchors, so it never grows
        // past them; in the library a wrap_content child can exceed its anchors unless
        // layout_constrainedWidth or layout_constrainedHeight is set, which this stub does not
        // read.
        if (isHorizontal) {
            child.measure(MeasureSpec.makeMeasureSpec(room, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(Math.max(0, solvedHeight), MeasureSpec.AT_MOST));
            return child.getMeasuredWidth();
        }
        int[] across = horizontal.get(child);
        int widthSpec = across != null && across != RESOLVING
                ? MeasureSpec.makeMeasureSpec(across[1] - across[0], MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(Math.max(0, solvedWidth), MeasureSpec.AT_MOST);
        child.measure(widthSpec, MeasureSpec.makeMeasureSpec(room, MeasureSpec.AT_MOST));
        return child.getMeasuredHeight();
    }

    /**
     * The position of the start (or end) side of an anchor target on one axis, or MIN_VALUE when
     * there is no usable target. The parent is PARENT_ID or this layout's own id.
     */
    private int anchor(int id, boolean startSide, boolean isHorizontal) {
        if (id == LayoutParams.UNSET) {
            return Integer.MIN_VALUE;
        }
        if (id == LayoutParams.PARENT_ID || id == getId()) {
            if (startSide) {
                return isHorizontal ? getPaddingLeft() : getPaddingTop();
            }
            return isHorizontal ? solvedWidth - getPaddingRight() : solvedHeight - getPaddingBottom();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View target = getChildAt(i);
            if (target.getId() == id) {
                int[] box = resolve(target, isHorizontal);
                if (box == null) {
                    return Integer.MIN_VALUE;
                }
                return startSide ? box[0] : box[1];
            }
        }
        return Integer.MIN_VALUE;
    }

    /** Stand-in for ConstraintLayout.LayoutParams. */
    public static class LayoutParams extends MarginLayoutParams {
        public static final int UNSET = -1;
        public static final int PARENT_ID = 0;
        public static final int MATCH_CONSTRAINT = 0;
        public static final int HORIZONTAL = 0;
        public static final int VERTICAL = 1;

        public int guideBegin = UNSET;
        public int guideEnd = UNSET;
        public float guidePercent = UNSET;
        public int leftToLeft = UNSET;
        public int leftToRight = UNSET;
        public int rightToLeft = UNSET;
        public int rightToRight = UNSET;
        public int topToTop = UNSET;
        public int topToBottom = UNSET;
        public int bottomToTop = UNSET;
        public int bottomToBottom = UNSET;
        public float horizontalBias = 0.5f;
        public float verticalBias = 0.5f;
        public String dimensionRatio = null;
        public float matchConstraintPercentWidth = 0f;
        public float matchConstraintPercentHeight = 0f;
        public int orientation = UNSET;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            guideBegin = source.guideBegin;
            guideEnd = source.guideEnd;
            guidePercent = source.guidePercent;
            leftToLeft = source.leftToLeft;
            leftToRight = source.leftToRight;
            rightToLeft = source.rightToLeft;
            rightToRight = source.rightToRight;
            topToTop = source.topToTop;
            topToBottom = source.topToBottom;
            bottomToTop = source.bottomToTop;
            bottomToBottom = source.bottomToBottom;
            horizontalBias = source.horizontalBias;
            verticalBias = source.verticalBias;
            dimensionRatio = source.dimensionRatio;
            matchConstraintPercentWidth = source.matchConstraintPercentWidth;
            matchConstraintPercentHeight = source.matchConstraintPercentHeight;
            orientation = source.orientation;
        }

        private static final String[] ATTRS = {
            "layout_constraintLeft_toLeftOf", "layout_constraintLeft_toRightOf",
            "layout_constraintRight_toLeftOf", "layout_constraintRight_toRightOf",
            "layout_constraintTop_toTopOf", "layout_constraintTop_toBottomOf",
            "layout_constraintBottom_toTopOf", "layout_constraintBottom_toBottomOf",
            "layout_constraintStart_toStartOf", "layout_constraintStart_toEndOf",
            "layout_constraintEnd_toStartOf", "layout_constraintEnd_toEndOf",
            "layout_constraintGuide_begin", "layout_constraintGuide_end", "layout_constraintGuide_percent",
            "layout_constraintHorizontal_bias", "layout_constraintVertical_bias",
            "layout_constraintDimensionRatio", "layout_constraintWidth_percent", "layout_constraintHeight_percent",
        };

        /**
         * Reads the app's layout_constraint* attributes (declared in the app's attrs, looked up by
         * name) and android:orientation for guidelines.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            int[] ids = new int[ATTRS.length + 1];
            ids[0] = android.R.attr.orientation;
            for (int i = 0; i < ATTRS.length; i++) {
                ids[i + 1] = context.getResources().getIdentifier(ATTRS[i], "attr", context.getPackageName());
            }
            int known = 0;
            for (int id : ids) {
                if (id != 0) {
                    known++;
                }
            }
            int[] sorted = new int[known];
            known = 0;
            for (int id : ids) {
                if (id != 0) {
                    sorted[known++] = id;
                }
            }
            Arrays.sort(sorted);
            TypedArray values = context.obtainStyledAttributes(attrs, sorted);
            try {
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == 0) {
                        continue;
                    }
                    int index = Arrays.binarySearch(sorted, ids[i]);
                    if (!values.hasValue(index)) {
                        continue;
                    }
                    if (i == 0) {
                        orientation = values.getInt(index, UNSET);
                        continue;
                    }
                    String name = ATTRS[i - 1];
                    switch (name) {
                        case "layout_constraintLeft_toLeftOf": leftToLeft = target(values, index); break;
                        case "layout_constraintLeft_toRightOf": leftToRight = target(values, index); break;
                        case "layout_constraintRight_toLeftOf": rightToLeft = target(values, index); break;
                        case "layout_constraintRight_toRightOf": rightToRight = target(values, index); break;
                        case "layout_constraintTop_toTopOf": topToTop = target(values, index); break;
                        case "layout_constraintTop_toBottomOf": topToBottom = target(values, index); break;
                        case "layout_constraintBottom_toTopOf": bottomToTop = target(values, index); break;
                        case "layout_constraintBottom_toBottomOf": bottomToBottom = target(values, index); break;
                        case "layout_constraintStart_toStartOf": leftToLeft = target(values, index); break;
                        case "layout_constraintStart_toEndOf": leftToRight = target(values, index); break;
                        case "layout_constraintEnd_toStartOf": rightToLeft = target(values, index); break;
                        case "layout_constraintEnd_toEndOf": rightToRight = target(values, index); break;
                        case "layout_constraintGuide_begin": guideBegin = values.getDimensionPixelOffset(index, UNSET); break;
                        case "layout_constraintGuide_end": guideEnd = values.getDimensionPixelOffset(index, UNSET); break;
                        case "layout_constraintGuide_percent": guidePercent = values.getFloat(index, UNSET); break;
                        case "layout_constraintHorizontal_bias": horizontalBias = values.getFloat(index, 0.5f); break;
                        case "layout_constraintVertical_bias": verticalBias = values.getFloat(index, 0.5f); break;
                        case "layout_constraintDimensionRatio": dimensionRatio = values.getString(index); break;
                        case "layout_constraintWidth_percent": matchConstraintPercentWidth = values.getFloat(index, 0f); break;
                        case "layout_constraintHeight_percent": matchConstraintPercentHeight = values.getFloat(index, 0f); break;
                    }
                }
            } finally {
                values.recycle();
            }
        }

        /** An anchor value: a view id reference, or the "parent" enum value 0. */
        private static int target(TypedArray values, int index) {
            int id = values.getResourceId(index, UNSET);
            return id != UNSET ? id : values.getInt(index, UNSET);
        }

        /**
         * How many pixels of this axis follow from one pixel of the other axis under the dimension
         * ratio ("16:9", "1.5", "W,16:9", "H,16:9"), or 0 when this axis does not follow the ratio.
         */
        float ratio(boolean isHorizontal) {
            if (dimensionRatio == null || dimensionRatio.length() == 0) {
                return 0f;
            }
            String text = dimensionRatio;
            String side = null;
            int comma = text.indexOf(',');
            if (comma > 0) {
                side = text.substring(0, comma).trim();
                text = text.substring(comma + 1);
            }
            float widthOverHeight;
            try {
                int colon = text.indexOf(':');
                if (colon >= 0) {
                    float w = Float.parseFloat(text.substring(0, colon).trim());
                    float hgt = Float.parseFloat(text.substring(colon + 1).trim());
                    if (w <= 0 || hgt <= 0) {
                        return 0f;
                    }
                    widthOverHeight = w / hgt;
                } else {
                    widthOverHeight = Float.parseFloat(text.trim());
                }
            } catch (NumberFormatException e) {
                return 0f;
            }
            if (widthOverHeight <= 0) {
                return 0f;
            }
            boolean widthFollows;
            if ("W".equalsIgnoreCase(side)) {
                widthFollows = true;
            } else if ("H".equalsIgnoreCase(side)) {
                widthFollows = false;
            } else {
                // Without a side, the side with a fixed size (not 0) leads.
                widthFollows = width == MATCH_CONSTRAINT && height != MATCH_CONSTRAINT
                        || width == MATCH_CONSTRAINT && height == MATCH_CONSTRAINT && (leftToLeft == UNSET || rightToRight == UNSET);
            }
            if (isHorizontal) {
                return widthFollows && width == MATCH_CONSTRAINT ? widthOverHeight : 0f;
            }
            return !widthFollows && height == MATCH_CONSTRAINT ? 1f / widthOverHeight : 0f;
        }
    }
}
