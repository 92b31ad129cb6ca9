/*
 * Decides which typed text triggers a reindent and holds two settings: the indenting style and the
 * function indenting scheme. initFormatLayers reads both settings and registers the
 * strip-trailing-whitespace layer before the indenting layer; settingsChange keeps both values
 * current afterwards. Only the SMART style computes a reformat block from typed text. It first
 * tests whether the text completes a keyword that starts the row, then tests the character before
 * the caret, and finally falls back to ExtFormatter. Subclasses supply the keyword images and the
 * two layers.
 */
package com.mathworks.widgets.text.matlab;

import com.mathworks.widgets.text.IndentingStyle;
import com.mathworks.widgets.text.SmartFormatter;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtFormatter;

public abstract class MatlabFormatter extends ExtFormatter implements SmartFormatter
{
    private MatlabFunctionIndentingScheme fFunctionIndentingType;
    private IndentingStyle fFormattingType;

    protected MatlabFormatter(Class<?> kitClass)
    {
        super(kitClass);
    }

    protected final boolean acceptSyntax(Syntax syntax)
    {
        return syntax instanceof MatlabSyntax;
    }

    protected abstract String getIndentingLayerName();

    protected abstract MatlabIndentingLayer createIndentingLayer();

    protected abstract AbstractStripEndWhitespaceLayer createStripEndWhitespaceLayer();

    public final MatlabFunctionIndentingScheme getFunctionIndentingType()
    {
        return fFunctionIndentingType;
    }

    public final String getFormattingType()
    {
        // Returns null while no style has been set, which is the case before initFormatLayers
        // runs.
        return fFormattingType == null ? null : fFormattingType.getInternalName();
    }

    public final void settingsChange(SettingsChangeEvent evt)
    {
        super.settingsChange(evt);
        String name = evt != null ? evt.getSettingName() : null;
        // Applies only when the event's kit class is this formatter's kit class or one of its
        // superclasses.
        if (name != null && name.equals("indenting-type")
                && evt.getKitClass().isAssignableFrom(getKitClass())) {
            String newValue = (String)evt.getNewValue();
            if (newValue != null) {
                IndentingStyle newType = IndentingStyle.lookup(newValue);
                setFormattingType(newType);
            }
        }
        // The function indenting scheme is updated whatever kit class the event names.
        if (name != null && name.equals("function-indenting-type")) {
            final String functionValue = (String)evt.getNewValue();
            // A null value falls back to MIXED, as at initialization; lookup throws
            // IllegalArgumentException for an unknown name.
            fFunctionIndentingType = functionValue == null
                    ? MatlabFunctionIndentingScheme.MIXED
                    : MatlabFunctionIndentingScheme.lookup(functionValue);
        }
    }

    public final boolean isSimple()
    {
        return fFormattingType == IndentingStyle.NONE;
    }

    public final int[] getReformatBlock(JTextComponent target, String typedText)
    {
        try {
            int[] reformatBlock = null;
            // Styles other than SMART return null, and the kit's key handler then skips
            // reformatting.
            if (IndentingStyle.SMART == fFormattingType) {
                reformatBlock = computeReformatBlock(target, typedText);
            }
            return reformatBlock;
        } catch (BadLocationException e) {
            // With assertions disabled, the error becomes a null block, meaning no reformat.
            assert false : "Internal error: " + e;
            return null;
        }
    }

    public final void setFormattingType(IndentingStyle formattingType)
    {
        fFormattingType = formattingType;
    }

    public final void setFormattingType(String formattingType)
    {
        setFormattingType(IndentingStyle.lookup(formattingType));
    }

    protected final void initFormatLayers()
    {
        // Layers are added in order, so trailing whitespace is stripped before indenting runs.
        addFormatLayer(createStripEndWhitespaceLayer());

        String type = SettingsUtil.getString(getKitClass(), "indenting-type", null);
        if (type != null) {
            fFormattingType = IndentingStyle.lookup(type);
        } else {
            // SMART is the default when no indenting type is configured.
            fFormattingType = IndentingStyle.SMART;
        }

        addFormatLayer(createIndentingLayer());

        String value = (String)Settings.getValue(getKitClass(), "function-indenting-type");
        if (value == null) {
            fFunctionIndentingType = MatlabFunctionIndentingScheme.MIXED;
        } else {
            fFunctionIndentingType = MatlabFunctionIndentingScheme.lookup(value);
        }
    }

    private int[] computeReformatBlock(JTextComponent target, String typedText) throws BadLocationException
    {
        int[] reformatBlock = null;
        BaseDocument document = Utilities.getDocument(target);
        int caretOffset = target.getCaret().getDot();
        if (document != null) {
            // always format at least the newline we typed
            int minimumBlockEnd = -1;
            if (typedText.length() == 1 && typedText.charAt(0) == '\n') {
                // A newline typed in front of a statement must reformat through caretOffset + 1,
                // so the statement pushed down is reindented as well.
                if (!Utilities.isRowWhite(document, caretOffset)) {
                    // the row containing the inserted newline is not white,
                    // which means we are adding a newline before a statement.
                    // we want to reformat the line with the inserted newline
                    // so the statement on the next line is set correctly.
                    minimumBlockEnd = caretOffset + 1;
                }
            }

            reformatBlock = checkTokens(caretOffset, typedText, document);

            // The previous-character check only applies to a single typed character.
            if (reformatBlock == null && typedText.length() == 1) {
                reformatBlock = checkPreviousChar(caretOffset, typedText, document);
            }

            if (reformatBlock == null) {
                reformatBlock = super.getReformatBlock(target, typedText);
            } else {
                // Extends the block end to cover the newline; the value -1 never lowers it.
                reformatBlock[1] = Math.max(reformatBlock[1], minimumBlockEnd);
            }
        }
        return reformatBlock;
    }

    private int[] checkTokens(int caretOffset, String typedText, BaseDocument document) throws BadLocationException
    {
        int[] reformatBlock = null;
        if (isStringAtEndOfToken(typedText)) {
            int rowFirstNonWhite = Utilities.getRowFirstNonWhite(document, caretOffset);
            String[] tokenImages = getTokenImagesEndingInString(typedText);
            int index = 0;
            while (reformatBlock == null && index < tokenImages.length) {
                // The first token image that matches wins, and the remaining images are not tried.
                reformatBlock = checkForToken(rowFirstNonWhite, caretOffset, tokenImages[index++], document);
            }
        }
        return reformatBlock;
    }

    private static int[] checkForToken(int blockStart, int caretOffset, String tokenImage, Document document) throws BadLocationException
    {
        int[] reformatBlock = null;
        if (blockStart >= 0) {
            // The keyword must run exactly from the row's first non-white character to the caret.
            // In "    end" the first non-white offset is 4, "end" has length 3 and the caret is at
            // 7, giving the block [4,7].
            if (blockStart + tokenImage.length() == caretOffset) {
                if (tokenImage.equals(document.getText(blockStart, tokenImage.length()))) {
                    reformatBlock = new int[] { blockStart, blockStart + tokenImage.length() };
                }
            }
        }
        return reformatBlock;
    }

    protected abstract boolean isStringAtEndOfToken(String typedText);

    protected abstract String[] getTokenImagesEndingInString(String typedText);

    private int[] checkPreviousChar(int caretOffset, String typedText, BaseDocument document) throws BadLocationException
    {
        int[] reformatBlock = null;
        char typedChar = typedText.charAt(0);
        // After typed whitespace, the scan walks back to the last non-white character, stopping at
        // offset 1, and checks keywords ending in that character.
        if (document.isWhitespace(typedChar)) {
            while (document.isWhitespace(typedChar) && caretOffset > 1) {
                caretOffset--;
                typedChar = document.getChars(caretOffset - 1, 1)[0];
            }
            reformatBlock = checkTokens(caretOffset, String.valueOf(typedChar), document);
        } else if (caretOffset > 0 && !document.getText(caretOffset - 1, 1).equals(typedText)) {
            reformatBlock = checkTokens(caretOffset, document.getText(caretOffset - 1, 1), document);
        } else if (caretOffset > 1) {
            caretOffset--;
            reformatBlock = checkTokens(caretOffset, document.getText(caretOffset - 1, 1), document);
        }
        return reformatBlock;
    }
}
