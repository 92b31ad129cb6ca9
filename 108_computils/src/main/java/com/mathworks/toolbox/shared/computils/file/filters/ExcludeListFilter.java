/*
 * Rejects files whose bare name is in a set copied at construction; a null list excludes nothing.
 */
package com.mathworks.toolbox.shared.computils.file.filters;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.HashSet;

/**
 * ExcludeListFilter filters out files listed by name in the exclude list.
 */
public class ExcludeListFilter implements FileFilter
{
    private final Collection<String> fExcludeList = new HashSet<>();

    public ExcludeListFilter(Collection<String> excludeList)
    {
        if (excludeList != null)
        {
            fExcludeList.addAll(excludeList);
        }
    }

    @Override
    public boolean accept(File file)
    {
        // Only the name is compared, exactly, so a listed name is excluded in every directory.
        return !fExcludeList.contains(file.getName());
    }
}
