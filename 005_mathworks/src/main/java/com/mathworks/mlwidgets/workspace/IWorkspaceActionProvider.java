package com.mathworks.mlwidgets.workspace;

import com.mathworks.widgets.recordlist.IActionProvider;

/**
 * A workspace view that offers, besides the record actions, the workspace actions by tag (see
 * WorkspaceTable.getAction).
 */
public interface IWorkspaceActionProvider extends IActionProvider
{
    static final int SAVE_AS = 100;

    static final int IMPORT_FILE = 110;

    static final int SAVE_WORKSPACE = 120;

    static final int PAGE_SETUP = 130;

    static final int PRINT = 140;

    static final int IMPORT_CLIPBOARD = 200;

    static final int CLEAR_WORKSPACE = 210;
}
