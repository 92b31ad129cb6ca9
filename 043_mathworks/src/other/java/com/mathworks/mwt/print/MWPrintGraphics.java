/*
 * A Graphics subclass that sends a small set of drawing calls to NativeJava, always passing the
 * device context handle it was built with. MWPrinterJobText drives its page cycle by calling
 * startJob before page 0, nextPage before each later page, and endJob once the loop stops. Lines,
 * rectangles, strings, chars, color and font reach the native side. Every other operation does
 * nothing or returns null or false.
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

public class MWPrintGraphics extends Graphics {

    /**
     * Native device context handle, set once by the package-private constructor and passed as the
     * first argument of every NativeJava call.
     */
    private long        fHDC;
    /**
     * Last font given to setFont, or the lazily created default from getFont.
     */
    private Font        fFont;
    private boolean     hasNativePen;
    private boolean     hasNativeFont;
    
    MWPrintGraphics(long hdc) {
        fHDC = hdc;
    }

    /**
     * Makes the same native call as endJob, so disposing this object ends the native job rather
     * than only releasing a context.
     */
    public void dispose() {
        NativeJava.endJob(fHDC);
    }

    public void clearRect(int x, int y, int width, int
        height) {
    }

    public void clipRect(int x, int y, int width, int
        height) {
    }


    public void copyArea(int x, int y, int width, int height, int dx,
        int dy) {
    }

    /**
     * Moves the native job to a new page. The caller must have already started the job with
     * startJob.
     */
    public void nextPage() {
        NativeJava.nextPage(fHDC);
    }

    public void startJob() {
        NativeJava.startJob(fHDC);
    }

    public void endJob() {
        NativeJava.endJob(fHDC);
    }

    public Graphics create() {
            return null;
    }


    public void drawArc(int x, int y, int width, int height, int
        startAngle, int arcAngle) {
    }


    public boolean drawImage(Image img, int x, int y, Color bgcolor,
        ImageObserver observer) {
            return false;
    }


    public boolean drawImage(Image img, int x, int y, ImageObserver
        observer) {
            return false;
    }


    public boolean drawImage(Image img, int x, int y, int width, int
        height, Color bgcolor, ImageObserver observer) {
            return false;
    }


    public boolean drawImage(Image img, int x, int y, int width, int
        height, ImageObserver observer) {
            return false;
    }


    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int
        dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor,
        ImageObserver observer) {
            return false;
    }


    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int
        dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver
        observer) {
            return false;
    }


    /**
     * Coordinates go to the native side exactly as given, because translate and the clip methods
     * are no-ops and no transform is ever applied.
     */
    public void drawLine(int x1, int y1, int x2, int y2) {
        NativeJava.drawLine(fHDC, x1, y1, x2, y2);
    }


    public void drawOval(int x, int y, int width, int height) {
    }


    public void drawPolygon(int[] xPoints, int[] yPoints, int
        nPoints) {
    }


    public void drawPolygon(Polygon p) {
    }


    public void drawPolyline(int[] xPoints, int[] yPoints, int
        nPoints) {
    }


    public void drawRect(int x, int y, int width, int height) {
            NativeJava.drawRect(fHDC, x, y, width, height);
    }


    public void drawRoundRect(int x, int y, int width, int height, int
        arcWidth, int arcHeight) {
    }

    public void drawString(String str, int x, int y) {
        NativeJava.drawString(fHDC, str, x, y);
    }

    public void drawString(AttributedCharacterIterator iterator, int
        x, int y) {
    }

    public void drawChars(char[] data, int offset, int length, int x, int y) {
        NativeJava.drawChars(fHDC, data, offset, length, x, y);
    }

    public void fillArc(int x, int y, int width, int height, int
        startAngle, int arcAngle) {
    }


    public void fillOval(int x, int y, int width, int height) {
    }


    public void fillPolygon(int[] xPoints, int[] yPoints, int
        nPoints) {
    }


    public void fillPolygon(Polygon p) {
    }


    public void fillRect(int x, int y, int width, int height) {
        NativeJava.fillRect(fHDC, x, y, width, height);
    }


    public void fillRoundRect(int x, int y, int width, int height, int
        arcWidth, int arcHeight) {
    }


    public Shape getClip() {
            return null;
    }


    public Rectangle getClipBounds() {
            return null;
    }


    public Color getColor() {
            return null;
    }


    /**
     * When no font has been set, this builds a plain 12-point Dialog font on first call. That
     * default is only stored here and is never sent to the native side through setFont.
     */
    public Font getFont() {
        if (fFont == null)
            fFont = new Font("Dialog", Font.PLAIN, 12);
            
        return fFont;
    }


    public FontMetrics getFontMetrics(Font font) {
        // Each call builds a new MWFontMetrics bound to the same handle, so measurements use the
        // native context rather than a Java toolkit.
        return new MWFontMetrics(fHDC, font);
    }

    public void setClip(int x, int y, int width, int height) {
    }


    public void setClip(Shape clip) {
    }


    public void setColor(Color c) {
        // Only the red, green and blue components are passed on, so alpha is dropped. A null color
        // throws here.
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        NativeJava.setColor(fHDC,r,g,b);
    }


    public void setFont(Font font) {

        //Convert the font name if appropriate
        String platFontName = 
            MWPrintFontHandler.getOSFontName(font.getName());
        String fontNameEncoding = 
            MWPrintFontHandler.getOSFontEncoding(font.getName());
        // The native font spec joins the OS font name and its encoding with a comma. For example,
        // a name A and an encoding B give "A,B".
        String jFontName = platFontName + "," + fontNameEncoding;
        
        int s = font.getStyle();
        int ptSize = font.getSize();
        NativeJava.setFont(fHDC, jFontName, s, ptSize);
        // This is stored only after the native call, so getFont returns the font that was last
        // sent to the device.
        fFont = font;
    }


    public void setPaintMode() {
    }


    public void setXORMode(Color c1) {
    }


    public void translate(int x, int y) {
    }
}
