package com.mathworks.widgets.text.fold;

import com.mathworks.widgets.StateManager;

import java.util.List;

import org.netbeans.api.editor.fold.FoldHierarchy;

/**
 * Interface that provides fold managers with a simple hook
 * for persisting the state of folds across multiple instances
 * of a view.
 */
public interface FoldStateManager extends StateManager {

    /**
     * Method to acquire the current FoldState objects for a document associated with
     * a fold hierarchy.
     *
     * @param folds  The fold hierarchy to lookup states for
     * @return The list of FoldState objects representing the current state of the folds
     */
    public List<FoldState> getFoldStates(FoldHierarchy folds);

}
