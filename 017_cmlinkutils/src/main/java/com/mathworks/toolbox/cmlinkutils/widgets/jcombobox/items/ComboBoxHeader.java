package com.mathworks.toolbox.cmlinkutils.widgets.jcombobox.items;

/**
 * A header describes one section of the combo box drop down panel.
 */
public class ComboBoxHeader extends AbstractComboBoxSection {
    
    /**
     * The default predicate marks this as a heading, so the model never selects it.
     */
    public ComboBoxHeader(final String name) {
        super(name);
    }
    
}
