/*
 * A named combo box item that is not a heading.
 */
package com.mathworks.toolbox.shared.computils.widgets.jcombobox.items;

public class ComboBoxEntry extends AbstractComboBoxSection {
    public ComboBoxEntry(String s) {
        super(s);
    }
}
