/*
 * Lays out scope panes in a grid of equal cells. It counts how many panes fit side by side at
 * their preferred widths, derives the number of rows and columns from that count, and then places
 * the panes left to right, wrapping to a new row when the next cell would pass the right edge. It
 * keeps no state between calls.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

// Defines the layout for Scope Panes

public class ScopePaneLayout implements LayoutManager
{
	public void addLayoutComponent(String name, Component component)
	{
		//Empty
	}

	public void removeLayoutComponent(Component component)
	{
		//Empty
	}

	public void layoutContainer(Container container)
	{
		Dimension d = container.getSize();
		int w = d.width;
		int h = d.height;

		int max_width = 0;
		int startx_pos = 0;
		int starty_pos = 0;
		int width_controller = 0;

		Component components[] = container.getComponents();

		if(components.length == 0)
			return; // Nothing to layout

		int num_inline = 1;

		// Count how many panes fit side by side at their preferred width
		for(int i = 0; i < components.length; i++)
		{
			int next_w = components[i].getPreferredSize().width;
			if(next_w > max_width)
				max_width = next_w;

			// Stops at the first pane that would overflow the width. If even the first pane is too
			// wide, num_inline stays 1 and every pane gets its own row.
			if(width_controller + components[i].getPreferredSize().width > w)
				break;

			num_inline = i + 1;
			width_controller += components[i].getPreferredSize().width;
		}

		// Example: width 500 with three panes 200 wide each. Two fit, so rows = ceil(3/2) = 2 and
		// cols = ceil(3/2) = 2, and the three-pane case below then turns this into one row of
		// three.
		int num_rows = (int)Math.ceil((double)components.length / (double)num_inline);
		int num_cols = (int)Math.ceil((double)components.length / (double)num_rows);

		// Three panes that would need a multi-row grid become one row of three cells.
		// The 5-pane example keeps its 3x2 grid.
		if((num_rows != 1) && (num_cols != 1) && (components.length == 3))
		{
			num_rows = 1;
			num_cols = 3;
		}

		// Integer division can leave a few pixels unused at the right and bottom edges.
		int incy = h / num_rows;
		int incx = w / num_cols;

		int x = startx_pos;
		int y = starty_pos;

		for(int i = 0; i < components.length; i++)
		{
			components[i].setBounds(x, y, incx, incy);
			x += incx;

			// With width 500 and three columns, incx is 166. After the third pane x is 498, and
			// 498 + 166 > 500, so the next pane starts a new row.
			if((x + incx) > w)
			{
				y += incy;
				x = 0;
			}
		}
	}

	public Dimension minimumLayoutSize(Container c)
	{
		return preferredLayoutSize(c);
	}

	/**
	 * Sums the preferred widths and heights of all panes. Two or three panes use fixed heights
	 * instead of the sum.
	 */
	public Dimension preferredLayoutSize(Container c)
	{
		Component[] components = c.getComponents();

		if(components == null)
			return(new Dimension(0, 0));
		if(components.length == 0)
			return(new Dimension(0, 0));

		int h = c.getSize().height;
		int w = c.getSize().width;

		int max_h = 0;
		int max_w = 0;

		for(int i = 0; i < components.length; i++)
		{
			max_h += components[i].getPreferredSize().height;
			max_w += components[i].getPreferredSize().width;
		}

		if(components.length == 2)
			max_h = 644;
		else if(components.length == 3)
			max_h = 750;

		// If the height fits inside the container's current height, it reports a stacked size
		// (first pane's width by that height). Otherwise it reports a side-by-side size (summed
		// width by the first pane's height).
		if(max_h < h)
			return(new Dimension(components[0].getPreferredSize().width, max_h));
		else
			return(new Dimension(max_w, components[0].getPreferredSize().height));
	}
}
