/*
 * Publishes the set of VHDL colors the editor can show and change: keywords, operators, comments
 * and strings. Each color ties a display label, a default color from EditorPrefsAccessor, the name
 * of the token it applies to and the language's internal name. Also links the language, the token
 * context and the kit class that make up VHDL support.
 */
package com.mathworks.widgets.text.vhdl;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.widgets.text.CommonResources;
import com.mathworks.widgets.text.DefaultSyntaxColor;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.EditorKit;

import org.netbeans.editor.TokenContext;

public class VHDLSyntaxHighlighting implements EditorSyntaxHighlighting {

    public static final EditorSyntaxHighlighting INSTANCE = new VHDLSyntaxHighlighting();

    /**
     * Uses the name of LINE_COMMENT as the token name.
     */
    public static final SyntaxHighlightingColor COMMENT =
            new DefaultSyntaxColor(CommonResources.COMMENTS_LABEL,
                    EditorPrefsAccessor.getCommentColor(true),
                    VHDLTokenContext.LINE_COMMENT.getName(),
                    VHDLLanguage.INSTANCE.getInternalName());

    public static final SyntaxHighlightingColor STRING =
            new DefaultSyntaxColor(CommonResources.STRINGS_LABEL,
                    EditorPrefsAccessor.getStringColor(true),
                    VHDLTokenContext.STRING.getName(),
                    VHDLLanguage.INSTANCE.getInternalName());

    public static final SyntaxHighlightingColor KEYWORD =
            new DefaultSyntaxColor(CommonResources.KEYWORDS_LABEL,
                    EditorPrefsAccessor.getKeywordsColor(true),
                    VHDLTokenContext.KEYWORD.getName(),
                    VHDLLanguage.INSTANCE.getInternalName());

    /**
     * Operators take their default from the system color accessor.
     */
    public static final SyntaxHighlightingColor OPERATOR =
            new DefaultSyntaxColor(CommonResources.OPERATORS_LABEL,
                    EditorPrefsAccessor.getSystemColor(true),
                    VHDLTokenContext.OPERATOR.getName(),
                    VHDLLanguage.INSTANCE.getInternalName());

    /**
     * Fixed-size list; its order is the order getColors returns.
     */
    private static final List<SyntaxHighlightingColor> COLORS = Arrays.asList(KEYWORD, OPERATOR, COMMENT, STRING);

    public VHDLSyntaxHighlighting() {}

    public EditorLanguage getLanguage() {
        return VHDLLanguage.INSTANCE;
    }

    public List<SyntaxHighlightingColor> getColors() {
        // Wrapped so callers cannot replace elements in the shared static list.
        return Collections.unmodifiableList(COLORS);
    }

    public TokenContext getTokenContext() {
        return VHDLTokenContext.context;
    }

    public Class<? extends EditorKit> getBaseKitClass() {
        // The same kit class that VHDLSettingsInitializer checks for.
        return VHDLKit.class;
    }
}
