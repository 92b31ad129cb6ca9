package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.mlwidgets.explorer.model.EntryDecorations;

/*
 * Stand-in for the host's file browser library class
 * com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils (not in any part). Called members only.
 */
public class UiFileSystemUtils {
    private UiFileSystemUtils() {
    }

    /**
     * Orders file names as a file browser shows them: ignoring case, and runs of digits by their
     * value, so "file2" comes before "file10".
     */
    public static int compareFileNamesForDisplay(String first, String second) {
        int i = 0;
        int j = 0;
        while (i < first.length() && j < second.length()) {
            char a = first.charAt(i);
            char b = second.charAt(j);
            if (Character.isDigit(a) && Character.isDigit(b)) {
                int endA = i;
                while (endA < first.length() && Character.isDigit(first.charAt(endA))) {
                    endA++;
                }
                int endB = j;
                while (endB < second.length() && Character.isDigit(second.charAt(endB))) {
                    endB++;
                }
                int result = new java.math.BigInteger(first.substring(i, endA))
                        .compareTo(new java.math.BigInteger(second.substring(j, endB)));
                if (result != 0) {
                    return result;
                }
                i = endA;
                j = endB;
            } else {
                int result = Character.compare(Character.toLowerCase(a), Character.toLowerCase(b));
                if (result != 0) {
                    return result;
                }
                i++;
                j++;
            }
        }
        return (first.length() - i) - (second.length() - j);
    }

    /** The decoration's value for the entry, from the registry's info providers, computed on this thread. */
    public static Object getDecorationSynchronously(FileSystemEntry entry, FileDecoration<?> decoration,
                                                    ExtensionRegistry registry) {
        return new EntryDecorations(entry, registry).get(decoration);
    }

    /** Writes the template's content again into a new file that was renamed, so it fits the new name. */
    public static void updateNewFile(FileSystemEntry entry, NewFileTemplate template) throws java.io.IOException {
        FileSystemTransaction transaction = entry.getSystem().createTransaction();
        template.writeDefaultContent(transaction, entry.getLocation());
        transaction.close();
    }

    /** Orders folders before files, and each kind by the given order. */
    public static java.util.Comparator<FileSystemEntry> separateFoldersFromFiles(
            final java.util.Comparator<? super FileSystemEntry> order) {
        return (a, b) -> a.isFolder() != b.isFolder() ? (a.isFolder() ? -1 : 1) : order.compare(a, b);
    }

    /** The icon the extensions give the location, whether or not a file is there. */
    public static javax.swing.Icon getIconEvenIfNonExistent(com.mathworks.matlab.api.explorer.FileSystem system,
            com.mathworks.matlab.api.explorer.FileLocation location, ExtensionRegistry registry) {
        FileSystemEntry entry;
        try {
            entry = system.getEntry(location);
        } catch (java.io.IOException x) {
            entry = com.mathworks.matlab.api.explorer.FileSystemEntryFactory.createBasicFileSystemEntry(
                    system, location, false, false, 0, 0, 0, false);
        }
        return (javax.swing.Icon) getDecorationSynchronously(entry,
                com.mathworks.matlab.api.explorer.CoreFileDecoration.ICON, registry);
    }
}
