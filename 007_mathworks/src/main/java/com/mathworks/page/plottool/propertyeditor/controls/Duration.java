/*
 * Tags a DateTimeType value as MATLAB "duration"; comparisons still use inherited datevec order.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

public class Duration extends DateTimeType{	
	
	public Duration(String dateString, String dateFormat, double[] datevec){
		super(dateString, dateFormat, datevec);
	}
	
	public String getMATLABType() {
		return "duration";
	}
}
