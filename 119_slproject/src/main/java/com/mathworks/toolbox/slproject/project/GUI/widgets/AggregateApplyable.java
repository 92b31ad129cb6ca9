/*
 * Combines several applyables into one: each added child's change notifications are rebroadcast as
 * this object's own, and hasChanges is true when any child has changes. apply applies every
 * changed child in the order they were added. A failing child does not stop the loop; all failures
 * are gathered and rethrown once as a single exception after every child has been tried.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets;

import com.mathworks.toolbox.cmlinkutils.widgets.apply.Applyable;
import com.mathworks.toolbox.cmlinkutils.widgets.apply.BroadcastingApplyable;
import com.mathworks.toolbox.slproject.Exceptions.AggregateProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.util.collections.CopyOnWriteList;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Support for aggregating subordinate applyables.
 */
public class AggregateApplyable
    extends BroadcastingApplyable<ProjectException>
{
    private Collection<Applyable<ProjectException>> fApplyables =
        new CopyOnWriteList<Applyable<ProjectException>>();

    /**
     * Add a subcomponent.
     *
     * @param  pOther  applyable whose changes are forwarded to this one
     */
    public void add(Applyable<ProjectException> pOther)
    {
        fApplyables.add(pOther);

        // The listener is never removed, so the child keeps a reference to this aggregate for as
        // long as the child is kept.
        pOther.add(new Applyable.Listener()
            {
                public void changed()
                {
                    broadcastChange();
                }
            });
    }

    public boolean hasChanges()
    {
        for (Applyable<ProjectException> pApplyable : fApplyables)
        {
            if (pApplyable.hasChanges())
            {
                return true;
            }
        }

        return false;
    }

    public void apply() throws ProjectException
    {
        Collection<ProjectException> exceptions =
            new ArrayList<ProjectException>();

        for (Applyable<ProjectException> pApplyable : fApplyables)
        {
            try
            {
                // Unchanged children are skipped, so apply on an aggregate with no changes does
                // nothing and throws nothing.
                if (pApplyable.hasChanges())
                {
                    pApplyable.apply();
                }
            }
            catch (final ProjectException e)
            {
                exceptions.add(e);
            }
        }

        if (!exceptions.isEmpty())
        {
            throw constructException(exceptions);
        }
    }

    /**
     * Called only with a non-empty list. A lone exception that is already an aggregate is passed
     * through as it is, so one aggregate is not nested inside another. A lone plain exception, or
     * two or more of any kind, are wrapped in a new aggregate.
     */
    protected ProjectException constructException(Collection<ProjectException> pExceptions)
    {
        if (pExceptions.size() == 1)
        {
            final ProjectException exception = pExceptions.iterator().next();
            if (exception instanceof AggregateProjectException)
            {
                return exception;
            }
        }

        return new AggregateProjectException("project.details.apply.failure", pExceptions);
    }
}
