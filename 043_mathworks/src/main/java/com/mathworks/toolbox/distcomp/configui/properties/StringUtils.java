package com.mathworks.toolbox.distcomp.configui.properties;

import java.util.LinkedList;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Helpers for sets and lists of strings.
 */
public class StringUtils
{
    /**
     * @return String []  intersection of sorted(LHS)
     * with sorted(RHS) where LHS or RHS - null is handled.
     */
    public static String [] getSortedIntersection(String LHS[], String RHS[])
    {
        // Null input gives null, not an empty array. The result is sorted, with duplicates
        // collapsed.
        if ((LHS == null) || (RHS == null)) {
            return null;
        }

        // Convert the LHS input to a sorted set.
        SortedSet<String> lhsSet = new TreeSet<String>();
        for (String s : LHS)
        {
            lhsSet.add (s);
        }

        // Only elements of RHS that also occur in LHS are kept. For example, LHS {"b","a"} and RHS
        // {"a","c"} give {"a"}.
        SortedSet<String> toReturn = new TreeSet<String>();
        for (String s: RHS)
        {
            if (lhsSet.contains(s))
            {
                toReturn.add(s);
            }
        }

        return toReturn.toArray(new String [] {});
    }

    /**
     * @return String [] that contains a sorted difference
     * between the LHS and RHS strings. The order of these
     * arguments is important.
     */
    public static String [] getSortedDifference(String LHS[], String RHS[])
    {
        // LHS minus RHS, sorted, with duplicates collapsed. For example, {"c","a","b"} minus
        // {"b","x"} gives {"a","c"}. Names only in RHS are ignored.
        if ((LHS == null) || (RHS == null)) {
            return null;
        }

        SortedSet<String> lhsSet = new TreeSet<String>();
        for (String s : LHS)
        {
            lhsSet.add (s);
        }

        // Explicitly subtract all the RHS elements from the LHS.
        for (String s : RHS)
        {
            lhsSet.remove (s);
        }

        return lhsSet.toArray(new String [] {});
    }

    /**
     * @return String[] returns a sorted list of strings. If strings is null,
     *              then null is returned.
     */
    public static String [] getSortedList(String strings [])
    {
        if (strings == null) {
            return null;
        }

        SortedSet<String> set = new TreeSet<String>();
        for (String s : strings)
        {
            set.add (s);
        }

        return set.toArray(new String [0]);
    }

    /**
     * @return String []  the lines of string separated by the new-line
     * character, skipping blank lines; lines are trimmed if trim is set.
     */
    public static String [] splitStringOnNewlines(String string, boolean trim)
    {
        final char newline = '\n';
        LinkedList<String> toReturn = new LinkedList<String>();

        // ...now split up the arguments.
        int nStart = 0, nEnd = -1;
        while (nStart < string.length())
        {
            nEnd = string.indexOf(newline, nStart);
            // indexOf returns -1 when no newline is left, so the last line runs to the end of the
            // string.
            if (nEnd < nStart)
            {
                // Setting nEnd to the length makes nStart pass the end, which ends the loop.
                nEnd = string.length();
            }

            // Start matching the next string.
            String sub = string.substring(nStart, nEnd);
            String trimmed = sub.trim();
            // Blank or whitespace-only lines are dropped even when trim is false. For example, " a
            // \n\n b" gives ["a", "b"] trimmed, or [" a ", " b"] untrimmed.
            if (trimmed.length() > 0)
            {
                if (trim)
                {
                    toReturn.addLast(trimmed);
                }
                else
                {
                    toReturn.addLast(sub);
                }
            }

            // search after the newline character.
            nStart = nEnd + 1;
        }

        return toReturn.toArray(new String [toReturn.size()]);
    }
}
