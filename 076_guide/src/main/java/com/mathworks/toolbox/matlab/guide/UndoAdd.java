package com.mathworks.toolbox.matlab.guide;

import com.mathworks.mwt.undo.UndoableEdit;
import com.mathworks.toolbox.matlab.guide.palette.GObjectWrapper;
import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;
import com.mathworks.toolbox.matlab.guide.palette.LOWrapperOwner;

import java.util.Vector;

/**
 * This class keeps track of an add (or group add) that is to be undone or
 * redone. Once the add is undone, it can be redone (since this add
 * encapsulates all the necessary information to redo it later).
 *
 * Once the add is redone, it can likewise be undone. On redo the
 * wrappers are added at the end of their owners' wrapper lists.
 */
class UndoAdd implements UndoableEdit
{
    // The LayoutArea that is to be repainted during the undo/redo operation.
    private LayoutArea fLayout;
    
    // Keeps track of how many wrappers were added when the action takes place.
    private int fWrapperCount;
    
    // Keeps track of the wrappers that were added with this operation.
    private LOControlWrapper [] fWrappers;
    
    // The owners for each of the wrappers in the action.
    private LOWrapperOwner [] fOwners;

    /**
     * The constructor for the UndoAdd class. It records the
     * wrappers in the list and their owners. The wrappers in the list will
     * be removed on the undo() operation and then
     * re-added on the redo() operation.
     *
     * @param l            The associated layout area.
     * @param wrapperlist  The collection of wrappers that is to undo/redo.
     */
    UndoAdd(LayoutArea l, Vector wrapperlist)
    {
        // Owners are captured now. Later changes to the Vector or to the parents are not seen by
        // undo or redo.
        fLayout = l;
        fWrapperCount = wrapperlist.size();
        fWrappers = new LOControlWrapper[fWrapperCount];
        fOwners = new LOWrapperOwner[fWrapperCount];
        
        // Proceed through each wrapper keeping track of its
        // owner so that it can be correctly undone and redone.
        for (int i = 0; i < fWrapperCount; i++)
        {
            // Simply record the wrappers in our list
            fWrappers[i] = (LOControlWrapper)wrapperlist.elementAt(i);
            
            // Find its current owner and associate it with the wrapper.
            fOwners[i] = fWrappers[i].getParent();
            // A wrapper with no parent belongs to the layout area itself.
            if(fOwners[i] == null)
                fOwners[i] = fLayout;
        }
    }

    /**
     * Undoing an add operation is as simple as deleting the wrappers that
     * were added with that operation.
     */
    public void undo()
    {
        // We want to deselect everything before/after, but don't
        // consume this action so that it is not undoabled.
        fLayout.selectAll(false);
        
        // After selectAll(false) nothing is selected when undo finishes.
        Vector gobjectsToRemove = new Vector(fWrapperCount);
        
        // Remove each wrapper according to its owner (who don't forget is not
        // necessarily the LayoutArea).
        for (int i = 0; i < fWrapperCount; i++)
        {
            // Remove each wrapper in the list by referencing its owner
            // which was tracked at the time of the construction.
            if (fWrappers[i].isGObject()) {
                GObjectWrapper gobjw = (GObjectWrapper) fWrappers[i];
                fLayout.removeServices(fWrappers[i]);
                fLayout.unregister(fWrappers[i]);
              
                gobjectsToRemove.addElement(gobjw);
                fOwners[i].removeWrapper(gobjw, false); 
            } else {
                fLayout.removeServices(fWrappers[i]); 
                fLayout.unregister(fWrappers[i]);
                
                fOwners[i].removeWrapper(fWrappers[i], true);
            }
        }
        
        // With no gobjects, LayoutLooper is not called.
        if (gobjectsToRemove.size() > 0) {
            GObjectWrapper [] GObjShortArray = new GObjectWrapper[gobjectsToRemove.size()];
            for (int i = 0; i < gobjectsToRemove.size(); i++) 
                GObjShortArray[i] = (GObjectWrapper) gobjectsToRemove.elementAt(i);  
            // A single delete for all gobjects, made after every owner has been updated.
            LayoutLooper.deleteGObjects(GObjShortArray, fLayout);
        }
        
        // Signal that a content change has occurred and update.
        fLayout.fireContentChangedEvent();
        // The selection is refreshed only after the content-changed event has fired.
        fLayout.updateSelection();
        fLayout.repaint(5); 
    }

    /**
     * Redoing an add operation is like re-adding the wrappers to their
     * owners through the addWrapper() method. The wrappers are
     * not, however, added using an input point because their re-adding
     * should place them back at the positions they were at when the add
     * was fist taken place.
     */
    public void redo()
    {
        // We want to deselect everything before/after, but don't
        // consume this action so that it is not undoabled.
        fLayout.selectAll(false);
        
        Vector gobjectsToRequest = new Vector(fWrapperCount);
        
        // Add each wrapper according to its owner (who don't forget is not
        // necessarily the LayoutArea).
        for (int i = 0; i < fWrapperCount; i++)
        {
            // Each re-added wrapper is selected without clearing the others, so all of them are
            // selected when redo finishes.
            if (fWrappers[i].isGObject()) {
                GObjectWrapper gobjw = (GObjectWrapper) fWrappers[i];
                // Select this wrapper through a selectObject and specifying
                // that we don't want any old selections to be deselected.
                fLayout.selectObject(gobjw, true);
                
                gobjectsToRequest.addElement(gobjw);
                // Index -1 adds the wrapper at the end of its owner's list.
                fOwners[i].addWrapper(gobjw, -1, false);
                
                // Gobjects get services only when they are beans and are not registered here.
                // Other wrappers are registered and then given services.
                if(gobjw.isBean())
                    fLayout.addServices(gobjw);
                
            } else {
                // Select this wrapper through a selectObject and specifying
                // that we don't want any old selections to be deselected.
                fLayout.selectObject(fWrappers[i], true);
                
                // Reset owner of this wrapper
                fOwners[i].addWrapper(fWrappers[i], -1, true);
                
                fLayout.register(fWrappers[i]);
                fLayout.addServices(fWrappers[i]);
            }
        }
        
        if (gobjectsToRequest.size() > 0) {
            GObjectWrapper [] GObjShort2 = new GObjectWrapper[gobjectsToRequest.size()];
            for (int j = 0; j < gobjectsToRequest.size(); j++) 
                GObjShort2[j] = (GObjectWrapper) gobjectsToRequest.elementAt(j);  
            // One request for all gobjects, made after every wrapper is back in its owner.
            LayoutLooper.requestGObjects(fOwners, GObjShort2, fLayout);
        }
        
        // Signal that a content change has occurred and update.
        fLayout.fireContentChangedEvent();
        fLayout.updateSelection();
        fLayout.repaint(5); 
    }

    /**
     * These edits are always referred to as an "Add"
     * @return  A string representing the add
     */
    public String getName()
    {
        // Fixed name for every add edit.
        return "Add";
    }

}
