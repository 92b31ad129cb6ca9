/*
 * Supplies empty defaults for every listener callback. The overloads with a job count or a
 * progress value forward to the simpler forms, so a subclass can override just analysisStarted()
 * or statusUpdated(message).
 */
package com.mathworks.toolbox.slproject.extensions.dependency.util;

import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManagerListener;

public abstract class AbstractDependencyManagerListener implements DependencyManagerListener {

    public void dependencyGraphChanged() {
    }

    public void analysisStarted(int jobCount) {
        analysisStarted();
    }

    public void analysisStarted() {

    }

    public void analysisStopped() {
    }

    public void statusUpdated(String message) {
    }

    @Override
    public void statusUpdated(String message, int progress) {
        statusUpdated(message);
    }
}
