/*
 * Stateless Cast message callback: each message's device, namespace and text go unchanged to
 * MainPlayer.onReceiverMessage.
 */
package quavozo.tv.netvideo;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

// Clase: Recibe mensajes del receptor de Cast
public final class CastMessageListener implements Cast.MessageReceivedCallback {

    @Override
    public final void onMessageReceived(CastDevice castDevice, String string, String string2) {
        MainPlayer.onReceiverMessage(castDevice, string, string2);
    }
}
