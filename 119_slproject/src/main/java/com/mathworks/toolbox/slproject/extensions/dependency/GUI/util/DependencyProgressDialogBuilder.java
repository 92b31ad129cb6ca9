package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisRequest;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.Component;
import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

/**
 * Builder for progress dialogs of {@link DependencyManager} graph analyses.
 */
public class DependencyProgressDialogBuilder {
    private final DependencyManager fDependencyManager;

    private File fProjectRoot;
    private Component fParent;
    private String fDescription;
    private DependencyProgressDialog.EventWait fWait;

    /**
     * Creates a new progress dialog builder for the given {@link DependencyManager}.
     *
     * @param dependencyManager to analyse with the given progress dialog
     * @return dependency progress dialog builder
     */
    public static DependencyProgressDialogBuilder createProgressDialogFor(DependencyManager dependencyManager) {
        return new DependencyProgressDialogBuilder(dependencyManager);
    }

    /**
     * Every option starts unset. A null root leaves messages unchanged, a null or empty
     * description adds no prompt, and a null wait means no wait after the analysis.
     */
    private DependencyProgressDialogBuilder(DependencyManager dependencyManager) {
        fDependencyManager = dependencyManager;
        fProjectRoot = null;
        fParent = null;
        fDescription = null;
        fWait = null;
    }

    /**
     * Specifies the root of the dependency graph to be analysed by the builder.
     *
     * @param dependencyRoot file representing the root of the dependency graph
     * @return dependency progress dialog builder
     */
    public DependencyProgressDialogBuilder withProjectRoot(File dependencyRoot) {
        fProjectRoot = dependencyRoot;
        return this;
    }

    /**
     * Specifies the parent component of the progress dialog specified by the builder.
     *
     * @param parent component to serve as the parent of the progress dialog
     * @return dependency progress dialog builder
     */
    public DependencyProgressDialogBuilder withParent(Component parent) {
        fParent = parent;
        return this;
    }

    /**
     * Specifies the description of the dependency analyses.
     *
     * @param description to display on the dialog
     * @return dependency progress dialog builder
     */
    public DependencyProgressDialogBuilder withDescription(String description) {
        fDescription = description;
        return this;
    }

    /**
     * Makes the dialog wait on the given latch after the analysis, showing the given message.
     *
     * @param latch to wait on before closing the dialog
     * @param description to display while waiting
     * @return dependency progress dialog builder
     */
    public DependencyProgressDialogBuilder whichWaitWithMessage(CountDownLatch latch,
                                                                String description) {
        // Calling this again replaces the earlier latch and description.
        fWait = new DependencyProgressDialog.EventWait(latch, description);
        return this;
    }

    /**
     * Runs the given dependency analysis with a progress dialog specified by the builder.
     *
     * If a wait was specified, blocks until the running analysis has finished or been
     * terminated; otherwise blocks until the progress dialog is closed.
     *
     * @param analysisRequest of type {@link DependencyAnalysisRequest}
     */
    @ThreadCheck(access = NotEDT.class)
    public void andRun(DependencyAnalysisRequest analysisRequest) {
        try {
            // The dialog is built and shown on the EDT and handed back, so its latches can be
            // awaited on this thread.
            final DependencyProgressDialog progressDialog =
                    ThreadUtils.callOnEDT(this::createAndShow);

            // The analysis runs on ProjectExecutor so that this thread is free to block on the
            // dialog's latches.
            ProjectExecutor.getInstance().execute(() -> {
                try {
                    fDependencyManager.analyze(analysisRequest);
                } catch (Exception e) {
                    handleException(e);
                }
            });

            // With a wait, this returns once the analysis completes, before the optional latch is
            // released and before the dialog closes. Without a wait, it returns only when the
            // dialog has been hidden.
            if (fWait != null) {
                progressDialog.awaitAnalysisFinished();
            } else {
                progressDialog.awaitClose();
            }
        } catch (Exception e) {
            // Any failure here, including an interrupted wait, terminates the analysis and is
            // logged rather than thrown.
            handleException(e);
        }
    }

    /**
     * Runs the given dependency analysis synchronously with a progress dialog specified by the builder.
     *
     * @param analysisRequest of type {@link DependencyAnalysisRequest}
     */
    @ThreadCheck(access = NotEDT.class)
    public void andRunSynchronously(DependencyAnalysisRequest analysisRequest) {
        try {
            // The dialog is fully shown before the analysis starts on this calling thread. This
            // method returns when analyze returns, without waiting on either latch.
            SwingUtilities.invokeAndWait(this::createAndShow);
            fDependencyManager.analyze(analysisRequest);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Must run on the EDT, because the dialog is confined to it.
     */
    private DependencyProgressDialog createAndShow() {
        DependencyProgressDialog progressDialog = new DependencyProgressDialog(
                fDependencyManager, fProjectRoot, fParent, fDescription, fWait);
        progressDialog.setVisible(true);
        return progressDialog;
    }

    private void handleException(Exception e) {
        // Terminating first stops an analysis that may still be running, before the exception is
        // logged.
        fDependencyManager.getAnalysisTerminator().terminate();
        ProjectExceptionHandler.logException(e);
    }
}
