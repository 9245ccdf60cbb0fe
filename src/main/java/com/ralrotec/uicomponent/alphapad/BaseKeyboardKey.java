/*
 * A text view used as one key; keyboards find keys by this type and send its text.
 */
package com.ralrotec.uicomponent.alphapad;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class BaseKeyboardKey extends AppCompatTextView {
    public BaseKeyboardKey(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
