package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the design library's android.support.design.widget.TabItem: a tab declared inside
 * a TabLayout in a layout file (android:text, android:icon); the TabLayout stand-in turns it into
 * a tab and never shows the item itself.
 */
public class TabItem extends View {
    final CharSequence text;
    final Drawable icon;

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.icon, android.R.attr.text});
        try {
            icon = a.getDrawable(0);
            text = a.getText(1);
        } finally {
            a.recycle();
        }
    }
}
