package com.mathworks.matlab.api.explorer;

import com.mathworks.mwswing.MJAbstractAction;

import java.util.List;

/**
 * Provides groups of actions to show on a menu for a given {@link ActionInput}.
 */
public interface DynamicActionsProvider {

    /**
     * Retrieve a list of lists of actions provided for the file system
     *
     * @param input which has the selected file
     * @return list lists of actions to be added
     */
    List<List<MJAbstractAction>> getActions(ActionInput input);
}
