/*
 * Decides when and how M code is re-indented while the user types or formats a selection, on top
 * of the NetBeans ExtFormatter. The formatting type is read from the kit settings in
 * initFormatLayers and can change later through settingsChange, which calls setFormattingType to
 * swap the indenting layer: BlockLayer for block indenting, MLayer otherwise. Every setup also
 * keeps a layer that strips trailing whitespace. For smart indenting, getReformatBlock checks
 * whether the text just typed completes a keyword such as else or end that stands alone at the
 * start of its row, and returns that keyword's range so it is re-indented at once.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.BlockFormatLayer;
import com.mathworks.widgets.text.BlockFormatSupport;
import com.mathworks.widgets.text.SmartFormatter;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.AbstractFormatLayer;
import org.netbeans.editor.ext.ExtFormatter;
import org.netbeans.editor.ext.FormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

public class MFormatter extends ExtFormatter implements SmartFormatter {
    
    /**
     * Holds the indenting mode name from the "indenting-type" setting, such as "SmartIndent",
     * "BlockIndent" or "NoIndent"; it defaults to "SmartIndent" when the setting is missing.
     */
    private String fFormattingType; // type of formatting that is to

    /**
     * Taken from the "function-indenting-type" setting, at startup and again on every change event
     * for that setting; it is exposed only through the package-private getter.
     */
    private String fFunctionIndentingType; // type of function indenting

    static final String CLASSIC_FUNCTION_INDENT = "ClassicFunctionIndent";
    
    static final String MIXED_FUNCTION_INDENT = "MixedFunctionIndent";
    
    static final String ALL_FUNCTION_INDENT = "AllFunctionIndent";

    /**
     * Maps the last letter of each keyword to the keywords ending in it, so typing that letter is
     * enough to trigger the keyword check; for example "d" maps to {"end"} and "e" to {"else",
     * "case", "otherwise"}.
     */
    private static final Map TOKEN_MAP = new HashMap();

    public class BlockLayer extends BlockFormatLayer {

        protected FormatSupport createFormatSupport(final FormatWriter fw) {
            // Block indenting needs to know which token counts as whitespace, so the support is
            // tied to the M token context.
            return new BlockFormatSupport(fw, MTokenContext.contextPath) {
                public TokenID getWhitespaceTokenID() {
                    return MTokenContext.WHITESPACE;
                }
            };
        } 
    }
    
    static {
        addTokens("e", new String[]{"else", "case", "otherwise"});
        addTokens("f", new String[]{"elseif"});
        addTokens("n", new String[]{"function"});
        addTokens("h", new String[]{"catch"});
        addTokens("d", new String[]{"end"});
    }
    
    private static void addTokens(final String tokenID, final String[] tokens) {
        TOKEN_MAP.put(tokenID, tokens);
    }

    public MFormatter(Class kitClass) {
        super(kitClass);
    }

    protected boolean acceptSyntax(Syntax syn) {
        return syn instanceof MSyntax;
    }

    public void setFormattingType(String formattingType) {
        fFormattingType = formattingType;
        // Only the two indenting modes swap layers; any other value, including "NoIndent", is
        // stored but leaves the current layer in place, and isSimple then reports it.
        if ("BlockIndent".equals(fFormattingType)) {
            replaceFormatLayer(MLayer.sName, new BlockLayer());
        }
        else if ("SmartIndent".equals(fFormattingType)) {
            // plug in the smart indenting layer when a user chooses Smart indenting
            replaceFormatLayer("block-indent-layer", new MLayer());
        }
    } 

    public String getFormattingType() { return fFormattingType; }
    
    String getFunctionIndentingType() { return fFunctionIndentingType; }
    
    /** Called when some setting has been changed */
    public void settingsChange(SettingsChangeEvent evt) {
        super.settingsChange(evt);

        String settingName = (evt != null) ? evt.getSettingName() : null;

        // The new type is re-read from the kit settings rather than taken from the event, so a
        // null setting value is ignored and the old type is kept.
        if (settingName != null && settingName.equals("indenting-type")) {
            String newType
                = SettingsUtil.getString(getKitClass(),
                                         settingName, null);
            if (newType != null) {
                setFormattingType(newType);
            }
        }
        
        if (settingName != null && settingName.equals("function-indenting-type")) {
            fFunctionIndentingType = (String) evt.getNewValue();
        }
    }
    
    public boolean isSimple() {
        return "NoIndent".equals(fFormattingType);
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.widgets.text.SmartFormatter#getReformatBlock(javax.swing.text.JTextComponent, java.lang.String)
     */
    public int[] getReformatBlock(JTextComponent target, final String typedText) {
        try {
            int[] reformatBlock = null;
            // Only smart indenting reformats on keystrokes; in every other mode the result is
            // null, meaning nothing is reformatted.
            if ("SmartIndent".equals(getFormattingType())) {
                reformatBlock = computeReformatBlock(target, typedText);
            }
            return reformatBlock;
        } catch (BadLocationException e) {
            // A bad offset is treated as an internal error; with assertions disabled the method
            // simply returns null.
            assert false : "Internal error: " + e;
        }
        return null;
    }
    
    private int[] computeReformatBlock(JTextComponent target, final String typedText) throws BadLocationException {
        int[] reformatBlock = null;
        final BaseDocument doc = Utilities.getDocument(target);

        final int caretDot = target.getCaret().getDot();
        int lineStart = -1;
        if (doc != null) {
            // After a newline on a row that has text, lineStart marks the offset just past the
            // caret, so a keyword block found below is stretched to cover the new line too.
            if (typedText.length() == 1 && typedText.charAt(0) == '\n') {
                    final boolean isRowWhite
                        = Utilities.isRowWhite(doc, caretDot);
                    if (!isRowWhite)
                        lineStart = caretDot + 1;
            }
            
            // check tokens and check keywords
            reformatBlock = checkTokens(caretDot, typedText, doc);
           
            // If the typed text is not itself a keyword's last letter, the character before the
            // caret is tried instead.
            if (reformatBlock == null && typedText.length() == 1) {
                reformatBlock = checkPreviousChar(caretDot, typedText, doc);
            }
            
            if (reformatBlock == null) {
               // The superclass result is used as is; lineStart only widens a block found by the
               // keyword checks.
               reformatBlock = super.getReformatBlock(target, typedText);
            }
            else
                reformatBlock[1] = Math.max(reformatBlock[1], lineStart);
           
        }
        return reformatBlock;
    } 
    
    // Check the character before the caret (skipping typed whitespace) for the end of a keyword.
    private static int[] checkPreviousChar(final int dot, final String typedText, final BaseDocument doc) throws BadLocationException {
        int[] reformatBlock = null;
        int myDot = dot;
        char c = typedText.charAt(0);
        
        // For typed whitespace, the loop steps back over earlier whitespace characters, stopping
        // at the first non-whitespace character or once myDot reaches 1, and checks that character
        // as a keyword ending at myDot.
        if (doc.isWhitespace(c)) {
            while (doc.isWhitespace(c) && myDot > 1) {
                myDot--;
                c = doc.getChars(myDot - 1, 1)[0];
            }
            reformatBlock = checkTokens(myDot, String.valueOf(c), doc);
        }
        else {
        
            // The character before the caret is used as the key only when it differs from the
            // typed text; otherwise the check moves one character further back.
            if (myDot > 0 && !doc.getText(myDot - 1, 1).equals(typedText)) {
                // previous char differs from the typed text
                reformatBlock = checkTokens(myDot, doc.getText(myDot - 1, 1), doc);
            }
            else if (myDot > 1) { // previous char equals the typed text, look one further back
                myDot--;
                reformatBlock = checkTokens(myDot, doc.getText(myDot - 1, 1), doc);
            }
        }
        return reformatBlock;
    } 
    
    private static int[] checkTokens(final int dot, final String typedText,
                                   final BaseDocument doc) throws BadLocationException {
        int[] reformatBlock = null;

        // Only a key of TOKEN_MAP can end a keyword; any other text returns null without reading
        // the document.
        if (TOKEN_MAP.keySet().contains(typedText)) {
            final int rowStart = Utilities.getRowFirstNonWhite(doc, dot);
            
            String[] tokens = (String[])TOKEN_MAP.get(typedText);
            
            int i=0;
            // Keywords are tried in array order and the first match wins.
            while (reformatBlock == null && i<tokens.length) {
                reformatBlock = checkForToken(rowStart, dot, tokens[i++], doc);
            }
        } 
        
        return reformatBlock;
    } 

    private static int[] checkForToken(final int rowStart, final int dot, 
                    final String token,
                    final Document doc) throws BadLocationException {
        int[] reformatBlock = null;
        // See if the token itself appears before the typed text
        if (rowStart >= 0 && (rowStart + token.length()) == dot &&
            token.equals(doc.getText(rowStart, token.length()))) {
            reformatBlock = new int[] {rowStart,
                                       rowStart + token.length()};
        } 
        return reformatBlock;
    }    


    /** Initialize the formatting layers. This is called when creating
     *  the formatter. */
    protected void initFormatLayers() {
        // The trailing-whitespace layer is added first, so it runs before the indenting layer.
        addFormatLayer(new StripEndWhitespaceLayer());
        String type = SettingsUtil.getString(getKitClass(), "indenting-type", null);
        
        if (type != null) {
            fFormattingType = type;
        } 
        else {
            fFormattingType = "SmartIndent";
         }
        
        // Any type other than "BlockIndent", "NoIndent" included, gets the smart indenting layer
        // at startup.
        if (fFormattingType.equals("BlockIndent")) {
            addFormatLayer(new BlockLayer());
        }
        else {
            addFormatLayer(new MLayer());

        }
        
        fFunctionIndentingType = (String) Settings.getValue(getKitClass(), "function-indenting-type");
    }

    /** Create format support */
    public FormatSupport createFormatSupport(FormatWriter fw) {
        return new MFormatSupport(fw);
    } 
    
    
    /** Layer that removes all the trailing whitespace at end of lines */
    public class StripEndWhitespaceLayer extends AbstractFormatLayer {

        public StripEndWhitespaceLayer() {
            super("m-strip-whitespace-at-line-end");
        }

        /** Create the format support which is used for the manipulation
         * with the token-list within this layer.
         * @formatWriter formatter's writer that collects the information
         *   about the reformatting.
         */
        protected FormatSupport createFormatSupport(FormatWriter fw) {
            return new MFormatSupport(fw);
        }


        public void format(FormatWriter formatWriter) {
            MFormatSupport mfs = (MFormatSupport)createFormatSupport(formatWriter);

            FormatTokenPosition pos = mfs.getFormatStartPosition();
            // Indent-only requests leave trailing whitespace alone.
            if (mfs.isIndentOnly())
                return;

            // Each pass strips one line's trailing whitespace and steps forward; the loop ends
            // when there are no more tokens or the position did not move, which keeps it from
            // spinning in place.
            for (;;) {
                if (pos.getToken() == null) {
                    break;
                }
                FormatTokenPosition startPos = pos;

                // Strip whitepace
                pos = mfs.removeLineEndWhitespace(pos);
                if (pos.getToken() != null) {
                    pos = mfs.getNextPosition(pos);
                }
                if (!startPos.equals(pos)) {
                    // Go to next line
                    continue;
                }
                break;
            }

        }
    }

    public class MLayer extends AbstractFormatLayer {

        /**  Name of the layer */
        public static final String sName = "m-layer";

        public MLayer() {
            super(sName);
        }

        /** Create the format support which is used for the manipulation
         * with the token-list within this layer.
         * @formatWriter formatter's writer that collects the information
         *   about the reformatting.
         */
        protected FormatSupport createFormatSupport(FormatWriter fw) {
            return new MFormatSupport(fw);
        }

        /** Indent the lines specified by <tt>FormatWriter</tt>, skipping
         * lines inside block comments and lines without any non-whitespace.
         */
        public void format(FormatWriter formatWriter) {
            try {
                MFormatSupport mfs = (MFormatSupport)createFormatSupport(formatWriter);

                FormatTokenPosition pos = mfs.getFormatStartPosition();

                int formatStartOffset = formatWriter.getOffset();
                
                // For a single-line indent, the line is indented unless its first token lies
                // inside a block comment; a line with no token is indented as well.
                if (mfs.isIndentOnly()) {
                    if (pos.getToken() == null || !mfs.isInsideBlockComment(pos.getToken()))
                        mfs.indentLine(pos, formatStartOffset);
                }
                else { // format selection
                    BaseDocument doc;
                    int lineOffset = -1;
                    try {
                        doc = (BaseDocument)formatWriter.getDocument();
                        // lineOffset follows the current line's index so that formatStartOffset
                        // can be recomputed as each next line's row start.
                        lineOffset = Utilities.getLineOffset(doc, formatStartOffset); 

                        for (;;) {
                            if (pos == null)
                                break;
                            
                            if (pos.getToken() == null || !mfs.isInsideBlockComment(pos.getToken()))
                                mfs.indentLine(pos, formatStartOffset);

                            // find next line
                            pos = mfs.findLineEnd(pos);

                            if (pos == null || pos.getToken() == null) {
                                break;
                            }

                            FormatTokenPosition nextLinePos = mfs.getNextPosition(pos, Position.Bias.Forward);

                            // Stops when the next position is missing, has no token, or did not
                            // advance past the line end.
                            if (nextLinePos == pos || nextLinePos == null || nextLinePos.getToken() == null)
                                break;

                            lineOffset++;
                            // Lines with no non-whitespace character are skipped, and lineOffset
                            // counts each one so the computed row start still matches nextLinePos.
                            while (mfs.findLineFirstNonWhitespace(nextLinePos) == null) {
                                lineOffset++;
                                nextLinePos = mfs.getNextPosition(nextLinePos, Position.Bias.Forward);
                                if (nextLinePos == null)
                                    break;
                            } 
                            pos = nextLinePos;

                            // new formatStartOffset
                            formatStartOffset
                                 = Utilities.getRowStartFromLineOffset(doc, lineOffset);
                        }
                    } catch (BadLocationException ble) {
                    }
                }
            } catch (IllegalStateException e) {}
        }
    }
}
