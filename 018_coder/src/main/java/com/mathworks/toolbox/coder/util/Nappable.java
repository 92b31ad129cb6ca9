package com.mathworks.toolbox.coder.util;

/**
 * A service that can be suspended with nap() and resumed with wake().
 */
public interface Nappable {
    /**
     * Put the service to sleep.
     */
    public void nap();

    /**
     * Wake the service up.
     */
    public void wake();
}
