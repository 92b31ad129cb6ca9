package com.mathworks.toolbox.distcomp.util;

import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.io.IOUtils;

/**
 * Utility methods for tar'ing and untar'ing directories.
 */
public class TarUtils {

    // Octal mode constants for file protection and access bits.
    private static final int OCTAL_READ_MODE = 4;
    /**
     * These are the bit weights of one octal permission digit: read 4, write 2, execute 1, so rw-
     * is 6 and r-x is 5. gatherPermissions tests them as masks, so each must stay a distinct
     * single bit.
     */
    private static final int OCTAL_WRITE_MODE = 2;
    private static final int OCTAL_EXECUTE_MODE = 1;
    /**
     * File gives no group or other bits, so on Windows both digits are fixed at r-x. An owner who
     * can read and write then yields mode 100655.
     */
    private static final String DEFAULT_GROUP_AND_OTHERS_OCTAL_MODE_ON_WINDOWS = "5"; // rx
    /**
     * This is the fallback for setFileAccessMode when an entry's mode has fewer than three octal
     * digits. That means any mode below octal 100, which is 64. It gives owner rw-, and group and
     * others r--.
     */
    private static final String DEFAULT_FILE_PERMISSIONS = "644";

    private TarUtils() {
        // Class not meant to be instantiated.
    }

    /**
     * Tar up a collection of files and folders. If <code>recurse</code> is true,
     * also tar up any child files and folders under the given entries.
     *
     * @param entries collection of files and folders to tar
     * @param tarFile the destination tar file object
     * @param basePathEntry a common base for these entries
     * @param recurse true if subtrees under the given folders should also be
     *                tar'ed up. If false, subtrees will not be tar'ed up.
     * @throws IOException if the tar fails.
     */
    public static void tar( final Collection<File> entries, final File tarFile, final File basePathEntry, final boolean recurse ) throws IOException {
        // Closing the stream at the end of the try also finishes the archive by writing its end
        // records. An exception part-way leaves a partly written tarFile behind.
        try( TarArchiveOutputStream tarArchiveOutputStream = new TarArchiveOutputStream( new FileOutputStream( tarFile ) ) ) {
            // Options must be set before the first putArchiveEntry. Otherwise a name over 100
            // characters, or an entry over 8 GiB, fails when its header is written.
            setTarArchiveOutputStreamOptions( tarArchiveOutputStream );
            for( File entry : entries ) {
                // Every top-level entry is relativized against the same basePathEntry, so entries
                // should lie under it. One outside it gets a name starting with "..", which untar
                // refuses to extract. The entry and the base must both be absolute or both
                // relative, or relativize throws IllegalArgumentException.
                tarFileOrFolder( entry, tarArchiveOutputStream, basePathEntry, recurse );
            }
        }
    }

    /**
     * Same as tar( Collection<File> entries, File tarFile, File basePathEntry, boolean recurse )
     * except recurse is always set to true.
     *
     * @param entries collection of files and folders to tar
     * @param tarFile the destination tar file object
     * @param basePathEntry a common base for these entries
     * @throws IOException if the tar fails.
     */
    public static void tar( final Collection<File> entries, final File tarFile, final File basePathEntry) throws IOException {
        tar( entries, tarFile, basePathEntry, true );
    }

    /**
     * Same as tar( Collection<File> entries, File tarFile, File basePathEntry )
     * except the first argument is just one file instead of a collection.
     *
     * @param entry                    file or folder to tar
     * @param tarFile                  the destination tar file object
     * @param basePathEntry            a common base for this file/folder
     * @throws IOException if the tar fails.
     */
    public static void tar( final File entry, final File tarFile, final File basePathEntry ) throws IOException {
        // This wraps the single entry so that every overload ends in the four-argument tar. Here
        // recurse defaults to true.
        tar( new ArrayList<>( Arrays.asList( entry ) ), tarFile, basePathEntry );
    }

    /**
     * Same as tar(Collection<File> entries, File tarFile, File basePathEntry, boolean recurse) 
     * except the first argument is just one file instead of a collection.
     *
     * @param entry                    file or folder to tar
     * @param tarFile                  the destination tar file object
     * @param basePathEntry            a common base for this file/folder
     * @param recurse                  true if subtrees under the given folders
     *                                 should also be tar'ed up. If false,
     *                                 subtrees will not be tar'ed up.
     * @throws IOException if the tar fails.
     */
    public static void tar( final File entry, final File tarFile, final File basePathEntry, final boolean recurse ) throws IOException {
        tar( new ArrayList<>( Arrays.asList( entry ) ), tarFile, basePathEntry, recurse );
    }

    /**
     * Same as tar( Collection<File> entries, File tarFile, File basePathEntry ) except the
     * basePathEntry is assumed to be null.
     *
     * @param entries                  collection of files and folders to tar
     * @param tarFile                  the destination tar file object
     * @throws IOException if the tar fails.
     */
    public static void tar( final Collection<File> entries, final File tarFile ) throws IOException {
        // A null base makes every entry its own base. A folder is then stored under an empty name,
        // and its contents are named relative to it.
        tar(entries, tarFile, null);
    }

    /**
     * Same as tar( File entry, File tarFile, File basePathEntry ) except the
     * basePathEntry is assumed to be null.
     *
     * @param entry                    file or folder to tar
     * @param tarFile                  the destination tar file object
     * @throws IOException if the tar fails.
     */
    public static void tar( final File entry, final File tarFile ) throws IOException {
        tar(entry, tarFile, null);
    }

    /**
    * Adds a single file or directory to a Tar Archive Output Stream.
    * @param entryFile                file or folder to tar
    * @param tarArchiveOutputStream   output stream to write tar data to
    * @param basePathEntry            a common base for this file/folder
    * @param recurse                  true if the directory should be traversed recursively.
    */
    private static void tarFileOrFolder( final File entryFile, final TarArchiveOutputStream tarArchiveOutputStream, final File basePathEntry, final boolean recurse ) throws IOException {
        // With a null base, a folder is relative to itself and gets an empty name, while a file
        // keeps its own name. Recursion
        // passes this resolved base on. So with base null, /a/dir/f.txt is stored as f.txt, while
        // with base /a it is stored as dir/f.txt.
        final File resolvedBasePath = (basePathEntry == null) ? entryFile : basePathEntry;

        // A missing entry is skipped silently: nothing is written and no exception is raised.
        if( entryFile.exists() ) {
            final String relativePathForEntry = ( basePathEntry == null && entryFile.isFile() )
                    ? entryFile.getName()
                    : resolvedBasePath.toPath().relativize( entryFile.toPath() ).toString();

            // Use '/' as the path separator in entry names.
            final String normalizedEntryName = PlatformInfo.isWindows() ? relativePathForEntry.replace('\\', '/') : relativePathForEntry;
            // The name given here stands in for the file's path in the header. Size and
            // modification time are taken from entryFile.
            final TarArchiveEntry tarArchiveEntry = new TarArchiveEntry( entryFile, normalizedEntryName );
            // getFileAccessMode always prefixes the regular-file type 100, for folders as well.
            // setMode replaces whatever mode the constructor set.
            tarArchiveEntry.setMode( getFileAccessMode( entryFile ) );
            // Only one entry can be open at a time. Each putArchiveEntry must be matched by
            // closeArchiveEntry before the next one, including before recursing into children.
            tarArchiveOutputStream.putArchiveEntry( tarArchiveEntry );

            if( entryFile.isFile() ) {
                // If entryFile is a regular file, we'll copy the data in the stream.
                try( FileInputStream bufferedInputStream = new FileInputStream( entryFile ) ) {
                    // The header already records the file's size, so the number of bytes copied
                    // must match it. A file that grows or shrinks in the meantime makes the write
                    // or closeArchiveEntry throw.
                    IOUtils.copyLarge( bufferedInputStream, tarArchiveOutputStream );
                }
                tarArchiveOutputStream.closeArchiveEntry();
            } else {
                // If recurse is set to true, go into nested directories and continue taring recursively.
                tarArchiveOutputStream.closeArchiveEntry();
                // The folder's own entry is closed first, so its header comes before those of its
                // children.
                if( recurse ) {
                    // listFiles returns null when the folder cannot be read, so such a folder is
                    // stored empty with no error. The order of children is not fixed, so two
                    // archives of the same tree may list entries differently.
                    final File[] entryChildren = entryFile.listFiles();
                    if( entryChildren != null ) {
                        for( File entryChild : entryChildren ) {
                            // Children keep the resolved base, not their own folder, so every name
                            // stays relative to the same root. recurse stays true all the way
                            // down.
                            tarFileOrFolder( entryChild, tarArchiveOutputStream, resolvedBasePath, true );
                        }
                    }
                }
            }
        }
    }

    /**
     * Untar up a given tar file location into output location specified.
     *
     * @param tarFile the source tar file object
     * @param output  the destination to untar into
     * @throws IOException if an error occurs.
     */
    public static void untar( final File tarFile, final File output ) throws IOException {
        // Entries are extracted in archive order. One that fails the destination check stops the
        // loop with an IOException, and earlier entries stay on disk.
        try( TarArchiveInputStream tarArchiveInputStream = new TarArchiveInputStream( new FileInputStream( tarFile ) ) ) {
            TarArchiveEntry next;
            while(( next = tarArchiveInputStream.getNextTarEntry() ) != null ) {
               // The input stream is positioned at this entry's data. untarEntry reads only up to
               // the end of the entry, and getNextTarEntry skips whatever was not read.
               untarEntry( tarArchiveInputStream, next, output );
            }
        }
    }

    /**
     * Untars a single extracted entry to a given destination directory.
     * @param input input stream to extract entry from.
     * @param tarArchiveEntry the entry to extract
     * @param destinationDir the directory in which to place the extracted entry.
     * @throws IOException
     */
    private static void untarEntry( final TarArchiveInputStream input, final TarArchiveEntry tarArchiveEntry, final File destinationDir ) throws IOException {
        // The entry name comes straight from the archive and may contain ".." segments. The check
        // below decides whether it stays inside destinationDir.
        final File untarEntryFile = new File( destinationDir, tarArchiveEntry.getName() );
        // Reject entries that would be extracted outside the destination directory.
        if( destinationDir != null ) {
            // Canonical paths resolve ".." and symbolic links before the comparison. The separator
            // is appended so that a sibling with a shared prefix is refused. For example, with
            // destination /data/out, entry ../out2/x resolves to /data/out2/x, which starts with
            // /data/out but not with /data/out/.
            final File canonicalDestination = destinationDir.getCanonicalFile();
            final File canonicalEntry = untarEntryFile.getCanonicalFile();
            // The equality test admits an entry that names the destination itself, such as "./".
            if( !canonicalEntry.equals( canonicalDestination )
                    && !canonicalEntry.getPath().startsWith( canonicalDestination.getPath() + File.separator ) ) {
                throw new IOException( "Tar entry is outside of the destination directory: " + tarArchiveEntry.getName() );
            }
        }
        // A folder entry only creates the directory; no data is read for it.
        if( tarArchiveEntry.isDirectory() ) {
            createDirectory( untarEntryFile );
        } else {
            final File tarEntryParentDirectory = untarEntryFile.getParentFile();
            // Parent folders are created even when the archive has no entry for them.
            createDirectory( tarEntryParentDirectory );

            // The stream is opened before the try, so a failed open leaves nothing to close. An
            // existing file at this path is overwritten.
            FileOutputStream outputFileStream = new FileOutputStream( untarEntryFile );

            try {
                IOUtils.copyLarge( input, outputFileStream );
            } finally {
                IOUtils.closeQuietly( outputFileStream );
            }
        }
        // The mode is applied after the data is written, so a mode without owner write does not
        // stop the copy. On a folder it is applied before that folder's children are extracted.
        setFileAccessMode( untarEntryFile, tarArchiveEntry.getMode() );
    }

    /**
     * Creates a directory and any necessary parent directories.
     *
     * @throws IOException If the directory is unable to be created.
     */
    private static void createDirectory( final File directoryToCreate ) throws IOException {
        boolean success;

        try {
            // mkdirs returns false when the directory already exists, so false alone is not a
            // failure. The exists check below tells the two cases apart.
            success = directoryToCreate.mkdirs();
        } catch( SecurityException e ) {
            // A SecurityException is rethrown as IOException so callers handle one exception type.
            throw new IOException( "Failed to create directory" + directoryToCreate.getPath(), e );
        }

        if( !success && !directoryToCreate.exists() ) {
            throw new IOException( "Failed to create directory" + directoryToCreate.getPath() );
        }
    }

    /**
     * Get file access mode for the given file converting the POSIX notation to an octal
     * mode access bits.
     * (e.g. 4 => r--, 5 => r-x, 6 => rw-, 7 => rwx).
     *
     * @param file The file for which to get the access mode.
     * @return An integer representing octal file access bits.
     * @throws IOException
     */
    private static int getFileAccessMode( final File file ) throws IOException {
        final String ownerOctalMode;
        final String groupOctalMode;
        final String otherOctalMode;

        // On Unix all nine bits come from the file; elsewhere only the owner digit is read from
        // it.
        if (PlatformInfo.isUnix()) {
            final Set<PosixFilePermission> permissionSet = Files.getPosixFilePermissions( file.toPath() );
            ownerOctalMode = filePermissionsToOctalMode(
                    permissionSet.contains( PosixFilePermission.OWNER_READ ),
                    permissionSet.contains( PosixFilePermission.OWNER_WRITE ),
                    permissionSet.contains( PosixFilePermission.OWNER_EXECUTE ));
            groupOctalMode = filePermissionsToOctalMode(
                    permissionSet.contains( PosixFilePermission.GROUP_READ ),
                    permissionSet.contains( PosixFilePermission.GROUP_WRITE ),
                    permissionSet.contains( PosixFilePermission.GROUP_EXECUTE ));
            otherOctalMode = filePermissionsToOctalMode(
                    permissionSet.contains( PosixFilePermission.OTHERS_READ ),
                    permissionSet.contains( PosixFilePermission.OTHERS_WRITE ),
                    permissionSet.contains( PosixFilePermission.OTHERS_EXECUTE ));
        } else {
            // canRead, canWrite and canExecute report what this process may do, not the owner bits
            // stored on the file.
            ownerOctalMode = filePermissionsToOctalMode( file.canRead(), file.canWrite(), file.canExecute() );

            // Use defaults for group and other permissions.
            groupOctalMode = DEFAULT_GROUP_AND_OTHERS_OCTAL_MODE_ON_WINDOWS;
            otherOctalMode = DEFAULT_GROUP_AND_OTHERS_OCTAL_MODE_ON_WINDOWS;
        }

        // Create octal access mode prefixed with the regular file type.
        // (e.g. for 755 permissions => 100755)
        final String entryModeOctalString = "100" + ownerOctalMode + groupOctalMode + otherOctalMode;
        // The string is parsed as base 8. For example, owner rwx with the Windows defaults gives
        // "100755", which is 33261 in decimal.
        return Integer.parseInt( entryModeOctalString, 8 );
    }

    /**
     * Sets the file access mode with the specified octal mode value.
     *
     * @param file The file to set access mode to.
     * @param mode The file mode (e.g. 100755)
     * @throws IOException
     */
    private static void setFileAccessMode( final File file, final int mode ) throws IOException {
        /*
         * Convert the mode to an octal string; its last three digits hold the
         * owner, group and other permissions.
         */
        String octalMode = Integer.toOctalString( mode );

        // A valid tar file access mode should have at least three octal digits for owner, group and other file access.
        // If missing, apply the default file access mode.
        if( octalMode.length() < 3 ) {
            // Digits are read from the right, so at least three are needed. A mode of 0 gives "0"
            // and a mode of 7 gives "7", and both fall back to 644.
            octalMode = DEFAULT_FILE_PERMISSIONS; // Default file access mode.
        }

        // Only the last three digits count, so type bits and setuid, setgid or sticky bits are
        // dropped: 104755 gives the same set as 755. Unix applies all nine bits, Windows applies
        // only owner write, for every user, and other platforms apply nothing.
        Set<PosixFilePermission> permissionSet = octalModeToFilePermissions( octalMode );

        // Java api doesn't give the capability to set file permissions outside of POSIX operating systems.
        // Check for OS type before trying to set access mode.
        if( PlatformInfo.isUnix() ) {
            // This replaces the file's whole permission set, not just the bits present.
            Files.setPosixFilePermissions( file.toPath(), permissionSet );
        } else if( PlatformInfo.isWindows() ) {
            // The only permission we care to set on Windows is the owner's write permission.
            file.setWritable( permissionSet.contains( PosixFilePermission.OWNER_WRITE ), false );
        }
    }

    /**
     * Get the octal value of the specified access bits on given file.
     *
     * @param canRead Whether the file can be read.
     * @param canWrite Whether the file can be written to.
     * @param canExecute Whether the file can be executed.
     * @return A string representation of a file permission octal digit.
     */
    private static String filePermissionsToOctalMode( final boolean canRead, final boolean canWrite, final boolean canExecute ) {
        // Returns a single octal digit from 0 to 7 as a string. Read and execute without write
        // gives "5".
        int octalMode = 0;

        if( canRead ) octalMode += OCTAL_READ_MODE;
        if( canWrite ) octalMode += OCTAL_WRITE_MODE;
        if( canExecute ) octalMode += OCTAL_EXECUTE_MODE;

        return String.valueOf(octalMode);
    }

    /**
     * Parse file mode in octal mode and return POSIX set of file permissions.
     *
     * @param octalMode The file mode in octal representation of user, group and other permissions and its type.
     * @return A set of POSIX file permissions.
     */
    private static Set<PosixFilePermission> octalModeToFilePermissions( final String octalMode ) {
        // Expects at least three characters, all octal digits, which setFileAccessMode ensures.
        // The third digit from the right is owner, then group, then others.
        final int o1 = Character.getNumericValue(octalMode.charAt(octalMode.length() - 3));
        final int o2 = Character.getNumericValue(octalMode.charAt(octalMode.length() - 2));
        final int o3 = Character.getNumericValue(octalMode.charAt(octalMode.length() - 1));
        final EnumSet<PosixFilePermission> permissionSet = EnumSet.noneOf( PosixFilePermission.class );

        // put together rwx permission bits.
        gatherPermissions( o1, permissionSet, PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE );
        gatherPermissions( o2, permissionSet, PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE );
        gatherPermissions( o3, permissionSet, PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE );

        return permissionSet;
    }

    private static void gatherPermissions( final int octalUnit,
                                           final Set<PosixFilePermission> permissionSet,
                                           PosixFilePermission read,
                                           PosixFilePermission write,
                                           PosixFilePermission execute) {
        // Each bit is tested as a mask. For 6, the tests 6 & 4 and 6 & 2 match and 6 & 1 does not,
        // giving read and write.
        if(( octalUnit & OCTAL_READ_MODE ) == OCTAL_READ_MODE ) permissionSet.add( read );
        if(( octalUnit & OCTAL_WRITE_MODE ) == OCTAL_WRITE_MODE ) permissionSet.add( write );
        if(( octalUnit & OCTAL_EXECUTE_MODE ) == OCTAL_EXECUTE_MODE ) permissionSet.add( execute );
    }

    /**
     * Taring options for taring file/folder entries and their filenames.
     *
     * @param tarArchiveOutputStream output stream to apply options to.
     */
    private static void setTarArchiveOutputStreamOptions( final TarArchiveOutputStream tarArchiveOutputStream ) {
        // By default, archive entry names are limited to a maximum length of 100 characters.
        // If length of filenames exceeds 100 characters, use POSIX extension headers.
        tarArchiveOutputStream.setLongFileMode( TarArchiveOutputStream.LONGFILE_POSIX );

        // By default, entry sizes > 8 GiB are not supported.
        // If an entry exceeds this limit, use POSIX extension headers for number values.
        tarArchiveOutputStream.setBigNumberMode( TarArchiveOutputStream.BIGNUMBER_POSIX );

        // Don't add pax headers for non-ASCII names.
        // Pax headers are key value extensions to tar formats.
        tarArchiveOutputStream.setAddPaxHeadersForNonAsciiNames( false );
    }
}
