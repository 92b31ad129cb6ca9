package com.mathworks.toolbox.matlab.appdesigner;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.actions.ActionManager;
import com.mathworks.mlwidgets.explorer.model.actions.TableActionInput;
import com.mathworks.util.Converter;
import com.mathworks.util.Predicate;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;

/**
 * Provides information about mlapp files in the MATLAB file browser
 */
public final class MlappFileInfoProvider implements FileInfoProvider, ActionProvider {

    /**
     * Extension checked against each entry's location; passed without a leading dot.
     */
    private static final String MLAPP = "mlapp";

    // The resource file and resource bundle
    private static final String RESOURCE_FILE =
        "com.mathworks.toolbox.matlab.appdesigner.resources.RES_AppDesigner"; //$NON-NLS$
    /**
     * Loaded once when the class is initialised; a missing bundle makes the class fail to load.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(RESOURCE_FILE);


    /**
     * Only files ending in .mlapp qualify; folders never do, even if their name carries the
     * extension.
     */
    @Override
    public boolean isApplicable(final FileSystemEntry entry) {
        // desktop code - not applicable in MATLAB Online
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        }

        return !entry.isFolder() && entry.getLocation().checkExtension(MLAPP);
    }

    @Override
    public void configureDecorations(final FileSystemEntry entry,
                                     final FileDecorators decorators,
                                     final FileDecorations decorations) {

        decorators.set(CoreFileDecoration.TYPE_NAME,
                       RESOURCE_BUNDLE.getString("cfbtype.mlapp")); //$NON-NLS$
        decorators.set(CoreFileDecoration.ICON,
                       IconEnumerationUtils.getIcon("filetype_mlapp")); //$NON-NLS$
    }

    /**
     * Changes the file browser actions for mlapp entries: Open runs the app, Open as text stands
     * in for it on the menu, and unrelated actions are switched off.
     */
    @Override
    public void configureActions(final ActionRegistry registry) {

        // The default action when "open" is chosen is to run the app, unless
        // not all selected files are mlapps, in which case they are opened as text
        ActionConfiguration action = registry.getAction(CoreActionID.OPEN);
        action.setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION,
                       new StatusRunnable<ActionInput>() {
                           @Override
                           public Status run(ActionInput input) {
                               // Input must be a TableActionInput, or this cast throws
                               // ClassCastException.
                               ActionManager actionManager = ((TableActionInput) input).getTable().getActionManager();
                               Action runAction = actionManager.getAction(CoreActionID.RUN);
                               Action openAsTextAction = actionManager.getAction(CoreActionID.OPEN_AS_TEXT);

                               // The run and open-as-text actions are looked up first, then one is
                               // fired with a null event.
                               if (isAllSelectedMlapp(input)) {
                                   // All selected files are mlapps, use run
                                   runAction.actionPerformed(null);
                               } else {
                                   // Not all selected files are mlapps, open as text
                                   openAsTextAction.actionPerformed(null);
                               }

                               return Status.COMPLETED;
                           }
                       });
        // Open stays enabled but off the context menu; Open as text, relabelled below, shows in
        // its place.
        action.setEnabled(ActionConfiguration.ALWAYS);
        action.setVisibleOnContextMenu(ActionConfiguration.NEVER);


        // "Open as text" (aka "Edit") should always be enabled and only visible if all
        // selected files are mlapp
        action = registry.getAction(CoreActionID.OPEN_AS_TEXT);
        action.setEnabled(ActionConfiguration.ALWAYS);
        // The label is looked up each time it is shown, so it follows whatever label Open has for
        // that input.
        action.setLabel(new Converter<ActionInput, String>() {
                            @Override
                            public String convert(ActionInput input) {
                                // Use same label as "Open" action
                                return registry.getAction(CoreActionID.OPEN).getLabel(input);
                            }
                        });
        // Shown only when the whole selection is mlapp, matching the case where Open runs instead
        // of editing.
        action.setVisibleOnContextMenu(new Predicate<ActionInput>() {
                                           @Override
                                           public boolean accept(ActionInput input) {
                                               return isAllSelectedMlapp(input);
                                           }
                                       });


        // "Open outside MATLAB" should be disabled and hidden for mlapps
        action = registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB);
        // The next three actions are disabled and hidden together, so they never appear for mlapp
        // entries.
        action.setEnabled(ActionConfiguration.NEVER);
        action.setVisibleOnContextMenu(ActionConfiguration.NEVER);


        // "Import data" should be disabled and hidden for mlapps
        action = registry.getAction(CoreActionID.IMPORT_DATA);
        action.setEnabled(ActionConfiguration.NEVER);
        action.setVisibleOnContextMenu(ActionConfiguration.NEVER);


        // "Show help" should be disabled and hidden
        action = registry.getAction(CoreActionID.VIEW_HELP);
        action.setEnabled(ActionConfiguration.NEVER);
        action.setVisibleOnContextMenu(ActionConfiguration.NEVER);
    }


    //
    // Helper methods
    //

    // Helper method to determine if all selected files are mlapps
    private boolean isAllSelectedMlapp(ActionInput input) {
        // Loop over all selected items of the table
        for (FileSystemEntry entry : (List<FileSystemEntry>) (List) ((TableActionInput) input).getTable().getSelectedItems()) {
            // Check whether applicable to mlapp
            if (!isApplicable(entry)) {
                // One entry that fails stops the check. An empty selection returns true, and in
                // MATLAB Online a non-empty one always returns false.
                return false;
            }
        }

        return true;
    }

}
