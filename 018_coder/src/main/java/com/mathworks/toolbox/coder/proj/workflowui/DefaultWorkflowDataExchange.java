package com.mathworks.toolbox.coder.proj.workflowui;

import com.mathworks.util.ParameterRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The workflow dialog's exchange: values and listeners by key identifier.
 */
class DefaultWorkflowDataExchange implements WorkflowDataExchange {
    private final Map<String, Object> fValues = new HashMap<String, Object>();
    private final Map<String, List<ParameterRunnable<?>>> fListeners = new HashMap<String, List<ParameterRunnable<?>>>();

    @Override
    public synchronized <T> T getData(WorkflowDataKey<T> key) {
        return key.getDataType().cast(fValues.get(key.getIdentifier()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void setData(WorkflowDataKey<T> key, T value) {
        List<ParameterRunnable<?>> listeners;
        synchronized (this) {
            fValues.put(key.getIdentifier(), key.getDataType().cast(value));
            listeners = fListeners.get(key.getIdentifier());
            listeners = listeners != null ? new ArrayList<ParameterRunnable<?>>(listeners) : null;
        }
        if (listeners != null) {
            for (ParameterRunnable<?> listener : listeners) {
                ((ParameterRunnable<T>) listener).run(value);
            }
        }
    }

    @Override
    public synchronized <T> void whenDataChanged(WorkflowDataKey<T> key, ParameterRunnable<T> listener) {
        List<ParameterRunnable<?>> listeners = fListeners.get(key.getIdentifier());
        if (listeners == null) {
            fListeners.put(key.getIdentifier(), listeners = new ArrayList<ParameterRunnable<?>>());
        }
        listeners.add(listener);
    }
}
