package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.jmi.CompletionObserver;

/**
 * Class that represents the result of a tab completion command.
 */
public abstract class TabCompletionResult 
{
    private final String fString;

    /**
     * Creates a completion result given a full string, representing the string before tab
     * completion
     */
    protected TabCompletionResult(String fString)
    {
        // Keeps the text as it stood before completion; the field is final, so getString always
        // returns this value.
        this.fString = fString;
    }

    public String getString()
    {
        return fString;
    }

    public abstract void complete(CompletionObserver completionObserver);


    public abstract String getRestOfWord();
}
