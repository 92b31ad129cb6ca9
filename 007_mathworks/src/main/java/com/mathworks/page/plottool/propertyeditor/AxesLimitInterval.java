/*
 * Holds a pair of axis limits of one element type and turns them into the matching pair of
 * AxesLimit controls. createAxesLimits picks the control type from the runtime classes of both
 * ends. The nested exception carries a MATLAB type name for callers that reject a limit format.
 */
package com.mathworks.page.plottool.propertyeditor;

import com.mathworks.page.plottool.propertyeditor.controls.AxesLimit;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalAxesLimit;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalType;
import com.mathworks.page.plottool.propertyeditor.controls.DateTimeAxesLimit;
import com.mathworks.page.plottool.propertyeditor.controls.DateTimeType;
import com.mathworks.page.plottool.propertyeditor.controls.NumericAxesLimit;

/**
 *
 * Utility class used to hold left and right limits
 *
 */
public class AxesLimitInterval<T>
{
    private T fLeft;
    private T fRight;

    public AxesLimitInterval(T left, T right)
    {
        fLeft = left;
        fRight = right;
    }

    /**
     * Two intervals are equal when both ends match, using the equals of the argument's own end
     * values. The type parameter is not compared, so a raw interval with equal ends also matches.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof AxesLimitInterval))
        {
            return false;
        }

        AxesLimitInterval interval = (AxesLimitInterval)obj;
        return interval.fLeft.equals(fLeft) && interval.fRight.equals(fRight);
    }

    public T getLeft()
    {
        return fLeft;
    }

    public T getRight()
    {
        return fRight;
    }

    public void setLeft(T left)
    {
        fLeft = left;
    }

    public void setRight(T right)
    {
        fRight = right;
    }

    public boolean isNumeric()
    {
        return (fLeft instanceof Double) && (fRight instanceof Double);
    }

    public boolean isCategorical()
    {
        return (fLeft instanceof CategoricalType) && (fRight instanceof CategoricalType);
    }

    /**
     * Numeric controls need both ends to be Double, and categorical controls need both to be
     * CategoricalType. Every other combination, including a Double paired with a CategoricalType,
     * is cast to DateTimeType. Element 0 is always the left limit and element 1 the right.
     */
    public AxesLimit[] createAxesLimits()
    {
        AxesLimit[] limits = new AxesLimit[2];

        if (isNumeric())
        {
            limits[0] = new NumericAxesLimit((Double)getLeft());
            limits[1] = new NumericAxesLimit((Double)getRight());
        }
        else if(isCategorical())
        {
            limits[0] = new CategoricalAxesLimit((CategoricalType)getLeft());
            limits[1] = new CategoricalAxesLimit((CategoricalType)getRight());
        }
        else
        {
            limits[0] = new DateTimeAxesLimit((DateTimeType) getLeft());
            limits[1] = new DateTimeAxesLimit((DateTimeType) getRight());
        }
        return limits;
    }

    /**
     * Holds only the MATLAB type name given to the constructor; no message is passed to the
     * superclass.
     */
    public static class AxesLimitFormatException extends IllegalArgumentException {
        private String iMATLABType;
        public AxesLimitFormatException(final String pMATLABType) {
            iMATLABType = pMATLABType;
        }

        public String getMATLABType() {
            return iMATLABType;
        }
    }
}
