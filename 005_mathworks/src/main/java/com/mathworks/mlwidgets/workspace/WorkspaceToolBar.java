package com.mathworks.mlwidgets.workspace;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJToolBar;

/**
 * Tool bar of the workspace browser: the table's new, open, import, save and delete actions, in
 * that order. An action the table does not offer is left out.
 */
public class WorkspaceToolBar extends MJToolBar
{
    private static final int[] ACTIONS = {
        IWorkspaceActionProvider.CREATION,
        IWorkspaceActionProvider.OPENING,
        IWorkspaceActionProvider.IMPORT_FILE,
        IWorkspaceActionProvider.SAVE_WORKSPACE,
        IWorkspaceActionProvider.DELETION
    };

    public WorkspaceToolBar(WorkspaceTable table)
    {
        super("WorkspaceToolBar");
        for (int i = 0; i < ACTIONS.length; i++) {
            MJAbstractAction action = table.getAction(ACTIONS[i]);
            if (action != null) {
                add(action);
            }
        }
    }
}
