/*
 * Stand-in for the host comparison tool's report action registry
 * (com.mathworks.comparisons.report.ActionManager): a report's actions by name.
 */
package com.mathworks.comparisons.report;

import javax.swing.Action;

public interface ActionManager {
    void addAction(String name, Action action);

    /** @return the action added under the name, or null. */
    Action getAction(String name);
}
