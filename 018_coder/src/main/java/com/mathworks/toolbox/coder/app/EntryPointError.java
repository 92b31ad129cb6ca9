package com.mathworks.toolbox.coder.app;

import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.toolbox.coder.plugin.CoderResources;

/**
 * Enum indicating reasons an entry-point source file may not be used
 */
public enum EntryPointError {

    CLASS_SELECTED,
    SCRIPT_SELECTED;

    public String getText() {
        // The resource key suffix is derived from the constant name, so renaming a constant
        // changes which key is looked up.
        return CoderResources.getString("app.entryPointError." + StringUtils.upperCaseToCamelCase(toString(), false));
    }
    
}
