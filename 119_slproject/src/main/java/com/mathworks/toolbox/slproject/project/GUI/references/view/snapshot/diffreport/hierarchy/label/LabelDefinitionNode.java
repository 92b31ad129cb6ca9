/*
 * Wraps one LabelDiffPath as a leaf of the difference tree under a category node. At construction
 * it scans the properties the registry holds at that path and keeps the first one that is a
 * LabelDefinitionChange, or null when none is. The displayed name uses that change's name and
 * falls back to the path's name. The node offers no editing, renaming or listening.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.label;

import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.LeafNode;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.label.LabelDiffPath;
import com.mathworks.toolbox.slproject.project.snapshot.label.changetypes.LabelDefinitionChange;

import java.util.Collection;
import java.util.List;

public class LabelDefinitionNode extends LeafNode<LabelDiffPath, ProjectException> {

    private final LabelDiffPath fLabelDiffPath;
    private final LabelDefinitionChange fLabelChange;

    public LabelDefinitionNode(LabelDiffPath labelDiffPath,  PropertyRegistry<ProjectChange, Unique> propertyRegistry) {
        fLabelDiffPath = labelDiffPath;
        // The search runs once, so this node does not see later updates to the registry.
        fLabelChange = findContentChange(labelDiffPath, propertyRegistry);
    }

    private static LabelDefinitionChange findContentChange(LabelDiffPath labelDiffPath, PropertyRegistry<ProjectChange, Unique> propertyRegistry) {
        // The cast through the raw Collection lets the returned properties be iterated as
        // ProjectChange values. Other property types are skipped, and when several match, the
        // first in iteration order wins.
        for (ProjectChange change : (Collection<ProjectChange>) (Collection) propertyRegistry.getPropertiesAt(labelDiffPath)) {
            if (change instanceof LabelDefinitionChange) {
                return (LabelDefinitionChange) change;
            }
        }
        // Null here means no label definition change is recorded at the path, and getName relies
        // on that to fall back to the path's name.
        return null;
    }

    public LabelDefinitionChange getChange() {
        return fLabelChange;
    }

    @Override
    public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException {
        // For this leaf, null is returned rather than an empty list.
        return null;
    }

    @Override
    public LabelDiffPath getContents() {
        return fLabelDiffPath;
    }

    @Override
    public String getName() {
        // For example, a label path with no matching change shows the path's name; otherwise the
        // change supplies the name.
        if (fLabelChange == null) {
            return fLabelDiffPath.getName();
        }
        return fLabelChange.getName();
    }

    public String getEditableName() throws ProjectException {
        return null;
    }

    public Class<LabelDiffPath> getType() {
        return LabelDiffPath.class;
    }

    public void rename(String newValue) throws ProjectException {
        // Not editable.
    }

    public boolean canEdit() {
        return false;
    }

    public boolean hideEdit() {
        return false;
    }

    public void addListener(HierarchyChangeListener listener) {
        //not listenable
    }

    public void dispose() {

    }
}
