/*
 * Declares the XML syntax colors the editor shows. Each named constant pairs a localized label
 * from XMLLanguage.BUNDLE, a default color, the token name or names it applies to in
 * XMLDefaultTokenContext, and the language's internal name. The coloring initializer in
 * MWXMLSettingsInitializer reads the current colors of these constants to color tokens. getColors
 * exposes the same constants as a read-only list, and the other methods tie the set to
 * XMLLanguage, the XML token context and XMLKit.
 */
package com.mathworks.widgets.text.xml;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.widgets.text.DefaultSyntaxColor;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.EditorKit;

import org.netbeans.editor.TokenContext;
import org.netbeans.modules.xml.text.api.XMLDefaultTokenContext;

/**
 * XML colors definition
 */
public class XMLSyntaxHighlighting implements EditorSyntaxHighlighting
{
    /**
     * Created before the color fields are assigned, so any constructor code would see those fields
     * still null.
     */
    public static final EditorSyntaxHighlighting INSTANCE = new XMLSyntaxHighlighting();

    /**
     * Each of these blank finals is assigned as an argument inside the COLORS initializer, so each
     * constant is also a list element; the list keeps the order of those assignments, from ERROR
     * first to CDATA last.
     */
    public static final SyntaxHighlightingColor ERROR;
    public static final SyntaxHighlightingColor TAG;
    public static final SyntaxHighlightingColor ARGUMENT;
    public static final SyntaxHighlightingColor OPERATOR;
    public static final SyntaxHighlightingColor VALUE;
    public static final SyntaxHighlightingColor BLOCK_COMMENT;
    public static final SyntaxHighlightingColor DECLARATION;
    public static final SyntaxHighlightingColor CHARACTER;
    public static final SyntaxHighlightingColor PROCESSING_INSTRUCTION;
    public static final SyntaxHighlightingColor CDATA;
    
    /**
     * Most defaults come from EditorPrefsAccessor, and ARGUMENT and CHARACTER share the
     * incomplete-string color; DECLARATION and PROCESSING_INSTRUCTION use blue and CDATA uses
     * orange, each darkened twice. PROCESSING_INSTRUCTION alone covers four token names through
     * the list form of the constructor. Arrays.asList gives a fixed-size list backed by its
     * arguments.
     */
    private static final List<SyntaxHighlightingColor> COLORS = Arrays.asList(
        ERROR = new DefaultSyntaxColor(XMLLanguage.BUNDLE.getString("token.error"),
            EditorPrefsAccessor.getErrorsColor(true),
            XMLDefaultTokenContext.ERROR.getName(),
            XMLLanguage.INSTANCE.getInternalName()),
        TAG = new DefaultSyntaxColor(XMLLanguage.BUNDLE.getString("token.tag"),
            EditorPrefsAccessor.getKeywordsColor(true),
            XMLDefaultTokenContext.TAG.getName(),
            XMLLanguage.INSTANCE.getInternalName()),
        ARGUMENT = new DefaultSyntaxColor(XMLLanguage.BUNDLE.getString("token.argument"),
            EditorPrefsAccessor.getIncompleteStringColor(true),
            XMLDefaultTokenContext.ARGUMENT.getName(),
            XMLLanguage.INSTANCE.getInternalName()),
        OPERATOR = new DefaultSyntaxColor(XMLLanguage.BUNDLE.getString("token.operator"),
            EditorPrefsAccessor.getSystemColor(true),
            XMLDefaultTokenContext.OPERATOR.getName(),
            XMLLanguage.INSTANCE.getInternalName()),
        VALUE = new DefaultSyntaxColor(XMLLanguage.BUNDLE.getString("token.value"),
            EditorPrefsAccessor.getStringColor(true),
            XMLDefaultTokenContext.VALUE.getName(),
            XMLLanguage.INSTANCE.getInternalName()),
        BLOCK_COMMENT = new DefaultSyntaxColor(XMLLanguage.BUNDLE.getString("token.block-comment"),
            EditorPrefsAccessor.getCommentColor(true),
            XMLDefaultTokenContext.BLOCK_COMMENT.getName(),
            XMLLanguage.INSTANCE.getInternalName()),
        DECLARATION = new DefaultSyntaxColor(XMLLanguage.BUNDLE.getString("token.declaration"),
            Color.BLUE.darker().darker(),
            XMLDefaultTokenContext.DECLARATION.getName(),
            XMLLanguage.INSTANCE.getInternalName()),
        CHARACTER = new DefaultSyntaxColor(XMLLanguage.BUNDLE.getString("token.character"),
            EditorPrefsAccessor.getIncompleteStringColor(true),
            XMLDefaultTokenContext.CHARACTER.getName(),
            XMLLanguage.INSTANCE.getInternalName()),
        PROCESSING_INSTRUCTION = new DefaultSyntaxColor(XMLLanguage.BUNDLE.getString("token.pi"),
            Color.BLUE.darker().darker(),
            Arrays.asList(
                XMLDefaultTokenContext.PI_CONTENT.getName(),
                XMLDefaultTokenContext.PI_START.getName(),
                XMLDefaultTokenContext.PI_TARGET.getName(),
                XMLDefaultTokenContext.PI_END.getName()
            ),
            XMLLanguage.INSTANCE.getInternalName(),
            null),
        CDATA = new DefaultSyntaxColor(XMLLanguage.BUNDLE.getString("token.cdata-section"),
            Color.ORANGE.darker().darker(),
            XMLDefaultTokenContext.CDATA_SECTION.getName(),
            XMLLanguage.INSTANCE.getInternalName()));

    @Override
    public EditorLanguage getLanguage()
    {
        return XMLLanguage.INSTANCE;
    }

    @Override
    public List<SyntaxHighlightingColor> getColors()
    {
        // A new unmodifiable view is made per call, so callers can read the constants but cannot
        // replace or reorder them.
        return Collections.unmodifiableList(COLORS);
    }

    @Override
    public TokenContext getTokenContext()
    {
        return XMLDefaultTokenContext.context;
    }

    @Override
    public Class<? extends EditorKit> getBaseKitClass()
    {
        // The kit class these colors belong to; XMLLanguage.createDefaultKit builds an anonymous
        // subclass of it.
        return XMLKit.class;
    }

}
