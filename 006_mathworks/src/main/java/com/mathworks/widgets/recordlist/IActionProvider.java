package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJAbstractAction;

/**
 * A record view that offers its actions by tag, e.g. for its popup menus.
 */
public interface IActionProvider
{
    static final int COPYING = 0;

    static final int CREATION = 10;

    static final int REFRESH = 15;

    static final int DELETION = 20;

    static final int DUPLICATION = 30;

    static final int OPENING = 40;

    static final int DEFAULT = 45;

    static final int SELECT_ALL = 50;

    /**
     * @param actionTag one of the constants above
     * @return the action, or null when the view has none for the tag
     */
    public MJAbstractAction getAction(int actionTag);

    public MJAbstractAction[] getEditingActions();
}
