package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class FileTransfer {

  private static String logTag = FileTransfer.class.getSimpleName();

  private static FileTransfer instance = null;
  private Context context = null;
  private int lastResponseCode = 0;


  private FileTransfer(Context context) {
    setContext(context);
  }

  /**
   * There is one shared instance. A non-null context replaces the stored one on each call, while a
   * null context keeps the previous one. The thread policy is reapplied on every call because
   * StrictMode policies belong to the calling thread.
   */
  public static FileTransfer getInstance(Context c) {
    /* Singleton with context */
    if (instance == null) {
      instance = new FileTransfer(c);
    }
    if (c != null) {
      if (instance != null) instance.setContext(c);
    }

    // allows network calls on the calling thread
    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

    return instance;
  }

  /**
   * Open a stream from given url
   */
  public static InputStream openUrlStream(final String path) throws IOException {
    InputStream input = null;
    if((path != null) && !(path.isEmpty()) && !(path.trim().equalsIgnoreCase(""))){
      URL url = new URL(path);
      URLConnection urlConnection = url.openConnection();
      urlConnection.setConnectTimeout(30000);
      urlConnection.setReadTimeout(60000);
      urlConnection.connect();
      if(urlConnection.getInputStream() != null){
        input = urlConnection.getInputStream();
      }
    }
    return input;
  }

  /**
   * Open the default browser at given url
   */
  public static void openInBrowser(Context context, String url) {
    if(!url.startsWith("http://") && !url.startsWith("https://"))
      url = "http://" + url;
    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    context.startActivity(browserIntent);
  }

  /**
   * Returns null when the path is blank, missing or a directory. Failures are logged, not thrown.
   */
  public static InputStream openFileStream(String filePath) {
    InputStream inputStream = null;
    if (filePath != null && !(filePath.isEmpty())) {
      if (!(filePath.trim().equalsIgnoreCase(""))) {
        try {
          File file = new File(filePath);
          if (file.exists() && file.isFile()) {
            inputStream = new FileInputStream(file);
          } else {
            Log.e("PI (intern)", logTag + ": file doesn't exist or is not file:" + filePath);
          }
        } catch (IOException e) {
          Log.e("PI (intern)", logTag + ": error open stream to:" + filePath + ":" + e.getMessage());
        }
      }
    }
    return inputStream;
  }



  /* Upload a file on a server
      args: path: local file pathnames
      return the HTTP response code, 0 if the source is not a file.
  */
  private int uploadFile(String sourceFileUri, String serverUrlLink) {
    // Reset for each file: with no context, no active network or an exception the upload gives 0,
    // never the code of the previous file (a 200 there would delete a file not sent).
    lastResponseCode = 0;
    if(getContext() == null){
      return lastResponseCode;
    }
    HttpURLConnection conn;

    // file data
    File sourceFile = new File(sourceFileUri);

    Log.i("PI (intern)", logTag + ": send :" + sourceFileUri + ":to url:" + serverUrlLink);




    if (!sourceFile.isFile()) {
      Log.e("PI (intern)", logTag + ":Source File not exist :" + sourceFile.getName());
      return 0;
    } else {
      // connection management
      ConnectivityManager connMgr = (ConnectivityManager)
        getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
      if (networkInfo != null && networkInfo.isConnected()) {
        try {

          FileInputStream fileInputStream = new FileInputStream(sourceFile);
          URL url = new URL(serverUrlLink);

          // Connexion Http
          conn = (HttpURLConnection) url.openConnection();
          conn.setDoInput(true);
          conn.setDoOutput(true);
          conn.setUseCaches(false);

          conn.setRequestMethod("POST");
          conn.setRequestProperty("Connection", "Keep-Alive");
          conn.setRequestProperty("ENCTYPE", "multipart/form-data");

          // The same boundary string must appear in the Content-Type header and in the body
          // delimiters below.
          final String boundary = "*****";
          conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

          conn.setRequestProperty("uploaded_file", sourceFile.getName());

          DataOutputStream dataOutputStream = new DataOutputStream(conn.getOutputStream());
          // The body consists of an opening boundary, a part header, a blank line, the file bytes,
          // CRLF, and finally the closing boundary with a trailing "--".
          dataOutputStream.writeBytes("--" + boundary + "\r\n");
          dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"userfile\";filename=\""
                  + sourceFile.getName() + "\"" + "\r\n");

          dataOutputStream.writeBytes("\r\n");

          // create a buffer of  maximum size
          int bufferSize, bytesRead;
          int maxBufferSize = 1024 * 1024;

          // Each chunk is sized by available() and capped at 1024*1024 = 1048576 bytes. A
          // zero-length read returns 0, which ends the loop.
          bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
          byte[] buffer = new byte[bufferSize];

          // read file and write it into form...
          bytesRead = fileInputStream.read(buffer, 0, bufferSize);
          while (bytesRead > 0) {
            dataOutputStream.write(buffer, 0, bufferSize);
            bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
          }
          dataOutputStream.writeBytes("\r\n");
          dataOutputStream.writeBytes("--" + boundary + "--" + "\r\n");


          // getResponseCode sends the request and waits for the reply, so it must come after the
          // closing boundary has been written.
          lastResponseCode = conn.getResponseCode();
          /* Responses from the server (code and message) */
          String lastFormRespMsg = conn.getResponseMessage();

          Log.i("PI (intern)", logTag + ":HTTP Response is : "
                  + lastFormRespMsg + ": " + lastResponseCode);


          // close the streams //
          fileInputStream.close();
          dataOutputStream.flush();
          dataOutputStream.close();
        } catch (MalformedURLException e) {
          e.printStackTrace();

          Log.e("PI (intern)", logTag + ":Upload file to server: error: " + e.getMessage());
        } catch (Exception e) {
          e.printStackTrace();

          Log.e("PI (intern)", logTag + ":Uploadfile to server Ex:" + e.getMessage());
        }
      }
    }

    return lastResponseCode;
  }



  /**
   * Return codes are: -1 for success, 2 for a connect error, 3 for a timeout, 4 for a null or
   * empty name or destination not found, 5 for a malformed url, 6 for a failure opening the
   * stream, and 7 for a failure creating or writing the file. A response with no known length (-1)
   * skips the download and also returns -1.
   */
  public int downloadFile(String sourceFile, String destinationFile) {
    int returnCode = -1;
    URL url = null;
    HttpURLConnection urlConnection = null;
    InputStream inputStream = null;
    OutputStream outputStream = null;

    // Make all the required verifications about the path
    if (sourceFile != null && destinationFile != null) {
      if (sourceFile.isEmpty() || destinationFile.isEmpty()
              || sourceFile.trim().equalsIgnoreCase("") || destinationFile.equalsIgnoreCase("")) {

        Log.i("PI (intern)", logTag + ": remote file name empty or destination name empty ");
        returnCode = 4;
      } else {
        // Decode and force clean the given url
        try {
          url = new URL(sourceFile);
          // The multi-argument URI constructor quotes illegal characters, so a space in the path
          // or query becomes "%20". A port of -1 means none was given.
          url = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toURL();
        } catch (MalformedURLException e) {
          Log.e("PI (intern)", logTag + ": The url is malformed:" + sourceFile + ":" + e.getMessage());
          returnCode = 5;
        } catch (URISyntaxException e) {
          Log.e("PI (intern)", logTag + ": The url is malformed:" + sourceFile + ":" + e.getMessage());
          returnCode = 5;
        }

        if (url != null) {
          Log.i("PI (intern)", logTag + ": Download the link:" + url.toString());
          String protocol = url.getProtocol();
          int contentLength = -1;

          /// Opening a Connection With Timeouts and Exception Handling
          try {
            if (protocol.contentEquals("https")) {
              urlConnection = (HttpsURLConnection) url.openConnection();
            } else {
              urlConnection = (HttpURLConnection) url.openConnection();
            }
            // The connect timeout is 30 s and the read timeout is 60 s.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(60000);
            urlConnection.connect();
            contentLength = urlConnection.getContentLength();
          } catch (SocketTimeoutException e) {
            Log.e("PI (intern)", logTag + ":Timeout occuring on connection: " + url.toString() + ":" + e.getMessage());
            returnCode = 3;
          } catch (IOException e) {
            Log.e("PI (intern)", logTag + ":Error occuring on connecting to ressource: " + url.toString() + ":" + e.getMessage());
            returnCode = 2;
          }

          if (contentLength > -1) {
            // opening a stream and reading the data in a buffer
            try {
              inputStream = new BufferedInputStream(urlConnection.getInputStream());
            } catch (IOException ee) {
              Log.e("PI (intern)", logTag + ":error open stream: " + url.toString() + ":" + ee.getMessage());
              returnCode = 6;
            }

            if (inputStream != null) {
              try {
                File file = new File(destinationFile);
                // mkdirs creates the parents and also a directory at the destination path itself.
                // Deleting that empty directory, or an older file there, lets createNewFile place
                // a regular file.
                file.mkdirs();
                if (file.exists()) {
                  file.delete();
                }
                file.createNewFile();
                outputStream = new FileOutputStream(destinationFile);

              } catch (FileNotFoundException ee) {
                Log.e("PI (intern)", logTag + ":error file not found: " + url.toString() + ":" + ee.getMessage());
                returnCode = 4;
              } catch (IOException ee) {
                Log.e("PI (intern)", logTag + ":can't create destination file: " + destinationFile + ":" + ee.getMessage());
                returnCode = 7;
              }


              if (outputStream != null) {
                //writing bytes to the file from the buffer
                byte[] data = new byte[8192];
                int nRead;
                long bytesWritten = 0;
                try {
                  while ((nRead = inputStream.read(data)) != -1) {
                    bytesWritten = bytesWritten + nRead;
                    outputStream.write(data, 0, nRead);
                  }
                  outputStream.flush();
                  outputStream.close();
                  inputStream.close();
                  Log.i("PI (intern)", logTag + ": file:" + url.toString() + ": download To :" + destinationFile);

                  // Success uses the same -1 value that the method starts with.
                  returnCode = -1;
                  return returnCode;
                } catch (IOException ee) {
                  Log.e("PI (intern)", logTag + ":A stream error occured while writing to file: " + url.toString() + ":" + destinationFile + ":" + ee.getMessage());
                  returnCode = 7;
                }

              }

            }
          }
        }
      }
    } else {
      Log.i("PI (intern)", logTag + ": remote file name null or destination name null");
      returnCode = 4;
    }
    return returnCode;
  }

  public Context getContext() {
    return this.context;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  /**
   * Every file the server answered with 200 is deleted. Non-file entries get 0 from uploadFile and
   * are kept. A path that is not a directory makes listFiles return null, and the exception this
   * causes is caught. The method always returns false.
   */
  public boolean uploadDirectory(String directoryPath, String urlStringDest) {
    File dir = new File(directoryPath);
    if (dir.exists()) {
      File[] files = dir.listFiles();
      try {
        for (int i = 0; i < files.length; i++) {
          if (uploadFile(files[i].getAbsolutePath(),
                  urlStringDest)
                  == 200) {
            // efface les fichiers envoyes avec le code 200
            File t = new File(files[i].getAbsolutePath());
            t.delete();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * The size is returned in whole KiB, truncated, so 1500 bytes gives 1. An unknown length (-1)
   * gives 0. A malformed url gives -1, a null url gives 0, and a connection failure gives -2.
   */
  public int getRemoteFileSizeKb(String urlString) {
    URL url = null;
    if (urlString != null) {
      try {
        url = new URL(urlString);
        url = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toURL();
      } catch (MalformedURLException e) {
        Log.e("PI (intern)", logTag + ": The url to download is malformed:" + urlString + ":" + e.getMessage());
        return -1;
      } catch (URISyntaxException e) {
        Log.e("PI (intern)", logTag + ": The url to download is malformed:" + urlString + ":" + e.getMessage());
        return -1;
      }
    }
    if (url != null) {
      Log.i("PI (intern)", logTag + ": load file:" + url.toString() + " ...");
    } else {
      return 0;
    }

    String protocol = url.getProtocol();
    HttpURLConnection urlConnection;

    /// Opening a Connection With Timeouts and Exception Handling
    try {
      if (protocol.contentEquals("https")) {
        urlConnection = (HttpsURLConnection) url.openConnection();
      } else {
        urlConnection = (HttpURLConnection) url.openConnection();
      }
      urlConnection.setConnectTimeout(30000);
      urlConnection.setReadTimeout(60000);
      urlConnection.connect();
    } catch (SocketTimeoutException e) {
      Log.e("PI (intern)", logTag + ": Timeout occuring on connection: " + url.toString() + ":" + e.getMessage());
      return -2;
    } catch (IOException e) {
      Log.e("PI (intern)", logTag + ": Timeout occuring on connection: " + url.toString() + ":" + e.getMessage());
      return -2;
    }

    int fileLength = urlConnection.getContentLength();
    String fileName = url.getFile();

    Log.i("PI (intern)", logTag + ": - Length of file: " + (fileLength / 1024) + "ko");
    Log.i("PI (intern)", logTag + ": - File name: " + fileName);

    urlConnection.disconnect();
    return (fileLength / 1024);
  }
}
