package com.mathworks.toolbox.images.cpselect;

import com.mathworks.toolbox.images.ImagePanel;
import com.mathworks.toolbox.images.ImageScrollPane;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * <p>This is a single point in an image (non-rotated, non-panned, non-zoomed)
 * positioned in a panel independent of zooming.
 */

public class ControlPoint extends Point2D.Double
{
    
    private ControlPointPair fPair = null;


    /**
     * Initialize a ControlPoint with the specified x, y parameters.
     * @param xVal Image pixel x coordinate of the point.
     * @param yVal Image pixel y coordinate of the point.
     */
    public ControlPoint(double xVal, double yVal)
    {
        this.setLocation(xVal, yVal);
    }
    
    /**
     * Initialize a ControlPoint with the specified Point2D parameter.
     * @param point Location of the point.
     */
    public ControlPoint(Point2D point)
    {
        this.setLocation(point);
    }
    
    /**
     * @return Radius of ControlPoint graphic.
     */
    public static int getRadius()
    {
        return CPSymbol.getRadius();
    }
    
    public void setPair(ControlPointPair pair)
    {
        fPair = pair;
    }

    public ControlPointPair getPair()
    {
        return fPair;
    }
    
    /**
     * Determines if the specified (x, y) coordinate is contained within the
     * ControlPoint.
     * @param xVal Image pixel x coordinate of the point.
     * @param yVal Image pixel y coordinate of the point.
     * @return True if coordinate is within graphic of ControlPoint, false otherwise.
     */
    public boolean hit(double xVal, double yVal)
    {
        // The hit area is a circle one unit wider than the symbol radius, 8 with the default
        // diameter, measured as the distance from this point's coordinates.
        return (getRadius() + 1 >= this.distance(xVal, yVal));
    }
    
    /**
     * <p>Moves ControlPoint to a new location in same panel.
     * @param xVal Image pixel x coordinate of the new point.
     * @param yVal Image pixel y coordinate of the new point.
     * @param panel Panel containing this ControlPoint.
     */
    public void move(double xVal, double yVal, JComponent panel)
    {
        // The fields are assigned directly, then the whole panel is repainted to show the new
        // position.
        x = xVal;
        y = yVal;
        panel.repaint();
    }

    /**
     * <p>Sets ControlPoint to a new location in same panel.
     * @param xVal Image pixel x coordinate of the new point.
     * @param yVal Image pixel y coordinate of the new point.
     * @param scrollPane Panel containing this ControlPoint.
     */
    void dragPoint(double xVal, double yVal, CPScrollPane scrollPane)
    {
        // Only change the location if it is bounded by the limits of the image.
        if ((xVal >= 0) &&
            (xVal <= ((ImageScrollPane)scrollPane).getImPanel().getImageWidth()) &&
            (yVal >= 0) &&
            ((yVal <= ((ImageScrollPane)scrollPane).getImPanel().getImageHeight())))
        {
            // A location outside 0 to the image width or height (inclusive) is ignored, and the
            // point stays where it was.
            this.move(xVal, yVal, ((ImageScrollPane)scrollPane).getImPanel());
        }
        
        // If we are dragging the predicted point out of the way
        ControlPointPair pair = this.getPair();
        // The pair must already be set. Clearing the predicted point makes the pair draw this
        // point as matched or unmatched from now on, even when the move above was rejected.
        if (pair.isPredicted(this))
        {
            pair.setPredictedPoint(null);
        }
    }


    /**
     * <p>Draw the point using the specified graphics tool (color,
     * transparency, etc.).
     */
    public void paintComponent(Graphics g, CPPanel panel)
    {
        Graphics2D g2 = ((Graphics2D)g);

        Point ps = ((ImagePanel)panel).toScreenCoordinates(this);
        // The symbol follows the pair's state, and the box is drawn only while the pair is active.
        // fPair must be set before painting.
        fPair.getCPSymbol(this).paintSymbol(g2, ps, fPair.isActive());
    }
}
