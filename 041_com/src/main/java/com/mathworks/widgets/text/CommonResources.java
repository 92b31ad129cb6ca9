package com.mathworks.widgets.text;

import java.util.ResourceBundle;

/**
 * String constants for recurrent use by editor and GPCP language-specific plugins.
 *
 */
public class CommonResources {
    
    /**
     * Holder of constants only, never instantiated.
     */
    private CommonResources() {
        
    }
    
    /**
     * Resolves to the package's resources.RES_text bundle, the same one
     * AbstractEditorLanguagePanel loads by path.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
            CommonResources.class.getPackage().getName() + ".resources.RES_text");
            
    /**
     * All labels are looked up once, during class initialization, in the default locale at that
     * time. A missing key throws MissingResourceException there.
     */
    public static final String OPERATORS_LABEL = BUNDLE.getString("gpcp.operators");
    
    /**
     * Label for the word "comments".
     */
    public static final String COMMENTS_LABEL = BUNDLE.getString("gpcp.comments");
    
    /**
     * Label for the word "keywords".
     */
    public static final String KEYWORDS_LABEL = BUNDLE.getString("gpcp.keywords");
    
    /**
     * Label for the word "strings".
     */
    public static final String STRINGS_LABEL = BUNDLE.getString("gpcp.strings");
    
    /**
     * Label for the word "errors".
     */
    public static final String ERRORS_LABEL = BUNDLE.getString("gpcp.errors");
    
    /**
     * Label for the word "characters".
     */
    public static final String CHARACTERS_LABEL = BUNDLE.getString("gpcp.characters");
    
    /**
     * Label for the phrase "non-ascii characters".
     */
    public static final String BAD_CHARACTERS_LABEL = BUNDLE.getString("gpcp.bad-characters");
    
}
