/*
 * A named combo box item that the default predicate treats as a heading.
 */
package com.mathworks.toolbox.shared.computils.widgets.jcombobox.items;

public class ComboBoxHeader extends AbstractComboBoxSection {
    public ComboBoxHeader(String s) {
        super(s);
    }
}
