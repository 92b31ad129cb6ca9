/*
 * Wraps a parameter and calls each registered listener when fireParameterModified runs.
 * MergeAwareLightweightParameter fires it from setMerged, and EventBroadcastingLightweightNode
 * registers a listener here so that parameter changes become node-modified events.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameterListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Broadcasts parameter modified events to its registered listeners.
 */
public class EventBroadcastingLightweightParameter extends ParameterDecorator {
    
    /**
     * The field is transient, so default serialization skips the listeners. The synchronized
     * wrapper guards add against a concurrent dispatch.
     */
    private final transient Collection<LightweightParameterListener> fListeners =
        Collections.synchronizedCollection(new ArrayList<LightweightParameterListener>(0));

    public EventBroadcastingLightweightParameter(LightweightParameter baseParameter) {
        super(baseParameter);
    }

    /**
     * Adds a {@link LightweightParameterListener}.
     * 
     * @param listener a {@link LightweightParameterListener}
     */
    public void addListener(LightweightParameterListener listener) {
    	fListeners.add(listener);
    }
    
    @Override
    public EventBroadcastingLightweightParameter copy() {
        // Only the base parameter is copied, so the copy starts with no listeners.
        return new EventBroadcastingLightweightParameter(getBaseParameter().copy());
    }

    protected void fireParameterModified() {
        // Looping over a snapshot lets a listener register further listeners during dispatch
        // without disturbing the loop. Listeners added that way are not called until the next
        // event.
        for (LightweightParameterListener listener : new ArrayList<LightweightParameterListener>(fListeners)) {
            listener.parameterModified();
        }
    }
}
