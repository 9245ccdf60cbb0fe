/*
 * Checks Gamma against closed forms (gamma(5) = 4! = 24, gamma(0.5) = √π, logGamma(6) = ln 5!) and
 * against its own logGamma at 150.5, where the value is above 1e260, then checks Complex product,
 * quotient and arg.
 */
package com.ralrotec.cfoundation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GammaTest {

    @Test
    public void gammaOfIntegersIsTheFactorialAndOfAHalfIsRootPi() {
        assertEquals(24.0, Gamma.gamma(5), 1e-9);
        assertEquals(Math.sqrt(Math.PI), Gamma.gamma(0.5), 1e-12);
        assertEquals(Math.log(120.0), Gamma.logGamma(6), 1e-9);
        assertEquals(1.0, Gamma.gamma(150.5) / Math.exp(Gamma.logGamma(150.5)), 1e-9);
    }

    @Test
    public void complexArithmetic() {
        Complex product = new Complex(1, 2).multiplyComplex(new Complex(3, -1));
        assertEquals(5.0, product.getRealPart(), 1e-12);
        assertEquals(5.0, product.getImaginaryPart(), 1e-12);
        // (5+5i)/(3−i) = (5+5i)(3+i)/10 = (10+20i)/10 = 1+2i, which undoes the product above.
        Complex quotient = new Complex(5, 5).divide(new Complex(3, -1));
        assertEquals(1.0, quotient.getRealPart(), 1e-12);
        assertEquals(2.0, quotient.getImaginaryPart(), 1e-12);
        assertEquals(Math.PI / 2, Complex.I.arg(), 1e-12);
    }
}
