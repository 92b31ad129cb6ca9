package com.mathworks.wizard.workflow;

import com.mathworks.wizard.Workflow;

/**
 * An abstract base class for creating workflows which are linear and do
 * not branch.
 */
public abstract class AbstractSimpleWorkflow extends AbstractWorkflow
{
    public final boolean hasBranch()
    {
        return false;
    }

    /**
     * Always null, matching hasBranch returning false.
     */
    public final Workflow getBranch()
    {
        return null;
    }
}
