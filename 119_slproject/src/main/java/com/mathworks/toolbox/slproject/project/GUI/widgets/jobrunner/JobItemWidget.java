/*
 * Builds one row of the job list: a status slot, a task icon, a word-wrapped description and an
 * optional action button, laid out with GroupLayout. The status slot shows either a busy spinner
 * while the job runs or a result icon, which starts as the not-run icon. setRunning swaps between
 * the two. The setters let the list view change the row as job events arrive.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.icon.IconSize;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.LightButton;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * All access is meant to happen on the Swing event dispatch thread.
 */
@ThreadCheck(access = OnlyEDT.class)
public class JobItemWidget implements ComponentBuilder, Disposable {
	private final JComponent fPanel;
	private final JLabel fTaskIcon;
	private final JLabel fResultIcon;
	private final JTextArea fDescription;
	private final DisposableBusyAffordance fBusyAffordance;
	private final JButton fActionButton;
	
	public JobItemWidget() {
		fPanel = new MJPanel();
		fPanel.setOpaque(false);
		fPanel.setBorder(BorderFactory.createEmptyBorder());
		
		fBusyAffordance = new DisposableBusyAffordance();
		// The spinner starts hidden, so a new row shows the not-run result icon in the status
		// slot.
		fBusyAffordance.getComponent().setVisible(false);
		
		fTaskIcon = new MJLabel();
		
		
		final JobRunnerIconSupport iconSupport = JobRunnerIconSupport.getInstance();
		fResultIcon = new MJLabel(iconSupport.getNotRunIcon());
		
		fActionButton = new LightButton();
		fActionButton.setName("JobRunnerActionButton");
		
		// Preferred width is the text measured as one unwrapped line plus the left and right
		// margins, while the height comes from the text area itself. For example, text 200 pixels
		// wide with margins of 2 and 2 asks for 204. The layout lets the description shrink below
		// this width, and line wrap then breaks the text onto more lines.
		fDescription = new MJTextArea() {
			@Override
			public Dimension getPreferredSize() {
				final Dimension parent = super.getPreferredSize();
				
				final Insets insets = getMargin();
				final int coreWidth = getFontMetrics(getFont()).stringWidth(getText());
				final int paddedWidth = coreWidth + insets.left + insets.right;
				
				return new Dimension(paddedWidth, parent.height);
			}
		};
		fDescription.setOpaque(false);
		fDescription.setEditable(false);
		fDescription.setLineWrap(true);
		fDescription.setWrapStyleWord(true);
		fDescription.setName("JobRunnerDescription");
		
		layoutWidget();
	}

	@Override
	public void dispose() {
		fBusyAffordance.dispose();
	}
	
	@Override
	public JComponent getComponent() {
		return fPanel;
	}
	
	/**
	 * Running starts the spinner before showing it, and stopping hides it before stopping it, so
	 * only one of spinner and result icon is visible at a time.
	 */
	public void setRunning(boolean running) {
		if (running) {
			fBusyAffordance.start();
			fResultIcon.setVisible(false);
			fBusyAffordance.getComponent().setVisible(true);
		}else{
			fBusyAffordance.getComponent().setVisible(false);
			fResultIcon.setVisible(true);
			fBusyAffordance.stop();
		}
	}
	
	public void setTaskIcon(Icon icon) {
		fTaskIcon.setIcon(icon);
	}
	
	public void setResultIcon(Icon icon) {
		fResultIcon.setIcon(icon);
	}
	
	public void setDescription(String description) {
		fDescription.setText(description);
	}
	
	/**
	 * A null action hides the button. The previous action stays attached to the hidden button
	 * until a non-null action replaces it.
	 */
	public void setAction(Action action) {
		if (action == null) {
			fActionButton.setVisible(false);
		}else{
			fActionButton.setAction(action);
			fActionButton.setVisible(true);
		}
	}
	
	private void layoutWidget() {
		// One column width fits both the standard icon height and the spinner. For example, if
		// icons are 16 pixels and the spinner wants 20, every icon column is 20 wide.
		final int iconWidth = Math.max(IconSize.getStandardHeight(), fBusyAffordance.getComponent().getPreferredSize().width);
		final GroupLayout layout = new GroupLayout(fPanel);
		fPanel.setLayout(layout);
		
		// The spinner and result icon sit next to each other, but GroupLayout by default leaves
		// out hidden components, so the visible one fills the status slot. The description can
		// shrink to zero or grow without limit, so it takes up any spare width.
		layout.setHorizontalGroup(
		        layout.createSequentialGroup()
		        .addComponent(fBusyAffordance.getComponent(), 0, iconWidth, iconWidth)
		        .addComponent(fResultIcon, iconWidth, iconWidth, iconWidth)
		        .addGap(4)
		        .addComponent(fTaskIcon, iconWidth, iconWidth, iconWidth)
		        .addGap(8)
		        .addComponent(fDescription, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
		        .addComponent(fActionButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
		        .addGap(2));

		// Everything is centred vertically, and the task icon and spinner are held to the square
		// icon size.
		layout.setVerticalGroup(
		        layout.createParallelGroup(GroupLayout.Alignment.CENTER)
		                    .addComponent(fTaskIcon, iconWidth, iconWidth, iconWidth)
		                    .addComponent(fBusyAffordance.getComponent(), iconWidth, iconWidth, iconWidth)
		                    .addComponent(fResultIcon)
		                    .addComponent(fDescription, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
		                    .addComponent(fActionButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
		        );		
	}
}
