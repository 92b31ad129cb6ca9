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
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ImageScrollPane is an MJScrollPane with toolbox-specific functionality.
 * The ImageScrollPanes are custom scrollpanes in that they have the
 *   additional duties of taking care of mode-specific handlers and listeners,
 *   and drawing the image.
 * An ImageScrollPane has three constructors:
 *   - The first takes as arguments the JComponent
 *        that will serve as the client, and the MagnificationComboBox, the common
 *        combo box that will control the magnification of this image and this
 *        ImageScrollPane.
 *   - The second takes these two arguments and a third, the image to be
 *        associated with the client JComponent.
 *   - The third takes the image and the MagnificationComboBox and creates a
 *        new ImagePanel to use as the client in the ImageScrollPane.
 * ImageScrollPane features four modes:
 *   - DEFAULT: The DefaultModeHandler is used.
 *   - ZOOM IN: The ZoomInModeHandler is used.
 *   - ZOOM OUT: The ZoomOutModeHandler is used.
 *   - PAN: The PanModeHandler is used.
 */
public class ImageScrollPane extends MJScrollPane {
  // default magnification Mode
  public static final int DEFAULT_MODE = 0;
  // Zoom in Mode
  public static final int ZOOM_IN_MODE = 1;
  // Zoom out Mode
  public static final int ZOOM_OUT_MODE = 2;
  // Pan Mode
  public static final int PAN_MODE = 3;

  // Current Mode of this scrollpane
  private int fMode;
  // Current Mode Listener
  private AbstractModeHandler fCurrentModeHandler;
  // Default Mode Handler
  private final AbstractModeHandler fDefaultModeHandler = new DefaultModeHandler(this);
  // Pan Mode Handler
  private final AbstractModeHandler fPanModeHandler = new PanModeHandler(this);
  // Zoom In Mode Handler
  private final AbstractModeHandler fZoomInModeHandler = new ZoomInModeHandler(this);
  // Zoom Out Mode Handler
  private final AbstractModeHandler fZoomOutModeHandler = new ZoomOutModeHandler(this);

  private static ResourceBundle fCPBundle = ResourceBundle.getBundle("com.mathworks.toolbox.images.resources.RES_CPSelect");

  // stores a boolean value which is true if stateChanged event is triggered by a scrollpane change and not by
  //   another component within the MainImageContainer (i.e. View Action is selected, Fit to Window is selected, etc.)
  private boolean fTriggeredByScrollPaneStateChange = false;

  // Change listener which acts as a two way connection between the MainImageScrollPane and overview image scrollpane
  private ChangeListener fOverviewChangeListener = null;

  // The one and only MagnificationComboBox used by all the ImageScrollPanes in
  //   use.
  private MagnificationComboBox fMagComboBox;

  /* make this scrollpane listen to changes in its size renderings
     and then adjust its image */
  public ImageScrollPane(JComponent client, MagnificationComboBox magComboBox) {
    super(client, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    // getImPanel casts the viewport view to ImagePanel, so a client of any other type fails here
    // with a ClassCastException before anything else is set up.
    getImPanel().setImScrollPane(this);
    setMagComboBox(magComboBox);
    setViewportBorder(BorderFactory.createEtchedBorder());
    // On every resize the view keeps the same image point centred at the same magnification, so
    // resizing never jumps the image.
    addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        updateView();
      }
    });
  }

  /**
   * Construct an ImageScrollPane for the given client, displaying the given image if it is not null.
   */
  public ImageScrollPane(JComponent existingClient,
                         BufferedImage existingImage,
                         MagnificationComboBox magComboBox) {
    this(existingClient, magComboBox);
    // With a null image the panel is left without an image and nothing is drawn until setBufImage
    // is called.
    if (existingImage != null)
      setBufImage(existingImage);
  }

  public ImageScrollPane(BufferedImage image, MagnificationComboBox magComboBox) {
    this(new ImagePanel(), image, magComboBox);
  }

  /**
   * Call ImgPanel's setBufImage to connect the Image to display
   * to this ImageScrollPane.
   */
  public void setBufImage(BufferedImage im) {
    getImPanel().setBufImage(im);
  }

  private void setMagComboBox(MagnificationComboBox magComboBox) {
    fMagComboBox = magComboBox;
  }

  MagnificationComboBox getMagComboBox() {
    return fMagComboBox;
  }

  int getMode() {
    return (fMode);
  }

  /**
   * This method sets the currently active listener for the ImagePanel.  The listener will
   * correspond to different modes: default, pan, zoom in and zoom out.
   * @param modeHandler a mouse listener which takes action according to the current ScrollPane mode.
   */
  public void setCurrentModeHandler(AbstractModeHandler modeHandler) {
    // Removing first means only one mode handler ever listens on the panel. On the first call the
    // current handler is still null, and AWT ignores the null removals.
    removeCurrentModeHandler();
    fCurrentModeHandler = modeHandler;
    // The handler must not be null: its cursor is set before it starts receiving mouse events.
    modeHandler.setCursor();
    getImPanel().addMouseListener(modeHandler);
    getImPanel().addMouseMotionListener(modeHandler);
  }

  /**
   * This method removes the current mouse listener which is connected to the active ImagePanel
   */
  public void removeCurrentModeHandler() {
    getImPanel().removeMouseListener(getCurrentModeHandler());
    getImPanel().removeMouseMotionListener(getCurrentModeHandler());
  }

  /**
   * This method returns the current mouse listener which resides in the active ImagePanel
   */
  private AbstractModeHandler getCurrentModeHandler() {
    return fCurrentModeHandler;
  }

  public void makeDefaultModeCurrent() {
    setCurrentModeHandler(fDefaultModeHandler);
    fMode = DEFAULT_MODE;
  }

  public void makePanModeCurrent() {
    setCurrentModeHandler(fPanModeHandler);
    fMode = PAN_MODE;
  }

  public void makeZoomInModeCurrent() {
    setCurrentModeHandler(fZoomInModeHandler);
    fMode = ZOOM_IN_MODE;
  }

  public void makeZoomOutModeCurrent() {
    setCurrentModeHandler(fZoomOutModeHandler);
    fMode = ZOOM_OUT_MODE;
  }

  /**
   * Moves image so the image pixels are centered in this view, and
   * zooms the image so that the whole image is viewed in this
   * ImageScrollPane (scaled by fitModifier).  Initializes the magnification combo
   * box and size the ImagePanel.
   */
  public void initializeView(int fitModifier) {
    // find the fitMag
    double fitScreenPerImagePixel = findFitMag() * fitModifier;
    // The centre is in image coordinates, so a 640 x 480 image is centred on (320, 240) at the fit
    // magnification times fitModifier.
    updateView(new Point2D.Double(getImPanel().getImageWidth() / 2., getImPanel().getImageHeight() / 2.), fitScreenPerImagePixel);
    // The combo box only displays this value; the view has already been set from it.
    if (getMagComboBox() != null) {
      getMagComboBox().setMag(fitScreenPerImagePixel);
    }
  }

  void updateScrollBars() {
    Dimension extentSize = getViewport().getExtentSize();
    Dimension viewSize = getViewport().getViewSize();
    Point loc = getImPanel().getLocation();
    JScrollBar scrBar = getVerticalScrollBar();
    if (scrBar != null) {
      // The panel moves to negative coordinates as the view scrolls, so a panel at y = -150 gives
      // a scrollbar value of 150 within 0..view height.
      scrBar.setValues(-loc.y, extentSize.height, 0, viewSize.height);
    }
    scrBar = getHorizontalScrollBar();
    if (scrBar != null) {
      scrBar.setValues(-loc.x, extentSize.width, 0, viewSize.width);
    }
  }

  /**
   * update the entire viewport
   *
   * @param center  the point in image coordinates around which to center the image
   * @param screenPerImagePixel at this zoom
   */
  public void updateView(Point2D center, double screenPerImagePixel) {
    // This must run first: updateScrollBars reads the panel location that this call sets.
    getImPanel().setImageAndScreenRects(center,
        screenPerImagePixel,
        getViewport().getExtentSize());

    // Changing the location of the image panel doesn't trigger a viewport resize, but it
    //   does change the geometry that needs to be painted, so force a repaint with revalidate.
    updateScrollBars();
    getImPanel().revalidate();
    getImPanel().repaint();
    // The flag suppresses exactly one overview notification and is then cleared. It is also
    // cleared when no overview listener is set.
    if(getOverviewChangeListener() != null && !isTriggeredByScrollPaneStateChange()) // this event was not fired by a scroll bar change
      getOverviewChangeListener().stateChanged(new ChangeEvent(this));
    else
      setTriggeredByScrollPaneStateChange(false);
  }

  /**
   * center the image at the given point in image coordinates
   * keeping the current magnification.
   */
  void updateView(Point2D center) {
    updateView(center, getImPanel().getScreenPerImagePixel());
  }

  /**
   * keep the image centered at the same place in image coordinates
   * when the magnification is changed.
   */
  public void updateView(double screenPerImagePixel) {
    updateView(getImPanel().getVisibleCenterInImageCoords(), screenPerImagePixel);

  }

  /**
   * center the image at the given point
   * and change the magnification.
   */
  public void updateView(Point center, double screenPerImagePixel) {
    updateView(new Point2D.Double(center.x, center.y), screenPerImagePixel);

  }

  /**
   * keep the image centered at the same place in image coordinates
   * with the current magnification.
   */
  void updateView() {
    updateView(getImPanel().getVisibleCenterInImageCoords(),
        getImPanel().getScreenPerImagePixel());

  }

  public void updateView(Point2D center, ChangeListener listener) {
    updateView(center, getImPanel().getScreenPerImagePixel());
  }

  /**
   * Unlike updateView, this notifies the overview whatever the trigger flag says and leaves the
   * flag unchanged.
   */
  void fireStateChanged() {
    if(getOverviewChangeListener() != null)
      getOverviewChangeListener().stateChanged(new ChangeEvent(this));
  }


  /**
   * Returns the magnification of the currently displayed
   * bufImage as the number of screen pixels per image pixel.
   * Hence a value of one denotes that the image is at one to one
   * zoom level, and a value of two denotes that the image has a zoom level
   * of two.
   */
  public double getScreenPerImagePixel() {
    return getImPanel().getScreenPerImagePixel();
  }

  /**
   * This method finds the screen per image pixel value which allows the whole
   * image to be displayed in the current window.
   */
  double findFitMag() {
    double screenPerImagePixel = findScreenPerImagePixel(getImPanel().getImageWidth(),
        getImPanel().getImageHeight());
    // With a combo box, the fit value is never below its minimum allowable magnification, so a very
    // large image may not fit completely.
    if (getMagComboBox() == null) return screenPerImagePixel;
    return getMagComboBox().findMinAllowableMag(screenPerImagePixel);
  }

  /**
   * This method finds the screen per image pixel value which allows an image of
   * a certain width and height to fill the current viewport.
   */
  double findScreenPerImagePixel(double imageWidth, double imageHeight) {
    // The scrollbars are always shown, so this extent stays the same whatever the zoom level.
    Dimension viewportSize = getViewport().getExtentSize();
    double vWdth = viewportSize.width / imageWidth;
    double vHte = viewportSize.height / imageHeight;
    // The smaller ratio makes both sides fit. A 400 x 300 viewport and an 800 x 400 image give
    // min(0.5, 0.75) = 0.5.
    return (Math.min(vWdth, vHte));
  }

  public void addOverviewChangeListener(ChangeListener listener) {
    // Only one overview listener is held; adding another replaces the previous one.
    fOverviewChangeListener = listener;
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

  public Component getClient() {
    return(getViewport().getView());
  }

  public ImagePanel getImPanel() {
    // The client must be an ImagePanel or this cast throws.
    return (ImagePanel)(getViewport().getView());
  }
}
