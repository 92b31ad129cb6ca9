package com.mathworks.project.impl.settingsui;

import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.api.ValidationMessage;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/* Stand-in for the host's deployment project framework (AbstractParamWidget): the base of a setting's editor,
 * which holds its change listeners and shows a validation message as the component's tool tip. */
public abstract class AbstractParamWidget<T> implements ParamWidget<T> {
    private final List<ChangeListener> fListeners = new ArrayList<ChangeListener>();

    public void setEnabled(boolean enabled) {
        getComponent().setEnabled(enabled);
    }

    public boolean isExternalLabelRequired() {
        return true;
    }

    public void addChangeListener(ChangeListener listener) {
        fListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fListeners.remove(listener);
    }

    /** Tells the listeners that the widget's data changed. */
    protected void fireListeners() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : new ArrayList<ChangeListener>(fListeners)) {
            listener.stateChanged(event);
        }
    }

    public boolean showValidationMessage(ValidationMessage message) {
        if (!(getComponent() instanceof JComponent)) {
            return false;
        }
        ((JComponent) getComponent()).setToolTipText(message.getText());
        return true;
    }

    public void clearValidationMessage() {
        if (getComponent() instanceof JComponent) {
            ((JComponent) getComponent()).setToolTipText(null);
        }
    }

    public void dispose() {
        fListeners.clear();
    }
}
