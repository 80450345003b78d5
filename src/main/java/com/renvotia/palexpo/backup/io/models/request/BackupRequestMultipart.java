package com.renvotia.palexpo.backup.io.models.request;

import android.util.Log;

import com.renvotia.palexpo.utils.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class handles the posting of media files (like jpg)
 * 
 * 
 */
public abstract class BackupRequestMultipart {
	/**
	 * Log tag for this class
	 */
	private static final String LOG_TAG = BackupRequestMultipart.class
			.getSimpleName();

	/**
	 * Media file name
	 */
	private String fileName;

	/**
	 * Parameters for post request
	 */
	private Map<String, String> parameters;

	/**
	 * Mime type of the file
	 */
	private String mimeType;

	/**
	 * Bytes of the file to be send
	 */
	private byte[] fileBytes;

	/**
	 * Url of the request
	 */
	private final String mUrl;

	/**
	 * Http client of android
	 */
	private HttpClient m_httpClient;
	/**
	 * Kept as a field so stopRequest can abort it from another thread.
	 */
	private HttpPost m_httpPost;

	/**
	 * Request of android
	 */
	private MultipartEntity reqEntity;

	/**
	 * Raw input stream of the response
	 */
	private InputStream m_inputStream;

	/**
	 * Response string
	 */
	private String m_result;

	/**
	 * Constructor
	 * 
	 * @param url
	 *            : Url to query
	 * @param fileName
	 *            : Name of the file
	 * @param fileBytes
	 *            : Bytes of file to send
	 */
	public BackupRequestMultipart(String url, String fileName, byte[] fileBytes) {
		mUrl = url;

		this.fileBytes = fileBytes;

		// Each request object gets its own client.
		m_httpClient = new DefaultHttpClient();
		m_httpPost = new HttpPost(mUrl);
		reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		this.fileName = fileName;
		// The MIME type is derived from the file name's extension by FileUtils.
		mimeType = FileUtils.getMimeType(this.fileName);

		parameters = new HashMap<String, String>();
	}

	/**
	 * Add a parameter to the request
	 * 
	 * @param key
	 *            : Name of the parameters
	 * @param value
	 *            : Value of the parameters
	 */
	public void addParameter(String key, String value) {
		// A repeated key replaces the earlier value.
		parameters.put(key, value);
	}

	/**
	 * Start a request
	 * 
	 * @return Response as string
	 */
	public String startRequest() {
		// Set the request
		try {
			// Add the parameters
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				// Parts are appended to the same entity on every call, so one object serves one
				// request.
				reqEntity.addPart(entry.getKey(), new StringBody(entry
						.getValue()));
			}

			// Add the file
			ByteArrayBody bab = new ByteArrayBody(fileBytes, mimeType, fileName);
			reqEntity.addPart("file", bab);
			m_httpPost.setEntity(reqEntity);

			// Blocks until the server answers. An abort from stopRequest makes this throw, and the
			// catch below handles it.
			HttpResponse m_response = m_httpClient.execute(m_httpPost);
			if (m_response != null) {
				m_inputStream = m_response.getEntity().getContent();
			}

			if (m_inputStream != null) {
				m_result = convertInputStreamToString(m_inputStream);
				int status = m_response.getStatusLine().getStatusCode();
				if (status < 200 || status >= 300) {
					m_result = null;
				}
			} else {
				m_result = null;
			}
		} catch (Exception e) {
			// On failure m_result keeps its previous value, which is null for a fresh object, so
			// parseResponse receives null.
			Log.d(LOG_TAG, e.toString());
		} finally {
			m_httpClient.getConnectionManager().shutdown();
		}
		
		// The subclass decides which bodies mean success.
		return parseResponse(m_result);
	}

	/**
	 * Convert response to a string
	 * 
	 * @param inputStream
	 *            : Raw response of the request
	 * @return
	 * @throws IOException
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		// Lines are joined without separators, so "a\nb" becomes "ab" and a body of only newlines
		// reads as "".
		BufferedReader m_bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String m_line;
		String m_result = "";
		try {
			while ((m_line = m_bufferedReader.readLine()) != null)
				m_result += m_line;
		} finally {
			inputStream.close();
		}
		return m_result;
	}

	// Parse the response
	protected abstract String parseResponse(String response);

	// Stop request
	public void stopRequest() {
		// Safe to call from another thread while execute is blocking; it makes that call fail.
		m_httpPost.abort();
	}
}
