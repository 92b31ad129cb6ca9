/*
 * Stand-in for the host comparison tool's services of a Swing report window
 * (com.mathworks.comparisons.gui.hierarchical.util.SwingUIServiceSet).
 */
package com.mathworks.comparisons.gui.hierarchical.util;

import com.mathworks.comparisons.gui.hierarchical.find.FindAppSet;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.main.ServiceSetDecorator;

import java.util.concurrent.Executor;

public class SwingUIServiceSet extends ServiceSetDecorator implements UIServiceSet {
    private final FindAppSet fFindAppSet;
    private final Executor fUserActionExecutor;

    public SwingUIServiceSet(FindAppSet findAppSet, ComparisonServiceSet services, Executor userActionExecutor) {
        super(services);
        fFindAppSet = findAppSet;
        fUserActionExecutor = userActionExecutor;
    }

    @Override
    public FindAppSet getFindAppSet() {
        return fFindAppSet;
    }

    @Override
    public Executor getUserActionExecutor() {
        return fUserActionExecutor;
    }

    /** The comparison's own executor. */
    @Override
    public Executor getBackgroundExecutor() {
        return getExecutorService();
    }
}
