package com.mathworks.toolbox.testmeas.util;

import com.mathworks.util.Assert;

import java.util.HashMap;

/**
 * Parses a MATLAB structure result given as an array of field names
 * and a matching array of field values.
 *
 * Assumes all field values are numbers or strings.
 */
public abstract class MatlabStructureResultParser {
	
	/**
	 * Maps each field name to its value. It is filled once, by the constructor.
	 */
	HashMap fMapFields;
	
	/**
	 * Expects vResults = { String[] names, { Object[] values } }. The values sit one level deeper,
	 * inside a one-element Object[], and must match the names in count.
	 */
	protected MatlabStructureResultParser (Object[] vResults) {

		// Cheap error checking of the layout of the result passed in
		Assert._assert (
			vResults.length == 2 &&
			vResults[0] instanceof String[] &&
			vResults[1] instanceof Object[] &&
			((Object[])vResults[1]).length == 1 &&
			((Object[])vResults[1])[0] instanceof Object[] &&
			((Object[])((Object[])vResults[1])[0]).length == ((String[])vResults[0]).length,
			"MATLAB result passed to MatlabStructureResultParser doesn't fit the expected layout.");
	
		// Put the results in a table.
		fMapFields = new HashMap();
		String[] vFieldNames = (String[])vResults[0];
		Object[] vFieldValues = (Object[])((Object[])vResults[1])[0];
		// A repeated field name keeps the value of its last occurrence.
		for (int i = 0; i < vFieldNames.length; ++i)
			fMapFields.put (vFieldNames[i], vFieldValues[i]);
	}
	
	protected String getStringField (String sField) {
		Object o = getObjectField (sField);
		
		// The class must be exactly String, so any other value type trips the assert.
		Assert._assert (o.getClass() == stringClass(), "MATLAB field '"+sField+"' was of type "+o.getClass() +", instead of type String");
		
		return (String)o;
 	}

	protected String[] getStringArrayField (String sField) {
		Object o = getObjectField (sField);

		Assert._assert (o.getClass() == stringArrayClass(), "MATLAB field '"+sField+"' was of type "+o.getClass() +", instead of type String[]");
		
		return (String[])o;
	}

	/**
	 * The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
	 */
	protected int getIntField (String sField) {
		return (int) getDoubleField(sField);
 	}

	protected int[] getIntArrayField (String sField) {
		double[] tempDouble = getDoubleArrayField(sField);
		int len = tempDouble.length;
		int[] tempIntArray = new int[len];

		for (int i=0; i<len; i++)
			tempIntArray[i] = (int)tempDouble[i];

		return tempIntArray;
	}

	/**
	 * Numbers arrive as double[] and only the first element is returned. A value of any other type
	 * gives 0.0 if execution continues past the assert.
	 */
	protected double getDoubleField (String sField) {
		// ToDo: check access to sField -- ok, but what about its type?
		// Do we accept int, short, or other numeric types?
		Object o = getObjectField (sField);
		double[] oValue = null;

		try {
			oValue = (double[])o;
		} catch (Exception ex) {
			Assert._assert(false, "Expected type double[]");
			return 0.0;			
		}
		
		return oValue[0];
	}

	protected double[] getDoubleArrayField (String sField){
		// ToDo: check access to sField -- ok, but what about its type?
		// Do we check for int, short, or what?
		Object o = getObjectField (sField);
		double[] oValue;

		try {
			oValue = (double[])o;
		} catch (Exception ex) {
			Assert._assert(false, "Expected type double[]");
			// The fallback is a one-element array holding 0.0, so callers still get a usable
			// length.
			oValue = new double[1];
			oValue[0] = 0.0;
		}
		
		return oValue;
	}

	/**
	 * A name mapped to null fails the same assert as an unknown name.
	 */
	private Object getObjectField (String sField) {
		Object vValue = fMapFields.get(sField);
		Assert._assert (vValue != null, "Attempt to access unknown MATLAB field '"+sField+"'");
		return vValue;
	}
	
	private static Class stringClass;
	private static Class stringArrayClass;
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked error, so callers need no throws
	 * clause.
	 */
	static Class classForName (String sClassName) {
		try {
			return Class.forName (sClassName);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
		}
	}

	/**
	 * Resolved on first use and cached in the static field.
	 */
	static Class stringClass () {
		if (stringClass == null)
			stringClass = classForName ("java.lang.String");
		return stringClass;
	}
	
	static Class stringArrayClass () {
		if (stringArrayClass == null)
			stringArrayClass = classForName ("[Ljava.lang.String;");
		return stringArrayClass;
	}

}
