/*
 * Builds the Cast framework configuration that getCastOptions returns. It sets up a media
 * notification with rewind, play/pause, forward and stop-casting buttons that opens MainPlayer
 * when tapped, and an expanded controller that is also MainPlayer. The receiver application id
 * comes from CastHost. The context argument is only null-checked.
 */
package quavozo.tv.netvideo;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CastOptionsProvider implements OptionsProvider {
    public CastOptions getCastOptions(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ArrayList arrayList = new ArrayList();
        arrayList.add(MediaIntentReceiver.ACTION_REWIND);
        arrayList.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
        arrayList.add(MediaIntentReceiver.ACTION_FORWARD);
        arrayList.add(MediaIntentReceiver.ACTION_STOP_CASTING);
        // The int array picks list positions for the compact notification, 1 being toggle playback
        // and 3 stop casting; rewind and forward jump 30000 ms, that is 30 seconds.
        NotificationOptions notificationOptions = new NotificationOptions.Builder().setTargetActivityClassName(MainPlayer.class.getName()).setActions(arrayList, new int[]{1, 3}).setSkipStepMs(30000).build();
        Intrinsics.checkNotNullExpressionValue(notificationOptions, "build(...)");
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder().setNotificationOptions(notificationOptions).setExpandedControllerActivityClassName(MainPlayer.class.getName()).build();
        Intrinsics.checkNotNullExpressionValue(mediaOptions, "build(...)");
        // The reconnection service and saved-session resume let the framework restore an
        // interrupted cast session; CastHost.INSTANCE.appId() is read on each call.
        CastOptions castOptions = new CastOptions.Builder().setReceiverApplicationId(CastHost.INSTANCE.appId()).setCastMediaOptions(mediaOptions).setEnableReconnectionService(true).setResumeSavedSession(true).build();
        Intrinsics.checkNotNullExpressionValue(castOptions, "build(...)");
        return castOptions;
    }

    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return null;
    }
}
