package com.mathworks.mwswing.binding;

/**
 * The group an action is listed under among the actions that can be given keys.
 */
public class ActionCategory {
    private final String fName;

    public ActionCategory(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }
}
