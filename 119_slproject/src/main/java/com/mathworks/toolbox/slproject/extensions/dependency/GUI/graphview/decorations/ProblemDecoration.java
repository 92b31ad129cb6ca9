/*
 * Colors each dependency-graph vertex with one color per problem reported for it, and builds a
 * legend from color to problem description. A problem listener registered in the constructor calls
 * runUpdate on every problem change. update then rebuilds both maps from scratch over all
 * vertices.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.decorations;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemDescription;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemListener;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.util.ProblemComparator;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.ColorGeneratingMap;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProblemDecoration extends GraphDependentDecoration<DependencyVertex, Paint> {
    /**
     * Returned by getUUID as a fixed identifier that does not depend on any state.
     */
    private static final String UUID = "problems";

    private final ProblemManager fProblemManager;

    public ProblemDecoration(DependencyManager dependencyManager, ProblemManager problemManager,
                             ExceptionHandler exceptionHandler) {
        super(DependencyResources.getString("decoration.problemType.name"), dependencyManager, exceptionHandler);

        fProblemManager = problemManager;

        // The listener is added here rather than in setEnabled, and the vertex collection it
        // receives is ignored: every change rebuilds all vertices.
        fProblemManager.addListener(new ProblemListener() {
            public void problemsChanged(Collection<DependencyVertex> vertices) {
                runUpdate();
            }
        });
    }

    @Override
    public String getUUID() {
        return UUID;
    }

    @Override
    protected void update() throws ProjectException {
        Collection<DependencyVertex> vertices = getDependencyGraph().getAllVertices();

        // Starts with no preset colors, so every problem ID gets a generated color.
        Map<String, Color> colorMap = new ColorGeneratingMap<>(new HashMap<String, Color>());
        Map<DependencyVertex, List<Paint>> decoratedVertexMap = new HashMap<>();
        List<ProblemDescription> problems = new LinkedList<>();
        ProblemComparator comparator = new ProblemComparator();

        for (DependencyVertex vertex : vertices) {
            // Each vertex's problems are sorted with the same comparator used for the legend, so
            // its colors appear in legend order.
            List<ProblemDescription> curProblems = new ArrayList<>(fProblemManager.getProblems(vertex));
            Collections.sort(curProblems, comparator);

            List<Paint> curColors = new LinkedList<>();

            for (ProblemDescription curProblem : curProblems) {
                // The check comes before get, so a problem is queued for the legend only when its
                // ID is not yet in the color map; later vertices with the same ID reuse that color
                // and add no legend entry.
                if (!colorMap.containsKey(curProblem.getID())) {
                    problems.add(curProblem);
                }
                curColors.add(colorMap.get(curProblem.getID()));
            }

            // Every vertex gets an entry, an empty list when it has no problems.
            decoratedVertexMap.put(vertex, curColors);
        }

        // Legend entries follow the comparator's order, not the order in which vertices were
        // visited.
        Collections.sort(problems, comparator);
        Map<Paint, String> decoNameMap = new LinkedHashMap<>();
        for (ProblemDescription deco : problems) {
            decoNameMap.put(colorMap.get(deco.getID()), deco.getDescription());
        }

        setOutputMap(decoratedVertexMap);
        setDescriptionMap(decoNameMap);
    }
}
