/*
 * Forwards each of the five controller calls unchanged to the controller given at construction, so
 * a subclass overrides only the calls it alters and uses super for the rest.
 */
package com.mathworks.toolbox.shared.computils.progress;

import java.util.List;

/**
 * Decorator class that delegates all calls to another progress controller.
 */
public class ProgressControllerDecorator implements ProgressController {
    /**
     * Never replaced after construction; every call, including listener registration, lands on
     * this one controller.
     */
    private final ProgressController fDelegateController;

    public ProgressControllerDecorator(ProgressController delegateController) {
        fDelegateController = delegateController;
    }

    @Override
    public List<ProgressTask> getCurrentTasks() {
        return fDelegateController.getCurrentTasks();
    }

    @Override
    public MutableProgressTask startTask(ProgressTaskDefinition def) {
        return fDelegateController.startTask(def);
    }

    @Override
    public MutableProgressTask startTask(ProgressTaskDefinition def, Cancellable cancellable) {
        return fDelegateController.startTask(def, cancellable);
    }

    @Override
    public void addListener(ProgressTaskListener listener) {
        fDelegateController.addListener(listener);
    }

    @Override
    public void removeListener(ProgressTaskListener listener) {
        fDelegateController.removeListener(listener);
    }
}
