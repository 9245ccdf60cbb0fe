package com.ralrotec.uicomponent.alphapad;

import android.content.Context;
import android.support.v7.widget.b0;
import android.util.AttributeSet;

/**
 * Its text is both the output key text and the popup lookup key.
 */
public class BaseKeyboardKey extends b0 {
    public BaseKeyboardKey(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
