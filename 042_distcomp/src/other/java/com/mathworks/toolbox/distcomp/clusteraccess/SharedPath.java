package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.ListFileAttributesFuture;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Represents a path that can be one of two types, either:
 * <ol>
 * <li>relative to a shared root area (so it can be shared between several
 * machines, perhaps with different absolute roots to that shared root area
 * e.g. mounted by different drives) or</li>
 * <li>relative not to anything in particular</li>;
 * </ol>
 * 
 * The relative path should use '/' to separate different levels.
 */
final class SharedPath implements Serializable {

    /**
     * Uses '/' between levels. The empty string stands for the shared root itself.
     */
    private final String fRelativePath;

    SharedPath(final String relativePath) {
        fRelativePath = relativePath;
    }

    SharedPath(final File absolutePath, final File absoluteSharedRootPath) {
        fRelativePath = localFileToRelativePath(absolutePath, absoluteSharedRootPath);
    }

    String getRelativePath() {
        return fRelativePath;
    }

    /**
     * Convert this possibly shared path to a remote path, relative to a given
     * remote folder..
     * 
     * @param remoteRoot the given absolute remote root.
     * @return the remote path
     */
    String getRemotePath(final String remoteRoot) {
        // For example, root "/data" and "job1/a.mat" give "/data/job1/a.mat". An empty relative
        // path gives "/data/".
        return remoteRoot + "/" + fRelativePath;
    }

    File getLocalPath(final File localRoot) {
        String localRelativePath = convertToLocalSeparators(fRelativePath);
        return new File(localRoot, localRelativePath);
    }

    /**
     * On '\\' systems "a/b" becomes "a\\b". On '/' systems any backslash in the stored path is
     * turned into '/'.
     */
    private static String convertToLocalSeparators(final String relativePath) {
        final char separator = File.separatorChar;
        final char toReplace;
        switch (separator) {
        case '\\':
            toReplace = '/';
            break;
        case '/':
            toReplace = '\\';
            break;
        default:
            // Only '/' and '\\' separators are supported.
            throw new IllegalStateException("Unknown path separator char");
        }
        String returnValue = relativePath.replace(toReplace, separator);
        return returnValue;
    }

    /**
     * True if any path in the set is this one or an ancestor of it, equal paths included. The
     * test is per '/' segment, so "job1" does not match "job10/x", and an empty path matches
     * everything.
     */
    boolean containsPath(final Set<SharedPath> sharedPaths) {
        final String relativePath = getRelativePath();
        final int relativePathLength = relativePath.length();
        for (SharedPath sharedPath : sharedPaths) {
            String possibleParentPath = sharedPath.getRelativePath();
            boolean relativePathIsLongEnough = relativePathLength >= possibleParentPath.length();
            boolean relativePathStartsWithParentPath = relativePath.indexOf(possibleParentPath) == 0;
            if (relativePathIsLongEnough && relativePathStartsWithParentPath
                    && (possibleParentPath.length() == 0 || possibleParentPath.endsWith("/")
                        || relativePathLength == possibleParentPath.length()
                        || relativePath.charAt(possibleParentPath.length()) == '/')) {
                return true;
            }
        }
        return false;
    }

    /**
     * Equality and hashing use only the relative path. Paths built against different roots compare
     * equal if the relative parts match.
     */
    public boolean equals(final Object object) {
        if (object instanceof SharedPath) {
            SharedPath other = (SharedPath) object;
            return fRelativePath.equals(other.getRelativePath());
        } else {
            return false;
        }
    }

    public int hashCode() {
        return fRelativePath.hashCode();
    }

    public String toString() {
        return fRelativePath;
    }

    /**
     * Assume that each path in the given set are all descendants of a common
     * remote root.
     * 
     * @param fileAttributesMap map of remote paths to the attributes of the
     *        files they refer to
     * 
     * @param remoteSharedRoot the root of the shared path
     * @return the map keyed by shared paths made relative against this root
     * @see #getRemotePath(String)
     */
    static Map<SharedPath, ListFileAttributesFuture.FileAttributes> remotePathKeysToSharedPathKeys(
            final Map<String, ListFileAttributesFuture.FileAttributes> fileAttributesMap,
            final String remoteSharedRoot) {
        // LinkedHashMap keeps the keys in the input map's iteration order.
        Map<SharedPath, ListFileAttributesFuture.FileAttributes> returnMap =
            new LinkedHashMap<SharedPath, ListFileAttributesFuture.FileAttributes>(fileAttributesMap.size());
        Set<String> keys = fileAttributesMap.keySet();
        for (String key : keys) {
            String relativePath = remotePathToRelativePath(key, remoteSharedRoot);
            SharedPath sharedPath = new SharedPath(relativePath);
            returnMap.put(sharedPath, fileAttributesMap.get(key));
        }
        return returnMap;
    }

    /**
     * Assume that each path in the given set are all descendants of a common
     * remote root. Convert them to shared paths.
     * 
     * @param remotePaths remote paths below {@code remoteSharedRoot}
     * @param remoteSharedRoot the root of the shared path
     * @return the set of shared paths made relative against this root
     * @see #getRemotePath(String)
     */
    static Set<SharedPath> remotePathsToSharedPaths(final Set<String> remotePaths,
            final String remoteSharedRoot) {
        Set<SharedPath> returnSet = new LinkedHashSet<SharedPath>(remotePaths.size());
        for (String path : remotePaths) {
            String relativePath = remotePathToRelativePath(path, remoteSharedRoot);
            SharedPath sharedPath = new SharedPath(relativePath);
            returnSet.add(sharedPath);
        }
        return returnSet;
    }

    static Set<SharedPath> relativePathsToSharedPaths(final Set<String> relativePaths) {
        Set<SharedPath> returnSet = new LinkedHashSet<SharedPath>(relativePaths.size());
        for (String path : relativePaths) {
            SharedPath sharedPath = new SharedPath(path);
            returnSet.add(sharedPath);
        }
        return returnSet;
    }

    static Set<String> sharedPathsToRemotePaths(final Set<SharedPath> paths, final String sharedRemoteRoot) {
        Set<String> remotePaths = new LinkedHashSet<String>(paths.size());
        for (SharedPath path : paths) {
            String remotePath = path.getRemotePath(sharedRemoteRoot);
            remotePaths.add(remotePath);
        }
        return remotePaths;
    }

    static Set<File> sharedPathsToLocalFiles(final Set<SharedPath> paths, final File localRoot) {
        Set<File> localFiles = new LinkedHashSet<File>(paths.size());
        for (SharedPath path : paths) {
            File localFile = path.getLocalPath(localRoot);
            localFiles.add(localFile);
        }
        return localFiles;
    }

    /**
     * Strip out the sharedRoot prefix and the initial remote file seperator, if
     * this results in an empty string, as should be the case if the remoteRoot
     * is the shared root, then return the empty string. Otherwise return our
     * internal representation =the substring.
     */
    private static String remotePathToRelativePath(final String remotePath, final String sharedRoot) {

        String returnPath;
        // Only the length of sharedRoot is used; the prefix itself is not compared. With root
        // "/data", "/data/job1/a.mat" gives "job1/a.mat". A path shorter than the root plus one
        // character throws StringIndexOutOfBoundsException.
        if (remotePath.equals(sharedRoot)) {
            returnPath = "";
        } else {
            int offset = sharedRoot.length() + 1;
            returnPath = remotePath.substring(offset);
        }
        return returnPath;
    }

    /** Assume that absolute path descends from the given root. */
    private static String localFileToRelativePath(final File absolutePath, final File rootFile) {
        // Walks up the parents, prepending the name at each step, joined by '/'. With root C:\data,
        // C:\data\job1\a.mat gives "job1/a.mat", and the root itself gives "".
        String localPath = "";
        File currentFile = absolutePath;
        while (!rootFile.equals(currentFile) && currentFile != null) {
            localPath = currentFile.getName() + (localPath.length() == 0 ? "" : "/" + localPath);
            currentFile = currentFile.getParentFile();
        }
        // Reached with null only if the root was never found. This is checked only when assertions
        // are enabled.
        assert null != currentFile : rootFile.toString() + " does not " + "contain " + currentFile;
        return localPath;

    }

}
