/*
 * Describes VRML highlighting to the MATLAB editor API. Each of the seven color constants ties a
 * display label and a default color to one token name from VRMLTokenContext under the VRML
 * language's internal name. getColors hands that set out read-only, while getTokenContext and
 * getBaseKitClass link the editor to the context VRMLSyntax tags its tokens with and to VRMLKit.
 * VRMLTokenColoringInitializer reads the current colors of these constants when it colors tokens.
 */
package com.mathworks.toolbox.sl3d.meditor;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.widgets.text.CommonResources;
import com.mathworks.widgets.text.DefaultSyntaxColor;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.EditorKit;

import org.netbeans.editor.TokenContext;

/**
 * Stores and provides information about a VRML highlighting type.
 *
 */
public class VRMLSyntaxHighlighting implements EditorSyntaxHighlighting {

    /**
     * Shared instance handed to VRMLTokenColoringInitializer; the class keeps no per-instance
     * state.
     */
    public static final EditorSyntaxHighlighting INSTANCE = new VRMLSyntaxHighlighting();

    // VRML syntax highlighting colors
    public static final SyntaxHighlightingColor KEYWORD = new DefaultSyntaxColor(
        CommonResources.KEYWORDS_LABEL,
        EditorPrefsAccessor.getKeywordsColor(true),
        Arrays.asList(VRMLTokenContext.KEYWORD.getName()),
        VRMLLanguage.INSTANCE.getInternalName(),
        null);

    /**
     * Node, field, data type and terminal symbol colors take fixed RGB defaults and labels from
     * the VRML resource bundle, while keywords, comments and strings reuse the editor's preference
     * colors and common labels.
     */
    public static final SyntaxHighlightingColor NODE_KEYWORD = new DefaultSyntaxColor(
        VRMLLanguage.BUNDLE.getString("node_types_label"),
        new Color(11, 132, 199),
        Arrays.asList(VRMLTokenContext.NODE_KEYWORD.getName()),
        VRMLLanguage.INSTANCE.getInternalName(),
        null);

    public static final SyntaxHighlightingColor FIELD_KEYWORD = new DefaultSyntaxColor(
        VRMLLanguage.BUNDLE.getString("field_types_label"),
        new Color(116, 116, 116),
        Arrays.asList(VRMLTokenContext.FIELD_KEYWORD.getName()),
        VRMLLanguage.INSTANCE.getInternalName(),
        null);

    public static final SyntaxHighlightingColor DATA_TYPE_KEYWORD = new DefaultSyntaxColor(
        VRMLLanguage.BUNDLE.getString("data_types_label"),
        new Color(153, 51, 0),
        Arrays.asList(VRMLTokenContext.DATA_TYPE_KEYWORD.getName()),
        VRMLLanguage.INSTANCE.getInternalName(),
        null);

    public static final SyntaxHighlightingColor TERMINAL_SYMBOL = new DefaultSyntaxColor(
        VRMLLanguage.BUNDLE.getString("terminal_symbols_label"),
        new Color(222, 125, 0),
        Arrays.asList(VRMLTokenContext.TERMINAL_SYMBOL.getName()),
        VRMLLanguage.INSTANCE.getInternalName(),
        null);

    public static final SyntaxHighlightingColor COMMENT = new DefaultSyntaxColor(
        CommonResources.COMMENTS_LABEL,
        EditorPrefsAccessor.getCommentColor(true),
        Arrays.asList(VRMLTokenContext.COMMENT.getName()),
        VRMLLanguage.INSTANCE.getInternalName(),
        null);

    public static final SyntaxHighlightingColor STRING = new DefaultSyntaxColor(
        CommonResources.STRINGS_LABEL,
        EditorPrefsAccessor.getStringColor(true),
        Arrays.asList(VRMLTokenContext.STRING.getName()),
        VRMLLanguage.INSTANCE.getInternalName(),
        null);

    /**
     * Unknown tokens, whitespace and line ends have no entry here, so they get no highlighting
     * color of their own.
     */
    private static final List<SyntaxHighlightingColor> COLORS = Arrays.asList(
        KEYWORD,
        NODE_KEYWORD,
        FIELD_KEYWORD,
        DATA_TYPE_KEYWORD,
        TERMINAL_SYMBOL,
        COMMENT,
        STRING);

    public EditorLanguage getLanguage() {
        return VRMLLanguage.INSTANCE;
    }

    /**
     * Callers get a read-only view of the shared list, so they cannot change which colors the
     * editor offers.
     */
    public List<SyntaxHighlightingColor> getColors() {
        return Collections.unmodifiableList(COLORS);
    }

    /**
     * Tells the editor that smart indenting may be offered for VRML; nothing in this class
     * performs the indenting.
     */
    public boolean isSmartIndentingSupported() {
        return true;
    }

    /**
     * Same context instance whose path VRMLSyntax stamps on its tokens, so the token names used
     * above resolve against it.
     */
    public TokenContext getTokenContext() {
        return VRMLTokenContext.context;
    }

    public Class<? extends EditorKit> getBaseKitClass() {
        return VRMLKit.class;
    }
}
