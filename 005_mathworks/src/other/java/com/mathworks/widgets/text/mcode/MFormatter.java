/*
 * Provides the formatter for M code and chooses its indentation layers from the "indenting-type"
 * setting: "BlockIndent" uses BlockLayer, and any other value, including the "SmartIndent"
 * default, uses MLayer. StripEndWhitespaceLayer is always added first at start-up. settingsChange
 * swaps the indentation layer at runtime and records the function-indenting preference. In
 * "SmartIndent" mode, getReformatBlock finds the block to reindent when the typed text completes a
 * keyword such as "else" or "end" at the start of a row. Otherwise it falls back to the base
 * formatter.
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

public class MFormatter extends ExtFormatter implements SmartFormatter
{
    // Fields
    static final String CLASSIC_FUNCTION_INDENT = "ClassicFunctionIndent";
    static final String MIXED_FUNCTION_INDENT = "MixedFunctionIndent";
    static final String ALL_FUNCTION_INDENT = "AllFunctionIndent";

    /**
     * Holds the value of "indenting-type"; this class tests it against "BlockIndent",
     * "SmartIndent" and "NoIndent". It is set by initFormatLayers and setFormattingType.
     */
    private String fFormattingType;
    /**
     * Read from settings in initFormatLayers and replaced by the event's new value in
     * settingsChange; it is null when the setting is absent.
     */
    private String fFunctionIndentingType;
    // maps the last typed character to the keywords that end with it
    private static final Map TOKEN_MAP = new HashMap();

    // Static methods
    static {
        // Each key is the last letter of its keywords, so "elseif" sits under "f" and not "e". For
        // a typed "e", checkTokens tries else, case, otherwise and once in that order.
        addTokens("e", new String[] { "else", "case", "otherwise", "once" });
        addTokens("f", new String[] { "elseif" });
        addTokens("n", new String[] { "function" });
        addTokens("h", new String[] { "catch" });
        addTokens("d", new String[] { "end" });
    }

    private static void addTokens(String key, String[] value)
    {
        // HashMap.put replaces any earlier array for the same key, so each letter must be
        // registered once with all of its keywords.
        TOKEN_MAP.put(key, value);
    }

    // Constructors
    public MFormatter(Class kitClass)
    {
        super(kitClass);
    }

    // Methods overriding the base formatter
    protected boolean acceptSyntax(Syntax syntax)
    {
        return (syntax instanceof MSyntax);
    }

    public void setFormattingType(String formattingType)
    {
        fFormattingType = formattingType;

        // Only the layer currently in use is replaced, so the two indentation layers are never
        // installed together. Any other value, such as "NoIndent", is stored but leaves the layers
        // as they are; isSimple then reports true.
        if ("BlockIndent".equals(fFormattingType)) {
            replaceFormatLayer(MLayer.sName, new BlockLayer());
        } else if ("SmartIndent".equals(fFormattingType)) {
            replaceFormatLayer("block-indent-layer", new MLayer());
        }
    }

    public String getFormattingType()
    {
        return fFormattingType;
    }

    String getFunctionIndentingType()
    {
        return fFunctionIndentingType;
    }

    public void settingsChange(SettingsChangeEvent evt)
    {
        super.settingsChange(evt);
        // A null event is tolerated and only the base class reacts to it.
        String settingName = (evt != null) ? evt.getSettingName() : null;

        // react to changes of the indenting preferences
        if (settingName != null && settingName.equals("indenting-type")) {
            // The new type is read back from settings rather than from the event, and it is
            // applied only when non-null.
            String type = SettingsUtil.getString(getKitClass(), settingName, null);
            if (type != null) {
                setFormattingType(type);
            }
        }

        if (settingName != null && settingName.equals("function-indenting-type")) {
            fFunctionIndentingType = (String) evt.getNewValue();
        }
    }

    public boolean isSimple()
    {
        return "NoIndent".equals(fFormattingType);
    }

    /**
     * Returns null unless the type is "SmartIndent". A BadLocationException trips the assertion;
     * with assertions disabled the method returns null.
     */
    public int[] getReformatBlock(JTextComponent c, String typedText)
    {
        int[] res = null;
        try {
            if ("SmartIndent".equals(getFormattingType())) {
                res = computeReformatBlock(c, typedText);
            }
        } catch (BadLocationException ble) {
            assert (false) : ("Internal error: " + ble);
        }

        return res;
    }

    /**
     * The result is a {start, end} offset pair around the caret position pos. A keyword found from
     * the typed text wins first. After that comes a keyword found by looking behind the caret, and
     * then the base formatter's block.
     */
    private int[] computeReformatBlock(JTextComponent c, String typedText) throws BadLocationException
    {
        int[] res = null;
        BaseDocument doc = Utilities.getDocument(c);
        int pos = c.getCaret().getDot();
        int newLineEnd = -1;
        if (doc != null) {
            // if newline, and necessary and the current row is not empty, reformat at least one line after cursor
            if ((typedText.length() == 1) && (typedText.charAt(0) == '\n') &&
                    !Utilities.isRowWhite(doc, pos)) {
                newLineEnd = pos + 1;
            }

            res = checkTokens(pos, typedText, doc);

            // If no tokens found to change the block, check the previous chars to see if their
            // deletion caused an elseif, otherwise, etc.
            if ((res == null) && (typedText.length() == 1)) {
                res = checkPreviousChar(pos, typedText, doc);
            }

            if (res == null) {
                res = super.getReformatBlock(c, typedText);
            } else {
                // reformat at least up to newLineEnd if necessary
                res[1] = Math.max(res[1], newLineEnd);
            }
        }

        return res;
    }

    /**
     * Chooses which preceding character to use as the lookup key. For whitespace it walks back to
     * the nearest non-whitespace character. When the character before pos differs from the typed
     * text, that character is used. When it equals the typed text, the method steps back one more
     * position.
     */
    private static int[] checkPreviousChar(int pos, String typedText, BaseDocument doc)
            throws BadLocationException
    {
        int[] res = null;
        char c = typedText.charAt(0);

        if (doc.isWhitespace(c)) {
            // hard case, do a search
            while (doc.isWhitespace(c) && (pos > 1)) {
                pos--;
                c = doc.getChars(pos - 1, 1)[0];
            }
            res = checkTokens(pos, String.valueOf(c), doc);
        } else if (pos > 0 && !doc.getText(pos - 1, 1).equals(typedText)) {
            res = checkTokens(pos, doc.getText(pos - 1, 1), doc);
        } else if (pos > 1) {
            pos--;
            res = checkTokens(pos, doc.getText(pos - 1, 1), doc);
        }

        return res;
    }

    private static int[] checkTokens(int pos, String typedText, BaseDocument doc)
            throws BadLocationException
    {
        int[] res = null;

        if (TOKEN_MAP.keySet().contains(typedText)) {
            // Keywords are only matched from the row's first non-white offset, so text earlier on
            // the row prevents a match.
            int rowStart = Utilities.getRowFirstNonWhite(doc, pos);

            String[] tokens = (String[]) TOKEN_MAP.get(typedText);
            int i = 0;
            // Stops at the first keyword that matches; null means none of them did.
            while ((res == null) && (i < tokens.length)){
                res = checkForToken(rowStart, pos, tokens[i++], doc);
            }
        }

        return res;
    }

    private static int[] checkForToken(int rowStart, int pos, String tok, Document doc)
            throws BadLocationException
    {
        int[] res = null;
        // Allow tok to be preceded by spaces.
        if (rowStart >= 0 && (rowStart + tok.length()) ==  pos) {
            String str = doc.getText(rowStart, tok.length());
            if (tok.equals(str)){
                res = new int[] {rowStart, rowStart + tok.length()};
            }
        }
        return res;
    }

    protected void initFormatLayers()
    {
        // Added before the indentation layer, in both branches.
        addFormatLayer(new StripEndWhitespaceLayer());

        String type = SettingsUtil.getString(getKitClass(), "indenting-type", null);
        if (type != null) {
            fFormattingType = type;
        } else {
            // A missing setting defaults to smart indenting. Every type other than "BlockIndent",
            // including "NoIndent", gets MLayer.
            fFormattingType = "SmartIndent";
        }

        if (fFormattingType.equals("BlockIndent")) {
            addFormatLayer(new BlockLayer());
        } else {
            addFormatLayer(new MLayer());
        }

        fFunctionIndentingType = (String) Settings.getValue(getKitClass(), "function-indenting-type");
    }

    public FormatSupport createFormatSupport(FormatWriter fw)
    {
        return new MFormatSupport(fw);
    }

    public class StripEndWhitespaceLayer extends AbstractFormatLayer
    {
        public StripEndWhitespaceLayer()
        {
            super("m-strip-whitespace-at-line-end");
        }

        protected FormatSupport createFormatSupport(FormatWriter fw)
        {
            return new MFormatSupport(fw);
        }

        /**
         * In indent-only mode nothing is stripped. Otherwise the loop removes trailing whitespace
         * on one line, then advances to the next position, until it runs out of tokens.
         */
        public void format(FormatWriter fw)
        {
            MFormatSupport mfs = (MFormatSupport)createFormatSupport(fw);
            FormatTokenPosition tp = mfs.getFormatStartPosition();
            if (!mfs.isIndentOnly()) {
                FormatTokenPosition tpNew;
                do {
                    if (tp.getToken() == null) {
                        break;
                    }
                    // strip white space at end of line
                    tpNew = tp;
                    tp = mfs.removeLineEndWhitespace(tp);
                    if (tp.getToken() != null) {
                        tp = mfs.getNextPosition(tp);
                    }
                } while (!tpNew.equals(tp));
            }
        }
    }

    public class MLayer extends org.netbeans.editor.ext.AbstractFormatLayer
    {
        public static final String sName = "m-layer";

        public MLayer()
        {
            super(MLayer.sName);
        }

        protected FormatSupport createFormatSupport(FormatWriter fw)
        {
            return new MFormatSupport(fw);
        }

        /**
         * Indent-only mode reindents just the caret line. Otherwise the caret line and every
         * following line are indented, each with dotPos set to the start of that line's row.
         * IllegalStateException and BadLocationException are swallowed, so formatting can stop
         * partway through.
         */
        public void format(FormatWriter fw)
        {
            try {
                MFormatSupport mfs = (MFormatSupport)createFormatSupport(fw);
                FormatTokenPosition tp = mfs.getFormatStartPosition();
                int dotPos = fw.getOffset();
                if (mfs.isIndentOnly()) {
                    // only indent the current line
                    mfs.indentLine(tp, dotPos);
                } else {
                    // indent the current line and then all lines following it
                    int lineOffset = -1;
                    try {
                        // lineOffset tracks tp's line index, so dotPos can be recomputed from it
                        // for each later line.
                        lineOffset = Utilities.getLineOffset(
                                (BaseDocument)fw.getDocument(), dotPos);

                        // In loop, formatting is done up to next line. tp is set to the
                        // first FormatTokenPosition on the next line.
                        while (tp != null) {
                            mfs.indentLine(tp, dotPos);
                            FormatTokenPosition stopCharPos = mfs.findLineEnd(tp);
                            if (stopCharPos == null || stopCharPos.getToken() == null) {
                                return;
                            }

                            tp = mfs.getNextPosition(stopCharPos, Position.Bias.Forward);
                            // The walk ends when advancing fails or yields no token, which marks
                            // the end of the formatted text.
                            if (tp == stopCharPos || tp == null || tp.getToken() == null) {
                                // no further line to format
                                break;
                            }

                            // skip lines that contain only whitespace
                            lineOffset++;
                            while (mfs.findLineFirstNonWhitespace(tp) == null) {
                                lineOffset++;
                                tp = mfs.getNextPosition(tp, Position.Bias.Forward);
                                if (tp == null) {
                                    break;
                                }
                            }
                            dotPos = Utilities.getRowStartFromLineOffset(
                                    (BaseDocument)fw.getDocument(), lineOffset);

                        }
                    } catch (BadLocationException e) {
                    }
                }
            } catch (java.lang.IllegalStateException e) {
            }
        }
    }

    public class BlockLayer extends BlockFormatLayer
    {
        protected FormatSupport createFormatSupport(FormatWriter fw)
        {
            // Block indenting reuses BlockFormatSupport with M's token context, and reports M's
            // whitespace token so the support can recognise indentation.
            return new BlockFormatSupport(fw, MTokenContext.contextPath) {
                    public TokenID getWhitespaceTokenID() {
                        return MTokenContext.WHITESPACE;
                    }
                };
        }
    }
}
