package com.mathworks.mde.cmdwin;

import com.mathworks.util.Log;
import com.mathworks.widgets.incSearch.IncSearchData;

import java.awt.EventQueue;
import java.awt.Point;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;

/**
 * The Command Window's text: the session's past commands and output, then the prompt, then the
 * command the user is typing. The prompt starts at the prompt offset; everything from the end of
 * the prompt ("after the prompt") to the end of the document is the current command. Output of
 * the engine is buffered and inserted before the prompt. There is one document, shared by every
 * view of the Command Window.
 */
public class CmdWinDocument extends PlainDocument {

    private static final CmdWinDocument sInstance = new CmdWinDocument();

    /** The prompt asked for by setPrompt; the next insertPrompt/replacePrompt shows it. */
    private Prompt fPrompt = Prompt.getBasePrompt(false);
    /** The prompt whose text stands in the document at fPromptOffset. */
    private Prompt fInUsePrompt = Prompt.NULL_PROMPT;
    private int fPromptOffset = 0;

    /** Output of the engine not yet inserted before the prompt. */
    private final StringBuffer fBuffer = new StringBuffer();

    private boolean fUserInitialized = false;
    private boolean fSyntaxHighlight = true;
    private int fMaxLines = 0;

    /** Where the next find starts, or -1 for the caret. */
    private int fFindPos = -1;
    /** Where the current incremental search started, or -1 when none runs. */
    private int fIncSearchStart = -1;

    private CmdWinDocument() {
    }

    public static CmdWinDocument getInstance() {
        return sInstance;
    }

    /* ---------------------------------------------------------------- prompt */

    public Prompt getCurrentPrompt() {
        return fPrompt;
    }

    public void setPrompt(Prompt prompt) {
        fPrompt = prompt;
    }

    public Prompt getInUsePrompt() {
        return fInUsePrompt;
    }

    public int getInUsePromptLength() {
        return fInUsePrompt.length();
    }

    public int getPromptOffset() {
        return fPromptOffset;
    }

    public void setPromptOffset(int offset) {
        fPromptOffset = offset;
    }

    /** @return the offset right after the prompt, where the current command starts */
    public int getAfterThePrompt() {
        return Math.min(fPromptOffset + fInUsePrompt.length(), getLength());
    }

    public boolean isAfterThePrompt(int offset) {
        return offset >= getAfterThePrompt();
    }

    public boolean isInOrBeforeThePrompt(int offset) {
        return offset < getAfterThePrompt();
    }

    /**
     * @param withTypeahead unused: the prompt line always runs to the end of the document
     * @return the end of the prompt line (the end of the current command)
     */
    public int getPromptLineEndOffset(boolean withTypeahead) {
        return getLength();
    }

    /**
     * Shows the current prompt at offset (normally the end of the document) and makes it the
     * prompt in use; the text from there on is the new command.
     */
    public void insertPrompt(int offset) throws BadLocationException {
        fPromptOffset = offset;
        fInUsePrompt = fPrompt;
        if (fPrompt.length() > 0) {
            insertString(offset, fPrompt.toString(), null);
        }
        fPromptOffset = offset;
    }

    /** Shows the current prompt at the end of the document. */
    public void appendPrompt() throws BadLocationException {
        insertPrompt(getLength());
    }

    /** Replaces the text of the prompt in use by that of the current prompt. */
    public void replacePrompt() throws BadLocationException {
        if (fInUsePrompt == fPrompt) {
            return;
        }
        int offset = Math.min(fPromptOffset, getLength());
        int oldLength = Math.min(fInUsePrompt.length(), getLength() - offset);
        Prompt newPrompt = fPrompt;
        fInUsePrompt = Prompt.NULL_PROMPT;
        if (oldLength > 0) {
            remove(offset, oldLength);
        }
        if (newPrompt.length() > 0) {
            insertString(offset, newPrompt.toString(), null);
        }
        fPromptOffset = offset;
        fInUsePrompt = newPrompt;
    }

    /** Inserts text right after the prompt. */
    public void insertAtPrompt(String text) throws BadLocationException {
        insertString(getAfterThePrompt(), text, null);
    }

    /** Removes the current command (the text after the prompt). */
    public void removeCurrentPromptLine() throws BadLocationException {
        int start = getAfterThePrompt();
        if (getLength() > start) {
            remove(start, getLength() - start);
        }
    }

    /** Gives the current command (the text after the prompt) in segment. */
    public void getCurrentPromptLine(Segment segment) throws BadLocationException {
        int start = getAfterThePrompt();
        getText(start, getLength() - start, segment);
    }

    public void insertString(int offset, String str, javax.swing.text.AttributeSet a)
            throws BadLocationException {
        // Text inserted before the prompt moves the prompt.
        if (offset < fPromptOffset) {
            fPromptOffset += str.length();
        }
        super.insertString(offset, str, a);
    }

    public void remove(int offset, int length) throws BadLocationException {
        super.remove(offset, length);
        if (offset + length <= fPromptOffset) {
            fPromptOffset -= length;
        } else if (offset < fPromptOffset) {
            fPromptOffset = offset;
        }
    }

    /* ---------------------------------------------------------------- output */

    /**
     * Keeps output of the engine to be shown before the prompt.
     *
     * @param isError true for output of a failed evaluation (shown the same way)
     */
    public void bufferBeforePrompt(char[] text, int length, boolean lastCall, boolean isError) {
        synchronized (fBuffer) {
            fBuffer.append(text, 0, length);
        }
        if (lastCall) {
            flushBeforePrompt();
        }
    }

    /** Inserts the buffered output before the prompt, on the event thread. */
    public void flushBeforePrompt() {
        final String text;
        synchronized (fBuffer) {
            if (fBuffer.length() == 0) {
                return;
            }
            text = fBuffer.toString();
            fBuffer.setLength(0);
        }
        Runnable insert = new Runnable() {
            public void run() {
                try {
                    int offset = Math.min(fPromptOffset, getLength());
                    insertString(offset, text, null);
                    if (offset == fPromptOffset) {
                        fPromptOffset += text.length();
                    }
                    trimToMaxLines();
                } catch (BadLocationException e) {
                    Log.logException(e);
                }
            }
        };
        if (EventQueue.isDispatchThread()) {
            insert.run();
        } else {
            EventQueue.invokeLater(insert);
        }
    }

    /** Removes everything before the prompt (the session so far). */
    public void clear() {
        try {
            if (fPromptOffset > 0) {
                remove(0, fPromptOffset);
            }
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    /** Sets how many lines the session keeps; 0 keeps all. */
    public void setMaxLines(int maxLines) {
        fMaxLines = maxLines;
        trimToMaxLines();
    }

    private void trimToMaxLines() {
        Element root = getDefaultRootElement();
        if (fMaxLines <= 0 || root.getElementCount() <= fMaxLines) {
            return;
        }
        int end = root.getElement(root.getElementCount() - fMaxLines).getStartOffset();
        end = Math.min(end, fPromptOffset);
        try {
            if (end > 0) {
                remove(0, end);
            }
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    /* ---------------------------------------------------------------- state */

    /** Notes that the user has typed or run something in this session. */
    public void setUserInitialized() {
        fUserInitialized = true;
    }

    public boolean isUserInitialized() {
        return fUserInitialized;
    }

    public void shouldSyntaxHighlight(boolean highlight) {
        fSyntaxHighlight = highlight;
    }

    public boolean isSyntaxHighlighted() {
        return fSyntaxHighlight;
    }

    /** Has the views redraw the command after undo or redo changed it. */
    public void syntaxUpdate() {
        XCmdWndView view = XCmdWndView.getInstance();
        if (view != null) {
            view.repaint();
        }
    }

    /* ---------------------------------------------------------------- links */

    /** The output holds no hyperlinks. */
    public boolean isClickInHyperLink(Point p) {
        return false;
    }

    public boolean goToHyperLink(Point p) {
        return false;
    }

    public String getLinks(Point p) {
        return "";
    }

    /* ---------------------------------------------------------------- find */

    public void resetFindPos() {
        fFindPos = -1;
    }

    /**
     * Finds text and selects it in the Command Window.
     *
     * @param options bit 1: match case; bit 2: wrap around; bit 8: search backward
     * @return true when found
     */
    public boolean findString(String findString, int options) {
        XCmdWndView view = XCmdWndView.getInstance();
        boolean matchCase = (options & 1) != 0;
        boolean wrap = (options & 2) != 0;
        boolean backward = (options & 8) != 0;
        String text;
        try {
            text = getText(0, getLength());
        } catch (BadLocationException e) {
            return false;
        }
        String pattern = findString;
        if (!matchCase) {
            text = text.toLowerCase();
            pattern = pattern.toLowerCase();
        }
        int from = fFindPos;
        if (from < 0) {
            from = backward ? view.getSelectionStart() - 1 : view.getSelectionEnd();
        }
        int found = backward ? text.lastIndexOf(pattern, from) : text.indexOf(pattern, from);
        if (found < 0 && wrap) {
            found = backward ? text.lastIndexOf(pattern) : text.indexOf(pattern);
        }
        if (found < 0) {
            return false;
        }
        view.setCaretPosition(found);
        view.moveCaretPosition(found + pattern.length());
        fFindPos = backward ? found - 1 : found + pattern.length();
        return true;
    }

    public void resetIncrementalSearch() {
        fIncSearchStart = -1;
    }

    /** Extends the incremental search to pattern and selects the match. */
    public IncSearchData doIncrementalSearch(String pattern, boolean forward) {
        XCmdWndView view = XCmdWndView.getInstance();
        if (fIncSearchStart < 0) {
            fIncSearchStart = view.getSelectionStart();
        }
        String text;
        try {
            text = getText(0, getLength());
        } catch (BadLocationException e) {
            return new IncSearchData(pattern, false, view.getSelectionStart(), 0, forward);
        }
        boolean matchCase = !pattern.toLowerCase().equals(pattern);
        String p = matchCase ? pattern : pattern.toLowerCase();
        String t = matchCase ? text : text.toLowerCase();
        int found = forward ? t.indexOf(p, fIncSearchStart)
                            : t.lastIndexOf(p, Math.max(0, view.getSelectionStart() - 1));
        if (found < 0 || pattern.length() == 0) {
            return new IncSearchData(pattern, false, view.getSelectionStart(), 0, forward);
        }
        fIncSearchStart = found;
        view.setCaretPosition(found);
        view.moveCaretPosition(found + pattern.length());
        return new IncSearchData(pattern, true, found, pattern.length(), forward);
    }

    /** Adds the rest of the word after the selection to the incremental search's selection. */
    public void doIncrementalSearchCtrlW() {
        XCmdWndView view = XCmdWndView.getInstance();
        int end = view.getSelectionEnd();
        try {
            String text = getText(end, getLength() - end);
            int i = 0;
            while (i < text.length() && Character.isJavaIdentifierPart(text.charAt(i))) {
                i++;
            }
            if (i == 0 && text.length() > 0) {
                i = 1;
            }
            view.moveCaretPosition(end + i);
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }
}
