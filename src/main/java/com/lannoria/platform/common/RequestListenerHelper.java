/*
 * Fans one request's callbacks out to every registered listener, in the order they were added.
 * Because it is itself a RequestListener, it can be passed wherever a single listener is expected.
 */
package com.lannoria.platform.common;

import com.lannoria.platform.common.exception.ZenException;

import java.util.ArrayList;
import java.util.List;

public class RequestListenerHelper implements RequestListener {

    /**
     * A plain ArrayList, so the same listener added twice is called twice, and remove drops only
     * its first occurrence. A callback must not add or remove listeners while the for-each loops
     * run, or ArrayList throws ConcurrentModificationException.
     */
    private List<RequestListener> listeners = new ArrayList<RequestListener>();

    public void addRequestListener(RequestListener listener) {
        listeners.add(listener);
    }

    public boolean removeRequestListener(RequestListener listener) {
        return listeners.remove(listener);
    }

    @Override
    public void onComplete(String response) {
        for (RequestListener listener : listeners) {
            listener.onComplete(response);
        }
    }

    @Override
    public void onError(ZenException e) {
        for (RequestListener listener : listeners) {
            listener.onError(e);
        }
    }
}
