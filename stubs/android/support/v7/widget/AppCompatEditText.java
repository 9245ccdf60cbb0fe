package android.support.v7.widget;

import android.content.Context;
import android.widget.EditText;

/**
 * Stand-in for the support library's android.support.v7.widget.AppCompatEditText: only the
 * constructor this project calls; a plain framework EditText.
 */
public class AppCompatEditText extends EditText {
    public AppCompatEditText(Context context) {
        super(context);
    }
}
