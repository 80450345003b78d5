/*
 * Runs the backup's HTTP calls through one shared instance. JSON requests go to a Volley queue
 * that is created on first use, and the caller's thread waits on a RequestFuture for the answer.
 * Multipart uploads run their own blocking post instead. The handler keeps the latest future and
 * the latest multipart request so that cancelPendingRequests can cancel the queue, fail the
 * waiting future and abort the upload. Results come back as strings, with null for any failure.
 */
package com.renvotia.palexpo.backup2.io;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.renvotia.palexpo.backup2.io.models.request.BackupBaseRequest;
import com.renvotia.palexpo.backup2.io.models.request.BackupDataRequest;
import com.renvotia.palexpo.backup2.io.models.request.BackupRequestMultipart;

import java.util.concurrent.ExecutionException;

public class RequestHandler {

	public static final String LOG_TAG = "Request Manager";

	public static final int REQUEST_TIMEOUT_MS = 10000;
	private RequestQueue mRequestQueue;
	private Context mContext;
	private BackupRequestMultipart mCurrentRequestMultipart;
	private RequestFuture<String> mCurrentFuture;

	private static RequestHandler mInstance;

	private RequestHandler() {
	}

	/**
	 * Each call replaces the stored context, but the queue is built from whichever context is
	 * stored at the first request and is kept after that.
	 */
	public static RequestHandler getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new RequestHandler();
		}
		mInstance.mContext = context;
		return mInstance;
	}

	/**
	 * Copies the request with the future as both its listener and its error listener, queues it
	 * and blocks until Volley answers; a server error, an interruption or a cancellation is logged
	 * and yields null. Only a BackupDataRequest is copied: any other type leaves newRequest null,
	 * queueing it throws, and the method returns null. Volley delivers results on the main thread,
	 * so this call is meant for a background thread.
	 */
	public String runStringRequest(BackupBaseRequest request) {
		RequestFuture<String> future = RequestFuture.newFuture();
		// Kept so cancelPendingRequests can end the wait: Volley never answers a cancelled request.
		mCurrentFuture = future;
		String response = null;
		BackupBaseRequest newRequest = null;
		if (request instanceof BackupDataRequest) {
			newRequest = new BackupDataRequest((BackupDataRequest) request, future, future);
		}
		try {
			addToRequestQueue(newRequest);
			// Thread will be blocked here and wait for response synchronously
			response = future.get();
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
	 * Stored before starting so cancelPendingRequests can abort it; startRequest blocks until the
	 * upload ends.
	 */
	public String runMultiPartRequestRequest(BackupRequestMultipart request) {
		mCurrentRequestMultipart = request;
		return request.startRequest();
	}

	/**
	 * The order matters: once the queue is cancelled Volley no longer calls the future, so the
	 * future is then failed by hand to release any thread blocked in runStringRequest, which then
	 * returns null. The multipart post is aborted last.
	 */
	public void cancelPendingRequests() {
		Log.d(LOG_TAG, "cancelPendingRequests");

		if (mRequestQueue != null) {
			Log.d(LOG_TAG, "cancel Volley Queue");
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
		}
		if (mCurrentFuture != null) {
			mCurrentFuture.onErrorResponse(new VolleyError("cancelled"));
		}
		if (mCurrentRequestMultipart != null) {
			Log.d(LOG_TAG, "Cancel multipart request");
			mCurrentRequestMultipart.stopRequest();
		}
	}

	private void addRequestPolicy(Request<?> request) {
		// The first try times out after 10 s, with one retry and a backoff multiplier of 1; Volley
		// adds timeout × multiplier before retrying, so the second try waits 20 s.
		request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, 1, 1));
	}

	private void addToRequestQueue(Request<?> request) {
		addRequestPolicy(request);
		getRequestQueue().add(request);
	}

	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		return mRequestQueue;
	}

	/**
	 * Logs the HTTP status and body when the server answered, and the error itself otherwise; the
	 * body is decoded with the platform default charset.
	 */
	public static void displayError(VolleyError error) {
		NetworkResponse response = error.networkResponse;
		if (response != null) {
			Log.d(LOG_TAG, "response code: " + response.statusCode);
			if (response.data != null) {
				Log.d(LOG_TAG, "response: " + new String(response.data));
			}
		} else {
			Log.d(LOG_TAG, "error: " + error.toString());
		}
	}

}
