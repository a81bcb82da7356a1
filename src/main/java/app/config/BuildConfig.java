package app.config;

public final class BuildConfig {
    public static final boolean debuggable = false;
    public static final String buildType = "release";
    public static final String packageName = "com.magicgames.sjzw.vivo";
    public static final int versionCode = 236;
    public static final String versionName = "2.0.6";
}
