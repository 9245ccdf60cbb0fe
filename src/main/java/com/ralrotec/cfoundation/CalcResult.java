/*
 * Holds the outcome of a calculation as a payload plus an integer error code. The payload is a
 * real double, a Complex, a string or a list of Complex values. Constructors take either a
 * CUtility.ErrorCondition, kept only as its getCode() value, or the raw code itself.
 * getErrorCondition turns the stored code back into a condition through fromCode. The two mutable
 * subclasses add setters over the same protected fields, and their clone returns a plain
 * base-class copy of the current values.
 */
package com.ralrotec.cfoundation;

import java.util.ArrayList;

public abstract class CalcResult{
    public static abstract class CalcResultBase extends CalcResult{
    }
    
    public static class RealResult extends CalcResultBase implements Cloneable{
        protected double value;
        protected int errorCode;
        
        /**
         * A null condition throws NullPointerException here because getCode() is called on it; the
         * int constructor stores a raw code instead.
         */
        public RealResult(double value, CUtility.ErrorCondition errorCondition){
            super();
            this.value = value;
            this.errorCode = errorCondition.getCode();
        }
        
        public RealResult(double value, int errorCode){
            super();
            this.value = value;
            this.errorCode = errorCode;
        }
        /**
         * The condition is rebuilt from the int on every call, so a code changed through
         * setErrorCode in the mutable subclass shows up at once.
         */
        public CUtility.ErrorCondition getErrorCondition(){ return CUtility.ErrorCondition.fromCode(errorCode); }
        /**
         * Same as getErrorCondition.
         */
        public CUtility.ErrorCondition getCondition(){ return getErrorCondition(); }
        public int getErrorCode(){ return errorCode; }
        public double getValue(){ return value; }
        
        /**
         * Builds a new RealResult instead of calling Object.clone, so no
         * CloneNotSupportedException can arise and the copy is always a RealResult, even when
         * called on a MutableRealResult.
         */
        public RealResult clone(){ return new RealResult(value, errorCode); }
        /**
         * Doubles are compared with ==, so a NaN result never equals another NaN result, while 0.0
         * and -0.0 are equal; because of instanceof, a MutableRealResult with the same value and
         * code also compares equal.
         */
        public boolean equals(Object other){ return other!=null && other instanceof RealResult && value == ((RealResult)other).value && errorCode == ((RealResult)other).errorCode; }
        /**
         * Adding 0.0 turns -0.0 into 0.0 before boxing, so the two zeros that equals treats as
         * equal also get the same hash code.
         */
        public int hashCode(){ return ((Double)(value + 0.0)).hashCode() ^ errorCode; }
        public String toString(){ return "{"+String.valueOf(value)+", "+String.valueOf(errorCode)+"}"; }
    }
    
    public static class MutableRealResult extends RealResult{
        public MutableRealResult(double value, CUtility.ErrorCondition errorCondition){ super(value, errorCondition); }
        public MutableRealResult(double value, int errorCode){ super(value, errorCode); }
        /**
         * Copies value and code out of any RealResult, so a result can be turned into an editable
         * one without touching the source.
         */
        public MutableRealResult(RealResult toClone){ super(toClone.value, toClone.errorCode); }
        
        /**
         * Overridden only to keep the RealResult return type: the copy is an ordinary RealResult,
         * so later setter calls on this object do not change it.
         */
        public RealResult clone(){ return super.clone(); }
        
        public void setValue(double value){ this.value = value; }
        public void setErrorCode(int errorCode){ this.errorCode = errorCode; }
        public void setErrorCondition(CUtility.ErrorCondition condition){ this.errorCode = condition.getCode(); }
        public void setCondition(CUtility.ErrorCondition condition){ errorCode = condition.getCode(); }
    }
    
    public static class ComplexResult extends CalcResultBase implements Cloneable{
        protected Complex value;
        protected int errorCode;
        
        public ComplexResult(Complex value, CUtility.ErrorCondition errorCondition){
            super();
            this.value = value;
            this.errorCode = errorCondition.getCode();
        }
        
        public ComplexResult(Complex value, int errorCode){
            super();
            this.value = value;
            this.errorCode = errorCode;
        }
        
        /**
         * Promotes a real result to a complex one through Complex's single-argument constructor,
         * carrying the error code over unchanged.
         */
        public ComplexResult(RealResult real){
            super();
            this.value = new Complex(real.getValue());
            this.errorCode = real.getErrorCode();
        }
        public CUtility.ErrorCondition getErrorCondition(){ return CUtility.ErrorCondition.fromCode(errorCode); }
        /**
         * Same as getErrorCondition.
         */
        public CUtility.ErrorCondition getCondition(){ return getErrorCondition(); }
        public double getReal(){ return value.getRealPart(); }
        
        public double getImaginary(){ return value.getImaginaryPart();}
        
        public int getErrorCode(){ return errorCode; }
        public Complex getValue(){ return value;}
        
        /**
         * Null-tolerant equality: two nulls are equal, and null never equals a non-null value.
         */
        private static boolean areEqual(Object a, Object b){ return a==b || a!=null && a.equals(b); }
        public boolean equals(Object other){ return other!=null && other instanceof ComplexResult && areEqual(((ComplexResult)other).value, value) && errorCode == ((ComplexResult)other).errorCode; }
        /**
         * The copy refers to the same Complex object as this one; only the wrapper is new.
         */
        public ComplexResult clone(){ return new ComplexResult(value, errorCode); }
        public int hashCode(){ return value.hashCode() ^ errorCode; }
        public String toString(){ return "{"+value+", "+Integer.toString(errorCode)+"}"; }
    }
    
    public static class MutableComplexResult extends ComplexResult{
        public MutableComplexResult(Complex value, CUtility.ErrorCondition condition){ super(value, condition); }
        public MutableComplexResult(ComplexResult toClone){ super(toClone.value, toClone.errorCode); }
        
        public ComplexResult clone(){ return super.clone(); }
        
        public void setValue(Complex value){ this.value = value; }
        public void setErrorCode(int errorCode){ this.errorCode = errorCode; }
        public void setErrorCondition(CUtility.ErrorCondition condition){ this.errorCode = condition.getCode(); }
        public void setCondition(CUtility.ErrorCondition condition){ errorCode = condition.getCode(); }
    }
    
    public static class StringResult extends CalcResultBase implements Cloneable{
        protected String text;
        protected int errorCode;
        
        public StringResult(String text, CUtility.ErrorCondition condition){ this(text, condition.getCode()); }
        
        public StringResult(String text, int errorCode){
            super();
            this.text = text;
            this.errorCode = errorCode;
        }

        public CUtility.ErrorCondition getErrorCondition(){ return CUtility.ErrorCondition.fromCode(errorCode); }
        public int getErrorCode(){ return errorCode; }
        public String getText(){ return text;}
        private static boolean areEqual(Object a, Object b){ return a==b || a!=null && a.equals(b); }
        public boolean equals(Object other){ return other!=null && other instanceof StringResult && areEqual(((StringResult)other).text, text) && errorCode == ((StringResult)other).errorCode; }
        public StringResult clone(){ return new StringResult(text, errorCode); }
        public int hashCode(){ return text.hashCode() ^ errorCode; }
        public String toString(){ return "{"+text+", "+Integer.toString(errorCode)+"}"; }
    }
    
    /**
     * Keeps the list reference it is given: getValues returns that same list and clone shares it,
     * so a change made through any of them is seen by all.
     */
    public static class ComplexListResult extends CalcResultBase implements Cloneable{
        protected ArrayList<Complex> values;
        protected int errorCode;
        
        public ComplexListResult(ArrayList<Complex> values, CUtility.ErrorCondition errorCondition){ 
            super();
            this.values = values;
            this.errorCode = errorCondition.getCode();
        }
        
        public ComplexListResult(ArrayList<Complex> values, int errorCode){
            super();
            this.values = values;
            this.errorCode = errorCode;
        }
        
        public CUtility.ErrorCondition getErrorCondition(){ return CUtility.ErrorCondition.fromCode(errorCode); }
        public ArrayList<Complex> getValues(){ return values; }
        public int getErrorCode(){ return errorCode; }
        public ComplexListResult clone(){ return new ComplexListResult(values, errorCode); }
        public int hashCode(){ return values.hashCode() ^ errorCode; }
        /**
         * Relies on ArrayList.toString, giving text such as {[a, b], 0}.
         */
        public String toString(){ return "{"+values+", "+Integer.toString(errorCode)+"}"; }
    }
    
}
