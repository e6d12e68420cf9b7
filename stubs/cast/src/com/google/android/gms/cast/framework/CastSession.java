// Stand-in for the Cast framework's CastSession: one connection to a stand-in device, carrying namespace messages.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import java.util.HashMap;
import java.util.Map;

public final class CastSession {
    private final CastContext context;
    private final CastDevice device;
    final Map<String, Cast.MessageReceivedCallback> callbacks = new HashMap<String, Cast.MessageReceivedCallback>();
    boolean connected;

    CastSession(CastContext context, CastDevice device) {
        this.context = context;
        this.device = device;
    }

    public CastDevice getCastDevice() {
        return device;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) {
        callbacks.put(namespace, callback);
    }

    public void removeMessageReceivedCallbacks(String namespace) {
        callbacks.remove(namespace);
    }

    /** Delivers the message to the device; a session that is not connected reaches no device. */
    public void sendMessage(String namespace, String message) {
        if (connected) {
            context.received(namespace).add(message);
        }
    }
}
