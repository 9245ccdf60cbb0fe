/*
 * Holds the per-draw settings: transform matrices, colours, scale, output bounds and page size,
 * size and layout flags, drawing type, glyph overrides and font.
 */
package com.ralrotec.gmstrings;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SizeF;

import java.util.HashMap;

public class RenderConfig {
    public Matrix transform;
    public Matrix inverseTransform;

    public int color;
    public int backgroundColor;
    public float scaleFactor;

    public RectF bounds;
    public SizeF pageSize;

    public int baseSize;
    public boolean autoScale;
    public boolean centered;
    public GMathStringFoundation.GMathDrawingType drawingType = GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic;
    public HashMap glyphOverrides;

    public MathFont font;

    /**
     * The defaults are bounds of 720 × 150 at the origin, a page of 1 × 1, and opaque black
     * (0xFF000000) on a fully transparent background; the matrices, glyphOverrides and font stay
     * null until they are set.
     */
    public RenderConfig() {
        this.bounds = new RectF();
        bounds.set(0, 0, 720, 150);

        this.pageSize = new SizeF(1, 1);

        this.color = 0xFF000000;
        this.backgroundColor = 0;

        new Rect();
    }
}
