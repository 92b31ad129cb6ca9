/*
 * Serves as the drop target for moving a client or group out into its own window. It fixes a frame
 * size once at construction, proposes a floating location of that size under the cursor, shows it
 * as a screen outline, and on drop hands the location to the desktop.
 */
package com.mathworks.mwswing.desk;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

/****************************************************************
 * Internal class for storing a drop target for a client or group also external
 */
class DTExternalTarget implements DTDropTarget {

    private Desktop       fDesktop;
    private int             fWidth;         // width of external frame
    private int             fHeight;        // height of external frame

    private static final int TITLE_HEIGHT   = 20;
    private static final int MENU_HEIGHT    = 22;
    private static final int STATUS_HEIGHT  = 21;
    private static final int BORDER_THICKNESS = 6;

    DTExternalTarget (Desktop desktop, DTClient client) {
        this (desktop,
                client.getInternalFrame(),
                client.getLocation(),
                client.getLastUndockedLocation());
    }

    DTExternalTarget (Desktop desktop, DTGroup group) {
        this (desktop,
                group.getDocumentContainer(),
                group.getLocation(),
                group.getLastOutLocation());
    }

    /**
     * Size comes from the last outside location when there is one. Otherwise, if there is a
     * location and the container is parented and visible, it is the container's size plus border,
     * menu and status heights, plus a title height when the frame's title bar is hidden.
     */
    DTExternalTarget (Desktop desktop, DTContainer container, DTLocation location, DTFloatingLocation outLocation) {
        fDesktop    = desktop;

        if (outLocation != null) {
            fWidth  = outLocation.getFrameWidth();
            fHeight = outLocation.getFrameHeight();
        } else if (location != null) {
            Component frame = (Component)container;
            if (frame.getParent() != null && frame.isVisible()) {
                fWidth  = frame.getWidth() + BORDER_THICKNESS;
                fHeight = frame.getHeight()+ MENU_HEIGHT + STATUS_HEIGHT + BORDER_THICKNESS;
                if (frame instanceof DTInternalFrame && !((DTInternalFrame)frame).isTitleBarVisible()) fHeight += TITLE_HEIGHT;
            }
        }

        // Any size still zero or negative falls back to a quarter of the screen in each direction,
        // for example 480x270 on a 1920x1080 screen.
        if (fWidth <= 0 || fHeight <= 0) {
            Dimension desktopSize = Toolkit.getDefaultToolkit().getScreenSize();
            fWidth  = (desktopSize.width >> 2);
            fHeight = (desktopSize.height>> 2);
        }
    }

    public DTLocation getDropLocation(Object dragContext, int xc, int yc, DTLocation locationCache) {
        DTFloatingLocation newLocation;
        // A cached location is reused only when it is an external floating one; otherwise a new
        // external one is made.
        if (locationCache instanceof DTFloatingLocation && ((DTFloatingLocation)locationCache).isExternal()) {
            newLocation = (DTFloatingLocation)locationCache;
        } else {
            newLocation = new DTFloatingLocation(true);
        }
        // Centres the frame horizontally on the cursor, with its top 10 pixels below it: a
        // 480-wide frame with the cursor at (600,300) starts at (360,310).
        newLocation.setFrameBounds(xc - (fWidth>>1), yc + 10,
                fWidth, fHeight);
        return newLocation;
    }

    public String getDropHint(Object dragContext, DTLocation dropLocation) {
        return DTDragUtilities.getToOutsideHint(dragContext);
    }

    public void drawDropOutline(DTLocation dropLocation) {
        DTFloatingLocation location = (DTFloatingLocation)dropLocation;
        // No component is passed, so the native path treats these as screen coordinates and the
        // AWT path draws nothing.
        DTDragUtilities.drawOutline(null,
                location.getFrameX(), location.getFrameY(),
                location.getFrameWidth(), location.getFrameHeight());
    }

    public void drop(Object dragContext, DTLocation targetLocation) {
        if (dragContext instanceof DTClient) {
            fDesktop.setClientLocation((DTClient)dragContext, targetLocation);
        } else if (dragContext instanceof DTGroup) {
            fDesktop.setGroupLocation((DTGroup)dragContext, targetLocation);
        } else if (dragContext instanceof DTDocumentContainer) {
            // A document container moves as its group; without a group the drop does nothing.
            DTGroup group = ((DTDocumentContainer)dragContext).getGroup();
            if (group != null) fDesktop.setGroupLocation(group, targetLocation);
        }
    }
}
