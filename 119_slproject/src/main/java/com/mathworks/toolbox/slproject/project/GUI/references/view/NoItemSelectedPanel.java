/*
 * A panel with one label centered in its BorderLayout center; the label text comes from the
 * resource key for the no-selection message, and dispose releases nothing.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class NoItemSelectedPanel implements DisposableComponent
{
	private final JPanel iRoot;
	
	NoItemSelectedPanel()
	{
		iRoot = new MJPanel(new BorderLayout());
		
		final JLabel label = new MJLabel(SlProjectResources.getString("view.references.noSelection"));
		{
			// Center alignment together with the BorderLayout center keeps the message in the
			// middle of whatever space the panel gets.
			label.setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		iRoot.add(label, BorderLayout.CENTER);
	}
	
	
	// Interface Implementation - DisposableComponent
	//
	public void dispose()
	{
		
	}
	
	public JComponent getComponent()
	{
		return iRoot;
	}
}
