package com.mathworks.matlab.api.editor.actions;

import javax.swing.Action;

/**
 * Stand-in for the host's debugger-actions interface (the engine's editor API): what a debugger
 * offers the editor's debug tool bar and menu. Called members only.
 */
public interface DebuggerActions {

    boolean supportsStackComboBox();

    boolean supportsConditionalBreakpoints();

    boolean supportsDisabledBreakpoints();

    boolean isDummy();

    Action getStepActionNoEcho();

    Action getStepAction();

    Action getStepInActionNoEcho();

    Action getStepInAction();

    Action getStepOutActionNoEcho();

    Action getStepOutAction();

    Action getContinueActionNoEcho();

    Action getContinueAction();

    Action getExitDebugAction();
}
