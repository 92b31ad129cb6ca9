package com.mathworks.mlwidgets.workspace;

import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;

import javax.swing.event.ListSelectionListener;

/**
 * A view whose selection can be extracted as a new variable: the selection's definition, and
 * listeners told when the selection changes.
 */
public interface ISimpleVariableProvider {
    SimpleVariableDefinition getSimpleVariableDefinition();

    void addSimpleVariableListener(ListSelectionListener listener);

    void removeSimpleVariableListener(ListSelectionListener listener);
}
