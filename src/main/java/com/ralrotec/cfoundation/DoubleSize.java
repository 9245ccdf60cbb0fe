/*
 * Immutable width and height pair in double precision; its equals also accepts an
 * android.util.SizeF with the same dimensions.
 */
package com.ralrotec.cfoundation;

import android.util.SizeF;

public final class DoubleSize{
    private final double width;
    private final double height;

    public DoubleSize(double width, double height){
        this.width = width;
        this.height = height;
    }

    public double getHeight(){ return this.height; }
    public double getWidth(){ return this.width; }

    public boolean equals(Object obj){
        boolean z = true;
        if(obj == null)return false;
        if(this == obj)return true;
        // SizeF returns floats, which are widened before comparing, so a size with width 0.1 does
        // not equal a SizeF with width 0.1f, whose widened value differs slightly.
        if(obj instanceof SizeF){
            SizeF other = (SizeF)obj;
            if(this.width != other.getWidth() || this.height != other.getHeight())z = false;
            return z;
        }
        if(obj instanceof DoubleSize){
            DoubleSize other = (DoubleSize)obj;
            if(this.width != other.width || this.height != other.height)z = false;
            return z;
        }
        return false;
    }

    /**
     * XOR of the two bit patterns keeps only the low 32 bits, and swapping width and height gives
     * the same hash.
     */
    public int hashCode(){ return (int)(Double.doubleToLongBits(this.width) ^ Double.doubleToLongBits(this.height)); }
    public String toString(){ return new StringBuilder(32).append(this.width).append("x").append(this.height).toString(); }
}
