/*
 * Represents one changed shortcut as a leaf of the comparison tree and looks up the matching
 * ShortcutChange in the property registry once, at construction. Unlike ReferenceDiffNode, it
 * takes its displayed name from that change rather than from the path, reports ShortcutDiffPath as
 * its type, and returns an empty child list. Editing is disabled and hidden, and rename, listener
 * and dispose calls do nothing.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.shortcut;

import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.shortcut.ShortcutDiffPath;
import com.mathworks.toolbox.slproject.project.snapshot.shortcut.changetypes.ShortcutChange;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ShortcutDiffNode implements HierarchicalNode<ShortcutDiffPath, ProjectException> {

    private final ShortcutDiffPath fPath;
    private final ShortcutChange fShortcutChange;

    public ShortcutDiffNode(@NotNull final ShortcutDiffPath path, @NotNull final PropertyRegistry<ProjectChange, Unique> propertyRegistry) {
        fPath = path;
        // The lookup runs once, and both getName and getChange use this stored result.
        fShortcutChange = propertyRegistry.findChangeAtPath(path, ShortcutChange.class);
    }

    @Override public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException {
        // A fresh empty list is returned on every call, matching isLeaf always returning true.
        return new ArrayList<>();
    }

    @Override public ShortcutDiffPath getContents() {
        return fPath;
    }

    @SuppressWarnings("WeakerAccess")
    public ShortcutChange getChange() {
        return fShortcutChange;
    }

    @Override public boolean isLeaf() {
        return true;
    }

    @Override public String getName() {
        // Requires that findChangeAtPath returned a change for this path; if it returned null,
        // this call throws NullPointerException.
        return fShortcutChange.getName();
    }

    @Override public String getEditableName() throws ProjectException {
        return null;
    }

    @Override public Class<ShortcutDiffPath> getType() {
        // Unlike ReferenceDiffNode, this node reports its contents class as its type.
        return ShortcutDiffPath.class;
    }

    @Override public void rename(String name) throws ProjectException {
        // no implementation needed
    }

    @Override public boolean canEdit() {
        return false;
    }

    @Override public boolean hideEdit() {
        return true;
    }

    @Override public void addListener(HierarchyChangeListener hierarchyChangeListener) {
        // no implementation needed
    }

    @Override public void dispose() {
        // no implementation needed
    }
}
