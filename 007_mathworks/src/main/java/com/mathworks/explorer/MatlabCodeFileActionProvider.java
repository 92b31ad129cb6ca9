package com.mathworks.explorer;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;

/** The actions of host code files: View Help shows the help of the script, function or class. */
public class MatlabCodeFileActionProvider implements ActionProvider {

    public boolean isApplicable(FileSystemEntry entry) {
        return !entry.isFolder() && entry.getLocation().checkExtension("m", "mlx");
    }

    public void configureActions(ActionRegistry registry) {
        registry.getAction(CoreActionID.VIEW_HELP).setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, input -> {
            new Matlab().evalConsoleOutput("doc('" + input.getSelection().get(0).getLocation().getNameBeforeDot().replace("'", "''") + "')");
            return Status.COMPLETED;
        });
    }
}
