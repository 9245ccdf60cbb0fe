package android.support.v4.app;

/**
 * Stand-in for the support library's android.support.v4.app.FragmentManager: only the members this
 * project calls. It wraps the framework android.app.FragmentManager of the activity.
 */
public class FragmentManager {
    final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
