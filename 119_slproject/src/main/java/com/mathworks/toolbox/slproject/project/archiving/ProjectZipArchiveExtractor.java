package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;
import com.mathworks.toolbox.slproject.project.util.file.ZipReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

/**
 * Archive extractor which uses a ZipReader.
 */
public class ProjectZipArchiveExtractor implements ProjectArchiveExtractor
{
    private static final String ROOT_LOCATION = "main";

    private final File fZipFile;
    private final FutureTask<Roots> fRootsFuture;

    /**
     * Construct an extractor for the specified file.
     *
     * @param archive zip file to extract
     */
    public ProjectZipArchiveExtractor(final File archive)
    {
        fZipFile = archive;
        // The roots are worked out at most once and shared by findProjectRoots and extract. A
        // FutureTask also keeps a failure, so every later call reports the same error instead of
        // reading the ZIP again.
        fRootsFuture = new FutureTask<>(() -> Roots.calculateRoots(fZipFile));
    }

    @Override
    public Collection<File> findProjectRoots(final File destination) throws ProjectException
    {
        return waitForRoots().getAllRoots(destination);
    }

    @Override
    public File extract(final File destination) throws ProjectException
    {
        // Work out the root directory to use within the ZIP.
        final File targetLocation = waitForRoots().getMainRoot(destination);

        // Extract all files to it.
        try (final ZipReader reader = new ZipReader(fZipFile))
        {
            // The whole archive is extracted into the destination itself; the main root returned
            // below is a folder inside it.
            reader.decompressFiles(destination, new ArrayList<>());
        }
        catch(IOException ex)
        {
            throw new CoreProjectException(ex);
        }

        return targetLocation;
    }

    /**
     * Fetch the results of determining this ZIP's file headers from the Future.
     *
     * @return results of examining the headers of the zip file
     * @throws ProjectException if there was a problem reading the zip file headers
     */
    private Roots waitForRoots() throws ProjectException
    {
        // This FutureTask will execute the task on this thread if it was not already run asynchronously.
        fRootsFuture.run();
        return MatlabUtils.getUserMVMResult(fRootsFuture);
    }

    /**
     * Holds the results of examining which folders to create from the ZIP.
     */
    private static class Roots
    {
        /**
         * Main root name.
         */
        final String fMain;

        /**
         * Other references requiring root names.
         */
        final Collection<String> fReferenced;

        private Roots(final String main, final Collection<String> referenced)
        {
            fMain = main;
            fReferenced = referenced;
        }

        /**
         * Examine the ZIP headers in order to assign reasonable root folder names.
         *
         * @param zipFile ZIP archive to examine
         * @return roots to extract into
         * @throws CoreProjectException if there was a problem reading the ZIP headers, or if the ZIP is not a valid
         * project file
         */
        static Roots calculateRoots(final File zipFile) throws ProjectException
        {
            // Each entry ending in a core path gives its prefix as a root. For example, core path
            // "X" and entry "main/X" give "main/", and a top-level "X" gives "".
            final Collection<String> relativePaths = ProjectMetadataLocation.getRelativeCoreFilePaths();
            try (final ZipReader reader = new ZipReader(zipFile))
            {
                // Find the files we recognize in the zip file and collect the folders they are under.
                final Collection<String> roots = new HashSet<>();
                final Collection<String> entries = reader.getAllPaths();
                for (final String path : relativePaths)
                {
                    final Collection<String> found = entries.stream()
                        .filter(entry -> entry.endsWith(path))
                        .map(entry -> entry.substring(0, entry.length() - path.length()))
                        .collect(Collectors.toList());
                    roots.addAll(found);
                }

                // If there's only one entry, use it and move on.
                if (roots.size()==1)
                {
                    return new Roots(roots.iterator().next(),Collections.emptyList());
                }

                // If one of the roots is the top level, use it as the main, and treat the rest as reference roots.
                if (roots.remove(""))
                {
                    return new Roots("", roots);
                }

                // Otherwise we have multiple roots, but none at the top level.
                // Use the 'main' folder as the main root, and treat all other found roots as reference roots.
                final String rootsDotStar = ROOT_LOCATION + File.separator;
                if (!roots.contains(rootsDotStar))
                {
                    throw new CoreProjectException("interface.project.extractProject.notProjectZip");
                }
                roots.remove(rootsDotStar);
                // The main root is stored without the separator; File resolves both forms to the
                // same folder.
                return new Roots(ROOT_LOCATION,roots);
            }
            catch (IOException ex)
            {
                throw new CoreProjectException(ex);
            }
        }

        /**
         * Get the File specifying the root for the current project's files.
         *
         * @param destination root destination folder specified for extraction. i.e. thats the exact folder that the
         * user picks as Destination location.
         * @return destination for project's 'main' files
         */
        File getMainRoot(final File destination)
        {
            // With an empty main root, the result is the destination folder itself.
            return new File(destination,fMain);
        }

        /**
         * Get all extraction Files specified by this object.
         *
         * @param destination root destination folder specified for extraction. i.e. thats the exact folder that the
         * user picks as Destination location.
         * @return Files specified by this object
         */
        Collection<File> getAllRoots(final File destination)
        {
            final Collection<File> roots = fReferenced.stream()
                .map(root -> new File(destination,root))
                .collect(Collectors.toList());
            // The main root is added after all referenced roots.
            roots.add(getMainRoot(destination));
            return roots;
        }
    }
}
