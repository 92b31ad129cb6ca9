/*
 * Surveys the directory scheme under a root to find which directories can still take files, then
 * hands the result to a FilePathAllocator. checkDirectories must run before updateAllocator,
 * because it fills the free map (path to remaining slots) and the full set that update receives.
 * Paths from the DirectoryIterator are relative and are resolved against the root only to inspect
 * the disk.
 */
package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FilePathAllocationChecker
{
    private final File fRootDirectory;
    private final DirectoryIterator fDirectoryIterator;
    private final int fMaxFilesPerDirectory;

    /**
     * Keyed by relative path and ordered by FilePathAllocator.PathLengthComparator rather than by
     * File's natural order.
     */
    private final Map<File, Integer> fFreeDirectories =
        new TreeMap<File, Integer>(new FilePathAllocator.PathLengthComparator());
    private final Set<File> fFullDirectories = new HashSet<File>();

    public FilePathAllocationChecker(File rootDirectory,
                                     int maxFilesPerDirectory,
                                     DirectoryIterator directoryIterator)
    {
        fRootDirectory = rootDirectory;
        fDirectoryIterator = directoryIterator;
        fMaxFilesPerDirectory = maxFilesPerDirectory;
    }

    /** Walks the directories given by the directory iterator until it returns the given
     * starting point, recording each visited directory as free (with its remaining space)
     * or full.
     */
    public void checkDirectories(File startingPoint)
    {
        File newStringPoint = fDirectoryIterator.nextDirectory();

        File newPhysicalLocation = new File(fRootDirectory, newStringPoint.getPath());
        // The starting point itself is never recorded, and the loop ends only when the iterator
        // yields a path equal to it.
        while (!newStringPoint.equals(startingPoint))
        {
            if (!newPhysicalLocation.exists())
            {
                fFreeDirectories.put(newStringPoint, fMaxFilesPerDirectory);
            }
            else
            {
                int directorySpace = getDirectorySpace(newPhysicalLocation);
                if (directorySpace > 0) {
                    fFreeDirectories.put(newStringPoint, directorySpace);
                } else {
                    fFullDirectories.add(newStringPoint);
                }
            }

            newStringPoint = fDirectoryIterator.nextDirectory();
            newPhysicalLocation = new File(fRootDirectory, newStringPoint.getPath());
        }
    }
    
    public int getDirectorySpace(File newPhysicalLocation)
    {
        // listFiles returns null when the path is not a readable directory, which then counts as
        // empty. With a limit of 50 and 12 entries the result is 38; more entries than the limit
        // give a negative value, which checkDirectories records as full.
        File[] children =  newPhysicalLocation.listFiles();

        int directorySpace = fMaxFilesPerDirectory;
        if (children != null)
        {
            directorySpace -= children.length;
        }
        return directorySpace;
    }

    public void updateAllocator(FilePathAllocator allocator)
    {
        allocator.update(fFreeDirectories, fFullDirectories);
    }
}
