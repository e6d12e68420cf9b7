// Stand-in for Google Play services' CastDevice: a Cast receiver known by its name.
package com.google.android.gms.cast;

public final class CastDevice {
    private final String friendlyName;

    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
