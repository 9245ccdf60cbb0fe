package android.support.v4.app;

/**
 * Stand-in for the support library's obfuscated name android.support.v4.app.l, which is
 * FragmentManager: only the members this project calls (all on FragmentManager).
 */
public class l extends FragmentManager {
    public l(android.app.FragmentManager manager) {
        super(manager);
    }
}
