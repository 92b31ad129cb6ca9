package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.actions.StatusReceiver;
import com.mathworks.mwswing.MJOptionPane;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Delete: after the user agrees, the selected entries (folders with what they hold) go. */
public class CoreWriteActionProvider extends CoreActionProvider {

    @Override
    public void configureActions(ActionRegistry registry) {
        registry.getAction(CoreActionID.DELETE).setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, CoreWriteActionProvider::delete);
    }

    static Status delete(ActionInput input) {
        List<FileSystemEntry> selection = input.getSelection();
        if (selection.isEmpty() || MJOptionPane.showConfirmDialog(input.getComponent(),
                formatLabel("delete.confirm", "delete.confirm.multiple", selection), "Delete",
                MJOptionPane.YES_NO_OPTION) != MJOptionPane.YES_OPTION) {
            return Status.COMPLETED;
        }
        List<FileLocation> locations = new ArrayList<FileLocation>();
        for (FileSystemEntry entry : selection) {
            locations.add(entry.getLocation());
        }
        try {
            FileSystemTransaction transaction = selection.get(0).getSystem().createTransaction();
            try {
                transaction.delete(input.getComponent(), locations, true, null, new StatusReceiver(Status.COMPLETED));
            } finally {
                transaction.close();
            }
        } catch (IOException x) {
            MJOptionPane.showMessageDialog(input.getComponent(), x.getMessage());
        }
        return Status.COMPLETED;
    }
}
