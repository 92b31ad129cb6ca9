/*
 * Defines the MATLAB-specific merge tags that MLMenuBar attaches to its menus, menu items and
 * placeholder actions so that desktop menu merging can identify them. Each constant is a single
 * shared instance carrying a name string. Callers compare tags by reference, as
 * MLMultipleClientFrame does with DTMenuMergeTag.getTag(...) == DTMenuMergeTag.DESKTOP, so a tag
 * only matches when the very same constant is used.
 */
package com.mathworks.mde.desk;

import com.mathworks.mwswing.desk.DTMenuMergeTag;

public class MLMenuMergeTag extends DTMenuMergeTag
{
    /**
     * Private, so the constants declared in this class are the only MLMenuMergeTag instances; the
     * name goes straight to DTMenuMergeTag.
     */
    private MLMenuMergeTag(String name)
    {
        super(name);
    }


    public final static MLMenuMergeTag NEW_MFILE = new MLMenuMergeTag("NewMFile");

    public final static MLMenuMergeTag NEW_FIGURE = new MLMenuMergeTag("NewFigure");

    public final static MLMenuMergeTag NEW_VARIABLE = new MLMenuMergeTag("NewVariable");

    public final static MLMenuMergeTag NEW_MODEL = new MLMenuMergeTag("NewModel");

    public final static MLMenuMergeTag NEW_GUI = new MLMenuMergeTag("NewGUI");

    public final static MLMenuMergeTag IMPORT = new MLMenuMergeTag("Import");

    public final static MLMenuMergeTag SAVE_WORKSPACE = new MLMenuMergeTag("SaveWorkspace");

    public final static MLMenuMergeTag SET_PATH = new MLMenuMergeTag("SetPath");

    public final static MLMenuMergeTag PREFERENCES = new MLMenuMergeTag("Preferences");

    public final static MLMenuMergeTag PASTE_SPECIAL = new MLMenuMergeTag("PasteSpecial");

    /**
     * MLMenuBar.EditMenu sets this tag on its shared Find PlaceHolderAction, which is created once
     * and stored in a static field, so every Edit menu shares one tagged action.
     */
    public final static MLMenuMergeTag FIND = new MLMenuMergeTag("Find");

    public final static MLMenuMergeTag FIND_FILES = new MLMenuMergeTag("FindInFiles");

    public final static MLMenuMergeTag CLEAR_COMMAND = new MLMenuMergeTag("ClearCommand");

    public final static MLMenuMergeTag CLEAR_HISTORY = new MLMenuMergeTag("ClearHistory");

    public final static MLMenuMergeTag CLEAR_WORKSPACE = new MLMenuMergeTag("ClearWorkspace");

    // Debug menu items

    public final static MLMenuMergeTag DEBUG = new MLMenuMergeTag("Debug");

    /**
     * In DebugMenu this tag goes on the MJCheckBoxMenuItem returned by add(...), not on the
     * graphical-debug action itself.
     */
    public final static MLMenuMergeTag ENABLE_GRAPHICAL_DEBUG = new MLMenuMergeTag("GraphicalDebug");

    /**
     * Set on the menu item that DebugMenu builds for DebugActions.getStepAction(); each new
     * DebugMenu tags its own item again.
     */
    public final static MLMenuMergeTag STEP = new MLMenuMergeTag("Step");

    public final static MLMenuMergeTag STEP_IN = new MLMenuMergeTag("StepIn");

    public final static MLMenuMergeTag STEP_OUT = new MLMenuMergeTag("StepOut");

    public final static MLMenuMergeTag CONTINUE = new MLMenuMergeTag("Continue");

    public final static MLMenuMergeTag SHOW_EXECUTION_POINT = new MLMenuMergeTag("ShowExecutionPoint");

    /**
     * Tags the menu item for DebugActions.getClearAllBkptsAction() in the second group of
     * DebugMenu, after the first separator.
     */
    public final static MLMenuMergeTag CLEAR_BREAKPOINTS = new MLMenuMergeTag("ClearBreakpoints");

    public final static MLMenuMergeTag SET_ERROR_BREAKPOINTS = new MLMenuMergeTag("SetErrorBreakpoints");

    /**
     * Tags the last item of DebugMenu, added after the final separator.
     */
    public final static MLMenuMergeTag EXIT_DEBUG = new MLMenuMergeTag("ExitDebug");

    // Help/Web menu items

    public final static MLMenuMergeTag WEB_SITE = new MLMenuMergeTag("WebSite");

    public final static MLMenuMergeTag NEWSLETTERS = new MLMenuMergeTag("Newsletters");

    public final static MLMenuMergeTag MATLAB_CENTRAL = new MLMenuMergeTag("MatlabCentral");

    public final static MLMenuMergeTag FILE_EXCHANGE = new MLMenuMergeTag("FileExchange");

    public final static MLMenuMergeTag NEWS_GROUPS = new MLMenuMergeTag("NewsGroups");

    public final static MLMenuMergeTag PRODUCTS = new MLMenuMergeTag("Products");

    /**
     * Tags the AccountMenu object itself. WebMenu only adds an AccountMenu when
     * Matlab.isStudentVersion() is false.
     */
    public final static MLMenuMergeTag ACCOUNT = new MLMenuMergeTag("Account");

    public final static MLMenuMergeTag STUDENT_FAQ = new MLMenuMergeTag("StudentFAQ");

    public final static MLMenuMergeTag STUDENT_CENTER = new MLMenuMergeTag("StudentCenter");

    public final static MLMenuMergeTag WEB_STORE = new MLMenuMergeTag("WebStore");

    public final static MLMenuMergeTag SUPPORT = new MLMenuMergeTag("Suppport");

    public final static MLMenuMergeTag TRAINING = new MLMenuMergeTag("Training");

    public final static MLMenuMergeTag FULL_HELP = new MLMenuMergeTag("FullHelp");

    public final static MLMenuMergeTag MATLAB_HELP = new MLMenuMergeTag("MatlabHelp");

    public final static MLMenuMergeTag DESKTOP_HELP = new MLMenuMergeTag("DesktopHelp");

    public final static MLMenuMergeTag COMPONENT_HELP = new MLMenuMergeTag("ComponentHelp");

    public final static MLMenuMergeTag CHECK_UPDATES = new MLMenuMergeTag("CheckUpdates");

    public final static MLMenuMergeTag DEMOS = new MLMenuMergeTag("Demos");

    public final static MLMenuMergeTag CHECK_ACTIVATION = new MLMenuMergeTag("CheckActivation");

    public final static MLMenuMergeTag TERMS_OF_USE = new MLMenuMergeTag("TermsOfUse");

    public final static MLMenuMergeTag PATENTS = new MLMenuMergeTag("Patents");

    public final static MLMenuMergeTag ABOUT_MATLAB = new MLMenuMergeTag("AboutMatlab");
}
