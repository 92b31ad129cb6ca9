package com.mathworks.page.plottool.propertyeditor.controls;

import java.util.Vector;

/**
 * ValueStringVector is a simple one dimensional associate vector:
 *
 * putValueString puts the value, string object pair in vector,
 * valueToString return the string object given value.
 * stringToValue return the value object given string.
 * remove remove either value or string and its companion item.
 */
public class ValueStringVector
{
  /**
   * Parallel vectors: the string at index i pairs with the value at index i. Duplicates are kept,
   * and lookups return the first match or null.
   */
  private Vector valueVector = new Vector();
  private Vector stringVector = new Vector();

  public void putValueString(String string, Object value)
  {
    stringVector.add(string);
    valueVector.add(value);

  }

  public String valueToString(Object value)
  {
    int i = valueVector.indexOf(value);
    String string = null;

		if(i != -1)
		{
			string = (String)stringVector.get(i);
		}
    return string;
  }

  public Object stringToValue(String string)
  {
    int i = stringVector.indexOf(string);
    Object value = null;

		if(i != -1)
		{
    	value = valueVector.get(i);
		}
    return value;
  }

  /**
   * Strings are searched before values, and only the first matching pair is removed. Returns false
   * when neither vector holds obj.
   */
  public boolean remove(Object obj)
  {
    int i = stringVector.indexOf(obj);
  	boolean retValue = false;

    if (i == -1) {
      i = valueVector.indexOf(obj);
    }

    if (i != -1) {
    	retValue = true;
      stringVector.remove(i);
      valueVector.remove(i);
    }



    return retValue;
  }
}
