package com.mathworks.fileutils;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabException;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.eventmgr.EventMgr;
import com.mathworks.mvm.eventmgr.MvmDynamicEvent;
import com.mathworks.mvm.eventmgr.MvmEvent;
import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * The MatlabPath class holds information about the MATLAB search path,
 * and provides methods for managing the path.  This class can be
 * used only in a fully, desktop-enabled MATLAB session, which is the
 * default.
 *
 * See also the {@link #addActionListener(ActionListener)} method,
 * which is of interest if you are building a user interface.
 * 
 * @deprecated Please use the MATLAB class MPL or Java class
 * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL instead.
 *
 */
@Deprecated
public final class MatlabPath {

    /**
     * <p>The action listener notification key for a current working directory (a.k.a. "CWD") change.
     */
    public static final String CWD_EVENT  = "CWD_CHANGE";

    /**
     * <p>The action listener notification key for a search path change (a.k.a. "path change").
     */
    public static final String PATH_EVENT = "PATH_CHANGE";

    private static final String PACKAGE_PREFIX = "+";
    private static final String OBJECT_PREFIX = "@";
    
    private static final String QUALIFYING_SEPARATOR = ".";
    private static final String PRIVATE_DIRECTORY = "private";
    
    private static final Matlab MATLAB_OBJECT = new Matlab();

    private static File sCwdPath = null;
    /**
     * sPath is always an unmodifiable list and is replaced as a whole, never changed in place. A
     * list handed out earlier therefore stays a stable snapshot.
     */
    private static List<PathEntry> sPath = Collections.unmodifiableList(new ArrayList<PathEntry>());
    private static ActionListener sListener = null;
    private static AtomicBoolean shutdown = new AtomicBoolean(false);

    private static AtomicBoolean sInitialPathWasSet = new AtomicBoolean(false);

    //Static initializer
    static{
        // Listeners are registered only in a full desktop session. Otherwise sPath stays empty and
        // sCwdPath stays null until setInitialPath fills them.
        if( Matlab.isMatlabAvailable() && !Matlab.isStandaloneMode()) {
            EventMgr eventMgr = MvmContext.get().getEventMgr();

            //PathChangeEvent
            eventMgr.addMvmListener(new MvmListener<MvmEvent>() {
                public void mvmChanged(MvmEvent mvmEvent) {
                    if(mvmEvent instanceof MvmDynamicEvent){
                        MvmDynamicEvent mvmDynamicEvent = (MvmDynamicEvent)mvmEvent;
                        final Object isCWFChangedValue = mvmDynamicEvent.getValue("isCurrentWorkingFolderChanged");
                        final Object isRefreshOnlyValue = mvmDynamicEvent.getValue("isRefreshOnly");
                        // Both flags must arrive as boolean arrays, otherwise the event is
                        // ignored. Only element 0 is read, so each array must hold at least one
                        // value.
                        if( (isCWFChangedValue instanceof boolean[]) && (isRefreshOnlyValue instanceof boolean[])){
                            final boolean[] isCWFChangedBooleans = (boolean[]) isCWFChangedValue;
                            final boolean[] isRefreshOnlyBooleans = (boolean[]) isRefreshOnlyValue;
                            final boolean isCurrentWorkingFolderChanged = isCWFChangedBooleans[0];
                            final boolean isRefreshOnly = isRefreshOnlyBooleans[0];
                            // Path reloads happen only for real path changes, not for folder
                            // changes or refresh-only events, and only for the tag named below.
                            if( !isCurrentWorkingFolderChanged && !isRefreshOnly){
                                final List<String> tagsList = Arrays.asList(mvmDynamicEvent.getTags());
                                if (tagsList.contains("MathWorks::PathManagement::PathChangeEvent||AfterChangeForMClients")) {
                                    updatePathArray();
                                }
                            }
                        }
                    }
                }
            }, "MathWorks::PathManagement::PathChangeEvent");

            //CWDChangeEvent
            //We need to keep track of whether we are at the prompt on the CWD changed notification
            //and, if not, wait until the prompt to update the CWD and fire the listener events.
            final CwdChangeWhenAtPrompt cwdChangeWhenAtPrompt = new CwdChangeWhenAtPrompt();
            eventMgr.addMvmListener(new MvmListener<MvmEvent>() {
                public void mvmChanged(MvmEvent mvmEvent) {
                    if(mvmEvent instanceof MvmDynamicEvent){
                        MvmDynamicEvent mvmDynamicEvent = (MvmDynamicEvent)mvmEvent;
                        final Object value = mvmDynamicEvent.getValue("newIRInative");
                        if(value instanceof String){
                            final String newIRInative = (String)value;
                            updateCwdPath(cwdChangeWhenAtPrompt, newIRInative);
                        }
                    }
                }
            }, "MathWorks::current_working_folder::CurrentWorkingFolderChangedEvent");

            // register shutdown listener
            GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
                // After shutdown, fireActionListener posts nothing more. The listener removes
                // itself because it is only needed once.
                public void actionPerformed(String s) {
                    shutdown.set(true);
                    GlobalEventManager.removeListener(this);
                }
            });
        }
    }

    private MatlabPath() {
    }

    private static class CwdChangeWhenAtPrompt {
        private File iNewCwd;
        private final Object iLock = new Object();

        /**
         * Coalesces bursts of CWD changes. Only the first trigger before the prompt schedules a
         * runnable, and later triggers just overwrite iNewCwd, so the prompt applies only the
         * newest folder and fires one CWD_EVENT. The preference defaults to deferring.
         */
        void trigger(final File newCwd) {
            final boolean deferUpdateOfCD = Prefs.getBooleanPref("DeferCDUpdateUntilPrompt", true);
            if (deferUpdateOfCD) {
                synchronized(iLock) {
                    final boolean alreadyTriggered = iNewCwd != null;

                    // Assigned while holding iLock, so the scheduled runnable always reads the
                    // latest folder.
                    iNewCwd = newCwd;
    
                    if(!alreadyTriggered) {
                        Matlab.whenAtPrompt(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing iNewCwd under the same lock re-arms scheduling, so the
                                // next change schedules a new runnable. The event is fired after
                                // the lock is released.
                                final File cwdToApply;
                                synchronized(iLock) {
                                    cwdToApply = iNewCwd;
                                    iNewCwd = null;
                                }
                                setCwdPath(cwdToApply);
                                fireActionListener(getActionListener(), CWD_EVENT);
                            }
                        });
                    }
                }
            } else {
                // Without deferral, the folder is stored and the event is queued at once on the
                // calling thread.
                setCwdPath(newCwd);
                fireActionListener(getActionListener(), CWD_EVENT);
            }
        }
    }

    private synchronized static void setCwdPath(File newCwd) {
        sCwdPath = newCwd;
    }

    private synchronized static ActionListener getActionListener() {
        return sListener;
    }
    
    /**
     * This method enables you to register an action listener for the
     * {@link #CWD_EVENT} and {@link #PATH_EVENT}.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     *
     * For a {@link ActionListener} listener, you can simply call the
     * ActionEvent.getActionCommand() to query if CWD_EVENT or PATH_EVENT.
     *
     * @param listener The listener you'd like to subscribe
     */
    @Deprecated
    public synchronized static void addActionListener(final ActionListener listener){
        // AWTEventMulticaster chains listeners, so adding the same listener twice delivers each
        // event to it twice.
        sListener = AWTEventMulticaster.add(sListener, listener);
        //Check if we've already fired either of these events..
        if(sCwdPath != null){
            // A late subscriber catches up: once a CWD is known, only the new listener gets both
            // events, queued rather than called directly.
            fireActionListener(listener, CWD_EVENT);
            fireActionListener(listener, PATH_EVENT);
        }
    }

    /**
     * Unregister a listener.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     *
     * @param listener - The listener you'd like to unsubscribe.
     */
    @Deprecated
    public synchronized static void removeActionListener(final ActionListener listener){
        sListener = AWTEventMulticaster.remove(sListener, listener);
    }

    //Fires a cached listener in the EventThread
    private static void fireActionListener(ActionListener listener, String command) {
        // The listener passed in is captured now. A listener removed after this call still
        // receives events that are already queued. A null listener posts nothing.
        if(listener != null && !shutdown.get()){
            QueueEvent.postQueueEvent(new DeferredActionEvent(listener, command));
        }
    }

    private static class DeferredActionEvent extends QueueEvent{
        private ActionListener fListener;
        private String fCommand;

        DeferredActionEvent(final ActionListener listener, final String command) {
            fListener = listener;
            fCommand = command;
        }

        public void dispatch() {
            // Every event uses the shared Matlab object as its source and ACTION_FIRST as its id.
            // Listeners tell CWD and path changes apart only by the command string.
            fListener.actionPerformed(new ActionEvent(MATLAB_OBJECT, ActionEvent.ACTION_FIRST, fCommand));
        }
    };
    
    /**
     * This method can be used to intialize a PATH and the CWD during
     * runtime.  It is typically called during startup.
     *
     * Once this method is called, the PATH and CWD updates will be
     * handled by event listeners.  References to these data should
     * be done using getPathEntries() and getCWD(). Note that this process removes
     * any trailing CR or LFs from the paths, since these are present on some
     * operating systems.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     *
     * @param path - the matlabpath at startup.
     */
    @Deprecated
    public synchronized static void setInitialPath(final String path){
        // Calling this method more than once does nothing after the first call.
        if (sInitialPathWasSet.getAndSet(true)) {
            // getAndSet makes the first call win even when calls race. Later calls return without
            // reading their argument.
            return;
        }
        
        // Initialize path in Java after first time
        com.mathworks.jmi.MatlabPath.setInitialPath(path);
        // This uses its own CwdChangeWhenAtPrompt, so the deferral state here is separate from the
        // one the CWD listener uses.
        updateCwdPath(new CwdChangeWhenAtPrompt());

        // Redundant data check
        if(sPath.isEmpty()) {
            // The given string is parsed only if no path event has filled sPath yet, so a path
            // already loaded from MATLAB is never overwritten.
            updatePathArray(stripTrailingNewLines(path));

            // sPath changed, notify the listeners again
            if(sListener != null){
                fireActionListener(sListener,PATH_EVENT);
            }
        }
    }

    /**
     * Returns the current directory.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     *
     * @return the current directory name as a string; returns an empty string if it can't be retrieved
     */
    @Deprecated
    public synchronized static String getCWD() {
        // Gives an empty string, never null, while no folder is known yet.
        return (sCwdPath != null) ? sCwdPath.getAbsolutePath() : "";
    }

    /**
     * Returns the current directory.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     *
     * @return the current directory as a File object.
     */
    @Deprecated
    public synchronized static File getCurrentDirectory()
    {
        return sCwdPath;
    }
    
    /**
     * Change the current directory.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     *
     * @param newDirectory the name of the new current directory
     */
    @Deprecated
    public static void setCWD(String newDirectory) {
        setCWD(newDirectory, null);
    }

    /**
     * Change the current directory.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     *
     * @param newDirectory the new current directory
     */
    @Deprecated
    public static void setCurrentDirectory(File newDirectory)
    {
        // A null newDirectory throws NullPointerException here, while the String overload ignores
        // null.
        setCWD(newDirectory.getAbsolutePath(), null);
    }
    
    /**
     * Change the current directory. The CompletionObserver allows
     * clients that need to be notified when the command is complete
     * to instantiate a command and create a CompletionObserver to
     * listen for when the command is complete.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     *
     * @param newDirectory the name of the new current directory
     * @param obs a CompletionObserver, for notifying when the command's complete
     */
    @Deprecated
    public static void setCWD(String newDirectory, CompletionObserver obs)
    {
        // Without MATLAB, or with a null directory, nothing runs and the observer is never
        // notified.
        if(Matlab.isMatlabAvailable()){
            if( newDirectory != null ){
                // builtin calls MATLAB's own cd and bypasses any user function that shadows it.
                final String command = "builtin('cd','" + StringUtils.quoteSingleQuotes(newDirectory) + "');";
                if( obs != null ) {
                    MATLAB_OBJECT.eval(command, obs);
                } else {
                    MATLAB_OBJECT.evalConsoleOutput(command);
                }
            }
        }
    }
    
    /**
     * Gets a list containing the individual directories
     * within the matlabpath, as <code>File</code> objects.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     *
     * @return List of {@link File} objects.
     */
    @Deprecated
    public synchronized static List<File> getPathFiles(){
        return pathEntryListToCurrentlyResolvedFileList(sPath);
    }

    /**
     * Gets a list of entries in the matlabpath, including the ones which are potentially relative.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     *
     * @return an unmodifiable list of {@link PathEntry} objects.
     */
    @Deprecated
    public synchronized static List<PathEntry> getPathEntries() {
        // Wraps a list that is already unmodifiable, so callers cannot change sPath through it.
        return Collections.unmodifiableList(sPath);
    }

    /**
     * Gets a list containing the individual directories
     * within the matlabpath, in the same order as if MATLAB were searching for a file,
     * as <code>File</code> objects.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     *
     * @return A list of {@link File} objects.
     */
    @Deprecated
    public synchronized static List<File> getSearchPathFiles(){
        return pathEntryListToCurrentlyResolvedFileList(getSearchPathEntries());
    }
    

    /**
     * Gets a list containing the individual directories
     * within the matlabpath, in the same order as if MATLAB were searching for a file,
     * as {@link PathEntry}.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     *
     * @return an unmodifiable list of PathEntry objects.
     */
    @Deprecated
    public static List<PathEntry> getSearchPathEntries() {
        List<PathEntry> ret = new LinkedList<PathEntry>(getPathEntries());

        // The current folder goes in front because MATLAB searches it before the path. The two
        // reads lock separately, so the CWD and the path may come from different moments.
        ret.add(0, new PathEntry(getCWD()));

        return Collections.unmodifiableList(ret);
    }
    
    private static void setPath(String[] newPathArray, CompletionObserver obs) {
        if (newPathArray != null) {
            final StringBuilder sb = new StringBuilder();
            for (String newEntry : newPathArray) {
                // Every entry is followed by a separator, including the last. For example,
                // {"a","b"} gives "a:b:" on Unix. A null array changes nothing.
                sb.append(newEntry).append(File.pathSeparator);
            }
            setPath(sb.toString(), obs);
        }
    }

    /**
     * Set the PATH via a list of path entries.
     *
     * @param newPathArray all new path entries in a list
     * @param obs a CompletionObserver, for notifying when the command's complete
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     */
    @Deprecated
    public static void setPath(List<PathEntry> newPathArray, CompletionObserver obs){
        setPath(pathEntryListToDisplayValueStrings(newPathArray), obs);
    }
        
    /**
     * Set the PATH via a colon separated string.
     *
     * @param newPath - The new path as a colon separated string (pathpart1:pathpart2:pathpart3:...)
     * @param observer the CompletionObserver notified when the command completes
     */
    private static void setPath(String newPath, CompletionObserver observer) {
        // The whole path becomes one single-quoted MATLAB literal.
        setPathNoQuotification("'" + StringUtils.quoteSingleQuotes(newPath) + "'", observer);
    }
    
    /**
     * Set the path from an already quoted MATLAB expression.
     * 
     * @param newPath - The new path as a quoted, colon separated string (pathpart1:pathpart2:pathpart3:...)
     * @param observer the CompletionObserver
     */
    private static void setPathNoQuotification(String newPath, CompletionObserver observer) {
        // newPath is inserted as is, so it must already be a valid MATLAB expression.
        final String command = "builtin('matlabpath'," + newPath + ");";
        MATLAB_OBJECT.eval(command, observer);
    }

    
    /**
     * Prepend a directory to the beginning of the MATLAB path.
     *
     * @param newDir - The new directory to be added to the beginning of the path.
     * @param obs a CompletionObserver, which is notified when the MCR has finished
     * executing the command.
     * @deprecated Use addpath('-begin') instead.
     */
    @Deprecated
    public static void prepend(String newDir, CompletionObserver obs) {
       prepend( new String[] { newDir }, obs );
    }

    /**
     * Prepend several directories to the beginning of the MATLAB path. The
     * directories are prepended in the same order in which they appear as
     * function arguments. That is, if newDirs is an array of two directories
     * A and B, then the path is modified to "A:B:current_path".
     *
     * @param newDirs - An array of directories to be added to the beginning of the path.
     * @param obs a CompletionObserver, which is notified when the MCR has finished
     * executing the command.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     */
    @Deprecated
    public static void prepend (String[] newDirs, CompletionObserver obs) {
        
        // For dirs A and B on Unix, this builds "try, addpath('A', 'B', '-begin');catch,
        // matlabpath(['A:', 'B:', matlabpath]);end;". The raw matlabpath edit runs only if addpath
        // throws.
        StringBuffer commandArgsAdd  = new StringBuffer("");
        StringBuffer commandArgsFull = new StringBuffer("");

        for (String newDir : newDirs) {
            
            final String quotified = StringUtils.quoteSingleQuotes(newDir);
            
            commandArgsAdd = commandArgsAdd.append('\'').append(quotified).
                append("', ");
            commandArgsFull = commandArgsFull.append('\'').append(quotified).
                append(File.pathSeparator).append("', ");            
        }
        
        //Try addpath('-begin')...
        final String commandAdd = "addpath(" + commandArgsAdd + "'-begin');";
        
        //That failing, do matlabpath prepend...
        final String commandFull = "matlabpath([" + commandArgsFull + "matlabpath]);";
            
        //We try addpath('-begin') first
        //followed by full path update only if the first failed
        final String commandComplete = "try, " + commandAdd + "catch, " + commandFull + "end;";
        
        if( obs != null ) {
            MATLAB_OBJECT.eval(commandComplete, obs);
        } else {
            MATLAB_OBJECT.evalNoOutput(commandComplete);
        }
    }
    
    /**
     * Prepend the specified directories and all of their subdirectories
     * to the beginning of the MATLAB path.
     *
     * @param newDirs The new directories to be added
     * @param obs a CompletionObserver, which is notified when the MCR has finished
     * executing the command.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     */
    @Deprecated
    public static void prependRecursively(String[] newDirs, CompletionObserver obs)
    {
        // For dirs A and B, this builds "addpath(genpath('A'), genpath('B'), '-begin');", so each
        // folder and its whole subtree go to the front.
        StringBuffer command = new StringBuffer("addpath(");
        for( String newDir : newDirs ) {
            command = command.append("genpath('").append(
                		StringUtils.quoteSingleQuotes(newDir)).append("'), ");
        }
        command = command.append("'-begin'").append(");");

        if( obs != null ) {
            MATLAB_OBJECT.eval(command.toString(), obs);
        } else {
            MATLAB_OBJECT.evalNoOutput(command.toString());
        }
    }
    
    /**
     * Append a directory to the end of the MATLAB path.
     *
     * @param newDir - The new directory to be added to the end of the path.
     * @param obs a CompletionObserver, which is notified when the MCR has finished
     * executing the command.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     */
    @Deprecated
    public static void append(String newDir, CompletionObserver obs)
    {
        append(new String[] { newDir }, obs);
    }
    
    /**
     * Append several directories to the end of the MATLAB path.
     * The directories appear in the same order in which appears
     * as function arguments.
     *
     * @param newDirs - An array of directories to be added to the end of the path.
     * @param obs a CompletionObserver, which is notified when the MCR has finished
     * executing the command.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     */
    @Deprecated
    public static void append(String[] newDirs, CompletionObserver obs)
    {
       // For a single dir A on Unix, this builds "try, addpath('A', '-end');catch,
       // matlabpath([matlabpath ':' 'A' '']);end;".
       StringBuffer commandArgsAdd  = new StringBuffer();
       StringBuffer commandArgsFull = new StringBuffer();

       for(final String newDir : newDirs){
           
           final String quotified = StringUtils.quoteSingleQuotes(newDir);
           
           commandArgsAdd = commandArgsAdd.append('\'').append(quotified).
               append("', ");
           if (commandArgsFull.length() > 0)
               commandArgsFull.append('\'').append(File.pathSeparator).append("' ");
           commandArgsFull = commandArgsFull.append('\'').append(quotified).
               append("' ");            
       }
            
       //try addpath('-end')...
       final String commandAdd = "addpath(" + commandArgsAdd + "'-end');";
        
       //That failing, do matlabpath append...
       final String commandFull = "matlabpath([matlabpath '" + File.pathSeparator 
           + "' " + commandArgsFull + "'']);";
       
       //We try addpath('-end') first
       //followed by full path update only if the first failed
       final String commandComplete = "try, " + commandAdd + "catch, " + commandFull + "end;";
        
       if( obs != null ) {
            MATLAB_OBJECT.eval(commandComplete, obs);
       } else {
            MATLAB_OBJECT.evalNoOutput(commandComplete);
       }            
    }

    /**
     * Append several directories to the end of the MATLAB search path.
     * The directories appear in the same order as the entries of newDirs list.
     *       
     * @param newDirs - list where each element is the directory to be added at the end of the path.
     * @param obs a CompletionObserver, which is notified when the MCR has finished
     * executing the command, or null.
     */
    public static void append(List<PathEntry> newDirs, CompletionObserver obs) {
        append(pathEntryListToDisplayValueStrings(newDirs), obs);
    }
    
    /**
     * Remove a directory from the MATLAB path.
     *
     * This method might fail if you attempt to remove a 
     * directory that is not present on the search
     * or if you attempt to remove a directory that
     * is present on several search paths.   
     *
     * @param dirToRemove name of the directory to be removed
     * @param obs a CompletionObserver, which is notified when the MCR has finished
     * executing the command.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     */
    @Deprecated
    public static void remove(String dirToRemove, CompletionObserver obs)
    {
        remove(new String[] { dirToRemove }, obs);
    }
    
    /**
     * Remove a directory from the MATLAB search path.
     *
     * This method might fail if you attempt to remove a
     * directory that is not present on the search
     * or if you attempt to remove a directory that
     * is present on several search paths.
     *
     * @param dirsToRemove name of the directory to be removed; each array element is a path entry to be removed from the path.
     * @param obs a CompletionObserver, which is notified when the MCR has finished
     * executing the command.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     */
    @Deprecated
    public static void remove(String[] dirsToRemove, CompletionObserver obs)
    {
        StringBuffer command = new StringBuffer("rmpath(");
        // Every name except the last is followed by a comma. For example, {"A","B"} gives
        // "rmpath('A', 'B');". An empty array throws ArrayIndexOutOfBoundsException on the index
        // -1 below.
        for( int i=0; i < dirsToRemove.length - 1; i++){
            command = command.append('\'').append(StringUtils.quoteSingleQuotes(dirsToRemove[i])).append("', ");
        }
        command = command.append('\'').append(
            StringUtils.quoteSingleQuotes(dirsToRemove[dirsToRemove.length - 1])).append('\'').append(");");

        if( obs != null ) {
            MATLAB_OBJECT.eval(command.toString(), obs);
        } else {
            MATLAB_OBJECT.evalNoOutput(command.toString());
        }
    }
    
    /**
     * Remove one or more directories from the MATLAB search path.
     *
     * @param dirsToRemove name of the directories to be removed; each list element is a path entry to be removed from the path.
     * @param obs a CompletionObserver, which is notified when the MCR has finished
     * executing the command, or null.
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     */
    @Deprecated
    public static void remove(List<PathEntry> dirsToRemove, CompletionObserver obs) {
        remove(pathEntryListToDisplayValueStrings(dirsToRemove), obs);
    }
    
    /**
     * Update the path array based on an alternate source.
     */
    synchronized static void updatePathArray(String matlabpath)
    {
        // Break apart on path separator
        final List<PathEntry> dirs = new Vector<PathEntry>(32);

        // need to support case where matlabpath ends in separator

        // Kludge
        String modpath = 'X' + matlabpath;
        
        // The parser scans a copy with one character put in front, so index 0 stands for "just
        // before the first entry" and every entry begins at lastSepIndex + 1. For example, with
        // ':' as the separator, "a:b:" becomes "Xa:b:", which gives "a" and "b". The empty text
        // after the last separator is dropped, so a trailing separator adds no entry. An empty
        // matlabpath gives an empty list.
        for( int lastSepIndex = 0, nextSepIndex;
             lastSepIndex != -1;
             lastSepIndex = nextSepIndex ) {

            nextSepIndex = modpath.indexOf(File.pathSeparator, lastSepIndex + 1);
            if( nextSepIndex != -1 ) {
                // An empty segment between two separators, as in "a::b", still becomes a PathEntry
                // with an empty name. Only an empty last segment is skipped.
                dirs.add(new PathEntry(
                             modpath.substring(lastSepIndex+1,nextSepIndex)));
            } else if( !modpath.substring(lastSepIndex+1).isEmpty() ) {
                dirs.add(new PathEntry(modpath.substring(lastSepIndex+1)));
            }
            
        }

        // Atomic update array
        sPath = Collections.unmodifiableList(dirs);
    }

    /**
     * Check if the specified path is valid. Valid paths are paths that
     * do not represent packages, objects, or private directories.
     *
     * @param dirName Name of directory to check
     *
     * @return True if name refers to a valid path entry
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     */
    @Deprecated
    public static boolean isValidPathEntry(String dirName)
    {
        if( dirName == null ){
            return false;
        } else {
            final File dir = new File(dirName);
            // These are the File overloads. Unlike isValidPathEntry(File), this check does not
            // reject a folder named "resources".
            return !isObject(dir) && !isPrivate(dir) && !isPackage(dir);
        }
    }

    /**
     * Check if the specified path is a valid one.
     *
     * @param dirName Directory to check
     *
     * @return True if name refers to a valid path entry
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     */
    @Deprecated
    public static boolean isValidPathEntry(File dirName)
    {
        return !isObject(dirName) && !isPrivate(dirName) && !isPackage(dirName) && !isResources(dirName);
    }
    
    /**
     * Check if the specified path is an HTML 'resources' folder
     * @param dirName directory to check
     * @return true if the dir name is 'resources' 
     */
    private static boolean isResources(File dirName){
        return dirName.getName().equals("resources");
    }

    /**
     * Get the full path name of the nearest parent
     * that is a valid path entry.
     *
     * @param dirName Name of directory to check
     *
     * @return Full path name of the nearest parent which is a valid path entry
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     */
    @Deprecated
    public static String getValidPathEntryParent(String dirName)
    {
        // If no ancestor is a valid path entry, the File overload returns null and this call
        // throws NullPointerException.
        return getValidPathEntryParent(new File(dirName)).getAbsolutePath();
    }

    /**
     * Get the full path name of the nearest parent
     * that is a valid path entry.
     *
     * @param dirName Directory to check
     *
     * @return The nearest parent entry which is a valid path entry
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     */
    @Deprecated
    public static File getValidPathEntryParent(File dirName)
    {
        File newDirName = dirName;
        
        // Walks up one level at a time. The result is the folder itself when it is valid already.
        while( newDirName != null && !isValidPathEntry(newDirName) ) {
            newDirName = newDirName.getParentFile();	// null once there is no parent left
        }
        return newDirName;
    }

    /**
     * Check if a directory is for MCOS objects
     *
     * @param dirName Name of the directory to check
     *
     * @return True if the input dirName is for an MCOS object
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     */
    @Deprecated
    public static boolean isObject(String dirName)
    {
        // Matches an "@" folder anywhere in the path, so folders below a class folder count too.
        // For example, "/x/@foo/private" is true. Slashes are changed to the system separator
        // first.
        return (dirName != null
                && FilenameUtils.separatorsToSystem(dirName)
                .contains(File.separator + OBJECT_PREFIX));
    }

    /**
     * Check if a file is for an MCOS object
     * @param file File to check
     * @return true if input file is for an MCOS object
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     */
    @Deprecated
    public static boolean isObject(File file) {
        // The path is made absolute first, so a relative File is resolved against the JVM working
        // directory and not the MATLAB folder.
        return (file != null && file.getAbsolutePath().contains(File.separator + OBJECT_PREFIX));
    }
    
    private static String getFileName(String path) {
        final String[] pathComponents = getPathComponents(path);
        return pathComponents[pathComponents.length - 1];
    }
    
    /**
     * escapeJava doubles a backslash, and the regex then matches one literal backslash. A "/"
     * separator passes through unchanged. split drops trailing empty pieces.
     */
    private static String[] getPathComponents(String path) {
        //use String.split() to get path components. File.separator may not work when dealing
        //with paths located on other platforms than the one currently runs MATLAB
        //e.g. operating with UNIX path names in Windows
        return path.split(StringEscapeUtils.escapeJava(File.separator));
    }
    
    private static boolean fileDirectlyInClassOrPackageFolder(String path, File filePath) {
        
        // A path that exists as a folder is never counted as a file. A path that does not exist
        // counts as a file, because isDirectory is then false.
        if (path==null || filePath.isDirectory()){
          return false;
        } else {
            final String[] pathComponents = getPathComponents(path);
            final int pathComponentLength = pathComponents.length;
            
            // A bare name such as "f" has no parent component, so it cannot be inside a class or
            // package folder.
            if (pathComponentLength<2){
                return false;
            } else {
                //first criterion; parent directory of the file must be a class or package directory
                final String fileParentDirectory = pathComponents[pathComponentLength-2];
                if (!fileParentDirectory.startsWith(OBJECT_PREFIX) && !fileParentDirectory.startsWith(PACKAGE_PREFIX)){
                    return false;
                }

                return true;
            }
        } 
        
    }

    /**
     * Check if the specified directory is private.
     * @param dirName Name of directory to check
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     */
    @Deprecated
    public static boolean isPrivate(String dirName)
    {
        final String newName = FilenameUtils.separatorsToSystem(dirName);
        // separatorsToSystem returns null for null, so a null name gives false. "/a/private" and
        // "/a/private/" match, while "/a/private/b" and "/a/myprivate" do not.
        return (newName != null && (
                newName.endsWith(File.separator + PRIVATE_DIRECTORY + File.separator) 
                        || newName.endsWith(File.separator + PRIVATE_DIRECTORY)));
    }

    /**
     * @param dir directory
     * @return whether dir is a private directory
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     */
    @Deprecated
    public static boolean isPrivate(File dir) {
        // Only the last folder name counts. The path is made absolute first, so a relative
        // "private" still matches.
        if (dir == null) return false;
        final String newName = FilenameUtils.separatorsToSystem(dir.getAbsolutePath());
        return (newName != null && (
                newName.endsWith(File.separator + PRIVATE_DIRECTORY + File.separator) 
                        || newName.endsWith(File.separator + PRIVATE_DIRECTORY)));
    }

    /**
     * Determine whether a directory represents a package, either +name or a class inside a package, +name/@class
     * @param dirName directory to check
     * @return whether the directory is a package
     */
    static boolean isPackage(File dirName) {
        if (dirName == null) {
            return false;
        }

        // A folder is a package if its own name starts with "+", as in "/x/+pkg", or if it is an
        // "@" folder whose parent starts with "+", as in "/x/+pkg/@cls". "/x/@cls" alone is not a
        // package. At the file-system root getParent is null, and getBaseName returns null for it,
        // so the second test is skipped.
        final String basename = new File(FilenameUtils.separatorsToSystem(dirName.getAbsolutePath())).getName();
        final String parent = FilenameUtils.getBaseName(new File(dirName.getAbsolutePath()).getParent());
        return (
                basename != null && basename.startsWith(PACKAGE_PREFIX)
        ) || (
                parent != null && parent.startsWith(PACKAGE_PREFIX) && basename.startsWith(OBJECT_PREFIX)
        );
    }

    static File trimToMcosPath(File path) {
        if (isPackage(new File(FilenameUtils.getFullPath(path.getAbsolutePath()))) || isObject(path)) {
            int firstSeparator = path.getAbsolutePath().indexOf(File.separator + PACKAGE_PREFIX);
            if (firstSeparator == -1) {
                firstSeparator = path.getAbsolutePath().indexOf(File.separator + OBJECT_PREFIX);
            }
            assert firstSeparator != -1 : "Didn't find package directory or object despite checking earlier";
            return new File(path.getAbsolutePath().substring(firstSeparator + 1));
        } else {
            return new File(FilenameUtils.getName(path.getAbsolutePath()));
        }
    }

    // Valid names and names that needed to be ignored, returned by Windows were the
    // following:
    //   - M-Function:  .\diff.m,
    //                  .\data\diff.m   
    //   - M-Method:    .\@surface\surface.m
    //                  .\@inline\inline.m
    //   - Private:     .\private\surface.m
    //                  .\@poly2sym\private\poly2str.m
    //   - Class  :     .\MatlabXDSplitPane.java
    //                  .\private\IvyStateManager.java
    //   - Package Fn:  .\+rand\randn.m
    //                  .\@class\+pack2\pfn.m
    //   - Package objs:.\+rand\@class\Rand_keep.m
    /**
     * Convert a path to a fully QUALIFIED representation
     *
     *     @param path a File representing a java file (a .java, .class, .m, .p, .mdl, .fig)
     *
     * @return a qualified name for a MATLAB function or a faux-qualified name for a private function, object method or java
     *
     * @deprecated Use the versions of the methods found in MATLAB
     * (MPL class) or Java (MPL class
     * com.mathworks.matlab.mvm.api.mathfunctions.paths.MPL) instead.
     */
    @Deprecated
    public static String getQualifiedFunctionOrMethodName(File path)
    {
        // trimToMcosPath keeps everything from the first +package or @class folder on, and
        // removeExtension drops the suffix. So "/r/+pkg/@cls/m.m" becomes "+pkg/@cls/m", and then
        // "pkg.cls.m" below. A class constructor "/r/@cls/cls.m" becomes "@cls.cls", the regex
        // removes "@cls." because "cls" follows it, and the result is "cls".
        String retVal = FilenameUtils.removeExtension(trimToMcosPath(path).getPath());

        final boolean isFileDirectlyInClassOrPackageFolder = fileDirectlyInClassOrPackageFolder(retVal, path);

        String fileName = "";
        if(!isFileDirectlyInClassOrPackageFolder){
            fileName = getFileName(retVal);
        }

        // test package directories, these will yield qualified names if necessary
        if (fileName != "")
            return fileName;

        // it must not be an ordinary package, then look for qualification

        // replace '/' with '.'
        retVal = retVal.replaceAll("\\Q" + File.separator + "\\E", QUALIFYING_SEPARATOR);

        // remove ./@class./ stuff, leaving only package (if any) and class (if any),
        // and remove leading '@'
        retVal = retVal.replaceAll("@(.*?)\\.(?=\\1)", "");
        retVal = retVal.replaceAll(OBJECT_PREFIX, "");

        // remove + dir characters (StringUtils.strip() is too greedy)
        // result is a string consisting only of packages and class(es)
        return retVal.replaceAll("\\Q" + PACKAGE_PREFIX + "\\E", "");            
    }

    private static String stripTrailingNewLines(String s)
    {
        // Everything from the first line break on is cut off, including any text after it. For
        // example, "abc\n" and "abc\r" both become "abc". A string with no line break is returned
        // unchanged.
        int lineEndingIndex = s.indexOf('\n');;
        final int crIndex = s.indexOf('\r');
        if ( crIndex > -1 && (lineEndingIndex == -1 || crIndex < lineEndingIndex) ) {
            lineEndingIndex = crIndex;
        }
        if ( lineEndingIndex > -1 ) {
            return s.substring(0,lineEndingIndex);
        } else {
            return s;
        }
    }
    
    private static void updateCwdPath(CwdChangeWhenAtPrompt cwdChangeWhenAtPrompt)
    {
        try {
            // Asks MATLAB for the current folder with one output. On any exception the cached CWD
            // is left as it was and the error is only logged.
            final Object evalResult = Matlab.mtEval("cd", 1);
            if( evalResult != null ) {
                final String pathname = stripTrailingNewLines((String) evalResult);
                updateCwdPath(cwdChangeWhenAtPrompt, pathname);
            }
        } catch ( Exception e ) {
            Log.logException(e);
        }
    }

    private synchronized static void updateCwdPath(CwdChangeWhenAtPrompt cwdChangeWhenAtPrompt, String pathname) {
        // sCwdPath is set here before trigger runs. getCWD therefore reflects the new folder at
        // once, and deferral only delays the CWD_EVENT and the repeat assignment at the prompt.
        sCwdPath = new File(pathname);
        cwdChangeWhenAtPrompt.trigger(sCwdPath);
    }

    private static void updatePathArray()
    {
        try {
            final Object evalResult = Matlab.mtEval("matlabpath", 1);
            // PATH_EVENT is queued even when the result is null. A MatlabException skips both the
            // update and the event, without logging.
            if( evalResult != null ) {
                final String _matlabpath = stripTrailingNewLines((String) evalResult);
                updatePathArray(_matlabpath);
            }
            // Fire event indicating PATH change
            fireActionListener(getActionListener(), PATH_EVENT);
        } catch (MatlabException e) {
            // silently ignore
        } catch ( Exception e ) {
            Log.logException(e);
        }
    }

    /**
     * Each relative entry is resolved at call time, so the same entries can map to other folders
     * after a CWD change.
     */
    private static List<File> pathEntryListToCurrentlyResolvedFileList(final List<PathEntry> entries) {
        List<File> ret = new ArrayList<File>();
        for (PathEntry entry : entries) {
            ret.add(entry.getCurrentlyResolvedPath());
        }
        return Collections.unmodifiableList(ret);
    }

    private static String[] pathEntryListToDisplayValueStrings(List<PathEntry> entries) {
        String[] strings = new String[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            strings[i] = entries.get(i).getDisplayValue();
        }
        return strings;
    }

    /**
     * Path entries hold potentially relative paths.
     *
     * For this reason, when getCurrentlyResolvedPath is called a path is computed using
     * the current MATLAB CWD.
     *
     * PathEntry are compared by their path name.
     *
     * See {@link MatlabPath#getSearchPathEntries()}.
     *
     */
    @Deprecated
    public static class PathEntry {
        private final File fFile;

        private PathEntry(String fileName) {
            fFile = new File(fileName);
        }

        public String getDisplayValue() {
            return fFile.getPath();
        }

        public File getCurrentlyResolvedPath() {
            if (fFile.isAbsolute()) {
                return fFile;
            } else {
                // A relative entry is resolved against the MATLAB current folder. Before any
                // folder is known, the JVM working directory is used instead.
                if (getCurrentDirectory() != null) {
                    return new File(getCurrentDirectory(), getDisplayValue());
                } else {
                    return fFile.getAbsoluteFile();
                }
            }
        }

        @Override
        public boolean equals(Object entry) {
            // Equality follows java.io.File, so whether case matters depends on the platform. Two
            // spellings of the same folder, one relative and one absolute, are not equal.
            return entry != null && entry instanceof PathEntry && fFile.equals(((PathEntry) entry).getFile());
        }

        @Override
        public int hashCode() {
            // The constant offset keeps hashCode consistent with equals, because equal files have
            // equal hashes.
            return fFile.hashCode() + 2;
        }

        private File getFile() {
            return fFile;
        }
    }
}
