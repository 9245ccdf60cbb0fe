/*
 * Declares an empty package-private class; it has no members or supertype.
 */
package com.ralrotec.calculationcore;

class CalculationCoreBaseMarkerSeven
{

}
