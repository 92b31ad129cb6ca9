/*
 * Compares the project path folders of the before and after projects in a ProjectDiff and fills a
 * registry with a ProjectPathChange for each added, deleted or changed path. getPathSnapshot turns
 * each FolderReference into a PathSnapshotEntry keyed by its stored path, and SnapshotComparator
 * diffs the two lists. The local addEntries then sends the three result groups through populate,
 * which builds one change object per change type and registers it for every path in that group.
 */
package com.mathworks.toolbox.slproject.project.snapshot.comparison.providers;

import com.mathworks.toolbox.cmlinkutils.collections.change.CollectionDifference;
import com.mathworks.toolbox.cmlinkutils.file.change.SnapshotComparator;
import com.mathworks.toolbox.cmlinkutils.file.change.SnapshotEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.DirLookUpFactory;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.ProjectChangeGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.ProjectDiff;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.file.StringPathEntry;
import com.mathworks.toolbox.slproject.project.snapshot.file.changetypes.ProjectPathChange;
import com.mathworks.util.Pair;

import java.util.Collection;

public class ProjectPathDifferences implements ProjectDifferenceProvider<String> {
    private final ProjectDiff fProjectDiff;

    public ProjectPathDifferences(ProjectDiff projectDiff) {
        fProjectDiff = projectDiff;
    }

    @Override
    public PropertyRegistry<ProjectChange, String> compare() throws ProjectException {
        PropertyRegistry<ProjectChange, String> registry = new PropertyRegistry<ProjectChange, String>();
        ProjectManager before = fProjectDiff.getProjectBefore();
        ProjectManager after = fProjectDiff.getProjectAfter();
        // The lookup factory supplies the directory lookup that each registered entry uses for its
        // change type.
        DirLookUpFactory lookUpFactory = DirLookUpFactory.createDirLookUpFactory(fProjectDiff);
        compareAndAddPathDiffs(registry, before, after, lookUpFactory);
        return registry;
    }

    private void compareAndAddPathDiffs(final PropertyRegistry<ProjectChange, String> registry,
            ProjectManager before, ProjectManager after, DirLookUpFactory lookUpFactory)
            throws ProjectException {
        Collection<SnapshotEntry<Boolean>> beforePaths = getPathSnapshot(before);
        Collection<SnapshotEntry<Boolean>> afterPaths = getPathSnapshot(after);

        CollectionDifference<SnapshotEntry<Boolean>> snapshotDifference = SnapshotComparator
                .generateDetailedDifference(beforePaths, afterPaths);
        addEntries(registry, snapshotDifference, new ProjectChangeGenerator() {
            public ProjectChange generateFrom(ChangeType type) {
                return new ProjectPathChange(type);
            }
        }, lookUpFactory);
    }

    /**
     * Additions, deletions and modifications are registered in that order; modifications reach
     * populate only as the first entry of each pair, via getFirst.
     */
    private static <T> void addEntries(PropertyRegistry<ProjectChange, String> registry,
            CollectionDifference<SnapshotEntry<T>> difference, ProjectChangeGenerator generator,
            DirLookUpFactory lookUpFactory) {
        populate(registry, difference.getAdditions(), lookUpFactory, ChangeType.ADDED, generator);
        populate(registry, difference.getDeletions(), lookUpFactory, ChangeType.DELETED, generator);
        populate(registry, getFirst(difference.getModifications()), lookUpFactory, ChangeType.CHANGED,
                generator);
    }

    /**
     * Reduces each modification pair to its first entry, so a changed path is registered under
     * that entry's path.
     */
    private static <T> Collection<SnapshotEntry<T>> getFirst(
            Collection<Pair<SnapshotEntry<T>, SnapshotEntry<T>>> modifications) {
        return ListTransformer.transform(modifications, new SafeTransformer<Pair<SnapshotEntry<T>, SnapshotEntry<T>>, SnapshotEntry<T>>() {
            @Override public SnapshotEntry<T> transform(
                    Pair<SnapshotEntry<T>, SnapshotEntry<T>> snapshotEntrySnapshotEntryPair) {
                return snapshotEntrySnapshotEntryPair.getFirst();
            }
        });
    }

    /**
     * The generator is called once, before the loop, so every entry in the group shares one
     * ProjectChange instance; an empty group registers nothing. Example: two added paths produce
     * two registry.add calls, both with the same ProjectPathChange built for ADDED.
     */
    private static <T> void populate(PropertyRegistry<ProjectChange, String> registry,
            Collection<SnapshotEntry<T>> entries, DirLookUpFactory lookUpFactory, ChangeType type,
            ProjectChangeGenerator generator) {
        ProjectChange change = generator.generateFrom(type);
        for (SnapshotEntry<T> entry : entries) {
            registry.add(new StringPathEntry(entry.getPath(), lookUpFactory.provideFor(type)), change);
        }
    }

    private static Collection<SnapshotEntry<Boolean>> getPathSnapshot(final ProjectManager manager)
            throws ProjectException {
        // Only the stored path of each reference goes into the snapshot, so two references with
        // the same stored path become identical entries.
        Collection<FolderReference> referenceList = manager.getProjectPathManager().getReferences();
        return ListTransformer.transform(referenceList,
                new SafeTransformer<FolderReference, SnapshotEntry<Boolean>>() {
                    @Override
                    public SnapshotEntry<Boolean> transform(final FolderReference reference) {
                        return new PathSnapshotEntry(reference.getStoredPath());
                    }
                });
    }

    /**
     * Every entry has marker true and isParent true, so a path present on both sides carries equal
     * markers and each path is handled as a parent entry.
     */
    private static class PathSnapshotEntry implements SnapshotEntry<Boolean> {
        private final String iPath;

        private PathSnapshotEntry(String path) {
            iPath = path;
        }

        @Override
        public String getPath() {
            return iPath;
        }

        @Override
        public Boolean getMarker() {
            return true;
        }

        @Override
        public boolean isParent() {
            return true;
        }
    }
}
