/*
 * Integer x/y pair with value equality; its fields are protected, so subclasses such as
 * MutableIntPoint can change a point after construction.
 */
package com.ralrotec.cfoundation;

public class IntPoint implements Cloneable{
    //Constants
    public static final IntPoint ORIGIN= IntPoint.of(0, 0);
    
    //Fields
    protected int x;
    protected int y;
    
    //Methods
    public static IntPoint of(int x, int y){ return new IntPoint(x, y); }
    
    public IntPoint(int x, int y){
        this.x = x;
        this.y = y;
    }
    
    public IntPoint clone(){ return of(x, y); }
    
    public int getY(){ return y; }
    public int getX(){ return x; }
    
    public boolean equals(Object other){ return other!=null && other instanceof IntPoint && x == ((IntPoint)other).x && y == ((IntPoint)other).y; }
    /**
     * The XOR hash collides for swapped coordinates, since (1, 2) and (2, 1) both give 3, and
     * every point with x equal to y gives 0.
     */
    public int hashCode(){ return x ^ y; }
    public String toString(){ return "{"+Integer.toString(x)+", "+Integer.toString(y)+"}"; }
}
