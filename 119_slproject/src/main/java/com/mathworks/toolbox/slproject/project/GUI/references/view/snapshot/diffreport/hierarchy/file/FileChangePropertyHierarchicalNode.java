/*
 * Leaf node showing one change registered at a path in the file section, other than that path
 * node's own content change, which the path node displays itself. FileDiffPathHierarchicalNode
 * creates these with its own path entry as the parent path. The label is the change's name, struck
 * through when the change is a deletion; the node has no children and cannot be edited.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.file;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.LeafNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.UniqueProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.file.StringPathEntry;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class FileChangePropertyHierarchicalNode extends LeafNode<UniqueProjectChange, ProjectException> {
    private final ProjectChange fChange;
    private final StringPathEntry fPath;

    public FileChangePropertyHierarchicalNode(ProjectChange change, StringPathEntry parentPath) {
        fChange = change;
        fPath = parentPath;
    }

    public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException {
        // A fresh, empty list on every call, since a property leaf never has anything beneath it.
        return new ArrayList<HierarchicalNode<?, ProjectException>>();
    }

    public UniqueProjectChange getContents() {
        // A new wrapper is made on each call, so successive results are different objects that
        // share the same UUID, the change ID.
        return new UniqueProjectChange(fChange);
    }

    public String getName() {
        String name = fChange.getName();
        // Only deletions are marked. The name is HTML-escaped before wrapping so that characters
        // such as < or & in it are not read as markup once Swing treats the text as HTML.
        if (fChange.getChangeType() == ChangeType.DELETED) {
            name = "<html><s>" + StringEscapeUtils.escapeHtml(name) + "</s><html>";
        }
        return name;
    }

    public String getEditableName() throws ProjectException {
        return null;
    }

    public Class<UniqueProjectChange> getType() {
        return null;
    }

    public void rename(String s) throws ProjectException {

    }

    public boolean canEdit() {
        return false;
    }

    public boolean hideEdit() {
        return true;
    }

    public void addListener(HierarchyChangeListener hierarchyChangeListener) {

    }

    public void dispose() {

    }

    /**
     * The entry of the path node that created this leaf, letting callers locate the file the
     * change belongs to.
     */
    public PathEntry<String> getParentPath() {
        return fPath;
    }
}
