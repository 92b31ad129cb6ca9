/*
 * Forwards every MetadataManager call unchanged to a wrapped manager, so subclasses can override
 * only the calls they need to change. The constructor also records the innermost manager that is
 * not a decorator. When the wrapped manager is itself a decorator, its core is taken over instead
 * of the decorator itself, so every layer of a chain reports the same core.
 */
package com.mathworks.toolbox.slproject.project.metadata;

import com.mathworks.toolbox.cmlinkutils.file.FileMover;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.locks.Lock;

public class MetadataManagerDecorator implements MetadataManager {
    private final MetadataManager fDelegateMetadataManager;
    private final MetadataManager fCoreMetadataManager;

    public MetadataManagerDecorator(MetadataManager delegateMetadataManager) {
        fDelegateMetadataManager = delegateMetadataManager;
        // The runtime-class check also matches subclasses. Example: for D2 wrapping D1 wrapping M,
        // D1 records M as its core, and D2 copies M from D1 rather than storing D1.
        if(MetadataManagerDecorator.class.isAssignableFrom(delegateMetadataManager.getClass())) {
            fCoreMetadataManager = ((MetadataManagerDecorator)delegateMetadataManager).getCoreMetadataManager();
        }
        else {
            fCoreMetadataManager = delegateMetadataManager;
        }
    }

    /**
     * Calls made on the returned manager skip any overrides added by decorator layers.
     */
    public MetadataManager getCoreMetadataManager() {
        return fCoreMetadataManager;
    }

    public Lock getReadLock() {
        // Locks come from the delegate, so this layer adds no locking of its own.
        return fDelegateMetadataManager.getReadLock();
    }

    public Lock getWriteLock() {
        return fDelegateMetadataManager.getWriteLock();
    }

    public MetadataNode get(MetadataPath nodePath) throws ProjectException {
        // Pure forwarding; any ProjectException from the delegate propagates unchanged.
        return fDelegateMetadataManager.get(nodePath);
    }

    public void set(Map<MetadataPath, MetadataNode> pathsToData) throws ProjectException {
        fDelegateMetadataManager.set(pathsToData);
    }

    public void move(MetadataPath source, MetadataPath destination, FileMover fileMover) throws ProjectException {
        // The source, destination and file mover all go to the delegate unchanged.
        fDelegateMetadataManager.move(source, destination, fileMover);
    }

    public boolean isDataDefinedAtPath(MetadataPath nodePath) throws ProjectException {
        return fDelegateMetadataManager.isDataDefinedAtPath(nodePath);
    }

    public Collection<MetadataPath> getChildLocations(MetadataPath nodePath) throws ProjectException {
        return fDelegateMetadataManager.getChildLocations(nodePath);
    }

    public void register(FileChangeRequestListener listener) {
        // The listener is held by the delegate, not by this layer, so unRegister must also reach
        // the delegate to remove it.
        fDelegateMetadataManager.register(listener);
    }

    public void unRegister(FileChangeRequestListener listener) {
        fDelegateMetadataManager.unRegister(listener);
    }

    public void remove(Collection<MetadataPath> removed) throws ProjectException {
        fDelegateMetadataManager.remove(removed);
    }

    public void ensurePathsAreDefined(Collection<MetadataPath> pathsToDefine) throws ProjectException {
        fDelegateMetadataManager.ensurePathsAreDefined(pathsToDefine);
    }

    public boolean isPathDefined(MetadataPath path) throws ProjectException {
        return fDelegateMetadataManager.isPathDefined(path);
    }

    @Override
    public void refresh() {
        // Refresh is forwarded only to the direct delegate, which is responsible for passing it
        // further down any chain.
        fDelegateMetadataManager.refresh();
    }

    public Collection<File> getDirectoriesToIgnore() {
        return fDelegateMetadataManager.getDirectoriesToIgnore();
    }

    public Collection<File> getAllMetadataFiles() {
        return fDelegateMetadataManager.getAllMetadataFiles();
    }

    @Override
    public Collection<File> getAssociatedMetadata(MetadataPath path) throws ProjectException {
        return fDelegateMetadataManager.getAssociatedMetadata(path);
    }

    public String getName() {
        return fDelegateMetadataManager.getName();
    }

    public void addIgnorableFileNames(Collection<String> ignorableFileNames) {
        fDelegateMetadataManager.addIgnorableFileNames(ignorableFileNames);
    }
}
