/*
 * Table model that works on a timeseries UDD object passed in directly instead of a variable name.
 * Each operation packs that object and its arguments into an array and calls newrow, setdata or
 * updatecache through feval. The inherited matlabBusy flag and fCache bounds decide whether a
 * cache request is sent.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDObject;

public class TimeSeriesObjectTableModel extends TimeSeriesArrayEditorTableModel
{

    /** Timeseries UDD object */
    protected UDDObject timeseriesObj;

    /**
     * Constructor
     *
     */
    public TimeSeriesObjectTableModel(UDDObject obj, int cacheSize, int tableSize)
    {
        super(cacheSize, tableSize);
        timeseriesObj = obj;
        // Runs after timeseriesObj is stored, so init can use it.
        init(cacheSize, tableSize);
    }

    public void addNewRowInMatlab(int row)
    {
        Object[] inObj = new Object[3];
        inObj[0] = timeseriesObj;
        inObj[1] = newEditRow;
        inObj[2] = new Double(row);
        fMatlab.feval("newrow", inObj, 0, new  NewRowErrorHandler());
    }

    public void setTimeseriesDataInMatlab(Object data, int row, int column)
    {
        Object[] inObj = new Object[4];
        inObj[0] = timeseriesObj;
        inObj[1] = data;
        inObj[2] = new Double(row);
        inObj[3] = new Double(column);
        fMatlab.feval("setdata", inObj, 0, new EditErrorHandler());
    }

    public void updateCache(int row)
    {
        Object[] inObj = new Object[2];
        inObj[0] = timeseriesObj;
        inObj[1] = new Double(row);

        // While one updatecache call is pending, further requests are dropped; the callback clears
        // the flag.
        if (!matlabBusy)
        {
            matlabBusy = true;
            fMatlab.feval("updatecache", inObj, 0, new MatlabListener() {
                public void matlabEvent(MatlabEvent mlevent) {
                    matlabBusy = false;
                }
            });
        }
    }

    public void updateCacheNoQueue(int row)
    {
        // Skips the call when the row already lies in the cache, e.g. start 0, end 99, row 50.
        if ((row >= fCache.getStartRow()) && (row <= fCache.getEndRow()))
        {
            return;
        }

        Object[] inObj = new Object[2];
        inObj[0] = timeseriesObj;
        inObj[1] = new Double(row);
        fMatlab.feval("updatecache", inObj, 0, (MatlabListener) null);
    }
}
