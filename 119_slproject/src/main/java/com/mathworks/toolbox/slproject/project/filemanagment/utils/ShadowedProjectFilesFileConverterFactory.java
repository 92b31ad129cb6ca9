/*
 * Supplies the FileManager with converters that match an incoming loaded file against a file being
 * added, comparing names and using a SimulinkPredicate built from the project's file status cache.
 * create wraps the loaded file and optional project reference in an inner converter that reads the
 * factory's shared predicate; compareToProjectFiles always returns true.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.utils;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.util.SimulinkPredicate;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.filemanagment.FileManager;
import com.mathworks.toolbox.slproject.project.filemanagment.LoadedFile;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class ShadowedProjectFilesFileConverterFactory implements FileManager.FileConverterFactory
{
    private final ProjectManager fProjectManager;
    private final SimulinkPredicate fSimulinkPredicate;

    public ShadowedProjectFilesFileConverterFactory(ProjectManager aManager)
    {
        fProjectManager = aManager;
        fSimulinkPredicate = new SimulinkPredicate(fProjectManager.getFileStatusCache());
    }

    @Override
    public boolean compareToProjectFiles()
    {
        return true;
    }

    @Override
    public FileManager.FileConverter create(LoadedFile aIncomingFile, ProjectReference aProjectReference)
    {
        return new ShadowedProjectFilesFileConverter(aIncomingFile, aProjectReference);
    }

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
        public boolean accept(File aFileToAdd) throws ProjectException
        {
            String filePath = fLoadedFile.getFilePath();
            // A loaded file with a non-empty path must itself satisfy the predicate, otherwise it
            // never matches; an empty path skips this check.
            if (!filePath.isEmpty() && (!fSimulinkPredicate.evaluate(new File(filePath))))
            {
                return false;
            }
            // Matching only happens without a project reference; with one, accept always returns
            // false.
            if (fProjectReference == null)
            {
                String fileBaseName = aFileToAdd.getName();
                if (fSimulinkPredicate.evaluate(aFileToAdd))
                {
                    // Only files the predicate accepts lose their last extension before comparing,
                    // so "m.x" compares as "m" while a rejected file keeps its full name; "a.b.c"
                    // would compare as "a.b".
                    fileBaseName = FilenameUtils.removeExtension(fileBaseName);
                }

                if (fLoadedFile.getFileName().equals(fileBaseName))
                {
                    return true;
                }
            }
            return false;
        }

        @Override
        public LoadedFile getFileToAdd()
        {
            return fLoadedFile;
        }

        /**
         * Passes the given reference through unchanged.
         */
        @Override
        public ProjectReference getProjectReference(ProjectReference projectReference)
        {
            return projectReference;
        }
    }
}
