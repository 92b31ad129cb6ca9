/*
 * Provides a commit button whose enabled state tracks two conditions: whether the committer
 * reports something to commit, and whether the CM interactor is busy. A status-cache listener and
 * an initial check run through runInProjectExecutor recompute the first condition. A CM monitor
 * flips the second on busy and free events. Both flags are volatile because they are written from
 * the callers' threads. Every change posts a Swing task that enables the button only when the CM
 * is free and committing is possible.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.buttons;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.CMStatusCacheListener;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.interactor.CMMonitor;
import com.mathworks.cmlink.util.resources.CMUtilIcons;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.retrieval.CMCommitter;
import com.mathworks.toolbox.slproject.project.retrieval.CMCommitterBase;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class CommitChangesetButton extends AbstractProjectButton {
    private final CmStatusCache fCmStatusCache;
    /**
     * This holds whether a commit was possible at the last check. It starts false, so no posted
     * update enables the button before the first check.
     */
    private volatile boolean fShow = false;
    private volatile boolean fMonitorDisabled = false;
    private final CMCommitter fCMCommiter;

    private static ResourceBundle sResIcons =
        ResourceBundle.getBundle("com.mathworks.cmlink.util.resources.RES_CM_UTIL_ICONS");

    public CommitChangesetButton(final File rootDir,
                                 final CmStatusCache cmStatusCache,
                                 final ProjectCMInteractor interactor) {

        super("explorer.changeset.commit");
        fButton.setIcon(CMUtilIcons.getIcon(sResIcons.getString("icon.commit")));
        fCmStatusCache = cmStatusCache;
        fCmStatusCache.addListener(new CMStatusCacheListener() {
                @Override
                    public void update() {
                    showButtonAsynchronouslyIfFilesModified();
                }
            });
        fCMCommiter = new CMCommitterBase(fCmStatusCache, rootDir, interactor);
        interactor.getCMMonitorDispatcher().addMonitor(new ButtonDisablerOnCMBusy());

        initializeToolTip();
        runInProjectExecutor(new Runnable() {
                public void run() {
                    showButtonAsynchronouslyIfFilesModified();
                }
            });
    }

    /**
     * Receives busy and free events from the interactor's monitor dispatcher. For example, a busy
     * event forces setEnabled(false) even while fShow is true, and the next free event restores
     * setEnabled(fShow).
     */
    private class ButtonDisablerOnCMBusy implements CMMonitor {
        public void sendCMBusyEvent(final String message) {
            fMonitorDisabled = true;
            asynchronouslyShowCurrentState();
        }

        public void sendCMFreeEvent() {
            fMonitorDisabled = false;
            asynchronouslyShowCurrentState();
        }
    }

    private void showButtonAsynchronouslyIfFilesModified() {
        enableButtonAsynchronously(fCMCommiter.canCommit());
    }

    public String getToolTip() {
        return SlProjectResources.getString("explorer.changeset.commit.tooltip");
    }

    protected void clickAction() {
        try {
            // The button is turned off before committing. The finally block then recomputes the
            // state, whether the commit succeeds or throws.
            enableButtonAsynchronously(false);
            fCMCommiter.commitRoot();
        } catch (ConfigurationManagementException e) {
            ProjectExceptionHandler.handle(e, getComponent());
        } finally {
            showButtonAsynchronouslyIfFilesModified();
        }
    }

    private void enableButtonAsynchronously(boolean bShow) {
        fShow = bShow;
        asynchronouslyShowCurrentState();
    }

    /**
     * Both flags are read when the posted task runs, not when it is posted, so the latest values
     * decide the state.
     */
    private void asynchronouslyShowCurrentState() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fButton.setEnabled(!fMonitorDisabled && fShow);
            }
        });
    }
}
