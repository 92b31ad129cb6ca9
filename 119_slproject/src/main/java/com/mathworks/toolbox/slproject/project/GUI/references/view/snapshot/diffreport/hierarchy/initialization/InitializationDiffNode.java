/*
 * Wraps one InitFileDiffPath as a leaf of the difference tree. It looks up the matching
 * InitFileChange in the property registry once, when constructed, and then uses it both for
 * getChange and for the displayed name. The node has no children, cannot be edited or listened to,
 * and asks for the edit control to be hidden.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.initialization;

import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.iniitialization.InitFileDiffPath;
import com.mathworks.toolbox.slproject.project.snapshot.iniitialization.changetypes.InitFileChange;

import java.util.ArrayList;
import java.util.List;

public class InitializationDiffNode implements HierarchicalNode<InitFileDiffPath, ProjectException> {

    private final InitFileDiffPath fPath;
    private final InitFileChange fInitFileChange;

    public InitializationDiffNode(InitFileDiffPath path, PropertyRegistry<ProjectChange, Unique> propertyRegistry ){
        fPath = path;
        // The result is kept for the node's lifetime, so this node does not see a later change in
        // the registry.
        fInitFileChange = propertyRegistry.findChangeAtPath(path, InitFileChange.class);
    }

    public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException {
        // A fresh empty list is returned each time, consistent with isLeaf returning true.
        return new ArrayList<HierarchicalNode<?, ProjectException>>();
    }

    public InitFileDiffPath getContents() {
        return fPath;
    }

    public InitFileChange getChange() {
        return fInitFileChange;
    }

    public boolean isLeaf() {
        return true;
    }

    public String getName() {
        // The label comes from the change found at construction, not from the path.
        return fInitFileChange.getName();
    }

    @Override
    public String getEditableName() throws ProjectException {
        return null;
    }

    public Class<InitFileDiffPath> getType() {
        return InitFileDiffPath.class;
    }

    public void rename(String newValue) throws ProjectException {
        // Not editable.
    }

    public boolean canEdit() {
        return false;
    }

    public boolean hideEdit() {
        // Unlike the root, category and label nodes, this node returns true, so the edit control
        // is hidden.
        return true;
    }

    public void addListener(HierarchyChangeListener listener) {
        //not listenable
    }

    public void dispose() {

    }
}
