/*
 * Shows, inside one fixed root panel, whichever embedded file view a FileViewContainer currently
 * holds for a given project control set. The factory registers an inner listener with the
 * container. On every container update, the listener clears the panel, puts the registered view's
 * component or a zero-size placeholder in its center, and revalidates. dispose unregisters the
 * listener, so the panel stops following the container afterwards.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ActiveFileViewWidget implements DisposableComponent
{	
	private final FileViewContainer fFileViewContainer;
	private final ProjectControlSet fProjectControlSet;
	private final JPanel fRoot;
	private final FileViewContainer.Listener fListener;
	
	public static ActiveFileViewWidget newInstance(FileViewContainer fileViewContainer,
												   ProjectControlSet projectControlSet)
	{
		final ActiveFileViewWidget enclosure = new ActiveFileViewWidget(fileViewContainer, projectControlSet);
		// Registration comes after construction, and the constructor has already run one update,
		// so the panel starts populated even if the container never broadcasts.
		fileViewContainer.add(enclosure.fListener);
		return enclosure;
	}
	
	//
	// Private
	//
	private ActiveFileViewWidget(FileViewContainer fileViewContainer,
								 ProjectControlSet projectControlSet)
	{
		fFileViewContainer = fileViewContainer;
		fProjectControlSet = projectControlSet;
		
		fRoot = new MJPanel(new BorderLayout());
		
		fListener = new ViewContainerListener();
		// This first refresh fills the panel with the current view or the placeholder before any
		// broadcast arrives.
		fListener.updated();
	}
	
	//
	// Collaborators
	//
	private static JComponent createEmptyView()
	{
		{
			// Zero maximum and preferred sizes keep the placeholder from taking space in the
			// BorderLayout center when no view is registered.
			final JComponent component = new JComponent() {};
			component.setMaximumSize(new Dimension(0, 0));
			component.setPreferredSize(new Dimension(0, 0));
			return component;
		}
	}
	
	private class ViewContainerListener implements FileViewContainer.Listener
	{
		public void updated()
		{
			// Clearing first means each update leaves exactly one child in the center, whichever
			// branch below is taken.
			fRoot.removeAll();
			
			final EmbeddedFileView view = fFileViewContainer.getViewFor(fProjectControlSet);
			final JComponent component = view == null ? createEmptyView() : view.getComponent();
			
			fRoot.add(component, BorderLayout.CENTER);
			fRoot.revalidate();
		}
	}

	//
	// Interface Implementation - DisposableComponent
	//
	public void dispose()
	{
		fFileViewContainer.remove(fListener);
	}
	
	public JComponent getComponent()
	{
		return fRoot;
	}
}
