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

/**
 * <P>Utility methods for the MATLAB Distributed Computing Engine
 * to do common operations with Files and Directories
 * </P>
 */

public class FileUtils {
    
    static {        
        // The native library backs setWritableForAuthenticatedUsers and is loaded only on Windows.
        // Calling that method on any other platform throws UnsatisfiedLinkError.
        if (PlatformInfo.isWindows()) {
            System.loadLibrary("nativefiles");
        }
    }
    
    /**
     * This is a static class - so there is no need for a public constructor.
     */
    private FileUtils() { }
    
    /**
     * Utility class to convert path separators in a single go.
     */
    private static final class PathConverter {
        /**
         * Converts a path to using {@code local} path separators, replacing the
         * other platform's separator.
         * 
         * @param input the input path to convert (can be an empty string)
         * @param local the char to use for the local path separator
         * @return the converted path
         */
        public String convert(final String input, final char local) {
            final char replaced;
            // Only '/' and '\\' are supported; any other separator char throws
            // IllegalStateException.
            switch (local) {
                case '/':
                    replaced = '\\';
                    break;
                case '\\':
                    replaced = '/';
                    break;
                default:
                    throw new IllegalStateException("Unknown path separator char");
            }
            // For example, with local '/' the path a\b/c becomes a/b/c. An empty input returns an
            // empty string.
            return input.replace(replaced, local);
        }
    }
    
    /**
     * Checks if fileName is a MATLAB code file; that is to say, does fileName contain only word characters
     * (alphanumerics or underscores) ending in .m or .mlx.
     * 
     * @param fileName name of file
     * @return whether fileName is a MATLAB code file
     */
    public static boolean isMatlabCodeFile(String fileName) {
        // matches() must cover the whole string, and \w means ASCII letters, digits and underscore
        // only. "my_func.m" matches, but "my-func.m" and "dir/f.m" do not.
        return fileName.matches(MATLAB_IDENTIFIER_PATTERN);
    }
    
    /**
     * A pattern matching the names of valid MATLAB identifiers ending in .m or
     * .mlx.
     */
    private static final String MATLAB_IDENTIFIER_PATTERN = "^\\w+\\.(m|mlx)$";
    
    /**
     * Converts the file separators in a path ('/' or '\') into the file separator used by the
     * local file system.
     * @param path a path to be converted
     * @return the converted path.
     */
    public static String convertToLocalSeparators(String path) {
        return new PathConverter().convert(path, File.separatorChar);
    }
    
    /**
     * <P>Create a new empty file denoted by <code>file</code>. If the parent of {@code file} does
     * not exist, then that is also created.
     * </P>
     * 
     * @param file The file to create.
     * @throws IOException If an I/O occurs during the creation of <code>file</code>.
     */
    public static void createNewFileAndParent(File file) throws IOException {
        // file must have a parent component. getParentFile() returns null for a bare name such as
        // "x.txt", and the next line then throws NullPointerException.
        final File parentDir = file.getParentFile();
        if (! parentDir.exists()) {
            if (! parentDir.mkdirs()) {
                throw new DirectoryCreationFailedException(file);
            }
        }
        // The boolean result is ignored, so an existing file is left as it is and no error is
        // raised.
        file.createNewFile();
    }
    
    
    /**
     * A DirectoryCreationFailedException is an IOException thrown when the creation of a directory
     * does not succeed. This exception also implements {@link I18nMatlabIdentifiedException} and thus has an
     * associated message ID.
     */
    private static final class DirectoryCreationFailedException 
    extends IOException implements I18nMatlabIdentifiedException {

        /**
         * Messages are built afresh from the message ID on each call rather than stored.
         */
        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fMessageID;
        
        /**
         * Constructs a new DirectoryCreationFailedException for the given file.
         * @param directory the file whose directory was not created.
         */
        private DirectoryCreationFailedException(File directory) {
            fMessageID = new mjs.DirectoryCreationFailed(directory.toString());
        }

        /* (non-Javadoc)
         * @see java.lang.Throwable#getMessage()
         */
        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(fMessageID);
        }        
        
        /* (non-Javadoc)
         * @see java.lang.Throwable#getLocalizedMessage()
         */
        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(fMessageID);
        }
        
        /* (non-Javadoc)
         * @see com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException#getMessageID()
         */
        public String getMessageID() {
            return fErrorMessageCreator.createMessageID(fMessageID);
        }
    }

    /**
     * <P>Return whether the folder provided contains the given file.</P>
     * 
     * <P><B>Note:</B> This method returns true if the provided file is the {@code folder}
     * itself or is located anywhere beneath it.</P>
     * 
     * @param folder The folder to check to see if it contains {@code file}.
     * @param file The file to test to see if the given {@code folder} contains it.
     * @return Whether or not the folder contains the given <code>file</code>.
     */
    public static boolean containsFile(File folder, File file) {
        // Both paths must exist on disk. If either is missing the result is false, even when the
        // path is nested.
        if (file.exists() == false || folder.exists() == false) {
            return false;
        }
        if (folder.isDirectory()) {
            File currentFile = file;
            while(currentFile != null) {
                // File.equals compares abstract paths without resolving them, so a relative path
                // and an absolute path to the same place do not match. For folder /a and file
                // /a/b/c, the walk checks /a/b/c, then /a/b, then /a, and returns true.
                if(folder.equals(currentFile)) {
                    return true;
                }
                currentFile = currentFile.getParentFile();
            }
        }
        
        return false;
    }
    
    /**
     * <P>Return whether the folder provided contains the given file.</P>
     * 
     * <P><B>Note:</B> This method currently only handles the case where the 'path' string
     * is identical to the 'folder' string plus an appended String of arbitrary length.</P>
     * 
     * <P><B>Note:</B> This method assumes that folder and path have separators of the same type.
     * It is strongly suggested to run both parameters through a call to
     * {@link FileUtils#convertToLocalSeparators(String)} before calling this method.</P>
     * 
     * @param folder The folder to check to see if it contains {@code path}.
     * @param path The path to test to see if the given {@code folder} contains it.
     * @return Whether or not the folder contains the given <code>path</code>.
     */
    public static boolean containsFile(String folder, String path) {
        // This is a plain text prefix test, not a path test. Folder "/a" contains "/a/x" and also
        // "/ab", but not "/a" itself.
        if (path.length() > folder.length() && path.indexOf(folder) == 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns the path corresponding to {@code file} relative to {@code folder}.
     * 
     * @param file the file to be located in the file system.
     * @param folder the folder to which the resulting path is relative.
     * @return the path of {@code file} relative to {@code folder}.
     * @throws FolderDoesNotContainFileException if {@code folder} is not an ancestor of {@code file}.
     */
    public static String pathOfFileRelativeToFolder(File file, File folder) throws FolderDoesNotContainFileException {
        // The walk starts at the parent, so passing folder itself as file never meets folder and
        // throws. For file /r/a/b.txt and folder /r the result is "a" + File.separator + "b.txt".
        String relativePath = file.getName();
        
        // Walk upwards from file, prepending each parent, until we find folder.
        File currentFolder = file.getParentFile();
        while(folder.equals(currentFolder) == false && currentFolder != null) {
            relativePath = currentFolder.getName() + File.separator + relativePath;
            currentFolder = currentFolder.getParentFile();
        }
        
        // A null here means the walk passed the root without meeting folder.
        if(currentFolder == null) {
            throw new FolderDoesNotContainFileException(folder.toString() + " does not contain " + file.toString());
        }
        return relativePath;
    }
    
    
    /**
     * Exception thrown when {@linkplain FileUtils#pathOfFileRelativeToFolder(File, File)} is used
     * with a folder that does not contain the specified file.
     */
    public static final class FolderDoesNotContainFileException extends Exception {
        
		private static final long serialVersionUID = 3923702188885858642L;

		/**
		 * Constructs a new FolderDoesNotContainFileException.
		 * 
		 * @param message a description of the exception to be thrown.
		 */
		FolderDoesNotContainFileException(String message) {
			super(message);
        }
    }
    
    /**
     * Returns the relative path of {@code targetPath} with respect to {@code startPath}.
     * 
     * @param startPath the starting path of the file system hierarchy.
     * @param targetPath the target path to be located in the file system.
     * @return the relative path of {@code targetPath} with respect to {@code startPath}.
     */
    public static String getRelativePath(String startPath,
                                         String targetPath) {
       
        File dir = new File(startPath);
        File target = new File(targetPath);
        // Both paths must be absolute, or both relative, or relativize throws
        // IllegalArgumentException. For example, start /a/b and target /a/c/d give ../c/d.
        String relativePath = dir.toPath().relativize(target.toPath()).normalize().toString();
        
        return relativePath;
        
    }
    
    
    /**
     * Whether or not {@code filename1} and {@code filename2} represent the same underlying file on the file system.
     * 
     * @param filename1 a filename
     * @param filename2 another filename
     * @return whether or not {@code filename1} and {@code filename2} represent the same underlying file on the file system.
     * @throws IOException
     */
    public static boolean isSameFile(String filename1, String filename2) throws IOException {
        // Normalizing first lets a/./b equal a/b. Files.isSameFile returns true for equal paths
        // without touching the disk; otherwise it throws IOException if either file is missing.
        return Files.isSameFile((new File(filename1)).toPath().normalize(), (new File(filename2)).toPath().normalize());
    }
    
    /**
     * Set a file world readable and writable
     * @param aFile the file to make world readable and writable.
     * @throws IOException If a permission cannot be set
     */
    public static void setWorldReadableAndWritable(File aFile) throws IOException {
        if (PlatformInfo.isWindows()) {
            // Need to remove read-only bit
            Path path = Files.setAttribute(aFile.toPath(), "dos:readonly", false);
            // The flag is read back to confirm it was cleared; if it is still set, an IOException
            // is thrown.
            DosFileAttributes attrs = Files.readAttributes(path, DosFileAttributes.class);
            if (attrs.isReadOnly()) {
                throw new IOException("Failed to make " + aFile + " world writable.");
            }
            
            // This relies on the native library loaded in the static initializer.
            setWritableForAuthenticatedUsers(path.toString());
        } else {
            // Make it world readable and writable (ownerOnly == false applies the
            // permission to everybody, not just the owner)
            aFile.setWritable(true, false);
            // The return value of setWritable is not used. canWrite() is checked instead, and it
            // reports access for this process only.
            if (!aFile.canWrite()) {
                throw new MatlabTaskEvaluator.FileNotReadWriteEnabledException(new mjs.NotWorldWritable(aFile.toString()));
            }
            aFile.setReadable(true, false);
            if (!aFile.canRead()) {
                throw new MatlabTaskEvaluator.FileNotReadWriteEnabledException(new mjs.NotWorldReadable(aFile.toString()));
            }
        }
    }
    
    /**
     * Give exclusive ownership for a file or directory to the owner. This method may fail if the file
     * cannot be read.
     * 
     * @param aFile the file whose permissions to set.
     * @return {@code true} if permissions were set; {@code false} otherwise.
     */
    public static boolean setOwnerExclusive(final File aFile) {
        boolean ok = false;
        // On Windows the ACL is set to give full access to the file's current owner only. Any
        // IOException is logged and false is returned.
        if (PlatformInfo.isWindows()) {
            final Path path = aFile.toPath();
            try {
                UserPrincipal owner = Files.getOwner(path);
                ACLPermissionSetter.setFullAccessExclusive(aFile.toPath(), owner.getName());
                ok = true;
            } catch (IOException e) {
                com.mathworks.toolbox.distcomp.control.PackageInfo.LOGGER.log(DistcompLevel.ONE, 
                        "Failed to set exclusive ownership of '" + path + "'", e);
            }
        } else {
            // Every permission change is attempted, even after an earlier one fails.
            ok = aFile.setReadable(false, false);
            // The call comes before "&& ok" so it still runs when ok is already false; reversing
            // the operands would skip it.
            ok = aFile.setWritable(false, false) && ok;
            ok = aFile.setExecutable(false, false) && ok;
            // Clearing for everybody must come before granting to the owner, or the clearing calls
            // would also remove the owner's bits.
            ok = aFile.setReadable(true, true) && ok;
            ok = aFile.setWritable(true, true) && ok;
            ok = aFile.setExecutable(true, true) && ok;
        }
        return ok;
    }
    
    /**
     * Grants write access on the given path to authenticated users (Windows only).
     * 
     * @param absolutePath containing the path to the file to modify permissions of.
     */
    public static native void setWritableForAuthenticatedUsers(String absolutePath);
    
}
