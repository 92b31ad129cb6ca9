/*
 * Colors each dependency-graph vertex by the name of the project it belongs to, and builds a
 * legend from color to project name sorted by name. The current project's name is preset to a
 * fixed color, and other names get colors from the color map. A project listener is added only
 * while the decoration is enabled. It rebuilds both maps whenever references or metadata change.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.decorations;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.util.ProjectReferenceUtils;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.ColorGeneratingMap;

import java.awt.Color;
import java.awt.Paint;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProjectNameDecoration extends GraphDependentDecoration<DependencyVertex, Paint> {
    /**
     * 128.0f / 256.0f evaluates to 0.5f.
     */
    private static final Color CURRENT_PROJECT_COLOR = ColorGeneratingMap.generateColor(128.0f / 256.0f);

    private final ProjectManager fProjectManager;
    private final ProjectEventsListener fProjectListener;

    public ProjectNameDecoration(ProjectManager projectManager, DependencyManager dependencyManager,
                                 ExceptionHandler exceptionHandler) {
        super(DependencyResources.getString("decoration.project.name"), dependencyManager, exceptionHandler);

        fProjectManager = projectManager;

        fProjectListener = createListener();
    }

    @Override
    public String getUUID() {
        return "project";
    }

    @Override
    protected void update() {
        Map<DependencyVertex, String> decoMap = ProjectReferenceUtils.getProjectNames(getDependencyGraph().getAllVertices());

        Map<String, Color> presetColors = new HashMap<>();
        // The name is read from the project manager on each update, so the preset follows whatever
        // name it reports at that time.
        presetColors.put(fProjectManager.getName(), CURRENT_PROJECT_COLOR);

        Map<String, Color> colorMap = new ColorGeneratingMap<>(presetColors);
        Map<DependencyVertex, List<Paint>> colorDecoMap = new HashMap<>();

        // Only vertices that getProjectNames returned get an entry, and each gets a one-element
        // list holding its project's color.
        for (DependencyVertex vertex : decoMap.keySet()) {
            Paint fill = colorMap.get(decoMap.get(vertex));
            colorDecoMap.put(vertex, Arrays.asList(fill));
        }

        List<String> decoratorNames = new LinkedList<>(colorMap.keySet());
        // String ordering makes the legend alphabetical and case-sensitive; colors enter the
        // LinkedHashMap in that order.
        Collections.sort(decoratorNames);

        Map<Paint, String> decoNameMap = new LinkedHashMap<>();
        for (String deco : decoratorNames) {
            decoNameMap.put(colorMap.get(deco), deco);
        }

        setOutputMap(colorDecoMap);
        setDescriptionMap(decoNameMap);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The listener exists from construction but is registered only while enabled, so a
        // disabled decoration is not rebuilt on project events.
        if (enabled) {
            fProjectManager.addListener(fProjectListener);
        } else {
            fProjectManager.removeListener(fProjectListener);
        }

        super.setEnabled(enabled);
    }


    // ------------------------ //
    //   Listeners & Helpers    //
    // ------------------------ //

    private ProjectEventsListener createListener() {
        return new AbstractProjectEventsListener() {
            @Override
            public void referencesChanged() {
                runUpdate();
            }

            @Override
            public void metadataChanged() {
                runUpdate();
            }
        };
    }
}
