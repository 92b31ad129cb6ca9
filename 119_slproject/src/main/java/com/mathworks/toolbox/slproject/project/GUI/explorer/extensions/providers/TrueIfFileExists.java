package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.List;

/**
 * Predicate on action input to determine whether any of the selected files
 * exists on disk.
 */
public class TrueIfFileExists implements Predicate<ActionInput>
{
    public boolean accept(ActionInput actionInput)
    {
        List<FileSystemEntry> selection = actionInput.getSelection();
        // Returns true as soon as one selected entry exists on disk. An empty selection gives
        // false.
        for (FileSystemEntry entry : selection) {
            File file = entry.getLocation().toFile();
            if (file.exists()) {
                return true;
            }
        }

        return false;
    }
}
