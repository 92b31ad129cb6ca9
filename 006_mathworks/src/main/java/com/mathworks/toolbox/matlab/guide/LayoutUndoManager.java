/*
 * Extends the undo manager with a busy flag that begin sets and finish clears. The flag is false
 * after construction.
 */
package com.mathworks.toolbox.matlab.guide;

import com.mathworks.mwt.undo.UndoManager;

public class LayoutUndoManager extends UndoManager
{
    private boolean fBusy;
    
    public LayoutUndoManager()
    {
        fBusy = false;
    }
    
    void begin()
    {
        fBusy = true;
    }
    
    void finish()
    {
        fBusy = false;
    }
    
    boolean isBusy()
    {
        return fBusy;
    }
}
