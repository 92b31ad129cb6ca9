package com.mathworks.mlwidgets.dialog;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.path_api.PathUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.StringUtils;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Makes a file reachable on the engine's path before it is used: asks the engine whether the file would
 * run (mdbfileonpath), and if it is not on the path, or is shadowed, shows a PathUpdateDialog and
 * changes the current folder or adds the file's folder to the path as the user chooses. The
 * observer is told once the file is reachable; a cancel tells it nothing. Requests are handled one
 * at a time, in the order they are made.
 */
public class PathChange {

    private static final Matlab sMatlab = new Matlab();
    private static final List<PathChange> sPendingCalls = new ArrayList<PathChange>();
    private static boolean sPending;

    private final Frame fFrame;
    private final String fTitle;
    private final int fLabelTypeIndex;
    private final String fAbsoluteFilename;
    private final File fFile;
    private final CompletionObserver fObserver;
    private final String fHelpTopicPrefix;

    /**
     * @param frame the parent upon which dialogs are centered
     * @param title the title of the dialog
     * @param labelTypeIndex the reason for the path change request (see PathUpdateDialog)
     * @param absoluteFilename the file's name, made absolute
     * @param file the file whose folder goes on the path or becomes the current folder
     * @param observer told once the file is reachable
     * @param helpTopicPrefix the help topic of the change notification dialog
     * @param unused taken as its callers give it
     */
    public PathChange(Frame frame, String title, int labelTypeIndex, String absoluteFilename, File file,
                      CompletionObserver observer, String helpTopicPrefix, boolean unused) {
        fFrame = frame;
        fTitle = title;
        fLabelTypeIndex = labelTypeIndex;
        fAbsoluteFilename = FileUtils.absolutePathname(absoluteFilename);
        fFile = file;
        fObserver = observer;
        fHelpTopicPrefix = helpTopicPrefix;
        synchronized (sPendingCalls) {
            if (sPending) {
                sPendingCalls.add(this);
                return;
            }
            sPending = true;
        }
        check();
    }

    private void check() {
        sMatlab.eval("mdbfileonpath('" + StringUtils.quoteSingleQuotes(fAbsoluteFilename) + "')",
            new CompletionObserver() {
                public void completed(final int status, final Object output) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            dispatch(status, output);
                        }
                    });
                }
            });
    }

    /** The output's second line tells whether the file runs (1), or is off the path (0) or shadowed (2-5). */
    private void dispatch(int status, Object output) {
        int fileStatus = 1;
        if (output instanceof String) {
            String[] lines = ((String) output).split("\n");
            try {
                fileStatus = lines.length > 1 ? Integer.parseInt(lines[1].trim()) : 1;
            } catch (NumberFormatException e) {
                fileStatus = 1;
            }
        }
        if (Matlab.getExecutionStatus(status) != 0) {
            issuePending();
        } else if (fileStatus != 1) {
            handleReply(new PathUpdateDialog(fFrame, fTitle, fAbsoluteFilename, fLabelTypeIndex, fileStatus).showDialog());
        } else {
            fObserver.completed(status, output);
            issuePending();
        }
    }

    private void handleReply(final int reply) {
        final String directory = MatlabPath.getValidPathEntryParent(fFile.getAbsoluteFile().getParent());
        if (reply == PathUpdateDialog.CHOICE_CANCEL || directory == null) {
            issuePending();
            return;
        }
        CompletionObserver done = new CompletionObserver() {
            public void completed(int status, Object output) {
                if (Matlab.getExecutionStatus(status) == 0) {
                    if (PathUtils.changeNotificationWarningThrown(output)) {
                        PathUtils.showChangeNotificationDialog(fFrame, reply,
                            () -> HelpUtils.getMapfileName("matlab", fHelpTopicPrefix));
                    }
                    fObserver.completed(status, output);
                }
                issuePending();
            }
        };
        if (reply == PathUpdateDialog.CHOICE_CHANGEPATH) {
            MatlabPath.setCWD(directory, done);
        } else if (reply == PathUpdateDialog.CHOICE_ADDPATHTOP) {
            MatlabPath.prepend(directory, done);
        } else {
            MatlabPath.append(directory, done);
        }
    }

    private static void issuePending() {
        PathChange next = null;
        synchronized (sPendingCalls) {
            sPending = !sPendingCalls.isEmpty();
            if (sPending) {
                next = sPendingCalls.remove(0);
            }
        }
        if (next != null) {
            next.check();
        }
    }
}
