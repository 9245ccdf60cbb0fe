package com.ralrotec.gmstrings;

/**
 * Selects the drawing style; RenderConfig defaults to GMathDrawing_Classic.
 */
public enum GMathStringFoundation$GMathDrawingType
{
    GMathDrawing_Classic,
    GMathDrawing_MathPrint
}
