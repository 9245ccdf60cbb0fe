package com.ralrotec.calculationcore;

import com.ralrotec.mcfoundation.MCObject;

/**
 * Hooks the engine calls back into; MainActivity installs them at start.
 */
public class MathFunctions {
    /** Converts value from one unit to another, or returns an error object. */
    public interface ValueHandler {
        MCObject evaluate(String from, String to, double value);
    }

    public static ValueHandler handler;
}
