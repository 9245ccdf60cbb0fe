/*
 * Tags for points from Conic.getSpecialPoints, center or vertex, each registering its int code in
 * a map.
 */
package com.ralrotec.conic;

public enum SPECIAL_POINT_TYPE
{
    /// Center of an ellipse, circle or hyperbola
    CONIC_CENTER(0),
    /// Vertex of conic
    CONIC_VERTEX(1);

    private int intValue;
    private static java.util.HashMap<Integer, SPECIAL_POINT_TYPE> lookup;

    private SPECIAL_POINT_TYPE(int value)
    {
        intValue = value;
        getLookup().put(value, this);
    }

    /**
     * Lazy creation lets the constructors fill the map; with no initializer on lookup, nothing
     * resets it afterwards.
     */
    private static java.util.HashMap<Integer, SPECIAL_POINT_TYPE> getLookup()
    {
        if (lookup == null)
        {
            synchronized (SPECIAL_POINT_TYPE.class)
            {
                if (lookup == null)
                {
                    lookup = new java.util.HashMap<Integer, SPECIAL_POINT_TYPE>();
                }
            }
        }
        return lookup;
    }
}
