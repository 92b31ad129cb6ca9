/*
 * Callback told which size action fired its Swing action.
 */
package com.mathworks.toolbox.coder.plugin;

public interface SizeActionsListener {
    void actionFired(SizeDefinitionActions actions);
}
