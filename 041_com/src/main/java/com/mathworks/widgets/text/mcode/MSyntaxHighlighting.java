/*
 * Defines how M code is colored: each public constant pairs a display label and a
 * ColorPrefs.MatlabColor preference with the token IDs it colors, and COLORS gathers them for
 * getColors. The same instance reports MLanguage, MTokenContext and MKit, which ties these colors
 * to that language's tokens and editor kit.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.services.ColorPrefs;
import com.mathworks.widgets.text.CommonResources;
import com.mathworks.widgets.text.DefaultSyntaxColor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.text.EditorKit;

import org.netbeans.editor.TokenContext;

public class MSyntaxHighlighting implements EditorSyntaxHighlighting {

    public static final EditorSyntaxHighlighting INSTANCE = new MSyntaxHighlighting();
    /**
     * Declared before the color constants because several of them call BUNDLE.getString during
     * static initialization; placed after them, it would still be null at that point and class
     * loading would fail.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");

    public static final SyntaxHighlightingColor KEYWORD =
        createColor(CommonResources.KEYWORDS_LABEL, ColorPrefs.MatlabColor.KEYWORD, 333);
    public static final SyntaxHighlightingColor COMMENT =
        createColor(CommonResources.COMMENTS_LABEL, ColorPrefs.MatlabColor.COMMENT, 
                    105, 107, 109, 106, 108, 110);
    public static final SyntaxHighlightingColor STRING =
        createColor(CommonResources.STRINGS_LABEL, ColorPrefs.MatlabColor.STRING, 44, 45, 129);
    public static final SyntaxHighlightingColor UNTERMINATED_STRING =
        createColor(BUNDLE.getString("gpcp.unterminated"), ColorPrefs.MatlabColor.UNTERMINATED_STRING, 121, 130);
    public static final SyntaxHighlightingColor SYSTEM =
        createColor(BUNDLE.getString("gpcp.system"), ColorPrefs.MatlabColor.SYSTEM_COMMAND, 338);
    public static final SyntaxHighlightingColor ERROR =
        createColor(BUNDLE.getString("gpcp.errors"), ColorPrefs.MatlabColor.ERROR, 122);
    public static final SyntaxHighlightingColor TYPE_SECTION= 
        createColor(BUNDLE.getString("gpcp.validation-sections"), ColorPrefs.MatlabColor.TYPE_SECTION, 127);

    /**
     * The varargs tokenIDs lists every token ID the color applies to, so STRING passes three and
     * COMMENT six. The preference key fills two argument slots, and MLanguage's internal name
     * links the color to M.
     */
    private static SyntaxHighlightingColor createColor(String label, ColorPrefs.MatlabColor color,
                                                       Integer... tokenIDs) {
        return new DefaultSyntaxColor(label,
                                      color.getDefaultColor(),
                                      color.getKey(),
                                      MLanguage.INSTANCE.getInternalName(),
                                      color.getKey(),
                                      tokenIDs);
    }

    /**
     * Must stay below the constants it lists, since static fields initialize in textual order and
     * placing it earlier would fill the list with nulls.
     */
    private static final List<SyntaxHighlightingColor> COLORS = Arrays.asList(
        KEYWORD,
        COMMENT,
        STRING,
        UNTERMINATED_STRING,
        SYSTEM,
        ERROR,
        TYPE_SECTION
    );

    @Override
    public EditorLanguage getLanguage() {
        return MLanguage.INSTANCE;
    }

    @Override
    public List<SyntaxHighlightingColor> getColors() {
        // Arrays.asList is fixed-size but still allows set, so the unmodifiable view keeps callers
        // from replacing entries in the shared static list.
        return Collections.unmodifiableList(COLORS);
    }

    @Override
    public TokenContext getTokenContext() {
        return MTokenContext.context;
    }

    @Override
    public Class<? extends EditorKit> getBaseKitClass() {
        return MKit.class;
    }
}
