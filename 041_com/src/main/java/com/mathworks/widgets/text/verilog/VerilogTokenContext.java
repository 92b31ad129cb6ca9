/*
 * Declares the token kinds the Verilog lexer and coloring code share: each BaseTokenID pairs a
 * settings name with a numeric ID, and one shared context and its path tag the tokens.
 * VerilogTokenColoringInitializer switches on the numeric IDs. Both comment kinds share the
 * COMMENTS name, so line and block comments are looked up under one setting name.
 */
package com.mathworks.widgets.text.verilog;

import com.mathworks.widgets.text.MWSettingsNames;

import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.Utilities;

public class VerilogTokenContext extends TokenContext {

    /**
     * Each ID must stay distinct from the others, because the coloring switch tells tokens apart
     * by these numbers alone.
     */
    public static final int WHITE_SPACE_ID = 1;
    public static final int LINE_COMMENT_ID = 2;
    public static final int BLOCK_COMMENT_ID = 3;
    public static final int STRING_LITERAL_ID = 4;
    public static final int END_OF_LINE_ID = 5;
    public static final int IDENTIFIER_ID = 6;
    public static final int KEYWORD_ID = 7;
    public static final int OPERATOR_ID = 8;    
    public static final int VALID_CHAR_ID = 9;

    public static final BaseTokenID VALID_CHAR =
        new BaseTokenID("valid-char", VALID_CHAR_ID);    

    public static final BaseTokenID IDENTIFIER =
        new BaseTokenID("identifier", IDENTIFIER_ID);

    public static final BaseTokenID KEYWORD =
        new BaseTokenID(MWSettingsNames.KEYWORDS, KEYWORD_ID);

    public static final BaseTokenID OPERATOR =
        new BaseTokenID("operator", OPERATOR_ID);

    public static final BaseTokenID WHITE_SPACE = 
        new BaseTokenID("white-space", WHITE_SPACE_ID);
  
    public static final BaseTokenID LINE_COMMENT =
        new BaseTokenID(MWSettingsNames.COMMENTS, LINE_COMMENT_ID);

    public static final BaseTokenID BLOCK_COMMENT =
        new BaseTokenID(MWSettingsNames.COMMENTS, BLOCK_COMMENT_ID);

    public static final BaseTokenID STRING =
        new BaseTokenID("string-literal", STRING_LITERAL_ID);

    public static final BaseTokenID END_OF_LINE =
        new BaseTokenID("end-of-line", END_OF_LINE_ID);

    /**
     * Static fields are set in textual order, so this line must stay below every BaseTokenID
     * field; the constructor's addDeclaredTokenIDs picks up the declared token fields, and any not
     * yet set would still be null.
     */
    public final static VerilogTokenContext context = new VerilogTokenContext();

    /**
     * Built from the context above, so it must follow it.
     */
    public final static TokenContextPath contextPath = context.getContextPath();    

    public VerilogTokenContext() {
        // The prefix is applied to the names of this context's tokens.
        super("verilog-");

        try {
            addDeclaredTokenIDs();
        } catch (Exception e) {            
            // A failure while adding the token IDs is annotated for logging instead of being
            // thrown, so class initialization still completes.
            Utilities.annotateLoggable(e);
        }
    }
}
