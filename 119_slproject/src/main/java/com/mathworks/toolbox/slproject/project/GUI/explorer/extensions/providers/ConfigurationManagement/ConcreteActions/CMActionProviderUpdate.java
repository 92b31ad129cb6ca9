/*
 * Offers an update menu item that brings files up to date from source control through a CMUpdater.
 * The constructor builds a base updater and wraps it in a difference-reporting decorator. run uses
 * that single updater either for the whole root or for the selected files. The item is enabled
 * only while no selected entry is outside source control or has unknown status.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMActionProviderMenuItem;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.retrieval.CMUpdater;
import com.mathworks.toolbox.slproject.project.retrieval.CMUpdaterBase;
import com.mathworks.toolbox.slproject.project.retrieval.DifferenceReportingCMUpdater;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.Collection;

public final class CMActionProviderUpdate extends CMActionProviderMenuItem {
    /**
     * Built once in the constructor and reused by every run.
     */
    private final CMUpdater fCmUpdater;
    
    public CMActionProviderUpdate(final CmStatusCache cmStatusCache,
                                  final ProjectManager projectManager,
                                  final ViewContext viewContext) {
        super("explorer.menu.cm.update",
                cmStatusCache,
                projectManager,
                viewContext);
        // The base updater receives the project manager, the status cache and the view context.
        // The decorator returned by DifferenceReportingCMUpdater.decorate wraps it and is given
        // the same three objects.
        CMUpdaterBase cmUpdaterBase = new CMUpdaterBase(projectManager,
                cmStatusCache,
                fViewContext);
        fCmUpdater = DifferenceReportingCMUpdater.decorate(cmUpdaterBase, 
                                                           projectManager, 
                                                           cmStatusCache,
                                                           fViewContext);
    }

    public String getTitle(){
        return getNameUsingSystemName(fResouceId);
    }

    /**
     * Only delegates to the base check, with no feature or folder test of its own.
     */
    public boolean isApplicable(final FileSystemEntry fse){
        return super.isApplicable(fse);
    }

    public void run(final Collection<File> selectedFiles) throws ConfigurationManagementException {
        // An empty selection updates the project root rather than doing nothing, so a run with
        // zero files still triggers a full update.
        if (selectedFiles.isEmpty()){
            fCmUpdater.updateRootDirectory();
        } else{
            fCmUpdater.updateIndividualFiles(selectedFiles);
        }
    }

    public Predicate<ActionInput> createEnabledCondition() {
        return new Predicate<ActionInput>(){
            public boolean accept(final ActionInput actionInput) {
                // Every entry must be under source control with a known status; one NOT_UNDER_CM
                // or UNKNOWN entry disables the item. An empty selection enables it, which pairs
                // with the root-directory update in run.
                for (final FileSystemEntry fse : actionInput.getSelection()) {
                    final LocalStatus curStatus = getLocalStatusForFile(fse);
                    if (curStatus == LocalStatus.NOT_UNDER_CM ||
                            curStatus == LocalStatus.UNKNOWN) {
                        return false;
                    }
                }
                return true;
            }
        };


    }
}
