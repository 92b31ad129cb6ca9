package com.mathworks.beans.editors.iconeditor;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWImageCanvas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The Editor panel.
 */
class IconEditorArea extends MWCanvas {

    /**
     * Margin in pixels around the cell grid. Every conversion between area and pixmap coordinates
     * adds or subtracts it.
     */
    private static final int BORDER = 16;
    private static final boolean USE_OFFSCREEN = true;

    // predefined color indices
    private static final byte TRANSPARENT = (byte)0x00;
    private static final byte FOREGROUND = (byte)0x01;
    private static final byte BACKGROUND = (byte)0x02;

    // the current pixmap data (what you see)
    private PixMap fPixMap = new PixMap();
    // the "wet paint" (what you see before the mouse/pen goes up)
    private PixMap fWetPaint = new PixMap();
    // offscreen drawing area
    private Image fOffscreen;
    private Graphics fOffscreenG;
    // current palette
    private ToolPalette fPalette;
    // preview canvas
    private MWImageCanvas fPreview;
    // current tool
    private PaintTool fTool;

    /**
     * Construct a IconEditorArea.
     *
     * @param palette The tool palette
     * @param preview The preview panel
     */
    IconEditorArea(final ToolPalette palette, final MWImageCanvas preview) {
	super();
	fPalette = palette;
	fPreview = preview;
	fOffscreen = null;
	fOffscreenG = null;

	fPreview.setImage(fPixMap.getImage());
	// This needs fPalette to be set already. The new tool registers itself as a mouse listener on
	// this canvas.
	setTool(fPalette.getSelectedTool());
    }

    /**
     * Return the preview canvas.
     *
     * @return The preview canvas
     */
    MWImageCanvas getPreview() {
	return fPreview;
    }

    /**
     * Return the pixmap.
     *
     * @return The PixMap
     */
    PixMap getPixMap() {
	return fPixMap;
    }

    /**
     * Return the paint overlay.
     *
     * @return The wet paint PixMap.
     */
    PixMap getWetPaint() {
	return fWetPaint;
    }

    /**
     * Set the new tool.
     *
     * @param tool The new tool
     */
    void setTool(final int tool) {
	// The old tool is disposed first so it stops receiving mouse events. newPaintTool returns null
	// for an unknown number, which leaves no tool active.
	if (fTool != null) {
	    fTool.dispose();
	}

	fTool = PaintTool.newPaintTool(tool, this);
    }

    /**
     * Return the current foreground index.
     *
     * @return The index of the current FG color
     */
    byte getSelectedFG() {
	return fPalette.getSelectedFG();
    }

    /**
     * Set the current foreground.
     *
     * @param fg The new foregound color index
     */
    void setSelectedFG(final byte fg) {
	fPalette.setSelectedFG(fg);
    }

    /**
     * Return the current background index.
     *
     * @return The index of the current BG color
     */
    byte getSelectedBG() {
	return fPalette.getSelectedBG();
    }

    /**
     * Set the current background.
     *
     * @param bg The index of the new BG color
     */
    void setSelectedBG(final byte bg) {
	fPalette.setSelectedBG(bg);
    }

    /**
     * Return the color index of the pixel.
     *
     * @param x x position of pixel
     * @param y y position of pixel
     * @return The index of the color
     */
    byte getPixelIndex(final int x, final int y) {
	return fPixMap.getPixelIndex(x, y);
    }

    /**
     * Set color for one pixel.
     *
     * @param x       x position of pixel
     * @param y       y position of pixel
     * @param color   color to set pixel
     * @param repaint true if editor should be repainted
     */
    void setPixel(final int x, final int y, final byte color,
		  final boolean repaint) {
	fPixMap.setPixel(x, y, color);

	if (repaint) {
	    // The dirty region is one cell. At cell size 16, pixel (2, 3) repaints a 16 x 16 square at
	    // (48, 64).
	    final Point p = pixMapToArea(x, y);
	    final int cellsize = getCellSize();

	    // The pixmap is told of the change before the repaint requests are made.
	    fPixMap.newPixels();
	    repaint(p.x, p.y, cellsize, cellsize);
	    fPreview.repaint();
	}
    }

    /**
     * Fills rectangle with a color.
     *
     * @param x       x position of pixel
     * @param y       y position of pixel
     * @param w       rectangle width
     * @param h       rectangle height
     * @param color   color to set pixels
     * @param repaint true if editor should be repainted
     */
    void fillRect(final int x, final int y, final int w, final int h,
		  final byte color, final boolean repaint) {
	setPixels(x, y, w, h, color, fPixMap, repaint);
    }

    /**
     * Fills rectangle with a color in
     * the overlay.
     *
     * @param x       x position of pixel
     * @param y       y position of pixel
     * @param w       rectangle width
     * @param h       rectangle height
     * @param color   color to set pixels
     * @param repaint true if editor should be repainted
     */
    void fillWetRect(final int x, final int y, final int w, final int h,
		     final byte color, final boolean repaint) {
	setPixels(x, y, w, h, color, fWetPaint, repaint);
    }

    private void setPixels(final int x, final int y, final int w,
			   final int h, final byte color,
			   final PixMap pm, final boolean repaint) {
	pm.setPixels(x, y, w, h, color);

	if (repaint) {
	    final Point p = pixMapToArea(x, y);
	    final int cellsize = getCellSize();

	    pm.newPixels();
	    // The dirty region covers w by h cells, starting at the top-left cell.
	    repaint(p.x, p.y, w * cellsize, h * cellsize);
	    fPreview.repaint();
	}
    }

    /**
     * Draws a line with the given pixel value.
     *
     * @param x0      x position of start
     * @param y0      y position of start
     * @param x1      x position of end
     * @param y1      y position of end
     * @param value   pixel value to set
     * @param repaint true if editor should be repainted
     */
    void drawLine(final int x0, final int y0, final int x1, final int y1,
		   final byte value, final boolean repaint) {
	drawLine(x0, y0, x1, y1, value, fPixMap, repaint);
    }

    /**
     * Draws a line with the given pixel value in
     * the overlay.
     *
     * @param x0      x position of start
     * @param y0      y position of start
     * @param x1      x position of end
     * @param y1      y position of end
     * @param value   pixel value to set
     * @param repaint true if editor should be repainted
     */
    void drawWetLine(final int x0, final int y0, final int x1, final int y1,
		     final byte value, final boolean repaint) {
	drawLine(x0, y0, x1, y1, value, fWetPaint, repaint);
    }

    // This method is a Java adaptation of the Bresenham line
    // drawing algorithm.
    private void drawLine(final int x0, final int y0, final int x1, final int y1,
			  final byte value, final PixMap pm, final boolean repaint) {
	final int dx = x1 - x0;
	final int dy = y1 - y0;
	// Both deltas are doubled so the error can start at half a step without fractions.
	final int adx = Math.abs(dx) * 2;
	final int ady = Math.abs(dy) * 2;
	final int ix = dx > 0 ? 1 : -1;
	final int iy = dy > 0 ? 1 : -1;
	int x = x0;
	int y = y0;
	boolean done = false;

	// Equal deltas take the vertical branch, which steps diagonally. The end point is always
	// plotted because the done check follows the plot. Example (0,0) to (4,2): adx 8, ady 4 and
	// err starts at 0, so the cells plotted are (0,0), (1,1), (2,1), (3,2), (4,2).
	if (adx > ady) {
	    // Line is mostly horizontal
	    int err = ady - (adx >> 1);

	    while (!done) {
		pm.setPixel(x, y, value);
		if (x == x1) {
		    done = true;
		}
		if (err >= 0) {
		    y += iy;
		    err -= adx;
		}
		x += ix;
		err += ady;
	    }
	} else {
	    // Line is mostly vertical
	    int err = adx - (ady >> 1);

	    while (!done) {
		pm.setPixel(x, y, value);
		if (y == y1) {
		    done = true;
		}
		if (err >= 0) {
		    x += ix;
		    err -= ady;
		}
		y += iy;
		err += adx;
	    }
	}
	if (repaint) {
	    final Point p0 = pixMapToArea(x0, y0);
	    final Point p1 = pixMapToArea(x1, y1);
	    final int cellsize = getCellSize();
	    int rx;
	    int rw;
	    int ry;
	    int rh;

	    // Determine the rectangle being drawn
	    if (x0 < x1) {
		rx = p0.x;
		rw = p1.x - p0.x + cellsize;
	    } else {
		rx = p1.x;
		rw = p0.x - p1.x + cellsize;
	    }
	    if (y0 < y1) {
		ry = p0.y;
		rh = p1.y - p0.y + cellsize;
	    } else {
		ry = p1.y;
		rh = p0.y - p1.y + cellsize;
	    }

	    pm.newPixels();
	    repaint(rx, ry, rw, rh);
	    fPreview.repaint();
	}
    }

    /**
     * Returns the PixMap coordinates of an area coordinate.
     *
     * @param rx x
     * @param ry y
     * @return Point the PixMap coordinates
     */
    Point areaToPixMap(final int rx, final int ry) {
	final int cellsize = getCellSize();
	final Dimension d = fPixMap.getSize();
	final Point p;

	// Convert the real coords to image coords
	p = new Point();
	// Division truncates toward zero, so points less than one cell left of or above the grid still
	// map to 0. Points further out, or beyond the grid, give indices outside the pixmap.
	p.x = (rx - BORDER) / cellsize;
	p.y = (ry - BORDER) / cellsize;

	return p;
    }

    /**
     * Returns the Area coordinates of a PixMap coordinate.
     *
     * @param x x
     * @param y y
     * @return Point the Area coordinates
     */
    Point pixMapToArea(final int x, final int y) {
	final int cellsize = getCellSize();
	final Point p;

	// Convert the coords to real coords
	p = new Point();
	// This is the top-left pixel of the cell. At cell size 8, pixel (3, 2) is at (40, 32).
	p.x = x * cellsize + BORDER;
	p.y = y * cellsize + BORDER;

	return p;
    }

    /**
     * Return true if point is in editable area.
     *
     * @param p Point to check
     * @return Boolean representing whether p is inside editable area.
     */
    boolean inEditorArea(final Point p) {
	final Dimension d = getAreaSize();
	final Rectangle editableArea = new Rectangle(BORDER, BORDER,
						     d.width, d.height);

	// Rectangle.contains excludes the right and bottom edges, so every accepted point maps to an
	// existing cell.
	return editableArea.contains(p);
    }

    /**
     * Returns the cell size
     */
    private int getCellSize() {
	final Dimension d = fPixMap.getSize();
	int cellsize = 8;

	// Determine the cell size
	if (d.width <= 16) {
	    cellsize = 16;
	} else if (d.width <= 48) {
	    cellsize = 8;
	} else {
	    cellsize = 4;
	}

	return cellsize;
    }

    /* Get the area size... */
    private Dimension getAreaSize() {
	final Dimension d = fPixMap.getSize();

	// Pixmap size times cell size: a 32 x 32 pixmap gives 256 x 256.
	d.width *= getCellSize();
	d.height *= getCellSize();

	return d;
    }

    /**
     * Returns preferred size.
     */
    public Dimension getPreferredSize() {
	final Dimension d = getAreaSize();
	final Dimension m;

	// The border is added on both sides. 256 + 32 = 288, so the 288 minimum fits a 256-pixel area
	// exactly.
	d.width += BORDER << 1;
	d.height += BORDER << 1;

	// never smaller than 288 x 288
	m = new Dimension(Math.max(d.width, 288), Math.max(d.height, 288));

	return m;
    }

    /**
     * Paint the editor.
     *
     * @param g The graphics context
     */
    public void paint(final Graphics g) {
	final Dimension d = fPixMap.getSize();
	// the size of the changeable area
	final Dimension ad = getAreaSize();
	// current cell size
	final int cellsize = getCellSize();
	// offset into offscreen buffer
	final int ox;
	final int oy;
	ox = 0;
	oy = 0;

	// if needed, build the offscreen image
	if (USE_OFFSCREEN) {
	    // The buffer is built once, sized from the area size at that moment.
	    if (fOffscreen == null) {
		buildOffscreen();
	    }

	    // createImage returns null while the component is not displayable. In that case painting
	    // is skipped, and the buffer is tried again on a later paint.
	    if (fOffscreenG == null) {
		return;
	    }

	    // clear offscreen buffer (nicer editing)
	    fOffscreenG.setColor(Color.white);
	    // The extra row and column match the buffer size from buildOffscreen.
	    fOffscreenG.fillRect(ox, oy, ad.width + 1, ad.height + 1);
	}

        // draw pixels...
        for (int y = 0; y < d.height; y++) {
            // The buffer is blitted at (BORDER, BORDER), so cell offsets here are relative. The +1
            // and the cellsize - 1 fill leave a one-pixel white line between cells.
            final int yo = oy + (y * cellsize) + 1;

            for (int x = 0; x < d.width; x++) {
                final int xo = ox + (x * cellsize) + 1;
		PixMap pm = fPixMap;

		// If there is a paint mark, draw it
		if (!fWetPaint.isPixelTransparent(x, y)) {
		    pm = fWetPaint;
		}

                if (pm.isPixelTransparent(x, y)) {
                    fOffscreenG.setColor(Color.gray);
                    // drawRect covers width + 1 pixels, so this outline spans the same cellsize -
                    // 1 pixels as a filled cell.
                    fOffscreenG.drawRect(xo, yo, cellsize - 2, cellsize - 2);
                } else {
                    // The pixel value is used as packed RGB; new Color(int) ignores the top eight
                    // bits.
                    fOffscreenG.setColor(new Color(pm.getPixelValue(x, y)));
                    fOffscreenG.fillRect(xo, yo, cellsize - 1, cellsize - 1);
                }
            }
        }

	// blit the offscreen image if we used it
	if (USE_OFFSCREEN) {
	    g.drawImage(fOffscreen,
			ox + BORDER, oy + BORDER,
			this);
	}

	// draw a grid
	g.setColor(Color.black);
	// drawRect covers width + 1 pixels, so the frame runs from BORDER - 1 to BORDER + ad.width + 1
	// and never touches a cell.
	g.drawRect(BORDER - 1, BORDER - 1, ad.width + 2, ad.height + 2);

	// vertical
	if ((d.width % 4) == 0) {
	    int ix = ((d.width >> 2) * cellsize);

	    ix += BORDER;
	    g.drawLine(ix, BORDER, ix, BORDER);
	    g.drawLine(ix, ad.height + BORDER, ix, ad.height + BORDER);

	    ix += ((d.width >> 2) * cellsize);
	    g.drawLine(ix, BORDER, ix, BORDER);
	    g.drawLine(ix, ad.height + BORDER, ix, ad.height + BORDER);
	    ix += ((d.width >> 2) * cellsize);
	    g.drawLine(ix, BORDER, ix, BORDER);
	    g.drawLine(ix, ad.height + BORDER, ix, ad.height + BORDER);
	}

	// horizontal grid
	if ((d.height % 4) == 0) {
	    int iy = ((d.height >> 2) * cellsize);

	    iy += BORDER;
	    g.drawLine(BORDER, iy, BORDER, iy);
	    g.drawLine(ad.width + BORDER, iy, ad.width + BORDER, iy);
	    iy += ((d.height >> 2) * cellsize);
	    g.drawLine(BORDER, iy, BORDER, iy);
	    g.drawLine(ad.width + BORDER, iy, ad.width + BORDER, iy);
	    iy += ((d.height >> 2) * cellsize);
	    g.drawLine(BORDER, iy, BORDER, iy);
	    g.drawLine(ad.width + BORDER, iy, ad.width + BORDER, iy);
	}
    }

    /* Build the offscreen area */
    private void buildOffscreen() {
	final Dimension ad = getAreaSize();

	// One pixel larger each way, matching the area cleared in paint.
	fOffscreen = createImage(ad.width + 1, ad.height + 1);
	if (fOffscreen != null) {
	    fOffscreenG = fOffscreen.getGraphics();
	}
    }
}
