package com.mathworks.html;

/**
 * Rewrites the resource references of a page's HTML text before it is saved to a file.
 */
public interface ResourceReferenceHandler {
    String handleReferences(String htmlText, String srcUrl);
}
