/*
 * Builds the root of a category tree whose categories are derived from the labels a factory
 * supplies, instead of from every category in the project. Each regeneration calls the factory
 * afresh and maps each label to its category. Each child node receives the same factory, so it
 * narrows those labels down to its own category. Project events still reach this node through the
 * parent class, whose update path calls the overriding generateValueList here.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections15.Factory;

public class CategoryRootFromLabelFactoryHierarchicalNode extends CategoryRootHierarchicalNode
{
    private final ProjectManager fProjectManager;
    /**
     * The same factory is shared with every child node that this root creates.
     */
    private final Factory<Collection<Label>> fLabelFactory;

    public CategoryRootFromLabelFactoryHierarchicalNode( ProjectManager projectManager,
                                                         Factory<Collection<Label>> labelFactory,
                                                         ExceptionHandler exceptionHandler )
    {
        super( projectManager, exceptionHandler );

        fProjectManager = projectManager;
        fLabelFactory = labelFactory;
    }

    protected List<Category> generateValueList() throws ProjectException
    {
        // Unlike the parent, this list is not sorted, so categories follow the order in which
        // ListTransformer yields the labels.
        return new ArrayList<Category>( ListTransformer.transform( fLabelFactory.create(),
            new Transformer<Label, Category, ProjectException>()
            {
                public Category transform( final Label label ) throws ProjectException
                {
                    // Make sure we get and return the category for the added label from the category manager.
                    return fProjectManager.getCategoryManager().getCategoryByUUID( label.getCategory().getUUID() );
                }
            } ) );
    }

    protected HierarchicalNode<Category, ProjectException> generateChildNodeFor( Category value )
    {
        // The child is built with the constructor rather than createInstanceOf, and it is given
        // the shared factory and the handler inherited from the parent.
        return new CategoryInstanceFromLabelFactoryHierarchicalNode( fProjectManager, value, fLabelFactory, fExceptionHandler );
    }
}
