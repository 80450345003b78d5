/*
 * Sends tagged messages to Logcat and, when debug is on and a context has been set, appends them
 * as lines to CSV files in a logs folder under public external storage. A single eager instance is
 * shared, so setContext must be called before any file output can happen.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class PisLogger {

    /**
     * False by default, which keeps logInfo and logError to Logcat only.
     */
    private boolean debugEnabled;
    /**
     * addLine appends here and skips null lines.
     */
    private ArrayList<String> pendingLines = new ArrayList<>();
    private Context context = null;
    private static PisLogger instance = new PisLogger();

    private PisLogger() {

    }

    public static PisLogger getInstance() {
        return instance;
    }

    public void setContext(Context con) {
        this.context = con;
    }

    public void addLine(String line) {
        if (this.pendingLines != null && line != null) {
            this.pendingLines.add(line);
        }
    }

    /**
     * Each line reads epoch seconds;Date.toString();package name;detail, and the file is reopened
     * in append mode on every call.
     */
    public void writeLogFile(String fileName, String logDetail) {
        if (context != null && isDebugEnabled()) {
            String pkgName = context.getPackageName();
            File mediaDir;
            // Android 4.4 and later write under Documents and older versions under Downloads, each
            // with a per-package subfolder.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                mediaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath()+"/acmemaps/logs/"+pkgName+"/");
            }
            else {
                mediaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()+"/acmemaps/logs/"+pkgName+"/");
            }
            Date logDate = new Date();

            if (! mediaDir.exists()){
                mediaDir.mkdirs();
            }

            // Milliseconds are divided by 1000 and rounded, so 1500 ms gives 2.
            String intervalSeconds = String.valueOf(Math.round(logDate.getTime()/1000.00));

            try {
                BufferedWriter out = new BufferedWriter(new FileWriter(mediaDir.getAbsolutePath()+"/"+fileName, true));
                out.append(intervalSeconds + ";" + logDate.toString() + ";" + pkgName + ";" + logDetail);
                out.newLine();
                out.close();
            } catch (IOException ev) {
                ev.printStackTrace();
                // A write failure is printed and then reported through logError.
                PisLogger.getInstance().logError("PISDEBUGLOG", "m:" + ev.getMessage());
            }
        }
    }

    /**
     * Nothing is logged when tag or message is null; Logcat gets the fixed tag and "tag:message",
     * and debug mode also writes info.csv.
     */
    public void logInfo(String tag, String message) {
        if (tag != null && message != null) {
            Log.i("PIS (Intern)", tag+":"+message);
            if (isDebugEnabled()) {
                writeLogFile("info.csv",tag+":"+message);
            }
        }
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Works like logInfo at error level and writes error.csv.
     */
    public void logError(String tag, String message) {
        if (tag != null && message != null) {
            Log.e("PIS (Intern)", tag+":"+message);
            if (isDebugEnabled()) {
                writeLogFile("error.csv",tag+":"+message);
            }
        }
    }

    /**
     * Unlike writeLogFile, this needs no debug flag, adds no timestamp and writes to the logs
     * folder without the package subfolder.
     */
    public void writeLine(String fileName, String content) {
        if (context != null) {
            File mediaDir;
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                mediaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath()+"/acmemaps/logs/");
            }
            else {
                mediaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()+"/acmemaps/logs/");
            }

            if (! mediaDir.exists()){
                mediaDir.mkdirs();
            }

            try {
                BufferedWriter out = new BufferedWriter(new FileWriter(mediaDir.getAbsolutePath()+"/"+fileName, true));
                out.append(content);
                out.newLine();
                out.close();
            } catch (IOException ev) {
                ev.printStackTrace();
                PisLogger.getInstance().logError("PISDEBUGLOG", "m:" + ev.getMessage());
            }
        }
    }
}
