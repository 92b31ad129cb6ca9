/*
 * Chains request handlers: each handler is asked in the order it was added, and the first to
 * accept a URL ends the search. Every method is synchronized on the instance, so adding or
 * removing cannot interleave with a handled() loop.
 */
package com.mathworks.html;

import java.util.LinkedList;
import java.util.List;

// Asks each added LightweightRequestHandler in turn until one handles the request
class AggregateLightweightRequestHandler implements LightweightRequestHandler {

    private final List<LightweightRequestHandler> fLightweightRequestHandlers
        = new LinkedList<LightweightRequestHandler>();
    
    synchronized void addLightweightRequestHandler(LightweightRequestHandler lightweightRequestHandler) {
        // A null handler is ignored, but the same handler may be added twice and is then asked
        // twice.
        if (lightweightRequestHandler != null) {
            fLightweightRequestHandlers.add(lightweightRequestHandler);
        }
    }
    
    synchronized void removeLightweightRequestHandler(LightweightRequestHandler lightweightRequestHandler) {
        // List.remove(Object) drops only the first matching entry, so a handler added twice stays
        // once.
        if (lightweightRequestHandler != null && fLightweightRequestHandlers.contains(lightweightRequestHandler)) {
            fLightweightRequestHandlers.remove(lightweightRequestHandler);
        }
    }
    
    @Override
    public synchronized boolean handled(Url url) {
        // An empty list gives false; handlers after the first to return true are never asked.
        for (LightweightRequestHandler requestHandler : fLightweightRequestHandlers) {
            if (requestHandler.handled(url)){
                return true;
            }
        }
        return false;
    }
}
