package com.mathworks.beans.event;

import java.util.EventObject;

/**
 *  Fired when data changes.
 *  Holds the <i>data</i> (a <code>double</code>).
 *
 *@see DataListener
 */
public class DataEvent extends EventObject
{
    private double theScalarData;

    /**
     *@param source  the <code>Object</code> on which the <code>Event</code>
     *  occurred.
     *@param scalarData  the new scalar <code>double</code> data for this
     *  <code>DataEvent</code>.
     */
    public DataEvent(Object source, double scalarData)
    {
        super(source);
        theScalarData = scalarData;
    }

    /**
     *@return    the new scalar <code>double</code> data associated with this
     *  <code>DataEvent</code>.
     */
    public double getData()
    {
        return theScalarData;
    }


    /**
     *@param theScalarData  the new scalar <code>double</code> data associated
     *  with this <code>DataEvent</code>.
     */
    public void setData(double theScalarData)
    {
        // The event is mutable: anyone holding this object afterwards, including later listeners
        // given the same instance, sees the new value.
        this.theScalarData = theScalarData;
    }
}
