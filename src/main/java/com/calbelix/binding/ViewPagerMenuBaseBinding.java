/*
 * Holds a FrameLayout and a ViewPager from a menu layout. The protected constructor forwards its
 * first three arguments to ViewDataBinding and stores the two views in public final fields.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

public abstract class ViewPagerMenuBaseBinding extends ViewDataBinding {
  public final FrameLayout layoutContentMenu;

  public final ViewPager viewPager;

  protected ViewPagerMenuBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout layoutContentMenu, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutContentMenu = layoutContentMenu;
    this.viewPager = viewPager;
  }
}
