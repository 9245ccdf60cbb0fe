/*
 * A ConstraintLayout that can be built from XML attributes; its initialize hook runs after the
 * parent constructor and sets up nothing more.
 */
package com.ralrotec.uicomponent.alphapad;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

public class AlphaPad extends ConstraintLayout {

    public AlphaPad (Context context, AttributeSet attributeset) {
        super(context, attributeset);
        initialize();
    }

    void initialize() {
    }

}
