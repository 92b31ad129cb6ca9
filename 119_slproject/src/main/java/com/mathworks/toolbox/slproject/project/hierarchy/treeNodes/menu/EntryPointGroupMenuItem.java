/*
 * Abstract base for context menu items on entry point manager nodes: it fixes the value type and
 * gives subclasses a helper that reads a node's entry point manager, leaving the name, enablement
 * and action to them.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.IdentifiableEntryPointManager;

/** Context menu items that operate on entry point groups */
public abstract
class EntryPointGroupMenuItem
    implements HierarchicalNodeMenuItem<IdentifiableEntryPointManager, ProjectException>
{
    //
    // HierarchicalNodeMenuItem methods
    //

    // Operate on identifiable entry point managers only.

    @Override
    public Class<IdentifiableEntryPointManager> getValueType()
    {
        return IdentifiableEntryPointManager.class;
    }


    //
    // Internal helper methods
    //

    protected static EntryPointManager getCategory(
        HierarchicalNode<?,ProjectException> node
    )
    {
        // The cast is to EntryPointManager and throws ClassCastException for a node holding
        // anything else.
        return (EntryPointManager) node.getContents();
    }
}
