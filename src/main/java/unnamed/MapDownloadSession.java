package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.Utils.InstallActivity;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the map list and a map archive from the server over HTTP (basic authentication with
 * the login and password), each on its own thread. A map is unpacked into
 * <storage>/renvotia/maps/<name>. Results reach the callback on the main thread.
 */
public class MapDownloadSession {
    private static final String TAG = MapDownloadSession.class.getSimpleName();

    public interface MapDownloadCallback {
        enum DownloadResult { eSuccess, eNetworkError, eInvalidData }

        void onListDownloaded(MapDownloadSession session, DownloadResult result, MapDownloadList list);

        /**
         * mapFolder is the folder the map was unpacked into (null on failure).
         */
        void onMapDownloaded(MapDownloadSession session, DownloadResult result, String mapFolder);
    }

    public static class Builder {
        public String login;
        public String password;
        public String serverUrl;
        public MapDownloadCallback callback;
    }

    private final Builder builder;
    private final String storagePath;
    private final String tempPath;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean released = false;

    public MapDownloadSession(Builder builder, String storagePath, String tempPath) {
        this.builder = builder;
        this.storagePath = storagePath;
        this.tempPath = tempPath;
    }

    public void downloadList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MapDownloadCallback.DownloadResult result = MapDownloadCallback.DownloadResult.eNetworkError;
                MapDownloadList list = null;
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    get(builder.serverUrl, body);
                    list = new MapDownloadList(body.toString("UTF-8"), builder.serverUrl);
                    result = MapDownloadCallback.DownloadResult.eSuccess;
                } catch (IOException e) {
                    Log.e(TAG, "map list: " + e.getMessage());
                } catch (JSONException e) {
                    Log.e(TAG, "map list: " + e.getMessage());
                    result = MapDownloadCallback.DownloadResult.eInvalidData;
                }
                final MapDownloadCallback.DownloadResult r = result;
                final MapDownloadList l = list;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        builder.callback.onListDownloaded(MapDownloadSession.this, r, l);
                    }
                });
            }
        }).start();
    }

    public void downloadMap(final MapDownloadList.MapDownloadItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MapDownloadCallback.DownloadResult result = MapDownloadCallback.DownloadResult.eNetworkError;
                String folder = null;
                File archive = new File(tempPath, item.name + ".zip");
                try {
                    OutputStream out = new FileOutputStream(archive);
                    try {
                        get(item.url, out);
                    } finally {
                        out.close();
                    }
                    File target = new File(storagePath + StoragePaths.ROOT_DIR + "/maps/" + item.name);
                    if (InstallActivity.install(archive, target) != null) {
                        folder = target.getAbsolutePath();
                        result = MapDownloadCallback.DownloadResult.eSuccess;
                    } else {
                        result = MapDownloadCallback.DownloadResult.eInvalidData;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "map " + item.name + ": " + e.getMessage());
                } finally {
                    archive.delete();
                }
                final MapDownloadCallback.DownloadResult r = result;
                final String f = folder;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        builder.callback.onMapDownloaded(MapDownloadSession.this, r, f);
                    }
                });
            }
        }).start();
    }

    /**
     * Path of the configuration file of a map unpacked in mapFolder, or "" if it has none.
     */
    public String getConfigPath(String mapFolder) {
        File config = (mapFolder != null) ? InstallActivity.findFile(new File(mapFolder), InstallActivity.CONFIG_FILE_NAME) : null;
        return (config != null) ? config.getAbsolutePath() : "";
    }

    /**
     * Results of requests still running are no longer delivered.
     */
    public void release() {
        released = true;
    }

    private void deliver(final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && builder.callback != null) {
                    r.run();
                }
            }
        });
    }

    private void get(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (builder.login != null && builder.password != null) {
                String credentials = builder.login + ":" + builder.password;
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
