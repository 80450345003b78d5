/*
 * Process-wide holder of one Volley request queue that runs requests synchronously. getInstance
 * stores the given context on every call, but the queue is built from whichever context is present
 * on its first use. execute copies the request with a RequestFuture as both result and error
 * listener, enqueues it with a retry policy, and waits on the future.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.ExecutionException;

public class RequestManager {
    private static RequestManager instance;
    private RequestQueue queue;
    private Context context;

    private RequestManager() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager();
        }
        instance.context = context;
        return instance;
    }

    private synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        return queue;
    }

    private void setRetryPolicy(Request<?> request) {
        // Timeout of 10000 ms with one retry and a backoff multiplier of 1.0, so up to two
        // attempts, each allowed 10 s.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
    }

    private void enqueue(Request<?> request) {
        setRetryPolicy(request);
        getQueue().add(request);
    }

    /**
     * Blocks the caller until the response arrives, so it must not run on the main thread, where
     * Volley delivers results. Returns null on any failure, including request types other than
     * these.
     */
    public String execute(PisBaseRequest baseRequest) {

        // The future serves as both success and error listener; a Volley error surfaces as an
        // ExecutionException from get.
        RequestFuture<String> future = RequestFuture.newFuture();

        PisBaseRequest request = null;
        // Each type check is independent, so if several matched, the last one would win.
        if (baseRequest instanceof SignActifRequest) {
            request = new SignActifRequest((SignActifRequest) baseRequest, future, future);
        }
        if (baseRequest instanceof FormsSaveRequest) {
            request = new FormsSaveRequest((FormsSaveRequest) baseRequest, future, future);
        }
        if (baseRequest instanceof DeviceLogRequest) {
            request = new DeviceLogRequest((DeviceLogRequest) baseRequest, future, future);
        }
        if (baseRequest instanceof NotificationCallbackRequest) {
            request = new NotificationCallbackRequest((NotificationCallbackRequest) baseRequest, future, future);
        }
        if (baseRequest instanceof LogCallbackRequest) {
            request = new LogCallbackRequest((LogCallbackRequest) baseRequest, future, future);
        }
        if (baseRequest instanceof TrackingRequest) {
            request = new TrackingRequest((TrackingRequest) baseRequest, future, future);
        }
        String response = null;
        try {
            enqueue(request);
            // get has no timeout; the wait ends only when the retry policy produces a response or
            // an error.
            response = future.get();
            Log.i("Request Manager","PIS (intern) response is:"+response);
        } catch (InterruptedException e) {
            Log.e("Request Manager","PIS (intern) " + e.toString());
        } catch (ExecutionException e) {
            Log.e("Request Manager","PIS (intern) " + e.toString());
        }catch (Exception e) {
            Log.e("Request Manager","PIS (intern) " + e.toString());
        }


        return response;
    }
}
