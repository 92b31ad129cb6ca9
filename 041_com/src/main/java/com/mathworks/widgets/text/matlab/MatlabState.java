package com.mathworks.widgets.text.matlab;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * State object for the MATLAB lexer. Holds a lexical state, indicates if
 * the document should be treated as executable code, and says whether
 * there is an implicit EOL at the end.
 * 
 * This class implements a flyweight pattern like singleton pool for all 
 * MatlabStates. Calling getMatlabStateInstance with a set of arguments
 * causes it to return an MatlabState object whose properties match the 
 * parameters if one exists or create one if such an object hasn't been 
 * created. This ensures that there are only as many MatlabState objects
 * created as there are unique parameters. Since the state size is 16 bytes 
 * the number of bytes that need to be compared in order to compute equality 
 * is constant.
 *
 */
public final class MatlabState {

    /**
     * Every raw state is exactly this many bytes. getMatlabStateInstance rejects any other length.
     */
    private static final int STATE_SIZE = 16;
    
    private final byte[] fRawState;

    private final boolean fImplicitEOL;

    private final boolean fIsExecutable;

    /**
     * Pool of states keyed by the first 8 state bytes. Each bucket holds every pooled state that
     * shares that key.
     */
    private static Map<Long, List<MatlabState>> sStateBuckets = new HashMap<Long, List<MatlabState>>();

    /**
     * Bucket and map caps keep the pool bounded. When a cap is hit, pooled entries are discarded
     * and equal states may be created again. So compare states with isEqual, not ==.
     */
    private static final int MAX_LENGTH_BUCKET = 10;

    private static final int MAX_NUM_BUCKETS = 100;

    public static MatlabState getMatlabStateInstance(final byte[] state, final boolean isExecutable,
            final boolean implicitEOL) {
        if (state == null || state.length != STATE_SIZE) {
            throw new IllegalArgumentException("State must be of length " + STATE_SIZE);
        }

        // Packs bytes 0 to 7 into a long key. A negative byte sign-extends over the higher bits,
        // and bytes 8 to 15 are not used, so different states can share a key. The bucket search
        // tells them apart.
        long hashCode = ((long) state[7] << 56) | ((long) state[6] << 48) | ((long) state[5] << 40) | ((long) state[4] << 32)
                        | ((long) state[3] << 24) | ((long) state[2] << 16) | ((long) state[1] << 8) | ((long) state[0] << 0);
        
        List<MatlabState> bucket = sStateBuckets.get(hashCode);

        // If bucket exists, then search for entry and return it.
        if (bucket != null) {
            for (MatlabState curr : bucket) {
                if (curr.isEquivalent(state, isExecutable, implicitEOL)) {
                    return curr;
                }
            }
        }

        // Entry wasn't found in the pool, so create a new one and add it.
        if (bucket == null) {
            bucket = new LinkedList<MatlabState>();

            // If there are already the max number of buckets empty the map. 
            if (sStateBuckets.size() >= MAX_NUM_BUCKETS) {
                // Dropping every bucket leaves states already handed out usable, because they are
                // immutable.
                sStateBuckets.clear();
            }

            sStateBuckets.put(hashCode, bucket);
        } else if (bucket.size() >= MAX_LENGTH_BUCKET) {
            // This one is full. Clear it. 
            bucket.clear();
        }
        
        MatlabState entry = new MatlabState(state, isExecutable, implicitEOL);
        bucket.add(entry);

        return entry;
    }


    private MatlabState(final byte[] rawState, final boolean isExecutable, final boolean implicitEOL) {

        assert (rawState.length == STATE_SIZE) : "length of raw state passed in (" + rawState.length + ") "
                                                 + "doesn't match expected fixed length of " + "state (" + STATE_SIZE + ")";

        // Copying keeps later changes to the caller's array from altering a pooled state.
        fRawState = new byte[rawState.length];
        System.arraycopy(rawState, 0, fRawState, 0, rawState.length);
        fIsExecutable = isExecutable;
        fImplicitEOL = implicitEOL;
    }

    /**
     * Return the current LexicalAccumulator state
     * 
     */
    public byte[] getState() {
        // Returns a copy, so callers may modify it without affecting the shared instance.
        byte[] state = new byte[fRawState.length];
        System.arraycopy(fRawState, 0, state, 0, fRawState.length);
        return state;
    }

    public boolean isImplicitEOL() {
        return fImplicitEOL;
    }

    public boolean isExecutable() {
        return fIsExecutable;
    }

    /**
     * Compares contents, since the pool may have recreated an equal state.
     */
    public boolean isEqual(final MatlabState other) {
        return isEquivalent(other.getState(), other.isExecutable(), other.isImplicitEOL());
    }

    private boolean isEquivalent(final byte[] other, final boolean otherIsExecutable, 
                                 final boolean otherIsEOL) {
        return (isImplicitEOL() == otherIsEOL) && (isExecutable() == otherIsExecutable) && Arrays.equals(fRawState, other);
    }
}
