/*
 * Gives a file entry the name of its entry point, or the file's own name when the file is not an
 * entry point.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;

import java.io.File;

public class EntryPointNameConverter extends EntryPointPropertyConverter {

    public EntryPointNameConverter(ProjectManager projectManager) {
        super(projectManager);
    }

    @Override
    protected String getProperty(EntryPoint entryPoint, File file) throws ProjectException {
        // The file-name fallback gives EntryPointFileComparator a name to order plain files by.
        if(entryPoint == null)
            return file.getName();

        return entryPoint.getName();
    }
}
