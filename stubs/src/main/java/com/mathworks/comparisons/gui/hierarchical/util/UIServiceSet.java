/*
 * Stand-in for the host comparison tool's services of a report window
 * (com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet): the comparison's services, the
 * report's find services and the executor of the user's actions.
 */
package com.mathworks.comparisons.gui.hierarchical.util;

import com.mathworks.comparisons.gui.hierarchical.find.FindAppSet;
import com.mathworks.comparisons.main.ComparisonServiceSet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public interface UIServiceSet extends ComparisonServiceSet {
    FindAppSet getFindAppSet();

    Executor getUserActionExecutor();

    /** The executor of the work a user action starts away from the user interface. */
    Executor getBackgroundExecutor();

    /** Tells the views of the report's data that the data is going away. */
    EventNotifier getDataModelDestructionNotifier();

    /** Runs its listeners on each event. */
    final class EventNotifier {
        private final List<Runnable> fListeners = new CopyOnWriteArrayList<>();

        public void addListener(Runnable listener) {
            fListeners.add(listener);
        }

        public void notifyOfEvent() {
            fListeners.forEach(Runnable::run);
        }
    }
}
