/*
 * Exposes the app's R drawable id for the converter package.
 */
package app.calculator.converter;

import com.ralrotec.calculatorfree.R;

public class ResDrawable {
    public static final int arrow_black = R.drawable.arrow_black;
}
