package quavozo.tv.netvideo;

public final class BuildConfig {
    public static final String APPLICATION_ID = "quavozo.tv.netvideo";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.51";
    public static final int VERSION_CODE = 51;
}
