/*
 * Analyzes the files of a whole project hierarchy as one graph, then hands each project in the
 * hierarchy its own slice of the result. analyze seeds the graph quietly with the graph from
 * HierarchyGraphFactory, runs the inherited analysis with a project info whose file list covers
 * every project in the hierarchy, and, unless the run was stopped, visits each project set in the
 * hierarchy. For each set that has a dependency extension, it keeps the vertices downstream of
 * that project's files and gives that project's manager a container with this manager's data plus
 * the target's own data for ids not already present.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.managers;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.MapUtil;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyExtension;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisRequest;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.SimpleGraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.MappedData;
import com.mathworks.toolbox.slproject.extensions.dependency.util.HierarchyGraphFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.util.ProjectReferenceUtils;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectHierarchy;
import com.mathworks.toolbox.slproject.project.util.graph.graph.VertexBasedFilter;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class HierarchyDependencyManager extends NativeDependencyManager {

    private final ProjectManagementSet fManagementSet;
    
    public HierarchyDependencyManager(ProjectManagementSet manSet)
            throws ProjectException {
        super(new HierarchyProjectInfo(manSet), manSet);
        fManagementSet = manSet;
    }

    @Override
    public void analyze(DependencyAnalysisRequest request)
            throws ProjectException {
        // Seeds the graph with the hierarchy graph through the parent's quiet setter before the
        // inherited analysis runs.
        setDependencyGraphQuietly(new HierarchyGraphFactory(fManagementSet).create());
        
        super.analyze(request);
        
        // A stopped run pushes nothing, so the sub-projects' managers keep their previous graphs.
        if(!this.getAnalysisTerminator().isTerminated()){
            pushBackAnalysis();
        }
    }

    private void pushBackAnalysis() throws ProjectException {
        // The sets are found from this project's root, and the current combined graph is read once
        // and shared by every set.
        Collection<ProjectManagementSet> sets = 
            ProjectReferenceUtils.getAllProjectSetsInTheHierarchy(
                    fManagementSet.getProjectManager().getProjectRoot());

        DependencyGraph graph = getDependencyGraph();

        for (ProjectManagementSet set : sets) {
            pushBackGraphToSet(graph, set);
        }
    }

    private void pushBackGraphToSet(DependencyGraph graph, ProjectManagementSet set)
            throws ProjectException {
        DependencyExtension dep = set.getExtension(DependencyExtension.class);
        // Projects without a dependency extension are skipped and get no subgraph.
        if(dep == null){
            return;
        }
        
        DependencyManager manager = dep.getDependencyManager();
        
        DependencyGraph subgraph =
                extractSubGraphRelatedToProject(graph, set.getProjectManager());
        // createContainer runs before this setter, so it still reads the target manager's previous
        // graph and data.
        manager.setDependencyGraph(createContainer(subgraph, manager));
    }

    private DependencyGraph extractSubGraphRelatedToProject(
      DependencyGraph graph, ProjectManager manager) throws ProjectException {

        //get all vertices downstream from those which are in the project
        final Collection<DependencyVertex> vertices =
          com.mathworks.toolbox.slproject.project.util.graph.graph.GraphUtils.getAllDownstreamVertices(graph,
              GraphUtils.getVertices(graph, manager.getProjectFiles()));
        
        // The result keeps the project's own vertices plus every vertex reachable downstream from
        // them.
        return extractSubGraphWithOnlyASetOfVertices(graph, vertices);
    }
    
    private DependencyGraph extractSubGraphWithOnlyASetOfVertices(
      DependencyGraph graph, Collection<DependencyVertex> valid){
        // Builds a new graph with DependencyGraphBuilder that keeps only the vertices in valid.
        return new VertexBasedFilter<>(DependencyGraphBuilder.class, valid).create(graph);
    }
    
    private GraphContainer createContainer(DependencyGraph graph, DependencyManager sub){
        SimpleGraphContainer container = 
            new SimpleGraphContainer(graph);

        // This manager's data is added before the target's, so when both hold the same id,
        // addIfNonPresent keeps this manager's entry.
        container.addData(this.getData(DependencyVertex.class));
        container.addData(remapGraphData(this, graph));
        addToContainerDeletedData(container, sub);
        
        return container;
    }
    
    private void addToContainerDeletedData(SimpleGraphContainer container, DependencyManager sub){
        // The HashSet removes only repeated transformer objects; entries from the target that
        // share an id with one already in the container are skipped by addIfNonPresent.
        Collection<DataTransformer<?>> defferedData = new HashSet<DataTransformer<?>>();
        defferedData.addAll(sub.getData(DependencyVertex.class));
        // Reads the target manager's graph-level data against that manager's previous graph, then
        // re-keys each value to the new subgraph.
        defferedData.addAll(remapGraphData(sub, container.getDependencyGraph()));
        
        for(DataTransformer<?> data : defferedData){
            addIfNonPresent(data, container);
        }
    }
    
    private static Collection<DataTransformer<DependencyGraph>> remapGraphData(
            GraphContainer c, DependencyGraph newGraph){
        return remapGraphData(c.getData(DependencyGraph.class), 
                c.getDependencyGraph(), newGraph);
    }
    
    private static Collection<DataTransformer<DependencyGraph>> remapGraphData(
            Collection<DataTransformer<DependencyGraph>> data, final DependencyGraph oldGraph,
            final DependencyGraph newGraph){
        
        return ListTransformer.transform(data,
                new SafeTransformer<DataTransformer<DependencyGraph>, DataTransformer<DependencyGraph>>() {
            @Override
            public DataTransformer<DependencyGraph> transform(
                    DataTransformer<DependencyGraph> value) {
                
                return remapGraphData(value, oldGraph, newGraph);
            }
        });
    }

    private static DataTransformer<DependencyGraph> remapGraphData(
            DataTransformer<DependencyGraph> original, DependencyGraph oldGraph,
            DependencyGraph newGraph) {
        
        
        // A graph-level transformer gives one string for a whole graph; for example, if it gives
        // "v" for the old graph, the new MappedData maps the new graph to "v" and returns null for
        // any key not equal to it.
        String value = original.transform(oldGraph);
        
        return new MappedData<DependencyGraph>(original.getID(),
                original.getType(), MapUtil.mapFrom(newGraph, value));
    }
    
    private void addIfNonPresent(DataTransformer<?> data, SimpleGraphContainer container){
        // Data is matched only by id, so the first transformer added for an id stays and later
        // ones with that id are dropped.
        DataTransformer<?> retreived = container.getData(data.getID());
        if(retreived == null){
            container.addData(data);
        }
    }

    /**
     * Project info spanning the hierarchy: it has no cache path, uses this project's root, and
     * lists the files of every project in the hierarchy.
     */
    private static class HierarchyProjectInfo implements ProjectInfo{
        private final ProjectManagementSet fProject;

        public HierarchyProjectInfo(ProjectManagementSet set){
            fProject = set;
        }

        @Override
        public File getCachePath() {
            return null;
        }

        @Override
        public File getProjectRoot() {
            return fProject.getProjectManager().getProjectRoot();
        }

        @Override
        public Collection<File> getProjectFiles() {
            try {
                return ProjectHierarchy.createHierarchy(
                        fProject.getProjectManager().getProjectRoot()).getAllProjectFiles();
            } catch (ProjectException e) {
                // On failure the exception is logged and an empty list is returned, so the
                // analysis goes ahead with no project files instead of throwing.
                ProjectExceptionHandler.logException(e);
            }
            return Collections.emptyList();
        }
    }
}
