/*
 * Common type for combo box items; toString supplies the label.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jcombobox.items;

public interface ComboBoxSection {
    
    public String toString();
    
}
