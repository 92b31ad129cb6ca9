/*
 * Builds a category tree node whose labels come from a supplied factory rather than from the
 * category itself. Each time the child values are regenerated, the factory is asked for a fresh
 * collection, and each label is kept only when its category UUID matches this node's category.
 * Listening, renaming and child creation come from the parent class, whose update path calls the
 * overriding generateValueList here.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes;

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

public class CategoryInstanceFromLabelFactoryHierarchicalNode extends CategoryInstanceHierarchicalNode
{
    private final Category fCategory;
    /**
     * Called again on every regeneration, so the child list follows whatever the factory yields at
     * that moment.
     */
    private final Factory<Collection<Label>> fLabelFactory;

    public CategoryInstanceFromLabelFactoryHierarchicalNode( ProjectManager projectManager,
                                                             Category category,
                                                             Factory<Collection<Label>> labelFactory,
                                                             ExceptionHandler exceptionHandler )
    {
        super( projectManager,
               category,
               exceptionHandler );

        fCategory = category;

        fLabelFactory = labelFactory;
    }

    protected List<Label> generateValueList() throws ProjectException
    {
        return new ArrayList<Label>( ListTransformer.transform( fLabelFactory.create(),
            new Transformer<Label, Label, ProjectException>()
            {
                public Label transform( final Label label ) throws ProjectException
                {
                    // Labels are compared by category UUID, not by object identity, so a label
                    // whose Category is a different instance of the same category still matches. A
                    // label from another category maps to null.
                    return label.getCategory().getUUID().equals( fCategory.getUUID() ) ? label : null;
                }
            } ) );
    }
}
