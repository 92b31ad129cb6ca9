/*
 * Adds a menu action that deletes the export profiles behind the selected tree nodes.
 * performAction maps each node's contents to an ExportProfile and then calls deleteProfile on the
 * manager for each one in turn, on the calling thread. needsSwing returns false because no dialog
 * or component is involved. The action reports itself as always applicable and performable.
 */
package com.mathworks.toolbox.slproject.project.GUI.export.profiles.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Collection;

import javax.swing.Icon;

public class RemoveExportProfileMenu implements HierarchicalNodeMenuItem<ExportProfile, ProjectException>
{
    public static final String ID = "export.profile.ui.menu.removeProfile"; 

    private final ExportProfileManager fExportProfileManager;

    public RemoveExportProfileMenu(ExportProfileManager exportProfileManager)
    {
        fExportProfileManager = exportProfileManager;
    }

    @Override
    public Class<ExportProfile> getValueType()
    {
        return ExportProfile.class;
    }

    @Override
    public boolean needsSwing()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return SlProjectResources.getString(getID());
    }

    @Override
    public String getID()
    {
        return ID;
    }

    @Override
    public void performAction(Collection<HierarchicalNode<?, ProjectException>> nodes) throws ProjectException
    {
        // The cast assumes every selected node holds an ExportProfile, which getValueType
        // declares; a node holding anything else throws ClassCastException here.
        Collection<ExportProfile> profiles =
            ListTransformer.transform(nodes, new SafeTransformer<HierarchicalNode<?, ProjectException>, ExportProfile>() {
                @Override
                public ExportProfile transform(HierarchicalNode<?, ProjectException> input)
                {
                    return (ExportProfile) input.getContents();
                }
            });
        // Deletions happen one at a time, so a ProjectException from one deleteProfile call stops
        // the loop and leaves the remaining selected profiles in place.
        for (ExportProfile profile : profiles) {
            fExportProfileManager.deleteProfile(profile);
        }
    }

    @Override
    public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> nodes)
    {
        return true;
    }

    @Override
    public boolean isApplicable(Collection<HierarchicalNode<?, ProjectException>> nodes)
    {
        return true;
    }

    @Override
    public Icon getIcon()
    {
        return null;
    }
}
