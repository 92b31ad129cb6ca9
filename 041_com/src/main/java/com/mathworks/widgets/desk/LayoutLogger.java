/*
 * Records a snapshot of the desktop layout as a series of usage-data records under one request.
 * logLayout builds a single DduxRequest from the LAYOUT key and the caller's event name and value.
 * It then logs one DduxData record each for the main frame, the toolstrip and the quick access
 * bar, followed by one record per client and per group. Each record has a component id and type
 * and open, docked, minimized and maximized flags, with a region and pixel bounds where they are
 * known. Group records add tile counts and a document count.
 */
package com.mathworks.widgets.desk;

import com.mathworks.ddux.DduxData;
import com.mathworks.ddux.DduxRequest;
import com.mathworks.ddux.ddux;
import com.mathworks.toolstrip.Toolstrip;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class LayoutLogger {

    /**
     * Every request made here uses this first argument, so all layout records are filed under one
     * key.
     */
    private static final String EVENT_KEY = "LAYOUT";

    public static void logLayout(final Desktop desktop, final String eventName, final String eventValue) {
        // The short form logs every singleton client and every group that the desktop returns.
        logLayout(desktop, desktop.getSingletons(), desktop.getGroups(), eventName, eventValue);
    }

    public static void logLayout(final Desktop desktop, final Collection<DTClient> clients, final Collection<DTGroup> groups, final String eventName, final String eventValue) {
        // One request object is reused for every record below, which ties them all to the same
        // event name and value.
        DduxRequest dduxRequest = new DduxRequest(EVENT_KEY, eventName, eventValue);

        // The three fixed records are always logged first, then the clients in collection order,
        // then the groups.
        ddux.logDduxData(dduxRequest, getDesktopData(desktop), null);
        ddux.logDduxData(dduxRequest, getToolstripData(desktop), null);
        ddux.logDduxData(dduxRequest, getQABData(desktop), null);

        for (DTClient client : clients) {
            ddux.logDduxData(dduxRequest, getOccupantData(desktop, client), null);
        }

        for (DTGroup group : groups) {
            ddux.logDduxData(dduxRequest, getOccupantData(desktop, group), null);
        }
    }

    private static DduxData getDesktopData(final Desktop desktop) {

        DduxData data = new DduxData();

        // Component Id
        data.setKeyValue("componentId", "desktop");

        // Component Type
        data.setKeyValue("componentType", "app");

        // Open/Closed State
        data.setKeyValue("open", true);

        // Docked State
        data.setKeyValue("docked", false);

        // Frame properties
        DTFrame frame = desktop.getMainFrame();
        // The desktop record takes its minimized and maximized flags and its left, top, width and
        // height from the main frame.
        data.setKeyValue("minimized", frame.isMinimized());
        data.setKeyValue("maximized", frame.isMaximized());
        Rectangle bounds = frame.getBounds();
        data.setKeyValue("left", bounds.x);
        data.setKeyValue("top", bounds.y);
        data.setKeyValue("width", bounds.width);
        data.setKeyValue("height", bounds.height);

        return data;
    }

    private static DduxData getToolstripData(final Desktop desktop) {

        DduxData data = new DduxData();

        // Component Id
        data.setKeyValue("componentId", "toolstrip");

        // Component Type
        data.setKeyValue("componentType", "toolstrip");

        // Open/Closed State
        // The toolstrip is always open.
        data.setKeyValue("open", true);

        // Docked State
        // The toolstrip is always docked.
        data.setKeyValue("docked", true);

        // Minimized state
        Toolstrip toolstrip = desktop.getMainFrame().getToolstrip();
        // Any state other than EXPANDED counts as minimized.
        boolean isMinimized = (toolstrip.getAttribute(Toolstrip.STATE) != Toolstrip.State.EXPANDED);
        data.setKeyValue("minimized", isMinimized);

        // Maximized state
        // The toolstrip is never maximized.
        data.setKeyValue("maximized", false);

        // Dimensions
        JComponent component = toolstrip.getComponent();
        // The toolstrip record carries only a size, with no left or top.
        data.setKeyValue("width", component.getWidth());
        data.setKeyValue("height", component.getHeight());

        return data;
    }

    private static DduxData getQABData(final Desktop desktop) {

        DduxData data = new DduxData();

        // Component Id
        data.setKeyValue("componentId", "qab");

        // Component Type
        data.setKeyValue("componentType", "qab");

        // Open/Closed State
        // The QAB is assumed always open.
        data.setKeyValue("open", true);

        // Docked State
        // The QAB is always docked.
        data.setKeyValue("docked", true);

        // Minimized state
        // The QAB is never minimized.
        data.setKeyValue("minimized", false);

        // Maximized state
        // The QAB is never maximized.
        data.setKeyValue("maximized", false);

        // Region
        DTFrame frame = desktop.getMainFrame();
        DTToolBarLocation location = frame.getQuickAccessLocation();
        // No region key is written when the frame reports no quick access location.
        if (location != null) {
            String region = "";
            // RIGHT_OF_TABS maps to upper-right, and every other region maps to below.
            if (location.getRegion() == DTToolBarLocation.Region.RIGHT_OF_TABS) {
                region = "upper-right";
            } else {
                region = "below";
            }
            data.setKeyValue("region", region);
        }

        // Dimensions
        // The QAB component may be null.
        JComponent component = frame.getQuickAccessBar().getComponent();
        if (component != null) {
            data.setKeyValue("width", component.getWidth());
            data.setKeyValue("height", component.getHeight());
        }

        return data;
    }

    private static DduxData getOccupantData(final Desktop desktop, final DTOccupant occupant) {

        DduxData data = new DduxData();

        // Component Id
        data.setKeyValue("componentId", occupant.getName());

        // Component Type
        String componentType = "panel";
        // Anything that is not a DTGroup is logged as a panel.
        if (occupant instanceof DTGroup) {
            componentType = "documentGroup";
        }
        data.setKeyValue("componentType", componentType);

        // Open/Closed State
        DTLocation location = occupant.getLocation();
        // A null location means closed. Such an occupant gets no docked, size, region or tile
        // keys, but a group still gets its document count.
        boolean open = location != null;
        data.setKeyValue("open", open);

        if (location != null) {
            data.setKeyValue("docked", location.isDocked());
            data.setKeyValue("minimized", location.isMinimized());
            data.setKeyValue("maximized", location.isMaximized());
            // Minimized occupants get no bounds at all.
            if (! location.isMinimized()) {
                if (location.isDocked()) {
                    DTInternalFrame internalFrame = occupant.getInternalFrame();
                    Rectangle internalFrameBounds = internalFrame.getBounds();
                    // A docked occupant's internal frame is positioned within its parent, so its
                    // origin is converted into main-frame coordinates. For example, a frame at
                    // (10, 20) whose parent's origin is (5, 100) in the main frame is logged at
                    // (15, 120). Width and height are kept as they are.
                    Point convertedPoint = SwingUtilities.convertPoint(internalFrame.getParent(), 
                                                                       internalFrameBounds.getLocation(), 
                                                                       desktop.getMainFrame());
                    data.setKeyValue("left", convertedPoint.x);
                    data.setKeyValue("top", convertedPoint.y);
                    data.setKeyValue("width", internalFrameBounds.width);
                    data.setKeyValue("height", internalFrameBounds.height);
                } else {
                    // Undocked occupants use the frame geometry stored in their location.
                    data.setKeyValue("left", location.getFrameX());
                    data.setKeyValue("top", location.getFrameY());
                    data.setKeyValue("width", location.getFrameWidth());
                    data.setKeyValue("height", location.getFrameHeight());
                }
                // Maximized or anchored occupants keep their logged size, but left and top are
                // overwritten with -1.
                if (location.isMaximized() || location.isAnchored()) {
                    data.setKeyValue("left", -1);
                    data.setKeyValue("top", -1);
                }
            }

            if (location.isDocked()) {
                // The region starts as center. Minimized occupants refine it by their edge, and
                // other occupants by the first step of their location path.
                String region = "center";
                if (location.isMinimized()) {
                    // An edge value outside the four handled cases leaves the region as center.
                    switch (location.getEdge()) {
                        case 1: // north
                            region = "top";
                            break;
                        case 5: // south
                            region = "bottom";
                            break;
                        case 3: // east
                            region = "right";
                            break;
                        case 7: // west
                            region = "left";
                            break;
                        // No default
                    }
                } else {
                    String path = location.getPath();
                    String remainingPath = "";
                    // An empty path leaves the region as center.
                    if (! path.isEmpty()) {
                        remainingPath = path.substring(1, path.length());
                        // The code assumes that any docked, unminimized location with a non-empty
                        // path is a DTNestedLocation, and the cast throws otherwise. The first
                        // direction picks a side, which is kept only if the opposite letter does
                        // not appear in the rest of the path. For example, a north first step with
                        // remainder "W" gives top, while a remainder containing "S" keeps center.
                        switch (((DTNestedLocation) location).getDirection(0)) {
                            case 1: // north
                                if (! remainingPath.contains("S")) {
                                    region = "top";
                                }
                                break;
                            case 3: // east
                                if (! remainingPath.contains("W")) {
                                    region = "right";
                                }
                                break;
                            case 5: // south
                                if (! remainingPath.contains("N")) {
                                    region = "bottom";
                                }
                                break;
                            case 7: // west
                                if (! remainingPath.contains("E")) {
                                    region = "left";
                                }
                                break;
                            // No default
                        }
                    }
                }
                data.setKeyValue("region", region);
            }

            if (occupant instanceof DTGroup) {
                DTDocumentContainer documentContainer =
                    ((DTGroup) occupant).getDocumentContainer();
                if (documentContainer != null) {
                    // Tile counts are written only when the container reports a tiled dimension,
                    // with width as columns and height as rows.
                    Dimension dim = documentContainer.getTiledDimension();
                    if (dim != null) {
                        data.setKeyValue("tileRowCount", dim.height);
                        data.setKeyValue("tileColumnCount", dim.width);
                    }
                }
            }
        }

        // Document Count
        if (occupant instanceof DTGroup) {
            // The document count is written for every group, whether it is open or closed.
            data.setKeyValue("documentCount", ((DTGroup) occupant).getDocumentCount());
        }

        return data;
    }
}
