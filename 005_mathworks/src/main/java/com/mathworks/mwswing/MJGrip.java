/*
 * Draws a thin grip strip, either as a component or by static paint calls onto any Graphics, with
 * one of three look-specific UI delegates. A static initializer chooses the delegate class name
 * for the platform and stores it under a UI class ID in the UIManager defaults. updateUI later
 * resolves that ID to the delegate. Each delegate computes a size from the component's insets,
 * orientation and its own thickness, and paints inside the insets. The static
 * getPreferredThickness and paint methods read the same defaults entry to pick a delegate when no
 * component exists.
 */
package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

public class MJGrip extends JComponent {

	protected int fOrientation;

	private static final String UI_CLASS_ID = "GripUI";
	private static final String BASIC_UI_CLASS = "com.mathworks.mwswing.MJGrip$BasicUI";
	private static final String WINDOWS_XP_UI_CLASS = "com.mathworks.mwswing.MJGrip$WindowsXPUI";
	private static final String MAC_UI_CLASS = "com.mathworks.mwswing.MJGrip$MacUI";

	private static final Color MAC_STRIPE_COLOR = new Color(125, 125, 125);

	static {
		UIDefaults defaults = UIManager.getDefaults();
		if (PlatformInfo.isWindows() ) {
			if (PlatformInfo.useWindowsXPAppearance() ) {
				defaults.put(UI_CLASS_ID, WINDOWS_XP_UI_CLASS);
		    } else {
		    	defaults.put(UI_CLASS_ID, BASIC_UI_CLASS);
		    }
		} else if( PlatformInfo.isMacintosh()) {
			defaults.put(UI_CLASS_ID, MAC_UI_CLASS);
		} else {
			defaults.put(UI_CLASS_ID, BASIC_UI_CLASS);
		}
	}

	public MJGrip() {
		this(SwingConstants.VERTICAL);
	}

	public MJGrip(int orientation) {
		fOrientation = orientation;
		// The border is set before updateUI so the delegate's size sees the 2-pixel insets; a
		// vertical BasicUI grip then prefers width 2+2+3 = 7 and height 0.
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		updateUI();
	}

	/**
	 * @return the orientation of the Grip: SwingConstants.VERTICAL or SwingConstants.HORIZONTAL.
	 */
	public int getOrientation() {
		return fOrientation;
	}

	public void setOrientation(int orientation) {
		if (orientation != fOrientation) {
			fOrientation = orientation;
			// Preferred and maximum sizes depend on orientation, so the layout must be recomputed.
			revalidate();
		}
	}

	public void updateUI() {
		setUI(UIManager.getUI(this));
	}

	public String getUIClassID() {
		return UI_CLASS_ID;
	}

	public static int getPreferredThickness() {
		Object uiClass = UIManager.getDefaults().get(UI_CLASS_ID);
		// Identity comparison matches because the static initializer stored these same constant
		// references; any other value for the key falls through to BasicUI.
		if (uiClass == WINDOWS_XP_UI_CLASS) return WindowsXPUI.getPreferredThickness();
		else if (uiClass == MAC_UI_CLASS) return MacUI.getPreferredThickness();
	    return BasicUI.getPreferredThickness();
	}

	public static void paint(Graphics g, int x, int y, int width, int height) {
		Object uiClass = UIManager.getDefaults().get(UI_CLASS_ID);
		if (uiClass == WINDOWS_XP_UI_CLASS) WindowsXPUI.paint(g, x, y, width, height);
		else if (uiClass == MAC_UI_CLASS) MacUI.paint(g, x, y, width, height);
	    else BasicUI.paint(g, x, y, width, height);
	}

	public static class BasicUI extends ComponentUI {

		private static int PREFERRED_THICKNESS = 3;

		public static ComponentUI createUI(JComponent c) {
			// This method will get called by reflection; it must stay in sync with
			// the variable MJGrip.BASIC_UI_CLASS above.
			return new BasicUI();
		}

		/**
		 * Height 0 along the grip's length leaves that dimension to the layout, and getMaximumSize
		 * lets it grow without limit.
		 */
		public Dimension getPreferredSize(JComponent c) {
			Insets insets = c.getInsets();
			if (((MJGrip)c).fOrientation == SwingConstants.VERTICAL) {
				return new Dimension(insets.left + insets.right + PREFERRED_THICKNESS, 0);
			}
			return new Dimension(0, insets.top + insets.bottom + PREFERRED_THICKNESS);
		}

		public Dimension getMaximumSize(JComponent c) {
			// getPreferredSize is called virtually, so subclasses get their own thickness here
			// without overriding this method.
			Dimension ans = getPreferredSize(c);
			if (((MJGrip)c).fOrientation == SwingConstants.VERTICAL) {
				ans.height = Integer.MAX_VALUE;
			} else {
				ans.width = Integer.MAX_VALUE;
			}
			return ans;
		}

		public void paint(Graphics g, JComponent c) {
			final int w = c.getWidth();
			final int h = c.getHeight();
			final Insets insets = c.getInsets();
		    paint(g, insets.left, insets.top, w - insets.left - insets.right, h - insets.top - insets.bottom);
		}

		public static int getPreferredThickness() {
			return PREFERRED_THICKNESS;
		}

		public static void paint(Graphics g, int x, int y, int width, int height) {
			final int right = x + width;
			final int bottom = y + height;
			final Color saveColor = g.getColor();

			// Clear the background
			g.setColor(UIManager.getColor("control"));
			g.fillRect(x, y, width, height);

			g.setColor(UIManager.getColor("controlLtHighlight"));
			// Highlight on the top and left edges and shadow on the bottom and right give a raised
			// bevel; for x=0 and width 3, the shadow column is at x=2.
			g.drawLine(x, y + 1, x, bottom - 2);
			g.drawLine(x, y, right - 2, y);

			g.setColor(UIManager.getColor("controlShadow"));
			g.drawLine(x, bottom - 1, right - 1, bottom - 1);
			g.drawLine(right - 1, y, right - 1, bottom - 1);

			g.setColor(UIManager.getColor("control"));

			g.setColor(saveColor);
		}
	}

	public static class WindowsXPUI extends BasicUI {

		private static int PREFERRED_THICKNESS = 6;

		public static ComponentUI createUI(JComponent c) {
			return new WindowsXPUI();
		}

		/**
		 * Redeclared because PREFERRED_THICKNESS is a private static field per class, so the
		 * inherited method would read BasicUI's value of 3.
		 */
		public Dimension getPreferredSize(JComponent c) {
			Insets insets = c.getInsets();
			if (((MJGrip)c).fOrientation == SwingConstants.VERTICAL) {
				return new Dimension(insets.left + insets.right + PREFERRED_THICKNESS, 0);
			}
			return new Dimension(0, insets.top + insets.bottom + PREFERRED_THICKNESS);
		}

		/**
		 * Redeclared because static methods are not overridden, so the inherited version would
		 * call BasicUI's static paint instead of this class's.
		 */
		public void paint(Graphics g, JComponent c) {
			final int w = c.getWidth();
			final int h = c.getHeight();
			final Insets insets = c.getInsets();
		    paint(g, insets.left, insets.top, w - insets.left - insets.right, h - insets.top - insets.bottom);
		}

		public static int getPreferredThickness() {
			return PREFERRED_THICKNESS;
		}

		public static void paint(Graphics g, int x, int y, int width, int height) {
			Color c = UIManager.getColor("control");
			Color lighter = c.brighter();
			Color darker = c.darker();

			Color saveColor = g.getColor();

			// The pattern direction comes from the rectangle's shape, not from fOrientation.
			boolean vertical = height > width;

			g.setColor(c);
			g.fillRect(x, y, width, height);

			g.setColor(lighter);
			paintPatches(g, vertical, vertical ? x + 1 : x, y + 1, width, height);

			g.setColor(darker);
			// The darker pass is drawn one pixel off from the lighter pass and on top of it, so
			// each patch keeps a one-pixel light edge.
			paintPatches(g, vertical, vertical ? x : x + 1, y, width, height);

			g.setColor(saveColor);
		}

		private static void paintPatches(Graphics g, boolean vertical, int x, int y, int width, int height) {
			final int xSpace = 3;
			final int xSpan = 2;
			// Worked case: width 6 and height 30 give 2 columns and 10 row slots; column 0 starts
			// at phase 0 and fills slots 0,2,4,6,8, and column 1 fills slots 1,3,5,7,9.
			int xPosCount = width / xSpace;

			final int ySpace = 3;
			final int ySpan = 2;
			final int yPosCount = height / ySpace;

			// Alternating phase per column gives the staggered pattern
			int xPhase = vertical ? 0 : 1;
			int xPos = x;
			for (int i = 0; i < xPosCount; i++) {
				int yPos = y + xPhase * ySpace;
				for (int j = xPhase; j < yPosCount && yPos <= y + height + ySpan; j += 2) {
					g.fillRect(xPos, yPos, xSpan, ySpan);
					yPos += 2 * ySpace;
				}
				xPos += xSpace;
				// Flipping the phase each column offsets neighbouring columns by one row spacing.
				xPhase = 1 - xPhase;
			}
		}
	}


	public static class MacUI extends BasicUI {


		private static int PREFERRED_THICKNESS = 6;

		public static ComponentUI createUI(JComponent c) {
			return new MacUI();
		}

		public Dimension getPreferredSize(JComponent c) {
			Insets insets = c.getInsets();
			if (((MJGrip)c).fOrientation == SwingConstants.VERTICAL) {
				return new Dimension(insets.left + insets.right + PREFERRED_THICKNESS, 0);
			}
			return new Dimension(0, insets.top + insets.bottom + PREFERRED_THICKNESS);
		}

		public void paint(Graphics g, JComponent c) {
			final int w = c.getWidth();
			final int h = c.getHeight();
			final Insets insets = c.getInsets();
		    paint(g, insets.left, insets.top, w - insets.left - insets.right, h - insets.top - insets.bottom);
		}

		public static int getPreferredThickness() {
			return PREFERRED_THICKNESS;
		}

		public static void paint(Graphics g, int x, int y, int width, int height) {
			final int right = x + width;
			final int bottom = y + height;
			final Color saveColor = g.getColor();

			// Clear the background
			g.setColor(Color.white);
			g.fillRect(x, y, width, height);

			g.setColor(MAC_STRIPE_COLOR);
			Graphics2D g2 = (Graphics2D)g;
			Object renderHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			// The previous hint is kept so it can be put back after the stripes are drawn, leaving
			// the caller's Graphics as it was.
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			final int leap = 4;

            final Shape clip = g.getClip();
            // Stripes start outside the rectangle, so the clip cuts them to its bounds; the
            // caller's clip is restored afterward.
            g.setClip(x, y, width, height);
			if (height < width) {
				// With height 6 and leap 4, x0 = x-5 and x1 = x+1, so the first diagonal already
				// crosses the left edge; stripes then step 4 pixels until x0 reaches right.
				int x0 = x - ((height / leap) * leap) - 1;
				int y0 = bottom;
				int x1 = x0 + height;
				int y1 = y;
				for (; x0 < right; x0 += leap, x1 += leap) {
					g.drawLine(x0, y0, x1, y1);
				}
			} else {
				int x0 = right;
				// The vertical case mirrors the horizontal one, with diagonals running from the
				// right edge to the left edge and stepping down 4 pixels each time.
				int y0 = y - (((width / leap) * leap)) - 1;
				int x1 = x;
				int y1 = y0 + width;
				for (; y0 < bottom; y0 += leap, y1 += leap) {
					g.drawLine(x0, y0, x1, y1);
				}
			}
			g.setClip(clip);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderHint);
			g.setColor(saveColor);
		}
	}

}
