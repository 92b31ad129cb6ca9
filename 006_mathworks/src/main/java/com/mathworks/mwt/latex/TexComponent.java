package com.mathworks.mwt.latex;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A simple AWT component that displays a string of TeX
 * equation text.
 */
public class TexComponent extends MWCanvas {
	/**
	 * Rebuilt by setText and setDefaultFontSize; paint and the size methods read it directly.
	 */
	private TexString fTexString;
	/**
	 * Set before parsing, so getText returns the latest text even when parsing throws.
	 */
	private String fString;
	private int fDefaultFontSize = 12;
	
	// alignment constants
	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;
	
	/**
	 * Holds only LEFT, CENTER or RIGHT; setAlignment maps any other value to LEFT.
	 */
	private int fAlignment = LEFT;
	
	/**
	 * Construct a TeX component with a default equation of:
	 * y=ax^2+bx+c
	 */
	public TexComponent() {
		this("y=ax^2+bx+c");
	}
	
	/**
	 * Construct a TeX component with the given equation text
	 * @param str java.lang.String
	 */
	public TexComponent(String str) {
		super();

		// Make sure that this component is not opaque.
		setOpaque(false);
				
		setText(str);
	}
		
	/**
	 * Returns the minimum dimensions needed for this equation
	 * @return java.awt.Dimension
	 */
	public Dimension getMinimumSize() {
		// The minimum equals the preferred size, so a layout never gives the equation less room
		// than it measures.
		return getPreferredSize();
	}
		
	/**
	 * Returns the preferred dimensions for this equation
	 * @return java.awt.Dimension
	 */
	public Dimension getPreferredSize() {
		if (fTexString == null) {
			return new Dimension(0, 0);
		}
		int width = fTexString.getWidth();
		int ascent = fTexString.getAscent();
		int descent = fTexString.getDescent();
		// Height is the full box above and below the baseline.
		return new Dimension (width, ascent + descent);
	}
	
	/**
	 * Set the TeX equation text
	 * @param str equation text
	 */
	public void setText(String str) {
		// If the TexString constructor throws IllegalArgumentException, the previous equation is
		// kept and repainted, while fString already holds the new text.
		fString = str;
		try {
			fTexString = new TexString(fString, fDefaultFontSize);
		} 
		catch (IllegalArgumentException ex) {
		}
		this.repaint();
	}
	
	/**
	 * Returns the TeX equation text
	 * @return java.lang.String
	 */
	public String getText() {
		return fString;
	}
	
	/**
	 * Sets the font size of the equation text.  This will be the
	 * font size for all parts of the equation that don't set 
	 * specific absolute font sizes.
	 *
	 * @param size int
	 */
	public void setDefaultFontSize(int size) {
		// The text is parsed again at the new size; a parse failure keeps the previous rendering.
		fDefaultFontSize = size;
		try {
			fTexString = new TexString(fString, fDefaultFontSize);
		} 
		catch (IllegalArgumentException ex) {
		}
		this.repaint();		
	}
	
	/**
	 * Returns the default font size for the equation text
	 * @return int the default font size
 	 */
	public int getDefaultFontSize() {
		return fDefaultFontSize;
	}
	
	/**
	 * Sets the alignment of the equation text.
	 * @param alignment attribute ranging from LEFT to RIGHT
	 */
	public void setAlignment(int alignment) {
		switch (alignment) {
		case LEFT:
		case CENTER:
		case RIGHT:
			fAlignment = alignment;
			break;
		default:
			// Out-of-range values fall back to LEFT rather than being rejected.
			fAlignment = LEFT;
		}
		this.repaint();				
	}
	
	/**
	 * Returns the alignment of the equation text
	 * @return the alignment of the equation text
	 */
	public int getAlignment() {
		return fAlignment;
	}
	
	/**
	 * Paints the equation with its current font, color, and 
	 * alignment attributes.
	 * @param g java.awt.Graphics the graphics in which to paint
	 */
	public void paint (Graphics g) {
		super.paint(g);
		if (fTexString == null) {
			return;
		}
		
		g.setColor(getForeground());
		g.setFont(getFont());
		
		// find size of bounding box
		Dimension d = getSize();
	
		// find needed size of equation
		int width = fTexString.getWidth();
		int descent = fTexString.getDescent();
		int ascent = fTexString.getAscent();
	
		// default start position x as centered
		int startX = (d.width - width) / 2;
		
		// start position y as center plus half of the ascent 
		// minus half of the descent
		int startY = d.height / 2 + ascent / 2 - descent / 2;
		
		// set start position x and y per user's preferred alignment
		switch (fAlignment) {
			case CENTER:
				startX = (d.width - width) / 2;
				break;
			case LEFT:
				startX = 0;
				break;
			case RIGHT:
				// Negative when the equation is wider than the component, so the left part is
				// clipped.
				startX = d.width - width;
				break;
			}

		// render the equation		
		fTexString.paint(startX, startY, g);
	}
	
	private static class TestApp {
		private static class WindowClosing extends WindowAdapter {
			public void windowClosing(WindowEvent e) {
				// Closing the test window ends the whole process.
				System.exit(0);
			}
		}
		
		public TestApp() {
			TexComponent texComp = new TexComponent("y=ax^2 + bx + c");
			texComp.setBackground(Color.pink);
			texComp.setForeground(Color.red);
			texComp.setFont(new Font("Serif", Font.ITALIC, 10));
			
			MWFrame frame = new MWFrame("Tex");
			frame.addWindowListener(new WindowClosing());
			frame.setLocation(40, 60);
			frame.setContentSize(new Dimension(200, 200));
			frame.add(texComp, BorderLayout.CENTER);
			frame.setVisible(true);
		}
	}
	
	/**
	 * Tests the functionality of the TeXComponent using a
	 * test application that displays "y=ax^2 + bx + c"
	 * in red against a pink background.
	 * 
	 * @param args java.lang.String[] no arguments needed
	 */
	public static void main(String[] args) {
		try {
			new TestApp();
		} catch (Throwable t) {
			// Any failure while building the window is only printed.
			t.printStackTrace();
		}
	}
}
