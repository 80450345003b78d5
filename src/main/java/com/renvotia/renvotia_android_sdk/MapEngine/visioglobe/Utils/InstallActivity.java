package com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.StoragePaths;

/**
 * Installs the map bundle that the data update placed in <external files>/renvotia/map/map.zip:
 * unpacks it into the "bundle" folder beside it (replacing the previous one) and stores the
 * absolute path of the bundle's vg_config.xml under "vg_config_xml" in the preference file named by
 * the "preferenceID" extra. Finishes with RESULT_OK, or RESULT_CANCELED when there is no archive,
 * it cannot be unpacked or it holds no configuration file.
 */
public class InstallActivity extends Activity {
    public static final String TAG = InstallActivity.class.getSimpleName();
    public static final String EXTRA_PREFERENCE_ID = "preferenceID";
    public static final String CONFIG_PATH_KEY = "vg_config_xml";
    public static final String CONFIG_FILE_NAME = "vg_config.xml";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String preferenceId = getIntent().getStringExtra(EXTRA_PREFERENCE_ID);
        final String preferenceFile = (preferenceId != null) ? preferenceId : "preferenceFile";
        final File mapDir = new File(getExternalFilesDir(null) + StoragePaths.ROOT_DIR + StoragePaths.MAP_DIR);

        // Unpacking may take a while, so it runs off the UI thread; the result is set on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String configPath = install(new File(mapDir, StoragePaths.MAP_ARCHIVE), new File(mapDir, "bundle"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (configPath != null) {
                            getSharedPreferences(preferenceFile, Context.MODE_PRIVATE).edit()
                                    .putString(CONFIG_PATH_KEY, configPath).commit();
                            setResult(RESULT_OK);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Unpacks archive into dir and returns the absolute path of its configuration file, or null.
     */
    public static synchronized String install(File archive, File dir) {
        if (!archive.isFile()) {
            Log.e(TAG, "no map bundle at " + archive.getAbsolutePath());
            return null;
        }
        File staging = new File(dir.getPath() + ".tmp");
        delete(staging);
        try {
            unzip(archive, staging);
        } catch (IOException e) {
            Log.e(TAG, "cannot unpack " + archive.getAbsolutePath() + ": " + e.getMessage());
            delete(staging);
            return null;
        }
        if (findFile(staging, CONFIG_FILE_NAME) == null) {
            delete(staging);
            return null;
        }
        delete(dir);
        if (!staging.renameTo(dir)) {
            Log.e(TAG, "cannot move bundle to " + dir.getAbsolutePath());
            return null;
        }
        File config = findFile(dir, CONFIG_FILE_NAME);
        return (config != null) ? config.getAbsolutePath() : null;
    }

    public static void unzip(File archive, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(new FileInputStream(archive));
        try {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File target = new File(dir, entry.getName());
                // Entries may not leave the target folder ("../").
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * The file with that name nearest to dir (breadth first), or null.
     */
    public static File findFile(File dir, String name) {
        LinkedList<File> folders = new LinkedList<File>();
        folders.add(dir);
        while (!folders.isEmpty()) {
            File[] files = folders.removeFirst().listFiles();
            if (files == null) {
                continue;
            }
            for (File f : files) {
                if (f.isFile() && f.getName().equalsIgnoreCase(name)) {
                    return f;
                }
                if (f.isDirectory()) {
                    folders.add(f);
                }
            }
        }
        return null;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
