/*
 * Builds the search-result tree node for one model's search data. It passes the parent class that
 * data, a factory for the nodes of its individual matches, an exception handler and the project
 * manager.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.ModelSearchData;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.nodefactory.ModelSearchDataMatchInstanceHierarchicalNodeFactory;
import com.mathworks.toolbox.slproject.project.ProjectManager;

public class ModelSearchDataInstanceHierarchicalNode extends AbstractSearchDataInstanceHierarchicalNode {
    private final ModelSearchData fModelSearchData;

    public ModelSearchDataInstanceHierarchicalNode(ProjectManager projectManager, ModelSearchData modelSearchData, ExceptionHandler exceptionHandler) {
        // The factory gets the same ModelSearchData as this node, so the child match nodes it
        // makes refer to the data this node represents.
        super(modelSearchData, new ModelSearchDataMatchInstanceHierarchicalNodeFactory(modelSearchData), exceptionHandler, projectManager);
        fModelSearchData = modelSearchData;
    }
}
