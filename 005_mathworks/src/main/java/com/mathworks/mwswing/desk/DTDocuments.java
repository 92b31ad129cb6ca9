/*
 * Desktop occupant standing for the whole set of documents, which creates its internal frame and
 * its document container lazily on first request. A saved document state given at construction is
 * handed to the container when it is created. One drop target listener is remembered and attached
 * whenever the container exists. Selection and focus are passed only to the pieces already
 * created. The close and undock actions remove this occupant from the multiple-client frame at its
 * location.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;

import javax.swing.Action;

@SuppressWarnings("serial")
class DTDocuments extends DTOccupant
{
    private DTDocumentContainer fDocumentContainer;
    private DropTargetListener fDropTargetListener;   
    private Object fSavedDocumentState;
    
    private MJAbstractAction fCloseAction;
    private MJAbstractAction fUndockAction;

    DTDocuments(Desktop desktop, Object documentState)
    {
        super(desktop);
        fSavedDocumentState = documentState;
    }
    
    @Override
    public DTInternalFrame getInternalFrame()
    {
        return getDocumentsFrame();
    }
    
    /**
     * Creating the frame also creates the container, because the DTDocumentsFrame constructor asks
     * for it.
     */
    DTDocumentsFrame getDocumentsFrame()
    {
        if (fInternalFrame == null)
        {
            fInternalFrame = new DTDocumentsFrame(this);
        }
        
        return (DTDocumentsFrame)fInternalFrame;
    }
    
    boolean hasDocumentContainer()
    {
        return fDocumentContainer != null;
    }
    
    DTDocumentContainer getDocumentContainer()
    {
        if (fDocumentContainer == null)
        {
            if (fSavedDocumentState != null)
            {
                fDocumentContainer = new DTDocumentContainer(
                        fDesktop, fDesktop.getMainFrame(), null, fSavedDocumentState);
            }
            else
            {
                fDocumentContainer = new DTDocumentContainer(
                        fDesktop, fDesktop.getMainFrame(), null);
            }
            
            if (fDropTargetListener != null)
            {
                fDocumentContainer.addDropTargetListener(fDropTargetListener);
            }
        }
        
        return fDocumentContainer;
    }
    
    public void addDropTargetListener(DropTargetListener listener)
    {
        // Only one listener is kept; a second add is ignored until the first one is removed.
        if (fDropTargetListener == null)
        {
            if (fDocumentContainer != null)
            {
                fDocumentContainer.addDropTargetListener(listener);
            }

            fDropTargetListener = listener;
        }
    }

    public void removeDropTargetListener(DropTargetListener listener)
    {
        // Removal happens only for the same instance that was added; any other listener is
        // ignored.
        if (fDropTargetListener == listener)
        {
            if (fDocumentContainer != null)
            {
                fDocumentContainer.removeDropTargetListener(listener);
            }

            fDropTargetListener = null;
        }
    }
    
    @Override
    public boolean isSelected()
    {
        // Reports false until the frame has been created.
        return (fInternalFrame != null) && fInternalFrame.isSelected();
    }
    
    @Override
    void setSelected(boolean set, boolean blame)
    {
        // A new selection order is taken on every call, whether selecting or deselecting.
        fSelectionOrder = fDesktop.getSelectionManager().getNextSelectionOrder();
        
        // Neither the container nor the frame is created here; each is updated only if it already
        // exists.
        if (fDocumentContainer != null)
        {
            fDocumentContainer.setSelected(set, blame);
        }

        if (fInternalFrame != null)
        {
            fInternalFrame.setSelected(set);
        }
    }
    
    /**
     * Give keyboard focus to the documents
     */
    @Override
    void requestFocus()
    {
        if (fDocumentContainer != null)
        {
            fDocumentContainer.requestFocus();
        }
    }
    
    private void close()
    {
        // Nothing happens when the occupant has no location or its location has no frame.
        if (fLocation != null)
        {
            DTMultipleClientFrame frame = (DTMultipleClientFrame)fLocation.getFrame();
            
            if (frame != null)
            {
                frame.removeDocuments(this);
            }
        }
    }
    
    final MJAbstractAction getCloseAction()
    {
        if (fCloseAction == null)
        {
            fCloseAction = new CloseAction();
        }
        
        return fCloseAction;
    }
    
    final MJAbstractAction getUndockAction()
    {
        if (fUndockAction == null)
        {
            fUndockAction = new UndockAction();
        }
        
        return fUndockAction;
    }
    
    /*
     *  Close all documents
     */
    class CloseAction extends MJAbstractAction
    {
        public CloseAction()
        {
            super(Desktop.sRes.getString("action.CloseDocuments"));
            setComponentName("CloseDocuments");
            putValue(Action.SMALL_ICON, Desktop.CLOSE_ICON);
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // The occupant is closed only when the transaction reports success, so a close that
            // does not succeed leaves it in place.
            DTCloseTransaction t = getDocumentContainer().getCloseAllTransaction();

            t.setDoneListener(new DTCloseTransaction.DoneListener()
            {
                public void closeTransactionDone(boolean didSucceed)
                {
                    if (didSucceed)
                    {
                        close();
                    }
                }
            });

            t.start();
        }
    }
    
    /*
     *  Undock the documents
     */
    class UndockAction extends MJAbstractAction
    {
        public UndockAction()
        {
            super(Desktop.sRes.getString("action.UndockAll"));
            setComponentName("UndockAll");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // All documents are undocked before the occupant is removed from its frame, with no
            // transaction or success check.
            getDocumentContainer().undockAll();
            close();
        }
    }
}
