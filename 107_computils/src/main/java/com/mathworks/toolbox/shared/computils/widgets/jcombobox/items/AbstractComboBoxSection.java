/*
 * Base for combo box items that carry a fixed name, shown through toString.
 */
package com.mathworks.toolbox.shared.computils.widgets.jcombobox.items;

abstract class AbstractComboBoxSection implements ComboBoxSection {
    private final String fName;

    AbstractComboBoxSection(String name) {
        fName = name;
    }

    @Override
    public String toString() {
        return fName;
    }
}
