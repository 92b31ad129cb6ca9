package com.mathworks.mde.cmdwin;

import com.mathworks.mlwidgets.tabcompletion.TabCompletionInterface;
import com.mathworks.services.KeyboardPrefs;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

/**
 * The TabCompletionImpl class implements TabCompletionInterface to provide MATLAB specific impl
 * for tab completion.
 */
public class TabCompletionImpl implements TabCompletionInterface {
    CmdWinDocument sDoc;
    XCmdWndView sView;

    /**
     * Fetches the component (XCmdWndView) whose document is used by TabCompletion
     * code for the Tab completion.
     */
    public JTextComponent getComponent() {
	// Always uses the shared view instance, not the sDoc and sView fields.
	return (XCmdWndView.getInstance());
    }

    /**
     * Returns the value of AfterThePrompt location where tab completion starts deciding
     * for user input. It calls CmdWinDocument#getAfterThePrompt()
     */
    public int getTabCompletionStartOffset() {
	// Assumes the view's document is a CmdWinDocument; any other document throws
	// ClassCastException.
	return(((CmdWinDocument)(getComponent().getDocument())).getAfterThePrompt());
    }

    /**
     * Returns JScrollPane associated with TextComponent being queried for.
     * @return JScrollPane of the underlying text component
     */
    public JScrollPane getScrollPane() {
       return(((XCmdWndView)(getComponent())).getScrollPane());
    }

    /**
     * Allows you process the key on the underlying text component
     * @param event KeyEvent to be processed
     */
    public void processKey(KeyEvent event) {
	((XCmdWndView)(getComponent())).processKeyEvent(event);
    }

    /**
     * Returns a boolean value indicating whether or not Tab Completion is enabled.
     * It calls KeyboardPrefs#isCmdWinTabCompletionEnabled().
     */
    public boolean isTabCompletionEnabled() {
	return(KeyboardPrefs.isCmdWinTabCompletionEnabled());
    }

    /**
     * Retrieves the default insert-tab action from CmdWinEditorKit
     * @return Insert Tab as an Action
     */
    public ActionListener getDefaultInsertTabAction() {
        return(CmdWinEditorKit.getDefaultActionByName("insert-tab"));
    }

    /**
     * Returns true if the component's caret is not an XCaret
     */
    public boolean isComposing() {
	// Any caret that is not an XCaret is treated as composing.
	return !(getComponent().getCaret() instanceof XCaret);
    }

    /**
     * Called when TabCompletion begins. This is meant to update the caret location if the
     * caret was not at the input offset 
     */
    public void tabCompletionStarted() {
	// Caret could be at a location other than the input offset, when it is clicked
	// somewhere in the scroll history and starts the completion. CmdWinDocument.getAfterThePrompt() 
	// will return the input offset value & hence need to get the caret to be updated to the getDot()
	// in case it is at a location other than the input offset. Tab Completion doesn't use caret but the
	// caret is used along with selection in CmdWin.
	XCaret caret = ((XCaret)(XCmdWndView.getInstance().getCaret()));
	if (((CmdWinDocument)(getComponent().getDocument())).isInOrBeforeThePrompt(caret.getDot()))
	    caret.setDot(caret.getInsertDot());
    }
}
