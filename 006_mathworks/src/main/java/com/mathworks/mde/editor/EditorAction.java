package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.ActionEvent;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * The editor's commands. Each one has a fixed id and builds the action that fires it; triggering
 * the action does no work itself, it tells its observer the id (boxed as an Integer) and the
 * observer carries out the command. Commands that need the engine give no action (null) in the
 * standalone editor.
 */
public final class EditorAction {
    static final ResourceBundle sRes = EditorApplication.getSRes();
    static final ResourceBundle sDesktopRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");

    static final EditorAction OPEN = new EditorAction(1, false);
    static final EditorAction SAVE_ALL = new EditorAction(2, false);
    static final EditorAction NEW = new EditorAction(3, false);
    static final EditorAction SAVE = new EditorAction(13, false);
    static final EditorAction SAVE_AS = new EditorAction(14, false);
    static final EditorAction FIND_FILES = new EditorAction(16, false);
    static final EditorAction FIND = new EditorAction(17, false);
    public static final EditorAction FIND_AGAIN = new EditorAction(18, false);
    static final EditorAction FIND_SELECTION = new EditorAction(19, false);
    public static final EditorAction FIND_AGAIN_BACK = new EditorAction(20, false);
    static final EditorAction FIND_SELECTION_BACK = new EditorAction(21, false);
    static final EditorAction GOTO = new EditorAction(22, false);
    static final EditorAction EVALUATE_SELECTION = new EditorAction(27, true);
    static final EditorAction OPEN_SELECTION = new EditorAction(28, true);
    static final EditorAction PRINT_SELECTION = new EditorAction(29, false);
    static final EditorAction HELP_ON_SELECTION = new EditorAction(30, true);
    static final EditorAction MERGE_COMMENTS = new EditorAction(31, false);
    static final EditorAction FUNCTION_MENU = new EditorAction(37, false);
    static final EditorAction TOGGLE_BOOKMARK = new EditorAction(38, false);
    static final EditorAction NEXT_BOOKMARK = new EditorAction(39, false);
    static final EditorAction PREVIOUS_BOOKMARK = new EditorAction(40, false);
    static final EditorAction GO_UNTIL = new EditorAction(43, true);
    static final EditorAction TOGGLE_BREAKPOINT = new EditorAction(44, true);
    static final EditorAction PRINT = new EditorAction(45, false);
    static final EditorAction PAGE_SETUP = new EditorAction(46, false);
    static final EditorAction GO = new EditorAction(47, true);
    static final EditorAction CODEPAD_MODE = new EditorAction(49, true);
    static final EditorAction CODEPAD_EVALUATE_CELL = new EditorAction(50, true);
    static final EditorAction CODEPAD_PUBLISH_XML = new EditorAction(51, true);
    static final EditorAction CODEPAD_PUBLISH_HTML = new EditorAction(52, true);
    static final EditorAction CODEPAD_PUBLISH_WORD = new EditorAction(53, true);
    static final EditorAction CODEPAD_PUBLISH_PPT = new EditorAction(54, true);
    static final EditorAction CODEPAD_EVALUATE_CELL_ADVANCE = new EditorAction(55, true);
    static final EditorAction CODEPAD_EVALUATE_FILE = new EditorAction(56, true);
    static final EditorAction CODEPAD_NEXT_CELL = new EditorAction(57, true);
    static final EditorAction CODEPAD_PREVIOUS_CELL = new EditorAction(58, true);
    static final EditorAction CODEPAD_PLUS = new EditorAction(59, true);
    static final EditorAction CODEPAD_MINUS = new EditorAction(60, true);
    static final EditorAction CODEPAD_MULTIPLY = new EditorAction(61, true);
    static final EditorAction CODEPAD_DIVIDE = new EditorAction(62, true);
    static final EditorAction CODEPAD_INCREASE_ADD = new EditorAction(63, true);
    static final EditorAction CODEPAD_DECREASE_ADD = new EditorAction(64, true);
    static final EditorAction CODEPAD_INCREASE_MULT = new EditorAction(65, true);
    static final EditorAction CODEPAD_DECREASE_MULT = new EditorAction(66, true);
    static final EditorAction CODEPAD_ADD_DIVIDER = new EditorAction(67, true);
    static final EditorAction CODEPAD_CREATE_CELL = new EditorAction(68, true);
    static final EditorAction CODEPAD_SHOW_CELL_TITLES = new EditorAction(69, true);
    static final EditorAction CODEPAD_PUBLISH_DEFAULT = new EditorAction(70, true);
    static final EditorAction MLINT = new EditorAction(71, true);
    static final EditorAction PROFILER = new EditorAction(72, true);
    static final EditorAction ENABLE_BREAKPOINT = new EditorAction(73, true);
    static final EditorAction CONDITIONAL_BREAKPOINT = new EditorAction(74, true);
    static final EditorAction DEPENDENCY_REPORT = new EditorAction(75, true);
    static final EditorAction CODEPAD_CREATE_TITLE = new EditorAction(76, true);
    static final EditorAction CODEPAD_DESCRIPTIVE_TEXT = new EditorAction(77, true);
    static final EditorAction CODEPAD_BOLD_TEXT = new EditorAction(78, true);
    static final EditorAction CODEPAD_MONO_TEXT = new EditorAction(79, true);
    static final EditorAction CODEPAD_BULLET_LIST = new EditorAction(80, true);
    static final EditorAction CODEPAD_PREFORMATTED = new EditorAction(81, true);
    static final EditorAction CODEPAD_TEX_EQUATION = new EditorAction(82, true);
    static final EditorAction CODEPAD_PUBLISH_LATEX = new EditorAction(83, true);
    static final EditorAction CODEPAD_ITALIC_TEXT = new EditorAction(84, true);
    static final EditorAction CODEPAD_DEMO = new EditorAction(85, true);
    static final EditorAction SHOW_MLINT_DEPLOYMENT = new EditorAction(86, true);
    static final EditorAction SHOW_MLINT_EML = new EditorAction(87, false);

    private final int fId;
    private final boolean fNeedsEngine;

    private EditorAction(int id, boolean needsEngine) {
        fId = id;
        fNeedsEngine = needsEngine;
    }

    int getId() {
        return fId;
    }

    /**
     * @return the action of this command that every editor shares (open, new, save all, find and
     * find again), or null for a command each editor makes its own action of
     */
    public Action getAction() {
        return ActionManager.getSharedAction(this);
    }

    /**
     * @param haveEngine false in the standalone editor
     * @return a new action for this command, or null when the command needs the engine and there is none
     */
    MJAbstractAction createAction(boolean haveEngine) {
        if (fNeedsEngine && !haveEngine) {
            return null;
        }
        ObservableAction action = new ObservableAction(fId);
        if (this == NEW && !haveEngine) {
            action.setName(EditorApplication.intlString("menuitem.File.Mfile"));
        }
        return action;
    }

    /**
     * The action of one command. It has one observer, which is told the command id.
     */
    static class ObservableAction extends MJAbstractAction {
        private final int fType;
        private Observer fObserver;

        ObservableAction(int id) {
            fType = id;
            ImageIcon icon = null;
            putValue("ActionContext", ActionManager.EDITOR_CONTEXT);
            switch (id) {
            case 3: // NEW
                // Where the name is already a resolved string, the key is passed separately. The
                // command key comes from that key, never from the translated name, so it stays the
                // same in every locale.
                setNameCommandKey(sDesktopRes.getString("menuitem.Mfile"),
                                  "menuitem.Mfile");
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mwswing/resources/new.gif"));
                setTip(sDesktopRes.getString("toolbar.NewMFile"));
                break;
            case 1: // OPEN
                setNameCommandKey(MJUtilities.intlString("action.Open"), "action.Open");
                setTip(sDesktopRes.getString("toolbar.OpenFile"));
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mwswing/resources/open.gif"));
                break;
            case 13: // SAVE
                setNameCommandKey(MJUtilities.intlString("action.Save"), "action.Save");
                setTip(sRes.getString("tooltip.Save"));
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mwswing/resources/save.gif"));
                break;
            case 2: // SAVE_ALL
                setNameCommandKey("menuitem.File.SaveAll", sRes);
                break;
            case 14: // SAVE_AS
                setNameCommandKey("menuitem.File.SaveAs", sRes);
                break;
            case 22: // GOTO
                // The name and the key come from different resource keys, so the command key is
                // "GotoLine", not "GoTo".
                setNameCommandKey(sRes.getString("menuitem.Text.GoTo"),
                                  "text.GotoLine");
                break;
            case 17: // FIND
                setNameCommandKey("menuitem.Edit.FindAndReplace", sRes);
                setTip(sRes.getString("tooltip.Findtext"));
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mwswing/resources/find.gif"));
                break;
            case 18: // FIND_AGAIN
                setNameCommandKey("menuitem.Edit.FindNext", sRes);
                break;
            case 20: // FIND_AGAIN_BACK
                setNameCommandKey("menuitem.Edit.FindBack", sRes);
                break;
            case 19: // FIND_SELECTION
                setNameCommandKey("menuitem.Edit.FindSelection", sRes);
                break;
            case 21: // FIND_SELECTION_BACK
                setNameCommandKey("menuitem.Edit.FindPrevSelection", sRes);
                break;
            case 16: // FIND_FILES
                setNameCommandKey("menuitem.FindFiles", sDesktopRes);
                break;
            case 71: // MLINT
                setNameCommandKey("menuitem.Debug.MLint", sRes);
                break;
            case 75: // DEPENDENCY_REPORT
                setNameCommandKey("menuitem.Debug.Dependency", sRes);
                break;
            case 72: // PROFILER
                setNameCommandKey("menuitem.Debug.Profiler", sRes);
                break;
            case 31: // MERGE_COMMENTS
                setNameCommandKey("menuitem.Text.MergeComments", sRes);
                break;
            case 73: // ENABLE_BREAKPOINT
                setNameCommandKey("menuitem.EnableDisableBreakpoint", sRes);
                break;
            case 74: // CONDITIONAL_BREAKPOINT
                setNameCommandKey("menuitem.SetModifyCondition", sRes);
                break;
            case 37: // FUNCTION_MENU
                setNameCommandKey("toolbar.ShowFunctions", sRes);
                setTip(sRes.getString("tooltip.Showfunction"));
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mwswing/resources/function.gif"));
                break;
            case 38: // TOGGLE_BOOKMARK
                setNameCommandKey("menuitem.Edit.ToggleBookmark", sRes);
                break;
            case 39: // NEXT_BOOKMARK
                setNameCommandKey("menuitem.Edit.NextBookmark", sRes);
                break;
            case 40: // PREVIOUS_BOOKMARK
                setNameCommandKey("menuitem.Edit.PrevBookmark", sRes);
                break;
            case 47: // GO
                setNameCommandKey("menuitem.Debug.Run", sRes);
                setTip(sRes.getString("tooltip.Run"));
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mwswing/resources/debug_go.gif"));
                break;
            case 43: // GO_UNTIL
                setNameCommandKey("menuitem.Debug.GoUntilCursor",
                                  sRes);
                break;
            case 44: // TOGGLE_BREAKPOINT
                setNameCommandKey("menuitem.Breakpoints.SetClearBreakpoint",
                                  sRes);
                setTip(sRes.getString("tooltip.Setclearbreakpoint"));
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mwswing/resources/setbkpt.gif"));
                break;
            case 45: // PRINT
                setNameCommandKey(MJUtilities.intlString("menuitem.Print"), "menuitem.Print");
                setTip(sRes.getString("tooltip.Print"));
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mwswing/resources/print.gif"));
                break;
            case 46: // PAGE_SETUP
                setNameCommandKey(MJUtilities.intlString("menuitem.PageSetup"), "menuitem.PageSetup");
                break;
            case 27: // EVALUATE_SELECTION
                setNameCommandKey("menuitem.Text.EvaluateSelection",
                                  sRes);
                break;
            case 28: // OPEN_SELECTION
                setNameCommandKey("menuitem.File.OpenSelection", sRes);
                break;
            case 29: // PRINT_SELECTION
                setNameCommandKey(MJUtilities.intlString("menuitem.PrintSelection"), "menuitem.PrintSelection");
                break;
            case 30: // HELP_ON_SELECTION
                setNameCommandKey("contextmenuitem.HelponSelection", sRes);
                break;
            case 49: // CODEPAD_MODE
                // The command key becomes "CodepadModeOff", whatever the current mode is.
                setNameCommandKey("menuitem.Codepad.CodepadModeOff", sRes);
                break;
            case 50: // CODEPAD_EVALUATE_CELL
                setNameCommandKey("menuitem.Codepad.EvalCell", sRes);
                setTip(sRes.getString("tooltip.EvaluateCell"));
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mwswing/resources/evaluate.gif"));
                break;
            case 55: // CODEPAD_EVALUATE_CELL_ADVANCE
                setNameCommandKey("menuitem.Codepad.EvalCellAdvance", sRes);
                setTip(sRes.getString("tooltip.EvalCellAdvance"));
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mwswing/resources/evaluate_advance.gif"));
                break;
            case 56: // CODEPAD_EVALUATE_FILE
                setNameCommandKey("menuitem.Codepad.EvalFile", sRes);
                setTip(sRes.getString("tooltip.EvalFile"));
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mwswing/resources/evaluate_end.gif"));
                break;
            case 57: // CODEPAD_NEXT_CELL
                setNameCommandKey("menuitem.Codepad.NextCell", sRes);
                break;
            case 58: // CODEPAD_PREVIOUS_CELL
                setNameCommandKey("menuitem.Codepad.PrevCell", sRes);
                break;
            case 51: // CODEPAD_PUBLISH_XML
                setNameCommandKey("menuitem.Codepad.XML", sRes);
                break;
            case 52: // CODEPAD_PUBLISH_HTML
                setNameCommandKey("menuitem.Codepad.HTML", sRes);
                break;
            case 53: // CODEPAD_PUBLISH_WORD
                setNameCommandKey("menuitem.Codepad.Word", sRes);
                break;
            case 54: // CODEPAD_PUBLISH_PPT
                setNameCommandKey("menuitem.Codepad.PPT", sRes);
                break;
            case 83: // CODEPAD_PUBLISH_LATEX
                setNameCommandKey("menuitem.Codepad.Latex", sRes);
                break;
            case 70: // CODEPAD_PUBLISH_DEFAULT
                // Name and tip are both computed by Codepad instead of read from a bundle. The command
                // key is "PublishDefault".
                setNameCommandKey(CodepadUtils.getDefaultPublishMenuItemLabel(false),
                                  "menuitem.Codepad.PublishDefault");
                setTip(CodepadUtils.getDefaultPublishToolTip(false));
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mwswing/resources/publish.gif"));
                break;
            case 59: // CODEPAD_PLUS
                setNameCommandKey("toolbar.CodepadPlus", sRes);
                setTip(sRes.getString("toolbar.CodepadPlus"));
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mwswing/resources/value_increment.gif"));
                break;
            case 60: // CODEPAD_MINUS
                setNameCommandKey("toolbar.CodepadMinus", sRes);
                setTip(sRes.getString("toolbar.CodepadMinus"));
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mwswing/resources/value_decrement.gif"));
                break;
            case 61: // CODEPAD_MULTIPLY
                setNameCommandKey("toolbar.CodepadMultiply", sRes);
                setTip(sRes.getString("toolbar.CodepadMultiply"));
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mwswing/resources/value_multiply.gif"));
                break;
            case 62: // CODEPAD_DIVIDE
                setNameCommandKey("toolbar.CodepadDivide", sRes);
                setTip(sRes.getString("toolbar.CodepadDivide"));
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mwswing/resources/value_divide.gif"));
                break;
            case 63: // CODEPAD_INCREASE_ADD
                // These names are literal, not localized. With no dot in them, the whole string is
                // also the command key.
                setNameCommandKey("IncreaseAddIncrement", "IncreaseAddIncrement");
                break;
            case 64: // CODEPAD_DECREASE_ADD
                setNameCommandKey("DecreaseAddIncrement", "DecreaseAddIncrement");
                break;
            case 65: // CODEPAD_INCREASE_MULT
                setNameCommandKey("IncreaseMultIncrement", "IncreaseMultIncrement");
                break;
            case 66: // CODEPAD_DECREASE_MULT
                setNameCommandKey("DecreaseMultIncrement", "DecreaseMultIncrement");
                break;
            case 67: // CODEPAD_ADD_DIVIDER
                setNameCommandKey("menuitem.Codepad.AddDivider", sRes);
                setTip(sRes.getString("toolbar.AddDivider"));
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mwswing/resources/add_divider.gif"));
                break;
            case 68: // CODEPAD_CREATE_CELL
                setNameCommandKey("menuitem.Codepad.CreateCell", sRes);
                break;
            case 69: // CODEPAD_SHOW_CELL_TITLES
                setNameCommandKey("toolbar.CodepadCells", sRes);
                setTip(sRes.getString("toolbar.CodepadCells"));
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mwswing/resources/cell_titles.gif"));
                break;
            case 76: // CODEPAD_CREATE_TITLE
                setNameCommandKey("menuitem.Codepad.SectionTitle", sRes);
                break;
            case 77: // CODEPAD_DESCRIPTIVE_TEXT
                setNameCommandKey("menuitem.Codepad.DescriptiveText",
                                  sRes);
                break;
            case 78: // CODEPAD_BOLD_TEXT
                setNameCommandKey("menuitem.Codepad.BoldText", sRes);
                break;
            case 84: // CODEPAD_ITALIC_TEXT
                setNameCommandKey("menuitem.Codepad.ItalicText",
                                  sRes);
                break;
            case 79: // CODEPAD_MONO_TEXT
                setNameCommandKey("menuitem.Codepad.MonoText", sRes);
                break;
            case 80: // CODEPAD_BULLET_LIST
                setNameCommandKey("menuitem.Codepad.BulletedList",
                                  sRes);
                break;
            case 81: // CODEPAD_PREFORMATTED
                setNameCommandKey("menuitem.Codepad.PreformattedText",
                                  sRes);
                break;
            case 82: // CODEPAD_TEX_EQUATION
                setNameCommandKey("menuitem.Codepad.TexEq", sRes);
                break;
            case 85: // CODEPAD_DEMO
                setNameCommandKey("toolbar.CodepadDemo", sRes);
                setTip(sRes.getString("toolbar.CodepadDemo"));
                // This icon is the only one loaded from the editor's own resources instead of
                // mwswing's.
                icon = new ImageIcon(this.getClass()
                                         .getResource("/com/mathworks/mde/editor/resources/infoDropdown.gif"));
                break;
                            case 86: // SHOW_MLINT_DEPLOYMENT
                    setNameCommandKey(sRes.getString("menuitem.Tools.MLint.ShowDeployment"), "ShowDeploymentMLintMessages");
                    break;
                case 87: // SHOW_MLINT_EML
                    setNameCommandKey(sRes.getString("menuitem.Tools.MLint.ShowEml"), "ShowEmlMLintMessages");
                    break;
            }


            if (icon != null) {
                setButtonOnlyIcon(icon);
            }
            registerAccelerator();
        }

        private void setNameCommandKey(String key, ResourceBundle bundle) {
            setNameCommandKey(bundle.getString(key), key);
        }

        /**
         * The command key is the part of the resource key after its last dot.
         */
        private void setNameCommandKey(String name, String commandKey) {
            setName(name);
            String key = commandKey;
            int index = key.lastIndexOf(".");
            if (index != -1 && index < key.length() - 1) {
                key = key.substring(index + 1);
            }
            putValue(Action.ACTION_COMMAND_KEY, key);
            setComponentName(key);
        }

        void setObserver(Observer observer) {
            fObserver = observer;
        }

        public void actionPerformed(ActionEvent e) {
            if (fObserver != null) {
                fObserver.update(null, new Integer(fType));
            }
        }
    }
}
