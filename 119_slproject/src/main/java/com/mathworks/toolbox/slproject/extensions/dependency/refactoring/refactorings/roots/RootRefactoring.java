/*
 * Base class for top-level refactorings. Each one is a GROUP-type refactoring that carries a
 * description, a pair of show/hide details labels, a show-all-updates flag and an optional Action.
 * Subclasses fill in the text from their constructors through the protected setters and supply
 * success and error messages for each Engine.Task. Calling refactor runs the action with refresh
 * set to true.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Engine;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.BaseRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;

public abstract class RootRefactoring extends BaseRefactoring<Refactoring> {

    /**
     * Callback performed when the root refactoring runs. Its flag receives true from refactor.
     */
    public interface Action {

        void run(boolean aRefresh) throws ProjectException;
    }

    private final Action fAction;

    /**
     * The fields are volatile, so a value written by one thread is seen by later reads on other
     * threads. setDetailsText writes its two labels as separate steps.
     */
    private volatile String fDescription;
    private volatile boolean fShowAllUpdates;
    private volatile String fShowDetailsText;
    private volatile String fHideDetailsText;

    /**
     * A root built without an action does nothing when refactor is called.
     */
    public RootRefactoring() {
        this(null);
    }

    public RootRefactoring(Action aAction) {
        super(Refactoring.Type.GROUP);

        fDescription = "";
        fShowAllUpdates = false;

        // These are the generic labels. Every subclass in this package replaces them with the
        // impact-specific labels.
        fShowDetailsText = DependencyResources.getString("refactor.details.show");
        fHideDetailsText = DependencyResources.getString("refactor.details.hide");

        fAction = aAction;
    }

    public Action getAction() {
        return fAction;
    }

    public String getDescription() {
        return fDescription;
    }

    protected void setDescription(String aDescription) {
        fDescription = aDescription;
    }
    
    public boolean isShowAllUpdates() {
        return fShowAllUpdates;
    }

    protected void setShowAllUpdates(boolean aShow) {
        fShowAllUpdates = aShow;
    }
    
    public String getShowDetailsText() {
        return fShowDetailsText;
    }

    public String getHideDetailsText() {
        return fHideDetailsText;
    }

    protected void setDetailsText(String aShow, String aHide) {
        fShowDetailsText = aShow;
        fHideDetailsText = aHide;
    }

    public abstract String getSuccessDescription(Engine.Task aTask);

    public abstract String getErrorDescription(Engine.Task aTask);

    @Override
    public void refactor() throws ProjectException {
        // With no action, refactor returns without doing anything.
        if (fAction != null) {
            fAction.run(true);
        }
    }
}
