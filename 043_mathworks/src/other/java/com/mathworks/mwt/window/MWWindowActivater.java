package com.mathworks.mwt.window;

import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener that forwards activation and closing to the watched component when it is an
 * MWWindowOwner.
 */
public class MWWindowActivater extends WindowAdapter
{
    // Platform code 0 denotes the Macintosh
    private static boolean sMacintosh = (PlatformInfo.getPlatform() == 0);

    private Component       fThing;
    private MWWindowOwner   fOwner;

    public
    MWWindowActivater(Component thing)
    {
	super();

        // If the "thing" that we're "listening" to "owns" a particular
        // window then set up so that we can exercise that ownership.
        fThing = thing;
        // A null or non-owner component leaves fOwner null, and closing then disposes of the
        // window.
        if (fThing instanceof MWWindowOwner)
            fOwner = (MWWindowOwner)thing;
    }

    //--------------------------------------------------------------------------
    // Tells the owner (if any) that its window became active.
    //==========================================================================
    public void windowActivated(WindowEvent e)
    {
        // On the Macintosh the component is also enabled while active and disabled while inactive.
        if (fOwner != null)
            fOwner.setActive(true);

        // The following check is only cosmetic and is here to enable/disable and obscure the
        // menubar area when a window is closed or activated.
        if (sMacintosh && fThing != null)
            fThing.setEnabled(true);
    }

    //--------------------------------------------------------------------------
    // Tells the owner (if any) that its window is no longer active.
    //==========================================================================
    public void windowDeactivated(WindowEvent e)
    {
        if (fOwner != null)
            fOwner.setActive(false);

        // The following check is only cosmetic and is here to enable/disable and obscure the
        // menubar area when a window is closed or activated.
        if (sMacintosh && fThing != null)
            fThing.setEnabled(false);
    }

    //--------------------------------------------------------------------------
    // Closes the window through its owner, or disposes of it if there is none.
    //==========================================================================
    public void windowClosing(WindowEvent e)
    {
        // If closeWindow returns nonzero, both references are kept so a later closing event can
        // try again.
        if (fOwner != null)
        {
            // Ask the owner to close the window.
            if (fOwner.closeWindow() == 0)
            {
                // Closed properly so get rid of the references we held to
                // the objects involved.
                fOwner = null;
                fThing = null;
            }
        }
        else
        {
            // Dispose of the Window and get rid of the reference we had to it.
            e.getWindow().dispose();

            // fOwner is already null on this path, so both references are released.
            fThing = null;
        }
    }
}
