package com.ralrotec.uicomponent.documentview;

import android.content.Context;

import com.ralrotec.doclist.NodeListView;

/**
 * Forwards both constructors to NodeListView unchanged.
 */
public class DefaultPageAdapter extends NodeListView {
    /** Set for the regression info page, which is laid out to the panel's width. */
    public boolean fitToWidth;

    public DefaultPageAdapter(Context context) {
        super(context);
    }

    public DefaultPageAdapter(Context context, int viewType) {
        super(context, viewType);
    }

}
