package com.mathworks.storage.provider;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/**
 * Encapsulates metadata for a given folder and the current set of files and folders contained within.
 * Some constructors provide an empty folder and others provide a
 * "copy" constructor supporting copying another Folder filling in potentially different data on the
 * folder itself, but copying all contained files and folders.
 * <p/>
 * Folder's public methods guarantee thread safety, by internally using a ConcurrentHashMap to store its children.
 * Clients of the returned Sets should consider the returned contents to be potentially stale and
 * code accordingly, using exception management for any potential files and/or folders that are now
 * unexpected to exist. Those clients should either pull in the whole folder
 * structure again, or only pull in the affected files and folders, but shouldn't attempt to try coding for a
 * solution where it's assumed that the latest sets are going to be different than this returned set.
 */
public final class Folder
{
    /**
     * Children are keyed by name, so adding an entry with an existing name replaces it. Files and
     * folders live in separate maps, so a file and a folder with the same name can coexist.
     */
    private final ConcurrentHashMap<String, FileMetadata> fFiles;
    private final ConcurrentHashMap<String, FolderMetadata> fFolders;
    private final FolderMetadata fMetaData;


    public Folder(String name, Date lastModified, boolean writable)
    {
        this(new FolderMetadata(name, lastModified, writable));
    }

    public Folder(FolderMetadata meta)
    {
        fMetaData = meta;
        fFiles = new ConcurrentHashMap<>();
        fFolders = new ConcurrentHashMap<>();
    }

    /**
     * Only the maps are copied. The child metadata objects are shared with the original, so their
     * setters affect both Folders. The folder's own metadata is copied via getCopy.
     */
    public Folder(Folder toCopy)
    {
        fMetaData = toCopy.fMetaData.getCopy();
        fFiles = new ConcurrentHashMap<>(toCopy.fFiles);
        fFolders = new ConcurrentHashMap<>(toCopy.fFolders);
    }

    /**
     * Keeps the children of toCopy but replaces the folder's own metadata with a copy of
     * newMetadata.
     */
    public Folder(Folder toCopy, FolderMetadata newMetadata)
    {
        fMetaData = newMetadata.getCopy();
        fFiles = new ConcurrentHashMap<>(toCopy.fFiles);
        fFolders = new ConcurrentHashMap<>(toCopy.fFolders);
    }

    public FolderMetadata getMetaData()
    {
        return fMetaData;
    }

    public void addFile(FileMetadata metaData)
    {
        // The name becomes the key, so a null name throws NullPointerException.
        fFiles.put(metaData.getName(), metaData);
    }

    public FileMetadata removeFile(String name)
    {
        return fFiles.remove(name);
    }

    public void addFolder(FolderMetadata metaData)
    {
        fFolders.put(metaData.getName(), metaData);
    }

    public FolderMetadata removeFolder(String name)
    {
        return fFolders.remove(name);
    }

    public boolean isEmpty()
    {
        return fFiles.isEmpty() && fFolders.isEmpty();
    }

    public Set<FileMetadata> getFiles()
    {
        // A snapshot taken at call time. Later adds or removes on this Folder are not reflected in
        // it.
        Set<FileMetadata> files = new HashSet<>();
        files.addAll(fFiles.values());
        return Collections.unmodifiableSet(files);
    }

    public Set<FolderMetadata> getFolders()
    {
        Set<FolderMetadata> folders = new HashSet<>();
        folders.addAll(fFolders.values());
        return Collections.unmodifiableSet(folders);
    }

    public boolean hasFolder(String name)
    {
        // Scans a fresh snapshot by name instead of a direct key lookup. The answer may already be
        // stale when it returns.
        return CollectionUtils.exists(getFolders(), new NamePredicate(name));
    }

    public boolean hasFile(String name)
    {
        return CollectionUtils.exists(getFiles(), new NamePredicate(name));
    }

    public FolderMetadata getFolder(String name)
    {
        return (FolderMetadata) CollectionUtils.find(getFolders(), new NamePredicate(name));
    }

    public FileMetadata getFile(String name)
    {
        return (FileMetadata) CollectionUtils.find(getFiles(), new NamePredicate(name));
    }

    /**
     * Matches either metadata type by exact, case-sensitive name. Any other object never matches.
     */
    private static class NamePredicate implements Predicate
    {
        private final String fNameToFind;

        private NamePredicate(String name)
        {
            fNameToFind = name;
        }

        @Override
        public boolean evaluate(Object folderItem)
        {
            if (folderItem instanceof FolderMetadata)
            {
                FolderMetadata folderMetadata = (FolderMetadata) folderItem;
                return fNameToFind.equals(folderMetadata.getName());
            }
            if (folderItem instanceof FileMetadata)
            {
                FileMetadata fileMetadata = (FileMetadata) folderItem;
                return fNameToFind.equals(fileMetadata.getName());
            }
            // Shouldn't get here
            return false;
        }
    }

    public Set<FolderListEntry> listEntries()
    {
        // Take a snap of folders and files
        Set<FolderMetadata> currentFolders = getFolders();
        Set<FileMetadata> currentFiles = getFiles();

        // A file and a folder with the same name are both kept, because their classes differ in
        // equals. The set is mutable and unordered; callers sort it via compareTo if order
        // matters.
        Set<FolderListEntry> folderListEntries = new HashSet<>(currentFolders.size() + currentFiles.size());
        folderListEntries.addAll(currentFiles);
        folderListEntries.addAll(currentFolders);
        return folderListEntries;
    }
}
