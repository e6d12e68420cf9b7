// Stand-in for the Cast framework's CastOptions: the receiver app id and the options the app sets.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public final class CastOptions {
    private String receiverApplicationId;
    CastMediaOptions castMediaOptions;
    boolean enableReconnectionService;
    boolean resumeSavedSession;

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public static final class Builder {
        private final CastOptions o = new CastOptions();

        public Builder setReceiverApplicationId(String id) { o.receiverApplicationId = id; return this; }
        public Builder setCastMediaOptions(CastMediaOptions options) { o.castMediaOptions = options; return this; }
        public Builder setEnableReconnectionService(boolean enable) { o.enableReconnectionService = enable; return this; }
        public Builder setResumeSavedSession(boolean resume) { o.resumeSavedSession = resume; return this; }
        public CastOptions build() { return o; }
    }
}
