/*
 * Starts the project upgrade workflow: find the project's upgradable files, show a progress dialog
 * while dependency analysis runs in the background, then swap in the upgrade dialog. Both entry
 * points move onto the Swing thread. openUpgradeOnSwing hands the analysis to ProjectExecutor,
 * which later posts createDialog back to Swing. UpgradeDialogCache is the shared state: a launch
 * while a dialog is registered only refocuses that dialog, and closing either dialog clears the
 * cache. If no file qualifies, an information dialog explains why and nothing else opens.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade;

import com.mathworks.toolbox.shared.computils.dialogs.InformationDialog;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyExtension;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisOption;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisRequest;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.RequestBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.UpgradeDialog;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.UpgradeInitializationDialog;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;
import com.mathworks.toolbox.slproject.project.upgrade.managers.BaseUpgradeManager;
import com.mathworks.toolbox.slproject.project.upgrade.managers.EventDispatchingUpgradeManager;
import com.mathworks.toolbox.slproject.project.upgrade.managers.ProgressDispatchingUpgradeManager;
import com.mathworks.toolbox.slproject.project.upgrade.util.Utils;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;

/**
 * This class launches upgrade dialog.
 */
public class UpgradeGUILauncher {
    private UpgradeGUILauncher() {
    }

    /**
     * Title shared by the initialization and upgrade dialogs, resolved once when the class loads.
     */
    private static final String TITLE = SlProjectResources.getUpgradeString("project.upgrade.title");

    /**
     * Opens the project upgrade dialog for the given project UI on the Swing thread.
     * @param projectUI the UI of the project to upgrade
     */
    public static void openUpgrade(final ProjectUI projectUI) {
        // Deferred so callers on any thread can use this; all dialog work in openUpgradeOnSwing
        // needs the Swing thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                openUpgradeOnSwing(projectUI);
            }
        });
    }

    /**
     * Opens the project's root for a given path, and upgrades it; this can be called on any thread
     * @param projectRootLocation the location of the project
     */
    public static void openProjectAndUpgrade(final String projectRootLocation) {
        // Project lookup or loading may be slow, so it runs on the project executor rather than on
        // the caller's thread or the Swing thread.
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File projectRoot = new File(projectRootLocation);
                    ProjectStore projectStore = SingletonProjectStore.getInstance();
                    LoadedProject currentProject;
                    // Reuses the store's existing entry for this root when there is one; only
                    // otherwise is the root added as a new top-level project. The cast assumes the
                    // singleton store is a ProjectStoreManager.
                    LoadedProject loadedProject = ((ProjectStoreManager) projectStore).getEntry(projectRoot);
                    if (loadedProject != null) {
                        currentProject = loadedProject;
                    } else {
                        currentProject = projectStore.addTopLevelProject(projectRoot);
                    }

                    // Building the ProjectUI and opening the dialog happen back on the Swing
                    // thread. Failures there are reported apart from loading failures, and both
                    // are reported with no parent component.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                openUpgradeOnSwing(ProjectUI.newInstance(currentProject.getProjectControlSet()));
                            } catch (Exception e) {
                                ProjectExceptionHandler.handle(e, null);
                            }
                        }
                    });
                } catch (Exception e) {
                    ProjectExceptionHandler.handle(e, null);
                }
            }
        });
    }


    private static void openUpgradeOnSwing(ProjectUI ui) {
        // One upgrade flow at a time: if a dialog is registered, it is brought to the front and no
        // new analysis starts.
        if (UpgradeDialogCache.getInstance().isUpgradeDialogOpen()) {
            UpgradeDialogCache.getInstance().bringUpExistingDialog();
            return;
        }

        // This component is the parent for every dialog and error report in this flow.
        final Component parent = ui.getHandler().getComponent();
        final ProjectControlSet controlSet = ui.getProjectControlSet();

        /*
            Filter the project files to only get the upgradeable files
         */
        final Collection<File> upgradableFiles = getUpgradableFiles(controlSet.getProjectManager(), parent);
        // The list is empty in two cases, and the user has already been told in both. Either
        // nothing qualifies, or listing the files failed and the error was reported.
        if (upgradableFiles.isEmpty()) {
            return;
        }

        final DependencyManager dependencyManager = controlSet.getExtension(DependencyExtension.class).getDependencyManager();
        // The close button's action cancels a running dependency analysis before the dialog goes
        // away.
        final UpgradeInitializationDialog initializationDialog =
            new UpgradeInitializationDialog(TITLE, parent, new Runnable() {
                @Override
                public void run() {
                    dependencyManager.getAnalysisTerminator().terminate();
                }
            });

        // windowClosed fires when the dialog is disposed, whether by the close button, the
        // window's close box or an analysis failure. Each of these paths stops the analysis and
        // frees the cache slot, so a later launch can start fresh.
        initializationDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent event) {
                dependencyManager.getAnalysisTerminator().terminate();
                UpgradeDialogCache.getInstance().clear();
            }
        });
        initializationDialog.requestFocusInWindow();
        initializationDialog.setVisible(true);
        // Registered after being shown, so a repeated launch during the analysis finds this dialog
        // and refocuses it.
        UpgradeDialogCache.getInstance().registerDialog(initializationDialog);

        // Analysis and upgrade-manager setup run off the Swing thread; only dialog updates are
        // posted back.
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DependencyGraph dependencyGraph = runDependencyAnalysis(dependencyManager,
                        upgradableFiles);
                    // Reached only if the analysis returned; moves the progress display to its
                    // second stage.
                    initializationDialog.refreshProgressStatusOnSwing(UpgradeInitializationDialog.InitializationStatus.ADVISORS_INITIALIZATION);

                    /*
                        Setup the {@link EventDispatchingUpgradeManager} only on successful dependency completion
                     */
                    EventDispatchingUpgradeManager eventDispatchingUpgradeManager = new EventDispatchingUpgradeManager(
                        new BaseUpgradeManager(dependencyGraph));
                    // The base manager over the filtered graph is wrapped first to dispatch
                    // events, then to report progress through the project's progress controller.
                    // The outermost wrapper is what the upgrade dialog receives.
                    ProgressDispatchingUpgradeManager progressDispatchingUpgradeManager =
                        new ProgressDispatchingUpgradeManager(controlSet.getProgressController(), eventDispatchingUpgradeManager);

                    UpgradeGUILauncher.createDialog(progressDispatchingUpgradeManager, controlSet,
                        parent, initializationDialog);
                } catch (ProjectException e) {
                    // Reports the failure, then disposes the initialization dialog. Disposing
                    // fires that dialog's windowClosed listener, which stops the analysis and
                    // clears the cache.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            ProjectExceptionHandler.handle(e, parent);
                            initializationDialog.setVisible(false);
                            initializationDialog.dispose();
                        }
                    });
                }
            }
        });
    }

    /*
        Perform Dependency Analysis
     */
    private static DependencyGraph runDependencyAnalysis(final DependencyManager dependencyManager,
                                                         final Collection<File> filesToAnalyze) throws ProjectException {
        // Partial analysis with the upgradable files passed as the files to analyze; the resulting
        // graph is afterwards narrowed to those same files.
        DependencyAnalysisRequest partialAnalysisRequest = new RequestBuilder()
            .setFiles(filesToAnalyze)
            .setOption(DependencyAnalysisOption.PARTIAL_ANALYSIS, true)
            .create();
        // Any failure of the partial run is logged and replaced by a default full request. An
        // exception from that fallback goes up to the caller, where it is reported.
        try {
            dependencyManager.analyze(partialAnalysisRequest);
        } catch (Exception e) {
            // If the analysis fails for whatever reason, clean build the graph and move forward.
            ProjectExceptionHandler.logException(e);
            dependencyManager.analyze(RequestBuilder.newRequest());
        }

        // Read back from the manager after whichever request ran, then narrowed to the same files
        // that were passed in.
        DependencyGraph dependencyGraph = dependencyManager.getDependencyGraph();
        // Filter out nodes not of interest now due to partial dependency analysis
        dependencyGraph = Utils.filterGraphByFiles(dependencyGraph, filesToAnalyze);
        return dependencyGraph;
    }

    /*
       Creates the {@link UpgradeDialog}. Since GUI interactions cannot occur from
       {@link ProjectExecutor}, this must be moved off to Swing.
    */
    private static void createDialog(final UpgradeManager upgradeManager,
                                     final ProjectManagementSet projectSet,
                                     final Component parentComponent,
                                     final UpgradeInitializationDialog initializationDialog) {

        // Called from the executor thread, so dialog creation is posted to Swing.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                //Ensure the initialization dialog is still open before displaying the upgrade one
                if (!initializationDialog.isShowing()) {
                    // If the user closed the initialization dialog during the analysis, no upgrade
                    // dialog appears and the manager just built is dropped.
                    return;
                }
                final UpgradeDialog upgradeDialog =
                    new UpgradeDialog(TITLE, upgradeManager, parentComponent, projectSet);

                // Hidden, not disposed, so its windowClosed listener does not fire here and no
                // analysis termination is requested at this point.
                initializationDialog.setVisible(false);

                upgradeDialog.requestFocusInWindow();
                upgradeDialog.setVisible(true);
                upgradeDialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent event) {
                        UpgradeDialogCache.getInstance().clear();
                    }
                });
                // The cache now points at the upgrade dialog instead of the hidden initialization
                // dialog.
                UpgradeDialogCache.getInstance().registerDialog(upgradeDialog);
            }
        });
    }

    /**
     * Returns a fresh list that is empty both when nothing is upgradable and when reading the
     * project files failed. In each case the user has been informed before the method returns.
     */
    private static Collection<File> getUpgradableFiles(ProjectManager projectManager, Component parent) {
        final Collection<File> filesToAnalyze = new ArrayList<>();
        try {
            Collection<File> projectFiles = projectManager.getProjectFiles();
            filesToAnalyze.addAll(Utils.filterUpgradeableFiles(projectFiles));
            // The message is picked from the unfiltered list. A project with no files at all gets
            // the empty-project text, while a project with, for example, 12 files of which none
            // qualifies gets the nothing-upgradable text.
            if (filesToAnalyze.isEmpty()) {
                displayNothingToUpgradeDialog(parent, projectFiles.isEmpty());
            }
        } catch (Exception e) {
            ProjectExceptionHandler.handle(e, parent);
        }

        return filesToAnalyze;
    }

    private static void displayNothingToUpgradeDialog(final Component parent, final boolean isProjectEmpty) {
        // Posted even when already on the Swing thread, so openUpgradeOnSwing returns before this
        // dialog opens.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                String message;
                if (isProjectEmpty) {
                    message = UpgradeWidgetUtils.getUpgradeResource("project.upgrade.dialog.initialization.emptyProject");
                } else {
                    message = UpgradeWidgetUtils.getUpgradeResource("project.upgrade.dialog.initialization.nothingUpgradable");
                }
                final InformationDialog informationDialog =
                        new InformationDialog(
                                UpgradeWidgetUtils.getUpgradeResource("project.upgrade.title"),
                                message,
                                parent);

                // Document-modal, so the setVisible call below does not return until the user
                // dismisses the dialog.
                informationDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
                informationDialog.setVisible(true);
                informationDialog.requestFocusInWindow();
                informationDialog.getResult();
            }
        });
    }


}
