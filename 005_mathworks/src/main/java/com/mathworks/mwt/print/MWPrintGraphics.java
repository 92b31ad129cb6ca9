/*
 * A Graphics that sends drawing straight to native calls on one print device handle, keeping no
 * Java-side state but the last font. Lines, rectangles, strings, color and font reach the device,
 * as do the job calls startJob, nextPage and endJob. Every other Graphics method does nothing and
 * returns null or false where a value is required, so clipping, translation, images, ovals, arcs
 * and polygons leave no mark on the printout.
 */
package com.mathworks.mwt.print;

import com.mathworks.util.NativeJava;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;

public class MWPrintGraphics extends Graphics
{
    /**
     * Every native call receives this handle exactly as given to the constructor; no method
     * replaces it.
     */
    private long fHDC;
    private Font fFont;
    private boolean hasNativePen;
    private boolean hasNativeFont;

    MWPrintGraphics(long HDC)
    {
        fHDC = HDC;
    }

    /**
     * Makes the same native call as endJob.
     */
    public void dispose()
    {
        NativeJava.endJob(fHDC);
    }
    public void nextPage()
    {
        NativeJava.nextPage(fHDC);
    }
    public void startJob()
    {
        NativeJava.startJob(fHDC);
    }
    public void endJob()
    {
        NativeJava.endJob(fHDC);
    }
    public void drawLine(int x1, int y1, int x2, int y2)
    {
        NativeJava.drawLine(fHDC, x1, y1, x2, y2);
    }
    public void drawRect(int x, int y, int w, int h)
    {
        NativeJava.drawRect(fHDC, x, y, w, h);
    }
    public void fillRect(int x, int y, int w, int h)
    {
        NativeJava.fillRect(fHDC, x, y, w, h);
    }

    public void drawString(String str, int x, int y)
    {
        NativeJava.drawString(fHDC, str, x, y);
    }
    public void drawChars(char[] data, int offset, int length, int x, int y)
    {
        NativeJava.drawChars(fHDC, data, offset, length, x, y);
    }

    /**
     * Only red, green and blue are sent, so alpha is dropped; the color is not stored, and
     * getColor returns null.
     */
    public void setColor(java.awt.Color color)
    {
        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();
        NativeJava.setColor(fHDC, red, green, blue);
    }

    /**
     * Builds "native name,encoding" from MWPrintFontHandler, as MWFontMetrics does, so drawn and
     * measured text use the same native font string; the Java font is kept for getFont.
     */
    public void setFont(java.awt.Font font)
    {
        String javaName = font.getName();
        String nativeName = MWPrintFontHandler.getOSFontName(javaName);
        String nativeEncoding = MWPrintFontHandler.getOSFontEncoding(javaName);
        String name = nativeName + "," + nativeEncoding;
        int style = font.getStyle();
        int size = font.getSize();

        NativeJava.setFont(fHDC, name, style, size);
        fFont = font;
    }
    public Font getFont(){
        // With no setFont yet, a Dialog 12 point default is stored and returned but not sent to
        // NativeJava.setFont, so the device font stays as it was.
        if(fFont == null)
        {
            fFont = new Font("Dialog", Font.PLAIN, 12);
        }
        return fFont;
    }
    
    /**
     * Creates a new metrics object, and so a new native query, on each call; the font given need
     * not be the current one.
     */
    public FontMetrics getFontMetrics(Font font)
    {
        return new MWFontMetrics(fHDC, font);
    }


    // don't do anything on any of these not-yet-implemented yet
	public Graphics create()
	{
	    // Returns null rather than a copy, so callers that create sub-contexts get no Graphics.
	    return null;
	}

	public void clearRect(int x, int y, int width, int height)
	{
	}

	public void clipRect(int x, int y, int width, int height)
	{
	}

	/**
	 * Does nothing, so coordinates reach the device unshifted.
	 */
	public void translate(int x, int y)
	{
	}

	public Color getColor()
	{
	    return null;
	}


	public void setPaintMode()
	{
	}

	public void setXORMode(Color col1)
	{
	}

	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer)
	{
	    return false;
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer)
	{
	    return false;
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer)
	{
	    return false;
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer)
	{
	    return false;
	}


	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1,
                             int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer)
	{
	    return false;
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1,
                             int sy1, int sx2, int sy2, ImageObserver observer)
	{
	    return false;
	}

	public void drawArc(int x, int y, int width, int height, int startAngle,
                        int arcAngle)
	{
	}


	public void drawOval(int x, int y, int width, int height)
	{
	}


	public void drawPolygon(int xPoints[], int yPoints[], int nPoints)
	{
	}

	public void drawPolygon(Polygon p)
	{
	}

	public void drawPolyline(int xPoints[], int yPoints[], int nPoints)
	{
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth,
                              int arcHeight)
	{
	}

	public void drawString(AttributedCharacterIterator iterator, int x, int y)
	{
	}

	public void fillArc(int x, int y, int width, int height, int startAngle,
                        int arcAngle)
	{
	}

	public void fillOval(int x, int y, int width, int height)
	{
	}

	public void fillPolygon(int xPoints[], int yPoints[], int nPoints)
	{
	}

	public void fillPolygon(Polygon p)
	{
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth,
            int arcHeight)
	{
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy)
	{
	}

	public Shape getClip()
	{
	    return null;
	}

	public Rectangle getClipBounds()
	{
	    return null;
	}

	public void setClip(Shape clip)
	{
	}

	public void setClip(int x, int y, int width, int height)
	{
	}


}
