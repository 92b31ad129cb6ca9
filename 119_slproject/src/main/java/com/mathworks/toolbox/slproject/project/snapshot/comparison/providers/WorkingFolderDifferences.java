/*
 * Finds the working folder reference differences between the before and after projects of a
 * ProjectDiff and records them in a PropertyRegistry. compare() passes both projects' reference
 * collections to CollectionComparator, using a UUID extractor for identity and ReferenceComparator
 * for content. It then builds a key-to-description map from the working folders that each OSGi
 * factory creates for the after project. Finally it hands the registry two transformers: one wraps
 * a reference as a WorkingFolderDiffPath tree node, and the other turns a before/after pair into a
 * WorkingFolderChange that reads that map.
 */
package com.mathworks.toolbox.slproject.project.snapshot.comparison.providers;

import com.mathworks.toolbox.cmlinkutils.collections.change.CollectionComparator;
import com.mathworks.toolbox.cmlinkutils.collections.change.CollectionDifference;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.customization.WorkingFolderExtensionFactory;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiWorkingFolderDefinitionProvider;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.ProjectDiff;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.workingfolder.WorkingFolderDiffPath;
import com.mathworks.toolbox.slproject.project.snapshot.workingfolder.changetypes.WorkingFolderChange;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReference;
import com.mathworks.util.Pair;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class WorkingFolderDifferences implements ProjectDifferenceProvider<Unique>{
    /**
     * Source of the two project states; compare() reads both of them on each call.
     */
    private final ProjectDiff fProjectDiff;

    public WorkingFolderDifferences (final ProjectDiff projectDiff) {
        fProjectDiff = projectDiff;
    }

    /**
     * Builds a new registry on every call. Any ProjectException thrown while reading either
     * project propagates to the caller.
     */
    public PropertyRegistry<ProjectChange, Unique> compare() throws ProjectException {
        final PropertyRegistry <ProjectChange, Unique> registry = new PropertyRegistry<ProjectChange, Unique>();

        final ProjectManager beforeChangeSet = fProjectDiff.getProjectBefore();
        final ProjectManager afterChangeSet = fProjectDiff.getProjectAfter();

        //Find all working folder changes
        final CollectionDifference<WorkingFolderReference> referenceDifferences =
            CollectionComparator.compare(beforeChangeSet.getWorkingFolderReferenceManager().getReferences(),
            afterChangeSet.getWorkingFolderReferenceManager().getReferences(),
            new UuidExtractor<WorkingFolderReference>(),
            new ReferenceComparator());

        // Find all working folders offered by the OSGi folder providers for the later project
        final Collection <WorkingFolderExtensionFactory> factories =
            OsgiWorkingFolderDefinitionProvider.getInstance().getFactories();

        // Keyed by folder key. If two factories offer the same key, the description from the later
        // factory in iteration order overwrites the earlier one.
        final Map <String,String> folderDescriptions = new HashMap<String,String>();
        for (WorkingFolderExtensionFactory factory : factories) {
            // Only the after project is passed to the factories, so descriptions are gathered for
            // the folders that project offers.
            for (WorkingFolder folder : factory.create(afterChangeSet).getFolders()) {
                folderDescriptions.put(folder.getKey(), folder.getDescription());
            }
        }

        //finally add browser nodes for each change
        registry.updateRegistry(referenceDifferences,
            new SafeTransformer<WorkingFolderReference, PathEntry<Unique>>() {
                public PathEntry<Unique> transform(WorkingFolderReference workingFolderReference) {
                    return new WorkingFolderDiffPath(workingFolderReference);
                }
        }, new SafeTransformer<Pair<WorkingFolderReference, WorkingFolderReference>, ProjectChange>() {
            public ProjectChange transform(Pair<WorkingFolderReference, WorkingFolderReference> pair) {
                // Every change built here receives the same map instance that was filled above.
                return new WorkingFolderChange(pair.getFirst(), pair.getSecond(), folderDescriptions);
            }
        });

        return registry;
    }

    /**
     * Orders references by a combined string of type, key and stored path, so two references with
     * the same UUID that differ in any of these fields compare as unequal.
     */
    private static class ReferenceComparator implements Comparator<WorkingFolderReference> {
        public int compare(WorkingFolderReference before, WorkingFolderReference after) {
            if (before == null || after == null) {
                return -1;
            }

            return stringified(before).compareTo(stringified(after));
        }

        private String stringified(WorkingFolderReference reference) {
            // For example, type "A", key "k" and stored path "p/q" give "A::k:p/q". The separator
            // after the type is "::" and the one after the key is ":".
            return reference.getType() + "::" + reference.getKey() + ":" + reference.getStoredPath();
        }
    }
}
