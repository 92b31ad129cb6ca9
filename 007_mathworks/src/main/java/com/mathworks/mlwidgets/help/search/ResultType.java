/*
 * Search result categories, each with a short key and a display name that is looked up once, when
 * the enum is initialized.
 */
package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.HelpUtils;

public enum ResultType {
    GETTING_STARTED                 ("gs", "searchresult.type_getting_started"),
    USER_GUIDE                      ("ug", "searchresult.type_user_guide"),
    FUNCTIONS                       ("fcn", "searchresult.type_functions"),
    BLOCKS                          ("blk", "searchresult.type_blocks"),
    EXAMPLES                        ("ex",  "searchresult.type_examples"),
    DEMO                            (null,  "searchresult.type_demo"),
    RELEASE_NOTES                   ("rn",  "searchresult.type_release_notes"),;

    private String fKey;
    private String fDisplayName;


    ResultType(String key, String displayNameKey) {
        fKey = key;
        // The display name is resolved here a single time and cached, so getDisplayName does no
        // lookup.
        fDisplayName = HelpUtils.getLocalizedString(displayNameKey);
    }

    public String getDisplayName() {
        return fDisplayName;
    }

    public String getKey() {
        return fKey;
    }

    /**
     * Scans the values in declaration order; DEMO has a null key and is never matched, and an
     * unknown or null key returns null.
     */
    public static ResultType fromKey(String key) {
        for (ResultType type : ResultType.values()) {
            String typeKey = type.getKey();
            if (typeKey != null && typeKey.equals(key)) {
                return type;
            }
        }
        return null;
    }

}
