package com.mathworks.storage.provider.motwsupport;

/**
 * Combines folder listener registration with cache invalidation, reset and session control.
 * Providers get it through ListenableAndInvalidatableProvider.
 */
public interface ListenableAndInvalidatable
{
    /**
     * This method adds a provider-listener to the set of provider-listeners stored in the provider.
     *
     * @param listener The {@link FolderListener} object to add.
     */
    void addFolderListener(FolderListener listener);

    /**
     * This method removes a provider-listener from the set of provider-listeners stored in the provider.
     *
     * @param listener The {@link FolderListener} object to remove.
     */
    void removeFolderListener(FolderListener listener);

    /**
     * This method invalidates the cache for all locations managed by this provider.
     */
    void invalidateCache();

    /**
     * This method is called to reset the provider.
     */
    void reset();

    /**
     * This method is called to reset the provider, taking the given timeout into account.
     */
    void resetWithTimeout(long timeout);

    /**
     * This method is called to set a new session id for the provider.
     */
    void setSessionID(String id);
}
