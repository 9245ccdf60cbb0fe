/*
 * Holds typed references to the views of a grid layout: 46 Button1View buttons, 4 ImageViews and 9
 * LinearLayout rows, so callers reach them as plain fields. A subclass finds the views and passes
 * them to the single protected constructor. That constructor hands the binding component, root and
 * local field count to ViewDataBinding, then stores each view in the final field of the same name.
 * Nothing here reads or changes the views after that, and the public fields cannot be reassigned
 * once the constructor returns.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calbelix.view.Button1View;

/**
 * Abstract, so an instance only comes from a subclass constructor that supplies every view.
 */
public abstract class ButtonGridBaseBinding extends ViewDataBinding {
  /**
   * Fields are declared in the string order of their names, so slotButton10 to slotButton19 sit
   * between slotButton1 and slotButton2. The number in the name, not the position of the
   * declaration, tells which button is which.
   */
  public final Button1View slotButton1;

  public final Button1View slotButton10;

  public final Button1View slotButton11;

  public final Button1View slotButton12;

  public final Button1View slotButton13;

  public final Button1View slotButton14;

  public final Button1View slotButton15;

  public final Button1View slotButton16;

  public final Button1View slotButton17;

  public final Button1View slotButton18;

  public final Button1View slotButton19;

  public final Button1View slotButton2;

  public final Button1View slotButton20;

  public final Button1View slotButton21;

  public final Button1View slotButton22;

  public final Button1View slotButton23;

  public final Button1View slotButton24;

  public final Button1View slotButton25;

  public final Button1View slotButton26;

  public final Button1View slotButton27;

  public final Button1View slotButton28;

  public final Button1View slotButton29;

  public final Button1View slotButton3;

  public final Button1View slotButton30;

  public final Button1View slotButton31;

  public final Button1View slotButton32;

  public final Button1View slotButton33;

  public final Button1View slotButton34;

  public final Button1View slotButton35;

  public final Button1View slotButton36;

  public final Button1View slotButton37;

  public final Button1View slotButton38;

  public final Button1View slotButton39;

  public final Button1View slotButton4;

  public final Button1View slotButton40;

  public final Button1View slotButton41;

  public final Button1View slotButton42;

  public final Button1View slotButton43;

  public final Button1View slotButton44;

  public final Button1View slotButton45;

  public final Button1View slotButton46;

  public final Button1View slotButton5;

  public final Button1View slotButton6;

  public final Button1View slotButton7;

  public final Button1View slotButton8;

  public final Button1View slotButton9;

  /**
   * The four images come first in the constructor's parameter list, although they are declared
   * after the buttons.
   */
  public final ImageView slotImage1;

  public final ImageView slotImage2;

  public final ImageView slotImage3;

  public final ImageView slotImage4;

  /**
   * Nine rows; nothing in this class records which buttons belong to which row.
   */
  public final LinearLayout slotRow1;

  public final LinearLayout slotRow2;

  public final LinearLayout slotRow3;

  public final LinearLayout slotRow4;

  public final LinearLayout slotRow5;

  public final LinearLayout slotRow6;

  public final LinearLayout slotRow7;

  public final LinearLayout slotRow8;

  public final LinearLayout slotRow9;

  /**
   * Parameters run images 1 to 4, then buttons 1 to 46 in numeric order, then rows 1 to 9, unlike
   * the string order of the fields. All 46 buttons share one type, so a call that passes two of
   * them in swapped positions still compiles, and the fields then hold the wrong views. A subclass
   * must match this order argument by argument, and a null argument is stored as given.
   */
  protected ButtonGridBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView slotImage1, ImageView slotImage2, ImageView slotImage3, ImageView slotImage4,
      Button1View slotButton1, Button1View slotButton2, Button1View slotButton3,
      Button1View slotButton4, Button1View slotButton5, Button1View slotButton6,
      Button1View slotButton7, Button1View slotButton8, Button1View slotButton9,
      Button1View slotButton10, Button1View slotButton11, Button1View slotButton12,
      Button1View slotButton13, Button1View slotButton14, Button1View slotButton15,
      Button1View slotButton16, Button1View slotButton17, Button1View slotButton18,
      Button1View slotButton19, Button1View slotButton20, Button1View slotButton21,
      Button1View slotButton22, Button1View slotButton23, Button1View slotButton24,
      Button1View slotButton25, Button1View slotButton26, Button1View slotButton27,
      Button1View slotButton28, Button1View slotButton29, Button1View slotButton30,
      Button1View slotButton31, Button1View slotButton32, Button1View slotButton33,
      Button1View slotButton34, Button1View slotButton35, Button1View slotButton36,
      Button1View slotButton37, Button1View slotButton38, Button1View slotButton39,
      Button1View slotButton40, Button1View slotButton41, Button1View slotButton42,
      Button1View slotButton43, Button1View slotButton44, Button1View slotButton45,
      Button1View slotButton46, LinearLayout slotRow1, LinearLayout slotRow2, LinearLayout slotRow3,
      LinearLayout slotRow4, LinearLayout slotRow5, LinearLayout slotRow6, LinearLayout slotRow7,
      LinearLayout slotRow8, LinearLayout slotRow9) {
    // Java requires the super call first; the root and local field count go to ViewDataBinding
    // unchanged, and no field in this class keeps the root.
    super(_bindingComponent, _root, _localFieldCount);
    // Each assignment copies the parameter of the same name, so the order of these lines does not
    // matter; they follow the field order, not the parameter order.
    this.slotButton1 = slotButton1;
    this.slotButton10 = slotButton10;
    this.slotButton11 = slotButton11;
    this.slotButton12 = slotButton12;
    this.slotButton13 = slotButton13;
    this.slotButton14 = slotButton14;
    this.slotButton15 = slotButton15;
    this.slotButton16 = slotButton16;
    this.slotButton17 = slotButton17;
    this.slotButton18 = slotButton18;
    this.slotButton19 = slotButton19;
    this.slotButton2 = slotButton2;
    this.slotButton20 = slotButton20;
    this.slotButton21 = slotButton21;
    this.slotButton22 = slotButton22;
    this.slotButton23 = slotButton23;
    this.slotButton24 = slotButton24;
    this.slotButton25 = slotButton25;
    this.slotButton26 = slotButton26;
    this.slotButton27 = slotButton27;
    this.slotButton28 = slotButton28;
    this.slotButton29 = slotButton29;
    this.slotButton3 = slotButton3;
    this.slotButton30 = slotButton30;
    this.slotButton31 = slotButton31;
    this.slotButton32 = slotButton32;
    this.slotButton33 = slotButton33;
    this.slotButton34 = slotButton34;
    this.slotButton35 = slotButton35;
    this.slotButton36 = slotButton36;
    this.slotButton37 = slotButton37;
    this.slotButton38 = slotButton38;
    this.slotButton39 = slotButton39;
    this.slotButton4 = slotButton4;
    this.slotButton40 = slotButton40;
    this.slotButton41 = slotButton41;
    this.slotButton42 = slotButton42;
    this.slotButton43 = slotButton43;
    this.slotButton44 = slotButton44;
    this.slotButton45 = slotButton45;
    this.slotButton46 = slotButton46;
    this.slotButton5 = slotButton5;
    this.slotButton6 = slotButton6;
    this.slotButton7 = slotButton7;
    this.slotButton8 = slotButton8;
    this.slotButton9 = slotButton9;
    // Images and rows are stored after the buttons; every final field must be assigned exactly
    // once before the constructor ends, or the class would not compile.
    this.slotImage1 = slotImage1;
    this.slotImage2 = slotImage2;
    this.slotImage3 = slotImage3;
    this.slotImage4 = slotImage4;
    this.slotRow1 = slotRow1;
    this.slotRow2 = slotRow2;
    this.slotRow3 = slotRow3;
    this.slotRow4 = slotRow4;
    this.slotRow5 = slotRow5;
    this.slotRow6 = slotRow6;
    this.slotRow7 = slotRow7;
    this.slotRow8 = slotRow8;
    // Last of the 59 assignments (46 buttons, 4 images, 9 rows); after this every field is fixed.
    this.slotRow9 = slotRow9;
  }
}
