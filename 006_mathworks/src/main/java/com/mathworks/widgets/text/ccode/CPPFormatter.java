package com.mathworks.widgets.text.ccode;

import com.mathworks.widgets.text.BlockFormatLayer;
import com.mathworks.widgets.text.BlockFormatSupport;
import com.mathworks.widgets.text.SmartFormatter;

import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.ext.AbstractFormatLayer;
import org.netbeans.editor.ext.ExtFormatter;
import org.netbeans.editor.ext.FormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

/**
 * Class em <code>CPPFormatter</code> provides the functionality
 * for a formatter for C++ Code. It extends a superclass <code>ExtFormatter</code>
 * It also overrides some functions and implements SmartFormatter.
 */

public class CPPFormatter extends ExtFormatter implements SmartFormatter
{

    /**
     * Stays null until initFormatLayers or setFormattingType runs. While it is null, isSimple
     * returns false.
     */
    private String fFormattingType;

    public CPPFormatter(Class triggerKitClass)
    {
        super(triggerKitClass);
    }

    /**
     * Only "BlockIndent" and "SmartIndent" swap layers. Any other value, such as "NoIndent", is
     * stored but the current indenting layer stays in place. Layers are replaced by name, so the
     * names given here must match the names the layers were added under.
     */
    public void setFormattingType(String formattingType)
    {
        fFormattingType = formattingType;

        // Swap the layer of the other formatting type for the one requested
        if ("BlockIndent".equals(fFormattingType)) {
            replaceFormatLayer(CPPLayer.sName, new BlockLayer());
        }
        else if ("SmartIndent".equals(fFormattingType)) {
            replaceFormatLayer("block-indent-layer", new CPPLayer());
        }
    }

    public String getFormattingType()
    {
        return fFormattingType;
    }

    /**
     * Method <method>InitFormatLayers</method> initializes and creates
     * instances for the format layers.
     */
    protected void initFormatLayers()
    {
        // The whitespace-stripping layer is added before the indenting layer.
        addFormatLayer(new StripEndWhitespaceLayer());

        // The setting may have no value, in which case smart indenting is used.
        String formatType = SettingsUtil.getString(getKitClass(), "indenting-type", null);
        // Any non-null value is kept as it is. Only "BlockIndent" selects the block layer below,
        // so "NoIndent" or an unknown value still installs CPPLayer.
        if (formatType != null)
            fFormattingType = formatType;
        else
            fFormattingType = "SmartIndent";

        if (fFormattingType.equals("BlockIndent"))
            addFormatLayer(new BlockLayer());
        else
            addFormatLayer(new CPPLayer());
    }

    /**
     * Method <method>CreateFormatSupport</method> creates a CPPFormatSupport.
     */
    public FormatSupport createFormatSupport(FormatWriter formatWriter)
    {
        return new CPPFormatSupport(formatWriter);
    }

    /**
     * Setting changes
     */
    public void settingsChange(SettingsChangeEvent settingsChangeEvent)
    {
        // The superclass runs first so the base settings are refreshed. A null event is tolerated
        // and ignores the indenting type.
        super.settingsChange(settingsChangeEvent);
        String settingName = (settingsChangeEvent != null)
                             ? settingsChangeEvent.getSettingName()
                             : null;
        if (settingName != null && settingName.equals("indenting-type")) {
            String formatType = SettingsUtil.getString(getKitClass(), settingName, null);
            // If the lookup yields null, the current formatting type and layers are left
            // unchanged.
            if (formatType != null)
                setFormattingType(formatType);
        }
    }

    /**
     * True only for "NoIndent". Null and every other type count as not simple.
     */
    public boolean isSimple()
    {
        return "NoIndent".equals(fFormattingType);
    }

    /**
     * Block indenting layer whose format support is bound to the C++ token context and reports C++
     * whitespace as its whitespace token.
     */
    public class BlockLayer extends com.mathworks.widgets.text.BlockFormatLayer
    {
        protected FormatSupport createFormatSupport(FormatWriter formatWriter)
        {
            return new BlockFormatSupport(formatWriter,
                                          CPPTokenContext.contextPath) {
                                              public TokenID getWhitespaceTokenID() {
                                                  return CPPTokenContext.WHITESPACE;
                                              }
                                          };
        }
    }

    /**
     * Removes trailing whitespace on each line of the formatted range.
     */
    public class StripEndWhitespaceLayer extends AbstractFormatLayer
    {

        public StripEndWhitespaceLayer()
        {
            super("cpp-strip-whitespace-at-line-end");
        }

        protected FormatSupport createFormatSupport(FormatWriter formatWriter)
        {
            return new CPPFormatSupport(formatWriter);
        }

        /**
         * Method <method>format</method> uses the FormatWriter to format
         * the source code.
         */
        public void format(FormatWriter formatWriter)
        {
            CPPFormatSupport formatSupport = (CPPFormatSupport) createFormatSupport(formatWriter);
            FormatTokenPosition pos = formatSupport.getFormatStartPosition();

            // Runs only when formatting starts at a line start and is not an indent-only request,
            // so indenting a single line never strips whitespace.
            if (formatSupport.isLineStart(pos) && !formatSupport.isIndentOnly()) {
                // Go through formatting line by line
                while (pos.getToken() != null) {
                    pos = formatSupport.removeLineEndWhitespace(pos);
                    // The position only advances while a token remains, which ends the loop at the
                    // end of the token chain.
                    if (pos.getToken() != null) {
                        pos = formatSupport.getNextPosition(pos);
                    }
                }
            }
        }
    }

    /**
     * <code>CPPLayer</code> inherits from the AbstractFormatLayer,
     * it consists of the corresponding formatter code and is used to convert
     * the C++ code into an autoformatted layer.
     */
    public class CPPLayer extends AbstractFormatLayer
    {

        public static final String sName = "cpp-layer"; // NOI18N

        public CPPLayer()
        {
            super(sName);
        }

        /**
         * Method <method>createFormatSupport</method> Creates a new object
         * for the CPPFormatSupport that extends FormatSupport.
         */
        protected FormatSupport createFormatSupport(FormatWriter formatWriter)
        {
            return new CPPFormatSupport(formatWriter);
        }

        /**
         * Method <method>format</method> uses the FormatWriter to format
         * the source code.
         */
        public void format(FormatWriter formatWriter)
        {
            // An indent-only request indents just the starting line and skips formatLine. A full
            // request walks the range line by line.
            CPPFormatSupport formatSupport = (CPPFormatSupport) createFormatSupport(formatWriter);
            FormatTokenPosition pos = formatSupport.getFormatStartPosition();

            if (formatSupport.isIndentOnly()) {
                formatSupport.indentLine(pos);
            }
            else if (formatSupport.isLineStart(pos)) {
                // Go through formatting line by line
                while (pos != null) {
                    formatSupport.indentLine(pos);
                    formatLine(formatSupport, pos);
                    // After formatLine the line end is looked up again, because formatLine may
                    // have inserted tokens that shift it.
                    pos = formatSupport.findNextEOL(formatSupport.findLineEnd(pos));
                    if (pos != null) {
                        // A line with no non-whitespace token falls back to its line start, so
                        // blank lines are still indented.
                        FormatTokenPosition nonWSPos = formatSupport.findLineFirstNonWhitespace(pos);
                        if (nonWSPos != null) {
                            pos = nonWSPos;
                        }
                        else {
                            pos = formatSupport.findLineStart(pos);
                        }
                    }
                }
            }

        }

        /**
         * formatLine formats one line of c++ code at a time.
         * C++ specific formatting can be handled in here, indentLine is handled
         * by the caller.
         *
         * This method handles the following:
         * If the "cpp-format-newline-before-brace" setting is true, then
         * if a line ends with an open brace, insert a newline before the brace if there
         * is something other than a comment to the left.
         *
         * This method should only make changes to a line, and not actually perform the
         * indentation--formatLine actually invoked with multiple lines from one job
         * so the line positions may be different.
         *
         * @param position FormatTokenPosition at the beginning of the line
         */
        protected void formatLine(CPPFormatSupport cppFormatSupport, FormatTokenPosition position)
        {

            // Walks the tokens of one line from its start. Tokens whose context path differs from
            // the C++ path are passed over unchanged.
            FormatTokenPosition startPosition = cppFormatSupport.findLineStart(position);
            FormatTokenPosition endPosition;
            FormatTokenPosition tPos;
            TokenItem token = startPosition.getToken();

            while (token != null) {
                // The line end is recomputed from each token, because an inserted newline moves
                // it. The walk stops once the current token is the line-end token.
                endPosition = cppFormatSupport.findLineEnd(cppFormatSupport.getPosition(token, 0));
                if (endPosition.getToken() == token) // reached end
                {
                    break;
                }

                if (token.getTokenContextPath() == cppFormatSupport.getTokenContextPath()) {
                    switch (token.getTokenID().getNumericID()) {
                    case 52:
                        // A single space is inserted only when the setting is on, the preceding
                        // token is an identifier, and the support allows an insertion at this
                        // token.
                        if (cppFormatSupport.getFormatSpaceBeforeParenthesis()) {
                            TokenItem prevToken = token.getPrevious();
                            if (prevToken != null) {
                                if (prevToken.getTokenID() == CPPTokenContext.IDENTIFIER && cppFormatSupport.canInsertToken(token)) {
                                    cppFormatSupport.insertToken(token, cppFormatSupport.getWhitespaceTokenID(), cppFormatSupport.getWhitespaceTokenContextPath(), " "); // NOI18N
                                }
                            }
                        }
                        break;
                    case 56:
                        if (cppFormatSupport.getFormatNewlineBeforeBrace()) {
                            FormatTokenPosition bracePos = cppFormatSupport.getPosition(token, 0);
                            // Finds the nearest important token before this one. If that token
                            // belongs to another context, nothing changes.
                            tPos = cppFormatSupport.findImportant(bracePos, null, true, true);
                            if (tPos != null && tPos.getToken().getTokenContextPath() == cppFormatSupport.getTokenContextPath()) {
                                switch (tPos.getToken().getTokenID().getNumericID()) {
                                case 8:
                                case 9: // keep the existing format
                                    break;
                                default: {
                                    // Looks ahead for the next important token. If it is RBRACE,
                                    // the break below leaves the inner switch, so nothing is
                                    // inserted and the scan position stays where it is.
                                    FormatTokenPosition nextPos = cppFormatSupport.findImportant(bracePos, null, true, false);
                                    if (nextPos != null && nextPos.getToken() != null) {
                                        TokenItem tItem = nextPos.getToken();
                                        if (tItem.getTokenID() == CPPTokenContext.RBRACE) {
                                            break;
                                        }
                                    }
                                    if (cppFormatSupport.canInsertToken(token)) {
                                        // The newline goes before this token. Whitespace left at
                                        // the end of the preceding line is then stripped.
                                        cppFormatSupport.insertToken(token, cppFormatSupport.getValidWhitespaceTokenID(), cppFormatSupport.getValidWhitespaceTokenContextPath(), "\n"); // NOI18N
                                        cppFormatSupport.removeLineEndWhitespace(tPos); // for removal of WS
                                        // The scan resumes after tPos, the earlier important
                                        // token; without an insertion it goes on past the brace.
                                        token = tPos.getToken();
                                    }
                                    break;
                                }
                                }
                            }
                        }
                        break;
                    }
                }
                token = token.getNext();
            }
        }
    }

}
