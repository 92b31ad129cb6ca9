/*
 * Computes the folders and the IPC endpoint for one manager name under a parent path. The shared
 * folder is <parent>/<name>, and the temp folder <parent>/<name>_<pid> holds per-session
 * subfolders. An owner instance creates both folders with owner-only permissions and deletes them
 * on close. A client instance uses pid 0 and only computes paths. On close, the temp folder is
 * deleted if it exists, whatever the role.
 */
package com.mathworks.toolbox.parallel.hadoop.worker;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteMvmSessionId;
import com.mathworks.toolbox.parallel.mapreduce.Endpoint;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.logging.Level;

public class WorkerPoolManagerFolder implements AutoCloseable {
    private final Path fParentPath;

    private final String fName;

    private final int fPid;

    /**
     * True only for owners, and cleared before the first deletion, so the shared folder is removed
     * at most once.
     */
    private boolean fRequiresDelete;

    /**
     * If any folder cannot be created, close removes whatever was made, and the original exception
     * is rethrown.
     */
    public static WorkerPoolManagerFolder createAsOwner(final Path parent, final String name, final int pid) throws IOException {
        final WorkerPoolManagerFolder workerPoolManagerCommunicationFiles = new WorkerPoolManagerFolder(parent, name, pid, true);

        try {
            Files.createDirectories(parent);

            Files.createDirectories(
                    workerPoolManagerCommunicationFiles.getSharedFolder(),
                    PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------")));

            Files.createDirectories(
                    workerPoolManagerCommunicationFiles.getTempFolder(),
                    PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------")));

            return workerPoolManagerCommunicationFiles;
        } catch (final IOException ex) {
            workerPoolManagerCommunicationFiles.close();

            throw ex;
        }
    }

    public static WorkerPoolManagerFolder createAsClient(final Path parent, final String name) {
        // With pid 0 the temp folder path becomes <parent>/<name>_0, and the shared folder is
        // never deleted by this instance.
        return new WorkerPoolManagerFolder(parent, name, 0, false);
    }

    public Endpoint getEndpoint() {
        final String ipcTransport = "ipc";
        final String filepath = ipcTransport + "://" + fName + "/endpoint";

        return new Endpoint(filepath, fParentPath.toFile());
    }

    public Path getSessionPath(final RemoteMvmSessionId sessionId) {
        // Each session gets a subfolder of the temp folder named by its id string.
        return getTempFolder().resolve(sessionId.getAsString());
    }

    public Path getTempFolder() {
        return fParentPath.resolve(fName + "_" + fPid);
    }

    public Path getSharedFolder() {
        return fParentPath.resolve(fName);
    }

    public void deleteSharedFolder() {
        try {
            final Path sharedFolder = getSharedFolder();

            if (fRequiresDelete && Files.exists(sharedFolder)) {
                Log.LOGGER.fine("WorkerPoolManagerFolder: Removing the communications files folder.");

                // Cleared before deleting, so a partly failed deletion is not retried by later
                // calls.
                fRequiresDelete = false;

                recursiveDelete(sharedFolder);
            }
        } catch (final IOException ex) {
            Log.LOGGER.log(Level.WARNING, "WorkerPoolManagerFolder: Failed to cleanup communication files.", ex);
        }
    }

    private WorkerPoolManagerFolder(final Path parentPath, final String name, final int pid, final boolean requiresDelete) {
        fParentPath = parentPath;
        fName = name;
        fPid = pid;

        fRequiresDelete = requiresDelete;
    }

    @Override
    public void close() throws IOException {
        deleteSharedFolder();

        deleteTempFolder();
    }
    
    /**
     * Deletes each file, then each directory after its contents. The first failure stops the walk
     * and propagates.
     */
    public static void recursiveDelete(final Path folder) throws IOException {
        Files.walkFileTree(folder, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
                Files.delete(file);

                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(final Path dir, final IOException ex) throws IOException {
                Files.delete(dir);

                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Failures are logged and not thrown, even though IOException is declared.
     */
    private void deleteTempFolder() throws IOException {
        try {
            final Path tempFolder = getTempFolder();

            if (Files.exists(tempFolder)) {
                Log.LOGGER.fine("WorkerPoolManagerFolder: Removing the temporary files folder.");

                recursiveDelete(tempFolder);
            }
        } catch (final IOException ex) {
            Log.LOGGER.log(Level.WARNING, "WorkerPoolManagerFolder: Failed to cleanup temporary files.", ex);
        }
    }
}
