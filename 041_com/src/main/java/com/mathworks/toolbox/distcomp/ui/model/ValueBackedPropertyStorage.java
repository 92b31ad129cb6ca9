package com.mathworks.toolbox.distcomp.ui.model;

/**
 * A PropertyStorage that keeps the value itself.
 */
public final class ValueBackedPropertyStorage extends PropertyChangeSupportAdaptor implements PropertyStorage {

    private Object fValue;

    public ValueBackedPropertyStorage(final Object value) {
        fValue = value;
    }

    @Override
    public Object get() {
        return fValue;
    }

    @Override
    public void set(final Object value) {
        final Object oldValue = fValue;
        fValue = value;
        firePropertyChange("ValueChanged", oldValue, value);
    }

    @Override
    public void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        super.firePropertyChange(propertyName, oldValue, newValue);
    }
}
