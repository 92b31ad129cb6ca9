package com.mathworks.wizard;

/**
 * Told when something it watches has changed.
 */
public interface WizardObserver {

    void update();
}
