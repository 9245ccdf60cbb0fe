package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

/**
 * Stand-in for the support library's obfuscated name android.support.v7.app.c, which is
 * AppCompatActivity: only the members this project calls. It is the superclass of the
 * AppCompatActivity stand-in, so an activity cast to either name works. The support fragment
 * manager wraps the framework fragment manager of this activity.
 */
public class c extends Activity {
    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }

    /** getSupportFragmentManager(). */
    public FragmentManager k() {
        return getSupportFragmentManager();
    }
}
