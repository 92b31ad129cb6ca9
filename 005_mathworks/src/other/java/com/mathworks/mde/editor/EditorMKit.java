package com.mathworks.mde.editor;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlwidgets.tabcompletion.TabCompletionAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.MWToolTipSupport;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MSyntaxSupport;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.SettingsAdapter;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtUtilities;

/**
 * Kit for MEditor.
 *
 */

class EditorMKit extends MKit {
    /**
     * Registered for both lint preferences below. Every change to either one pushes the current
     * values of both into the kit settings again.
     */
    static private class MLintListener implements PrefListener {
        public void prefChanged(PrefEvent event) {
            updateMLintPreference(this);
        }
    }

    static {
        // Runs once at class load, so the settings hold the current preference values before any
        // editor uses this kit. Later changes arrive through the listener.
        MLintListener listener = new MLintListener();
        Prefs.addListener(listener, "Editormlint-display");
        Prefs.addListener(listener, "Editormlint-underlining");
        updateMLintPreference(listener);
    }

    /**
     * Stores both lint options as settings of this kit class, with o as the source of the change.
     * The class is looked up by name on first use and then cached in editorMKitClass. The
     * underlining level is boxed because the setting takes an object.
     */
    private static void updateMLintPreference(Object o) {
        SettingsAdapter.setValue(o, editorMKitClass == null ? (editorMKitClass = loadClass("com.mathworks.mde.editor.EditorMKit")) : editorMKitClass, "mlint-display", EditorOptions.isMLintEnabled());
        SettingsAdapter.setValue(o, editorMKitClass == null ? (editorMKitClass = loadClass("com.mathworks.mde.editor.EditorMKit")) : editorMKitClass, "mlint-underlining", new Integer(EditorOptions.getMLintUnderlining()));
    }

    public String getContentType() {
        return "text/m-MATLAB";
    }

    /**
     * Appends the tooltip and word completion actions to the inherited ones. In augmentList the
     * second list wins, so an action here replaces an inherited action with the same name.
     */
    protected Action[] createActions() {
        Action[] myActions = new Action[]{
            new MBuildToolTipAction(),
            new WordCompletionAction(),
        };
        return TextAction.augmentList(super.createActions(), myActions);
    }

    /**
     * Tab key action. It completes the word before the caret when completion applies; otherwise it
     * does the base tab handling.
     */
    public static class WordCompletionAction extends MWKit.TabKeyAction {
        final private MJAbstractAction iCompletion = new TabCompletionAction( new WordCompletionImpl() );

        public void actionPerformed(ActionEvent aEvt, JTextComponent aComp) {
            if ( shouldPerformTabCompletion( aComp ) ) {
                iCompletion.actionPerformed(aEvt);
            } else {
                super.actionPerformed(aEvt,aComp);
            }
        }
    }

    /**
     * Look through the tab completion prefs and decide if we should be doing it or not
     * @param aComp JTextComponent
     * @return boolean
     */
    private static boolean shouldPerformTabCompletion( JTextComponent aComp ) {
        // All three must hold: the preference is on, nothing is selected, and the caret sits right
        // after a completable word.
        return EditorOptions.isTabCompletionEnabled() && noSelection(aComp) && isAtEndOfWord(aComp);
    }

    private static boolean noSelection(JTextComponent aComp) {
        return aComp.getSelectionStart() == aComp.getSelectionEnd();
    }

    /**
     * True when the text before the caret is one of these: a word that starts with a letter and
     * ends in a letter, digit or underscore; a lone "."; or text ending in a quote inside a string
     * still open on this line. It is false at offset 0 or when no word start is found.
     */
    private static boolean isAtEndOfWord(JTextComponent aComp) {
        boolean        isAtEndOfWord = false;

        try {
            int caretOffset = aComp.getCaretPosition();
            int wordStart   = Utilities.getWordStart(aComp,caretOffset);
            if ( wordStart != -1 && caretOffset > 0 ) {
                // The word end is taken from the character before the caret, so it equals the
                // caret only when the caret is right after that word's last character.
                int         wordEnd  = Utilities.getWordEnd(aComp,caretOffset-1);
                String      word     = aComp.getDocument().getText(wordStart,caretOffset-wordStart);
                if ( caretOffset == wordEnd && word.length() > 0 ) {
                    char endOfWord  = word.charAt(word.length()-1);
                    isAtEndOfWord = (Character.isLetter(word.charAt(0)) &&
                            (Character.isLetterOrDigit(endOfWord)
                             || endOfWord == '_')
                            ) || word.equals(".") ||
                        (endOfWord == '\'' && isUnterminatedString(aComp,caretOffset));
                }
            }
        } catch (BadLocationException e) {
            // A bad offset counts as not at the end of a word, so the plain tab action runs. The
            // assert only reports it when assertions are enabled.
            isAtEndOfWord = false;
            assert(false) : "BadLocationException: " + e;
        }
        return isAtEndOfWord;
    }

    /**
     * Counts single quotes from the start of the caret's line up to the caret, and an odd count
     * means a string is open. For example, "x = 'ab" has one quote and gives true, while "x =
     * 'ab'" has two and gives false. A doubled quote adds two and leaves the parity as it was.
     */
    private static boolean isUnterminatedString(JTextComponent aComp, int caretOffset) throws BadLocationException {
        boolean isUnterminated = false;
        int startOfLine = Utilities.getRowStart(aComp,caretOffset);
        String lineUntilCursor = aComp.getDocument().getText(startOfLine,caretOffset-startOfLine);
        for ( int i = 0 ; i < lineUntilCursor.length() ; i++ ) {
            if (lineUntilCursor.charAt(i) == '\'') {
                isUnterminated = !isUnterminated;
            }
        }
        return isUnterminated;
    }

    protected boolean supportsJumpNavigation() {
        return true;
    }

    /**
     * The editor application gets the first chance to activate the component. The inherited
     * activation runs only when it returns false.
     */
    public boolean activateComponent(JTextComponent target) {
        return EditorApplication.activateComponent(target) ? true : super.activateComponent(target);
    }

    static private Class editorMKitClass;

    /**
     * Turns a missing class into NoClassDefFoundError, which is unchecked, so callers in static
     * code need no try block.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Private member functions.
     */
    private static String variableUnderPoint(Point p, STPBaseInterface stpi) {
        String ret = null;

        try {
            int pointOffset;
            int mouseOffset;

            // Get the position closest to the mouse pointer.
            pointOffset = stpi.getPosFromPoint(p);
            mouseOffset = pointOffset;

            // Adjust the offset to include the sometimes missed last char.
            if (mouseOffset < stpi.getLength() - 1)
                mouseOffset = mouseOffset + 1;

            // Get the word start position
            int wordStart = stpi.getWordStartFromPos(mouseOffset);
            // -1 means no word boundary was found. The start then falls back to the document
            // start, and the end to the document end.
            if (wordStart == -1)
                wordStart = 0;

            // Get the word end position, based on the initial offset so the entire token is included (especially in the case of a period to the right of a struct chain)
            int wordEnd = stpi.getWordEndFromPos(pointOffset);
            if (wordEnd == -1)
                wordEnd = stpi.getLength();

            // Just in case the word start is at the end of the end of the word then clamp the word start...
            if (wordStart > wordEnd)
                wordStart = stpi.getWordStartFromPos(wordEnd);

            if (wordStart == -1)
                wordStart = 0;

            // Get the identifier.
            ret = getIdentifier(wordStart, wordEnd, p, stpi);

            // If no valid identifier then try the previous word
            if (ret == null) {
                // Looking up the word start from the current start gives the previous word. If it
                // is the same offset, there is no earlier word and nothing more is tried.
                int wordStart1 = stpi.getWordStartFromPos(wordStart);
                if (wordStart1 == -1)
                    wordStart1 = 0;
                if (wordStart1 != wordStart) {
                    int wordEnd1 = stpi.getWordEndFromPos(wordStart1);
                    if (wordEnd1 == -1)
                        wordEnd1 = stpi.getLength();
                    ret = getIdentifier(wordStart1, wordEnd1, p, stpi);
                }
            }

        } catch (BadLocationException e) {
            ret = null;
        }
        return ret;
    }

    /**
     * Accepts the text between the offsets only if every check passes. The point must lie within 3
     * pixels horizontally of either side of the word, and the text must be non-empty and start
     * with a letter. It must also not be a reserved keyword, and the syntax support must treat the
     * range as an identifier. Only x is compared, not the row.
     */
    private static String getIdentifier(int wordStart, int wordEnd, Point refPoint, STPBaseInterface stpi) {
        String identifier = null;
        MSyntaxSupport textMSyn;
        BaseDocument doc;

        try {
            Point wordStartPoint = stpi.getPointFromPos(wordStart);
            Point wordEndPoint = stpi.getPointFromPos(wordEnd);

            final int tolerance = 3;

            // The default max distance is 3 pixels. Verify if the mouse coord is within this distance from either side of the word
            if (wordStart < wordEnd && (wordEndPoint.x >= refPoint.x - tolerance) && (wordStartPoint.x <= refPoint.x + tolerance)) {

                // Safeguard against bad lengths
                String currentToken = stpi.getTextStartEnd(wordStart, wordEnd);
                if (currentToken != null && currentToken.length() > 0) {

                    // See if this is a MATLAB keyword
                    boolean isKeyword = stpi.isMReservedKeyword(currentToken);

                    // gotta start with a letter
                    boolean startsWithLetter = Character.isLetter(currentToken.toCharArray()[0]);

                    // The document must be a BaseDocument with MSyntaxSupport; any other type
                    // throws ClassCastException, which is not caught here.
                    doc = (BaseDocument) stpi.getDocument();

                    textMSyn = (MSyntaxSupport) doc.getSyntaxSupport();

                    if (!isKeyword && startsWithLetter && textMSyn.isIdentifier(wordStart, wordEnd))
                        identifier = currentToken;
                }
            }
        } catch (BadLocationException e) {
            identifier = null;
        }
        return identifier;
    }

    /**
     * Normalizes line ends for the data tip without changing the length. "\r\n" becomes " \n" and
     * a lone "\r" becomes "\n", and then all trailing newlines are dropped. For example,
     * "a\r\nb\r\n" gives "a \nb ". Null gives null.
     */
    private static String prettyText(String text) {
        if (text == null) {
            return null;
        }

        String ttText = text;

        // Turn carriage returns into line feeds

        int txtLength = ttText.length();

        char[] charArray = ttText.toCharArray();

        for (int i = 0; i < txtLength; i++) {
            if (ttText.charAt(i) == '\r') {
                if ((i < txtLength - 1) && (ttText.charAt(i + 1) == '\n')) // carraige return and new line
                {
                    charArray[i] = ' ';
                    charArray[i + 1] = '\n';
                } else                // just a carraige return
                    charArray[i] = '\n';
            }
        }
        ttText = String.valueOf(charArray);

        while (ttText.endsWith("\n")) {
            ttText = ttText.substring(0, ttText.length() - 1);
        }

        return ttText;
    }

    /**
     * Data tip showing the value of the variable under the mouse, evaluated in MATLAB. It falls
     * back to the inherited token tooltip when running standalone, when no variable is found, or
     * when the eval fails or returns empty text.
     */
    public static class MBuildToolTipAction extends com.mathworks.widgets.text.mcode.MKit.MBuildToolTipAction {
        private Font fDataTipFont;

        public MBuildToolTipAction() {
            // Size 12 is only the start value. Before a tip is shown it is replaced by the editor
            // font size whenever the two differ.
            fDataTipFont = new Font("Monospaced", Font.PLAIN, 12);
        }

        public void actionPerformed(final ActionEvent evt, final JTextComponent target) {
            boolean gotDataTipFromMATLAB = false;

            if (EditorApplication.isStandalone() == false) {
                if (isEnabled() && target != null) {
                    final MWToolTipSupport tts = (MWToolTipSupport) ExtUtilities.getExtEditorUI(target).getToolTipSupport();

                    if (tts != null) {
                        // Determine if the mouse cursor is over a word
                        String word = variableUnderPoint(tts.getLastMouseEvent().getPoint(), (STPBaseInterface) target);

                        if (word != null) {
                            // Generate the datatipinfo call
                            String datatipFunction = "eval( 'if exist(''" + word + "'',''var''), datatipinfo(" + word + "), end', '');";

                            // Set before the eval result arrives. From here on the fallback below
                            // is skipped, and the listener calls the inherited action itself if
                            // MATLAB returns no usable text.
                            gotDataTipFromMATLAB = true;

                            EditorApplication.getMatlab().eval(datatipFunction,
                                    new MatlabListener() {
                                        // Runs when MATLAB finishes the eval. Success needs
                                        // execution status 0 and a String result.
                                        public void matlabEvent(MatlabEvent e) {
                                            // Analyze the result
                                            if (Matlab.getExecutionStatus(e.getStatus()) == 0 && (e.getResult() instanceof String)) {
                                                // Get the text
                                                String text = (String) e.getResult();

                                                // Verify that we got a result
                                                if (text.length() > 0) {
                                                    // We got a valid result so update the tool tip with the evaluated result.
                                                    if (fDataTipFont.getSize() != target.getFont().getSize())
                                                        fDataTipFont = fDataTipFont.deriveFont((float) target.getFont().getSize());

                                                    tts.setFont(fDataTipFont);
                                                    tts.setToolTipText(prettyText(text));
                                                } else {
                                                    // We failed to get a return from the datatipinfo so revert to the tokenized text
                                                    MBuildToolTipAction.super.actionPerformed(evt, target);
                                                }
                                            } else                                // The evaluation failed or returned no text
                                            {
                                                MBuildToolTipAction.super.actionPerformed(evt, target);
                                            }
                                        } // MATLAB event handler
                                    }); // complete the MATLAB command
                        } // the mouse cursor wasn't over a word.
                    } // Editor's tooltip support object couldn't be located
                } // action isn't enabled or possibly the event's target was null
            } // running in matlab

            // If we didn't get a reply from the matlab datatipinfo call then revert to tokenized text
            if (!gotDataTipFromMATLAB)
                MBuildToolTipAction.super.actionPerformed(evt, target);
        }
    }
}
