package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

/**
 * An entry point group corresponding to entry points that aren't in a group
 */
public class NullEntryPointGroup implements EntryPointGroup
{
    /**
     * The display name comes from the resource bundle because there is no real group to take a
     * name from.
     */
    public String getName()
    {
        return SlProjectResources.getString( "Tab.SimulinkProjectShortcuts.NoGroupName" );
    }

    /**
     * Always null, since this group has no identity of its own.
     */
    public String getUUID()
    {
        return null;
    }
}
