/*
 * Relays validation events from whichever ValidationModel is currently selected to its own
 * listeners, so they stay attached while the selection changes. setModel moves its registration
 * from the old model to the new one, then fires a state change so every listener refreshes.
 */
package com.mathworks.toolbox.distcomp.configui;

import com.mathworks.toolbox.distcomp.configui.validation.ValidationModel;
import com.mathworks.toolbox.distcomp.configui.validation.ValidationModelListener;

import java.util.ArrayList;

class ValidationModelSelection implements ValidationModelListener {

    private final ArrayList<ValidationModelListener> fListeners = new ArrayList<ValidationModelListener>();
    private ValidationModel  fModel;
    
    public void addValidationModelListener(ValidationModelListener listener) {
        assert(listener != null) : "Listener must not be null";
        fListeners.add(listener);
    }

    public void removeValidationModelListener(ValidationModelListener listener) {
        assert(listener != null) : "Listener must not be null";
        // Removes only the first matching entry, so a listener added twice stays registered once.
        fListeners.remove(listener);
    }

    public void validationStateChanged(ValidationModel model) {
        // Listeners are called in the order they were added; adding or removing one from inside a
        // callback would make this iterator throw ConcurrentModificationException.
        for (ValidationModelListener listener : fListeners) {
            listener.validationStateChanged(model);
        }
    }
    public void validatorUnexpectedExit(ValidationModel model, Exception e) {
        for (ValidationModelListener listener : fListeners) {
            listener.validatorUnexpectedExit(model, e);
        }
    }

    public void fireStateChanged() {
        // Passes null when no model is selected, so listeners must accept a null model.
        validationStateChanged(fModel);
    }

    public ValidationModel getModel() {
        return fModel;
    }

    public void setModel(ValidationModel model) {
        // Setting the same model again returns early, so this selection does not register on it
        // twice and no event is fired.
        if (fModel == model) {
            return;
        }
        // Remove ourselves as listeners on the current model
        if (fModel != null) {
            fModel.removeValidationModelListener(this);
        }
        // Switch in the new model and add as a listener
        fModel = model;
        if (fModel != null) {
            fModel.addValidationModelListener(this);
        }
        // And finally, fire a state changed to ensure all listeners update
        validationStateChanged(fModel);
    }
}
