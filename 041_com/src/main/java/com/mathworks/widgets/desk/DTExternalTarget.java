package com.mathworks.widgets.desk;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * DTExternalTarget is the target used for dropping a DTClient or DTGroup
 * outside of the DesktopFrame.
 */
class DTExternalTarget implements DTDropTarget {
    private Desktop fDesktop;
    private int     fWidth;
    private int     fHeight;

    private static final int TITLE_HEIGHT = 20;
    private static final int MENU_HEIGHT = 22;
    private static final int STATUS_HEIGHT = 21;
    private static final int BORDER_THICKNESS = 6;

    /**
     * This constructor is called when the user is dragging a client.
     * @param desktop the Desktop
     * @param client the dragged client
     */
    DTExternalTarget(Desktop desktop, DTClient client) {
        this(desktop, client.getInternalFrame(), client.getLocation(),
             client.getLastUndockedLocation());
    }

    /**
     * This constructor is called when the user is dragging a group.
     * @param desktop the Desktop
     * @param group the dragged group
     */
    DTExternalTarget(Desktop desktop, DTGroup group) {
        this(desktop, group.getDocumentContainer(), group.getLocation(),
            group.getLastUndockedLocation());
    }

    /**
     * General constructor used by the other constructors.
     */
    DTExternalTarget(Desktop desktop, DTContainer container,
            DTLocation draggedLocation, DTFloatingLocation lastUndockedLocation) {
        fDesktop = desktop;

        //  Reuse the last undocked frame size if there is one; otherwise size
        //  the new frame based on the container as currently shown.

        if (lastUndockedLocation != null) {
            fWidth = lastUndockedLocation.getFrameWidth();
            fHeight = lastUndockedLocation.getFrameHeight();
        } else if (draggedLocation != null) {
            Component comp = (Component) container;
            // Only a parented, visible container has a meaningful size. Otherwise the size stays
            // zero and falls through to the quarter-screen default below.
            if (comp.getParent() != null && comp.isVisible()) {
                // Adds the frame border plus menu and status bar heights to the shown size. The
                // title height is added only when the internal frame hides its own title bar.
                fWidth = comp.getWidth() + BORDER_THICKNESS;
                fHeight = comp.getHeight() + MENU_HEIGHT + STATUS_HEIGHT + BORDER_THICKNESS;
                if (comp instanceof DTInternalFrame &&
                    !((DTInternalFrame) comp).isTitleBarVisible()) {
                    fHeight += TITLE_HEIGHT;
                }
            }
        }

        //  If the dragged object has not been shown before,
        //  we must set it to a reasonable size.
        if ((fWidth <= 0) || (fHeight <= 0)) {
            //  One fourth the screen size
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // A shift of 2 divides by four; e.g. a 1920x1080 screen gives 480x270.
            fWidth = screenSize.width >> 2;
            fHeight = screenSize.height >> 2;
        }
    }

    public DTLocation getDropLocation(Object o, int x, int y,
                                      DTLocation currentDropLocation) {
        // Reuses an external floating location from an earlier call instead of allocating one per
        // mouse move. The frame is then centered on x and placed 10 pixels below y; e.g. x=500
        // with fWidth=480 gives a left edge of 260.
        DTFloatingLocation location = (currentDropLocation instanceof DTFloatingLocation &&
                                       currentDropLocation.isExternal()) ?
                                      (DTFloatingLocation) currentDropLocation :
                                      new DTFloatingLocation(true);

        //  Center the frame horizontally on the mouse, just below it.
        location.setFrameBounds(x - (fWidth >> 1), y + TITLE_HEIGHT / 2, fWidth, fHeight);
        return location;
    }

    public String getDropHint(Object o, DTLocation location) {
        return DTDragUtilities.getToOutsideHint(o);
    }

    public void drawDropOutline(DTLocation location) {
        DTFloatingLocation frameLocation = (DTFloatingLocation) location;

        DTDragUtilities.getDropOutlinePainter().show( null,
                                     frameLocation.getFrameX(),
                                     frameLocation.getFrameY(),
                                     frameLocation.getFrameWidth(),
                                     frameLocation.getFrameHeight(),
                                     DTDropOutlinePainter.OutlineType.RECTANGLE );
    }

    /**
     * A dropped DTDocumentContainer moves its group. If that group is null, nothing is moved or
     * logged.
     */
    public void drop(Object o, DTLocation location) {
        DTOccupant occupant = null;
        DTLocation oldLocation = null;
        if (o instanceof DTClient) {
            occupant = (DTOccupant) o;
            oldLocation = occupant.getLocation();
            fDesktop.setClientLocation((DTClient) o, location);
        } else if (o instanceof DTGroup) {
            occupant = (DTOccupant) o;
            oldLocation = occupant.getLocation();
            fDesktop.setGroupLocation((DTGroup) o, location);
        } else if (o instanceof DTDocumentContainer) {
            DTGroup group = ((DTDocumentContainer) o).getGroup();
            occupant = group;
            if (group != null) {
                oldLocation = occupant.getLocation();
                fDesktop.setGroupLocation(group, location);
            }
        }

        // The new location is read after the move, so the log pairs the old and the resulting
        // location.
        if (occupant != null)
            DTDragUtilities.logDrop(occupant.getInternalFrame(), o, oldLocation, occupant.getLocation());
    }

}
