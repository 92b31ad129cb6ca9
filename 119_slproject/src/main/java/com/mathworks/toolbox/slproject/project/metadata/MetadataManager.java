package com.mathworks.toolbox.slproject.project.metadata;

import com.mathworks.toolbox.cmlinkutils.file.FileMover;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.locks.Lock;

public interface MetadataManager {

    /**
     * MetadataManagerDecorator holds no locks of its own and returns the delegate's.
     */
    Lock getReadLock();
    Lock getWriteLock();

    MetadataNode get(MetadataPath nodePath) throws ProjectException;

    /**
     * Writes several nodes in one call, keyed by their paths.
     */
    void set(Map<MetadataPath, MetadataNode> pathsToData) throws ProjectException;

    void move(MetadataPath source, MetadataPath destination, final FileMover fileMover) throws ProjectException;

    boolean isDataDefinedAtPath(MetadataPath nodePath) throws ProjectException;

    Collection<MetadataPath> getChildLocations(MetadataPath nodePath) throws ProjectException;

    /**
     * Registered listeners receive the pre- and post-write hooks around file changes.
     */
    void register(FileChangeRequestListener listener);

    void unRegister(FileChangeRequestListener listener);

    void remove(Collection<MetadataPath> removed) throws ProjectException;

    /**
     * Unlike isPathDefined, this creates the paths rather than testing them.
     */
    public void ensurePathsAreDefined(Collection<MetadataPath> pathsToDefine) throws ProjectException;

    /**
     * Returns true if the specified path already exists in the backing store
     * and false otherwise.
     */
    boolean isPathDefined(MetadataPath path) throws ProjectException;

    /**
     * Invalidates all information about the current contents of the file system.
     */
    void refresh();

    Collection<File> getDirectoriesToIgnore();

    Collection<File> getAllMetadataFiles();

    /**
     * Get metadata files associated with <code>path</code>.
     *
     * @return A collection of files, the modification of which will result in
     *     <code>path</code> being considered outdated.
     * @throws ProjectException
     */
    Collection<File> getAssociatedMetadata(MetadataPath path) throws ProjectException;

    String getName();

    void addIgnorableFileNames(Collection<String> ignorableFileNames);
}
