/*
 * Supplies a context-menu action that opens the folder reference held by a tree node. The entry is
 * shown and enabled for any selection, and it has no icon. When triggered, it takes the contents
 * of the first selected node, casts them to FolderReference and passes them, with the stored view
 * context, to ProjectReferenceOpener.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.project.access.ProjectReferenceOpener;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Collection;

import javax.swing.Icon;

public class OpenReferenceMenuItem implements HierarchicalNodeMenuItem<FolderReference,ProjectException>
{
    /**
     * Captured once at construction and passed unchanged to ProjectReferenceOpener on each action.
     */
    private final ViewContext fViewContext;

    
    public OpenReferenceMenuItem(final ViewContext viewContext)
    {
        fViewContext = viewContext;
    }
    
    @Override
    public Class<FolderReference> getValueType()
    {
        return FolderReference.class;
    }
    
    @Override
    public Icon getIcon()
    {
        return null;
    }
    @Override
    public boolean needsSwing()
    {
        return false;
    }
    
    @Override
    public String getName()
    {
        return SlProjectResources.getString("view.references.open");
    }
    
    @Override
    public String getID()
    {
        return "reference.open";
    }
    
    @Override
    public void performAction(final Collection<HierarchicalNode<?,ProjectException>> targets)
        throws ProjectException
    {
        // Only the first target is opened, even when several nodes are selected. The collection
        // must not be empty, since next() on an empty iterator throws NoSuchElementException. The
        // first node must also hold a FolderReference, or the cast throws ClassCastException.
        final FolderReference reference = 
            (FolderReference) targets.iterator().next().getContents();
        
        ProjectReferenceOpener.open(reference, fViewContext);
    }
    
    @Override
    public boolean canPerform(final Collection<HierarchicalNode<?,ProjectException>> targets)
    {
        // No check is made on the selection, so the entry stays enabled whatever nodes are chosen.
        return true;
    }
    
    @Override
    public boolean isApplicable(final Collection<HierarchicalNode<?,ProjectException>> targets)
    {
        return true;
    }
}
