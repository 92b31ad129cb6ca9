/*
 * Handles .mlapp entries in the explorer only when running in MATLAB Online. It applies the same
 * type name and icon as the desktop provider, and hides and disables the same four actions. It
 * also defines a Run action that publishes the absolute path of each selected file on a
 * message-service channel. The static block builds the Run action definition when the class is
 * initialized, before configureActions registers it with its code. Each run creates one Status per
 * selected entry and returns a combined Status built from them.
 */
package com.mathworks.toolbox.matlab.appdesigner;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * This class configures the display of *.mlapp files in the MATLAB explorer
 * when running in MATLAB Online.
 */
public final class MlappMatlabOnlineFileInfoProvider implements FileInfoProvider, ActionProvider {
    private static final String MLAPP = "mlapp";

    private static final String RESOURCE_FILE = "com.mathworks.toolbox.matlab.appdesigner.resources.RES_AppDesigner";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(RESOURCE_FILE);
    /**
     * Message-service channel that receives the absolute path of each file the Run action selects.
     */
    private static final String RUN_CHANNEL = "/eval/runfile";

    /**
     * Assigned once in the static block further down, so it is ready before configureActions first
     * runs.
     */
    private static final ActionDefinition sRunAction;

    /**
     * Defines the 'Run' action for .mlapp files and disables 'Open as text',
     * 'Open outside MATLAB', 'Import Data' and 'help' from the context menu.
     */
    @Override
    public void configureActions(final ActionRegistry registry) {

        // The action code runs for explicit multiple selections and gets the whole selection as a
        // single ActionInput.
        registry.defineAction(sRunAction).setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>() {
            // Overwritten on each run with the combined status of that run.
            Status status;

            /**
             * Publishes the absolute path of each selected file on the run channel.
             */
            @Override
            public Status run(ActionInput actionInput) {
                // Holds one Status per selected entry, in selection order, so every entry appears
                // in the combined result whether it succeeds or fails.
                List<Status> statuses = new ArrayList<Status>();
                // The selection is cast through a raw List, so each element is used as a
                // FileSystemEntry without a compile-time check.
                for (FileSystemEntry fileEntry : (List<FileSystemEntry>) (List) actionInput.getSelection()) {
                    Status status = new Status();
                    statuses.add(status);
                    try {
                        // The entry is first converted to its MATLAB-accessible form, and that
                        // form's location is the one whose path gets published.
                        FileLocation fileLocation = MLFileSystemUtils.getMatlabAccessibleEntry(fileEntry).getLocation();
                        File file = new File(fileLocation.toString());
                        // getAbsolutePath resolves a relative location against the JVM's working
                        // directory. An already absolute location such as /users/app.mlapp is
                        // published unchanged.
                        MessageServiceFactory.getMessageService().publish(RUN_CHANNEL, file.getAbsolutePath());
                        status.markCompleted();
                    } catch(IOException ioEx) {
                        // The entry is skipped without publishing and canceled due to the
                        // error, and the loop continues with the remaining entries.
                        status.requestErrorCancellation();
                        status.markSuccessfullyCanceled();
                    }
                }

                // The loop-local status is out of scope here, so the status returned on the next
                // line is this field, the combined status. An empty selection produces a combined
                // status over an empty list.
                this.status = new Status(statuses);
                return status;
            }
        });

        // The same four actions are hidden and disabled as in MlappFileInfoProvider, so the
        // context menus match apart from Run.
        final ActionConfiguration openAsText = registry.getAction(CoreActionID.OPEN_AS_TEXT);
        openAsText.setEnabled(ActionConfiguration.NEVER);
        openAsText.setVisibleOnContextMenu(ActionConfiguration.NEVER);

        final ActionConfiguration openOutside = registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB);
        openOutside.setEnabled(ActionConfiguration.NEVER);
        openOutside.setVisibleOnContextMenu(ActionConfiguration.NEVER);

        final ActionConfiguration importData = registry.getAction(CoreActionID.IMPORT_DATA);
        importData.setEnabled(ActionConfiguration.NEVER);
        importData.setVisibleOnContextMenu(ActionConfiguration.NEVER);

        final ActionConfiguration help = registry.getAction(CoreActionID.VIEW_HELP);
        help.setEnabled(ActionConfiguration.NEVER);
        help.setVisibleOnContextMenu(ActionConfiguration.NEVER);
    }

    static {
        // The action has id "evaluate-selection" and sits in the OPEN menu section, with its label
        // read from the explorer's "context.run" resource.
        sRunAction = new ActionDefinition("evaluate-selection", true, CoreMenuSection.OPEN.getSection(),
                ExplorerResources.getString("context.run"));
    }

    @Override
    public boolean isApplicable(final FileSystemEntry entry) {
        // MlappFileInfoProvider has no platform check, so in MATLAB Online a .mlapp file entry
        // matches both providers. Outside Online, this one returns false before it checks the
        // entry.
        return MatlabPlatformUtil.isMatlabOnline() && !entry.isFolder() && entry.getLocation().checkExtension(new String[]{MLAPP});
    }

    @Override
    public void configureDecorations(final FileSystemEntry fsEntry,
                                     final FileDecorators decorators,
                                     final FileDecorations decorations) {
        decorators.set(CoreFileDecoration.TYPE_NAME, RESOURCE_BUNDLE.getString("cfbtype.mlapp"));
        decorators.set(CoreFileDecoration.ICON, IconEnumerationUtils.getIcon("filetype_mlapp"));
    }
}
