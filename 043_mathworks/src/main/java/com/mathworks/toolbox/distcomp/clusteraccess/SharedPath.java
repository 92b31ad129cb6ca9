package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.ListFileAttributesFuture;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A path that's shared between a local and remote machine.
 * <p>
 * It is the job of this class to convert the shared paths to the correct
 * absolute path on the local and remote machine.
 */
final class SharedPath {

    /** The path of this shared path. */
    private final String fRelativePath;

    /**
     * Creates a new shared path.
     * @param relativePath
     *            The path of this shared path.
     */
    SharedPath(final String relativePath) {
        // No normalisation is done. Equality and hashing use this string exactly, so "a/b" and
        // "a\\b" are different paths.
        fRelativePath = relativePath;
    }
    
    /**
     * Creates a new shared path, contained in the given root.
     * @param localPath A valid local path.
     * @param localRoot A file that contains the path.
     */
    SharedPath(final File localPath, final File localRoot) {
        // Can't use getPath because this would not maintain separators across platforms.
        fRelativePath = localFileToRelativePath(localPath, localRoot);
    }
    
    /**
     * @return The path relative to the remote or local root.
     */
    String getRelativePath() {
        return fRelativePath;
    }

    /**
     * Creates the path of this file based on a root on the remote machine.
     * @param remoteDataLocation
     *            The base path of the path on the remote machine.
     * @return The absolute path of this resource on the remote machine.
     */
    String getRemotePath(final String remoteDataLocation) {
        // Always joins with '/'. E.g. root "/r" and "a/b" give "/r/a/b", while a root of "/r/"
        // gives "/r//a/b".
        return remoteDataLocation + "/" + fRelativePath;
    }

    /**
     * Creates the absolute path of this shared path on a local machine.
     * 
     * @param localDataLocation
     *            The local machine's directory for this file. 
     * @return
     *            The absolute path on this local machine.
     */
    File getLocalPath(final File localDataLocation) {
        // Get os specific separators
        String os = convertToLocalSeparators(fRelativePath);
        // Separators are converted first so that File sees each component, e.g. "a/b" becomes
        // "a\\b" on a '\\' host.
        return new File(localDataLocation, os);
    }
    
    /**
     * Converts a file separators to ones used locally.
     * @param path The path being converted.
     * @return The converted path.
     */
    private static String convertToLocalSeparators(final String path) {
        int remoteSep, localSep = File.separatorChar;
        // Only '/' and '\\' separators are supported.
        switch(localSep) {
        case '/':
            remoteSep = '\\';
            break;

        case '\\':
            remoteSep = '/';
            break;
        
        default:
            throw new IllegalStateException("Unknown path separator char");
        }
        final char sep = (char) remoteSep;
        return path.replace(sep, (char) localSep);
    }

    /**
     * @param paths        Set of paths to look for this path in.
     * @return             If paths contains this path or one of this paths' ancestors.
     */ 
    boolean containsPath(final Set<SharedPath> paths) {
        final String myPath = getRelativePath();
        // There's no point doing the index of if the other string is always longer
        final int compareLength = myPath.length();

        for (final SharedPath path : paths) {
            final String pathString = path.getRelativePath();
            // A per-segment prefix test, so "data/f.mat" is matched by "data" or by "data/f.mat"
            // but not by "dat". Entries longer than this path are skipped before indexOf.
            if (compareLength >= pathString.length() && myPath.indexOf(pathString) == 0
                    && (pathString.length() == 0 || pathString.endsWith("/")
                        || compareLength == pathString.length()
                        || myPath.charAt(pathString.length()) == '/')) {
                return true;
            }
        }
        return false;
    }

    /*-----------------------------------------------------------------*/
    /*                      Java required methods.                     */
    /*-----------------------------------------------------------------*/

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof SharedPath) {
            final SharedPath sharedPath = (SharedPath) obj;
            return this.fRelativePath.equals(sharedPath.getRelativePath());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, which keeps the LinkedHashSet and
        // LinkedHashMap lookups in the batch methods consistent.
        return fRelativePath.hashCode();
    }
    
    @Override
    public String toString() {
       return fRelativePath;
    }
    
    /*-----------------------------------------------------*/
    /*           Batch operations.                        */
    /*-----------------------------------------------------*/

    /**
     * Converts from a map of remote paths to file attributes to a map
     * of shared paths to file attributes.
     * @param filesToRemotePaths A Map where the keys are remote paths where a file exists.
     * @param remoteDataLocation The base directory for the remote paths in the first argument.
     * @return A Map where the keys are shared paths.
     */
    static Map<SharedPath, ListFileAttributesFuture.FileAttributes> remotePathKeysToSharedPathKeys(
        final Map<String, ListFileAttributesFuture.FileAttributes> filesToRemotePaths,
        final String remoteDataLocation) {
        
        final Map<SharedPath, ListFileAttributesFuture.FileAttributes> sharedPaths =
            new LinkedHashMap<SharedPath, ListFileAttributesFuture.FileAttributes>(filesToRemotePaths.size());
        
        for (final String path : filesToRemotePaths.keySet()) {
            // Every key must lie under remoteDataLocation, as remotePathToRelativePath requires.
            final String relativePath = remotePathToRelativePath(path, remoteDataLocation);
            sharedPaths.put(new SharedPath(relativePath), filesToRemotePaths.get(path));
        }
        
        return sharedPaths;
    }
    
    /**
     * Converts the remote paths to a set of shared paths.
     * @param remotePaths        Paths to convert.
     * @param remoteDataLocation The remote directory where these remote paths reside.
     * @return                   The shared paths that correspond to a set of remote paths.
     */
    static Set<SharedPath> remotePathsToSharedPaths(
        final Set<String> remotePaths, final String remoteDataLocation) {
        
        final Set<SharedPath> sharedPaths = new LinkedHashSet<SharedPath>(remotePaths.size());
        
        for (final String path : remotePaths) {
            final String relativePath = remotePathToRelativePath(path, remoteDataLocation);
            sharedPaths.add(new SharedPath(relativePath));
        }
        
        return sharedPaths;
    }
    
    /**
     * Converts a set of strings that are relative paths to their SharedPath.
     * @param paths        Paths to convert.
     * @return             The shared paths that correspond to the relative paths.
     */
    static Set<SharedPath> relativePathsToSharedPaths(
        final Set<String> paths) {
        
        // The LinkedHashSet keeps the input order and merges equal strings into one entry.
        final Set<SharedPath> sharedPaths = new LinkedHashSet<SharedPath>(paths.size());
        
        for (final String path : paths) {
            sharedPaths.add(new SharedPath(path));
        }
        
        return sharedPaths;
    }

    /**
     * Gets the corresponding absolute paths for a set of shared paths given the root directory.
     * @param paths          Shared paths
     * @param remoteRoot     Absolute path of the shared paths directory
     * @return A set of remote paths pointing to a file.
     */
    static Set<String> sharedPathsToRemotePaths(
        final Set<SharedPath> paths, final String remoteRoot) {

        final Set<String> remotePaths = new LinkedHashSet<String>(paths.size());
        for (final SharedPath path : paths) {
            remotePaths.add(path.getRemotePath(remoteRoot));
        }

        return remotePaths;
    }

   /**
     * Gets the corresponding absolute paths for a set of shared paths given the root directory.
     * @param paths          Shared paths
     * @param localRoot      Absolute path of the shared paths directory
     * @return               A set of local paths pointing to a file.
     */
    static Set<File> sharedPathsToLocalFiles(
        final Set<SharedPath> paths, final File localRoot) {


        final Set<File> localPaths = new LinkedHashSet<File>(paths.size());
        for (final SharedPath path : paths) {
            localPaths.add(path.getLocalPath(localRoot));
        }
    
        return localPaths;
    }

    /**
     * Convert from an absolute remote path to a relative path. Relative paths
     * are relative to a root that is shared between the local and remote machines.
     * @param remotePath The remote absolute path.
     * @param sharedPathRoot The root directory from which the remote path was calculated.
     * @return The relative path.
     */
    private static String remotePathToRelativePath(final String remotePath, final String sharedPathRoot) {
        
        String relativePath;
        
        // remotePath must be sharedPathRoot itself, or sharedPathRoot followed by one separator.
        // E.g. root "/r" and "/r/a/b" give "a/b". A path shorter than the root plus one character
        // throws StringIndexOutOfBoundsException.
        if (remotePath.equals(sharedPathRoot)) {
            // The file is the root itself.
            relativePath = "";
        } else {
            // Move beyond potential separator
            relativePath = remotePath.substring(sharedPathRoot.length() + 1);
        }
        
        return relativePath;
    }
    
    /**
     * Converts a local file to a relative path based on a reference directory.
     * @param path File referencing the local machine.
     * @param localDataLocation The base directory for a path beneath it.
     * @return The path relative to the remote or local root.
     */
    private static String localFileToRelativePath(final File path, final File localDataLocation) {
        // File's separator char may not be consistent with Strings
        String relativePath = "";
        File currentPath = path;
        // Walks up through getParentFile, prepending the name at each step, joined by "/". E.g.
        // root /d and path /d/s/f give "s/f", and a path equal to the root gives "". File.equals
        // compares pathnames, so root and path must be spelled alike.
        while (!localDataLocation.equals(currentPath) && (currentPath != null)) {
            relativePath = currentPath.getName() + (relativePath.length() == 0 ? "" : "/" + relativePath);
            currentPath = currentPath.getParentFile();
        }
        // Checked only when assertions are enabled. Otherwise a path outside the root returns
        // every component up to the top.
        assert currentPath != null : localDataLocation.toString() + " does not contain " + path;
        return relativePath;
    }

}
