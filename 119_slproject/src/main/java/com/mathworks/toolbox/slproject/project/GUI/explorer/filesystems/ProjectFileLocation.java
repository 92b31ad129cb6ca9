package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.util.PlatformInfo;

import java.io.File;

/**
 * File Locations for Projects.
 * These override the default equals method on Windows, where the string forms of the locations are compared.
 */
public class ProjectFileLocation extends FileLocation
{
    /**
     * Create a new {@link ProjectFileLocation} for the given {@link File}.
     *
     * @param projectFile - Any file under MSL control.
     */
    public ProjectFileLocation(final File projectFile)
    {
        super(projectFile);
    }

    /**
     * Override equals, so that comparison uses the string forms of the locations on Windows.
     *
     * @param o object to compare to
     * @return true if the objects are the same.
     */
    @Override
    public boolean equals(final Object o)
    {
        /* Off Windows the default comparison is used. */
        final boolean checkCase = !PlatformInfo.isWindows();
        // Off Windows, equality is the inherited comparison.
        if(checkCase){
            return super.equals(o);
        }

        // On Windows, two locations are equal when their string forms match, ignoring case. Any
        // object with the same string form counts as equal, not only a FileLocation.
        return o != null && this.toString().equalsIgnoreCase(o.toString());
    }
}
