/*
 * Removes toolbox references from the current project, using the generic folder-removal item fed
 * with the toolbox reference manager. The entry only appears while ToolboxReferencingUtils.isOn()
 * returns true. It is disabled when any selected toolbox node belongs to a different project root.
 * Before the base class removes the selection, the user is asked to confirm each selected toolbox
 * node, and one cancel stops the whole removal.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.list.menu.RemoveFolderMenuItem;
import com.mathworks.toolbox.slproject.project.GUI.references.project.access.ProjectWarnOnRemovingReferenceHandler;
import com.mathworks.toolbox.slproject.project.GUI.references.project.link.ToolboxReferenceLink;
import com.mathworks.toolbox.slproject.project.GUI.references.toolbox.ReferencedToolboxNode;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReference;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReferencingUtils;

import java.io.File;
import java.util.Collection;

public class RemoveToolboxReferenceMenuItem
    extends RemoveFolderMenuItem<ToolboxReference,ToolboxReferenceLink>
{
    private final ViewContext fViewContext;
    /**
     * Root of the owning project, compared with each ReferencedToolboxNode's parent root in
     * canPerform.
     */
    private final File fProjectRoot;
    
    public RemoveToolboxReferenceMenuItem(final ProjectManager service,
                                          final ViewContext viewContext)
    {
        super(service.getToolboxReferenceManager(), viewContext);
        fViewContext = viewContext;
        fProjectRoot = service.getProjectRoot();
    }
    
    @Override
    public Class<ToolboxReferenceLink> getValueType()
    {
        return ToolboxReferenceLink.class;
    }
    
    @Override
    protected ToolboxReferenceLink fromNode(final HierarchicalNode<?,ProjectException> node)
    {
        return (ToolboxReferenceLink) node.getContents();
    }
    
    @Override
    public boolean isApplicable(final Collection<HierarchicalNode<?,ProjectException>> targets)
    {
        // The feature check comes first, so while toolbox referencing is off the base class is
        // never consulted and the item is hidden for any selection.
        return ToolboxReferencingUtils.isOn() && super.isApplicable(targets);
    }
    
    @Override
    public boolean canPerform(final Collection<HierarchicalNode<?,ProjectException>> targets)
    {
        if (!super.canPerform(targets)) {
            return false;
        }
        
        for (final HierarchicalNode<?,?> target : targets) {
            // Only toolbox nodes are checked here. A ReferencedToolboxNode built without a
            // ProjectManager has a null parent root, which never equals fProjectRoot, so any
            // selection that holds one is disabled.
            if (target instanceof ReferencedToolboxNode) {
                /* Get parent root. */
                final File parentRoot = ((ReferencedToolboxNode) target).getParentRoot();
                
                if (!fProjectRoot.equals(parentRoot)) {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    @Override
    public void performAction(final Collection<HierarchicalNode<?,ProjectException>> targets)
        throws ProjectException
    {
        for (final HierarchicalNode<?,ProjectException> target : targets) {
            // A confirmation is asked only for ReferencedToolboxNode targets, and other nodes
            // reach the base removal without a dialog. All dialogs run before any removal, so a
            // cancel on any of them returns with nothing removed.
            if (target instanceof ReferencedToolboxNode) {
                /* Ask the user to confirm that the reference should be removed. */
                final ProjectWarnOnRemovingReferenceHandler tester =
                    new ProjectWarnOnRemovingReferenceHandler();
                try {
                    if (!tester.confirmWithUser(
                        ((ToolboxReferenceLink) target.getContents()).getReference(), fViewContext)) {
                        /* User cancelled. */
                        return;
                    }
                } finally {
                    // Released in finally, whether the user confirms, cancels or the dialog
                    // throws.
                    tester.dispose();
                }
            }
        }
        
        super.performAction(targets);
    }
}
