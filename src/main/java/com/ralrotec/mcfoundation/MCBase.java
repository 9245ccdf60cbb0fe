/*
 * Groups three small enums, each constant storing the int passed to its constructor.
 */
package com.ralrotec.mcfoundation;

public class MCBase
{
    public enum MCAngleUnit
    {
        MCAngleUnitRAD(0),
        MCAngleUnitDEG(1);
        private int Value;
        private MCAngleUnit(int Value)
        {
            this.Value=Value;
        }
        /**
         * Picks a constant by position and falls back to radians when the index is out of range: 1
         * gives DEG, while -1 or 2 give RAD.
         */
        public static MCAngleUnit fromIndex(int value)
        {
            if(value>=0&&value<values().length)
                return values()[value];
            return MCAngleUnitRAD;
        };
    };

    public enum MCNumType
    {
        MCNumREAL(0),
        MCNumIMAG(1);
        private int Value;
        private MCNumType(int value){this.Value=value;}
    };

    public enum MCObjectComparison
    {
        MCObjectLess(-1),
        MCObjectEqual(0),
        MCObjectGreat(1),
        MCObjectDifferent(999);
        private int Value;
        private MCObjectComparison(int Value)
        {
            this.Value=Value;
        }
    };
}
