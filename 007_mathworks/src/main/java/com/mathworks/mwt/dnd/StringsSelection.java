/*
 * Wraps a string array as drag-and-drop data offered only in DragItem.STRINGS_FLAVOR;
 * getTransferData returns the same array reference passed to the constructor.
 */
package com.mathworks.mwt.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class StringsSelection implements Transferable
{
    private String[] fStrings;

    private DataFlavor[] fLavors = { DragItem.STRINGS_FLAVOR };

    public StringsSelection( String[] strs )
    {
	fStrings = strs;
    }
    
    public synchronized DataFlavor[] getTransferDataFlavors() 
    {
	return fLavors;
    }

    public boolean isDataFlavorSupported( DataFlavor flavor )
    {
	return flavor.equals( fLavors[ 0 ] );
    }

    public synchronized Object getTransferData( DataFlavor flavor ) 
	throws UnsupportedFlavorException
    {
	// Any other flavor throws UnsupportedFlavorException, and a null flavor throws
	// NullPointerException from equals.
	if( flavor.equals( fLavors[ 0 ] ) )
	{
	    return fStrings;
	}
	else
	{
	    throw new UnsupportedFlavorException( flavor );
	}
    }
}
