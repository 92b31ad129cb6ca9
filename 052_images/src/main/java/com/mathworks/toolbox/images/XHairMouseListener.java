package com.mathworks.toolbox.images;

import java.awt.geom.Point2D;

/** 
* XHairListener is a listener for pixel region mode. It has 
* different behavior than the default - the target area is
* the bounding box for the crosshair rather than the context rect.
*/

class XHairMouseListener extends ContextRectMouseListener
{

    public XHairMouseListener(ImagePanel scrollPane, ContextRect contextRect)
    {
        super(scrollPane, contextRect);
    }

    // Returns true if the point falls within the XHair's target rectangle,
    // i.e., a bigger zone than the xhair itself.
    //
    boolean isRectHit(Point2D screenPoint)
    {
        return isWithinXHair(screenPoint);
    }

    /**
     * Tests against the crosshair bounding box from the context rect rather than its screen
     * rectangle. That box is the only difference from PlainContextRectMouseListener.
     */
    private boolean isWithinXHair(Point2D screenPoint)
    {
        if (getContextRect().findXHairBoundingBox().contains(
          screenPoint.getX(),
          screenPoint.getY()))
        {
            return true;
        }
        return false;
    }
}
