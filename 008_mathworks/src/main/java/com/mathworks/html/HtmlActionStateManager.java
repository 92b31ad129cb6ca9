/*
 * Callback that refreshes the states of a set of HTML actions.
 */
package com.mathworks.html;

public interface HtmlActionStateManager {

    void updateActionStates(HtmlActions htmlActions);
}
