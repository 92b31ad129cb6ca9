package com.mathworks.wizard.ui.panels;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.wizard.Step;
import com.mathworks.wizard.StepCallback;
import com.mathworks.wizard.command.BackgroundTask;
import com.mathworks.wizard.command.TaskState;
import com.mathworks.wizard.command.TaskStateObserver;
import com.mathworks.wizard.command.TaskStatusObserver;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** A task step moves the wizard on once its task is done. */
class TaskStepTest {

    @Test
    void taskThatIsDoneAtOnceMovesTheWizardOn() {
        List<TaskStateObserver> observers = new ArrayList<>();
        BackgroundTask task = new BackgroundTask() {
            public void run() { for (TaskStateObserver o : observers) o.updateState(TaskState.DONE); }
            public void addStatusObserver(TaskStatusObserver observer) { }
            public void addStateObserver(TaskStateObserver observer) { observers.add(observer); }
            public boolean pause() { return false; }
            public void resume() { }
        };
        AbstractExecutorService inline = new AbstractExecutorService() {
            public void execute(Runnable command) { command.run(); }
            public void shutdown() { }
            public List<Runnable> shutdownNow() { return List.of(); }
            public boolean isShutdown() { return false; }
            public boolean isTerminated() { return false; }
            public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
        };
        boolean[] forward = new boolean[1];
        StepCallback callback = new StepCallback() {
            public void stepForward() { forward[0] = true; }
            public void stepBack() { }
            public boolean canStepForward() { return true; }
            public boolean canStepBack() { return true; }
        };
        Step panel = new Step() {
            public void forwardVisitStep(StepCallback next) { }
            public void reverseVisitStep(StepCallback previous) { }
        };
        new TaskStep(panel, task, inline).forwardVisitStep(callback);
        assertTrue(forward[0]);
    }
}
