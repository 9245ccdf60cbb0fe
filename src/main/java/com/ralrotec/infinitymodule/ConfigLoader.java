/*
 * Fetches a remote JSON object and keeps its top-level entries as a string map, telling registered
 * listeners when it succeeds or fails. load() starts a JsonFetchTask on the stored URL. The task
 * reports back through loadCallback, which fills the map, sets the loaded flag and passes the
 * result on to each listener. The requested flag stops a second fetch while one is running.
 * onConnectionLost, which the task calls after it finishes or is cancelled, clears that flag so a
 * later load() can try again until a load succeeds.
 */
package com.ralrotec.infinitymodule;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {
    public interface ConfigListener {
        void onLoaded(HashMap<String, String> values);

        void onError(String message, Exception error);
    }

    private String url;
    private HashMap<String, String> values;
    private boolean loaded;
    private boolean requested;
    private JsonFetchTask fetchTask;
    private Context context;

    private ArrayList<ConfigListener> listeners;

    public ConfigLoader(Context context, String url) {
        this.url = url;
        this.fetchTask = new JsonFetchTask(loadCallback);
        values = new HashMap<String, String>();
        loaded = false;
        requested = false;
        this.context = context;
        listeners = new ArrayList<ConfigListener>();
    }

    /**
     * Copies each top-level key into the shared map with its value read as a string, overwriting
     * any key stored by an earlier load. If a JSONException stops the copy partway, the keys
     * copied before it stay stored.
     */
    private void storeValues(JSONObject config) throws JSONException {
        Iterator<String> iter = config.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = config.getString(key);
            values.put(key, value);
        }
    }

    public void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns true while the config is not loaded, whether this call started a fetch or one is
     * already running. Returns false once loaded, and then requests nothing.
     */
    public boolean load() {
        if (!isLoaded()) {
            if (!requested) {
                // An AsyncTask can only run once, so a retry needs a fresh task.
                if (fetchTask.getStatus() != android.os.AsyncTask.Status.PENDING) {
                    fetchTask = new JsonFetchTask(loadCallback);
                }
                fetchTask.execute(url);
                requested = true;
            }

            return true;
        }

        return false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    private ConnectionListener<JsonFetchTask.Result> loadCallback = new ConnectionListener<JsonFetchTask.Result>() {
        @Override
        public void onConnectionLost() {
            requested = false;
        }

        @Override
        public void onConnectionChanged(int code, int progress) {

        }

        @Override
        public NetworkInfo getNetworkInfo() {
            ConnectivityManager connMgr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return connMgr.getActiveNetworkInfo();
        }

        @Override
        public void onDataReceived(JsonFetchTask.Result result, int code) {
            // Code -1 means the task caught an exception and 1 means it was cancelled, including
            // the no-network case from onPreExecute. Any other value, 0 from a normal finish,
            // carries parsed JSON.
            switch (code) {
                case -1:
                    for (int i = 0; i < listeners.size(); ++i) {
                        listeners.get(i).onError("JSON Parsing Error", result.error);
                    }
                    break;

                case 1:
                    // Cancelled without data, nothing to report
                    break;

                default:
                    try {
                        storeValues(result.json);
                        // loaded is set only after every key was copied, so a parse failure leaves
                        // load() able to retry. Listeners receive the live values map itself, not
                        // a copy.
                        loaded = true;
                        for (int i = 0; i < listeners.size(); ++i) {
                            listeners.get(i).onLoaded(values);
                        }
                    } catch (JSONException e) {
                        for (int i = 0; i < listeners.size(); ++i) {
                            listeners.get(i).onError("JSON Parsing Error", e);
                        }
                    }

                    break;
            }
        }
    };
}
