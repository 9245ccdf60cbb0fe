/*
 * Data binding looks bindings up here by layout id: only activity_main, and only when its root
 * view carries the tag "layout/activity_main_0", gets an ActivityMainBindingImpl; any other layout
 * id yields null.
 */
package com.ralrotec.calculatorfree;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.ralrotec.calculatorplus.binding.ActivityMainBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The app module's mapper: activity_main's binding, with the keyboard library's mapper as its
 * dependency.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Sized for its single dependency.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.calbelix.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Other layout ids return null instead of failing.
    if (layoutId != R.layout.activity_main) {
      return null;
    }
    final Object tag = view.getTag();
    if ("layout/activity_main_0".equals(tag)) {
      return new ActivityMainBindingImpl(bindingComponent, view);
    }
    // The right layout with a wrong or missing tag is an error; a null tag gives "Received: null".
    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
  }

  /**
   * No layout here is bound from several root views, so every id returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    return null;
  }
}
