/*
 * Maps project files to metadata paths and stores, reads and removes their metadata nodes through
 * a MetadataManager. Each public method turns File objects into MetadataPath values with the path
 * manager, qualified by a product string, and calls the metadata manager while holding that
 * manager's read or write lock. A directory gets an extra DIR-typed node at its signifier path,
 * written alongside its own node and removed with it when present. Reading all metadata walks the
 * tree below the files root and collects data at leaves whose type is File or Files.
 */
package com.mathworks.toolbox.slproject.project.metadata.util;

import com.mathworks.toolbox.shared.computils.collections.TreeTraversal;
import com.mathworks.toolbox.slproject.Exceptions.FileNotInProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeSpecification;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;

public class PathLocalizedFileMetadataManager implements FileMetadataManager
{
    /** String type for encoding metadata nodes that represent directories. */
    private static final String DIR_TYPE = "DIR";

    private final MetadataManager fMetadataManager;
    private final MetadataPathManager fPathManager;
    /**
     * Product string passed to every path-manager lookup; the two-argument constructor uses
     * "Root".
     */
    private final String fProduct;

    public PathLocalizedFileMetadataManager(final MetadataManager metadataManager,
                                            final MetadataPathManager pathManager,
                                            final String presentationProduct)
    {
        fMetadataManager = metadataManager;
        fPathManager = pathManager;
        fProduct = presentationProduct;
    }

    public PathLocalizedFileMetadataManager(final MetadataManager metadataManager,
                                            final MetadataPathManager pathManager)
    {
        this(metadataManager, pathManager, "Root");
    }

    public void setFileMetadata(final Map<File, MetadataNode> fileMetadata) throws ProjectException
    {
        // Paths are computed before the write lock is taken, so the lock covers only the single
        // bulk set call. The map can hold one extra entry for each directory.
        final Map<MetadataPath, MetadataNode> adjustedMetadata = new HashMap<MetadataPath, MetadataNode>();
        for (final Map.Entry<File, MetadataNode> entry : fileMetadata.entrySet())
        {
            addFileMetadata(entry.getKey(), entry.getValue(), adjustedMetadata);
        }

        final Lock writeLock = getWriteLock();
        writeLock.lock();
        try
        {
            fMetadataManager.set(adjustedMetadata);
        }
        finally
        {
            writeLock.unlock();
        }
    }

    private Lock getReadLock()
    {
        return fMetadataManager.getReadLock();
    }

    private Lock getWriteLock()
    {
        return fMetadataManager.getWriteLock();
    }

    public Collection<File> getAssociatedMetadataFiles(final File file) throws ProjectException
    {
        final Lock readLock = getReadLock();
        readLock.lock();

        try
        {
            // The path is resolved inside the read lock, and the associated metadata files for
            // that path come straight from the metadata manager.
            final MetadataPath path = fPathManager.getPathForFile(file, fProduct);
            return fMetadataManager.getAssociatedMetadata(path);
        }
        finally
        {
            readLock.unlock();
        }
    }

    public Map<File, MetadataNode> getFileMetadata() throws ProjectException
    {
        final Lock readLock = getReadLock();
        readLock.lock();
        try
        {
            final MetadataPath root = fPathManager.getFilesRoot(fProduct);
            // An undefined root means no file metadata exists, so an empty map is returned instead
            // of traversing.
            if (!fMetadataManager.isPathDefined(root))
            {
                return new HashMap<File, MetadataNode>();
            }

            // A new HashMap is built on every call and filled by the visitor during the traversal.
            final Map<File, MetadataNode> result = new HashMap<File, MetadataNode>();
            // Children of each visited path are supplied by the metadata manager, starting from
            // the files root.
            TreeTraversal.traverse(root, new TreeTraversal.ChildLocator<MetadataPath, ProjectException>()
            {
                public Collection<MetadataPath> getChildren(final MetadataPath input) throws ProjectException
                {
                    return fMetadataManager.getChildLocations(input);
                }
            }, new TreeTraversal.Visitor<MetadataPath, ProjectException>()
            {
                public void visit(final MetadataPath input) throws ProjectException
                {
                    // Paths that exist only as tree structure and carry no data are skipped.
                    if (fMetadataManager.isDataDefinedAtPath(input))
                    {
                        final String pathType = input.getLeaf().getType();
                        // Only leaves typed File or Files are turned back into files; data at
                        // leaves of any other type is ignored.
                        if (pathType.equals("Files") || pathType.equals("File"))
                        {
                            result.put(
                                    fPathManager.getFile(input, fProduct),
                                    fMetadataManager.get(input));
                        }
                    }
                }
            });

            return result;
        }
        finally
        {
            readLock.unlock();
        }
    }

    public MetadataNode getFileMetadata(final File file) throws ProjectException
    {
        final Lock readLock = getReadLock();
        readLock.lock();
        try
        {
            final MetadataPath path = fPathManager.getPathForFile(file, fProduct);
            // A file whose path has no metadata is reported with FileNotInProjectException rather
            // than a null result.
            if (!fMetadataManager.isPathDefined(path))
            {
                throw new FileNotInProjectException(file);
            }

            return fMetadataManager.get(path);
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * Puts the file's node at its path, and when the file is a directory also puts a DIR-typed
     * node at the directory signifier path. If two files map to the same path, the later put wins.
     */
    private void addFileMetadata(final File file,
                                 final MetadataNode metadata,
                                 final Map<MetadataPath, MetadataNode> accumulator) throws ProjectException
    {
        final MetadataPath path = fPathManager.getPathForFile(file, fProduct);

        // isDirectory queries the file system, so a folder that does not exist on disk is treated
        // like a plain file and gets no DIR node.
        if (file.isDirectory())
        {
            final MetadataPath dirPath = fPathManager.getDirectorySignifierPath(path);
            final MetadataNode dirMetadata = new MetadataNodeSpecification(DIR_TYPE);
            accumulator.put(dirPath, dirMetadata);
        }

        accumulator.put(path, metadata);
    }

    public void removeFileMetadata(final Collection<File> files) throws ProjectException
    {
        final Lock writeLock = getWriteLock();
        writeLock.lock();
        try
        {
            // The file's own path is always queued, while its signifier path is queued only when
            // that path is defined.
            final Collection<MetadataPath> paths = new ArrayList<MetadataPath>();
            for (final File file : files)
            {
                final MetadataPath path = fPathManager.getPathForFile(file, fProduct);
                paths.add(path);
                if (file.isDirectory())
                {
                    final MetadataPath dirPath = fPathManager.getDirectorySignifierPath(path);
                    if (fMetadataManager.isPathDefined(dirPath))
                    {
                        paths.add(dirPath);
                    }
                }
            }
            // All paths go to the manager in one call while the write lock is held.
            fMetadataManager.remove(paths);
        }
        finally
        {
            writeLock.unlock();
        }
    }

}
