package com.mathworks.storage.provider;

/**
 * Defines optional extended features that a provider may support.
 */
public enum ExtendedFeature
{
    /**
     * Feature denoting whether a recursive delete is an atomic operation to the provider,
     * or is emulated by the provider client.
     */
    RecursiveFolderRemoval,

    /**
     * Defines whether Storage Provider implementation will always publish change events for all files under the
     * folder that is being watched.
     */
    RecursiveChangeEvents,

    /**
     * Feature denoting whether the provider supports moving and deleting open resources or not.
     */
    AllowsMovesAndDeletesWhenOpen,

    /**
     * Feature denoting that the provider supports moving and deleting open resources open as read-only or not.
     */
    AllowsMovesAndDeletesWhenOpenReadOnly;
}
