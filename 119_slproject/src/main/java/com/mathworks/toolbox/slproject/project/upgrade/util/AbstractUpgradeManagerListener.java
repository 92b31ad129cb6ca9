/*
 * Implements every UpgradeManager listener callback as a no-op; subclasses override only the
 * events they react to, as the progress-dispatching manager does with statusUpdated alone.
 */
package com.mathworks.toolbox.slproject.project.upgrade.util;

import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;

import java.io.File;

/**
 * Empty implementation of {@link com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager.Listener}
 */
public abstract class AbstractUpgradeManagerListener implements UpgradeManager.Listener {

    @Override
    public void checksSelectionChanged() {
    }

    @Override
    public void analysisStarted() {
    }

    @Override
    public void analysisFinished() {
    }

    @Override
    public void upgradeStarted() {
    }

    @Override
    public void upgradeFinished() {
    }

    /**
     * Ignores the file, count and phase flag unless overridden.
     */
    @Override
    public void statusUpdated(File file, int filesToProcess, boolean analysis) {
    }
}
