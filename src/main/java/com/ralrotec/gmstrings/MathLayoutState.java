/*
 * Holds one node's layout result (its size, vertical extents, bounds and position) together with
 * grid indices, a list of numbers and a free tag. copyFrom shares the bounds object with the
 * source, while clone gives the copy its own bounds, position and values list but shares token,
 * tag and the Number objects.
 */
package com.ralrotec.gmstrings;

import android.graphics.PointF;
import android.graphics.RectF;

import com.ralrotec.calculationcore.CTokenSet;

import java.util.ArrayList;

public class MathLayoutState implements Cloneable {

    public CTokenSet.Token token;
    public RectF bounds = new RectF(0, 0, 0, 0);
    public float width, height;
    public float top;
    public float bottom;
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
     * Copies only the width, height, top, bottom, style and bounds. Afterwards bounds is the same
     * RectF object, so changing one state's bounds changes the other's.
     */
    public void copyFrom(MathLayoutState other) {
        this.width = other.width;
        this.height = other.height;
        this.top = other.top;
        this.bottom = other.bottom;
        this.style = other.style;
        this.bounds = other.bounds;
    }

    /**
     * Scales only width, height, top and bottom; bounds, position and spacing stay unscaled.
     */
    public void scale(float scaleFactor) {
        width *= scaleFactor;
        height *= scaleFactor;
        top *= scaleFactor;
        bottom *= scaleFactor;
    }

    /**
     * super.clone already copies every field. The assignments below put new bounds, position and
     * values objects in place, so edits to the copy do not reach this state.
     */
    @Override
    public MathLayoutState clone() throws CloneNotSupportedException {
        MathLayoutState copy = (MathLayoutState) super.clone();

        copy.token = this.token;
        copy.width = this.width;
        copy.height = this.height;
        copy.top = this.top;
        copy.bottom = this.bottom;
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
