/*
 * Shows a small dialog with a busy spinner, a status line, a two-step progress bar and a close
 * button while the upgrade's dependency analysis runs. InitializationStatus names each step with a
 * message key and a stage number. refreshProgressStatusOnSwing lets a background thread move the
 * panel to a later step. The close button first runs the caller's cancel action on
 * ProjectExecutor, and only then hides and disposes the dialog on Swing. dispose stops the spinner
 * through the inner panel.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.progress.widgets.CompUtilsJProgressBar;
import com.mathworks.toolbox.shared.computils.widgets.ComponentPreferenceUtils;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class UpgradeInitializationDialog extends MJDialog {

    /**
     * Initialization steps in order. The stage number drives the progress bar: ANALYSIS (1) shows
     * 0 of 2 and ADVISORS_INITIALIZATION (2) shows 1 of 2.
     */
    public enum InitializationStatus {
        ANALYSIS("project.upgrade.dialog.initialization.dependencyAnalysis", 1),
        ADVISORS_INITIALIZATION("project.upgrade.dialog.initialization.advisorsInitialization", 2);

        private String fKey;
        private int fStage;

        InitializationStatus(final String key, final int stage) {
            fKey = key;
            fStage = stage;
        }

        /**
         * Looked up on each call, so the text is read from the upgrade resources at display time.
         */
        public String getMessage() {
            return UpgradeWidgetUtils.getUpgradeResource(fKey);
        }

        public int getStage() {
            return fStage;
        }
    }

    private final InitializationPanel fInitializationPanel;
    /**
     * Non-null only while the dialog is shown; it is created in setVisible(true) and disposed in
     * setVisible(false).
     */
    private volatile Disposable fPreferenceListener = null;

    public UpgradeInitializationDialog(String string, Component parent, Runnable r) {
        // The owner is the frame of the project root component found from the parent, and the
        // dialog is centred on that same component below.
        super(WindowUtils.getFrameForComponent((ProjectRootComponentFinder.locateParent(parent))), string);

        // The caller's Runnable is wrapped so the close button cancels first and closes
        // afterwards.
        fInitializationPanel = new InitializationPanel(getCloseAction(r));
        final MJPanel mainPanel = new MJPanel(new BorderLayout());
        final Component component = fInitializationPanel.getComponent();
        mainPanel.add(component, BorderLayout.CENTER);

        final Container pane = this.getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(mainPanel, BorderLayout.CENTER);

        this.pack();
        this.setResizable(false);
        this.setLocationRelativeTo(ProjectRootComponentFinder.locateParent(parent));
        setupWindowListener();

        this.setName("upgrade.upgradeInitializationDialog");
    }

    private Runnable getCloseAction(final Runnable preCloseAction) {
        return new Runnable() {
            @Override
            public void run() {
                // The pre-close action runs on the executor, so a slow cancel does not freeze the
                // Swing thread. Hiding and disposing are posted back only after it returns, and
                // disposal then fires the windowClosed listeners.
                ProjectExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        preCloseAction.run();
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                setVisible(false);
                                dispose();
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * Annotated as Swing-thread only; background code calls refreshProgressStatusOnSwing instead.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public void refreshProgressStatus(InitializationStatus initializationStatus) {
        this.fInitializationPanel.setProgress(initializationStatus);
    }

    /**
     * Callable from any thread: the update is posted to the Swing thread and applied in the order
     * it was posted.
     */
    public void refreshProgressStatusOnSwing(final InitializationStatus initializationStatus) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                refreshProgressStatus(initializationStatus);
            }
        });
    }

    private void setupWindowListener() {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                // Closing from the window frame disposes at once without running the caller's
                // cancel action; dispose still stops the spinner.
                dispose();
            }
        });
    }

    @Override
    public void dispose() {
        // Stops and releases the spinner before the window itself is released.
        fInitializationPanel.dispose();
        super.dispose();
    }

    @Override
    public void setVisible(boolean b) {
        if (b && fPreferenceListener == null) {
            fPreferenceListener = ComponentPreferenceUtils.manage(this);
        } else if (!b && fPreferenceListener != null) {
            fPreferenceListener.dispose();
            fPreferenceListener = null;
        }

        super.setVisible(b);
    }

    /**
     * Builds the dialog's content and owns the spinner, which runs from construction until
     * dispose.
     */
    private class InitializationPanel implements ComponentBuilder, Disposable {
        private final JPanel fPane;

        private final JLabel fStatus = new MJLabel();
        private final JProgressBar fProgressBar = new CompUtilsJProgressBar();
        private final DisposableBusyAffordance fBusyAffordance =
            new DisposableBusyAffordance(BusyAffordance.AffordanceSize.SIZE_16x16_SCALED);

        private InitializationPanel(Runnable r) {
            fPane = new MJPanel();
            final GroupLayout layout = new GroupLayout(fPane);
            fPane.setLayout(layout);
            fPane.setPreferredSize(UpgradeWidgetUtils.MIN_INIT_DIALOG_SIZE);
            // The button runs the wrapped close action passed in, not the caller's Runnable
            // directly.
            final JComponent closeButton = UpgradeWidgetUtils.createCloseButton(r, "upgrade.initialization.closeButton");

            // Sets the first step's text and progress before layout, so the dialog packs around
            // the analysis message.
            setProgress(InitializationStatus.ANALYSIS);
            layout.setAutoCreateGaps(true);
            layout.setAutoCreateContainerGaps(true);

            // Horizontally, the spinner and status share one row with the status free to stretch.
            // The progress bar sits below, and a flexible gap pushes the close button to the
            // right.
            layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(fBusyAffordance.getComponent(),
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(fStatus, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE))
                    .addComponent(fProgressBar)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(closeButton))
            );

            // Vertically, flexible gaps above the status row and above the button keep the content
            // centred and the button at the bottom.
            layout.setVerticalGroup(
                layout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(fBusyAffordance.getComponent(),
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(fStatus))
                    .addComponent(fProgressBar)
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(closeButton)
            );

            // Starts the animation at once, so the spinner turns from the moment the panel is
            // built, before the dialog is shown.
            fBusyAffordance.start();
        }

        @Override
        public JComponent getComponent() {
            return fPane;
        }

        @Override
        public void dispose() {
            fBusyAffordance.stop();
            fBusyAffordance.dispose();
        }

        @ThreadCheck(access = OnlyEDT.class)
        private void setProgress(InitializationStatus initializationStatus) {
            fStatus.setText(initializationStatus.getMessage());

            // Fixed at two to match the two InitializationStatus stages. Stage n shows n - 1 steps
            // done, so with these stages the bar never reads full.
            final int numberOfStages = 2;
            fProgressBar.setMaximum(numberOfStages);
            fProgressBar.setValue(initializationStatus.getStage() - 1);
            fProgressBar.setVisible(true);
        }
    }
}
