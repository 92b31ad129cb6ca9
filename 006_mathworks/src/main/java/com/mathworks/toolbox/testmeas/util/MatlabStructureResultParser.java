package com.mathworks.toolbox.testmeas.util;

import com.mathworks.util.Assert;

import java.util.HashMap;

/**
 * Abstract base class that makes the job of parsing MATLAB structure results
 * much easier.
 */
public abstract class MatlabStructureResultParser {
	
	/**
	 * Maps each MATLAB field name to its value. It is filled once in the constructor, and names
	 * are matched case-sensitively as map keys.
	 */
	HashMap fMapFields;
	
	/** Constructor */
	protected MatlabStructureResultParser(Object[] result) {
		//Make sure MATLAB returned us a correctly formatted structure..
		Assert._assert((result.length == 2) && 
				       (result[0] instanceof String[]) &&
				       ((result[1] instanceof Object[]) &&
						(((Object[])result[1]).length == 1) &&
						((((Object[])result[1])[0]) instanceof Object[]) &&
						((((Object[])(((Object[])result[1])[0])).length ==
							(((String[])result[0]).length)))),
				"MATLAB result passed to MatlabStructureResultParser "+
				"doesn't fit the expected layout.");
		
		//Fill up the map..
		fMapFields = new HashMap();
		// result[0] holds the field names and result[1][0] holds the values in the same order. The
		// assertion above requires both to have the same length, so names[i] pairs with values[i].
		String fieldNames[] = (String[]) result[0];
		Object fieldValues[] = (Object[]) ((Object[]) result[1])[0];
		for (int i = 0; i < fieldNames.length; i++) {
			fMapFields.put(fieldNames[i],fieldValues[i]);
		}
	}
	
	/** Extracts field from loaded structure, expecting a character String */
	protected String getStringField(String strFieldName) {
		Object temp = getObjectField(strFieldName);	
		Assert._assert(temp.getClass() == String.class,
				"MATLAB field '" + strFieldName + 
				"' was of type " + temp.getClass() + 
				", instead of type String");
		return (String)temp;
	}
	
	/** Extracts field from loaded structure, expecting a character String array */
	protected String[] getStringArrayField(String strFieldName) {
		Object temp = getObjectField(strFieldName);	
		Assert._assert(temp.getClass() == String[].class,
				"MATLAB field '" + strFieldName + 
				"' was of type " + temp.getClass() + 
				", instead of type String[]");
		return (String[])temp;
	}
	
	/** Extracts field from loaded structure, expecting an integer */
	protected int getIntField(String strFieldName) {
		// Numbers arrive as double[]. The cast truncates toward zero, so 2.7 gives 2 and -2.7
		// gives -2.
		double doubleField = getDoubleField(strFieldName);		
		return (int)doubleField;
	}
	
	/** Extracts field from loaded structure, expecting a integer array */
	protected int[] getIntArrayField(String strFieldName) {
		double doubleArray[] = getDoubleArrayField(strFieldName);
		int length = doubleArray.length;
		int intArray[] = new int[length];
		for (int i = 0; i < length; i++) {
			// Each element is truncated toward zero the same way as in getIntField.
			intArray[i] = (int)doubleArray[i];
		}
		return intArray;
	}
	
	/** Extracts field from loaded structure, expecting a double */
	protected double getDoubleField(String strFieldName) {
		double[] returnDoubles;
		Object temp = getObjectField(strFieldName);	
		
		try {
			returnDoubles = (double[])temp;
		} catch (Exception e) {
			Assert._assert(false,"Expected type double[]");
			return 0;
		}
		// Only the first element is read, so a multi-element field yields just its first value.
		return returnDoubles[0];
	}
	
	/** Extracts field from loaded structure, expecting a double array */
	protected double[] getDoubleArrayField(String strFieldName) {
		double[] returnDoubleArray = {0};
		Object temp = getObjectField(strFieldName);	
		
		try {
			returnDoubleArray = (double[])temp;
		} catch (Exception e) {
			Assert._assert(false,"Expected type double[]");
		}
		return returnDoubleArray;
	}
	
	/** Extracts field from loaded structure, expecting anything */
	private Object getObjectField(String strFieldName) {
		// An unknown field name fails the assertion.
		Object temp = fMapFields.get(strFieldName);
		Assert._assert(temp != null , 
				"Attempt to access unknown MATLAB field '" + strFieldName + "'");
		return temp;	
	}
}
