/*
 * Builds the root of the path section of a comparison tree from the section's property registry.
 * Its label counts the registry's paths. Its children are built anew on each getChildren call by
 * mapping every registered path to a PathLeafNode that carries the first change recorded at that
 * path. The node holds an empty directory entry as its contents, cannot be edited, and ignores
 * rename, listener and dispose calls.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.path;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ProjectComparisonSection;
import com.mathworks.toolbox.slproject.project.snapshot.file.IsDir;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.file.StringPathEntry;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;

public class PathRootNode implements HierarchicalNode<StringPathEntry, ProjectException> {

    private final PropertyRegistry<ProjectChange, String> fPropertyRegistry;
    private final StringPathEntry fContents;

    public PathRootNode(@NotNull final ProjectComparisonSection<String> section) {
        // Only the section's property registry is kept, so the label and the children reflect
        // whatever paths the registry reports at the time they are asked for.
        this(section.getPropertyRegistry());
    }

    private PathRootNode(@NotNull final PropertyRegistry<ProjectChange, String> propertyRegistry) {
        fPropertyRegistry = propertyRegistry;
        // The contents entry has an empty path and is flagged as a directory, so it stands for the
        // root above every listed path.
        fContents = new StringPathEntry("", new IsDir());
    }


    @Override public String getName() {
        // The count covers every registered path, including any path with no recorded changes that
        // getChildren maps to null instead of a leaf.
        final int count = fPropertyRegistry.getPaths().size();
        // With three registered paths the result is the resource label, a space, then "(3)".
        return String.join("",
                           SlProjectResources.getString("view.references.snapshot.compare.diffTree.path.name"),
                           " ",
                           "(", String.valueOf(count), ")");
    }

    @SuppressWarnings("unchecked")
    @Override public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException {
        // The unchecked cast widens the transformer's result list to the child list type the
        // interface requires.
        return (List<HierarchicalNode<?, ProjectException>>) ListTransformer.transform(fPropertyRegistry.getPaths(),
                new SafeTransformer<PathEntry<String>, HierarchicalNode<?, ProjectException>>() {
                    @Override public HierarchicalNode<?, ProjectException> transform(PathEntry<String> stringPathEntry) {
                        final Collection<ProjectChange> changes = fPropertyRegistry.getPropertiesAt(stringPathEntry);
                        // A path with no recorded changes produces null rather than a leaf node.
                        if (changes.isEmpty()) {
                            return null;
                        } else {
                            // This cast requires the registry to hold only StringPathEntry
                            // instances; any other PathEntry type throws ClassCastException here.
                            final StringPathEntry pathEntry = (StringPathEntry) stringPathEntry;
                            // When several changes share one path, only the first one returned by
                            // the collection's iterator reaches the leaf.
                            final ProjectChange change = changes.iterator().next();
                            return new PathLeafNode(pathEntry, change);
                        }
                    }
                }
        );
    }

    @Override public StringPathEntry getContents() {
        return fContents;
    }

    @Override public Class<StringPathEntry> getType() {
        return StringPathEntry.class;
    }

    @Override public boolean isLeaf() {
        return false;
    }

    @Override public String getEditableName() throws ProjectException {
        return null;
    }

    @Override public void rename(String name) throws ProjectException {
        // no implementation needed
    }

    @Override public boolean canEdit() {
        return false;
    }

    @Override public boolean hideEdit() {
        return false;
    }

    @Override public void addListener(HierarchyChangeListener hierarchyChangeListener) {
        // no implementation needed
    }

    @Override public void dispose() {
        // no implementation needed
    }
}
