package com.mathworks.toolbox.shared.computils.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSorter
{
    private FileSorter()
    {
    }

    /**
     * Sorts the passed collection of files in ascending order
     *
     * @param files The file collection to sort
     * @return The ordered collection of files
     */
    public static Collection<File> ascendingSort(final Collection<File> files)
    {
        // The input collection is copied and left unchanged.
        final List<File> ordered = new ArrayList<File>();
        ordered.addAll(files);
        Collections.sort(ordered, new Comparator<File>()
        {
            @Override
            public int compare(final File o1, final File o2)
            {
                // Compares full path strings by char code, so it is case sensitive. For example,
                // /x/B sorts before /x/a.
                return o1.toString().compareTo(o2.toString());
            }
        });
        return ordered;
    }

    /**
     * Sorts the passed collection of files in descending order
     *
     * @param files The file collection to sort
     * @return The ordered collection of files
     */
    public static List<File> descendingSort(final Collection<File> files)
    {
        final List<File> ordered = new ArrayList<File>();
        ordered.addAll(files);
        Collections.sort(ordered, new Comparator<File>()
        {
            @Override
            public int compare(final File o1, final File o2)
            {
                // String.compareTo returns a char or length difference, so negating it cannot
                // overflow.
                return -1 * (o1.toString().compareTo(o2.toString()));
            }
        });
        return ordered;
    }
}
