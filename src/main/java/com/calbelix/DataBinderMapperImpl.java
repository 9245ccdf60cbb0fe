/*
 * Turns a layout id plus an inflated view into the binding object for that layout. A static table
 * translates each id from LayoutIds into a local key from 1 to 24. The single-view getDataBinder
 * switches on that key, requires the view's tag to be exactly the string expected for that layout,
 * and constructs the matching binding class with the given component and view. Ids absent from the
 * table yield null, while a known id with a missing or wrong tag throws. The view-array overload
 * checks input and the first view's tag but never builds a binding, and collectDependencies names
 * one further mapper.
 */
package com.calbelix;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.calbelix.binding.AlphaKeyboardBindingImpl;
import com.calbelix.binding.ButtonSliderExBindingImpl;
import com.calbelix.binding.ButtonSliderWhiteExBindingImpl;
import com.calbelix.binding.CenterTextBinding;
import com.calbelix.binding.CompactKeyboardBindingImpl;
import com.calbelix.binding.ContentMenuBindingImpl;
import com.calbelix.binding.FullKeyboardBindingImpl;
import com.calbelix.binding.ImageKeyBindingImpl;
import com.calbelix.binding.KeyPanelBinding;
import com.calbelix.binding.KeyRowBinding;
import com.calbelix.binding.KeyboardSlidersBinding;
import com.calbelix.binding.KeypadBinding2;
import com.calbelix.binding.KeypadBindingImpl;
import com.calbelix.binding.KeypadBindingImpl2;
import com.calbelix.binding.KeypadRowsBinding;
import com.calbelix.binding.MenuPanelAltBindingImpl;
import com.calbelix.binding.MenuPanelBindingImpl;
import com.calbelix.binding.NumericKeyboardBindingImpl;
import com.calbelix.binding.SliderKeypadBindingImpl;
import com.calbelix.binding.TopPanelBinding;
import com.calbelix.binding.ValueBinding;
import com.calbelix.binding.ViewPagerMenuBinding;
import com.calbelix.binding.ViewSlideKeyboard1WhiteBinding;
import com.calbelix.binding.ViewStaticKeyboardWhiteBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state, only the static table, which is filled once during class initialisation
 * and not written again by any code here.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps layout ids to local case numbers. SparseIntArray.get returns 0 for a key it does not
   * hold, which is why the local numbers start at 1: a lookup result of 0 means the id belongs to
   * no layout handled here. The initial capacity of 24 matches the number of entries put below.
   */
  private static final SparseIntArray layoutIdMap = new SparseIntArray(24);

  static {
    // Each local number must equal the case label that handles the same layout. For example,
    // view_slide_keyboard_1_black is stored as 11, and case 11 checks for the tag
    // layout/view_slide_keyboard_1_black_0 and builds SliderKeypadBindingImpl. If two LayoutIds
    // constants shared a value, the later put would replace the earlier one.
    layoutIdMap.put(LayoutIds.button_menu, 1);
    layoutIdMap.put(LayoutIds.rv_item_key, 2);
    layoutIdMap.put(LayoutIds.test, 3);
    layoutIdMap.put(LayoutIds.view_button1, 4);
    layoutIdMap.put(LayoutIds.view_button2, 5);
    layoutIdMap.put(LayoutIds.view_button_ex, 6);
    layoutIdMap.put(LayoutIds.view_compact_keyboard, 7);
    layoutIdMap.put(LayoutIds.view_compact_keyboard_black, 8);
    layoutIdMap.put(LayoutIds.view_compact_keyboard_white, 9);
    layoutIdMap.put(LayoutIds.view_slide_keyboard, 10);
    layoutIdMap.put(LayoutIds.view_slide_keyboard_1_black, 11);
    layoutIdMap.put(LayoutIds.view_slide_keyboard_1_white, 12);
    layoutIdMap.put(LayoutIds.view_slide_keyboard_2_black, 13);
    layoutIdMap.put(LayoutIds.view_slide_keyboard_2_white, 14);
    layoutIdMap.put(LayoutIds.view_slide_keyboard_3_black, 15);
    layoutIdMap.put(LayoutIds.view_slide_keyboard_3_white, 16);
    layoutIdMap.put(LayoutIds.view_slide_keyboard_4_black, 17);
    layoutIdMap.put(LayoutIds.view_slide_keyboard_4_white, 18);
    layoutIdMap.put(LayoutIds.view_slide_keyboard_black, 19);
    layoutIdMap.put(LayoutIds.view_slide_menu1, 20);
    layoutIdMap.put(LayoutIds.view_slide_menu2, 21);
    layoutIdMap.put(LayoutIds.view_static_keyboard, 22);
    layoutIdMap.put(LayoutIds.view_static_keyboard_black, 23);
    layoutIdMap.put(LayoutIds.view_static_keyboard_white, 24);
  }

  /**
   * Builds a new one-element list holding a new instance of the base adapters mapper on every
   * call; nothing is cached between calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The table lookup comes before any use of the view, so a missing tag is only rejected for one
   * of the 24 known layouts. Unknown ids return null without reading the view at all.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: an id that was never put above gives 0, the check below fails, and control goes
    // straight to the final return null.
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Checked once before the switch so that every case can assume a non-null tag. This path
      // throws a plain RuntimeException, unlike the IllegalArgumentException thrown for a tag that
      // is present but wrong.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case follows one pattern: compare the tag with the literal layout/<name>_0, where
      // name is the layout in the matching put; build one binding class on a match, or throw with
      // the received tag in the message. Calling equals on the literal lets a tag of any type be
      // compared without a cast, and only an equal String matches. The binding class does not
      // follow the layout name (rv_item_key builds KeyPanelBinding), so a change must edit the
      // put, the case label and the tag string together.
      switch(localizedLayoutId) {
        case  1: {
          if("layout/button_menu_0".equals(tag)) {
            return new ImageKeyBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for button_menu is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/rv_item_key_0".equals(tag)) {
            return new KeyPanelBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for rv_item_key is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/test_0".equals(tag)) {
            return new KeyRowBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for test is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/view_button1_0".equals(tag)) {
            return new TopPanelBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_button1 is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/view_button2_0".equals(tag)) {
            return new CenterTextBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_button2 is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/view_button_ex_0".equals(tag)) {
            return new ValueBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_button_ex is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/view_compact_keyboard_0".equals(tag)) {
            return new CompactKeyboardBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_compact_keyboard is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/view_compact_keyboard_black_0".equals(tag)) {
            return new NumericKeyboardBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_compact_keyboard_black is invalid. Received: " + tag);
        }
        case  9: {
          if("layout/view_compact_keyboard_white_0".equals(tag)) {
            return new AlphaKeyboardBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_compact_keyboard_white is invalid. Received: " + tag);
        }
        case  10: {
          if("layout/view_slide_keyboard_0".equals(tag)) {
            return new ViewPagerMenuBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_slide_keyboard is invalid. Received: " + tag);
        }
        case  11: {
          if("layout/view_slide_keyboard_1_black_0".equals(tag)) {
            return new SliderKeypadBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_slide_keyboard_1_black is invalid. Received: " + tag);
        }
        case  12: {
          if("layout/view_slide_keyboard_1_white_0".equals(tag)) {
            return new ViewSlideKeyboard1WhiteBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_slide_keyboard_1_white is invalid. Received: " + tag);
        }
        case  13: {
          if("layout/view_slide_keyboard_2_black_0".equals(tag)) {
            return new ButtonSliderExBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_slide_keyboard_2_black is invalid. Received: " + tag);
        }
        case  14: {
          if("layout/view_slide_keyboard_2_white_0".equals(tag)) {
            return new ButtonSliderWhiteExBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_slide_keyboard_2_white is invalid. Received: " + tag);
        }
        case  15: {
          if("layout/view_slide_keyboard_3_black_0".equals(tag)) {
            return new KeypadBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_slide_keyboard_3_black is invalid. Received: " + tag);
        }
        case  16: {
          if("layout/view_slide_keyboard_3_white_0".equals(tag)) {
            return new KeypadBinding2(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_slide_keyboard_3_white is invalid. Received: " + tag);
        }
        case  17: {
          if("layout/view_slide_keyboard_4_black_0".equals(tag)) {
            return new KeypadRowsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_slide_keyboard_4_black is invalid. Received: " + tag);
        }
        case  18: {
          if("layout/view_slide_keyboard_4_white_0".equals(tag)) {
            return new KeyboardSlidersBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_slide_keyboard_4_white is invalid. Received: " + tag);
        }
        case  19: {
          if("layout/view_slide_keyboard_black_0".equals(tag)) {
            return new FullKeyboardBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_slide_keyboard_black is invalid. Received: " + tag);
        }
        case  20: {
          if("layout/view_slide_menu1_0".equals(tag)) {
            return new MenuPanelBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_slide_menu1 is invalid. Received: " + tag);
        }
        case  21: {
          if("layout/view_slide_menu2_0".equals(tag)) {
            return new MenuPanelAltBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_slide_menu2 is invalid. Received: " + tag);
        }
        case  22: {
          if("layout/view_static_keyboard_0".equals(tag)) {
            return new ContentMenuBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_static_keyboard is invalid. Received: " + tag);
        }
        case  23: {
          if("layout/view_static_keyboard_black_0".equals(tag)) {
            return new KeypadBindingImpl2(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_static_keyboard_black is invalid. Received: " + tag);
        }
        // Last of the 24 cases. There is no default branch, but the table holds only the values 1
        // to 24, so every positive lookup result lands in one of the cases, and each case either
        // returns or throws.
        case  24: {
          if("layout/view_static_keyboard_white_0".equals(tag)) {
            return new ViewStaticKeyboardWhiteBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_static_keyboard_white is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup gave 0, since every case above returns or throws.
    return null;
  }

  /**
   * Overload for several root views. Null or empty input returns null at once. Otherwise, for a
   * known layout id, it throws when the first view has no tag. No path here constructs a binding,
   * so every call that does not throw returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is read; the tags of any further views are not examined.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
