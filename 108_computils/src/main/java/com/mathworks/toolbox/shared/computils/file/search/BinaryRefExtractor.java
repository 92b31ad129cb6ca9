package com.mathworks.toolbox.shared.computils.file.search;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BinaryRefExtractor
{
    private final File fExecutable;

    public BinaryRefExtractor(final File file)
    {
        fExecutable = file;
    }

    /**
     * Search executable for the referenceText
     *
     * @param referenceText the text to search for
     * @param threshold the last byte position of the file that is examined
     * @return true if the text was found within the examined bytes
     * @throws IOException if the executable cannot be read
     */
    public boolean isRefFound(final String referenceText, final int threshold) throws IOException
    {
        boolean isFound = false;

        final int length = referenceText.getBytes().length;
        // The comparison is byte by byte against the text encoded in the platform default charset.
        final byte[] referenceAsByteArray = referenceText.getBytes();
        int i = 0;

        // Read bytes in the file until we spot the target example
        try (BufferedInputStream input = new BufferedInputStream(
            new FileInputStream(fExecutable)))
        {
            int position = 0;
            int val;
            // The position is compared before it is incremented, so offsets 0 through threshold
            // are read. A threshold of 3 examines four bytes, and a negative threshold reads none.
            while ((position++ <= threshold) && (val = input.read()) >= 0)
            {
                // i counts how many leading bytes of the reference have matched consecutively.
                if (referenceAsByteArray[i] == (byte) val)
                {
                    ++i;
                    if (i == length)
                    {
                        isFound = true;
                        // Stops reading as soon as the whole reference has matched.
                        break;
                    }
                }
                else
                {
                    i = longestPrefixEndingWith(referenceAsByteArray, i, (byte) val);
                }
            }
        }
        return isFound;
    }

    private static int longestPrefixEndingWith(final byte[] reference, final int matched, final byte last)
    {
        for (int k = matched; k > 0; --k)
        {
            boolean same = reference[k - 1] == last;
            for (int j = 0; same && j < k - 1; ++j)
            {
                same = reference[j] == reference[matched - k + 1 + j];
            }
            if (same)
            {
                return k;
            }
        }
        return 0;
    }
}
