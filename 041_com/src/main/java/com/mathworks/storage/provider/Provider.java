package com.mathworks.storage.provider;

import java.util.HashMap;

public interface Provider
{

    /**
     * Determines if file described by {@code URI} exists.
     * @param uri the URI of the requested file.
     * @return If the file described by uri exists returns true, false otherwise.
     * @throws ProviderException if exists check encounters issues based on the
     * URI (e.g. scheme not supported, IO errors, etc.)
     */
    public boolean fileExists(StorageURI uri) throws ProviderException;

    /**
     * Determines if folder described by {@code URI} exists.
     * @param uri the URI of the requested folder.
     * @return If the folder described by uri exists returns true, false otherwise.
     * @throws ProviderException if exists check encounters issues based on the
     * URI (e.g. provider not supported, IO errors, etc.)
     */
    public boolean folderExists(StorageURI uri) throws ProviderException;

    /**
     * Creates a file described by {@code URI} if it does not already exist.
     * @param uri the URI of the file to create.
     * @throws ProviderException if create file encounters any problems
     *         (e.g. scheme not supported, IO errors, folder existing with same uri, etc.)
     */
    public void createFile(StorageURI uri) throws ProviderException;

    /**
     * Creates a folder described by {@code URI} if it does not already exist.
     * @param uri the URI of the folder to create.
     * @throws ProviderException if create folder encounters any problems
     *         (e.g. scheme not supported, IO errors, file exist with same uri, etc.)
     */
    public void createFolder(StorageURI uri) throws ProviderException;

    /**
     * Removes a file described by {@code URI}.
     * @param uri the URI of the file to remove.
     * @throws ProviderException if remove is not supported or if there
     *         are IO errors while attempting to remove the file.
     */
    public void removeFile(StorageURI uri) throws ProviderException;

    /**
     * Removes a folder described by {@code URI}.
     * Check to see if folder is empty -- if it isn't, throw FolderNotEmptyException
     * @param uri the URI of the folder to remove.
     * @throws ProviderException if remove is not supported or if there
     *         are IO errors while attempting to remove the folder.
     */
    public void removeFolder(StorageURI uri) throws ProviderException;

    /**
     * Recursively removes a folder and all contents within it described by {@code URI}.
     * This shall not check if folder is empty.
     * @param uri the URI of the folder to remove.
     * @throws ProviderException if remove is not supported or if there
     *         are IO errors while attempting to remove the folder.
     */
    public void removeFolderRecursively(StorageURI uri) throws ProviderException;

    /**
     * Determines whether this provider supports a feature.
     *
     * @param feature the extended feature.
     * @return Returns true if the given provider implementation supports the given feature.
     */
    public boolean hasFeature(ExtendedFeature feature);

    /**
     * Gets file attributes at {@code URI}.
     *
     * @param file The URI of the file to get attributes for.
     * @return File attributes for given file.
     * @throws ProviderException if get attributes is not supported.
     */
    public FileAttributes getFileAttributes(StorageURI file) throws ProviderException;

    /**
     * Gets folder attributes at {@code URI}.
     *
     * @param folder The URI of the folder to get attributes for.
     * @return Folder attributes for given folder.
     * @throws ProviderException if get attributes is not supported.
     */
    public FolderAttributes getFolderAttributes(StorageURI folder) throws ProviderException;

    /**
     * Rewrites the last modified time at {@code URI} to the
     * specified {@code lastModified} value.
     *
     * @param uri The URI of the file or folder to set last modified for.
     * @param lastModified time of the file or folder to set.
     * @throws ProviderException if scheme at {@code uri} is not supported
     * or there are IOException errors setting last modified.
     */
    public void setLastModified(StorageURI uri, long lastModified) throws ProviderException;

    /**
     * Gets a channel at the {@code URI} with the desired
     * read, write, or truncate existing attributes.
     *
     * @param file the URI of the desired file to manipulate.
     * @param read whether the desired channel is used for read.
     * @param write whether the desired channel is used for write.
     * @param truncateExisting whether the desired channel should truncate existing resource when opening.
     *                         The value of truncateExisting is ignored and can be ignored if read is true.
     *
     * @return ProviderChannel at URI for given properties.
     * @throws ProviderException if scheme at {@code uri} is not supported
     *         or if there are IOException errors getting the channel.
     */
    public ProviderChannel getChannel(StorageURI file, boolean read, boolean write, boolean truncateExisting) throws ProviderException;

    /**
     * Gets a read-only channel at the {@code URI}.
     *
     * @param file the URI of the file to get the read only channel from.
     * @return ProviderChannel at URI for read only.
     * @throws ProviderException if scheme at {@code uri} is not supported
     * or if there are IOException errors getting the channel.
     */
    public ProviderChannel getReadOnlyChannel(StorageURI file) throws ProviderException;

    /**
     * Moves file at {@code source} to {@code target} overwriting target if it exists.
     *
     * @param source the URI of the file to move.
     * @param target the URI endpoint of the destination.
     * @param overwriteTarget if false and file exists returns an error. Otherwise overwrite.
     * @throws ProviderException if move is not supported or if there
     *         are IO errors while attempting to move the file.
     */
    void moveFile(StorageURI source, StorageURI target, boolean overwriteTarget) throws ProviderException;

    /**
     * Moves folder at {@code source} to {@code target} overwriting target if it exists.
     *
     * @param source the URI of the folder to move.
     * @param target the URI endpoint of the destination.
     * @param overwriteTarget if false and folder exists returns an error. Otherwise overwrite.
     * @throws ProviderException if move is not supported or if there
     *         are IO errors while attempting to move the folder.
     */
    void moveFolder(StorageURI source, StorageURI target, boolean overwriteTarget) throws ProviderException;


    /**
     * Lists the contents in the specified folder.
     * @return directory listing of folder at given {@code URI}.
     * @param uri to folder whose contents are desired.
     * @throws ProviderException if scheme is not supported or there are
     * any IOException errors.
     */
    public FolderListEntry[] listFolder(StorageURI uri) throws ProviderException;

    /**
     * Publishes events that takes place for the given uri.
     * Typically the type of events are the modification of a file or folder represented by the uri.
     * This call is called whenever a watch needs to set so that publisher is attached
     * to the uri and appropriate events published.
     *
     * @param uri the URI of the underlying resource
     * @param eventPublisher the handler implemented by the caller that publish events.
     * @throws ProviderException thrown by provider.
     */
    public void publishEventsFor(StorageURI uri, EventPublisher eventPublisher) throws ProviderException;

    /**
     * Stops publishing events for the given uri.
     *
     * @param uri the URI of the underlying resource
     * @throws ProviderException thrown by provider.
     */
    public void stopPublishingEventsFor(StorageURI uri) throws ProviderException;

    /**
     * Get all the extended attributes present at a resource.
     * @param uri the URI of the underlying resource
     * @return all extended attributes at the resource
     * @throws ProviderException thrown by provider.
     */
    public ExtendedAttributes getExtendedAttributes(StorageURI uri) throws ProviderException;

    /**
     * Get the storage information for a path.
     *
     * @return Provider specific storage information
     * @throws ProviderException thrown by provider.
     */
    public ProviderStorageInfo getProviderStorageInfo(StorageURI uri) throws ProviderException;

    /**
     * Configure the provider with a map of configuration key/values.
     * @param configMap configuration map
     */
    public void configure(HashMap<String, String> configMap);

    /**
     * This indicates that the provider will not be used again and
     * any resources allocated by this provider should be cleaned up
     * so that the provider can be garbage collected.
     */
    public void dispose();
}
