// Stand-in for the Cast framework's SessionManager: the current Cast session and the listeners told about sessions.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public final class SessionManager {
    private final CastContext context;
    final List<SessionManagerListener<CastSession>> listeners = new ArrayList<SessionManagerListener<CastSession>>();
    CastSession current;

    SessionManager(CastContext context) {
        this.context = context;
    }

    /** A session already current is reported to the new listener as resumed. */
    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.add(listener);
        if (current != null) {
            listener.onSessionResumed(current, false);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return current;
    }

    public void endCurrentSession(boolean stopCasting) {
        context.disconnectDevice();
    }

    List<SessionManagerListener<CastSession>> listenersNow() {
        return new ArrayList<SessionManagerListener<CastSession>>(listeners);
    }
}
