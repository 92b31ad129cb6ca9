/*
 * Adapts the static Inspector entry points to the MLInspectorRegistrar and MLInspector interfaces,
 * with one object acting as both registrar and inspector and each method forwarding to Inspector.
 * Methods that go through getInspector create the window when it does not exist, while toFront and
 * closeWindow use getInstance and do nothing when no inspector is open.
 */
package com.mathworks.mde.inspector;

import com.mathworks.mlservices.MLInspector;
import com.mathworks.mlservices.MLInspectorRegistrar;
import com.mathworks.services.ObjectRegistry;

public final class InspectorRegistrar implements MLInspectorRegistrar, MLInspector {
    
    /**
     * The registrar is its own inspector, so every call below reaches the same static Inspector
     * state.
     */
    public MLInspector getInspector() {
        return this;
    }
    
    public void invoke() {
        Inspector.activateInspector();
    }
    
    public void inspectObject(final Object object) {
        Inspector.inspectObject(object);
    }
    
    public void inspectObjectArray(final Object[] objectArray) {
        Inspector.inspectObjectArray(objectArray);
    }
    
    public void inspectObject(final Object object, final boolean toFront) {
        Inspector.inspectObject(object, toFront);
    }
    
    public void inspectObjectArray(final Object[] objectArray, final boolean toFront) {
        Inspector.inspectObjectArray(objectArray, toFront);
    }
    
    /**
     * Calling this creates the inspector window if it is not already built.
     */
    public ObjectRegistry getRegistry() {
        return Inspector.getInspector().getRegistry();
    }
    
    public void selectProperty(final String name) {
        Inspector.getInspector().selectProperty(name);
    }
    
    public void refreshIfOpen() {
        Inspector.refreshIfOpen();
    }
    
    public void inspectIfOpen(final Object object) {
        Inspector.inspectIfOpen(object);
    }
    
    public void activateInspector() {
        Inspector.activateInspector();
    }
    
    public boolean isInspectorOpen() {
        return Inspector.isInspectorOpen();
    }
    
    /**
     * Uses getInstance so that raising never creates a window.
     */
    public void toFront() {
        final Inspector inspector = Inspector.getInstance();
        
        if (inspector != null) {
            inspector.toTheFront();
        }
    }
    
    /**
     * Like toFront, skips the call when no inspector exists rather than building one.
     */
    public void closeWindow() {
        final Inspector inspector = Inspector.getInstance();
        
        if (inspector != null) {
            inspector.closeWindow();
        }
    }

    public void setShowReadOnly(final boolean showReadOnly) {
        Inspector.getInspector().setShowReadOnly(showReadOnly);
    }
}
