/*
 * Stand-in for the host comparison tool's action registry of a report
 * (com.mathworks.comparisons.report.ComparisonActionManager): actions in a map by name.
 */
package com.mathworks.comparisons.report;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Action;

public class ComparisonActionManager implements ActionManager {
    private final Map<String, Action> fActions = new ConcurrentHashMap<>();

    @Override
    public void addAction(String name, Action action) {
        fActions.put(name, action);
    }

    @Override
    public Action getAction(String name) {
        return fActions.get(name);
    }
}
