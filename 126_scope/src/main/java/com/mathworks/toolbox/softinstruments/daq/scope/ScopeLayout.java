package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

//This class implements the ScopeFrame layout

public class ScopeLayout implements LayoutManager
{
	private int minHeight = 391;
	private int minScopePaneWidth = 164;
	private int minScopeDisplayWidth = 357;
	private int minWidth = 685;
	
	public void addLayoutComponent(String name, Component component)
	{
		//Empty
	}

	public void removeLayoutComponent(Component component)
	{
		//Empty
	}

	// This is the function that actually does the layout
	public void layoutContainer(Container container)
	{
		Dimension d = container.getSize();
		int w = d.width;
		int h = d.height;

		// Get all the Components in this Container
		// (should be the displays panel and the channel panel)
		Component components[] = container.getComponents();

		if(components.length == 0)
			return; // Nothing to layout

		JPanel displayPanel = null;
		JPanel channelPanel = null;

		// Check names to see which is which
		for(int i = 0; i < components.length; i++)
		{
			// Panels are told apart by getName. Every child needs a non-null name, and both
			// "Display Panel" and "Channel Panel" must be present.
			if(components[i].getName().equals("Display Panel"))
				displayPanel = (JPanel)components[i];
			else if(components[i].getName().equals("Channel Panel"))
				channelPanel = (JPanel)components[i];
		}

		int cw, dw;
	
		// The channel panel keeps its preferred width,
		// the display panel gets the rest
		cw = channelPanel.getPreferredSize().width;

		// Example: a container 800 wide with a 165-wide channel panel leaves 635 for the display.
		// A container narrower than the channel panel gives a negative width.
		dw = w - cw;
	
		displayPanel.setBounds(0, 0, dw, h);
		channelPanel.setBounds(dw, 0, cw, h);
	}

	/**
	 * The minimum size is the same as the preferred size.
	 */
	public Dimension minimumLayoutSize(Container c)
	{
		return preferredLayoutSize(c);
	}

	/**
	 * Sums both widths and heights of all children, e.g. two 300x400 children report 600x800.
	 */
	public Dimension preferredLayoutSize(Container c)
	{
		int height = 0; // Height of panes
		int width = 0; // Width of panes

		Component components[] = c.getComponents();

		for(int i = 0; i < components.length; i++)
		{
			Dimension d = components[i].getPreferredSize();
			width += d.width;
			height += d.height;
		}

		return new Dimension(width, height);
	}
}
