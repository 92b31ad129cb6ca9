package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A class which allocates file paths for files. Recursively creates subdirectories under the supplied root, up to a supplied maximum size.
 */
public class FilePathAllocator { 
    /** The total capacity of a directory */
    private int fMaxFilesPerDirectory;
    
    /** The iterator that supplies new directories */
    private DirectoryIterator fDirectoryIterator;
    
    /** The list of base36 digits and letters used to construct file pathnames */
    private static final List<String> DIRECTORY_NAMES =
        Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f",
                      "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v",
                      "w", "x", "y", "z");
    
    /** The keys are the free directories, and the values are the number of remaining slots in that directory */
    private TreeMap<File, Integer> fFreeDirectories = new TreeMap<File, Integer>(new PathLengthComparator());
    
    /** The keys are the full directories */
    private Set<File> fFullDirectories = new HashSet<File>();
    
    /**
     * The file were the directory iterator state is persisted.
     */
    private File fPersistenceFile;

    /**
     * The previous start path from a previous run of the directory iterator
     */
    private File fStartPath = null;

    /**
     * Create a FilePathAllocator which allocates paths of the form fBlobFileStorageLocation/base36digit/base36digit/....
     * @param directoryIterator Instance of DirectoryIterator.
     */
    private FilePathAllocator(File persistenceFile, int maxFilesPerDirectory, DirectoryIterator directoryIterator) {
        // persistenceFile may be null; allocateFilePath then skips snapshot and nothing is written
        // to disk.
        fMaxFilesPerDirectory = maxFilesPerDirectory;
        fDirectoryIterator = directoryIterator;
        fPersistenceFile = persistenceFile;
    }
    
    /**
     * Atomic creation of the FilePathAllocator instance based on addressing information present in the supplied file.
     * If the file exists, the values are used to determine the next available addressing point for file allocation,
     * using @see updateInBackground(File stopAt). Otherwise addressing is started at `0', and the values are persisted to
     * the file url.
     * 
     * @param persistenceFile
     * @param stopAt 
     */
    public static synchronized FilePathAllocator createFilePathAllocator(File persistenceFile,
                                                                         File stopAt,
                                                                         int maxFilesPerDirectory) {

        FilePathAllocator filePathAllocator;
        // The new allocator starts with a fresh iterator over the 36 names; recover replaces it
        // with the persisted one when the file can be read.
        filePathAllocator = new FilePathAllocator(persistenceFile,
                                                  maxFilesPerDirectory,
                                                  new TreeDirectoryIterator(DIRECTORY_NAMES));
            
        // The background scan starts only after a successful recovery, because updateInBackground
        // needs fStartPath, which only recover sets.
        boolean didRecoverDirectoryIterator = filePathAllocator.recover(persistenceFile);
        if (didRecoverDirectoryIterator) {
            filePathAllocator.updateInBackground(stopAt);
        }

        return filePathAllocator;
    }
    
    /**
     * Create an instance
     * @param directoryIterator
     */
    public static FilePathAllocator createNonPersistedFilePathAllocator(int maxFilesPerDirectory, DirectoryIterator directoryIterator) {
        return new FilePathAllocator(null, maxFilesPerDirectory, directoryIterator);
    }

    
    /**
     * Return a path to store a file in. At the same time, decrease that directory's free count in freeDirectories
     * and add the directory to fullDirectories if necessary. When a file stored in the returned directory is removed,
     * call freeFilePath() to return its slot to freeDirectories.
     *
     * @return a path to store a file in
     */
    public synchronized File allocateFilePath() {
        File filePath;
        
        // The first key is the shortest path, with ties broken by File order (see
        // PathLengthComparator).
        if (!fFreeDirectories.isEmpty()) {
            /* Retrieve the first key from freeDirectories. */
            filePath = fFreeDirectories.firstKey();
        } else {
            /* A free directory is unavailable, return a new empty directory. */
            filePath = fDirectoryIterator.nextDirectory();

            /* Update the directory iterator state */
            try {
                // The snapshot is taken after nextDirectory, so the stored iterator state is
                // already past filePath. After a restart, recover continues beyond this directory
                // instead of issuing it again.
                if (null != fPersistenceFile) {
                    snapshot();
                }
            } catch (IOException e) {
                // A failed write is only logged; the new directory is still handed out.
                Log.LOGGER.warning("Unable to persist the FilePathAllocator's state, due to IOException: " + e.getMessage());
            }

            // A new directory starts at full capacity and the decrement below takes one slot. For
            // example, with a maximum of 3 it is stored as 3 and left at 2.
            fFreeDirectories.put(filePath, fMaxFilesPerDirectory);
        }
        
        decrementFreeDirectories(filePath);
        return filePath;
    }

    /**
     * Free previously allocated file path.
     */
    public synchronized void freeFilePath(File filePath) {
        // A path tracked in neither map is ignored, so freeing an unknown or already-forgotten
        // path has no effect.
        if (fFreeDirectories.containsKey(filePath)) {
            /* Increment the free count for this directory */
            incrementFreeDirectories(filePath);
        } else if (fFullDirectories.contains(filePath)) {
            /* Remove the directory from fullDirectories and put it into freeDirectories with a free count of 1 */
            fFullDirectories.remove(filePath);
            // A full directory becomes free again with exactly one slot, the one just released.
            fFreeDirectories.put(filePath, 1);
        }
    }

    /**
     * Updates 'this' with fullDirectories and freeDirectories.
     * @param freeDirectories
     * @param fullDirectories
     */
    public synchronized void update(Map<File, Integer> freeDirectories, Set<File> fullDirectories) {
        // These checks run only with assertions enabled. The second compares map entries, so a
        // match needs both the same directory and the same count.
        assert (!containsAny(fFullDirectories, fullDirectories)) : "fullDirectories must not contain any directories already tracked by the FilePathAllocator";
        assert (!containsAny(fFreeDirectories.entrySet(), freeDirectories.entrySet())) : "freeDirectories must not contain any directories already tracked by the FilePathAllocator";
        
    	// putAll overwrites the count of any directory already present in fFreeDirectories.
    	fFullDirectories.addAll(fullDirectories);
        fFreeDirectories.putAll(freeDirectories);
    }


    /**
     * Test whether source collection contains any of the elements in the test collection.
     */
    private <E> boolean containsAny(Collection<E> source, Collection<E> test) {
        for(E elem: source){
            if (test.contains(elem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decrement the number of free files in the given log path, and either it stays in freeDirectories with this number decremented
     * or it is removed from that map and inserted into fullDirectories.
     */
    private void decrementFreeDirectories(File filePath) {
        // Precondition: filePath is a key of fFreeDirectories; otherwise get returns null and
        // unboxing throws NullPointerException. With a maximum of 1, a new directory drops to 0
        // and goes straight to fFullDirectories.
        int newFreeDirectories = fFreeDirectories.get(filePath) - 1;
        if (newFreeDirectories <= 0) {
            /* There aren't any more free files in this directory, so remove it from freeDirectories and insert it into fullDirectories */
            fFreeDirectories.remove(filePath);
            fFullDirectories.add(filePath);
        } else {
            fFreeDirectories.put(filePath, newFreeDirectories);
        }
    }
    
    /**
     * Increment the number of free files in the given log path, which must be in freeDirectories.
     * The count never exceeds the maximum number of files per directory.
     */
    private void incrementFreeDirectories(File filePath) {
        // Same precondition as decrement. A count already at fMaxFilesPerDirectory stays there, so
        // extra frees cannot raise a directory above capacity.
        int newFreeFiles = fFreeDirectories.get(filePath) + 1;
        if (newFreeFiles <= fMaxFilesPerDirectory) {
            fFreeDirectories.put(filePath, newFreeFiles);
        }
    }

    /**
     * Orders by path length, so shorter paths are handed out first. Equal lengths fall back to
     * File.compareTo, so distinct paths never compare as 0 and remain separate TreeMap keys.
     */
    static class PathLengthComparator implements Comparator<File>, Serializable {
    	
        private static final long serialVersionUID = 5713903639350918974L;

        /*
        * Comparator implementation enabling sorting of the freeDirectories datastructure
        * by shortest to longest file paths. Return a negative number, zero, or a positive
        * number if x is respectively less than, equal to or greater than y.
        * Example: assuming separator == '/' compare "a/b" with "a/b/f" returns -1
        *          compare "a/b/f" with "a/a/f" returns a positive number.
        */
        @Override
        public int compare(File x, File y) {
            int xlen = x.getPath().length();
            int ylen = y.getPath().length();
            if (xlen < ylen) {
                return -1;
            } else if (xlen == ylen) {
                return x.compareTo(y);
            } else {
                return 1;
            }
        }
    }

    /**
     * Starts a background thread that analyzes all data files for the blob file
     * storage and updates the specified file path allocator such that blob file
     * storage locations are not reused.
     */
    private void updateInBackground(File stopAt) {
        // The checker gets its own TreeDirectoryIterator, separate from fDirectoryIterator, so the
        // scan does not advance the allocator's iterator.
        assert (null != fStartPath) : "The FilePathAllocator can only be updated after recovery";

        // 0. Create a checker with a TreeDirectoryIterator, necessary to make sense of the file pathnames
        FilePathAllocationChecker filePathAllocationChecker = new FilePathAllocationChecker(stopAt,
                                                                                            fMaxFilesPerDirectory,
                                                                                            new TreeDirectoryIterator(DIRECTORY_NAMES));
        
        // 1. Start a background thread to update the file path allocator
        BackgroundUpdater backgroundUpdater = new BackgroundUpdater(this,
                                                                    filePathAllocationChecker,
                                                                    fStartPath);
        Thread backgroundWorker = new Thread(backgroundUpdater);
        backgroundWorker.setName("FilePathAllocator updater");
        // A daemon thread, so an unfinished scan does not keep the JVM running.
        backgroundWorker.setDaemon(true);
        backgroundWorker.start();
    }

    /**
     * Runnable that performs the background update
     */
    private static final class BackgroundUpdater implements Runnable {
        
        private FilePathAllocationChecker fFilePathAllocationChecker;
        private FilePathAllocator fFilePathAllocator;
        private File fStopAt;

        /**
         * The stopAt argument receives the allocator's fStartPath, not the stopAt given to
         * createFilePathAllocator.
         */
        BackgroundUpdater(FilePathAllocator filePathAllocator,
                          FilePathAllocationChecker filePathAllocationChecker,
                          File stopAt){
            fFilePathAllocator = filePathAllocator;
            fStopAt = stopAt;
            fFilePathAllocationChecker = filePathAllocationChecker;
        }

        @Override
        public void run() {
            fFilePathAllocationChecker.checkDirectories(fStopAt);
            fFilePathAllocationChecker.updateAllocator(fFilePathAllocator);
        } 
    }

    /**
     * Recoveres the addressing information and initialized the the FilePathAllocator
     * to start addressing at the point where if left on.
     * @param persistenceFile The file containing the persisted path allocator addressing information.
     * @return Returns true if the allocator was recovered from the persistence file, false otherwise.
     */
    private boolean recover(File persistenceFile) {
        // A missing file means there is nothing to recover; the fresh iterator from the factory
        // stays in place.
        if (!persistenceFile.exists()) {
            return false;
        }
        
        ObjectInputStream input = null;
        FileInputStream fileInput = null;
        try {
            fileInput = new FileInputStream(persistenceFile);
            input = new ObjectInputStream(fileInput);
            fDirectoryIterator = (DirectoryIterator) input.readObject();
            
            // The first directory after the persisted state becomes fStartPath. If snapshot
            // throws, the catch below returns false, but fDirectoryIterator and fStartPath are
            // already set.
            fStartPath = fDirectoryIterator.nextDirectory();
            snapshot();
            
            // Entered at full capacity, so the next allocateFilePath uses fStartPath instead of
            // advancing the iterator.
            fFreeDirectories.put(fStartPath, fMaxFilesPerDirectory);
            
            return true;

        } catch (IOException e) {
            Log.LOGGER.warning("Unable to recover DirectoryIterator from disk: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            Log.LOGGER.warning("Unable to recover DirectoryIterator from disk: " + e.getMessage());
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    /* We're closing the file because we are done with it, so we don't need
                     * to do anything here.
                     */
                }
            } else if (null != fileInput) {
                try {
                    fileInput.close();
                } catch (IOException e) {
                    /* We're closing the file because we are done with it, so we don't need
                     * to do anything here.
                     */
                }
            }
        }

        /* If we get here, the initialization didn't worked */
        return false;
    }
    
    /**
     * Takes a snapshot of the current state of the file path allocator, in the form of a DirectoryIterator,
     * and persists it to the persistence file.
     * @throws IOException Thrown if an io exception occurs when persisting the file.
     */
    private void snapshot() throws IOException {
        ObjectOutputStream output = null;
        try {
            // FileOutputStream truncates the file, so each snapshot replaces the previous one
            // entirely.
            output = new ObjectOutputStream(new FileOutputStream(fPersistenceFile));
            output.writeObject(fDirectoryIterator);
        } finally {
            if (null != output) {
                output.close();
            }
        }
    }
}
