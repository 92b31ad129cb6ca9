package com.mathworks.toolbox.shared.computils.file;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class ChecksumGenerator
{
    /**
     * Disallow the object's creation (as with a Utility Class).
     */
    private ChecksumGenerator()
    {
    }

    /**
     * Generate a checksum of the file contents
     *
     * @param files the files to generate the checksum for
     * @return a Map containing checksum for each file
     * @throws IOException If an I/O error occurs while reading the files
     */
    public static Map<File, Long> getCRC32CheckSums(final Collection<File> files) throws IOException
    {
        // Only regular files get an entry. Directories and missing paths are left out, and a file
        // listed twice keeps one entry.
        final Map<File, Long> result = new HashMap<File, Long>();
        for (final File file : files)
        {
            if (file.isFile())
            {
                result.put(file, getCRC32Checksum(file));
            }
        }
        return result;
    }

    /**
     * Generate a checksum of the file contents
     *
     * @param file The file to generate the checksum for
     * @return The CRC32 checksum
     * @throws IOException If an I/O error occurs while reading the file
     */
    public static long getCRC32Checksum(final File file) throws IOException
    {
        // The stream is closed even when reading fails.
        try (final InputStream inputStream = new FileInputStream(file))
        {
            return getCRC32Checksum(inputStream);
        }
    }

    /**
     * Generate a checksum of the stream contents
     *
     * @param inputStream The input stream to generate the checksum for
     * @return The CRC32 checksum
     * @throws IOException If an I/O error occurs while reading the input stream
     */
    private static long getCRC32Checksum(final InputStream inputStream) throws IOException
    {
        try (final CheckedInputStream checkedInputStream = new CheckedInputStream(inputStream, new CRC32()))
        {
            // Reading to the end of the stream is what feeds every byte into the CRC; the 8192
            // buffer size only sets how much is read per call.
            final byte[] buf = new byte[8192];
            //noinspection StatementWithEmptyBody
            while (checkedInputStream.read(buf, 0, buf.length) != -1)
            {
                // Nothing to do. It's all handled by the checked stream updating the crc code.
            }
            // A CRC32 value lies in 0 to 2^32-1, so it fits in a long without a sign. An empty
            // input gives 0.
            return checkedInputStream.getChecksum().getValue();
        }
    }

    /**
     * Generate a checksum of a string
     *
     * @param content The string to generate a checksum for
     * @return the CRC32 checksum
     * @throws IOException If an I/O error occurs while reading the string
     */
    public static long getCRC32Checksum(final String content) throws IOException
    {
        // Fixed UTF-8 encoding keeps the checksum independent of the platform charset. It matches
        // the checksum of a file holding the same UTF-8 bytes. The IOException in the signature
        // comes from the charset name lookup.
        try (final InputStream inputStream = new ByteArrayInputStream(content.getBytes("UTF-8")))
        {
            return getCRC32Checksum(inputStream);
        }
    }

}
