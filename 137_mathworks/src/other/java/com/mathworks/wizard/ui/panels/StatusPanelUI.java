/*
 * Shows the progress of a background task: overall, current and detail status text, a progress bar
 * and a pause/resume button. The task reports progress through a status observer registered at the
 * end of the constructor, and its callbacks hand the Swing updates to the event dispatch thread.
 * The button cycles between pause and resume commands, and the Help, Next and Back buttons are
 * hidden while the page is shown.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.install_task.BackgroundTask;
import com.mathworks.install_task.TaskStatusObserver;
import com.mathworks.wizard.command.Command;
import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.AllButtonProperties;
import com.mathworks.wizard.ui.WizardUI;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

class StatusPanelUI extends AbstractPanelUI {
    private final JPanel panel;

    private final BackgroundTask task;
    private final JButton pauseResumeButton;
    private final JProgressBar progressBar;
    private final JTextComponent overallStatusLabel;
    private final JTextComponent currentStatusLabel;
    private final JTextComponent statusDetailsLabel;
    private final WizardUI ui;

    /**
     * The field initializer runs after the superclass constructor, so getTitle() is evaluated once
     * the status title passed to super has been handled; percent updates overwrite it later.
     */
    private String title = getTitle();

    StatusPanelUI(ResourceBundle rb, SwingComponentFactory factory, PanelBuilder panelBuilder, BackgroundTask task,
                  WizardUI mainFrame, boolean shouldScroll) {
        super(rb, factory, WizardResourceKeys.STATUS_TITLE.getString());
        ui = mainFrame;
        this.task = task;
        progressBar = factory.createProgressBar();
        overallStatusLabel = factory.createEditableLabel(WizardComponentName.STATUS_OVERALL_LABEL);
        currentStatusLabel = factory.createEditableLabel(WizardComponentName.STATUS_CURRENT_LABEL);
        statusDetailsLabel =
                factory.createNonWrappingNonAccessibleEditableLabel(WizardComponentName.STATUS_DETAILS_LABEL);
        pauseResumeButton =
                factory.createButtonFactory(AllButtonProperties.PAUSE,
                                            AllButtonProperties.RESUME).createButton(
                        AllButtonProperties.PAUSE, new PauseResumeAction(),
                        WizardComponentName.STATUS_PAUSE_RESUME_BUTTON);
        panelBuilder.addRow(overallStatusLabel)
                    .addLeftWeightedRow(currentStatusLabel)
                    .addRow(progressBar)
                    .addRow(statusDetailsLabel)
                    .addRightAnchoredRow(pauseResumeButton)
                    .addVerticalFillRow();
        // shouldScroll chooses between the normal panel and the imageless one; the rows added
        // above are the same either way.
        if (shouldScroll) {
            panel = panelBuilder.buildPanel();
        } else {
            panel = panelBuilder.buildImagelessPanel();
        }

        // Registration comes last, so every label and the progress bar the observer writes to
        // already exist when the first callback arrives.
        this.task.addStatusObserver(new MyTaskStatusObserver());
    }

    public JComponent getInitialFocus(JComponent defaultComponent) {
        return pauseResumeButton;
    }

    public String getAccessibleName() {
        return task.getAccessibleName();
    }

    public JPanel getPanel() {
        return panel;
    }

    @Override
    public void configureHelpButton(AbstractButton helpButton) {
        helpButton.setVisible(false);
    }

    @Override
    public void configureNextButton(AbstractButton forward) {
        forward.setVisible(false);
    }

    @Override
    public void configureBackButton(AbstractButton back) {
        back.setVisible(false);
    }

    // Use for any GUI work done from a background thread.
    private static void doOnEDT(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Holds the command for the next click: it starts as pause, and each command swaps in the
     * other one after it runs, so clicks alternate pause, resume, pause. The swaps happen in
     * actionPerformed, on the event dispatch thread.
     */
    private final class PauseResumeAction extends AbstractAction {
        private Command cmd;

        PauseResumeAction() {
            cmd = new PauseCommand();
        }

        public void actionPerformed(ActionEvent event) {
            cmd.execute();
        }

        private final class PauseCommand implements Command {
            public void execute() {
                task.pause();
                // After pausing, the button is relabelled to Resume so its text matches what the
                // next click will do.
                factory.setButtonProperties(pauseResumeButton, AllButtonProperties.RESUME);
                cmd = new ResumeCommand();
            }
        }

        private final class ResumeCommand implements Command {
            public void execute() {
                task.resume();
                factory.setButtonProperties(pauseResumeButton, AllButtonProperties.PAUSE);
                cmd = new PauseCommand();
            }
        }
    }

    private class MyTaskStatusObserver implements TaskStatusObserver {

        public void updateOverallStatus(final String value) {
            doOnEDT(new Runnable() {
                public void run() {overallStatusLabel.setText(value); }
            });
        }

        public void updateCurrentStatus(final String value) {
            doOnEDT(new Runnable() {
                public void run() {
                    currentStatusLabel.setText(value);
                }
            });
        }

        public void updateStatusDetails(final String value) {
            doOnEDT(new Runnable() {
                public void run() {
                    statusDetailsLabel.setText(value);
                }
            });
        }

        public void updatePercentComplete(final int value) {
            // For value 42 the title is the "status.title1" pattern formatted with 42. The window
            // title is set directly on the calling thread; only the progress bar update goes
            // through doOnEDT.
            title = MessageFormat.format(getString("status.title1"), value);
            doOnEDT(new Runnable() {
                public void run() {
                    progressBar.setValue(value);
                }
            });
            ui.setTitle(title);
        }
    }
}
