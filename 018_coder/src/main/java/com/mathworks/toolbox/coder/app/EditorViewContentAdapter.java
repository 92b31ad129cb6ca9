/*
 * Implements every EditorViewContentListener caret callback with an empty body, so a subclass
 * overrides only the events it needs and ignores the rest.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.Expression;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.Variable;

public abstract class EditorViewContentAdapter implements EditorViewContentListener
{
    /**
     * A Multicaster calls all four methods on each registered listener, so an event whose method
     * is not overridden is dropped here.
     */
    public void userCaretBuildErrorChanged(EditorView editor,
                                           BuildError error)
    {
    }

    public void userCaretFunctionChanged(EditorView editor,
                                         Function function)
    {
    }

    public void userCaretVariableChanged(EditorView editor,
                                         Variable variable)
    {
    }

    public void userCaretExpressionChanged(EditorView editor,
                                           Expression expression)
    {
    }
}
