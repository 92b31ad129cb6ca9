/*
 * Controller that keeps no tasks and no listeners: every start returns a fresh task that ignores
 * updates, and the task list is always empty.
 */
package com.mathworks.toolbox.shared.computils.progress;

import java.util.Collections;
import java.util.List;

/**
 * Null implementation for a progress controller.
 */
public class NullProgressController implements ProgressController {
    @Override
    public List<ProgressTask> getCurrentTasks() {
        return Collections.emptyList();
    }

    @Override
    public MutableProgressTask startTask(ProgressTaskDefinition def) {
        // The definition and any Cancellable are dropped, so cancel on the returned task never
        // reaches the job.
        return new NullMutableProgressTask();
    }

    @Override
    public MutableProgressTask startTask(ProgressTaskDefinition def, Cancellable cancellable) {
        return new NullMutableProgressTask();
    }

    @Override
    public void addListener(ProgressTaskListener listener) {
    }

    @Override
    public void removeListener(ProgressTaskListener listener) {
    }

    private static class NullMutableProgressTask implements MutableProgressTask {
        @Override
        public void close() {
        }

        @Override public void setMessage(String s) {}
        @Override public void setProgress(double d) {}
        /**
         * State and definition are null rather than RUNNING or the given definition, so callers
         * reading either from these tasks must handle null.
         */
        @Override public ProgressTaskState getState() {    return null;  }
        @Override public boolean isCancellable() { return false; }
        @Override public String getMessage() {  return null;   }
        @Override public double getProgress() {    return 0.0;  }
        @Override public ProgressTaskDefinition getDefinition() {  return null; }
        @Override public void cancel() {}
    }
}
