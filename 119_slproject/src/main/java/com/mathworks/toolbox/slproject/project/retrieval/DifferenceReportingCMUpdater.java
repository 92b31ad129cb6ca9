/*
 * Wraps an updater so that a whole-root update can run inside a change-reporting dialog. The
 * dialog snapshots the project root by file stats, skipping the adapter's forbidden file names.
 * Whether the dialog is used is read from a preference on every call. Individual-file updates
 * always pass straight through to the wrapped updater. Instances come only from decorate, which
 * gathers the root and forbidden names.
 */
package com.mathworks.toolbox.slproject.project.retrieval;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.toolbox.cmlinkutils.file.change.ChangeReportingDialog;
import com.mathworks.toolbox.cmlinkutils.file.change.stat.ComparableStatEntry;
import com.mathworks.toolbox.cmlinkutils.file.change.stat.StatBasedSnapshotGenerator;
import com.mathworks.toolbox.shared.computils.FallibleRunnable;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.prefs.global.project.ShowChangesOnUpdatePreference;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collection;

public class DifferenceReportingCMUpdater extends CMUpdaterDecorator {

    private final ChangeReportingDialog<ComparableStatEntry, ConfigurationManagementException> fChangeReportingDialog;

    private DifferenceReportingCMUpdater(CMUpdater updater, File rootDir, Collection<String> vetoableFileNames,
            ViewContext viewContext) {
        super(updater);
        this.fChangeReportingDialog =
                new ChangeReportingDialog<ComparableStatEntry, ConfigurationManagementException>(
                        new StatBasedSnapshotGenerator(rootDir, vetoableFileNames),
                        viewContext);
    }

    @Override
    public void updateRootDirectory() throws ConfigurationManagementException {
        if (!new ShowChangesOnUpdatePreference().getValue()) {
            super.updateRootDirectory();
        } else {
            try {
                fChangeReportingDialog.reportProcess(new FallibleRunnable<ConfigurationManagementException>() {
                    @Override
                    public void run() throws ConfigurationManagementException {
                        // The qualified super call reaches the wrapped updater; calling
                        // updateRootDirectory on this object here would re-enter the dialog path.
                        DifferenceReportingCMUpdater.super.updateRootDirectory();
                    }
                }, getDialogTitle(), SlProjectResources.getString("update.completion.infoDialog.description"));
            } catch (FileException e) {
                // FileException from reportProcess is rewrapped so the method still throws only
                // ConfigurationManagementException.
                throw new ConfigurationManagementException(e);
            }
        }
    }

    public static CMUpdater decorate(CMUpdater updater,
                                     ProjectManager projectManager,
                                     CmStatusCache cmStatusCache,
                                     ViewContext viewContext) {
        // Reads the project root and the adapter's forbidden file names once, when decorating.
        return new DifferenceReportingCMUpdater(updater,
                projectManager.getProjectRoot(),
                cmStatusCache.getAdapter().getForbiddenFileNames(),
                viewContext);
    }

    public static String getDialogTitle() {
        return SlProjectResources.getString("update.completion.infoDialog.title");
    }

}
