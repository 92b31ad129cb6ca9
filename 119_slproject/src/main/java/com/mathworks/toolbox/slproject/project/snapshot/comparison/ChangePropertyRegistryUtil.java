/*
 * Records which snapshot entries were added, deleted or changed in a PropertyRegistry of
 * ProjectChange values keyed by path. addEntries breaks a CollectionDifference into its three
 * groups and passes each group to populate with its ChangeType. For each entry, populate builds a
 * StringPathEntry from the entry's path and the DirLookup that the DirLookUpFactory picks for that
 * change type. The ProjectChangeGenerator turns each ChangeType into the change value stored
 * against every path in that group.
 */
package com.mathworks.toolbox.slproject.project.snapshot.comparison;

import com.mathworks.toolbox.cmlinkutils.collections.change.CollectionDifference;
import com.mathworks.toolbox.cmlinkutils.file.change.SnapshotEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.file.StringPathEntry;
import com.mathworks.util.Pair;

import java.util.Collection;

public class ChangePropertyRegistryUtil {

    /**
     * Fills the registry in this order: additions, then deletions, then modifications. Any of the
     * three groups may be empty. An empty group still asks the generator for a change value but
     * registers no path.
     */
    public static <T> void addEntries(PropertyRegistry<ProjectChange, String> propertyRegistry,
                                      CollectionDifference<SnapshotEntry<T>> difference,
                                      ProjectChangeGenerator changeGenerator,
                                      DirLookUpFactory dirLookUpFactory) {
        populate(propertyRegistry, difference.getAdditions(), dirLookUpFactory, ChangeType.ADDED, changeGenerator);
        populate(propertyRegistry, difference.getDeletions(), dirLookUpFactory, ChangeType.DELETED, changeGenerator);
        // A modification is a before/after pair that shares one path, so only the first entry of
        // each pair is registered. That entry's path is enough to place the CHANGED mark.
        populate(propertyRegistry, getFirst(difference.getModifications()), dirLookUpFactory, ChangeType.CHANGED, changeGenerator);
    }

    /**
     * Maps each pair to its first element, the entry taken from the before side of the difference.
     */
    private static <T> Collection<SnapshotEntry<T>> getFirst(Collection<Pair<SnapshotEntry<T>, SnapshotEntry<T>>> pairs) {
        return ListTransformer.transform(pairs, new SafeTransformer<Pair<SnapshotEntry<T>, SnapshotEntry<T>>, SnapshotEntry<T>>() {
            @Override
            public SnapshotEntry<T> transform(Pair<SnapshotEntry<T>, SnapshotEntry<T>> pair) {
                return pair.getFirst();
            }
        });
    }

    private static <T> void populate(PropertyRegistry<ProjectChange, String> propertyRegistry,
                                     Collection<SnapshotEntry<T>> entries,
                                     DirLookUpFactory dirLookUpFactory,
                                     ChangeType changeType,
                                     ProjectChangeGenerator changeGenerator) {
        // Makes one change value per call and shares it across all entries in the group. For
        // example, with three additions, all three paths point at the same ProjectChange that
        // generateFrom(ADDED) returned.
        ProjectChange change = changeGenerator.generateFrom(changeType);
        for (SnapshotEntry entry : entries) {
            // The DirLookup comes from the change type, so a deleted path is resolved against the
            // before snapshot and any other path against the after snapshot.
            propertyRegistry.add(new StringPathEntry(entry.getPath(), dirLookUpFactory.provideFor(changeType)), change);
        }
    }

}
