package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.undo.MUndoManager;

/**
 * The undo manager of the workspace tools. Values that an undo needs back are kept in the
 * engine under keys (UndoKey), one per undoable change.
 */
public class WorkspaceUndoManager extends MUndoManager {

    /** The key under which the engine keeps a value for an undo. */
    public static class UndoKey {
        private static int sNextId = 1;

        private final int fId;

        public UndoKey() {
            synchronized (UndoKey.class) {
                fId = sNextId++;
            }
        }

        /** @return the key as the engine's arrayviewfunc takes it (a number) */
        public static String translateKeyForMatlab(UndoKey key) {
            return Integer.toString(key.fId);
        }
    }
}
