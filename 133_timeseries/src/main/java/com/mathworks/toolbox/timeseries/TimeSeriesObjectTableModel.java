/*
 * Table model that sends new rows, cell edits and cache rebuilds to MATLAB through the adaptor
 * object in ftstableadaptor, not through a variable name. The constructor stores the adaptor
 * before init() runs.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;

//extension mechanism here.
public class TimeSeriesObjectTableModel extends TimeSeriesArrayEditorTableModel {
    
    protected UDDObject ftstableadaptor;
    public TimeSeriesObjectTableModel(UDDObject ts) {
        super();
        ftstableadaptor = ts;
        init();
    }
    
    public void addNewRowInMatlab(int row) {
        fMatlab.feval("newrow", new Object[] {ftstableadaptor, newEditRow, new Integer(row)}, 0,new NewRowErrorHandler());        
    }
    public void setTimeseriesDataInMatlab(Object newVal, int row, int col) {
        fMatlab.feval("setdata", new Object[] {ftstableadaptor,newVal,new Integer(row), new Integer(col)}, 0, new EditErrorHandler());
    }
    
    protected Object buildCacheInMATLAB(int firstViewableRow, int firstViewableColumn) {
        try {
            // Reads the adaptor's Timeseries property, then passes it with the top-left visible
            // row and column to build the cache.
            Object timeseries = Matlab.mtFeval("get",new Object[]{ftstableadaptor,"Timeseries"},1);
            return Matlab.mtFeval("tsguis.UpdateArrayEditorTableCache",new Object[]{timeseries,new Integer(firstViewableRow),new Integer(firstViewableColumn)},1);
        } catch (Exception e ) {
            // A failure in either MATLAB call returns null instead of a cache.
            return null;
        }
        
    }
}
