/*
 * Type of combo box items, each of which must supply its display string.
 */
package com.mathworks.toolbox.shared.computils.widgets.jcombobox.items;

public  interface ComboBoxSection {
    @Override
    String toString();
}
