// Stand-in for the Cast framework's NotificationOptions: the media notification's actions and target activity.
package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.List;

public final class NotificationOptions {
    String targetActivityClassName;
    List<String> actions = new ArrayList<String>();
    int[] compactActionIndices = new int[0];
    long skipStepMs;

    public static final class Builder {
        private final NotificationOptions o = new NotificationOptions();

        public Builder setTargetActivityClassName(String name) { o.targetActivityClassName = name; return this; }
        public Builder setSkipStepMs(long ms) { o.skipStepMs = ms; return this; }
        public NotificationOptions build() { return o; }

        public Builder setActions(List<String> actions, int[] compactActionIndices) {
            o.actions = new ArrayList<String>(actions);
            o.compactActionIndices = compactActionIndices.clone();
            return this;
        }
    }
}
