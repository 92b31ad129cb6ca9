/*
 * Shows an ImagePanel inside a scroll pane whose scroll bars are always visible, and funnels every
 * view change through updateView. updateView takes an image-space center and a
 * screen-per-image-pixel scale, and has the panel lay out its rectangles for the current viewport
 * extent. It then derives both scroll bars from the panel's position and may notify one optional
 * overview listener. The shorter updateView overloads fill in the current center or scale from the
 * panel, and a resize re-runs updateView with both unchanged. Mouse input goes to one mode handler
 * at a time, swapped by the make...ModeCurrent methods, and the optional magnification combo box
 * bounds the fit scale.
 */
package com.mathworks.toolbox.images;

import com.mathworks.mwswing.MJScrollPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A ImageScrollPane object holds an image displaying panel surrounded by a
 * scroll pane. It handles scroll bar behavior and the mode of operation of the
 * panel - pan, zoom in, zoom out or default.
 */
public class ImageScrollPane extends MJScrollPane
{
    /**
     * Values stored in fMode by the make...ModeCurrent methods and returned by getMode.
     */
    public static final int DEFAULT_MODE = 0;
    public static final int ZOOM_IN_MODE = 1;
    public static final int ZOOM_OUT_MODE = 2;
    public static final int PAN_MODE = 3;

    /**
     * The current mode of operation of the panel.
     */
    private int fMode;

    // Mouse handling objects for all the modes of operation.
    // fCurrentModeHandler is a reference to one of the following
    // fields.
    private AbstractModeHandler fCurrentModeHandler;
    /**
     * Each handler is built once with this pane and reused on every switch, so whatever a handler
     * keeps in its fields lasts across mode changes.
     */
    private final AbstractModeHandler fDefaultModeHandler = new DefaultModeHandler(this);
    private final AbstractModeHandler fPanModeHandler = new PanModeHandler(this);
    private final AbstractModeHandler fZoomInModeHandler = new ZoomInModeHandler(this);
    private final AbstractModeHandler fZoomOutModeHandler = new ZoomOutModeHandler(this);

    private static ResourceBundle fCPBundle =
        ResourceBundle.getBundle("com.mathworks.toolbox.images.resources.RES_CPSelect");

    /**
     * Set by callers reacting to a scroll pane state change, so that the next updateView skips the
     * overview listener; updateView clears it on any call that does not notify.
     */
    private boolean fTriggeredByScrollPaneStateChange = false;

    private MagnificationComboBox fMagComboBox;

    /**
     * A single slot: adding a second listener replaces the first.
     */
    private ChangeListener fOverviewChangeListener = null;

    public ImageScrollPane(JComponent panel, MagnificationComboBox magComboBox)
    {
        // The panel becomes the viewport view, and getImPanel casts that view, so the panel must
        // be an ImagePanel or the next line throws ClassCastException.
        super(panel, VERTICAL_SCROLLBAR_ALWAYS, HORIZONTAL_SCROLLBAR_ALWAYS);
        getImPanel().setImScrollPane(this);

        // Register to respond to magnification combo box in this scroll pane.
        setMagComboBox(magComboBox);

        // Set the border for the picture portion of the pane.
        setViewportBorder(BorderFactory.createEtchedBorder());

        // Redraw the scrollpane on resizing it.
        addComponentListener(new ComponentAdapter()
                     {
                     public void componentResized(ComponentEvent evt)
                         {
                             // Keeps the current center and scale but lays them out again for the
                             // new viewport extent.
                             updateView();
                         }
                     });
    }

    public ImageScrollPane(JComponent panel, BufferedImage im,
                           MagnificationComboBox magComboBox) {
        this(panel, magComboBox);
        // A null image leaves the panel's image unset.
        if (im != null) setBufImage(im);
    }

    public ImageScrollPane(BufferedImage im, MagnificationComboBox magComboBox) {
        this(new ImagePanel(), im, magComboBox);
    }

    public void setBufImage(BufferedImage im) {
        getImPanel().setBufImage(im);
    }

    private void setMagComboBox(MagnificationComboBox magComboBox)  {
        fMagComboBox = magComboBox;
    }

    MagnificationComboBox getMagComboBox()  {
        return fMagComboBox;
    }

    int getMode()  {
        return fMode;
    }

    /**
     * Removing before adding keeps exactly one handler on the panel; passing the already-current
     * handler re-adds it once, not twice. On the first call the old handler is null, which AWT's
     * remove methods ignore.
     */
    public void setCurrentModeHandler(AbstractModeHandler handler)  {
        removeCurrentModeHandler();
        fCurrentModeHandler = handler;
        (fCurrentModeHandler).setCursor();
        getImPanel().addMouseListener(fCurrentModeHandler);
        getImPanel().addMouseMotionListener(fCurrentModeHandler);
    }

    public void removeCurrentModeHandler()  {
        getImPanel().removeMouseListener(getCurrentModeHandler());
        getImPanel().removeMouseMotionListener(getCurrentModeHandler());
    }

    private AbstractModeHandler getCurrentModeHandler()  {
        return fCurrentModeHandler;
    }

    public void makeDefaultModeCurrent()  {
        fMode = DEFAULT_MODE;
        setCurrentModeHandler(fDefaultModeHandler);
    }

    public void makePanModeCurrent()  {
        fMode = PAN_MODE;
        setCurrentModeHandler(fPanModeHandler);
    }

    public void makeZoomInModeCurrent()  {
        fMode = ZOOM_IN_MODE;
        setCurrentModeHandler(fZoomInModeHandler);
    }

    public void makeZoomOutModeCurrent()  {
        fMode = ZOOM_OUT_MODE;
        setCurrentModeHandler(fZoomOutModeHandler);
    }

    // Initializes the view of the panel and scrollbars with the center
    // of the image at the center of the panel.
    public void initializeView(int multiplier) {
        // Example: multiplier 2 and a fit scale of 0.5 open the view at 1.0 screen pixel per image
        // pixel, centered on the image midpoint, (150, 100) for a 300x200 image.
        final double screenPerImagePixel = multiplier *
                                           findFitMag();
        updateView(new Point2D.Double(getImPanel().getImageWidth()/2.,
                                      getImPanel().getImageHeight()/2.),
                                      screenPerImagePixel);

        // Set the magnification combo box accordingly.
        if (getMagComboBox() != null) {
            // setMag selects a preset lying within 0.01 of this scale, or none; updateString then
            // writes the stored scale back into the editor text.
            getMagComboBox().setMag(screenPerImagePixel);
            getMagComboBox().updateString();
        }
    }

    void updateScrollBars() {
        Dimension extent = getViewport().getExtentSize();
        Dimension view = getViewport().getViewSize();
        // The negated panel location is the scroll value, e.g. a panel at (-40, -25) gives
        // horizontal value 40 and vertical value 25.
        Point pixelInScreenStart = getImPanel().getLocation();

        // Vertical Scroll bar.
        JScrollBar scrollBar = getVerticalScrollBar();
        if (scrollBar != null) {
            // Range is 0 to the full view height, with the viewport extent as the visible amount.
            scrollBar.setValues(-pixelInScreenStart.y, extent.height, 0, view.height);
        }

        // Horizontal Scroll bar.
        scrollBar = getHorizontalScrollBar();
        if (scrollBar != null) {
            scrollBar.setValues(-pixelInScreenStart.x, extent.width, 0, view.width);
        }
    }

    public void updateView(Point2D centerOfVisImInImage,
                                  double screenPerImagePixel) {
        Dimension extent = getViewport().getExtentSize();
        // The panel computes its image and screen rectangles from center, scale and extent; the
        // scroll bars below read the resulting panel location, so this must come first.
        getImPanel().setImageAndScreenRects(centerOfVisImInImage,
                                            screenPerImagePixel,
                                            extent);
        updateScrollBars();
        getImPanel().revalidate();
        getImPanel().repaint();
        // Skips the listener once when the flag is set, and resets the flag so that the next
        // update notifies again.
        if (getOverviewChangeListener()!=null && !isTriggeredByScrollPaneStateChange())
            getOverviewChangeListener().stateChanged(new ChangeEvent(this));
        else
            setTriggeredByScrollPaneStateChange(false);
    }

    void updateView(Point2D centerOfVisImInImage) {
        updateView(centerOfVisImInImage, getImPanel().getScreenPerImagePixel());
    }

    public void updateView(double screenPerImagePixel)  {
        updateView(getImPanel().getVisibleCenterInImageCoords(),
                   screenPerImagePixel);
    }

    public void updateView(Point centerOfVisImInImage,
                           double screenPerImagePixel) {
        updateView(new Point2D.Double(centerOfVisImInImage.x,
                                      centerOfVisImInImage.y),
                   screenPerImagePixel);
    }

    /**
     * Used by the resize listener.
     */
    void updateView() {
        updateView(getImPanel().getVisibleCenterInImageCoords(),
                   getImPanel().getScreenPerImagePixel());
    }

    public void updateView(Point2D centerOfVisImInImage, ChangeListener linkedScrollPaneListener) {
        updateView(centerOfVisImInImage, getImPanel().getScreenPerImagePixel());
    }

    /**
     * Unlike updateView, ignores the triggered flag and leaves it unchanged.
     */
    void fireStateChanged() {
        if (getOverviewChangeListener() != null) getOverviewChangeListener().stateChanged(new ChangeEvent(this));
    }

    public double getScreenPerImagePixel()  {
        return getImPanel().getScreenPerImagePixel();
    }

    double findFitMag() {
        double screenPerImagePixel = findScreenPerImagePixel(getImPanel().getImageWidth(),
                                                getImPanel().getImageHeight());
        // Without a combo box the raw fit is used; otherwise it is raised to the box's minimum,
        // e.g. a fit of 0.05 with a minimum of 0.1 becomes 0.1.
        if (getMagComboBox() == null) return screenPerImagePixel;
        return getMagComboBox().findMinAllowableMag(screenPerImagePixel);
    }

    double findScreenPerImagePixel(double imageWidth,
                                          double imageHeight) {
        Dimension extent = getViewport().getExtentSize();

        // Compute the ratio of on-screen pixels to image pixels to fit
        // image to screen.
        // Two examples to explain ratio.
        // Screen 200x200, Image 20x20 -> width 10, height 10.
        // Screen 200x300, Image 30x20 -> width 6.7, height 15.
        double ratioWidth = extent.width/imageWidth;
        double ratioHeight = extent.height/imageHeight;
        // The smaller ratio makes the whole image visible. A zero image width gives an infinite
        // width ratio, so the height ratio wins.
        return Math.min(ratioWidth, ratioHeight);
    }

// Scroll pane change listener methods. - Start
    public void addOverviewChangeListener(ChangeListener l) {
        fOverviewChangeListener = l;
    }

    public void removeOverviewChangeListener() {
        fOverviewChangeListener = null;
    }

    public ChangeListener getOverviewChangeListener() {
        return fOverviewChangeListener;
    }

    public boolean isTriggeredByScrollPaneStateChange() {
        return fTriggeredByScrollPaneStateChange;
    }

    public void setTriggeredByScrollPaneStateChange(boolean triggeredByScrollPaneStateChange) {
        fTriggeredByScrollPaneStateChange = triggeredByScrollPaneStateChange;
    }
// Scroll pane change listener methods. - End

    public Component getClient()  {
        return getViewport().getView();
    }

    public ImagePanel getImPanel()  {
        // Casts the viewport view on each call, so a view that is not an ImagePanel makes this
        // throw.
        return (ImagePanel)(getViewport().getView());
    }
}
