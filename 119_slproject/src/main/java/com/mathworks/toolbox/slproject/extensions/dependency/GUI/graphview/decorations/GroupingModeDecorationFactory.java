/*
 * Builds the grouping-mode decorations offered for the dependency graph. They come from the file
 * table's size, date, dependency status and entry point columns, plus the source control columns
 * when source control is in use. Each column adds one GroupingModeDecoration per grouping mode it
 * reports. Every decoration already follows graph changes. Through listeners registered here, the
 * entry point decorations also refresh on entry point changes, and the source control ones refresh
 * on status cache updates. The returned order is size, date, status, entry points, then source
 * control.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.decorations;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.management.cache.CMStatusCacheListener;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.cache.RolledUpStatusCache;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.table.DateGroupingMode;
import com.mathworks.mlwidgets.explorer.model.table.SizeGroupingMode;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.columns.DependencyStatusColumn;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewSet;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectEntryPointActionColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectEntryPointGroupColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectFileCMRevisionColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectFileCMStatus;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.ProjectCachedConverterSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.Decoration;
import com.mathworks.widgets.grouptable.GroupingMode;

import java.awt.Paint;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds decorations whose output are based on grouping the list of files in a
 * project using criteria such as file size, status, etc.
 *
 */
public class GroupingModeDecorationFactory {
    /**
     * Holds only static factory methods and is not instantiated.
     */
    private GroupingModeDecorationFactory() {
    }

    /**
     * Called by DecorationRegistry, which lists these after the file type decoration and before
     * the project name and problem decorations.
     */
    public static Collection<Decoration<DependencyVertex, Paint>> createAllDecorations(
            DependencyViewSet viewSet, ExceptionHandler exceptionHandler) {

        ProjectManager manager = viewSet.getProjectManagementSet()
                .getProjectManager();
        DependencyManager dependencyManager = viewSet.getDependencyManager();
        ProblemManager problemManager = viewSet.getProblemManager();
        CmStatusCache cmStatusCache = viewSet.getProjectManagementSet()
                .getProjectCMStatusCache();
        ProjectCachedConverterSet converterSet = viewSet
                .getProjectManagementSet().getCachedConverterSet();

        Collection<Decoration<DependencyVertex, Paint>> decorations = new LinkedList<>();
        decorations.addAll(createFileSizeDecorations(dependencyManager,
                exceptionHandler));
        decorations.addAll(createFileDateDecorations(dependencyManager,
                exceptionHandler));
        decorations.addAll(createProjectStatusDecorations(manager,
                dependencyManager, problemManager, converterSet,
                exceptionHandler));
        decorations.addAll(createEntryPointDecorations(manager,
                dependencyManager, converterSet, exceptionHandler));
        // Checked once, when the decorations are built. A later change in source control use does
        // not add or remove the source control decorations here.
        if (cmStatusCache.usingCM()) {
            decorations
                    .addAll(createCMDecorations(
                            dependencyManager,
                            cmStatusCache,
                            viewSet.getProjectManagementSet()
                                    .getRolledUpStatusCache(), exceptionHandler));
        }
        return decorations;
    }

    private static Collection<Decoration<DependencyVertex, Paint>> createFileSizeDecorations(
            DependencyManager dependencyManager, ExceptionHandler exceptionHandler) {
        // A single decoration that uses the explorer's size grouping directly rather than a
        // column's.
        return Arrays.<Decoration<DependencyVertex, Paint>> asList(new GroupingModeDecoration(
                dependencyManager, new SizeGroupingMode(), exceptionHandler));
    }

    private static Collection<Decoration<DependencyVertex, Paint>> createFileDateDecorations(
            DependencyManager dependencyManager, ExceptionHandler exceptionHandler) {
        return Arrays
                .<Decoration<DependencyVertex, Paint>> asList(new GroupingModeDecoration(
                        dependencyManager, new DateGroupingMode(),
                        exceptionHandler));
    }

    /**
     * Status grouping comes from the dependency status column, which is why the problem manager
     * and converter set are passed in as well.
     */
    private static Collection<? extends Decoration<DependencyVertex, Paint>> createProjectStatusDecorations(
            ProjectManager manager, DependencyManager dependencyManager,
            ProblemManager problemManager, ProjectCachedConverterSet converterSet, ExceptionHandler exceptionHandler) {
        ProjectColumn column = new DependencyStatusColumn(manager,
                dependencyManager, problemManager, converterSet);

        return createDecorations(dependencyManager, column, exceptionHandler);
    }

    private static Collection<? extends Decoration<DependencyVertex, Paint>> createEntryPointDecorations(
            final ProjectManager projectManager,
            final DependencyManager dependencyManager,
            final ProjectCachedConverterSet converterSet, ExceptionHandler exceptionHandler) {
        ProjectColumn actionColumn = new ProjectEntryPointActionColumn(
                projectManager);
        ProjectColumn groupColumn = new ProjectEntryPointGroupColumn(
                projectManager, converterSet);

        Collection<GroupingModeDecoration> decorations = new LinkedList<>();
        decorations.addAll(createDecorations(dependencyManager, actionColumn, exceptionHandler));
        decorations.addAll(createDecorations(dependencyManager, groupColumn, exceptionHandler));
        // Entry point grouping depends on project entry points, not on the graph alone, so this
        // listener re-runs both entry point decoration sets. runUpdate does nothing for
        // decorations that are disabled.
        projectManager.addListener(new AbstractProjectEventsListener() {
            @Override
            public void entryPointsChanged() {
                for (GroupingModeDecoration decoration : decorations) {
                    decoration.runUpdate();
                }
            }
        });

        return decorations;
    }

    private static Collection<? extends Decoration<DependencyVertex, Paint>> createCMDecorations(
            DependencyManager dependencyManager, final CmStatusCache cmCache,
            RolledUpStatusCache rolledUpCache, ExceptionHandler exceptionHandler) {
        Collection<GroupingModeDecoration> decorations = new LinkedList<>();
        decorations
                .addAll(createDecorations(dependencyManager,
                        new ProjectFileCMStatus(cmCache, rolledUpCache), exceptionHandler));

        // Revision grouping is added only when the source control adapter reports that it supports
        // getting revisions.
        if (cmCache.getAdapter().isFeatureSupported(
                AdapterSupportedFeature.GET_REVISION)) {
            decorations.addAll(createDecorations(dependencyManager,
                    new ProjectFileCMRevisionColumn(cmCache), exceptionHandler));
        }
        // Refreshes the status and revision decorations whenever the status cache reports an
        // update, since source control status can change without the dependency graph changing.
        cmCache.addListener(new CMStatusCacheListener() {
            @Override
            public void update() {
                for (GroupingModeDecoration decoration : decorations) {
                    decoration.runUpdate();
                }
            }
        });
        return decorations;
    }

    private static Collection<GroupingModeDecoration> createDecorations(
            DependencyManager dependencyManager, ProjectColumn projectColumn, ExceptionHandler exceptionHandler) {
        // The column is requested with a null argument. The suppression covers assigning its
        // grouping modes to a typed list.
        @SuppressWarnings("unchecked")
        List<GroupingMode<FileSystemEntry>> groupingModes = projectColumn
                .getColumn(null).getGroupingModes();

        Collection<GroupingModeDecoration> decorations = new LinkedList<>();
        // One decoration per grouping mode; a column that reports no grouping modes adds nothing.
        for (GroupingMode<FileSystemEntry> mode : groupingModes) {
            decorations.add(new GroupingModeDecoration(dependencyManager, mode,
                    exceptionHandler));
        }
        return decorations;
    }
}
