/*
 * Supplies the Verilog syntax-highlighting description. It holds four colour entries, for
 * keywords, operators, comments and strings. Each entry pairs a label and default colour with the
 * name of a Verilog token ID and the language's internal name. It also gives the token context and
 * the kit class these colours apply to. The colour fields are built in static initializers that
 * call INSTANCE.getLanguage(), so INSTANCE has to be declared above them.
 */
package com.mathworks.widgets.text.verilog;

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

public class VerilogSyntaxHighlighting implements EditorSyntaxHighlighting {
    // --------------------------------------------------------------------------
    public static final EditorSyntaxHighlighting INSTANCE = new VerilogSyntaxHighlighting();

    /**
     * Static fields initialize in textual order, so INSTANCE is already set here. Moving these
     * fields above it would make INSTANCE null when getLanguage is called.
     */
    public static final SyntaxHighlightingColor KEYWORD = new DefaultSyntaxColor(
            CommonResources.KEYWORDS_LABEL,
            EditorPrefsAccessor.getKeywordsColor(true),
            VerilogTokenContext.KEYWORD.getName(),
            INSTANCE.getLanguage().getInternalName());

    public static final SyntaxHighlightingColor OPERATOR = new DefaultSyntaxColor(
            CommonResources.OPERATORS_LABEL,
            EditorPrefsAccessor.getSystemColor(true),
            VerilogTokenContext.OPERATOR.getName(),
            INSTANCE.getLanguage().getInternalName());

    /**
     * Keyed to the LINE_COMMENT token name only.
     */
    public static final SyntaxHighlightingColor COMMENT = new DefaultSyntaxColor(
            CommonResources.COMMENTS_LABEL,
            EditorPrefsAccessor.getCommentColor(true),
            VerilogTokenContext.LINE_COMMENT.getName(),
            INSTANCE.getLanguage().getInternalName());

    public static final SyntaxHighlightingColor STRING = new DefaultSyntaxColor(
            CommonResources.STRINGS_LABEL,
            EditorPrefsAccessor.getStringColor(true),
            VerilogTokenContext.STRING.getName(),
            INSTANCE.getLanguage().getInternalName());


    // --------------------------------------------------------------------------
    @Override
    public EditorLanguage getLanguage() {
        return VerilogLanguage.INSTANCE;
    }

    /**
     * Declared after the four colours so they are already set when the list is built. The list is
     * fixed-size, and getColors hands the same list to every caller.
     */
    private static final List<SyntaxHighlightingColor> COLORS =
            Arrays.asList(
                    KEYWORD,
                    OPERATOR,
                    COMMENT,
                    STRING
            );

    // --------------------------------------------------------------------------
    @Override
    public List<SyntaxHighlightingColor> getColors() {
        return COLORS;
   }

    // --------------------------------------------------------------------------
    @Override
    public TokenContext getTokenContext() {
        return VerilogTokenContext.context;
    }

    @Override
    public Class<? extends EditorKit> getBaseKitClass() {
        // Names VerilogKit as the base kit, the same class VerilogSettingsInitializer checks
        // before applying the Verilog settings.
        return VerilogKit.class;
    }
}
