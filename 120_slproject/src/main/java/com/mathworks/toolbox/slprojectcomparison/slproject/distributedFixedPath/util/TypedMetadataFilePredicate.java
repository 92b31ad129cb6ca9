/*
 * Accepts a file as metadata only when three checks pass, in this order. Its extension must be
 * exactly ".xml", its name must not contain ".type.", and its canonical path must lie under the
 * comparison temp directory or under a selectable metadata root of the file's project. The checks
 * short-circuit, so the location check runs only for files that pass both name checks.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util;

import com.mathworks.comparisons.log.SingletonComparisonLogger;
import com.mathworks.toolbox.shared.computils.file.ComparisonsTempDirManager;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.project.metadata.MetadataRoots;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;
import com.mathworks.util.Predicate;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;

/**
 * Predicate to determine if an file is a metadata file
 * 
 *
 */
public class TypedMetadataFilePredicate implements Predicate<File>
{
    final private String fType;
    
    public TypedMetadataFilePredicate(String type)
    {
        fType = type;
    }
    
    @Override
    public boolean accept(File file)
    {
        return hasValidExtension(file) && !hasTypeStructure(file) && isInAnExpectedLocation(file);
    }

    private static boolean hasValidExtension(File file)
    {
        String extension = FileUtil.getFileExtension(file);
        // A null extension is rejected. The comparison is case sensitive, so ".XML" is rejected
        // too.
        return extension != null && extension.equals(".xml");
    }

    private static boolean hasTypeStructure(File file)
    {
        // For example, "a.type.xml" is rejected while "a.xml" passes.
        return file.getName().contains(".type.");
    }
    
    private boolean isInAnExpectedLocation(File file)
    {
        String path = null;
        try
        {
            path = file.getCanonicalPath();
        } 
        catch (IOException e)
        {
            SingletonComparisonLogger.getInstance().log(Level.WARNING, e);
            // A file whose canonical path cannot be resolved is rejected outright.
            return false;
        }  
        
        try
        {
            if(path.contains(ComparisonsTempDirManager.getRootDir().getCanonicalPath()))
            {
                return true;
            }
        }
        catch (IOException e)
        {
            // A failure to resolve the temp root is only logged, and the project roots are still
            // tried.
            SingletonComparisonLogger.getInstance().log(Level.WARNING, e);
        }
        
        File root = ProjectMetadataLocation.getProjectRoot(file);
        if(root != null)
        {
            // Each selectable root uses '/' and is converted to the platform separator before
            // being appended to the project root. The test is a substring match on the canonical
            // path: root /p with folder a/b matches /p/a/b/x.xml.
            for(String projectFolder : (Collection<String>) (Collection) MetadataRoots.getSelectableRoots())
            {
                projectFolder = projectFolder.replace("/", File.separator);
                String projectFileLocation = root + File.separator + projectFolder;
                if(path.contains(projectFileLocation))
                {
                    return true;
                }
            }
        }
        
        return false;
    }
}
