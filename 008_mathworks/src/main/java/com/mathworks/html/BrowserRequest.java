package com.mathworks.html;

/**
 * A page request of an embedded browser, handed to the request handlers before it loads.
 */
public interface BrowserRequest {
    Url getUrl();
}
