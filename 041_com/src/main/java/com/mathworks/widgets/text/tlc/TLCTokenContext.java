/*
 * Declares the eleven TLC token IDs, using the numeric IDs that TLCSyntax returns and
 * TLCTokenColoringInitializer switches on, plus one shared context instance and its path. Several
 * IDs share a name: both comment kinds, the command escape and the command, and the complete and
 * incomplete token expansion.
 */
package com.mathworks.widgets.text.tlc;

import com.mathworks.widgets.text.MWSettingsNames;

import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.Utilities;

public class TLCTokenContext extends TokenContext {
    /**
     * These numbers must stay in step with the BaseTokenID values below and with the colouring
     * switch, which gives 10, the end of line, error colouring.
     */
    public static final int WHITE_SPACE_ID = 1;
    public static final int COMMAND_ESCAPE_ID = 2;
    public static final int LINE_COMMENT_ID = 3;
    public static final int BLOCK_COMMENT_ID = 4;
    public static final int COMMAND_ID = 5;
    public static final int C_CODE_ID = 6;
    public static final int TOKEN_EXPANSION_ID = 7;
    public static final int STRING_LITERAL_ID = 8;
    public static final int INCOMPLETE_STRING_LITERAL_ID = 9;
    public static final int END_OF_LINE_ID = 10;
    public static final int INCOMPLETE_TOKEN_EXPANSION_ID = 11;
    public static final BaseTokenID WHITE_SPACE;
    public static final BaseTokenID LINE_COMMENT;
    public static final BaseTokenID BLOCK_COMMENT;
    public static final BaseTokenID COMMAND_ESCAPE;
    public static final BaseTokenID COMMAND;
    public static final BaseTokenID C_CODE;
    public static final BaseTokenID TOKEN_EXPANSION;
    public static final BaseTokenID INCOMPLETE_TOKEN_EXPANSION;
    public static final BaseTokenID STRING_LITERAL;
    public static final BaseTokenID INCOMPLETE_STRING_LITERAL;
    public static final BaseTokenID END_OF_LINE;
    public static final TLCTokenContext context;
    public static final TokenContextPath contextPath;

    public TLCTokenContext() {
        // Passes 'tlc-' as this context's name prefix.
        super("tlc-");

        try {
            // Registers the static token ID fields declared on this class; a failure is logged,
            // not thrown, so construction still completes.
            this.addDeclaredTokenIDs();
        } catch (Exception e) {
            Utilities.annotateLoggable(e);
        }

    }

    static {
        WHITE_SPACE = new BaseTokenID("white-space", 1);
        LINE_COMMENT = new BaseTokenID(MWSettingsNames.COMMENTS, 3);
        BLOCK_COMMENT = new BaseTokenID(MWSettingsNames.COMMENTS, 4);
        COMMAND_ESCAPE = new BaseTokenID(MWSettingsNames.SYSTEM_COMMANDS, 2);
        COMMAND = new BaseTokenID(MWSettingsNames.SYSTEM_COMMANDS, 5);
        C_CODE = new BaseTokenID("c-code", 6);
        TOKEN_EXPANSION = new BaseTokenID(MWSettingsNames.KEYWORDS, 7);
        INCOMPLETE_TOKEN_EXPANSION = new BaseTokenID(MWSettingsNames.KEYWORDS, 11);
        STRING_LITERAL = new BaseTokenID("string-literal", 8);
        INCOMPLETE_STRING_LITERAL = new BaseTokenID("incomplete-string-literal", 9);
        END_OF_LINE = new BaseTokenID("end-of-line", 10);
        // Created only after every token ID is assigned, because the constructor registers those
        // fields; built earlier, it would see them as null.
        context = new TLCTokenContext();
        contextPath = context.getContextPath();
    }
}
