/*
 * Callbacks for typed data tagged with a request id, connection status changes or loss, and a
 * supplier of current network info.
 */
package com.ralrotec.infinitymodule;

import android.net.NetworkInfo;

public interface ConnectionListener<T> {

    void onDataReceived(T obj, int requestId);

    void onConnectionChanged(int oldStatus, int newStatus);

    void onConnectionLost();

    NetworkInfo getNetworkInfo();
}
