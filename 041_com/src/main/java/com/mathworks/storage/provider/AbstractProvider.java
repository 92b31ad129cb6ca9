/*
 * Gives each Provider method a fallback, so a concrete provider overrides only the operations its
 * storage supports. Existence checks, creation, removal, file and folder attributes, channels,
 * moves, listing, timestamps and event publishing all throw a ProviderException that carries
 * UnsupportedOperation and a URI. hasFeature reports false, and configure and dispose do nothing.
 * Only the extended-attribute and storage-info calls return objects, and they build a new one on
 * each call.
 */
package com.mathworks.storage.provider;

import java.util.HashMap;

/**
 * Default implementations of the Provider interface. Every storage operation
 * is rejected with an UnsupportedOperation error, no extended feature is
 * supported, and attribute queries return empty results.
 */
public abstract class AbstractProvider implements Provider
{
    /**
     * Throwing instead of returning false stops an unsupported check from reading as a missing
     * file; folderExists follows the same rule.
     */
    @Override
    public boolean fileExists(StorageURI storageURI) throws ProviderException
    {
        throw new ProviderException(ProviderErrorCode.UnsupportedOperation, storageURI);
    }

    @Override
    public boolean folderExists(StorageURI storageURI) throws ProviderException
    {
        throw new ProviderException(ProviderErrorCode.UnsupportedOperation, storageURI);
    }

    @Override
    public void createFile(StorageURI storageURI) throws ProviderException
    {
        throw new ProviderException(ProviderErrorCode.UnsupportedOperation, storageURI);
    }

    @Override
    public void createFolder(StorageURI storageURI) throws ProviderException
    {
        throw new ProviderException(ProviderErrorCode.UnsupportedOperation, storageURI);
    }

    @Override
    public void removeFile(StorageURI storageURI) throws ProviderException
    {
        throw new ProviderException(ProviderErrorCode.UnsupportedOperation, storageURI);
    }

    @Override
    public void removeFolder(StorageURI storageURI) throws ProviderException
    {
        throw new ProviderException(ProviderErrorCode.UnsupportedOperation, storageURI);
    }

    /**
     * A subclass that overrides this still reports RecursiveFolderRemoval as absent unless it also
     * overrides hasFeature.
     */
    @Override
    public void removeFolderRecursively(StorageURI storageURI) throws ProviderException
    {
        throw new ProviderException(ProviderErrorCode.UnsupportedOperation, storageURI);
    }

    /**
     * Returns false for every ExtendedFeature value, whatever other methods a subclass overrides.
     */
    @Override
    public boolean hasFeature(ExtendedFeature feature)
    {
        return false;
    }

    @Override
    public FileAttributes getFileAttributes(StorageURI storageURI) throws ProviderException
    {
        throw new ProviderException(ProviderErrorCode.UnsupportedOperation, storageURI);
    }

    @Override
    public FolderAttributes getFolderAttributes(StorageURI storageURI) throws ProviderException
    {
        throw new ProviderException(ProviderErrorCode.UnsupportedOperation, storageURI);
    }

    /**
     * The read, write and truncate flags are ignored, so the call fails the same way for any
     * combination.
     */
    @Override
    public ProviderChannel getChannel(StorageURI storageURI, boolean readable, boolean writable, boolean truncateExisting) throws ProviderException
    {
        throw new ProviderException(ProviderErrorCode.UnsupportedOperation, storageURI);
    }

    @Override
    public ProviderChannel getReadOnlyChannel(StorageURI storageURI) throws ProviderException
    {
        throw new ProviderException(ProviderErrorCode.UnsupportedOperation, storageURI);
    }

    /**
     * Only the source URI goes into the exception, here and in moveFolder; the target is not
     * reported.
     */
    @Override
    public void moveFile(StorageURI source, StorageURI target, boolean targetMustNotExist) throws ProviderException
    {
        throw new ProviderException(ProviderErrorCode.UnsupportedOperation, source);
    }

    @Override
    public void moveFolder(StorageURI source, StorageURI target, boolean targetMustNotExist) throws ProviderException
    {
        throw new ProviderException(ProviderErrorCode.UnsupportedOperation, source);
    }

    @Override
    public FolderListEntry[] listFolder(StorageURI folder) throws ProviderException
    {
        throw new ProviderException(ProviderErrorCode.UnsupportedOperation, folder);
    }

    @Override
    public void setLastModified(StorageURI storageURI, long lastModified) throws ProviderException
    {
        throw new ProviderException(ProviderErrorCode.UnsupportedOperation, storageURI);
    }

    /**
     * The publisher is not kept, so no events are published; stopPublishingEventsFor throws in the
     * same way.
     */
    @Override
    public void publishEventsFor(StorageURI storageURI, EventPublisher eventPublisher) throws ProviderException
    {
        throw new ProviderException(ProviderErrorCode.UnsupportedOperation, storageURI);
    }

    @Override
    public void stopPublishingEventsFor(StorageURI storageURI) throws ProviderException
    {
        throw new ProviderException(ProviderErrorCode.UnsupportedOperation, storageURI);
    }

    /**
     * Ignores the map, so entries, an empty map or null all leave the provider unchanged.
     */
    @Override
    public void configure(HashMap<String, String> configMap)
    {

    }

    /**
     * Holds no resources, so calling it, even more than once, has no effect.
     */
    @Override
    public void dispose()
    {

    }

    /**
     * A new, empty ExtendedAttributes is made on each call, so getAllAttributes on it yields a
     * zero-length array, and callers may add to it without touching other results.
     */
    @Override
    public ExtendedAttributes getExtendedAttributes(StorageURI storageURI) throws ProviderException
    {
        return new ExtendedAttributes();
    }

    /**
     * Returns a new ProviderStorageInfo on each call instead of throwing, so storage-info queries
     * succeed on any subclass that does not override this.
     */
    @Override
    public ProviderStorageInfo getProviderStorageInfo(StorageURI storageURI) throws ProviderException
    {
        return new ProviderStorageInfo();
    }
}
