package com.mathworks.toolbox.slproject.project.GUI.entrypoint.view;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.MutableEntryPoint;

import java.io.File;

/**
 * Concrete implementation of a mutable entry point, to be used as a data model.
 */
public class EntryPointDataModel extends EventBroadcastingMutableEntryPoint
{
    private final EntryPointManager fEntryPointManager;

    /**
     * Constructs a new data model for the entry point.
     *
     * @param entryPoint the entry point to use as a data model
     * @param entryPointManager the entry point manager used to look up existing entry points
     */
    public EntryPointDataModel(MutableEntryPoint entryPoint, EntryPointManager entryPointManager)
    {
        super(entryPoint);
        fEntryPointManager = entryPointManager;
        // Only a nameless entry point gets a name derived from its file. An existing name is kept
        // as is.
        if (entryPoint.getName() == null)
            matchNameToFile(entryPoint.getFile());
    }

    /**
     * Changes the file that this entry point represents. An attempt is made to "plug
     * in" all known properties of the entry point that the file represents.
     *
     * @param newFile the new file this entry point will represent
     * @throws ProjectException on failure to change the represented file
     */
    public void changeFile(File newFile) throws ProjectException
    {
        // If the manager already knows an entry point for this file, its properties are copied in
        // and it is made visible.
        EntryPoint entryPointDefinition = fEntryPointManager.getEntryPoint(newFile);
        if (entryPointDefinition != null)
        {
            substitute(new EntryPointDefinition(entryPointDefinition));
            setIsVisible(true);
        }
        // This runs last, so the file always ends up as newFile whatever substitute copied.
        setFile(newFile);
    }

    @Override
    public MutableEntryPoint setFile(File path)
    {
        // Computed before super.setFile changes getFile(). The name is re-derived only for a
        // non-null file that differs from the current one. Re-selecting the same file keeps a name
        // the user edited.
        final boolean newFile = path != null && !path.equals(getFile());
        super.setFile(path);

        if (newFile)
            matchNameToFile(path);
        return this;
    }

    private void matchNameToFile(File path)
    {
        if (path == null)
            return;

        // The name is the file name without its extension.
        super.setName(FileUtil.getNameWithExtensionStripped(path));
    }
}
