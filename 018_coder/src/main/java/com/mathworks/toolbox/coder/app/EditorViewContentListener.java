package com.mathworks.toolbox.coder.app;

import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.Expression;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.Variable;

import java.util.Collection;
import java.util.LinkedList;

/**
 * EditorViewContentListener - A callback that is invoked whenever various content or
 * selection change events occur in an editor window.
 */
public interface EditorViewContentListener
{
    /**
     * Called when the user places the cursor inside of content corresponding to a particular
     * Function object.
     *
     * @param editor   The editor in which the event occurred.
     * @param function The function corresponding to the content the cursor is inside.
     */
    void userCaretFunctionChanged(EditorView editor,
                                  Function function);

    /**
     * Called when the user places the cursor inside of content corresponding to a particular
     * Variable object.
     *
     * @param editor   The editor in which the event occurred.
     * @param variable The variable corresponding to the content the cursor is inside.
     */
    void userCaretVariableChanged(EditorView editor,
                                  Variable variable);

    /**
     * Called when the user places the cursor inside of content corresponding to a particular
     * Expression object.
     *
     * @param editor     The editor in which the event occurred.
     * @param expression The expression corresponding to the content the cursor is inside.
     */
    void userCaretExpressionChanged(EditorView editor,
                                    Expression expression);

    /**
     * Called when the user places the cursor inside of content corresponding to a particular
     * BuildError object.
     *
     * @param editor The editor in which the event occurred.
     * @param error  The build error corresponding to the content the cursor is inside.
     */
    void userCaretBuildErrorChanged(EditorView editor,
                                    BuildError error);

    /**
     * Multicaster for EditorViewContentListener events.
     */
    public class Multicaster implements EditorViewContentListener
    {
        /**
         * Listeners are notified in the order they were added. A listener added twice is notified
         * twice.
         */
        private final Collection<EditorViewContentListener> fListeners =
            new LinkedList<EditorViewContentListener>();

        public void addEditorViewListener(EditorViewContentListener listener)
        {
            fListeners.add(listener);
        }

        public void removeEditorViewListener(EditorViewContentListener listener)
        {
            // Only the first occurrence is removed. Removing a listener that was never added does
            // nothing.
            fListeners.remove(listener);
        }

        // Copy listeners before iterating, so listeners may be added or removed
        // while an event is being delivered.

        public void userCaretFunctionChanged(EditorView editor,
                                             Function function)
        {
            // A listener removed during delivery still gets the current event, and one added
            // during delivery first hears the next event. An exception from a listener stops
            // delivery to the listeners after it.
            for (EditorViewContentListener listener : new LinkedList<EditorViewContentListener>(fListeners)) {
                listener.userCaretFunctionChanged(editor, function);
            }
        }

        public void userCaretBuildErrorChanged(EditorView editor,
                                               BuildError error)
        {
            for (EditorViewContentListener listener : new LinkedList<EditorViewContentListener>(fListeners)) {
                listener.userCaretBuildErrorChanged(editor, error);
            }
        }

        public void userCaretVariableChanged(EditorView editor,
                                             Variable variable)
        {
            for (EditorViewContentListener listener : new LinkedList<EditorViewContentListener>(fListeners)) {
                listener.userCaretVariableChanged(editor, variable);
            }
        }

        public void userCaretExpressionChanged(EditorView editor,
                                               Expression expression)
        {
            for (EditorViewContentListener listener : new LinkedList<EditorViewContentListener>(fListeners)) {
                listener.userCaretExpressionChanged(editor, expression);
            }
        }
    }
}
