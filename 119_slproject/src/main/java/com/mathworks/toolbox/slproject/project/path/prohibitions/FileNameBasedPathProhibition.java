/*
 * Adapts name-only rules to the File-based ProhibitedPathFolder contract. Both File methods pass
 * File.getName(), the last path component, to the abstract String overloads that subclasses
 * implement.
 */
package com.mathworks.toolbox.slproject.project.path.prohibitions;

import java.io.File;

abstract class FileNameBasedPathProhibition implements ProhibitedPathFolder
{
    protected abstract boolean isProhibited(String name);
    protected abstract String getReason(String name);

    @Override
    public boolean isProhibited(final File file)
    {
        return this.isProhibited(file.getName());
    }

    @Override
    public String getReason(final File file)
    {
        return this.getReason(file.getName());
    }
}
