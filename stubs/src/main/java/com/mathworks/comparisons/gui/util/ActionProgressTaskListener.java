/*
 * Stand-in for the host comparison tool's progress listener that turns a report's actions off while
 * a foreground task runs (com.mathworks.comparisons.gui.util.ActionProgressTaskListener).
 */
package com.mathworks.comparisons.gui.util;

import com.mathworks.comparisons.util.SettableChangeNotifier;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskListener;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ActionProgressTaskListener implements ProgressTaskListener {
    private final SettableChangeNotifier<Boolean> fActionsEnabled;
    private final Set<ProgressTask> fRunning = ConcurrentHashMap.newKeySet();

    public ActionProgressTaskListener(SettableChangeNotifier<Boolean> actionsEnabled) {
        fActionsEnabled = actionsEnabled;
    }

    @Override
    public void taskStarted(ProgressTask task) {
        if (!task.getDefinition().isBackground()) {
            fRunning.add(task);
            fActionsEnabled.set(false);
        }
    }

    @Override
    public void taskCancelled(ProgressTask task) {
        taskFinished(task);
    }

    @Override
    public void stateChanged(ProgressTask task) {
    }

    @Override
    public void taskFinished(ProgressTask task) {
        if (fRunning.remove(task) && fRunning.isEmpty()) {
            fActionsEnabled.set(true);
        }
    }
}
