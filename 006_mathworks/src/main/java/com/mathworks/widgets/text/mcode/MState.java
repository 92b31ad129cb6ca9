package com.mathworks.widgets.text.mcode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Internal data structure used by MLexer
 */
public final class MState {
  /**
   * Shared MState instances used by MLexer, keyed by the first 8 bytes of the state.
   */
  private static Map sStoredStates = new HashMap();

  /**
   * Max number of MStates stored per key.
   */
  private static final int MAX_LIST_LENGTH = 10;
  
  /**
   * Max number of keys sStoredStates can hold. When reached, the cache is cleared.
   */
  private static final int MAX_NUM_KEYS = 100;
  
  /**
   * Serialized state length
   */
  private static final int LEN = 12;

  /**
   * Always a private LEN-byte copy. Instances are shared between callers, so the constructor and
   * getState copy to keep them unchanged.
   */
  private final byte[] fState;

  private final boolean fImplicitEOL;

  private final boolean fIsExecutable;

  /**
   * Get the static reference to the state. This is to avoid storing more
   * than necessary. NetBeans MWBaseDocument stores state and if there
   * are many instances of equvalent states, it can use up a lot of memory
   *
   * @param b the serialized state information
   *
   * @return the shared instance
   *
   */
  public static MState getMStateInstance( byte[] b, boolean isExec, boolean isImp ) {
    // Exactly LEN (12) bytes are required. The shared map is unsynchronized, so calls must not run
    // concurrently.
    if (b == null || b.length != LEN) {
      throw new IllegalArgumentException("State must be of length " + LEN);
      
    } else {
      // generate a key based on the first 8 bytes of b
      Long key =
              new Long(((long) b[7] << 56) |
                       ((long) b[6] << 48) |
                       ((long) b[5] << 40) |
                       ((long) b[4] << 32) |
                       ((long) b[3] << 24) |
                       ((long) b[2] << 16) |
                       ((long) b[1] <<  8) |
                       ((long) b[0] << 0));
      
      // Bytes 8..11 and both flags are not part of the key. States that differ only there share a
      // bucket and are told apart by isEqual.
      List probes = (List) sStoredStates.get(key);

      if (probes != null) {
        // scan through the list to see if there is a match. If so
        // this one will get garbage collected once it goes out of scope
        Iterator iter = probes.iterator();
        while (iter.hasNext()) {
          MState newState = (MState) iter.next();
          if (newState.isEqual(b, isExec, isImp)) {
            return newState;
          }
        }
      } 

      MState newState = new MState(b, isExec, isImp);

      // A full bucket (10 entries) is emptied before the new state is added. A new key arriving
      // when 100 keys exist clears the whole cache first.
      if ((probes == null) || (probes.size() >= MAX_LIST_LENGTH)) {
        if (probes != null) {
          probes.clear();
          
        } else {
          probes = new LinkedList();

          if (sStoredStates.size() >= MAX_NUM_KEYS) {
            sStoredStates.clear();
          }

          sStoredStates.put(key, probes);
        }
      }
      
      probes.add(newState);

      return newState;
    }
  }

  /**
   * MState constructor.
   */
  private MState(byte b[], boolean isExec, boolean isImp) {
    fState = new byte[LEN];

    for ( int i = 0; i < LEN; i++ )
      fState[i] = b[i];

    fIsExecutable = isExec;

    fImplicitEOL = isImp;
  }

  byte[] getState() {
    byte[] b = new byte[fState.length];

    for ( int i = 0; i < fState.length; i++ )
      b[i] = fState[i];
    return b;
  }

  public boolean isImplicitEOL() {
    return fImplicitEOL;
  }

  public boolean isExecutable() {
    return fIsExecutable;
  }

  /**
   * Delegates to MLexer.areStatesEqual. The private overload below compares bytes and flags
   * directly.
   */
  public boolean isEqual(MState otherMState) {
    if (MLexer.areStatesEqual(otherMState, this)) {
      return true;
    } else {
      return false;
    }
  }

  private boolean isEqual( byte b[], boolean isExec, boolean isImp ) {
    if (isExec != isExecutable() || isImp != isImplicitEOL() || b.length != LEN) {
      return false;
    }
    for ( int i = 0; i != LEN; i++ )
      if ( fState[i] != b[i] )
        return false;
    return true;
  }
}
