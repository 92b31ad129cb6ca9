package com.mathworks.mwt.undo;

import com.mathworks.util.ObjBuffer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * UndoManager
 * Responsible for the maintenance of the undo command stack.
 *
 * <b>Description</b>:
 * The UndoManager manages a set of undo commands in the form of UndoableEdit objects. An
 * UndoManager instance maintains access to a History buffer which splits around the current
 * point. In this way, any UndoableEdit may be either on the undo list, awaiting undoing, or on
 * the redo list. All undoable edits are initially added to the top of the undo list. As each
 * edit is undone, it is pushed back onto the redo list. As each is redone, it is pushed back
 * onto the undo list. Therefore, a given UndoableEdit will bounce back and forth between the
 * two lists as operations are redone and undone.
 *
 * <b>Notes</b>:
 * <UL>
 * <LI><I>Undo levels</I><BR>
 * The current UndoManager does not enforce an undo limit.
 * </UL>
 */
public class UndoManager implements UndoListener
{
  // Fields ---------------------------------------------------------------------------------
  private ObjBuffer fHistory = new ObjBuffer();
  /**
   * Index that splits the history: edits below it can be undone and edits from it up to the length
   * can be redone. It stays between 0 and the history length.
   */
  private int fThePresent;
  /**
   * Value of fThePresent at the last clean point. -1 means that point was discarded, so isDirty()
   * stays true until setCleanMarkerHere() or clearUndoHistory().
   */
  private int fCleanMarker;
  private Vector fListeners;
  
  /**
   * Snapshot taken by recordUndoMgrState() before a change, so notifyListenersIfChanged() reports
   * only the flags that actually flipped.
   */
  private boolean fOldCanUndo;
  private boolean fOldCanRedo;
  private boolean fOldIsDirty;
  
  // Public --------------------------------------------------------------------------------- 
  /**
   * Add an edit to this undo manager's list of commands. This command is added into the
   * list as though an operation had just been completed. If necessary, this command
   * will clear out the redo elements lower in the stack than the insertion point.
   *
   * @param theEdit the edit to add to the list
   */
  public synchronized void addEdit(UndoableEdit theEdit)
  {
    recordUndoMgrState();
    
    // Do we have redo items? If so, clear them off the stack
    if (canRedo())
    {
      // A new edit discards the whole redo tail. If the clean point was in that tail, it can no
      // longer be reached. For example, with 5 items, present 2 and marker 4, the history shrinks
      // to 2 items and the marker becomes -1.
      fHistory.delete(fThePresent, fHistory.length());
      
      // Invalidate the clean marker?
      if (fCleanMarker > fThePresent)
        fCleanMarker = -1;
    }
    
    // Now add the edit to the top of the list and increment the current marker
    fHistory.append(theEdit);
    ++fThePresent;
    
    // Must follow recordUndoMgrState() in the same call, or the comparison uses a stale snapshot.
    notifyListenersIfChanged();
  }
  
  
  /**
   * Set the point at which the clean marker is located. The clean marker indicates
   * the point that the document is in a "clean" state. When the user saves the
   * document, she has effectively cleaned it.
   */
  public synchronized void setCleanMarkerHere()
  {
    recordUndoMgrState();
    
    // This can also move the marker back to a point that was already undone, which marks that
    // state as clean.
    fCleanMarker = fThePresent;
    
    notifyListenersIfChanged();
  }
  
  
  /**
   * Return whether the present location differs from the clean marker.
   *
   * @return boolean indicates whether or not the document is dirty.
   */
  public boolean isDirty()
  {
    // A marker of -1 never equals fThePresent, because fThePresent is never negative.
    return (fCleanMarker != fThePresent);
  }
  
  
  /**
   * Clear the undo history. The present location and the clean marker are both
   * reset to the start of the now empty history.
   */
  public synchronized void clearUndoHistory()
  {
    recordUndoMgrState();
    
    fHistory.delete(0, fHistory.length());
    fThePresent = 0;
    // An empty history counts as clean.
    fCleanMarker = 0;
    
    notifyListenersIfChanged();
  }
  
  
  /**
   * Determine whether or not the user may currently select Undo on the current stack of
   * available edits.
   *
   * @return boolean signifying whether it is OK to Undo.
   */
  public boolean canUndo()
  {
    return (fThePresent > 0);
  }
  
  
  /**
   * Undo the edit at the present location in the undo list. If there is no top edit, then
   * this method throws an IllegalStateException.
   */
  public synchronized void undo()
  {
    if (!canUndo())
      throw new IllegalStateException("Called undo() when canUndo() returned false");
    
    recordUndoMgrState();
    
    // The most recent undoable edit sits at present - 1, so stepping back first makes
    // getPresentEdit() return it.
    --fThePresent;
    getPresentEdit().undo();
    
    notifyListenersIfChanged();
  }
  
  
  /**
   * Determine whether or not the user may currently select Redo on the current stack of
   * available edits. This may or may not match whether or not Undo is on the stack,
   * since you would not be able to redo if there had been some edits since you last
   * undid something.
   *
   * @return boolean signalling whether or not it is OK to issue a redo
   */
  public boolean canRedo()
  {
    return (fThePresent < fHistory.length());
  }
  
  
  /**
   * Redo the edit at the present location in the undo list. If there is no top edit, then
   * this method throws an IllegalStateException.
   */
  public synchronized void redo()
  {
    if (!canRedo())
      throw new IllegalStateException("Called redo() when canRedo() returned false");
    
    recordUndoMgrState();
    
    // The next redoable edit sits at present, so it is redone before the index moves past it.
    getPresentEdit().redo();
    ++fThePresent;
    
    notifyListenersIfChanged();
  }
  
  
  /**
   * Method called by an undoable object when an edit occurs.
   *
   * Convert the UndoEvent to an UndoableEdit and add the object to the history,
   * unless the event combines with the previous edit.
   *
   * @param theEvent the UndoEvent object fired by an Undoable Object
   */
  public synchronized void undoableEditHappened(UndoEvent theEvent)
  {
    recordUndoMgrState();
    
    // If we have redo items, clear them off the stack
    if (canRedo())
    {
      // This is the same redo-tail discard as in addEdit(), and it happens even when the event is
      // later merged.
      fHistory.delete(fThePresent, fHistory.length());
      
      // Invalidate the clean marker?
      if (fCleanMarker > fThePresent)
        fCleanMarker = -1;
    }
    
    // First check to see if we need to collapse this event with the previous one.
    // - We must be dirty before attempting to collapse
    // - We must have an undo event present to be in the ballpark
    // - The new edit must want to collapse with it
    if (  !canUndo()
       || !isDirty()
       || !theEvent.combineWith(getPrevEdit())
         )
    {
      // Not combined with the previous edit, so add it as a new one
      fHistory.append(theEvent.getEdit());
      // When combineWith() returns true, the event is folded into the previous edit and neither
      // the history nor fThePresent changes. canUndo() is tested first so getPrevEdit() never
      // reads index -1. isDirty() is required because merging into the edit at the clean point
      // would change the document while fThePresent still equals the marker.
      ++fThePresent;
    }
    
    notifyListenersIfChanged();
  }
  
  
  // Private --------------------------------------------------------------------------------   
  /**
   * Get the undo command at the present location.
   *
   * @return the undo command
   */
  private UndoableEdit getPresentEdit()
  {
    return getEditAt(fThePresent);
  }
  
  
  /**
   * Get the undo command at present - 1.
   *
   * @return the previous undo command
   */
  private UndoableEdit getPrevEdit()
  {
    return getEditAt(fThePresent - 1);
  }
  
  
  /**
   * Get the edit at the specified location in the history buffer.
   *
   * @param theEdit zero-based index at which to get the edit in the buffer
   *
   * @return the edit at the specified location
   */
  private UndoableEdit getEditAt(int theEdit)
  {
    return (UndoableEdit) fHistory.getAt(theEdit);
  }
  
  
  /**
   * Record the current state of the undo manager. This call must always be issued prior
   * to calling a method which causes physical undo / redo activity.  
   */
  private void recordUndoMgrState()
  {
    fOldCanUndo     = canUndo();
    fOldCanRedo     = canRedo();
    fOldIsDirty     = isDirty();
  }
  
  
  /**
   * Notify all listeners if the undo state has changed in any way.
   */
  private void notifyListenersIfChanged()
  {
    // Do the listeners even exist?
    if (  (fListeners == null)
       || (fListeners.isEmpty())
         )
    { 
      // With no listeners, the snapshot is simply dropped.
      return;
    }
    
    // See if any tests produced differences (2 = dirty state, 3 = undoability, 4 = redoability)
    if (fOldIsDirty != isDirty())
      notifyListeners(new UndoEvent(this, 2));
    // These codes must match the cases in notifyListeners().
    if (fOldCanUndo != canUndo())
      notifyListeners(new UndoEvent(this, 3));
    if (fOldCanRedo != canRedo())
      notifyListeners(new UndoEvent(this, 4));
  }
  
  // Listener Methods -----------------------------------------------------------------------
  /**
   * Add an UndoManagerListener to the list.
   *
   * @param theListener the new listener to be added to the list.
   */
  public synchronized void addUndoManagerListener(UndoManagerListener theListener)
  {
    if (theListener == null)
      throw new IllegalArgumentException();
    
    if (fListeners == null)
      fListeners = new Vector();
    
    // Duplicates are not checked, so a listener added twice is notified twice.
    fListeners.addElement(theListener);
  }
  
  
  /**
   * Remove an UndoManagerListener from the list. Return a boolean indicating whether the
   * object was in the list.
   *
   * @param theListener the listener to be removed from the list
   * @return whether the listener is on the list
   */
  public synchronized boolean removeUndoManagerListener(UndoManagerListener theListener)
  {
    if (theListener == null)
      throw new IllegalArgumentException();
    
    if (fListeners == null)
      return false;
    
    // Vector.removeElement removes only the first occurrence.
    return fListeners.removeElement(theListener);
  }
  
  
  /**
   * Notify all UndoManagerListeners that the state of the undo manager has changed.
   * This method will pass the proper info off to the UndoManagerListeners.
   *
   * @param theEvent the event that needs to be sent to all listeners
   */
  private void notifyListeners(UndoEvent theEvent)
  {
    // Callers only reach this after checking that fListeners is non-null and non-empty.
    for (Enumeration e = fListeners.elements(); e.hasMoreElements();)
    {
      UndoManagerListener theListener = (UndoManagerListener) e.nextElement();
      
      switch (theEvent.getType())
      {
        case 2:
          theListener.dirtyStateChanged(theEvent);
          break;
          
        case 3:
          theListener.undoabilityChanged(theEvent);
          break;
        
        case 4:
          theListener.redoabilityChanged(theEvent);
          break;
        
        default:
          // Other event types are ignored
      }
    }
  }
  
  
  // Inspection Methods ---------------------------------------------------------------------
  /**
   * Provides a string showing the current operations in the undo management.
   * Mark the clean marker location with an asterisk.
   *
   * @return a snapshot of the edit history as a string
   */
  public String toString()
  {
    String theTemp = "[Undo History - " + fHistory.length() + " items, present="
                   + fThePresent + "\n";
    for (int i=0; i<fHistory.length(); ++i)
    {
      // The asterisk appears only when the marker indexes an existing item. A marker equal to the
      // length, or -1, shows no asterisk.
      theTemp += " " + ((i == fCleanMarker) ? "*" : " ")
              + getEditAt(i).toString() + "\n";
    }
    theTemp += "]";
    return theTemp;
  }
}
