/*
 * Supplies the editor's C and C++ syntax coloring scheme: six static colors each pair a display
 * label and a default color with one or more token names from the C/C++ token context, tagged with
 * the C language's internal name. A shared stateless instance exposes them as a read-only list,
 * along with the language, token context and editor kit class the highlighting framework asks for.
 */
package com.mathworks.widgets.text.cplusplus;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.services.ColorPrefs;
import com.mathworks.widgets.text.CommonResources;
import com.mathworks.widgets.text.DefaultSyntaxColor;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.EditorKit;

import org.netbeans.editor.TokenContext;
import org.netbeans.modules.cnd.editor.cplusplus.CCTokenContext;

public class CAndCPlusPlusSyntaxHighlighting implements EditorSyntaxHighlighting {

    /**
     * Holds no state, so it can be created before the color fields are initialized.
     */
    public static final EditorSyntaxHighlighting INSTANCE = new CAndCPlusPlusSyntaxHighlighting();

    public static final SyntaxHighlightingColor KEYWORD =
            new DefaultSyntaxColor(CommonResources.KEYWORDS_LABEL,
                    EditorPrefsAccessor.getKeywordsColor(true),
                    CCTokenContext.KEYWORDS.getName(),
                    CLanguage.INSTANCE.getInternalName());

    /**
     * Unlike the other colors, this one maps two token names, line comments and block comments, to
     * a single color, using the constructor that takes a list and a trailing null argument.
     */
    public static final SyntaxHighlightingColor COMMENT =
            new DefaultSyntaxColor(CommonResources.COMMENTS_LABEL,
                    EditorPrefsAccessor.getCommentColor(true),
                    Arrays.asList(CCTokenContext.LINE_COMMENT.getName(),
                            CCTokenContext.BLOCK_COMMENT.getName()),
                    CLanguage.INSTANCE.getInternalName(), null);

    public static final SyntaxHighlightingColor STRING =
            new DefaultSyntaxColor(CommonResources.STRINGS_LABEL,
                    EditorPrefsAccessor.getStringColor(true),
                    CCTokenContext.STRING_LITERAL.getName(),
                    CLanguage.INSTANCE.getInternalName());

    public static final SyntaxHighlightingColor PREPROCESSOR =
            new DefaultSyntaxColor(CLanguage.BUNDLE.getString("token.preprocessor"),
                    EditorPrefsAccessor.getSystemColor(true),
                    CCTokenContext.CPP.getName(),
                    CLanguage.INSTANCE.getInternalName());

    /**
     * Takes no preference value; its default is the MATLAB default string color brightened twice,
     * so character literals show in a lighter shade of that color.
     */
    public static final SyntaxHighlightingColor CHAR =
            new DefaultSyntaxColor(CommonResources.CHARACTERS_LABEL,
                    ColorPrefs.MatlabColor.STRING.getDefaultColor().brighter().brighter(),
                    CCTokenContext.CHAR_LITERAL.getName(),
                    CLanguage.INSTANCE.getInternalName());

    public static final SyntaxHighlightingColor ERRORS =
            new DefaultSyntaxColor(CommonResources.BAD_CHARACTERS_LABEL,
                    EditorPrefsAccessor.getErrorsColor(true),
                    CCTokenContext.ERRORS.getName(),
                    CLanguage.INSTANCE.getInternalName());

    /**
     * Static fields initialize in textual order, so this list must stay below the six colors;
     * declared above them, it would capture nulls.
     */
    private static final List<SyntaxHighlightingColor> COLORS = Arrays.asList(KEYWORD,
                                                                              COMMENT,
                                                                              STRING,
                                                                              PREPROCESSOR,
                                                                              CHAR,
                                                                              ERRORS);

    public List<SyntaxHighlightingColor> getColors() {
        // Wraps the fixed-size list so callers cannot replace its entries; every caller still
        // shares the same color objects.
        return Collections.unmodifiableList(COLORS);
    }

    public EditorLanguage getLanguage() {
        return CPlusPlusLanguage.INSTANCE;
    }

    public TokenContext getTokenContext() {
        return CCTokenContext.context;
    }

    public Class<? extends EditorKit> getBaseKitClass() { return CCKit.class; }

}
