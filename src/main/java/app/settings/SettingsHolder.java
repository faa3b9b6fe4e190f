package app.settings;

/**
 * The app's settings; the values themselves are kept by AppAdapter.
 */
public final class SettingsHolder {
    private static final SettingsHolder INSTANCE = new SettingsHolder();

    public static SettingsHolder getInstance() {
        return INSTANCE;
    }
}
