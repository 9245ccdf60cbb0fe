package android.support.v7.widget;

import android.content.Context;
import android.widget.EditText;

/**
 * Stand-in for the support library's obfuscated name android.support.v7.widget.m, which is
 * AppCompatEditText: only the constructor this project calls; a plain framework EditText.
 */
public class m extends EditText {
    public m(Context context) {
        super(context);
    }
}
