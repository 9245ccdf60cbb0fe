package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the support library's obfuscated name android.support.v7.widget.b0, an AppCompat
 * text widget: only the constructors this project calls; a plain framework TextView.
 */
public class b0 extends TextView {
    public b0(Context context) {
        super(context);
    }

    public b0(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
