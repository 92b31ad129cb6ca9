/*
 * Contract a column uses to edit row objects of type T: it reports whether a node is editable,
 * validates new text, applies an edit returning a node, and creates the table's cell editor.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.widgets.ValidityWithHelp;

import java.awt.Component;

public interface GroupingTableEditor<T>
{
    public boolean isEditable(final T node);

    public ValidityWithHelp validateEdit(final T node,
                                         final String newValue);

    T edit(final Component source,
           final T node,
           final String newValue);

    public CloseableEditor createCellEditor(final GroupingTable<T> table);
}
