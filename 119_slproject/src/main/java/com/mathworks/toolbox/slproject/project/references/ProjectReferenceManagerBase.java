/*
 * Stores project references in the project metadata, reusing the base class for listing, adding
 * and removing them, and keeps a checksum snapshot of a referenced project beneath its reference
 * entry. Stored entries are turned back into references by an absolute or a relative reader, the
 * relative one resolving against the given project root. storeSnapshot flattens a snapshot into a
 * node tree of file markers, compressed metadata and a date, and getSnapshotFor rebuilds it from
 * the first child under the reference path. Writes take the metadata write lock, snapshot lookup
 * takes the read lock, and a snapshot can only be stored once its reference exists.
 */
package com.mathworks.toolbox.slproject.project.references;

import com.mathworks.toolbox.cmlinkutils.file.change.SnapshotEntry;
import com.mathworks.toolbox.cmlinkutils.file.change.checksum.ChecksumSnapshotGenerator;
import com.mathworks.toolbox.cmlinkutils.threads.lock.AcquiredLock;
import com.mathworks.toolbox.cmlinkutils.util.UUIDGenerator;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeSpecification;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathBuilder;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataManagerSet;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.references.types.AbsoluteProjectReferenceReader;
import com.mathworks.toolbox.slproject.project.references.types.RelativeProjectReferenceReader;
import com.mathworks.toolbox.slproject.project.snapshot.CoreProjectSnapshotGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.MetadataCompressor;
import com.mathworks.toolbox.slproject.project.snapshot.MetadataDecompressor;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshot;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshotBuilder;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshotGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;

/**
 * Default implementation of a {@link ProjectReferenceManager}.
 */
public class ProjectReferenceManagerBase extends FolderReferenceManagerBase<ProjectReference> implements ProjectReferenceManager {

    /**
     * Kept here as well as in the base class because the base class field is private; both refer
     * to the same set passed to the constructor.
     */
    private final ProjectMetadataManagerSet fProjectMetadataManagerSet;
    /**
     * Volatile so a change made by setValidate on one thread is seen by addReferences on another;
     * it starts true, so added references are validated unless this is switched off.
     */
    private volatile boolean fValidate = true;

    public ProjectReferenceManagerBase(ProjectMetadataManagerSet projectMetadataManagerSet, File projectRoot) {
        super(projectMetadataManagerSet, generateReferenceReaders(projectRoot));
        fProjectMetadataManagerSet = projectMetadataManagerSet;
    }

    /**
     * The base class tries readers in this order and uses the first whose isTypeSupported accepts
     * the stored Type; only the relative reader needs the project root.
     */
    private static Collection<ReferenceReader<ProjectReference>> generateReferenceReaders(File projectRoot) {
        return Arrays.<ReferenceReader<ProjectReference>> asList(new AbsoluteProjectReferenceReader(),
            new RelativeProjectReferenceReader(projectRoot));
    }

    // Snapshot metadata identifiers
    private static final String FILES_TYPE = "Files";
    /**
     * These names label the children and keys of the snapshot node tree; both convert methods must
     * use the same strings for a stored snapshot to be read back.
     */
    private static final String DATE_TYPE = "Date";
    private static final String METADATA_TYPE = "MetadataNode";
    private static final String FILE_TYPE = "File";
    private static final String PATH_TYPE = "path";
    private static final String VALUE_TYPE = "value";

    @Override
    public void storeSnapshot(ProjectReference reference, ProjectSnapshot snapshot) throws ProjectException {
        MetadataPath referencePath = getPathFor(reference, getReferencesRootPath());
        Map<MetadataPath, MetadataNode> nodesBySpecification = new HashMap<MetadataPath, MetadataNode>();
        // A null snapshot adds nothing, so the call then only removes the existing snapshots of
        // the reference.
        if (snapshot != null) {
            // Conversion happens before the lock is taken, as it touches only the snapshot and a
            // new node tree, not the project metadata.
            MetadataNode snapshotNode = convert(snapshot);
            nodesBySpecification.put(generateNewPathForSnapshot(referencePath), snapshotNode);
        }

        MetadataManager manager = fProjectMetadataManagerSet.getMetadataManager();
        Lock writeLock = manager.getWriteLock();
        writeLock.lock();
        try {
            // A snapshot is written only under a reference entry that already holds data.
            if (!manager.isDataDefinedAtPath(referencePath)) {
                throw new CoreProjectException("reference.exception.noPresent");
            }
            // Trimming must come before set: the new snapshot is also a child of type snapshot, so
            // removing afterwards would delete it. In this order, at most one snapshot child
            // remains per reference.
            trimExistingSnapshots(manager, referencePath);
            manager.set(nodesBySpecification);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * If any existing snapshots exist for the reference, remove them from the manager.
     */
    private static void trimExistingSnapshots(MetadataManager manager, MetadataPath referencePath) throws ProjectException {
        // Each child of the reference path whose leaf type is snapshot is kept; every other child
        // maps to null.
        Collection<MetadataPath> pathsToRemove = ListTransformer.transform(manager.getChildLocations(referencePath), new SafeTransformer<MetadataPath, MetadataPath>() {
            @Override
            public MetadataPath transform(MetadataPath child) {
                return child.getLeaf().getType().equals("snapshot") ? child : null;
            }
        });
        // remove is skipped when there is nothing to delete.
        if (!pathsToRemove.isEmpty()) {
            manager.remove(pathsToRemove);
        }
    }

    /**
     * Generates a new {@link MetadataPath} for a new snapshot by appending a
     * snapshot element with a new UUID to the existing {@link MetadataPath}.
     */
    private static MetadataPath generateNewPathForSnapshot(MetadataPath referencePath) {
        // A fresh identifier each time gives every stored snapshot a new path: the reference path
        // followed by a snapshot element named by that identifier.
        String snapshotPostfix = UUIDGenerator.generateUUID();
        return new MetadataPathBuilder().add(referencePath).add("snapshot", snapshotPostfix).build();
    }

    /**
     * Converts a {@link ProjectSnapshot} to a {@link MetadataNodeSpecification}.
     * 
     * @throws ProjectException
     */
    private static MetadataNode convert(ProjectSnapshot snapshot) throws ProjectException {
        MetadataNode rootNode = new MetadataNodeSpecification();
        // Store the files portion.
        MetadataNode filesNode = rootNode.createChildNode(FILES_TYPE);
        Collection<? extends SnapshotEntry<Long>> fileSnapshots = snapshot.getFileSnapshots();
        for (SnapshotEntry<Long> fileSnapshot : fileSnapshots) {
            MetadataNode fileNode = filesNode.createChildNode(FILE_TYPE);
            fileNode.put(PATH_TYPE, fileSnapshot.getPath());
            // Markers are written in base 16, so 255 becomes ff and -255 becomes -ff;
            // Long.parseLong with radix 16 in getFileSnapshotsFor reads both back to the same
            // value.
            fileNode.put(VALUE_TYPE, Long.toString(fileSnapshot.getMarker(), 16));
        }

        // Store the metadata portion.
        MetadataNodeSpecification metadataNode = (MetadataNodeSpecification) rootNode.createChildNode(METADATA_TYPE);
        MetadataManager metadata = snapshot.getMetadata();
        // The compressor writes the snapshot's metadata into the MetadataNode child, and
        // MetadataDecompressor unpacks it again in readMetadata.
        new MetadataCompressor(metadata).compress(metadataNode);

        // Store the date portion.
        MetadataNode dateNode = rootNode.createChildNode(DATE_TYPE);
        // The date is kept as the string the snapshot supplies, without parsing.
        dateNode.put(VALUE_TYPE, snapshot.getDate());

        return rootNode;
    }

    @Override
    public boolean hasSnapshotFor(FolderReference reference) throws ProjectException {
        MetadataPath snapshotPath = getSnapshotPath(reference);
        // True when the reference path has any child, since getSnapshotPath returns the first
        // child without checking its type.
        return null != snapshotPath;
    }

    private MetadataPath getSnapshotPath(FolderReference reference) throws ProjectException {
        MetadataPath referencePath = getPathFor(reference, getReferencesRootPath());
        ProjectMetadataManagerSet set = fProjectMetadataManagerSet;
        MetadataManager metadataManager = set.getMetadataManager();
        // The try-with-resources block releases the read lock however the block exits, including
        // when getChildLocations throws.
        try (AcquiredLock l = AcquiredLock.take(metadataManager.getReadLock())) {
            Collection<MetadataPath> snapshotPaths = metadataManager.getChildLocations(referencePath);
            // Null when the reference has no child locations, otherwise the first one the
            // collection yields.
            return snapshotPaths.isEmpty() ? null : snapshotPaths.iterator().next();
        }
    }

    @Override
    public ProjectSnapshot getSnapshotFor(FolderReference reference) throws ProjectException {
        MetadataPath snapshotPath = getSnapshotPath(reference);
        if (snapshotPath == null) {
            // A missing snapshot is an error here, whereas hasSnapshotFor reports it as false.
            throw new NoStoredSnapshotException();
        }
        MetadataManager manager = fProjectMetadataManagerSet.getMetadataManager();
        MetadataNode snapshotNode = manager.get(snapshotPath);
        // The node is read and rebuilt after getSnapshotPath has released its read lock.
        return convert(snapshotNode);
    }

    /**
     * Converts a {@link MetadataNode} to a {@link ProjectSnapshot}.
     * 
     * @throws ProjectException
     */
    private static ProjectSnapshot convert(MetadataNode snapshotNode) throws ProjectException {
        ProjectSnapshotBuilder builder = new ProjectSnapshotBuilder();

        Collection<SnapshotEntry<Long>> fileSnapshotEntries = new ArrayList<SnapshotEntry<Long>>();
        // Children are matched by name: unknown names are skipped, file entries from every Files
        // child are gathered into one list, and each Date or MetadataNode child calls its builder
        // setter again.
        for (MetadataNode childNode : snapshotNode.getChildNodes()) {
            if (FILES_TYPE.equals(childNode.getName())) {
                fileSnapshotEntries.addAll(getFileSnapshotsFor(childNode));
            }
            if (DATE_TYPE.equals(childNode.getName())) {
                String date = readDate(childNode);
                builder.setDate(date);
            }
            if (METADATA_TYPE.equals(childNode.getName())) {
                MetadataManager metadataManger = readMetadata(childNode);
                builder.setMetadataManager(metadataManger);
            }
        }
        // File entries reach the builder once, after all children are read; with no Files child
        // the list is empty.
        builder.setFileSnapshots(fileSnapshotEntries);
        return builder.generateSnapshot();
    }

    /**
     * Unpacks a {@link MetadataManager} from the {@link MetadataNodeSpecification} hierarchy.
     */
    private static MetadataManager readMetadata(MetadataNode metadataNode) throws ProjectException {
        return new MetadataDecompressor(metadataNode).decompress();
    }

    /**
     * Unpacks a {@link String} representing the date.
     */
    private static String readDate(MetadataNode dateNode) {
        return dateNode.get(VALUE_TYPE);
    }

    /**
     * Unpacks {@link SnapshotEntry}s of {@link Long}s from the {@link MetadataNode} hierarchy.
     */
    private static Collection<? extends SnapshotEntry<Long>> getFileSnapshotsFor(MetadataNode fileNode) {
        // Children not named File map to null; each other child becomes an entry with its stored
        // path and a marker parsed from base 16, so ff gives 255.
        return ListTransformer.transform(fileNode.getChildNodes(), new SafeTransformer<MetadataNode, SnapshotEntry<Long>>() {
            @Override
            public SnapshotEntry<Long> transform(final MetadataNode node) {
                if (!FILE_TYPE.equals(node.getName())) {
                    return null;
                }

                final String path = node.get(PATH_TYPE);
                final Long checksum = Long.parseLong(node.get(VALUE_TYPE), 16);

                return new SnapshotEntry<Long>() {
                    @Override
                    public String getPath() {
                        return path;
                    }

                    @Override
                    public Long getMarker() {
                        return checksum;
                    }

                    @Override
                    public boolean isParent() {
                        // An entry counts as a folder when its marker equals the directory code of
                        // ChecksumSnapshotGenerator.
                        return checksum.longValue() == ChecksumSnapshotGenerator.DIR_CODE;
                    }
                };
            }
        });
    }

    @Override
    protected MetadataPath getReferencesRootPath() {
        // The base class lists, adds and removes project references beneath this path from the
        // path manager.
        return fProjectMetadataManagerSet.getMetadataPathManager().getProjectReferencesPath();
    }

    @Override
    public void addReferences(Collection<ProjectReference> references) throws ProjectException {
        // Behaves as the base class does: duplicates are rejected and each reference is validated
        // before anything is written.
        super.addReferences(references);
    }

    @Override
    protected void validateReference(File projectRoot) throws ProjectException {
        // Attempt to open the project reference with the project manager. This will determine whether or
        // not the given project can be recognized.
        if (!fValidate) {
            return;
        }
        // projectRoot is the canonical folder from the base class; a ProjectException thrown here
        // stops addReferences before metadataManager.set, so none of the batch is stored.
        ProjectManagerBase.loadProject(projectRoot);
    }

    /**
     * Set whether or not this {@link ProjectReferenceManagerBase} will try to validate references when they
     * are added. If validation is turned off, then references that are added will not be validated and
     * will instead just be assumed to be correct. By default, references are validated.
     * 
     * @param validate true to try to validate added references, or false to do nothing
     */
    public void setValidate(boolean validate) {
        // Affects only later validateReference calls; references already stored stay as they are.
        fValidate = validate;
    }

    @Override
    protected void throwDuplicateEntryException(File potentialReference) throws ProjectException {
        // Always throws, passing the duplicate folder as the argument of the message key.
        throw new CoreProjectException("reference.exception.duplicate", potentialReference);
    }

    @Override
    public ProjectSnapshotGenerator getSnapshotGenerator(ProjectManager manager) {
        // A new generator is built on each call, bound to the given manager.
        return new CoreProjectSnapshotGenerator(manager);
    }

}
