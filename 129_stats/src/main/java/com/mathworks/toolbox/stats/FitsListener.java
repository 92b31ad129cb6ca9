/*
 * Callbacks telling a listener that a fit changed state or fits were deleted.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.jmi.bean.UDDObject;

public interface FitsListener
{
    void fitsStateChanged(UDDObject fits, int status, 
                          String oldName, String newName);
    void fitsDeleted(String fitNames[]);
}
