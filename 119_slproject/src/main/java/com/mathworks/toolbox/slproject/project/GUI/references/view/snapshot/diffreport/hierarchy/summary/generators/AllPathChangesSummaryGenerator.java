/*
 * Summarises the root node of the path section of the diff tree by listing each path entry that
 * has an added or a deleted path change. createChangeMap groups the entries of the section's
 * property registry by change type. generateReport then prints an added block and a deleted block
 * from that map, and shows a no-change message when both blocks are empty.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.path.PathRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.NodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ProjectComparisonSection;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AllPathChangesSummaryGenerator implements NodeSummaryGenerator {

    /**
     * Registry of the comparison's path section; it is queried on every generateReport call rather
     * than cached.
     */
    private final PropertyRegistry<ProjectChange, String> fPathRegistry;

    public AllPathChangesSummaryGenerator(ProjectComparisonSection<String> section) {
        fPathRegistry = section.getPropertyRegistry();
    }

    @Override
    public boolean canHandle(HierarchicalNode<?, ProjectException> node) {
        return node instanceof PathRootNode;
    }

    @Override
    public String generateReport(HierarchicalNode<?, ProjectException> node) {
        final Map<ChangeType, Collection<PathEntry<String>>> changeMap = createChangeMap();
        final Collection<PathEntry<String>> addedFiles = changeMap.get(ChangeType.ADDED);
        final Collection<PathEntry<String>> deletedFiles = changeMap.get(ChangeType.DELETED);

        final StringBuilder files = new StringBuilder();
        // Each block is a localized heading followed by a colon, one line per entry indented four
        // spaces and shown as $/ plus the escaped raw path, and then a blank line. For example,
        // one added entry "a" gives the heading line, the line "    $/a" and an empty line.
        if (!addedFiles.isEmpty()) {
            files.append(SlProjectResources.getString("view.references.snapshot.compare.diffTree.file.path.ADDED")).append(":\n");
            for (PathEntry<String> addedFile : addedFiles) {
                files.append("    ").append(FileDiffPathNodeSummaryGenerator.getFileName(addedFile)).append("\n");
            }
            files.append("\n");
        }
        if (!deletedFiles.isEmpty()) {
            files.append(SlProjectResources.getString("view.references.snapshot.compare.diffTree.file.path.DELETED")).append(":\n");
            for (PathEntry<String> deletedFile : deletedFiles) {
                files.append("    ").append(FileDiffPathNodeSummaryGenerator.getFileName(deletedFile)).append("\n");
            }
            files.append("\n");
        }
        // An empty builder means that neither block was written, and this is the only case that
        // gets the no-change text.
        if (files.length() == 0) {
            files.append(SlProjectResources.getString("view.references.snapshot.compare.diffTree.file.path.noChange"));
        }
        return files.toString();
    }

    private Map<ChangeType, Collection<PathEntry<String>>> createChangeMap() {
        // Pre-filling a list for every ChangeType value means the ADDED and DELETED lookups in
        // generateReport never return null; changes of any other type go into lists that the
        // report never prints.
        final Map<ChangeType, Collection<PathEntry<String>>> changeTypeMap = new HashMap<ChangeType, Collection<PathEntry<String>>>();
        for (ChangeType changeType : ChangeType.values()) {
            changeTypeMap.put(changeType, new ArrayList<PathEntry<String>>());
        }
        final Collection<PathEntry<String>> paths = fPathRegistry.getPaths();
        for (PathEntry<String> path : paths) {
            final Collection<ProjectChange> symbolPathChanges = fPathRegistry.getPropertiesAt(path);
            for (ProjectChange symbolPathChange : symbolPathChanges) {
                // Only registry entries with exactly this type ID are counted. A path that has two
                // matching changes of the same type is added to that list twice.
                if (symbolPathChange.getTypeID().equals("2ProjectPathChange")) {
                    changeTypeMap.get(symbolPathChange.getChangeType()).add(path);
                }
            }
        }
        return changeTypeMap;
    }

}
