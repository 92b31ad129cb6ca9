/*
 * Tags a DateTimeType value as MATLAB "datetime", the type name sent when parsing limit text.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

public class DateTime extends DateTimeType{
    
    public DateTime(String dateString, String dateFormat, double[] datevec){
        super(dateString, dateFormat, datevec);
    }
    
    public String getMATLABType() {
        return "datetime";
    }
}
