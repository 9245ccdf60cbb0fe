/*
 * Adds setters to IntPoint; changing x or y also changes hashCode, so a point held as a hash key
 * must not be mutated.
 */
package com.ralrotec.cfoundation;

public class MutableIntPoint extends IntPoint{
    public MutableIntPoint(int x, int y){ super(x, y); }
    
    public static MutableIntPoint createMutable(int x, int y){ return new MutableIntPoint(x, y); }
    
    @Override
    public IntPoint clone(){
        return new MutableIntPoint(x, y);
    }
    
    public void setY(int y){ this.y = y; }
    public void setX(int x){ this.x = x; }
}
