/*
 * Exposes the converter's R layout ids under one class.
 */
package app.calculator.converter;

import com.ralrotec.calculatorfree.R;

public class ResLayout {
    public static final int fragment_converter = R.layout.fragment_converter;
    public static final int item_row_const = R.layout.item_row_const;
}
