package com.mathworks.instutil.services;

/**
 * Tries the web-service connection with the current proxy settings; run it, then read the outcome.
 */
public interface ProxyTester extends Runnable {

    boolean isSuccess();
}
