package com.mathworks.toolbox.distcomp.storage.fileblobs;

import com.mathworks.toolbox.distcomp.mjs.storage.fileblobs.DirectoryIterator;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

/**
 * Scans directories in iterator order and sorts them into free ones, with their remaining
 * capacity, and full ones. The result is then passed to a FilePathAllocator.
 */
public class FilePathAllocationChecker {
    
    private final File fRootDirectory;
    private final DirectoryIterator fDirectoryIterator;
    private final int fMaxFilesPerDirectory;
    private final TreeMap<File, Integer> fFreeDirectories = new TreeMap<File, Integer>(new FilePathAllocator.PathLengthComparator());
    private final Set<File> fFullDirectories = new HashSet<File>();
    
    public FilePathAllocationChecker(File rootDirectory, int maxFilesPerDirectory, DirectoryIterator directoryIterator) {
        fRootDirectory = rootDirectory;
        fDirectoryIterator = directoryIterator;
        fMaxFilesPerDirectory = maxFilesPerDirectory;
    }

    /**
     * Count the number of files in the specified directory and return the remaining space
     * capacity
     * @param directory
     * @return the remaining file storage space in this directory
     */
    public int getDirectorySpace(File directory) {
        // listFiles returns null for a missing path or a non-directory, which counts as fully
        // free.
        File[] files = directory.listFiles();
        int availableCapacity = fMaxFilesPerDirectory;
        if (files != null) {
            // Example: with a maximum of 50 and 12 entries, the capacity is 38. More entries than
            // the maximum give a negative value, which is treated as full.
            availableCapacity -= files.length;
        }
        return availableCapacity;
    }
    
    /**
     * Walks the directories given by the iterator up to {@code maxDirectory}, recording
     * each one as free (with its remaining capacity) or full.
     */
    public void checkDirectories(File maxDirectory) {
        File directory = fDirectoryIterator.nextDirectory();
        File absoluteDirectory = new File(fRootDirectory, directory.getPath());
        // The loop ends only when the iterator yields a path equal to maxDirectory, and that
        // directory itself is not recorded.
        while (! directory.equals(maxDirectory)) {
            // A directory that has not been created yet counts as fully free.
            if (! absoluteDirectory.exists()) {
                fFreeDirectories.put(directory, fMaxFilesPerDirectory);
            } else {
                int availableCapacity = getDirectorySpace(absoluteDirectory);
                if (availableCapacity > 0) {
                    fFreeDirectories.put(directory, availableCapacity);
                } else {
                    fFullDirectories.add(directory);
                }
            }
            directory = fDirectoryIterator.nextDirectory();
            absoluteDirectory = new File(fRootDirectory, directory.getPath());
        }
    }
    
    public void updateAllocator(FilePathAllocator filePathAllocator) {
        filePathAllocator.update(fFreeDirectories, fFullDirectories);
    }
}
