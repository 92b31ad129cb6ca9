/*
 * Shared base for headers and entries; the constructor's name becomes the displayed text.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jcombobox.items;

abstract class AbstractComboBoxSection implements ComboBoxSection {
    
    private final String fName;
    
    AbstractComboBoxSection(final String name) {
        fName = name;
    }
    
    @Override
    public String toString() {
        return fName;
    }
    
}
