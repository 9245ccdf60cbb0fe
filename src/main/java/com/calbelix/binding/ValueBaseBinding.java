/*
 * Holds typed references to five views of a value layout: an ImageView, a FrameLayout and three
 * FixedLineTextView fields. A subclass passes them to the protected constructor, which forwards
 * the binding component, root and local field count to ViewDataBinding and stores each view in its
 * same-named final field.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calbelix.view.FixedLineTextView;

public abstract class ValueBaseBinding extends ViewDataBinding {
  public final ImageView imgValue;

  public final FrameLayout rootLayout;

  public final FixedLineTextView txtTest;

  public final FixedLineTextView txtValue;

  public final FixedLineTextView txtValueShift;

  protected ValueBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgValue, FrameLayout rootLayout, FixedLineTextView txtTest,
      FixedLineTextView txtValue, FixedLineTextView txtValueShift) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgValue = imgValue;
    this.rootLayout = rootLayout;
    this.txtTest = txtTest;
    this.txtValue = txtValue;
    this.txtValueShift = txtValueShift;
  }
}
