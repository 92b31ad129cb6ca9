/*
 * Captures the current state of a project as a snapshot made of file entries for the project root,
 * a creation time string and an in-memory copy of the project metadata. generate fills a
 * ProjectSnapshotBuilder in three steps and then asks it for the snapshot. The file step first
 * gathers names to skip from three places: the metadata root folders, the source control adapter
 * for the project root, and the project manager. File and source control failures are wrapped in
 * CoreProjectException.
 */
package com.mathworks.toolbox.slproject.project.snapshot;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.pool.shared.SingletonPooledCmStatusCacheProvider;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.toolbox.cmlinkutils.file.change.SnapshotGenerator;
import com.mathworks.toolbox.cmlinkutils.file.change.checksum.RelativePathChecksumSnapshotGenerator;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.MetadataArchiver;
import com.mathworks.toolbox.slproject.project.metadata.MetadataRoots;
import com.mathworks.toolbox.slproject.project.metadata.memory.InMemoryMetadataManager;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class CoreProjectSnapshotGenerator implements ProjectSnapshotGenerator
{
    private final ProjectManager fProjectManager;

    public CoreProjectSnapshotGenerator(ProjectManager projectManager)
    {
        fProjectManager = projectManager;
    }

    @Override
    public ProjectSnapshot generate() throws ProjectException
    {
        final ProjectSnapshotBuilder builder = new ProjectSnapshotBuilder();

        // Files are gathered first, so a failure while scanning or querying source control stops
        // generation before the date and metadata are captured.
        setFiles(builder);
        setDate(builder);
        setMetadataManager(builder);

        return builder.generateSnapshot();
    }

    private void setDate(ProjectSnapshotBuilder builder)
    {
        // Formats the current time with a long date style and a medium time style in the default
        // locale. SnapshotUtil later tries to parse this text back and shows it unchanged when it
        // can't.
        builder.setDate(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM).format(new Date()));
    }

    private void setFiles(ProjectSnapshotBuilder builder) throws ProjectException
    {
        final File root = fProjectManager.getProjectRoot();
        final Collection<String> ignorableFiles = new ArrayList<String>();

        // Names from all three sources go into one list, which is handed with the root to the
        // checksum snapshot generator.
        ignorableFiles.addAll(MetadataRoots.getSupportedRootFolders());
        ignorableFiles.addAll(checkSourceControlForIgnoredFiles());
        ignorableFiles.addAll(fProjectManager.getIgnorableFileNames());

        final SnapshotGenerator generator = new RelativePathChecksumSnapshotGenerator(root, ignorableFiles);

        try
        {
            builder.setFileSnapshots(generator.getSnapshot());
        }
        catch (FileException e)
        {
            // A file failure while building the entries surfaces as CoreProjectException, so
            // generate only ever throws ProjectException types.
            throw new CoreProjectException(e);
        }
    }

    private void setMetadataManager(ProjectSnapshotBuilder builder) throws ProjectException
    {
        // The snapshot holds the new in-memory manager that the archiver writes into, not the
        // project manager's own metadata store.
        final MetadataArchiver archiver = fProjectManager.createMetadataArchiver();
        final InMemoryMetadataManager manager = new InMemoryMetadataManager();

        archiver.copy(manager);

        builder.setMetadataManager(manager);
    }

    private Collection<String> checkSourceControlForIgnoredFiles() throws ProjectException
    {
        CmStatusCache cache = null;
        try
        {
            // A pooled cache is requested for the project root on every call, and the finally
            // block disposes it whether the lookup returns, finds no adapter or throws.
            cache = SingletonPooledCmStatusCacheProvider.getInstance().provideCacheFor(new ProjectCMInteractor(), fProjectManager.getProjectRoot(), false);
            InternalCMAdapter adaptor = cache.getAdapter();

            // A null adapter yields an empty list, so no source control names are added to the
            // skip list.
            return adaptor == null ? new ArrayList<String>() : adaptor.getForbiddenFileNames();
        }
        catch (ConfigurationManagementException e)
        {
            throw new CoreProjectException(e);
        }
        finally
        {
            // cache stays null when provideCacheFor itself throws, leaving nothing to dispose.
            if(cache != null)
            {
                cache.dispose();
            }
        }
    }
}
