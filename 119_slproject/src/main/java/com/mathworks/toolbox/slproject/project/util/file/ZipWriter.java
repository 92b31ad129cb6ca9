/*
 * Writes files into a new zip archive, naming each entry by its path relative to a zip root,
 * optionally under a destination folder, with '/' separators. Each call opens an entry with
 * putNextEntry and then sends the file's bytes through a channel that wraps the zip stream, so
 * calls must not interleave. Folders get only an empty entry ending in '/', and their contents
 * must be passed separately.
 */
package com.mathworks.toolbox.slproject.project.util.file;

import com.mathworks.toolbox.shared.computils.file.FileUtil;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipWriter implements Closeable
{
    private ZipOutputStream fZipStream;
    private WritableByteChannel fZipChannel;
    
    public ZipWriter(final File zipToCreate) throws IOException
    {
        final FileOutputStream fileStream = new FileOutputStream(zipToCreate);
        final BufferedOutputStream buffer = new BufferedOutputStream(fileStream);
        fZipStream = new ZipOutputStream(buffer);
        // Bytes written to this channel go into whichever entry was most recently opened on
        // fZipStream.
        fZipChannel = Channels.newChannel(fZipStream);
    }
    
    public void setComment(final String comment)
    {
        fZipStream.setComment(comment);
    }
    
    public void compressFiles(final Collection<File> filesToZip, final File zipRoot) throws IOException
    {
        for(final File file : filesToZip)
        {
            compressFile(file, zipRoot);
        }
    }
    
    public void compressFile(final File file, final File zipRoot, final String destination) throws IOException
    {
        String relativePath = FileUtil.getRelativePath(zipRoot, file);
        // On Windows, with destination out and a relative path of b\c.txt, the entry name becomes
        // out/b/c.txt; a null or empty destination leaves the path unchanged.
        if(destination != null && !destination.isEmpty())
        {
            relativePath = destination + File.separator + relativePath;
        }
        final String zipPath = ZipAccess.convertPathToZipPath(relativePath);
        
        if(file.isDirectory())
        {
            ZipEntry directoryEntry = new ZipEntry(zipPath + "/");
            fZipStream.putNextEntry(directoryEntry);
            // Directories are not compressed recursively; only the directory entry is written.
        }
        else
        {
            final ZipEntry fileEntry = new ZipEntry(zipPath);
            fZipStream.putNextEntry(fileEntry);
            copyFileToZip(file);
        }
    }
    
    public void compressFile(final File file, final File zipRoot) throws IOException
    {
        compressFile(file, zipRoot, null);
    }
    
    private void copyFileToZip(final File file) throws IOException
    {
        try (FileInputStream fileInputStream = new FileInputStream(file);
             FileChannel fileChannel = fileInputStream.getChannel())
        {
            final long size = fileChannel.size();
            long position = 0;
            while(position < size)
            {
                final long transferred = fileChannel.transferTo(position, size - position, fZipChannel);
                // transferTo may move fewer bytes than requested, hence the loop; a zero result,
                // for example when the file shrank after its size was read, ends the loop instead
                // of spinning forever.
                if(transferred <= 0)
                {
                    break;
                }
                position += transferred;
            }
        }
    }
    
    @Override public void close() throws IOException
    {
        fZipChannel.close();
        fZipStream.close();
    }
}
