package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.engine;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Engine;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;

/**
 * No-op Engine.Listener base class. It is abstract with no abstract methods, so it must be
 * subclassed, and subclasses override only the events they need.
 */
public abstract class NullEngineListener implements Engine.Listener {
    public void updated() {
        // Override this method
    }

    public void started() {
        // Override this method
    }

    public void refactoring(Refactoring refactoring) {
        // Override this method
    }

    public void completed(Refactoring refactoring) {
        // Override this method
    }

    public void error(Refactoring refactoring, ProjectException exception) {
        // Override this method
    }

    public void finished() {
        // Override this method
    }
}
