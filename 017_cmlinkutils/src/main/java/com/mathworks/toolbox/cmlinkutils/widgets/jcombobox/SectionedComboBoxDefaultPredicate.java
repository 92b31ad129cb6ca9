/*
 * Classifies combo box items for the sectioned renderer and model: true only for ComboBoxHeader
 * instances, false for entries and for null.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jcombobox;

import com.mathworks.toolbox.cmlinkutils.widgets.jcombobox.items.ComboBoxHeader;
import com.mathworks.toolbox.cmlinkutils.widgets.jcombobox.items.ComboBoxSection;

import org.apache.commons.collections15.Predicate;

/**
 * A predicate that treats headers as unselectable elements.
 */
public class SectionedComboBoxDefaultPredicate implements Predicate<ComboBoxSection> {
    
    @Override
    public boolean evaluate(final ComboBoxSection item) {
        return item instanceof ComboBoxHeader;
    }
    
}
