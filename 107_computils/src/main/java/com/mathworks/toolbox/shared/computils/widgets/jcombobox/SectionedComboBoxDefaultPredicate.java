/*
 * Default heading test for sectioned combo boxes: an item is a heading exactly when it is a
 * ComboBoxHeader, so entries are not.
 */
package com.mathworks.toolbox.shared.computils.widgets.jcombobox;

import com.mathworks.toolbox.shared.computils.widgets.jcombobox.items.ComboBoxHeader;
import com.mathworks.toolbox.shared.computils.widgets.jcombobox.items.ComboBoxSection;

import org.apache.commons.collections15.Predicate;

public class SectionedComboBoxDefaultPredicate implements Predicate<ComboBoxSection> {
    public boolean evaluate(ComboBoxSection value) {
        return (value instanceof ComboBoxHeader);
    }
}
