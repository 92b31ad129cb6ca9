package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.project.ProjectManager;

/**
 * Default data transformer used to determine the original name of a project.
 * 
 *
 */
public class ProjectNameData implements DataTransformer<DependencyGraph> {
    
    /**
     * The stable transformer identifer.
     * <p>
     * Do not change the value as it is used in saved files.
     * </p>
     */
    private static final String ID = "project.name";
    
    /**
     * The project manager instance.
     */
    private final ProjectManager fProjectManager;
    
    /**
     * Constructs a new data transformer that will return the original source
     * project of a graph.
     * 
     * @param projectManager 
     *        The project to be checked. 
     */
    public ProjectNameData(ProjectManager projectManager) {
        fProjectManager = projectManager;
    }
    
    public String getID() {
        return ID;
    }
    
    public Class<DependencyGraph> getType() {
        return DependencyGraph.class;
    }
    
    public String transform(DependencyGraph graph) {
        // The name is read each time transform runs, not at construction, so it is the project's
        // name at save time.
        return fProjectManager.getName();
    }
    
    /**
     * Attempts to determine the original source project for a graph by
     * querying it for this data.
     * 
     * @param data
     *        The data container to be queried.
     * @return The result of the deserialization.
     */
    public static String deserialize(GraphContainer data) {
        // Null when the container stores no project name.
        DataTransformer<DependencyGraph> project = data.getData(ID);
        return project == null ? null : project.transform(data.getDependencyGraph());
    }
}
