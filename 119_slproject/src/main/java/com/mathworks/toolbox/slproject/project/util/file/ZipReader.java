package com.mathworks.toolbox.slproject.project.util.file;

import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The zip file stays open until close() is called.
 */
public class ZipReader implements Closeable
{
    private ZipFile fZipFile;
    
    public ZipReader(final File zip) throws IOException
    {
        fZipFile = new ZipFile(zip);
    }
    
    public boolean contains(final String relativePath)
    {
        final String zipPath = ZipAccess.convertPathToZipPath(relativePath);
        return fZipFile.getEntry(zipPath) != null;
    }
    
    /**
     * Returns all paths that may exist in the zip.
     * @return the paths of all entries in the zip.
     */
    public Collection<String> getAllPaths()
    {
        final Collection<String> results = new LinkedList<String>();
        final Enumeration<? extends ZipEntry> entries = fZipFile.entries();
        while(entries.hasMoreElements())
        {
            // Names are returned in platform form; directory entries keep their trailing
            // separator.
            results.add(ZipAccess.convertZipPathToPath(entries.nextElement().getName()));
        }
        
        return results;
    }
    
    /**
     * Attempts to decompress a file that exists within the zip.
     * @param relativePath
     * @param destinationPath
     * @throws IOException
     */
    public void decompressFile(final String relativePath, final File destinationPath) throws IOException
    {
        final String path = ZipAccess.convertPathToZipPath(relativePath);
        final ZipEntry entry = fZipFile.getEntry(path);
        if (entry == null)
        {
            // A missing entry is reported with the caller's path, not the zip-form path.
            throw new FileNotFoundException(relativePath);
        }
        decompressEntry(entry, destinationPath);
    }
    
    /**
     * Decompresses all files in the zip IF they are NOT excluded by the 'excludedPaths'.
     * Note that this method WILL decompress hidden and/or project files.
     * @param destinationPath
     * @param excludedPaths
     * @throws IOException
     */
    public void decompressFiles(final File destinationPath, final Collection<String> excludedPaths) throws IOException
    {
        final Enumeration<? extends ZipEntry> entries = fZipFile.entries();
        
        while(entries.hasMoreElements())
        {
            final ZipEntry entry = entries.nextElement();
            // Exclusion is an exact path match, so excluding a folder's path does not exclude the
            // files inside it.
            if(!excludedPaths.contains(ZipAccess.convertZipPathToPath(entry.getName())))
            {
                decompressEntry(entry, destinationPath);
            }
        }
    }
    
    /**
     * Decompress all files within the Zip into destination path.
     * This method WILL decompress hidden and/or project files.
     * @param destinationPath
     * @throws IOException
     */
    public void decompressFiles(final File destinationPath) throws IOException
    {
        // An empty exclusion list means every entry is decompressed.
        decompressFiles(destinationPath, new ArrayList<String>(0));
    }
    
    private void decompressEntry(final ZipEntry entry, final File destinationPath) throws IOException
    {
        final File destinationFile = new File(destinationPath, ZipAccess.convertZipPathToPath(entry.getName()));
        // Refuse entries that would resolve outside of the destination folder.
        final String rootPath = destinationPath.getCanonicalPath();
        // Canonical paths resolve ".." and links before comparing. The separator is appended so
        // that "/out/dir2" is not taken as inside "/out/dir".
        final String filePath = destinationFile.getCanonicalPath();
        if (!filePath.equals(rootPath) && !filePath.startsWith(rootPath + File.separator))
        {
            throw new IOException("Zip entry is outside of the destination folder: " + entry.getName());
        }
        if (entry.isDirectory())
        {
            createDirectory(destinationFile);
        }
        else
        {
            // Parent folders are created here because a file entry can come before its folder's
            // entry, or the folder may have no entry.
            createDirectory(destinationFile.getParentFile());
            // An existing file at the destination is overwritten.
            copyEntryToFile(entry, destinationFile);
        }
    }
    
    private void copyEntryToFile(final ZipEntry entry, final File destinationFile) throws IOException
    {
        try (ReadableByteChannel input = Channels.newChannel(fZipFile.getInputStream(entry));
             FileOutputStream fileOutputStream = new FileOutputStream(destinationFile);
             FileChannel output = fileOutputStream.getChannel())
        {
            output.transferFrom(input, 0, entry.getSize());
        }
    }
    
    @Override public void close() throws IOException
    {
        fZipFile.close();
    }
    
    private static void createDirectory(final File dir) throws IOException
    {
        // We call mkdirs() directly, rather than checking exists(),
        // since that saves one or more filesystem lookups in the common case.
        if (!dir.mkdirs() && !dir.exists())
        {
            throw new IOException(SlProjectResources.getString("exception.file.dir.cantCreate", dir));
        }
    }
}
