package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the app's assets. copyAsset returns -1 when the file was written and 0 otherwise, the
 * code the download and file calls use.
 */
public class AssetLoader {
    private static AssetLoader instance = null;
    private Context context;

    private AssetLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AssetLoader getInstance(Context context) {
        if (instance == null)
            instance = new AssetLoader(context);
        return instance;
    }

    public InputStream openAsset(String assetName) throws IOException {
        return context.getAssets().open(assetName);
    }

    /**
     * Creates the parent folders and replaces an existing file.
     */
    public int copyAsset(String assetName, String destFilePath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = openAsset(assetName);
            File dest = new File(destFilePath);
            if (dest.getParentFile() != null)
                dest.getParentFile().mkdirs();
            out = new FileOutputStream(dest, false);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return -1;
        } catch (IOException e) {
            return 0;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
