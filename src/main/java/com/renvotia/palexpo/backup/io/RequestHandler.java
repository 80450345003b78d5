package com.renvotia.palexpo.backup.io;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.renvotia.palexpo.backup.io.models.request.BackupBaseRequest;
import com.renvotia.palexpo.backup.io.models.request.BackupDataRequest;
import com.renvotia.palexpo.backup.io.models.request.BackupRequestMultipart;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This class is used to manage requests and start them.
 * 
 */
public class RequestHandler {
	/**
	 * Request timeout in ms
	 */
	public static final int REQUEST_TIMEOUT_MS = 10000;

	/**
	 * Log tag for request manager
	 */
	public static final String LOG_TAG = "Request Manager";

	/**
	 * Main android context.
	 */
	private Context mContext;

	/**
	 * Instance of the request manager.
	 */
	private static RequestHandler mInstance = null;

	/**
	 * Request queue volley.
	 */
	private RequestQueue mRequestQueue;

	/**
	 * Current multipart request
	 */
	private BackupRequestMultipart mCurrentRequestMultipart;

	/**
	 * Constructor private
	 */
	private RequestHandler() {

	}

	/**
	 * Instance of request manager
	 * 
	 * @param context
	 * @return
	 */
	public static RequestHandler getInstance(Context context) {
		// Lazily creates the single shared instance on the first call; later calls reuse it.
		if (mInstance == null) {
			mInstance = new RequestHandler();
		}

		// The context is replaced on every call, but the Volley queue is built from whichever
		// context is stored when it is first needed.
		mInstance.mContext = context;
		return mInstance;
	}

	/**
	 * Run a string request in a Volley queue (Instantaneous response)
	 * 
	 * @param request
	 *            : Request to add to the queue
	 * @return String response (null if there is no request)
	 */
	public String runStringRequest(BackupBaseRequest request) {
		String response = null;

		// The future serves as both success and error listener, so get() below waits until Volley
		// delivers one or the other.
		RequestFuture<String> future = RequestFuture.newFuture();
		BackupBaseRequest newRequest = null;
		// Only a BackupDataRequest is rebuilt with the future as its listeners; the template
		// passed in has none.
		if (request instanceof BackupDataRequest) {
			newRequest = new BackupDataRequest((BackupDataRequest) request,
					future, future);
		}

		try {
			addToRequestQueue(newRequest);
			// Blocks the calling thread until delivery or cancellation, so this must not run on the
			// main thread, where Volley delivers results.
			while (true) {
				try {
					response = future.get(REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS);
					break;
				} catch (TimeoutException e) {
					if (newRequest.isCanceled()) {
						break;
					}
				}
			}
		} catch (InterruptedException e) {
			Log.e(LOG_TAG, e.toString());
		} catch (ExecutionException e) {
			Log.e(LOG_TAG, e.toString());
		} catch (Exception e) {
			Log.e(LOG_TAG, e.toString());
		}

		return response;
	}

	/**
	 * Run a multipart request (like an image)
	 * 
	 * @param request
	 *            : Request to add to the queue
	 * @return response (null if there is no request)
	 */
	public String runMultiPartRequestRequest(BackupRequestMultipart request) {
		// Kept so cancelPendingRequests can abort it; only the most recent multipart request is
		// tracked.
		mCurrentRequestMultipart = request;
		// Runs synchronously on the calling thread.
		return request.startRequest();
	}

	/**
	 * Cancel all request within the volley queue.
	 */
	public void cancelPendingRequests() {
		Log.d(LOG_TAG, "cancelPendingRequests");

		if (mRequestQueue != null) {
			Log.d(LOG_TAG, "cancel Volley Queue");
			// The filter accepts every request, so everything in the Volley queue is cancelled.
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}

		if (mCurrentRequestMultipart != null) {
			Log.d(LOG_TAG, "Cancel multipart request");
			mCurrentRequestMultipart.stopRequest();
		}
	}

	/**
	 * Add a request policy.
	 * 
	 * @param request
	 *            : Request to add a request policy
	 */
	private void addRequestPolicy(Request<?> request) {
		// A 10000 ms timeout with one retry and backoff multiplier 1, so the retry waits 10000 +
		// 10000 × 1 = 20000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, 1, 1));
	}

	/**
	 * Add a request to the volley queue
	 * 
	 * @param request
	 *            : Request to add to the queue
	 */
	private void addToRequestQueue(Request<?> request) {
		addRequestPolicy(request);
		getRequestQueue().add(request);
	}

	/**
	 * Return the volley queue, creating it if needed
	 * 
	 * @return Volley queue
	 */
	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}

		return mRequestQueue;
	}

	/**
	 * Display an error
	 * 
	 * @param error
	 *            : Error to display
	 */
	public static void displayError(VolleyError error) {
		NetworkResponse response = error.networkResponse;
		if (response != null) {
			Log.d(LOG_TAG, "response code: " + response.statusCode);
			if (response.data != null) {
				// The body is decoded with the platform default charset.
				Log.d(LOG_TAG, "response: " + new String(response.data));
			}
		} else {
			Log.d(LOG_TAG, "error: " + error.toString());
		}
	}
}
