package com.mathworks.toolbox.coder.mi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class for mapping character positions within MATLAB scripts to
 * line/column-formatted text references.
 *
 * Carriage return characters are not counted toward character offsets, so
 * positions are consistent regardless of the line ending style of the file.
 */
public class LineMapper
{
    //
    // Member data.
    //

    private final Map<File, int[]> fMap;
    private final Map<File, Integer> fLengths;

    //
    // Constructors and initializers.
    //

    public LineMapper()
    {
        // Line tables are cached per File for the life of this mapper, so a file edited after its
        // first lookup keeps its old table.
        fMap = new HashMap<File, int[]>();
        fLengths = new HashMap<File, Integer>();
    }

    //
    // Protected API methods.
    //

    @Nullable
    protected Reader getReader(final File file) throws IOException
    {
        return new FileReader(file);
    }

    //
    // Public API methods.
    //

    public final int getLineLength(@NotNull final File file, final int line)
    {
        // This call only fills the cache. Its line result is discarded.
        map(file, 0);
        final int[] map = fMap.get(file);
        // A file that could not be read is never cached, so this returns 0 and the next call tries
        // the read again.
        if (map == null) {
            return 0;
        }

        // Entry i is where line i + 2 starts, so line 1 starts at 0 and line n at entry n - 2.
        final int start = (line - 2 >= 0 && line - 2 < map.length) ? map[line - 2] : 0;
        if (line == map.length + 1) {
            return fLengths.get(file) - start;
        } else if (line >= 1 && line <= map.length) {
            return map[line - 1] - start;
        } else {
            return 0;
        }
    }

    public final int map(@NotNull final File file, final int offset)
    {
        int[] map = fMap.get(file);
        if (map == null) {
            final List<Integer> positions = new LinkedList<Integer>();
            BufferedReader r = null;
            int readOffset = 0;
            final char[] cbuf = new char[2048];

            try {
                final Reader reader = getReader(file);
                if (reader == null) {
                    // An unreadable file maps every offset to line 1, and nothing is cached for
                    // it.
                    return 1; // Failed to read from file
                }

                r = new BufferedReader(reader);

                int numChars;
                while ((numChars = r.read(cbuf)) > 0) {
                    for (int i = 0; i < numChars; i++) {
                        // The position corresponds to the first character on the
                        // subsequent line.
                        if (cbuf[i] == '\n') {
                            // Entry i is the offset of the first character of line i + 2. For
                            // "a\r\nb" the table is {2}.
                            positions.add(readOffset + 1);
                        } else if (cbuf[i] == '\r') {
                            // This cancels the increment below, so a carriage return takes up no
                            // offset.
                            readOffset--;
                        }
                        readOffset++;
                    }
                }
            } catch (IOException ignored) {
                return 1; // Failed to read from file
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException ignored) { }
                }
            }

            map = new int[positions.size()];
            final Iterator<Integer> iter = positions.iterator();
            for (int i = 0; i < map.length; i++) {
                map[i] = iter.next();
            }
            fMap.put(file, map);
            fLengths.put(file, readOffset);
        }

        // Returns a 1-based line number, and an offset equal to a line start belongs to that line.
        // With table {2}, offsets 0-1 give line 1 and offset 2 gives line 2.
        for (int i = 0; i < map.length; i++) {
            if (offset < map[i]) {
                return i + 1;
            }
        }
        // Offsets after the last newline fall on the final line, map.length + 1.
        return map.length + 1;
    }
}
