package com.mathworks.toolbox.slproject.project.archiving.utils;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.archiving.ProjectArchiverFactory;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiProjectArchiverFactoryProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Static helpers that pick an archiver factory from those supplied by the OSGi provider, either by
 * the archive's file extension or by priority.
 */
public class ProjectArchiverFactoryUtils {
    /**
     * Gets the factory for a given file, and makes sure that the file's parent directory exists
     *
     * @param zipFile the zip archive file
     * @return factory for the file
     * @throws CoreProjectException if the extension is unsupported or the directory cannot be created
     */
    public static ProjectArchiverFactory getFactoryAndValidate(File zipFile) throws ProjectException {
        // The factory is looked up before any directory is created, so an unsupported extension
        // throws without leaving new folders behind.
        final ProjectArchiverFactory factory = getFactoryFor(zipFile);
        if (factory == null) {
            throw new CoreProjectException("exception.file.dir.unsupportedExtension");
        }
        ensureParentExists(zipFile);
        return factory;
    }

    /**
     * Makes sure that a directory exists for the given file
     *
     * @param archiveFile project to be archived
     * @throws CoreProjectException if the directory cannot be created
     */
    public static void ensureParentExists(File archiveFile) throws CoreProjectException {
        // Resolving to an absolute path first means a bare name such as "proj.zip" still has a
        // parent, the working directory, rather than null.
        final File directory = archiveFile.getAbsoluteFile().getParentFile();
        // An existing directory is skipped because mkdirs returns false when the directory is
        // already there, which would otherwise be reported as a failure.
        if (directory != null && !directory.exists()) {
            if(!directory.mkdirs()) {
                throw new CoreProjectException("exception.file.dir.cantCreate", directory);
            }
        }
    }

    /**
     * Gets the factory associated with a given archive file's extension
     *
     * @param zipFile the archive file
     * @return the factory for the archive file
     */
    public static ProjectArchiverFactory getFactoryFor(File zipFile) {
        // A null file gives null, which getFactoryAndValidate turns into an exception.
        // FilenameUtils returns the text after the last dot without the dot, so "a.b.zip" gives
        // "zip" and a name with no dot gives "".
        return zipFile==null ? null : getFactoryByExtension(FilenameUtils.getExtension(zipFile.getName()));
    }

    private static ProjectArchiverFactory getFactoryByExtension(String extension) {
        if (extension == null) {
            return null;
        }

        // Matching is exact and case-sensitive, so "ZIP" does not match "zip". When several
        // factories report the same extension, the first in the provider's order wins.
        for (ProjectArchiverFactory factory : getFactories()) {
            if (extension.equals(factory.getExtension())) {
                return factory;
            }
        }

        return null;
    }

    /**
     * Gets the first factory in priority order
     *
     * @return factory
     */
    public static ProjectArchiverFactory getDefaultFactory() {
        // The lowest priority value is the default. With no registered factories the list is empty
        // and get(0) throws IndexOutOfBoundsException.
        return getFactoriesSortedByPriority().get(0);
    }

    /**
     * Gets a list of all available factories, sorted by ascending priority value
     *
     * @return sorted factories
     */
    public static List<ProjectArchiverFactory> getFactoriesSortedByPriority() {
        // Sorts a copy so the provider's collection is never reordered.
        final List<ProjectArchiverFactory> factories = new ArrayList<>(getFactories());
        if (factories.isEmpty()) {
            return factories;
        }

        // Collections.sort is stable, so factories with equal priority keep the provider's order.
        Collections.sort(factories, new Comparator<ProjectArchiverFactory>() {
            @Override
            public int compare(ProjectArchiverFactory o1, ProjectArchiverFactory o2) {
                return o1.getPriority() - o2.getPriority();
            }
        });

        return factories;
    }

    /**
     * Gets all the available factories
     *
     * @return factories
     */
    public static Collection<ProjectArchiverFactory> getFactories() {
        return OsgiProjectArchiverFactoryProvider.getInstance().getFactories();
    }
}
