/*
 * Adds file-browser support for files whose path ends in .mlpkginstall: it decides which entries
 * it claims, gives them a type name, description, icon and detail panel, and reworks their
 * context-menu actions. configureDecorations chains decorations: a SignpostFileInfoReader is built
 * for the entry on a background thread, a converter turns that reader into a long description, and
 * the detail panel is constructed from that string and shows it as HTML. All user-visible text
 * comes from one resource bundle. configureActions hides three actions and relabels Open as an
 * install action.
 */
package com.mathworks.toolbox.shared.hwconnectinstaller.common;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.DetailPanel;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorationThreadingMode;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.util.Converter;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.text.html.HTMLEditorKit;

public final class SignpostFileInfoProvider implements FileInfoProvider, ActionProvider {
    
    /**
     * The leading slash makes Class.getResource resolve this path from the classpath root rather
     * than from this class's package.
     */
    private static final String resourcePrefix = "/com/mathworks/toolbox/shared/hwconnectinstaller/common/resources/";
    private static final ImageIcon mlPkgFiletypeIcon = new ImageIcon(SignpostFileInfoProvider.class.getResource(resourcePrefix + "filetype_mlpkginstall.png"));
    
    /**
     * ResourceBundle.getBundle caches loaded bundles, so calling this for every string does not
     * reload the file; a missing bundle or key raises MissingResourceException.
     */
    private static ResourceBundle getResourceBundle() {
        return ResourceBundle.getBundle("com.mathworks.toolbox.shared.hwconnectinstaller.common.resources.RES_HWCONNECTINSTALLER");
    }
    
    public boolean isApplicable(FileSystemEntry file) {
        
        // In MATLAB Online no entry is claimed, so none of the decorations or actions below are
        // applied there.
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        } else {
            // Pull back all files with the set extension
            return (!file.isFolder()) && (file.getLocation().toString().endsWith(".mlpkginstall"));
        }
    }
    
    /**
     * Holds the reader built for the entry; the long-description decoration below is derived from
     * it.
     */
    private static final FileDecoration<SignpostFileInfoReader> sReaderDecoration = new FileDecoration<SignpostFileInfoReader>("signpost-file-info-reader");
    
    /**
     * Derived from sReaderDecoration and passed as the String argument of the
     * SignpostFileDetailPanel constructor.
     */
    private static final FileDecoration<String> sLongDescriptionDecoration = new FileDecoration<String>("signpost-file-long-desc");
    
    public void configureDecorations(FileSystemEntry file, FileDecorators fileDecorator, FileDecorations fileDecorations) {
        
        // Read the signpost info in a background thread.
        fileDecorator.set(sReaderDecoration, FileDecorationThreadingMode.BACKGROUND_THREAD, SignpostFileInfoReader.class, file);
        
        // Set the type name to descriptive string 
        fileDecorator.set(CoreFileDecoration.TYPE_NAME, getResourceBundle().getString("cfb.typename"));
        
        // Set the description
        fileDecorator.set(CoreFileDecoration.DESCRIPTION, getResourceBundle().getString("cfb.description"));
        
        // Set the icon
        fileDecorator.set(CoreFileDecoration.ICON, mlPkgFiletypeIcon);
        
        // Get the longer description string
        fileDecorator.set(sLongDescriptionDecoration, sReaderDecoration, new Converter<SignpostFileInfoReader, String>() {
            public String convert(SignpostFileInfoReader theReader) {
                // Delegates so the same valid/invalid text logic is used wherever a reader is
                // formatted.
                return SignpostFileInfoProvider.getLongDescription(theReader);
            }
        });
 
        // Add the detail panel
        fileDecorator.set(CoreFileDecoration.DETAIL_PANEL, SignpostFileDetailPanel.class, sLongDescriptionDecoration);        
    }
    
    /**
     * Chooses between two texts: if the reader did not get exactly three strings from MATLAB, the
     * invalid-file message; otherwise the filedetail.description pattern with {0} as the full name
     * and {1} as the base product. A null reader throws NullPointerException.
     */
    public static String getLongDescription(SignpostFileInfoReader searchReader) {

        // Check reader contents
        if (!searchReader.isValid()) {
            return getResourceBundle().getString("filedetail.invalidfile");
        }
        
        // Return the formatted string
        return MessageFormat.format(getResourceBundle().getString("filedetail.description"),
            searchReader.getFullName(),
            searchReader.getBaseProduct());
    }

    public void configureActions(ActionRegistry actionregistry) {
        
        // Disable Open As Text
        ActionConfiguration openAsTextAction = actionregistry.getAction(CoreActionID.OPEN_AS_TEXT);
        // Setting both enablement and context-menu visibility to NEVER means the action can
        // neither run nor appear for these files.
        openAsTextAction.setEnabled(ActionConfiguration.NEVER);
        openAsTextAction.setVisibleOnContextMenu(ActionConfiguration.NEVER);
        
        // Disable Open Outside MATLAB
        ActionConfiguration openOutsideMatlabAction = actionregistry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB);
        openOutsideMatlabAction.setEnabled(ActionConfiguration.NEVER);
        openOutsideMatlabAction.setVisibleOnContextMenu(ActionConfiguration.NEVER);
        
        // Disable Import Data
        ActionConfiguration importDataAction = actionregistry.getAction(CoreActionID.IMPORT_DATA);
        importDataAction.setEnabled(ActionConfiguration.NEVER);
        importDataAction.setVisibleOnContextMenu(ActionConfiguration.NEVER);
        
        // Set open as install
        ActionConfiguration openAction = actionregistry.getAction(CoreActionID.OPEN);
        // Open keeps its own behaviour; only the label shown for it comes from the context.install
        // resource.
        openAction.setLabel(getResourceBundle().getString("context.install"));
        
        // Enable open only for a single selection
        openAction.setEnabled(ActionPredicates.SINGLE_SELECTION);
    }
    
    
    /**
     * Panel which displays signpost info for .mlpkginstall files in the Current Folder browser.
     */
    public static class SignpostFileDetailPanel implements DetailPanel {
        
        /**
         * The editor pane is wrapped by the scroll pane, and getComponent hands out the scroll
         * pane, not the pane itself.
         */
        private final MJEditorPane fTextArea = new MJEditorPane();
        private final MJScrollPane fScrollPane = new MJScrollPane(fTextArea);
        
        public SignpostFileDetailPanel(String longDescription) {
            fTextArea.setEditable(false);
            // The editor kit must be set before setText, otherwise the description would be shown
            // as plain text instead of parsed as HTML.
            fTextArea.setEditorKit(new HTMLEditorKit());
            fTextArea.setText(longDescription);
        }
        
        public JComponent getComponent() {
            return fScrollPane;
        }
        
        /**
         * All content is set in the constructor, so loading is reported as finished at once.
         */
        public Status getLoadStatus() {
            return Status.COMPLETED;
        }
        
        public boolean isScrollBarNeeded() {
            return true;
        }
        
    }
    
}
