package com.mathworks.toolbox.eml;

///////////////////////////////////////////////////////////////////
//
// class EMLStateEvent
//
//    Represents events for EMLStateListeners
//
///////////////////////////////////////////////////////////////////

class EMLStateEvent
{
  private EMLState fState;       // EMLState instance that caused this event
  private boolean fConsumed;    // Event consumption state
  /**
   * Bitmask of the flags below, so one event can report several changes at once.
   */
  private int fEvent;

  //---------------------------------------------------------------------
  // constants describing state change_events

  static final int INITIALIZED = 1;
  /**
   * Each flag is a distinct power of two so flags can be ORed together. For example, DIRTY_CHANGE
   * | MACHINE_CHANGE = 192.
   */
  static final int TERMINATING = 2;
  static final int TITLE_CHANGE = 4;
  static final int TEXT_CHANGE = 8;
  static final int UI_STATE_CHANGE = 16;
  static final int LOCKING_CHANGE = 32;
  static final int DIRTY_CHANGE = 64;
  static final int MACHINE_CHANGE = 128;
  static final int DEBUGGING_CHANGE = 256;
  static final int DEBUG_ARROW_CHANGE = 512;
  
  //----------------------------------------------------------------------
  // Possible state changes
  //
  private boolean flagChanged(int flag)
  {
    // True if any bit of flag is set in this event's mask.
    return (fEvent & flag) != 0;
  }

  boolean isInitialized() { return flagChanged(INITIALIZED); }
  boolean isTerminating() { return flagChanged(TERMINATING); }
  boolean hasTitleChanged() { return flagChanged(TITLE_CHANGE); }
  boolean hasTextChanged() { return flagChanged(TEXT_CHANGE); }
  boolean hasUIStateChanged() { return flagChanged(UI_STATE_CHANGE); }
  boolean hasLockChanged() { return flagChanged(LOCKING_CHANGE); }
  boolean hasDirtyChanged() { return flagChanged(DIRTY_CHANGE); }
  boolean hasDebuggingChanged(){ return flagChanged(DEBUGGING_CHANGE); }
  boolean hasDebugArrowChanged(){ return flagChanged(DEBUG_ARROW_CHANGE); }
  boolean hasMachineChanged() { return flagChanged(MACHINE_CHANGE); }
  
  //----------------------------------------------------------------------
  // Event notification
  //
  void consume()      // Call from Listener to prevent further notification
  {
    // Cannot be undone. FiredEvent.run stops delivering this event to remaining listeners once it
    // is set.
    fConsumed = true;
  }
  
  boolean wasConsumed() // Check to see whether event has been consumed
  { 
    return fConsumed;
  }
  
  //----------------------------------------------------------------------
  // State info
  //
  EMLState state()   // Obtain reference to state object for state event
  {
    return fState;
  }
  
  EMLDocumentApi document()
  {
    return fState.document();
  }
  
  //--------------------------------------------------------------------
  // Constructors
  //
  EMLStateEvent(EMLState s, int ev)
  {
    fState = s;
    fConsumed = false;
    fEvent = ev;
  }
}
