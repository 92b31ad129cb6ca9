/*
 * Extends Session with a session's plotting state: raw data and a list view of it, evaluated
 * parameters and the full parameter list, colors, marks and y-axis values. Each field is a plain
 * property whose setter stores the given array or list reference without copying. Later changes
 * the caller makes through that reference therefore show up in what the getter returns.
 */
package com.mathworks.toolbox.comm;

import java.util.List;

public class SessionBean extends Session {
    
    //store the data array
    private Object[] data;
    private List dataView;
    
    //store the params after evaluation
    private Object[] paramsEvaled;
    
    //store the whole list of params
    private List paramsList;
 
    //store color values
    private Object[] colors;
    
    //store mark types
    private Object[] marks;
    
    //y axis values
    private double[] yAxis;
    
    /**
     * Stays null until first set, as does every field here.
     */
    public void setData(Object[] data) {
        this.data = data;
    }
    
    public Object[] getData() {
        return data;
    }
    
    public void setDataView(List dataView) {
        this.dataView = dataView;
    }
    
    public List getDataView() {
        return dataView;
    }
    
    public void setParamsEvaled(Object[] paramsEvaled) {
        this.paramsEvaled = paramsEvaled;
    }
    
    public Object[] getParamsEvaled() {
        return paramsEvaled;
    }
    
    public void setParamsList(List paramsList) {
        this.paramsList = paramsList;
    }
    
    public List getParamsList() {
        return paramsList;
    }
    
    public void setColors(Object[] colors) {
        this.colors = colors;
    }
    
    public Object[] getColors() {
        return colors;
    }
    
    public void setMarks(Object[] marks) {
        this.marks = marks;
    }
    
    public Object[] getMarks() {
        return marks;
    }
    
    public void setYAxis(double[] yAxis) {
        this.yAxis = yAxis;
    }
    
    public double[] getYAxis() {
        return yAxis;
    }
    
}
