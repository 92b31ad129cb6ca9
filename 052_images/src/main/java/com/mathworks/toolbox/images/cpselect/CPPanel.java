package com.mathworks.toolbox.images.cpselect;

import com.mathworks.toolbox.images.ContextRect;
import com.mathworks.toolbox.images.ContextRectMouseListener;
import com.mathworks.toolbox.images.ImagePanel;
import com.mathworks.toolbox.images.PlainContextRectMouseListener;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

import javax.swing.event.ChangeListener;

/**
 * CPPanel sets and maintains the list of points
 * when the user wants to add, drag, or change control
 * point information.
 *
 */
public class CPPanel
  extends ImagePanel
{
    //========================================================================
    /**
     * Contains the list of control points to display.
     */
    private CPVector fPoints;
    //========================================================================
    // This contains the detail rectangle that is shown from the base scrollpane
    // when the CPPanel is not showing the detail mode
    private ContextRect fDetailRect = null;
    //========================================================================
    /** 
     * fUpdateDetailListener is an objet that is used to update
     * the detail pane in the supplied ui zoompanel. It is
     * triggerd to enable the detail pane when the panel is in
     * the overview Mode, and is triggered to disable the
     * detail Pane when in the PointEdit Mode.
     */
    private UpdateDetailListener fUpdateDetailListener = null;
    //========================================================================
    /** 
     * fUpdateOverviewListener is an objet that is used to update
     * the overview pane in the supplied ui zoompanel. It is
     * enabled as soon as it is set.
     */
    private UpdateOverviewListener fUpdateOverviewListener = null;
    //========================================================================
    /** 
     * fOverviewRectMouseListener is an object that is used to
     * describe how the overviewRect should behave when the CPPanel
     * is in the default overview mode.
     */
    private ContextRectMouseListener fOverviewRectMouseListener = null;
    //========================================================================
    /** 
     * fOverviewChangeListener is meant to notify the
     * detail rect that the viewport has changed.
     */
    private ChangeListener fOverviewChangeListener = null;
    //========================================================================
    /**
     * Constructor sets the new point data and makes a new context
     * rect for it.
     */
    public CPPanel(CPVector points)
    {
        // Points are set first, since paintComponent reads them.
        super();
        setPoints(points);
        // The detail rect starts at the origin with zero size, so paintComponent skips it until
        // setDetailImageRect gives it positive width and height.
        setDetailRect(new ContextRect(new Point(0, 0), 0., 0., this));
        // The overview listener wraps this same ContextRect, so it follows later setRect calls. It
        // is only created here; enableOverviewRect registers it.
        setOverviewRectMouseListener(new PlainContextRectMouseListener(this, this.getDetailRect()));
    }
    //========================================================================
    /**
     * Sets the current point data with points.
     */
    void setPoints(CPVector points)
    {
        fPoints = points;
    }
    //========================================================================
    /**
     * Gets the current point data.
     */
    public CPVector getPoints()
    {
        return fPoints;
    }
    //========================================================================
    /**
     * Used internally to set the actual detail rect
     */
    private void setDetailRect(ContextRect detailRect)
    {
        fDetailRect = detailRect;
    }
    //========================================================================
    /**
     * Used internally to get the actual detail rect
     */
    ContextRect getDetailRect()
    {
        return fDetailRect;
    }
    //========================================================================
    /**
     * Used internally to set the actual overview rect listener
     */
    private void setOverviewRectMouseListener(ContextRectMouseListener overviewRectMouseListener)
    {
        fOverviewRectMouseListener = overviewRectMouseListener;
    }
    //========================================================================
    /**
     * Used internally to get the actual overview rect listener
     */
    ContextRectMouseListener getOverviewRectMouseListener()
    {
        return fOverviewRectMouseListener;
    }
    //========================================================================
    /** Sets the updateDetailListener 
     */
    void setUpdateDetailListener(UpdateDetailListener aL)
    {
        fUpdateDetailListener = aL;
    }
    //========================================================================
    /** Sets the updateOverviewListener 
     */
    void setUpdateOverviewListener(UpdateOverviewListener aL)
    {
        fUpdateOverviewListener = aL;
        // Enabled as soon as it is set, so aL must not be null.
        fUpdateOverviewListener.enable();
    }
    //========================================================================
    // This registers the overview rect mouse listener once and enables
    // the listeners of the update detail listener
    void enableOverviewRect()
    {
        // Removing first keeps repeated calls from registering the listener twice, since AWT
        // allows duplicates. The update detail listener must be set before this is called.
        disableOverviewRect();
        addMouseMotionListener(getOverviewRectMouseListener());
        addMouseListener(getOverviewRectMouseListener());
        fUpdateDetailListener.enableMouseMotionListener();
        fUpdateDetailListener.enableOverviewChangeListener();
    }
    //========================================================================
    // This removes the overview rect mouse listener and disables
    // the listeners of the update detail listener
    void disableOverviewRect()
    {
        // Removing a listener that was never added is a no-op in AWT, so this may run before any
        // enable. It still needs the update detail listener to be set.
        removeMouseMotionListener(getOverviewRectMouseListener());
        removeMouseListener(getOverviewRectMouseListener());
        fUpdateDetailListener.disableMouseMotionListener();
        fUpdateDetailListener.disableOverviewChangeListener();
    }
    //========================================================================
    /**
     * This is where a scrollpane sets where the detail pane sees as the detail image rect
     */
    public void setDetailImageRect(Rectangle2D rect)
    {
        // Changes the shared ContextRect in place, so the overview mouse listener sees the new
        // bounds without being rebuilt.
        getDetailRect().setRect(rect);
    }
    //========================================================================
    /**
     * This is where the supplied overview panel gets the detail rectangle in order
     * to render it in overview mode
     */
    Rectangle2D getDetailImageRect()
    {
        return getDetailRect().getFrame();
    }
    //========================================================================
    /**
     * drawDetailRect draws the rectangle that is the view into the
     * detail pane.
     */
    private void drawDetailRect(Graphics2D g2)
    {
        getDetailRect().drawRect(g2);
    }
    //========================================================================
    /**
     * Actually paints the panel, the control points, and the detail rect.
     */
    public void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;

        // The image is painted first, then the points, then the detail rect, so later layers draw
        // on top.
        super.paintComponent(g2);

        getPoints().paintControlPoints(g2, this);

        // A zero-size rect, such as the initial one, is never drawn.
        if (getDetailRect().getWidth() > 0.0 && getDetailRect().getHeight() > 0.0)
            drawDetailRect(g2);
    }
    //========================================================================
}
//========================================================================
