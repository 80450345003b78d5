package com.renvotia.palexpo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.utils.image.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers for the local files: assets, the exhibit html pages, the note media (picture or
 * sound picked in another app and copied to the media folder) and the bytes sent by the backup.
 */
public class FileUtils {

    private static final String LOG_TAG = FileUtils.class.getSimpleName();
    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    public static InputStream get_streamFromAssetFile(Context context, String assetName) throws IOException {
        return context.getAssets().open(assetName);
    }

    /**
     * The whole file at this path, read as UTF-8 text.
     */
    public static String readLocalFile(Context context, String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return new String(readAll(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The MIME type of a file name from its extension; a type unknown to the system gives
     * application/octet-stream.
     */
    public static String getMimeType(String fileName) {
        String mimeType = null;
        String extension = getFileExtension(fileName);
        if (extension.length() > 0) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return mimeType != null ? mimeType : DEFAULT_MIME_TYPE;
    }

    /**
     * The text after the last dot of the file name, "" when there is none.
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * The bytes of a media file; a bare file name is looked up in the media folder. Null when the
     * file cannot be read.
     */
    public static byte[] convertFileToBytes(String path) {
        File file = getMediaFile(path);
        if (file == null) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "convertFileToBytes: " + e.toString());
            return null;
        }
    }

    /**
     * The picture at this path (a bare name is looked up in the media folder) scaled down to fit
     * maxWidth x maxHeight and compressed as JPEG. Null when it cannot be decoded.
     */
    public static byte[] convertFileToBytesWithCompression(String path, int maxWidth, int maxHeight) {
        File file = getMediaFile(path);
        if (file == null) {
            return null;
        }
        Bitmap bitmap = BitmapUtils.getBitmapReducedAndRotated(file.getAbsolutePath(), Math.max(maxWidth, maxHeight));
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /**
     * The file path behind a Uri handed back by the camera, the gallery or the recorder. When the
     * provider gives no path, the content is copied to the cache folder and that copy's path is
     * returned, so the result is never null.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath() != null ? uri.getPath() : "";
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "getPath: no data column for " + uri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // No readable path: copy the content into the cache folder.
        String name = uri.getLastPathSegment() != null ? uri.getLastPathSegment().replace('/', '_') : "media";
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        if (extension != null && getFileExtension(name).length() == 0) {
            name = name + "." + extension;
        }
        File copy = new File(context.getCacheDir(), name);
        try {
            InputStream in = resolver.openInputStream(uri);
            if (in != null) {
                try {
                    writeAll(in, copy);
                } finally {
                    in.close();
                }
            } else {
                return "";
            }
        } catch (IOException | SecurityException e) {
            Log.e(LOG_TAG, "getPath: " + e.toString());
            copy.delete();
            return "";
        }
        return copy.getAbsolutePath();
    }

    /**
     * Copies the file at source to destination, making the destination's folder if needed.
     */
    public static boolean copyFile(Context context, String source, String destination) {
        try {
            File destinationFile = new File(destination);
            if (destinationFile.getParentFile() != null) {
                destinationFile.getParentFile().mkdirs();
            }
            InputStream in = new FileInputStream(source);
            try {
                writeAll(in, destinationFile);
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            Log.e(LOG_TAG, "copyFile: " + e.toString());
            return false;
        }
    }

    private static File getMediaFile(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        File file = new File(path);
        if (path.indexOf('/') < 0 || !file.exists()) {
            file = new File(MyApplication.getResourcesPathForMedia(path));
        }
        return file.isFile() ? file : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void writeAll(InputStream in, File destination) throws IOException {
        OutputStream out = new FileOutputStream(destination);
        try {
            copy(in, out);
        } finally {
            out.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
