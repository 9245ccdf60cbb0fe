package app.lib.tracking.client.internal.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.wrapper.RemoteBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside analytics client's BundleRequest (not served): only the members
 * app.wrapper.RemoteBridge calls. Nothing is sent anywhere: events, entries and values are
 * collected in memory, keyed by the strings they are given.
 */
public class BundleRequest {
    private final Context context;
    private final String id;
    private final String name;
    private final String kind;
    private final Bundle state = new Bundle();
    private final List<Bundle> events = new ArrayList<Bundle>();
    private final Map<String, List<Bundle>> entries = new HashMap<String, List<Bundle>>();
    private final Map<String, Map<String, Object>> values = new HashMap<String, Map<String, Object>>();
    private String title;
    private String category;

    private BundleRequest(Context context, String id, String name, String kind, Bundle args) {
        this.context = context;
        this.id = id;
        this.name = name;
        this.kind = kind;
        if (args != null) {
            state.putAll(args);
        }
    }

    public static BundleRequest create(Context context, String s, String s1, String s2, Bundle args) {
        return new BundleRequest(context, s, s1, s2, args);
    }

    public RemoteBridge toBridge() {
        return new RemoteBridge(this);
    }

    /** An event: its bundle, tagged with origin and name. */
    public synchronized void post(String origin, String eventName, Bundle bundle) {
        Bundle event = bundle == null ? new Bundle() : new Bundle(bundle);
        event.putString("origin", origin);
        event.putString("name", eventName);
        events.add(event);
    }

    /** Drops the entries stored under key. */
    public synchronized void dismiss(String key) {
        entries.remove(key);
    }

    /** Drops the values set under key. */
    public synchronized void cancel(String key) {
        values.remove(key);
    }

    public long getTimestamp() {
        return System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    /** Entries stored under key whose "name" is entryName (all of them when entryName is null). */
    public synchronized List<Bundle> query(String key, String entryName) {
        List<Bundle> result = new ArrayList<Bundle>();
        List<Bundle> list = entries.get(key);
        if (list != null) {
            for (Bundle b : list) {
                if (entryName == null || entryName.equals(b.getString("name"))) {
                    result.add(new Bundle(b));
                }
            }
        }
        return result;
    }

    public synchronized int count(String key) {
        List<Bundle> list = entries.get(key);
        return list == null ? 0 : list.size();
    }

    /** Stores bundle under key as an entry named entryName. */
    public synchronized void put(String key, String entryName, Bundle bundle) {
        Bundle entry = bundle == null ? new Bundle() : new Bundle(bundle);
        entry.putString("name", entryName);
        List<Bundle> list = entries.get(key);
        if (list == null) {
            list = new ArrayList<Bundle>();
            entries.put(key, list);
        }
        list.add(entry);
    }

    /** Removes the entries whose "name" is the one in args. */
    public synchronized void remove(Bundle args) {
        if (args == null) {
            return;
        }
        String entryName = args.getString("name");
        for (List<Bundle> list : entries.values()) {
            Iterator<Bundle> it = list.iterator();
            while (it.hasNext()) {
                Bundle b = it.next();
                if (entryName == null ? b.getString("name") == null : entryName.equals(b.getString("name"))) {
                    it.remove();
                }
            }
        }
    }

    /** Values set under key whose name starts with prefix (all when prefix is null or empty). */
    public synchronized Map<String, Object> fetchMap(String key, String prefix, boolean includeAll) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        Map<String, Object> map = values.get(key);
        if (map != null) {
            for (Map.Entry<String, Object> e : map.entrySet()) {
                if (includeAll || prefix == null || e.getKey().startsWith(prefix)) {
                    result.put(e.getKey(), e.getValue());
                }
            }
        }
        return result;
    }

    public synchronized void setValue(String key, String valueName, Object value, boolean replace) {
        Map<String, Object> map = values.get(key);
        if (map == null) {
            map = new LinkedHashMap<String, Object>();
            values.put(key, map);
        }
        if (replace || !map.containsKey(valueName)) {
            map.put(valueName, value);
        }
    }

    /** Merges bundle into the request's state; hands back a copy of the state when asked. */
    public synchronized Bundle handle(Bundle bundle, boolean returnResult) {
        if (bundle != null) {
            state.putAll(bundle);
        }
        return returnResult ? new Bundle(state) : null;
    }

    /** The screen now shown: its title and category. */
    public synchronized void show(Activity activity, String screenTitle, String screenCategory) {
        title = screenTitle;
        category = screenCategory;
    }
}
