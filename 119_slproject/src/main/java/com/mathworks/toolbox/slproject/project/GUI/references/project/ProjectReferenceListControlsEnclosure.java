/*
 * Wraps a reference list widget in a panel with a left-aligned row of add and remove buttons
 * beneath it. The remove button runs RemoveProjectReferenceMenuItem on the ProjectExecutor for the
 * current selection and tracks its enabled state through a selection listener. The add button is a
 * dropdown that, on each click, builds a popup of three add actions aimed at the list's root node.
 * Both buttons route errors through a DeferredComponentExceptionHandler bound to the button
 * itself.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeJTreeMenuProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.threads.WrappingExecutorService;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.references.project.menu.AddAbsoluteReferenceMenuItem;
import com.mathworks.toolbox.slproject.project.GUI.references.project.menu.AddNewReferenceMenu;
import com.mathworks.toolbox.slproject.project.GUI.references.project.menu.AddRelativeReferenceMenuItem;
import com.mathworks.toolbox.slproject.project.GUI.references.project.menu.RemoveProjectReferenceMenuItem;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.DropdownButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ExecutorService;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * A reference list with add and remove buttons below it.
 */
public class ProjectReferenceListControlsEnclosure
	implements ComponentBuilder
{
	private final JPanel fRoot =
		new MJPanel(new BorderLayout());
	
	/**
	 * Marked for the event dispatch thread only, as it builds and wires Swing components.
	 */
	@ThreadCheck(access=OnlyEDT.class)
	public ProjectReferenceListControlsEnclosure(final ReferenceListWidget widget,
	                                             final ProjectManager pm)
	{
		fRoot.add(widget.getComponent(), BorderLayout.CENTER);
		
		final JPanel controls =
			new MJPanel(new FlowLayout(FlowLayout.LEFT));
		
		final JComponent addWidget =
			createAddWidget(pm, widget);
		
		final JComponent removeWidget =
			createRemoveWidget(pm, widget);
		
		// The remove button copies the add widget's preferred size, so both buttons in the row are
		// the same size.
		removeWidget.setPreferredSize(
			addWidget.getPreferredSize()
		);
		
		controls.add(addWidget);
		controls.add(removeWidget);
		
		fRoot.add(controls, BorderLayout.SOUTH);
	}
	
	private static JComponent createRemoveWidget(final ProjectManager pm,
	                                             final ReferenceListWidget widget)
	{
		final JButton removeWidget =
			new MJButton();
		
		removeWidget.setName("view.references.remove");
		removeWidget.setIcon(SlProjectIcons.getIcon("icon.references.remove"));
		removeWidget.setToolTipText(SlProjectResources.getString("view.references.remove.tooltip"));
		
		final RemoveProjectReferenceMenuItem remove =
			new RemoveProjectReferenceMenuItem(
				pm,
				new DeferredComponentExceptionHandler(removeWidget)
			);
		
		removeWidget.addActionListener(
			new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent event)
				{
					// The selection is read on the event thread when the button is clicked; only
					// the removal itself runs on the executor.
					final Collection<HierarchicalNode<?,ProjectException>> nodes =
						widget.getSelectedNodes();
					
					ProjectExecutor.getInstance().execute(
						new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									remove.performAction(nodes);
								}
								
								catch (final ProjectException exception)
								{
									// Errors thrown by performAction are shown against the list
									// component rather than the button.
									ProjectExceptionHandler.handle(exception, widget.getComponent());
								}
							}
						}
					);
				}
			}
		);
		
		final Runnable onSelectionChanged =
			new Runnable()
			{
				@Override
				public void run()
				{
					// canPerform decides enablement from the current selection. The same runnable
					// serves the listener and the initial call below.
					final boolean canRemove =
						remove.canPerform(widget.getSelectedNodes());
					
					removeWidget.setEnabled(canRemove);
				}
			};
		
		widget.addListener(
			new HierarchicalNodeTreeView.SelectionListener<ProjectException>()
			{
				@Override
				public void nodeSelected(final Iterable<HierarchicalNode<?,ProjectException>> selectedNodes)
				{
					onSelectionChanged.run();
				}
			}
		);
		
		// Run once at construction so the button starts in the state that matches whatever is
		// already selected.
		onSelectionChanged.run();
		
		return removeWidget;
	}
	
	private static JComponent createAddWidget(final ProjectManager pm,
	                                          final ReferenceListWidget widget)
	{
		final DropdownButton addWidget =
			new DropdownButton();
		
		addWidget.setName("view.references.add");
		addWidget.setToolTipText(SlProjectResources.getString("view.references.add.tooltip"));
		addWidget.setIcon(SlProjectIcons.getIcon("icon.references.add"));
		
		// The dropdown's own listeners are removed, so a click runs only the listener added below,
		// which builds and shows the menu itself.
		for (final ActionListener defaultListener : addWidget.getActionListeners())
			addWidget.removeActionListener(defaultListener);
		
		final DeferredComponentExceptionHandler exceptionHandler =
			new DeferredComponentExceptionHandler(addWidget);
		
		final WrappingExecutorService executor =
			ProjectExecutor.getInstance();
		
		addWidget.addActionListener(
			new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent event)
				{
					final Collection<HierarchicalNode<?,ProjectException>> currentSelection =
						new ArrayList<HierarchicalNode<?,ProjectException>>();
					
					// The menu actions receive the list's root node as their selection, not the
					// user's selected nodes, so adding always targets the whole list.
					currentSelection.add(widget.getRootNode());
					
					final JPopupMenu addWidgetFormatted =
						new MJPopupMenu();
					
					// New action instances and menu entries are built on every click, each wired
					// to the same exception handler and the shared project executor.
					final Iterable<JMenuItem> addWidgetChoices =
						Arrays.asList(
							HierarchicalNodeJTreeMenuProvider.createMenuEntry(new AddNewReferenceMenu(pm, exceptionHandler),
							                currentSelection,
							                exceptionHandler,
							                (ExecutorService) executor),
							                
							HierarchicalNodeJTreeMenuProvider.createMenuEntry(new AddAbsoluteReferenceMenuItem(pm, exceptionHandler),
							                currentSelection,
							                exceptionHandler,
							                (ExecutorService) executor),
							
							HierarchicalNodeJTreeMenuProvider.createMenuEntry(new AddRelativeReferenceMenuItem(pm, exceptionHandler),
							                currentSelection,
							                exceptionHandler,
							                (ExecutorService) executor)
						);
					
					for (final JMenuItem addWidgetChoice : addWidgetChoices)
					{
						addWidgetFormatted.add(addWidgetChoice);
						// Every entry is forced enabled after it is added, whatever state
						// createMenuEntry gave it.
						addWidgetChoice.setEnabled(true);
					}
					
					// Show once so the menu is sized, then show it above the button, right-aligned.
					addWidgetFormatted.show(addWidget, addWidget.getX(), addWidget.getY());
					// For a menu 150 px wide and 60 px tall on a 40 px wide button, x is -150 + 40
					// = -110 and y is -60. The menu's right edge then meets the button's right
					// edge, and its bottom edge meets the button's top.
					addWidgetFormatted.show(addWidget, -addWidgetFormatted.getPreferredSize().width + addWidget.getWidth(),
					                        -addWidgetFormatted.getHeight());
				}
			}
		);
		
		return addWidget;
	}

	@Override
	public JComponent getComponent()
	{
		return fRoot;
	}
}
