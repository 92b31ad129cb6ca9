/*
 * Minimal observer contract: listeners receive plain status text from repository operations.
 */
package com.mathworks.toolbox.slprojectsharing.utils.repository.creation;

public interface Observable {

    interface Listener {
        void statusUpdate(final String statusText);
    }

    void addListener(final Listener listener);

    void removeListener(final Listener listener);
}
