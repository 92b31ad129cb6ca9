/*
 * Builds the project path page: a description label across the top, and below it the path list
 * with its control panel to its right. The constructor creates the list widget from the project
 * manager and binds a controls component to that widget. It then lays both out in a scrollable
 * root panel, which getComponent returns. Disposal is passed on to the list widget alone.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.path;

import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.JComponent;

public class ProjectPathView implements DisposableComponent
{
	private final JComponent fRoot;
	
	private final ProjectPathListWidget fPathManagementWidget;
	
	private final ProjectPathListWidgetControls fProjectPathListWidgetControls;
	
	// // //
	
	public ProjectPathView(final ProjectManager pm,
	                       final ViewContext errorHandler)
	{
		fPathManagementWidget =
			ProjectPathListWidget.create(pm);
		
		fProjectPathListWidgetControls =
			new ProjectPathListWidgetControls(fPathManagementWidget,
			                                  pm,
			                                  errorHandler);
		
		fRoot = new ScrollableJPanel()
		{
			@Override
			public boolean getScrollableTracksViewportHeight()
			{
				final Component parent =
					getParent();

				// True when there is no parent or the parent is taller than the panel's preferred
				// height, so the panel stretches to fill the viewport; otherwise it keeps its
				// preferred height and can scroll. For a preferred height of 300, a 400 px parent
				// gives true and a 200 px parent gives false.
				return parent == null || parent.getHeight() > getPreferredSize().height;
			}
		};
		
		// Zero preferred size so the list takes the space the layout gives it
		fPathManagementWidget
			.getComponent()
			.setPreferredSize(new Dimension());
		
		layoutPanel(fRoot);
	}
	
	// // //
	
	private void layoutPanel(final JComponent panel)
	{
		final GroupLayout groupLayout =
			new GroupLayout(panel);

		panel.setLayout(groupLayout);
		
		groupLayout.setAutoCreateGaps(true);
		groupLayout.setAutoCreateContainerGaps(true);
		
		final String pathDescription =
			SlProjectResources
				.getString("interface.project.creationFromFolder.pathCard.description");
		
		final MJMultilineLabel descriptionLabel =
			new MJMultilineLabel(pathDescription, true);

		// The label may shrink to 0 and grow without limit across the width. The controls stay at
		// their preferred width, and the list, with its zero preferred size, takes whatever width
		// is left.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup()
			.addComponent(descriptionLabel,
			              0,
			              GroupLayout.PREFERRED_SIZE,
			              Integer.MAX_VALUE)
			.addGroup(groupLayout.createSequentialGroup()
				.addComponent(fPathManagementWidget.getComponent())
				.addComponent(fProjectPathListWidgetControls.getComponent(),
				              GroupLayout.PREFERRED_SIZE,
				              GroupLayout.PREFERRED_SIZE,
				              GroupLayout.PREFERRED_SIZE)));

		// Vertically the label keeps its preferred height, and the list and controls share the
		// remaining height, aligned at the top.
		groupLayout.setVerticalGroup(
			groupLayout.createSequentialGroup()
			.addComponent(descriptionLabel,
			              GroupLayout.PREFERRED_SIZE,
			              GroupLayout.PREFERRED_SIZE,
			              GroupLayout.PREFERRED_SIZE)
			.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(fPathManagementWidget.getComponent())
				.addComponent(fProjectPathListWidgetControls.getComponent())));
	}
	
	// // // DisposableComponent
	
	@Override
	public void dispose()
	{
		fPathManagementWidget.dispose();
	}
	
	// // // ComponentBuilder
	
	@Override
	public JComponent getComponent()
	{
		return fRoot;
	}
}
