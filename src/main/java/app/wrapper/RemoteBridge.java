/*
 * Wraps a BundleRequest and forwards each call to it, passing the arguments through unchanged. The
 * exceptions are merge and store, which share handle with a true or false flag, and setValue,
 * which adds a fixed true. create builds the BundleRequest from a context, three strings and a
 * bundle, then returns that object's toBridge() result.
 */
package app.wrapper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.lib.tracking.client.internal.request.BundleRequest;

import java.util.List;
import java.util.Map;

public class RemoteBridge {

    /**
     * Set once in the constructor and read by every instance method, so a null argument makes each
     * call throw NullPointerException.
     */
    private final BundleRequest delegate;

    public RemoteBridge(BundleRequest go) {
        delegate = go;
    }

    public void dismiss(String s) {
        delegate.dismiss(s);
    }

    public void post(String s, String s1, Bundle bundle) {
        delegate.post(s, s1, bundle);
    }

    public void cancel(String s) {
        delegate.cancel(s);
    }

    public long getTimestamp() {
        return delegate.getTimestamp();
    }

    public String getId() {
        return delegate.getId();
    }

    public List<Bundle> query(String s, String s1) {
        return delegate.query(s, s1);
    }

    public String getName() {
        return delegate.getName();
    }

    public String getTitle() {
        return delegate.getTitle();
    }

    public String getKind() {
        return delegate.getKind();
    }

    public int count(String s) {
        return delegate.count(s);
    }

    public String getCategory() {
        return delegate.getCategory();
    }

    public Map<String, Object> fetchMap(String s, String s1, boolean flag) {
        return delegate.fetchMap(s, s1, flag);
    }

    public void put(String s, String s1, Bundle bundle) {
        delegate.put(s, s1, bundle);
    }

    public void remove(Bundle args) {
        delegate.remove(args);
    }

    /**
     * merge returns handle's result for true. store calls handle with false and discards the
     * result.
     */
    public Bundle merge(Bundle bundle) {
        return delegate.handle(bundle, true);
    }

    public void store(Bundle bundle) {
        delegate.handle(bundle, false);
    }

    public void show(Activity activity, String arg2, String arg3) {
        delegate.show(activity, arg2, arg3);
    }

    public void setValue(String s, String s1, Object obj) {
        // The fourth argument is always true, so callers of this wrapper cannot pass false.
        delegate.setValue(s, s1, obj, true);
    }

    public static RemoteBridge create(Context context, String s,
                                      String s1,String s2, Bundle targs) {
        return BundleRequest.create(context, s, s1, s2, targs).toBridge();
    }
}
