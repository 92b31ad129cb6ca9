/*
 * Stand-in for the host comparison tool's action factory (com.mathworks.comparisons.gui.actions.ActionFactory):
 * makes the action of one difference (a report cell's button).
 */
package com.mathworks.comparisons.gui.actions;

import javax.swing.Action;

public interface ActionFactory<T> {
    Action create(T difference);
}
