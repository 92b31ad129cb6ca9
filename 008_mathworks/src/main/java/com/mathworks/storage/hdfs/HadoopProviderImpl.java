/*
 * Adapts a Hadoop FileSystem to the storage provider interface by running each operation as a task
 * against a filesystem chosen by the target URI. Each public operation turns the StorageURI into a
 * string, asks the shared FilesystemCache for a task runner for it, and passes an anonymous
 * FilesystemTask whose run method builds a Hadoop Path and calls FileSystem methods. Exceptions
 * from the task are caught outside it, passed to Log.logException and turned into
 * ProviderException codes, mostly through handleException. Opening channels is left to three
 * abstract methods, which a subclass implements to wrap the Hadoop streams and FileStatus produced
 * here.
 */
package com.mathworks.storage.hdfs;

import com.mathworks.storage.hdfs.FilesystemCache.FilesystemTask;
import com.mathworks.storage.hdfs.FilesystemCache.FilesystemTaskRunner;
import com.mathworks.storage.provider.AbstractProvider;
import com.mathworks.storage.provider.FileAttributes;
import com.mathworks.storage.provider.FileMetadata;
import com.mathworks.storage.provider.FolderAttributes;
import com.mathworks.storage.provider.FolderListEntry;
import com.mathworks.storage.provider.FolderMetadata;
import com.mathworks.storage.provider.ProviderChannel;
import com.mathworks.storage.provider.ProviderErrorCode;
import com.mathworks.storage.provider.ProviderException;
import com.mathworks.storage.provider.StorageURI;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.permission.FsAction;

abstract public class HadoopProviderImpl extends AbstractProvider {
    /**
     * Created once per provider from the scheme, and then used by every operation to get the
     * runner that supplies the FileSystem.
     */
    private FilesystemCache fs_cache_;

    /**
     * Any failure while building the cache escapes the constructor, so no provider exists without
     * a cache.
     */
    public HadoopProviderImpl(String scheme) throws Exception {
        fs_cache_ = new FilesystemCache(scheme);
    }

    /**
     * Receives a stream that is already open, plus the FileStatus read right after opening. The
     * implementation wraps them for the given URI.
     */
    abstract public ProviderChannel getReadOnlyChannel(final FSDataInputStream fis,
                                                       FileStatus stats,
                                                       final StorageURI uri) throws Exception;

    /**
     * Used by getChannel on the truncate-or-create path, where only an output stream exists.
     */
    abstract public ProviderChannel getWritableChannel(final FSDataOutputStream fos,
                                                       FileStatus stats,
                                                       final StorageURI uri) throws Exception;

    /**
     * Used by getChannel on the append or keep-contents path. There fis is always passed as null,
     * so implementations must accept a missing input stream.
     */
    abstract public ProviderChannel getReadWriteChannel(final FSDataInputStream fis,
                                                        final FSDataOutputStream fos,
                                                        FileStatus stats,
                                                        final StorageURI uri) throws Exception;

    /**
     * Maps an exception to a provider error code. FileNotFoundException and
     * UnsupportedOperationException are thrown from here, while the other cases return the new
     * exception. Callers write "throw handleException(...)", so a ProviderException propagates
     * either way. FileNotFoundException is a subclass of IOException and must be tested first, or
     * it would come out as IOError. Any ProviderException becomes InvalidLocation, whatever its
     * original code.
     */
    public static ProviderException handleException(Exception e, StorageURI uri) throws ProviderException {
        if(e instanceof FileNotFoundException){
            // NOTE: Underlying info about FileNotFoundException is ignored
            throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
        }else if(e instanceof UnsupportedOperationException){
            // NOTE: Underlying info about UnsupportedOperationException is ignored
            throw new ProviderException(ProviderErrorCode.UnsupportedOperation, uri);
        }else if(e instanceof IOException){
            return new ProviderException(ProviderErrorCode.IOError, uri);
        }else if(e instanceof ProviderException){
            return new ProviderException(ProviderErrorCode.InvalidLocation, uri);
        } else {
            return new ProviderException(ProviderErrorCode.Unknown, uri);
        }
    }

    @Override
    public boolean fileExists(final StorageURI uri) throws ProviderException {
        // The guard is opened by try-with-resources, so it is closed when the method leaves,
        // including when an exception propagates.
        try (ContextClassLoaderGuard classLoader = new ContextClassLoaderGuard()) {
            final String stringIRI = uri.toString();
            FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
            // The method returns whatever runTask yields for this task.
            return tr.runTask(new FilesystemTask<Boolean>(){
                @Override
                public Boolean run(FileSystem fs) throws URISyntaxException, IOException {
                    try{
                        Path filepath = new Path(new URI(stringIRI));
                        FileStatus fstats = fs.getFileStatus(filepath);
                        // A path that exists but is a directory gives false here, not an error.
                        return fstats.isFile();
                    }catch(final FileNotFoundException f){
                        // A missing path is an ordinary "no", but any other failure (bad URI
                        // syntax, I/O error) reaches the outer catch and is reported as
                        // ResourceNotFound.
                        return false;
                    }
                }
            });
        }catch(Exception e){
            Log.logException(HadoopProviderImpl.class, "fileExists", e, uri);
            throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
        }
    }

    @Override
    public boolean folderExists(final StorageURI uri) throws ProviderException {
        try (ContextClassLoaderGuard classLoader = new ContextClassLoaderGuard()) {
            final String stringIRI = uri.toString();
            FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
            return tr.runTask(new FilesystemTask<Boolean>(){
                @Override
                public Boolean run(FileSystem fs) throws URISyntaxException, IOException {
                    try{
                        Path filepath = new Path(new URI(stringIRI));
                        FileStatus fstats = fs.getFileStatus(filepath);
                        // Mirror of fileExists: a regular file at this path gives false.
                        return fstats.isDirectory();
                    }catch(final FileNotFoundException f){
                        return false;
                    }
                }
            });
        }catch(Exception e){
            Log.logException(HadoopProviderImpl.class, "folderExists", e, uri);
            throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
        }
    }

    @Override
    public void createFile(final StorageURI uri) throws ProviderException {
        try (ContextClassLoaderGuard classLoader = new ContextClassLoaderGuard()) {
            final String stringIRI = uri.toString();
            FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
            tr.runTask(new FilesystemTask<Object>(){
                @Override
                public Object run(FileSystem fs) throws ProviderException, URISyntaxException, IOException {
                    try{
                        Path filepath = new Path(new URI(stringIRI));
                        // The boolean result of createNewFile is not checked, so when the call
                        // returns false this method still completes without error.
                        fs.createNewFile(filepath);
                        return null;
                    }catch(IOException e){
                        throw e;
                    }
                }
            });
        }catch(Exception e){
            Log.logException(HadoopProviderImpl.class, "createFile", e, uri);
            throw handleException(e, uri);
        }
    }

    @Override
    public void createFolder(final StorageURI uri) throws ProviderException {
        try (ContextClassLoaderGuard classLoader = new ContextClassLoaderGuard()) {
            final String stringIRI = uri.toString();
            FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
            tr.runTask(new FilesystemTask<Object>(){
                @Override
                public Object run(FileSystem fs) throws ProviderException, URISyntaxException, IOException {
                    try{
                        Path filepath = new Path(new URI(stringIRI));
                        // mkdirs also creates any missing parent folders. Its boolean result is
                        // ignored.
                        fs.mkdirs(filepath);
                        return null;
                    }catch(IOException e){
                        throw e;
                    }
                }
            });
        }catch(Exception e){
            Log.logException(HadoopProviderImpl.class, "createFolder", e, uri);
            throw handleException(e, uri);
        }
    }

    @Override
    public void removeFile(final StorageURI uri) throws ProviderException {
        try (ContextClassLoaderGuard classLoader = new ContextClassLoaderGuard()) {
            final String stringIRI = uri.toString();
            FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
            tr.runTask(new FilesystemTask<Object>(){
                @Override
                public Object run(FileSystem fs) throws ProviderException, URISyntaxException, IOException {
                    try{
                        Path filepath = new Path(new URI(stringIRI));
                        // Non-recursive delete. The returned boolean is not checked, so a delete
                        // that reports false still returns normally.
                        fs.delete(filepath, false);
                        return null;
                    }catch(IOException e){
                        throw e;
                    }
                }
            });
        }catch(Exception e){
            Log.logException(HadoopProviderImpl.class, "removeFile", e, uri);
            throw handleException(e, uri);
        }
    }

    @Override
    public void removeFolder(final StorageURI uri) throws ProviderException {
        try (ContextClassLoaderGuard classLoader = new ContextClassLoaderGuard()) {
            final String stringIRI = uri.toString();
            FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
            tr.runTask(new FilesystemTask<Object>(){
                @Override
                public Object run(FileSystem fs) throws ProviderException, URISyntaxException, IOException {
                    try{
                        Path filepath = new Path(new URI(stringIRI));
                        // Recursive delete, so everything inside the folder is removed together
                        // with the folder itself.
                        fs.delete(filepath, true);
                        return null;
                    }catch(IOException e){
                        throw e;
                    }
                }
            });
        }catch(Exception e){
            Log.logException(HadoopProviderImpl.class, "removeFolder", e, uri);
            throw handleException(e, uri);
        }
    }

    @Override
    public FileAttributes getFileAttributes(final StorageURI uri) throws ProviderException {
        try (ContextClassLoaderGuard classLoader = new ContextClassLoaderGuard()) {
            final String stringIRI = uri.toString();
            FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
            return tr.runTask(new FilesystemTask<FileAttributes>(){
                @Override
                public FileAttributes run(FileSystem fs) throws ProviderException, URISyntaxException, IOException, FileNotFoundException {
                    try{
                        Path filepath = new Path(new URI(stringIRI));
                        FileStatus fstats = fs.getFileStatus(filepath);
                       if(fstats.isFile()){
                            // Only the owner's permission bits are checked. For example, rw-r--r--
                            // gives a user action of READ_WRITE, which implies WRITE, so
                            // isWritable is true. With r--rw-rw- it is false, even though group
                            // and others may write.
                            boolean isWritable = fstats.getPermission().getUserAction().implies((FsAction.WRITE));
                            // The name is the full Path string, and the modification time is
                            // passed as raw epoch milliseconds. listFolder, by contrast, passes
                            // only the last name component and a Date.
                            return new FileMetadata(filepath.toString(),
                                    fstats.getLen(),
                                    fstats.getModificationTime(),
                                    isWritable);
                        }else{
                           //Not a file
                           throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
                       }
                    }catch(FileNotFoundException f){
                        throw f;
                    }catch(IOException e){
                        throw e;
                    }
                }
            });
        }catch(Exception e){
            Log.logException(HadoopProviderImpl.class, "getFileAttributes", e, uri);
            // The message check runs before handleException, so an IOException whose text contains
            // "Permission denied" is reported as PermissionDenied instead of IOError. A
            // ProviderException raised above for a folder has no such text, so it is mapped to
            // InvalidLocation.
            if(e.getMessage() != null && e.getMessage().indexOf("Permission denied") >=0){
                throw new ProviderException(ProviderErrorCode.PermissionDenied, uri);
            }
            throw handleException(e, uri);
        }
    }

    @Override
    public FolderAttributes getFolderAttributes(final StorageURI uri) throws ProviderException {
        try (ContextClassLoaderGuard classLoader = new ContextClassLoaderGuard()) {
            final String stringIRI = uri.toString();
            FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
            return tr.runTask(new FilesystemTask<FolderAttributes>() {
                @Override
                public FolderAttributes run(FileSystem fs) throws ProviderException, URISyntaxException, IOException, FileNotFoundException {
                    try{
                        Path filepath = new Path(new URI(stringIRI));
                        // FileSystem.isDirectory returns false for a missing path instead of
                        // throwing. Trace: for a missing path, the ResourceNotFound thrown below
                        // goes through handleException and comes out as InvalidLocation, not
                        // ResourceNotFound.
                        boolean isDirectory = fs.isDirectory(filepath);
                        if(isDirectory){
                            // The status is read a second time here, after the isDirectory check.
                            FileStatus fstats = fs.getFileStatus(filepath);
                            boolean isWritable = fstats.getPermission().getUserAction().implies((FsAction.WRITE));
                            return new FolderMetadata(filepath.toString(),
                                    new Date(fstats.getModificationTime()),
                                    isWritable);
                        }else{
                            //Not a directory
                            throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
                        }
                    }catch(final FileNotFoundException f){
                        throw f;
                    }catch(IOException e){
                        throw e;
                    }
                }
            });
        }catch(Exception e){
            Log.logException(HadoopProviderImpl.class, "getFolderAttributes", e, uri);
            throw handleException(e, uri);
        }
    }

    @Override
    public ProviderChannel getReadOnlyChannel(final StorageURI uri) throws ProviderException {
        try (ContextClassLoaderGuard classLoader = new ContextClassLoaderGuard()) {
            final String stringIRI = uri.toString();
            FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
            return tr.runTask(new FilesystemTask<ProviderChannel>() {
                @Override
                public ProviderChannel run(FileSystem fs) throws Exception {
                    try{
                        Path filepath = new Path(new URI(stringIRI));
                        // open comes before getFileStatus, so a missing file fails at open with
                        // FileNotFoundException, which maps to ResourceNotFound.
                        FSDataInputStream fis = fs.open(filepath);
                        FileStatus stats = fs.getFileStatus(filepath);
                        return getReadOnlyChannel(fis, stats, uri);
                    }catch(final FileNotFoundException f){
                        throw f;
                    }catch(IOException e){
                        throw e;
                    }
                }
            });
        }catch(Exception e){
            Log.logException(HadoopProviderImpl.class, "getReadOnlyChannel", e, uri);
            throw handleException(e, uri);
        }
    }

    /**
     * Opens a write-capable channel. The flag combination picks one of three outcomes. Trace 1:
     * create=false, append=false, file missing gives ResourceNotFound. Trace 2: truncate=false or
     * append=true, file present, appends and returns a read-write channel. Trace 3: truncate=true
     * with append=false creates or overwrites the file and returns a write-only channel. With
     * append=true, a missing file is created even when create is false.
     */
    public ProviderChannel getChannel(final StorageURI uri, final boolean create,
                                      final boolean truncate, final boolean append) throws ProviderException {
        try (ContextClassLoaderGuard classLoader = new ContextClassLoaderGuard()) {
            final String stringIRI = uri.toString();
            FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
            return tr.runTask(new FilesystemTask<ProviderChannel>() {
                @Override
                public ProviderChannel run(FileSystem fs) throws Exception {
                    try{
                        Path filepath = new Path(new URI(stringIRI));
                        // Existence is checked once, and that single result drives both the
                        // not-found test and the choice between append and create.
                        boolean fileExists = fs.exists(filepath);
                        if (!create && !append && !fileExists) {
                            // File doesn't exist and we won't create it
                            throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
                        }

                        FSDataOutputStream fos = null;
                        FSDataInputStream fis = null;
                        // Append takes priority over truncate, so append=true with truncate=true
                        // still keeps the existing contents.
                        if (append || !truncate) {
                            // Append to existing contents, or create if missing
                            if (fileExists) {
                                fos = fs.append(filepath);
                            } else {
                                // The overwrite flag is true, but this branch is reached only when
                                // the file is absent.
                                fos = fs.create(filepath, true);
                            }
                            // The status is read after the stream is opened, so a newly created
                            // file already exists when its FileStatus is taken.
                            FileStatus stats = fs.getFileStatus(filepath);
                            return getReadWriteChannel(fis, fos, stats, uri);
                        } else {
                            // Truncate or create
                            fos = fs.create(filepath, true);
                            FileStatus stats = fs.getFileStatus(filepath);
                            return getWritableChannel(fos, stats, uri);
                        }
                    }catch(final FileNotFoundException f){
                        // Each catch rethrows the exception unchanged, so the outer handler sees
                        // its original type.
                        throw f;
                    }catch(final UnsupportedOperationException u){
                        throw u;
                    }catch(ProviderException p){
                        throw p;
                    }catch(IOException e){
                        throw e;
                    }
                }
            });
        }catch(Exception e) {
            // truncate and append are logged along with the URI, but create is not.
            Log.logException(HadoopProviderImpl.class, "getChannel", e, uri, truncate, append);
            // A ProviderException here always reports the resource as not found
            if (e instanceof ProviderException) {
                // This branch is taken before handleException, so a not-found raised inside the
                // task stays ResourceNotFound instead of becoming InvalidLocation.
                throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
            } else {
                throw handleException(e, uri);
            }
        }
    }

    /**
     * Shared by moveFile and moveFolder. methodName is used only as the name passed to
     * Log.logException. Errors are reported against srcUri, even when the destination caused them.
     */
    public void moveFileImpl(final StorageURI srcUri, final StorageURI dstUri,
                             final boolean overwrite, String methodName) throws ProviderException {
        try (ContextClassLoaderGuard classLoader = new ContextClassLoaderGuard()) {
            // The runner is chosen from the source URI alone, so the destination path is resolved
            // on the source's FileSystem.
            FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(srcUri.toString());
            tr.runTask(new FilesystemTask<Object>(){
                @Override
                public Object run(FileSystem fs) throws ProviderException, URISyntaxException, IOException {
                    try{
                        Path srcfilepath = new Path(new URI(srcUri.toString()));
                        Path dstfilepath = new Path(new URI(dstUri.toString()));
                        // The old file is removed only when a different source file is there to
                        // replace it.
                        if (overwrite && !srcfilepath.equals(dstfilepath)
                                && fs.isFile(srcfilepath) && fs.isFile(dstfilepath)) {
                            // Trace: with overwrite=true, src /d/a and dst /d/b, where both are
                            // files, /d/b is deleted and a is then renamed onto it. If either path
                            // is a folder, or both are the same path, nothing is deleted and the
                            // rename alone decides the result.
                            fs.delete(dstfilepath, false);
                        }
                        // FileSystem.rename reports many failures by returning false, not by
                        // throwing. Turning false into an IOException makes that case reach
                        // handleException as IOError instead of succeeding silently.
                        if (!fs.rename(srcfilepath, dstfilepath)) {
                            throw new IOException("Rename did not complete");
                        }
                        return null;
                    }catch(IOException e){
                        throw e;
                    }
                }
            });
        }catch(Exception e){
            Log.logException(HadoopProviderImpl.class, methodName, e, srcUri, dstUri, overwrite);
            throw handleException(e, srcUri);
        }
    }

    @Override
    public void moveFile(final StorageURI srcUri, final StorageURI dstUri, final boolean overwrite)
            throws ProviderException {
        // Forwards the public method name so the log entry names the operation the caller invoked.
        this.moveFileImpl(srcUri, dstUri, overwrite, "moveFile");
    }

    /**
     * Overload that lets a caller pick the name logged on failure. moveFolder routes through it
     * with "moveFolder".
     */
    public void moveFile(final StorageURI srcUri, final StorageURI dstUri, final boolean overwrite, String methodName)
            throws ProviderException {
        this.moveFileImpl(srcUri, dstUri, overwrite, methodName);
    }

    @Override
    public void moveFolder(final StorageURI srcUri, final StorageURI dstUri, final boolean overwrite)
            throws ProviderException {
        // Folders take the same rename path as files. The overwrite deletion in moveFileImpl
        // applies only when both paths are files, so it never removes an existing destination
        // folder.
        this.moveFile(srcUri, dstUri, overwrite, "moveFolder");
    }

    /**
     * Shortcut with overwrite fixed to false, so the destination is never deleted before the
     * rename.
     */
    public void moveFile(final StorageURI srcUri, final StorageURI dstUri, String methodName) throws ProviderException {
        this.moveFile(srcUri, dstUri, false, methodName);
    }

    public void moveFolder(final StorageURI srcUri, final StorageURI dstUri) throws ProviderException {
        // Chain: moveFolder, then moveFile with three arguments, then moveFile with
        // overwrite=false, then moveFileImpl, with "moveFolder" kept as the logged name.
        this.moveFile(srcUri, dstUri, "moveFolder");
    }

    @Override
    public FolderListEntry[] listFolder(final StorageURI uri) throws ProviderException {
        try (ContextClassLoaderGuard classLoader = new ContextClassLoaderGuard()) {
            final String stringIRI = uri.toString();
            FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
            return tr.runTask(new FilesystemTask<FolderListEntry[]>() {
                @Override
                public FolderListEntry[] run(FileSystem fs) throws ProviderException, URISyntaxException, IOException, FileNotFoundException {
                    try{
                        Path folderpath = new Path(new URI(stringIRI));
                        FileStatus[] lFiles = fs.listStatus(folderpath);
                        // The result has exactly one entry per status, in the order listStatus
                        // returned them. An empty folder gives a zero-length array.
                        FolderListEntry[] entries = new FolderListEntry[lFiles.length];
                        for (int i = 0; i < lFiles.length; i++) {
                            // Only the last path component is stored, so entries are names
                            // relative to the listed folder, not full paths.
                            String name = lFiles[i].getPath().getName();
                            // Writability uses the owner's bits only, the same rule as in
                            // getFileAttributes.
                            boolean isWritable = lFiles[i].getPermission().getUserAction().implies((FsAction.WRITE));
                            // Any status that is not a directory is listed as a file, with its
                            // length taken from getLen.
                            if (lFiles[i].isDir()) {
                                entries[i] = new FolderMetadata(name,
                                        new Date(lFiles[i].getModificationTime()),
                                        isWritable);
                            }else{
                                entries[i] = new FileMetadata(name, lFiles[i].getLen(),
                                        new Date(lFiles[i].getModificationTime()),
                                        isWritable);
                            }
                        }
                        return entries;
                    }catch(final FileNotFoundException f){
                        throw f;
                    }catch(IOException e){
                        throw e;
                    }
                }
            });
        }catch(Exception e){
            // A missing folder reaches here as FileNotFoundException and is mapped to
            // ResourceNotFound by handleException.
            Log.logException(HadoopProviderImpl.class, "listFolder", e, uri);
            throw handleException(e, uri);
        }
    }
}
