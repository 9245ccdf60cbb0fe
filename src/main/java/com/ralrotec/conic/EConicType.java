/*
 * Curve kinds assigned by Conic's classify, each registering its int code in a lookup map.
 */
package com.ralrotec.conic;

public enum EConicType
{
    EConicType_PARABOLA(0),
    EConicType_HYPERBOLA(1),
    EConicType_ELLIPSE(2),
    EConicType_CIRCLE(3),
    EConicType_IMAGINARY_ELLIPSE(4),
    EConicType_DEGENERATE(5);

    private int intValue;
    private static java.util.HashMap<Integer, EConicType> lookup;

    private EConicType(int value)
    {
        intValue = value;
        getLookup().put(value, this);
    }

    /**
     * Lazy creation lets the constructors fill the map; with no initializer on lookup, nothing
     * resets it afterwards.
     */
    private static java.util.HashMap<Integer, EConicType> getLookup()
    {
        if (lookup == null)
        {
            synchronized (EConicType.class)
            {
                if (lookup == null)
                {
                    lookup = new java.util.HashMap<Integer, EConicType>();
                }
            }
        }
        return lookup;
    }
}
