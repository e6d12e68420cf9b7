// Stand-in for the Cast framework's CastContext: options from the manifest's provider, cast state, and one device for runs and tests.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import task.core.Task;
import task.core.TaskImpl;

public final class CastContext {
    static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext shared;

    private final Context appContext;
    private final CastOptions options;
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> stateListeners = new ArrayList<CastStateListener>();
    private final Map<String, List<String>> received = new HashMap<String, List<String>>();
    private int state = CastState.NO_DEVICES_AVAILABLE;
    private CastDevice device;

    private CastContext(Context appContext) {
        this.appContext = appContext;
        Bundle metaData;
        try {
            metaData = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        String name = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_KEY);
        if (name == null) {
            throw new IllegalStateException("Missing manifest meta-data " + OPTIONS_PROVIDER_KEY);
        }
        try {
            OptionsProvider provider = (OptionsProvider) Class.forName(name, true, appContext.getClassLoader())
                    .getDeclaredConstructor().newInstance();
            options = provider.getCastOptions(appContext);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create OptionsProvider " + name, e);
        }
    }

    /** One CastContext per application context. */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        if (shared == null || shared.appContext != app) {
            shared = new CastContext(app);
        }
        return shared;
    }

    /** Creates (or finds) the shared instance on the executor; the task completes with it or with the failure. */
    public static Task getSharedInstance(Context context, Executor executor) {
        final TaskImpl task = new TaskImpl();
        executor.execute(() -> {
            try {
                task.setResult(getSharedInstance(context));
            } catch (Exception e) {
                task.setException(e);
            }
        });
        return task;
    }

    public CastOptions getCastOptions() {
        return options;
    }

    public int getCastState() {
        return state;
    }

    public void addCastStateListener(CastStateListener listener) {
        stateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        stateListeners.remove(listener);
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    // The stand-in device. Listeners are called on the calling thread.

    public void addDevice(String friendlyName) {
        device = new CastDevice(friendlyName);
        setState(CastState.NOT_CONNECTED);
    }

    /** The device vanishes; a session on it ends first. */
    public void removeDevice() {
        disconnectDevice();
        device = null;
        setState(CastState.NO_DEVICES_AVAILABLE);
    }

    public void connectDevice() {
        if (device == null) {
            throw new IllegalStateException("No device to connect");
        }
        CastSession session = new CastSession(this, device);
        session.connected = true;
        sessionManager.current = session;
        setState(CastState.CONNECTED);
        String id = UUID.randomUUID().toString();
        for (SessionManagerListener<CastSession> l : sessionManager.listenersNow()) {
            l.onSessionStarted(session, id);
        }
    }

    public void failConnect(int error) {
        CastSession session = new CastSession(this, device);
        for (SessionManagerListener<CastSession> l : sessionManager.listenersNow()) {
            l.onSessionStartFailed(session, error);
        }
    }

    public void disconnectDevice() {
        CastSession session = sessionManager.current;
        if (session == null) {
            return;
        }
        session.connected = false;
        sessionManager.current = null;
        for (SessionManagerListener<CastSession> l : sessionManager.listenersNow()) {
            l.onSessionEnded(session, 0);
        }
        setState(CastState.NOT_CONNECTED);
    }

    public List<String> sentMessages(String namespace) {
        return new ArrayList<String>(received(namespace));
    }

    /** The device answers on the namespace: the current session's callback for it gets the message. */
    public void deviceSends(String namespace, String message) {
        CastSession session = sessionManager.current;
        Cast.MessageReceivedCallback callback = session == null ? null : session.callbacks.get(namespace);
        if (callback != null) {
            callback.onMessageReceived(session.getCastDevice(), namespace, message);
        }
    }

    List<String> received(String namespace) {
        return received.computeIfAbsent(namespace, k -> new ArrayList<String>());
    }

    private void setState(int newState) {
        state = newState;
        for (CastStateListener l : new ArrayList<CastStateListener>(stateListeners)) {
            l.onCastStateChanged(newState);
        }
    }
}
