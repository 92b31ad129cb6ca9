/*
 * Finds where a project keeps its metadata and its core Project.xml file. locateCoreFile tries
 * each supported root folder under the project root and takes the first one whose Project.xml
 * exists. getDirectory and getCoreFile fall back to the root folder chosen in the global
 * MetadataRootPreference when none exists yet. getProjectRoot walks up from any folder to the
 * nearest one that holds a core file.
 */
package com.mathworks.toolbox.slproject.project.metadata;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.project.prefs.global.creation.MetadataRootPreference;

import java.io.File;
import java.util.Collection;

public class ProjectMetadataLocation implements MetadataLocation {
    public static final String META_DATA_FILE_EXTENSION = ".xml";
    private static final String META_DATA_FILE = "Project" + META_DATA_FILE_EXTENSION;
    private final File fProjectRoot;

    public ProjectMetadataLocation(File projectRoot) {
        fProjectRoot = projectRoot;
    }

    @Override
    public File getDirectory() {
        File coreFile = locateCoreFile();
        if (coreFile == null) {
            // No core file yet, so the location the user prefers for new projects is used; the
            // folder may not exist.
            return new File(fProjectRoot, new MetadataRootPreference().getValue().getData());
        } else {
            return coreFile.getParentFile();
        }
    }

    @Override
    public File getCoreFile() {
        // The returned file may not exist when locateCoreFile found nothing.
        return getCoreFileIn(getDirectory());
    }

    /** @return core file or null if none found */
    public File locateCoreFile() {
        for (String rootFolder : MetadataRoots.getSupportedRootFolders()) {
            File pathRoot = new File(fProjectRoot, rootFolder);
            File coreFile = getCoreFileIn(pathRoot);
            if (coreFile.exists()) {
                return coreFile;
            }
        }
        return null;
    }

    @Override
    public boolean hasCoreFile() {
        return locateCoreFile() != null;
    }

    private static File getCoreFileIn(File pathRoot) {
        return new File(pathRoot, META_DATA_FILE);
    }

    public static String getRelativeCoreFilePath() {
        return getRelativePlatformMetdataFilePathFor(MetadataRoots.getDefault());
    }

    public static Collection<String> getRelativeCoreFilePaths() {
        SafeTransformer<String, String> toRelativePath = new SafeTransformer<String, String>() {
            @Override
            public String transform(String rootFolder) {
                return getRelativePlatformMetdataFilePathFor(rootFolder);
            }
        };
        return ListTransformer.transform(MetadataRoots.getSupportedRootFolders(), toRelativePath);
    }

    public static String getRelativePlatformMetdataFilePathFor(String rootDir) {
        return FileUtil.makeCrossPlatformRelativePathPlatformSpecific(rootDir + "/" + META_DATA_FILE);
    }

    public static File getProjectRoot(File directory) {
        // Walks up parents until a folder holds a core file: from /a/b/c with
        // /a/resources/project/Project.xml it checks c, then b, then stops at /a. The filesystem
        // root itself is never checked.
        while (directory != null && notAtRoot(directory) && !new ProjectMetadataLocation(directory).hasCoreFile()) {
            directory = directory.getParentFile();
        }
        // Reaching "/" or "\\" without a match returns null; running out of parents also returns
        // null.
        if (directory == null || notAtRoot(directory)) {
            return directory;
        } else {
            return null;
        }
    }

    private static boolean notAtRoot(File directory) {
        String path = directory.toString();
        return !(path.contentEquals("\\\\") | path.contentEquals("/"));
    }
}
