/*
 * Presents a single export profile as a leaf in the profile tree, with the profile itself as the
 * node's contents and its name as the label. Renaming writes straight through to the profile with
 * setName. The node is always editable and never reports children.
 */
package com.mathworks.toolbox.slproject.project.GUI.export.profiles;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.LeafNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.List;

public class ExportProfileHierarchicalNode extends LeafNode<ExportProfile, ProjectException> {

    private final ExportProfile fExportProfile;
    private final ExportProfileManager fExportProfileManager;

    public ExportProfileHierarchicalNode(ExportProfile exportProfile,
                                         ExportProfileManager exportProfileManager) {
        fExportProfile = exportProfile;
        fExportProfileManager = exportProfileManager;
    }

    @Override
    public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException {
        // A leaf has no children, so this call fails with an unchecked exception rather than
        // returning an empty list.
        throw new UnsupportedOperationException();
    }

    @Override
    public ExportProfile getContents() {
        return fExportProfile;
    }

    @Override
    public String getName() {
        try {
            return fExportProfile.getName();
        } catch (ProjectException e) {
            // A failed name lookup is logged and a localized error status string is shown as the
            // label, so drawing the tree does not fail.
            ProjectExceptionHandler.logException(e);
            return SlProjectResources.getString("status.error");
        }
    }

    /**
     * Unlike getName, this lets the exception propagate, so an in-place editor never starts from
     * the error placeholder text.
     */
    public String getEditableName() throws ProjectException {
        return fExportProfile.getName();
    }

    @Override
    public Class<ExportProfile> getType() {
        return ExportProfile.class;
    }

    /**
     * Listeners are not kept, so this node never reports hierarchy changes itself.
     */
    public void addListener(HierarchyChangeListener listener) {

    }

    public void rename(String newName) throws ProjectException {
        fExportProfile.setName(newName);
    }

    /**
     * canEdit returning true together with hideEdit returning false makes the profile name
     * editable in the tree.
     */
    public boolean canEdit() {
        return true;
    }

    public boolean hideEdit() {
        return false;
    }

    public void dispose() {

    }
}
