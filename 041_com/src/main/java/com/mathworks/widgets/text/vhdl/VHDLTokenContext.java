package com.mathworks.widgets.text.vhdl;

import com.mathworks.widgets.text.MWSettingsNames;

import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.Utilities;

/**
 * Token context for VHDL kit.
 */
public class VHDLTokenContext extends TokenContext
{
    // Numeric ids for token categories
    public static final int WHITE_SPACE_ID = 1;
    /**
     * Ids must stay unique and stay literal constants, because VHDLTokenColoringInitializer uses
     * them as switch case labels.
     */
    public static final int LINE_COMMENT_ID = 2;
    public static final int STRING_LITERAL_ID = 3;
    public static final int END_OF_LINE_ID = 4;
    public static final int IDENTIFIER_ID = 5;
    public static final int KEYWORD_ID = 6;
    public static final int OPERATOR_ID = 7;
    public static final int VALID_CHAR_ID = 8;

    // Token category description
    public static final BaseTokenID VALID_CHAR = new BaseTokenID("valid-char", VALID_CHAR_ID);
    public static final BaseTokenID IDENTIFIER = new BaseTokenID("identifier", IDENTIFIER_ID);
    /**
     * Name is taken from MWSettingsNames rather than a literal, like LINE_COMMENT below.
     */
    public static final BaseTokenID KEYWORD = new BaseTokenID(MWSettingsNames.KEYWORDS, KEYWORD_ID);

    public static final BaseTokenID OPERATOR = new BaseTokenID("operator", OPERATOR_ID);

    // white space
    public static final BaseTokenID WHITE_SPACE = new BaseTokenID("white-space", WHITE_SPACE_ID);

    // single-line comment
    public static final BaseTokenID LINE_COMMENT = new BaseTokenID(MWSettingsNames.COMMENTS, LINE_COMMENT_ID);

    // string literal
    public static final BaseTokenID STRING = new BaseTokenID("string-literal", STRING_LITERAL_ID);

    // end-of-line
    public static final BaseTokenID END_OF_LINE = new BaseTokenID("end-of-line", END_OF_LINE_ID);
    
    // Context instance declaration
    public static final VHDLTokenContext context = new VHDLTokenContext();
    /**
     * Taken after context is built, so it reflects the registered tokens.
     */
    public static final TokenContextPath contextPath = context.getContextPath();
    
    /** Creates the context with the "vhdl-" prefix and registers the declared token ids. */
    public VHDLTokenContext() 
    {
        // Token names are combined with this prefix, e.g. "identifier" becomes "vhdl-identifier".
        super("vhdl-");
        try {            
            // Add all the tokens to this context and process the token contexts
            addDeclaredTokenIDs();
        } catch (Exception e) {
            // Failure is logged, not rethrown, so the context still gets built even if token
            // registration failed.
            Utilities.annotateLoggable(e);
        }
    }
}
