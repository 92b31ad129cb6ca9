package com.mathworks.widgets.text;

import com.mathworks.mwswing.MJAbstractAction;

/**
 * This interface combines the functionality of the STPBaseModelInterface
 * and STPViewInterface.
 */
public interface STPBaseInterface extends STPBaseModelInterface, STPViewInterface {
    public void addViewHierarchyChangeListener(ViewHierarchyChangeListener listener);

    public void removeViewHierarchyChangeListener(ViewHierarchyChangeListener listener);

    /** The action that collapses every fold. */
    public MJAbstractAction getCollapseAllFoldsAction();

    /** The action that expands every fold. */
    public MJAbstractAction getExpandAllFoldsAction();

    /** The action that expands the fold at the caret. */
    public MJAbstractAction getExpandFoldAction();

    /** The action that collapses the fold at the caret. */
    public MJAbstractAction getCollapseFoldAction();

    /** Enables the fold actions as the folds at the caret allow. */
    public void validateCodeFoldActions();

    /** The code folding menu's action, enabled while the kit folds code. */
    public MJAbstractAction getCodeFoldingMenuAction();
}
