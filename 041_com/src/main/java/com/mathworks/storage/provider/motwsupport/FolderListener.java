/*
 * A pair of callbacks that providers invoke when a folder appears or disappears; both receive the
 * folder's URI.
 */
package com.mathworks.storage.provider.motwsupport;

import com.mathworks.storage.provider.StorageURI;

import java.util.EventListener;

public interface FolderListener extends EventListener
{
    void folderCreated(StorageURI newFolder);

    void folderRemoved(StorageURI newFolder);
}
