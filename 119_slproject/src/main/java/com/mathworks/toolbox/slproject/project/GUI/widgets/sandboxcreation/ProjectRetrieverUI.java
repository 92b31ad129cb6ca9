/*
 * Supplies the retrieval-specific parts of a SandboxCreatorUI: title, Retrieve button label,
 * resource key for the sandbox field, closing through a Runnable given by the owner, and what
 * happens after retrieval. postCreationAction lets the user cancel on any non-fatal issue from the
 * SandboxCreator. It then either offers a project creation dialog when the target holds no
 * project, or registers the target as a top-level project on the project executor. fSandboxCreator
 * and getComponent come from the superclass.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.sandboxcreation;

import com.google.common.collect.ImmutableMap;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.creation.ProjectCreationFromNameDialog;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.retrieval.SandboxCreator;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import javax.swing.SwingUtilities;

public class ProjectRetrieverUI extends SandboxCreatorUI {

    /**
     * Runnable supplied by the owner; close only runs it and does nothing else itself.
     */
    private final Runnable fClose;
    /**
     * The title string is looked up once, when the object is constructed.
     */
    private final String fTitle = SlProjectResources.getString("retrieval.interface.title");


    public ProjectRetrieverUI(SandboxCreator sandboxCreator, Runnable close) {
        super(sandboxCreator);
        fClose = close;
    }

    @Override
    public String getTitle() {
        return fTitle;
    }


    @Override
    protected void close() {
        fClose.run();
    }


    /**
     * Returns true only when a project exists at the target and its registration has been queued,
     * not finished; false when the user cancels the warning or when the creation dialog is offered
     * instead. A registration error is reported later against the component, not through this
     * result.
     */
    @Override
    public boolean postCreationAction() {
        final Exception nonFatalIssue = fSandboxCreator.getNonFatalIssue();
        if (nonFatalIssue != null && !continueWith(nonFatalIssue)) {
            return false;
        }

        if (!ProjectCreator.doesProjectExistAtLocation(fSandboxCreator.getSandboxTarget())) {
            createProjectIfDesired();
            return false;
        } else {
            ProjectExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Register the retrieved project as a top-level project.
                        SingletonProjectStore.getInstance().addTopLevelProject(fSandboxCreator.getSandboxTarget());
                    } catch (ProjectException e) {
                        ProjectExceptionHandler.handle(e, getComponent());
                    }
                }
            });
            return true;
        }
    }

    @Override
    public String getRetrieveButtonLabel() {
        return SlProjectResources.getString("retrieval.interface.labels.retrieve");
    }

    @Override
    public String getSandboxTitleKey() {
        return "retrieval.interface.labels.targetSandbox";
    }

    private void createProjectIfDesired() {
        // The creation dialog is built on the Swing thread, whatever thread calls
        // postCreationAction, and disposed once setVisible returns.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final ProjectCreationFromNameDialog projectCreationDialog =
                        new ProjectCreationFromNameDialog(fSandboxCreator.getSandboxTarget(), getComponent());
                projectCreationDialog.setVisible(true);
                projectCreationDialog.dispose();
            }
        });
    }


    /**
     * Warning dialog showing the issue's message; OK gives true and Cancel false, listed in that
     * order.
     */
    private boolean continueWith(Exception nonFatalIssue) {
        final String exceptionMessage =  nonFatalIssue.getMessage();
        final String description =
                SlProjectResources.getString("retrieval.interface.nonfatalIssue.description", exceptionMessage);

        final ImmutableMap<String, Boolean> options = ImmutableMap.of(
                CompUtilWidgetResources.getString("ok"), true,
                CompUtilWidgetResources.getString("cancel"), false
        );
        return HTMLMessageDialog.showDialog(SlProjectResources.getString("retrieval.interface.nonfatalIssue.title"),
                description, HTMLMessageDialog.Type.WARNING, options, false, getComponent());
    }
}
