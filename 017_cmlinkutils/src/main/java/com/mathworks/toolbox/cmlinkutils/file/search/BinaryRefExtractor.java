/*
 * Scans a file's bytes from the start for a string's bytes in the platform default charset, within
 * a bounded number of steps. On a mismatch it falls back to the longest border of the part matched
 * so far instead of rescanning.
 */
package com.mathworks.toolbox.cmlinkutils.file.search;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class BinaryRefExtractor {
    private final File fExecutable;

    public BinaryRefExtractor(final File executable) {
        fExecutable = executable;
    }

    public boolean isRefFound(final String refToFind, final int maxSearchOffset) throws IOException {
        final int refLength = refToFind.getBytes().length;
        final byte[] refToFindAsBytes = refToFind.getBytes();
        try (final BufferedInputStream stream =
            new BufferedInputStream(new FileInputStream(fExecutable))) {
            int offset = 0;
            int matchIndex = 0;
            boolean readNextByte = true;
            int nextByte = 0;
            while (true) {
                if (readNextByte) {
                    nextByte = stream.read();
                }
                readNextByte = true;
                // offset counts loop passes, including re-tests of one byte, so at most
                // maxSearchOffset + 1 comparisons run; end of stream also gives false.
                if (offset++ > maxSearchOffset || nextByte < 0) {
                    return false;
                }
                if (refToFindAsBytes[matchIndex] == (byte) nextByte) {
                    matchIndex++;
                    if (matchIndex == refLength) {
                        return true;
                    }
                } else {
                    // re-test the mismatching byte against the longest start of the reference
                    // that also ends the part matched so far
                    if (matchIndex > 0) {
                        // When searching "aab" in "aaab", the third 'a' fails against 'b'. The
                        // border of "aa" is 1, and the re-test then matches that 'a' as ref[1].
                        readNextByte = false;
                    }
                    matchIndex = longestBorder(refToFindAsBytes, matchIndex);
                }
            }
        }
    }

    /**
     * Tries k from matched - 1 down, so the first k whose first k bytes equal the last k of the
     * matched prefix is the longest; "abab" gives 2.
     */
    private static int longestBorder(final byte[] ref, final int matched) {
        for (int k = matched - 1; k > 0; --k) {
            if (Arrays.equals(ref, 0, k, ref, matched - k, matched)) {
                return k;
            }
        }
        return 0;
    }
}
