/*
 * Re-exports R.id values as int constants so converter code reads its view ids from one class.
 */
package app.calculator.converter;

import com.ralrotec.calculatorfree.R;

/** View ids of fragment_converter and item_row_const. */
public class ResId {
    /**
     * Each constant copies the R.id field of the same name, so renaming a view id in a layout
     * needs the matching line here changed too.
     */
    public static final int lvShowConst = R.id.lvShowConst;
    public static final int etInput1 = R.id.etInput1;
    public static final int etInput2 = R.id.etInput2;
    public static final int imCoverter = R.id.imCoverter;
    public static final int imNextLeft = R.id.imNextLeft;
    public static final int imNextRight = R.id.imNextRight;
    public static final int tvInsertText = R.id.tvInsertText;
    public static final int contrain = R.id.contrain;
    public static final int tvUnitLeft = R.id.tvUnitLeft;
    public static final int tvUnitRight = R.id.tvUnitRight;
    public static final int tvUnitFullNameLeft = R.id.tvUnitFullNameLeft;
    public static final int tvUnitFullNameRight = R.id.tvUnitFullNameRight;
    public static final int tvBy = R.id.tvBy;
    public static final int tvConst = R.id.tvConst;
    public static final int imToScreenConverter = R.id.imToScreenConverter;
    public static final int ViewSelLeft = R.id.ViewSelLeft;
    public static final int ViewSelRight = R.id.ViewSelRight;
    /**
     * ConstAdapter.getView finds this TextView in each row and sets the ListItem's text on it.
     */
    public static final int tvConstText = R.id.tvConstText;
    /**
     * ConstAdapter.getView puts the ListItem's subtitle here and colours it by ViewModeHolder's
     * mode.
     */
    public static final int tvConstSubtitle = R.id.tvConstSubtitle;
}
