package com.mathworks.widgets;

import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.ccode.CPPSyntax;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.ext.html.HTMLSyntax;
import org.netbeans.editor.ext.java.JavaSyntax;

/**
 * Get an appropriate tokenizer for a given programming language. 
 *
 */
public class TokenizerFactory {

    /**
     * Get a Java tokenizer.
     * 
     * @return A Java tokenizer.
     */
    public static Tokenizer getJavaTokenizer() {
        // Every call returns the same shared instance, so callers must not assume they own it.
        return JavaTokenizer.getInstance();
    }

    /**
     * Get an MATLAB tokenizer.
     * 
     * @return An MATLAB tokenizer.
     */
    public static Tokenizer getMTokenizer() {
        return MTokenizer.getInstance();
    }

    /**
     * Get a C tokenizer.
     * 
     * @return A C tokenizer.
     */
    public static Tokenizer getCTokenizer() {
        return CTokenizer.getInstance();
    }

    /**
     * Get an HTML tokenizer.
     * 
     * @return An HTML tokenizer.
     */
    public static Tokenizer getHTMLTokenizer() {
        return HTMLTokenizer.getInstance();
    }

    /**
     * Get a Color object from a color name.
     * 
     * @param colorName The color name.
     * @return The matching Color, or null if the name is unknown.
     */
    public static Color getColorFromName(final String colorName) {

        // Tables are tried in the order M, Java, HTML, C, and the first non-null result wins. A
        // null return means no table knows the name. The Java, HTML and C tables each compare only
        // against names with their own prefix ("Editorjava-", "Editorhtml-", "Editorc-"), so a
        // name can match at most one of those three. The first call here also runs each nested
        // TokenInfo class's static initializer. That registers its preference listeners even if no
        // tokenizer for that language has been created.
        Color result = MTokenizer.MTokenInfo.getColorFromName(colorName);

        if (result == null) {
            result = JavaTokenizer.JavaTokenInfo.getColorFromName(colorName);
        }

        if (result == null) {
            result = HTMLTokenizer.HTMLTokenInfo.getColorFromName(colorName);
        }

        if (result == null) {
            result = CTokenizer.CTokenInfo.getColorFromName(colorName);
        }

        return result;
    }

    /**
     * Tokenizer class for Java files.
     */
    private static class JavaTokenizer extends Tokenizer {

        /**
         * Tokeninfo subclass which will provide Java syntax colors.
         */
        public static class JavaTokenInfo extends TokenInfo {

            /**
             * The cache is keyed by the bare EditorPrefsAccessor constants. Preference keys and
             * the names from getColorName carry the "Editorjava-" prefix instead. resetColors
             * fills it and getColorMap hands it out.
             */
            private static Map sColorsMap = new HashMap();
            static {
                // One listener serves all five keys. A change to any of them rebuilds the whole
                // map rather than updating a single entry.
                PrefListener listener = new PrefListener() {
                    public void prefChanged(final PrefEvent prefEvent) {
                        JavaTokenInfo.resetColors();                        
                    }
                };
                // Listener keys must mirror the entries in resetColors. An entry with no listener
                // here would keep its old color until some other listed preference changed.
                Prefs.addListener(listener, "Editorjava-" + 
                                  EditorPrefsAccessor.JAVA_CHAR_COLOR);
                Prefs.addListener(listener, "Editorjava-" + 
                                  EditorPrefsAccessor.JAVA_STRING_COLOR);
                Prefs.addListener(listener, "Editorjava-" + 
                                  EditorPrefsAccessor.JAVA_COMMENT_COLOR);
                Prefs.addListener(listener, "Editorjava-" + 
                                  EditorPrefsAccessor.JAVA_ERROR_COLOR);
                Prefs.addListener(listener, "Editorjava-" +
                                  EditorPrefsAccessor.JAVA_KEYWORD_COLOR);

                // This runs after the listeners are registered, so the map holds the current
                // colors before any token of this language reads it.
                resetColors();
            }
            
            /**
             * The map is cleared and then refilled. Synchronizing on the class keeps two
             * preference changes from interleaving their clear and put calls.
             */
            private static synchronized void resetColors() {
                sColorsMap.clear();
                sColorsMap.put(EditorPrefsAccessor.JAVA_CHAR_COLOR,
                               EditorPrefsAccessor.getJavaCharColor());
                sColorsMap.put(EditorPrefsAccessor.JAVA_STRING_COLOR,
                               EditorPrefsAccessor.getJavaStringColor());
                sColorsMap.put(EditorPrefsAccessor.JAVA_COMMENT_COLOR,
                               EditorPrefsAccessor.getJavaCommentColor());
                sColorsMap.put(EditorPrefsAccessor.JAVA_ERROR_COLOR,
                               EditorPrefsAccessor.getJavaErrorsColor());
                sColorsMap.put(EditorPrefsAccessor.JAVA_KEYWORD_COLOR,
                               EditorPrefsAccessor.getJavaKeywordsColor());
            }
    
            /**
             * This returns the shared cache itself, so every Java token sees the same map and
             * later resets.
             */
            protected Map getColorMap() {
                return sColorsMap;
            }

            /**
             * Constructor.
             * 
             * @param offset The start offset of the token.
             * @param end The end offset of the token.
             * @param id The TokenID object.
             */
            protected JavaTokenInfo(final int offset, final int end, final TokenID id) {
                super(offset, end, id);
            }
            
            /**
             * Get the name of this type of token.
             * 
             * @return Name of this type of token.
             */
            public String getColorName() {
                // fColorName is inherited. The prefix makes the result match the preference key
                // format and the names getColorFromName accepts. For example, a fColorName equal
                // to JAVA_KEYWORD_COLOR yields "Editorjava-" followed by that constant.
                return "Editorjava-" + fColorName;
            }
            
            /**
             * Return a color object, given its name.
             * 
             * @param colorName The color name.
             * @return A Color object.
             */
            public static Color getColorFromName(final String colorName) {
                // colorName must not be null, because equals is called on it and would throw
                // NullPointerException. This reads the preference directly rather than sColorsMap,
                // so it reflects the current setting even before a listener has refreshed the
                // cache.
                if (colorName.equals("Editorjava-" + 
                                     EditorPrefsAccessor.JAVA_CHAR_COLOR)) {
                    return EditorPrefsAccessor.getJavaCharColor();
                }
                else if (colorName.equals("Editorjava-" + 
                                          EditorPrefsAccessor.JAVA_STRING_COLOR)) {
                    return EditorPrefsAccessor.getJavaStringColor();
                }
                else if (colorName.equals("Editorjava-" + 
                                          EditorPrefsAccessor.JAVA_COMMENT_COLOR)) {
                    return EditorPrefsAccessor.getJavaCommentColor();
                }
                else if (colorName.equals("Editorjava-" + 
                                          EditorPrefsAccessor.JAVA_ERROR_COLOR)) {
                    return EditorPrefsAccessor.getJavaErrorsColor();
                }
                else if (colorName.equals("Editorjava-" + 
                                          EditorPrefsAccessor.JAVA_KEYWORD_COLOR)) {
                    return EditorPrefsAccessor.getJavaKeywordsColor();
                }
                else {
                    return null;
                }
            }
        }
    
        /**
         * The syntax object needed for NBeans tokenizer classes.
         */
        private Syntax fSyntax = new JavaSyntax();
        
        /**
         * Get the appropriate NBeans Syntax object.
         * 
         * @return The appropriate NBeans Syntax object.
         */
        protected Syntax getSyntax() {
            // The single tokenizer instance owns one JavaSyntax, so every user of getInstance
            // shares this Syntax object.
            return fSyntax;
        }

        /**
         * The single instance of this class.
         */
        private static Tokenizer sInstance = null;
        
        /**
         * Get the single instance of this class.
         * 
         * @return A Tokenizer instance.
         */
        public static synchronized Tokenizer getInstance() {
            // Creation is lazy and synchronized, so there is only ever one instance, even if first
            // calls from several threads race.
            if (sInstance == null) {
                sInstance = new JavaTokenizer();
            }
            return sInstance;
        }
        
        /**
         * Create an appropriate token type.
         * 
         * @param tokenOffset The start offset of this token.
         * @param end The end offset of this token.
         * @param tokenID The TokenID of this token.
         */
        protected TokenInfo createTokenInfo(final int tokenOffset, final int end,
                final TokenID tokenID) {
            // The TokenInfo subclass chosen here decides which color map and name prefix the
            // tokens use.
            return new JavaTokenInfo(tokenOffset, end, tokenID);
        }
    }

    /**
     * Tokenizer class for HTML files.
     */
    private static class HTMLTokenizer extends Tokenizer {

        /**
         * Tokeninfo subclass which will provide HTML syntax colors.
         */
        public static class HTMLTokenInfo extends TokenInfo {

            /**
             * The keys are bare HTML constants. The prefixed "Editorhtml-" form is used only for
             * preference keys and color names.
             */
            private static Map sColorsMap = new HashMap();
            static {
                PrefListener listener = new PrefListener() {
                    public void prefChanged(final PrefEvent prefEvent) {
                        HTMLTokenInfo.resetColors();                        
                    }
                };
                // HTML has seven keys, including tag, argument, value and declaration but no
                // string or keyword color. Every key registered here has a matching put in
                // resetColors. The two lists are in different orders, which has no effect on a
                // map.
                Prefs.addListener(listener, "Editorhtml-" + 
                                  EditorPrefsAccessor.HTML_TAG_COLOR);
                Prefs.addListener(listener, "Editorhtml-" + 
                                  EditorPrefsAccessor.HTML_CHAR_COLOR);
                Prefs.addListener(listener, "Editorhtml-" + 
                                  EditorPrefsAccessor.HTML_ARGUMENT_COLOR);
                Prefs.addListener(listener, "Editorhtml-" + 
                                  EditorPrefsAccessor.HTML_COMMENT_COLOR);
                Prefs.addListener(listener, "Editorhtml-" + 
                                  EditorPrefsAccessor.HTML_ERROR_COLOR);
                Prefs.addListener(listener, "Editorhtml-" + 
                                  EditorPrefsAccessor.HTML_VALUE_COLOR);
                Prefs.addListener(listener, "Editorhtml-" + 
                                  EditorPrefsAccessor.HTML_DECLARATION_COLOR);
                // This runs after the listeners are registered, so the map is filled before any
                // HTML token reads it.
                resetColors();
            }
            
            /**
             * Synchronizing on the class keeps concurrent preference changes from interleaving
             * their clear and put calls.
             */
            private static synchronized void resetColors() {
                sColorsMap.clear();
                sColorsMap.put(EditorPrefsAccessor.HTML_TAG_COLOR,
                               EditorPrefsAccessor.getHTMLTagColor());
                sColorsMap.put(EditorPrefsAccessor.HTML_CHAR_COLOR,
                               EditorPrefsAccessor.getHTMLCharColor());
                sColorsMap.put(EditorPrefsAccessor.HTML_COMMENT_COLOR,
                               EditorPrefsAccessor.getHTMLCommentColor());
                sColorsMap.put(EditorPrefsAccessor.HTML_ERROR_COLOR,
                               EditorPrefsAccessor.getHTMLErrorsColor());
                sColorsMap.put(EditorPrefsAccessor.HTML_VALUE_COLOR,
                               EditorPrefsAccessor.getHTMLValueColor());
                sColorsMap.put(EditorPrefsAccessor.HTML_DECLARATION_COLOR,
                               EditorPrefsAccessor.getHTMLDeclarationColor());
                sColorsMap.put(EditorPrefsAccessor.HTML_ARGUMENT_COLOR,
                               EditorPrefsAccessor.getHTMLArgumentColor());
            }
            
            protected Map getColorMap() {
                return sColorsMap;
            }

            /**
             * Constructor.
             * 
             * @param offset The start offset of the token.
             * @param end The end offset of the token.
             * @param id The TokenID object.
             */
            protected HTMLTokenInfo(final int offset, final int end, final TokenID id) {
                super(offset, end, id);
            }
            
            /**
             * Get the name of this type of token.
             * 
             * @return Name of this type of token.
             */
            public String getColorName() {
                // For example, a fColorName equal to HTML_TAG_COLOR yields "Editorhtml-" followed
                // by that constant.
                return "Editorhtml-" + fColorName;
            }
            
            /**
             * Return a color object, given its name.
             * 
             * @param colorName The color name.
             * @return A Color object.
             */
            public static Color getColorFromName(final String colorName) {
                // colorName must not be null. The preference is read directly, not from
                // sColorsMap, and any name without a matching "Editorhtml-" key returns null.
                if (colorName.equals("Editorhtml-" + 
                                     EditorPrefsAccessor.HTML_CHAR_COLOR)) {
                    return EditorPrefsAccessor.getHTMLCharColor();
                }
                else if (colorName.equals("Editorhtml-" + 
                                          EditorPrefsAccessor.HTML_VALUE_COLOR)) {
                    return EditorPrefsAccessor.getHTMLValueColor();
                }
                else if (colorName.equals("Editorhtml-" + 
                                          EditorPrefsAccessor.HTML_COMMENT_COLOR)) {
                    return EditorPrefsAccessor.getHTMLCommentColor();
                }
                else if (colorName.equals("Editorhtml-" + 
                                          EditorPrefsAccessor.HTML_ERROR_COLOR)) {
                    return EditorPrefsAccessor.getHTMLErrorsColor();
                }
                else if (colorName.equals("Editorhtml-" + 
                                          EditorPrefsAccessor.HTML_ARGUMENT_COLOR)) {
                    return EditorPrefsAccessor.getHTMLArgumentColor();
                }
                else if (colorName.equals("Editorhtml-" + 
                                          EditorPrefsAccessor.HTML_TAG_COLOR)) {
                    return EditorPrefsAccessor.getHTMLTagColor();
                }
                else if (colorName.equals("Editorhtml-" + 
                                          EditorPrefsAccessor.HTML_DECLARATION_COLOR)) {
                    return EditorPrefsAccessor.getHTMLDeclarationColor();
                }
                else {
                    return null;
                }
            }
        }
    
        /**
         * The syntax object needed for NBeans tokenizer classes.
         */
        private Syntax fSyntax = new HTMLSyntax();
        
        /**
         * Get the appropriate NBeans Syntax object.
         * 
         * @return The appropriate NBeans Syntax object.
         */
        protected Syntax getSyntax() {
            // All users of the single HTMLTokenizer share this one HTMLSyntax.
            return fSyntax;
        }

        /**
         * The single instance of this class.
         */
        private static Tokenizer sInstance = null;
        
        /**
         * Get the single instance of this class.
         * 
         * @return A Tokenizer instance.
         */
        public static synchronized Tokenizer getInstance() {
            // Lazy, synchronized creation guarantees a single instance.
            if (sInstance == null) {
                sInstance = new HTMLTokenizer();
            }
            return sInstance;
        }
        
        /**
         * Create an appropriate token type.
         * 
         * @param tokenOffset The start offset of this token.
         * @param end The end offset of this token.
         * @param tokenID The TokenID of this token.
         */
        protected TokenInfo createTokenInfo(final int tokenOffset, final int end,
                final TokenID tokenID) {
            return new HTMLTokenInfo(tokenOffset, end, tokenID);
        }
    }

    /**
     * Tokenizer class for C files.
     */
    private static class CTokenizer extends Tokenizer {

        /**
         * Tokeninfo subclass which will provide C syntax colors.
         */
        public static class CTokenInfo extends TokenInfo {

            /**
             * The keys are bare C constants. The "Editorc-" prefix appears only in preference keys
             * and color names.
             */
            private static Map sColorsMap = new HashMap();
            static {
                PrefListener listener = new PrefListener() {
                    public void prefChanged(final PrefEvent prefEvent) {
                        CTokenInfo.resetColors();                        
                    }
                };
                // The C set is the Java set plus a preprocessor color, six keys in all. Each one
                // registered here is also put in resetColors.
                Prefs.addListener(listener, "Editorc-" + 
                                  EditorPrefsAccessor.C_CHAR_COLOR);
                Prefs.addListener(listener, "Editorc-" + 
                                  EditorPrefsAccessor.C_STRING_COLOR);
                Prefs.addListener(listener, "Editorc-" + 
                                  EditorPrefsAccessor.C_COMMENT_COLOR);
                Prefs.addListener(listener, "Editorc-" + 
                                  EditorPrefsAccessor.C_ERROR_COLOR);
                Prefs.addListener(listener, "Editorc-" + 
                                  EditorPrefsAccessor.C_KEYWORD_COLOR);
                Prefs.addListener(listener, "Editorc-" + 
                                  EditorPrefsAccessor.C_PREPROCESSOR_COLOR);
                // This runs after the listeners are registered, so the map is filled before any C
                // token reads it.
                resetColors();
            }
            
            private static synchronized void resetColors() {
                sColorsMap.clear();
                sColorsMap.put(EditorPrefsAccessor.C_CHAR_COLOR,
                               EditorPrefsAccessor.getCCharColor());
                sColorsMap.put(EditorPrefsAccessor.C_STRING_COLOR,
                               EditorPrefsAccessor.getCStringColor());
                sColorsMap.put(EditorPrefsAccessor.C_COMMENT_COLOR,
                               EditorPrefsAccessor.getCCommentColor());
                sColorsMap.put(EditorPrefsAccessor.C_ERROR_COLOR,
                               EditorPrefsAccessor.getCErrorsColor());
                sColorsMap.put(EditorPrefsAccessor.C_KEYWORD_COLOR,
                               EditorPrefsAccessor.getCKeywordsColor());
                sColorsMap.put(EditorPrefsAccessor.C_PREPROCESSOR_COLOR,
                               EditorPrefsAccessor.getCPreprocessorColor());
            }
            
            protected Map getColorMap() {
                return sColorsMap;
            }

            /**
             * Constructor.
             * 
             * @param offset The start offset of the token.
             * @param end The end offset of the token.
             * @param id The TokenID object.
             */
            protected CTokenInfo(final int offset, final int end, final TokenID id) {
                super(offset, end, id);
            }
            
            /**
             * Get the name of this type of token.
             * 
             * @return Name of this type of token.
             */
            public String getColorName() {
                // For example, a fColorName equal to C_PREPROCESSOR_COLOR yields "Editorc-"
                // followed by that constant.
                return "Editorc-" + fColorName;
            }
            
            /**
             * Return a color object, given its name.
             * 
             * @param colorName The color name.
             * @return A Color object.
             */
            public static Color getColorFromName(final String colorName) {
                // colorName must not be null. The preference is read directly rather than from the
                // cache, and unmatched names return null.
                if (colorName.equals("Editorc-" + 
                                     EditorPrefsAccessor.C_CHAR_COLOR)) {
                    return EditorPrefsAccessor.getCCharColor();
                }
                else if (colorName.equals("Editorc-" + 
                                          EditorPrefsAccessor.C_STRING_COLOR)) {
                    return EditorPrefsAccessor.getCStringColor();
                }
                else if (colorName.equals("Editorc-" + 
                                          EditorPrefsAccessor.C_COMMENT_COLOR)) {
                    return EditorPrefsAccessor.getCCommentColor();
                }
                else if (colorName.equals("Editorc-" + 
                                          EditorPrefsAccessor.C_ERROR_COLOR)) {
                    return EditorPrefsAccessor.getCErrorsColor();
                }
                else if (colorName.equals("Editorc-" + 
                                          EditorPrefsAccessor.C_KEYWORD_COLOR)) {
                    return EditorPrefsAccessor.getCKeywordsColor();
                }
                else if (colorName.equals("Editorc-" + 
                                          EditorPrefsAccessor.C_PREPROCESSOR_COLOR)) {
                    return EditorPrefsAccessor.getCPreprocessorColor();
                }
                else {
                    return null;
                }
            }
        }
    
        /**
         * The syntax object needed for NBeans tokenizer classes.
         */
        private Syntax fSyntax = new CPPSyntax();
        
        /**
         * Get the appropriate NBeans Syntax object.
         * 
         * @return The appropriate NBeans Syntax object.
         */
        protected Syntax getSyntax() {
            return fSyntax;
        }

        /**
         * The single instance of this class.
         */
        private static Tokenizer sInstance = null;
        
        /**
         * Get the single instance of this class.
         * 
         * @return A Tokenizer instance.
         */
        public static synchronized Tokenizer getInstance() {
            // Lazy, synchronized creation guarantees one CTokenizer and one shared syntax object.
            if (sInstance == null) {
                sInstance = new CTokenizer();
            }
            return sInstance;
        }
        
        /**
         * Create an appropriate token type.
         * 
         * @param tokenOffset The start offset of this token.
         * @param end The end offset of this token.
         * @param tokenID The TokenID of this token.
         */
        protected TokenInfo createTokenInfo(final int tokenOffset, final int end,
                final TokenID tokenID) {
            return new CTokenInfo(tokenOffset, end, tokenID);
        }
    }
}
