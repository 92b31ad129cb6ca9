/*
 * Builds one Swing action per editor command code and turns each firing into an observer
 * notification. The constructor's switch on the int code fills in the display name, the action
 * command key, a matching component name and, for some codes, a tooltip and an icon. The text
 * comes from EditorAction.sRes, EditorAction.sDesktopRes, MJUtilities.intlString or Codepad. When
 * the action fires, actionPerformed sends the code as an Integer to every Observer added through
 * addObserver. One class thus serves many menu and toolbar entries, and the listeners decide what
 * each code does.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;

class GenericAction extends MJAbstractAction implements EditorAction {

    // Define your action types here 
    static final int OPEN = 1;
    /**
     * The codes are not contiguous (OPEN is 1, SAVE_ALL 2, NEW_FILE 3, then SAVE 13); only
     * distinctness matters, since the constructor switches on them and observers receive them as
     * the notification argument. A repeated value among the case labels would stop the class
     * compiling.
     */
    static final int SAVE_ALL = 2;
    static final int NEW_FILE = 3;
    static final int SAVE = 13;
    static final int SAVE_AS = 14;
    static final int FIND_FILES = 16;
    static final int FIND_AND_REPLACE = 17;
    static final int FIND_NEXT = 18;
    static final int FIND_SELECTION = 19;
    static final int FIND_BACK = 20;
    static final int FIND_PREV_SELECTION = 21;
    static final int GOTO = 22;
    static final int EVAL_SEL = 27;
    static final int OPEN_SEL = 28;
    static final int PRINT_SEL = 29;
    static final int HELP_SEL = 30;
    static final int MERGE_COMMENT = 31;
    static final int FUNCTION = 37;
    static final int BOOKMARK_TOGGLE = 38;
    static final int BOOKMARK_NEXT = 39;
    static final int BOOKMARK_PREV = 40;
    static final int GO_UNTIL = 43;
    static final int BP_TOGGLE = 44;
    static final int PRINT = 45;
    static final int PAGE_SETUP = 46;
    static final int GO = 47;
    static final int CODEPAD_MODE = 49;
    static final int CODEPAD_EVAL_CELL = 50;
    static final int CODEPAD_PUBLISH_XML = 51;
    static final int CODEPAD_PUBLISH_HTML = 52;
    static final int CODEPAD_PUBLISH_WORD = 53;
    static final int CODEPAD_PUBLISH_PPT = 54;
    static final int CODEPAD_EVAL_CELL_ADVANCE = 55;
    static final int CODEPAD_EVAL_FILE = 56;
    static final int CODEPAD_NEXT_CELL = 57;
    static final int CODEPAD_PREV_CELL = 58;
    static final int CODEPAD_PLUS = 59;
    static final int CODEPAD_MINUS = 60;
    static final int CODEPAD_MULTIPLY = 61;
    static final int CODEPAD_DIVIDE = 62;
    static final int CODEPAD_INCREASE_ADD = 63;
    static final int CODEPAD_DECREASE_ADD = 64;
    static final int CODEPAD_INCREASE_MULT = 65;
    static final int CODEPAD_DECREASE_MULT = 66;
    static final int CODEPAD_ADD_DIVIDER = 67;
    static final int CODEPAD_CREATE_CELL = 68;
    static final int CODEPAD_CELL_TITLES = 69;
    static final int CODEPAD_PUBLISH_DEFAULT = 70;
    static final int DEBUG_MLINT = 71;
    static final int DEBUG_PROFILER = 72;
    static final int ENABLE_BREAKPOINT = 73;
    static final int CONDITION = 74;
    static final int DEBUG_DEPENDENCY = 75;
    static final int CODEPAD_CREATE_TITLE = 76;
    static final int CODEPAD_DESCRIPTIVE = 77;
    static final int CODEPAD_BOLD_TEXT = 78;
    static final int CODEPAD_MONO_TEXT = 79;
    static final int CODEPAD_BULLET_LIST = 80;
    static final int CODEPAD_PREFORMATTED = 81;
    static final int CODEPAD_TEX_EQ = 82;
    static final int CODEPAD_PUBLISH_LATEX = 83;
    static final int CODEPAD_ITALIC_TEXT = 84;
    static final int CODEPAD_DEMO = 85;

    /**
     * Holds this action's observers; a private Observable subclass is needed because setChanged is
     * protected in java.util.Observable and must be called before notifyObservers reaches anyone.
     */
    private RegisteredObservable fObservable = new RegisteredObservable();

    /**
     * The command code given to the constructor; never reassigned afterwards and sent unchanged to
     * observers on every firing.
     */
    private int fType;

    /**
     * An unknown code matches no case, so the action keeps only its ActionContext value and gets
     * no name, command key, tip or icon from this constructor, yet it still registers accelerators
     * and notifies observers with that code when fired.
     */
    public GenericAction(int newType) {
        ImageIcon icon = null;

        fType = newType;
        // Set before the switch so every action, whatever its code, carries the same ActionContext
        // value.
        putValue("ActionContext", "MATLAB Editor");
        switch (fType) {
        case NEW_FILE:
            // NEW_FILE takes its name from EditorAction.sDesktopRes rather than sRes, and its
            // command key becomes "Mfile", the text after the last dot of "menuitem.Mfile".
            setNameCommandKey(EditorAction.sDesktopRes.getString("menuitem.Mfile"),
                              "menuitem.Mfile");
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mwswing/resources/new.gif"));
            setTip(EditorAction.sDesktopRes.getString("toolbar.NewMFile"));
            break;
        case OPEN:
            // For OPEN, SAVE, PRINT, PAGE_SETUP and PRINT_SEL the name comes from
            // MJUtilities.intlString and the key string is passed only to derive the command key,
            // here "Open".
            setNameCommandKey(MJUtilities.intlString("action.Open"), "action.Open");
            setTip(EditorAction.sDesktopRes.getString("toolbar.OpenFile"));
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mwswing/resources/open.gif"));
            break;
        case SAVE:
            setNameCommandKey(MJUtilities.intlString("action.Save"), "action.Save");
            setTip(EditorAction.sRes.getString("tooltip.Save"));
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mwswing/resources/save.gif"));
            break;
        case SAVE_ALL:
            // The key-plus-bundle overload looks the name up in the bundle and derives the command
            // key from the same key, so "menuitem.File.SaveAll" gives the command key "SaveAll". A
            // key absent from the bundle makes ResourceBundle.getString throw
            // MissingResourceException, and the constructor fails.
            setNameCommandKey("menuitem.File.SaveAll", EditorAction.sRes);
            break;
        case SAVE_AS:
            setNameCommandKey("menuitem.File.SaveAs", EditorAction.sRes);
            break;
        case GOTO:
            // GOTO reads its name under one key but derives its command key from a different
            // string, "text.GotoLine", giving "GotoLine" rather than "GoTo".
            setNameCommandKey(EditorAction.sRes.getString("menuitem.Text.GoTo"),
                              "text.GotoLine");
            break;
        case FIND_AND_REPLACE:
            setNameCommandKey("menuitem.Edit.FindAndReplace", EditorAction.sRes);
            setTip(EditorAction.sRes.getString("tooltip.Findtext"));
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mwswing/resources/find.gif"));
            break;
        case FIND_NEXT:
            setNameCommandKey("menuitem.Edit.FindNext", EditorAction.sRes);
            break;
        case FIND_BACK:
            setNameCommandKey("menuitem.Edit.FindBack", EditorAction.sRes);
            break;
        case FIND_SELECTION:
            setNameCommandKey("menuitem.Edit.FindSelection", EditorAction.sRes);
            break;
        case FIND_PREV_SELECTION:
            setNameCommandKey("menuitem.Edit.FindPrevSelection", EditorAction.sRes);
            break;
        case FIND_FILES:
            setNameCommandKey("menuitem.FindFiles", EditorAction.sDesktopRes);
            break;
        case DEBUG_MLINT:
            setNameCommandKey("menuitem.Debug.MLint", EditorAction.sRes);
            break;
        case DEBUG_DEPENDENCY:
            setNameCommandKey("menuitem.Debug.Dependency", EditorAction.sRes);
            break;
        case DEBUG_PROFILER:
            setNameCommandKey("menuitem.Debug.Profiler", EditorAction.sRes);
            break;
        case MERGE_COMMENT:
            setNameCommandKey("menuitem.Text.MergeComments", EditorAction.sRes);
            break;
        case ENABLE_BREAKPOINT:
            setNameCommandKey("menuitem.EnableDisableBreakpoint", EditorAction.sRes);
            break;
        case CONDITION:
            setNameCommandKey("menuitem.SetModifyCondition", EditorAction.sRes);
            break;
        case FUNCTION:
            // FUNCTION draws its name and its command key ("ShowFunctions") from a toolbar key,
            // unlike the menu-item keys used by most other codes.
            setNameCommandKey("toolbar.ShowFunctions", EditorAction.sRes);
            setTip(EditorAction.sRes.getString("tooltip.Showfunction"));
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mwswing/resources/function.gif"));
            break;
        case BOOKMARK_TOGGLE:
            setNameCommandKey("menuitem.Edit.ToggleBookmark", EditorAction.sRes);
            break;
        case BOOKMARK_NEXT:
            setNameCommandKey("menuitem.Edit.NextBookmark", EditorAction.sRes);
            break;
        case BOOKMARK_PREV:
            setNameCommandKey("menuitem.Edit.PrevBookmark", EditorAction.sRes);
            break;
        case GO:
            setNameCommandKey("menuitem.Debug.Run", EditorAction.sRes);
            setTip(EditorAction.sRes.getString("tooltip.Run"));
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mwswing/resources/debug_go.gif"));
            break;
        case GO_UNTIL:
            setNameCommandKey("menuitem.Debug.GoUntilCursor",
                              EditorAction.sRes);
            break;
        case BP_TOGGLE:
            setNameCommandKey("menuitem.Breakpoints.SetClearBreakpoint",
                              EditorAction.sRes);
            setTip(EditorAction.sRes.getString("tooltip.Setclearbreakpoint"));
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mwswing/resources/setbkpt.gif"));
            break;
        case PRINT:
            setNameCommandKey(MJUtilities.intlString("menuitem.Print"), "menuitem.Print");
            setTip(EditorAction.sRes.getString("tooltip.Print"));
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mwswing/resources/print.gif"));
            break;
        case PAGE_SETUP:
            setNameCommandKey(MJUtilities.intlString("menuitem.PageSetup"), "menuitem.PageSetup");
            break;
        case EVAL_SEL:
            setNameCommandKey("menuitem.Text.EvaluateSelection",
                              EditorAction.sRes);
            break;
        case OPEN_SEL:
            setNameCommandKey("menuitem.File.OpenSelection", EditorAction.sRes);
            break;
        case PRINT_SEL:
            setNameCommandKey(MJUtilities.intlString("menuitem.PrintSelection"), "menuitem.PrintSelection");
            break;
        case HELP_SEL:
            setNameCommandKey("contextmenuitem.HelponSelection", EditorAction.sRes);
            break;
        case CODEPAD_MODE:
            setNameCommandKey("menuitem.Codepad.CodepadModeOff", EditorAction.sRes);
            break;
        case CODEPAD_EVAL_CELL:
            setNameCommandKey("menuitem.Codepad.EvalCell", EditorAction.sRes);
            setTip(EditorAction.sRes.getString("tooltip.EvaluateCell"));
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mwswing/resources/evaluate.gif"));
            break;
        case CODEPAD_EVAL_CELL_ADVANCE:
            setNameCommandKey("menuitem.Codepad.EvalCellAdvance", EditorAction.sRes);
            setTip(EditorAction.sRes.getString("tooltip.EvalCellAdvance"));
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mwswing/resources/evaluate_advance.gif"));
            break;
        case CODEPAD_EVAL_FILE:
            setNameCommandKey("menuitem.Codepad.EvalFile", EditorAction.sRes);
            setTip(EditorAction.sRes.getString("tooltip.EvalFile"));
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mwswing/resources/evaluate_end.gif"));
            break;
        case CODEPAD_NEXT_CELL:
            setNameCommandKey("menuitem.Codepad.NextCell", EditorAction.sRes);
            break;
        case CODEPAD_PREV_CELL:
            setNameCommandKey("menuitem.Codepad.PrevCell", EditorAction.sRes);
            break;
        case CODEPAD_PUBLISH_XML:
            setNameCommandKey("menuitem.Codepad.XML", EditorAction.sRes);
            break;
        case CODEPAD_PUBLISH_HTML:
            setNameCommandKey("menuitem.Codepad.HTML", EditorAction.sRes);
            break;
        case CODEPAD_PUBLISH_WORD:
            setNameCommandKey("menuitem.Codepad.Word", EditorAction.sRes);
            break;
        case CODEPAD_PUBLISH_PPT:
            setNameCommandKey("menuitem.Codepad.PPT", EditorAction.sRes);
            break;
        case CODEPAD_PUBLISH_LATEX:
            setNameCommandKey("menuitem.Codepad.Latex", EditorAction.sRes);
            break;
        case CODEPAD_PUBLISH_DEFAULT:
            // Name and tooltip come from Codepad.getDefaultPublishLabel, read once here, while the
            // command key is still taken from "menuitem.Codepad.PublishDefault", giving
            // "PublishDefault".
            setNameCommandKey(Codepad.getDefaultPublishLabel(true, false),
                              "menuitem.Codepad.PublishDefault");
            setTip(Codepad.getDefaultPublishLabel(false, false));
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mwswing/resources/publish.gif"));
            break;
        case CODEPAD_PLUS:
            setNameCommandKey("toolbar.CodepadPlus", EditorAction.sRes);
            // The plus, minus, multiply and divide codes use one sRes key for both name and
            // tooltip, so both show the same text.
            setTip(EditorAction.sRes.getString("toolbar.CodepadPlus"));
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mwswing/resources/value_increment.gif"));
            break;
        case CODEPAD_MINUS:
            setNameCommandKey("toolbar.CodepadMinus", EditorAction.sRes);
            setTip(EditorAction.sRes.getString("toolbar.CodepadMinus"));
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mwswing/resources/value_decrement.gif"));
            break;
        case CODEPAD_MULTIPLY:
            setNameCommandKey("toolbar.CodepadMultiply", EditorAction.sRes);
            setTip(EditorAction.sRes.getString("toolbar.CodepadMultiply"));
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mwswing/resources/value_multiply.gif"));
            break;
        case CODEPAD_DIVIDE:
            setNameCommandKey("toolbar.CodepadDivide", EditorAction.sRes);
            setTip(EditorAction.sRes.getString("toolbar.CodepadDivide"));
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mwswing/resources/value_divide.gif"));
            break;
        case CODEPAD_INCREASE_ADD:
            // The four increment codes pass a plain string as both name and command key. With no
            // dot in it, the command key stays whole, "IncreaseAddIncrement", and the name is that
            // literal text rather than a bundle lookup.
            setNameCommandKey("IncreaseAddIncrement", "IncreaseAddIncrement");
            break;
        case CODEPAD_DECREASE_ADD:
            setNameCommandKey("DecreaseAddIncrement", "DecreaseAddIncrement");
            break;
        case CODEPAD_INCREASE_MULT:
            setNameCommandKey("IncreaseMultIncrement", "IncreaseMultIncrement");
            break;
        case CODEPAD_DECREASE_MULT:
            setNameCommandKey("DecreaseMultIncrement", "DecreaseMultIncrement");
            break;
        case CODEPAD_ADD_DIVIDER:
            setNameCommandKey("menuitem.Codepad.AddDivider", EditorAction.sRes);
            setTip(EditorAction.sRes.getString("toolbar.AddDivider"));
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mwswing/resources/add_divider.gif"));
            break;
        case CODEPAD_CREATE_CELL:
            setNameCommandKey("menuitem.Codepad.CreateCell", EditorAction.sRes);
            break;
        case CODEPAD_CELL_TITLES:
            setNameCommandKey("toolbar.CodepadCells", EditorAction.sRes);
            setTip(EditorAction.sRes.getString("toolbar.CodepadCells"));
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mwswing/resources/cell_titles.gif"));
            break;
        case CODEPAD_CREATE_TITLE:
            setNameCommandKey("menuitem.Codepad.SectionTitle", EditorAction.sRes);
            break;
        case CODEPAD_DESCRIPTIVE:
            setNameCommandKey("menuitem.Codepad.DescriptiveText",
                              EditorAction.sRes);
            break;
        case CODEPAD_BOLD_TEXT:
            setNameCommandKey("menuitem.Codepad.BoldText", EditorAction.sRes);
            break;
        case CODEPAD_ITALIC_TEXT:
            setNameCommandKey("menuitem.Codepad.ItalicText",
                              EditorAction.sRes);
            break;
        case CODEPAD_MONO_TEXT:
            setNameCommandKey("menuitem.Codepad.MonoText", EditorAction.sRes);
            break;
        case CODEPAD_BULLET_LIST:
            setNameCommandKey("menuitem.Codepad.BulletedList",
                              EditorAction.sRes);
            break;
        case CODEPAD_PREFORMATTED:
            setNameCommandKey("menuitem.Codepad.PreformattedText",
                              EditorAction.sRes);
            break;
        case CODEPAD_TEX_EQ:
            setNameCommandKey("menuitem.Codepad.TexEq", EditorAction.sRes);
            break;
        case CODEPAD_DEMO:
            setNameCommandKey("toolbar.CodepadDemo", EditorAction.sRes);
            setTip(EditorAction.sRes.getString("toolbar.CodepadDemo"));
            // CODEPAD_DEMO is the one code whose icon path lies under
            // com/mathworks/mde/editor/resources instead of com/mathworks/mwswing/resources.
            icon = new ImageIcon(this.getClass()
                                     .getResource("/com/mathworks/mde/editor/resources/infoDropdown.gif"));
            break;
        }

        /* Set Icons */
        if (icon != null) {
            // Only codes whose case loaded an icon reach this call; the rest get no icon from this
            // constructor.
            setButtonOnlyIcon(icon);
        }

        // Register Accelerators
        registerAccelerator();
    }


    /**
     * Resolves the display name from bundle under key and hands both to the name-and-command-key
     * overload, so key serves as the lookup key and as the source of the command key.
     */
    private void setNameCommandKey(String key, ResourceBundle bundle) {
        String name = bundle.getString(key);
        setNameCommandKey(name, key);
    }

    /**
     * Sets the display name, then reduces commandKey to its last dotted segment and stores that as
     * both ACTION_COMMAND_KEY and the component name, so the two always agree. A null commandKey
     * throws NullPointerException at lastIndexOf.
     */
    private void setNameCommandKey(String name, String commandKey) {
        setName(name);
        // The command key is the part after the last dot, if any
        String key = commandKey;
        int index = key.lastIndexOf(".");
        // The second test keeps a key that ends in a dot whole: "menuitem." has its last dot at 8,
        // equal to length minus 1, so no empty command key is produced. A key with no dot, such as
        // "IncreaseAddIncrement", gives -1 and is also kept whole. "menuitem.Edit.FindNext" has
        // its last dot at 13 and yields "FindNext".
        if (index != -1 && index < key.length() - 1) {
            key = key.substring(index + 1);
        }
        putValue(Action.ACTION_COMMAND_KEY, key);
        setComponentName(key);
    }

    /**
     * Add an observer to this action
     */
    public void addObserver(Observer ob) {
        // Observers added here receive every later firing; java.util.Observable ignores an
        // observer already present and throws NullPointerException for null.
        fObservable.addObserver(ob);
    }

    /**
     * Remove this observer from this action
     */
    public void removeObserver(Observer ob) {
        // Removing an observer that was never added has no effect.
        fObservable.deleteObserver(ob);
    }

    /**
     * Remove all observers from this action
     */
    public void removeAllObservers() {
        fObservable.deleteObservers();
    }

    /**
     * Notify all observers with this action's type
     */
    public void actionPerformed(ActionEvent e) {
        // Observers get the Integer code as the update argument, but the Observable passed as the
        // first argument is fObservable, not this action, so listeners must tell actions apart by
        // the code. The ActionEvent is not forwarded, and notification runs synchronously on the
        // calling thread.
        fObservable.notifyRegisteredObservers(new Integer(fType));
    }

    /**
     * Exists to reach setChanged and clearChanged, which Observable declares protected, through
     * one package-visible method.
     */
    static class RegisteredObservable extends Observable {

        /**
         * Pass the given event to all observers
         */
        void notifyRegisteredObservers(Object obj) {
            // Without setChanged, Observable.notifyObservers returns without calling any observer,
            // so the flag is raised first on every notification.
            setChanged();
            notifyObservers(obj);
            // Lowers the flag again so the observable is not left marked changed after the call.
            clearChanged();
        }
    }
}
