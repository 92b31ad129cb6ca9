/*
 * Stores the project's list of external files in project extension metadata under a files category
 * with two subcategories. Each file is saved as a project-relative, cross-platform path under a
 * key File0, File1 and so on, and read back by adding the project root and converting to the
 * platform's separators. Adding and removing read the whole list, change it and write the whole
 * list back, all under the object's lock, so the steps of one change do not interleave with
 * another.
 */
package com.mathworks.toolbox.slproject.extensions.dependency;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.util.DependencyPathUtils;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionCategory;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionMetadata;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class DependencyMetadata
{
    private static final String DEPENDENCY_ANALYSIS = "DependencyAnalysis";
    private static final String EXTERNAL_FILES = "ExternalFiles";

    /**
     * Shared by every instance and returned by getExternalFilesCategory; its subcategories are
     * added once when the class loads.
     */
    private static final ExtensionCategory FILES_CATEGORY = new ExtensionCategory();

    static
    {
        FILES_CATEGORY.addSubCategory(DEPENDENCY_ANALYSIS);
        FILES_CATEGORY.addSubCategory(EXTERNAL_FILES);
    }

    private final ProjectManager fProjectManager;

    public DependencyMetadata(ProjectManager projectManager)
    {
        fProjectManager = projectManager;
    }

    /**
     * Returns a new list on each call, so callers may change it; the list is empty when no
     * metadata is stored.
     */
    public synchronized Collection<File> getExternalFiles() throws ProjectException
    {
        final Map<String, String> externalFileData = getExternalFilesMetadata();
        final Collection<File> files = new LinkedList<File>();
        for (String relativePath : externalFileData.values()) {
            final String systemRelativePath =
                FileUtil.makeCrossPlatformRelativePathPlatformSpecific(relativePath);
            final String filePath =
                DependencyPathUtils.addProjectRoot(fProjectManager.getProjectRoot(),
                                                   systemRelativePath);
            final File file = new File(filePath);
            files.add(file);
        }
        return files;
    }

    public synchronized void setExternalFiles(Collection<File> files) throws ProjectException
    {
        final Map<String, String> externalFileData = new HashMap<String, String>();
        int index = 0;
        for (File file : files) {
            // Keys restart at zero on each call, so after b is removed from a, b, c the remaining
            // two files are written as File0 and File1.
            final String key = String.format("File%d", index);
            final String relativePath =
                FileUtil.makeRelativePathCrossPlatform(DependencyPathUtils.removeProjectRoot(fProjectManager.getProjectRoot(),
                                                                                             file.getPath()));
            externalFileData.put(key, relativePath);
            ++index;
        }

        setExternalFilesMetadata(externalFileData);
    }

    public synchronized void addExternalFiles(Collection<File> files) throws ProjectException
    {
        final Collection<File> existingFiles = getExternalFiles();

        for (File file : files) {
            // Skips files already listed, compared with File.equals, so adding an existing file
            // leaves the list unchanged.
            if (!existingFiles.contains(file)) {
                existingFiles.add(file);
            }
        }

        setExternalFiles(existingFiles);
    }

    public synchronized void removeExternalFiles(Collection<File> files) throws ProjectException
    {
        final Collection<File> existingFiles = getExternalFiles();

        // Every listed entry equal to one of the given files is removed; given files that are not
        // listed are ignored.
        existingFiles.removeAll(files);

        setExternalFiles(existingFiles);
    }

    private Map<String, String> getExternalFilesMetadata() throws ProjectException
    {
        final ExtensionMetadata filesMetadata =
            fProjectManager.getExtensionMetadataMetadata(FILES_CATEGORY);
        if (filesMetadata != null) {
            return filesMetadata.getData();
        } else {
            return new HashMap<String, String>();
        }
    }

    private void setExternalFilesMetadata(Map<String, String> data) throws ProjectException
    {
        final ExtensionMetadata extensionMetadata = new ExtensionMetadata(data, FILES_CATEGORY);
        fProjectManager.setExtensionMetadataMetadata(extensionMetadata);
    }

    public static ExtensionCategory getExternalFilesCategory()
    {
        return FILES_CATEGORY;
    }
}
