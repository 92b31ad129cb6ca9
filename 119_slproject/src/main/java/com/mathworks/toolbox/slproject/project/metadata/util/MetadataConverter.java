/*
 * Converts a project's metadata from its current storage format to the one built by a given
 * factory, and keeps source control in step. convert copies everything into an in-memory manager
 * first. It then removes the old metadata files from source control and deletes them from disk.
 * Finally it rebuilds the metadata through the desired factory from the in-memory copy and adds
 * the new files to source control. A status cache is obtained for the location up front and
 * disposed in a finally block. When the location is not under source control, a no-op action
 * manager makes the add and remove steps do nothing.
 */
package com.mathworks.toolbox.slproject.project.metadata.util;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.cache.RootSearchingCmStatusCacheFactory;
import com.mathworks.cmlink.management.pool.CmStatusCacheProvider;
import com.mathworks.cmlink.management.pool.shared.SingletonPooledCmStatusCacheProvider;
import com.mathworks.cmlink.util.behaviour.BasicCMActionManager;
import com.mathworks.cmlink.util.behaviour.CMActionManager;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.toolbox.shared.computils.file.FileDeleter;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.archiving.MetadataArchiver;
import com.mathworks.toolbox.slproject.project.metadata.MetadataFactoryFinder;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;
import com.mathworks.toolbox.slproject.project.metadata.memory.InMemoryMetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class MetadataConverter
{
    public static void convert(File location,
                               MetadataManagerFactory desiredManagerFactory) throws Exception
    {
        final CmStatusCacheProvider cacheProvider = SingletonPooledCmStatusCacheProvider.getInstance();
        // The cache comes from a shared pooled provider and is released by the dispose call in the
        // finally block below, even when a step throws.
        final CmStatusCache cmStatusCache = new RootSearchingCmStatusCacheFactory(cacheProvider, new ProjectCMInteractor()).provideCacheFor(location);
        try
        {
        final CMActionManager actionManager = provideFor(cmStatusCache);

        final FileStatusCache fileStatusCache = new FileStatusCache();
        // The source manager comes from the factory that MetadataFactoryFinder picks for this
        // directory, so it reads the metadata in whatever format is on disk now.
        final MetadataManager sourceMetadataManager = MetadataFactoryFinder.getManagerForDirectory(location).build(location, fileStatusCache);
        // The in-memory manager holds the full data while the files on disk are deleted; both
        // managers share one FileStatusCache.
        final MetadataManager tempMetadataManager = new InMemoryMetadataManagerFactory().build(location, fileStatusCache);

        //step one - copy from file to temporary in-memory metadata
        new MetadataArchiver(sourceMetadataManager, null, null).copy(tempMetadataManager);

        //step two - source control
        final Collection<File> oldMetadataLocations = sourceMetadataManager.getAllMetadataFiles();
        // Copied so the exclusions below leave the source manager's list intact; the full original
        // list is still passed to FileDeleter afterwards.
        final Collection<File> metadataFilesToRemove = new ArrayList<File>(oldMetadataLocations);
        // The core file and the metadata directory are left out of the source-control removal, yet
        // they remain in oldMetadataLocations and so are still passed to FileDeleter.
        metadataFilesToRemove.remove(new ProjectMetadataLocation(location).getCoreFile());
        metadataFilesToRemove.remove(new ProjectMetadataLocation(location).getDirectory());
        //remove old files from source control
        actionManager.remove(metadataFilesToRemove);
        //delete old files from disk
        FileDeleter.deleteFiles(oldMetadataLocations);

        //step three - copy from temporary in-memory metadata to new location
        final MetadataArchiver archiver = new MetadataArchiver(tempMetadataManager, null, null);
        // Built after the old files were deleted, so its contents come only from what the archiver
        // copies out of the in-memory manager.
        final MetadataManager newLocationMetadataManager = desiredManagerFactory.build(location, fileStatusCache);
        archiver.copy(newLocationMetadataManager);

        //step four - add new files to source control
        final Collection<File> newLocations = newLocationMetadataManager.getAllMetadataFiles();
        // The new files are added with the project location as the working folder.
        actionManager.add(newLocations, location);

        // Refreshes cached status for the location so it reflects the removed and added files
        // before the cache is disposed.
        cmStatusCache.refresh(location);
        }
        finally
        {
            // Runs whether or not conversion succeeded, so the pooled cache is always released.
            cmStatusCache.dispose();
        }
    }

    /**
     * Uses a real action manager backed by the cache's adapter when the location is under source
     * control, otherwise the no-op one.
     */
    private static CMActionManager provideFor(final CmStatusCache cmStatusCache)
    {
        if (cmStatusCache.usingCM())
        {
            final EventBroadcastingCMAdapter adapter = cmStatusCache.getAdapter();
            return new BasicCMActionManager(adapter);
        }
        else
        {
            return new NoOpCMActionManager();
        }
    }

    /**
     * Used when the location is not under source control: every operation returns without effect
     * and getCurrentRevision returns null.
     */
    private static class NoOpCMActionManager implements CMActionManager
    {
        public void add(final Collection<File> files, File workingFolder) throws ConfigurationManagementException
        {
            //do nothing
        }

        public void remove(final Collection<File> files) throws ConfigurationManagementException
        {
            //do nothing
        }

        public void checkout(final Collection<File> files) throws ConfigurationManagementException
        {
            //do nothing
        }

        public Revision getCurrentRevision(final File file) throws ConfigurationManagementException
        {
            //do nothing
            return null;
        }
    }
}
