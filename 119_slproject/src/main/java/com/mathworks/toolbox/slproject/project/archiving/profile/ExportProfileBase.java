/*
 * Export profile persisted in the project metadata store. The profile node sits at a path derived
 * from its UUID and holds the name under "Name". Each filter item is a node holding its data under
 * "Data". Reads take the metadata manager's read lock and writes take its write lock, each for the
 * whole operation. getFilters walks two levels below the profile node, reading each parent's
 * location as the item type and each "Filter" leaf's location as the item UUID, and returns
 * immutable snapshots.
 */
package com.mathworks.toolbox.slproject.project.archiving.profile;

import com.mathworks.toolbox.cmlinkutils.threads.lock.AcquiredLock;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeSpecification;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathManager;
import com.mathworks.toolbox.slproject.project.metadata.PathElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ExportProfileBase implements ExportProfile
{
    /**
     * Key of the name entry in the profile node; ExportProfileManagerBase writes and reads the
     * same key.
     */
    public static final String PROFILE_NAME = "Name";
    /**
     * Key of the data entry in each filter node; add writes it and read reads it back.
     */
    public static final String ITEM_DATA = "Data";

    /**
     * Key from which the path manager derives this profile's metadata path for every read and
     * write.
     */
    private final String fUuid;
    private final MetadataManager fMetadataManager;
    private final MetadataPathManager fPathManager;

    private final String fName;

    public ExportProfileBase(ExportProfileSpecification spec, MetadataManager metadataManager, MetadataPathManager pathManager)
    {
        fUuid = spec.getUUID();
        fName = spec.getName();
        fMetadataManager = metadataManager;
        fPathManager = pathManager;
    }

    @Override
    public Collection<ExportStrategyItem> getFilters() throws ProjectException {
        // The read lock is held across both listing levels and every node read, so all items come
        // from one locked pass.
        try (AcquiredLock lock = AcquiredLock.take(fMetadataManager.getReadLock())) {
            Collection<MetadataPath> locations = fMetadataManager.getChildLocations(fPathManager.getPathForExportProfile(fUuid));

            // For each child of the profile node, the first transformer lists that child's own
            // children, and accumulate gathers those lists. The second transformer turns each
            // gathered path into an item through read.
            return ListTransformer.transform(ListTransformer.accumulate(new Transformer<MetadataPath, Collection<MetadataPath>, ProjectException>()
            {
                @Override
                public Collection<MetadataPath> transform(MetadataPath element) throws ProjectException
                {
                    return fMetadataManager.getChildLocations(element);
                }
            }, locations), new Transformer<MetadataPath, ExportStrategyItem, ProjectException>() {
                        @Override
                        public ExportStrategyItem transform(MetadataPath path) throws ProjectException {
                            return read(path);
                        }
                    });
        }
    }

    /**
     * Builds one item from a grandchild path of the profile. Leaves whose type is not "Filter"
     * yield null instead of an item.
     */
    private ExportStrategyItem read(MetadataPath path) throws ProjectException
    {
        PathElement leaf = path.getLeaf();
        if (!leaf.getType().equals("Filter"))
            return null;

        String uuid = leaf.getLocation();
        MetadataNode node = fMetadataManager.get(path);

        // The type is the parent's location. For example, a parent at location "Label" with a
        // Filter leaf at location u gives type "Label" and UUID u.
        String type = path.getParent().getLeaf().getLocation();
        String data = node.get(ITEM_DATA);

        return new ImmutableExportStrategyItem(data, uuid, type);
    }

    /**
     * Snapshot of one stored item. Its values are fixed when read, so later store changes do not
     * alter it.
     */
    private static class ImmutableExportStrategyItem implements ExportStrategyItem
    {
        private final String fData;
        private final String fUuid;
        private final String fType;

        private ImmutableExportStrategyItem(String data, String uuid, String type)
        {
            fData = data;
            fUuid = uuid;
            fType = type;
        }

        @Override
        public String getData() {
            return fData;
        }

        @Override
        public String getType() {
            return fType;
        }

        @Override
        public String getUUID() {
            return fUuid;
        }
    }

    /**
     * Every item's path and node are collected first and then written with a single set call under
     * the write lock. Items whose paths are equal collapse to the last one, since map keys are
     * unique.
     */
    @Override
    public void add(Collection<ExportStrategyItem> items) throws ProjectException
    {
        Map<MetadataPath, MetadataNode> map = new HashMap<>();

        try (AcquiredLock lock = AcquiredLock.take(fMetadataManager.getWriteLock())) {
            for (ExportStrategyItem item : items) {
                // The path manager places the item under this profile. The type and UUID must be
                // recoverable from that path, because read takes them only from the path.
                MetadataPath pathForItem = fPathManager.getPathForExportItem(this, item);

                // Only the item's data goes into the node; nothing else about the item is stored
                // there.
                MetadataNodeSpecification spec = new MetadataNodeSpecification("Info");
                spec.put(ITEM_DATA, item.getData());

                map.put(pathForItem, spec);
            }

            fMetadataManager.set(map);
        }
    }

    @Override
    public void remove(Collection<ExportStrategyItem> items) throws ProjectException
    {
        // Paths are computed before the lock is taken; only the removal itself runs under the
        // write lock.
        Collection<MetadataPath> paths = ListTransformer.transform(items, new Transformer<ExportStrategyItem, MetadataPath, ProjectException>() {
            @Override
            public MetadataPath transform(ExportStrategyItem element) throws ProjectException
            {
                return fPathManager.getPathForExportItem(ExportProfileBase.this, element);
            }
        });

        try (AcquiredLock lock = AcquiredLock.take(fMetadataManager.getWriteLock())) {
            fMetadataManager.remove(paths);
        }
    }

    @Override
    public String getName() throws ProjectException {
        // The name is read from the store on each call, so changes made by setName are seen here.
        try (AcquiredLock lock = AcquiredLock.take(fMetadataManager.getReadLock())) {
            return fMetadataManager.get(fPathManager.getPathForExportProfile(fUuid)).get(PROFILE_NAME);
        }
    }

    @Override
    public void setName(String name) throws ProjectException
    {
        // Fetching the node, replacing its name entry and writing it back all happen under one
        // write lock. The node's other entries are written back as fetched.
        Map<MetadataPath, MetadataNode> nodesToSet = new HashMap<>();

        // The path is derived before locking, since it depends only on the UUID.
        MetadataPath path = fPathManager.getPathForExportProfile(fUuid);

        try (AcquiredLock lock = AcquiredLock.take(fMetadataManager.getWriteLock())) {
            MetadataNode node = fMetadataManager.get(path);
            node.put(PROFILE_NAME, name);

            nodesToSet.put(path, node);

            fMetadataManager.set(nodesToSet);
        }
    }

    @Override
    public String getUUID() {
        return fUuid;
    }
}
