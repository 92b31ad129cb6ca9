/*
 * Defines something that can be cancelled and can take Runnable cancel listeners.
 */
package com.mathworks.toolbox.distcomp.mjs.core.util;

public interface Cancellable {
    void cancel();
    void addCancelListener(Runnable listener);
}
