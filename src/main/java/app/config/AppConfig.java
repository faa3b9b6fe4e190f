package app.config;

/**
 * The app's settings holder.
 */
public final class AppConfig {
    public static final AppConfig instance = new AppConfig();
}
