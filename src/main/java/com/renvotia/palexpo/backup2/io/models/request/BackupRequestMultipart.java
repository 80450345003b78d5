package com.renvotia.palexpo.backup2.io.models.request;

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
 * gestion des requetes multipart envoie et retour de fichiers de flux multiple
 */
public abstract class BackupRequestMultipart {

	private static final String LOG_TAG = BackupRequestMultipart.class.getSimpleName();

	private final String mUrl;
	private byte[] fileBytes;
	private String fileName;
	private HttpClient m_httpClient;
	private HttpPost m_httpPost;
	private InputStream m_inputStream;
	private String m_result;
	private String mimeType;
	private MultipartEntity reqEntity;

	/**
	 * Ctor
	 * @param url
	 * @param fileName
	 * @param fileBytes
	 */
	public BackupRequestMultipart(String url, String fileName, byte[] fileBytes) {
		// Each instance builds its own client, post and entity, so it serves one upload. Running
		// startRequest twice adds the parts to the same entity again.
		mUrl = url;
		this.fileBytes = fileBytes;
		m_httpClient = new DefaultHttpClient();
		m_httpPost = new HttpPost(mUrl);
		reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		this.fileName = fileName;
		// The MIME type is derived from the file name and labels the file part.
		mimeType = FileUtils.getMimeType(fileName);

		parameters = new HashMap<>();
	}

	private Map<String, String> parameters;

	/**
	 * Ajoute les parametres de la requete
	 * @param name
	 * @param value
	 */
	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	/**
	 * Methode d'envoie de la requete multipart
	 * @return
	 */
	public String startRequest() {
		// Runs the upload synchronously on the calling thread. Any failure is only logged and
		// leaves m_result as it was (null on a first run); parseResponse then receives that value.
		try {
			for(Map.Entry<String, String> entry : parameters.entrySet()) {
				reqEntity.addPart(entry.getKey(), new StringBody(entry.getValue()));
			}

			ByteArrayBody bab = new ByteArrayBody(fileBytes, mimeType,  fileName);
			// The file always goes under the part name "file", after the text parts.
			reqEntity.addPart("file", bab);

			m_httpPost.setEntity(reqEntity);
			HttpResponse m_response = m_httpClient.execute(m_httpPost);
			if(m_response != null && m_response.getStatusLine().getStatusCode() / 100 != 2) {
				m_result = null;
				throw new IOException("HTTP status " + m_response.getStatusLine().getStatusCode());
			}
			if(m_response != null) {
				// Only the body of a 2xx response is read; other statuses are rejected above
				// and reach parseResponse as null.
				m_inputStream = m_response.getEntity().getContent();
			}
			if (m_inputStream != null) {
				m_result = convertInputStreamToString(m_inputStream);
			} else {
				m_result = null;
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, e.toString());
		} finally {
			m_httpClient.getConnectionManager().shutdown();
		}

		return parseResponse(m_result);
	}

	/**
	 * methode d'extraction des flux
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException {
		// Lines are joined without their breaks, so "a\nb" becomes "ab". The reader uses the
		// default charset.
		String m_result  = "";
		String m_line;
		BufferedReader m_bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		try {
			while ((m_line = m_bufferedReader.readLine()) != null) {
				m_result += m_line;
			}
		} finally {
			m_bufferedReader.close();
		}
		return m_result;

	}

	/***
	 * Verfie la reponse du flux
	 * @param response
	 * @return
	 */
	protected abstract String parseResponse(String response);

	/**
	 * Meant to be called from another thread while execute blocks. The aborted call throws,
	 * startRequest logs it, and it returns parseResponse of the previous result.
	 */
	public void stopRequest() {
		m_httpPost.abort();
	}
}
