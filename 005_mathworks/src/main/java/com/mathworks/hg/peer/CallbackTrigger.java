package com.mathworks.hg.peer;

/**
 * A peer whose user actions run an engine callback: the engine gives its properties once, and
 * turns the firing of its callback on and off.
 */
public interface CallbackTrigger {
    void initializePeerProperty(double[] cData, String[] cDataMap, int[] callbackAndProperties, int nbCallback,
            int nbProperties);

    void startFireCallback();

    void stopFireCallback();
}
