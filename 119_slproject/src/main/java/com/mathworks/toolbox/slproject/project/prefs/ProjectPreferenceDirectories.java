/*
 * Works out where project preferences live on disk: a "Simulink Project" folder under the
 * preference property directory, or under sRootDir when that is non-null, and creates that folder
 * on demand through setup.
 */
package com.mathworks.toolbox.slproject.project.prefs;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;

public class ProjectPreferenceDirectories
{
    private static volatile File sRootDir = null;

    
    private ProjectPreferenceDirectories()
    {
    }

    
    public static File getPreferenceRoot()
    {
        String directory = Prefs.getPropertyDirectory();
        // Drops the last path segment, e.g. /a/b/c gives /a/b; a path with no separator gives -1,
        // and substring then throws.
        int lastSlash = directory.lastIndexOf(File.separatorChar);
        return new File(directory.substring(0, lastSlash));
    }

    
    private static File getReleaseRoot()
    {
        if (sRootDir == null) {
            return new File(Prefs.getPropertyDirectory());
        } else {
            return sRootDir;
        }
    }

    
    public static File getProjectPrefDir()
    {
        return new File(getReleaseRoot(), "Simulink Project");
    }

    
    public static void setup() throws ProjectException
    {
        File dir = getProjectPrefDir();

        // The check is needed because mkdirs also returns false when the folder already exists,
        // which would otherwise raise the exception.
        if (!dir.exists()) {
            boolean success = dir.mkdirs();
            if (!success) {
                throw new CoreProjectException("exception.file.dir.cantCreate", dir);
            }
        }
    }
}
