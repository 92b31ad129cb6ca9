package com.mathworks.toolbox.images;

import java.awt.geom.Point2D;

/** 
* PlainContextRectMouseListener is a listener for control point mode. The
* target area is the screen rectangle of the context rect itself.
*/

public class PlainContextRectMouseListener extends ContextRectMouseListener
{

    public PlainContextRectMouseListener(ImagePanel scrollPane, ContextRect contextRect)
    {
        super(scrollPane, contextRect);
    }
    boolean isRectHit(Point2D screenPoint)
    {
        return isInsideContextRect(screenPoint);
    }
    /**
     * The hit area is exactly the context rect's screen rectangle. No margin is added around it,
     * unlike XHairMouseListener.
     */
    private boolean isInsideContextRect(Point2D screenPoint)
    {
        if (getContextRect().getScreenRect().contains(screenPoint))
        {
            return true;
        }
        return false;
    }
}
