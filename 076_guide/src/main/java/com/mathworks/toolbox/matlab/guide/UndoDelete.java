package com.mathworks.toolbox.matlab.guide;

import com.mathworks.mwt.undo.UndoableEdit;
import com.mathworks.toolbox.matlab.guide.palette.GObjectWrapper;
import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;
import com.mathworks.toolbox.matlab.guide.palette.LOWrapperOwner;

import java.util.Vector;

/**
 * This class keeps track of a control's deletion so that it can
 * interact correctly and consistently with the UndoManager.  Once
 * the control is re-added, it can be deleted and re-added again like
 * this.  This is accomplished because this class keeps track of where
 * any deleted control was originally at the moment of its deletion.
 * The wrappers themselves are also remembered.
 */
class UndoDelete implements UndoableEdit
{
    // The LayoutArea that is to be repainted during the undo/redo operation.
    private LayoutArea fLayout;
   
    // Keeps track of how many wrappers were deleted when the action takes place.
    private int fControlCount;
    
    // Keeps track of the wrappers that were deleted with this operation.
    private LOControlWrapper [] fControlWrappers;
    
    // Keeps track of the owners of the wrappers that were deleted with this operation.
    private LOWrapperOwner [] fControlOwners;
    
    // Keeps track of the indexes of the controls within their owners.
    private int [] fControlIndexs;

    /**
     * The constructor for UndoDelete.  It accepts a list of
     * (to be deleted) wrappers and remembers their owners and
     * indexes, so that they can be undone and redone as necessary.
     *
     * @param  layout       The associated layout area.
     * @param  wrapperlist  The wrappers that are to be deleted.
     */
    UndoDelete(LayoutArea layout, Vector wrapperlist)
    {
        fLayout = layout;
        fControlCount = wrapperlist.size();
        fControlWrappers = new LOControlWrapper[fControlCount];
        fControlOwners = new LOWrapperOwner[fControlCount];
        fControlIndexs = new int [fControlCount];
        
        // Record all of the deleted wrappers
        wrapperlist.copyInto(fControlWrappers);
        
        // Save the owner and index of every wrapper, so that
        // it can be determined how to undo and redo the following operations.
        for (int i = 0; i < fControlCount; i++)
        {
            // A wrapper with no parent belongs to the layout area itself.
            fControlOwners[i] = fControlWrappers[i].getParent();
            if (fControlOwners[i] == null)
                // If the wrapper's owner is null then its owner is the layoutArea
                fControlOwners[i] = fLayout; 
            // The index is read from the owner now, so this edit must be built while the wrappers
            // are still in their owners.
            fControlIndexs[i] = fControlOwners[i].getIndexOfWrapper(fControlWrappers[i]);
        }
    }

    /**
     * Undoing a deletion requires re-adding the wrappers that were deleted
     * to the same owners that they were deleted from.
     */
    public void undo()
    {
        // We want to deselect everything before/after, but don't
        // consume this action so that it is not undoabled.
        fLayout.selectAll(false);

        Vector gobjectsToRequest = new Vector(fControlCount);
        
        // Replace each of the deleted wrappers in the order that they
        // were deleted using their correct owners.
        for (int i = 0; i < fControlCount; i++)
        {
            if (fControlWrappers[i].isGObject()) {
                GObjectWrapper gobjw = (GObjectWrapper) fControlWrappers[i];

                fLayout.selectObject(gobjw, true);
                
                gobjectsToRequest.addElement(gobjw);
                // Wrappers are re-inserted in list order. Wrappers sharing an owner land at their
                // recorded indexes only when listed in ascending index order; for example 2 then 5
                // restores both.
                fControlOwners[i].addWrapper(gobjw, fControlIndexs[i], false);
                
                if(fControlWrappers[i].isBean())
                    fLayout.addServices(fControlWrappers[i]);
            } else {
                // Select this wrapper through a selectObject and specifying
                // that we don't want any old selections to be deselected.
                fLayout.selectObject(fControlWrappers[i], true);
                
                // Put this wrapper back at its original index.
                fControlOwners[i].addWrapper(fControlWrappers[i], fControlIndexs[i], true);
                // Registration and services come after the wrapper is back in its owner.
                fLayout.register(fControlWrappers[i]);
                fLayout.addServices(fControlWrappers[i]);
            }
        }
        
        if (gobjectsToRequest.size() > 0) {
            GObjectWrapper [] GObjShort2 = new GObjectWrapper[gobjectsToRequest.size()];
            for (int j = 0; j < gobjectsToRequest.size(); j++) 
                GObjShort2[j] = (GObjectWrapper) gobjectsToRequest.elementAt(j);  
            // One request for all gobjects, made after every wrapper has been re-added.
            LayoutLooper.requestGObjects(fControlOwners, GObjShort2, fLayout);
        }
        
        // Signal that a content change has occurred and update.
        fLayout.fireContentChangedEvent();
        fLayout.updateSelection();
        fLayout.repaint(5); 
    }

    /**
     * Redoing a deletion requires re-deleting the undeleted controls in
     * the order that their wrappers are specified in the wrapper array.
     */
    public void redo()
    {
        // We want to deselect everything before/after, but don't
        // consume this action so that it is not undoabled.
        fLayout.selectAll(false);
        
        Vector gobjectsToDelete = new Vector(fControlCount);
        
        // Delete each of the wrappers in order that they are specified.
        for (int i = 0; i < fControlCount; i++)
        { 
            if (fControlWrappers[i].isGObject()) {
                GObjectWrapper gobjw = (GObjectWrapper) fControlWrappers[i];
                // Services are removed and the wrapper unregistered before it leaves its owner.
                // Gobjects are collected so they can be deleted in one call after the loop.
                fLayout.removeServices(gobjw);
                fLayout.unregister(gobjw);
                
                gobjectsToDelete.addElement(gobjw);
                fControlOwners[i].removeWrapper(gobjw, false); 
            } else {
                fLayout.removeServices(fControlWrappers[i]); 
                fLayout.unregister(fControlWrappers[i]);
                fControlOwners[i].removeWrapper(fControlWrappers[i], true);
            }
        }
        
        if (gobjectsToDelete.size() > 0) {
            GObjectWrapper [] GObjShort = new GObjectWrapper[gobjectsToDelete.size()];
            for (int i = 0; i < gobjectsToDelete.size(); i++) 
                GObjShort[i] = (GObjectWrapper) gobjectsToDelete.elementAt(i);  
            // A single delete for all gobjects, made after every owner has been updated.
            LayoutLooper.deleteGObjects(GObjShort, fLayout);
        }
        
        // Signal that a content change has occurred and update.
        fLayout.fireContentChangedEvent();
        fLayout.updateSelection();
        fLayout.repaint(5); 
    }

    /**
     * These edits are always referred to as a "Delete"
     * @return  A string representing the deletion
     */
    public String getName()
    {
        // Fixed name for every delete edit.
        return "Delete";
    }

}
