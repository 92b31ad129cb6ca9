/*
 * Stand-in for the host comparison tool's swap-sides action (com.mathworks.comparisons.decorator.impl.DefaultSwapSidesAction):
 * on the executor, tells the comparison's listeners that the sides swap.
 */
package com.mathworks.comparisons.decorator.impl;

import com.mathworks.comparisons.event.ComparisonEvent;
import com.mathworks.comparisons.event.ComparisonEventDispatcher;
import com.mathworks.comparisons.event.data.CEventDataSwappingSides;
import com.mathworks.comparisons.decorator.ComparisonActionID;

import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutorService;

public class DefaultSwapSidesAction extends AbstractComparisonAction {
    private final ComparisonEventDispatcher fDispatcher;
    private final ExecutorService fExecutor;

    public DefaultSwapSidesAction(ComparisonEventDispatcher dispatcher, ExecutorService executor) {
        super(new ComparisonActionID("Swap Sides", "swap_sides", "Comparison") { });
        fDispatcher = dispatcher;
        fExecutor = executor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        fExecutor.submit(() -> fDispatcher.fireComparisonEvent(new ComparisonEvent(this, CEventDataSwappingSides.getInstance())));
    }
}
