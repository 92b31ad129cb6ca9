package com.mathworks.instutil;

/**
 * Lets one thread wait until another reports that it has finished.
 */
public interface WaitObjectInterface {

    void stopwaiting();

    void waitUntilNotifiedofCompletion();
}
