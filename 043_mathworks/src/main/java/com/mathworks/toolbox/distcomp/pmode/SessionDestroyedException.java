package com.mathworks.toolbox.distcomp.pmode;

/**
 * This exception represents the situation where the Session has closed down.
 */
public class SessionDestroyedException extends InterruptedException {

}
