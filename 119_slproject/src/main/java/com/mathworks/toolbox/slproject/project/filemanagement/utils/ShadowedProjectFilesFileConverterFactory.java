/*
 * Creates file converters that let FileManager pair a loaded file that has no project reference
 * with a project file of the same name; compareToProjectFiles returns true. Every converter made
 * by one factory shares its single SimulinkPredicate, built from the project manager's file status
 * cache. For that reason the converter is an inner class rather than a static one. Accepted
 * converters return the caller's reference rather than one of their own.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.utils;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.util.SimulinkPredicate;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.filemanagement.FileManager;
import com.mathworks.toolbox.slproject.project.filemanagement.LoadedFile;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class ShadowedProjectFilesFileConverterFactory implements FileManager.FileConverterFactory
{
    /**
     * FileConverter class that allows FileManager to try and match shadowed files with new files
     */
    private class ShadowedProjectFilesFileConverter implements FileManager.FileConverter
    {
        private final LoadedFile fLoadedFile;
        private final ProjectReference fProjectReference;

        ShadowedProjectFilesFileConverter(LoadedFile aLoadedFile, ProjectReference aProjectReference)
        {
            fLoadedFile = aLoadedFile;
            fProjectReference = aProjectReference;
        }

        @Override
        public boolean accept(File aFile) throws ProjectException
        {
            // A loaded file with an empty path skips the Simulink check and goes on to the name
            // match, while one whose path the predicate rejects is turned down at once.
            String loadedFilePath = fLoadedFile.getFilePath();

            // Only loaded Simulink files are considered
            if (!loadedFilePath.isEmpty()
                    && !fSimulinkPredicate.evaluate(new File(loadedFilePath))) {
                return false;
            }

            // Is this file a shadowed project file
            if (fProjectReference == null)
            {
                // Only the file *name* should matter here, not the ext, use removeExt to get it
                String fileName = aFile.getName();

                // The extension is stripped only when the predicate accepts aFile, so a Simulink
                // project file is compared by base name, while any other file must match the
                // loaded name with its extension.
                if (fSimulinkPredicate.evaluate(aFile))
                {
                    fileName = FilenameUtils.removeExtension(fileName);
                }

                return fLoadedFile.getFileName().equals(fileName);
            }

            return false;
        }

        @Override
        public LoadedFile getFileToAdd()
        {
            return fLoadedFile;
        }

        @Override
        public ProjectReference getProjectReference(ProjectReference aReference)
        {
            // Returns the caller's reference unchanged, unlike the dirty-file converter, which
            // returns its own.
            return aReference;
        }
    }

    private final SimulinkPredicate fSimulinkPredicate;

    public ShadowedProjectFilesFileConverterFactory(ProjectManager aProjectManager)
    {
        fSimulinkPredicate = new SimulinkPredicate(aProjectManager.getFileStatusCache());
    }

    @Override
    public boolean compareToProjectFiles()
    {
        return true;
    }

    @Override
    public FileManager.FileConverter create(LoadedFile aLoadedFile, ProjectReference aProjectReference)
    {
        return new ShadowedProjectFilesFileConverter(aLoadedFile, aProjectReference);
    }
}
