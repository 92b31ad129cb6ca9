/*
 * Declares the operations that can be requested on desktop clients and document groups. Clients
 * and groups can be added, shown, hidden, docked, minimized, maximized, moved, enabled, closed or
 * removed. Further operations restore a saved layout by index and arrange a group's documents by
 * arrangement, tiling, column widths, row heights, spans, document-bar position and tab shrinking.
 * Only the signatures are given, so each implementation decides how and when a call takes effect.
 */
package com.mathworks.widgets.desk;

import java.awt.Dimension;

public interface DeferredDesktopFacade {
    void addClient(DTClient client, boolean undocked, DTLocation location, boolean preserveContainer);

    void removeClient(DTClient client);

    /**
     * The two setClientShowing overloads share client, showing and location. This one adds a
     * select flag, and the next adds preserveContainer and addHistory instead.
     */
    void setClientShowing(DTClient client, boolean showing, DTLocation location, boolean select);

    void setClientShowing(DTClient client, boolean showing, DTLocation location, boolean preserveContainer, boolean addHistory);

    void hideClient(DTClient client);

    void toFront(DTOccupant occupant, DTContainer.Scope scope);

    void setClientSelected(DTClient client, boolean selected);

    void setClientDocked(DTClient client, boolean docked);

    void setClientMinimized(DTClient client, boolean minimized, int direction);

    void setClientMaximized(DTClient client, boolean maximized);

    void setClientFullScreen(DTClient client, boolean fullScreen);

    void setClientLocation(DTClient client, DTLocation location);

    void setClientEnabled(DTClient client, boolean enabled);

    void addGroupAndNotify(DTGroup group);

    void closeClient(DTClient client);

    /**
     * The group counterpart of the client showing call takes an addHistory flag but has no select
     * or preserveContainer flag.
     */
    void setGroupShowing(DTGroup group, boolean showing, DTLocation location, boolean addHistory);

    void setGroupDocked(DTGroup group, boolean docked);

    void dockAllInGroup(DTGroup group);

    void setGroupMinimized(DTGroup group, boolean minimized, int direction);

    void setGroupMaximized(DTGroup group, boolean maximized);

    void setGroupLocation(DTGroup group, DTLocation location);

    void setGroupEnabled(DTGroup group, boolean enabled);

    /**
     * Closing a group takes checkCommit and remember flags, while removeGroup takes only a
     * silently flag.
     */
    void closeGroup(DTGroup group, boolean checkCommit, boolean remember);

    void removeGroup(DTGroup group, boolean silently);

    void restoreLayoutByIndex(int index);

    void setDocumentArrangement(DTGroup group, int arrangement, Dimension dimension);

    void setDocumentTiling(DTGroup group, Object dimensionBox);

    void cascadeDockedDocuments(DTGroup group);

    void minimizeDockedDocuments(DTGroup group);

    void setDocumentColumnWidths(DTGroup group, float[] columnWidths);

    void setDocumentRowHeights(DTGroup group, float[] rowHeights);

    void setDocumentColumnSpan(DTGroup group, int startColumn, int span, int row);

    void setDocumentRowSpan(DTGroup group, int startRow, int span, int column);

    void setDocumentBarPosition(DTGroup group, int position);

    /**
     * This overload of setDocumentBarPosition takes a tile index before the position.
     */
    void setDocumentBarPosition(DTGroup group, int tile, int position);

    void setShrinkTabsToFit(DTGroup group, boolean shrink);
}
