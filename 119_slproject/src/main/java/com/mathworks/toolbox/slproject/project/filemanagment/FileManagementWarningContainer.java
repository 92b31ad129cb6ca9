/*
 * Immutable record pairing a command string with the model files it affects, used to pass warning
 * details around.
 */
package com.mathworks.toolbox.slproject.project.filemanagment;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class FileManagementWarningContainer
{
    private final String fCommand;
    private final Collection<File> fAffectedModels;

    public FileManagementWarningContainer(String command, Collection<File> affectedModels)
    {
        fCommand = command;
        // The files are copied into a HashSet, so duplicates collapse, order is lost and later
        // changes to the caller's collection are not seen.
        fAffectedModels = new HashSet<>(affectedModels);
    }

    public String getCommand()
    {
        return fCommand;
    }

    public Collection<File> getAffectedModels()
    {
        return Collections.unmodifiableCollection(fAffectedModels);
    }
}
