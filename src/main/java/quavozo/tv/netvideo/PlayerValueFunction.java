/*
 * Kotlin Function1 that passes its argument to MainPlayer.requestVideoAt as a String in mode 0, or
 * to requestVideo as a Boolean otherwise, returning that handler's result.
 */
package quavozo.tv.netvideo;

import kotlin.jvm.functions.Function1;

// Clase: Función de un argumento que reenvía el valor recibido a MainPlayer
public final class PlayerValueFunction implements Function1 {
    public final int mode;
    public final MainPlayer player;


    public PlayerValueFunction(MainPlayer player, int mode) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            default:
                return MainPlayer.requestVideo(this.player, (Boolean) obj);
            case 0:
                return MainPlayer.requestVideoAt(this.player, (String) obj);
        }
    }
}
