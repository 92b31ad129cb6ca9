/*
 * Wraps a ProjectNodeStatus and gives it a string identity taken from the constant's toString
 * text, with a null status standing for the "status is" root.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class UniqueProjectNodeStatus implements Unique
{
    private final ProjectNodeStatus fProjectNodeStatus;

    public UniqueProjectNodeStatus( final ProjectNodeStatus nodeStatus )
    {
        fProjectNodeStatus = nodeStatus;
    }

    public ProjectNodeStatus getProjectNodeStatus()
    {
        return fProjectNodeStatus;
    }

    @Override
    public String getUUID()
    {
        // Null is what the root's getContents passes, so it maps to the root's label instead of
        // calling toString on null.
        if (fProjectNodeStatus == null)
        {
            return SlProjectResources.getFilterString( "gui.statusIs" );
        }
        else
        {
            return fProjectNodeStatus.toString();
        }
    }
}
