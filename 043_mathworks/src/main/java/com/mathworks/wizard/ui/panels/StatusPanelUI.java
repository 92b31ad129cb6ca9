/*
 * Shows the progress of a background task in a wizard panel and lets the user pause or resume it.
 * The constructor lays out the labels, progress bar and button through the builder, then registers
 * a status observer. Each status update rewrites the labels and the bar, and puts the percentage
 * in the window title. The button's action runs a command that a task state observer swaps: pause
 * while running, resume while paused, and nothing in the other states. The Help, Next and Back
 * buttons are hidden on this panel.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.command.BackgroundTask;
import com.mathworks.wizard.command.Command;
import com.mathworks.wizard.command.TaskState;
import com.mathworks.wizard.command.TaskStateObserver;
import com.mathworks.wizard.command.TaskStatus;
import com.mathworks.wizard.command.TaskStatusObserver;
import com.mathworks.wizard.resources.WizardComponentName;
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
import javax.swing.text.JTextComponent;

final class StatusPanelUI extends AbstractPanelUI
{
	private final JPanel panel;

	private final BackgroundTask task;
	private final JButton pauseResumeButton;

	private final JProgressBar progressBar;
	private final JTextComponent overallStatusLabel;
	private final JTextComponent statusDetailsLabel;
	private final JTextComponent timeRemainingLabel;
	private final JTextComponent currentStatusLabel;

	private final WizardUI ui;

	/**
	 * Starts as the plain title and is replaced with the percentage title on every status update.
	 */
	private String title = getString("status.title");

	StatusPanelUI(final ResourceBundle bundle, final SwingComponentFactory factory, PanelBuilder builder, final BackgroundTask task, final WizardUI ui)
	{
		super(bundle, factory, "status.title", "");
		this.ui = ui;

		this.task = task;

		this.progressBar = factory.createProgressBar();
		this.overallStatusLabel = factory.createEditableLabel(WizardComponentName.STATUS_OVERALL_LABEL);
		this.currentStatusLabel = factory.createEditableLabel(WizardComponentName.STATUS_CURRENT_LABEL);
		this.timeRemainingLabel = factory.createNonWrappingEditableLabel(WizardComponentName.STATUS_TIME_LABEL);
		this.statusDetailsLabel = factory.createNonWrappingNonAccessibleEditableLabel(WizardComponentName.STATUS_DETAILS_LABEL);
		// Creating the action here also registers its state observer with the task, before the
		// status observer added below.
		this.pauseResumeButton = factory.createButton(AllButtonProperties.PAUSE, new PauseResumeAction(), WizardComponentName.STATUS_PAUSE_RESUME_BUTTON);

		// Rows run top to bottom: overall status, then current status with time remaining beside
		// it, then the bar, the details and the right-anchored button, with vertical fill below.
		builder.addRow(overallStatusLabel)
				.addLeftWeightedRow(currentStatusLabel, timeRemainingLabel)
				.addRow(progressBar)
				.addRow(statusDetailsLabel)
				.addRightAnchoredRow(pauseResumeButton)
				.insertVerticalFill();

		this.panel = builder.buildImagelessPanel();

		this.task.addStatusObserver(new MyTaskStatusObserver());
	}

	public JComponent getInitialFocus(JComponent focusable)
	{
		// Keeps whatever focus the caller proposes, since no control on this panel is given
		// priority.
		return focusable;
	}

	public String getAccessibleName()
	{
		return getString("status.accessible");
	}

	public JPanel getPanel()
	{
		return panel;
	}

	@Override
	public void configureHelpButton(AbstractButton button)
	{
		button.setVisible(false);
	}

	@Override
	public void configureNextButton(AbstractButton button)
	{
		button.setVisible(false);
	}

	@Override
	public void configureBackButton(AbstractButton button)
	{
		button.setVisible(false);
	}

	private class MyTaskStatusObserver implements TaskStatusObserver
	{
		public void updateStatus(final TaskStatus state)
		{
			overallStatusLabel.setText(state.getOverallStatus());
			currentStatusLabel.setText(state.getCurrentStatus());
			statusDetailsLabel.setText(state.getStatusDetails());
			updateTimeRemaining(state.getTimeRemainingInSeconds());
			final int percentComplete = state.getPercentComplete();
			progressBar.setValue(percentComplete);
			// The percentage fills the status.title1 pattern, so 40 percent passes 40 as its first
			// argument.
			title = MessageFormat.format(getString("status.title1"), percentComplete);
			ui.setTitle(title);
		}

		private void updateTimeRemaining(final long seconds)
		{
			timeRemainingLabel.setText(formatTime(seconds));
		}

		private String formatTime(final long seconds)
		{
			// Under 45 seconds shows the time.min text, and 45 to 239 seconds shows time.less;
			// only 240 or more gets a number.
			if (seconds < 45)
				return getString("time.min");
			else if (seconds < 240)
				return getString("time.less");
			else
			{
				final MessageFormat aboutMfmt = new MessageFormat(getString("time.about"));
				// Counts whole 300-second blocks and adds one, so the estimate rounds up: 700
				// seconds gives 2 + 1 = 3 blocks and shows 15, and an exact 600 seconds also gives
				// 15.
				final long timeRemainingFromBlocks = (seconds/300) + 1;
				return aboutMfmt.format(new Object[]{Long.toString(timeRemainingFromBlocks * 5)});
			}
		}
	}

	private final class PauseResumeAction extends AbstractAction
	{
		/**
		 * Starts as a no-op, so a click before any state notification does nothing.
		 */
		private Command cmd = new NoOpCommand();

		PauseResumeAction()
		{
			task.addStateObserver(new MyTaskStateObserver());
		}

		public void actionPerformed(final ActionEvent e)
		{
			cmd.execute();
		}

		private class MyTaskStateObserver implements TaskStateObserver
		{
			public void updateState(final TaskState state)
			{
				switch(state)
				{
					case RUNNING:
						factory.setButtonProperties(pauseResumeButton, AllButtonProperties.PAUSE);
						cmd = new PauseCommand();
						break;

					case PAUSED:
						factory.setButtonProperties(pauseResumeButton, AllButtonProperties.RESUME);
						cmd = new ResumeCommand();
						break;

					// These states disable the action by swapping in a no-op, while the button
					// keeps whatever label it last had.
					case NOT_STARTED:
					case DONE:
					case CANCELLED:
						cmd = new NoOpCommand();
						break;

					// Any other state leaves both the command and the label as they were.
					default:
						break;
				}
			}
		}

		private final class PauseCommand implements Command
		{
			public void execute()
			{
				task.pause();
			}
		}

		private final class ResumeCommand implements Command
		{
			public void execute()
			{
				task.resume();
			}
		}

		private final class NoOpCommand implements Command
		{
			public void execute() {}
		}

	}
}
