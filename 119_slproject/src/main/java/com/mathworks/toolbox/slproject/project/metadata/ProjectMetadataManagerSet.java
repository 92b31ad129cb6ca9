/*
 * Bundles the metadata services for one project root, built together so they share state. The
 * constructor wraps the given MetadataManager in a SafeMetadataManager and builds a
 * StandardMetadataPathManager for the root. It then builds a PathLocalizedFileMetadataManager on
 * both, so every getter hands out objects backed by the same wrapped manager. Project membership,
 * project metadata reads, refresh and archiving all go through that wrapped manager.
 */
package com.mathworks.toolbox.slproject.project.metadata;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.archiving.MetadataArchiver;
import com.mathworks.toolbox.slproject.project.metadata.util.FileMetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.util.PathLocalizedFileMetadataManager;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ProjectMetadataManagerSet {
    public static final String METADATA_TYPE = "Info";

    private final FileStatusCache fFileStatusCache;
    private final File fProjectRoot;
    private final MetadataManager fMetadataManager;
    private final MetadataPathManager fPathManager;
    private final MetadataManagerFactory fMetadataFactory;
    private final FileMetadataManager fFileMetadataManager;

    public ProjectMetadataManagerSet(File projectRoot, FileStatusCache fileStatusCache, MetadataManagerFactory metadataFactory) throws ProjectException {
        // Asks the factory for the raw manager first; a ProjectException from build stops
        // construction.
        this(projectRoot, fileStatusCache, metadataFactory, metadataFactory.build(projectRoot, fileStatusCache));
    }

    public ProjectMetadataManagerSet(File projectRoot, FileStatusCache fileStatusCache, MetadataManagerFactory metadataFactory, MetadataManager metadataManager) {
        fFileStatusCache = fileStatusCache;
        fProjectRoot = projectRoot;
        fPathManager = new StandardMetadataPathManager(fProjectRoot);
        fMetadataFactory = metadataFactory;
        // The wrapped manager must be assigned before the file metadata manager below, which is
        // built from it.
        fMetadataManager = new SafeMetadataManager(metadataManager);
        fFileMetadataManager = new PathLocalizedFileMetadataManager(fMetadataManager, fPathManager);
    }

    public FileStatusCache getFileStatusCache() {
        return fFileStatusCache;
    }

    public MetadataManager getMetadataManager() {
        return fMetadataManager;
    }

    public MetadataPathManager getMetadataPathManager() {
        return fPathManager;
    }

    public FileMetadataManager getFileMetadataManager() {
        return fFileMetadataManager;
    }

    /**
     * Returns a new mutable map holding exactly one entry from path to data.
     */
    public static Map<MetadataPath, MetadataNode> createSingleChangeMap(MetadataPath path, MetadataNode data) {
        Map<MetadataPath, MetadataNode> changeMap = new HashMap<MetadataPath, MetadataNode>();
        changeMap.put(path, data);
        return changeMap;
    }

    public boolean isFileInProject(File fileInProject) throws ProjectException {
        // The root counts as in the project without a metadata lookup.
        if (fileInProject.equals(fProjectRoot)) {
            return true;
        }
        MetadataPath path = fPathManager.getPathForFile(fileInProject);
        // A file is in the project only if its path exists in the metadata and also has data
        // stored at it.
        return fMetadataManager.isPathDefined(path) && fMetadataManager.isDataDefinedAtPath(path);
    }

    public void refresh() throws ProjectException {
        fMetadataManager.refresh();
    }

    public MetadataNode getProjectMetadata() throws ProjectException {
        MetadataPath path = fPathManager.getProjectRootNodePath();
        return fMetadataManager.get(path);
    }

    public MetadataArchiver createMetadataArchiver() {
        // Each call makes a new archiver, and every archiver shares this set's wrapped manager and
        // status cache.
        return new MetadataArchiver(fMetadataManager, fMetadataFactory, fFileStatusCache);
    }

    public File getFileFromPathRelativeToProjectRoot(String fileRelativePath) throws ProjectException {
        // The path is first adapted by FileUtil for the current platform; Path.resolve returns it
        // unchanged if it is absolute, so such a path ignores the root.
        Path relativePart = Paths.get(FileUtil.makeCrossPlatformRelativePathPlatformSpecific(fileRelativePath));
        Path rootPath = Paths.get(fProjectRoot.getPath());
        return new File(rootPath.resolve(relativePart).toString());
    }
}
