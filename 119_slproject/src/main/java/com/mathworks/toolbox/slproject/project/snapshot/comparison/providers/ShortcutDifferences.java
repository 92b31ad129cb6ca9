/*
 * Compares the visible shortcuts (entry points) of the before and after projects in a ProjectDiff
 * and returns a registry keyed by Unique values. getShortcuts drops entry points that are not
 * visible, CollectionComparator matches the rest by UUID and compares matches with
 * ShortcutComparator. updateRegistry then records a ShortcutDiffPath for each entry point and a
 * ShortcutChange for each pair. Each ShortcutChange receives the project root of the side it can
 * use.
 */
package com.mathworks.toolbox.slproject.project.snapshot.comparison.providers;

import com.mathworks.toolbox.cmlinkutils.collections.change.CollectionComparator;
import com.mathworks.toolbox.cmlinkutils.collections.change.CollectionDifference;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.managers.EntryPointManagerBase;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.ProjectDiff;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.shortcut.ShortcutDiffPath;
import com.mathworks.toolbox.slproject.project.snapshot.shortcut.changetypes.ShortcutChange;
import com.mathworks.util.Pair;

import java.io.File;
import java.util.Collection;
import java.util.Comparator;

public class ShortcutDifferences implements ProjectDifferenceProvider<Unique> {
    private final ProjectDiff fProjectDiff;

    public ShortcutDifferences(ProjectDiff projectDiff) {
        fProjectDiff = projectDiff;
    }

    @Override
    public PropertyRegistry<ProjectChange, Unique> compare() throws ProjectException {
        PropertyRegistry<ProjectChange, Unique> registry = new PropertyRegistry<ProjectChange, Unique>();
        ProjectManager before = fProjectDiff.getProjectBefore();
        ProjectManager after = fProjectDiff.getProjectAfter();
        // Hidden entry points are filtered out first, so a shortcut hidden on one side is absent
        // from that side's list rather than compared.
        CollectionDifference<EntryPoint> difference = CollectionComparator
                .compare(getShortcuts(before), getShortcuts(after),
                        new UuidExtractor<EntryPoint>(), new ShortcutComparator());
        // Both roots are read up front so the transformer below can pick one without calling back
        // into the managers.
        final File rootBefore = before.getProjectRoot();
        final File rootAfter = after.getProjectRoot();
        registry.updateRegistry(difference, new SafeTransformer<EntryPoint, PathEntry<Unique>>() {
            @Override
            public PathEntry<Unique> transform(EntryPoint entryPoint) {
                return new ShortcutDiffPath(entryPoint);
            }
        }, new SafeTransformer<Pair<EntryPoint, EntryPoint>, ProjectChange>() {
            @Override public ProjectChange transform(
                    Pair<EntryPoint, EntryPoint> entryPointEntryPointPair) {
                EntryPoint before = entryPointEntryPointPair.getFirst();
                EntryPoint after = entryPointEntryPointPair.getSecond();
                // With no before entry the after root is used; in every other case, including a
                // missing after entry, the before root is used.
                File root = before == null ? rootAfter : rootBefore;
                return new ShortcutChange(before, after, root);
            }
        });
        return registry;
    }

    /**
     * ListTransformer with a SafeListFilter keeps only entry points whose isVisible returns true.
     */
    private Collection<EntryPoint> getShortcuts(ProjectManager manager) throws ProjectException {
        return ListTransformer.transform(manager.getEntryPointManager().getEntryPoints(),
                new SafeListFilter<EntryPoint>() {
                    @Override
                    public boolean accept(EntryPoint value) {
                        return value.isVisible();
                    }
                });
    }

    private static class ShortcutComparator implements Comparator<EntryPoint> {

        @Override
        public int compare(EntryPoint o1, EntryPoint o2) {
            // A null on either side yields -1, so a missing shortcut never compares as 0.
            if (o1 == null || o2 == null) {
                return -1;
            }
            return stringified(o1).compareTo(stringified(o2));
        }

        private String stringified(EntryPoint shortcut) {
            EntryPointGroup group = shortcut.getGroup();
            // Shortcuts without a group use the fixed text noGroup, so two ungrouped shortcuts
            // agree on this part of the key.
            String groupId = group == null ? "noGroup" : group.getUUID();
            // Type, name, group UUID and encoded icon together decide whether two matched
            // shortcuts compare as 0; no other field of an entry point affects the comparison.
            return shortcut.getType() + ":" + shortcut.getName() + ":" + groupId + ":" + EntryPointManagerBase
                    .encode(shortcut.getIcon());
        }
    }
}
