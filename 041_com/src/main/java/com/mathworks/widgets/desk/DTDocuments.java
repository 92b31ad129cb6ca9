/*
 * Desktop occupant for the documents area as a whole. It creates its internal frame and its
 * DTDocumentContainer only when first asked, building the container from saved state when one was
 * given. It remembers at most one drop target listener, so a listener added before the container
 * exists is attached when the container is built. Close, undock and select actions work on all
 * documents through the container; the other action factories return null.
 */
package com.mathworks.widgets.desk;

import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class DTDocuments extends DTOccupant {

    private DTDocumentContainer fDocumentContainer;
    private DropTargetListener fDropTargetListener;
    /**
     * Used only when the container is first created.
     */
    private Object fSavedDocumentState;

    DTDocuments(Desktop aDesktop, Object aSavedDocumentState) {
        super(aDesktop);
        fSavedDocumentState = aSavedDocumentState;
    }

    public String getTitle() {
        return getDesktop().getString("title.Documents");
    }

    public DTInternalFrame getInternalFrame() {
        return getDocumentsFrame();
    }

    DTDocumentsFrame getDocumentsFrame() {
        if (fInternalFrame == null) {
            fInternalFrame = new DTDocumentsFrame(this);
        }
        // The cast relies on fInternalFrame having been set by this method.
        return (DTDocumentsFrame)fInternalFrame;
    }

    boolean hasDocumentContainer() {
        return fDocumentContainer != null;
    }

    DTDocumentContainer getDocumentContainer() {
        if (fDocumentContainer == null) {
            // Saved state is passed on only when present; otherwise the container is built without
            // it.
            if (fSavedDocumentState != null) {
                fDocumentContainer = new DTDocumentContainer(fDesktop, fDesktop.getMainFrame(), null, fSavedDocumentState);
            } else {
                fDocumentContainer = new DTDocumentContainer(fDesktop, fDesktop.getMainFrame(), null);
            }
            if (fDropTargetListener != null) {
                fDocumentContainer.addDropTargetListener(fDropTargetListener);
            }
        }
        return fDocumentContainer;
    }

    public void addDropTargetListener(DropTargetListener aListener) {
        // While a listener is held, later ones are ignored; one added before the container exists
        // is attached in getDocumentContainer.
        if (fDropTargetListener == null) {
            if (fDocumentContainer != null) {
                fDocumentContainer.addDropTargetListener(aListener);
            }
            fDropTargetListener = aListener;
        }
    }

    public void removeDropTargetListener(DropTargetListener aListener) {
        // Only the held listener can be removed; other arguments are ignored.
        if (fDropTargetListener == aListener) {
            if (fDocumentContainer != null) {
                fDocumentContainer.removeDropTargetListener(aListener);
            }
            fDropTargetListener = null;
        }
    }

    public boolean isSelected() {
        // False until the frame has been created.
        return (fInternalFrame != null && fInternalFrame.isSelected());
    }

    void setSelected(boolean aValue, boolean aRequestFocus, boolean aForce) {
        // A new selection order is taken on every call, deselection included; container and frame
        // are updated only if they already exist.
        fSelectionOrder = fDesktop.getSelectionManager().getNextSelectionOrder();
        if (fDocumentContainer != null) {
            fDocumentContainer.setSelected(aValue, aRequestFocus);
        }
        if (fInternalFrame != null) {
            fInternalFrame.setSelected(aValue);
        }
    }

    void requestFocus() {
        if (fDocumentContainer != null) {
            fDocumentContainer.requestFocus();
        }
    }

    public void close() {
        // Nothing happens when this occupant has no location or its frame is null.
        if (fLocation != null) {
            DTMultipleClientFrame frame = (DTMultipleClientFrame)fLocation.getFrame();
            if (frame != null) {
                frame.removeDocuments(this);
            }
        }
    }

    protected OccupantAction createOpenAction() {
        return null;
    }

    protected OccupantAction createCloseAction() {
        return new DocumentsCloseAction();
    }

    protected OccupantAction createDockAction() {
        return null;
    }

    protected OccupantAction createUndockAction() {
        return new DocumentsUndockAction();
    }

    protected OccupantAction createMinimizeAction() {
        return null;
    }

    protected OccupantAction createMaximizeAction() {
        return null;
    }

    protected OccupantAction createSelectAction() {
        return new DocumentsSelectAction();
    }

    protected OccupantAction createToggleAction() {
        return null;
    }

    class DocumentsCloseAction extends CloseAction {
        public DocumentsCloseAction() {
            super();
            setName(getDesktop().getString("action.CloseDocuments"));
            setComponentName("CloseDocuments");
        }

        public void actionPerformed(ActionEvent aE) {
            DTCloseTransaction transaction = getDocumentContainer().getCloseAllTransaction();
            // The done listener is set before start, so a transaction that finishes during start
            // still reports; this occupant closes only when the transaction reports success.
            transaction.setDoneListener(new DTCloseTransaction.DoneListener() {
                public void closeTransactionDone(boolean aSuccess) {
                    if (aSuccess) {
                        DTDocuments.this.close();
                    }
                }
            });
            transaction.start();
        }
    }

    class DocumentsUndockAction extends UndockAction {
        public DocumentsUndockAction() {
            super();
            setName(getDesktop().getString("action.UndockAll"));
            setComponentName("UndockAll");
        }

        public void actionPerformed(ActionEvent aE) {
            // Unlike the close action, this closes the occupant without waiting for any result.
            getDocumentContainer().undockAll();
            DTDocuments.this.close();
        }
    }

    class DocumentsSelectAction extends SelectAction {
        public DocumentsSelectAction() {
            super();
            setName("&9 " + getDesktop().getString(("title.Documents")));
            // The shortcut is the 9 key with the platform menu modifier.
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_9, MENU_SHORTCUT_KEY_MASK));
            setComponentName("SelectDocuments");
        }

        public void actionPerformed(ActionEvent aE) {
            // Creates the container first if it does not exist yet.
            getDocumentContainer().setSelected(true);
        }
    }
}
