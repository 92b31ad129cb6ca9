/*
 * Hooks .sfx files into the MATLAB file browser. isApplicable limits it to non-folder .sfx entries
 * outside MATLAB Online. configureDecorations sets the type name and icon at once and builds an
 * SFXFileInfoReader on a background thread. A long description is then derived from that reader
 * and fed to SfxFileDetailsProvider for the details pane. configureActions hides the actions that
 * make no sense for these files and routes Open through MATLAB's open function.
 */
package com.mathworks.toolbox.stateflow_desktop_integration;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionInput;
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
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Converter;

import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.text.html.HTMLEditorKit;

public final class StateflowFileInfoProvider implements ActionProvider, FileInfoProvider {
    private static final ImageIcon sIcon = new ImageIcon(StateflowFileInfoProvider.class.getResource("resources/filetype_sfx.png"));
    private static final ResourceBundle sResources = ResourceBundle.getBundle(StateflowFileInfoProvider.class.getPackage().getName() + ".resources.RES_StateflowMenus");

    // File Decorations for SFX Provider
    private static final FileDecoration<String> sLongDescriptionDecoration = new FileDecoration<String>("sfx-file-long-desc");
    /**
     * Holds the reader built off the UI thread; the long-description decoration is computed from
     * it.
     */
    private static final FileDecoration<SFXFileInfoReader> sReaderDecoration = new FileDecoration<SFXFileInfoReader>("sfx-file-info-reader");

    public boolean isApplicable(FileSystemEntry entry) {
        return !MatlabPlatformUtil.isMatlabOnline() && !entry.isFolder() && entry.getLocation().checkExtension(new String[]{"sfx"});
    }

    public void configureDecorations(FileSystemEntry fileSystemEntry, FileDecorators fileDecorators, FileDecorations uses) {
        // Read file info in the background; set type name and icon immediately
        fileDecorators.set(sReaderDecoration, FileDecorationThreadingMode.BACKGROUND_THREAD, SFXFileInfoReader.class, new Object[]{fileSystemEntry});
        fileDecorators.set(CoreFileDecoration.TYPE_NAME, sResources.getString("Explorer.SfxFileInfo"));
        fileDecorators.set(CoreFileDecoration.ICON, sIcon);

        // Set details metadata later
        fileDecorators.set(sLongDescriptionDecoration, sReaderDecoration, new Converter<SFXFileInfoReader, String>() {
            public String convert(SFXFileInfoReader fileInfo) {
                return getLongDescription(fileInfo);
            }
        });
        // The single argument corresponds to the panel's String constructor parameter, the
        // computed long description.
        fileDecorators.set(CoreFileDecoration.DETAIL_PANEL, SfxFileDetailsProvider.class, new Object[]{sLongDescriptionDecoration});
    }

    /**
     * Returns the invalid-file message when the reader reports an invalid file. Otherwise it fills
     * the release into the bundle pattern: with a pattern "Release: {0}" and release "R1", the
     * result is "Release: R1".
     */
    public static String getLongDescription(SFXFileInfoReader fileInfo) {
        if (!fileInfo.isValid()) {
            return sResources.getString("Explorer.Details.InvalidFile");
        }
        return MessageFormat.format(sResources.getString("Explorer.Details.Description"), fileInfo.getRelease());
    }

    /**
     * Read-only HTML view of the long description. All content is set in the constructor, so the
     * load status is always COMPLETED.
     */
    public static class SfxFileDetailsProvider implements DetailPanel {
        private final MJPanel fComponent;

        public SfxFileDetailsProvider(String longDescription) {
            fComponent = new MJPanel();
            MJEditorPane richTextPane = new MJEditorPane();
            richTextPane.setEditable(false);
            richTextPane.setEditorKit(new HTMLEditorKit());
            richTextPane.setText(longDescription);
            fComponent.add(richTextPane);
        }

        public Status getLoadStatus() {
            return Status.COMPLETED;
        }

        public boolean isScrollBarNeeded() {
            return true;
        }

        public JComponent getComponent() {
            return fComponent;
        }
    }

    /**
     * Run, open as text, open outside MATLAB and import data are both disabled and hidden from the
     * context menu.
     */
    public void configureActions(final ActionRegistry actionRegistry) {
        // Disable these actions for .sfx files.
        ActionConfiguration run = actionRegistry.getAction(CoreActionID.RUN);
        run.setEnabled(ActionConfiguration.NEVER);
        run.setVisibleOnContextMenu(ActionConfiguration.NEVER);

        ActionConfiguration open_as_text = actionRegistry.getAction(CoreActionID.OPEN_AS_TEXT);
        open_as_text.setEnabled(ActionConfiguration.NEVER);
        open_as_text.setVisibleOnContextMenu(ActionConfiguration.NEVER);

        ActionConfiguration open_outside_matlab = actionRegistry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB);
        open_outside_matlab.setEnabled(ActionConfiguration.NEVER);
        open_outside_matlab.setVisibleOnContextMenu(ActionConfiguration.NEVER);

        ActionConfiguration import_data = actionRegistry.getAction(CoreActionID.IMPORT_DATA);
        import_data.setEnabled(ActionConfiguration.NEVER);
        import_data.setVisibleOnContextMenu(ActionConfiguration.NEVER);

        // Override open to invoke MATLAB's `open()`.
        ActionConfiguration open = actionRegistry.getAction(CoreActionID.OPEN);
        // Open stays enabled only for real file-system locations.
        open.setEnabled(ActionPredicates.ALL_REAL_FILE_SYSTEM_LOCATIONS);
        open.setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION,
                new StatusRunnable<ActionInput>() {

                    public Status run(final ActionInput actionInput) {
                        // The raw cast treats every selected item as a FileSystemEntry. Each one
                        // is opened with its own call, and COMPLETED is returned after the loop.
                        for (FileSystemEntry entry : (List<FileSystemEntry>) (List) actionInput.getSelection()) {
                            String arg = entry.getLocation().toString();
                            (new Matlab()).fevalConsoleOutput("open", new Object[] {arg});
                        }
                        return Status.COMPLETED;
                    }
                });
    }
}
