package com.mathworks.storage.provider;

/**
 * Defines the type of an event entry change.
 */
public enum EventKind
{
    /**
     * The file or folder was added to a folder.
     */
    ChildAdded,

    /**
     * The file or folder was modified.
     */
    ChildModified,

    /**
     * The file or folder was removed from a folder.
     */
    ChildRemoved,

    /**
     * The file or folder itself was modified.
     */
    SelfModified,

    /**
     * The file or folder itself was removed.
     */
    SelfRemoved;
}
