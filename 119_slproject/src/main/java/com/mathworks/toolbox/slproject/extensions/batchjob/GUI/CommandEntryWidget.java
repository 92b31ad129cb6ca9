/*
 * Builds a row holding a batch function combo box, a Browse button and a Manage button, and wires
 * each button to its action. Browse runs a file dialog on the project executor and, when a file is
 * picked, loads it into the batch job manager through BatchJobUtils. Manage opens an overlay
 * window holding a CustomTaskManagementView and runs the caller's callback when that window
 * closes. The listener that greys out Browse from a job's start until it finishes is attached only
 * by newInstance, after construction completes. dispose removes that listener and disposes the
 * combo box.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobManager;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.BrowseForBatchJobDialog;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.manager.CustomTaskManagementView;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.widgets.BatchFunctionComboBox;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.widgets.BatchJobUtils;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobDefinition;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobResources;
import com.mathworks.toolbox.slproject.extensions.batchjob.util.AbstractBatchJobManagerListener;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectOverlayWindow;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.GUI.util.UIConstants;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class CommandEntryWidget implements ComponentBuilder {
    /*
     * #########################################################################
     * Widget combining a {@link BatchFunctionComboBox} and a {@link JButton} to show a file chooser.
     */

    private final ProjectUI fProjectUI;
    /**
     * Kept so the listener can be added in newInstance and removed again in dispose.
     */
    private final BatchJobManager fBatchJobManager;
    private final JPanel fPanel;

    private final BatchFunctionComboBox fComboBox;
    /**
     * Held as a field because the batch job listener toggles its enabled state from the event
     * thread.
     */
    private final JComponent fBrowseButton;
    private final JComponent fManageButton;
    /**
     * Stays null until attachBatchJobListener runs, and dispose passes whatever it holds to
     * removeListener.
     */
    private AbstractBatchJobManagerListener fListener;

    /**
     * Constructor.
     * 
     * @param projectUI
     * @param batchJobManager
     * @param handler
     * @param manageButtonCallback
     */
    private CommandEntryWidget(ProjectUI projectUI, BatchJobManager batchJobManager, final ViewContext handler, Runnable manageButtonCallback) {
        fProjectUI = projectUI;
        fBatchJobManager = batchJobManager;

        /*
         * Build the main panel
         */
        fPanel = new MJPanel();

        /*
         * Build required controls
         */
        fBrowseButton = createBrowseButton(projectUI.getProjectControlSet().getProjectManager().getProjectRoot(), batchJobManager, new DeferredComponentExceptionHandler(fPanel));
        // A fixed component name lets the button be found by name, independent of its
        // resource-driven label.
        fBrowseButton.setName("batchJob.browseButton");

        fManageButton = createManageButton(projectUI, manageButtonCallback);
        fManageButton.setName("batchJob.manageButton");

        // This is the only place the handler argument is used; the browse and manage buttons
        // report errors elsewhere.
        fComboBox = new BatchFunctionComboBox(projectUI.getProjectControlSet().getProjectManager(), batchJobManager, handler);

        /*
         * Construct the GUI
         */
        buildGUI();
    }

    /** 
     * Static factory method.
     * 
     * @param projectUI
     * @param batchJobManager
     * @param handler
     * @param manageButtonCallback
     * @return widget instance.
     */
    static CommandEntryWidget newInstance(ProjectUI projectUI, BatchJobManager batchJobManager, final ViewContext handler, Runnable manageButtonCallback) {
        // The listener is registered only after the constructor returns, so its callbacks never
        // see a half-built widget.
        final CommandEntryWidget widget = new CommandEntryWidget(projectUI, batchJobManager, handler, manageButtonCallback);
        widget.attachBatchJobListener();
        return widget;
    }

    /*
     * #########################################################################
     * Internals.
     */

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    /**
     * GUI construction method
     */
    private void buildGUI() {
        final GroupLayout layout = new GroupLayout(fPanel);
        fPanel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        // The combo box has minimum 0 and maximum Short.MAX_VALUE, so it takes all spare width.
        // The two buttons keep their default sizes.
        layout.setHorizontalGroup(layout.createSequentialGroup().addComponent(fComboBox.getComponent(), 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE).addComponent(fBrowseButton).addComponent(fManageButton));
        // The combo box is pinned to its preferred height in the single parallel row, so it does
        // not stretch vertically.
        layout.setVerticalGroup(layout.createParallelGroup().addComponent(fComboBox.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(fBrowseButton).addComponent(fManageButton));
    }

    /**
     * Create the browse button and return it
     * 
     * @param projectRoot
     * @param batchJobManager
     * @param handler
     * @return browse button.
     */
    private JComponent createBrowseButton(final File projectRoot, final BatchJobManager batchJobManager, final ViewContext handler) {
        final JButton result = new MJButton(BatchJobResources.getString("interface.browse"));
        result.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Uses the project root captured when the widget was built, not a value looked up
                // at click time.
                browseForBatchJob(projectRoot, batchJobManager, handler);
            }
        });
        return result;
    }

    /**
     * Show a dialog to allow the user to select a batch job file.
     * 
     * @param projectRoot
     * @param batchJobManager
     * @param handler
     */
    private void browseForBatchJob(final File projectRoot, final BatchJobManager batchJobManager, final ViewContext handler) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The dialog is called from the executor thread, not the Swing event thread. A
                // null result is treated as no selection and leaves the manager unchanged.
                final File batchJobFile = BrowseForBatchJobDialog.show(projectRoot, handler);
                if (batchJobFile != null) {
                    BatchJobUtils.setBatchJobFromFile(batchJobManager, batchJobFile, handler);
                }
            }
        };
        // Handing the work to the project executor keeps the click handler from running the dialog
        // and file loading inline on the event thread.
        ProjectExecutor.getInstance().execute(runnable);
    }

    /**
     * Create the manage button and return it.
     * 
     * @param projectUI
     * @param onCloseManageCustomTasks
     */
    private JComponent createManageButton(final ProjectUI projectUI, final Runnable onCloseManageCustomTasks) {
        final JButton result = new MJButton(BatchJobResources.getString("interface.manage"));

        result.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ProjectControlSet projectControlSet = projectUI.getProjectControlSet();
                final ProgressController progressController = projectControlSet.getProgressController();
                final String title = SlProjectResources.getString("Tool.manageReporting.Label");
                /*
                 * Create a window to show the pane
                 */
                final ProjectOverlayWindow manageCustomTasksWindow = projectUI.getOverlayPanel().newWindow(getClass());

                // Given to the view so it can close its own overlay window.
                final Runnable closeManageWindow = new Runnable() {
                    @Override
                    public void run() {
                        manageCustomTasksWindow.close();
                    }
                };
                final ViewContext handler = projectUI.getHandler();
                try {
                    final CustomTaskManagementView customTaskManagementView = new CustomTaskManagementView(projectControlSet, progressController, closeManageWindow, handler);
                    // Only the width is fixed, to the overlay width. setStretchX(false) and
                    // setStretchY(true) below let the window grow vertically but not horizontally.
                    Dimension preferredSize = new Dimension(UIConstants.OVERLAY_WIDTH, -1);
                    customTaskManagementView.getComponent().setPreferredSize(preferredSize);
                    // Title, close action and content are set before show(), which comes last in
                    // the chain. The caller's runnable becomes the close action.
                    manageCustomTasksWindow.setTitle(title).setCloseAction(onCloseManageCustomTasks).setContent(customTaskManagementView).setStretchX(false).setStretchY(true).show();
                } catch (ProjectException ex) {
                    // If building the view throws, the window from newWindow has already been
                    // created but is never shown. The error goes to the project UI's handler, not
                    // the one given to this widget.
                    handler.handle(ex);
                }
            }
        });
        return result;
    }

    /**
     * Listen to batch job changes while the batch job is running.
     */
    private void attachBatchJobListener() {
        fListener = new AbstractBatchJobManagerListener() {
            @Override
            public void starting(BatchJobDefinition batchJob) {
                // Each change is posted with invokeLater, so the button is only touched on the
                // Swing event thread, whatever thread the manager calls back on.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        // Browse stays disabled from the starting event until the finished event.
                        fBrowseButton.setEnabled(false);
                    }
                });
            }

            @Override
            public void finished() {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        fBrowseButton.setEnabled(true);
                    }
                });
            }
        };
        fBatchJobManager.addListener(fListener);
    }

    /**
     * Detach this widget and its combo box from the managers, which outlive them.
     */
    void dispose() {
        // Removes the listener added by newInstance, then releases the combo box.
        fBatchJobManager.removeListener(fListener);
        fComboBox.dispose();
    }
}
