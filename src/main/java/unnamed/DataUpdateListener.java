package unnamed;

/**
 * Told by PISSettingsCoreEngineFactory when a settings load ends: 1 loaded, -1 failed.
 */
public interface DataUpdateListener {
    void onSettingsLoaded(int error);
}
