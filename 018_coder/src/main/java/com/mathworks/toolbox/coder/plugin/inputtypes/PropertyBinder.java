/*
 * Binds one named, typed property of IDPAttributes for editing in a property table; subclasses
 * supply the actual read and write, and setData tells registered change listeners after each
 * write.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.project.impl.settingsui.validation.ValidationRule;
import com.mathworks.util.MulticastChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class PropertyBinder {
    /**
     * Display name shown in the name column, which can differ from the accessor name.
     */
    private final String fName;
    private final Class<?> fType;
    private final ValidationRule fRule;
    private final MulticastChangeListener fChangeListeners;

    PropertyBinder(String name, Class<?> type, ValidationRule rule) {
        fName = name;
        fType = type;
        fRule = rule;
        fChangeListeners = new MulticastChangeListener();
    }

    public void addChangeListener(ChangeListener listener) {
        fChangeListeners.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fChangeListeners.removeChangeListener(listener);
    }

    public final String getName() {
        return fName;
    }

    public ValidationRule getValidationRule() {
        return fRule;
    }

    public final void setData(IDPAttributes data, Object value) {
        doSetData(data, value);
        // Listeners fire even when doSetData wrote nothing, but not when it threw.
        fChangeListeners.stateChanged(new ChangeEvent(this));
    }

    protected abstract void doSetData(IDPAttributes attributes, Object value);

    public abstract Object getData(IDPAttributes data);

    public final String getText(IDPAttributes data) {
        final Object value = getData(data);
        // A null value shows as an empty string rather than the text null.
        return value == null ? "" : value.toString();
    }

    public final Class<?> getType() {
        return fType;
    }
}
