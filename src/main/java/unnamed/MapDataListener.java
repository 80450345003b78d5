package unnamed;

/**
 * Told by PISSettingsMapEngineFactory when a settings load ends: 1 loaded, -1 failed.
 */
public interface MapDataListener {
    void notifySettingDataChanged(int status);
}
