/*
 * Changes write permissions on files and folders. setWriteableForAll works on a single file and
 * throws if the file stays read-only. On Windows it uses the DOS readonly attribute, and elsewhere
 * it uses the writable bit for all users. The recursive methods pass an "r" or "w" attribute to a
 * native call for a file and everything under it, and they report no failures.
 */
package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.file.resources.FileResources;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.DosFileAttributes;

public class FilePermissions
{
    private FilePermissions()
    {
    }

    public static void setWriteableForAll(final File f) throws IOException
    {
        if(PlatformInfo.isWindows()){
            final Path p = f.toPath();
            final Path setAttribute = Files.setAttribute(p, "dos:readonly", false);
            // The attribute is read back after being set, so the check below reflects what the
            // file system actually kept.
            final DosFileAttributes dosFileAttributes = Files.readAttributes(setAttribute, DosFileAttributes.class);
            final boolean readOnly = dosFileAttributes.isReadOnly();
            if(readOnly){
                throw new IOException(FileResources.getString("exception.directory.cantWrite", f.getAbsolutePath()));
            }
        }else{
            // ownerOnly is false, so write permission is granted to every user, not just the
            // owner.
            if(!f.setWritable(true, false)){
                throw new IOException(FileResources.getString("exception.directory.cantWrite", f.getAbsolutePath()));
            }
        }
    }

    public static void setReadOnlyRecursively(final File file)
    {
        setFileAttributeRecursively(file, "r");
    }

    public static void setWritableRecursively(final File file)
    {
        setFileAttributeRecursively(file, "w");
    }

    /**
     * Recursively sets the file attribute for the  given file
     * @param file The file.
     * @param attributes The attributes - either "r" (read only) or "w" (writable)
     */
    private static void setFileAttributeRecursively(final File file, final String attributes)
    {
        // The attribute is applied before descending, so a folder is changed before its children.
        NativeJava.changeFileAttribute(file.getAbsolutePath(), attributes);
        if (file.isFile())
        {
            return;
        }
        final File[] files = file.listFiles();
        if (files == null)
        {
            return;
        }
        for (final File child : files)
        {
            setFileAttributeRecursively(child, attributes);
        }
    }
}
