/*
 * Wraps a non-null File as a storage location, and treats two such locations as the same when
 * FileUtils reports that their files are the same file.
 */
package com.mathworks.widgets.datamodel;

import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.util.FileUtils;

import java.io.File;

import org.apache.commons.lang.Validate;

/**
 * Allows access to a file that acts as a storage location
 */
public class FileStorageLocation implements StorageLocation
{
    private final File fFile;
    
    public FileStorageLocation(String pathname)
    {
        this(new File(FileUtils.normalizePathname(pathname)));
        
        // Java requires the this(...) call to come first, so this null check runs after the path
        // has been normalized.
        Validate.notNull(pathname, "The given path cannot be null.");
    }
    
    public FileStorageLocation(File file)
    {
        Validate.notNull(file, "The given File cannot be null.");
        
        fFile = file;
    }

    public File getFile()
    {
        return fFile;
    }
    
    @Override
    public boolean isTheSameAs(StorageLocation anotherLocation)
    {
        // Returns false for a null location or one that is not a FileStorageLocation.
        return (anotherLocation != null) &&
                (anotherLocation instanceof FileStorageLocation &&
                FileUtils.areFilesTheSame(getFile(), ((FileStorageLocation) anotherLocation).getFile()));
    }

}
