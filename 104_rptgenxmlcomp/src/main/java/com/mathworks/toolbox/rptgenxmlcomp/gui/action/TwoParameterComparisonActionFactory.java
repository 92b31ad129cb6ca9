/*
 * Builds actions that launch a child comparison for one parameter difference whose two sides are
 * parameters. Each action is a CustomCompareAction, so its work runs on the given executor under a
 * progress task. When run, it wraps the difference in a ParameterComparisonExecutor and passes it
 * to the shared child comparison manager. The comparison is keyed by the parent node difference
 * and runs with merging turned off.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.action;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.gui.actions.ActionFactory;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.param.parameter.ComparisonParameterAllowMerging;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.HasParent;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.ChildComparisonManager;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.ParameterComparisonExecutor;

import java.util.concurrent.Executor;

import javax.swing.Action;

/**
 * {@link ActionFactory} implementation used for creating an action that compares two parameters
 * that may come from two different source types and creating child comparison.
 * <p>
 * This {@link ActionFactory} assumes that the difference being contained is a
 * {@link TwoSourceDifference} with {@link LightweightParameter}s as its two-sides.
 * 
 */
public class TwoParameterComparisonActionFactory<T extends TwoSourceDifference<LightweightParameter> & HasParent<? extends TwoSourceDifference<LightweightNode>>>
        implements ActionFactory<T>
{
    private final ComparisonServiceSet fServiceSet;
    private final Executor fActionExecutor;
    /**
     * Shared by every action this factory creates.
     */
    private final ChildComparisonManager<TwoSourceDifference<LightweightNode>> fChildComparisonManager;
    
    public TwoParameterComparisonActionFactory(
            final ComparisonServiceSet serviceSet, 
            final Executor actionExecutor,
            final ChildComparisonManager<TwoSourceDifference<LightweightNode>> manager)
    {
        fServiceSet = serviceSet;
        fActionExecutor = actionExecutor;
        fChildComparisonManager = manager;
    }

    @Override
    public Action create(final T difference)
    {
        // Each call returns a new action bound to the given difference.
        return new CustomCompareAction(fServiceSet, fActionExecutor)
        {            
            @Override
            public void run() throws Exception
            {
                // A fresh parameter set is built on each run and holds only the merge flag turned
                // off, so the child comparison is requested without merging.
                final ComparisonParameterSet parameterSet = new ComparisonParameterSetImpl();
                parameterSet.setValue(ComparisonParameterAllowMerging.getInstance(), false);
                final ParameterComparisonExecutor childComparisonExecutor = new ParameterComparisonExecutor(difference);
                
                // Keyed on the parent node difference, the same key the table's compare action
                // passes for its child comparisons.
                fChildComparisonManager.executeComparison(difference.getParent(), childComparisonExecutor, parameterSet);
            }
        };

    }

}
