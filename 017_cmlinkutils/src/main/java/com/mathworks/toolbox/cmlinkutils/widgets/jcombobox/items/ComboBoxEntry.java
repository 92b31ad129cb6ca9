package com.mathworks.toolbox.cmlinkutils.widgets.jcombobox.items;

/**
 * An entry is a selectable item. For example, one might select an option in a certain section.
 */
public class ComboBoxEntry extends AbstractComboBoxSection {
    
    /**
     * Selectable, because the default predicate rejects only headers.
     */
    public ComboBoxEntry(final String name) {
        super(name);
    }
    
}
