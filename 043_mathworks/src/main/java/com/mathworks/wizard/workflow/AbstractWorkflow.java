package com.mathworks.wizard.workflow;

import com.mathworks.wizard.Step;
import com.mathworks.wizard.Wizard;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An abstract base class for creating workflows.  Subclasses should construct
 * the workflow in the {@code construct} method.
 *
 */
abstract class AbstractWorkflow implements Workflow
{
    private MyWizard wiz;

    /**
     * The subclass's construct runs only on the first call. Later calls re-add the same cached
     * step instances to whichever wizard is passed in.
     */
    public final void construct(final Wizard wizard, final PanelStepBuilder stepBuilder)
    {
        if(wiz == null)
        {
            wiz = new MyWizard();
            // wiz must be set before this call because addStep writes into it. Calling addStep
            // before the first construct throws NullPointerException.
            construct(stepBuilder);
        }
        for(final Iterator<Step> iterator = wiz.stepIterator(); iterator.hasNext();)
        {
            wizard.addStep(iterator.next());
        }
    }

    /**
     * Construct the workflow.
     * @param stepBuilder a <code>PanelStepBuilder</code> which subclasses can
     * use to create <code>PanelStep</code>s.
     */
    protected abstract void construct(final PanelStepBuilder stepBuilder);

    /**
     * Adds a step.
     * @param step a <code>Step</code> to be added to the workflow.
     * @return The wizard holding the workflow's steps.
     */
    protected final Wizard addStep(final Step step)
    {
        wiz.addStep(step);
        // Returns the internal wizard so calls can chain, such as addStep(a).addStep(b), all
        // adding to the same list.
        return wiz;
    }

    private static class MyWizard implements Wizard
    {
        private final List<Step> steps = new ArrayList<Step>();

        public Wizard addStep(final Step step)
        {
            steps.add(step);
            return this;
        }

        Iterator<Step> stepIterator()
        {
            return steps.iterator();
        }
    }
}
