package com.mathworks.page.plottool.propertyeditor.controls;

import java.util.Arrays;

/** Abstract Class for Date, Duration, and Datetime types
 * in the Property Editor
 * 
 * fDateString: String to be seen by the user in the Property Editor.
 * fFormat: {@link SimpleDateFormat}, used to defined date string on the MATLAB side.
*    Format of the date string as defined by the user in their code (on the MATLAB side)
 * fDatevec: Double[] for comparison between date/time properties in the Property Editor
*    Matlab's DATEVEC output 
 */
public abstract class DateTimeType  {
	protected String fDateString;
	protected String fFormat;
	protected double[] fDatevec;
	
	public DateTimeType(String dateString, String dateFormat, double[] datevec){
		this.fDateString = dateString;
		this.fFormat = dateFormat;
		this.fDatevec = datevec;
	}

	/** 
	 * Compare fDatevec in the objects and return true if they're equal. Else false.
	 */
	public boolean equals(Object comparisonObject){
        // Equality uses only fDatevec. A Duration and a DateTime with the same vector are equal,
        // and the string and format are ignored.
        if (!(comparisonObject instanceof DateTimeType)) {
            return false;
        }
        
        DateTimeType otherDateTime = (DateTimeType) comparisonObject;
        return Arrays.equals(otherDateTime.fDatevec, this.fDatevec);
	}
	
	/**
	 * @return  fDateString which is the date label displayed in the UI
	 */
	public String toString(){
		return fDateString;
	}
	
	/**
	 * @return true if fDatevec of this object is greater than the 
	 * comparison keys
	 */
	public boolean isGreaterThan(DateTimeType key){

		// Compares the first six elements in order, most significant first, so both vectors need
		// at least six. For example, [0 0 0 1 30 0] is less than [0 0 0 2 0 0] at index 3, even
		// though 30 > 0 later.
		for(int i=0; i < 6;i++){
			// if first value(more significant than next value) is greater
			//return true
			if(fDatevec[i] > key.getDatevec()[i]){
				return true;
			}
			// if the time units [0 0 0 1 0 0] are less 
			//than the time units [0 0 0 2 0 0] return false no matter what the
			//other values in the row are
			if(fDatevec[i] < key.getDatevec()[i]){
				return false;
			}
			else{
				continue;
			}
		}
		//it is false because they are equal
		return false;
	}

	/**
	 * @return true if fDatevec of this object is less than the 
	 * comparison keys
	 */
	public boolean isLessThan(DateTimeType key){
		
		// Mirror of isGreaterThan; equal vectors give false in both methods.
		for(int i=0; i < 6;i++){
			// if first value(more significant than second value) is less
			//return true
			if(fDatevec[i] < key.getDatevec()[i]){
				return true;
			}
			// if the time units [0 0 0 1 0 0] are less 
			//than the time units [0 0 0 2 0 0] return false
			if(fDatevec[i] > key.getDatevec()[i]){
				return false;
			}
			else{
				continue;
			}
		}
		//it is false because they are equal
		return false;
	}
	
	/**
	* accessor - gets DataTimeType fDateString
	*/	
	public String getDateString(){
		return fDateString;
	}
	
	/**
	* accessor - sets DataTimeType fDateString
	*/	
	public void setDateString(String DateString){
		this.fDateString = DateString;
	}
	
	/**
	 * accessor-
	 * fFormat: {@link SimpleDateFormat}, used to defined date string on the MATLAB side.
	 */
	public String getFormat(){
		return fFormat;
	}
	
	/**
	 * accessor-
	 * fDatevec: the output of using MATLAB's DATEVEC on a DateTimeType object
	 */
	public double[] getDatevec(){
		// Returns the stored array itself, so a caller that changes it alters this object's
		// ordering and equality.
		return fDatevec;
	}
	
	/** 
	 * Returns the string of MATLAB Type
	 */
	public abstract String getMATLABType();
}
