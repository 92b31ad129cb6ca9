/*
 * Gives a project a persistent identifier kept in the name of a marker file, uuid-<id>.xml, in the
 * project's metadata directory. getUUID first calls ensureThatProjectHasUUID, which writes a
 * marker with a random id when none is found. It then reads the id back from the first matching
 * file name. Listeners registered here are told about each marker written.
 */
package com.mathworks.toolbox.slproject.project.metadata;

import com.mathworks.toolbox.shared.computils.file.FileSorter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.FileChangeRequestDispatcher;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FilenameUtils;

public class ProjectUUIDManager
{
    private final File fProjectRoot;

    /**
     * The listing filter and getUUID both rely on this prefix; any file in the metadata directory
     * whose name starts with it counts as a marker, whatever its extension.
     */
    private static final String FILE_PREFIX = "uuid-";

    private final FileChangeRequestDispatcher fFileChangeRequestDispatcher;

    public ProjectUUIDManager(File aProjectRoot)
    {
        fProjectRoot = aProjectRoot;
        fFileChangeRequestDispatcher = new FileChangeRequestDispatcher();
    }

    /*Ensure that there is an existing UUID in the metadata folder*/
    public void ensureThatProjectHasUUID()
    {
        if(getUUIDSpecifierFiles().isEmpty())
        {
            assignUUID();
        }
    }

    private void assignUUID()
    {
        assignUUID(UUID.randomUUID().toString());
    }

    public void assignUUID(String aUUID)
    {
        // The id lives only in the file name, so reading it back needs no parsing of the file's
        // content.
        File newUUIDFile = new File(getParentFolder(), FILE_PREFIX + aUUID + ".xml");
        try
        {
            MetadataXMLUtil.writeMetadata(newUUIDFile, new MetadataNodeSpecification("uuid"));
            ArrayList<File> noFiles = new ArrayList<File>();
            // Listeners get the new marker in the second collection of the post-write message; the
            // same empty list fills the other two.
            fFileChangeRequestDispatcher.dispatchPostWriteMessage(noFiles, Collections.singleton(newUUIDFile),
                    noFiles);
        }
        catch(IOException e)
        {
            // we are only writing the file name, so the failure is logged and nothing more is done
            ProjectExceptionHandler.logException(e);
        }
        catch(ProjectException p)
        {
            ProjectExceptionHandler.logException(p);
        }
    }

    public String getUUID() 
    {
        ensureThatProjectHasUUID();

        final Collection<File> uuidSpecifierFiles = getUUIDSpecifierFiles();

        String uuid;
        if(uuidSpecifierFiles.isEmpty())
        {
            // Reached when the marker could not be written, since assignUUID only logs failures. A
            // SHA-1 hex of the absolute root path then gives an id that stays the same for the
            // same location.
            uuid = DigestUtils.shaHex(fProjectRoot.getAbsolutePath());
        }
        else
        {
            // For uuid-1234.xml, removing the extension gives uuid-1234 and stripping the prefix
            // gives 1234. When several markers exist, the first in the sorted list wins.
            uuid = FilenameUtils.removeExtension(uuidSpecifierFiles.iterator().next().getName());
            if(uuid.startsWith(FILE_PREFIX))
            {
                uuid = uuid.substring(FILE_PREFIX.length());
            }
        }
        return uuid;
    }

    public void register(FileChangeRequestListener aListener)
    {
        fFileChangeRequestDispatcher.add(aListener);
    }

    public void unRegister(FileChangeRequestListener aListener)
    {
        fFileChangeRequestDispatcher.remove(aListener);
    }

    @SuppressWarnings({"unchecked"})
    public Collection<File> getUUIDSpecifierFiles()
    {
        final List<File> fileList = new ArrayList<File>();
        final File[] array = getParentFolder().listFiles(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                return name.startsWith(FILE_PREFIX);
            }
        });
        // listFiles returns null when the metadata directory does not exist or cannot be read;
        // that case yields an empty collection.
        if(array != null)
        {
            fileList.addAll(Arrays.asList(array));
        }
        return FileSorter.ascendingSort(fileList);
    }

    private File getParentFolder()
    {
        return new ProjectMetadataLocation(fProjectRoot).getDirectory();
    }
}
