package com.mathworks.toolbox.distcomp.storage.fileblobs;

import com.mathworks.toolbox.distcomp.mjs.storage.fileblobs.DirectoryIterator;
import com.mathworks.toolbox.distcomp.mjs.storage.fileblobs.TreeDirectoryIterator;
import com.mathworks.toolbox.distcomp.mjs.storage.fileblobs.ValuesExhaustedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class allocates paths for BlobFiles. It has internal state which it may persist to disk for
 * the purpose of recovering from failure.  FilePathAllocator will not guarantee that paths invalidated by
 * failure recovery are reused.  
 * 
 * @see DirectoryIterator
 */
public class FilePathAllocator {

    /**
     * A directory is handed out this many times before it moves to fFullDirectories. Every newly
     * generated directory starts with this many free slots.
     */
    private int fMaxFilesPerDirectory;
    
    /** This contains all the directory names which the FilePathAllocator allocates paths for */
    private static final List<String> sDirectoryNames = Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d",
                                                "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q",
                                                "r", "s", "t", "u", "v", "w", "x", "y", "z");
    
    /** This iterator makes File paths for the allocator. */
    private DirectoryIterator fDirectoryIterator;
    
    /** This contains all the paths which have been allocated from but have free paths. */
    private TreeMap<File, Integer> fFreeDirectories = new TreeMap<File, Integer>(new PathLengthComparator());
    
    /** This contains all the paths which have been allocated from which have no free paths. */
    private Set<File> fFullDirectories = new HashSet<File>();

    /**
     * Null for a non-persisted allocator, in which case snapshot is never called.
     */
    private File fPersistenceFile;
    /**
     * Set only by recover. It is the first directory produced by the restored iterator, and the
     * background checker scans up to it.
     */
    private File fStartPath = null;

    private FilePathAllocator(File persistenceFile, int maxFilesPerDirectory, DirectoryIterator iterator) {
        fMaxFilesPerDirectory = maxFilesPerDirectory;
        fDirectoryIterator = iterator;
        fPersistenceFile = persistenceFile;
    }
    
    /**
     * Create a persisted FilePathAllocator 
     * 
     * @param persistenceFile A file to persist the state of the FilePathAllocator - the FilePathAllocator
     *        will store it's state in this file for failure recovery
     * @param dataRoot The top of the data directory tree - this is used when restoring the FilePathAllocator
     *        and reconstructing the contents of the FilePathAllocator
     * @param maxFilesPerDirectory The maximum number of files that may reside in a single directory
     */
    public static FilePathAllocator createFilePathAllocator(File persistenceFile, File dataRoot, int maxFilesPerDirectory) {
        // recover swaps in the iterator read from disk. If the file is absent or unreadable, the
        // fresh iterator stays and no background scan starts.
        FilePathAllocator allocator = new FilePathAllocator(persistenceFile, maxFilesPerDirectory, new TreeDirectoryIterator(sDirectoryNames));
        // We cannot assume that the FilePathAllocator will be recovered or created
        if (allocator.recover(persistenceFile)) {
            // This relies on recover having set fStartPath before it returned true.
            allocator.updateInBackground(dataRoot);
        }
        return allocator;
    }
    
    /**
     * Create a FilePathAllocator that cannot be persisted - if the FilePathAllocator may produce a path that is 
     * already allocated, then this constructor is appropriate.
     * 
     * @param maxFilesPerDirectory The maximum number of files that may reside in a single directory
     * @param iterator The directory iterator for this specific FilePathAllocator 
     */
    public static FilePathAllocator createNonPersistedFilePathAllocator(int maxFilesPerDirectory, DirectoryIterator iterator) {
        return new FilePathAllocator(null, maxFilesPerDirectory, iterator);
    }
    
    /**
     * Return an allocated path for a file.  
     * 
     * @return The path allocated which may be used for storing data
     */
    public synchronized File allocateFilePath() {
        File directory;
        // If there is no free directory, then we need to generate a directory
        if (fFreeDirectories.size() > 0) {
            // Take the shortest path from the collection of free paths
            directory = fFreeDirectories.firstKey();
        } else {
            // The snapshot is taken after nextDirectory, so the saved iterator already points past
            // this directory and a recovered allocator will not generate it again. A failed
            // snapshot is only logged and allocation still goes ahead.
            directory = fDirectoryIterator.nextDirectory();
            try {
                if (fPersistenceFile != null) 
                    snapshot();
            } catch (IOException e) {
                Log.LOGGER.warning("Unable to persist the FilePathAllocator's state, due to IOException: " + e.getMessage());
            }
            // Mark that this path is cached
            fFreeDirectories.put(directory, fMaxFilesPerDirectory);
        }
        // Decrement the number of free paths within this directory
        decrementFreeDirectories(directory);
        // The returned File is the chosen directory itself. The same directory is returned up to
        // fMaxFilesPerDirectory times.
        return directory; 
    }
    
    /**
     * Free an allocated path.  This maintains the state of the collection.
     * 
     * @param file The file path to free
     */
    public synchronized void freeFilePath(File file) {
        // A file that is in neither set is ignored.
        if (fFreeDirectories.containsKey(file)) {
            // Mark that there is another free path
            incrementFreeDirectories(file);
        } else if (fFullDirectories.contains(file)) {
            // There was no free path previously in this directory, mark that there are now free paths
            fFullDirectories.remove(file);
            // A full directory comes back with exactly one free slot.
            fFreeDirectories.put(file, 1);
        }
    }
    
    
    /**
     * This updates the FilePathAllocator with a collection of fully used and partially used directories.  
     * This method should only be used by one method: the FilePathAllocationChecker.  The purpose of
     * this method is to allow for the FilePathAllocator to continue generation of paths in the 
     * background.
     * 
     * @param freeDirectories A collection of Files (paths found on the disk) and the number of free 
     *                        paths within each directory
     * @param fullDirectories A collection of directories that have no free paths
     */
    public synchronized void update(Map<File, Integer> freeDirectories, Set<File> fullDirectories) {
        // Assert that this collection contains directories that have not been free'd - if this has occurred, 
        // then a problem in the free paths allocation must be present
        assert !containsAny(fFullDirectories, fullDirectories) : "fullDirectories must not contain " +
                "any directories already tracked by the FilePathAllocator";
        assert !containsAny(fFreeDirectories.entrySet(), freeDirectories.entrySet()) : "freeDirectories " +
                "must not contain any directories already tracked by the FilePathAllocator";
        fFullDirectories.addAll(fullDirectories);
        // putAll overwrites the count of any directory that is already free.
        fFreeDirectories.putAll(freeDirectories);
    }
    
    /**
     * Returns false when either collection is empty.
     */
    private <E> boolean containsAny(Collection<E> collection, Collection<E> anyOf) {
        for (E element : collection) {
            if (anyOf.contains(element)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Precondition: the directory is a key in fFreeDirectories, otherwise get returns null and
     * intValue throws. With a maximum of 3, the count goes 3 to 2 to 1, and the third allocation
     * takes it to 0 and moves the directory to the full set.
     */
    private void decrementFreeDirectories(File directory) {
        int currentFree = fFreeDirectories.get(directory).intValue() - 1;
        if (currentFree <= 0) {
            fFreeDirectories.remove(directory);
            // The directory is still in existence however no new paths will be generated beneath it, 
            // so instead of marking as free, we will mark it as full
            fFullDirectories.add(directory);
        } else {
            // Another free path exists within this directory
            fFreeDirectories.put(directory, currentFree);
        }
    }
    
    /**
     * Precondition: the directory is present. The count is capped at fMaxFilesPerDirectory, so any
     * free beyond the cap is dropped.
     */
    private void incrementFreeDirectories(File directory) {
        int currentFree = fFreeDirectories.get(directory).intValue() + 1;
        if (currentFree <= fMaxFilesPerDirectory) {
            fFreeDirectories.put(directory, currentFree);
        }
    }
    
    /**
     * The following comparator will order directories that are shallowest up.  This enables for shorter
     * paths to be exhausted first.
     */
    static class PathLengthComparator implements Comparator<File> {
        /**
         * Shorter path strings sort first, so "a/b" (3 chars) comes before "a/bc" (4). Ties fall
         * back to File.compareTo, so two different paths of equal length never compare as 0 and
         * TreeMap keeps both.
         */
        @Override
        public int compare(File file1, File file2) {
            int f1Length = file1.getPath().length();
            int f2Length = file2.getPath().length();
            if (f1Length < f2Length) {
                return -1;
            } else if (f1Length == f2Length) {
                return file1.compareTo(file2);
            } else {
                return 1;
            }
        }
    }

    /**
     * This is a daemon thread, so it does not keep the JVM alive. The checker uses its own fresh
     * iterator and scans from the start of the tree up to fStartPath.
     */
    private void updateInBackground(File dataRoot) {
        assert fStartPath != null : "The FilePathAllocator can only be updated " +
                "after recovery";
        FilePathAllocationChecker checker = new FilePathAllocationChecker(dataRoot, fMaxFilesPerDirectory, new TreeDirectoryIterator(sDirectoryNames));
        BackgroundUpdater updater = new BackgroundUpdater(this, checker, fStartPath);
        Thread t = new Thread(updater);
        t.setName("FilePathAllocator updater");
        t.setDaemon(true);
        t.start();
    }
    
    private class BackgroundUpdater implements Runnable {

        private FilePathAllocationChecker fFilePathAllocationChecker;
        private FilePathAllocator fFilePathAllocator;
        private File fStopAt;
        
        public BackgroundUpdater(FilePathAllocator fpa, FilePathAllocationChecker checker, File stopAt) {
            fFilePathAllocator = fpa;
            fStopAt = stopAt;
            fFilePathAllocationChecker = checker;
        }
        
        @Override
        public void run() {
            // Scanning must finish before the results are passed to the allocator.
            fFilePathAllocationChecker.checkDirectories(fStopAt);
            fFilePathAllocationChecker.updateAllocator(fFilePathAllocator);
        }
    }
    
    /**
     * Returns true only when the iterator has been read and snapshot has succeeded. The snapshot
     * comes before fStartPath is used, so the file on disk already points past it.
     */
    private boolean recover(File persistencyFile) {
        // If the persistenceFile does not exist, recovery is unnecessary
        if (!persistencyFile.exists()) 
            return false;
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        boolean success = false;
        try {
            fis = new FileInputStream(persistencyFile);
            ois = new ObjectInputStream(fis);
            this.fDirectoryIterator = (DirectoryIterator) ois.readObject();
            fStartPath = this.fDirectoryIterator.nextDirectory();
            snapshot();
            this.fFreeDirectories.put(fStartPath, fMaxFilesPerDirectory);
            success = true;
        } catch (IOException e) {
            Log.LOGGER.warning("Unable to recover DirectoryIterator from disk: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            Log.LOGGER.warning("Unable to recover DirectoryIterator from disk: " + e.getMessage());
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException ioe) {
                    // We just ignore this - we are just trying to close an open stream to free resources
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    // We just ignore this - we are just trying to close an open stream to free resources
                }
            }
        }
        return success;
    }
    
    /**
     * This method is used to update the persistent file storing the state of the DirectoryIterator
     * on this particular path generation.
     * 
     * @throws IOException
     */
    private void snapshot() throws IOException {
        // Each call truncates the file and rewrites it with the current iterator. It requires
        // fPersistenceFile to be non-null.
        ObjectOutputStream stream = null;
        try {
            stream = new ObjectOutputStream(new FileOutputStream(fPersistenceFile));
            stream.writeObject(fDirectoryIterator);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }
}
