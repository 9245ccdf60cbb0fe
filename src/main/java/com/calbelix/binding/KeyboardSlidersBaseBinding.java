/*
 * Holds typed references to the views of a keyboard layout: 39 ButtonSliderWhiteExView keys, a
 * root LinearLayout and 9 LinearLayout rows. KeyboardSlidersBinding resolves these views and
 * passes them to the single protected constructor. That constructor hands the binding component,
 * root and local field count to ViewDataBinding, then fills the final field of the same name for
 * each view. The fields are public and never change after construction.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;

import com.calbelix.view.ButtonSliderWhiteExView;

/**
 * Abstract; only a subclass constructor that supplies all 49 views can create it.
 */
public abstract class KeyboardSlidersBaseBinding extends ViewDataBinding {
  /**
   * Keys are declared in the string order of their names, so keyButton10 to keyButton19 come
   * before keyButton2. The number in the name is what identifies the key.
   */
  public final ButtonSliderWhiteExView keyButton1;

  public final ButtonSliderWhiteExView keyButton10;

  public final ButtonSliderWhiteExView keyButton11;

  public final ButtonSliderWhiteExView keyButton12;

  public final ButtonSliderWhiteExView keyButton13;

  public final ButtonSliderWhiteExView keyButton14;

  public final ButtonSliderWhiteExView keyButton15;

  public final ButtonSliderWhiteExView keyButton16;

  public final ButtonSliderWhiteExView keyButton17;

  public final ButtonSliderWhiteExView keyButton18;

  public final ButtonSliderWhiteExView keyButton19;

  public final ButtonSliderWhiteExView keyButton2;

  public final ButtonSliderWhiteExView keyButton20;

  public final ButtonSliderWhiteExView keyButton21;

  public final ButtonSliderWhiteExView keyButton22;

  public final ButtonSliderWhiteExView keyButton23;

  public final ButtonSliderWhiteExView keyButton24;

  public final ButtonSliderWhiteExView keyButton25;

  public final ButtonSliderWhiteExView keyButton26;

  public final ButtonSliderWhiteExView keyButton27;

  public final ButtonSliderWhiteExView keyButton28;

  public final ButtonSliderWhiteExView keyButton29;

  public final ButtonSliderWhiteExView keyButton3;

  public final ButtonSliderWhiteExView keyButton30;

  public final ButtonSliderWhiteExView keyButton31;

  public final ButtonSliderWhiteExView keyButton32;

  public final ButtonSliderWhiteExView keyButton33;

  public final ButtonSliderWhiteExView keyButton34;

  public final ButtonSliderWhiteExView keyButton35;

  public final ButtonSliderWhiteExView keyButton36;

  public final ButtonSliderWhiteExView keyButton37;

  public final ButtonSliderWhiteExView keyButton38;

  public final ButtonSliderWhiteExView keyButton39;

  public final ButtonSliderWhiteExView keyButton4;

  public final ButtonSliderWhiteExView keyButton5;

  public final ButtonSliderWhiteExView keyButton6;

  public final ButtonSliderWhiteExView keyButton7;

  public final ButtonSliderWhiteExView keyButton8;

  public final ButtonSliderWhiteExView keyButton9;

  /**
   * Unlike the grid base binding, the root is also kept as a field here. KeyboardSlidersBinding
   * fills it from slot 0 of its bindings array.
   */
  public final LinearLayout rootLayout;

  /**
   * layoutRow1 to layoutRow9 follow numeric order both here and in the constructor.
   */
  public final LinearLayout layoutRow1;

  public final LinearLayout layoutRow2;

  public final LinearLayout layoutRow3;

  public final LinearLayout layoutRow4;

  public final LinearLayout layoutRow5;

  public final LinearLayout layoutRow6;

  public final LinearLayout layoutRow7;

  public final LinearLayout layoutRow8;

  public final LinearLayout layoutRow9;

  /**
   * Parameters follow the same string order as the fields: keyButton1, keyButton10 to keyButton19,
   * keyButton2, keyButton20 and so on, then rootLayout and the rows. This differs from the numeric
   * order of the grid base constructor, so the pattern of one call cannot be copied to the other.
   * All 39 keys share one type, so two keys passed in swapped positions still compile and end up
   * in each other's fields.
   */
  protected KeyboardSlidersBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ButtonSliderWhiteExView keyButton1, ButtonSliderWhiteExView keyButton10,
      ButtonSliderWhiteExView keyButton11, ButtonSliderWhiteExView keyButton12,
      ButtonSliderWhiteExView keyButton13, ButtonSliderWhiteExView keyButton14,
      ButtonSliderWhiteExView keyButton15, ButtonSliderWhiteExView keyButton16,
      ButtonSliderWhiteExView keyButton17, ButtonSliderWhiteExView keyButton18,
      ButtonSliderWhiteExView keyButton19, ButtonSliderWhiteExView keyButton2,
      ButtonSliderWhiteExView keyButton20, ButtonSliderWhiteExView keyButton21,
      ButtonSliderWhiteExView keyButton22, ButtonSliderWhiteExView keyButton23,
      ButtonSliderWhiteExView keyButton24, ButtonSliderWhiteExView keyButton25,
      ButtonSliderWhiteExView keyButton26, ButtonSliderWhiteExView keyButton27,
      ButtonSliderWhiteExView keyButton28, ButtonSliderWhiteExView keyButton29,
      ButtonSliderWhiteExView keyButton3, ButtonSliderWhiteExView keyButton30,
      ButtonSliderWhiteExView keyButton31, ButtonSliderWhiteExView keyButton32,
      ButtonSliderWhiteExView keyButton33, ButtonSliderWhiteExView keyButton34,
      ButtonSliderWhiteExView keyButton35, ButtonSliderWhiteExView keyButton36,
      ButtonSliderWhiteExView keyButton37, ButtonSliderWhiteExView keyButton38,
      ButtonSliderWhiteExView keyButton39, ButtonSliderWhiteExView keyButton4,
      ButtonSliderWhiteExView keyButton5, ButtonSliderWhiteExView keyButton6,
      ButtonSliderWhiteExView keyButton7, ButtonSliderWhiteExView keyButton8,
      ButtonSliderWhiteExView keyButton9, LinearLayout rootLayout, LinearLayout layoutRow1,
      LinearLayout layoutRow2, LinearLayout layoutRow3, LinearLayout layoutRow4,
      LinearLayout layoutRow5, LinearLayout layoutRow6, LinearLayout layoutRow7,
      LinearLayout layoutRow8, LinearLayout layoutRow9) {
    // The super call must come first; _root and _localFieldCount pass to ViewDataBinding
    // unchanged.
    super(_bindingComponent, _root, _localFieldCount);
    // Each field takes the parameter of the same name, so these lines may be reordered freely; a
    // null argument is stored as given.
    this.keyButton1 = keyButton1;
    this.keyButton10 = keyButton10;
    this.keyButton11 = keyButton11;
    this.keyButton12 = keyButton12;
    this.keyButton13 = keyButton13;
    this.keyButton14 = keyButton14;
    this.keyButton15 = keyButton15;
    this.keyButton16 = keyButton16;
    this.keyButton17 = keyButton17;
    this.keyButton18 = keyButton18;
    this.keyButton19 = keyButton19;
    this.keyButton2 = keyButton2;
    this.keyButton20 = keyButton20;
    this.keyButton21 = keyButton21;
    this.keyButton22 = keyButton22;
    this.keyButton23 = keyButton23;
    this.keyButton24 = keyButton24;
    this.keyButton25 = keyButton25;
    this.keyButton26 = keyButton26;
    this.keyButton27 = keyButton27;
    this.keyButton28 = keyButton28;
    this.keyButton29 = keyButton29;
    this.keyButton3 = keyButton3;
    this.keyButton30 = keyButton30;
    this.keyButton31 = keyButton31;
    this.keyButton32 = keyButton32;
    this.keyButton33 = keyButton33;
    this.keyButton34 = keyButton34;
    this.keyButton35 = keyButton35;
    this.keyButton36 = keyButton36;
    this.keyButton37 = keyButton37;
    this.keyButton38 = keyButton38;
    this.keyButton39 = keyButton39;
    this.keyButton4 = keyButton4;
    this.keyButton5 = keyButton5;
    this.keyButton6 = keyButton6;
    this.keyButton7 = keyButton7;
    this.keyButton8 = keyButton8;
    this.keyButton9 = keyButton9;
    // rootLayout and _root arrive as separate arguments, and only _root goes to the superclass.
    this.rootLayout = rootLayout;
    this.layoutRow1 = layoutRow1;
    this.layoutRow2 = layoutRow2;
    this.layoutRow3 = layoutRow3;
    this.layoutRow4 = layoutRow4;
    this.layoutRow5 = layoutRow5;
    this.layoutRow6 = layoutRow6;
    this.layoutRow7 = layoutRow7;
    this.layoutRow8 = layoutRow8;
    // Last of the 49 assignments (39 keys, the root and 9 rows); after this every field is fixed.
    this.layoutRow9 = layoutRow9;
  }
}
