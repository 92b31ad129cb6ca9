package com.mathworks.toolbox.matlab.matlabwindowjava;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.cef.browser.CefRequestContext;
import org.cef.handler.CefRequestContextHandlerAdapter;

/**
 * This class manages CefRequestContext objects, in particular using the
 * same CefRequestContext for reparented browsers with the same context
 * name.
 */
class CefRequestContextManager {

    /**
     * The map of context names to CefRequestContexts. Keys that exist in this 
     * map but not in NEW_CONTEXTS correspond to existing, reparented browsers.
     */
    private static final Map<String, CefRequestContext> REQUEST_CONTEXTS = new HashMap<String, CefRequestContext>();
    
    /**
     * Contains the keys for which we should use a new CefRequestContext.
     */
    private static final Set<String> NEW_CONTEXTS = new HashSet<String>();

    /**
     * Get the CefRequestContext with the given name from the map above, creating a new one if none
     * already exists.
     */
    static synchronized CefRequestContext getContext(final String contextName) {
        // A name seen for the first time gets a fresh context and is marked as awaiting its first
        // page load. A name already present reuses its context, so a reparented browser keeps the
        // context it had.
        if (!REQUEST_CONTEXTS.containsKey(contextName)) {
            final CefRequestContext newContext = createCefRequestContext();
            REQUEST_CONTEXTS.put(contextName, newContext);
            NEW_CONTEXTS.add(contextName);
        }
        
        return REQUEST_CONTEXTS.get(contextName);
    }

    private static CefRequestContext createCefRequestContext() {
        return CefRequestContext.createContext(new CefRequestContextHandlerAdapter() {});
    }
    
    /**
     * Is the browser with the given context awaiting its first page load?
     */
    static synchronized boolean isAwaitingFirstPageLoad(final String contextName) {
        return NEW_CONTEXTS.contains(contextName);
    }

    /**
     * Indicate that we've loaded a page using the CefRequestContext associated with contextName.
     */
    static synchronized void pageLoadedInContext(final String contextName) {
        // Removing a name that is not in the set does nothing, so repeated calls are harmless. The
        // context stays in REQUEST_CONTEXTS and is reused for that name.
        NEW_CONTEXTS.remove(contextName);
    }
}
