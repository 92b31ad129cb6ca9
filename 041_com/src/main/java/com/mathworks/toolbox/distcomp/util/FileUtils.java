package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.MatlabTaskEvaluator;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.pctutil.io.ACLPermissionSetter;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.DosFileAttributes;
import java.nio.file.attribute.UserPrincipal;
import java.util.Arrays;

/**
 * Utilities for helping with operations on files.
 */
public class FileUtils {

    /** Regular expression pattern to match a file name of a MATLAB code file. */
    private static final String MATLAB_IDENTIFIER_PATTERN = "^\\w+\\.(m|mlx)$";

    static {
        // The native library backs setWritableForAuthenticatedUsers, which is called only on the
        // Windows branch, so it is loaded only there.
        if (PlatformInfo.isWindows()) {
            System.loadLibrary("nativefiles");
        }
    }

    private FileUtils() {
        // Prevent instantiation
    }

    /**
     * The whole name must be word characters followed by ".m" or ".mlx": "my_fn.m" matches,
     * "my-fn.m" and "dir/fn.m" do not.
     */
    public static boolean isMatlabCodeFile(String fileName) {
        return fileName.matches(MATLAB_IDENTIFIER_PATTERN);
    }

    /**
     * Convert any path separators to the local convention
     * 
     * @param path
     * @return the given string but with all path separators replaced with the
     *         local convention.
     */
    public static String convertToLocalSeparators(String path) {
        // Only '/' and '\' are handled. Example on Windows: "a/b\c" becomes "a\b\c".
        final char otherPathSep;
        switch (File.separatorChar) {
        case '/':
            otherPathSep = '\\';
            break;
        case '\\':
            otherPathSep = '/';
            break;
        default:
            throw new IllegalStateException("Unknown path separator char");
        }
        return path.replace(otherPathSep, File.separatorChar);
    }

    /**
     * Creates new parent directories for a specified file if at least one directory does not exist,
     * and then creates a new empty file named by this abstract pathname if and only if
     * a file with this name does not yet exist.
     *
     * @param newFile the new file
     *
     * @throws IOException if the directory creation fails
     */
    public static void createNewFileAndParent(File newFile) throws IOException {
        // newFile must have a parent component; a bare name gives null here.
        File directory = newFile.getParentFile();
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                throw new DirectoryCreationFailedException(newFile);
            }
        }
        // The return value is not used, so an existing file is left untouched and no error is
        // raised.
        newFile.createNewFile();
    }
    
    /**
     * Message text is built from the message ID each time getMessage or getLocalizedMessage is
     * called.
     */
    private static final class DirectoryCreationFailedException extends IOException implements I18nMatlabIdentifiedException {

        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fMessageID;
        
        private DirectoryCreationFailedException(File file) {
            fMessageID = new mjs.DirectoryCreationFailed(file.toString());
        }
        
        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(fMessageID);
        }
        
        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(fMessageID);
        }

        @Override
        public String getMessageID() {
            return fErrorMessageCreator.createMessageID(fMessageID);
        }
    }

    /**
     * Determine whether a folder contains a file. The folder and file must both exist
     * 
     * @param folder
     * @param file
     * @return true if the file is contained within the folder
     */
    public static boolean containsFile(File folder, File file) {
        // Both must exist and folder must be a directory. Comparison uses File.equals on the
        // pathnames as given, without canonicalising, so a relative and an absolute path to the
        // same place do not match. A file equal to the folder counts as contained, since the walk
        // starts at file itself.
        if (!file.exists() || !folder.exists() || !folder.isDirectory())
            return false;
        
        for (File f = file ; f != null ; f = f.getParentFile()) {
            if (folder.equals(f))
                return true;
        }
        return false;
    }
    
    /**
     * A purely textual prefix test with no file system access; equal strings give false because
     * the file path must be strictly longer.
     */
    public static boolean containsFile(String folderPath, String filePath) {
        if (filePath.length() > folderPath.length() && filePath.indexOf(folderPath) == 0)
            return true;
        return false;
    }
    
    public static final class FolderDoesNotContainFileException extends Exception {
        
        private static final long serialVersionUID = 3923702188885858642L;

        FolderDoesNotContainFileException(String message) {
            super(message);
        }
    }
    
    /**
     * @param file
     * @param folder
     * @return the relative path to the given file from the given folder
     * @throws FolderDoesNotContainFileException if the folder does not contain the file
     */
    public static String pathOfFileRelativeToFolder(File file, File folder) throws FolderDoesNotContainFileException {
        // The walk starts at the parent, so a file equal to the folder throws. Example: file
        // /a/b/c.txt with folder /a gives "b/c.txt" with the local separator.
        String filePath = file.getName();
        File file2 = file.getParentFile();
        while (!folder.equals(file2) && file2 != null) {
            filePath = file2.getName() + File.separator + filePath;
            file2 = file2.getParentFile();
        }
        if (file2 == null) {
            throw new FolderDoesNotContainFileException(folder.toString() + " does not contain " + file.toString());
        }
        return filePath;
    }
    
    /**
     * @param basePath The path of the file or directory from which the relative path should be computed
     * @param path The path of the file or directory which we wish to be relative
     * @return The location of path relative to basePath
     * @note Both inputs should be absolute paths
     */
    public static String getRelativePath(String basePath, String path) {
        // Example: base /a/b and path /a/c/d give "../c/d".
        File f1 = new File(basePath);
        File f2 = new File(path);
        return f1.toPath().relativize(f2.toPath()).normalize().toString();
    }
    
    /**
     * @param path1 - One path to check.
     * @param path2 - Another path to check that it points to the same file.
     * @return true if the specified paths point at the same file.
     */
    public static boolean isSameFile(String path1, String path2) throws IOException {
        File file1 = new File(path1);
        File file2 = new File(path2);
        // Equal normalised paths give true without touching the disk; otherwise both files must be
        // accessible or IOException is thrown.
        return Files.isSameFile(file1.toPath().normalize(), file2.toPath().normalize());
    }
    
    public static void setWorldReadableAndWritable(final File file) throws IOException {
        if (PlatformInfo.isWindows()) {
            // The attribute is read back and the exception below is thrown if the file is still
            // read-only.
            Path path = Files.setAttribute(file.toPath(), "dos:readonly", false);
            if (Files.readAttributes(path, DosFileAttributes.class).isReadOnly()) {
                throw new IOException("Failed to make " + file + " world writable.");
            }
            setWritableForAuthenticatedUsers(path.toString());
        } else {
            // Set ownership args: writeable?, ownerOnly?
            file.setWritable(true, false);
            
            // The result of setWritable is not used; success is judged by canWrite afterwards.
            if(!file.canWrite()) {
                throw new MatlabTaskEvaluator.FileNotReadWriteEnabledException(new mjs.NotWorldWritable(file.toString()));
            }
            
            file.setReadable(true, false);
            if(!file.canRead()) {
                throw new MatlabTaskEvaluator.FileNotReadWriteEnabledException(new mjs.NotWorldReadable(file.toString()));
            }
        }
    }

    /**
     * On Windows the owner gets exclusive full access through the ACL, and false comes back only
     * when that throws IOException. Elsewhere permissions are first cleared for everyone and then
     * granted to the owner alone; true only if all six calls succeed.
     */
    public static boolean setOwnerExclusive(File file) {
        if (PlatformInfo.isWindows()) {
            Path filePath = file.toPath();
            try {
                UserPrincipal currentUser = Files.getOwner(filePath);
                ACLPermissionSetter.setFullAccessExclusive(file.toPath(), currentUser.getName());
            } catch (IOException e) {
                com.mathworks.toolbox.distcomp.control.PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to set exclusive ownership of '" + filePath + "'", e);
                return false;
            }
        } else {
            // Clear all of the permissions; every call is made even if an earlier one fails
            boolean result = file.setReadable(false, false);
            // The call sits left of && so short-circuiting never skips it once result is already
            // false.
            result = file.setWritable(false, false) && result;
            result = file.setExecutable(false, false) && result;
            // Allow only the owner of this file full access
            result = file.setReadable(true, true) && result;
            result = file.setWritable(true, true) && result;
            result = file.setExecutable(true, true) && result;
            return result;
        }
        return true;
    }
    
    public static native void setWritableForAuthenticatedUsers(String fileName); 
    
    /**
     * Returns the size of the given file or directory on disk.
     * For directories, this is the sum of the sizes of the items inside the directory.
     * @param fileOrDir
     * @return the size in bytes, or 0 if it is neither a file nor a readable directory
     */
    public static long getSizeOnDisk(File fileOrDir) {
        // Directories are summed recursively; a directory whose listing returns null contributes
        // 0.
        if (fileOrDir.isFile()) {
            return fileOrDir.length();
        }
        if (fileOrDir.isDirectory()) {
            File[] childItems = fileOrDir.listFiles();
            if (childItems != null) {
                return Arrays.stream(childItems).mapToLong(FileUtils::getSizeOnDisk).sum();
            }
        }
        return 0;
    }
    
    /**
     * Sets the given folder so that all users can traverse it
     */
    public static void setTraversableByAllUsers(File folder) {
        if (!folder.isDirectory()) {
            // With assertions disabled a non-directory just returns.
            assert false : "Should only be calling this method on a directory, not a file";
            return;
        }
        // For a directory the execute bit for all users is the traverse permission; failure is
        // only logged.
        if (!folder.setExecutable(true, false)) {
            com.mathworks.toolbox.distcomp.control.PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to set directory '" + folder + "' to be traversable by all users");
        }
    }
}
