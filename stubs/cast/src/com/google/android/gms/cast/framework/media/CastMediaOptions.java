// Stand-in for the Cast framework's CastMediaOptions: the media notification and the expanded-controller activity.
package com.google.android.gms.cast.framework.media;

public final class CastMediaOptions {
    NotificationOptions notificationOptions;
    String expandedControllerActivityClassName;

    public static final class Builder {
        private final CastMediaOptions o = new CastMediaOptions();

        public Builder setNotificationOptions(NotificationOptions options) { o.notificationOptions = options; return this; }
        public Builder setExpandedControllerActivityClassName(String name) { o.expandedControllerActivityClassName = name; return this; }
        public CastMediaOptions build() { return o; }
    }
}
