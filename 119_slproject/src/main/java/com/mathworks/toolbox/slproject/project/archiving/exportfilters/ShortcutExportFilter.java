/*
 * Removes the entry points for a fixed list of files from a project being exported, calling the
 * project's entry point manager once per file in list order.
 */
package com.mathworks.toolbox.slproject.project.archiving.exportfilters;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.ExportFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Remove entry points for the given files
 */
public class ShortcutExportFilter implements ExportFilter
{
    private final Collection<File> fShortcuts;

    public ShortcutExportFilter(Collection<File> shortcuts)
    {
        // The copy fixes the file list when the filter is constructed.
        fShortcuts = new ArrayList<File>(shortcuts);
    }

    public void modify(ProjectManager projectManager) throws ProjectException
    {
        for (File shortcut : fShortcuts)
        {
            // A ProjectException here stops the loop, so files later in the list keep their entry
            // points.
            projectManager.getEntryPointManager().removeEntryPoint(shortcut);
        }
    }
}
