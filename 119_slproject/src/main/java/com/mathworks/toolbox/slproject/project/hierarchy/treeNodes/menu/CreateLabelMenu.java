/*
 * Creates a label under the category held by the selected node. performAction reuses one
 * StringRetrieverDialog and asks it for a name once per node. For each non-empty name it submits a
 * task that looks up the node's category by UUID in the category manager and adds a label with a
 * newly generated UUID. canPerform allows exactly one selected node, so in practice there is one
 * prompt and one task. Errors inside the task go to the view context.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.StringRetrieverDialog;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelDefinitionSet;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Collection;

import javax.swing.Icon;

/**
 * {@link HierarchicalNodeMenuItem} for creating labels.
 */
public class CreateLabelMenu extends CategoryInstanceMenuItem {

    private final ProjectManager fProjectManager;
    private final ViewContext fViewContext;

    public CreateLabelMenu(ProjectManager manager, ViewContext viewContext) {
        fViewContext = viewContext;
        fProjectManager = manager;
    }

    @Override
    public String getName() {
        return SlProjectResources.getString("labelBrowser.label.add");
    }

    @Override
    public String getID() {
        return "item.selector.add";
    }

    @Override
    public void performAction(Collection<HierarchicalNode<?, ProjectException>> nodes)
        throws ProjectException {
        final StringRetrieverDialog dialog =
            new StringRetrieverDialog("category.selector.label.specify", fViewContext
                .getComponent());
        for (final HierarchicalNode<?, ProjectException> node : nodes) {
            final String labelToCreate = dialog.get();
            // A null or empty answer stops the loop, so no label is created for this node or any
            // later one; the dialog is still disposed below.
            if (labelToCreate == null || labelToCreate.isEmpty()) break;

            ProjectExecutor.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The node's category is used only for its UUID; the label is created on
                        // the instance the category manager returns for that UUID.
                        fProjectManager
                            .getCategoryManager()
                            .getCategoryByUUID(getCategory(node).getUUID())
                            .createLabel(
                                new LabelDefinitionSet(labelToCreate, LabelDefinitionSet.newUUID()));
                    } catch (ProjectException e) {
                        fViewContext.handle(e);
                    }
                }
            });
        }
        // Disposed once, after all prompts, because the same dialog serves every node.
        dialog.dispose();
    }

    @Override
    public boolean needsSwing() {
        return true;
    }

    @Override
    public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        // Exactly one node; an empty or multiple selection disables the item.
        return nodes.size() == 1;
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
