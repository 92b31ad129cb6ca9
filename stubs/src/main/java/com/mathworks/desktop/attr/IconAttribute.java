package com.mathworks.desktop.attr;

import javax.swing.Icon;

/*
 * Stand-in for the host desktop framework's attribute library (com.mathworks.desktop.attr), not
 * served by any registry: typed keys and their values on an object, with change events.
 */
public class IconAttribute extends Attribute<Icon> {
    public IconAttribute(String name) {
        super(name);
    }
}
