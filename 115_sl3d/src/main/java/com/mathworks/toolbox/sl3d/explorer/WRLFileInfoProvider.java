/*
 * Plugs .wrl files into the MATLAB file explorer: it gives them a type name, an icon, a detail
 * panel and a description, and it defines Edit and Run actions that pass each selected file's path
 * to MATLAB. configureDecorations attaches a WRLFileExtraInfo to each entry. The action enablement
 * predicates and the description converter read that decoration back. WRLFileExtraInfo parses the
 * file at most once through WRLFileInfoReader. Edit is enabled only when every selected entry has
 * the decoration, and Run only when every one also reports a replay control.
 */
package com.mathworks.toolbox.sl3d.explorer;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.CoreMenuSectionID;
import com.mathworks.matlab.api.explorer.DetailPanel;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.util.Converter;
import com.mathworks.util.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class WRLFileInfoProvider implements FileInfoProvider, ActionProvider {
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.sl3d.explorer.resources.RES_explorer");
    /**
     * One MATLAB connection shared by all instances, used by both actions to evaluate their
     * commands.
     */
    private static MatlabMCR sMatlab = new MatlabMCR();
    private final ImageIcon fWrlIcon;
    /**
     * Key under which each entry's WRLFileExtraInfo is stored; the enablement checks, the detail
     * panel and the description all look it up by this key.
     */
    private static final FileDecoration<WRLFileExtraInfo> sExtraInfoDecoration = new FileDecoration<WRLFileExtraInfo>("wrl-extra-info");

    public WRLFileInfoProvider () {
        fWrlIcon = new ImageIcon(getClass().getResource("resources/sl3dicon.gif"));
    }

    /**
     * Matches on the ".wrl" extension alone; the file content is not read here.
     */
    public boolean isApplicable(final FileSystemEntry cEntry) {
        return cEntry.getLocation().checkExtension(".wrl");
    }

    public void configureActions(final ActionRegistry cRegistry) {
        
        cRegistry.defineAction(new ActionDefinition("sl3d_edit",
                                                    cRegistry.getMenuSection(CoreMenuSectionID.OPEN),
                                                    sRes.getString("label.Edit")));
        
        final ActionConfiguration cEditAction = cRegistry.getAction("sl3d_edit");
        cEditAction.setEnabled(ActionConfiguration.ALWAYS);
        // Places the new Edit entry relative to the core Open Outside MATLAB action in the menu.
        cRegistry.setActionPosition(cRegistry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).getDefinition(),
                                    cEditAction.getDefinition());
        
        // Issues one edit(vrworld(...)) command per selected file and marks that file's Status
        // completed right after the command is issued; for a path C:\a'b.wrl the command becomes
        // edit(vrworld('C:\a''b.wrl'));.
        cEditAction.setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            public Status run(ActionInput cInput) {
                
                List<Status> cStatusList = new ArrayList<Status>();
                
                for (FileSystemEntry cEntry : cInput.getSelection()) {
                	Status cStatus = new Status();
                	cStatusList.add(cStatus);
                	// Single quotes are doubled so the path stays one MATLAB string literal
                	sMatlab.evalConsoleOutput("edit(vrworld('"+cEntry.getLocation().toString().replace("'", "''")+"'));");
                	cStatus.markCompleted();
                }
                
                // Combines the per-file statuses into one result for the whole selection.
                return new Status(cStatusList);
            }
        });
        
        // Edit is disabled if any selected entry lacks the extra-info decoration; an empty
        // selection yields true.
        cEditAction.setEnabled(new Predicate<ActionInput>() {
            public boolean accept (final ActionInput cInput) {
                for (final FileSystemEntry cEntry : cInput.getSelection()) {
                    WRLFileExtraInfo cExtra = cInput.getDecoration(cEntry, sExtraInfoDecoration);
                    if (cExtra == null) return false;
                }
                return true;
            }
        });

        final ActionConfiguration cHelpAction = cRegistry.getAction(CoreActionID.VIEW_HELP);
        cHelpAction.setEnabled(ActionConfiguration.NEVER);
        cHelpAction.setVisibleOnContextMenu(ActionConfiguration.NEVER);

        final ActionConfiguration cRunAction = cRegistry.getAction(CoreActionID.RUN);
        // Replaces the core Run code with one vrplay call per selected file, built and quoted the
        // same way as the Edit command.
        cRunAction.setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            public Status run(ActionInput cInput) {
                
                List<Status> cStatusList = new ArrayList<Status>();
                
                for (FileSystemEntry cEntry : cInput.getSelection()) {
                	Status cStatus = new Status();
                	cStatusList.add(cStatus);
                	// Single quotes are doubled so the path stays one MATLAB string literal
                	sMatlab.evalConsoleOutput("vrplay('"+cEntry.getLocation().toString().replace("'", "''")+"')");
                	cStatus.markCompleted();
                }
                
                return new Status(cStatusList);
            }
        });
        
        // Run needs every selected entry to have its decoration and to report canRun; a single
        // failing entry disables the action.
        cRunAction.setEnabled(new Predicate<ActionInput>() {
            public boolean accept(final ActionInput cInput) {
                for (final FileSystemEntry cEntry : cInput.getSelection()) {
                    final WRLFileExtraInfo cExtra = cInput.getDecoration(cEntry, sExtraInfoDecoration);
                    if (cExtra == null || !cExtra.canRun()) return false;
                }
                return true;
            }
        });
    }

    public void configureDecorations(final FileSystemEntry cEntry,
                                     final FileDecorators cDecorators,
                                     final FileDecorations cDecorations) {
        cDecorators.set(CoreFileDecoration.TYPE_NAME, sRes.getString("wrl.Type"));
        cDecorators.set(CoreFileDecoration.ICON, fWrlIcon);
        // WRLFileExtraInfo receives the entry as its constructor argument and defers parsing until
        // canRun or getFileDescription is first called.
        cDecorators.set(sExtraInfoDecoration, WRLFileExtraInfo.class, new Object[]{cEntry});
        // The panel's constructor takes the WRLFileExtraInfo stored under sExtraInfoDecoration.
        cDecorators.set(CoreFileDecoration.DETAIL_PANEL, WRLFileDetailPanel.class, new Object[]{sExtraInfoDecoration});
        // Keeps only the text before the first line separator and then appends the animated label
        // if the file can run; a reader description "Robot"+sep+sep+" A" is cut to "Robot" and
        // becomes "Robot A".
        cDecorators.set(CoreFileDecoration.DESCRIPTION, sExtraInfoDecoration, new Converter<WRLFileExtraInfo, String>() {
            public String convert(final WRLFileExtraInfo cInput) {
                String sDesc = cInput.getFileDescription();
                int iIndex = sDesc.indexOf(WRLFileInfoReader.lineSeparator);
                if (iIndex >= 0)
                    sDesc = sDesc.substring(0,iIndex);
                if (cInput.canRun()) 
                    sDesc += " "+sRes.getString("wrl.Animated");
                return sDesc;
            }
        });
    }

    /**
     * Read-only, word-wrapped text area that shows the full description, including the lines that
     * the one-line description drops.
     */
    public static class WRLFileDetailPanel implements DetailPanel {
        private final MJTextArea fTextArea = new MJTextArea();

        public WRLFileDetailPanel (final WRLFileExtraInfo cExtraInfo) {
            fTextArea.setName("WRL_File_Detail_Panel");
            fTextArea.setFont(new MJLabel().getFont());
            fTextArea.setEditable(false);
            fTextArea.setLineWrap(true);
            fTextArea.setWrapStyleWord(true);
            // A null info leaves the text area empty.
            if (cExtraInfo != null)
                fTextArea.setText(cExtraInfo.getFileDescription());
            // Caret at 0 keeps the view at the start of the text.
            fTextArea.setCaretPosition(0);
        }

        public JComponent getComponent() {
            return fTextArea;
        }

        public Status getLoadStatus() {
            return Status.COMPLETED;
        }

        public boolean isScrollBarNeeded() {
            return true;
        }
    }

    /**
     * Per-entry cache: the reader and the description are each built at most once, on first use.
     */
    public static class WRLFileExtraInfo {
        private final FileSystemEntry fFile;
        private WRLFileInfoReader fReader;
        private String fDesc;

        public WRLFileExtraInfo(final FileSystemEntry cFile) {
            fFile = cFile;
        }

        public boolean canRun() {
            return getReader().canRun();
        }

        /**
         * A null or empty title from the reader is replaced by the missing-title resource string,
         * so the description is never null.
         */
        @SuppressWarnings({"StringEquality"})
        private void extractDescription() {
            String sDesc = getReader().getDescription();
            fDesc = (sDesc == null || sDesc.length()==0) ? sRes.getString("missing.Title") : sDesc;
        }

        /**
         * Synchronized so that concurrent callers share one reader and the file is parsed at most
         * once per entry.
         */
        private synchronized WRLFileInfoReader getReader() {
            if (fReader == null)
                fReader = new WRLFileInfoReader(fFile);
            return fReader;
        }

        /**
         * The first call triggers parsing through the reader; later calls return the cached text.
         */
        public synchronized String getFileDescription() {
            if (fDesc == null)
                extractDescription();
            return fDesc;
        }        
    }
}
