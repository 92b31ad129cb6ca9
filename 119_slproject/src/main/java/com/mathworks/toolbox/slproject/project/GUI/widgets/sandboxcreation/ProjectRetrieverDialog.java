/*
 * A modal frame where the user picks a sandbox target and retrieves a project into it. The static
 * show and close keep track of at most one open instance at a time. Retrieve, via the button or
 * Enter, queues retreieve on the project executor: it makes sure the folder exists, shows a
 * progress dialog built on the Swing thread, retrieves, and lets the user cancel on a non-fatal
 * issue. It then closes the frame and either offers to create a project at the target or registers
 * the retrieved project as a top-level project. Cancel or Escape just disposes the frame. Errors
 * go through a DeferredComponentExceptionHandler tied to this frame.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.sandboxcreation;

import com.google.common.collect.ImmutableMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.dialogs.DialogUtils;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.OkCancelPanel;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.creation.ProjectCreationFromNameDialog;
import com.mathworks.toolbox.slproject.project.GUI.widgets.cmstatus.CMStatusBar;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.retrieval.SandboxCreator;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class ProjectRetrieverDialog extends MJFrame {
    /**
     * Component names given to the frame, its top-level panel and the progress dialog
     * respectively.
     */
    public static String NAME = "ProjectRetrieverDialog";
    public static String ROOT_NAME = "ProjectRetriever";
    public static String PROGRESS_NAME = "ProjectRetrieverProgress";


    /**
     * Sizes are scaled for the screen resolution by ResolutionUtils.scaleSize.
     */
    private final static int WIDTH = ResolutionUtils.scaleSize(800);
    private final static int HEIGHT = ResolutionUtils.scaleSize(300);

    private final static int PROGRESS_WIDTH = ResolutionUtils.scaleSize(500);
    private final static int PROGRESS_HEIGHT = ResolutionUtils.scaleSize(150);

    private final SandboxCreator fSandboxCreator;
    private final ViewContext fViewContext;
    private final JComponent fParent;

    /**
     * The frame most recently opened through show and not yet closed through close; both methods
     * hold the class lock while changing it.
     */
    private static volatile ProjectRetrieverDialog sInstance = null;


    /**
     * Any tracked instance is disposed first, so opening a new retriever replaces the previous
     * one.
     */
    public static synchronized ProjectRetrieverDialog show(JComponent parent, SandboxCreator sandboxCreator) {
        close();
        ProjectRetrieverDialog retriever = new ProjectRetrieverDialog(parent, sandboxCreator);
        sInstance = retriever;
        return retriever;
    }


    public static synchronized void close() {
        if (sInstance == null) {
            return;
        }
        sInstance.dispose();
        sInstance = null;
    }


    private ProjectRetrieverDialog(JComponent parent, SandboxCreator sandboxCreator) {
        super(SlProjectResources.getString("retrieval.interface.title"));
        setName(NAME);
        handleKeyPresses();

        fViewContext = new DeferredComponentExceptionHandler(this);
        fParent = parent;
        fSandboxCreator = sandboxCreator;
        // With DISPOSE_ON_CLOSE, closing the window calls the overridden dispose below, which
        // clears modality first.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(WIDTH, HEIGHT);

        final SandboxCreationForm formPanel =
                new SandboxCreationForm("retrieval.interface.labels.targetSandbox", sandboxCreator);
        final OkCancelPanel okCancelPanel =
                new OkCancelPanel(new OkAction(), new CancelAction(), SlProjectResources.getString("retrieval.interface.labels.retrieve"));
        final JPanel topLevelPanel = new MJPanel();
        topLevelPanel.setName(ROOT_NAME);
        this.setLayout(new BorderLayout());
        this.add(topLevelPanel, 0);

        final GroupLayout bodyLayout = new GroupLayout(topLevelPanel);
        topLevelPanel.setLayout(bodyLayout);

        bodyLayout.setAutoCreateContainerGaps(true);
        bodyLayout.setAutoCreateGaps(true);
        // Form and button row share the full width; vertically the form may shrink to zero or
        // grow, and a stretchable unrelated gap above the buttons takes up the rest of the height.
        bodyLayout.setHorizontalGroup(bodyLayout.createParallelGroup()
                .addComponent(formPanel)
                .addComponent(okCancelPanel.getComponent()));
        bodyLayout.setVerticalGroup(bodyLayout.createSequentialGroup()
                        .addComponent(formPanel, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                        .addComponent(okCancelPanel.getComponent())
        );

        // Centred over the window that contains the parent component.
        setLocationRelativeTo(DialogUtils.getParentWindow(parent));
        this.setModal(true);
        show();
    }


    /**
     * Builds the progress dialog on the Swing thread and blocks until it is built. Callers must
     * not be on the Swing thread, because future.get would then wait for a task queued behind the
     * current one.
     */
    private Disposable showProgress(final ProjectCMInteractor projectCMInteractor) {

        FutureTask<Disposable> future = new FutureTask<Disposable>(new Callable<Disposable>() {
            @Override
            public Disposable call() {
                final JDialog progressDialog = new MJDialog(ProjectRetrieverDialog.this, true);
                progressDialog.setName(PROGRESS_NAME);
                // Showing is queued separately because setVisible(true) on this modal dialog
                // blocks until it is hidden; queuing it lets call() return and release the waiting
                // thread.
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setVisible(true);
                    }
                });
                progressDialog.setSize(PROGRESS_WIDTH, PROGRESS_HEIGHT);
                progressDialog.setLocationRelativeTo(ProjectRetrieverDialog.this);

                final CMStatusBar statusBar = new CMStatusBar(projectCMInteractor);
                progressDialog.setLayout(new BorderLayout());
                progressDialog.add(statusBar.getComponent(), 0);

                // The returned handle hides and disposes the status bar and dialog on the Swing
                // thread, so it may be called from the project executor.
                return new Disposable() {
                    @Override
                    public void dispose() {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                statusBar.dispose();
                                progressDialog.setVisible(false);
                                progressDialog.dispose();
                            }
                        });
                    }
                };
            }

        });
        try {
            javax.swing.SwingUtilities.invokeLater(future);
            return future.get();
        } catch (InterruptedException  e) {
            return emptyDisposable();
        } catch (ExecutionException e) {
            return emptyDisposable();
        }
    }

    private Disposable emptyDisposable() {
        return new Disposable() {
            @Override
            public void dispose() {
                // nothing to do
            }
        };
    }

    /**
     * Escape and Enter are bound at window level, so they trigger Cancel and Retrieve whichever
     * component has focus.
     */
    private void handleKeyPresses() {
        JRootPane rootPane = getRootPane();

        ActionMap actionMap = rootPane.getActionMap();
        actionMap.put("close", new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                new CancelAction().run();
            }
        });
        actionMap.put("retrieve", new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                new OkAction().run();
            }
        });

        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "retrieve");
    }

    @Override
    public void dispose() {
        setModal(false); // Kill the effect of creating this dialog as a modal thing.
        super.dispose();
    }

    /**
     * Handle creation of a sandbox.
     *
     * Must be called on the project executor thread.
     */
    private void retreieve() {
        // Returns without retrieving, leaving the frame open, when the user declines to create the
        // folder or the folder cannot be created.
        final EnsureSandboxExistsDialog sandboxCreator = new EnsureSandboxExistsDialog(fSandboxCreator, getRootPane());
        if (!sandboxCreator.ensureSandboxExists()) {
            return;
        }

        // This call blocks until the progress dialog exists, one reason the method must stay on
        // the project executor.
        final Disposable disposable = showProgress(fSandboxCreator.getProjectCMInteractor());

        try {
            fSandboxCreator.retrieveProject();
            // The progress dialog is dismissed on success here and in the catch below, before any
            // warning or error is shown.
            disposable.dispose();

            final Exception nonFatalIssue = fSandboxCreator.getNonFatalIssue();
            // If the user cancels on a non-fatal issue, the frame stays open and no project is
            // created or registered.
            if (nonFatalIssue != null && !continueWith(nonFatalIssue)) {
                return;
            }

            // Disposal is queued on the Swing thread; the post-creation actions below carry on
            // without waiting for it.
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    dispose();
                }
            });

            runPostProjectCreationActions();

        } catch (ProjectException e) {
            disposable.dispose();
            fViewContext.handle(e);
        }

    }


    /**
     * Do whatever should happen after the project validly exists at the sandbox target.
     * Called from the project executor thread.
     */
    private void runPostProjectCreationActions() {
        // When the retrieved files hold no project, the user is offered to create one; otherwise
        // registration runs as a further project executor task.
        if (!ProjectCreator.doesProjectExistAtLocation(fSandboxCreator.getSandboxTarget())) {
            createProjectIfDesired();
        } else {
            ProjectExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Register the retrieved project as a top-level project.
                        SingletonProjectStore.getInstance().addTopLevelProject(fSandboxCreator.getSandboxTarget());
                    } catch (ProjectException e) {
                        fViewContext.handle(e);
                    }
                }
            });
        }
    }

    /**
     * The creation dialog is built and shown on the Swing thread and disposed once setVisible
     * returns.
     */
    private void createProjectIfDesired() {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final ProjectCreationFromNameDialog projectCreationDialog =
                        new ProjectCreationFromNameDialog(fSandboxCreator.getSandboxTarget(), fParent);
                projectCreationDialog.setVisible(true);
                projectCreationDialog.dispose();
            }
        });
    }


    /**
     * Shows the issue's message in a warning; OK returns true and Cancel false, and
     * ImmutableMap.of keeps that order of buttons.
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
                description, HTMLMessageDialog.Type.WARNING, options, false, fViewContext.getComponent());
    }


    /**
     * Retrieval is handed to the project executor so the Swing thread that fired the button or key
     * is not blocked and showProgress can wait for it.
     */
    private class OkAction implements Runnable {
        @Override
        public void run() {
            ProjectExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    retreieve();
                }
            });
        }
    }

    /**
     * Cancel only disposes the frame; no retrieval state is touched.
     */
    private class CancelAction implements Runnable {
        @Override
        public void run() {
            dispose();
        }
    }
}
