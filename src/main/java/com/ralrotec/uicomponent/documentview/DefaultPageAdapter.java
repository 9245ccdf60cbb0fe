package com.ralrotec.uicomponent.documentview;

import android.content.Context;

import com.ralrotec.doclist.NodeListView;

/**
 * Forwards both constructors to NodeListView unchanged.
 */
public class DefaultPageAdapter extends NodeListView {
    public DefaultPageAdapter(Context context) {
        super(context);
    }

    public DefaultPageAdapter(Context context, int viewType) {
        super(context, viewType);
    }

}
