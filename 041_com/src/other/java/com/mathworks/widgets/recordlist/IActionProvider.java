package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJAbstractAction;

/**
 * An interface for action providers for {@link RecordlistTable}. This must be
 * implemented by the user if they wish to supply their own actions for a {@link RecordlistTable}.
 */
public interface IActionProvider {

    /**
     * Action context used for the "copy" action.
     */
    static final int COPYING = 0;

    /**
     * Action context used for the "create" action.
     */
    static final int CREATION = 10;

    /**
     * Action context used for the "refresh record list" action.
     */
    static final int REFRESH = 15;

    /**
     * Action context used for the "delete" action.
     */
    static final int DELETION = 20;

    /**
     * Action context used for the "duplicate" action.
     */
    static final int DUPLICATION = 30;

    /**
     * Action context used for the "open" action.
     */
    static final int OPENING = 40;

    /**
     * Action context used for the "select all" action.
     */
    static final int SELECT_ALL = 50;

    /**
     * Default context.
     */
    static final int DEFAULT = 45;

    /**
     * Retrieve a single action by action context.
     */
    MJAbstractAction getAction(int actionContext);

    /**
     * Retrieve all editing actions.
     */
    MJAbstractAction[] getEditingActions();

    /**
     * Retrieve all insert actions.
     */
    MJAbstractAction[] getInsertActions();

}
