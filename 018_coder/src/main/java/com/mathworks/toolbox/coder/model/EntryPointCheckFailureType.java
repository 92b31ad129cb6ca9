/*
 * Lists the reasons an entry-point check can fail, each tied to a resource key whose localized
 * text getErrorMessage looks up through CoderResources.
 */
package com.mathworks.toolbox.coder.model;

import com.mathworks.toolbox.coder.plugin.CoderResources;

import org.jetbrains.annotations.Nullable;

public enum EntryPointCheckFailureType
{
    FUNCTION_NOT_FOUND("wfa.entryPoint.functionNotFound"),
    UNSUPPORTED_EXTENSION("wfa.entryPoint.unsupportedExtension"),
    RESTRICTED_FOLDER("wfa.entryPoint.folderRestriction"),
    CLASS_FOLDER("wfa.entryPoint.classFolder"),
    TOOLBOX_FUNCTION("wfa.entryPoint.restrictedFunction"),
    /**
     * The only constant with no message key, so its error message is null.
     */
    PRE_EXISTING_FUNCTION(null),
    CLASS("wfa.entryPoint.classRestriction"),
    SCRIPT("wfa.entryPoint.scriptRestriction");

    private final String fMessageKey;

    EntryPointCheckFailureType(@Nullable final String messageKey)
    {
        fMessageKey = messageKey;
    }

    @Nullable
    public String getErrorMessage()
    {
        // Returns null without calling the resource lookup when no key was given.
        return fMessageKey != null ? CoderResources.getString(fMessageKey) : null;
    }
}
