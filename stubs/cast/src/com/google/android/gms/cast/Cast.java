// Stand-in for Google Play services' Cast API class (com.google.android.gms.cast.Cast): the receiver-message callback only.
package com.google.android.gms.cast;

public final class Cast {
    /** Called when the receiver on the device sends a message on a namespace the session listens to. */
    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
