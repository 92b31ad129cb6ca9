package com.mathworks.mwt.window;

import java.awt.Component;
import java.awt.event.WindowEvent;

/**
 * class MWWindowHider.
 * 
 * Hides the Window rather than disposing of it.
 */
public class MWWindowHider extends MWWindowActivater
{
    public
    MWWindowHider(Component thing)
    {
        // Activation handling is inherited. Only closing is replaced, and it never calls the
        // owner's closeWindow, so the window can be shown again.
        super(thing);
    }

    //--------------------------------------------------------------------------
    // Hides the Window in reponse to a "closing" event.
    //==========================================================================
    public void windowClosing(WindowEvent e)
    {
        // Just hide the Window rather than disposing
        e.getWindow().setVisible(false);
    }
}
