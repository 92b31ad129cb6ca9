package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Tracks the file and directory dependencies of the client and sends new or
 * changed dependencies over to the workers.
 */

public final class FileDependenciesAssistant {
    private final RoleOutputGroup fComms;
    // This maps local files (or dirs) to their "FileDependency". A "FileDependency" is the
    // file (or dir) that is sent to the worker as a dependency.
    public final ConcurrentMap<File, DependencyElementInfo> fFileDependencyMap;
    private File fDependencyDir;
    private boolean fDependencyDirSet;
    /**
     * Compared with st_ctime and st_mtime in putChangedFilesInList. It is public and is not
     * updated anywhere in this class.
     */
    public long fLastCheckTime; // time in seconds.
    
    FileDependenciesAssistant(SessionService sessionService, RoleOutputGroup comms) {
        fComms = comms;
        fFileDependencyMap = new ConcurrentHashMap<File, DependencyElementInfo>();
        fDependencyDirSet = false;
        // set the last time of a dependency check to now
        fLastCheckTime = System.currentTimeMillis()/1000;
    }
    
   /**
    * A relative parent is resolved against localBaseDir for the local read, while the unresolved
    * parentFile is what gets sent. For example, base "/work" with parent "data/a.m" reads
    * "/work/data/a.m" but sends "data/a.m".
    */
   public FileTransferObserver fileChanged(String localBaseDir,
            String parentFileName, String dependencyFileName) throws IOException {
       
       File parentFile = new File(parentFileName);
       
       File localParentConvertedToLocalFileSep;
       if (parentFile.isAbsolute()) {
           // Parent Name is absolute, we don't use the local directory
           localParentConvertedToLocalFileSep = parentFile;
       } else {
           // Parent name is relative to the base dir
           File localBaseDirAsFile = new File(localBaseDir);
           localParentConvertedToLocalFileSep = new File(localBaseDirAsFile, parentFile.getPath());
       }
       
       File dependencyFileAsFile = new File(dependencyFileName);
       
       return fileChanged(localParentConvertedToLocalFileSep, parentFile, dependencyFileAsFile);
   }
    
    /**
     * Sends to the processes connected at this moment only; the returned observer collects their
     * replies.
     */
    public FileTransferObserver fileChanged(File absoluteParentFile, File parentFile,
            File dependencyFile) throws IOException {
        
        assert(absoluteParentFile != null && parentFile != null && dependencyFile != null): 
            "No null inputs accepted";
        
        assert(absoluteParentFile.isAbsolute()) : "absFile input MUST be absolute";
                
        // Read once, so the observer and the send cover exactly the same targets.
        List<ProcessInstance> targets = fComms.getConnectedProcessInstances();
        FileTransferObserver observer = new FileTransferObserver(absoluteParentFile,
                                                                 targets);

        // The command carries the observer's buffer handle, so the observer must be created first.
        UpdateFileDependencyCommand cmd = new UpdateFileDependencyCommand(observer.byteBufferHandle,
                                                                parentFile, dependencyFile);
        
        fComms.sendTo(targets, cmd, observer);
        return observer;
    }
    
    /**
     * Convenience for adding a file to be a new dependency on all machines.
     * @param baseDir the relative path is resolved relative to this.
     * @param fileName the relative path. If absolute, it will be calculated relative to the file separator.
     * @param fileDependencyRelativeName the user name of the file used by all remote hosts
     * @throws IOException
     */
    public FileTransferObserver addNewFileDependency(String baseDir, String fileName,
                                               String fileDependencyRelativeName) throws IOException {
        return addNewFileDependency(baseDir, new File(fileName), fileDependencyRelativeName);
    }
    
    /**
     * Adds a file to be a new dependency on all machines
     * @param baseDir the relative path is resolved relative to this.
     * @param localFileName the relative path. If absolute, it will be calculated relative to the file separator.
     * @param remoteFileDepName the name of the file on all remote machines
     * @throws IOException
     */
    public FileTransferObserver addNewFileDependency(String baseDir, File localFileName,
            String remoteFileDepName) throws IOException {
        // Only plain files are accepted; directories go through addNewDirectoryDependency as a
        // zip.
        assert(!localFileName.isDirectory()) : "Use this command to add new files";

        List<ProcessInstance> targets = fComms.getConnectedProcessInstances();
        FileTransferObserver observer =
            new NewTransferObserver(localFileName.isAbsolute() ? localFileName
                                        : new File(baseDir, localFileName.getPath()),
                                    baseDir, localFileName, targets);

        NewFileDependencyCommand cmd = new NewFileDependencyCommand(observer.byteBufferHandle,
                                                                    localFileName, remoteFileDepName);
                          
        fComms.sendTo(targets, cmd, observer);            
        return observer;
    }
    
    /**
     * Convenience for addNewDirectoryDependency which takes File objects
     */
    public FileTransferObserver addNewDirectoryDependency(String zipThisDirectory, String baseDir,
                                                          String dependencyName, String remoteFileDepName)
                                                                              throws IOException {

       
       return addNewDirectoryDependency(new File(zipThisDirectory), baseDir,
                                        new File(dependencyName), remoteFileDepName);
    }
    
    public FileTransferObserver addNewDirectoryDependency(File zipThisDirectory, String baseDir,
            File dependencyName, String remoteFileDepName) throws IOException {
        // zipThisDirectory is the archive that is transferred, while dependencyName is the
        // directory it represents.
        assert(!zipThisDirectory.isDirectory()) : "This command expects to receive a zip file";
        assert(dependencyName.isDirectory()) : "This command expects to receive a directory as a dependency";
        
        List<ProcessInstance> targets = fComms.getConnectedProcessInstances();
        FileTransferObserver observer =
            new NewTransferObserver(zipThisDirectory, baseDir, dependencyName, targets);
        
        NewDirectoryDependencyCommand cmd = new NewDirectoryDependencyCommand(observer.byteBufferHandle,
                                                                    dependencyName, remoteFileDepName);
                                                       
        fComms.sendTo(targets, cmd, observer);            
        return observer;
    }
    
    /**
     * Observer used in the client to determine when the transfer is complete. At that point,
     * the dependency is added to the client's set if all labs succeeded.
     */
    private class NewTransferObserver extends FileTransferObserver {
        
        File fDependency;
        File fAbsFile;
            
        NewTransferObserver(File localFileName, String baseDir,
                File dependencyName, List<ProcessInstance> workers) throws IOException {
            super(localFileName, workers);
            fDependency = dependencyName;           
            // A relative dependency is resolved against baseDir; an absolute one is used as is.
            fAbsFile = fDependency.isAbsolute() ? fDependency
                                                : new File(baseDir, fDependency.getPath());
        }
        
        /**
         * The client entry is added only after every target replies successfully. One failed reply
         * leaves the map unchanged.
         */
        protected void onAllComplete() {
            super.onAllComplete();
            for (Iterator iterator = getReturnMessages().iterator(); iterator.hasNext();) {
                DependencyCommandResult result = (DependencyCommandResult) iterator.next();
                if (!result.commandCompletedSucessfully()) {
                    // A NACK occurred. Do not do add this to the client set
                    return;
                }               
            }
            
            // ONLY add this to the client's set if it completed ok on all lab
            addClientDependency(fDependency, fAbsFile);
        }
        
        // reports the dependency rather than the transferred file
        public File getFile() {
            return fDependency;
        }       
    }
    
    /**
     * Changes FileDependency objects and sends them over. A FileDependency object
     * can be thought of as a file or a directory to send over, with an arbitrary name. 
     */
    public List<FileTransferObserver> sendChangedFiles(Map<File, List<File>> mapOfLocalFileDependToChangedFiles)
            throws IOException {
        
        List<FileTransferObserver> observers = new LinkedList<FileTransferObserver>();
        
        for (Map.Entry<File, List<File>> entry : mapOfLocalFileDependToChangedFiles.entrySet()) {
            // entry is a (key, list) pair where key is the top level directory and the list is all
            // of the changed files under that directory (or is just the top level directory)
            File topLevelDirectory = entry.getKey();
            // topLevelDirectory must be a key of fFileDependencyMap, or remoteDependencyInfo is
            // null here.
            DependencyElementInfo remoteDependencyInfo = 
                fFileDependencyMap.get(topLevelDirectory);
            
            File localFileDependczency = remoteDependencyInfo.getFile();
            
            // For example, dependency "/work/lib" has length 9, so "/work/lib/sub/f.m" leaves
            // "/sub/f.m".
            int parentLength = localFileDependczency.getPath().length();
            
            for (File localUpdateFile : entry.getValue()) {
                // For a regular file, this will be ""
                // For a dependency directory it will be "/file" or "/dir/file" etc.
                String relativeDependencyPath = localUpdateFile.getPath().substring(parentLength);
                File localRemoteFile = new File(topLevelDirectory, relativeDependencyPath);
                FileTransferObserver observer = fileChanged(localUpdateFile, localRemoteFile, topLevelDirectory);
                observers.add(observer);
            }
        }
        
        return observers;
    }
        
    /**
     * Returns a Map object of top level directory -> dependencies that have been changed in 
     * that directory. This call dynamically searches through all files in dependency
     * directory, so it clearly is a costly call.
     */
    public Map<File, List<File>> findChangedFiles() {
        
        // Top level directory to changed file
        // We need a hashmap since it may contain a null entry
        HashMap<File, List<File>> mapOfLocalFileDependToChangedFiles = 
            new HashMap<File, List<File>>();
        
        for (Map.Entry<File, DependencyElementInfo> entry : fFileDependencyMap.entrySet()) {
            DependencyElementInfo depInfo = entry.getValue();
            File localFileDependency = depInfo.getFile();
            File localFile = entry.getKey();

            putChangedFilesInMap(localFileDependency, localFile, mapOfLocalFileDependToChangedFiles);
        }
            
        // The map is read-only, but the lists inside it are still the mutable LinkedLists.
        return Collections.unmodifiableMap(mapOfLocalFileDependToChangedFiles);
    }
    
    /**
     * Returns a Map object of top level directory -> dependencies that have been changed in 
     * that directory, where that top level directory is one which contains localFileName
     */
    public Map<File, List<File>> findSpecificChangedFiles(String baseDir, File[] localFileToUpload) throws IOException {
        // Top level directory to changed file
        // We need a hashmap since it may contain a null entry
        HashMap<File, List<File>> mapOfLocalFileDependToChangedFiles = 
            new HashMap<File, List<File>>();
        
        for (File file : localFileToUpload) {
            // Must be an absolute file to do this
            if (!file.isAbsolute()) {
                // If baseDir is absolute it is used as the parent of the relative file
                file = new File(baseDir, file.getPath());
            }
            // Throws UnknownDependencyException when no registered dependency covers the file,
            // which ends the whole search.
            File topLevelDependency = getContainingDependency(file);
            
            putChangedFilesInMap(file, topLevelDependency, mapOfLocalFileDependToChangedFiles);
        }
            
        return Collections.unmodifiableMap(mapOfLocalFileDependToChangedFiles);
    }
    
    public Map<File, List<File>> findSpecificChangedFiles(String baseDir, File localFileToUpload) throws IOException {
        return findSpecificChangedFiles(baseDir, new File[]{localFileToUpload});
    }
    
    private void putChangedFilesInMap(File localFileDependency, File localFile,
                                      HashMap<File, List<File>> mapOfLocalFileDependToChangedFiles) {
        // Big, bad assumption is that there is always only ONE dependency per directory, so
        // we will never have to combine entries of changed files for a specific dependency
        List<File> emptyListAddHere = new LinkedList<File>();
        // Add all the changed files in a dependency to the list (may be empty)
        putChangedFilesInList(localFileDependency, emptyListAddHere);
        
        // Only add it to the map if there are modified files to add
        if (!emptyListAddHere.isEmpty()) {
            // CANNOT use putIfAbsent here, since we are accepting that sometimes we could
            // clobber an arbitrary match
            mapOfLocalFileDependToChangedFiles.put(localFile, emptyListAddHere);
        }
    }

    /**
     * Add all files under localUpdateFile whose ctime or mtime is not older than the last check to the list.
     */
    private void putChangedFilesInList(File localUpdateFile, List<File> listOfChangedFiles) {
        // Recurses into every subdirectory. Only plain files are reported, never directories
        // themselves.
        if (localUpdateFile.isDirectory()) {
            File [] allChildFiles = localUpdateFile.listFiles();
            if (allChildFiles == null) {
                // the directory could not be read
                return;
            }
            // recurse through important directories.
            for (File currChildFile : allChildFiles) {
                putChangedFilesInList(currChildFile, listOfChangedFiles);
            }
            
        } else {
            // not a directory, compare stats
            NativeJava.StatEntry sb = NativeJava.getStat(localUpdateFile.getPath());
            if (sb == null) {
                // no stat available, treat as unchanged
                return;
            }
            // Either time counts, so a metadata-only change also reports the file. A time equal to
            // fLastCheckTime counts as changed.
            if ((sb.st_ctime >= fLastCheckTime) || (sb.st_mtime >= fLastCheckTime)) {
                listOfChangedFiles.add(localUpdateFile);
            }
                
         }
    }
    
    
    /**
     * Convenience method to add a client (not remote) file/directory dependency
     * @param localBaseDir
     * @param localFileName
     */
    public synchronized boolean addClientDependency(String localBaseDir, String localFileName) {
        return addClientDependency(localBaseDir, new File(localFileName));
    }
    
    /**
     * Convenience method to add a client (not remote) file/directory dependency
     * @param localBaseDir
     * @param localFileName
     */
    public synchronized boolean addClientDependency(String localBaseDir, File localFileName) {
        return addClientDependency(localBaseDir, localFileName, localFileName);
    }
    
    /**
     * Convenience method to add a client (not remote) file/directory dependency
     * @param localBaseDir
     * @param parentFile - the top level directory/file, this is the "root" of the dependency. If
     * interested in the specific directory, that parent is sent along as well.
     * @param localFileDependencyName - the specific file of interest. Is the child of the parent file
     * @return true if no dependency was registered for parentFile before
     */
    public synchronized boolean addClientDependency(String localBaseDir, File parentFile, File localFileDependencyName) {
        // putIfAbsent keeps the first registration; a second one for the same parent is ignored
        // and returns false.
        return fFileDependencyMap.putIfAbsent(parentFile, 
                                              new DependencyElementInfo(localBaseDir, localFileDependencyName)) == null;
    }
    
    /**
     * Convenience method to add a client (not remote) file/directory dependency
     * @param parent - the top level directory/file, this is the "root" of the dependency
     * @param fileDependency - the specific file of interest
     * @return true if no dependency was registered for parent before
     */
    public synchronized boolean addClientDependency(File parent, File fileDependency) {
        return fFileDependencyMap.putIfAbsent(parent,
                                              new DependencyElementInfo(fileDependency)) == null;
    }
    
    public synchronized boolean addDependency(String parent, String fileDependency) {
        return addDependency(new File(parent), new File(fileDependency));
    }
    
    /**
     * Add a removable dependency on a specific element (file or directory) in a directory (file).
     * @param parent
     * @param fileDependency
     * @return true if no dependency was registered for parent before
     */
    public synchronized boolean addDependency(File parent, File fileDependency) {        
        return fFileDependencyMap.putIfAbsent(parent,
                                              new DependencyElementInfo(fileDependency)) == null;
    }
    
    public synchronized boolean removeFileDependency(File localFile) {
        // Removes only an exact key; files inside a directory dependency cannot be removed one at
        // a time.
        return fFileDependencyMap.remove(localFile) != null;
    }

    public synchronized void setDependencyDir(String localDir) {
        setDependencyDir(new File(localDir));
    }
    
    public synchronized void setDependencyDir(File localDir) {
        // May be set only once and only before any dependency is registered;
        // getLocalFileFromRemoteFile requires it to be set.
        assert(fDependencyDirSet == false) : "The DependencyDir on the assistant can only "
                                    + "be set once";
        assert(localDir.isAbsolute()) : "The DependencyDir must be an absolute directory "
                                       +"on the local machine";
        assert(fFileDependencyMap.isEmpty()) : "You cannot change the dependency dir after " +
                                               "entries have been made in the map";
        fDependencyDir = localDir;
        fDependencyDirSet = true;
        
    }
    
    public synchronized File getDependencyDir() {
        return fDependencyDir;
    }
    
    /**
     * Whether the file is a registered dependency or lies within one.
     * 
     * @param localFile the file to check for
     */
    public synchronized boolean dependencyExists(File localFile) {
        // Exact keys are checked first. Otherwise the whole map is scanned for a value that equals
        // or contains localFile.
        if (fFileDependencyMap.containsKey(localFile)) {
            return true;
        }
        
        for (Map.Entry<File, DependencyElementInfo> entry :fFileDependencyMap.entrySet()) {
            DependencyElementInfo dep = entry.getValue();
            
            File fileOrDir = dep.getFile();
            if (fileOrDir.equals(localFile) ||
                FileUtils.containsFile(fileOrDir, localFile)) {
                return true;  
            }
        }
        
        return false;
    }
    
    /**
     * Get the containing dependency which must exist in this map, of the absFile
     */
    private synchronized File getContainingDependency(File absFile) throws IOException {
        // Note this is inefficient since we look at everything to find all instances 
        // of an element
        for (Map.Entry<File, DependencyElementInfo> entry :fFileDependencyMap.entrySet()) {
            File key = entry.getKey();
            File fileOrDir = entry.getValue().getFile();
            // The first match wins, so with overlapping dependencies the map's iteration order
            // decides which key is returned.
            if (key.equals(absFile) || fileOrDir.equals(absFile) ||
                FileUtils.containsFile(fileOrDir, absFile)) {
                
                // This dependency object has a parent file that we care about
                return key;  
            }
        }
        throw new UnknownDependencyException("Unable to find dependency in MAP");
    }
    
    /**
     * Get the local file for a given dependency.
     * @param remoteFileThatsADependency as fileDep.getFile()
     * @param absLocalParent same as the file of the absolute key that maps to it
     * @return a potentially direct mapping to the local file that the lab will see
     * @throws IOException
     */
    public synchronized File getLocalFileFromRemoteFile(File remoteFileThatsADependency,
                                                         File absLocalParent) throws IOException {
        
        assert(fDependencyDirSet) : "Unable to deduce a local file if I don't know my own " +
                                    "dependency directory";
        
        assert(remoteFileThatsADependency != null) : "Remote file is null";
        
        // The part of the path beyond absLocalParent is appended for directory dependencies. For
        // example, parent "/work/lib" with remote "/work/lib/sub/f.m" appends "/sub/f.m",
        // converted to local separators.
        assert(remoteFileThatsADependency.getPath().startsWith(absLocalParent.getPath())) :
            "Remote file MUST begin with the same string as provided to find it in dependency list";
        
        DependencyElementInfo remoteDepInfo = fFileDependencyMap.get(absLocalParent);
        if (remoteDepInfo == null) {
            throw new UnknownDependencyException("Unable to find dependency in MAP");
        }
        
        File returnFile;
        if (remoteDepInfo.isDirectory()) {
            // the dependency is a directory, so append the part of the remote path
            // beyond absLocalParent to the dependency
            String stringToAppendToDep = remoteFileThatsADependency.getPath().
                                                          substring(absLocalParent.getPath().length());
            returnFile = new File(remoteDepInfo.getFile(), 
                    FileUtils.convertToLocalSeparators(stringToAppendToDep));
        } else {
            // remote file is a simple mapping here, ignore what's in remoteFileThatsADependency
            returnFile = remoteDepInfo.getFile();
        }
        return returnFile;
    }  
}
