/*
 * Colors each dependency-graph edge by the base type name of its reference, and builds a legend
 * from color to type name. Four common types have preset colors and lead the legend, and the rest
 * follow alphabetically. Edges whose relationship type is TOOLBOX get neither a color nor a legend
 * entry.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.decorations;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.ColorGeneratingMap;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReferenceTypeDecoration extends GraphDependentDecoration<DependencyEdge, Paint> {

    public ReferenceTypeDecoration(DependencyManager dependencyManager, ExceptionHandler exceptionHandler) {
        super(DependencyResources.getString("decoration.referenceType.name"), dependencyManager, exceptionHandler);
    }

    @Override
    public String getUUID() {
        return "reference_type";
    }

    @Override
    protected void update() {
        Collection<DependencyEdge> edges = getDependencyGraph().getAllEdges();

        Map<String, Color> defaultColors = getDefaultColors();
        Map<String, Color> colorMap = new ColorGeneratingMap<>(defaultColors);

        // Gather the names of the reference types.
        Set<String> edgeTypes = new HashSet<>();
        for (DependencyEdge edge : edges) {
            // Skipped here and in the coloring loop below, so toolbox-only types never reach the
            // legend and toolbox edges have no output entry.
            if (edge.getRelationshipType() == Types.TOOLBOX) {
                continue;
            }

            edgeTypes.add(edge.getReferenceType().getBaseType().getName());
        }

        // Sort the types lexically.
        List<String> types = new ArrayList<>(edgeTypes);

        // Force our default types to the top of the list.
        types.removeAll(defaultColors.keySet());
        Collections.sort(types);
        // Re-inserts the preset names at the front in the insertion order of getDefaultColors. For
        // example, present types {"Zed", "Abc", LIBRARY_LINK's name} become [Abc, Zed], then the
        // four presets followed by [Abc, Zed].
        types.addAll(0, defaultColors.keySet());
        // Drops presets absent from the graph, so the example ends as LIBRARY_LINK's name, Abc,
        // Zed.
        types.retainAll(edgeTypes); // only leave present types

        // Form the compressed color map.
        Map<Paint, String> decoNameMap = new LinkedHashMap<>();
        for (String type : types) {
            decoNameMap.put(colorMap.get(type), type);
        }

        // The edges to colors mapping.
        Map<DependencyEdge, List<Paint>> colors = new HashMap<>();
        for (DependencyEdge edge : edges) {
            if (edge.getRelationshipType() == Types.TOOLBOX) {
                continue;
            }

            // Each remaining edge gets a one-element list, its color looked up in the same color
            // map by the same type name the legend uses.
            colors.put(edge, Collections.singletonList(colorMap.get(edge.getReferenceType().getBaseType().getName())));
        }

        setOutputMap(colors);
        setDescriptionMap(decoNameMap);
    }

    public static Map<String, Color> getDefaultColors() {
        // A LinkedHashMap keeps the presets in this order, which sets their order at the top of
        // the legend.
        Map<String, Color> colors = new LinkedHashMap<>();
        colors.put(Types.MATLAB_FILE.getName(), ColorGeneratingMap.generateColor(0.09f));
        colors.put(Types.MODEL_REFERENCE.getName(), ColorGeneratingMap.generateColor(128.0f / 256.0f));
        colors.put(Types.LIBRARY_LINK.getName(), ColorGeneratingMap.generateColor(0.66f));
        colors.put(Types.S_FUNCTION.getName(), ColorGeneratingMap.generateColor(0.84f));
        return colors;
    }
}
