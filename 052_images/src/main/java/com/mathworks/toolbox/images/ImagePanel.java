package com.mathworks.toolbox.images;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.images.util.CoordinateConversion;
import com.mathworks.toolbox.images.util.ImageFactory;
import com.mathworks.toolbox.images.util.ImageResizer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Presents an image on the screen and draws rectangles.
 * ImagePanel is contained within ImageScrollPane which gives it scrollbars.
 * 
 * Here we define two coordinate systems.  The ImageRect is a rectangle
 * in the coordinate system of the image.  Coordinates, offsets, and dimensions
 * in this rectangle correspond to the image.  ImageRect.width and ImageRect.height
 * are measured in image pixels and can be non-integer, indicating a partial
 * image pixel.  The ScreenRect is a rectangle in coordinates of the
 * display screen onto which the image is mapped.  That is, ((ImageRect.x,ImageRect.y)) is
 * mapped to ((ScreenRect.x, ScreenRect.y)).  The width and height are measured in
 * screen pixels.  These two coordinate systems are related
 * by the magnification, the number of screen pixels per image pixel.
 */
public class ImagePanel extends MJPanel {

    private BufferedImage fBufImage     = null;
    private BufferedImage fCachedImage  = null;
    private ImageScrollPane fImScrollPane = null;

    private Rectangle2D fDragImageRect  = null;           // Image coords of the drag rect.
    private Rectangle2D fImageRect    = new Rectangle2D.Double(0.0, 0.0, 0.0, 0.0); // image coordinates.
    // invariant: 0 <= ImageRect.x, ImageRect.width <= image.width.
    private Rectangle   fScreenRect   = new Rectangle(0, 0, 0, 0);     // screen coordinates
    // fScreenRect.width = min(on-screen image width, widget width)

    private Rectangle   fCachedScreenRect = new Rectangle(0, 0, 0, 0);
    private Rectangle2D fCachedImageRect  = new Rectangle2D.Double(0.0, 0.0, 0.0, 0.0);

    /**
     * The cached rect is compared with fScreenRect to decide whether the cache can be reused.
     */
    private Rectangle getCachedScreenRect() { return fCachedScreenRect; }
      private void setCachedScreenRect(Rectangle r) {
        // setBounds copies the values instead of keeping a reference. paintComponent translates
        // fScreenRect in place, and an alias would always compare equal, so moves would never
        // trigger a resample.
        fCachedScreenRect.setBounds(r);
    }

    private BufferedImage getCachedImage() { return fCachedImage; }
    private void setCachedImage(BufferedImage im) { fCachedImage = im; }

    /**
     * Set a back pointer.
     */
    void setImScrollPane(ImageScrollPane imScrollPane) {
        fImScrollPane = imScrollPane;
    }

    ImageScrollPane getImScrollPane() {
        return fImScrollPane;
    }

    BufferedImage getBufImage() {
        return fBufImage;
    }

    /**
     * Set or clear the drag box specified by a rectangle in image coordinates.
     */
    public void setDragImageRect(Rectangle2D r) {
        fDragImageRect = r;
    }

    public Rectangle2D getDragImageRect() {
        return fDragImageRect;
    }

    private Rectangle getDragScreenRect() {
        return toScreenCoordinates(getDragImageRect());
    }

    public void setBufImage(BufferedImage im) {
        fBufImage = im;
        setCachedImage(null);
    }

    public int getImageWidth() {
        return fBufImage.getWidth();
    }

    public int getImageHeight() {
        return fBufImage.getHeight();
    }

    /**
     * @return the point in the center of the image rect.
     */
    public Point2D getVisibleCenterInImageCoords() {
        Rectangle2D r = getImageRect();
        return new Point2D.Double(r.getX() + r.getWidth() / 2.0, 
                                  r.getY() + r.getHeight() / 2.0);
    }
    
    /**
     * Get the magnification.
     */
    double getScreenPerImagePixel() {
        return CoordinateConversion.getScreenPerImagePixel(getImageRect(),
                                                           getScreenRect());
    }

    /**
     * The preferred size is the whole image at the current magnification.
     */
    public Dimension getPreferredSize() {
        // The preferred size uses floor, while getOnScreenImageSize rounds, so the two can differ
        // by one pixel.
        double screenPerImage = getScreenPerImagePixel();
        return new Dimension((int)Math.floor(screenPerImage * getImageWidth()),
                (int)Math.floor(screenPerImage * getImageHeight()));
    }

    /**
     * Return the size in screen coordinates the image would be if it was completely on the
     * screen.
     */
    Dimension getOnScreenImageSize() {
        return getOnScreenImageSize(getScreenPerImagePixel());
    }

    /**
     * Return the size in screen coordinates the image would be if it was completely on the
     * screen at the given magnification.
     */
    Dimension getOnScreenImageSize(double magnification) {
        return new Dimension((int)Math.round(magnification * getImageWidth()),
                (int)Math.round(magnification * getImageHeight()));
    }

    /**
     * Given a length on the screen, the magnification, and the image dimension,
     * find the length in image coords.
     */
    private double findVisImageDim(double mag, int imageDim, int screenRectLength) {
        // Caps the visible image length at the whole image. For example, mag 2 with a 300-pixel
        // screen and a 100-pixel image gives min(150, 100) = 100. This keeps width ≤ image width,
        // as clip requires.
        return Math.min(screenRectLength / mag, imageDim);
    }

    /**
     * Computes and assigns the ScreenRect and the ImageRect given a point in image coordinates
     * assumed to be at the center of the screen, a screen rectangle in screen coordinates, and
     * a magnification.  The ScreenRect is modified to contain the minimum extent in screen coordinates
     * containing the whole image -- that is, in just one dimension if the visible dimension is
     * smaller than the image dimension.  The dimension is taken to be the minimum lengths of the
     * visible length, the length of the screen rect, and the whole diameter.
     */
    void setImageAndScreenRects(Point2D centerImage, double mag, Dimension actualScreenRectDim) {
        int wholeImX = getImageWidth();
        int wholeImY = getImageHeight();
        int screenRectWidth = actualScreenRectDim.width;
        int screenRectHeight = actualScreenRectDim.height;
        // Set the image rect to the visible dimensions at the upper left point
        double visImX = findVisImageDim(mag, wholeImX, screenRectWidth);
        double visImY = findVisImageDim(mag, wholeImY, screenRectHeight);
        Dimension diameterScreenImage = getOnScreenImageSize(mag);
        int stretchedScreenWidth = Math.min(diameterScreenImage.width, screenRectWidth);
        int stretchedScreenHeight = Math.min(diameterScreenImage.height, screenRectHeight);
        // getScreenPerImagePixel is derived from these two rects. They are set at the new size
        // first, so the helpers below see the new magnification.
        setImageRect(new Rectangle2D.Double(0, 0, visImX, visImY));
        setScreenRect(new Rectangle(0, 0, stretchedScreenWidth, stretchedScreenHeight));
        // Compute the upper left of the image rect which will give the screen rect fully on the
        // screen.  Set the screen rect to have the same upper left.
        double reqImTLX = findValidImTL(centerImage.getX(), wholeImX, diameterScreenImage.width, screenRectWidth, visImX);
        double reqImTLY = findValidImTL(centerImage.getY(), wholeImY, diameterScreenImage.height, screenRectHeight, visImY);
        // Only the top left changes here. The width and height, and therefore the magnification,
        // stay the same.
        setImageRect(new Rectangle2D.Double(reqImTLX, reqImTLY, visImX, visImY));
        int reqScTLX = findValidScTL(reqImTLX, diameterScreenImage.width, screenRectWidth);
        int reqScTLY = findValidScTL(reqImTLY, diameterScreenImage.height, screenRectHeight);
        setScreenRect(new Rectangle(reqScTLX, reqScTLY, stretchedScreenWidth, stretchedScreenHeight));

        // calculate the location of the container relative to the viewport
        boolean fitsWidth = diameterScreenImage.width < actualScreenRectDim.width;
        boolean fitsHeight = diameterScreenImage.height < actualScreenRectDim.height;
        // When the image overflows the viewport, the panel is shifted so that the screen rect's
        // top left lands at the viewport origin. When the image fits, the gutter offset inside the
        // screen rect does the centering instead.
        setLocation(fitsWidth ? 0 : -getScreenRect().x, fitsHeight ? 0 : -getScreenRect().y);  
    }

    /**
     * Converts a center point and a visible size to the top left point.
     */
    private Point2D centerToTopLeft(double centerX, double centerY, double visImX, double visImY) {
        return new Point2D.Double(centerX - visImX / 2, centerY - visImY / 2);
    }

    /**
     * Computes the top left coordinate of the visible image rect in image coords.
     * If there are vertical gutters, then the top is 0.  If there are
     * no gutters, then the top will either be negative or larger than visImY, 
     * indicating whether the desired centered location is above the top of the 
     * screen or below the bottom.  In this case the top is adjusted to 
     * either 0 or bottom - visImY.  This guarantees that the image
     * rect is entirely overlapping the zoomable image.
     */
    private double findValidImTL(double desiredCenterIm, int wholeImDim, int wholeScreenImDim, int visWidgDim, double visImDim) {
        // When the whole image fits in the widget, nothing is scrolled, so the top left is 0.
        if (wholeScreenImDim <= visWidgDim)
            return 0.0;
        // For example, center 500, mag 2, widget 400 and image 1000 give 500 - round(400/2/2) =
        // 400. That is clipped to [0, 1000 - 200] and stays 400.
        return clip(desiredCenterIm - Math.round(visWidgDim/getScreenPerImagePixel()/2.0), wholeImDim, visImDim);
    }

    /**
     * Computes the top left coordinate of the visible screen rect in screen coords.
     * If the image is smaller than the widget, the top left is offset by half
     * of the remaining space so that the image is centered.
     */
    private int findValidScTL(double imageTL, int wholeImDim, int visWidgDim) {
        // Half of the spare space goes to each side. For example, a 300-pixel image in a 400-pixel
        // widget gives a gutter of 50, so imageTL 0 maps to 50.
        double gutter = wholeImDim < visWidgDim ? (visWidgDim - wholeImDim) / 2.0 : 0.0;
        return (int)Math.round(imageTL * getScreenPerImagePixel() + gutter);
    }

    /**
     * Gets the screen rectangle.
     */
    Rectangle getScreenRect() {
        return fScreenRect;
    }

    /**
     * Gets the visible rectangle in image coordinates.
     */
    public Rectangle2D getImageRect() {
        return fImageRect;
    }

    /**
     * Set the ScreenRect.
     */
    void setScreenRect(Rectangle screenRect) {
        fScreenRect = screenRect;
    }

    /**
     * Sets the ImageRect.
     */
    void setImageRect(Rectangle2D imageRect) {
        fImageRect = imageRect;
    }

    /** 
     * Converts a rectangle in image coordinates to screen coordinates. 
     * @param imageRect rectangle in image coordinates
     * @return screen coordinates.
     */
    Rectangle toScreenCoordinates(Rectangle2D imageRect) {
        return CoordinateConversion.toScreenCoordinates(imageRect, getImageRect(),
                                                        getScreenRect());
    }

    /**
     * Converts a point in image coordinates to screen coordinates.
     * @param p point in image coordinates
     * @return screen coordinates.
     */
    public Point toScreenCoordinates(Point2D p) {
        return CoordinateConversion.toScreenCoordinates(p.getX(), p.getY(),
                getImageRect(), getScreenRect());
    }
    
    /**
     * Converts int screen coordinates to image coordinates.
     * @param x and y are coordinates in screen pixels
     * @return image coordinates.
     */
    public Point2D toImageCoordinates(int x, int y) {
        return CoordinateConversion.toImageCoordinates(x, y, getImageRect(), getScreenRect());
    }

    /**
     * Clips x in the range [0, availExtent - visExtent].
     * Negative values are clipped to 0 and values greater than
     * availExtent - visExtent are clipped to availExtent - visExtent.
     */
    private static double clip(double x, int availExtent, double visExtent) {
        // The upper bound is applied last, so a visExtent larger than availExtent would return a
        // negative value. Callers keep visExtent ≤ availExtent.
        return Math.min(Math.max(x, 0), availExtent - visExtent); 
    }

    /**
     * Draw the drag box if necessary.
     */
    private void drawDragRect(Graphics2D g2d) {
        if (getDragImageRect() != null) { 
            DrawableRect.draw(getDragScreenRect(), g2d);
        }
    }

    /**
     * Paints only the background, without the image drawing
     * done by paintComponent.
     */
    void paintBackground(Graphics g) {
        super.paintComponent(g);
    }

    /**
     * Make sure the cached image is current.
     */
    private void updateCachedImage() {
        Rectangle screenRect = getScreenRect();
        // A BufferedImage cannot have zero width or height, so nothing is cached until the screen
        // rect has area.
        if (fBufImage == null || screenRect.width == 0 || screenRect.height == 0) {
            return;
        }
        boolean redraw = true;
        // if the dimensions haven't changed, then the recreate isn't necessary.
        if (getCachedImage() != null) {
            // Same size means the existing buffer can be reused. It may still need resampling if
            // the rect moved.
            if (getCachedScreenRect().width == screenRect.width && 
                    getCachedScreenRect().height == screenRect.height) {
                redraw = false;
            }
        }
        // Recreate the image
        if (redraw) {
            // Different size needed
            setCachedImage(ImageFactory.createSameTypeBufferedImage(fBufImage, 
                    screenRect.width, 
                    screenRect.height));
        }

        // Resample if the image was recreated or the screen rect or image rect changed.
        if (redraw || !getCachedScreenRect().equals(screenRect)
                || !fCachedImageRect.equals(getImageRect())) {
            recomputeCachedImage();
        }
    }
    
    /**
     * Recompute the cached image.
     */
    private void recomputeCachedImage() {
        ImageResizer.resize(fBufImage, 
                getImageRect(),
                getCachedImage(), 
                getScreenRect());
        // Records the rect that was just rendered, so the next update can skip the resize when
        // nothing has changed.
        setCachedScreenRect(getScreenRect());
        fCachedImageRect.setRect(getImageRect());
    }

    public void paintComponent(Graphics g) {
        if (fBufImage == null) {
            return;
        }
        // screenRect and imageRect are the live fields, and the translate and setRect calls below
        // modify them in place.
        Rectangle screenRect = getScreenRect();
        if (screenRect.width <= 0 || screenRect.height <= 0) {
            return;
        }
        
        Graphics2D g2d = (Graphics2D)g;

        Rectangle2D imageRect = getImageRect();
        Point location = getLocation();
        double magnification = getScreenPerImagePixel();
        Dimension dimension = getOnScreenImageSize(magnification);
        int width = dimension.width;
        int height = dimension.height;
        double visibleWidth = imageRect.getWidth();
        double visibleHeight = imageRect.getHeight();
        
        boolean fitsWidth = width < getSize().width;
        boolean fitsHeight = height < getSize().height;
        // When the image overflows the panel, any offset between the panel location and the screen
        // rect means the view was scrolled. That offset is moved out of the screen rect and into
        // the image rect.
        int dx = fitsWidth ? 0 : location.x + screenRect.x;
        int dy = fitsHeight ? 0 : location.y + screenRect.y;
        // Correct for the balance of the screen rect left or above the viewport.
        if (dx != 0 || dy != 0) {
            // The offset is converted to image pixels. For example, dx = -40 at magnification 2
            // moves the image rect 20 pixels right.
            double dxIm = dx / magnification;
            double dyIm = dy / magnification;
            screenRect.translate(-dx, -dy);
            imageRect.setRect(imageRect.getX() - dxIm, imageRect.getY() - dyIm, visibleWidth, visibleHeight);

            // Recorrect just in case one part of the point was clipped.
            double newImRectTLX = imageRect.getX();
            double newImRectTLY = imageRect.getY();
            // Clipping keeps the image rect inside the image even when the shift pushed one axis
            // past an edge.
            imageRect.setRect(clip(newImRectTLX, getImageWidth(), visibleWidth), 
                    clip(newImRectTLY, getImageHeight(), visibleHeight),
                    visibleWidth, visibleHeight);
            // The visible region changed during painting, so the scroll pane is told to resync.
            getImScrollPane().fireStateChanged();
        }

        // Clear the affected area
        super.paintComponent(g2d);

        // The drag box is drawn after the image so it stays on top. An empty visible region skips
        // both.
        if (visibleWidth != 0 && visibleHeight != 0) {
            updateCachedImage();
            if (getCachedImage() != null)
                g2d.drawImage(getCachedImage(), screenRect.x, screenRect.y, null);
            drawDragRect(g2d);
        }
    }
}
