/*
 * Builds one registry of file-level differences between the before and after projects held by a
 * ProjectDiff. compare runs three passes in order into the same registry: content snapshots from
 * the stored project snapshots, project membership built by getProjectFileSnapshot, and per-file
 * labels. Each pass turns a snapshot difference into ProjectChange values attached to a
 * StringPathEntry, whose directory lookup comes from the DirLookUpFactory for the change type.
 * Labels are compared by wrapping each FileLabel through LabelSnapshotGenerator and
 * ComparableFileLabel, so the label UUID serves as the path and UUID plus data decide equality.
 */
package com.mathworks.toolbox.slproject.project.snapshot.comparison.providers;

import com.mathworks.toolbox.cmlinkutils.collections.change.CollectionDifference;
import com.mathworks.toolbox.cmlinkutils.file.change.SnapshotComparator;
import com.mathworks.toolbox.cmlinkutils.file.change.SnapshotEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabelDecorator;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.ChangePropertyRegistryUtil;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.DirLookUpFactory;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.ProjectChangeGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.ProjectDiff;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.file.StringPathEntry;
import com.mathworks.toolbox.slproject.project.snapshot.file.changetypes.ContentChange;
import com.mathworks.toolbox.slproject.project.snapshot.file.changetypes.FileLabelChange;
import com.mathworks.toolbox.slproject.project.snapshot.file.changetypes.ProjectStatusChange;
import com.mathworks.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class ProjectFileDifferences implements ProjectDifferenceProvider<String> {
    /**
     * Source of both ProjectManager instances and both project snapshots; set once in the
     * constructor and read on every compare call.
     */
    private final ProjectDiff fProjectDiff;

    public ProjectFileDifferences(ProjectDiff projectDiff) {
        fProjectDiff = projectDiff;
    }

    @Override
    public PropertyRegistry<ProjectChange, String> compare() throws ProjectException {
        PropertyRegistry<ProjectChange, String> registry = new PropertyRegistry<>();
        ProjectManager before = fProjectDiff.getProjectBefore();
        ProjectManager after = fProjectDiff.getProjectAfter();
        // One lookup factory is built per compare call and shared by all three passes, so every
        // entry gets its directory lookup from the same factory.
        DirLookUpFactory lookUpFactory = DirLookUpFactory.createDirLookUpFactory(fProjectDiff);
        // Each pass adds to the same registry rather than building its own, so the returned
        // registry holds content, status and label changes together.
        compareAndAddContentDiffs(registry, lookUpFactory);
        compareAndAddProjectStatusDiffs(registry, before, after, lookUpFactory);
        compareAndAddFileLabelDiffs(registry, before, after, lookUpFactory);
        return registry;
    }

    private void compareAndAddContentDiffs(PropertyRegistry<ProjectChange, String> registry,
            DirLookUpFactory lookUpFactory) {
        // Content entries come from the stored project snapshots, each with a Long marker, not
        // from the live ProjectManager file lists used by the other two passes.
        Collection<SnapshotEntry<Long>> before = fProjectDiff.getProjectSnapshotBefore()
                .getFileSnapshots();
        Collection<SnapshotEntry<Long>> after = fProjectDiff.getProjectSnapshotAfter().getFileSnapshots();

        CollectionDifference<SnapshotEntry<Long>> snapshotDifference = SnapshotComparator
                .<Long>generateDetailedDifference(before, after);
        // The anonymous generator turns each ChangeType passed to it into a ContentChange;
        // ChangePropertyRegistryUtil decides how entries and changes reach the registry.
        ChangePropertyRegistryUtil.addEntries(registry, snapshotDifference,
                new ProjectChangeGenerator() {
                    public ProjectChange generateFrom(ChangeType type) {
                        return new ContentChange(type);
                    }
                },
                lookUpFactory);
    }

    private void compareAndAddProjectStatusDiffs(PropertyRegistry<ProjectChange, String> registry,
            ProjectManager before, ProjectManager after,
            DirLookUpFactory lookUpFactory) throws ProjectException {
        // Every entry built here has marker true, so for a file present on both sides the markers
        // alone never differ.
        Collection<SnapshotEntry<Boolean>> beforeFiles = getProjectFileSnapshot(before);
        Collection<SnapshotEntry<Boolean>> afterFiles = getProjectFileSnapshot(after);

        CollectionDifference<SnapshotEntry<Boolean>> snapshotDifference = SnapshotComparator
                .generateDetailedDifference(beforeFiles, afterFiles);
        ChangePropertyRegistryUtil.addEntries(registry, snapshotDifference,
                new ProjectChangeGenerator() {
                    public ProjectChange generateFrom(ChangeType type) {
                        return new ProjectStatusChange(type);
                    }
                },
                lookUpFactory);
    }

    private void compareAndAddFileLabelDiffs(PropertyRegistry<ProjectChange, String> registry,
            ProjectManager before, ProjectManager after,
            DirLookUpFactory lookUpFactory) throws ProjectException {
        // HashSets give fast contains checks in the loop and merge a file present on both sides
        // into a single element of allFiles.
        Collection<File> afterFiles = new HashSet<File>(after.getProjectFiles());
        Collection<File> beforeFiles = new HashSet<File>(before.getProjectFiles());
        // All label paths are made relative to the before project's root, including files found
        // only in the after project.
        File root = before.getProjectRoot();
        Collection<File> allFiles = new HashSet<File>();
        allFiles.addAll(afterFiles);
        allFiles.addAll(beforeFiles);
        // For a file on one side only, the other label list stays empty, so all its labels land on
        // one side of the difference; getLabels is asked only of a project that holds the file.
        // Example: a file only in the after project with labels A and B gives an empty before list
        // and two after labels.
        for (File file : allFiles) {
            Collection<FileLabel> afterLabels = new ArrayList<FileLabel>();
            Collection<FileLabel> beforeLabels = new ArrayList<FileLabel>();
            if (afterFiles.contains(file)) {
                afterLabels.addAll(after.getLabels(file));
            }
            if (beforeFiles.contains(file)) {
                beforeLabels.addAll(before.getLabels(file));
            }
            // getPath can throw a ProjectException, which ends the label pass and the whole
            // compare call.
            addChanges(getPath(file, root), beforeLabels, afterLabels, registry, lookUpFactory);
        }
    }

    /**
     * Diffs one file's labels and registers three groups under StringPathEntry objects for
     * filePath: deletions as FileLabelChange(old, null) with the DELETED lookup, additions as
     * (null, new) with ADDED, and modification pairs as (first, second) with CHANGED. Example: a
     * difference holding deletion A and modification pair (B1, B2) yields (A, null) under DELETED,
     * an empty addition group, and (B1, B2) under CHANGED.
     */
    private void addChanges(String filePath, Collection<FileLabel> before, Collection<FileLabel> after,
            PropertyRegistry<ProjectChange, String> registry, DirLookUpFactory dirLookUpFactory) {
        // Each label becomes an entry whose path is its UUID and whose marker is a
        // ComparableFileLabel, so the comparator sees UUIDs as keys and label data through the
        // wrapper's equals.
        Collection<SnapshotEntry<FileLabel>> beforeLabels = ListTransformer.transform(before,
                new LabelSnapshotGenerator());
        Collection<SnapshotEntry<FileLabel>> afterLabels = ListTransformer.transform(after,
                new LabelSnapshotGenerator());

        CollectionDifference<SnapshotEntry<FileLabel>> difference = SnapshotComparator
                .generateDetailedDifference(beforeLabels, afterLabels);

        //delete file label
        Collection<FileLabelChange> deleteChanges = ListTransformer.transform(difference.getDeletions(),
                new SafeTransformer<SnapshotEntry<FileLabel>, FileLabelChange>() {
                    @Override public FileLabelChange transform(
                            SnapshotEntry<FileLabel> fileLabelSnapshotEntry) {
                        // The marker passed on is the ComparableFileLabel wrapper built by
                        // LabelSnapshotGenerator, not the original FileLabel object.
                        return new FileLabelChange(fileLabelSnapshotEntry.getMarker(), null);
                    }
                });
        registry.addAll(new StringPathEntry(filePath, dirLookUpFactory.provideFor(ChangeType.DELETED)),
                deleteChanges);

        //add file label
        Collection<FileLabelChange> addChanges = ListTransformer.transform(difference.getAdditions(),
                new SafeTransformer<SnapshotEntry<FileLabel>, FileLabelChange>() {
                    @Override public FileLabelChange transform(
                            SnapshotEntry<FileLabel> fileLabelSnapshotEntry) {
                        return new FileLabelChange(null, fileLabelSnapshotEntry.getMarker());
                    }
                });
        registry.addAll(new StringPathEntry(filePath, dirLookUpFactory.provideFor(ChangeType.ADDED)),
                addChanges);

        //change file label
        Collection<FileLabelChange> changeChanges = ListTransformer.transform(difference.getModifications(),
                new SafeTransformer<Pair<SnapshotEntry<FileLabel>, SnapshotEntry<FileLabel>>, FileLabelChange>() {
                    @Override public FileLabelChange transform(
                            Pair<SnapshotEntry<FileLabel>, SnapshotEntry<FileLabel>> fileLabelPairSnapshotEntry) {
                        // The pair's first marker is read as the old label and the second as the
                        // new one, the same old-then-new order as the other two groups.
                        return new FileLabelChange(fileLabelPairSnapshotEntry.getFirst().getMarker(),
                                fileLabelPairSnapshotEntry.getSecond().getMarker());
                    }
                });
        registry.addAll(new StringPathEntry(filePath, dirLookUpFactory.provideFor(ChangeType.CHANGED)),
                changeChanges);
    }

    /**
     * Generates SnapshotEntry<FileLabels> based on the input FileLabel.
     * FileLabel is just the "marker" of the SnapshotEntry.
     * Path is the UUID of the said FileLabel.
     */
    private static class LabelSnapshotGenerator implements SafeTransformer<FileLabel, SnapshotEntry<FileLabel>> {
        @Override
        public SnapshotEntry<FileLabel> transform(final FileLabel value) {
            // getMarker builds a new wrapper on every call, so two calls never return the same
            // object and only equals can match markers.
            return new SnapshotEntry<FileLabel>() {
                @Override
                public String getPath() {
                    return value.getUUID();
                }

                @Override
                public FileLabel getMarker() {
                    return new ComparableFileLabel(value);
                }

                @Override
                public boolean isParent() {
                    // Labels are flat values and never act as parents of other entries.
                    return false;
                }
            };
        }
    }

    /**
     * Wraps an existing FileLabel and adds the ability to compare its contents
     */
    private static class ComparableFileLabel extends FileLabelDecorator {
        ComparableFileLabel(FileLabel wrappee) {
            super(wrappee);
        }

        /**
         * Compares the UUID and data of the two FileLabels. Ignores the file id of the marker
         *
         * Ex:
         * if this.getUUID() = 1 this.getFileId() = 5 this.getData() = "A"
         * and that.getUUID() = 1 that.getFileId() = 3 that.getData() = "A" then return true
         *
         * @param obj File of label to compare with this
         * @return true if UUID and data are equal (ignores file id)
         */
        @Override
        public boolean equals(Object obj) {
            // The argument must be a FileLabel; the markers compared here are ComparableFileLabel
            // instances.
            FileLabel that = (FileLabel) obj;
            // Reading the UUID or the data can throw ProjectException; a label whose values cannot
            // be read counts as unequal.
            try {
                if (!that.getUUID().equals(this.getUUID())) {
                    return false;
                }
                Object thatData = that.getData();
                Object thisData = this.getData();
                // Null data matches only null data; non-null data is compared with the data
                // object's own equals.
                if (thatData != null) {
                    if (thisData != null) {
                        return thatData.equals(thisData);
                    }
                    return false;
                }
                return thisData == null;
            } catch (ProjectException e) {
                return false;
            }
        }
    }

    /**
     * Any failure while computing the relative path is wrapped in a CoreProjectException, so
     * callers handle a single checked type.
     */
    private static String getPath(File file, File root) throws ProjectException {
        try {
            return FileUtil.getRelativePath(root, file);
        } catch (Exception e) {
            throw new CoreProjectException(e);
        }
    }

    /**
     * Static and public, it needs only a ProjectManager: each project file becomes an entry keyed
     * by its path relative to the project root, with marker always true and isParent taken from
     * project.isDirectory.
     */
    public static Collection<SnapshotEntry<Boolean>> getProjectFileSnapshot(
            final ProjectManager project) throws ProjectException {
        // Root and file list are read once before the transformation, so every entry is
        // relativized against the same root.
        final File root = project.getProjectRoot();
        Collection<File> files = project.getProjectFiles();
        return ListTransformer.transform(files, new SafeTransformer<File, SnapshotEntry<Boolean>>() {
            @Override
            public SnapshotEntry<Boolean> transform(final File file) {
                try {
                    // The relative path and directory flag are computed here, so the returned
                    // entry holds fixed values and its getters never query the project.
                    final String relativePath = FileUtil.relativize(root, file);
                    final boolean isDir = project.isDirectory(file);
                    return new SnapshotEntry<Boolean>() {
                        @Override
                        public String getPath() {
                            return relativePath;
                        }

                        @Override
                        public Boolean getMarker() {
                            return true;
                        }

                        @Override
                        public boolean isParent() {
                            return isDir;
                        }
                    };
                } catch (Exception e) {
                    // A file whose relative path or directory state cannot be read is logged and
                    // mapped to null instead of failing the whole snapshot.
                    ProjectExceptionHandler.logException(e);
                }
                return null;
            }
        });
    }
}
