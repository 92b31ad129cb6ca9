package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
import com.mathworks.toolbox.distcomp.util.FileUtils;
import com.mathworks.util.NativeJava;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Tracks dependencies keyed by relative path, sends files and folders to every destination of
 * fComms, and finds local files changed since fLastCheckTime.
 */
public final class FileDependenciesAssistant { 
    
    private final OutputGroup fComms;
    
    /** Maps each dependency to the information about its local copy */
    public final ConcurrentMap<File, DependencyElementInfo> fFileDependencyMap;
    
    
    /** If somebody sets the dependency dir, we can only allow them to set it once */
    private boolean fDependencyDirSet;
    
    /** The dependency dir (or directory path) */
    private File fDependencyDir;

    /**
     * Held in seconds because it is compared against stat st_ctime/st_mtime values, which are in
     * seconds.
     */
    public long fLastCheckTime;

    
    FileDependenciesAssistant(SessionService session, OutputGroup comms) {
        fComms=comms;
        fFileDependencyMap = new ConcurrentHashMap<File, DependencyElementInfo>();
        fDependencyDirSet = false;
        // Integer division truncates, e.g. 5999 ms gives 5 s, so a file touched in the same second
        // as this point still counts as changed.
        fLastCheckTime = System.currentTimeMillis() / 1000; // in seconds
    }

    /**
     * Sends a file to all destinations.
     *
     * @param sourceRoot the root that a relative <c>relFile</c> is resolved against
     * @param relFile is the file as specified in the <c>sendDependencyFile</c>
     * and the <c>relFile</c> parameter must specify the path to this file as if
     * it were relative to the <c>sourceRoot</c> you are to copy.
     * @param destDir is the destination directory that the file should be copied into.
     * Thus if you specified <c>sendDependencyFile('myproject/code/myfile.m')</c> on
     * the client and <c>sourceRoot</c> is <c>/myproject/code<c>, the <c>relFile</c>
     * file will be myfile.m
     */
    public FileTransferObserver fileChanged(String sourceRoot, String relFile,
        String destDir) throws IOException {
        
        final File relFileAsFile = new File(relFile);
        
        // If relFile is absolute, use it as-is. Otherwise combine the path with the sourceRoot.
        File absFile = relFileAsFile;
        // A relative relFile is resolved against sourceRoot, e.g. "/myproject/code" + "myfile.m"
        // gives "/myproject/code/myfile.m". The relFile itself is still what names the file
        // remotely.
        if ( ! relFileAsFile.isAbsolute() ) {
            absFile = new File(sourceRoot, relFileAsFile.getPath());
        }
        final File destDirAsFile = new File(destDir);
        return fileChanged(absFile, relFileAsFile, destDirAsFile);
    }
    
    /** See the method that takes Strings for documentation */
    public FileTransferObserver fileChanged(File absFile, File relFile, File destDir)
        throws IOException {
        
        // These checks only run with assertions enabled; otherwise bad inputs reach the observer
        // and command constructors unchecked.
        assert absFile != null && relFile != null && destDir != null :
            "No null inputs accepted";
        assert absFile.isAbsolute() :
            "absFile input MUST be absolute";
        
        // The observer reads the whole file into a buffer here, so an IOException surfaces before
        // anything is sent. It expects one reply per destination.
        final FileTransferObserver fileChanged =
            new FileTransferObserver(absFile, fComms.getNumDestinations());
            
        final UpdateFileDependencyCommand updatedependency =
            new UpdateFileDependencyCommand(fileChanged.byteBufferHandle, relFile,
                destDir);
        fComms.sendToAll(updatedependency, fileChanged);
        return fileChanged;
    }
    
    /**
     * Sends a file to all destinations
     *
     * @param sourceRoot is the root of the directory where the system was created,
     * so assume the file that was sent was called '/myproject/code/myfile2.m', i.e.
     * the file was sent using:
     * <code>sendFilesOrDirectories({'/myproject/code/myfile2.m'}, <b>'/myproject/code'</b>);</code>
     * then if you create a new file called '/myproject/code/myfile3.m' and want it
     * to be copied, the <c>sourceRoot</c> would be <c>'/myproject/code'</c> and
     * the <c>relFile</c> would be '/myfile3.m'
     */
    public FileTransferObserver addNewFileDependency(String sourceRoot,
        String relFile) throws IOException {
        return addNewFileDependency(sourceRoot, new File(relFile));
    }

    /**
     * See the method with Strings as inputs for details.
     */
    public FileTransferObserver addNewFileDependency(String sourceRoot,
        File relFile) throws IOException {
        
        // relFile, resolved against sourceRoot when relative, is the file read for transfer; relFile
        // is the key registered once every destination succeeds.
        assert !relFile.isDirectory() : "Use this command to add new files";

        final FileTransferObserver newFileAdded = new NewTransferObserver(
            relFile.isAbsolute() ? relFile : new File(sourceRoot, relFile.getPath()),
            sourceRoot, relFile, fComms.getNumDestinations());
            
        final NewFileDependencyCommand newDependency =
            new NewFileDependencyCommand(newFileAdded.byteBufferHandle, relFile);
        fComms.sendToAll(newDependency, newFileAdded);
        
        return newFileAdded;
    }
    
    /**
     * Sends a folder to all destinations
     * 
     * @param archiveFile an archive file on your local system that holds the
     * compressed data for transmission
     * @param sourceRoot is the root that a relative <c>newDependencyFolder</c> is resolved against
     * @param newDependencyFolder is the folder that someone added to the dependencies on the client 
     */
    public FileTransferObserver addNewDirectoryDependency(String archiveFile,
        String sourceRoot, String newDependencyFolder) throws IOException {        
        return addNewDirectoryDependency(new File(archiveFile), sourceRoot, new File(newDependencyFolder));
    }
    
    /**
     * See documentation for the addNewDirectoryDependency that takes Strings as inputs
     */
    public FileTransferObserver addNewDirectoryDependency(File archiveFile,
        String sourceRoot, File newDependencyFolder) throws IOException {        
        
        // The archive is what gets read and sent; the folder is what gets registered as a
        // dependency on success.
        assert !archiveFile.isDirectory() : "This command expects to receive a zip file";
        assert newDependencyFolder.isDirectory() : "This command expects to receive a directory as a dependency";

        final FileTransferObserver newDirAdded = new NewTransferObserver(
            archiveFile, sourceRoot, newDependencyFolder, fComms.getNumDestinations());
            
        final NewDirectoryDependencyCommand newDirectory =
            new NewDirectoryDependencyCommand(newDirAdded.byteBufferHandle, newDependencyFolder);
        fComms.sendToAll(newDirectory, newDirAdded);
        
        return newDirAdded;
    }
        
    /**
     * Registers the new dependency in the map only after every destination has replied
     * successfully.
     */
    private class NewTransferObserver extends FileTransferObserver {
        
        
        /** Either a directory or a file that is a dependency */
        File fDependency;
        
        /**
         * If fDependency is relative, this relative path is relative to the sourceRoot,
         * otherwise fAbsFile equals fDependency
         */
        File fAbsFile;
        
        NewTransferObserver(File absFile, String sourceRoot, File dependency,
                int numRecipients) throws IOException {
            super(absFile, numRecipients);
            fDependency = dependency;
            // An absolute dependency is its own local path; a relative one is resolved against
            // sourceRoot.
            if (fDependency.isAbsolute()) {
                fAbsFile = fDependency;
            } else {
                fAbsFile = new File(sourceRoot, fDependency.getPath());
            }
        }

        @Override
        protected void onAllComplete() {
            // The superclass frees the transfer buffer first, whatever the outcome.
            super.onAllComplete();
            // A single failed destination skips registration, so the map never holds a dependency
            // that only some destinations accepted.
            for(DependencyCommandResult result : getReturnMessages()) {
                if(!result.commandCompletedSucessfully()) {
                    return;
                }
            }
            // This uses putIfAbsent, so an already registered dependency keeps its existing info.
            addClientDependency(fDependency, fAbsFile);
        }
        
        public File getFile() {
            return fDependency;
        }
    }
    
    /**
     * "Send" the changed files by placing them all in FileObservers
     *
     * @param changes a map between local dependency paths and all files under them that
     * have changed. This map can be obtained using the findChangedFiles method.
     * @return A List of FileTransferObserver for each file that will be updated
     * on the remote cluster.
     */
    public List<FileTransferObserver> sendChangedFiles(Map<File, List<File>> changes) throws IOException {
        // Every key in changes must still be in fFileDependencyMap; for a removed key depInfo is
        // null and getFile throws NullPointerException.
        List<FileTransferObserver> ftos = new LinkedList<FileTransferObserver>();
        for (Entry<File, List<File>> e : changes.entrySet()) {
            // Get the original dependency
            final File localDependency = e.getKey();
            
            // Get a handle (no copy) on the dependency info
            final DependencyElementInfo depInfo = fFileDependencyMap.get(localDependency);
            
            // Get the file in the DependencyElementInfo
            final File depInfoFile = depInfo.getFile();
            // This prefix length is stripped from each changed file. Example: depInfo file
            // "/home/u/proj" (length 12) and changed file "/home/u/proj/sub/a.m" leave "/sub/a.m",
            // which is appended to localDependency.
            final int depFileLength = depInfoFile.getPath().length();
            
            // Now iterate through all the changes for that path
            for (File changedFile : e.getValue()) {
                
                // We establish the relative path by taking the local dependency and then
                // removing the value passed in within the DependencyElementInfo.
                // We then have
                // localName + ("/myLocalDirectory/myFileIWantToChange" - "/myLocalDirectory")
                //  = localName + ("/myFileIWantToChange")
                ftos.add(fileChanged(changedFile, new File(localDependency,
                    changedFile.getPath().substring(depFileLength)), localDependency));
            }
        }
        return ftos;
    }
    
    /**
     * @return a map between the local dependency directory and all files under it
     * that have changed.
     */
    public Map<File, List<File>> findChangedFiles() {
        // Only dependencies with at least one change get an entry, so an empty map means nothing
        // changed.
        final Map<File, List<File>> changedFiles = new HashMap<File, List<File>>();
        List<File> changedInThisDirectory;

        for (Entry<File, DependencyElementInfo> e : fFileDependencyMap.entrySet()) {
            // Each dependency gets a fresh list, so no two keys share one.
            changedInThisDirectory = new LinkedList<File>();
            
            final DependencyElementInfo element = e.getValue();
            
            // The scan walks the local copy recorded in the info, not the map key.
            putChangedFilesInList(element.getFile(), changedInThisDirectory);

            if (!changedInThisDirectory.isEmpty()) {
                changedFiles.put(e.getKey(), changedInThisDirectory);
            }
        }
        return changedFiles;
    }
    
    /**
     * Iterates through a file or directory and puts all the files that
     * have changed since the last check into a list
     *
     * @param f Either a File or a directory to check
     * @param list contains all the File objects that are new/modified
     */
    private void putChangedFilesInList(File f, List<File> list) {
        if (f.isDirectory()) {
            final File[] children = f.listFiles();
            if (children == null) return;
            for (File child : children) {
                putChangedFilesInList(child, list);
            }
        } else {
            // Native stat is used because java.io.File exposes no ctime. A null stat skips the
            // file instead of failing the whole scan.
            NativeJava.StatEntry statEntry = NativeJava.getStat(f.getPath());
            
            if (statEntry == null) return;

            final long creationTime = statEntry.st_ctime;
            final long lastModifiedTime = statEntry.st_mtime;
            // The >= comparison reports a file touched in the same second as the last check rather
            // than missing it. ctime catches changes that leave mtime untouched.
            if (creationTime >= fLastCheckTime || lastModifiedTime >= fLastCheckTime) {
                list.add(f);
            }
        }
    }

    // These are methods for adding a dependency to the system.
    // No checking is performed on them - use these responsibly.
    public synchronized boolean addClientDependency(String localpath,
            String reldependencyFile) {
        return this.addClientDependency(localpath, new File(reldependencyFile));
    }
    
    /**
     * The relative path serves as both the map key and the local file.
     */
    public synchronized boolean addClientDependency(String localpath, File reldependencyFile) {
        return this.addClientDependency(localpath, reldependencyFile, reldependencyFile);
    }
    
    /**
     * All the add methods return true only when no entry existed. An existing entry is never
     * replaced.
     */
    public synchronized boolean addClientDependency(String localPath,
        File relDependencyFile, File absDependencyFile) {
        final DependencyElementInfo dependencyElementInfo =
            new DependencyElementInfo(localPath, absDependencyFile);
        
        return fFileDependencyMap.putIfAbsent(relDependencyFile, dependencyElementInfo) == null;
    }
    
    public synchronized boolean addClientDependency(File reldependencyFile,
            File localdependencyFile) {
        final DependencyElementInfo dependencyElementInfo =
            new DependencyElementInfo(localdependencyFile);
        
        return fFileDependencyMap.putIfAbsent(reldependencyFile, dependencyElementInfo)
            == null;
    }
    
    /**
     * Add an entry into the list of dependencies of relative path reldependencyFile
     * with local absolute path absFile
     */
    public synchronized boolean addDependency(String reldependencyFile, String absFile) {
        return addDependency(new File(reldependencyFile), new File(absFile));
    }

    /**
     * Add an entry into the list of dependencies of relative path reldependencyFile
     * with local absolute path absFile
     */
    public synchronized boolean addDependency(File reldependencyFile, File absFile) {
        final DependencyElementInfo dependencyElementInfo =
            new DependencyElementInfo(absFile);

        return fFileDependencyMap.putIfAbsent(reldependencyFile, dependencyElementInfo)
            == null;
    }

    /**
     * Returns false when the dependency was not registered.
     */
    public synchronized boolean removeFileDependency(File fileDependency) {
        return fFileDependencyMap.remove(fileDependency) != null;
    }
    
    public synchronized void setDependencyDir(String dependencyDir) {
        setDependencyDir(new File(dependencyDir));
    }

    /**
     * The assertions enforce that the dir is set once, is absolute, and is set before any entry
     * exists. With assertions off, a later call simply replaces it.
     */
    public synchronized void setDependencyDir(File dependencyDir) {
        assert !fDependencyDirSet :
            "The DependencyDir on the assistant can only be set once";
        assert dependencyDir.isAbsolute():
            "The DependencyDir must be an absolute directory on the local machine";
        assert fFileDependencyMap.isEmpty():
            "You cannot change the dependency dir after entries have been made in the map";

        fDependencyDir = dependencyDir;
        fDependencyDirSet = true;
    }
    
    /**
     * @return the directory where the local cached dependencies are stored
     */
    public synchronized File getDependencyDir() {
        return fDependencyDir;
    }
    
    /**
     * 
     * @param dep a dependency (relative path)
     * @return true if the dependency is already added into the client dependencies
     */
    public synchronized boolean dependencyExists(File dep) {
        return fFileDependencyMap.containsKey(dep);
    }

    /**
     * @param remoteFile - an absolute path on the remote cluster machine
     * @param relativeDependency a path which is relative to the root of the dependency
     * (e.g. /usr/share/matlab/toolbox/matlab would be a directory with a directory child path /usr/share/matlab/toolbox/matlab/ops etc.)
     * @return the equivalent absolute path on the local client side for the given relative file
     */
    public synchronized File getLocalFileFromRemoteFile(File remoteFile,
        File relativeDependency) throws IOException {
        assert fDependencyDirSet : "Unable to deduce a local file if I don't know my own dependency directory";
        assert remoteFile != null : "Remote file is null";
        assert remoteFile.getPath().startsWith(relativeDependency.getPath()) :
            "Remote file MUST begin with the same string as provided to find it in dependency list";

        // Find the dependency info for the relative dependency within the map.
        DependencyElementInfo depInfo = fFileDependencyMap.get(relativeDependency);
        // An unregistered dependency is reported by exception rather than by returning null.
        if (depInfo == null) {
            throw new UnknownDependencyException("Unable to find dependency in MAP");
        }
        
        // For a directory dependency, the part of the remote path after the
        // relative dependency is appended to the local directory.
        final File localFile;
        // A file dependency maps to its local file whatever remoteFile is. For a directory,
        // relativeDependency "/proj" and remoteFile "/proj/sub/f.m" give "/sub/f.m", converted to
        // local separators and appended to the local directory.
        if (!depInfo.isDirectory()) {
            localFile = depInfo.getFile();
        } else {
            final String pathContinued = remoteFile.getPath().substring(
                relativeDependency.getPath().length());
            final File expectedFile = new File(depInfo.getFile(),
                FileUtils.convertToLocalSeparators(pathContinued));
                
            localFile = expectedFile;
        }
        return localFile;
    }
}
