/*
 * Builds the top-level startup and shutdown management view: the editing panel in a scroll pane
 * above a footer holding OK, Cancel and Apply. The buttons all act on the editing panel's
 * aggregate applyable. OK runs the no-veto close and then applies in the background. Cancel runs
 * only the script close, so pending edits are not applied. Apply is enabled only while there are
 * changes and is disabled while an apply is running. Every apply runs on the project executor, and
 * its completion action is always posted back to the Swing thread.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.cmlinkutils.widgets.apply.Applyable;
import com.mathworks.toolbox.cmlinkutils.widgets.apply.BroadcastingApplyable;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.widgets.ButtonLayouts;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.projectui.StandardOverlayFooterPanel;
import com.mathworks.toolbox.slproject.project.GUI.util.UIConstants;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class StartupShutdownManagementView implements DisposableComponent {
    public static final String NAME = "StartupShutdownManagementView";
    private final JPanel fRoot;
    private final StandardOverlayFooterPanel fFooterPanel;
    private final StartupShutdownEditingPanel fEditingPanel;

    public StartupShutdownManagementView(
            ProjectManager projectManager,
            ProgressController pc,
            Runnable scriptClose,
            Runnable noVetoClose,
            final ViewContext viewContext
    ) {
        /* Create top-level container. */
        fRoot = new MJPanel();
        fRoot.setName(NAME);

        /* Create structure editor. */
        fEditingPanel = StartupShutdownEditingPanel.newInstance(projectManager, viewContext);

        /* Enclose editing panel in an MScrollPane. */
        JScrollPane scrollPane = new MJScrollPane(fEditingPanel.getComponent());
        scrollPane.setBorder(UIConstants.FOOTER_SEPARATOR);

        /* Create button panel. */
        JComponent buttonPanel = createButtonPanel(fEditingPanel.getApplyable(), scriptClose, noVetoClose, viewContext);

        /* Enclose the main panel and buttons in a coordinated panel. */
        fFooterPanel = new StandardOverlayFooterPanel(pc, buttonPanel);

        /* Assemble the pieces. */
        GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        // The scroll pane and footer share the full width; vertically the footer keeps its
        // preferred height and the scroll pane takes the rest.
        layout.setHorizontalGroup(
                layout.createParallelGroup()
                .addComponent(scrollPane)
                .addComponent(fFooterPanel.getComponent())
        );
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                .addComponent(scrollPane)
                .addComponent(fFooterPanel.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );
    }

    /**
     * Returns the editing panel's aggregate, so a caller's apply commits the same edits as the
     * buttons.
     */
    public Applyable<ProjectException> getApplyable() {
        return fEditingPanel.getApplyable();
    }

    private static JComponent createButtonPanel(
            final BroadcastingApplyable<ProjectException> applyable,
            Runnable scriptClose,
            Runnable noVetoClose,
            final ViewContext viewContext
    ) {
        /* Define a button panel suitable for use with other components. */
        JButton okButton = createOkButton(noVetoClose, applyable, viewContext);
        JButton cancelButton = createCancelButton(scriptClose);
        JButton applyButton = createApplyButton(applyable, viewContext);
        return ButtonLayouts.createPanelForDialogBottom(new JButton[] {okButton,cancelButton,applyButton});
    }

    private static JButton createOkButton(Runnable noVetoClose, final Applyable<ProjectException> applyable, final ViewContext viewContext) {
        JButton okButton = new JButton(CompUtilWidgetResources.getString("ok"));
        okButton.setName("ok");
        final Runnable veto = noVetoClose;
        // The close runs first and the apply is then queued, so the view can close before the
        // apply finishes. The no-op completion means no button state is restored afterwards.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                veto.run();
                applyChanges(applyable, viewContext, noOp());
            }
        });
        return okButton;
    }

    private static JButton createCancelButton(Runnable scriptClose) {
        JButton cancelButton = new MJButton(CompUtilWidgetResources.getString("cancel"));
        cancelButton.setName("cancel");
        final Runnable close = scriptClose;
        // Cancel only runs the close runnable; nothing is applied or reverted here.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close.run();
            }
        });
        return cancelButton;
    }

    private static JButton createApplyButton(final Applyable<ProjectException> applyable, final ViewContext viewContext) {
        final JButton applyButton;

        applyButton = new MJButton(CompUtilWidgetResources.getString("apply"));
        // Change notifications may come from a non-Swing thread, so the enabled state is updated
        // through invokeLater.
        applyable.add(new Applyable.Listener() {
            public void changed() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        applyButton.setEnabled(applyable.hasChanges());
                    }
                });
            }
        });
        // Sets the starting state: a freshly opened view with no pending changes shows Apply
        // disabled.
        applyButton.setEnabled(applyable.hasChanges());
        applyButton.setName("apply");
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Disabling at once keeps a second click from queueing another apply. The
                // completion action re-enables the button only if changes remain.
                applyButton.setEnabled(false);
                applyChanges(applyable, viewContext, new Runnable() {
                    public void run() {
                        applyButton.setEnabled(applyable.hasChanges());
                    }
                });
            }
        });
        return applyButton;
    }

    /**
     * Runs apply on the project executor and sends a ProjectException to the view context. The
     * finally block posts the completion action to the Swing thread whether the apply succeeded,
     * failed or threw an unchecked exception.
     */
    private static void applyChanges(final Applyable<ProjectException> applyable, final ViewContext viewContext, final Runnable completionAction) {
        ProjectExecutor.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    applyable.apply();
                } catch (ProjectException e) {
                    viewContext.handle(e);
                } finally {
                    SwingUtilities.invokeLater(completionAction);
                }
            }
        });
    }

    /**
     * Disposes the editing panel and the footer. The change listener added to the applyable for
     * the Apply button is not removed here.
     */
    public void dispose() {
        fEditingPanel.dispose();
        fFooterPanel.dispose();
    }

    public JComponent getComponent() {
        return fRoot;
    }

    private static Runnable noOp() {
        return new Runnable() {
            public void run() {

            }
        };
    }
}
