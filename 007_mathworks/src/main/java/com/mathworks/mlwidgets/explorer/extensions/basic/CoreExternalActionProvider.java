package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.util.Log;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/** Open Outside and Show in Folder: the system's own programs open the entries. */
public class CoreExternalActionProvider extends CoreActionProvider {

    @Override
    public void configureActions(ActionRegistry registry) {
        registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION,
                input -> open(input, false));
        registry.getAction(CoreActionID.SHOW_FOLDER_IN_FILESYSTEM).setCode(SelectionMode.EXPLICIT_SINGLE_SELECTION,
                input -> open(input, true));
    }

    private static Status open(ActionInput input, boolean containingFolder) {
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            return Status.COMPLETED;
        }
        for (FileSystemEntry entry : input.getSelection()) {
            File file = entry.getLocation().toFile();
            try {
                Desktop.getDesktop().open(containingFolder ? file.getParentFile() : file);
            } catch (IOException | IllegalArgumentException x) {
                Log.logException(x);
            }
        }
        return Status.COMPLETED;
    }
}
