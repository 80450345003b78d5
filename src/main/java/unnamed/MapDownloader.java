package unnamed;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.visioglobe.libVisioMove.VgIApplication;

/**
 * Starts the map download session of the map screen: start() fetches the server's map list, and
 * the callback of the builder carries on (choice of a map, download, install).
 */
public class MapDownloader {
    private Fragment host;
    private VgIApplication application;
    private MapDownloadSession.Builder builder;
    private String storagePath;
    private String tempPath;
    private MapDownloadSession session = null;

    public MapDownloader(Fragment host, VgIApplication application, MapDownloadSession.Builder builder, String storagePath, String tempPath) {
        this.host = host;
        this.application = application;
        this.builder = builder;
        this.storagePath = storagePath;
        this.tempPath = tempPath;
    }

    /**
     * False when no server or no callback is set, or no storage is available.
     */
    public boolean start() {
        if (builder.serverUrl == null || builder.serverUrl.length() == 0 || builder.callback == null
                || storagePath.length() == 0 || tempPath.length() == 0) {
            return false;
        }
        if (session != null) {
            session.release();
        }
        session = new MapDownloadSession(builder, storagePath, tempPath);
        session.downloadList();
        return true;
    }

    /**
     * The download starts no activity of its own, so no result concerns it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        if (session != null) {
            session.release();
            session = null;
        }
        host = null;
        application = null;
    }
}
