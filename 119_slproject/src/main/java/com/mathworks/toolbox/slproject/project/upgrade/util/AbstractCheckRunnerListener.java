/*
 * Implements every CheckRunner listener callback as a no-op, so a subclass overrides only the
 * callbacks it needs; being abstract, it is never instantiated directly.
 */
package com.mathworks.toolbox.slproject.project.upgrade.util;

import com.mathworks.toolbox.slproject.project.upgrade.check.CheckRunner;

import java.io.File;

/**
 * Empty implementation of {@link CheckRunner.Listener}
 */
public abstract class AbstractCheckRunnerListener implements CheckRunner.Listener {

    @Override
    public void runningCheckOn(File file) {
    }

    @Override
    public void runningFixOn(File file) {
    }

    @Override
    public void ranAnalysisOn(File file) {
    }

    @Override
    public void ranUpgradeOn(File file) {
    }
}
