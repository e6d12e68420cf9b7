// Stand-in for the Cast framework's SessionManagerListener: told when a session starts, resumes, fails or ends.
package com.google.android.gms.cast.framework;

public interface SessionManagerListener<T> {
    void onSessionStarted(T session, String sessionId);

    void onSessionResumed(T session, boolean wasSuspended);

    void onSessionStartFailed(T session, int error);

    void onSessionEnded(T session, int error);
}
