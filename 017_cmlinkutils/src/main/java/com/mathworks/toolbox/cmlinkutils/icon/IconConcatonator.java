package com.mathworks.toolbox.cmlinkutils.icon;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Used to combine several icons into one single image that can be represented by a single icon.
 */
public class IconConcatonator
{
	/**
	 * Icons are drawn left to right in insertion order. A duplicate is drawn again each time it
	 * appears.
	 */
	private final List<Icon> fIcons;
	
	/**
	 * Constructor.
	 */
	public IconConcatonator()
	{
		fIcons = new ArrayList<Icon>();
	}
	
	/**
	 * Adds an icon to the final image.
	 * 
	 * @param pIcon
	 * 			The arbitrary icon to append to the final image.
	 * 
	 * @return This icon concatonator.
	 */
	public IconConcatonator addIcon(final Icon pIcon)
	{
		fIcons.add(pIcon);
		
		return this;
	}
	
	/**
	 * Returns the height in pixels of the image that will be created.
	 * 
	 * @return The final height in pixels.
	 */
	private int getHeight()
	{
		// The tallest icon sets the image height. It is 0 when no icons were added.
		int h = 0;
		for (Icon icon : fIcons)
		{
			h = Math.max(h, icon.getIconHeight());
		}
		
		return h;
	}
	
	/**
	 * Returns the width in pixels of the image that will be created.
	 * 
	 * @return The final width in pixels.
	 */
	private int getWidth()
	{
		// Widths add up because icons sit side by side, e.g. 16 + 8 + 16 = 40.
		int w = 0;
		for (Icon icon : fIcons)
		{
			w += icon.getIconWidth();
		}
		
		return w;
	}
	
	/**
	 * Returns the final icon composed by all icons added to the concatonator.
	 * The resulting image will be be aligned at the left and the bottom with
	 * each image contributing it's full width and maximum height.
	 * 
	 * @return The final image.
	 */
	public Icon generate()
	{
		int width = getWidth();
		int height = getHeight();
		
		// At least one icon with a nonzero width and height is required, because BufferedImage
		// rejects a size of 0.
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = (Graphics2D) bi.getGraphics();
		
		int x = 0;
		for (Icon icon : fIcons)
		{
			// Bottom alignment starts a shorter icon below the top by the height difference. For
			// example, an 8 px icon in a 16 px image is drawn at y=8.
			icon.paintIcon(null, g2, x, height - icon.getIconHeight());
			x += icon.getIconWidth();
		}
		g2.dispose();
		
		return new ImageIcon(bi);
	}
	
	/**
	 * Generates a new icon based upon the submitted icons. Each icon is drawn to the right of the prior icon and is aligned to the
	 * bottom of the whole image. <code>null</code> icons are skipped.
	 * 
	 * @param pIcons
	 * 			The icons to concatonate.
	 * 
	 * @return The resulting image.
	 */
	public static Icon concatonate(final Icon... pIcons)
	{
		IconConcatonator cat = new IconConcatonator();
		
		for (Icon icon : pIcons)
		{
			// Null entries are skipped so they add no width and are never painted.
			if (icon != null)
			{
				cat.addIcon(icon);
			}
		}
		
		return cat.generate();
	}
}
