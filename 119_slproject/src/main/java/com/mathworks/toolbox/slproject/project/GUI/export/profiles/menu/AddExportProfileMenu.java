/*
 * Adds a menu action that asks the user for a name and creates an export profile with that name.
 * performAction opens a NewExportProfileDialog over the view context's component and stops if the
 * input is null or empty. Otherwise it submits the creation to the shared ProjectExecutor, so the
 * profile manager is called from that executor and not from the thread that ran the action. A
 * ProjectException from the creation is passed to the view context's handler. The action reports
 * itself as always applicable and performable, whatever nodes are selected.
 */
package com.mathworks.toolbox.slproject.project.GUI.export.profiles.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.export.profiles.IdentifiableExportProfileManager;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManager;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileSpecification;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Collection;

import javax.swing.Icon;

public class AddExportProfileMenu implements HierarchicalNodeMenuItem<IdentifiableExportProfileManager, ProjectException>
{
    /**
     * Doubles as the resource key, since getName looks up the localized menu text by getID().
     */
    public static final String ID = "export.profile.ui.menu.addProfile"; 

    private final ViewContext fViewContext;
    private final ExportProfileManager fExportProfileManager;

    public AddExportProfileMenu(ViewContext viewContext, ExportProfileManager exportProfileManager)
    {
        fViewContext = viewContext;
        fExportProfileManager = exportProfileManager;
    }

    @Override
    public Class<IdentifiableExportProfileManager> getValueType()
    {
        return IdentifiableExportProfileManager.class;
    }

    @Override
    public boolean needsSwing()
    {
        return true;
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
        final String newName = new NewExportProfileDialog(fViewContext.getComponent()).acquireInput();
        // A null result is taken as a cancelled dialog; an empty name is rejected the same way, so
        // no profile is created and nothing runs on the executor.
        if (newName == null || newName.isEmpty()) {
            return;
        }

        // newName is final so the anonymous Runnable can capture it; the dialog has already closed
        // by this point.
        ProjectExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run()
            {
                try {
                    fExportProfileManager.createProfile(new ExportProfileSpecification(newName));
                } catch (ProjectException e) {
                    // The exception cannot leave the background task, so it is reported through
                    // the view context instead of reaching the caller of performAction.
                    fViewContext.handle(e);
                }
            }
        });
    }

    @Override
    public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> nodes)
    {
        // The selected nodes are ignored, because adding a profile does not depend on the current
        // selection.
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
