/*
 * Draws a downscaled copy of an image with a rectangle marking the area shown in a separate detail
 * view, and lets that rectangle be dragged. setImageAndScreenRects updates the inherited image and
 * screen rectangles and rebuilds the cached scaled bitmap when the target size changes;
 * paintComponent then draws that bitmap without further scaling. The rectangle's mouse listener is
 * created at construction but attached only by enableOverviewRect, which needs an
 * OverviewPanelListener set beforehand through setOverviewPanelListener; disableOverviewRect
 * detaches both.
 */
package com.mathworks.toolbox.images;

import com.mathworks.toolbox.images.util.ImageFactory;
import com.mathworks.toolbox.images.util.ImageResizer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public class OverviewPanel extends ImagePanel {

    private ContextRect fDetailRect = null;
    private OverviewPanelListener fOverviewPanelListener = null;
    private ContextRectMouseListener fOverviewRectMouseListener = null;
    private RenderingHints fHints = null;
    private BufferedImage fScaledImage = null;
    
    public OverviewPanel() {
        super();
        // The detail rectangle starts at the origin with zero size until setDetailImageRect gives
        // it the detail view's area.
        setDetailRect(new ContextRect(new Point(0, 0), 0.0, 0.0, this));
        setOverviewRectMouseListener(new PlainContextRectMouseListener(this, getDetailRect()));
        
        // rendering hints favoring speed
        Map<RenderingHints.Key, Object> hintsMap = new HashMap<RenderingHints.Key, Object>();
        hintsMap.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        hintsMap.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        hintsMap.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        hintsMap.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
        // Built once here and applied on every paint.
        fHints = new RenderingHints(hintsMap);
    }

    public OverviewPanel(BufferedImage bufferedImage) {
        this();
        setBufImage(bufferedImage);
    }

    private void setDetailRect(ContextRect rect) { fDetailRect = rect;  }
    ContextRect getDetailRect() { return fDetailRect; }

    private RenderingHints getHints() { return fHints; }

    // attach a listener to the overview panel
    void setOverviewPanelListener(OverviewPanelListener panelListener) {
        fOverviewPanelListener = panelListener;
    }

    // enable the detail rectangle to overlay the detail pane
    void enableOverviewRect() {
        // Throws NullPointerException if no OverviewPanelListener was set. Syncs the rectangle to
        // the detail view before the mouse listeners are attached, so the first drag starts from
        // the current position.
        fOverviewPanelListener.updateOverview();
        addMouseMotionListener(getOverviewRectMouseListener());
        addMouseListener(getOverviewRectMouseListener());
        fOverviewPanelListener.enable();
    }

    // disable the detail rectangle
    void disableOverviewRect() {
        // Each field is null-checked, so this can run even if enableOverviewRect was never called;
        // removing a listener that was not added does nothing in AWT.
        if (fOverviewRectMouseListener != null){
            removeMouseMotionListener(fOverviewRectMouseListener);
            removeMouseListener(fOverviewRectMouseListener);
        }
        if (fOverviewPanelListener != null)
            fOverviewPanelListener.disable();
    }

    private void setOverviewRectMouseListener(ContextRectMouseListener overviewRectMouseListener) {
        fOverviewRectMouseListener = overviewRectMouseListener;
    }
    ContextRectMouseListener getOverviewRectMouseListener() {
        return fOverviewRectMouseListener;
    }

    public void setDetailImageRect(Rectangle2D rect) { getDetailRect().setRect(rect); }
    Rectangle2D getDetailImageRect() { return getDetailRect().getFrame(); }

    // Draw a non-scaling frame indicating the currently displayed portion of the
    // detail image
    private void drawDetailRect(Graphics2D g) { getDetailRect().drawRect(g); }

    // Set a new image area and, when needed, build the scaled-down version
    // of the image stored locally
    void setImageAndScreenRects(Point2D imagePt, double screenPerImagePixel, Dimension windowSize) {
        // Runs first so that getScreenRect below reflects the new rectangles.
        super.setImageAndScreenRects(imagePt, screenPerImagePixel, windowSize);
        
        // The scaled copy is built on first use and rebuilt whenever the screen rectangle
        // changes size; otherwise the existing bitmap is reused.
        if (fScaledImage == null
                || fScaledImage.getWidth() != Math.max(getScreenRect().width, 1)
                || fScaledImage.getHeight() != Math.max(getScreenRect().height, 1)) {
            // Math.max keeps each side at least 1, since a BufferedImage cannot have a zero width
            // or height; a 0x40 screen rectangle gives a 1x40 bitmap. The cache test above uses
            // the same clamped size, so such a bitmap is reused rather than rebuilt each time.
            fScaledImage = ImageFactory.createSameTypeBufferedImage(getBufImage(),
                                                                                 Math.max(getScreenRect().width,
                                                                                          1),
                                                                                 Math.max(getScreenRect().height,
                                                                                          1));

            // Only the bitmap size is compared, so a new image rectangle with an unchanged screen
            // size keeps the earlier bitmap.
            ImageResizer.resize(getBufImage(), getImageRect(),
                                                            fScaledImage, getScreenRect());
        }        
    }
    
    // Paint the image with a box around the currently viewed bits
    public void paintComponent(Graphics g) {
        // Without an image nothing is painted, not even the background.
        if(getBufImage() == null)
            return;
        
        Graphics2D g2d = (Graphics2D) g;
        
        // paint background
        super.paintBackground(g2d);
        
        // paint image
        g2d.setRenderingHints(this.getHints());
        // Hints are set after the background, so they apply to the image and rectangle drawing.
        RectangularShape imageRect = getImageRect();
        // A zero-width or zero-height image area skips both the bitmap and the detail rectangle.
        if ((imageRect.getWidth() != 0) && (imageRect.getHeight() != 0)) {
            // The bitmap is already at screen size, so it is drawn unscaled at the screen
            // rectangle's top-left corner.
            g2d.drawImage(fScaledImage, getScreenRect().x, getScreenRect().y, null);
            // draw detail rect
            drawDetailRect(g2d);
        }
    }
}
