package com.mathworks.util;

/*
 * Stand-in for the host's util library (com.mathworks.util.DeferrableRetriever), not served by
 * any registry: a value that is computed later and handed to the handler, or cancelled.
 */
public interface DeferrableRetriever<T> {
    void run(ParameterRunnable<T> handler, Runnable onCancelled);
}
