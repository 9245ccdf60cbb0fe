package com.ralrotec.gmstrings;

import android.graphics.PointF;
import android.graphics.RectF;

import com.ralrotec.calculationcore.CTokenSet;

import java.util.ArrayList;

public class MathLayoutState implements Cloneable {

    public CTokenSet.Token token;
    public RectF bounds = new RectF(0, 0, 0, 0);
    public float originX, originY;
    public float advance;
    public float ascent;
    public int style;
    public float spacing;
    public PointF position = new PointF(0, 0);

    public int level;
    public int column;
    public int row;
    public int count;
    public ArrayList<Number> values;
    public Object tag;

    public MathLayoutState() {}

    /**
     * Copies only the origin, advance, ascent, style and bounds. Afterwards bounds is the same
     * RectF object, so changing one state's bounds changes the other's.
     */
    public void copyFrom(MathLayoutState other) {
        this.originX = other.originX;
        this.originY = other.originY;
        this.advance = other.advance;
        this.ascent = other.ascent;
        this.style = other.style;
        this.bounds = other.bounds;
    }

    /**
     * Only these four metrics are scaled; bounds, spacing and position keep their values.
     */
    public void scale(float scaleFactor) {
        originX *= scaleFactor;
        originY *= scaleFactor;
        advance *= scaleFactor;
        ascent *= scaleFactor;
    }

    @Override
    public MathLayoutState clone() throws CloneNotSupportedException {
        MathLayoutState copy = (MathLayoutState) super.clone();

        copy.token = this.token;
        copy.originX = this.originX;
        copy.originY = this.originY;
        copy.advance = this.advance;
        copy.ascent = this.ascent;
        copy.style = this.style;
        copy.spacing = this.spacing;

        copy.bounds = new RectF(this.bounds);
        copy.position = new PointF(this.position.x, this.position.y);

        copy.level = this.level;
        copy.column = this.column;
        copy.row = this.row;
        copy.count = this.count;

        if (this.values != null) {
            copy.values = new ArrayList<Number>(this.values);
        } else {
            copy.values = null;
        }

        copy.tag = this.tag;

        return copy;
    }
}
