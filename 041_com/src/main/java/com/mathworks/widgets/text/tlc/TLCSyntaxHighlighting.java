/*
 * Defines the four user-facing colours for TLC text and exposes them, along with the TLC language,
 * token context and kit class, to the editor. Each colour pairs a label, a default colour from
 * editor preferences, a token name and the language's internal name, and
 * TLCTokenColoringInitializer reads their current colours.
 */
package com.mathworks.widgets.text.tlc;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.widgets.text.CommonResources;
import com.mathworks.widgets.text.DefaultSyntaxColor;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.EditorKit;

import org.netbeans.editor.TokenContext;

public class TLCSyntaxHighlighting implements EditorSyntaxHighlighting {
    public static final EditorSyntaxHighlighting INSTANCE = new TLCSyntaxHighlighting();
    public static final SyntaxHighlightingColor COMMAND;
    public static final SyntaxHighlightingColor TOKEN_EXPANSION;
    public static final SyntaxHighlightingColor COMMENT;
    public static final SyntaxHighlightingColor STRING;
    private static final List<SyntaxHighlightingColor> COLORS;

    public TLCSyntaxHighlighting() {
    }

    public EditorLanguage getLanguage() {
        return TLCLanguage.INSTANCE;
    }

    public List<SyntaxHighlightingColor> getColors() {
        return COLORS;
    }

    public TokenContext getTokenContext() {
        return TLCTokenContext.context;
    }

    public Class<? extends EditorKit> getBaseKitClass() {
        return TLCKit.class;
    }

    static {
        // These colours are built in the static block after INSTANCE and take their labels from
        // the TLCLanguage bundle; TOKEN_EXPANSION uses the 'token.macro' label with the system
        // colour, while COMMAND uses the keywords colour.
        COMMAND = new DefaultSyntaxColor(TLCLanguage.BUNDLE.getString("token.command"), EditorPrefsAccessor.getKeywordsColor(true), TLCTokenContext.COMMAND.getName(), TLCLanguage.INSTANCE.getInternalName());
        TOKEN_EXPANSION = new DefaultSyntaxColor(TLCLanguage.BUNDLE.getString("token.macro"), EditorPrefsAccessor.getSystemColor(true), TLCTokenContext.TOKEN_EXPANSION.getName(), TLCLanguage.INSTANCE.getInternalName());
        // Keyed on the line comment name, which block comments share, and labelled with a common
        // label instead of a bundle entry.
        COMMENT = new DefaultSyntaxColor(CommonResources.COMMENTS_LABEL, EditorPrefsAccessor.getCommentColor(true), TLCTokenContext.LINE_COMMENT.getName(), TLCLanguage.INSTANCE.getInternalName());
        STRING = new DefaultSyntaxColor(TLCLanguage.BUNDLE.getString("token.cstring"), EditorPrefsAccessor.getStringColor(true), TLCTokenContext.STRING_LITERAL.getName(), TLCLanguage.INSTANCE.getInternalName());
        // Fixed order of the colours returned by getColors.
        COLORS = Arrays.asList(COMMAND, TOKEN_EXPANSION, COMMENT, STRING);
    }
}
