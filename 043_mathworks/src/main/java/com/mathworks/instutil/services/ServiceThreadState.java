package com.mathworks.instutil.services;

/**
 * How a service thread ended: the call succeeded, the service refused it, the user cancelled it,
 * or it never completed.
 */
public enum ServiceThreadState {
    SUCCESS, FAIL, CANCELLED, ERROR
}
