/*
 * Stand-in for the host comparison tool's report action registry
 * (com.mathworks.comparisons.report.ComparisonActionManager): the actions in a map by name.
 */
package com.mathworks.comparisons.report;

import javax.swing.Action;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComparisonActionManager implements ActionManager {
    private final Map<String, Action> fActions = new ConcurrentHashMap<String, Action>();

    @Override
    public void addAction(String name, Action action) {
        fActions.put(name, action);
    }

    @Override
    public Action getAction(String name) {
        return fActions.get(name);
    }
}
