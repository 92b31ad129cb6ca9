/*
 * Stand-in for the host engine's dequeue modes (com.mathworks.mvm.exec.DequeueMode): when the engine
 * takes a queued request.
 */
package com.mathworks.mvm.exec;

public enum DequeueMode {
    PPE,
    PROMPT
}
