/*
 * Single no-argument callback interface, named for settings' thematic pathways being loaded.
 */
package unnamed;

public interface ThematicPathwaysLoadedListener
{
    public void notifySettingsThematicPathwaysLoaded();
}
