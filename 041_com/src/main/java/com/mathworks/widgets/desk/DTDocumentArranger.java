/*
 * Adds document operations to the container contract: reading the ordered and front documents,
 * moving all documents in or out together with one brought to front, reporting the tab area's
 * bounds and insets, and attaching drop listeners.
 */
package com.mathworks.widgets.desk;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.dnd.DropTargetListener;
import java.util.List;
import java.util.TooManyListenersException;

/*
 * Interface to a document arranger.
 */

interface DTDocumentArranger extends DTContainer
{
    boolean isEmpty();
    List<DTClient> getOrderedDocuments();
    DTClient getFrontDocument();

    void addAllDocuments(List<DTClient> clients, DTClient front);
    List<DTClient> removeAllDocuments();

    Rectangle getTabsBounds();
    Insets getTabsInsets();

    void addDropTargetListener(DropTargetListener listener) throws TooManyListenersException;
    void removeDropTargetListener(DropTargetListener listener);
}
