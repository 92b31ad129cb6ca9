/*
 * Declares one method that supplies an array of format actions.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJAbstractAction;

public interface FormatActionsProvider {
    MJAbstractAction[] getFormatActions();
}
