/*
 * Number field that keeps only digits and '-' as the user types and reads its text back as a Long,
 * or as an Integer after setLong(false). initDocument creates the filtering document only if none
 * exists.
 */
package com.mathworks.page.propertyexplorer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class IntegerComponent extends NumberComponent 
{  
	/**
	 * True by default; decides whether getDisplayedValue builds a Long or an Integer.
	 */
	boolean mbLong;
	
	public IntegerComponent()
	{
		super();
		mbLong = true;
	}

	public void initDocument() 
	{
    if (mdocNumber == null)
      mdocNumber = new IntegerDocument();
	}
  
  protected void setLong(boolean bLong)
  {
    mbLong = bLong;
  }
  
  public Object getDisplayedValue() 
  {
  	Object ret = null;
  	
  	// Parsing throws NumberFormatException for text such as "", "-" or "1-2", because the document
  	// filter does not check where '-' appears.
  	if (mbLong)
  		ret = new Long(mtxtNumber.getText());
  	else
  		ret = new Integer(mtxtNumber.getText());
  	
  	return(ret);
  }
  
  protected class IntegerDocument extends PlainDocument 
  {
    public void insertString(int offs, String str, AttributeSet a) 
    	throws BadLocationException 
    {
      char[] source = str.toCharArray    ();
      char[] result = new char[source.length];
      int j = 0;
      
      // The length is read once before filtering; at 10 or more characters nothing is kept and an
      // empty string is inserted.
      int nOld = getLength();

      for (int i = 0; (i < source.length) && (nOld < 10); i++) 
      {
        if (Character.isDigit(source[i]) || (source[i] == '-')) 
        {
          result[j++] = source[i];
        }
      }
      super.insertString(offs, new String(result, 0, j), a);
    }
  }
}
