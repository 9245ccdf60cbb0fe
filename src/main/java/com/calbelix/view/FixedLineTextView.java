package com.calbelix.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 *
 * A TextView class extends Android's TextView which shrinks the text size
 * until the last line is no longer ellipsized.
 *
 */
public class FixedLineTextView extends AppCompatTextView {

    /**
     * Size in pixels that setText returns to before new text is measured. Every setTextSize call
     * overwrites it, including the 1px shrink in onMeasure.
     */
    protected Float originalTextSize;

    public FixedLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final Layout layout = this.getLayout();

        if (layout != null) {
            final int lineCount = layout.getLineCount();

            if (lineCount > 0) {
                // Only the last line is checked. Ellipsis on an earlier line never triggers
                // shrinking.
                final int ellipsisCount = layout.getEllipsisCount(lineCount - 1);

                // The shrink below calls setTextSize, which overwrites originalTextSize. The value
                // is cached around that call so the pre-shrink size survives.
                if (ellipsisCount > 0 && getTextSize() > 1) {

                    // current text size
                    final float currentTextSize = getTextSize();

                    // keep the original text size
                    if (originalTextSize == null)
                        originalTextSize = currentTextSize;

                    // cache the original text size
                    final Float cachedOriginalTextSize = originalTextSize;

                    // adjust text size
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize - 1);

                    // restore the original text size
                    originalTextSize = cachedOriginalTextSize;

                    // Measuring again repeats this check, so the text shrinks 1px per pass until
                    // the last line fits or the size reaches 1px. Both specs must be positive ints; an AT_MOST spec has
                    // its sign bit set and does not pass.
                    if (widthMeasureSpec > 0 && heightMeasureSpec > 0)
                        measure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }

    /**
     * New text starts again from the original size, so a shrink made for earlier text does not
     * carry over.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {

        // reset text size
        if (originalTextSize != null)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);

        super.setText(text, type);

        // re-measure
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);

        // convert text unit always to display pixels
        final Context c = getContext();
        // The requested size is stored in pixels so setText can restore it with COMPLEX_UNIT_PX.
        // For example, 14sp at a scaled density of 2.0 is stored as 28px.
        originalTextSize = TypedValue.applyDimension(
                unit,
                size,
                (c == null ? Resources.getSystem() : c.getResources())
                        .getDisplayMetrics()
        );
    }
}
