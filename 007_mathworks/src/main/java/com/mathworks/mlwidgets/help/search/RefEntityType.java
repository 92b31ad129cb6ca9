/*
 * Reference entity kinds, each mapped to an index suffix; free text is resolved to a kind, falling
 * back to OTHER.
 */
package com.mathworks.mlwidgets.help.search;

import java.util.Locale;

public enum RefEntityType {
    FUNCTION(false),
    BLOCK(true),
    MODEL(false),
    CLASS(false),
    METHOD(false),
    PROPERTY(false),
    EVENT(false),
    OTHER(true),
    ;

    private boolean fUseOtherSuffix;

    RefEntityType(boolean useOtherSuffix) {
        fUseOtherSuffix = useOtherSuffix;
    }

    /**
     * BLOCK and OTHER give "other"; every other kind gives its lowercase name, e.g. METHOD gives
     * "method".
     */
    public String getIndexSuffix() {
        if (useOtherSuffix()) {
            return "other";
        } else {
            return this.toString().toLowerCase(Locale.ENGLISH);
        }
    }
    
    private boolean useOtherSuffix() {
        return fUseOtherSuffix;
    }

    /**
     * Matching ignores case, e.g. "Class" gives CLASS; unknown text, and null through the caught
     * exception, gives OTHER.
     */
    public static RefEntityType resolve(String type) {
        try {
            return RefEntityType.valueOf(type.toUpperCase(Locale.ENGLISH));
        } catch (Exception e) {
            return RefEntityType.OTHER;
        }
    }

}
