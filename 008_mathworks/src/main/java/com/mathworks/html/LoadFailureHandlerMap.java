package com.mathworks.html;

/**
 * The handlers a browser component runs when a page fails to load, handed from a component to the
 * navigator it wraps. The components only pass it on; none reads a handler from it.
 */
public class LoadFailureHandlerMap {
}
