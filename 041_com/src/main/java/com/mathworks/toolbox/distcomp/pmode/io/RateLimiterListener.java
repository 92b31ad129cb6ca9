/*
 * Callbacks that RateLimiter runs on its single notifier thread when memory use crosses its limit,
 * going over or coming back under.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

public interface RateLimiterListener {
    void onGoingOverLimit();
    void onGoingBackUnderLimit();
}
