/*
 * Rejects a file whose last name element exactly matches an excluded entry. The entries are copied
 * into a set at construction, and a null collection excludes nothing.
 */
package com.mathworks.toolbox.cmlinkutils.file.filters;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.HashSet;

public class ExcludeListFilter implements FileFilter {

    private final Collection<String> fExcludeList = new HashSet<String>();

    public ExcludeListFilter(final Collection<String> excludeList) {
        if (excludeList != null) {
            fExcludeList.addAll(excludeList);
        }
    }

    public boolean accept(final File file) {
        return !fExcludeList.contains(file.getName());        
    }

}
