/*
 * Describes a metadata path using an ordered chain of six describers, all sharing one path
 * manager. Both canDescribe and getDescriptionFor scan the chain from the front. The first
 * describer that accepts the path decides the answer, so the order of the list sets the priority.
 */
package com.mathworks.toolbox.slproject.project.metadata.info;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathManager;
import com.mathworks.toolbox.slproject.project.metadata.info.pathdescribers.CategoryPathDescriber;
import com.mathworks.toolbox.slproject.project.metadata.info.pathdescribers.EmptyPathDescriber;
import com.mathworks.toolbox.slproject.project.metadata.info.pathdescribers.FallbackPathDescriber;
import com.mathworks.toolbox.slproject.project.metadata.info.pathdescribers.FileMetadataPathDescriber;
import com.mathworks.toolbox.slproject.project.metadata.info.pathdescribers.LabelDataPathDescriber;
import com.mathworks.toolbox.slproject.project.metadata.info.pathdescribers.LabelPathDescriber;
import com.mathworks.toolbox.slproject.project.metadata.info.pathdescribers.MetadataPathDescriber;

import java.util.Arrays;
import java.util.Collection;

public class ProjectPathDescriber implements EntityDescriber<MetadataPath> {

    private final Collection<? extends EntityDescriber<MetadataPath>> fDescribers;

    public ProjectPathDescriber(MetadataPathManager pathManager) {
        // FallbackPathDescriber is last, so it is consulted only when the five before it decline;
        // moving an entry changes which describer wins for paths that several accept.
        fDescribers = Arrays.asList(new MetadataPathDescriber[]{
                new EmptyPathDescriber(pathManager),
                new LabelDataPathDescriber(pathManager),
                new FileMetadataPathDescriber(pathManager),
                new LabelPathDescriber(pathManager),
                new CategoryPathDescriber(pathManager),
                new FallbackPathDescriber(pathManager)});
    }

    @Override
    public boolean canDescribe(MetadataPath path) {
        // Returns true as soon as any describer accepts the path.
        for (EntityDescriber<MetadataPath> entityDescriber : fDescribers) {
            if (entityDescriber.canDescribe(path)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescriptionFor(MetadataPath path) throws ProjectException {
        // Uses the same scan as canDescribe, so the text comes from the describer that made
        // canDescribe true.
        for (EntityDescriber<MetadataPath> entityDescriber : fDescribers) {
            if (entityDescriber.canDescribe(path)) {
                return entityDescriber.getDescriptionFor(path);
            }
        }
        // When no describer accepts the path, callers get null rather than an exception.
        return null;
    }

}
