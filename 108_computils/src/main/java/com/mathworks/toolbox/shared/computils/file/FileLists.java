package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.file.filters.ExcludeListFilter;
import com.mathworks.toolbox.shared.computils.file.filters.PassThroughFileFilter;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.NativeJava;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Utility class containing helper functions for getting file lists
 */
public class FileLists
{
    /**
     * Disallow instantiation
     */
    private FileLists()
    {
    }

    /**
     * @param aFile    The folder to search for files and folders under
     * @param exclusions The names to exclude
     * @return A list of files and folders under a folder whose names do not match the excluded names
     */
    public static Collection<File> listAllChildren(final File aFile, final Collection<String> exclusions)
    {
        // A HashSet holds each file once and keeps no order.
        final Collection<File> children = new HashSet<>();
        recursivelyCollectChildFilesInCollection(aFile, children, new ExcludeListFilter(exclusions));
        return children;
    }

    /**
     * @param aFile The folder to search for files and folders under
     * @param fileFilter The filter the files and folders must pass
     * @return A list of files and folders
     */
    public static Collection<File> listAllChildren(final File aFile, final FileFilter fileFilter)
    {
        final Collection<File> children = new HashSet<>();
        recursivelyCollectChildFilesInCollection(aFile, children, fileFilter);
        return children;
    }

    /**
     * @param aFile The folder to search for files and folders under
     * @return A list of files and folders
     */
    public static Collection<File> listAllChildren(final File aFile)
    {
        final Collection<File> children = new HashSet<>();
        recursivelyCollectChildFilesInCollection(aFile, children, new PassThroughFileFilter());
        return children;
    }

    /**
     * @param aFile The file to search for files and folders under
     * @param w     The collection to recursively collect all the children of aFile into.
     * @param fileFilter The filter the files and folders must pass
     */

    private static void recursivelyCollectChildFilesInCollection(final File aFile, final Collection<File> w, final FileFilter fileFilter)
    {
        // Rejecting a folder prunes its whole subtree. The root itself is never added to the
        // result.
        if (!fileFilter.accept(aFile))
        {
            return;
        }
        final Collection<File> children = listFiles(aFile);

        for (final File currfile : children)
        {
            // A rejected child is left out, and the recursive call below returns at once for it,
            // so nothing under it is collected either.
            if (fileFilter.accept(currfile))
            {
                w.add(currfile);
            }
            recursivelyCollectChildFilesInCollection(currfile, w, fileFilter);
        }
    }

    public static Collection<File> listFiles(final File aFile)
    {
        final Collection<File> children = new ArrayList<>();
        // Children are built from the absolute parent path, so the results are absolute even for a
        // relative input.
        final String parentPath = aFile.getAbsolutePath();
        NativeJava.listFiles(parentPath, new AsyncReceiver<NativeJava.StatEntry>()
        {

            @Override
            public boolean receive(final NativeJava.StatEntry value)
            {
                children.add(new File(parentPath, value.getName()));
                return true;
            }
        });
        return children;
    }
}
