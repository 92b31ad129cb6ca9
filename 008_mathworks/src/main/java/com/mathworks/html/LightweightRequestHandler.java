/*
 * Reports whether a handler processed the given Url.
 */
package com.mathworks.html;

public interface LightweightRequestHandler {
    boolean handled(Url url);
}
