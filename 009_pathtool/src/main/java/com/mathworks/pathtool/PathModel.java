/*
 * Mirrors the MATLAB search path as a one-column record list and makes every change through
 * MatlabPath, mostly with asynchronous callbacks. currentPath is the displayed list and is
 * reloaded when a PATH_CHANGE event arrives. originalPath is the baseline that isOriginalPath and
 * revertAllChanges use; it is captured on enable, on the first path event while disabled, and
 * after a successful save. Progress reaches registered ActionListeners as command strings such as
 * BUSY_CURSOR, FREE_CURSOR, DISABLE_SAVE and DELETED. Saving runs savepath via feval, and on
 * failure the user may pick another file, which calls saveAs again.
 */
package com.mathworks.pathtool;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.util.MatlabFileIconUtils;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.path_api.PathUtils;
import com.mathworks.widgets.recordlist.AbstractRecordlistModel;
import com.mathworks.widgets.recordlist.IDeletionObserver;
import com.mathworks.widgets.recordlist.IRecordDeleter;
import com.mathworks.widgets.recordlist.IRecordIconProvider;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;

public final class PathModel extends AbstractRecordlistModel
                             implements IRecordIconProvider, IRecordDeleter
{
    private static final int ICON_HEIGHT = 16;

    /**
     * Returned by getSemaphore; this class never synchronizes on it itself.
     */
    private final Object semaphore = new Object();
    /**
     * Created in the constructor; saveAs creates one again if it is null.
     */
    private Matlab matlab = null;
    /**
     * Head of the AWTEventMulticaster chain, null while no listener is registered.
     */
    private ActionListener localActionListener = null;

    /**
     * Both lists are replaced as a whole, never changed in place here, so they may share one list
     * object.
     */
    @NotNull private List<MatlabPath.PathEntry> currentPath = new ArrayList<>();
    @NotNull private List<MatlabPath.PathEntry> originalPath = new ArrayList<>();

    /**
     * Decides whether the next PATH_CHANGE event becomes the new baseline; enable, a successful
     * save and that first event set it true, and disable sets it false.
     */
    private boolean isEnabled = false;
    /**
     * When false, restoreDefaultPath goes ahead without asking and the invalid-entry dialog is not
     * shown.
     */
    private boolean showConfirmation = true;

    private final PathModelActionListener pathModelActionListener = new PathModelActionListener();

    /**
     * Empty argument array for savepath when no target file is given.
     */
    private static final Object[] EOA = new Object[] {};
    private static final ResourceBundle RESOURCE_BUNDLE =
                                    ResourceBundle.getBundle("com.mathworks.pathtool.resources.RES_PathBrowser");


    public PathModel()
    {
        matlab = new Matlab();
        // The displayed path is loaded here, but the baseline stays empty until enable.
        currentPath = MatlabPath.getPathEntries();
    }

    void enable()
    {
        isEnabled = true;
        originalPath = MatlabPath.getPathEntries();
        // Paired with the removal in disable, so the model only follows path changes while
        // enabled.
        MatlabPath.addActionListener(pathModelActionListener);
    }

    void disable()
    {
        isEnabled = false;
        // An empty baseline makes isOriginalPath false unless the path itself is empty.
        originalPath = new ArrayList<>();
        MatlabPath.removeActionListener(pathModelActionListener);
    }

    /**
     * Returns true for an empty array and stops at the first invalid directory, so one bad entry
     * rejects the whole batch.
     */
    private static boolean allValid(String[] directories)
    {
        for (String directory : directories) {
            if (!MatlabPath.isValidPathEntry(new File(directory))) {
                return false; // we're done, one's not valid.
            }
        }
        return true;
    }

    /**
     * Builds newPath[i] = entries[order[i]], so order must hold a valid index for each entry; for
     * [A,B,C] with order [1,0,2] the new path is [B,A,C].
     */
    private static void rearrangePath(List<MatlabPath.PathEntry> entries, int[] order, CompletionObserver co)
    {
        List<MatlabPath.PathEntry> newPath = new ArrayList<>(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            newPath.add(entries.get(order[i]));
        }
        MatlabPath.setPath(newPath, co);
    }

    /////////////////////////////////////////////////////////////////////////
    //  AbstractRecordlistModel implementation
    /////////////////////////////////////////////////////////////////////////
    public String getFieldName(int index)
    {
        return "Directory";
    }

    public int getRecordCount()
    {
        return currentPath.size();
    }

    public Object getValueAt(int record, int field)
    {
        // The field index is ignored because there is only one field.
        return currentPath.get(record).getDisplayValue();
    }

    public int getFieldCount()
    {
        return 1;
    }

    public Class<String> getFieldClass(int index)
    {
        return String.class;
    }

    public int getPrimaryFieldIndex()
    {
        return 0;
    }

    public int getPresortFieldOrder()
    {
        return 0;
    }

    public int getPresortFieldIndex()
    {
        return 0;
    }

    public Object getSemaphore()
    {
        return semaphore;
    }
    
    public Icon getRecordIcon(int record)
    {
        MatlabPath.PathEntry pe;
        try {   // The index may be out of range if the path has changed.
            pe = currentPath.get(record);
        }
        catch (IndexOutOfBoundsException e) {
            // No icon for a stale index rather than an exception in the list renderer.
            return null;
        }
        return MatlabFileIconUtils.getFileIcon(pe.getCurrentlyResolvedPath(), true);
    }
    
    public int getMaxIconHeight()
    {
        return ICON_HEIGHT;
    }
        
    public boolean areRecordsDeletable(int[] records)
    {
        // Any non-empty selection may be deleted.
        return records.length > 0;
    }
        
    public void deleteRecords(int[] records, IDeletionObserver deletionObserver)
    {
        // The removal runs only when the observer returns 0, but completion and the DELETED action
        // are reported in every case.
        int state = deletionObserver.deletionStarted(records);
        if (state == 0) {
            MatlabPath.remove(getPathSubset(records), new ChangeCallback());
        }
        deletionObserver.deletionCompleted(state, RESOURCE_BUNDLE.getString("listbox.delete.message"));
        fireAction("DELETED");
    }
    
    /**
     * Indices at or past the current size are skipped, which drops rows that vanished after the
     * path shrank.
     */
    private List<MatlabPath.PathEntry> getPathSubset(int[] records)
    {
        int count = currentPath.size();
        List<MatlabPath.PathEntry> path = new ArrayList<>(records.length);
        
        for(int i : records){
            if(i < count){
                path.add(currentPath.get(i));
            }
        }
        
        return path;
    }

    private void setPathBrowserPath()
    {
        currentPath = MatlabPath.getPathEntries();
        // An event with no details makes listeners reload all records from the refreshed
        // currentPath.
        fireRecordlistModelEvent(new RecordlistModelEvent());
    }

    //////////////////////////////////////////////////////////////////////////////////
    //  Path related actions
    //////////////////////////////////////////////////////////////////////////////////

    public void prepend(String[] paths)
    {
        // If any directory is invalid, nothing is added and the user is told instead.
        if (allValid(paths)) {
            MatlabPath.prepend(paths, new ChangeCallback());
        }
        else {
            displayChangeNotPossibleDialog();
        }
    }

    public void prependRecursively(String[] paths)
    {
        if (allValid(paths)) {
            MatlabPath.prependRecursively(paths, new ChangeCallback());
        }
        else {
            displayChangeNotPossibleDialog();
        }
    }

    public void append(String[] paths)
    {
        if (allValid(paths)) {
            MatlabPath.append(paths, new ChangeCallback());
        }
        else {
            displayChangeNotPossibleDialog();
        }
    }

    public void promote(int[] selectedRows)
    {
        // Starts as the identity order, then swaps each selected row with the one above, in
        // ascending order so a block moves together. For [A,B,C] with rows [1,2]: [0,1,2] becomes
        // [1,0,2], then [1,2,0], giving B,C,A. Row 0 must not be selected, since it would index
        // -1.
        int[] order = new int[getRecordCount()];

        for (int i = 0; i < getRecordCount(); i++) {
            order[i] = i;
        }

        for (int i = 0; i < selectedRows.length; i++) {
            //  swap/promote the current selected index and index-1
            int buffer = order[selectedRows[i]];
            order[selectedRows[i]] = order[selectedRows[i] - 1];
            order[selectedRows[i] - 1] = buffer;

        }
        // The order is applied to a freshly fetched path, not to currentPath.
        rearrangePath(MatlabPath.getPathEntries(), order, new ChangeCallback());
    }

    public void demote(int[] selectedRows)
    {
        int[] order = new int[getRecordCount()];

        for (int i = 0; i < getRecordCount(); i++) {
            order[i] = i;
        }

        // Walks the selection from the end so a block moves down together. For [A,B,C] with rows
        // [0,1]: [0,1,2] becomes [0,2,1], then [2,0,1], giving C,A,B. The last row must not be
        // selected.
        for (int i = selectedRows.length - 1; i >= 0; i--) {
            //  swap/demote the current selected index and index+1
            int buffer = order[selectedRows[i]];
            order[selectedRows[i]] = order[selectedRows[i] + 1];
            order[selectedRows[i] + 1] = buffer;
        }
        rearrangePath(MatlabPath.getPathEntries(), order, new ChangeCallback());
    }

    public void revertAllChanges()
    {
        // currentPath itself changes only when the resulting PATH_CHANGE event arrives.
        MatlabPath.setPath(originalPath, new ChangeCallback());
    }

    private void evaluateSaveResults(boolean result, ChangeListener changeListener)
    {
        String[] options;
        String message;
        File resultDialogDefaultFile;
        if (result) {
            isEnabled = true;
            // After a successful save, the saved path becomes the baseline, so isOriginalPath is
            // true until the next change.
            originalPath = currentPath;
            fireAction("DISABLE_SAVE");
            if(changeListener != null){
                changeListener.stateChanged(new ChangeEvent(this));
            }
        }
        else {   // result = false
            options = new String[] {
                    RESOURCE_BUNDLE.getString("listbox.dialog.save.alternate.yes"),
                    RESOURCE_BUNDLE.getString("listbox.dialog.save.alternate.no"),
                    RESOURCE_BUNDLE.getString("listbox.dialog.save.alternate.help") };
            message = RESOURCE_BUNDLE.getString("listbox.dialog.save.alternate.message");

            // The button index maps to YES (0), NO (1) and CANCEL (2, Help); closing the dialog
            // returns a value that falls to the default case.
            switch (MJOptionPane.showOptionDialog(PathBrowser.getInstanceFrame(), 
                                                  message, 
                                                  RESOURCE_BUNDLE.getString("listbox.dialog.generic.title"),
                                                  JOptionPane.DEFAULT_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE,
                                                  null,
                                                  options,
                                                  options[0]))
            {
                case JOptionPane.YES_OPTION: //    Yes button
                    fireAction("FREE_CURSOR");
                    MJFileChooserPerPlatform fcpp = new MJFileChooserPerPlatform(MatlabPath.getCWD());
                    fcpp.setDialogTitle(RESOURCE_BUNDLE.getString("listbox.dialog.select.title"));
                    // Suggests pathdef.m in MATLAB's current folder.
                    fcpp.setSelectedFile(new File("pathdef.m"));
                    fcpp.showSaveDialog(PathBrowser.getInstanceFrame());
                    if (fcpp.getState() == JFileChooser.APPROVE_OPTION) {
                        if (fcpp.getSelectedFile() == null) {
                            return;
                        }
                        File selectedFile = fcpp.getSelectedFile();
                        String typedName = selectedFile.getName();
                        File parent = new File(selectedFile.getParent());
                        // An empty typed name falls back to pathdef.m in the chosen folder.
                        if (typedName.isEmpty()) {
                            resultDialogDefaultFile = new File(parent, "pathdef.m");
                        }
                        else {
                            resultDialogDefaultFile = new File(parent, typedName);
                        }
                        String selectedFileName = FilenameUtils.separatorsToSystem(resultDialogDefaultFile.getAbsolutePath());
                        // Starts a new save to the chosen file; if it also fails, this dialog
                        // appears again.
                        saveAs(selectedFileName, changeListener);
                    }
                    break;
                case JOptionPane.NO_OPTION:   //    No button
                    fireAction("FREE_CURSOR");
                    break;
                case JOptionPane.CANCEL_OPTION:   //    Help button
                    // The Help branch shows documentation only; SaveCallback still frees the
                    // cursor after this method returns.
                    MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), 
                                                "matlab_env_savepath");
                    break;
                default:            //    dialog canceled no action
            }
        }
    }

    public void saveAs(String file)
    {
        saveAs(file, null);
    }

    public void saveAs(String file, ChangeListener changeListener)
    {
        // With no file, savepath is called with no arguments.
        Object[] args = file != null ? new Object[] {file} : EOA;
        if (matlab == null) {
            matlab = new Matlab();
        }
        // The busy cursor is released later by SaveCallback, which fires FREE_CURSOR after the
        // result arrives.
        fireAction("BUSY_CURSOR");
        matlab.feval("savepath", args, 1, new SaveCallback(changeListener));
    }

    public void restoreDefaultPath()
    {
        // Defaults to YES so that, with confirmation off, the default path is restored straight
        // away.
        int value = JOptionPane.YES_OPTION;
        if (showConfirmation) {
            value = MJOptionPane.showConfirmDialog(PathBrowser.getInstanceFrame(), 
                                                   RESOURCE_BUNDLE.getString("listbox.dialog.restore.message"), 
                                                   RESOURCE_BUNDLE.getString("listbox.dialog.generic.title"),
                                                   JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.PLAIN_MESSAGE);
        }
        if (value == JOptionPane.YES_OPTION) {
            MatlabPath.restoreDefaultPath(new ChangeCallback());
        } else {
            fireAction("FREE_CURSOR");
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    //  Utility routines
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * Display an alert telling the user that the requested path change was not possible
     * because one or more directories is not a valid path entry.
     */
    private void displayChangeNotPossibleDialog()
    {
        fireAction("FREE_CURSOR");
        if (showConfirmation) {
            PathUtils.showInvalidPathEntryDialog(PathBrowser.getInstanceFrame(),
                                                 RESOURCE_BUNDLE.getString("listbox.dialog.generic.title"));
        }
    }

    boolean isOriginalPath()
    {
      // List.equals compares the entries pairwise with PathEntry.equals, so order and length both
      // count.
      return originalPath.equals(currentPath);
    }

    //////////////////////////////////////////////////////////////////////////////////
    //  Internal utility routines
    //////////////////////////////////////////////////////////////////////////////////

    private void fireAction(String action)
    {
        // The id is always 0; listeners go by the command string.
        processActionEvent(new ActionEvent(this, 0, action));
    }

    //////////////////////////////////////////////////////////////////////////////////
    //  Listener related code
    //////////////////////////////////////////////////////////////////////////////////

    public synchronized void addActionListener(ActionListener al)
    {
        // Listeners are chained, and the synchronized methods keep add, remove and dispatch from
        // interleaving.
        localActionListener = AWTEventMulticaster.add(localActionListener, al);
    }

    public synchronized void removeActionListener(ActionListener al)
    {
        localActionListener = AWTEventMulticaster.remove(localActionListener, al);
    }

    public synchronized void processActionEvent(ActionEvent e)
    {
        if (localActionListener != null) {
            localActionListener.actionPerformed(e);
        }
    }

    public void setShowConfirm(boolean showConfirmation)
    {
        this.showConfirmation = showConfirmation;
    }

    /////////////////////////////////////////////////////////////////////////
    //  Miscellaneous callback classes
    /////////////////////////////////////////////////////////////////////////
    /**
     * Respond to "PATH_CHANGE" events fired by MatlabPath.
     */
    private class PathModelActionListener implements ActionListener
    {
        /**
         * @param e the event
         */
        public void actionPerformed(ActionEvent e)
        {
            // Other commands are ignored.
            if (e.getActionCommand().equals("PATH_CHANGE")) {
                // Update PathBrowser's model.
                currentPath = MatlabPath.getPathEntries();
                // First path event detected since pathbrowser was opened?
                if(!isEnabled){
                    isEnabled = true;
                    // The first change seen while disabled becomes the baseline, so changes made
                    // before enabling count as original.
                    originalPath = currentPath;
                }
                // Fetches the path again and tells the list to reload.
                setPathBrowserPath();
            }
        }
    }


    /** Respond to changes in MATLAB path that originate with PathBrowser. */
    private class ChangeCallback implements CompletionObserver
    {
        /**
         * @param completionStatus the status
         * @param result the result
         */
        public void completed(int completionStatus, Object result)
        {
            // This method also gets called if the change notification check 
            // results in a warning.  So we must restore the cursor to a sane state.
            fireAction("FREE_CURSOR");
            if(PathUtils.changeNotificationWarningThrown(result)){
            	// Sent after FREE_CURSOR, so the cursor is released even when a warning follows.
            	fireAction("CHANGE_NOTIFICATION_WARNING");
            }
        }
    }


    /** Respond to asynchronous MATLAB response to save request. */
    private class SaveCallback implements MatlabListener
    {
        /**
         * May be null; it is passed through to evaluateSaveResults, and on to a retry through
         * saveAs.
         */
        private ChangeListener changeListener;

        /**
         * @param changeListener notified after a successful save, may be null
         */
        SaveCallback(ChangeListener changeListener)
        {
            this.changeListener = changeListener;
        }

        /**
         * @param event the event
         */
        public void matlabEvent(MatlabEvent event)
        {
            boolean savedSuccessfully = false;
            Object result = event.getResult();

            // Only the first element is read: a numeric 0 or a boolean false means success, and
            // any other result type counts as failure.
            if (result instanceof double[]) {
                savedSuccessfully = (((double[])result)[0] == 0);
            }
            if (result instanceof boolean[]) {
                savedSuccessfully = !((boolean[])result)[0];
            }
            evaluateSaveResults(savedSuccessfully, changeListener);
            // Fired after the evaluation, including after a Yes branch that has already started a
            // nested save.
            fireAction("FREE_CURSOR");
        }
    }
}
