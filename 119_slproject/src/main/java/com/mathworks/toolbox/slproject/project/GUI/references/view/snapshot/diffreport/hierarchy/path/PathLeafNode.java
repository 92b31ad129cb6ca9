/*
 * Wraps one changed path entry as a childless tree node, passing the entry and its change to the
 * file-diff base node with two null arguments, and shows the entry's full path after a "$/"
 * prefix.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.path;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.file.FileDiffPathHierarchicalNode;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.file.StringPathEntry;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class PathLeafNode extends FileDiffPathHierarchicalNode {

    private final StringPathEntry fPathEntry;

    public PathLeafNode(@NotNull final StringPathEntry pathEntry,
                        @NotNull final ProjectChange change) {
        super(pathEntry, null, null, change);
        // The entry is also kept here because getUndecoratedName needs its full path.
        fPathEntry = pathEntry;
    }

    @Override public Class<StringPathEntry> getType() {
        return super.getType();
    }

    @Override public String getUndecoratedName() {
        // The empty separator means a full path of "a/b.m" yields "$/a/b.m".
        return String.join("", "$/", fPathEntry.getFullPath());
    }

    @Override public boolean isLeaf() {
        return true;
    }

    @Override public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException {
        // A fresh empty list is returned on every call instead of null, matching isLeaf always
        // returning true.
        return new ArrayList<>();
    }
}
