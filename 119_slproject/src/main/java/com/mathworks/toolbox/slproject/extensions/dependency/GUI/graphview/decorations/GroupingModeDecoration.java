/*
 * Colours graph vertices by the groups that one file table grouping mode puts their files into.
 * Each update turns every file in the graph into a file system entry and asks the grouping mode
 * for its groups. Each named group gets a colour, and that colour is appended to the vertex of
 * each file in the group. A file in several groups therefore gets several paints. The legend maps
 * every colour handed out back to its group name.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.decorations;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.FileSystemEntryUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.ColorGeneratingMap;
import com.mathworks.widgets.grouptable.Group;
import com.mathworks.widgets.grouptable.GroupingMode;

import java.awt.Color;
import java.awt.Paint;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.map.LazyMap;

/**
 * Decoration which is based on one of the file table's grouping mechanisms.
 *
 */
class GroupingModeDecoration extends
        GraphDependentDecoration<DependencyVertex, Paint> {
    private final GroupingMode<FileSystemEntry> fGroupingMode;

    GroupingModeDecoration(DependencyManager dependencyManager,
                           GroupingMode<FileSystemEntry> groupingMode, ExceptionHandler exceptionHandler) {
        super(groupingMode.getName(), dependencyManager, exceptionHandler);
        fGroupingMode = groupingMode;
    }

    @Override
    public String getUUID() {
        // The grouping mode's key is the UUID that DecorationRegistry matches on.
        return fGroupingMode.getKey();
    }

    @Override
    protected void update() throws ProjectException {
        DependencyGraph graph = getDependencyGraph();

        // Starts empty, so every group colour comes from the map; unlike file type colours, none
        // are fixed in advance.
        ColorGeneratingMap<String> colors = new ColorGeneratingMap<>(
                new LinkedHashMap<String, Color>());
        // LazyMap inserts an empty list the first time a vertex is fetched, so add needs no
        // presence check. Vertices in no named group get no entry, and transform returns null for
        // them.
        Map<DependencyVertex, List<Paint>> colorsWithDups = LazyMap
                .decorate(new HashMap<DependencyVertex, List<Paint>>(),
                        new Factory<List<Paint>>() {
                            @Override
                            public List<Paint> create() {
                                return new ArrayList<>();
                            }
                        });

        List<FileSystemEntry> entries = new LinkedList<>();
        for (File file : graph.getAllFiles()) {
            entries.add(FileSystemEntryUtils.getFileSystemEntry(file));
        }

        for (Group<FileSystemEntry> group : fGroupingMode.getGroups(entries)) {
            String description = group.getName();
            // Skip groups without a name.
            if (!description.isEmpty()) {
                // Fetched once per group so all its items share a colour. It is fetched even if
                // none of the group's items has a vertex, so such a group still appears in the
                // legend.
                Color color = colors.get(description);

                for (FileSystemEntry entry : group.getItems()) {
                    DependencyVertex vertex = FileSystemEntryUtils.getFileVertex(
                            graph, entry);
                    // Entries with no matching vertex in the graph are skipped.
                    if (vertex != null) {
                        colorsWithDups.get(vertex).add(color);
                    }
                }
            }
        }

        Map<Paint, String> descriptions = new LinkedHashMap<>();
        // Iterates the colour map, so the legend has one line per distinct named group that was
        // coloured.
        for (Map.Entry<String, Color> colorEntry : colors.entrySet()) {
            String key = colorEntry.getKey();
            descriptions.put(colorEntry.getValue(), key);
        }

        setDescriptionMap(descriptions);
        setOutputMap(colorsWithDups);
    }

}
