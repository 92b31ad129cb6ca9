/*
 * Base converter for table columns that each show one entry point property per file. convert looks
 * up the row file's entry point in the project's entry point manager. It passes that entry point,
 * with the file, to getProperty, and the subclass decides what the cell shows. Both subclasses
 * here treat a null entry point as a file that is not an entry point.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Converter;

import java.io.File;

public abstract class EntryPointPropertyConverter implements Converter<FileSystemEntry,String> {

    private final ProjectManager fProjectManager;

    public EntryPointPropertyConverter(ProjectManager projectManager) {
        fProjectManager = projectManager;
    }

    @Override
    public String convert(FileSystemEntry entry) {
        try {
            File entryPointFile = entry.getLocation().toFile();
            EntryPoint entryPoint = fProjectManager.getEntryPointManager().getEntryPoint(entryPointFile);
            return getProperty(entryPoint, entryPointFile);

        } catch (ProjectException e) {
            return getErrorString();
        }
    }

    private static String getErrorString() {
        return SlProjectResources.getString("status.error");
    }

    protected abstract String getProperty(EntryPoint entryPoint, File entryPointFile) throws ProjectException;
}
