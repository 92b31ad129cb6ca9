/*
 * Declares the contract for running a project upgrade over chosen files: callers select files and
 * enable checks, run an analysis pass and an upgrade pass, and read back results and final
 * actions. Two listener kinds are kept apart, the nested Listener for manager lifecycle and status
 * events, and CheckRunner listeners for runner-level events.
 */
package com.mathworks.toolbox.slproject.project.upgrade;

import com.mathworks.toolbox.slproject.project.upgrade.check.Check;
import com.mathworks.toolbox.slproject.project.upgrade.check.CheckRunner;
import com.mathworks.toolbox.slproject.project.upgrade.check.UpgradeResult;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.AutomaticFinalAction;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 *
 * Interface to be implemented by managers in charge of the check/fix lifecycle for a project upgrade.
 *
 */
public interface UpgradeManager {

    public void analyze(Collection<File> files) throws Exception;

    public void upgrade(Collection<File> files) throws Exception;

    public List<AutomaticFinalAction> getFinalActions();

    public UpgradeResult getResults();

    public Collection<Check> getChecks();

    public Collection<Check> getEnabledChecks();

    public boolean isCheckEnabled(Check check);

    public void setCheck(Check check, boolean enabled);

    public List<File> getUpgradableFiles();

    public List<File> getSelectedFiles();

    public void setFile(File file, boolean selected);

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * Registers a CheckRunner listener, not a manager Listener.
     */
    public void addRunnerListener(CheckRunner.Listener listener);

    public void removeRunnerListener(CheckRunner.Listener listener);

    public void cancel();

    public interface Listener {
        public void checksSelectionChanged();

        public void analysisStarted();

        public void analysisFinished();

        public void upgradeStarted();

        public void upgradeFinished();

        /**
         * Reports per-file status as a check count and an upgradable flag.
         */
        public void statusUpdated(File file, int checkCount, boolean isUpgradable);
    }

}
