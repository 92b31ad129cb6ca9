package com.mathworks.jmi;

import com.mathworks.widgets.text.mcode.MTokenContext;
import org.netbeans.editor.BaseImageTokenID;
import org.netbeans.editor.TokenID;

/**
 * Rules of the script language's names: its keywords (those of the script syntax's token context)
 * and what makes a valid variable name.
 */
public final class MatlabLanguage {
    /** The longest name the engine accepts. */
    public static final int MAX_NAME_LENGTH = 63;

    private MatlabLanguage() {
    }

    public static boolean isKeyword(String word) {
        if (word == null) {
            return false;
        }
        for (TokenID id : MTokenContext.context.getTokenIDs()) {
            if (id instanceof BaseImageTokenID && id.getCategory() == MTokenContext.KEYWORDS
                    && word.equals(((BaseImageTokenID) id).getImage())) {
                return true;
            }
        }
        return false;
    }

    /** A letter, then letters, digits and underscores, at most MAX_NAME_LENGTH long, and no keyword. */
    public static boolean isValidVariableName(String name) {
        return name != null && name.length() <= MAX_NAME_LENGTH
                && name.matches("[A-Za-z][A-Za-z0-9_]*") && !isKeyword(name);
    }
}
