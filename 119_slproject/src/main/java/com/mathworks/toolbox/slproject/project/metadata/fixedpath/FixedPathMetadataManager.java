/*
 * Keeps project metadata as a tree of paths on disk. Each path has a small path file that holds
 * the leaf's type and location, plus an optional data file that holds its node, and
 * FixedPathMetadataPathHandler supplies both locations. Reads go straight to those files. Writes,
 * moves and removals are first packaged as UpdateFilesJob objects that list the files they will
 * write and delete, then handed to the inherited process. Child paths are found by reading the
 * path files in a parent's child reference folder, so a subtree is walked from the files on disk
 * rather than from memory.
 */
package com.mathworks.toolbox.slproject.project.metadata.fixedpath;

import com.mathworks.toolbox.cmlinkutils.file.FileLists;
import com.mathworks.toolbox.cmlinkutils.file.FileMover;
import com.mathworks.toolbox.shared.computils.collections.CollectionUtil;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.metadata.ImmutableMetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeSpecification;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathBuilder;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathSerializer;
import com.mathworks.toolbox.slproject.project.metadata.MetadataXMLUtil;
import com.mathworks.toolbox.slproject.project.metadata.PathElement;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;
import com.mathworks.toolbox.slproject.project.metadata.distributed.core.CoreDistributedMetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.distributed.core.CoreMetadataHandler;
import com.mathworks.toolbox.slproject.project.metadata.distributed.core.util.UpdateFilesJob;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Metadata manager that stores metadata that is prefixed with '.type.' where type is the type of the child
 * file (e.g file/project).
 */
public class FixedPathMetadataManager extends CoreDistributedMetadataManager {
    
    /**
     * Key for the leaf type; writePath writes it into each path file and getChildLocations reads
     * it back.
     */
    public static final String TYPE_ATTRIBUTE = "type";
    /**
     * Key for the leaf location, paired with TYPE_ATTRIBUTE in every non-root path file.
     */
    public static final String LOCATION_ATTRIBUTE = "location";
    
    private final File fRootDir;

    /**
     * Maps each MetadataPath to its path file, data file and child reference folder; every disk
     * location used here comes from it.
     */
    private final FixedPathMetadataPathHandler fPathHandler;
    
    /**
     * Only used to turn paths into strings that act as duplicate keys in includeAllParentPaths.
     */
    private final MetadataPathSerializer fMetadatPathSerializer;
    
    /**
     * The public constructor resolves the metadata folder through ProjectMetadataLocation, then
     * delegates to the private one.
     */
    public FixedPathMetadataManager(File projectMetadataDir, FileStatusCache fileStateCache, CoreMetadataHandler coreMetadataHandler, FixedPathMetadataPathHandler pathHandler) throws ProjectException {
        this(new ProjectMetadataLocation(projectMetadataDir), fileStateCache, coreMetadataHandler, pathHandler);
    }
    
    private FixedPathMetadataManager(ProjectMetadataLocation projectMetadataLocation, FileStatusCache fileStateCache, CoreMetadataHandler coreMetadataHandler, FixedPathMetadataPathHandler pathHandler) throws ProjectException {
        super(fileStateCache, coreMetadataHandler);
        fRootDir = projectMetadataLocation.getDirectory();
        fMetadatPathSerializer = new MetadataPathSerializer('|', ".type.");
        fPathHandler = pathHandler;
        // Registers the metadata folder itself as ignorable with the base class.
        addIgnorableDirectory(fRootDir);
    }
    
    public FixedPathMetadataPathHandler getPathHandler() {
        return fPathHandler;
    }

    /**
     * {@inheritDoc}
     */
    public MetadataNode get(MetadataPath path) throws ProjectException {
        // Throws ProjectException from read if the data file can't be read.
        MetadataNode metadataNode = getMetadataFileNode(path);
        // The caller receives a fresh MetadataNodeSpecification with the same name, filled through
        // copy, and not the node object that read produced.
        MetadataNode toReturn = new MetadataNodeSpecification(metadataNode.getName());
        toReturn.copy(metadataNode);
        return toReturn;
    }
    
    private MetadataNode getMetadataFileNode(MetadataPath path) throws ProjectException {
        return read(fPathHandler.getDataFile(path));
    }
    
    /**
     * {@inheritDoc}
     */
    public void set(Map<MetadataPath, MetadataNode> changes) throws ProjectException {
        //Ensure core metadata is written before the transactional jobs run.
        writeCoreMetadataFile();
        
        // Both jobs are built before either runs, so the data files are computed from the paths as
        // they stand now. They go to a single process call in this order: the path files for each
        // changed path and all its ancestors first, then the data files.
        final UpdateFilesJob ensurePaths = createJobToEnsurePathsAreDefined(changes.keySet());
        final UpdateFilesJob setMetadata = createJobToSetMetadataNodes(changes);
        process(ensurePaths, setMetadata);
    }

    private UpdateFilesJob createJobToSetMetadataNodes(Map<MetadataPath, MetadataNode> changes) throws ProjectException {
        
        // One data file per changed path; the job's write list is exactly these keys.
        final Map<File, MetadataNode> defFileDataMap = new HashMap<File, MetadataNode>();
        for (Map.Entry<MetadataPath, MetadataNode> entry : changes.entrySet()) {
            defFileDataMap.put(fPathHandler.getDataFile(entry.getKey()), entry.getValue());
        }
        
        return new UpdateFilesJob() {
            
            public Collection<File> getFilesToWrite() {
                return defFileDataMap.keySet();
            }
            
            public Collection<File> getFilesToDelete() {
                return NO_FILES;
            }
            
            public void run() throws ProjectException {
                writeMetadataNodes(defFileDataMap);
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    public void move(MetadataPath currentPath, MetadataPath newPath, FileMover fileMover) throws ProjectException {
        // The file lists are computed before process runs; run then recomputes old and new
        // locations per path in the same way.
        UpdateFilesJob moveJob = createMoveJob(currentPath, newPath, fileMover);
        process(moveJob);
    }
    
    private UpdateFilesJob createMoveJob(MetadataPath currentPath, MetadataPath newPath, FileMover fileMover) throws ProjectException {
        // The moved set is the current path plus every descendant found on disk through
        // getChildLocations.
        final Collection<MetadataPath> pathsToMove = includeAllChildPaths(Collections.singleton(currentPath));
        final Collection<File> existingPathFiles = ListTransformer.transform(pathsToMove, new Transformer<MetadataPath, File, ProjectException>() {
            public File transform(MetadataPath path) throws ProjectException {
                return fPathHandler.getPathFile(path);
            }
        });
        final Collection<File> existingReferenceFolders = ListTransformer.transform(pathsToMove, new Transformer<MetadataPath, File, ProjectException>() {
            public File transform(MetadataPath path) throws ProjectException {
                // Folders that don't exist become null entries; run skips nulls when removing, so
                // only real folders are deleted.
                File ret = fPathHandler.getChildReferenceFolder(path);
                return ret.isDirectory() ? ret : null;
            }
        });
        
        final Collection<File> filesToDelete = CollectionUtil.join(existingPathFiles, existingReferenceFolders);
        final Collection<File> filesToAdd = ListTransformer.transform(pathsToMove, new Transformer<MetadataPath, File, ProjectException>() {
            public File transform(MetadataPath path) throws ProjectException {
                MetadataPath newFile = moveRoot(path, currentPath, newPath);
                return fPathHandler.getPathFile(newFile);
            }
        });
        return new UpdateFilesJob() {
            
            public void run() throws ProjectException {
                // For each moved path: write the new path file, delete the old one, then move the
                // data file if there is one. Paths that have no data file stop after the path-file
                // step.
                for (MetadataPath oldFile : pathsToMove) {
                    MetadataPath newFile = moveRoot(oldFile, currentPath, newPath);
                    File oldPathFile = fPathHandler.getPathFile(oldFile);
                    File newPathFile = fPathHandler.getPathFile(newFile);
                    writePath(newFile, newPathFile);
                    removeFile(oldPathFile);
                    //there may not be data available at this path
                    File oldDataFile = fPathHandler.getDataFile(oldFile);
                    if (!FileUtil.exists(oldDataFile)) {
                        continue;
                    }
                    File newDataFile = fPathHandler.getDataFile(newFile);
                    try {
                        fileMover.moveFile(oldDataFile, newDataFile);
                    } catch (FileException e) {
                        throw new CoreProjectException(e);
                    }
                }
                // Old child reference folders are deleted only after every path and data file has
                // been handled.
                for (File oldReferenceFolder : existingReferenceFolders) {
                    if (oldReferenceFolder != null) {
                        removeFile(oldReferenceFolder);
                    }
                }
            }
            
            public Collection<File> getFilesToWrite() {
                return filesToAdd;
            }
            
            public Collection<File> getFilesToDelete() {
                return filesToDelete;
            }
        };
    }

    /**
     * Swaps the oldBase prefix of originalPath for newBase. Example: original [A,B,C], oldBase
     * [A,B], newBase [X]: the sublist from index 2 is [C], giving [X,C]. originalPath must begin
     * with oldBase, which holds for paths built by includeAllChildPaths from currentPath.
     */
    private MetadataPath moveRoot(MetadataPath originalPath, MetadataPath oldBase, MetadataPath newBase) {
        Collection<PathElement> newPath = new ArrayList<PathElement>(newBase.getPath());
        List<PathElement> pathInsideTheSelectedRoot = originalPath.getPath().subList(oldBase.getPath().size(), originalPath.getPath().size()); 
        newPath.addAll(pathInsideTheSelectedRoot);
        return new ImmutableMetadataPath(newPath);
    }

    public boolean isDataDefinedAtPath(MetadataPath path) throws ProjectException {
        return FileUtil.exists(fPathHandler.getDataFile(path));
    }

    /**
     * Return a collection of the paths of children files/projects for a 
     * given metadata path
     */
    public Collection<MetadataPath> getChildLocations(final MetadataPath path) throws ProjectException {
        // An empty collection is returned when the child reference folder doesn't exist.
        Collection<File> pathFiles = fPathHandler.getChildPathsFiles(path);
        return ListTransformer.transform(pathFiles, new Transformer<File, MetadataPath, ProjectException>() {

            public MetadataPath transform(File source) throws ProjectException {
                try { 
                    MetadataNode node = MetadataXMLUtil.readMetadata(source);
                    final String type = node.get(TYPE_ATTRIBUTE);
                    final String location = node.get(LOCATION_ATTRIBUTE);
                    // A path file that lacks either attribute is rejected as invalid, not skipped.
                    if (type ==null || location == null) {
                        throw new CoreProjectException("exception.metadata.monolithic.projectMetadata.invalid", source.getAbsolutePath());
                    }
                    // The child path is the parent path extended by one element made from the
                    // stored type and location.
                    return new MetadataPathBuilder().add(path).add(type, location).build();
                } catch (IOException e) {
                    throw new CoreProjectException(e);
                }
            }
        });
    }

    public void remove(Collection<MetadataPath> paths) throws ProjectException {
        process(createRemovePathJob(paths));
    }

    private UpdateFilesJob createRemovePathJob(Collection<MetadataPath> paths) throws ProjectException {
        final Collection<File> filesToDelete = new ArrayList<File>();
        final Collection<File> foldersToDelete = new ArrayList<File>();
        // The removal covers the whole subtree under each given path. Only files that already
        // exist are listed, so paths that were never defined add nothing.
        for (MetadataPath path : includeAllChildPaths(paths)) {
            
            File pathFile = fPathHandler.getPathFile(path);
            if (FileUtil.exists(pathFile)) {
                filesToDelete.add(pathFile);
            }
            
            File dataFile = fPathHandler.getDataFile(path);
            if (FileUtil.exists(dataFile)) {
                filesToDelete.add(dataFile);
            }
            
            File childRefDir = fPathHandler.getChildReferenceFolder(path);
            if (childRefDir.exists()) {
                foldersToDelete.add(childRefDir);
            }
        }
        return new UpdateFilesJob() {
            
            public void run() throws ProjectException {
                removeFiles(filesToDelete);
                // Files are deleted before folders, so the child reference folders are removed
                // after their contents.
                removeFiles(foldersToDelete);
            }
            
            public Collection<File> getFilesToWrite() {
                return NO_FILES;
            }
            
            public Collection<File> getFilesToDelete() {
                return CollectionUtil.join(filesToDelete, foldersToDelete);
            }
        };
    }

    /**
     * Adds every ancestor, up to the empty root path, to the given paths, level by level. Example
     * for inputs [A,B] and [A,C]: output [A,B], [A,C], [A], []. The second visit to [A] is dropped
     * because its serialized key is already in duplicateChecker. The inputs are seeded into the
     * checker, so an input that is also an ancestor of another input is not queued a second time.
     */
    private Collection<MetadataPath> includeAllParentPaths(Collection<MetadataPath> paths) {
        Collection<String> duplicateChecker = new HashSet<String>();
        duplicateChecker.addAll(ListTransformer.transform(paths, new SafeTransformer<MetadataPath, String>() {
            public String transform(MetadataPath path) {
                return fMetadatPathSerializer.serialize(path);
            }
        }));
        
        Collection<MetadataPath> ret = new ArrayList<MetadataPath>();
        Deque<MetadataPath> toProcess = new ArrayDeque<MetadataPath>();
        toProcess.addAll(paths);
        
        while (!toProcess.isEmpty()) {
            MetadataPath current = toProcess.removeFirst();
            ret.add(current);
            // The empty path is the root and has no parent; this ends the upward walk.
            if (current.getPath().size() == 0) {
                continue;
            }
            MetadataPath parent = current.getParent();
            String key = fMetadatPathSerializer.serialize(parent);
            if (!duplicateChecker.contains(key)) {
                duplicateChecker.add(key);
                toProcess.add(parent);
            }
        }
        return ret;
    }
    
    /**
     * Breadth-first walk down the tree through getChildLocations, which reads path files from disk
     * for each visited node; the result is a set, with no order.
     */
    private Collection<MetadataPath> includeAllChildPaths(Collection<MetadataPath> paths) throws ProjectException {
        Collection<MetadataPath> ret = new HashSet<MetadataPath>();
        Deque<MetadataPath> toProcess = new ArrayDeque<MetadataPath>();
        toProcess.addAll(paths);
        while (!toProcess.isEmpty()) {
            MetadataPath currentPath = toProcess.removeFirst();
            Collection<MetadataPath> children = getChildLocations(currentPath);
            toProcess.addAll(children);
            ret.add(currentPath);
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    public void ensurePathsAreDefined(Collection<MetadataPath> locations) throws ProjectException {
        process(createJobToEnsurePathsAreDefined(locations));
    }
    
    private UpdateFilesJob createJobToEnsurePathsAreDefined(Collection<MetadataPath> locations) throws ProjectException {
        Map<File, MetadataPath> entriesToCreate = new HashMap<File, MetadataPath>();
        Collection<File> foldersToCreate = new ArrayList<File>(); 
        // Checks each path and all its ancestors; those whose path file already exists are
        // skipped, so running this again with the same input writes nothing new.
        for (MetadataPath path : includeAllParentPaths(locations)) {
            File pathFile = fPathHandler.getPathFile(path);
            if (FileUtil.exists(pathFile)) {
                continue;
            }
            entriesToCreate.put(pathFile, path);
            File parentFolder = pathFile.getParentFile(); 
            // A missing parent folder is only reported in the files to write; run itself writes
            // only the path files.
            if (!FileUtil.exists(parentFolder)) {
                foldersToCreate.add(parentFolder);
            }
        }
        return new UpdateFilesJob() {
            
            public void run() throws ProjectException {
                for (Map.Entry<File, MetadataPath> entry : entriesToCreate.entrySet()) {
                    MetadataPath path = entry.getValue();
                    File file = entry.getKey();
                    writePath(path, file);
                }
            }
            
            public Collection<File> getFilesToWrite() {
                return CollectionUtil.join(entriesToCreate.keySet(), foldersToCreate);
            }
            
            public Collection<File> getFilesToDelete() {
                return NO_FILES;
            }
        };
    }
    
    private void writePath(MetadataPath path, File file) throws ProjectException {
        MetadataNode data = new MetadataNodeSpecification();
        // The root path has no leaf, so its path file holds an empty node.
        if (path.getPath().size() != 0) {
            PathElement leaf = path.getLeaf();
            data.put(TYPE_ATTRIBUTE, leaf.getType());
            data.put(LOCATION_ATTRIBUTE, leaf.getLocation());
        }
        write(file, data);
    }

    public boolean isPathDefined(MetadataPath metadataPath) throws ProjectException {
        return FileUtil.exists(fPathHandler.getPathFile(metadataPath));
    }

    public Collection<File> getAllMetadataFiles() {
        // Lists everything under the metadata folder except the inherited ignorable names, then
        // adds the folder itself.
        Collection<File> ret = FileLists.listAllChildren(fRootDir, fIgnorableFileNames);
        ret.add(fRootDir);
        return ret;
    }

    public Collection<File> getAssociatedMetadata(MetadataPath metadataPath) throws ProjectException {
        // Yields zero to two files: the path file and the data file, each only if it exists.
        return ListTransformer.transform(Arrays.asList(fPathHandler.getPathFile(metadataPath), fPathHandler.getDataFile(metadataPath)), new SafeListFilter<File>() {
            public boolean accept(File src) {
                return FileUtil.exists(src);
            }
        });
    }

    public String getName() {
        return SlProjectResources.getString("metadata.type.fixedLength");
    }
    
    public File getRootDir() {
        return fRootDir;
    }
}
