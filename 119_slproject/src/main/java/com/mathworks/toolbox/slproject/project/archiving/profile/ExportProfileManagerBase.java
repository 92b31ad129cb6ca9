/*
 * Manages export profiles stored in the project metadata. Creating writes an "Info" node holding
 * the name at the profile's UUID-derived path. Listing reads the children of the profiles root and
 * wraps each "ExportProfile" entry in an ExportProfileBase that shares the same metadata and path
 * managers. Deleting removes the profile's path. Every operation runs under the metadata manager's
 * read or write lock.
 */
package com.mathworks.toolbox.slproject.project.archiving.profile;

import com.mathworks.toolbox.cmlinkutils.threads.lock.AcquiredLock;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.MapUtil;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeSpecification;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathManager;
import com.mathworks.toolbox.slproject.project.metadata.PathElement;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataManagerSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ExportProfileManagerBase implements ExportProfileManager
{
    private final MetadataPathManager fPathManager;
    private final MetadataManager fMetadataManager;

    /**
     * Both managers come from the same set, so the profiles created here resolve paths against the
     * store they write to.
     */
    public ExportProfileManagerBase(ProjectMetadataManagerSet set)
    {
        fPathManager = set.getMetadataPathManager();
        fMetadataManager = set.getMetadataManager();
    }

    @Override
    public void createProfile(ExportProfileSpecification spec) throws ProjectException
    {
        // The spec's UUID picks the path. For example, ExportProfileSpecification("Release") gets
        // a generated UUID and a node with Name set to "Release".
        try (AcquiredLock lock = AcquiredLock.take(fMetadataManager.getWriteLock())) {
            MetadataPath path = fPathManager.getPathForExportProfile(spec.getUUID());
            MetadataNodeSpecification nodeSpec = new MetadataNodeSpecification("Info");
            // Uses ExportProfileBase's key so that getName on the resulting profile finds the
            // name.
            nodeSpec.put(ExportProfileBase.PROFILE_NAME, spec.getName());

            fMetadataManager.set(MapUtil.mapFrom(path, nodeSpec));
        }
    }

    @Override
    public Collection<ExportProfile> getProfiles() throws ProjectException
    {
        try (AcquiredLock lock = AcquiredLock.take(fMetadataManager.getReadLock())) {
            MetadataPath rootPath = fPathManager.getExportProfilesRoot();
            // Without a defined root there are no stored profiles, so an empty list is returned
            // instead of listing children.
            if (!fMetadataManager.isPathDefined(rootPath))
                return new ArrayList<>();

            Collection<MetadataPath> childLocations = fMetadataManager.getChildLocations(rootPath);
            return ListTransformer.transform(childLocations, new Transformer<MetadataPath, ExportProfile, ProjectException>()
            {
                @Override
                public ExportProfile transform(MetadataPath element) throws ProjectException {
                    PathElement leaf = element.getLeaf();
                    // Children of any other type yield null rather than a profile.
                    if(!leaf.getType().equals("ExportProfile"))
                        return null;

                    String uuid = leaf.getLocation();
                    // The name is read through the path rebuilt from the leaf's location, the same
                    // path ExportProfileBase uses for that UUID.
                    String name = fMetadataManager.get(fPathManager.getPathForExportProfile(uuid)).get(ExportProfileBase.PROFILE_NAME);

                    ExportProfileSpecification spec = new ExportProfileSpecification(name, uuid);

                    // Each profile reads its filters and name from the store on demand, so this
                    // list holds no copied filter data.
                    return new ExportProfileBase(spec, fMetadataManager, fPathManager);
                }
            });
        }
    }

    @Override
    public void deleteProfile(ExportProfile profile) throws ProjectException
    {
        profile.getUUID();

        try (AcquiredLock lock = AcquiredLock.take(fMetadataManager.getWriteLock())) {
            // Only the passed profile's UUID is used, so any profile object with the same UUID
            // deletes the same stored profile.
            MetadataPath path = fPathManager.getPathForExportProfile(profile.getUUID());
            fMetadataManager.remove(Arrays.asList(path));
        }
    }
}
