package com.mathworks.html;

/**
 * Takes a browser request over; returns true when it handled it, so the browser does not load it.
 */
public interface RequestHandler {
    boolean handleRequest(BrowserRequest request);
}
