package com.mathworks.toolbox.parallel.util.resourcemanagement;

/**
 * Interface for an object which can be disposed.
 *
 */
public interface Disposable {

    /**
     * Once disposed, this object may not be used again in any way.
     */
    void dispose();
}
