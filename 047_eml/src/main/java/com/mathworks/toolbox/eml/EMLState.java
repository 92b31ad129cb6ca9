/*
 * Tracks per-document editor state: a lock flag, a document dirty flag and the debug arrow
 * position. It reads the rest (UI state, model dirtiness, library and script status) from the
 * document's active and parent machines. Most mutators change a field only when the value differs
 * and then queue a FiredEvent on the Swing event dispatch thread. There, listeners are notified in
 * order until one consumes the event. New listeners go onto a waiting list under that list's lock
 * and are merged into the live list when the next event runs, so addListener touches only the
 * waiting list.
 */
package com.mathworks.toolbox.eml;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;

///////////////////////////////////////////////////////////////////////
//
// Public Class EMLState
//
// Maintains the state machine for the EMLDocumentApi
//
///////////////////////////////////////////////////////////////////////

public final class EMLState
{
  //---------------------------------------------------------------------
  // interface with the ui runtime/build engine machines
  
  static final int HIDDEN_STATE = 0;
  /**
   * Values returned by the active machine's getUIState; uiStateIsLocked treats every one of these
   * except IDLE_STATE as locked.
   */
  static final int IDLE_STATE = 1;
  static final int RUN_STATE = 2;
  static final int BUILD_STATE = 3;
  static final int RUN_PAUSE_STATE = 4;
  static final int DEBUG_PAUSE_STATE = 5;
  static final int BUILD_PAUSE_STATE = 6;
  
  //----------------------------------------------------------------------
  // private members
  //
  private EMLDocumentApi fDocument;
  /**
   * Explicit lock set by lock()/unlock(); it is only one of three inputs to isLocked().
   */
  private boolean fLocked;
  /**
   * Tracked here, apart from the machine's own dirty flag, which isModelDirty reads.
   */
  private boolean fDocumentDirty;
  private int fDebugArrowStyle;
  private int fDebugArrowLineNum;
  private Collection fListeners;
  /**
   * Holds listeners added since the last event ran; FiredEvent.run moves them into fListeners.
   */
  private Collection fWaitingListeners;
  //----------------------------------------------------------------------
  // methods
  //
  EMLDocumentApi document()
  {
    return fDocument;
  }
  EMLMachineApi activeMachine()
  {
    return fDocument.activeMachine();
  }
  EMLMachineApi parentMachine()
  {
    return fDocument.parentMachine();

  }

  //----------------------------------------------------------------------
  // utility functions
  //
  private void fireChange(int ev)
  {
    // fire the event in the event dispatch thread by  wrapping it
    // in a FiredEvent runnable object.
    SwingUtilities.invokeLater(new FiredEvent(this, ev));
  }

  /**
   * Any value not listed, including IDLE_STATE, returns false.
   */
  private boolean uiStateIsLocked()
  {
    // lock it unless we are idle
    switch (getUIState()) {
      case HIDDEN_STATE:
      case RUN_STATE:
      case RUN_PAUSE_STATE:
      case BUILD_STATE:
      case BUILD_PAUSE_STATE:
      case DEBUG_PAUSE_STATE:
        return true;

      default:
        return false;
    }
  }
  
  //---------------------------------------------------------------------
  // Model state manipulation
  //
  void makeDocumentDirty()
  {
    // Only the clean-to-dirty transition acts: it marks the parent machine, not the active one,
    // dirty and fires one DIRTY_CHANGE, so repeated calls fire nothing.
    if (!fDocumentDirty) {
      fDocumentDirty = true;
      parentMachine().dirty();
      fireChange(EMLStateEvent.DIRTY_CHANGE);
    }
  }

  void makeDocumentClean()
  {
    // Cleaning fires DIRTY_CHANGE but does not tell any machine.
    if (fDocumentDirty) {
      fDocumentDirty = false;
      fireChange(EMLStateEvent.DIRTY_CHANGE);
    }
  }

  void lock()
  {
    if (!fLocked) {
      fLocked = true;
      fireChange(EMLStateEvent.LOCKING_CHANGE);
    }
  }
  
  void unlock()
  {
    if (fLocked) {
      fLocked = false;
      fireChange(EMLStateEvent.LOCKING_CHANGE);
    }
  }

  void fireMachineChange(int ev)
  {
    // ORs in the MACHINE_CHANGE bit. For example, ev = UI_STATE_CHANGE (16) becomes 144, so both
    // hasUIStateChanged and hasMachineChanged report true.
    fireChange(ev | EMLStateEvent.MACHINE_CHANGE);
  }

  //---------------------------------------------------------------------
  // UI stuff
  //
  void changeTitle()
  {
    fireChange(EMLStateEvent.TITLE_CHANGE);
  }

  void changeText()
  {
    fireChange(EMLStateEvent.TEXT_CHANGE);
  }
  
  boolean setDebugArrowSilent(int style, int lineNum)
  {
    // Updates the fields and returns true only if the style or the line differs; it fires no
    // event, leaving that to setDebugArrow or the caller.
    if ((lineNum != fDebugArrowLineNum) || (style != fDebugArrowStyle)) {
      fDebugArrowLineNum = lineNum;
      fDebugArrowStyle = style;
      return true;
    }
    return false;
  }

  void setDebugArrow(int style, int lineNum)
  {
    if (setDebugArrowSilent(style, lineNum)) {
      fireChange(EMLStateEvent.DEBUG_ARROW_CHANGE);
    }
  }
  
  void initialization_complete()
  {
    fireChange(EMLStateEvent.INITIALIZED);
  }
  
  void terminate()
  {
    fireChange(EMLStateEvent.TERMINATING);
  }

  //--------------------------------------------------------------------
  // derived properties of the state of the document
  //
  boolean isModelDirty()
  {
    return activeMachine().isDirty();
  }

  boolean isDocumentDirty()
  {
    return fDocumentDirty;
  }

  boolean isDirty()
  {
    return isModelDirty() || isDocumentDirty();
  }
  boolean isLibrary()
  {
    return parentMachine().isLibrary();
  }
  boolean isLibraryReal()
  {
    // Compares machines by reference: a library is real only when the active machine is the parent
    // object itself.
    return isLibrary() && (activeMachine() == parentMachine());
  }
  boolean isLibraryLink()
  {
    return parentMachine().isLibrary() && (activeMachine() != parentMachine());
  }
  boolean isInLibrary()
  {
    return (activeMachine().isLibrary());
  }
  boolean isScript()
  {
    return activeMachine().isScript();
  }
  boolean isLocked()
  {
    // Locked if any of three holds: the explicit flag, a non-idle UI state, or the active machine
    // being a link into a library.
    return fLocked || uiStateIsLocked() || isLibraryLink();
  }

  //---------------------------------------------------------------------
  // state machine properties
  //
  boolean isHidden()
  {
    return getUIState() == HIDDEN_STATE;
  }
  boolean isIdle()
  {
    return getUIState() == IDLE_STATE;
  }
  boolean isBuilding()
  {
    return getUIState() == BUILD_STATE;
  }
  boolean isRunning()
  {
    return getUIState() == RUN_STATE;
  }
  boolean isRunPaused()
  {
    return getUIState() == RUN_PAUSE_STATE;
  }
  boolean isDebugPaused()
  {
    return getUIState() == DEBUG_PAUSE_STATE;
  }
  boolean isBuildPaused()
  {
    return getUIState() == BUILD_PAUSE_STATE;
  }
  boolean isPaused()
  {
    return isRunPaused()||isBuildPaused()||isDebugPaused();
  }
  boolean isDebuggable()
  {
    return activeMachine().isDebuggable();
  }
  boolean inDebugging()
  {
    // && binds tighter, so this is isBuildPaused() || (isDebuggable() && isDebugPaused()); a build
    // pause counts even when the machine is not debuggable.
    return isBuildPaused() || isDebuggable() && isDebugPaused();
  }
  boolean inDebuggingHere()
  {
    return inDebugging() && debugArrowLineNum() != 0;
  }
  int debugArrowStyle()
  {
    return fDebugArrowStyle;
  }
  int debugArrowLineNum()
  {
    return fDebugArrowLineNum;
  }

  //---------------------------------------------------------------------
  // Listeners
  //
  void addListener(EMLStateListener listener)
  {
    synchronized(fWaitingListeners){
      fWaitingListeners.add(listener);
    }
  }
  
  synchronized void removeAllListeners()
  {
    // Replaces both collections with new empty Vectors. FiredEvents already queued read these
    // fields when they run, so they see the empty lists.
    fListeners = new Vector();
    fWaitingListeners = new Vector();
  }
  
  // the FiredEvent class maintains all the information
  // we need to notify the state listeners. We just inherit
  // the state info from the EMLStateEvent and also let the
  // EMLStateEvent be used also as the param to listeners.
  
  class FiredEvent
    extends EMLStateEvent implements Runnable
  {
    public void run()
    {
      // add in the waiting listeners
      synchronized(fWaitingListeners){
        // Merges under the waiting list's lock so that addListener calls during the merge wait
        // until it is done.
        if (!fWaitingListeners.isEmpty()) {
          fListeners.addAll(fWaitingListeners);
          fWaitingListeners.clear();
        }
      }
      
      Iterator e = fListeners.iterator();
      while(e.hasNext()){
        // Checked before each listener, so a listener that calls consume() stops delivery to all
        // listeners after it for this event.
        if (wasConsumed()) return;
        ((EMLStateListener)e.next()).emlStateChanged(this);
      }
    }
    
    FiredEvent(EMLState s, int ev)
    {
      super(s, ev);
    }
  }
  
  //---------------------------------------------------------------------
  // Run, stop and build availability
  //
  boolean isRunnable()
  {
    // Real libraries and scripts are never runnable; otherwise running needs an idle or paused UI
    // state.
    return !isLibraryReal() && !isScript() && (isIdle() || isPaused());
  }

  boolean isStoppable()
  {
    return !isLibraryReal() && !isScript() && (isRunning() || isPaused());
  }

  boolean isBuildable()
  {
    // Parses as (isRunnable() && !isLibraryLink()) || isLibraryReal(), so a real library is
    // buildable whatever its UI state, even though it is never runnable.
    return isRunnable() && !isLibraryLink() || isLibraryReal();
  }

  int getUIState()
  {
    // Every state predicate above goes through this, so the UI state always comes from the
    // document's current active machine.
    return activeMachine().getUIState();
  }
  
  //---------------------------------------------------------------------
  // constructors
  //
  EMLState(EMLDocumentApi document)
  {
    fDocument = document;
    fLocked = false;
    fDocumentDirty = false;
    fDebugArrowStyle = 0;
    fDebugArrowLineNum = 0;
    // The constructor must create both collections, since addListener and FiredEvent.run lock on
    // and iterate them without null checks.
    fListeners = new Vector();
    fWaitingListeners = new Vector();
  }
}
