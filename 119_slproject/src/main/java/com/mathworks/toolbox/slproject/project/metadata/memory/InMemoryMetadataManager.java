/*
 * Keeps project metadata in memory as a tree of InMemoryTreeNode objects under a blank root node,
 * with no backing files. Each MetadataPath is resolved by walking its elements one child at a time
 * from the root. Lookups return null or throw when a step is missing, while ensurePathIsDefined
 * creates the missing steps as empty nodes. set creates all target paths first and then stores
 * data on each node; move detaches a node, gives it the new leaf element and attaches it under the
 * new parent. The read and write locks come from one ReentrantReadWriteLock and are handed out to
 * callers; the methods here never take them.
 */
package com.mathworks.toolbox.slproject.project.metadata.memory;

import com.mathworks.toolbox.cmlinkutils.file.FileMover;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.FileChangeRequestListener;
import com.mathworks.toolbox.slproject.project.metadata.ImmutableMetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.ImmutablePathElement;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.PathElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class InMemoryMetadataManager implements MetadataManager {
    /**
     * Every path is resolved relative to this node, so an empty path resolves to the root itself.
     */
    private final InMemoryTreeNode fRoot;
    private final Lock fReadLock;
    private final Lock fWriteLock;

    public InMemoryMetadataManager() {
        fRoot = newBlankRootNode();
        // Both locks come from one ReentrantReadWriteLock, so many readers may share access while
        // a writer holding the write lock excludes them all.
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        fReadLock = lock.readLock();
        fWriteLock = lock.writeLock();
    }

    @Override
    public Lock getReadLock() {
        return fReadLock;
    }

    @Override
    public Lock getWriteLock() {
        return fWriteLock;
    }

    @Override
    public MetadataNode get(final MetadataPath path) throws ProjectException {

        // Throws if the path is missing; returns null for a node that ensurePathIsDefined created
        // but that was never given data.
        return getTreeNodeFor(path).getData();
    }

    /**
     * Same walk as fetchAtLocation, but a missing path becomes a CoreProjectException carrying the
     * path text.
     */
    private InMemoryTreeNode getTreeNodeFor(final MetadataPath path) throws ProjectException {
        final InMemoryTreeNode node = fetchAtLocation(path);
        if (node == null) {
            throw new CoreProjectException("exception.metadata.monolithic.path.missing",
                    path.toString());
        }
        return node;
    }

    /**
     * Stops at the first missing element and returns null. For example, with only "a" present,
     * path a/b finds "a", gets null for "b" and returns null.
     */
    private InMemoryTreeNode fetchAtLocation(MetadataPath path) {
        InMemoryTreeNode currentNode = fRoot;
        for (PathElement pathElement : path.getPath()) {
            currentNode = currentNode.getChild(pathElement);
            if (currentNode == null) {
                break;
            }
        }
        return currentNode;
    }

    @Override
    public void set(Map<MetadataPath, MetadataNode> data) throws ProjectException {
        // Creating every path first means the per-entry set below cannot fail on a missing node.
        ensurePathsAreDefined(data.keySet());
        for (Map.Entry<MetadataPath, MetadataNode> oneEntry : data.entrySet()) {
            set(oneEntry.getKey(), oneEntry.getValue());
        }
    }

    private void set(MetadataPath path, MetadataNode node) throws ProjectException {
        getTreeNodeFor(path).setData(node);
    }

    @Override
    public void move(MetadataPath oldPath, MetadataPath newPath, FileMover fileMover) throws ProjectException {
        // Both lookups throw before anything changes if the old node or its parent is missing.
        final InMemoryTreeNode oldNode = getTreeNodeFor(oldPath);
        final InMemoryTreeNode oldParentNode = getTreeNodeFor(oldPath.getParent());

        final MetadataPath newParentPath = newPath.getParent();
        // Creates the new parent chain if absent, so a node can be moved under a folder that did
        // not exist yet.
        ensurePathIsDefined(newParentPath);
        final InMemoryTreeNode newParentNode = getTreeNodeFor(newParentPath);

        // Children are keyed by path element, so the node must be removed under its old element
        // before it is renamed. Reversing the order would make removeChild miss, leaving the node
        // under its old parent. addChild then replaces any child that already has the new element.
        oldParentNode.removeChild(oldNode.getPathElement());
        oldNode.set(newPath.getLeaf());
        newParentNode.addChild(oldNode);
    }

    @Override
    public boolean isDataDefinedAtPath(MetadataPath path) throws ProjectException {
        InMemoryTreeNode inMemoryTreeNode = fetchAtLocation(path);
        // A node that exists only to fill out a path has null data, so it counts as a defined path
        // but not as defined data.
        return inMemoryTreeNode != null && inMemoryTreeNode.getData() != null;
    }

    @Override
    public Collection<MetadataPath> getChildLocations(final MetadataPath path) throws ProjectException {
        // Throws if the parent path is missing; each child's path is the parent's elements
        // followed by the child's own element.
        final Collection<InMemoryTreeNode> children = getTreeNodeFor(path).getChildren();
        return ListTransformer.transform(new SafeTransformer<InMemoryTreeNode, MetadataPath>() {
            @Override
            public MetadataPath transform(InMemoryTreeNode inMemoryTreeNode) {
                final Collection<PathElement> elements = path.getPath();
                elements.add(inMemoryTreeNode.getPathElement());
                return new ImmutableMetadataPath(elements);
            }
        }, children);
    }

    @Override
    public void register(FileChangeRequestListener fileChangeRequestListener) {

    }

    @Override
    public void unRegister(FileChangeRequestListener fileChangeRequestListener) {

    }

    @Override
    public void remove(Collection<MetadataPath> oldPaths) throws ProjectException {
        for (MetadataPath oldPath : oldPaths) {
            remove(oldPath);
        }
    }

    /**
     * A missing parent means nothing to remove, so the call returns quietly; removing a node also
     * drops its whole subtree.
     */
    private void remove(MetadataPath oldPath) throws ProjectException {
        InMemoryTreeNode parent = fetchAtLocation(oldPath.getParent());
        if (parent == null) {
            return;
        }

        parent.removeChild(oldPath.getLeaf());
    }

    @Override
    public void ensurePathsAreDefined(Collection<MetadataPath> paths) throws ProjectException {
        for (MetadataPath path : paths) {
            ensurePathIsDefined(path);
        }
    }

    /**
     * Existing nodes keep their data; only missing elements are added, with null data. For
     * example, with "a" present, a/b/c adds "b" under "a" and "c" under "b".
     */
    private void ensurePathIsDefined(MetadataPath path) {
        InMemoryTreeNode currentNode = fRoot;
        for (PathElement pathElement : path.getPath()) {
            InMemoryTreeNode child = currentNode.getChild(pathElement);
            if (child == null) {
                child = new InMemoryTreeNode(null, pathElement);
                currentNode.addChild(child);
            }
            currentNode = child;
        }
    }

    @Override
    public boolean isPathDefined(MetadataPath path) throws ProjectException {
        return fetchAtLocation(path) != null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public Collection<File> getDirectoriesToIgnore() {
        return noFiles();
    }

    @Override
    public Collection<File> getAllMetadataFiles() {
        return noFiles();
    }

    @Override
    public Collection<File> getAssociatedMetadata(final MetadataPath path) throws ProjectException {
        return noFiles();
    }

    @Override
    public String getName() {
        return this.getClass().getName();
    }

    @Override
    public void addIgnorableFileNames(Collection<String> extras) {
        // do nothing.
    }

    /**
     * A new list on each call, so a caller may change it without affecting later results.
     */
    private static Collection<File> noFiles() {
        return new ArrayList<File>();
    }

    private static InMemoryTreeNode newBlankRootNode() {
        return new InMemoryTreeNode(null, new ImmutablePathElement("", ""));
    }
}
