/*
 * Stand-in for the host comparison tool's refresh action (com.mathworks.comparisons.decorator.impl.DefaultRefreshAction):
 * on the executor, tells the comparison's listeners that it is refreshing.
 */
package com.mathworks.comparisons.decorator.impl;

import com.mathworks.comparisons.event.ComparisonEvent;
import com.mathworks.comparisons.event.ComparisonEventDispatcher;
import com.mathworks.comparisons.event.data.CEventDataRefreshing;
import com.mathworks.comparisons.decorator.ComparisonActionID;

import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutorService;

public class DefaultRefreshAction extends AbstractComparisonAction {
    private final ComparisonEventDispatcher fDispatcher;
    private final ExecutorService fExecutor;

    public DefaultRefreshAction(ComparisonEventDispatcher dispatcher, ExecutorService executor) {
        super(new ComparisonActionID("Refresh", "refresh", "Comparison") { });
        fDispatcher = dispatcher;
        fExecutor = executor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        fExecutor.submit(() -> fDispatcher.fireComparisonEvent(new ComparisonEvent(this, CEventDataRefreshing.getInstance())));
    }
}
