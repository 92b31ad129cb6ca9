package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.merge;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathManager;
import com.mathworks.toolbox.slproject.project.metadata.StandardMetadataPathManager;
import com.mathworks.toolbox.slproject.project.metadata.distributed.DistributedMetadataPathHandler;
import com.mathworks.toolbox.slprojectcomparison.slproject.exceptions.ProjectComparisonException;

import java.io.File;
import java.io.IOException;

/**
 * Utilities to support merging files in and out of projects.
 */
public class ProjectMergeUtilities {

    private final File fMetadataFile;
    private final ProjectManager fProjectManager;
    private final MetadataPathManager fPathManager;
    private final DistributedMetadataPathHandler fDistributedMetadataPathHandler;
    /**
     * The root and the definition directory are read from the project manager only once, here, so
     * both path helpers keep the values from construction time.
     */
    public ProjectMergeUtilities(File metadataFile, ProjectManager projectManager){
        this.fMetadataFile = metadataFile;
        this.fProjectManager = projectManager;
        fPathManager = new StandardMetadataPathManager(fProjectManager.getProjectRoot());
        fDistributedMetadataPathHandler = new DistributedMetadataPathHandler(fProjectManager.getProjectDefinitionDir());
    }

    /**
     * Get project file that the fMetadataFile projectized under this handler's projectRoot
     *
     * @return the file in the project
     * @throws ProjectException
     */
    public File getFileInProject() throws ProjectException {
        // Maps the metadata file to a path relative to the definition directory, then resolves
        // that path under the project root.
        MetadataPath metadataPath = fDistributedMetadataPathHandler.getPath(fMetadataFile);
        return fPathManager.getFile(metadataPath);
    }

    /**
     * Check whether metadataFile is a child of projectManager's project definition directory
     */
    public void ensureThatMergeCanBeDoneInProject() throws ProjectException {
        File projectDefinitionDir = fProjectManager.getProjectDefinitionDir();
        // The check compares canonical paths, so the file must lie inside the project's definition
        // directory after links and ".." are resolved.
        if( !isFileChildOfDir(fMetadataFile, projectDefinitionDir) ){
            throw new ProjectComparisonException( "error.merge.metadataFileNotInCurrentProject" );
        }
    }

    private static boolean isFileChildOfDir(File file, File dir) {
        String filePath = getCanonicalPath(file);
        String dirPath = getCanonicalPath(dir);
        // require a separator after the directory so that sibling directories sharing a prefix don't match
        String dirPrefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        // For example, dir "/p/defs" matches "/p/defs" and "/p/defs/a.xml" but not
        // "/p/defs2/a.xml". The directory itself counts as inside.
        return filePath.equals(dirPath) || filePath.startsWith(dirPrefix);
    }

    /**
     * Canonical form resolves ".." and links, so both sides compare in the same form. The absolute
     * fallback keeps such segments as written.
     */
    private static String getCanonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            // if the file couldn't be converted to canonical path, use the absolute path
            return file.getAbsolutePath();
        }
    }}
