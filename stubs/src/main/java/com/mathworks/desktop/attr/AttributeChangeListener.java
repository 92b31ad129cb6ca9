package com.mathworks.desktop.attr;

import java.util.EventListener;

/*
 * Stand-in for the host desktop framework's attribute library (com.mathworks.desktop.attr), not
 * served by any registry: typed keys and their values on an object, with change events.
 */
public interface AttributeChangeListener extends EventListener {
    void attributeChange(AttributeChangeEvent event);
}
