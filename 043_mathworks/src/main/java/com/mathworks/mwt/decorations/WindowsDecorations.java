/*
 * Paints Windows-style controls with AWT Graphics. A static initializer picks one palette for the
 * class: live SystemColor values when PlatformInfo reports platform 1, and fixed greys otherwise.
 * getColor and getFont hand those values out by integer code. Bevels are pairs of light and dark
 * lines, and a pressed control swaps the pairs or shifts its content one pixel. Disabled content
 * is a light copy one pixel down-right under a shadow copy. Disabled button images and radio
 * button bitmaps are built once and cached, the former in arrays the caller passes back.
 */
package com.mathworks.mwt.decorations;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import javax.swing.JSlider;

class WindowsDecorations extends PlatformDecorations
{
/**
 * Direction codes for drawScrollArrow; kUp and kLeft draw the narrow end first, kDown and kRight
 * reverse the rows.
 */
private static final int kUp = 0;
private static final int kLeft = 1;
private static final int kDown = 2;
private static final int kRight = 3;

/**
 * The only font getFont returns, for code 0.
 */
private static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 12);

/**
 * Palette shared by all instances, assigned once by the static initializer and read by the drawing
 * methods.
 */
private static Color sWindow;
private static Color sWindowText;
private static Color sDialog;
private static Color sControl;
private static Color sControlText;
private static Color sControlLtHilite;
private static Color sControlHilite;
private static Color sControlShadow;
private static Color sControlDkShadow;
private static Color sScrollbar;
private static Color sTextHighlight;
private static Color sTextHighlightText;
private static Color sText;
private static Color sTextText;
private static Color sInactiveText;

static
{
	// Platform code 1 takes the live desktop colours; any other code gets the fixed palette in the
	// else branch.
	boolean win95 = (PlatformInfo.getPlatform() == 1);
	if (win95)
	{
		sWindow = SystemColor.window;
		sWindowText = SystemColor.windowText;
		sDialog = SystemColor.control;
		sControl = SystemColor.control;
		sControlText = SystemColor.controlText;
		sControlLtHilite = SystemColor.controlLtHighlight;
		sControlHilite = SystemColor.controlHighlight;
		sControlShadow = SystemColor.controlShadow;
		sControlDkShadow = SystemColor.controlDkShadow;
		String osname = System.getProperty("os.name");
		// When the OS name contains "95" the scrollbar colour is used as is; otherwise each
		// channel moves halfway toward 255 with integer division, e.g. 128 becomes 128 + 127/2 =
		// 191 and 255 stays 255.
		if (osname.indexOf("95") != -1)
		{
			sScrollbar = SystemColor.scrollbar;
		}
		else
		{
			int r = SystemColor.scrollbar.getRed();
			int g = SystemColor.scrollbar.getGreen();
			int b = SystemColor.scrollbar.getBlue();
			r = r + ((255 - r)/2);
			g = g + ((255 - g)/2);
			b = b + ((255 - b)/2);
			sScrollbar = new Color(r, g, b);
		}
		sTextHighlight = SystemColor.textHighlight;
		sTextHighlightText = SystemColor.textHighlightText;
		// Text fields use the window colour as their background.
		sText = SystemColor.window;
		sTextText = SystemColor.textText;
		sInactiveText = SystemColor.textInactiveText;
	}
	else
	{
		sWindow = Color.white;
		sWindowText = Color.black;
		sDialog = new Color(195, 195, 195);
		sControl = new Color(195, 195, 195);
		sControlText = Color.black;
		sControlLtHilite = Color.white;
		sControlHilite = new Color(195, 195, 195);
		sControlShadow = new Color(130, 130, 130);
		sControlDkShadow = Color.black;
		sScrollbar = new Color(225, 225, 225);
		// A packed 0xRRGGBB int, not separate channels.
		sTextHighlight = new Color(0x000080);
		sTextHighlightText = Color.white;
		sText = Color.white;
		sTextText = Color.black;
		sInactiveText = new Color(130, 130, 130);
	}
}

@Override
Font getFont(int fontname)
{
	Font font = null;
	switch (fontname)
	{
		case 0:
			font = DEFAULT_FONT;
			break;
		default:
			break;
	}
	return font;
}

@Override
Color getColor(final int colorname)
{
	Color color = null;
	switch (colorname)
	{
		case 4:
			color = sTextHighlight;
			break;
		case 5:
			color = sTextHighlightText;
			break;
		case 6:
			color = sControl;
			break;
		case 7:
			color = sControlLtHilite;
			break;
		case 8:
			color = sControlHilite;
			break;
		case 9:
			color = sControlShadow;
			break;
		case 10:
			color = sControlDkShadow;
			break;
		case 1:
			color = sControl;
			break;
		case 3:
			color = Color.gray;
			break;
		case 11:
			color = sControlText;
			break;
		case 12:
			color = sWindowText;
			break;
		case 13:
			color = sText;
			break;
		case 14:
			color = sTextText;
			break;
		case 15:
			color = sInactiveText;
			break;
		case 16:
			color = SystemColor.activeCaption;
			break;
		case 17:
			color = SystemColor.activeCaptionText;
			break;
		case 18:
			color = SystemColor.inactiveCaption;
			break;
		case 19:
			color = SystemColor.inactiveCaptionText;
			break;
		case 0:
		case 2:
			color = sWindow;
			break;
		default:
			break;
	}

	return color;
}

@Override
void drawLabel(Graphics g, String label, int x, int y, boolean pressed, boolean enabled)
{
 	// Plain labels use the window text colour and button labels the control text colour; neither
 	// passes the highlight flag.
 	drawLabel(g, label, x, y, pressed, enabled, false, sWindowText);
}

@Override
void drawButtonLabel(Graphics g, String label, int x, int y, boolean pressed, boolean enabled)
{
 	drawLabel(g, label, x, y, pressed, enabled, false, sControlText);
}

private void drawLabel(Graphics g, String label, int x, int y, boolean pressed,
                       boolean enabled, boolean hilite, Color color)
{
	if (label != null)
	{
		if (enabled)
		{
			// Highlighted text overrides the passed colour; pressed text moves one pixel right and
			// down.
			if (hilite)
				g.setColor(sTextHighlightText);
			else
				g.setColor(color);
			if (pressed)
				g.drawString(label, x + 1, y + 1);
			else
				g.drawString(label, x, y);
		}
		else
		{
			// Disabled text is embossed: the light copy goes one pixel down-right first and the
			// shadow copy is drawn over it, so only a light edge shows; the other order would let
			// the light copy cover the shadow copy.
			g.setColor(sControlLtHilite);
			g.drawString(label, x + 1, y + 1);
			g.setColor(sControlShadow);
			g.drawString(label, x, y);
		}
	}
}

@Override
void drawButtonBevel(Graphics g, Rectangle r, boolean down, boolean def, boolean enabled)
{
	Color bg;
	// Down or default buttons swap the light and dark pairs so the frame looks sunken; a default
	// button is also filled with the light highlight colour instead of the control colour.
	Color tl1 = (down || def) ? sControlDkShadow : sControlLtHilite;
	Color tl2 = (down || def) ? sControlShadow : sControlHilite;
	Color br1 = (down || def) ? sControlLtHilite : sControlDkShadow;
	Color br2 = (down || def) ? sControlHilite : sControlShadow;

	bg = def ? sControlLtHilite : sControl;

	g.translate(r.x, r.y);
	int w = r.width;
	int h = r.height;

	// The outer ring uses tl1 and br1 on the edge pixels, the inner ring tl2 and br2 one pixel in.
	// Top-left lines stop one pixel short so the bottom-right colour owns the corners; for w = 10
	// the outer top line runs x 1 to 8 and the right line sits at x 9.
	g.setColor(tl1);
	g.drawLine(0,h-2,0,0);
	g.drawLine(1,0,w-2,0);

	g.setColor(br1);
	g.drawLine(w-1,0,w-1,h-1);
	g.drawLine(w-2,h-1,0,h-1);

	g.setColor(tl2);
	g.drawLine(1,h-3,1,1);
	g.drawLine(2,1,w-3,1);

	g.setColor(br2);
	g.drawLine(w-2,1,w-2,h-2);
	g.drawLine(w-3,h-2,1,h-2);

	// The fill covers only what the two rings leave, w - 4 by h - 4 from (2,2).
	g.setColor(bg);
	g.fillRect(2,2,w-4,h-4);
	g.translate(-r.x, -r.y);
}

@Override
void drawTBButtonBevel(Graphics g, Rectangle r, boolean down, boolean def, boolean enabled)
{
	Color bg;
	// Toolbar bevel with a single-pixel frame: the top-left turns darkest shadow when down or
	// default, and the bottom-right uses hilite in that state instead of shadow.
	Color tl1 = (down || def) ? sControlDkShadow : sControlLtHilite;
	Color br1 = (down || def) ? sControlHilite : sControlShadow;

	bg = def ? sControlLtHilite : sControl;

	g.translate(r.x, r.y);
	int w = r.width;
	int h = r.height;

	g.setColor(tl1);
	g.drawLine(0,h,0,0);
	g.drawLine(1,0,w,0);

	g.setColor(br1);
	g.drawLine(w-1,1,w-1,h-1);
	g.drawLine(w-1,h-1,1,h-1);

	g.setColor(bg);
	g.fillRect(1,1,w-2,h-2);
	g.translate(-r.x, -r.y);
}

@Override
MWImageResource[] drawButtonImage(MWImageResource[] cache, Graphics g, MWImageResource image, int x, int y, boolean down, boolean enabled)
{
	// The returned array may be newly allocated by buildCache; callers must keep it and pass it
	// back, or the filtered copies are rebuilt on each disabled draw.
	MWImageResource[] dsCache = cache;

	if (image != null)
	{
		// Pressed images shift one pixel down-right; only the disabled path touches the cache, so
		// enabled or pressed draws return it unchanged, possibly null.
		if (down)
		{
			g.drawImage(image.getImage(), x + 1, y + 1, this);
		}
		else if (enabled)
		{
			g.drawImage(image.getImage(), x, y, this);
		}
		else
		{
			// Lighter copy offset first, darker copy at the origin on top, the same emboss as
			// disabled labels.
			dsCache = buildCache(image, dsCache);
			g.drawImage(dsCache[0].getImage(), x + 1, y + 1, this);	// Lighter
			g.drawImage(dsCache[1].getImage(), x, y, this);			// Darker
		}
	}
	return dsCache;
}

@Override
Image[] drawButtonImage(Image[] cache, Graphics g, Image image, int x, int y, boolean down, boolean enabled)
{
	Image[] dsCache = cache;

	if (image != null)
	{
		if (down)
		{
			g.drawImage(image, x + 1, y + 1, this);
		}
		else if (enabled)
		{
			g.drawImage(image, x, y, this);
		}
		else
		{
			dsCache = buildCache(image, dsCache);
			g.drawImage(dsCache[0], x + 1, y + 1, this);	// Lighter
			g.drawImage(dsCache[1], x, y, this);			// Darker
		}
	}
	return dsCache;
}

private MWImageResource[] buildCache(MWImageResource image, MWImageResource[] dsCache)
{
	if (dsCache == null)
	{
		dsCache = new MWImageResource[2];
	}
	if (dsCache[0] == null)
	{
		// Build lighter image out of image.getSource()
		ImageProducer src = image.getImage().getSource();
		FilteredImageSource dest = new FilteredImageSource(src, new HiliteFilter(sControlLtHilite));
		// The filtered resource is named after the source with the character 0 or 1 appended, e.g.
		// foo becomes foo0.
		dsCache[0] = new MWImageResource(image.getResourceName() + '0', dest);
	}
	if (dsCache[1] == null)
	{
		// Build darker image out of image.getSource()
		ImageProducer src = image.getImage().getSource();
		FilteredImageSource dest = new FilteredImageSource(src, new HiliteFilter(sControlShadow));
		dsCache[1] = new MWImageResource(image.getResourceName() + '1', dest);
	}
	return dsCache;
}

private Image[] buildCache(Image image, Image[] dsCache)
{
	if (dsCache == null)
	{
		dsCache = new Image[2];
	}
	if (dsCache[0] == null)
	{
		// Build lighter image out of image
		ImageProducer src = image.getSource();
		ImageProducer dest = new FilteredImageSource(src, new HiliteFilter(sControlLtHilite));
		dsCache[0] = createImage(dest);
		waitForImage(dsCache[0]);
	}
	if (dsCache[1] == null)
	{
		// Build darker image out of image
		ImageProducer src = image.getSource();
		ImageProducer dest = new FilteredImageSource(src, new HiliteFilter(sControlShadow));
		dsCache[1] = createImage(dest);
		waitForImage(dsCache[1]);
	}
	return dsCache;
}

@Override
void drawButtonImage(Graphics g, Image image, int x, int y, boolean down, boolean enabled)
{
	// With no cache, the disabled copies are rebuilt and dropped on every disabled draw.
	drawButtonImage(null, g, image, x, y, down, enabled);
}

//Private
private boolean waitForImage(Image i)
{
	// Blocks the calling thread until the tracker finishes with the image. A null image returns
	// true at once and an exception while waiting returns false. The tracker is new for each call
	// and uses one fixed ID for add and wait, so only this image is waited on.
	boolean	result = true;
	if (i != null)
	{
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(i, 2013);
		try
		{
			tracker.waitForID(2013);
		}
		catch(Exception e)
		{
			result = false;
		}
	}
	return result;
}


/**
 * Checkbox side in pixels; the frame and fill scale with it, but the tick coordinates are fixed
 * for 13.
 */
private int fChecksize = 13;
@Override
int getChecksize() { return fChecksize; }

@Override
void drawCheckbox(Graphics g, int x, int y, boolean pressed, boolean checked, boolean mixed, boolean enabled, boolean grayed)
{
	g.translate(x,y);

	// Pressed or disabled boxes get the hilite fill, others the window colour; the fill from (2,2)
	// of size fChecksize - 4 exactly fills the inside of the two-pixel frame, 9 by 9 for size 13.
	if ((enabled && pressed) || (!enabled))
		g.setColor(sControlHilite);
	else
		g.setColor(sWindow);
	g.fillRect(2,2,fChecksize-4,fChecksize-4);

	// Dark colours on the top-left rings and light ones on the bottom-right make the box look
	// sunken, the reverse of a raised button.
	g.setColor(sControlShadow);
	g.drawLine(0, fChecksize-2, 0, 0);
	g.drawLine(1, 0, fChecksize-2, 0);

	g.setColor(sControlDkShadow);
	g.drawLine(1, fChecksize-3, 1, 1);
	g.drawLine(2, 1, fChecksize-3, 1);

	g.setColor(sControlLtHilite);
	g.drawLine(0, fChecksize-1, fChecksize-1, fChecksize-1);
	g.drawLine(fChecksize-1, fChecksize-2, fChecksize-1, 0);

	g.setColor(sControlHilite);
	g.drawLine(1, fChecksize-2, fChecksize-2, fChecksize-2);
	g.drawLine(fChecksize-2, fChecksize-3, fChecksize-2, 1);

	// Two segments drawn three times, each one pixel lower, form a 3-pixel-thick tick from (3,5)
	// down to (5,9) and up to (9,3); mixed or disabled boxes draw the same tick in the shadow
	// colour.
	if (checked || mixed)
	{
		if (enabled && !mixed)
			g.setColor(sWindowText);
		else
			g.setColor(sControlShadow);

		g.drawLine(3, 5, 5, 7);
		g.drawLine(6, 6, 9, 3);
		g.drawLine(3, 6, 5, 8);
		g.drawLine(6, 7, 9, 4);
		g.drawLine(3, 7, 5, 9);
		g.drawLine(6, 8, 9, 5);
	}
	g.translate(-x,-y);
}

private int[] newRBMap(int bgRGB)
{
	int map[] =
	{
		0x00000000,								// Transparent
		sControlShadow.getRGB()|0xff000000,		// Darker
		sControlDkShadow.getRGB()|0xff000000,	// Darkest
		sControlLtHilite.getRGB()|0xff000000,	// Lighter
		sControlHilite.getRGB()|0xff000000,		// Light
		bgRGB|0xff000000,						// Background
	};
	return map;
}

private void addRBCheck(int[] rb, int color)
{
	color |= 0xff000000;
	rb[54] = color;
	rb[53] = color;
	rb[67] = color;
	rb[66] = color;
	rb[65] = color;
	rb[64] = color;
	rb[79] = color;
	rb[78] = color;
	rb[77] = color;
	rb[76] = color;
	rb[90] = color;
	rb[89] = color;
}

/**
 * Indices into fRBImages, one per radio button state.
 */
private static final int RB_EMPTY = 0;
private static final int RB_EMPTY_HILITE = 1;
private static final int RB_EMPTY_DISABLED = 2;
private static final int RB_CHECKED = 3;
private static final int RB_CHECKED_HILITE = 4;
private static final int RB_CHECKED_DISABLED = 5;
/**
 * A 12-by-12 radio button outline stored row by row, each value an index into the newRBMap
 * palette.
 */
private static final byte[] RB_OUTLINE = {
	0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0,
	0, 0, 1, 1, 2, 2, 2, 2, 1, 1, 0, 0,
	0, 1, 2, 2, 5, 5, 5, 5, 2, 2, 3, 0,
	0, 1, 2, 5, 5, 5, 5, 5, 5, 4, 3, 0,
	1, 2, 5, 5, 5, 5, 5, 5, 5, 5, 4, 3,
	1, 2, 5, 5, 5, 5, 5, 5, 5, 5, 4, 3,
	1, 2, 5, 5, 5, 5, 5, 5, 5, 5, 4, 3,
	1, 2, 5, 5, 5, 5, 5, 5, 5, 5, 4, 3,
	0, 1, 2, 5, 5, 5, 5, 5, 5, 4, 3, 0,
	0, 1, 4, 4, 5, 5, 5, 5, 4, 5, 3, 0,
	0, 0, 3, 3, 4, 4, 4, 4, 3, 3, 0, 0,
	0, 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 0,
};
/**
 * Six images indexed by the RB_ constants, filled by buildRBImages.
 */
private MWImageResource[] fRBImages;

private void buildRBImages()
{
	if (fRBImages == null)
	{
		fRBImages = new MWImageResource[6];
		int[] rb;
		int[] rb2;

		rb = newRBMap(sWindow.getRGB());
		rb2 = newRBInts(RB_OUTLINE, rb);
		fRBImages[RB_EMPTY] = new MWImageResource(12, 12, rb2);
		rb = cloneRBInts(rb2);
		addRBCheck(rb, sWindowText.getRGB());
		fRBImages[RB_CHECKED] = new MWImageResource(12, 12, rb);

		rb = newRBMap(sControlHilite.getRGB());
		rb2 = newRBInts(RB_OUTLINE, rb);
		fRBImages[RB_EMPTY_HILITE] = new MWImageResource(12, 12, rb2);
		// The disabled empty state reuses the pressed empty image object.
		fRBImages[RB_EMPTY_DISABLED] = fRBImages[RB_EMPTY_HILITE];
		rb = cloneRBInts(rb2);
		addRBCheck(rb, sWindowText.getRGB());
		fRBImages[RB_CHECKED_HILITE] = new MWImageResource(12, 12, rb);
		// Checked-disabled starts from cloneRBInts of the checked-hilite array, and addRBCheck
		// overwrites the same twelve dot pixels with the shadow colour, so no window-text dot
		// remains.
		rb2 = cloneRBInts(rb);
		addRBCheck(rb2, sControlShadow.getRGB());
		fRBImages[RB_CHECKED_DISABLED] = new MWImageResource(12, 12, rb2);
	}
}

@Override
void drawRadiobutton(Graphics g, int x, int y, boolean pressed, boolean checked, boolean mixed, boolean enabled, boolean grayed)
{
	g.translate(x, y);
	buildRBImages();
	if (fRBImages != null)
	{
		// A mixed button draws the empty image plus a shadow dot even when checked is true; in
		// both branches disabled takes precedence over pressed.
		if (checked && !mixed)
		{
			if (!enabled)
				g.drawImage(fRBImages[RB_CHECKED_DISABLED].getImage(), 0, 0, this);
			else if (pressed)
				g.drawImage(fRBImages[RB_CHECKED_HILITE].getImage(), 0, 0, this);
			else
				g.drawImage(fRBImages[RB_CHECKED].getImage(), 0, 0, this);
		}
		else
		{
			if (!enabled)
				g.drawImage(fRBImages[RB_EMPTY_DISABLED].getImage(), 0, 0, this);
			else if (pressed)
				g.drawImage(fRBImages[RB_EMPTY_HILITE].getImage(), 0, 0, this);
			else
				g.drawImage(fRBImages[RB_EMPTY].getImage(), 0, 0, this);
			if (mixed)
			{
				// These four lines cover the same twelve pixels that addRBCheck sets.
				g.setColor(sControlShadow);
				g.drawLine(5, 4, 6, 4);
				g.drawLine(4, 5, 7, 5);
				g.drawLine(4, 6, 7, 6);
				g.drawLine(5, 7, 6, 7);
			}
		}
	}
	else
	{
		// Arc drawing: the upper-left half (45 to 225 degrees) gets the shadow colours and the
		// lower-right half the light ones. The fill and dot colours follow the checkbox rules.
		if ((enabled && pressed) || (!enabled))
			g.setColor(sControlHilite);
		else
			g.setColor(sWindow);
		g.fillOval(1,1,fChecksize-3,fChecksize-3);

		g.setColor(sControlShadow);
		g.drawArc(0,0,fChecksize-1,fChecksize-1,45,180);

		g.setColor(sControlDkShadow);
		g.drawArc(1,1,fChecksize-3,fChecksize-3,45,185);

		g.setColor(sControlLtHilite);
		g.drawArc(0,0,fChecksize-1,fChecksize-1,225,180);

		g.setColor(sControlHilite);
		g.drawArc(1,1,fChecksize-3,fChecksize-3,225,185);

		if (checked || mixed)
		{
			if (enabled && !mixed)
				g.setColor(sWindowText);
 			else
				g.setColor(sControlShadow);

 			g.fillOval(4,4,fChecksize-9,fChecksize-9);
		}
	}
	g.translate(-x,-y);
}

@Override
void drawScrollTrack(Graphics g, Rectangle r, int part, int state, boolean enabled, boolean focused)
{
	// An empty rectangle draws nothing; otherwise the whole track gets the scrollbar colour
	// regardless of part or state.
	if (r.isEmpty()) return;
	g.setColor(sScrollbar);
	g.fillRect(r.x, r.y, r.width, r.height);
}

@Override
void drawScrollThumb(Graphics g, Rectangle r, int state, boolean enabled, boolean focused, boolean active)
{
	if (r.isEmpty()) return;
	// The thumb is a raised bevel like an unpressed arrow button.
	drawScrollBevel(g, r, false);
}

@Override
int sliderThumbLength()
{
	// Matches the 11-pixel width, x 0 to 10, of the horizontal thumb below.
	return 11;
}

@Override
void drawSliderThumb(Graphics g, Rectangle r, int orientation, boolean enabled, boolean focused, boolean active)
{
	if (r.isEmpty()) return;
	int i;
	g.translate(r.x, r.y);

	int x = 0;
	int y = 1;
	int w = r.width;
	int h = r.height-2;

	// The horizontal thumb is 11 wide and 16 tall with a point at the bottom, and the vertical
	// branch is the same shape transposed to point right. Light codes 7 and 8 go on the top-left
	// edges, shadow codes 10 and 9 on the lower-right.
	if (focused)
	{
		if (orientation == JSlider.HORIZONTAL)
		{
			g.setColor(getColor(7));
			g.drawLine(0, 0, 9, 0);
			g.drawLine(0, 0, 0, 10);
			g.drawLine(0, 10, 4, 14);

			g.setColor(getColor(8));
			g.drawLine(1, 1, 8, 1);
			g.drawLine(1, 1, 1, 10);
			g.drawLine(1, 10, 4, 13);

			g.setColor(getColor(10));
			g.drawLine(10, 0, 10, 10);
			g.drawLine(10, 10, 5, 15);

			g.setColor(getColor(9));
			g.drawLine(9, 1, 9, 10);
			g.drawLine(9, 10, 5, 14);

			// After the body fill, rows x 3 to 7, 4 to 6 and 5 to 5 at y 11 to 13 fill in the
			// point.
			g.setColor(getColor(6));
			g.fillRect(2, 2, 7, 9);

			for (i = 0; i < 3; i++)
			{
				g.drawLine(3+i, 11+i, 7-i, 11+i);
			}
		}
		else
		{
			g.setColor(getColor(7));
			g.drawLine(0, 0, 0, 9);
			g.drawLine(0, 0, 10, 0);
			g.drawLine(10, 0, 14, 4);

			g.setColor(getColor(8));
			g.drawLine(1, 1, 1, 8);
			g.drawLine(1, 1, 10, 1);
			g.drawLine(10, 1, 13, 4);

			g.setColor(getColor(10));
			g.drawLine(0, 10, 10, 10);
			g.drawLine(10, 10, 15, 5);

			g.setColor(getColor(9));
			g.drawLine(1, 9, 10, 9);
			g.drawLine(10, 9, 14, 5);

			g.setColor(getColor(6));
			g.fillRect(2, 2, 9, 7);

			for (i = 0; i < 3; i++)
			{
				g.drawLine(11+i, 3+i, 11+i, 7-i);
			}
		}
	}
	g.translate(-r.x, -r.y);
}

@Override
void drawSliderTrack(Graphics g,Rectangle r, int part, int orientation, boolean enabled)
{
	// The groove is four lines from 4 pixels in: shadow, dark shadow, hilite, light hilite, which
	// looks sunken; a disabled slider draws no groove.
	if (r.isEmpty()) return;
	int imgx = 0;
	int imgy = 4;

	g.translate(r.x,r.y);
	g.setColor(Color.black);

	if (enabled)
	{
		// Part 2 spans 0 to width - 1 (or height - 1); other parts start one pixel in and run to
		// width (or height).
		if (part == 2)
		{
			if (orientation == JSlider.HORIZONTAL)
			{
				g.setColor(getColor(9));
				g.drawLine(imgx, imgy, r.width-1, imgy);
				g.setColor(getColor(10));
				g.drawLine(imgx, imgy+1, r.width-1,imgy+1);
				g.setColor(getColor(8));
				g.drawLine(imgx,imgy+2, r.width-1,imgy+2);
				g.setColor(getColor(7));
				g.drawLine(imgx,imgy+3, r.width-1,imgy+3);
			}
			else
			{
				g.setColor(getColor(9));
				g.drawLine(imgy, 0, imgy, r.height-1);
				g.setColor(getColor(10));
				g.drawLine(imgy+1, 0, imgy+1, r.height-1);
				g.setColor(getColor(8));
				g.drawLine(imgy+2,0, imgy+2, r.height-1);
				g.setColor(getColor(7));
				g.drawLine(imgy+3,0, imgy+3, r.height-1);
			}
		}
		else if (orientation == JSlider.HORIZONTAL)
		{
			g.setColor(getColor(9));
			g.drawLine(imgx+1, imgy, r.width, imgy);
			g.setColor(getColor(10));
			g.drawLine(imgx+1, imgy+1, r.width, imgy+1);
			g.setColor(getColor(8));
			g.drawLine(imgx+1, imgy+2, r.width, imgy+2);
			g.setColor(getColor(7));
			g.drawLine(imgx+1, imgy+3, r.width, imgy+3);
		}
		else
		{
			g.setColor(getColor(9));
			g.drawLine(imgy, 1, imgy, r.height);
			g.setColor(getColor(10));
			g.drawLine(imgy+1, 1, imgy+1, r.height);
			g.setColor(getColor(8));
			g.drawLine(imgy+2, 1, imgy+2, r.height);
			g.setColor(getColor(7));
			g.drawLine(imgy+3, 1, imgy+3, r.height);
		}
	}
	g.translate(-r.x,-r.y);
}

@Override
void drawScrollArrowButton(Graphics g, Rectangle r, boolean pressed, boolean enabled, boolean focused, int part, int arrow)
{
	if (r.isEmpty()) return;
	drawScrollBevel(g, r, pressed);

	// Part 0 is a vertical bar, so up or down; any other part gives left or right. Arrow 0 picks
	// up or left, any other value down or right.
	int dir;
	if (part == 0)
		dir = (arrow == 0) ? kUp : kDown;
	else
		dir = (arrow == 0) ? kLeft : kRight;

	if (enabled)
	{
		if (pressed)
		{
			// r belongs to the caller and is shifted in place for the pressed offset, so it must
			// be moved back after drawing.
			r.x++;
			r.y++;
			g.setColor(sControlText);
			drawScrollArrow(g, r, dir, 0);
			r.x--;
			r.y--;
		}
		else
		{
			g.setColor(sControlText);
			drawScrollArrow(g, r, dir, 0);
		}
	}
	else
	{
		// Disabled arrows are embossed like disabled labels, with the inset argument giving the
		// light copy its one-pixel offset.
		g.setColor(sControlLtHilite);
		drawScrollArrow(g, r, dir, 1);
		g.setColor(sControlShadow);
		drawScrollArrow(g, r, dir, 0);
	}
}

//Private

private void drawScrollBevel(Graphics g, Rectangle r, boolean pressed)
{
	g.translate(r.x, r.y);
	if (!pressed)
	{
		if (r.width > 4 && r.height > 4)
		{
			g.setColor(sControl);
			g.fillRect(2,2,r.width-4,r.height-4);
		}
		g.setColor(sControlHilite);
		g.drawLine(0,r.height-2,0,0);
		g.drawLine(1,0,r.width-2,0);
		g.setColor(sControlDkShadow);
		g.drawLine(r.width-1,0,r.width-1,r.height-1);
		g.drawLine(r.width-2,r.height-1,0,r.height-1);
		g.setColor(sControlLtHilite);
		g.drawLine(1,r.height-3,1,1);
		g.drawLine(2,1,r.width-3,1);
		g.setColor(sControlShadow);
		g.drawLine(r.width-2,1,r.width-2,r.height-2);
		g.drawLine(r.width-3,r.height-2,1,r.height-2);
	}
	else
	{
		g.setColor(sControl);
		g.fillRect(1,1,r.width-2,r.height-2);
		g.setColor(sControlShadow);
		g.drawRect(0,0,r.width-1,r.height-1);
	}
	g.translate(-r.x, -r.y);
}

private void drawScrollArrow(Graphics g, Rectangle rect, int dir, int inset)
{
	// Only rect.width sizes and centres the arrow. s is half the width and h = ceil(s / 2) the row
	// count, with row i spanning h-1-i to h-1+i. Width 16 gives s = 8, h = 4, rows 3..3, 2..4,
	// 1..5, 0..6, a triangle 7 wide and 4 tall. A width under 2 gives h = 0, and offset[0] then
	// throws.
	int s = (rect.width / 2);
	int h = (s % 2 == 0) ? (s / 2) : ((s / 2) + 1);

	int[] offset = new int[h];
	int[] end = new int[h];

	offset[0] = (h - 1);
	end[0] = (h - 1);
	for (int i = 1; i < h; i++)
	{
		offset[i] = offset[i-1] - 1;
		end[i] = end[i-1] + 1;
	}

	// For width 16 these are (16 - 8) / 2 = 4 across and (16 - 4) / 2 = 6 along the pointing axis;
	// inset moves both by one for the embossed copy.
	int vCareTaker = (rect.width - s) / 2;
	int hCareTaker = (rect.width - h) / 2;

	vCareTaker += inset;
	hCareTaker += inset;

	// Up reads the rows narrowest first and down reverses them; left and right draw the same rows
	// as columns.
	if (dir == kUp || dir == kDown)
	{
		int dx = vCareTaker + rect.x;
		int dy = hCareTaker + rect.y;
		g.translate(dx, dy);
		for (int v = 0; v < h; v++)
		{
			int i = (dir == kUp) ? v : (h - v - 1);
			g.drawLine(offset[i], v, end[i], v);
		}
		g.translate(-dx, -dy);
	}
	else
	{
		int dx = hCareTaker + rect.x;
		int dy = vCareTaker + rect.y;
		g.translate(dx, dy);
		for (int vv = 0; vv < h; vv++)
		{
			int i = (dir == kLeft) ? vv : (h - vv - 1);
			g.drawLine(vv, offset[i], vv, end[i]);
		}
		g.translate(-dx, -dy);
	}
}

@Override
void drawPopupControl(Graphics g, Rectangle pb, String label, boolean pressed, boolean enabled, boolean focused)
{
 	drawPopupControl(g, pb, label, pressed, enabled, focused, false);
}

void drawPopupControl(Graphics g, Rectangle pb, String label, boolean pressed, boolean enabled, boolean focused, boolean invokingParent)
{
	FontMetrics fm = g.getFontMetrics();

	int w = pb.width;
	int h = pb.height;

	// The arrow box sits 2 pixels in from the right edge and is h - 4 square. An odd width is made
	// even by moving right one pixel: h = 21 gives x = w - 19 and width 17, which becomes x = w -
	// 18 and width 16.
	Rectangle tmpr = new Rectangle(w - h + 2, 2, h - 4, h - 4);
	if ((tmpr.width & 0x01) != 0)
	{
		tmpr.x += 1;
		tmpr.width -= 1;
	}
	g.translate(pb.x, pb.y);

	drawBevelFrame(g, 0, 0, w, h);
	// Downward arrow
	drawScrollArrowButton(g, tmpr, pressed, enabled, focused, 0, 4);

	// The text area left of the arrow is filled with code 4 when pressed or invokingParent, code 2
	// otherwise, and code 6 when disabled.
	if (enabled)
	{
		if (invokingParent || pressed)
			g.setColor(getColor(4));
		else
			g.setColor(getColor(2));
	}
	else
		g.setColor(getColor(6));

	g.fillRect(2, 2, tmpr.x - 2, h - 4);

	// A highlighted area also gets a code-2 outline one pixel in, and invokingParent is set so the
	// label below uses the highlighted text colour.
	if ((invokingParent || pressed) && enabled)
	{
		invokingParent = true;
		g.setColor(getColor(2));
		g.drawRect(2, 2, tmpr.x - 3, h - 5);
	}

	// Translation is undone before the label because its coordinates are computed from pb.x and
	// pb.y.
	g.translate(-pb.x, -pb.y);

	if (label != null)
	{
		g.setColor(sWindowText);
		// The label is fitted to pb.width - pb.height - 4 pixels, and its baseline sits ascent
		// plus leading plus 2 below the top.
		drawLabel(g, shortenString(label, fm, pb.width - pb.height - 4), pb.x + 4, pb.y + fm.getAscent() + fm.getLeading() + 2, false, enabled, invokingParent, sWindowText);
	}
}

@Override
void drawComboControl(Graphics g, Rectangle pb, boolean pressed, boolean enabled, boolean focused)
{
	// Draws the same frame and arrow box as drawPopupControl but leaves the text area unpainted.
	g.translate(pb.x, pb.y);

	int w = pb.width;
	int h = pb.height;

	Rectangle tmpr = new Rectangle(w - h + 2, 2, h - 4, h - 4);
	if ((tmpr.width & 0x01) != 0)
	{
		tmpr.x += 1;
		tmpr.width -= 1;
	}

	drawBevelFrame(g, 0, 0, w, h);
	// Downward arrow
	drawScrollArrowButton(g, tmpr, pressed, enabled, focused, 0, 4);

	g.translate(-pb.x, -pb.y);
}
}
