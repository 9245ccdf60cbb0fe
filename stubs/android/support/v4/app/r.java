package android.support.v4.app;

/**
 * Stand-in for the support library's obfuscated name android.support.v4.app.r, which is
 * FragmentTransaction: only the members this project calls (all on FragmentTransaction).
 */
public class r extends FragmentTransaction {
    r(android.app.FragmentTransaction transaction) {
        super(transaction);
    }
}
