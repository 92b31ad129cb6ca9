package com.mathworks.desktop.attr;

import java.util.EventObject;

/*
 * Stand-in for the host desktop framework's attribute library (com.mathworks.desktop.attr), not
 * served by any registry: typed keys and their values on an object, with change events.
 */
public class AttributeChangeEvent extends EventObject {
    private final Attribute<?> fAttribute;
    private final Object fOldValue;
    private final Object fNewValue;

    public AttributeChangeEvent(Object source, Attribute<?> attribute, Object oldValue, Object newValue) {
        super(source);
        fAttribute = attribute;
        fOldValue = oldValue;
        fNewValue = newValue;
    }

    public Attribute<?> getAttribute() {
        return fAttribute;
    }

    @SuppressWarnings("unchecked")
    public <T> T getOldValue() {
        return (T) fOldValue;
    }

    @SuppressWarnings("unchecked")
    public <T> T getNewValue() {
        return (T) fNewValue;
    }
}
