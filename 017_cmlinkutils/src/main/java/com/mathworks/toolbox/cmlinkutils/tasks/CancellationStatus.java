/*
 * Read-only cancellation query; MutableCancellationStatus supplies the flag behind it.
 */
package com.mathworks.toolbox.cmlinkutils.tasks;

public interface CancellationStatus
{
    boolean isCancelled();
}
