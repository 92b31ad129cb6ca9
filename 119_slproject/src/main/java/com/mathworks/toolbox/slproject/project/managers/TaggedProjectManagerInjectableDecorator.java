package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.slproject.project.ProjectManager;

/**
 * {@link com.mathworks.toolbox.slproject.project.ProjectManager} decorator which can have an
 * arbitrary decorator chained in.
 */
public class TaggedProjectManagerInjectableDecorator extends ProjectManagerInjectableDecorator
{
    /**
     * Passes the decorated manager straight to the base. This class adds no behaviour of its own,
     * only a distinct type.
     */
    public TaggedProjectManagerInjectableDecorator(ProjectManager decorated)
    {
        super(decorated);
    }
}
