/*
 * Represents one changed project reference as a leaf of the comparison tree. The node uses its
 * diff path both as its contents and as the source of its name. It looks up the matching
 * ReferenceChange in the property registry once, at construction. Editing is disabled and hidden,
 * and rename, listener and dispose calls do nothing.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.reference;

import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.reference.ReferenceDiffPath;
import com.mathworks.toolbox.slproject.project.snapshot.reference.changetypes.ReferenceChange;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class ReferenceDiffNode implements HierarchicalNode<ReferenceDiffPath, ProjectException> {

    private final ReferenceDiffPath fPath;
    private final ReferenceChange fReferenceChange;

    public ReferenceDiffNode(@NotNull final ReferenceDiffPath path, @NotNull final PropertyRegistry<ProjectChange, Unique> propertyRegistry) {
        fPath = path;

        // The lookup runs once, and getChange returns this stored result instead of querying the
        // registry again.
        fReferenceChange = propertyRegistry.findChangeAtPath(path, ReferenceChange.class);
    }

    @Override public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException {
        return null;
    }

    @Override public ReferenceDiffPath getContents() {
        return fPath;
    }

    @Override public boolean isLeaf() {
        return true;
    }

    @Override public String getName() {
        // The label comes from the diff path, not from the change found at construction.
        return fPath.getName();
    }

    @SuppressWarnings("WeakerAccess")
    public ReferenceChange getChange() {
        // Returns the change that findChangeAtPath gave for this node's path when the node was
        // built.
        return fReferenceChange;
    }

    @Override public String getEditableName() throws ProjectException {
        return null;
    }

    @Override public Class<ReferenceDiffPath> getType() {
        return null;
    }

    @Override public void rename(String name) throws ProjectException {
        // no implementation needed
    }

    @Override public boolean canEdit() {
        return false;
    }

    @Override public boolean hideEdit() {
        // Unlike PathRootNode, which returns false, this node reports its edit option as hidden.
        return true;
    }

    @Override public void addListener(HierarchyChangeListener hierarchyChangeListener) {
        // no implementation needed
    }

    @Override public void dispose() {
        // no implementation needed
    }
}
