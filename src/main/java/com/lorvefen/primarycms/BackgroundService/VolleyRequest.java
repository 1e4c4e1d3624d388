/*
 * Gives every request its own Volley queue: send builds the queue, attaches a listener that stops
 * that queue once the request reports REQUEST_FINISHED, and only then adds the request.
 */
package com.lorvefen.primarycms.BackgroundService;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**VolleyRequest - sends a request on a queue of its own and stops that queue once the request has
 * finished, so that the queue's dispatcher threads end with it
 */
public class VolleyRequest {

    public static void send(Context context, Request<?> request) {
        final RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> finished, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    queue.stop();
                }
            }
        });
        // The listener is attached before the request is queued, so the finish event cannot arrive
        // before anyone is listening.
        queue.add(request);
    }
}
