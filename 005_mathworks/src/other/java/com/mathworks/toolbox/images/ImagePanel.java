package com.mathworks.toolbox.images;

import com.mathworks.mwswing.MJPanel;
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
 * Shows a region of a BufferedImage scaled to the screen. The image rect, in image coordinates,
 * and the screen rect, in panel coordinates, together set the zoom and the mapping in both
 * directions. Painting uses a resized copy that is cached until the image or either rect changes.
 */
public class ImagePanel extends MJPanel {

    /**
     *  The image to be displayed.
     */
    private BufferedImage fBufImage = null;
    /**
     * An image computed by resizing the image to display resolution.
     */
    private BufferedImage fCachedImage = null;
    /** The scroll pane to with this image panel belongs */
    private ImageScrollPane fImScrollPane;
    /** The drag rectangle. */
    private Rectangle2D fDragImageRect = null;
    /**
     * The rectangle being viewed from the data image. The
     * rectangle portion of the image that is "visible" through the scroll pane.
     * This is not necessarily what is displayed on the screen.
     */
    private Rectangle2D fImageRect = new Rectangle2D.Double(0, 0, 0, 0);
    /**
     * The screen rectangle that the image rectangle will be displayed in.
     * The point (0,0) is top left of the portion of the ImagePanel that is drawn in.
     */
    private Rectangle fScreenRect = new Rectangle(0, 0, 0, 0);
    /**
     * Record of the screen rectangle for the cached image.
     */
    private Rectangle fCachedScreenRect = new Rectangle(0, 0, 0, 0);
    /**
     * Record of the image rectangle for the cached image.
     */
    private Rectangle2D fCachedImageRect = new Rectangle2D.Double(0, 0, 0, 0);

    /* ****************************************************************
     * REGION - Basic get and set methods
     */

    private Rectangle getCachedScreenRect(){
	return fCachedScreenRect;
    }
    private void setCachedScreenRect(Rectangle crect){
	// setBounds copies the values. A later in-place change to the screen rect, such as the
	// translate in paintComponent, therefore shows up as a mismatch in updateCachedImage.
	fCachedScreenRect.setBounds(crect);
    }
    
    private BufferedImage getCachedImage(){
	return fCachedImage;
    }
    private void setCachedImage(BufferedImage cim){
	fCachedImage = cim;
    }
    void setImScrollPane(ImageScrollPane isp){
	fImScrollPane = isp;
    }
    ImageScrollPane getImScrollPane(){
	return fImScrollPane;
    }
    BufferedImage getBufImage() {
        return fBufImage;
    }
    public void setDragImageRect(Rectangle2D rect){
	fDragImageRect = rect;
    }
    public Rectangle2D getDragImageRect(){
	return fDragImageRect;
    }
    private Rectangle getDragScreenRect(){
	return toScreenCoordinates(getDragImageRect());
    }
    public void setBufImage(BufferedImage im){
	fBufImage = im;
	setCachedImage(null);
    }
    public int getImageWidth(){
	// fBufImage must be set before this and the sizing methods are called.
	return fBufImage.getWidth();
    }
    public int getImageHeight(){
	return fBufImage.getHeight();
    }
    /**
     *  The point at the center of the current image rectangle given in image coordinates.
     */
    public Point2D getVisibleCenterInImageCoords(){
	Rectangle2D rect = getImageRect();
	return new Point2D.Double(rect.getX() + rect.getWidth()/2.0,
				  rect.getY() + rect.getHeight()/2.0);
    }
    /**
     *  Based on the current image and screen rects, compute the number of screen
     *  pixels per image pixel.
     */
     double getScreenPerImagePixel() {
    	return CoordinateConversion.getScreenPerImagePixel(getImageRect(),
    		getScreenRect());
    }
    /**
     * Returns the preferred size.
     * @return the preferred size.
     */
    public Dimension getPreferredSize() {
	final double screenPerImagePixel = getScreenPerImagePixel();
	// Floors, while getOnScreenImageSize rounds. For example, zoom 1.5 and width 101 give 151 here
	// and 152 there.
	return new Dimension( (int) Math.floor( screenPerImagePixel * getImageWidth()),
			      (int) Math.floor( screenPerImagePixel * getImageHeight()) );
    }
    /**
     * On-screen size of the whole image at the current zoom.
     */
    Dimension getOnScreenImageSize(){
     	return getOnScreenImageSize(getScreenPerImagePixel());
    }
    /**
     * For a given screenPerImagePixel, compute the on-screen size of the whole image.
     */
    Dimension getOnScreenImageSize(double screenPerImagePixel){
	return new Dimension((int) Math.round(screenPerImagePixel * getImageWidth()),
			     (int) Math.round(screenPerImagePixel * getImageHeight()));
    }

    /** 
     * Compute the number of image pixels corresponding to the number of
     * screen pixels for a given screenPerImagePixel.
     *
     * @param screenPerImagePixel The zoom
     * @param imageDim The image XdimPixels
     * @param screenDim The screen XdimPixels
     */
    private  double findVisImageDim(double screenPerImagePixel,
				    int imageDim,
				    int screenDim) {
	// Image pixels that fit on the screen, capped at the image size. For example, zoom 2 over 300
	// screen pixels gives 150, or 100 for a 100-pixel image.
	return  Math.min(screenDim / screenPerImagePixel, imageDim);
    } 
    /**
     * Compute the state corresponding to a given zoom and center expressed in terms
     * of an image pixel center, and current screen size.
     * Set image rect, screen rect and location.
     * @param imageCenter The center in image coordinate
     * @param screenPerImagePixel the current zoom
     * @param currentScreenSize the current size of the viewport in which the image
     * is displayed.
     */
    void setImageAndScreenRects(Point2D imageCenter, double screenPerImagePixel,
				Dimension currentScreenSize){
	final int imageWidth = getImageWidth(),
	    imageHeight = getImageHeight(),
	    screenWidth = currentScreenSize.width,
	    screenHeight = currentScreenSize.height;

	final double visImageWidth
	    = findVisImageDim(screenPerImagePixel, imageWidth, screenWidth),
	    visImageHeight
	    = findVisImageDim(screenPerImagePixel, imageHeight, screenHeight);
	final Dimension nominalScreenSize
	    = getOnScreenImageSize(screenPerImagePixel);
	final int nominalWidth = nominalScreenSize.width,
		  nominalHeight = nominalScreenSize.height;
	final int screenRectWidth = Math.min(nominalWidth, screenWidth),
	    screenRectHeight = Math.min(nominalHeight, screenHeight);

	// Set the image rect to have a TL at the origin and matching screen dimensions
	setImageRect(new Rectangle2D.Double(0.0, 0.0, visImageWidth, visImageHeight));
	// Both rects must carry their final sizes before the top-left searches below, because those
	// searches read the zoom back from the rects through getScreenPerImagePixel.
	setScreenRect(new Rectangle(0, 0, screenRectWidth, screenRectHeight));
	// Find the top left to center the target image point on the center of the
	// visible panel
	double imTLX = findValidImTL(imageCenter.getX(), imageWidth,
					 nominalWidth, screenWidth, visImageWidth);
	double imTLY = findValidImTL(imageCenter.getY(), imageHeight,
					 nominalHeight, screenHeight, visImageHeight);
	setImageRect(new Rectangle2D.Double(imTLX, imTLY,
					    visImageWidth, visImageHeight));
	// Find the screen rect top left from the image rect
	int scTLX = findValidScTL(imTLX, nominalWidth, screenWidth);
	int scTLY = findValidScTL(imTLY, nominalHeight, screenHeight);
	setScreenRect(new Rectangle(scTLX, scTLY, screenRectWidth,
					screenRectHeight));
	// Find the panel location from the screen rect
	boolean xAtCenter = nominalWidth < screenWidth,
	    yAtCenter = nominalHeight < screenHeight;
	// When the image is larger than the viewport, the panel moves by minus the screen rect top
	// left so that region shows at the viewport origin. When it fits, the panel stays at 0 and the
	// screen rect offset centers the image.
	int walkX = xAtCenter ? 0 : -getScreenRect().x,
	    walkY = yAtCenter ? 0: -getScreenRect().y;
	setLocation(walkX, walkY);
    }
    /**
     * Convert a center point and size into the corresponding top left point.
     */
    private Point2D centerToTopLeft(double xc, double yc,
				    double width, double heigth){
	return new Point2D.Double(xc - width / 2.0, yc - heigth /2.0);
    }
    /**
     * Compute the image rectangle top left that centers the imagePoint on the
     * current visible rectangle, subject to staying within the image.
     * @param imageCoord - The coordinate in image space of the desired center
     * @param fullImageDim The full XdimPixels of the image
     * @param nominalScreenDim The ImagePanel's viewport's XdimPixels for the current zoom
     * @param currentScreenDim The screen dimension all XdimPixels of the current viewport
     * @param visibleImageDim The image's XdimPixels of the visible part in the viewport
     * See comments in subroutine code for an English expanation.
     */
    private double findValidImTL(double imageCoord,
				 int fullImageDim,
				 int nominalScreenDim,
				 int currentScreenDim,
				 double visibleImageDim){
	// Find the top left of the image corresponding to the center location:
	if (nominalScreenDim <= currentScreenDim) {
	    // The screen is bigger than a the nominal zoom, so the entire image has space
	    return 0.0;
	} else {
	    // The nominal screen does not fit, place the screen point at the center.
	    // Lop off int number of pixels to ensure exact alignment
	    double centerOffset = Math.round(currentScreenDim /
					     (2.0 * getScreenPerImagePixel()));
	    // For example, a 300-pixel viewport at zoom 2 gives an offset of 75 image pixels, so a
	    // center at 200 gives a top left of 125 before clipping.
	    double nominalTL = imageCoord - centerOffset;
	    return clip(nominalTL,
			fullImageDim,
			visibleImageDim);
	}
    }
    /**
     * Find a valid screen coordinate of the top, or left edge of the screen rect...
     * @param imageTopLeft The top or left edge of the image rect
     * @param nominalScreenDim The nominal screen rect width or height  
     * @param currentScreenDim The current screen size (1/ 2D corner)
     */
    private int findValidScTL(double imageTopLeft,
			      int nominalScreenDim,
			      int currentScreenDim){
	// Strict less-than. At equal sizes the offset is 0 either way. For example, nominal 200 in a
	// 300 viewport gives an offset of 50.
	final boolean screenFits  = nominalScreenDim < currentScreenDim;
	// On-screen offset due to viewport size (i.e., the image is centered on the screen)
	final double screenOffset = screenFits ?
	    (currentScreenDim - nominalScreenDim)/2.0 :
	    0.0;
	// For example, a top left of 125 at zoom 2 with no offset gives 250.
	return (int) Math.round(imageTopLeft * getScreenPerImagePixel() + screenOffset);
    }
    // GETTERS
    Rectangle getScreenRect(){
	return fScreenRect;
    }
    public Rectangle2D getImageRect(){
	return fImageRect;
    }
    // SETTERS
   /**
    * Used to set the screen rect in scrolling methods.
    */
    void setScreenRect(Rectangle screenRect){
	// Stored by reference. paintComponent translates this rectangle in place.
	fScreenRect = screenRect;
    }
    /**
     * Set the image rect, just given itself.
     * Used to set the image rect in in scrolling methods.
     */
    void setImageRect(Rectangle2D imageRect){
	// Stored by reference. paintComponent changes this rectangle in place, so a rectangle passed
	// in here changes with it.
	fImageRect = imageRect;
    }

    /**
     * Given a rectangle in image space, return the corresponding rectangle in screen
     * coordinates, given the current image rect and screen rect.
     * @param imRect the rectangle in image space to be converted.
     */ 
    Rectangle toScreenCoordinates(Rectangle2D imRect){
	return CoordinateConversion.toScreenCoordinates(imRect,
							getImageRect(),
							getScreenRect());
    }
    /**
     * Given an image pixel, return the corresponding location on screen, given
     * the current image rect and screen rect.
     * @param imPoint the point in image coordinates to be converted.
     */
    public Point toScreenCoordinates(Point2D imPoint){
	return CoordinateConversion.toScreenCoordinates(imPoint.getX(),
							imPoint.getY(),
							getImageRect(),
							getScreenRect());
    }
    /**
     * Given the location of a pixel on the screen, return the corresponding image
     * pixel, based on the current image rect and screen rect.
     * This image pixel may not be within the imageRect, or within the range of the
     * array indices of the image file.
     * @param sc_x the x screen coordinate.
     * @param sc_y the y screen coordinate.
     */
    public Point2D toImageCoordinates(int sc_x, int sc_y){
	// The result may be fractional and may fall outside the image.
	return CoordinateConversion.toImageCoordinates(sc_x,
						       sc_y,
						       getImageRect(),
						       getScreenRect());
    }

    /** Force a number to be between the maximum and minimum of an image range. */
    private static double clip(double coord, int imageDim, double visibleImageDim) {
        // The lower bound is 0 and the upper is imageDim minus the visible size. For example, with
        // image 400 and visible 150, 300 becomes 250 and -5 becomes 0. If the visible size exceeds
        // imageDim, the upper bound is negative and wins.
        return Math.min(Math.max(coord, 0), imageDim - visibleImageDim);
    } // clip(double, int, double)

    /**
     * Draw the drag rectangle over the image.
     * @param g The Graphics2D object that is drawn in.
     */
    private void drawDragRect(Graphics2D g){
	if( getDragImageRect() != null){
	    // The drag rect is kept in image coordinates and converted on each paint, so it follows
	    // zoom and scrolling.
	    DrawableRect.draw(getDragScreenRect(), g);
	}
    }

    /**
     * Just draw the background
     */
     void paintBackground(Graphics g){
	// Fills the background only, without the image or the drag rectangle.
	super.paintComponent(g);
     }

    /**
     * If necessary re-compute the cached image.
    */
    private void updateCachedImage(){
	final Rectangle screenRect = getScreenRect();
	// There is nothing to size against yet, so any earlier cached image is kept.
	if ((fBufImage == null) || (screenRect.width == 0) || (screenRect.height == 0)) {
	    // The resized image is just a cached value that
	    // will be filled in when its possible
	    return;
	}
	// A new buffer is made only when the size changes. A pure move reuses it but still resamples
	// below.
	boolean createImage = (getCachedImage() == null) ||
	    (getCachedScreenRect().width != screenRect.width) ||
	    (getCachedScreenRect().height != screenRect.height);
	if (createImage) {
	    setCachedImage(ImageFactory.createSameTypeBufferedImage(fBufImage,
							   screenRect.width,
							   screenRect.height));
	}
	// Only assign the cached image if it needs it
	if (createImage || !getCachedScreenRect().equals(screenRect)
	    || !fCachedImageRect.equals(getImageRect())) {
	    recomputeCachedImage();
	}
    }
    /**
     *  Compute the cached image from the full image, the corresponding image rectangle
     *  and the screen rectangle.
     */
    private void recomputeCachedImage() {
	ImageResizer.resize(fBufImage,
			    getImageRect(),
			    getCachedImage(),
			    getScreenRect());

	// Recorded after resizing, so the next update treats this rect as current.
	setCachedScreenRect(getScreenRect());
	fCachedImageRect.setRect(getImageRect());
    }

    /**
     *  Paint the component.
     */
    public void paintComponent(Graphics g) {
	// Without an image nothing is painted, not even the background.
	if (fBufImage == null) return;
	final Rectangle screenRect = getScreenRect();
	if ((screenRect.width > 0) && (screenRect.height > 0)) {
	    final Graphics2D g2D = (Graphics2D) g;
	    final Rectangle2D iRect = getImageRect();
	    final Point walkingLocation = getLocation();
	    final double screenPerImagePixel = getScreenPerImagePixel();
	    Dimension nominalScreenSize = getOnScreenImageSize(screenPerImagePixel);
	    int nominalWidth = nominalScreenSize.width,
		nominalHeight = nominalScreenSize.height;
	    double imageRectWidth = iRect.getWidth(),
	    imageRectHeight = iRect.getHeight();
	    boolean xAtCenter = nominalWidth < getSize().width;
	    boolean yAtCenter = nominalHeight < getSize().height;
	    // After setImageAndScreenRects the location is minus the screen rect top left, so these
	    // are 0. A nonzero value is how far the panel has been moved since then.
	    int newWalkX = xAtCenter ? 0 : walkingLocation.x + screenRect.x;
	    int newWalkY = yAtCenter ? 0 : walkingLocation.y + screenRect.y;

	    if (newWalkX != 0 || newWalkY != 0) {
		// Converts the move to image pixels. For example, a 20-pixel move at zoom 2 shifts the
		// image rect by 10.
		final double newIRectX = newWalkX/screenPerImagePixel,
		    newIRectY = newWalkY/screenPerImagePixel;
		// Both rects are the stored fields, so these changes last beyond this paint.
		screenRect.translate(-newWalkX, -newWalkY);
		iRect.setRect(iRect.getX() - newIRectX,
			      iRect.getY() - newIRectY,
			      imageRectWidth,
			      imageRectHeight);
		// ensure it is all within the image
		double iRectX = iRect.getX(),
		    iRectY = iRect.getY();
		iRect.setRect(clip(iRectX, getImageWidth(), imageRectWidth),
			      clip(iRectY, getImageHeight(), imageRectHeight),
			      imageRectWidth,
			      imageRectHeight);
		// The image rect may have moved, so the scroll pane is told its state changed.
		getImScrollPane().fireStateChanged();
	    }
	    // Fill in the background
	    super.paintComponent(g2D);
	    // If the current image rectangle has become empty, then there is
	    // nothing to draw.
	    if ((imageRectWidth != 0) && (imageRectHeight !=0) ){
		// Compute the resized image
		updateCachedImage();
		// Draw the resized image
		if(getCachedImage() != null) {
		    g2D.drawImage(getCachedImage(), screenRect.x, screenRect.y, null);
		}
		// Draw the drag rectangle over any overlay that may have been added
		drawDragRect(g2D);
	    }
        }
    } // paintComponent(Graphics)
}
