package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJTextField;

//Class LUTTextField is used as a table editor
public class LUTTextField extends MJTextField
{
    public LUTTextField()
    {
    }
    
	public boolean isManagingFocus()
	{
		return true;
	}
	
	/**
	 * Takes focus and selects the existing text as soon as it is shown, so typing replaces the
	 * cell value.
	 */
	public void addNotify()
	{
		super.addNotify();
		requestFocus();
		selectAll();
	}
}
