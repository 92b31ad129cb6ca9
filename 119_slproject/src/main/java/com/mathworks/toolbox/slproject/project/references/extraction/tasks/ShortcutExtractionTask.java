package com.mathworks.toolbox.slproject.project.references.extraction.tasks;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroupDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.references.extraction.RootTransformer;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Implementation of {@link com.mathworks.toolbox.slproject.project.references.extraction.ExtractionTask
 * ExtractionTask} that transfers appropriate custom entry points from the source
 * project to the target project.
 */
public class ShortcutExtractionTask extends OptionalExtractionTask {
    private final ProjectManager fSourceProject;
    private final Collection<EntryPoint> fEntryPointsToTransfer = new ArrayList<EntryPoint>();

    /**
     * Creates a new {@code ShortcutExtractionTask}.
     *
     * @param project  the source project
     */
    public ShortcutExtractionTask(ProjectManager project) {
        fSourceProject = project;
    }

    /** {@inheritDoc} */
    public String getDescription() {
        return SlProjectResources.getString("referenceExtractor.task.shortcut");
    }

    @Override
    public String getProgressMessage() {
        return SlProjectResources.getString("referenceExtractor.task.progress.shortcut");
    }

    /** {@inheritDoc} */
    public void planExtraction(final File extractionRoot) throws ProjectException {
        // get a list of valid entry points to copy
        final EntryPointManager sourceEntryPointManager = fSourceProject.getEntryPointManager();
        try {
            // Keeps entry points whose file FileUtil.isParent places under extractionRoot. An
            // IOException from that check is rethrown as a CoreProjectException.
            fEntryPointsToTransfer.addAll(ListTransformer.transform(sourceEntryPointManager.getEntryPoints(), new Transformer<EntryPoint, EntryPoint, IOException>() {
                public EntryPoint transform(EntryPoint entryPoint) throws IOException {
                    return FileUtil.isParent(extractionRoot, entryPoint.getFile()) ? entryPoint : null;
                }
            }));
        } catch (IOException e) {
            throw new CoreProjectException(e);
        }
    }

    /** {@inheritDoc} */
    public void extract(ProjectManager targetProject, final RootTransformer rootTransformer) throws ProjectException {
        // rewrite all entry point locations
        final Collection<EntryPoint> remappedEntryPoints = ListTransformer.transform(fEntryPointsToTransfer, new Transformer<EntryPoint, EntryPoint, ProjectException>() {
            public EntryPoint transform(EntryPoint entryPoint) throws ProjectException {
                // The file is remapped on the new definition, not on the planned entry point, so
                // fEntryPointsToTransfer keeps the source locations.
                final EntryPointDefinition remapped = new EntryPointDefinition(entryPoint);
                remapped.setFile(rootTransformer.transform(remapped.getFile()));
                return remapped;
            }
        });

        final EntryPointManager targetEntryPointManager = targetProject.getEntryPointManager();
        // The group list is read once before the loop, and each group created inside the loop is
        // added to it, so a group shared by several entry points is created once.
        final Collection<EntryPointGroup> existingGroups = new ArrayList<EntryPointGroup>(targetEntryPointManager.getEntryPointGroups());

        for (EntryPoint entryPoint : remappedEntryPoints) {
            // create the entry point group, if necessary
            final EntryPointGroup entryPointGroup = entryPoint.getGroup();
            // Entry points whose group is null skip group creation.
            if (!existingGroups.contains(entryPointGroup) && entryPointGroup != null) {
                targetEntryPointManager.createEntryPointGroup(new EntryPointGroupDefinition(entryPointGroup));
                existingGroups.add(entryPointGroup);
            }

            // Each remapped entry point is set on the target manager as a fresh
            // EntryPointDefinition.
            targetEntryPointManager.setEntryPoint(new EntryPointDefinition(entryPoint));
        }
    }
}
