/*
 * Holds the C/C++ editor defaults: character acceptors, formatting flags, static word-match words
 * and an abbreviation map, plus two token-coloring initializers. The constants and getCPPAbbrevMap
 * are plain values that a settings initializer copies into a kit's settings map. Each nested
 * initializer answers getTokenColoring for one token context: the base C++ context takes its
 * colors from editor preferences, the layer context takes a font style. For print settings both
 * return the print coloring evaluator instead of a Coloring. Preferences are read on each coloring
 * request, so results follow the preferences at that moment.
 */
package com.mathworks.widgets.text.ccode;

import com.mathworks.widgets.STPPrefsManager;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Font;
import java.util.Map;
import java.util.TreeMap;

import org.netbeans.editor.Acceptor;
import org.netbeans.editor.AcceptorFactory;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenCategory;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.ext.ExtSettingsDefaults;

public class CPPSettingsDefaults extends ExtSettingsDefaults
{

    /**
     * Accepts any character that is neither a Java identifier part nor '#': a space or '(' is
     * accepted, while 'a', '_', '7' and '#' are rejected. Rejecting '#' lets abbreviations such as
     * "#io" be typed without a reset partway through.
     */
    public static final Acceptor NON_CPP_IMPORTANT
        = new Acceptor() {
            public final boolean accept(char ch) {
                return !Character.isJavaIdentifierPart(ch) && ch != '#';
            }
        };

    // show matching brace
    public static final Boolean defaultHighlightMatchingBracket = Boolean.TRUE;

    /** This is a default identifier acceptor, which tests whether
     * given character can be part of fully valid java identifier.
     */
    public static final Acceptor defaultIdentifierAcceptor = AcceptorFactory.JAVA_IDENTIFIER;


    /** Default acceptor for abbreviation reset */
    public static final Acceptor defaultAbbrevResetAcceptor = NON_CPP_IMPORTANT;

    /** Default word-match matching is case-sensitive.
     */
    public static final Boolean defaultWordMatchMatchCase = Boolean.TRUE;

    public static final Boolean defaultCPPFormatSpaceBeforeParenthesis
                                  = Boolean.FALSE;
    public static final Boolean defaultCPPFormatSpaceAfterComma
                                  = Boolean.TRUE;
    public static final Boolean defaultCPPFormatNewlineBeforeBrace
                                  = Boolean.FALSE;
    public static final Boolean defaultCPPFormatLeadingSpaceInComment
                                  = Boolean.FALSE;
    public static final Boolean defaultCPPFormatLeadingStarInComment
                                  = Boolean.TRUE;

    /**
     * Only '{' and '}' are accepted, so typing either brace triggers line formatting; all other
     * characters, ';' included, return false.
     */
    public static final Acceptor defaultIndentHotCharsAcceptor = new Acceptor() {
            public boolean accept(char ch) {
                switch (ch) {
                case '}':
                case '{':
                    return true;
                }
                return false;
            }
        };

    /**
     * A single space-separated string of words offered to word matching regardless of the
     * document's content.
     */
    public static final String defaultWordMatchStaticWords
        = "Exception IntrospectionException FileNotFoundException IOException "
          + "ArrayIndexOutOfBoundsException ClassCastException ClassNotFoundException "
          + "CloneNotSupportedException NullPointerException NumberFormatException "
          + "SQLException IllegalAccessException IllegalArgumentException";

    /**
     * Builds a new TreeMap on every call, so keys come back sorted and a caller may change the
     * returned map without touching other callers' copies.
     */
    public static Map getCPPAbbrevMap() {
        Map m = new TreeMap();
        m.put("#i", "#include \"|\"");
        m.put("#io", "#include <stdio.h>");
        m.put("#ilib", "#include <stdlib.h>");
        m.put("bo", "boolean ");
        m.put("br", "break");
        m.put("ca", "catch (");
        m.put("cl", "class ");
        m.put("cn", "continue");
        m.put("de", "default:");
        m.put("fa", "false");
        m.put("fl", "float ");
        m.put("fy", "finally ");
        m.put("pr", "private:");
        m.put("pe", "protected:");
        m.put("pu", "public:");
        m.put("re", "return");
        m.put("sh", "short ");
        m.put("st", "static ");
        m.put("sw", "switch (");
        m.put("tw", "throw ");
        m.put("wh", "while (");
        return m;
    }

    /**
     * Supplies colors for the base C++ token context, keyed by each token ID or category's numeric
     * ID.
     */
    static class CPPTokenColoringInitializer extends SettingsUtil.TokenColoringInitializer {

        /**
         * Fetched once in the constructor and reused for every print-set request.
         */
        Settings.Evaluator printingEvaluator;

        public CPPTokenColoringInitializer() {
            super(CPPTokenContext.context);
            printingEvaluator = STPPrefsManager.getPrintColoringEvaluator();
        }

        /**
         * Each colored case yields a foreground-only Coloring taken from the preferences, or
         * SettingsDefaults.emptyColoring when C syntax highlighting is turned off, so that one
         * switch controls all of these colors.
         */
        public Object getTokenColoring(TokenContextPath tcp, TokenCategory tokenIDOrCategory,
            boolean printingSet) {

            if (!printingSet) {
                switch (tokenIDOrCategory.getNumericID()) {
                case 1: // keywords
                    return (EditorPrefsAccessor.isCSyntaxHighlightingEnabled() ? new Coloring(null,
                                EditorPrefsAccessor.getCKeywordsColor(), null) : 
                                SettingsDefaults.emptyColoring);
                case 5: // errors
                    return (EditorPrefsAccessor.isCSyntaxHighlightingEnabled() ? new Coloring(null,
                                EditorPrefsAccessor.getCErrorsColor(), null) : 
                                SettingsDefaults.emptyColoring);

                case 8: // comments
                case 9:
                    return (EditorPrefsAccessor.isCSyntaxHighlightingEnabled() ? new Coloring(null,
                                EditorPrefsAccessor.getCCommentColor(), null) : 
                                SettingsDefaults.emptyColoring);

                case 10: // character literals
                    return (EditorPrefsAccessor.isCSyntaxHighlightingEnabled() ? new Coloring(null,
                                EditorPrefsAccessor.getCCharColor(), null) : 
                                SettingsDefaults.emptyColoring);

                case 11: // string literals
                    return (EditorPrefsAccessor.isCSyntaxHighlightingEnabled() ? new Coloring(null,
                                EditorPrefsAccessor.getCStringColor(), null) : 
                                SettingsDefaults.emptyColoring);

                case 119: // preprocessor
                    return (EditorPrefsAccessor.isCSyntaxHighlightingEnabled() ? new Coloring(null,
                                EditorPrefsAccessor.getCPreprocessorColor(), null) : 
                                SettingsDefaults.emptyColoring);

                // These IDs always get the empty coloring, whatever the highlighting preference.
                case 2:
                case 3:
                case 6:
                case 7:
                    return SettingsDefaults.emptyColoring;
                default:
                    break;
                }
                
                // Numeric IDs not listed above get null rather than a Coloring.
                return null;
            } else {
                // For the print set the same evaluator is returned for every token, whatever its
                // ID.
                return printingEvaluator;
            }
        }
    }

    /**
     * Supplies font styles for the layer token context rather than colors.
     */
    static class CPPLayerTokenColoringInitializer
            extends SettingsUtil.TokenColoringInitializer
    {

        public CPPLayerTokenColoringInitializer()
        {
            super(CPPLayerTokenContext.context);
        }

        /**
         * Only numeric ID 1 is styled; every other ID gets null for screen display.
         */
        public Object getTokenColoring(TokenContextPath tcp, TokenCategory tokenIDOrCategory, boolean printingSet)
        {

            if (!printingSet) {
                switch (tokenIDOrCategory.getNumericID()) {
                case 1:
                    // A method type of "bold" or "italic" derives that style from the default font
                    // and applies it with FONT_MODE_APPLY_STYLE, which changes the style while
                    // leaving the colors unset.
                    if (EditorPrefsAccessor.getCMethodType().equals("bold")) {
                        return new Coloring(SettingsDefaults.defaultFont.deriveFont(Font.BOLD),
                                            Coloring.FONT_MODE_APPLY_STYLE, null, null);
                    }
                    else if (EditorPrefsAccessor.getCMethodType().equals("italic")) {
                        return new Coloring(SettingsDefaults.defaultFont.deriveFont(Font.ITALIC),
                                            Coloring.FONT_MODE_APPLY_STYLE, null, null);
                    }

                    // Any other method type gets a Coloring with no font or colors, so ID 1 is
                    // shown unstyled.
                    return new Coloring(null, null, null);
                default:
                    break;
                }
                
                return null;

            }
            else {
                // Unlike the base initializer, this fetches the print evaluator on each call
                // instead of caching it.
                return STPPrefsManager.getPrintColoringEvaluator();
            }

        }
    }
}
