/*
 * Groups the input-image point and the base-image point picked for the same feature under one id.
 * It also holds an optional predicted point and an active flag. Points are compared by identity,
 * so a ControlPoint counts as input, base or predicted only if it is the very object stored.
 * getCPSymbol uses these checks to choose the marker each point is drawn with, and ControlPoint
 * draws a frame around the marker while the pair is active.
 */
package com.mathworks.toolbox.images.cpselect;

public class ControlPointPair
{
    private int fPairId;
    private ControlPoint fInputPoint = null;
    private ControlPoint fBasePoint = null;
    private ControlPoint fPredictedPoint = null;
    private boolean fActive;

    public static final int ERROR = -1;

    public ControlPointPair(int id)
    {
        fPairId = id;
        fActive = false;
        fInputPoint = null;
        fBasePoint = null;
        fPredictedPoint = null;
    }

    public CPSymbol getCPSymbol(ControlPoint point)
    {
        CPSymbol cp = null;

        // Predicted is checked first, so a point stored as predicted gets the predicted symbol
        // even if it also counts as matched.
        if (this.isPredicted(point)) {
            cp = CPSymbol.PREDICTED;
        }
        else if (this.isMatched(point)) {
            cp = CPSymbol.MATCHED;
        }
        else {
            cp = CPSymbol.UNMATCHED ;
        }

        return cp;
    }

    public void setActive(boolean active)
    {
        fActive = active;
    }
    public boolean isActive()
    {
        return fActive;
    }

    public boolean isPredicted(ControlPoint point)
    {
        // Identity comparison: only the predicted point itself counts as predicted, not another
        // point at the same location. The argument must not be null.
        return (point == fPredictedPoint);
    }

    public boolean isMatched()
    {
        // The pair counts as matched only when both sides are set; a predicted point does not
        // count toward this.
        return (fInputPoint != null & fBasePoint != null);
    }

    private boolean isMatched(ControlPoint point)
    {
        boolean matched = false;

        // A point is matched when it is one side of the pair and the other side is present. For
        // example, an input point with no base yet is drawn as unmatched.
        if ((this.isInput(point) & fBasePoint != null))
        {
            matched = true;
        }
        else if ((this.isBase(point) & fInputPoint != null))
        {
            matched = true;
        }

        return matched;
    }

    public boolean isInput(final ControlPoint point)
    {
        // Identity comparison, as in isPredicted: a different point at the same location is not
        // the input point.
        return (point == fInputPoint);
    }

    public boolean isBase(final ControlPoint point)
    {
        return (point == fBasePoint);
    }


    public boolean hasInputPoint()
    {
        return (fInputPoint != null);
    }

    public boolean hasBasePoint()
    {
        return (fBasePoint != null);
    }

    public boolean hasPredictedPoint()
    {
        return (fPredictedPoint != null);
    }

    public int getPairId()
    {
        return fPairId;
    }

    public void setInputPoint(ControlPoint point)
    {
        fInputPoint     = point;
    }

    public void setBasePoint(ControlPoint point)
    {
        fBasePoint     = point;
    }

    public ControlPoint getInputPoint()
    {
        return fInputPoint;
    }

    public ControlPoint getBasePoint()
    {
        return fBasePoint;
    }

    public void setPredictedPoint(ControlPoint point)
    {
         fPredictedPoint     = point;

    }

    public ControlPoint getPredictedPoint()
    {
        return fPredictedPoint;
    }
}
