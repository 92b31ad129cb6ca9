/*
 * Forwards every UpgradeManager call unchanged to one wrapped manager, returning its results and
 * letting its exceptions pass through. Subclasses override only the calls they extend and call
 * super to keep the delegation, so several decorators can be stacked around one manager.
 */
package com.mathworks.toolbox.slproject.project.upgrade.managers;

import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;
import com.mathworks.toolbox.slproject.project.upgrade.check.Check;
import com.mathworks.toolbox.slproject.project.upgrade.check.CheckRunner;
import com.mathworks.toolbox.slproject.project.upgrade.check.UpgradeResult;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.AutomaticFinalAction;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * A decorator for {@link UpgradeManager}
 */
public class UpgradeManagerDecorator implements UpgradeManager {

    /**
     * The wrapped manager; set at construction and never replaced.
     */
    private final UpgradeManager fDelegate;

    /**
     * Protected, so instances come from subclasses or this package; no null check is made on the
     * delegate.
     */
    protected UpgradeManagerDecorator(UpgradeManager delegate) {
        fDelegate = delegate;
    }

    @Override
    public void analyze(Collection<File> files) throws Exception {
        fDelegate.analyze(files);
    }

    @Override
    public void upgrade(Collection<File> files) throws Exception {
        fDelegate.upgrade(files);
    }

    @Override
    public List<AutomaticFinalAction> getFinalActions() {
        return fDelegate.getFinalActions();
    }

    @Override
    public UpgradeResult getResults() {
        return fDelegate.getResults();
    }

    @Override
    public Collection<Check> getChecks() {
        return fDelegate.getChecks();
    }

    @Override
    public Collection<Check> getEnabledChecks() {
        return fDelegate.getEnabledChecks();
    }

    @Override
    public boolean isCheckEnabled(Check check) {
        return fDelegate.isCheckEnabled(check);
    }

    @Override
    public void setCheck(Check check, boolean selected) {
        fDelegate.setCheck(check, selected);
    }

    @Override
    public List<File> getUpgradableFiles() {
        return fDelegate.getUpgradableFiles();
    }

    @Override
    public List<File> getSelectedFiles() {
        return fDelegate.getSelectedFiles();
    }

    @Override
    public void setFile(File file, boolean selected) {
        fDelegate.setFile(file, selected);
    }

    /**
     * Listeners are registered on the delegate, so whatever events it fires reach them; this class
     * fires none itself.
     */
    @Override
    public void addListener(Listener listener) {
        fDelegate.addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        fDelegate.removeListener(listener);
    }

    /**
     * Runner listeners also go straight to the delegate; subclasses use this pair to attach
     * per-run listeners.
     */
    @Override
    public void addRunnerListener(CheckRunner.Listener listener) {
        fDelegate.addRunnerListener(listener);
    }

    @Override
    public void removeRunnerListener(CheckRunner.Listener listener) {
        fDelegate.removeRunnerListener(listener);
    }

    /**
     * Cancellation is passed on as is; a subclass may add steps before calling through.
     */
    @Override
    public void cancel() {
        fDelegate.cancel();
    }
}
