/*
 * Gives every .mlapp file entry in the MATLAB explorer a type name from a resource bundle and an
 * App Designer file icon, and turns off four context-menu actions for these files. The explorer
 * first calls isApplicable to decide whether this provider handles an entry. After that,
 * configureDecorations sets the per-file display and configureActions adjusts the shared action
 * registry.
 */
package com.mathworks.toolbox.matlab.appdesigner;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;

import java.util.ResourceBundle;

/**
 * This class configures the display of *.mlapp files in the MATLAB explorer.
 */
public final class MlappFileInfoProvider implements FileInfoProvider, ActionProvider {
    private static final String MLAPP = "mlapp";

    private static final String RESOURCE_FILE = "com.mathworks.toolbox.matlab.appdesigner.resources.RES_AppDesigner";
    /**
     * The bundle is loaded once, when the class is initialized. If it cannot be found, getBundle
     * throws MissingResourceException and the class fails to initialize.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(RESOURCE_FILE);

    @Override
    public boolean isApplicable(final FileSystemEntry entry) {
        // Folders are rejected even if their name ends in .mlapp. The extension check gets a
        // one-element array, so it tests only for "mlapp".
        return !entry.isFolder() && entry.getLocation().checkExtension(new String[]{MLAPP});
    }

    @Override
    public void configureDecorations(final FileSystemEntry fsEntry,
                                     final FileDecorators decorators,
                                     final FileDecorations decorations) {
        // getString throws MissingResourceException if the "cfbtype.mlapp" key is absent from the
        // bundle, so decorating would fail instead of showing a blank type.
        decorators.set(CoreFileDecoration.TYPE_NAME, RESOURCE_BUNDLE.getString("cfbtype.mlapp"));
        decorators.set(CoreFileDecoration.ICON, IconEnumerationUtils.getIcon("filetype_mlapp"));
    }

    /**
     * Disables 'Open as text', 'Open outside MATLAB', 'Import Data' and 'help'
     * from the context menu for .mlapp files in the CFB.
     */
    @Override
    public void configureActions(final ActionRegistry registry) {
        // Each action gets NEVER for both enabled and context-menu visibility. Disabling alone
        // would leave a greyed-out item, and hiding alone would leave the action enabled.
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
}
