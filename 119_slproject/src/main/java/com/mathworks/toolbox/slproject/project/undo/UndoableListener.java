/*
 * Callback whose single method carries no data about the change.
 */
package com.mathworks.toolbox.slproject.project.undo;

public interface UndoableListener {
    public void onStateChange();
}
