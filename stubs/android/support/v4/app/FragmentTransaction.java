/*
 * Calls pass to the wrapped framework transaction, whose commit rules then apply instead of the
 * support library's own.
 */
package android.support.v4.app;

/**
 * Stand-in for the support library's android.support.v4.app.FragmentTransaction: only the members
 * this project calls. It wraps a framework android.app.FragmentTransaction.
 */
public class FragmentTransaction {
    final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction setTransition(int transit) {
        transaction.setTransition(transit);
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        transaction.setCustomAnimations(enter, exit);
        return this;
    }

    public int commit() {
        return transaction.commit();
    }

    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }
}
