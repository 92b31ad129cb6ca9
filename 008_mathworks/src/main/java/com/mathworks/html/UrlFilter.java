package com.mathworks.html;

/**
 * Decides whether a browser may show a Url despite a security issue (an invalid certificate).
 */
public interface UrlFilter {
    boolean acceptUrl(Url url);
}
