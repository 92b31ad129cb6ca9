package com.mathworks.widgets;

import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.cplusplus.CAndCPlusPlusSyntaxHighlighting;
import com.mathworks.widgets.text.java.JavaSyntaxHighlighting;
import com.mathworks.widgets.text.mcode.MSyntaxFactory;
import com.mathworks.widgets.text.mcode.MSyntaxHighlighting;
import com.mathworks.widgets.text.xml.XMLSyntaxHighlighting;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.PlainDocument;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.ext.java.JavaSyntax;
import org.netbeans.editor.ext.plain.PlainSyntax;
import org.netbeans.modules.cnd.editor.cplusplus.CCSyntax;
import org.netbeans.modules.xml.text.syntax.XMLDefaultSyntax;

/**
 * Factory methods for obtaining {@link Tokenizer} instances for a given language.
 */
public class TokenizerFactory {
    /**
     * Order matters: the first entry whose base kit class matches is used, and getColorFromName
     * returns the first matching key in this order.
     */
    private static final List<EditorSyntaxHighlighting> sSyntaxHighlightings;
    static {
        // Add syntax highlighters here to extend the functionality of this class.
        sSyntaxHighlightings = Arrays.asList(MSyntaxHighlighting.INSTANCE,
                                             JavaSyntaxHighlighting.INSTANCE,
                                             CAndCPlusPlusSyntaxHighlighting.INSTANCE,
                                             XMLSyntaxHighlighting.INSTANCE);
    }

    /**
     * Lazily created and shared. Every caller of a getter below gets the same Tokenizer and
     * therefore the same Syntax.
     */
    private static Tokenizer sJavaTokenizer = null;
    private static Tokenizer sMatlabTokenizer = null;
    private static Tokenizer sCTokenizer = null;
    private static Tokenizer sHTMLTokenizer = null;

    private TokenizerFactory() {
        // This is a utility class.
    }

    /**
     * @param kitClass The Editor kit to get a {@link Tokenizer} for.
     * @return A {@link Tokenizer} for the language associated with 'kitClass'.
     */
    public static synchronized Tokenizer getTokenizerForKitClass(final Class<?> kitClass) {
        Validate.notNull(kitClass, "'kitClass' cannot be null");
        for (final EditorSyntaxHighlighting syntaxHighlighting : sSyntaxHighlightings) {
            // Subclasses of a highlighting's base kit class match as well.
            if (syntaxHighlighting.getBaseKitClass().isAssignableFrom(kitClass)) {
                return getTokenizer(syntaxHighlighting);
            }
        }
        // Any unmatched kit class falls back to plain tokenizing.
        return getPlainTokenizer();
    }

    /**
     * @param syntaxHighlighting The settings for a {@link Tokenizer}.
     * @return A {@link Tokenizer} based on the settings in _syntaxhighlighting_.
     */
    public static synchronized Tokenizer getTokenizer(final EditorSyntaxHighlighting syntaxHighlighting) {
        Validate.notNull(syntaxHighlighting, "'highlighting' cannot be null");
        // Builds a new Tokenizer on every call, with no caching. A default kit that is not an
        // MWKit throws ClassCastException.
        final MWKit kit = (MWKit)syntaxHighlighting.getLanguage().createDefaultKit();
        return new Tokenizer(syntaxHighlighting.getColors(),
                             kit.createSyntax(new PlainDocument()));
    }

    /**
     * @return Java tokenizer.
     */
    public static synchronized Tokenizer getJavaTokenizer() {
        if (sJavaTokenizer == null) {
            sJavaTokenizer = new Tokenizer(JavaSyntaxHighlighting.INSTANCE.getColors(), new JavaSyntax());
        }
        return sJavaTokenizer;
    }

    /**
     * @return MATLAB tokenizer.
     */
    public static synchronized Tokenizer getMTokenizer() {
        if (sMatlabTokenizer == null) {
            sMatlabTokenizer = new Tokenizer(MSyntaxHighlighting.INSTANCE.getColors(), MSyntaxFactory.createCommandLineSyntax());
        }
        return sMatlabTokenizer;
    }

    /**
     * @return C tokenizer.
     */
    public static synchronized Tokenizer getCTokenizer() {
        if (sCTokenizer == null) {
            sCTokenizer = new Tokenizer(CAndCPlusPlusSyntaxHighlighting.INSTANCE.getColors(), new CCSyntax());
        }
        return sCTokenizer;
    }

    /**
     * @return XML tokenizer.
     */
    public static synchronized Tokenizer getXMLTokenizer() {
        if (sHTMLTokenizer == null) {
            sHTMLTokenizer = new Tokenizer(XMLSyntaxHighlighting.INSTANCE.getColors(), new XMLDefaultSyntax());
        }
        return sHTMLTokenizer;
    }

    /**
     * @return Tokenizer for untokenized text.
     */
    public static Tokenizer getPlainTokenizer() {
        // Unsynchronized and uncached. The empty color list leaves every token's color null.
        return new Tokenizer(new ArrayList<SyntaxHighlightingColor>(), new PlainSyntax());
    }

    /**
     * Gets the color associated with the given token preference name.
     * @param tokenPreferenceName that you are trying to get the color for.
     * @return the current color for that preference name
     * @throws IllegalArgumentException if no syntax highlighting defines that preference name
     */
    public static Color getColorFromName(final String tokenPreferenceName) {
        // A null or unknown name matches no key and ends in the exception below.
        Color foundColor = null;
        for (final EditorSyntaxHighlighting syntaxHighlighting: sSyntaxHighlightings) {
            foundColor = findColor(tokenPreferenceName, syntaxHighlighting);
            if (foundColor != null) {
                break;
            }
        }
        if (foundColor == null) {
            throw new IllegalArgumentException(tokenPreferenceName + " is not a valid color name");
        }
        return foundColor;
    }

    private static Color findColor(final String tokenPreferenceName,
                                   final EditorSyntaxHighlighting syntaxHighlighting) {
        final List<SyntaxHighlightingColor> colors = syntaxHighlighting.getColors();
        for (final SyntaxHighlightingColor color: colors) {
            if (color.getPreferenceKey().equals(tokenPreferenceName)) {
                return color.getCurrentColor();
            }
        }
        return null;
    }

}
