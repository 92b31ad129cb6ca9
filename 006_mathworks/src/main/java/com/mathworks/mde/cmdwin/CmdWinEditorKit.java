/*
 * Supplies the command window's single Swing editor kit: a fixed array of custom text actions that
 * keep edits and caret moves within the command after the prompt, plus two static lookup tables,
 * one for the merged actions and one for the plain DefaultEditorKit actions they fall back to by
 * name. The insert-break action flows through CWReturnAction into sendCurrentCommand, which reads
 * the text after the prompt, feeds non-blank lines to the command history, hands the text to
 * CmdWinMLIF.doEval and inserts a new prompt. History keys go through insertCommandFromHistory,
 * which keeps the starting prefix and the last inserted entry in static fields that the escape and
 * key-typed actions also clear. All state is static, and the kit instance is built last during
 * class initialization, after the document, the action array and the tables it fills.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mde.cmdhist.CmdHistory;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mlwidgets.tabcompletion.TabCompletionAction;
import com.mathworks.mwswing.ClipboardListener;
import com.mathworks.mwswing.ClipboardMonitor;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractCutAction;
import com.mathworks.mwswing.action.AbstractFindAction;
import com.mathworks.mwswing.action.AbstractPasteAction;
import com.mathworks.mwswing.action.AbstractPrintAction;
import com.mathworks.mwswing.action.AbstractRedoAction;
import com.mathworks.mwswing.action.AbstractUndoAction;
import com.mathworks.mwswing.binding.KeyBinding;
import com.mathworks.mwswing.text.MTextAction;
import com.mathworks.util.Assert;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.im.InputContext;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;
import javax.swing.text.TextAction;

public class CmdWinEditorKit
    extends DefaultEditorKit
    implements ClipboardListener
{

    /**
     * Plain DefaultEditorKit actions keyed by NAME; custom actions fall back to these through
     * getDefaultActionByName when they want the stock behaviour.
     */
    private static Hashtable sDefaultActionTable = new Hashtable<>();
    /**
     * Actions from getActions keyed by ACTION_COMMAND_KEY, or by NAME when none is set;
     * getActionByName reads this table, and so does clipboardContentTypeChanged when it looks up
     * Paste.
     */
    private static Hashtable sActionTable = new Hashtable<>();
    private static TabCompletionAction sCWTabAction = new TabCompletionAction(new TabCompletionImpl());
    /**
     * Filled by the constructor; this null initializer runs before sCWKit is built, so it does not
     * overwrite the manager the constructor stores.
     */
    private static CmdWinUndoManager sCmdWinUndoMgr = null;
    /**
     * Stored as the ActionContext value on every action that registers an accelerator.
     */
    private static final String sCONTEXT = "CommandWindow";
    /**
     * Several of these constants repeat DefaultEditorKit names such as insert-break,
     * delete-previous, default-typed and caret-begin-line, and hide those fields; that equality
     * lets getDefaultActionByName find the stock action under the same constant. Cut, Copy, Paste
     * and delete_next_char differ from the stock names, so code that needs the stock cut or
     * delete-next action names DefaultEditorKit explicitly.
     */
    public static final String insertBreakAction = "insert-break";
    public static final String selectWordAction = "select-word";
    public static final String insertTabAction = "insert-tab";
    public static final String insertToggleAction = "insert-toggle";
    public static final String deletePrevCharAction = "delete-previous";
    public static final String defaultKey = "default-typed";
    public static final String deleteNextCharAction = "delete_next_char";
    public static final String cwDownHistory = "next-history-item";
    public static final String cwUpHistory = "previous-history-item";
    public static final String beginLineAction = "caret-begin-line";
    public static final String endLineAction = "caret-end-line";
    public static final String undoAction = "undo-action";
    public static final String redoAction = "redo-action";
    public static final String escAction = "escape-action";
    public static final String ctrlcAction = "ctrlc-action";
    public static final String killCutAction = "kill-cut";
    public static final String cutAction = "Cut";
    public static final String copyAction = "Copy";
    public static final String pasteAction = "Paste";
    public static final String breakAction = "break-interrupt";
    public static final String selectionBeginLineAction = "selection-begin-line";
    public static final String selectionEndLineAction = "selection-end-line";
    public static final String evaluateSelection = "evaluate-selection";
    public static final String selectLineAction = "select-line";
    public static final String clearWindow = "clear-window";
    public static final String helpOnSelection = "help-on-selection";
    public static final String openSelection = "open-selection";
    public static final String print = "print";
    public static final String dropLine = "drop-line";
    public static final String pageSetup = "pageSetup";
    public static final String printSelection = "printSelection";
    public static final String findString = "Find...";
    public static final String findFilesString = "Find Files...";
    public static final String incForwardString = "incr-search-forward";
    public static final String incBackwardString = "incr-search-backward";
    public static final String pageUpAction = "page-up";
    public static final String pageDownAction = "page-down";
    public static final String endAction = "caret-end";
    public static final String beginAction = "caret-begin";
    public static final String historyPrevKeyAction = "previous-history-item-key";
    public static final String historyNextKeyAction = "next-history-item-key";
    public static final String ctrlReturnAction = "ctrl-enter";
    public static final String dummyAction = "no-action";
    public static final String nextWordAction = "caret-next-word";
    public static final String previousWordAction = "caret-previous-word";
    public static final String selNextWordAction = "selection-next-word";
    public static final String selPreviousWordAction = "selection-previous-word";
    public static final String overWrite = "overwrite";
    public static final String forwardAction = "caret-forward";
    public static final String backwardAction = "caret-backward";
    public static final String scrollTop = "scrollToTop";
    public static final String scrollBottom = "scrollToBottom";
    /**
     * Merged over the superclass actions by getActions; an entry whose NAME equals a stock
     * action's name replaces it there, while sDefaultActionTable still holds the stock action for
     * delegation.
     */
    private static final Action sCWActions[] = {
        new CWDefaultKeyTypedAction(),
        new CWOverwrite(),
        new CWReturnAction(),
        sCWTabAction,
        new CWDeleteNextCharAction(),
        new CWDeletePrevCharAction(),
        new CWDownHistoryAction(),
        new CWUpHistoryAction(),
        new SelectWordAction(),
        new CWBeginLineAction(beginLineAction, false),
        new CWBeginLineAction(selectionBeginLineAction, true),
        new CWEndLineAction(endLineAction, false),
        new CWEndLineAction(selectionEndLineAction, true),
        new CWSelectLineAction(),
        new CWUndoAction(),
        new CWRedoAction(),
        new CWEscAction(),
        new CWCtrlCAction(),
        new CWKillCutAction(),
        new CWCutAction(),
        new CWCopyAction(),
        new CWPasteAction(),
        new CWNavigationAction(pageUpAction),
        new CWNavigationAction(pageDownAction),
        new CWNavigationAction(endAction),
        new CWNavigationAction(beginAction),
        new CWBreakAction(),
        new EvaluateAction(),
        new HelpAction(),
        new OpenSelAction(),
        new PrintAction(),
        new DropLineAction(),
        new PageSetupAction(),
        new PrintSelectionAction(),
        new FindAction(),
        new FindFilesAction(),
        new IncrementalSearchAction(incForwardString, true),
        new IncrementalSearchAction(incBackwardString, false),
        new HistoryPrevKeyAction(),
        new HistoryNextKeyAction(),
        new CWSelectAllAction(),
        new CtrlReturnAction(),
        new DummyAction(),
        new CWNextWordAction(nextWordAction, false),
        new CWPreviousWordAction(previousWordAction, false),
        new CWNextWordAction(selNextWordAction, true),
        new CWPreviousWordAction(selPreviousWordAction, true),
        new ClearCommandWindowAction(),
        new CWNextVisualPositionAction(forwardAction, SwingConstants.EAST),
        new CWNextVisualPositionAction(backwardAction, SwingConstants.WEST),
        new ScrollToTop(),
        new ScrollToBottom()
    };
    private static final CmdWinDocument sCWDoc = CmdWinDocument.getInstance();
    /**
     * One reusable iterator for the whitespace tests in insertCommand, sendCurrentCommand and
     * sendCommandToHistory; each caller sets its text right before testing, so a later call that
     * resets it does not disturb a test that has already finished.
     */
    private static StringCharacterIterator sHandyIterator = new StringCharacterIterator("h");
    /**
     * Last entry placed at the prompt from history; if the prompt line still equals it, the next
     * history key continues the same browse.
     */
    private static String sLastHistoryCmd = "";
    /**
     * Prompt text at the start of a history browse, and null when no browse is in progress; the
     * escape action, a key typed with no modifiers and a failed history lookup all set it back to
     * null.
     */
    private static String sLastCommandPrefixForHistory = null;
    /**
     * Reused buffer that insertCommandFromHistory fills with the current prompt line.
     */
    private static Segment sSegmentForHistory = new Segment();
    /**
     * Declared last because static initializers run in textual order, and the constructor needs
     * sCWDoc, sCWActions, both tables and the Paste action to exist already.
     */
    private static final CmdWinEditorKit sCWKit = new CmdWinEditorKit();


    /**
     * Sets the actions and, except on Unix, registers as a ClipboardListener.
     */
    private CmdWinEditorKit(){
	createDefaultActionTable(this);
	createActionTable(this);
    // Both tables must be filled before this block, because clipboardContentTypeChanged looks the
    // Paste action up in sActionTable; the immediate call sets Paste's initial enabled state from
    // the current clipboard, while on Unix it keeps the state it was constructed with.
    if (!PlatformInfo.isUnix()) {
        ClipboardMonitor.addListener(this);
        clipboardContentTypeChanged(ClipboardMonitor.getFlavors());
    }
	// Created after the tables and given this kit, the document and the view; undo, redo, cut,
	// paste and sendCurrentCommand all work through this manager.
	sCmdWinUndoMgr = CmdWinUndoManager.getInstance(this, sCWDoc, XCmdWndView.getInstance());
    }

     /**
     * Sets the enabled state of the Paste action, based on whether the clipboard
     * has plain text.
     * @param flavors a list of formats currently on the clipboard;
     * used to determine whether to enable the Paste option. Can be null.
     */
    public void clipboardContentTypeChanged(DataFlavor[] flavors)
    {
        // Stops at the first plain-text flavor; a null or empty array leaves hasString false, so
        // Paste is disabled.
        boolean hasString = false;
        if (flavors != null) {
            for (int i=0; i<flavors.length && !hasString; i++)
            {
                hasString = flavors[i].equals(DataFlavor.stringFlavor);
            }
        }
        CmdWinEditorKit.getActionByName(CmdWinEditorKit.pasteAction).setEnabled(hasString);
    }


    /**
     * Scans a <code>CharacterIterator</code> for whitespace.
     *
     * @param target the string to scan for whitespace
     *
     * @return <code>true</code> if any character in <code>target</code> is
     * whitespace or <code>target</code> is empty; otherwise, <code>false</code>
     */
    static boolean containsWhitespace(CharacterIterator target) {
        for (char c = target.first(); c != CharacterIterator.DONE; c = target.next()) {
            if (Character.isWhitespace(c)) {
                return true;
            }
        }

        // Reached only when the loop found no whitespace; an empty range still counts as true, so
        // "a b" returns true at the space, "ab" gives false and "" gives true.
        if (target.getEndIndex() == 0) {
            return true;
        }

        return false;
    }

    private static void createActionTable(CmdWinEditorKit ced)
    {
	// Add the actions to the table
	Action act[] = ced.getActions();
	Action a;
	// Keying by ACTION_COMMAND_KEY first means actions with localized names, such as Paste, are
	// found under their fixed constant rather than their display text.
	for (int i = 0; i < act.length; i++) {
	    a = act[i];
	    Object key = a.getValue(Action.ACTION_COMMAND_KEY);
	    if (key == null) {
		key = a.getValue(Action.NAME);
	    }
	    sActionTable.put(key, a);
	}
    }

    private static void createDefaultActionTable(CmdWinEditorKit ced){
	// Add the actions to the defaultActions
	Action[] act = ced.getDefaultActions();
	for (int i = 0; i < act.length; i++) {
	    Action a = act[i];
	    // Keyed only by NAME, which for stock actions is the DefaultEditorKit constant that
	    // several constants of this class repeat.
	    sDefaultActionTable.put(a.getValue(Action.NAME), a);
	}
    }

    /**
     * @see javax.swing.text#EditorKit
     */
    public Document createDefaultDocument(){
        // Returns the shared document instead of a new one, so every component using this kit
        // edits the same command window text.
        return CmdWinDocument.getInstance();
    }

    /**
     * @see javax.swing.text#EditorKit
     */
    public Action[] getActions(){
	// Duplicates by NAME are resolved in favour of sCWActions, so the custom versions replace the
	// stock ones in the returned list.
	return TextAction.augmentList(super.getActions(), sCWActions);
    }

    /**
     * Returns null for a name that is not in the table.
     */
    static Action getActionByName(String name) {
        return (Action) sActionTable.get(name);
    }

    static Action getDefaultActionByName(String name){
	return (Action) sDefaultActionTable.get(name);
    }

    private Action[] getDefaultActions() {
	// Stock actions without the command window overrides; this list is the only source of
	// sDefaultActionTable.
	return super.getActions();
    }

    static CmdWinEditorKit getInstance() {
        return CmdWinEditorKit.sCWKit;
    } // --- getInstance() ---


    /**
     * Inserts CmdText at the prompt & "evals" it.
     * @param cmdText the string to display in prompt & then eval.
     */
    static void insertCommandAndSend(String cmdText) throws BadLocationException {
        // The document is marked as user-initialized and the carets are merged before the text is
        // placed at the prompt.
        sCWDoc.setUserInitialized();
        XCaret.combineCarets();


        // Insert the cmdText at the caret location,
        // and then perform the carriage return action on it.
        try {
            // An insertion failure is only logged; the send below still runs with the computed
            // length.
            sCWDoc.insertAtPrompt(cmdText);
        } catch (Exception e) {
            Log.logException(e);
        }

        // Assumes the text now sits right after the prompt: with the prompt ending at 10 and
        // "x=1", the command ends at 13.
        int docLength = sCWDoc.getAfterThePrompt() + cmdText.length();
        sendCurrentCommand(docLength);
    }

    /**
     * Inserts CmdText as a line at the prompt and adds it to the command
     * history, without evaluating it.
     * @param cmdText the string to display in prompt.
     */
    static void insertCommand(String cmdText) throws BadLocationException {
        sCWDoc.setUserInitialized();

        // Insert the cmdText, followed by a newline, at the prompt.
        try {
            // The newline is appended before the length is taken, so docLength points past it,
            // where the next prompt goes; with the prompt ending at 10, "a" gives 12.
            cmdText = cmdText + "\n";
            sCWDoc.insertAtPrompt(cmdText);
        } catch (Exception e) {
            Log.logException(e);
        }

        // Offset at which the next prompt is inserted
        int docLength = sCWDoc.getAfterThePrompt() + cmdText.length();


        // Add non-blank commands to the command history, if not in "bang" mode
        if (cmdText != null){
            // Blank commands are not recorded and leave the prompt setting unchanged.
            sHandyIterator.setText(cmdText);

            if (!isWhitespace(sHandyIterator)) {
                sendCommandToHistory(cmdText);
                sCWDoc.setPrompt(Prompt.NULL_PROMPT);
            }
        }

	// Reset the command history
	CmdHistory.getInstance().reset();

	// The new prompt is inserted after the added line without evaluating anything, unlike
	// insertCommandAndSend.
	try {
	    sCWDoc.insertPrompt(docLength);
	} catch (BadLocationException e) {
	    Log.logException(e);
	}
    }


    /**
     * Counterpart of containsWhitespace: true only when every character is whitespace, which
     * includes an empty range, so " \n" and "" give true and " x" gives false.
     */
    static boolean isWhitespace(CharacterIterator target) {
        for (char c = target.first(); c != CharacterIterator.DONE; c = target.next()) {
            if (!Character.isWhitespace(c)) {
                return false;
            }
        }

        return true;
    }



    /**
     * Runs the command between the end of the prompt and docLength; it must be called on the event
     * dispatch thread, which the assertion checks.
     */
    static void sendCurrentCommand(int docLength){
    	// make sure we are on the dispatch thread
        Assert._assert(EventQueue.isDispatchThread());
        try {
            // Get the new doc length if we have typeahead and null the typeahead prompt.

            if(sCWDoc.getInUsePrompt() == Prompt.TYPEAHEAD_PROMPT){
                // Removing the typeahead prompt shortens the document by that prompt's length, so
                // docLength is reduced by the same amount to keep pointing at the command's end.
                sCWDoc.setPrompt(Prompt.NULL_PROMPT);
                sCWDoc.replacePrompt();
                docLength -= Prompt.TYPEAHEAD_PROMPT.length();
            }


	    // Send the current command to the MATLAB interpreter.
	    // This is done in the following manner:
	    //   1) Get the current command text
	    //   2) Insert the command text into the command history.
	    //   3) Send the command to MATLAB.
	    //   4) Insert the prompt.

	    // Make sure that last char of the text of the command is
	    // a '\n' char.
	    int promptEndOffset = sCWDoc.getAfterThePrompt();

	    // Reads the command as typed; with the prompt ending at 10 and docLength 15, this is the
	    // five characters from 10 to 14.
	    String lastLine = sCWDoc.getText(promptEndOffset, docLength - promptEndOffset);

	    if ( (lastLine == null) || (lastLine.endsWith("\n") == false) ) {
	        // A missing final newline is added at docLength and counted, so in that example
	        // docLength becomes 16 and the new prompt goes after the newline.
	        sCWDoc.insertString(docLength, "\n", null);
	        docLength++;
	    }
             // Send the command to MATLAB, get the command text
             int start = sCWDoc.getAfterThePrompt();
	        String command = null;

		try{
		  // Read again after the possible newline insertion, so the command sent always carries
		  // its trailing newline.
		  command = sCWDoc.getText(start,docLength - start);
		} catch(Exception e){
		  Log.logException(e);
		}

		// Add non-blank commands to the command history, if not in "bang" mode
		if (command != null){
            // Whitespace is tested before sendCommandToHistory is called, because that method
            // resets the shared iterator itself.
            sHandyIterator.setText(command);
            if (!isWhitespace(sHandyIterator)) {
                sendCommandToHistory(command);
                sCWDoc.setPrompt(Prompt.NULL_PROMPT);
            } else if (CmdWinMLIF.isInitializing()) {
                // Clear the prompt for whitespace during initialization.
                sCWDoc.setPrompt(Prompt.NULL_PROMPT);
            }
		    // Evaluated even when the command is blank, so an empty line still reaches the
		    // interpreter.
		    CmdWinMLIF.doEval(command);
		}

		// Reset the command history
		CmdHistory.getInstance().reset();

		try{
		    // If this insertion fails the method returns before the undo reset, so the undo
		    // manager keeps its current state.
		    sCWDoc.insertPrompt(docLength);
		} catch(BadLocationException e){
		    Log.logException(e);
		    return;
		}
        } catch (BadLocationException e) {
            Log.logException(e);
            return;
        }
        // Reached only after the new prompt was inserted successfully; the undo manager is reset
        // for the next command.
        sCmdWinUndoMgr.reset();
    }

    /**
     * Adds each non-blank line of a possibly multi-line command, trimmed, to the history; the
     * boolean is true only for the final token. For "a\n\n b\n" the trimmed text "a\n\n b" yields
     * add("a", false) then add("b", true), since the tokenizer produces no empty tokens for
     * consecutive line breaks.
     */
    private static void sendCommandToHistory(String command){

        // Trim the command and add each non-blank line of it
        // to the command history, unless in "bang" mode
        String cmd = command.trim();
        StringTokenizer st = new StringTokenizer(cmd, "\n\r");
        String cmdX = "";
        while (st.hasMoreElements()){
            cmdX = st.nextToken();
            sHandyIterator.setText(cmdX);
            if (!isWhitespace(sHandyIterator)) {
                // In bang mode nothing is recorded, though the loop still walks every token.
                if (CmdWinMLIF.isInBangMode() == false){
                    CmdHistory.getInstance().add(cmdX.trim(), !st.hasMoreElements());
	            }
            }
        }
    }




    //############################################################################
    // ---------------------------------
    // --   CW Action Classes - Begin --
    // ---------------------------------

    static private abstract class CWTextAction extends MTextAction {
        /**
         * Base class for every action here; the constructors only forward to MTextAction.
         */
        public CWTextAction(String name) { super(name); }
        public CWTextAction(String name, Icon icon) { super(name, icon); }
        public CWTextAction(String name, Icon icon, boolean isRadioButton) { super(name, icon, isRadioButton); }

        /**
         * Unlike the superclass implementation, if getTextComponent(ActionEvent)
         * returns null, this method returns the command window view instead.
         */
        protected JTextComponent getTextComponentIfNull(ActionEvent e) {
            // The fallback lets an action still run when the event does not yield a text
            // component.
            JTextComponent c = getTextComponent(e);
            if (c == null) {
                c = (JTextComponent) XCmdWndView.getInstance();
            }
            return c;
        }
    }

    /**
     * In the output or prompt area the stock begin-line action runs; after the prompt the caret
     * goes to the end of the prompt instead of the start of the line.
     */
    private static class CWBeginLineAction extends CWTextAction {
        /**
         * True for the selection variant: moveCaretPosition extends the selection from the mark,
         * setCaretPosition collapses it.
         */
        private boolean fSelect = false;
        public CWBeginLineAction(String name, boolean select) {
            super(name);
            fSelect = select;
        }
        public void actionPerformed(ActionEvent a) {
            Caret caret = getTextComponentIfNull(a).getCaret();

            if (sCWDoc.isInOrBeforeThePrompt(caret.getDot())) {
                // not after the prompt, do the default behavior
                Action superAction = null;
                if (fSelect) {
                    // Looked up under the same constants, which equal the stock DefaultEditorKit
                    // names.
                    superAction = getDefaultActionByName(CmdWinEditorKit.selectionBeginLineAction);
                }
                else {
                    superAction = getDefaultActionByName(CmdWinEditorKit.beginLineAction);
                }

                superAction.actionPerformed(a);
            }
            else {
                // after the prompt, go to the start of the command
                if (fSelect) {
                    getTextComponentIfNull(a).moveCaretPosition(sCWDoc.getAfterThePrompt());
                }
                else {
                    getTextComponentIfNull(a).setCaretPosition(sCWDoc.getAfterThePrompt());
                }
            }
        } // actionPerformed
    } // CWBeginLineAction


    /**
     * Goes to the end of the caret's line, except that after the prompt the document's prompt-line
     * end offset replaces the plain line end.
     */
    static class CWEndLineAction extends CWTextAction {
        private boolean fSelect = false;
        CWEndLineAction(String nm, boolean select) {
            super(nm);
            fSelect = select;
        }

        public void actionPerformed(ActionEvent a){
            JTextComponent c = getTextComponentIfNull(a);

            int dot = c.getCaretPosition();

            int pos = CmdWinDocumentUtilities.getLineEnd(sCWDoc, dot);

            // getPromptLineEndOffset is asked only when the caret is after the prompt; otherwise
            // the line end from CmdWinDocumentUtilities stands.
            if(sCWDoc.isAfterThePrompt(dot)){
                pos = sCWDoc.getPromptLineEndOffset(false);
            }

            if (fSelect){
                c.moveCaretPosition(pos);
            } else {
                c.setCaretPosition(pos);
            }
        }

    } // CWEndLineAction

    /**
     * Registered with an accelerator in the command window context. It never deletes a selection
     * lying wholly in or before the prompt, and it trims a selection that crosses the prompt so
     * only the part after the prompt is removed.
     */
    private static class CWDeleteNextCharAction extends CWTextAction {
        CWDeleteNextCharAction() {
            super(MJUtilities.intlString("menuitem.Delete"));
            this.putValue("ActionContext", sCONTEXT);
            this.putValue(ACTION_COMMAND_KEY, deleteNextCharAction);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e_in){

            // On Unix in bang mode the key is ignored entirely.
            if (CmdWinMLIF.isInBangMode() && PlatformInfo.isUnix()) {
                return;
            }
            Caret caret = getTextComponentIfNull(e_in).getCaret();
            JTextComponent cw = getTextComponentIfNull(e_in);
            int dot = caret.getDot();
            int mark = caret.getMark();
            boolean nothingIsSelected = (dot == mark);
            boolean isDotBeforeTheCommand = sCWDoc.isInOrBeforeThePrompt(dot);
            boolean isMarkBeforeTheCommand = sCWDoc.isInOrBeforeThePrompt(mark);

            // Selection wholly in the output or prompt: the caret is only adjusted and nothing is
            // deleted.
            if ((!nothingIsSelected) && (isDotBeforeTheCommand) && (isMarkBeforeTheCommand)){
              XCaret.adjustSelection(caret);
            } else {
				// No selection and the character before the caret is in or before the prompt, so
				// the caret is at the command start or earlier: the caret is adjusted before the
				// delete runs.
				if ((nothingIsSelected) && (sCWDoc.isInOrBeforeThePrompt(dot -1))){
					XCaret.adjustSelection(caret);
				}

				// Exactly one end of the selection is in or before the prompt, since the condition
				// is an exclusive or. The end after the prompt is kept and the other end moves to
				// the prompt end: with the prompt ending at 10, mark 5 and dot 14, the selection
				// becomes 10 to 14.
				if ((!nothingIsSelected) &&
					((isDotBeforeTheCommand) || (isMarkBeforeTheCommand)) &&
					( (!isDotBeforeTheCommand) || (!isMarkBeforeTheCommand) ) ){

					if (!isDotBeforeTheCommand) {
						cw.setCaretPosition(dot);
						cw.moveCaretPosition(sCWDoc.getAfterThePrompt());
					} else {
						cw.setCaretPosition(sCWDoc.getAfterThePrompt());
						cw.moveCaretPosition(mark);
					}
				}

				// Uses DefaultEditorKit's constant because this class's deleteNextCharAction
				// constant names the custom action, not the stock one.
				CmdWinEditorKit.getDefaultActionByName(DefaultEditorKit.deleteNextCharAction).actionPerformed(e_in);
			}
        } // actionPerformed
    }// CWDeleteNextCharAction



    /**
     * Applies the same selection rules as CWDeleteNextCharAction, and beeps instead of deleting
     * when the caret cannot move back past the command start.
     */
    private static class CWDeletePrevCharAction extends CWTextAction {
        CWDeletePrevCharAction(){
            super(CmdWinEditorKit.deletePrevCharAction);
        }

        public void actionPerformed(ActionEvent e_in){


            Caret caret = getTextComponentIfNull(e_in).getCaret();
            JTextComponent cw = getTextComponentIfNull(e_in);
            int dot = caret.getDot();
            int mark = caret.getMark();
            boolean nothingIsSelected = (dot == mark);
            boolean isDotBeforeTheCommand = sCWDoc.isInOrBeforeThePrompt(dot);
            boolean isMarkBeforeTheCommand = sCWDoc.isInOrBeforeThePrompt(mark);

            if ((!nothingIsSelected) && (isDotBeforeTheCommand) && (isMarkBeforeTheCommand)){
				XCaret.adjustSelection(caret);
			} else {

				// If the caret is at the beginning of a command (prompt),
				// this is a bit tricky.  Hence, this special case.
				if ((nothingIsSelected) && (sCWDoc.isInOrBeforeThePrompt(dot -1))){
					// adjustSelection may move the caret, so the test is repeated on the new dot;
					// if the character before it is still in or before the prompt, there is
					// nothing to delete and the user hears a beep.
					XCaret.adjustSelection(caret);
					if(sCWDoc.isInOrBeforeThePrompt(caret.getDot() -1)){
						Toolkit.getDefaultToolkit().beep();
					} else {
						// Do the default action of backspace
						CmdWinEditorKit.getDefaultActionByName(CmdWinEditorKit.deletePrevCharAction).actionPerformed(e_in);
					}
				} else {

					// As in delete-next, a selection that crosses the prompt is clipped to start
					// at the prompt end before the stock backspace removes it.
					if ((!nothingIsSelected) &&
						((isDotBeforeTheCommand) || (isMarkBeforeTheCommand)) &&
						( (!isDotBeforeTheCommand) || (!isMarkBeforeTheCommand) ) ){

						if (!isDotBeforeTheCommand) {
							cw.setCaretPosition(dot);
							cw.moveCaretPosition(sCWDoc.getAfterThePrompt());
						} else {
							cw.setCaretPosition(sCWDoc.getAfterThePrompt());
							cw.moveCaretPosition(mark);
						}
					}

					// Do the default action of backspace
					CmdWinEditorKit.getDefaultActionByName(CmdWinEditorKit.deletePrevCharAction).actionPerformed(e_in);
				} // nothing is selected

            } // selection crosses prompt line

        } // actionPerformed
    }// CWDeletePrevCharAction



    /**
     * Each instance runs the stock action stored under its own name, which equals the
     * DefaultEditorKit name it replaces in getActions.
     */
    private static class CWNavigationAction extends CWTextAction {
        private String name = null;
        public CWNavigationAction(String name_in){
            super(name_in);
            name = name_in;
        }

        public void actionPerformed(ActionEvent e){
            CmdWinEditorKit.getDefaultActionByName(name).actionPerformed(e);
        }

    } // CWNavigationAction


    private static class CtrlReturnAction extends CWTextAction{
        public CtrlReturnAction(){
            super(ctrlReturnAction);
        }

        public void actionPerformed(ActionEvent e){

            XCaret caret = XCaret.getInstance();
            Point loc = caret.getLocation();

            // Follows a hyperlink only when the caret's on-screen location lies inside one;
            // otherwise nothing happens.
            if(sCWDoc.isClickInHyperLink(loc)){
                sCWDoc.goToHyperLink(loc);
            }
        }
    } // CtrlReturnAction


    /**
     * Submits the command at the prompt through sendCurrentCommand.
     */
    private static class CWReturnAction extends CWTextAction {

        public CWReturnAction() {
            super(CmdWinEditorKit.insertBreakAction);
        }

        public void actionPerformed(ActionEvent e_in) {

            // On Unix in bang mode the action is ignored, as in CWDeleteNextCharAction.
            if (CmdWinMLIF.isInBangMode() && PlatformInfo.isUnix()) {
                return;
            }
            JTextComponent target = getTextComponentIfNull(e_in);

            Caret caret = target.getCaret();

            // If the caret is not the command window's XCaret, only the input method's composition
            // is finished and no command is sent.
            if (!(caret instanceof XCaret)){
                InputContext ic = target.getInputContext();
                if (ic != null) {
                    ic.endComposition();
                }
                return;
            } // if

            String selectedText = target.getSelectedText();


            // Selected text is appended at the end of the prompt line and sent with the command
            // below; any insertion error is ignored.
            if((selectedText != null) && (selectedText.length() != 0)){
                try {
                    sCWDoc.insertString(sCWDoc.getPromptLineEndOffset(false), selectedText, null);
                } catch (Exception e) {
                }
            }

            try {
                // The caret moves to the prompt line's end; if that offset is rejected with
                // IllegalArgumentException, the document end is used instead.
                target.setCaretPosition(sCWDoc.getPromptLineEndOffset(false));
            } catch (Exception e) {
                Assert._assert(e instanceof IllegalArgumentException);
                target.setCaretPosition(sCWDoc.getLength());
            }
            // The end offset is fetched again after the insertion, so the range sent covers any
            // appended selection.
            CmdWinEditorKit.sendCurrentCommand(sCWDoc.getPromptLineEndOffset(false));
        } // actionPerformed
    } // CWReturnAction



    /**
     * Created disabled; it delegates to the shared undo manager, which exists only after the
     * constructor has run.
     */
    private static class CWUndoAction extends CWTextAction {
        CWUndoAction(){
            super(MJUtilities.intlString("action.Undo"));
            this.setButtonOnlyIcon(AbstractUndoAction.ICON);
            this.putValue("ActionContext", sCONTEXT);
            this.putValue(ACTION_COMMAND_KEY, undoAction);
            registerAccelerator();
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e){
            sCmdWinUndoMgr.undo();
        }
    } // CWUndoAction

    /**
     * Created disabled, like CWUndoAction, and delegates to the same undo manager.
     */
    private static class CWRedoAction extends CWTextAction {
        CWRedoAction(){
            super(MJUtilities.intlString("action.Redo"));
            this.setButtonOnlyIcon(AbstractRedoAction.ICON);
            this.putValue("ActionContext", sCONTEXT);
            this.putValue(ACTION_COMMAND_KEY, redoAction);
            registerAccelerator();
            setEnabled(false);

        }

        public void actionPerformed(ActionEvent e){
            sCmdWinUndoMgr.redo();
        }
    } // CWRedoAction


    /**
     * Cuts from the caret to the end of its line into the clipboard; when the caret is in or
     * before the prompt it beeps and does nothing.
     */
    private static class CWKillCutAction extends CWTextAction {
        CWKillCutAction(){
            super(CmdWinEditorKit.killCutAction);
        }

        public void actionPerformed(ActionEvent e_in){

            JTextComponent target = getTextComponentIfNull(e_in);

            if (!(target.getCaret() instanceof XCaret)){
                InputContext ic = target.getInputContext();
                if (ic != null) {
                    ic.endComposition();
                } // if
                return;
            } // if


            XCaret caret = (XCaret)getTextComponentIfNull(e_in).getCaret();
            int dot = caret.getDot();
            if (sCWDoc.isInOrBeforeThePrompt(dot)){
                // can't do ctrlK before or at the begining of the prompt.
                Toolkit.getDefaultToolkit().beep();
                return;
            } // if

            // Clearing any selection first makes the stock selection-end-line action extend from
            // the caret itself.
            caret.removeSelection();            // Get rid of any selection

            // Select to the end of the line, then cut it to the clipboard
            CmdWinEditorKit.getDefaultActionByName(CmdWinEditorKit.selectionEndLineAction).actionPerformed(e_in);
            // The stock cut is called directly rather than CWCutAction, so no undo edit group is
            // opened here.
            CmdWinEditorKit.getDefaultActionByName(DefaultEditorKit.cutAction).actionPerformed(e_in);


        } // actionPerformed
    } // CWKillCutAction



    /**
     * A disabled action whose actionPerformed does nothing, registered under the no-action name.
     */
    private static class DummyAction extends CWTextAction {
        DummyAction(){
            super(CmdWinEditorKit.dummyAction);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e){
        }
    } // DummyAction


    /**
     * Runs the selected text through CmdWinMLIF.doExecuteCommand after Prompt.stripPrompts removes
     * prompt strings from it.
     */
    private static class EvaluateAction extends CWTextAction {
        EvaluateAction(){
            super(CmdWinEditorKit.evaluateSelection);
            this.putValue("ActionContext", sCONTEXT);
            this.putValue(ACTION_COMMAND_KEY, evaluateSelection);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e_in){
            JTextComponent cmdWin = getTextComponentIfNull(e_in);
            String selectedText = cmdWin.getSelectedText();
            selectedText = Prompt.stripPrompts(selectedText);
            XCaret.combineCarets();
            CmdWinMLIF.doExecuteCommand(selectedText);
        }

    } // EvaluateAction



    /**
     * Delegates to the desktop's clear-command action with the same event.
     */
    private static class ClearCommandWindowAction extends CWTextAction {
        ClearCommandWindowAction(){
            super(clearWindow);
        }

        public void actionPerformed(ActionEvent e_in) {
            final MLDesktop desktop = MLDesktop.getInstance();
            final Action clearCommandAction = desktop.getClearCommandAction();
            clearCommandAction.actionPerformed(e_in);
        }
    } // ClearCommandWindowAction


    private static class HelpAction extends CWTextAction {
        HelpAction(){
            super(CmdWinEditorKit.helpOnSelection);
        }

        public void actionPerformed(ActionEvent e_in){
            JTextComponent cmdWin = getTextComponentIfNull(e_in);
            // Builds a doc call on the selection; selecting plot gives doc('plot');. The selection
            // first passes through StringUtils.quoteSingleQuotes, since it is placed inside a
            // single-quoted literal.
            String helpTopic = cmdWin.getSelectedText();
            if (helpTopic != null) {
                helpTopic = StringUtils.quoteSingleQuotes(helpTopic);
            }
            String cmd = "doc('" + helpTopic + "');";

            CmdWinMLIF.doEval(cmd);
            // Here the carets are merged after the eval is issued, the reverse of EvaluateAction's
            // order.
            XCaret.combineCarets();
        }
    } // HelpAction


    private static class OpenSelAction extends CWTextAction {
        OpenSelAction(){
            super(openSelection);
            this.putValue("ActionContext", sCONTEXT);
            this.putValue(ACTION_COMMAND_KEY, openSelection);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e_in){
            JTextComponent cmdWin = getTextComponentIfNull(e_in);
            String openString = cmdWin.getSelectedText();
            String slashedString = StringUtils.quoteSingleQuotes(openString);
            // Tries open on the selection and falls back to edit if that raises an error;
            // selecting foo.m evaluates try open('foo.m'); catch edit('foo.m'); end.
            String cmd = "try open('" + slashedString + "'); catch edit('" + slashedString + "'); end";

            CmdWinMLIF.doEval(cmd);
            XCaret.combineCarets();
        }
    } // OpenSelAction


    /**
     * The view's print receives false here and true in PrintSelectionAction.
     */
    static class PrintAction extends CWTextAction {
        PrintAction(){
            super(MJUtilities.intlString("action.Print"));
            this.setButtonOnlyIcon(AbstractPrintAction.ICON);
            this.putValue("ActionContext", sCONTEXT);
            this.putValue(ACTION_COMMAND_KEY, print);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent a){
            XCmdWndView.getInstance().print(false);
        }
    } // PrintAction


    static class PrintSelectionAction extends CWTextAction {
        PrintSelectionAction(){
            super(MJUtilities.intlString("menuitem.PrintSelection"));
            this.putValue("ActionContext", sCONTEXT);
            this.putValue(ACTION_COMMAND_KEY, printSelection);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent a) {
            XCmdWndView.getInstance().print(true);
        }
    } // PrintSelectionAction


    static class PageSetupAction extends CWTextAction {
        PageSetupAction(){
            super(MJUtilities.intlString("menuitem.PageSetup"));
            this.putValue("ActionContext", sCONTEXT);
            this.putValue(ACTION_COMMAND_KEY, pageSetup);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent a) {
            XCmdWndView.getInstance().showPageSetupDialog();
        }
    } // PageSetupAction



    /**
     * Inserts a newline into the command at the caret without submitting it; when the caret is in
     * or before the prompt it beeps and inserts nothing, and a non-XCaret caret only ends input
     * composition.
     */
    private static class DropLineAction extends CWTextAction {

        DropLineAction(){
            super(dropLine);
        }

        public void actionPerformed(ActionEvent e_in) {

            try {
                JTextComponent target = getTextComponentIfNull(e_in);
                if(!(target.getCaret() instanceof XCaret)){
                    InputContext ic = target.getInputContext();
                    if (ic != null) {
                        ic.endComposition();
                    }
                    return;
                }


                // Get the character position of the caret
                int dot = ((XCaret)target.getCaret()).getDot();


                // Then test if this is before the "prompt", and thus not allowed
                // if so:  beep, return, no action


                if (sCWDoc.isInOrBeforeThePrompt(dot)){
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }

                // Insert the Line Separator token in the right location
                sCWDoc.insertString(dot, "\n", null);

            } catch (BadLocationException e){
                Log.logException(e);
                return;
            }
        } // actionPerformed

    } // DropLineAction

    /**
     * Clears the current prompt line and ends any history browse by clearing the saved prefix;
     * when the caret is in or before the prompt, the carets are merged first.
     */
    private static class CWEscAction extends CWTextAction {
        CWEscAction(){
            super(CmdWinEditorKit.escAction);
        }

        public void actionPerformed(ActionEvent e_in){
            try {
		int dot = getTextComponentIfNull(e_in).getCaret().getDot();
        if (sCWDoc.isInOrBeforeThePrompt(dot)){
		    XCaret.combineCarets();
        }
        sCWDoc.removeCurrentPromptLine();
        sLastCommandPrefixForHistory = null;

            } catch(BadLocationException e){
                Log.logException(e);
            }
        } // actionPerformed
    }// CWEscAction



    /**
     * Copies when the Copy action is enabled and interrupts otherwise; the flag set on CmdWinMLIF
     * records which path was taken.
     */
    private static class CWCtrlCAction extends CWTextAction {

        CWCtrlCAction(){
            super(CmdWinEditorKit.ctrlcAction);
        }

        public void actionPerformed(ActionEvent e_in){

            // The CtrlC shortcut behaves just like copy if the copy action is enabled;
            // otherwise it interrupts Matlab.
            final Action cutAction = getActionByName(CmdWinEditorKit.copyAction);
            if (cutAction.isEnabled()) {
                CmdWinMLIF.setIsKeyStrokeCopy(true);
                cutAction.actionPerformed(e_in);
            } else {
                CmdWinMLIF.setIsKeyStrokeCopy(false);
                Caret caret = getTextComponentIfNull(e_in).getCaret();
                interruptMatlab(e_in, caret);
            }

        } // actionPerformed
    } // CWCtrlCAction

    /**
     * Moves the caret to the document end and merges the carets. In bang mode it then forwards the
     * first character of the action command to MATLAB, so the command must be non-empty there;
     * otherwise it sends an interrupt message.
     */
    private static void interruptMatlab(final ActionEvent e, final Caret caret) {
        // Move the cursor to the end of the text
        caret.setDot(sCWDoc.getLength());
        XCaret.combineCarets();
        if(CmdWinMLIF.isInBangMode()){
            CmdWinMLIF.sendMATLABAChar((e.getActionCommand()).charAt(0));
        } else {
            CmdWinMLIF.sendInterruptMsg();
        }
    }


    /**
     * The break action interrupts only on Windows and Mac; on other platforms it does nothing.
     */
    private static class CWBreakAction extends CWTextAction {

        CWBreakAction(){
            super(CmdWinEditorKit.breakAction);
        }

        public void actionPerformed(ActionEvent e_in){
            // For Windows & Macs, interrupt Matlab
            if(PlatformInfo.isWindows() || PlatformInfo.isMacintosh()){
                final JTextComponent textComponentIfNull = getTextComponentIfNull(e_in);
                final Caret caret = textComponentIfNull.getCaret();
                interruptMatlab(e_in, caret);
            }
        } // actionPerformed
    } // CWBreakAction

    /**
     * Copy delegates to the component's copy; its accelerator is rewritten whenever key bindings
     * change.
     */
    private static class CWCopyAction extends CWTextAction {
        CWCopyAction(){
            super(MJUtilities.intlString("action.Copy"));
            this.setButtonOnlyIcon(AbstractCopyAction.ICON);
            this.putValue("ActionContext", sCONTEXT);
            this.putValue(ACTION_COMMAND_KEY, copyAction);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e){
            JTextComponent target = getTextComponentIfNull(e);
            target.copy();
        }

        public void keyBindingChanged(KeyBinding current, KeyBinding proposed) {
            // Starts from the first stroke of the current binding, which is kept only on Mac
            // without Windows bindings; Windows bindings force Ctrl+C, and other platforms get
            // Alt+W. The proposed binding is not consulted, and any multi-stroke sequence is
            // cleared.
            KeyStroke accelerator = (KeyStroke) current.fStrokeList.get(0);

            if (XCmdWndView.isWindowsKeybindingsSet()) {
                accelerator = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
            } else if (!PlatformInfo.isMacintosh()) {
                accelerator = KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.ALT_MASK);
            }

            setAccelerator(accelerator);
            setAcceleratorSequence(null);
        }
    } // CWCopyAction





    private static class CWCutAction extends CWTextAction {
        CWCutAction(){
            super(MJUtilities.intlString("action.Cut"));
            this.setButtonOnlyIcon(AbstractCutAction.ICON);
            this.putValue("ActionContext", sCONTEXT);
            this.putValue(ACTION_COMMAND_KEY, cutAction);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e){
            // Wrapping the stock cut in startEditGroup and endEditGroup groups its changes in the
            // undo manager.
            sCmdWinUndoMgr.startEditGroup();
            CmdWinEditorKit.getDefaultActionByName(DefaultEditorKit.cutAction).actionPerformed(e);
            sCmdWinUndoMgr.endEditGroup();

        }
    } // CWCutAction


    private static class CWPasteAction extends CWTextAction {
        CWPasteAction(){
            super(MJUtilities.intlString("action.Paste"));
            this.setButtonOnlyIcon(AbstractPasteAction.ICON);
            this.putValue("ActionContext", sCONTEXT);
            this.putValue(ACTION_COMMAND_KEY, pasteAction);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e){
            // Paste is grouped the same way, so the inserted text forms one edit group.
            sCmdWinUndoMgr.startEditGroup();

            JTextComponent target = getTextComponentIfNull(e);
            target.paste();

            sCmdWinUndoMgr.endEditGroup();
        }
    } // CWPasteAction

    /**
     * Moves to the next command history item, or moves the caret down
     * when arrow navigation is enabled.
     */

    private static class CWDownHistoryAction extends CWTextAction {
        CWDownHistoryAction(){
            super(CmdWinEditorKit.cwDownHistory);
        }

        public void actionPerformed(ActionEvent e_in){
            // With the arrow-navigation preference on, this acts as the stock caret-down action
            // and leaves history alone.
            if (CmdWinPrefs.getNavigateWithArrows()) {
                Action ae = getDefaultActionByName(DefaultEditorKit.downAction);
                ae.actionPerformed(e_in);
                return;
            }

            XCaret.combineCarets();
            insertCommandFromHistory(true);
        }
    } // CWDownHistoryAction


    /**
     * Unlike CWUpHistoryAction, these history keys always step through history, whatever the
     * arrow-navigation preference.
     */
    private static class HistoryPrevKeyAction extends CWTextAction {
        HistoryPrevKeyAction(){
            super(CmdWinEditorKit.historyPrevKeyAction);
        }

        public void actionPerformed(ActionEvent e_in){
            XCaret.combineCarets();
            insertCommandFromHistory(false);
        }
    } // HistoryPrevKeyAction


    private static class HistoryNextKeyAction extends CWTextAction {
        HistoryNextKeyAction(){
            super(CmdWinEditorKit.historyNextKeyAction);
        }

        public void actionPerformed(ActionEvent e_in){
            XCaret.combineCarets();
            insertCommandFromHistory(true);
        }
    } // HistoryNextKeyAction




    static class CWPreviousWordAction extends CWTextAction {
        private boolean select = false;

        CWPreviousWordAction(String cmd, boolean select_in){
            super(cmd);
            select = select_in;
        }

        public void actionPerformed(ActionEvent a){
            // Uses getTextComponent without the view fallback, so a null component makes the
            // action do nothing.
            JTextComponent cw = getTextComponent(a);
            boolean err = false;
            if(cw != null){
                int dot = cw.getCaretPosition();
                try{
		    Element pElement = CmdWinTextUtilities.getParagraphElement(cw, dot);
		    dot = CmdWinTextUtilities.getPreviousWord(cw, dot);
		    // A word move that leaves the paragraph snaps to the previous paragraph's last
		    // character: with the paragraph starting at 20 and the previous word at 18, the
		    // paragraph holding 18 ends at 20, so dot becomes 19.
		    if(dot < pElement.getStartOffset()){
		      // We went back past the beginning of the current paragraph
		      // So, get the previous paragraph element and position the
		      // dot at the end of that paragraph.
		      dot = CmdWinTextUtilities.getParagraphElement(cw, dot).getEndOffset() - 1;
		    }

		} catch (BadLocationException e) {
                    // On a bad location the caret goes to 0; if dot is already 0, error feedback
                    // is given instead of moving.
                    if(dot != 0){
                        dot = 0;
                    } else {
                        err = true;
                    }
                }

                if(!err){
		  if (select){
		    cw.moveCaretPosition(dot);
		  } else {
		    cw.setCaretPosition(dot);
		  }
                } else {
                    UIManager.getLookAndFeel().provideErrorFeedback(cw);
                }
            }
        }
    }// CWPreviousWordAction




    /**
     * With a selection, the caret collapses to the selection's end for EAST or its start for WEST;
     * without one, the stock action under the same name runs.
     */
    private static class CWNextVisualPositionAction extends CWTextAction {
        private int iDirection;
        private String iName;
        CWNextVisualPositionAction(String nm, int direction){
            super(nm);
            iDirection = direction;
            iName = nm;
        }

        public void actionPerformed(ActionEvent a){
            JTextComponent cw = getTextComponent(a);
            if (cw.getSelectionStart() != cw.getSelectionEnd()) {
                if(cw != null){
                    Caret caret = cw.getCaret();

                    if(iDirection == SwingConstants.EAST){
                        caret.setDot(cw.getSelectionEnd());
                    } else if(iDirection == SwingConstants.WEST){
                        caret.setDot(cw.getSelectionStart());
                    }
                }
            } else {
                // Without a selection, do the default caret movement
                CmdWinEditorKit.getDefaultActionByName(iName).actionPerformed(a);
            }
        }
    } // CWNextVisualPositionAction

    static class CWNextWordAction extends CWTextAction {
        private boolean select = false;

        CWNextWordAction(String cmd, boolean select_in){
            super(cmd);
            select = select_in;
        }

        public void actionPerformed(ActionEvent a){
            JTextComponent cw = getTextComponent(a);
            boolean err = false;
            if(cw != null){
                int dot = cw.getCaretPosition();
                int origDot = dot;
                try{
		    Element pElement = CmdWinTextUtilities.getParagraphElement(cw, dot);
		    dot = CmdWinTextUtilities.getNextWord(cw, dot);
		    // A jump that leaves the paragraph is clamped to its last character, so the caret
		    // stops at the line end first and passes on only when already there. For a paragraph 0
		    // to 11 with its newline at 10, a result of 11 from 7 becomes 10, while from 10 it
		    // stays 11.
		    if(dot >= pElement.getEndOffset() &&
				origDot != pElement.getEndOffset()-1){
		      // Note that the end offset of the paragraph element is one past the last
		      // character in the paragraph.  We use a different action if we are currently
		      // on the last character of the paragraph.
		      dot = pElement.getEndOffset()-1;
		    }
		} catch (BadLocationException e) {
                    // On a bad location, a caret not yet at the document end goes to its
                    // paragraph's last character, or to the document end when already on it; at
                    // the document end, error feedback is given.
                    int length = cw.getDocument().getLength();
                    if(dot != length){
                        if(origDot != CmdWinTextUtilities.getParagraphElement(cw, origDot).getEndOffset() - 1){
                            dot = CmdWinTextUtilities.getParagraphElement(cw, origDot).getEndOffset() - 1;
                        }
                        else{
                            dot = length;
                        }
                    } else {
                        err = true;
                    }
                }

                if(!err){
		  if (select){
		    cw.moveCaretPosition(dot);
		  } else {
		    cw.setCaretPosition(dot);
		  }
                } else {
                    UIManager.getLookAndFeel().provideErrorFeedback(cw);
                }
            }
        }
    }// CWNextWordAction


    /**
     * Moves to the previous command history item, or moves the caret up
     * when arrow navigation is enabled.
     */
    private static class CWUpHistoryAction extends CWTextAction {
        CWUpHistoryAction(){
            super(CmdWinEditorKit.cwUpHistory);
        }

        public void actionPerformed(ActionEvent e_in){
            // Same preference check as CWDownHistoryAction, using the stock caret-up action.
            if (CmdWinPrefs.getNavigateWithArrows()) {
                Action ae = getDefaultActionByName(DefaultEditorKit.upAction);
                ae.actionPerformed(e_in);
                return;
            }
            XCaret.combineCarets();
            insertCommandFromHistory(false);
        }
    } // CWUpHistoryAction

    static class SelectWordAction extends CWTextAction {
        SelectWordAction(){
            super(selectWordAction);
        }

        public void actionPerformed(ActionEvent e_in){
            selectWord(e_in, getTextComponentIfNull(e_in));
        }

    } // SelectWordAction

    /**
     * Selects the word around the caret by placing the caret at the word start and moving it to
     * the word end; a bad location gives error feedback and leaves the caret unchanged.
     */
    private static void selectWord(ActionEvent e_in, JTextComponent cw){
        // Get the caret, and move the dot and mark to the begining and end of the word
        if(cw != null){
            try{
                int dot = cw.getCaretPosition();
                int begin = CmdWinTextUtilities.getWordStart(cw, dot);
                int end = CmdWinTextUtilities.getWordEnd(cw, dot);
                cw.setCaretPosition(begin);
                cw.moveCaretPosition(end);
            } catch(BadLocationException e){
                UIManager.getLookAndFeel().provideErrorFeedback(cw);
            }
        }
    }// selectWord


    // ---------------------------------
    // --   CW Action Classes - End   --
    // ---------------------------------



    /**
     * Is called when a character (not part of a predefined action)
     * is typed into the command window.
     */
    public static class CWDefaultKeyTypedAction extends CWTextAction{

        public CWDefaultKeyTypedAction() {
            super(defaultKey);
        }

        public void actionPerformed(ActionEvent e) {

            // A key typed with no modifiers ends any history browse, so the next history key uses
            // the new text as its prefix.
            if (e.getModifiers() == 0) {
                sLastCommandPrefixForHistory = null;
            }

            JTextComponent textComp = getTextComponentIfNull(e);
            Caret caret = textComp.getCaret();
            // Overwrite applies only after the prompt and with nothing selected; the component is
            // cast to XCmdWndView, so it must be of that type.
            int position = caret.getDot();
            // Handle overwrite mode for a character typed into the command window
            if ( ((XCmdWndView)textComp).isOverwriteMode() &&
                 (!sCWDoc.isInOrBeforeThePrompt(position)) &&
                 (textComp.getSelectedText() == null) ){

                int mod = e.getModifiers();
                boolean isControlDown = (mod & InputEvent.CTRL_MASK) != 0;
                boolean isAltDown = (mod & InputEvent.ALT_MASK) != 0;

                // In overwrite mode, Ctrl alone or Alt alone is ignored; both together, or
                // neither, go on.
                if ((isAltDown && !isControlDown) || (!isAltDown && isControlDown)) {
                    return;
                }

                if( (textComp != null) && (e != null) ){
                    String content = e.getActionCommand();
                    char theChar = content.charAt(0);
                    // Only characters from space upward, except DEL, overwrite; any other
                    // character is dropped without falling back to the stock action.
                    if( (theChar >= 0x20) && (theChar != 0x7F) ) {// ASCII printable characters

                        XCaret.adjustSelection(caret); // adjust the document.


                        // Replaces the next character unless the caret is at the document end or
                        // before a newline, where the character is inserted so the line is not
                        // joined to the next. With "abc" and the caret at 1, typing x gives "axc".
                        try{
                            // If we're not the end of the text and the next character isn't a newline,
                            // we're not at the end of the line.
                            if(position < sCWDoc.getLength()
                               && sCWDoc.getText(position, 1).charAt(0) != '\n') {
                                try {
                                    sCWDoc.remove(position, 1);
                                    sCWDoc.insertString(position, content, null);
                                } finally {
                                }
                            } else {                    // Handle the end of line case
                              textComp.replaceSelection(content);
                            }
                        } catch (BadLocationException ex){
                            Log.logException(ex);
                        }
                    }
                }

            } else {

                // Otherwise, call the default TextComponent action
            getDefaultActionByName(defaultKey).actionPerformed(e);

            } // If overwrite mode
        } // actionPerformed()

    } // CWDefaultKeyTypedAction


    private static class CWOverwrite extends CWTextAction {
        CWOverwrite() {
            super(overWrite);
        }

        public void actionPerformed(ActionEvent e) {
            XCmdWndView cw = (XCmdWndView)getTextComponentIfNull(e);
            // The new mode is the opposite of the component's current one and is applied through
            // XCmdWndView's static setter.
            XCmdWndView.setOverwriteMode(!cw.isOverwriteMode());
        }
    } // CWOverwrite


    /**
     * Call FindFiles
     */
    public static class FindFilesAction extends CWTextAction {
        FindFilesAction() {
            super(MJUtilities.intlString("action.FindFiles"));
            this.putValue("ActionContext", sCONTEXT);
            this.putValue(ACTION_COMMAND_KEY, findFilesString);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e) {
            // Passes the selection, which is null when nothing is selected, to FindFiles.
            FindFiles.invoke( getTextComponentIfNull(e).getSelectedText());
        }
    } // FindFilesAction


    /**
     * Call the find method on the current view.
     */
    public static class FindAction  extends CWTextAction {
        FindAction(){
            super(MJUtilities.intlString("action.Find"));
            this.setButtonOnlyIcon(AbstractFindAction.ICON);
            this.putValue("ActionContext", sCONTEXT);
            this.putValue(ACTION_COMMAND_KEY, findString);
            registerAccelerator();
        }
        public void actionPerformed(ActionEvent e){
            XCmdWndView cw = XCmdWndView.getInstance();
            cw.invokeFindDialog();
        }
    } // FindAction



    /**
     * Call the incremental search method on the current view.
     */
    public static class IncrementalSearchAction extends CWTextAction {
        /**
         * True searches forward; the view starts the incremental search in this direction.
         */
        private boolean fForward = true;
        IncrementalSearchAction(String str, boolean forward){
            super(str);
            fForward = forward;
            this.setButtonOnlyIcon(AbstractFindAction.ICON);
            this.putValue("ActionContext", sCONTEXT);
            this.putValue(ACTION_COMMAND_KEY, str);
            registerAccelerator();
        }
        public void actionPerformed(ActionEvent e){
            XCmdWndView cw = XCmdWndView.getInstance();
            cw.startIncSearch(fForward);
        }
    } // IncrementalSearchAction


    /**
     * Replaces the prompt line with the next or previous history entry. If the prompt line still
     * equals the last inserted entry, the saved prefix is the search argument; otherwise history
     * is reset and the current text is used. After typing pl and going back, previous("pl") fills
     * the line; going back again finds that entry still at the prompt and searches with pl once
     * more.
     */
    private static void insertCommandFromHistory(boolean getNext){
        try{
            sCWDoc.getCurrentPromptLine(sSegmentForHistory);
            String curCmd = sSegmentForHistory.toString();

            if(sLastCommandPrefixForHistory == null){
                // The prompt text at the start of a browse becomes the saved prefix.
                sLastCommandPrefixForHistory = curCmd;
            }

            if(curCmd.equals(sLastHistoryCmd)){
                curCmd = sLastCommandPrefixForHistory;
            } else {
                // since this is a new command, we'll need to reset the command history.
                CmdHistory.getInstance().reset();
            }
            String newCmd = null;

            if(getNext){
                newCmd = (String)CmdHistory.getInstance().next(curCmd);
            } else {
                newCmd = (String)CmdHistory.getInstance().previous(curCmd);
            }

            // insert the command
            if (newCmd != null && !newCmd.equals("")) {
                // Found: remember what was inserted and which argument found it, then swap the
                // prompt line for the entry.
                sLastHistoryCmd = newCmd;
                sLastCommandPrefixForHistory = curCmd;
                sCWDoc.removeCurrentPromptLine();
                sCWDoc.insertAtPrompt(newCmd);
            } else {
                // Nothing found: beep, put the saved prefix back at the prompt and end the browse.
                Toolkit.getDefaultToolkit().beep();
                sCWDoc.removeCurrentPromptLine();
                sCWDoc.insertAtPrompt(sLastCommandPrefixForHistory);
                sLastCommandPrefixForHistory = null;
            }

        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    private static class ScrollToTop extends CWTextAction {
        ScrollToTop() {
            super("scrollToTop");
        }

        public void actionPerformed(ActionEvent a) {
            XCmdWndView.getInstance().scrollToOffset(0);
        }
    } // ScrollToTop


    private static class ScrollToBottom extends CWTextAction {
        ScrollToBottom() {
            super("scrollToBottom");
        }

        public void actionPerformed(ActionEvent a) {
            // Scrolls to the offset of the last character in the document.
            XCmdWndView.getInstance().scrollToOffset(sCWDoc.getLength() - 1);
        }
    } // ScrollToBottom


    /**
     * Call SelectAll on the current object.
     */
    private static class CWSelectAllAction extends CWTextAction {
        /**
         * Registered under the inherited DefaultEditorKit select-all constant and delegates to the
         * stock action of that name.
         */
        CWSelectAllAction(){
            super(MJUtilities.intlString("menuitem.SelectAll"));
            this.putValue("ActionContext", sCONTEXT);
            this.putValue(Action.ACTION_COMMAND_KEY, selectAllAction);
            registerAccelerator();
        }
        public void actionPerformed(ActionEvent e){
            CmdWinEditorKit.getDefaultActionByName(selectAllAction).actionPerformed(e);
        }
    } // CWSelectAllAction


    /**
     * Select the current line.
     */
    private static class CWSelectLineAction extends CWTextAction {
        private Action start = null;
        CWSelectLineAction(){
            super(selectLineAction);
            // A private begin-line mover that is never put in either table, so its name is never
            // looked up.
            start = new CWBeginLineAction("pigdog", false);
        }
        public void actionPerformed(ActionEvent e){
            // move the caret to the beginning of the line
            start.actionPerformed(e);

            // grab the caret position
            JTextComponent c = getTextComponentIfNull(e);
            int pos = c.getCaretPosition();

            // get the end of the line
            int end = CmdWinDocumentUtilities.getLineEnd(sCWDoc, pos);

            // After the prompt, the prompt-line end offset replaces the plain line end, as in
            // CWEndLineAction.
            if(sCWDoc.isAfterThePrompt(pos)){
                end = sCWDoc.getPromptLineEndOffset(false);
            }

            // move the caret to the end of the line - moveCaretPosition() will select
            // all of the text.
            if(end < sCWDoc.getLength()){
                // Before the document end one more character is taken, so the selection includes
                // the character that ends the line.
                c.moveCaretPosition(end + 1);
            } else {
                c.moveCaretPosition(end);
            }
        }
    } // CWSelectLineAction

} // CmdWinEditorKit
