package com.ralrotec.cfoundation;

public abstract class HyperbolicMath{
    /**
     * Like Double.equals(), but treats -0 and 0 as equal
     */
    public static boolean equalsTreatingZerosAsEqual(double x, double y){ return (y==0.0 || y==-0.0) ? (x==0.0 || x==-0.0) : Double.valueOf(x).equals(y); }
    
    /**
     * Computes the inverse hyperbolic cosine of x. In mathematical terms, y = acosh(x) iff x = cosh(y) and y >= 0.
     * @param x value
     * @return inverse hyperbolic cosine at x
     */
    public static double acosh(double x){ return Math.log(x+Math.sqrt(x*x-1)); }
    
    /**
     * In math terms, y = asinh(x) iff x = sinh(y).
     * @param x value
     * @return inverse hyperbolic sine at x
     */
    public static double asinh(double x){ return Math.log(x+Math.sqrt(x*x+1)); }
    
    /**
     * =(log_e((1+x) / (1-x)))/2
     * @param x value
     * @return atanh at x
     */
    public static double atanh(double x){ return Math.log((1+x)/(1-x))/2; }

}
