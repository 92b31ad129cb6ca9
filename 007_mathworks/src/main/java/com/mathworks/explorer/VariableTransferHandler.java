package com.mathworks.explorer;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.transfer.ReceiveHandler;
import com.mathworks.widgets.grouptable.transfer.Transfer;


import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Takes workspace variables dropped on the file browser: the engine saves them to a MAT-file, named
 * by the user, in the folder dropped on (or the folder shown).
 */
public class VariableTransferHandler implements ReceiveHandler<FileSystemEntry> {
    private final NavigationContext fContext;

    public VariableTransferHandler(NavigationContext context) {
        fContext = context;
    }

    public boolean accept(FileSystemEntry item, Transfer data, boolean insertMode) {
        return data.isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor)
                && (item == null || item.isFolder() || insertMode) && fContext.getLocation() != null;
    }

    public boolean shouldForceCopy(Transfer transfer) {
        return true;
    }

    public Status transfer(GroupingTable<FileSystemEntry> table, FileSystemEntry target, Transfer t,
                           boolean copyOnly, boolean cutOnly, boolean addToEndOfGroup) {
        SimpleVariableDefinition[] variables;
        try {
            variables = MLDataFlavor.decodeSimpleVariableListFlavor(t.getData());
        } catch (UnsupportedFlavorException | IOException x) {
            return Status.COMPLETED;
        }
        if (variables == null || variables.length == 0) {
            return Status.COMPLETED;
        }
        FileLocation folder = target != null && target.isFolder() ? target.getLocation() : fContext.getLocation();
        String name = JOptionPane.showInputDialog(table, "MAT-file name:", variables[0].getVariable() + ".mat");
        if (name == null || name.trim().isEmpty()) {
            return Status.COMPLETED;
        }
        name = name.trim().endsWith(".mat") ? name.trim() : name.trim() + ".mat";
        StringBuilder command = new StringBuilder("save('")
                .append(StringUtils.quoteSingleQuotes(new FileLocation(folder, name).toString())).append('\'');
        for (SimpleVariableDefinition variable : variables) {
            command.append(", '").append(StringUtils.quoteSingleQuotes(variable.getVariable())).append('\'');
        }
        new Matlab().evalConsoleOutput(command.append(");").toString());
        return Status.COMPLETED;
    }
}
