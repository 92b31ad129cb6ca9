package com.mathworks.desktop.attr;

/*
 * Stand-in for the host desktop framework's attribute library (com.mathworks.desktop.attr), not
 * served by any registry: typed keys and their values on an object, with change events.
 */
public interface Attributes {
    <T> T getAttribute(Attribute<T> attribute);

    <T> void setAttribute(Attribute<T> attribute, T value);

    boolean hasAttribute(Attribute<?> attribute);

    void addAttributeChangeListener(AttributeChangeListener listener);

    void addAttributeChangeListenerWeakly(AttributeChangeListener listener);

    void removeAttributeChangeListener(AttributeChangeListener listener);
}
