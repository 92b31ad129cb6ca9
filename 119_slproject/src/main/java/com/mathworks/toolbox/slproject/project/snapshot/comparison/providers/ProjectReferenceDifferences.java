/*
 * Compares the project references of the before and after projects in a ProjectDiff and returns a
 * registry keyed by Unique values. CollectionComparator matches references by UUID through
 * UuidExtractor and compares matched ones with ReferenceComparator. updateRegistry then turns each
 * reference into a ReferenceDiffPath and each before/after pair into a ReferenceChange.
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
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.ProjectDiff;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.reference.ReferenceDiffPath;
import com.mathworks.toolbox.slproject.project.snapshot.reference.changetypes.ReferenceChange;
import com.mathworks.util.Pair;

import java.util.Comparator;

public class ProjectReferenceDifferences implements ProjectDifferenceProvider<Unique> {
    private final ProjectDiff fProjectDiff;

    public ProjectReferenceDifferences(ProjectDiff projectDiff) {
        fProjectDiff = projectDiff;
    }

    @Override
    public PropertyRegistry<ProjectChange, Unique> compare() throws ProjectException {
        PropertyRegistry<ProjectChange, Unique> registry = new PropertyRegistry<ProjectChange, Unique>();
        ProjectManager before = fProjectDiff.getProjectBefore();
        ProjectManager after = fProjectDiff.getProjectAfter();
        // References are matched on their UUID, while ReferenceComparator looks only at type and
        // stored path.
        CollectionDifference<ProjectReference> difference = CollectionComparator
                .compare(before.getProjectReferenceManager().getReferences(),
                        after.getProjectReferenceManager().getReferences(),
                        new UuidExtractor<ProjectReference>(), new ReferenceComparator());
        registry.updateRegistry(difference, new SafeTransformer<ProjectReference, PathEntry<Unique>>() {
            @Override
            public PathEntry<Unique> transform(ProjectReference projectReference) {
                return new ReferenceDiffPath(projectReference);
            }
        }, new SafeTransformer<Pair<ProjectReference, ProjectReference>, ProjectChange>() {
            @Override public ProjectChange transform(
                    Pair<ProjectReference, ProjectReference> projectReferenceProjectReferencePair) {
                // First and second are handed to ReferenceChange unchanged, in the order the pair
                // holds them.
                return new ReferenceChange(projectReferenceProjectReferencePair.getFirst(),
                        projectReferenceProjectReferencePair.getSecond());
            }
        });
        return registry;
    }

    private static class ReferenceComparator implements Comparator<ProjectReference> {
        @Override
        public int compare(ProjectReference o1, ProjectReference o2) {
            // A null on either side yields -1, so a pair with a missing reference never compares
            // as 0.
            if (o1 == null || o2 == null) {
                return -1;
            }
            return stringified(o1).compareTo(stringified(o2));
        }

        private String stringified(ProjectReference reference) {
            // Example: a reference whose type prints as T and whose stored path is ../lib gives
            // T:../lib; two references compare as 0 only when both type and stored path text
            // match.
            return reference.getType() + ":" + reference.getStoredPath();
        }
    }
}
