/*
 * Contract of cancel and reset, implemented by MutableCancellationStatus and the broadcaster.
 */
package com.mathworks.toolbox.cmlinkutils.tasks;

public interface TerminationClient
{
    void cancel();

    void reset();
}
