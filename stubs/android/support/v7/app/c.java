package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.l;

/**
 * Stand-in for the support library's obfuscated name android.support.v7.app.c, which is
 * AppCompatActivity: only the members this project calls. It is the superclass of the
 * AppCompatActivity stand-in, so an activity cast to either name works. The support fragment
 * manager wraps the framework fragment manager of this activity.
 */
public class c extends Activity {
    private l supportFragmentManager;

    public l getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new l(getFragmentManager());
        }
        return supportFragmentManager;
    }

    /** getSupportFragmentManager(). */
    public l k() {
        return getSupportFragmentManager();
    }
}
