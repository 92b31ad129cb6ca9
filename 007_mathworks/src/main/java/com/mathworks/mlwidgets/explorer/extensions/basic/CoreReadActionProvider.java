package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlservices.MLEditorServices;

/** Open and Open as Text: the selected files go to the editor. */
public class CoreReadActionProvider extends CoreActionProvider {

    @Override
    public void configureActions(ActionRegistry registry) {
        registry.getAction(CoreActionID.OPEN).setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, this::openInEditor);
        registry.getAction(CoreActionID.OPEN_AS_TEXT).setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION,
                this::openInEditor);
    }

    private Status openInEditor(ActionInput input) {
        for (FileSystemEntry entry : input.getSelection()) {
            if (!entry.isFolder()) {
                MLEditorServices.openDocument(entry.getLocation().toFile());
            }
        }
        return Status.COMPLETED;
    }
}
