/*
 * Wraps the shortcuts toolstrip tab of a referenced project in a BorderLayout panel for embedding.
 * If producing the tab throws a ProjectException, the error is logged and the panel stays empty.
 * dispose does nothing.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.ProjectShortcutsToolStripFactory;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class EmbeddedShortcutView implements ComponentBuilder, Disposable
{
	private final JPanel fRoot;
	
	public EmbeddedShortcutView(ProjectControlSet master)
	{
		fRoot = new MJPanel(new BorderLayout());
		try
		{
			// fRoot must already exist here, because the deferred exception handler is built
			// around it.
			final JComponent shortcuts = new ProjectShortcutsToolStripFactory(null, master, new DeferredComponentExceptionHandler(fRoot)).produceTab()
																															 .getComponent();
			// Preferred and minimum heights are both 90, so the layout cannot squeeze the
			// toolstrip below that height.
			shortcuts.setPreferredSize(new Dimension(-1, 90));
			shortcuts.setMinimumSize(new Dimension(-1, 90));
			// Making the toolstrip non-opaque lets the parent panel's background show through.
			shortcuts.setOpaque(false);
			
			fRoot.add(shortcuts, BorderLayout.CENTER);
		}
		catch(ProjectException exception)
		{
			ProjectExceptionHandler.logException(exception);
		}
	}
	
	public JComponent getComponent()
	{
		return fRoot;
	}


	public void dispose()
	{
		
	}
}
