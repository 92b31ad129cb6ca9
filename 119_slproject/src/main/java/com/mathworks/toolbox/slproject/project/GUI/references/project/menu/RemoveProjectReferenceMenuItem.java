/*
 * Removes references to other projects from the current project, using the generic folder-removal
 * item fed with the project reference manager. It narrows that base item in two ways. canPerform
 * refuses any node whose parent project root differs from this project's root. performAction asks
 * the user to confirm each selected node before the base class removes anything. A single cancel
 * stops the whole removal.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.list.ReferencedProjectNode;
import com.mathworks.toolbox.slproject.project.GUI.references.list.menu.RemoveFolderMenuItem;
import com.mathworks.toolbox.slproject.project.GUI.references.project.access.ProjectWarnOnRemovingReferenceHandler;
import com.mathworks.toolbox.slproject.project.GUI.references.project.link.ProjectReferenceLink;
import com.mathworks.toolbox.slproject.project.GUI.references.project.link.ReferenceLink;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;

import java.io.File;
import java.util.Collection;

public class RemoveProjectReferenceMenuItem
    extends RemoveFolderMenuItem<ProjectReference,ProjectReferenceLink>
{
    private final ViewContext fViewContext;
    /**
     * Root of the project this menu belongs to, taken from the ProjectManager at construction.
     * canPerform compares it with each referenced project node's parent root, so only nodes whose
     * parent is this project can be removed.
     */
    private final File fProjectRoot;
    
    public RemoveProjectReferenceMenuItem(final ProjectManager service,
                                          final ViewContext viewContext)
    {
        super(service.getProjectReferenceManager(), viewContext);
        fViewContext = viewContext;
        fProjectRoot = service.getProjectRoot();
    }
    
    @Override
    public Class<ProjectReferenceLink> getValueType()
    {
        return ProjectReferenceLink.class;
    }
    
    @Override
    protected ProjectReferenceLink fromNode(final HierarchicalNode<?,ProjectException> node)
    {
        return (ProjectReferenceLink) node.getContents();
    }
    
    @Override
    public boolean canPerform(final Collection<HierarchicalNode<?,ProjectException>> targets)
    {
        if (!super.canPerform(targets)) {
            return false;
        }
        
        // Only ReferencedProjectNode targets are checked, and other node types pass through. For
        // example, if one of three selected nodes reports a parent root other than fProjectRoot,
        // the method returns false and none of the selection can be removed.
        for (final HierarchicalNode<?,?> target : targets) {
            if (target instanceof ReferencedProjectNode) {
                /* Get parent root. */
                final File parentRoot = ((ReferencedProjectNode) target).getParentRoot();
                
                if (!fProjectRoot.equals(parentRoot)) {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    @Override
    public void performAction(
        final Collection<HierarchicalNode<?,ProjectException>> targets) throws ProjectException
    {
        // Every target is confirmed before any is removed, so cancelling at the second of three
        // dialogs returns without removing even the first. The contents of every target must be a
        // ReferenceLink, or the cast fails.
        for (final HierarchicalNode<?,ProjectException> target : targets) {
            /* Ask the user to confirm that the reference should be removed. */
            final ProjectWarnOnRemovingReferenceHandler tester =
                new ProjectWarnOnRemovingReferenceHandler();
            try {
                if (!tester.confirmWithUser(((ReferenceLink) target.getContents()).getReference(),
                                            fViewContext)) {
                    /* User cancelled. */
                    return;
                }
            } finally {
                // Disposed in finally, so each handler is released whether the user confirms,
                // cancels or the dialog throws.
                tester.dispose();
            }
        }
        
        super.performAction(targets);
    }
}
