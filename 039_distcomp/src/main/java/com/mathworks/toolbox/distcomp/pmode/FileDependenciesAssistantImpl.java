package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.util.FileUtils;
import com.mathworks.util.NativeJava;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Keeps track of File Dependencies and sends new or changed dependencies
 * to the connected processes.
 *
 */
public final class FileDependenciesAssistantImpl implements FileDependenciesAssistant {
    private final RoleOutputGroup fComms;
    private final ConcurrentMap<File, DependencyElementInfo> fFileDependencyMap;
    private File fDependencyDir;
    private boolean fDependencyDirSet;
    /**
     * Seconds since the epoch, compared directly against stat ctime and mtime in
     * putChangedFilesInList.
     */
    private long fLastCheckTime;

    /**
     * Create a FileDependenciesAssistantImpl.
     *
     * @param sessionService a SessionService
     */
    FileDependenciesAssistantImpl(final SessionService sessionService) {
        fComms = sessionService.getRoleCommGroup();
        fFileDependencyMap = new ConcurrentHashMap<File, DependencyElementInfo>();
        fDependencyDirSet = false;
        // Set the last check time to now
        setLastCheckTime(System.currentTimeMillis() / 1000);
    }

    /**
     * Inform all connected Labs that an update of this dependency file has been made.
     */
    public FileTransferObserver fileChanged(final String deployedDir,
                                            final String relativePath,
                                            final String dependencyPath) throws IOException {
        final File relFile = new File(relativePath);
        // A relative path is resolved against deployedDir for reading. The unresolved relFile is
        // what is sent to the labs.
        return fileChanged(relFile.isAbsolute() ? relFile : new File(deployedDir, relFile.getPath()),
                relFile, new File(dependencyPath));
    }

    @Override
    public FileTransferObserver fileChanged(final File absFile, final File relFile,
            final File dependencyFile) throws IOException {
        // These checks run only when assertions are enabled. Otherwise bad input is not rejected
        // here.
        assert (absFile != null && relFile != null && dependencyFile != null) : "No null inputs accepted";
        assert absFile.isAbsolute() : "absFile input MUST be absolute";

        // One snapshot of the connected labs goes to both the observer and sendTo, so the observer
        // tracks exactly the processes that were sent the command.
        final List<ProcessInstance> labs = fComms.getConnectedProcessInstances();
        final FileTransferObserver fileTransferObserver = new FileTransferObserver(absFile, labs);
        final UpdateFileDependencyCommand command = new UpdateFileDependencyCommand(
                fileTransferObserver.getByteBufferHandle(), relFile, dependencyFile);
        fComms.sendTo(labs, command, fileTransferObserver);
        return fileTransferObserver;
    }

    /**
     * Have all Labs add a new dependency path to their list and then pull down the file.
     *
     * Note that a dependency always refers to Client path.
     */
    public FileTransferObserver addNewFileDependency(final String clientBaseDir, final String dependFile,
                                                     final String workerPath) throws IOException {
        final File relFile = new File(dependFile);
        return addNewFileDependency(clientBaseDir, relFile, workerPath);
    }

    public FileTransferObserver addNewFileDependency(final String clientBaseDir, final File dependency,
            final String workerPath) throws IOException {
        // Enforced only with assertions enabled. Directories go through addNewDirectoryDependency.
        assert (!dependency.isDirectory()) : "Use this command to add new files";

        // This can run from any thread
        final List<ProcessInstance> labs = fComms.getConnectedProcessInstances();
        final FileTransferObserver fileTransferObserver = new NewTransferObserver(dependency.isAbsolute()
                ? dependency : new File(clientBaseDir, dependency.getPath()),
                clientBaseDir, dependency, labs);
        final NewFileDependencyCommand command = new NewFileDependencyCommand(
                fileTransferObserver.getByteBufferHandle(), dependency, workerPath);
        fComms.sendTo(labs, command, fileTransferObserver);
        return fileTransferObserver;
    }

    /**
     * Have all Labs add a new directory dependency path to their list and then pull down
     * the zipped version.
     * This command can be invoked from any thread.
     *
     * Note that a dependency always refers to Client path.
     *
     * @param dependencyZipFile File - must refer to a zip file or something went horribly wrong
     * @param clientBaseDir String - base directory for a relative dependencyDir
     * @param dependencyDir File - must refer to a directory
     * @param workerPath String - where worker might want to unpack the dependency directory
     * @param clientRelDirPaths Array of String - relative dirs to client dialog home dir
     * @param workerRelDirPaths Array of String - relative dirs to worker home dir
     * @throws IOException
     */
    public FileTransferObserver addNewDirectoryDependency(final String dependencyZipFile,
                                                          final String clientBaseDir,
                                                          final String dependencyDir,
                                                          final String workerPath,
                                                          final String[] clientRelDirPaths,
                                                          final String[] workerRelDirPaths)
            throws IOException {
        // Null path arrays become empty arrays, so the length-match assertion below still holds.
        return addNewDirectoryDependency(new File(dependencyZipFile), clientBaseDir,
                new File(dependencyDir), workerPath, clientRelDirPaths == null ? //
                        new String[0] : clientRelDirPaths, workerRelDirPaths == null ? //
                                new String[0] : workerRelDirPaths);
    }

    public FileTransferObserver addNewDirectoryDependency(final File dependencyZipDir,
                                                          final String clientBaseDir,
                                                          final File   dependencyDir,
                                                          final String workerPath,
                                                          final String[] clientRelDirPaths,
                                                          final String[] workerRelDirPaths)
            throws IOException {
        assert (!dependencyZipDir.isDirectory()) : "This command expects to receive a zip file";
        assert (dependencyDir.isDirectory()) : "This command expects to receive a directory as a dependency";
        // Element i of clientRelDirPaths pairs with element i of workerRelDirPaths.
        assert (clientRelDirPaths.length == workerRelDirPaths.length): "clientPaths and workerPaths need to be of the same length";

        // This can run from any thread
        final List<ProcessInstance> labs = fComms.getConnectedProcessInstances();
        final FileTransferObserver fileTransferObserver = new NewTransferObserver(dependencyZipDir,
                clientBaseDir, dependencyDir, labs);
        final NewDirectoryDependencyCommand command = new NewDirectoryDependencyCommand(
                fileTransferObserver.getByteBufferHandle(), dependencyDir, workerPath,
                clientRelDirPaths, workerRelDirPaths);
        fComms.sendTo(labs, command, fileTransferObserver);
        return fileTransferObserver;
    }

    public long getLastCheckTime() {
        return fLastCheckTime;
    }

    public void setLastCheckTime(final long lastCheckTime) {
        fLastCheckTime = lastCheckTime;
    }

    /**
     * The NewTransferObserver extends the normal transfer observer to ensure
     * that if its transfer succeeded it also goes on to alter the file
     * dependency on the path specified.
     */
    private class NewTransferObserver extends FileTransferObserver {
        private final File fDependency;
        private final File fAbsFile;

        /**
         * Keep track of the dependency.
         * @throws IOException
         */
        NewTransferObserver(final File file, final String clientBaseDir,
                final File dependency, final List<ProcessInstance> labs) throws IOException {
            super(file, labs);
            // If relative, this is relative to clientBaseDir
            fDependency = dependency;
            // A relative dependency is resolved against clientBaseDir. This absolute path is what
            // gets registered on success.
            fAbsFile = fDependency.isAbsolute() ? fDependency : new File(clientBaseDir,
                    fDependency.getPath());
        }

        /**
         * If all commands completed successfully then the dependency is added.
         */
        @Override
        protected void onAllComplete() {
            // Base completion handling runs before any results are inspected.
            super.onAllComplete();

            // Only if all of the transfers succeeded do we correct the
            // dependency
            for (final Iterator iter = getReturnMessages().iterator(); iter.hasNext();) {
                final DependencyCommandResult atom = (DependencyCommandResult) iter.next();
                if (!atom.commandCompletedSucessfully()) {
                    return;
                }
            }

            // The transfer worked on all Labs - so we can allow this Dependency in
            addClientDependency(fDependency, fAbsFile);
        }

        /**
         * Return the file we are observing.
         */
        @Override
        public File getFile() {
            return fDependency;
        }
    }

    /**
     * Given a map of changed files and dependencies, perform
     * all of the required updates and return a list of observers.
     */
    public List<FileTransferObserver> sendChangedFiles(final Map<File, List<File>> updates)
            throws IOException {
        final List<FileTransferObserver> observers = new LinkedList<FileTransferObserver>();
        for (final Entry<File, List<File>> fileObserverPair : updates.entrySet()) {
            final File dependency = fileObserverPair.getKey();
            // Every key in updates must already be a key of fFileDependencyMap, as keys from
            // findChangedFiles are. An unknown key makes get return null and throws
            // NullPointerException.
            final int dependencyPathLen = fFileDependencyMap.get(dependency)
                    .getFile().getPath().length();
            for (final File changedFile : fileObserverPair.getValue()) {
                final FileTransferObserver observer = fileChanged(changedFile,
                        new File(dependency,
                                changedFile.getPath().substring(dependencyPathLen)), dependency);
                observers.add(observer);
            }
        }
        return observers;
    }

    /**
     * Find any files that reside in dependent areas of the file system
     * and have changed since the last check time. Presently based on the
     * ctime and mtime of each file.
     *
     * Returns a map from the cached dependency File to any files which have been
     * altered identified. In the case of a simple File dependency the set of files
     * will consist of just that dependency, but in the case of a directory it is
     * possible to get several files.
     */
    public Map<File, List<File>> findChangedFiles() {
        final Map<File, List<File>> changedFiles = new HashMap<File, List<File>>();
        for (final Entry<File, DependencyElementInfo> entry : fFileDependencyMap.entrySet()) {
            final DependencyElementInfo element = entry.getValue();
            final File fullDependency = element.getFile();
            // The scan starts at the resolved info path, but results are filed under the map key.
            putChangedFilesInMap(fullDependency, entry.getKey(), changedFiles);
        }
        // The outer map is read-only. The lists inside are the mutable lists built by
        // putChangedFilesInMap.
        return Collections.unmodifiableMap(changedFiles);
    }

    /**
     * Find any files that reside in dependent areas of the file system
     * and have changed since the last check time. Presently based on the
     * ctime and mtime of each file.
     *
     * Returns a map from the cached dependency File to any files which have been
     * altered identified. In the case of a simple File dependency the set of files
     * will consist of just that dependency, but in the case of a directory it is
     * possible to get several files.
     */
    public Map<File, List<File>> findSpecificChangedFiles(final String workerDeployDir,
                                                          final File[] relFiles) throws IOException {
        final Map<File, List<File>> changedFiles = new HashMap<File, List<File>>();
        for (final File relFile : relFiles) {
            final File changedFile = relFile.isAbsolute() ? relFile : new File(workerDeployDir,
                    relFile.getPath());
            // Work out which is the overall dependency for this new file
            final File dependency = getContainingDependency(changedFile);
            putChangedFilesInMap(changedFile, dependency, changedFiles);
        }
        return Collections.unmodifiableMap(changedFiles);
    }

    /**
     * Find any files that reside in dependent areas of the file system
     * and have changed since the last check time. Presently based on the
     * ctime and mtime of each file.
     */
    public Map<File, List<File>> findSpecificChangedFiles(final String deployedDir,
                                                          final File relFile) throws IOException {
        return findSpecificChangedFiles(deployedDir, new File[] { relFile });
    }

    public void putChangedFilesInMap(final File startFile, final File dependencyKey,
            final Map<File, List<File>> changedFiles) {
        final List<File> changedFileList = new LinkedList<File>();
        putChangedFilesInList(startFile, changedFileList);
        // Dependencies with nothing changed get no entry, so an empty map means nothing changed.
        if (!changedFileList.isEmpty()) {
            final List<File> existingList = changedFiles.get(dependencyKey);
            if (existingList == null) {
                changedFiles.put(dependencyKey, changedFileList);
            } else {
                existingList.addAll(changedFileList);
            }
        }
    }

    public void putChangedFilesInList(final File startFile, final List<File> changedFileList) {
        if (startFile.isDirectory()) {
            // Now recursively step down.
            final File[] children = startFile.listFiles();
            // listFiles returns null when the directory cannot be listed. Such a subtree is
            // skipped without error.
            if (children == null) {
                // The directory could not be read
                return;
            }
            for (final File child : children) {
                putChangedFilesInList(child, changedFileList);
            }
        } else {
            // See if it was changed
            final NativeJava.StatEntry stat = NativeJava.getStat(startFile.getPath());
            // Change defined as affecting in some way either the mtime or the ctime
            if (stat != null
                    && (stat.st_ctime >= getLastCheckTime() || stat.st_mtime >= getLastCheckTime())) {
                changedFileList.add(startFile);
            }
        }
    }

    /**
     * @see FileDependenciesAssistant#addClientDependency(String, String)
     */
    public synchronized boolean addClientDependency(final String clientBaseDir, final String path) {
        return addClientDependency(clientBaseDir, new File(path));
    }

    /**
     * @see FileDependenciesAssistant#addClientDependency(String, File)
     */
    public synchronized boolean addClientDependency(final String clientBaseDir, final File path) {
        return addClientDependency(clientBaseDir, path, path);
    }

    /**
     * @see FileDependenciesAssistant#addClientDependency(String, File, File)
     */
    public synchronized boolean addClientDependency(final String clientBaseDir, final File path,
            final File dependencyInfo) {
        final DependencyElementInfo element = new DependencyElementInfo(clientBaseDir,
                dependencyInfo);
        // Returns false and keeps the existing entry when the key is already present.
        return fFileDependencyMap.putIfAbsent(path, element) == null;
    }

    /**
     * @see FileDependenciesAssistant#addClientDependency(File, File)
     */
    public synchronized boolean addClientDependency(final File path, final File dependencyInfo) {
        final DependencyElementInfo element = new DependencyElementInfo(dependencyInfo);
        return fFileDependencyMap.putIfAbsent(path, element) == null;
    }

    /**
     * @see FileDependenciesAssistant#addDependency(String, String)
     */
    public synchronized boolean addDependency(final String keyPath, final String dependencyPath) {
        return addDependency(new File(keyPath), new File(dependencyPath));
    }

    /**
     * @see FileDependenciesAssistant#addDependency(File, File)
     */
    public synchronized boolean addDependency(final File keyPath, final File dependencyPath) {
        final DependencyElementInfo element = new DependencyElementInfo(dependencyPath);
        return fFileDependencyMap.putIfAbsent(keyPath, element) == null;
    }

    /**
     * @see FileDependenciesAssistant#removeFileDependency(File)
     */
    public synchronized boolean removeFileDependency(final File path) {
        return fFileDependencyMap.remove(path) != null;
    }

    /**
     * @see FileDependenciesAssistant#setDependencyDir(File)
     */
    public synchronized void setDependencyDir(final String dependencyDir) {
        setDependencyDir(new File(dependencyDir));
    }

    /**
     * @see FileDependenciesAssistant#setDependencyDir(File)
     */
    public synchronized void setDependencyDir(final File dependencyDir) {
        // The set-once, absolute-path and empty-map rules are checked only with assertions
        // enabled.
        assert !fDependencyDirSet : "The DependencyDir on the assistant can only be set once";
        assert dependencyDir.isAbsolute() : "The DependencyDir must be an absolute directory on the local machine";
        assert fFileDependencyMap.isEmpty() : "You cannot change the dependency dir after entries have been made in the map";
        fDependencyDir = dependencyDir;
        fDependencyDirSet = true;
    }

    /**
     * @see FileDependenciesAssistant#getDependencyDir()
     */
    public synchronized File getDependencyDir() {
        return fDependencyDir;
    }

    /**
     * @see FileDependenciesAssistant#dependencyExists(File)
     */
    public synchronized boolean dependencyExists(final File path) {
        // Matches either a key or a path equal to, or within, some dependency's resolved local
        // path.
        if (fFileDependencyMap.containsKey(path)) {
            return true;
        }

        for (final Entry<File, DependencyElementInfo> entry : fFileDependencyMap.entrySet()) {
            final File dep = entry.getValue().getFile();
            if (dep.equals(path) || FileUtils.containsFile(dep, path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the File which contains the input file as part of its dependency tree.
     *
     * @param depFile The file to be contained.
     * @return the key for the containing dependency.
     * @throws IOException if depFile does not represent a contained dependency.
     */
    private synchronized File getContainingDependency(final File depFile) throws IOException {
        for (final Entry<File, DependencyElementInfo> entry : fFileDependencyMap.entrySet()) {
            final File key = entry.getKey();
            final DependencyElementInfo elInfo = entry.getValue();
            final File dep = elInfo.getFile();
            // ConcurrentHashMap iteration order is unspecified, so with overlapping dependencies
            // any matching key may be returned.
            if (key.equals(depFile) || dep.equals(depFile) || FileUtils.containsFile(dep, depFile)) {
                return key;
            }
        }
        throw new UnknownDependencyException("Unable to find dependency in MAP", depFile);
    }

    /**
     * @see FileDependenciesAssistant#getLocalFileFromRemoteFile(File, File)
     */
    public synchronized File getLocalFileFromRemoteFile(final File remoteFile,
                                                        final File remoteDepPathDir) throws IOException {
        assert fDependencyDirSet : "Unable to deduce a local file if I don't know my own dependency directory";
        assert remoteFile != null : "Remote file is null";
        assert remoteFile.getPath().startsWith(remoteDepPathDir.getPath()) : "Remote file MUST begin "
                + "with the same string as provided to find it in dependency list";

        // The remote path is tried as-is first, then again with its separators converted, for a
        // remote side that uses a different separator.
        DependencyElementInfo element = fFileDependencyMap.get(remoteDepPathDir);
        if (element == null) {
            element = fFileDependencyMap//
                    .get(new File(FileUtils.convertToLocalSeparators(remoteDepPathDir.getPath())));
            if (element == null) {
                throw new UnknownDependencyException("Unable to find dependency in MAP",
                        remoteDepPathDir);
            }
        }

        File localFile;
        if (element.isDirectory()) {
            // For example, with remoteDepPathDir /w/dep (length 6) and remoteFile /w/dep/sub/x.m,
            // this yields /sub/x.m, which is appended to the local directory.
            final String relativeFile = remoteFile.getPath().substring(remoteDepPathDir.getPath().length());
            localFile = new File(element.getFile(), FileUtils.convertToLocalSeparators(relativeFile));
        } else {
            // A file dependency maps to its one local file, whatever remoteFile names.
            localFile = element.getFile();
        }
        return localFile;
    }

    /**
     * Value type to encapsulate information about the type of a local path.
     */
    private static class DependencyElementInfo {
        private final boolean fIsDirectory;
        private final File    fFile;

        DependencyElementInfo(final File fullFile) {
            assert (fullFile.exists()) : "File must exist";
            assert (fullFile.isAbsolute()) : "File must be absolute";
            // Whether this is a directory is fixed at construction and not checked again later.
            fIsDirectory = fullFile.isDirectory();
            fFile = fullFile;
        }

        DependencyElementInfo(final String clientBaseDir, final File aFile) {
            fFile = aFile.isAbsolute() ? aFile : new File(clientBaseDir, aFile.getPath());
            fIsDirectory = fFile.isDirectory();
            assert (fFile.isAbsolute()) : "fFile must be absolute";
            assert fFile.exists() : "fFile must exist";
        }

        public boolean isDirectory() {
            return fIsDirectory;
        }

        public File getFile() {
            return fFile;
        }

    }

    private static class UnknownDependencyException extends IOException {
        UnknownDependencyException(final String message, final File file) {
            super(message + ": " + file);
        }
    }
}
