package com.mathworks.xml;

import org.apache.xerces.dom.ElementImpl;

/**
 * A DOM element of the given document with helpers for text content and typed attributes.
 * An attribute that is not set reads as the default that the caller passes.
 */
public class ElementMW extends ElementImpl {
    public ElementMW(DocumentMW ownerDocument, String name) {
        super(ownerDocument, name);
    }

    /** Appends a text node holding the string. */
    public void appendChild(String text) {
        appendChild(getOwnerDocument().createTextNode(text));
    }

    public String getStringAttribute(String name, String defaultValue) {
        return hasAttribute(name) ? getAttribute(name) : defaultValue;
    }

    public void setBooleanAttribute(String name, boolean value) {
        setAttribute(name, value ? "1" : "0");
    }

    /** "1" and "true" read as true, any other set value as false. */
    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        if (!hasAttribute(name)) {
            return defaultValue;
        }
        String value = getAttribute(name);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
