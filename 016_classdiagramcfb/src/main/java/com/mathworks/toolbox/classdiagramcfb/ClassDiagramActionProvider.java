/*
 * Adds an action to the file browser that opens folders and classdef files in the class diagram
 * viewer, gated by a boolean "JavaOn" setting read from the MVM settings tree under classviewer
 * and then cfb. The context menu shows the action for folders, multi-selections and .m files whose
 * type is a class. When the action runs, the selection is first scanned for any classdef file,
 * with folders searched breadth-first within depth and count limits. If nothing is found an
 * information dialog appears; otherwise each entry passes through a path-change dialog before
 * MATLAB is asked to open it, and a combined Status tracks every entry.
 */
package com.mathworks.toolbox.classdiagramcfb;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.dialog.PathChange;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileType;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileTypeFinder;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingNameDuplicationException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Predicate;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class implements the ActionProvider interface to define actions
 * for the file browser for opening classes and folders in the class
 * diagram viewer.
 */

public final class ClassDiagramActionProvider implements ActionProvider
{
    /**
     * Supplies the menu label, the viewer title used for dialogs, and the "no classes found"
     * message.
     */
    private static ResourceBundle sRes = XMLMessageSystem.getBundle(
        "classdiagram_editor:messages");

    /**
     * Offered only while the setting is on, for a non-null entry that does not have the mldatx
     * extension.
     */
    @Override
    public boolean isApplicable(FileSystemEntry folder)
    {
        return (getEnableSetting() &&
                folder != null &&
                !folder.getLocation().checkExtension("mldatx"));
    }

    @Override
    public void configureActions(ActionRegistry folderRegistry)
    {
        // Registers the action under the id "openInCD" in the browser's Open menu section.
        ActionConfiguration folderAction = folderRegistry.defineAction(
            new ActionDefinition(
                "openInCD",
                CoreMenuSection.OPEN.getSection(),
                sRes.getString("CFBOpen")));

        // The setting is read again on every check, so turning it off disables the action without
        // registering it again.
        folderAction.setEnabled(new Predicate<ActionInput>() {
            public boolean accept(ActionInput input) {
                return getEnableSetting();
            }
        });

        folderAction.setVisibleOnContextMenu(new Predicate<ActionInput>() {
            public boolean accept(ActionInput input) {
                List<FileSystemEntry> entry = input.getSelection();
                // Multi-selections and folders are shown without looking inside them; a single .m
                // file is shown only if its type is a class, and any other single file hides the
                // action.
                if(entry.size()>1 || entry.get(0).isFolder()) {
                    return true;
                }
                else if(entry.get(0).getLocation().checkExtension("m")) {
                    FileSystemEntry selectedEntry = entry.get(0);
                    return containsClassdef(selectedEntry);
                }
                return false;
            }
        });

        // Explicit multiple selection lets one run receive every selected entry at once.
        folderAction.setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, openCD());
    }

    // Check to see if the file has classdef
    private boolean containsClassdef(FileSystemEntry folder) {
        // Check if an M-File is a classdef file
        return (MFileTypeFinder.findMFileType(folder) == MFileType.CLASS);
    }

    private boolean findClassdefInFolder(FileSystemEntry folder) {
        final Queue<FileSystemEntry> queue = new LinkedList<FileSystemEntry>();
        // The pre-decrement in the loop condition allows at most 1000 dequeued entries, skipped
        // folders included, before giving up with false.
        int maxLimitRange = 1000;
        int maxFolderDepth = 2;
        // Maps each folder location to the depth its children inherit; lookups use an entry's
        // parent location.
        Map<FileLocation, Integer> depthMap = new HashMap<FileLocation, Integer>();
        try{
            queue.offer(folder);
            // The selected folder's parent is seeded at -1, so the selected folder itself is
            // recorded at 0.
            Integer depth = -1;
            depthMap.put(folder.getLocation().getParent(), depth);
            do{
                // An empty queue means every reachable entry was checked without finding a class.
                if(queue.isEmpty()) {
                    return false;
                }
                else {
                    final FileSystemEntry entry = queue.poll();
                    final FileLocation entryLocation = entry.getLocation();
                    // Only .m files are type-checked; other files are dropped without being
                    // queued.
                    if(!entry.isFolder() && entryLocation.checkExtension("m") && containsClassdef(entry)) {
                        return true;
                    }
                    else if(entry.isFolder()){
                        String nameCheck = entry.getName();
                        depth = depthMap.get(entry.getLocation().getParent());

                        if(nameCheck.startsWith("@") || nameCheck.startsWith("+")) {
                            depth--;
                        }
                        // Example: the selected folder is stored at 0, then its subfolders at 1, 2
                        // and 3 levels down. A folder whose parent is at 3 exceeds the limit and
                        // is skipped, while the rest of the queue is still searched.
                        if(depth > maxFolderDepth) {
                            continue;
                        }
                        // The first depth recorded for a location wins if the same folder is
                        // reached again.
                        if(!depthMap.containsKey(entryLocation)) {
                            depthMap.put(entryLocation, depth + 1);
                        }
                        // Each child delivered by the listing is appended to the queue for later
                        // iterations.
                        entry.getSystem().getList(entryLocation)
                            .readFilesAndFolders(new AsyncReceiver<FileSystemEntry>() {
                                public boolean receive(FileSystemEntry value)
                                {
                                    queue.offer(value);
                                    return true;
                                }
                            });

                    }
                }
            }
            while(--maxLimitRange != 0);
        }
        catch(IOException e) {
            return false;
        }
        return false;
    }


    /**
     * Stops at the first entry that holds a class. A .m file is checked directly and a folder is
     * searched; other entries cannot set the result, because a true value has already returned. An
     * empty selection gives false.
     */
    private Boolean shouldOpenCDV(final List<FileSystemEntry> selectedFiles) {
        Boolean retVal=false;
        for (final FileSystemEntry entry : selectedFiles) {
            if(entry.getLocation().checkExtension("m")){
                retVal = containsClassdef(entry);
            }
            else if(entry.isFolder()) {
                retVal = findClassdefInFolder(entry);
            }
            if(retVal) {
                return true;
            }
        }
        return retVal;
    }

    /**
     * The dialog is centred on the window that contains the component where the action was
     * invoked.
     */
    private void displayNoClassesFound(final JComponent component){
        MJOptionPane.showMessageDialog(
           (Frame)SwingUtilities.windowForComponent(component),
            sRes.getString("CFBClassesNotFound"),
            sRes.getString("PanelClassDiagramViewer"),
            JOptionPane.INFORMATION_MESSAGE);
    }

    private StatusRunnable<ActionInput> openCD() {
        return new StatusRunnable<ActionInput>() {
            @Override
            public Status run(final ActionInput actionInput) {

                // With no class anywhere in the selection, a completed Status is returned at once,
                // so the action finishes after the message.
                if(!shouldOpenCDV(actionInput.getSelection())){
                    displayNoClassesFound(actionInput.getComponent());
                    Status status = new Status();
                    status.markCompleted();
                    return status;
                }
                else {
                    final String command = "matlab.diagram.ClassViewer";
                    // Passed to the path dialogs as the label type index, the reason for the path
                    // request.
                    final int TYPE = 0;
                    final String TITLE = sRes.getString("PanelClassDiagramViewer");
                    // One Status per selected entry; the combined Status at the end completes as
                    // each entry's callback or error marks its own.
                    final List<Status> statuses = new ArrayList<>();
                    for (final FileSystemEntry entry : actionInput.getSelection()) {
                        final Status status = new Status();
                        statuses.add(status);

                        try{
                            // The MATLAB-accessible entry supplies the path that MATLAB receives,
                            // and it is released only after the MATLAB call inside each callback.
                            final FileSystemEntry matlabAccessibleEntry = MLFileSystemUtils.getMatlabAccessibleEntry(entry);
                            final String filePath = matlabAccessibleEntry.getLocation().toString();
                            final File newFile = new File(filePath);

                            if (entry.isFolder()) {
                                // Folders use ClassDiagramPathChange, which lets only one path
                                // check run at a time and queues the rest; MATLAB receives
                                // "Folders" with the path.
                                new ClassDiagramPathChange(
                                    (Frame) SwingUtilities.windowForComponent(actionInput.getComponent()), TITLE, TYPE, newFile.getAbsolutePath(),
                                    (status1, result) -> {
                                        final Matlab matlab = new Matlab();
                                        matlab.fevalConsoleOutput(command, new Object[]{"Folders", filePath});
                                        status.markCompleted();
                                        MLFileSystemUtils.releaseMatlabAccessibleEntry(matlabAccessibleEntry);
                                    });
                            } else {
                                // Files use the library PathChange with the "env_csh" help id, and
                                // MATLAB receives "Classes" with the path.
                                new PathChange((Frame) SwingUtilities.windowForComponent(actionInput.getComponent()), TITLE, TYPE, newFile.getAbsolutePath(), newFile,
                                    new CompletionObserver() {
                                        @Override
                                        public void completed(int id, Object result) {
                                            final Matlab matlab = new Matlab();
                                            matlab.fevalConsoleOutput(command, new Object[]{"Classes", filePath});
                                            status.markCompleted();
                                            MLFileSystemUtils.releaseMatlabAccessibleEntry(matlabAccessibleEntry);
                                        }
                                    }, "env_csh", true);
                            }
                        } catch (IOException e) {
                            // If the accessible entry cannot be obtained, that entry is skipped
                            // and its Status completed, so the combined Status does not wait on
                            // it.
                            status.markCompleted();
                        }
                    }
                    return new Status(statuses);
                }
            }
        };
    }

    /**
     * Yields false when the "JavaOn" child is absent or any settings error occurs; otherwise it
     * yields the stored value.
     */
    public Boolean getEnableSetting(){
        Boolean enable = false;

        try{
            SettingPath path = retrieveFeatureSettingPath();

            String ObjSettingName = "JavaOn";
            // Listing child names first avoids building a Setting for a name that does not exist
            // under the path.
            if (hasChildWithName(path, ObjSettingName)) {
                Setting isEnabledSetting = new Setting(path, Boolean.class, ObjSettingName);
                enable = (Boolean) isEnabledSetting.get();
            }
        }

        catch (SettingException e) {
            enable = false;
        }
        return enable;
    }

    private static boolean hasChildWithName(SettingPath path, String settingName)
        throws SettingNotFoundException {
        // Compares against the immediate child names of the given path only.
        return Arrays.asList(path.getChildNames()).contains(settingName);
    }

    private static SettingPath getMVMSettingPath()
    {
        final MVM mvm = MvmContext.get();
        return new SettingPath(mvm);
    }

    private static SettingPath retrieveFeatureSettingPath()
        throws SettingNotFoundException, SettingNameDuplicationException {
        // Splitting with a limit of 2 gives "classviewer" and "cfb", so the path nests cfb under
        // classviewer under the MVM root.
        final String featureName = "classviewer.cfb";
        String[] toolboxName = featureName.split("\\.", 2);
        getMVMSettingPath();
        return new SettingPath(new SettingPath(getMVMSettingPath(), toolboxName[0]), toolboxName[1]);
    }
}
