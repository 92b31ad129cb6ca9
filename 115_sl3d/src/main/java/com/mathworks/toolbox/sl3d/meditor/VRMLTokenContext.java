/*
 * Defines the ten token kinds of the VRML highlighter, each with a name and a numeric id, and
 * registers them in one shared context. VRMLSyntax returns these ids, VRMLSyntaxHighlighting
 * matches colors to their names, and VRMLTokenColoringInitializer switches on the numeric ids.
 */
package com.mathworks.toolbox.sl3d.meditor;

import org.netbeans.editor.BaseImageTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.Utilities;

/**
 * VRML token context defining tokens used in a VRML document
 *
 */
public class VRMLTokenContext extends TokenContext {

    // Numeric-ids for tokens
    public static final int KEYWORD_ID = 1;
    /**
     * The numeric ids must stay distinct compile-time constants because
     * VRMLTokenColoringInitializer uses them as switch case labels.
     */
    public static final int NODE_KEYWORD_ID = 2;
    public static final int FIELD_KEYWORD_ID = 3;
    public static final int DATA_TYPE_KEYWORD_ID = 4;
    public static final int UNKNOWN_TOKEN_ID = 5;
    public static final int TERMINAL_SYMBOL_ID = 6;
    public static final int COMMENT_ID = 7;
    public static final int STRING_ID = 8;
    public static final int WHITESPACE_ID = 9;
    public static final int END_OF_LINE_ID = 10;

    // Basic token-ids for tokens
    public final static BaseImageTokenID KEYWORD = new BaseImageTokenID("keyword", KEYWORD_ID);
    /**
     * getName on these ids supplies the token names that VRMLSyntaxHighlighting attaches its
     * colors to.
     */
    public final static BaseImageTokenID NODE_KEYWORD = new BaseImageTokenID("node-keyword", NODE_KEYWORD_ID);
    public final static BaseImageTokenID FIELD_KEYWORD = new BaseImageTokenID("field-keyword", FIELD_KEYWORD_ID);
    public final static BaseImageTokenID DATA_TYPE_KEYWORD = new BaseImageTokenID("data-type-keyword", DATA_TYPE_KEYWORD_ID);
    public final static BaseImageTokenID UNKNOWN_TOKEN = new BaseImageTokenID("unknown-token", UNKNOWN_TOKEN_ID);
    public final static BaseImageTokenID TERMINAL_SYMBOL = new BaseImageTokenID("terminal-symbol", TERMINAL_SYMBOL_ID);
    public final static BaseImageTokenID COMMENT = new BaseImageTokenID("comment", COMMENT_ID);
    public final static BaseImageTokenID STRING = new BaseImageTokenID("string", STRING_ID);
    public final static BaseImageTokenID WHITESPACE = new BaseImageTokenID("whitespace", WHITESPACE_ID);
    public final static BaseImageTokenID END_OF_LINE = new BaseImageTokenID("end-of-line", END_OF_LINE_ID);

    // Context instance declaration
    public static final VRMLTokenContext context = new VRMLTokenContext();

    /**
     * Taken from the context once it is built; VRMLSyntax assigns it to tokenContextPath.
     */
    public static final TokenContextPath contextPath = context.getContextPath();

    /**
     * Runs during static initialization, after the token id fields above are set, which
     * addDeclaredTokenIDs relies on since it collects the static token id fields of this class;
     * moving the context declaration above them would leave them unset when it runs.
     */
    private VRMLTokenContext() {
        super("vrml-");

        try {
            addDeclaredTokenIDs();
        } catch (Exception e) {
            // A registration failure does not stop construction: the stack trace is printed only
            // when the netbeans.debug.exceptions system property is true, and the exception is
            // then passed to Utilities.annotateLoggable.
            if(Boolean.getBoolean("netbeans.debug.exceptions")) {
                e.printStackTrace();
            }
            Utilities.annotateLoggable(e);
        }
    }

}
