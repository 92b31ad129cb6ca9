package com.mathworks.toolbox.slproject.project.entrypoint;

import com.mathworks.toolbox.shared.computils.util.Unique;

/**
 * A named grouping of entry points, also identified by a UUID.
 */
public interface EntryPointGroup extends Unique
{
    /**
     * @return The name of this EntryPointGroup
     */
    String getName();
    
}
