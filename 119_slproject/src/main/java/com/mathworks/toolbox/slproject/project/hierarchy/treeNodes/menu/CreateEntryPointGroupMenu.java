/*
 * Asks the user for a new entry point group name and creates the group. performAction opens a
 * NewEntryPointGroupDialog on the view's component, takes its text input and disposes the dialog.
 * It returns early on null or empty input. Otherwise it submits a task to the ProjectExecutor that
 * builds an EntryPointGroupDefinition from the name and passes it to the project's entry point
 * manager. Failures inside that task go to the view context. The nodes passed in are ignored, so
 * the item works for any selection.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.NewEntryPointGroupDialog;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroupDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.IdentifiableEntryPointManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Collection;

import javax.swing.Icon;

/**
 * {@link HierarchicalNodeMenuItem} for creating entry point groups.
 */
public class CreateEntryPointGroupMenu implements
    HierarchicalNodeMenuItem<IdentifiableEntryPointManager, ProjectException> {

    private final ProjectManager fProjectManager;
    private final ViewContext fViewContext;

    public CreateEntryPointGroupMenu(ProjectManager manager, ViewContext viewContext) {
        fProjectManager = manager;
        fViewContext = viewContext;
    }

    @Override
    public Class<IdentifiableEntryPointManager> getValueType() {
        return IdentifiableEntryPointManager.class;
    }

    @Override
    public String getName() {
        return SlProjectResources.getString("entryPoint.group.add");
    }

    @Override
    public String getID() {
        // Shares the ID "item.selector.add" with the category and label creation menus.
        return "item.selector.add";
    }

    @Override
    public void performAction(Collection<HierarchicalNode<?, ProjectException>> nodes)
        throws ProjectException {

        NewEntryPointGroupDialog dialog = new NewEntryPointGroupDialog(fViewContext.getComponent());
        final String newGroupName = dialog.acquireInput();
        dialog.dispose();
        // Both null and an empty string cancel; input "Tests" creates a group definition named
        // "Tests". Names made only of whitespace are not filtered here.
        if (newGroupName == null || newGroupName.isEmpty()) return;
        // The value returned by submit is not kept, so the ProjectException catch inside the task
        // is the only error reporting shown.
        ProjectExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // The entry point manager is fetched when the task runs, not when the menu item is
                // built.
                EntryPointManager entryPointManager = fProjectManager.getEntryPointManager();
                try {
                    entryPointManager.createEntryPointGroup(new EntryPointGroupDefinition(
                        newGroupName));
                } catch (ProjectException e) {
                    fViewContext.handle(e);
                }
            }
        });
    }

    @Override
    public boolean needsSwing() {
        // True because performAction shows a dialog.
        return true;
    }

    @Override
    public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }

    @Override
    public boolean isApplicable(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }

    @Override
    public Icon getIcon() {
        return null;
    }
}
