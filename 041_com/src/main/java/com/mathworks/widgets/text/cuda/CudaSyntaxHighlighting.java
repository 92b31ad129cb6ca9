/*
 * Defines the colors the editor offers for CUDA text. Each color pairs a label and a default color
 * with one or more token category names and the "CUDA" internal name. The colors are static
 * constants built when the class initializes and gathered in COLORS in a fixed order.
 * CudaTokenColoringInitializer reads them back through getCurrentColor. getTokenContext and
 * getBaseKitClass tie these colors to CudaTokenContext and to CudaKit, the kit that
 * CudaSettingsInitializer configures.
 */
package com.mathworks.widgets.text.cuda;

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

/**
 * CUDA syntax highlighting.
 */
public class CudaSyntaxHighlighting implements EditorSyntaxHighlighting {

    public static final EditorSyntaxHighlighting INSTANCE = new CudaSyntaxHighlighting();
    
    public static final SyntaxHighlightingColor KEYWORD = new DefaultSyntaxColor(
            CommonResources.KEYWORDS_LABEL,
            EditorPrefsAccessor.getKeywordsColor(true),
            CudaTokenContext.KEYWORDS.getName(), CudaLanguage.INSTANCE.getInternalName());

    /**
     * This is the only color that covers two categories. Line comments are named from the C++
     * token context and block comments from the CUDA one, so both kinds share one color.
     */
    public static final SyntaxHighlightingColor COMMENT = new DefaultSyntaxColor(
            CommonResources.COMMENTS_LABEL,
            EditorPrefsAccessor.getCommentColor(true),
            Arrays.asList(CCTokenContext.LINE_COMMENT.getName(), CudaTokenContext.BLOCK_COMMENT.getName()),
            CudaLanguage.INSTANCE.getInternalName(), null);
    
    public static final SyntaxHighlightingColor STRING = new DefaultSyntaxColor(
            CommonResources.STRINGS_LABEL,
            EditorPrefsAccessor.getStringColor(true),
            CudaTokenContext.STRING_LITERAL.getName(), CudaLanguage.INSTANCE.getInternalName());

    /**
     * Starts from the same system color default as SYSTEMCALLS.
     */
    public static final SyntaxHighlightingColor PREPROCESSOR = new DefaultSyntaxColor(
            "Preprocessor",
            EditorPrefsAccessor.getSystemColor(true),
            CudaTokenContext.CPP.getName(), CudaLanguage.INSTANCE.getInternalName());
    
    /**
     * This color takes no preference getter. Its default is MATLAB's default string color
     * brightened twice, so it starts as a lighter shade of the string color.
     */
    public static final SyntaxHighlightingColor CHAR = new DefaultSyntaxColor(
            CommonResources.CHARACTERS_LABEL,
            ColorPrefs.MatlabColor.STRING.getDefaultColor().brighter().brighter(),
            CudaTokenContext.CHAR_LITERAL.getName(), CudaLanguage.INSTANCE.getInternalName());
    
    public static final SyntaxHighlightingColor ERRORS = new DefaultSyntaxColor(
            CommonResources.BAD_CHARACTERS_LABEL,
            EditorPrefsAccessor.getErrorsColor(true),
            CudaTokenContext.ERRORS.getName(), CudaLanguage.INSTANCE.getInternalName());
    
    public static final SyntaxHighlightingColor SYSTEMCALLS = new DefaultSyntaxColor(
            "CUDA system calls",
            EditorPrefsAccessor.getSystemColor(true),
            CudaTokenContext.SYSTEMCALLS.getName(),
            CudaLanguage.INSTANCE.getInternalName());
    
    
    /**
     * Declared after every color so that all seven references are already set when the list is
     * built. Moving it higher would fill the list with nulls.
     */
    private static final List<SyntaxHighlightingColor> COLORS = Arrays.asList(
            KEYWORD, COMMENT, STRING, PREPROCESSOR, CHAR, ERRORS, SYSTEMCALLS);

    
    
    @Override
    public List<SyntaxHighlightingColor> getColors() {
        // Each call wraps the shared list in a new read-only view, so callers cannot replace its
        // entries.
        return Collections.unmodifiableList(COLORS);
    }

    @Override
    public EditorLanguage getLanguage() {
        return CudaLanguage.INSTANCE;
    }

    @Override
    public TokenContext getTokenContext() {
        return CudaTokenContext.context;
    }

    @Override
    public Class<? extends EditorKit> getBaseKitClass() {
        // This is the same class that CudaSettingsInitializer compares against before applying
        // CUDA settings.
        return CudaKit.class;
    }

}
