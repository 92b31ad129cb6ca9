/*
 * Search result node for BasicSearchData. Its match children come from a text-file substring match
 * node factory built over the same search data, and all other behaviour comes from
 * AbstractSearchDataInstanceHierarchicalNode.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.BasicSearchData;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.nodefactory.TextFileSubstringSearchDataMatchInstanceHierarchicalNodeFactory;
import com.mathworks.toolbox.slproject.project.ProjectManager;

public class BasicSearchDataInstanceHierarchicalNode extends AbstractSearchDataInstanceHierarchicalNode {
    public BasicSearchDataInstanceHierarchicalNode(ProjectManager projectManager, BasicSearchData abstractSearchData, ExceptionHandler exceptionHandler) {
        super(abstractSearchData, new TextFileSubstringSearchDataMatchInstanceHierarchicalNodeFactory((abstractSearchData)), exceptionHandler, projectManager);
    }
}
