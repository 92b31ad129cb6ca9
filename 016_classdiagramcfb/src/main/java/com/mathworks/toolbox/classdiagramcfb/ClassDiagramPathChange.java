package com.mathworks.toolbox.classdiagramcfb;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.dialog.PathUpdateDialog;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.path_api.PathUtils;
import com.mathworks.util.FileUtils;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

/**
* This class manages the addition or change to the MATLAB path to reflect the
* current folder.
* <p> Similar to PathChange, but on completion invokes an observer.
* @see com.mathworks.mlwidgets.dialog.PathChange
**/
public class ClassDiagramPathChange {

    public static final String DIALOG_CANCELED = "DialogCancel";
    /**
     * Suffix for the help id when this is a folder that isn't already on the
     * path.
     */
    private static final String HELP_SUFFIX_NOT_ON_PATH = "_notonpath";

    /**
     * The handle for MATLAB.
     */
    private static final Matlab sMatlab = new Matlab();

    /**
     * A list of calls to issues upon completion of the current pending call.
     */
    private static final List<ClassDiagramPathChange> sPendingCalls = Collections.synchronizedList(new ArrayList<ClassDiagramPathChange>());

    /**
     * Indicates whether there is a path operation currently pending.
     */
    private static boolean sPending;

    /**
     * The parent frame upon which dialogs are centered.
     */
    private final Frame fFrame;
    /**
     * The title to be placed at the top of the dialog.
     */
    private final String fTitle;
    /**
     * An integer that indicates the reason for the path addition or change
     * request.
     */
    private final int fLabelTypeIndex;
    /**
     * The name of the file.
     */
    private final String fAbsoluteFilename;
    /**
     * The command to run once the path change has completed.
     */
    private final CompletionObserver fObserver;

    /**
     * Creates the class to manage the dialog.
     *
     * @param aFrame The parent upon which dialogs are centered.
     * @param aTitle A short String to be placed at the top of the
     *                  dialog.
     * @param aLabelTypeIndex Reason for the path addition or change request.
     * @param aFilename The fully qualified name of the file in question (works
     *                  for both files and directories).
     * @param aObserver The observer to be notified upon completion of the
     *                  dialog.
     */
    public ClassDiagramPathChange(Frame aFrame, String aTitle, int aLabelTypeIndex,
        String aFilename, CompletionObserver aObserver)
    {
        fFrame = aFrame;
        fTitle = aTitle;
        fLabelTypeIndex = aLabelTypeIndex;
        fAbsoluteFilename = FileUtils.absolutePathname(aFilename);
        fObserver = aObserver;
        // Only one isOnPath check or dialog runs at a time. Requests made meanwhile wait in
        // sPendingCalls in arrival order, and sPending is read and set while holding that list's
        // lock.
        try
        {
            synchronized (sPendingCalls)
            {
                if (sPending)
                {
                    sPendingCalls.add(this);
                }
                else
                {
                    checkIfOnPath();
                }
            }
        }
        catch (Exception doNothing)
        {
            // On any exception this request is dropped without notifying its observer. The queue
            // still advances, so later requests aren't blocked.
            issuePending();
        }
    }

    /**
     * MATLAB checks whether the folder is already on the path.
     */
    private void checkIfOnPath()
    {
        // Set before the asynchronous call so that requests constructed while it runs are queued.
        sPending = true;
        sMatlab.fevalConsoleOutput("classdiagram.app.core.domain.Folder.isOnPath", new Object[] {fAbsoluteFilename}, 1, new CompletionObserver()
        {
            public void completed(final int aStatus, final Object aResult)
            {
                // The reply is handled on the event dispatch thread because it may show a dialog.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        dispatchAction(aStatus, aResult);
                    }
                });
            }
        });
    }

    /**
     * Start a new dialog if there is something on the queue.
     */
    private static void issuePending()
    {
        // Clearing sPending and taking the next request under the same lock keeps a new
        // constructor from starting a second check in between.
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                synchronized (sPendingCalls)
                {
                    sPending = false;
                    if (!sPendingCalls.isEmpty())
                    {
                        sPendingCalls.remove(0).checkIfOnPath();
                    }
                }
            }
        });
    }

    /**
     * After calling isOnPath(), potentially show dialog and issue the command.
     *
     * @param aStatus the return status of the isOnPath() call
     * @param aResult the result from the isOnPath() call
     */
    private void dispatchAction(final int aStatus, final Object aResult)
    {
        // isOnPath is called with one output, which is read as the first element of a logical
        // array. Any other result asks nothing and goes on as if on the path.
        final boolean onPath = !(aResult instanceof boolean[]) || ((boolean[])aResult)[0];

        // execution status 0 means the call succeeded
        if (Matlab.getExecutionStatus(aStatus) == 0 && !onPath)
        {
            handleReply(new PathUpdateDialog(fFrame, fTitle, fAbsoluteFilename,
                                             fLabelTypeIndex, 0).showDialog());
        }
        else
        {
            issuePending();
            fObserver.completed(aStatus, aResult);
        }
    }

    /**
     * After a dialog has been shown, choose the required course of action.
     * Possible results:
     * <ul>
     * <li>Users wants to cwd to the file's owning folder</li>
     * <li>Users wants to add file's owning folder to path</li>
     * <li>Users cancelled</li>
     * </ul>
     *
     * @param aReply the reply the user chose.
     */
    private void handleReply(int aReply)
    {
        // 4: cancelled, 1: change folder, 2: add to top of path, 3: add to end of path
        if (aReply != 4)
        {
            // cd and prepend act on the parent returned for this path, not on the filename itself.
            final String directory = MatlabPath.getValidPathEntryParent(fAbsoluteFilename);
            if (directory != null)
            {
                // The reply (1 change folder, 2 or 3 add to path) is also passed on as the reason
                // code for the change notification dialog.
                if (aReply == 1)
                {
                    MatlabPath.setCWD(directory, new PathUpdateCallback(1));
                }
                else if (aReply == 2)
                {
                    MatlabPath.prepend(directory, new PathUpdateCallback(2));
                }
                else
                {
                    MatlabPath.append(directory, new PathUpdateCallback(3));
                }
            }
            else
            {
                issuePending();
            }
        }
        else
        {
            // A cancel advances the queue without notifying the observer, so no viewer opens.
            issuePending();
        }
    }

    /**
     * Notifies the observer only when the path update succeeded; the queue advances either way.
     */
    private class PathUpdateCallback implements CompletionObserver
    {
        private final int fReason;

        PathUpdateCallback(int aReason)
        {
            fReason = aReason;
        }

        public void completed(final int aStatus, final Object aResult)
        {
            if (Matlab.getExecutionStatus(aStatus) == 0)
            {
                // If MATLAB warned about change notification, the dialog is shown first and the
                // observer still runs.
                if (PathUtils.changeNotificationWarningThrown(aResult))
                {
                    PathUtils.showChangeNotificationDialog(fFrame, fReason, new Callable<String>()
                    {
                        @Override
                        public String call() throws Exception
                        {
                            return HelpUtils.getMapfileName(
                                "matlab", "env_csh");
                        }
                    });
                }
                fObserver.completed(aStatus, aResult);
            }
            issuePending();
        }
    }
}
