package com.mathworks.widgets.desk;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * The window of an undocked client that stays on top of the frame it belongs to (the main frame,
 * or its group's frame): it holds the client's internal frame at the client's floating location.
 * An anchored window is one that was opened from the client's docked place.
 */
class DTOnTopWindow extends JDialog
{
    private final DTClient fClient;
    private final DTLocation fLocation;
    private boolean fHasBeenDisposed;

    DTOnTopWindow(Desktop desktop, DTFrame owner, DTClient client, DTLocation location)
    {
        super(owner);
        fClient = client;
        fLocation = location;
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(client.getTitle());
        getContentPane().add(client.getInternalFrame(), BorderLayout.CENTER);
        if (location instanceof DTFloatingLocation)
        {
            Rectangle bounds = ((DTFloatingLocation) location).getRestoreBounds();
            if (bounds != null && bounds.width > 0 && bounds.height > 0)
                setBounds(bounds);
            else
                pack();
        }
        else
        {
            pack();
        }
    }

    DTOccupant getOccupant()
    {
        return fClient;
    }

    boolean hasBeenDisposed()
    {
        return fHasBeenDisposed;
    }

    /** An anchored window keeps to its client's docked place; an unanchored one floats free. */
    void setAnchored(boolean anchored)
    {
        if (fLocation instanceof DTFloatingLocation)
            ((DTFloatingLocation) fLocation).setAnchored(anchored);
        if (anchored && isVisible() && !fClient.isSelected())
            setVisible(false);
    }

    public void dispose()
    {
        fHasBeenDisposed = true;
        super.dispose();
    }
}
