package com.mathworks.mwswing.desk;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;

import javax.swing.SwingConstants;

/**
 *  DTDocumentsFrame is a DTInternalFrame which holds the DTDocumentContainer.
 */
class DTDocumentsFrame extends DTInternalFrame implements ItemListener
{
    private DTDocuments fDocuments;
    
    //---- public DTDocumentsFrame(DTDocuments)
    
    /**
     *  Create a new DTDocumentsFrame.
     */
    public DTDocumentsFrame(DTDocuments documents)
    {
        setName("DocumentsFrame");
        fDocuments = documents;
        // This may build the container. The frame listens to it so the title bar tracks its
        // selection.
        DTDocumentContainer container = fDocuments.getDocumentContainer();
        container.addItemListener(this);
        fContentPane.add(container, BorderLayout.CENTER);
    }
    
    //---- public DTOccupant getOccupant()
    
    /**
     *  Answer the internal frame's occupant.
     */
    public DTOccupant getOccupant()
    {
        return fDocuments;
    }
    
    //---- DTClient getTopClient() 
    
    DTClient getTopClient()
    {
        return getDocumentContainer().getTopDocument();
    }
    
    DTDocuments getDocuments()
    {
        return fDocuments;
    }
    
    DTDocumentContainer getDocumentContainer()
    {
        return fDocuments.getDocumentContainer();
    }
    
    //---- public void add(DTOccupant, DTLocation)
    
    /**
     *  Add the occupant at the given location.
     */
    public void add(DTOccupant occupant, DTLocation location)
    {
        // Occupant operations all go to the document container, and the frame holds no occupants
        // of its own.
        getDocumentContainer().add(occupant, location);
    }
    
    //---- public void remove(DTOccupant)
    
    /**
     *  Remove the occupant.
     */
    public void remove(DTOccupant occupant)
    {
        getDocumentContainer().remove(occupant);
    }
    
    public DTSelectable getNext(DTSelectable selectable, boolean needToDock)
    {
        return getDocumentContainer().getNext(selectable, needToDock);
    }
    
    public DTSelectable getPrevious(DTSelectable selectable, 
            boolean needToDock)
    {
        return getDocumentContainer().getPrevious(selectable, needToDock);
    }
    
    //---- public void replaceChild(Component, Component)
    
    /**
     *  Replace the oldChild with the newChild.
     */
    public void replaceChild(Component oldChild, Component newChild)
    {
        getDocumentContainer().replaceChild(oldChild, newChild);
    }
    
    //---- public void toFront(DTOccupant, boolean)
    
    /**
     *  Move the occupant to the front of all other occupants.
     */
    public void toFront(DTOccupant occupant, boolean keyboard)
    {
        getDocumentContainer().toFront(occupant, keyboard);
    }
    
    //---- void itemStateChanged(ItemEvent)
    
    public void itemStateChanged(ItemEvent e)
    {
        // The title bar is active exactly while the container reports SELECTED.
        boolean isSelected = (e.getStateChange() == ItemEvent.SELECTED);
        fTitleBar.setActive(isSelected);
    }
    
    //---- void propertyChange(PropertyChangeEvent)
    
    public void propertyChange(PropertyChangeEvent e)
    {
    }
    
    //---- Dimension getMinimumVisibleSize()
    
    Dimension getMinimumVisibleSize()
    {
        // The min size is the regular min size plus the min height of either
        // the most recently selected document or a fixed adjustment when
        // there is none, plus the size of the bar if it is shown.
        
        final int kAdjustmentForToolBarTitle = 24;
        
        Dimension minSize = super.getMinimumVisibleSize();
        
        DTDocumentContainer container = getDocumentContainer();
        DTClient client = container.getMostRecentlySelected();
        // Example: base min height 30 with no selected document gives 30+24=54. A north bar 20
        // high makes 74, while an east bar 30 wide adds 30 to the width instead.
        double height = (client == null) ? kAdjustmentForToolBarTitle :
            client.getInternalFrame().getMinimumVisibleSize().getHeight();
        // The cast drops any fraction of the document height.
        minSize.height = (int) (minSize.height + height);
        
        // -1 means no bar is shown, so nothing is added.
        if (container.getBarPosition() != -1)
        {
            Rectangle barBounds = container.getBarBounds();
         
            if (container.getBarPosition() == SwingConstants.NORTH ||
                    container.getBarPosition() == SwingConstants.SOUTH)
            {
                minSize.height += barBounds.height;
            }
            else
            {
                minSize.width += barBounds.width;
            }
        }
        
        return minSize;
    }
    
    //---- void configureTitleBar(DTTitleBar)
    
    /**
     *  Configure the title bar.
     */
    protected void configureTitleBar(DTTitleBar titleBar)
    {
        super.configureTitleBar(titleBar);
        titleBar.setTitle(Desktop.sRes.getString("title.Documents"));
        titleBar.setShortTitle(Desktop.sRes.getString("title.AllDocuments"));
        titleBar.setCloseListener(fDocuments.getCloseAction());
        titleBar.setDockListener(fDocuments.getUndockAction(), true);
    }
}
