/*
 * Holds a nested enum listing two drawing types: Classic and MathPrint.
 */
package com.ralrotec.gmstrings;

public class GMathStringFoundation
{
    public enum GMathDrawingType
    {
        GMathDrawing_Classic,
        GMathDrawing_MathPrint
    }
}
