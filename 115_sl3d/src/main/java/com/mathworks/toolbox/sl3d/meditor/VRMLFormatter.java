/*
 * Provides the editor formatting for the VRML kit. It keeps an indenting style that comes from the
 * editor preferences and from "indenting-type" setting changes. It installs two format layers in
 * order: one that strips trailing whitespace, then one that indents each line through
 * VRMLFormatSupport.indentLine. getReformatBlock first checks whether the word just typed is a
 * closing bracket and reformats only that span; otherwise it leaves the choice to the NetBeans
 * base formatter.
 */
package com.mathworks.toolbox.sl3d.meditor;

import com.mathworks.widgets.text.EditorPreferences;
import com.mathworks.widgets.text.IndentingStyle;
import com.mathworks.widgets.text.SmartFormatter;

import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.AbstractFormatLayer;
import org.netbeans.editor.ext.ExtFormatter;
import org.netbeans.editor.ext.FormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

/**
  Formatter extension for VRML.
 */
public class VRMLFormatter extends ExtFormatter implements SmartFormatter {

    /**
     * Null until initFormatLayers or a settings change assigns it; isSimple and getFormattingType
     * both tolerate null.
     */
    private IndentingStyle fIndentingStyle;

    public VRMLFormatter(Class<? extends EditorKit> class1) {
        // The raw cast adapts the bounded Class type to the superclass constructor's parameter.
        super((Class) class1);
    }

    public boolean isSimple() {
        // Reports simple formatting only for the NONE style; a style that has not been set yet
        // counts as not simple.
        return fIndentingStyle == IndentingStyle.NONE;
    }

    @Override
    public void settingsChange(SettingsChangeEvent evt) {
        super.settingsChange(evt);
        // A null event is accepted and simply leads to no style change.
        String settingName = evt != null ? evt.getSettingName() : null;

        if ((settingName != null) && (settingName.equals("indenting-type"))) {
            // The new value is read back from the settings of this formatter's kit class, not from
            // the event itself.
            String formatType = SettingsUtil.getString(getKitClass(), settingName, null);
            if (formatType != null) {
                // If the setting has no value, the current style is kept.
                setFormattingType(IndentingStyle.lookup(formatType));
            }
        }
    }

    @Override
    protected boolean acceptSyntax(Syntax syntax) {
        // Restricts this formatter to documents tokenized by the VRML syntax.
        return syntax instanceof VRMLSyntax;
    }

    @Override
    public int[] getReformatBlock(JTextComponent target, String typedText) {
        int[] ret = null;

        BaseDocument doc = Utilities.getDocument(target);
        // The caret position is where typing just ended, so the keyword check looks at the text
        // immediately before it.
        int pos = target.getCaret().getDot();
        if (doc != null) {
            ret = getKeywordBasedReformatBlock(doc, pos, typedText);

            if (ret == null) { // no hints found
                // Falls back to the base formatter's block when no closing bracket was typed.
                ret = super.getReformatBlock(target, typedText);
            }
        }
        return ret;
    }

    /** Return reformatting block based on the word ending just before
     * the given offset.
     */
    public static int[] getKeywordBasedReformatBlock(BaseDocument bdoc, int offset, String reformatAfterKeyword) {
        int[] ret = null;
        try {
            // Offset minus one points at the last character typed. A BadLocationException from
            // this lookup is caught below and results in null.
            int startPos = Utilities.getWordStart(bdoc, offset - 1);
            // Both brackets are single characters compared at the same start, so at most one can
            // match. For example, a "}" that starts at 19 yields the block {19, 20}.
            for (String item : VRMLFormatSupport.INDENT_OUT) {
                if (checkCase(bdoc, startPos, item)) {
                    ret = new int[] { startPos, startPos + item.length() };
                }
            }
        } catch (BadLocationException e) {
        }
        return ret;
    }

    private static boolean checkCase(BaseDocument bdoc, int offset, String item) throws BadLocationException {
        // Rejects ranges that begin before the document or run past its end, so getText is only
        // called on valid spans.
        if (offset >= 0 && offset + item.length() <= bdoc.getLength()) {
            if (item.equals(bdoc.getText(offset, item.length()))) {
                return true;
            }
        }
        return false;
    }

    
    @Override
    protected void initFormatLayers() {
        // The strip layer is added first, so trailing whitespace is removed before the indenting
        // layer runs.
        addFormatLayer(new StripEndWhitespaceLayer());
        // The style is taken from the editor preferences for the VRML language each time the
        // layers are initialised.
        setFormattingType(EditorPreferences.getIndentingStyle(VRMLLanguage.INSTANCE));

        addFormatLayer(new VRMLLayer());

    }

    
    /**
     * This layer trims whitespace at the end of lines.
     */
    private static class StripEndWhitespaceLayer extends AbstractFormatLayer {

        private StripEndWhitespaceLayer() {
            super("vrml-strip-whitespace-at-line-end");
        }

        @Override
        protected FormatSupport createFormatSupport(FormatWriter formatWriter) {
            return new VRMLFormatSupport(formatWriter);
        }

        public void format(FormatWriter formatWriter) {
            // The cast holds because createFormatSupport above always returns a VRMLFormatSupport.
            VRMLFormatSupport sfs = (VRMLFormatSupport) createFormatSupport(formatWriter);
            FormatTokenPosition startPos = sfs.getFormatStartPosition();

            // Indent-only requests skip the trimming entirely.
            if (!sfs.isIndentOnly()) {
                // Walks the document line by line until the position runs out of tokens;
                // removeLineEndWhitespace returns the position to continue from.
                while (startPos.getToken() != null) {
                    startPos = sfs.removeLineEndWhitespace(startPos);

                    if (startPos.getToken() != null) {
                        // Advances past the current position so that the next pass starts on the
                        // following line.
                        startPos = sfs.getNextPosition(startPos);
                    }
                }
            }
        }
    }

    
    /**
     * Layer for indenting VRML
     */
    private static class VRMLLayer extends AbstractFormatLayer {
        VRMLLayer() {
            super("vrml-layer");
        }

        protected FormatSupport createFormatSupport(FormatWriter formatWriter) {
            return new VRMLFormatSupport(formatWriter);
        }

        public void format(FormatWriter formatWriter) {
            try {
                VRMLFormatSupport fs = (VRMLFormatSupport) createFormatSupport(formatWriter);
                FormatTokenPosition startPos = fs.getFormatStartPosition();
                FormatTokenPosition endPos = fs.getLastPosition();

                // A full reformat indents every line in turn, whereas an indent-only request
                // adjusts just the line that contains the start position.
                if (!fs.isIndentOnly()) { // Not an indent only task
                    // Iterate through all lines
                    while (startPos != null) {
                        // The returned position can differ from startPos once the indent has
                        // changed, so the line end is searched from it.
                        FormatTokenPosition firstNonWhite = fs.indentLine(startPos, endPos);

                        FormatTokenPosition lineEnd = fs.findLineEnd(firstNonWhite);
                        if (lineEnd == null || lineEnd.getToken() == null) {
                            // lines chain process finished
                            break;
                        }

                        // Steps forward past the line end to reach the next line; getting back the
                        // same position or a null token means no further lines.
                        FormatTokenPosition lineFirstNonWhiteStartPos = fs.getNextPosition(lineEnd, Position.Bias.Forward);
                        if (lineFirstNonWhiteStartPos == lineEnd || lineFirstNonWhiteStartPos == null
                                || lineFirstNonWhiteStartPos.getToken() == null) {
                            // last line
                            break;
                        }

                        FormatTokenPosition lineFirstNonWhite = fs.findLineFirstNonWhitespace(lineFirstNonWhiteStartPos);
                        // Lines with content continue from their first visible token; blank lines
                        // continue from their line start.
                        if (lineFirstNonWhite != null) {
                            // use first non-white of the line
                            startPos = lineFirstNonWhite;
                        } else {
                            // use position at the beginning of the line
                            startPos = fs.findLineStart(lineFirstNonWhiteStartPos);
                        }
                    }
                } else { // Single line indent task
                    // Indent line containing startPos
                    fs.indentLine(startPos, endPos);
                }

            } catch (IllegalStateException ise) {
                // ignored
            }
        }
    }

    
    
    
    private static TokenItem findLineEnd(FormatTokenPosition firstNonWhite) {
        if (firstNonWhite == null || firstNonWhite.getToken() == null) {
            return null;
        } else if (firstNonWhite.getToken() == VRMLTokenContext.END_OF_LINE || firstNonWhite.getToken().getImage() == "\n") {
            return firstNonWhite.getToken();
        }

        TokenItem endTok = firstNonWhite.getToken().getNext();
        while (endTok != null && endTok != VRMLTokenContext.END_OF_LINE && endTok.getImage() != "\n") {
            endTok = endTok.getNext();
        }
        return endTok != null ? endTok : null;
    }
    
    
    private static TokenItem findLineStart(FormatTokenPosition currentPos) {
        if (currentPos == null || currentPos.getToken() == null) {
            return null;
        } else if (currentPos.getToken() == VRMLTokenContext.END_OF_LINE || currentPos.getToken().getImage() == "\n") {
            return currentPos.getToken();
        }

        TokenItem startTok = currentPos.getToken();
        TokenItem prevTok = currentPos.getToken().getPrevious();
        while (prevTok != null && prevTok != VRMLTokenContext.END_OF_LINE && prevTok.getImage() != "\n") {
            startTok = prevTok;
            prevTok = prevTok.getPrevious();
        }
        return startTok != null ? startTok : null;
    }
    
    
    /**
     * @param indentingStyle the indentingStyle to set
     */
    public void setFormattingType(IndentingStyle indentingStyle) {
        // Also called by initFormatLayers and settingsChange, so preferences and setting events
        // override whatever was set here.
        this.fIndentingStyle = indentingStyle;
    }

    public void setFormattingType(String formattingType) {
        setFormattingType(IndentingStyle.lookup(formattingType));
    }

    /**
     * @return the internal name of the indenting type used
     */
    public String getFormattingType() {
        // Returns null while no style has been set.
        return fIndentingStyle == null ? null : fIndentingStyle.getInternalName();
    }

}
