/*
 * Receives backend data as a map keyed by BackendDataKey, along with a refresh flag.
 */
package com.mathworks.toolbox.coder.mlfb;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface BackendDataReceiver {

    void receiveData(@NotNull Map<BackendDataKey, Object> dataMap, boolean refresh);
}
