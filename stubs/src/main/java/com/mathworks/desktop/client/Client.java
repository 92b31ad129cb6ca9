package com.mathworks.desktop.client;

import com.mathworks.desktop.attr.Attributes;
import com.mathworks.desktop.attr.StringAttribute;
import javax.swing.JComponent;

/*
 * Stand-in for the host desktop framework's client library (com.mathworks.desktop.client), not
 * served by any registry: named clients with attributes and a lazily created component, and
 * ordered collections of them with change events.
 */
public interface Client extends Attributes {
    StringAttribute TITLE = new StringAttribute("title");

    String getName();

    JComponent getComponent();

    boolean isComponentCreated();
}
