/*
 * Root of the project path tree. It wraps the project's path manager and the absolute path of the
 * project root in an IdentifiablePathReferenceManager, and it makes one PathFolderNode per path
 * reference. It must be created through newInstance, which registers a listener with the project
 * manager after construction. Each project path change then calls the superclass's
 * handleProjectUpdate. dispose removes that listener after the superclass has disposed.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.path;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.references.list.FolderListRootHierarchicalNode;
import com.mathworks.toolbox.slproject.project.GUI.references.list.IdentifiablePathReferenceManager;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;

/**
 * A hierarchical node that holds the folder references as they are defined in the project's
 * path.
 */
public class ProjectPathRootHierarchicalNode
                            extends FolderListRootHierarchicalNode<FolderReference,
                                                                    IdentifiablePathReferenceManager> {
    
    private final ProjectManager fProjectManager;
    /**
     * The same listener instance is added in newInstance and removed in dispose, so it has to stay
     * in this field for removal to work.
     */
    private final ProjectEventsListener fProjectListener;

    private ProjectPathRootHierarchicalNode(ProjectManager projectManager,
                                                ExceptionHandler views) {
        
        super(new IdentifiablePathReferenceManager(projectManager.getProjectPathManager(),
                                                        projectManager.getProjectRoot().getAbsolutePath()),
                views);

        fProjectManager = projectManager;
        // An inner class so its callback can reach this node's handleProjectUpdate.
        fProjectListener = new UpdateEventListener();
    }
    
    @Override
    public Class<IdentifiablePathReferenceManager> getType() {
        return IdentifiablePathReferenceManager.class;
    }
    
    @Override
    protected HierarchicalNode<FolderReference, ProjectException> generateChildNodeFor(FolderReference reference) {
        return new PathFolderNode(reference);
    }
    
    public static ProjectPathRootHierarchicalNode newInstance(ProjectManager manager,
                                                                ExceptionHandler views) {
        // Registration happens here rather than in the constructor, so the listener, which refers
        // to this node, is handed out only after the node is fully built.
        ProjectPathRootHierarchicalNode pathRootNode = new ProjectPathRootHierarchicalNode(manager,
                                                                                                views);
        manager.addListener(pathRootNode.fProjectListener);
        
        return pathRootNode;
    }

    @Override
    public void dispose() {
        super.dispose();
        
        fProjectManager.removeListener(fProjectListener);
    }
    
    private class UpdateEventListener extends AbstractProjectEventsListener {
        
        /**
         * Only path changes trigger an update; for every other event the listener keeps what
         * AbstractProjectEventsListener does.
         */
        @Override
        public void projectPathChanged() {
            handleProjectUpdate();
        }
    }
}
