/*
 * Derives a set of font-based sizes and offsets and draws carets, glyphs, strings, stretched
 * brackets and a radical hook on an Android Canvas. The constructor sets its own anti-aliased
 * Paint to a size step, reads the font metrics and the bounds of a capital 'A', and derives every
 * public measurement from those few numbers, so all of them grow together with the size step.
 * getInstance keeps one lazily built instance for each kind of core type. Width queries go through
 * scaledCharWidth, which caches widths for char codes below 256 at the font's own text size and
 * rescales them to any requested size. drawDelimiter and drawRadicalSign translate or scale the
 * passed canvas, draw, and then undo those steps in reverse order. Like drawCaretBox, they leave
 * the style and stroke settings they chose on the passed paint.
 */
package com.ralrotec.gmstrings;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.ralrotec.cfoundation.VersionControl;

import java.util.HashMap;

public class MathFont {

    /**
     * Filled by getInstance, one for each kind of core type; each stays null until it is first
     * requested.
     */
    private static MathFont sDefaultInstance = null;
    private static MathFont sTi84Instance = null;

    // Font characteristics
    public final float textSize;
    /**
     * Always 1.0, so multiplying by it in the constructor leaves values unchanged.
     */
    public final float scale;
    public final float topPadding;
    /**
     * Equals -metrics.ascent, because topPadding is -ascent - capHeight and capHeight is added
     * back.
     */
    public final float totalHeight;

    public final float capHeight;
    public final float descent;
    public final float boxHeight;
    public final float gap;
    public final float midline;
    public final float subscriptBaseline;

    public final float cursorWidth;
    public final char placeholderChar;

    public final float strokeWidth;

    public final float bottomOffset;

    public final float bracketHeight;
    public final float bracketBottom;
    public final float bracketStroke;

    public final float combinationOffset;
    public final float fractionBarStrokeWidth;
    public final float combinationScale;
    public final float combinationThreshold;

    public final float fractionGap;
    public final float fractionScale;
    public final float fractionOffset;

    public final float derivativeBarStrokeWidth;
    public final float absStrokeWidth;

    public final float radicalScale;
    public final float radicalWidth;
    public final float logBaseScale;
    public final float logBaseThreshold;
    public final float sqrtScale;

    public final float sqrtWidth;
    public final float rootIndexOffset;
    public final float rootIndexScale;
    public final float rootIndexThreshold;

    public final float superscriptScale;
    public final float superscriptThreshold;
    public final float superscriptOffset;

    public final float derivativeScale;
    public final float derivativeThreshold;
    public final float radicalStroke;

    public final float barOffset;
    public final float seriesScale;
    public final float seriesThreshold;
    public final float seriesSymbolOffset;
    public final float matrixScale;

    public final float matrixThreshold;
    public final float minPaddingPx;
    public final float integralScale;
    public final float integralThreshold;

    protected Paint paint;
    /**
     * Width cache indexed by char code 0 to 255. It holds widths at this font's textSize, and zero
     * means the char has not been measured yet.
     */
    protected float[] glyphWidths;

    /**
     * mFontSize picks the scale factor: 1 gives 1.5, while 0 and every other value give 1.0. The
     * text size is 20 dp times that factor; for example 30 dp becomes 90 px at 480 dpi.
     */
    public MathFont(int mFontSize) {
        float scaleFactor = 1.0f;

        if (mFontSize == 0) scaleFactor = 1.0f;
        else if (mFontSize == 1) scaleFactor = 1.5f;

        float padding = 2.0f * scaleFactor;

        this.glyphWidths = new float[256];
        this.paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(dpToPx(20.0f * scaleFactor));

        // Read after setTextSize so that the metrics match the chosen size.
        Paint.FontMetrics metrics = paint.getFontMetrics();
        this.textSize = paint.getTextSize();
        this.scale = 1.0f;

        Rect bounds = new Rect();

        paint.getTextBounds("A", 0, 1, bounds);
        float cap = bounds.height();
        // FontMetrics.ascent is negative above the baseline, so -ascent - cap is the space between
        // the top of a capital and the ascent line.
        this.topPadding = (-metrics.ascent - cap) * this.scale;
        this.totalHeight = topPadding + cap;
        this.capHeight = cap;

        paint.getTextBounds("x", 0, 1, bounds);
        bounds.height();
        // FontMetrics.descent is positive below the baseline, so desc is zero or negative. That
        // puts subscriptBaseline 0.6 * |descent| below midline and makes seriesSymbolOffset negative.
        float desc = -metrics.descent;
        this.descent = desc;
        // Equals totalHeight plus the descent magnitude, that is, the full height from the ascent
        // line to the descent line.
        this.boxHeight = topPadding + capHeight + Math.abs(desc);
        this.gap = boxHeight * 0.1f;

        charWidth('W');

        // Rounded up to a whole pixel. For example, 2 dp at 420 dpi is 5.25 px, which becomes 6.
        this.cursorWidth = (int) Math.ceil(dpToPx(padding));
        this.placeholderChar = '0';

        this.midline = capHeight + topPadding * 0.6f;
        this.subscriptBaseline = midline - desc * 0.6f;
        // strokeWidth, bracketStroke and radicalStroke are kept in dp and converted with dpToPx
        // when drawing; for example strokeWidth at the 1.5 step is 1.875 dp.
        this.strokeWidth = 1.25f * scaleFactor;

        // metrics.descent is positive here, so this is capHeight plus the depth below the
        // baseline.
        this.bottomOffset = metrics.descent + capHeight;

        this.bracketHeight = capHeight * 1.0385f;
        this.bracketBottom = bottomOffset;
        this.bracketStroke = 1.485f * scaleFactor;

        // These offsets are fixed fractions of totalHeight, so they follow the size step. With
        // totalHeight at 60 px, combinationOffset is 18, fractionGap is 28.5, and rootIndexOffset
        // and superscriptOffset are each 42.
        this.combinationOffset = totalHeight * 0.3f;
        this.fractionBarStrokeWidth = 1.8f * scaleFactor;
        this.combinationScale = 0.9f;
        this.combinationThreshold = 0.5f;

        this.fractionGap = totalHeight * 0.475f;
        this.fractionScale = 0.85f;
        this.fractionOffset = 0.5f;

        this.derivativeBarStrokeWidth = 1.7f * scaleFactor;
        this.absStrokeWidth = 1.35f * scaleFactor;

        this.radicalScale = 1.15f;
        this.radicalWidth = radicalScale * charWidth('\u221A');
        this.logBaseScale = 0.545f;
        this.logBaseThreshold = 0.35f;

        this.sqrtScale = 1.15f;
        this.sqrtWidth = charWidth('\u221A') * sqrtScale;

        this.rootIndexOffset = totalHeight * 0.7f;
        this.rootIndexScale = 0.545f;
        this.rootIndexThreshold = 0.35f;

        this.superscriptScale = 0.545f;
        this.superscriptThreshold = 0.35f;
        this.superscriptOffset = totalHeight * 0.7f;

        this.derivativeScale = 0.6f;
        this.derivativeThreshold = 0.35f;
        this.radicalStroke = 1.65f * scaleFactor;

        this.barOffset = topPadding * 0.375f;
        this.seriesScale = 0.6f;
        this.seriesThreshold = 0.35f;
        this.seriesSymbolOffset = desc * 0.3f;
        this.matrixScale = 0.85f;

        this.matrixThreshold = 0.5f;
        // Holds the unconverted 2 × scale factor value; cursorWidth is the one passed through
        // dpToPx.
        this.minPaddingPx = padding;
        this.integralScale = 0.85f;
        this.integralThreshold = 0.5f;

        // scaledCharWidth treats a zero as unmeasured, so after this reset every char below 256 is
        // measured again the first time it is asked for.
        for (int i = 0; i < 256; i++)
        {
            glyphWidths[i] = 0;
        }
    }

    /**
     * Uses the system display density, not that of any particular Context. densityDpi / 160 is
     * pixels per dp, so 320 dpi doubles the value.
     */
    public static float dpToPx(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (float) (dp * (metrics.densityDpi / 160.0f));
    }

    /**
     * The TI-84 core type gets the size-0 font and every other core type gets the size-1 font. The
     * core type is read on each call, so changing it later returns the other cached instance.
     */
    public static MathFont getInstance() {
        if (VersionControl.defaultCoreType == VersionControl.CoreType.CoreTi84) {
            if (sTi84Instance != null) {
                return sTi84Instance;
            } else {
                sTi84Instance = new MathFont(0);
                return sTi84Instance;
            }
        }

        if (sDefaultInstance != null) {
            return sDefaultInstance;
        }

        sDefaultInstance = new MathFont(1);
        return sDefaultInstance;
    }

    /**
     * position is the left end of the baseline. The outline runs capHeight upward and is one
     * placeholder '0' wide, and colorIndex is used directly as the colour int.
     */
    public void drawCaretBox(PointF position, int colorIndex, Canvas canvas, Paint paint) {
        paint.setColor(colorIndex);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(strokeWidth));

        float left = position.x;
        float top = position.y - capHeight;
        float right = position.x + charWidth(placeholderChar);
        float bottom = position.y;

        canvas.drawRect(left, top, right, bottom, paint);
    }

    /**
     * totalHeight and the other size arguments are parameters that shadow the fields of the same
     * name; this.totalHeight is the font's own value. The height to fill is totalHeight -
     * offsetTop - 2 × margin, and widthHint sets the horizontal size. Any char other than the six
     * bracket characters draws nothing.
     */
    public void drawDelimiter(char delimiter, Canvas canvas, Paint paint, PointF position, float totalHeight, float offsetTop, float widthHint, HashMap glyphOverrides) {
        float verticalMargin;
        float startX;
        float slopeCompensation;
        Path path;
        float scaleAngle;
        float angleOffset;
        float angle;
        // -1: not a delimiter, nothing is drawn
        int delimiterKind = -1;

        if (delimiter == '(' || delimiter == ')') {
            delimiterKind = 0;
        } else if (delimiter == '[' || delimiter == ']') {
            delimiterKind = 1;
        } else if (delimiter == '{' || delimiter == '}') {
            delimiterKind = 2;
        }

        switch (delimiterKind) {
            case 0: {
                // The margin is half the gap between boxHeight and bottomOffset, and it is left
                // both above and below the glyph.
                verticalMargin = (this.boxHeight - this.bottomOffset) * (1.0f / 2.0f);
                float targetHeight = totalHeight - offsetTop - (2.0f * verticalMargin);
                // The glyph is stretched so that its bottomOffset-tall extent fills targetHeight;
                // bottomOffset 40 with targetHeight 100 gives 2.5. A zero bottomOffset or a zero
                // glyph width falls back to a scale of 1.
                float verticalScale = this.bottomOffset != 0.0f ? targetHeight / this.bottomOffset : 1.0f;
                float baseWidth = charWidth(delimiter);
                float horizontalScale = baseWidth == 0.0f ? 1.0f : widthHint / baseWidth;

                PointF drawOrigin = new PointF(position.x, (-totalHeight) + verticalMargin + (this.bracketHeight * verticalScale));
                // Translating before scaling makes the glyph scale about drawOrigin, and so the
                // undo below scales back first and translates back second.
                canvas.translate(drawOrigin.x, drawOrigin.y);
                canvas.scale(horizontalScale, verticalScale);

                paint.setStyle(Paint.Style.FILL);
                drawChar(delimiter, canvas, paint, new PointF(0.0f, 0.0f), glyphOverrides);

                canvas.scale(1.0f / horizontalScale, 1.0f / verticalScale);
                canvas.translate(-drawOrigin.x, -drawOrigin.y);
                break;
            }
            case 1:
                slopeCompensation = 0.765f * widthHint;

                startX = position.x + slopeCompensation;
                verticalMargin = (this.boxHeight - this.bracketBottom) * (1.0f / 2.0f);
                PointF leftEdge = new PointF(startX, (position.y - totalHeight) + verticalMargin);

                if (delimiter == '[') {
                    canvas.translate(leftEdge.x, leftEdge.y);
                } else {
                    // For ']' the origin sits 0.235 × widthHint right of position.x instead of
                    // 0.765 ×. scale(-1, 1) then mirrors the same path so that it opens to the
                    // left.
                    canvas.translate(leftEdge.x - slopeCompensation + (widthHint * 0.23500001f), leftEdge.y);
                    canvas.scale(-1.0f, 1.0f);
                }

                float bracketBreadth = 0.32f * widthHint;
                path = new Path();

                float horizontalPadding = 0.1f * widthHint;
                // x is relative to the translated origin: a top arm from 0.1 × widthHint to -0.32
                // × widthHint, an upright going down verticalSpan, and a bottom arm going back.
                path.moveTo(horizontalPadding, 0.0f);
                path.lineTo(-bracketBreadth, 0.0f);

                float verticalSpan = totalHeight - offsetTop - (2.0f * verticalMargin);
                path.lineTo(-bracketBreadth, verticalSpan);
                path.lineTo(horizontalPadding, verticalSpan);

                paint.setStrokeWidth(dpToPx(bracketStroke));
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);

                // Undone in reverse order. The mirrored case scales back before it translates
                // back, and scale(-1, 1) is its own inverse.
                if (delimiter == '[') {
                    canvas.translate(-leftEdge.x, -leftEdge.y);
                } else {
                    canvas.scale(-1.0f, 1.0f);
                    canvas.translate(-(leftEdge.x - slopeCompensation + (widthHint * 0.23500001f)), -leftEdge.y);
                }
                break;

            case 2:
                slopeCompensation = 0.765f * widthHint;

                startX = position.x + slopeCompensation;
                verticalMargin = (this.boxHeight - this.bracketBottom) * (1.0f / 2.0f);
                PointF topEdge = new PointF(startX, (position.y - totalHeight) + verticalMargin);

                if (delimiter == '{') {
                    canvas.translate(topEdge.x, topEdge.y);
                } else {
                    canvas.translate(topEdge.x - slopeCompensation + (widthHint * 0.23500001f), topEdge.y);
                    canvas.scale(-1.0f, 1.0f);
                }

                float curveRadius = 0.3f * widthHint;
                // clusterTopY works out to totalHeight - verticalMargin, so midClusterBase below
                // equals the full span totalHeight - offsetTop - 2 × margin, and angle is half of
                // it, the middle of the brace.
                float clusterTopY = position.y - topEdge.y;
                angleOffset = curveRadius;
                angle = (totalHeight - offsetTop - (2.0f * verticalMargin)) * (1.0f / 2.0f);
                Path bracePath = new Path();

                scaleAngle = 0.1f * widthHint;
                bracePath.moveTo(scaleAngle, 0.0f);
                bracePath.lineTo(0.0f, 0.0f);

                float topArcRadius = 2.0f * curveRadius;
                // The top curl runs from the top of its oval, counter-clockwise, to the oval's
                // left side at (-curveRadius, curveRadius).
                bracePath.arcTo(-curveRadius, 0.0f, curveRadius, topArcRadius, -90.0f, -90.0f, true);

                float middleEntryY = angle - curveRadius;
                bracePath.lineTo(-angleOffset, middleEntryY);
                float midstrokeStartX = -angleOffset - topArcRadius;
                float midArcBottom = angle + topArcRadius;
                // These two quarter arcs meet at (-2 × curveRadius, angle), which forms the
                // brace's point, and the second ends at (-curveRadius, angle + curveRadius).
                bracePath.arcTo(midstrokeStartX, angle - topArcRadius, -angleOffset, angle, 0.0f, 90.0f, true);
                bracePath.arcTo(midstrokeStartX, angle, -angleOffset, midArcBottom, -90.0f, 90.0f, true);

                float midClusterBase = clusterTopY - offsetTop - verticalMargin;
                float lowerCurveBottom = midClusterBase - angleOffset;
                bracePath.lineTo(-angleOffset, lowerCurveBottom);
                // The bottom curl mirrors the top one and ends at (0, midClusterBase) before the
                // short foot.
                bracePath.arcTo(-angleOffset, midClusterBase - (2.0f * angleOffset), (-angleOffset) + (2.0f * angleOffset), midClusterBase, -180.0f, -90.0f, true);
                bracePath.lineTo(scaleAngle, midClusterBase);

                paint.setStrokeWidth(dpToPx(bracketStroke));
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(bracePath, paint);

                if (delimiter == '{') {
                    canvas.translate(-topEdge.x, -topEdge.y);
                } else {
                    canvas.scale(-1.0f, 1.0f);
                    canvas.translate(-(topEdge.x - slopeCompensation + (widthHint * 0.23500001f)), -topEdge.y);
                }
                break;
        }
    }

    public void drawChar(char glyph, Canvas canvas, Paint paint, PointF position, HashMap glyphOverrides) {
        canvas.drawText("" + glyph, position.x, position.y, paint);
    }

    public void drawRadicalSign(Canvas canvas, Paint paint, PointF position, float totalHeight, float offsetTop, float widthHint, HashMap glyphOverrides) {
        // The top of the hook sits barOffset below position.y - totalHeight. After the translate,
        // originOffset comes to totalHeight - offsetTop - 2 × barOffset, the lower end of the hook
        // measured from that top.
        float startY = position.y - totalHeight + this.barOffset;
        PointF leftEdge = new PointF(position.x + 0.765f * widthHint, startY);

        float bracketBulgeWidth = 0.195f * widthHint;

        canvas.translate(leftEdge.x + 0.095f * widthHint, leftEdge.y);

        Path path = new Path();
        float arcStartX = -0.045f * widthHint;
        path.moveTo(arcStartX, 0.0f);

        float arcEndVerticalOffset = 2.0f * bracketBulgeWidth;
        // The upper half of an oval 2 × bracketBulgeWidth wide and tall, swept counter-clockwise
        // from its right side over the top to its left side.
        path.arcTo(arcStartX - arcEndVerticalOffset, 0.0f, arcStartX, arcEndVerticalOffset, 0.0f, -180.0f, true);

        float curveRadius = bracketBulgeWidth * 0.5f;
        float curveVisualStrength = (0.045f * widthHint + (-bracketBulgeWidth)) - curveRadius;
        float originOffset = (position.y - leftEdge.y) - offsetTop - this.barOffset;

        path.lineTo(curveVisualStrength, originOffset - bracketBulgeWidth);

        path.arcTo(bracketBulgeWidth * -3.0f + 0.045f * widthHint - curveRadius, originOffset - arcEndVerticalOffset, curveVisualStrength, originOffset, 0.0f, 180.0f, true);

        paint.setStrokeWidth(dpToPx(this.radicalStroke));
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawPath(path, paint);
        // Reverses the translate above exactly, so the canvas matrix is as it was while the paint
        // stays in STROKE style at the radicalStroke width.
        canvas.translate(-leftEdge.x - 0.095f * widthHint, -leftEdge.y);
    }

    public void drawString(String text, Canvas canvas, Paint paint, PointF position, HashMap glyphOverrides) {
        canvas.drawText(text, position.x, position.y, paint);
    }

    public float charWidth(char c) {
        return scaledCharWidth(c, textSize);
    }

    /**
     * Returns the width at the requested textSize, scaled from the cached width at the font's own
     * size. For example, a cached width of 12 at size 30 asked for at size 15 gives 6.
     */
    public float scaledCharWidth(char c, float textSize) {
        if (paint == null) return 0;

        float width;

        // A cached zero counts as unmeasured, so a zero-width glyph is measured again on each
        // call.
        if ((c >= 0 && c < 256) && (glyphWidths[c] > 0)) {
            width = glyphWidths[c];
            return (textSize / this.textSize) * width;
        }

        String text = "" + c;

        width = paint.measureText(text, 0, text.length());

        if ((c >= 0 && c < 256)) {
            glyphWidths[c] = width;
        }

        return (textSize / this.textSize) * width;
    }

    /**
     * Not cached; the result is scaled the same way as in scaledCharWidth.
     */
    public float measureString(String string, float textSize) {
        if (paint == null) return 0;

        float width = paint.measureText(string, 0, string.length());

        return width * (textSize / this.textSize);
    }

    public float measureTextWidth(String text, float size) {
        return measureString(text, size);
    }

    /**
     * This is the same Paint used for measuring, so changing its text size changes every later
     * width, while this.textSize stays fixed.
     */
    public Paint getPaint() {
        return paint;
    }
}
