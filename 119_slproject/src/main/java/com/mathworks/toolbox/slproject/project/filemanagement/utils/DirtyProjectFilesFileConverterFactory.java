/*
 * Creates file converters that accept a loaded file only when it has a project reference and its
 * blocking status includes Dirty. compareToProjectFiles returns false. Each converter returns its
 * own stored reference, not the one passed to it.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.utils;

import com.mathworks.toolbox.slproject.project.filemanagement.FileManager;
import com.mathworks.toolbox.slproject.project.filemanagement.LoadedFile;
import com.mathworks.toolbox.slproject.project.filemanagement.closablestatus.Dirty;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;

import java.io.File;

public class DirtyProjectFilesFileConverterFactory implements FileManager.FileConverterFactory
{
    private static class DirtyProjectFilesFileConverter implements FileManager.FileConverter
    {
        private final LoadedFile fLoadedFile;
        private final ProjectReference fProjectReference;

        DirtyProjectFilesFileConverter(LoadedFile aLoadedFile, ProjectReference aProjectReference)
        {
            fLoadedFile = aLoadedFile;
            fProjectReference = aProjectReference;
        }

        @Override
        public boolean accept(File aFile)
        {
            // A null reference means the loaded file has no project, so it is rejected whatever
            // its blocking status.
            if (fProjectReference != null)
            {
                // Dirty is a shared instance, so contains matches it by the equality of that
                // instance's class.
                if (fLoadedFile.getBlockingStatus().contains(Dirty.getInstance()))
                {
                    // A current project file has become dirty
                    return true;
                }
            }

            return false;
        }

        @Override
        public LoadedFile getFileToAdd() {return fLoadedFile;}

        @Override
        public ProjectReference getProjectReference(ProjectReference aReference)
        {
            // Ignores aReference and returns the reference captured when the factory created this
            // converter.
            return fProjectReference;
        }
    }

    @Override
    public FileManager.FileConverter create(LoadedFile aLoadedFile, ProjectReference aProjectReference)
    {
        return new DirtyProjectFilesFileConverter(aLoadedFile, aProjectReference);
    }

    @Override
    public boolean compareToProjectFiles()
    {
        return false;
    }
}
